/*
 * Lets the user pick one model from a remote repository and imports the data files that model
 * lists. The constructor calls loadModelNames, which downloads and parses models.xml, keeps the
 * parsed document in modelsDoc and returns the model names. Each name becomes a button whose
 * action command is that name. Clicking a button stores the name in selectedModel through
 * actionPerformed. submit hands selectedModel to importModel, which tries to download each file
 * listed under the chosen model into a fresh temporary folder and starts one data import per
 * recognised file type. Both submit and cancel close the screen through
 * PanelNavigator.disposeModelsScreen.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsLogSettings;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelsImportPanel
    extends ResultsTabsPanel
    implements IConstantsLogSettings, ActionListener {

    /**
     * Root of the parsed models.xml. It is set only when loadModelNames parses the list
     * successfully, and importModel later queries it for the chosen model's files.
     */
    Node modelsDoc;
    /**
     * Empty until a button is clicked; submitting with no choice builds a query for a model whose
     * name attribute is empty.
     */
    String selectedModel = ""; // see radio buttons...
    /**
     * Initialised with the field declarations, before the constructor body runs, so its button
     * panel is ready when the constructor places it in core.
     */
    protected ControlBar buttonBar = new ControlBar(0L + 1L + 2L, this);

    public ModelsImportPanel() {
        String modelName;
        JPanel p = null;
        OptionButton b = null;
        // Names arrive in the order the XPath query returns them, and the buttons are stacked in
        // that order; an empty list leaves the center panel with no buttons.
        Vector models = loadModelNames();
        p = new JPanel();
        p.setOpaque(true);
        p.setBackground(Color.white);
        p.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
        // The group lets at most one button be selected at a time, matching the single name kept
        // in selectedModel.
        ButtonGroup bg = new ButtonGroup();
        for (int i = 0; i < models.size(); i++) {
            modelName = (String) models.get(i);
            b = new OptionButton(modelName);
            b.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
            b.setContentAreaFilled(false);
            b.setFont(AppContext.normalPlainFont);
            b.addActionListener(this);
            // The action command is the model name itself. actionPerformed copies it into
            // selectedModel, and importModel later matches it against the name attribute.
            b.setActionCommand(modelName);
            bg.add(b);
            p.add(b);
        }

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        core.add(new JLabel("<html>" + AppContext.localization.getTerm("label.Models_import") + "</html>"), BorderLayout.NORTH);
        core.add(p, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Reads the models list from the configured repository URL with /models/models.xml appended,
     * parses it, and collects the value of every name attribute on a model element anywhere in the
     * document. Any exception is only traced, and the method returns whatever names it had
     * gathered, so a failed download or parse yields an empty list instead of an error.
     */
    private Vector loadModelNames() {
        String modelName;
        Vector modelListNames = new Vector();
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[utilities     ]  ",
                          "looking remotely for models list...");
        try {
            URL dataUrl = new URL(AppContext.applicationConfigBackup.getModelsAndGlossariesRepositoryUrl()
                                  + "/models" + "/models.xml");
            CTraceUtils.trace((short) 3,
                              AppContext.traceLevel, true, "[utilities     ]  ",
                              "reading " + dataUrl + "...");
            String remoteFileContent = CFileUtils.remoteFileToString(dataUrl, 5000);
            CTraceUtils.trace((short) 3,
                              AppContext.traceLevel, true, "[utilities     ]  ",
                              "model list:\n" + remoteFileContent);
            Node xml = CXmlDocumentFactory.createXMLDoc(remoteFileContent).getFirstChild();
            modelsDoc = xml;
            // //model/@name selects attribute nodes, so getNodeValue on each item returns the name
            // text directly.
            NodeList xmlObjs = CXmlDocumentFactory.getNodeObjListFromXPath(xml, "//model/@name");
            CTraceUtils.trace((short) 3,
                              AppContext.traceLevel, true, "[utilities     ]  ",
                              xmlObjs.getLength() + " models registered");
            for (int i = 0; i < xmlObjs.getLength(); i++) {
                modelName = xmlObjs.item(i).getNodeValue();
                modelListNames.add(modelName);
            }
        } catch (MalformedURLException e) {
            CTraceUtils.trace((short) 1,
                              AppContext.traceLevel, true, "[utilities     ]  ",
                              "malformed URL");
        } catch (Exception e) {
            CTraceUtils.trace((short) 1,
                              AppContext.traceLevel, true, "[utilities     ]  ",
                              "generic exception");
        }
        return modelListNames;
    }

    /**
     * Creates a temporary folder named by a random number under java.io.tmpdir, first removing any
     * existing folder with that name, and returns without importing anything if the folder cannot
     * be created. It then downloads each child element of the matching model element into that
     * folder and dispatches each download by its type attribute. After the loop the folder is
     * deleted.
     */
    private void importModel(String modelName) {
        String importFileInitialPath;
        String importFileType;
        NodeList importedModel;
        Node attributeObj;
        // Ranges from 0 to Integer.MAX_VALUE, so the folder name is a decimal number such as
        // 1834012750.
        final long BIG_RANDOM_NUMBER = Math.round(Integer.MAX_VALUE * Math.random());
        String tempDir = System.getProperty("java.io.tmpdir");
        String localFileTempPath = tempDir + "/" + BIG_RANDOM_NUMBER;
        final File TEMP_FOLDER_FILE_FINAL = new File(localFileTempPath);
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[utilities     ]  ",
                          "creating temporary folder " + TEMP_FOLDER_FILE_FINAL + "...");
        if (TEMP_FOLDER_FILE_FINAL.exists()) {
            CFileUtils.deleteFile(TEMP_FOLDER_FILE_FINAL);
        }
        if (!TEMP_FOLDER_FILE_FINAL.mkdirs()) {
            CTraceUtils.trace((short) 3,
                              AppContext.traceLevel, true, "[utilities     ]  ",
                              "couldn't create temporary folder " + TEMP_FOLDER_FILE_FINAL + "...");
            return;
        }
        // quote the name so that an apostrophe in it cannot break the XPath expression
        String quote = modelName.indexOf('\'') >= 0 ? "\"" : "'";
        String query = "//model[@name=" + quote + modelName + quote + "]/*";
        importedModel = CXmlDocumentFactory.getNodeObjListFromXPath(modelsDoc, query);
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[utilities     ]  ",
                          importedModel.getLength() + " importable files");
        // Each child element must carry type and path attributes; getNamedItem returns null for a
        // missing one, and the getNodeValue call on it then throws.
        for (int k = 0; k < importedModel.getLength(); k++) {
            attributeObj = importedModel.item(k);
            NamedNodeMap parameters = attributeObj.getAttributes();
            importFileType = parameters.getNamedItem("type").getNodeValue();
            importFileInitialPath = parameters.getNamedItem("path").getNodeValue();
            final String FILE_NAME = CFileUtils.getFilenameOutOfAPath(importFileInitialPath, '/');
            CTraceUtils.trace((short) 3,
                              AppContext.traceLevel, true, "[utilities     ]  ",
                              "-" + importFileType + " : " + importFileInitialPath);
            // The busy cursor is switched on for each file and switched off after it, whether the
            // download succeeded, failed or the URL was malformed.
            DatabaseSetup.setStudioVisibleWithCursor(true, core);
            try {
                // The file URL is the repository URL, then /models/, then the entry's path; for
                // example path reqs/base.xml gives <repository>/models/reqs/base.xml.
                URL dataUrl = new URL(AppContext.applicationConfigBackup.getModelsAndGlossariesRepositoryUrl()
                                      + "/models" + "/" + importFileInitialPath);
                localFileTempPath = TEMP_FOLDER_FILE_FINAL + "/" + FILE_NAME;
                final File LOCAL_FILE_FINAL = new File(localFileTempPath);
                if (CFileUtils.downloadFile(dataUrl, LOCAL_FILE_FINAL)) {
                    // Only the three type values below start an import, each with its own import
                    // code; a downloaded file of any other type stays in the temporary folder
                    // until the folder is deleted at the end.
                    if (importFileType.equals("requirements")) {
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "----------------------------------------------------------------");
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "importing requirements " + dataUrl);
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "----------------------------------------------------------------");
                        PanelNavigator.startDataImport((short) 2,
                                                          LOCAL_FILE_FINAL, // import file,
                                                          // parent object id or index,
                                                          0,
                                                          (short) 1);
                    } else if (importFileType.equals("tests")) {
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "----------------------------------------------------------------");
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "importing tests " + dataUrl);
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "----------------------------------------------------------------");
                        PanelNavigator.startDataImport((short) 4,
                                                          LOCAL_FILE_FINAL, // import file,
                                                          // parent object id or index,
                                                          0,
                                                          (short) 1);
                    } else if (importFileType.equals("requirements-tests")) {
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "----------------------------------------------------------------");
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "importing requirements-tests links " + dataUrl);
                        CTraceUtils.trace((short) 3,
                                          AppContext.traceLevel, true, "[utilities     ]  ",
                                          "----------------------------------------------------------------");
                        PanelNavigator.startDataImport((short) 23,
                                                          LOCAL_FILE_FINAL, // import file,
                                                          // parent object id or index,
                                                          0,
                                                          (short) 1);
                    }
                } else {
                    // A failed download is only traced, and the loop moves on to the next entry.
                    CTraceUtils.trace((short) 1,
                                      AppContext.traceLevel, true, "[utilities     ]  ",
                                      "the file " + importFileInitialPath + " does not exist on the data repository !");
                } // end if data file exists (healthy url) on the server
            } catch (MalformedURLException e) {
                DatabaseSetup.setStudioVisibleWithCursor(false, core);
                CTraceUtils.trace((short) 1,
                                  AppContext.traceLevel, true, "[utilities     ]  ",
                                  "malformed URL");
            }
            DatabaseSetup.setStudioVisibleWithCursor(false, core);
            CUtils.sleep(500L);
        } // end for k (list of data model files to import)
        // Runs after every entry has been processed.
        CFileUtils.deleteFile(TEMP_FOLDER_FILE_FINAL);
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[panel imp. xml]  ",
                          "canceling...");
        PanelNavigator.disposeModelsScreen();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[panel imp. xml]  ",
                          "submitting...");
        // Imports the model clicked last, then closes the screen once importModel returns,
        // including when it imported nothing.
        importModel(selectedModel);
        PanelNavigator.disposeModelsScreen();
    }

    public ControlBar getButtonBar() {
        return buttonBar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action command set in the constructor is the model name, so this records the choice
        // without looking up the button.
        selectedModel = e.getActionCommand();
    }

}
