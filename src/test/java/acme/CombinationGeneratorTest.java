/*
 * Checks that CombinationGenerator lists each combination of value indexes exactly once, and flags
 * and caps a matrix that would grow too large.
 */
package acme;

import static org.junit.Assert.*;

import org.junit.Test;

public class CombinationGeneratorTest
{
    @Test
    public void allCombinationsAreEnumeratedOnceEach()
    {
        CombinationGenerator lGenerator = new CombinationGenerator(new int[] {2, 3, 4});
        lGenerator.reset();
        // 2 x 3 x 4 = 24 rows, which stays under the cap, so isDirty is false.
        assertEquals(24, lGenerator.getScale());
        assertFalse(lGenerator.isDirty());
        java.util.Set<String> lRows = new java.util.HashSet<String>();
        for (int[] lRow : lGenerator.matrix)
        {
            assertTrue(lRow[0] < 2 && lRow[1] < 3 && lRow[2] < 4);
            lRows.add(java.util.Arrays.toString(lRow));
        }
        assertEquals(24, lRows.size());
    }

    @Test
    public void tooManyCombinationsAreFlaggedAndCapped()
    {
        // 100 x 100 x 100 = 1,000,000 combinations, so the generator is flagged dirty and its
        // scale is held at 10000.
        CombinationGenerator lGenerator = new CombinationGenerator(new int[] {100, 100, 100});
        assertTrue(lGenerator.isDirty());
        assertEquals(10000, lGenerator.getScale());
    }
}
