/*
 * Builds growable lists backed by primitive arrays for seven element types (Double, Float, Long,
 * Integer, Short, Byte and Date) and hands them out through two static entry points keyed by the
 * element's boxed class. Each plain list keeps its values in the array and count held by its base
 * class. It doubles the array when full, shifts elements with System.arraycopy for inserts and
 * removals, increments version on every change, and copies values into a DoubleValues buffer
 * through SciListUtil. Each smart variant lets its parent list mutate first, then re-checks only
 * the touched range and its neighbours. That keeps two cached flags, sorted ascending and evenly
 * spaced, together with the last accepted step, without rescanning the whole list. Date values are
 * stored as long numbers, so the Date lists follow the same code path as the long lists.
 */
package com.ixvevio.data.model;

import com.ixvevio.core.model.DoubleValues;
import com.ixvevio.core.model.IntegerValues;
import com.ixvevio.data.numerics.SearchMode;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Callers choose an implementation through the element class instead of naming the nested list
 * classes, which are package-private.
 */
public final class SciListFactory {
	
	/**
	 * Filled once in the static block and only read afterwards. Keys match by Class equality, so a
	 * subclass of a registered type, such as a Date subtype, finds no entry.
	 */
	private static final HashMap<Class<?>, TypedListFactory<?>> factories;

	static {
		factories = new HashMap<Class<?>, TypedListFactory<?>>();
		// Each entry is an anonymous TypedListFactory whose create builds the plain list and whose
		// createSmart builds the flag-tracking subclass over the same storage.
		factories.put(Double.class, new TypedListFactory<Double>() {
			@Override
			public ISciList<Double> create(int initialCapacity) {
				return new DoubleList(initialCapacity);
			}
			
			@Override
			public ISmartList<Double> createSmart(int initialCapacity) {
				return new DoubleSmartList(initialCapacity);
			}
		});
		factories.put(Float.class, new TypedListFactory<Float>() {
			@Override
			public ISciList<Float> create(int initialCapacity) {
				return new FloatList(initialCapacity);
			}
			
			@Override
			public ISmartList<Float> createSmart(int initialCapacity) {
				return new FloatSmartList(initialCapacity);
			}
		});
		factories.put(Long.class, new TypedListFactory<Long>() {
			@Override
			public ISciList<Long> create(int initialCapacity) {
				return new LongList(initialCapacity);
			}
			
			@Override
			public ISmartList<Long> createSmart(int initialCapacity) {
				return new LongSmartList(initialCapacity);
			}
		});
		factories.put(Integer.class, new TypedListFactory<Integer>() {
			@Override
			public ISciList<Integer> create(int initialCapacity) {
				return new IntegerList(initialCapacity);
			}
			
			@Override
			public ISmartList<Integer> createSmart(int initialCapacity) {
				return new IntegerSmartList(initialCapacity);
			}
		});
		factories.put(Short.class, new TypedListFactory<Short>() {
			@Override
			public ISciList<Short> create(int initialCapacity) {
				return new ShortList(initialCapacity);
			}
			
			@Override
			public ISmartList<Short> createSmart(int initialCapacity) {
				return new ShortSmartList(initialCapacity);
			}
		});
		factories.put(Byte.class, new TypedListFactory<Byte>() {
			@Override
			public ISciList<Byte> create(int initialCapacity) {
				return new ByteList(initialCapacity);
			}
			
			@Override
			public ISmartList<Byte> createSmart(int initialCapacity) {
				return new ByteSmartList(initialCapacity);
			}
		});
		// Date maps to lists whose storage is a long array, so they reuse the same growth and
		// shifting logic as Long.
		factories.put(Date.class, new TypedListFactory<Date>() {
			@Override
			public ISciList<Date> create(int initialCapacity) {
				return new DateList(initialCapacity);
			}
			
			@Override
			public ISmartList<Date> createSmart(int initialCapacity) {
				return new DateSmartList(initialCapacity);
			}
		});
	}

	/**
	 * Looks up the factory for type and delegates to it. The unchecked cast holds because every
	 * key is registered with a factory of the same type parameter. An unregistered type throws
	 * UnsupportedOperationException built from the class's simple name. A null type finds no entry
	 * in the HashMap and then fails with NullPointerException when getSimpleName is called for the
	 * message.
	 */
	public static <T extends Comparable<T>> ISciList<T> create(Class<T> type, int initialCapacity) {
		TypedListFactory<T> factory = (TypedListFactory<T>) factories.get(type);
		if (factory != null) {
			return factory.create(initialCapacity);
		}
		throw new UnsupportedOperationException(String.format("Type %s is not supported by FifoBufferFactory", type.getSimpleName()));
	}
	
	/**
	 * Same lookup and failure cases as create, but the returned list also keeps the sorted and
	 * evenly spaced flags that findIndex and the isData methods report.
	 */
	public static <T extends Comparable<T>> ISmartList<T> createSmart(Class<T> type, int initialCapacity) {
		TypedListFactory<T> factory = (TypedListFactory<T>) factories.get(type);
		if (factory != null) {
			return factory.createSmart(initialCapacity);
		}
		throw new UnsupportedOperationException(String.format("Type %s is not supported by FifoBufferFactory", type.getSimpleName()));
	}
	
	/**
	 * Plain byte list. The items array and size live in ByteListBase, slots vacated by removeRange
	 * and clear are reset to zero, and every mutating call that changes something increments
	 * version.
	 */
	static class ByteList extends ByteListBase {
		
		public ByteList(int capacity) {
			super(capacity);
		}
		
		/**
		 * Grows items only when it is shorter than min. The new length doubles the old one, starts
		 * at 4 for an empty array, and is raised to min when doubling is not enough: length 4 with
		 * min 5 gives 8, and length 0 with min 10 gives 10. If doubling overflows int to a
		 * negative number, the min branch takes over. Only the first size elements are copied, so
		 * the new tail starts at zero.
		 */
		private void ensureCapacity(int min) {
			if (items.length < min) {
				int num = (items.length == 0) ? 4 : (items.length * 2);
				if (num < min) {
					num = min;
				}
				if (num < this.size) {
					throw new IllegalArgumentException("capacity");
				}
				if (num != this.size) {
					byte[] newItems;
					if (num > 0) {
						newItems = new byte[num];
						if (this.size > 0) {
							System.arraycopy(items, 0, newItems, 0, size);
						}
					} else {
						newItems = new byte[] {};
					}
					items = newItems;
				}
			}
		}
		
		/**
		 * Size is reduced first, so size - index is the number of elements that follow the removed
		 * block. For example, size 6, index 1 and count 2 give size 4 and move items 3..5 down to
		 * 1..3. A count of zero or less changes nothing, not even version. Indexes are not checked
		 * here, so callers must pass a range that lies inside the used part.
		 */
		@Override
		protected void removeRange(int index, int count) {
			if (count > 0) {
				size -= count;
				if (index < size) {
					System.arraycopy(items, index + count, items, index, size - index);
				}
				// Zeroes the count slots vacated at the old tail, [size, size + count), so unused
				// capacity stays at zero.
				Arrays.fill(items, size, size + count, (byte) 0);
				version++;
			}
		}
		
		/**
		 * Grows only when every slot is in use. Because ensureCapacity at least doubles, a run of
		 * adds costs amortised constant time per item.
		 */
		@Override
		protected boolean add(byte item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			items[size++] = item;
			version++;
			return true;
		}
		
		/**
		 * Opens a gap by shifting [index, size) one slot to the right. An index equal to size
		 * skips the shift and appends. There is no range check, so index must lie in [0, size].
		 */
		@Override
		protected boolean insert(int index, byte item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			if (index < size) {
				System.arraycopy(items, index, items, index + 1, size - index);
			}
			this.items[index] = item;
			size++;
			version++;
			return true;
		}
		
