package acme;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

/**
 * Tree-shaped table model whose column values are read from and written to each node's user object
 * by reflection, using the getter and setter names given per column index.
 */
public abstract class BeanTreeTableModel extends DefaultTableModel implements ColumnTypeMarker, ResultTableModel{

	/**
	 * Never set by the constructor, so getColumnCount and getColumnName fail until a subclass
	 * fills it; it must be at least as long as columnClasses.
	 */
	public String[] columnNames;
	private final String[] columnIds;
	private final Class[] columnClasses;
	private final String[] getterNames;
	private final String[] setterNames;

	protected FilterableTreeNode root;
	protected NodeComparator4 nodeHandler=new TreeNodeComparator3();

	public BeanTreeTableModel(String[] columnIds, String[] getterNames, String[] setterNames, Class[] columnClasses) {
		super();
		root=new FilterableTreeNode();
		this.columnIds=columnIds;
		this.getterNames=getterNames;
		this.setterNames=setterNames;
		this.columnClasses=columnClasses;
	}

	// The header labels; the models set them after super(), from their per-type tables.
	public void setColumnNames(String[] columnNames) {
		this.columnNames=columnNames;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setNodeHandler(NodeComparator4 nodeHandler) {
		this.nodeHandler=nodeHandler;
	}

	/** same as setNodeHandler: the comparator that orders the nodes of the tree. */
	public void setComparator(NodeComparator4 nodeHandler) {
		setNodeHandler(nodeHandler);
	}

	/** same as setNodeHandler: the comparator that orders the nodes of the tree. */
	public void setSorter(NodeComparator4 nodeHandler) {
		setNodeHandler(nodeHandler);
	}

	/** same as setNodeHandler: the comparator that orders the nodes of the tree (the SUT tree's column sorter). */
	public void setColumnSorter(NodeComparator4 nodeHandler) {
		setNodeHandler(nodeHandler);
	}

	/**
	 * Preferred width of each column, in column order.
	 */
	public abstract int[] getPreferredWidths();

	/**
	 * Minimum width of each column, in column order.
	 */
	public abstract int[] getMinimumWidths();

	/**
	 * Maximum width of each column, in column order.
	 */
	public abstract int[] getMaximumWidths();

	/**
	 * Renderer class of each column; null keeps the table's default renderer.
	 */
	public abstract Class[] getRendererClasses();

	/**
	 * Editor class of each column; null keeps the column read-only or the default editor.
	 */
	public abstract Class[] getEditorClasses();

   public Object getRoot() {
      return root;
   }

   public void setRoot(FilterableTreeNode t) {
      root = t;
   }

   public void setRootNode(FilterableTreeNode t) {
      setRoot(t);
   }

   public void valueForPathChanged(TreePath path, Object newValue) {
   }

   /**
    * Looks the child up by user object, not by node identity, and gives -1 when either argument is
    * null.
    */
   public int getIndexOfChild(Object parent, Object child) {
	   return parent==null||child==null?-1:((FilterableTreeNode)parent).indexOfUserObject(child);
   }

   public void addTreeModelListener(TreeModelListener l) {
      listenerList.add(TreeModelListener.class, l);
   }

   public void removeTreeModelListener(TreeModelListener l) {
      listenerList.remove(TreeModelListener.class, l);
   }

   /*
    * Notify all listeners that have registered interest for
    * notification on this event type.
    * @see EventListenerList
    */
   public void fireTreeNodesChanged(Object source, Object[] path,
         int[] childIndices,
         Object[] children) {
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      TreeModelEvent e = null;
      // The listener list holds class and listener pairs, so this steps by two from the last pair,
      // notifying the newest listener first, and builds the event only once.
      for (int i = listeners.length-2; i>=0; i-=2) {
         if (listeners[i]==TreeModelListener.class) {
            // Lazily create the event:
            if (e == null)
               e = new TreeModelEvent(source, path,
                     childIndices, children);
            ((TreeModelListener)listeners[i+1]).treeNodesChanged(e);
         }
      }
   }

   public void fireTreeStructureChanged(Object source, Object[] path,
         int[] childIndices,
         Object[] children) {
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      TreeModelEvent e = null;
      for (int i = listeners.length-2; i>=0; i-=2) {
         if (listeners[i]==TreeModelListener.class) {
            // Lazily create the event:
            if (e == null)
               e = new TreeModelEvent(source, path,
                     childIndices, children);
            ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
         }
      }
   }


   /*
    * Return the child of the parent at the given index
    */
   public Object getChild(Object parent, int index) {
	   return ((FilterableTreeNode)parent).getChildAt(index);
   }

   public int getChildCount(Object parent) {
	   return ((FilterableTreeNode)parent).getChildCount();
   }

   public boolean isLeaf(Object node) {
	   return ((FilterableTreeNode)node).isLeaf();
   }

   public int getColumnCount() {
      return columnNames.length;
   }

   /**
    * Range checks use columnClasses, so columnNames and columnIds must be at least as long as
    * columnClasses.
    */
   public String getColumnName(int column) {
	   if (columnClasses!=null && column>=0&&column<columnClasses.length){
		   return columnNames[column];
	   }
	   return null;
   }

   public String getColumnId(int column) {
	   if (columnClasses!=null && column>=0&&column<columnClasses.length){
		   return columnIds[column];
	   }
	   return null;
   }

   public Class getColumnClass(int column) {
	   if (columnClasses!=null && column>=0&&column<columnClasses.length){
		   return columnClasses[column];
	   }
	   return null;
   }

   /**
    * Returns null when the node has no user object, the getter is missing, or the getter throws;
    * every failure is swallowed.
    */
   public Object getFieldValue(Object node, int col) {
	   try{
		  Object value=((FilterableTreeNode)node).getUserObject();
			if (value==null){
			   return null;
			}
			Method m=value.getClass().getMethod(getterNames[col]);
			if (m==null){
				return null;
			}else{
				return m.invoke(value);
			}
	   }catch (Throwable t){
		   return null;
	   }
   }

   /**
    * A column can be edited only when its setter name is non-null; a null setterNames array makes
    * every column read-only.
    */
   public boolean isEditableColumn(Object object, int column) {
	   return setterNames!=null&&setterNames[column]!=null;
   }

   /**
    * Looks for a one-argument public method named by the column's setter, converting the value
    * when its type does not match: an empty string becomes null, anything else goes through the
    * parameter type's String constructor. A primitive parameter type has no such constructor, so
    * that call throws, is caught and printed, and no change event fires.
    */
   public void setFieldValue(Object val, Object node, int col) {
	   boolean mNotFound=false;
	   try {
		   Object value=((FilterableTreeNode)node).getUserObject();
		   Method[] mArr=value.getClass().getMethods();
		   // Scans from the end and stops at the first matching one-argument overload, so the
		   // order getMethods returns decides which overload is used.
		   for (int j=mArr.length-1;j>=0;j--){
			   if (mArr[j].getName().equals(setterNames[col])){
				   if (mArr[j].getParameterTypes()!=null&&mArr[j].getParameterTypes().length==1){
					   Class clazz=mArr[j].getParameterTypes()[0];
					   if (!clazz.isInstance(val)){
						   if (val instanceof String&&((String)val).length()==0){
							   val=null;
						   }else{
							   Constructor c=clazz.getConstructor(new Class[]{String.class});
							   if (c!=null){
								   val=c.newInstance(new Object[]{val});
							   }else{
								   val=null;
							   }
						   }
					   }
					   mArr[j].invoke(value, new Object[]{val});
					   mNotFound=true;
					   break;
				   }
			   }
		   }
	   }catch(Throwable t) {
		   System.out.println("exception: " + t);
	   }
	   // Despite its name, mNotFound is true only when a setter was invoked, and listeners are
	   // told only then.
	   if (mNotFound) {
			//if we changed anything, send a notification to refresh the model
			FilterableTreeNode parent = (FilterableTreeNode) ((FilterableTreeNode) node).getParent();
			// The path ends at the parent, and the changed child is given by its index under that
			// parent.
			this.fireTreeNodesChanged(this, getNodePath(parent),
					new int[] { getIndexOfChild(parent, node) },
					new Object[] {node });
		}
   }

   public FilterableTreeNode[] getNodePath(FilterableTreeNode node) {
	   return buildNodePath(node, 0);
   }

   /**
    * Builds the path root-first by recursing toward the root while counting depth; the array is
    * sized at the top and each level writes its node at length minus its count. Example: leaf at
    * depth 2 gives length 3, with root at 0, parent at 1 and leaf at 2.
    */
   private FilterableTreeNode[] buildNodePath(FilterableTreeNode node,
		                                          int successiveLeft) {

	   FilterableTreeNode[] basePath;
	   if (node==null){
           // A null starting node yields null, while reaching null above a node that is not root
           // gives an array whose first slots stay null.
           if (successiveLeft==0){
   	        return null;
           }else{
        	   basePath=new FilterableTreeNode[successiveLeft];
           }
	   }else{
		   int newCount=successiveLeft+1;
		   if (node==root){
			   basePath=new FilterableTreeNode[newCount];
		   }else{
			   basePath=buildNodePath((FilterableTreeNode) node.getParent(), newCount);
		   }
		   // newCount is this node's distance from the end, so deeper nodes land further right.
		   basePath[basePath.length-newCount]=node;
	   }
	   return basePath;
   }

}
