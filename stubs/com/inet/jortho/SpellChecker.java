/*
 * Stand-in for the JOrtho spell checker (com.inet.jortho), which no registry serves.
 * It hands every call on to io.github.geniot:jortho, the same checker repackaged.
 */
package com.inet.jortho;

import java.net.URL;

import javax.swing.text.JTextComponent;

/**
 * Three methods only, unlike JOrtho's fuller SpellChecker.
 */
public class SpellChecker
{
    private static final SpellCheckerOptions options = new SpellCheckerOptions(io.github.geniot.jortho.SpellChecker.getOptions());

    public static void register(JTextComponent pText)
    {
        io.github.geniot.jortho.SpellChecker.register(pText);
    }

    public static void registerDictionaries(URL pBaseURL, String pActiveLocales, String pActiveLocale)
    {
        io.github.geniot.jortho.SpellChecker.registerDictionaries(pBaseURL, pActiveLocales, pActiveLocale);
    }

    public static SpellCheckerOptions getOptions()
    {
        return options;
    }
}
