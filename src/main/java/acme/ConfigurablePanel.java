package acme;

import java.awt.Component;

/**
 * A coverage sub-panel (tree or list of linked items) that reports how many levels/items it shows,
 * so the owner can word its summary ("n requirements ...").
 */
public interface ConfigurablePanel
{
    /** number of items (or levels) the panel shows; 0 when empty. */
    int getLevel();

    Component getPanel();

    Component getMainPanel();

    void release();
}
