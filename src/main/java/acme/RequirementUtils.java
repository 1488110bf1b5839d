package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * Provides requirement-related utility methods.
*/
public class RequirementUtils implements ImportTask, IConstants {

    /**
     * Maps requirement status names to their codes.
     */
    static HashMap textToStatusCode = new HashMap();
    
    /**
     * Maps requirement status codes to their names.
     */
    static HashMap statusCodeToText = new HashMap();

    /**
     * Maps status localization keys to the configured status terminology.
     */
    public static HashMap statusTermTranslations = new HashMap();
    
    static {
        // Runs once when the class loads. Each status whose configured term is non-blank after
        // trimming gets an entry in all three maps under that trimmed term. A null or blank term
        // leaves the status with only its localized name.
        if (AppContext.applicationConfigBackup.terminologyRequirementStatusNew != null && AppContext.applicationConfigBackup.terminologyRequirementStatusNew.trim().length() > 0) {
            textToStatusCode.put(AppContext.applicationConfigBackup.terminologyRequirementStatusNew.trim(), Short.valueOf((short) 10));
            statusCodeToText.put(Short.valueOf((short) 10), AppContext.applicationConfigBackup.terminologyRequirementStatusNew.trim());
            // The key is a localization key, not a code, so that translateStatusKey can swap in
            // the configured term for report labels.
            RequirementUtils.statusTermTranslations.put("report.status.New", AppContext.applicationConfigBackup.terminologyRequirementStatusNew.trim());
        }
        if (AppContext.applicationConfigBackup.terminologyRequirementStatusAck != null && AppContext.applicationConfigBackup.terminologyRequirementStatusAck.trim().length() > 0) {
            textToStatusCode.put(AppContext.applicationConfigBackup.terminologyRequirementStatusAck.trim(), Short.valueOf((short) 20));
            statusCodeToText.put(Short.valueOf((short) 20), AppContext.applicationConfigBackup.terminologyRequirementStatusAck.trim());
            RequirementUtils.statusTermTranslations.put("report.status.Acknowledged", AppContext.applicationConfigBackup.terminologyRequirementStatusAck.trim());
        }
        if (AppContext.applicationConfigBackup.terminologyRequirementStatusApproved != null && AppContext.applicationConfigBackup.terminologyRequirementStatusApproved.trim().length() > 0) {
            textToStatusCode.put(AppContext.applicationConfigBackup.terminologyRequirementStatusApproved.trim(), Short.valueOf((short) 30));
            statusCodeToText.put(Short.valueOf((short) 30), AppContext.applicationConfigBackup.terminologyRequirementStatusApproved.trim());
            RequirementUtils.statusTermTranslations.put("report.status.Approved", AppContext.applicationConfigBackup.terminologyRequirementStatusApproved.trim());
        }
    }
    
    /**
     * Returns the global type name for a global type code.
     * @param globalTypeCode The global type code.
     * @return The global type name.
     */
    public static String getTypeName(short globalTypeCode) {
        return getTypeName(globalTypeCode, AppContext.localization);
    }
    
    /**
     * Returns the global type name for a global type code.
     * @param globalTypeCode The global type code.
     * @param localization The localization to use for resolving the name.
     * @return The global type name.
     */
    public static String getTypeName(short globalTypeCode, CLocalization localization) {
        String globalTypeDisplayName;
        switch (globalTypeCode) {
            case 1:
                globalTypeDisplayName = localization.getTerm("report.globaltype.Functional");
                break;
            case 2:
                globalTypeDisplayName = localization.getTerm("report.globaltype.Non_Functional");
                break;
            default:
                // Codes other than 1 and 2 give the literal "()" instead of null, so callers can
                // print the result without a null check.
                globalTypeDisplayName = "()";
               break;
        }
        return globalTypeDisplayName;
    }

    /**
     * Returns the global type code for a global type name.
     * @param globalTypeName The global type name.
     * @return The global type code.
     */
    public static short parseType(String globalTypeName) {
        return parseType(globalTypeName, AppContext.localization);
    }
    
    /**
     * Returns the global type code for a global type name.
     * @param globalTypeName The global type name.
     * @param localization The localization to use for parsing the name.
     * @return The global type code.
     */
    public static short parseType(String globalTypeName, CLocalization localization) {
        short globalTypeCode;
        // Any unmatched name, including one from another localization, falls back to code 1. Note
        // that getTypeName and parseType are therefore not inverses for unknown input. A null name
        // throws NullPointerException.
        if (globalTypeName.equals(localization.getTerm("report.globaltype.Functional")))
            globalTypeCode = 1;
        else if (globalTypeName.equals(localization.getTerm("report.globaltype.Non_Functional")))
            globalTypeCode = 2;
        else
            globalTypeCode = 1;
        return globalTypeCode;
    }


    /**
     * Returns the requirement type name for a requirement type code.
     * @param requirementTypeCode The type code.
     * @return The type name.
     */
    public static String getRequirementTypeName(int requirementTypeCode) {
        return getRequirementTypeName(requirementTypeCode, AppContext.localization);
    }
    
