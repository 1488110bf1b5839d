package acme;

import java.util.Vector;

/** This interface provides tree items
 *  It is an extension of the {@link TreeSpecHost} interface
 */
public interface TreeNodeSource extends TreeSpecHost
{
   /** returns the tree factory
    *  @return the tree factory
    */
   @Override
   ObjectTreeManager getTreeFactory ();

   /** returns the list of items
    *  @return Vector the list of items
    */
   Vector getItems ();

   /** adds source items to the list
    *  @param i_items the source items
    */
   void setItems ( Vector i_items );

}
