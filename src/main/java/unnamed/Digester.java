/*
 * Feeds non-empty strings into a SHA-1 hash; digest appends a fixed string and returns the hash in
 * Base64.
 */
package unnamed;

public final class Digester
{
	private Sha1Digest hasher = new Sha1Digest();
	
	public Digester()
	{
		hasher.reset();
	}
	
	public final String feed(String data)
	{
		if (data != null && data.length() > 0)
		{
			hasher.update(data);
			// Returns the input unchanged; null or empty input adds nothing and yields an empty
			// string.
			return data;
		}
		
		else return "";
	}
	
	public final String digest()
	{
		hasher.update("DIGEST_SALT_PLACEHOLDER");
		hasher.finish();
		
		return hasher.getBase64Digest();
	}
}
