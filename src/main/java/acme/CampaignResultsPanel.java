/*
 * Builds the Swing view for one campaign: a header bar, a toolbar whose flags come from
 * permissions and the campaign's lock state, and a main tabbed pane whose Results tab holds a
 * second tabbed pane of result sub-tabs. The constructor loads test, testcase and session ids from
 * reader XML before any tab is built, because the result panels read those ids and the testcases
 * map. When AppSettings.showIcons is set, most tabs start as Box glue, and stateChanged swaps in
 * the real panel the first time that tab is selected, matching it by localized title. The refresh
 * methods rebuild one panel field and then queue a task object holding this view with
 * SwingUtilities.invokeLater. The attribute, custom field, parameter and defect hashtables are
 * filled by getRootNode and getSourceNode, passed to result panels and exposed through the
 * getTable methods.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.w3c.dom.Node;

public class CampaignResultsPanel extends ResultsTabsPanel
																	implements 	ListParser, TreeNodeActions,
																							Refreshable, NodeTableSource,
																							ChangeListener {
	 /**
	  * Read and written only through getItems and setItems.
	  */
	 private Vector items;
	 
	 
	 /**
	  * Taken from the tree node's user object; the constructor casts it, so a node holding any
	  * other type fails with ClassCastException.
	  */
	 public final CampaignNode campaign;

	 /**
	  * Built by loadTestcases from the campaign's "//testcase" elements; createRequirementsPanel
	  * and createSpecificationsPanel both derive a status priority from it, so it must be loaded
	  * before either runs.
	  */
	 HashMap testcases;
	 /**
	  * Captured once in the constructor and concatenated into every reader request and SQL clause
	  * this view builds.
	  */
	 private final int campaignId;
	 private final String campaignName;
	 
	 /**
	  * Set by createDetailsPanel only when the reader's editable flag is exactly "1"; the order
	  * panel constructors read it, so details must be built before order.
	  */
	 private boolean editable;
	 
	 JTabbedPane mainTabs;
	 /**
	  * Fetched once in createMainTabs and reused when the Content or Order tab is built lazily;
	  * refreshContent fetches its own copy instead.
	  */
	 private String contentXml = "";
	 private CampaignDetailPanel detailsPanel;
	 JPanel contentPanel;
	 JPanel orderPanel;
	 JTabbedPane resultsTabs; 
	 private RequirementsResultsPanel requirementsPanel2;
	 private TestResultsChartPanel specificationsPanel2;
	 protected TestResultsProgressDispPanel progressPanel;
	 protected TestResultsChartPanel2 historyPanel;
	 private TestResultsPanel testsPanel2;
	 private TestcasesResultsPanel testcasesPanel;
	 private StepsPanel stepsPanel;
	 private SessionDisplayPanel allResultsPanel;
	 private CampaignSessionPanel configurationPanel;
	 private PerAgentResultsPanel agentPanel;
	 private DispSessionPanel operatorPanel;
	 MetricsSessionPanel sessionPanel;
	 AttachmentsPanel attachmentsPanel;
	 private CoveragePanel coveragePanel;
	 DiscussionPanel discussionPanel;
	 
	 /**
	  * Attribute tables start empty and are filled by getRootNode; the same instances go to
	  * TestResultsPanel and out through getTableW, getTableX and getTableY, so a later fill is
	  * visible to all holders.
	  */
	 Hashtable attributeIds = new Hashtable();
	 Hashtable attributeNames = new Hashtable();
	 Hashtable attributeValues = new Hashtable();	 
	 /**
	  * Test custom field tables, filled by getRootNode alongside the attribute tables.
	  */
	 Hashtable customFieldIds = new Hashtable();
	 Hashtable customFieldNames = new Hashtable();
	 Hashtable customFieldValues = new Hashtable();
	 Hashtable customFieldTypes = new Hashtable();
	 Hashtable customFieldLabels = new Hashtable();
	 /**
	  * Filled by getRootNode from the campaign's tests and returned by getTableH.
	  */
	 Hashtable defects = new Hashtable();
	 /**
	  * Testcase custom field and parameter tables, filled by getSourceNode and shared by the
	  * testcases and steps panels.
	  */
	 Hashtable caseCustomFieldIds = new Hashtable();
	 Hashtable caseCustomFieldNames = new Hashtable();
	 Hashtable caseCustomFieldValues = new Hashtable();
	 Hashtable caseCustomFieldTypes = new Hashtable();
	 Hashtable caseCustomFieldLabels = new Hashtable();
	 Hashtable caseParamIds = new Hashtable();
	 Hashtable caseParamNames = new Hashtable();
	 Hashtable caseParamValues = new Hashtable();
	 
	 /**
	  * Ids read from "//object" elements; the sizes of testIds and caseIds are compared with
	  * getMaxResultsItemsAutoGenerated to decide whether tree XML is loaded at all.
	  */
	 Vector testIds;
	 Vector caseIds;
	 /**
	  * sessionIds holds only campaignId; sessionNames keeps the reader's id-to-name order, and
	  * configurationIds copies its keys in that order.
	  */
	 Vector sessionIds;
	 Vector configurationIds;
	 LinkedHashMap sessionNames;
	 
	 /**
	  * Shared by the testcases and steps panels; stays null while the case count exceeds the
	  * auto-generate limit or while showIcons defers loading.
	  */
	 Node testcasesXml = null;
	 
	 /**
	  * Set in createMainTabs; stateChanged builds the lazy Results tab only when it is true.
	  */
	 boolean hasResultsTabs = false;
	 boolean hasDiscussion = false;
	 
	 // Constructor
	 public CampaignResultsPanel(FilterableTreeNode node) {
		super(node);
		// core, panelHeaderbar and panelToolbar are assigned here but declared outside this class.
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(AppSettings.headerBorder);
		this.campaign = (CampaignNode) node.getUserObject();
		campaignId = campaign.getId();
		campaignName = campaign.getName();
		
		// Data collection for results panels
		testIds  =ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignTestsXml("" + campaignId)), "//object"));
		caseIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignTestcasesXml("" + campaignId)), "//object"));
		// Must run before createMainTabs, because the requirement and specification panels built
		// there read the testcases map.
		loadTestcases();
		// The single campaign id is converted to a string vector for getSessionsXml;
		// configurationIds then follows sessionNames' insertion order because it is a
		// LinkedHashMap.
		sessionIds = new Vector();
		sessionIds.add(campaignId);
		sessionNames = ErrorHandler2.readIdToNameLinkedFromXml(ServiceLocator.getReader().getSessionsXml(CConversionUtils.vectorIntToVectorString(sessionIds)));
		configurationIds = new Vector(sessionNames.keySet());
		
		// Core panel style 
		panelHeaderbar = new HeaderBar(campaign);
		// Needs campaign set above, since every flag depends on its frozen or signed state.
		panelToolbar = buildFilterFlags();
		// createMainTabs also assigns mainTabs itself before returning it.
		mainTabs = createMainTabs(node);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(panelToolbar.getPanel(), BorderLayout.NORTH);
		panel.add(mainTabs, BorderLayout.CENTER);
		core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		core.add(panel, BorderLayout.CENTER);
		// Registered only after every tab is added, so adding the first tab cannot overwrite
		// AppSettings.selectedMainTabIndex; the following setSelectedIndex then runs through
		// stateChanged, which in showIcons mode builds the restored tab if it is still glue.
		mainTabs.addChangeListener(this);
		// setSelectedIndex throws IndexOutOfBoundsException when the saved index is past this
		// view's tab count, for example because of fewer permissions; the exception is swallowed
		// and the default selection stays.
		try {mainTabs.setSelectedIndex(AppSettings.selectedMainTabIndex);} catch (Exception e) {}
	 }
	 
	 // Methods
	 private FilterPanel buildFilterFlags() {
			// Twenty-five slots of bit masks handed to FilterPanel; each granted permission adds
			// its bit with +=. For example, permission 707 on a campaign that is neither frozen
			// nor signed gives flags[23] = 1 + 4 = 5.
			long[] flags = new long[25];
			if (AppSettings.hasPermission(707)
					&& !campaign.isFrozenOrSigned()) {
				flags[23] += 1L;
				flags[23] += 4L;
			}
			if (AppSettings.hasPermission(708)
					&& campaign.isFrozen()) {
				flags[23] += 2L;
				flags[23] += 4L;
			}
			if (AppSettings.hasPermission(718)
					&& campaign.isSigned()) {
				flags[23] += 8L;
			}
			
			// Both branches grant the same flags[6], flags[13] and flags[20] bits; flags[11] bit
			// 512 and flags[9] bit 4096 are set only when the campaign is neither frozen nor
			// signed.
			if (campaign.isFrozenOrSigned()) {
				if (AppSettings.hasPermission(720)) {
					flags[6] += 4096L;
				}
				if (AppSettings.hasPermission(750)) {
					flags[6] += 16384L;
				}
				if (AppSettings.hasPermission(702)) {
					flags[13] += 32L;
				}
				if (AppSettings.hasPermission(771)) {
				}
				if (AppSettings.hasPermission(1011)) {
					flags[20] += 2L;
				}
			} else {
				if (AppSettings.hasPermission(720)) {
					flags[6] += 4096L;
				}
				if (AppSettings.hasPermission(750)) {
					flags[6] += 16384L;
				}
				if (AppSettings.hasPermission(702)) {
					flags[13] += 32L;
					flags[11] += 512L;
				}
				if (AppSettings.hasPermission(771)) {
					flags[9] += 4096L;
				}
				if (AppSettings.hasPermission(1011)) {
					flags[20] += 2L;
				}
			}

			// FilterPanel receives this view along with the finished array.
			return new FilterPanel(this, flags);
		}
	 
	 private JTabbedPane createMainTabs(FilterableTreeNode node) {
			mainTabs = new JTabbedPane();
			mainTabs.setFont(AppContext.normalPlainFont);
			mainTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
			mainTabs.setBorder(AppContext.panelBorder);
			// Kept in the contentXml field so lazily built Content and Order tabs reuse this
			// fetch.
			contentXml = ServiceLocator.getReader().getCampaignContentXml("" + campaign.getId());

			// Built eagerly in both modes because it sets editable, which createOrderPanel reads.
			detailsPanel = createDetailsPanel();
			contentPanel = createContentPanel(contentXml);
			// In showIcons mode no order panel is built here, and the Order tab below receives
			// glue instead.
			orderPanel = (!AppSettings.showIcons)?createOrderPanel(contentXml):null;
			mainTabs.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));
			// Tab positions shift with permissions, which is why stateChanged identifies lazy tabs
			// by title rather than by index.
			if (AppSettings.hasPermission(705)) {
				mainTabs.addTab(AppSettings.localization.getTerm("label.Content"), null, contentPanel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_content"));
				mainTabs.addTab(AppSettings.localization.getTerm("label.Order"), null, (!AppSettings.showIcons)?orderPanel:Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_order"));
			}
			// True when at least one listed permission holds, with every case except 717 also
			// requiring the ZENRANO_ALM plugin entry; otherwise the Results tab shows an info
			// label.
			hasResultsTabs = AppSettings.hasPermission(717)
												|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(894))
												|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(893))
												|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && (AppSettings.hasPermission(712) || (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() && AppSettings.hasPermission(713)) || AppSettings.hasPermission(715) || AppSettings.hasPermission(716)))
												|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(867))
												|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(890))
												|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(891))
												|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(892));
			if (hasResultsTabs) {
				mainTabs.addTab(AppSettings.localization.getTerm("label.Results"), null, (!AppSettings.showIcons)?createResultsPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
			} else {
				// The first InfoLabel argument is true when the ZENRANO_ALM plugin entry is
				// absent.
				InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.results_at_campaign_level", AppSettings.buildCodeOne), true, true);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(infoLabel.getLabel(), BorderLayout.NORTH);
				mainTabs.addTab(AppSettings.localization.getTerm("label.Results"), null, panel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
			}
			// Coverage is built eagerly unless showIcons is set; parseList exports its charts only
			// when this field is non-null.
			coveragePanel = (!AppSettings.showIcons)?getCampaignCoverage():null;
			mainTabs.addTab(AppSettings.localization.getTerm("label.Coverage"), null, (!AppSettings.showIcons)?coveragePanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
			if (AppSettings.hasPermission(710)) {
				mainTabs.addTab(AppSettings.localization.getTerm("label.Attachments"), null, (!AppSettings.showIcons)?createAttachmentsPanel().getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
			}
			// Requires showGrid, the ZENRANO_ALM plugin entry and permission 124 together.
			hasDiscussion = AppSettings.showGrid
												&& AppSettings.pluginVersions.get("ZENRANO_ALM") != null
												&& AppSettings.hasPermission(124);
			if (hasDiscussion) {
				ImageIcon icon = null;
				// The tab gets the exclamation icon when the notification info string returned for
				// this campaign and user contains the substring "name".
				if (ServiceLocator.getReader().getNotificationInfo(campaign.getType() + "", campaign.getId() + "", AppSettings.currentUserId, AppSettings.localization).contains("name")) {
					icon = ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");
				}
				mainTabs.addTab(AppSettings.localization.getTerm("label.Discussion"), icon, (!AppSettings.showIcons)?createDiscussionPanel().getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_discussion"));
			} else {
				InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.discussion", AppSettings.buildCodeOne), true, true);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(infoLabel.getLabel(), BorderLayout.NORTH);
				mainTabs.addTab(AppSettings.localization.getTerm("label.Discussion"), null, panel, AppSettings.localization.getTerm("tooltip.item._get", "element.the_discussion"));
			}		
			return mainTabs;
	 }
	 
	 private CampaignDetailPanel createDetailsPanel() {
			// The details XML depends on the campaign's lock state; without permission 704 it is
			// turned into a read-only form before parsing.
			String xml = ServiceLocator.getReader().getDetailsXml("" + campaign.getId(), campaign.isFrozenOrSigned(), AppSettings.localization);
			if (!AppSettings.hasPermission(704)) {
				xml = CConversionUtils.formToReadOnlyForm(xml);
			}
			Node form = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
			editable = ServiceLocator.getReader().getEditableFlag("" + campaign.getId()).equals("1");
			// Assigns the field as well as returning it, so a lazy rebuild from stateChanged also
			// updates the panel that getComponentsBeingEdited and cleanup use.
			detailsPanel = new CampaignDetailPanel(this, null, form);
			return detailsPanel;
		}
	 
	 private JPanel createContentPanel(String xml) {
			Node form = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
			// The panel works on the tree returned by ObjectTreeManager.copyTree from the
			// application test tree model; indexTree fills the visible and open node tables passed
			// along with it.
			FilterableTreeNode modelTree = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
			Hashtable visibleNodes = new Hashtable();
			Hashtable openNodes = new Hashtable();
			ObjectTreeManager.indexTree(modelTree, visibleNodes, openNodes);
			// Only the JPanel is kept; the CampaignTestsPanel object itself is not stored in a
			// field.
			return new CampaignTestsPanel(this, null, modelTree, visibleNodes, openNodes, form, campaign.isFrozenOrSigned()).getPanel();
		}
	 
	 private JPanel createOrderPanel(String xml) {
			Node form = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
			// Starts with an empty tree vector and the new-item flag false; refreshOrder uses the
			// longer constructor that also takes filter flags.
			return new OrderPanel(this, form, new Vector(), false, editable, campaign.isFrozenOrSigned()).getPanel();
		}
	 
	 /**
	  * Each sub-tab is added only when its permission, and for most of them the ZENRANO_ALM plugin,
	  * is present. With showIcons set, each is added as glue and stateChanged builds it on first
	  * selection.
	  */
	 public JPanel createResultsPanel() {
			resultsTabs = new JTabbedPane();
			resultsTabs.setFont(AppSettings.normalPlainFont);
			resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
			
			if (AppSettings.hasPermission(717)) {
				// Unlike the other sub-tabs, progress is always built eagerly, even in showIcons
				// mode.
				progressPanel = getCampaignTestResultsProgressDispPanel(campaignId, -1, true);
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Progress"), null, progressPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_progress"));
			}

			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(894)) {
				// History charts are restricted by the IN clause over configurationIds built by
				// getSessionIdsClause.
				historyPanel = (!AppSettings.showIcons)?getTestResultsStatsDispPanel(getSessionIdsClause()):null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.History"), null, (!AppSettings.showIcons)?historyPanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_stats_history"));
			}
			
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(893)) {
				sessionPanel = (!AppSettings.showIcons)?getPerSessionResultsTab(sessionIds, sessionNames):null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Tree_View"), null, (!AppSettings.showIcons)?sessionPanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_session"));
			}
			
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
				if (AppSettings.hasPermission(712)) {
					requirementsPanel2 = (!AppSettings.showIcons)?createRequirementsPanel():null;
					resultsTabs.addTab(AppSettings.localization.getTerm("element.Requirements"), null, (!AppSettings.showIcons)?requirementsPanel2.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_requirements_results"));
				}

				if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() && AppSettings.hasPermission(713)) {
					specificationsPanel2 = (!AppSettings.showIcons)?createSpecificationsPanel():null;
					resultsTabs.addTab(AppSettings.localization.getTerm("element.Specifications"), null, (!AppSettings.showIcons)?specificationsPanel2.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_specifications_results"));
				}
				// The tests panel is constructed in both modes; in showIcons mode it gets a null
				// root and stateChanged later replaces it with a fully loaded one.
				if (AppSettings.hasPermission(714)) {
					// root node automatically generated
					Node root = null;
					// Tree XML is loaded only when the campaign has no more tests than the
					// configured limit; above it the panel receives a null root.
					if (testIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
						root = (!AppSettings.showIcons)?getRootNode():null;
					}
					// getRootNode runs before this constructor, so the attribute, custom field and
					// defect tables passed here are already filled when a root exists.
					testsPanel2 = new TestResultsPanel(this, root, attributeIds, attributeNames, attributeValues, customFieldIds, customFieldNames, customFieldValues, customFieldTypes, customFieldLabels, defects);
					resultsTabs.addTab(AppSettings.localization.getTerm("element.Tests"), null, (!AppSettings.showIcons)?testsPanel2.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_tests_results"));
				}
				// Testcases and steps share one testcasesXml and one set of case tables, so
				// getSourceNode runs at most once here for both tabs.
				if (AppSettings.hasPermission(715) || AppSettings.hasPermission(716)) {
					// root node automatically generated
					if (caseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
						testcasesXml = (!AppSettings.showIcons)?getSourceNode():null;
					}
					if (AppSettings.hasPermission(715)) {
						testcasesPanel = new TestcasesResultsPanel(this, testcasesXml, caseCustomFieldIds, caseCustomFieldNames, caseCustomFieldValues, caseCustomFieldTypes, caseCustomFieldLabels, caseParamIds, caseParamNames, caseParamValues);
						resultsTabs.addTab(AppSettings.localization.getTerm("element.Testcases"), null, (!AppSettings.showIcons)?testcasesPanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
					}
					if (AppSettings.hasPermission(716)) {
						stepsPanel = new StepsPanel(this, testcasesXml, caseCustomFieldIds, caseCustomFieldNames, caseCustomFieldValues, caseCustomFieldTypes, caseCustomFieldLabels, caseParamIds, caseParamNames, caseParamValues);
						resultsTabs.addTab(AppSettings.localization.getTerm("label.Steps"), null, (!AppSettings.showIcons)?stepsPanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
					}
				}
				
				// The per-session, per-configuration, per-agent and per-operator tabs all take
				// configurationIds.
				if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(867)) {
					allResultsPanel = (!AppSettings.showIcons)?getAllResultsTab(configurationIds):null;
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_session"), null, (!AppSettings.showIcons)?allResultsPanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_session"));
				}
				if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(890)) {
					configurationPanel = (!AppSettings.showIcons)?getPerConfigurationResultsTab(configurationIds):null;
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_configuration"), null, (!AppSettings.showIcons)?configurationPanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_configuration"));
				}
				if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(891)) {
					agentPanel = (!AppSettings.showIcons)?getPerAgentResultsTab(configurationIds):null;
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_agent"), null, (!AppSettings.showIcons)?agentPanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_agent"));
				}
				if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(892)) {
					operatorPanel = (!AppSettings.showIcons)?getPerOperatorResultsTab(configurationIds):null;
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_operator"), null, (!AppSettings.showIcons)?operatorPanel.getPanel():Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_operator"));
				}
			}

			// Added after all sub-tabs exist, for the same reason as the main tabs: adding the
			// first tab does not overwrite the saved results tab index.
			resultsTabs.addChangeListener(this);
			// Restores the saved results sub-tab; an out-of-range index throws and is swallowed,
			// leaving the default selection.
			try {resultsTabs.setSelectedIndex(AppSettings.selectedResultsTabIndex);} catch (Exception e) {}
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(AppSettings.wideBorder);
			panel.add(resultsTabs, BorderLayout.CENTER);
			return panel;
		}
	 
	 private RequirementsResultsPanel createRequirementsPanel() {
			// Collect requirement ids and build coverage maps
			Vector requirementIds;
			HashMap requirementCoverageMap;
			
			Vector types = new Vector();
			// The filter vector holds just this campaign's id as a string.
			types.add(campaignId+"");
			requirementIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRequirementsXml(0, types)), "//object"));
			requirementCoverageMap = ServiceLocator.getReader().getRequirementCoverageMap(0, requirementIds, AppSettings.currentTimetagId+"");
			
			// Compute coverage stats
			HashMap statusPriority = ErrorHandler2.resolveStatusPriority(testcases);
			// computeCoverageStatsArray takes parallel arrays, so the single id vector and
			// coverage map are wrapped in one-element arrays and stats[0] is their result.
			Vector[] resultIds = {requirementIds};
			HashMap[] coverageMap = {requirementCoverageMap};
			Hashtable[] stats = ErrorHandler2.computeCoverageStatsArray(resultIds, coverageMap, statusPriority);
			
			// Build tree and panel
			FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 4, AppSettings.getRequirementTreeModel());
			Hashtable visibleNodes = new Hashtable();
			Hashtable openNodes = new Hashtable();
			ObjectTreeManager.indexTree(rootNode, visibleNodes, openNodes);
			// Assigns the field so parseList and the getters see the panel.
			requirementsPanel2 = new RequirementsResultsPanel(this, null, rootNode, visibleNodes, openNodes, stats[0]);
			return requirementsPanel2;
		}
	 
	 private TestResultsChartPanel createSpecificationsPanel() {
			// Collect specification ids and build coverage maps
			Vector specificationIds;
			HashMap specificationCoverageMap;
			
			Vector types = new Vector();
			types.add(campaignId+"");
			// Same pipeline as requirements, but through the non-array computeCoverageStats and
			// the specification tree model.
			specificationIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSpecificationsXml(types)), "//object"));
			specificationCoverageMap = ServiceLocator.getReader().getSpecificationCoverageMap(specificationIds, AppSettings.currentTimetagId+"");
			
			// Compute coverage stats
			HashMap statusPriority = ErrorHandler2.resolveStatusPriority(testcases);
			Hashtable stats = ErrorHandler2.computeCoverageStats(specificationIds, specificationCoverageMap, statusPriority);
			
			// Build tree and panel
			FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 5, AppSettings.getSpecificationTreeModel());
			Hashtable visibleNodes = new Hashtable();
			Hashtable openNodes = new Hashtable();
			ObjectTreeManager.indexTree(rootNode, visibleNodes, openNodes);
			specificationsPanel2 = new TestResultsChartPanel(this, null, rootNode, visibleNodes, openNodes, stats);
			return specificationsPanel2;
		}

	 private void loadTestcases() {
			// Maps each "//testcase" element to its status for this campaign.
			testcases = ErrorHandler2.mapIdToStatus(CXmlDocumentFactory.getNodeObjListFromXPath(
					CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcasesXml("" + campaignId)),
					"//testcase"), true);
		}
	 
	 private AttachmentsPanel createAttachmentsPanel() {
			// The panel receives two documents: attachments stored directly on the campaign's
			// table_camp row and attachments inherited from elsewhere.
			Node treeXML = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttachmentsXml("table_camp", "campaign", "" + campaign.getId())).getFirstChild();
			Node linkXML = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getInheritedAttachmentsXml("" + campaign.getId())).getFirstChild();
			attachmentsPanel = new AttachmentsPanel(this, treeXML, linkXML, (short) 8, (short) 8);
			return attachmentsPanel;
		}
	 
	 private DiscussionPanel createDiscussionPanel() {
			// Discussion XML is read for this campaign and the current user in the current
			// localization.
			Node logXML = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDiscussionXml("8", "" + campaign.getId(), AppSettings.currentUserId, AppSettings.localization)).getFirstChild();
			discussionPanel = new DiscussionPanel(this, logXML);
			return discussionPanel;
		}
	 
	 // Getters/setters
	public Vector getItems() {
		return items;
	}

	public void setItems(Vector items) {
		this.items = items;
	}

	// Methods ListParser
	@Override
	public Vector parseList(String outputDir) {
		// Exports each built chart as a JPEG in outputDir and returns the files in a fixed order;
		// each chart passes through ErrorHandler2.cloneChart before saving, and a null result from
		// saveChartAsJpeg is skipped.
		Vector v = new Vector();
		// coverage
		if (coveragePanel != null) {
			// Expects the first child of each coverage sub-panel to be a ChartPanel; any other
			// component throws ClassCastException, which this block does not catch.
			JFreeChart coverageBar_sut = ((ChartPanel) coveragePanel.getSutPanel().getComponent(0)).getChart();
			File f0 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(coverageBar_sut), outputDir + File.separator + "coverage_bar_sut.jpg", 327, 209);
			if (f0 != null) {
				v.add(f0);
			}
			JFreeChart coverageBar_requirement = ((ChartPanel) coveragePanel.getRequirementPanel().getComponent(0)).getChart();
			File f1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(coverageBar_requirement), outputDir + File.separator + "coverage_bar_requirement.jpg", 327, 209);
			if (f1 != null) {
				v.add(f1);
			}
			// The specification coverage chart is exported only when specifications are enabled in
			// the lifecycle.
			if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
				JFreeChart coverageBar_specification = ((ChartPanel) coveragePanel.getSpecificationPanel().getComponent(0)).getChart();
				File f2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(coverageBar_specification), outputDir + File.separator + "coverage_bar_specification.jpg", 327, 209);
				if (f2 != null) {
					v.add(f2);
				}
			}
		}
		// progress
		if (progressPanel != null) {
			JFreeChart chart;
			
			chart = ErrorHandler2.cloneChart(progressPanel.getTestChart0().getChart());
			File f3 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "test_results.jpg", 400, 248);
			if (f3 != null) v.add(f3);
			
			chart = ErrorHandler2.cloneChart(progressPanel.getTestChart1().getChart());
			File f4 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "test_results_percentage.jpg", 400, 227);
			if (f4 != null) v.add(f4);
			
			chart = ErrorHandler2.cloneChart(progressPanel.getTestChart2().getChart());
			File f5 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "test_results_piechart.jpg", 327, 209);
			if (f5 != null) v.add(f5);

			chart = ErrorHandler2.cloneChart(progressPanel.getTestcaseChart0().getChart());
			File f6 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "testcase_results.jpg", 400, 248);
			if (f6 != null) v.add(f6);
			
			chart = ErrorHandler2.cloneChart(progressPanel.getTestcaseChart1().getChart());
			File f7 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "testcase_results_percentage.jpg", 400, 227);
			if (f7 != null) v.add(f7);
			
			chart = ErrorHandler2.cloneChart(progressPanel.getTestcaseChart2().getChart());
			File f8 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "testcase_results_piechart.jpg", 327, 209);
			if (f8 != null) v.add(f8);
		}
		// history
		if (historyPanel != null) {
			JFreeChart chart;

			chart = ErrorHandler2.cloneChart(historyPanel.getDayChart().getChart());
			File f9 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "test_history_per_day.jpg", 918, 248);
			if (f9 != null) v.add(f9);
			
			chart = ErrorHandler2.cloneChart(historyPanel.getSessionChart().getChart());
			File f10 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "test_history_per_session.jpg", 918, 248);
			if (f10 != null) v.add(f10);
			
			chart = ErrorHandler2.cloneChart(historyPanel.getAllTestsChart().getChart());
			File f11 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "all_test_results.jpg", 327, 209);
			if (f11 != null) v.add(f11);
			
			chart = ErrorHandler2.cloneChart(historyPanel.getTestcasesChart().getChart());
			File f12 = ErrorHandler2.saveChartAsJpeg(chart, outputDir + File.separator + "all_testcase_results.jpg", 327, 209);
			if (f12 != null) v.add(f12);
		}
		// Results panels
		try {
			JFreeChart chart = requirementsPanel2.getChartPanel().getChart();
			File f13 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(chart), outputDir + File.separator + "requirement_coverage_piechart.jpg", 327, 209);
			if (f13 != null) v.add(f13);
		} catch (Exception e) {}
		try {
			JFreeChart chart = specificationsPanel2.getChartPanel().getChart();
			File f14 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(chart), outputDir + File.separator + "specification_coverage_piechart.jpg", 327, 209);
			if (f14 != null) v.add(f14);
		} catch (Exception e) {}
		// The chart is searched for as the first child of the panel's first child; when that
		// component is not a ChartPanel, a level-2 trace is written and nothing is exported.
		if (testsPanel2 != null) {
			Component c = ((JPanel) testsPanel2.getPanel().getComponent(0)).getComponent(0);
			if (c instanceof ChartPanel) {
				JFreeChart chart = ((ChartPanel) c).getChart();
				File f15 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(chart), outputDir + File.separator + "results_tests_piechart.jpg", 327, 209);
				if (f15 != null) v.add(f15);
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}
		if (testcasesPanel != null) {
			Component c = ((JPanel) testcasesPanel.getPanel().getComponent(0)).getComponent(0);
			if (c instanceof ChartPanel) {
				JFreeChart chart = ((ChartPanel) c).getChart();
				File f16 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(chart), outputDir + File.separator + "results_testcases_piechart.jpg", 327, 209);
				if (f16 != null) v.add(f16);
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}
		if (stepsPanel != null) {
			Component c = ((JPanel) stepsPanel.getPanel().getComponent(0)).getComponent(0);
			if (c instanceof ChartPanel) {
				JFreeChart chart = ((ChartPanel) c).getChart();
				File f17 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(chart), outputDir + File.separator + "results_steps_piechart.jpg", 327, 209);
				if (f17 != null) v.add(f17);
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}
		return v;
	}
	
	/**
	 * These getters return the same fields as the report getters below.
	 */
	public TestResultsProgressDispPanel getProgressPanel() {
		return progressPanel;
	}

	public TestResultsChartPanel2 getHistoryPanel() {
		return historyPanel;
	}

	public RequirementsResultsPanel getRequirementsPanel2() {
		return requirementsPanel2;
	}

	public TestResultsChartPanel getSpecificationsPanel2() {
		return specificationsPanel2;
	}

	public TestResultsPanel getTestsPanel2() {
		return testsPanel2;
	}

	public TestcasesResultsPanel getTestcasesPanel() {
		return testcasesPanel;
	}

	public StepsPanel getStepsPanel() {
		return stepsPanel;
	}

	/* the tabs of this view the report tracks take their charts from (null while a tab is not built) */

	public TestResultsProgressDispPanel getProgressReport() {
		return progressPanel;
	}

	public TestResultsChartPanel2 getAllResultsReport() {
		return historyPanel;
	}

	public RequirementsResultsPanel getRequirementResultsReport() {
		return requirementsPanel2;
	}

	public TestResultsChartPanel getSpecificationResultsReport() {
		return specificationsPanel2;
	}

	public TestResultsPanel getTestResultsReport() {
		return testsPanel2;
	}

	public TestcasesResultsPanel getTestcaseResultsReport() {
		return testcasesPanel;
	}

	public StepsPanel getStepResultsReport() {
		return stepsPanel;
	}

	// Methods TreeNodeActions
	@Override
	public void cleanup() {
		// Each panel is null-checked because it exists only after its tab has been built.
		if (detailsPanel != null) detailsPanel.cleanup();
		if (progressPanel != null) progressPanel.cleanup();
		if (testsPanel2 != null) testsPanel2.cleanup();
		if (testcasesPanel != null) testcasesPanel.cleanup();
		if (stepsPanel != null) stepsPanel.cleanup();
		if (sessionPanel != null) sessionPanel.cleanup();
		if (configurationPanel != null) configurationPanel.cleanup();
		if (agentPanel != null) agentPanel.cleanup();
		if (operatorPanel != null) operatorPanel.cleanup();
	}

	@Override
	public HashSet getComponentsBeingEdited() {
		HashSet components = new HashSet();
		// detailsPanel is built eagerly in createMainTabs, so it is non-null here; a new set is
		// returned on each call.
		components.addAll(detailsPanel.getComponentsBeingEdited());
		return components;
	}

	@Override
	public void resetComponentsBeingEdited() {
		detailsPanel.resetComponentsBeingEdited();
	}
	
	public void refreshContent() {
		// Rebuilds from a fresh content fetch; the actual tab swap is left to the TabSwitchTask4
		// queued on the event thread.
		contentPanel = createContentPanel(ServiceLocator.getReader().getCampaignContentXml("" + campaign.getId()));
		SwingUtilities.invokeLater(new TabSwitchTask4(this));
	}
	
	public void refreshOrder(Node form,
			Vector tree,
			boolean newItemEditable,
			int[] filterFlags) {
		// Uses the constructor that also takes the caller's filter flags, together with the stored
		// editable flag.
		orderPanel = new OrderPanel(this, form, tree, newItemEditable, editable, filterFlags, campaign.isFrozenOrSigned()).getPanel();
		SwingUtilities.invokeLater(new TabVisibilityUpdater(this));
	}
	
	public void refreshProgress(int testId) {
		// Passes the given test id where the initial build passes -1.
		progressPanel = getCampaignTestResultsProgressDispPanel(campaignId, testId, true);
		SwingUtilities.invokeLater(new ResultsTabRefresher(this));
	}
	
	public void refreshSessionFilter(Vector sessNames) {
		Vector folders = new Vector();
		folders.add(campaignId);
		// Works on a clone so sessionNames stays complete and each later filter starts from every
		// session. For example, sessionNames {1:a, 2:b, 3:c} with sessNames [2] leaves so = {2:b}.
		LinkedHashMap so = (LinkedHashMap) sessionNames.clone();
		// A null or empty selection means no filter: all sessions are shown, the clear button is
		// disabled and the "off" filter icons are used.
		if (sessNames == null || sessNames.isEmpty()) {
			sessionPanel = getPerSessionResultsTab(folders, so, true);
			sessionPanel.getTreeFactory().getTreeLayout().getFilterClearButton().setEnabled(false);
			sessionPanel.getTreeFactory().getTreeLayout().getFilterIconButton().setIcon(ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_NOFOCUS"));
			// The hover listener is added to the filter button of the panel just created,
			// switching between its no-focus and focus icons.
			sessionPanel.getTreeFactory().getTreeLayout().getFilterIconButton().addMouseListener(new ToolbarButtonIconSwitcher(sessionPanel.getTreeFactory().getTreeLayout().getFilterIconButton(), ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_NOFOCUS"), ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_FOCUS")));
		} else {
			Iterator it = sessionNames.keySet().iterator();
			while (it.hasNext()) {
				// Keys are unboxed from Integer, and contains autoboxes tid back to Integer, so
				// sessNames must hold Integer values to match.
				int tid = ((Integer) it.next()).intValue();
				if (!sessNames.contains(tid)) so.remove(tid);
			}
			sessionPanel = getPerSessionResultsTab(folders, so, true);
			// With a filter active, the clear button is enabled and the "on" icons are used.
			sessionPanel.getTreeFactory().getTreeLayout().getFilterClearButton().setEnabled(true);
			sessionPanel.getTreeFactory().getTreeLayout().getFilterIconButton().setIcon(ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_NOFOCUS"));
			sessionPanel.getTreeFactory().getTreeLayout().getFilterIconButton().addMouseListener(new ToolbarButtonIconSwitcher(sessionPanel.getTreeFactory().getTreeLayout().getFilterIconButton(), ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_NOFOCUS"), ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_FOCUS")));
		}
		SwingUtilities.invokeLater(new TabLayoutUpdater2(this));
	}
	
	public void refreshAttachments() {
		// Rebuilt from fresh reader XML; AttachmentsTabRefresher is queued on the event thread to
		// follow.
		attachmentsPanel = createAttachmentsPanel();
		SwingUtilities.invokeLater(new AttachmentsTabRefresher(this));
	}

	// Methods Refreshable
	@Override
	public void refresh() {
		// Rebuilt from fresh discussion XML; TabSelectionUpdater is queued afterwards.
		discussionPanel = createDiscussionPanel();
		SwingUtilities.invokeLater(new TabSelectionUpdater(this));
	}

	// Getters/setters
	public int getCampaignId() {
		return campaignId;
	}

	public String getCampaignName() {
		return campaignName;
	}

	// Methods NodeTableSource
	@Override
	public Node getRootNode() {
		// Fills the attribute, custom field and defect tables for the campaign's tests, then
		// returns the first child of the tests tree document, so the tables are ready before any
		// panel reads the tree.
		retrieveTestListAttributes(getTestFilterClause(), attributeIds, attributeNames, attributeValues);
		retrieveTestListCustomFields(getTestFilterClause(), customFieldIds, customFieldNames, customFieldValues, customFieldTypes, customFieldLabels);
		retrieveTestListDefects(getTestFilterClause(), defects);
		return CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsTreeXml("" + campaignId)).getFirstChild();
	}

	@Override
	public Node getSourceNode() {
		// Custom fields use the table_case-qualified clause and parameters the unqualified one;
		// both fill the shared case tables before the testcases tree is returned.
		retrieveTestcaseListCustomFields(getCaseFilterWithTableClause(), caseCustomFieldIds, caseCustomFieldNames, caseCustomFieldValues, caseCustomFieldTypes, caseCustomFieldLabels);
		retrieveTestcaseListParams(getCaseFilterClause(), caseParamIds, caseParamNames, caseParamValues);
		return CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcasesTreeXml("" + campaignId)).getFirstChild();
	}

	/**
	 * The lettered getters expose the shared tables: W, X and Y for attributes, Z, A and B for
	 * case parameters, C to G for case custom fields and H for defects.
	 */
	@Override
	public Hashtable getTableW() {
		return attributeIds;
	}

	@Override
	public Hashtable getTableX() {
		return attributeNames;
	}

	@Override
	public Hashtable getTableY() {
		return attributeValues;
	}

	@Override
	public Hashtable getTableZ() {
		return caseParamIds;
	}

	@Override
	public Hashtable getTableA() {
		return caseParamNames;
	}

	@Override
	public Hashtable getTableB() {
		return caseParamValues;
	}

	@Override
	public Hashtable getTableC() {
		return caseCustomFieldIds;
	}

	@Override
	public Hashtable getTableD() {
		return caseCustomFieldNames;
	}

	@Override
	public Hashtable getTableE() {
		return caseCustomFieldValues;
	}

	@Override
	public Hashtable getTableF() {
		return caseCustomFieldTypes;
	}

	@Override
	public Hashtable getTableG() {
		return caseCustomFieldLabels;
	}

	@Override
	public Hashtable getTableH() {
		return defects;
	}

	// Methods TreeNodeActions
	@Override
	public void refreshView() {
		// lock
		int r = ServiceLocator.getUpdater().updateFreezeStatus("table_camp", "campaign_id", "" + campaign.getId(), "1");
		// updateFreezeStatus sets the campaign's freeze column to "1"; a non-negative result
		// counts as success, so a change entry with the current time, user and code "94" is
		// recorded and the content panel refreshed; a negative result triggers
		// promptRestartOnSqlError.
		if (r >= 0) {
			String time = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
			ServiceLocator.getInserter().insertChange("8", campaign.getId()+"", time, "" + AppSettings.currentUserId, "94", "");
			AppSettings.contentPanel.refresh();
		} else {
			ErrorHandler2.promptRestartOnSqlError();
		}
	}

	@Override
	public void expandNode() {
		// unlock
		int r = ServiceLocator.getUpdater().updateFreezeStatus("table_camp", "campaign_id", "" + campaign.getId(), "0");
		// Same sequence as refreshView, but writing "0" to the freeze column and recording change
		// code "95".
		if (r >= 0) {
			String time = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
			ServiceLocator.getInserter().insertChange("8", campaign.getId()+"", time, "" + AppSettings.currentUserId, "95", "");
			AppSettings.contentPanel.refresh();
		} else {
			ErrorHandler2.promptRestartOnSqlError();
		}
	}

	@Override
	public void collapseNode() {
		// Both this method and selectNode hand this view to a PanelNavigator dialog.
		PanelNavigator.showSignatureDialog((TreeNodeActions) this);
	}

	@Override
	public void selectNode() {
		PanelNavigator.showCheckSignatureDialog((TreeNodeActions) this);
	}

	@Override
	public String getLabel() {
		// Returns the campaign content XML, fetched anew on each call.
		return ServiceLocator.getReader().getCampaignContentXml("" + campaign.getId());
	}

	@Override
	public String getDescription() {
		return "0";
	}
	
	@Override
	public boolean isLocked() {
		// Reports the campaign's frozen-or-signed state as read from the campaign node.
		return campaign.isFrozenOrSigned();
	}
	
	public String getSessionIdsClause() {
		// Builds IN clauses over configurationIds on table_sess.campaign_session_id; the history
		// panel is filtered by the result.
		return CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, configurationIds, "table_sess.campaign_session_id");
	}

	public String getTestFilterClause() {
		// For campaignId 42 this yields "test_id IN (SELECT test_id FROM table_test_camp WHERE
		// campaign_id=42) ", with a trailing space before whatever the caller appends.
		return "test_id IN (SELECT test_id FROM table_test_camp WHERE campaign_id=" + campaignId + ") ";
	}
	
	public String getCaseFilterClause() {
		// Selects case ids by joining table_case to the campaign's tests on test_id.
		return "case_id IN (SELECT case_id FROM table_test_camp, table_case WHERE campaign_id=" + campaignId + " AND table_test_camp.test_id=table_case.test_id) ";
	}
	
	public String getCaseFilterWithTableClause() {
		// Same subquery, but the outer column carries the table_case prefix; getSourceNode uses
		// this form for custom fields.
		return "table_case.case_id IN (SELECT case_id FROM table_test_camp, table_case WHERE campaign_id=" + campaignId + " AND table_test_camp.test_id=table_case.test_id) ";
	}
	
	// Methods ChangeListener
	@Override
	public void stateChanged(ChangeEvent evt) {
		// Both mainTabs and resultsTabs register this listener, so the event source decides which
		// branch runs.
		JTabbedPane jtp = (JTabbedPane) evt.getSource();
		if (jtp == mainTabs) {
			// The index is saved on every change and restored by the constructor of the next
			// campaign view.
			AppSettings.selectedMainTabIndex = jtp.getSelectedIndex();
			if (AppSettings.showIcons) {
				int i = jtp.getSelectedIndex();
				// Box.createGlue returns a Box.Filler, so a Filler marks a tab that is still a
				// placeholder; tabs built eagerly never reach the branch below.
				if (jtp.getComponentAt(i) instanceof Box.Filler) {
					String text = jtp.getTitleAt(i);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + text + "\" loading from " + getClass().getName() + "...");
					// After CUtils.removeAllListeners the swap runs, and this view re-registers
					// itself once the matching branch has finished.
					CUtils.removeAllListeners(jtp);
					// Campaign tabs
					if (text.equals(AppSettings.localization.getTerm("label.Details"))) {
						jtp.setComponentAt(i, createDetailsPanel().getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Content"))) {
						jtp.setComponentAt(i, createContentPanel(contentXml));
					} else if (text.equals(AppSettings.localization.getTerm("label.Order"))) {
						jtp.setComponentAt(i, createOrderPanel(contentXml));
					} else if (text.equals(AppSettings.localization.getTerm("label.Results"))) {
						// Without results permissions the tab holds an info panel rather than
						// glue, so this branch does not replace it.
						if (hasResultsTabs) jtp.setComponentAt(i, createResultsPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Coverage"))) {
						coveragePanel = getCampaignCoverage();
						jtp.setComponentAt(i, coveragePanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Attachments"))) {
						// Attachments and Discussion do not call setComponentAt here; their
						// refresh methods rebuild the field and queue a refresher task.
						refreshAttachments();
					} else if (text.equals(AppSettings.localization.getTerm("label.Discussion"))) {
						refresh();
					}
					jtp.addChangeListener(this);
					printTabbedPanecontent(jtp);
				}
			}
		} else if (jtp == resultsTabs) {
			// Saved separately from the main tab index and restored by createResultsPanel.
			AppSettings.selectedResultsTabIndex = jtp.getSelectedIndex();
			if (AppSettings.showIcons) {
				int i = jtp.getSelectedIndex();
				if (jtp.getComponentAt(i) instanceof Box.Filler) {
					String text = jtp.getTitleAt(i);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + text + "\" loading from " + getClass().getName() + "...");
					CUtils.removeAllListeners(jtp);
					// Results tabs
					if (text.equals(AppSettings.localization.getTerm("label.Progress"))) {
						progressPanel = getCampaignTestResultsProgressDispPanel(campaignId, -1, true);
						jtp.setComponentAt(i, progressPanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.History"))) {
						historyPanel = getTestResultsStatsDispPanel(getSessionIdsClause());
						jtp.setComponentAt(i, historyPanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Tree_View"))) {
						sessionPanel = getPerSessionResultsTab(sessionIds, sessionNames);
						jtp.setComponentAt(i, sessionPanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("element.Requirements"))) {
						requirementsPanel2 = createRequirementsPanel();
						jtp.setComponentAt(i, requirementsPanel2.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("element.Specifications"))) {
						specificationsPanel2 = createSpecificationsPanel();
						jtp.setComponentAt(i, specificationsPanel2.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("element.Tests"))) {
						// root node automatically generated
						Node root = null;
						// Same limit check as the eager path; above it the tests panel gets a null
						// root.
						if (testIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
							root = getRootNode();
						}
						testsPanel2 = new TestResultsPanel(this, root, attributeIds, attributeNames, attributeValues, customFieldIds, customFieldNames, customFieldValues, customFieldTypes, customFieldLabels, defects);
						jtp.setComponentAt(i, testsPanel2.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("element.Testcases"))) {
						// root node automatically generated
						if (testcasesXml == null) {
							if (caseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
								testcasesXml = getSourceNode();
							}
						}
						testcasesPanel = new TestcasesResultsPanel(this, testcasesXml, caseCustomFieldIds, caseCustomFieldNames, caseCustomFieldValues, caseCustomFieldTypes, caseCustomFieldLabels, caseParamIds, caseParamNames, caseParamValues);
						jtp.setComponentAt(i, testcasesPanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Steps"))) {
						// root node automatically generated
						if (testcasesXml == null) {
							if (caseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
								testcasesXml = getSourceNode();
							}
						}
						stepsPanel = new StepsPanel(this, testcasesXml, caseCustomFieldIds, caseCustomFieldNames, caseCustomFieldValues, caseCustomFieldTypes, caseCustomFieldLabels, caseParamIds, caseParamNames, caseParamValues);
						jtp.setComponentAt(i, stepsPanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Per_session"))) {
						// The four grouping tabs all draw from configurationIds, the ids in
						// sessionNames' order.
						allResultsPanel = getAllResultsTab(configurationIds);
						jtp.setComponentAt(i, allResultsPanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Per_configuration"))) {
						configurationPanel = getPerConfigurationResultsTab(configurationIds);
						jtp.setComponentAt(i, configurationPanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Per_agent"))) {
						agentPanel = getPerAgentResultsTab(configurationIds);
						jtp.setComponentAt(i, agentPanel.getPanel());
					} else if (text.equals(AppSettings.localization.getTerm("label.Per_operator"))) {
						operatorPanel = getPerOperatorResultsTab(configurationIds);
						jtp.setComponentAt(i, operatorPanel.getPanel());
					}					
					jtp.addChangeListener(this);
					printTabbedPanecontent(jtp);
				}
			}
		}
	}
}
