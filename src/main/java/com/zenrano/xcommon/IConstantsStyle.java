package com.zenrano.xcommon;

import com.zenrano.xcommon.image.CImageUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Interface listing the graphical constants used in the framework.
 */
public interface IConstantsStyle {

    /*--------------------------------------------------------------------------------------------*
     * Main color scheme for the front office (CSS, border colors, main images color... etc)
     *--------------------------------------------------------------------------------------------*/
    // Nuance of Orange ranging from bright to dark
    Color COLOR_VERY_DARK_ORANGE = Color.decode("0xee7000");
    Color COLOR_DARK_ORANGE = Color.decode("0xff7f00");
    Color COLOR_ORANGE = Color.decode("0xff953f");
    Color COLOR_LIGHT_ORANGE = Color.decode("0xffac63");
    
    // Nuance of green ranging from dark to light
    Color COLOR_EXTREMELY_DARK_GREEN = Color.decode("0x267c36");
    Color COLOR_VERY_DARK_GREEN = Color.decode("0x30a446");
    Color COLOR_PRETTY_DARK_GREEN = Color.decode("0x2a983f");
    Color COLOR_DARK_GREEN = Color.decode("0x51cd68");
    Color COLOR_LIGHT_GREEN = Color.decode("0xe3f7e7");

    // Various nuances of green
    Color COLOR_MEDIUM_PURE_GREEN = Color.decode("0x17d903");
    /**
     * This value is also written literally as .highlight_green in CSS_COVERAGE_LABEL and
     * CSS_STATUS_LABEL.
     */
    Color COLOR_MEDIUM_PURE_GREEN2 = Color.decode("0x449A42");
    Color COLOR_DARK_PURE_GREEN = Color.decode("0x0bbe02");
    
    // Nuance of blue ranging from dark to light
    Color COLOR_VERY_DARK_BLUE = Color.decode("0x336699");
    Color COLOR_DARKER_BLUE = Color.decode("0x5f85aa");
    Color COLOR_DARK_BLUE = Color.decode("0x6699cc");
    Color COLOR_MEDIUM_BLUE = Color.decode("0x99ccff");
    Color COLOR_LIGHT_BLUE = Color.decode("0xcde7ff");
    Color COLOR_VERY_LIGHT_BLUE = Color.decode("0xe5f2ff");
    Color COLOR_EXTREMELY_LIGHT_BLUE = Color.decode("0xfcfdff");
    
    // Nuance of yellow ranging from dark to light
    Color COLOR_MELLOW_YELLOW = Color.decode("0xc8a732");
    /**
     * This value is also written literally as .highlight_yellow in CSS_COVERAGE_LABEL and
     * CSS_STATUS_LABEL.
     */
    Color COLOR_DARK_YELLOW = Color.decode("0xE8CA00");
    Color COLOR_MEDIUM_YELLOW = Color.decode("0xffe749");
    Color COLOR_VERY_LIGHT_YELLOW = Color.decode("0xfeffbd");

    // Nuance of red
    Color COLOR_VERY_DARK_RED = Color.decode("0xDA0000");
    Color COLOR_DARK_RED = Color.decode("0xEE0000");
 
    // Various nuances of red
    Color COLOR_EXTREMELY_DARK_PURE_RED = Color.decode("0x660000");
    Color COLOR_VERY_DARK_PURE_RED = Color.decode("0x990000");
    Color COLOR_MEDIUM_PURE_RED = Color.decode("0xfd0909");
    Color COLOR_LIGHT_PURE_RED = Color.decode("0xfe5454");

    // Nuance of grey ranging from bright to dark
    Color COLOR_WHITE = Color.decode("0xffffff");
    Color COLOR_ALMOST_WHITE = Color.decode("0xf5f5f5");
    Color COLOR_INSANELY_LIGHT_GREY = Color.decode("0xebebeb");
    Color COLOR_EXTREMELY_LIGHT_GREY = Color.decode("0xdfdfdf");
    Color COLOR_LIGHTER_GREY = Color.decode("0xcccccc");
    Color COLOR_LIGHT_GREY = Color.decode("0xbbbbbb");
    Color COLOR_GREY = Color.decode("0xaaaaaa");
    Color COLOR_DARK_GREY = Color.decode("0x888888");
    Color COLOR_VERY_DARK_GREY = Color.decode("0x555555");
    Color COLOR_VERY_VERY_DARK_GREY = Color.decode("0x444444");
    Color COLOR_EXTREMELY_DARK_GREY = Color.decode("0x222222");
    Color COLOR_BLACK = Color.decode("0x000000");

    // Other Various colors
    Color COLOR_BROWN = Color.decode("0xaa8773");
    Color COLOR_PURPLE = Color.decode("0x8f79bd");
    Color COLOR_LIGHT_PURPLE = Color.decode("0xb2a1cf");
    Color COLOR_LIGHTER_PURPLE = Color.decode("0xcfc5e7");
    Color COLOR_VERY_LIGHT_PURPLE = Color.decode("0xe0d9ed");
    Color COLOR_DARK_GREY_GREEN = Color.decode("0x6da57d");

    /** The color of the logo */
    Color LOGO_GREEN = COLOR_PRETTY_DARK_GREEN;

    /** The color of the logo */
    Color LOGO_RED   = COLOR_VERY_DARK_PURE_RED;

    /** The background color used for various selection borders (table cells mainly) */
    Color COLOR_SELECTION          = COLOR_LIGHTER_GREY;
    /** The background color used for secondary panels (mainly) */
    Color COLOR_PANEL_BACKGROUND   = COLOR_WHITE;
    /** Special Color for workbenches, panels, tables */
    Color COLOR_WORKBENCH_BACKGROUND = COLOR_PANEL_BACKGROUND;
    /** The background color of the sidebar panel
     * (doesn't apply to the contents that has its own configuration as any other form item)
     */
    Color COLOR_SIDEBAR_BACKGROUND = COLOR_VERY_LIGHT_BLUE;
    /** The background color of the footer */
    Color COLOR_FOOTER_BACKGROUND  = COLOR_PANEL_BACKGROUND;
    /** Colors of the PropertyBox legend and Report Graph Legends*/
    Color COLOR_GRAPH_LABEL_BORDER = COLOR_DARK_GREY;
    /**
     * This is an alias of an existing colour, so changing the grey scale above also changes the
     * graph labels.
     */
    Color COLOR_GRAPH_LABEL = COLOR_VERY_DARK_GREY;
    Color COLOR_GRAPH_AXIS = COLOR_EXTREMELY_LIGHT_GREY;

