package com.zenrano.xtrigger;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Contract that every trigger implements. Each callback returns a CTriggerStatus reporting the
 * outcome of that event.
 */
public interface ITrigger
{
	// status of newly created / acknowledged / approved REQUIREMENT / TESTCASE / ISSUE
	public static final short REQUIREMENT_STATUS_NEW              = 10;

	/**
	 * Status codes are spaced 10 apart and grow as an item advances, from new through acknowledged
	 * to approved.
	 */
	public static final short REQUIREMENT_STATUS_ACKNOWLEDGED     = 20;

	public static final short REQUIREMENT_STATUS_APPROVED         = 30;

	/**
	 * The test status values repeat the requirement status values, so a code alone does not tell
	 * which kind of item it belongs to.
	 */
	public static final short TEST_STATUS_NEW                     = 10;

	public static final short TEST_STATUS_ACKNOWLEDGED            = 20;

	public static final short TEST_STATUS_APPROVED                = 30;

	/**
	 * Bug status codes run from 10 (new) to 50 (closed) in the order of the bug lifecycle.
	 */
	public static final short INTEGRATED_BTD_STATUS_NEW           = 10;

	public static final short INTEGRATED_BTD_STATUS_ASSIGNED      = 20;

	public static final short INTEGRATED_BTD_STATUS_ACKNOWLEDGED  = 30;

	public static final short INTEGRATED_BTD_STATUS_RESOLVED      = 40;

	public static final short INTEGRATED_BTD_STATUS_CLOSED        = 50;

	/**
	 * Severity codes grow as the severity falls: 10 is the most severe (blocking) and 50 is an
	 * enhancement.
	 */
	public static final short INTEGRATED_BTD_SEVERITY_BLOCKING    = 10;

	public static final short INTEGRATED_BTD_SEVERITY_MAJOR       = 20;

	public static final short INTEGRATED_BTD_SEVERITY_MINOR       = 30;

	public static final short INTEGRATED_BTD_SEVERITY_COSMETIC    = 40;

	public static final short INTEGRATED_BTD_SEVERITY_ENHANCEMENT = 50;

	/**
	 * Priority codes also grow as the priority falls: 10 is high and 30 is low.
	 */
	public static final short INTEGRATED_BTD_PRIORITY_HIGH        = 10;

	public static final short INTEGRATED_BTD_PRIORITY_NORMAL      = 20;

	public static final short INTEGRATED_BTD_PRIORITY_LOW         = 30;

	/**
	 * <p>Initialize the trigger. This will be called only once, when the xstudio
	 * logs in the database and the triggers are enabled.</p>
	 * 
	 * @return a status telling whether the init is succesful.
	 * <ul>
	 * <li>At login time when the user is prompted whether the triggers should be executed or not:</li>
	 * <ul>
	 * <li>if the init is not successfull there are no consequences to the status, apart from the logging of the message.</li>
	 * </ul>
	 * <li>When changing the trigger of a project from disabled to enabled:</li>
	 * <ul>
	 * <li>if the init is successfull the trigger files are saved and the trigger is made active in the database</li>
	 * <li>if the init is not successfull the trigger files are not saved and it is not possible to make it active.
	 * An error message is displayed.</li>
	 * </ul>
	 * </ul>
	 */
	public CTriggerStatus initialize();

   /**
    * <p>This trigger event is fired when the whole tree of requirements is automatically refreshed (ie by the background thread). 
    * Which trigger event is fired in particular cases is as follows:
    * <ul>
    * <li> onRequirementsTreeRefreshed is the default case and fired when the tree is refreshed automatically</li>
    * <li> onRequirementCreated is fired when a requirement is created using the GUI  </li>
    * <li> onRequirementUpdated is fired when a requirement is updated using the GUI  </li>
    * <li> onRequirementsTreeRefreshed will be fired in all other cases (e.g. if requirements are created via import or when other commands using the GUI are performed)</li>
    * </ul>    
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onRequirementCreated(int,String,String,short,short,int)
	 * @see ITrigger#onRequirementUpdated(int,Vector)
	 */
   public CTriggerStatus onRequirementsTreeRefreshed();

