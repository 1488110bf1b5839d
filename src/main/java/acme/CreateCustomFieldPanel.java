/*
 * A dialog panel that creates a custom field for one kind of element, chosen by sourceType. It
 * builds the form as an XML string from template pieces and renders it with FormPanel. Whenever
 * the type combo box changes, actionPerformed copies the current entries into fields and
 * showFormForType rebuilds the whole form for the new type. submit checks the name and position,
 * checks for duplicate names across five type tables, and inserts through ServiceLocator. It then
 * writes default values for existing elements, refreshes the parent and closes through
 * PanelNavigator. The value fields carry the user's input from one form rebuild to the next.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Modal Panel allowing users to add a custom defined Field to test elements in the Test panel, for example custom fields for SUTs, Tests, Defects, Test Cases, etc.
 */
public class CreateCustomFieldPanel extends ResultsTabsPanel implements ActionListener {

    /**
     * The XML prologue and root element. The template pieces are appended between this and
     * formCloseTag.
     */
    String formOpenTag = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<form>";

    String formCloseTag = "</form>";

    /**
     * Holds the name (id 0), type combo (id 1) and position (id 5) items. The order of the choices
     * fixes the combo indexes read by showFormForType: 0 string, 1 integer, 2 boolean, 3 formatted
     * string, 4 dropdown menu. The #...# placeholders are replaced in showFormForType.
     */
    String nameAndTypeItems =	"<formItem type=\"string\"        id=\"0\" name=\""+AppSettings.localization.getTerm("label.Name")+"\" value=\"#name_value#\" readOnly=\"false\" mandatory=\"true\" maxLength=\"60\"/>" +
            "<formItem type=\"string_choice\" id=\"1\" name=\""+AppSettings.localization.getTerm("label.Type")+"\" value=\"#type_value#\" readOnly=\"false\">" +
            "   <choice value=\""+AppSettings.localization.getTerm("type.string")+"\"/>" +
            "   <choice value=\""+AppSettings.localization.getTerm("type.integer")+"\"/>" +
            "   <choice value=\""+AppSettings.localization.getTerm("type.boolean")+"\"/>" +
            "   <choice value=\""+AppSettings.localization.getTerm("type.formatted_string")+"\"/>" +
            "   <choice value=\""+AppSettings.localization.getTerm("type.dropdown_menu")+"\"/>" +
            "</formItem>"+
            " <formItem type=\"integer\"       id=\"5\" name=\""+AppSettings.localization.getTerm("label.Position")+"\" value=\"#position#\" "+
            "  readOnly=\"false\" mandatory=\"true\"  maxLength=\"3\"/>";

    /**
     * Used for the string type (index 0): a mandatory flag with id 4 and a default text with id 3.
     */
    String mandatoryAndDefaultItems = "<formItem type=\"boolean\"       id=\"4\" name=\""+AppSettings.localization.getTerm("label.Mandatory")+"\" value=\"#mandatory_value#\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>"+
            "<formItem type=\"string\"        id=\"3\" name=\""+AppSettings.localization.getTerm("label.Default_value")+"\" value=\"#default_value#\"   readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>";

    /**
     * Same content as mandatoryAndDefaultItems; it is used for the integer type (index 1).
     */
    String mandatoryAndDefaultItemsCopy = "<formItem type=\"boolean\"       id=\"4\" name=\""+AppSettings.localization.getTerm("label.Mandatory")+"\" value=\"#mandatory_value#\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>"+
            "<formItem type=\"string\"        id=\"3\" name=\""+AppSettings.localization.getTerm("label.Default_value")+"\" value=\"#default_value#\"   readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>";

    /**
     * Used for the boolean type (index 2). The default value becomes a boolean item with id 3, and
     * there is no item with id 4.
     */
    String defaultValueItem = "<formItem type=\"boolean\"       id=\"3\" name=\""+AppSettings.localization.getTerm("label.Default_value")+"\" value=\"#default_value#\"   readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>";

    /**
     * Used for the formatted string type (index 3). The default is an html editor whose content
     * sits in a CDATA section, not in an attribute, so it is escaped differently.
     */
    String htmlDefaultItems = "<formItem type=\"boolean\"       id=\"4\" name=\""+AppSettings.localization.getTerm("label.Mandatory")+"\" value=\"#mandatory_value#\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>"+
            "<formItem type=\"html\"          id=\"3\" name=\""+AppSettings.localization.getTerm("label.Default_value")+"\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\" width=\"320\" height=\"190\" mode=\"edit\">"+
            "<![CDATA[#default_value#]]>"+
            "</formItem>";

