package acme;

import javax.swing.tree.TreeModel;

/**
 * Marker interface for tree models.
 */
public interface ColumnTypeMarker
    extends TreeModel
{
}
