/*
 * Builds the JSON strings that API handlers send back, checks raw request parameters, and reads
 * values out of JSON request bodies. Every response builder concatenates JSON text by hand around
 * a "result" field: "success", "failure", "bad-request", "forbidden", "no-content" or "crash".
 * Each validator returns null when its input passes and a ready bad-request or forbidden response
 * otherwise, so a handler can return the first non-null result as is. A handler first turns the
 * request stream into text with readRequestBody, then the parsing methods walk a
 * {"form":{"formItem":[...]}} or {"list":{...}} layout with org.json. Most of these parsers log
 * and swallow errors, returning null, -1, false, "" or an empty map instead of throwing. The class
 * has no fields and every method is static; the rights checks depend only on two Vector attributes
 * already stored on the HTTP session.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The suppression covers the raw Vector and Hashtable types and the unchecked casts such as
 * (Vector<String>) used by the list validators and the map builders below.
 */
@SuppressWarnings("all")
public class JsonApiHelper {
    // API method usual responses
    public static String successResponse() {
        // Result 1 takes the non-negative branch of resultResponse, giving
        // {"result":"success","message":"success"}.
        return resultResponse(1, "success");
    }

    /**
     * A non-null message becomes the message text, so "done" yields
     * {"result":"success","message":"done"}.
     */
    public static String successResponse(String message) {
        // a missing result (a download or report that couldn't be made) stays null, which the
        // servlet answers as an error
        return message == null ? null : resultResponse(1, message);
    }

    public static String errorResponse() {
        // Result -1 takes the failure branch, so the output also carries the code:
        // {"result":"failure","message":"error","error":-1}.
        return resultResponse(-1, "error");
    }

    public static String errorResponse(String message) {
        // Same failure shape as errorResponse() with the caller's text, which resultResponse
        // passes through escapeJsonValue before quoting.
        return resultResponse(-1, message);
    }

    public static String badRequestResponse(String message) {
        // This is the shape every validator below returns on rejection; the message goes through
        // escapeJsonValue before it is placed between quotes.
        return "{\"result\":\"bad-request\",\"message\":\""+CTextUtils.escapeJsonValue(message)+"\"}";
    }

    public static String forbiddenResponse() {
        // Fixed text, used when no detail about the refused operation is supplied.
        return "{\"result\":\"forbidden\",\"message\":\"The operation was forbidden!\"}";
    }

    public static String forbiddenResponse(String message) {
        return "{\"result\":\"forbidden\",\"message\":\""+message+"\"}";
    }

    public static String noContentResponse(String message) {
        // duplicateRequestResponse relies on this so that a repeated request is reported as
        // no-content rather than as a failure.
        return "{\"result\":\"no-content\",\"message\":\""+message+"\"}";
    }

    public static String crashResponse() {
        // Fixed crash reply with no detail; the overload below carries an escaped message instead.
        return "{\"result\":\"crash\",\"message\":\"crash\"}";
    }

    public static String crashResponse(String message) {
        return "{\"result\":\"crash\",\"message\":\""+CTextUtils.escapeJsonValue(message)+"\"}";
    }

    public static String duplicateRequestResponse(String uuid) {
        // Logs the ignored ID to stdout and answers with a no-content response whose message
        // repeats the same text.
        System.out.println("Ignored duplicate request with ID: "+uuid);
        return JsonApiHelper.noContentResponse("Ignored duplicate request with ID: "+uuid);
    }

    public static boolean isSuccess(String json) {
        // Parses the reply and compares its "result" field exactly; org.json throws a
        // JSONException when the text is not JSON or has no string "result", and nothing here
        // catches it.
        JSONObject object = new JSONObject(json);
        return object.getString("result").equals("success");
    }

    public static boolean isNotSuccess(String json) {
        // True for every result other than "success", so failure, bad-request, forbidden,
        // no-content and crash replies all count.
        return !JsonApiHelper.isSuccess(json);
    }

    public static boolean isFailure(String json) {
        JSONObject object = new JSONObject(json);
        // Only "failure" counts, so bad-request, forbidden, no-content and crash replies give
        // false here and also false from isSuccess.
        return object.getString("result").equals("failure");
    }

    public static String resultResponse(int result) {
        // A negative code gets the default text "Operation failed!", while zero or a positive code
        // gets an empty message, e.g. resultResponse(0) gives {"result":"success","message":""}.
        if (result<0) {
            return resultResponse(result, "Operation failed!");
        } else {
            return resultResponse(result, "");
        }
    }

    public static String resultResponse(int result, String message) {
        if (result<0) {
            // Only the sign picks the status; a negative code is written as the bare number
            // "error", e.g. -3 adds ,"error":-3, while a non-negative code is not written at all,
            // so 0 and 1 produce identical success text.
            return "{\"result\":\"failure\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\",\"error\":" + result + "}";
        } else {
            return "{\"result\":\"success\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\"}";
        }
    }

    public static String resultResponse(int result, String message, String title, String content) {
        // Same sign rule as the two-argument form, with title and content added as escaped strings
        // on both branches; only the failure branch includes the numeric "error" field.
        if (result<0) {
            return "{\"result\":\"failure\",\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\",\"error\":" + result +
                    ",\"title\":\"" + CTextUtils.escapeJsonValue(title) + "\",\"content\":\"" + CTextUtils.escapeJsonValue(content) + "\"}";
        } else {
            return "{\"result\":\"success\",\"message\":\"" + CTextUtils.escapeJsonValue(message) +
                    "\",\"title\":\"" + CTextUtils.escapeJsonValue(title) + "\",\"content\":\"" + CTextUtils.escapeJsonValue(content) + "\"}";
        }
    }

    public static String valueResponse(int result, String valueName) {
        // A non-negative value is written unquoted under the key valueName, e.g.
        // valueResponse(42,"count") gives {"result":"success","count":42}; a negative value
        // becomes a failure whose message is "returned=" plus the number, and valueName does not
        // appear.
        if (result<0) {
            return "{\"result\":\"failure\",\"message\":\"returned="+result+"\"}";
        } else {
            return "{\"result\":\"success\",\""+valueName+"\":"+result+"}";
        }
    }

    /**
     * Same rule as the int overload, for values parsed or stored as short.
     */
    public static String valueResponse(short result, String valueName) {
        if (result<0) {
            return "{\"result\":\"failure\",\"message\":\"returned="+result+"\"}";
        } else {
            return "{\"result\":\"success\",\""+valueName+"\":"+result+"}";
        }
    }

    /**
     * Same rule as the int overload, keeping numbers beyond the int range, e.g. 3000000000 is
     * written as is.
     */
    public static String valueResponse(long result, String valueName) {
        if (result<0) {
            return "{\"result\":\"failure\",\"message\":\"returned="+result+"\"}";
        } else {
            return "{\"result\":\"success\",\""+valueName+"\":"+result+"}";
        }
    }

