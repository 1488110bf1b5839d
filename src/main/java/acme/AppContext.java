package acme;

/**
 * The global settings holder: every static member is AppSettings' own.
 */
public class AppContext extends AppSettings
{
}
