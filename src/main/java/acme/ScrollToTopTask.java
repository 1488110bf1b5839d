/*
 * Runnable that scrolls the owner frame's steps panel to its top by asking for the 1×1 rectangle
 * at its origin to be shown.
 */
package acme;

import java.awt.Rectangle;

class ScrollToTopTask
	implements Runnable
	{
	final ExecutionDetailsFrame	owner;

	ScrollToTopTask(final ExecutionDetailsFrame owner)
		{
		this.owner = owner;
		}

	@Override
	public void run()
		{
		this.owner
			.stepsPanel
				.scrollRectToVisible(
					new Rectangle(
						0,
						0,
						1,
						1));
		}
	}
