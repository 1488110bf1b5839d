package com.zenrano.xagent.launcher;

import java.util.Vector;

/**
 * Interface that all launchers should implement.
 */
public interface ILauncher  {

  /**
   * Called to initialize the launcher.
   *
   * @param inPSTestSetId ID of the testset
   * @param inUser the user name
   * @param inPassword the password
   *
   * @return the result structure, containing the type of result and a collection of execution steps 
   */
  public CReturnStatus initialize(int inPSTestSetId,
                          String inUser,
                          String inPassword);

  /**
   * Called prior to running a list of testcases.
   *
   * @param inPSTestSetId ID of the testset
   * @param inUser the user name
   * @param inPassword the password
   * @param inTestcaseIds the list of testcase ids that will be run
   * @param inTestfactoryUrl the test factory URL
   *
   * @return the result structure, containing the type of result and a collection of execution steps 
   */
  public CReturnStatus preRun(int inPSTestSetId,
                      String inUser,
                      String inPassword,
                      Vector inTestcaseIds,
                      String inTestfactoryUrl);

  /**
   * Executes a testcase.
   *
   * @param inPSTestSetId ID of the testset
   * @param inUser the user name
   * @param inPassword the password
   * @param inTestcaseId Testcase ID
   * @param inTestId Test ID
   * @param inTestfactoryUrl the test factory URL
   * @param inParameterModifications additional data needed by the run method
   * @param inTestcaseTimeout maximum time to wait for this testcase run
   *
   * @return the result structure, containing the type of result and a collection of execution steps
   */
  public CReturnStatus run(int inPSTestSetId,
                  String inUser,
                  String inPassword,
                  int inTestcaseId,
                  int inTestId,
                  String inTestfactoryUrl,
                  Vector inParameterModifications,
                  String inTestcaseTimeout);

  /**
   * Called after running a list of testcases.
   *
   * @param inPSTestSetId ID of the testset
   * @param inUser the user name
   * @param inPassword the password
   *
   * @return the result structure, containing the type of result and a collection of execution steps 
   */
  public CReturnStatus postRun(int inPSTestSetId,
                       String inUser,
                       String inPassword);

  /**
   * Called when the launcher is no longer needed.
   *
   * @return return status.
   */
  public CReturnStatus terminate();

  /**
   * @return whether the launcher is able to scan the physical tests
   */
  public boolean canScanPhysicalTests();

  /**
   * Scans the testing framework for its tests.
   *
   * @return a vector containing all found tests
   */
  public Vector scanPhysicalTests();

}
