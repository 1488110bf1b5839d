package acme;

/**
 * Marker interface of the query builders that read sessions and their results (it declares
 * nothing).
 */
public interface SessionQueries
{
}