		/**
		 * The size parameter shadows the field: it counts the leading elements of array to insert,
		 * while this.size is the current element count. The tail moves right by size before the
		 * block is copied in. For example, this.size 3, index 1 and size 2 move the two elements
		 * at 1..2 to 3..4 and write array[0..1] at 1..2.
		 */
		@Override
		protected boolean insertAll(int index, byte[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(items, index, items, index + size, this.size - index);
			System.arraycopy(array, 0, items, index, size);
			this.size += size;
			version++;
			return true;
		}
		
		/**
		 * Copies the first size elements of array after the current last element, growing once for
		 * the whole block rather than once per item.
		 */
		@Override
		protected boolean addAll(byte[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(array, 0, items, this.size, size);
			this.size += size;
			version++;
			return true;
		}
		
		/**
		 * Overwrites the slot in place and returns the previous value. Size is unchanged, but
		 * version still moves.
		 */
		@Override
		protected byte set(int index, byte value) {
			final byte oldValue = items[index];
			version++;
			items[index] = value;
			return oldValue;
		}
		
		/**
		 * Writes array[0, size) starting at startIndex without growing the array or changing size.
		 * If startIndex + size exceeds the array length, System.arraycopy throws
		 * IndexOutOfBoundsException.
		 */
		@Override
		protected void setAll(int startIndex, byte[] array, int size) {
			System.arraycopy(array, 0, items, startIndex, size);
			version++;
		}
		
		@Override
		protected byte getItem(int i) {
			return items[i];
		}
		
		/**
		 * Zeroes only the used prefix and keeps the array, so capacity survives a clear. An
		 * already empty list is left untouched, version included.
		 */
		@Override
		public void clear() {
			if (size > 0) {
				Arrays.fill(items, 0, size, (byte) 0);
				size = 0;
				version++;
			}
		}
		
		/**
		 * Resizes the destination to size, then has SciListUtil fill its backing array from size
		 * items beginning at start. The array is fetched only after setSize has run. The -1 passed
		 * along is the same constant that getStartIndex returns.
		 */
		@Override
		public void getDoubleValues(DoubleValues values, int start, int size) {
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, start, size);
		}
		
		/**
		 * Gathers one value per entry of indexes, in that order, so the output length is
		 * indexes.size(). The local size hides the list's own size field.
		 */
		@Override
		public void getDoubleValues(DoubleValues values, IntegerValues indexes) {
			final int size = indexes.size();
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			final int[] indexesArray = indexes.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, indexesArray, size);
		}
		
		/**
		 * Returns the constant -1, the same value this class passes to SciListUtil.getValues.
		 */
		@Override
		public int getStartIndex() {
			return -1;
		}
		
		/**
		 * Returns a new list holding copies of [start, end) rather than a view, so later changes
		 * on either list do not reach the other. Bounds are checked before order: start -1 raises
		 * IndexOutOfBoundsException, while start 3 with end 2 raises IllegalArgumentException.
		 * Start equal to end yields an empty list.
		 */
		@Override
		public List<Byte> subList(int start, int end) {
			if (start < 0 || end > size) {
				throw new IndexOutOfBoundsException();
			}
			if (start > end) {
				throw new IllegalArgumentException();
			}
			ByteListBase list = new ByteList(end - start);
			// The copy length is list.items.length, which equals end - start as long as the
			// constructor allocates exactly the requested capacity. Size is then set to match.
			System.arraycopy(items, start, list.items, 0, list.items.length);
			list.size = list.items.length;
			return list;
		}
	}
	
	/**
	 * Adds two cached facts on top of ByteList: whether the items are non-decreasing, and whether
	 * neighbouring items differ by one common step. Both are updated after each change instead of
	 * by rescanning. Both start true for an empty list, and once false only clear sets them back.
	 * Bytes compare as signed values, so 127 followed by -128 counts as descending.
	 */
	static class ByteSmartList extends ByteList implements ISmartList {
		
		private boolean sortedAscending = true;
		private boolean evenlySpaced = true;
		/**
		 * spacing holds the step accepted so far and scales the tolerance. evenSpacing is scratch
		 * space written by checkEvenlySpaced and reset to 1 before each check, so after a one-item
		 * change it stays at 1.
		 */
		private double spacing = 1d, evenSpacing;
		
		public ByteSmartList(int initialCapacity) {
			super(initialCapacity);
		}
		
		/**
		 * Asks SciListUtil for the common step across size items from start, within delta. The
		 * result is stored in evenSpacing for the caller's later comparisons, and any result that
		 * is not positive counts as uneven.
		 */
		private boolean checkEvenlySpaced(int start, int size, double delta) {
			evenSpacing = SciListUtil.instance().calculateIsEvenlySpaced(items, start, size, delta);
			return evenSpacing > 0;
		}
		
