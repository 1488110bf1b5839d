package acme;

import com.zenrano.xcommon.IConstantsLog;

/**
 * Log constants of this package. This interface extends the common
 * values defined in the {@link com.zenrano.xcommon.IConstantsLog
 * IConstantsLog} interface.
 * 
 */
public interface LogConstants2 extends IConstantsLog
{
}
