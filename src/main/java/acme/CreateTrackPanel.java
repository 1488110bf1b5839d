/*
 * Builds a dialog panel where a user assembles a track, an ordered list of charts and "<new line>"
 * markers, by moving entries from a catalog list into a chosen list, and then stores it. The
 * constructor fills the catalog from reportType and the node's type (for some defect charts, also
 * from AppContext.bugTrackingDatabaseTypes[0]). It lays out both lists with the two move buttons
 * between them and places everything, plus the footer's button panel, into core. actionPerformed
 * moves entries between the two DefaultListModels, which are the only state the user changes.
 * submit reads the chosen model, turns it into a <track> string, gets the next track number,
 * inserts a public or private track, records a change entry and passes the new track to the host.
 * cancel, a failed insert and a successful submit all end with cleanup followed by
 * PanelNavigator.disposeCreateTrackSelectCharts.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.DashboardTrackTreeContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance is the action listener for both move buttons and the selection listener for both
 * lists, so each handler tells the sources apart by comparing e.getSource() with the fields. What
 * the panel shows is the inherited core panel, which is assigned near the end of the constructor.
 */
public class CreateTrackPanel extends ResultsTabsPanel implements ActionListener, ListSelectionListener
{
    // =========================================================================
    // Constants
    // =========================================================================
    private static final Dimension listSize = new CDimension(AppContext.scaleX, 270, 380);

    // =========================================================================
    // Members
    // =========================================================================
    private final DashboardTrackTreeContainer host;
    /**
     * Selects the outer branch of the catalog switch in the constructor, and is stored as a
     * decimal string in the inserted track record.
     */
    private final short reportType;
    private final String name;
    /**
     * Taken from nodeInfo.getType() and used to select the inner catalog branch. Like variant
     * (nodeInfo.getId()), it is passed unchanged to the insert call and to host.addTrack.
     */
    private final short subType;
    private final int variant;
    
    /**
     * Its button panel sits at the bottom of core and is the only component that cleanup empties.
     */
    private final ControlBar footer;

    /**
     * Holds the track being built, in display order. Entries are chart labels moved over from the
     * catalog, or "<new line>" markers, which can appear any number of times.
     */
    JList 			 chosenList;
    DefaultListModel chosenModel;
    /**
     * Holds the chart labels that can still be added. A chart label moves between this model and
     * chosenModel instead of being copied, so the two lists never show the same chart at once.
     */
    JList 			 catalogList;
    DefaultListModel catalogModel;
    /**
     * addButton ("<") moves the catalog selection into the chosen list and removeButton (">")
     * moves it back. The arrows match the layout because listsPanel puts chosenPanel to the left
     * of catalogPanel.
     */
    JButton 		 addButton;
    JButton 		 removeButton;

