/*
 * Declares one no-argument refresh method that implementing classes must provide.
 */
package acme;

public interface Refreshable
{

    public void refresh();


}
