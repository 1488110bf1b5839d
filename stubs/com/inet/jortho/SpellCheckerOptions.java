/*
 * Stand-in for JOrtho's options (com.inet.jortho), which no registry serves.
 * It hands every setting on to the options of io.github.geniot:jortho.
 */
package com.inet.jortho;

/**
 * Three setters only, unlike JOrtho's fuller class.
 */
public class SpellCheckerOptions
{
    private final io.github.geniot.jortho.SpellCheckerOptions options;

    SpellCheckerOptions(io.github.geniot.jortho.SpellCheckerOptions pOptions)
    {
        options = pOptions;
    }

    public void setIgnoreWordsWithNumbers(boolean pIgnore)
    {
        options.setIgnoreWordsWithNumbers(pIgnore);
    }

    public void setIgnoreAllCapsWords(boolean pIgnore)
    {
        options.setIgnoreAllCapsWords(pIgnore);
    }

    public void setIgnoreCapitalization(boolean pIgnore)
    {
        options.setIgnoreCapitalization(pIgnore);
    }
}
