package acme;

/**
 * Marker interface of the classes that serve the bug-tracking connectors' stored data; it
 * declares nothing.
 */
public interface ConnectorConstants
{
}
