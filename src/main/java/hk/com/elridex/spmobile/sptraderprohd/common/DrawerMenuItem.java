package hk.com.elridex.spmobile.sptraderprohd.common;

import androidx.appcompat.view.menu.ActionMenuItem;

/**
 * The home (drawer) menu item, handed to the drawer toggle to open or close the drawer.
 */
public class DrawerMenuItem extends ActionMenuItem {

    public DrawerMenuItem() {
        super(null, 0, android.R.id.home, 0, 0, null);
    }
}
