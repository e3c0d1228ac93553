package hk.com.elridex.spmobile.sptraderprohd.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.common.Barcode;

import hk.com.elridex.spmobile.sptraderprohd.common.vision.GraphicOverlay;

/**
 * A graphic instance for rendering a barcode position, size, and ID within an associated graphic
 * overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {


    private final Paint strokePaint;
    private final Paint textPaint;
    private final Paint fillPaint;
    private final Barcode barcode;

    BarcodeGraphic(GraphicOverlay messageContainer, Barcode barcode) {
        super(messageContainer);

        this.barcode = barcode;

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(54.0f);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // The constructor accepts a null barcode, so that case only fails here, when the graphic
        // is first drawn.
        if (barcode == null) {
            throw new IllegalStateException("Attempting to draw a null barcode.");
        }

        // Draws the bounding box around the BarcodeBlock.
        RectF rect = new RectF(barcode.getBoundingBox());
        // If the image is flipped, the left will be translated to right, and the right to left.
        float x0 = translateX(rect.left);
        float x1 = translateX(rect.right);
        // Taking min and max keeps left <= right after translateX, so the label below always
        // starts at the box's visual left edge.
        rect.left = Math.min(x0, x1);
        rect.right = Math.max(x0, x1);
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, strokePaint);

        // Renders the barcode value just above the box.
        float textWidth = textPaint.measureText(barcode.getDisplayValue());
        // The white backdrop covers 62 px above the box, enough for 54 px text. It runs from 4 px
        // left of the text to 8 px past its end. For example, left 50 and width 100 give 46 to
        // 158.
        canvas.drawRect(
                rect.left - 4,
                rect.top - 62,
                rect.left + textWidth + 8,
                rect.top,
                fillPaint
        );
        // The baseline sits 4 px above the box top, so the text stays inside the backdrop and
        // clear of the stroke.
        canvas.drawText(
                barcode.getDisplayValue(),
                rect.left,
                rect.top - 4,
                textPaint
        );
    }
}
