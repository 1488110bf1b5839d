/*
 * Imports an XML tree of folders and specifications into the database on a SwingWorker background
 * thread, then reports the counts when the work ends. doInBackground loads the custom-field maps
 * and the locked-item list into shared state and walks the XML. importRootFolders creates or
 * reuses each top-level folder, importFolders recurses into nested folders, and
 * importSpecifications creates, updates or synchronizes the specifications in each folder. Most
 * database writes add to the worker's counters; a failed insert calls
 * ImportTaskUtils.notifySpecificationsImportFailure and stops the current walk. The job supplies
 * the XML, flags, lookup maps and a state object that is polled for each specification and set to
 * 4 at the end, and done() shows the counters.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.LoginScreen;

import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.SwingWorker;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bound to one job for its whole life. The fields below hold the state and results of a single run
 * and are never reset.
 */
class SpecificationImportWorker extends SwingWorker {
	/**
	 * Shared with the code that created the worker. This class reads xmlNode, importableIds,
	 * projectId, importSpecifications and the id maps, and writes pendingItems, progressValue,
	 * message and state.
	 */
	final TestLinkImportThread job;

	/**
	 * Set true in doInBackground before the walk and again for each specification.
	 * importSpecifications tests it together with state 1.
	 */
	boolean started = false;
	/**
	 * Tallies reported by done(). successCount grows once for each folder, access-rights batch,
	 * content row, tag or external id that was written successfully.
	 */
	int successCount;
	/**
	 * Counts failed inserts, access-right count mismatches and an unchecked exception that escapes
	 * the walk.
	 */
	int errorCount;
	/**
	 * Grows only in the two update paths, after moveSpecificationTag has linked a new content
	 * revision. Creating a specification does not add to it.
	 */
	int insertedSpecCount;
	/**
	 * Counts failed renames and moves, and failed moveSpecificationTag calls.
	 */
	int syncErrorCount;
	/**
	 * Both tables are keyed by custom field name and stay null until doInBackground fills them.
	 * They are passed to every sendCustomFieldValues call.
	 */
	Hashtable customFieldIds = null;
	Hashtable customFieldTypes = null;

	SpecificationImportWorker(TestLinkImportThread job) {
		super();
		this.job = job;
	}

