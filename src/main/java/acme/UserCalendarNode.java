/*
 * Holds tree node data for a user's calendars. Besides the type, id and name kept by TreeNodeData,
 * it stores the user id, a node type and three Hashtables for the project, absence and holiday
 * calendars. Every constructor funnels into the eight-argument one, filling missing parts with a
 * node type of -1 and new empty Hashtables. Copies made by copy, clone or the copy constructor
 * share the three Hashtables with the source, because the getters return the fields themselves.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;

public class UserCalendarNode extends TreeNodeData implements ImportTask
{  
	private final int userId;
  
  private short nodeType;
  
  // INFO: PROJECT, ABSENCE AND HOLIDAY CALENDARS
  public Hashtable projectCalendar;
  public Hashtable absenceCalendar;
  public Hashtable holidayCalendar;
 
  /**
   * Reads through the getters, which trace at level 4, and passes on the same Hashtable objects.
   * Changing a calendar's entries in the copy also changes them in the source, while replacing a
   * table through a setter affects only that one node.
   */
  public UserCalendarNode(UserCalendarNode plan)
  {
  	this
		(
			plan.getType(),
			plan.getUserId(),
			plan.getId(),
			plan.getName(),
			plan.getNodeType(),
			plan.getProjectCalendar(),
			plan.getAbsenceCalendar(),
			plan.getHolidayCalendar()
		);
  }
  
  /**
   * Goes through the six-argument constructor, which leaves nodeType at -1 and gives all three
   * calendars fresh empty Hashtables.
   */
  public UserCalendarNode(short type, int userId, int id, String name)
  {
  	this
  	(
  		type, 
  		userId,
			id, 
			name, 
			(short)-1,
			new Hashtable()
		);
  }

  /**
   * Keeps the given absence and holiday tables but starts with an empty project table and a node
   * type of -1.
   */
  public UserCalendarNode
  (
  	short type, 
  	int userId,
  	int id, 
  	String name,
  	Hashtable absenceCalendar,
  	Hashtable holidayCalendar
	)
  {
  	this
  	(
  		type, 
  		userId,
			id, 
			name, 
			(short)-1,
			new Hashtable(),
			absenceCalendar,
			holidayCalendar
		);
  }

  public UserCalendarNode
  (
  	short type,
  	int userId, 
  	int id, 
  	String name,
  	short nodeType,
  	Hashtable projectCalendar
	)
  {
  	this
  	(
  		type,
  		userId, 
			id,
			name,
			nodeType,
			projectCalendar,
			new Hashtable(),
			new Hashtable()
		);
  }

  public UserCalendarNode
  (
  	short type, 
  	int userId, 
  	int id,
  	String name, 
  	short nodeType,
  	Hashtable projectCalendar, 
  	Hashtable absenceCalendar,
  	Hashtable holidayCalendar
  )
  {
  	super(type,id,name);
  	
  	this.userId=userId;
  	this.nodeType=nodeType;
  	this.projectCalendar=projectCalendar;
  	this.absenceCalendar=absenceCalendar;
  	this.holidayCalendar=holidayCalendar;
  }
  
  public int getUserId()
  {
  	CTraceUtils.trace
  	(
  		(short) 4,
    	AppSettings.traceLevel,
    	true,
  		"[spec node data]  ", 
  		"getting user Id..."
  	);
  	  	
  	return userId;
  }
  
  @Override
  public String getUniqueId() 
  {
  	CTraceUtils.trace
  	(
  		(short) 4,
    	AppSettings.traceLevel,
    	true,
  		"[spec node data]  ", 
  		"getting unique Id..."
  	);
  	
  	// Combines the type name, user id and node id. For example, userId 7 and id 42 give the type
  	// name followed by "7_42", so the same node id under two users yields two different keys.
  	return typeName(type)+userId+"_"+id;
  }
 
  public Hashtable getProjectCalendar()
  {
  	CTraceUtils.trace
  	(
  		(short) 4,
    	AppSettings.traceLevel,
    	true,
  		"[spec node data]  ", 
  		"getting project calendar..."
  	);
  	
  	return projectCalendar;
  }
  
  public Hashtable getAbsenceCalendar()
  {
  	CTraceUtils.trace
  	(
  		(short) 4,
    	AppSettings.traceLevel,
    	true,
  		"[spec node data]  ", 
  		"getting absence calendar..."
  	);
  	
  	return absenceCalendar;
  }
  
  public Hashtable getHolidayCalendar()
  {
  	CTraceUtils.trace
  	(
  		(short) 4,
    	AppSettings.traceLevel,
    	true,
  		"[spec node data]  ", 
  		"getting holiday calendar..."
  	);
  	
  	return holidayCalendar;
  }
  
  public short getNodeType()
  {
  	return nodeType;
  }

  public void setProjectCalendar(Hashtable projectCalendar)
  {
  	CTraceUtils.trace
  	(
  		(short) 4,
    	AppSettings.traceLevel,
    	true,
  		"[spec node data]  ", 
  		"setting project calendar..."
  	);
  	
  	this.projectCalendar=projectCalendar;
  }
  
  public void setAbsenceCalendar(Hashtable absenceCalendar)
  {
  	CTraceUtils.trace
  	(
  		(short) 4,
    	AppSettings.traceLevel,
    	true,
  		"[spec node data]  ", 
  		"setting absence calendar..."
  	);
  	
  	this.absenceCalendar=absenceCalendar;
  }

  public void setHolidayCalendar(Hashtable holidayCalendar)
  {
  	CTraceUtils.trace
  	(
  		(short) 4,
    	AppSettings.traceLevel,
    	true,
  		"[spec node data]  ", 
  		"setting holiday calendar..."
  	);
  	
  	this.holidayCalendar=holidayCalendar;
  }

  @Override
  public String getTypedLabel()
  {
  	return typeName(type)+" \""+name+"\" "+"projectCalendar="+projectCalendar+" absenceCalendar="+absenceCalendar+" holidayCalendar="+holidayCalendar;
  }

  public UserCalendarNode copy10()
  {
  	return new UserCalendarNode(this);
  }
  
  /**
   * copy and clone both delegate to copy10, so they return the same shallow copy whose calendar
   * tables are shared with this node.
   */
  @Override
  public NodeInfo2 copy()
  {
  	return copy10();
  }

  @Override
	public Object clone()
  {
  	return copy10();
  }
  
}
