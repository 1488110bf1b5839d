package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

/** 
 * Utility methods for bug-tracking.
 */
public class ReportFieldUtils implements ImportTask, IConstants {

    // remap between short code and custom labels

    static HashMap statusCodesByLabel = new HashMap();
    /**
     * Custom status labels from the application configuration, in three views: label to code, code
     * to label, and translation key to label. They are filled once when the class loads, so later
     * changes to the configuration are not picked up.
     */
    static HashMap statusLabelsByCode = new HashMap();
    public static HashMap statusLabelsByKey = new HashMap();

    static {
        // A custom label is registered only when it is non-null and not blank after trimming.
        // Otherwise the localized default term is used. Every map stores the trimmed form, so
        // lookups must pass trimmed labels too.
        if (AppContext.applicationConfigBackup.terminologyDefectStatusNew != null && AppContext.applicationConfigBackup.terminologyDefectStatusNew.trim().length() > 0) {
            // Status codes are the fixed values 10, 20, 30, 40 and 50. statusLabel, statusCode,
            // statusColor and isTransitionAllowed all switch on these same numbers, so they must
            // stay in step with this block.
            statusCodesByLabel.put(AppContext.applicationConfigBackup.terminologyDefectStatusNew.trim(), (short) 10);
            statusLabelsByCode.put((short) 10, AppContext.applicationConfigBackup.terminologyDefectStatusNew.trim());
            statusLabelsByKey.put("report.status.New", AppContext.applicationConfigBackup.terminologyDefectStatusNew.trim());
        }
        if (AppContext.applicationConfigBackup.terminologyDefectStatusAssigned != null && AppContext.applicationConfigBackup.terminologyDefectStatusAssigned.trim().length() > 0) {
            statusCodesByLabel.put(AppContext.applicationConfigBackup.terminologyDefectStatusAssigned.trim(), (short) 20);
            statusLabelsByCode.put((short) 20, AppContext.applicationConfigBackup.terminologyDefectStatusAssigned.trim());
            statusLabelsByKey.put("report.status.Assigned", AppContext.applicationConfigBackup.terminologyDefectStatusAssigned.trim());
        }
        if (AppContext.applicationConfigBackup.terminologyDefectStatusAck != null && AppContext.applicationConfigBackup.terminologyDefectStatusAck.trim().length() > 0) {
            statusCodesByLabel.put(AppContext.applicationConfigBackup.terminologyDefectStatusAck.trim(), (short) 30);
            statusLabelsByCode.put((short) 30, AppContext.applicationConfigBackup.terminologyDefectStatusAck.trim());
            statusLabelsByKey.put("report.status.Acknowledged", AppContext.applicationConfigBackup.terminologyDefectStatusAck.trim());
        }
        if (AppContext.applicationConfigBackup.terminologyDefectStatusResolved != null && AppContext.applicationConfigBackup.terminologyDefectStatusResolved.trim().length() > 0) {
            statusCodesByLabel.put(AppContext.applicationConfigBackup.terminologyDefectStatusResolved.trim(), (short) 40);
            statusLabelsByCode.put((short) 40, AppContext.applicationConfigBackup.terminologyDefectStatusResolved.trim());
            statusLabelsByKey.put("report.status.Resolved", AppContext.applicationConfigBackup.terminologyDefectStatusResolved.trim());
        }
        if (AppContext.applicationConfigBackup.terminologyDefectStatusClosed != null && AppContext.applicationConfigBackup.terminologyDefectStatusClosed.trim().length() > 0) {
            statusCodesByLabel.put(AppContext.applicationConfigBackup.terminologyDefectStatusClosed.trim(), (short) 50);
            statusLabelsByCode.put((short) 50, AppContext.applicationConfigBackup.terminologyDefectStatusClosed.trim());
            statusLabelsByKey.put("report.status.Closed", AppContext.applicationConfigBackup.terminologyDefectStatusClosed.trim());
        }
    }

    /**
     * Get status label for a given code.
     * @param aCode numeric status code
     * @return status label or ???status??? if unknown
     */
    public static String statusLabel(short aCode) {
        // Uses the application-wide localization. Custom labels still take precedence over it.
        return statusLabel(aCode, AppContext.localization);
    }

