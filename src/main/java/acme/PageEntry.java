/*
 * Immutable pairing of a page number with a node. toString prints both, for example "page [3] "
 * followed by the node's own text.
 */
package acme;

public class PageEntry {
   public PageEntry(short pPageNumber, NodeInfo2 pNode) {
      pageNumber = pPageNumber;
      node = pNode;
   }

   public short getPageNumber() {
      return pageNumber;
   }

   public NodeInfo2 getNode() {
      return node;
   }

   @Override
   public String toString() {
      return "page [" + pageNumber + "] " + node;
   }

   private final short pageNumber;
   private final NodeInfo2 node;
}