    /**
     * Returns the requirement type name for a requirement type code. 
     * @param requirementTypeCode The type code.
     * @param localization The localization to use for resolving the name.
     * @return The type name.
     */
    public static String getRequirementTypeName(int requirementTypeCode, CLocalization localization) {
        String requirementTypeTerm;
        // Uses the int code as the lookup key. The result is null when the code has no entry, and
        // that case gets the "Undefined" term.
        String descriptionTerm = (String) AppContext.requirementTypeNamesById.get(requirementTypeCode) ;
        // When showGrid is set the stored text is shown as is. Otherwise it is treated as a
        // localization key and resolved, so the two modes expect different kinds of values in
        // requirementTypeNamesById.
        if (AppContext.showGrid) {
            requirementTypeTerm = descriptionTerm != null ? descriptionTerm : localization.getTerm("requirement_type.Undefined");
        }
        else {
            requirementTypeTerm = descriptionTerm != null ? localization.getTerm(descriptionTerm, true) : localization.getTerm("requirement_type.Undefined");
        }
        // A localization lookup can return null. An empty string is returned in that case so this
        // method never returns null.
        if (requirementTypeTerm == null)
            requirementTypeTerm = "";
        return requirementTypeTerm;
    }

    /**
     * Returns the requirement type code for a requirement type name. 
     * @param requirementTypeName The type name.
     * @return The type code, or 100 for unknown type names. 
     */
    public static int findRequirementTypeId(String requirementTypeName) {
        return findRequirementTypeId(requirementTypeName, AppContext.localization);
    }
    
    /**
     * Returns the requirement type code for a requirement type name. 
     * @param requirementTypeName The type name.
     * @param localization The localization to use for parsing the name.
     * @return The type code, or 100 for unknown type names. 
     */
    public static int findRequirementTypeId(String requirementTypeName, CLocalization localization) {
        // Walks the codes in requirementTypeIds in enumeration order and returns the first whose name
        // matches exactly (case-sensitive), so with duplicate names the earliest code wins.
        Enumeration typeList = AppContext.requirementTypeIds.elements();
        while (typeList.hasMoreElements()) {
            int requirementTypeCode = ((Integer) typeList.nextElement()).intValue();
            if (AppContext.showGrid) {
                // A code in requirementTypeIds that has no requirementTypeNamesById entry throws NullPointerException
                // here, because equals is called on the looked-up value.
                if (((String) AppContext.requirementTypeNamesById.get(requirementTypeCode)).equals(requirementTypeName))
                    return requirementTypeCode;
            }
            else if (localization.getTerm((String) AppContext.requirementTypeNamesById.get(new Integer(requirementTypeCode))).equals(requirementTypeName))
                return requirementTypeCode;
        }
        
        // Returned when no name matches, and also when requirementTypeIds is empty.
        return 100;
    }

    /**
     * Returns the status name for a status code.
     * @param statusCode The status code.
     * @return The status name.
     */
    public static String getStatusName(short statusCode) {
        return getStatusName(statusCode, AppContext.localization);
    }
    
    /**
     * Returns the status name for a status code.
     * @param statusCode The status code.
     * @param localization The localization to use for resolving the name.
     * @return The status name.
     */
    public static String getStatusName(short statusCode, CLocalization localization) {
        // Configured terms take precedence over localized ones. A status with a configured term
        // never reaches the switch.
        String status = (String) statusCodeToText.get(new Short(statusCode));
        if (status != null)
            return status;
        switch (statusCode) {
            case 10:
                return localization.getTerm("report.status.New");
            case 20:
                return localization.getTerm("report.status.Acknowledged");
            case 30:
                return localization.getTerm("report.status.Approved");
            default:
                return "()";
        }
    }

    /**
     * Returns the status code for a status name.
     * @param statusName The status name.
     * @return The status code.
     */
    public static short parseStatus(String statusName) {
        return parseStatus(statusName, AppContext.localization);
    }
    
    /**
     * Returns the status code for a status name.
     * @param statusName The status name.
     * @param localization The localization to use for parsing the name.
     * @return The status code.
     */
    public static short parseStatus(String statusName, CLocalization localization) {
        // Configured terms are checked first and exactly as trimmed at load time. Input with
        // surrounding spaces will not match them.
        Short status = (Short) textToStatusCode.get(statusName);
        if (status != null)
            return status.shortValue();
        if (statusName.equals(localization.getTerm("report.status.New")))
            return 10;
        else if (statusName.equals(localization.getTerm("report.status.Acknowledged")))
            return 20;
        else if (statusName.equals(localization.getTerm("report.status.Approved")))
            return 30;
        else
            return 10;
    }

    /**
     * Returns the configured status term for a localization key, or the localized term if none is configured.
     */
    public static String translateStatusKey(String key, CLocalization localization) {
        String trans = (String) statusTermTranslations.get(key);
        if (trans != null)
            return trans;
        else
            return localization.getTerm(key);
    }

    
    /**
     * Returns the status color for a status code.
     * @param statusCode The status code.
     * @return The status color.
     */
    public static Color getStatusColor(short statusCode) {
        // Returns null for any code other than 10, 20 or 30, so callers that dereference the
        // result need a known code.
        Color statusColor = null;
        switch (statusCode) {
            case 10:
                statusColor = IConstantsStyle.COLOR_STATUS_NEW;
                break;
            case 20:
                statusColor = IConstantsStyle.COLOR_STATUS_ACKNOWLEDGED;
                break;
            case 30:
                statusColor = IConstantsStyle.COLOR_STATUS_APPROVED;
                break;
        }
        return statusColor;
    }