   /**
    * <p>This trigger event is fired when a requirement is created in the tree. This is for use cases
    * triggered from xstudio (creating a requirement from the gui, not from the background refresh thread).</p>
    *     
	 * @param id the unique ID of this requirement within the project (across all requirement folders), it can be modified.
	 * @param name the name of the requirement.
	 * @param description the description of the requirement, it can be modified.
	 * @param status the status of the requirement, it can be modified.<br>
	 * Possible values are:<br>
	 * - "New"          : <code> REQUIREMENT_STATUS_NEW <code><br>
	 * - "Acknowledged" : <code> REQUIREMENT_STATUS_ACKNOWLEDGED <code><br>
	 * - "Approved"     : <code> REQUIREMENT_STATUS_APPROVED <code>
	 * @param priority the priority of the requirement, it can be modified.
	 * @param parentId the id of the parent requirement (0 for top level requirements), it can be modified.
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onRequirementUpdated(int,Vector)
	 * @see ITrigger#onRequirementsDeleted(Vector)
	 * @see ITrigger#onRequirementsMoved(Vector,int)
    */
	public CTriggerStatus onRequirementCreated(int id,
	                                           String name,
	                                           String description,
	                                           short status,
	                                           short priority,
	                                           int parentId);

   /**
    * <p>This trigger event is fired when a requirement is updated in the tree. This is for use cases
    * triggered from xstudio (editing a requirement from the gui, not from the background refresh thread).</p>
    * <p>
    * <b>NOTE that only the name, description, status, priority and parent can be changed by a trigger.
    * The other fields of the requirement are readonly (modifying them has no effect).</b>
    * </p>
    *
	 * @param id the unique ID of this requirement within the project (across all requirement folders).
	 * @param changes the modified fields of the requirement.
	 * @return the status of the event.
    * @see ITrigger#onRequirementCreated(int,String,String,short,short,int)
    * @see ITrigger#onRequirementsDeleted(Vector)
    * @see ITrigger#onRequirementsMoved(Vector,int)
    */
   public CTriggerStatus onRequirementUpdated(int id,
                                              Vector changes);

	/**
	 * <p>This trigger event is fired when one or more requirements are deleted (and it deletes the requirement,
	 * plus the requirements in the directories below it and all their versions). 
	 * 
	 * @param ids the unique ID of the requirement within the project (across all directories).
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onRequirementsMoved(Vector,int)
	 * @see ITrigger#onRequirementCreated(int,String,String,short,short,int)
	 * @see ITrigger#onRequirementUpdated(int,Vector)
	 */
   public CTriggerStatus onRequirementsDeleted(Vector ids);

	/**
	 * <p>This trigger event is fired when one or more requirements are moved into another requirement
	 * (and it moves the requirement, plus the requirements in the directories below it).<br>
	 * They are moved to a specified folder.</p>
	 * 
	 * @param ids the unique ID of this requirement within the project (across all requirement folders), it cannot be modified.
	 * @param parentId the new parent id of the requirement.
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onRequirementsDeleted(Vector)
	 * @see ITrigger#onRequirementCreated(int,String,String,short,short,int)
	 * @see ITrigger#onRequirementUpdated(int,Vector)
	 */
   public CTriggerStatus onRequirementsMoved(Vector ids,
	                                              int parentId);

   /**
    * <p>This trigger event is fired when the whole tree of tests is automatically refreshed (ie by the background thread). 
    * Which trigger event is fired in particular cases is as follows:
    * <ul>
    * <li> onTestsTreeRefreshed is the default case and fired when the tree is refreshed automatically</li>
    * <li> onTestCreated is fired when a test is created using the GUI  </li>
    * <li> onTestUpdated is fired when a test is updated using the GUI  </li>
    * <li> onTestsTreeRefreshed is fired in all other cases (e.g. if tests are created via import or when other commands using the GUI are performed)</li>
    * </ul>    
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onTestCreated(int,String,short,short,short)
	 * @see ITrigger#onTestUpdated(int,Vector)
	 */
   public CTriggerStatus onTestsTreeRefreshed();

