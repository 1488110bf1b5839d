/*
 * Loads the custom field selected in the parent panel's tree table, shows it in an XML-described
 * form for editing, and saves the changes. The constructor reads the field by id and type and
 * stores each attribute twice: once as an initial value and once as a working copy. buildForm
 * turns the working copies into a form for one of five types. actionPerformed runs when the type
 * combo changes: it saves what was typed into the working copies and rebuilds the form. submit
 * reads the form into the same working copies, then either updates the field in its table or, if
 * the type changed, deletes it and inserts it into the new type's table. On success it refreshes
 * the owner panel and disposes the dialog.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/*
** This class displays the panel used to update a custom field
*/
public class CustomFieldEditPanel extends ResultsTabsPanel implements ActionListener {

    /**
     * buildForm always joins xmlHeader, commonFieldsXml, exactly one type-specific fragment and
     * xmlFooter, so the result is a single form element.
     */
    String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>";
    String xmlFooter = "</form>";
    /**
     * The items here, with ids 0 (name), 1 (type) and 5 (position), appear in every form variant,
     * which is why submit can read them without a try block. The choice order string, integer,
     * boolean, formatted_string, dropdown_menu fixes the combo indexes 0 to 4. These are the
     * typeIndex values of buildForm, and index plus one gives the table type used in submit. The
     * labels are looked up once, when the field is initialized.
     */
    String commonFieldsXml = "<formItem type=\"string\"        id=\"0\" name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"#name_value#\" readOnly=\"false\" mandatory=\"true\" maxLength=\"60\"/>" +
            "<formItem type=\"string_choice\" id=\"1\" name=\"" + AppContext.localization.getTerm("label.Type") + "\" value=\"#type_value#\" readOnly=\"false\">" +
            "   <choice value=\"" + AppContext.localization.getTerm("type.string") + "\"/>" +
            "   <choice value=\"" + AppContext.localization.getTerm("type.integer") + "\"/>" +
            "   <choice value=\"" + AppContext.localization.getTerm("type.boolean") + "\"/>" +
            "   <choice value=\"" + AppContext.localization.getTerm("type.formatted_string") + "\"/>" +
            "   <choice value=\"" + AppContext.localization.getTerm("type.dropdown_menu") + "\"/>" +
            "</formItem> " +
            "<formItem type=\"integer\"       id=\"5\" name=\"" + AppContext.localization.getTerm("label.Position") + "\" value=\"#position#\"   readOnly=\"false\" mandatory=\"true\"  maxLength=\"3\"/>";

    /**
     * Fragment for typeIndex 0 (string): the mandatory item has id 4 and the default value item
     * has id 3.
     */
    String mandatoryAndDefaultXml = "<formItem type=\"boolean\"       id=\"4\" name=\"" + AppContext.localization.getTerm("label.Mandatory") + "\" value=\"#mandatory_value#\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>" +
            "<formItem type=\"string\"        id=\"3\" name=\"" + AppContext.localization.getTerm("label.Default_value") + "\" value=\"#default_value#\"   readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>";

    /**
     * Fragment for typeIndex 1 (integer); its content is the same as mandatoryAndDefaultXml.
     */
    String mandatoryAndDefaultCopyXml = "<formItem type=\"boolean\"       id=\"4\" name=\"" + AppContext.localization.getTerm("label.Mandatory") + "\" value=\"#mandatory_value#\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>" +
            "<formItem type=\"string\"        id=\"3\" name=\"" + AppContext.localization.getTerm("label.Default_value") + "\" value=\"#default_value#\"   readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>";

    /**
     * Fragment for typeIndex 2 (boolean): it has only item id 3, a boolean default, and no id 4
     * mandatory item.
     */
    String defaultOnlyXml = "<formItem type=\"boolean\"       id=\"3\" name=\"" + AppContext.localization.getTerm("label.Default_value") + "\" value=\"#default_value#\"   readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>";

