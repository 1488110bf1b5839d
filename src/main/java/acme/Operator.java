package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

/** This class models a test step operator
 */
public class Operator implements ImportTask
{
   private short operator;

   /** creates an instance of {@link Operator}
    *  @param i_boolOperator short the operator
    */
   public Operator ( short i_boolOperator )
   {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[operator      ]  ", "constructing an operator...");
      operator = i_boolOperator;
   }

   public short getOperator ()
   {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[operator      ]  ", "getting operator...");
      return operator;
   }

   /** returns a descriptive string for the operator
    *  @return String the descriptive string
    */
   @Override
   public String toString ()
   {
      return toName(operator);
   }

   /** converts an operator to string
    *  @param i_operator short the operator
    *  @return String the corresponding string
    */
   public static String toName ( short i_operator )
   {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[operator      ]  ", "converting operator " + i_operator + " to string...");
      // Codes 0, 1 and 2 are the only ones with names; parseOperator maps the same three words
      // back to the same codes.
      switch (i_operator)
      {
         case 0 : return "and";
         case 1 : return "or";
         case 2 : return "not";
      }
      CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[operand       ]  ", "operator not identified");

      // Any code outside 0..2 gives "Unknown", and parseOperator turns that string back into 0, so
      // such codes do not round-trip.
      return "Unknown";
   }

   /** converts a string to an operator as a short
    *  @param i_operator String the operator to convert
    *  @return short the operator
    */
   public static short parseOperator ( String i_operator )
   {
      // Matching ignores case, so "AND", "And" and "and" all give 0; a null argument throws on the
      // first comparison.
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[operand       ]  ", "converting operator " + i_operator + " to short...");
      if (i_operator.equalsIgnoreCase("and"))
         return 0;
      if (i_operator.equalsIgnoreCase("or"))
         return 1;
      if (i_operator.equalsIgnoreCase("not"))
         return 2;

      CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[operand       ]  ", "operator not identified");
      // Unrecognized text, including mixed-case variants not matched above, falls back to 0
      // ("and") after the warning trace, so a bad input is silently read as "and".
      return 0;
   }
}
