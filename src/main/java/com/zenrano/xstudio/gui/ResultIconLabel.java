/*
 * Left-aligned grid label showing the icon for one result state code, chosen once in the
 * constructor; getResultState returns the code it was built with.
 */
package com.zenrano.xstudio.gui;

import acme.BugTrackerConnector;

import com.zenrano.xcommon.IConstantsResults;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ResultIconLabel extends JLabel implements BugTrackerConnector, IConstantsResults {

    private final short resultState;

    public ResultIconLabel(short resultState) {
        this.resultState = resultState;

        // Codes 0 to 4, 6 and 8 each have their own icon; 5, 7 and any other value fall to the
        // default branch.
        switch (this.resultState) {
            case 0:
                setIcon(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED_GRID"));
                break;
            case 1:
                setIcon(ElementIconLoader.getPreloadedIcon("RESULTSUCCESS_GRID"));
                break;
            case 2:
                setIcon(ElementIconLoader.getPreloadedIcon("RESULTFAILURE_GRID"));
                break;
            case 3:
                setIcon(ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE_GRID"));
                break;
            case 4:
                setIcon(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE_GRID"));
                break;
            case 6:
                setIcon(ElementIconLoader.getPreloadedIcon("RESULTUNKNOWN_GRID"));
                break;
            case 8:
                setIcon(ElementIconLoader.getPreloadedIcon("RESULTINFO_GRID"));
                break;
            // Example: state 5 or -1 shows UNKNOWN_GRID, which is a different icon from the
            // RESULTUNKNOWN_GRID used for code 6.
            default:
                setIcon(ElementIconLoader.getPreloadedIcon("UNKNOWN_GRID"));
                break;
        }

        setHorizontalAlignment(SwingConstants.LEFT);
        // Adds one pixel of empty space on the left and right of the icon, with none above or
        // below.
        setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
    }

    public short getResultState() {
        return resultState;
    }

}
