/*
 * Builds a purge screen where the user picks a cut-off date and ticks the kinds of old rows to
 * delete, plus optional consistency patches, and runs them all on submit. The constructor fills
 * four index-keyed source tables and, in the same order, one checkbox per entry into parallel
 * vectors. Each entry holds a localized display term, a table and a date column. submit reads the
 * date from form item 1 and runs any ticked patches. Then, for each ticked checkbox, it looks up
 * the source at the same index and asks the deleter to remove rows older than that date. Both
 * submit and cancel end by disposing the purge screen.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCoverage;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCustomFieldDefaultValues;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectLinks;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Node;

//======================================
public class DeleteOldDataPanel extends ResultsTabsPanel {	
	/**
	 * Single-field form built from inline XML; submit reads the date through item id 1, so the id
	 * in the XML and the one passed to getItemValue must stay in step.
	 */
	private final FormPanel xmlForm;
	protected ControlBar buttons;

	/**
	 * Each checkbox vector is filled in the order of its source Hashtable's keys, so position i in
	 * the vector pairs with key i in the table; submit relies on that pairing to find which table
	 * to purge.
	 */
	private final Vector statCheckBoxes;
	private final Vector attachCheckBoxes;
	private final Vector campaignCheckBoxes;
	private final Vector changeCheckBoxes;

	/**
	 * Inconsistency options; each ticked one triggers its patch in submit before any rows are
	 * deleted.
	 */
	private final TreeCheckBox coverageCheck, linksCheck, imagesCheck, customFieldsCheck;
	
	//--------------------------------------
	public DeleteOldDataPanel() {
    // The default cut-off is two years before the current moment in the application's timezone,
    // written into the date item as its initial value.
    Calendar cal = CCalendarUtils.getTimezonedInstance();
    cal.add(Calendar.YEAR, -2);
    String xml =
				 "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
					"<form>" +
					"   <formItem type=\"date\" id=\"1\" name=\""+AppContext.localization.getTerm("label.Delete_data_older_than")+"\" value=\"" + CCalendarUtils.calendarToString(cal) + "\" readOnly=\"false\"/>" +
					"</form>"
				;;
		// The XML declaration is not a DOM node, so the document's first child is the form element
		// that FormPanel builds its items from.
		Node xmlForm_story = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
    xmlForm = new FormPanel(null
												, null
												, xmlForm_story);
    xmlForm.getRootPanel().setPreferredSize(new CDimension(AppContext.scaleX, 420, 56));

    // Source keys must run 0, 1, 2 and so on without gaps, because buildSectionPanel and submit
    // both loop from 0 to size-1 and look each entry up by that integer; a missing key yields null
    // and the NodeInfo dereference fails.
    statCheckBoxes = new Vector();
    statSources = new Hashtable();
    // submit takes an entry's label as the table to purge and its description as the date column
    // compared with the cut-off.
    statSources.put(0, new NodeInfo(this, AppContext.localization.getTerm("element.Category"), "table_category_stat", "date_submitted"));
    statSources.put(1, new NodeInfo(this, AppContext.localization.getTerm("element.Sprint"), "table_sprint_stat", "date_submitted"));
    statSources.put(2, new NodeInfo(this, AppContext.localization.getTerm("element.Defect"), "table_def_stat", "date_submitted"));
    JPanel optStatPanel = buildSectionPanel(statSources, statCheckBoxes, AppContext.localization.getTerm("label.Statistics"));

    attachCheckBoxes = new Vector();
    attachSources = new Hashtable();
    attachSources.put(0, new NodeInfo(this, AppContext.localization.getTerm("element.Campaign_session"), "table_sess_attach_data", "date_submitted"));
    attachSources.put(1, new NodeInfo(this, AppContext.localization.getTerm("element.Category"), "table_category_attach_data", "date_submitted"));
    attachSources.put(2, new NodeInfo(this, AppContext.localization.getTerm("element.Defect"), "table_def_int_attach_data", "date_submitted"));
    attachSources.put(3, new NodeInfo(this, AppContext.localization.getTerm("element.Folder"), "table_folder_attach_data", "date_submitted"));
    attachSources.put(4, new NodeInfo(this, AppContext.localization.getTerm("element.Requirement"), "table_req_int_attach_data", "date_submitted"));
    attachSources.put(5, new NodeInfo(this, AppContext.localization.getTerm("element.Specification"), "table_spec_attach_data", "date_submitted"));
    attachSources.put(6, new NodeInfo(this, AppContext.localization.getTerm("element.Test"), "table_test_attach_data", "date_submitted"));
    attachSources.put(7, new NodeInfo(this, AppContext.localization.getTerm("element.Testcase"), "table_case_attach_data", "date_submitted"));
    JPanel optAttachPanel = buildSectionPanel(attachSources, attachCheckBoxes, AppContext.localization.getTerm("label.Attachments"));

    campaignCheckBoxes = new Vector();
    campaignSources = new Hashtable();
    // Campaign sessions are aged by campaign_session_startDate, while the other sources use
    // date_submitted.
    campaignSources.put(0, new NodeInfo(this, AppContext.localization.getTerm("element.Campaign_session"), "table_sess", "campaign_session_startDate"));
    JPanel optCampaignPanel = buildSectionPanel(campaignSources, campaignCheckBoxes, AppContext.localization.getTerm("element.Campaign_sessions"));

    changeCheckBoxes = new Vector();
    changeSources = new Hashtable();
    changeSources.put(0, new NodeInfo(this, AppContext.localization.getTerm("label.Change"), "table_change", "date_submitted"));
    JPanel optChangePanel = buildSectionPanel(changeSources, changeCheckBoxes, AppContext.localization.getTerm("label.Changes"));

    // ask for coverage auto-correction? (patch)
    coverageCheck = new TreeCheckBox("Check and auto-correct coverage", false);
    // ask for link auto-correction ? (patch)
    linksCheck = new TreeCheckBox("Check and auto-correct deprecated links", false);
    // ask for custom fields auto-correction ? (patch)
    customFieldsCheck = new TreeCheckBox("Check and auto-correct missing custom field's default values", false);
    // ask for obsolete embedded images deletion ? (not added to the panel)
    imagesCheck = new TreeCheckBox("Delete obsolete embedded images", false);
    
    JPanel inconsistencyPanel = new JPanel();
    inconsistencyPanel.setLayout(new BoxLayout(inconsistencyPanel, BoxLayout.PAGE_AXIS));
    inconsistencyPanel.add(coverageCheck);
    inconsistencyPanel.add(linksCheck);
    inconsistencyPanel.add(customFieldsCheck);
    JPanel optInconsistencyPanel = new JPanel(new BorderLayout());
    optInconsistencyPanel.setBorder(BorderFactory.createTitledBorder(" " + AppContext.localization.getTerm("label.Inconsistencies") + " "));
	  optInconsistencyPanel.add(new JScrollPane(inconsistencyPanel), BorderLayout.CENTER);

    JPanel optionsPanel = new JPanel();
    // With a non-zero row count GridLayout ignores the column count: five panels in 2 rows give
    // ceil(5/2) = 3 columns, so the top row shows statistics, attachments and campaigns and the
    // bottom row changes, inconsistencies and one empty cell.
    optionsPanel.setLayout(new GridLayout(2,4));
    optionsPanel.add(optStatPanel);
    optionsPanel.add(optAttachPanel);
    optionsPanel.add(optCampaignPanel);
    optionsPanel.add(optChangePanel);
    optionsPanel.add(optInconsistencyPanel);
    // Build the button panel.

    long flags = 1 + 2;
    buttons = new ControlBar(flags, this);

    // core is inherited; it stacks the date form on top, the option grid in the middle and the
    // buttons at the bottom.
    core = new JPanel();
    core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    core.add(xmlForm.getRootPanel(), BorderLayout.NORTH);
    core.add(optionsPanel, BorderLayout.CENTER);
    core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}
	
	//--------------------------------------
  private JPanel buildSectionPanel(Hashtable sources, Vector checkboxes, String title) {
		// Creates one unchecked checkbox per source, labelled with the entry's key, and appends
		// each to the caller's vector in index order before wrapping them in a scrollable titled
		// panel; an empty table gives an empty titled panel and leaves the vector unchanged.
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.PAGE_AXIS));
		for (int i = 0; i < sources.size(); i++) {
			TreeCheckBox checkBox = new TreeCheckBox(((NodeInfo)sources.get(i)).key, false);
			checkBoxPanel.add(checkBox);
      checkboxes.add(checkBox);
		}
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
		panel.add(new JScrollPane(checkBoxPanel), BorderLayout.CENTER);
    return panel;
	}
  
  //--------------------------------------
  @Override
  public void cancel() {
		// Cancelling releases the form's date choosers and closes the purge screen without
		// patching or deleting anything.
		CTraceUtils.trace((short) 3, AppContext.traceLevel,
				true, "[panel imp. xml]  ", "canceling...");
    xmlForm.cleanupDateChoosers();
    PanelNavigator.disposePurgeScreen();
  }

  //--------------------------------------
  @Override
  public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel,
				true, "[panel imp. xml]  ", "submitting...");
    // The date string is taken as the form returns it and passed unchanged to every deleteOldData
    // call as the cut-off.
    String date = xmlForm.getItemValue(1);
    int rowsDeleted = 0;
    
    // apply patches as requested
    if (coverageCheck.isSelected()) {
      CTraceUtils.trace((short) 2, AppContext.traceLevel,
  				true, "[panel imp. xml]  ", 
  				"applying a patch (45_46) so that we do a thorough checking on all the coverages and potentially auto-fix them...");
      CPatch_AutoCorrectCoverage patch_45_46 = new CPatch_AutoCorrectCoverage();
      patch_45_46.apply();
    }
    if (linksCheck.isSelected()) {
      CTraceUtils.trace((short) 2, AppContext.traceLevel,
          true, "[panel imp. xml]  ", 
          "searching for deprecated links...");
      CPatch_AutoCorrectLinks linkPatch = new CPatch_AutoCorrectLinks();
      linkPatch.apply();
    }
    if (customFieldsCheck.isSelected()) {
      CTraceUtils.trace((short) 2, AppContext.traceLevel,
          true, "[panel imp. xml]  ", 
          "searching for custom fields default values...");
      CPatch_AutoCorrectCustomFieldDefaultValues customFieldsPatch = new CPatch_AutoCorrectCustomFieldDefaultValues();
      customFieldsPatch.apply();
    }

    // rowsDeleted is overwritten by each call and only a positive count is traced, so a purge that
    // removes nothing leaves no log line.
    for (int i = 0; i < statCheckBoxes.size(); i++) {
      if (((TreeCheckBox)statCheckBoxes.get(i)).isSelected()) {
        String table = ((NodeInfo)statSources.get(i)).label;
        String column = ((NodeInfo)statSources.get(i)).description;
        rowsDeleted = ServiceLocator.getDeleter().deleteOldData(table
            , column
            , date
        );
        if (rowsDeleted > 0) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel,
       	      true, "[panel imp. xml]  ", rowsDeleted + " rows deleted from " + table);
        }
      }
    }
    // Example: ticking the fourth attachment box (i = 3) reads attachSources key 3 and purges
    // table_folder_attach_data by date_submitted.
    for (int i = 0; i < attachCheckBoxes.size(); i++) {
      if (((TreeCheckBox)attachCheckBoxes.get(i)).isSelected()) {
        String table = ((NodeInfo)attachSources.get(i)).label;
        String column = ((NodeInfo)attachSources.get(i)).description;
        rowsDeleted = ServiceLocator.getDeleter().deleteOldData(table
            , column
            , date
        );
        if (rowsDeleted > 0) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel,
       	      true, "[panel imp. xml]  ", rowsDeleted + " rows deleted from " + table);
        }
      }
    }
    for (int i = 0; i < campaignCheckBoxes.size(); i++) {
      if (((TreeCheckBox)campaignCheckBoxes.get(i)).isSelected()) {
        String table = ((NodeInfo)campaignSources.get(i)).label;
        String column = ((NodeInfo)campaignSources.get(i)).description;
        rowsDeleted = ServiceLocator.getDeleter().deleteOldData(table
            , column
            , date
        );
        if (rowsDeleted > 0) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel,
              true, "[panel imp. xml]  ", rowsDeleted + " rows deleted from " + table);
        }
      }
    }
    for (int i = 0; i < changeCheckBoxes.size(); i++) {
      if (((TreeCheckBox)changeCheckBoxes.get(i)).isSelected()) {
        String table = ((NodeInfo)changeSources.get(i)).label;
        String column = ((NodeInfo)changeSources.get(i)).description;
        rowsDeleted = ServiceLocator.getDeleter().deleteOldData(table
            , column
            , date
        );
        if (rowsDeleted > 0) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel,
        	    true, "[panel imp. xml]  ", rowsDeleted + " rows deleted from " + table);
        }
      }
    }
    // The screen closes once all selected work has run, even when nothing was ticked.
    PanelNavigator.disposePurgeScreen();
  }

  //--------------------------------------
  public ControlBar getButtons() {
    return buttons;
  }

  //--------------------------------------
  Hashtable statSources;
  Hashtable attachSources;
  Hashtable campaignSources;
  Hashtable changeSources;

}
//======================================
