/*
 * Builds a panel for choosing one stored configuration per test category, plus two policies for a
 * parent that has failed or has an unknown status. It then saves those choices for a schedule or a
 * campaign session. The constructors allocate arrays indexed by category position and build one
 * tab per category from the configuration list XML that the reader service returns. A
 * ComboChangeListener is attached to each combo box. showConfiguration swaps in a read-only form
 * view of a selected configuration. submit validates the configurations vector through
 * ErrorHandler2, then writes the parent rules and replaces the stored configuration rows. Static
 * helpers load a launcher's default configuration file and wrap it in root tags.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurationPanel extends BasePanel
{

    private final ControlBar buttonBar;
    private FilterPanel toolbar;
    /**
     * Category items, one per tab; position i here is the index used by every per-category array
     * and vector in this class.
     */
    private final Vector categories;

    /**
     * Current Configuration per category, indexed like categories; the six-argument constructor
     * replaces this vector with the caller's, and submit and the getters read it.
     */
    Vector configurations;

    /**
     * One Vector of Configuration objects per category, refilled from the XML list each time
     * buildCategoryTab runs for that index.
     */
    final Vector configurationLists;

    // Radio buttons to set policy on parents failure and unknown
    // statuses
    int failedOptionCount;
    int unknownOptionCount;
    IconRadioButton[] failedOptions;
    IconRadioButton[] unknownOptions;
    /**
     * Policy codes given to or defaulted by the constructors; getFailedOption and getUnknownOption
     * read the radio buttons, not these fields.
     */
    private int failedOption;
    private int unknownOption;
    /**
     * Set once; decides whether combo boxes are enabled, whether a toolbar is built per category
     * and whether the button bar is shown.
     */
    private final boolean editable;
    private final JPanel optionsPanel;
    private final JTabbedPane tabbedPane;
    /**
     * Per-category arrays sized by allocate; a slot is replaced whenever its tab is rebuilt or a
     * configuration is shown.
     */
    private FormTabsPanel[] configurationViews;
    private JComboBox[] comboBoxes;
    private JPanel[] configurationBars;
    private JPanel[] westPanels;
    private JPanel[] tabPanels;

    /**
     * Initialize the list of the config types
     *
     * @param t
     * @param cats
     * @param flag
     * @param agentConfs
     * @param failedOption
     * @param unknownOption
     */
    public ConfigurationPanel(ResultsTabsPanel t, Vector cats, boolean flag,
                              final Vector agentConfs, int failedOption, int unknownOption)
    {
        // The three-argument constructor builds every tab first, so comboBoxes and the radio
        // buttons exist before the stored selections are applied below.
        this(t, cats, flag);
        // Replacing the vector discards the default Configuration objects that allocate added;
        // agentConfs must have no more entries than there are categories, because each entry
        // indexes comboBoxes.
        configurations = agentConfs;
        this.failedOption = failedOption;
        this.unknownOption = unknownOption;
        for (int i = 0; i < agentConfs.size(); i++)
        {
            String label = "no conf";
            // A null entry or a nameless configuration falls back to the label "no conf". On a
            // non-editable combo box, a label that is not among the items leaves the selection
            // unchanged and fires no event.
            if (agentConfs.get(i) == null || ((Configuration) agentConfs.get(i)).getName() == null)
            {
                label = "no conf";
            } else
            {
                label = ((Configuration) agentConfs.get(i)).getName();
            }

            // When the label is found, setSelectedItem fires an action event, so the
            // ComboChangeListener added for this index is notified.
            comboBoxes[i].setSelectedItem(label);
        }

        // ParentFailedOptions.toIndex turns the stored policy code into a position in the radio
        // button arrays; the ButtonGroup then deselects the default button chosen earlier.
        failedOptions[ParentFailedOptions.toIndex((short) failedOption)].setSelected(true);
        unknownOptions[ParentFailedOptions.toIndex((short) unknownOption)].setSelected(true);
    }

    /**
     * Initialize the list of the config types
     *
     * @param t
     * @param cats
     * @param flag
     */
    public ConfigurationPanel(ResultsTabsPanel t, Vector cats, boolean flag)
    {
        super(t);
        categories = cats;
        editable = flag;
        configurations = new Vector();
        // These defaults match the buttons preselected below: failedOptions[2] is labelled from
        // defaultLevels[2] and unknownOptions[0] from defaultLevels[0].
        failedOption = LevelIndices.defaultLevels[2];
        unknownOption = LevelIndices.defaultLevels[0];
        // by default

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sess conf]  ",
                "disp panel list constructed");

        // configurationLists and configurations must both exist before allocate, which adds one
        // entry per category to each.
        configurationLists = new Vector();
        allocate(cats.size());

        buttonBar = new ControlBar(0L + 2L, this);

        final JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("execution_options.if_parent_failed") + " "));
        // There is one button per entry of LevelIndices.defaultLevels, in the same order, so
        // button i is labelled from defaultLevels[i].
        failedOptionCount = LevelIndices.defaultLevels.length;
        // The ButtonGroup makes the buttons mutually exclusive, so at most one is selected at a
        // time.
        final ButtonGroup failedPolicyGroup = new ButtonGroup();
        failedOptions = new IconRadioButton[failedOptionCount];
        for (int i = 0; i < failedOptionCount; i++)
        {
            failedOptions[i] = new IconRadioButton(ParentFailedOptions.getLabel(LevelIndices.defaultLevels[i]) + "                  ");
            failedOptions[i].setContentAreaFilled(false);
            failedPolicyGroup.add(failedOptions[i]);
            panel.add(failedOptions[i]);
        }
        // This index needs at least three default levels; with fewer it is out of range.
        failedOptions[2].setSelected(true);

        // Radio buttons for "unknown" status
        final JPanel unknownPolicyPanel = new JPanel(new GridLayout(0, 1));
        unknownPolicyPanel.setOpaque(false);
        unknownPolicyPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("execution_options.if_parent_unknown") + " "));
        unknownOptionCount = LevelIndices.defaultLevels.length;
        final ButtonGroup unknownPolicyGroup = new ButtonGroup();
        unknownOptions = new IconRadioButton[unknownOptionCount];
        for (int i = 0; i < unknownOptionCount; i++)
        {
            unknownOptions[i] = new IconRadioButton(ParentFailedOptions.getLabel(LevelIndices.defaultLevels[i]) + "                  ");
            unknownOptions[i].setContentAreaFilled(false);
            unknownPolicyGroup.add(unknownOptions[i]);
            unknownPolicyPanel.add(unknownOptions[i]);
        }
        // by default
        unknownOptions[0].setSelected(true);

        // button panel
        optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        optionsPanel.add(panel);
        optionsPanel.add(unknownPolicyPanel);
        optionsPanel.add(Box.createHorizontalGlue());

        // configuration tabs
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(AppSettings.cellBorder);
        for (int i = 0; i < cats.size(); i++)
        {
            // buildCategoryTab creates comboBoxes[i] and tabPanels[i], so it must run before the
            // tab is added and the listener attached.
            buildCategoryTab(i);
            tabbedPane.addTab(
                    ((CategoryItem)cats.get(i)).getDisplayName(),
                    null, tabPanels[i],
                    AppSettings.localization.getTerm("tooltip.item._set", "label.the_category_configuration")
            );

            // The listener is attached before the first selection, so selecting index 0 fires an
            // action event it receives; a category with no configurations gets no selection.
            comboBoxes[i].addActionListener(new ComboChangeListener(this, i));
            if (comboBoxes[i].getItemCount() > 0)
            {
                comboBoxes[i].setSelectedIndex(0);
            }
        }

        // default panel which contains the options and the tab panel for
        // different categories
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);
        mainPanel.add(optionsPanel, BorderLayout.NORTH);
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        // The button bar appears only when the panel is editable and its parent is a session or
        // schedule panel.
        if (editable)
        {
            if (
                    (t instanceof SessionResultsPanel)
                    || (t instanceof ScheduleItemTabs)
            )
            {
                mainPanel.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
            }
        }
    }

    public void setOptionsVisible(boolean flag)
    {
        // Hides or shows both policy groups together; the category tabs stay visible.
        optionsPanel.setVisible(flag);
    }

    /**
     * Allocate elements in remaining vectors
     *
     * @param categoriesNumber
     *            number of categories
     */
    private void allocate(int categoriesNumber)
    {
        // The arrays start with null slots. buildCategoryTab fills comboBoxes, configurationBars
        // and tabPanels, while configurationViews and westPanels are filled only by
        // showConfiguration.
        configurationViews = new FormTabsPanel[categoriesNumber];
        comboBoxes = new JComboBox[categoriesNumber];
        configurationBars = new JPanel[categoriesNumber];
        westPanels = new JPanel[categoriesNumber];
        tabPanels = new JPanel[categoriesNumber];

        // one empty configuration list and one default configuration per category
        for (int i = 0; i < categoriesNumber; i++)
        {
            configurationLists.add(new Vector());
            configurations.add(new Configuration());
        }
    }

    /**
     * Builds the configuration bar and the tab panel of a category.
     *
     * @param index
     */
    private void buildCategoryTab(int index)
    {
        // Reads the category's configuration list XML, refills configurationLists[index] and a new
        // combo box with the names, adds a permission-based toolbar when editable, and lays out
        // the bar.
        final String category = ((CategoryItem) categories.get(index)).getCategoryName();

        final Vector confNames = new Vector();

        final String agentConfiguration = ServiceLocator.getReader().getConfigurationsXml(category);
        final Document tempXmlDocument = CXmlDocumentFactory.createXMLDoc(agentConfiguration);
        if (tempXmlDocument != null)
        {
            // The document's first child is taken as the root, and its children are the
            // configuration entries.
            final Node configRootNode = tempXmlDocument.getFirstChild();
            ((Vector) configurationLists.get(index)).removeAllElements();

            // each <configuration> node has "id" and "name" attributes
            // and its content as text
            String idconfIndex, label, configStr;
            final NodeList configNodes = configRootNode.getChildNodes();
            if (configNodes != null)
            {
                for (int j = 0; j < configNodes.getLength(); j++)
                {
                    Node oneNode = configNodes.item(j);
                    String nodeName = oneNode.getNodeName();
                    // The id, name and text are read from every child before the name test, so
                    // each child of the root must carry both attributes and a first child; only
                    // children named configuration are kept.
                    idconfIndex = oneNode.getAttributes()
                            .getNamedItem("id").getNodeValue();
                    label = oneNode.getAttributes()
                            .getNamedItem("name").getNodeValue();
                    configStr = oneNode.getFirstChild().getNodeValue();

                    // A non-numeric id makes Integer.parseInt throw. Names and Configuration
                    // objects are added together, so combo index j matches list position j. For
                    // example, entries with ids 7 and 9 give the names at combo indices 0 and 1,
                    // beside Configuration(7, ...) and Configuration(9, ...).
                    if (nodeName.equals("configuration"))
                    {
                        ((Vector) configurationLists.get(index))
                                .add(new Configuration(Integer.parseInt(idconfIndex), label,
                                        configStr));
                        confNames.add(label);
                    }
                }
            }

        } else
        {
            // On unparsable XML the combo box is built empty, and configurationLists[index] keeps
            // whatever it held.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp sess conf]  ",
                    "Invalid XML (list of the configurations for \"" + category + "\"");
            System.out.println("- - - - confNames: " + confNames);
        }

        // A new combo box is created on every call, so listeners attached to a previous box are
        // dropped along with it.
        comboBoxes[index] = new JComboBox(confNames);
        comboBoxes[index].setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
        comboBoxes[index].setPreferredSize(
                new CDimension(AppSettings.scaleX, 200, 20));
        // Read-only panels get a disabled combo box with the read-only background.
        comboBoxes[index].setEnabled(editable);
        if (!editable)
        {
            comboBoxes[index].setBackground(IConstantsStyle.COLOR_FORM_READONLY_BG);
        }

        if (editable)
        {
            // by default, everything disabled
            final long rights[] = new long[25];

            // if the panel is to create a new schedule
            if (parentPanel instanceof ScheduleItemTabs)
            {
                // Each rights slot is a bit mask handed to FilterPanel. Schedule panels check
                // permissions 761 and 776, other parents 725 and 745. With both granted, slots 6,
                // 13 and 9 hold 32768, 256 and 65536, and every other slot stays 0.
                if (AppSettings.hasPermission(761))
                {
                    rights[6] += 32768L;
                    rights[13] += 256L;
                }

                if (AppSettings.hasPermission(776))
                {
                    rights[9] += 65536L;
                }
            } else
            // if the panel is to create new session
            {
                if (AppSettings.hasPermission(725))
                {
                    rights[6] += 32768L;
                    rights[13] += 256L;
                }

                if (AppSettings.hasPermission(745))
                {
                    rights[9] += 65536L;
                }
            }
            // toolbar is one field reused for every category; its panel is added to this
            // category's bar further down, before any later call replaces the field.
            toolbar = new FilterPanel(
                    this, rights, index, category);

            //do not allow modification/deletion when there is no configuration yet
            if (confNames.size() == 0)
            {
                if (toolbar.getModifyButton() != null)
                {
                    toolbar.getModifyButton().setEnabled(false);
                }
                if (toolbar.getDeleteButton() != null)
                {
                    toolbar.getDeleteButton().setEnabled(false);
                }
            }
        } // end if (editable)

        // configuration bar: a label, the combo box and, if editable, the toolbar
        configurationBars[index] = new JPanel();
        configurationBars[index].setBorder(AppSettings.cellBorder);
        configurationBars[index].setLayout(new BoxLayout(configurationBars[index],
                BoxLayout.LINE_AXIS));
        // Left to right, the bar holds a 6-pixel strut, the label, a 4-pixel strut, the combo box,
        // a 4-pixel strut, the toolbar when editable, and glue that keeps everything to the left.
        configurationBars[index].add(Box.createHorizontalStrut(6));

        final JLabel configurationLabel = new JLabel(AppSettings.localization
                .getTerm("label.Configuration"));
        configurationBars[index].add(configurationLabel);
        configurationBars[index].add(Box.createHorizontalStrut(4));
        configurationBars[index].add(comboBoxes[index]);
        configurationBars[index].add(Box.createHorizontalStrut(4));
        if (editable)
        {
            configurationBars[index].add(toolbar.getPanel());
        }
        configurationBars[index].add(Box.createHorizontalGlue());

        // The tab first holds only the bar; showConfiguration later replaces this panel with one
        // that also holds the form view.
        tabPanels[index] = new JPanel(new BorderLayout());
        tabPanels[index].add(configurationBars[index], BorderLayout.NORTH);
    }

    /**
     * Show selected configuration in the right-half panel.
     *
     * @param index the index of the current displayed tab
     * @param selectedConfiguration the selected configuration's info consisting of the
     *            identification index and the name
     */
    public void showConfiguration(int index, Configuration selectedConfiguration)
    {
        // Fetches the configuration XML by id, converts it to its read-only form and parses it;
        // the parsed document's first child is the root handed to FormTabsPanel.
        int selectedConfigurationId = selectedConfiguration.getIndex();

        System.out.println("- - - - selectedConfigurationId = " + selectedConfigurationId);
        String configurationContent = ServiceLocator.getReader().getConfigurationXml(
                "" + selectedConfigurationId);
        System.out.println("- - - - configurationContent = " + configurationContent);
        // format Conf content to be read-only and load the new text
        Node rootNode = CXmlDocumentFactory.createXMLDoc(
                CConversionUtils.formToReadOnlyForm(configurationContent)).getFirstChild();

        // The new form view replaces any previous one for this index.
        configurationViews[index] = new FormTabsPanel(
                getParentPanel(), selectedConfigurationId, rootNode, false);
        westPanels[index] = new JPanel(new BorderLayout());
        // Adding the existing bar to the new west panel moves it out of the old tab panel, because
        // a Swing component has only one parent.
        westPanels[index].add(configurationBars[index], BorderLayout.WEST);
        westPanels[index].setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 0));

        tabPanels[index] = new JPanel(new BorderLayout());
        tabPanels[index].add(westPanels[index], BorderLayout.NORTH);
        tabPanels[index].add(configurationViews[index].getPanel(), BorderLayout.CENTER);
        // Replacing the tab's component and revalidating makes the new layout take effect in
        // place, at the same tab position.
        tabbedPane.setComponentAt(index, tabPanels[index]);
        tabbedPane.revalidate();
    }

    public void addCategory(int index, String category, String label)
    {
        // Rebuilds the tab from fresh XML, then selects the given label on the new combo box; the
        // listener fires only if the label is among the items.
        refreshCategoryTab(index);

        // show the selected configuration by default
        comboBoxes[index].addActionListener(new ComboChangeListener(this, index));
        if (comboBoxes[index].getItemCount() > 0)
        {
            comboBoxes[index].setSelectedItem(label);
        }
    }

    public void resetCategory(int index)
    {
        // Same rebuild as addCategory, but it selects the first configuration;
        // DeleteConfigurationPanel2 calls this after a successful delete.
        refreshCategoryTab(index);
        // show the selected configuration by default, the first configuration
        comboBoxes[index].addActionListener(new ComboChangeListener(this, index));
        if (comboBoxes[index].getItemCount() > 0)
        {
            comboBoxes[index].setSelectedIndex(0);
        }
    }

    /**
     * @param index
     */
    private void refreshCategoryTab(int index)
    {
        buildCategoryTab(index);
        tabbedPane.setComponentAt(index, tabPanels[index]);
        tabbedPane.revalidate();
    }

    /**
     * @return the identification index
     */
    public int getConfigurationId(int index)
    {
        // The three getters read configurations at the given category index; an index at or beyond
        // its size throws.
        return ((Configuration) configurations.get(index)).getIndex();
    }

    public String getConfigurationName(int index)
    {
        return ((Configuration) configurations.get(index)).getName();
    }

    public String getConfigurationContent(int index)
    {
        // The content is read through the stored Configuration's getLabel.
        return ((Configuration) configurations.get(index)).getLabel();
    }

    /**
     * @return failed option
     */
    public int getFailedOption()
    {
        // Returns the code of the first selected button through ParentFailedOptions.fromIndex; 3
        // is returned only when no button is selected.
        for (int i = 0; i < failedOptionCount; i++)
        {
            if (failedOptions[i].isSelected())
            {
                return ParentFailedOptions.fromIndex(i);
            }
        }
        return 3;
    }

    /**
     * @return unknown option
     */
    public int getUnknownOption()
    {
        // Same scan over the unknown-status buttons; 1 is returned only when none is selected.
        for (int i = 0; i < unknownOptionCount; i++)
        {
            if (unknownOptions[i].isSelected())
            {
                return ParentFailedOptions.fromIndex(i);
            }
        }
        return 1;
    }

    /**
     * This function wraps some information around the launcher conf file to make valid conf
     *
     * @param launcherNameStr
     * @param categoryDisplayName
     * @return
     */
    public static String wrapConfiguration(String launcherNameStr, String categoryDisplayName)
    {
        // A null result from the loader is passed on unchanged.
        String tmpStr = loadLauncherConfiguration(launcherNameStr, categoryDisplayName);
        if (tmpStr == null)
        {
            return null;
        } else
        {
            StringBuffer tmpStrBuff = new StringBuffer();
            // The result is the root open tag, the file content and the root close tag, with
            // nothing between them.
            tmpStrBuff.append(XmlNodeDecoder.rootOpenTag());

            // load the launcher's configuration
            tmpStrBuff.append(tmpStr);
            tmpStrBuff.append(XmlNodeDecoder.rootCloseTag());
            return tmpStrBuff.toString();
        }
    }

    /**
     * Returns the default configuration for a given launcher
     *
     * @param launcherNameStr
     * @param categoryDisplayName
     * @return
     */
    public static String loadLauncherConfiguration(String launcherNameStr, String categoryDisplayName)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel campaign]  ", "building configuration for launcher " + launcherNameStr);

        // launcherNameStr must not be null. A blank or whitespace-only name shows an error naming
        // the category and yields null.
        if (launcherNameStr.trim().length() == 0)
        {
            CUtils.showErrorMessage(
                    AppSettings.contentPanel.getContainer(),
                    AppSettings.localization.getTerm("error.title.Missing_configuration"),
                    AppSettings.localization.getTerm("error.content._No_launcher_set", categoryDisplayName),
                    AppSettings.localization.getTerm("error.resolution._Associate_a_launcher_to_category", categoryDisplayName),
                    0
            );
            return null;
        }

        // replaceAll takes a regular expression; for example, launcher "webtest.jar" looks for
        // "webtest.xml".
        final String launcherConfFileNameStr = launcherNameStr.replaceAll(".jar", ".xml");
        if (AppSettings.isTrialMode)
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel campaign]  ", "looking remotely (JNLP) for conf file launchers/" + launcherConfFileNameStr);
            URL url = null;
            try
            {
                // In trial mode the file is fetched relative to serverUrl; a malformed URL yields
                // null without any message.
                url = new URL(AppSettings.serverUrl, "xstudio/launchers/" + launcherConfFileNameStr);
                return CFileUtils.remoteFileToString(url);
            } catch (MalformedURLException e)
            {
                return null;
            }
        } else// if this is application mode , JNLP is not  needed
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel campaign]  ", "looking locally for conf file launchers/" + launcherConfFileNameStr);
            // Otherwise the local launchers folder is tried first, then
            // dist/tmp/xstudio/launchers; if neither holds the file, an error is shown and null is
            // returned.
            File launcherConfFile = new File("launchers/" + launcherConfFileNameStr);
            if (launcherConfFile.exists())
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel campaign]  ", "conf file found in " + launcherConfFile);
            } else
            {
                launcherConfFile = new File("dist/tmp/xstudio/launchers/" + launcherConfFileNameStr);
                if (launcherConfFile.exists() == false)
                {
                    CUtils.showErrorMessage(
                            AppSettings.contentPanel.getContainer(),
                            AppSettings.localization.getTerm("error.title.Missing_file"),
                            AppSettings.localization.getTerm("error.content._Missing_file", launcherConfFileNameStr),
                            AppSettings.localization.getTerm("error.resolution._Check_launcher_location", launcherNameStr, launcherConfFileNameStr),
                            0
                    );
                    return null;
                } else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel campaign]  ", "conf file found in " + launcherConfFile);
                }

            }

            if (launcherConfFile.exists())
            {
                // The file is read as UTF-8 text from whichever location was found.
                return CFileUtils.FileToString(launcherConfFile, "UTF-8");
            }

            return null;
        } // end
    }

    public Vector getCategories()
    {
        return categories;
    }

    public Vector getConfigurations()
    {
        return configurations;
    }

    public JComboBox[] getComboBoxes()
    {
        return comboBoxes;
    }

    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                "[panel campaign]  ", "submit pressed");

        // buildConfigTable turns the chosen configurations into the table that is inserted later.
        // A -1 value, which contains autoboxes to an Integer, or an empty table stops submission
        // with a missing-selection message.
        final Hashtable localConfigs = ErrorHandler2.buildConfigTable(categories, configurations);

        if (localConfigs.values().contains(-1) || localConfigs.size() <= 0)
        {
            CUtils.showErrorMessage(
                    mainPanel,
                    AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppSettings.localization.getTerm("error.content._Missing_selection", "element.configuration"),
                    AppSettings.localization.getTerm("error.resolution._Select_or_create_item", "element.a_configuration"),
                    0
            );
            return;
        }

        //check out of date configuration
        String invalidConf = ErrorHandler2.buildTemplateReport(categories, configurations);
        if (invalidConf != null && invalidConf.length() > 0)
        {
            CUtils.showErrorMessage(
                    mainPanel,
                    AppSettings.localization.getTerm("error.title.Outdated_configuration"),
                    AppSettings.localization.getTerm("error.content.Outdated_configuration") + "<br/><lu>" + invalidConf + "</lu>",
                    AppSettings.localization.getTerm("error.resolution.Create_and_select_a_new_configuration"),
                    0
            );
            return;
        }

        // insert or amend the tuple with SESSION_ID/ARG value/ NULL to the
        // child table
        if (parentPanel instanceof ScheduleItemTabs)
        {
            final int scheduleId = ((ScheduleItemTabs) parentPanel).getId();
            final int failedCode = getFailedOption();
            final int unknownCode = getUnknownOption();

            // Policy codes come from the radio buttons and are sent as strings along with the id.
            ServiceLocator.getUpdater().updateScheduleParentRules(
                    "" + scheduleId,
                    "" + failedCode,
                    "" + unknownCode
            );

            // Existing rows are deleted before the insert, so the stored set becomes exactly
            // localConfigs.
            ServiceLocator.getDeleter().deleteScheduleConfigurations("" + scheduleId);
            int insertedRows = ServiceLocator.getInserter().insertScheduleConfigurations(
                    localConfigs,
                    "" + scheduleId
            );

            // Each table entry should yield one row. For example, a table of 3 entries with 2
            // inserted rows is logged, the user is prompted to restart, and submit returns.
            if (insertedRows != localConfigs.size())
            {
                CTraceUtils.trace((short) 1,
                        AppContext.traceLevel, true,
                        "[panel crt sch ]  ",
                        "number of inserted configurations: "
                                + insertedRows
                                + " - should be " + localConfigs.size() + " !!!"
                );
                ErrorHandler2.promptRestartOnSqlError();
                return;
            }
        }
        else
        {
            final int sessionId = ((SessionResultsPanel) parentPanel).getSessionId();
            final int failedCode = getFailedOption();
            final int unknownCode = getUnknownOption();
            ServiceLocator.getUpdater().updateCampaignSessionParentRules(
                    "" + sessionId,
                    "" + failedCode,
                    "" + unknownCode
            );

            // Same delete-then-insert replacement, keyed by session id.
            ServiceLocator.getDeleter().deleteSessionConfigurations("" + sessionId);
            int insertedRows = ServiceLocator.getInserter().insertSessionConfigurations(
                    localConfigs,
                    "" + sessionId
            );

            if (insertedRows != localConfigs.size())
            {
                CTraceUtils.trace((short) 1,
                        AppContext.traceLevel, true,
                        "[panel crt sch ]  ",
                        "number of inserted configurations: "
                                + insertedRows
                                + " - should be " + localConfigs.size() + " !!!"
                );
                ErrorHandler2.promptRestartOnSqlError();
                return;
            }
        }
    }
}
