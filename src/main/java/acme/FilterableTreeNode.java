package acme;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * tree node whose visible children can be filtered.
 *
 * <p>it extends a {@link DefaultMutableTreeNode} and keeps all children apart from the visible ones.
 */
public class FilterableTreeNode extends DefaultMutableTreeNode {

  /** all children nodes, used to apply filter. */
  private final Vector allChildren;

  /**
   * construction with default empty value.
   */
  public FilterableTreeNode() {
    super(null);
    allChildren = new Vector();
  }

  /**
   * construction with user data.
   * @param uo user data object
   */
  public FilterableTreeNode(Object uo) {
    super(uo);
    allChildren = new Vector();
  }

  /**
   * removes the visible child at the given index from the visible and from all children.
   *
   * @param idx index of the visible child
   */
  @Override
  public void remove(int idx) {
    // The index refers to the visible children, so with a filter applied it can differ from the
    // node's position among all children.
    Object o = children.get(idx);
    allChildren.remove(o);
    children.remove(o);
  }

  /**
   * removes <code>newChild</code> from the visible and from all children.
   *
   * @param newChild child to be removed
   */
  @Override
  public void remove(MutableTreeNode newChild) {
    // A child hidden by the filter is only in allChildren, so it is removed from there even when
    // it is not visible.
    if (children.contains(newChild))
      children.remove(newChild);
    allChildren.remove(newChild);
  }

  /**
   * adds <code>newChild</code> to the end of this node's children.
   *
   * @param newChild child to be added
   * @exception IllegalArgumentException if <code>newChild</code> is null
   * @exception IllegalStateException if this node does not allow children
   * @see #insert
   * @see #setUserObject
   */
  @Override
  public void add(MutableTreeNode newChild) {
    // The child becomes visible at once and is also kept in allChildren, so later filters can
    // reconsider it.
    super.add(newChild);
    allChildren.add(newChild);
  }

  /**
   * apply filter trough tree. if parameter value is false, the filter is only applied to direct children of current node.
   *
   * @param filter   the filter to be applied
   * @param recusive boolean true - apply filter to whole tree, false - appky only to direct children
   *
   */
  public void applyFilter(ObjectFilter filter, boolean recusive) {
    // A node that never had children has a null list and is left untouched.
    if (children == null)
      return;
    // Visible children are rebuilt from allChildren in their original order, so earlier filter
    // results never add up.
    children.clear();
    FilterableTreeNode node;
    for (Iterator i = allChildren.iterator(); i.hasNext();) {
      node = (FilterableTreeNode) i.next();
      if (filter.accepts(node.getUserObject())) {
        children.add(node);
        // Only accepted children are descended into, so the subtrees of rejected children keep
        // their previous filter state.
        if (recusive) {
          node.applyFilter(filter, recusive);
        }
      }
    }
  }

  /**
   * apply filter.
   *
   * @param filter the filter to be applied
   */
  public void applyFilter(ObjectFilter filter) {
    applyFilter(filter, true);
  }

  /**
   * index of an object among the visible children.
   *
   * @param object which is searched
   *
   * @return          the position of the object or -1 if not in the list.
   */
  public int indexOfUserObject(Object object) {
    if (children == null)
      return -1;
    // The search compares against the child nodes, not their user objects.
    return children.indexOf(object);
  }

  /**
   * displaying the data, if not empty, with its string form. is used to set the display name of the node
   *
   * @return the (empty as default) display name of the node
   *
   */
  @Override
  public String toString() {
    if (userObject == null)
      return "";
    return userObject.toString();
  }
}
