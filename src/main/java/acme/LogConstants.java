package acme;

import com.zenrano.xcommon.IConstantsLog;

/**
 * Log utility constants to be used into the app
 */
public interface LogConstants extends IConstantsLog {

}
