package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CResultsDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpSession;

/**
 * Turns SQL result sets into maps of descriptors keyed by the integer id read from the first
 * column of each row.
 */
public class EstimateCalculator implements ImportTask, StorageSupport, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults
{

    /**
     * Overwritten on every row by function 1071, so after that call it holds the value from the
     * last row read.
     */
    private int nodeCount = 0;

    // runs the given query and maps the id in the first column of each row to a descriptor
    // whose kind depends on the requested function id
    public HashMap queryMap(short function, String query, HttpSession session){
        ResultSet rs = null;
        Connection conn = null;
        Statement stat = null;
        LinkedHashMap hm = new LinkedHashMap();
        int cid = -1;
        int last_id = -1;
        int last_id2 = -1;
        String last_name = "";
        String last_desc = "";
        ArrayList a = null;
        boolean first_time = true;
        boolean has_results = false;
        int id1 = -1;
        int id2 = -1;
        int id3 = -1;
        int id4 = -1;
        int id5 = -1;
        int id6 = -1;
        int id7 = -1;
        int id8 = -1;
        int id9 = -1;
        int id10 = -1;
        int id11 = -1;
        double id12 = -1;
        int id13 = -1;
        int id14 = -1;
        int id15 = -1;
        int id16 = -1;
        int id17 = 0;
        int id18 = 0;
        int id19 = 0;
        int id20 = 0;
        int id21 = 0;
        int id22 = 0;
        int id23 = 0;
        String sname = "";
        String sdesc = "";
        double lid1 = -1;
        double lid2 = -1;
        short sid2 = -1;
        short sid3 = -1;
        short sid4 = -1;
        short sid5 = -1;
        short sid6 = -1;
        DefectDescriptor dd = null;

        try{
            conn = AppContext.connectionFactory.getConnection();
            // The statement is scroll-insensitive and read-only. Every branch only moves forward
            // through the rows.
            stat = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            switch(function){
                case 1000:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_ID...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        id2 = rs.getInt(2);
                        hm.put(id1, new CIdDescriptor(id2));
                    }
                    break;

                case 1001:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAME...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        hm.put(id1, new CNameDescriptor(sname));
                    }
                    break;

                case 1002:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_IDARRAY...");
                    rs = stat.executeQuery(query);
                    // rows are grouped by the id in the first column
                    while (rs.next()){
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            a = new ArrayList();
                            a.add(rs.getInt(2));
                            id1 = rs.getInt(1);
                        }
                        else{
                            if(id1 == rs.getInt(1)){
                                a.add(rs.getInt(2));
                            }
                            else{
                                hm.put(id1, new CIdArrayDescriptor(a));

                                a = new ArrayList();
                                a.add(rs.getInt(2));
                                id1 = rs.getInt(1);
                            }
                        }
                    }
                    // Flushes the last group, which the loop never puts. The has_results check
                    // means an empty result set adds no entry with a null list.
                    if(has_results){
                        hm.put(id1, new CIdArrayDescriptor(a));
                    }
                    break;

