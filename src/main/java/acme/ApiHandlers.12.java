package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ApiHandlers implements ImportTask, SizeConstants,
		NumericValues, IConstants, IConstantsStyle, IConstantsThread {
	
	public static String listObjects(HttpSession session) {
		DataManagers.folderTree().load();
		
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"objects\": {");

		Set idSet = DataManagers.folderTree().parentDescriptors.keySet();
		Vector ids = new Vector(idSet);
		sb.append("\"object\": [");
		for (int i = 0; i < idSet.size(); i++) {
			int id = (Integer) ids.elementAt(i);
			CIdDescriptor idDescriptor = (CIdDescriptor) DataManagers.folderTree().parentDescriptors
					.get(id);
			int parentId = idDescriptor.id;
			CNameDescriptor nameDescriptor = (CNameDescriptor) DataManagers.folderTree().nameDescriptors
					.get(id);
			String name = nameDescriptor.name;
			sb.append("{");
			sb.append("\"id\": " + id + ", ");
			sb.append("\"name\": \""
					+ CTextUtils.escapeJsonValue(name) + "\", ");
			sb.append("\"parentId\": " + parentId);
			sb.append("}");
			if (i < idSet.size() - 1) {
				sb.append(",");
			}
		}
		sb.append("]"); // array of objects
		sb.append("}"); // objects
		sb.append("}"); // main

		return sb.toString();
	}

	public static String createFolder2(HttpSession session,
										HttpServletRequest request,
										String treeType,
										String parentFolderId) {
		String paramError = SessionUtils.checkIdParam(
				"parentFolderId", parentFolderId);
		if (paramError != null) {
			return paramError;
		}
		paramError = SessionUtils.checkShortParam("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}
		Vector teams = getTeamIds(session);
		if (teams == null || teams.size() == 0) {
			CTraceUtils.trace(
					(short) 1,
					AppSettings.traceLevel, true,
					"[disp test res ]  ", "Error trying to extract teamId!");
			return SessionUtils.errorMessage(
					"This user must first "
							+ "be assigned to one or several teams before (s)he can create "
							+ "folders !");
		}
		switch (Short.parseShort(treeType)) {
			case 1:
				paramError = SessionUtils.checkRight(session, 201);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 2:
				paramError = SessionUtils.checkRight(session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 3:
				paramError = SessionUtils.checkRight(session, 1001);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 4:
				paramError = SessionUtils.checkRight(session, 401);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 5:
				paramError = SessionUtils.checkRight(session, 501);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 6:
				paramError = SessionUtils.checkRight(session, 1101);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 7:
				paramError = SessionUtils.checkRight(session, 601);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 8:
				paramError = SessionUtils.checkRight(session, 701);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 9:
				paramError = SessionUtils.checkRight(session, 801);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 10:
				paramError = SessionUtils.checkRight(session, 1201);
				if (paramError != null) {
					return paramError;
				}
				break;
				
			case 11:
				paramError = SessionUtils.checkRight(session, 1301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 12:
				paramError = SessionUtils.checkRight(session, 1401);
				if (paramError != null) {
					return paramError;
				}
				break;

			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----");
		}
		String body = SessionUtils.readRequestBody(request);
		String title = SessionUtils.extractValue(body, 0);
		String description = SessionUtils.extractText(body, 1);

		int newFolderId =
				DataManagers.folderWriter().insertFolder(
						// title is actually used as folder name!!
						title,
						parentFolderId, description);

		if (newFolderId < 0) {
			// turn this into a JSON message
			return "{\"result\":\"failure\", \"message\":\"returned id: "
					+ newFolderId + "\"}";
		}

		// -------------------------------------------------------------
		// auto access for home tree, not for the rest (test for id)
		// -------------------------------------------------------------
		if (Integer.parseInt(parentFolderId) <= 13) {
			int nbrRowsInserted =
					DataManagers.folderWriter()
							.insertTeamAccessRights(teams, "" + newFolderId);
			if (nbrRowsInserted != teams.size()) {
				CTraceUtils.trace(
						(short) 1,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"number of inserted access rights: " + nbrRowsInserted
								+ " - should be " + teams.size() + " !!!");
			}
		} else {
			DataManagers.folderWriter()
					.inheritAccessRights(parentFolderId,
							"" + newFolderId);
		}
		// -------------------------------------------------------------
		// insert DB record for creation change log
		// -------------------------------------------------------------
		Calendar cal = CCalendarUtils.getTimezonedInstance();
		DataManagers.folderWriter().insertChangeLog(
				"3", "" + newFolderId,
						CCalendarUtils.calendarToString(cal),
						"" + session.getAttribute("user_id"), "1", // crea
						// tion
						title);

		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return "{\"result\":\"success\"" + ",\"id\":" + newFolderId
				+ ",\"parentFolderId\":" + parentFolderId + "}";
	}
	
	public static String createFolderInCategory(HttpSession session,
												HttpServletRequest request,
												String parentFolderId, String categoryId) {
		String paramError = SessionUtils.checkIdParam(
				"parentFolderId", parentFolderId);
		if (paramError != null) {
			return paramError;
		}
		if (categoryId != null) {
			paramError = SessionUtils.checkIdParam(
					"categoryId", categoryId);
			if (paramError != null) {
				return paramError;
			}
		}
		paramError = SessionUtils.checkRight(session, 601);
		if (paramError != null) {
			return paramError;
		}
		if (categoryId == null) {
			categoryId = DataManagers.folderLookup()
					.getCategoryIdOfFolder(parentFolderId);
		}
		if (categoryId == null || categoryId.equals("1")) {
			return SessionUtils.errorMessage(
					"Couldn't figure out what's the "
							+ "category id!");
		}
     
		String body = SessionUtils.readRequestBody(request);
		String folderName = SessionUtils.extractValue(body,0);
		String description = SessionUtils.extractText(body,1);

		int newFolderId = DataManagers.folderWriter().insertCategoryFolder(
					folderName, parentFolderId, categoryId, description);

		if (newFolderId < 0) {
			// turn this into a JSON message
			return "{\"result\":\"failure\", \"message\":\"returned id: "
					+ newFolderId + "\"}";
		}

		// -------------------------------------------------------------
		// top-level folders take the category's access, others inherit
		// from their parent folder
		// -------------------------------------------------------------
		if (Integer.parseInt(parentFolderId) <= 13) {
			DataManagers.folderWriter()
					.setCategoryAccess(categoryId,
							"" + newFolderId);
		} else {
			DataManagers.folderWriter()
					.inheritAccessRights(parentFolderId,
							"" + newFolderId);
		}
		// -------------------------------------------------------------
		// insert DB record for creation change log
		// -------------------------------------------------------------
		Calendar cal = CCalendarUtils
				.getTimezonedInstance();
		DataManagers.folderWriter().insertChangeLog(
				"3", "" + newFolderId,
						CCalendarUtils.calendarToString(cal),
						"" + session.getAttribute("user_id"), "1", // crea
						// tion
						folderName);

		ApiServlet.tokenMap.put((short) 7,
				CCalendarUtils.getCurrentTimeMillisUTC());
		return "{\"result\":\"success\"" + ",\"id\":" + newFolderId
				+ ",\"parentFolderId\":" + parentFolderId + ",\"categoryId\":"
				+ categoryId + "}";

	}
	
	public static String createFolderUnderCompany2(HttpSession session,
													HttpServletRequest request,
													String treeType,
													String parentFolderId,
													String companyId) {
		String paramError = SessionUtils.checkIdParam( "parentFolderId", parentFolderId);
		if (paramError != null) {
			return paramError;
		}
		if (companyId != null) {
			paramError = SessionUtils.checkIdParam(
					"companyId", companyId);
			if (paramError != null) {
				return paramError;
			}
		}
		paramError = SessionUtils.checkShortParam("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}
		switch (Short.parseShort(treeType)) {
			case 1:
				paramError = SessionUtils.checkRight(session, 201);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 2:
				paramError = SessionUtils.checkRight(
						session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for "
								+ "createFolderUnderCompany() ----");
		}
		if (companyId == null) {
			companyId = DataManagers.folderLookup()
					.getCompanyIdOfFolder(parentFolderId);
		}
		if (companyId == null || companyId.equals("1")) {
			return SessionUtils.errorMessage(
					"Couldn't figure out what's the "
							+ "company id!");
		}
		String body = SessionUtils.readRequestBody(request);
		String name = SessionUtils.extractValue(body,0);
		String description = SessionUtils.extractText(body,1);

		int newFolderId = DataManagers.folderWriter().insertCompanyFolder(
					name, parentFolderId, companyId, description);

		if (newFolderId < 0) {
			// turn this into a JSON message
			return "{\"result\":\"failure\", \"message\":\"returned id: "
					+ newFolderId + "\"}";
		}

		// -------------------------------------------------------------
		// top-level folders take the company's access, others inherit
		// from their parent folder
		// -------------------------------------------------------------
		if (Integer.parseInt(parentFolderId) <= 13) {
			DataManagers.folderWriter()
					.setCompanyAccess(companyId,
							"" + newFolderId);
		} else {
			DataManagers.folderWriter()
					.inheritAccessRights(parentFolderId,
							"" + newFolderId);
		}
		// -------------------------------------------------------------
		// insert DB record for creation change log
		// -------------------------------------------------------------
		Calendar cal = CCalendarUtils
				.getTimezonedInstance();
		DataManagers.folderWriter().insertChangeLog(
				"3", "" + newFolderId,
						CCalendarUtils.calendarToString(cal),
						"" + session.getAttribute("user_id"), "1", // crea
						// tion
						name);

		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return "{\"result\":\"success\"" + ",\"id\":" + newFolderId
				+ ",\"parentFolderId\":" + parentFolderId + ",\"companyId\":"
				+ companyId + "}";
	}
	
	public static String createFolderInProject(HttpSession session,
												HttpServletRequest request,
												String parentFolderId,
												String projectId) {
		String paramError = SessionUtils.checkIdParam(
				"parentFolderId", parentFolderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkIdParam("projectId",
				projectId);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkRight(session, 1101);
		if (paramError != null) {
			return paramError;
		}

		Vector teams = (Vector) session
				.getAttribute("team_ids");
		if (teams == null || teams.size() == 0) {
			return SessionUtils.errorMessage(
					"This user must first "
							+ "be assigned to one or several teams before (s)he can create "
							+ "folders !");
		}
		
		String body = SessionUtils.readRequestBody(request);
		String folderName = SessionUtils.extractValue(body,0);
		String description = SessionUtils.extractText(body,1);

		int newFolderId = DataManagers.folderWriter().insertProjectFolder(
					folderName, parentFolderId, projectId, description);

		if (newFolderId < 0) {
			// turn this into a JSON message
			return "{\"result\":\"failure\", \"message\":\"returned id: "
					+ newFolderId + "\"}";
		}

		// -------------------------------------------------------------
		// inherit access rights from the parent folder
		// -------------------------------------------------------------
		DataManagers.folderWriter()
				.inheritAccessRights(parentFolderId, "" + newFolderId);
		// -------------------------------------------------------------
		// insert DB record for creation change log
		// -------------------------------------------------------------
		Calendar cal = CCalendarUtils
				.getTimezonedInstance();
		DataManagers.folderWriter().insertChangeLog(
				"3", "" + newFolderId,
						CCalendarUtils.calendarToString(cal),
						"" + session.getAttribute("user_id"), "1", // crea
						// tion
						folderName);

		ApiServlet.tokenMap.put((short) 6,
				CCalendarUtils.getCurrentTimeMillisUTC());
		return "{\"result\":\"success\"" + ",\"id\":" + newFolderId
				+ ",\"parentFolderId\":" + parentFolderId + ",\"projectId\":"
				+ projectId + "}";

	}
	
	public static String updateFolder2(HttpSession session,
										HttpServletRequest request,
										String treeType) {
		String paramError = SessionUtils.checkShortParam("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}
		switch (Short.parseShort(treeType)) {
			case 1:
				paramError = SessionUtils.checkRight(session, 201);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 2:
				paramError = SessionUtils.checkRight(session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 3:
				paramError = SessionUtils.checkRight(session, 1001);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 4:
				paramError = SessionUtils.checkRight(session, 401);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 5:
				paramError = SessionUtils.checkRight(session, 501);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 6:
				paramError = SessionUtils.checkRight(session, 1101);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 7:
				paramError = SessionUtils.checkRight(session, 601);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 8:
				paramError = SessionUtils.checkRight(session, 701);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 9:
				paramError = SessionUtils.checkRight(session, 801);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 10:
				paramError = SessionUtils.checkRight(session, 1201);
				if (paramError != null) {
					return paramError;
				}
				break;
				
			case 11:
				paramError = SessionUtils.checkRight(session, 1301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 12:
				paramError = SessionUtils.checkRight(session, 1401);
				if (paramError != null) {
					return paramError;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for updateFolder() ----");
		}

		String body = SessionUtils.readRequestBody(request);
		int folderId = SessionUtils.extractIntValue(body, 0);

		Hashtable params = SessionUtils.parseNameValues(getFolder2(session,
				"" + folderId));
		if (params == null || params.size() == 0) {
			return SessionUtils.errorMessage(
					"Wrong format in old names and values");
		}
		Hashtable newValues = SessionUtils.parseNameValues(body);
		if (newValues == null || newValues.size() == 0) {
			return SessionUtils.errorMessage(
					"Wrong format in new names and values");
		}
		CLocalization localization = (CLocalization) session
				.getAttribute("localization");

		String nameLabel = localization.getTerm("label.Name");
		String descriptionLabel = localization
				.getTerm("label.Description");

		String oldName = (String) params.get(nameLabel);
		String newName = (String) newValues.get(nameLabel);

		String oldDescription = (String) params.get(descriptionLabel);
		String newDescription = (String) newValues.get(descriptionLabel);

		// write data only if some changes
		if (!oldName.equals(newName)
				|| !oldDescription.equals(newDescription)) {
			int updateResult = DataManagers.folderUpdater()
					.updateFolder("" + folderId, newName, newDescription);
			if (updateResult < 0) {
				return SessionUtils.errorCode(updateResult,
						"Couldn't update the folder");
			}
			// generate debug/audit trail
			updateResult = ErrorHandler2.recordChanges(params, newValues,
					CCalendarUtils.getTimezonedInstance(), "3",
					"" + folderId, "" + session.getAttribute("user_id"),
					(CLocalization) session.getAttribute("localization"));
			if (updateResult < 0) {
				return SessionUtils.errorCode(updateResult,
						"Couldn't insert changes");
			}
			ApiServlet.tokenMap.put(Short.parseShort(treeType),
					CCalendarUtils.getCurrentTimeMillisUTC());
		}
		return SessionUtils.resultCode(1);

	}

	public static String copyFolder(HttpSession session,
									String folderId, String folderName,
									String treeType,
									String destParentFolderId) {
		String paramError = null;

		paramError = SessionUtils.checkIdParam("folderId",
				folderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkStringParam(
				"folderName", folderName, 128);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkIdParam(
				"destParentFolderId", destParentFolderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkShortParam("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}

		CTraceUtils.trace((short) 2,
				AppSettings.traceLevel, true, "{STANDARD      }  ",
				"copying folder " + folderId + " " + folderName
						+ " on tree " + treeType + " to folder "
						+ destParentFolderId + "...");

		switch (Short.parseShort(treeType)) {
			case 1:
				paramError = SessionUtils.checkRight(session, 201);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 2:
				paramError = SessionUtils.checkRight(session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 3:
				paramError = SessionUtils.checkRight(session, 1001);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 4:
				paramError = SessionUtils.checkRight(session, 401);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 5:
				paramError = SessionUtils.checkRight(session, 501);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 6:
				paramError = SessionUtils.checkRight(session, 1101);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 7:
				paramError = SessionUtils.checkRight(session, 601);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 8:
				paramError = SessionUtils.checkRight(session, 701);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 9:
				paramError = SessionUtils.checkRight(session, 801);
				if (paramError != null) {
					return paramError;
				}
				break;
			
			case 10:
				paramError = SessionUtils.checkRight(session, 1201);
				if (paramError != null) {
					return paramError;
				}
				break;
				case 11:
				paramError = SessionUtils.checkRight(session, 1301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 12:
				paramError = SessionUtils.checkRight(session, 1401);
				if (paramError != null) {
					return paramError;
				}
				break;

			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----");
		}

		// -------------------------------------------------------------
		// check that wanted parent not in specified source folder's
		// descendants
		// -------------------------------------------------------------
		if (DataManagers.folderTree()
				.isDescendant(destParentFolderId, folderId)) {
			return SessionUtils.errorMessage(
					"Not authorized to copy a folder in "
							+ "one of its descendants!");
		}
		// -------------------------------------------------------------
		Vector res = ProjectObjectCopier.copy(session,
				(short) 3, Integer.parseInt(folderId),
				folderName, (short) 3, Integer
						.parseInt(destParentFolderId), Short
						.parseShort(treeType), true);
		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultList(res);

	}

	public static String copyFolderToCompany(HttpSession session,
												String folderId,
												String folderName,
												String treeType,
												String destParentCompanyId) {
		String paramError = null;

		paramError = SessionUtils.checkIdParam("folderId",
				folderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkStringParam(
				"folderName", folderName, 128);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkIdParam(
				"destParentCompanyId", destParentCompanyId);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkShortParam("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}

		CTraceUtils.trace((short) 2,
				AppSettings.traceLevel, true, "{STANDARD      }  ",
				"copying folder " + folderId + " " + folderName
						+ " on tree " + treeType + " to company "
						+ destParentCompanyId + "...");

		switch (Short.parseShort(treeType)) {
			case 2:
				paramError = SessionUtils.checkRight(session, 301);
				if (paramError != null) {
					return paramError;
				}
				break;
			case 3:
				paramError = SessionUtils.checkRight(session, 1001);
				if (paramError != null) {
					return paramError;
				}
				break;

			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----");
		} // end switch

		// -------------------------------------------------------------
		Vector vector = ProjectObjectCopier.copy(session,
				(short) 3, Integer.parseInt(folderId),
				folderName, (short) 13, Integer
						.parseInt(destParentCompanyId), Short
						.parseShort(treeType), true);
		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultList(vector);
		} // end copyFolderToCompany()

	public static String copyFolderToCategory(HttpSession session,
												String folderId,
												String folderName,
												String treeType,
												String destParentCategoryId) {
		String paramError = null;

		paramError = SessionUtils.checkIdParam("folderId",
				folderId);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkStringParam(
				"folderName", folderName, 128);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkIdParam(
				"destParentCategoryId", destParentCategoryId);
		if (paramError != null) {
			return paramError;
		}

		paramError = SessionUtils.checkShortParam("treeType", treeType);
		if (paramError != null) {
			return paramError;
		}

		CTraceUtils.trace((short) 2,
				AppSettings.traceLevel, true, "{STANDARD      }  ",
				"copying folder " + folderId + " " + folderName
						+ " on tree " + treeType + " to category "
						+ destParentCategoryId + "...");

		switch (Short.parseShort(treeType)) {
			case 7:
				paramError = SessionUtils.checkRight(session, 601);
				if (paramError != null) {
					return paramError;
				}
				break;

			default:
				CTraceUtils.trace(
						(short) 2,
						AppSettings.traceLevel, true, "{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----");
		}

		// -------------------------------------------------------------
		Vector vector = ProjectObjectCopier.copy(session,
				(short) 3, Integer.parseInt(folderId),
				folderName, (short) 2, Integer
						.parseInt(destParentCategoryId), Short
						.parseShort(treeType), true);
		ApiServlet.tokenMap.put(Short.parseShort(treeType),
				CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultList(vector);

	} // end copyFolderToCategory()
	
};
