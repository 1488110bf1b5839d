/*
 * Edits an existing custom attribute: the constructor reads the selected row's id and kind, loads
 * the attribute's XML through the reader and fills a four-item form, and submit writes the changes
 * back. submit rejects an empty name or one already used by any boolean, integer or string
 * attribute other than this one. It validates the normal values for integer and string kinds, then
 * calls the update that matches the kind. After a write, the owning settings panel reloads its
 * attribute list; cancel and every finished submit empty the form and close the dialog.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Form that edits the attribute selected in the context's column list: its name, its dynamic
 * flag and, for integer and string attributes, its normal values. The kind (1 string, 2 integer,
 * 3 boolean) is the selected row's and is shown read-only.
 */
public class CreateAttributePanel2 extends ResultsTabsPanel
{
    /**
     * Holds items 0 to 3 (name, kind label, dynamic flag, normal values), read back by index in
     * submit.
     */
    private final FormPanel form;
    private final ControlBar buttons;
    private final PanelContext parentPanel;    // may hold a ProjectSettings or a RootNodeTabPanel
    /**
     * Row id of the attribute, sent as a string to the reader and updater and excluded from its
     * own table's name count.
     */
    private final int objectId;
    /**
     * Kind code of the row; it picks which table excludes this id in the name check and which
     * update runs.
     */
    private final short attributeType;

