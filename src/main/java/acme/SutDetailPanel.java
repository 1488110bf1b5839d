/*
 * Shows an editable form for an item whose id is form item 0. On submit it validates the form,
 * writes the changes through the ServiceLocator services, logs the changed fields and updates the
 * tree. The constructor snapshots the form's values, and submit compares the current values with
 * that snapshot to choose which writes and log entries to make. A name change is written on its
 * own, and other attribute changes become a new revision that the item's tag is moved to. After a
 * successful write the tree is either refreshed as a whole or patched locally, with coverage
 * figures recomputed from linked requirement nodes.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class SutDetailPanel extends BasePanel
{
	private ControlBar buttonBar;
	
	final private FormPanel form;

	/**
	 * These are the baseline values read from the form in the constructor, and submit compares
	 * against them. Start and end dates stay "" when the form has no value, which matches how
	 * submit treats null dates.
	 */
	private String originalName = "";
	private String originalDescription = "";
	
	private String originalOwner = "";
	
	private String originalPriority = "";
	private String originalStatus = "";
	
	private String originalCoverage = "";
	
	private String originalStartDate = "";
	private String originalEndDate = "";
	
	private final Vector customFields;
	/**
	 * Custom-field values captured at construction; any difference from the current values forces
	 * a new revision and is logged field by field.
	 */
	private final Vector relations;

	/**
	 * Delegates with edition enabled, so the permission and freeze checks can still hide the
	 * button bar.
	 */
	public SutDetailPanel(ResultsTabsPanel parent, String panelName, Node def)
	{
		this(parent, panelName, def, true);
	}
	
	public SutDetailPanel(ResultsTabsPanel parent, String panelName, Node def, boolean enableEdition)
	{
		super(parent);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sut det  ]  ", "disp panel list constructed");

		// The first argument is true when no version is registered under that plugin key, and the
		// label goes above the form only if isShown reports it.
		InfoLabel info = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.custom_fields", AppSettings.infoArgument));
		// Stored in the buttonBar field so that getButtonBar()
		// returns it.
		this.buttonBar = new ControlBar(0L + 2L, this);
		
		this.form = new FormPanel(parent, panelName, def);
		this.mainPanel = new JPanel(new BorderLayout());
		this.mainPanel.setBorder(AppSettings.panelBorder);
		if (info.isShown())
			this.mainPanel.add(info.getLabel(), BorderLayout.NORTH);
		this.mainPanel.add(this.form.getRootPanel(), BorderLayout.CENTER);
		// The control bar, and with it the submit action, appears only with permission 304,
		// edition enabled and a freeze status of 0. The parent must be a MainWindow or the cast
		// throws.
		if (AppSettings.hasPermission(304) && enableEdition && ((MainWindow)parent).sutInfo.getFreezeStatus() == 0)
			this.mainPanel.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
		
		// Form item indices used here and in submit: 0 id, 1 name, 2 description, 3 coverage, 4
		// owner, 5 priority, 6 status, 7 start date, 8 end date.
		this.originalName = this.form.getItemValue(1);
		this.originalDescription = this.form.getItemValue(2);
		this.originalOwner = this.form.getItemValue(4);
		this.originalPriority = this.form.getItemValue(5);
		this.originalStatus = this.form.getItemValue(6);
		this.originalCoverage = this.form.getItemValue(3);
		if (this.form.getItemValue(7) != null)
			this.originalStartDate = this.form.getItemValue(7);
		if (this.form.getItemValue(8) != null)
			this.originalEndDate = this.form.getItemValue(8);

		this.customFields = this.form.getItemNames();
		this.relations = this.form.getItemValues();
	}
	
	@Override
	public ControlBar getButtonBar()
	{
		return this.buttonBar;
	}
	
	/**
	 * Runs the save in a fixed order: mandatory check, coverage rule, name update, new revision,
	 * change log, then tree update and filter reset. Each failed step returns before later ones,
	 * except a failing sendFormValues.
	 */
	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut det  ]  ", "submit pressed");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
		// An empty mandatory field stops the save before any database call. One field uses the
		// singular term and several use the plural term with a count, listing names from the
		// Vector's text with its brackets removed, e.g. [Owner, Status] shown as Owner, Status.
		Vector missingMandatoryFields = this.form.getMissingMandatoryFields();
		if (missingMandatoryFields.size() > 0)
		{
			CUtils.showErrorMessage(this.mainPanel,
										AppSettings.localization.getTerm("error.title.Operation_impossible"),
										missingMandatoryFields.size() == 1 ?
											(AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingMandatoryFields)) + "</b>") :
											(AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + missingMandatoryFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + missingMandatoryFields)) + "</b>"),
										AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
										JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		/* Retrieving all entered values */
		String idSut = this.form.getItemValue(0);
		String name = this.form.getItemValue(1);
		String description = this.form.getItemValue(2);
		String startDate = this.form.getItemValue(7);
		String endDate = this.form.getItemValue(8);
		String owner = this.form.getItemValue(4);
		String priority = this.form.getItemValue(5);
		String status = this.form.getItemValue(6);
		String newCoverageStatus = this.form.getItemValue(3);
		this.getOwnerPanel().getTreeTableNode();
		Vector customFields = this.form.getItemNames();
		Vector customFieldValues = this.form.getItemValues();

		// The stored coverage limits the new value: a stored "0" forces it back to "0", and a
		// nonzero stored value turns an entered "0" into "100". E.g. stored "50" with "0" entered
		// gives "100", and stored "0" with "30" entered gives "0".
		String statusCoverage = ServiceLocator.getReader().getStatusCoverage(idSut);
		if(statusCoverage.equals("0") && !newCoverageStatus.equals("0"))
		{
			CUtils.showErrorMessage(this.mainPanel,
								AppSettings.localization.getTerm("warning.title.Incorrect_coverage"),
								AppSettings.localization.getTerm("warning.content.Coverage_can_only_be_null"),
								AppSettings.localization.getTerm("warning.resolution.Coverage_set_to_0"),
								JOptionPane.ERROR_MESSAGE);
			newCoverageStatus="0";
		}

		if(!statusCoverage.equals("0") && newCoverageStatus.equals("0"))
		{
			CUtils.showErrorMessage(this.mainPanel,
								AppSettings.localization.getTerm("warning.title.Incorrect_coverage"),
								AppSettings.localization.getTerm("warning.content.Coverage_cannot_be_null", statusCoverage),
								AppSettings.localization.getTerm("warning.resolution.Coverage_set_to_100"),
								JOptionPane.WARNING_MESSAGE);
			newCoverageStatus="100";
		}

		int result;
		// Set only after a write succeeds; it gates the change log and the tree update.
		boolean nodesModified = false;

		/* NAME UPDATE */
		if (!name.equals(this.originalName))
		{
			/* if the name does not exist in the model, modify the database's value! */
			if (ServiceLocator.getReader().countDuplicates(name, description, idSut) > 0)
			{
				// A duplicate for the new name aborts the whole submit, so no other attribute is
				// saved either.
				CUtils.showErrorMessage(this.mainPanel,
												AppSettings.localization.getTerm("error.title.Invalid_name"),
												AppSettings.localization.getTerm("error.content.Item_already_exists"),
												AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
												JOptionPane.ERROR_MESSAGE);
				return;
			}
			else
			{
				// When the rename reports no rows, submit aborts only if checkNodeExistsByType
				// finds the node gone. Otherwise it goes on with the other attributes, and the
				// rename is not counted as a change.
				result = ServiceLocator.getUpdater().updateSutName(idSut, name);
				if (result <= 0)
				{
					if (!TreeNodeUtils.checkNodeExistsByType((short) 2, (short) 11, idSut))
					{
						// Clearing the pending operation and the selection is the abort path
						// shared by the failed writes below.
						AppSettings.pendingOperation = null;
						AppSettings.contentPanel.selectNode(false, null, false);
						return;
					}
				}
				else
					nodesModified = true;
			}
		}

		// Base for the revision number; the change-log texts refer to revision version+1.
		int version = 1;

		/* OTHER ATTRIBUTES UPDATE */
		if (!this.originalDescription.equals(description) || !this.originalOwner.equals(owner) || !this.originalStartDate.equals(startDate == null ? "" : startDate) || !this.originalEndDate.equals(endDate == null ? "" : endDate) || !this.originalPriority.equals(priority) || !this.originalStatus.equals(status) || !this.originalCoverage.equals(newCoverageStatus) || !this.relations.equals(customFieldValues))
		{
			// Reached when any attribute or custom-field value differs from the baseline, with
			// null dates compared as "". The start is pinned to 00:00:01 and the end to 23:59:59,
			// so the range covers both whole days.
			Calendar relationStartDate, relationEndDate;
			if (startDate != null)
			{
				relationStartDate = CCalendarUtils.stringToCalendar(startDate, false);
				relationStartDate.set(Calendar.HOUR_OF_DAY, 0);
				relationStartDate.set(Calendar.MINUTE, 0);
				relationStartDate.set(Calendar.SECOND, 1);
			}
			else
				relationStartDate = null;
			if (endDate != null)
			{
				relationEndDate = CCalendarUtils.stringToCalendar(endDate);
				relationEndDate.set(Calendar.HOUR_OF_DAY, 23);
				relationEndDate.set(Calendar.MINUTE, 59);
				relationEndDate.set(Calendar.SECOND, 59);
			}
			else
				relationEndDate = null;

			try
			{
				// Integer.parseInt throws NumberFormatException for both null and non-numeric
				// text, so either leaves version at 1. A stored "3" gives revision "4" below.
				version = Integer.parseInt(ServiceLocator.getReader().getVersion(idSut));
			}
			catch (NumberFormatException e)
			{
			}

			// Writes the attributes as revision version+1, with "" for absent dates. A
			// non-positive id aborts before the tag or the form values are written.
			int revisionId = ServiceLocator.getInserter().createSutData(idSut, description, relationStartDate != null ? CCalendarUtils.calendarToString(relationStartDate) : "", relationEndDate != null ? CCalendarUtils.calendarToString(relationEndDate) : "", owner, priority, status, "" + (version+1),newCoverageStatus);
			if (revisionId <= 0)
			{
				AppSettings.pendingOperation = null;
				AppSettings.contentPanel.selectNode(false, null, false);
				return;
			}
			else
				nodesModified = true;

			/* update db */
			result = ServiceLocator.getInserter().moveSutTag(idSut, "" + revisionId);
			if (result <= 0)
			{
				AppSettings.pendingOperation = null;
				AppSettings.contentPanel.selectNode(false, null, false);
				return;
			}

			// A negative result clears the pending operation and the selection but does not
			// return. Because nodesModified is already true, the change log and the tree update
			// still run.
			result = ErrorHandler2.sendFormValues(this.form, "" + revisionId, false);
			if (result < 0)
			{
				AppSettings.pendingOperation = null;
				AppSettings.contentPanel.selectNode(false, null, false);
			}
		}

		if (nodesModified)
		{
			// Every log entry from this submit shares one timestamp. Name, description and
			// coverage record old --> new, dates record only the part before the first space, and
			// owner, priority and status refer to the new revision number.
			Calendar current = CCalendarUtils.getTimezonedInstance();

			if (!this.originalName.equals(name))
				ServiceLocator.getInserter().insertChange("11", "" + idSut, CCalendarUtils.calendarToString(current), "" + AppSettings.currentUserId, "15", this.originalName + " --> " + name);

			if (!this.originalDescription.equals(description))
				ServiceLocator.getInserter().insertChange("11", "" + idSut, CCalendarUtils.calendarToString(current), "" + AppSettings.currentUserId, "14", this.originalDescription + " --> " + description);

			// Null dates become "" here, so this check and the date comparison in the local tree
			// update see the same values.
			if (this.originalStartDate == null)
				this.originalStartDate = "";
			if (startDate == null)
				startDate = "";
			if (!this.originalStartDate.equals(startDate))
				ServiceLocator.getInserter().insertChange("11", "" + idSut, CCalendarUtils.calendarToString(current), "" + AppSettings.currentUserId, "97", this.originalStartDate.split(" ")[0] + " --> " + startDate.split(" ")[0]);
			if (this.originalEndDate == null)
				this.originalEndDate = "";
			if (endDate == null)
				endDate = "";
			if (!this.originalEndDate.equals(endDate))
				ServiceLocator.getInserter().insertChange("11", "" + idSut, CCalendarUtils.calendarToString(current), "" + AppSettings.currentUserId, "98", this.originalEndDate.split(" ")[0] + " --> " + endDate.split(" ")[0]);

			if (!this.originalOwner.equals(owner))
				ServiceLocator.getInserter().insertChange("11", "" + idSut, CCalendarUtils.calendarToString(current), "" + AppSettings.currentUserId, "16", "(for more details, check revision r" + (version+1) + ")");

			if (!this.originalPriority.equals(priority))
				ServiceLocator.getInserter().insertChange("11", "" + idSut, CCalendarUtils.calendarToString(current), "" + AppSettings.currentUserId, "8", "(for more details, check revision r" + (version+1) + ")");

			if (!this.originalStatus.equals(status))
				ServiceLocator.getInserter().insertChange("11", "" + idSut, CCalendarUtils.calendarToString(current), "" + AppSettings.currentUserId, "9", "(for more details, check revision r" + (version+1) + ")");

			if (!this.originalCoverage.equals(newCoverageStatus))
				ServiceLocator.getInserter().insertChange("11", "" + idSut, CCalendarUtils.calendarToString(current), "" + AppSettings.currentUserId, "28", this.originalCoverage + " --> " + newCoverageStatus);

			ErrorHandler2.logChangedValues(this.relations, customFieldValues, customFields, current, (short) 11, idSut);
		}

		/* refresh once all database updates are done */
		if (nodesModified)
		{
			// When the tree for type 2 is read-only, the content panel is fully refreshed.
			// Otherwise the existing node is patched in place and reinserted at the index
			// insertIndex gives for the new name.
			if (ServiceLocator.getTreeManager().isReadOnly((short) 2))
			{
				AppSettings.contentPanel.refresh();
			}
			else
			{
				System.err.println("===> modifying the model locally to update an existing node...");

				// Throws if idSut is not numeric or the node is missing from sutNodeIndex.
				FilterableTreeNode sutNode = (FilterableTreeNode)AppSettings.sutNodeIndex.get(NodeInfo2.uniqueIdFor((short) 11, Integer.parseInt(idSut)));

				SutNodeData sutNodeData = (SutNodeData)sutNode.getUserObject();
				sutNodeData.setName(name);
				sutNodeData.setVersion(description);

				// Uses the normalised dates, so a change from null to "" does not refresh the
				// quality tab. parentPanel must be a MainWindow.
				if (!this.originalStartDate.equals(startDate) || !this.originalEndDate.equals(endDate))
				{
					((MainWindow)this.parentPanel).refreshQualityTab();
				}

				// Coverage figures, and the tested and implemented ones below, are recomputed only
				// when coverage changed.
				if (!this.originalCoverage.equals(newCoverageStatus))
				{
					sutNodeData.setCoverage(Short.parseShort(newCoverageStatus));

					// Without status weighting the entered coverage is taken as is with weight 1,
					// e.g. "80" gives weighted coverage 80.0 and rate 80.
					if(!AppSettings.applicationConfigBackup.isCoverageRequirementStatusEnabled())
					{
						sutNodeData.setCoverageWeight((long)1);
						sutNodeData.setWeightedCoverage(Double.parseDouble(newCoverageStatus));
						sutNodeData.setCoverageRate(Short.parseShort(newCoverageStatus));
					}
					else
					{
						// Each linked requirement found in the index adds its priority weight,
						// plus coverage * weight * status percent / 100 to the total. Ids missing
						// from the index, or a null index, add nothing. E.g. coverage 80 with
						// weights 2 and 1 and percents 100 and 50 gives 160 + 40 = 200 over weight
						// 3, so the rate is round(66.7) = 67.
						long completionRate = 0;
						double totalCoverage = 0;
						Hashtable mapping = AppSettings.getRequirementNodeIndex();
						ArrayList idLinkedRequirements = sutNodeData.getLinkedRequirementIds();
						Iterator linkedRequirementIds = idLinkedRequirements.iterator();

						while (linkedRequirementIds.hasNext())
						{
							int linkedRequirementId = ((Integer)linkedRequirementIds.next()).intValue();
							if (mapping != null)
							{
								FilterableTreeNode requirementNode = (FilterableTreeNode)mapping.get(NodeInfo2.uniqueIdFor((short) 4, linkedRequirementId));
								if (requirementNode != null)
								{
									RequirementNode requirement = (RequirementNode)requirementNode.getUserObject();

									completionRate = completionRate + (long)ReportStatusPriority.getPriorityCoverageWeight(requirement.getPriority());
									totalCoverage = totalCoverage +	(Double.parseDouble(newCoverageStatus) * ReportStatusPriority.getPriorityCoverageWeight(requirement.getPriority()) * ReportStatusPriority.getStatusCoveragePercent(requirement.getStatus()) / 100);
								}
							}
						}
						sutNodeData.setCoverageWeight(completionRate);
						sutNodeData.setWeightedCoverage(totalCoverage);

						// When no weight is found, weight and weighted coverage are set to 0 but
						// the rate keeps its previous value.
						if(completionRate > 0)
							sutNodeData.setCoverageRate((short)Math.round(totalCoverage / completionRate));
					}

					// Tested figures sum getLastModified as the weight and getScore as the total,
					// then scale by the node's score. E.g. score 50, total 120 and weight 3 give
					// weighted 60 and rate round(50 * 120 / 100 / 3) = 20.
					long completionRate = 0;
					double totalCoverage = 0;
					Hashtable mapping = AppSettings.getRequirementNodeIndex();
					ArrayList idLinkedRequirements = sutNodeData.getLinkedRequirementIds();
					Iterator linkedRequirementIds = idLinkedRequirements.iterator();

					while (linkedRequirementIds.hasNext())
					{
						int linkedRequirementId = ((Integer)linkedRequirementIds.next()).intValue();
						if (mapping != null)
						{
							FilterableTreeNode requirementNode = (FilterableTreeNode)mapping.get(NodeInfo2.uniqueIdFor((short) 4, linkedRequirementId));
							if (requirementNode != null)
							{
								RequirementNode requirement = (RequirementNode)requirementNode.getUserObject();

								completionRate = completionRate + requirement.getLastModified();
								totalCoverage = totalCoverage +	requirement.getScore();
							}
						}
					}
					sutNodeData.setTestedWeight(completionRate);
					sutNodeData.setWeightedTested((sutNodeData.score * totalCoverage / 100));

					if(completionRate > 0)
						sutNodeData.setTestedRate((short)Math.round(sutNodeData.score * totalCoverage / 100 / completionRate));

					// Implemented figures follow the same pattern from getSize and getWeight
					// scaled by rank, only when the specification lifecycle setting is on.
					if(AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
					{
						long completionRateImplemented = 0;
						double totalCoverageImplemented = 0;
						Hashtable mappingImplemented = AppSettings.getRequirementNodeIndex();
						ArrayList idLinkedRequirementsImplemented = sutNodeData.getLinkedRequirementIds();
						Iterator linkedRequirementIdsImplemented = idLinkedRequirementsImplemented.iterator();

						while (linkedRequirementIdsImplemented.hasNext())
						{
							int linkedRequirementId = ((Integer)linkedRequirementIdsImplemented.next()).intValue();
							if (mappingImplemented != null)
							{
								FilterableTreeNode requirementNode = (FilterableTreeNode)mappingImplemented.get(NodeInfo2.uniqueIdFor((short) 4, linkedRequirementId));
								if (requirementNode != null)
								{
									RequirementNode requirement = (RequirementNode)requirementNode.getUserObject();

									completionRateImplemented = completionRateImplemented + requirement.getSize();
									totalCoverageImplemented = totalCoverageImplemented + requirement.getWeight();
								}
							}
						}
						sutNodeData.setImplementedWeight(completionRateImplemented);
						sutNodeData.setWeightedImplemented((sutNodeData.rank * totalCoverageImplemented/100));

						if(completionRateImplemented > 0)
							sutNodeData.setImplementedRate((short)Math.round(sutNodeData.rank * totalCoverageImplemented / 100 / completionRateImplemented));
					}
				}

				// The index is computed after removeFromParent, so it counts only the remaining
				// siblings.
				FilterableTreeNode parentDatabaseNode = (FilterableTreeNode)sutNode.getParent();
				sutNode.removeFromParent();
				parentDatabaseNode.insert(sutNode, TreeNodeUtils.insertIndex(parentDatabaseNode, name, (short) 11));

				ServiceLocator.getTreeManager();
				TreeNotifier.addNode((short) 2, sutNode);

				AppSettings.contentPanel.refresh();
			}

			/* clean the new filters */
			if (!this.originalName.equals(name))
			{
				AppSettings.requirementFilters.put((short) 1, "*");
				AppSettings.requirementFilters.put((short) 3, "*");
				AppSettings.requirementFilters.put((short) 4, "*");
				AppSettings.specificationFilters.put((short) 1, "*");
				AppSettings.specificationFilters.put((short) 3, "*");
				AppSettings.specificationFilters.put((short) 5, "*");
				AppSettings.testFilters.put((short) 1, "*");
				AppSettings.testFilters.put((short) 2, "*");
				AppSettings.testFilters.put((short) 3, "*");
				AppSettings.testFilters.put((short) 6, "*");
				AppSettings.campaignFilters.put((short) 1, "*");
				AppSettings.campaignFilters.put((short) 3, "*");
				AppSettings.campaignFilters.put((short) 8, "*");
				AppSettings.campaignFilters.put((short) 9, "*");
				AppSettings.executionFilters.put((short) 10, "*");
			}
		}
	}
	
	@Override
	public void dispose()
	{
		if(this.form!=null)
		{
			this.form.cleanupDateChoosers();
		}
	}

	/**
	 * Returns a new set filled from the form's modified values, so duplicates collapse into one
	 * entry.
	 */
	@Override
	public HashSet getModifiedValues()
	{
		HashSet modifiedValues = new HashSet();
		modifiedValues.addAll(this.form.getModifiedValues());

		return modifiedValues;
	}

	/**
	 * Only the form's modified marks are cleared. The baseline fields from the constructor keep
	 * their values, so a later submit still compares against them.
	 */
	@Override
	public void refresh()
	{
		this.form.clearModified();
	}
}
