/*
 * Builds a panel of checkboxes, one per selectable column, grouped into standard, attribute,
 * parameter, custom and defect sections, and keeps the caller's column vectors in step as boxes
 * are toggled. The constructor stores the caller's vectors by reference, so actionPerformed edits
 * the host's own selection lists, column names, view indexes, renderers, widths and filters
 * directly. Each checkbox carries an action command made of a group prefix and the column name,
 * which actionPerformed splits to find the group. OK closes the picker and asks the host to
 * refresh from those edited vectors, while Cancel only closes it.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ColumnPickerPanel extends BasePanel implements ActionListener {

	/**
	 * Per-group lists of chosen column names. A checkbox starts checked when its name is in its
	 * group's list, and toggling the box adds the name here or removes it.
	 */
	private final Vector standardSelections, attributeSelections, paramSelections, customSelections, defectSelections;

	/**
	 * Parallel per-column lists indexed alike: entry i of names, viewIndexes, renderers, widths
	 * and max widths describes one displayed column, so a removal takes the same index from each.
	 * The two filter lists may be null and are skipped then.
	 */
	private final Vector columnRenderers, columnWidths, columnMaxWidths, viewIndexes, columnNames, modelFilters, viewFilters;

	private final FilterProvider host;

	private final ControlBar buttonPanel;
	
	public ColumnPickerPanel(FilterProvider rh, Vector standardColumns, Vector attributes, Vector parameters, Vector customColumns, Vector defects,
			Vector stdSelect, Vector attrSelect, Vector paramSelect, Vector custSelect, Vector defectSelect,
			Vector colRend, Vector width, Vector maxWidth, Vector index, Vector names, Vector modelF, Vector viewF) {
		super(rh.getOwnerPanel());
		
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp col pick ]  ", "disp panel list constructed");

		host = rh;
		
		standardSelections = stdSelect;
		attributeSelections = attrSelect;
		paramSelections = paramSelect;
		customSelections = custSelect;
		defectSelections = defectSelect;

		columnRenderers = colRend;
		columnWidths = width;
		columnMaxWidths = maxWidth;
		viewIndexes = index;
		columnNames = names;
		modelFilters = modelF;
		viewFilters = viewF;
    
		buttonPanel = new ControlBar(0L + 1L + 2L, this);
		
		JPanel standardFields = new JPanel();
		standardFields.setLayout(new BoxLayout(standardFields, BoxLayout.PAGE_AXIS));
		JLabel title = new JLabel(AppSettings.localization.getTerm("label.Standard_fields")+":");
		title.setFont(AppSettings.biggerPlainFont);
		title.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		standardFields.add(title);
		standardFields.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 1, 4)));
		// Each of the five groups is built the same way: a title, a spacer, then one checkbox per
		// column, checked if the name is already selected. The prefix in the action command (std_,
		// attr_, param_, cust_, def_) is what actionPerformed uses to pick the group.
		Enumeration columns = standardColumns.elements();
		while (columns.hasMoreElements()) {
			String col = (String)columns.nextElement();
			TreeCheckBox checker = new TreeCheckBox(col, standardSelections.contains(col));
			checker.setOpaque(false);
			checker.setActionCommand("std_" + col);
			checker.addActionListener(this);
			standardFields.add(checker);
		}
		// Placing the vertical box at NORTH of a BorderLayout keeps the checkboxes packed at the
		// top instead of spread over the panel height.
		JPanel stdCols = new JPanel(new BorderLayout());
		stdCols.add(standardFields, BorderLayout.NORTH);

		JPanel attr = new JPanel();
		attr.setLayout(new BoxLayout(attr, BoxLayout.PAGE_AXIS));
		title = new JLabel(AppSettings.localization.getTerm("element.Attributes")+":");
		title.setFont(AppSettings.biggerPlainFont);
		title.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		attr.add(title);
		attr.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 1, 4)));
		columns = attributes.elements();
		while (columns.hasMoreElements()) {
			String col = (String)columns.nextElement();
			TreeCheckBox checker = new TreeCheckBox(col, attributeSelections.contains(col));
			checker.setOpaque(false);
			checker.setActionCommand("attr_" + col);
			checker.addActionListener(this);
			attr.add(checker);
		}
		JPanel attrCols = new JPanel(new BorderLayout());
		attrCols.add(attr, BorderLayout.NORTH);

		JPanel param = new JPanel();
		param.setLayout(new BoxLayout(param, BoxLayout.PAGE_AXIS));
		title = new JLabel(AppSettings.localization.getTerm("label.Params")+":");
		title.setFont(AppSettings.biggerPlainFont);
		title.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		param.add(title);
		param.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 1, 4)));
		columns = parameters.elements();
		while (columns.hasMoreElements()) {
			String col = (String)columns.nextElement();
			TreeCheckBox checker = new TreeCheckBox(col, paramSelections.contains(col));
			checker.setOpaque(false);
			checker.setActionCommand("param_" + col);
			checker.addActionListener(this);
			param.add(checker);
		}
		JPanel paramCols = new JPanel(new BorderLayout());
		paramCols.add(param, BorderLayout.NORTH);

		JPanel custom = new JPanel();
		custom.setLayout(new BoxLayout(custom, BoxLayout.PAGE_AXIS));
		title = new JLabel(AppSettings.localization.getTerm("label.Custom_fields")+":");
		title.setFont(AppSettings.biggerPlainFont);
		title.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		custom.add(title);
		custom.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 1, 4)));
		columns = customColumns.elements();
		while (columns.hasMoreElements()) {
			String col = (String)columns.nextElement();
			TreeCheckBox checker = new TreeCheckBox(col, customSelections.contains(col));
			checker.setOpaque(false);
			checker.setActionCommand("cust_" + col);
			checker.addActionListener(this);
			custom.add(checker);
		}
		JPanel customCols = new JPanel(new BorderLayout());
		customCols.add(custom, BorderLayout.NORTH);

		JPanel defect = new JPanel();
		defect.setLayout(new BoxLayout(defect, BoxLayout.PAGE_AXIS));
		title = new JLabel(AppSettings.localization.getTerm("element.Defects")+":");
		title.setFont(AppSettings.biggerPlainFont);
		title.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		defect.add(title);
		defect.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 1, 4)));
		columns = defects.elements();
		while (columns.hasMoreElements()) {
			String col = (String)columns.nextElement();
			TreeCheckBox checker = new TreeCheckBox(col, defectSelections.contains(col));
			checker.setOpaque(false);
			checker.setActionCommand("def_" + col);
			checker.addActionListener(this);
			defect.add(checker);
		}
		JPanel defectCols = new JPanel(new BorderLayout());
		defectCols.add(defect, BorderLayout.NORTH);

		// add it all to the frame
		JPanel cont = new JPanel();
		cont.setLayout(new BoxLayout(cont, BoxLayout.LINE_AXIS));
		cont.setBorder(AppSettings.cellBorder);
		
		if (standardFields.getComponentCount() +
				attr.getComponentCount() +
				param.getComponentCount() +
				custom.getComponentCount() +
				defect.getComponentCount() <= 10) { // only the 5 titles and their spacers
			// this happens when there is no selectable column at all
			cont.add(new JLabel(AppSettings.localization.getTerm("label.No_optional_column")));
		}
		else {
			// A group is shown only if it has a checkbox beyond its title and spacer, and each
			// shown group is followed by a horizontal gap.
			if (standardFields.getComponentCount() > 2) {
				cont.add(stdCols);
				cont.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 30, 1)));
			}

			if (attr.getComponentCount() > 2) {
				cont.add(attrCols);
				cont.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 30, 1)));
			}

			if (param.getComponentCount() > 2) {
				cont.add(paramCols);
				cont.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 30, 1)));
			}

			if (custom.getComponentCount() > 2) {
				cont.add(customCols);
				cont.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 30, 1)));
			}

			if (defect.getComponentCount() > 2) {
				cont.add(defectCols);
				cont.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 30, 1)));
			}
		}

		// add the scrollable content and the buttons
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(AppSettings.cellBorder);
		// Only the group area scrolls; the button bar stays fixed below it.
		contentPanel.add(new JScrollPane(cont), BorderLayout.CENTER);
		contentPanel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public ControlBar getControlBar() {
		return buttonPanel;
	}

	/**
	   This is called when BUTTON Cancel was pressed.
	 **/
	@Override
	public void onCancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp col pick ]  ", "cancel pressed");
		
		// Toggling the boxes already wrote its edits into the host's vectors, so closing here does
		// not restore them.
		PanelNavigator.disposeColumnsPicker();
	}
	
	/**
	   This is called when BUTTON OK was pressed.
	 **/
	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp col pick ]  ", "submit pressed");
		
		// The host refreshes after the picker is disposed, reading the vectors that
		// actionPerformed edited in place.
		PanelNavigator.disposeColumnsPicker();
		host.refresh();
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// find out the type of checkbox and if it is checked (or unchecked) now
		String command = ae.getActionCommand();
		// Splitting at the first underscore also works for column names that contain underscores,
		// because no group prefix contains one: "attr_max_load" gives type attr and column
		// max_load.
		int position = command.indexOf("_");
		String type = command.substring(0, position);
		String column = command.substring(position + 1);
		TreeCheckBox checker = (TreeCheckBox)ae.getSource();
		// Unchecking removes the name from its group list; an unknown prefix is only traced.
		if (!checker.isSelected()) { // remove it from the vectors
			if (type.equals("std")) {
				standardSelections.remove(column);
			}
			else if (type.equals("attr")) {
				attributeSelections.remove(column);
			}
			else if (type.equals("param")) {
				paramSelections.remove(column);
			}
			else if (type.equals("cust")) {
				customSelections.remove(column);
			}
			else if (type.equals("def")) {
				defectSelections.remove(column);
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp col pick ]  ", "Unknown checkbox!");
			}

			// remove it from the columns and filter (may not have a filter)
			int filter = -1;
			// Finds the column by name and drops entry i from each parallel list. The column's
			// view index is then used as the index into the filter lists, so the filter at that
			// position is removed. Only the first matching name is removed.
			for (int i = 0; i < viewIndexes.size(); i ++) {
				if (((String)columnNames.get(i)).equals(column)) {
					filter = (Integer)viewIndexes.get(i);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp col pick ]  ", "Removing column - view index "+i);
					columnNames.remove(i);
					viewIndexes.remove(i);
					columnRenderers.remove(i);
					columnWidths.remove(i);
					columnMaxWidths.remove(i);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp col pick ]  ", "Removing filter - model index "+filter);
					if (modelFilters != null)
						modelFilters.remove(filter);
					if (viewFilters != null)
						viewFilters.remove(filter);
					break;
				}
			}

			// change the view indexes if any affected
			for (int i = 0; i < viewIndexes.size(); i ++) {
				int position2 = ((Integer)viewIndexes.get(i)).intValue();
				if (position2 > filter) { // e.g., removed the filter at model (and view) position 3 (filter = 3)
					// columns at view positions 4, 5, etc. have to be lowered - 3 -> 2, 4 -> 3 etc.
					viewIndexes.set(i, position2 - 1);
				}
			}
		}
		else { // add it to the list
			// the position depends on the group the column belongs to
			int filterPosition = 0;
			// New columns go at the end of their group, with groups ordered standard, attribute,
			// parameter, custom, defect. The group's own list has just grown and is not
			// subtracted, so when columnNames holds exactly the selected columns, the position is
			// the count of earlier groups plus the old count of this group. Example: 2 standard, 1
			// attribute, 0 parameter, 1 custom and 1 defect give 5 names. Checking a parameter
			// gives 5 - 1 - 1 = 3, right after the attribute.
			if (type.equals("std")) {
				standardSelections.add(column);
				filterPosition = columnNames.size() - defectSelections.size() -
				customSelections.size() - paramSelections.size() - attributeSelections.size();
			}
			else if (type.equals("attr")) {
				attributeSelections.add(column);
				filterPosition = columnNames.size() - defectSelections.size() -
				customSelections.size() - paramSelections.size();
			}
			else if (type.equals("param")) {
				paramSelections.add(column);
				filterPosition = columnNames.size() - defectSelections.size() -
				customSelections.size();
			}
			else if (type.equals("cust")) {
				customSelections.add(column);
				filterPosition = columnNames.size() - defectSelections.size();
			}
			else if (type.equals("def")) {
				defectSelections.add(column);
				filterPosition = columnNames.size();
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp col pick ]  ", "Unknown checkbox!");
			}

			// add it to the list of columns to display
			columnNames.add(column);

			// the new filter is at the end, so all the others stay unchanged

			// but the new column can be added either as the last one or
			// in the place of a preexisting one, depending on its group

			// change the view indexes if any affected
			for (int i = 0; i < viewIndexes.size(); i ++) {
				int position2 = ((Integer)viewIndexes.get(i)).intValue();
				if (position2 >= filterPosition) { // e.g., inserted the filter at model (and view) position 3 (filter = 3)
					// columns at view positions 3, 4, 5, etc. have to be moved up - 3 -> 4, 4 -> 5 etc.
					viewIndexes.set(i, position2 + 1);
				}
			}
			// The new column's own entry is appended after the shift, so it is not shifted itself.
			// In the example above, the custom and defect columns move from 3 and 4 to 4 and 5,
			// and the new column takes 3.
			viewIndexes.add(new Integer(filterPosition));

			// renderer
			columnRenderers.add(new Integer(5));

			// width
			columnWidths.add(new Integer(100));

			// and maxWidth
			columnMaxWidths.add(new Integer(2000));

			// A null entry gives the new column an empty filter slot at the end of each filter
			// list and leaves existing filters at their positions.
			if (modelFilters != null)
				modelFilters.add(null);
			if (viewFilters != null)
				viewFilters.add(null);
		}
		refreshView();
	}

	private void refreshView() {
	}
}
