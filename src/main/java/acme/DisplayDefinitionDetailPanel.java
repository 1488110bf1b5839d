package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * edit display def info.
 */
public class DisplayDefinitionDetailPanel extends BasePanel {

	private final FormPanel form;

	/**
	 * The form is hosted by the parent tabs panel rather than this panel.
	 */
	public DisplayDefinitionDetailPanel(ResultsTabsPanel parent,
			String objectId, Node formDef) {

		super(parent);

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[disp def det  ]  ", "disp panel list constructed");

		form = new FormPanel(parent, objectId,
				formDef);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppContext.cellBorder);
		mainPanel.add(form.getRootPanel(), BorderLayout.CENTER);

	}// ~constructor

	/**
	 * Cleans up the date choosers of the form.
	 */
	@Override
	public void cleanup() {

		// Only the form's date choosers are released.
		if (form != null) {
			form.cleanupDateChoosers();
		}

	}// ~cleanup()

	/**
	 * Returns the modified values of the form.
	 */
	@Override
	public HashSet getModifiedValues() {

		// The result is a new set, so callers can change it without touching the form's own
		// collection.
		HashSet set = new HashSet();
		set.addAll(form.getModifiedValues());
		return set;

	}// ~getModifiedValues()

	/**
	 * Clears the modified state of the form.
	 */
	@Override
	public void clearModified() {

		form.clearModified();

	}// ~method

	/**
	 * Returns the form shown by this panel.
	 */
	public FormPanel getForm() {

		return form;

	}// ~method

}