    /**
     * Fragment for typeIndex 3 (formatted string): the default value goes into the element body
     * inside CDATA, not into a value attribute, so buildForm escapes it for CDATA instead of for
     * an attribute.
     */
    String htmlDefaultXml = "<formItem type=\"boolean\"       id=\"4\" name=\"" + AppContext.localization.getTerm("label.Mandatory") + "\" value=\"#mandatory_value#\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>" +
            "<formItem type=\"html\"          id=\"3\" name=\"" + AppContext.localization.getTerm("label.Default_value") + "\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"  width=\"320\" height=\"190\" mode=\"edit\"><![CDATA[#default_value#]]></formItem>";

    /**
     * Fragment for typeIndex 4 (dropdown): it has the mandatory possible values item (id 2) and
     * the default item (id 3), but no mandatory item.
     */
    String possibleValuesDefaultXml = "<formItem type=\"string\"        id=\"2\" name=\"" + AppContext.localization.getTerm("label.Possible_values") + "\" value=\"#possible_values#\" readOnly=\"false\" mandatory=\"true\"  maxLength=\"4096\"/>" +
            "<formItem type=\"string\"        id=\"3\" name=\"" + AppContext.localization.getTerm("label.Default_value") + "\" value=\"#default_value#\"   readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>";

    /**
     * buildForm replaces this field each time it runs, so it always points at the form currently
     * shown.
     */
    private FormPanel form;
    /**
     * Created once and added back to core on every rebuild, so the same button panel survives type
     * changes.
     */
    private final ControlBar buttons;
    /**
     * Passed as a string to the name-count and insert queries, and chooses which views submit
     * refreshes.
     */
    private final short sourceType;
    /**
     * Read from the parent's table selection when the panel is built; a later change of selection
     * does not affect this panel. fieldType values 1 to 5 map to the string, integer, boolean,
     * html and choice tables.
     */
    private final int fieldId;
    private final short fieldType;

    /**
     * Values as loaded. submit compares initialType with the chosen type label, and
     * initialPosition with the entered position.
     */
    private String initialName = "";
    private String initialType = "";
    private String initialPosition = "1";
    private String initialPossibleValues = "";
    private String initialDefaultValue = "";
    private String initialMandatory = "1";

    /**
     * Working copies: actionPerformed and submit overwrite them from the form, and buildForm reads
     * them to refill the new form.
     */
    private String fieldName = "";
    private String fieldTypeValue = "";
    private String fieldPosition = "";
    private String possibleValues = "";
    private String defaultValue = "";
    private String mandatory = "1";

    /**
     * The parent panel, kept for the position check against its tree table and for refreshing its
     * owner panel after saving.
     */
    private final ParentConfigPanel modelItem;

    /*
    ** Constructs a new CustomFieldEditPanel
    */
    public CustomFieldEditPanel(BasePanel parentPanel, short sourceType) {

        // The superclass receives the tree table node of the parent's owner panel.
        super(parentPanel.getOwnerPanel().getTreeTableNode());
        // The cast throws ClassCastException if the parent is not a ParentConfigPanel.
        modelItem = (ParentConfigPanel) parentPanel;
        this.sourceType = sourceType;

        buttons = new ControlBar(0L + 1L + 2L, this);
        // The selected id and type together identify the row and table to load, update or delete.
        fieldId = ((ParentConfigPanel) parentPanel).getTreeTable().getTable().getSelectedId();
        fieldType = ((ParentConfigPanel) parentPanel).getTreeTable().getTable().getSelectedType();
        // The reader returns the field as XML; the id is passed as a string made by concatenation.
        Document document = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCustomFieldXml("" + fieldId, fieldType));
        // Each attribute is read by XPath from the list/object element.
        initialName = CXmlDocumentFactory.getNodeStringValueFromXPath(document, "list/object/@name");
        // The type is taken from the localized label of fieldType, not from the XML, so it matches
        // the combo's choice text that submit compares it with.
        initialType = ErrorHandler2.getTypeLabel(AppContext.localization, fieldType);
        initialPosition = CXmlDocumentFactory.getNodeStringValueFromXPath(document, "list/object/@position");
        initialMandatory = CXmlDocumentFactory.getNodeStringValueFromXPath(document, "list/object/@mandatory");
        initialPossibleValues = CXmlDocumentFactory.getNodeStringValueFromXPath(document, "list/object/@possibleValues");
        initialDefaultValue = CXmlDocumentFactory.getNodeStringValueFromXPath(document, "list/object/@defaultValue");

