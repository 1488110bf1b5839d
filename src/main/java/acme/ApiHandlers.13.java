package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.Vector;
import javax.servlet.http.HttpSession;

public class ApiHandlers implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread {
	
	public static String moveFoldersToFolder
	(
		HttpSession ahsSession,
		String treeType,
		String ids,
		String names,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = SessionUtils.validateIdsAndNamesMaxLength("folder", vectId, vectName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateInt("destParentFolderId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateNotNull("destParentFolderName", pFolderName);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = SessionUtils.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = SessionUtils.validateRight(ahsSession, 201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = SessionUtils.validateRight(ahsSession, 301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = SessionUtils.validateRight(ahsSession, 1001);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = SessionUtils.validateRight(ahsSession, 401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = SessionUtils.validateRight(ahsSession, 501);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = SessionUtils.validateRight(ahsSession, 1101);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = SessionUtils.validateRight(ahsSession, 601);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = SessionUtils.validateRight(ahsSession, 701);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = SessionUtils.validateRight(ahsSession, 801);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = SessionUtils.validateRight(ahsSession, 1201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = SessionUtils.validateRight(ahsSession, 1301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = SessionUtils.validateRight(ahsSession, 1401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for createFolder() ----"
				);
		}
		// check that the destination parent cannot be a child of any of the folders (folder IDs) to be moved
		if (vectId.contains(pFolderId)) {
			return SessionUtils.errorResponse("couldn't move a folder in itself: " + pFolderId + "!");
		}
		if (ServiceRegistry.getReportService().isDescendant(pFolderId, ids)) {
			return SessionUtils.errorResponse("Not authorized to move a folder in one of its descendants!");
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.moveFoldersToFolder(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent folder ID
			pFolderName // parent folder Name
		);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultResponse(status, message.toString());
	}
	
	public static String moveFoldersToProjectFolder
	(
		HttpSession ahsSession,
		String ids,
		String names,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = SessionUtils.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateInt("destParentProjectFolderId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateMaxLength("destParentProjectFolderName", pFolderName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		
		errorMessage = SessionUtils.validateRight(ahsSession, 1101);
		if (errorMessage != null) {
			return errorMessage;
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.moveFoldersToProjectFolder(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent ID
			pFolderName);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put((short) 6, CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultResponse(status, message.toString());
	}
	
	public static String moveFoldersToCategory
	(
		HttpSession ahsSession,
		String ids,
		String names,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = SessionUtils.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateInt("destParentCategoryId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateMaxLength("destParentCategoryName", pFolderName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateRight(ahsSession, 601);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.moveFoldersToCategory(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			(short) 7, // folder type = Category Folders
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent ID
			pFolderName
		);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put((short) 7, CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultResponse(status, message.toString());
	}
	
	public static String moveFoldersToCompany2
	(
		HttpSession ahsSession,
		String ids,
		String names,
		String treeType,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = SessionUtils.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateInt("destParentCompanyId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateMaxLength("destParentCompanyName", pFolderName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = SessionUtils.validateRight(ahsSession, 201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = SessionUtils.validateRight(ahsSession, 301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = SessionUtils.validateRight(ahsSession, 1001);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = SessionUtils.validateRight(ahsSession, 401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = SessionUtils.validateRight(ahsSession, 501);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = SessionUtils.validateRight(ahsSession, 1101);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = SessionUtils.validateRight(ahsSession, 601);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = SessionUtils.validateRight(ahsSession, 701);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = SessionUtils.validateRight(ahsSession, 801);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = SessionUtils.validateRight(ahsSession, 1201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = SessionUtils.validateRight(ahsSession, 1301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = SessionUtils.validateRight(ahsSession, 1401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for moveFoldersToCompany() ----"
				);
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.moveFoldersToCompany(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			Short.parseShort(treeType), // folderType
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent ID
			pFolderName);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultResponse(status, message.toString());
	}
	
	public static String moveFoldersToProject
	(
		HttpSession ahsSession,
		String ids,
		String names,
		String treeType,
		String pFolderId,
		String pFolderName
	) {
		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);
		
		String errorMessage;
		
		errorMessage = SessionUtils.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = SessionUtils.validateInt("destParentProjectId", pFolderId);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateMaxLength("destParentProjectName", pFolderName, 128);
		if (errorMessage != null) {
			return errorMessage;
		}
		
		errorMessage = SessionUtils.validateRight(ahsSession, 1101);
		if (errorMessage != null) {
			return errorMessage;
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();	
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.moveFoldersToProject(
			"" + ahsSession.getAttribute("user_id"),
			vectItemsNotMoved,
			vectItemsInError,
			Short.parseShort(treeType), // folderType
			vectId, // IDs of folders to move
			vectName, // names of folders to move
			pFolderId, // parent ID
			pFolderName);
		
		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultResponse(status, message.toString());
	}

	public static String moveFoldersToRoot2(
			HttpSession ahsSession,
		String ids,
		String names,
		String treeType
	){

		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");
		Vector vectName = CConversionUtils.delimitedStringToStringVector(names , ",", true);

		String errorMessage;

		errorMessage = SessionUtils.validateIdsAndNames("folder", vectId, vectName);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = SessionUtils.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}

		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = SessionUtils.validateRight(ahsSession, 201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = SessionUtils.validateRight(ahsSession, 301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = SessionUtils.validateRight(ahsSession, 1001);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = SessionUtils.validateRight(ahsSession, 401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = SessionUtils.validateRight(ahsSession, 501);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = SessionUtils.validateRight(ahsSession, 1101);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = SessionUtils.validateRight(ahsSession, 601);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = SessionUtils.validateRight(ahsSession, 701);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = SessionUtils.validateRight(ahsSession, 801);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = SessionUtils.validateRight(ahsSession, 1201);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = SessionUtils.validateRight(ahsSession, 1301);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = SessionUtils.validateRight(ahsSession, 1401);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for moveFoldersToRoot() ----"
				);
		}

		// attempt to move the folder
		Vector vectItemsNotMoved = new Vector();
		Vector vectItemsInError = new Vector();
		DbUpdateUtils.moveFoldersToRoot(
				"" + ahsSession.getAttribute("user_id"),
				vectItemsNotMoved,
				vectItemsInError,
				Short.parseShort(treeType), // folderType
				vectId, // IDs of folders to move
				vectName // names of folders to move
		);

		int status = 0; // 0 meaning SUCCESS
		StringBuffer message = new StringBuffer();
		if (vectItemsNotMoved.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items not moved: " + NodeInfo2.formatIdList(vectItemsNotMoved, (short) 3) + "\n");
		}
		if (vectItemsInError.size() > 0) {
			status = -1; // -1 meaning ERROR
			message.append("items in error: " + NodeInfo2.formatIdList(vectItemsInError, (short) 3));
		}
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultResponse(status, message.toString());
	}
	
	public static String emptyFolders2(
			HttpSession ahsSession,
		String treeType,
		String ids
	){

		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");

		String errorMessage;

		errorMessage = SessionUtils.validateIntegerList("folderIds", vectId);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = SessionUtils.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}

		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = SessionUtils.validateRight(ahsSession, 230);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = SessionUtils.validateRight(ahsSession, 330);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = SessionUtils.validateRight(ahsSession, 1020);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = SessionUtils.validateRight(ahsSession, 450);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = SessionUtils.validateRight(ahsSession, 550);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = SessionUtils.validateRight(ahsSession, 1170);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = SessionUtils.validateRight(ahsSession, 650);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = SessionUtils.validateRight(ahsSession, 770);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = SessionUtils.validateRight(ahsSession, 860);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = SessionUtils.validateRight(ahsSession, 1210);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = SessionUtils.validateRight(ahsSession, 1304);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = SessionUtils.validateRight(ahsSession, 1404);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for emptyFolders() ----"
				);
		}

		int iResult = ServiceRegistry.getCacheService().emptyFolders(vectId);
		ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		return SessionUtils.resultResponse(iResult);
	}

	public static String deleteFolders2(
			HttpSession ahsSession,
		String treeType,
		String ids
	){

		Vector vectId = CConversionUtils.delimitedStringToStringVector(ids , ",");

		String errorMessage;

		errorMessage = SessionUtils.validateIntegerList("folderIds", vectId);
		if (errorMessage != null) {
			return errorMessage;
		}

		errorMessage = SessionUtils.validateTreeType("treeType", treeType);
		if (errorMessage != null) {
			return errorMessage;
		}

		switch (Short.parseShort(treeType)) {
			case 1:
				errorMessage = SessionUtils.validateRight(ahsSession, 230);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 2:
				errorMessage = SessionUtils.validateRight(ahsSession, 330);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 3:
				errorMessage = SessionUtils.validateRight(ahsSession, 1020);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 4:
				errorMessage = SessionUtils.validateRight(ahsSession, 450);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 5:
				errorMessage = SessionUtils.validateRight(ahsSession, 550);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 6:
				errorMessage = SessionUtils.validateRight(ahsSession, 1170);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 7:
				errorMessage = SessionUtils.validateRight(ahsSession, 650);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 8:
				errorMessage = SessionUtils.validateRight(ahsSession, 770);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 9:
				errorMessage = SessionUtils.validateRight(ahsSession, 860);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 10:
				errorMessage = SessionUtils.validateRight(ahsSession, 1210);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 11:
				errorMessage = SessionUtils.validateRight(ahsSession, 1304);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			case 12:
				errorMessage = SessionUtils.validateRight(ahsSession, 1404);
				if (errorMessage != null) {
					return errorMessage;
				}
				break;
			default:
				CTraceUtils.trace(
						(short) 2,
						AppContext.traceLevel,
						true,
						"{STANDARD      }  ",
						"---- RIGHT NOT VERIFIED for deleteFolders() ----"
				);
		}

		CTraceUtils.trace(
				(short) 3,
				AppContext.traceLevel,
				true,
				"{STANDARD      }  ",
				"initial folders requested to be deleted: " + vectId
		);

		boolean asked4deleteOneNode = vectId.size() == 1;

		// screen out the special folders (IDs 1 to 12, 29 and 30)
		boolean includeSpecialFolder = false;
		for (int i = 1; i < 13; i++) {
			if (vectId.contains("" + i)) {
				vectId.remove("" + i);
				includeSpecialFolder = true;
			}
		}
		if (vectId.contains("29")) {
			vectId.remove("29");
			includeSpecialFolder = true;
		}
		if (vectId.contains("30")) {
			vectId.remove("30");
			includeSpecialFolder = true;
		}

		CTraceUtils.trace(
				(short) 3,
				AppContext.traceLevel,
				true,
				"{STANDARD      }  ",
				"folders requested to be deleted (after screening out): " + vectId
		);

		CTraceUtils.trace(
				(short) 3,
				AppContext.traceLevel,
				true,
				"{STANDARD      }  ",
				"includeSpecialFolder: " + includeSpecialFolder
		);

		if (asked4deleteOneNode && includeSpecialFolder == true) {
			return SessionUtils.forbiddenResponse();
		}

		int iResult = ServiceRegistry.getCacheService().deleteFolders(vectId);

		if (iResult >= 0) {
			// success

			// log the deleted nodes
			Calendar calEntry = CCalendarUtils.getTimezonedInstance();
			ServiceRegistry.getAuditService().logOperation(
					"3",
					vectId, // deleted nodes
					new Vector(),
					CCalendarUtils.calendarToString(calEntry),
					"" + ahsSession.getAttribute("user_id"),
					"110"
			);
			ApiServlet.tokenMap.put(Short.parseShort(treeType), CCalendarUtils.getCurrentTimeMillisUTC());
		}

		return SessionUtils.resultResponse(iResult);
	}


	public static String getCompanyJson
	(
		HttpSession ahsSession,
		String companyId) {
		String errorMessage = SessionUtils.validateInt("companyId", companyId);
		if (errorMessage != null) {
			return errorMessage;
		}

		return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().getCompanyXml(companyId, (CLocalization)ahsSession.getAttribute("localization")));
	}

	public static String getCompanyText
			(
					HttpSession ahsSession,
					String companyId) {
		String errorMessage = SessionUtils.validateInt("companyId", companyId);
		if (errorMessage != null) {
			return errorMessage;
		}

		return ServiceRegistry.getConfigService().getCompanyText(companyId, (CLocalization)ahsSession.getAttribute("localization"));
	}

	public static String getLocalizationsJson(HttpSession ahsSession) {
		return CConversionUtils.xmlToJson(ServiceRegistry.getConfigService().getLocalizationsXml((CLocalization)ahsSession.getAttribute("localization")));
	}
}
