/*
 * Holds one chart bar: a timestamp, the open, high, low and close prices, and the traded volume.
 * Every field except the time has a setter, so a bar can be revised in place after it is built.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data;

import java.util.Date;

public class PriceBar {

   /**
    * This default Date is always replaced by the constructor argument, which may be null.
    */
   private Date time = new Date();
   private double open;
   private double high;
   private double low;
   private double close;
   private long volume;

   public PriceBar(Date time, double open, double high, double low, double close, long volume) {
      this.time = time;
      this.open = open;
      this.high = high;
      this.low = low;
      this.close = close;
      this.volume = volume;
   }

   public Date getTime() {
      return time;
   }

   public void setOpen(double open) {
      this.open = open;
   }

   public void setVolume(long volume) {
      this.volume = volume;
   }

   public double getOpen() {
      return open;
   }

   public void setHigh(double high) {
      this.high = high;
   }

   public double getHigh() {
      return high;
   }

   public void setLow(double low) {
      this.low = low;
   }

   public double getLow() {
      return low;
   }

   public void setClose(double close) {
      this.close = close;
   }

   public double getClose() {
      return close;
   }

   /**
    * Mean of close, high and low; e.g. high 12, low 9 and close 9 give 30 / 3 = 10.
    * RsiCalculator.typicalPrice computes the same value from the getters.
    */
   public double typicalPrice() {
      return (close + high + low) / 3d;
   }

   public long getVolume() {
      return volume;
   }
}
