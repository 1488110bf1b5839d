/*
 * Contract for a tree host extending TreeSpecHost: it exposes its ObjectTreeManager, selected
 * node, project name, path, editability and a panel, and accepts node selection and title, status
 * and read-only changes.
 */
package acme;

import java.awt.Component;

public interface TreeHost2 extends TreeSpecHost
{
    public ObjectTreeManager getTreeFactory();
    public FilterableTreeNode getSelectedNode();

    public String getProjectName();
    public String getPath();
    public boolean isEditable();
    
    public Component getPanel3();
    
    public void selectNode(FilterableTreeNode node);
    public void setTitle(String title);
    public void setStatus(String string);
    public void setReadOnly(boolean b);
}