    /**
     * Returns the serialized form of the statuses.
     * @param currentStatusCode The current status code.
     * @return The serialized form of the statuses.
     */
    public static String serializeStatuses(short currentStatusCode) {
        return serializeStatuses(currentStatusCode, AppContext.localization);
    }
    
    /**
     * Returns the serialized form of the statuses.
     * @param currentStatusCode The current status code.
     * @param localization The localization to use for resolving the status names.
     * @return The serialized form of the statuses.
     */
    public static String serializeStatuses(short currentStatusCode, CLocalization localization) {
        // Output format is "name:rgb:code:allowed" per status, joined by ';' with no trailing
        // separator. For example, with current status 10 and only permission 430, the Acknowledged
        // entry ends in ":20:1" and Approved in ":30:0". The RGB value is the signed int from
        // Color.getRGB().
        StringBuffer serializedStatuses = new StringBuffer();
        for (int i = 0; i < SizeConstants.SMALL_SIZES.length; i++) {
            short statusCode = SizeConstants.SMALL_SIZES[i].shortValue();
            serializedStatuses.append(getStatusName(SizeConstants.SMALL_SIZES[i].shortValue(), localization));
            serializedStatuses.append(":");
            // Throws NullPointerException if SMALL_SIZES holds a code that getStatusColor does not
            // map.
            serializedStatuses.append(getStatusColor(SizeConstants.SMALL_SIZES[i].shortValue()).getRGB());
            serializedStatuses.append(":");
            serializedStatuses.append(statusCode);
            serializedStatuses.append(":");
            // The current status always comes out as allowed, because a transition to itself is
            // allowed.
            boolean active = RequirementUtils.isStatusTransitionAllowed(currentStatusCode, statusCode);
            serializedStatuses.append(active ? "1" : "0");
            if (i < SizeConstants.SMALL_SIZES.length - 1)
                serializedStatuses.append(";");
        }
        return serializedStatuses.toString();
    }
    
    /**
     * Says if a given status transition is allowed depending on current status and user's permissions.
     * @param currentStatusCode The current status.
     * @param nextStatusCode The next status (i.e. transition).
     */
    private static boolean isStatusTransitionAllowed(short currentStatusCode, short nextStatusCode) {
        // Staying in the same status needs no permission. Every other move needs the permission
        // listed for that specific from/to pair.
        if (nextStatusCode == currentStatusCode)
            return true;
        switch (currentStatusCode) {
            case 10:
                if ((nextStatusCode == 20 && AppContext.hasPermission(430))
                        || (nextStatusCode == 30 && AppContext.hasPermission(429)))
                    return true;
                break;
            case 20:
                if ((nextStatusCode == 10 && AppContext.hasPermission(431))
                        || (nextStatusCode == 30 && AppContext.hasPermission(432)))
                    return true;
                break;
            case 30:
                if ((nextStatusCode == 10 && AppContext.hasPermission(433))
                        || (nextStatusCode == 20 && AppContext.hasPermission(434)))
                    return true;
                break;
        }
        // An unknown current status, or a move with no matching permission, is refused.
        return false;   // Transition is not allowed.
    }

    /**
     * Returns the coverage percentage for a status code.
     * @param statusCode The status code.
     * @return The coverage percentage assigned to the status code.
     */
    public static short getStatusCoveragePercent(short statusCode) {
        // When status-based coverage is disabled every status counts fully, at 100.
        if (!AppContext.applicationConfigBackup.isCoverageRequirementStatusEnabled())
            return 100;
        switch (statusCode) {
            case 10:
                // The config value is cast to short. Values outside the short range wrap rather
                // than being rejected.
                return (short) AppContext.applicationConfigBackup.getCoverageRequirementStatusNewPercent();
            case 20:
                return (short) AppContext.applicationConfigBackup.getCoverageRequirementStatusAckPercent();
            // Unknown codes are treated like Approved.
            case 30:     // Status 'Approved' is default.
            default:
                return (short) AppContext.applicationConfigBackup.getCoverageRequirementStatusApprovedPercent();
        }
    }

    /**
     * Returns the priority name for a priority code.
     * @param priorityCode The priority code.
     * @return The priority name.
     */
    public static String getPriorityName(short priorityCode) {
        return getPriorityName(priorityCode, AppContext.localization);
    }
    
    /**
     * Returns the priority name for a priority code.
     * @param priorityCode The priority code.
     * @param localization The localization to use for resolving the name.
     * @return The priority name.
     */
    public static String getPriorityName(short priorityCode, CLocalization localization) {
        switch (priorityCode) {
            case 10:
                return localization.getTerm("report.priority.High");
            case 20:
                return localization.getTerm("report.priority.Normal");
            case 30:
                return localization.getTerm("report.priority.Low");
            default:
                // Unknown priority codes display as "???". Other lookups in this class use "()".
                return "???";
        }
    }

    /**
     * Returns the priority code for a priority name.
     * @param priorityName The priority name.
     * @return The priority code.
     */
    public static short parsePriority(String priorityName) {
        return parsePriority(priorityName, AppContext.localization);
    }
    
