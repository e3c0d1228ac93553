/*
 * Holds one quote line as text: title, subtitle, price, change, volume, high, low and a key. Key,
 * high and low can be set but have no getters here, so only title, subtitle, price, change and
 * volume can be read back. SessionState looks rows up by volume and returns their title.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public class QuoteRow {

	private String key; 
	private String title;
	private String subtitle;
	private String price;
	private String change;
	private String volume;
	private String high;
	private String low;

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getPrice() {
		return this.price;
	}

	public String getChange() {
		return this.change;
	}

	public String getVolume() {
		return this.volume;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public void setLow(String low) {
		this.low = low;
	}
}
