/*
 * Extends ListView so that, in EDIT mode, a touch starting in the strip along the right edge lifts
 * the row under the finger into a floating image added through the WindowManager. While removing
 * is set, this view consumes every touch event. On down it snapshots the row, each handled event
 * then moves the image vertically with the finger, and any action other than down or move drops
 * the image and reports the start and end positions to the drop listener. Other touches go to the
 * normal ListView handling. The drag listener is told when a row is lifted, when the image moves
 * and when it is removed.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import hk.com.elridex.spmobile.sptraderprohd.callbacks.IntPairListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ListViewListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MarkerListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class DragNDropListView extends ListView {

   /**
    * Adapter position under the initial touch; dropPosition holds the one under the final event.
    */
   int dragPosition;

   int dropPosition;

   /**
    * Subtracted from the touch y to get the floating image's window y; set on each down event.
    */
   int touchOffset;

   /**
    * Width of the grab strip at the right edge: 40dp in pixels.
    */
   int handleWidth = UiHelper.dpToPx(getContext(), 40);

   /**
    * Set by an EDIT-mode down inside the strip, cleared by the next action that is neither down
    * nor move.
    */
   boolean removing;

   // Editing flag and flag setter
   private EditMode listViewMode = EditMode.VIEW;

   ImageView dragView;

   MarkerListener removeListener;

   ListViewListener dragListener;

   IntPairListener dropListener;

   /**
    * Takes a child index relative to the first visible row; does nothing while no image is
    * floating.
    */
   private void removeDragView(int draggedItemIndex) {
      if (dragView != null) {
         if (dragListener != null) {
            dragListener.onViewDetached(getChildAt(draggedItemIndex));
         }
         dragView.setVisibility(View.GONE);
         WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
         wm.removeView(dragView);
         dragView.setImageDrawable(null);
         dragView = null;
      }
   }

   /**
    * Only the window y follows the finger; onTouchEvent always passes x = 0, so the image slides
    * vertically.
    */
   private void moveDragView(int x, int y) {
      if (dragView != null) {
         WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
         layoutParams.x = x;
         layoutParams.y = y - touchOffset;
         WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
         wm.updateViewLayout(dragView, layoutParams);
         if (dragListener != null) {
            dragListener.onListItemSelected(x, y, null);
         }
      }
   }

   /**
    * Clears any earlier image, then copies the row's drawing cache into a new bitmap and adds it
    * as a non-focusable, non-touchable window, so touches pass through to this list. An index with
    * no child view returns before anything is shown.
    */
   private void startDrag(int itemIndex, int y) {
      removeDragView(itemIndex);
      View item = getChildAt(itemIndex);
      if (item == null) {
         return;
      }
      item.setDrawingCacheEnabled(true);
      if (dragListener != null) {
         dragListener.onViewAttached(item);
      }
      Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
      WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
      mWindowParams.gravity = Gravity.TOP;
      mWindowParams.x = 0;
      mWindowParams.y = y - touchOffset;
      mWindowParams.height = LayoutParams.WRAP_CONTENT;
      mWindowParams.width = LayoutParams.WRAP_CONTENT;
      mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
              | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
              | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
      mWindowParams.format = PixelFormat.TRANSLUCENT;
      mWindowParams.windowAnimations = 0;
      Context context = this.getContext();
      ImageView v = new ImageView(context);
      v.setImageBitmap(bm);
      WindowManager wm = (WindowManager) getContext().
              getSystemService(Context.WINDOW_SERVICE);
      wm.addView(v, mWindowParams);
      dragView = v;
   }

   public DragNDropListView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public EditMode getListViewMode() {
      return listViewMode;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int action = event.getAction();
      final int x = (int) event.getX();
      final int y = (int) event.getY();
      int lim = this.getWidth() - handleWidth;
      // Only a down event can start the gesture, and only in EDIT mode to the right of lim.
      if (listViewMode == EditMode.EDIT && action == MotionEvent.ACTION_DOWN && x > lim) {
         removing = true;
      }
      if (removing) {
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               dragPosition = this.pointToPosition(x, y);
               // A down outside any row still consumes the event and leaves removing set.
               if (dragPosition == INVALID_POSITION) {
                  return true;
               }
               int itemIndex = dragPosition - getFirstVisiblePosition();
               touchOffset = y - getChildAt(itemIndex).getTop();
               // Makes y - touchOffset the row's top in screen coordinates; e.g. row top 100,
               // touch y 130 and raw y 330 give 30 - 200 = -170, so the window y is 300.
               touchOffset = touchOffset - ((int) event.getRawY() - y);
               startDrag(itemIndex, y);
               break;
            case MotionEvent.ACTION_MOVE:
               break;
            // Up, cancel and any other action end the gesture; the drop listener fires only when
            // both positions fall on rows, and equal positions are passed on too.
            case MotionEvent.ACTION_UP:
            default:
               removing = false;
               dropPosition = this.pointToPosition(x, y);
               int draggedItemIndex = dragPosition - getFirstVisiblePosition();
               removeDragView(draggedItemIndex);
               if (dropListener != null && dragPosition != INVALID_POSITION && dropPosition
                       != INVALID_POSITION) {
                  dropListener.onIntPair(dragPosition, dropPosition);
               }
         }
         // Runs after every handled action; after an up the image is already gone, so this call
         // does nothing.
         moveDragView(0, y);
         return true;
      }
      return super.onTouchEvent(event);
   }

   public void setDragListener(ListViewListener dragListener) {
      this.dragListener = dragListener;
   }

   public void setDropListener(IntPairListener dropListener) {
      this.dropListener = dropListener;
   }

   public void setListViewMode(EditMode listViewMode) {
      this.listViewMode = listViewMode;
   }

   public void setRemoveListener(MarkerListener removeListener) {
      this.removeListener = removeListener;
   }

}
