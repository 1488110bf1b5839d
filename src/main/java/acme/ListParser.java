package acme;

import java.util.Vector;

/**
 *  Parses a textual list into a vector.
 *
 */
public interface ListParser {
   /**
    * Turns the text list into a Vector of its items.
    */
   public Vector parseList(String list);

}
