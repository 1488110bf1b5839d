/*
 * Declares what a selection source provides: a TreeFactory, a ParamContainer, the selected count,
 * and vectors of the selected ids and instance counts.
 */
package acme;

import java.util.Vector;

public abstract interface NodeSelectionSource
{
  public abstract TreeFactory getRootNode();

  public abstract ParamContainer getTreeFactory();

  public abstract int getSelectedCount();

  public abstract Vector getSelectedIds();

  public abstract Vector getInstanceCounts();
}