    /**
     * Get status label for a given code.
     * @param aCode numeric status code
     * @param aLocalization localization
     * @return status label or ???status??? if unknown
     */
    public static String statusLabel(short aCode, CLocalization aLocalization) {
        // A custom label overrides the localized term for the same code. The lookup boxes aCode to
        // a Short, which matches the Short keys stored by the static block.
        String remappedLabel = (String) statusLabelsByCode.get(aCode);
        if (remappedLabel != null) {
            return remappedLabel;
        }
        switch(aCode) {
            case 10:
                return aLocalization.getTerm("report.status.New");
            case 20:
                return aLocalization.getTerm("report.status.Assigned");
            case 30:
                return aLocalization.getTerm("report.status.Acknowledged");
            case 40:
                return aLocalization.getTerm("report.status.Resolved");
            case 50:
                return aLocalization.getTerm("report.status.Closed");
            default:
                return "???status???";
        }
    }

    /**
     * Get status code for a given label.
     * @param aLabel status label
     * @return short code or 10 (new) if unknown
     */
    public static short statusCode(String aLabel) {
        // An exact match on a custom label wins. A label that differs only by surrounding spaces
        // falls through to the localized terms. A null aLabel misses here and then throws on
        // equals below.
        Short remappedCode = (Short) statusCodesByLabel.get(aLabel);
        if (remappedCode != null) {
            return remappedCode.shortValue();
        }
        // Comparison is against the current localization, so a label produced with a different
        // CLocalization may not match and will end up as 10.
        if (aLabel.equals(AppContext.localization.getTerm("report.status.New"))) {
            return 10;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.status.Assigned"))) {
            return 20;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.status.Acknowledged"))) {
            return 30;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.status.Resolved"))) {
            return 40;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.status.Closed"))) {
            return 50;
        }
        // An unrecognised label silently becomes "new" (10) rather than failing, so a typo in an
        // imported label resets the status.
        return 10;
    }

    /**
     * Get the status term for a translation key, using the custom label if one is defined.
     * @param aKey translation key
     * @param aLocalization localization
     * @return status label
     */
    public static String resolveStatusTerm(String aKey, CLocalization aLocalization) {
        // Keys are the "report.status.*" translation keys, such as "report.status.Closed". Only
        // statuses with a custom label are present in the map.
        String remappedLabel = (String) statusLabelsByKey.get(aKey);
        if (remappedLabel != null) {
            return remappedLabel;
        }
        return aLocalization.getTerm(aKey);
    }

    /**
     * Get list of short codes representing all open statuses.
     * @return open statuses codes
     */
    public static Vector openStatusCodes() {
        // Codes are returned as strings, not shorts, so callers have to compare them as text, for
        // example "10" rather than 10. Open means new, assigned or acknowledged.
        Vector open = new Vector<String>();
        open.add("10");
        open.add("20");
        open.add("30");
        return open;
    }

    /**
     * Get list of short codes representing all closed statuses.
     * @return closed status codes
     */
    public static Vector closedStatusCodes() {
        // Closed means resolved (40) or closed (50). Together with openStatusCodes this covers all
        // five statuses.
        Vector closed = new Vector<String>();
        closed.add("40");
        closed.add("50");
        return closed;
    }

    /**
     * Get label color for a given code.
     * @param aCode numeric status code
     * @return status color or null if unknown
     */
    public static Color statusColor(short aCode) {
        // Colors ignore custom labels and depend only on the code.
        Color color = null;
        switch(aCode) {
            case 10:
                color = IConstantsStyle.COLOR_STATUS_NEW;
                break;
            case 20:
                color = IConstantsStyle.COLOR_STATUS_ASSIGNED;
                break;
            case 30:
                color = IConstantsStyle.COLOR_STATUS_ACKNOWLEDGED;
                break;
            case 40:
                color = IConstantsStyle.COLOR_STATUS_RESOLVED;
                break;
            case 50:
                color = IConstantsStyle.COLOR_STATUS_CLOSED;
                break;
            default:
                color = null;
        }
        return color;
    }

