/*
 * Builds the panel shown while an exploratory test session is run: it reads the session's form XML
 * and run count through the ServiceLocator reader, then shows an editable notes tab and a defects
 * tab above a control bar. The constructor sets the session status to 2, writes a start date
 * through setDateIfNotSet and records startTime. submit sets status 4, stamps stopDate, inserts a
 * new content revision carrying the total duration, moves the session tag to that revision, and
 * logs a change if the notes were edited. cancel only sets status 4. Both end with cleanup and
 * PanelNavigator.disposeRunTest2.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CreateExploratorySessionPanel extends ResultsTabsPanel {
    /**
     * Editor for form item 5, seeded from initialNotes; submit reads the edited text back with
     * getItemValue(5).
     */
    private final FormPanel notesEditor;
    /**
     * Not final because refreshDefectsPanel replaces it with a freshly built panel.
     */
    ListDisplayPanel2  defectsPanel;
    private final ControlBar buttonPanel;
    private final FilterPanel defectToolbar;
    final JTabbedPane tabbedPane;
    /**
     * Tree node payload for this session; its id, sent as a string or an int, keys every reader,
     * updater and inserter call in this class.
     */
    private final NodeInfo2 sessionNode;
    String sessionName;
    String testerName;
    /**
     * Element text of form item 4, passed unchanged to insertExplContent on submit.
     */
    String notes;
    /**
     * Element text of form item 5 when the panel opens; submit compares it with the edited text to
     * decide whether to record a change.
     */
    String initialNotes;
    /**
     * extraValue1 to extraValue4 hold attributes value1 to value4 of form item 14 and are written
     * back unchanged on submit.
     */
    String extraValue1;
    String extraValue2;
    String extraValue3;
    String extraValue4;
    String pageTitle;
    String environment;
    String browser;
    String platform;
    /**
     * Kept as the raw string from the reader; getRunCount parses it on every call.
     */
    String runCountText;
    /**
     * Seconds already spent on the session, read from form item 16; submit adds this run's seconds
     * to it.
     */
    long baseDuration = 0;
    /**
     * Millisecond timestamp set as the last step of the constructor, so the elapsed time measured
     * in submit excludes the loading and layout work.
     */
    long startTime = 0;
    long stopTime = 0;
    
    public CreateExploratorySessionPanel(TabbedOwner tabHolder) {
		super(tabHolder.getTreeTableNode());
		sessionNode = (NodeInfo2)treeTableNode.getUserObject();
		// The control bar gets the combined flag value 3 (1 + 2) and this panel; its button panel
		// goes to the bottom of core.
		buttonPanel = new ControlBar(0L + 1L + 2L, this);

		// Built before the notes header because the header adds its toolbar panel when defect
		// submission is enabled.
		defectToolbar = createToolbar();
				
		// Fetches the session form by id and parses it; each field below is selected by a formItem
		// id.
		Document sessionDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSessionForm(""+sessionNode.getId()));
		Node sessionRootNode = sessionDoc.getFirstChild();
		sessionName = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='1']/@value");
		testerName = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='3']/@value");
		// Items 4 and 5 are read as element text through "/." while the other items are read from
		// attributes.
		notes = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='4']/.");
        // Populate the extranotes container...
		initialNotes = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='5']/.");
        extraValue1 = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='14']/@value1");
		extraValue2 = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='14']/@value2");
		extraValue3 = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='14']/@value3");
		extraValue4 = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='14']/@value4");
		pageTitle = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='10']/@value");
		environment = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='11']/@value");
		browser = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='12']/@value");
		platform = CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='13']/@value");
		
		// The stored duration string becomes a number of seconds, the unit submit uses when it
		// adds elapsed time.
		baseDuration = CCalendarUtils.durationStringToSecondTime(CXmlDocumentFactory.getNodeStringValueFromXPath(sessionDoc, "/form/formItem[@id='16']/@value"));

		runCountText = ServiceLocator.getReader().getSessionRunCount(""+sessionNode.getId());
		
		// Wraps the initial notes in a one-item form with item 5 in edit mode; the CDATA section
		// lets HTML markup in the notes reach the editor as text instead of being parsed as XML
		// elements.
		Document initialDoc = CXmlDocumentFactory.createXMLDoc(
                                                       "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>"
                                                     + "<formItem type=\"html\" id=\"5\" name=\"\" "
                                                     + "readOnly=\"false\" pdnl=\"true\" mode=\"edit\"><![CDATA["+initialNotes+"]]></formItem>"
                                                     + "</form>"
                                                     );
		Node initialNotesItemNode = initialDoc.getFirstChild();
		notesEditor = new FormPanel(this, null, initialNotesItemNode);
		JLabel titleLabel = new JLabel(" "+AppSettings.localization.getTerm("label.Exploratory_session_run_info"));
		titleLabel.setFont(AppSettings.smallPlainFont);
		final JPanel titlePanel = new JPanel(new BorderLayout());
		titlePanel.add(titleLabel, BorderLayout.CENTER);
		
		final JPanel notesHeader = new JPanel(new BorderLayout());
		notesHeader.setBorder(BorderFactory.createEmptyBorder(4, 9, 0, 0));
		notesHeader.add(titlePanel, BorderLayout.NORTH);
		// The defect toolbar is added only when defect submission is enabled in
		// applicationConfigBackup; otherwise the header holds just the title.
		if (AppSettings.applicationConfigBackup.isDefectSubmissionEnabled()) notesHeader.add(defectToolbar.getToolbarPanel(), BorderLayout.SOUTH);

		JPanel notesEditorPanel = new JPanel(new BorderLayout());
		notesEditorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 7));
		notesEditorPanel.add(notesHeader, BorderLayout.NORTH);
		notesEditorPanel.add(notesEditor.getRootPanel(), BorderLayout.CENTER);
		
		defectsPanel = createDefectsPanel();
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setFont(AppSettings.normalPlainFont);
		tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabbedPane.setBorder(AppContext.panelBorder);
		tabbedPane.addTab(
					AppSettings.localization.getTerm("label.Notes"), 
					ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
					notesEditorPanel,
					AppSettings.localization.getTerm("tooltip.item._set", "label.the_notes")
					);
		tabbedPane.addTab(
					AppSettings.localization.getTerm("element.Defects"), 
					null,
					defectsPanel.getMainPanel(),
					AppSettings.localization.getTerm("tooltip.item._set", "element.the_defects")
					);		
		
		// core is the inherited container; it holds the tabs in the center and the control bar's
		// buttons at the bottom.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		core.add(tabbedPane, BorderLayout.CENTER);
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
		
		// Marks the session with status 2, then refreshes the content panel so the change shows
		// before the run starts.
		ServiceLocator.getUpdater().setExploratorySessionStatus(sessionNode.getId(), (short)2);
		AppSettings.contentPanel.refresh();
		String startDateS = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
		// Writes the current timezoned date to the startDate column of the table_expl row whose
		// expl_id matches, through setDateIfNotSet, whereas submit writes stopDate with setDate.
		ServiceLocator.getUpdater().setDateIfNotSet(sessionNode.getId(), startDateS, "table_expl", "expl_id", "startDate");
		
		startTime = CCalendarUtils.getCurrentTimeMillis();
	}
	
	/**
	 * Builds 25 zeroed long slots, adds 1 and 2 to slot 19 (ending at 3) and 512 to slot 20, and
	 * hands them with the help text to FilterPanel.
	 */
	private FilterPanel createToolbar() {
        final long[] toolbarSettings = new long[25];
        toolbarSettings[19] += 1L;
        toolbarSettings[19] += 2L;
		toolbarSettings[20] += 512L;
		return new FilterPanel(this, toolbarSettings, buildHelpText());
	}

	/**
	 * Returns HTML help for the keywords testcase, do, check and and, followed by an example
	 * session; every keyword is colored with COLOR_PDNL, converted to hex for each use.
	 */
	private String buildHelpText() {
	    		StringBuffer s = new StringBuffer();
    	        s.append("<h1>To have a chance to convert automatically your exploratory sessions to scripted tests, you can write your notes using <b>PDNL</b> (Procedure Description Natural Language) based on following keywords:</h1><br>");
    	        s.append("<table>");
    	        s.append("<tr><th class=\"table_th\">Keyword</th>  <th class=\"table_th\">Meaning</th></tr>");
    	        s.append("<tr><td class=\"table_td\"><font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">testcase</font></td> <td class=\"table_td\">Indicate a new test case. A name for the test case can be provided next to this keyword.</td></tr>");
    	        s.append("<tr><td class=\"table_td\"><font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font></td>       <td class=\"table_td\">define some steps/actions in the test case procedure.</td></tr>");
    	        s.append("<tr><td class=\"table_td\"><font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">check</font></td>    <td class=\"table_td\">define checking points in the test case procedure.</td></tr>");
    	        s.append("<tr><td class=\"table_td\"><font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font></td>      <td class=\"table_td\">can be used either after <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> or <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">check</font> keywords to repeat the keyword.</td></tr>");
    	        s.append("</table><br/><br/>");
    	        s.append("<u>Example:</u><br/>");
    	        s.append("<code>");
    	        s.append("&nbsp;&nbsp;&nbsp;\"The goal of this session is to test the general performances of the web site:<br/><br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">testcase</font> Time to load the home page<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> power on the computer <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> open firefox <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> browse http://www.testsite.example<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">check</font> the website opens in less than 3 seconds <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> it matches the specified layout<br/>");
    	        s.append("<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">testcase</font> Time to switch menus<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> power on the computer<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> open internet explorer<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> browse http://www.testsite.example<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> click on the <b>Documentation</b> menu<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">check</font> the <b>Documentation</b> page loads in less than 4 seconds<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">check</font> the layout is nicely rendered<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> click on the <b>Support</b> menu<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">check</font> the <b>Support</b> page loads in less than 4 seconds<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> the layout is nicely rendered<br/>");
    	        s.append("<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">testcase</font> Website compatibility<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> power on the computer");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> open firefox <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> browse http://www.testsite.example<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> open safari <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> browse http://www.testsite.example<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> open internet explorer <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> browse http://www.testsite.example<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font> open chrome <font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font> browse http://www.testsite.example<br/>");
    	        s.append("<br/>");
    	        s.append("&nbsp;&nbsp;&nbsp;<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">testcase</font> Website availability\"<br/>");
    	        s.append("</code><br/>");

    	        return s.toString();
    	    }
	
	/**
	 * Reads the session's distinct defects (first argument 0), copies the defect tree model with
	 * kind 9, indexes the copy in both directions into two tables, and builds a list panel over
	 * the defects root. Each call repeats the read and the copy, so refreshDefectsPanel gets
	 * current data.
	 */
	public ListDisplayPanel2 createDefectsPanel() {
    	Document docDefects = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDistinctExploratorySessionDefectsXml(0, ""+sessionNode.getId()));
		Node defectsRootNode = docDefects.getFirstChild();
		FilterableTreeNode defectModelNode = ObjectTreeManager.copyTree((short)9, AppSettings.getDefectTreeModel());
		Hashtable schemaXmlToMdlHashtable = new Hashtable();
    	Hashtable schemaMdlToXmlHashtable = new Hashtable();
    	ObjectTreeManager.indexTree(defectModelNode, schemaXmlToMdlHashtable, schemaMdlToXmlHashtable);	
		return new ListDisplayPanel2(this, null, defectModelNode, schemaXmlToMdlHashtable, schemaMdlToXmlHashtable, defectsRootNode);
	}
    
    /**
     * Throws NumberFormatException if the run count text is not a plain integer.
     */
    public int getRunCount() {
        return Integer.parseInt(runCountText);
    } 

    public int getSessionId() {
        return sessionNode.getId();
    } 
    
    @Override
    public void cleanup() {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt expl]  ", "disposing all internal components of CPanel_CreateExploratorySession...");
        this.notesEditor.getRootPanel().removeAll();
        this.defectsPanel.getTreeFactory().getPanel().removeAll();
        this.buttonPanel.getButtonPanel().removeAll();
    }
    
	/**
     * This method is invoked when cancel is pressed
     */
    @Override
    public void cancel() {
        // Cancelling writes no stopDate, content revision or change record; only the status moves
        // to 4.
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt expl]  ", "cancel pressed");
        ServiceLocator.getUpdater().setExploratorySessionStatus(sessionNode.getId(), (short)4);
        AppSettings.contentPanel.refresh();
        cleanup();
        PanelNavigator.disposeRunTest2();
    }

    /**
     * This method is invoked when submit (OK) is pressed
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt expl]  ", "submit pressed");
        ServiceLocator.getUpdater().setExploratorySessionStatus(sessionNode.getId(), (short)4);
        String stopDateS = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
        ServiceLocator.getUpdater().setDate(sessionNode.getId(), stopDateS, "table_expl", "expl_id", "stopDate");
        stopTime = CCalendarUtils.getCurrentTimeMillis();
        // Integer division drops partial seconds: baseDuration 120 and 95,500 ms elapsed give 120
        // + 95 = 215 seconds.
        long elapsedTime = stopTime - startTime;
        long duration = baseDuration + elapsedTime / 1000;
        // Text of notes item 5 as edited in this run.
        String extraNotes = notesEditor.getItemValue(5);
        
        boolean success = true;
        int revisionNumber = 0;
        // Prepare the update of the current Exploratory Test session
        int latestSessionRevision = 1;
        // If the reader's text is not an integer the exception is swallowed and the value stays 1,
        // so the new content gets revision 2; a latest revision of "3" gives 4.
        try {
            latestSessionRevision = Integer.parseInt(ServiceLocator.getReader().getLatestSessionRevision(""+sessionNode.getId()));
        } catch (NumberFormatException e) {}
        
        if (success) {
            // insertExplContent returns the new revision number; zero or less makes it prompt for
            // a restart, clean up, dispose the panel and return.
            revisionNumber = ServiceLocator.getInserter().insertExplContent(""+sessionNode.getId(), testerName, notes, extraNotes, extraValue1, extraValue2, extraValue3, extraValue4, ""+duration, ""+(latestSessionRevision+1));
            if (revisionNumber <= 0) {
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                PanelNavigator.disposeRunTest2();
                return;
            }
        }
        
        if (success) {
            // Points the session tag at the new revision; on failure it prompts and returns,
            // skipping the change record, refresh, cleanup and disposal.
            if (ServiceLocator.getInserter().moveExploratorySessionTag(""+sessionNode.getId(), ""+revisionNumber) <= 0) {
                ErrorHandler2.promptRestartOnSqlError();
                return;
            }
        }
        
        if (success) {
            Calendar now = CCalendarUtils.getTimezonedInstance();
            // A change is inserted only when the edited notes differ from the text loaded at open,
            // stamped with the current time and the current user id.
            if (! initialNotes.equals(extraNotes)) ServiceLocator.getInserter().insertChange("35", ""+sessionNode.getId(), CCalendarUtils.calendarToString(now), ""+AppSettings.currentUserId, "13", "");
        }    
        
        // Same closing order as cancel: refresh the content panel, clean up, then dispose.
        AppSettings.contentPanel.refresh();
        cleanup();
        PanelNavigator.disposeRunTest2();
        return;
    }
    
    /**
     * Rebuilds the defects panel and schedules the tab refresh
     */
    public void refreshDefectsPanel() {
        // The field points at the new panel before ProgressTabRefresher, given this panel, is
        // queued on the Swing event thread.
        this.defectsPanel = createDefectsPanel();
        SwingUtilities.invokeLater(new ProgressTabRefresher(this));
    }
}
