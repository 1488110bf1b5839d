/*
 * Shows a fixed list of string values as a snapping horizontal slider inside a form, one tick and
 * label per value. The slider position is an index into the values array, and getStringValue maps
 * it back to text. Each slider change marks the field as edited when the value differs from the
 * starting text. When the user releases the slider on a value not in the allowed list, the slider
 * jumps back to the starting position.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * This class encapsulates a <code>JSlider</code> component that is inserted within a
 * <code>FormItem</code> within a <code>FormPanel</code>.
 */
public class SliderStatusGenericItemCore extends FormField implements IConstantsStyle, ChangeListener
{
	/**
	 * Holds indexes 0 to labelCount-1, and each index picks the matching entry of values.
	 */
	private final JSlider slider;
	private final int initialIndex;
	private final int labelCount;

	private final String[] values;
	private final Vector allowedValues;
	private final FormPanel owner;

	/* Create an instance containing a <code>JSlider</code>, displaying a <code>JLabel</code> for each possible input value. */
	public SliderStatusGenericItemCore(
			String value, 
			boolean readonly, 
			JLabel[] labels, 
			String[] values, 
			Vector allowedValues, 
			FormPanel owner)
	{
		this.text = value;
		this.values = values;
		// When the starting text is not among values, indexOf returns -1 and the slider starts at
		// 0 instead.
		this.initialIndex = Math.max( 0, indexOf( text ) );
		this.allowedValues = allowedValues;
		this.owner = owner;
		labelCount = labels.length;
		
		// Uses one tick per label, so three labels give a range of 0 to 2.
		slider = new JSlider( SwingConstants.HORIZONTAL, 0, (labelCount-1)/*max*/, initialIndex );
		slider.addChangeListener( this );
		
		Hashtable dict =  new Hashtable();
		
		for (int i=0; i<labelCount; i++)
			dict.put( i, labels[i] );
		
		slider.setLabelTable( dict );
		
		slider.setMajorTickSpacing( 1 );
		slider.setPaintTicks( true );
		slider.setPaintLabels( true );
		slider.setPaintTrack( true );
		slider.setSnapToTicks( true );

		// compute usable slider width
		int labelLengthMax = 0;
		for (int i=0; i<labels.length; i++)
			labelLengthMax = Math.max( labelLengthMax, labels[i].getText().length() );
		
		// Uses a width that grows with label count and the longest label text, before scaling: 3
		// labels of at most 6 characters give 3 * 6 * 5 + 20 = 110, with a height of 50.
		slider.setPreferredSize( new CDimension( AppContext.scaleX, labelCount * labelLengthMax * 5 + 20, 50) );
		
		// A read-only field is built as a disabled slider with the read-only background.
		setEnabled2( !readonly );
	}

	@Override
	public JComponent getComponent()
	{
		return slider;
	}
	
	@Override
	public String getStringValue()
	{
		// The slider value is used directly as an index into values.
		return values[ slider.getValue() ];
	}

	@Override
	void setEnabled2(boolean b)
	{
		// keep track...
		this.enabled = b;
		slider.setEnabled( b );
		
		// The border is the same in both states; only the background colour changes.
		if ( b == false )
		{
			slider.setBackground( COLOR_FORM_READONLY_BG );
			slider.setBorder( UIManager.getBorder("TextField.border") );
		}
		else
		{
			slider.setBackground( COLOR_FORM_READWRITE_BG );
			slider.setBorder( UIManager.getBorder("TextField.border") );
		}
	}
	
	/* Find provided value in internal value array. */
	private int indexOf( String value )
	{
		for ( int i=0; i<values.length; i++ )
			if ( values[i].equals( value ) )
				return i;
			
		return -1;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// handle external variations...
		required = !text.equals( getStringValue() );
		if ( label != null )
			label.setBackground( required ? COLOR_FORMITEM_BEING_EDITED_BG : null );
		
		JSlider jl = (JSlider)e.getSource(); 
		// Drag updates only refresh the highlight; the allowed-value check waits until the thumb
		// is released.
		if ( !jl.getValueIsAdjusting() )
		{    
			// get slider selected value, the matching text value, and check with allowed values...
			String val = values[ jl.getValue() ];
			// Returns as soon as the value matches an allowed entry; if none matches, the slider
			// is reset to initialIndex.
			for (int i=0; i<allowedValues.size(); i++)
			{
				if ( ((String)allowedValues.get(i)).equals( val ) )
					return;
			}
			
			// not allowed...
			slider.setValue( initialIndex );
		}
	}
}
