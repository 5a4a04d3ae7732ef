/*
 * Holds a date and time in a UTC Calendar. Constructors set the fields, addYears and addDays
 * return changed copies, and the getters and formatters read the calendar. The millisecond and
 * field constructors pass their result to validateYear. For a year outside 1800 to 2500,
 * validateYear pulls the date back toward today and the constructor then throws. Months are 1 to
 * 12 at this class's surface and converted to Calendar's zero-based months inside.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateTime
{
	/**
	 * The UTC zone means every field getter and toIsoString reports UTC, not the handset's local
	 * time.
	 */
	private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	
	/*
	 * Initialise to Now
	 */
	
	public DateTime()
	{
		calendar.setTime(new Date(System.currentTimeMillis()));
	}

	public DateTime(long value)
	{
		calendar.setTime(new Date(value));		
		if (!validateYear(this, "DateTime(" + value + ")")) throw new IllegalArgumentException("Invalid DateTime value (milliseconds)");
	}
	
	private DateTime(DateTime value)
	{
		calendar.setTime(value.calendar.getTime());		
	}
	
	/**
	 * Fields are set into a calendar that already holds the current time, so all seven are needed
	 * to fix the value; month is 1 to 12.
	 */
	public DateTime(int year, int month, int day, int hour, int minute, int second, int millisecond)
	{		
		setYear(year);
		setMonth(month);
		setDay(day);
		setHour(hour);
		setMinute(minute);
		setSecond(second);
		setMillisecond(millisecond);
		if (!validateYear(this, "DateTime(" + year + "," + month + "," + day + "," + hour + "," + minute + "," + second + "," + millisecond + ")")) throw new IllegalArgumentException("Invalid DateTime value");
	}	
	
	public static DateTime now()
	{
		return new DateTime();
	}
	
	public static long currentMillis()
	{
		return System.currentTimeMillis();
	}
	
	private DateTime copy()
	{
		return new DateTime(this);
	}
	
	public final int getYear()
	{
		return calendar.get(Calendar.YEAR);
	}
	
	private void setYear(int value)
	{
		calendar.set(Calendar.YEAR, value);
	}
	
	private int getMonth()
	{
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	private void setMonth(int value)
	{
		calendar.set(Calendar.MONTH, value - 1);
	}	
	
	
	private int getDay()
	{
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	private void setDay(int value)
	{
		calendar.set(Calendar.DAY_OF_MONTH, value);
	}
	
	private void setHour(int value)
	{
		calendar.set(Calendar.HOUR_OF_DAY, value);
	}
	
	private void setMinute(int value)
	{
		calendar.set(Calendar.MINUTE, value);
	}
	
	private void setSecond(int value)
	{
		calendar.set(Calendar.SECOND, value);
	}
	
	private void setMillisecond(int value)
	{
		calendar.set(Calendar.MILLISECOND, value);
	}	
	
	
	public final DateTime addYears(int years)
	{
		// Works on a copy, so this instance keeps its value.
		DateTime other = copy();
		other.calendar.set(Calendar.YEAR, this.getYear() + years);
		return other;
	}
	
	public final DateTime addDays(int days)
	{
		DateTime other = copy();
		other.calendar.set(Calendar.DAY_OF_MONTH, this.getDay() + days);
		return other;
	}
	
	public final long getMillis()
	{
		return calendar.getTime().getTime();
	}	
	
	public final String toString()
	{
		return TimeFormat.formatTime(calendar.getTime());
	}
	
	public final String toDateTimeString()
	{
		return TimeFormat.formatDateTimeLong(calendar.getTime());
	}
	
	/**
	 * Builds year-month-day, then T, then hour:minute:second in UTC, with no milliseconds and no
	 * zone suffix.
	 */
	public final String toIsoString()
	{
		StringBuffer s = new StringBuffer();
		s.append(TimeFormat.padNumber(calendar.get(Calendar.YEAR), 4));
		s.append("-");
		s.append(TimeFormat.padNumber(calendar.get(Calendar.MONTH) + 1, 2));
		s.append("-");
		s.append(TimeFormat.padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2));
		s.append("T");
		s.append(TimeFormat.padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2));
		s.append(":");
		s.append(TimeFormat.padNumber(calendar.get(Calendar.MINUTE), 2));
		s.append(":");
		s.append(TimeFormat.padNumber(calendar.get(Calendar.SECOND), 2));
		return s.toString();
	}
	
	/**
	 * Resets the year and month to the current ones, and resets the day only when it is more than
	 * three days from today's. It then returns false so the caller throws. E.g. year 3000 on the
	 * 10th, when today is the 12th, keeps day 10.
	 */
	private static boolean validateYear(DateTime dateTime, String context)
	{
		if (dateTime.getYear() < 1800 || dateTime.getYear() > 2500)
		{
			if (Logger.debugEnabled) Logger.log("************ DATE ERROR(" + context + ") year=" + dateTime.getYear() + "*******");
			DateTime now = DateTime.now();						
			
			// Correct year and month
			dateTime.setYear(now.getYear());			
			dateTime.setMonth(now.getMonth());			
			
			// Correct the day if it is more than 3 days out.
			if (Math.abs(dateTime.getDay() - now.getDay()) > 3) dateTime.setDay(now.getDay());
			return false;			
		}
		
		return true;		
	}	
	
}