	@Override
	public Object doInBackground() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing specifications...");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------");
		// Set before any specification is read, so the first state check in importSpecifications
		// already treats state 1 as a stop.
		started = true;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
		String customFieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short) 5, false, 0, 0);
		// Both tables come from the same XML and share the "name" key, one mapping to "id" and the
		// other to "type". Imported custom fields are therefore matched by name alone.
		customFieldIds = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "id");
		customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "type");

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving locked items...");
		// Kept on the job so the synchronization branch can skip any specification whose id
		// appears in this collection.
		job.pendingItems = ServiceLocator.getReader().getSpecificationObjects();

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Existing Specification Custom Fields");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + customFieldIds);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + customFieldTypes);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Existing locked Specifications");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Ids       ==> " + job.pendingItems);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
		// An unchecked exception from the walk counts as one error, then control falls through.
		// The trees are still refreshed and the final state is still published.
		try {
			importRootFolders(job.xmlNode);
		} catch (RuntimeException ex) {
			errorCount++;
			ex.printStackTrace();
		}
		job.message = "refreshing trees...";
		if (AppSettings.showGrid) {
			AppSettings.contentPanel.refresh();
		}
		// notify requires holding the monitor of job.state, or it throws
		// IllegalMonitorStateException. It wakes one thread waiting on that object after the state
		// becomes 4.
		synchronized (job.state) {
			job.state.setState((short) 4);
			job.state.notify();
		}
		return null;
	}

	@Override
	public void done() {
		// SwingWorker calls done on the event dispatch thread after doInBackground has returned,
		// so the counters shown are the final tallies.
		ImportTaskUtils.showImportStatus("import.excel.Specifications", successCount, errorCount, insertedSpecCount, syncErrorCount);
	}

	/**
	 * Handles each "folder" child of docNode as a root folder. If there are none, it reports a
	 * format error and writes nothing. For each root, it reuses or creates the folder, imports its
	 * subfolders and then its own specifications. An insert failure, or a true result from
	 * importSpecifications, returns at once. In both cases LoginScreen.grantFolderAccess is
	 * skipped, because it runs only after every root folder has finished.
	 */
	private void importRootFolders(Node docNode) {
		NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(docNode, "folder");
		if (nodeList.getLength() <= 0) {
			ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization
					.getTerm("error.content.Missing_folder"), job.state, true);
			return;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// A missing "name" attribute makes getNamedItem return null and throws
			// NullPointerException, which reaches the catch in doInBackground. The cleaned name is
			// cut to 128 characters, so a 200-character name keeps its first 128.
			String folderName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(node.getAttributes().getNamedItem("name").getNodeValue()), 128);
			String folderDesc = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(node,
					"description")));
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating root folder: " + folderName);
			// Root folders are looked up by name under the fixed parent value "4" and category
			// "1", the same values used for the insert below. A folder found here is reused as it
			// is, with no access rights and no change record added.
			int folderId = ServiceLocator.getReader().findFolderId("table_folder", "folder_name", folderName, "folder_id_2",
					"4", "category_id", "1");
			if (folderId > 0) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + folderName + " already exists (id="
						+ folderId + ")");
			} else {
				folderId = ServiceLocator.getInserter().insertCategoryFolder(folderName, "4", "1",
						folderDesc);
				// A failed root-folder insert ends the whole import; later root folders are not
				// attempted.
				if (folderId <= 0) {
					errorCount++;
					ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
							.getTerm("error.content.Sql_error"), job.state, true);
					return;
				}
				successCount++;
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted root folder " + folderName + " - id=" + folderId);

				// Grants the new folder to every id in job.importableIds. If fewer rows come back,
				// for example 2 for 3 ids, one error is counted but the import goes on. A full
				// match adds one success.
				if (job.importableIds.size() > 0) {
					int rows = ServiceLocator.getInserter().addUserGroupsToFolder(job.importableIds, "" + folderId);
					if (rows != job.importableIds.size()) {
						errorCount++;
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
								"number of inserted access rights: " + rows + " - should be " + job.importableIds.size() + " !!!");
					} else {
						successCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " in user's user groups");
					}
				}
				Calendar cal = CCalendarUtils.getTimezonedInstance();
				// Records the folder creation in the change log under type "3". The return value
				// is not checked, so a failed log write does not stop the import.
				ServiceLocator.getInserter().insertChange("3", "" + folderId, CCalendarUtils.calendarToString(cal),
						"" + AppContext.currentUserId, "1", "(import)");
			}
			// At root level, subfolders are imported before the root's own specifications.
			// importFolders uses the opposite order.
			importFolders(node, folderId);
			if (importSpecifications(node, folderId)) {
				return;
			}
		}
		LoginScreen.grantFolderAccess();
	}

	/**
	 * Imports the "folder" children of node under parentRootId, depth first, applying the same
	 * reuse-or-create, access-rights and change-log steps as the root level. It returns nothing,
	 * so a failure or stop here only ends the loop at this level.
	 */
	private void importFolders(Node node, int parentRootId) {
		Node cNode;
		NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(node, "folder");
		for (int i = 0; i < nodeList.getLength(); i++) {
			cNode = nodeList.item(i);
			String folderName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cNode.getAttributes().getNamedItem("name").getNodeValue()), 128);
			String folderDesc = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(cNode,
					"description")));
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating folder: " + folderName);
			// Same lookup as for root folders, but the parent key is the real parent id instead of
			// "4". Equal names under different parents therefore stay separate folders.
			int folderId = ServiceLocator.getReader().findFolderId("table_folder", "folder_name", folderName, "folder_id_2", "" + parentRootId,
					"category_id", "1");
			if (folderId > 0) {
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "folder " + folderName + " already exists (id=" + folderId + ")");
			} else {
				folderId = ServiceLocator.getInserter().insertCategoryFolder(folderName, "" + parentRootId, "1", folderDesc);
				if (folderId <= 0) {
					errorCount++;
					ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
							.getTerm("error.content.Sql_error"), job.state, true);
					// Abandons the remaining siblings at this level only; callers further up
					// continue with their own loops.
					return;
				}
				successCount++;
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " - id=" + folderId);

				if (job.importableIds.size() > 0) {
					int rows = ServiceLocator.getInserter().addUserGroupsToFolder(job.importableIds, "" + folderId);
					if (rows != job.importableIds.size()) {
						errorCount++;
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
								"number of inserted access rights: " + rows + " - should be " + job.importableIds.size() + " !!!");
					} else {
						successCount++;
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " in user's user groups");
					}
				}
				Calendar cal = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("3", "" + folderId, CCalendarUtils.calendarToString(cal),
						"" + AppContext.currentUserId, "1", "(import)");
			}
			// This folder's specifications are handled before its subfolders, so a stop here
			// prevents the deeper recursion below.
			if (importSpecifications(cNode, folderId)) {
				return;
			}
			// The recursion depth follows the nesting of "folder" elements in the XML.
			importFolders(cNode, folderId);
		}
	}

	/**
	 * Imports the "specification" children of rootNode into folder parentFolderId. It returns true
	 * to tell callers to stop, either because the job state no longer allows work or because a
	 * write failed. It returns false once every node has been handled, including at once when
	 * there are none, in which case the state is never read.
	 */
	private boolean importSpecifications(Node rootNode, int parentFolderId) {
		short state;
		NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode, "specification");
		for (int i = 0; i < nodeList.getLength(); i++) {
			synchronized (job.state) {
				// Read under the lock because another thread changes job.state. The copy is then
				// tested outside the lock.
				state = job.state.getState();
			}
			// Checked case by case, only state 2 lets the loop continue. States 4 and 1 are caught
			// by the first test (started is already true), and every other value by the second.
			if (state == 4
					|| (started && state == 1)) {
				return true;
			} else if (state != 2) {
				return true;
			}
			started = true;

			int specId;
			int specFolderId;
			int specContentId;
			String specNewName;
			Node nNode;
			String specificationId = null;
			String specificationExternalId = null;
			String specificationDesc = null;
			// Defaults, set fresh for each specification. Status "10", priority "20" and revision
			// "0" stay in place when the attribute is absent.
			String specificationStatus = "10";
			String specificationPriority = "20";
			String specificationRevision = "0";
			String specificationVersion = "";
			String specificationCoverage;

			/* fetch specification info */
			String specificationName;
			// A missing "name" or "isFormal" attribute throws here. The specification is then
			// skipped with a trace and no counter changes.
			try {
				nNode = nodeList.item(i);
				specificationName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(nNode.getAttributes().getNamedItem("name").getNodeValue()),128);
				/* for the following attributes we provide a default value in case of an error */
				try {
					// Each optional attribute has its own try, so one missing attribute only keeps
					// its default and does not skip the node.
					specificationId = nNode.getAttributes().getNamedItem("id").getNodeValue();
				} catch (Exception ex) {
				}
				try {
					specificationExternalId = nNode.getAttributes().getNamedItem("external_id").getNodeValue();
				} catch (Exception ex) {
				}
				try {
					specificationPriority = nNode.getAttributes().getNamedItem("priority").getNodeValue();
				} catch (Exception ex) {
				}
				try {
					specificationStatus = nNode.getAttributes().getNamedItem("status").getNodeValue();
				} catch (Exception ex) {
				}
				String specificationFormal = nNode.getAttributes().getNamedItem("isFormal").getNodeValue();
				specificationDesc = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(
						nNode, "description")));
				// Case-insensitive: isFormal="TRUE" or "1" gives coverage "1", while "yes" or
				// "false" gives "0".
				if (specificationFormal.equalsIgnoreCase("true") || specificationFormal.equalsIgnoreCase("1")) {
					specificationCoverage = "1";
				} else {
					specificationCoverage = "0";
				}
			} catch (Exception ex) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Specification xml node is not formated properly!");
				ex.printStackTrace();
				continue;
			}
			/* check if the spec already exists in the database */
			boolean specInDB = false;
			if (specificationId != null) {
				// Only an "id" attribute is checked against the database. An external id is
				// checked later through job.specificationExternalIdIdMap.
				specInDB = ServiceLocator.getReader().countWhere("table_spec", "specification_id", specificationId) > 0;
			}

			/* synchronize specifications that already exist */
			if (job.importSpecifications && ((specificationId != null && specInDB) || (specificationExternalId != null && job.specificationExternalIdIdMap
					.get(specificationExternalId) != null))) {
				// Synchronization path, taken only when job.importSpecifications is set and the
				// specification is already known, either by an id present in the database or by an
				// external id found in the job's map.
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "synchronizing specification: " + specificationName);
				specFolderId = -1;
				specId = -1;
				// Advanced before the id is resolved, so a specification skipped below still moves
				// the progress on.
				job.progressValue++;
				try {
					/* specification already exists and has the correct id */
					specId = Integer.parseInt(specInDB ? specificationId : null);
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "this specification " + specId + " is already in the database");
				} catch (Exception e) {
					/* find out if the specification exists */
					try {
						/* specification exists but we don't know its id */
						specId = ((CIdDescriptor) job.specificationExternalIdIdMap.get(specificationExternalId)).id;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "this specification " + specificationExternalId
								+ " is already in the database with id: " + job.specificationExternalIdIdMap.get(specificationExternalId));
					} catch (Exception ex) {
						/* no usable id: skip this specification */
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "couldn't parse specification id!");
						continue;
					}
				}
				// A locked specification is left fully unchanged: no rename, move, new content or
				// test links.
				if (job.pendingItems.contains(specId)) {
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "the specification " + specId
							+ " already exists AND IS LOCKED (frozen or digitally signed) so we can't update/rename/move it !!!");
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "skipping this import...");
				} else {
					/* rename and/or move the specification if need be */
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
							"check if we need to rename the current specification (compare current name with the name in this XML)...");
					// Renames only when the job's id-to-name map has an entry and the stored name
					// differs from the XML name.
					CNameDescriptor specificationIdNameItem = (CNameDescriptor) job.specificationIdNameMap.get(specId);
					if (specificationIdNameItem != null) {
						String specificationOldName = specificationIdNameItem.name;
						specNewName = specificationName;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "specificationNewName     = " + specNewName);
						if (!specificationOldName.equals(specNewName)) {
							/* rename specification */
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming specification to " + specNewName);
							int ret = ServiceLocator.getUpdater().updateSpecificationName("" + specId, specificationName);
							int eventType = 15;
							int rows = ret;
							// Any result of zero or more counts as success, including zero rows.
							// Only a negative result counts as a synchronization error.
							if (rows >= 0) {
								Calendar cal = CCalendarUtils.getTimezonedInstance();
								// Specification changes are logged under type "5". Event 15
								// carries the text "old --> new" as its detail.
								ServiceLocator.getInserter().insertChange("5", "" + specId,
										CCalendarUtils.calendarToString(cal), "" + AppContext.currentUserId, "" + eventType,
										specificationOldName + " --> " + specNewName);
							} else {
								syncErrorCount++;
								CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
										"synchronization error: couldn't rename specification " + specificationName + "!");
							}
						}
					}

					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
							"check if we need to move the current specification (compare current path with the path in this XML)...");
					CNameAndIdDescriptor specificationIdFolderIdItem = (CNameAndIdDescriptor) job.specificationIdFolderIdMap.get(specId);
					if (specificationIdFolderIdItem != null) {
						int specificationOldFolderId = specificationIdFolderIdItem.id;
						// Paths, not folder ids, are compared. The specification is moved only
						// when the two refreshed path strings differ.
						String specificationOldPath = ServiceLocator.getTreeManager().refreshFolderPath(specificationOldFolderId);
						String specificationNewPath = ServiceLocator.getTreeManager().refreshFolderPath(parentFolderId);
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "specificationNewPath = " + specificationNewPath);
						if (!specificationOldPath.equals(specificationNewPath)) {
							/* move specification */
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "moving specification to folder " + parentFolderId);
							int ret = ServiceLocator.getUpdater().moveSpecificationToFolder("" + specId, "" + parentFolderId);
							int eventType = 90;
							int rows = ret;
							if (rows >= 0) {
								Calendar cal = CCalendarUtils.getTimezonedInstance();
								// Event 90 logs the move, pairing the target folder's bracketed id
								// with the old entry's name.
								ServiceLocator.getInserter().insertChange("5", "" + specId,
										CCalendarUtils.calendarToString(cal), "" + AppContext.currentUserId, "" + eventType,
										NodeInfo2.bracketedIdFor((short) 3, parentFolderId) + " " + specificationIdFolderIdItem.name);
							} else {
								syncErrorCount++;
								CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
										"synchronization error: couldn't move specification " + specificationName + "!");
							}
						}
					}

					/* update document: insert a new content revision, then link it */
					int latestRev = 1;
					// The new content gets the next revision number. If latestSpecRevision returns
					// "3", content revision "4" is inserted. A null or non-numeric value leaves
					// latestRev at 1, giving "2".
					try {
						latestRev = Integer.parseInt(ServiceLocator.getReader().latestSpecRevision("" + specId));
					} catch (NumberFormatException ex) {
					}
					// The last insert argument is replaced with the value read for this existing
					// specification, rather than the "0" default.
					specificationRevision = ServiceLocator.getReader().getSpecificationCoverage("" + specId);
					specContentId = ServiceLocator.getInserter().insertSpecificationContent("" + specId, specificationCoverage, specificationDesc,
							specificationPriority, specificationStatus, "" + (latestRev + 1), specificationRevision);
					if (specContentId <= 0) {
						errorCount++;
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"inserting specification content " + specificationName + " failed!");
						ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
								.getTerm("error.content.Sql_error"), job.state, true);
						return true;
					}
					successCount++;
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification content " + specificationName + " - id="
							+ specContentId);

					// Links the new content row to the specification. If no row changes, this
					// counts as a synchronization error and the import stops.
					int rows = ServiceLocator.getInserter().moveSpecificationTag("" + specId, "" + specContentId);
					if (rows <= 0) {
						syncErrorCount++;
						ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
								.getTerm("error.content.Sql_error"), job.state, true);
						return true;
					}
					insertedSpecCount++;
					// Custom field values are attached to the new content row. A result of zero or
					// less stops the import without touching any counter.
					if (ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(nNode, "customField"), customFieldIds, customFieldTypes,
							"" + specContentId, false) <= 0) {
						ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
								.getTerm("error.content.Sql_error"), job.state, true);
						return true;
					}
					Calendar cal = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange("5", "" + specId, CCalendarUtils.calendarToString(cal),
							"" + AppContext.currentUserId, "1", "(import)");
					// Tests are linked only after every write above has succeeded.
					job.linkSpecificationToTests(nNode, specId);
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specificationName + " - id=" + specId);
				}
			} else {
				/* create or update specification */
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating or updating specification: " + specificationName);
				specFolderId = -1;
				specId = -1;
				specContentId = -1;
				job.progressValue++;
				// Shown as progress text while this specification is being imported.
				job.message = "importing " + specificationName + "...";
				/* look for a specification with the same name in the target folder */
				specFolderId = ServiceLocator.getReader().findSpecificationId("table_spec", "specification_name", specificationName, "folder_id",
						"" + parentFolderId);
				// A positive result means a specification with this exact name already exists in
				// the target folder. That id becomes specId.
				if (specFolderId > 0) {
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "specification " + specificationName + " already exists (id="
							+ specFolderId + ")");
					specId = specFolderId;
					/* store the external id */
					if (job.importSpecifications && specificationExternalId != null) {
						// The external id is stored on the existing specification before the
						// projectId decision, so it is written even when the specification is then
						// skipped.
						int rows = ServiceLocator.getUpdater().setExternalId(specificationExternalId, specId, "table_spec", "specification_id");
						if (rows <= 0) {
							errorCount++;
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification external id "
									+ specificationExternalId + " failed!");
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}
						successCount++;
					}

					// projectId 1 updates the existing specification in place with a new content
					// revision. It follows the same revision arithmetic as the synchronization
					// path, but without rename, move or lock checks.
					if (job.projectId == 1) {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating specification " + specificationName + "...");

						int latestRev = 1;
						try {
							latestRev = Integer.parseInt(ServiceLocator.getReader().latestSpecRevision("" + specId));
						} catch (NumberFormatException ex) {
						}
						specificationRevision = ServiceLocator.getReader().getSpecificationCoverage("" + specId);
						specContentId = ServiceLocator.getInserter().insertSpecificationContent("" + specId, specificationCoverage, specificationDesc,
								specificationPriority, specificationStatus, "" + (latestRev + 1), specificationRevision);
						if (specContentId <= 0) {
							errorCount++;
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
									"inserting specification content " + specificationName + " failed!");
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}
						successCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification content " + specificationName
								+ " - id=" + specContentId);

						int rows = ServiceLocator.getInserter().moveSpecificationTag("" + specId, "" + specContentId);
						if (rows <= 0) {
							syncErrorCount++;
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}

						insertedSpecCount++;
						if (ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(nNode, "customField"), customFieldIds,
								customFieldTypes, "" + specContentId, false) <= 0) {
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}
						Calendar cal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange("5", "" + specId, CCalendarUtils.calendarToString(cal),
								"" + AppContext.currentUserId, "1", "(import)");

						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specificationName + " - id="
								+ specId);
					}
					/* create a new specification under a unique name */
					else if (job.projectId == 3) {
						// projectId 3 leaves the existing specification alone and creates a
						// separate one in the same folder under a name from UniqueNameGenerator.
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed specification "
								+ specificationName + "...");

						// The base name is cut to 113 characters here, shorter than the
						// 128-character limit applied when the name is read.
						specNewName = UniqueNameGenerator.makeNewName("table_spec", "specification_name", "folder_id", CTextUtils.left(specificationName, 113), parentFolderId);
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + specNewName);

						specFolderId = ServiceLocator.getInserter().createSpecification("" + parentFolderId, specNewName);
						// From here specId is the new specification, so the test linking after the
						// branches uses it.
						specId = specFolderId;
						if (specFolderId <= 0) {
							errorCount++;
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
									"inserting specification " + specificationName + " failed!");
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}
						successCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specificationName + " - id="
								+ specFolderId);
						// A brand-new specification starts at content revision "1", with
						// specificationRevision still at its "0" default.
						specContentId = ServiceLocator.getInserter().insertSpecificationContent("" + specFolderId, specificationCoverage,
								specificationDesc, specificationPriority, specificationStatus, "1", specificationRevision);
						if (specContentId <= 0) {
							errorCount++;
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
									"inserting specification content " + specificationName + " failed!");
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}
						successCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification content " + specificationName
								+ " - id=" + specContentId);

						/* save the content status */
						if (ServiceLocator.getInserter().tagSpecification("" + specContentId, "10") <= 0) {
							errorCount++;
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}
						// Both creation paths tag the content with "10" through tagSpecification.
						// The update paths call moveSpecificationTag instead.
						successCount++;
						if (ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(nNode, "customField"), customFieldIds,
								customFieldTypes, "" + specContentId, false) <= 0) {
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}
						Calendar cal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange("5", "" + specFolderId,
								CCalendarUtils.calendarToString(cal), "" + AppContext.currentUserId, "1", "(import)");

						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specificationName + " - id="
								+ specFolderId);
					}
					else {
						// Any other projectId writes nothing more, but specId is already set. The
						// test linking after the branches therefore still runs for the existing
						// specification.
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping specification " + specificationName + "...");
					}
				} else {
					/* new specification */
					specFolderId = ServiceLocator.getInserter().createSpecification("" + parentFolderId, specificationName);
					// No specification with this name exists in the folder, so a new one is
					// created. A failed create stops the import.
					if (specFolderId <= 0) {
						errorCount++;
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"inserting specification " + specificationName + " failed!");
						ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
								.getTerm("error.content.Sql_error"), job.state, true);
						return true;
					}
					successCount++;
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specificationName + " - id="
							+ specFolderId);
					/* store the external id */
					if (job.importSpecifications && specificationExternalId != null) {
						// Written right after creation, before any content exists. A failure here
						// stops the import and leaves the new specification without content.
						int rows = ServiceLocator.getUpdater().setExternalId(specificationExternalId, specFolderId, "table_spec", "specification_id");
						if (rows <= 0) {
							errorCount++;
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification external id "
									+ specificationExternalId + " failed!");
							ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
									.getTerm("error.content.Sql_error"), job.state, true);
							return true;
						}
						successCount++;
					}

					// Content and tag follow the same order as the projectId 3 creation path:
					// content revision "1", then tag "10", then custom fields, then the change
					// record.
					specContentId = ServiceLocator.getInserter().insertSpecificationContent("" + specFolderId, specificationCoverage, specificationDesc,
							specificationPriority, specificationStatus, "1", specificationRevision);
					if (specContentId <= 0) {
						errorCount++;
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"inserting specification content " + specificationName + " failed!");
						ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
								.getTerm("error.content.Sql_error"), job.state, true);
						return true;
					}
					successCount++;
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification content " + specificationName + " - id="
							+ specContentId);

					/* save the content status */
					if (ServiceLocator.getInserter().tagSpecification("" + specContentId, "10") <= 0) {
						errorCount++;
						ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
								.getTerm("error.content.Sql_error"), job.state, true);
						return true;
					}
					successCount++;
					if (ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(nNode, "customField"), customFieldIds, customFieldTypes,
							"" + specContentId, false) <= 0) {
						ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization
								.getTerm("error.content.Sql_error"), job.state, true);
						return true;
					}
					Calendar cal = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange("5", "" + specFolderId, CCalendarUtils.calendarToString(cal),
							"" + AppContext.currentUserId, "1", "(import)");

					// specId is set only after every step has succeeded, so the linking below
					// never sees an unfinished specification.
					specId = specFolderId;
				}
				// Runs for every outcome of this branch that did not return early, including the
				// skipped projectId case.
				job.linkSpecificationToTests(nNode, specId);
				// specFolderId is traced here, which in the projectId 1 and skip cases equals the
				// id that was found.
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specificationName + " - id="
						+ specFolderId);
			}
		}
		// Reached only after every specification node of this folder has been handled without a
		// stop.
		return false;
	}

}