    /**
     * Get choices for status picklist.
     * @param aCurrentStatus current status code, used to flag the allowed transitions
     * @return choices
     */
    public static String statusChoices(short aCurrentStatus) {
        // Output format is "label:rgb:code:allowed" per status, joined with ";". For example, with
        // current status 20 an entry could read "Resolved:-16711936:40:1" if permission allows it.
        StringBuffer d = new StringBuffer();
        for (int i = 0; i < NumericValues.LEVELS_LONG.length; i++) {
            Short transition = NumericValues.LEVELS_LONG[i];
            d.append(statusLabel(NumericValues.LEVELS_LONG[i].shortValue()));
            d.append(":");
            // statusColor returns null for codes other than 10 to 50, so every entry in
            // NumericValues.LEVELS_LONG must be one of those codes, or this line throws.
            d.append(statusColor(NumericValues.LEVELS_LONG[i].shortValue()).getRGB());
            d.append(":");
            d.append(transition.shortValue());
            d.append(":");
            d.append(isTransitionAllowed(aCurrentStatus, transition.shortValue()) ? "1" : "0");
            // The separator is written only between entries, never after the last one.
            if (i < NumericValues.LEVELS_LONG.length - 1) {
                d.append(";");
            }
        }
        return d.toString();
    }

    /**
     * Get XML description of transitions between status.
     * @return allowed transitions
     */
    public static String statusTransitions() {
        StringBuffer x = new StringBuffer();
        // Static XML with one choice per status code and the number lists it enables or disables.
        // The lists widen step by step from new to closed. The padding spaces are part of the
        // emitted string.
        x.append("<choice value=\"10\" enable=\"\"                          disable=\"10;11;12;13;14;15;102;103\"/>"); // new
        x.append("<choice value=\"20\" enable=\"10;11\"                     disable=\"12;13;14;15;102;103\"/>"); // assigned
        x.append("<choice value=\"30\" enable=\"10;11;12\"                  disable=\"13;14;15;102;103\"/>"); // ack
        x.append("<choice value=\"40\" enable=\"10;11;12;13;14;15\"         disable=\"102;103\"/>"); // resolved
        x.append("<choice value=\"50\" enable=\"10;11;12;13;14;15;102;103\" disable=\"\"/>"); // closed
        return x.toString();
    }

    /**
     * Check if transition between two status is allowed.
     * @param aFrom from status
     * @param aTo to status
     * @return true if transition is allowed
     */
    private static boolean isTransitionAllowed(short aFrom, short aTo) {
        // keeping the same status is always allowed
        if (aTo == aFrom) {
            // Returning early means the current status is always flagged as selectable in
            // statusChoices, whatever the permissions.
            return true;
        }

        if (AppContext.hasPermission(805) == false) {
        }

        // Each case below pairs a target status with its own permission number, and any transition
        // not listed is refused. For example, new can move only to assigned, and acknowledged
        // cannot move back to assigned.
        switch(aFrom) {
            case 10: // new
                if (aTo == 20) { // assigned
                    return (AppContext.hasPermission(830));
                }
                break;
            case 20: // assigned
                if (
                    (aTo == 10 && AppContext.hasPermission(831)) || // new
                        (aTo == 30 && AppContext.hasPermission(832)) || // acknowledged
                        (aTo == 40 && AppContext.hasPermission(842)) || // resolved
                        (aTo == 50 && AppContext.hasPermission(843)) // closed
                    ) {
                    return true;
                }
                break;
            case 30: // ack
                if (
                    (aTo == 10 && AppContext.hasPermission(833)) || // new
                        (aTo == 40 && AppContext.hasPermission(834)) // resolved
                    ) {
                    return true;
                }
                break;
            case 40: // resolved
                if (
                    (aTo == 10 && AppContext.hasPermission(835)) || // new
                        (aTo == 20 && AppContext.hasPermission(836)) || // assigned
                        (aTo == 50 && AppContext.hasPermission(837)) // closed
                    ) {
                    return true;
                }
                break;
            case 50: // closed
                if (
                    (aTo == 10 && AppContext.hasPermission(838)) || // new
                        (aTo == 20 && AppContext.hasPermission(839)) // assigned
                    ) {
                    return true;
                }
                break;
        }
        // Also reached for an unknown aFrom, and when the listed transition lacks its permission.
        return false;
    }

    // -----------------------------------------------------------------------------
    // Severity
    // -----------------------------------------------------------------------------

