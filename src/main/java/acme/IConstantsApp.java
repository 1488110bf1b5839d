package acme;

/**
 * Marker interface of the client-side import threads and cell renderers (it declares nothing).
 */
public interface IConstantsApp
{
}