    /**
     * Used for the dropdown type (index 4): a mandatory semicolon-separated list of possible
     * values (id 2) and a default (id 3).
     */
    String possibleValuesItems = "<formItem type=\"string\"        id=\"2\" name=\""+AppSettings.localization.getTerm("label.Possible_values")+"\" value=\"#possible_values#\" readOnly=\"false\" mandatory=\"true\"  maxLength=\"4096\"/>"+
            "<formItem type=\"string\"        id=\"3\" name=\""+AppSettings.localization.getTerm("label.Default_value")+"\" value=\"#default_value#\"   readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>";

    /**
     * Set by casting the constructor's parent, so that parent must be a CustomFieldsPanel or the
     * constructor throws ClassCastException.
     */
    private CustomFieldsPanel parentPanel = null;
    private final short sourceType;
    /**
     * The element tag passed when default values are written. Only "step" and "case" are treated
     * specially in submit.
     */
    private final String sourceTag;

    private FormPanel formView;

    private final ControlBar buttonPanel;

    /**
     * These initial values fill the first form. The initial type is the formatted string, which
     * matches the index 3 form the constructor opens.
     */
    private String fieldName = "";
    private String fieldType = AppSettings.localization.getTerm("type.formatted_string");
    private String fieldPosition = "1";
    private String possibleValues = "value1;value2";
    private String defaultValue = "value1";
    private String mandatoryValue = "1";

    /**
     * Panel constructor
     * @param parent parent panel.
     * @param sourceType type of the element the custom field is created for
     */
    public CreateCustomFieldPanel(BasePanel parent, short sourceType) {
        super(parent.getOwnerPanel().getTreeTableNode());

        parentPanel = (CustomFieldsPanel) parent;
        this.sourceType = sourceType;

        // Any sourceType not listed here, including 10, falls back to "def_int".
        switch(sourceType) {
            case 4:
                sourceTag = "req_int";
                break;
            case 5:
                sourceTag = "spec";
                break;
            case 6:
                sourceTag = "test";
                break;
            case 7:
                sourceTag = "case";
                break;
            case 11:
                sourceTag = "sut";
                break;
            case 16:
                sourceTag = "step";
                break;
            default:
                sourceTag = "def_int";
        }

        buttonPanel = new ControlBar(0L + 1L + 2L, this);

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // A 455 by 250 size, scaled horizontally by AppContext.scaleX.
        core.setPreferredSize(new CDimension(AppContext.scaleX, 455, 250));

        showFormForType(3);

    }