    /**
     * Get label for a given severity code.
     * @param aCode numeric severity code
     * @return severity label or ???severity??? if unknown
     */
    public static String severityLabel(short aCode) {
        return severityLabel(aCode, AppContext.localization);
    }

    /**
     * Get label for a given severity code.
     * @param aCode numeric severity code
     * @param aLocalization localization
     * @return severity label or ???severity??? if unknown
     */
    public static String severityLabel(short aCode, CLocalization aLocalization) {
        // Severity has no custom-label remapping, unlike status.
        switch(aCode) {
            case 10:
                return aLocalization.getTerm("report.severity.Blocking");
            case 20:
                return aLocalization.getTerm("report.severity.Major");
            case 30:
                return aLocalization.getTerm("report.severity.Minor");
            case 40:
                return aLocalization.getTerm("report.severity.Cosmetic");
            case 50:
                return aLocalization.getTerm("report.severity.Enhancement");
            default:
                return "???severity???";
        }
    }

    /**
     * Get severity short code for a given label
     * @param aLabel severity label
     * @return short code or 30 (minor) if unknown
     */
    public static short severityCode(String aLabel) {
        if (aLabel.equals(AppContext.localization.getTerm("report.severity.Blocking"))) {
            return 10;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.severity.Major"))) {
            return 20;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.severity.Minor"))) {
            return 30;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.severity.Cosmetic"))) {
            return 40;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.severity.Enhancement"))) {
            return 50;
        }
        // An unrecognised label becomes minor (30).
        return 30;
    }

    /**
     * All severity codes as Vector of strings.
     * @return list of severity codes
     */
    public static Vector severityCodes() {
        Vector codes = new Vector<String>();
        codes.add("10");
        codes.add("20");
        codes.add("30");
        codes.add("40");
        codes.add("50");
        return codes;
    }

    /**
     * Get severity color for a given code.
     * @param aCode numberic severity code
     * @return severity color or null if unknown
     */
    public static Color severityColor(short aCode) {
        Color color = null;
        switch(aCode) {
            case 10:
                color = IConstantsStyle.COLOR_SEVERITY_BLOCKING;
                break;
            case 20:
                color = IConstantsStyle.COLOR_SEVERITY_MAJOR;
                break;
            case 30:
                color = IConstantsStyle.COLOR_SEVERITY_MINOR;
                break;
            case 40:
                color = IConstantsStyle.COLOR_SEVERITY_COSMETIC;
                break;
            case 50:
                color = IConstantsStyle.COLOR_SEVERITY_ENHANCEMENT;
                break;
            default:
                color = null;
        }
        return color;
    }

    /**
     * Get choices for severity picklist.
     * @return choices
     */
    public static String severityChoices() {
        StringBuffer d = new StringBuffer();
        // Iterates backwards, so the picklist lists NumericValues.LEVELS_ALT in reverse order. The
        // ";" is added while i > 0, which keeps it off the final entry.
        for (int i = NumericValues.LEVELS_ALT.length - 1; i >= 0; i--) {
            d.append(severityLabel(NumericValues.LEVELS_ALT[i].shortValue()));
            d.append(":");
            // Throws if NumericValues.LEVELS_ALT holds a code other than 10 to 50, because
            // severityColor returns null for those.
            d.append(severityColor(NumericValues.LEVELS_ALT[i].shortValue()).getRGB());
            d.append(":");
            // Appends the Short itself, which prints the same digits as the code, such as "20".
            d.append(NumericValues.LEVELS_ALT[i]);
            if (i > 0) {
                d.append(";");
            }
        }
        return d.toString();
    }

    // -----------------------------------------------------------------------------
    // Priority
    // -----------------------------------------------------------------------------

    /**
     * Get priority label for a given priority code.
     * @param aCode priority code
     * @return label or () if unknown
     */
    public static String priorityLabel(short aCode) {
        return priorityLabel(aCode, AppContext.localization);
    }

    /**
     * Get priority label for a given priority code.
     * @param aLocalization localization to use
     * @param aCode priority code
     * @return label or () if unknown
     */
    public static String priorityLabel(short aCode, CLocalization aLocalization) {
        switch(aCode) {
            case 10:
                return aLocalization.getTerm("report.priority.High");
            case 20:
                return aLocalization.getTerm("report.priority.Normal");
            case 30:
                return aLocalization.getTerm("report.priority.Low");
            default:
                return "()";
        }
    }

