/*
 * Loads startup data on a background thread while reporting progress to the main frame's progress
 * bar, then closes the loading frame and shows the main window. retrieveData builds the dashboard
 * task tree and loads the calendar tree, publishing steps of 10, 98 and 100. process shows the
 * latest step on the event thread, and done logs the elapsed time before switching windows.
 */
package com.zenrano.xstudio.gui;
import acme.AppSettings;

import acme.AppContext;
import acme.ServiceLocator;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.List;

import javax.swing.SwingWorker;

public class TreeLoadWorker extends SwingWorker<Boolean, EntryInfo> {

	/**
	 * Set when the worker object is created, so the logged duration runs from construction to
	 * done, including any wait before execute.
	 */
	long startTime = CCalendarUtils.getCurrentTimeMillis();
	final MainFrame mainFrame;

	public TreeLoadWorker(MainFrame parentFrame) {
		mainFrame = parentFrame;
	}

	@Override
	public Boolean doInBackground() {
		return retrieveData();
	}

	public Boolean retrieveData() {
		publish(new EntryInfo(mainFrame, "Retrieving data...", 10));

		CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true,
				"[mainframe     ]  ",
				"--> dashboard task tree");

		// When reached through doInBackground, this construction runs on the worker thread rather
		// than the event thread.
		mainFrame.dashboardTaskTree = new DashboardTaskTreeContainer(mainFrame);

		publish(new EntryInfo(mainFrame, "Retrieving data...", 98));

        ServiceLocator.getTreeManager().loadCalendarTree();

        publish(new EntryInfo(mainFrame, "All data have been retrieved successfully", 100));
        CUtils.sleep(1);

		return true;
	}

	@Override
	protected void process(List<EntryInfo> chunks) {
		// SwingWorker can merge several published steps into one call; only the newest is shown.
		// For example, if 10 and 98 arrive together, the bar jumps straight to 98.
		EntryInfo info = chunks.get(chunks.size() - 1);
		mainFrame.progressBar.setValue(info.index);
		mainFrame.progressBar.setString(info.name);
		mainFrame.progressBar.repaint();
		mainFrame.progressBar.revalidate();
	}

	@Override
	protected void done() {
		long endTime = CCalendarUtils.getCurrentTimeMillis();

        CTraceUtils.trace((short) 3,
        		AppSettings.traceLevel, true,
                "[mainframe     ]  ",
                "---------------------------------");
        CTraceUtils.trace((short) 3,
        		AppSettings.traceLevel, true,
                "[mainframe     ]  ",
                "Time to retrieve trees: "
                		+ CCalendarUtils.millisTimeToDurationString(endTime
                                - startTime));
        CTraceUtils.trace((short) 3,
        		AppSettings.traceLevel, true,
                "[mainframe     ]  ",
                "---------------------------------");

		// done runs on the event thread after doInBackground returns; the loading frame is
		// disposed before the main window is shown.
		mainFrame.frame.dispose();

        CStudioMain.showMainWindow();
	}
}
