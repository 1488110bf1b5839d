package com.zenrano.xcommon.utils.json_ext;

import org.json.XMLTokener;

/**
 * Extends XMLTokener so that unescapeEntity can read the entity table that XMLTokener keeps.
 */
public class CXmlTokener extends XMLTokener {

    public CXmlTokener(String string) {
        super(string);
    }

    /**
     * Translate an ampersand sequence to a corresponding value.
     *
     * @param e
     *            Entity name.
     * @return entity value.
     */
    public static String unescapeEntity(String e) {
        if (e == null || e.isEmpty()) {
            return "";
        }
        // Sequence beginning with # indicates a numeric value.
        if (e.charAt(0) == '#') {
            int cp;
            if (e.charAt(1) == 'x') {
                // Hex representation.
                cp = Integer.parseInt(e.substring(2), 16);
            } else {
                // Decimal representation.
                cp = Integer.parseInt(e.substring(1));
            }
            // Builds the string from a Unicode code point, so "#x41" and "#65" both give "A", and
            // a supplementary code point gives two chars.
            return new String(new int[] { cp }, 0, 1);
        }
        Character knownEntity = entity.get(e);
        // Unknown entities are returned unchanged.
        if (knownEntity == null) {
            // The input is rebuilt as written, so "foo" gives back "&foo;".
            return '&' + e + ';';
        }
        return knownEntity.toString();
    }

}
