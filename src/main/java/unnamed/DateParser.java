/*
 * Parses a date string against a pattern. The pattern is split into runs of one repeated
 * character, and each run consumes exactly that many input characters. Letter runs become numeric
 * fields of a DateTime, and any other run must match the input literally.
 */
package unnamed;

import java.util.Vector;

public final class DateParser
{
	public static long currentMillis()
	{
		return System.currentTimeMillis();
	}

	public static DateTime parseDate(String date, String format)
	{
		// Only the format is trimmed. The date is read from its first character, and any input
		// past the last token is ignored.
		Vector formatTokens = tokenize(format.trim());
		int x = 0;
		int year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0, minis = 0;
		for (int i = 0; i < formatTokens.size(); i++)
		{
			String sep = (String)formatTokens.elementAt(i);
			String dbit = "";
			for (int j = 0; j < sep.length(); j++)
			{
				// Input shorter than the pattern fails here.
				if (x > date.length() - 1)
					throw new IllegalArgumentException("parseDate('" + date + "','" + format + "')");
				dbit += date.charAt(x++);
			}
			char sym = sep.charAt(0);
			if (Character.isLowerCase(sym) || Character.isUpperCase(sym))
			{
				try
				{
					if (sym == 'y')
						year = Integer.parseInt(dbit);
					else if (sym == 'M')
						month = Integer.parseInt(dbit);
					else if (sym == 'd')
						day = Integer.parseInt(dbit);
					else if (sym == 'H')
						hour = Integer.parseInt(dbit);
					else if (sym == 'm')
						minute = Integer.parseInt(dbit);
					else if (sym == 's')
					{
						long ssd = FixedPoint.parseDecimal(dbit);
						second = FixedPoint.toInt(ssd);
						// The fractional part of the seconds, scaled by 1000, becomes
						// milliseconds.
						minis = FixedPoint.toInt(FixedPoint.getFraction(ssd) * 1000);
					}
					else if (sym == 't' || sym == 'T')
						;
					else
						throw new IllegalArgumentException("parseDate('" + date + "','" + format + "') - unrecognised format element");
				}
				catch (Exception ex)
				{
					throw new IllegalArgumentException("parseDate('" + date + "','" + format + "') - " + ex.toString());
				}
			}
			else if (!sep.equals(dbit))
				throw new IllegalArgumentException("parseDate('" + date + "','" + format + "') - mismatched separator. Expected ('" + sep + "' got '" + dbit + "'");

		}

		return new DateTime(year, month, day, hour, minute, second, minis);
	}

	private static Vector tokenize(String format)
	{
		// A new token starts whenever the character changes, so "HH:mm" gives "HH", ":" and "mm",
		// and parsing "09:30" with it yields hour 9 and minute 30.
		char ch = 0, prev = 0;
		String tok = "";
		Vector tokens = new Vector();
		for (int i = 0; i < format.length(); i++)
		{
			ch = format.charAt(i);

			if (ch != prev && prev != 0)
			{
				tokens.addElement(tok);
				tok = "";
			}

			tok += ch;
			prev = ch;
		}
		if (tok.length() > 0)
			tokens.addElement(tok);

		return tokens;
	}
}
