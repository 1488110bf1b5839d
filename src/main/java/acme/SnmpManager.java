/*
 * Polls one host over SNMP and turns selected readings into CSnmpResultBinding metrics. These are
 * the load of each CPU, the memory of two named processes plus the sum over all processes, and the
 * used space on drives C: and D:. The constructor builds a community target from the application's
 * SNMP settings and starts listening on a UDP transport. collectResults then uses walk for tables
 * and getFirstValue, through sendGet, for single values. close releases the transport.
 */
package acme;

import com.zenrano.xcommon.CSnmpResultBinding;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpManager
implements AgentListener {
    private boolean connected;
    private final String label;
    private final String host;
    private final int port;
    private final CommunityTarget target;
    private Snmp snmp;

    public SnmpManager(String label, String host, int port) {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[snmp manager  ]  ", "Creating SNMP Manager...");
        this.label = label;
        this.host = host;
        this.port = port;
        // Assumed connected until a step below fails. It is also cleared when the first walk in
        // collectResults returns nothing.
        this.connected = true;
        UdpAddress targetAddress = null;
        try {
            // The address text is the host, a slash, then the port.
            targetAddress = new UdpAddress(new StringBuilder().append(host).append("/").append(port).toString());
        }
        catch (Exception e) {
            // On failure targetAddress stays null, and that null is still set on the target below.
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[snmp manager  ]  ", "Hostname couldn't be resolved!");
            this.connected = false;
        }
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[snmp manager  ]  ", "Instanciating SNMP Manager...");
        this.target = new CommunityTarget();
        this.target.setCommunity(new OctetString(AppContext.applicationConfigBackup.getSnmpCommunityName()));
        this.target.setAddress(targetAddress);
        // Each request is retried up to 2 more times, each attempt waiting up to 10000 ms.
        this.target.setRetries(2);
        this.target.setTimeout(10000L);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[snmp manager  ]  ", "SNMP version: \"" + AppContext.applicationConfigBackup.getSnmpVersion() + "\"");
        // Only the text "Version 2", in any letter case, selects version code 1. Any other setting
        // gives 0.
        if (AppContext.applicationConfigBackup.getSnmpVersion().equalsIgnoreCase("Version 2")) {
            this.target.setVersion(1);
        } else {
            this.target.setVersion(0);
        }
        try {
            this.snmp = new Snmp(new DefaultUdpTransportMapping());
            this.snmp.listen();
        }
        catch (IOException e) {
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[snmp manager  ]  ", "Couldn't connect!");
            this.connected = false;
        }
    }

    public String getLabel() {
        return this.label;
    }

    public String getHost() {
        return this.host;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public List collectResults() {
        List metricValues = new ArrayList();
        System.err.println("             >>> walk the processor devices...");
        List vbs = this.walk(new OID("1.3.6.1.2.1.25.3.2.1.2"));
        // An empty first walk marks the manager as not connected, yet the remaining walks still
        // run and may add bindings.
        if (vbs.size() <= 0) {
            this.connected = false;
        }
        // cpuId numbers processor rows in walk order, starting at 1. It also advances past rows
        // with no load value, so a missing reading leaves a gap such as cpu1 and cpu3.
        int cpuId = 1;
        Iterator iterator = vbs.iterator();
        while (iterator.hasNext()) {
            VariableBinding vb = (VariableBinding)iterator.next();
            String oa = vb.getOid().toString();
            // Only rows whose value equals this OID count as processors. Other rows are skipped
            // without using up a cpuId.
            if (!vb.getVariable().toString().equals("1.3.6.1.2.1.25.3.1.3")) continue;
            // The last dot-separated part of the row's OID keys the load lookup. For example, a
            // row ending in .768 is read from 1.3.6.1.2.1.25.3.3.1.2.768.
            String[] p = oa.split("\\x2e");
            String o = p[p.length - 1];
            VariableBinding snmpValue = this.getFirstValue(new OID("1.3.6.1.2.1.25.3.3.1.2." + o));
            if (snmpValue == null) {
                ++cpuId;
                continue;
            }
            CSnmpResultBinding binding = new CSnmpResultBinding("hrProcessorLoad", "cpu" + cpuId, snmpValue.getVariable().toInt());
            metricValues.add(binding);
            ++cpuId;
        }
        int totPidMemUsage = 0;
        System.err.println("             >>> walk the processes...");
        vbs = this.walk(new OID("1.3.6.1.2.1.25.4.2.1.1"));
        for (VariableBinding vb : (List<VariableBinding>)vbs) {
            CSnmpResultBinding snmpValue;
            // Each walked value is a process id that keys the name and memory lookups below.
            int pid = vb.getVariable().toInt();
            VariableBinding procName = this.getFirstValue(new OID("1.3.6.1.2.1.25.4.2.1.2." + pid));
            VariableBinding pidMemUsage = this.getFirstValue(new OID("1.3.6.1.2.1.25.5.1.1.2." + pid));
            // A process missing either value is left out of both the sum and the listing.
            if (procName == null || pidMemUsage == null) continue;
            // Every remaining process counts toward the total. Only services.exe and explorer.exe,
            // matched ignoring case, are also reported on their own as name[pid].
            totPidMemUsage += pidMemUsage.getVariable().toInt();
            if (!procName.getVariable().toString().equalsIgnoreCase("services.exe") && !procName.getVariable().toString().equalsIgnoreCase("explorer.exe")) continue;
            snmpValue = new CSnmpResultBinding("hrSWRunPerfMem", procName.getVariable().toString() + "[" + pid + "]", pidMemUsage.getVariable().toInt());
            metricValues.add(snmpValue);
        }
        System.err.println("             >>> walk the memory...");
        metricValues.add(new CSnmpResultBinding("sum(hrSWRunPerfMem)", totPidMemUsage));
        System.err.println("             >>> walk the storage...");
        vbs = this.walk(new OID("1.3.6.1.2.1.25.2.3.1.1"));
        for (VariableBinding vb : (List<VariableBinding>)vbs) {
            int capacity;
            int storageIdx = vb.getVariable().toInt();
            VariableBinding diskName = this.getFirstValue(new OID("1.3.6.1.2.1.25.2.3.1.3." + storageIdx));
            if (diskName == null) continue;
            // Only storage whose description starts with C: or D: is reported, labelled by those
            // first two characters.
            if (!diskName.getVariable().toString().startsWith("C:") && !diskName.getVariable().toString().startsWith("D:")) continue;
            VariableBinding storageUnits = this.getFirstValue(new OID("1.3.6.1.2.1.25.2.3.1.4." + storageIdx));
            VariableBinding storageUsed = this.getFirstValue(new OID("1.3.6.1.2.1.25.2.3.1.6." + storageIdx));
            if (storageUnits == null || storageUsed == null) continue;
            long currentCapacity = storageUnits.getVariable().toInt();
            // Units times used is computed as a long, then divided by 1048576 and cast to int. For
            // example, 4096 units × 262144 used gives 1073741824 / 1048576 = 1024.
            capacity = (int)(currentCapacity * storageUsed.getVariable().toLong() / 1048576L);
            CSnmpResultBinding snmpValue = new CSnmpResultBinding("hrStorageUsed", diskName.getVariable().toString().substring(0, 2), capacity);
            metricValues.add(snmpValue);
        }
        return metricValues;
    }

    /**
     * Returns the first binding of the response to a single request. It returns null when the
     * request failed, timed out or came back with an error status.
     */
    private VariableBinding getFirstValue(OID entity) {
        if (this.sendGet(entity).size() > 0) {
            return (VariableBinding)this.sendGet(entity).get(0);
        }
        return null;
    }

    /**
     * Collects every binding in the response to a one-OID request. An IOException, a missing
     * response or a non-zero error status each yield an empty list, and only the error status is
     * traced.
     */
    private List sendGet(OID entity) {
        VariableBinding vb;
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(entity));
        pdu.setType(-96);
        List values = new ArrayList();
        try {
            vb = null;
            PDU response = null;
            ResponseEvent responseEvent = this.snmp.send(pdu, this.target);
            // A null response means no answer arrived within the retries and timeout.
            if (responseEvent != null && (response = responseEvent.getResponse()) != null) {
                if (response.getErrorStatus() == 0) {
                    int i = 0;
                    while (i < responseEvent.getResponse().size()) {
                        vb = response.get(i);
                        values.add(vb);
                        ++i;
                    }
                } else {
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[snmp manager  ]  ", "Error status=" + response.getErrorStatus() + " " + response.getErrorStatusText());
                }
            }
        }
        catch (IOException e) {
            // ignored: an empty list is returned
        }
        return values;
    }

    /**
     * Reads a subtree by repeated requests. Each kept response binding replaces the request's
     * binding, so the next request carries the last returned OID. Values accumulate until an
     * answer falls outside the subtree or fails.
     */
    public List walk(OID entity) {
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(entity));
        pdu.setType(-95);
        List values = new ArrayList();
        try {
            boolean end = false;
            while (!end) {
                PDU response = null;
                VariableBinding vb = null;
                ResponseEvent responseEvent = this.snmp.send(pdu, this.target);
                if (responseEvent != null && (response = responseEvent.getResponse()) != null) {
                    vb = response.get(0);
                }
                // A binding is kept only if all of these hold: the response has no error, the OID
                // starts with the start OID and sorts after it, and the value is not an SNMP
                // exception marker. For start 1.3.6.1.2.1.25.2.3.1.1, a reply ending in .1.1.4 is
                // kept, while 1.3.6.1.2.1.25.2.3.1.2.1 ends the walk.
                if (response != null && response.getErrorStatus() == 0 && vb.getOid() != null && vb.getOid().size() >= entity.size() && vb.getOid().compareTo(entity) > 0 && entity.leftMostCompare(entity.size(), vb.getOid()) == 0 && !Null.isExceptionSyntax(vb.getVariable().getSyntax())) {
                    values.add(vb);
                    // A request id of 0 makes SNMP4J assign a fresh id when the same PDU is sent
                    // again.
                    pdu.setRequestID(new Integer32(0));
                    pdu.set(0, vb);
                    continue;
                }
                end = true;
                // A timeout ends the walk silently, and only an error status is traced.
                if (response == null || response.getErrorStatus() == 0) continue;
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[snmp manager  ]  ", "Error status=" + response.getErrorStatus() + " " + response.getErrorStatusText());
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Closes the transport opened in the constructor. An IOException is printed, not thrown.
     */
    public void close() {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[snmp manager  ]  ", "releasing SNMP Manager resources");
        try {
            this.snmp.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
