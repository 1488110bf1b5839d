package com.zenrano.xstudio.gui;

import acme.AppSettings;

import com.zenrano.xcommon.utils.CCalendarUtils;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;

/**
 * Records the time of the latest dispatched AWT event.
 */
public class EventTimeListener implements AWTEventListener {

	/**
	 * Every dispatched AWT event overwrites the shared startup time with the current time, so
	 * after registration the field holds the time of the most recent event rather than the launch
	 * time.
	 */
	@Override
	public void eventDispatched(AWTEvent paramAWTEvent) {
		AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
	}
}
