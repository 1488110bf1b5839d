/*
 * Form field backed by a JSlider that holds an integer between min and max and reports it as a
 * decimal string.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.UIManager;

public class SliderFormItem2 extends FormField implements IConstantsStyle {

    // Members:
    // =======
    private final JSlider	slider;

    // Constructor:
    // ===========
    public SliderFormItem2(String val, boolean readOnly, int min, int max) {
        this.text  = val;
        slider = new JSlider();
        slider.setPreferredSize(new CDimension(AppSettings.scaleX, 200, 47));
        slider.setBorder(UIManager.getBorder("TextField.border"));
        slider.setMinimum(min);
        slider.setMaximum(max);
        // Integer division sets the spacing: min 0 and max 100 give minor ticks every 10 and major
        // ticks every 20. Any range under 10 gives a minor spacing of 0.
        slider.setMinorTickSpacing((max-min)/10);
        slider.setMajorTickSpacing((max-min)/5);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.setPaintTrack(true);
        // val must parse as an int, or Integer.parseInt throws NumberFormatException.
        slider.setValue(Integer.parseInt(val));
        slider.setSnapToTicks(true);
        if (!readOnly) {
            // Only editable sliders get the change listener.
            slider.addChangeListener(new DirtyChangeListener(this));
        }
        setEnabled2(!readOnly);
    }

    // Methods:
    // =======
    @Override
    public  JComponent			getComponent() {
        return slider;
    }

    @Override
    public  String				getStringValue() {
        return "" + slider.getValue();
    }

    @Override
    void setEnabled2(boolean enabled) {
        // Both states set the same text-field border, and only the background colour differs.
        super.enabled = enabled;
        slider.setEnabled(enabled);
        if (!enabled) {
            slider.setBackground(COLOR_FORM_READONLY_BG);
            slider.setBorder(UIManager.getBorder("TextField.border"));
        } else {
            slider.setBackground(COLOR_FORM_READWRITE_BG);
            slider.setBorder(UIManager.getBorder("TextField.border"));
        }
    }
}
