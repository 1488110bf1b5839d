/*
 * Shows a confirmation message for deleting the configuration currently held at one category index
 * of a ConfigurationPanel, with a button bar below it. On submit it deletes that configuration by
 * category name and configuration name. When the delete succeeds it asks the owner to rebuild the
 * category tab, then clears its buttons and closes itself through PanelNavigator. Cancel only
 * clears and closes.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteConfigurationPanel2 extends ResultsTabsPanel
{

    private final ControlBar buttonBar;
    private final ConfigurationPanel owner;
    private final int index;
    private final String categoryName;

    public DeleteConfigurationPanel2(ConfigurationPanel o, int i, String cn)
    {
        // The new panel is attached to the same tree node as the owner's parent panel.
        super(o.getParentPanel().getTreeTableNode());

        this.owner = o;
        this.index = i;
        this.categoryName = cn;

        buttonBar = new ControlBar(0L + 1L + 2L, this);

        // The HTML message embeds a CSS block scaled by the horizontal scale factor and the stored
        // font size.
        final JLabel message = new JLabel("<html><head>"
                + CStyleUtils.scaleCss(
                AppSettings.scaleX,
                AppContext.applicationConfigBackup.fontSize,
                "   <style TYPE=\"text/css\">\n"
                        + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
                        + "   </style>\n"
        )
                + "</head><body>"
                + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_configuration") + "<br/>"
                + "<br/>"
                + AppSettings.localization.getTerm("warning.risk.delete_configuration") + "</body></html>"
        );

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        core.add(message, BorderLayout.NORTH);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup()
    {
        CTraceUtils.trace(
                (short) 3,
                AppContext.traceLevel, true,
                "[panel del conf]  ", "disposing all internal components of CPanel_DeleteConfiguration...");
        this.buttonBar.getButtonPanel().removeAll();
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                "[panel del conf]  ", "cancel pressed");
        cleanup();

        PanelNavigator.disposeDeleteConfiguration();
    }

    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                "[panel del conf]  ", "submit pressed");

        // The name is read at submit time, so it is whatever configuration the owner holds for
        // this index at that moment.
        String configLabel = owner.getConfigurationName(index);

        int confId = ServiceLocator.getDeleter().deleteConfiguration(categoryName, configLabel);

        // -1 signals a failed delete; only a successful one triggers resetCategory, which reloads
        // the list and selects the first entry.
        if (confId != -1)
        {
            owner.resetCategory(index);
        }

        cleanup();
        PanelNavigator.disposeDeleteConfiguration();
    }

    public ControlBar getButtonBar()
    {
        return buttonBar;
    }
}
