// Stand-in for the outside charting library com.ixvevio: builds an axis.
package com.ixvevio.extensions.builders;

import com.ixvevio.charting.numerics.labelProviders.LabelProviderBase;
import com.ixvevio.charting.visuals.FontStyle;
import com.ixvevio.charting.visuals.axes.AutoRange;
import com.ixvevio.charting.visuals.axes.AxisAlignment;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.axes.AxisTitleOrientation;
import com.ixvevio.charting.visuals.axes.AxisTitlePlacement;
import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.charting.visuals.axes.NumericAxis;

public abstract class AxisBuilder<T extends AxisBase, B extends AxisBuilder<T, B>> {
    protected final T axis;

    protected AxisBuilder(T axis) {
        this.axis = axis;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B withAxisId(String axisId) {
        axis.setAxisId(axisId);
        return self();
    }

    public B withVisibility(int visibility) {
        axis.visibility = visibility;
        return self();
    }

    public B withLabelProvider(LabelProviderBase<?> labelProvider) {
        axis.setLabelProvider(labelProvider);
        return self();
    }

    public B withAutoRangeMode(AutoRange autoRange) {
        axis.autoRange = autoRange;
        return self();
    }

    public B withDrawMinorGridLines(boolean draw) {
        axis.drawMinorGridLines = draw;
        return self();
    }

    public B withDrawMajorGridLines(boolean draw) {
        axis.drawMajorGridLines = draw;
        return self();
    }

    public B withMinorsPerMajor(int minorsPerMajor) {
        axis.minorsPerMajor = minorsPerMajor;
        return self();
    }

    public B withMaxAutoTicks(int maxAutoTicks) {
        axis.maxAutoTicks = maxAutoTicks;
        return self();
    }

    public B withTextFormatting(String textFormatting) {
        axis.textFormatting = textFormatting;
        return self();
    }

    public B withAxisAlignment(AxisAlignment alignment) {
        axis.axisAlignment = alignment;
        return self();
    }

    public B withAxisTitle(String title) {
        axis.axisTitle = title;
        return self();
    }

    public B withAxisTitleOrientation(AxisTitleOrientation orientation) {
        axis.axisTitleOrientation = orientation;
        return self();
    }

    public B withAxisTitlePlacement(AxisTitlePlacement placement) {
        axis.axisTitlePlacement = placement;
        return self();
    }

    public B withAxisTitleMargin(int margin) {
        axis.axisTitleMargin = margin;
        return self();
    }

    public B withAxisTitleStyle(FontStyle style) {
        axis.axisTitleStyle = style;
        return self();
    }

    public T build() {
        return axis;
    }

    public static class NumericAxisBuilder extends AxisBuilder<NumericAxis, NumericAxisBuilder> {
        NumericAxisBuilder() {
            super(new NumericAxis());
        }
    }

    public static class CategoryDateAxisBuilder extends AxisBuilder<CategoryDateAxis, CategoryDateAxisBuilder> {
        CategoryDateAxisBuilder() {
            super(new CategoryDateAxis());
        }
    }
}
