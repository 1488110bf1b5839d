package acme;

/**
 * Delete query templates for tag link rows; the #...# markers are replaced with table, field and
 * value text before execution.
 */
public interface TagQueries
{
	/**
	 * The inner subquery is wrapped in a derived table "tmp" so the outer DELETE does not select
	 * from the table it deletes from, which some databases reject. The inner and outer tag_id
	 * filters both use the fixed tag id 10, so they select the same tag links.
	 */
	static final String			deleteTagsQuery						= "DELETE FROM #table_name#_tag "
			+ "WHERE link_id IN ("
			+ "    SELECT tmp.lid"
			+ "    FROM ("
			+ "          SELECT DISTINCT #table_name#.link_id AS lid"
			+ "         FROM #table_name#, #table_name#_tag"
			+ "          WHERE #table_name#.link_id = #table_name#_tag.link_id"
			+ "          AND #reference_field_name# = #reference_field_value#"
			+ "          AND tag_id = "
			+ 10
			+ "         ) tmp "
			+ ") AND tag_id = " + 10;

	/**
	 * Same as deleteTagsQuery but restricted by one additional index field.
	 */
	static final String			deleteTagsByIndexQuery				= "DELETE FROM #table_name#_tag "
			+ "WHERE link_id IN ("
			+ "    SELECT tmp.lid"
			+ "    FROM ("
			+ "          SELECT DISTINCT #table_name#.link_id AS lid"
			+ "         FROM #table_name#, #table_name#_tag"
			+ "          WHERE #table_name#.link_id = #table_name#_tag.link_id"
			+ "          AND #reference_field_name# = #reference_field_value#"
			+ "          AND #index_field_name# = #index_field_value#"
			+ "          AND tag_id = "
			+ 10
			+ "         ) tmp "
			+ ") AND tag_id = " + 10;

	/**
	 * Same as deleteTagsQuery but restricted by two additional index fields.
	 */
	static final String			deleteTagsByTwoIndexQuery			= "DELETE FROM #table_name#_tag "
			+ "WHERE link_id IN ("
			+ "    SELECT tmp.lid"
			+ "    FROM ("
			+ "          SELECT DISTINCT #table_name#.link_id AS lid"
			+ "         FROM #table_name#, #table_name#_tag"
			+ "          WHERE #table_name#.link_id = #table_name#_tag.link_id"
			+ "          AND #reference_field_name# = #reference_field_value#"
			+ "          AND #index1_field_name# = #index1_field_value#"
			+ "          AND #index2_field_name# = #index2_field_value#"
			+ "          AND tag_id = "
			+ 10
			+ "         ) tmp "
			+ ") AND tag_id = " + 10;
}
