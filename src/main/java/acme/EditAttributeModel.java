/*
 * Dialog panel that edits one attribute's name, type, dynamic flag and normal values. The
 * constructor reads the selected attribute's id and type, fetches its XML from the reader service
 * and builds a four-item form from it. On submit, a changed type deletes the attribute from its
 * old table and inserts it into the new one, while an unchanged type updates it in place; both
 * paths check the name for clashes first. After success the owning panel's attribute list is
 * refreshed and the dialog is disposed; cancel disposes it without calling the service.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EditAttributeModel
	extends ResultsTabsPanel
	{
	private final FormPanel form;
	private final ControlBar buttons;
	private final PanelContext context;

	/**
	 * Id and type of the attribute as selected when the dialog opened; submit compares the form's
	 * type with attributeType to choose between an update and a delete followed by an insert.
	 */
	private final int attributeId;
	private final short attributeType;
	private final String attributeName;
	private final boolean dynamic;
	private final String normalValues;

	//##################################################################

	public EditAttributeModel(
		PanelContext context
		)
		{
		super(context.getOwnerPanel().getTreeTableNode());
		this.context			= context;
		// main controls
		long step = 1;
		// Bit flags for ControlBar: step 1 is added for cancel, then step shifts to 2 for submit,
		// so the mask is 3.
		long buttonsToBeEnabled = 0;
		buttonsToBeEnabled+=step;															// cancel
		buttonsToBeEnabled+=(step=step<<1);													// submit
		buttons = new ControlBar(
			buttonsToBeEnabled,
			this);
		// get the labels including localization
		attributeId				= context.getSelection().getTable().getSelectedId();
		this.attributeType		= context.getSelection().getTable().getSelectedType();
		// Localized label of the current type. It is the initial choice of item 1, and it makes
		// item 3 read-only when it equals the boolean label.
		String attributeTypeName= ErrorHandler2.getTypeLabel(
			AppContext.localization,
			attributeType);
		// query service to extract the available information for the attribute
		String attributeXML = ServiceLocator
								.getReader()
								.getAttributeXml(
									"" + attributeId,
									attributeType);
		Document attributeDoc = CXmlDocumentFactory.createXMLDoc(attributeXML);
		Node list = attributeDoc.getFirstChild();
		// All three values come from attributes of the first list/object element in the returned
		// XML.
		attributeName	= CXmlDocumentFactory.getNodeStringValueFromXPath(attributeDoc,  "list/object/@name");
		dynamic			= CXmlDocumentFactory.getNodeBooleanValueFromXPath(attributeDoc,"list/object/@dynamic");
		normalValues	= CXmlDocumentFactory.getNodeStringValueFromXPath(attributeDoc,  "list/object/@normalValues");
		// prepare the XML to fill the form panel
		String formXml =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<form>" +
				"<formItem type=\"string\"              " +
					"id=\"0\" " +
					"name=\""+AppContext.localization.getTerm("label.Name")+"\" " +
					"value=\""+
					CTextUtils.escapeAttributeString(attributeName)+
					"\" " +
					"readOnly=\"false\" " +
					"mandatory=\"true\"/>"+
				"<formItem type=\"string_choice\"       " +
					"id=\"1\" "+
					"name=\""+AppContext.localization.getTerm("label.Type")+"\" " +
					"value=\""+attributeTypeName+"\" " +
					"readOnly=\"false\">" +
					"<choice value=\""+AppContext.localization.getTerm("type.string")	+"\" enable=\"0;1;2;3\"  disable=\"\"/>" +
					"<choice value=\""+AppContext.localization.getTerm("type.integer")	+"\" enable=\"0;1;2;3\"  disable=\"\"/>" +
					"<choice value=\""+AppContext.localization.getTerm("type.boolean")	+"\" enable=\"0;1;2\"    disable=\"3\"/>" +
				"</formItem>"+
				"<formItem type=\"boolean\"             " +
					"id=\"2\" " +
					"name=\""+AppContext.localization.getTerm("label.Dynamic")+"\" " +
					"value=\""+dynamic+"\" " +
					"readOnly=\"false\"/>"+
				"<formItem type=\"unrestricted_string\" " +
					"id=\"3\" " +
					"name=\""+AppContext.localization.getTerm("label.Normal_values")+"\" " +
					"value=\""+
					CTextUtils.escapeAttributeString(normalValues)+
					"\" " +
					"readOnly=\""+(
						attributeTypeName.equals(AppContext.localization.getTerm("type.boolean"))
							?"true"
							:"false"
						)+"\" " +
					"mandatory=\"true\" " +
					"maxLength=\"4096\"/>" +
			"</form>"
			;
		// Item ids 0 to 3 are the indices submit passes to getItemValue. The choices'
		// enable/disable lists name these ids, so picking the boolean type disables item 3, the
		// normal values. The name and normal values are escaped for use as attribute text.
		Node form = CXmlDocumentFactory.createXMLDoc(formXml).getFirstChild();
		// instanciate the form containing the list of components to fill
		this.form = new FormPanel(this, null, form);
		// assemble the pieces
		this.core = new JPanel(new BorderLayout());
		// The form fills the centre and the button bar sits below it, inside a 2-pixel empty
		// border.
		this.core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		this.core.add(this.form.getRootPanel(), BorderLayout.CENTER);
		this.core.add(this.buttons.getButtonPanel(), BorderLayout.SOUTH);
		}

	//##################################################################

	@Override
	public void cleanup()
		{
		CTraceUtils.trace((short) 3
			, AppContext.traceLevel, true
			, "[panel edt attr]  "
			, "disposing all internal components of CPanel_CreateAttribute...");
		// Empties both panels before the dialog is disposed; cancel and a successful submit both
		// call this first.
		this.form.getRootPanel().removeAll();
		this.buttons.getButtonPanel().removeAll();
		}

	//##################################################################

	@Override
	public void cancel()
		{
		CTraceUtils.trace((short) 3
			, AppContext.traceLevel, true
			, "[panel edt attr]  "
			, "cancel pressed");
		// clean up dialog frame
		cleanup();
		// Cancel writes nothing to the service and only closes the dialog.
		PanelNavigator.disposeEditAttributeDialog();
		}

	//##################################################################

	@Override
	public void submit()
		{
		CTraceUtils.trace((short) 3
			, AppContext.traceLevel, true
			, "[panel edt attr]  "
			, "submit pressed");
		// extract the information
		String	typeName	= this.form.getItemValue(1);
		// The chosen label is mapped back to a type code. In the switches below, 1, 2 and 3 select
		// the string, integer and boolean tables.
		short	type		= ErrorHandler2.parseTypeLabel(
			AppContext.localization,
			typeName);
		String	name		= this.form.getItemValue(0);
		String	dynamic		= this.form.getItemValue(2);
		// The normal values go through removeLeadingAndEndingSemiColumns before they are validated
		// and stored. An empty name, checked next, shows an error and returns with the dialog
		// still open.
		String	normalValue	= CTextUtils.removeLeadingAndEndingSemiColumns(this.form.getItemValue(3));
		// check if a valid name is provided
		if(name.length() == 0)
			{
			// error notification
			CUtils.showErrorMessage(
				this.core,
				AppContext.localization.getTerm("error.title.Invalid_name"),
				AppContext.localization.getTerm("error.content.Empty_name"),
				AppContext.localization.getTerm("error.resolution.Set_valid_name"),
				0);
			// prompt the user to correct the error
			return;
			}
		// operate depending on the changes
		if(this.attributeType != type)
			{
			// check if this name is already used
			int nbPlannedTest2 = -1;
			// This runs against the new type's table, which does not hold the attribute being
			// replaced.
			switch(type)
				{
				// For a code other than 1 to 3 the count stays -1, so the clash check passes.
				case 1:		nbPlannedTest2 = ServiceLocator.getReader().countItems("table_attr_string",    "attr_string_name",    name);	break;
				case 2:		nbPlannedTest2 = ServiceLocator.getReader().countItems("table_attr_integer",   "attr_integer_name",   name);	break;
				case 3:		nbPlannedTest2 = ServiceLocator.getReader().countItems("table_attr_boolean",   "attr_boolean_name",   name);	break;
				}
			if(nbPlannedTest2 > 0)
				{
				// not possible: a _different_ attribute (name-based constraint) is using this name
				CUtils.showErrorMessage(
					this.core,
					AppContext.localization.getTerm("error.title.Invalid_name"),
					AppSettings.localization.getTerm("error.content.Item_already_exists"),
					AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
					0);
				// prompt the user to correct the error
				return;
				}
			// validate the normal values before anything is deleted
			if((type == 1 && !ErrorHandler2.hasPossibleValues(normalValue, false))
				|| (type == 2 && !ErrorHandler2.validateIntegerList(normalValue, false)))
				return;
			// delete the previous attribute
			int nbPlannedTest = -1;
			// The deleter takes a list of ids; this list holds only the edited attribute's id.
			Vector	tmp = new Vector();
			tmp.add(Integer.valueOf(this.attributeId));
			switch(this.attributeType)
				{
				case 1:		nbPlannedTest = ServiceLocator.getDeleter().deleteAttributeStrings(tmp);	break;
				case 2:		nbPlannedTest = ServiceLocator.getDeleter().deleteAttributeIntegers(tmp);	break;
				case 3:		nbPlannedTest = ServiceLocator.getDeleter().deleteAttributeBooleans(tmp);	break;
				}
			// -1 is both the error value and the value kept when the old type is not 1 to 3.
			// Either case prompts for a restart and stops before anything is inserted.
			if(nbPlannedTest == -1)
				{
				// unexpected error
				ErrorHandler2.promptRestartOnSqlError();
				return;
				}
			// create the item after deleting the previous one
			int id = 0;
			// The normal values were validated before the delete; a boolean attribute is created
			// without them.
			switch(type)
				{
				case 1:
					id = ServiceLocator
							.getInserter()
							.insertTypedAttribute(
								"table_attr_string"
								, name
								, dynamic
								, normalValue);
					break;
				case 2:
					id = ServiceLocator
							.getInserter()
							.insertTypedAttribute(
								"table_attr_integer"
								, name
								, dynamic
								, normalValue);
					break;
				case 3:
					// Boolean attributes are inserted with their name and dynamic flag only; the
					// normal values are not passed.
					id = ServiceLocator
							.getInserter()
							.insertBooleanAttribute(
								"table_attr_boolean"
								, name
								, dynamic);
					break;
				}
			// -1 from the inserter is handled as a database error; by this point the old attribute
			// has already been deleted.
			if(id == -1)	{ ErrorHandler2.promptRestartOnSqlError(); return; }
			}
		else
			{
			// check if this name is already used
			int nbPlannedTest = -1;
			switch(this.attributeType)
				{
				// countOtherItems also gets the attribute's own id column and id, so keeping the
				// current name does not count as a clash.
				case 1:		nbPlannedTest = ServiceLocator.getReader().countOtherItems("table_attr_string",    "attr_string_name",    name,	"attr_string_id",   ""+attributeId);	break;
				case 2:		nbPlannedTest = ServiceLocator.getReader().countOtherItems("table_attr_integer",   "attr_integer_name",   name,	"attr_integer_id",  ""+attributeId);	break;
				case 3:		nbPlannedTest = ServiceLocator.getReader().countOtherItems("table_attr_boolean",   "attr_boolean_name",   name,	"attr_boolean_id",  ""+attributeId);	break;
				}
			if(nbPlannedTest > 0)
				{
				// not possible: a _different_ attribute (name-based constraint) is using this name
				CUtils.showErrorMessage(
					this.core,
					AppContext.localization.getTerm("error.title.Invalid_name"),
					AppSettings.localization.getTerm("error.content.Item_already_exists"),
					AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
					0);
				// prompt the user to correct the error
				return;
				}
			int result = -1;
			switch(type)
				{
				case 1:
					// Type 1 needs normal values that hasPossibleValues accepts, and type 2 needs
					// a list that validateIntegerList accepts. On rejection the method returns
					// without writing and the dialog stays open.
					if(ErrorHandler2.hasPossibleValues(normalValue, false))
						{
						result = ServiceLocator
									.getUpdater()
									.updateStringAttribute(
										""+attributeId,
										name,
										dynamic,
										normalValue);
						}
					else
						{
						return;
						}
					break;
				case 2:
					if(ErrorHandler2.validateIntegerList(normalValue, false))
						{
						result = ServiceLocator
									.getUpdater()
									.updateIntegerAttribute(
										""+attributeId,
										name,
										dynamic,
										normalValue);
						}
					else
						{
						return;
						}
					break;
				case 3:
					// Boolean attributes are updated without normal values.
					result = ServiceLocator
								.getUpdater()
								.updateBooleanAttribute(
									""+attributeId,
									name,
									dynamic);
					break;
				}
			// Any negative result, including the -1 kept for a type code other than 1 to 3,
			// prompts for a restart and returns before the dialog is disposed.
			if(result < 0)	{ ErrorHandler2.promptRestartOnSqlError(); return; }
			}
		// feed upper panel
		if(this.context.getOwnerPanel() instanceof TestDetailsPanel)
			((TestDetailsPanel)this.context.getOwnerPanel()).refreshAttributes(false);
		else if(this.context.getOwnerPanel() instanceof RootNodeTabPanel)
			((RootNodeTabPanel)this.context.getOwnerPanel()).refreshAttributes();
		else
			{
			// An unknown owner panel is only reported on stderr; the dialog is still cleaned up
			// and disposed.
			System.err.println("unknown panel");
			}
		// clean up dialog frame
		cleanup();
		PanelNavigator.disposeEditAttributeDialog();
		}

	//##################################################################

	public ControlBar getButtons()
		{
		return this.buttons;
		}

	public FormPanel getForm()
		{
		return this.form;
		}
	}
