/*
 * Builds a two-tab Swing page for creating a new SUT under the node held by the given folder
 * panel, and on submit writes it to the database and adds it to the SUT tree. The constructor
 * turns an XML form description (fixed items plus custom field items) into a FormPanel. It also
 * builds a requirement coverage panel from a copied and indexed requirement tree, and adds a
 * ControlBar strip of buttons. submit validates the form, then runs a chain of database calls in
 * which each checked failure prompts a restart, cleans up and closes the page. On success it
 * either refreshes the whole content panel or computes the new node's coverage, time and result
 * figures locally and inserts the node in sorted order. Cancel, every checked database failure and
 * a successful submit all end with cleanup followed by disposeCreateSut, while validation errors
 * only show a message and leave the page open.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CResultsDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 * CPanel used to create a SUT.
 */
public class SutCreatePanel extends ResultsTabsPanel {

    /**
     * The panel of buttons.
     */
    private final ControlBar actionPanel;
    /**
     * The form used to display details.
     */
    private final FormPanel detailsForm;
    /**
     * The panel used to manage coverage for requirements.
     */
    private final RequirementsPanel requirementsPanel5;

    /**
     * The data of the node that will be the parent.
     */
    private final SutNodeData parentItem = (SutNodeData) treeTableNode.getUserObject();

