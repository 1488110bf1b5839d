package acme;

/**
 * A triple <operand, comparator, operand> holding one condition.
 */
public class Triple implements ImportTask {
    /**
     * Immutable holder of one comparison, left operand, comparator, right operand, set only in the
     * constructor.
     */
    private Operand first, third;
    private FilterComparator second;


    public Triple(Operand op1, FilterComparator comparator, Operand op2) {
        this.first = op1;
        this.second = comparator;
        this.third = op2;
    }

    public Operand getFirst() {
        return first;
    }

    public FilterComparator getSecond() {
        return second;
    }

    public Operand getThird() {
        return third;
    }

    /** The left operand, as the expression editors and the filter worker name it. */
    public Operand getLeftOperand() {
        return first;
    }

    public FilterComparator getComparator() {
        return second;
    }

    public Operand getRightOperand() {
        return third;
    }

}
