package com.selrolix.common.libs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Classe contenente metodi di utilità per operare con la classe {@link String}.
 *
 */
public final class StringLib {

    /**
     * Line Feed CR-LF.
     */
    public static final String CR_LF = "\r\n";

    /**
     * Carriage Return.
     */
    public static final String CR = "\r";

    /**
     * Line Feed.
     */
    public static final String LF = "\n";

    /**
     * Empty String.
     */
    public static final String EMPTY_STRING = "";

    /**
     * Returned when something was not found.
     */
    private static final int INDEX_NOT_FOUND = -1;

    /**
     * Default line separator.
     */
    public static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * Default boolean string value true.
     */
    public static final String TRUE = "true";

    /**
     * Default boolean string value false.
     */
    public static final String FALSE = "false";
    
    /**
     * Inital string buffer length in join method.
     */
    private static final int STRING_LENGTH = 16;
    
    /**
     * Empty String array.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    
    /**
     * Default hex encoding US-ASCII.
     */
    private static final String HEX_ENCODING = "US-ASCII";
    
    /**
     * Hex chars.
     */
    private static final byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'A',
            (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F' };

    /**
     * Constructor.
     */
    private StringLib() {
    }

    /**
     * Returns <code>true</code> if the given string is <code>null</code> or is zero length.
     * 
     * @param value
     *            the string to test
     * @return <code>true</code> if strings is empty or <code>null</code>
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Trims the starting and ending whitespace of a string.
     * 
     * @param value
     *            string to trim
     * @return trimmed string or <code>null</code> if the input string was <code>null</code>
     */
    public static String trim(String value) {
        // null passes through as null; trim removes every character up to U+0020, control
        // characters included.
        return value != null ? value.trim() : null;
    }

    /**
     * Returns <code>true</code> if the given string is <code>null</code> or is zero length
     * or is all whitespace characters.
     * 
     * @param value
     *            the string to test
     * @return <code>true</code> if string is empty, all whitespace, or <code>null</code>
     */
    public static boolean isBlank(String value) {
        // String.trim only strips characters up to U+0020. A string made only of em spaces
        // (U+2003) is therefore not blank here, even though containsWhitespace reports them.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Check if a string contains whitespace characters.
     * 
     * @param str
     *            string to inspect
     * @return <code>true</code> if string contains any whitespaces.
     */
    public static boolean containsWhitespace(String str) {
        // Null throws IllegalArgumentException. Whitespace follows Character.isWhitespace, not the
        // trim rule used by isBlank.
        Validate.notNull(str);
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the given string on the separator character specified. Uses
     * {@link #getTokens(String, char, boolean)} with the keepEmpty property set
     * to <code>false</code>.
     * 
     * @param str
     *            string to split, must not be <code>null</code>
     * @param separator
     *            the separator character
     * @return array of split strings
     */
    public static String[] getTokens(String str, char separator) {
        return getTokens(str, separator, false);
    }

    /**
     * Splits the given string on the separator characters specified. Uses
     * {@link #getTokens(String, char[], boolean)} with the keepEmpty property
     * set to <code>false</code>.
     * 
     * @param str
     *            string to split, must not be <code>null</code>
     * @param separators
     *            the separator characters
     * @return array of split strings
     */
    public static String[] getTokens(String str, char[] separators) {
        return getTokens(str, separators, false);
    }

    /**
     * Splits the given string on the separator characters specified. Uses
     * {@link #getTokens(String, String, boolean)} with the keepEmpty property
     * set to <code>false</code>.
     * 
     * @param str
     *            string to split, must not be <code>null</code>
     * @param separators
     *            the separators
     * @return array of split strings
     */
    public static String[] getTokens(String str, String separators) {
        return getTokens(str, separators, false);
    }

    /**
     * Splits the given string on the separator character specified.
     * 
     * @param str
     *            string to split, must not be <code>null</code>
     * @param separator
     *            the separator character
     * @param keepEmpty
     *            <code>true</code> to keep the empty values
     * @return array of split strings
     */
    public static String[] getTokens(String str, char separator, boolean keepEmpty) {
        Validate.notNull(str);
        return split(str, separator, keepEmpty);
    }

    /**
     * Splits the given string on the separator characters specified.
     * 
     * @param str
     *            string to split, must not be <code>null</code>
     * @param separators
     *            the separator characters
     * @param keepEmpty
     *            <code>true</code> to keep the empty values
     * @return array of split strings
     */
    public static String[] getTokens(String str, char[] separators, boolean keepEmpty) {
        Validate.notNull(str);
        Validate.notNull(separators);
        // A one-element array takes the char-based split; any other length becomes a String in
        // which every character is a separator. An empty array therefore matches nothing, and a
        // non-empty input comes back as one token.
        return separators.length == 1 ? split(str, separators[0], keepEmpty) : split(str, new String(separators), -1, keepEmpty);
    }

    /**
     * Splits the given string on the separator characters specified.
     * 
     * @param str
     *            string to split, must not be <code>null</code>
     * @param separators
     *            the separator characters
     * @param keepEmpty
     *            <code>true</code> to keep the empty values
     * @return array of split strings
     */
    public static String[] getTokens(String str, String separators, boolean keepEmpty) {
        Validate.notNull(str);
        Validate.notNull(separators);
        // Each character of separators is a separator on its own, not the string as a whole.
        // Splitting "a::b" on "::" gives ["a", "b"], or ["a", "", "b"] with keepEmpty.
        return split(str, separators, -1, keepEmpty);
    }

    /**
     * Splits the given string on a single separator character.
     * 
     * @param str
     *            string to split
     * @param separator
     *            the separator character
     * @param keepEmpty
     *            <code>true</code> to keep empty tokens
     * @return array of split strings
     */
    private static String[] split(String str, char separator, boolean keepEmpty) {
        final int len = str.length();
        // An empty input yields an empty array even when keepEmpty is set, not a single empty
        // token.
        if (len == 0) {
            return EMPTY_STRING_ARRAY;
        }
        final List<String> list = new ArrayList<String>();
        int i = 0, start = 0;
        boolean match = false, lastMatch = false;
        while (i < len) {
            if (str.charAt(i) == separator) {
                // Without keepEmpty a token is emitted only after at least one non-separator
                // character. Runs of separators therefore collapse, and leading separators produce
                // nothing.
                if (match || keepEmpty) {
                    list.add(str.substring(start, i));
                    match = false;
                    lastMatch = true;
                }
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        // Parsed as match || (keepEmpty && lastMatch). A pending non-empty token is always
        // flushed, but an empty final token is kept only when the string ends on a separator and
        // keepEmpty is set. With keepEmpty, "a," gives ["a", ""], ",a" gives ["", "a"] and ","
        // gives ["", ""]. Without it, ",a,,b," gives ["a", "b"].
        if (match || keepEmpty && lastMatch) {
            list.add(str.substring(start, i));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Splits the given string.
     * 
     * @param str
     *            string to split
     * @param separators
     *            the separators
     * @param max
     *            maximum number of components to return (<code>-1</code> to keep all)
     * @param keepEmpty
     *            <code>true</code> to keep empty tokens
     * @return array of split strings
     */
    private static String[] split(String str, String separators, int max, boolean keepEmpty) {
        final int len = str.length();
        if (len == 0) {
            return EMPTY_STRING_ARRAY;
        }
        // Same emission rules as the single-character split; only the separator test differs.
        final List<String> list = new ArrayList<String>();
        int i = 0, start = 0;
        boolean match = false, lastMatch = false;
        int count = 1;
        while (i < len) {
            // A null separator string means whitespace
            if (separators == null ? Character.isWhitespace(str.charAt(i)) : (separators.length() == 1 ?
                    str.charAt(i) == separators.charAt(0) : separators.indexOf(str.charAt(i)) >= 0)) {
                if (match || keepEmpty) {
                    // count starts at 1 and is compared before incrementing, so -1 never matches
                    // and every token is kept. When the limit is hit, i jumps to len so the
                    // substring below takes the rest of the input, separators included: max 2 on
                    // "a,b,c" gives ["a", "b,c"]. Clearing lastMatch here and match below stops
                    // the final flush from adding one more token.
                    if (count++ == max) {
                        i = len;
                        lastMatch = false;
                    } else {
                        lastMatch = true;
                    }
                    list.add(str.substring(start, i));
                    match = false;
                }
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        if (match || keepEmpty && lastMatch) {
            list.add(str.substring(start, i));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Joins the elements of the provided <code>Object</code> array into a single
     * <code>String</code> containing the provided list of elements.
     * 
     * @param tokens
     *            the tokens
     * @param separator
     *            the separator character
     * @return a joined string
     */
    public static String join(Object[] tokens, CharSequence separator) {
        return join(tokens, separator, 0, tokens.length);
    }

    /**
     * Joins the elements of the provided <code>Object</code> array into a single
     * <code>String</code> containing the provided list of elements.
     * 
     * @param tokens
     *            the tokens
     * @param separator
     *            the separator character
     * @param startIndex
     *            the first index to start joining from.
     * @param endIndex
     *            the index to stop joining from (exclusive).
     * @return a joined string
     */
    public static String join(Object[] tokens, CharSequence separator, int startIndex, int endIndex) {
        Validate.notNull(tokens);
        Validate.notNull(separator);
        // The range is [startIndex, endIndex). An out-of-range bound throws
        // ArrayIndexOutOfBoundsException carrying the bad index, and an inverted range carries the
        // negative difference.
        if (startIndex < 0) throw new ArrayIndexOutOfBoundsException(startIndex);
        if (endIndex > tokens.length) throw new ArrayIndexOutOfBoundsException(endIndex);
        if (startIndex > endIndex) throw new ArrayIndexOutOfBoundsException(endIndex - startIndex);
        int noOfItems = (endIndex - startIndex);
        // An empty range returns "" without reading any element.
        if (noOfItems == 0) return EMPTY_STRING;
        // The capacity guesses about 16 characters per item; it is only a starting size and the
        // builder grows as needed.
        final StringBuilder buf = new StringBuilder(noOfItems * STRING_LENGTH);
        for (int i = startIndex; i < endIndex; i++) {
            // The separator goes before every item after the first, even a null one, so nulls keep
            // their slot: {"a", null, "b"} with "," joins to "a,,b".
            if (i > startIndex) buf.append(separator);
            // A null item adds nothing; any other item is appended through its toString().
            if (tokens[i] != null) buf.append(tokens[i]);
        }
        return buf.toString();
    }

    /**
     * Returns padding using the specified char repeated a number of times.
     * 
     * @param chr
     *            The char to repeat.
     * @param repeat
     *            Number of repeat.
     * @return Return the char repeated a number of times.
     */
    public static String repeat(char chr, int repeat) {
        final StringBuilder buf = new StringBuilder();
        // A zero or negative repeat gives an empty string.
        for (int i = 0; i < repeat; i++) {
            buf.append(chr);
        }
        return buf.toString();
    }

    /**
     * Left padding string.
     * 
     * @param text
     *            the text
     * @param size
     *            the max number indeces for pad
     * @param chr
     *            the chr
     * @return the padding string
     */
    public static String paddingLeft(String text, int size, char chr) {
        return padding(text, size, chr, true);
    }

    /**
     * Right padding string.
     * 
     * @param text
     *            the text
     * @param size
     *            the max number indeces for pad
     * @param chr
     *            the chr
     * @return the padding string
     */
    public static String paddingRight(String text, int size, char chr) {
        return padding(text, size, chr, false);
    }

    /**
     * Pads a String with a specified character on specified size.
     * 
     * @param text
     *            the string to pad out, must not be null
     * @param size
     *            the size to pad to
     * @param chr
     *            the chr
     * @param pad
     *            padding side (<code>true</code> left, <code>false</code> right)
     * @return the padded String
     */
    private static String padding(String text, int size, char chr, boolean pad) {
        Validate.notNull(text);
        final StringBuilder buffer = new StringBuilder(text);
        final int length = buffer.length();
        // Text already at or beyond size, or any size of zero or less, is returned unchanged; it
        // is never truncated.
        if (size > 0 && size > length) {
            // Both branches add exactly size - length characters, so the result is size long.
            // Padding "ab" to 5 with '0' gives "000ab" on the left (inserts for i = 0..2) or
            // "ab000" on the right (appends for i = 3..5).
            for (int i = 0; i <= size; i++) {
                if (pad) {
                    if (i < size - length) {
                        buffer.insert(0, chr);
                    }
                } else {
                    if (i > length) {
                        buffer.append(chr);
                    }
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Gets the substring before the first occurrence of a separator.
     * 
     * If the separator is not found, <code>null</code> is returned.
     * 
     * @param str string to get substring from, must be not empty string input
     * @param separator String to search for, must be not empty string input
     * @return the substring before the first occurrence of the separator
     * @throws IllegalArgumentException
     *             if str or separator are null or empty string
     */
    public static String substringBefore(String str, String separator) {
        // Null or empty arguments throw IllegalArgumentException instead of returning a default.
        Validate.notEmpty(str);
        Validate.notEmpty(separator);
        final int pos = str.indexOf(separator);
        // Not found gives null, while a separator at the very start gives "", so callers can tell
        // the two apart.
        if (pos == INDEX_NOT_FOUND) {
            return null;
        }
        return str.substring(0, pos);
    }

    /**
     * Gets the substring after the first occurrence of a separator. The separator is not returned.
     * 
     * If the separator is not found, <code>null</code> is returned.
     * 
     * @param str string to get substring from, must be not empty string input
     * @param separator String to search for, must be not empty string input
     * @return the substring after the first occurrence of the separator
     * @throws IllegalArgumentException
     *             if str or separator are null or empty string
     */
    public static String substringAfter(String str, String separator) {
        Validate.notEmpty(str);
        Validate.notEmpty(separator);
        final int pos = str.indexOf(separator);
        if (pos == INDEX_NOT_FOUND) {
            return null;
        }
        // Adding separator.length() skips the whole separator, so multi-character separators work:
        // "a=b=c" with "=" gives "b=c".
        return str.substring(pos + separator.length());
    }

    /**
     * Gets the substring before the last occurrence of a separator. The separator is not returned.
     * 
     * @param str string to get substring from, must be not empty string input
     * @param separator String to search for, must be not empty string input
     * @return the substring before the last occurrence of the separator, or <code>null</code> if not found
     * @throws IllegalArgumentException
     *             if str or separator are null or empty string
     */
    public static String substringBeforeLast(final String str, final String separator) {
        Validate.notEmpty(str);
        Validate.notEmpty(separator);
        if (isEmpty(str) || isEmpty(separator)) { return str; }
        // "a=b=c" with "=" gives "a=b"; not found gives null.
        final int pos = str.lastIndexOf(separator);
        if (pos == INDEX_NOT_FOUND) { return null; }
        return str.substring(0, pos);
    }

    /**
     * Gets the substring after the last occurrence of a separator. The separator is not returned.
     * 
     * @param str string to get substring from, must be not empty string input
     * @param separator String to search for, must be not empty string input
     * @return the substring after the last occurrence of the separator, or <code>null</code> if not found
     * @throws IllegalArgumentException
     *             if str or separator are null or empty string
     */
    public static String substringAfterLast(String str, String separator) {
        Validate.notEmpty(str);
        Validate.notEmpty(separator);
        // "a=b=c" with "=" gives "c"; a separator at the very end gives "".
        final int pos = str.lastIndexOf(separator);
        if (pos == INDEX_NOT_FOUND) {
            return null;
        }
        return str.substring(pos + separator.length());
    }

    /**
     * Translates an array of bytes into a String of ASCII chars.
     * 
     * @param bytes
     *            the byte array
     * @return the hex string
     */
    public static String hex(byte[] bytes) {
        Validate.notNull(bytes);
        byte[] hex = new byte[2 * bytes.length];
        int index = 0;
        for (byte b : bytes) {
            // Masking drops sign extension so both table indexes stay in 0..15: byte -1 becomes
            // 255 and encodes as "FF", and 10 as "0A". Output is upper case with two characters
            // per byte; an empty array gives "".
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }
        try {
            // Every Java platform must support US-ASCII, so the catch below is not expected to
            // run.
            return new String(hex, HEX_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);// and should not happen
        }
    }

    /**
     * Translates a hex String into an array of bytes.
     * 
     * @param str
     *            the string
     * @return the byte array
     */
    public static byte[] hexToByte(String str) {
        Validate.notNull(str);
        final int strLen = str.length();
        // Two characters make one byte, high nibble first: "0aFF" gives {10, -1}. Character.digit
        // accepts both upper and lower case.
        byte[] encoded = new byte[strLen / 2];
        // The input must have an even length. With an odd length, the read of charAt(i + 1) on the
        // last pass goes past the end and throws StringIndexOutOfBoundsException.
        for (int i = 0; i < strLen; i = i + 2) {
            encoded[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return encoded;
    }

    /**
     * Capitalizes a string changing the first letter to title case as per {@link Character#toTitleCase(char)}. No
     * other letters are changed.
     * 
     * For a word based algorithm, see {@link #capitalizeWords(String)}.
     * 
     * @param text the String to capitalize
     * @return the capitalized String
     * @throws IllegalArgumentException if text is null
     */
    public static String capitalize(String text) {
        Validate.notNull(text);
        final int textLength = text.length();
        // Length 0 returns the input, and length 1 skips the builder. Title case differs from
        // upper case for a few digraph characters. Only the first char is mapped, so a first
        // letter made of a surrogate pair stays as it is.
        switch (textLength) {
            case 0:
                break;
            case 1:
                text = String.valueOf(Character.toTitleCase(text.charAt(0)));
                break;
            default:
                final StringBuilder buf = new StringBuilder(textLength);
                buf.append(Character.toTitleCase(text.charAt(0)));
                buf.append(text.substring(1));
                text = buf.toString();
                break;
        }
        return text;
    }

    /**
     * Uncapitalizes a string, changing the first letter to lower case as per {@link Character#toLowerCase(char)}. No
     * other letters are changed.
     * 
     * @param text the String to uncapitalize
     * @return the uncapitalized String
     * @throws IllegalArgumentException if text is null
     */
    public static String uncapitalize(String text) {
        Validate.notNull(text);
        final int textLength = text.length();
        // Only the first char is lowered: "ABC" becomes "aBC".
        switch (textLength) {
            case 0:
                break;
            case 1:
                text = String.valueOf(Character.toLowerCase(text.charAt(0)));
                break;
            default:
                final StringBuilder buf = new StringBuilder(textLength);
                buf.append(Character.toLowerCase(text.charAt(0)));
                buf.append(text.substring(1));
                text = buf.toString();
                break;
        }
        return text;
    }

    /**
     * Capitalizes all the whitespace separated words in a String. Only the first letter of each word is changed. To
     * convert the rest of each word to lowercase at the same time, use {@link #capitalizeWordsFully(String, Locale)}.
     * 
     * Whitespace is defined by {@link Character#isWhitespace(char)}.
     * 
     * @param text the String to captitalize
     * @return capitalized String
     * @throws IllegalArgumentException if text is null
     */
    public static String capitalizeWords(String text) {
        return capitalizeWords(text, null);
    }

    /**
     * Capitalizes all the delimiter separated words in a String. Only the first letter of each word
     * is changed. To convert the rest of each word to lowercase at the same time, use
     * {@link #capitalizeWordsFully(String, char[], Locale)}.
     * 
     * The delimiters represent a set of characters that can separate words. Whitespace is defined
     * by {@link Character#isWhitespace(char)}.
     * 
     * @param text the String to capitalize
     * @param delimiters set of characters to determine capitalization, null means whitespace
     * @return capitalized String
     * @throws IllegalArgumentException if text is null
     */
    public static String capitalizeWords(String text, char[] delimiters) {
        Validate.notNull(text);
        // -1 marks null delimiters, meaning whitespace, so they are not confused with an empty
        // array. An empty array means no delimiters: the text comes back untouched, even its first
        // letter.
        final int delimLen = delimiters == null ? -1 : delimiters.length;
        if (text.length() == 0 || delimLen == 0) {
            return text;
        }
        final int textLength = text.length();
        final StringBuilder buffer = new StringBuilder(textLength);
        boolean capitalizeNext = true;
        for (int i = 0; i < textLength; i++) {
            final char ch = text.charAt(i);
            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                // Every delimiter re-arms the flag, so runs of delimiters are copied verbatim and
                // only the first non-delimiter after them is title-cased. "hello  world-x" with
                // null delimiters gives "Hello  World-x".
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Converts all the whitespace separated words in a String into capitalized words, that is each word is made up of a
     * titlecase character and then a series of lowercase characters.
     * 
     * Whitespace is defined by {@link Character#isWhitespace(char)}.
     * 
     * @param text
     *            the String to capitalize fully.
     * @param locale
     *            Locale for case conversion.
     * @return Capitalized String.
     * @throws IllegalArgumentException if text is null
     */
    public static String capitalizeWordsFully(String text, Locale locale) {
        return capitalizeWordsFully(text, null, locale);
    }

    /**
     * Converts all the delimiter separated words in a String into capitalized words, that is each
     * word is made up of a titlecase character and then a series of lowercase characters. The
     * delimiters represent a set of characters that can separate words. Whitespace is defined by
     * {@link Character#isWhitespace(char)}.
     * 
     * @param text the String to capitalize fully.
     * @param delimiters set of characters to determine capitalization, null means whitespace.
     * @param locale Locale for case conversion.
     * @return Capitalized String.
     * @throws IllegalArgumentException if text is null
     */
    public static String capitalizeWordsFully(String text, char[] delimiters, Locale locale) {
        Validate.notNull(text);
        final int delimLen = delimiters == null ? -1 : delimiters.length;
        // The whole text is lowered with the given locale before words are capitalized, so "hELLO
        // wORLD" becomes "Hello World". Empty text or an empty delimiter array is returned as is,
        // without lowering.
        return text.length() == 0 || delimLen == 0 ?
                text :
                capitalizeWords(text.toLowerCase(locale), delimiters);
    }

    /**
     * Is the character a delimiter.
     * 
     * @param ch
     *            the character
     * @param delimiters
     *            the delimiter
     * @return is a char delimiter
     */
    private static boolean isDelimiter(char ch, char[] delimiters) {
        // null delimiters mean Character.isWhitespace; otherwise the array is scanned linearly.
        if (delimiters == null) { return Character.isWhitespace(ch); }
        for (char delimiter : delimiters) {
            if (ch == delimiter) { return true; }
        }
        return false;
    }

    /**
     * Calculate the number of distinct edit-operations necessary to transform one string into
     * another. Insert, delete, substitute all cost 1.
     * 
     * @param source source string
     * @param target target string
     * @return edit-distance / levenshtein distance
     */
    public static int distanceLevenshtein(String source, String target) {
        Validate.notNull(source);
        Validate.notNull(target);
        final int n = source.length();
        final int m = target.length();
        // If either side is empty, the distance is the other's length and no table is allocated.
        if (n == 0) { return m; }
        if (m == 0) { return n; }
        // Full (n + 1) by (m + 1) table, so memory grows with the product of the lengths. p[i][j]
        // holds the distance between the first i chars of source and the first j chars of target.
        final int[][] p = new int[n + 1][m + 1];
        // Row 0 and column 0: turning a prefix into the empty string, or the reverse, costs one
        // operation per char.
        for (int i = 0; i <= n; i++) {
            p[i][0] = i;
        }
        for (int j = 0; j <= m; j++) {
            p[0][j] = j;
        }
        for (int i = 1; i <= n; i++) {
            final char schar = source.charAt(i - 1);
            for (int j = 1; j <= m; j++) {
                final char tchar = target.charAt(j - 1);
                int sc = (schar == tchar) ? 0 : 1;
                // Deletion, insertion, or substitution (free when the chars match): "kitten" to
                // "sitting" gives 3.
                p[i][j] = minimum(p[i - 1][j] + 1, p[i][j - 1] + 1, p[i - 1][j - 1] + sc);
            }
        }
        return p[n][m];
    }

    /**
     * Returns the lowest value.
     * 
     * @param a first int value
     * @param b second value
     * @param c third value
     * @return the lowest int value
     */
    private static int minimum(int a, int b, int c) {
        int mi;
        mi = a;
        if (b < mi) {
            mi = b;
        }
        if (c < mi) {
            mi = c;
        }
        return mi;
    }

    /**
     * Redefines a value argument's string representation into a non-null new {@link String} object. If the specified
     * value is a {@code null} reference, then this method returns an empty string.
     * 
     * @param value
     *            a {@code String} or {@code null} reference.
     * @return the string representation of the {@code value} argument if is different from
     *         {@code null}; an empty string {@code ""} if {@code value} is {@code null}.
     */
    public static String safe(String value) {
        // A non-null argument is returned as the same instance; no copy is made.
        return (null == value) ? EMPTY_STRING : value;
    }
}
