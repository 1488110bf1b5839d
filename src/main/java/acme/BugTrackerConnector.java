package acme;

/**
 * Marker interface of the client components (labels, renderers, bars) and engines that take part
 * in the bug-tracking work; it declares nothing.
 */
public interface BugTrackerConnector
{
}
