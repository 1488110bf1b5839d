package acme;

/**
 * Numeric code tables shared by the engines and panels.
 */
public interface NumericValues
{
}
