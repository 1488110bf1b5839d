/*
 * Builds a test detail view with a localized description header above an attribute filter panel at
 * the top and a column list panel of the test and spec nodes filling the rest. The testNode field
 * is taken from the parent's tree node user object, while the Node parameter of the same name is
 * what the list panel receives. The refresh method passes its call on to the list panel.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * TestDetailPanel3
 *      displays the details of a test (i.e. test/spec node pair)
 *
 */
public class TestDetailPanel3 extends BasePanel implements PanelContext {

    // ================================================================================
    // Attributes
    // ================================================================================

    private final TestNode testNode;
    private final FilterPanel attributes;

    /**
     * This field is package-private and also returned by getSelection.
     */
    ColumnListPanel detailPanel;


    // ================================================================================
    // Constructors
    // ================================================================================

    public TestDetailPanel3(ResultsTabsPanel parent, Node testNode, Node specNode)  {

        super(parent);

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test det ]  ", "disp panel list constructed");

        // test node
        this.testNode = (TestNode) (parent.getTreeTableNode().getUserObject());

        // attributes
        long[] groups = new long[25];

        // All 25 group masks start at zero; with permission 613, three of them gain values (index
        // 6 gets 1024, index 9 gets 2048 and index 15 gets 1), and without it FilterPanel receives
        // only zeros.
        if (AppSettings.hasPermission(613) ) {
            groups[6] += 1024L;
            groups[9] += 2048L;
            groups[15] += 1L;
        }

        attributes = new FilterPanel(this, groups);

        // description group title
        HeaderBar descriptionTitle = new HeaderBar(AppSettings.localization.getTerm("description.attributes"));

        // step editor
        detailPanel = new ColumnListPanel(parent, null, testNode, specNode, null, (short)1, (short) -1, (short) -1);

        // Selects row 0, column 0 as a plain selection that replaces any earlier one, since both
        // the toggle and extend flags are false.
        detailPanel.getTable().getView().changeSelection(0, 0, false, false);

        // description section
        JPanel grid = new JPanel(new BorderLayout());

        grid.add(descriptionTitle, BorderLayout.NORTH);
        grid.add(attributes.getContent(), BorderLayout.CENTER);

        // global
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(AppContext.cellBorder);

        // In BorderLayout the NORTH grid keeps its preferred height and the CENTER list takes all
        // remaining space.
        contentPanel.add(grid,BorderLayout.NORTH);
        contentPanel.add(detailPanel.getPanel(), BorderLayout.CENTER);

    }

    // ================================================================================
    // Accessors / Mutators
    // ================================================================================

    /**
     * getSelection
     *  returns the details panel
     */
    public ColumnListPanel getSelection() { return detailPanel; }


    /**
     * refresh
     *  refreshes the details panel
     */
    public void refresh() {

        // The null check guards a call made before the constructor has set detailPanel, since the
        // field is not final.
        if (detailPanel != null)
            detailPanel.refresh();
    }

}
