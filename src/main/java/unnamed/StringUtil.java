/*
 * Static helpers for splitting and truncating strings, sleeping without checked exceptions,
 * reading a whole stream into bytes, and testing for null or empty strings.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class StringUtil {
    public static String[] split(String s, char c) {
        // The array size is the separator count plus one, so consecutive separators give empty
        // strings: "a,,b" splits into "a", "", "b", and a trailing separator yields a final "".
        int n = 1;

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                n++;
            }
        }

        String[] result = new String[n];
        int prev = 0;
        int pos = s.indexOf(c);
        int count = 0;

        while (pos != -1) {
            result[count++] = s.substring(prev, pos);
            prev = pos + 1;
            pos = s.indexOf(c, prev);
        }

        result[count] = s.substring(prev);
        return result;
    }

    public static void sleep(long millis) {
        try {
            // Zero or negative durations return at once, and an interruption ends the sleep
            // silently.
            if (millis > 0) {
                Thread.sleep(millis);
            }
        }
        catch (Exception e) {
        }
    }

    public static String truncateWithSuffix(String s, int max, String suffix) {
        if (s.length() <= max) {
            return s;
        }
        else {
            // The suffix is added only when the string is cut, so the result can be longer than
            // max.
            return s.substring(0, max) + ((suffix != null) ? suffix : "");
        }
    }

    public static String truncate(String s, int max) {
        if (s.length() <= max) {
            return s;
        }
        else {
            return s.substring(0, max);
        }
    }

    public static String substring(String string, int start, int end) {
        // An end at or past the string's length returns the rest of the string from start.
        return (end < string.length()) ? string.substring(start, end) : string.substring(start);
    }

    public static byte[] readAll(InputStream is) throws Exception {
        byte[] bytes = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (true) {
            // Reads in 1024-byte chunks until the stream reports end of data with -1.
            int size = is.read(bytes, 0, bytes.length);

            if (size == -1) {
                break;
            }

            baos.write(bytes, 0, size);
        }

        return baos.toByteArray();
    }

    public static boolean isEmpty(String string) {
        return (string == null || string.length() == 0);
    }
}
