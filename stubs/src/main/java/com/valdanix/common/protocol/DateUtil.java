package com.valdanix.common.protocol;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Stub of the maker's date helpers.
 */
public class DateUtil {

	/**
	 * Midnight, local time, of the day of the given date.
	 */
	public static Date getBeginOfDate(Date date) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate day = date.toInstant().atZone(zone).toLocalDate();
		return Date.from(day.atStartOfDay(zone).toInstant());
	}

}
