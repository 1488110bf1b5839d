/*
 * An empty class whose only trait is that it implements ImportTask.
 */
package acme;

public class PlaceholderMarker implements ImportTask {
}
