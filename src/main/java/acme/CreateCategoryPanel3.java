/*
 * Shows a two-field form for entering an identifier and a name for a new category, and passes them
 * to the owning GraphFeaturePanel. The constructor builds the form from an inline XML description,
 * then places the form above the button bar inside core. submit reads the fields back by their
 * form ids and rejects an empty identifier before an empty name with a localized error. Only when
 * both are filled does it call addOid. cancel, and a submit with both fields filled, end with
 * cleanup followed by PanelNavigator.disposeCreateOid.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class CreateCategoryPanel3
    extends ResultsTabsPanel {
    private final FormPanel formPanel;
    private final ControlBar buttonBar;
    /**
     * Receives the new identifier and name through addOid on a successful submit.
     */
    private final GraphFeaturePanel categoryController;

    /**
     * Creates a new CPanel_CreateCategory object for adding a new category
     */
    public CreateCategoryPanel3(GraphFeaturePanel categoryController) {
        this.categoryController = categoryController;
        buttonBar = new ControlBar(0L + 1L + 2L, this);
        // Both items start empty and are editable and mandatory; their ids 0 and 1 are the indexes
        // submit later passes to getItemValue.
        final String FORM_STR =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<form>" +
            "<formItem type=\"string\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.Oid") +
            "\" value=\"" +
            "\" readOnly=\"" + false +
            "\" mandatory=\"" + true +
            "\"/>" +
            "<formItem type=\"string\" id=\"1\" name=\"" + AppContext.localization.getTerm("label.Name") +
            "\" value=\"" +
            "\" readOnly=\"" + false +
            "\" mandatory=\"" + true +
            "\"/>" +
            "</form>";
        // The XML declaration is not a DOM child, so the first child of the parsed document is the
        // form element that is handed to FormPanel.
        final Node FORM_FROM_DB_NODE =
            CXmlDocumentFactory.createXMLDoc(FORM_STR).getFirstChild();
        formPanel = new FormPanel(this,
                                  null, FORM_FROM_DB_NODE);
        // 1. prepare building controls
        // *****************************************************
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(formPanel.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[panel crt cat ]  ",
                          "disposing all internal components of CPanel_CreateCategory...");
        // Empties both child panels; runs before the screen is disposed, on cancel and on a
        // successful submit.
        formPanel.getRootPanel().removeAll();
        buttonBar.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[panel crt cat ]  ",
                          "cancel pressed");
        cleanup();
        PanelNavigator.disposeCreateOid();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[panel crt cat ]  ",
                          "submit pressed");
        String id = formPanel.getItemValue(0);
        String name = formPanel.getItemValue(1);
        // A blank identifier is reported even when the name is also blank; the panel stays open so
        // the user can correct it.
        if (id.length() == 0) {
            CUtils.showErrorMessage(core,
                                    AppContext.localization.getTerm("error.title.Invalid_oid"),
                                    AppContext.localization.getTerm("error.content.Empty_oid"),
                                    AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
                                    0);
        } else if (name.length() == 0) {
            CUtils.showErrorMessage(core,
                                    AppSettings.localization.getTerm("error.title.Invalid_name"),
                                    AppSettings.localization.getTerm("error.content.Empty_name"),
                                    AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
                                    0);
        } else {
            // Cleanup and disposal run only after addOid returns, so an exception thrown by it
            // leaves the form on screen.
            categoryController.addOid(id, name);
            cleanup();
            PanelNavigator.disposeCreateOid();
        }
    }

    public ControlBar getButtonBar() {
        return buttonBar;
    }

    public FormPanel getFormPanel() {
        return formPanel;
    }

}