                case 1003:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDIDARRAY...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            a = new ArrayList();
                            // A null third column still records the id with its name, but with an
                            // empty id list. This lets ids that have no linked rows appear in the
                            // map.
                            if(rs.getObject(3) != null){
                                a.add(rs.getInt(3));
                            }
                            id1 = rs.getInt(1);
                            sname = rs.getString(2);
                        }
                        else{
                            if(id1 == rs.getInt(1)){
                                if(rs.getObject(3) != null){
                                    a.add(rs.getInt(3));
                                }
                            }
                            else{
                                hm.put(id1, new CNameAndIdArrayDescriptor(sname, a));

                                a = new ArrayList();
                                if(rs.getObject(3) != null){
                                    a.add(rs.getInt(3));
                                }
                                id1 = rs.getInt(1);
                                sname = rs.getString(2);
                            }
                        }
                    }
                    if(has_results){
                        hm.put(id1, new CNameAndIdArrayDescriptor(sname, a));
                    }
                    break;

                case 1004:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDSTATUS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);

                        hm.put(id1, new AssetData(sname, sid2));
                    }
                    break;

                case 1005:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDPRIORITY...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sid3 = rs.getShort(4);
                        hm.put(id1, new NameStatusPriorityDescriptor(sname, sid2, sid3));
                    }
                    break;

                case 1008:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEDESCRIPTIONSTATUSANDPRIORITY...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sdesc = rs.getString(3);
                        sid2 = rs.getShort(4);
                        sid3 = rs.getShort(5);
                        hm.put(id1, new NamePair(sname, sdesc, sid2, sid3));
                    }
                    break;

                case 1009:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSSEVERITYANDPRIORITY...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){

                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sid3 = rs.getShort(4);
                        sid4 = rs.getShort(5);
                        sid5 = rs.getShort(6);
                        hm.put(id1, new DefectDetails(sname, sid2, sid3, sid4, sid5));
                    }
                    break;

                case 1010:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSSEVERITYPRIORITYREPORTERANDASSIGNEDTO...");
                    int id = -1;
                    rs = stat.executeQuery(query);
                    // further rows of the same id only add another assignee
                    while (rs.next()){
                        int new_id = rs.getInt(1);
                        if(new_id != id){
                            id = rs.getInt(1);
                            sname = rs.getString(2);
                            sid2 = rs.getShort(3);
                            sid3 = rs.getShort(4);
                            sid4 = rs.getShort(5);
                            sid5 = rs.getShort(6);
                            id2 = rs.getInt(7);
                            id3 = rs.getInt(8);
                            a = new ArrayList();
                            a.add(id3);
                            hm.put(id, new DefectDescriptor(sname, sid2, sid3, sid4, sid5, id2, a));
                        }
                        else{
                            // This cast relies on the entry having been put by this same branch
                            // when the id first appeared.
                            dd = (DefectDescriptor)hm.get(id);
                            dd.assignedTo.add(rs.getInt(8));
                        }
                    }
                    break;

                case 1011:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSPRIORITYANDPROGRESS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sid3 = rs.getShort(4);
                        lid1 = rs.getDouble(5);
                        lid2 = rs.getDouble(6);
                        hm.put(id1, new DefectSummary(sname, sid2, sid3, lid1, lid2));
                    }
                    break;

                case 1012:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSSEVERITYPRIORITYANDPROGRESS_API...");
                    id = -1;
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sid3 = rs.getShort(4);
                        sid4 = rs.getShort(5);
                        lid1 = rs.getDouble(6);
                        lid2 = rs.getDouble(7);
                        hm.put(id1, new SeverityProgressSummary(sname, sid2, sid3, sid4, lid1, lid2));
                    }
                    break;

                case 1013:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEANDPROGRESS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        lid1 = rs.getDouble(3);
                        lid2 = rs.getDouble(4);
                        hm.put(id1, new ProgressSummary(sname, lid1, lid2));
                    }
                    break;

                case 1014:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMEPRIORITYANDPROGRESS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        lid1 = rs.getDouble(4);
                        lid2 = rs.getDouble(5);
                        hm.put(id1, new TaskSummary(sname, sid2, lid1, lid2));
                    }
                    break;
                
                case 1015:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDPROGRESS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        lid1 = rs.getDouble(4);
                        lid2 = rs.getDouble(5);
                        hm.put(id1, new SprintSummary(sname, sid2, lid1, lid2));
                    }
                    break;
                
                case 1016:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAMESTATUSANDTESTCASERESULTS...");
                    
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        id2 = rs.getInt(4);
                        id3 = rs.getInt(5);
                        id4 = rs.getInt(6);
                        id5 = rs.getInt(7);
                        id6 = rs.getInt(8);
                        hm.put(id1, new NameStatusTestCaseResultsDescriptor(sname, sid2, new StatusCounts(id2, id3, id4, id5, id6)));
                    }
                    break;
                
                case 1017:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_IDANDNAME...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        id2 = rs.getInt(2);
                        sname = rs.getString(3);
                        // Rows whose first two ids are equal are skipped, so no id maps to itself.
                        if(id1 != id2){
                            hm.put(id1, new CIdAndNameDescriptor(id2, sname));
                        }
                    }
                    break;
                    
                case 1020:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USERS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        // Only the value 1 counts as true. Every other value, including a SQL NULL
                        // read as 0, is false.
                        sname = rs.getString(2); boolean b1 = (rs.getInt(3) == 1)?true:false; boolean b2 = (rs.getInt(4) == 1)?true:false; sdesc = rs.getString(5);

                        hm.put(id1, new UserDescriptor(sname, b1, b2, sdesc));
                    }
                    break;
                    
                case 1022:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USER_ABSENCE_CALENDARS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        sid2 = rs.getShort(2);
                        sname = rs.getString(3); sdesc = rs.getString(4); sid3 = rs.getShort(5);
                        // Same grouping as function 1002. Each id collects its absence entries in
                        // row order, and the last group is flushed after the loop.
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            a = new ArrayList();
                            a.add(new AbsenceCalendarEntry(sid2, sname, sdesc, sid3));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            a.add(new AbsenceCalendarEntry(sid2, sname, sdesc, sid3));
                        }else{
                            hm.put(id1, new AbsencesDescriptor(a));
                            a = new ArrayList();
                            a.add(new AbsenceCalendarEntry(sid2, sname, sdesc, sid3));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new AbsencesDescriptor(a));
                    }
                    break;
                    
                case 1023:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_USER_HOLIDAY_CALENDARS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        sname = rs.getString(2); sdesc = rs.getString(3);
                        // Same grouping as function 1002, collecting one availability range per
                        // row.
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            a = new ArrayList();
                            a.add(new AvailabilityRange(sname, sdesc));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            a.add(new AvailabilityRange(sname, sdesc));
                        }else{
                            hm.put(id1, new HolidaysDescriptor(a));
                            a = new ArrayList();
                            a.add(new AvailabilityRange(sname, sdesc));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new HolidaysDescriptor(a));
                    }
                    break;
                
                case 1030:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SUTS...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sdesc = rs.getString(3); sid2 = rs.getShort(4); sid3 = rs.getShort(5);
                        hm.put(id1, new SutRecord(sname, sdesc, sid2, sid3));
                    }
                    break;
                    
                case 1031:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SUT_RESULTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        id2 = rs.getInt(2); id3 = rs.getInt(3); id4 = rs.getInt(4); id5 = rs.getInt(5); id6 = rs.getInt(6);
                        hm.put(id1, new CResultsDescriptor(id2, id3, id4, id5, id6));
                    }
                    break;
                    
                case 1032:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_REQUIREMENTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sid2 = rs.getShort(3); sid3 = rs.getShort(4); sid4 = rs.getShort(5); sid5 = rs.getShort(6); sid6 = rs.getShort(7);
                        // Columns beyond the seventh are not read here, so each requirement gets
                        // -1 and an empty string as fixed values.
                        hm.put(id1, new RequirementData(sname, sid2, sid3, sid4, sid5, sid6, -1, ""));
                    }
                    break;
                    
                case 1033:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SPECIFICATIONS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sid2 = rs.getShort(3); sid3 = rs.getShort(4); sid4 = rs.getShort(5); sid5 = rs.getShort(6);
                        hm.put(id1, new SpecificationData(sname, sid2, sid3, sid4, sid5));
                    }
                    break;
                
                case 1034:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAME...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        hm.put(id1, new NameStatusValueDescriptor(sname, sid2));
                    }
                    break;
                    
                case 1035:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_NAME...");
                    rs = stat.executeQuery(query);
                    while (rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        id2 = rs.getInt(3);
                        sid2 = rs.getShort(4);
                        hm.put(id1, new NameStatusValueDescriptor(sname, id2, sid2));
                    }
                    break;
                
                case 1036:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SESSIONS_PROGRESS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); String sname2 = rs.getString(3); String sname3 = rs.getString(4); sid2 = rs.getShort(5);
                        id2 = rs.getInt(6); id3 = rs.getInt(7); id4 = rs.getInt(8); id5 = rs.getInt(9);
                        id6 = rs.getInt(10); id7 = rs.getInt(11); id8 = rs.getInt(12); id9 = rs.getInt(13);
                        id10 = rs.getInt(14); id11 = rs.getInt(15); sid3 = rs.getShort(16);
                        hm.put(id1, new SessionProgressDescriptor(sname, sname2, sname3, sid2, id2, id3, id4, id5, id6, id7, id8, id9, id10, id11,sid3));
                    }
                    break;
                case 1037:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_AGENTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sdesc = rs.getString(3); long lid3 = rs.getLong(4); long lid4 = rs.getLong(5);
                        // String concatenation turns a missing session attribute into the text
                        // "null" rather than failing.
                        String username = "" + session.getAttribute("agent_id");
                        // Column 1 is read here as a string, while the map key uses the same
                        // column as an int.
                        sid2 = AgentStatus.getStatus(rs.getString(1), username, lid3, lid4);

                        hm.put(id1, new AgentInfo(sname, sdesc, sid2));
                    }
                    break;
                case 1040:
                    
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_DOCUMENTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); id2 = rs.getInt(3); sdesc = rs.getString(4); sid2 = rs.getShort(5);
                        hm.put(id1, new FreezeStatusDescriptor(sname, id2, sdesc, sid2));
                    }
                    break;

                case 1061:

                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_PROJECTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        hm.put(id1, new CNameDescriptor(sname));
                    }
                    break;

                case 1063:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SPRINTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); sid2 = rs.getShort(3);
                        hm.put(id1, new SprintData(sname, sid2));
                    }
                    break;

                case 1064:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TASKS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2); lid1 = rs.getDouble(3); int i1 = rs.getInt(4); boolean approved = (i1 == 1)?true:false;
                        hm.put(id1, new TaskRecord(sname, lid1, approved));
                    }
                    break;

                case 1071:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TESTS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        // The value is stored in the field before being passed on, which is why
                        // the field keeps the last row's value.
                        sname = rs.getString(2); this.nodeCount = rs.getInt(3); sid2 = rs.getShort(4); sid3 = rs.getShort(5);
                        sid4 = rs.getShort(6); sid5 = rs.getShort(7); sid6 = rs.getShort(8);

                        hm.put(id1, new TestDetails(sname, this.nodeCount, sid2, sid3, sid4, sid5, sid6));
                    }
                    break;

                case 1072:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing GET_ALL_TEST_BOOLEAN_ATTRIBUTES...");
                    rs = stat.executeQuery(query);
                    // Declared here and reused by the next two string and integer attribute
                    // branches, because all cases share the switch's scope.
                    HashMap hmm = null;
                    while(rs.next()){
                        sname = rs.getString(2); boolean propertyValueTR = (rs.getInt(3) == 1)?true:false; boolean propertyValueEND = (rs.getInt(4) == 1)?true:false;
                        // Same grouping as function 1002, but each id holds a map keyed by
                        // attribute name. A repeated name within one id keeps the last row's
                        // value.
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 3, sname, Boolean.valueOf(propertyValueTR), propertyValueEND));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            hmm.put(sname, new CTestAttribute((short) 3, sname, Boolean.valueOf(propertyValueTR), propertyValueEND));
                        }else{
                            hm.put(id1, new AttributesDescriptor(hmm));
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 3, sname, Boolean.valueOf(propertyValueTR), propertyValueEND));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new AttributesDescriptor(hmm));
                    }
                    break;
                    
                case 1073:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TEST_STRING_ATTRIBUTES...");
                    rs = stat.executeQuery(query);
                    hmm = null;
                    while(rs.next()){
                        sname = rs.getString(2); sdesc = rs.getString(3); boolean persTR = (rs.getInt(4) == 1)?true:false;
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 1, sname, sdesc, persTR));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            hmm.put(sname, new CTestAttribute((short) 1, sname, sdesc, persTR));
                        }else{
                            hm.put(id1, new AttributesDescriptor(hmm));
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 1, sname, sdesc, persTR));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new AttributesDescriptor(hmm));
                    }
                    break;
                    
                case 1074:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TEST_INTEGER_ATTRIBUTES...");
                    rs = stat.executeQuery(query);
                    hmm = null;
                    while(rs.next()){
                        sname = rs.getString(2); sdesc = rs.getString(3); boolean persTR = (rs.getInt(4) == 1)?true:false;
                        if(first_time){
                            first_time = false;
                            has_results = true;
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 2, sname, sdesc, persTR));
                            id1 = rs.getInt(1);
                        }else if(id1 == rs.getInt(1)){
                            hmm.put(sname, new CTestAttribute((short) 2, sname, sdesc, persTR));
                        }else{
                            hm.put(id1, new AttributesDescriptor(hmm));
                            hmm = new HashMap();
                            hmm.put(sname, new CTestAttribute((short) 2, sname, sdesc, persTR));
                            id1 = rs.getInt(1);
                        }
                    }
                    if(has_results){
                        hm.put(id1, new AttributesDescriptor(hmm));
                    }
                    break;
                
                // Both function ids are read with the same column layout and produce the same
                // descriptor type.
                case 1083:
                case 1084:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_TESTCASES...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1); id2 = rs.getInt(2); sname = rs.getString(3); boolean b3 = rs.getBoolean(4); boolean b4 = rs.getBoolean(5); sid2 = rs.getShort(6);
                        // The JDBC booleans are passed on as 1 or 0.
                        hm.put(id1, new TestCaseDescriptor(id2, sname, b3?1:0, b4?1:0, sid2));
                    }
                    break;

                case 1095:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_SCHEDULES...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sdesc = rs.getString(3);
                        hm.put(id1, new ScheduleDescriptor(sname, sdesc));
                    }
                    break;
                
                case 1096:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_ALL_EXPLORATORYSESSIONS_PROGRESS...");
                    rs = stat.executeQuery(query);
                    while(rs.next()){
                        id1 = rs.getInt(1);
                        sname = rs.getString(2);
                        sid2 = rs.getShort(3);
                        sdesc = rs.getString(4);
                        // Reuses the sname2 variable declared in the 1036 branch, which is in
                        // scope because all cases share the switch body.
                        sname2 = rs.getString(5);
                        hm.put(id1, new ExplorationRecord(sname, sid2, sdesc, sname2));
                    }
                    break;
                    
                default:
                    // An unsupported id is only traced. rs stays null, so the map is returned
                    // empty.
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + function + " not found !");
                    break;
            } //end switch

            // Closes the statement resources on the normal path. The finally block closes them
            // again, and JDBC treats close on an already-closed object as a no-op.
            if(rs != null){
                try{
                    rs.close();
                }catch(SQLException e){
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    XStorageUtils.promptRestartOnSqlError();
                }
            }

            if(stat != null){
                try{
                    stat.close();
                }catch (SQLException e){
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    XStorageUtils.promptRestartOnSqlError();
                }
            }
        }catch (SQLException e){
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            e.printStackTrace();
            XStorageUtils.promptRestartOnSqlError();
        }catch (Exception e){
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            XStorageUtils.promptRestartOnSqlError();
        }finally{
            if(rs != null){
                try{
                    rs.close();
                }catch(SQLException e){
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    XStorageUtils.promptRestartOnSqlError();
                }
            }

            if(stat != null){
                try{
                    stat.close();
                }catch (SQLException e){
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    XStorageUtils.promptRestartOnSqlError();
                }
            }
        }
        // Reached after every caught exception as well as on success. conn is still null here if
        // getConnection failed.
        AppContext.connectionFactory.freeConnection(conn);

        return hm;
    }
    
}