    /**
     * Get priority code for a given label
     * @param aLabel priority label
     * @return short code or 20 (normal) if unknown
     */
    public static short priorityCode(String aLabel) {
        if (aLabel.equals(AppContext.localization.getTerm("report.priority.High"))) {
            return 10;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.priority.Normal"))) {
            return 20;
        }
        if (aLabel.equals(AppContext.localization.getTerm("report.priority.Low"))) {
            return 30;
        }
        // An unrecognised label becomes normal (20).
        return 20;
    }

    /**
     * All priority codes as Vector of strings.
     * @return list of priority codes
     */
    public static Vector priorityCodes() {
        Vector codes = new Vector<String>();
        codes.add("10");
        codes.add("20");
        codes.add("30");
        return codes;
    }

    /**
     * Get priority color for a given code.
     * @param aCode numberic priority code
     * @return priority color or null if unknown
     */
    public static Color priorityColor(short aCode) {
        Color color = null;
        switch(aCode) {
            case 10:
                color = IConstantsStyle.COLOR_PRIORITY_HIGH;
                break;
            case 20:
                color = IConstantsStyle.COLOR_PRIORITY_NORMAL;
                break;
            case 30:
                color = IConstantsStyle.COLOR_PRIORITY_LOW;
                break;
            default:
                color = null;
        }
        return color;
    }

    /**
     * Get choices for priority picklist.
     * @return choices
     */
    public static String priorityChoices() {
        return priorityChoices(AppContext.localization);
    }

    /**
     * Get choices for priority picklist.
     * @param aLocalization localization
     * @return choices
     */
    public static String priorityChoices(CLocalization aLocalization) {
        StringBuffer d = new StringBuffer();
        // Reverse iteration as in severityChoices. priorityColor only knows 10, 20 and 30, so
        // NumericValues.LEVELS_SHORT must stay within those codes.
        for (int i = NumericValues.LEVELS_SHORT.length - 1; i >= 0; i--) {
            d.append(priorityLabel(NumericValues.LEVELS_SHORT[i].shortValue(), aLocalization));
            d.append(":");
            d.append(priorityColor(NumericValues.LEVELS_SHORT[i].shortValue()).getRGB());
            d.append(":");
            d.append(NumericValues.LEVELS_SHORT[i]);
            if (i > 0) {
                d.append(";");
            }
        }
        return d.toString();
    }

    // -----------------------------------------------------------------------------
    // BTD specific
    // -----------------------------------------------------------------------------

    /**
     * Get label for a defect reproducibility code.
     * @param aCode reproducibility code
     * @return label or () if unknown
     */
    public static String reproducibilityLabel(short aCode) {
        return reproducibilityLabel(aCode, AppContext.localization);
    }

    /**
     * Get label for a defect reproducibility code.
     * @param aCode reproducibility code
     * @param aLocalization localization
     * @return label or () if unknown
     */
    public static String reproducibilityLabel(short aCode, CLocalization aLocalization) {
        switch(aCode) {
            case 10:
                return aLocalization.getTerm("btd.integrated.reproducibility.Always");
            case 20:
                return aLocalization.getTerm("btd.integrated.reproducibility.Random");
            case 30:
                return aLocalization.getTerm("btd.integrated.reproducibility.Once");
            default:
                return "()";
        }
    }

    /**
     * Get code for a given reproducibility label.
     * @param aLabel label
     * @return code or 10 (always) if unknown
     */
    public static short reproducibilityCode(String aLabel) {
        return reproducibilityCode(aLabel, AppContext.localization);
    }

    /**
     * Get code for a given reproducibility label.
     * @param aLabel label
     * @param aLocalization localization
     * @return code or 10 (always) if unknown
     */
    public static short reproducibilityCode(String aLabel, CLocalization aLocalization) {
        if (aLabel.equals(aLocalization.getTerm("btd.integrated.reproducibility.Always"))) {
            return 10;
        }
        if (aLabel.equals(aLocalization.getTerm("btd.integrated.reproducibility.Random"))) {
            return 20;
        }
        if (aLabel.equals(aLocalization.getTerm("btd.integrated.reproducibility.Once"))) {
            return 30;
        }
        // An unrecognised label becomes always (10).
        return 10;
    }

