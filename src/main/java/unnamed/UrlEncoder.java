package unnamed;

public final class UrlEncoder
{
	private UrlEncoder()
	{
		// static only
	}


	/**
	 * URL-encodes the given string.
	 * @param strict - if true, the characters <>"':/ are encoded as well.
	 */
	public static String encode( String s , boolean strict )
	{
		char[] chars = s.toCharArray();

		final String unreserved = (strict ? "-_.~" : "-_.~<>\"':/");

		StringBuffer sb = new StringBuffer();
		for ( int i = 0 ; i < chars.length ; i++ )
		{
			char c = chars[i];
			if ( ( Character.isLowerCase( c ) || Character.isUpperCase( c ) || Character.isDigit( c ) ||
				( unreserved.indexOf( c ) != -1 ) ) )
			{
				// unreserved: allowed unencoded
				sb.append( c );
			}
			else
			{
				// reserved: needs to be %-encoded:
				sb.append( '%' ).append( TimeFormat.toHex( (byte)(c & 0xFF) ) );
			}
		}

		return( sb.toString() );
	}


} // end of UrlEncoder
