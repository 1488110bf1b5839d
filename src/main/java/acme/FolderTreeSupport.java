package acme;

/**
 * Marker interface of the engines that build the folder trees of the client; it declares nothing.
 */
public interface FolderTreeSupport
{
}
