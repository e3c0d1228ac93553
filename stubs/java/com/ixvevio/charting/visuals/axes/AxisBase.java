// Stand-in for the outside charting library com.ixvevio: an axis with its visible range and look; nothing is drawn.
package com.ixvevio.charting.visuals.axes;

import android.view.View;

import com.ixvevio.charting.numerics.labelProviders.LabelProviderBase;
import com.ixvevio.charting.visuals.FontStyle;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;

public abstract class AxisBase implements IAxis {
    private String axisId = "DefaultAxisId";
    private boolean primaryAxis;
    private IRange visibleRange = new DoubleRange();
    private VisibleRangeChangeListener visibleRangeChangeListener;
    private LabelProviderBase<?> labelProvider;

    public int visibility = View.VISIBLE;
    public AutoRange autoRange = AutoRange.Once;
    public boolean drawMinorGridLines = true;
    public boolean drawMajorGridLines = true;
    public int minorsPerMajor = 5;
    public int maxAutoTicks = 10;
    public String textFormatting;
    public AxisAlignment axisAlignment = AxisAlignment.Auto;
    public String axisTitle;
    public AxisTitleOrientation axisTitleOrientation = AxisTitleOrientation.Auto;
    public AxisTitlePlacement axisTitlePlacement = AxisTitlePlacement.Auto;
    public int axisTitleMargin;
    public FontStyle axisTitleStyle;

    @Override
    public String getAxisId() {
        return axisId;
    }

    public void setAxisId(String axisId) {
        this.axisId = axisId;
    }

    @Override
    public boolean isPrimaryAxis() {
        return primaryAxis;
    }

    @Override
    public void setIsPrimaryAxis(boolean isPrimaryAxis) {
        this.primaryAxis = isPrimaryAxis;
    }

    @Override
    public IRange getVisibleRange() {
        return visibleRange;
    }

    public void setVisibleRange(IRange range) {
        IRange old = visibleRange;
        visibleRange = range;
        if (visibleRangeChangeListener != null && old != range) {
            visibleRangeChangeListener.onVisibleRangeChanged(this, old, range, false);
        }
    }

    public void setVisibleRangeChangeListener(VisibleRangeChangeListener listener) {
        this.visibleRangeChangeListener = listener;
    }

    public LabelProviderBase<?> getLabelProvider() {
        return labelProvider;
    }

    public void setLabelProvider(LabelProviderBase<?> labelProvider) {
        this.labelProvider = labelProvider;
        labelProvider.update(this);
    }
}
