package hk.com.elridex.spmobile.sptraderprohd.account;

import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;

/**
 * The class for account labeled value
 * 
 * 与账户有关的带标签值
 * 
 */
public class AccountLabeledValue extends NamedValue<String> {
	
	/**
	 * Constructs a new {@link AccountLabeledValue} instance
     * with the specified label and value
     * 
     * 指定标签和值以构建一个新的与{@link AccountLabeledValue}实例
     * 
	 * @param label the value label
	 * @param value the value itself
	 */
	public AccountLabeledValue(String label, String value) {
		// The value type is fixed to String by extending NamedValue<String>.
		super(label, value);
		this.label = label;
	}
}
