/*
 * Shows a dependency graph built from an XML node, with a header chosen by the cycling flag, a
 * filter toolbar, the graph in a scroll pane and a one-bit control bar. When the data has no
 * "object" children, an empty-state label replaces the toolbar and graph, and the header is left
 * out. createGraphView picks the layout from the conflicts and the cycling flag. It stores the
 * view in the graph field, which the constructor then checks to size the panel. cancel and submit
 * both only log and dispose the panel through PanelNavigator.
 */
package acme;

import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;
import com.jgraph.layout.organic.JGraphFastOrganicLayout;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jgraph.JGraph;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* This pane displays the dependency graph
*
*****************************************************************************/
public class DependencyGraphPanel extends ResultsTabsPanel {

   protected FilterPanel toolbar;
   protected ControlBar buttonBar;
   private final Node dataNode;
   private final Node rootNode;
   private final Vector conflicts;
   private final boolean cycling;

   /**
    * Stays null when the data has no objects, so getGraph and setSelection then hand on null.
    */
   private ObjectGraphView graph;

   /**
    * Creates the page
    *
    * @param data the dependency tree data
    * @param rootNode current node
    * @param conflicts list of conflicts
    * @param cycling true if data contains definition of cycles in dependencies
    */
   public DependencyGraphPanel(Node data, Node rootNode, Vector conflicts, boolean cycling) {
      this.dataNode = data;
      this.rootNode = rootNode;
      this.conflicts = conflicts;
      this.cycling = cycling;

      this.core = new JPanel();
      core.setLayout(new BorderLayout());
      core.setBorder(AppContext.cellBorder);

      if (this.cycling) {
         this.panelHeaderbar= new HeaderBar(AppSettings.localization.getTerm("label.Cycling_test_dependencies"));
      } else {
         this.panelHeaderbar= new HeaderBar(AppSettings.localization.getTerm("label.Test_dependencies"));
      }
      this.toolbar       = this.createToolbar();
      // 0L + 1L gives a mask with only bit 1 set.
      this.buttonBar     = new ControlBar(0L + 1L, this);

      // The number of "object" nodes under the data decides between the empty-state layout and the
      // graph layout. The same count gates the header below.
      NodeList nlist = CXmlDocumentFactory.getNodeObjListFromXPath(data,"object");
      JPanel internalPanel = new JPanel(new BorderLayout());

      if (nlist.getLength() == 0) {
         JPanel emptyPanel = new JPanel(new BorderLayout());
         emptyPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
         emptyPanel.add(new JLabel(AppContext.localization.getTerm("label.empty_dependencies_graph")));
         internalPanel.add(emptyPanel, BorderLayout.CENTER);
      } else {
         internalPanel.add(this.toolbar.getPanel(), BorderLayout.NORTH);
         internalPanel.add(this.createGraphView(), BorderLayout.CENTER);
      }

      internalPanel.add(this.buttonBar.getButtonPanel(), BorderLayout.SOUTH);

      if (nlist.getLength() > 0) {
         core.add(this.panelHeaderbar.getLabel(), BorderLayout.NORTH);
      }
      core.add(internalPanel, BorderLayout.CENTER);

      int preferredWidth;
      int preferredHeight;

      // graph is set whenever createGraphView ran, even for the cycling placeholder, because the
      // field is assigned before that early return. The size is clamped to 500-900 wide and
      // 400-700 high, so a preferred 1200 x 300 becomes 900 x 400 before CDimension applies the
      // scale.
      if (this.graph != null) {
         preferredWidth = (int) core.getPreferredSize().getWidth();
         preferredHeight = (int) core.getPreferredSize().getHeight();

         if (preferredWidth > 900) {
            preferredWidth = 900;
         }
         if (preferredWidth < 500) {
            preferredWidth = 500;
         }

         if (preferredHeight > 700) {
            preferredHeight = 700;
         }
         if (preferredHeight < 400) {
            preferredHeight = 400;
         }
      } else {
         // With no graph the panel holds only the empty-state label, so a fixed 300 x 200 is used.
         preferredWidth = 300;
         preferredHeight = 200;
      }
      core.setPreferredSize(new CDimension(AppContext.scaleX, preferredWidth, preferredHeight));

   }


   private FilterPanel createToolbar() {
      // Filter mask indexed by filter group; group 3 gets bit 4 only when the ZENRANO_ALM plugin is
      // present.
      long[] availableFilters = new long[5+20];
      // All 25 slots start at zero, so that optional bit is the only one ever set here.
      if (null!=AppContext.pluginVersions.get("ZENRANO_ALM")) {availableFilters[3] += 4;}
      return new FilterPanel(this, availableFilters);
   }


   /**
    * Builds the graph view inside a white scroll pane. The conflicts vector must not be null,
    * because its size is read first.
    */
   private JScrollPane createGraphView() {
      this.graph = new ObjectGraphView();
      JGraphLayout layout=null;
      if (this.conflicts.size() > 0) {
         // When conflicts are present, a fast organic layout is used with force constant 100 and
         // only 2 iterations.
         layout = new JGraphFastOrganicLayout();
         ((JGraphFastOrganicLayout)layout).setForceConstant(100);
         ((JGraphFastOrganicLayout)layout).setMaxIterations(2);
      } else {
         // Cycling data without conflicts gets a text placeholder instead; the graph view created
         // above is neither loaded nor added.
         if (this.cycling) {
            JPanel dummyPanel = new JPanel();
            dummyPanel.add(new JLabel("NO CONFLICT TO DISPLAY"));
            return new JScrollPane(dummyPanel);
         }
         // In every other case a deterministic, fine-tuned hierarchical layout with fixed spacings
         // is used.
         layout = new JGraphHierarchicalLayout();
         ((JGraphHierarchicalLayout)layout).setFineTuning(true);
         ((JGraphHierarchicalLayout)layout).setDeterministic(true);
         ((JGraphHierarchicalLayout)layout).setInterHierarchySpacing(20);
         ((JGraphHierarchicalLayout)layout).setInterRankCellSpacing(35);
         ((JGraphHierarchicalLayout)layout).setIntraCellSpacing(110);
      }

      this.graph.load(this.dataNode, this.rootNode, this.conflicts, this.cycling, layout);

      JPanel internalPanel = new JPanel();
      internalPanel.setDoubleBuffered(false);
      internalPanel.setBackground(Color.WHITE);
      internalPanel.add(this.graph);
      // addNotify makes the panel displayable before it is placed in a window, so validate can lay
      // out the graph right away.
      internalPanel.addNotify();
      internalPanel.validate();

      return new JScrollPane(internalPanel);
   }

   /**
    * Returns the dependency graph
    */
   public JGraph getGraph() {
      return this.graph;
   }

   /**
    * Saves the graph to the given file
    * @param filename1 output file name
    */
   public void setSelection(String filename1) {
      ErrorHandler2.saveGraphAsJpeg(this.graph, filename1);
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel,
                        true, "[disp test dep ]  ", "cancelling...");
      // Disposal is the same as in submit; only the trace text differs.
      PanelNavigator.disposeDependencyGraph();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel,
                        true, "[disp test dep ]  ", "submitting...");
      PanelNavigator.disposeDependencyGraph();
   }
}
