/*
 * Keeps one short value, fixed at construction, as an ImportTask.
 */
package acme;

public class ShortValueHolder2 implements ImportTask {
	private final short value;

	public ShortValueHolder2(short value) {
		this.value = value;
	}
}
