package acme;

/**
 * Marker interface of the server handlers and engines that query defects, requirements and
 * coverage; it declares nothing.
 */
public interface DefectQuerySupport
{
}
