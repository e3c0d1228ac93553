// Stand-in for the outside charting library com.ixvevio: builds axes, data series, series, point markers, annotations, fonts and modifiers.
package com.ixvevio.extensions.builders;

import android.content.Context;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.ClipModeTarget;
import com.ixvevio.charting.Direction2D;
import com.ixvevio.charting.model.dataSeries.DataSeriesBase;
import com.ixvevio.charting.model.dataSeries.OhlcDataSeries;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.model.dataSeries.XyyDataSeries;
import com.ixvevio.charting.modifiers.AxisDragModifierBase;
import com.ixvevio.charting.modifiers.ChartModifierBase;
import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.modifiers.ModifierGroup;
import com.ixvevio.charting.modifiers.RolloverModifier;
import com.ixvevio.charting.modifiers.ZoomPanModifier;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.AnnotationLabel;
import com.ixvevio.charting.visuals.annotations.HorizontalLineAnnotation;
import com.ixvevio.charting.visuals.annotations.LabelPlacement;
import com.ixvevio.charting.visuals.annotations.LineAnnotationBase;
import com.ixvevio.charting.visuals.annotations.VerticalLineAnnotation;
import com.ixvevio.charting.visuals.pointmarkers.PointMarkerBase;
import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.FastBandRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.FastCandlestickRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.FastColumnRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.XyScatterRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.SeriesInfoProviderBase;
import com.ixvevio.charting.visuals.renderableSeries.paletteProviders.PaletteProviderBase;
import com.ixvevio.extensions.builders.base.FontStyleBuilder;

public class IxveVioBuilder {
    private static final IxveVioBuilder INSTANCE = new IxveVioBuilder();
    private Context context;

    public static void init(Context context) {
        INSTANCE.context = context;
    }

    public static IxveVioBuilder instance() {
        return INSTANCE;
    }

    public AxisBuilder.NumericAxisBuilder newNumericAxis() {
        return new AxisBuilder.NumericAxisBuilder();
    }

    public AxisBuilder.CategoryDateAxisBuilder newCategoryDateAxis() {
        return new AxisBuilder.CategoryDateAxisBuilder();
    }

    public <TX extends Comparable<TX>, TY extends Comparable<TY>> DataSeriesBuilder<XyDataSeries<TX, TY>> newXyDataSeries(Class<TX> xType, Class<TY> yType) {
        return new DataSeriesBuilder<>(new XyDataSeries<>(xType, yType));
    }

    public <TX extends Comparable<TX>, TY extends Comparable<TY>> DataSeriesBuilder<XyyDataSeries<TX, TY>> newXyyDataSeries(Class<TX> xType, Class<TY> yType) {
        return new DataSeriesBuilder<>(new XyyDataSeries<>(xType, yType));
    }

    public <TX extends Comparable<TX>, TY extends Comparable<TY>> DataSeriesBuilder<OhlcDataSeries<TX, TY>> newOhlcDataSeries(Class<TX> xType, Class<TY> yType) {
        return new DataSeriesBuilder<>(new OhlcDataSeries<>(xType, yType));
    }

    public SeriesBuilder<FastLineRenderableSeries> newLineSeries() {
        return new SeriesBuilder<>(new FastLineRenderableSeries());
    }

    public SeriesBuilder<FastColumnRenderableSeries> newColumnSeries() {
        return new SeriesBuilder<>(new FastColumnRenderableSeries());
    }

    public SeriesBuilder<FastCandlestickRenderableSeries> newCandlestickSeries() {
        return new SeriesBuilder<>(new FastCandlestickRenderableSeries());
    }

    public SeriesBuilder<XyScatterRenderableSeries> newScatterSeries() {
        return new SeriesBuilder<>(new XyScatterRenderableSeries());
    }

    public SeriesBuilder<FastBandRenderableSeries> newBandSeries() {
        return new SeriesBuilder<>(new FastBandRenderableSeries());
    }

    public <T extends PointMarkerBase> PointMarkerBuilder<T> newPointMarker(T pointMarker) {
        return new PointMarkerBuilder<>(pointMarker);
    }

    public AnnotationBuilder<HorizontalLineAnnotation> newHorizontalLineAnnotation() {
        return new AnnotationBuilder<>(new HorizontalLineAnnotation());
    }

    public AnnotationBuilder<VerticalLineAnnotation> newVerticalLineAnnotation() {
        return new AnnotationBuilder<>(new VerticalLineAnnotation());
    }

    public FontStyleBuilder newFont() {
        return new FontStyleBuilder(context);
    }

    public ModifierGroupBuilder newModifierGroup() {
        return new ModifierGroupBuilder();
    }

    public static class DataSeriesBuilder<T extends DataSeriesBase<?, ?>> {
        private final T series;

        DataSeriesBuilder(T series) {
            this.series = series;
        }

        public DataSeriesBuilder<T> withSeriesName(String name) {
            series.setSeriesName(name);
            return this;
        }

        public T build() {
            return series;
        }
    }

    public static class SeriesBuilder<T extends BaseRenderableSeries> {
        private final T series;

        SeriesBuilder(T series) {
            this.series = series;
        }

        public SeriesBuilder<T> withDataSeries(DataSeriesBase<?, ?> dataSeries) {
            series.setDataSeries(dataSeries);
            return this;
        }

        public SeriesBuilder<T> withYAxisId(String yAxisId) {
            series.setYAxisId(yAxisId);
            return this;
        }

        public SeriesBuilder<T> withStrokeStyle(int color, float thickness) {
            series.strokeColor = color;
            series.strokeThickness = thickness;
            return this;
        }

