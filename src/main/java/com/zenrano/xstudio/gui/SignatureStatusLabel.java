/*
 * Left-aligned grid label whose icon shows a signature verification state that is fixed at
 * construction.
 */
package com.zenrano.xstudio.gui;

import acme.BugTrackerConnector;

import com.zenrano.xcommon.IConstantsResults;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SignatureStatusLabel extends JLabel implements BugTrackerConnector, IConstantsResults {

    private final short signatureState;

    public SignatureStatusLabel(short signatureState) {
        this.signatureState = signatureState;

        // 1 shows the verified-OK icon and 2 the verified-KO icon; 0 and every other value fall
        // back to the not-verified icon.
        switch (this.signatureState) {
            case 1:
                setIcon(ElementIconLoader.getPreloadedIcon("SIGNATURE_VERIFIED_OK_GRID"));
                break;
            case 2:
                setIcon(ElementIconLoader.getPreloadedIcon("SIGNATURE_VERIFIED_KO_GRID"));
                break;
            default:
                setIcon(ElementIconLoader.getPreloadedIcon("SIGNATURE_NOT_VERIFIED_GRID"));
                break;
        }

        setHorizontalAlignment(SwingConstants.LEFT);
    }
}
