/*
 * Holds license and plugin settings as string properties, read from a stream or filled with trial
 * defaults, and checks them. isLicenseValid applies its checks in a fixed order and traces the
 * first one that fails. The remaining-time methods parse license.stop with CCalendarUtils and
 * subtract the caller's current time. The properties live in a static field, so each constructor
 * call replaces the set that every LicenseInfo instance and every getter reads.
 */
package acme;

import com.zenrano.xcommon.CGlobals;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

public class LicenseInfo
        implements TreeQueryService {

  private static Properties properties;

  public LicenseInfo(InputStream is) {
    properties = new Properties();
    // A failed load is only traced; the object keeps whatever entries were read before the
    // failure, so getters may return null.
    try {
      properties.load(is);
    } catch (Exception e) {
      CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
                        "Getting properties file failed !!!");
    }
  }

  public LicenseInfo() {
    // Trial defaults put every key that a getter reads, so each getter returns a non-null string;
    // the user limit is "0" and the other text fields are empty.
    properties = new Properties();
    properties.put("license.type", "TRIAL");
    properties.put("license.start", "");
    properties.put("license.stop", "");
    properties.put("plugin.name", "");
    properties.put("plugin.database.server", "");
    properties.put("plugin.database.name", "");
    properties.put("plugin.database.nbmaxusers", "0");
    properties.put("customer.company.name", "");
    properties.put("customer.contact.name", "");
    properties.put("customer.contact.email", "");
    properties.put("xstudio.version", "");
  }

  public boolean isLicenseValid() {
    // Checks run in this order, each returning false with a trace: both dates present, both parse,
    // stop not before start, plugin name present and acceptable, type REGISTERED or TRIAL, all
    // three contact fields non-empty, then database server and name non-empty. Contact and
    // database fields are required for trial licenses as well.
    if ( (properties.getProperty("license.start") != null) &&
        (properties.getProperty("license.stop") != null)) {
      Calendar startCalendar = CCalendarUtils.stringToCalendar(properties.getProperty(
          "license.start"));
      Calendar stopCalendar = CCalendarUtils.stringToCalendar(properties.getProperty(
          "license.stop"));
      if ( (startCalendar != null) && (stopCalendar != null)) {
        // Equal start and stop dates pass, since only a stop strictly before start fails.
        if (stopCalendar.before(startCalendar)) {
          CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
                            "Invalid trial license: dates inconsistent");
          return false;
        }
        if (properties.getProperty("plugin.name") == null) {
          CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
              "Empty module name");
          return false;
        }
        // A name not in CGlobals.pluginNameVector is still accepted when it is 17 characters long
        // with a hyphen at index 8, that is, eight characters, a hyphen and eight more.
        if (!CGlobals.pluginNameVector.contains(properties.getProperty("plugin.name"))) {
          if (properties.getProperty("plugin.name").length() != 17 ||
              properties.getProperty("plugin.name").charAt(8) != '-') {
            CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
                              "Invalid module name: " +
                              properties.getProperty("plugin.name"));
            return false;
          }
        }
        // The type match ignores case, so "trial" passes as well as "TRIAL".
        if (!properties.getProperty("license.type").equalsIgnoreCase("REGISTERED") &&
            !properties.getProperty("license.type").equalsIgnoreCase("TRIAL")) {
          CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
                            "Invalid license type: " +
                            properties.getProperty("license.type"));
          return false;
        }
        if ( (properties.getProperty("customer.company.name").length() != 0) &&
            (properties.getProperty("customer.contact.name").length() != 0) &&
            (properties.getProperty("customer.contact.email").length() != 0)) {
          if ( (properties.getProperty("plugin.database.server").length() != 0) &&
              (properties.getProperty("plugin.database.name").length() != 0)) {
            return true;
          } else {
            CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
                              "Invalid registered license: missing database information");
            return false;
          }
        } else {
          CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
                            "Invalid registered license: missing contact details");
          return false;
        }
      } else {
        CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
                          "Invalid trial license: dates missing");
        return false;
      }
    } else {
      CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[properties    ]  ",
                        "Invalid trial license: date empty");
      return false;
    }
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    String key, value;
    // Keys are written in the order CUtils.sortEnumeration returns, one "key = value" line each.
    Enumeration enumeration = CUtils.sortEnumeration(properties.keys());
    while (enumeration.hasMoreElements()) {
      key = (String) enumeration.nextElement();
      value = properties.getProperty(key);
      sb.append(key + " = " + value + "\n");
    }
    return sb.toString();
  }

  public String getRemainingDurationText(long currentTime) {
    // currentTime is in milliseconds since the epoch, as it is subtracted from getTimeInMillis; a
    // stop date already passed gives a negative difference.
    long remainingMillisTime = CCalendarUtils.stringToCalendar(getLicenseStop()).
        getTimeInMillis() - currentTime;
    String durationText = CCalendarUtils.millisTimeToDurationString(
        remainingMillisTime, true, false);
    // When the formatter returns an empty string, the fixed text "less than 1d" is returned
    // instead.
    if (durationText.length() > 0) {
      return durationText;
    } else {
      return "less than 1d";
    }
  }

  public int getRemainingDays(long currentTime) {
    long remainingMillisTime = CCalendarUtils.stringToCalendar(getLicenseStop()).
        getTimeInMillis() - currentTime;
    // The day count comes from CCalendarUtils.millisTimeToDurationDays, applied to the same
    // millisecond difference that getRemainingDurationText formats.
    return CCalendarUtils.millisTimeToDurationDays(remainingMillisTime);
  }

  public String getLicenseType() {
    return properties.getProperty("license.type");
  }

  public String getLicenseStop() {
    return properties.getProperty("license.stop");
  }

  public String getPluginName() {
    return properties.getProperty("plugin.name");
  }

  public String getDatabaseServer() {
    return properties.getProperty("plugin.database.server");
  }

  public String getDatabaseName() {
    return properties.getProperty("plugin.database.name");
  }

  public String getMaxUsers() {
    return properties.getProperty("plugin.database.nbmaxusers");
  }

  public String getCompanyName() {
    return properties.getProperty("customer.company.name");
  }

  public String getContactName() {
    return properties.getProperty("customer.contact.name");
  }

  public String getContactEmail() {
    return properties.getProperty("customer.contact.email");
  }

  public String getVersion() {
    return properties.getProperty("xstudio.version");
  }
}