    /** Color used for the separating lines between the DB items in the tables, history etc. */
    Color COLOR_BORDER_ENABLED           = UIManager.getColor("Table.gridColor");
    /** Color used for disabled line between components */
    Color COLOR_BORDER_DISABLED          = CImageUtils.increaseBrightnessColor(COLOR_BORDER_ENABLED, 0.5f);
    /** Color used for pixel-width separator lines between groups of components */
    Color COLOR_BORDER_SEPARATION        = CImageUtils.increaseBrightnessColor(COLOR_BORDER_ENABLED, 0.85f);
   
    /** The color used for sidebar items by default */   
    Color COLOR_SIDEBAR_NOTSELECTED = CImageUtils.increaseBrightnessColor(COLOR_BORDER_ENABLED, 0.87f);
    /**
     * The selected state is a fixed orange, while the not-selected state above is derived from the
     * look-and-feel's "Table.gridColor". Only the selected colour stays the same when the look and
     * feel changes.
     */
    Color COLOR_SIDEBAR_SELECTED = COLOR_DARK_ORANGE;    
    /** The color used for container borders used to fragment the screen */
    Color COLOR_BORDER_CONTAINER = COLOR_BORDER_DISABLED;
    /** The color used for table cell borders */
    Color COLOR_BORDER_TABLE_CELL = COLOR_BORDER_DISABLED;


    /** The bg color used for popup menu items */
    Color COLOR_POPUP_MENU_ITEM_BG = Color.decode("0xF5F5FB");
    /** The bg color used for popup menu selected items */
    Color COLOR_POPUP_MENU_ITEM_SELECTION_BG = Color.decode("0xE3E3F5");
    /** The fg color used for popup menu selected items */
    Color COLOR_POPUP_MENU_ITEM_SELECTION_FG = Color.decode("0x58588E");

    /**
     * The bg color used for components whose content is being edited and
     * should be modified before use (approval or cancelation) such as waiting web service
     * calls to send data.
     */
    Color COLOR_FORMITEM_BEING_EDITED_BG = COLOR_VERY_LIGHT_YELLOW;
    /** Used as the background color in the table for read-write tables */
    Color COLOR_RW_TREE_BG = COLOR_PANEL_BACKGROUND;    
    /** Used as the background color in the table for read-only tables */
    Color COLOR_R_TREE_BG = COLOR_VERY_LIGHT_BLUE;
    /** Used as the background and foreground of the tables headers */
    Color COLOR_TREE_HEADER_BG = COLOR_PANEL_BACKGROUND;
    /**
     * Header text shares the very dark blue used for time tags, tree headers and read-write input
     * text.
     */
    Color COLOR_TREE_HEADER_FG = COLOR_VERY_DARK_BLUE;
    /**
     * This is the panel background darkened by 0.1, and COLOR_TABLE_GRID_FG reuses it, so changing
     * either the source or the factor also moves the table grid lines. Interface fields are
     * initialised in textual order, so this line must stay below COLOR_PANEL_BACKGROUND.
     */
    Color COLOR_TREE_HEADER_SEPARATOR = CImageUtils.decreaseBrightnessColor(COLOR_PANEL_BACKGROUND, 0.1f);  
    
    /**
     * The common Menu background/foreground colors used for menus.
     */
    Color COLOR_MENU_BG = Color.decode("0x7D7DAF");
    Color COLOR_MENU_FG = Color.decode("0xFFFFFF");

    /** The message view background color and success/failure message colors */
    Color COLOR_MESSAGE_BG = Color.decode("0xCCCCCC");
    Color COLOR_MESSAGE_SUCCESS_FG     = Color.decode("0x00BB00");
    Color COLOR_MESSAGE_FAILURE_FG     = Color.decode("0xEE0000");
    Color COLOR_MESSAGE_UNSPECIFIED_FG = Color.decode("0x0000DD");
    Color COLOR_COLLAPSIBLE_INFORMATION_TITLE = Color.decode("0xA8A8A8");

    /** The color used for the anchors not yet visited */
    Color COLOR_ANCHOR_UNVISITED = COLOR_EXTREMELY_DARK_GREEN;

    /** Generic Color used for Headers in xInformationPanel */
    Color COLOR_HEADER_FG = COLOR_VERY_DARK_BLUE;
    Color COLOR_HEADER_FOLDER = COLOR_DARK_ORANGE;
    Color COLOR_HEADER_CAMPAIGNSESSION = COLOR_EXTREMELY_DARK_GREEN;

    /** The color used for the time tags (both in the history and in the xProtocolDataPanel) */
    Color COLOR_TIMETAG = COLOR_VERY_DARK_BLUE;

    /** Color used for the 'one-touch' icon on the split pane dividers */
    Color COLOR_SPLITPANE_DIVIDER_ONE_TOUCH = COLOR_DARK_BLUE;

    /** If component needs different colors in serie, uses these */
    Color COLOR_ARBITRARY_0 = COLOR_DARK_RED;
    /**
     * Indices 0 to 7 form one series; the named colours further down are aliases of these entries.
     * Reassigning an entry here also recolours its alias, because both fields hold the same Color
     * instance.
     */
    Color COLOR_ARBITRARY_1 = COLOR_DARK_BLUE;
    Color COLOR_ARBITRARY_2 = COLOR_DARK_ORANGE;
    Color COLOR_ARBITRARY_3 = COLOR_DARK_GREEN;
    Color COLOR_ARBITRARY_4 = COLOR_VERY_DARK_GREY;
    Color COLOR_ARBITRARY_5 = COLOR_LIGHT_BLUE;
    Color COLOR_ARBITRARY_6 = COLOR_MELLOW_YELLOW;
    Color COLOR_ARBITRARY_7 = COLOR_BROWN;

    // Lighter colors for backgrounds of messages
    Color COLOR_ARBITRARY_MESSAGE_0 = COLOR_VERY_LIGHT_BLUE;
    Color COLOR_ARBITRARY_MESSAGE_1 = COLOR_VERY_LIGHT_YELLOW;
    Color COLOR_ARBITRARY_MESSAGE_2 = COLOR_LIGHT_GREEN;
    Color COLOR_ARBITRARY_MESSAGE_3 = COLOR_LIGHT_ORANGE;
    Color COLOR_ARBITRARY_MESSAGE_4 = COLOR_LIGHTER_GREY;
    Color COLOR_ARBITRARY_MESSAGE_5 = COLOR_LIGHTER_PURPLE;

