/*
 * Looks up user-facing strings by key in a locale-specific ResourceBundle, then rewrites words in
 * the result through a table of override terms kept by the caller. The constructor fixes the
 * locale and loads the bundle once. getTerm returns a plain entry, while the overloads with
 * arguments go through formatTerm, which fills a MessageFormat pattern from the bundle. Both paths
 * pass their final text through overrideTerm, so terms added with addOverrideTerm apply to every
 * later lookup until removeAllOverrideTerms clears them. A missing key yields "???" instead of an
 * exception.
 */
package com.zenrano.xcommon;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Localized terms read from a resource bundle, with optional override terms.
 */
public class CLocalization implements IConstants {
	private ResourceBundle bundle;
	private final String baseName;
	private final String language;
	private final String country;
	private final Locale locale;
	/**
	 * Maps old term to new term in insertion order, so overrides apply in the order they were
	 * added; the map is raw, so keys and values are cast to String when read.
	 */
	private final LinkedHashMap overrideTerms = new LinkedHashMap();

	public CLocalization(String iBaseName, String iLanguage, String iCountry) {
		baseName = iBaseName;
		language = iLanguage;
		country = iCountry;

		// get locale
		locale = new Locale(language, country);

		// get bundle
		CTraceUtils.trace((short)3, (short)3, true, "[configuration ]  ", "getting localization resources " + baseName + ":" + locale + "...");
		bundle = ResourceBundle.getBundle(baseName, locale);
		if(bundle == null) {
			// Get English as a fallback
			CTraceUtils.trace((short)2, (short)3, true, "[configuration ]  ", "resource bundle not found. Switching to en_US... ");
			bundle = ResourceBundle.getBundle(baseName, new Locale("en", "US"));
		}
		// The bundle must define "message.welcome", or the constructor itself throws
		// MissingResourceException.
		CTraceUtils.trace((short)3, (short)3, true, "[configuration ]  ", bundle.getString("message.welcome"));
	}

	public void removeAllOverrideTerms() {
		overrideTerms.clear();
	}

	public void addOverrideTerm(String iKey, String iValue) {
		overrideTerms.put(iKey, iValue);
	}

	/**
	 * iTerm is an inline expression which contains terms to override (eg: Project=>Program).
	 * Note terms can be inline expressions (eg: one Project=>one Program).
	 * @param iTerm inline expression which could contains terms to override (eg: one Project=>one Program).
	 * @return iTerm eventually overridden.
	 */
	public String overrideTerm(String iTerm) {
		String oInlineTerm = iTerm;
		// Each entry rewrites the output of the previous ones, so a chain such as a=>b then b=>c
		// turns "a" into "c".
		for(Map.Entry aEntry : (Set<Map.Entry>)overrideTerms.entrySet()) {
			String aOldTerm = (String)aEntry.getKey();
			String aNewTerm = (String)aEntry.getValue();

			// The \b boundaries limit this to whole words. With project=>program, "one project,
			// Project list" becomes "one program, Project list" here, and the capitalized pass
			// below then gives "one program, Program list".
			oInlineTerm = oInlineTerm.replaceAll("\\b" + aOldTerm + "\\b", aNewTerm);
			// Only the first letter is raised, and both terms need at least one character for
			// substring(0, 1).
			String aOldTermCap = aOldTerm.substring(0, 1).toUpperCase() + aOldTerm.substring(1);
			String aNewTermCap = aNewTerm.substring(0, 1).toUpperCase() + aNewTerm.substring(1);
			oInlineTerm = oInlineTerm.replaceAll("\\b" + aOldTermCap + "\\b", aNewTermCap);
		}
		return oInlineTerm;
	}

	public void printAllOverrideTerms() {
		CTraceUtils.trace((short)3, (short)3, true, "[configuration ]  ", "override terms: " + overrideTerms);
	}

	public String getTerm(String iTerm) {
		return getTerm(iTerm, false);
	}

	/**
	 * @param iTolerant set it to TRUE to get iTerm (without overriding) if term doesn't exist
	 */
	public String getTerm(String iTerm, boolean iTolerant) {
		CTraceUtils.trace((short)4, (short)3, true, "[configuration ]  ", "getting term " + iTerm + "...");

		String oTerm = null;
		if(bundle != null) {
			try {
				oTerm = bundle.getString(iTerm);
				oTerm = overrideTerm(oTerm);
			}
			catch(MissingResourceException e) {
				// In tolerant mode the key itself is returned and skips the override pass;
				// otherwise the miss is traced, oTerm stays null and becomes "???" below.
				if(iTolerant)
					oTerm = iTerm;
				else
					CTraceUtils.trace((short)1, (short)3, true, "[configuration ]  ", "term or inline terms not found: " + iTerm);
			}

			if(oTerm == null)
				oTerm = "???";
		}
		else {
			oTerm = "???";
		}

		return oTerm;
	}

