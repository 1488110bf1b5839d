/*
 * Holds a progress count (start, current and total) together with a text message. setProgress and
 * advance both rebuild the message from a localization term. One term is used while current is
 * below total and another once it reaches or passes it. The plain setters change only the numbers
 * and leave the message as it was.
 */
package acme;

public class ProgressCounter {
	private long total, start, current;
	private String message;

	/**
	 * Defaults to a total of 100 with start and current at 0 and an empty message.
	 */
	public ProgressCounter() {
		this(0, 100, 0, "") ;
	}
	
	public ProgressCounter(long start, long total, long current, String message) {
		this.start = start ;
		this.total = total ;
		this.current = current ;
		this.message = message ;
	}

	public String toString() {
		return current + "/" + total + " (" + message + ")" ;
	}

	public void setProgress(long current) {
		this.current = current ;
		if (this.current < total) {
			this.message = AppContext.localization.getTerm("thread.message.Running_testcase",
												 "" + this.current, "" + total) ;
		} else {
			this.message = AppContext.localization.getTerm("thread.message.Terminated_test_campaign",
					 "" + this.current, "" + total) ;		}
	}

	/**
	 * Adds to current rather than replacing it, then picks the message the same way as
	 * setProgress. For example, with total 100 and current 60, advance(40) gives 100, which is not
	 * below 100, so the terminated term is used.
	 */
	public void advance(long l) {
		this.current += l ;
		if (this.current < total) {
			this.message = AppContext.localization.getTerm("thread.message.Running_testcase",
												 "" + this.current, "" + total) ;
		} else {
			this.message = AppContext.localization.getTerm("thread.message.Terminated_test_campaign",
					 "" + this.current, "" + total) ;
		}
	}
	
	public long getTotal() { return total ; }
	public long getStart() { return start ; }
	public long getCurrent() { return current ; }
	public String getMessage() { return message ; }

	public void setTotal(long total) { this.total = total ; }
	public void setStart(long start) { this.start = start ; }
	/**
	 * Unlike setProgress, this leaves message unchanged, so toString can show a stale message.
	 */
	public void setCurrent(long current) { this.current = current ; }

	public void addTotal(int i) { this.total += i ; }
}