    /*--------------------------------------------------------------------------------------------*
     * Colors for XBBCode, HTML and other HTML-like formats
     *--------------------------------------------------------------------------------------------*/ 

    /**
     * Named colors mapped onto the arbitrary colors defined above
     */
    Color COLOR_FIREBRICK = COLOR_ARBITRARY_0;
    /**
     * Each name aliases an arbitrary series entry rather than a fixed RGB value, so these may
     * differ from the standard HTML colours of the same name.
     */
    Color COLOR_STEELBLUE = COLOR_ARBITRARY_1;
    Color COLOR_CHOCOLATE = COLOR_ARBITRARY_2;
    Color COLOR_DARKSEAGREEN = COLOR_ARBITRARY_3;
    Color COLOR_DIMGRAY = COLOR_ARBITRARY_4;
    Color COLOR_GOLDENROD = COLOR_ARBITRARY_6;
    Color COLOR_SIENNA = COLOR_ARBITRARY_7;
    
    /**
     * COLOR_TR and COLOR_IMG share one value, as do COLOR_TD and COLOR_URL. These elements cannot
     * be told apart by colour alone.
     */
    Color COLOR_TABLE = Color.decode("0x1428c8");
    Color COLOR_TR = Color.decode("0x146ec8");
    Color COLOR_TD =  Color.decode("0x14b4c8"); // match cell of grid 
    Color COLOR_UL = Color.decode("0x962864");
    Color COLOR_OL = Color.decode("0x966428");
    Color COLOR_LI = Color.decode("0x968282");
    Color COLOR_IMG = Color.decode("0x146ec8");
    Color COLOR_URL = Color.decode("0x14b4c8");
    
    Color COLOR_BOLD = COLOR_VERY_DARK_PURE_RED;
    Color COLOR_ITALIC = COLOR_VERY_DARK_GREEN;
    Color COLOR_UNDERLINE = COLOR_VERY_DARK_BLUE;
    Color COLOR_PRESENTATION = COLOR_VERY_DARK_RED;

    Color COLOR_PARAM = Color.decode("0xCC0000");  
    Color COLOR_PDNL = Color.decode("0xFF0000");

    /*--------------------------------------------------------------------------------------------*
     * Colors for various 2D charts such as bar chart...
     *--------------------------------------------------------------------------------------------*/
    Color COLOR_BARCHART_PROGRESS_GOOD = COLOR_MEDIUM_BLUE;
    
    /**
     * The same hex value appears as .highlight_green in CSS_COVERAGE_AND_QUALITY_LABEL, written as
     * a literal there.
     */
    Color COLOR_BARCHART_QUALITY_GOOD = COLOR_DARK_GREY_GREEN;

    Color COLOR_BARCHART_COVERED_GOOD = COLOR_LIGHT_PURPLE;

    Color COLOR_BARCHART_PARTIALLYCOVERED_GOOD = COLOR_VERY_LIGHT_PURPLE;

    /**
     * These three purples are repeated as literals in CSS_COVERAGE_AND_QUALITY_LABEL
     * (.highlight_purple_n1 to n3). Keep both places equal.
     */
    Color COLOR_BARCHART_COVERAGE_N1 = Color.decode("0x9985c3");
    Color COLOR_BARCHART_COVERAGE_N2 = Color.decode("0xa18fc9");
    Color COLOR_BARCHART_COVERAGE_N3 = Color.decode("0xa899cf");
    
    Color COLOR_BARCHART_PRIORITY = COLOR_DARK_RED;

    Color COLOR_BARCHART_EXECUTABILITY = COLOR_MEDIUM_PURE_GREEN;
        
    // Fore- & backgrounds for the general table colors
    Color COLOR_TABLE_GRID_FG = COLOR_TREE_HEADER_SEPARATOR;

    /**
     * Alternating rows use the light blue of the sidebar and read-only trees for dark lines, and
     * white for light lines.
     */
    Color COLOR_TABLE_DARKLINE_BG = COLOR_VERY_LIGHT_BLUE;
    Color COLOR_TABLE_LIGHTLINE_BG = COLOR_WHITE;    
    Color COLOR_TABLE_SELECTED_BG = COLOR_SELECTION;

    Color COLOR_TABLE_NBITEM_FG = COLOR_VERY_DARK_BLUE;
    
    Color COLOR_TABLE_SEPARATOR_DOT = Color.decode("0x85b7d7");
    Color COLOR_TABLE_SEPARATOR_DOT_CORNER = Color.decode("0xbbd7e9");    

    Color COLOR_USER_INPUT_READWRITE_FG = COLOR_VERY_DARK_BLUE;
    Color COLOR_USER_INPUT_READONLY_FG = COLOR_BLACK;
    
    Color COLOR_URL_ITEM = COLOR_VERY_DARK_BLUE;
    
    Color COLOR_USER_INPUT_BG = COLOR_WHITE;

    /** Generic: Background Color of any RW Form except the one overridden below */
    Color COLOR_FORM_READWRITE_BG = COLOR_WHITE;
    /** Generic: Background Color of any Read Only Form except the one overridden below */
    Color COLOR_FORM_READONLY_BG = COLOR_ALMOST_WHITE;
    /**
     * The Background Color of the procedure text pane
     */
    Color COLOR_PROCEDURE_BG = COLOR_WHITE;

    /*--------------------------------------------------------------------------------------------*
     * Colors for xPieChart and xLineChart
     *--------------------------------------------------------------------------------------------*/
    /** Green is Happiness */
    Color COLOR_PIECHART_PASSIVE = COLOR_MEDIUM_PURE_GREEN;
    /** Red */
    Color COLOR_PIECHART_ACTIVE = COLOR_MEDIUM_PURE_RED;
    
    // Main background color of any graphs
    Color COLOR_GRAPH_BG = COLOR_WHITE;
    // "Ready"
    Color COLOR_PIECHART_READY = COLOR_MEDIUM_PURE_GREEN;
    Color COLOR_PIECHART_NOT_READY = COLOR_MEDIUM_PURE_RED;
    Color COLOR_LINE_READY = COLOR_MEDIUM_PURE_GREEN;
    Color COLOR_LINE_NOT_READY = COLOR_MEDIUM_PURE_RED;

    // Progress panel report colors
    Color COLOR_PROGRESSDETAILS_CATEGORY = COLOR_LIGHT_BLUE;
    Color COLOR_PROGRESSDETAILS_AGENT = COLOR_WHITE;
    
