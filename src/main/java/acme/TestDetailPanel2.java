/*
 * Shows a node's parameter list in a ColumnListPanel built from the input and output model XML
 * nodes and, when editable, saves the checked values for a schedule item or a session. Saving
 * first deletes all stored parameters of the target, then inserts three tables in order: input,
 * output and config, each taken from getCheckedValuesByType with its own type code. A failed
 * delete or a short insert count prompts a restart and stops. Later tables are then not written,
 * and the earlier delete is not undone.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class TestDetailPanel2 extends BasePanel {

	private final ControlBar toolbar;
	private final CampaignNode droneNode;
	
	ColumnListPanel parameterPanel;

	public TestDetailPanel2(ResultsTabsPanel parent, Node inputModelXp, Node outputModelXp, boolean readOnly) {
		super(parent);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test det ]  ", "disp panel list constructed");

		// The parent's tree node must carry a CampaignNode as user object, or the cast throws.
		droneNode = (CampaignNode) parent.getTreeTableNode().getUserObject();
        toolbar = new ControlBar(0L + 2L, this);
        // The read-only list passes -1 for the last two codes, where the editable list passes 3
        // and 4.
        if (readOnly){
            parameterPanel = new ColumnListPanel(parent, null, inputModelXp, outputModelXp, null, (short) 1, (short) -1, (short) -1);
        }else{
            parameterPanel = new ColumnListPanel(parent, null, inputModelXp, outputModelXp, null, (short) 1, (short) 3, (short) 4);
        }

        // contentPanel is inherited; the parameter list fills its centre.
        contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(AppSettings.cellBorder);
		contentPanel.add(parameterPanel.getPanel(), BorderLayout.CENTER);

        // the submit bar is only shown for editable parameters of a session or schedule item
        if (!readOnly && (parent instanceof SessionResultsPanel || parent instanceof ScheduleItemTabs)) {
            contentPanel.add(toolbar.getButtonPanel(), BorderLayout.SOUTH);
        }
    }
	
	/**
	 * Input values are the checked entries of type 3, output values type 2 and config values type
	 * 1, all with the same 0 and 4 arguments.
	 */
	public Hashtable getInputParams(){
        return parameterPanel.getCheckedValuesByType((short) 3, (short) 0, (short) 4);
    }

    public Hashtable getOutputParams(){
        return parameterPanel.getCheckedValuesByType((short) 2, (short) 0, (short) 4);
    }

    public Hashtable getConfigParams(){
        return parameterPanel.getCheckedValuesByType((short) 1, (short) 0, (short) 4);
    }

    @Override
	public void submit(){
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel campaign]  ", "submit pressed");
		// Any parentPanel that is not a ScheduleItemTabs is cast to SessionResultsPanel in the
		// else branch, so submit expects one of the two parent types for which the submit bar is
		// shown.
		if (parentPanel instanceof ScheduleItemTabs) {
			int itemId = ((ScheduleItemTabs) parentPanel).getId();
			// A negative count from the delete counts as failure, and nothing is inserted after
			// it.
			if (ServiceLocator.getDeleter().deleteScheduleParams("" + itemId) < 0) {
                ErrorHandler2.promptRestartOnSqlError();
				return;
			}

			// create input parameters
			Hashtable paramsTable = getInputParams();
			// An empty table skips the insert, so a target can end up with no parameters of that
			// kind.
			if (paramsTable.size() > 0) {
				// Input values go through insertScheduleBooleanParams, output values through the
				// Integer variant and config values through the String variant, each keyed by the
				// item id as a string.
				int paramCount = ServiceLocator.getInserter().insertScheduleBooleanParams(paramsTable, "" + itemId);
				// The insert must report exactly one row per entry; for example, 2 inserted from a
				// table of 3 logs both numbers and aborts.
				if (paramCount != paramsTable.size()) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted params: " +
					                                                                paramCount + " - should be " + CUtils
							.countNumberOfEntries(paramsTable) + " !!!");
                    ErrorHandler2.promptRestartOnSqlError();
					return;
				}
			}
			// create output parameters
			paramsTable = getOutputParams();
			if (paramsTable.size() > 0) {
				int paramCount = ServiceLocator.getInserter().insertScheduleIntegerParams(paramsTable, "" + itemId);
				if (paramCount != paramsTable.size()) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted params: " +
					                                                                paramCount + " - should be " + CUtils
							.countNumberOfEntries(paramsTable) + " !!!");
                    ErrorHandler2.promptRestartOnSqlError();
					return;
				}
			}
			// create config parameters
			paramsTable = getConfigParams();
			if (paramsTable.size() > 0) {
				int paramCount = ServiceLocator.getInserter().insertScheduleStringParams(paramsTable, "" + itemId);
				if (paramCount != paramsTable.size()) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted params: " +
					                                                                paramCount + " - should be " + CUtils
							.countNumberOfEntries(paramsTable) + " !!!");
                    ErrorHandler2.promptRestartOnSqlError();
					return;
				}
			}
		} else {
			// Same sequence for a session, keyed by the session id.
			int sessionId = ((SessionResultsPanel) parentPanel).getSessionId();
			if (ServiceLocator.getDeleter().deleteSessionParams("" + sessionId) < 0) {
                ErrorHandler2.promptRestartOnSqlError();
				return;
			}

			// create input parameters
			Hashtable paramsTable = getInputParams();
			if (paramsTable.size() > 0) {
				int paramCount = ServiceLocator.getInserter().insertSessionBooleanParams(paramsTable, "" +sessionId);
				if (paramCount != paramsTable.size()) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted params: " +
					                                                                paramCount + " - should be " + CUtils
							.countNumberOfEntries(paramsTable) + " !!!");
                    ErrorHandler2.promptRestartOnSqlError();
					return;
				}
			}
			// create output parameters
			paramsTable = getOutputParams();
			if (paramsTable.size() > 0) {
				int paramCount = ServiceLocator.getInserter().insertSessionIntegerParams(paramsTable, "" +sessionId);
				if (paramCount != paramsTable.size()) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted params: " +
					                                                                paramCount + " - should be " + CUtils
							.countNumberOfEntries(paramsTable) + " !!!");
                    ErrorHandler2.promptRestartOnSqlError();
					return;
				}
			}
			// create config parameters
			paramsTable = getConfigParams();
			if (paramsTable.size() > 0) {
				int paramCount = ServiceLocator.getInserter().insertSessionStringParams(paramsTable, "" +sessionId);
				if (paramCount != paramsTable.size()) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted params: " +
					                                                                paramCount + " - should be " + CUtils
							.countNumberOfEntries(paramsTable) + " !!!");
                    ErrorHandler2.promptRestartOnSqlError();
					return;
				}
			}
		}
	}
}
