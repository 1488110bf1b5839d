/*
 * Shows a form value as a horizontal snapping slider whose positions 0 to labelCount-1 map to the
 * entries of values, so position i stands for values[i]. Every slider change marks the item as
 * edited when the chosen value differs from the initial text and highlights its label. When the
 * user releases the slider on a value listed in enabledValues, applyLevel parses that value as a
 * level. showFieldsForLevel then shows or hides a fixed set of other items of the owning
 * FormPanel. A release on any other value snaps the slider back to its initial position.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderFormItem extends FormField
                            implements IConstantsStyle,
                                       ChangeListener
{
  /**
   * Holds positions, not values; getStringValue maps the position through values.
   */
  private final JSlider       slider;
  /**
   * Position of the constructor's value in values, used both as the slider's start and as the
   * snap-back target in stateChanged.
   */
  private final int           initialIndex;
  private final int           labelCount;

  private final String[]      values;
  /**
   * String entries a released slider may stay on; stateChanged compares them with equals.
   */
  private final Vector  enabledValues;
  private final FormPanel  form;
  private final boolean       readOnly;


  public SliderFormItem(String       value,
                        boolean      readOnly,
                        JLabel[]     labels,
                        String[]     values,
                        Vector enabledValues,
                        FormPanel form)
  {
    super();

    // text is inherited; stateChanged compares every new selection against it to decide whether
    // the item counts as edited.
    this.text = value;
    this.values = values;
    // indexOfValue scans this.values, so values must be assigned before this line; a value not in
    // values gives -1, which lies outside the slider's 0..labelCount-1 range and is rejected by
    // JSlider.
    initialIndex = indexOfValue(value);
    this.enabledValues = enabledValues;
    this.form = form;
    this.readOnly = readOnly;
    // The slider range comes from the label count, so values needs at least as many entries as
    // labels or getStringValue would index past its end.
    labelCount = labels.length;

    // One integer step per label: with 4 labels the range is 0 to 3.
    slider = new JSlider(JSlider.HORIZONTAL, 0, labelCount-1,
                               initialIndex);
    slider.addChangeListener(this);
    // Turn on labels at major tick marks.

    Hashtable  labelTable = new Hashtable();
    // Keys are the autoboxed positions 0..labelCount-1, matching the slider range so each label
    // sits at its own tick.
    for(int i=0;i<labelCount;i++)
      labelTable.put(i, labels[i]);
    slider.setLabelTable(labelTable);

    // A spacing of 1 puts a major tick, and thus a label, at every position; snapping keeps a
    // released thumb on a tick.
    slider.setMajorTickSpacing(1);

    slider.setPaintTicks(true);
    slider.setPaintLabels(true);
    slider.setPaintTrack(true);

    slider.setSnapToTicks(true);

    // The preferred width grows with label count and longest label text: 3 labels whose longest
    // text has 6 characters give 3 * 6 * 5 + 20 = 110, with a height of 50.
    int  longestLabel = 0;

    for(int i=0;i<labels.length;i++)
      longestLabel =Math.max(longestLabel,
                      labels[i].getText().length());

    slider.setPreferredSize(new CDimension(
                                             AppSettings.scaleX,labelCount * longestLabel * 5 + 20, 50));

    // Applies the read-only state, including its background colour, right after construction.
    setEnabled2(!readOnly);
  }


  @Override
  public JComponent getComponent()
  {
    return slider;
  }



  @Override
  public String getStringValue()
  {
    return values[slider.getValue()];
  }


  @Override
  void setEnabled2(boolean enabled)
  {
    // enabled is inherited and records the state alongside the slider's own.
    this.enabled = enabled;

    slider.setEnabled(enabled);

    // Both branches set the same text-field border; only the background colour depends on the
    // state.
    if (!enabled)
    {
      slider.setBackground(COLOR_FORM_READONLY_BG);
      slider.setBorder(UIManager.getBorder("TextField.border"));
    }
    else
    {
      slider.setBackground(COLOR_FORM_READWRITE_BG);
      slider.setBorder(UIManager.getBorder("TextField.border"));
    }
  }


  private int indexOfValue(String value)
  {
    // Returns the first index whose entry equals value, or -1 when no entry matches.
    for(int i=0;i<values.length;i++)
      if (values[i].equals(value))
        return i;

    return -1;
  }


  @Override
  public void stateChanged(ChangeEvent  e)
  {
    // Runs on every change, including during a drag, so the edited flag and label highlight follow
    // the thumb live; required becomes false again when the thumb returns to the initial value.
    required = !text.equals( getStringValue());
    if (label !=null)
      label.setBackground(
        required? COLOR_FORMITEM_BEING_EDITED_BG
                        : null);


    JSlider source = (JSlider) e.getSource();

    // Level changes and snap-back wait until the drag ends, when getValueIsAdjusting turns false.
    if (!source.getValueIsAdjusting())
    {
      String selected = values[source.getValue()];

      // The first enabledValues entry equal to the selected value applies that position's level
      // and stops the scan.
      for(int i=0;i<enabledValues.size();i++)
        if (((String) enabledValues.get(i)).equals(selected))
        {
          applyLevel(source.getValue());
          return;
        }

      // reset to initial level
      slider.setValue(initialIndex);
    }
  }


  /**
   * values[levelIndex] must parse as a short, or Short.parseShort throws NumberFormatException.
   */
  public void applyLevel(int  levelIndex)
  {
    showFieldsForLevel(Short.parseShort(values[levelIndex]));
  }


  /**
   * Visibility is cumulative over levels: 10 hides items 10-15, 102 and 103; 20 shows 10-11; 30
   * shows 10-12; 40 shows 10-15; 50 shows all eight. Any other level leaves visibility unchanged.
   * Items missing from the form are skipped, and each present item has its component and its label
   * toggled together.
   */
  public void showFieldsForLevel(short  level)
  {
    switch(level)
    {
      case 10:
        if (form.getItem(10) != null)
        {
          form.getItem(10).getCore().getComponent().setVisible(false);
          form.getItem(10).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(11) != null)
        {
          form.getItem(11).getCore().getComponent().setVisible(false);
          form.getItem(11).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(12) != null)
        {
          form.getItem(12).getCore().getComponent().setVisible(false);
          form.getItem(12).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(13) != null)
        {
          form.getItem(13).getCore().getComponent().setVisible(false);
          form.getItem(13).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(14) != null)
        {
          form.getItem(14).getCore().getComponent().setVisible(false);
          form.getItem(14).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(15) != null)
        {
          form.getItem(15).getCore().getComponent().setVisible(false);
          form.getItem(15).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(102) != null)
        {
          form.getItem(102).getCore().getComponent().setVisible(false);
          form.getItem(102).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(103) != null)
        {
          form.getItem(103).getCore().getComponent().setVisible(false);
          form.getItem(103).getCore().getLabel()    .setVisible(false);
        }
        break;

      case 20:
        if (form.getItem(10) != null)
        {
          form.getItem(10).getCore().getComponent().setVisible(true);
          form.getItem(10).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(11) != null)
        {
          form.getItem(11).getCore().getComponent().setVisible(true);
          form.getItem(11).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(12) != null)
        {
          form.getItem(12).getCore().getComponent().setVisible(false);
          form.getItem(12).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(13) != null)
        {
          form.getItem(13).getCore().getComponent().setVisible(false);
          form.getItem(13).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(14) != null)
        {
          form.getItem(14).getCore().getComponent().setVisible(false);
          form.getItem(14).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(15) != null)
        {
          form.getItem(15).getCore().getComponent().setVisible(false);
          form.getItem(15).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(102) != null)
        {
          form.getItem(102).getCore().getComponent().setVisible(false);
          form.getItem(102).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(103) != null)
        {
          form.getItem(103).getCore().getComponent().setVisible(false);
          form.getItem(103).getCore().getLabel()    .setVisible(false);
        }
        break;

      case 30:
        if (form.getItem(10) != null)
        {
          form.getItem(10).getCore().getComponent().setVisible(true);
          form.getItem(10).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(11) != null)
        {
          form.getItem(11).getCore().getComponent().setVisible(true);
          form.getItem(11).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(12) != null)
        {
          form.getItem(12).getCore().getComponent().setVisible(true);
          form.getItem(12).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(13) != null)
        {
          form.getItem(13).getCore().getComponent().setVisible(false);
          form.getItem(13).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(14) != null)
        {
          form.getItem(14).getCore().getComponent().setVisible(false);
          form.getItem(14).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(15) != null)
        {
          form.getItem(15).getCore().getComponent().setVisible(false);
          form.getItem(15).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(102) != null)
        {
          form.getItem(102).getCore().getComponent().setVisible(false);
          form.getItem(102).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(103) != null)
        {
          form.getItem(103).getCore().getComponent().setVisible(false);
          form.getItem(103).getCore().getLabel()    .setVisible(false);
        }
        break;

      case 40:
        if (form.getItem(10) != null)
        {
          form.getItem(10).getCore().getComponent().setVisible(true);
          form.getItem(10).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(11) != null)
        {
          form.getItem(11).getCore().getComponent().setVisible(true);
          form.getItem(11).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(12) != null)
        {
          form.getItem(12).getCore().getComponent().setVisible(true);
          form.getItem(12).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(13) != null)
        {
          form.getItem(13).getCore().getComponent().setVisible(true);
          form.getItem(13).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(14) != null)
        {
          form.getItem(14).getCore().getComponent().setVisible(true);
          form.getItem(14).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(15) != null)
        {
          form.getItem(15).getCore().getComponent().setVisible(true);
          form.getItem(15).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(102) != null)
        {
          form.getItem(102).getCore().getComponent().setVisible(false);
          form.getItem(102).getCore().getLabel()    .setVisible(false);
        }
        if (form.getItem(103) != null)
        {
          form.getItem(103).getCore().getComponent().setVisible(false);
          form.getItem(103).getCore().getLabel()    .setVisible(false);
        }
        break;

      case 50:
        if (form.getItem(10) != null)
        {
          form.getItem(10).getCore().getComponent().setVisible(true);
          form.getItem(10).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(11) != null)
        {
          form.getItem(11).getCore().getComponent().setVisible(true);
          form.getItem(11).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(12) != null)
        {
          form.getItem(12).getCore().getComponent().setVisible(true);
          form.getItem(12).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(13) != null)
        {
          form.getItem(13).getCore().getComponent().setVisible(true);
          form.getItem(13).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(14) != null)
        {
          form.getItem(14).getCore().getComponent().setVisible(true);
          form.getItem(14).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(15) != null)
        {
          form.getItem(15).getCore().getComponent().setVisible(true);
          form.getItem(15).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(102) != null)
        {
          form.getItem(102).getCore().getComponent().setVisible(true);
          form.getItem(102).getCore().getLabel()    .setVisible(true);
        }
        if (form.getItem(103) != null)
        {
          form.getItem(103).getCore().getComponent().setVisible(true);
          form.getItem(103).getCore().getLabel()    .setVisible(true);
        }
        break;

      default:
        break;
    }
  }
}
