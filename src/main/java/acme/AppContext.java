package acme;

/**
 * The global settings holder under the name most of the client reads it by: every static member
 * is AppSettings' own, reached through this name.
 */
public class AppContext extends AppSettings
{
}
