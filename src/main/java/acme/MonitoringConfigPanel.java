package acme;

/**
 * The monitoring configuration selector of the session creation dialog: the ConfigSelectPanel
 * (configuration combo, its toolbar and the selected configuration's tree).
 */
public class MonitoringConfigPanel extends ConfigSelectPanel
{
    /**
     * All three arguments go unchanged to ConfigSelectPanel; this class adds no state or
     * behaviour.
     */
    public MonitoringConfigPanel(ResultsTabsPanel aParent, boolean pEditable, boolean pDetailsEnabled)
    {
        super(aParent, pEditable, pDetailsEnabled);
    }
}
