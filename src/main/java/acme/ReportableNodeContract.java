/*
 * Declares no members; implementers gain only what LogConstants2 provides.
 */
package acme;

public interface ReportableNodeContract extends LogConstants2 {
}
