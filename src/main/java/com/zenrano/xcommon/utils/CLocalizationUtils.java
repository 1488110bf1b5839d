/*
 * Converts between language display names, locale codes such as fr_FR, two-letter dictionary
 * codes, and localized words for booleans and type names. The three language mappings are chains
 * of exact string comparisons against the constants below, and each sends anything unlisted to
 * English. The label conversions pass fixed keys to getTerm on a supplied CLocalization.
 */
package com.zenrano.xcommon.utils;

import com.zenrano.xcommon.CLocalization;

public class CLocalizationUtils
{
    /**
     * These values are compared with equals, so matching is exact and case-sensitive; two of them
     * use Unicode escapes for letters outside ASCII.
     */
    final public static String EN_EN_LANGUAGE = "English";
    final public static String FR_FR_LANGUAGE = "Fran\u00e7ais";
    final public static String IT_IT_LANGUAGE = "Italian";
    final public static String ES_ES_LANGUAGE = "Espa\u00f1ol";
    final public static String DE_DE_LANGUAGE = "Deutsch";
    final public static String ZH_CN_LANGUAGE = "Chinese";
    final public static String PL_PL_LANGUAGE = "Polish";
    final public static String NL_NL_LANGUAGE = "Dutch";
    final public static String KO_KR_LANGUAGE = "Korean";
    
    public static CLocalization localToLocalization(String variant, String dateFormat){
    	
    	// dateFormat must contain at least one underscore, or local[1] throws
    	// ArrayIndexOutOfBoundsException. Pieces after the second are ignored; for example "fr_FR"
    	// passes "fr" and "FR" along with variant.
    	String local[] = dateFormat.split("_");
    	CLocalization localization = new CLocalization(variant,local[0], local[1]);
    	
    	return localization;
    	
    }
    
    public static String languageToLocal( String language )
    {
        // Any name not listed, including EN_EN_LANGUAGE and a listed name in a different case such
        // as "deutsch", gives en_US. A null language throws NullPointerException.
        if (language.equals(FR_FR_LANGUAGE)==true)
        {
            return "fr_FR";
        }
        else if (language.equals(IT_IT_LANGUAGE)==true)
        {
           return "it_IT";
        }
        else if (language.equals(ES_ES_LANGUAGE)==true)
        {
           return "es_ES";
        }
        else if (language.equals(DE_DE_LANGUAGE)==true)
        {
           return "de_DE";
        }
        else if (language.equals(ZH_CN_LANGUAGE)==true)
        {
           return "zh_CN";
        }
        else if (language.equals(PL_PL_LANGUAGE)==true)
        {
           return "pl_PL";
        }
        else if (language.equals(NL_NL_LANGUAGE)==true)
        {
           return "nl_NL";
        }
        else if (language.equals(KO_KR_LANGUAGE)==true)
        {
           return "ko_KR";
        }
        else
        {
            return "en_US";
        }
    }

    public static String languageToDictionaryLocal( String language )
    {
        // Uses the same name list as languageToLocal but returns only the language part, with "en"
        // for anything else.
        if (language.equals(FR_FR_LANGUAGE)==true)
        {
            return "fr";
        }
        else if (language.equals(IT_IT_LANGUAGE)==true)
        {
           return "it";
        }
        else if (language.equals(ES_ES_LANGUAGE)==true)
        {
           return "es";
        }
        else if (language.equals(DE_DE_LANGUAGE)==true)
        {
           return "de";
        }
        else if (language.equals(ZH_CN_LANGUAGE)==true)
        {
           return "zh";
        }
        else if (language.equals(PL_PL_LANGUAGE)==true)
        {
           return "pl";
        }
        else if (language.equals(NL_NL_LANGUAGE)==true)
        {
           return "nl";
        }
        else if (language.equals(KO_KR_LANGUAGE)==true)
        {
           return "ko";
        }
        else
        {
            return "en";
        }
    }

