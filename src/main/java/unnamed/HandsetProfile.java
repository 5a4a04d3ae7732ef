package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The keys of a kind of handset: its soft and command keys, and the
 * characters each key cycles through when typing.
 */
public final class HandsetProfile
{
	public static final int GENERIC = 0;
	public static final int NOKIA = 1;
	public static final int MOTOROLA = 2;
	public static final int RIM = 3;

	/** Multi-tap characters of the keys 0-9, then * (delete) and # (case switch): letters first, then the digit. */
	public static final String[] DEFAULT_KEY_TABLE = {
		" 0", ".,?!'-@1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", "\u0003", "\u0001"
	};

	/** Codes of the left soft key, the right soft key and the back key, per kind. */
	private static final int[][] COMMAND_KEYS = {
		{ -6, -7, -11 }, { -6, -7, -11 }, { -21, -22, -11 }, { 0, 0, 27 }
	};

	private int kind;
	private String[] keyTable;

	public HandsetProfile(int kind, String[] keyTable)
	{
		this.kind = kind;
		this.keyTable = keyTable;
	}

	/** 4 for the left soft key, 5 for the right, 2 for the key that fires type-1 commands, else 0. */
	public final char mapKey(int keyCode)
	{
		int[] keys = COMMAND_KEYS[kind];
		if (keyCode == keys[0]) return 4;
		if (keyCode == keys[1]) return 5;
		if (keyCode == keys[2]) return 2;
		return 0;
	}

	/** The characters the key cycles through, or null for a key that types nothing. */
	public final char[] getCharacters(int keyCode, boolean numericOnly)
	{
		if (keyTable == null)
		{
			if (keyCode == 8) return new char[] { '\u0003' };
			return keyCode >= 32 ? new char[] { (char)keyCode } : null;
		}
		if (keyCode == -8) return new char[] { '\u0003' };
		String chars = keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ? keyTable[keyCode - Canvas.KEY_NUM0]
			: keyCode == Canvas.KEY_STAR ? keyTable[10] : keyCode == Canvas.KEY_POUND ? keyTable[11] : null;
		if (chars == null) return null;
		// numeric fields take only the key's digit, and the control keys
		if (numericOnly && !isControlChar(chars.charAt(0))) chars = chars.substring(chars.length() - 1);
		return chars.toCharArray();
	}

	public static boolean isControlChar(char c)
	{
		return c < ' ';
	}
}
