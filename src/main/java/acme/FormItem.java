/*
 * Describes one field of a generated form and builds its editor. Each constructor stores the
 * shared attributes (type, id, name, help text, read-only and mandatory flags, level) plus the
 * extras one family of item types needs, then calls createCore. createCore chooses a FormField
 * implementation from the type string and caches its Swing component, which getComponent hands to
 * the form. The value string is only the starting value passed to the editor, and nothing in this
 * class writes edits back to it. setCore lets a caller swap the editor afterwards while keeping
 * core and component in step.
 */
package acme;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class FormItem {

    private final String itemName;
    private final String itemType;
    private final int itemId;
    /**
     * Only set through setIcon; no constructor fills it, so getIcon returns null until then.
     */
    private ImageIcon icon;
    /**
     * Starting value for single-value types; the eight-value constructor leaves it null and fills
     * valueFirst to valueEighth instead.
     */
    private String value;
    /**
     * These eight values are read only by the percentage_multiple branch of createCore.
     */
    private String valueFirst;
    private String valueSecond;
    private String valueThird;
    private String valueFourth;
    private String valueFifth;
    private String valueSixth;
    private String valueSeventh;
    private String valueEighth;
    private final String helpString;
    private final boolean readOnly;
    /**
     * mandatoryFlag is passed to some editors (boolean, unrestricted_string and the fallback),
     * while mandatory is only stored and reported by isMandatory and toString.
     */
    private final boolean mandatoryFlag;
    private final boolean mandatory;
    /**
     * Set by createCore or setCore, and both assign component from this core's getComponent at the
     * same time.
     */
    private FormField core;
    private JComponent component;
    /**
     * A value above 0 selects the precision-taking editor constructor for string, alpha_string and
     * unrestricted_string; 0 keeps their other constructor.
     */
    private int precision = 0;
    private final boolean visible = true;
    private int minValue;
    private int maxValue;
    /**
     * Passed, with the two HTML options and columnWidth, only to the editable html editor.
     */
    private short shortParam;
    private boolean firstHtmlOption = false;
    private boolean secondHtmlOption = false;
    /**
     * Stays 120 unless the html constructor supplies another width.
     */
    private int columnWidth = 120;
    private int labelCount;
    private JLabel[] labels;
    /**
     * choices feeds the risk and slider editors, while stringChoices feeds string_choice and is
     * what getChoices returns.
     */
    private String[] choices;
    private Vector choiceVector;
    private String[] stringChoices;
    private String[][] choiceRows;
    private String[][] choiceRowsAlt;
    private String launcherName;
    /**
     * Panel handed to the risk, editable html, status slider, string_choice and launcher editors;
     * constructors that take no panel leave it null.
     */
    private FormPanel risks;
    private String urlLinkText;
    private ImageIcon urlLinkIcon;

    private final int level;

    /**
     * Variant for string_choice items: stringChoices, choiceRows and choiceRowsAlt go to the combo
     * box editor together with the panel.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level, String[] stringChoices, String[][] choiceRows, String[][] choiceRowsAlt, FormPanel filterPanel) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.stringChoices = stringChoices;
        this.choiceRows = choiceRows;
        this.choiceRowsAlt = choiceRowsAlt;
        this.risks = filterPanel;

        // Must stay the last step of every constructor, because createCore reads the fields
        // assigned above; an extra assigned after this call would not reach the editor.
        createCore();
    }

    /**
     * Variant for launcher items, whose editor receives launcherName and the panel.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level,
            String launcherName, FormPanel filterPanel) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.launcherName = launcherName;
        this.risks = filterPanel;

        createCore();
    }

    /**
     * Variant for the slider type, the single-value type whose editor reads minValue and maxValue.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level, int minValue, int maxValue) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.minValue = minValue;
        this.maxValue = maxValue;

        createCore();
    }

    /**
     * Variant for percentage_multiple, the type that reads all eight values along with minValue
     * and maxValue; value stays null.
     */
    public FormItem(String itemType, int itemId, String itemName,
            String itemValue1,
            String itemValue2,
            String itemValue3,
            String itemValue4,
            String itemValue5,
            String itemValue6,
            String itemValue7,
            String itemValue8,
            String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level,
            int minValue, int maxValue) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.valueFirst = itemValue1;
        this.valueSecond = itemValue2;
        this.valueThird = itemValue3;
        this.valueFourth = itemValue4;
        this.valueFifth = itemValue5;
        this.valueSixth = itemValue6;
        this.valueSeventh = itemValue7;
        this.valueEighth = itemValue8;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.minValue = minValue;
        this.maxValue = maxValue;

        createCore();
    }

    /**
     * Variant for html items. shortStyle, the two options and columnWidth reach the editor only
     * when the item is editable, since a read-only item gets FullScreenTextPanel.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level,
            short shortStyle, boolean firstHtmlOption, boolean secondHtmlOption, int columnWidth, FormPanel filterPanel) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.shortParam = shortStyle;
        this.firstHtmlOption = firstHtmlOption;
        this.secondHtmlOption = secondHtmlOption;
        this.columnWidth = columnWidth;
        this.risks = filterPanel;

        createCore();
    }

    /**
     * Variant for slider_string, slider_priority_generic and slider_severity, whose shared editor
     * takes labelCount, labels and choices.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level,
            int labelCount, JLabel[] labels, String[] choices) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.labelCount = labelCount;
        this.labels = labels;
        this.choices = choices;

        createCore();
    }

    /**
     * Variant for slider_status_defect and slider_status_generic; because it also sets choices and
     * the panel, it can serve the risk type too.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level,
            JLabel[] labels,
            String[] choices, Vector choiceVector, FormPanel filterPanel) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.labels = labels;
        this.choices = choices;
        this.choiceVector = choiceVector;
        this.risks = filterPanel;

        createCore();
    }

    /**
     * Plain variant for types that need only the shared attributes; every extra keeps its field
     * default.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;

        createCore();
    }

    /**
     * Variant for url_link: the launcherName argument becomes the link text shown with urlIcon,
     * and the launcherName field stays null.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level, String launcherName, ImageIcon urlIcon) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.urlLinkText = launcherName;

        this.urlLinkText = launcherName;
        this.urlLinkIcon = urlIcon;

        createCore();
    }

    /**
     * Variant for string, alpha_string and unrestricted_string when the editor needs a precision.
     */
    public FormItem(String itemType, int itemId, String itemName, String itemValue, String helpString, boolean anItemReadOnly,
            boolean mandatoryFlag,
            boolean mandatory,
            int level, int precision) {

        this.itemType = itemType;
        this.itemId = itemId;
        this.itemName = itemName;
        this.value = itemValue;
        this.helpString = helpString;
        this.readOnly = anItemReadOnly;
        this.mandatoryFlag = mandatoryFlag;
        this.mandatory = mandatory;
        this.level = level;
        this.precision = precision;

        createCore();
    }

    // picks the editor core matching the item type
    private void createCore() {


        // Types are matched in this fixed order, ignoring case, so "STRING" selects the same
        // editor as "string"; a null itemType throws NullPointerException on this first test.
        if (itemType.equalsIgnoreCase("integer")) {
            core = new TextFieldValue(value, readOnly);
        } else if (itemType.equalsIgnoreCase("boolean")) {
            core = new CheckBoxFormItem(value, readOnly, mandatoryFlag);
        } else if (itemType.equalsIgnoreCase("float")) {
            core = new TextFieldFormField(value, readOnly);
        } else if (itemType.equalsIgnoreCase("percentage")) {
            core = new IntegerInputField(value, readOnly);
        } else if (itemType.equalsIgnoreCase("percentage_multiple")) {
            core = new PercentageSliderPanel(valueFirst, valueSecond, valueThird,
                    valueFourth,
                    valueFifth,
                    valueSixth,
                    valueSeventh,
                    valueEighth,
                    readOnly,
                    minValue, maxValue);
        } else if (itemType.equalsIgnoreCase("password")) {
            core = new PasswordPanel(value, readOnly);
        } else if (itemType.equalsIgnoreCase("password_single")) {
            core = new SinglePasswordItemCore(value, readOnly);
        } else if (itemType.equalsIgnoreCase("icon")) {
            core = new IconItemCore(value, readOnly);
        } else if (itemType.equalsIgnoreCase("risk")) {
            core = new RiskFieldPanel(value, readOnly, choices, risks);
        } else if (itemType.equalsIgnoreCase("category_launcher")) {
            core = new ManualLauncherPanel(value, readOnly);
        } else if (itemType.equalsIgnoreCase("certificate")) {
            core = new TextPaneEditor(value, readOnly);
        } else if (itemType.equalsIgnoreCase("string")) {
            // Example: a string item built with precision 40 gets DefaultFieldValue(value,
            // readOnly, 40), while the default precision 0 selects the two-argument form.
            if (precision > 0) {
                core = new DefaultFieldValue(value, readOnly, precision);
            } else {
                core = new DefaultFieldValue(value, readOnly);
            }
        } else if (itemType.equalsIgnoreCase("alpha_string")) {
            if (precision > 0) {
                core = new TextFormItem2(value, readOnly, precision);
            } else {
                core = new TextFormItem2(value, readOnly);
            }
        } else if (itemType.equalsIgnoreCase("unrestricted_string")) {
            if (precision > 0) {
                core = new UnrestrictedStringItemCore(value, readOnly, mandatoryFlag, precision);
            } else {
                core = new UnrestrictedStringItemCore(value, readOnly, mandatoryFlag);
            }
        } else if (itemType.equalsIgnoreCase("executability")) {
            core = new TextFormItem(value);
        } else if (itemType.equalsIgnoreCase("file_browser")) {
            core = new FilePathField(value, readOnly, true);
        } else if (itemType.equalsIgnoreCase("test_type")) {
            core = new ComboInputField(value, readOnly);
        } else if (itemType.equalsIgnoreCase("html")) {
            if (readOnly)
            {
                core = new FullScreenTextPanel(value);
            } else {
                core =
                        new PseudoHtmlEditor(value, risks, shortParam, itemId, firstHtmlOption, secondHtmlOption, columnWidth);
            }
        } else if (itemType.equalsIgnoreCase("web")) {
            core = new HtmlDescriptionPanel(value);
        } else if (itemType.equalsIgnoreCase("sql_query")) {
            core = new SqlQueryField(value, readOnly);
        } else if (itemType.equalsIgnoreCase("url")) {
            core = new UrlItemCore(value, readOnly);
        } else if (itemType.equalsIgnoreCase("url_link")) {
            core = new UrlInputPanel(value, urlLinkText, urlLinkIcon, readOnly);
        } else if (itemType.equalsIgnoreCase("url_item")) {
            core = new UrlListItemCore(value);
        } else if (itemType.equalsIgnoreCase("email_address")) {
            core = new TextFieldElement(value, readOnly);
        } else if (itemType.equalsIgnoreCase("slider")) {
            core = new SliderFormItem2(value, readOnly, minValue, maxValue);
        } else if (itemType.equalsIgnoreCase("slider_string") || itemType.equalsIgnoreCase("slider_priority_generic") || itemType.equalsIgnoreCase("slider_severity")) {
            core = new SliderParameterEditor(value, readOnly, labelCount, labels, choices);
        } else if (itemType.equalsIgnoreCase("slider_status_defect")) {
            core = new SliderFormItem(value, readOnly, labels, choices, choiceVector, risks);
        } else if (itemType.equalsIgnoreCase("slider_status_generic")) {
            core = new SliderStatusGenericItemCore(value, readOnly, labels, choices, choiceVector, risks);
        } else if (itemType.equalsIgnoreCase("string_choice")) {
            core = new ComboBoxFormItem(value, readOnly, stringChoices, choiceRows, choiceRowsAlt, risks);
        } else if (itemType.equalsIgnoreCase("launcher")) {
            core = new ComboFormItem(value, readOnly, launcherName, risks);
        } else if (itemType.equalsIgnoreCase("launcher_configuration")) {
            core = new ConfigurationComboField(value, readOnly);
        } else if (itemType.equalsIgnoreCase("date")) {
            core = new DateFormItem(value, readOnly);
        } else if (itemType.equalsIgnoreCase("duration")) {
            core = new DurationTextField(value, readOnly);
        } else if (itemType.equalsIgnoreCase("time")) {
            core = new TimeItemCore(value, readOnly);
        } else if (itemType.equalsIgnoreCase("week_day_select")) {
            core = new WeekdaySelector(value, readOnly);
        } else if (itemType.equalsIgnoreCase("separator")) {
            core = new SeparatorFormItem();
        } else {
            // Any type not listed above falls back to DefaultFieldValue, which also receives the
            // mandatory flag.
            core = new DefaultFieldValue(value, readOnly, mandatoryFlag);
        }



        // Cached once here, so later getComponent calls return this same component until setCore
        // replaces it.
        component = core.getComponent();
    }

    /**
     * Replaces the editor and refreshes component in the same step, so getComponent never returns
     * the previous editor's component.
     */
    public void setCore(FormField core) {
        this.core = core;
        this.component = this.core.getComponent();
    }

    public String getName() {
        return itemName;
    }

    public String getType() {
        return itemType;
    }

    public int getId() {
        return itemId;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public String getHelpString() {
        return helpString;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isMandatoryFlag() {
        return mandatoryFlag;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getValue() {
        // Returns the value given at construction, or null for the eight-value variant; edits made
        // in the editor do not change it.
        return value;
    }

    public JComponent getComponent() {
        return component;
    }

    public void setIcon(ImageIcon newIcon) {
        icon = newIcon;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("form item " + itemName);
        buffer.append(" type=" + itemType);
        buffer.append(" id=" + itemId);
        buffer.append(" readOnly=" + readOnly);
        buffer.append(" mandatory=" + mandatory);
        buffer.append(" value=" + value);
        buffer.append(" helpString=" + helpString);
        // With no component the text ends in " core = null" plus a newline; otherwise it names the
        // component's class, not the FormField class.
        if (component != null) {
            buffer.append(" core class = " + component.getClass().toString());
        } else {
            buffer.append(" core = null\n");
        }

        return buffer.toString();
    }

    /**
     * @return  the core
     */
    public FormField getCore() {
        return core;
    }

    public int getLevel() {
        return level;
    }

    public String[] getChoices() {
        // Returns stringChoices, the string_choice list, not the choices used by risk and slider
        // items.
        return stringChoices;
    }

    public int getMaxValue() {
        // Stays 0 unless one of the constructors taking minValue and maxValue was used.
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * @return  the launcherName
     */
    public String getLauncherName() {
        return launcherName;
    }
}
