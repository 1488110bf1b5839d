package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The lookup types a defect's content refers to by id (platforms and operating systems, held in
 * AppSettings.defectPlatformIdsByName and defectOsIdsByName: id by name), checked before the status,
 * severity or priority of a defect is edited: the edit turns the names of the defect form back
 * into those ids.
 */
public class ReqTypes
{
    /**
     * (Re)loads the platforms and operating systems. Returns how many are held, or -1 when they
     * could not be read.
     */
    public static int checkReady()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "loading the defect platforms and operating systems...");
        // A failed read gives -1, so callers can tell it from two empty lists, which give 0.
        if (!ServiceLocator.getReader().loadDefectPlatformsAndOs()) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "the defect platforms and operating systems could not be read!");
            return -1;
        }
        // Sum of both maps, e.g. 3 platforms and 2 operating systems give 5.
        return AppSettings.defectPlatformIdsByName.size() + AppSettings.defectOsIdsByName.size();
    }
}
