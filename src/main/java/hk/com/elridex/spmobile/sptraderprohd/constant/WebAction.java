package hk.com.elridex.spmobile.sptraderprohd.constant;

/**
 * Actions a web page asks of the app through its "actionCode" parameter. The code is the
 * constant's name, so the page's callback gets back the code it sent.
 */
public enum WebAction {
    SHOW_NOTIFICATION,
    SHOW_CONNECTIONS,
    SHOW_PRODUCT_SEARCH,
    SHOW_CHANGE_PWD,
    SHOW_OPTIONS_MASTER,
    SHOW_WATCHLIST,
    SHOW_MARKETS,
    CHANGE_LANG,
    SHOW_WEBAD,
    CLOSE_WEB,
    SHOW_POSITIONS,
    SHOW_TRADES,
    SHOW_ORDERS,
    SELECT_PROD,
    SHOW_ACCINFO,
    SWITCH_ACC,
    SHOW_MAIN,
    SHOW_PRODUCT_INFO,
    SHOW_CHART,
    QUOTE_REQ,
    SHOW_ACC_SEARCH,
    ADD_WATCHLIST,
    REMOVE_WATCHLIST,
    SHOW_SWITCH_SYS,
    GOTO_QUOTES,
    GOTO_ACCOUNT_OPENING,
    GOTO_ABOUT_US,
    LOGOUT_AND_SWITCH;

    public String getCode() {
        return name();
    }
}
