/*
 * Edits one filter configuration shown as a tree. The constructor either starts from an empty root
 * document or serialises the host's selected node to XML, records content, id, name and modified
 * state, and then builds and expands the tree. The toolbar callbacks reset, open, save, save-as,
 * rename and delete the conf. Those that need input open a dialog through PanelNavigator, which
 * calls back setSearchExists, setCustomName or the conf setters, and then act on hasConf after the
 * dialog returns. Saving serialises the tree with a recursive walk, and setModified keeps the
 * title border and the save, rename and delete buttons in step with the conf state.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Editor panel for a filter configuration: shows the filter as a tree, keeps the current conf
 * content, id and name, and saves, renames or deletes it through ServiceLocator. Dialogs called from
 * here write back through the SearchActions setters, so hasConf and customName hold the
 * result of the last dialog.
 */
public class FilterConfPanel
    extends ResultsTabsPanel
    implements SearchActions,
               TreeSpecHost {

  /**
   * Built in the constructor after the conf fields are set; the toolbar callbacks and submit read
   * its root node or model.
   */
  protected FilterTreeFactory filterTree;
  protected FilterPanel toolbar;
  protected JPanel treeHolder;
  protected ControlBar footer;

  /**
   * Supplies the initial selected node, project name, path and editable flag, and receives the
   * result on submit.
   */
  private final TreeHost2 host;
  /**
   * Current conf XML; each save re-serialises the tree into it before writing, and the open dialog
   * may overwrite it.
   */
  private String confContent;
  /**
   * Stored id as text; null means the conf was never saved, and then save, rename and delete only
   * log a trace.
   */
  private String confId;
  private String confName;
  /**
   * Handed to host.setReadOnly when the panel is submitted.
   */
  private boolean modified;
  /**
   * Name typed in the name dialog; save-as and rename read it right after that dialog returns.
   */
  private String customName;
  /**
   * Written through setSearchExists by the dialogs; openSearch, saveSearchAs and renameSearch go
   * on only when it is true after their dialog.
   */
  private boolean hasConf;

  public FilterConfPanel(final TreeHost2 host) {
    this.host = host;

    // The content panel
    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(4,
        4,
        4,
        4));

    // The toolbar panel
    long[] groups = new long[25];
    // Six distinct powers of two are added to group 3, totalling 63, which equals OR-ing each bit
    // into that mask.
    groups[3] += 1L;
    groups[3] += 2L;
    groups[3] += 4L;
    groups[3] += 8L;
    groups[3] += 16L;
    groups[3] += 32L;

    toolbar = new FilterPanel(this, groups);


    // The footer panel
    footer = new ControlBar(1L + 2L, this);

    //initializing the tree package (Model+View)
    treeHolder = new JPanel();
    treeHolder.setLayout(new BorderLayout());
    Node xmlNode = null;
    //initialize filter behind the tree
    FilterableTreeNode selectedNode = host.getSelectedNode();
    // With no selected node the conf starts new: an empty root document, no id or name,
    // unmodified, so the title shows the localized New label.
    if (selectedNode == null) {
      //loading a new conf in the tree
      final String confXml = XmlNodeDecoder.rootTag();
      final Document xmlContent = CXmlDocumentFactory.createXMLDoc(confXml);
      xmlNode = xmlContent.getFirstChild();
      // setSearchName must run before setModified, which reads confName to choose the title and
      // the save button state; toolbar and treeHolder already exist for the same reason.
      setSearchContent(confXml);
      setSearchId(null);
      setSearchName(null);
      setModified(false);
    }
    else {
      // An existing selection is serialised by treeToXml, and its id and name come from the host's
      // project name and path.
      final String confXml = this.treeToXml(selectedNode);
      final Document xmlContent = CXmlDocumentFactory.createXMLDoc(confXml);
      xmlNode = xmlContent.getFirstChild();
      setSearchContent(confXml);
      setSearchId(host.getProjectName());
      setSearchName(host.getPath());
      // The modified state mirrors the host's editable flag, so an editable host opens with save
      // enabled only when a name is set.
      setModified(host.isEditable());
    }

    filterTree = new FilterTreeFactory(this);
    // The tree is built only after the conf fields are set, since building it may call back into
    // this panel as its TreeSpecHost.
    filterTree.build((short) 0, xmlNode);
    filterTree.expandAll();
    treeHolder.add(filterTree.getPanel(), BorderLayout.CENTER);

    // Panel construction
    core.add(toolbar.getPanel(), BorderLayout.NORTH);
    core.add(treeHolder, BorderLayout.CENTER);
    core.add(footer.getButtonPanel(), BorderLayout.SOUTH);
  }


  //--------------------------------------------------------------------------
  // Export associated methods
  //--------------------------------------------------------------------------
  private void exportFilterNodes(final FilterableTreeNode rootTreeNode,
                                 final StringBuffer conf) {
    // Appends the XML of each child of rootTreeNode in order, recursing into it; the node itself
    // is never written, which is why treeToXml wraps the output in its own root tags.
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ",
                      "recursively exporting filter for node " +
                      rootTreeNode.getPath() + "...");
    final int childCount = rootTreeNode.getChildCount();
    ExpressionNodeData conditionTreeNode;
    FilterableTreeNode childTreeNode;

    for (int x = 0; x < childCount; x++) {
      childTreeNode = (FilterableTreeNode) rootTreeNode.getChildAt(x);
      conditionTreeNode = (ExpressionNodeData) childTreeNode.getUserObject();

      // Types 1 and 14 wrap their children in open and close tags. Type 15 writes one expression
      // and still recurses, so any children follow it rather than nest in it. Any other type is
      // skipped along with its whole subtree. An operator with two expression children yields
      // operator-open, expr, expr, operator-close.
      switch (conditionTreeNode.getType()) {
        case 1:
          conf.append(XmlNodeDecoder.rootOpenTag());
          exportFilterNodes(childTreeNode, conf);
          conf.append(XmlNodeDecoder.rootCloseTag());
          break;

        case 14:
          conf.append(XmlNodeDecoder.operatorOpenTag(conditionTreeNode.getModel()));
          exportFilterNodes(childTreeNode, conf);
          conf.append(XmlNodeDecoder.operatorCloseTag());
          break;

        case 15:
          conf.append(XmlNodeDecoder.expressionToXml(conditionTreeNode.getExpression()));
          exportFilterNodes(childTreeNode, conf);
          break;

        default:
          break;
      }
    }
  }


  //--------------------------------------------------------------------------
  private String treeToXml(final FilterableTreeNode infoNode) {
    // Wraps the exported children of infoNode in one root element; infoNode's own type is never
    // inspected.
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "tree to filter xml...");

    final StringBuffer buffer = new StringBuffer();
    buffer.append(XmlNodeDecoder.rootOpenTag());
    this.exportFilterNodes(infoNode, buffer);
    buffer.append(XmlNodeDecoder.rootCloseTag());

    return buffer.toString();
  }


  //--------------------------------------------------------------------------
  // Toolbar panel callbacks
  //--------------------------------------------------------------------------

  @Override
  public void resetSearch() {
    // Returns the panel to a new, unsaved conf, then repopulates the emptied root from a blank
    // root document so the model and view match that state.
    final FilterableTreeNode rootTreeNode = filterTree.getRootNode();
    rootTreeNode.removeAllChildren();
    final String confXml = XmlNodeDecoder.rootTag();
    setSearchContent(confXml);
    setSearchId(null);
    setSearchName(null);
    setModified(false);

    final Document xmlContent = CXmlDocumentFactory.createXMLDoc(confXml);
    Node xmlNode = xmlContent.getFirstChild();
    filterTree.populateNode(xmlNode, rootTreeNode);
    filterTree.refreshModel();
    filterTree.expandAll();
  }

  @Override
  public void openSearch() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "opening filter conf...");

    Document xmlContent = null;
    Node xmlNode = null;

    // hasConf is read right after this call, so the chooser's callbacks must already have run when
    // it returns; on a pick they also set content, id and name.
    PanelNavigator.showFilterTestChooser(this);
    if (hasConf) {
      xmlContent = CXmlDocumentFactory.createXMLDoc(this.confContent);
      final FilterableTreeNode rootTreeNode = filterTree.getRootNode();
      rootTreeNode.removeAllChildren();
      filterTree.refreshModel();
      // Runs after the chooser has set the id and name, so the title and buttons reflect the
      // loaded filter.
      this.setModified(false);
      // Only the first element matching object[@type='root'] is loaded into the tree root.
      xmlNode = CXmlDocumentFactory.
          getNodeFromXPath(xmlContent, "object[@type='root']");
      filterTree.populateNode(xmlNode, rootTreeNode);
      filterTree.refreshModel();
      filterTree.expandAll();
    }


  }

  @Override
  public void saveSearch() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "saving filter conf...");
    // With a null model nothing is serialised or written.
    final FilterTreeModel dtm = (FilterTreeModel) filterTree.getTreeAccess();
    final FilterableTreeNode rootTreeNode = filterTree.getRootNode();

    if (dtm != null) {
      // Re-serialising first means the update always stores the tree as currently shown.
      this.setSearchContent(this.treeToXml(rootTreeNode));
      if ( (this.confId != null) &&
          (this.confName != null) &&
          (this.confContent != null)) {
        // Any result of zero or more counts as success and clears the modified flag; a negative
        // result triggers the SQL error prompt.
        if (ServiceLocator.getUpdater().updateFilterTestContent(this.confId, confContent) >= 0) {
          this.setModified(false);
        }
        else {
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
      else {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                          "[panel filt    ]  ",
                          "filterId, filterName or filterContent is null !");
      }
    }
    else {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                        "[panel filt    ]  ", "filter tree model is null!");
    }
  }

  @Override
  public void saveSearchAs() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "saving as filter conf...");
    final FilterTreeModel dtm = (FilterTreeModel) filterTree.getTreeAccess();
    final FilterableTreeNode rootTreeNode = filterTree.getRootNode();
    // Stays -1 unless an insert runs; a returned -1 is treated as failure.
    int filterId = -1;

    if (dtm != null) {
      this.setSearchContent(this.treeToXml(rootTreeNode));
      // The name dialog fills customName and hasConf through the SearchActions setters.
      PanelNavigator.showFilterTestNameChooser((SearchActions) this);
      if (hasConf) {
        if ( (this.customName != null) && (this.confContent != null)) {
          filterId = ServiceLocator.getInserter().insertTestFilter(this.customName,
              this.confContent);
          if (filterId != -1) {
            // On success the new id and typed name become the current conf, so later saves and
            // renames target the inserted filter.
            this.setSearchId(filterId + "");
            this.setSearchName(this.customName);
            this.setModified(false);
          }
          else {
            ErrorHandler2.promptRestartOnSqlError();
          }
        }
        else {
          CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[panel filt    ]  ",
                            "customrName or filterContent is null !");
        }
      }
    }
    else {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                        "[panel filt    ]  ", "filter tree model is null !");
    }
  }

  @Override
  public void renameSearch() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "renaming filter conf...");

    //modify at the database level
    if (this.confId != null) {
      // Only a conf with an id can be renamed; the new name comes from customName, which the
      // dialog sets.
      PanelNavigator.showFilterTestNameChooser((SearchActions) this);
      if (hasConf) {
        // As in saveSearch, a result of zero or more counts as success.
        if (ServiceLocator.getUpdater().updateFilterTestName(this.confId,
                                              this.customName) >= 0) {
          this.setSearchName(this.customName);
          this.setModified(false);
        }
        else {
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
    }
    else {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[panel filt    ]  ", "filterId is null !");
    }
  }

  @Override
  public void deleteSearch() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "deleting filter conf...");

    //delete in the database
    if (this.confId != null) {
      // Only -1 counts as failure here. Success resets the panel to a new empty conf.
      if (ServiceLocator.getDeleter().deleteFilterTests(this.confId) != -1) {
        this.resetSearch();
      }
      else {
        ErrorHandler2.promptRestartOnSqlError();
      }
    }
    else {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[panel filt    ]  ", "filterId is null !");
    }
  }


  //--------------------------------------------------------------------------
  // Specific public methods
  //--------------------------------------------------------------------------
  public void setTitle(final String confName, final boolean changed) {
    // Gives " *name " when changed and " name " otherwise; for example, Orders with changed true
    // yields " *Orders ".
    StringBuffer title = new StringBuffer();

    if (changed) {
      title.append(" *");
    }
    else {
      title.append(" ");
    }

    title.append(confName + " ");

    treeHolder.setBorder(BorderFactory.createTitledBorder(title.toString()));
  }


  //--------------------------------------------------------------------------
  // SearchActions API
  //--------------------------------------------------------------------------
  @Override
  public void setSearchContent(final String content) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "setting conf content to " + content);
    this.confContent = content;
  }

  @Override
  public void setSearchId(final String id) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "setting conf id to " + id);
    this.confId = id;
  }

  @Override
  public void setSearchName(final String name) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "setting conf name to " + name);
    this.confName = name;
  }

  /**
   * Besides storing the flag, it retitles the tree and sets the buttons. Save is on only when the
   * conf is modified and named. Rename and delete are on only when it is unmodified, so a modified
   * new conf has all three off.
   */
  public void setModified(final boolean modified) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "setting conf modified to " + modified);
    this.modified = modified;
    if (this.confName == null) {
      this.setTitle("[" + AppContext.localization.getTerm("label.New") + "]",
                    modified);
    }
    else {
      this.setTitle(confName, modified);
    }

    if (modified) {
      if (this.confName == null) {
        toolbar.getSaveButton().setEnabled(false);
      }
      else {
        toolbar.getSaveButton().setEnabled(true);
      }
      toolbar.getRenameButton().setEnabled(false);
      toolbar.getDeleteButton().setEnabled(false);
    }
    else {
      toolbar.getSaveButton().setEnabled(false);
      toolbar.getRenameButton().setEnabled(true);
      toolbar.getDeleteButton().setEnabled(true);
    }
  }

  @Override
  public void setCustomName(final String filterName) {
    customName = filterName;
  }

  @Override
  public void setSearchExists(final boolean filterRight) {
    hasConf = filterRight;
  }


  @Override
  public void cancel(){
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "canceling...");

    // The host's tree factory must be a TreeFactoryImpl2 for this cast; false tells the closing
    // call that the settings were not accepted.
    PanelNavigator.disposeFilterTestAttributesSettings(false,((TreeFactoryImpl2)this.host.getTreeFactory()).getTreeLayout());
  }

  @Override
  public void submit(){
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                      "[panel filt    ]  ", "submitting...");

    FilterableTreeNode rootTreeNode = filterTree.getRootNode();
    // When validation fails nothing else happens and the window stays open.
    boolean isValidated=filterTree.validateNode(rootTreeNode);
    if(isValidated){
      this.host.selectNode(rootTreeNode);
      // The host receives the conf id as title, the name as status and the modified flag as its
      // read-only state.
      this.host.setTitle(this.confId);
      this.host.setStatus(confName);
      this.host.setReadOnly(this.modified);
      PanelNavigator.disposeFilterTestAttributesSettings(true,((TreeFactoryImpl2)this.host.getTreeFactory()).getTreeLayout());
    }

  }

  @Override
  public ObjectTreeManager getTreeFactory() {
    return this.filterTree;
  }

  /**
   * This panel offers no column selection or selected-node filtering, so these members do nothing
   * and report false.
   */
  @Override
  public void setSelectedColumns(Vector v){}
  @Override
  public boolean getShowingOnlySelectedNodes(){return false;}
  @Override
  public void setShowingOnlySelectedNodes(boolean b){}

  public ControlBar getFooter() {
    return footer;
  }
}
