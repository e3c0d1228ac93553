/*
 * Keeps a chart's bars as an ArrayList of PriceBar and tracks the highest high and lowest low seen
 * as bars are appended through add or addBar. Each list getter walks the bars in order and builds
 * a fresh list with one value per bar, so indexes line up across the getters and with getDates.
 * Precision, style, axis range and annotations ride along with the series as plain attributes.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data;

import hk.com.elridex.spmobile.sptraderprohd.chart.ChartInterval;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartRange;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.Annotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The bars of a chart, in time order; the getters read one field from every bar.
 */
public class PriceSeries extends ArrayList<PriceBar> {

   /**
    * Both extremes start at 0, which addBar treats as unset, so the first bar always sets them;
    * e.g. highs 5, 7, 6 leave maxHigh at 7.
    */
   private double maxHigh;
   private double minLow;
   private int precision;
   private ChartInterval styleInfo;
   private ChartRange axisInfo;
   private List<Annotation> annotations = new ArrayList<>();

   public List<Date> getDates() {
      List<Date> dates = new ArrayList<>();
      for (Iterator<PriceBar> keyIterator = iterator(); keyIterator.hasNext();) {
         PriceBar bar = keyIterator.next();
         dates.add(bar.getTime());
      }
      return dates;
   }

   public void setPrecision(int precision) {
      this.precision = precision;
   }

   public void setStyleInfo(ChartInterval styleInfo) {
      this.styleInfo = styleInfo;
   }

   public void setAxisInfo(ChartRange axisInfo) {
      this.axisInfo = axisInfo;
   }

   /**
    * Appends the bar, then widens the running extremes; e.g. after lows 4 and 3, a bar with low 5
    * leaves minLow at 3. A stored low of exactly 0 counts as unset, so the next bar's low replaces
    * it.
    */
   public synchronized boolean addBar(PriceBar bar) {
      boolean ble = super.add(bar);
      if (maxHigh == 0 || bar.getHigh() > maxHigh) {
         maxHigh = bar.getHigh();
      }
      if (minLow == 0 || bar.getLow() < minLow) {
         minLow = bar.getLow();
      }
      return ble;
   }

   /**
    * Routes the ordinary List.add through addBar so the extremes stay current; add(int, E) and
    * addAll are not overridden and bypass that tracking.
    */
   @Override
   public boolean add(PriceBar o) {
      return this.addBar(o);
   }

   public List<Double> getLows() {
      List<Double> pts = new ArrayList<>();
      for (Iterator<PriceBar> keyIterator = iterator(); keyIterator.hasNext();) {
         PriceBar bar = keyIterator.next();
         pts.add(bar.getLow());
      }
      return pts;
   }

   public List<Double> getCloses() {
      List<Double> pts = new ArrayList<>();
      for (Iterator<PriceBar> keyIterator = iterator(); keyIterator.hasNext();) {
         PriceBar bar = keyIterator.next();
         pts.add(bar.getClose());
      }
      return pts;
   }

   public List<Double> getTypicalPrices() {
      List<Double> pts = new ArrayList<>();
      for (Iterator<PriceBar> keyIterator = iterator(); keyIterator.hasNext();) {
         PriceBar bar = keyIterator.next();
         pts.add(bar.typicalPrice());
      }
      return pts;
   }

   public List<Double> getOpens() {
      List<Double> p = new ArrayList<>();
      for (Iterator<PriceBar> keyIterator = iterator(); keyIterator.hasNext();) {
         PriceBar bar = keyIterator.next();
         p.add(bar.getOpen());
      }
      return p;
   }

   public List<Double> getHighs() {
      List<Double> p = new ArrayList<>();
      for (Iterator<PriceBar> keyiterator = iterator(); keyiterator.hasNext();) {
         PriceBar bar = keyiterator.next();
         p.add(bar.getHigh());
      }
      return p;
   }

   public List<Long> getVolumes() {
      List<Long> vl = new ArrayList<>();
      for (Iterator<PriceBar> keyiterator = iterator(); keyiterator.hasNext();) {
         PriceBar bar = keyiterator.next();
         vl.add(bar.getVolume());
      }
      return vl;
   }

   /**
    * Returns null for an empty series instead of throwing.
    */
   public synchronized PriceBar getLast() {
      if (this.size() > 0) {
         return this.get(this.size() - 1);
      }
      return null;
   }

   public int getPrecision() {
      return precision;
   }

   /**
    * Returns the live list, so callers add or remove annotations on the series itself.
    */
   public List<Annotation> getAnnotations() {
      return annotations;
   }

   public ChartRange getAxisInfo() {
      return axisInfo;
   }
}