        public SeriesBuilder<T> withPointMarker(PointMarkerBase pointMarker) {
            series.pointMarker = pointMarker;
            return this;
        }

        public SeriesBuilder<T> withSeriesInfoProvider(SeriesInfoProviderBase<?> provider) {
            series.setSeriesInfoProvider(provider);
            return this;
        }

        public SeriesBuilder<T> withPaletteProvider(PaletteProviderBase<?> provider) {
            series.setPaletteProvider(provider);
            return this;
        }

        public T build() {
            return series;
        }
    }

    public static class PointMarkerBuilder<T extends PointMarkerBase> {
        private final T marker;

        PointMarkerBuilder(T marker) {
            this.marker = marker;
        }

        public PointMarkerBuilder<T> withSize(int width, int height) {
            marker.width = width;
            marker.height = height;
            return this;
        }

        public PointMarkerBuilder<T> withStroke(int color, float thickness) {
            marker.strokeColor = color;
            marker.strokeThickness = thickness;
            return this;
        }

        public PointMarkerBuilder<T> withFill(int color) {
            marker.fillColor = color;
            return this;
        }

        public T build() {
            return marker;
        }
    }

    public class AnnotationBuilder<T extends LineAnnotationBase> {
        private final T annotation;

        AnnotationBuilder(T annotation) {
            this.annotation = annotation;
        }

        public AnnotationBuilder<T> withCoordinateMode(AnnotationCoordinateMode mode) {
            annotation.coordinateMode = mode;
            return this;
        }

        public AnnotationBuilder<T> withYAxisId(String yAxisId) {
            annotation.yAxisId = yAxisId;
            return this;
        }

        public AnnotationBuilder<T> withX1(Comparable x1) {
            annotation.x1 = x1;
            return this;
        }

        public AnnotationBuilder<T> withStroke(float thickness, int color) {
            annotation.strokeThickness = thickness;
            annotation.strokeColor = color;
            return this;
        }

        public AnnotationBuilder<T> withAnnotationLabel(LabelPlacement placement, String text) {
            AnnotationLabel label = new AnnotationLabel(context, placement);
            label.setText(text);
            annotation.annotationLabels.add(label);
            return this;
        }

        public T build() {
            return annotation;
        }
    }

    public static class ModifierGroupBuilder {
        private final ModifierGroup group = new ModifierGroup();
        private ChartModifierBase last = group;

        ModifierGroupBuilder() {
        }

        private ModifierBuilder add(ChartModifierBase modifier) {
            group.getChildModifiers().add(modifier);
            return new ModifierBuilder(this, modifier);
        }

        public ModifierGroupBuilder withMotionEventsGroup(String name) {
            group.setMotionEventsGroup(name);
            return this;
        }

        /** Applies to the modifier added last, or to the group before any is added. */
        public ModifierGroupBuilder withReceiveHandledEvents(boolean receive) {
            last.setReceiveHandledEvents(receive);
            return this;
        }

        public ModifierGroupBuilder withModifier(IChartModifier modifier) {
            group.getChildModifiers().add(modifier);
            if (modifier instanceof ChartModifierBase) last = (ChartModifierBase) modifier;
            return this;
        }

        public ModifierBuilder withXAxisDragModifier() {
            return add(new AxisDragModifierBase(true));
        }

        public ModifierBuilder withYAxisDragModifier() {
            return add(new AxisDragModifierBase(false));
        }

        public ModifierBuilder withPinchZoomModifier() {
            return add(new ZoomPanModifier(true));
        }

        public ModifierBuilder withZoomPanModifier() {
            return add(new ZoomPanModifier(false));
        }

        public ModifierBuilder withRolloverModifier() {
            return add(new RolloverModifier());
        }

        public ModifierGroup build() {
            return group;
        }
    }

    /** Sets up one modifier of a group; build() goes back to the group. */
    public static class ModifierBuilder {
        private final ModifierGroupBuilder parent;
        private final ChartModifierBase modifier;

        ModifierBuilder(ModifierGroupBuilder parent, ChartModifierBase modifier) {
            this.parent = parent;
            this.modifier = modifier;
        }

        public ModifierBuilder withReceiveHandledEvents(boolean receive) {
            modifier.setReceiveHandledEvents(receive);
            return this;
        }

        public ModifierBuilder withDragMode(AxisDragModifierBase.AxisDragMode mode) {
            ((AxisDragModifierBase) modifier).dragMode = mode;
            return this;
        }

        public ModifierBuilder withClipModeTargetX(ClipModeTarget target) {
            ((AxisDragModifierBase) modifier).clipModeTargetX = target;
            return this;
        }

        public ModifierBuilder withClipModeX(ClipMode mode) {
            if (modifier instanceof AxisDragModifierBase) ((AxisDragModifierBase) modifier).clipModeX = mode;
            else ((ZoomPanModifier) modifier).clipModeX = mode;
            return this;
        }

        public ModifierBuilder withClipModeY(ClipMode mode) {
            ((ZoomPanModifier) modifier).clipModeY = mode;
            return this;
        }

        public ModifierBuilder withXyDirection(Direction2D direction) {
            ((ZoomPanModifier) modifier).direction = direction;
            return this;
        }

        public ModifierBuilder withZoomExtentsY(boolean zoomExtentsY) {
            ((ZoomPanModifier) modifier).zoomExtentsY = zoomExtentsY;
            return this;
        }

        public ModifierGroupBuilder build() {
            return parent;
        }
    }
}
