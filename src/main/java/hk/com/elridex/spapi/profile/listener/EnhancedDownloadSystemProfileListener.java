package hk.com.elridex.spapi.profile.listener;

import hk.com.elridex.spapi.profile.json.SystemProfileResponse;

/**
 * Told by SystemProfileManager.downloadNewProfile of the downloaded profile of one system.
 */
public interface EnhancedDownloadSystemProfileListener {

    void onEnhancedSystemProfileDownloaded(SystemProfileResponse response);

    void onEnhancedSystemProfileDownloadError(Exception ex);
}
