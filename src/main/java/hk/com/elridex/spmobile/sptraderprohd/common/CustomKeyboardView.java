/*
 * Relabels the keys of an Android KeyboardView according to the mode in a ViewConfig. The numeric
 * mode gives labels that depend on the product being quoted, the teletext mode gives a localized
 * clear key, and the random numeric mode shuffles the digit keys. setKeyboardParams and
 * setApiProxyWrapper have to be called before refreshKeys, since the relabelling reads the mode,
 * language, product cache and product code through them. Each relabel method edits the Key objects
 * in place, then redraws all keys, and does nothing while no keyboard is set.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.DigitMapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomKeyboardView extends KeyboardView {

   private SPNativeApiProxyWrapper apiProxy;
   private ViewConfig keyboardParams;

   public CustomKeyboardView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * A null mode, or a mode other than the three handled here, leaves the keys as they are.
    */
   public void refreshKeys() {
      if (keyboardParams.getMode() == null) {
         return;
      }
      switch (keyboardParams.getMode()) {
         case NUMERIC:
            setNumericLabels();
            break;
         case TELETEXT:
            setClearLabel();
            break;
         case RANDOM_NUMERIC:
            shuffleDigitKeys();
            break;
      }
   }

   /**
    * The view is made VISIBLE only in onAnimationEnd, so it keeps its current visibility until the
    * animation finishes.
    */
   public void showWithAnimation(Animation in) {
      in.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            CustomKeyboardView.this.setVisibility(VISIBLE);
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }
      });
      setAnimation(in);
   }

   /**
    * Keeps the last key whose primary code is KEYCODE_CLEAR; the layout must contain one, or the
    * label assignment throws a NullPointerException.
    */
   public void setClearLabel() {
      if (getKeyboard() == null) {
         return;
      }
      List<Keyboard.Key> keys = getKeyboard().getKeys();
      Keyboard.Key clearKey = null;
      for (Keyboard.Key key : keys) {
         if (key.codes[0] != KeyEvent.KEYCODE_CLEAR) {
            continue;
         }
         clearKey = key;
      }
      clearKey.label = TextRegistry.getText(apiProxy.getLanguage(), TextKey.CLEAR);
      invalidateAllKeys();
   }

   /**
    * Shuffles the ten digit key codes with SecureRandom and hands them out, in shuffled order, to
    * the digit keys in layout order. Each key gets both the new code and the label
    * DigitMapper.digitFor gives for it, so a key still types what it shows; e.g. if the shuffle
    * starts 7, 2, the first digit key becomes 7 and the second 2. The layout may hold at most ten
    * keys with digit codes.
    */
   public void shuffleDigitKeys() {
      if (getKeyboard() == null) {
         return;
      }
      List<Integer> nums = new ArrayList<>();
      nums.add(KeyEvent.KEYCODE_0);
      nums.add(KeyEvent.KEYCODE_1);
      nums.add(KeyEvent.KEYCODE_2);
      nums.add(KeyEvent.KEYCODE_3);
      nums.add(KeyEvent.KEYCODE_4);
      nums.add(KeyEvent.KEYCODE_5);
      nums.add(KeyEvent.KEYCODE_6);
      nums.add(KeyEvent.KEYCODE_7);
      nums.add(KeyEvent.KEYCODE_8);
      nums.add(KeyEvent.KEYCODE_9);

      Collections.shuffle(nums, new SecureRandom());
      int i = 0;

      for (Keyboard.Key key : getKeyboard().getKeys()) {
         int code = key.codes[0];
         if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) {
            key.codes[0] = nums.get(i);
            key.label = DigitMapper.digitFor(nums.get(i));
            i++;
         }
      }
      invalidateAllKeys();
   }

   /**
    * Finds the clear, decimal point, mode-change (labelled +/-), tick and space keys by primary
    * code and relabels them for the current product. The clear key is always required, and the
    * other four must exist once a cached product is found.
    */
   public void setNumericLabels() {
      if (getKeyboard() == null) {
         return;
      }
      Keyboard.Key clearKey = null;
      Keyboard.Key decimalKey = null;
      Keyboard.Key negateKey = null;
      Keyboard.Key spaceKey = null;
      Keyboard.Key tickKey = null;
      for (Keyboard.Key key : getKeyboard().getKeys()) {
         int code = key.codes[0];
         switch (code) {
            case KeyEvent.KEYCODE_CLEAR:
               clearKey = key;
               break;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
               decimalKey = key;
               break;
            case Keyboard.KEYCODE_MODE_CHANGE:
               negateKey = key;
               break;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
               tickKey = key;
               break;
            case KeyEvent.KEYCODE_SPACE:
               spaceKey = key;
               break;
         }
      }
      clearKey.label = TextRegistry.getText(apiProxy.getLanguage(), TextKey.CLEAR);
      // With no provider, or no cached product, only the clear label changes and the other keys
      // keep their earlier labels.
      if (keyboardParams.getProvider() == null) {
         invalidateAllKeys();
         return;
      }
      TProduct prod = apiProxy.getCacheHolder().getProductCache().
              getProduct(keyboardParams.getProvider().provide().getProductCode(), false);
      if (prod == null) {
         invalidateAllKeys();
         return;
      }

      // E.g. a price base of 32 labels the tick key "/32", shows the space label and blanks the
      // decimal point; a base of 0 with non-zero decimals shows "." and blanks the tick and space
      // keys.
      int pb = CommonUtilsWrapper.getPriceBase(prod.DecInPrice, prod.TickSize);
      // QTY blanks all four extra keys, and any other source leaves them unchanged; a null
      // secondary source makes the switch throw.
      switch (keyboardParams.getSecondarySource()) {
         case QTY:
            decimalKey.label = "";
            negateKey.label = "";
            spaceKey.label = "";
            tickKey.label = "";
            break;
         case PRICE:
            String spacelabel = "";
            String tickLabel = "";
            if (pb > 0) {
               tickLabel = "/" + String.valueOf(pb);
               spacelabel = TextRegistry.getText(apiProxy.getLanguage(), TextKey.SPACE);
            }
            tickKey.label = tickLabel;
            spaceKey.label = spacelabel;
            decimalKey.label = prod.DecInPrice != 0 && pb <= 0 ? "." : "";
            negateKey.label = "+/-";
      }
      invalidateAllKeys();
   }

   public SPNativeApiProxyWrapper getApiProxyWrapper() {
      return apiProxy;
   }

   public ViewConfig getKeyboardParams() {
      return keyboardParams;
   }

   public void setApiProxyWrapper(SPNativeApiProxyWrapper apiProxy) {
      this.apiProxy = apiProxy;
   }

   public void setKeyboardParams(ViewConfig keyboardParams) {
      this.keyboardParams = keyboardParams;
   }

}
