package acme;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoveringArrayGeneratorTest
{
    /** the pairwise array covers every value pair of every two parameters, in fewer rows than all combinations */
    @Test
    public void everyPairOfValuesIsCovered()
    {
        int[] lLevels = new int[] {3, 4, 2, 3};
        // The fixed seed makes the generated rows the same on every run.
        CoveringArrayGenerator lGenerator = new CoveringArrayGenerator(lLevels, 42L);
        // Both tests call reset before reading the matrix.
        lGenerator.reset();
        int[][] lRows = lGenerator.getMatrix();
        // 72 is every combination: 3 * 4 * 2 * 3.
        assertEquals(72, lGenerator.getScale());
        assertTrue(lRows.length > 0 && lRows.length < 72);
        for (int a = 0; a < lLevels.length; a++) {
            for (int b = a + 1; b < lLevels.length; b++) {
                for (int va = 0; va < lLevels[a]; va++) {
                    for (int vb = 0; vb < lLevels[b]; vb++) {
                        boolean lFound = false;
                        for (int[] lRow : lRows) {
                            assertTrue(lRow[a] >= 0 && lRow[a] < lLevels[a]);
                            lFound |= lRow[a] == va && lRow[b] == vb;
                        }
                        assertTrue("pair " + a + "=" + va + ", " + b + "=" + vb, lFound);
                    }
                }
            }
        }
    }

    /** a single parameter has no pairs to cover: the array is empty */
    @Test
    public void singleParameterGivesNoRows()
    {
        // With one parameter there are no two columns to pair, so nothing needs covering.
        CoveringArrayGenerator lGenerator = new CoveringArrayGenerator(new int[] {5}, 1L);
        lGenerator.reset();
        assertEquals(0, lGenerator.getMatrix().length);
    }
}
