/*
 * Hosts a quote panel, an options menu and an options chain, each found in the layout, and links
 * them by registering itself as the menu's watchlist listener. Selecting a group loads the product
 * named by the group into the quote panel and shows its chain. Clearing empties the quote and puts
 * the chain into loading, and a refresh shows the no-options state. The listener added in onCreate
 * is removed in onDestroy.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.os.Bundle;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.callbacks.WatchlistListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.QuotePriceViewFragment;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistGroup;

public class OptionsMasterActivity extends BaseActivity implements WatchlistListener {
   private QuotePriceViewFragment quotePriceView;
   private OptionsMasterMenuFragment optionsMasterMenu;
   private OptionsMasterFragment optionsMasterView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_options_master);

      quotePriceView = (QuotePriceViewFragment) getSupportFragmentManager().findFragmentById(R.id.quotePriceView);
      optionsMasterMenu = (OptionsMasterMenuFragment) getSupportFragmentManager()
            .findFragmentById(R.id.optionsMasterMenuView);
      optionsMasterView = (OptionsMasterFragment) getSupportFragmentManager().findFragmentById(R.id.optionsMasterView);

      // The quote panel is read-only here: no product input, no more button, and a queue size of
      // 1.
      quotePriceView.disableProductInput();
      quotePriceView.hideMoreButton();
      quotePriceView.setQueueSize(1);
      optionsMasterMenu.addListener(this);
      super.initCustomKeyboard();
   }

   @Override
   protected void onDestroy() {
      optionsMasterMenu.removeListener(this);
      super.onDestroy();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Marks screen 4 as current each time the activity resumes, then checks for a user
      // challenge.
      apiApplication.getNavigationState().setCurrentScreen(4);
      checkUserChallenge();
   }

   @Override
   public void onBackPressed() {
   }

   @Override
   public void onWatchlistItemSelected(WatchlistGroup item) {
      // A null selection leaves both the quote panel and the chain unchanged.
      if (item == null) {
         return;
      }

      quotePriceView.loadProduct(item.getName(), true, true);
      optionsMasterView.setChain(item);
   }

   @Override
   public void onWatchlistClear() {
      quotePriceView.clearProduct();
      optionsMasterView.startLoading();
   }

   @Override
   public void onWatchlistRefresh() {
      optionsMasterView.showNoOptionsData();
   }

   @Override
   public void refreshLabel() {
   }
}
