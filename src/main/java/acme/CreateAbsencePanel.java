/*
 * Adds an absence for the user behind the owning UserTabsPanel's tree-table node through a small
 * form. The constructor writes an XML description of four numbered items (status choice, start
 * date, stop date, comment), parses it into a FormPanel and stacks that above a ControlBar in
 * core. submit reads the items back by number, checks the dates and any overlap through the reader
 * service, inserts the row, refreshes the owning views and closes. cancel only closes. Every
 * closing path calls cleanup first.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class CreateAbsencePanel extends ResultsTabsPanel {
	    
    private static final String TRACE_CLASS_HEADER = "[panel crt abs ]  ";
    
    // [widgets]
    private final FormPanel form;
    private final ControlBar buttonPanel;            
    
    private final ParentView parentView;
    /**
     * User record behind the tree-table node; its id, turned into a string, keys both the overlap
     * query and the insert in submit.
     */
    private final UserNodeData node;
        
    public CreateAbsencePanel(ParentView parentView) {
    	    	    	
    	// The owner panel of parentView must be a UserTabsPanel or this cast throws; submit casts
    	// it again to refresh that panel after a successful insert.
    	super(((UserTabsPanel)parentView.getOwnerPanel()).getTreeTableNode());
    	
    	this.parentView = parentView;
    	// treeTableNode is filled by the super constructor from the node passed above, so this
    	// line must come after it; its user object must be a UserNodeData.
    	node = (UserNodeData)treeTableNode.getUserObject();
    	
    	// [toolbar panel]
    	    	    	
    	buttonPanel = new ControlBar(0L + 1L + 2L, this);
    	    	    	
    	// [form panel]    	
    	    	    	    	       
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        
        // The item ids 1 to 4 written here are the keys submit passes to getItemValue, so
        // renumbering an item means changing both places.
        StringBuffer formXML = new StringBuffer();
        formXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
		       .append("<form>")
		       .append("<formItem type=\"string_choice\"         id=\"1\" name=\"" + AppContext.localization.getTerm("label.Type") + "\" value=\"\" readOnly=\"false\">");
        
		// One choice per status name, in the order getStatusNames returns; submit turns the chosen
		// name back into an id with getIdByName.
		for (int i=0; i<AbsenceStatus.getStatusCount(); i++) {
			formXML.append("<choice value=\"" + AbsenceStatus.getStatusNames()[i] + "\"/>");
		}

		formXML.append("</formItem>")
		       .append("<formItem type=\"date\"                  id=\"2\" name=\"" + AppContext.localization.getTerm("label.Start_date") + "\" value=\"" + CCalendarUtils.calendarToString(calendar) + "\" readOnly=\"false\" mandatory=\"true\"/>");
        
        // The start default has already been rendered from today, and moving the same instance on
        // by one day gives tomorrow as the stop default, so these steps must stay in this order.
        calendar.add(Calendar.DATE, 1);
        
        formXML.append("<formItem type=\"date\"                  id=\"3\" name=\"" + AppContext.localization.getTerm("label.Stop_date")  + "\" value=\"" + CCalendarUtils.calendarToString(calendar) + "\" readOnly=\"false\" mandatory=\"true\"/>")
               .append("<formItem type=\"string\"                id=\"4\" name=\"" + AppContext.localization.getTerm("label.Comment") + "\" value=\"\" readOnly=\"false\"/>")
               .append("</form>");

        Node formNode = CXmlDocumentFactory.createXMLDoc(formXML.toString()).getFirstChild();
        
        form = new FormPanel(this, null, formNode);

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
        
	}

	/**
	 * Stops the form's date choosers and empties the form and button panels, leaving this panel
	 * unusable; cancel and both endings of a completed submit call it before disposing.
	 */
	@Override
	public void cleanup() {
		
		CTraceUtils.trace((short) 3,
				          AppContext.traceLevel,
				          true,
                		  TRACE_CLASS_HEADER,
                		  "disposing all internal components of CPanel_CreateAbsence...");
				
		// [widgets]						
		form.cleanupDateChoosers();
		form.getRootPanel().removeAll();
		buttonPanel.getButtonPanel().removeAll();	
		
	}
	
    @Override
    public void cancel() {
    	
    	CTraceUtils.trace((short) 3,
				          AppContext.traceLevel,
				          true,
                		  TRACE_CLASS_HEADER,
                		  "cancel pressed");    	
    	       	    	    	
    	cleanup();
    	
    	// closes modal panel
    	PanelNavigator.disposeAddAbsence();
    	    	
    }
    
    @Override
    public void submit() {
    	
    	CTraceUtils.trace((short) 3,
				          AppContext.traceLevel,
				          true,
                		  TRACE_CLASS_HEADER,
                		  "submit pressed");  
    	
    	// Only the first ten characters of each date value are kept; a missing or shorter value
    	// turns into null and leads to the empty-date error in the final else.
    	String timezoneDependentStartDate = datePart(form.getItemValue(2));
    	String timezoneDependentStopDate  = datePart(form.getItemValue(3));
    	
	    if (timezoneDependentStartDate != null && timezoneDependentStopDate != null) {
	    	    		    		    	
	    	// Start is pinned to 00:00:01 and stop to 23:59:59, so equal start and stop dates make
	    	// a valid one-day absence, while a start one day later than the stop fails the check
	    	// below.
	    	Calendar startTime = CCalendarUtils.stringToCalendar(timezoneDependentStartDate, false);
	    	startTime.set(Calendar.HOUR_OF_DAY, 0);
	        startTime.set(Calendar.MINUTE, 0);
	        startTime.set(Calendar.SECOND, 1);
	        	    	
	    	Calendar stopTime = CCalendarUtils.stringToCalendar(timezoneDependentStopDate, false);
	    	stopTime.set(Calendar.HOUR_OF_DAY, 23);
	    	stopTime.set(Calendar.MINUTE, 59);
	    	stopTime.set(Calendar.SECOND, 59);        	       	
	    	
	    	// Each validation failure returns without cleanup, so the panel stays open for the
	    	// user to correct the dates.
	    	if (startTime.after(stopTime)) {
	    		CUtils.showErrorMessage(core,
						   AppContext.localization.getTerm("error.title.Invalid_date"),
						   AppContext.localization.getTerm("error.content.Start_date_after_stop_date"),						
						   AppContext.localization.getTerm("error.resolution.Set_valid_date"),
						   JOptionPane.ERROR_MESSAGE);    		
	    		return;		    		
	    	}
	    	
	    	UniqueNameGenerator sqlHandler = ServiceLocator.getReader();
	    	// The overlap query gets the ten-character date strings, while the insert below gets
	    	// the full strings rendered from the adjusted calendars.
	    	int overlappingAbsences = sqlHandler.countOverlappingAbsences("" + node.getId(), timezoneDependentStartDate, timezoneDependentStopDate);
	    	
	    	if (overlappingAbsences > 0) {
	    		CUtils.showErrorMessage(core,
	    				                AppContext.localization.getTerm("error.title.Invalid_date"),
	    				                AppContext.localization.getTerm("error.content.Overlapping_dates"),
	    				                AppContext.localization.getTerm("error.resolution.Set_valid_date"),
	    				                JOptionPane.ERROR_MESSAGE);    		
	    	    return;
	    	}
	    	
    		short statusId = AbsenceStatus.getIdByName(form.getItemValue(1));
    		String comment = form.getItemValue(4);
    		    		
    		int generatedKey = ServiceLocator.getInserter().insertAbsence("" + node.getId(),
    		                                                               "" + statusId,
    		                                                               CCalendarUtils.calendarToString(startTime),
    		                                                               CCalendarUtils.calendarToString(stopTime),
    		                                                               comment,
    		                                                               "10");
    		// A key above zero counts as success; zero or below is handled as an SQL error, which
    		// also closes the panel rather than letting the user retry.
    		if (generatedKey > 0) {
    			
    			AppSettings.contentPanel.refresh();
    			
       			UserTabsPanel panel = (UserTabsPanel)parentView.getOwnerPanel();
    			panel.refreshCalendar();
           		panel.reloadAbsences();
    			
	        	// some cleaning
	        	cleanup();
	        	
	        	// closes panel
	        	PanelNavigator.disposeAddAbsence();
	        	return;
	        	
    		} else {
    			ErrorHandler2.promptRestartOnSqlError();
    			
    			// some cleaning
	        	cleanup();
	        	
	        	// closes panel
	        	PanelNavigator.disposeAddAbsence();
	        	return;    			
    		}
    		
	    } else {
	    	CUtils.showErrorMessage(core,
				   AppSettings.localization.getTerm("error.title.Invalid_date"),
				   AppContext.localization.getTerm("error.content.Empty_date"),						
				   AppContext.localization.getTerm("error.resolution.Set_valid_date"),
				   JOptionPane.ERROR_MESSAGE);    		
    		return;
	    }
    }
    
    public ControlBar getButtonPanel() { return buttonPanel; }
    
    /**
     * Example: a 19-character value yields its characters 0 to 9, while a 9-character value or
     * null yields null.
     */
    private static String datePart(String value) {
    	return (value == null || value.length() < 10) ? null : value.substring(0, 10);
    }
}