    /**
     * Get correction label for a given correction code.
     * @param aCode correction code
     * @return label or () if unknown
     */
    public static String correctionLabel(short aCode) {
        return correctionLabel(aCode, AppContext.localization);
    }

    /**
     * Get correction label for a given correction code.
     * @param aCode correction code
     * @param aLocalization localization
     * @return label or () if unknown
     */
    public static String correctionLabel(short aCode, CLocalization aLocalization) {
        switch(aCode) {
            case 10:
                return aLocalization.getTerm("btd.integrated.correction.Resolved");
            case 20:
                return aLocalization.getTerm("btd.integrated.correction.Unable_to_reproduce");
            case 30:
                return aLocalization.getTerm("btd.integrated.correction.No_change_required");
            case 40:
                return aLocalization.getTerm("btd.integrated.correction.Duplicate");
            default:
                return "()";
        }
    }

    /**
     * Get correction code for a given correction label.
     * @param aLabel label
     * @return code or 10 (resolved) if unknown
     */
    public static short correctionCode(String aLabel) {
        return correctionCode(aLabel, AppContext.localization);
    }

    /**
     * Get correction code for a given correction label.
     * @param aLabel label
     * @param aLocalization localization
     * @return code or 10 (resolved) if unknown
     */
    public static short correctionCode(String aLabel, CLocalization aLocalization) {
        if (aLabel.equals(aLocalization.getTerm("btd.integrated.correction.Resolved"))) {
            return 10;
        }
        if (aLabel.equals(aLocalization.getTerm("btd.integrated.correction.Unable_to_reproduce"))) {
            return 20;
        }
        if (aLabel.equals(aLocalization.getTerm("btd.integrated.correction.No_change_required"))) {
            return 30;
        }
        if (aLabel.equals(aLocalization.getTerm("btd.integrated.correction.Duplicate"))) {
            return 40;
        }
        // An unrecognised label becomes resolved (10).
        return 10;
    }

    // -----------------------------------------------------------------------------
    // Convert rich text to bug tracker format
    // -----------------------------------------------------------------------------

    /**
     * Convert string to bug tracker formatting.
     * @param aType bug tracker type
     * @param aText pseudo HTML text
     * @return text formatted for the bug tracker
     */
    public static String toTrackerFormat(short aType, String aText) {
        String formatted = null;
        // aType is the connector type number, matching connectorTypeName: the plain-text group,
        // 6/10 for JIRA, 13 for Redmine, 5 for Trac and 16 for GitLab. Types 1, 2 and unknown
        // types pass the text through unchanged. The branches must mirror toPseudoHtml.
        if (aType == 4 || aType == 12 || aType == 7 || aType == 8 || aType == 9 || aType == 3
            || aType == 14 || aType == 11 || aType == 15) {
            formatted = CConversionUtils.pseudoHtmlToPlainTextFormatting(aText);
        } else if (aType == 6 || aType == 10) {
            formatted = CConversionUtils.pseudoHtmlToJiraFormatting(aText);
        } else if (aType == 13) {
            formatted = CConversionUtils.pseudoHtmlToRedmineFormatting(aText);
        } else if (aType == 5) {
            formatted = CConversionUtils.pseudoHtmlToTracFormatting(aText);
        } else if (aType == 16) {
            formatted = CConversionUtils.pseudoHtmlToGitlabFormatting(aText);
        } else {
            formatted = aText;
        }
        return formatted;
    }

    /**
     * Convert string to pseudo HTML formatting.
     * @param aType bug tracker type
     * @param aText tracker text
     * @return pseudo HTML
     */
    public static String toPseudoHtml(short aType, String aText) {
        String formatted = null;
        // Reverse of toTrackerFormat, using the same type grouping. Plain-text trackers are passed
        // through as they are.
        if (aType == 4 || aType == 12 || aType == 7 || aType == 8 || aType == 9 || aType == 3
            || aType == 11 || aType == 14 || aType == 15) {
            formatted = aText;
        } else if (aType == 6 || aType == 10) {
            formatted = CConversionUtils.jiraToPseudoHtmlFormating(aText, false);
        } else if (aType == 13) {
            formatted = CConversionUtils.redmineToPseudoHtmlFormating(aText, false);
        } else if (aType == 5) {
            formatted = CConversionUtils.tracToPseudoHtmlFormating(aText, false);
        } else if (aType == 16) {
            formatted = CConversionUtils.gitlabToPseudoHtmlFormating(aText, false);
        } else {
            formatted = aText;
        }
        return formatted;
    }

