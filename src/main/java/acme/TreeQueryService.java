/*
 * Declares no members of its own and only extends TreeNodeSource2.
 */
package acme;

public interface TreeQueryService extends TreeNodeSource2 {
}
