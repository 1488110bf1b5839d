/*
 * Drives a progress bar from a Swing timer. start() reads the session's statistics total, uses it
 * as the bar maximum, and registers a ProgressUpdater2 that is given this tracker and the timer.
 */
package acme;

import javax.swing.JProgressBar;
import javax.swing.Timer;

public class ProgressTracker implements ImportTask {

	private final TreeFactory source;
	private final JProgressBar progressBar;
	private int total;
	private final FilterPanel context;
	private Timer timer;

	public ProgressTracker(TreeFactory source, JProgressBar progressBar,
			FilterPanel context) {
		this.source = source;
		this.progressBar = progressBar;
		this.context = context;
	}

	public void start() {
		this.total = (int) source.getSessionData().getStatistics()
				.getTotal();
		this.progressBar.setMaximum(this.total);

		// Created with a 700 ms delay and no listener; the updater is attached before start(), so
		// the first tick already reaches it.
		this.timer = new Timer(700, null);

		ProgressUpdater2 progressTask = new ProgressUpdater2(this, timer);

		this.timer.addActionListener(progressTask);
		timer.start();
	}

	/**
	 * Getters
	 */
	public TreeFactory getSource() {
		return source;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public FilterPanel getContext() {
		return context;
	}
	// ~class
}
