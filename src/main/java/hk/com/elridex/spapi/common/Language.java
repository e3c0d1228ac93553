/*
 * Languages with fixed integer codes 0 to 4; fromCode maps a code back to its constant and returns
 * ENG for any code outside that range.
 */
package hk.com.elridex.spapi.common;

public enum Language{
	ENG(0),
	TCHI_BIG5(1),
	SCHI_GB(2),
	TCHI(3),
	SCHI(4);

	private int code = 0;

	Language(int code){
		this.code = code;
	}

	public static Language fromCode(int code){
		switch (code){
			case 0:
				return ENG;
			case 1:
				return TCHI_BIG5;
			case 2:
				return SCHI_GB;
			case 3:
				return TCHI;
			case 4:
				return SCHI;
			default:
				return ENG;
		}
	}

	public int getCode() {
		return code;
	}
}
