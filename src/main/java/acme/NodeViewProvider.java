package acme;

/** Returns the renderer and the model of a tree node.*/
public interface NodeViewProvider
{
  /** The renderer for this node.*/
  ResultsStats getRenderer();
  /** Item that this node points to.*/
  ItemSnapshot getModel();
}
