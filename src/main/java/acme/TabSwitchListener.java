/*
 * Rebuilds three statistics tabs whenever the user picks a new entry in a combo box. The combo
 * box's selected string and the variant fixed at construction decide which DefectStatsPanel node
 * and status collections are passed to the builder's factory methods. The results replace the
 * components of tabs 0, 1 and 2. The collections are read from the builder's fields on every
 * event, so their current contents are used.
 */
package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabSwitchListener implements ActionListener {

  private final short variant;
  private final JTabbedPane tabPane;
  final DefectStatsPanel panelBuilder;

  public TabSwitchListener(final DefectStatsPanel builder, final short variant,
                           final JTabbedPane tabPane) {
    this.panelBuilder = builder;
    this.variant = variant;
    this.tabPane = tabPane;
  }

  @Override
  public void actionPerformed(final ActionEvent bogon) {
    // This throws ClassCastException if the event source is not a JComboBox or the selected item
    // is not a String.
    final String shownKey = (String) ((JComboBox) bogon.getSource()).
        getSelectedItem();

    // rebuild the three tab panels for the selected entry
    JPanel chartPanel = null;
    JPanel toParentPanel = null;
    JPanel toChildPanel = null;
    // Odd variants use the assigned node sets and even variants the reported ones. Variants 1 and
    // 2 use passive statuses, 3 and 4 active, and 5 and 6 all; for example, variant 4 gives
    // reportedNodes with activeStatuses. In every case the chart and the level 1 attribute panel
    // take the main node set, and the level 2 panel takes the matching sub-node set.
    switch (variant) {
      case 1:
        chartPanel = panelBuilder.createUserChartPanel(
            panelBuilder.assignedNodes,
            panelBuilder.passiveStatuses,
            shownKey);
        toParentPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.assignedNodes,
            panelBuilder.passiveStatuses, (short) 1,
            shownKey);
        toChildPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.assignedSubNodes,
            panelBuilder.passiveStatuses, (short) 2,
            shownKey);
        break;

      case 2:
        chartPanel = panelBuilder.createUserChartPanel(
            panelBuilder.reportedNodes,
            panelBuilder.passiveStatuses,
            shownKey);
        toParentPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.reportedNodes,
            panelBuilder.passiveStatuses, (short) 1,
            shownKey);
        toChildPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.reportedSubNodes,
            panelBuilder.passiveStatuses, (short) 2,
            shownKey);
        break;

      case 3:
        chartPanel = panelBuilder.createUserChartPanel(
            panelBuilder.assignedNodes, panelBuilder.activeStatuses, shownKey);
        toParentPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.assignedNodes, panelBuilder.activeStatuses,
            (short) 1, shownKey);
        toChildPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.assignedSubNodes, panelBuilder.activeStatuses,
            (short) 2, shownKey);
        break;

      case 4:
        chartPanel = panelBuilder.createUserChartPanel(
            panelBuilder.reportedNodes, panelBuilder.activeStatuses, shownKey);
        toParentPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.reportedNodes, panelBuilder.activeStatuses,
            (short) 1, shownKey);
        toChildPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.reportedSubNodes, panelBuilder.activeStatuses,
            (short) 2, shownKey);
        break;

      case 5:
        chartPanel = panelBuilder.createUserChartPanel(
            panelBuilder.assignedNodes, panelBuilder.allStatuses, shownKey);
        toParentPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.assignedNodes, panelBuilder.allStatuses,
            (short) 1, shownKey);
        toChildPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.assignedSubNodes, panelBuilder.allStatuses,
            (short) 2, shownKey);
        break;

      case 6:
        chartPanel = panelBuilder.createUserChartPanel(
            panelBuilder.reportedNodes, panelBuilder.allStatuses, shownKey);
        toParentPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.reportedNodes, panelBuilder.allStatuses,
            (short) 1, shownKey);
        toChildPanel = panelBuilder.createUserAttributePanel(
            panelBuilder.reportedSubNodes, panelBuilder.allStatuses,
            (short) 2, shownKey);
        break;

      default:
        break;
    }

    // When no tab pane is given, the panels are built but never shown. The pane must already hold
    // at least three tabs, or setComponentAt throws IndexOutOfBoundsException.
    if (this.tabPane != null) {
      this.tabPane.setComponentAt(0, chartPanel);
      this.tabPane.setComponentAt(1, toParentPanel);
      this.tabPane.setComponentAt(2, toChildPanel);
      // revalidate makes the layout take in the swapped components.
      this.tabPane.revalidate();
    }
  }


}
