/*
 * Copies a folder hierarchy into a destination folder and creates one test for each specification
 * or requirement item, linking each new test back to its item. generateTests first walks
 * folderDescriptor.idArray, creating each child folder with createFolder and recursing with that
 * folder as the new destination. After the subfolders, it handles the current folderId's items.
 * createFolder and createTest each look up an existing entry by name first, then reuse it, insert
 * a copy under a unique name, or insert a new entry. A creation or link failure ends only the
 * current call, through return.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class TestGenerator implements ImportTask, ImportCallback
{

	public static void generateTests(short sourceType, HashMap folderMap, HashMap itemsPerFolder, HashMap itemMap, int folderId, CNameAndIdArrayDescriptor folderDescriptor, int dstFolderId,
						 String folderOwner, Vector accessRights, String testField1, String testField2, String testField3, boolean copyFolders, boolean copyTests,
						 CLocalization localization, String localizationParam, String userId)
	{
		if (folderDescriptor.idArray != null)
		{
			Iterator childIterator = folderDescriptor.idArray.iterator();

			while (childIterator.hasNext())
			{
				int childId = (Integer) childIterator.next();
				// Child ids missing from folderMap are skipped without creating a folder.
				if (folderMap.get(childId) == null)
				{
					continue;
				}
				int newFolderId = createFolder(dstFolderId, ((CNameAndIdArrayDescriptor) folderMap.get(childId)).name, accessRights, folderOwner, userId, copyFolders);
				// Any positive id, including an existing folder reused by createFolder, becomes
				// the recursion's destination. On failure the return also leaves the remaining
				// siblings and this folder's own items unprocessed.
				if (newFolderId > 0)
				{
					CNameAndIdArrayDescriptor childDescriptor = (CNameAndIdArrayDescriptor) folderMap.get(childId);
					if (childDescriptor != null)
					{
						//recursion
						generateTests(sourceType, folderMap, itemsPerFolder, itemMap, childId, childDescriptor, newFolderId, folderOwner, accessRights, testField1, testField2, testField3, copyFolders, copyTests, localization, localizationParam, userId);
					}

				} else
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn\'t create folder");
					return;
				}
			}
		}

		//case from spec
		if (sourceType == 5)
		{
			System.out.println("- - - - FROM SPEC");
			// itemsPerFolder is keyed by the source folder id, and ids missing from itemMap are
			// skipped.
			CNameAndIdArrayDescriptor items = (CNameAndIdArrayDescriptor) itemsPerFolder.get(folderId);
			if (items != null)
			{
				for (Iterator itemIterator = items.idArray.iterator(); itemIterator.hasNext(); ) //loop on specifications of the folder
				{
					int specificationId = (Integer) itemIterator.next();
					NamePair specification = (NamePair) itemMap.get(specificationId);
					if (specification != null)
					{
						//create a test named after the specification in the destination folder
						int testId = createTest(dstFolderId, specification.name, specification.description, userId, copyTests, testField1, testField2, testField3);
						// From createTest, a positive id means a new test, 0 means the test exists
						// and no copy was asked for, so the loop moves on, and a negative value
						// stops this call.
						if (testId > 0)
						{
							//link new test with specification
							Vector testVector = new Vector();
							testVector.add(testId);
							int linkResult = ServiceLocator.getInserter().linkTestsToSpecification(testVector, "" + specificationId);
							// A link result of zero or less stops this call; tests created earlier
							// in this folder stay in place.
							if (linkResult <= 0)
							{
								CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn\'t link specification with new test");
								return;
							}

							ReportStatusPriority.applyCoverageChangeForNode(specificationId, true, localization, localizationParam);
						} else if (testId == 0)
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "test already exists");
						} else
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn\'t create test");
							return;
						}
					}
				}
			}
		} else if (sourceType == 4) //case from req
		{
			System.out.println("- - - - FROM REQ");
			CNameAndIdArrayDescriptor items = (CNameAndIdArrayDescriptor) itemsPerFolder.get(folderId);
			if (items != null)
			{
				System.out.println("- - - - a: " + items);
				for (Iterator itemIterator = items.idArray.iterator(); itemIterator.hasNext(); ) //loop on requirements of the folder
				{
					int requirementId = (Integer) itemIterator.next();
					System.out.println("- - - - d: " + requirementId);
					NamePair requirement = (NamePair) itemMap.get(requirementId);
					System.out.println("- - - - e: " + requirement);
					if (requirement != null)
					{
						String requirementName = requirement.name;
						System.out.println("- - - - dstFolderId:" + dstFolderId);
						System.out.println("- - - - requirementName:" + requirementName);
						String requirementDescription = requirement.description;
						System.out.println("- - - - requirementDescription:" + requirementDescription);
						System.out.println("- - - - userId:" + userId);
						System.out.println("- - - - creating test....");
						int testId = createTest(dstFolderId, requirementName, requirementDescription, userId, copyTests, testField1, testField2, testField3);
						System.out.println("- - - - new test id=" + testId);
						if (testId > 0)
						{
							Vector testVector = new Vector();
							testVector.add(testId);
							System.out.println("- - - - LINK");
							System.out.println("- - - - testVector=" + testVector);
							System.out.println("- - - - requirementId=" + requirementId);
							int linkResult = ServiceLocator.getInserter().insertRequirementTestLink(0, testVector, "" + requirementId);
							if (linkResult <= 0)
							{
								CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn\'t link requirement with new test");
								return;
							}

							// Syncing happens only when the first requirementSelection entry
							// equals "Integrated".
							if (AppSettings.requirementConfigBackup.requirementSelection[0].equals("Integrated"))
							{
								RequirementUtils.syncRequirement(requirementId, true, localization, localizationParam);
							}
						} else if (testId == 0)
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "test already exists");
						} else
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn\'t create test");
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * Returns the existing id when name already exists under parentId and copyIfExists is false;
	 * in that case nothing is inserted or logged. Otherwise a new folder is inserted, under a
	 * unique copy name when the name exists, and -1 is returned if the insert fails. Access rights
	 * follow parentId: for example 10 (at most 13) gets the given accessRights explicitly, while
	 * 20 copies them from the parent. A change entry is recorded with the name used.
	 */
	public static int createFolder(int parentId, String name, Vector accessRights, String owner, String userId, boolean copyIfExists)
	{
		int folderId = ServiceLocator.getReader().findIdByNameInFolder("table_folder", "folder_name", name, "folder_id_2", "" + parentId);
		int insertedCount;
		if (folderId > 0)
		{
			if (copyIfExists)
			{
				String copyName = UniqueNameGenerator.makeCopyName("table_folder", "folder_name", "folder_id_2", name, parentId);
				folderId = ServiceLocator.getInserter().insertCompanyFolder(copyName, "" + parentId, owner, "");
				if (folderId <= 0)
				{
					return -1;
				} else
				{
					if (parentId <= 13)
					{
						insertedCount = ServiceLocator.getInserter().addUserGroupsToFolder(accessRights, "" + folderId);
						// A count that differs from accessRights.size() is only traced; the folder
						// id is still returned.
						if (insertedCount != accessRights.size())
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{STANDARD      }  ", "number of inserted access rights: " + insertedCount + " - should be " + accessRights.size() + " !!!");
						}
					} else
					{
						ServiceLocator.getInserter().addUserGroupsFromParentFolder("" + parentId, "" + folderId);
					}

					Calendar now = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange("3", "" + folderId, CCalendarUtils.calendarToString(now), userId, "1", copyName);
					return folderId;
				}
			} else
			{
				return folderId;
			}
		} else
		{
			int newFolderId = ServiceLocator.getInserter().insertCompanyFolder(name, "" + parentId, owner, "");
			if (newFolderId <= 0)
			{
				return -1;
			} else
			{
				if (parentId <= 13)
				{
					insertedCount = ServiceLocator.getInserter().addUserGroupsToFolder(accessRights, "" + newFolderId);
					if (insertedCount != accessRights.size())
					{
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{STANDARD      }  ", "number of inserted access rights: " + insertedCount + " - should be " + accessRights.size() + " !!!");
					}
				} else
				{
					ServiceLocator.getInserter().addUserGroupsFromParentFolder("" + parentId, "" + newFolderId);
				}

				Calendar now = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("3", "" + newFolderId, CCalendarUtils.calendarToString(now), userId, "1", name);
				return newFolderId;
			}
		}
	}

	/**
	 * Returns 0 when name already exists in folderId and copyIfExists is false; generateTests
	 * reads that as "already exists". Otherwise it inserts the test, under a unique copy name when
	 * needed, then its content row, then a tag on that content row. It returns -1 if any of these
	 * steps gives zero or less, and the new test id after recording a change entry.
	 */
	public static int createTest(int folderId, String name, String description, String userId, boolean copyIfExists, String field1, String field2, String field3)
	{
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "creating test " + name + " in " + folderId + "...");
		int testId = ServiceLocator.getReader().findIdByNameInFolder("table_test", "test_name", name, "folder_id", "" + folderId);
		Calendar now;
		if (testId > 0)
		{
			if (copyIfExists)
			{
				String copyName = UniqueNameGenerator.makeCopyName("table_test", "test_name", "folder_id", name, folderId);
				testId = ServiceLocator.getInserter().insertTest(copyName, "1000", userId, "NULL", "" + folderId);
				if (testId <= 0)
				{
					return -1;
				} else
				{
					// The tag is applied to the content row's id, not to the test id.
					int detailId = ServiceLocator.getInserter().insertTestContent("" + testId, field2, "0", field1, field3, "", description, "", "", "0", "0", "", "1");
					if (detailId <= 0)
					{
						return -1;
					} else if (ServiceLocator.getInserter().tagTest("" + detailId, "10") <= 0)
					{
						return -1;
					} else
					{
						now = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(now), userId, "121", "");
						return testId;
					}
				}
			} else
			{
				return 0;
			}
		} else
		{
			testId = ServiceLocator.getInserter().insertTest(name, "1000", userId, "NULL", "" + folderId);
			if (testId <= 0)
			{
				return -1;
			} else
			{
				int detailId = ServiceLocator.getInserter().insertTestContent("" + testId, field2, "0", field1, field3, "", description, "", "", "0", "0", "", "1");
				if (detailId <= 0)
				{
					return -1;
				} else if (ServiceLocator.getInserter().tagTest("" + detailId, "10") <= 0)
				{
					return -1;
				} else
				{
					now = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(now), userId, "121", "");
					return testId;
				}
			}
		}
	}
}
