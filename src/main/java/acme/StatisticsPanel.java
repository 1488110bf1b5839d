/*
 * Builds a tabbed statistics view for one test node. The constructor turns six DOM nodes into
 * chart panels through ReportChartBuilder. It lays them out in two grid-bag panels, "Breakouts"
 * and "Executability", and adds a third tab holding a row-selection panel over a copied and
 * indexed test tree. The selected tab index is kept in the static
 * AppContext.selectedStatisticsTab: the constructor restores it and stateChanged writes it back,
 * so a newly built panel opens on the last tab used. The getters return the same six panels under
 * several names, one set for each export caller.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

public class StatisticsPanel extends BasePanel implements ChangeListener {

	/**
	 * Taken from the parent's tree-table node; if that node's user object is not a TestNode, the
	 * cast in the constructor throws ClassCastException.
	 */
	private final TestNode testNode;

	/**
	 * Each is assigned once in the constructor; several getters below return the same object.
	 */
	ChartPanel statusPanel, typePanel, readyManualPanel, readyAutomatedPanel, priorityPanel, testcasesPanel;

	public StatisticsPanel(
			ResultsTabsPanel parentPanel,
			Node dnNodeStat, boolean bInIE,
			Node dnNodeReady, boolean bInIEReady,
			Node dnNodeReadyAutomated, boolean bInIEReadyAutomated,
			Node dnNodePriority, boolean bInIEPriority,
			Node dnNodeType, boolean bInIEType,
			Node dnNodeTestcases, boolean bInIETestcases,
			Vector vOfds) {
		super(parentPanel);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[disp test stat]  ", "disp panel list constructed");
		// Precondition: the parent panel's tree-table node must already carry a TestNode as its
		// user object.
		testNode = (TestNode) parentPanel.getTreeTableNode().getUserObject();
		
		// Every chart is sized as a base size times AppSettings.scaleX, cast to int; for example,
		// scaleX 1.5 turns 270x170 into 405x255.
		statusPanel = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Status_breakout")+" ", dnNodeStat, (short) 6, bInIE, null, null, false, "", false, false);
		ReportChartBuilder.setPanelSize(statusPanel, (int)(AppSettings.scaleX*270f), (int)(AppSettings.scaleX*170f));
		
		// Names and colors are collected in the same typeIds order, so entry i of each array
		// describes the same type.
		Vector vt = new Vector();
		for (int i=0; i<AppContext.typeIds.size(); i++) {
			vt.add(AppContext.typeNames.get(AppContext.typeIds.get(i)));
		}
		Vector vc = new Vector();
		for (int i=0; i<AppContext.typeIds.size(); i++) {
			vc.add(AppContext.typeColors.get(AppContext.typeIds.get(i)));
		}
		// Raw Vectors return Object[] from toArray, so the result is cast; the runtime array type
		// comes from the zero-length array passed in.
		String[] as         = (String[]) vt.toArray(new String[]{});
		Color[] availColors = (Color[]) vc.toArray(new Color[]{});

		// Chart height depends on the number of types
		int sh = ReportChartBuilder.getScaledHeight(AppContext.typeIds.size(), false);

		typePanel = ReportChartBuilder.createStackedBarChartPanel(" "+AppSettings.localization.getTerm("label.Type_breakout")+" ", dnNodeType, (short) 0, false, as, (short) 7, bInIEType, null, null, -1, false, availColors, null, null, true, true);
		// Only the width is a fixed base; the height is sh from getScaledHeight, which is
		// multiplied by scaleX like the other sizes.
		ReportChartBuilder.setPanelSize(typePanel, (int)(AppSettings.scaleX*270f), (int)(AppSettings.scaleX*((float)sh)));
		
		// The priority and testcase-count charts get the wide 810 base width and sit on their own
		// rows, spanning both grid columns.
		priorityPanel = ReportChartBuilder.createStackedBarChartPanel(
				" "+AppSettings.localization.getTerm("label.Priority_breakout")+" ", dnNodePriority, (short) 0,
				false, new String[] { AppSettings.localization.getTerm("label.Priority") }, (short) 0,
				bInIEPriority, "P", null, -1, false,
				new Color[] { IConstantsStyle.COLOR_PRIORITY_HIGH, IConstantsStyle.COLOR_WHITE },
				AppSettings.localization.getTerm("label.Priority"), AppSettings.localization.getTerm("element.Nb_tests"), true, false);
		ReportChartBuilder.setPanelSize(priorityPanel, (int)(AppSettings.scaleX*810f), (int)(AppSettings.scaleX*170f));
		testcasesPanel = ReportChartBuilder.createStackedBarChartPanel(
				" "+AppSettings.localization.getTerm("label.NbTestcases_breakout")+" ", dnNodeTestcases, (short) 0,
				false, new String[] { AppSettings.localization.getTerm("element.Nb_testcases") }, (short) 0,
				bInIETestcases, "<", null, -1, false,
				new Color[] { IConstantsStyle.COLOR_DARK_BLUE, IConstantsStyle.COLOR_WHITE },
				AppSettings.localization.getTerm("element.Nb_testcases"), AppSettings.localization.getTerm("element.Nb_tests"), true, false);
		ReportChartBuilder.setPanelSize(testcasesPanel, (int)(AppSettings.scaleX*810f), (int)(AppSettings.scaleX*170f));
		
		// These two ring charts go to the Executability tab, not the Breakouts grid.
		readyManualPanel = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Ready_for_manual_run")+" ", dnNodeReady, (short) 0, bInIEReady, null, null, false, "", false, false);
		ReportChartBuilder.setPanelSize(readyManualPanel, (int)(AppSettings.scaleX*270f), (int)(AppSettings.scaleX*170f));
		readyAutomatedPanel = ReportChartBuilder.createRingChartPanel(" "+AppSettings.localization.getTerm("label.Ready_for_automated_run")+" ", dnNodeReadyAutomated, (short) 0, bInIEReadyAutomated, null, null, false, "", false, false);
		ReportChartBuilder.setPanelSize(readyAutomatedPanel, (int)(AppSettings.scaleX*270f), (int)(AppSettings.scaleX*170f));

		GridBagLayout layout = new GridBagLayout();
		// A single constraints object is reused for all four charts; this is sound because
		// GridBagLayout.setConstraints stores a copy, so later changes to c do not move components
		// placed earlier.
		final GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		JPanel panel1 = new JPanel(layout);
		panel1.setBorder(AppContext.panelBorder);
		// Grid: status at (1,1) and type at (2,1); priority on row 2 and testcase count on row 3,
		// each with gridwidth 2. The gridwidth stays 2 after it is set.
		c.gridx = 1;
		c.gridy = 1;
		layout.setConstraints(statusPanel, c);
		panel1.add(statusPanel);
		c.gridx = 2;
		c.gridy = 1;
		layout.setConstraints(typePanel, c);
		panel1.add(typePanel);
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 2;
		layout.setConstraints(priorityPanel, c);
		panel1.add(priorityPanel);
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 2;
		layout.setConstraints(testcasesPanel, c);
		panel1.add(testcasesPanel);
		
		GridBagLayout layout2 = new GridBagLayout();
		final GridBagConstraints c2 = new GridBagConstraints();
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.fill = GridBagConstraints.BOTH;
		JPanel panel2 = new JPanel(layout2);
		panel2.setBorder(AppContext.panelBorder);
		// Single column: the manual-run chart above the automated-run chart.
		c2.gridx = 1;
		c2.gridy = 1;
		layout2.setConstraints(readyManualPanel, c2);
		panel2.add(readyManualPanel);
		c2.gridx = 1;
		c2.gridy = 2;
		layout2.setConstraints(readyAutomatedPanel, c2);
		panel2.add(readyAutomatedPanel);
		
		// The dataset map and the two hashtables that indexTree fills from the copied tree are all
		// handed to RowSelectionPanel, which supplies the third tab.
		HashMap balles = DatasetMapper.buildMap(vOfds);
		FilterableTreeNode dmttStat = ObjectTreeManager.copyTree((short) 7,
				AppContext.getTestTreeModel());
		Hashtable htStat = new Hashtable();
		Hashtable htStatR = new Hashtable();
		ObjectTreeManager.indexTree(dmttStat, htStat, htStatR);
	    RowSelectionPanel rowListPanelStat = new RowSelectionPanel(
	        parentPanel, null, dmttStat, htStat, htStatR, balles);
	    
		//analysis panel
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(AppContext.defaultFont);
		tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabbedPane.setBorder(AppSettings.panelBorder);
		
		// The tab order here (0 Breakouts, 1 Executability, 2 Assigned to) is what the saved
		// selectedStatisticsTab index refers to.
		tabbedPane.add(panel1, AppSettings.localization.getTerm("label.Breakouts"));
		tabbedPane.add(panel2, AppSettings.localization.getTerm("label.Executability"));
		tabbedPane.add(rowListPanelStat.getPanel(), AppSettings.localization.getTerm("label.Assigned_to"));
	        
	    //main panel
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppContext.panelBorder);
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		// The listener is added before the saved index is restored, so restoring it fires
		// stateChanged, which writes the same value back.
		tabbedPane.addChangeListener(this);
        // A saved index that is neither -1 nor 0..2 makes setSelectedIndex throw; the exception is
        // dropped and the first tab stays selected.
        try {
			tabbedPane.setSelectedIndex(AppContext.selectedStatisticsTab);
			
		} catch (Exception e) {}
	}

	/**
	 * The getters in this and the following groups only return the panels built in the
	 * constructor; none of them rebuilds a chart.
	 */
	public ChartPanel getStatusPanel() {
		return statusPanel;
	}

	public ChartPanel getTypePanel() {
		return typePanel;
	}

	public ChartPanel getPriorityPanel() {
		return priorityPanel;
	}

	public ChartPanel getTestcasesPanel() {
		return testcasesPanel;
	}
	
	public ChartPanel getReadyManualPanel() {
		return readyManualPanel;
	}

	public ChartPanel getReadyAutomatedPanel() {
		return readyAutomatedPanel;
	}

	/** the charts under the names the report exports use (the same panels as above). */
	public ChartPanel getStatusChart() {
		return statusPanel;
	}

	public ChartPanel getTypeChart() {
		return typePanel;
	}

	public ChartPanel getPriorityChart() {
		return priorityPanel;
	}

	public ChartPanel getTestcaseNumberChart() {
		return testcasesPanel;
	}

	public ChartPanel getReadyForManualRunChart() {
		return readyManualPanel;
	}

	public ChartPanel getReadyForAutomatedRunChart() {
		return readyAutomatedPanel;
	}

	/** the same charts under the names the category view exports them with. */
	public ChartPanel getTestsStatusChartPanel() {
		return statusPanel;
	}

	public ChartPanel getTestsTypeChartPanel() {
		return typePanel;
	}

	public ChartPanel getPriorityChartPanel() {
		return priorityPanel;
	}

	public ChartPanel getTestcaseNumberChartPanel() {
		return testcasesPanel;
	}

	public ChartPanel getManualReadyChartPanel() {
		return readyManualPanel;
	}

	public ChartPanel getAutomatedReadyChartPanel() {
		return readyAutomatedPanel;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	      // The cast holds because this listener is registered only on the tab pane built in the
	      // constructor.
	      JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
	      int index = sourceTabbedPane.getSelectedIndex();
	      // Static state shared by every StatisticsPanel; -1 is stored if the pane has no
	      // selection.
	      AppContext.selectedStatisticsTab = index;
	}

	/* charts under the report track codes: tests per status/type/priority/testcase number (239-242), ready for automated (323) and manual (333) run, latest */

	public ChartPanel getPerStatusChart() {
		return statusPanel;
	}

	public ChartPanel getPerTypeChart() {
		return typePanel;
	}

	public ChartPanel getPerPriorityChart() {
		return priorityPanel;
	}

	public ChartPanel getPerTestcaseNumberChart() {
		return testcasesPanel;
	}

	public ChartPanel getChart323() {
		return readyAutomatedPanel;
	}

	public ChartPanel getChart333() {
		return readyManualPanel;
	}
}
