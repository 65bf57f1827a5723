/*
 * Unit tests on the plain JVM that fix three helpers: CalendarInfo's fields for today and for a
 * chosen month, Interpolater's ease-in curve, and BigDecimalFactory's parsing and truncation.
 */
package net.quadenex.app.bounougameslib;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class CalendarAndMathTest {

	@Test
	public void calendarInfoGivesTodayAndAMonthsShape() {
		CalendarInfo info = new CalendarInfo();
		Calendar now = new GregorianCalendar(Locale.US);
		assertEquals(now.get(Calendar.YEAR), info.nowYear);
		// Calendar.MONTH counts from zero, so the +1 means nowMonth is expected to count from one.
		assertEquals(now.get(Calendar.MONTH) + 1, info.nowMonth);
		assertEquals(now.get(Calendar.DATE), info.nowDate);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives a zero-based index
		// into sWeekNames.
		assertEquals(CalendarInfo.sWeekNames[now.get(Calendar.DAY_OF_WEEK) - 1], info.nowWeekName);
		assertEquals(now.get(Calendar.WEEK_OF_MONTH), info.nowWeekly);

		// Months are passed counting from one; the first of February 2024 was a Thursday, and 4
		// matches counting from Sunday as 0, which the first of December 2024, a Sunday, confirms
		// with 0.
		info.getMonthInfo(2024, 2);
		assertEquals(4, info.startWeek);
		assertEquals(29, info.lastDate);
		info.getMonthInfo(2023, 2);
		assertEquals(28, info.lastDate);
		info.getMonthInfo(2024, 12);
		assertEquals(0, info.startWeek);
		assertEquals(31, info.lastDate);
	}

	@Test
	public void easeInKeepsStartReachesEndAndCurvesBetween() {
		// Times before zero and past the duration are clamped to the start and end values.
		assertEquals(10f, Interpolater.easeIn(10, 110, 1000, -5), 0f);
		assertEquals(10f, Interpolater.easeIn(10, 110, 1000, 0), 0f);
		// Halfway through, 10 + 100 × 0.5² = 35, so the curve is quadratic in time.
		assertEquals(35f, Interpolater.easeIn(10, 110, 1000, 500), 1e-4f);
		assertEquals(110f, Interpolater.easeIn(10, 110, 1000, 1000), 0f);
		assertEquals(110f, Interpolater.easeIn(10, 110, 1000, 5000), 0f);
		assertEquals(0.0625f, Interpolater.calcEaseIn(0.5f, 2f), 1e-6f);
	}

	@Test
	public void bigDecimalReadsALoneDotAsZeroAndRoundsDown() {
		assertEquals(0, BigDecimalFactory.create(".").signum());
		assertEquals(new BigDecimal("2.5"), BigDecimalFactory.create("2.5"));
		assertEquals(1.23f, BigDecimalFactory.roundDown("1.239", 2), 0f);
		// Truncation goes toward zero, so -1.239 becomes -1.23, not -1.24.
		assertEquals(-1.23f, BigDecimalFactory.roundDown("-1.239", 2), 0f);
		assertEquals(0f, BigDecimalFactory.roundDown(".", 1), 0f);
	}
}