		/**
		 * Runs after size items were inserted at start. The block must be sorted itself and fit
		 * between its neighbours at start - 1 and end + 1. For example, inserting 3 at index 2 of
		 * [1, 2, 4] checks 3 >= 2 and 3 <= 4, so the list stays sorted. The spacing checks below
		 * run only if the list was sorted on entry and still evenly spaced.
		 */
		private void updateSortedRange(int start, int size) {
			if (!sortedAscending) {
				return;
			}
			final byte[] data = this.items;
			// A single item is sorted on its own, which saves a call into SciListUtil on the
			// one-item insert path.
			final boolean isRangeSorted = size == 1 || SciListUtil.instance().isSortedAscending(items, start, size);
			final int end = start + size - 1;
			// end >= this.size - 1 means the block reaches the last position, so there is no
			// successor to compare against.
			this.sortedAscending = isRangeSorted
					&& (start == 0 || data[start] >= data[start - 1]) && (end >= this.size - 1 || data[end] <= data[end + 1]);
			if (!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			// The tolerance is relative to the current step, 0.000125 of it. A step of 1 allows a
			// drift of 0.000125, and a step of 10 allows 0.00125.
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = size == 1 || checkEvenlySpaced(start, size, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			// If the list already held other items, the block's own step must agree with the
			// stored spacing. A list made up only of the new block has no stored step to match.
			if (this.size > size && size >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			// between old and first item
			if (start > 0) {
				// Gap from the old predecessor to the first new item. The cast makes the
				// subtraction run in double, the same type as spacing.
				double d = data[start] - (double) data[start - 1];
				// With more than two items a step is already established, so the gap must match
				// it. With exactly two items the gap itself becomes the step, and only a zero gap
				// (two equal values) is rejected.
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			}
			// between last and old item
			if (end < this.size - 1) {
				// The gap from the last new item to its old successor must match the same step,
				// which may just have been set from the predecessor gap.
				double d = data[end + 1] - (double) data[end];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				// There is no successor, so the step measured inside the block, or 1 for a single
				// item, becomes the stored spacing.
				spacing = evenSpacing;
			}
		}
		
		/**
		 * Variant of updateSortedRange for items added at the end. inserted is the index of the
		 * first new item, and only the join with the previous last item needs checking. Trace on
		 * an empty list: add 0 stores spacing 1; add 10 sets spacing to 10, because two items only
		 * need a non-zero gap; add 20 matches 10 within 0.00125; add 25 gives a gap of 5 and
		 * clears evenlySpaced.
		 */
		private void updateAppended(int newItemsCount) {
			if (!sortedAscending) {
				return;
			}
			final int size = this.size;
			final int inserted = size - newItemsCount;
			final byte[] data = this.items;
			final boolean isRangeSorted = newItemsCount == 1 || SciListUtil.instance().isSortedAscending(items, inserted, newItemsCount);
			// No join check is needed for the very first item (size 1) or when every item is new
			// (inserted 0).
			this.sortedAscending = isRangeSorted
					&& (size <= 1 || inserted <= 0 || data[inserted] >= data[inserted - 1]);
			if(!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = newItemsCount == 1 || checkEvenlySpaced(inserted, newItemsCount, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			// Items were already present, so a multi-item block's own step has to match the stored
			// spacing before the join gap is even looked at.
			if (size > newItemsCount && newItemsCount >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			if (inserted > 0) {
				double d = data[inserted] - (double) data[inserted - 1];
				if (size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				// Every item in the list is new, so the block's own step becomes spacing.
				spacing = evenSpacing;
			}
		}
		
		/**
		 * Removing items keeps a sorted list sorted, so only evenlySpaced is cleared. It is
		 * cleared even when count is zero and nothing was removed.
		 */
		@Override
		protected void removeRange(int index, int count) {
			super.removeRange(index, count);
			evenlySpaced = false;
		}
		
		/**
		 * The parent stores the item first. updateAppended reads the new size and array, so these
		 * two calls must run in this order.
		 */
		@Override
		protected boolean add(byte item) {
			super.add(item);
			updateAppended(1);
			return true;
		}
		
		/**
		 * Rechecks the single item now at index against its neighbours on both sides.
		 */
		@Override
		protected boolean insert(int index, byte item) {
			super.insert(index, item);
			updateSortedRange(index, 1);
			return true;
		}
		
		/**
		 * Rechecks the whole inserted block of size items, including both joins with the old data.
		 */
		@Override
		protected boolean insertAll(int index, byte[] array, int size) {
			super.insertAll(index, array, size);
			updateSortedRange(index, size);
			return true;
		}
		
		/**
		 * The appended block is checked as one run of size items ending at the new last position.
		 */
		@Override
		protected boolean addAll(byte[] array, int size) {
			super.addAll(array, size);
			updateAppended(size);
			return true;
		}
		
		/**
		 * Mirrors ByteList.set rather than calling it, then re-tests only the written slot against
		 * its two neighbours. evenlySpaced and spacing are left as they were.
		 */
		@Override
		protected byte set(int index, byte value) {
			final byte oldValue = items[index];
			version++;
			items[index] = value;
			this.sortedAscending = sortedAscending && (index == 0 || value >= items[index - 1])
					&& (index >= size - 1 || value <= items[index + 1]);
			return oldValue;
		}
		
		/**
		 * Restores the empty-list state: both flags true and spacing back to 1, matching the field
		 * initialisers.
		 */
		@Override
		public void clear() {
			super.clear();
			this.sortedAscending = true;
			this.evenlySpaced = true;
			spacing = 1d;
		}
		
		/**
		 * The value must be a Byte, or the cast throws ClassCastException. The search covers [0,
		 * size) and passes the current sortedAscending flag to SciListUtil.
		 */
		@Override
		public int findIndex(Comparable value, SearchMode mode) {
			Byte byteVal = (Byte) value;
			return SciListUtil.instance().findIndex(items, 0, size, sortedAscending, byteVal.byteValue(), mode);
		}
		
		/**
		 * Returns the cached flag without scanning, so the cost does not depend on the list's
		 * length.
		 */
		@Override
		public boolean isDataEvenlySpaced() {
			return evenlySpaced;
		}
		
		@Override
		public boolean isDataSortedAscending() {
			return sortedAscending;
		}
	}
	
	/**
	 * Short-backed list with the same growth, shifting and zeroing rules as ByteList, over the
	 * array held in ShortListBase.
	 */
	static class ShortList extends ShortListBase {
		
		public ShortList(int capacity) {
			super(capacity);
		}
		
		/**
		 * Example: a 16-slot array asked for 17 grows to 32, and asked for 40 it grows to exactly
		 * 40.
		 */
		private void ensureCapacity(int min) {
			if (items.length < min) {
				int num = (items.length == 0) ? 4 : (items.length * 2);
				if (num < min) {
					num = min;
				}
				if (num < this.size) {
					throw new IllegalArgumentException("capacity");
				}
				if (num != this.size) {
					short[] newItems;
					if (num > 0) {
						newItems = new short[num];
						if (this.size > 0) {
							System.arraycopy(items, 0, newItems, 0, size);
						}
					} else {
						newItems = new short[] {};
					}
					items = newItems;
				}
			}
		}
		
		/**
		 * Example: size 5, index 3 and count 2 remove the tail. Size becomes 3, index is no longer
		 * below it, nothing moves, and slots 3..4 are zeroed.
		 */
		@Override
		protected void removeRange(int index, int count) {
			if (count > 0) {
				size -= count;
				if (index < size) {
					System.arraycopy(items, index + count, items, index, size - index);
				}
				Arrays.fill(items, size, size + count, (short) 0);
				version++;
			}
		}
		
		@Override
		protected boolean insert(int index, short item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			if (index < size) {
				System.arraycopy(items, index, items, index + 1, size - index);
			}
			this.items[index] = item;
			size++;
			version++;
			return true;
		}
		
		/**
		 * Example: this.size 2, index 2 and size 3 move an empty tail (length 0) and write the
		 * three new shorts at 2..4, after growing the array to at least 5.
		 */
		@Override
		protected boolean insertAll(int index, short[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(items, index, items, index + size, this.size - index);
			System.arraycopy(array, 0, items, index, size);
			this.size += size;
			version++;
			return true;
		}
		
		@Override
		protected boolean add(short item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			items[size++] = item;
			version++;
			return true;
		}
		
		@Override
		protected boolean addAll(short[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(array, 0, items, this.size, size);
			this.size += size;
			version++;
			return true;
		}
		
		@Override
		protected short set(int index, short value) {
			final short oldValue = items[index];
			version++;
			items[index] = value;
			return oldValue;
		}
		
		@Override
		protected void setAll(int startIndex, short[] array, int size) {
			System.arraycopy(array, 0, items, startIndex, size);
			version++;
		}
		
		@Override
		protected short getItem(int i) {
			return items[i];
		}
		
		@Override
		public void clear() {
			if (size > 0) {
				Arrays.fill(items, 0, size, (short) 0);
				size = 0;
				version++;
			}
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, int start, int size) {
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, start, size);
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, IntegerValues indexes) {
			final int size = indexes.size();
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			final int[] indexesArray = indexes.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, indexesArray, size);
		}
		
		@Override
		public int getStartIndex() {
			return -1;
		}
		
		/**
		 * Copies list.items.length values starting at start into a new list. With an exactly sized
		 * array, subList(1, 3) on [5, 6, 7, 8] gives a separate list holding 6 and 7.
		 */
		@Override
		public List<Short> subList(int start, int end) {
			if (start < 0 || end > size) {
				throw new IndexOutOfBoundsException();
			}
			if (start > end) {
				throw new IllegalArgumentException();
			}
			ShortListBase list = new ShortList(end - start);
			System.arraycopy(items, start, list.items, 0, list.items.length);
			list.size = list.items.length;
			return list;
		}
	}
	
	/**
	 * Flag-tracking subclass for shorts that follows the same rules as ByteSmartList. Values
	 * compare as signed 16-bit numbers.
	 */
	static class ShortSmartList extends ShortList implements ISmartList {
		
		private boolean sortedAscending = true;
		private boolean evenlySpaced = true;
		private double spacing = 1d, evenSpacing;
		
		public ShortSmartList(int initialCapacity) {
			super(initialCapacity);
		}
		
		private boolean checkEvenlySpaced(int start, int size, double delta) {
			evenSpacing = SciListUtil.instance().calculateIsEvenlySpaced(items, start, size, delta);
			return evenSpacing > 0;
		}
		
		private void updateSortedRange(int start, int size) {
			if (!sortedAscending) {
				return;
			}
			final short[] data = this.items;
			final boolean isRangeSorted = size == 1 || SciListUtil.instance().isSortedAscending(items, start, size);
			final int end = start + size - 1;
			this.sortedAscending = isRangeSorted
					&& (start == 0 || data[start] >= data[start - 1]) && (end >= this.size - 1 || data[end] <= data[end + 1]);
			if (!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = size == 1 || checkEvenlySpaced(start, size, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (this.size > size && size >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			// between old and first item
			if (start > 0) {
				// Casting one operand to double makes d a double like spacing. The short
				// difference itself would already fit in an int.
				double d = data[start] - (double) data[start - 1];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					// This branch covers exactly two items: 7 then 7 gives d 0 and marks the list
					// uneven, while 7 then 9 fixes spacing at 2.
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			}
			// between last and old item
			if (end < this.size - 1) {
				double d = data[end + 1] - (double) data[end];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		/**
		 * Example: [2, 4, 6] with spacing 2, plus addAll of [8, 10], stays sorted because 8 >= 6.
		 * If SciListUtil reports a step of 2 for the block, the join 8 - 6 = 2 matches within
		 * 0.00025 and the list stays evenly spaced.
		 */
		private void updateAppended(int newItemsCount) {
			if (!sortedAscending) {
				return;
			}
			final int size = this.size;
			final int inserted = size - newItemsCount;
			final short[] data = this.items;
			final boolean isRangeSorted = newItemsCount == 1 || SciListUtil.instance().isSortedAscending(items, inserted, newItemsCount);
			this.sortedAscending = isRangeSorted
					&& (size <= 1 || inserted <= 0 || data[inserted] >= data[inserted - 1]);
			if(!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = newItemsCount == 1 || checkEvenlySpaced(inserted, newItemsCount, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (size > newItemsCount && newItemsCount >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			if (inserted > 0) {
				double d = data[inserted] - (double) data[inserted - 1];
				if (size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		@Override
		protected void removeRange(int index, int count) {
			super.removeRange(index, count);
			evenlySpaced = false;
		}
		
		@Override
		protected boolean insert(int index, short item) {
			super.insert(index, item);
			updateSortedRange(index, 1);
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, short[] array, int size) {
			super.insertAll(index, array, size);
			updateSortedRange(index, size);
			return true;
		}
		
		@Override
		protected boolean add(short item) {
			super.add(item);
			updateAppended(1);
			return true;
		}
		
		@Override
		protected boolean addAll(short[] array, int size) {
			super.addAll(array, size);
			updateAppended(size);
			return true;
		}
		
		/**
		 * Example: in [1, 5, 9], set(1, 10) fails 10 <= 9 and clears sortedAscending for good,
		 * even if 5 is written back later.
		 */
		@Override
		protected short set(int index, short value) {
			final short oldValue = items[index];
			version++;
			items[index] = value;
			this.sortedAscending = sortedAscending && (index == 0 || value >= items[index - 1])
					&& (index >= size - 1 || value <= items[index + 1]);
			return oldValue;
		}
		
		@Override
		public void clear() {
			super.clear();
			this.sortedAscending = true;
			this.evenlySpaced = true;
			spacing = 1d;
		}
		
		/**
		 * Unboxes a Short. Any other Comparable type fails the cast with ClassCastException before
		 * the search starts.
		 */
		@Override
		public int findIndex(Comparable value, SearchMode mode) {
			Short shortVal = (Short) value;
			return SciListUtil.instance().findIndex(items, 0, size, sortedAscending, shortVal.shortValue(), mode);
		}
		
		@Override
		public boolean isDataEvenlySpaced() {
			return evenlySpaced;
		}
		
		@Override
		public boolean isDataSortedAscending() {
			return sortedAscending;
		}
	}
	
	/**
	 * Int-backed list with the same array management as the other plain lists, over the array held
	 * in IntegerListBase.
	 */
	static class IntegerList extends IntegerListBase {
		
		public IntegerList(int capacity) {
			super(capacity);
		}
		
		/**
		 * Example: length 1 with min 2 gives 2, and length 0 with min 1 gives 4, because the empty
		 * case always starts at four slots.
		 */
		private void ensureCapacity(int min) {
			if (items.length < min) {
				int num = (items.length == 0) ? 4 : (items.length * 2);
				if (num < min) {
					num = min;
				}
				if (num < this.size) {
					throw new IllegalArgumentException("capacity");
				}
				if (num != this.size) {
					int[] newItems;
					if (num > 0) {
						newItems = new int[num];
						if (this.size > 0) {
							System.arraycopy(items, 0, newItems, 0, size);
						}
					} else {
						newItems = new int[] {};
					}
					items = newItems;
				}
			}
		}
		
		@Override
		protected boolean add(int item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			items[size++] = item;
			version++;
			return true;
		}
		
		@Override
		protected boolean insert(int index, int item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			if (index < size) {
				System.arraycopy(items, index, items, index + 1, size - index);
			}
			this.items[index] = item;
			size++;
			version++;
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, int[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(items, index, items, index + size, this.size - index);
			System.arraycopy(array, 0, items, index, size);
			this.size += size;
			version++;
			return true;
		}
		
		@Override
		protected boolean addAll(int[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(array, 0, items, this.size, size);
			this.size += size;
			version++;
			return true;
		}
		
		/**
		 * Example: size 4, index 0 and count 1 shift items 1..3 down to 0..2, then zero slot 3.
		 */
		@Override
		protected void removeRange(int index, int count) {
			if (count > 0) {
				size -= count;
				if (index < size) {
					System.arraycopy(items, index + count, items, index, size - index);
				}
				Arrays.fill(items, size, size + count, 0);
				version++;
			}
		}
		
		@Override
		protected void setAll(int startIndex, int[] array, int size) {
			System.arraycopy(array, 0, items, startIndex, size);
			version++;
		}
		
		@Override
		protected int set(int index, int value) {
			final int oldValue = items[index];
			version++;
			items[index] = value;
			return oldValue;
		}
		
		@Override
		public void clear() {
			if (size > 0) {
				Arrays.fill(items, 0, size, 0);
				size = 0;
				version++;
			}
		}
		
		@Override
		protected int getItem(int i) {
			return items[i];
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, int start, int size) {
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, start, size);
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, IntegerValues indexes) {
			final int size = indexes.size();
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			final int[] indexesArray = indexes.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, indexesArray, size);
		}
		
		@Override
		public int getStartIndex() {
			return -1;
		}
		
		@Override
		public List<Integer> subList(int start, int end) {
			if (start < 0 || end > size) {
				throw new IndexOutOfBoundsException();
			}
			if (start > end) {
				throw new IllegalArgumentException();
			}
			IntegerListBase list = new IntegerList(end - start);
			System.arraycopy(items, start, list.items, 0, list.items.length);
			list.size = list.items.length;
			return list;
		}
	}
	
	/**
	 * Flag-tracking subclass for ints. Sort and spacing checks work as in ByteSmartList but over
	 * int values.
	 */
	static class IntegerSmartList extends IntegerList implements ISmartList {
		
		private boolean sortedAscending = true;
		private boolean evenlySpaced = true;
		private double spacing = 1d, evenSpacing;
		
		public IntegerSmartList(int initialCapacity) {
			super(initialCapacity);
		}
		
		private boolean checkEvenlySpaced(int start, int size, double delta) {
			evenSpacing = SciListUtil.instance().calculateIsEvenlySpaced(items, start, size, delta);
			return evenSpacing > 0;
		}
		
		private void updateSortedRange(int start, int size) {
			if (!sortedAscending) {
				return;
			}
			final int[] data = this.items;
			final boolean isRangeSorted = size == 1 || SciListUtil.instance().isSortedAscending(items, start, size);
			final int end = start + size - 1;
			this.sortedAscending = isRangeSorted
					&& (start == 0 || data[start] >= data[start - 1]) && (end >= this.size - 1 || data[end] <= data[end + 1]);
			if (!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			// For integer gaps, a step that differs by 1 is only tolerated once spacing reaches
			// 8000, since 8000 × 0.000125 = 1. Below that, every join gap must equal spacing
			// exactly.
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = size == 1 || checkEvenlySpaced(start, size, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (this.size > size && size >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			// between old and first item
			if (start > 0) {
				// Casting one side to double makes the subtraction floating point. Gaps such as
				// Integer.MAX_VALUE minus Integer.MIN_VALUE then do not wrap around as they would
				// in int arithmetic.
				double d = data[start] - (double) data[start - 1];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			}
			// between last and old item
			if (end < this.size - 1) {
				double d = data[end + 1] - (double) data[end];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		private void updateAppended(int newItemsCount) {
			if (!sortedAscending) {
				return;
			}
			final int size = this.size;
			final int inserted = size - newItemsCount;
			final int[] data = this.items;
			final boolean isRangeSorted = newItemsCount == 1 || SciListUtil.instance().isSortedAscending(items, inserted, newItemsCount);
			// The first item ever added has nothing before it, so size <= 1 keeps the flag true
			// without reading data[inserted - 1].
			this.sortedAscending = isRangeSorted
					&& (size <= 1 || inserted <= 0 || data[inserted] >= data[inserted - 1]);
			if(!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = newItemsCount == 1 || checkEvenlySpaced(inserted, newItemsCount, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (size > newItemsCount && newItemsCount >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			if (inserted > 0) {
				double d = data[inserted] - (double) data[inserted - 1];
				if (size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		@Override
		protected boolean add(int item) {
			super.add(item);
			updateAppended(1);
			return true;
		}
		
		@Override
		protected boolean insert(int index, int item) {
			super.insert(index, item);
			updateSortedRange(index, 1);
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, int[] array, int size) {
			super.insertAll(index, array, size);
			updateSortedRange(index, size);
			return true;
		}
		
		@Override
		protected boolean addAll(int[] array, int size) {
			super.addAll(array, size);
			updateAppended(size);
			return true;
		}
		
		@Override
		protected void removeRange(int index, int count) {
			super.removeRange(index, count);
			evenlySpaced = false;
		}
		
		/**
		 * Only sortedAscending is re-evaluated. For example, setting the last item of [1, 2, 3] to
		 * 0 compares it with 2 and clears the flag.
		 */
		@Override
		protected int set(int index, int value) {
			final int oldValue = items[index];
			version++;
			items[index] = value;
			this.sortedAscending = sortedAscending && (index == 0 || value >= items[index - 1])
					&& (index >= size - 1 || value <= items[index + 1]);
			return oldValue;
		}
		
		@Override
		public void clear() {
			super.clear();
			this.sortedAscending = true;
			this.evenlySpaced = true;
			spacing = 1d;
		}
		
		/**
		 * Unboxes the Integer, so a null value throws NullPointerException at intValue.
		 */
		@Override
		public int findIndex(Comparable value, SearchMode mode) {
			Integer integerVal = (Integer) value;
			return SciListUtil.instance().findIndex(items, 0, size, sortedAscending, integerVal.intValue(), mode);
		}
		
		@Override
		public boolean isDataEvenlySpaced() {
			return evenlySpaced;
		}
		
		@Override
		public boolean isDataSortedAscending() {
			return sortedAscending;
		}
	}
	
	/**
	 * Long-backed list with the same growth, shifting and zeroing rules, over the array held in
	 * LongListBase.
	 */
	static class LongList extends LongListBase {
		
		public LongList(int capacity) {
			super(capacity);
		}
		
		/**
		 * Example: an 8-slot array asked for 20 doubles to 16, which is still short, so it grows
		 * to exactly 20.
		 */
		private void ensureCapacity(int min) {
			if (items.length < min) {
				int num = (items.length == 0) ? 4 : (items.length * 2);
				if (num < min) {
					num = min;
				}
				if (num < this.size) {
					throw new IllegalArgumentException("capacity");
				}
				if (num != this.size) {
					long[] newItems;
					if (num > 0) {
						newItems = new long[num];
						if (this.size > 0) {
							System.arraycopy(items, 0, newItems, 0, size);
						}
					} else {
						newItems = new long[] {};
					}
					items = newItems;
				}
			}
		}
		
		/**
		 * Example: size 7, index 2 and count 3 give size 4. Items 5..6 move to 2..3, and slots
		 * 4..6 are zeroed.
		 */
		@Override
		protected void removeRange(int index, int count) {
			if (count > 0) {
				size -= count;
				if (index < size) {
					System.arraycopy(items, index + count, items, index, size - index);
				}
				Arrays.fill(items, size, size + count, 0);
				version++;
			}
		}
		
		
		@Override
		protected boolean add(long item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			items[size++] = item;
			version++;
			return true;
		}
		
		@Override
		protected boolean insert(int index, long item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			if (index < size) {
				System.arraycopy(items, index, items, index + 1, size - index);
			}
			this.items[index] = item;
			size++;
			version++;
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, long[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(items, index, items, index + size, this.size - index);
			System.arraycopy(array, 0, items, index, size);
			this.size += size;
			version++;
			return true;
		}
		
		@Override
		protected boolean addAll(long[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(array, 0, items, this.size, size);
			this.size += size;
			version++;
			return true;
		}
		
		
		/**
		 * Overwrites in place without changing size or the sort flags of any subclass that does
		 * not override it. For example, startIndex 1 with size 2 replaces items 1 and 2.
		 */
		@Override
		protected void setAll(int startIndex, long[] array, int size) {
			System.arraycopy(array, 0, items, startIndex, size);
			version++;
		}
		
		@Override
		protected long set(int index, long value) {
			final long oldValue = items[index];
			version++;
			items[index] = value;
			return oldValue;
		}
		
		@Override
		public void clear() {
			if (size > 0) {
				Arrays.fill(items, 0, size, 0);
				size = 0;
				version++;
			}
		}
		
		@Override
		protected long getItem(int i) {
			return items[i];
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, int start, int size) {
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, start, size);
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, IntegerValues indexes) {
			final int size = indexes.size();
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			final int[] indexesArray = indexes.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, indexesArray, size);
		}
		
		@Override
		public int getStartIndex() {
			return -1;
		}
		
		/**
		 * Copy rather than view. A list of length end - start is built and filled from start
		 * onwards.
		 */
		@Override
		public List<Long> subList(int start, int end) {
			if (start < 0 || end > size) {
				throw new IndexOutOfBoundsException();
			}
			if (start > end) {
				throw new IllegalArgumentException();
			}
			LongListBase list = new LongList(end - start);
			System.arraycopy(items, start, list.items, 0, list.items.length);
			list.size = list.items.length;
			return list;
		}
	}
	
	/**
	 * Flag-tracking subclass for longs, with the same update rules as the other smart lists.
	 */
	static class LongSmartList extends LongList implements ISmartList {
		
		private boolean sortedAscending = true;
		private boolean evenlySpaced = true;
		private double spacing = 1d, evenSpacing;
		
		public LongSmartList(int initialCapacity) {
			super(initialCapacity);
		}
		
		private boolean checkEvenlySpaced(int start, int size, double delta) {
			evenSpacing = SciListUtil.instance().calculateIsEvenlySpaced(items, start, size, delta);
			return evenSpacing > 0;
		}
		
		private void updateSortedRange(int start, int size) {
			if (!sortedAscending) {
				return;
			}
			final long[] data = this.items;
			final boolean isRangeSorted = size == 1 || SciListUtil.instance().isSortedAscending(items, start, size);
			final int end = start + size - 1;
			this.sortedAscending = isRangeSorted
					&& (start == 0 || data[start] >= data[start - 1]) && (end >= this.size - 1 || data[end] <= data[end + 1]);
			if (!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = size == 1 || checkEvenlySpaced(start, size, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (this.size > size && size >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			// between old and first item
			if (start > 0) {
				// The double cast keeps the difference from overflowing long. However, values
				// beyond 2^53 lose precision as doubles, so two large values one apart can yield a
				// rounded gap, including 0.
				double d = data[start] - (double) data[start - 1];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			}
			// between last and old item
			if (end < this.size - 1) {
				double d = data[end + 1] - (double) data[end];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		/**
		 * Appended-block check for longs. Single adds skip the SciListUtil calls and test only the
		 * join with the previous last item.
		 */
		private void updateAppended(int newItemsCount) {
			if (!sortedAscending) {
				return;
			}
			final int size = this.size;
			final int inserted = size - newItemsCount;
			final long[] data = this.items;
			final boolean isRangeSorted = newItemsCount == 1 || SciListUtil.instance().isSortedAscending(items, inserted, newItemsCount);
			this.sortedAscending = isRangeSorted
					&& (size <= 1 || inserted <= 0 || data[inserted] >= data[inserted - 1]);
			if(!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = newItemsCount == 1 || checkEvenlySpaced(inserted, newItemsCount, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (size > newItemsCount && newItemsCount >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			if (inserted > 0) {
				double d = data[inserted] - (double) data[inserted - 1];
				if (size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		@Override
		protected void removeRange(int index, int count) {
			super.removeRange(index, count);
			evenlySpaced = false;
		}
		
		@Override
		protected boolean add(long item) {
			super.add(item);
			updateAppended(1);
			return true;
		}
		
		@Override
		protected boolean insert(int index, long item) {
			super.insert(index, item);
			updateSortedRange(index, 1);
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, long[] array, int size) {
			super.insertAll(index, array, size);
			updateSortedRange(index, size);
			return true;
		}
		
		@Override
		protected boolean addAll(long[] array, int size) {
			super.addAll(array, size);
			updateAppended(size);
			return true;
		}
		
		@Override
		protected long set(int index, long value) {
			final long oldValue = items[index];
			version++;
			items[index] = value;
			this.sortedAscending = sortedAscending && (index == 0 || value >= items[index - 1])
					&& (index >= size - 1 || value <= items[index + 1]);
			return oldValue;
		}
		
		@Override
		public void clear() {
			super.clear();
			this.sortedAscending = true;
			this.evenlySpaced = true;
			spacing = 1d;
		}
		
		/**
		 * Unboxes a Long and searches the used range [0, size).
		 */
		@Override
		public int findIndex(Comparable value, SearchMode mode) {
			Long longVal = (Long) value;
			return SciListUtil.instance().findIndex(items, 0, size, sortedAscending, longVal.longValue(), mode);
		}
		
		@Override
		public boolean isDataEvenlySpaced() {
			return evenlySpaced;
		}
		
		@Override
		public boolean isDataSortedAscending() {
			return sortedAscending;
		}
	}
	
	/**
	 * Float-backed list with the same array management, over the array held in FloatListBase.
	 */
	static class FloatList extends FloatListBase {
		
		public FloatList(int capacity) {
			super(capacity);
		}
		
		private void ensureCapacity(int min) {
			if (items.length < min) {
				int num = (items.length == 0) ? 4 : (items.length * 2);
				if (num < min) {
					num = min;
				}
				if (num < this.size) {
					throw new IllegalArgumentException("capacity");
				}
				if (num != this.size) {
					float[] newItems;
					if (num > 0) {
						newItems = new float[num];
						if (this.size > 0) {
							System.arraycopy(items, 0, newItems, 0, size);
						}
					} else {
						newItems = new float[] {};
					}
					items = newItems;
				}
			}
		}
		
		/**
		 * The int 0 passed to Arrays.fill widens to 0.0f, so vacated slots hold positive zero.
		 */
		@Override
		protected void removeRange(int index, int count) {
			if (count > 0) {
				size -= count;
				if (index < size) {
					System.arraycopy(items, index + count, items, index, size - index);
				}
				Arrays.fill(items, size, size + count, 0);
				version++;
			}
		}

		@Override
		protected boolean add(float item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			items[size++] = item;
			version++;
			return true;
		}
		
		@Override
		protected boolean insert(int index, float item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			if (index < size) {
				System.arraycopy(items, index, items, index + 1, size - index);
			}
			this.items[index] = item;
			size++;
			version++;
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, float[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(items, index, items, index + size, this.size - index);
			System.arraycopy(array, 0, items, index, size);
			this.size += size;
			version++;
			return true;
		}
		
		/**
		 * One ensureCapacity call covers the whole block. For example, appending 10 floats to a
		 * full 8-slot array doubles it to 16, which is short of 18, so it grows to exactly 18.
		 */
		@Override
		protected boolean addAll(float[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(array, 0, items, this.size, size);
			this.size += size;
			version++;
			return true;
		}

		@Override
		protected float set(int index, float value) {
			final float oldValue = items[index];
			version++;
			items[index] = value;
			return oldValue;
		}
		
		@Override
		protected void setAll(int startIndex, float[] array, int size) {
			System.arraycopy(array, 0, items, startIndex, size);
			version++;
		}
		
		@Override
		protected float getItem(int i) {
			return items[i];
		}

		@Override
		public void clear() {
			if (size > 0) {
				Arrays.fill(items, 0, size, 0);
				size = 0;
				version++;
			}
		}

		@Override
		public void getDoubleValues(DoubleValues values, int start, int size) {
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, start, size);
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, IntegerValues indexes) {
			final int size = indexes.size();
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			final int[] indexesArray = indexes.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, indexesArray, size);
		}

		@Override
		public int getStartIndex() {
			return -1;
		}
		/**
		 * Copy rather than view. Bounds are checked before the start and end order.
		 */
		@Override
		public List<Float> subList(int start, int end) {
			if (start < 0 || end > size) {
				throw new IndexOutOfBoundsException();
			}
			if (start > end) {
				throw new IllegalArgumentException();
			}
			FloatListBase list = new FloatList(end - start);
			System.arraycopy(items, start, list.items, 0, list.items.length);
			list.size = list.items.length;
			return list;
		}
	}
	
	/**
	 * Flag-tracking subclass for floats. Gaps are computed in double from the float values.
	 */
	static class FloatSmartList extends FloatList implements ISmartList {
		
		private boolean sortedAscending = true;
		private boolean evenlySpaced = true;
		private double spacing = 1d, evenSpacing;
		
		public FloatSmartList(int initialCapacity) {
			super(initialCapacity);
		}

		private boolean checkEvenlySpaced(int start, int size, double delta) {
			evenSpacing = SciListUtil.instance().calculateIsEvenlySpaced(items, start, size, delta);
			return evenSpacing > 0;
		}

		private void updateSortedRange(int start, int size) {
			if (!sortedAscending) {
				return;
			}
			final float[] data = this.items;
			final boolean isRangeSorted = size == 1 || SciListUtil.instance().isSortedAscending(items, start, size);
			final int end = start + size - 1;
			// A NaN makes every >= and <= comparison false, so inserting NaN next to other items
			// clears sortedAscending.
			this.sortedAscending = isRangeSorted
					&& (start == 0 || data[start] >= data[start - 1]) && (end >= this.size - 1 || data[end] <= data[end + 1]);
			if (!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			// With spacing 0.1 the allowed drift is 0.0000125, which absorbs small rounding
			// differences between gaps measured from float values.
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = size == 1 || checkEvenlySpaced(start, size, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (this.size > size && size >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			// between old and first item
			if (start > 0) {
				double d = data[start] - (double) data[start - 1];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			}
			// between last and old item
			if (end < this.size - 1) {
				double d = data[end + 1] - (double) data[end];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}

		private void updateAppended(int newItemsCount) {
			if (!sortedAscending) {
				return;
			}
			final int size = this.size;
			final int inserted = size - newItemsCount;
			final float[] data = this.items;
			final boolean isRangeSorted = newItemsCount == 1 || SciListUtil.instance().isSortedAscending(items, inserted, newItemsCount);
			this.sortedAscending = isRangeSorted
					&& (size <= 1 || inserted <= 0 || data[inserted] >= data[inserted - 1]);
			if(!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = newItemsCount == 1 || checkEvenlySpaced(inserted, newItemsCount, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (size > newItemsCount && newItemsCount >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			if (inserted > 0) {
				double d = data[inserted] - (double) data[inserted - 1];
				if (size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		@Override
		protected void removeRange(int index, int count) {
			super.removeRange(index, count);
				evenlySpaced = false;
		}

		@Override
		protected boolean add(float item) {
			super.add(item);
			updateAppended(1);
			return true;
		}

		@Override
		protected boolean insert(int index, float item) {
			super.insert(index, item);
			updateSortedRange(index, 1);
			return true;
		}

		@Override
		protected boolean insertAll(int index, float[] array, int size) {
			super.insertAll(index, array, size);
			updateSortedRange(index, size);
			return true;
		}
		
		@Override
		protected boolean addAll(float[] array, int size) {
			super.addAll(array, size);
			updateAppended(size);
			return true;
		}
		
		/**
		 * A NaN written next to any neighbour fails both comparisons and clears sortedAscending
		 * permanently.
		 */
		@Override
		protected float set(int index, float value) {
			final float oldValue = items[index];
			version++;
			items[index] = value;
			this.sortedAscending = sortedAscending && (index == 0 || value >= items[index - 1])
					&& (index >= size - 1 || value <= items[index + 1]);
			return oldValue;
		}
		
		@Override
		public void clear() {
			super.clear();
			this.sortedAscending = true;
			this.evenlySpaced = true;
			spacing = 1d;
		}
		
		/**
		 * Unboxes a Float. The search compares float values from the used range only.
		 */
		@Override
		public int findIndex(Comparable value, SearchMode mode) {
			Float floatVal = (Float) value;
			return SciListUtil.instance().findIndex(items, 0, size, sortedAscending, floatVal.floatValue(), mode);
		}
		
		@Override
		public boolean isDataEvenlySpaced() {
			return evenlySpaced;
		}
		
		@Override
		public boolean isDataSortedAscending() {
			return sortedAscending;
		}
	}
	
	/**
	 * Double-backed list with the same array management, over the array held in DoubleListBase.
	 */
	static class DoubleList extends DoubleListBase {
		
		public DoubleList(int capacity) {
			super(capacity);
		}
		
		/**
		 * Example: a 32-slot array asked for 33 grows to 64. The tail beyond the copied size
		 * elements is 0.0.
		 */
		private void ensureCapacity(int min) {
			if (items.length < min) {
				int num = (items.length == 0) ? 4 : (items.length * 2);
				if (num < min) {
					num = min;
				}
				if (num < this.size) {
					throw new IllegalArgumentException("capacity");
				}
				if (num != this.size) {
					double[] newItems;
					if (num > 0) {
						newItems = new double[num];
						if (this.size > 0) {
							System.arraycopy(items, 0, newItems, 0, size);
						}
					} else {
						newItems = new double[] {};
					}
					items = newItems;
				}
			}
		}
		
		@Override
		protected void removeRange(int index, int count) {
			if (count > 0) {
				size -= count;
				if (index < size) {
					System.arraycopy(items, index + count, items, index, size - index);
				}
				Arrays.fill(items, size, size + count, 0);
				version++;
			}
		}
		
		@Override
		protected boolean add(double item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			items[size++] = item;
			version++;
			return true;
		}
		
		@Override
		protected boolean insert(int index, double item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			if (index < size) {
				System.arraycopy(items, index, items, index + 1, size - index);
			}
			this.items[index] = item;
			size++;
			version++;
			return true;
		}
		
		/**
		 * Example: this.size 4, index 0 and size 1 shift all four doubles right by one and write
		 * the new value at 0.
		 */
		@Override
		protected boolean insertAll(int index, double[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(items, index, items, index + size, this.size - index);
			System.arraycopy(array, 0, items, index, size);
			this.size += size;
			version++;
			return true;
		}
		
		@Override
		protected boolean addAll(double[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(array, 0, items, this.size, size);
			this.size += size;
			version++;
			return true;
		}

		@Override
		protected double set(int index, double value) {
			final double oldValue = items[index];
			version++;
			items[index] = value;
			return oldValue;
		}
		
		@Override
		protected void setAll(int startIndex, double[] array, int size) {
			System.arraycopy(array, 0, items, startIndex, size);
			version++;
		}
		
		@Override
		protected double getItem(int i) {
			return items[i];
		}

		@Override
		public void clear() {
			if (size > 0) {
				Arrays.fill(items, 0, size, 0);
				size = 0;
				version++;
			}
		}

		@Override
		public void getDoubleValues(DoubleValues values, int start, int size) {
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, start, size);
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, IntegerValues indexes) {
			final int size = indexes.size();
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			final int[] indexesArray = indexes.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, indexesArray, size);
		}
		
		@Override
		public int getStartIndex() {
			return -1;
		}
		
		/**
		 * The local variable here is typed as DoubleList rather than its base class, but the
		 * copying and bounds rules are the same.
		 */
		@Override
		public List<Double> subList(int start, int end) {
			if (start < 0 || end > size) {
				throw new IndexOutOfBoundsException();
			}
			if (start > end) {
				throw new IllegalArgumentException();
			}
			DoubleList list = new DoubleList(end - start);
			System.arraycopy(items, start, list.items, 0, list.items.length);
			list.size = list.items.length;
			return list;
		}
	}
	
	/**
	 * Flag-tracking subclass for doubles. Because the elements are already double, gaps need no
	 * cast.
	 */
	static class DoubleSmartList extends DoubleList implements ISmartList {
		
		private boolean sortedAscending = true;
		private boolean evenlySpaced = true;
		private double spacing = 1d, evenSpacing;
		
		public DoubleSmartList(int initialCapacity) {
			super(initialCapacity);
		}
		
		private boolean checkEvenlySpaced(int start, int size, double delta) {
			evenSpacing = SciListUtil.instance().calculateIsEvenlySpaced(items, start, size, delta);
			return evenSpacing > 0;
		}
		
		private void updateSortedRange(int start, int size) {
			if (!sortedAscending) {
				return;
			}
			final double[] data = this.items;
			final boolean isRangeSorted = size == 1 || SciListUtil.instance().isSortedAscending(items, start, size);
			final int end = start + size - 1;
			this.sortedAscending = isRangeSorted
					&& (start == 0 || data[start] >= data[start - 1]) && (end >= this.size - 1 || data[end] <= data[end + 1]);
			if (!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = size == 1 || checkEvenlySpaced(start, size, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (this.size > size && size >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			// between old and first item
			if (start > 0) {
				// Direct double subtraction. Very large or very small magnitudes follow IEEE
				// rounding, and Infinity minus Infinity gives NaN, which fails every tolerance
				// test.
				double d = data[start] - data[start - 1];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			}
			// between last and old item
			if (end < this.size - 1) {
				double d = data[end + 1] - data[end];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		/**
		 * Same append logic as the other smart lists. Here inserted > 0 only when items existed
		 * before this call.
		 */
		private void updateAppended(int newItemsCount) {
			if (!sortedAscending) {
				return;
			}
			final int size = this.size;
			final int inserted = size - newItemsCount;
			final double[] data = this.items;
			final boolean isRangeSorted = newItemsCount == 1 || SciListUtil.instance().isSortedAscending(items, inserted, newItemsCount);
			this.sortedAscending = isRangeSorted
					&& (size <= 1 || inserted <= 0 || data[inserted] >= data[inserted - 1]);
			if(!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = newItemsCount == 1 || checkEvenlySpaced(inserted, newItemsCount, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (size > newItemsCount && newItemsCount >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			if (inserted > 0) {
				double d = data[inserted] - data[inserted - 1];
				if (size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		@Override
		protected void removeRange(int index, int count) {
			super.removeRange(index, count);
			evenlySpaced = false;
		}
		
		@Override
		protected boolean add(double item) {
			super.add(item);
			updateAppended(1);
			return true;
		}
		
		@Override
		protected boolean insert(int index, double item) {
			super.insert(index, item);
			updateSortedRange(index, 1);
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, double[] array, int size) {
			super.insertAll(index, array, size);
			updateSortedRange(index, size);
			return true;
		}
		
		@Override
		protected boolean addAll(double[] array, int size) {
			super.addAll(array, size);
			updateAppended(size);
			return true;
		}
		
		/**
		 * Writes the value before comparing, so the neighbour checks see the new item in place. A
		 * NaN value clears sortedAscending.
		 */
		@Override
		protected double set(int index, double value) {
			final double oldValue = items[index];
			version++;
			items[index] = value;
			this.sortedAscending = sortedAscending && (index == 0 || value >= items[index - 1])
					&& (index >= size - 1 || value <= items[index + 1]);
			return oldValue;
		}
		
		@Override
		public void clear() {
			super.clear();
			this.sortedAscending = true;
			this.evenlySpaced = true;
			spacing = 1d;
		}
		
		/**
		 * Unboxes a Double. Searching for NaN depends on how SciListUtil compares, and the sorted
		 * flag is passed as it is.
		 */
		@Override
		public int findIndex(Comparable value, SearchMode mode) {
			Double doubleVal = (Double) value;
			return SciListUtil.instance().findIndex(items, 0, size, sortedAscending, doubleVal.doubleValue(), mode);
		}
		
		@Override
		public boolean isDataEvenlySpaced() {
			return evenlySpaced;
		}
		
		@Override
		public boolean isDataSortedAscending() {
			return sortedAscending;
		}
	}
	
	/**
	 * Date list whose storage is a long array, with growth, shifting and zeroing identical to
	 * LongList. The overloads here take long values directly.
	 */
	static class DateList extends DateListBase {
		
		public DateList(int capacity) {
			super(capacity);
		}
		
		/**
		 * Example: a 2-slot array asked for 3 grows to 4.
		 */
		private void ensureCapacity(int min) {
			if (items.length < min) {
				int num = (items.length == 0) ? 4 : (items.length * 2);
				if (num < min) {
					num = min;
				}
				if (num < this.size) {
					throw new IllegalArgumentException("capacity");
				}
				if (num != this.size) {
					long[] newItems;
					if (num > 0) {
						newItems = new long[num];
						if (this.size > 0) {
							System.arraycopy(items, 0, newItems, 0, size);
						}
					} else {
						newItems = new long[] {};
					}
					items = newItems;
				}
			}
		}
		
		@Override
		protected boolean add(long item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			items[size++] = item;
			version++;
			return true;
		}
		
		@Override
		protected boolean insert(int index, long item) {
			if (size == items.length) {
				ensureCapacity(size + 1);
			}
			if (index < size) {
				System.arraycopy(items, index, items, index + 1, size - index);
			}
			this.items[index] = item;
			size++;
			version++;
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, long[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(items, index, items, index + size, this.size - index);
			System.arraycopy(array, 0, items, index, size);
			this.size += size;
			version++;
			return true;
		}
		
		@Override
		protected boolean addAll(long[] array, int size) {
			ensureCapacity(this.size + size);
			System.arraycopy(array, 0, items, this.size, size);
			this.size += size;
			version++;
			return true;
		}
		
		/**
		 * Removing the last item (index size - 1, count 1) moves nothing and zeroes the vacated
		 * slot.
		 */
		@Override
		protected void removeRange(int index, int count) {
			if (count > 0) {
				size -= count;
				if (index < size) {
					System.arraycopy(items, index + count, items, index, size - index);
				}
				Arrays.fill(items, size, size + count, 0);
				version++;
			}
		}
		
		@Override
		protected long set(int index, long value) {
			final long oldValue = items[index];
			version++;
			items[index] = value;
			return oldValue;
		}
		
		@Override
		protected void setAll(int startIndex, long[] array, int size) {
			System.arraycopy(array, 0, items, startIndex, size);
			version++;
		}
		
		@Override
		protected long getItem(int i) {
			return items[i];
		}
		
		@Override
		public void clear() {
			if (size > 0) {
				Arrays.fill(items, 0, size, 0);
				size = 0;
				version++;
			}
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, int start, int size) {
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, start, size);
		}
		
		@Override
		public void getDoubleValues(DoubleValues values, IntegerValues indexes) {
			final int size = indexes.size();
			values.setSize(size);
			final double[] valuesArray = values.getItemsArray();
			final int[] indexesArray = indexes.getItemsArray();
			SciListUtil.instance().getValues(items, -1, valuesArray, indexesArray, size);
		}
		
		@Override
		public int getStartIndex() {
			return -1;
		}
		
		/**
		 * Returns a List<Date> view type over a fresh copy of the long values in [start, end).
		 */
		@Override
		public List<Date> subList(int start, int end) {
			if (start < 0 || end > size) {
				throw new IndexOutOfBoundsException();
			}
			if (start > end) {
				throw new IllegalArgumentException();
			}
			DateListBase list = new DateList(end - start);
			System.arraycopy(items, start, list.items, 0, list.items.length);
			list.size = list.items.length;
			return list;
		}
	}
	
	/**
	 * Flag-tracking subclass for Date values. Spacing is measured in the same unit as
	 * Date.getTime, since findIndex compares against that value.
	 */
	static class DateSmartList extends DateList implements ISmartList {
		
		private boolean sortedAscending = true;
		private boolean evenlySpaced = true;
		private double spacing = 1d, evenSpacing;
		
		public DateSmartList(int initialCapacity) {
			super(initialCapacity);
		}
		
		private boolean checkEvenlySpaced(int start, int size, double delta) {
			evenSpacing = SciListUtil.instance().calculateIsEvenlySpaced(items, start, size, delta);
			return evenSpacing > 0;
		}
		
		private void updateSortedRange(int start, int size) {
			if (!sortedAscending) {
				return;
			}
			final long[] data = this.items;
			final boolean isRangeSorted = size == 1 || SciListUtil.instance().isSortedAscending(items, start, size);
			final int end = start + size - 1;
			this.sortedAscending = isRangeSorted
					&& (start == 0 || data[start] >= data[start - 1]) && (end >= this.size - 1 || data[end] <= data[end + 1]);
			if (!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			// With a one-minute step of 60000 the tolerance is 7.5, so a neighbouring gap of 60005
			// still counts as even.
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = size == 1 || checkEvenlySpaced(start, size, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (this.size > size && size >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			// between old and first item
			if (start > 0) {
				double d = data[start] - (double) data[start - 1];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			}
			// between last and old item
			if (end < this.size - 1) {
				double d = data[end + 1] - (double) data[end];
				if (this.size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		private void updateAppended(int newItemsCount) {
			if (!sortedAscending) {
				return;
			}
			final int size = this.size;
			final int inserted = size - newItemsCount;
			final long[] data = this.items;
			final boolean isRangeSorted = newItemsCount == 1 || SciListUtil.instance().isSortedAscending(items, inserted, newItemsCount);
			this.sortedAscending = isRangeSorted
					&& (size <= 1 || inserted <= 0 || data[inserted] >= data[inserted - 1]);
			if(!evenlySpaced) {
				return;
			}
			evenSpacing = 1d;
			final double tolerance = spacing * 0.000125;
			boolean isRangeEvenlySandwitched = newItemsCount == 1 || checkEvenlySpaced(inserted, newItemsCount, tolerance);
			if (!isRangeEvenlySandwitched) {
				evenlySpaced = false;
				return;
			}
			if (size > newItemsCount && newItemsCount >= 2 && Math.abs(spacing - evenSpacing) > tolerance) {
				evenlySpaced = false;
				return;
			}
			if (inserted > 0) {
				double d = data[inserted] - (double) data[inserted - 1];
				if (size > 2) {
					if (Math.abs(d - spacing) > tolerance) {
						evenlySpaced = false;
						return;
					}
				} else {
					if (d == 0) {
						evenlySpaced = false;
						return;
					}
				}
				spacing = d;
			} else {
				spacing = evenSpacing;
			}
		}
		
		@Override
		protected void removeRange(int index, int count) {
			super.removeRange(index, count);
			evenlySpaced = false;
		}
		
		@Override
		protected boolean add(long item) {
			super.add(item);
			updateAppended(1);
			return true;
		}
		
		@Override
		protected boolean insert(int index, long item) {
			super.insert(index, item);
			updateSortedRange(index, 1);
			return true;
		}
		
		@Override
		protected boolean insertAll(int index, long[] array, int size) {
			super.insertAll(index, array, size);
			updateSortedRange(index, size);
			return true;
		}
		
		@Override
		protected boolean addAll(long[] array, int size) {
			super.addAll(array, size);
			updateAppended(size);
			return true;
		}
		
		@Override
		protected long set(int index, long value) {
			final long oldValue = items[index];
			version++;
			items[index] = value;
			this.sortedAscending = sortedAscending && (index == 0 || value >= items[index - 1])
					&& (index >= size - 1 || value <= items[index + 1]);
			return oldValue;
		}
		
		/**
		 * Resets both flags and spacing to 1, the same starting state as a newly built list.
		 */
		@Override
		public void clear() {
			super.clear();
			this.sortedAscending = true;
			this.evenlySpaced = true;
			spacing = 1d;
		}
		
		/**
		 * Searches by Date.getTime, the value the list stores. A Date subclass passes the cast
		 * here, and a null value throws NullPointerException at getTime.
		 */
		@Override
		public int findIndex(Comparable value, SearchMode mode) {
			Date longVal = (Date) value;
			return SciListUtil.instance().findIndex(items, 0, size, sortedAscending, longVal.getTime(), mode);
		}
		
		@Override
		public boolean isDataEvenlySpaced() {
			return evenlySpaced;
		}
		
		@Override
		public boolean isDataSortedAscending() {
			return sortedAscending;
		}
	}
	
}
