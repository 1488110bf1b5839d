package com.zenrano.xcommon.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class CTextUtilsTest
{
    @Test
    public void attributeEscapingRoundTrips()
    {
        String lText = "a<b> & \"c\" 'd'\nnext";
        String lEscaped = CTextUtils.escapeAttributeString(lText);
        assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &apos;d&apos;&#010;next", lEscaped);
        assertEquals(lText, CTextUtils.unescapeAttributeString(lEscaped));
        assertEquals("x & y", CTextUtils.unescapeAttributeString("x &amp; y"));
        assertEquals("", CTextUtils.escapeAttributeString(null));
    }

    /** the view mode of a rich text: its escaped line break turns into a break */
    @Test
    public void pseudoHtmlOfTwoLinesHoldsABreak()
    {
        assertTrue(CConversionUtils.pseudoHtmlToHtml("red\ngreen", false).contains("red<br/>green"));
    }

    @Test
    public void jsonSqlAndCdataEscaping()
    {
        assertEquals("say \\\"hi\\\"\\n\\\\ \\u0001", CTextUtils.escapeJsonValue("say \"hi\"\n\\ \u0001"));
        assertEquals("O''Brien \\\\ x", CTextUtils.escapeStringForDatabase("O'Brien \\ x\u0000"));
        assertEquals("a]]]]><![CDATA[>b", CTextUtils.escapeStringForCDATA("a]]>b"));
        assertEquals("{\"a\":\"x\\u0002\"}", CTextUtils.replaceInvisibleCharactersInJson("{\"a\":\"x\u0002\"}"));
    }

    @Test
    public void uriEscaping()
    {
        assertEquals("a+b%26c%3Dd%C3%A9", CTextUtils.escapeURIParameters("a b&c=dé"));
        assertEquals("project%3D%22X%22%20ORDER", CTextUtils.escapeURIString("project=\"X\" ORDER"));
        assertEquals("ABC-12", CTextUtils.escapeURLString("ABC-12"));
    }

    @Test
    public void regexEscapingIsLiteralAsPatternAndAsReplacement()
    {
        String lPattern = "%a.b*(c)$%";
        String lReplacement = "x$1\\y";
        assertEquals("[x$1\\y]", ("[" + lPattern + "]").replaceAll(CTextUtils.escapeStringforRegex(lPattern), CTextUtils.escapeStringforRegex(lReplacement)));
    }

    @Test
    public void cuttingAndCleaning()
    {
        assertEquals("abc", CTextUtils.left("abcdef", 3));
        assertEquals("abc...", CTextUtils.leftWithIndicators("abcdef", 3));
        assertEquals("ef", CTextUtils.right("abcdef", 2));
        assertEquals("cd", CTextUtils.middle("abcdef", 2, 2));
        assertEquals(" x ", CTextUtils.searchFirstInString("a #LOOP_START# x #LOOP_STOP# b", "#LOOP_START#", "#LOOP_STOP#"));
        assertEquals("1, 2", CTextUtils.removeLeadingAndEndingBrackets("[1, 2]"));
        assertEquals("a;b", CTextUtils.removeLeadingAndEndingSemiColumns(";;a;b;"));
        assertEquals("a folder", CTextUtils.sentenceToLabel("  a\n folder ", 255));
        assertEquals("x/y\\z", CTextUtils.rereplaceForbiddenCharacters(CTextUtils.replaceForbiddenCharacters("x/y\\z")));
        assertFalse(CTextUtils.replaceForbiddenCharacters("x/y").contains("/"));
        assertEquals("report_a_b_.xls", CTextUtils.escapeFileName("report_a:b?.xls"));
        assertEquals(4, CTextUtils.indexOfRegex("step do this", "( |\n)do( |\n)"));
        assertEquals(-1, CTextUtils.indexOfRegex("undo", "( |\n)do( |\n)"));
        assertEquals("42", CTextUtils.unDoubleQuote(" \"42\" "));
        assertEquals("j*******@example.com", CTextUtils.obfuscateEmailAddress("john.doe@example.com"));
        assertEquals("Login (user=bob, pw=x)", CTextUtils.insertParamValues("Login", new String[] {"user", "pw"}, new String[][] {{"al", "y"}, {"bob", "x"}}, 1));
    }

    @Test
    public void passwordRules()
    {
        assertTrue(CTextUtils.doesTextHasMimumLength("abcd", 4));
        assertFalse(CTextUtils.doesTextHasMimumLength("abc", 4));
        assertTrue(CTextUtils.doesTextHasUppercaseCharacters("aB"));
        assertFalse(CTextUtils.doesTextHasLowercaseCharacters("AB1"));
        assertTrue(CTextUtils.doesTextHasNumberCharacters("a1"));
        assertTrue(CTextUtils.doesTextHasSpecialCharacters("a#"));
        assertFalse(CTextUtils.doesTextHasSpecialCharacters("a b"));
    }
}
