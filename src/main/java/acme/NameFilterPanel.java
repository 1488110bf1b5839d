/*
 * Lets the user choose a filter name in a small panel with a prompt, a text field and a button
 * bar, and refuses names that an existing filter already uses. The constructor reads the filters
 * XML once and collects each object's description into existingNames. submit checks the typed text
 * against that list before accepting it. Both submit and cancel pass the outcome to the
 * SearchActions listener and then close the chooser.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.NodeList;

public class NameFilterPanel extends ResultsTabsPanel {
    private final JTextField nameField;
    protected ControlBar buttonBar;
    private final Vector existingNames;
    private final SearchActions listener;

    public NameFilterPanel(SearchActions listener) {
        this.listener = listener;
        // core layout
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // core components (button flags combined)
        buttonBar = new ControlBar(0L + 1L + 2L, this);
        nameField = new JTextField();
        // assembly
        core.add(new JLabel(
                AppContext.localization.getTerm("label.Choose_a_filter_name")),
                BorderLayout.NORTH);
        core.add(nameField, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
        // list of names already in use
        NodeList children = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(
                ServiceLocator.getReader().getFiltersXml())
                .getFirstChild(), "object");
        int l = children.getLength();
        this.existingNames = new Vector();
        if (l > 0) {
            for (int i = 0; i < l; i++) {
                DescriptionNode description = XmlNodeDecoder
                        .parseDescriptionNode(children.item(i));
                existingNames.add(description.getDescription());
            }
        }
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel name ch ]  ", "canceling...");
        // Cancel still hands the typed text to the listener, but with searchExists false.
        listener.setSearchExists(false);
        listener.setCustomName(nameField.getText());
        PanelNavigator.disposeFilterTestNameChooser();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel name ch ]  ", "submitting...");
        // Vector.contains compares with String.equals, so the match is exact and case-sensitive; a
        // name that differs only in case or in surrounding spaces passes. On a match, the error is
        // shown and the panel stays open.
        if (existingNames.contains(nameField.getText())) {
            CUtils.showErrorMessage(core, AppContext.localization
                    .getTerm("error.title.Invalid_name"), AppContext.localization
                    .getTerm("error.content.Item_already_exists"),
                    AppContext.localization
                            .getTerm("error.resolution.Set_name_not_already_in_use"),
                    0);
            return;
        }
        listener.setSearchExists(true);
        listener.setCustomName(nameField.getText());
        PanelNavigator.disposeFilterTestNameChooser();
    }

    public ControlBar getButtonBar() {
        return buttonBar;
    }
}
