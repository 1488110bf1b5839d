package acme;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Impl du visualisateur de graphe d'exploration
 *
 */
public class ObjectGraphView extends JGraph implements GraphModelListener {

   private Node xmlNodeList;
   private Node xmlLinkList;
   private Vector selectedIds;
   private boolean inclSelectedOnly;
   protected Image fBackgroundImage = null;
   public GraphModel    model;
   private float zoom = 1f;
   /** Table de recherche des cellules suivant le id de l'objet */
   private final Hashtable cellsById;

   public ObjectGraphView() {
      cellsById = new Hashtable();
   }

   /**
    * Chargement du visualisateur de graphe d'exploration
    * @param nodeList Node
    * @param linkList Node
    * @param selectedIds Vector
    * @param inclSelectedOnly boolean
    * @param layout JGraphLayout
    */
   public void load(Node nodeList, Node linkList, Vector selectedIds, boolean inclSelectedOnly, JGraphLayout layout) {

      // The XML nodes and selection are kept so insertNodes and insertEdges can read them; both
      // must run after the new model is set.
      this.xmlNodeList = nodeList;
      this.xmlLinkList = linkList;
      this.selectedIds = selectedIds;
      this.inclSelectedOnly = inclSelectedOnly;

      // A fresh model on each load drops the cells of any earlier graph, and cellsById is
      // cleared so no entry from a previous load remains reachable by id.
      cellsById.clear();
      model = new DefaultGraphModel();
      model.addGraphModelListener(this);

      setModel(model);
      // Vertices must be inserted before edges, because insertEdges finds endpoints through
      // cellsById and getPort, which only sees cells already in the model.
      insertNodes();
      insertEdges();
      setBackground(IConstantsStyle.COLOR_GRAPH_BG); // Set Background Color
      clearSelection();
      getGraphLayoutCache().reload();
      setBackgroundImage(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("PANEL_BACKGROUND").getImage());
      setZoom(.75f);

      // Layout
      JGraphFacade facade = new JGraphFacade(this); // Creates a wrapper object for layout
      // The layout runs on the cells already in the cache and its result is applied as one nested
      // edit; it must come after reload so every inserted cell has a view.
      layout.run(facade); // Run the layout
      Map nested = facade.createNestedMap(true, true); // Obtain a map of the resulting attribute changes
      getGraphLayoutCache().edit(nested); // Apply the results
   }

   /**
    * Chargement du noeuds graphique
    */
   public void insertNodes() {

      Map              attributeMap = new Hashtable();

      Hashtable        nodeStyle = new Hashtable();
      Hashtable        selectedNodeStyle = new Hashtable();

      GraphConstants.setBounds(nodeStyle, new Rectangle(100, 20));
      GraphConstants.setOpaque(nodeStyle, true);
      GraphConstants.setBorder(nodeStyle, BorderFactory.createLineBorder(IConstantsStyle.COLOR_VERY_DARK_BLUE, 1));
      GraphConstants.setBackground(nodeStyle, IConstantsStyle.COLOR_DARK_BLUE);

      GraphConstants.setBounds(selectedNodeStyle, new Rectangle(100, 20));
      GraphConstants.setOpaque(selectedNodeStyle, true);
      GraphConstants.setBorder(selectedNodeStyle, BorderFactory.createLineBorder(IConstantsStyle.COLOR_DARK_ORANGE, 2));
      GraphConstants.setBackground(selectedNodeStyle, IConstantsStyle.COLOR_LIGHT_ORANGE);

      // Every "object" child becomes a vertex unless inclSelectedOnly is set, in which case only
      // ids in selectedIds are kept; an empty list inserts no vertices.
      NodeList nodeArray = CXmlDocumentFactory.getNodeObjListFromXPath(this.xmlNodeList, "object");
      Vector    vertexsNode = new Vector();

      String legend = "";
      for (int i = 0; i < nodeArray.getLength(); i++) {
         NodeInfo2 entity = XmlNodeDecoder.parseTypedReference(nodeArray.item(i));
         // selectedIds is read even when inclSelectedOnly is false, so it must not be null in
         // either mode.
         if (inclSelectedOnly == false || this.selectedIds.contains(entity.getId())) { // Si tous les noeuds ou bien ceux dont l'utilisateur l'a décidé
            legend = entity.toString();
            DefaultGraphCell cell = new DefaultGraphCell(legend);
            vertexsNode.add(cell);
            if (this.selectedIds.contains(entity.getId())) {
               // un noeud sélectionné est dessiné différemment
               attributeMap.put(cell, selectedNodeStyle);
            } else {
               attributeMap.put(cell,nodeStyle);
            }

            // Add a Floating Port
            DefaultPort port = new DefaultPort();
            // The single child port is what getPort returns and what edges connect to; a vertex
            // without it cannot take edges.
            cell.add(port);
            port.setParent(cell);

            // stockage des vertex créés
            this.cellsById.put(entity.getUniqueId(), cell);
         }
      }
      // Insert the Vertex
      this.model.insert(this.toCellArray(vertexsNode), attributeMap, null, null, null);
   }