    /**
     * MISSING and NOT_EXECUTED use two adjacent light greys, so the two states differ only
     * slightly.
     */
    Color COLOR_RESULT_NOT_EXECUTED = COLOR_EXTREMELY_LIGHT_GREY;
    Color COLOR_RESULT_NOT_EXECUTABLE = COLOR_LIGHT_GREY;
    Color COLOR_RESULT_SUCCESS = COLOR_MEDIUM_PURE_GREEN;
    Color COLOR_RESULT_FAILURE = COLOR_MEDIUM_PURE_RED;
    Color COLOR_RESULT_INDEFINITE = COLOR_DARK_BLUE;
    Color COLOR_RESULT_UNKNOWN = COLOR_DARK_ORANGE;
    Color COLOR_RESULT_INFO = COLOR_MEDIUM_YELLOW;
    Color COLOR_RESULT_MISSING = COLOR_INSANELY_LIGHT_GREY;
    Color COLOR_RESULT_TOTAL = COLOR_DARK_GREY;

    /** Lighter, less saturated backgrounds for the results */
    Color COLOR_RESULT_NOT_EXECUTED_BG = COLOR_WHITE;
    /**
     * Each result background first lowers the saturation of its base colour by 0.7, then raises
     * the brightness by 0.2. The two calls are nested, so the brightness step acts on the already
     * desaturated colour. Only these five results get a derived background; NOT_EXECUTED uses
     * plain white.
     */
    Color COLOR_RESULT_NOT_EXECUTABLE_BG = CImageUtils.increaseBrightnessColor(CImageUtils.decreaseSaturationColor(COLOR_RESULT_NOT_EXECUTABLE, 0.7f), 0.2f);
    Color COLOR_RESULT_SUCCESS_BG = CImageUtils.increaseBrightnessColor(CImageUtils.decreaseSaturationColor(COLOR_RESULT_SUCCESS, 0.7f), 0.2f);
    Color COLOR_RESULT_FAILURE_BG = CImageUtils.increaseBrightnessColor(CImageUtils.decreaseSaturationColor(COLOR_RESULT_FAILURE, 0.7f), 0.2f);
    Color COLOR_RESULT_INDEFINITE_BG = CImageUtils.increaseBrightnessColor(CImageUtils.decreaseSaturationColor(COLOR_RESULT_INDEFINITE, 0.7f), 0.2f);
    Color COLOR_RESULT_INFO_BG = CImageUtils.increaseBrightnessColor(CImageUtils.decreaseSaturationColor(COLOR_RESULT_INFO, 0.7f), 0.2f);

