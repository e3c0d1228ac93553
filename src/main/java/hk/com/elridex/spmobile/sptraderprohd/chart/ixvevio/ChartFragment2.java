/*
 * Base fragment for chart screens. The constructor takes the shared IxveVio chart builder.
 * onCreateView then inflates the subclass's layout without attaching it, hands the view to
 * setupView and returns it.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.ixvevio.extensions.builders.IxveVioBuilder;

import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;

public abstract class ChartFragment2 extends BaseFragment {

    protected IxveVioBuilder chartBuilder;

    public ChartFragment2() {
        chartBuilder = IxveVioBuilder.instance();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void setupView(View view);


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId = getLayoutId();

        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // the container itself.
        View view = inflater.inflate(layoutId, container, false);

        setupView(view);

        return view;
    }
}
