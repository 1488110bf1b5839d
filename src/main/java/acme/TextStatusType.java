package acme;

/**
 * Column class of the tree-table columns shown as a status text.
 */
public interface TextStatusType
{
}