    public static String stringValueResponse(String value, String valueName) {
        // Always a success; the value is escaped and quoted under the key valueName.
        return "{\"result\":\"success\",\""+valueName+"\":\""+ CTextUtils.escapeJsonValue(value)+"\"}";
    }

    public static String booleanValueResponse(boolean value, String valueName) {
        // The boolean is written unquoted as true or false under the key valueName.
        return "{\"result\":\"success\",\""+valueName+"\":"+value+"}";
    }

    public static String idResponse(int id) {
        // Goes through the int valueResponse, so a negative id turns into a failure reply instead
        // of {"result":"success","id":...}.
        return JsonApiHelper.valueResponse(id, "id");
    }
    
    public static String idsResponse(Vector ids) {
        // A null list is a failure, while an empty list is a success with "ids":[]; the elements
        // must be Integer objects, since the cast below throws ClassCastException for anything
        // else.
        if (ids==null) {
            return "{\"result\":\"failure\",\"message\":\"null id\"}";
        }
        StringBuffer result = new StringBuffer();
        result.append("{\"result\":\"success\",\"ids\":[");
        if (ids.size()>0)
        for (int i=0 ; i<ids.size() ; i++) {
            int id = (Integer)ids.get(i);
            result.append(""+id);
            // A comma follows every id but the last, so a Vector holding 3 and 7 gives
            // {"result":"success","ids":[3,7]}.
            if (i != ids.size()-1) result.append(",");
        }
        result.append("]}");
        return result.toString();
    }

    public static String intArrayJson(Vector ids) {
        if (ids==null) {
            // Unlike idsResponse, a null list here is simply the empty array "[]" with no status
            // wrapper.
            return "[]";
        }
        StringBuffer result = new StringBuffer();
        result.append("[");
        if (ids.size()>0)
        for (int i=0 ; i<ids.size() ; i++) {
            // Elements must be Integer objects; the output is a bare array such as [3,7] meant to
            // be embedded in a larger reply.
            int id = (Integer)ids.get(i);
            result.append(""+id);
            if (i != ids.size()-1) result.append(",");
        }
        result.append("]");
        return result.toString();
    }

    public static String stringArrayJson(Vector values) {
        if (values==null) {
            return "[]";
        }
        StringBuffer result = new StringBuffer();
        result.append("[");
        if (values.size()>0)
        for (int i=0 ; i<values.size() ; i++) {
            // Each element is cast to String, escaped and quoted, so "a" and "b" give ["a","b"]; a
            // null Vector gives [] just as in intArrayJson.
            String value = (String)values.get(i);
            result.append("\""+ CTextUtils.escapeJsonValue(value)+"\"");
            if (i != values.size()-1) result.append(",");
        }
        result.append("]");
        return result.toString();
    }

    public static String importSummaryResponse(int nbInsertSuccess, int nbInsertFailure, int nbUpdateSuccess, int nbUpdateFailure) {
        // Passes null for both file lists, so the reply carries only the four counts.
        return importSummaryResponse(nbInsertSuccess, nbInsertFailure, nbUpdateSuccess, nbUpdateFailure, null, null);
    }

    public static String importSummaryResponse(int nbInsertSuccess, int nbInsertFailure, int nbUpdateSuccess, int nbUpdateFailure, Vector filesNotImported, Vector filesImportedWithErrors) {
        String filesNotImportedString = "";
        // A non-empty list is rendered with Vector's toString, e.g. "[a.csv, b.csv]", escaped and
        // sent as one JSON string rather than an array; the trailing comma lets it sit directly
        // before the count fields.
        if (filesNotImported!=null && filesNotImported.size()>0) filesNotImportedString = "\"filesNotImported\":\""+CTextUtils.escapeJsonValue(""+filesNotImported)+"\",";
        String filesImportedWithErrorsString = "";
        if (filesImportedWithErrors!=null && filesImportedWithErrors.size()>0) filesImportedWithErrorsString = "\"filesImportedWithErrors\":\""+CTextUtils.escapeJsonValue(""+filesImportedWithErrors)+"\",";
        
        // The status is failure as soon as either failure count is positive; counts are written as
        // quoted strings on both branches, e.g. (5,0,2,0) gives "success" with
        // "nbInsertSuccess":"5" and "nbUpdateFailure":"0".
        if (nbInsertFailure<=0 && nbUpdateFailure<=0) {
            return "{\"result\":\"success\"," +
                filesNotImportedString +
                filesImportedWithErrorsString +
                "\"nbInsertSuccess\":\"" + nbInsertSuccess + "\"," +
                "\"nbInsertFailure\":\"" + nbInsertFailure + "\"," +
                "\"nbUpdateSuccess\":\"" + nbUpdateSuccess + "\"," +
                "\"nbUpdateFailure\":\"" + nbUpdateFailure + "\"}";
        } else {
            return "{\"result\":\"failure\"," +
                filesNotImportedString + 
                filesImportedWithErrorsString +
                "\"nbInsertSuccess\":\"" + nbInsertSuccess + "\"," +
                "\"nbInsertFailure\":\"" + nbInsertFailure + "\"," +
                "\"nbUpdateSuccess\":\"" + nbUpdateSuccess + "\"," +
                "\"nbUpdateFailure\":\"" + nbUpdateFailure + "\"}";
        }
    }

    public static String typedMessageResponse(short type, String title, String content) {
        // Always a success; type is written as a bare number while title and content are escaped
        // strings.
        return "{\"result\":\"success\",\"type\":"+type+",\"title\":\"" + CTextUtils.escapeJsonValue(title) + "\",\"content\":\"" + CTextUtils.escapeJsonValue(content) + "\"}";
    }

    public static String typedMessageResponse(short type, String title, String content, String searchableId) {
        // Same reply as the three-argument form plus an escaped "searchableId" string field.
        return "{\"result\":\"success\",\"type\":"+type+",\"title\":\"" + CTextUtils.escapeJsonValue(title) + "\",\"content\":\"" + CTextUtils.escapeJsonValue(content) + "\",\"searchableId\":\"" + CTextUtils.escapeJsonValue(searchableId) + "\"}";
    }

    public static String sessionId(HttpSession session) {
        // Returns "-" when there is no session, so callers always receive a non-null string.
        if (session!=null) {
            return session.getId();
        } else {
            return "-";
        }
    }

    // Validation methods
    public static String validateShort(String name, String value) {
        // The parsed number is only a test and is discarded; Short.parseShort rejects text outside
        // -32768..32767 as well as decimals or padded text, e.g. "40000", "1.5" and " 3" all give
        // the bad-request reply.
        if (value==null) return badRequestResponse(name+" must be not-null!");
        try {
            short s = Short.parseShort(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name + " must be a short");
        }
        return null;
    }