	/**
	 * <p>This trigger event is fired when a test is created in the tree. This is for use cases
	 * triggered from xstudio (creating a test from the gui, not from the background refresh thread).</p>
	 * 
	 * @param id the unique ID of this test within the project (across all test folders), it can be modified.
	 * @param name the name of the test.
	 * @param status the status of the test, it can be modified.<br>
	 * Possible values are:<br>
	 * - "New"          : <code> TEST_STATUS_NEW <code><br>
	 * - "Acknowledged" : <code> TEST_STATUS_ACKNOWLEDGED <code><br>
	 * - "Approved"     : <code> TEST_STATUS_APPROVED <code>
	 * @param priority the priority of the test, it can be modified.
	 * @param type the type of the test, it can be modified.
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onTestUpdated(int,Vector)
	 * @see ITrigger#onTestsDeleted(Vector)
	 * @see ITrigger#onTestsMoved(Vector,int)
	 */
   public CTriggerStatus onTestCreated(int id,
	                                    String name,
	                                    short status,
	                                    short priority,
	                                    short type);

   /**
    * <p>This trigger event is fired when a test is updated in the tree. This is for use cases
    * triggered from xstudio (editing a test from the gui, not from the background refresh thread).</p>
    * 
    * <p>
    * <b>NOTE that only the name, description, status, priority and parent can be changed by a trigger.
    * The other fields of the test are readonly (modifying them has no effect).</b>
    * </p>
    *
	 * @param id the unique ID of this test within the project (across all test folders), it can be modified.
	 * @param changes the modified fields of the test.
	 * @return the status of the event.
    * @see ITrigger#onTestCreated(int,String,short,short,short)
    * @see ITrigger#onTestsDeleted(Vector)
    * @see ITrigger#onTestsMoved(Vector,int)
    */
   public CTriggerStatus onTestUpdated(int id,
                                       Vector changes);
   
	/**
	 * <p>This trigger event is fired one or more tests are deleted (and it deletes the tests in the directories below it and all their versions).</p>
	 * 
	 * @param ids the unique ID of the test modified within the project (across all directories).
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onTestsMoved(Vector,int)
	 * @see ITrigger#onTestCreated(int,String,short,short,short)
	 * @see ITrigger#onTestUpdated(int,Vector)
	 */
   public CTriggerStatus onTestsDeleted(Vector ids);

	/**
	 * <p>This trigger event is fired when a test is moved into a folder (and it moves the tests in the directories below them).<br>
	 * They are moved to a specified folder.</p>
	 * 
	 * @param ids the unique ID of the test modified within the project (across all directories).
	 * @param parentId the new parent id of the test
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onTestsDeleted(Vector)
	 * @see ITrigger#onTestCreated(int,String,short,short,short)
	 * @see ITrigger#onTestUpdated(int,Vector)
	 */
   public CTriggerStatus onTestsMoved(Vector ids,
	                                       int parentId);

   /**
	 * <p>This trigger event is fired when a request to create a new testcase is called on the xstudio GUI
	 * but before creating the testcase in the DB (the database MUST NOT be modified in the onTestcaseCreated trigger).</p>
	 * 
	 * @param id the unique ID of this testcase within the project (across the entire project), it can be modified.
	 * @param name the name of the testcase, it can be modified.
	 * @param description the description of the testcase, it can be modified.
	 * @param implemented a flag that shows whether the testcase is implemented or not, it can be modified.
	 * @param enabled a flag that shows whether the testcase is enabled or not, it can be modified.
	 * @param owner the owner of the testcase, it cannot be modified.
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onTestcaseUpdated(int,Vector)
	 * @see ITrigger#onTestcasesDeleted(Vector)
	 */
   public CTriggerStatus onTestcaseCreated(int id,
	                                        String name,
	                                        String description,
	                                        boolean implemented,
	                                        boolean enabled,
	                                        String owner);

