/*
 * Declares an empty interface whose implementers inherit whatever IConstantsLog declares.
 */
package acme;

import com.zenrano.xcommon.IConstantsLog;

public interface ImportCallback	
													extends IConstantsLog{
}
