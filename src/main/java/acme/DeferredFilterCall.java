/*
 * Replaces one filter entry on the owner's host when run, by clearing the entry at the stored
 * index and then adding an entry built from the captured key, value, label, detail, start, count
 * and enabled flag. Every argument is fixed at construction, so the call can be queued and
 * executed later.
 */
package acme;

class DeferredFilterCall implements Runnable {
    final int index;
    final String key;
    final String value;
    final String label;
    final String detail;
    final int start;
    final int count;
    final boolean enabled;
    final IconLoader owner;
    
    DeferredFilterCall(final IconLoader owner, final int index, final String key, final String value, final String label, final String detail, final int start, final int count, final boolean enabled) {
        this.owner = owner;
        this.index = index;
        this.key = key;
        this.value = value;
        this.label = label;
        this.detail = detail;
        this.start = start;
        this.count = count;
        this.enabled = enabled;
    }
    
    @Override
    public void run() {
        this.owner.host.clearFilterEntry(this.index);
        this.owner.host.addFilterEntry(this.key, this.value, this.label, this.detail, this.start, this.count, this.enabled);
    }
}
