/*
 * Checked exception with no members; only its type signals the failure.
 */
package hk.com.elridex.spmobile.sptraderprohd.exception;

public class ValidationException extends Exception {

}
