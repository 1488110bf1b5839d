/*
 * Connects to the REST server at startup after checking the application configuration, and reports
 * failures in a dialog. connectWithDefaults reads the default credentials from
 * AppContext.applicationConfigBackup and hands them to connectRestServer. connectRestServer stops
 * with STATUS_ERROR when the properties are missing or invalid; otherwise it sets the default
 * timezone and returns the status from XStudioRestApi.authenticate. showErrorDialog picks the
 * owning frame by AppContext.showGrid and falls back to standard error when no display is
 * available.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio_agent.gui.standard.CAgentStandardMain;

import java.awt.HeadlessException;

public class StartupUtils implements BugTrackerConnector, SizeConstants, NumericValues
{
    /**
     * The configuration checks in connectRestServer return STATUS_ERROR; any other result is
     * whatever the authenticate call returns.
     */
    public static short STATUS_OK = 0;
    public static short STATUS_ERROR = 1;
    public static short STATUS_WARNING = 2;

    public static short connectWithDefaults( )
    {
        String username = AppContext.applicationConfigBackup.getRestApiDefaultUsername( );
        String password = AppContext.applicationConfigBackup.getRestApiDefaultPassword( );

        return connectRestServer( username, password );
    }

    /*
     * Authenticate with rest server
     */
    public static short connectRestServer( String username, String password )
    {
        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "connecting to the REST server..." );

        // default configuration file
        if( AppContext.applicationConfigBackup.getProperties( ) == null )
        {
            // Missing properties end the attempt here, before the validity check, the timezone
            // change and authentication.
            showErrorDialog( AppContext.localization.getTerm( "error.title.Missing_file" ),
                             AppContext.localization.getTerm( "error.content._Missing_file", "xstudio.conf" ),
                             AppContext.localization.getTerm( "error.resolution.Reinstall_xstudio" ) );

            return STATUS_ERROR;
        }

        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "property file found" );

        // wrong file
        if( !AppContext.applicationConfigBackup.isValid( ) )
        {
            showErrorDialog( AppContext.localization.getTerm( "error.title.Corrupted_file" ),
                             AppContext.localization.getTerm( "error.content._Corrupted_file", "xstudio.conf" ),
                             AppContext.localization.getTerm( "error.resolution.Reinstall_xstudio" ) );

            return STATUS_ERROR;
        }

        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "valid property file" );
        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting default timezone..." );
        // Reached only when both checks pass, so a bad configuration leaves the default timezone
        // as it was.
        CCalendarUtils.setDefaultTimezone( AppContext.applicationConfigBackup.getDatesReferenceTimezone( ) );

        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "--------------------------------------------------------------------" );
        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "REST API base url: \"" + AppContext.applicationConfigBackup.getRestApiBaseUrl( ) + "\"" );
        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "REST API username: \"" + username + "\"" );
        // The password itself is not traced here; a fixed mask is written in its place.
        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "REST API password: \"******\"" );

        return XStudioRestApi.authenticate( AppContext.applicationConfigBackup.getRestApiBaseUrl( ), username, password );
    }

    /*
     * Show an error dialog.
     */
    public static void showErrorDialog( String title, String content, String resolution )
    {
        // falls back to stderr when no display is available
        try
        {
            // With showGrid set, the splash and settings windows are disposed and their static
            // references cleared before the message is shown on the main frame. Otherwise the
            // agent's root frame hosts the message.
            if( AppContext.showGrid )
            {
                if( CStudioMain.splashScreen != null )
                {
                    CStudioMain.splashScreen.getWindow( ).dispose( );
                    CStudioMain.splashScreen = null;
                }

                if( CStudioMain.settingsScreen != null )
                {
                    CStudioMain.settingsScreen.getDialog( ).dispose( );
                    CStudioMain.settingsScreen = null;
                }

                CUtils.showErrorMessage( CStudioMain.getMainFrame( ), title, content, resolution, 0 );
            }
            else
            {
                CUtils.showErrorMessage( CAgentStandardMain.getRootFrame( ), title, content, resolution, 0 );
            }
        }
        catch( HeadlessException e )
        {
            // Without a display the three parts go to standard error as one line: "title: content
            // --> resolution".
            System.err.println( title + ": " + content + " --> " + resolution );
        }
    }
}
