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

/**
 * SliderParameterEditor
 *      a slider field editor choosing one value out of a set of candidate values
 *
 */
public class SliderParameterEditor extends FormField implements IConstantsStyle {

    // ================================
    // Attributes
    // ================================

    private final JPanel panel;
    private final JSlider slider;
    private final int labelCount;

    private final String values [];

    // ================================
    // Constructors
    // ================================

    /**
     * Constructor
     *
     * @param value         initial value
     * @param isReadOnly    read-only status
     * @param orientation   slider orientation - one of (JSlider.VERTICAL, JSlider.HORIZONTAL)
     * @param label         array of labels
     * @param values        array of candidate values
     */
    public SliderParameterEditor(String value, boolean isReadOnly, int orientation, JLabel[] label, String[] values) {

        super();

        this.text = value;
        this.values = values;

        // get the value's position index
        int index = indexOfValue(value);

        // make a new slider
        labelCount = label.length;
        // The slider range runs from 0 to labelCount - 1, so values must hold at least as many
        // entries as there are labels or getStringValue overflows.
        slider = new JSlider(orientation, 0, labelCount - 1, index);

        // create the label table
        Hashtable labelTable = new Hashtable();
        // Keys are autoboxed Integers, the key type JSlider expects in its label table.
        for (int i = 0; i < labelCount; i++)
            labelTable.put(i, label[i]);

        // associate the label table to the slider
        slider.setLabelTable(labelTable);
        slider.setMajorTickSpacing(1);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.setPaintTrack(true);
        // Snapping with a tick spacing of 1 keeps the value on an integer index into values.
        slider.setSnapToTicks(true);
        slider.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        panel = new JPanel(new BorderLayout());
        panel.add(slider, BorderLayout.WEST);

        if (orientation == JSlider.VERTICAL)
            slider.setPreferredSize(new CDimension(AppSettings.scaleX, slider.getPreferredSize().width, labelCount * 20));

        else {  // horizontal
            // get the length of the longest label
            int maxlen = 0;
            for (int i = 0; i < label.length; i++) {
                int curlen = label[i].getText().length();
                maxlen = Math.max(maxlen, curlen);
            }
            // use the max label length to trim the width of the component
            slider.setPreferredSize(new CDimension(AppSettings.scaleX, labelCount * maxlen * 5 + 20, 50));
        }

        // register for the slider change
        if (! isReadOnly)
            slider.addChangeListener(new FormItemChangeListener(this));

        // Read-only sliders are disabled and have no change listener, so they never report edits.
        setEnabled2(! isReadOnly);
    }


    // ================================
    // Accessor
    // ================================


    public JComponent getComponent() {
        return panel;
    }


    public String getStringValue() {
        // The slider position is used directly as an index into the candidate values.
        return values[slider.getValue()];
    }


    // ================================
    // Mutator
    // ================================


    void setEnabled2(boolean enabled) {

        this.enabled = enabled;

        slider.setEnabled(enabled);

        if (!enabled) {
            slider.setBackground(COLOR_FORM_READONLY_BG);
            panel.setBackground(COLOR_FORM_READONLY_BG);
            panel.setBorder(UIManager.getBorder("TextField.border"));
        } else {
            slider.setBackground(COLOR_FORM_READWRITE_BG);
            panel.setBackground(COLOR_FORM_READWRITE_BG);
            panel.setBorder(UIManager.getBorder("TextField.border"));
        }
    }


    // ================================
    // Misc
    // ================================

    private int indexOfValue(String value) {

        for (int i = 0; i < values.length; i++)
            if (values[i].equals(value))
                return i;

        // default value
        System.err.println(" INVALID slider position: " + value);
        // An unknown value falls back to the first position, so the first candidate is silently
        // chosen.
        return 0;
    }

}