    /**
     * Public constructor.
     *
     * @param folderDetails the panel holding the parent node.
     */
    public SutCreatePanel(FolderDetailsPanel folderDetails) {
        // The superclass constructor runs before any field initializer, so the parentItem
        // initializer can read the inherited treeTableNode, which by then holds the folder panel's
        // node; parentItem therefore describes the node the new SUT is created under.
        super(folderDetails.getTreeTableNode());

        // the list of buttons at the bottom of this page
        this.actionPanel = new ControlBar(0L + 1L + 2L, this);

        // form for the details in the first tab
        StringBuffer strBuff = new StringBuffer();
        // The form is described as XML text; the id attribute of each formItem is the key that
        // submit later passes to getItemValue, so ids 0, 1, 7, 8, 2, 5 and 6 must stay in step
        // with those reads even though they are not in numeric order here.
        strBuff.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        strBuff.append("<form>");
        // Name starts empty, is mandatory and is limited to 128 characters; submit also rejects a
        // zero-length name with a message of its own.
        strBuff.append("<formItem type=\"string\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"\"    readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
        // Version is prefilled with 1.0, is mandatory and is capped at 64 characters; submit
        // checks the name and version pair for an existing match before creating anything.
        strBuff.append("<formItem type=\"string\" id=\"1\" name=\"" + AppContext.localization.getTerm("label.Version") + "\" value=\"1.0\" readOnly=\"false\" mandatory=\"true\" maxLength=\"64\"/>");
        // Both date items are optional; submit parses a date only when getItemValue returns a
        // non-null value, moving a start date to the first second of its day and a stop date to
        // the last second of its day.
        strBuff.append("<formItem type=\"date\"   id=\"7\" name=\"" + AppContext.localization.getTerm("label.Start_date") + "\" value=\"\"    readOnly=\"false\" mandatory=\"false\"/>");
        strBuff.append("<formItem type=\"date\"   id=\"8\" name=\"" + AppContext.localization.getTerm("label.Stop_date") + "\" value=\"\"    readOnly=\"false\" mandatory=\"false\"/>");
        // The three html items (description, introduction, conclusion) are edited as rich text and
        // passed unchanged to createSutData as the version's text fields.
        strBuff.append("<formItem type=\"html\"   id=\"2\" name=\"" + AppContext.localization.getTerm("label.Description") + "\" value=\"\"    readOnly=\"false\" mode=\"edit\"/>");
        strBuff.append("<formItem type=\"html\"   id=\"5\" name=\"" + AppContext.localization.getTerm("label.Introduction") + "\" value=\"\"    readOnly=\"false\" mode=\"edit\"/>");
        strBuff.append("<formItem type=\"html\"   id=\"6\" name=\"" + AppContext.localization.getTerm("label.Conclusion") + "\" value=\"\"    readOnly=\"false\" mode=\"edit\"/>");
        // Custom field items from the reader are appended while the form element is still open, so
        // they become children of it; their values are saved later by sendFormValues against the
        // new version id, not the SUT id.
        strBuff.append(ServiceLocator.getReader().getCustomFieldFormItems(
                (short) 11, false, -1, 0, true));
        // The closing tag must come after the custom items so that they end up inside the form
        // element.
        strBuff.append("</form>");
        // In DOM the XML declaration is not a child node, so the document's first child is the
        // form element itself, and that element is what gets sorted and handed to FormPanel.
        Node nd = CXmlDocumentFactory.createXMLDoc(strBuff.toString()).getFirstChild();
        // The form node is processed in place, so this call must stay ahead of the FormPanel
        // constructor, which is built from the same node.
        ErrorHandler2.sortFormItemsByPosition(nd);
        // The form is stored in a final field, so submit, cleanup and getDetailsForm all work on
        // this one instance.
        this.detailsForm = new FormPanel(this, null, nd);

        // tree from scripts and a Hashtable to access nodes from their IDs
        FilterableTreeNode originTree =
                ObjectTreeManager.copyTree((short) 4, AppSettings.getRequirementTreeModel());
        // h1 keys nodes by a number and h2 by a string; both start empty and are filled by
        // indexTree from originTree.
        Hashtable<Number, FilterableTreeNode> h1 = new Hashtable<Number, FilterableTreeNode>();
        Hashtable<String, FilterableTreeNode> h2 = new Hashtable<String, FilterableTreeNode>();
        // Indexing must finish before the RequirementsPanel is created, because the panel receives
        // the tree together with its two filled indexes.
        ObjectTreeManager.indexTree(originTree, h1, h2);

        // the panel to manage coverage of requirements
        this.requirementsPanel5 = new RequirementsPanel(this, originTree, h1, h2);

        // now create the global tabbed panel
        final JTabbedPane p4 = new JTabbedPane();
        p4.setFont(AppContext.normalPlainFont);
        p4.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        p4.setBorder(AppContext.panelBorder);
        // The first tab shows the details form's root panel with a preloaded icon, and its tooltip
        // is built from a template term plus a second term.
        p4.addTab(AppContext.localization.getTerm("label.Details"),
                ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
                detailsForm.getRootPanel(),
                AppContext.localization.getTerm("tooltip.item._set", "label.some_details"));
        // The second tab has no icon; submit later reads the items checked in this panel through
        // its tree factory.
        p4.addTab(AppContext.localization.getTerm("element.Requirements"), null,
                requirementsPanel5.getPanel(),
                AppContext.localization.getTerm("tooltip.item._set",
                "element.the_requirements"));

        // now draw the entire panel
        this.core = new JPanel(new BorderLayout());
        // core is inherited rather than declared here; it also serves as the parent component for
        // every error dialog shown by submit.
        this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.core.add(p4, BorderLayout.CENTER);
        // The button panel sits at the bottom of core; cleanup later empties this same panel.
        this.core.add(this.actionPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Cleanup.
     */
    @Override
    public void cleanup() {
        // @debug display debug message
        CTraceUtils.trace(
                (short) 3, AppContext.traceLevel, true, "[panel crt sut ]  ",
                "disposing all internal components of CPanel_CreateSut...");

        // Detaches all child components from the form root and from the button strip; the tabbed
        // pane and the requirements panel are left as they are.
        this.detailsForm.getRootPanel().removeAll();
        this.actionPanel.getButtonPanel().removeAll();
    }

    /**
     * Called when user cancels the modification (actually : returns to the
     * previous page).
     */
    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
                true, "[panel crt sut ]  ", "cancel pressed");
        // cleanup runs before disposeCreateSut, matching the order used on every exit path of
        // submit.
        cleanup();
        // Cancel performs no database work, so nothing entered in the form is kept.
        PanelNavigator.disposeCreateSut();
    }

    /**
     * Called when the user submits the form: creates the SUT and its version
     * in the database, then inserts the new node into the tree.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
                true, "[panel crt sut ]  ", "submit pressed");
        /*
         * check that all the mandatory fields were filled 
         */
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
                true, "[disp def det  ]  ",
                "checking if all non-read-only and mandatory fields were filled...");
        // A non-empty vector of missing mandatory fields stops the submission before anything is
        // read or written.
        final Vector v1 = this.detailsForm.getMissingMandatoryFields();
        if (v1.size() > 0) {
            // Wording depends on the count. The vector's toString gives, for example, "[Name,
            // Version]" when its entries print as Name and Version; the outer brackets are
            // stripped and the text is wrapped in bold tags, so two missing fields show as a bold
            // "Name, Version" with the count 2.
            CUtils.showErrorMessage(
                    this.core,
                    AppSettings.localization.getTerm("error.title.Operation_impossible"),
                    (v1.size() == 1)
                    ? AppContext.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
                    "<b>"
                    + CTextUtils.removeLeadingAndEndingBrackets("" + v1))
                    + "</b>"
                    : AppContext.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled","" + v1.size(), "<b>"
                    + CTextUtils.removeLeadingAndEndingBrackets("" + v1))
                    + "</b>",
                    AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    0);
            // Returns without cleanup so that the user can complete the fields and submit again.
            return;
        }

        /*
         * get values from form
         */
        String sutName_LM = this.detailsForm.getItemValue(0);
        // Each read uses the id given to the matching formItem in the constructor's XML.
        String sutVersion_LM = this.detailsForm.getItemValue(1);
        String startD = this.detailsForm.getItemValue(7);
        String endD = this.detailsForm.getItemValue(8);
        String sutDescription_LOB = this.detailsForm.getItemValue(2);
        String sutIntro_LOB = this.detailsForm.getItemValue(5);
        String sutConcl_LOB = this.detailsForm.getItemValue(6);

        /*
         * check the uniqueness of the version for the current parent 
         */
        boolean containsVersion = false;
        // A zero-length name is refused with its own title, content and resolution texts, and the
        // page stays open.
        if (sutName_LM.length() == 0) {
            CUtils.showErrorMessage(
                    this.core,
                    AppContext.localization.getTerm("error.title.Invalid_name"),
                    AppContext.localization.getTerm("error.content.Empty_name"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                    0);
            return;
        } else {
            // The count query is given only the name and version, with no parent id; any count
            // above zero refuses creation.
            containsVersion = ServiceLocator.getReader().countSutsByNameAndVersion(
                    sutName_LM, sutVersion_LM) > 0;
            if (containsVersion) {
                CUtils.showErrorMessage(
                        this.core,
                        AppContext.localization.getTerm("error.title.Invalid_name"),
                        AppSettings.localization.getTerm("error.content.Item_already_exists"),
                        AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                        0);
                // As with the other validation errors, the method returns without cleanup, so the
                // user can change the name or version and try again.
                return;
            }
        }

        /*
         * generate start and end dates if any
         */
        Calendar startDate = null;
        // A null start value leaves startDate null, and createSutData then receives an empty
        // string instead of a date.
        if (startD != null) {
            // This call passes false as a second argument, unlike the stop-date parse below. The
            // time is then moved to 00:00:01; the milliseconds field is not touched.
            startDate = CCalendarUtils.stringToCalendar(startD, false);
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 1);
        }
        Calendar endDate = null;
        // A null stop value leaves endDate null, and it is sent as an empty string.
        if (endD != null) {
            endDate = CCalendarUtils.stringToCalendar(endD);
            // Setting 23:59:59 makes the stop value cover the whole of its day; the milliseconds
            // field is left as parsed.
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.SECOND, 59);
        }

        /*
         * create the sut in the database
         */
        int newSutId = ServiceLocator.getInserter().createSut(
                "" + this.parentItem.getId(), sutName_LM);
        // createSut receives the parent id as text together with the name, and returns the new SUT
        // id. A value of zero or below means failure: the user is prompted to restart, the page is
        // cleaned up and closed. The same handling repeats after each checked database step below,
        // and rows written by earlier steps are not removed here.
        if (newSutId <= 0) {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateSut();
            return;
        }

        /*
         * create associated info in db (intro, conclusion, description...)
         */
        int newVersionId = ServiceLocator.getInserter().createSutData("" + newSutId, sutVersion_LM,
                startDate != null ? CCalendarUtils.calendarToString(startDate) : "",
                endDate != null ? CCalendarUtils.calendarToString(endDate) : "",
                sutDescription_LOB,
                sutIntro_LOB,
                sutConcl_LOB,
                "1", "0");
        // createSutData receives the new SUT id, the version, each date as text or an empty
        // string, the three html texts and the literal arguments "1" and "0". The returned version
        // id is used for tagging and for custom field values.
        if (newVersionId <= 0) {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateSut();
            return;
        }

        /*
         * update the status of the new version
         */
        if (ServiceLocator.getInserter().tagSut(
                "" + newVersionId, "10") <= 0) {
            // tagSut is called with the version id and the literal "10"; a result of zero or below
            // aborts in the same way.
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateSut();
            return;
        }

        // reqs coverage by SUT
        Vector v7 = ((RequirementTreeFactory) this.requirementsPanel5.getTreeFactory())
                .getCheckedIdsOfType((short) 4);

        /*
         * Create links for the coverage of requirements by the SUT.
         */
        int newCounter3 = ServiceLocator.getInserter().linkRequirementsToSut(v7, "" + newSutId);
        // The number of links made must equal the number of checked requirement ids. An empty
        // selection expects zero and passes, while two checked ids with one link made abort.
        if (newCounter3 != v7.size()) {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateSut();
            return;
        }

        /*
         * finally process form custom data if any
         */
        int res = ErrorHandler2.sendFormValues(this.detailsForm, "" + newVersionId, false);
        // Custom form values are stored against the version id; a result of zero or below aborts.
        if (res <= 0) {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateSut();
            return;
        }

        /*
         * update the timestamp stuff
         */
        Calendar now = CCalendarUtils.getTimezonedInstance();
        // The change record uses the SUT id, the current time as text, the current user id and the
        // name. Its return value is not checked, so a failure at this point does not stop the
        // submission.
        ServiceLocator.getInserter().insertChange(
                "11",
                "" + newSutId,
                CCalendarUtils.calendarToString(now), "" + AppContext.currentUserId, "1", sutName_LM);

        /*
         * finally process trigger coverage
         */
        short newRunStatus = TriggerCoverageProcessor.processItem(
                this, this.core, newSutId, newCounter3 > 0);

        /*
         * now insert the node into the 'sut' branch.
         */
        if (ServiceLocator.getTreeManager().isReadOnly((short) 2)) {
            // When the tree manager reports type 2 as read-only, no node is built locally and the
            // whole content panel is refreshed instead.
            AppSettings.contentPanel.refresh();
        } else {
            // This message goes to standard error every time the local insertion branch runs.
            System.err.println("===> modifying the model locally to insert a new node...");
            // The node data receives type 11, the new ids and texts, and the run status returned
            // by TriggerCoverageProcessor. That processor was told whether at least one
            // requirement link was made. The node also gets a new ArrayList built from the checked
            // ids, and 0.
            SutNodeData newSutData = new SutNodeData((short) 11, newSutId, sutName_LM,
                    sutVersion_LM, newRunStatus, new ArrayList(v7), (short) 0);
            // The node counts itself as one SUT, and its linked-item count equals the number of
            // requirement ids, e.g. 3 when three requirements were checked.
            newSutData.setNbSuts(1);
            newSutData.setNbLinkedItems(newSutData.getRequirementIds().size());

            // compute weights wrt requirements
            if (!AppContext.applicationConfigBackup.isCoverageRequirementStatusEnabled()) {
                // With requirement-status coverage disabled, every requirement is ignored. The sum
                // is fixed at 1 and both coverage and mean equal the node's level, e.g. level 80
                // gives coverage 80.0 and mean 80.
                newSutData.setReqCoverageSum(1L);
                newSutData.setReqCoverage((double) (1 * newSutData.getLevel()));
                newSutData.setReqCoverageMean(newSutData.getLevel());
            } else {
                // With it enabled, each requirement id is looked up in the global requirement
                // index under uniqueIdFor(4, id); ids whose node is missing, or a null index, add
                // nothing. The sum adds the priority weight, and the coverage adds level times
                // weight times status percent over 100. For example, level 10, weight 3 and status
                // 50 percent add 3 to the sum and 15.0 to the coverage.
                double reqCoverage = 0;
                long reqCoverageSum = 0;
                Hashtable nodeIndexForScripts = AppContext.getRequirementNodeIndex();
                Integer aTcId = null;
                FilterableTreeNode nd = null;
                RequirementNode ndd = null;
                for (Iterator<Integer> it = newSutData.getRequirementIds().iterator(); it.hasNext();) {
                    aTcId = it.next();
                    // retrieve node for requirement in the script tree then sumarize coverage for case and time
                    if (nodeIndexForScripts != null) {
                        nd = (FilterableTreeNode) nodeIndexForScripts.get(
                                NodeInfo2.uniqueIdFor((short) 4, aTcId.intValue()));
                        if (nd != null) {
                            ndd = (RequirementNode) nd.getUserObject();
                            reqCoverageSum += ReportStatusPriority.getPriorityCoverageWeight(ndd.getPriority());
                            reqCoverage += (double) newSutData.getLevel() * ReportStatusPriority.getPriorityCoverageWeight(ndd.getPriority())
                                    * ReportStatusPriority.getStatusCoveragePercent(ndd.getStatus()) / 100.0;
                        }
                    }
                }
                newSutData.setReqCoverageSum(reqCoverageSum);
                newSutData.setReqCoverage(reqCoverage);
                // The mean is set only for a positive sum, which avoids dividing by zero; with no
                // matching requirement it stays at whatever the node data already held. For
                // example, 15.0 over 3 gives 5. The round-and-cast to short wraps values above
                // 32767.
                if (reqCoverageSum > 0) {
                    newSutData.setReqCoverageMean((short) Math.round(reqCoverage / reqCoverageSum));
                }
            }

            // compute time spent wrt requirements
            long reqEstimatedTimeSum = 0;
            // Time figures are computed whatever the coverage setting, using the same index
            // lookup. They add up getLastModified as the time sum and getScore as the percentage
            // sum.
            double reqEstimatedTimePctg = 0;
            Hashtable nodeIndexForScripts = AppContext.getRequirementNodeIndex();
            Integer aReqId = null;
            FilterableTreeNode nd = null;
            RequirementNode ndd = null;
            for (Iterator<Integer> it = newSutData.getRequirementIds().iterator(); it.hasNext();) {
                aReqId = it.next();
                // retrieve node for requirement in test tree then sumarize non executed time
                if (nodeIndexForScripts != null) {
                    nd = (FilterableTreeNode) nodeIndexForScripts.get(
                            NodeInfo2.uniqueIdFor((short) 4,
                            aReqId.intValue()));
                    if (nd != null) {
                        ndd = (RequirementNode) nd.getUserObject();
                        reqEstimatedTimeSum += ndd.getLastModified();
                        reqEstimatedTimePctg += ndd.getScore();
                    }
                }
            }
            // The estimated time is the node's score times the summed percentage over 100, e.g.
            // score 200 and summed percentage 30 give 60.0.
            newSutData.setReqEstimatedTimeSum(reqEstimatedTimeSum);
            // this sum is wrt the estimate time of the node hence the weight
            newSutData.setReqEstimatedTime((newSutData.score * reqEstimatedTimePctg) / 100);
            // normalize if non zero
            if (reqEstimatedTimeSum > 0) {
                // This is normalised only when the time sum is positive, e.g. 60.0 over a sum of
                // 40 is 1.5, which Math.round turns into 2.
                newSutData.setReqEstimatedTimeMean((short) Math.round(((newSutData.score * reqEstimatedTimePctg) / 100) / reqEstimatedTimeSum));
            }

            // compute coverage wrt specifications
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                // Specification figures are computed only when the specification lifecycle option
                // is on; otherwise the node's specification fields are not set here.
                long spCoverageSum = 0;
                double spCoverage = 0;
                Hashtable nodeIndexForScripts2 = AppContext.getRequirementNodeIndex();
                Integer aSpId = null;
                FilterableTreeNode nd4 = null;
                RequirementNode ndd4 = null;
                for (Iterator<Integer> it = newSutData.getRequirementIds().iterator(); it.hasNext();) {
                    aSpId = it.next();
                    // retrieve node for requirement in the script tree then sumarize execution coverage and sum nb of specs in coverage
                    if (nodeIndexForScripts2 != null) {
                        nd4 = (FilterableTreeNode) nodeIndexForScripts2.get(
                                NodeInfo2.uniqueIdFor((short) 4, aSpId.intValue()));
                        if (nd4 != null) {
                            ndd4 = (RequirementNode) nd4.getUserObject();
                            spCoverageSum += ndd4.getSize();
                            spCoverage += ndd4.getWeight();
                        }
                    }
                }
                newSutData.setSpecCoverageSum(spCoverageSum);                                         // sum of weights in number of coverage
                // The specification coverage is rank times the summed weight over 100, e.g. rank
                // 50 and weight 40 give 20.0.
                newSutData.setSpecCoverage(newSutData.rank * spCoverage / 100);                     // coverage weight wrt size of self
                if (spCoverageSum > 0) {
                    // The mean is set only for a positive size sum, e.g. 20.0 over 8 is 2.5, which
                    // rounds to 3.
                    newSutData.setSpecCoverageMean((short) Math.round(newSutData.rank * spCoverage
                            / 100 / spCoverageSum));        // coverage mean wrt size of self
                }
            }

            // compute result info if ALM is loaded and the preference is activated
            HashMap resultsMap = null;
            // Results are loaded only when the plugin key checked here has a version entry and
            // quality in the SUT tree is enabled; otherwise resultsMap stays null and every status
            // count becomes zero.
            if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null
                    && AppContext.applicationConfigBackup.qualityInSutTreeEnabled) {
                // The active tab index picks the SQL text. Indexes 1 and 4 sum comparison results
                // directly and use IF, indexes 2 and 3 use CASE WHEN expressions yielding 0 or 1,
                // and any other index loads nothing.
                if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
                    if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                        // coveringSut lists the distinct sut and case pairs reached from this SUT
                        // through requirement, specification and test links. resultsOnSut keeps,
                        // for each sut and case, the result of the execution with the latest
                        // timestamp. The left join keeps covered cases that have no such
                        // execution, and the outer query sums five counters per sut_id.
                        String sql = "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM "
                                + "    ( "
                                + "\tSELECT coveringSut.sut_id, coveringSut.case_id,  "
                                + "\t       testcase_exec_result=1 AS success,  " // only non null fields are counted
                                + "\t       testcase_exec_result=2 AS failure,  "
                                + "\t       testcase_exec_result=3 AS indefinite,  "
                                + "\t       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, " // null is when no relationship between sut and case exists
                                + "\t       testcase_exec_result=4 AS notexecutable  "
                                + "\tFROM  "
                                + "\t    ( "
                                + "\t\t   SELECT DISTINCT sut_id, case_id "
                                + "\t\t   FROM table_sut_req, table_req_spec, table_spec_test, "
                                + "               table_sut_req_tag, table_req_spec_tag, table_spec_test_tag, "
                                + "               table_case "
                                + "          WHERE sut_id=#sut_id# #condition_current_link_sut_req_spec_test# "
                                + "\t\t   AND table_spec_test.test_id=table_case.test_id "
                                + "\t    ) coveringSut "
                                + "\t    LEFT JOIN  "
                                + "\t    ( "
                                + "\t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result "
                                + "\t\tFROM table_sess, "
                                + "\t\t     table_exec, "
                                + "\t\t     ( "
                                + "\t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime "
                                + "\t\t\tFROM table_exec, table_sess "
                                + "\t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id "
                                + "           #filter_ne# "
                                + "           #filter_na# "
                                + "\t\t\tGROUP BY sut_id, case_id "
                                + "\t\t      ) executedOnSut "
                                // cross tables table_sess and table_exec to find the result of the last execution of any case on any sut
                                + "\t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id "
                                + "\t\tAND table_sess.sut_id = executedOnSut.sut_id "
                                + "\t\tAND table_exec.case_id = executedOnSut.case_id "
                                + "\t\tAND table_exec.timestamp = executedOnSut.maxTime "
                                + "\t    ) resultsOnSut "
                                // join coveringSut with resultsOnSut on sut_id and case_id
                                + "\t    ON resultsOnSut.sut_id = coveringSut.sut_id "
                                + "\t    AND resultsOnSut.case_id = coveringSut.case_id "
                                + "    ) stats GROUP BY sut_id";
                        // replaceAll treats its first argument as a regular expression; these
                        // placeholders contain only letters, underscores and #, so they match
                        // literally. The link condition comes from SqlQueryBuilder for the current
                        // timetag id.
                        sql = sql.replaceAll(
                                "#condition_current_link_sut_req_spec_test#",
                                SqlQueryBuilder.sutReqSpecTestCondition("" + AppContext.currentTimetagId));
                        sql = sql.replaceAll("#sut_id#", "" + newSutData.getId());
                        // Rows with result 0 are excluded from the latest-execution search, so an
                        // execution with result 0 cannot be the one picked as latest.
                        sql = sql.replaceAll("#filter_ne#", "AND testcase_exec_result<>0");
                        // When not-executable results count as significant in history, result 4
                        // rows stay in the latest-execution search; otherwise they are filtered
                        // out as well.
                        if (AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory()) {
                            sql = sql.replaceAll("#filter_na#", "");
                        } else {
                            sql = sql.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
                        }
                        TreeNotifier treeManager = ServiceLocator.getTreeManager();
                        ServiceLocator.getTreeManager();
                        // loadMap is called with code 1031 and the finished SQL; below, its values
                        // are read as CResultsDescriptor entries looked up by SUT id.
                        resultsMap = treeManager.loadMap((short) 1031, sql);
                    } else {
                        // Same query as above, except that coverage goes straight from
                        // requirements to tests without specifications, and it uses the matching
                        // condition builder and placeholder.
                        String sql = "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM " + "    ( " + "\tSELECT coveringSut.sut_id, coveringSut.case_id,  " + "\t       testcase_exec_result=1 AS success,  " // only non null fields are counted
                                + "\t       testcase_exec_result=2 AS failure,  " + "\t       testcase_exec_result=3 AS indefinite,  " + "\t       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, " // null is when no relationship between sut and case exists
                                + "\t       testcase_exec_result=4 AS notexecutable  " + "\tFROM  " + "\t    ( " + "\t\t   SELECT DISTINCT sut_id, case_id " + "\t\t   FROM table_sut_req, table_req_test, " + "               table_sut_req_tag, table_req_test_tag, " + "               table_case "
                                + "          WHERE sut_id=#sut_id# #condition_current_link_sut_req_test# " + "\t\t   AND table_req_test.test_id=table_case.test_id " + "\t    ) coveringSut " + "\t    LEFT JOIN  " + "\t    ( " + "\t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result " + "\t\tFROM table_sess, " + "\t\t     table_exec, " + "\t\t     ( " + "\t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime "
                                + "\t\t\tFROM table_exec, table_sess " + "\t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id "
                                + "           #filter_ne# " + "           #filter_na# " + "\t\t\tGROUP BY sut_id, case_id " + "\t\t      ) executedOnSut " // cross tables table_sess and table_exec to find the result of the last execution of any case on any sut
                                + "\t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id " + "\t\tAND table_sess.sut_id = executedOnSut.sut_id " + "\t\tAND table_exec.case_id = executedOnSut.case_id " + "\t\tAND table_exec.timestamp = executedOnSut.maxTime " + "\t    ) resultsOnSut " // join coveringSut with resultsOnSut on sut_id and case_id
                                + "\t    ON resultsOnSut.sut_id = coveringSut.sut_id " + "\t    AND resultsOnSut.case_id = coveringSut.case_id " + "    ) stats GROUP BY sut_id";
                        sql = sql.replaceAll("#condition_current_link_sut_req_test#", SqlQueryBuilder.sutReqTestCondition("" + AppContext.currentTimetagId));
                        sql = sql.replaceAll("#sut_id#", "" + newSutData.getId());
                        sql = sql.replaceAll("#filter_ne#", "AND testcase_exec_result<>0");
                        if (AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory()) {
                            sql = sql.replaceAll("#filter_na#", "");
                        } else {
                            sql = sql.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
                        }
                        TreeNotifier treeManager = ServiceLocator.getTreeManager();
                        ServiceLocator.getTreeManager();
                        resultsMap = treeManager.loadMap((short) 1031, sql);
                    }
                } else if (AppContext.activeTabIndex == 2 || AppContext.activeTabIndex == 3) {
                    if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                        // Same structure as the first query with specifications, but each counter
                        // is a CASE WHEN yielding 1 or 0, and not-executed is also a CASE instead
                        // of IF.
                        String sql = "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM "
                                + "    ( "
                                + "\tSELECT coveringSut.sut_id, coveringSut.case_id,  "
                                + "\t       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, "
                                + "\t       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, "
                                + "\t       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, "
                                + "\t       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, " // null is when no relationship between sut and case exists
                                + "\t       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable "
                                + "\tFROM  "
                                + "\t    ( "
                                + "\t\t   SELECT DISTINCT sut_id, case_id "
                                + "\t\t   FROM table_sut_req, table_req_spec, table_spec_test, "
                                + "               table_sut_req_tag, table_req_spec_tag, table_spec_test_tag, "
                                + "               table_case "
                                + "          WHERE sut_id=#sut_id# #condition_current_link_sut_req_spec_test# "
                                + "\t\t   AND table_spec_test.test_id=table_case.test_id "
                                + "\t    ) coveringSut "
                                + "\t    LEFT JOIN  "
                                + "\t    ( "
                                + "\t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result "
                                + "\t\tFROM table_sess, "
                                + "\t\t     table_exec, "
                                + "\t\t     ( "
                                + "\t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime "
                                + "\t\t\tFROM table_exec, table_sess "
                                + "\t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id "
                                + "           #filter_ne# "
                                + "           #filter_na# "
                                + "\t\t\tGROUP BY sut_id, case_id "
                                + "\t\t      ) executedOnSut "
                                // cross tables table_sess and table_exec to find the result of the last execution of any case on any sut
                                + "\t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id "
                                + "\t\tAND table_sess.sut_id = executedOnSut.sut_id "
                                + "\t\tAND table_exec.case_id = executedOnSut.case_id "
                                + "\t\tAND table_exec.timestamp = executedOnSut.maxTime "
                                + "\t    ) resultsOnSut "
                                // join coveringSut with resultsOnSut on sut_id and case_id
                                + "\t    ON resultsOnSut.sut_id = coveringSut.sut_id "
                                + "\t    AND resultsOnSut.case_id = coveringSut.case_id "
                                + "    ) stats GROUP BY sut_id";
                        sql = sql.replaceAll(
                                "#condition_current_link_sut_req_spec_test#",
                                SqlQueryBuilder.sutReqSpecTestCondition("" + AppContext.currentTimetagId));
                        sql = sql.replaceAll("#sut_id#", "" + newSutData.getId());
                        sql = sql.replaceAll("#filter_ne#", "AND testcase_exec_result<>0");
                        if (AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory()) {
                            sql = sql.replaceAll("#filter_na#", "");
                        } else {
                            sql = sql.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
                        }
                        TreeNotifier treeManager = ServiceLocator.getTreeManager();
                        ServiceLocator.getTreeManager();
                        resultsMap = treeManager.loadMap((short) 1031, sql);
                    } else {
                        // CASE WHEN form of the query without specifications, with the same
                        // placeholder replacements as its IF counterpart.
                        String sql = "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM " + "    ( " + "\tSELECT coveringSut.sut_id, coveringSut.case_id,  " + "\t       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, " + "\t       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, " + "\t       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, " + "\t       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, " // null is when no relationship between sut and case exists
                                + "\t       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable " + "\tFROM  " + "\t    ( " + "\t\t   SELECT DISTINCT sut_id, case_id " + "\t\t   FROM table_sut_req, table_req_test, " + "               table_sut_req_tag, table_req_test_tag, " + "               table_case "
                                + "          WHERE sut_id=#sut_id# #condition_current_link_sut_req_test# " + "\t\t   AND table_req_test.test_id=table_case.test_id " + "\t    ) coveringSut " + "\t    LEFT JOIN  " + "\t    ( " + "\t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result " + "\t\tFROM table_sess, " + "\t\t     table_exec, " + "\t\t     ( " + "\t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime "
                                + "\t\t\tFROM table_exec, table_sess " + "\t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id "
                                + "           #filter_ne# " + "           #filter_na# " + "\t\t\tGROUP BY sut_id, case_id " + "\t\t      ) executedOnSut " // cross tables table_sess and table_exec to find the result of the last execution of any case on any sut
                                + "\t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id " + "\t\tAND table_sess.sut_id = executedOnSut.sut_id " + "\t\tAND table_exec.case_id = executedOnSut.case_id " + "\t\tAND table_exec.timestamp = executedOnSut.maxTime " + "\t    ) resultsOnSut " // join coveringSut with resultsOnSut on sut_id and case_id
                                + "\t    ON resultsOnSut.sut_id = coveringSut.sut_id " + "\t    AND resultsOnSut.case_id = coveringSut.case_id " + "    ) stats GROUP BY sut_id";
                        sql = sql.replaceAll("#condition_current_link_sut_req_test#", SqlQueryBuilder.sutReqTestCondition("" + AppContext.currentTimetagId));
                        sql = sql.replaceAll("#sut_id#", "" + newSutData.getId());
                        sql = sql.replaceAll("#filter_ne#", "AND testcase_exec_result<>0");
                        if (AppContext.applicationConfigBackup != null && AppContext.applicationConfigBackup.isNotExecutableSignificantResultInHistory()) {
                            sql = sql.replaceAll("#filter_na#", "");
                        } else {
                            sql = sql.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
                        }
                        TreeNotifier treeManager = ServiceLocator.getTreeManager();
                        ServiceLocator.getTreeManager();
                        resultsMap = treeManager.loadMap((short) 1031, sql);
                    }
                }
            }
            CResultsDescriptor projRes = null;
            if (resultsMap != null) {
                projRes = (CResultsDescriptor) resultsMap.get(newSutData.getId());
            }
            // A null map, or no row for this SUT, gives all-zero counts. A SUT with no covered
            // case produces no row after the GROUP BY, so this is the usual result for a newly
            // created SUT.
            if (projRes == null) {
                projRes = new CResultsDescriptor(0, 0, 0, 0, 0);
            }
            // The five counts are copied in a fixed order: success, failure, indefinite, not
            // executed, not executable.
            newSutData.setStatusCounts(
                    projRes.nbSuccess,
                    projRes.nbFailure,
                    projRes.nbIndefinite,
                    projRes.nbNotExecuted,
                    projRes.nbNotExecutable);

            // create the new node for it
            FilterableTreeNode newSut = new FilterableTreeNode(newSutData);

            // find the parent node
            final FilterableTreeNode parentNode = (FilterableTreeNode) AppContext.sutNodeIndex.get(
                    this.parentItem.getUniqueId());

            // finally insert the new node at its sorted position
            parentNode.insert(newSut,
                    TreeNodeUtils.insertIndexByKey(
                    parentNode, sutName_LM, sutVersion_LM, (short) 11));

            // notify the data model
            ServiceLocator.getTreeManager();
            // Before this call, the parent was found in sutNodeIndex by parentItem's unique id,
            // and the new node was inserted at the index computed from its name, version and type
            // 11. addNode for type 2 then reports the inserted node, and the node is selected by
            // its unique id.
            TreeNotifier.addNode((short) 2, newSut);

            // select the new node and load its descendants if any
            AppContext.contentPanel.selectNode(
                    false,
                    NodeInfo2.uniqueIdFor(
                    (short) 11, newSutId),
                    true);
        }

        /*
         * Invalidate cache so that next time a lookup is performed fresh data
         * are reloaded from database if any.
         */
        AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
        // The "*" entries are added on both the read-only and the local-insert branch, for one
        // requirement tree type, four campaign tree types and one defect tree type.
        AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
        AppSettings.defectTreeChangedTypes.put((short) 10, "*");

        // finally cleanup and switch back to the previous panel
        cleanup();
        // A successful submission ends the same way as cancel: cleanup, then disposeCreateSut.
        PanelNavigator.disposeCreateSut();
    }

    /**
     * Accessor for the control bar.
     */
    public ControlBar getControlBar() {
        // Returns the ControlBar created in the constructor; the field is final, so this is always
        // the same instance.
        return this.actionPanel;
    }

    /**
     * Accessor for the details form.
     */
    public FormPanel getDetailsForm() {
        // Returns the same FormPanel instance that submit reads and cleanup empties.
        return this.detailsForm;
    }
}
