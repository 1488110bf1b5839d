/*
 * Provides a Swing panel with one mandatory name field that creates a new time tag when submitted.
 * Submit first rejects an empty name or one already present in table_tag. It then inserts the tag
 * and records it in the shared AppSettings maps. Next it stamps the new tag id onto the latest
 * contents of many entity, attachment and link tables, adds the name to the version combo and
 * refreshes the trees. Both cancel and a successful submit finish with cleanup followed by
 * PanelNavigator.disposeAddTimetag, and that call order is the same in both paths.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Builds its whole UI in the constructor and places it in the inherited core panel, which the
 * other methods then use as the parent for cursors and error dialogs.
 */
public class CreateTimeTagPanel extends ResultsTabsPanel {
    /** internal components **/
    private final FormPanel form;
    /**
     * Bar of action buttons placed below the form; its panel is emptied by cleanup together with
     * the form's panel.
     */
    private final ControlBar   buttons;

    /**
     * constructor
     */
    public CreateTimeTagPanel() {
        // The long argument is written as a sum and evaluates to 3L; this panel is passed in as
        // the second argument.
        buttons = new ControlBar(0L + 1L + 2L, this);
        // Inline form definition with a single string item whose id is 0, mandatory, not
        // read-only, limited to 128 characters and labelled with the localized Name term.
        // getFirstChild returns the form element, because the XML declaration is not a DOM node.
        Node formRoot = CXmlDocumentFactory.createXMLDoc(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<form>" +
                        "<formItem type=\"string\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Name") +
                        "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +
                        "</form>").getFirstChild();
        // Item id 0 declared above is the key that submit later passes to getItemValue to read the
        // entered name.
        form = new FormPanel(this, null, formRoot);
        //Core
        core = new JPanel(new BorderLayout());
        // Adds a 2 pixel empty margin on every side so the form and the button bar do not touch
        // the panel edge.
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
    }

    //Construction and destruction
    @Override
    public void cleanup() {
        // Traces at level 3, so this message appears only when AppSettings.traceLevel allows that
        // detail.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt ttag]  ", "disposing all " + "internal components of CPanel_CreateAttribute..." );
        // Removes every child of the form and button panels; after this the panel shows nothing
        // and is not rebuilt by any method here.
        form.getRootPanel().removeAll();
        buttons.getButtonPanel().removeAll();
    }

    //Events
    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt ttag]  ", "cancel pressed");
        // Empties the components before the navigator disposes of the panel, the same order that
        // submit uses on success.
        cleanup();
        PanelNavigator.disposeAddTimetag();
    }

    /**
     * Runs all checks and writes in sequence on the calling thread, showing a wait cursor for the
     * whole duration.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt ttag]  ", "submit pressed");
        // Every exit path below has to restore the default cursor, otherwise the panel keeps
        // showing the busy cursor.
        core.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Reads the value of form item 0, the only field defined in the constructor's XML.
        String tagName = form.getItemValue(0);
        // Only an exactly empty string is rejected here; a name made only of spaces has length
        // above zero and passes to the duplicate check.
        if (tagName.length() == 0) {
            // Restored before the error dialog opens so the user is not left with a busy cursor
            // while reading it.
            core.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            CUtils.showErrorMessage(core,
                    AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Empty_name"),
                    AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
                    0);
            // Returns without closing the panel, so the user can correct the name and submit
            // again.
            return;
        }
        else if (ServiceLocator.getReader().countMatching("table_tag", "tag_name", tagName) > 0) {
            // Reached when countMatching reports one or more table_tag rows whose tag_name equals
            // the entered name, so duplicate names are refused before anything is inserted.
            core.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            CUtils.showErrorMessage(core,
                    AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                    0);
            // As with the empty case, the panel stays open and no database row has been written
            // yet.
            return;
        }
        // insertTag returns the id of the new tag, and every later call receives that id converted
        // to a decimal string.
        int tagId = ServiceLocator.getInserter().insertTag(tagName);
        // Records the tag in both directions: sortedTags maps id to name, and the next line maps
        // name to id. For an id of 7 named Release, this gives 7 to Release and Release to 7.
        AppSettings.sortedTags.put(tagId, tagName);
        // After this, each tagging call returns a negative value on failure. A failure is only
        // traced at level 1 and the sequence carries on, so earlier tagging calls stay applied and
        // the tag row remains even if some tables were not tagged.
        AppSettings.sortedLabels.put(tagName, tagId);
        // manage SUT
        if (ServiceLocator.getInserter().tagAllLatestContents("table_sut", "sut_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on sut_id");
        // manage req
        if (ServiceLocator.getInserter().tagAllLatestContents("table_req_int", "requirement_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on requirement_id");
        // manage spec
        if (ServiceLocator.getInserter().tagAllLatestContents("table_spec", "specification_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on specification_id");
        // manage test
        if (ServiceLocator.getInserter().tagAllLatestContents("table_test", "test_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on test_id");
        // manage case
        if (ServiceLocator.getInserter().tagLatestCaseContents("" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on case_id");
        // manage run case
        if (ServiceLocator.getInserter().tagLatestRcaseContents("" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on rcase_id");
        // manage defect
        if (ServiceLocator.getInserter().tagAllLatestContents("table_def_int", "defect_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on defect_id");
        // manage expl
        if (ServiceLocator.getInserter().tagAllLatestContents("table_expl", "expl_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on expl_id");
        // manage sql report
        if (ServiceLocator.getInserter().tagAllLatestContents("table_sqlreport", "sqlreport_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on sqlreport_id");
        // manage asset
        if (ServiceLocator.getInserter().tagAllLatestContents("table_asset", "asset_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on asset_id");
        // manage table_camp_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_camp_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_camp_attach");
        // manage table_case_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_case_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_case_attach");
        // manage table_exec_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_exec_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_exec_attach");
        // manage table_category_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_category_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_category_attach");
        // manage table_company_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_company_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_company_attach");
        // manage table_def_int_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_def_int_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_def_int_attach");
        // manage table_expl_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_expl_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_expl_attach");
        // manage table_folder_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_folder_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_folder_attach");
        // manage table_project_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_project_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_project_attach");
        // manage table_req_int_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_req_int_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_req_int_attach");
        // manage table_sess_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_sess_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_sess_attach");
        // manage table_spec_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_spec_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_spec_attach");
        // manage table_sprint_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_sprint_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_sprint_attach");
        // manage table_sut_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_sut_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_sut_attach");
        // manage table_task_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_task_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_task_attach");
        // manage table_test_attach
        if (ServiceLocator.getInserter().tagAllLatestContents("table_test_attach", "attachment_id", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_test_attach");
        //sut to req link
        if (ServiceLocator.getInserter().tagAllLatestLinks("table_sut_req", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_sut_req");
        //req to spec link
        if (ServiceLocator.getInserter().tagAllLatestLinks("table_req_spec", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_req_spec");
        //spec to test link
        if (ServiceLocator.getInserter().tagAllLatestLinks("table_spec_test", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_spec_test");
        //req to test link
        if (ServiceLocator.getInserter().tagAllLatestLinks("table_req_test", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_req_test");
        //req to req link
        if (ServiceLocator.getInserter().tagAllLatestLinks("table_req_req", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_req_req");
        //spec to spec link
        if (ServiceLocator.getInserter().tagAllLatestLinks("table_spec_spec", "" + tagId) < 0)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt ttag]  ", "create timetag failed on table_spec_spec");
        //update combo
        AppSettings.contentPanel.getVersionPanel().getVersionCombo().addItem(tagName);
        // Runs after the combo already holds the new name, so the refreshed trees are built while
        // the tag is present in the combo and in both maps.
        PanelNavigator.refreshAllTrees(AppSettings.contentPanel);
        // Restores the cursor on the success path, matching the two early returns above.
        core.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Uses the same cleanup then dispose order as cancel, so both ways of closing leave the
        // panel empty.
        cleanup();
        PanelNavigator.disposeAddTimetag();
    }

    /**
     * Gives access to the button bar that was created once in the constructor.
     */
    public ControlBar getButtons() {
        return buttons;
    }

    /**
     * Gives access to the form whose item 0 holds the tag name read by submit.
     */
    public FormPanel getForm() {
        return form;
    }
}
