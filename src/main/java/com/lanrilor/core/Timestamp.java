/*
 * Captures the current moment in UTC as separate short fields at construction and formats them on
 * demand; the fields never change afterwards.
 */
package com.lanrilor.core;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * UTC timestamp; {@link #toString()} gives the format yyyy-MM-dd:HH:mm:ss:SSS
 */
public final class Timestamp 
{
	private short year;
	private short month;
	private short day;
	private short hour;
	private short minute;
	private short second;
	private short millisecond;

	public Timestamp() 
	{
		this(new Date());
	}

	private Timestamp(Date date) 
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(date);
		year = (short) c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so both formatters add one: January is stored as 0 and
		// printed as 01.
		month = (short) c.get(Calendar.MONTH);
		day = (short) c.get(Calendar.DATE);
		hour = (short) c.get(Calendar.HOUR_OF_DAY);
		minute = (short) c.get(Calendar.MINUTE);
		second = (short) c.get(Calendar.SECOND);
		millisecond = (short) c.get(Calendar.MILLISECOND);
	}

	public final String formatDate() 
	{
		// Puts the month first, then the day, then the unpadded year, and drops milliseconds;
		// Locale.ENGLISH keeps the digits ASCII.
		return String.format(Locale.ENGLISH, "%02d/%02d/%d %02d:%02d:%02d", month + 1, day, year, hour, minute, second);
	}

	@Override
    public final String toString() 
	{
		return String.format("%d-%02d-%02d:%02d:%02d:%02d:%03d", year, month + 1, day, hour, minute, second, millisecond);
	}
}
