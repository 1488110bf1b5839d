/*
 * Holds one short value, fixed at construction, as an ImportTask.
 */
package acme;

public class ShortValueTask implements ImportTask {
    private final short value;

    public ShortValueTask(short newValue) {
        this.value = newValue;
    }
}