    /**
     * Disposal method, removing and disposing graphic resources.
     */
    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt cstf]  ", "disposing all internal components of CPanel_CreateCustomField...");
        // Needs formView, which the constructor's first showFormForType call always sets.
        formView.getRootPanel().removeAll() ;
        buttonPanel.getButtonPanel().removeAll() ;
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt cstf]  ", "cancel pressed");
        cleanup();
        PanelNavigator.disposeAddCustomField();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt cstf]  ", "submit pressed");
        fieldName = formView.getItemValue(0);
        fieldType = formView.getItemValue(1);
        fieldPosition = formView.getItemValue(5);
        // Items 2, 3 and 4 exist only in some type forms. When an item is missing, the catch
        // swallows the failure and the field keeps its earlier value.
        try { possibleValues = CTextUtils.removeLeadingAndEndingSemiColumns(formView.getItemValue(2)); } catch(Exception e){}
        try { defaultValue = formView.getItemValue(3); } catch(Exception e){}
        try { mandatoryValue = formView.getItemValue(4); } catch(Exception e){}


        // An empty name shows an error and returns, leaving the dialog open.
        if(fieldName.length()==0) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppContext.localization.getTerm("error.content.Empty_name"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;

        }

        // Integer.parseInt throws NumberFormatException for a non-numeric position, and nothing
        // here catches it. The position is rejected if it is among the values the parent tree
        // table collects.
        if(parentPanel.getTreeTable().getCheckedValuesByType((short) 0, (short) 1, (short) 7).values().contains(Integer.parseInt(fieldPosition))) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_position"),
                    AppSettings.localization.getTerm("error.content.Position_already_occupied", fieldPosition),
                    AppSettings.localization.getTerm("error.resolution.Set_different_position"), 0);
            return;
        }

        // Test for duplicated names
        int count =     ServiceLocator.getReader().countByName("table_cust_boolean", "cust_boolean_name", fieldName, "cust_boolean_source_type", ""+sourceType)+
                ServiceLocator.getReader().countByName("table_cust_integer", "cust_integer_name", fieldName, "cust_integer_source_type", ""+sourceType)+
                ServiceLocator.getReader().countByName("table_cust_string",  "cust_string_name", fieldName, "cust_string_source_type", ""+sourceType)+
                ServiceLocator.getReader().countByName("table_cust_html",    "cust_html_name", fieldName, "cust_html_source_type", ""+sourceType)+
                ServiceLocator.getReader().countByName("table_cust_choice",  "cust_choice_name", fieldName, "cust_choice_source_type", ""+sourceType);

        // The counts come from all five type tables for the same name and sourceType, so a name
        // used by any type of field for this element is rejected.
        if (count>0) {
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }


        // Insert valid type of Custom Field
        int lastInsertedId = 0;

        // The table suffix later passed to insertCustomFieldDefaultValues. It stays null when
        // fieldType matches none of the five localized terms. All comparisons ignore case.
        String partialType = null;

        if(fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.boolean"))) {
            partialType = "boolean";
        }else if(fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.integer"))) {
            partialType = "integer";
        }else if(fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.string"))) {
            partialType = "string";
        }else if(fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.formatted_string"))) {
            partialType = "html";
        }else if(fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.dropdown_menu"))) {
            partialType = "choice";
        }

        // If no branch matches, lastInsertedId stays 0 and control takes the restart-prompt path
        // below.
        if ( fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.boolean")) ) {
            // A boolean field is inserted without a mandatory value.
            lastInsertedId = ServiceLocator.getInserter().insertBooleanCustomField("table_cust_boolean", ""+sourceType, fieldName, defaultValue, fieldPosition);
        } else if ( fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.integer")) ) {
            // A default that fails the integer check ends submit with nothing inserted and the
            // dialog still open.
            if (!ErrorHandler2.validateInteger(defaultValue)) {
                return;
            }
            lastInsertedId = ServiceLocator.getInserter().insertTypedCustomField("table_cust_integer", ""+sourceType, fieldName, mandatoryValue, defaultValue, fieldPosition);
        } else if ( fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.string")) ) {
            lastInsertedId = ServiceLocator.getInserter().insertTypedCustomField("table_cust_string", ""+sourceType, fieldName, mandatoryValue, defaultValue, fieldPosition);
        } else if ( fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.formatted_string"))) {
            lastInsertedId = ServiceLocator.getInserter().insertTypedCustomField("table_cust_html", ""+sourceType, fieldName, mandatoryValue, defaultValue, fieldPosition);
        } else if ( fieldType.equalsIgnoreCase(AppSettings.localization.getTerm("type.dropdown_menu")) ) {
            // The default must appear in the possible-values list, or submit ends with nothing
            // inserted.
            if (!ErrorHandler2.validateDefaultInList(possibleValues, defaultValue)) {
                return;
            }
            lastInsertedId = ServiceLocator.getInserter().insertChoiceCustomField("table_cust_choice", ""+sourceType, fieldName, possibleValues, defaultValue, "0", fieldPosition);
        }


        // A positive id means the insert produced a row; 0 leads to the else branch.
        if(lastInsertedId>0) {

            // Initialize the values of the new field for existing entities, except for steps
            if(!sourceTag.equalsIgnoreCase("step")) {
                if(fieldType.equals("string_choice")) {
                    fieldType = "choice";
                }

                // Writes the new field's default value for existing elements of sourceTag. Steps
                // skip this step.
                ServiceLocator.getInserter().insertCustomFieldDefaultValues(partialType, sourceTag, ""+lastInsertedId, defaultValue, false);
            }

            // For Test Cases, initialize Custom Fields for RCases also:
            if(sourceTag.equals("case")) {
                // Test cases also get default values written under the "rcase" tag, with the last
                // flag set to true.
                ServiceLocator.getInserter().insertCustomFieldDefaultValues(partialType, "rcase", ""+lastInsertedId, defaultValue, true);
            }

            // Refresh Custom Fields displayed
            switch(sourceType) {
                // These types refresh the custom fields of the parent's model, which must be a
                // RootNodeTabPanel. Any other type closes without a refresh.
                case 4 :
                case 5 :
                case 6 :
                case 7 :
                case 10 :
                case 11 :
                case 16 :
                    ((RootNodeTabPanel)parentPanel.getModel()).refreshCustomFields();
                    break;

                default :
                    break;
            }

            cleanup();
            PanelNavigator.disposeAddCustomField();
        }else {
            // After a failed insert the dialog still cleans up and closes, just as it does after
            // success.
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeAddCustomField();
        }

    }

    /**
     * Action listener method, performing actions related to click events in the GUI.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // The current entries are saved before the rebuild so that typed input survives a type
        // change. The position (item 5) is not read here, so the rebuilt form shows
        // fieldPosition's stored value.
        fieldName = formView.getItemValue(0);
        fieldType = formView.getItemValue(1);
        try { possibleValues = CTextUtils.removeLeadingAndEndingSemiColumns(formView.getItemValue(2)); } catch(Exception e){}
        try { defaultValue = formView.getItemValue(3); } catch(Exception e){}
        try { mandatoryValue = formView.getItemValue(4); } catch(Exception e){}

        // The selected index follows the choice order in nameAndTypeItems.
        showFormForType(((JComboBox)((ComboBoxFormItem)formView.getItem(1).getCore()).getComponent()).getSelectedIndex());

    }

    /*********************************
     *		SUPPORT FUNCTIONS        *
     ********************************/

    private void showFormForType(int itemIndex) {
        StringBuffer form = new StringBuffer();
        form.append(formOpenTag);
        form.append(nameAndTypeItems);
        // The switch has no default branch, so any other index yields a form with only the name,
        // type and position items.
        switch(itemIndex) {
            case 0 :
                form.append(mandatoryAndDefaultItems);
                // defaultValue itself is replaced by its escaped form before it is substituted
                // into an attribute.
                defaultValue = CTextUtils.escapeAttributeString(defaultValue);
                break;
            case 1 :
                form.append(mandatoryAndDefaultItemsCopy);
                defaultValue = CTextUtils.escapeAttributeString(defaultValue);
                break;
            case 2 :
                form.append(defaultValueItem);
                defaultValue = CTextUtils.escapeAttributeString(defaultValue);
                break;
            case 3 :
                form.append(htmlDefaultItems);
                // The formatted-string default goes inside CDATA, so it is escaped for that
                // context instead of as an attribute.
                defaultValue = CTextUtils.escapeStringForCDATA(defaultValue);
                break;
            case 4 :
                form.append(possibleValuesItems);
                defaultValue = CTextUtils.escapeAttributeString(defaultValue);
                break;
        }
        form.append(formCloseTag);
        String xmlForm = form.toString();

        // The name and possible values are escaped here, while the type and position go in as they
        // are. The default value was already escaped in the switch.
        xmlForm = xmlForm.replace("#name_value#", CTextUtils.escapeAttributeString(fieldName));
        xmlForm = xmlForm.replace("#type_value#", fieldType);
        xmlForm = xmlForm.replace("#position#", fieldPosition);
        // String.replace throws NullPointerException for a null replacement. The catch then leaves
        // that placeholder in the form text.
        try {xmlForm = xmlForm.replace("#mandatory_value#", mandatoryValue);}catch(Exception e){}
        try {xmlForm = xmlForm.replace("#possible_values#", CTextUtils.escapeAttributeString(possibleValues));}catch(Exception e){}
        try {xmlForm = xmlForm.replace("#default_value#", defaultValue);}catch(Exception e){}

        // The XML declaration is not a child node, so the first child of the parsed document is
        // the form element.
        Node rootNode = CXmlDocumentFactory.createXMLDoc(xmlForm).getFirstChild();
        // Every rebuild creates a new FormPanel, and the listener is attached to its new combo
        // box.
        formView = new FormPanel(this, null, rootNode);
        ((JComboBox)((ComboBoxFormItem)formView.getItem(1).getCore()).getComponent()).addActionListener(this);

        // The old form is removed before the new one is added. validate then lays out the replaced
        // children.
        core.removeAll();
        core.add(formView.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
        core.repaint();
        core.validate();

    }
}
