/*
 * Four keyboard kinds; ViewConfig uses them for its mode and its primary source.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public enum KeyboardType {
    NUMERIC,
    STEP,
    TELETEXT,
    RANDOM_NUMERIC,
}
