package acme;

/**
 * Marker interface of the engines that give the dashboard trees to the REST handlers; it declares
 * nothing.
 */
public interface DashboardProvider
{
}
