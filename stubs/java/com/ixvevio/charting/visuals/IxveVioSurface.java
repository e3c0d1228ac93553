// Stand-in for the outside charting library com.ixvevio: the chart view; it holds axes, series, annotations and modifiers, and draws nothing.
package com.ixvevio.charting.visuals;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixvevio.charting.model.AnnotationCollection;
import com.ixvevio.charting.model.AxisCollection;
import com.ixvevio.charting.model.ChartModifierCollection;
import com.ixvevio.charting.model.RenderableSeriesCollection;
import com.ixvevio.charting.utility.ResizedMessage;
import com.ixvevio.charting.visuals.rendering.RenderedMessage;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.observable.CollectionChangedEventArgs;
import com.ixvevio.core.observable.ICollectionObserver;
import com.ixvevio.core.observable.ObservableCollection;
import com.ixvevio.core.utility.messaging.IEventAggregator;
import com.ixvevio.core.utility.touch.IMotionEventManager;

public class IxveVioSurface extends FrameLayout implements IIxveVioSurfaceBase {
    private static String runtimeLicenseKey;

    private final IServiceContainer services = new IServiceContainer();
    private final IEventAggregator eventAggregator = new IEventAggregator();
    private final IMotionEventManager motionEventManager = new IMotionEventManager();
    private final AxisCollection xAxes = new AxisCollection();
    private final AxisCollection yAxes = new AxisCollection();
    private final RenderableSeriesCollection renderableSeries = new RenderableSeriesCollection();
    private final ChartModifierCollection chartModifiers = new ChartModifierCollection();
    private AnnotationCollection annotations = new AnnotationCollection();

    public IxveVioSurface(Context context) {
        this(context, null);
    }

    public IxveVioSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        services.registerService(IIxveVioSurfaceBase.class, this);
        services.registerService(IEventAggregator.class, eventAggregator);
        services.registerService(IMotionEventManager.class, motionEventManager);
        chartModifiers.attachTo(services, true);
        xAxes.addObserver(new Forward<>(1));
        yAxes.addObserver(new Forward<>(2));
        renderableSeries.addObserver(new Forward<>(0));
        annotations.addObserver(new Forward<>(3));
    }

    /** Keeps the key it is handed; nothing is checked here. */
    public static void setRuntimeLicenseKey(String key) {
        runtimeLicenseKey = key;
    }

    public AxisCollection getXAxes() {
        return xAxes;
    }

    public AxisCollection getYAxes() {
        return yAxes;
    }

    public RenderableSeriesCollection getRenderableSeries() {
        return renderableSeries;
    }

    public ChartModifierCollection getChartModifiers() {
        return chartModifiers;
    }

    public AnnotationCollection getAnnotations() {
        return annotations;
    }

    public void setAnnotations(AnnotationCollection annotations) {
        this.annotations = annotations;
        annotations.addObserver(new Forward<>(3));
        chartModifiers.onPropertyChanged(3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return motionEventManager.onTouch(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        eventAggregator.publish(new ResizedMessage(w, h));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        eventAggregator.publish(new RenderedMessage());
    }

    private class Forward<T> implements ICollectionObserver<T> {
        private final int notifyId;

        Forward(int notifyId) {
            this.notifyId = notifyId;
        }

        @Override
        public void onCollectionChanged(ObservableCollection<T> sender, CollectionChangedEventArgs<T> args) {
            if (sender == annotations || notifyId != 3) chartModifiers.onCollectionChanged(notifyId, args);
        }
    }
}
