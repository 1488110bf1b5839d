package acme;

/**
 * Marker interface (ErrorHandler2 implements it); no caller uses a member of it, so it declares
 * nothing.
 */
public interface Named
{
}
