/*
 * Shuts down the whole JVM with status 0 as soon as the window it is registered on gets a closing
 * request.
 */
package acme;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// ========================================================================= 
// auxiliary classes                                                     
// ========================================================================= 
final class ExitOnCloseAdapter extends WindowAdapter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent
	 * )
	 */
	@Override
	public void windowClosing(WindowEvent evt) {

		// Status 0 reports a normal exit, and this listener does no cleanup of its own before the
		// process ends.
		System.exit(0);

	}
}
