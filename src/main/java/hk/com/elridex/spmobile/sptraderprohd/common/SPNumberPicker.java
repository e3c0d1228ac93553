/*
 * Restyles the platform NumberPicker. The selection divider is recoloured by reflection on the
 * private mSelectionDivider field, and every EditText added as a child gets 20sp text in a fixed
 * colour. All three addView overloads are overridden, so the styling applies whichever one is used
 * to add the child.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import hk.com.elridex.spapi.util.SPLog;

public class SPNumberPicker extends NumberPicker {

   public final String tag = getClass().getName();

   public SPNumberPicker(Context context, AttributeSet attrs) {
      super(context, attrs);

      // Only logs if the platform class cannot be found; the result is not used otherwise.
      try {
         Class.forName("android.widget.NumberPicker");
      } catch (ClassNotFoundException e) {
         SPLog.e(tag, "Exception:", e);
      }

      setDividerColor(this, android.R.color.holo_blue_light);
   }

   /**
    * Only EditText children change; other views pass through untouched.
    */
   private void tintEditText(View child) {
      if (child instanceof EditText) {
         EditText edit = (EditText)child;
         edit.setTextSize(20f);
         edit.setTextColor(ContextCompat.getColor(getContext(),android.R.color.widget_edittext_dark));
      }
   }

   /**
    * Searches NumberPicker's declared fields by name; if none is called mSelectionDivider nothing
    * changes, and a failure to set it is logged rather than thrown.
    */
   private void setDividerColor(NumberPicker picker, int color) {
      java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
      for (java.lang.reflect.Field pf : pickerFields) {
         if (pf.getName().equals("mSelectionDivider")) {
            pf.setAccessible(true);
            try {
               pf.set(picker, new ColorDrawable(ContextCompat.getColor(picker.getContext(), color)));
            } catch (IllegalArgumentException e) {
               SPLog.e(tag, "Exception:", e);
            } catch (Resources.NotFoundException e) {
               SPLog.e(tag, "Exception:", e);
            } catch (IllegalAccessException e) {
               SPLog.e(tag, "Exception:", e);
            }
            break;
         }
      }
   }

   @Override
   public void addView(View child) {
      super.addView(child);
      tintEditText(child);
   }

   @Override
   public void addView(View child, int index, ViewGroup.LayoutParams params) {
      super.addView(child, index, params);
      tintEditText(child);
   }

   @Override
   public void addView(View child, ViewGroup.LayoutParams params) {
      super.addView(child, params);
      tintEditText(child);
   }

}
