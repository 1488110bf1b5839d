package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.DashboardTrackTreeContainer;
import com.zenrano.xstudio.gui.IconDialog;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static actions of the studio: data imports, schema updates and the
 * various settings and management screens.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread
{
    private static IconDialog defaultDialog;
    private static IconDialog filterReqAttributesWindow;
    private static IconDialog deleteDialog2;
    
    /** parent of the schema update progress. **/
    private static IconDialog schemaUpdateFrame;
    /** parent of the XML data import progress. **/
    private static IconDialog dataImportFrame;

    // excel support 
    private static IconDialog excelImportFrame;

    private static IconDialog internationalizationFrame;
    private static IconDialog purgeFrame;
    private static IconDialog modelsFrame;
    private static IconDialog glossariesFrame;

    protected static ProgressMonitor progressMonitor;
    /** (re)used in the visual update of execution steps of import tasks.**/
    protected static ProgressMonitor importProgressMonitor;
    /** Import worker thread. **/
    protected static CThread workerThread;
    /** Worker thread state. **/
    protected static CThreadState importThreadState;
    protected static Timer        refreshTimer;

    protected static ProgressMonitor exportProgressMonitor;

    protected static SchemaUpdateThread currentView;
    protected static SchemaPatchThread connectionMonitor;
    protected static CThreadState monitorState;
    protected static Timer refreshTimer2;
    
    public static ModifyResultDialog importSession;
    public static ExecutionDetailsFrame importTracker;

    /**
     * Import data from an XML file into the data store.
     *
     * @param dataType type of the data to import
     * @param xmlFile file to read
     * @param algo import algorithm
     * @param create creation flag passed to the import job
     */
    public static void importXmlFile(short dataType,File xmlFile, short algo,boolean create)
    {
        // A file that is empty or contains only whitespace is reported as missing, not as badly
        // formatted.
        String sResult = CFileUtils.FileToString(xmlFile, "UTF-8");
        // null checkings....
        if (sResult.trim().length() <= 0) {
            CUtils.showErrorMessage(AppSettings.rootFrame,
                                    AppSettings.localization.getTerm("error.title.Missing_file"),
                                    AppSettings.localization.getTerm
                                    ("error.content._Missing_file","XML"),
                                    0);
            return;
        }
        // create XML doc from string.. we cannot directly read xmlFile yet,
        // since it might include BOM (byte-order-mark)...
        Document d = CXmlDocumentFactory.createXMLDoc(sResult = CXmlDocumentFactory.removeBOMIfAnyFromXmlContent(sResult));
        if (d == null) {
            CUtils.showErrorMessage(AppSettings.rootFrame,
                                    AppSettings.localization.getTerm("error.title.Invalid_format"),
                                    AppSettings.localization.getTerm("error.content._Invalid_file_format","XML"),
                                    AppSettings.localization.getTerm("error.resolution.Check_your_xml_file"),
                                    0);
            return;
        }
        // adapt root Node & tag name with data type...
        Node rootNode = null;
        NodeList nodes = null;
        // Any dataType other than 2, 3 or 4 leaves nodes null, so the method shows the invalid
        // format error and returns before any job, monitor or timer is created.
        switch (dataType) {
            case 2 :
                rootNode  = CXmlDocumentFactory.getNodeFromXPath(d,"requirements");
                // An XPath starting with // searches the whole document, not only below rootNode.
                // The count therefore covers every requirement element in the file, and it is used
                // only as the progress maximum.
                nodes     = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode,"//requirement");
                break;
            case 3 :
                rootNode  = CXmlDocumentFactory.getNodeFromXPath(d,"specifications");
                nodes     = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode,"//specification");
                break;
            case 4 :
                rootNode  = CXmlDocumentFactory.getNodeFromXPath(d,"testplans");
                nodes     = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode,"//test");
                break;
        }
        // basic checks.
        if (nodes == null) {
            CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,
                                    "[actions       ]  ","Maybe the XML provided does not match the expected type !?");
            CUtils.showErrorMessage(AppSettings.rootFrame,
                                    AppSettings.localization.getTerm("error.title.Invalid_format"),
                                    AppSettings.localization.getTerm("error.content._Invalid_file_format","XML"),
                                    AppSettings.localization.getTerm("error.resolution.Check_your_xml_file"),
                                    0);
            return;
        }
        int nodsRnge = nodes.getLength();
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,
                                "[actions       ]  ","nb node to read: "+nodsRnge);
        // create progress monitoring.
        UIManager.put("ProgressMonitor.progressText",AppSettings.localization.getTerm("window_title.Data_import"));
        // UIManager.put changes process-wide defaults, so every later option pane and progress
        // monitor uses this text and minimum size. It must run before the monitor pops up.
        UIManager.put("OptionPane.minimumSize",new CDimension(AppSettings.SCALE_SIZE,400,110));
        importProgressMonitor = new ProgressMonitor(dataImportFrame,
                                                      AppSettings.localization.getTerm("label.reading")+"...",
                                                      "",0,nodsRnge);
        // Both delays are set to zero so the monitor appears at once. Otherwise it would wait for
        // the ProgressMonitor defaults before deciding whether to show.
        importProgressMonitor.setMillisToDecideToPopup(0);
        importProgressMonitor.setMillisToPopup(0);
        // create import job...
        switch (dataType) {
            // Only 2, 3 or 4 can reach this switch, because other types returned earlier. This
            // switch therefore always assigns workerThread.
            case 2 : workerThread = new RequirementImportThread (importThreadState,rootNode,algo,create); break;
            case 3 : workerThread = new TestLinkImportThread    (importThreadState,rootNode,algo,create); break;
            case 4 : workerThread = new TestImportThread2       (importThreadState,rootNode,algo,create); break;
        }
        
        // create import tracker refreshment process...
        refreshTimer = new Timer(200, null);
        ThreadProgressUpdater pu2;
        refreshTimer.addActionListener(pu2 = new ThreadProgressUpdater(refreshTimer,importProgressMonitor,workerThread,importThreadState));
        // run both threads.
        synchronized(importThreadState) {
            importThreadState.setState((short) 2);
            importThreadState.notify( );
        }
        workerThread.start();
        refreshTimer.start( );
    }

    /**
     * Shows the import from Excel screen.
     */
    public static void showExcelImportScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","importing data from Excel...");
        ExcelImportPanel editor = new ExcelImportPanel();

        // A new dialog is created on every call. The dispose method below acts only on the most
        // recent one.
        excelImportFrame = new IconDialog();
        showDialog(excelImportFrame,
                   editor,
                   AppSettings.localization.getTerm("window_title.Import_from_Excel"),
                                 editor.getButtons().getPanel() // add buttons at the bottom.
                   );
    }

    /**
     * Dispose import data from Excel display.
     */
    public static void disposeExcelImportScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing import data from Excel...");
        // Precondition is that showExcelImportScreen has run, because the field is null until
        // then.
        excelImportFrame.dispose();
    }

    /**
     * Returns as soon as the worker is started. No latch is handed over, so a caller of this
     * method has no handle to wait for the end of the import.
     */
    public static void startDataImport(short dataMap, File f,int offset,short algo)
    {
        startDataImportAsync(dataMap, f, offset, algo, null);
    }

    /**
     * The latch is passed to the job unchanged, and the method itself returns right after starting
     * the worker and the timer.
     */
    public static void startDataImportAsync(short dataMap, File f,int offset,short algo,CountDownLatch cdl)
    {
        // rowCount is both the progress maximum and the row count handed to the job, so both agree
        // on how many rows the import covers.
        int rowCount = ImportTaskUtils.countUsefulRows(f,offset);

        // create progress monitoring.
        UIManager.put("ProgressMonitor.progressText",AppSettings.localization.getTerm("window_title.Data_import"));
        UIManager.put("OptionPane.minimumSize",new CDimension(AppSettings.SCALE_SIZE,400,110));
        // The Excel import screen is the parent of this monitor, so this import is expected to be
        // started from that screen.
        importProgressMonitor = new ProgressMonitor(excelImportFrame,
                                                      AppSettings.localization.getTerm("label.reading")+"...",
                                                      "",0,rowCount);
        importProgressMonitor.setMillisToDecideToPopup(0);
        importProgressMonitor.setMillisToPopup(0);


        // Codes 20 to 25 build jobs without the algo argument. Every job receives rowCount and the
        // latch as given, and the latch may be null.
        switch (dataMap) {
            case 1 :
                workerThread = new ImportWorkerThread(importThreadState, f, offset, rowCount, algo, cdl);
                break;
            case 2  : workerThread = new ImportThread3(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 3  : workerThread = new ImportThread(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 4  : workerThread = new ImportTestThread(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 6  : workerThread = new ImportThread6(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 7  : workerThread = new ImportThread7(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 9  : workerThread = new IdsImportThread(importThreadState, f, offset, rowCount,algo,cdl); break;
            case 20 : workerThread = new ImportThread2(importThreadState,f,offset,rowCount,cdl); break;
            case 21 : workerThread = new ImportContext2(importThreadState,f,offset,rowCount,cdl); break;
            case 22 : workerThread = new ImportThread4(importThreadState,f,offset,rowCount,cdl); break;
            case 23 : workerThread = new ImportThread5(importThreadState,f,offset,rowCount,cdl); break;
            case 24 : workerThread = new SpecsImportJob(importThreadState,f,offset,rowCount,cdl); break;
            case 25 : workerThread = new ImportThread9(importThreadState,f,offset,rowCount,cdl); break;
        }
        // create import tracker refreshment process...
        refreshTimer = new Timer(200, null);
        ThreadProgressUpdater pu;
        refreshTimer.addActionListener(pu = new ThreadProgressUpdater(refreshTimer,importProgressMonitor,workerThread,importThreadState));
        // run both threads.
        synchronized(importThreadState) {
            importThreadState.setState((short) 2);
            importThreadState.notify( );
        }
        workerThread.start();
        refreshTimer.start( );
    }

    /**
     * Run schema update on model.
     *
     * @param classes items to update
     * @param model model number
     */
    public static void runSchemaUpdate(String[] classes, int model)
    {
        // create progress monitoring.
        int max = classes.length;
        // The model number is turned into text so it can fill the localized window title.
        UIManager.put("ProgressMonitor.progressText",AppSettings.localization.getTerm("window_title._Schema_update",""+model));
        UIManager.put("OptionPane.minimumSize",new CDimension(AppSettings.SCALE_SIZE,400,110));
        exportProgressMonitor = new ProgressMonitor(schemaUpdateFrame,
                                            AppSettings.localization.getTerm("label.updating")+"...",
                                            "",0,max);
        exportProgressMonitor.setMillisToDecideToPopup(0);
        exportProgressMonitor.setMillisToPopup(0);
        
        // Each call replaces the static monitor, timer and thread fields shared with
        // runSchemaPatch. An earlier run keeps going, but these fields no longer point at it.
        currentView = new SchemaUpdateThread(monitorState,classes, model);
        refreshTimer2 = new Timer(200, null);
        ProgressUpdater pu5;
        refreshTimer2.addActionListener(pu5 = new ProgressUpdater(refreshTimer2,exportProgressMonitor,currentView,monitorState));
        // run both threads.
        synchronized(monitorState) {
            monitorState.setState((short) 2);
            monitorState.notify( );
        }
        currentView.start();
        refreshTimer2.start( );
    }
    
    /**
     * Run schema patching on model.
     *
     * @param model model number
     */
    public static void runSchemaPatch(int model)
    {
        // create progress monitoring.
        int max = 100;
        UIManager.put("ProgressMonitor.progressText",AppSettings.localization.getTerm("window_title._Schema_update",""+model));
        UIManager.put("OptionPane.minimumSize",new CDimension(AppSettings.SCALE_SIZE,400,110));
        exportProgressMonitor = new ProgressMonitor(schemaUpdateFrame,
                                            AppSettings.localization.getTerm("label.patching")+"...",
                                            "",0,max);
        exportProgressMonitor.setMillisToDecideToPopup(0);
        exportProgressMonitor.setMillisToPopup(0);
        
        // Uses the same monitorState, exportProgressMonitor and refreshTimer2 as runSchemaUpdate,
        // so starting a patch overwrites whatever a running update had stored there.
        connectionMonitor = new SchemaPatchThread(monitorState, model);
        refreshTimer2 = new Timer(200, null);
        ProgressUpdater pu5;
        refreshTimer2.addActionListener(pu5 = new ProgressUpdater(refreshTimer2,exportProgressMonitor,connectionMonitor,monitorState));
        // run both threads.
        synchronized(monitorState) {
            monitorState.setState((short) 2);
            monitorState.notify( );
        }
        connectionMonitor.start();
        refreshTimer2.start( );
    }

    public static void showPurgeScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","showing purge screen...");
        DeleteOldDataPanel editor = new DeleteOldDataPanel();

        purgeFrame = new IconDialog();
        showDialog(purgeFrame,
                   editor,
                   AppSettings.localization.getTerm("window_title.Cleanup"),
                   editor.getButtons().getPanel() // add buttons at the bottom.
                   );
    }

    /**
     * Dispose purge screen.
     */
    public static void disposePurgeScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing purge screen...");
        // Precondition is that showPurgeScreen has run, because the field is null until then.
        purgeFrame.dispose();
    }

    public static void showModelsScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","showing models screen...");
        ModelsImportPanel editor = new ModelsImportPanel();

        modelsFrame = new IconDialog();
        showDialog(modelsFrame,
                   editor,
                   AppSettings.localization.getTerm("window_title.Available_models"),
                   editor.getButtonBar().getPanel() // add buttons at the bottom.
                   );
    }

    /**
     * Dispose available models.
     */
    public static void disposeModelsScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing models screen...");
        // Precondition is that showModelsScreen has run, because the field is null until then.
        modelsFrame.dispose();
    }
    
    public static void showGlossariesScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","showing glossaries screen...");

        GlossaryImportPanel editor = new GlossaryImportPanel();
        glossariesFrame = new IconDialog();
        showDialog(glossariesFrame,
                editor,
                AppSettings.localization.getTerm("window_title.Available_glossaries"),
                editor.getBottomBar().getPanel() // add buttons at the bottom.
                );
    }
    
    public static void disposeGlossariesScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing glossaries screen...");
        // Precondition is that showGlossariesScreen has run, because the field is null until then.
        glossariesFrame.dispose();
    }

    /**
     * Changes application settings: the settings dialog is created once, then shown again.
     */
    public static void showAppSettings()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","changing application settings...");
        if (CStudioMain.settingsDialog == null) {
            AppSettingsDialog settings = new AppSettingsDialog(CStudioMain.class);
            settings.buildDialog();
            CStudioMain.setPreferencesScreen(settings);
        } else {
            // Showing the existing dialog again keeps whatever state it had when it was last
            // closed.
            CStudioMain.settingsDialog.getDialog().setVisible(true);
        }
    }

    /**
     * Changes per-users preferences.
     *
     */
    public static void showUserPreferences()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","changing user preferences settings...");
        // Unlike the application settings, the preferences dialog is built anew on every call.
        DialogOwner editor = new DialogOwner(CStudioMain.class);
        editor.buildDialog(); // create dialog.
        CStudioMain.setPreferencesScreen(editor); // display dialog.
    }
    
    /**
     * Set native internationalization.
     *  
     */
    public static void showInternationalizationScreen(){
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","changing internationalization settings...");

        TabbedCountryPanel tcountryEditor = new TabbedCountryPanel();
        internationalizationFrame = new IconDialog();
        showDialog(internationalizationFrame,
        		tcountryEditor, 
        		AppSettings.localization.getTerm("window_title.Internationalization"), 
                tcountryEditor.getFooter().getPanel());
    }
    
    /**
     * Disposes internationalization settings.
     * 
     */
    public static void disposeInternationalizationScreen(){
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing internationalization...");
        // Precondition is that showInternationalizationScreen has run, because the field is null
        // until then.
        internationalizationFrame.dispose();
    }

    public static void showAboutBox( ) {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","displaying about box...");
        AboutDialog about = new AboutDialog();
    }
    
    /**
     * Refresh dashboard tracks: reload.
     */
    public static void refreshDashboardTracks(DashboardTrackTreeContainer vm)
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","refreshing dashboard tracks...");
        vm.reload();
    }

}