    // -----------------------------------------------------------------------------
    // Url templates
    // -----------------------------------------------------------------------------

    /**
     * Fill bug tracking URL template.
     *
     * @param aType bug tracking type
     * @param aTemplate template
     * @param aProjectRef parent category or project key
     * @param aDescription bug description
     * @param aSteps steps to reproduce
     * @return computed url
     */
    static public String fillUrlTemplate(short aType, String aTemplate, String aProjectRef, String aDescription, String aSteps) {
        String url = aTemplate;
        // Mantis types 3 and 11 replace only "=project_id", so other occurrences of "project_id"
        // in the template stay intact. Mantis REST (14) takes the general path.
        if (aType != 3 && aType != 11) {
            url = url.replace("project_id", CTextUtils.escapeURLString(aProjectRef));
        } else {
            // Mantis (SQL and SOAP): only replace the value of the '=project_id' parameter
            url = url.replace("=project_id", "=" + CTextUtils.escapeURLString(aProjectRef));
        }
        // The description is always reduced to plain text, whatever the tracker type. Only the
        // steps use tracker-specific formatting.
        url = url.replace(
            "bug_description",
            CTextUtils.escapeURIParameters(CConversionUtils.pseudoHtmlToPlainTextFormatting(aDescription)));
        url = url.replace("step_to_reproduce", CTextUtils.escapeURIParameters(toTrackerFormat(aType, aSteps)));
        return url;
    }

    // -----------------------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------------------

    /**
     * Get connector type at a given index.
     * @param aIndex index of the connector
     * @return connector type or 0 if unknown
     */
    public static short connectorTypeAt(int aIndex) {
        // Any out-of-range index or missing array yields 0, which no connector name uses, so it
        // reads as "Unknown".
        short type = 0;
        try {
            type = AppContext.bugTrackingDatabaseTypes[aIndex];
        } catch (Exception ex) {
            // use default
        }
        return type;
    }

    /**
     * Get connector type name at a given index.
     * @param aIndex index of the connector
     * @return connector type name or 'Unknown' if unknown
     */
    public static String connectorTypeName(int aIndex) {
        // Unlike connectorTypeAt, this indexes directly and throws for an invalid index.
        switch(AppContext.bugTrackingDatabaseTypes[aIndex]) {
            case 1:
                return "Integrated";
            case 2:
                return "Generic";
            case 3:
                return "Mantis (SQL)";
            case 4:
                return "Bugzilla (SQL)";
            case 5:
                return "Trac";
            case 6:
                return "JIRA (XML-RPC)";
            case 10:
                return "JIRA (REST)";
            case 11:
                return "Mantis (SOAP)";
            case 14:
                return "Mantis (REST)";
            case 7:
                return "Clearquest";
            case 8:
                return "VersionOne";
            case 9:
                return "QC";
            case 12:
                return "Bugzilla (XML-RPC)";
            case 13:
                return "Redmine (REST)";
            case 15:
                return "YouTrack (REST)";
            case 16:
                return "GitLab (REST)";
            default:
                return "Unknown";
        }
    }

    /**
     * Get index of the 'integrated' connector.
     * @return index or -1 if not found
     */
    public static int integratedConnectorIndex() {
        // Only the first nbConnectors entries are searched, and the first match wins if there are
        // duplicates.
        for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++) {
            if (AppContext.bugTrackingDatabaseTypes[i] == 1) {
                return i;
            }
        }
        // A missing connector is only traced. Callers must handle the -1.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find requirement connector \"Integrated\"");
        return -1;
    }

    /**
     * Get index of the 'generic' connector.
     * @return index or -1 if not found
     */
    public static int genericConnectorIndex() {
        for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++) {
            if (AppContext.bugTrackingDatabaseTypes[i] == 2) {
                return i;
            }
        }
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't find requirement connector \"Generic\"");
        return -1;
    }
}