   /**
    * <p>This trigger event is fired when a testcase is updated in the tree. This is for use cases
    * triggered from xstudio (editing a testcase from the gui, not from the background refresh thread).</p>
    * 
    * <p>
    * <b>NOTE that only the name, description, onImplemented and onEnabled can be changed by a trigger.
    * The other fields of the testcase are readonly (modifying them has no effect).</b>
    * </p>
    *      
	 * @param id the unique ID of this testcase within the project (across the enire project), it can be modified.
	 * @param changes the modified fields of the testcase.
	 * @return the status of the event.
    * @see ITrigger#onTestcaseCreated(int,String,String,boolean,boolean,String)
    * @see ITrigger#onTestcasesDeleted(Vector)
    */
   public CTriggerStatus onTestcaseUpdated(int id, Vector changes);

	/**
	 * <p>This trigger event is fired one or more testcases are deleted.</p>
	 * 
	 * @param ids the unique ID of the testcase modified (across the entire project).
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onTestcaseCreated(int,String,String,boolean,boolean,String)
	 * @see ITrigger#onTestcaseUpdated(int,Vector)
	 */
   public CTriggerStatus onTestcasesDeleted(Vector ids);
   
	/**
	 * <p>This even is fired when a testcase is executed in the GUI</p>
	 * 
	 * @param id the unique ID of the testcase modified within the project (across the entire project).
	 * @param result the result of the execution.
	 * @return the status of the event.
	 */
   public CTriggerStatus onTestcaseExecuted(int id, short result);
   
   /**
    * <p>This trigger event is fired when the whole tree of bugs is automatically refreshed (i.e. by the background thread). 
    * Which trigger event is fired in particular cases is as follows:
    * <ul>
    * <li> onBugsTreeRefreshed is the default case and fired when the tree is refreshed automatically</li>
    * <li> onBugCreated is fired when a bug is created using the GUI  </li>
    * <li> onBugUpdated is fired when a bug is updated using the GUI  </li>
    * <li> onBugsTreeRefreshed will be fired in all other cases (e.g. if bugs are created via import or when other commands using the GUI are performed)</li>
    * </ul>    
	 * @return the status of the event.
	 * 
	 * @see ITrigger#onBugCreated(int,String,String,String,short,int,int,short,short,short,int,Vector,Vector,Hashtable,Hashtable,Hashtable,Hashtable,Hashtable)
	 * @see ITrigger#onBugUpdated(int,Vector)
	 */
   public CTriggerStatus onBugsTreeRefreshed();

   /**
     * <p>This trigger event is fired when a bug is created in the tree. This is for use cases
     * triggered from xstudio (creating a bug from the xstudio GUI, not from the background refresh thread).</p>
     *
	 * @param id the unique ID of this bug within the whole database, it can be modified.
	 * @param summary the summary of the bug (i.e. the "title").
	 * @param description the description of the bug.
	 * @param reporter the account that reported the bug.
	 * @param status the status id of the bug, it can be modified by the user calling this trigger event.
	 * @param projectId the id of the project associated with this bug.
	 * @param milestoneId the id of the milestone associated with this bug.
	 * @param severity the id of the severity level of this bug.
	 * @param priority it the id of the priority of this bug.
	 * @param resolution the Id of the resolution for this bug,
	 * @param assigneeId the id of the Account this bug is currently assigned to.
	 * @param attachments the vector id of attachments related to this bug.
	 * @param links the vector containing bug IDs linked to this one, it can be modified by the user calling this trigger event.
	 * @param stringFields a hashtable containing any string (i.e. varchar/nvarchar) associated with this bug and their ID:
	 * <ul>
	 *    <li> this table can be modified by the user, only the changed entries upon completion are saved in the database</li>
	 *    <li> each field must be unique</li>
	 * </ul>
     * @param intFields a hashtable containing any integer values associated with this bug and their ID:
     * <ul>
     *    <li> this table can be modified by the user, only the changed entries upon completion are saved in the database</li>
     *    <li> each field must be unique</li>
     *    <li> the isPercent field is ignored</li>
     * </ul>
     * @param dateFields a hashtable containing any date values associated with this bug and their ID:
     * <ul>
     *    <li> this table can be modified by the user, only the changed entries upon completion are saved in the database</li>
     *    <li> each field must be unique</li>
     *    <li> the isPercent field is ignored</li>
     * </ul>
     * @param boolFields a hashtable containing any boolean values associated with this bug and their ID:
     * <ul>
     *    <li> this table can be modified by the user, only the changed entries upon completion are saved in the database</li>
     *    <li> each field must be unique</li>
     * </ul>
     * @param listFields a hashtable containing any list values associated with this bug and their ID:
     * <ul>
     *    <li> this table can be modified by the user, only the changed entries upon completion are saved in the database</li>
     *    <li> each field must be unique</li>
     * </ul>
     *
	 * @return the status of the event.
	 *
	 * @see ITrigger#onBugUpdated(int,Vector)
	 * @see ITrigger#onBugsDeleted(Vector)
	 * @see ITrigger#onBugsMoved(Vector,int)
	 */
	public CTriggerStatus onBugCreated(int id,
	                                    String summary,
	                                    String description,
	                                    String reporter,
	                                    short status,
	                                    int projectId,
	                                    int milestoneId,
	                                    short severity,
	                                    short priority,
	                                    short resolution,
	                                    int assigneeId,
	                                    Vector attachments,
	                                    Vector links,
	                                    Hashtable stringFields,
                                       Hashtable intFields,
                                       Hashtable dateFields,
                                       Hashtable boolFields,
                                       Hashtable listFields);	   