    public static String validateInt(String name, String value) {
        // Same pattern for int; "2147483648" is one past Integer.MAX_VALUE and is rejected.
        if (value==null) return badRequestResponse(name+" must be not-null!");
        try {
            int s = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name + " must be an integer");
        }
        return null;
    }

    public static String validateLong(String name, String value) {
        // Same pattern for long, accepting any value that Long.parseLong can read.
        if (value==null) return badRequestResponse(name+" must be not-null!");
        try {
            long s = Long.parseLong(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name + " must be a long");
        }
        return null;
    }

    public static String validateNotNull(String name, String value) {
        // Only null is rejected; an empty string passes.
        if (value==null) return badRequestResponse(name+" must be not-null!");
        return null;
    }

    public static String validateMaxLength(String name, String value, int maxLength) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        // A value passes when its length is at most maxLength, e.g. with maxLength 5 "abcde"
        // passes and "abcdef" is rejected.
        if (value.length()>maxLength) return badRequestResponse(name+" length must be <"+maxLength+"!");
        return null;
    }

    public static String validateBoolean(String name, String value) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        try {
            boolean s = Boolean.parseBoolean(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name + " must be a boolean ('true' or 'false')");
        }
        return null;
    }

    public static String validateDate(String name, String value) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        // The length test runs before any parsing, so "2020-1-5" (8 characters) is rejected at
        // once; a 10-character value then also needs a non-null result from
        // CCalendarUtils.stringToCalendar.
        if (value.length()!=10) return badRequestResponse(name+" length must be 10 (input must be of the form \'2020-12-31\')!");
        if (CCalendarUtils.stringToCalendar(value)==null) return badRequestResponse(name+" is provided in an incorrect format. It should be similar to \'2020-12-31\'");
        return null;
    }

    public static String validateOptional(String name, String value) {
        if (value==null) return null;
        return null;
    }

    public static String validateDateTime(String name, String value) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        // Accepts the 19-character form with seconds or the 23-character form with milliseconds;
        // any other length is rejected before the calendar parser runs.
        if (value.length()!=19 && value.length()!=23) return badRequestResponse(name+" length must be 19 or 23 (input must be of the form \'2020-12-31 23:59:59\' or \'2020-12-31 23:59:59:001\')!");
        if (CCalendarUtils.stringToCalendar(value)==null) return badRequestResponse(name+" is provided in an incorrect format. It should be similar to \'23:59:59\'");
        return null;
    }

    // Validation methods
    public static String validateImportAction(String name, String value) {
        // A null value passes, so the parameter may be left out; a present value must parse as a
        // short and be 1, 2 or 3, and anything else, e.g. 0 or 4, gets the bad-request reply.
        if (value==null) return null;
        short importAction=0;
        try {
            importAction = Short.parseShort(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name + " must be a short");
        }
        if (importAction==3 || importAction==1 || importAction==2) {
            return null;
        } else {
            return badRequestResponse(name + " must be one of 1=UPDATE, 2=SKIP or 3=RENAME");
        }
    }

    // Rights methods

    // the session MUST have the attributes "user_rights_modules" and "user_rights_actions" set
    private static boolean hasRight(HttpSession session, int action) {
        // Both Vectors are compared with contains, which uses equals on the autoboxed Integer, so
        // they must hold Integer objects; a module entry of 0 grants every action, e.g. modules
        // [0] allows action 57.
        Vector user_rights_modules = (Vector ) session.getAttribute("user_rights_modules");
        Vector user_rights_actions = (Vector ) session.getAttribute("user_rights_actions");

        return user_rights_modules.contains(action) || // has the type of required right
               user_rights_actions.contains(action) || // has the type of required right
               user_rights_modules.contains(0); // All rights
    }

    // the session MUST have the attributes "user_rights_modules" and "user_rights_actions" set
    public static String validateRight(HttpSession session, int action) {
        // Null means the session holds the right, so the caller continues; otherwise the forbidden
        // reply names the refused action number.
        if (hasRight(session, action)) return null;
        return forbiddenResponse("Action "+action+" not authorized for this user");
    }

    // the session MUST have the attributes "user_rights_modules" and "user_rights_actions" set
    public static String validateRights(HttpSession session, int action1, int action2) {
        // Both rights are required; a session holding only action1 still gets a forbidden reply
        // that names both actions.
        if (hasRight(session, action1) && hasRight(session, action2)) return null;
        return forbiddenResponse("Actions "+action1+" AND "+action2+" not authorized for this user");
    }

    // Custom fields
    public static String validateCustomFieldType(String name, String value) {
        // Logs the value to stderr, then accepts only the five exact, case-sensitive type names,
        // so "Boolean" or "int" is rejected.
        if (value==null) return badRequestResponse(name+" must be not-null!");
        System.err.println("- - - - custom field: "+value);
        if (value.equals("boolean") || value.equals("integer") || value.equals("string") || value.equals("string_choice") || value.equals("html")) {
            return null;
        } else {
            return badRequestResponse(name+" must be a valid type (\'boolean\', \'integer\', \'string\', \'string_choice\' or \'html\')");
        }
    }

    public static String validateNodeType(String name, String value) {
        int type=-1;
        try {
            // The value is read as a short and stored in an int; a null or non-numeric value makes
            // Short.parseShort throw NumberFormatException and gives the same bad-request reply as
            // an unknown type.
            type = Short.parseShort(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name+" is not a valid node type!");
        }
        // A type is valid exactly when NodeInfo2.typeName does not name it "unknown".
        if (NodeInfo2.typeName((short) type).equalsIgnoreCase("unknown")) {
            return badRequestResponse(name+" is not a valid node type!");
        }
        return null;
    }

    public static String validateStatementType(String name, String value) {
        int type=-1;
        try {
            // A null value also makes Short.parseShort throw NumberFormatException, so it is
            // reported as an invalid statement type; parsed values must lie in 1..3.
            type = Short.parseShort(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name+" is not a valid statement type!");
        }
        if (type >= 1 && type <= 3)
            return null;
        return badRequestResponse(name+" is not a valid statement type!");
    }

    public static String validateTreeType(String name, String value) {
        int type=-1;
        try {
            // Accepts any short from 0 to 99 inclusive; a null or non-numeric value is rejected
            // through the NumberFormatException branch.
            type = Short.parseShort(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name+" is not a valid tree type!");
        }
        if (type >= 0 && type <= 99)
            return null;
        return badRequestResponse(name+" is not a valid tree type!");
    }

    public static String validateAttributeType(String name, String value) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        System.err.println("- - - - attribute type: "+value);
        // Logs the value to stderr and accepts only boolean, string or integer, matched exactly
        // and case-sensitively.
        if (value.equals("boolean") || value.equals("string") || value.equals("integer")) {
            return null;
        } else {
            return badRequestResponse(name+" must be a valid type (\'boolean\', \'integer\' or \'string\')");
        }
    }

    public static String validateParameterType(String name, String value) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        System.err.println("- - - - parameter type: "+value);
        // Same check as validateAttributeType, with its own log prefix.
        if (value.equals("boolean") || value.equals("string") || value.equals("integer")) {
            return null;
        } else {
            return badRequestResponse(name+" must be a valid type (\'boolean\', \'integer\' or \'string\')");
        }
    }

    public static String validateImportType(String name, String value) {
        int type=-1;
        try {
            type = Short.parseShort(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name+" is not a valid import type!");
        }
        // Valid import types are 1 to 10, 20 to 25, 30 and 40, so for example 11 or 26 is
        // rejected.
        if (type != 1 &&
            type != 2 &&
            type != 3 &&
            type != 4 &&
            type != 5 &&
            type != 6 &&
            type != 7 &&
            type != 8 &&
            type != 9 &&
            type != 10 &&
            type != 20 &&
            type != 21 &&
            type != 22 &&
            type != 23 &&
            type != 24 &&
            type != 25 &&
            type != 30 &&
            type != 40) {
            return badRequestResponse(name+" is not a valid import type!");
        }
        return null;
    }

    public static String validatePickType(String name, String value) {
        int type=-1;
        try {
            type = Short.parseShort(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name+" is not a valid import type!");
        }
        // After parsing, only 0, 1 or 2 passes.
        if (type != 0 && type != 2 && type != 1) {
            return badRequestResponse(name+" is not a valid pick type!");
        }
        return null;
    }

    public static String validateImportFormat(String name, String value) {
        int format=-1;
        try {
            format = Short.parseShort(value);
        } catch (NumberFormatException e) {
            return badRequestResponse(name+" is not a valid import format!");
        }
        // After parsing, only 1 or 2 passes; null or non-numeric text is rejected by the catch
        // above.
        if (format != 1 && format != 2) {
            return badRequestResponse(name+" is not a valid import format!");
        }
        return null;
    }

    public static String validateIntegerList(String name, Vector value) {
        // Defaults acceptEmptyList to false, so an empty list is rejected.
        return validateIntegerList(name, value, false);
    }
    public static String validateIntegerList(String name, Vector value, boolean acceptEmptyList) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        if (value.size()==0 && !acceptEmptyList) return badRequestResponse(name+" list not formatted correctly!");
        // Unlike idsResponse, this list holds Strings; each is cast and parsed, and the first
        // non-integer item stops the loop, so ["4","x"] is rejected.
        for (String item: (Vector<String>)value) {
            try {
                int s = Integer.parseInt(item);
            } catch (NumberFormatException e) {
                return badRequestResponse(name + " must contain only integers");
            }
        }
        return null;
    }

    public static String validateNonEmptyList(String name, Vector value) {
        // Defaults acceptEmptyList to false.
        return validateNonEmptyList(name, value, false);
    }

    public static String validateNonEmptyList(String name, Vector value, boolean acceptEmptyList) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        // Only presence and, unless allowed, emptiness are checked; the items themselves are not
        // inspected.
        if (value.size()==0 && !acceptEmptyList) return badRequestResponse(name+" list not formatted correctly!");
        return null;
    }

    public static String validateStringListMaxLength(String name, Vector value, int maxLength) {
        return validateStringListMaxLength(name, value, maxLength, false);
    }

    public static String validateStringListMaxLength(String name, Vector value, int maxLength, boolean acceptEmptyList) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        if (value.size()==0 && !acceptEmptyList) return badRequestResponse(name+" list not formatted correctly!");
        // Each item is cast to String; the first item longer than maxLength stops the check, e.g.
        // with maxLength 3 ["ab","abcd"] is rejected.
        for (String item: (Vector<String>)value) {
            if (item.length()>maxLength) return badRequestResponse(name+" length must be <"+maxLength+"!");
        }
        return null;
    }

    public static String validateCustomFieldTypes(String name, Vector value) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        // An empty list is always rejected here because this variant has no acceptEmptyList flag.
        if (value.size()==0) return badRequestResponse(name+" list not formatted correctly!");
        for (String item: (Vector<String>)value) {
            // The first invalid item stops the loop; its validator is called a second time to
            // obtain the reply, so that item is logged to stderr twice.
            if (JsonApiHelper.validateCustomFieldType(name, item)==null) {
            } else {
                return JsonApiHelper.validateCustomFieldType(name, item);
            }
        }
        return null;
    }

    public static String validateAttributeTypes(String name, Vector value) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        // Empty lists are always rejected; each item must be boolean, string or integer.
        if (value.size()==0) return badRequestResponse(name+" list not formatted correctly!");
        for (String item: (Vector<String>)value) {
            if (JsonApiHelper.validateAttributeType(name, item)==null) {
            } else {
                return JsonApiHelper.validateAttributeType(name, item);
            }
        }
        return null;
    }

    public static String validateParameterTypes(String name, Vector value) {
        if (value==null) return badRequestResponse(name+" must be not-null!");
        if (value.size()==0) return badRequestResponse(name+" list not formatted correctly!");
        // Same loop as validateAttributeTypes, using the parameter-type check and its log prefix.
        for (String item: (Vector<String>)value) {
            if (JsonApiHelper.validateParameterType(name, item)==null) {
            } else {
                return JsonApiHelper.validateParameterType(name, item);
            }
        }
        return null;
    }

    public static String validateIdsAndTypes(String name, Vector ids, Vector types) {
        // Both lists must be non-empty integer lists and the same length, e.g. ids [1,2] with
        // types [5] fails on the size check; every message uses the same name, so a reply does not
        // say which list was wrong.
        String result = validateIntegerList(name, ids);
        if (result!=null) {
            return result;
        }
        result = validateIntegerList(name, types);
        if (result!=null) {
            return result;
        }
        if (types.size()!=ids.size()) return badRequestResponse(name+" list not formatted correctly (number of ids and types are different)!");
        return null;
    }

    public static String validateIdsAndNames(String name, Vector ids, Vector names) {
        // Names are only checked for presence and emptiness; sizes must match afterwards.
        String result = validateIntegerList(name, ids);
        if (result!=null) {
            return result;
        }
        result = validateNonEmptyList(name, names);
        if (result!=null) {
            return result;
        }
        if (ids.size()!=names.size()) return badRequestResponse(name+" list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String validateIdsAndNamesMaxLength(String name, Vector ids, Vector names, int maxLength) {
        // Names must also be at most maxLength characters each before the sizes are compared.
        String result = validateIntegerList(name, ids);
        if (result!=null) {
            return result;
        }
        result = validateStringListMaxLength(name, names, maxLength);
        if (result!=null) {
            return result;
        }
        if (ids.size()!=names.size()) return badRequestResponse(name+" list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String validateIdsAndCustomFieldTypes(String name, Vector ids, Vector types) {
        // The types must be custom field type names; the size-mismatch message speaks of names
        // even though the second list holds types.
        String result = validateIntegerList(name, ids);
        if (result!=null) {
            return result;
        }
        result = validateCustomFieldTypes(name, types);
        if (result!=null) {
            return result;
        }
        if (ids.size()!=types.size()) return badRequestResponse(name+" list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String validateIdsAndAttributeTypes(String name, Vector ids, Vector types) {
        // Same order of checks as validateIdsAndCustomFieldTypes, with attribute types.
        String result = validateIntegerList(name, ids);
        if (result!=null) {
            return result;
        }
        result = validateAttributeTypes(name, types);
        if (result!=null) {
            return result;
        }
        if (ids.size()!=types.size()) return badRequestResponse(name+" list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String validateIdsAndParameterTypes(String name, Vector ids, Vector types) {
        // Same order of checks, with parameter types.
        String result = validateIntegerList(name, ids);
        if (result!=null) {
            return result;
        }
        result = validateParameterTypes(name, types);
        if (result!=null) {
            return result;
        }
        if (ids.size()!=types.size()) return badRequestResponse(name+" list not formatted correctly (number of ids and names are different)!");
        return null;
    }

    public static String readRequestBody(HttpServletRequest request) {
        // The result starts as an error response, so if reading fails the caller receives that
        // JSON text rather than null, and form lookups on it find no "form" key.
        String jsonRequestBody = errorResponse("Couldn't get the body of the request");
        ByteArrayOutputStream baos = null;
        InputStream inputStream = null;
        try {
            baos = new ByteArrayOutputStream();
            inputStream = request.getInputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies the stream in 1024-byte chunks until read returns -1, printing one "*" to
            // stdout per chunk.
            while((length = inputStream.read(buffer)) != -1){
                System.out.print("*");
                baos.write(buffer, 0, length);
            }
            System.out.println("");
            baos.flush();
            // The bytes are decoded as UTF-8 whatever charset the request declares.
            jsonRequestBody = baos.toString("UTF-8"); //assume utf-8
            baos.close();
            inputStream.close();
        } catch (Exception e) {
            System.err.println("Exception getting body content!");
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonRequestBody;
    }

    //JSON parser functions

    // list : <object>
    public static JSONArray getObjectList(String jsonString){
        // Reads the array stored under list.object, e.g. {"list":{"object":[{"id":3}]}}.
        return getListArray(jsonString, "object");
    }

    public static JSONArray getListArray(String jsonString, String name){
        try{
            // org.json's getJSONObject and getJSONArray throw JSONException for a missing or
            // wrongly typed key, so a body lacking "list" or the named array ends in the catch and
            // returns null.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject!=null){
                JSONObject list = jsonObject.getJSONObject("list");
                if (list!=null){
                    JSONArray listArray=list.getJSONArray(name);
                    if (listArray!=null){
                        // An empty array is turned into null, so callers see the same null for an
                        // empty list as for a missing one.
                        if (listArray.length()==0){
                            System.err.println("Empty List");
                            listArray=null;
                        }
                        return listArray;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        System.err.println("null");
        return null;
    }

    public static int countListItems(String jsonString){
        // Returns 0 for a missing, empty or unparseable list, since getListArray returns null in
        // each case.
        JSONArray array = getListArray(jsonString, "object");
        if(array != null)
          return array.length();
        else
          return 0;
    }

    public static Vector parseIdList(String jsonString){
        // Always returns a Vector, empty when getListArray returns null; each object must carry an
        // int "id", otherwise the JSONException from getInt propagates to the caller.
        Vector list = new Vector();
        int id;

        JSONArray listArray = getObjectList(jsonString);
        if( listArray == null )
            return list;

        for(int i = 0; i < listArray.length(); i++) {
            id = listArray.getJSONObject(i).getInt("id");
            list.add(id);
        }

        return list;
    }

    public static int getFormItemIntValue(String jsonString, int itemId) {
        // Looks up the "value" field of the matching item.
        return getFormItemIntValue(jsonString, itemId, "value");
    }

    public static int getFormItemIntValue(String jsonString, int itemId, String fieldName) {
        try {
            // Returns -1 for a bad body, a missing form or a missing item, so a stored value of -1
            // cannot be told apart from absence.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject == null) {
                return -1;
            }
            JSONObject form = jsonObject.getJSONObject("form");
            if (form == null) {
                return -1;
            }
            JSONArray formItemArray=form.getJSONArray("formItem");
            if (formItemArray == null) {
                return -1;
            }
            if (formItemArray.length()==0) {
                System.err.println("Empty Form");
            }
            for (int i=0 ; i<formItemArray.length() ; i++) {
                // Each entry is cast to JSONObject; a non-object entry throws ClassCastException,
                // which the outer catch turns into -1.
                JSONObject formItem = (JSONObject) formItemArray.get(i);
                try {
                    // The first item whose id equals itemId wins; if that item's field is missing
                    // or not an int, the inner catch logs and the loop goes on to later items.
                    int id = formItem.getInt("id");
                    if (id == itemId) {
                        return formItem.getInt(fieldName);
                    }
                } catch (Exception e) {
                    System.err.print("Error: No id on formItem!");
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getFormItemValue(String jsonString, int itemId){
        return getFormItemField(jsonString,itemId,"value");
    }

    public static String getFormItemContent(String jsonString, int itemId){
        return getFormItemField(jsonString,itemId,"content");
    }

    /**
     * The outcome tells cases apart: null means no matching item or a bad body, while "" means an
     * item matched but getJsonString found no usable field.
     */
    public static String getFormItemField(String jsonString, int itemId, String fieldName) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject == null) {
                return null;
            }
            JSONObject form = jsonObject.getJSONObject("form");
            if (form == null) {
                return null;
            }
            JSONArray formItemArray=null;
            // When "formItem" is missing or is a single object rather than an array, the exception
            // is swallowed and formItemArray stays null, sending control to the single-object
            // branch below.
            try {
                formItemArray = form.getJSONArray("formItem");
            } catch (Exception e) {

            }
            // Supports both layouts, e.g. {"form":{"formItem":{"id":4,"value":"x"}}} with itemId 4
            // returns "x" through the else branch; if the single-object read also throws, the
            // outer catch returns null.
            if (formItemArray != null) {                
                if (formItemArray.length()==0){
                    System.err.println("Empty Form");
                }
                for (int i=0 ; i<formItemArray.length() ; i++) {
                    JSONObject formItem = (JSONObject) formItemArray.get(i);
                    try {
                        int id = formItem.getInt("id");
                        if (id == itemId) {
                            return getJsonString(formItem, fieldName);
                        }
                    } catch (Exception e) {
                        // formItem without id field! 
                    }
                }
            } else {
                // simple formItem, non array
                JSONObject formItem = form.getJSONObject("formItem");
                // A single item without an int id, or with a different id, returns null
                // immediately since there is nothing else to search.
                try {
                    int id = formItem.getInt("id");
                    if (id == itemId) {
                        return getJsonString(formItem, fieldName);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans the flat formItem list in order: items are skipped until a tab or subtab named
     * tabName, then searched until the next tab or subtab, e.g. [tab A, item 3, tab B, item 5]
     * with tabName "A" and itemId 5 returns null.
     */
    public static String getTabItemValue(String jsonString, String tabName, int itemId, String fieldName) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                JSONObject form = jsonObject.getJSONObject("form");
                if (form != null) {
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray != null) {
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        boolean readFormItem = false;
                        for (int i=0 ; i<formItemArray.length() ; i++) {
                            JSONObject formItem = (JSONObject) formItemArray.get(i);
                            try {
                                if (!readFormItem) {
                                    // Before the tab is found, an item without a string "type" or
                                    // "name" throws here; the catch logs it and the scan moves on.
                                    String type = formItem.getString("type");
                                    if (type!=null && (type.equals("tab") || type.equals("subtab"))) {
                                        String name = formItem.getString("name");
                                        if (name!=null && name.equals(tabName)) {
                                            readFormItem = true;
                                        }
                                    }
                                } else {
                                    // only one level is handled: the next tab/subtab ends the search
                                    String type = formItem.getString("type");
                                    if (type!=null && (type.equals("tab") || type.equals("subtab"))) {
                                        System.err.println("end of tab/subtab \""+tabName+"\" reached! item "+itemId+" NOT FOUND!");
                                        return null;
                                    }
                                    // Ids are compared as text, so an id stored as 3 or as "3"
                                    // both match itemId 3; an item with no id throws and is
                                    // skipped by the catch.
                                    String itemIdString = formItem.get("id").toString();
                                    if (itemIdString.equals(""+itemId)) {
                                        return getJsonString(formItem, fieldName);
                                    }
                                }
                            } catch (Exception e) {
                                System.err.println("no id on formItem: "+e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Moves through four phases over the flat list: find a tab named tabName, then a subtab named
     * subtabName, then a subsubtab whose connectorIndex matches, then the item; only the last
     * phase returns a value.
     */
    public static String getSubSubTabItemValue(String jsonString, String tabName, String subtabName, int connectorIndex, int itemId, String fieldName) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                JSONObject form = jsonObject.getJSONObject("form");
                if (form != null) {
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray != null) {
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        boolean readTabFormItem = false;
                        boolean readSubTabFormItem = false;
                        boolean readSubSubTabFormItem = false;
                        for (int i=0 ; i<formItemArray.length() ; i++) {
                            JSONObject formItem = (JSONObject) formItemArray.get(i);
                            try {
                                if (!readTabFormItem) {
                                    String type = formItem.getString("type");
                                    if (type!=null && type.equals("tab")) {
                                        String name = formItem.getString("name");
                                        if (name!=null && name.equals(tabName)) {
                                            readTabFormItem = true;
                                        }
                                    }
                                } else if (readTabFormItem && !readSubTabFormItem) {
                                    String type = formItem.getString("type");
                                    if (type!=null && type.equals("subtab")) {
                                        String name = formItem.getString("name");
                                        if (name!=null && name.equals(subtabName)) {
                                            readSubTabFormItem = true;
                                        }
                                    }
                                } else if (readTabFormItem && readSubTabFormItem && !readSubSubTabFormItem) {
                                    String type = formItem.getString("type");
                                    if (type!=null && type.equals("subsubtab")) {
                                        // connectorIndex is compared as text ignoring case, so a
                                        // stored 2 or "2" matches connectorIndex 2; a subsubtab
                                        // without that key throws and is skipped.
                                        String connIndex = formItem.get("connectorIndex").toString();
                                        if (connIndex.equalsIgnoreCase(""+connectorIndex)) {
                                            readSubSubTabFormItem = true;
                                        }
                                    } else if (type!=null && (type.equals("tab") || type.equals("subtab"))) {
                                        System.err.println("end of tab/subtab/subsubtab \""+tabName+"\" reached!");
                                        return null;
                                    }
                                } else if (readTabFormItem && readSubTabFormItem && readSubSubTabFormItem) {
                                    // only one level is handled: the next tab/subtab/subsubtab ends the search
                                    String type = formItem.getString("type");
                                    // Once inside the subsubtab, any tab, subtab or subsubtab
                                    // marks its end, so an item placed after that marker is never
                                    // found.
                                    if (type!=null && (type.equals("tab") || type.equals("subtab") || type.equals("subsubtab"))) {
                                        System.err.println("end of tab/subtab/subsubtab \""+tabName+"\" reached! item "+itemId+" NOT FOUND!");
                                        return null;
                                    }
                                    String itemIdString = formItem.get("id").toString();
                                    if (itemIdString.equals(""+itemId)) {
                                        return getJsonString(formItem, fieldName);
                                    }
                                }
                            } catch (Exception e) {
                                System.err.println("no id on formItem: "+e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns one attribute of the first subtab named subtabName that appears after the tab named
     * tabName, e.g. a subtab's "label" string; null when either name is not found.
     */
    public static String getSubtabAttribute(String jsonString, String tabName, String subtabName, String attribute) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject != null) {
                JSONObject form = jsonObject.getJSONObject("form");
                if (form != null) {
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray != null) {
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        boolean readFormItem = false;
                        boolean readFormSubTabItem = false;
                        for (int i=0 ; i<formItemArray.length() ; i++) {
                            JSONObject formItem = (JSONObject) formItemArray.get(i);
                            try {
                                if (!readFormItem) {
                                    String type = formItem.getString("type");
                                    if (type!=null && type.equals("tab")) {
                                        String name = formItem.getString("name");
                                        if (name!=null && name.equals(tabName)) {
                                            readFormItem = true;
                                        }
                                    }
                                } else if (readFormItem && !readFormSubTabItem) {
                                    String type = formItem.getString("type");
                                    if (type!=null && type.equals("subtab")) {
                                        String name = formItem.getString("name");
                                        if (name!=null && name.equals(subtabName)) {
                                            // The flag is set before the read, so if the attribute
                                            // is missing or not a string the exception is logged
                                            // and every later item fails both phase tests, giving
                                            // null.
                                            readFormSubTabItem = true;
                                            return formItem.getString(attribute);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.err.println("- - - - - - - no id on formItem: "+e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasFormItemFlag(String jsonString, int itemId) {
        return hasFormItemFlag(jsonString, itemId, "value");
    }

    /**
     * The matched item's field counts as set when it is the int 1 or the boolean true, e.g. 1 and
     * true give true, while 0 or 2 give false; absence of the item gives false.
     */
    public static boolean hasFormItemFlag(String jsonString, int itemId, String fieldName) {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject!=null){
                JSONObject form = jsonObject.getJSONObject("form");
                if (form!=null){
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray!=null){
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        for (int i=0 ; i<formItemArray.length() ; i++){
                            JSONObject formItem = (JSONObject)formItemArray.get(i);
                            try{
                                int id=formItem.getInt("id");
                                if (id==itemId){
                                    try {
                                        // If the field is neither an int nor a boolean, getBoolean
                                        // throws inside the handler and the outer item-level catch
                                        // swallows it, so the loop goes on to later items and
                                        // usually ends with false.
                                        return formItem.getInt(fieldName) == 1;
                                    } catch (Exception exception) {
                                        return formItem.getBoolean(fieldName);
                                    }
                                }
                            }catch(Exception e){

                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the "content" field of the matching item.
     */
    public static String findFormItemContent(String jsonString, int itemId){
        return findFormItemField(jsonString,itemId,"content");
    }

    /**
     * Needs "formItem" to be an array, unlike getFormItemField; the first item whose int id
     * matches returns its field text, "" when the field is missing, and null with a "null" log
     * line when nothing matches.
     */
    public static String findFormItemField(String jsonString, int itemId, String fieldName) {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject!=null){
                JSONObject form = jsonObject.getJSONObject("form");
                if (form!=null){
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray!=null){
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        for (int i=0 ; i<formItemArray.length() ; i++){
                            JSONObject formItem = (JSONObject)formItemArray.get(i);
                            try{
                                int id=formItem.getInt("id");
                                if (id==itemId){
                                    return getJsonString(formItem, fieldName);
                                }
                            }catch(Exception e){

                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        System.err.println("null");
        return null;
    }

    /**
     * Reads the "value" field through findFormItemField2, which runs the same search as
     * findFormItemField.
     */
    public static String findFormItemValue(String jsonString, int itemId){
        return findFormItemField2(jsonString,itemId,"value");
    }

    /**
     * Same search as findFormItemField: first item with a matching int id, field read through
     * getJsonString, null when nothing matches or the body is bad.
     */
    public static String findFormItemField2(String jsonString, int itemId, String fieldName) {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject!=null){
                JSONObject form = jsonObject.getJSONObject("form");
                if (form!=null){
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray!=null){
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        for (int i=0 ; i<formItemArray.length() ; i++){
                            JSONObject formItem = (JSONObject)formItemArray.get(i);
                            try{
                                int id=formItem.getInt("id");
                                if (id==itemId){
                                    return getJsonString(formItem, fieldName);
                                }
                            }catch(Exception e){

                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        System.err.println("null");
        return null;
    }

    /**
     * Returns the matching item's "parameters" field as text, "" when the item has none, and null
     * when no item matches.
     */
    public static String getFormItemParameters(String jsonString, int itemId){
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject!=null){
                JSONObject form = jsonObject.getJSONObject("form");
                if (form!=null){
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray!=null){
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        for (int i=0 ; i<formItemArray.length() ; i++){
                            JSONObject formItem = (JSONObject)formItemArray.get(i);
                            try{
                                int id=formItem.getInt("id");
                                String name = getJsonString(formItem, "name");
                                if (id==itemId){
                                    return getJsonString(formItem, "parameters");
                                }
                            }catch(Exception e){

                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a top-level field as text; a missing key yields "" through getJsonString, and only
     * unparseable text yields null.
     */
    public static String getJsonField(String jsonString, String fieldName) {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject!=null)
                return getJsonString(jsonObject, fieldName);
        }catch(Exception e){
            e.printStackTrace();
        }
        System.err.println("null");
        return null;
    }

    /**
     * Returns -1 when the text is not JSON or the field is missing or not an int, so a real -1
     * looks the same as a failure.
     */
    public static int getJsonInt(String jsonString, String fieldName) {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject!=null)
                return jsonObject.getInt(fieldName);
        }catch(Exception e){
            e.printStackTrace();
        }
        System.err.println("null");
        return -1;
    }

    /**
     * Returns false for unparseable text or a missing or non-boolean field, the same as a stored
     * false.
     */
    public static boolean getJsonBoolean(String jsonString, String fieldName) {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject!=null)
                return jsonObject.getBoolean(fieldName);
        }catch(Exception e){
            e.printStackTrace();
        }
        System.err.println("null");
        return false;
    }

    /**
     * Maps name to value for form items with id below 1000; items with ids of 1000 or more are
     * read by getFormAttributesMap and getFormItemsByType instead, and a later item with the same
     * name overwrites an earlier one.
     */
    public static Hashtable getFormValuesMap(String json) {
        Hashtable result = new Hashtable();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject!=null){
                JSONObject form = jsonObject.getJSONObject("form");
                if (form!=null){
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray!=null) {
                        if (formItemArray.length()==0){
                            System.out.println("Empty Form");
                        }
                        for (int i=0 ; i<formItemArray.length() ; i++){
                            JSONObject formItem = (JSONObject)formItemArray.get(i);
                            // There is no per-item catch, so an item without an int id throws into
                            // the outer catch and the method returns the entries gathered so far.
                            int id=formItem.getInt("id");
                            System.out.print(id+",");
                            if (id<1000) {
                                String name = JsonApiHelper.getJsonString(formItem, "name");
                                String type = JsonApiHelper.getJsonString(formItem, "type");
                                System.out.println(name+" ("+type+")");
                                // getJsonString returns "" for a missing key, so a nameless item
                                // is stored as "item" plus its id, e.g. "item7", and a missing
                                // type is treated as "string".
                                if (name.equals(""))
                                    name="item"+id;
                                if (type.equals(""))
                                    type="string";
                                String value = "";
                                // These types need an int value, stored as its decimal text; if it
                                // cannot be read the whole method returns null instead of a
                                // partial map.
                                if (type.equals("integer") || type.equals("risk") || type.equals("slider") || type.equals("slider_status_generic") || type.equals("slider_string") ) {
                                    try {
                                        value = ""+formItem.getInt("value");
                                    } catch (Exception e) {
                                        // parameter value not found!
                                        return null;
                                    }
                                } else if (type.equals("boolean")) {
                                    // A boolean accepts three forms and normalises them to "1" or
                                    // "0": an int is kept as its text, a JSON boolean maps true to
                                    // "1", and a string maps "true" or "1" in any case to "1",
                                    // e.g. "TRUE" gives "1" and "yes" gives "0".
                                    try {
                                        value = ""+formItem.getInt("value");
                                    } catch (Exception e) {
                                        try {
                                            value = formItem.getBoolean("value")?"1":"0";
                                        } catch (Exception e2) {
                                            try {
                                                //if it's string!
                                                String s = formItem.getString("value");
                                                value = s.equalsIgnoreCase("true") || s.equalsIgnoreCase("1")?"1":"0";
                                            } catch (Exception e3) {
                                                // parameter value not found!
                                                return null;
                                            }
                                        }
                                    }
                                } else if (type.equals("html") || type.equals("sql_query")) {
                                    // html and sql_query items take their text from "content"
                                    // rather than "value".
                                    try{
                                        value = JsonApiHelper.getJsonString(formItem,"content");
                                    } catch (Exception e) {
                                        value = "";
                                    }
                                } else {
                                    try{
                                        // Other types read "value" through getJsonString, so
                                        // numbers and booleans become text and a missing value
                                        // becomes "".
                                        value = JsonApiHelper.getJsonString(formItem, "value");
                                    } catch (Exception e) {
                                        // parameter value not found!
                                        return null;
                                    }
                                }
                                if (value!=null) {
                                    result.put(name,value);
                                }
                            }
                        }
                        System.err.println();
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("Exception: getFormNameValueHashtable: "+json);
        }
        return result;
    }

    /**
     * Maps name to value for items with id 1000 or more; unlike getFormValuesMap, a failure on one
     * item is caught per item, which logs and skips it, and a missing name is stored under the key
     * "" with no default.
     */
    public static Hashtable getFormAttributesMap(String json) {
        Hashtable result = new Hashtable();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject!=null){
                JSONObject form = jsonObject.getJSONObject("form");
                if (form!=null){
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray!=null) {
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        for (int i=0 ; i<formItemArray.length() ; i++){
                            JSONObject formItem = (JSONObject)formItemArray.get(i);
                            try {
                                int id=formItem.getInt("id");
                                if (id>=1000) {
                                    String name = JsonApiHelper.getJsonString(formItem, "name");
                                    String type = JsonApiHelper.getJsonString(formItem, "type");
                                    String value = "";
                                    // Here boolean must be stored as an int, so a JSON true makes
                                    // getInt throw and the whole method returns null.
                                    if (type.equals("integer") || type.equals("boolean")) {
                                        try {
                                            value = ""+formItem.getInt("value");
                                        } catch (Exception e) {
                                            // parameter value not found!
                                            return null;
                                        }
                                    } else if (type.equals("html")) {
                                        // html attributes take their text from "content".
                                        try{
                                            value = JsonApiHelper.getJsonString(formItem,"content");
                                        } catch (Exception e) {
                                            value = "";
                                        }
                                    } else {
                                        try{
                                            value = JsonApiHelper.getJsonString(formItem, "value");
                                        } catch (Exception e) {
                                            // parameter value not found!
                                            return null;
                                        }
                                    }
                                    if (value!=null) {
                                        result.put(name,value);
                                    }
                                }
                            } catch (Exception e) {
                                System.err.print("- - - - - - - attribute not found on formItem");
                            }
                        }
                        System.err.println();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Collects values of items with id 1000 or more whose type equals requestedType, keyed by
     * their int "sourceId" autoboxed to Integer; a null requestedType yields an empty map.
     */
    public static Hashtable getFormItemsByType(String json, String requestedType) {
        Hashtable result = new Hashtable();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject!=null){
                JSONObject form = jsonObject.getJSONObject("form");
                if (form!=null){
                    JSONArray formItemArray=form.getJSONArray("formItem");
                    if (formItemArray!=null) {
                        if (formItemArray.length()==0){
                            System.err.println("Empty Form");
                        }
                        for (int i=0 ; i<formItemArray.length() ; i++){
                            JSONObject formItem = (JSONObject)formItemArray.get(i);
                            try {
                                int id=formItem.getInt("id");
                                if (requestedType!=null && id>=1000) {
                                    String type = JsonApiHelper.getJsonString(formItem, "type");
                                    if (type.equals(requestedType)) {
                                        // An item of the requested type without an int sourceId
                                        // throws here and is skipped by the per-item catch.
                                        int sourceId = formItem.getInt("sourceId");
                                        String value = "";
                                        // Value extraction follows getFormAttributesMap: integer
                                        // and boolean need an int, and a missing one makes the
                                        // whole method return null.
                                        if (type.equals("integer") || type.equals("boolean")) {
                                            try {
                                                value = ""+formItem.getInt("value");
                                            } catch (Exception e) {
                                                // parameter value not found!
                                                return null;
                                            }
                                        } else if (type.equals("html")) {
                                            try{
                                                value = JsonApiHelper.getJsonString(formItem,"content");
                                            } catch (Exception e) {
                                                value = "";
                                            }
                                        } else {
                                            try{
                                                value = JsonApiHelper.getJsonString(formItem, "value");
                                            } catch (Exception e) {
                                                // parameter value not found!
                                                return null;
                                            }
                                        }
                                        if (value!=null) {
                                            result.put(sourceId,value);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.err.print("- - - - - - - attribute not found on formItem");
                            }
                        }
                        System.err.println();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tries the field as a string, then as an int, then as a boolean, converting the last two to
     * text; if all three reads fail, e.g. for a missing key, it returns "" rather than null.
     */
    public static String getJsonString(JSONObject jsonObject, String itemValue) {
        try {
            return jsonObject.getString(itemValue);
        } catch (Exception e) {
            try {
                return ""+jsonObject.getInt(itemValue);
            } catch (Exception e2) {
                try {
                    return ""+jsonObject.getBoolean(itemValue);
                } catch (Exception e3) {
                    return "";
                }
            }
        }
    }

    /**
     * Maps with equal sizes match when every key of top maps to an equal value in another, e.g.
     * {a=1,b=2} against {a=1,b=3} gives false; keys and values must be Strings, and a key absent
     * from another fails because equals(null) is false.
     */
    public static boolean sameStringMap(Hashtable top, Hashtable another) {
        if (top.size()!=another.size()) {
            return false;
        } else {
            Set<Map.Entry> entrySet = top.entrySet();
            for (Map.Entry e:entrySet) {
                String key = (String)e.getKey();
                String value = (String)e.getValue();
                if (!value.equals(another.get(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same comparison for maps keyed by Integer, as built by getFormItemsByType; each key is
     * unboxed to int and boxed again for the lookup, so a key of another type makes the cast throw
     * ClassCastException.
     */
    public static boolean sameIntStringMap(Hashtable top, Hashtable another) {
        if (top.size()!=another.size()) {
            return false;
        } else {
            Set<Map.Entry> entrySet = top.entrySet();
            for (Map.Entry e:entrySet) {
                int key = (int)e.getKey();
                String value = (String)e.getValue();
                if (!value.equals(another.get(key))) {
                    return false;
                }
            }
        }
        return true;
    }
}
