/*
 * Single action a caller runs with no arguments and no result.
 */
package acme;

public interface Callback {
	public void execute();
}
