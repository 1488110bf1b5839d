package acme;

/**
 * filter that accepts every object
 */

final class AcceptAllFilter implements ObjectFilter {
    @Override
    public boolean accepts(Object value) {
        // Every value passes, including null.
        return true;
    }
}
