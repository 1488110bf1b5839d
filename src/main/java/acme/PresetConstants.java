/*
 * Exposes three preset short values, 10, 20 and 30, as a shared array.
 */
package acme;

public interface PresetConstants {
	public static short[] presetValues = new short[] { 10, 20, 30 };
}
