package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Hashtable;
import java.util.Objects;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ApiHandlers implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread {
/**
 * Builds the text that gets signed and verified for one item. Every branch computes statusMatches;
 * types 4, 5, 6, 7, 10 and 11 pass it on, while 8 and 9 do not use it. Type 9 signs the details of
 * its linked type 8 item. Any type outside 4 to 11 returns null, and that null later fails in
 * stripAttributes.
 */
private static String buildContent(short itemType, String itemId, CLocalization localization, String referenceTimetagId) {
    String content = null;
    int entityRefId = 0;
    int userId = 0;

    switch (itemType) {
        case 4: {
            boolean statusMatches = false;
            short status = DataStore.getInstance().getType4Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = DataStore.getInstance().getType4Details(itemId, statusMatches, false, localization, referenceTimetagId);
            break;
        }
        case 5: {
            boolean statusMatches = false;
            short status = DataStore.getInstance().getType5Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = DataStore.getInstance().getType5Details(itemId, statusMatches, false, localization, referenceTimetagId);
            break;
        }
        case 6: {
            boolean statusMatches = false;
            short status = DataStore.getInstance().getType6Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = DataStore.getInstance().getType6Details(itemId, statusMatches, localization, referenceTimetagId);
            break;
        }
        case 7: {
            boolean statusMatches = false;
            short status = DataStore.getInstance().getType7Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = DataStore.getInstance().getType7Details(itemId, statusMatches, localization, referenceTimetagId);
            break;
        }
        case 8: {
            boolean statusMatches = false;
            short status = DataStore.getInstance().getType8Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = DataStore.getInstance().getType8Details(itemId);
            break;
        }
        case 9: {
            boolean statusMatches = false;
            short status = DataStore.getInstance().getType9Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            String linkedId = DataStore.getInstance().getLinkedType8Id(itemId);
            content = DataStore.getInstance().getType8Details(linkedId);
            break;
        }
        case 10: {
            boolean statusMatches = false;
            short status = DataStore.getInstance().getType10Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = DataStore.getInstance().getType10Details(itemId, statusMatches, false, localization, referenceTimetagId);
            break;
        }
        case 11: {
            boolean statusMatches = false;
            short status = DataStore.getInstance().getType11Status(itemId);
            if (status == 1 || status == 2) {
                statusMatches = true;
            }
            content = DataStore.getInstance().getType11Details(itemId, statusMatches, false, localization, referenceTimetagId);
            break;
        }
    }
    return content;
    }

    /**
     * Gives the revision that is stored in a signature and compared against it. Types 8 and 9
     * always give "0", so for them the revision check can never fail. Unlisted types give null.
     */
    private static String getTypeValue(short itemType, String itemId) {
        String typeValue = null;

        switch (itemType) {
            case 4:
                typeValue = DataStore.getInstance().getType4Revision(itemId);
                break;
            case 5:
                typeValue = DataStore.getInstance().getType5Revision(itemId);
                break;
            case 6:
                typeValue = DataStore.getInstance().getType6Revision(itemId);
                break;
            case 7:
                typeValue = DataStore.getInstance().getType7Revision(itemId);
                break;
            case 8:
                typeValue = "0";
                break;
            case 9:
                typeValue = "0";
                break;
            case 10:
                typeValue = DataStore.getInstance().getType10Revision(itemId);
                break;
            case 11:
                typeValue = DataStore.getInstance().getType11Revision(itemId);
                break;
        }
        return typeValue;
    }

    // -----------------------------------------------------------------------
    // Signature

    protected static String signContent(HttpSession session, short itemType, String itemId, String password, String consent) {
        CLocalization localization = (CLocalization) session.getAttribute("localization");

        // Every signature operation first requires the ZENRANO_REG license entry. Without it the
        // caller gets a forbidden response and nothing else is done.
        Object zenranoReg = AppSettings.licenseEntries.get("ZENRANO_REG");
        if (zenranoReg == null) {
            return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }

        // Concatenating with "" turns a missing session attribute into the text "null" instead of
        // throwing. A missing user therefore reaches the store lookups as the id "null".
        String userId = "" + session.getAttribute("user_id");
        String userName = (String) session.getAttribute("user_name");
        String timetagId = "" + session.getAttribute("timetag_id");

        // generate data content
        String dataContent = buildContent(itemType, itemId, localization, timetagId);

        // For types 8 and 9 the revision is fixed at "0". For any type with no case here it is
        // null.
        String currentRevision = getTypeValue(itemType, itemId);

        Hashtable signatureData = new Hashtable();

        try {
            signatureData.put((short) 1, "" + itemType);
            signatureData.put((short) 2, itemId);
            signatureData.put((short) 3, userName);

            // A user title id that is not numeric throws NumberFormatException. That is caught
            // below and turns into a plain error response, and nothing is signed.
            int titleId = Integer.parseInt(DataStore.getInstance().getUserTitleId(userId));
            String titleName = (String) AppSettings.titleNames.get(titleId);
            signatureData.put((short) 4, titleName);

            String userGroupNames = CConversionUtils.xmlListToDelimitedString(DataStore.getInstance().getUserGroupsXml(userId), "name", ";");
            signatureData.put((short) 6, userGroupNames);

            signatureData.put((short) 7, dataContent);
            signatureData.put((short) 8, currentRevision);
            // Key 5 holds the consent and key 9 the password. verifySignature fills the same keys,
            // 5 from consent_name and 9 from text_token, so the numbering must match on both
            // sides.
            signatureData.put((short) 5, consent);
            signatureData.put((short) 9, password);

            SignatureUtils.sign(signatureData, null, userId, userName);

        } catch (Exception e) {
            return JsonApiHelper.errorResponse();
        }

        return JsonApiHelper.successResponse();
    }

    private static String verifySignature(HttpSession session, short itemType, String itemId) {
        CLocalization localization = (CLocalization) session.getAttribute("localization");

        Object zenranoReg = AppSettings.licenseEntries.get("ZENRANO_REG");
        if (zenranoReg == null) {
            return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }

        String userId = "" + session.getAttribute("user_id");
        String userName = (String) session.getAttribute("user_name");
        String timetagId = "" + session.getAttribute("timetag_id");

        Hashtable signatureData = new Hashtable();

        try {
            // deserialize signature
            String currentDetails = DataStore.getInstance().getSignatureXml("" + itemType, itemId);
            System.err.println("- - - -  details = " + currentDetails);

            Document doc = CXmlDocumentFactory.createXMLDoc(currentDetails);
            // The first child of the document is taken as the signature element. If anything comes
            // before it, the attribute lookups below fail and the result is code 220.
            Node signatureNode = doc.getFirstChild();
            NamedNodeMap nodeMap = signatureNode.getAttributes();
            short signatureVersion = Short.parseShort(nodeMap.getNamedItem("version").getNodeValue());
            System.err.println("- - - - - - signatureVersion = " + signatureVersion);
            // Only version 2 is read. Any other version leaves the try block without returning and
            // falls through to code 221.
            if (signatureVersion == 2) {
                // populate signature read-only params
                signatureData.put((short) 1, nodeMap.getNamedItem("type").getNodeValue());
                signatureData.put((short) 2, nodeMap.getNamedItem("id").getNodeValue());
                signatureData.put((short) 3, nodeMap.getNamedItem("user_name").getNodeValue());
                signatureData.put((short) 4, nodeMap.getNamedItem("title_name").getNodeValue());
                signatureData.put((short) 6, nodeMap.getNamedItem("usergroup_names").getNodeValue());
                signatureData.put((short) 7, nodeMap.getNamedItem("details").getNodeValue());
                signatureData.put((short) 8, nodeMap.getNamedItem("revision").getNodeValue());
                signatureData.put((short) 5, nodeMap.getNamedItem("consent_name").getNodeValue());

                // check signed content same as current stored content
                String currentContent = buildContent(itemType, itemId, localization, timetagId);
                String signedContent = (String) signatureData.get((short) 7);
                // ignore name, type, readOnly and mandatory attributes
                currentContent = stripAttributes(currentContent);
                signedContent = stripAttributes(signedContent);

                // Content is checked before revision, and the digest is checked last. This order
                // decides which code is reported when several checks fail: 203, then 204, then
                // 210.
                if (!currentContent.equals(signedContent)) {
                    System.out.println("current content and signature's content differ");
                    // itemId goes into the JSON unquoted, so the text stays valid JSON only for
                    // numeric ids, as verifyBatch sends.
                    return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                            + localization.getTerm("error.content.Invalid_signature") + "\",\"result\":" + 2 + ",\"code\":203}";
                }

                // check signed revision same as current stored revision
                String currentRevision = getTypeValue(itemType, itemId);
                String signedRevision = (String) signatureData.get((short) 8);
                // Objects.equals is used because the current revision can be null for an item type
                // that no case handles, and a null must compare unequal to the stored string
                // rather than throw.
                if (!Objects.equals(currentRevision, signedRevision)) {
                    System.out.println("current revision and signature's revision differ");
                    return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                            + localization.getTerm("error.content.Invalid_signature") + "\",\"result\":" + 2 + ",\"code\":204}";
                }

                // populate signature secret params
                String timetagString = CConversionUtils.byteArrayToString(Base64Codec.decode(nodeMap.getNamedItem("text_token").getNodeValue()));
                signatureData.put((short) 9, timetagString);

                // compute signature digest
                String originalDigest = nodeMap.getNamedItem("digest").getNodeValue();
                // The digest is recomputed from the same keys 1 to 9 that signContent filled, so
                // any key that one side adds or renames here or there makes every stored signature
                // fail with code 210.
                String computedDigest = SignatureUtils.computeDigest(signatureData, null);
                if (computedDigest.equals(originalDigest)) {
                    return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                            + localization.getTerm("success.content.Valid_signature")
                            + "\",\"result\":" + 1 + "}";
                } else {
                    System.out.println("current data digest and signature's digest differ");
                    return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                            + localization.getTerm("error.content.Invalid_signature")
                            + "\",\"result\":" + 2 + ",\"code\":210}";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                    + localization.getTerm("error.content.Could_not_verify_the_signature")
                    + "\",\"result\":" + 2 + ",\"code\":220}";
        }

        // unsupported signature version
        return "{\"type\":" + itemType + ",\"id\":" + itemId + ",\"message\":\""
                + localization.getTerm("error.content.Could_not_verify_the_signature")
                + "\",\"result\":" + 2 + ",\"code\":221}";
    }

    /**
     * Turns the JSON from verifySignature into an HTML-styled response. A success has no code
     * field, so the JSONException is expected there and code keeps -1. Any code outside the listed
     * ones is printed as it is.
     */
    public static String renderVerificationResult(HttpSession session, short itemType, String itemId) {
        String resultJson = verifySignature(session, itemType, itemId);
        JSONObject resultObj = new JSONObject(resultJson);
        String message = resultObj.getString("message");
        short result = (short) resultObj.getInt("result");
        short code = -1;
        try {
            code = (short) resultObj.getInt("code");
        } catch (JSONException e) {
            // it's success anyway
        }

        if (result == 1) {
            return JsonApiHelper.successResponse("<font color=\"green\"><b>" + message + "</b></font>");
        }

        switch (code) {
            case 203:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 203)" + "</b></font>");
            case 204:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 204)" + "</b></font>");
            case 210:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 210)" + "</b></font>");
            case 220:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 220)" + "</b></font>");
            case 221:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error 221)" + "</b></font>");
            default:
                return JsonApiHelper.errorResponse("<font color=\"red\"><b>" + message + "<br/>(Error " + code + ")" + "</b></font>");
        }
    }

    /**
     * The body must be {"object":[{"type":..,"id":..},...]}. Each id is read as an int, so a
     * non-numeric id throws uncaught. The output keeps the input order as a JSON array, and an
     * empty array gives {"object":[]}.
     */
    public static String verifyBatch(HttpSession session, HttpServletRequest request) {
        CLocalization localization = (CLocalization) session.getAttribute("localization");

        Object zenranoReg = AppSettings.licenseEntries.get("ZENRANO_REG");
        if (zenranoReg == null) {
            return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
        }

        String items = JsonApiHelper.readRequestBody(request);
        short traceLevel = 3;
        CTraceUtils.trace(traceLevel, AppSettings.traceConfig, true, "{COMMON        }  ", "items to be verified: " + items);

        JSONObject obj = new JSONObject(items);
        JSONArray inputArray = obj.getJSONArray("object");
        System.out.println("- - - -  inputArray = " + inputArray);
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\"object\":[");
        for (int i = 0; i < inputArray.length(); i++) {
            System.out.println("- - - -  i = " + i);
            JSONObject currentObj = (JSONObject) inputArray.get(i);
            System.out.println("- - - - - - -> " + currentObj);
            short type = (short) currentObj.getInt("type");
            int id = currentObj.getInt("id");
            System.out.println("- - - - - - -> " + type + " / " + id);
            buffer.append(verifySignature(session, type, "" + id));
            // A comma goes only between elements, which keeps the array valid JSON.
            if (i < inputArray.length() - 1) {
                buffer.append(",");
            }
        }
        buffer.append("]}");
        System.out.println("- - - -  output = " + buffer.toString());
        return buffer.toString();
    }

    /**
     * Removes every name, type, readOnly and mandatory attribute with its double-quoted value, so
     * two content strings that differ only in those attributes compare equal. The pattern also
     * matches any attribute that merely ends in these words, so an attribute like "username" loses
     * its value as well. A null argument throws NullPointerException, which verifySignature
     * reports as code 220.
     */
    private static String stripAttributes(String xml) {
        return xml.replaceAll("name=\\\"[^\\\"]*\\\"", "")
                .replaceAll("type=\\\"[^\\\"]*\\\"", "")
                .replaceAll("readOnly=\\\"[^\\\"]*\\\"", "")
                .replaceAll("mandatory=\\\"[^\\\"]*\\\"", "");
    }
}