    public static String localToLanguage( String local )
    {
        // Reverses languageToLocal for the listed codes. en_US and any unknown code give
        // EN_EN_LANGUAGE, so English survives a round trip.
        if (local.equals("fr_FR")==true)
        {
            return FR_FR_LANGUAGE;
        }
        else if (local.equals("it_IT")==true)
        {
           return IT_IT_LANGUAGE;
        }
        else if (local.equals("es_ES")==true)
        {
           return ES_ES_LANGUAGE;
        }
        else if (local.equals("de_DE")==true)
        {
           return DE_DE_LANGUAGE;
        }
        else if (local.equals("zh_CN")==true)
        {
           return ZH_CN_LANGUAGE;
        }
        else if (local.equals("pl_PL")==true)
        {
           return PL_PL_LANGUAGE;
        }
        else if (local.equals("nl_NL")==true)
        {
           return NL_NL_LANGUAGE;
        }
        else if (local.equals("ko_KR")==true)
        {
           return KO_KR_LANGUAGE;
        }
        else
        {
            return EN_EN_LANGUAGE;
        }
    }

    public static String stringToLocalizedBoolean( CLocalization pLocalization, String booleanToConvert )
    {
        // "1" or "true", and "0" or "false", are accepted in any letter case. Other text, such as
        // "yes", gives the error.Not_Applicable term.
        if ((booleanToConvert.equalsIgnoreCase("1") == true)
        || (booleanToConvert.equalsIgnoreCase("true") == true))
        {
            return pLocalization.getTerm("label.true");
        }
        else if ((booleanToConvert.equalsIgnoreCase("0") == true)
        || (booleanToConvert.equalsIgnoreCase("false") == true))
        {
            return pLocalization.getTerm("label.false");
        }
        else
        {
            return pLocalization.getTerm("error.Not_Applicable");
        }
    }

    public static String booleanToLocalizedBoolean( CLocalization pLocalization, boolean booleanToConvert )
    {
        if (booleanToConvert==true)
        {
            return pLocalization.getTerm("label.true");
        }
        else if (booleanToConvert==false)
        {
            return pLocalization.getTerm("label.false");
        }
        else
        {
            return pLocalization.getTerm("error.Not_Applicable");
        }
    }

    public static String localizedBooleanToStringInteger( CLocalization pLocalization, String booleanToConvert )
    {
        // Compares the text with the localized labels, ignoring case. The false label and
        // unrecognised text both give "0", so bad input cannot be told apart from false.
        if (booleanToConvert.equalsIgnoreCase(pLocalization.getTerm("label.true"))==true)
        {
            return "1";
        }
        else if (booleanToConvert.equalsIgnoreCase(pLocalization.getTerm("label.false"))==true)
        {
            return "0";
        }
        else
        {
            return "0";
        }
    }

    public static boolean localizedBooleanToStringBoolean( CLocalization pLocalization, String booleanToConvert )
    {
        // Uses the same comparison, so unrecognised text gives false, just as the false label
        // does.
        if (booleanToConvert.equalsIgnoreCase(pLocalization.getTerm("label.true"))==true)
        {
            return true;
        }
        else if (booleanToConvert.equalsIgnoreCase(pLocalization.getTerm("label.false"))==true)
        {
            return false;
        }
        else
        {
            return false;
        }
    }


    public static String stringTypeToLocalizedType( CLocalization pLocalization, String typeToConvert )
    {
        // Only "boolean", "integer" and "string", in any case, have their own term; every other
        // type name gives error.Not_Applicable.
        if (typeToConvert.equalsIgnoreCase("boolean")==true)
        {
            return pLocalization.getTerm("type.boolean");
        }
        else if (typeToConvert.equalsIgnoreCase("integer")==true)
        {
            return pLocalization.getTerm("type.integer");
        }
        else if (typeToConvert.equalsIgnoreCase("string")==true)
        {
            return pLocalization.getTerm("type.string");
        }
        else
        {
            return pLocalization.getTerm("error.Not_Applicable");
        }
    }

}
