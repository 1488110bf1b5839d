package acme;

/**
 * Index tables of the statistics columns and of the status and priority codes.
 */
public interface IndexTables
{
}
