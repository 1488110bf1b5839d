package acme;

/**
 * Marker interface of the panels whose charts can be exported; it declares nothing.
 */
public interface ChartExporter
{
}
