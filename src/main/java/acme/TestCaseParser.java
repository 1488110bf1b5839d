/*
 * Splits a plain-text description into test cases and turns each into an XML string paired with
 * its name. parse splits on the whitespace-delimited keyword testcase, takes the text before the
 * first do as the name and passes the rest to parseSteps, which walks the do, check and and
 * keywords recursively. appendStep writes the XML through XmlNodeDecoder using the fields state,
 * hasDo, hasCheck and buffer, and parse closes any elements still open. Because that state lives
 * in fields, calls on one instance must not overlap.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.descriptor.CNameAndDescriptionDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;

import java.util.Vector;

/** This class models an object that can parse a test case
 */
public class TestCaseParser implements ImportTask,IConstants
{
   private short state = 0;
   private final String source;
   private boolean hasCheck = false;
   private boolean hasDo = false;
   private String testName;
   private StringBuffer buffer;
   private Vector descriptors;

   public TestCaseParser ( String i_source )
   {
      // Padding with spaces lets the whitespace-delimited keyword patterns match at the very start
      // and end of the input.
      source = " " + i_source + " ";
   }

   /** parses a test case
    * @return the vector of descriptors
    */
   public Vector parse ()
   {
      descriptors = new Vector();
      // A leading match leaves an empty first element, for example " testcase Login do open "
      // gives ["", "Login do open "], so the loop starts at 1.
      String[] tests = source.split("( |\n|\r|\t)testcase( |\n|\r|\t)"); //use regex
      if (tests.length > 0)
      {
         for (int x = 1; x < tests.length; x++)
         {
            hasCheck = false;
            hasDo = false;
            String statement = tests[x].trim();
            int firstStepIndex = CTextUtils.indexOfRegex(statement, "( |\n|\r|\t)do( |\n|\r|\t)");
            // With no do keyword the whole statement becomes the name and the steps text is empty.
            if (firstStepIndex < 0)
               firstStepIndex = Integer.MAX_VALUE;
            testName = statement.substring(0, firstStepIndex < Integer.MAX_VALUE ? firstStepIndex : statement.length());
            statement = statement.substring(firstStepIndex < Integer.MAX_VALUE ? firstStepIndex : statement.length(), statement.length()).trim();
            buffer = new StringBuffer();
            buffer.append(XmlNodeDecoder.rootOpenTag());
            parseSteps(statement);
            if (hasDo)
            {
               // Elements are closed innermost first: operator, then checks, then the step, and
               // finally the root.
               buffer.append(XmlNodeDecoder.operatorCloseTag());
               buffer.append(XmlNodeDecoder.checksCloseTag());
            }
            if (hasCheck)
            {
               buffer.append(XmlNodeDecoder.stepCloseTag());
            }
            buffer.append(XmlNodeDecoder.rootCloseTag());
            descriptors.add(new CNameAndDescriptionDescriptor(testName, buffer.toString()));
         }
      }
      return descriptors;
   }

   private void parseSteps ( String steps )
   {
      // A keyword counts either at the very start or surrounded by whitespace; a missing keyword
      // becomes Integer.MAX_VALUE so Math.min picks the nearest one present.
      int doIndex = CTextUtils.indexOfRegex(steps, "^do( |\n|\r|\t)|( |\n|\r|\t)do( |\n|\r|\t)");
      int checkIndex = CTextUtils.indexOfRegex(steps, "^check( |\n|\r|\t)|( |\n|\r|\t)check( |\n|\r|\t)");
      int andIndex = CTextUtils.indexOfRegex(steps, "^and( |\n|\r|\t)|( |\n|\r|\t)and( |\n|\r|\t)");
      if (doIndex < 0)
         doIndex = Integer.MAX_VALUE;
      if (checkIndex < 0)
         checkIndex = Integer.MAX_VALUE;
      if (andIndex < 0)
         andIndex = Integer.MAX_VALUE;
      int startIndex;
      int endIndex;
      // A leading do sets state 1 and a leading check sets state 2, while a leading and keeps the
      // current state, so and continues whichever kind came before it.
      if (doIndex == 0)
      {
         state = 1;
         startIndex = "do".length() + 1;
         // These keyword branches only strip the keyword and one following character; the text
         // after it is appended by the recursive call.
         endIndex = Math.min(checkIndex, andIndex) - startIndex;
      }
      else if (checkIndex == 0)
      {
         state = 2;
         startIndex = "check".length() + 1;
         endIndex = Math.min(doIndex, andIndex) - startIndex;
      }
      else if (andIndex == 0)
      {
         startIndex = "and".length() + 1;
         endIndex = Math.min(doIndex, checkIndex) - startIndex;
      }
      else
      {
         // Trace: "do open check ok" strips do, then "open check ok" appends "open" as a do step
         // and recurses on " check ok", which strips check and appends "ok" as a check.
         endIndex = Math.min(Math.min(doIndex, checkIndex), andIndex);
         startIndex = endIndex;
         // With no keyword left the rest of the string is the last step and the recursion ends.
         if (endIndex >= Integer.MAX_VALUE)
         {
            endIndex = steps.length();
            appendStep(steps, 0, endIndex, state);
            return;
         }
         appendStep(steps, 0, endIndex, state);
      }
      String nextStep = steps.substring(startIndex);
      if (nextStep.length() > 0)
         parseSteps(nextStep);
   }

   /**
    * length is used as the end index of substring; callers always pass start 0, so the two agree.
    */
   private void appendStep(String string, int start, int length, short state)
   {
      switch (state)
      {
      case 2:
         {
            // A check with no open step first opens a step named "-".
            if (!hasCheck)
            {
               buffer.append(XmlNodeDecoder.stepOpenTag("-"));
               hasCheck = true;
            }
            // hasDo marks that the checks and operator wrappers are open, not that a do was seen,
            // so they open once per run of consecutive checks.
            if (!hasDo)
            {
               buffer.append(XmlNodeDecoder.checksOpenTag());
               // Operator 0 is the one Operator.toName renders as "and".
               buffer.append(XmlNodeDecoder.operatorOpenTag(new Operator((short) 0)));
            }
            buffer.append(XmlNodeDecoder.checkTag(string.substring(start, length).trim()));
            hasDo = true;
            break;
         }
      case 1:
         {
            // A do closes any open checks wrapper and step, so each do starts a new step named by
            // its own text.
            if (hasDo)
            {
               buffer.append(XmlNodeDecoder.operatorCloseTag());
               buffer.append(XmlNodeDecoder.checksCloseTag());
               hasDo = false;
            }
            if (hasCheck)
            {
               buffer.append(XmlNodeDecoder.stepCloseTag());
               hasCheck = false;
            }
            buffer.append(XmlNodeDecoder.stepOpenTag(string.substring(start, length).trim()));
            hasCheck = true;
            break;
         }

      }
   }
}
