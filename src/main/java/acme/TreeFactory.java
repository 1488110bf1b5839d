package acme;

import com.zenrano.xcommon.thread.CThreadState;

import java.util.Vector;

/**
 * Contract for tree factories: lifecycle, user assignment and view state.
 */
public interface TreeFactory {

    public void initialize();

    public void refresh();

    public void collapse();

    public void assignUsers(Vector ids, Vector names);

    public SessionData getRootNode();

    public Vector getSelectedNodes();

    public Vector getAssignedUsers();

    public short getMode();

    public boolean isShowingOnlySelected();

    public CThreadState getPanel();

    public int getIndex();

    public Vector getColumns();

    public boolean isExpanded();

    public boolean isSelectable();
}
