/*
 * exercises CUtils helpers: filters that test the elements of a raw Vector against one value, set
 * operations and sorting on Vectors, ordering of maps by key or value, growing arrays, result
 * codes and the testcase status merge rules, colour computation and a few small parsers. Inputs
 * are built with vector, which copies varargs into a raw Vector, so results are compared with
 * Vector.equals, element by element and in order.
 */
package com.zenrano.xcommon.utils;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class CUtilsTest
{
    private static Vector vector(Object... pElements)
    {
        Vector lVector = new Vector();
        for (Object lElement : pElements) {
            lVector.add(lElement);
        }
        return lVector;
    }

    @Test
    public void multiValuedFilters()
    {
        Vector lNumbers = vector(3, 10);
        // with [3, 10], the 3 alone makes "less than 5" true, and no element exceeds 10.
        assertTrue(CUtils.integerVectorLessThanInteger(lNumbers, 5));
        assertFalse(CUtils.integerVectorMoreThanInteger(lNumbers, 10));
        assertTrue(CUtils.integerVectorEqualsInteger(lNumbers, 10));
        assertFalse(CUtils.integerVectorDiffersInteger(lNumbers, 10));
        Vector lTexts = vector("Firefox", "Chrome");
        // string filters ignore case: "chrome" matches "Chrome" and "fire" starts "Firefox".
        assertTrue(CUtils.stringVectorEqualsString(lTexts, "chrome"));
        assertTrue(CUtils.stringVectorDiffersString(lTexts, "edge"));
        assertTrue(CUtils.stringVectorStartsWithString(lTexts, "fire"));
        assertTrue(CUtils.stringVectorEndsWithString(lTexts, "ome"));
        assertFalse(CUtils.stringVectorContainsString(lTexts, "xyz"));
    }

    @Test
    public void vectorsMapsAndArrays()
    {
        // the intersection follows the first vector's order, giving [2, 3] and not [3, 2].
        assertEquals(vector(2, 3), CUtils.vectorIntersection(vector(1, 2, 3), vector(3, 2, 5)));
        assertEquals(vector(1), CUtils.vectorMinus(vector(1, 2, 3), vector(3, 2)));
        assertEquals(vector(1, 2, 3), CUtils.vectorMergeUnique(vector(1, 2), vector(2, 3)));
        // the first occurrence of each value is kept, in place: [2, 1, 2] becomes [2, 1].
        assertEquals(vector(2, 1), CUtils.removeDuplicates(vector(2, 1, 2)));
        // sorting ignores case, so "B" falls between "a" and "c".
        assertEquals(vector("a", "B", "c"), CUtils.sortStringVector(vector("c", "B", "a")));
        // the sort is numeric: 2 comes before 10, where text order would put "10" first.
        assertEquals(vector(2, 10), CUtils.sortIntegerVector(vector(10, 2)));

        Hashtable lTable = new Hashtable();
        lTable.put(1, "zeta");
        lTable.put(2, "Alpha");
        lTable.put(3, vector("x", "y"));
        // a Vector value counts once per element: two plain values plus "x" and "y" give 4.
        assertEquals(4, CUtils.countNumberOfEntries(lTable));
        lTable.remove(3);
        // ordering by value puts "Alpha" before "zeta", so key 2 comes out before key 1.
        Iterator lKeys = CUtils.sortMapByValue(lTable).keySet().iterator();
        assertEquals(2, lKeys.next());
        assertEquals(1, lKeys.next());
        Map lByKey = CUtils.sortMapByKey(lTable);
        assertEquals(1, lByKey.keySet().iterator().next());
        // the index is the key's position in the table's own iteration order, so the loop finds
        // that position instead of assuming one.
        int lIndex = CUtils.getHashtableKeyIndex(lTable, 2);
        int i = 0;
        for (Object lKey : lTable.keySet()) {
            if (lKey.equals(2)) {
                assertEquals(i, lIndex);
            }
            i++;
        }
        assertEquals(-1, CUtils.getHashtableKeyIndex(lTable, 9));

        // the second argument is added to the length, 2 + 2 = 4, and existing elements stay at
        // their indexes; the int version gives 1 + 2 = 3.
        String[] lNames = CUtils.resizeArray(new String[] {"a", "b"}, 2);
        assertEquals(4, lNames.length);
        assertEquals("b", lNames[1]);
        assertEquals(3, CUtils.resizeArray(new int[] {1}, 2).length);
    }

    @Test
    public void resultsAndMergeRules()
    {
        assertEquals("success", CUtils.resultToString((short) 1));
        assertEquals("Not executed", CUtils.resultToUserString((short) 0));
        // best mode: a success replaces a failure, not the reverse; a tie goes to the latest
        assertTrue(CUtils.isTestcaseStatusBetter((short) 2, (short) 1, 100L, 50L));
        assertFalse(CUtils.isTestcaseStatusBetter((short) 1, (short) 2, 100L, 200L));
        assertTrue(CUtils.isTestcaseStatusBetter((short) 1, (short) 1, 100L, 200L));
        assertTrue(CUtils.isTestcaseStatusWorst((short) 1, (short) 2, 100L, 50L));
        assertFalse(CUtils.isTestcaseStatusWorst((short) 2, (short) 1, 100L, 200L));
    }

    @Test
    public void coloursAndSmallRules()
    {
        // six lowercase hex digits, two per channel, without a leading '#'.
        assertEquals("ff8000", CUtils.getColorHexHtmlRepresentation(new Color(255, 128, 0)));
        // value 50 within 0..100 gives the point halfway between WHITE and BLACK, 255 × 0.5 =
        // 127.5 rounded to 128 per channel; 200, past 150, yields BLUE as it is.
        Color lColor = CUtils.computeColor(Color.WHITE, Color.BLACK, Color.RED, Color.BLUE, 0, 100, 150, (short) 50);
        assertEquals(new Color(128, 128, 128), lColor);
        assertEquals(Color.BLUE, CUtils.computeColor(Color.WHITE, Color.BLACK, Color.RED, Color.BLUE, 0, 100, 150, (short) 200));
        // weight 0.8 goes to the first colour: red 255 × 0.8 = 204, blue 255 × 0.2 = 51.
        assertEquals(new Color(204, 0, 51), CUtils.computeMiddleOfTwoColor(Color.RED, Color.BLUE, 0.8));
        assertEquals(3.14, CUtils.roundTo2Decimals(3.14159), 0.0);
        // spaces around the digits are accepted; a decimal point is not.
        assertTrue(CUtils.isAnInteger(" 42 "));
        assertFalse(CUtils.isAnInteger("4.2"));
        assertTrue(CUtils.isAConnectorVirtualFolder(-1000));
        assertFalse(CUtils.isAConnectorVirtualFolder(12));
        // the value is XML-escaped inside the attribute, '&' becoming "&amp;"; a null map gives an
        // empty string.
        assertEquals("digest=\"a&amp;b\"", CUtils.getDigest(new java.util.HashMap(java.util.Collections.singletonMap(5, "a&b")), 5));
        assertEquals("", CUtils.getDigest(null, 5));

        // options are split on spaces and each one at its first '=' only, so b receives "x=y".
        CUtils.setJavaVMProperties("-Dxstudio.test.a=1 -Dxstudio.test.b=x=y");
        assertEquals("1", System.getProperty("xstudio.test.a"));
        assertEquals("x=y", System.getProperty("xstudio.test.b"));
    }
}
