/*
 * Shows one requirement in an XML-driven form and writes the user's edits back as a new revision.
 * The constructor builds the form and records each field's starting value. submit() compares the
 * current values with that record and then, in order: validates, renames, writes revision data,
 * logs each change, notifies the trigger, and patches or reloads the navigation tree. The recorded
 * values are set only in the constructor and submit() never updates them, so every submit compares
 * against the state the panel opened with. getChangedFields() and clearChanges() delegate change
 * tracking to the form.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xtrigger.CPropertyChange;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Node;

/**
 *  The panel to allow the user to view and edit requirements.
 *
 */

public class RequirementDetailsPanel2 extends BasePanel {

  //A private field to hold the control bar object
  private ControlBar actionBar;

  // The XML form to hold the form panel
  private final FormPanel form;

  // Holds original requirement name
  private String originalName = "";

  // Holds original requirement type
  private String originalType = "";

  // Holds original requirement desc
  private String originalDescription = "";

  // Holds original requirement status
  private String originalStatus = "";

  // Holds original requirement risk
  private String originalRisk = "";

  // Holds original requirement coverage
  private String originalCoverage = "";

  // Holds original risk field values
  private short originalAttr1 = 0;
  private short originalAttr2 = 0;
  private short originalAttr3 = 0;
  private short originalAttr4 = 0;
  private int originalAttr5 = 0;

  // Holds original item names
  private final Vector originalAttachments;

  // Holds original item values
  private final Vector originalTraces;

  /**
   * DispPanelRequirement constructor
   * @param item The panel that will hold the controls
   * @param panelId The panel id
   * @param rawForm The form as an XML DOM Node
   */
  public RequirementDetailsPanel2(ResultsTabsPanel item, String panelId, Node rawForm) {
    // Callers without the flag get a panel whose control bar may be shown.
    this(item, panelId, rawForm, true);
  }

  /**
   * DispPanelRequirement constructor
   * @param item The panel that will hold the controls
   * @param panelId The panel id
   * @param rawForm The form as an XML DOM Node
   * @param isCall A flag telling whether the control bar may be shown
   */
  public RequirementDetailsPanel2(ResultsTabsPanel item, String panelId, Node rawForm, boolean isCall) {
    // The holder passed here is later cast to RequirementTabsPanel to read the freeze status, so
    // it must be of that type.
    super(item);

    //Trace
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp req det  ]  ", "disp panel list constructed");

