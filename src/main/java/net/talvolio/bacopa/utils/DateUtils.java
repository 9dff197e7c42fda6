/*
 * Turns timestamp strings into short relative-age labels. getLastTime parses the text, and format
 * picks a bucket from the milliseconds between that time and now, giving either a localized "just
 * now" or "yesterday" string or a count glued to a unit suffix. The unit helpers chain integer
 * divisions, so every count is truncated. A string that does not parse gives an empty result.
 */
package net.talvolio.bacopa.utils;

import com.easemob.chatuidemo.BacopaApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.talvolio.bacopa.R;

public class DateUtils {
	private static final String ONE_MINUTE_AGO = "mins";
	private static final String ONE_HOUR_AGO = "hours";
	private static final String ONE_DAY_AGO = "days";
	private static final String ONE_MONTH_AGO = "mons";
	private static final String ONE_YEAR_AGO = "years";

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final long ONE_WEEK = 604800000L;

	/**
	 * Drops the first five characters, which for a "yyyy-MM-dd ..." string removes the year and
	 * its dash; input shorter than five characters throws.
	 */
	public static String getStudioItemDate(String date) {
		return date.substring(5);
	}

	public static String getLastTime(String pubTime){
		// The pattern requires milliseconds, so a string without ".SSS" fails to parse and the
		// method returns "".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String formatTime = "";
		try {
			Date time = format.parse(pubTime);
			formatTime = format(time);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatTime;
	}

	private static String format(Date date) {
		String result = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int locDelta = 0;
		// With locDelta at zero this shift leaves now at the current time.
		calendar.add(Calendar.HOUR, locDelta);
		Date now = calendar.getTime();
		long delta = now.getTime() - date.getTime();
		// A time in the future gives a negative delta and also lands in this "just now" bucket.
		if (delta < 1L * ONE_MINUTE) {
			long seconds = toSeconds(delta);
			result = BacopaApplication.getInstance().getResources().getString(R.string.just_now);
		} else if (delta < 45L * ONE_MINUTE) {
			long minutes = toMinutes(delta);
			// From 1 to under 45 minutes: 90 seconds gives "1mins".
			result = minutes <= 0 ? 1 + ONE_MINUTE_AGO : minutes + ONE_MINUTE_AGO;
		} else if (delta < 24L * ONE_HOUR) {
			long hours = toHours(delta);
			// At 45 minutes toHours yields 0, so the guard reports "1hours".
			result = hours <= 0 ? 1 + ONE_HOUR_AGO : hours + ONE_HOUR_AGO;
		} else if (delta < 48L * ONE_HOUR) {
			result = BacopaApplication.getInstance().getResources().getString(R.string.yesterday);
		} else if (delta < 30L * ONE_DAY) {
			// From 48 hours to under 30 days: 50 hours gives "2days".
			long days = toDays(delta);
			result = days <= 0 ? 1 + ONE_DAY_AGO : days + ONE_DAY_AGO;
		} else if (delta < 336L * ONE_DAY) {
			// Months are 30 days: 40 days gives "1mons", 335 days gives "11mons".
			long months = toMonths(delta);
			result = months <= 0 ? 1 + ONE_MONTH_AGO : months + ONE_MONTH_AGO;
		} else {
			long years = toYears(delta);
			// From 336 days, toYears is 11 / 12 = 0, so the guard reports "1years"; a year here is
			// 360 days.
			result = years <= 0 ? 1 + ONE_YEAR_AGO : years + ONE_YEAR_AGO;
		}
		return result;
	}

	private static long toSeconds(long delta) {
		return delta / 1000L;
	}

	private static long toMinutes(long delta) {
		return toSeconds(delta) / 60L;
	}

	private static long toHours(long delta) {
		return toMinutes(delta) / 60L;
	}

	private static long toDays(long delta) {
		return toHours(delta) / 24L;
	}

	private static long toMonths(long delta) {
		return toDays(delta) / 30L;
	}

	private static long toYears(long delta) {
		return toMonths(delta) / 12L;
	}
}
