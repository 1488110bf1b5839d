package acme;

/**
 * A data holder for a boolean.
 */
public class BooleanHolder implements ImportTask {
    /**
     * Immutable: the flag is set once in the constructor and only read afterwards.
     */
    private final boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
