/*
 * Signed 32.32 fixed-point arithmetic on long values: the high 32 bits hold the integer part and
 * the low 32 bits the fraction, so 1.0 is 1L << 32. Decimal text, with an optional exponent, is
 * parsed into this form, and conversions move between it and ints. Multiply and divide work on the
 * magnitudes of their arguments and reapply the combined sign at the end.
 */
package unnamed;

// Fixed point
public final class FixedPoint {
    public FixedPoint() {
    }

    public static long parseDecimal(String s) {
        if (s == null || s.length() == 0) {
            throw new NumberFormatException();
        }

        s = s.trim();
        int dot = s.indexOf('.');
        int expPos = s.toUpperCase().indexOf('E');
        String digits;

        // An exponent is folded into plain decimal text by moving the point: 1.5E-2 becomes 0.015,
        // 1.5E3 becomes 1500 and 1.234E1 becomes 12.34.
        if (expPos != -1) {
            int exp = Integer.parseInt(s.substring(expPos + 1));
            digits = s.substring(0, dot) + s.substring(dot + 1, expPos);

            if (exp < 0) {
                digits = "0." + "000000000000000000000".substring(0, -exp - dot) + digits;
            }
            else if (exp + dot > digits.length()) {
                digits = digits + "000000000000000000000".substring(0, exp + dot - digits.length());
            }
            else {
                digits = digits.substring(0, exp + dot) + "." + digits.substring(exp + dot);
            }

            s = digits;
            // The decimal point has moved
            dot = s.indexOf('.');
        }

        if (dot == -1) {
            return Long.parseLong(s) << 32;
        }
        else {
            boolean negative = s.startsWith("-");
            digits = s.substring((negative) ? 1 : 0, dot);
            String frac = s.substring(dot + 1);

            // The fraction is padded or cut to exactly nine digits, i.e. billionths, so for 2.5
            // frac becomes 500000000.
            if (frac.length() <= 9) {
                frac = frac + "000000000000000000000".substring(0, 9 - frac.length());
            }
            else {
                frac = frac.substring(0, 9);
            }

            // Billionths are scaled to a 32-bit fraction: for 2.5 this adds (500000000 << 32) /
            // 1000000000 = 2^31 to 2 << 32. The sign was stripped before parsing and is reapplied
            // here.
            long value = (Long.parseLong(digits) << 32) + (Long.parseLong(frac) << 32) / 1000000000L;
            return (negative) ? -value : value;
        }
    }

    public static long fromInt(int value) {
        return (long) value << 32;
    }

    /**
     * The arithmetic shift floors toward negative infinity, so -0.5 yields -1.
     */
    public static int toInt(long value) {
        return (int) (value >> 32);
    }

    public static long getFraction(long value) {
        return value & 0xFFFFFFFFL;
    }

    public static long multiply(long a, long b) {
        boolean negate = false;

        if (a < 0) {
            negate = true;
            a = -a;
        }

        long a1High = a >>> 32;
        long a1Low = a & 0xFFFFFFFFL;

        if (b < 0) {
            negate = !negate;
            b = -b;
        }

        long b1High = b >>> 32;
        long b1Low = b & 0xFFFFFFFFL;

        // Sum of the partial products of the high and low halves. The low-by-low product is
        // shifted with >>> so it is read as unsigned, and only its upper 32 bits are kept.
        // Example: 1.5 times 2.0 gives (2 << 32) plus 0x80000000 * 2, which is 3.0.
        long result = (a1High * b1High << 32) + (a1High * b1Low) + (a1Low * b1High) + ((a1Low * b1Low) >>> 32);

        if (negate) {
            return -result;
        }
        else {
            return result;
        }
    }

    public static long divide(long a, long b) {
        if (a == 0) {
            return 0L;
        }
        else if (b == 0) {
            throw new IllegalArgumentException("fixed division by zero");
        }
        else {
            boolean negate = false;

            if (a < 0) {
                negate = true;
                a = -a;
            }

            if (b < 0) {
                negate = !negate;
                b = -b;
            }

            long result = (a / b) << 32;
            long remainder = a % b;

            if (remainder > 0) {
                long shift = 0;

                // The remainder is shifted left until bit 62 is set, and the divisor is scaled by
                // 2^(shift - 32), so remainder / b2 equals remainder * 2^32 / b. For 1 / 4 the
                // remainder 2^32 shifts 30 times and b2 becomes 2^32, adding 2^30, i.e. 0.25.
                while ((remainder & 0x4000000000000000L) == 0) {
                    remainder <<= 1;
                    shift++;
                }

                long b2 = shift(b, 32 - shift);

                // When the scaled divisor shifts down to 0, the fraction part is left out.
                if (b2 != 0) {
                    result += remainder / b2;
                }
            }

            if (negate) {
                return -result;
            }
            else {
                return result;
            }
        }
    }

    /**
     * A positive b shifts right arithmetically; zero or negative b shifts left by -b.
     */
    private static long shift(long a, long b) {
        return (b > 0) ? a >> (int) b : a << (int) -b;
    }
}
