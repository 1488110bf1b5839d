/*
 * Constant size lists and a default pair of shorts for implementing classes.
 */
package acme;

public interface SizeConstants {
	public final Short[] SMALL_SIZES = { 10, 20, 30 };
	public final Short[] MEDIUM_SIZES = { 10, 20, 30 };
	public final Short[] LARGE_SIZES = { 10, 20, 30, 40, 50 };

	public final short[] DEFAULT_PAIR = { 1, 2 };

}
