/*
 * Escapes the five XML special characters for attribute values; null becomes an empty string and
 * other characters are copied unchanged, e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
 */
package unnamed;

/**
 * Escaping of XML attribute values.
 */
public final class XmlEscape
{
	public static String escape(String value)
	{
		if (value == null)
			return "";
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&apos;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
