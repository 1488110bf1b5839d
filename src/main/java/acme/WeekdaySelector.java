/*
 * Edits a set of weekdays, kept as a delimited string of Calendar day numbers, through seven
 * checkboxes in a scrollable column. The constructor parses the starting text to set each box, and
 * getStringValue rebuilds a string from the checked boxes. stateChanged compares that string with
 * the starting text, sets required and tints the label while the two differ. The enabled setter
 * applies one flag to all seven boxes.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WeekdaySelector extends FormField implements ChangeListener {

    private final JPanel container;
    private TreeCheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox;

    public WeekdaySelector(String text, boolean disableListeners) {

        this.text = text;

        container = new JPanel(new BorderLayout());

        final JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // contains matches by equals, so the parsed vector must hold Integer values for a day to
        // start checked. Numbers that are not Calendar weekdays leave every box unaffected.
        final Vector values = CConversionUtils.delimitedStringToIntegerVector(text);

        if (values.contains(new Integer(Calendar.MONDAY))) {
            mondayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Monday"), true);
        } else {
            mondayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Monday"), false);
        }
        if (values.contains(new Integer(Calendar.TUESDAY))) {
            tuesdayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Tuesday"), true);
        } else {
            tuesdayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Tuesday"), false);
        }
        if (values.contains(new Integer(Calendar.WEDNESDAY))) {
            wednesdayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Wednesday"), true);
        } else {
            wednesdayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Wednesday"), false);
        }
        if (values.contains(new Integer(Calendar.THURSDAY))) {
            thursdayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Thursday"), true);
        } else {
            thursdayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Thursday"), false);
        }
        if (values.contains(new Integer(Calendar.FRIDAY))) {
            fridayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Friday"), true);
        } else {
            fridayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Friday"), false);
        }
        if (values.contains(new Integer(Calendar.SATURDAY))) {
            saturdayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Saturday"), true);
        } else {
            saturdayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Saturday"), false);
        }
        if (values.contains(new Integer(Calendar.SUNDAY))) {
            sundayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Sunday"), true);
        } else {
            sundayBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Sunday"), false);
        }


        // With listeners disabled, toggling a box never updates required or the label colour.
        if (!disableListeners) {
            mondayBox.addChangeListener(this);
            tuesdayBox.addChangeListener(this);
            wednesdayBox.addChangeListener(this);
            thursdayBox.addChangeListener(this);
            fridayBox.addChangeListener(this);
            saturdayBox.addChangeListener(this);
            sundayBox.addChangeListener(this);
        }

        // Each box is followed by a spacer, the last one included.
        panel.add(mondayBox);
        panel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 0, 3)));
        panel.add(tuesdayBox);
        panel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 0, 3)));
        panel.add(wednesdayBox);
        panel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 0, 3)));
        panel.add(thursdayBox);
        panel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 0, 3)));
        panel.add(fridayBox);
        panel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 0, 3)));
        panel.add(saturdayBox);
        panel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 0, 3)));
        panel.add(sundayBox);
        panel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 0, 3)));

        // The scroll pane is the only child of the container that getComponent returns.
        container.add(new JScrollPane(panel));
    }

    @Override
    public JComponent getComponent() {
        return container;
    }

    @Override
    public String getStringValue() {

        // Values are added in Monday-to-Sunday order, not by Calendar number. Calendar numbers
        // Sunday 1 and Monday 2, so checking both yields 2 before 1.
        final Vector values = new Vector();
        if (mondayBox.isSelected()) {
            values.add(new Integer(Calendar.MONDAY));
        }
        if (tuesdayBox.isSelected()) {
            values.add(new Integer(Calendar.TUESDAY));
        }
        if (wednesdayBox.isSelected()) {
            values.add(new Integer(Calendar.WEDNESDAY));
        }
        if (thursdayBox.isSelected()) {
            values.add(new Integer(Calendar.THURSDAY));
        }
        if (fridayBox.isSelected()) {
            values.add(new Integer(Calendar.FRIDAY));
        }
        if (saturdayBox.isSelected()) {
            values.add(new Integer(Calendar.SATURDAY));
        }
        if (sundayBox.isSelected()) {
            values.add(new Integer(Calendar.SUNDAY));
        }
        return CConversionUtils.vectorToDelimitedString(values);
    }

    @Override
    void setEnabled2(boolean tValue) {
        // The flag is stored on the field as well as applied to each box.
        this.enabled = tValue;
        mondayBox.setEnabled(tValue);
        tuesdayBox.setEnabled(tValue);
        wednesdayBox.setEnabled(tValue);
        thursdayBox.setEnabled(tValue);
        fridayBox.setEnabled(tValue);
        saturdayBox.setEnabled(tValue);
        sundayBox.setEnabled(tValue);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // This is a string comparison with the starting text, so the same days in another order or
        // with another separator also count as changed. For example, a starting text listing 1
        // then 2 differs from a rebuilt string listing 2 then 1.
        required = !text.equals(getStringValue());
        if (label != null) {
            // The tint is cleared once the checked days rebuild the starting text exactly.
            label.setBackground(required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
        }
    }
}
