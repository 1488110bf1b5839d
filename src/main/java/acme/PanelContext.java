/*
 * Gives a dialog panel its selection column list and its owner panel.
 */
package acme;

public interface PanelContext
{
   ColumnListPanel   getSelection();

   ResultsTabsPanel  getOwnerPanel();
}
