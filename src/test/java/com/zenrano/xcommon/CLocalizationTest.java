package com.zenrano.xcommon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The shipped XSTUDIO_en_US bundle read through CLocalization: plain terms, terms with arguments (an argument
 * that is a key is looked up), missing keys, and the terminology override applied at login.
 */
public class CLocalizationTest {

    @Test
    public void termsComeFromTheEnglishBundle() {
        CLocalization lLocalization = new CLocalization("XSTUDIO", "en", "US");
        assertEquals("Invalid credentials", lLocalization.getTerm("error.title.Invalid_credentials"));
        assertEquals("The file xstudio.conf is missing.", lLocalization.getTerm("error.content._Missing_file", "xstudio.conf"));
        // Both arguments are keys, so their bundle terms fill the placeholders.
        assertEquals("Select a folder in the tests tree.", lLocalization.getTerm("error.resolution._Select_item", "element.a_folder", "element.tests"));
    }

    @Test
    public void missingKeyGivesQuestionMarksUnlessTolerant() {
        CLocalization lLocalization = new CLocalization("XSTUDIO", "en", "US");
        assertEquals("???", lLocalization.getTerm("label.No_such_key"));
        // Passing true returns the key itself instead of "???".
        assertEquals("label.No_such_key", lLocalization.getTerm("label.No_such_key", true));
    }

    @Test
    public void terminologyOverrideRewritesTerms() {
        CLocalization lLocalization = new CLocalization("XSTUDIO", "en", "US");
        // The override is keyed by looked-up text, not by key, so both sides are resolved first to
        // match what later lookups produce.
        lLocalization.addOverrideTerm(lLocalization.getTerm("terminology.pref.suts"), lLocalization.getTerm("terminology.pref.product.suts"));
        // element.suts resolves to the overridden term, so the product wording replaces it inside
        // the tree label.
        assertEquals("products tree", lLocalization.getTerm("element._tree", "element.suts"));
    }
}
