/*
 * Wraps another ButtonModel and forwards each ButtonModel call to it except setArmed, which it
 * ignores; setState adds a way to drive a three-state checkbox look from one short code.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeListener;

public class CheckBoxModel implements ImportTask, ButtonModel {
    /**
     * Holds the real button state; every getter reads from it.
     */
    private final ButtonModel model;

    public CheckBoxModel(ButtonModel model) {
        this.model = model;
    }

    /**
     * Code 1 clears armed, pressed and selected, and code 2 shows a plain selected box. Any other
     * value sets all three flags, and the added armed and pressed look marks the third state.
     * Armed is set on the wrapped model directly, because this class's own setArmed discards
     * calls.
     */
    public void setState(short value) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox model]  ", "setting state to " + NodeInfo2.selectStateName(value));

        if (value == 1) {
            model.setArmed(false);
            setPressed(false);
            setSelected(false);
        } else if (value == 2) {
            model.setArmed(false);
            setPressed(false);
            setSelected(true);
        } else {
            model.setArmed(true);
            setPressed(true);
            setSelected(true);
        }
    }

    @Override
    public void setArmed(boolean b) {
        // the armed state is only driven by setState
    };

    @Override
    public void setEnabled(boolean b) {
        model.setEnabled(b);
    };

    @Override
    public boolean isArmed() {
        return model.isArmed();
    }

    @Override
    public boolean isSelected() {
        return model.isSelected();
    }

    @Override
    public boolean isEnabled() {
        return model.isEnabled();
    }

    @Override
    public boolean isPressed() {
        return model.isPressed();
    }

    @Override
    public boolean isRollover() {
        return model.isRollover();
    }

    @Override
    public void setSelected(boolean b) {
        model.setSelected(b);
    }

    @Override
    public void setPressed(boolean b) {
        model.setPressed(b);
    }

    @Override
    public void setRollover(boolean b) {
        model.setRollover(b);
    }

    @Override
    public void setMnemonic(int key) {
        model.setMnemonic(key);
    }

    @Override
    public int getMnemonic() {
        return model.getMnemonic();
    }

    @Override
    public void setActionCommand(String s) {
        model.setActionCommand(s);
    }

    @Override
    public String getActionCommand() {
        return model.getActionCommand();
    }

    @Override
    public void setGroup(ButtonGroup group) {
        model.setGroup(group);
    }

    @Override
    public void addActionListener(ActionListener l) {
        model.addActionListener(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        model.removeActionListener(l);
    }

    @Override
    public void addItemListener(ItemListener l) {
        model.addItemListener(l);
    }

    @Override
    public void removeItemListener(ItemListener l) {
        model.removeItemListener(l);
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        model.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        model.removeChangeListener(l);
    }

    @Override
    public java.lang.Object[] getSelectedObjects() {
        return model.getSelectedObjects();
    }
}
