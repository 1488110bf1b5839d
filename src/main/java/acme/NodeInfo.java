/*
 * Holds a key, display label and description for one entry, together with the DeleteOldDataPanel
 * it belongs to.
 */
package acme;

public class NodeInfo  {
        public String key;
        public String label;
        public String description;
        final DeleteOldDataPanel owner;

        public NodeInfo(DeleteOldDataPanel owner, String key, String label, String description) {
        	this.owner = owner;
            this.key = key;
            this.label = label;
            this.description = description;
        }
}
