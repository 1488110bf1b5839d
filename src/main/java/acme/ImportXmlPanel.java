/*
 * Lets the user pick an XML file and see its raw text. The user also chooses what kind of data to
 * import and how to handle items that already exist. The constructor checks AppContext permissions
 * once, and these decide which options can be picked and which are selected by default. submit
 * maps the radio choices to numeric codes and passes them with the file to
 * PanelNavigator.importXmlFile, then closes the panel. selectedFile is set only by open, so submit
 * relies on open having run.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.filter.CXmlFilter;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ImportXmlPanel extends ResultsTabsPanel implements ReportableNodeContract
{
    private File selectedFile;
    private final JFileChooser fileChooser;
    private final JTextArea rawDataArea;
    private final JScrollPane scrollPane;
    protected ControlBar actionBar;
    private final JPanel optionsPanel;
    private final IconRadioButton requirementsOption;
    private final IconRadioButton specificationsOption;
    private final IconRadioButton testsOption;
    private final TreeCheckBox synchronizeOption;
    private final IconRadioButton updateExistingOption;
    private final IconRadioButton skipNewOption;
    private final IconRadioButton renameNewOption;

    public ImportXmlPanel()
    {
        CXmlFilter filter = new CXmlFilter();
        // The chooser starts on a relative data directory and is then moved to the shared working
        // directory. open writes the picked file's parent back to that working directory.
        fileChooser = new JFileChooser(new File("data"));
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        fileChooser.setCurrentDirectory(AppContext.workingDir);

        core = new JPanel();
        core.setLayout( new BorderLayout() );
        core.setBorder( BorderFactory.createEmptyBorder(4,4,4,4) );
        actionBar = new ControlBar(0L + 4L + 1L + 2L,this);

        // The three data kinds share one ButtonGroup, so at most one is selected. Each is enabled
        // only with its own permission (460, 560 or 660).
        ButtonGroup kindDataGroup = new ButtonGroup();
        requirementsOption = new IconRadioButton("<html>"+AppContext.localization.getTerm("import.xml.Requirements")+"</html>");
        requirementsOption.setOpaque(false);
        requirementsOption.setEnabled(AppContext.hasPermission(460));
        kindDataGroup.add(requirementsOption);
        specificationsOption = new IconRadioButton("<html>"+AppContext.localization.getTerm("import.xml.Specifications")+"</html>");
        specificationsOption.setOpaque(false);
        specificationsOption.setEnabled( AppContext.hasPermission(560));
        kindDataGroup.add(specificationsOption);
        testsOption = new IconRadioButton("<html>"+AppContext.localization.getTerm("import.xml.Tests")+"</html>");
        testsOption.setOpaque(false);
        testsOption.setEnabled( AppContext.hasPermission(660));
        kindDataGroup.add(testsOption);

        // Synchronizing by external ids is checked by default but forced off and disabled without
        // permission 125. submit then always passes false.
        synchronizeOption = new TreeCheckBox(AppContext.localization.getTerm("import.Synchronize_using_external_ids"),true);
        synchronizeOption.setOpaque(false);
        if( !AppContext.hasPermission(125))
        {
            synchronizeOption.setSelected(false);
            synchronizeOption.setEnabled(false);
        }

        // The three duplicate-handling choices share a group. Updating existing items needs
        // permission 125, while skipping and renaming are always available.
        ButtonGroup updateMode = new ButtonGroup();
        updateExistingOption = new IconRadioButton(AppContext.localization.getTerm("import.Update_already_existing_items"));
        updateExistingOption.setOpaque(false);
        if( !AppContext.hasPermission(125))
        {
            updateExistingOption.setEnabled(false);
        }
        updateMode.add(updateExistingOption);

        skipNewOption = new IconRadioButton(AppContext.localization.getTerm("import.Skip_new_items"));
        skipNewOption.setOpaque(false);
        updateMode.add(skipNewOption);

        renameNewOption = new IconRadioButton(AppContext.localization.getTerm("import.Rename_new_items"));
        renameNewOption.setOpaque(false);
        updateMode.add(renameNewOption);

        optionsPanel = new JPanel();
        optionsPanel.setLayout( new BoxLayout(optionsPanel,BoxLayout.PAGE_AXIS) );
        JLabel kindDataLabel = new JLabel(AppContext.localization.getTerm("import.What_kind_of_data_do_you_want_to_import"));
        kindDataLabel.setFont(AppContext.biggerPlainFont);
        kindDataLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        optionsPanel.add(kindDataLabel);
        optionsPanel.add(requirementsOption);
        optionsPanel.add(specificationsOption);
        optionsPanel.add(testsOption);
        optionsPanel.add( Box.createRigidArea( new CDimension( AppContext.scaleX,1,10 )));
        JLabel synchronizeLabel = new JLabel(AppContext.localization.getTerm("import.Do_you_want_to_synchronize_these_data"));
        synchronizeLabel.setFont(AppContext.biggerPlainFont);
        synchronizeLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        optionsPanel.add(synchronizeLabel);
        optionsPanel.add(synchronizeOption);

        optionsPanel.add( Box.createRigidArea( new CDimension( AppContext.scaleX,1,10 )));
        JLabel updateLabel = new JLabel(AppContext.localization.getTerm("import.What_do_you_want_to_do_if_items_already_exist"));
        updateLabel.setFont(AppContext.biggerPlainFont);
        updateLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        optionsPanel.add(updateLabel);
        optionsPanel.add(updateExistingOption);
        optionsPanel.add(skipNewOption);
        optionsPanel.add(renameNewOption);
        optionsPanel.add( Box.createRigidArea( new CDimension( AppContext.scaleX,1,20 )));

        // Requirements is selected by default even when its permission is missing. Rename is the
        // default without permission 125, because update-existing is disabled then.
        requirementsOption.setSelected(true);
        if( !AppContext.hasPermission(125))
            renameNewOption.setSelected(true);
        else
            updateExistingOption.setSelected(true);

        // Read-only preview of 8 rows by 90 columns without wrapping, so long XML lines scroll
        // sideways.
        rawDataArea = new JTextArea( 8,90 );
        rawDataArea.setLineWrap(false);
        rawDataArea.setEditable(false);
        scrollPane = new JScrollPane(rawDataArea);
        scrollPane.setBackground(Color.white);
        scrollPane.setBorder(BorderFactory.createTitledBorder(" Raw data "));

        core.add( optionsPanel,BorderLayout.NORTH);
        core.add( scrollPane,BorderLayout.CENTER);
        core.add( actionBar.getButtonPanel(),BorderLayout.SOUTH);
    }

    @Override
    public void open()
    {
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel,true,
                "[panel imp. xml]  ", "opening a new import file..." );
        int returnVal = fileChooser.showOpenDialog( core );
        // Nothing changes when the dialog is cancelled. On approval the file is read as UTF-8, and
        // core is rebuilt from the same three parts, then validated and repainted so the new text
        // lays out.
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
            selectedFile = fileChooser.getSelectedFile();
            AppContext.workingDir = selectedFile.getParentFile();

            CTraceUtils.trace( (short) 3, AppSettings.traceLevel,true,
                    "[panel imp. xml]  ", "chosen import file: "+ selectedFile );
            String rawData = CFileUtils.FileToString( selectedFile ,"UTF-8");
            rawDataArea.setText( rawData );
            core.removeAll();
            core.add( optionsPanel,BorderLayout.NORTH);
            core.add( scrollPane,BorderLayout.CENTER);
            core.add( actionBar.getButtonPanel(),BorderLayout.SOUTH);
            core.validate();
            core.repaint();
        }
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel,true,
                "[panel imp. xml]  ", "canceling..." );
        // Closes the panel through the navigator without importing.
        PanelNavigator.disposeImportFromXml();
    }

    @Override
    public void submit()
    {
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel,true,
                "[panel imp. xml]  ", "submitting..."  );
        // Update-existing maps to 1, which is also the default when no mode button is selected;
        // skip maps to 2 and rename to 3. With rename selected, the import gets 3.
        int duplicateHandlingType = 1;
        if( skipNewOption.isSelected() )
            duplicateHandlingType = 2;
        else
        if( renameNewOption.isSelected() )
            duplicateHandlingType = 3;

        boolean identifierSynchronisation = synchronizeOption.isSelected();

        // Requirements are imported only when that option is both selected and enabled. If it is
        // selected but disabled, the other kinds cannot be selected in the same group, so nothing
        // is imported and the panel still closes.
        if( requirementsOption.isSelected() && requirementsOption.isEnabled() )
            PanelNavigator.importXmlFile( (short) 2,selectedFile,(short)duplicateHandlingType,identifierSynchronisation );
        else
        if( specificationsOption.isSelected() )
            PanelNavigator.importXmlFile( (short) 3,selectedFile,(short)duplicateHandlingType,identifierSynchronisation );
        else
        if( testsOption.isSelected() )
            PanelNavigator.importXmlFile( (short) 4,selectedFile,(short)duplicateHandlingType,identifierSynchronisation );
        // Runs after every branch, so the panel closes whether or not an import was started.
        PanelNavigator.disposeImportFromXml();
    }

    public ControlBar getActionBar()
    {
        return( actionBar );
    }
}
