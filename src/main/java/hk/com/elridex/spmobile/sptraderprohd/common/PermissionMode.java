package hk.com.elridex.spmobile.sptraderprohd.common;

/**
 * Only two states exist: NONE and ALLOW.
 */
public enum PermissionMode {
    NONE,
    ALLOW,
}