	public String getTerm(String iTerm, String iArg0) {
		return formatTerm(iTerm, new String[] { iArg0 }, false);
	}

	public String getTerm(String iTerm, String iArg0, String iArg1) {
		return formatTerm(iTerm, new String[] { iArg0, iArg1 }, false);
	}

	public String getTerm(String iTerm, String iArg0, String iArg1, String iArg2) {
		return formatTerm(iTerm, new String[] { iArg0, iArg1, iArg2 }, false);
	}

	public String getTerm(String iTerm, String iArg0, String iArg1, String iArg2, String iArg3) {
		return formatTerm(iTerm, new String[] { iArg0, iArg1, iArg2, iArg3 }, false);
	}

	public String getTerm(String iTerm, String iArg0, String iArg1, String iArg2, String iArg3, String iArg4) {
		return formatTerm(iTerm, new String[] { iArg0, iArg1, iArg2, iArg3, iArg4 }, false);
	}

	public String getTerm(String iTerm, String iArg0, String iArg1, String iArg2, String iArg3, String iArg4, String iArg5) {
		return formatTerm(iTerm, new String[] { iArg0, iArg1, iArg2, iArg3, iArg4, iArg5 }, false);
	}

	public String getTerm(String iTerm, String iArg0, String iArg1, String iArg2, String iArg3, String iArg4, String iArg5, String iArg6) {
		return formatTerm(iTerm, new String[] { iArg0, iArg1, iArg2, iArg3, iArg4, iArg5, iArg6 }, false);
	}

	public String getTerm(String iTerm, String iArg0, String iArg1, String iArg2, String iArg3, String iArg4, String iArg5, String iArg6, String iArg7) {
		return formatTerm(iTerm, new String[] { iArg0, iArg1, iArg2, iArg3, iArg4, iArg5, iArg6, iArg7 }, false);
	}

	/**
	 * Every public overload passes iTolerant as false, so a missing pattern key ends as "???".
	 */
	private String formatTerm(String iTerm, String[] iArgs, boolean iTolerant) {
		CTraceUtils.trace((short)4, (short)3, true, "[configuration ]  ", "getting term " + iTerm + " with compound terms...");

		String oInlineTerm = null;
		if(bundle != null) {
			Object[] aInlineTerms = new Object[iArgs.length];

			// bind terms
			for(int i = 0; i < iArgs.length; i++) {
				// An argument with a "." after its first character is treated as a bundle key:
				// "menu.file" is looked up, while "file" or ".x" are used literally, and a key
				// that is not found falls back to the argument text. Resolved entries are inserted
				// unchanged; only the fully formatted text goes through overrideTerm.
				if((iArgs[i] != null) && (iArgs[i].indexOf(".") > 0)) {
					try {
						aInlineTerms[i] = bundle.getString(iArgs[i]);
					}
					catch(MissingResourceException e) {
						CTraceUtils.trace((short)3, (short)3, true, "[configuration ]  ", "term not found: " + iArgs[i]);
						aInlineTerms[i] = iArgs[i];
					}
				}
				else
					aInlineTerms[i] = iArgs[i];
			}

			MessageFormat aMessageFormat = new MessageFormat("");
			// The locale is set before applyPattern so that number and date placeholders in the
			// pattern follow this locale.
			aMessageFormat.setLocale(locale);
			try {
				aMessageFormat.applyPattern(bundle.getString(iTerm));
				oInlineTerm = aMessageFormat.format(aInlineTerms);
				oInlineTerm = overrideTerm(oInlineTerm);
			}
			catch(MissingResourceException e) {
				if(iTolerant)
					oInlineTerm = overrideTerm(iTerm);
				else
					CTraceUtils.trace((short)1, (short)3, true, "[configuration ]  ", "term or inline terms not found: " + iTerm);
			}

			if(oInlineTerm == null)
				oInlineTerm = "???";
		}
		else {
			oInlineTerm = "???";
		}

		return oInlineTerm;
	}

	public String getLanguage() {
		CTraceUtils.trace((short)4, (short)3, true, "[configuration ]  ", "getting language...");
		return language;
	}
	public String getCountry() {
		CTraceUtils.trace((short)4, (short)3, true, "[configuration ]  ", "getting country...");
		return country;
	}
	public Locale getLocale() {
		CTraceUtils.trace((short)4, (short)3, true, "[configuration ]  ", "getting locale...");
		return locale;
	}
	@Override
	public String toString() {
		return "CLocalization name=" + baseName + " language=" + language + " country=" + country;
	}
}
