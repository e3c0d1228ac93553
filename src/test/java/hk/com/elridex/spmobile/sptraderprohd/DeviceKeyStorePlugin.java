package hk.com.elridex.spmobile.sptraderprohd;

import keystorestub.AndroidKeyStoreProvider;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: the device's key store (the stand-in AndroidKeyStore provider) is in place before the
 * application is created, for the start command and every test (Robolectric finds this plugin through
 * META-INF/services).
 */
public class DeviceKeyStorePlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
    }
}
