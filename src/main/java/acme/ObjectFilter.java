package acme;

/**
 *  Callback interface for the filtering of objects.
 *
 */
public interface ObjectFilter {
   /**
    * Filter used when callers supply none.
    */
   ObjectFilter DEFAULT = new AcceptAllFilter();
   /**
    * Returns true for objects that pass the filter.
    */
   boolean accepts(Object o);
}
