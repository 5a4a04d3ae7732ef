package unnamed;

/**
 * Reads an XML document into XmlNodes: each element becomes a child of its
 * parent under its tag name, with its attributes. Text content is skipped.
 */
public final class XmlParser
{
	private String xml;
	private int pos;

	public XmlNode parse(String text) throws Exception
	{
		xml = text;
		pos = 0;
		XmlNode root = new XmlNode();
		parseContent(root, null);
		return root;
	}

	/** Reads elements into parent up to the end tag of 'tag', or the end of the document. */
	private void parseContent(XmlNode parent, String tag) throws Exception
	{
		for (;;)
		{
			int lt = xml.indexOf('<', pos);
			if (lt < 0)
			{
				if (tag != null)
					throw new Exception("XML: <" + tag + "> not closed");
				return;
			}
			pos = lt + 1;
			if (xml.startsWith("/", pos))
			{
				pos = skipPast(">");
				return;
			}
			if (xml.startsWith("!--", pos))
			{
				pos = skipPast("-->");
				continue;
			}
			if (xml.startsWith("?", pos) || xml.startsWith("!", pos))
			{
				pos = skipPast(">");
				continue;
			}
			int start = pos;
			while (" \t\r\n/>".indexOf(xml.charAt(pos)) < 0)
				pos++;
			String name = xml.substring(start, pos);
			XmlNode node = new XmlNode();
			for (;;)
			{
				while (" \t\r\n".indexOf(xml.charAt(pos)) >= 0)
					pos++;
				char c = xml.charAt(pos);
				if (c == '/')
				{
					pos = skipPast(">");
					break;
				}
				if (c == '>')
				{
					pos++;
					parseContent(node, name);
					break;
				}
				int eq = xml.indexOf('=', pos);
				String key = xml.substring(pos, eq).trim();
				pos = eq + 1;
				while (" \t\r\n".indexOf(xml.charAt(pos)) >= 0)
					pos++;
				int close = xml.indexOf(xml.charAt(pos), pos + 1);
				node.attributes.put(key, decode(xml.substring(pos + 1, close)));
				pos = close + 1;
			}
			parent.addChild(name, node);
		}
	}

	/** The position just past the next 'end' from pos; a document cut off before it is an error. */
	private int skipPast(String end) throws Exception
	{
		int at = xml.indexOf(end, pos);
		if (at < 0)
			throw new Exception("XML: '" + end + "' missing");
		return at + end.length();
	}

	private static String decode(String s)
	{
		int amp = s.indexOf('&');
		if (amp < 0)
			return s;
		StringBuffer buf = new StringBuffer(s.substring(0, amp));
		while (amp < s.length())
		{
			char c = s.charAt(amp);
			int semi = s.indexOf(';', amp);
			if (c != '&' || semi < 0)
			{
				buf.append(c);
				amp++;
				continue;
			}
			String entity = s.substring(amp + 1, semi);
			if (entity.equals("lt")) buf.append('<');
			else if (entity.equals("gt")) buf.append('>');
			else if (entity.equals("amp")) buf.append('&');
			else if (entity.equals("quot")) buf.append('"');
			else if (entity.equals("apos")) buf.append('\'');
			else if (entity.startsWith("#x")) buf.append((char)Integer.parseInt(entity.substring(2), 16));
			else if (entity.startsWith("#")) buf.append((char)Integer.parseInt(entity.substring(1)));
			else buf.append('&').append(entity).append(';');
			amp = semi + 1;
		}
		return buf.toString();
	}
}
