/*
 * Global AWT listener that sends mouse-wheel events from components nested inside the builder's
 * scroll pane to the scroll pane itself. Each wheel event from a descendant is copied field by
 * field, with the scroll pane as the new source, and dispatched there, so the pane scrolls
 * wherever the pointer sits inside it.
 */
package com.zenrano.xlauncher.tabular_step_manual;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;

class CGuiBuilderClosure2 implements AWTEventListener {

	final CGuiBuilder builder;
	
	CGuiBuilderClosure2(CGuiBuilder builder) {
		this.builder = builder;
	}
	
	@Override
	public void eventDispatched(AWTEvent event) {
		Component source = (Component)event.getSource();
		// forward wheel events from inner components to the scroll pane so that it scrolls
		if (source != builder.scrollPane && SwingUtilities.isDescendingFrom(source, builder.scrollPane)) {
			// This cast requires that only mouse-wheel events reach the listener; any other event
			// type from a descendant would throw ClassCastException.
			final MouseWheelEvent originalEvent = (MouseWheelEvent)event;
			final MouseWheelEvent newEvent= new MouseWheelEvent(
					builder.scrollPane, 
					originalEvent.getID(),
					originalEvent.getWhen(),
					originalEvent.getModifiers(),
					originalEvent.getX(),
					originalEvent.getY(),
					originalEvent.getXOnScreen(),
					originalEvent.getYOnScreen(),
					originalEvent.getClickCount(),
					originalEvent.isPopupTrigger(),
					originalEvent.getScrollType(),
					originalEvent.getScrollAmount(),
					originalEvent.getWheelRotation()
			);
			// The copy's source is the scroll pane, which the source check skips, so the
			// redispatched event is not forwarded again.
			builder.scrollPane.dispatchEvent(newEvent);
		}
	}

}