   /**
    * <p>This trigger event is fired when a bug is updated. This is for use cases
    * triggered from xstudio (editing a bug from the gui, not from the background refresh thread).</p>
    *
    * <p>
    * <b>NOTE:that only the name, description, severity, priority, project, milestone and assignee can be changed by a trigger.
    * The other fields of the bug are readonly (modifying them has no effect).</b>
    * </p>
    *
	 * @param id the unique ID of the bug within the project (across all directories), it cannot be modified.
	 * @param changes the modified fields of the bug.
	 * @return the status of the event.
	 * @see ITrigger#onBugCreated(int,String,String,String,short,int,int,short,short,short,int,Vector,Vector,Hashtable,Hashtable,Hashtable,Hashtable,Hashtable)
	 * @see ITrigger#onBugsDeleted(Vector)
    * @see ITrigger#onBugsMoved(Vector,int)
	 */
   public CTriggerStatus onBugUpdated(int id,
                                       Vector changes);

   /**
	 * <p>This trigger event is fired when one or bugs are deleted.</p>
	 *
	 * @param ids the unique ID of the bug modified within the project (across all directories).
	 * @return the status of the event.
	 *
	 * @see ITrigger#onBugUpdated(int,Vector)
	 * @see ITrigger#onBugCreated(int,String,String,String,short,int,int,short,short,short,int,Vector,Vector,Hashtable,Hashtable,Hashtable,Hashtable,Hashtable)
	 */
   public CTriggerStatus onBugsDeleted(Vector ids);

	/**
	 * <p>This trigger event is fired when one or more bugs are moved into a folder (and it moves the bugs in the directories below them).<br>
	 * They are moved to the specified folder.</p>
	 *
	 * @param ids the unique ID of the bug modified within the project (across all directories).
	 * @param parent the id of the new parent Folder of this bug (and the child bugs below it).
	 * @return the status of the event.
	 *
	 * @see ITrigger#onBugsDeleted(Vector)
	 * @see ITrigger#onBugCreated(int,String,String,String,short,int,int,short,short,short,int,Vector,Vector,Hashtable,Hashtable,Hashtable,Hashtable,Hashtable)
	 * @see ITrigger#onBugUpdated(int,Vector)
	 */
   public CTriggerStatus onBugsMoved(Vector ids,
	                                       int parent);

	/**
	 * <p>Terminate the trigger. This will be called only once, when the xstudio
	 * has to logout from the database. This will not be called if the xstudio
	 * does not logout from the database (for example if the xstudio is stopped
	 * abnormally (killed, crashed...)).</p>
	 * 
	 *@return the status of the termination.
	 */
	public CTriggerStatus terminate();
}
