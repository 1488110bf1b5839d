/*
 * Builds one SNMP monitor per monitored server of a campaign session, then drives them with a
 * refresh scheduler and a polling worker. The constructor asks the REST API for each server's
 * monitor id. start() launches the scheduler and then the worker, and stop() cancels the worker
 * and closes every monitor.
 */
package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Thread for snmp monitoring for a given campaign session.
 * Creates an snmp monitor for each monitored server and starts the polling worker.
 */
public class ServerMonitorThread extends CThread implements IConstantsResults, IConstantsThread, AgentCallbacks {
	
	private final String campaignSession;
	private final Vector monitoredServers;
	private final Vector servers;
	final Vector monitors;
	private final String name;
	private SwingWorker worker;
	
	private final RefreshScheduler monitorTask;
	
	public ServerMonitorThread(String campaignSession, Vector monitoredServers, Vector servers) {
		super();
		this.campaignSession = campaignSession;
		this.monitoredServers = monitoredServers;
		this.servers = servers;
		name = "Monitoring";
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, 
				"#montrng thread#  ", ">>> Instanciating a new thread for " + name);
		monitors = new Vector();
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#montrng thread#  ", "    - campaign session: " + campaignSession);
		// monitoredServers and servers are read at the same index, so monitoredServers must have
		// at least as many entries as servers.
		for (int j = 0; j < servers.size(); j++) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#montrng thread#  ", 
					"    - monitored server: " + (String) monitoredServers.get(j) + " (" + (String) servers.get(j) + ")");
			int monitorId = XStudioRestApi.getSessionMonitorId(campaignSession, (String) monitoredServers.get(j));
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#montrng thread#  ", "    - monitor id      : " + monitorId);
			try {
				// Only a positive monitor id yields a monitor, so a server without one is skipped
				// and monitors can end up shorter than servers; 161 is the standard SNMP port.
				if (monitorId > 0) {
					monitors.add(new SnmpManager( Integer.toString(monitorId), (String) servers.get(j), 161));
				}
			} catch (NumberFormatException nfe) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#montrng thread#  ", "couldn't find appropriate monitorId");
			}
		}
		
		monitorTask = new RefreshScheduler(this);
	}

	@Override
	public void stop() {
		// The worker exists only after start(), so calling stop() before start() throws
		// NullPointerException.
		worker.cancel(true);
		for (int i = 0; i < monitors.size();i++) {
			((SnmpManager)monitors.get(i)).close();
		}
	}

	@Override
	public void start() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#montrng thread#  ", "starting monitoring thread...");

		monitorTask.start();
		
		worker = new SnmpPollingWorker(this);
		worker.execute();
	}
	
	public String getCampaignSession() {
		return campaignSession;
	}

}
