package com.zenrano.xcommon.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: escaping for HTML/XML attributes, JSON, URIs, SQL strings and regular expressions,
 * cutting and cleaning of texts.
 */
public class CTextUtils
{
    // characters a regular expression (or a replacement string) reads as syntax
    private static final String REGEX_SPECIAL_CHARACTERS = "\\^$.|?*+()[]{}";

    // characters a file name can't hold (Windows is the strictest)
    private static final String FILE_NAME_FORBIDDEN_CHARACTERS = "\\/:*?\"<>|";

    // characters forbidden in the names of the objects (the paths of the trees are '/'-separated),
    // and their replacements; rereplaceForbiddenCharacters puts the original characters back
    private static final char[] FORBIDDEN_CHARACTERS   = { '/',      '\\'      };
    /**
     * Look-alike characters (division slash and set minus), so a name keeps its appearance without
     * holding a path separator.
     */
    private static final char[] REPLACEMENT_CHARACTERS = { '\u2215', '\u2216' };

    // ---------------------------------------------------------------------------------------------
    // cutting

    /** The first pLength characters of pText (all of it if shorter; "" for null). */
    public static String left(String pText, int pLength)
    {
        if (pText == null) {
            return "";
        }
        if (pText.length() <= pLength) {
            return pText;
        }
        // A negative length gives "".
        return pText.substring(0, Math.max(0, pLength));
    }

    /** The first pLength characters of pText, followed by "..." when pText was cut. */
    public static String leftWithIndicators(String pText, int pLength)
    {
        if (pText == null) {
            return "";
        }
        if (pText.length() <= pLength) {
            return pText;
        }
        // The result is pLength + 3 characters long, e.g. ("abcdef", 3) gives "abc...".
        return left(pText, pLength) + "...";
    }

    /** The last pLength characters of pText (all of it if shorter; "" for null). */
    public static String right(String pText, int pLength)
    {
        if (pText == null) {
            return "";
        }
        if (pText.length() <= pLength) {
            return pText;
        }
        // A negative length gives "".
        return pText.substring(pText.length() - Math.max(0, pLength));
    }

    /** pLength characters of pText from pStart (bounded to the text). */
    public static String middle(String pText, int pStart, int pLength)
    {
        if (pText == null) {
            return "";
        }
        // Both ends are clamped to the text: ("abcdef", 2, 3) gives "cde"; a start past the end or
        // a negative length gives "".
        int lStart = Math.max(0, Math.min(pStart, pText.length()));
        int lEnd = Math.max(lStart, Math.min(pText.length(), lStart + pLength));
        return pText.substring(lStart, lEnd);
    }

    /** The text between the first pStart and the next pStop, both excluded ("" if not found). */
    public static String searchFirstInString(String pText, String pStart, String pStop)
    {
        if (pText == null) {
            return "";
        }
        int lStart = pText.indexOf(pStart);
        if (lStart < 0) {
            return "";
        }
        lStart += pStart.length();
        // The stop is searched after the start marker, so one marker can serve as both: ("x'y'z",
        // "'", "'") gives "y".
        int lStop = pText.indexOf(pStop, lStart);
        if (lStop < 0) {
            return "";
        }
        return pText.substring(lStart, lStop);
    }

    /** Position of the first match of pRegex in pText, -1 if none. */
    public static int indexOfRegex(String pText, String pRegex)
    {
        if (pText == null) {
            return -1;
        }
        // The pattern is compiled on each call.
        Matcher lMatcher = Pattern.compile(pRegex).matcher(pText);
        return lMatcher.find() ? lMatcher.start() : -1;
    }

    // ---------------------------------------------------------------------------------------------
    // cleaning

    /** "[a, b]" (a Vector's toString) to "a, b". */
    public static String removeLeadingAndEndingBrackets(String pText)
    {
        if (pText == null) {
            return "";
        }
        String lText = pText;
        // Only one bracket is removed at each end.
        if (lText.startsWith("[")) {
            lText = lText.substring(1);
        }
        if (lText.endsWith("]")) {
            lText = lText.substring(0, lText.length() - 1);
        }
        return lText;
    }

    /** ";a;b;" to "a;b" (list of values typed by the user). */
    public static String removeLeadingAndEndingSemiColumns(String pText)
    {
        if (pText == null) {
            return "";
        }
        String lText = pText.trim();
        // Repeated and spaced separators at the ends go, " ;; a;b ; " gives "a;b"; the inner ones
        // stay.
        while (lText.startsWith(";")) {
            lText = lText.substring(1).trim();
        }
        while (lText.endsWith(";")) {
            lText = lText.substring(0, lText.length() - 1).trim();
        }
        return lText;
    }

