/*
 * Left-aligned grid label whose icon shows whether an item is ready for an automated run; the
 * state given to the constructor cannot change, and isReady reports it.
 */
package com.zenrano.xstudio.gui;

import acme.BugTrackerConnector;

import com.zenrano.xcommon.IConstantsResults;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class AutomatedRunLabel extends JLabel implements BugTrackerConnector, IConstantsResults {

    private final short state;

    public AutomatedRunLabel(short state) {
        this.state = state;

        // Only state 1 counts as ready; every other value, including 0 and negatives, shows the
        // not-ready icon. For example, state 2 gives NOT_READY_FOR_AUTOMATED_RUN_GRID.
        switch (this.state) {
            case 1:
                setIcon(ElementIconLoader.getPreloadedIcon("READY_FOR_AUTOMATED_RUN_GRID"));
                break;
            default:
                setIcon(ElementIconLoader.getPreloadedIcon("NOT_READY_FOR_AUTOMATED_RUN_GRID"));
                break;
        }

        setHorizontalAlignment(SwingConstants.LEFT);
    }

    public short getState() {
        return state;
    }

    public boolean isReady() {
        return state == 1;
    }
}
