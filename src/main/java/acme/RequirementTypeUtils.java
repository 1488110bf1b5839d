package acme;

/**
 * Requirement type helpers for the requirement tree statistics: the type counts of a requirement
 * node are kept in an array sized and ordered like SizeConstants.LARGE_SIZES, so a type id (1-based,
 * as table_req_type numbers them) is turned into the code at its place in that table.
 */
public class RequirementTypeUtils
{
    /**
     * The code a requirement type id is counted under, or null when the id has no place in the
     * table (no type, -1, or an id beyond the table): such a requirement adds to no type count.
     */
    public static Short toTypeValue(int pTypeId)
    {
        // This rejects 0, -1 and ids past the end, so the index below is always in range.
        if (pTypeId < 1 || pTypeId > SizeConstants.LARGE_SIZES.length) {
            return null;
        }
        // Ids are 1-based: id 1 reads LARGE_SIZES[0], and with 5 entries id 5 is the last one
        // accepted.
        return SizeConstants.LARGE_SIZES[pTypeId - 1];
    }
}
