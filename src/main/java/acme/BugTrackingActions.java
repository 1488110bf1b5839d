package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * REST handlers for the bugs (defects) of the integrated bug tracker and the generic bugs of the
 * other connectors (one method per POST command of ApiServlet.doPost).
 */
public class BugTrackingActions
implements
	ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	private static final short TYPE_FOLDER = 3;
	private static final short TYPE_BUG    = 10;

	// table_def_int_sut.type: 1 = found in, 2 = fixed in (see FilterParser.appendDefectSutCondition)
	private static final short SUT_LINK_FOUND_IN = 1;
	private static final short SUT_LINK_FIXED_IN = 2;

	// followers: mode 0 = replace the followers, 1 = add one follower, 2 = remove one follower
	private static String updateFollowers(HttpSession session, String bugIds, String followerIds, int mode)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		Vector vFollowers = AgentResolver.parseIds(followerIds);
		error = JsonApiHelper.validateIntegerList(mode == 0 ? "followerIds" : "followerId", vFollowers, mode == 0);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 821);
		if (error != null) return error;

		int result = 0;
		for (int i = 0; i < vIds.size() && result >= 0; i++)
		{
			String bugId = (String) vIds.get(i);
			if (mode == 0)      result = ServiceLocator.getAuditService().setDefectCcEmails(vFollowers, bugId);
			else if (mode == 1) result = ServiceLocator.getAuditService().insertDefectCcEmails(vFollowers, bugId);
			else                result = ServiceLocator.getCacheService().deleteDefectCcEmailsForUsers(vFollowers, bugId);
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateBugsFollowers(HttpSession session, String bugIds, String followerIds)
	{
		return updateFollowers(session, bugIds, followerIds, 0);
	}

	public static String addBugsFollower(HttpSession session, String bugIds, String followerId)
	{
		return updateFollowers(session, bugIds, followerId, 1);
	}

	public static String removeBugsFollower(HttpSession session, String bugIds, String followerId)
	{
		return updateFollowers(session, bugIds, followerId, 2);
	}

	public static String assignBugTo(HttpSession session, String bugId, String userId)
	{
		return assignBugsTo(session, bugId, userId);
	}

	// the user becomes the only assignee of each bug
	public static String assignBugsTo(HttpSession session, String bugIds, String userId)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("userId", userId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 810);
		if (error != null) return error;

		Vector assignees = new Vector();
		assignees.add(userId);
		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String bugId = (String) vIds.get(i);
			result = ServiceLocator.getAuditService().replaceDefectAssignees(assignees, bugId);
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			AgentResolver.logChange(session, TYPE_BUG, bugId, "82", NodeInfo2.bracketedIdFor((short) 12, Integer.parseInt(userId)));
		}
		return JsonApiHelper.resultResponse(result);
	}

	// the SUTs replace the previous ones of the same kind (found in / fixed in)
	private static String setBugSuts(HttpSession session, String bugId, String sutIds, short linkType, String action)
	{
		String error = JsonApiHelper.validateInt("bugId", bugId);
		if (error != null) return error;
		Vector vSuts = AgentResolver.parseIds(sutIds);
		error = JsonApiHelper.validateIntegerList("sutIds", vSuts, true);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 804);
		if (error != null) return error;

		int result = ServiceLocator.getAuditService().linkDefectsToSuts(linkType, bugId, vSuts);
		if (result >= 0)
		{
			AgentResolver.logChange(session, TYPE_BUG, bugId, action, NodeInfo2.formatIdList(vSuts, (short) 11));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String setBugFoundIn(HttpSession session, String bugId, String sutIds)
	{
		return setBugSuts(session, bugId, sutIds, SUT_LINK_FOUND_IN, "74");
	}

	public static String setBugFixedIn(HttpSession session, String bugId, String sutIds)
	{
		return setBugSuts(session, bugId, sutIds, SUT_LINK_FIXED_IN, "75");
	}

	public static String freezeBug(HttpSession session, String bugId)
	{
		return AgentResolver.setLockState(session, TYPE_BUG, 844, "bugId", bugId, "1", "94");
	}

	public static String unfreezeBug(HttpSession session, String bugId)
	{
		return AgentResolver.setLockState(session, TYPE_BUG, 845, "bugId", bugId, "0", "95");
	}

	public static String signBug(HttpSession session, String bugId, String textToken, String consent)
	{
		return AgentResolver.signItem(session, TYPE_BUG, 846, "bugId", bugId, textToken, consent);
	}

	public static String verifyBugSignature(HttpSession session, String bugId)
	{
		return AgentResolver.verifyItemSignature(session, TYPE_BUG, 847, "bugId", bugId);
	}

	public static String deleteBugs(HttpSession session, String bugIds)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 803);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getCacheService().deleteIntegratedDefects(vIds));
	}

	public static String deleteGenericBugs(HttpSession session, String bugIds)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 803);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getCacheService().deleteGenericDefects(vIds));
	}

	private static String moveBugs(HttpSession session, String bugIds, String destParentFolderId, boolean generic)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 802);
		if (error != null) return error;

		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String bugId = (String) vIds.get(i);
			if (generic)
			{
				result = ServiceLocator.getLogService().moveDefectGenericToFolder(bugId, destParentFolderId);
			}
			else
			{
				result = ServiceLocator.getLogService().moveDefectIntegratedToFolder(bugId, destParentFolderId);
			}
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			if (!generic)
			{
				AgentResolver.logChange(session, TYPE_BUG, bugId, "90", NodeInfo2.bracketedNameFor(TYPE_FOLDER, destParentFolderId));
			}
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String moveBugs(HttpSession session, String bugIds, String destParentFolderId)
	{
		return moveBugs(session, bugIds, destParentFolderId, false);
	}

	public static String moveGenericBugs(HttpSession session, String bugIds, String destParentFolderId)
	{
		return moveBugs(session, bugIds, destParentFolderId, true);
	}
}
