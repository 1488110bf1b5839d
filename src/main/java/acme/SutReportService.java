package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * REST handlers for the SUTs (one method per POST command of ApiServlet.doPost).
 */
public class SutReportService
implements
	ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	private static final short TYPE_FOLDER = 3;
	private static final short TYPE_SUT    = 11;

	// body: the id list of the requirements of the connector ({"list": ...} as read by JsonApiHelper.parseIdList)
	public static String linkSutToRequirements(HttpSession session, HttpServletRequest request, String connectorIndex, String sutId)
	{
		String error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 305);
		if (error != null) return error;
		short connector = 0;
		if (connectorIndex != null && connectorIndex.trim().length() > 0)
		{
			error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
			if (error != null) return error;
			connector = Short.parseShort(connectorIndex);
		}

		Vector requirementIds = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
		if (ServiceLocator.getCacheService().deleteLinksByIndexAndReference("conn_index", "" + connector, "table_sut_req", "sut_id", sutId) < 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		int result = 0;
		if (requirementIds.size() > 0)
		{
			result = ServiceLocator.getAuditService().insertSutRequirementLink(connector, requirementIds, sutId);
		}
		if (result >= 0)
		{
			AgentResolver.logChange(session, TYPE_SUT, sutId, "30", new BracketedList((short) 4, requirementIds).formatItems());
		}
		return JsonApiHelper.resultResponse(result);
	}

	// the custom field values belong to the current revision (data) of the SUT
	public static String insertSutCustomFieldValue(HttpSession session, String sutId, String customFieldType, String customFieldId, String customFieldValue)
	{
		String error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateCustomFieldType("customFieldType", customFieldType);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("customFieldId", customFieldId);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("customFieldValue", customFieldValue);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 320);
		if (error != null) return error;

		String sutDataId = ServiceLocator.getConfigService().getCurrentSutDataId(sutId);
		return JsonApiHelper.resultResponse(ServiceLocator.getAuditService().upsertCustomFieldValue(customFieldType, Integer.parseInt(customFieldId), sutDataId, customFieldValue, false));
	}

	public static String copySuts(HttpSession session, String sutIds, String sutNames, String destParentFolderId)
	{
		Vector vIds   = AgentResolver.parseIds(sutIds);
		Vector vNames = CConversionUtils.delimitedStringToStringVector(sutNames, ",", true);
		String error = JsonApiHelper.validateIdsAndNames("sut", vIds, vNames);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 302);
		if (error != null) return error;

		Vector copiedIds = new Vector();
		for (int i = 0; i < vIds.size(); i++)
		{
			int    sourceId   = Integer.parseInt((String) vIds.get(i));
			String sourceName = (String) vNames.get(i);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SUT SERVICE   }  ", "copying SUT " + sourceId + " " + sourceName + "...");
			int copiedId = CopyHelper.copySut(session, TYPE_SUT, sourceId, sourceName, TYPE_FOLDER, Integer.parseInt(destParentFolderId), true, true);
			if (copiedId <= 0)
			{
				return JsonApiHelper.resultResponse(copiedId < 0 ? copiedId : -1);
			}
			copiedIds.add(Integer.valueOf(copiedId));
		}
		return JsonApiHelper.idsResponse(copiedIds);
	}

	public static String moveSuts(HttpSession session, String sutIds, String destParentFolderId)
	{
		Vector vIds = AgentResolver.parseIds(sutIds);
		String error = JsonApiHelper.validateIntegerList("sutIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 302);
		if (error != null) return error;

		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String sutId = (String) vIds.get(i);
			result = ServiceLocator.getLogService().moveSutToFolder(sutId, destParentFolderId);
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			AgentResolver.logChange(session, TYPE_SUT, sutId, "90", NodeInfo2.bracketedNameFor(TYPE_FOLDER, destParentFolderId));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String freezeSut(HttpSession session, String sutId)
	{
		return AgentResolver.setLockState(session, TYPE_SUT, 303, "sutId", sutId, "1", "94");
	}

	public static String unfreezeSut(HttpSession session, String sutId)
	{
		return AgentResolver.setLockState(session, TYPE_SUT, 309, "sutId", sutId, "0", "95");
	}

	public static String signSut(HttpSession session, String sutId, String textToken, String consent)
	{
		return AgentResolver.signItem(session, TYPE_SUT, 312, "sutId", sutId, textToken, consent);
	}

	public static String verifySutSignature(HttpSession session, String sutId)
	{
		return AgentResolver.verifyItemSignature(session, TYPE_SUT, 313, "sutId", sutId);
	}

	public static String deleteSuts(HttpSession session, String sutIds)
	{
		Vector vIds = AgentResolver.parseIds(sutIds);
		String error = JsonApiHelper.validateIntegerList("sutIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 331);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getCacheService().deleteSuts(vIds));
	}
}
