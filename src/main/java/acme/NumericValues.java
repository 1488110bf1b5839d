package acme;

/**
 * Defect code tables, read as NumericValues.X or inherited by the classes that implement it.
 * The tables are the ones DefectDataSource holds: statuses (LEVELS_LONG), severities
 * (LEVELS_ALT), priorities (LEVELS_SHORT) and reproducibilities (PRIORITIES_SHORT).
 */
public interface NumericValues extends DefectDataSource
{
}