    /**
     * Returns the priority code for a priority name.
     * @param priorityName The priority name.
     * @param localization The localization to use for parsing the name.
     * @return The priority code.
     */
    public static short parsePriority(String priorityName, CLocalization localization) {
        if (priorityName.equals(localization.getTerm("report.priority.High")))
            return 10;
        else if (priorityName.equals(localization.getTerm("report.priority.Normal")))
            return 20;
        else if (priorityName.equals(localization.getTerm("report.priority.Low")))
            return 30;
        else
            return 20;
    }

    /**
     * Returns the priority color for a priority code.
     * @param priorityCode The priority code.
     * @return The priority color.
     */
    public static Color getPriorityColor(short priorityCode) {
        Color priorityColor = null;
        switch (priorityCode) {
            case 10:
                priorityColor = IConstantsStyle.COLOR_PRIORITY_HIGH;
                break;
            case 20:
                priorityColor = IConstantsStyle.COLOR_PRIORITY_NORMAL;
                break;
            case 30:
                priorityColor = IConstantsStyle.COLOR_PRIORITY_LOW;
                break;
        }
        return priorityColor;
    }


    /**
     * Returns the serialized form of the priorities.
     * @return The serialized form of the priorities.
     */
    public static String serializePriorities() {
        return serializePriorities(AppContext.localization);
    }

    /**
     * Returns the serialized form of the priorities.
     * @param localization The localization to use for resolving the priority names.
     * @return The serialized form of the priorities.
     */
    public static String serializePriorities(CLocalization localization) {
        StringBuffer serializedPriorities = new StringBuffer();
        // Iterates MEDIUM_SIZES in reverse order, so the serialized list comes out in the opposite
        // order from the array. The format is "label:rgb:code" joined by ';'.
        for (int i = SizeConstants.MEDIUM_SIZES.length - 1; i >= 0; i--) {
            serializedPriorities.append(ReportFieldUtils.priorityLabel(SizeConstants.MEDIUM_SIZES[i].shortValue(), localization));
            serializedPriorities.append(":");
            serializedPriorities.append(ReportFieldUtils.priorityColor(SizeConstants.MEDIUM_SIZES[i].shortValue()).getRGB());
            serializedPriorities.append(":");
            serializedPriorities.append(SizeConstants.MEDIUM_SIZES[i]);
            if (i > 0)
                serializedPriorities.append(";");   // Don't put last ';'.
        }
        return serializedPriorities.toString();
    }

    /**
     * Returns the coverage weight for a priority code.
     * @param priorityCode The priority code.
     * @return The coverage weight assigned to the priority code.
     */
    public static short getPriorityCoverageWeight(short priorityCode) {
        // When priority weighting is disabled every priority weighs 1.
        if (!AppContext.applicationConfigBackup.isCoverageRequirementPriorityEnabled())
            return 1;
        switch (priorityCode) {
            // Unknown codes get the High weight.
            case 10:     // Priority 'High' is default.
            default:
                return (short) AppContext.applicationConfigBackup.getCoverageRequirementPriorityHighWeight();
            case 20:
                return (short) AppContext.applicationConfigBackup.getCoverageRequirementPriorityNormalWeight();
            case 30:
                return (short) AppContext.applicationConfigBackup.getCoverageRequirementPriorityLowWeight();
        }
    }


    /**
     * Computes the risk score of a requirement.
     * @param usage The requirement's usage.
     * @param complexity The requirement's implementation complexity.
     * @param maturity The requirement's maturity.
     * @param impact The requirement's impact.
     * @return The risk score (rounded percentage of probability multiplied by the impact).
     */
    public static int computeRiskScore(int usage, int complexity, int maturity, int impact) {
        // These trace lines go to standard error on every call.
        System.err.println("- - - - usage      = " + usage);
        System.err.println("- - - - complexity = " + complexity);
        System.err.println("- - - - maturity   = " + maturity);
        System.err.println("- - - - impact     = " + impact);
        // Probability is computed from the weighted average of parameters.
        double probability = (AppContext.applicationConfigBackup.getRiskProbabilityUsageWeight() * ((double) usage) +
                AppContext.applicationConfigBackup.getRiskProbabilityComplexityWeight() * ((double) complexity) +
                AppContext.applicationConfigBackup.getRiskProbabilityMaturityWeight() * ((double) maturity)) /
                (AppContext.applicationConfigBackup.getRiskProbabilityUsageWeight() + AppContext.applicationConfigBackup.getRiskProbabilityComplexityWeight() + AppContext.applicationConfigBackup.getRiskProbabilityMaturityWeight());
        // Rounds to a whole percentage and narrows it to short before multiplying by impact.
        short intProbability = (short) (Math.round(100.0 * probability));
        System.err.println("- - - - ==> prob = " + probability + " --> " + intProbability);
        return intProbability * impact;
    }

    /**
     * Returns the risk name for a risk score.
     * @param riskScore The risk score.
     * @return The risk name.
     */
    public static String getRiskNameForScore(int riskScore) {
        return getRiskNameForScore(riskScore, AppContext.localization);
    }
    
