/*
 * Turns times and durations into short display strings: coarse ages such as 5m or 2wk, day-month
 * dates, 24-hour times and zero-padded numbers. formatAge measures against
 * DateParser.currentMillis and passes the difference to formatDuration. The long date-time form
 * joins formatDate and formatTime in one time zone, which is the device default for the public
 * entry points.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeFormat
{
	private TimeFormat()
	{
	}
	
	public static String toHex(
			byte		number)
	{
		// Masking with 0xFF maps a negative byte into 0 to 255, so -1 gives ff rather than
		// ffffffff, and padding turns a into 0a.
		return TimeFormat.padLeft(Integer.toHexString(number & 0xFF), 2);
	}
	
	public static String formatAge(
			DateTime	dateTime)
	{
		long		now = DateParser.currentMillis();
		long		age = now - dateTime.getMillis();
		
		return formatDuration(age);
	}
	
	public static String formatDuration(
			long		millis)
	{
		String	text = null;
		
		// A time in the future gives a negative age, which shows as 0s.
		if (millis < 0)
		{
			millis = 0;
		}
		
		// Ages are shown in:  s, m, hr, dy, wk
		
		int	seconds = (int) (millis / 1000L);
		
		// Each step rounds down, so 90000 ms is 90 s and shows as 1m, and 26 hours shows as 1dy.
		// Weeks have no upper limit.
		if (seconds < 60)
		{
			text = Integer.toString(seconds) + "s";				//$NON-NLS-1$
		}
		else
		{
			int	minutes = seconds / 60;
			
			if (minutes < 60)
			{
				text = Integer.toString(minutes) + "m";			//$NON-NLS-1$
			}
			else
			{
				int	hours = minutes / 60;
				
				if (hours < 24)
				{
					text = Integer.toString(hours) + "hr";		//$NON-NLS-1$
				}
				else
				{
					int	days = hours / 24;
					
					if (days < 7)
					{
						text = Integer.toString(days) + "dy";	//$NON-NLS-1$
					}
					else
					{
						int		weeks = days / 7;
						
						text = Integer.toString(weeks) + "wk";		//$NON-NLS-1$
					}
				}
			}
		}
		
		return text;
	}
	
	private static String formatDate(
			Date		date,
			TimeZone	timeZone,
			boolean		showYear)
	{
		Calendar	calendar = Calendar.getInstance(timeZone);
		
		calendar.setTime(date);
		
		String	text = "";		//$NON-NLS-1$
		
		// The day comes first and is not zero-padded, then the month abbreviation, giving for
		// example 3 Mar.
		text += Integer.toString(calendar.get(Calendar.DATE)) + " ";		//$NON-NLS-1$

		switch (calendar.get(Calendar.MONTH))
		{
			case Calendar.JANUARY:		text += "Jan"; break;	//$NON-NLS-1$
			case Calendar.FEBRUARY:		text += "Feb"; break;	//$NON-NLS-1$
			case Calendar.MARCH:		text += "Mar"; break;	//$NON-NLS-1$
			case Calendar.APRIL:		text += "Apr"; break;	//$NON-NLS-1$
			case Calendar.MAY:			text += "May"; break;	//$NON-NLS-1$
			case Calendar.JUNE:			text += "Jun"; break;	//$NON-NLS-1$
			case Calendar.JULY:			text += "Jul"; break;	//$NON-NLS-1$
			case Calendar.AUGUST:		text += "Aug"; break;	//$NON-NLS-1$
			case Calendar.SEPTEMBER:	text += "Sep"; break;	//$NON-NLS-1$
			case Calendar.OCTOBER:		text += "Oct"; break;	//$NON-NLS-1$
			case Calendar.NOVEMBER:		text += "Nov"; break;	//$NON-NLS-1$
			case Calendar.DECEMBER:		text += "Dec"; break;	//$NON-NLS-1$
		}
		
		// appends the year
		if (showYear)
		{
			text += " " + Integer.toString(calendar.get(Calendar.YEAR));	//$NON-NLS-1$
		}
		
		return text;
	}
	
	public static String formatTime(
			Date		date)
	{
		return formatTime(date, TimeZone.getDefault());
	}
	
	private static String formatTime(
			Date		date,
			TimeZone	timeZone)
	{
		Calendar	calendar = Calendar.getInstance(timeZone);
		
		calendar.setTime(date);
		
		String	text = "";		//$NON-NLS-1$
		
		// HOUR_OF_DAY gives a 24-hour clock, so 9:05 in the evening reads 21:05.
		text += padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":";		//$NON-NLS-1$
		text += padNumber(calendar.get(Calendar.MINUTE), 2);
		
		return text;
	}
	
	public static String formatDateTimeLong(
			Date		date)
	{
		return formatDateTimeLong(date, TimeZone.getDefault());
	}
	
	private static String formatDateTimeLong(
			Date		date,
			TimeZone	timeZone)
	{
		// The long form never shows the year, giving for example 3 Mar 09:05.
		return formatDate(date, timeZone, false) + " " + formatTime(date, timeZone); //$NON-NLS-1$
	}
	
	public static String padNumber(
			int			value,
			int			digits)
	{
		String		number = Integer.toString(value);
		
		return padLeft(number, digits);
	}
	
	private static String padLeft(
			String		number, 
			int			digits)
	{
		String		pad = "000000000000";		//$NON-NLS-1$
		
		int			padding = digits - number.length();
		
		// Pads only when the text is shorter than digits and the gap is under 12; otherwise the
		// text passes through unchanged. For example, padNumber(7, 2) gives 07 and padNumber(123,
		// 2) gives 123.
		if ( (padding > 0) && (padding < pad.length()) )
		{
			pad = pad.substring(0, digits - number.length());
			
			number = pad + number;
		}
		
		return number;
	}
}
