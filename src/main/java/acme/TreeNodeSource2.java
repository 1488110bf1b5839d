package acme;

import com.zenrano.xcommon.IConstantsLog;

/**
 Marker interface giving access to the logging constants.
 */
public interface TreeNodeSource2 extends IConstantsLog {
}
