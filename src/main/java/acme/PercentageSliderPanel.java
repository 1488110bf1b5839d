/*
 * Four labelled sliders form one form field whose values are kept summing to 100. When a slider
 * settles on a new value, stateChanged hands it to rebalance, which spreads the difference from
 * its last settled value over the other three, using sliderValues as the record of those settled
 * values. After every change event the required flag and label highlight are set while any slider
 * differs from its starting value, and cleared when all four match again. setEnabled2 switches the
 * sliders and container between editable and read-only looks.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel containing four {@link javax.swing.JSlider}s whose values are rebalanced
 * to sum to 100; the form label is highlighted while the values differ from the
 * initial ones.
 */
public class PercentageSliderPanel extends FormField implements IConstantsStyle, ChangeListener
{
    JSlider firstSlider;
    JSlider secondSlider;
    JSlider thirdSlider;
    JSlider fourthSlider;
    JPanel firstPanel;
    JPanel secondPanel;
    JPanel thirdPanel;
    JPanel fourthPanel;
    JLabel firstLabel;
    JLabel secondLabel;
    JLabel thirdLabel;
    JLabel fourthLabel;
    /**
     * Maps each JSlider to the Integer of its last settled value; only the constructor and
     * rebalance write it, so it lags behind a slider that is being dragged.
     */
    Hashtable sliderValues;
    private final int initialFirst;
    private final int initialSecond;
    private final int initialThird;
    private final int initialFourth;
    private final JPanel container;

    /**
     * Defaults: first slider 100, the rest 0, range 0 to 100, editable.
     */
    public PercentageSliderPanel() {
        this("slider1", "100", "slider2", "0", "slider3", "0", "slider4", "0", false, 0, 100);
    }

	/**
	 * Each value string goes through Integer.parseInt, so non-numeric text throws
	 * NumberFormatException. The four values are not checked to sum to 100; the first rebalance
	 * sets the last of the other three to 100 minus the rest.
	 */
	public PercentageSliderPanel(String label1, String value1, String label2, String value2, String label3, String value3, String label4, String value4, boolean readonly, int min, int max) {
	    
		this.firstSlider = new JSlider();
		this.secondSlider = new JSlider();
		this.thirdSlider = new JSlider();
		this.fourthSlider = new JSlider();
		
		this.firstLabel = new JLabel(label1);
		this.secondLabel = new JLabel(label2);
		this.thirdLabel = new JLabel(label3);
		this.fourthLabel = new JLabel(label4);
		
		this.firstPanel = new JPanel(new BorderLayout());
		this.secondPanel = new JPanel(new BorderLayout());
		this.thirdPanel = new JPanel(new BorderLayout());
		this.fourthPanel = new JPanel(new BorderLayout());
		
		this.sliderValues = new Hashtable();
		
		// configureSlider calls setValue before any listener is attached, so no change event
		// reaches this panel during construction.
		configureSlider(this.firstSlider, this.firstLabel, this.firstPanel, value1, min, max);
		this.sliderValues.put(this.firstSlider, Integer.parseInt(value1));
		this.initialFirst = Integer.parseInt(value1);
		
		configureSlider(this.secondSlider, this.secondLabel, this.secondPanel, value2, min, max);
		this.sliderValues.put(this.secondSlider, Integer.parseInt(value2));
		this.initialSecond = Integer.parseInt(value2);
		
		configureSlider(this.thirdSlider, this.thirdLabel, this.thirdPanel, value3, min, max);
		this.sliderValues.put(this.thirdSlider, Integer.parseInt(value3));
		this.initialThird = Integer.parseInt(value3);
		
		configureSlider(this.fourthSlider, this.fourthLabel, this.fourthPanel, value4, min, max);
		this.sliderValues.put(this.fourthSlider, Integer.parseInt(value4));
		this.initialFourth = Integer.parseInt(value4);
		
		this.container = new JPanel();
		
		this.container.setOpaque(false);
		this.container.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
		this.container.add(this.firstPanel);
		this.container.add(this.secondPanel);
		this.container.add(this.thirdPanel);
		this.container.add(this.fourthPanel);
		
		// Listeners are attached only once every slider has its entry in sliderValues, which
		// rebalance reads for all four.
		this.firstSlider.addChangeListener(this);
		this.secondSlider.addChangeListener(this);
		this.thirdSlider.addChangeListener(this);
		this.fourthSlider.addChangeListener(this);
		
		setEnabled2(readonly?false:true);         
    }
    
    private void configureSlider(JSlider slider, JLabel label, JPanel panel, String text, int min, int max) {
        slider.setPreferredSize(new CDimension(AppSettings.scaleX, 130, 34));
        slider.setMinimum(min);
        slider.setMaximum(max);
        slider.setMinorTickSpacing(5);
        slider.setMajorTickSpacing(25);
        slider.setPaintTicks(true);
        // A value outside min to max is clamped by the slider's model, while sliderValues keeps
        // the parsed number.
        slider.setValue(Integer.parseInt(text));
        slider.setSnapToTicks(false);
        
        label.setBorder(BorderFactory.createEmptyBorder(0, 2, 3, 0));
        label.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
        label.setFont(AppSettings.smallItalicFont);
        
        panel.add(label, BorderLayout.NORTH);
        panel.add(slider, BorderLayout.CENTER);
    }

    @Override
    public JComponent getComponent() {
        return container;
    }

    @Override
    public String getStringValue() {
        return "";
    }

