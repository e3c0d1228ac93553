package hk.com.elridex.spapi.profile.listener;

import hk.com.elridex.spapi.profile.json.SystemProfileData;

/**
 * Told by SystemProfileManager.downloadSystemProfile of the downloaded system profiles.
 */
public interface DownloadSystemProfileListener {

    void onDownloadCompleted(SystemProfileData[] profileData);

    void onDownloadError(Exception e);

    void onSpeedTestRequestFailed();

    void onSpeedTestAllFailed();
}
