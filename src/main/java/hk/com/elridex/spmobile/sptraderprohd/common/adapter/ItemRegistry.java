/*
 * Keeps RegistryItem entries in insertion order in a list and indexes them by key in a map. Every
 * method except getAll is synchronized, so each call reads or updates both collections under one
 * lock. Items are identified by key alone, so add keeps the first item for a key and ignores later
 * ones.
 */
package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemRegistry {
	public List<RegistryItem> entries = new ArrayList<RegistryItem>();
	public final Map<String, RegistryItem> entriesByKey = new HashMap<String, RegistryItem>();

	public synchronized RegistryItem get(int index) {
		return entries.get(index);
	}
	public synchronized RegistryItem getByKey(String key) {
		return entriesByKey.get(key);
	}
	public synchronized void clear() {
		entries.clear();
		entriesByKey.clear();
	}
	public synchronized void add(RegistryItem item) {
		// contains uses the key-only equals, so an item whose key is already present, a null key
		// included, is ignored and both collections keep the first item.
		if (entries.contains(item)) return;
		entries.add(item);
		entriesByKey.put(item.key, item);
	}
	/**
	 * Returns the list itself rather than a copy, and does so without taking the lock.
	 */
	public List<RegistryItem> getAll() {
		return entries;
	}

	public static class RegistryItem {
		public long id;
		public String key;
		public String title;
		public String subtitle;
		public String caption;
		public String label;
		public View.OnClickListener listener;
		public Object tag;
		public boolean enabled;
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			RegistryItem that = (RegistryItem) o;
			if (key != null ? !key.equals(that.key) : that.key != null) return false;
			return true;
		}
		@Override
		public int hashCode() {
			return key != null ? key.hashCode() : 0;
		}
	}
}
