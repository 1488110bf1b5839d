/*
 * Polls SNMP managers in a background loop until the worker is cancelled. Each pass walks the
 * shared ServerMonitorThread's list, collects results from every connected manager, and converts
 * them to JSON. The JSON is then sent to the REST API under the manager's label, and the worker
 * pauses half a second before the next pass. done does nothing.
 */
package acme;

import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * this worker polls the SNMP managers until cancelled
 * and inserts their results in the database
 *
 * @see SwingWorker
 *
 */
class SnmpPollingWorker extends SwingWorker {
	
	final ServerMonitorThread monitor;
	
	//	---	C'tor	---------------------------------------
	SnmpPollingWorker(ServerMonitorThread monitor) {
		
		super();
		this.monitor 	= monitor;
		
	}
	
	//	---	Operations	--------------------------------------
	@Override
	public Object doInBackground() {
		
		// Cancellation is checked only between passes, so a cancel takes effect after the current
		// pass and its 500 ms sleep.
		while (!isCancelled()) {
			for(int i=0;i<monitor.monitors.size();i++) {
				SnmpManager sm = (SnmpManager)monitor.monitors.get(i);
				if(sm.isConnected()) {
					System.err.println("- - - - - > getting SNMP data from "+sm.getHost()+"...");
					List l = sm.collectResults();
					System.err.println("            inserting data in db...");
					String jsonSnmpResultBindings = CConversionUtils.jsonToSnmpResultBinding(l);
					System.out.println("- - - - jsonSnmpResultBindings = "+jsonSnmpResultBindings);
					int nbResultInserted = XStudioRestApi.insertMonitoringResults(sm.getLabel(),jsonSnmpResultBindings);
					System.err.println("            nbResultInserted = "+nbResultInserted);
				}
				else {
					System.err.println("- - - - - > SNMP manager disabled");
				}
			}
			CUtils.sleep(500L);
		}
		return null;
	}
	
	@Override
	public void done() {
	}
}
