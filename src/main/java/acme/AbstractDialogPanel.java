/*
 * Base dialog panel holding a tree manager, a panel type and a control bar; cancel and submit do
 * nothing here.
 */
package acme;

public class AbstractDialogPanel extends ResultsTabsPanel {
  protected ObjectTreeManager treeFactory;
  protected short panelType;
  protected ControlBar buttonBar;

  @Override
  public void cancel() {
  }

  @Override
  public void submit() {
  }

  public ControlBar getButtonBar() {
    return buttonBar;
  } // getButtonBar

}
