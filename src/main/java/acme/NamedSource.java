/*
 * Contract for any object that can report its name as a string.
 */
package acme;

public interface NamedSource {

	public String getName ();
}
