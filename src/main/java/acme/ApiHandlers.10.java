package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

//=== CLASS ApiHandlers ==========================================================
//
//  API request handlers: each receives the HTTP session of a REST request and
// renders the outcome as a small JSON object.
//
//==============================================================================
public class ApiHandlers implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{

  // Creates a custom field of the given node type from the JSON request body.
  public static String createCustomField2(HttpSession s, HttpServletRequest req, String sNodeType)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;

    // Read JSON request body.
    String sBody = JsonApiHelper.readRequestBody(req);

    // Check access rights and determine table suffix.
    String sTableSuffix = "";
    switch (Short.parseShort(sNodeType))
    {
      case 4:
        sTableSuffix = "req_int";
        sErr = JsonApiHelper.validateRight(s, 440);
        if (sErr != null) return sErr;
        break;

      case 5:
        sTableSuffix = "spec";
        sErr = JsonApiHelper.validateRight(s, 540);
        if (sErr != null) return sErr;
        break;

      case 6:
        sTableSuffix = "test";
        sErr = JsonApiHelper.validateRight(s, 625);
        if (sErr != null) return sErr;
        break;

      case 11:
        sTableSuffix = "sut";
        sErr = JsonApiHelper.validateRight(s, 320);
        if (sErr != null) return sErr;
        break;

      case 7:
        sTableSuffix = "case";
        sErr = JsonApiHelper.validateRight(s, 640);
        if (sErr != null) return sErr;
        break;

      case 16:
        sTableSuffix = "step";
        sErr = JsonApiHelper.validateRight(s, 646);
        if (sErr != null) return sErr;
        break;

      case 10:
        sTableSuffix = "def_int";
        sErr = JsonApiHelper.validateRight(s, 850);
        if (sErr != null) return sErr;
        break;

      default:
        {
          CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,"{STANDARD      }  ","---- RIGHT NOT VERIFIED for createCustomField() ----");
          break;
        }
    }

    // Extract parameters.
    int nId = 0;
    String sName = JsonApiHelper.getJsonField(sBody, "name");
    String sType = JsonApiHelper.getJsonField(sBody, "typeCustomField");
    int nPosition = JsonApiHelper.getJsonInt(sBody, "position");
    String sPossibleValues = "";
    String sDefaultValue = "";

    // Validate parameters.
    if (sName.length() == 0) return JsonApiHelper.errorResponse("name is empty");
    // Check position.
    if (CConversionUtils.delimitedStringToIntegerVector(ServiceLocator.getConfigService().getCustomFieldPositions(Short
        .parseShort(sNodeType))).contains(nPosition)) return JsonApiHelper
        .errorResponse("position already occupied");

    // Create the appropriate custom field based on type.
    if (sType.equals("integer"))
    {
      sDefaultValue = "" + JsonApiHelper.getJsonInt(sBody, "defaultValue");
      String sMandatory = JsonApiHelper.getJsonBoolean(sBody, "mandatory") ? "1" : "0";
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getConfigService()
          .countByName("table_cust_integer", "cust_integer_name", sName, "cust_integer_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Check default value.
      if (!AgentUtils.validateInteger(sDefaultValue)) return JsonApiHelper.errorResponse("invalid integer default value");
      // Create custom integer.
      nId = ServiceLocator.getAuditService()
          .insertCustomField("table_cust_integer", sNodeType, sName, sMandatory, sDefaultValue, "" + nPosition);
    }
    else if (sType.equals("boolean"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getConfigService()
          .countByName("table_cust_boolean", "cust_boolean_name", sName, "cust_boolean_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Create custom boolean.
      nId = ServiceLocator.getAuditService().insertBooleanCustomField("table_cust_boolean", sNodeType, sName, sDefaultValue, "" + nPosition);
    }
    else if (sType.equals("string"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
      String sMandatory = JsonApiHelper.getJsonBoolean(sBody, "mandatory") ? "1" : "0";
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getConfigService()
          .countByName("table_cust_string", "cust_string_name", sName, "cust_string_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Create custom string.
      nId = ServiceLocator.getAuditService()
          .insertCustomField("table_cust_string", sNodeType, sName, sMandatory, sDefaultValue, "" + nPosition);
    }
    else if (sType.equals("html"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
      String sMandatory = JsonApiHelper.getJsonBoolean(sBody, "mandatory") ? "1" : "0";
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getConfigService()
          .countByName("table_cust_html", "cust_html_name", sName, "cust_html_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Create custom html.
      nId = ServiceLocator.getAuditService().insertCustomField("table_cust_html", sNodeType, sName, sMandatory, sDefaultValue, "" + nPosition);
    }
    else if (sType.equals("string_choice"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
      sPossibleValues = JsonApiHelper.getJsonField(sBody, "possibleValues");
      // Check name uniqueness.
      int nrOfCF = ServiceLocator.getConfigService()
          .countByName("table_cust_choice", "cust_choice_name", sName, "cust_choice_source_type", sNodeType);
      if (nrOfCF > 0) return JsonApiHelper.errorResponse("custom field name already exists");
      // Check default value.
      if (!AgentUtils.validateDefaultInList(sPossibleValues, sDefaultValue))
      {
        return JsonApiHelper.errorResponse("invalid string default value");
      }
      // Create custom string_choice.
      nId = ServiceLocator.getAuditService().insertChoiceCustomField("table_cust_choice", sNodeType, sName, sPossibleValues, sDefaultValue, "0",
          "" + nPosition);
    }

    // Check if create was successful.
    if (nId > 0)
    {
      // Store the default value of the new custom field (steps excepted).
      if (!sTableSuffix.equalsIgnoreCase("step"))
      {
        if (sType.equals("string_choice"))
        {
          sType = "choice";
        }
        ServiceLocator.getAuditService().insertDefaultCustomFieldValues(sType, sTableSuffix, "" + nId, sDefaultValue, false);
      }
      if (sTableSuffix.equals("case"))
      {
        ServiceLocator.getAuditService().insertDefaultCustomFieldValues(sType, "rcase", "" + nId, sDefaultValue, true);
      }
      // Return ID response.
      return JsonApiHelper.idResponse(nId);
    }
    else
    {
      return JsonApiHelper.errorResponse("couldn't create custom field");
    }
  }

  public static String updateCustomField2(HttpSession s, HttpServletRequest req, String sNodeType, String sOldType)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;

    // Check access rights.
    switch (Short.parseShort(sNodeType))
    {
      case 4:
        sErr = JsonApiHelper.validateRight(s, 440); // Same as create
        if (sErr != null) return sErr;
        break;

      case 5:
        sErr = JsonApiHelper.validateRight(s, 540); // Same as create
        if (sErr != null) return sErr;
        break;

      case 6:
        sErr = JsonApiHelper.validateRight(s, 625); // Same as create
        if (sErr != null) return sErr;
        break;

      case 10:
        sErr = JsonApiHelper.validateRight(s, 850); // Same as create
        if (sErr != null) return sErr;
        break;

      case 11:
        sErr = JsonApiHelper.validateRight(s, 320); // Same as create
        if (sErr != null) return sErr;
        break;

      case 7:
        sErr = JsonApiHelper.validateRight(s, 640); // Same as create
        if (sErr != null) return sErr;
        break;

      case 16:
        sErr = JsonApiHelper.validateRight(s, 646); // Same as create
        if (sErr != null) return sErr;
        break;

      default:
        {
          CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,"{STANDARD      }  ","---- RIGHT NOT VERIFIED for updateCustomField() ----");
          break;
        }
    }

    // Read JSON request body.
    String sBody = JsonApiHelper.readRequestBody(req);

    // Extract parameters.
    int cId = JsonApiHelper.getJsonInt(sBody, "id");
    String sName = JsonApiHelper.getJsonField(sBody, "name");
    String sType = JsonApiHelper.getJsonField(sBody, "typeCustomField");
    int nPosition = JsonApiHelper.getJsonInt(sBody, "position");
    boolean bMandatory = true;
    if (!sType.equals("boolean") && !sType.equals("string_choice"))
    {
      bMandatory = JsonApiHelper.getJsonBoolean(sBody, "mandatory");
    }
    String sPossibleValues = "";
    if (sType.equals("string_choice"))
    {
      sPossibleValues = JsonApiHelper.getJsonField(sBody, "possibleValues");
    }
    String sValue = "";  // Unused.
    String sDefaultValue = "";
    if (sType.equals("integer") || sType.equals("boolean"))
    {
      sDefaultValue = "" + JsonApiHelper.getJsonInt(sBody, "defaultValue");
    }
    else if (sType.equals("html"))
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
    }
    else
    {
      sDefaultValue = JsonApiHelper.getJsonField(sBody, "defaultValue");
    }

    // Get existing custom field properties via listCustomFields,
    // then extract fields from the returned data.
    String sXml = listCustomFields(s, sNodeType, sOldType, "" + cId);
    String sCurrentName = JsonApiHelper.getFormItemValue(sXml, 1);
    int nCurrentPosition = JsonApiHelper.getFormItemIntValue(sXml, 6);

    // Get correct value MANDATORY.
    String sCurrentMandatory = "1";
    if (sOldType.equals("boolean") || sOldType.equals("string_choice"))
    {
      sCurrentMandatory = "1";
    }
    else
    {
      sCurrentMandatory = JsonApiHelper.getFormItemValue(sXml, 2);
    }

    // Get correct value VALUE
    String sCurrentValue = "";
    if (sOldType.equals("string_choice"))
    {
      sCurrentValue = JsonApiHelper.getFormItemValue(sXml, 3);
    }

    // Get correct value DEFAULT VALUE.
    String sCurrentDefaultValue = "";
    if (sOldType.equals("integer") || sOldType.equals("boolean"))
    {
      sCurrentDefaultValue = "" + JsonApiHelper.getFormItemIntValue(sXml, 4);
    }
    else if (sOldType.equals("html"))
    {
      // HTML fields are read with findFormItemContent.
      sCurrentDefaultValue = JsonApiHelper.findFormItemContent(sXml, 4);
    }
    else
    {
      sCurrentDefaultValue = JsonApiHelper.getFormItemValue(sXml, 4);
    }

    // Validate parameters.
    if (sName.length() == 0) return JsonApiHelper.errorResponse("name is empty");
    // Check position.
    if (CConversionUtils.delimitedStringToIntegerVector(ServiceLocator.getConfigService().getCustomFieldPositions(Short
        .parseShort(sNodeType))).contains(nPosition)
        && nCurrentPosition != nPosition) return JsonApiHelper.errorResponse("position already occupied");

    int nId = -1;

    // Was the field type changed?
    if (!sType.equalsIgnoreCase(sOldType))
    {
      // Type changed: delete the old custom field, then create one of the new type.

      // Vector holding the custom field id as its only element.
      Vector vToDeleteCustomFieldVals = new Vector();
      vToDeleteCustomFieldVals.add(cId);
      if (sOldType.equals("string"))
      {
        nId = ServiceLocator.getCacheService().deleteByIds("table_cust_string", "cust_string_id", vToDeleteCustomFieldVals);
      }
      else if (sOldType.equals("integer"))
      {
        nId = ServiceLocator.getCacheService().deleteByIds("table_cust_integer", "cust_integer_id", vToDeleteCustomFieldVals);
      }
      else if (sOldType.equals("boolean"))
      {
        nId = ServiceLocator.getCacheService().deleteByIds("table_cust_boolean", "cust_boolean_id", vToDeleteCustomFieldVals);
      }
      else if (sOldType.equals("html"))
      {
        nId = ServiceLocator.getCacheService().deleteByIds("table_cust_html", "cust_html_id", vToDeleteCustomFieldVals);
      }
      else if (sOldType.equals("string_choice"))
      {
        nId = ServiceLocator.getCacheService().deleteByIds("table_cust_choice", "cust_choice_id", vToDeleteCustomFieldVals);
      }

      // Check for errors.
      if (nId == -1) return JsonApiHelper.errorResponse("couldn't delete custom field");

      nId = 0;
      int nrOfCF = -1;
      // Check name uniqueness.
      if (sType.equals("string"))
      {
        nrOfCF = ServiceLocator.getConfigService().countByName("table_cust_string", "cust_string_name", sName,
            "cust_string_source_type", "" + sNodeType);
      }
      else if (sType.equals("integer"))
      {
        nrOfCF = ServiceLocator.getConfigService().countByName("table_cust_integer", "cust_integer_name", sName,
            "cust_integer_source_type", "" + sNodeType);
      }
      else if (sType.equals("boolean"))
      {
        nrOfCF = ServiceLocator.getConfigService().countByName("table_cust_boolean", "cust_boolean_name", sName,
            "cust_boolean_source_type", "" + sNodeType);
      }
      else if (sType.equals("html"))
      {
        nrOfCF = ServiceLocator.getConfigService().countByName("table_cust_html", "cust_html_name", sName, "cust_html_source_type",
            "" + sNodeType);
      }
      else if (sType.equals("string_choice"))
      {
        nrOfCF = ServiceLocator.getConfigService().countByName("table_cust_choice", "cust_choice_name", sName,
            "cust_choice_source_type", "" + sNodeType);
      }

      if (nrOfCF > 0) return JsonApiHelper.errorResponse("name already exists");

      // Type changed: need to create a new custom field with the default value.
      if (sType.equals("boolean"))
      {
        nId = ServiceLocator.getAuditService().insertBooleanCustomField("table_cust_boolean", "" + sNodeType, sName, sDefaultValue, "" + nPosition);
      }
      else if (sType.equals("integer"))
      {
        // Check default value.
        if (!CustomFieldEditPanel.isInteger(sDefaultValue))
        {
          return JsonApiHelper.errorResponse("invalid integer default value");
        }
        nId = ServiceLocator.getAuditService().insertCustomField("table_cust_integer", "" + sNodeType, sName, "" + bMandatory, sDefaultValue,
            "" + nPosition);
      }
      else if (sType.equals("string"))
      {
        nId = ServiceLocator.getAuditService().insertCustomField("table_cust_string", "" + sNodeType, sName, "" + bMandatory, sDefaultValue,
            "" + nPosition);
      }
      else if (sType.equals("html"))
      {
        nId = ServiceLocator.getAuditService().insertCustomField("table_cust_html", "" + sNodeType, sName, "" + bMandatory, sDefaultValue,
            "" + nPosition);
      }
      else if (sType.equals("string_choice"))
      {
        // Check default value.
        if (!CustomFieldEditPanel.containsValue(sPossibleValues, sDefaultValue))
        {
          return JsonApiHelper.errorResponse("invalid choice default value");
        }

        nId = ServiceLocator.getAuditService().insertChoiceCustomField("table_cust_choice", "" + sNodeType, sName, sPossibleValues, sDefaultValue,
            "1", "" + nPosition);
      }

      if (nId == -1) return JsonApiHelper.errorResponse("couldn't insert custom field");
      // Return ID response.
      return JsonApiHelper.idResponse(nId);
    }
    else
    // Type not changed: need to update existing custom field.
    {
      nId = -1;
      int nrOfCF = -1;
      // Check name uniqueness.
      if (sType.equals("string"))
      {
        nrOfCF = ServiceLocator.getConfigService().countOthersByName("table_cust_string", "cust_string_name", sName, "cust_string_id", "" + cId);
      }
      else if (sType.equals("integer"))
      {
        nrOfCF = ServiceLocator.getConfigService().countOthersByName("table_cust_integer", "cust_integer_name", sName, "cust_integer_id", "" + cId);
      }
      else if (sType.equals("boolean"))
      {
        nrOfCF = ServiceLocator.getConfigService().countOthersByName("table_cust_boolean", "cust_boolean_name", sName, "cust_boolean_id", "" + cId);
      }
      else if (sType.equals("html"))
      {
        nrOfCF = ServiceLocator.getConfigService().countOthersByName("table_cust_html", "cust_html_name", sName, "cust_html_id", "" + cId);
      }
      else if (sType.equals("string_choice"))
      {
        nrOfCF = ServiceLocator.getConfigService().countOthersByName("table_cust_choice", "cust_choice_name", sName, "cust_choice_id", "" + cId);
      }

      if (nrOfCF > 0) return JsonApiHelper.errorResponse("name already exists");

      // Update the custom field.
      if (sType.equals("string"))
      {
        nId = ServiceLocator.getLogService().updateStringCustomField("" + cId, sName, "" + bMandatory, sDefaultValue, ""
            + nPosition);
      }
      else if (sType.equals("integer"))
      {
        nId = ServiceLocator.getLogService().updateIntegerCustomField("" + cId, sName, "" + bMandatory, sDefaultValue, "" + nPosition);
      }
      else if (sType.equals("boolean"))
      {
        nId = ServiceLocator.getLogService().updateBooleanCustomField("" + cId, sName, sDefaultValue, "" + nPosition);
      }
      else if (sType.equals("html"))
      {
        nId = ServiceLocator.getLogService().updateHtmlCustomField("" + cId, sName, "" + bMandatory, sDefaultValue, "" + nPosition);
      }
      else if (sType.equals("string_choice"))
      {
        nId = ServiceLocator.getLogService()
            .updateChoiceCustomField("" + cId, sName, sPossibleValues, sDefaultValue, "0", "" + nPosition);
      }

      if (nId < 0) return JsonApiHelper.errorResponse("couldn't update custom field");
      // Return ID response.
      return JsonApiHelper.idResponse(cId);
    }
  }

  public static String deleteCustomFields2(HttpSession s, String sNodeType, String sIds, String sTypes)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;

    // Parse comma-delimited strings into vectors.
    Vector vId = CConversionUtils.delimitedStringToStringVector(sIds, ",");
    Vector vTypes = CConversionUtils.delimitedStringToStringVector(sTypes, ",");

    // Validate lists.
    sErr = JsonApiHelper.validateIdTypeLists("custom field", vId, vTypes);
    if (sErr != null) return sErr;

    // Check access rights.
    switch (Short.parseShort(sNodeType))
    {
      case 4:
        sErr = JsonApiHelper.validateRight(s, 453);
        if (sErr != null) return sErr;
        break;

      case 5:
        sErr = JsonApiHelper.validateRight(s, 553);
        if (sErr != null) return sErr;
        break;

      case 6:
        sErr = JsonApiHelper.validateRight(s, 656);
        if (sErr != null) return sErr;
        break;

      case 16:
        sErr = JsonApiHelper.validateRight(s, 647);
        if (sErr != null) return sErr;
        break;

      case 10:
        sErr = JsonApiHelper.validateRight(s, 862);
        if (sErr != null) return sErr;
        break;

      case 11:
        sErr = JsonApiHelper.validateRight(s, 333);
        if (sErr != null) return sErr;
        break;

      case 7:
        sErr = JsonApiHelper.validateRight(s, 654);
        if (sErr != null) return sErr;
        break;

      default:
        {
          CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,"{STANDARD      }  ","---- RIGHT NOT VERIFIED for deleteCustomFields() ----");
          break;
        }
    }

    // Collect IDs by type.
    Vector vIdStringCache = new Vector();
    Vector vIdIntegerCache = new Vector();
    Vector vIdBooleanCache = new Vector();
    Vector vIdHtmlCache = new Vector();
    Vector vIdChoiceCache = new Vector();

    for (int i = 0; i < vTypes.size(); i++)
    {
      String type = (String) vTypes.get(i);
      if (type.equals("string"))
      {
        vIdStringCache.add(Integer.parseInt((String) vId.get(i)));
      }
      else if (type.equals("integer"))
      {
        vIdIntegerCache.add(Integer.parseInt((String) vId.get(i)));
      }
      else if (type.equals("boolean"))
      {
        vIdBooleanCache.add(Integer.parseInt((String) vId.get(i)));
      }
      else if (type.equals("html"))
      {
        vIdHtmlCache.add(Integer.parseInt((String) vId.get(i)));
      }
      else if (type.equals("string_choice"))
      {
        vIdChoiceCache.add(Integer.parseInt((String) vId.get(i)));
      }
    }

    int nRes = 0;

    if (vIdStringCache.size() > 0)
    {
      nRes = ServiceLocator.getCacheService().deleteByIds("table_cust_string", "cust_string_id", vIdStringCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the string custom fields");
    }

    if (vIdIntegerCache.size() > 0)
    {
      nRes = ServiceLocator.getCacheService().deleteByIds("table_cust_integer", "cust_integer_id", vIdIntegerCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the integer custom fields");
    }

    if (vIdBooleanCache.size() > 0)
    {
      nRes = ServiceLocator.getCacheService().deleteByIds("table_cust_boolean", "cust_boolean_id", vIdBooleanCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the boolean custom fields");
    }

    if (vIdHtmlCache.size() > 0)
    {
      nRes = ServiceLocator.getCacheService().deleteByIds("table_cust_html", "cust_html_id", vIdHtmlCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the html custom fields");
    }

    if (vIdChoiceCache.size() > 0)
    {
      nRes = ServiceLocator.getCacheService().deleteByIds("table_cust_choice", "cust_choice_id", vIdChoiceCache);
      if (nRes < 0) return JsonApiHelper.resultResponse(nRes, "Couldn't delete the choice custom fields");
    }

    return JsonApiHelper.resultResponse(1);
  }

  public static String getCustomFieldList(HttpSession s)
  {
    return CConversionUtils.xmlToJson(ServiceLocator.getConfigService().getAllCustomFieldsXml());
  }

  public static String addTimetag(HttpSession s, String sTimetag)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateMaxLength("timetagName", sTimetag, 128);
    if (sErr != null) return sErr;

    // Check access right.
    sErr = JsonApiHelper.validateRight(s, 140);
    if (sErr != null) return sErr;

    return JsonApiHelper.idResponse(ServiceLocator.getAuditService().insertTimetag(sTimetag));
  }

  public static String deleteTimetag(HttpSession s, String sTimetagId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateInt("timetagId", sTimetagId);
    if (sErr != null) return sErr;

    // Check access right.
    sErr = JsonApiHelper.validateRight(s, 141);
    if (sErr != null) return sErr;

    // LATEST timetag cannot be deleted.
    if (sTimetagId.equals("10"))
    {
      return JsonApiHelper.errorResponse("LATEST timetag cannot be deleted");
    }

    return JsonApiHelper.resultResponse(ServiceLocator.getCacheService().deleteTimetag(sTimetagId));
  }

  public static String selectTimetag(HttpSession s, String sTimetagId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateInt("timetagId", sTimetagId);
    if (sErr != null) return sErr;

    // Check access right.
    sErr = JsonApiHelper.validateRight(s, 142);
    if (sErr != null) return sErr;

    // Set selected timetag in session.
    synchronized (s)
    {
      s.setAttribute("timetag_id", sTimetagId);
    }
    return JsonApiHelper.resultResponse(1);
  }

  public static String listNodes(HttpSession s, String sNodeType)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;

    return CConversionUtils.xmlToJson(ServiceLocator.getConfigService()
        .listNodesXml(Short.parseShort(sNodeType), false, 0, 0, (CLocalization) s.getAttribute("localization")));
  }

  public static String listCustomFields(HttpSession s, String sNodeType, String sCustomFieldType, String sCustomFieldId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;
    sErr = JsonApiHelper.validateCustomFieldType("customFieldType", sCustomFieldType);
    if (sErr != null) return sErr;
    sErr = JsonApiHelper.validateInt("customFieldId", sCustomFieldId);
    if (sErr != null) return sErr;

    return CConversionUtils.xmlToJson(ServiceLocator.getConfigService()
        .getCustomFieldXml(Short.parseShort(sNodeType), sCustomFieldType, sCustomFieldId, false, 0, 0,
            (CLocalization) s.getAttribute("localization")));
  }

  public static String getTreeType(HttpSession s, String sNodeType, String sId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;
    sErr = JsonApiHelper.validateInt("nodeId", sId);
    if (sErr != null) return sErr;

    String sTreeType = ServiceLocator.getConfigService().getTreeType(Short.parseShort(sNodeType), Integer.parseInt(sId));
    return JsonApiHelper.valueResponse(sTreeType, "treeType");
  }

  public static String getNodeName(HttpSession s, String sNodeType, String sId)
  {
    // Validate parameters.
    String sErr = JsonApiHelper.validateNodeType("nodeType", sNodeType);
    if (sErr != null) return sErr;
    sErr = JsonApiHelper.validateInt("nodeId", sId);
    if (sErr != null) return sErr;

    return JsonApiHelper.resultResponse(ServiceLocator.getConfigService().getNodeName(Short.parseShort(sNodeType), Integer.parseInt(sId)), "nodeName");
  }

}
