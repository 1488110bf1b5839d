package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * This class implements the ActionListener interface
 * for a Timer object that will keep track of the countdown.
 */
public class CountdownTimerListener
implements IConstantsResults, ActionListener
{
	public MessageDialog owner;
	private boolean running;
	
	/**
	 * the limit in milliseconds
	 */
	private int limit;
	private long startTime;
	private final JProgressBar progressBar;
	private final JLabel label;

	/**
	 * The constructor
	 */
	public CountdownTimerListener(MessageDialog owner)
	{
		this.running = true;
		this.owner = owner;
		this.progressBar = this.owner.getProgressBar();
		this.label = this.owner.getTimerLabel();
	}
	
	/**
	 * Sets up the limit and starts the countdown mechanism
	 */
	public void start()
	{		
		// A mode of zero or less means no limit: the bar is hidden and the label only counts up.
		this.limit = this.owner.getMode();
		this.startTime = System.currentTimeMillis();
		if (this.limit > 0)
		{
			this.progressBar.setMaximum(this.limit);
			this.progressBar.setVisible(true);
		}
		else
		{
			this.progressBar.setVisible(false);
		}
	}

	/**
	 *  Manages a milliseconds time increment
	 * @param e the event
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{	
		if (this.running)
		{
			// Elapsed time is narrowed to int, so a run longer than about 24.8 days wraps to a
			// negative value.
			int t = (int)( System.currentTimeMillis() - this.startTime);
			if (this.limit > 0)
			{
				// Past the limit the bar is pinned to its maximum rather than set to t, which
				// would be out of range.
				if (t > this.limit)
				{
					this.progressBar.setValue(this.progressBar.getMaximum());
					this.label.setText("<html><body><font color=\"red\">Timer: "+CCalendarUtils.millisTimeToDurationString(t)+" (expired)</font></body></html>");
					// This sleep blocks the thread that fires the timer for two seconds so the red
					// "expired" text stays readable before the dialog closes.
					CUtils.sleep(2000L);
					this.owner.closeDialog();
				}
				else
				{
					this.progressBar.setValue(t);
					this.label.setText("Timer: "+CCalendarUtils.millisTimeToDurationString(t,false,false)+" / "+CCalendarUtils.millisTimeToDurationString(this.limit,false,false));
				}
			}
			else
			{
				this.label.setText("Time elapsed: "+CCalendarUtils.millisTimeToDurationString(t,false,false));
			}
		}
	}
	
	/**
	 * Sets the state 
	 * @param running the state
	 */
	public void setRunning(boolean running)
	{
		// When false, ticks are ignored but the start time is kept, so elapsedMillis still grows.
		this.running = running;
	}

	/**
	 * @return the milliseconds elapsed since the start time
	 */
	public int elapsedMillis()
	{
		return (int)( System.currentTimeMillis() - this.startTime);
	}

	public void setStartTime(long time)
	{
		this.startTime = time;
	}
}