   /**
    * Chargement des liens graphiques.
    */
   public void insertEdges() {

      Map              attributeMap = new Hashtable();

      Hashtable        edgeStyle = new Hashtable();
      Hashtable        selectedEdgeStyle = new Hashtable();

      GraphConstants.setLineEnd(edgeStyle, GraphConstants.ARROW_CLASSIC);
      GraphConstants.setLineBegin(edgeStyle, GraphConstants.ARROW_NONE); // None
      GraphConstants.setLineColor(edgeStyle, IConstantsStyle.COLOR_VERY_DARK_BLUE);
      GraphConstants.setEndFill(edgeStyle, true);

      GraphConstants.setLineEnd(selectedEdgeStyle, GraphConstants.ARROW_CLASSIC);
      GraphConstants.setLineBegin(selectedEdgeStyle, GraphConstants.ARROW_NONE); // None
      GraphConstants.setLineColor(selectedEdgeStyle, IConstantsStyle.COLOR_DARK_ORANGE);
      GraphConstants.setEndFill(selectedEdgeStyle, true);

      // Endpoints are looked up by type and id, the same key NodeInfo2 gives through getUniqueId
      // when the vertex was stored.
      NodeList nodeArray = CXmlDocumentFactory.getNodeObjListFromXPath(this.xmlLinkList, "object");
      Vector    edges = new Vector();
      ConnectionSet cs = new ConnectionSet();
      for (int i = 0; i < nodeArray.getLength(); i++) {
         TestLinkData entity = XmlNodeDecoder.parseNodeLink(nodeArray.item(i));
         GraphCell originObject =  (GraphCell) this.cellsById.get(NodeInfo2.uniqueIdFor(entity.getSourceType(), entity.getSourceId()));
         GraphCell destObject = (GraphCell) this.cellsById.get(NodeInfo2.uniqueIdFor(entity.getDestinationType(), entity.getDestinationId()));

         // Si tous les noeuds ou bien ceux dont l'utilisateur l'a décidé
         if (inclSelectedOnly == false || (originObject != null && destObject != null)) {
            DefaultEdge edge = new DefaultEdge(entity);
            edges.add(edge);
            int source = entity.getSourceId();
            int target = entity.getDestinationId();
            // Selection here is tested on the raw source and destination ids, not the typed unique
            // id used to find the cells.
            if (this.selectedIds.contains(source) && this.selectedIds.contains(target)) {
               // un lien relié à deux noeuds sélectionnés est dessiné différemment
               attributeMap.put(edge, selectedEdgeStyle);
            } else {
               attributeMap.put(edge, edgeStyle);
            }
            cs.connect(edge, getPort(originObject), getPort(destObject));
         }
      }
      this.model.insert(this.toEdgeArray(edges), attributeMap, cs, null, null);
   }

   /**
    * Sert à transformer une liste de cellules en un tableau.
    * @param entityVector Vector
    * @return DefaultGraphCell[]
    */
   public static DefaultGraphCell[] toCellArray(Vector entityVector) {
      // The inner loop fills every slot on the first outer pass, so the result holds the vector's
      // elements in order; an empty vector gives an empty array.
      DefaultGraphCell[] entityArray = new DefaultGraphCell[entityVector.size()];
      for (Enumeration e = entityVector.elements(); e.hasMoreElements(); ) {
         for (int i = 0; i < entityVector.size(); i++)
            entityArray[i] = (DefaultGraphCell) e.nextElement();
      }
      return entityArray;
   }

   /**
    * Sert à transformer une liste de liens en un tableau.
    * @param entityVector Vector
    * @return DefaultEdge[]
    */
   public static DefaultEdge[] toEdgeArray(Vector entityVector) {
      // Same filling as toCellArray: one pass of the inner loop copies all edges in order.
      DefaultEdge[] entityArray = new DefaultEdge[entityVector.size()];
      for (Enumeration e = entityVector.elements(); e.hasMoreElements(); ) {
         for (int i = 0; i < entityVector.size(); i++)
            entityArray[i] = (DefaultEdge) e.nextElement();
      }
      return entityArray;
   }

   /** Returns the first child port of the vertex, or null */
   Port getPort(Object vertex) {
      // Returns the first child only; vertices built here have exactly one port. A cell not in the
      // model, or null, yields null.
      if (this.model.contains(vertex)) {
         for (int i = 0; i < this.model.getChildCount(vertex); i++) {
            return (Port) this.model.getChild(vertex, i);
         }// End of For
      }// end of if
      return null;
   }


   /** Model changes are ignored
    *  @param evt the event
    */
   public void graphChanged(GraphModelEvent evt) {
   }

   /** Set the background image to be drawn
    *  @param g the image
    */
   public void setBackgroundImage(Image g) {
      fBackgroundImage = g;
   }

   /**
    * Return the background image
    */
   public java.awt.Image getBackgroundPicture() {
      return fBackgroundImage;
   }

   /**
    * Change le zoom du graphe
    * @param zoom float
    */
   public void setZoom(float zoom) {
      this.zoom = zoom;
   }

   /**
    * Return le zoom
    */
   public float getZoom() {
      return this.zoom;
   }

   @Override
   public void updateUI() {
      // Installs the UI that paints fBackgroundImage; invalidate asks for a new layout after the
      // UI change.
      setUI(new BackgroundGraphUI());
      this.invalidate();
   }
}