    public CreateAttributePanel2(PanelContext panel)
    {
        super(panel.getOwnerPanel().getTreeTableNode());
        this.parentPanel = panel;

        buttons = new ControlBar(0L + 1L + 2L, this);

        // Id and kind are read once from the selection.
        objectId = panel.getSelection().getTable().getSelectedId();
        attributeType = panel.getSelection().getTable().getSelectedType();
        // The localized label of the kind fills read-only item 1; submit never reads it back.
        String typeLabel = ErrorHandler2.getTypeLabel(AppSettings.localization, attributeType);

        // The XML comes from the attribute row; its name, dynamic and normalValues attributes
        // prefill the form, and a null name or null values are shown as empty.
        Document doc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttributeXml("" + objectId, attributeType));
        String name = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "list/object/@name");
        String dynamic = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "list/object/@dynamic");
        String normalValues = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "list/object/@normalValues");
        // Boolean attributes carry no normal values, so item 3 is read-only for them and submit
        // never sends it.
        boolean isBoolean = attributeType == 3;

        // Item ids 0-3 are the indexes read back with getItemValue, as in CreateAttributePanel.
        Node firstChild = CXmlDocumentFactory.createXMLDoc(
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<form>" +
            "<formItem type=\"string\"              id=\"0\" name=\""+ AppContext.localization.getTerm("label.Name") +"\" value=\"" + CTextUtils.escapeAttributeString(name == null ? "" : name) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"60\"/>" +
            "<formItem type=\"string\"              id=\"1\" name=\""+ AppContext.localization.getTerm("label.Type") +"\" value=\"" + typeLabel + "\" readOnly=\"true\"/>" +
            "<formItem type=\"boolean\"             id=\"2\" name=\""+ AppContext.localization.getTerm("label.Dynamic") +"\" value=\"" + ("1".equals(dynamic) || "true".equalsIgnoreCase(dynamic) ? "true" : "false") + "\" readOnly=\"false\"/>" +
            "<formItem type=\"unrestricted_string\" id=\"3\" name=\""+ AppContext.localization.getTerm("label.Normal_values") +"\" value=\"" + CTextUtils.escapeAttributeString(normalValues == null ? "" : normalValues) + "\" readOnly=\"" + (isBoolean ? "true" : "false") + "\" mandatory=\"false\" maxLength=\"4096\"/>" +
            "</form>"
            ).getFirstChild();

        // The FormPanel is built from the form element, the first child of the parsed document.
        form = new FormPanel(this, null, firstChild);

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
            true, "[panel edt attr]  ", "disposing all internal components of CPanel_EditAttribute...");

        form.getRootPanel().removeAll();
        buttons.getButtonPanel().removeAll();
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
            true, "[panel edt attr]  ", "cancel pressed");

        cleanup();
        PanelNavigator.disposeEditAttributeDialog();
    }

    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
            true, "[panel edt attr]  ", "submit pressed");

        // An empty name stops here with an error and leaves the dialog open.
        String name = form.getItemValue(0);
        if (name.length() == 0)
        {
            CUtils.showErrorMessage(core,
                AppSettings.localization.getTerm("error.title.Invalid_name"),
                AppSettings.localization.getTerm("error.content.Empty_name"),
                AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }

        // the name stays unique between boolean/integer/string attributes; the own row is not
        // counted, so keeping the same name is allowed
        int boolSize = attributeType == 3
            ? ServiceLocator.getReader().countByNameExcludingId("table_attr_boolean", "attr_boolean_name", name, "attr_boolean_id", "" + objectId)
            : ServiceLocator.getReader().countByName("table_attr_boolean", "attr_boolean_name", name);
        int intSize = attributeType == 2
            ? ServiceLocator.getReader().countByNameExcludingId("table_attr_integer", "attr_integer_name", name, "attr_integer_id", "" + objectId)
            : ServiceLocator.getReader().countByName("table_attr_integer", "attr_integer_name", name);
        int stringSize = attributeType == 1
            ? ServiceLocator.getReader().countByNameExcludingId("table_attr_string", "attr_string_name", name, "attr_string_id", "" + objectId)
            : ServiceLocator.getReader().countByName("table_attr_string", "attr_string_name", name);

        // Example: renaming string attribute 5 to "Color" while an integer attribute "Color"
        // exists gives intSize 1, so the rename is refused. Keeping string 5's own name gives 0
        // from its table.
        if (boolSize + intSize + stringSize > 0)
        {
            CUtils.showErrorMessage(core,
                AppSettings.localization.getTerm("error.title.Invalid_name"),
                AppSettings.localization.getTerm("error.content.Item_already_exists"),
                AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }

        // Item 2's value is passed unchanged as the dynamic flag to every kind of update.
        String describeIn = form.getItemValue(2);
        String normal_values = CTextUtils.removeLeadingAndEndingSemiColumns(form.getItemValue(3));   // strip leading and ending ';'
        // Stays -1 when the kind matches no case, which then leads to the SQL error prompt below.
        int result = -1;

        switch (attributeType)
        {
            case 3:
                result = ServiceLocator.getUpdater().updateBooleanAttribute("" + objectId, name, describeIn);
                break;
            case 2:
                // A rejected integer list returns without any update, leaving the dialog open for
                // correction.
                if (!ErrorHandler2.validateIntegerList(normal_values, false))
                {
                    return;
                }
                result = ServiceLocator.getUpdater().updateIntegerAttribute("" + objectId, name, describeIn, normal_values);
                break;
            case 1:
                // String attributes likewise need values accepted by hasPossibleValues before
                // anything is written.
                if (!ErrorHandler2.hasPossibleValues(normal_values, false))
                {
                    return;
                }
                result = ServiceLocator.getUpdater().updateStringAttribute("" + objectId, name, describeIn, normal_values);
                break;
            default:
                break;
        }

        // A negative result comes from a failed update. Otherwise the owner panel refreshes its
        // list so the new name and values show; an owner of another type is only traced.
        if (result < 0)
        {
            ErrorHandler2.promptRestartOnSqlError();
        }
        else if (parentPanel.getOwnerPanel() instanceof ProjectSettings)
        {
            ((ProjectSettings)parentPanel.getOwnerPanel()).refreshAttributes(false);
        }
        else if (parentPanel.getOwnerPanel() instanceof RootNodeTabPanel)
        {
            ((RootNodeTabPanel)parentPanel.getOwnerPanel()).refreshAttributes();
        }
        else
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel edt attr]  ", "Unknown source panel");
        }

        // Reached after both a success and a failed update, so the dialog closes either way.
        cleanup();
        PanelNavigator.disposeEditAttributeDialog();
    }

    public ControlBar getButtons()
    {
        return buttons;
    }

    public FormPanel getForm()
    {
        return form;
    }
}
