/*
 * Declares fifteen accessors that each return a Vector, a refresh() call, and getOwnerPanel() for
 * the ResultsTabsPanel that owns the implementer; the interface keeps no state and needs no call
 * order.
 */
package acme;

import java.util.Vector;

public interface FilterProvider
{
	public Vector getTableU();

	public Vector getTableV();

	public Vector getTableX();

	public Vector getTableY();

	public Vector getTableW();

	public Vector getTableB();

	public Vector getTableC();

	public Vector getTableD();

	public Vector getTableE();

	public Vector getTableF();

	public Vector getTableP();

	public Vector getTableQ();

	public Vector getTableR();

	public Vector getTableS();

	public Vector getTableT();

	public void refresh();

	/** return the panel */
	public ResultsTabsPanel getOwnerPanel();

} // End FilterProvider
