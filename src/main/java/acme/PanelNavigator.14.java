package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.DashboardTrackTreeContainer;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * Static entry points that open and dispose the application's dialogs, and that store tracks and
 * statistics. Each dialog kind keeps one static reference, replaced on every show.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread {
	private static IconDialog deleteDialog2;
	
	private static IconDialog addTimetagDialog;
	
	private static IconDialog createTrackDialog;
	
	private static IconDialog chartsChooserDialog;
	
	private static IconDialog deleteConfigDialog;
	
	private static IconDialog deleteMonitoringConfigDialog;

	private static IconDialog deleteOidDialog;

	private static IconDialog deleteTimetagDialog;
	
	private static IconDialog storeAndFreezeDialog;

	private static IconDialog defectDialog;
	
	private static IconDialog auditWindow;
	
	private static IconDialog reportDialog;
	
	private static IconDialog signDialogWindow;
	
	private static IconDialog checkSignDialogWindow;
	
	private static IconDialog columnsPickerDialog;
	
	private static IconDialog chartDialog;
	
	private static IconDialog columnsFilterMapDialog;
	
	private static IconDialog runTestFrame;
	
	private static IconDialog categoryDialog;
	
	private static IconDialog integrityDialog;
	
	private static IconDialog historyDialog;
	
	private static IconDialog folderDialog;
	
	protected static ProgressMonitor progressMonitor;
	
	protected static ProgressTask progressTask;
	
	protected static ProgressThread progressThread;
	
	protected static CThreadState threadState;
	
	protected static Timer progressTimer;
	
	protected static ProgressTimerListener timerListener;
	
	
	/**
	 * Each dispose method needs its matching show to have run first. The field starts null, so
	 * disposing earlier throws NullPointerException. After several shows, only the latest dialog
	 * is disposed.
	 */
	public static void disposeDefectDialog() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete oid...");
		deleteOidDialog.dispose();
	}
	
	public static void showDeleteConfiguration(ConfigurationPanel panel, int standAloneId, String expression) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ","showing delete configuration dialog box...");
		DeleteConfigurationPanel2 panel22 = new DeleteConfigurationPanel2(panel, standAloneId, expression);
		deleteConfigDialog = new IconDialog();
		showDialog(deleteConfigDialog, panel22, AppContext.localization.getTerm("window_title.Delete_configuration"), panel22.getButtonBar().getRootPanel());
	}
	
	public static void disposeDeleteConfiguration() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete configuration...");
		deleteConfigDialog.dispose();
	}
	
	public static void showDeleteMonitoringConfiguration(MonitoringConfigPanel panel) {		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete monitoring configuration dialog box...");
		DeleteConfigurationPanel panel3 = new DeleteConfigurationPanel(panel);
		deleteMonitoringConfigDialog = new IconDialog();
		showDialog(deleteMonitoringConfigDialog, panel3, AppContext.localization.getTerm("window_title.Delete_monitorig_configuration"), panel3.getButtonPanel().getRootPanel());
	}
	
	public static void disposeDeleteMonitoringConfiguration() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete monitoring configuration...");
		deleteMonitoringConfigDialog.dispose();
	}
	
	public static void showStoreAndFreezeReport(ResultsTabsPanel panel, File file) {		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing store and freeze report dialog box...");
		StoreAndFreezePanel panel3 = new StoreAndFreezePanel(panel, file);
		storeAndFreezeDialog = new IconDialog();
		showDialog(storeAndFreezeDialog, panel3, AppContext.localization.getTerm("window_title.Store_and_freeze_report"), panel3.getButtons().getRootPanel());
	}
	
	public static void disposeStoreAndFreezeReport() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing store and freeze report...");
		storeAndFreezeDialog.dispose();
	}
	
	public static void moveRowToBegin(ColumnOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row to begin...");
		panel.moveSelectedToTop();
	}
	
	public static void moveRowUp(ColumnOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row up...");
		panel.moveSelectedUp();
	}
	
	public static void moveRowDown(ColumnOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row down...");
		panel.moveSelectedDown();
	}
	
	public static void moveRowToEnd(ColumnOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row to end...");
		panel.moveSelectedToBottom();
	}
	
	public static void moveRowToBegin(TestOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row to begin...");
		panel.moveSelectedToTop();
	}
	
	public static void moveRowUp(TestOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row up...");
		panel.moveSelectedUp();
	}
	
	public static void moveRowDown(TestOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row down...");
		panel.moveSelectedDown();
	}
	
	public static void moveRowToEnd(TestOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row to end...");
		panel.moveSelectedToBottom();
	}
	
	public static void showAddTimetagDialog() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing add timetag dialog box...");
		CreateTimeTagPanel panel = new CreateTimeTagPanel();
		addTimetagDialog = new IconDialog();
		// Enter fires the button bar's default button. The first form panel gets the component
		// passed for focus when the dialog opens.
		showDialog(addTimetagDialog, panel, AppContext.localization.getTerm("window_title.Create_timetag"), true, false, panel.getButtons().getRootPanel(), panel.getForm().getPanel(0).getRootPanel());
	}
	
	public static void disposeAddTimetag() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing add timetag...");
		addTimetagDialog.dispose();
	}
	
	
	public static void showDeleteTimetagDialog() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete timetag dialog box...");
		DeleteAttributePanel2 deleteAttributePanel2 = new DeleteAttributePanel2();
		deleteTimetagDialog = new IconDialog();
		showDialog(deleteTimetagDialog, deleteAttributePanel2, AppContext.localization.getTerm("window_title.Delete_timetag"), deleteAttributePanel2.getButtonPanel().getRootPanel());
	}
	
	public static void disposeDeleteTimetag() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user...");
		deleteTimetagDialog.dispose();
	}

	public static void showCreateTrackDialog(DashboardTrackTreeContainer container, short containerType) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create track dialog box for type "+containerType);
		CreateTrackPanel2 trackPanel2 = new CreateTrackPanel2(container, containerType);
		createTrackDialog = new IconDialog();
		showDialog(createTrackDialog, trackPanel2, AppContext.localization.getTerm("window_title.Create_track"), true, false, trackPanel2.getButtonBar().getRootPanel(), trackPanel2.getNameForm().getPanel(0).getRootPanel());
	}
	
	public static void disposeCreateTrack() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create track...");
		createTrackDialog.dispose();
	}
	
	
	
	public static void showCreateTrackSelectChartsDialog(DashboardTrackTreeContainer container, short containerType, String filter, TreeNode2 miniTree) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create track select charts dialog box for type "+containerType);
		CreateTrackPanel createTrackPanel = new CreateTrackPanel(container, containerType, filter, miniTree);
		chartsChooserDialog = new IconDialog();
		// The footer serves both as the default button and as the component given focus on open.
		showDialog(chartsChooserDialog, createTrackPanel, AppContext.localization.getTerm("window_title.Charts_chooser"), true, false, createTrackPanel.getFooter().getRootPanel(), createTrackPanel.getFooter().getRootPanel());
	}
	
	
	public static void disposeCreateTrackSelectCharts() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create track select charts...");
		chartsChooserDialog.dispose();
	}
	
	
	/**
	 * Removes a track only if both lookups succeed. The cache must find the id, which is not -1,
	 * and the log service must give a position of 0 or more. If either fails, the method returns
	 * silently and writes no audit entry. The lookups use the global variants when the container
	 * has no tree id, and the tree-scoped variants otherwise.
	 */
	public static void deleteTrack(ReportTrackPanel panel) {
		int trackId;
		int position;
		int result;
		
		trackId  = panel.getDepth();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "deleting track "+trackId+"...");
		DashboardTrackTreeContainer container = panel.getGuiModel();
		position = panel.getLevel();
		
		result = -1;
		if (container.getTreeId() == null) {
			result = ServiceLocator.getCacheService().findTrackIndex(""+trackId);
		} else {
			result = ServiceLocator.getCacheService().findTrackIndexIn(""+trackId);
		}
		if (result != -1) {
			result = -1;
			if (container.getTreeId() == null) {
				result = ServiceLocator.getLogService().findTrackPosition(""+position);
			} else {
				result = ServiceLocator.getLogService().findTrackPositionIn(""+position, container.getTreeId());
			}
			if (result >= 0) {
				// The audit entry is written only after the container has dropped the track. It
				// records the id, a timezoned timestamp, the current version number and the former
				// position.
				container.removeTrack(trackId);
				Calendar instance = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getAuditService().recordAudit("43", ""+trackId, CCalendarUtils.calendarToString(instance), ""+AppContext.currentVersionNumber, "110", "at index "+position);
			}
		}
	}
	
	
	/**
	 * Swaps this track with the one the config service reports for its position. This track takes
	 * position-1 and the other takes position. For example, from 3 this track goes to 2 and the
	 * other to 3. Position 0 is left unchanged.
	 */
	public static void moveTrackLeft(ReportTrackPanel panel) {
		int trackId;
		int position;
		DashboardTrackTreeContainer container;
		trackId = panel.getDepth();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving track "+trackId+" to the left...");
		container = panel.getGuiModel();
		position = panel.getLevel();
		if (position > 0) {
			// The in-memory order changes before the stored positions. A failure in the service
			// calls below leaves the container already reordered.
			container.moveTrackUp(trackId);
			if (container.getTreeId() == null) {
				String uppertrackId = ServiceLocator.getConfigService().findTrackAtPosition(""+position);
				ServiceLocator.getLogService().setTrackPosition(""+trackId, ""+(position-1));
				ServiceLocator.getLogService().setTrackPosition(""+uppertrackId, ""+position);
				((ReportTrackPanel) container.getTrackPanels().get(trackId)).setLevel(position-1);
				((ReportTrackPanel) container.getTrackPanels().get(Integer.parseInt(uppertrackId))).setLevel(position);
			} else {
				String uppertrackId2 = ServiceLocator.getConfigService().findTrackAtPositionIn(""+position, container.getTreeId());
				ServiceLocator.getLogService().setTrackPositionIn(""+trackId, ""+(position-1));
				ServiceLocator.getLogService().setTrackPositionIn(""+uppertrackId2, ""+position);
				((ReportTrackPanel) container.getTrackPanels().get(trackId)).setLevel(position-1);
				((ReportTrackPanel) container.getTrackPanels().get(Integer.parseInt(uppertrackId2))).setLevel(position);
			}
		}
	}
	
	
	/**
	 * Mirror of moveTrackLeft. This track takes position+1 and the track found after it takes
	 * position. For example, from 2 this track goes to 3 and the other to 2. No bound is checked
	 * before moving.
	 */
	public static void moveTrackRight(ReportTrackPanel panel) {
		int trackId;
		int position;				
		DashboardTrackTreeContainer container;
		trackId = panel.getDepth();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving track "+trackId+" to the right...");
		container = panel.getGuiModel();
		position = panel.getLevel();
		if (container.getTreeId() == null) {
			container.moveTrackDown(trackId);
			String lowerTrackId = ServiceLocator.getConfigService().findTrackAfterPosition(""+position);
			ServiceLocator.getLogService().setTrackPosition(""+trackId, ""+(position+1));
			ServiceLocator.getLogService().setTrackPosition(""+lowerTrackId, ""+position);
			((ReportTrackPanel) container.getTrackPanels().get(trackId)).setLevel(position+1);
			((ReportTrackPanel) container.getTrackPanels().get(Integer.parseInt(lowerTrackId))).setLevel(position);
		} else {
			container.moveTrackDown(trackId);
			String lowerTrackId2 = ServiceLocator.getConfigService().findTrackAfterPositionIn(""+position, container.getTreeId());
			ServiceLocator.getLogService().setTrackPositionIn(""+trackId, ""+(position+1));
			ServiceLocator.getLogService().setTrackPositionIn(""+lowerTrackId2, ""+position);
			((ReportTrackPanel) container.getTrackPanels().get(trackId)).setLevel(position+1);
			((ReportTrackPanel) container.getTrackPanels().get(Integer.parseInt(lowerTrackId2))).setLevel(position);
		}
	}
	
	
	
	/**
	 * categoryId must parse as an int. The key (short) 2 plus that id must be present in
	 * categoryFilters, or the cast result is null and getUserObject() throws NullPointerException.
	 */
	public static void updateCategoryStats(Hashtable categoryFilters, String categoryId) {			
		String expression1, expression3;
		FilterableTreeNode rootNode2;
		TestNode rootNode3;
		int maxOrder, minOrder, size;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating stats for category "+categoryId+"...");
		rootNode2 = (FilterableTreeNode) categoryFilters.get(TreeNode2.uniqueIdFor((short) 2, Integer.parseInt(categoryId)));
		rootNode3 = (TestNode) rootNode2.getUserObject();
		size = rootNode3.getNbTestcases();
		minOrder = rootNode3.getMinOrder();				
		maxOrder = rootNode3.getMaxOrder();				
		
		// The timestamp is taken once so the lookup and the write below use the same value.
		expression3 = CCalendarUtils.calendarToSimpleString(CCalendarUtils.getTimezonedInstance());
		
		expression1 = ServiceLocator.getConfigService().getCategoryStatsXml(""+categoryId, expression3);
		if (expression1.length() > 0) {
			ServiceLocator.getLogService().updateCategoryRecord(""+categoryId, expression1, expression3, ""+size, ""+maxOrder, ""+minOrder);
		} else {
			ServiceLocator.getAuditService().insertCategoryRecord(""+categoryId, expression3, ""+size, ""+maxOrder, ""+minOrder);
		}
		
	}
	
	
	/**
	 * The instanceof test is false only for null, so a null panel does nothing. Otherwise the
	 * current panel's expanded ids are passed on before its calendar is refreshed.
	 */
	public static void setTreeSortAscending(TaskPanel panel) {
		if (panel instanceof TaskPanel) {
			Vector result2 = panel.getTreeFactory().getExpandedNodeIds();
			ResultsTabsPanel panel3 = panel.getCurrentPanel();
			if (panel3 instanceof AbsencesPanel) {
				((AbsencesPanel) panel3).setSelectedItems(result2);
				// Must be set before refreshCalendar() so the refresh reads it. This method writes
				// 1 and setTreeSortDescending writes 2. AbsencesPanel uses minStepIndex and
				// RootNodeTabPanel uses maxStepIndex.
				AppContext.minStepIndex = 1;
				((AbsencesPanel) panel3).refreshCalendar();
			} else if (panel3 instanceof RootNodeTabPanel) {
				((RootNodeTabPanel) panel3).setExpandedNodes(result2);
				AppContext.maxStepIndex = 1;
				((RootNodeTabPanel) panel3).refreshCalendar();
			} 
		}
	}
	
	
	public static void setTreeSortDescending(TaskPanel panel) {
		if (panel instanceof TaskPanel) {
			Vector result2 = panel.getTreeFactory().getExpandedNodeIds();
			ResultsTabsPanel panel3 = panel.getCurrentPanel();
			if (panel3 instanceof AbsencesPanel) {
				((AbsencesPanel) panel3).setSelectedItems(result2);
				AppContext.minStepIndex = 2;
				((AbsencesPanel) panel3).refreshCalendar();
			} else if (panel3 instanceof RootNodeTabPanel) {
				((RootNodeTabPanel) panel3).setExpandedNodes(result2);
				AppContext.maxStepIndex = 2;
				((RootNodeTabPanel) panel3).refreshCalendar();
			} 
		}
	}
	
	
	/**
	 * Passes the expanded ids first, then moves the period. AbsencesPanel goes to the previous one
	 * and RootNodeTabPanel to the next one. Other panel types are ignored.
	 */
	public static void expandTreeNodes(TaskPanel panel) {
		if (panel instanceof TaskPanel) {
			Vector result2 = panel.getTreeFactory().getExpandedNodeIds();
			ResultsTabsPanel panel3 = panel.getCurrentPanel();
			if (panel3 instanceof AbsencesPanel) {
				((AbsencesPanel) panel3).setSelectedItems(result2);
				((AbsencesPanel) panel3).goPrevious();
			} else if (panel3 instanceof RootNodeTabPanel) {
				((RootNodeTabPanel) panel3).setExpandedNodes(result2);
				((RootNodeTabPanel) panel3).showNextCalendarPeriod();
				
			} 
		}
	}
	
	
	/**
	 * Same as expandTreeNodes with the directions reversed. AbsencesPanel goes to the next period
	 * and RootNodeTabPanel to the previous one.
	 */
	public static void collapseTreeNodes(TaskPanel panel) {
		if (panel instanceof TaskPanel) {
			Vector result2 = panel.getTreeFactory().getExpandedNodeIds();
			ResultsTabsPanel panel3 = panel.getCurrentPanel();
			if (panel3 instanceof AbsencesPanel) {
				((AbsencesPanel) panel3).setSelectedItems(result2);
				((AbsencesPanel) panel3).goNext();
			} else if (panel3 instanceof RootNodeTabPanel) {
				((RootNodeTabPanel) panel3).setExpandedNodes(result2);
				((RootNodeTabPanel) panel3).showPreviousCalendarPeriod();
			} 
		}
	}
	
	
	public static void updateIntegratedDefectStats(int connectorId, short trackCategory, short trackType, String trackName, String filename) {			
		String expression2, expression1;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating integrated defect stats for container "+trackName+", container type "+trackCategory+" and type "+trackType+"...");
		expression2 = ServiceLocator.getConfigService().getContainerXml(trackType, trackName);
		// The container XML is written to standard output on every call.
		System.out.println("- - - - xmlContent = "+expression2);
		expression1 = ServiceLocator.getConfigService().getIntegratedDefectXml(connectorId, trackCategory, trackType, trackName, filename);
		if (expression1.length()>0) {
			ServiceLocator.getLogService().updateIntegratedDefectRecord(connectorId, trackCategory, trackType, trackName, expression1, filename, expression2);
		} else {
			ServiceLocator.getAuditService().insertIntegratedDefectRecord(connectorId, trackCategory, trackType, trackName, filename, expression2);
		}
	}
	
	
	public static void updateExternalDefectStats(int connectorId, short trackCategory, short trackType, String trackName, String filename) {			
		String expression2, expression3, expression1;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating external defect stats for container "+trackName+", container type "+trackCategory+" and type "+trackType+"...");
		// The cleaned name is used only for the connector query. The stored record stays keyed by
		// the raw trackName.
		expression3 = CTextUtils.rereplaceForbiddenCharacters(trackName);
		
		expression2 = ServiceLocator.getExtra(connectorId).getExternalDefectXml(trackType, expression3);
		expression1 = ServiceLocator.getConfigService().getIntegratedDefectXml(connectorId, trackCategory, trackType, trackName, filename);
		if (expression1.length()>0) {
			ServiceLocator.getLogService().updateIntegratedDefectRecord(connectorId, trackCategory, trackType, trackName, expression1, filename, expression2);
		} else {
			ServiceLocator.getAuditService().insertIntegratedDefectRecord(connectorId, trackCategory, trackType, trackName, filename, expression2);
		}
	}
	
	
	public static void updateDefectHistory(int connectorId, short trackType, ArrayList folders, String filename) {			
		int folder;
		String expression3, expression4;
		// folders must be non-empty and hold an Integer first. That first folder keys the stored
		// record even when the history covers several folders.
		folder = ((Integer) folders.get(0)).intValue();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating defect history type "+trackType+" for connector "+connectorId+" folder "+folder+" from folder(s) "+folders+"...");
		expression3 = null;
		
		// The value of selectedColumns for this connector picks the history source. 1 asks the
		// config service with the whole folder list. The listed values ask the connector's extra
		// service with the first folder only. Any other value, such as 2 or 14, leaves expression3
		// null and returns without writing. A connectorId outside the array throws
		// ArrayIndexOutOfBoundsException.
		switch (AppContext.selectedColumns[connectorId]) {
		case 1:
			expression3 = ServiceLocator.getConfigService().getDefectHistoryXml(connectorId, trackType, folders);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
		case 16:
			expression3  = ServiceLocator.getExtra(connectorId).getExtraDefectHistory(connectorId, trackType, folder);
			break;
		default:
			break;
		}
		if (expression3 == null) {
			return;
		}
		// Upsert: a non-empty existing XML means a record exists and is updated through the log
		// service; an empty string means none exists and one is inserted through the audit
		// service. The same rule holds in every update method below. A null return throws
		// NullPointerException here.
		expression4 = ServiceLocator.getConfigService().getDefectHistoryXmlFor(connectorId, trackType, folder, filename);
		if (expression4.length()>0) {
			ServiceLocator.getLogService().updateDefectHistoryRecord(connectorId, trackType, folder, expression4, filename, expression3);
		} else {
			ServiceLocator.getAuditService().insertDefectHistoryRecord(connectorId, trackType, folder, filename, expression3);
		}
	}
	
	
	public static void updateSutStats(short trackCategory, int trackId, String trackName) {			
		String expression3, expression4;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating SUT stats for item "+trackId+"...");
		expression3 = ServiceLocator.getConfigService().getSutBaseXml(trackCategory, trackId);
		expression4 = ServiceLocator.getConfigService().getSutXml(trackCategory, trackId, trackName);
		if (expression4.length()>0) {
			ServiceLocator.getLogService().updateSutRecord(trackCategory, trackId, expression4, trackName, expression3);
		} else {
			ServiceLocator.getAuditService().insertSutRecord(trackCategory, trackId, trackName, expression3);
		}
	}
	
	
	public static void updateSutStatsFromSession(HttpSession session, short trackCategory, int trackId, String trackName) {			
		String expression3, expression4;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating SUT stats for item "+trackId+"...");
		expression3 = ServiceLocator.getConfigService().getSutXmlFromSession(session, trackCategory, trackId);
		expression4 = ServiceLocator.getConfigService().getSutXml(trackCategory, trackId, trackName);
		if (expression4.length()>0) {
			ServiceLocator.getLogService().updateSutRecord(trackCategory, trackId, expression4, trackName, expression3);
		} else {
			ServiceLocator.getAuditService().insertSutRecord(trackCategory, trackId, trackName, expression3);
		}
	}
	
	
	public static void updateDefectStatsForSut(int connectorId, short trackType, String trackName, String filename) {			
		String expression3, expression4;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating defect stats for SUT "+trackName+" and type "+trackType+"...");
		expression3 = ServiceLocator.getConfigService().getSutDefectBase(trackType, trackName);
		expression4 = ServiceLocator.getConfigService().getSutDefectXml(connectorId, trackType, trackName, filename);
		if (expression4.length()>0) {
			ServiceLocator.getLogService().updateSutDefectRecord(connectorId, trackType, trackName, expression4, filename, expression3);
		} else {
			ServiceLocator.getAuditService().insertSutDefectRecord(connectorId, trackType, trackName, filename, expression3);
		}
	}
	
	
	public static void updateSprintVelocity(String date, String sprintId) {			
		String expression3, expression1;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating velocity of sprint "+date+"...");
		
		expression3 = ServiceLocator.getConfigService().getSprintVelocityXml(date, sprintId);
		
		// The base is fetched even when no record exists, because the insert branch needs it as
		// well.
		expression1 = ServiceLocator.getConfigService().getSprintBase(date);
		
		if (expression3.length()>0) {
			ServiceLocator.getLogService().updateSprintVelocityRecord(date, expression3, sprintId, expression1);
		} else {
			ServiceLocator.getAuditService().insertSprintVelocityRecord(date, sprintId, expression1);
		}
	}
	
	
	public static void refreshNextItemStats() {	
		String result2;
		PageEntry result;
		result = AppContext.statusListener.getNextPage();
		if (result != null) {
			result2 = TreeNode2.idFromUniqueId(result.getNode().getUniqueId());
			// A null id, or one already in the "Z_" form, is replaced by "Z_" plus the page
			// number. For example, page 4 becomes "Z_4". When there is no next page, nothing is
			// selected.
			if (result2 == null || result2.startsWith("Z_")) {
				result2 = "Z_"+result.getPageNumber();
			}
			selectItem(result2, false);
		}
	}
	
	
	public static void refreshPreviousItemStats() {
		String result2;
		PageEntry result;
		result = AppContext.statusListener.getPreviousPage();
		if (result != null) {
			result2 = TreeNode2.idFromUniqueId(result.getNode().getUniqueId());
			// Same replacement as for the next page. When there is no previous page, nothing is
			// selected.
			if (result2 == null || result2.startsWith("Z_")) {
				result2 = "Z_"+result.getPageNumber();
			}
			selectItem(result2, false);
		}
	}
	
	
	public static void showDatabaseIntegrityVerification() {			
		int result;
		result = DatabaseSetup.checkDatabaseIntegrity(null);
		// Only a result of 2 counts as a failure; every other value shows the OK message. The
		// paths are shown only when both integrity files are non-null and exist on disk.
		if (result == 2) {
			if (DatabaseSetup.theoreticalIntegrityFile != null && DatabaseSetup.theoreticalIntegrityFile.exists() && DatabaseSetup.measuredIntegrityFile != null && DatabaseSetup.measuredIntegrityFile.exists()) {
				JOptionPane.showMessageDialog(AppContext.rootFrame, AppContext.localization.getTerm("info.content.Database_ko_with_path", DatabaseSetup.theoreticalIntegrityFile.getAbsolutePath(), DatabaseSetup.measuredIntegrityFile.getAbsolutePath()), AppContext.localization.getTerm("info.title.Database_integrity_verification"), JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(AppContext.rootFrame, AppContext.localization.getTerm("info.content.Database_ko"), AppContext.localization.getTerm("info.title.Database_integrity_verification"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(AppContext.rootFrame, AppContext.localization.getTerm("info.content.Database_ok"), AppContext.localization.getTerm("info.title.Database_integrity_verification"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	
	public static void showDialog(JDialog dialog, Object panel, String titre) {
		showDialog(dialog, panel, titre, null);
	}
	
	
	public static void showDialog(JDialog dialog, Object panel, String titre, JButton button) {
		showDialog(dialog, panel, titre, button, null);
	}
	
	
	public static void showDialog(JDialog dialog, Object panel, String titre, JButton button, JComponent comp3) {
		showDialog(dialog, panel, titre, true, false, button, comp3);
	}
	
	
	public static void showDialog(JDialog dialog, Object panel, String titre, boolean modal, boolean alwaysOnTop) {
		showDialog(dialog, panel, titre, modal, alwaysOnTop, null, null);
	}
	
	
	/**
	 * The shorter overloads funnel into this one with modal true, alwaysOnTop false and
	 * AppContext.rootFrame as the parent. Only the five-argument form without buttons leaves both
	 * button and focus component null.
	 */
	public static void showDialog(JDialog dialog, Object panel, String titre, boolean modal, boolean alwaysOnTop, JButton button, JComponent comp3) {
		showDialog(dialog, panel, titre, modal, alwaysOnTop, button, comp3, AppContext.rootFrame);
	}
	
	
	/**
	 * Applies settings, attaches the content, sizes, places and shows the dialog. The steps run in
	 * a fixed order: pack() needs the content already added, setLocationRelativeTo() centres using
	 * the packed size, and setVisible() comes last so the dialog first appears at its final size
	 * and place. When modal is true, setVisible(true) blocks until the dialog is hidden, so
	 * repaint() and validate() below run only after that.
	 */
	public static void showDialog(JDialog dialog, Object panel, String titre, boolean modal, boolean alwaysOnTop, JButton button, JComponent comp3, Component rootFrame) {
		
		dialog.setModal(modal);
		dialog.setTitle(titre);
		dialog.setAlwaysOnTop(alwaysOnTop);
				
		dialog.getContentPane().setLayout(new BorderLayout());
		
		// Only these four content kinds are added; any other object leaves the centre empty. The
		// checks run in this order and the first match wins, so an object that is both a BasePanel
		// and a JPanel is added through getPanel().
		if (panel instanceof ResultsTabsPanel) {
			dialog.getContentPane().add(((ResultsTabsPanel) panel).getCore(), "Center");
		} else if (panel instanceof BasePanel) {
			dialog.getContentPane().add(((BasePanel) panel).getPanel(), "Center");
		} else if (panel instanceof JPanel) {
			dialog.getContentPane().add((JPanel) panel, "Center");
		} else if (panel instanceof JScrollPane) {
			dialog.getContentPane().add((JScrollPane) panel, "Center");
		}
		
		// Each call adds a new listener, and every caller here passes a fresh IconDialog, so each
		// dialog gets at most one listener. A null comp3 adds none.
		if (comp3 != null) {
			PanelNavigator navigator = new PanelNavigator();
			dialog.addWindowListener(new FocusOnOpenListener(navigator, comp3));
		}
		
		dialog.pack();
		
		// The default button fires on Enter anywhere in the dialog. A null button leaves none set.
		if (button != null) {
			dialog.getRootPane().setDefaultButton(button);
		}
		
		dialog.setLocationRelativeTo(rootFrame);
						
		dialog.setVisible(true);
		
		dialog.repaint();
		
		dialog.validate();
		
	}

}
