package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shrinks its font so the text fits its width, never growing past the size it was
 * created with.
 */
public class FontFitTextView extends AppCompatTextView {

   private float originalTextSize;
   private Paint paint;

   public FontFitTextView(Context context) {
      super(context);
      initPaint();
   }

   public FontFitTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initPaint();
   }

   private void initPaint() {
      paint = new Paint();
      paint.set(this.getPaint());
      // Taken once, so later size changes do not move the upper bound.
      originalTextSize = getTextSize();  // Store the original text size
   }

   /**
    * Resize the font so the specified text fits in the text box assuming the text box is the
    * specified width.
    */
   private void fitTextSize(String text, int textWidth) {
      // Do not resize if the view does not have dimensions or there is no text
      if (textWidth <= 0 || text.isEmpty()) {
         // Width is 0 until layout, so calls made before then return here.
         return;
      }
      // Get the text view's padding
      int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

      if (targetWidth <= 2) { // Do not resize if the view does not have dimensions
         return;
      }

      // Set the paint reference to this text view's paint 
      paint.set(this.getPaint());

      // Reset the paint's text size to the original text size
      paint.setTextSize(originalTextSize);

      // Check to see if there is really a need to resize the text.
      float textSize = paint.measureText(text);
      // When the text fits, the original size is restored, undoing any earlier shrink.
      if (textSize <= targetWidth) {
         setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
         return;
      }

      // Start with the original text size then shrink until it is the right size
      float hi = originalTextSize,
              lo = 2;

      // Use a binary search to find the right font size
      final float threshold = 0.5f; // Threshold for stopping (good approximation)
      // Binary search between 2px and the original size. From 40px the range halves seven times
      // before it drops to 0.5px or less.
      while ((hi - lo) > threshold) {
         float size = (hi + lo) / 2;
         paint.setTextSize(size);
         textSize = paint.measureText(text);
         if (textSize >= targetWidth) {
            hi = size; // text too big
         } else {
            lo = size; // text too small
         }
      }

      // Use the width calculation to set the font size
      setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = getMeasuredHeight();

      fitTextSize(getText().toString(), width);

      setMeasuredDimension(width, height);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      if (w != oldw || h != oldh) { // If the size changed at all, adjust the font
         fitTextSize(getText().toString(), w);
      }
   }

   @Override
   protected void onTextChanged(final CharSequence text, final int start, final int before,
           final int after) {
      fitTextSize(text.toString(), getWidth());
   }

}
