package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;

import javax.servlet.http.HttpSession;

/**
 * Helper for resolving a task id.
 */
public class TaskIdResolver implements ImportTask, IConstants, IConstantsStyle, IConstantsThread {
    /**
     * Resolve a task id.
     * @param session current HTTP session
     * @param taskId task id from the request
     * @return the validated task id, or the one looked up otherwise
     */
    public static String resolveTaskId(HttpSession session, String taskId) {
        // A value that passes integer validation is returned as is; anything else, including null,
        // is looked up.
        String validatedTaskId = JsonApiHelper.validateInt("taskId", taskId);
        if (validatedTaskId != null) {
            return validatedTaskId;
        }

        // The session task id is concatenated, so a missing attribute is passed as the text
        // "null".
        return ServiceLocator.getReader().lookupTaskId(
            taskId, 
            (CLocalization)session.getAttribute("localization"),
            "" + session.getAttribute("task_id")
        );
    }
}
