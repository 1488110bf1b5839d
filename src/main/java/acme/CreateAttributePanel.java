/*
 * Shows a form for defining a new attribute by name, type, dynamic flag and normal values, then
 * stores it in the database table for its type. The constructor builds the form from an inline XML
 * description with localized labels and places it above a button bar in the inherited core panel.
 * submit() rejects an empty name or one already used in any of the three attribute tables. It then
 * inserts the row, asks the owning panel to refresh its attribute list, and closes the view.
 * cancel() only closes the view; both paths call cleanup() before
 * PanelNavigator.disposeAddAttribute().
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

public class CreateAttributePanel extends ResultsTabsPanel
{
    private final FormPanel formView;
    private final ControlBar buttonBar;
    /**
     * submit() tests the runtime type of getOwnerPanel() on this context to decide which
     * refreshAttributes variant to call.
     */
    private final PanelContext parentPanel;    // may hold a ProjectSettings or a RootNodeTabPanel

    /**
     * The superclass receives the tree table node of the owner panel, so the context must already
     * have an owner panel when this panel is created.
     */
    public CreateAttributePanel(PanelContext panel)
    {
        super(panel.getOwnerPanel().getTreeTableNode());
        this.parentPanel = panel;

        buttonBar = new ControlBar( 0L + 1L + 2L, this);

        // The id attributes are the indexes later passed to getItemValue: 0 name, 1 type, 2
        // dynamic flag, 3 normal values. The enable and disable lists on each choice hold those
        // ids, so choosing the boolean type disables item 3, the normal values. The string type is
        // the initial value of the type item.
        Node firstChild =  CXmlDocumentFactory.createXMLDoc(
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<form>" +
            "<formItem type=\"string\"              id=\"0\" name=\""+ AppContext.localization.getTerm("label.Name") +"\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"60\"/>" +
            "<formItem type=\"string_choice\"       id=\"1\" name=\""+ AppContext.localization.getTerm("label.Type") +"\" value=\""+ AppContext.localization.getTerm("type.string")+"\" readOnly=\"false\">" +
            "<choice value=\""+ AppContext.localization.getTerm("type.string") +"\" enable=\"0;1;2;3\"  disable=\"\"/>" +
            "<choice value=\""+ AppContext.localization.getTerm("type.integer")+"\" enable=\"0;1;2;3\"  disable=\"\"/>" +
            "<choice value=\""+ AppContext.localization.getTerm("type.boolean") +"\" enable=\"0;1;2\"    disable=\"3\"/>" +
            "</formItem>" +
            "<formItem type=\"boolean\"             id=\"2\" name=\""+ AppContext.localization.getTerm("label.Dynamic") +"\" value=\"\" readOnly=\"false\"/>" +
            "<formItem type=\"unrestricted_string\" id=\"3\" name=\""+ AppContext.localization.getTerm("label.Normal_values") +"\" value=\"\" readOnly=\"false\" mandatory=\"false\" maxLength=\"4096\"/>" +
            "</form>"
            ).getFirstChild();

        formView = new FormPanel(this, null, firstChild);

        // core is inherited from ResultsTabsPanel and is assigned here; submit() also uses it as
        // the parent of its error dialogs.
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        core.add(formView.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Removes every child of the form and button panels; both cancel() and each closing path of
     * submit() call it before the view is disposed.
     */
    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
            true, "[panel crt attr]  ", "disposing all internal components of CPanel_CreateAttribute...");

        formView.getRootPanel().removeAll();
        buttonBar.getButtonPanel().removeAll();
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
            true, "[panel crt attr]  ", "cancel pressed");

        cleanup();
        PanelNavigator.disposeAddAttribute();   // go back to previous view
    }
    
    /**
     * Each early return below leaves the panel open so the user can correct the input.
     */
    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
            true, "[panel crt attr]  ", "submit pressed");

        // read data from form view previously filled in
        String name = formView.getItemValue(0);

        // check mandatory field
        if (name.length() == 0)
        {
            CUtils.showErrorMessage(core,
                AppSettings.localization.getTerm("error.title.Invalid_name"),
                AppSettings.localization.getTerm("error.content.Empty_name"),
                AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }

        // check uniqueness of name (between boolean/integer/string)
        int boolSize = ServiceLocator.getReader().countByName("table_attr_boolean", "attr_boolean_name", name);
        int intSize = ServiceLocator.getReader().countByName("table_attr_integer", "attr_integer_name", name);
        int stringSize = ServiceLocator.getReader().countByName("table_attr_string", "attr_string_name", name);

        if (boolSize + intSize + stringSize > 0)
        {
            CUtils.showErrorMessage(core,
                AppSettings.localization.getTerm("error.title.Invalid_name"),
                AppSettings.localization.getTerm("error.content.Item_already_exists"),
                AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
            return;
        }

        // These items are read only after the name checks pass.
        String type = formView.getItemValue(1);
        String describeIn = formView.getItemValue(2);
        String normal_values = CTextUtils.removeLeadingAndEndingSemiColumns(formView.getItemValue(3));   // strip leading and ending ';'
        int rowID = 0;

        // => transfer to appropriate attribute table in DB
        if (type.equalsIgnoreCase(AppContext.localization.getTerm("type.boolean")))
        {
            // The boolean insert receives no normal values, matching the form, which disables that
            // item for this type.
            rowID = ServiceLocator.getInserter().insertBooleanAttribute("table_attr_boolean", name, describeIn);
        }
        else if (type.equalsIgnoreCase(AppContext.localization.getTerm("type.integer")))
        {
            // check normal values (integer allowed only if can be translated into integer)
            if (!ErrorHandler2.validateIntegerList(normal_values, false))
            {
                // On failed validation nothing is inserted and the panel stays open.
                return;
            }
            rowID = ServiceLocator.getInserter().insertTypedAttribute("table_attr_integer", name, describeIn, normal_values);
        }
        else if (type.equalsIgnoreCase(AppContext.localization.getTerm("type.string")))
        {
            if (!ErrorHandler2.hasPossibleValues(normal_values, false))
                return;

            rowID = ServiceLocator.getInserter().insertTypedAttribute("table_attr_string", name, describeIn, normal_values);
        }

        // A positive row id counts as success; a zero id, from a failed insert or an unmatched
        // type, leads to the restart prompt.
        if (rowID > 0)
        {
            if (parentPanel.getOwnerPanel() instanceof ProjectSettings)
            {
                ((ProjectSettings)parentPanel.getOwnerPanel()).refreshAttributes(true);
            }
            else if (parentPanel.getOwnerPanel() instanceof RootNodeTabPanel)
            {
                ((RootNodeTabPanel)parentPanel.getOwnerPanel()).refreshAttributes();
            }
            else
            {
                // An unrecognized owner only logs to stderr; the panel still closes without any
                // list being refreshed.
                System.err.println("unknown panel");
            }

            cleanup();
            PanelNavigator.disposeAddAttribute();
        }
        else
        {
            // On failure the panel is also cleaned up and closed after the prompt.
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeAddAttribute();
        }
    }

    public ControlBar getButtonBar()
    {
        return buttonBar;
    }

    public FormPanel getFormView()
    {
        return formView;
    }
}