    /**
     * Returns the risk name for a risk score.
     * @param riskScore The risk score.
     * @param localization The localization to use for resolving the name.
     * @return The risk name.
     */
    public static String getRiskNameForScore(int riskScore, CLocalization localization) {
        // Thresholds are tested from highest to lowest, so they must satisfy Maximum >= High >=
        // Moderate >= 100 for every band to be reachable. The extra equality tests let a bare
        // level code (10 to 40) passed in place of a score map to its own name.
        if (riskScore >= AppContext.applicationConfigBackup.getRiskLimitMaximum() || riskScore == 10)
            return localization.getTerm("report.risk.Maximum");
        else if (riskScore >= AppContext.applicationConfigBackup.getRiskLimitHigh() || riskScore == 20)
            return localization.getTerm("report.risk.High");
        else if (riskScore >= AppContext.applicationConfigBackup.getRiskLimitModerate() || riskScore == 30)
            return localization.getTerm("report.risk.Moderate");
        else if (riskScore >= 100 || riskScore == 40)
            return localization.getTerm("report.risk.Minimum");
        else if (riskScore >= 0)
            return localization.getTerm("report.risk.Not_set");
        else
            return "()";
    }

    /**
     * Returns the risk level for a risk score.
     * @param riskScore The risk score.
     * @return The risk level.
     */
    public static short getRiskLevelForScore(int riskScore) {
         // Same banding as getRiskNameForScore, but negative scores also map to 50 rather than a
         // separate value.
         if (riskScore >= AppContext.applicationConfigBackup.getRiskLimitMaximum() || riskScore == 10)
            return 10;
         else if (riskScore >= AppContext.applicationConfigBackup.getRiskLimitHigh() || riskScore == 20)
            return 20;
        else if (riskScore >= AppContext.applicationConfigBackup.getRiskLimitModerate() || riskScore == 30)
            return 30;
        else if (riskScore >= 100 || riskScore == 40)
            return 40;
        else
            return 50;
   }

    /**
     * Returns the risk name for a risk code.
     * @param riskCode The risk code.
     * @return The risk name.
     */
    public static String getRiskName(short riskCode) {
        return getRiskName(riskCode, AppContext.localization);
    }
    
    /**
     * Returns the risk name for a risk code.
     * @param riskCode The risk code.
     * @param localization The localization to use for resolving the name.
     * @return The risk name.
     */
    public static String getRiskName(short riskCode, CLocalization localization) {
        switch (riskCode) {
            case 10:
                return localization.getTerm("report.risk.Maximum");
            case 20:
                return localization.getTerm("report.risk.High");
            case 30:
                return localization.getTerm("report.risk.Moderate");
            case 40:
                return localization.getTerm("report.risk.Minimum");
            case 50:
                return localization.getTerm("report.risk.Not_set");
            default:
                return "()";
        }
    }

    /**
     * Returns the risk code for a risk name.
     * @param riskName The risk name.
     * @return The risk code.
     */
    public static short parseRiskLevel(String riskName) {
        return parseRiskLevel(riskName, AppContext.localization);
    }
    
    /**
     * Returns the risk code for a risk name.
     * @param riskName The risk name.
     * @param localization The localization to use for parsing the name.
     * @return The risk code.
     */
    public static short parseRiskLevel(String riskName, CLocalization localization) {
        if (riskName.equals(localization.getTerm("report.risk.Maximum")))
            return 10;
        else if (riskName.equals(localization.getTerm("report.risk.High")))
            return 20;
        else if (riskName.equals(localization.getTerm("report.risk.Moderate")))
            return 30;
        else if (riskName.equals(localization.getTerm("report.risk.Minimum")))
            return 40;
        else
            return 50;
    }

    /**
     * Returns the risk color for a risk code.
     * @param riskCode The risk code.
     * @return The risk color.
     */
    public static Color getRiskColor(short riskCode) {
        // Returns null for codes outside 10 to 50.
        Color riskColor = null;
        switch (riskCode) {
            case 10:
                riskColor = IConstantsStyle.COLOR_RISK_MAXIMUM;
                break;
            case 20:
                riskColor = IConstantsStyle.COLOR_RISK_HIGH;
                break;
            case 30:
                riskColor = IConstantsStyle.COLOR_RISK_MODERATE;
                break;
            case 40:
                riskColor = IConstantsStyle.COLOR_RISK_MINIMUM;
                break;
            case 50:
                riskColor = IConstantsStyle.COLOR_RISK_NOT_SET;
                break;
        }
        return riskColor;
    }
    
