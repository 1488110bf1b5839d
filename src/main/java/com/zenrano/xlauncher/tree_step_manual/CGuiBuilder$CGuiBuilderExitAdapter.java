/*
 * Window listener that turns a close request into a launcher flag: windowClosing logs to stderr
 * and marks the launcher ready to be finalized, without closing anything itself.
 */
package com.zenrano.xlauncher.tree_step_manual;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CGuiBuilder$CGuiBuilderExitAdapter
  extends WindowAdapter
{
  private final CLauncherImpl launcher;
  final CGuiBuilder builder;
  
  public CGuiBuilder$CGuiBuilderExitAdapter(CGuiBuilder builder, CLauncherImpl launcher)
  {
    this.builder = builder;
    this.launcher = launcher;
  }
  
  public void windowClosing(WindowEvent evt)
  {
    System.err.println("redirecting dialog close event to submit()...");
    this.launcher.setReadyToBeFinalized(true);
  }
}