    // Create the resources
    InfoLabel resInfoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
        AppSettings.localization.getTerm("ads.info.custom_fields", AppSettings.buildCodeOne));
    // The same ControlBar instance is kept in the field for getActionBar() and in a local for
    // adding to the layout below.
    ControlBar resBar = actionBar = new ControlBar(2L, this);

    //Build the form panel
    form = new FormPanel(item, panelId, rawForm);

    // Align the risk label with its field

    for (int i = 0; i < form.getItemsPanel().getComponentCount(); i++) {
      // Scans each row panel directly inside the items panel; components that are not JPanels are
      // passed over.
      Component comp = form.getItemsPanel().getComponent(i);
      if (comp instanceof JPanel) {
        JPanel next = (JPanel) comp;
        for (int j = 0; j < next.getComponentCount(); j++) {
          Component subcomp = next.getComponent(j);
          if (subcomp instanceof JLabel) {
            JLabel label = (JLabel) subcomp;
            // Matches by the localized label text, so the adjustment follows the current language
            // rather than a fixed string.
            if (label.getText().equals(AppSettings.localization.getTerm("label.Risk"))) {
              label.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
              label.setVerticalAlignment(SwingConstants.CENTER);
              // The break only leaves the inner loop, so at most one label per row panel is
              // adjusted, but every row is still scanned.
              break;
            }
          }
        }
      }

    }

    //Instantiate the panel
    mainPanel = new JPanel(new BorderLayout());

    //Set the border to the panel
    mainPanel.setBorder(AppContext.cellBorder);

    // Add the info label
    if (resInfoLabel.isShown()) {
      // The info label is built with a flag for whether the plugin version table has no ALM entry,
      // and it is placed above the form only when isShown() reports it visible.
      mainPanel.add(resInfoLabel.getLabel(), BorderLayout.NORTH);
    }

    //Add the form panel to the panel just created
    mainPanel.add(form.getRootPanel(), BorderLayout.CENTER);

    // The submit bar appears only when permission 404 is granted, the caller allowed it, and the
    // requirement's freeze status is 0; otherwise the panel is view-only because nothing else
    // calls submit().
    if (
        (AppSettings.hasPermission(404)) &&
            isCall &&
            (((RequirementTabsPanel) item).requirement.getFreezeStatus() == 0)) {
      mainPanel.add(resBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    //Save the original values

    originalName = form.getItemValue(2);
    // Form item indexes used throughout: 0 id, 1 alternate type, 2 name, 3 description, 4 status,
    // 5 risk, 6 type, 7 coverage, 8 risk field panel.
    originalRisk = form.getItemValue(5);
    originalStatus = form.getItemValue(4);
    originalDescription = form.getItemValue(3);
    originalType = form.getItemValue(6);
    // Uses the same type rule as submit(): item 6 is kept only when it matches the name of type
    // code 1 ignoring case, otherwise item 1 is used, so the two values compare like for like.
    if (!originalType.equalsIgnoreCase(RequirementUtils.getTypeName((short) 1))) {
      originalType = form.getItemValue(1);
    }
    originalCoverage = form.getItemValue(7);

    // Item 8's core must be a RiskFieldPanel; its four factors and overall value are recorded to
    // detect risk edits.
    originalAttr1 = ((RiskFieldPanel) form.getItem(8).getCore()).getFactorA();
    originalAttr2 = ((RiskFieldPanel) form.getItem(8).getCore()).getFactorB();
    originalAttr3 = ((RiskFieldPanel) form.getItem(8).getCore()).getFactorC();
    originalAttr4 = ((RiskFieldPanel) form.getItem(8).getCore()).getFactorD();
    originalAttr5 = ((RiskFieldPanel) form.getItem(8).getCore()).getValue();

    // Both vectors are kept whole and compared with Vector.equals in submit(), so any difference
    // in order or content counts as a change.
    originalAttachments = form.getItemNames();
    originalTraces = form.getItemValues();

  }

  /**
   * Return the control bar
   * @return The control bar to be displayed as requirement results
   */
  @Override
  public ControlBar getActionBar() {
    return actionBar;
  }

  /**
   * Return the form
   * @return The xml form panel of the frame
   */
  public FormPanel getForm() {
    return form;
  }

  /**
   * Submits the new requirement data
   */

  @Override
  public void submit() {
    //Trace
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp req det  ]  ", "submit pressed");

    // Check if all mandatory fields have been filled
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ",
        "checking if all non-read-only and mandatory fields were filled...");
    // The form returns the names of mandatory fields that are still empty; an empty vector lets
    // the submit go on.
    Vector res = form.getMissingMandatoryFields();

    if (res.size() > 0) {
      // The message picks singular or plural wording by count, and the list text drops the
      // vector's brackets, e.g. [Name, Status] is shown as Name, Status in bold.
      CUtils.showErrorMessage(mainPanel,
          AppSettings.localization.getTerm("error.title.Operation_impossible"), (res.size() == 1) ?
          AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",
          "<b>" + CTextUtils.removeLeadingAndEndingBrackets(res + "")) + "</b>" :
              AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled",
              res.size() + "",
              "<b>" + CTextUtils.removeLeadingAndEndingBrackets(res + "")) + "</b>",
          AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
          JOptionPane.ERROR_MESSAGE);
      // Nothing has been written yet at this point, so leaving here has no side effects.
      return;
    }

    //Get the values needed to update the req
    String name = form.getItemValue(2);
    String itemId = form.getItemValue(0);
    String description = form.getItemValue(3);
    String status = form.getItemValue(4);
    String risk = form.getItemValue(5);
    String type = form.getItemValue(6);
    String covStr = form.getItemValue(7);
    int reqRevision = 1;
    int typeId;
    // Example: if item 6 reads the type-1 name in any case, typeId becomes 10 and type keeps item
    // 6's text; otherwise type is replaced by item 1 and its id is looked up.
    if (type.equalsIgnoreCase(RequirementUtils.getTypeName((short) 1))) {
      typeId = 10;
    } else {
      type = form.getItemValue(1);
      typeId = RequirementUtils.findRequirementTypeId(type);
    }

    // Read the risk field values
    short attr1 = ((RiskFieldPanel) form.getItem(8).getCore()).getFactorA();
    // Factors are read fresh from the panel and compared field by field with the values recorded
    // by the constructor.
    short attr2 = ((RiskFieldPanel) form.getItem(8).getCore()).getFactorB();
    short attr3 = ((RiskFieldPanel) form.getItem(8).getCore()).getFactorC();
    short attr4 = ((RiskFieldPanel) form.getItem(8).getCore()).getFactorD();
    int attr5 = ((RiskFieldPanel) form.getItem(8).getCore()).getValue();

    // Fetch traces for potential revision
    Vector traceNames = form.getItemNames();
    Vector traceValues = form.getItemValues();

    // Check the coverage against the configured coverage
    String configCov =
        (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) ?
        ServiceLocator.getReader().getLifecycleCoverage(itemId) :
            ServiceLocator.getReader().getPlainCoverage(itemId);
    // When the configured coverage is "0", any other entered value is forced to "0" and the user
    // is told with an error dialog; the submit then continues.
    if (configCov.equals("0") && !covStr.equals("0")) {
      CUtils.showErrorMessage(mainPanel,
          AppSettings.localization.getTerm("warning.title.Incorrect_coverage"),
          AppSettings.localization.getTerm("warning.content.Coverage_can_only_be_null"),
          AppSettings.localization.getTerm("warning.resolution.Coverage_set_to_0"),
          JOptionPane.ERROR_MESSAGE);
      covStr = "0";
    }
    // Example: configured coverage "3" and entered "0" makes covStr "100", with a warning dialog;
    // the submit continues with the corrected value.
    if (!configCov.equals("0") && covStr.equals("0")) {
      CUtils.showErrorMessage(mainPanel,
          AppSettings.localization.getTerm("warning.title.Incorrect_coverage"),
          AppSettings.localization.getTerm("warning.content.Coverage_cannot_be_null", configCov),
          AppSettings.localization.getTerm("warning.resolution.Coverage_set_to_100"),
          JOptionPane.WARNING_MESSAGE);
      covStr = "100";
    }

    // Get the parent folder
    NodeInfo2 parentItem =
        (NodeInfo2) ((FilterableTreeNode) getParentPanel().getTreeTableNode().getParent()).getUserObject();
    //Check if name is not same as that of other tests in its parent.
    boolean isRenamed = false;
    // The name is checked only when it differs from the recorded one, so an unchanged name never
    // triggers the duplicate query.
    if (!(name.equals(originalName))) {
      // Counts matches for the new name together with the parent folder id and this requirement's
      // id; any positive count stops the submit before anything is written.
      int itemNbr =
          ServiceLocator.getReader().countMatching("table_req_int", "requirement_name", "" + name,
              "folder_id", "" + (parentItem.getId()),
              "requirement_id", "" + itemId);
      if (itemNbr > 0) {
        CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Invalid_name"),
            AppSettings.localization.getTerm("error.content.Item_already_exists"),
            AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use")
            , JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      // Rename the requirement
      itemNbr = ServiceLocator.getUpdater().updateRequirementName(itemId, name);
      // A positive update count marks the requirement as changed, which later drives logging and
      // the tree refresh.
      if (itemNbr > 0) {
        isRenamed = true;
      } else {
        // Check the requirement still exists
        if (!TreeNodeUtils.checkNodeExistsByType((short) 4, (short) 4, itemId)) {
          // If the rename failed because the requirement no longer exists, the session is dropped
          // and the tree selection cleared; if it still exists, the method goes on with isRenamed
          // left false.
          AppSettings.currentSession = null;
          AppSettings.contentPanel.selectNode(false, null, false);
          return;
        }
      }
    }

    //Check if the values of the requirement were changed
    if ((!originalDescription.equals(description))
        ||
        (!(originalStatus.equals(status)))
        ||
        (!(originalRisk.equals(risk)))
        ||
        (!(originalType.equals(type)))
        ||
        (!(originalCoverage.equals(covStr)))
        ||
        (!(originalTraces.equals(traceValues)))
        ||
        (!(originalAttr1 == attr1))
        ||
        (!(originalAttr2 == attr2))
        ||
        (!(originalAttr3 == attr3))
        ||
        (!(originalAttr4 == attr4))
        ||
        (!(originalAttr5 == attr5))
     ) {
      //Update the requirement values in db
      int auditId;

      try {
        // The last revision comes back as text; when it does not parse, reqRevision stays 1, so
        // the new revision is written as 2.
        reqRevision = Integer.parseInt(
            ServiceLocator.getReader().getLastRevision(itemId));
      } catch (NumberFormatException ignore) {

      }
      // Every value is sent as a string, with the revision one above the last, e.g. a last
      // revision of "4" writes "5"; a positive result is the new audit id.
      auditId = ServiceLocator.getInserter().createRequirementData(itemId, description,
                                                                    "" + typeId, status,
                                                                    risk, covStr, "" + attr1, "" + attr2,
                                                                    "" + attr3, "" + attr4, "" + attr5,
                                                                    "" + (reqRevision + 1));
      if (auditId > 0) {
        isRenamed = true;
      } else {
        // This method does not roll back on failure, so a rename done above stays in place when
        // this step aborts.
        AppSettings.currentSession = null;
        AppSettings.contentPanel.selectNode(false, null, false);
        return;
      }

      // Store the revision id
      int updateResult = ServiceLocator.getInserter().moveRequirementTag(itemId, "" + auditId);
      // Success needs no action; only a non-positive result aborts with the same session reset.
      if (updateResult > 0) {
        ;
      } else {
        AppSettings.currentSession = null;
        AppSettings.contentPanel.selectNode(false, null, false);
        return;
      }

      // Custom form values are stored against the new audit id; only a negative result counts as
      // failure here.
      updateResult = ErrorHandler2.sendFormValues(form, "" + auditId, false);
      if (updateResult < 0) {
        AppSettings.currentSession = null;
        AppSettings.contentPanel.selectNode(false, null, false);
        return;
      }

    }

    //Log the relevant changes
    if (isRenamed) {
      // One timestamp is taken so that all change entries from this submit share the same time.
      Calendar nowCal = CCalendarUtils.getTimezonedInstance();

      // Table 4 = Requirements
      if (!name.equals(originalName)) {
        // Each entry records the old and new value as text, e.g. "Login --> Sign-in" for a rename.
        ServiceLocator.getInserter()
            .insertChange("4", "" + itemId, CCalendarUtils.calendarToString(nowCal),
            "" + AppContext.currentUserId,
                "15", originalName + " --> " + name);
      }
      if (!description.equals(originalDescription)) {
        // The description text itself is not logged; the entry points to the revision number
        // computed above, e.g. r5.
        ServiceLocator.getInserter()
            .insertChange("4", "" + itemId, CCalendarUtils.calendarToString(nowCal),
            "" + AppContext.currentUserId,
                "16", "(for more details, check revision r" + (reqRevision + 1) + ")");
      }
      if (!status.equals(originalStatus)) {
        // Both status values are parsed as shorts and shown through getPriorityName, so a
        // non-numeric value would throw NumberFormatException here.
        ServiceLocator.getInserter()
            .insertChange("4", "" + itemId, CCalendarUtils.calendarToString(nowCal),
            "" + AppContext.currentUserId,
                "85",
                RequirementUtils.getPriorityName(Short.parseShort(originalStatus)) + " --> " +
                    RequirementUtils.getPriorityName(Short.parseShort(status)));
      }
      if (!risk.equals(originalRisk)) {
        // The risk values are parsed as shorts and shown through getStatusName.
        ServiceLocator.getInserter()
            .insertChange("4", "" + itemId, CCalendarUtils.calendarToString(nowCal),
            "" + AppSettings.currentUserId,
                "83", RequirementUtils.getStatusName(Short.parseShort(originalRisk)) + " --> " +
                RequirementUtils.getStatusName(Short.parseShort(risk)));
      }
      if (!type.equals(originalType)) {
        ServiceLocator.getInserter()
            .insertChange("4", "" + itemId, CCalendarUtils.calendarToString(nowCal),
            "" + AppSettings.currentUserId,
                "89", originalType + " --> " + type);
      }
      if (!covStr.equals(originalCoverage)) {
        ServiceLocator.getInserter()
            .insertChange("4", "" + itemId, CCalendarUtils.calendarToString(nowCal),
            "" + AppSettings.currentUserId,
                "28", originalCoverage + " --> " + covStr);
      }
      if (!(attr5 == originalAttr5)) {
        // Only the overall risk score is logged, turned into names by getRiskNameForScore; changes
        // to individual factors are not logged on their own.
        ServiceLocator.getInserter()
            .insertChange("4", "" + itemId, CCalendarUtils.calendarToString(nowCal),
            "" + AppSettings.currentUserId,
                "34", RequirementUtils.getRiskNameForScore(originalAttr5) + " --> " +
                RequirementUtils.getRiskNameForScore(attr5));
      }
      // Custom field changes are logged by comparing the recorded and current value vectors, with
      // the names used for labels.
      ErrorHandler2.logChangedValues(originalTraces, traceValues, traceNames, nowCal,
          (short) 4, itemId);
    }

    // Inform the trigger
    if (AppSettings.trigger != null) {
      // Only a risk change is reported to the trigger; other edits send an empty change list.
      Vector changes = new Vector();
      if (!risk.equals(originalRisk)) {
        changes.add(new CPropertyChange("83", originalRisk, risk));
      }
      // A failed trigger result is only traced and does not undo or stop the submit.
      if (AppSettings.trigger.onRequirementUpdated(Integer.parseInt(itemId), changes)
          .getResult() != 1) {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
            "trigger.onRequirementUpdated() returned a failure!");
      }
    }

    // Refresh the navigation tree
    if (isRenamed) {
      // When the tree manager is enabled for type 4, the whole view is reloaded. Otherwise the
      // tree node is patched in place below.
      if (ServiceLocator.getTreeManager()
          .isReadOnly((short) 4)) {
        AppSettings.contentPanel.refresh();
      } else {

        // Update the node locally
        System.err.println("===> modifying the model locally to update an existing node...");
        // The requirement node is found in the index by its unique id for type 4, then looked up
        // again by that node's own unique id.
        RequirementNode selectedReq = (RequirementNode) ((FilterableTreeNode) AppSettings.requirementNodeIndex.get(
            NodeInfo2.uniqueIdFor((short) 4,
            Integer.parseInt(itemId)))).getUserObject();
        FilterableTreeNode fileNode = (FilterableTreeNode) AppSettings.requirementNodeIndex.get(
            selectedReq.getUniqueId());
        RequirementNode fileItem = (RequirementNode) fileNode.getUserObject();
        fileItem.setName(name);
        // The form's risk value goes into the node's status and the form's status value into its
        // priority; the risk score is cast to short for setParentId.
        fileItem.setStatus(Short.parseShort(risk));
        fileItem.setPriority(Short.parseShort(status));
        fileItem.setParentId((short) attr5);
        // Coverage-derived figures are recomputed only when coverage or status changed, since both
        // feed the score.
        if (!covStr.equals(originalCoverage) || !status.equals(originalStatus)) {
          fileItem.setLevel(Short.parseShort(covStr));
          if (!AppContext.applicationConfigBackup.isCoverageSpecificationStatusEnabled()) {
            // Simple mode: score is coverage times the status weight, e.g. coverage 50 with weight
            // 2 gives 100.0, and kind is the coverage itself.
            fileItem.setLastModified(
                RequirementUtils.getPriorityCoverageWeight(Short.parseShort(status)));
            fileItem.setScore(
                Double.parseDouble(covStr) * RequirementUtils.getPriorityCoverageWeight(Short.parseShort(status))
                );
            fileItem.setKind(Short.parseShort(covStr));
          } else {
            // Weighted mode adds up over linked specifications or tests; links missing from the
            // index are skipped.
            double score = 0;
            long maxScore = 0;
            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
              Hashtable specIx = AppSettings.getSpecificationNodeIndex();
              for (int id : (ArrayList<Integer>) fileItem.getSpecOrTestIds()) {
                if (specIx != null) {
                  FilterableTreeNode specFileNode =
                      (FilterableTreeNode) specIx.get(NodeInfo2.uniqueIdFor(
                      (short) 5,
                      id));
                  if (specFileNode != null) {
                    SpecificationNode spec = (SpecificationNode) specFileNode.getUserObject();
                    maxScore += ReportStatusPriority.getPriorityCoverageWeight(spec.getPriority());
                    // Example: coverage 100 with two specs of weight 2 and 1 and status percents
                    // 100 and 50 gives maxScore 3, score 200 + 50 = 250, and kind round(250 / 3) =
                    // 83.
                    score += Double.parseDouble(covStr) *
                        ReportStatusPriority.getPriorityCoverageWeight(spec.getPriority()) *
                        ReportStatusPriority.getStatusCoveragePercent(spec.getStatus()) / 100;
                  }
                }
              }
            } else {
              Hashtable testIx = AppSettings.getTestNodeIndex();
              for (int id : (ArrayList<Integer>) fileItem.getSpecOrTestIds()) {
                if (testIx != null) {
                  FilterableTreeNode testFileNode =
                      (FilterableTreeNode) testIx.get(NodeInfo2.uniqueIdFor(
                      (short) 6,
                      id));
                  if (testFileNode != null) {
                    TestNode test = (TestNode) testFileNode.getUserObject();
                    // The test percent is the integer average of coverage percent and normalized
                    // executability, e.g. 80 and 60 give 70.
                    int perc = (TestStatusUtils.getCoveragePercent(test.getStatus()) +
                    TestStatusUtils.normalizeStatus(test.getExecutability())) / 2;
                    maxScore += TestStatusUtils.nextLevel(test.getPriority());
                    // The weight-times-percent product is computed in int before scaling, e.g.
                    // level 3, percent 70 and coverage 100 add 100 * 210 / 100 = 210.
                    score += Double.parseDouble(covStr) *
                        (TestStatusUtils.nextLevel(test.getPriority()) * perc) / 100;
                  }
                }
              }
            }
            fileItem.setLastModified(maxScore);
            fileItem.setScore(score);
            // With no linked items maxScore stays 0, so kind keeps its earlier value rather than
            // dividing by zero.
            if (maxScore > 0) {
              fileItem.setKind((short) Math.round(score / maxScore)); // Now computed value
            }
          }
          // Estimated and progress totals are gathered only in lifecycle mode; otherwise both stay
          // 0 and the flags below are left alone.
          double sizeTot = 0;
          long execTot = 0;
          if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            Hashtable specIx = AppSettings.getSpecificationNodeIndex();
            for (int id : (ArrayList<Integer>) fileItem.getSpecOrTestIds()) {
              if (specIx != null) {
                FilterableTreeNode specFileNode =
                    (FilterableTreeNode) specIx.get(NodeInfo2.uniqueIdFor(
                    (short) 5,
                    id));
                if (specFileNode != null) {
                  SpecificationNode spec = (SpecificationNode) specFileNode.getUserObject();
                  execTot += spec.getEstimated();
                  sizeTot += spec.getProgress();
                }
              }
            }
          }
          fileItem.setSize(execTot);
          // Example: kind 50 and sizeTot 40 give weight 20, and with execTot 10 the flags become
          // round(20 / 10) = 2.
          fileItem.setWeight(
              (fileItem.kind * sizeTot) / 100);
          if (execTot > 0) {
            fileItem.setFlags((short) Math.round((fileItem.kind * sizeTot) / 100 / execTot));
          }
        }

        // Each count array marks only this node's own value with a 1, e.g. a risk at position 2
        // gives {0, 0, 1, 0...}; a value not in the list leaves the array all zeros.
        if (AppSettings.applicationConfigBackup.statisticsRequirementsOnRootNodeEnabled ||
            AppSettings.applicationConfigBackup.statisticsRequirementsOnFolderNodesEnabled) {
          // Update status counts for node
          int[] counts = new int[SizeConstants.SMALL_SIZES.length];
          int ix = Arrays.asList(SizeConstants.SMALL_SIZES).indexOf(Short.parseShort(risk));
          if (ix >= 0) {
            counts[ix] = 1;
          }
          fileItem.setStatusCounts(counts);
          counts = new int[SizeConstants.MEDIUM_SIZES.length];
          ix = Arrays.asList(SizeConstants.MEDIUM_SIZES).indexOf(Short.parseShort(status));
          if (ix >= 0) {
            counts[ix] = 1;
          }
          fileItem.setPriorityCounts(counts);
          counts = new int[SizeConstants.LARGE_SIZES.length];
          ix =
              Arrays.asList(SizeConstants.LARGE_SIZES)
              .indexOf(RequirementUtils.getRiskLevelForScore((short) attr5));
          if (ix >= 0) {
            counts[ix] = 1;
          }
          fileItem.setTypeCounts(counts);

        }

        // Reinsert at proper location
        FilterableTreeNode parent = (FilterableTreeNode) fileNode.getParent();
        // The node is removed and reinserted at the index TreeNodeUtils computes from the new
        // name, so a renamed requirement moves to its place among its siblings.
        fileNode.removeFromParent();
        parent.insert(fileNode,
            TreeNodeUtils.insertIndex(parent, name, (short) 4));
        ServiceLocator.getTreeManager();
        TreeNotifier.addNode((short) 4, fileNode);

        AppSettings.contentPanel.refresh();

      }

      // Request a refresh of the dependent views
      if ((!status.equals(originalStatus))
          || (AppSettings.applicationConfigBackup.isCoverageRequirementStatusEnabled()
          && !risk.equals(originalRisk))
          || (!covStr.equals(originalCoverage))) {
        // Dependent views reload when status changes, when coverage changes, or when risk changes
        // while requirement-status coverage is enabled.
        AppSettings.loadStateEW = 1; // Re-load contents
        Vector wb = new Vector();
        wb.add(Short.valueOf((short) 2));
        AppSettings.viewSettings.addThreads(wb);
      }

      // Reset the folder caches
      if (
          !name.equals(originalName)
              || !status.equals(originalStatus)
              || !risk.equals(originalRisk)
              || (!(attr5 == originalAttr5))) {
        // Marking these types with "*" in each tree's changed-type map covers name, status, risk
        // and risk-score changes, because these show outside the requirement tree.
        AppSettings.sutTreeChangedTypes.put((short) 1, "*");
        AppSettings.sutTreeChangedTypes.put((short) 13, "*");
        AppSettings.sutTreeChangedTypes.put((short) 3, "*");
        AppSettings.sutTreeChangedTypes.put((short) 11, "*");

        AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
        AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
        AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

        AppSettings.testTreeChangedTypes.put((short) 1, "*");
        AppSettings.testTreeChangedTypes.put((short) 2, "*");
        AppSettings.testTreeChangedTypes.put((short) 3, "*");
        AppSettings.testTreeChangedTypes.put((short) 6, "*");

        AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 9, "*");

        AppSettings.defectTreeChangedTypes.put((short) 10, "*");
      }
    }
  }

  /**
   * Makes the necessary cleanup before disposing the panel
   */

  @Override
  public void cleanup() {
    if (form != null) {
      // Releases the form's date choosers when the panel is disposed.
      form.cleanupDateChoosers();
    }
  }

  /**
   * Returns a Hashset representing the field names that have been modified
   * from the original requirement.
   * @return a Hashset representing the field names that have been modified
   */
  @Override
  public HashSet getChangedFields() {
    // The form's modified values are copied into a new set, so the caller gets its own set with
    // duplicates collapsed.
    HashSet changedFields = new HashSet();

    changedFields.addAll(form.getModifiedValues());

    return changedFields;
  }

  /**
   * Resets the field names that have been modified from the requirement.
   */
  @Override
  public void clearChanges() {
    // Resets the form's modification tracking that getChangedFields reads from.
    form.clearModified();
  }

}
