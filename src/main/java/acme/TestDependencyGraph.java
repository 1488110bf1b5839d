/*
 * Builds a directed graph of tests from two XML lists, one of vertices and one of dependency
 * links. Callers can then list the tests caught in dependency cycles, or get the tests as XML in
 * dependency order. Vertices must be inserted before edges, because edges are resolved through the
 * unique-id index that insertVertices fills; the constructor calls them in that order.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.jgrapht.alg.CycleDetector;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.TopologicalOrderIterator;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestDependencyGraph  implements ImportTask {

   DefaultDirectedGraph graph = new DefaultDirectedGraph(DefaultEdge.class);
   /**
    * Maps each unique id to its vertex. It is replaced on each insertVertices call, so vertices
    * from an earlier call stay in the graph but can no longer be found by insertEdges.
    */
   private Hashtable vertexIndex; 

   public TestDependencyGraph(Node vertices, Node edges) {
      insertVertices(vertices);
      insertEdges(edges);
   }

   public void insertVertices(Node vertices) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cyclic finder ]  ", "insert vertices...");

      vertexIndex = new Hashtable();
      NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(vertices, "object");
      for (int i=0; i<list.getLength(); i++) {
         ExecutableNode vertex = XmlNodeDecoder.parseExecutableNode(list.item(i));
         graph.addVertex(vertex);
         vertexIndex.put(vertex.getUniqueId(), vertex);
      }
   }

   public void insertEdges(Node edges) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cyclic finder ]  ", "insert edges...");      
      
      NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(edges, "object");
      for (int i=0; i<list.getLength(); i++) {
         TestLinkData link = XmlNodeDecoder.parseNodeLink(list.item(i));
         // Both ends are turned into the same unique-id form used as keys in insertVertices.
         String from = NodeInfo2.uniqueIdFor(link.getSourceType(), link.getSourceId());
         String to = NodeInfo2.uniqueIdFor(link.getDestinationType(), link.getDestinationId());
         ExecutableNode source = (ExecutableNode) vertexIndex.get(from);
         ExecutableNode destination = (ExecutableNode) vertexIndex.get(to);
         // A link naming a test outside the vertex list is dropped silently. DefaultDirectedGraph
         // allows self-loops but not parallel edges, so a repeated link adds nothing.
         if (source != null && destination != null) {
            graph.addEdge(source, destination);
         }
      }
   }

   public Vector findCycleIds() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cyclic finder ]  ", "searching for cycles in dependencies...");
      
      Vector ids = new Vector();
      CycleDetector detector = new CycleDetector(graph);
      if (detector.detectCycles()) {
         Set vertices = detector.findCycles();
         CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cyclic finder ]  ", "All vertices involved in cycles: " + vertices);
         // Each pass takes one cyclic vertex, fetches every cycle vertex connected to it, and
         // removes them all. For example, with A→B→A and C→C, the first pass on A adds the ids of
         // A and B, and the second adds C. The picked vertex is in its own result, so the loop
         // always shrinks the set.
         while (!vertices.isEmpty()) {
            ExecutableNode vertice = (ExecutableNode) vertices.iterator().next();
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cyclic finder ]  ", "New vertice involved in a cycle: " + vertice);
            Set subVertices = detector.findCyclesContainingVertex(vertice);
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cyclic finder ]  ", "Sub-vertice: " + subVertices);
            for (Iterator it = subVertices.iterator(); it.hasNext();) {
               ExecutableNode subVertice = (ExecutableNode) it.next();
               vertices.remove(subVertice);
               ids.add(subVertice.getId());
            }
         }
      }

      return ids;
   }


   public String buildOrderedXml() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cyclic finder ]  ", "ordering test per dependencies...");
      
      // Each edge runs from source to destination, so a link's source test is emitted before its
      // destination.
      TopologicalOrderIterator it = new TopologicalOrderIterator(graph);
      StringBuffer buff = new StringBuffer();
      while (it.hasNext()) {
         ExecutableNode vertex = (ExecutableNode) it.next();
         // Names and paths are escaped for attribute values; id, unique id and kind are written as
         // they are.
         buff.append("<object type=\"test\" id=\"" + vertex.getId() + "\" path=\"" + CTextUtils.escapeAttributeString(vertex.getName3()) + "\" name=\"" + CTextUtils.escapeAttributeString(vertex.getName()) + "\" testUniqueId=\"" + vertex.getUniqueId() + "\" priority=\"" + vertex.getKind() + "\"/>");
         System.out.println(vertex);
      }
      return buff.toString();
   }

}
