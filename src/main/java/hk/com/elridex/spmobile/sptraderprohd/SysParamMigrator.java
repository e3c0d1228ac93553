package hk.com.elridex.spmobile.sptraderprohd;

import hk.com.elridex.spmobile.sptraderprohd.service.ApiRequestService;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SysParamMigrator {

    private ApiApplication application;

    public SysParamMigrator(ApiApplication application) {
        this.application = application;
    }

    /**
     * Once MigratedSysParam is true this returns without touching any key. An empty store also
     * ends by setting the flag, so later runs skip the loop too.
     */
    public void migrateSysParams() {
        Map<String, String> sysParams = application.getDbHelper().getTServerLinkDao().loadParams().getData();

        if (sysParams.size() == 0) {
            //migration not needed here
        } else if (application.getPreferenceStore().getBoolean("MigratedSysParam", false)) {
            return;
        } else {
            for (Map.Entry<String, String> entry : sysParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // keys made of three '-'-separated parts are stored again with their last part hashed
                String[] parts = StringUtils.split(key, '-');
                // Example: "A-B-X" becomes "A-B-" plus md5Upper("X"). Keys with another part count
                // are left as they are. Adjacent '-' count as one separator, so "A--B-X" is also
                // rewritten as "A-B-" plus the hash.
                if (ArrayUtils.getLength(parts) == 3) {
                    String systemIdHash = ApiRequestService.md5Upper(parts[2]);
                    String newKey = parts[0] + "-" + parts[1] + "-" + systemIdHash;
                    // Values come from the sys param DAO, not the preference store. The old key is
                    // removed before the new one is written.
                    application.getPreferenceStore().remove(key);
                    application.getPreferenceStore().putString(newKey, value);
                }
            }
        }

        // this is important so that the above logic
        // will never be executed again
        application.getPreferenceStore().putBoolean("MigratedSysParam", true);
    }

}
