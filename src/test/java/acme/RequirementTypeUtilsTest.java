/*
 * toTypeValue maps type ids 1 to LARGE_SIZES.length onto statistics codes from 10 up to 50, and
 * returns null for any id outside that range.
 */
package acme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RequirementTypeUtilsTest
{
    @Test
    public void typeIdsMapOntoTheStatisticsCodesInOrder()
    {
        assertEquals(Short.valueOf((short) 10), RequirementTypeUtils.toTypeValue(1));
        assertEquals(Short.valueOf((short) 50), RequirementTypeUtils.toTypeValue(SizeConstants.LARGE_SIZES.length));
    }

    @Test
    public void noTypeOrUnknownTypeIsCountedNowhere()
    {
        // Both -1 and one past the last id fall outside the range, so both give null.
        assertNull(RequirementTypeUtils.toTypeValue(-1));
        assertNull(RequirementTypeUtils.toTypeValue(SizeConstants.LARGE_SIZES.length + 1));
    }
}
