package hk.com.elridex.pojo.account;

import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;

@SuppressWarnings("unused")
public class SPApiAccInfo {
   public double AvFund;
   public double BuyingPower;
   public double CommodityPL;
   public double LoanLimit;
   public double LoanToMV;
   public double LockupAmt;
   public double NetEquity;
   public double TotalCash;
   public double TotalFee;
   public double TodayTrans;
   public double RawMargin;
   public double RawMarginLevel;
   public double IMargin;
   public double IMarginLevel;
   public double MMargin;
   public double MarketValue;
   public double TotalEquity;
   public double MarginCall;
   public double LevelMarginable;
   public double LevelTodayTrans;
   public double CashBal;
   public double Unpresented;
   public double NAV;
   public String LoginHost;
   public String AccNo;
   public long UpdateTime;
   public int LoginPort;
   public char MarginPeriod;
   public char LoginStatus;
   private SPApiPosMap posMap = new SPApiPosMap();
   private SPApiAccBalMap balMap = new SPApiAccBalMap();
   public SPApiAccMkt 	AccMkt = new SPApiAccMkt();

   public SPApiAccInfo() {
   }

   public SPApiPos get(String key) {
      return posMap.get(key);
   }

   public Integer getNetPos(String prodCode) {
      SPApiPos pos = posMap.get(prodCode);
         return pos == null ? null: pos.NetQty;	
   }

   
   /**
    * return net position value, zero is returned if none of the net position is available
    */
   public int getNetPosIntValue(String prodCode) {
	   Integer netPos = getNetPos(prodCode);
	   
	   return (netPos == null) ? 0 : (int)netPos;
   }

   public void clearAllPosition() {
      posMap.clearAll();
   }

   public void clearAllBalance() {
      balMap.clearAll();
   }

   public void clearAll() {
      clearAllPosition();
      clearAllBalance();
   }

	public SPApiAccBal getAccBal(String ccy) {
		return balMap.get(ccy);
	}

	public SPApiPosMap getPosMap() {
		return posMap;
	}

	public void setPosMap(SPApiPosMap posMap) {
		this.posMap = posMap;
	}

   public void saveOrUpdate(SPApiPos position) {
      posMap.saveOrUpdate(position);
   }
   
   public void saveOrUpdate(SPApiAccBal balRec) {
     balMap.saveOrUpdate(balRec);
   }
   
   public SPApiAccBalMap getBalMap() {
	return balMap;
   }
   
   public void setBalMap(SPApiAccBalMap balMap) {
	this.balMap = balMap;
   }
   
   
   
   public void saveOrUpdate(UpdatedAccountBalancePushMessage obj) {
      switch (obj.getAction()) {
         case '\u0001':
         case '\u0002':
            balMap.saveOrUpdate(obj.getBalance());
            break;
         case '\u0003':
            balMap.delete(obj.getBalance().Ccy);
            break;
         default:
            break;
      }
   }
}
