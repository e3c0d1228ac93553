/*
 * Lists the item layouts: default, or with an action button.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public enum ItemLayout {
    DEFAULT,
    WITH_ACTION_BUTTON
}
