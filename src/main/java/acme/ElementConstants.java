package acme;

/**
 * Marker interface of the icon loader (com.zenrano.xstudio.gui.ElementIconLoader); it declares
 * nothing.
 */
public interface ElementConstants
{
}
