/*
 * Converts cost unit and asset rule codes to and from their localized terms, and looks up asset
 * type ids by their localized name. The overloads without a CLocalization argument delegate to the
 * two-argument ones with AppSettings.localization.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;

import java.util.Enumeration;

/** Localized value parsing/retrieval */
public class LocalizedTermUtils implements ImportTask, IConstants
{
  public static String getCostUnitTerm(short unit)
  {
    return getCostUnitTerm(unit, AppSettings.localization);
  }

  public static String getCostUnitTerm(short unit, CLocalization cl)
  {
    // Codes 1, 2 and 3 map to the per hour, per day and per month terms, and any other code yields
    // the literal string "()" rather than a term.
    switch (unit)
    {
      case 1:
        return cl.getTerm("label.Cost_unit.per_hour");
      case 2:
        return cl.getTerm("label.Cost_unit.per_day");
      case 3:
        return cl.getTerm("label.Cost_unit.per_month");
      default:
        return "()";
    }
  }

  public static short parseCostUnit(String unit)
  {
    return parseCostUnit(unit, AppSettings.localization);
  }

  public static short parseCostUnit(String unit, CLocalization cl)
  {
    // Reverses getCostUnitTerm, so the term returned for code 2 parses back to 2; a null unit
    // throws NullPointerException from equals.
    if (unit.equals(cl.getTerm("label.Cost_unit.per_hour")))
      return 1;
    else if (unit.equals(cl.getTerm("label.Cost_unit.per_day")))
      return 2;
    else if (unit.equals(cl.getTerm("label.Cost_unit.per_month")))
      return 3;
    // Text that matches no term falls back to 1, so it cannot be told apart from the per-hour
    // term.
    return 1;
  }

  public static String getAssetRuleTerm(short r)
  {
    switch (r)
    {
      case 0:
        return AppSettings.localization.getTerm("label.Asset_rule_none");
      case 1:
        return AppSettings.localization.getTerm("label.Asset_rule_at_least_1_test_asset_in_session");
      case 2:
        return AppSettings.localization.getTerm("label.Asset_rule_all_test_assets_in_session");
      case 3:
        return AppSettings.localization.getTerm("label.Asset_rule_at_least_1_session_asset_in_test");
      case 4:
        return AppSettings.localization.getTerm("label.Asset_rule_all_session_assets_in_test");
    }
    // Codes outside 0 to 4 give an empty string.
    return "";
  }

  /**
   * Searches the asset type names for the entry whose localized term equals ar; returns -1 when
   * none matches. The order of the search follows the hashtable's key order.
   */
  public static Integer findAssetRuleCode(String ar, CLocalization cl)
  {
    Enumeration en = AppSettings.assetTypeNamesById.keys();
    Integer i;
    while (en.hasMoreElements())
    {
      i = (Integer) en.nextElement();
      if (cl.getTerm((String) AppSettings.assetTypeNamesById.get(i), true).equals(ar))
        return i;
    }
    // The int -1 is autoboxed to an Integer.
    return -1;
  }
}
