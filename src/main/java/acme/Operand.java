/*
 * Describes one operand of an expression: a node type (attribute, property or input), an operand
 * type among nine codes, a name and, for input operands, a value kept as text. toString renders
 * input values for display, turning status codes and test type ids into labels and falling back to
 * the name otherwise. The static helpers convert both type codes to and from their lowercase
 * names; lookups ignore case, and unknown names fall back to a default code instead of failing.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Enumeration;

public class Operand implements ImportTask {
   /**
    * Node type code: 0 attribute, 1 property, 2 input, as mapped by nodeTypeToString.
    */
   private short nodeType;
   private short operandType; // see operandTypeToString(short)
   private String name; // the name, for instance "User.IsAdmin" or "Priority"
   private String inputValue; // the selected value, for instance "true" (a 'String')

   public Operand(short nodeType, short operandType, String name) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","constructing an operand...");
      this.nodeType = nodeType;
      this.operandType = operandType;
      this.name = name;
      this.inputValue = ""; // for a 'property' and an 'attribute' nodeType
   }//Operand(short,short,String)/3

   public Operand(short nodeType, short operandType, String name, String inputValue) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","constructing an operand...");
      this.nodeType = nodeType;
      this.operandType = operandType;
      this.name = name;
      this.inputValue = inputValue; // for an 'input' nodeType
   }//Operand(short,short,String,String)/4

   public short getNodeType() {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","getting node type...");
      return nodeType;
   }//getNodeType()

   public short getType() {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","getting type...");
      return operandType;
   }//getType()

   public String getName() {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","getting name...");
      return name;
   }//getName()

   public String getInputValue() {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","getting input value...");
      return inputValue;
   }//getInputValue()

   public void setInputValue(String inputValue) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","setting input value...");
      this.inputValue = inputValue;
   }//setInputValue(String)

   public String toString() {
      // Only input operands (node type 2) show their value; attribute and property operands always
      // render as their name.
      if (nodeType == 2) {
         // String and integer values are shown as entered.
         if (operandType == 0 || operandType == 1)
            return inputValue;
         else if (operandType == 6) {
            // For test status, inputValue must not be null because equals is called on it; only
            // the codes "10", "20" and "30" are translated, so "40" falls through to return the
            // name.
            if (inputValue.equals("10")) {
               return TestStatusUtils.translateTerm("report.status.New", AppSettings.localization);
            } else if (inputValue.equals("20")) {
               return TestStatusUtils.translateTerm("report.status.Acknowledged", AppSettings.localization);
            } else if (inputValue.equals("30")) {
               return TestStatusUtils.translateTerm("report.status.Approved", AppSettings.localization);
            }//fi
         } else if (operandType == 8) {
            // Same three codes as test status, translated through RequirementUtils instead of
            // TestStatusUtils.
            if (inputValue.equals("10")) {
               return RequirementUtils.translateStatusKey("report.status.New", AppSettings.localization);
            } else if (inputValue.equals("20")) {
               return RequirementUtils.translateStatusKey("report.status.Acknowledged", AppSettings.localization);
            } else if (inputValue.equals("30")) {
               return RequirementUtils.translateStatusKey("report.status.Approved", AppSettings.localization);
            }//fi
         } else if (operandType == 7) {
            // The test type id is matched by comparing inputValue with each key's decimal text:
            // "5" finds the entry for key 5, while "05" matches nothing and the name is returned.
            Enumeration e = AppSettings.testTypeNamesById.keys();
            while (e.hasMoreElements()) {
               int value = ((Integer)e.nextElement()).intValue();
               String label = (String)AppSettings.testTypeNamesById.get(value);
               if (inputValue.equals(""+value))
                  return label;
            }//elihw
         }//fi
      }//fi
      // Reached for non-input operands, for boolean, priority and risk types, and for any status
      // or test type value without a match.
      return name;
   }//toString()/0

   /**
    * Two operands are equal when node type, operand type and name match; inputValue is ignored, so
    * two input operands named "Priority" with values "3" and "7" compare equal. op and this
    * operand's name must be non-null.
    */
   public boolean isEqualTo(Operand op) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","check equality with another operand...");
      if (nodeType != op.getNodeType())
         return false;
      if (operandType != op.getType())
         return false;
      if (!name.equals(op.getName()))
         return false;
      return true;
   }//isEqualTo()/1

   public static String nodeTypeToString(short nodeType) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","converting node type "+nodeType+" to string...");
      switch (nodeType) {
         case 0:
            return "attribute";
         case 1:
            return "property";
         case 2:
            return "input";
         default:
            CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[operand       ]  ","type not identified");
            return "Unknown";
      }//ydue
   }//nodeTypeToString(short)/1

   /**
    * Case-insensitive inverse of nodeTypeToString. Any other text, "Unknown" included, yields 1
    * (property), so an out-of-range code does not round-trip: 5 becomes "Unknown" and then 1.
    */
   public static short typeFromString(String nodeType) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","converting type "+nodeType+" to short...");
      if (nodeType.equalsIgnoreCase("attribute"))
         return 0;
      else if (nodeType.equalsIgnoreCase("property"))
         return 1;
      else if (nodeType.equalsIgnoreCase("input"))
         return 2;
      else {
         CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[operand       ]  ","type not identified");
         return 1;
      }//fi
   }//typeFromString(String)/1

   /**
    * Codes outside 0 to 8 are traced at level 2 and rendered as "Unknown".
    */
   public static String operandTypeToString(short operandType) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","converting operand type "+operandType+" to string...");
      switch (operandType) {
         case 0:
            return "string";
         case 1:
            return "integer";
         case 2:
            return "boolean";
         case 3:
            return "prio10";
         case 4:
            return "prio3";
         case 5:
            return "risk";
         case 6:
            return "teststatus";
         case 7:
            return "testtype";
         case 8:
            return "requirementstatus";
         default:
            CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[operand       ]  ","operand type not identified");
            return "Unknown";
      }//ydue
   }//operandTypeToString(short)/1

   /**
    * Case-insensitive inverse of operandTypeToString for codes 0 to 8; unrecognized text,
    * "Unknown" included, is traced at level 2 and yields 0 (string).
    */
   public static short operandTypeFromString(String operandType) {
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[operand       ]  ","converting operand type "+operandType+" to short...");
      if (operandType.equalsIgnoreCase("string"))
         return 0;
      else if (operandType.equalsIgnoreCase("integer"))
         return 1;
      else if (operandType.equalsIgnoreCase("boolean"))
         return 2;
      else if (operandType.equalsIgnoreCase("prio10"))
         return 3;
      else if (operandType.equalsIgnoreCase("prio3"))
         return 4;
      else if (operandType.equalsIgnoreCase("risk"))
         return 5;
      else if (operandType.equalsIgnoreCase("teststatus"))
         return 6;
      else if (operandType.equalsIgnoreCase("testtype"))
         return 7;
      else if (operandType.equalsIgnoreCase("requirementstatus"))
         return 8;
      else {
         CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[operand       ]  ","operand type not identified");
         return 0;
      }//fi
   }//operandTypeFromString(String)/1

}//class Operand
