/*
 * A default JFreeChart XY item renderer that overrides no drawing behaviour and only stores the
 * CampaignProgressDetails passed to its constructor.
 */
package acme;

import org.jfree.chart.renderer.xy.StandardXYItemRenderer;

public class SeriesItemRenderer
        extends StandardXYItemRenderer
{

    // external data members
    // ---------------------

    final CampaignProgressDetails owner;


    // constructors
    // ------------

    public SeriesItemRenderer(CampaignProgressDetails _owner)
    {
        super();

        this.owner = _owner;
    }
}