    @Override
    public String getStringValue(int i) {
        // Indexes 0 to 3 map to the sliders in constructor order; any other index yields an empty
        // string.
        switch (i) {
            case 0:
                return "" + firstSlider.getValue();
            case 1:
                return "" + secondSlider.getValue();
            case 2:
                return "" + thirdSlider.getValue();
            case 3:
                return "" + fourthSlider.getValue();
            default:
                return "";
        }
    }
    
    @Override
    void setEnabled2(boolean b) {
        enabled = b;
        firstSlider.setEnabled(b);
        secondSlider.setEnabled(b);
        thirdSlider.setEnabled(b);
        fourthSlider.setEnabled(b);
        // Sliders stay non-opaque in both states so the container background, which is what
        // differs between read-only and editable, shows through.
        firstSlider.setOpaque(false);
        secondSlider.setOpaque(false);
        thirdSlider.setOpaque(false);
        fourthSlider.setOpaque(false);
        container.setEnabled(b);
        if (!b) {
            container.setBackground(IConstantsStyle.COLOR_FORM_READONLY_BG);
            container.setBorder(UIManager.getBorder("TextField.border"));
        } else {
            container.setBackground(IConstantsStyle.COLOR_FORM_READWRITE_BG);
            container.setBorder(UIManager.getBorder("TextField.border"));
        }
    }

    @Override
    public void stateChanged(ChangeEvent arg0) {
        JSlider s = (JSlider)arg0.getSource();
        // While the user drags, getValueIsAdjusting is true and no rebalance happens; the single
        // rebalance runs when the knob is released. The highlight check below still runs on every
        // event.
        if (!s.getValueIsAdjusting()) {
            if (s == firstSlider) {
                rebalance(firstSlider, secondSlider, thirdSlider, fourthSlider, s.getValue());
            } else if (s == secondSlider) {
                rebalance(secondSlider, firstSlider, thirdSlider, fourthSlider, s.getValue());
            } else if (s == thirdSlider) {
                rebalance(thirdSlider, firstSlider, secondSlider, fourthSlider, s.getValue());
            } else if (s == fourthSlider) {
                rebalance(fourthSlider, firstSlider, secondSlider, thirdSlider, s.getValue());
            }
        }
        if (initialFirst==firstSlider.getValue() &&
                initialSecond==secondSlider.getValue() &&
                initialThird==thirdSlider.getValue() &&
                initialFourth==fourthSlider.getValue()) {
            required = false;
        } else {
            required = true;
        }
        // label comes from FormField and may be null.
        if (label!=null)
            label.setBackground((required)?IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG:null);
    }

    // spreads the change of the moved slider over the other three, the last one taking the remainder up to 100
    private void rebalance(JSlider main, JSlider one, JSlider two, JSlider three, int value) {
        int delta;
        int total_rest;
        // Removing the listeners keeps the setValue calls below from re-entering stateChanged and
        // rebalancing recursively; they are restored at the end.
        main.removeChangeListener(this);
        one.removeChangeListener(this);
        two.removeChangeListener(this);
        three.removeChangeListener(this);
        // delta is old minus new value. Example: 40, 30, 20, 10 with the first moved to 60 gives
        // delta -20 and total_rest 60.
        delta = ((Integer)sliderValues.get(main)).intValue() - value;
        total_rest = ((Integer)sliderValues.get(one)).intValue() + (
        		(Integer)sliderValues.get(two)).intValue() + (
        		(Integer)sliderValues.get(three)).intValue();
        if (total_rest == 0) {
            // With the others all at 0 the change is split evenly: from 100, 0, 0, 0 moving the
            // first to 80 gives delta 20, spread round(6.67) = 7, so 7, 7 and 100 - (80 + 14) = 6.
            int spread = (int)Math.round((double)delta / 3.0D);
            int one_value = ((Integer)sliderValues.get(one)).intValue() + spread;
            one.setValue(one_value);
            sliderValues.put(one, Integer.valueOf(one_value));
            int two_value = ((Integer)sliderValues.get(two)).intValue() + spread;
            two.setValue(two_value);
            sliderValues.put(two, Integer.valueOf(two_value));
            int third_value = 100 - (value + one_value + two_value);
            three.setValue(third_value);
            sliderValues.put(three, Integer.valueOf(third_value));
        } else {
            int local_value = ((Integer)sliderValues.get(one)).intValue();
            // Each of the first two others changes in proportion to its share; delta * local_value
            // / total_rest is int division, truncating toward zero before Math.rint. From the
            // example: 30 + (-600 / 60) = 20, then 20 + (-400 / 60 = -6) = 14, and the last gets
            // 100 - (60 + 20 + 14) = 6.
            int one_value = local_value + (int)Math.rint(delta * local_value / total_rest);
            one.setValue(one_value);
            sliderValues.put(one, Integer.valueOf(one_value));
            local_value = ((Integer)sliderValues.get(two)).intValue();
            int two_value = local_value + (int)Math.rint(delta * local_value / total_rest);
            two.setValue(two_value);
            sliderValues.put(two, Integer.valueOf(two_value));
            int third_value = 100 - (value + one_value + two_value);
            three.setValue(third_value);
            // Here the stored value is read back from the slider, so a remainder outside its range
            // is recorded as clamped.
            sliderValues.put(three, Integer.valueOf(three.getValue()));
        }
        main.addChangeListener(this);
        one.addChangeListener(this);
        two.addChangeListener(this);
        three.addChangeListener(this);
        // The moved slider's entry is updated last because delta above needed its previous value.
        sliderValues.put(main, Integer.valueOf(value));
    }
}
