package acme;

/**
 * Column class of the tree-table columns shown as an icon.
 */
public interface IconValueType
{
}