    /** Removes the characters that XML can't hold (controls other than tab, line feed, carriage return). */
    public static String removeInvisibleCharacters(String pText)
    {
        if (pText == null) {
            return null;
        }
        StringBuilder lText = new StringBuilder(pText.length());
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            if (!isInvisibleCharacter(c)) {
                lText.append(c);
            }
        }
        return lText.toString();
    }

    /** In a JSON text, writes the control characters as \\u00XX escapes (tab, CR and LF are kept). */
    public static String replaceInvisibleCharactersInJson(String pJson)
    {
        if (pJson == null) {
            return null;
        }
        StringBuilder lJson = new StringBuilder(pJson.length());
        for (int i = 0; i < pJson.length(); i++) {
            char c = pJson.charAt(i);
            if (isInvisibleCharacter(c)) {
                lJson.append(String.format("\\u%04x", (int) c));
            }
            else {
                lJson.append(c);
            }
        }
        return lJson.toString();
    }

    private static boolean isInvisibleCharacter(char c)
    {
        // XML 1.0 allows no control character but tab, LF and CR, nor U+FFFE and U+FFFF.
        return (c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == '\uFFFE' || c == '\uFFFF';
    }

    /** Removes every character outside ASCII. */
    public static String removeNonAsciiCharacters(String pText)
    {
        if (pText == null) {
            return "";
        }
        // Dropped, not transliterated: "café" gives "caf".
        return pText.replaceAll("[^\\x00-\\x7F]", "");
    }

    /** Removes all the white space (e.g. "1, 2, 3" to "1,2,3"). */
    public static String removeSpace(String pText)
    {
        if (pText == null) {
            return "";
        }
        // \s also matches tabs and line breaks.
        return pText.replaceAll("\\s", "");
    }

    /** Removes line breaks, tabs and spaces, so two texts can be compared whatever their layout. */
    public static String removeCrLfAndSpaceCharacters(String pText)
    {
        if (pText == null) {
            return "";
        }
        return pText.replaceAll("[\\r\\n\\t ]", "");
    }

    /** "\"abc\"" to "abc" (CSV values); the text trimmed and unchanged if not quoted. */
    public static String unDoubleQuote(String pText)
    {
        if (pText == null) {
            return null;
        }
        String lText = pText.trim();
        if (lText.length() >= 2 && lText.startsWith("\"") && lText.endsWith("\"")) {
            // Doubled quotes inside become one, as in CSV: "\"a \"\"b\"\"\"" gives a "b".
            lText = lText.substring(1, lText.length() - 1).replace("\"\"", "\"");
        }
        return lText;
    }

    /** Replaces the characters forbidden in object names ('/' and '\') and the line breaks and tabs. */
    public static String replaceForbiddenCharacters(String pName)
    {
        if (pName == null) {
            return "";
        }
        // Line breaks and tabs become spaces first; rereplaceForbiddenCharacters does not bring
        // them back.
        String lName = pName.replaceAll("[\\r\\n\\t]", " ");
        for (int i = 0; i < FORBIDDEN_CHARACTERS.length; i++) {
            lName = lName.replace(FORBIDDEN_CHARACTERS[i], REPLACEMENT_CHARACTERS[i]);
        }
        return lName;
    }

    /** Puts back the characters replaced by replaceForbiddenCharacters (for the third-party tools). */
    public static String rereplaceForbiddenCharacters(String pName)
    {
        if (pName == null) {
            return "";
        }
        String lName = pName;
        for (int i = 0; i < FORBIDDEN_CHARACTERS.length; i++) {
            // The reverse of the mapping above, pair by pair.
            lName = lName.replace(REPLACEMENT_CHARACTERS[i], FORBIDDEN_CHARACTERS[i]);
        }
        return lName;
    }

    /** Replaces the characters that a file name can't hold by '_'. */
    public static String escapeFileName(String pFileName)
    {
        if (pFileName == null) {
            return "";
        }
        StringBuilder lFileName = new StringBuilder(pFileName.length());
        for (int i = 0; i < pFileName.length(); i++) {
            char c = pFileName.charAt(i);
            // Control characters are replaced too; e.g. "a:b?.txt" gives "a_b_.txt".
            lFileName.append((c < 0x20 || FILE_NAME_FORBIDDEN_CHARACTERS.indexOf(c) >= 0) ? '_' : c);
        }
        return lFileName.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // labels

    /** "hello world" to "Hello world". */
    public static String capitalizeInitial(String pText)
    {
        if (pText == null || pText.length() == 0) {
            return pText;
        }
        // Only the first character changes; the rest keeps its case.
        return pText.substring(0, 1).toUpperCase() + pText.substring(1);
    }

    /** A sentence as a one-line label: white space (line breaks...) as single spaces, at most pMaxLength characters. */
    public static String sentenceToLabel(String pSentence, int pMaxLength)
    {
        if (pSentence == null) {
            return "";
        }
        // White space is collapsed before the cut, so pMaxLength counts the cleaned text; no "..."
        // is added.
        return left(pSentence.replaceAll("\\s+", " ").trim(), pMaxLength);
    }

    /**
     * Name of one row of a parameterized item: pName followed by the values of that row,
     * e.g. "Login (user=bob, password=x)".
     *
     * @param pColumns names of the parameters
     * @param pValues  values, by row then by column
     * @param pRow     row
     */
    public static String insertParamValues(String pName, String[] pColumns, String[][] pValues, int pRow)
    {
        if (pColumns == null || pValues == null || pRow < 0 || pRow >= pValues.length) {
            // Out of range or no parameters: pName comes back unchanged, possibly null.
            return pName;
        }
        StringBuilder lName = new StringBuilder(pName == null ? "" : pName);
        lName.append(" (");
        for (int j = 0; j < pColumns.length; j++) {
            if (j > 0) {
                lName.append(", ");
            }
            // A row shorter than pColumns gets "" for the missing values.
            lName.append(pColumns[j]).append("=").append(j < pValues[pRow].length ? pValues[pRow][j] : "");
        }
        lName.append(")");
        return lName.toString();
    }

    /** "john.doe@example.com" to "j*******@example.com", to show which address a mail went to. */
    public static String obfuscateEmailAddress(String pEmail)
    {
        if (pEmail == null) {
            return "";
        }
        int lAt = pEmail.indexOf('@');
        if (lAt <= 0) {
            // No '@', or '@' first: every character is masked, except line breaks, which "." does
            // not match.
            return pEmail.replaceAll(".", "*");
        }
        StringBuilder lEmail = new StringBuilder();
        // Only the first character of the local part shows; the domain stays whole.
        lEmail.append(pEmail.charAt(0));
        for (int i = 1; i < lAt; i++) {
            lEmail.append('*');
        }
        lEmail.append(pEmail.substring(lAt));
        return lEmail.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // password rules

    public static boolean doesTextHasMimumLength(String pText, int pMinimumLength)
    {
        return pText != null && pText.length() >= pMinimumLength;
    }

    public static boolean doesTextHasUppercaseCharacters(String pText)
    {
        return pText != null && pText.chars().anyMatch(Character::isUpperCase);
    }

    public static boolean doesTextHasLowercaseCharacters(String pText)
    {
        return pText != null && pText.chars().anyMatch(Character::isLowerCase);
    }

    public static boolean doesTextHasNumberCharacters(String pText)
    {
        return pText != null && pText.chars().anyMatch(Character::isDigit);
    }

    /** A special character is neither a letter, a digit nor white space. */
    public static boolean doesTextHasSpecialCharacters(String pText)
    {
        // Punctuation and symbols count; a space does not.
        return pText != null && pText.chars().anyMatch(c -> !Character.isLetterOrDigit(c) && !Character.isWhitespace(c));
    }

    // ---------------------------------------------------------------------------------------------
    // escaping

    /** Escapes a text for an XML (or HTML) attribute value or element text. */
    public static String escapeAttributeString(String pText)
    {
        if (pText == null) {
            return "";
        }
        StringBuilder lText = new StringBuilder(pText.length() + 16);
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            // One character at a time, so nothing is escaped twice within a call, but an input
            // already escaped is escaped again ("&amp;" gives "&amp;amp;").
            switch (c) {
                case '&':  lText.append("&amp;");  break;
                case '<':  lText.append("&lt;");   break;
                case '>':  lText.append("&gt;");   break;
                case '"':  lText.append("&quot;"); break;
                case '\'': lText.append("&apos;"); break;
                // Line breaks and tabs as character references, since an XML parser turns literal
                // ones in an attribute value into spaces.
                case '\n': lText.append("&#010;"); break;
                case '\r': lText.append("&#013;"); break;
                case '\t': lText.append("&#009;"); break;
                default:   lText.append(c);
            }
        }
        return lText.toString();
    }

    /** Reverse of escapeAttributeString (also the numeric character references). */
    public static String unescapeAttributeString(String pText)
    {
        if (pText == null) {
            return "";
        }
        // Without an '&' there is nothing to unescape.
        if (pText.indexOf('&') < 0) {
            return pText;
        }
        StringBuilder lText = new StringBuilder(pText.length());
        int i = 0;
        while (i < pText.length()) {
            char c = pText.charAt(i);
            int lSemicolon = c == '&' ? pText.indexOf(';', i) : -1;
            // The ';' must come within 10 characters of the '&'; otherwise the '&' is kept as
            // text.
            if (lSemicolon > i && lSemicolon - i <= 10) {
                String lEntity = pText.substring(i + 1, lSemicolon);
                String lValue = null;
                if (lEntity.equals("amp")) {
                    lValue = "&";
                }
                else if (lEntity.equals("lt")) {
                    lValue = "<";
                }
                else if (lEntity.equals("gt")) {
                    lValue = ">";
                }
                else if (lEntity.equals("quot")) {
                    lValue = "\"";
                }
                else if (lEntity.equals("apos")) {
                    lValue = "'";
                }
                else if (lEntity.startsWith("#")) {
                    try {
                        // "#x41" and "#65" both give "A"; a code point above U+FFFF gives a
                        // surrogate pair.
                        int lCode = (lEntity.startsWith("#x") || lEntity.startsWith("#X"))
                                ? Integer.parseInt(lEntity.substring(2), 16)
                                : Integer.parseInt(lEntity.substring(1));
                        lValue = new String(Character.toChars(lCode));
                    }
                    catch (IllegalArgumentException e) {
                        // A bad number or code point leaves the reference as text.
                        lValue = null;
                    }
                }
                if (lValue != null) {
                    lText.append(lValue);
                    i = lSemicolon + 1;
                    continue;
                }
            }
            // Unknown entities such as "&nbsp;" are copied unchanged, '&' included.
            lText.append(c);
            i++;
        }
        return lText.toString();
    }

    /** Escapes a text for a JSON string value (between the double quotes). */
    public static String escapeJsonValue(String pText)
    {
        if (pText == null) {
            return "";
        }
        StringBuilder lText = new StringBuilder(pText.length() + 16);
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            switch (c) {
                case '"':  lText.append("\\\""); break;
                case '\\': lText.append("\\\\"); break;
                case '\n': lText.append("\\n");  break;
                case '\r': lText.append("\\r");  break;
                case '\t': lText.append("\\t");  break;
                case '\b': lText.append("\\b");  break;
                case '\f': lText.append("\\f");  break;
                default:
                    if (c < 0x20) {
                        lText.append(String.format("\\u%04x", (int) c));
                    }
                    else {
                        lText.append(c);
                    }
            }
        }
        return lText.toString();
    }

    /** Escapes a text for a CDATA section: a "]]>" inside it is split over two sections. */
    public static String escapeStringForCDATA(String pText)
    {
        if (pText == null) {
            return "";
        }
        // e.g. "a]]>b" gives "a]]]]><![CDATA[>b": one section ends after "]]", the next starts
        // with ">"; the caller writes the outer "<![CDATA[" and "]]>".
        return pText.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Escapes a text for a SQL string literal of the database (MariaDB/MySQL rules).
     */
    public static String escapeStringForDatabase(String pText)
    {
        return CSqlUtils.escapeStringForDatabase(pText, (short) 4);
    }

    /** Escapes a text to be matched literally by a regular expression, or used literally as a replacement. */
    public static String escapeStringforRegex(String pText)
    {
        if (pText == null) {
            return "";
        }
        StringBuilder lText = new StringBuilder(pText.length() + 8);
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            // '\\' and '$', which a replacement string reads as syntax, are in the list too; e.g.
            // "a.b" gives "a\\.b".
            if (REGEX_SPECIAL_CHARACTERS.indexOf(c) >= 0) {
                lText.append('\\');
            }
            lText.append(c);
        }
        return lText.toString();
    }

    /** Escapes a value of an HTTP query parameter (form encoding, UTF-8: a space gives '+'). */
    public static String escapeURIParameters(String pText)
    {
        if (pText == null) {
            return "";
        }
        try {
            // e.g. "a b+c" gives "a+b%2Bc".
            return URLEncoder.encode(pText, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not reached.
            return pText;
        }
    }

    /** Percent-encodes a text for a URI (UTF-8; only letters, digits and "-_.~" stay, a space gives %20). */
    public static String escapeURIString(String pText)
    {
        // After URLEncoder a '+' only stands for a space, since a real '+' is already %2B; e.g. "a
        // b*~" gives "a%20b%2A~".
        return escapeURIParameters(pText).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** Percent-encodes a text put into a URL (e.g. an issue key in a URL pattern); as escapeURIString. */
    public static String escapeURLString(String pText)
    {
        return escapeURIString(pText);
    }
}
