/*
 * Wraps a FormPanel built from the given XML node in a bordered main panel and, when allowed, adds
 * a control bar beneath it. Submitting first stops on unfilled mandatory fields, then sends the
 * form's first two values to the updater and acts on the returned code: positive refreshes the
 * content panel, zero may clear the session and selection, negative prompts a restart. Cleanup,
 * reset and the missing-field query all delegate to the same form.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Detail panel holding a form whose item 0 is the operation and item 1 is the object id, submitted
 * through the updater.
 */
public class AttributeDetailPanel extends BasePanel
{
	private ControlBar					buttonPanel;
	private final FormPanel				form;

	public AttributeDetailPanel(ResultsTabsPanel father, final String idpane, final Node docXmle)
	{
		super(father);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[disp att det  ]  ", "disp panel list constructed");
		// The value handed to ControlBar works out to 2; the bar is built even when it is never
		// added to the panel.
		long relatedButtons = 0L;
		relatedButtons += 2L;
		// The bar is kept in the field so getButtonPanel can return it.
		buttonPanel = new ControlBar(relatedButtons, this);
		form = new FormPanel(father, idpane, docXmle);
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppContext.cellBorder);
		mainPanel.add(form.getRootPanel(), BorderLayout.CENTER);
		if (AppContext.hasPermission(1204))
		{
			// On this path father must be an ItemDetailsPanel, or the cast throws
			// ClassCastException; the bar is shown only while the item's freeze status is 0.
			if (((ItemDetailsPanel)father).item.getFreezeStatus() == 0)
			{
				mainPanel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
			}
		}
	}

	@Override
	public ControlBar getButtonPanel()
	{
		return buttonPanel;
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp att det  ]  ", "submit pressed");
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
		Vector v = form.getMissingMandatoryFields();
		String title = null, content = null;
		String fieldList = null;
		if (v.size() > 0)
		{
			// The Vector's "[a, b]" text loses its brackets, so missing fields Name and Date
			// become "Name, Date"; the count then picks the singular or plural message.
			fieldList = CTextUtils.removeLeadingAndEndingBrackets("" + v);
			if (v.size() == 1)
			{
				title = "error.title.Operation_impossible";
				content = AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + fieldList) + "</b>";
			}
			else
			{
				title = "error.title.Operation_impossible";
				content = AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", ("" + v.size()), "<b>" + fieldList) + "</b>";
			}
			CUtils.showErrorMessage(mainPanel, AppContext.localization.getTerm(title), content, AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
				0);
			return;
		}
		String sOperation = form.getItemValue(0);
		short from = 10;

		int sqlCode;
		String idObject;
		idObject = form.getItemValue(1);
		sqlCode = ServiceLocator.getUpdater().updateAttachmentDetails(sOperation, idObject);
		if (sqlCode > 0)
		{
			AppSettings.contentPanel.refresh();
		}
		else
		{
			if (sqlCode == 0)
			{
				// With code 0, a node of type 30 matching the operation ends submit without
				// touching the session; otherwise the session is dropped and no node is selected.
				if (TreeNodeUtils.checkNodeExistsByType(from, (short)30, sOperation))
					return;
				AppSettings.currentSession = null;
				AppContext.contentPanel.selectNode(false, null, false);
			}
			else
				// erreur SQL
			{
				ErrorHandler2.promptRestartOnSqlError();
				return;
			}
		}
	}

	@Override
	public void cleanup()
	{
		if (form != null) // to prevent incomplete / messed creations
		{
			form.cleanupDateChoosers();
		}
	}

	@Override
	public HashSet getMissingFields()
	{
		// A new set is filled from the form's modified values, so repeats collapse and changing
		// the set leaves the form's own collection alone.
		HashSet missedFields = new HashSet();
		missedFields.addAll(form.getModifiedValues());
		return missedFields;
	}

	@Override
	public void reset()
	{
		form.clearModified();
	}
}
