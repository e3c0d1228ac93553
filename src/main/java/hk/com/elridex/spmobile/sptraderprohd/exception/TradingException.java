/*
 * Checked exception with no message, cause or fields of its own.
 */
package hk.com.elridex.spmobile.sptraderprohd.exception;

public class TradingException extends Exception {

}