    /**
     * TEXT variants darken the base result colour by 0.3. The LINE variants below use the same
     * base and the same factor, so matching TEXT and LINE constants hold equal colours.
     */
    Color COLOR_RESULT_NOT_EXECUTED_TEXT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_NOT_EXECUTED, 0.3f);
    Color COLOR_RESULT_NOT_EXECUTABLE_TEXT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_NOT_EXECUTABLE, 0.3f);
    Color COLOR_RESULT_SUCCESS_TEXT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_SUCCESS, 0.3f);
    Color COLOR_RESULT_FAILURE_TEXT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_FAILURE, 0.3f);
    Color COLOR_RESULT_INDEFINITE_TEXT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_INDEFINITE, 0.3f);
    Color COLOR_RESULT_UNKNOWN_TEXT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_UNKNOWN, 0.3f);
    Color COLOR_RESULT_INFO_TEXT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_INFO, 0.3f);

    /**
     * Same derivation as the TEXT variants (darker by 0.3). Changing the factor in only one group
     * makes lines and text of the same result differ.
     */
    Color COLOR_RESULT_NOT_EXECUTED_LINE = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_NOT_EXECUTED, 0.3f);
    Color COLOR_RESULT_NOT_EXECUTABLE_LINE = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_NOT_EXECUTABLE, 0.3f);
    Color COLOR_RESULT_SUCCESS_LINE = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_SUCCESS, 0.3f);
    Color COLOR_RESULT_FAILURE_LINE = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_FAILURE, 0.3f);
    Color COLOR_RESULT_INDEFINITE_LINE = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_INDEFINITE, 0.3f);

    /**
     * DOT variants are darkened less (0.2) than TEXT and LINE (0.3), so dots stay slightly lighter
     * than the lines they sit on.
     */
    Color COLOR_RESULT_NOT_EXECUTED_DOT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_NOT_EXECUTED, 0.2f);
    Color COLOR_RESULT_NOT_EXECUTABLE_DOT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_NOT_EXECUTABLE, 0.2f);
    Color COLOR_RESULT_SUCCESS_DOT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_SUCCESS, 0.2f);
    Color COLOR_RESULT_FAILURE_DOT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_FAILURE, 0.2f);
    Color COLOR_RESULT_INDEFINITE_DOT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_INDEFINITE, 0.2f);
    Color COLOR_RESULT_UNKNOWN_DOT = CImageUtils.decreaseBrightnessColor(COLOR_RESULT_UNKNOWN, 0.2f);

    // Problem Properties

    Color COLOR_RISK_MAXIMUM = COLOR_BLACK;
    /**
     * Risk levels reuse the severity and priority palette, so black marks the top level in all
     * three scales.
     */
    Color COLOR_RISK_HIGH = COLOR_DARK_RED;
    Color COLOR_RISK_MODERATE = COLOR_DARK_ORANGE;
    Color COLOR_RISK_MINIMUM = COLOR_MEDIUM_PURE_GREEN;
    Color COLOR_RISK_NOT_SET = COLOR_DARK_GREY;

    // Priority Slider Background Image Color Labels
    Color COLOR_SLIDER_LABEL_RISK_MIN = COLOR_RISK_MINIMUM;
    /**
     * The slider's maximum label uses the HIGH risk colour, not MAXIMUM (black).
     */
    Color COLOR_SLIDER_LABEL_RISK_MAX = COLOR_RISK_HIGH;

    /** Problem Exchange / Workflow custom colors */
    Color COLOR_STATUS_UNCONFIRMED = COLOR_VERY_DARK_PURE_RED;
    /**
     * Several statuses share one colour: RESOLVED and APPROVED, ASSIGNED and RUNNING, CLOSED and
     * FINISHED. A status cannot be recovered from its colour.
     */
    Color COLOR_STATUS_NEW = COLOR_DARK_RED;
    Color COLOR_STATUS_SUBMITTED = COLOR_MEDIUM_PURE_RED;
    Color COLOR_STATUS_OPEN = COLOR_LIGHT_PURE_RED;
    Color COLOR_STATUS_ASSIGNED = COLOR_DARK_ORANGE;
    Color COLOR_STATUS_RUNNING = COLOR_DARK_ORANGE; // use same as Assigned
    Color COLOR_STATUS_FEEDBACK = COLOR_ORANGE;
    Color COLOR_STATUS_REJECTED = COLOR_LIGHT_ORANGE;
    Color COLOR_STATUS_ACKNOWLEDGED = COLOR_DARK_BLUE;
    Color COLOR_STATUS_INPROGRESS = COLOR_MEDIUM_BLUE;
    Color COLOR_STATUS_RESOLVED = COLOR_MEDIUM_PURE_GREEN;
    Color COLOR_STATUS_POSTPONED = COLOR_DARK_GREEN;
    Color COLOR_STATUS_APPROVED = COLOR_MEDIUM_PURE_GREEN;
    Color COLOR_STATUS_DUPLICATE = COLOR_LIGHT_GREEN;
    Color COLOR_STATUS_CLOSED = COLOR_DARK_GREY;
    Color COLOR_STATUS_FINISHED = COLOR_DARK_GREY; // use same as Closed

    // Severity levels
    Color COLOR_SEVERITY_BLOCKING = COLOR_BLACK;
    Color COLOR_SEVERITY_CRITICAL = COLOR_DARK_RED;
    Color COLOR_SEVERITY_MAJOR = COLOR_DARK_ORANGE;
    Color COLOR_SEVERITY_NORMAL = COLOR_VERY_DARK_BLUE;
    Color COLOR_SEVERITY_MINOR = COLOR_DARK_BLUE;
    Color COLOR_SEVERITY_COSMETIC = COLOR_VERY_DARK_GREEN;
    /**
     * TEXT and TWEAK share the same light green.
     */
    Color COLOR_SEVERITY_TEXT = COLOR_LIGHT_GREEN;
    Color COLOR_SEVERITY_TWEAK = COLOR_LIGHT_GREEN;    
    Color COLOR_SEVERITY_ENHANCEMENT = COLOR_DARK_GREY;

    // Priority levels
    Color COLOR_PRIORITY_IMMEDIATE = COLOR_BLACK;
    /**
     * Priority colours run from black for the most urgent, through reds and blues, to light grey
     * for NONE.
     */
    Color COLOR_PRIORITY_URGENT = COLOR_VERY_DARK_PURE_RED;
    Color COLOR_PRIORITY_HIGH = COLOR_DARK_RED;
    Color COLOR_PRIORITY_NORMAL = COLOR_DARK_BLUE;
    Color COLOR_PRIORITY_LOW = COLOR_VERY_DARK_GREY;
    Color COLOR_PRIORITY_LOWEST = COLOR_DARK_GREY;
    Color COLOR_PRIORITY_NONE = COLOR_EXTREMELY_LIGHT_GREY;

    // Burnchart
    Color COLOR_BURNCHART_THEORETICAL_LINE_FG = COLOR_VERY_DARK_PURE_RED;
    Color COLOR_BURNCHART_IDEALREAL_LINE_FG = COLOR_DARK_BLUE;

    /* ------------------
     * CoverageLabel and LineChart
     * ------------------ */

    // Colors for the coverage labels
    String COLOR_PIECHART_SUCCESS_HTML_STR = "#17d903";   // COLOR_MEDIUM_PURE_GREEN
    /**
     * These HTML strings are hand-written copies, not computed from the Color fields. Where a
     * trailing comment names a constant, changing that constant does not update the string; both
     * must be edited.
     */
    String COLOR_PIECHART_FAILURE_HTML_STR = "#fd0909";   // COLOR_MEDIUM_PURE_RED
    String COLOR_PIECHART_UNKNOWN_HTML_STR = "#ff7f01";
    String COLOR_PIECHART_NOT_EXECUTED_HTML_STR = "#dfdfdf";   // COLOR_EXTREMELY_LIGHT_GREY
    String COLOR_PIECHART_NOT_EXECUTABLE_HTML_STR = "#bbbbbb";   // COLOR_LIGHT_GREY
    String COLOR_PIECHART_INDEFINITE_HTML_STR = "#4f74df";
    String COLOR_PIECHART_COVERED_HTML_STR = "#b2a1cf";     // COLOR_LIGHT_PURPLE
    String COLOR_PIECHART_NOT_COVERED_HTML_STR = "#ebebeb";     // COLOR_INSANELY_LIGHT_GREY
    String COLOR_PIECHART_INFO_HTML_STR = "#ffe749";     // COLOR_MEDIUM_YELLOW

    // Colors for the linecharts
    String COLOR_LINECHART_STATUS_NEW_HTML_STR = "#fd0909";   // COLOR_MEDIUM_PURE_RED    line color for "New"
    /**
     * The line-chart strings reuse the same literal hex values as the pie-chart strings above, so
     * one hue means the same thing across charts only while these stay in step.
     */
    String COLOR_LINECHART_STATUS_ASSIGNED_HTML_STR = "#ff7f01";   // line color for "Assigned"
    String COLOR_LINECHART_STATUS_ACKNOWLEDGED_HTML_STR = "#4f74df";   // line color for "Acknowledged"
    String COLOR_LINECHART_STATUS_RESOLVED_HTML_STR = "#17d903";   // COLOR_MEDIUM_PURE_GREEN  line color for "Resolved"
    String COLOR_LINECHART_STATUS_CLOSED_HTML_STR = "#555555";   // COLOR_VERY_DARK_GREY     line color for "Closed"


    String COLOR_LINECHART_SEVERITY_BLOCKING_HTML_STR = "#fd0909";   // COLOR_MEDIUM_PURE_RED    line color for "Blocking"
    String COLOR_LINECHART_SEVERITY_MAJOR_HTML_STR = "#ff7f01";   // line color for "Major"
    String COLOR_LINECHART_SEVERITY_MINOR_HTML_STR = "#4f74df";   // line color for "Minor"
    String COLOR_LINECHART_SEVERITY_COSMETIC_HTML_STR = "#17d903";   // COLOR_MEDIUM_PURE_GREEN  line color for "Cosmetic"
    String COLOR_LINECHART_SEVERITY_ENHANCEMENT_HTML_STR = "#555555";   // COLOR_VERY_DARK_GREY     line color for "Enhancement"

    String COLOR_LINECHART_PRIORITY_HIGH_HTML_STR = "#fd0909";   // COLOR_MEDIUM_PURE_RED    line color for "High"
    String COLOR_LINECHART_PRIORITY_NORMAL_HTML_STR = "#4f74df";   // line color for "Normal"
    String COLOR_LINECHART_PRIORITY_LOW_HTML_STR = "#555555";   // COLOR_VERY_DARK_GREY     line color for "Low"


    /** Transparency used for the pie charts */
    float COLOR_PIECHART_TRANSPARENCY = 0.5f;

    /*-----------------------------------------------
     * Colors for the Tree selector nodes
     *-----------------------------------------------*/

    /** Selector panel rendering for companies / categories */
    Color COLOR_TREE_CATEGORY_BG = COLOR_VERY_LIGHT_BLUE;
    /**
     * Every selector-node background here is the same very light blue, so node kinds are not
     * distinguished by background.
     */
    Color COLOR_TREE_COMPANY_BG = COLOR_VERY_LIGHT_BLUE;

    /**
     * Color for the Dashboard selector panel.
     */
    Color COLOR_TREE_DASHBOARDGROUP_BG = COLOR_VERY_LIGHT_BLUE;
    /**
     * Used for the same purpose as the ones above, for steps / protocols.
     */
    Color COLOR_TREE_STEP_BG = COLOR_VERY_LIGHT_BLUE;
    /** Color for the Group Right code used in the selector panel */
    Color COLOR_TREE_RIGHTGROUP_BG = COLOR_VERY_LIGHT_BLUE;
    /** Color for the Project code used in the selector panel */
    Color COLOR_TREE_PROJECT_BG = COLOR_VERY_LIGHT_BLUE;

    /** Color for the calendars */
    Color COLOR_TREE_CALENDAR_USER_BG            = COLOR_DARK_GREEN;
    /**
     * The calendar colours are aliases; USER and WORKLOAD_1 share COLOR_DARK_GREEN.
     */
    Color COLOR_TREE_CALENDAR_TODAY_BG           = COLOR_MEDIUM_YELLOW;
    Color COLOR_TREE_CALENDAR_PROJECT_BG         = COLOR_WHITE;
    Color COLOR_TREE_CALENDAR_WEEKEND_BG         = COLOR_ALMOST_WHITE;
    Color COLOR_TREE_CALENDAR_HOLIDAY_BG         = COLOR_EXTREMELY_LIGHT_GREY;
    Color COLOR_TREE_CALENDAR_ABSENCE_NEW_BG      = COLOR_MEDIUM_BLUE;
    Color COLOR_TREE_CALENDAR_ABSENCE_APPROVED_BG = COLOR_DARK_BLUE;
    /**
     * The numeric suffixes are kept as part of the names; this file does not say which workload
     * values select which colour.
     */
    Color COLOR_TREE_CALENDAR_WORKLOAD_1_BG       = COLOR_DARK_GREEN;
    Color COLOR_TREE_CALENDAR_WORKLOAD_100_BG     = COLOR_VERY_DARK_GREEN;
    Color COLOR_TREE_CALENDAR_WORKLOAD_101_BG     = COLOR_LIGHT_PURE_RED;
    Color COLOR_TREE_CALENDAR_WORKLOAD_150_BG     = COLOR_VERY_DARK_RED;

 /*--------------------------------------------------------
  * CSS for HTML custom formats (specific for messages HTML views or PDF files for instance)
  *--------------------------------------------------------*/
    String CSS = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {color: black; font-size:11pt; font-family: sans-serif;}\n" +
            "      H1 {margin-top:0pt;  margin-bottom:2pt; padding-left:0pt; font-weight:bold; font-size:14pt; color:#d66d18}\n" +
            "      H2 {margin-top:10pt; margin-bottom:2pt; padding-left:4pt; font-weight:bold; font-size:12pt; color:#d66d18}\n" +
            "      A:link {font-weight:bold;  font-size:11pt;  text-decoration:none;  background-color:transparent;  color:#518b72}\n" +
            "      A:visited {font-weight:bold;  font-size:11pt;  text-decoration:none;  background-repeat:no-repeat;  background-color:transparent;  color:#518b72}\n" +
            "      A:active {font-weight:bold;  font-size:11pt;  text-decoration:none;  background-color:transparent;  color:#518b72}\n" +
            "      A:hover {font-weight:bold;  font-size:11pt;  text-decoration:none;  background-color:transparent;  color:#ff9535}\n" +
            "      .text_section_padding_left_2 {padding-left:4pt; }\n" +
            "      .medium_green_font {background: white; color: #2d693b; font-size:12pt; font-family: Helvetica, Arial, sans-serif;}\n" +
            "      .medium_pure_red_font {background: white; color: #fd0909; font-size:12pt; font-family: Helvetica, Arial, sans-serif;}\n" +
            "      TABLE {border: 0px; border-spacing: 1pt; background-color: #" + CUtils.getColorHexHtmlRepresentation(COLOR_BORDER_TABLE_CELL) + "; cellspacing:1px cellpadding:2px}\n" +
            "      .table_th {font-size:11pt; font-weight: bold;   padding : 4px; background-color : #336699; color : #ffffff; vertical-align : top;}\n" +
            "      .table_td {font-size:11pt; font-weight: normal; padding : 4px; background-color : #ffffff; color : #333333; vertical-align : top;}\n" +
            "      .table_data_header {font-weight:bold; font-size:11pt; border-spacing:1px; margin:0; padding-left:3px; padding-right:3px; background-color:#518b72; color:#ffffff; vertical-align:top}\n" +
            "      .table_data_subheader {font-weight:bold; font-size:11pt; border-spacing:1px; margin:0; padding-left:3px; padding-right:3px; background-color:#a7d9c2; color:#518b72; vertical-align:top}\n" +
            "      .table_data_content {font-weight:normal; font-size:11pt; border-spacing:1px; margin:0; padding-left:3px; padding-right:3px; background-color:#def2e9; color:#000000; vertical-align:top}\n" +
            "   </style>";

    /**
     * The TABLE rule embeds COLOR_BORDER_TABLE_CELL, converted to hex once when this interface is
     * initialised. That colour comes from the UIManager grid colour, so the stylesheet reflects
     * whichever look and feel was installed before first access. It does not follow a later
     * switch.
     */
    String CSS_PREVIEW_HTML = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {color: #000000; font-size:14pt; font-family: sans-serif}\n" +
            "      A:link {font-weight:bold;  font-size:8pt;  text-decoration:none;  background-color:transparent;  color:#518b72}\n" +
            "      A:visited {font-weight:bold;  font-size:8pt;  text-decoration:none;  background-repeat:no-repeat;  background-color:transparent;  color:#518b72}\n" +
            "      A:active {font-weight:bold;  font-size:8pt;  text-decoration:none;  background-color:transparent;  color:#518b72}\n" +
            "      A:hover {font-weight:bold;  font-size:8pt;  text-decoration:none;  background-color:transparent;  color:#ff9535}\n" +
            "      UL {padding-top: 0px; padding-bottom: 0px; margin-top: 0px; margin-bottom: 0px}\n" +
            "      LI {padding-top: 0px; padding-bottom: 0px; margin-top: 0px; margin-bottom: 0px}\n" +
            "      .subtitle {font-size:12pt; font-weight: bold; color: #336699}\n" +
            "      .content {font-size:11pt; font-weight: normal\n" +
            "}" +
            "       TABLE {border: 0px; border-spacing: 1pt; background-color: #" + CUtils.getColorHexHtmlRepresentation(COLOR_BORDER_TABLE_CELL) + "; cellspacing:1px cellpadding:2px}\n" +
            "      .table_th {font-size:11pt; font-weight: bold;   padding : 4px; background-color : #336699; color : #ffffff; vertical-align : top;}\n" +
            "      .table_td {font-size:11pt; font-weight: normal; padding : 4px; background-color : #ffffff; color : #333333; vertical-align : top;}\n" +
            "      .instruction {font-size:12pt}\n" +
            "      .content {padding: 3px; background: #e5ecff; font-size:12pt}\n" +
            "   </style>\n";

    /**
     * These rules match CSS_DASHBOARD except for the body, H1 and H2 sizes; edits to shared rules
     * must be made in both strings.
     */
    String CSS_API = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {color: #000000; font-size:10pt; font-family: sans-serif}\n" +
            "      H1 {margin-top:10pt;  margin-bottom:6pt; font-weight:bold; font-size:14pt; background-color:#c7e1d5; color:#283c2d}\n" +
            "      H2 {margin-top:8pt;   margin-bottom:0pt; font-weight:bold; font-size:12pt; background-color:#ebf5f0; color:#283c2d}\n" +
            "      DIV {margin-top:2pt;  margin-bottom:0pt}\n" +
            "      A:link {font-weight:bold;  font-size:10pt;  text-decoration:none;  background-color:transparent;  color:#518b72}\n" +
            "      A:visited {font-weight:bold; text-decoration:none;  background-repeat:no-repeat;  background-color:transparent; color:#518b72}\n" +
            "      A:active {font-weight:bold; text-decoration:none;  background-color:transparent;  color:#518b72}\n" +
            "      A:hover {font-weight:bold; text-decoration:none;  background-color:transparent;  color:#ff9535}\n" +
            "      UL {padding-top: 0px; padding-bottom: 0px; margin-top: 0px; margin-bottom: 0px}\n" +
            "      LI {padding-top: 0px; padding-bottom: 0px; margin-top: 0px; margin-bottom: 0px}\n" +
            "      .status {color:#283c2d}\n" +
            "      .html {border-style:solid; border-width: 1px; border-color: #ebf5f0}\n" +
            "   </style>\n";

    /**
     * Like the other stylesheets, the TABLE background is frozen here from COLOR_BORDER_TABLE_CELL
     * at interface initialisation. The .table_th and .table_td rules repeat the same literal
     * values used in CSS_PREVIEW_HTML, so edit them together.
     */
    String CSS_MANUAL_LAUNCHERS = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {color: #000000; font-size:11pt; font-family: sans-serif}\n" +
            "      UL {padding-top: 0px; padding-bottom: 0px; margin-left: 10px; margin-top: 0px; margin-bottom: 0px}\n" +
            "      LI {padding-top: 0px; padding-bottom: 0px; margin-left: 0px; margin-top: 0px; margin-bottom: 0px}\n" +
            "      CODE {color: #000077; font-weight: bold; font-size:12pt}\n" +
            "      .title          {font-size:20pt; font-weight: normal; color: #F77501; margin-top: 3px; margin-bottom: 3px }\n" +
            "      .subtitle       {font-size:18pt; font-weight: normal; color: #336699; margin-top: 2px; margin-bottom: 2px }\n" +
            "      .subsubtitle    {font-size:14pt; font-weight: normal; color: #336699; margin-top: 2px; margin-bottom: 2px }\n" +
            "      .content        {font-size:11pt; font-weight: normal; padding: 3px; background: #ffffff}\n" +
            "      TABLE {border: 0px; border-spacing: 1pt; background-color: #" + CUtils.getColorHexHtmlRepresentation(COLOR_BORDER_TABLE_CELL) + "; cellspacing:1px cellpadding:2px}\n" +
            "      .table_th {font-size:11pt; font-weight: bold;   padding : 4px; background-color : #336699; color : #ffffff; vertical-align : top;}\n" +
            "      .table_td {font-size:11pt; font-weight: normal; padding : 4px; background-color : #ffffff; color : #333333; vertical-align : top;}\n" +
            "      .information    {font-size:12pt; font-family: Helvetica, Arial, sans-serif;}\n" +
            "      .highlight      {font-size:14pt; font-family: Helvetica, Arial, sans-serif; font-weight:bold; color:#336699}\n" +
            "      .instruction    {font-size:12pt; color : #888888}\n" +
            "   </style>\n";

    /**
     * The highlight classes set literal colours that are independent of the Color constants. Only
     * .highlight_green and .highlight_yellow equal existing constants.
     */
    String CSS_COVERAGE_LABEL = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
            "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" +
            "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" +
            "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n" +
            "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" +
            "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" +
            "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n" +
            "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" +
            "   </style>\n";

    /**
     * The class names and colours match CSS_COVERAGE_LABEL, but without font sizes, so labels
     * inherit the 11pt body size.
     */
    String CSS_STATUS_LABEL = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
            "      .highlight_green     {font-weight:bold; color:#449A42}\n" +
            "      .highlight_red       {font-weight:bold; color:#C71D15}\n" +
            "      .highlight_blue      {font-weight:bold; color:#148AC8}\n" +
            "      .highlight_orange    {font-weight:bold; color:#C66516}\n" +
            "      .highlight_grey      {font-weight:bold; color:#62727A}\n" +
            "      .highlight_lightgrey {font-weight:bold; color:#8B9BA3}\n" +
            "      .highlight_yellow    {font-weight:bold; color:#E8CA00}\n" +
            "   </style>\n";

    String CSS_COVERAGE_AND_QUALITY_LABEL = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
            "      .highlight_green     {font-weight:bold; color:#6da57d}\n" +
            "      .highlight_purple_n1 {font-weight:bold; color:#9985c3}\n" +
            "      .highlight_purple_n2 {font-weight:bold; color:#a18fc9}\n" +
            "      .highlight_purple_n3 {font-weight:bold; color:#a899cf}\n" +
            "   </style>\n";

    /**
     * This stylesheet only sets the body font; anything styled by class needs one of the other
     * stylesheets.
     */
    String CSS_LEGEND = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n" +
            "   </style>\n";

    /**
     * This differs from CSS_LEGEND only in body size, 13pt against 11pt.
     */
    String CSS_WARNING = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
            "   </style>\n";

 /*--------------------------------------------------------
  * CSS for HTML dashboard
  *--------------------------------------------------------*/
    String CSS_DASHBOARD = "" +
            "   <style TYPE=\"text/css\">\n" +
            "      BODY {color: #000000; font-size:14pt; font-family: sans-serif}\n" +
            "      H1 {margin-top:10pt;  margin-bottom:6pt; font-weight:bold; font-size:18pt; background-color:#c7e1d5; color:#283c2d}\n" +
            "      H2 {margin-top:8pt;   margin-bottom:0pt; font-weight:bold; font-size:16pt; background-color:#ebf5f0; color:#283c2d}\n" +
            "      DIV {margin-top:2pt;  margin-bottom:0pt}\n" +
            "      A:link {font-weight:bold;  font-size:10pt;  text-decoration:none;  background-color:transparent;  color:#518b72}\n" +
            "      A:visited {font-weight:bold; text-decoration:none;  background-repeat:no-repeat;  background-color:transparent; color:#518b72}\n" +
            "      A:active {font-weight:bold; text-decoration:none;  background-color:transparent;  color:#518b72}\n" +
            "      A:hover {font-weight:bold; text-decoration:none;  background-color:transparent;  color:#ff9535}\n" +
            "      UL {padding-top: 0px; padding-bottom: 0px; margin-top: 0px; margin-bottom: 0px}\n" +
            "      LI {padding-top: 0px; padding-bottom: 0px; margin-top: 0px; margin-bottom: 0px}\n" +
            "      .status {color:#283c2d}\n" +
            "      .html {border-style:solid; border-width: 1px; border-color: #ebf5f0}\n" +
            "   </style>\n";

    // HTML meta tag declaring the UTF-8 encoding
    String UTF8_ENCODING = "   <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/> " ;

    /*------------------------------
     * Font names
     *------------------------------*/
    
    /** Font name shared by the fonts below */
    String SPECIAL_FONT_NAME = "SansSerif"; 

    /** The labels for charts */
    Font FONT_CHART_LABELS = new Font(SPECIAL_FONT_NAME, Font.PLAIN, 9);
    /**
     * Font sizes are given in points. All fonts built on SPECIAL_FONT_NAME change family together
     * when that constant changes.
     */
    Font FONT_CHART_BIG_LABELS = new Font(SPECIAL_FONT_NAME, Font.BOLD, 12);

    /** A special font for tooltips etc...*/
    Font FONT_VERY_SMALL_PLAIN = new Font(SPECIAL_FONT_NAME,Font.PLAIN, 10); 

    /** In case we really need it for a group label for instance in "view" tab */
    Font FONT_VERY_SMALL_BOLD = new Font(SPECIAL_FONT_NAME,Font.BOLD, 10);
    
    /**
     * The small fonts are 11 points, one step above the very small ones at 10 points.
     */
    Font FONT_SMALL_PLAIN = new Font(SPECIAL_FONT_NAME,Font.PLAIN, 11);
    Font FONT_SMALL_ITALIC = new Font(SPECIAL_FONT_NAME,Font.ITALIC, 11);
    Font FONT_SMALL_BOLD = new Font(SPECIAL_FONT_NAME,Font.BOLD, 11);

    /**
     * The normal size is 12 points, the same as FONT_CHART_BIG_LABELS.
     */
    Font FONT_NORMAL_PLAIN = new Font(SPECIAL_FONT_NAME,Font.PLAIN, 12);
    Font FONT_NORMAL_ITALIC = new Font(SPECIAL_FONT_NAME,Font.ITALIC, 12);
    Font FONT_NORMAL_BOLD = new Font(SPECIAL_FONT_NAME,Font.BOLD, 12);
    /**
     * Font.ITALIC and Font.BOLD are distinct bit flags (2 and 1), so adding them gives style 3,
     * the same as BOLD | ITALIC.
     */
    Font FONT_NORMAL_BOLDITALIC = new Font(SPECIAL_FONT_NAME, Font.ITALIC + Font.BOLD, 12);

    Font FONT_ENLARGED_PLAIN = new Font(SPECIAL_FONT_NAME,Font.PLAIN, 13);
    
    /** Used in Manual launchers dialog */
    Font FONT_BIGGER_PLAIN = new Font(SPECIAL_FONT_NAME,Font.PLAIN, 14);

    /** Font for workbench header: text when file is selected */
    Font FONT_BIG_PLAIN = new Font(SPECIAL_FONT_NAME,Font.PLAIN, 16); 
    Font FONT_BIG_BOLD = new Font(SPECIAL_FONT_NAME,Font.BOLD, 16); 
    
    /** Font for workbench header: title (and application title) */
    Font FONT_VERY_BIG_PLAIN = new Font(SPECIAL_FONT_NAME,Font.PLAIN, 21); 
    /**
     * This bold font is 20 points while its plain sibling above is 21; they are not the same size.
     */
    Font FONT_VERY_BIG_BOLD = new Font(SPECIAL_FONT_NAME,Font.BOLD, 20); 
    
    /** Font for chart titles mainly */
    Font FONT_HUGE_PLAIN = new Font(SPECIAL_FONT_NAME,Font.PLAIN, 24); 
    Font FONT_HUGE_BOLD = new Font(SPECIAL_FONT_NAME,Font.BOLD, 24);

    /** Font for displaying "advertisement" in the Message Views */
    Font FONT_ADS = new Font("SansSerif", Font.PLAIN, 11);

    /** Font for displaying description snapshots in bug tracking items*/
    Font FONT_DESC = new Font("SansSerif", Font.PLAIN, 11);

	/** Font for displaying code items in bug tracking items*/
	Font FONT_NORMAL_CODE = new Font("Courier", Font.PLAIN, 11);

}
