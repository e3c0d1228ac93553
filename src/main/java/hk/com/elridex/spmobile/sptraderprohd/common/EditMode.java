/*
 * Two-state flag that chooses between viewing and editing.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public enum EditMode {
    VIEW,
    EDIT,
}
