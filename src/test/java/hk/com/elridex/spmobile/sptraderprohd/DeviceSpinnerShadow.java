package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Handler;
import android.os.Looper;
import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part: a spinner tells its listener of a selection as a device does, only when the selection changes
 * and after the call has returned (Robolectric's own spinner tells it on every call, at once, so a listener that
 * selects again never returns), and only of an item its adapter holds by then.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinnerShadow extends ShadowAdapterView {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    protected void setSelection(final int position) {
        int before = spinner.getSelectedItemPosition();
        reflector(SpinnerReflector.class, spinner).setSelection(position);
        if (position != before && spinner.getOnItemSelectedListener() != null && spinner.getAdapter() != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (position < spinner.getAdapter().getCount()) {
                    spinner.getOnItemSelectedListener()
                            .onItemSelected(spinner, null, position, spinner.getAdapter().getItemId(position));
                }
            });
        }
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
