/*
 * Callback with a single method that receives one String message.
 */
package acme;

public interface StringCallback {
	
	public void accept(String message);

}
