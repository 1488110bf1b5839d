package acme;

/**
 * Cell value of a progress column: the completed amount out of the total. The cell renderer draws
 * the bar from the row's node; this value is what the table holds and shows as text.
 */
public class ProgressValue implements ImportTask {

	private final double completed;
	private final short total;

	public ProgressValue(double completed, short total) {
		this.completed = completed;
		this.total = total;
	}

	@Override
	public String toString() {
		// Shows e.g. "2.5/10": the double completed prints with decimals, the short total without.
		return completed + "/" + total;
	}
}
