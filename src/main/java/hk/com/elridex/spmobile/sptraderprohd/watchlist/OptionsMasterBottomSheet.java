/*
 * Bottom sheet shown for one watch list product, with buttons for a quote request, an order screen
 * and a bookmark toggle. Its opener must call setApiProxy, setApp and setProduct before the dialog
 * is set up, because setupDialog reads all three to build the localized button texts and the
 * starting bookmark state. Each button gets an inner click listener that reads the same shared
 * product, app and proxy fields. The quote path opens a quantity dialog whose confirm listener
 * sends the request, hides the keyboard and dismisses the sheet. Dragging the sheet to hidden also
 * dismisses it.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.common.TextInputDialog;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistItem;

import java.util.HashMap;
import java.util.Map;

public class OptionsMasterBottomSheet extends BottomSheetDialogFragment {
    /**
     * Set by the opener. Its code keys bookmarks, order and quote requests, and its name titles
     * the sheet and the quantity dialog.
     */
    private WatchlistItem product;
    private SPNativeApiProxyWrapper apiProxy;
    private ApiApplication app;
    private Button quoteRequestButton;
    private Button placeOrderButton;
    private Button bookmarkButton;
    private TextView titleView;

    /**
     * Stored as the bookmark button's tag to record what the next click will do, so the click
     * listener needs no lookup in the bookmark manager.
     */
    enum BookmarkAction {
        ADD,
        REMOVE
    }

    /**
     * Attached in setupDialog to the sheet's behavior, so a sheet dragged to the hidden state also
     * dismisses the fragment.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if(i == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    /**
     * Must be set before the sheet is set up: every button text is localized from this proxy's
     * language, and quote requests are sent through it.
     */
    public void setApiProxy(SPNativeApiProxyWrapper apiProxy) {
        this.apiProxy = apiProxy;
    }

    /**
     * Must be set before setup; it supplies the login session's account id and the bookmark
     * manager.
     */
    public void setApp(ApiApplication app) {
        this.app = app;
    }

    public void setProduct(WatchlistItem product) {
        this.product = product;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Recreated by the system (rotation, process restore) the sheet has lost the product its
        // opener set, which is not kept in saved state, so it closes.
        if (product == null) {
            dismiss();
            return;
        }
        // Inflated without a parent; it only gains one when it is passed to dialog.setContentView
        // below.
        View view = View.inflate(getContext(), R.layout.fragment_options_master_bottom_sheet, null);

        this.quoteRequestButton = view.findViewById(R.id.buttonQuoteRequest);
        this.placeOrderButton = view.findViewById(R.id.buttonPlaceOrder);
        this.bookmarkButton = view.findViewById(R.id.buttonToggleBookmark);
        this.titleView = view.findViewById(R.id.textViewTitle);

        quoteRequestButton.setText(TextRegistry.getText(apiProxy.getLanguage(), TextKey.QUOTE_REQUEST));
        placeOrderButton.setText(TextRegistry.getText(apiProxy.getLanguage(), TextKey.PLACE_ORDER));

        // Bookmarks are kept per account, so this account id is also the one the toggle listener
        // uses.
        int accId = app.getLoginSession().getAccountId();

        // The first text and tag reflect whether this account has already bookmarked the product.
        // For example, a bookmarked code gets the remove text and a REMOVE tag.
        if(this.app.getBookmarkManager().containsItem(accId, this.product.getCode())) {
            this.bookmarkButton.setText(TextRegistry.getText(apiProxy.getLanguage(), TextKey.REMOVE_BOOKMARK));
            bookmarkButton.setTag(BookmarkAction.REMOVE);
        } else {
            this.bookmarkButton.setText(TextRegistry.getText(apiProxy.getLanguage(), TextKey.ADD_BOOKMARK));
            bookmarkButton.setTag(BookmarkAction.ADD);
        }

        titleView.setText(this.product.getName());


        bookmarkButton.setOnClickListener(new BookmarkToggleListener());
        placeOrderButton.setOnClickListener(new ProductDetailClickListener());
        quoteRequestButton.setOnClickListener(new QuoteRequestClickListener());

        dialog.setContentView(view);

        // Must follow setContentView, since only then does the view have the bottom sheet
        // container as its parent, and that container's coordinator layout params carry the sheet
        // behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // If no BottomSheetBehavior is found, no callback is registered, and hiding the sheet does
        // not dismiss the fragment through this path.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }

    }

    /**
     * Opens the quote and order screen for this product, passing its code under the key
     * "ProductCode". The sheet itself is not dismissed here.
     */
    class ProductDetailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Map<String, String> params = new HashMap<>();
            params.put("ProductCode", product.getCode());

            UiHelper.startQuoteAddOrder(OptionsMasterBottomSheet.this.getActivity(), params);
        }
    }

    /**
     * Flips the bookmark on each click. ADD adds the code for the account and switches the button
     * to REMOVE; REMOVE does the reverse. This keeps the text and tag in step with the manager.
     */
    class BookmarkToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object action = OptionsMasterBottomSheet.this.bookmarkButton.getTag();

            // The tag is null only if setupDialog has not set it; in that case the click does
            // nothing.
            if(action == null)
                return;

            int accId = OptionsMasterBottomSheet.this.app.getLoginSession().getAccountId();

            switch ((BookmarkAction) action) {
                case ADD:
                    OptionsMasterBottomSheet.this.app.getBookmarkManager().addItem(accId, product.getCode());
                    OptionsMasterBottomSheet.this.bookmarkButton.setText(TextRegistry.getText(apiProxy.getLanguage(), TextKey.REMOVE_BOOKMARK));
                    OptionsMasterBottomSheet.this.bookmarkButton.setTag(BookmarkAction.REMOVE);
                    break;
                case REMOVE:
                    OptionsMasterBottomSheet.this.app.getBookmarkManager().removeItem(accId, product.getCode());
                    OptionsMasterBottomSheet.this.bookmarkButton.setText(TextRegistry.getText(apiProxy.getLanguage(), TextKey.ADD_BOOKMARK));
                    OptionsMasterBottomSheet.this.bookmarkButton.setTag(BookmarkAction.ADD);
                    break;
            }

        }
    }

    /**
     * Asks for a quantity in a text dialog. Its title is the product name, a blank line, then the
     * localized quote request text and quantity prompt joined by " - ".
     */
    class QuoteRequestClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Language language = OptionsMasterBottomSheet.this.apiProxy.getLanguage();
            final String inputTitle = OptionsMasterBottomSheet.this.product.getName() + "\r\n\r\n" + TextRegistry.getText(language, TextKey.QUOTE_REQUEST) + " - " + TextRegistry.getText(language, TextKey.TITLE_INPUT_QUOTE_REQUEST_QTY);
            final TextInputDialog textInputDialog = new TextInputDialog(OptionsMasterBottomSheet.this.getActivity(), OptionsMasterBottomSheet.this.getView(), language, inputTitle, TextRegistry.getText(language, TextKey.QTY));
            // Prefilled with 1, the same quantity the confirm listener falls back to when the
            // entry cannot be parsed.
            textInputDialog.setInputText("1");
            // A phone-style keypad, which allows characters besides digits; such input fails to
            // parse in the confirm listener.
            textInputDialog.setInputType(InputType.TYPE_CLASS_PHONE);
            textInputDialog.setPositiveButton(TextRegistry.getText(language, TextKey.CONFIRM), new OptionsMasterBottomSheet.QuantityConfirmListener(textInputDialog));
            textInputDialog.show();
        }
    }

    /**
     * Confirm handler for the quantity dialog. It holds that dialog so it can read the input field
     * and its window token.
     */
    class QuantityConfirmListener implements DialogInterface.OnClickListener {

        private TextInputDialog quantityDialog;

        public QuantityConfirmListener(TextInputDialog quantityDialog) {
            this.quantityDialog = quantityDialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The entry is parsed with Integer.valueOf. For example, "5" sends 5, while "", "5.5"
            // or "1#" throw and leave the quantity at 1.
            int qty = 1;
            try {
                qty = Integer.valueOf(quantityDialog.getInputField().getText().toString());
            } catch (Exception ex) {
                // invalid input keeps the default quantity of 1
            }

            OptionsMasterBottomSheet.this.apiProxy.sendQuoteRequest2(OptionsMasterBottomSheet.this.product .getCode(), qty, (char) 0);
            // Hides the keyboard tied to the input field's window before the sheet goes away.
            InputMethodManager inputManager = (InputMethodManager) OptionsMasterBottomSheet.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(quantityDialog.getInputField().getWindowToken(), 0);
            OptionsMasterBottomSheet.this.dismiss();
        }
    }
}
