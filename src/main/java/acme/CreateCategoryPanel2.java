/*
 * Dialog panel that asks for one name through a single mandatory text field, built from an inline
 * XML form, with a control bar beneath it. Submitting an empty name shows an error and leaves the
 * panel open. A non-empty name is passed to the callback's addProcess, after which the panel
 * clears its components and is closed through PanelNavigator; cancel takes the same closing steps
 * without the hand-over.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Panel asking for the name of a new category
 */

public class CreateCategoryPanel2
    extends ResultsTabsPanel {

    private final FormPanel form;
    private final ControlBar buttonBar;
    private final MemoryProcessPanel callback;

    /**
     * Constructor
     */
    public CreateCategoryPanel2 (final MemoryProcessPanel callback) {

        this.callback = callback;
        
        // The sum is 3, the same value the scan panel passes to its ControlBar.
        long buttonsToShow = 0L + 1L + 2L;

        // create control bar
        buttonBar = new ControlBar (buttonsToShow, this);

        // create the form panel
        final String message = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form><formItem type=\"string\" id=\"0\" name=\"" + AppSettings.localization.getTerm ("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/></form>";
        // The XML declaration is not a DOM child, so getFirstChild yields the form element; the
        // item id 0 in it is the index that submit reads back through getItemValue(0).
        final Node formNode = CXmlDocumentFactory.createXMLDoc (message).getFirstChild();
        form = new FormPanel(this, null, formNode);

        // create the core panel
        core = new JPanel (new BorderLayout ());
        core.setBorder (BorderFactory.createEmptyBorder (2, 2, 2, 2));

        // add the control panel
        core.add (form.getRootPanel(), BorderLayout.CENTER);
        core.add (buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    // cleans up
    @Override
    public void cleanup() {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "[panel crt cat ]  ", "disposing all internal components of CPanel_CreateCategory...");
        // Only the child components of the form and button panels are removed; closing the dialog
        // itself is left to PanelNavigator.
        form.getRootPanel().removeAll();
        buttonBar.getButtonPanel().removeAll();
    }

    // cancel
    @Override
    public void cancel() {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "[panel crt cat ]  ", "cancel pressed");
        cleanup();
        PanelNavigator.disposeCreateProcess();
    }

    // submit
    @Override
    public void submit() {

        CTraceUtils.trace (
                (short) 3,
                AppContext.traceLevel,
                true,
                "[panel crt cat ]  ",
                "submit pressed");

        String newLabel = form.getItemValue(0);
        // Only the empty string is rejected here, so a name made only of spaces passes through to
        // the callback.
        if (newLabel.length() == 0) {
            CUtils.showErrorMessage (
                core,
                AppContext.localization.getTerm("error.title.Invalid_name"),
                AppContext.localization.getTerm("error.content.Empty_name"),
                AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                0
            );
            
        // if yes, hand the name over
        } else {
            // The name reaches the callback first; cleanup and disposal run only on this branch,
            // so a rejected name keeps the dialog open for correction.
            callback.addProcess(newLabel);
            cleanup();
            PanelNavigator.disposeCreateProcess();
            
        }
    }


  /**
   * Basic getters
   */

  public ControlBar getButtonBar() {
    return buttonBar;
  }


  /**
   * Returns the form
   */
  public FormPanel getForm() {
    return form;
  }

}
