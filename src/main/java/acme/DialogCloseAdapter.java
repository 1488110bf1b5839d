/*
 * Sends a dialog's window-closing event to the cancel method of a CreateExploratorySessionPanel.
 * Closing the window through its frame therefore takes the same path as pressing cancel.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class DialogCloseAdapter
 *
 */
public class DialogCloseAdapter extends WindowAdapter
{
   //~ Instance fields ///////////////////////////////////////////////////////////////////////////
   final PanelNavigator                  dialog;
   private final CreateExploratorySessionPanel      panel;

   //~ Constructors //////////////////////////////////////////////////////////////////////////////
   /** Creates new DialogCloseAdapter
     *
     */
   public DialogCloseAdapter(
                     PanelNavigator      dialog,
                     CreateExploratorySessionPanel panel)
   {
      // The dialog is stored here, but windowClosing reads only the panel.
      this.dialog = dialog;
      this.panel  = panel;
   }

   //~ Methods ///////////////////////////////////////////////////////////////////////////////////
   @Override
   public void windowClosing(
                             WindowEvent we)
   {
      CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "redirecting dialog close event to cancel()...");
      // Any cleanup and disposal happen inside cancel, not in this adapter.
      panel.cancel();
   }
}
