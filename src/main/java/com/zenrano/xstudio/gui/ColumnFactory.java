/*
 * Turns a range of table columns into filter editors. registerNames first fills a name-to-type
 * table from vectors of name/value descriptors. buildColumns then looks up each column's name and
 * type in that table and appends a matching editor, seeded with the column's value, to the given
 * vector. A column whose name or type cannot be found, or whose type code is not handled, is
 * traced and skipped.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.CheckboxGroup;
import acme.ColumnListPanel;
import acme.ImportTask;
import acme.RangeParameterEditor;
import acme.RegularExpressionEditor;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CNameAndValueDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Creates the filter editors matching the types of the selected columns.
 */
public class ColumnFactory implements ImportTask, IConstants, IConstantsStyle {


	/**
	 * The first type registered for a name wins: if "Status" is added with type 2 and later with
	 * type 3, it keeps 2, so call order decides ties.
	 */
	public static void registerNames(Hashtable hashtable, Enumeration enumeration, short type) {
		Vector vector;
		while (enumeration.hasMoreElements()) {
			vector = (Vector) enumeration.nextElement();
			for (int i = 0; i < vector.size(); i++) {
				if (!hashtable.containsKey(((CNameAndValueDescriptor) vector.get(i)).name)) {
					hashtable.put(((CNameAndValueDescriptor) vector.get(i)).name, type);
				}
			}
		}
	}

	public static void buildColumns(Vector columns, ColumnListPanel panel, Vector nameVector, Vector valuesVector, Hashtable typesHash, int min, int max, String what) {
		int modelIndex = -1;
		String name = "";
		short type = 0;
		for (int i = min; i <= max; i++) {
			// Each index i from min to max, both inclusive, is converted to a view index; the name
			// is read at that converted index, while the value is read at i.
			modelIndex = panel.getTable().getTable().convertColumnIndexToView(i);
			try {
				name = (String) nameVector.get(modelIndex);
			}
			catch (Exception e) {
				// An out-of-range index makes Vector.get throw, so the column is traced and
				// skipped rather than stopping the loop.
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp tc res   ]  ", what + " column " + modelIndex + " not found!");
				continue;
			}
			try {
				// A missing name gives null from the Hashtable, and unboxing null into a short
				// throws NullPointerException, which sends the column to the skip branch below.
				type = (Short) typesHash.get(name);
			}
			catch (Exception e) {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp tc res   ]  ", "type for " + what + " \"" + name + "\" not found!");
				continue;
			}
			// pick the editor according to the column type
			switch (type) {
				// Codes 1, 4 and 5 share the regular-expression editor; code 2 gets a range
				// editor, and code 3 gets a checkbox group offering "0"/False and "1"/True.
				case 1:
				case 4:
				case 5:
					RegularExpressionEditor regularExpressionEditor = new RegularExpressionEditor(name);
					regularExpressionEditor.setValue(valuesVector.get(i));
					columns.add(regularExpressionEditor);
					break;
				case 2:
					RangeParameterEditor rangeParameterEditor = new RangeParameterEditor(name);
					rangeParameterEditor.setValue(valuesVector.get(i));
					columns.add(rangeParameterEditor);
					break;
				case 3:
					Vector items = new Vector();
					items.add(ReportChartBuilder.createLabeledIconPanel("0", "False", null, false));
					items.add(ReportChartBuilder.createLabeledIconPanel("1", "True", null, false));
					CheckboxGroup checkboxGroup = new CheckboxGroup(name, items, 2);
					checkboxGroup.setFlagMap(valuesVector.get(i));
					columns.add(checkboxGroup);
					break;
				default:
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp tc res   ]  ", "not recognized " + what + " type!");
					break;
			}
		}
	}

}
