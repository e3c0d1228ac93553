/*
 * Reads camera settings from the app's default shared preferences and checks the device for a
 * camera. The settings are a stored target resolution for each lens direction and the live
 * viewport flag. Each helper is static and reads the preferences again on every call, so nothing
 * is cached between calls.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.vision.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.common.base.Preconditions;

public class CameraUtils {
    /**
     * Picks the preference key for the chosen lens and parses its stored text with Size.parseSize,
     * so "1280x720" gives width 1280 and height 720. A missing value makes the parse throw, as
     * does malformed text, and the catch then returns null.
     */
    @Nullable
    @RequiresApi(21)
    public static Size getTargetResolution(Context context, int lensFacing) {
        // 1 selects the rear camera, 0 the front camera
        Preconditions.checkArgument(lensFacing == 1 || lensFacing == 0);
        String key =
                context.getString(
                        lensFacing == 1
                                ? R.string.pref_key_camerax_rear_camera_target_resolution
                                : R.string.pref_key_camerax_front_camera_target_resolution);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return Size.parseSize(sharedPreferences.getString(key, null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false when the live viewport preference has never been written.
     */
    public static boolean isLiveViewportEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences((context))
                .getBoolean(context.getString(R.string.pref_key_camera_live_viewport), false);
    }

    /**
     * True when the device has any camera, front or back.
     */
    public static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
