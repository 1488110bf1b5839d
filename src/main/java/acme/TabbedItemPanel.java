/*
 * Builds the tabbed detail view of a tree item, choosing tabs by kind. Kind 1 (UserNodeData) gets
 * Details and, with permission, Attachments. Kind 2 (SutNodeData) gets Details, Coverage and, with
 * permission, Attachments. In icon mode, tabs other than Details start as glue placeholders, and
 * stateChanged builds the real content the first time such a tab is selected. The selected index
 * is kept in AppSettings per kind and restored by the constructor. The class also exports coverage
 * charts as JPEG files and forwards cleanup and edit tracking to the details form.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

public class TabbedItemPanel extends ResultsTabsPanel implements ListParser, ChangeListener {

    /**
     * Column layout for a statistics table: a description string column and a percentage value
     * column, with sizes scaled by scaleX. Being static, it is built once when the class loads,
     * with the localization current at that moment.
     */
    static final String presentationXml = CStyleUtils.scaleFormSizes(AppSettings.scaleX, "<Presentation><Type name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\"><Column name=\""+AppSettings.localization.getTerm("label.Description")+"\"" +
            " preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\" type=\"string\"></Column><Column name=\""+
            AppSettings.localization.getTerm("label.Value")+"\"" +
            "       preferedSize=\"100\" minimumSize=\"50\"  maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\" type=\"percentage\"></Column>" +
            "</Type></Presentation>");

    /*
     * Kind of panel: 1 for a test item, 2 for a SUT item.
     */
    short kind = -1;

    final JTabbedPane tabbedPane;

    private ComponentDetailPanel detailsForm;
    private SutCoverageTabs coveragePanel;
    /**
     * Replaced by every call to createAttachmentPanel.
     */
    AttachmentsPanel attachmentPanel;

    private final NodeInfo2 item;
    private final int itemId;
    private final String itemLabel;

    public TabbedItemPanel(FilterableTreeNode node) {
        super(node);

        // kind stays -1 for any other node type, and the kind switches then only write a trace.
        item = (NodeInfo2)node.getUserObject();

        if (item instanceof UserNodeData) {
            kind = 1;
        }
        else if (item instanceof SutNodeData) {
            kind = 2;
        }

        itemId = item.getId();
        itemLabel = item.getName();

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(AppSettings.panelBorder);

        panelHeaderbar = new HeaderBar(item);
        // Both the toolbar and the tabs depend on kind and item, so they must be created after
        // those are set. createTabbedPane also fills detailsForm and, outside icon mode,
        // coveragePanel.
        panelToolbar = createToolbar();
        tabbedPane = createTabbedPane(node);

        JPanel panel = new JPanel(new java.awt.BorderLayout());
        panel.add(panelToolbar.getPanel(), BorderLayout.NORTH);
        panel.add(tabbedPane, BorderLayout.CENTER);


        core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
        core.add(panel, BorderLayout.CENTER);

        // The listener is added only after the tabs exist, so adding tabs cannot overwrite the
        // saved index with 0. The setSelectedIndex call below does fire it, which in icon mode can
        // lazily load the restored tab.
        tabbedPane.addChangeListener(this);

        //Let's open the specific tab of the panel with the configuration index.
        switch(kind) {
            case 1:
                try {
                    // setSelectedIndex throws IndexOutOfBoundsException for an index past the last
                    // tab. The exception is swallowed, and the first tab stays selected.
                    tabbedPane.setSelectedIndex(AppSettings.draftRequirementCount);
                } catch (Exception e){
                    //do nothing
                    //in case the stored index is beyond the available tabs.
                }
                break;
            case 2:
                try {
                    // Same restore for kind 2, using approvedRequirementCount.
                    tabbedPane.setSelectedIndex(AppSettings.approvedRequirementCount);
                } catch (Exception e){
                    //do nothing
                    //in case the stored index is beyond the available tabs.
                }
                break;
        }
    }

    private FilterPanel createToolbar() {

        // One long per slot, with bits added for each permission held; FilterPanel reads the
        // slots to decide which buttons to show.
        long miscGroup[] = new long[25];

        // Permission 130 adds 2 to slot 9, except for the item whose id is 10.
        if (AppSettings.hasPermission(130) && item.getId() != 10) {
            miscGroup[9] += 2L;
        }

        // The kind-specific permission (201 for kind 1, 301 for kind 2) adds 4 to slot 6. Kind 2
        // with permission 906 also adds 4 to slot 20. Any other kind leaves these slots at zero.
        switch(kind) {
            case 1:
                if (AppSettings.hasPermission(201))
                    miscGroup[6] += 4L;
                break;


            case 2:
                if (AppSettings.hasPermission(301)) {
                    miscGroup[6] += 4L;
                }
                if (AppSettings.hasPermission(906)) {
                    miscGroup[20] += 4L;
                }
                break;
            default:
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                    "[panel company ]  ", "Cast error...");
                break;
        }

        return new FilterPanel(this, miscGroup, kind);
    }

    /**
     * Tab order matters: saved indices refer to positions, and stateChanged finds lazy tabs by
     * localized title. Kind 1 is Details(0) then Attachments(1). Kind 2 is Details(0),
     * Coverage(1), then Attachments(2), with Attachments present only when permission 120 is held.
     */
    private JTabbedPane createTabbedPane(FilterableTreeNode node) {

        JTabbedPane pane = new JTabbedPane();

        pane.setFont(AppSettings.normalPlainFont);
        pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        pane.setBorder(AppSettings.tabsBorder);

        JPanel comp;

        switch(kind) {
            case 1:
                comp = createDetailsPanel((UserNodeData)node.getUserObject());
                pane.addTab(AppSettings.localization.getTerm("label.Details"), null,
                    comp, AppSettings.localization.getTerm("tooltip.item._get","label.some_details"));

                if (AppSettings.hasPermission(120)) {
                	// In icon mode a Box.Filler from createGlue stands in. stateChanged recognises
                	// it by type and replaces it when the tab is selected.
                	Component attachmentPanel = (AppSettings.showIcons ? Box.createGlue() : createAttachmentPanel().getPanel());
					pane.addTab(
                        AppSettings.localization.getTerm("label.Attachments"),
                        null,
	                    attachmentPanel,
                        AppSettings.localization.getTerm("tooltip.item._get","label.the_attachments"));
                }
                break;


            case 2:
                comp = createDetailsPanel((SutNodeData)node.getUserObject());
                pane.addTab(AppSettings.localization.getTerm("label.Details"), null,
                    comp, AppSettings.localization.getTerm("tooltip.item._get","label.some_details"));

                // In icon mode coveragePanel stays null until the Coverage tab is first opened, so
                // getters and parseList see null until then.
                coveragePanel = (!AppSettings.showIcons ? getSutFolderCoverage() : null);
                pane.addTab(AppSettings.localization.getTerm("label.Coverage"), null,
                    (AppSettings.showIcons ? Box.createGlue() : coveragePanel.getPanel()),
                    AppSettings.localization.getTerm("tooltip.item._get","label.the_coverage_details"));

                if (AppSettings.hasPermission(120)) {
                	Component attachmentPanel = (AppSettings.showIcons ? Box.createGlue() : createAttachmentPanel().getPanel());
                    pane.addTab(
                        AppSettings.localization.getTerm("label.Attachments"),
                        null,
                        attachmentPanel,
	                    AppSettings.localization.getTerm("tooltip.item._get","label.the_attachments"));
                }
                break;

            default:
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                    "[panel company ]  ", "Cast error...");
                break;
        }

        return pane;
    }

    /**
     * Loads this item's form XML and, without permission 101, converts it to read-only. Each call
     * replaces detailsForm with a new ComponentDetailPanel.
     */
    private JPanel createDetailsPanel(NodeInfo2 nodeData) {
		String formXml = ServiceLocator.getReader().getPresentationXml(nodeData.getId()+"", AppSettings.localization);

		if (!AppSettings.hasPermission(101)) {
			formXml = CConversionUtils.formToReadOnlyForm(formXml);
		}

		Node formNode = CXmlDocumentFactory.createXMLDoc(formXml).getFirstChild();

		detailsForm = new ComponentDetailPanel(this, null, formNode, kind);

		return detailsForm.getContentPanel();
	}

    private AttachmentsPanel createAttachmentPanel() {
		// Attachment XML is fetched for this item's id under fixed table and type names.
		Node formNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttachmentsXml(
                "table_company",
                "company",
                item.getId()+"")).getFirstChild();

		attachmentPanel = new AttachmentsPanel(this, formNode, kind, (short) 13);

		return attachmentPanel;
	}

    public SutCoverageTabs getCoveragePanel() {
		return coveragePanel;
	}

    @Override
    public Vector parseList(String storePath) {
		// Only kind 2 with a built coverage panel produces files; otherwise the vector comes back
		// empty. Each chart is cloned and saved at 327×209, in the order requirement,
		// specification (only when lifecycle specification is enabled), then test. A file is added
		// only when saving returned one.
		Vector images = new Vector();

		File file;

		switch(kind) {
            case 2:
            	if (coveragePanel != null) {
	        		// Assumes the first child of each coverage header is a ChartPanel.
	        		file = ErrorHandler2.saveChartAsJpeg(
	        				ErrorHandler2.cloneChart(((ChartPanel)coveragePanel.getRequirementsHeader().getComponent(0)).getChart()),
							storePath+File.separator+"coverage_bar_requirement.jpg",
							327,
							209);

	        		if (file != null) {
	        			images.add(file);
	        		}

	        		if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
	        			file = ErrorHandler2.saveChartAsJpeg(
		        				ErrorHandler2.cloneChart(((ChartPanel)coveragePanel.getSpecificationsHeader().getComponent(0)).getChart()),
								storePath+File.separator+"coverage_bar_specification.jpg",
								327,
								209);

		        		if (file != null) {
		        			images.add(file);
		        		}
	        		}

	        		file = ErrorHandler2.saveChartAsJpeg(
	        				ErrorHandler2.cloneChart(((ChartPanel)coveragePanel.getTestsHeader().getComponent(0)).getChart()),
							storePath+File.separator+"coverage_bar_test.jpg",
							327,
							209);

	        		if (file != null) {
	        			images.add(file);
	        		}
    			}
            	break;

        }

    	return images;
    }

    @Override
    public void cleanup() {
    	// Both are null-checked, because either may never have been created.
    	if (detailsForm != null) {
    		detailsForm.cleanup();
    	}
        if (coveragePanel != null)
        	coveragePanel.cleanup();
    }

    @Override
    public HashSet getComponentsBeingEdited() {
    	HashSet result = new HashSet();

    	// detailsForm is not null-checked; it is created in the constructor for kinds 1 and 2.
    	result.addAll(detailsForm.getComponentsBeingEdited());

    	return result;
    }

    @Override
    public void resetComponentsBeingEdited() {
    	detailsForm.resetComponentsBeingEdited();
   }

    public void reloadAttachments() {
    	// The new panel is built here, and AttachmentsReloadTask is queued on the Swing event
    	// thread.
    	attachmentPanel = createAttachmentPanel();
    	SwingUtilities.invokeLater(new AttachmentsReloadTask(this));
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        JTabbedPane jtabbedpane = (JTabbedPane)changeevent.getSource();
        switch(kind) {
            case 1:
                // The index is recorded before any loading, so a placeholder tab is remembered
                // too.
                AppSettings.draftRequirementCount = jtabbedpane.getSelectedIndex();

                if (AppSettings.showIcons) {
                	int selectedTabIndex = jtabbedpane.getSelectedIndex();

	                // Only a placeholder triggers loading; a tab that already holds real content
	                // is left alone.
	                if (jtabbedpane.getComponentAt(selectedTabIndex) instanceof Box.Filler) {
		                String title = jtabbedpane.getTitleAt(selectedTabIndex);

		                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
		                        "[panel         ]  ", "======> \""+title+"\" loading from "+TabbedItemPanel.this.getClass().getName()+"...");

		                // Listeners are detached while the tab content is swapped, so
		                // setComponentAt does not re-enter this method. Only this panel is
		                // re-added afterwards.
		                CUtils.removeAllListeners(jtabbedpane);

		                if (title.equals(AppSettings.localization.getTerm("label.Details"))) {
		                	jtabbedpane.setComponentAt(selectedTabIndex, createDetailsPanel(item));
		                }
		                else if (title.equals(AppSettings.localization.getTerm("label.Attachments"))) {
			                // The Attachments tab is not swapped here; AttachmentsReloadTask does
			                // it later on the event thread.
			                reloadAttachments();
		                }

		                jtabbedpane.addChangeListener(this);

		                printTabbedPanecontent(jtabbedpane);
	                }
                }
                break;

            case 2:
                AppSettings.approvedRequirementCount = jtabbedpane.getSelectedIndex();

                if (AppSettings.showIcons) {
                	int selectedTabIndex = jtabbedpane.getSelectedIndex();

                	if (jtabbedpane.getComponentAt(selectedTabIndex) instanceof Box.Filler) {
		                String title = jtabbedpane.getTitleAt(selectedTabIndex);

		                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
		                        "[panel         ]  ", "======> \""+title+"\" loading from "+TabbedItemPanel.this.getClass().getName()+"...");

		                CUtils.removeAllListeners(jtabbedpane);

	                    if (title.equals(AppSettings.localization.getTerm("label.Details"))) {
	                        jtabbedpane.setComponentAt(selectedTabIndex, createDetailsPanel(item));
	                    }
	                    else if (title.equals(AppSettings.localization.getTerm("label.Coverage"))) {
	                        // Stored in the field so parseList and the coverage getters can see it
	                        // from now on.
	                        coveragePanel = getSutFolderCoverage();
	                        jtabbedpane.setComponentAt(selectedTabIndex, coveragePanel.getPanel());
	                    }
	                    else if (title.equals(AppSettings.localization.getTerm("label.Attachments"))) {
	                        reloadAttachments();
	                    }

	               		jtabbedpane.addChangeListener(this);

	               		printTabbedPanecontent(jtabbedpane);
                	}
                }
                break;

            default:
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[panel company ]  ", "Cast error...");
                break;
        }
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    /* the coverage tab under the name the report tracks use */

    public SutCoverageTabs getCoverageReport() {
        // Returns the same field as getCoveragePanel, so it is null in icon mode until Coverage is
        // opened.
        return coveragePanel;
    }
}