        // The working copies start equal to the loaded values, so an untouched form submits the
        // same data.
        fieldName = initialName;
        fieldTypeValue = initialType;
        fieldPosition = initialPosition;
        mandatory = initialMandatory;
        possibleValues = initialPossibleValues;
        defaultValue = initialDefaultValue;

        // core is inherited and is assigned here; buildForm fills it later.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The preferred size is 455 by 250, scaled by AppSettings.scaleX.
        core.setPreferredSize(new CDimension(AppSettings.scaleX, 455, 250));
        // typeIndex is fieldType minus one; for example fieldType 4 (html) calls buildForm(3),
        // which uses the CDATA fragment.
        switch (fieldType) {
            case 1:
                buildForm(0);
                break;
            case 2:
                buildForm(1);
                break;
            case 3:
                buildForm(2);
                break;
            case 4:
                buildForm(3);
                break;
            case 5:
                buildForm(4);
                break;
        }
    }

    /*
    ** Disposes all internal components
    */
    @Override
    public void cleanup() {
    
        // Logged at trace level 3 under the edit attribute tag.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel edt attr]  ", "disposing all internal components of CPanel_CreateCustomField...");
        // Both the form's root panel and the button panel are emptied; both were added to core by
        // buildForm.
        form.getRootPanel().removeAll();
        buttons.getButtonPanel().removeAll();
    }

    /*
    ** Closes the dialog and disposes all JPanels thus freeing memory
    */
    @Override
    public void cancel() {
    
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel edt attr]  ", "cancel pressed");
        // The components are released before the dialog is disposed.
        cleanup();
        PanelNavigator.disposeEditCustomFieldDialog();
    }

    /*
    ** Updates the custom attribute value in database and refreshes the tree
    */
    @Override
    public void submit() {

        // Name, type and position come from items 0, 1 and 5, which every form variant contains.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel edt attr]  ", "submit pressed");
        fieldName = form.getItemValue(0);
        fieldTypeValue = form.getItemValue(1);
        fieldPosition = form.getItemValue(5);

        // need to handle fields are not all present
        try {
            // Items 2, 3 and 4 exist only for some types. When an item is missing, the catch keeps
            // the previous working value, for example the loaded mandatory flag when the boolean
            // form has no item 4. Possible values are passed through
            // CTextUtils.removeLeadingAndEndingSemiColumns.
            possibleValues = CTextUtils.removeLeadingAndEndingSemiColumns(form.getItemValue(2));
        } catch (Exception e) {
        }
        try {
            defaultValue = form.getItemValue(3);
        } catch (Exception e) {
        }
        try {
            mandatory = form.getItemValue(4);
        } catch (Exception e) {
        }

        // A null value becomes a fallback: empty for possible values and default, "1" for
        // mandatory.
        if (possibleValues == null) {
            possibleValues = "";
        }

        if (defaultValue == null) {
            defaultValue = "";
        }

        if (mandatory == null) {
            mandatory = "1";
        }

        // checks that the name is not empty
        if (fieldName.length() == 0) {
            // An empty name stops the save with an error dialog; nothing is written.
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Empty_name"), AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }
        
        // checks that the position is not already occupied
        if (modelItem.getTreeTable().getCheckedValuesByType((short) 0, (short) 1, (short) 7).values().contains(Integer.parseInt(fieldPosition)) && !initialPosition.equals(fieldPosition)) {
            // This branch runs when the entered position is among the values returned for the tree
            // table, unless the position is unchanged. For example, moving from 2 to 3 while 3 is
            // taken is rejected, while keeping 2 passes. Integer.parseInt throws if the position
            // text is not an int.
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_position"), AppContext.localization.getTerm("error.content.Position_already_occupied", fieldPosition), AppContext.localization.getTerm("error.resolution.Set_different_position"), 0);
            return;
        }
        
        // checks if the type has changed
        if (!initialType.equalsIgnoreCase(fieldTypeValue)) {
            
            // The type changed: the combo label differs (ignoring case) from the label of the
            // loaded type.
            int found = -1;
            // check if not already existing with same name in the table of the new type
            int newType = ((JComboBox) ((ComboBoxFormItem) form.getItem(1).getCore()).getComponent()).getSelectedIndex() + 1;
            // newType is the combo index plus one, so choosing "integer" (index 1) gives 2 and
            // looks in table_cust_integer. The count is by name and sourceType in the target table
            // only, because the field itself still lives in its old table.
            switch (newType) {
                case 1:
                    found = ServiceLocator.getReader().countByNameAndSourceType("table_cust_string", "cust_string_name", fieldName, "cust_string_source_type", "" + sourceType);
                    break;
                case 2:
                    found = ServiceLocator.getReader().countByNameAndSourceType("table_cust_integer", "cust_integer_name", fieldName, "cust_integer_source_type", "" + sourceType);
                    break;
                case 3:
                    found = ServiceLocator.getReader().countByNameAndSourceType("table_cust_boolean", "cust_boolean_name", fieldName, "cust_boolean_source_type", "" + sourceType);
                    break;
                case 4:
                    found = ServiceLocator.getReader().countByNameAndSourceType("table_cust_html", "cust_html_name", fieldName, "cust_html_source_type", "" + sourceType);
                    break;
                case 5:
                    found = ServiceLocator.getReader().countByNameAndSourceType("table_cust_choice", "cust_choice_name", fieldName, "cust_choice_source_type", "" + sourceType);
                    break;
            }

            // A name already used in the target table stops the save before anything is deleted.
            if (found > 0) {
                CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Item_already_exists"), AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
                return;
            }

            // the default value of the new type is checked before the old field is deleted
            if (fieldTypeValue.equalsIgnoreCase(AppContext.localization.getTerm("type.integer")) && !validateInteger(defaultValue)) {
                return;
            }
            // The default must equal one of the semicolon-separated possible values;
            // validateDefaultValue shows the error itself.
            if (fieldTypeValue.equalsIgnoreCase(AppContext.localization.getTerm("type.dropdown_menu")) && !validateDefaultValue(possibleValues, defaultValue)) {
                return;
            }

            // deletes the custom field before creating a new one
            found = -1;
            // The old definition is deleted from the table of its original type after the name
            // and default value checks have passed.
            Vector params = new Vector();
            // The deleter takes a list of ids; this list holds only the edited field's id.
            params.add(fieldId);
            // The row is deleted from the table of the original fieldType, using that table's id
            // column.
            switch (fieldType) {
                case 1:
                    found = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_string", "cust_string_id", params);
                    break;
                case 2:
                    found = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_integer", "cust_integer_id", params);
                    break;
                case 3:
                    found = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_boolean", "cust_boolean_id", params);
                    break;
                case 4:
                    found = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_html", "cust_html_id", params);
                    break;
                case 5:
                    found = ServiceLocator.getDeleter().deleteCustomFieldsByIds("table_cust_choice", "cust_choice_id", params);
                    break;
            }
            // -1 marks an SQL failure: the user is prompted to restart and nothing is inserted.
            if (found == -1) {
                ErrorHandler2.promptRestartOnSqlError();
                return;
            }

            // creates the custom field of the new type
            int created = 0;

            // The insert is chosen by the localized label. The boolean insert takes no mandatory
            // flag. If no label matches, created stays 0 and the save continues to the refresh.
            if (fieldTypeValue.equalsIgnoreCase(AppContext.localization.getTerm("type.boolean"))) {
                created = ServiceLocator.getInserter().insertBooleanCustomField("table_cust_boolean", "" + sourceType, fieldName, defaultValue, fieldPosition);
            } else if (fieldTypeValue.equalsIgnoreCase(AppContext.localization.getTerm("type.integer"))) {
                // Integer fields require a non-empty parseable default; it was already checked
                // before the old field was deleted.
                if (!validateInteger(defaultValue)) {
                    // Repeats the integer check already passed above, so it returns true here.
                    return;
                }
                created = ServiceLocator.getInserter().insertTypedCustomField("table_cust_integer", "" + sourceType, fieldName, mandatory, defaultValue, fieldPosition);
            } else if (fieldTypeValue.equalsIgnoreCase(AppContext.localization.getTerm("type.string"))) {
                created = ServiceLocator.getInserter().insertTypedCustomField("table_cust_string", "" + sourceType, fieldName, mandatory, defaultValue, fieldPosition);
            } else if (fieldTypeValue.equalsIgnoreCase(AppContext.localization.getTerm("type.formatted_string"))) {
                created = ServiceLocator.getInserter().insertTypedCustomField("table_cust_html", "" + sourceType, fieldName, mandatory, defaultValue, fieldPosition);
            } else if (fieldTypeValue.equalsIgnoreCase(AppContext.localization.getTerm("type.dropdown_menu"))) {
                if (!validateDefaultValue(possibleValues, defaultValue)) {
                    return;
                }
                created = ServiceLocator.getInserter().insertChoiceCustomField("table_cust_choice", "" + sourceType, fieldName, possibleValues, defaultValue, "1", fieldPosition);
            }
            
            // Only -1 is treated as an insert failure.
            if (created == -1) {
                ErrorHandler2.promptRestartOnSqlError();
                return;
            }
            
        } else {
            // Same type: this counts other rows with the same name, excluding this id, so keeping
            // the field's own name passes.
            int found = -1;
            switch (fieldType) {
                case 1:
                    found = ServiceLocator.getReader().countByNameExcludingId("table_cust_string", "cust_string_name", fieldName, "cust_string_id", "" + fieldId);
                    break;
                case 2:
                    found = ServiceLocator.getReader().countByNameExcludingId("table_cust_integer", "cust_integer_name", fieldName, "cust_integer_id", "" + fieldId);
                    break;
                case 3:
                    found = ServiceLocator.getReader().countByNameExcludingId("table_cust_boolean", "cust_boolean_name", fieldName, "cust_boolean_id", "" + fieldId);
                    break;
                case 4:
                    found = ServiceLocator.getReader().countByNameExcludingId("table_cust_html", "cust_html_name", fieldName, "cust_html_id", "" + fieldId);
                    break;
                case 5:
                    found = ServiceLocator.getReader().countByNameExcludingId("table_cust_choice", "cust_choice_name", fieldName, "cust_choice_id", "" + fieldId);
                    break;
            }
            
            if (found > 0) {
                CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Item_already_exists"), AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
                return;
            }

            // update existing custom field definition
            int updated = -1;
            // The update is chosen by the original fieldType. Integer fields check their default
            // first, the boolean update has no mandatory argument, and the choice update passes
            // "0" where the insert passes "1".
            switch (fieldType) {
                case 1:
                    updated = ServiceLocator.getUpdater().updateStringCustomField("" + fieldId, fieldName, mandatory, defaultValue, fieldPosition);
                    break;
                case 2:
                    if (!validateInteger(defaultValue)) {
                        return;
                    }
                    updated = ServiceLocator.getUpdater().updateIntegerCustomField("" + fieldId, fieldName, mandatory, defaultValue, fieldPosition);
                    break;
                case 3:
                    updated = ServiceLocator.getUpdater().updateBooleanCustomField("" + fieldId, fieldName, defaultValue, fieldPosition);
                    break;
                case 4:
                    updated = ServiceLocator.getUpdater().updateHtmlCustomField("" + fieldId, fieldName, mandatory, defaultValue, fieldPosition);
                    break;
                case 5:
                    updated = ServiceLocator.getUpdater().updateChoiceCustomField("" + fieldId, fieldName, possibleValues, defaultValue, "0", fieldPosition);
                    break;
            }
            // Any negative result is treated as an SQL failure.
            if (updated < 0) {
                ErrorHandler2.promptRestartOnSqlError();
                return;
            }
            
        }

        // refreshes the custom fields in the target panel
        switch (sourceType) {
            // For each listed sourceType the owner panel, cast to RootNodeTabPanel, reloads its
            // custom fields. For other source types nothing is refreshed, but the dialog is still
            // closed.
            case 4:
                ((RootNodeTabPanel) modelItem.getOwnerPanel()).refreshCustomFields();
                break;
            case 5:
                ((RootNodeTabPanel) modelItem.getOwnerPanel()).refreshCustomFields();
                break;
            case 6:
                ((RootNodeTabPanel) modelItem.getOwnerPanel()).refreshCustomFields();
                break;
            // Source type 7 also refreshes the definition view of the content panel before
            // refreshing the owner panel.
            case 7:
                AppContext.contentPanel.refreshDefinitionView();
                ((RootNodeTabPanel) modelItem.getOwnerPanel()).refreshCustomFields();
                break;
            case 10:
                ((RootNodeTabPanel) modelItem.getOwnerPanel()).refreshCustomFields();
                break;
            case 11:
                ((RootNodeTabPanel) modelItem.getOwnerPanel()).refreshCustomFields();
                break;
            case 16:
                ((RootNodeTabPanel) modelItem.getOwnerPanel()).refreshCustomFields();
                break;
        }
        // Reached only when every check and database call succeeded.
        cleanup();

        // disposes this dialog
        PanelNavigator.disposeEditCustomFieldDialog();
    }

    /*
    ** Checks if the string is a valid integer
    */
    private boolean validateInteger(String value) {

        // The value must be non-empty and parse as an int. For example "12" passes, "1.5" shows
        // the invalid integer error, and "" shows the missing default value error. Each failure
        // shows its own dialog.
        if (value.length() > 0) {
            try {
                Integer.parseInt(value);
            } catch (Exception e) {
                CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_format"), AppContext.localization.getTerm("error.content.Invalid_integer"), AppContext.localization.getTerm("error.resolution.Set_valid_number"), 0);
                return false;
            }
        } else {
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_format"), AppContext.localization.getTerm("error.content.No_default_value_provided"), AppContext.localization.getTerm("error.resolution.Set_a_default_value"), 0);
            return false;
        }
        return true;
    }

    /*
    ** Checks if the string is a integer
    */
    public static boolean isInteger(String value) {

        // Same test as validateInteger, but static and without dialogs: "7" gives true, "" and "x"
        // give false.
        if (value.length() > 0) {
            try {
                Integer.parseInt(value);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /*
    ** Checks if the string is a valid value
    */
    private boolean validateDefaultValue(String possibleValues, String defaultValue) {

        // split(";") drops trailing empty strings, so ";;" gives an empty array and the "no
        // possible values" error. "a;;b" gives "a", "" and "b", so an empty default matches. The
        // match is exact and case-sensitive: with "red; green", only " green" with its leading
        // space matches.
        String[] values = null;
        if (possibleValues.length() > 0) {

            values = possibleValues.split(";");

            if (values != null && values.length > 0) {

                for (int i = 0; i < values.length; i++) {
                    if (values[i].equals(defaultValue)) // Default value is valid
                    {
                        return true;
                    }
                }
                // Default value was not found into the possible values
                CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_format"), AppContext.localization.getTerm("error.content.Invalid_default_value_provided"), AppContext.localization.getTerm("error.resolution.Set_a_default_value_included_in_possible_values"), 0);
                return false;

            } else {
                CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_format"), AppContext.localization.getTerm("error.content.No_possible_values_provided"), AppContext.localization.getTerm("error.resolution.Set_at_least_one_possible_value"), 0);
                return false;
            }
        } else {
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_format"), AppContext.localization.getTerm("error.content.No_possible_values_provided"), AppContext.localization.getTerm("error.resolution.Set_at_least_one_possible_value"), 0);
            return false;
        }
    }

    /**
     * returns true if the semicolon separated list contains the passed value
     * otherwise returns false.
     */
    public static boolean containsValue(String list, String value) {
        // Same splitting and exact matching as validateDefaultValue, but static and without
        // dialogs. For example containsValue("a;b", "b") is true, and containsValue("", "b") is
        // false.
        String[] values = null;
        if (list.length() > 0) {
            values = list.split(";");
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    if (values[i].equals(value)) // one value was found
                    {
                        return true;
                    }
                }
                // No value was found into the possible values
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * ************************************************************************
     * Actions
     * *************************************************************************
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        // temporarily remember the value of the data stored into the different fields if any
        fieldName = form.getItemValue(0);
        // Runs when the type combo changes, because buildForm registers this panel as its
        // listener. The values typed so far are saved so that the rebuilt form shows them again.
        fieldTypeValue = form.getItemValue(1);

        // As in submit, a missing item leaves the previous working value unchanged.
        try {
            possibleValues = CTextUtils.removeLeadingAndEndingSemiColumns(form.getItemValue(2));
        } catch (Exception e) {
        }
        try {
            defaultValue = form.getItemValue(3);
        } catch (Exception e) {
        }
        try {
            mandatory = form.getItemValue(4);
        } catch (Exception e) {
        }

        // The combo index (0 to 4) chooses the fragment; the saved fieldTypeValue refills
        // #type_value#, so the new form keeps the chosen type.
        JComboBox box = (JComboBox) ((ComboBoxFormItem) form.getItem(1).getCore()).getComponent();
        buildForm(box.getSelectedIndex());
    }

    /*
    ** Builds the appropriate form based on the type index (i.e. 0 = string, etc.)
    */
    private void buildForm(int typeIndex) {

        // The form XML is assembled from the fragments, and the #...# placeholders are then
        // replaced with the working values.
        StringBuffer buffer = new StringBuffer();
        buffer.append(xmlHeader);
        buffer.append(commonFieldsXml);

        // The default value is escaped for its destination, and the escaped text is stored back in
        // defaultValue. The HTML case goes into a CDATA body, and all other cases go into a value
        // attribute.
        switch (typeIndex) {
            case 0: // Text
                buffer.append(mandatoryAndDefaultXml);
                defaultValue = CTextUtils.escapeAttributeString(defaultValue);
                break;
            case 1: // Integer
                buffer.append(mandatoryAndDefaultCopyXml);
                defaultValue = CTextUtils.escapeAttributeString(defaultValue);
                break;
            case 2: // Boolean
                buffer.append(defaultOnlyXml);
                defaultValue = CTextUtils.escapeAttributeString(defaultValue);
                break;
            case 3: // HTML
                buffer.append(htmlDefaultXml);
                defaultValue = CTextUtils.escapeStringForCDATA(defaultValue);
                break;
            case 4: // Enumeration
                buffer.append(possibleValuesDefaultXml);
                defaultValue = CTextUtils.escapeAttributeString(defaultValue);
                break;
        }

        buffer.append(xmlFooter);
        // The name and possible values are escaped for attributes, while the type label and
        // position are inserted as they are.
        String s = buffer.toString().replace("#name_value#", CTextUtils.escapeAttributeString(fieldName)).replace("#type_value#", fieldTypeValue).replace("#position#", fieldPosition);

        // String.replace throws NullPointerException for a null replacement; the catch then leaves
        // that placeholder in the XML.
        try {
            s = s.replace("#mandatory_value#", mandatory);
        } catch (Exception e) {
        }
        try {
            s = s.replace("#possible_values#", CTextUtils.escapeAttributeString(possibleValues));
        } catch (Exception e) {
        }
        try {
            // defaultValue was already escaped in the switch above.
            s = s.replace("#default_value#", defaultValue);
        } catch (Exception e) {
        }
        
        // The first child of the parsed document is the form element, which FormPanel uses to
        // create its items.
        Document document = CXmlDocumentFactory.createXMLDoc(s);
        Node result = document.getFirstChild();
        form = new FormPanel(this, null, result);
        JComboBox box = (JComboBox) ((ComboBoxFormItem) form.getItem(1).getCore()).getComponent();
        // Each new form has a new combo box, so the listener is attached again on every rebuild.
        box.addActionListener(this);
        // The old form is removed from core; the new form goes in the center and the shared
        // buttons at the bottom. validate then lays out the new components.
        core.removeAll();
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
        core.repaint();
        core.validate();
    }

    /**
     * Returns the button bar created once in the constructor.
     */
    public ControlBar getButtons() {
        return buttons;
    }

    /**
     * Returns the form from the most recent buildForm call.
     */
    public FormPanel getForm() {
        return form;
    }
}
