package com.zenrano.xstudio.gui;

/**
 * The preloaded icons under the name the list panels use for them: ElementIconLoader's
 * getPreloadedIcon.
 */
public class IconRepository extends ElementIconLoader
{
    /**
     * Private, so no instance is made outside this class.
     */
    private IconRepository()
    {
    }
}
