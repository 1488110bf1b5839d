package acme;

/**
 * Marker interface of the engines, panels and threads that take part in the database work
 * (implemented throughout the client and the server; it declares nothing).
 */
public interface ImportTask
{
}
