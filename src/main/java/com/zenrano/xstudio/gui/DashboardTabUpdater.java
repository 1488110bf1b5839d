/*
 * Wraps the main frame's second dashboard panel in a scroll pane with a 10-pixel left margin,
 * installs it as the tab at index 2 of the frame's content tabs, refreshes that tabbed pane and
 * prints its content.
 */
package com.zenrano.xstudio.gui;

import acme.ResultsTabsPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class DashboardTabUpdater implements Runnable {
    final MainFrame mainFrame;

    DashboardTabUpdater(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public void run() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(mainFrame.dashboardSecondPanel.getPanel(), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Index 2 is the third tab, so Swing throws IndexOutOfBoundsException if the tabbed pane
        // holds fewer than three tabs.
        mainFrame.contentTabs.setComponentAt(2, scrollPane);
        mainFrame.contentTabs.revalidate();
        mainFrame.contentTabs.updateUI();

        ResultsTabsPanel.printTabbedPanecontent(mainFrame.contentTabs);
    }
}
