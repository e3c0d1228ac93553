/*
 * Holds one order's state, such as product, side, quantities, prices and trigger levels, as public
 * mutable fields, and can copy itself through clone.
 */
package hk.com.elridex.pojo.order;

import hk.com.elridex.spapi.util.SPLog;

@SuppressWarnings("unused")
public class SPApiOrder implements Cloneable {
	/**
	 * Holds the runtime class name, so a subclass logs under its own name.
	 */
	public final String LOG_TAG = getClass().getName();
	public byte 	Status;
	public int 		UpdateSeqNo;
	
	
	public int			IntOrderNo;
	public int 		    ReturnCode;
	public String 		ErrMsg;
	public long    		SchedTime;
	public int 			AccReqNo;
	public double 		AvgPrice;
	public String 		ProdCode;
	public char 		BuySell;
	public char 		OpenClose;
	public byte 		CondType;
	public double 		StopLevel;
	public char 		StopType;
	public double 		UpLevel;
	public double 		UpPrice;
	public double 		DownLevel;
	public double 		DownPrice;
	public int 			Qty;
	public int 			TradedQty;
	public double 		Price;
	public int 			DecInPrice;
	public byte 		ValidType;
	public long    		ValidTime;
	public byte 		OrderType;
	public long 		OrderOptions;
	public String 		ClOrderId;
	public String 		Ref;
	public String 		Ref2;
	public String 		AccNo;
	public String 		Initiator;
	public byte 		   OrderAction;
	public int 			TotalQty;
	public long    	   UpdateTime;
    public String 		GatewayCode;
    public long ExtOrderNo;
    public String ExtOrderNoStr;
    public long TimeStamp;

	
	/**
	 * Object.clone copies each field one to one, so primitives are duplicated and String fields
	 * are shared, and callers must cast the Object result. If the exception is thrown anyway, it
	 * is logged under LOG_TAG and null is returned.
	 */
	@Override
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			SPLog.e(LOG_TAG, "Exception:", e);
		}
		return null;
	}
	
}
