/*
 * Encodes message segments into PDF417 codewords using byte, numeric and text compaction. Each
 * codeword is appended to a StringBuilder as one char. The static block builds reverse lookups,
 * indexed by ASCII code, from the mixed and punctuation tables. The character tests and
 * appendTextCompaction use these to find a character's sub-mode value. appendTextCompaction takes
 * the current text sub-mode and returns the one it ends in, so a caller can carry it across
 * segments.
 */
package app.codec;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class TextEncoder {
    // PDF417 text compaction sub-mode tables (values 0-29); 0 marks a latch or shift, not a character.
    // Mixed: 0-9 & CR HT , : # - . $ / + % * = ^ (25 pl) space (27 ll, 28 al, 29 ps).
    public static final byte[] upperTable = {
            48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 38, 13, 9, 44, 58, 35, 45, 46, 36, 47,
            43, 37, 42, 61, 94, 0, 32, 0, 0, 0};
    // Punctuation: ; < > @ [ \ ] _ ` ~ ! CR HT , : LF - . $ / " | * ( ) ? { } ' (29 al).
    public static final byte[] lowerTable = {
            59, 60, 62, 64, 91, 92, 93, 95, 96, 126, 33, 13, 9, 44, 58, 10, 45, 46, 36, 47,
            34, 124, 42, 40, 41, 63, 123, 125, 39, 0};
    /**
     * Each entry, indexed by ASCII code, holds that character's position in the table, or -1 if
     * the character is absent. Characters at or above 128 fall outside these 128-entry arrays and
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final byte[] upperReverse;
    public static final byte[] lowerReverse;

    static {
        upperReverse = new byte[128];
        lowerReverse = new byte[128];
        byte[] r2 = upperReverse;
        Arrays.fill(r2, (byte) -1);
        for (int i = 0; i < upperTable.length; i += 1) {
            byte b = upperTable[i];
            // Zero entries are skipped because they mark latches and shifts, not characters. For
            // example, '0' (48) sits at index 0, so upperReverse[48] becomes 0.
            if (b > 0) {
                r2[b] = (byte) i;
            }
        }

        r2 = lowerReverse;
        Arrays.fill(r2, (byte) -1);

        for (int i = 0; i < lowerTable.length; i += 1) {
            byte b = lowerTable[i];
            if (b > 0) {
                r2[b] = (byte) i;
            }
        }
    }

    public static final Charset LATIN_1 = StandardCharsets.ISO_8859_1;

    /**
     * Writes a byte compaction latch, then packs msg[start, start+codewordCount) into codewords.
     * mode is used only to choose the latch.
     */
    public static void appendByteCompaction(byte[] msg, int start, int codewordCount, int mode, StringBuilder result) {
        // The latch is 913 for a single byte in mode 0, 924 when the count is a multiple of six,
        // and 901 otherwise. For example, 8 bytes give 901 and 12 give 924.
        if ((codewordCount == 1) && (mode == 0)) {
            result.append('\u0391');
        } else if ((codewordCount % 6) == 0) {
            result.append('\u039c');
        } else {
            result.append('\u0385');
        }

        int j;
        int i;
        long num;
        if (codewordCount >= 6) {
            char[] chars = new char[5];
            j = start;

            // Each run of six bytes becomes five base-900 values
            while ((start + codewordCount - j) >= 6) {
                // Six bytes make a 48-bit value. Since 900^5 is larger than 2^48, five base-900
                // digits always hold it, and the long cannot overflow.
                num = 0;

                for (i = 0; i < 6; i += 1) {
                    // The & 255 reads the signed byte as unsigned, so a byte of -1 adds 255.
                    num = (num << 8) + (long) (msg[j + i] & 255);
                }

                i = 0;

                while (i < 5) {
                    chars[i] = (char) (int) (num % 900);
                    i += 1;
                    num /= 900;
                }

                // The digits were produced least significant first, so they are appended in
                // reverse.
                int idx = 4;

                while (true) {
                    if (idx < 0) {
                        break;
                    }

                    result.append(chars[idx]);
                    idx -= 1;
                }

                j += 6;
            }
            i = j;
        } else {
            i = start;
        }

        // Fewer than six trailing bytes are written one codeword each, holding the raw 0-255
        // value. For example, 8 bytes yield 5 packed codewords and 2 raw ones.
        while (i < start + codewordCount) {
            result.append((char) (msg[i] & 255));
            i += 1;
        }
    }

    public static boolean isDigit(char ch) {
        return ch >= 48 && ch <= 57;
    }

    public static boolean isMixedChar(char ch) {
        return upperReverse[ch] != -1;
    }

    /**
     * Space counts as both upper and lower, so it never forces a change between the two letter
     * sub-modes.
     */
    public static boolean isUpperChar(char ch) {
        return ch == 32 || ch >= 65 && ch <= 90;
    }

    public static boolean isLowerChar(char ch) {
        return ch == 32 || ch >= 97 && ch <= 122;
    }

    /**
     * Turns count decimal digits of msg, starting at start, into base-900 codewords, 44 digits at
     * a time. Non-digit input makes BigInteger throw NumberFormatException.
     */
    public static void appendNumericCompaction(String msg, int start, int count, StringBuilder result) {
        StringBuilder buffer = new StringBuilder(count / 3 + 1);
        BigInteger num900 = BigInteger.valueOf(900L);
        BigInteger num0 = BigInteger.valueOf(0L);
        int i = 0;

        while (i < count) {
            buffer.setLength(0);
            int chunkSize = Math.min(44, count - i);
            int pos = start + i;
            
            // The leading 1 keeps leading zeros from being lost. For example, "123" becomes 1123 =
            // 1×900 + 223, which gives the codewords 1 and 223.
            String chunk = "1" + msg.substring(pos, pos + chunkSize);
            BigInteger bigVal = new BigInteger(chunk);
            
            do {
                int remainder = bigVal.mod(num900).intValue();
                buffer.append((char) remainder);
                bigVal = bigVal.divide(num900);
            } while (!bigVal.equals(num0));

            // Remainders come out least significant first, so the buffer is copied backwards.
            int bufIndex = buffer.length() - 1;

            while (true) {
                if (bufIndex >= 0) {
                    result.append(buffer.charAt(bufIndex));
                    bufIndex -= 1;
                    continue;
                }

                i += chunkSize;
                break;
            }
        }
    }

    /**
     * Turns count characters, starting at msgStart, into text compaction codewords. It starts in
     * startMode (0 upper, 1 lower, 2 mixed, any other value punctuation) and returns the sub-mode
     * in effect at the end. A character is read before count is checked, so count must be at least
     * 1.
     */
    public static int appendTextCompaction(CharSequence msgBuilder, int msgStart, int count, StringBuilder result, int startMode) {
        char tmp;
        
        StringBuilder tmpBuilder = new StringBuilder(count);
        int i = 0;
        int mode = startMode;

        // Branches that change mode use continue without advancing i, so the same character is
        // looked at again in the new sub-mode.
        while (true) {
            int ch = (int)msgBuilder.charAt(msgStart + i);
            
            switch (mode) {
                case 0:
                    if (isUpperChar((char)ch)) {
                        // In both letter sub-modes, letters map to 0-25 and space maps to 26.
                        if (ch == 32) {
                            tmpBuilder.append('\u001a');
                        } else {
                            ch = ch - 65;
                            tmpBuilder.append((char)ch);
                        }
                    } else if (isLowerChar((char)ch)) {
                        // From upper, 27 moves to lower and 28 moves to mixed, and the character
                        // is then retried.
                        tmpBuilder.append('\u001b');
                        mode = 1;
                        continue;
                    } else if (isMixedChar((char)ch)) {
                        tmpBuilder.append('\u001c');
                        mode = 2;
                        continue;
                    } else {
                        // A 29 followed by the punctuation value covers this one character, and
                        // mode stays unchanged. A character found in no table becomes (char) -1
                        // here.
                        tmpBuilder.append('\u001d');
                        ch = (char)lowerReverse[ch];
                        tmpBuilder.append((char)ch);
                    }
                    break;
                case 1:
                    if (isLowerChar((char)ch)) {
                        if (ch == 32) {
                            tmpBuilder.append('\u001a');
                        } else {
                            ch = ch - 97;
                            tmpBuilder.append((char)ch);
                        }
                    } else if (isUpperChar((char)ch)) {
                        // In lower, 27 precedes one capital letter, and mode stays 1.
                        tmpBuilder.append('\u001b');
                        ch = ch - 65;
                        tmpBuilder.append((char)ch);
                    } else if (isMixedChar((char)ch)) {
                        tmpBuilder.append('\u001c');
                        mode = 2;
                        continue;
                    } else {
                        tmpBuilder.append('\u001d');
                        ch = (char)lowerReverse[ch];
                        tmpBuilder.append((char)ch);
                    }
                    break;
                case 2:
                    if (isMixedChar((char)ch)) {
                        tmpBuilder.append((char)upperReverse[ch]);
                    } else if (isUpperChar((char)ch)) {
                        // From mixed, 28 returns to upper and 27 goes to lower, which match the al
                        // and ll entries in the mixed table comment.
                        tmpBuilder.append('\u001c');
                        mode = 0;
                        continue;
                    } else if (isLowerChar((char)ch)) {
                        tmpBuilder.append('\u001b');
                        mode = 1;
                        continue;
                    } else {
                        int next = msgStart + i + 1;
                        if (next < count && lowerReverse[msgBuilder.charAt(next)] != -1) {
                            mode = 3;
                            // 25 is the pl entry of the mixed table, and it moves to punctuation.
                            tmpBuilder.append('\u0019');
                            continue;
                        }

                        tmpBuilder.append('\u001d');
                        ch = (char)lowerReverse[ch];
                        tmpBuilder.append((char)ch);
                    }
                    break;
                default:
                    if (lowerReverse[ch] != -1) {
                        tmpBuilder.append((char)lowerReverse[ch]);
                    } else {
                        // 29 is the al entry of the punctuation table. It returns to upper before
                        // the character is retried.
                        tmpBuilder.append('\u001d');
                        mode = 0;
                        continue;
                    }
            }

            i += 1;
            int j;
            if (i >= count) {
                // Pair up the sub-mode values into codewords
                int length = tmpBuilder.length();
                tmp = (char)0;

                char tt;
                
                for (j = 0; j < length; tmp = (char)tt) {
                    // Values are joined in pairs as first × 30 + second. For example, "AB" in mode
                    // 0 gives 0 and 1, which make codeword 1.
                    boolean isTwo = ((j % 2) != 0);
                    if (isTwo) {
                        tt = (char)(tmp * 30);
                        tt = (char)(tt + tmpBuilder.charAt(j));
                        result.append(tt);
                    } else {
                        tt = (char)tmpBuilder.charAt(j);
                    }

                    ++j;
                }

                // An odd count of values is padded with 29. For example, "ABC" leaves 2 unpaired,
                // which gives 2 × 30 + 29 = 89.
                if (length % 2 != 0) {
                    result.append((char)(tmp * 30 + 29));
                }

                return mode;
            }
        }
    }
}
