/*
 * Checks small helpers of the util package: bit masks for preference sections, decimal formatting
 * that ignores the device locale, a calendar kept to Hong Kong time, key-code to digit mapping,
 * margin level and edit blocking of orders, and formatting of amounts too large for an int. The
 * locale test changes the JVM default locale and restores it in a finally block, so later tests
 * see the original one.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;

public class UtilRulesTest {

	@Test
	public void preferenceSectionMasksSetAndTestTheirBits() {
		// The menus ask for sections 4, 0..3; the chart summary for 0 and 1; the toolbar for 3.
		assertEquals(31, BitUtil.toBitmask(4, 0, 1, 2, 3));
		// An explicit array works like the varargs form; bits 0 and 1 give mask 3, so bit 1 is set
		// and bit 2 is not.
		int chart = BitUtil.toBitmask(new int[] { 0, 1 });
		assertTrue(BitUtil.isBitSet(chart, 1));
		assertFalse(BitUtil.isBitSet(chart, 2));
		int toolbar = BitUtil.toBitmask(3);
		assertTrue(BitUtil.isBitSet(toolbar, 3));
		assertFalse(BitUtil.isBitSet(toolbar, 0));
		// Bit 31 is the sign bit, which Integer.MIN_VALUE alone has set; 31 is the highest index
		// accepted.
		assertTrue(BitUtil.isBitSet(Integer.MIN_VALUE, 31));
		// Indices outside 0 to 31 must make both methods throw IllegalArgumentException.
		assertBadBit(32);
		assertBadBit(-1);
	}

	/**
	 * Calls each method in turn with the bad index; reaching fail means nothing was thrown. Mask
	 * -1 has every bit set, so in isBitSet only the index can be refused.
	 */
	private static void assertBadBit(int bit) {
		try {
			BitUtil.toBitmask(bit);
			fail("bit " + bit);
		} catch (IllegalArgumentException expected) {
		}
		try {
			BitUtil.isBitSet(-1, bit);
			fail("bit " + bit);
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void latencyRoundsHalfUpWithADotWhateverTheDeviceLocale() {
		Locale saved = Locale.getDefault();
		// GERMANY writes a comma as the decimal separator, so a dot in every result shows the
		// formatter doesn't follow the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			// 0.125 rounds half up to 0.13; a whole number loses its decimals and 1234.5 gets no
			// grouping separator.
			assertEquals("0.13", DecimalUtil.format(0.125));
			assertEquals("12", DecimalUtil.format(12.0));
			assertEquals("1234.5", DecimalUtil.format(1234.5));
			// formatOneDecimal keeps one decimal even for 12; 0.25 becomes 0.3 and -0.375 becomes
			// -0.4, rounding halves away from zero.
			assertEquals("0.3", DecimalUtil.formatOneDecimal(0.25));
			assertEquals("12.0", DecimalUtil.formatOneDecimal(12));
			assertEquals("-0.4", DecimalUtil.formatOneDecimal(-0.375));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void marketCalendarKeepsHongKongTime() {
		Calendar calendar = TimeUtil.getCalendar();
		long before = System.currentTimeMillis();
		// The calendar starts at the current time; a minute of slack covers the gap between the
		// two reads.
		assertTrue(Math.abs(calendar.getTimeInMillis() - before) < 60000L);
		// Midnight UTC is 08:00 in Hong Kong, which keeps no daylight saving time.
		calendar.setTimeInMillis(0L);
		assertEquals(8, calendar.get(Calendar.HOUR_OF_DAY));
		// At the current instant too, zone offset plus DST offset must stay eight hours.
		calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
		assertEquals(8 * 3600000, calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
		// 20:00 UTC on 31 Dec is already the next day and year there.
		calendar.setTimeInMillis(1767211200000L);
		// Adding eight hours to 20:00 UTC gives 04:00 on the first day of the next year.
		assertEquals(2026, calendar.get(Calendar.YEAR));
		assertEquals(1, calendar.get(Calendar.DAY_OF_YEAR));
		assertEquals(4, calendar.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void randomKeypadDigitCodesTypeTheirDigitAndOtherKeysAreRefused() {
		StringBuilder typed = new StringBuilder();
		// KEYCODE_0 to KEYCODE_9 are consecutive Android key codes, so the loop walks the ten
		// digit keys in order.
		for (int code = KeyEvent.KEYCODE_0; code <= KeyEvent.KEYCODE_9; code++) {
			typed.append(DigitMapper.digitFor(code));
		}
		assertEquals("0123456789", typed.toString());
		// Delete, the period and the numeric-pad 0 are all refused with IllegalArgumentException.
		for (int code : new int[] { KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_NUMPAD_0 }) {
			try {
				DigitMapper.digitFor(code);
				fail("key " + code);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void marginLevelAndEditBlockFollowTheAccountAndOrder() {
		SPApiAccInfo accInfo = new SPApiAccInfo();
		accInfo.NAV = 150;
		accInfo.IMargin = 100;
		// Margin level is NAV over initial margin, 150 / 100 = 1.5; the call works with the other
		// two arguments null.
		assertEquals(1.5, AccountCalculator.calculateMargin(null, accInfo, null).marginLevel, 1e-9);
		accInfo.IMargin = 0;
		// Zero initial margin gives a level of 0 rather than an infinite or NaN ratio.
		assertEquals(0, AccountCalculator.calculateMargin(null, accInfo, null).marginLevel, 0);

		SPApiOrder order = new SPApiOrder();
		// A new order may be edited; a Ref of @CLOSEPOS blocks editing.
		assertFalse(OrderUtils.isEditBlocked(order));
		order.Ref = "@CLOSEPOS";
		assertTrue(OrderUtils.isEditBlocked(order));
	}

	@Test
	public void amountsBeyondTheIntRangeKeepTheirWholeFigure() {
		SPNativeApiProxyWrapper.getInstance();
		// 3,000,000,000 is above Integer.MAX_VALUE, yet the whole part keeps every digit with
		// comma grouping; the .25 is not shown, and a given currency follows after a space.
		assertEquals("3,000,000,000 HKD", PositionUtils.formatAmount(3000000000.25, 2, "HKD"));
		assertEquals("-3,000,000,000", PositionUtils.formatAmount(-3000000000.0, 2));
	}
}
