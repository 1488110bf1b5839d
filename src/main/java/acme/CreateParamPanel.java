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

/**
 * Panel used to edit a parameter: its name, its type, its normal values
 * and its invalid values.
 */
public class CreateParamPanel extends ResultsTabsPanel {

    private final FormPanel form;

    /** generic mechanism for this sort of panel */
    private final ControlBar buttons;

    /**
     * context from which this panel was opened
     */
    private PanelContext source = null;

    /**
     * ID of the edited parameter
     */
    private int objectId = -1;

    /**
     * type of the edited parameter
     */
    private short paramType = -1;

    private final String name;
    private final String normalValues;
    private final String invalidValues;

    /**
     * Instanciates this panel to let the user change parameter value.
     */
    public CreateParamPanel(PanelContext source) {
        super(source.getOwnerPanel().getTreeTableNode());
        this.source = source;

        // Initialize button bar.
        this.buttons = new ControlBar(0L + 1L + 2L, this);

        // Id and type are read once from the selection and kept as the original values; submit
        // compares the form's type against paramType.
        objectId = source.getSelection().getTable().getSelectedId();
        paramType = source.getSelection().getTable().getSelectedType();
        String typeLabel = ErrorHandler2.getTypeLabel(AppSettings.localization, paramType);


        // Retrieve infos on selected parameter and creates corresponding form items
		Document doc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getParamXml("" + objectId, paramType));
        doc.getFirstChild();
		this.name = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "list/object/@name");
		this.normalValues = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "list/object/@normalValues");
		this.invalidValues = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "list/object/@invalidValues");

		// Form item ids 0 to 3 are the positions submit reads with getItemValue; the type choices
		// enable or disable items by these ids, so boolean leaves items 2 and 3 disabled.
		Node paramItem = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
                "<form>" +
                "<formItem type=\"string\"             id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(name) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"60\"/>" +
                "<formItem type=\"string_choice\"      id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"" + typeLabel + "\" readOnly=\"false\">" +
                    "<choice value=\"" + AppSettings.localization.getTerm("type.string") + "\" enable=\"0;1;2;3\"  disable=\"\"/>" +
                    "<choice value=\"" + AppSettings.localization.getTerm("type.integer") + "\" enable=\"0;1;2;3\"  disable=\"\"/>" +
                    "<choice value=\"" + AppSettings.localization.getTerm("type.boolean") + "\" enable=\"0;1\"      disable=\"2;3\"/>" +
                "</formItem>" +
                "<formItem type=\"unrestricted_string\" id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Normal_values") + "\" value=\"" + CTextUtils.escapeAttributeString(normalValues) + "\" readOnly=\"" + (typeLabel.equals(AppSettings.localization.getTerm("type.boolean")) ? "true" : "false") + "\" mandatory=\"false\" maxLength=\"4096\"/>" +
                "<formItem type=\"unrestricted_string\" id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Invalid_values") + "\" value=\"" + CTextUtils.escapeAttributeString(invalidValues) + "\" readOnly=\"" + (typeLabel.equals(AppSettings.localization.getTerm("type.boolean")) ? "true" : "false") + "\" mandatory=\"false\" maxLength=\"4096\"/>" +
                "</form>").getFirstChild();
        // The form items come from the XML built above.
        this.form = new FormPanel(this, null, paramItem);

        // build core
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(form.getRootPanel(), "Center");
        core.add(buttons.getButtonPanel(), "South");
    }

    /**
     * Disposes all components of this panel so that they can be garbage
     * collected when new panel is loaded
     */
    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel edt parm]  ", "disposing all internal components of CPanel_CreateParam...");

        form.getRootPanel().removeAll();
        buttons.getButtonPanel().removeAll();
    }

    /** inherited from ResultsTabsPanel */
    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel edt parm]  ", "cancel pressed");

        cleanup();

        PanelNavigator.disposeEditParamDialog();
    }

    /**
     * applies new values...
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel edt parm]  ", "submit pressed");
        int result = -1;
        String tmp;
        
        // get the selected type
        tmp = form.getItemValue(1);
        short type = ErrorHandler2.parseTypeLabel(AppSettings.localization, tmp);

        // retieve conditions values from form to local vars
        String paramName = form.getItemValue(0);
        String possible_values = form.getItemValue(2);
        possible_values = CTextUtils.removeLeadingAndEndingSemiColumns(possible_values);
        String wrong_values = form.getItemValue(3);
        wrong_values = CTextUtils.removeLeadingAndEndingSemiColumns(wrong_values);

        // An empty name is rejected before any database call, so nothing is changed.
        if (paramName.length() == 0) {
            // parameter name must not be empty
            CUtils.showErrorMessage(core,
                                    AppContext.localization.getTerm("error.title.Invalid_name"),
                                    AppContext.localization.getTerm("error.content.Empty_name"),
                                    AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                                    0);
            return;
        }

        // A type change is done as delete then insert, so the parameter gets a new row in the
        // table of the new type and the old id is not kept.
        if (paramType != type) {
            // the type has changed: the parameter is removed and created again with the new type

            // 1. do not permit the insertion of Parameters with an existing name
            int lines = -1;
            // The name check uses the new type's table, where the insert below goes.
            switch (type) {
                case 1:
                    // count existing occurences of the new criteria
                    lines = ServiceLocator.getReader().countByName("table_param_string", "param_string_name", paramName);
                    break;
                case 2:
                    // count existing occurences of the new criteria
                    lines = ServiceLocator.getReader().countByName("table_param_integer", "param_integer_name", paramName);
                    break;
                case 3:
                    // count existing occurences of the new criteria
                    lines = ServiceLocator.getReader().countByName("table_param_boolean", "param_boolean_name", paramName);
                    break;
                default:
                    break;
            }// switch
            if (lines > 0) {
                CUtils.showErrorMessage(core,
                                        AppContext.localization.getTerm("error.title.Invalid_name"),
                                        AppContext.localization.getTerm("error.content.Item_already_exists"),
                                        AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                                        0);
                return;
            }
            if ((type == 1 && !ErrorHandler2.hasPossibleValues(possible_values, false))
                    || (type == 2 && !ErrorHandler2.validateIntegerLists(possible_values, wrong_values, false))) {
                return;
            }

            // 2. remove the parameter of the old type
            Vector paramIds = new Vector();
            paramIds.add(Integer.valueOf(objectId));
            // Result stays -1 for an unknown old type, which is reported as an SQL error.
            switch (paramType) {
                case 1:
                    // delete this param string
                    result = ServiceLocator.getDeleter().deleteParamStrings(paramIds);
                    break;
                case 2:
                    // delete this param integer
                    result = ServiceLocator.getDeleter().deleteParamIntegers(paramIds);
                    break;
                case 3:
                    // delete this param boolean
                    result = ServiceLocator.getDeleter().deleteParamBooleans(paramIds);
                    break;
                default:
                    break;
            }// switch
            // The old row is deleted only after the name and the value lists have been checked.
            if (result == -1) {
                ErrorHandler2.promptRestartOnSqlError();
                return;
            } 


           // 3. Create criteria
            result = 0;
            switch (type) {
                case 1:
                    // the value lists were validated before the delete
                    result = ServiceLocator.getInserter().insertTypedParam("table_param_string", paramName, possible_values, wrong_values);
                    
                    break;
                case 2:
                    result = ServiceLocator.getInserter().insertTypedParam("table_param_integer", paramName, possible_values, wrong_values);
                    break;
                case 3:
                    // Boolean parameters store no value lists, which is why the form shows items 2
                    // and 3 read-only for that type.
                    result = ServiceLocator.getInserter().insertBooleanParam("table_param_boolean", paramName);
                    break;
                default:
                    break;
            }// switch
            if (result == -1) {
                ErrorHandler2.promptRestartOnSqlError();
                return;
            }
        } else {
            // same type: update the existing parameter

            // 1. do not permit the change of name of a Parameters with an existing name but with different id
            int lines = -1;
            // The own id is excluded so keeping the same name is not counted as a duplicate.
            switch (paramType) {
                case 1:
                    // count existing occurences of the new criteria
                    lines = ServiceLocator.getReader().countByNameExcludingId("table_param_string", "param_string_name", paramName, "param_string_id", "" + objectId);
                    break;
                case 2:
                    // count existing occurences of the new criteria
                    lines = ServiceLocator.getReader().countByNameExcludingId("table_param_integer", "param_integer_name", paramName, "param_integer_id", "" + objectId);
                    break;
                case 3:
                    // count existing occurences of the new criteria
                    lines = ServiceLocator.getReader().countByNameExcludingId("table_param_boolean", "param_boolean_name", paramName, "param_boolean_id", "" + objectId);
                    break;
                default:
                    break;
            }// switch
            if (lines > 0) {
                CUtils.showErrorMessage(core,
                                        AppContext.localization.getTerm("error.title.Invalid_name"),
                                        AppContext.localization.getTerm("error.content.Item_already_exists"),
                                        AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                                        0);
                return;
            }

            // 2. update possible values of parameter...
            switch (paramType) {
                case 1:
                    if (!ErrorHandler2.hasPossibleValues(possible_values, false)) {
                        return;
                    }
                    result = ServiceLocator.getUpdater().updateStringParam("" + objectId, paramName, possible_values, wrong_values);
                    break;
                case 2:
                    if (!ErrorHandler2.validateIntegerLists(possible_values, wrong_values, false)) {
                        return;
                    }
                    result = ServiceLocator.getUpdater().updateIntegerParam("" + objectId, paramName, possible_values, wrong_values);
                    break;
                case 3:
                    result = ServiceLocator.getUpdater().updateBooleanParam("" + objectId, paramName);
                    break;
                default:
                    break;
            } // switch
            // Here any negative result is an error, while the type-change branch checks only for
            // -1.
            if (result < 0) {
                ErrorHandler2.promptRestartOnSqlError();
                return;
            }
        }// if

        // update parameters list on the panel which initiated this action
        if (source.getOwnerPanel() instanceof TestDetailsPanel) {
            ((TestcaseDetailsPanel)source.getOwnerPanel()).reloadParams();
        } else if (source instanceof ParamCombinationPanel) {
            ((ParamCombinationPanel) source).buildView();
        } else if (source.getOwnerPanel() instanceof RootNodeTabPanel) {
            ((RootNodeTabPanel)source.getOwnerPanel()).refreshParams();
        } else {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel edt parm]  ", "Unknown source panel");
        }

        // The initiating panel is refreshed before this panel is cleaned up and closed.
        cleanup();
        PanelNavigator.disposeEditParamDialog();
    }

    /**
     * Returns the ControlBar object for this panel
     */
    public ControlBar getControlBar() {
        return buttons;
    }

    public FormPanel getForm() {
        return form;
    }
}
