/*
 * Mutable pair of double amounts with public fields and no behaviour.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

public class AmountPair {

	public double primaryAmount;
	public double secondaryAmount;
	
}