    // =========================================================================
    // Constructor
    // =========================================================================    
    public CreateTrackPanel(DashboardTrackTreeContainer host, short reportType, String name, NodeInfo2 nodeInfo)
    {
        // The base class gets null here. This class builds its own content and assigns it to core
        // further down.
        super(null);
        this.host        = host;
        this.reportType  = reportType;
        this.name        = name;
        // The node's type and id are read once here. Later changes to nodeInfo do not affect the
        // catalog or the stored track.
        this.subType     = nodeInfo.getType();
        this.variant     = nodeInfo.getId();

        // --- bottom bar controls ---------------------------------------------      
        this.footer = new ControlBar(0L + 1L + 2L, this);
        
        // --- 'chosen' model/list ---------------------------------------------
        chosenModel = new DefaultListModel();
        // Multiple-interval selection lets actionPerformed receive several non-adjacent indices at
        // once. That is why the move handlers keep a running offset while they remove entries.
        chosenList = new JList(chosenModel);
        chosenList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        chosenList.setLayoutOrientation(JList.VERTICAL);
        chosenList.setVisibleRowCount(-1);
        chosenList.addListSelectionListener(this);
        // The scroller, not the list, gets the shared preferred size, so long catalogs scroll
        // inside the fixed area instead of growing the dialog.
        JScrollPane chosenListScroller = new JScrollPane(chosenList);
        chosenListScroller.setPreferredSize(listSize);     
        // Label text comes from the localization table. The bottom empty border of 4 pixels
        // separates it from the list below.
        JLabel chosenListLabel = new JLabel(AppContext.localization.getTerm("label.Selected_charts"));
        chosenListLabel.setFont(IConstantsStyle.FONT_NORMAL_BOLD);
        chosenListLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        chosenListLabel.setBorder(BorderFactory.createEmptyBorder(0,0,4,0));
        JPanel chosenPanel = new JPanel(new BorderLayout());
        chosenPanel.add(chosenListLabel, BorderLayout.NORTH);
        chosenPanel.add(chosenListScroller, BorderLayout.CENTER);
        
        // --- middle buttons ---------------------------------------------------
        addButton = new JButton("<");
        // Both buttons report to this panel's actionPerformed, which tells them apart by
        // reference.
        addButton.addActionListener(this);
        removeButton = new JButton(">");
        removeButton.addActionListener(this);
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        // Vertical glue before and after the two buttons stacks them in the vertical middle of the
        // gap between the lists. The 10-pixel empty border keeps them off the list edges.
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.PAGE_AXIS));
        buttonsPanel.add(Box.createVerticalGlue());
        buttonsPanel.add(addButton);
        buttonsPanel.add(removeButton);
        buttonsPanel.add(Box.createVerticalGlue());
        
        // --- 'catalog' model/list --------------------------------------------
        catalogModel = new DefaultListModel();
        // "<new line>" is always the first catalog entry, whatever the types are. The add handler
        // never removes it, so it can be added again and again. submit writes it as <new_line/>
        // and does not count it as a chart.
        catalogModel.addElement("<new line>");
        // Each entry added below is the localized text itself, and submit later maps that same
        // text to a code with ReportCodes.getReportCode. Any reportType/subType pair not listed
        // leaves only "<new line>". For example, reportType 4 with subType 2 gives a catalog of
        // one marker, and any submit from it is rejected as having no charts.
        switch(reportType)
        {
        	// For reportType 2, subTypes 1, 3 and 13 get the same three coverage charts, and
        	// subType 11 gets the long combined list. Any other subType adds nothing.
        	case 2:
        		switch(subType)
        		{
        			case 1: 
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_reqs"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_specs"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
        				break;
        			case 3: 
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_reqs"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_specs"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
        				break;
        			// This order is the order the user first sees. Entries moved back from the
        			// chosen list are appended at the catalog's end, not put back in this order.
        			case 11:
                        catalogModel.addElement(AppContext.localization.getTerm("report.Quality_progress"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Quality_radar"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_reqs"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_specs"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results_per_session"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results_per_day"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_tests_results"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Requirement_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Specification_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Step_results_latest"));
                        // The defect charts appear only when AppContext.bugTrackingDatabaseTypes[0] is 1,
                        // and this reads that array without a length check.
                        switch(AppContext.bugTrackingDatabaseTypes[0])
                        {
                            case 1:
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_severity"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_priority"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Severity_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Priority_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Status_per_assignedto"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Severity_per_assignedto"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Priority_per_assignedto"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Status_per_age"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Severity_per_age"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Priority_per_age"));       
                                break;
                            default:
                                break;
                        }
        				break;
        			// Same three coverage entries as subTypes 1 and 3.
        			case 13:
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_reqs"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_specs"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
        				break;
        			default:
        				break;
        		}
        		break;
        	// For reportType 4, subTypes 1 and 3 get two coverage charts plus three per-field
        	// requirement counts. subType 4 gets only the two coverage charts.
        	case 4:
        		switch(subType)
        		{
        		    case 1: 
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_specs"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Requirements_per_status"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Requirements_per_priority"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Requirements_per_risk"));
        		        break;
        			case 3: 
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_specs"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Requirements_per_status"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Requirements_per_priority"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Requirements_per_risk"));
        				break;
        			case 4:
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_specs"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
        				break;
        			default: 
        				break;
        		}
        		break;
        	// For reportType 5, subTypes 1 and 3 get coverage-by-tests plus two specification
        	// counts. subType 5 gets only the coverage entry.
        	case 5:
        		switch(subType)
        		{
        			case 1:
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Specifications_per_status"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Specifications_per_priority"));
        		        break;
        			case 3: 
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Specifications_per_status"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Specifications_per_priority"));
        				break;
        			case 5:
                        catalogModel.addElement(AppContext.localization.getTerm("report.Coverage_by_tests"));
        				break;
        			default: 
        				break;
        		}
        		break;
        	// For reportType 8 the catalogs share a block of progress and results charts. The
        	// branches differ in which extra entries they add and where.
        	case 8:
        		switch(subType)
        		{
        			case 1:
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_breakout"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_latest"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_breakout"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results_per_session"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results_per_day"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_tests_results"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Step_results_latest"));
        				break;
        			// The same thirteen entries as subType 1, followed by seven
        			// exploratory-session charts at the end.
        			case 3:
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_breakout"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_latest"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_breakout"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results_per_session"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results_per_day"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_tests_results"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Step_results_latest"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Exploratorysession_time_spent"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Exploratorysession_time_spent_average"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Exploratorysession_defects_per_exploratorysession"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Exploratorysession_defects_per_tester"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Exploratorysession_exploratorysession_per_sut"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Exploratorysession_exploratorysession_per_priority"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Exploratorysession_exploratorysession_per_tester"));         				
         				break;
        			// Like subType 1, but with the requirement and specification latest-results
        			// charts placed between All_testcases_results and Test_results_latest.
        			case 8:
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_breakout"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_latest"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_breakout"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results_per_session"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results_per_day"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_tests_results"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.All_testcases_results"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Requirement_results_latest"));
                        catalogModel.addElement(AppContext.localization.getTerm("report.Specification_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Step_results_latest"));
         				break;
        			// subType 9 gets four session-result charts followed by the five
        			// latest-results charts, and none of the progress entries.
        			case 9:
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Session_test_results"));
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Session_testcase_results"));   			    
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Session_test_results_sut"));
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Session_testcase_results_sut"));
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Requirement_results_latest"));
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Specification_results_latest"));
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_latest"));
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_latest"));
        			    catalogModel.addElement(AppContext.localization.getTerm("report.Step_results_latest"));      			    
        			    break;
        			default: 
        				break;
        		}
        		break;
        	// For reportType 7, subTypes 1 and 3 get the same fifteen entries. subType 2 replaces
        	// the two ready-for-run "latest" entries with six covering progress, breakout and
        	// latest for both automated and manual runs.
        	case 7:
        		switch(subType)
        		{
        			case 1: 
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Step_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_automated_run_latest"));     
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_manual_run_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_status"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_type"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_priority"));      
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_testcase_number"));
        				break;
        			case 2: 
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Step_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_automated_run_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_automated_run_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_automated_run_latest"));     
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_manual_run_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_manual_run_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_manual_run_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_status"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_type"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_priority"));      
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_testcase_number"));
        				break;
        			case 3:
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_breakout"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_progress_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Test_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_results_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Step_results_latest"));      
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_automated_run_latest"));     
        				catalogModel.addElement(AppContext.localization.getTerm("report.Testcase_ready_for_manual_run_latest"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_status"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_type"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_priority"));
        				catalogModel.addElement(AppContext.localization.getTerm("report.Tests_per_testcase_number"));
        				break;
        			default: 
        				break;
        		}
        		break;
                       
            // For reportType 9 the catalog depends on both subType and
            // AppContext.bugTrackingDatabaseTypes[0]. Only subTypes 1 and 3 add anything.
            case 9:
                switch(subType)
                {
                    case 1:
                        // Types 1 and 3 through 15 share one list. Any other value, including 2,
                        // leaves the catalog with only "<new line>".
                        switch(AppContext.bugTrackingDatabaseTypes[0])
                        {
                            case 1:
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
                            case 14:
                            case 15:
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_severity"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_priority"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Severity_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Priority_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Status_per_assignedto"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Severity_per_assignedto"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Priority_per_assignedto"));
                                // Among the shared types only type 1 gets the three age charts.
                                // They are inserted between the assigned-to charts and the
                                // active-defect charts, so for other types the active-defect
                                // charts follow the assigned-to charts directly.
                                if (AppContext.bugTrackingDatabaseTypes[0] == 1)
                                {
                                    catalogModel.addElement(AppContext.localization.getTerm("report.Status_per_age"));
                                    catalogModel.addElement(AppContext.localization.getTerm("report.Severity_per_age"));
                                    catalogModel.addElement(AppContext.localization.getTerm("report.Priority_per_age"));
                                }
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_status_progress"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_status_progress_breakout"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_status_progress_latest"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_severity_progress"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_severity_progress_breakout"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_severity_progress_latest"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_priority_progress"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_priority_progress_breakout"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_priority_progress_latest"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_resolution_rates_bugs"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_resolution_rates_changes"));
                                break;
                            default: 
                                break;  
                        }
                        break;
                    case 3:
                        // Here the split differs from subType 1: type 1 gets only the three
                        // per-field defect counts, while types 3 through 15 get the full list
                        // without age charts.
                        switch(AppContext.bugTrackingDatabaseTypes[0])
                        {
                            case 1:
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_severity"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_priority"));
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
                            case 14:
                            case 15:
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_severity"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Defects_per_priority"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Severity_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Priority_per_status"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Status_per_assignedto"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Severity_per_assignedto"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Priority_per_assignedto"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_status_progress"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_status_progress_breakout"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_status_progress_latest"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_severity_progress"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_severity_progress_breakout"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_severity_progress_latest"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_priority_progress"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_priority_progress_breakout"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_priority_progress_latest"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_resolution_rates_bugs"));
                                catalogModel.addElement(AppContext.localization.getTerm("report.Active_defects_resolution_rates_changes"));
                                break;
                            default:
                                break;
                        }
                        break;
                    default: 
                        break;
                }
                break;
        	default:
        		break;
        }
        
    	// The catalog list is created only after its model is filled, with the same selection
    	// mode, orientation and listener as the chosen list.
    	catalogList = new JList(catalogModel);
        catalogList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        catalogList.setLayoutOrientation(JList.VERTICAL);
        catalogList.setVisibleRowCount(-1);
        catalogList.addListSelectionListener(this);
        JScrollPane catalogListScroller = new JScrollPane(catalogList);
        catalogListScroller.setPreferredSize(listSize);  
        JLabel catalogListLabel = new JLabel(AppContext.localization.getTerm("label.Charts_catalog"));
        catalogListLabel.setFont(IConstantsStyle.FONT_NORMAL_BOLD);
        catalogListLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        catalogListLabel.setBorder(BorderFactory.createEmptyBorder(0,0,4,0));
        JPanel catalogPanel = new JPanel(new BorderLayout());
        catalogPanel.add(catalogListLabel, BorderLayout.NORTH);
        catalogPanel.add(catalogListScroller, BorderLayout.CENTER);
        
    	// inner panels
    	JPanel listsPanel = new JPanel();
    	// The lists row is laid out left to right as chosen, buttons, catalog. That order is what
    	// makes "<" mean add and ">" mean remove.
    	listsPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    	listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.LINE_AXIS));
        listsPanel.add(chosenPanel);
        listsPanel.add(buttonsPanel);
        listsPanel.add(catalogPanel);
        
        // --- instructions and lists ------------------------------------------
        JLabel instructionsLabel = new JLabel(AppContext.localization.getTerm("label.Please_select_some_charts"));
        // The localized instructions sit above the lists row in cntPanel's north slot.
        instructionsLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        JPanel cntPanel = new JPanel(new BorderLayout());
        cntPanel.add(instructionsLabel, BorderLayout.NORTH);
        cntPanel.add(listsPanel, BorderLayout.CENTER);
        
        // --- put it together -------------------------------------------------
        core = new JPanel(new BorderLayout());
        // core is the field inherited by this panel, filled with the content in the centre and the
        // footer's buttons in the south.
        core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        core.add(cntPanel, BorderLayout.CENTER);
        core.add(footer.getButtonPanel(), BorderLayout.SOUTH);

        // The dialog's preferred size is also derived from AppContext.scaleX, here with a base of
        // 910 by 620.
        core.setPreferredSize(new CDimension(AppContext.scaleX, 910, 620));
    }

    // =========================================================================
    // ResultsTabsPanel Implementation/Overrides
    // =========================================================================
    @Override
    public void cleanup()
    {
         // Trace call at level 3, gated by AppContext.traceLevel, with a fixed tag prefix. The
         // same pattern is used in cancel and submit.
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt trck]  ", 
                           "disposing all internal components of CPanel_CreateTrack...");  
        
        // Only the footer's button panel is emptied; the list models keep their contents. cancel,
        // both closing paths of submit and nothing else in this class call this.
        footer.getButtonPanel().removeAll();
    }    

    /**
     * Closes without writing anything: no insert, no change record and no call to host.
     */
    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt trck]  ", 
                          "cancel pressed");      

        // cleanup and close dialog
        cleanup();
        // Disposal runs after cleanup, matching the order used by every closing path in submit.
        PanelNavigator.disposeCreateTrackSelectCharts();
    }
    
    /**
     * The empty-selection check is the only path that leaves the dialog open. Every other path,
     * whether the insert succeeds or fails, ends with cleanup and disposal.
     */
    @Override
    public void submit()
    {
        // Steps run in a fixed order: validate, serialize, read the last track number, insert,
        // then log and update the host only when the insert returned a positive id.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt trck]  ", 
                          "submit pressed");      

        // --- check if we have any charts selected ----------------------------
        int count = 0;
        // Counts only real charts, skipping both marker strings. A chosen list of ["<new line>",
        // "<new line>"] gives a count of 0.
        for(int i = 0; i < chosenModel.getSize(); i ++)
        {
            String item = (String)chosenModel.getElementAt(i);
            if(item.equals("<new line>") || item.equals("<horizontal separator>")) continue;
            count++;
        }
        // Rejecting here happens before any reader or inserter call, so an empty track is never
        // stored and the user can go on editing.
        if(count == 0)
        {
            // The error dialog is shown on core. Its title and content and resolution texts are
            // localized terms, with term keys filled into the placeholders.
            CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"), 
                                    AppContext.localization.getTerm("error.content._Missing_selection", "label.chart"),
                                    AppContext.localization.getTerm("error.resolution._Select_item", "label.a_chart", "label.charts"),
                                    0);
            return;
        }
        
        // --- build resources string ------------------------------------------
        StringBuffer buffer = new StringBuffer();
        // Builds the stored layout string in chosen-list order. For example, [A, "<new line>", B]
        // becomes <track><chart id="codeA"/><new_line/><chart id="codeB"/></track>, where each
        // code comes from ReportCodes.getReportCode on the displayed label.
        buffer.append("<track>");
        for(int i = 0; i < chosenModel.getSize(); i ++)
        {
            String item = (String)chosenModel.getElementAt(i);

            // Markers are compared by exact string. Any entry that matches neither marker is
            // treated as a chart label and passed to ReportCodes.getReportCode.
            if      (item.equals("<new line>")) 	
            	buffer.append("<new_line/>");
            else if (item.equals("<horizontal separator>")) 	
            	buffer.append("<horizontal_separator/>");
            else
                buffer.append("<chart id=\"" + ReportCodes.getReportCode(item) + "\"/>");
        }
        // The closing tag is appended even if every entry was a marker, but the count check above
        // means at least one chart element is present by now.
        buffer.append("</track>");
        
        // --- get track last id -----------------------------------------------
        int trackId = -1;
      	// Reads the highest existing track number, from the public sequence when the host has no
      	// tree id or from that tree's sequence otherwise. The new track gets that number plus one.
      	try
      	{
      		// getTreeId() is called again before the insert below, and both calls have to agree so
      		// the number and the record land in the same sequence.
      		if(host.getTreeId() == null)
      		{
      		   // Integer.parseInt throws NumberFormatException for a null or non-numeric string.
      		   // That exception is caught below; any other exception from the reader passes up to
      		   // the caller.
      		   String id = ServiceLocator.getReader().getLastTrackId();
      		   trackId = Integer.parseInt(id);
      		}
      		else
      		{
      		   String id = ServiceLocator.getReader().getLastTrackIdForTree(host.getTreeId());
      		   trackId = Integer.parseInt(id);      		   
      		}
      	}
      	catch (NumberFormatException ex)
   		{
   		    // Falling back to -1 makes the new track number 0. For example, a last id of "7" gives
   		    // track 8, while an unparsable reply gives track 0.
   		    trackId = -1;
   		}
        
        // --- get track parent id ---------------------------------------------
        int parentId = -1;
        
        // --- get report last id ----------------------------------------------
        int reportId = -1;
         
        // --- add report record -----------------------------------------------
        if(host.getTreeId() == null)
        {
        	// Every numeric value is passed as a decimal string built with "" + value. For
        	// example, trackId 7, reportType 2, subType 11 and variant 5 become "8", "2", "11" and
        	// "5".
        	reportId = ServiceLocator.getInserter().insertPublicTrack(name, "" + (trackId + 1), "" + reportType, "" + subType, "" + variant, buffer.toString());        	
        }
        else
        {
        	// Same arguments as the public insert, with the host's tree id in front.
        	reportId = ServiceLocator.getInserter().insertPrivateTrack(host.getTreeId(), name, "" + (trackId + 1), "" + reportType, "" + subType, "" + variant, buffer.toString());
        }
        // A zero or negative id means the insert failed. The user is prompted to restart and the
        // dialog closes, without a change record and without updating the host tree.
        if(reportId <= 0) 
        {
            // Called before cleanup, so the prompt comes while the dialog is still open.
            ErrorHandler2.promptRestartOnSqlError();
            
            // cleanup and close dialog
            cleanup();
            PanelNavigator.disposeCreateTrackSelectCharts();
            // The return keeps the failure path from reaching the change record and host update
            // below.
            return;
        }
       	// Only a positive id gets here. A change entry is written with the code "43", the new id,
       	// the current time as formatted by CCalendarUtils, the current user id, "1" and the track
       	// name. Then host.addTrack gets the same id, name, number, types and layout string that
       	// were stored, so the tree matches the database without a reload.
       	if(reportId > 0)
        {
            // add action record
            String date = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
            // The date is taken from CCalendarUtils.getTimezonedInstance just before this insert,
            // so it is the time of creation rather than of dialog opening.
            ServiceLocator.getInserter().insertChange("43", "" + reportId, date, "" + AppSettings.currentUserId, "" + 1, name);
            
            // update tree
            host.addTrack(reportId, name, trackId + 1, reportType, subType, variant, buffer.toString());
        }
        
        // --- close and cleanup -----------------------------------------------
        // cleanup and close dialog
        cleanup();
        // Reached after both successful inserts, closing the dialog the same way cancel does.
        PanelNavigator.disposeCreateTrackSelectCharts();
    }

    /**
     * Returns the same ControlBar whose button panel is shown at the bottom of core and emptied by
     * cleanup.
     */
    public ControlBar getFooter()
    {
        return this.footer;    	
    }

    // =========================================================================
    // ListSelectionListener
    // =========================================================================
    @Override
    public void valueChanged(ListSelectionEvent e) 
    {        
        // Selection events from either list are compared by source, and neither branch changes any
        // state, so the move buttons act only on whatever is selected when they are pressed.
        if (e.getSource() == catalogList)
        {
            
        }
        else if (e.getSource() == chosenList)
        {
            
        }    
    }

    // =========================================================================
    // ActionListener
    // =========================================================================
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // Handles both move buttons. The moved entries are appended to the end of the other list
        // in the order they were selected, and the user's placement is kept only within the chosen
        // list.
        if (e.getSource() == addButton) 
        {       
            // ofs counts how many entries have been removed so far in this pass. JList returns the
            // selected indices in ascending order, so each removal moves every later entry up by
            // one.
            int ofs = 0;
            // Indices refer to the catalog as it was before this click; later lookups add ofs to
            // correct for removals made during the loop.
            int[] selected = catalogList.getSelectedIndices();
            // Example: catalog ["<new line>", A, B, C] with indices 0, 1, 3 selected. "<new line>"
            // is copied and stays. A is removed at 1, making ofs -1. C is then found at 3 - 1 = 2.
            // The chosen list gains "<new line>", A and C.
            for(int i = 0; i < selected.length; i ++)
            {
                // The adjusted index is always valid, because removals happen only at or before
                // positions already visited.
                String item = (String)catalogModel.getElementAt(selected[i] + ofs);
                // separators stay in the catalog so they can be added again
                if(!item.equals("<new line>") && !item.equals("<horizontal separator>"))
                {
                    // Only chart labels leave the catalog. Markers stay so they can be added
                    // again, which is why ofs changes only here.
                    catalogModel.remove(selected[i] + ofs);
                    // Decremented only when an entry was actually removed, so marker copies do not
                    // shift the later lookups.
                    ofs --;
                }
                
                // Inserting at getSize() appends, so new entries always go to the end of the track
                // and are never placed at the current selection.
                chosenModel.insertElementAt(item, chosenModel.getSize());
            }
        }
        else if (e.getSource() == removeButton) 
        {
            // Runs the same offset scheme on the chosen list, but every selected entry is removed
            // there, markers included.
            int ofs = 0;
            // These indices refer to the chosen list before the click, and ofs corrects them as
            // entries are removed.
            int[] selected = chosenList.getSelectedIndices();
            for(int i = 0; i < selected.length; i ++)
            {
                // Example: chosen [A, "<new line>", B] with indices 0 and 1 selected. A is removed
                // and ofs becomes -1. The marker is then found at 1 - 1 = 0 and removed. Only A
                // goes back to the catalog, and B stays in the track.
                String item = (String)chosenModel.getElementAt(selected[i] + ofs);
                // Removal is unconditional here, unlike the add handler, so ofs drops by one on
                // every pass.
                chosenModel.remove(selected[i] + ofs);
                ofs --;
                
                // Markers are dropped instead of being returned, because the catalog still holds
                // its own "<new line>". Returning them would create duplicate catalog entries.
                if(!item.equals("<new line>") && !item.equals("<horizontal separator>"))
                {
                    // A returned chart is appended at the catalog's end, not put back at its
                    // original position from the constructor.
                    catalogModel.insertElementAt(item, catalogModel.getSize());
                }
            }            
        }
    }    
}
