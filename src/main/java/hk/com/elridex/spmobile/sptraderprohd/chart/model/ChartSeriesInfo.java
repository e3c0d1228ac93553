/*
 * Holds a chart series name, interval and date list; only the dates are exposed, and the getter
 * returns the stored list itself, so callers' changes affect it.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartSeriesInfo {
	public List<Date> getDates() {
		return dates;
	}

	private String name;
	private int interval;
	private List<Date> dates = new ArrayList<>();
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public void setName(String name) {
		this.name	= name;
	}
}
