/*
 * Holds one immutable short code, set at construction, with no accessor.
 */
package acme;

public class ShortValueHolder4 implements ImportTask {
	
	private final short code;

	public ShortValueHolder4(short code) {
		this.code = code;
	}
}
