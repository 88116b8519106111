/*
 * Tests item alerts and instrument sign-ups on two items made in setUp, one to alert on and one to
 * book. Alerts are set, listed, checked and stopped; sign-ups are placed on a day chosen per run,
 * read back through the calendar feed, and summed in the usage grid and CSV, while a sign-up with
 * no duration is refused.
 */
package com.talnoro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NotificationsTest extends ActionTest {

	private String alerted, booked;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin");
		String category = add("/editCategory", "name", "Instruments " + tag, "description", "");
		String vendor = add("/editVendor", "v.name", "Instruments " + tag);
		alerted = addItem(category, vendor, "Freezer " + tag, "1");
		booked = addItem(category, vendor, "Microscope " + tag, "1");
	}

	public void testItemAlert() throws Exception {
		call("/manageNotifications");
		assertEquals("success", result);
		call("/setItemNotification", "item_id", alerted, "alert_name", "Defrost " + tag, "alert_note", "monthly", "alert_date", "2026-01-05",
				"alert_time", "08:00", "alert_count", "");
		// The alert must show in the notification list, in the list of items with alerts and in
		// the current item check.
		assertTrue(call("/notifications", "sidx", "nt.notification_id").contains("Defrost " + tag));
		assertTrue(call("/notifyItems", "sidx", "nt.notification_id").contains("Freezer " + tag));
		assertTrue(call("/checkItemNotifications").contains("Defrost " + tag));
		String id = String.valueOf(jdbc.queryForObject("select notification_id from use_notification where name=?", Long.class, "Defrost " + tag));
		call("/stopNotification", "notification_id", id);
		// Once stopped, the alert leaves the notification list.
		assertFalse(call("/notifications", "sidx", "nt.notification_id").contains("Defrost " + tag));
	}

	public void testSignUpCalendarAndUsage() throws Exception {
		call("/calendar");
		assertEquals("success", result);
		// a day of its own for each run, as sign-ups of one user may not overlap
		long day = System.currentTimeMillis() / 1000 / 86400 + 400 + System.nanoTime() % 20000;
		// Formatting in UTC keeps the date string on the same day as day * 86400000 milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = format.format(new Date(day * 86400000L));
		// Two bookings on the chosen day: 09:00 for 1:30 and 13:00 for 0:45.
		for (String[] slot : new String[][] { { "09:00", "01:30" }, { "13:00", "00:45" } })
			assertTrue(call("/setItemSignup", "item_id", booked, "alert_name", "Session " + slot[0] + " " + tag, "alert_note", "", "alert_date", date,
					"alert_time", slot[0], "duration_time", slot[1], "alert_count", "1").contains("\"code\": \"\""));
		// The start and end bounds are in seconds, from the day before to the day after, so both
		// bookings fall inside.
		String events = call("/fullCalendar", "type", "4", "id", "47", "item_id", booked, "start", String.valueOf((day - 1) * 86400),
				"end", String.valueOf((day + 1) * 86400));
		// The feed gives start and end times, so 09:00 plus 1:30 must show 10:30 and 13:00 plus
		// 0:45 must show 13:45.
		assertTrue(events, events.contains(date + " 09:00") && events.contains(date + " 10:30") && events.contains(date + " 13:45"));
		String id = String.valueOf(jdbc.queryForObject("select notification_id from use_notification where name=?", Long.class, "Session 09:00 " + tag));
		assertTrue(call("/itemSignupShow", "notification_id", id).contains("Microscope " + tag));

		String usage = call("/instrumentUsage", "description", "Microscope " + tag, "sidx", "nt.actiondate");
		// Usage lists each booking's length and totals them, 1:30 + 0:45 = 2:15.
		assertTrue(usage, usage.contains("\"1:30\"") && usage.contains("\"0:45\"") && usage.contains("\"value\": \"2:15\""));
		String csv = call("/instrumentUsageCsv", "description", "Microscope " + tag, "sidx", "nt.actiondate");
		assertTrue(csv, csv.contains("\"1:30\"") && csv.contains("\"0:45\""));
	}

	public void testSignUpWithoutDurationBooksNothing() throws Exception {
		String answer = call("/setItemSignup", "item_id", booked, "alert_name", "Nothing " + tag, "alert_note", "", "alert_date", "2030-01-01",
				"alert_time", "09:00", "duration_time", "", "alert_count", "1");
		// With no duration the sign-up is refused with a message and no notification row is saved.
		assertTrue(answer, answer.contains("Please set Time duration"));
		assertEquals(0L, (long) jdbc.queryForObject("select count(*) from use_notification where name=?", Long.class, "Nothing " + tag));
	}
}
