package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Asks the tester of a manual launcher one question at a time in a MessageDialog (kept open from
 * one question to the next) and waits for the answer. The pressed button is turned into the code
 * the launcher handles: 0 not executed, 1 success, 2 failure (and expired timer), 4 not executable,
 * 10 previous test, 11 previous testcase, 12 rewind, 14 next testcase, 15 next test, 20 create a
 * defect, 21 link to a defect. Pause and resume only stop and restart the timer.
 */
public class TreeFilterOwner
{
	private final MessageDialog dialog;

	/**
	 * The geometry is the one saved by the previous dialog (null and -1 the first time).
	 */
	public TreeFilterOwner(Frame parent, Point location, Dimension size, int dividerLocation)
	{
		dialog = new MessageDialog(parent, this, location, size, dividerLocation);
	}

	/**
	 * Asks with no time limit and no comment field.
	 */
	public short askUser(String title, String message, String headerText, String bodyHtml, int buttonFlags, int focusCode)
	{
		return askUserFull(title, message, headerText, bodyHtml, buttonFlags, focusCode, 0, false);
	}

	/**
	 * Shows the question and blocks until a button is pressed or the time limit (milliseconds, 0
	 * or less for none) has expired.
	 */
	public short askUserFull(final String title, final String message, final String headerText, final String bodyHtml,
			final int buttonFlags, final int focusCode, final int timeout, final boolean commentEnabled)
	{
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[manual dialog ]  ", "asking user: " + message + "...");
		runOnGui(new Runnable() {
			public void run() {
				dialog.setFocusCode(focusCode);
				dialog.showDialog(title, message, headerText, bodyHtml, buttonFlags, timeout, commentEnabled);
				dialog.startTimer();
			}
		});

		while (true)
		{
			int result = dialog.getResult();
			if (result == 32 || result == 64)
			{
				// pause or resume: the timer is stopped or restarted and the question stays open
				final int mode = result;
				dialog.setResult(-1);
				runOnGui(new Runnable() {
					public void run() {
						if (mode == 32) {
							dialog.pauseTimer();
						} else {
							dialog.resumeTimer();
						}
						dialog.refreshButtons(mode);
					}
				});
			}
			else if (result != -1)
			{
				runOnGui(new Runnable() {
					public void run() {
						dialog.finish();
					}
				});
				short code = toCode(result);
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[manual dialog ]  ", "user answer: " + result + " -> " + code);
				return code;
			}
			CUtils.sleep(100L);
		}
	}

	/**
	 * The comment typed with the last answer (null when the question had no comment field).
	 */
	public String getInputText()
	{
		return dialog.getComment();
	}

	/**
	 * The dialog window itself (for its cursor, its geometry and disposing it).
	 */
	public MessageDialog getKeyReader()
	{
		return dialog;
	}

	private static short toCode(int result)
	{
		switch (result)
		{
			case -2:     return 2;   // timer expired
			case 1:      return 10;  // previous test
			case 2:      return 11;  // previous testcase
			case 4:      return 12;  // rewind the testcase
			case 8:      return 14;  // next testcase
			case 16:     return 15;  // next test
			case 256:                // yes
			case 1024:               // submit
			case 4096:               // done
			case 8192:               // continue
			case 16384:  return 1;   // success
			case 512:                // no
			case 32768:  return 2;   // failure
			case 2048:               // cancel
			case 65536:  return 0;   // not executed
			case 131072: return 4;   // not executable
			case 262144: return 20;  // create a defect
			case 524288: return 21;  // link to a defect
			default:     return 2;
		}
	}

	private static void runOnGui(Runnable task)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			task.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(task);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException e)
		{
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[manual dialog ]  ", "dialog update failed: " + e.getCause());
		}
	}
}