    /**
     * Says if a value looks like a valid risk level (a number between 0 and 5).
     * @param idmValue The value to check.
     * @return <CODE>true</CODE> for a valid risk level, <CODE>false</CODE> otherwise.
     */
    public static boolean isValidRiskLevel(String idmValue) {
        try {
            // Accepts 0 to 5 inclusive. Surrounding spaces, decimals, null, and out-of-short-range
            // text all give false.
            short riskLevel = Short.parseShort(idmValue);
            return (riskLevel >= 0 && riskLevel <= 5);
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Synchronizes the coverage value of a requirement and records a new revision when it changes.
     * @param resultsTabsPanel The parent results panel.
     * @param parentFrame The parent component.
     * @param requirementId The requirement ID.
     * @param advanceRiskPlanOnTrigger <CODE>true</CODE> to set the value from 0 to 100 when linking triggers coverage, <CODE>false</CODE> to reset it to 0.
     * @return The new value (0 or 100), the unchanged value, or -1 on error.
     */
    public static short syncRequirement(ResultsTabsPanel resultsTabsPanel, Component parentFrame, int requirementId, boolean advanceRiskPlanOnTrigger) {
        // Builds a form panel from the stored form only in order to read its item values; it is
        // not shown. The numbers passed to getItemValue are form item ids.
        Node formNode = ServiceLocator.getReader().getRequirementForm("" + requirementId, false, true, AppContext.localization, "" + AppContext.currentTimetagId);
        FormPanel dummyFormPanel = new FormPanel(resultsTabsPanel, "", formNode);
        
        String oldReqStatus = dummyFormPanel.getItemValue(7);
        String newReqTitle = dummyFormPanel.getItemValue(5);
        String newReqDescription = dummyFormPanel.getItemValue(4);
        String newReqCode = dummyFormPanel.getItemValue(3);
        String username = dummyFormPanel.getItemValue(6);
        // Item 8 must hold a RiskFieldPanel, otherwise the cast throws ClassCastException.
        short usage = ((RiskFieldPanel) dummyFormPanel.getItem(8).getCore()).getFactorA();
        short complexity = ((RiskFieldPanel) dummyFormPanel.getItem(8).getCore()).getFactorB();
        short maturity = ((RiskFieldPanel) dummyFormPanel.getItem(8).getCore()).getFactorC();
        short impact = ((RiskFieldPanel) dummyFormPanel.getItem(8).getCore()).getFactorD();
        int riskScore = ((RiskFieldPanel) dummyFormPanel.getItem(8).getCore()).getValue();
        int requirementTypeCode;
        // The item 6 value is compared case-insensitively with the localized name of type 1. A
        // match forces type code 10, and anything else is looked up by the name in item 1.
        if (username.equalsIgnoreCase(RequirementUtils.getTypeName((short) 1)))
            requirementTypeCode = 10;
        else
            requirementTypeCode = RequirementUtils.findRequirementTypeId(dummyFormPanel.getItemValue(1));
        Calendar currentDate = CCalendarUtils.getTimezonedInstance();
        int lastRevisionId;
        
        // The stored value counts only as "0" or something else. Resetting writes a revision only
        // when it is not already "0", and raising to 100 writes one only from "0" and when the
        // one-link-triggers-coverage option is on.
        if (!advanceRiskPlanOnTrigger) {
            if (!oldReqStatus.equals("0")) {
                // Reset the value to 0 in a new revision.
                lastRevisionId = 1;
                try {
                    // If the last revision is not numeric, it falls back to 1, so the new revision
                    // becomes 2.
                    lastRevisionId = Integer.parseInt(ServiceLocator.getReader().getLastRevision("" + requirementId));
                }
                catch (NumberFormatException e) {}
                // The new revision must be created, then linked, then have the form values
                // written. Any step returning <= 0 aborts with -1 and prompts a restart, which can
                // leave an unlinked or empty revision behind.
                int newRequirementId = ServiceLocator.getInserter().createRequirementData("" + requirementId, newReqCode, "" + requirementTypeCode, newReqDescription, newReqTitle, "0",
                    "" + usage, "" + complexity, "" + maturity, "" + impact, "" + riskScore,
                    "" + (lastRevisionId + 1));
                if (newRequirementId <= 0) {
                    ErrorHandler2.promptRestartOnSqlError();
                    return -1;
                }
                if (ServiceLocator.getInserter().moveRequirementTag("" + requirementId, "" + newRequirementId) <= 0) {
                    ErrorHandler2.promptRestartOnSqlError();
                    return -1;
                }
                // The result of the history event is not checked, so a failure here does not stop
                // the sync.
                ServiceLocator.getInserter().insertChange("4", "" + requirementId,
                    CCalendarUtils.calendarToString(currentDate), "" + 10, "" + 28, oldReqStatus + " -> 0");
                if (ErrorHandler2.sendFormValues(dummyFormPanel, "" + newRequirementId, false) <= 0) {
                    ErrorHandler2.promptRestartOnSqlError();
                    return -1;
                }
                return 0;
            }
            else {
                // A non-numeric stored value throws NumberFormatException here.
                return Short.parseShort(oldReqStatus);
            }
        }
        else if (oldReqStatus.equals("0") && AppContext.applicationConfigBackup.isOneLinkOnRequirementTriggersCoverage()) {
            // Set the value to 100 in a new revision.
            lastRevisionId = 1;
            try {
                lastRevisionId = Integer.parseInt(ServiceLocator.getReader().getLastRevision("" + requirementId));
            }
            catch (NumberFormatException e) {}
            int newRequirementId = ServiceLocator.getInserter().createRequirementData("" + requirementId, newReqCode, "" + requirementTypeCode, newReqDescription, newReqTitle, "100",
                "" + usage, "" + complexity, "" + maturity, "" + impact, "" + riskScore,
                "" + (lastRevisionId + 1));
            if (newRequirementId <= 0) {
                ErrorHandler2.promptRestartOnSqlError();
                return -1;
            }
            if (ServiceLocator.getInserter().moveRequirementTag("" + requirementId, "" + newRequirementId) <= 0) {
                ErrorHandler2.promptRestartOnSqlError();
                return -1;
            }
            ServiceLocator.getInserter().insertChange("4", "" + requirementId,
                CCalendarUtils.calendarToString(currentDate), "" + 10, "" + 28, "0 -> 100");
            if (ErrorHandler2.sendFormValues(dummyFormPanel, "" + newRequirementId, false) <= 0) {
                ErrorHandler2.promptRestartOnSqlError();
                return -1;
            }
            return 100;
        }
        else
            return Short.parseShort(oldReqStatus);
    }     

    
    /**
     * Synchronizes the coverage value of a requirement and records a new revision when it changes.
     * Same method using the XML representation of the requirement form.
     * @param requirementId The requirement ID.
     * @param advanceRiskPlanOnTrigger <CODE>true</CODE> to set the value from 0 to 100 when linking triggers coverage, <CODE>false</CODE> to reset it to 0.
     * @param wsLocalization The localization to use.
     * @param wsTimetagId The time tag passed along with the form request.
     * @return The new value (0 or 100), the unchanged value, or -1 on error.
     */
    public static short syncRequirement(int requirementId, boolean advanceRiskPlanOnTrigger, CLocalization wsLocalization, String wsTimetagId) {
        // Same flow as the panel-based method but reads straight from the form XML. On failure it
        // returns -1 without prompting for a restart.
        Node infosDocument = ServiceLocator.getReader().getRequirementForm("" + requirementId, false, true, wsLocalization, wsTimetagId);

        String oldReqStatus = CXmlDocumentFactory.getNodeStringValueFromXPath(infosDocument, "/form/formItem[@id='7']/@value");
        String newReqTitle = CXmlDocumentFactory.getNodeStringValueFromXPath(infosDocument, "/form/formItem[@id='5']/@value");
        String newReqDescription = CXmlDocumentFactory.getNodeStringValueFromXPath(infosDocument, "/form/formItem[@id='4']/@value");
        // This XPath has no /@value, unlike its neighbors.
        String newReqCode = CXmlDocumentFactory.getNodeStringValueFromXPath(infosDocument, "/form/formItem[@id='3']");
        String username = CXmlDocumentFactory.getNodeStringValueFromXPath(infosDocument, "/form/formItem[@id='6']/@value");

        int riskScore = CXmlDocumentFactory.getNodeIntegerValueFromXPath(infosDocument, "/form/formItem[@id='8']/@value");
        // The parameters attribute must hold at least four ';'-separated numbers in the order
        // usage, complexity, maturity, impact. Fewer throws ArrayIndexOutOfBoundsException, and
        // non-numbers throw NumberFormatException.
        String[] riskFactorsValues = CXmlDocumentFactory.getNodeStringValueFromXPath(infosDocument, "/form/formItem[@id='8']/@parameters").split(";");
        short usage = Short.parseShort(riskFactorsValues[0]);
        short complexity = Short.parseShort(riskFactorsValues[1]);
        short maturity = Short.parseShort(riskFactorsValues[2]);
        short impact = Short.parseShort(riskFactorsValues[3]);

        int requirementTypeCode;
        if (username.equalsIgnoreCase(RequirementUtils.getTypeName((short) 1)))
            requirementTypeCode = 10;
        else {
            // Uses the caller's localization here, while the getTypeName comparison above uses the
            // default one.
            requirementTypeCode = RequirementUtils.findRequirementTypeId(CXmlDocumentFactory.getNodeStringValueFromXPath(infosDocument, "/form/formItem[@id='1']/@value"), wsLocalization);
        }
        Calendar currentDate = CCalendarUtils.getTimezonedInstance();
        int lastRevisionId;
        if (!advanceRiskPlanOnTrigger) {
            if (!oldReqStatus.equals("0")) {
                // Reset the value to 0 in a new revision.
                lastRevisionId = 1;
                try {
                    lastRevisionId = Integer.parseInt(ServiceLocator.getReader().getLastRevision("" + requirementId));
                }
                catch (NumberFormatException e) {}
                int newRequirementId = ServiceLocator.getInserter().createRequirementData("" + requirementId, newReqCode, "" + requirementTypeCode, newReqDescription, newReqTitle, "0",
                    "" + usage, "" + complexity, "" + maturity, "" + impact, "" + riskScore,
                    "" + (lastRevisionId + 1));
                if (newRequirementId <= 0) {
                    return -1;
                }
                if (ServiceLocator.getInserter().moveRequirementTag("" + requirementId, "" + newRequirementId) <= 0) {
                    return -1;
                }
                ServiceLocator.getInserter().insertChange("4", "" + requirementId,
                    CCalendarUtils.calendarToString(currentDate), "" + 10, "" + 28, oldReqStatus + " -> 0");
                if (ErrorHandler2.sendXmlFormValues(infosDocument, "" + newRequirementId, false) <= 0) {
                    return -1;
                }
                return 0;
            }
            else {
                return Short.parseShort(oldReqStatus);
            }
        }
        else if (oldReqStatus.equals("0") && AppContext.applicationConfigBackup.isOneLinkOnRequirementTriggersCoverage()) {
            // Set the value to 100 in a new revision.
            lastRevisionId = 1;
            try {
                lastRevisionId = Integer.parseInt(ServiceLocator.getReader().getLastRevision("" + requirementId));
            }
            catch (NumberFormatException e) {}
            int newRequirementId = ServiceLocator.getInserter().createRequirementData("" + requirementId, newReqCode, "" + requirementTypeCode, newReqDescription, newReqTitle, "100",
                "" + usage, "" + complexity, "" + maturity, "" + impact, "" + riskScore,
                "" + (lastRevisionId + 1));
            if (newRequirementId <= 0)
                return -1;
            if (ServiceLocator.getInserter().moveRequirementTag("" + requirementId, "" + newRequirementId) <= 0)
                return -1;
            ServiceLocator.getInserter().insertChange("4", "" + requirementId,
                CCalendarUtils.calendarToString(currentDate), "" + 10, "" + 28, "0 -> 100");
            if (ErrorHandler2.sendXmlFormValues(infosDocument, "" + newRequirementId, false) <= 0) {
                return -1;
            }
            return 100;
        }
        else
            return Short.parseShort(oldReqStatus);
    }


    /**
     * Converts a formatted String from "plain text" (i.e. pseudo-HTML) to an external requirement connector's formatting.
     * @param connectorTypeCode The connector type.
     * @param string The string to convert.
     * @return The converted string.
     */
    public static String toPlainFormatting(short connectorTypeCode, String string) {
        // Connector codes match getConnectorTypeName: 8 VersionOne, 6/10 JIRA, 13 Redmine, 16
        // GitLab. Any other type is returned unchanged.
        if (connectorTypeCode == 8)
            return CConversionUtils.pseudoHtmlToPlainTextFormatting(string);
        else if (connectorTypeCode == 6 || connectorTypeCode == 10)
            return CConversionUtils.pseudoHtmlToJiraFormatting(string);
        else if (connectorTypeCode == 13)
            return CConversionUtils.pseudoHtmlToRedmineFormatting(string);
        else if (connectorTypeCode == 16)
            return CConversionUtils.pseudoHtmlToGitlabFormatting(string);
        else
            return string;
    }

    /**
     * Converts a formatted String from an external requirement connector's formatting to "plain text" (i.e. pseudo-HTML).
     * @param connectorTypeCode The connector type.
     * @param string The string to convert.
     * @return The converted string.
     */
    public static String toPseudoHtmlFormatting(short connectorTypeCode, String string) {
        // For code 8 the text is already in the expected form on the way in. Any unlisted type
        // also passes through unchanged.
        if (connectorTypeCode == 8)
            return string;
        else if (connectorTypeCode == 6 || connectorTypeCode == 10)
            return CConversionUtils.jiraToPseudoHtmlFormating(string, false);
        else if (connectorTypeCode == 13)
            return CConversionUtils.redmineToPseudoHtmlFormating(string, false);
        else if (connectorTypeCode == 16)
            return CConversionUtils.gitlabToPseudoHtmlFormating(string, false);
        else
            return string;
    }


    /**
     * Returns the connector type for a connector index.
     * @param index The connector initial index.
     * @return The connector type, or <B>0</B> for unknown connector indexes.
     */
    public static short getConnectorType(int index) {
        try {
            // Any exception, including an out-of-range index or a null array, results in 0.
            return AppContext.requirementDatabaseTypes[index];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the connector type name for a connector index.
     * @param index The connector initial index.
     * @return The connector type name, or <B>Unknown: &lt;nbrType&gt;</B> for unknown connector types.
     */
    public static String getConnectorTypeName(int index) {
        // Unlike getConnectorType, an out-of-range index throws here.
        switch (AppContext.requirementDatabaseTypes[index]) {
            case 1:
                return "Integrated";
            case 2:
                return "Generic";
            case 6:
                return "JIRA (XML-RPC)";
            case 8:
                return "VersionOne";
            case 10:
                return "JIRA (REST)";
            case 13:
                return "Redmine (REST)";
            case 16:
                return "GitLab (REST)";
            default:
                return "Unknown: " + AppContext.requirementDatabaseTypes[index];
        }
    }

    /**
     * Returns a requirement connector index for the integrated connector.
     * @return The connector initial index, or <B>-1</B> if none is found.
     */
    public static int findIntegratedConnectorIndex() {
        // Returns the first matching index, scanning only up to nbConnectors. That count must not
        // exceed the length of requirementDatabaseTypes.
        for (int i = 0; i < AppContext.requirementConfigBackup.nbConnectors; i++) {
            if (AppContext.requirementDatabaseTypes[i] == 1) {
                return i;
            }
        }
        // Only traces the miss; callers must handle -1 themselves.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find requirement connector \"Integrated\"");
        return -1;
    }

    /**
     * Returns a requirement connector index for a generic requirement connector.
     * @return The connector initial index, or <B>-1</B> if none is found.
     */
    public static int findGenericConnectorIndex() {
        for (int i = 0; i < AppContext.requirementConfigBackup.nbConnectors; i++) {
            if (AppContext.requirementDatabaseTypes[i] == 2) {
                return i;
            }
        }
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find requirement connector \"Generic\"");
        return -1;
    }


}
