package acme;

/**
 * The monitoring configuration selector of the session copy dialog: the ConfigSelectPanel
 * (configuration combo, its toolbar and the selected configuration's tree).
 */
public class ConfigSelectionPanel extends ConfigSelectPanel
{
    /**
     * Both constructors pass their arguments on to ConfigSelectPanel unchanged.
     */
    public ConfigSelectionPanel(ResultsTabsPanel aParent, boolean pEditable, boolean pDetailsEnabled, Configuration aConfiguration)
    {
        super(aParent, pEditable, pDetailsEnabled, aConfiguration);
    }

    /**
     * No configuration is given here. Which configuration is shown is left to ConfigSelectPanel.
     */
    public ConfigSelectionPanel(ResultsTabsPanel aParent, boolean pEditable, boolean pDetailsEnabled)
    {
        super(aParent, pEditable, pDetailsEnabled);
    }
}
