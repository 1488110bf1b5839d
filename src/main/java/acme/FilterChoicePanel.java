/*
 * Builds a chooser that fetches the stored filters as XML, turns each "object" node into a
 * DescriptionNode and offers them in a combo, with a label above and a footer below. The
 * SearchActions owner receives the outcome. Cancel clears its existence flag. Submit passes the
 * selected filter's id, description and content. Both close the chooser through PanelNavigator.
 * When the query yields no object nodes the combo stays null and a fixed message takes its place,
 * so submit then behaves like cancel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dialog panel listing the stored filters in a combo. On close it reports the choice to a
 * SearchActions through setHasConf and the conf setters.
 */
public class FilterChoicePanel extends ResultsTabsPanel{

  protected ControlBar         footer;
  private ComboBoxFormItem filterCombo;
  /**
   * Receives the outcome through its setters; setSearchExists tells it whether the id, name and
   * content setters were also called.
   */
  private final SearchActions owner;

  public FilterChoicePanel(SearchActions owner) {
    this.owner = owner;

    // The content panel
    //-----------------
    core= new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // The footer panel
    //-----------------
    footer = new ControlBar(1L + 2L, this);

    // The filter LOV combo
    final Node conf = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().
        selectFilters()).getFirstChild();
    // Each direct "object" child of the result root is one stored filter, kept in the order the
    // reader returned them.
    final NodeList filterNodes = CXmlDocumentFactory.getNodeObjListFromXPath(
        conf,
        "object");
    final int filtersNumber = filterNodes.getLength();
    DescriptionNode[] filters = null;

    // An empty list leaves filterCombo null; the layout below and submit both test for that.
    if (filtersNumber > 0) {
      filters = new DescriptionNode[filtersNumber];

      for (int x = 0; x < filtersNumber; x++) {
        filters[x] = XmlNodeDecoder.parseDescriptionNode(filterNodes.
                                                         item(x));
      }

      // The first filter is the initial selection, which is why the combo is only built when at
      // least one filter exists.
      filterCombo = new ComboBoxFormItem(filters[0], false, filters);
    }
    else {
      filterCombo = null;
    }

    ////// the constituant part of the choice filter panel /////////////////////
    final JPanel labels = new JPanel();
    labels.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    final JLabel label = new JLabel(AppContext.localization.
                                    getTerm("label.Choose_a_filter"));
    labels.add(label);

    core.add(labels, BorderLayout.NORTH);

    if (filterCombo != null) {
      core.add(filterCombo.getComponent(), BorderLayout.CENTER);
    }
    else {
      core.add(new JLabel("No filter available !!!"), BorderLayout.CENTER);
    }

    // The layout construction
    //------------------------

    core.add(footer.getButtonPanel(), BorderLayout.SOUTH);
  }


  @Override
  public void cancel(){
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt ch ]  ", "canceling...");

    owner.setSearchExists(false);
    PanelNavigator.disposeFilterReqChooser();
  }

  @Override
  public void submit(){
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt ch ]  ", "submitting...");
    // When no filters were found, filterCombo is null and nothing can be chosen.
    if (filterCombo == null) {
      owner.setSearchExists(false);
      PanelNavigator.disposeFilterReqChooser();
      return;
    }
    final int selIndex = ( (JComboBox) filterCombo.getComponent()).getSelectedIndex();
    // The item is read back from the combo and cast, since the combo was built from
    // DescriptionNode values.
    final DescriptionNode object = (DescriptionNode) ( (JComboBox) filterCombo.
        getComponent()).getItemAt(selIndex);

    owner.setSearchExists(true);
    // The numeric test id is converted to text by string concatenation to fit the String-typed
    // setter.
    owner.setSearchId(object.getTestId() + "");
    owner.setSearchName(object.getDescription());
    owner.setSearchContent(object.getContent());
    PanelNavigator.disposeFilterReqChooser();
  }

  public ControlBar getFooter() {
    return footer;
  }
}
