package acme;

/**
 * Interface for defining short values
 */
public interface ShortValues {

	/**
	 * Order matters to any index-based lookup into this array.
	 */
	public final static short[] values = {

		10,

		30 };
}
