package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.CCoverageStats;
import com.zenrano.xcommon.type.CParam;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Utility methods for launchers.
 */
public class CLauncherUtils {

  /** Builds a <code>CParam</code> from the attributes of a form item node. */
  public static CParam decodeFormItem(Node item) {
    // The type, id, name and readOnly attributes are required; a missing one throws
    // NullPointerException, and a non-numeric id throws NumberFormatException.
    String type = item.getAttributes().getNamedItem("type").getNodeValue();
    int id = Integer.parseInt(item.getAttributes().getNamedItem("id").getNodeValue());
    String name = item.getAttributes().getNamedItem("name").getNodeValue();
    String value;
    // Only value is optional and falls back to an empty string.
    Node n = item.getAttributes().getNamedItem("value");
    if (n != null) {
      value = n.getNodeValue();
    } else {
      value = "";
    }
    boolean readOnly = false;
    n = item.getAttributes().getNamedItem("readOnly");
    // Any readOnly text other than "true", in any case, leaves readOnly false.
    if (n.getNodeValue().equalsIgnoreCase("true")) {
      readOnly = true;
    }
    return new CParam(type, id, name, value, readOnly);
  }
  
  /** 
   * Tries to generate a testcase result based on the values of the test execution
   * steps.
   * 
   * @param steps a <code>Vector</code> of <code>CExecutionStep</code>
   * @param includeNA whether to include NA/NOT_APPLICABLE/NOT_EXECUTABLE result in the testcase result 
   * @return the resolved testcase result
   */
  public static  short stepsResultsToTestcaseResult(Vector steps, boolean includeNA) {
    // Unboxes the step results into Shorts so both overloads share one aggregation rule.
    Vector results = new Vector();
    for (Iterator i = steps.iterator(); i.hasNext();) {
      CExecutionStep executionStep = (CExecutionStep) i.next();
      results.add(new Short(executionStep.getResult()));
    }
    
    return stepsResultsToTestcaseResult(results.iterator(), includeNA);
  }
  
  /**
   * Tries to generate a testcase result based on the values of the test execution
   * steps.
   * 
   * @param steps an <code>Iterator</code> of steps, each being a <code>Short</code>
   * @param includeNA whether to include NA/NOT_APPLICABLE/NOT_EXECUTABLE result in the testcase result 
   * @return the resolved testcase result
   */
  public static  short stepsResultsToTestcaseResult(Iterator steps, boolean includeNA) {
    boolean ok = true;
    boolean ko = true;
    boolean na = true;
    boolean ioo = false;
    
    short result;

    // Each flag starts true and is cleared by any step that breaks it, so an empty iterator leaves
    // ok, ko and na all true and the ko branch returns 0.
    while (steps.hasNext()) {
      try {
        // A null or non-Short element throws here; the catch skips it as if absent.
        short stepResult = ((Short) steps.next()).shortValue();
        
        // With includeNA false, results of 4 are ignored entirely, so only-4 steps fall back to
        // the empty-input result 0.
        if (includeNA==false && stepResult == 4) {
          System.out.println("skipping/ignoring NA step result...");
        } else {
          if (stepResult != 1) {
            ok = false;
          } 
          
          if (stepResult != 0) {
            ko = false;
          } 
          
          if (stepResult != 4) {
            na = false;
          } 
          
          // The first 2 stops the scan; later steps cannot change ok, ko or na, but ioo is already
          // set.
          if (stepResult == 2) {
            ioo = true;
            break;
          }
        }
      } catch (Exception e) {
        // catches the case where the step result was undefined (e.g. due to a
        // previous exception) 
        System.out.println("skipping/ignoring null step result...");
      }
      
    }
    
    // Precedence is all-0, then all-4, then any 2, then all-1, else 3. For example, steps 1, 1 and
    // 4 with includeNA true give 3.
    if(ko) {
      result = 0;
    } else if(na) {
      result = 4;
    } else if(ioo) {
      result = 2;
    } else if(ok) {
      result = 1;
    } else {
      result = 3;
    } 
    
    return result;
  }  
  
  /**
   * Tries to generate a test result based on the values of the testcase results.
   * 
   * @param testcases an <code>Iterator</code> of testcases, each being a <code>Short</code>
   * @param includeNA whether to include NA/NOT_APPLICABLE/NOT_EXECUTABLE result in the test result 
   * @return the resolved test result
   */
  public static  short testcasesResultsToTestResult(Iterator testcases, boolean includeNA) {
    // Same flag rules as the step version, but the mixed case returns 6 instead of 3.
    boolean ok = true;
    boolean ko = true;
    boolean na = true;
    boolean ioo = false;
    
    short result;

    while (testcases.hasNext()) {
      try {
        short testcaseResult = ((Short) testcases.next()).shortValue();
        
        if (includeNA==false && testcaseResult == 4) {
          System.out.println("skipping/ignoring NA testcase result...");
        } else {
          if (testcaseResult != 1) {
            ok = false;
          } 
          
          if (testcaseResult != 0) {
            ko = false;
          } 
          
          if (testcaseResult != 4) {
            na = false;
          } 
          
          if (testcaseResult == 2) {
            ioo = true;
            break;
          }
        }
      } catch (Exception e) {
        // catches the case where the testcase result was undefined (e.g. due to a
        // previous exception) 
        System.out.println("skipping/ignoring null testcase result...");
      }
      
    }
    
    if(ko) {
      result = 0;
    } else if(na) {
      result = 4;
    } else if(ioo) {
      result = 2;
    } else if(ok) {
      result = 1;
    } else {
      // A mixed set with no 2, such as 1 and 0, ends here.
      result = 6; 
    } 
    
    return result;
  }  
  
  /**
   * Generates a test result based on the testcase coverage statistics.
   * 
   * @param testcaseCoverageStats the testcase coverage statistics
   * @param includeNA whether to include NA/NOT_APPLICABLE/NOT_EXECUTABLE result in the test result 
   * @return the resolved test result
   */
  public static  short testcasesResultsToTestResult(CCoverageStats testcaseCoverageStats, boolean includeNA) {
    
    int nbOk = testcaseCoverageStats.nbSuccess;
    int nbKo = testcaseCoverageStats.nbFailure;
    int nbIndefinite = testcaseCoverageStats.nbIndefinite;
    int nbNe = testcaseCoverageStats.nbNotExecuted;
    int nbNa = testcaseCoverageStats.nbNotExecutable;
    
    if (includeNA==false) {
      System.out.println("skipping/ignoring NA testcase result...");
      // Excluding NA simply zeroes its count before the flags are computed.
      nbNa = 0;
    }
    
    // Counts replace the flags; all zeros make ok, ko and na all true, and ko wins with 0.
    boolean ok = ((nbKo <= 0) && (nbIndefinite <= 0) && (nbNe <= 0) && (nbNa <= 0));
    boolean ko = ((nbOk <= 0) && (nbKo <= 0) && (nbIndefinite <= 0) && (nbNa <= 0));
    boolean na = ((nbOk <= 0) && (nbKo <= 0) && (nbIndefinite <= 0) && (nbNe <= 0));
    // Any failure count sets ioo, which outranks ok; for example, nbOk=3 and nbKo=1 give 2.
    boolean ioo = (nbKo > 0);
    
    short result;
    
    if(ko) {
      result = 0;
    } else if(na) {
      result = 4;
    } else if(ioo) {
      result = 2;
    } else if(ok) {
      result = 1;
    } else {
      result = 6; 
    } 
    
    return result;
  }
    
}
