/*
 * Builds a form for adding a group to a source FormTabsPanel, then hands the result back to that
 * source. The constructor builds an XML node in one of two ways: from the source's selected XML,
 * or from a copy of the source's iterative node placed inside a fresh root element. It passes that
 * node to a new FormTabsPanel and lays it out above the button bar. On submit, the form is
 * serialized, reparsed and passed to source.addGroup. Submit and cancel both end by calling
 * cleanup and then PanelNavigator.disposeAddConfForm.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class AddConfigurationPanel
    extends ResultsTabsPanel {

  private final ControlBar buttonPanel;
  private final FormTabsPanel source, formPanel;

  public AddConfigurationPanel(final FormTabsPanel source,
                               final boolean fillIterativeNode) {
    super( (source.getOwnerPanel()).getTreeTableNode());
    this.source = source;

    // The mask is built by adding 1 and 2, so it reaches ControlBar as 3, together with this
    // panel.
    long optionMask = 0L;
    optionMask += 1L;
    optionMask += 2L;
    buttonPanel = new ControlBar(optionMask, this);

    Node formNode = null;
    if (fillIterativeNode) {
      formNode = CXmlDocumentFactory.createXMLDoc(source.toSelectedXml())
          .getFirstChild();
    }
    else {
      // wrap a copy of the iterative node into a fresh root element
      final Node xpathResult = source.getIterativeNode();
      final Document baby = CXmlDocumentFactory.createXMLDoc(XmlNodeDecoder.rootTag());
      formNode = baby.getFirstChild();
      // importNode is needed because the iterative node belongs to another Document, and DOM
      // rejects appending a foreign node. The deep copy leaves the source's node where it is.
      final Node imported = baby.importNode(xpathResult, true);
      formNode.appendChild(imported);
    }
    formPanel = new FormTabsPanel(this, source.getIdentifier(), formNode,
                                  false);

    core = new JPanel(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    core.add(formPanel.getPanel(), BorderLayout.CENTER);
    core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  public void cleanup() {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                      "[panel add conf]  ",
                      "disposing all internal components of CPanel_AddConfigurationForm...");

    formPanel.getPanel().removeAll();
    buttonPanel.getButtonPanel().removeAll();
  }

  @Override
  public void cancel() {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                      "[panel add conf]  ", "cancel pressed");
    cleanup();
    PanelNavigator.disposeAddConfForm();
  }

  @Override
  public void submit() {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                      "[panel add conf]  ", "submit pressed");

    final String formXml = formPanel.toXml();
    final Document baby = CXmlDocumentFactory.createXMLDoc(
        formXml);
    final Node wrappedNode = baby.getFirstChild();
    // This skips the outer root element of the reparsed form and takes its first child; if that
    // root has no children, null is passed to addGroup.
    final Node formNode = wrappedNode.getFirstChild();

    source.addGroup(formNode);

    // Cleanup runs only after the form has been serialized and added, since it removes the form's
    // components.
    cleanup();
    PanelNavigator.disposeAddConfForm();
  }

  public ControlBar getButtonPanel() {
    return buttonPanel;
  }

}
