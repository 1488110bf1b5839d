package acme;

/**
 * Marker interface of the tree, status and priority icon setters
 * (com.zenrano.xstudio.gui.TreeFilterOwner); it declares nothing.
 */
public interface GuiConstants
{
}
