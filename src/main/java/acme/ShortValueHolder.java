package acme;

/**
 * Holds a short value.
 */
public class ShortValueHolder implements ImportTask {
	/**
	 * Set once in the constructor and never changed.
	 */
	private final short code;

	/**
	 * ShortValueHolder constructor.
	 * @param code
	 *            short value associated with this object
	 */
	public ShortValueHolder(final short code) {
		this.code = code;
	}
}
