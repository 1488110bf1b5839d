package acme;

import static org.junit.Assert.*;

import org.junit.Test;

import com.zenrano.xcommon.CLocalization;

/**
 * The values the user tree's table shows in its columns, per tree type.
 */
public class UserTreeTableModelTest
{
    @Test
    public void emailColumnShowsTheUsersEmailAndCheckboxColumnIsLeftToTheTree()
    {
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        FilterableTreeNode lUserNode = new FilterableTreeNode(new UserNodeData((short) 12, 7, "jdoe", true, false, "jdoe@example.com"));

        // users, email and a checkbox to select them
        UserTreeTableModel lSelectionModel = new UserTreeTableModel((short) 3);
        assertEquals("jdoe@example.com", lSelectionModel.getFieldValue(lUserNode, 1));
        assertNull(lSelectionModel.getFieldValue(lUserNode, 2));

        // users and a checkbox
        UserTreeTableModel lCheckModel = new UserTreeTableModel((short) 1);
        assertNull(lCheckModel.getFieldValue(lUserNode, 1));
    }
}
