package unnamed;

/**
 * Base64 encoding utilities.
 *
 */
public final class Base64
{
	private Base64()
	{
	}

	public static void writeInt(int n, byte[] buf, int offset)
	{
		// big-endian byte order
		buf[offset + 0] = (byte)((n >> 24) & 0xff);
		buf[offset + 1] = (byte)((n >> 16) & 0xff);
		buf[offset + 2] = (byte)((n >> 8) & 0xff);
		buf[offset + 3] = (byte)((n >> 0) & 0xff);
	}

	public static int readInt(byte[] buf, int offset)
	{
		// big-endian byte order
		return (((buf[offset + 0] & 0xff) << 24) |
			((buf[offset + 1] & 0xff) << 16) |
			((buf[offset + 2] & 0xff) << 8) |
			((buf[offset + 3] & 0xff) << 0));
	}

	public static long readLong(byte[] buf, int offset)
	{
		// big-endian byte order
		return (((buf[offset + 0] & 0xffL) << 56) |
			((buf[offset + 1] & 0xffL) << 48) |
			((buf[offset + 2] & 0xffL) << 40) |
			((buf[offset + 3] & 0xffL) << 32) |
			((buf[offset + 4] & 0xffL) << 24) |
			((buf[offset + 5] & 0xffL) << 16) |
			((buf[offset + 6] & 0xffL) << 8) |
			((buf[offset + 7] & 0xffL) << 0));
	}

	/**
	 * Encode the given byte array into its base64 encoding.
	 */
	public static String encode(byte[] buf)
	{
		return encodeRange(buf, 0, buf.length);
	}

	/**
	 * Encode the specified range of the given byte array into its base64
	 * encoding.
	 */
	public static String encodeRange(byte[] buf, int offset, int length)
	{
		StringBuffer sb = new StringBuffer(buf.length * 4 / 3 + buf.length / 70);

		for (int i = 0; i < length; i+=3)
		{
			// get the next three bytes into an integer
			int n = 0;
			for (int j = 0; j < 3; j++)
				n = (n << 8) | ((i+j < length ? buf[offset+i+j] : 0) & 0xff);

			// converted every 6 bits into a base64 character
			for (int j = 18; j >= 0; j-=6)
				sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt((n >>> j) & 0x3f));
		}
		// adjust padding
		if ((length % 3) != 0)
			sb.setCharAt(sb.length() - 1, '=');
		if ((length % 3) == 1)
			sb.setCharAt(sb.length() - 2, '=');

		return sb.toString();
	}

	/**
	 * Decode the given base64 string into its binary representation.
	 *
	 * @throws IllegalArgumentException  If the base64 string is malformed.
	 */
	public static byte[] decode(String base64String, int offset)
		throws Exception
	{
		// validate input
		int length = base64String.length() - offset;
		if (length % 4 != 0)
			throw new IllegalArgumentException("base64String (illegal length)");

		int padding = 0;
		if (base64String.endsWith("="))
			padding = base64String.endsWith("==") ? 2 : 1;

		byte[] buf = new byte[(length * 3 / 4) - padding];

		int count = 0;
		for (int i = 0; i < length; i+=4)
		{
			// get the next four base64 characters into an integer
			int n = 0;
			for (int j = 0; j < 4; j++)
			{
				char ch;
				byte b;

				ch = base64String.charAt(offset+i+j);
				if (ch >= 'A' && ch <= 'Z')
					b = (byte)(ch - 'A');
				else if (ch >= 'a' && ch <= 'z')
					b = (byte)(ch - 'a' + 26);
				else if (ch >= '0' && ch <= '9')
					b = (byte)(ch - '0' + 52);
				else if (ch == '+')
					b = (byte)62;
				else if (ch == '/')
					b = (byte)63;
				else if (ch == '=')
					b = (byte)0;
				else {
					throw new IllegalArgumentException("base64String (illegal char '" + ch + "')");
				}

				n = (n << 6) | (b & 0x3f);
			}

			// separate the integer into its constituent bytes
			for (int j = 16; j >= 0; j-=8)
			{
				buf[count++] = (byte)((n >>> j) & 0xff);
				if (count >= buf.length)
					break;
			}
		}
		return buf;
	}
}
