package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The requirement types the server holds (AppSettings.buildNotes: name by Integer id, filled by
 * UniqueNameGenerator.loadRequirementTypes), checked before a requirement is edited.
 */
public class ReqTypes
{
    /**
     * Loads the requirement types when none are held yet. Returns how many are held, or -1 when
     * none could be loaded.
     */
    public static int checkReady()
    {
        if (AppSettings.buildNotes == null || AppSettings.buildNotes.isEmpty()) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "loading the requirement types...");
            ServiceLocator.getConfigService().loadRequirementTypes();
        }
        if (AppSettings.buildNotes == null || AppSettings.buildNotes.isEmpty()) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "no requirement type could be loaded!");
            return -1;
        }
        return AppSettings.buildNotes.size();
    }
}
