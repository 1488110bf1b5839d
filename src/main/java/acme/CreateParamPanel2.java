/*
 * Provides the form for creating a parameter with a name, a type (string, integer or boolean) and
 * lists of normal and invalid values, and stores it. The constructor builds the form from an
 * inline XML description and places it above a button bar that is handed this panel. When submit
 * runs, it reads the form items by their XML ids, checks the name, checks that no parameter table
 * already uses it, validates the value lists for the chosen type and inserts one row. It then
 * refreshes whichever view opened the panel. Every path that closes the panel calls cleanup before
 * PanelNavigator.disposeAddParam.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class CreateParamPanel2 extends ResultsTabsPanel {
    private final FormPanel formPanel;
    private final ControlBar buttonPanel;
    /**
     * The panel that opened this one; its owner's tree table node is handed to the superclass, and
     * its type decides which view is refreshed after an insert.
     */
    private final PanelContext sourcePanel;

    public CreateParamPanel2(PanelContext sourcePanel) {
        // sourcePanel and its owner panel must be non-null here, since both are dereferenced
        // before any field is set.
        super(sourcePanel.getOwnerPanel().getTreeTableNode());
        this.sourcePanel = sourcePanel;
        // panels
        buttonPanel = new ControlBar(0L + 1L + 2L, this);
        // form built from xml
        Node docFormNode = CXmlDocumentFactory.createXMLDoc(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        // name field
                        "<form>" +
                        "<formItem type=\"string\"             id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"60\"/>" +
                        // type choice
                        "<formItem type=\"string_choice\"      id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"\" readOnly=\"false\">" +
                        "<choice value=\"" + AppSettings.localization.getTerm("type.string") + "\" enable=\"0;1;2;3\"  disable=\"\"/>" +
                        "<choice value=\"" + AppSettings.localization.getTerm("type.integer") + "\" enable=\"0;1;2;3\"  disable=\"\"/>" +
                        "<choice value=\"" + AppSettings.localization.getTerm("type.boolean") + "\" enable=\"0;1\"      disable=\"2;3\"/>" +
                        // normal values field
                        "</formItem><formItem type=\"unrestricted_string\" id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Normal_values") + "\" value=\"\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>" +
                        // invalid values field
                        "<formItem type=\"unrestricted_string\" id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Invalid_values") + "\" value=\"\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>" +
                        "</form>").getFirstChild();
        // The XML item ids 0 to 3 are the indexes submit passes to getItemValue. The boolean
        // choice lists ids 2 and 3 under disable, because a boolean takes no value lists.
        formPanel = new FormPanel(this, null, docFormNode);
        // panel frame
        core = new JPanel(new BorderLayout());
        // A 2-pixel empty border around the frame, with the form in the centre and the button bar
        // below it.
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(formPanel.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt parm]  ", "disposing all internal components of CPanel_CreateParam...");
        // Empties both child panels; cancel and every exit of submit that closes the panel call
        // this before disposing it.
        formPanel.getRootPanel().removeAll();
        buttonPanel.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt parm]  ", "cancel pressed");
        // perform cancel here
        cleanup();
        PanelNavigator.disposeAddParam();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt parm]  ", "submit pressed");
        // check for a valid param name
        String paramName = formPanel.getItemValue(0);
        // An empty name stops submit with an error and leaves the panel open for correction.
        if (paramName.length() == 0) {
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Empty_name"), AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }
        // Any space character anywhere in the name is rejected, so "max size" fails and "max_size"
        // passes.
        if (paramName.indexOf(" ") >= 0) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Name_containing_space"), AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }
        // check the param name is not already in use
        if ((ServiceLocator.getReader().countMatchingRows("table_param_boolean", "param_boolean_name", paramName) +
                ServiceLocator.getReader().countMatchingRows("table_param_integer", "param_integer_name", paramName) +
                ServiceLocator.getReader().countMatchingRows("table_param_string", "param_string_name", paramName)) > 0) {
            // The counts of the three type tables are summed, so names must be unique across all
            // types: an existing boolean named "port" blocks a new integer "port".
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Item_already_exists"), AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }
        // assess and parse param value list
        String paramType = formPanel.getItemValue(1);
        // Both value lists go through the same semicolon trimming before type validation and
        // insertion.
        String normalValueList = CTextUtils.removeLeadingAndEndingSemiColumns(formPanel.getItemValue(2));
        String authorizedValueList = CTextUtils.removeLeadingAndEndingSemiColumns(formPanel.getItemValue(3));
        // Stays 0 when the type matches none of the three branches, which sends submit to the
        // restart prompt in the else branch.
        int numberOfParametersCreated = 0;
        // The choice values are the localized type terms themselves, so the type is matched
        // against those terms, ignoring case.
        if (paramType.equalsIgnoreCase(AppSettings.localization.getTerm("type.boolean"))) {
            // Booleans are inserted by name only; any text in the value lists is not used.
            numberOfParametersCreated = ServiceLocator.getInserter().insertBooleanParam("table_param_boolean", paramName);
        } else if (paramType.equalsIgnoreCase(AppSettings.localization.getTerm("type.integer"))) {
            // On a failed check, submit returns without closing, so the user can correct the
            // lists.
            if (!ErrorHandler2.validateIntegerLists(normalValueList, authorizedValueList, false)) {
                return;
            }
            numberOfParametersCreated = ServiceLocator.getInserter().insertTypedParam("table_param_integer", paramName, normalValueList, authorizedValueList);
        } else if (paramType.equalsIgnoreCase(AppSettings.localization.getTerm("type.string"))) {
            // A string parameter is inserted only if its normal value list passes
            // hasPossibleValues.
            if (!ErrorHandler2.hasPossibleValues(normalValueList, false)) {
                return;
            }
            numberOfParametersCreated = ServiceLocator.getInserter().insertTypedParam("table_param_string", paramName, normalValueList, authorizedValueList);
        }
        // refresh the tree if necessary
        if (numberOfParametersCreated > 0) {
            // The owner panel is tested first, then the source panel itself, then the owner again,
            // and only the first match is refreshed.
            if (sourcePanel.getOwnerPanel() instanceof TestcaseDetailsPanel) {
                ((TestcaseDetailsPanel) sourcePanel.getOwnerPanel()).reloadParams();
            } else if (sourcePanel instanceof ParamCombinationPanel) {
                ((ParamCombinationPanel) sourcePanel).buildView();
            } else if (sourcePanel.getOwnerPanel() instanceof RootNodeTabPanel) {
                ((RootNodeTabPanel) sourcePanel.getOwnerPanel()).refreshParams();
            } else {
                // An unmatched source panel is only traced; the panel still closes below.
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt parm]  ", "Unknown source panel");
            }
            cleanup();
            PanelNavigator.disposeAddParam();
        } else {
            // Zero inserted rows are treated as a database failure: the restart prompt is shown
            // and the panel closes anyway.
            ErrorHandler2.promptRestartOnSqlError();
            // menu close
            cleanup();
            PanelNavigator.disposeAddParam();
        }
    }

    public ControlBar getButtonPanel() {
        return buttonPanel;
    }

    public FormPanel getFormPanel() {
        return formPanel;
    }
}
