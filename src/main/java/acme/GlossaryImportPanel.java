/*
 * Lets the user pick one glossary from a remote repository and import its term files. The
 * constructor downloads glossaries.xml, keeps its root in glossaryXml and adds one radio button
 * per glossary name. Each button's action command is that name, which actionPerformed stores in
 * selectedGlossary. Submit passes the name to importGlossary, which downloads each file listed
 * under the glossary into a fresh temporary folder and starts a data import for files of type
 * terms. It then deletes the folder and closes the screen, while cancel closes the screen without
 * importing.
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
import java.io.IOException;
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

public class GlossaryImportPanel extends ResultsTabsPanel
    implements IConstantsLogSettings, ActionListener
{
  /** glossary XML definition document */
  Node glossaryXml;
  /**
   * Stays empty until a radio button fires; submit uses whatever value it holds at that moment.
   */
  String selectedGlossary = "";
  protected ControlBar bottomBar = new ControlBar(0L + 1L + 2L, this);
  

  /**
   * Constructor
   */
  public GlossaryImportPanel()
  {
    Vector glossaryList; // Vector
    JPanel radioButtonsPanel; // JPanel
    //
    glossaryList = fetchGlossaryList();
    // radio buttons panel
    radioButtonsPanel = new JPanel();
    radioButtonsPanel.setOpaque(true);
    radioButtonsPanel.setBackground(Color.white);
    radioButtonsPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    radioButtonsPanel.setLayout(new BoxLayout(radioButtonsPanel, BoxLayout.PAGE_AXIS));
    // ---------------------------------------
    // radiobuttons panel
    // ---------------------------------------
    ButtonGroup buttonGroup = new ButtonGroup();
    // An empty list, for example after a failed download, yields no radio buttons, only the label
    // and the button bar.
    for (int i = 0; i < glossaryList.size(); i++)
    {
      String name = (String)glossaryList.get(i); 
      IconRadioButton rbut = new IconRadioButton(name);
      rbut.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
      rbut.setContentAreaFilled(false);
      rbut.setFont(AppSettings.normalPlainFont);
      rbut.addActionListener(this);
      rbut.setActionCommand(name);
      // The shared ButtonGroup keeps at most one glossary selected at a time.
      buttonGroup.add(rbut);
      radioButtonsPanel.add(rbut);
    }
    // ---------------------------------------
    // core
    // ---------------------------------------
    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    core.add(new JLabel("<html>" + AppSettings.localization.getTerm("label.Glossaries_import") + "</html>"), BorderLayout.NORTH);
    core.add(radioButtonsPanel, BorderLayout.CENTER);
    core.add(bottomBar.getButtonPanel(), BorderLayout.SOUTH);
  }


  /**
   * Fetch the Glossary list that are registered
   * in the main XML definition file.
   * This file also specifies where files to import per glossary
   * can be found.
   * @return list of glossary names
   */
  private Vector fetchGlossaryList()
  {
    // Local variables ---------------------------------------------------
    Vector glossaryList = new Vector(); // Vector of Strings
    // glossaryXml is a common member field
    // Body --------------------------------------------------------------
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "looking remotely for glossaries list..."); 
    try
    {
      // The list lives at a fixed relative path under the configured repository URL.
      URL url = new URL(AppSettings.applicationConfigBackup.getModelsAndGlossariesRepositoryUrl() + "/glossaries/glossaries.xml");
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "reading " + url + "...");
      String xmlStr = CFileUtils.remoteFileToString(url, 5000);
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "glossary list:\n" + xmlStr);
      // glossaryXml is set only here and is later queried by importGlossary; if the download or
      // parsing fails it stays null.
      glossaryXml = CXmlDocumentFactory.createXMLDoc(xmlStr).getFirstChild();
      // list model names
      NodeList names = CXmlDocumentFactory.getNodeObjListFromXPath(glossaryXml, "//glossary/@name");
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "" + names.getLength() + " glossaries registered");
      for (int i=0;i<names.getLength();i++)
      {
        Node attNameNode = names.item(i);
        String attName = attNameNode.getNodeValue();
        glossaryList.add(attName);
      }
    } catch (MalformedURLException e)
    {
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true,  "[utilities     ]  ", "malformed URL");
    } catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true,  "[utilities     ]  ", "generic exception");
    }
    //
    return glossaryList;
  }//fetchGlossaryList


  /**
   * Download and import Glossary.
   * @param name glossary name
   */
  private void importGlossary(String name)
  {
    // temporary folder
    String tmpDirStr = System.getProperty("java.io.tmpdir");
    // number between 0 and 2^31-1 (the largest Java .int)
    long randInt = Math.round(Math.random() * Integer.MAX_VALUE);
    String folderStr = tmpDirStr + "/" + randInt;
    File folder = new File(folderStr);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "creating temporary folder " + folder + "...");
    // A leftover folder with the same number is deleted first so mkdirs starts from nothing; if
    // mkdirs still fails, the import is abandoned before any download.
    if (folder.exists()) CFileUtils.deleteFile(folder);
    boolean result = folder.mkdirs();
    if (!result) 
    {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "couldn't create temporary folder " + folder + "...");
      return;
    }
    // Every child element of the glossary whose name attribute equals the selected name is one
    // importable file, described by its type and path attributes.
    NodeList importableFiles = CXmlDocumentFactory.getNodeObjListFromXPath(glossaryXml, "//glossary[@name='" + name + "']/*");
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "" + importableFiles.getLength() + " importable files");
    //
    for (int i=0;i<importableFiles.getLength();i++)
    {
      Node fileNode = importableFiles.item(i);
      NamedNodeMap atts = fileNode.getAttributes();
      Node attTypeNode = atts.getNamedItem("type");
      String attType = attTypeNode.getNodeValue();
      Node attPathNode = atts.getNamedItem("path");
      String attPath = attPathNode.getNodeValue();
      // Only the last path segment after '/' names the local file, so all files land flat in the
      // temporary folder, and two entries with the same last segment share one local file.
      String fileName = CFileUtils.getFilenameOutOfAPath(attPath, '/');
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "-" + attType + " : " + attPath);
      // The busy cursor is set before each file and cleared after it, with a 500 ms pause between
      // files.
      DatabaseSetup.setStudioVisibleWithCursor(true, core);
      try
      {
        URL url = new URL(AppSettings.applicationConfigBackup.getModelsAndGlossariesRepositoryUrl() + "/glossaries/" + attPath);
        File tmpFile = new File(folder + "/" + fileName);
        // The canonical check skips any name that, once resolved, has a parent other than the
        // temporary folder, such as one containing '..' or a separator.
        if (!isDirectlyInsideFolder(tmpFile, folder))
        {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true,  "[utilities     ]  ", "invalid file name " + fileName + ", skipping...");
        }
        else
        {
        CFileUtils.downloadFile(url, tmpFile);
        // Files of other types are downloaded but not imported.
        if (attType.equals("terms"))
        {
          CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "----------------------------------------------------------------");
          CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "importing terms " + url);
          CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[utilities     ]  ", "----------------------------------------------------------------");
          // The import reads the downloaded local copy, not the URL.
          PanelNavigator.startDataImport((short)8,
              tmpFile, 0, (short)1);
        }
        }
      } catch (MalformedURLException e)
      {
        DatabaseSetup.setStudioVisibleWithCursor(false, core); 
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true,  "[utilities     ]  ", "malformed URL");
      }
      DatabaseSetup.setStudioVisibleWithCursor(false, core);
      CUtils.sleep(500);
    }
    // clean up temporary folder
    CFileUtils.deleteFile(folder);
  }//importGlossary


  /**
   * Checks that a file is located directly in the given folder.
   */
  private static boolean isDirectlyInsideFolder(File file, File folder)
  {
    try
    {
      // Canonical paths resolve '..' and symbolic links, so for folder /tmp/7 the file
      // /tmp/7/a.xml passes while /tmp/7/../a.xml resolves to /tmp and fails; an IOException
      // counts as outside.
      File parent = file.getCanonicalFile().getParentFile();
      return parent != null && parent.equals(folder.getCanonicalFile());
    } catch (IOException e)
    {
      return false;
    }
  }


  /**
   * Action performed for the cancel button.
   */
  @Override
  public void cancel()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[panel imp. xml]  ", "canceling...");
    PanelNavigator.disposeGlossariesScreen();
  }//cancel


  /**
   * Action performed for the submit button.
   */
  @Override
  public void submit()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true,  "[panel imp. xml]  ", "submitting...");
    //
    importGlossary(selectedGlossary);
    PanelNavigator.disposeGlossariesScreen();
  }//submit


  /**
   * Returns the bottom button bar.
   */
  public ControlBar getBottomBar()
  {
    return bottomBar;
  }


  /**
   * Glossary selection
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The action command was set to the glossary name in the constructor.
    selectedGlossary = e.getActionCommand();
  }//

}
