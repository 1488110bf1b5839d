/*
 * Builds a list view from XML by reading column definitions from the `Type/Column` nodes of a type
 * document and turning each matching object node of a data document into one row of typed cell
 * objects. When a values document is given, the data nodes are first stamped with `select` and
 * `value` attributes so that columns can show them. The column specs and rows go to a
 * `DataTablePanel`, which sits below a `FilterPanel` in a single `BorderLayout` panel. After
 * construction, callers can apply saved column sizing and filter preferences; each method fills
 * empty preference vectors from the live table, or else restores from them. The `rows` array is
 * built once in the constructor and later read back for the total item count.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CPercentageNumber;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.AutomatedRunLabel;
import com.zenrano.xstudio.gui.FreezeStatusLabel;
import com.zenrano.xstudio.gui.GridIconLabel;
import com.zenrano.xstudio.gui.GridTypeLabel;
import com.zenrano.xstudio.gui.IconRepository;
import com.zenrano.xstudio.gui.LockedGridLabel;
import com.zenrano.xstudio.gui.ReadyStatusLabel;
import com.zenrano.xstudio.gui.ResultIconLabel;
import com.zenrano.xstudio.gui.SignatureStatusLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RowFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The screen panel is the inherited `panel` field, which the full constructor assigns and
 * `getPanel()` returns.
 */
public class ColumnListPanel extends BasePanel
{
    /**
     * Created before the table and placed above it; it receives this list and the visible result
     * ids.
     */
    private final FilterPanel filterBar;
    private final DataTablePanel table;

    /**
     * Holds one cell array per data node, in XPath document order, and is never null after
     * construction: it is empty when no data document is given. `applyFilterPreferences` uses its
     * length as the unfiltered row count.
     */
    Object[][] rows;

    /**
     * Shows a plain list: no values document, every sub-kind, attribute and value selector set to
     * -1, and grid lines on.
     */
    public ColumnListPanel(ResultsTabsPanel resultsTabsPanel, long[] visibleResultIds, Node typeNodeSet, Node dataNodeSet)
    {
        this(resultsTabsPanel, visibleResultIds, typeNodeSet, dataNodeSet, null, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, true);
    }

    /**
     * Forwards -1 in the `subSubAttr` slot. Its own `subSubAttr` and `subSubValue` therefore land
     * in the full constructor's `subSubValue` and `subSubSubKind` parameters, and the remaining
     * selectors are -1.
     */
    public ColumnListPanel(ResultsTabsPanel resultsTabsPanel, long[] visibleResultIds, Node typeNodeSet, Node dataNodeSet, Node valuesNodeSet, short subKind, short subSubKind, short subSubAttr, short subSubValue)
    {
        this(resultsTabsPanel, visibleResultIds, typeNodeSet, dataNodeSet, valuesNodeSet, subKind, subSubKind, (short) -1, subSubAttr, subSubValue, (short) -1, (short) -1, (short) -1, true);
    }

    /**
     * Forwards the three selectors in their own positions, sets every deeper selector to -1 and
     * turns grid lines on.
     */
    public ColumnListPanel(ResultsTabsPanel resultsTabsPanel, long[] visibleResultIds, Node typeNodeSet, Node dataNodeSet, Node valuesNodeSet, short subKind, short subSubKind, short subSubAttr)
    {
        this(resultsTabsPanel, visibleResultIds, typeNodeSet, dataNodeSet, valuesNodeSet, subKind, subSubKind, subSubAttr, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, true);
    }

    public ColumnListPanel(ResultsTabsPanel resultsTabsPanel, long[] visibleResultIds, Node typeNodeSet, Node dataNodeSet, Node valuesNodeSet, short subKind, short subSubKind, short subSubAttr, boolean showGridLines)
    {
        this(resultsTabsPanel, visibleResultIds, typeNodeSet, dataNodeSet, valuesNodeSet, subKind, subSubKind, subSubAttr, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, showGridLines);
    }

    /**
     * Builds the column specs first, then the rows (which need the specs), then the table (which
     * needs both). Failing input here aborts construction with an exception.
     */
    public ColumnListPanel(ResultsTabsPanel resultsTabsPanel, long[] visibleResultIds, Node typeNodeSet, Node dataNodeSet, Node valuesNodeSet, short subKind, short subSubKind, short subSubAttr, short subSubValue, short subSubSubKind, short subSubSubAttr, short subSubSubValue, short subSubSubParamKind, boolean showGridLines)
    {
        super(resultsTabsPanel);

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "disp panel list constructed");

        filterBar = new FilterPanel(this, visibleResultIds);

        // The `nodeName` attribute of the `Type` node is an XPath, evaluated relative to
        // `dataNodeSet`, that selects the item nodes. If `Type` or that attribute is missing, a
        // `NullPointerException` follows, because DOM `getNamedItem` returns null for an absent
        // attribute.
        String objectName = CXmlDocumentFactory.getNodeFromXPath(typeNodeSet, "Type").getAttributes().getNamedItem("nodeName").getNodeValue();
        NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(typeNodeSet, "Type/Column");

        int columnNr = nodeList.getLength();
        ColumnSpec[] presetColumns = new ColumnSpec[columnNr];

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "preparing " + columnNr + " columns...");

        for (int col = 0; col < columnNr; col++)
        {
            // Seven attributes are required on every `Column`: `name`, the three sizes,
            // `readOnly`, `sourceAttribute` and `type`. A missing one throws
            // `NullPointerException`, and a non-numeric size throws `NumberFormatException`.
            String presetTitle = nodeList.item(col).getAttributes().getNamedItem("name").getNodeValue();
            int preferedSize = new Integer(nodeList.item(col).getAttributes().getNamedItem("preferedSize").getNodeValue()).intValue();
            int minSize = new Integer(nodeList.item(col).getAttributes().getNamedItem("minimumSize").getNodeValue()).intValue();
            int maxSize = new Integer(nodeList.item(col).getAttributes().getNamedItem("maximumSize").getNodeValue()).intValue();
            String presetReadOnly = nodeList.item(col).getAttributes().getNamedItem("readOnly").getNodeValue();
            String presetSourceAttribute = nodeList.item(col).getAttributes().getNamedItem("sourceAttribute").getNodeValue();
            String presetType = nodeList.item(col).getAttributes().getNamedItem("type").getNodeValue();
            // The optional attributes are read in swallowing try blocks. An absent
            // `colorRGBAttribute`, `uniqueIdAttribute` or `uniqueSubIdAttribute` stays null, and
            // an absent or non-numeric `treeType` stays -1.
            String presetColorRGBAttribute = null;
            try {
                presetColorRGBAttribute = nodeList.item(col).getAttributes().getNamedItem("colorRGBAttribute").getNodeValue();
            } catch (Exception e) {}
            short presetTreeType = -1;
            try {
                presetTreeType = Short.parseShort(nodeList.item(col).getAttributes().getNamedItem("treeType").getNodeValue());
            } catch (Exception e) {}
            String presetUniqueIdAttribute = null;
            try {
                presetUniqueIdAttribute = nodeList.item(col).getAttributes().getNamedItem("uniqueIdAttribute").getNodeValue();
            } catch (Exception e) {}
            String presetUniqueSubIdAttribute = null;
            try {
                presetUniqueSubIdAttribute = nodeList.item(col).getAttributes().getNamedItem("uniqueSubIdAttribute").getNodeValue();
            } catch (Exception e) {}
            // The fifth argument is true only when `readOnly` reads "false" in any letter case.
            // Any other text, such as "no" or "0", yields false.
            presetColumns[col] = new ColumnSpec(presetTitle, preferedSize, minSize, maxSize,
                        presetReadOnly.equalsIgnoreCase("false"),
                        presetSourceAttribute, presetColorRGBAttribute,
                        presetUniqueIdAttribute, presetUniqueSubIdAttribute,
                        presetTreeType, presetType);
        }

        if (dataNodeSet != null)
        {
            NodeList targetNodeSet = CXmlDocumentFactory.getNodeObjListFromXPath(dataNodeSet, objectName);
            // Mark each item as selected when the values document holds a matching object, and copy its value
            if (valuesNodeSet != null)
            {
                for (int f = 0; f < targetNodeSet.getLength(); f++)
                {
                    Node targetNode = targetNodeSet.item(f);
                    // Every data node must carry `typeAttr` and `id`, because they form the lookup
                    // key. The default value is "0" for boolean-typed objects and an empty string
                    // for all others.
                    String typeObjectAttrName = targetNode.getAttributes().getNamedItem("typeAttr").getNodeValue();
                    String valuesId = targetNode.getAttributes().getNamedItem("id").getNodeValue();
                    boolean selected = false;
                    String value = "";
                    if (typeObjectAttrName.equalsIgnoreCase("boolean")) value = "0";
                    // Searches the whole document that owns `valuesNodeSet`, not just that node's
                    // subtree, and takes the first `object` whose `typeAttr` and `id` both match.
                    Node foundInValuesNode = CXmlDocumentFactory.getNodeFromXPath(valuesNodeSet.getOwnerDocument(), "//object[@typeAttr='" + typeObjectAttrName + "' and @id='" + valuesId + "']");
                    if (foundInValuesNode != null)
                    {
                        selected = true;
                        // A matching object without a `value` attribute still counts as selected
                        // but keeps the default value.
                        try { value = foundInValuesNode.getAttributes().getNamedItem("value").getNodeValue(); } catch (Exception e) {}
                    }
                    // Writes the result back into the caller's data DOM and replaces any existing
                    // `select` or `value` attribute. A column whose `sourceAttribute` is `select`
                    // or `value` then reads these. `selected + ""` yields "true" or "false".
                    NamedNodeMap namedNodeMap = targetNode.getAttributes();
                    Attr selectAttr = targetNode.getOwnerDocument().createAttribute("select");
                    selectAttr.setNodeValue(selected + "");
                    namedNodeMap.setNamedItem(selectAttr);
                    Attr valueAttr = targetNode.getOwnerDocument().createAttribute("value");
                    valueAttr.setNodeValue(value);
                    namedNodeMap.setNamedItem(valueAttr);
                }
            }

            // One row per selected data node; each row has exactly as many cells as there are
            // column specs.
            int itemNr = targetNodeSet.getLength();
            rows = new Object[itemNr][];

            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "preparing " + itemNr + " items for listing...");

            for (int lin = 0; lin < itemNr; lin++)
            {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "line #" + lin);
                rows[lin] = new Object[columnNr];
                // These per-row values are reset for each row but not for each column. If a lookup
                // in a later column fails, that column keeps the value found by an earlier column
                // in the same row. For example, an anchor column that finds no id reuses the id
                // read by a previous anchor column.
                int colorRGBInt = 0;
                String uniqueIdStr = "";
                String uniqueSubIdStr = "";
                String normalValuesStr = "";
                String nominalValuesStr = "";
                for (int col = 0; col < columnNr; col++)
                {
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "column #" + col);

                    String targetSourceAttribute = presetColumns[col].getSourceAttribute();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "- targetSourceAttribute       = " + targetSourceAttribute);
                    String targetColorRGBAttribute = presetColumns[col].getColorRGBAttribute();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "- targetColorRGBAttribute     = " + targetColorRGBAttribute);
                    String targetUniqueIdAttribute = presetColumns[col].getUniqueIdAttribute();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "- targetUniqueIdAttribute     = " + targetUniqueIdAttribute);
                    String targetUniqueSubIdAttribute = presetColumns[col].getUniqueSubIdAttribute();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "- targetUniqueSubIdAttribute  = " + targetUniqueSubIdAttribute);
                    short targetTreeType = presetColumns[col].getTreeType();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "- targetTreeType              = " + targetTreeType);
                    String targetTypeAttribute = presetColumns[col].getTypeAttribute();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "- targetTypeAttribute         = " + targetTypeAttribute);

                    String targetValue;
                    // A missing source attribute becomes the literal text "attr_not_found".
                    // String-like types then display it, and numeric types fail to parse it.
                    try { targetValue = targetNodeSet.item(lin).getAttributes().getNamedItem(targetSourceAttribute).getNodeValue(); } catch (Exception e) { targetValue = "attr_not_found"; }
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp list     ]  ", "- targetValue             = " + targetValue);

                    // Cell kinds are chosen by the column's `type`, compared case-insensitively. A
                    // type matching no branch leaves the cell null until the fallback at the end
                    // of the loop.
                    if (targetTypeAttribute.equalsIgnoreCase("string"))
                    {
                        rows[lin][col] = targetValue;
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("html"))
                    {
                        rows[lin][col] = new HtmlDocument(targetValue);
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("colored_string"))
                    {
                        // If the color attribute is missing or not an integer, the previous color
                        // of this row is kept, and that starts at 0, which is black. `Color(int)`
                        // takes the low 24 bits as RGB, so 16711680 (0xFF0000) gives red.
                        try { colorRGBInt = Integer.parseInt(targetNodeSet.item(lin).getAttributes().getNamedItem(targetColorRGBAttribute).getNodeValue()); } catch (Exception e) {}
                        JLabel label = new JLabel(targetValue);
                        label.setForeground(new Color(colorRGBInt));
                        rows[lin][col] = label;
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("anchor"))
                    {
                        try { uniqueIdStr = targetNodeSet.item(lin).getAttributes().getNamedItem(targetUniqueIdAttribute).getNodeValue(); } catch (Exception e) {}
                        // The link target is the id derived from the node's unique id attribute.
                        // If that lookup fails, an empty string or the row's previously read id is
                        // used.
                        rows[lin][col] = new LinkHolder(targetValue, NodeInfo2.idFromUniqueId(uniqueIdStr));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("anchor_result"))
                    {
                        try
                        {
                            // Here `uniqueIdAttribute` holds three attribute names joined by
                            // colons: the anchor text, the start result number and the stop result
                            // number. Each number is turned into a unique id of kind 6 and kind 7
                            // respectively.
                            String[] uniqueIdStrs = targetUniqueIdAttribute.split(":");

                            String anchorName = targetNodeSet.item(lin).getAttributes().getNamedItem(uniqueIdStrs[0]).getNodeValue();

                            String startResultNodeUniqueId = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(targetNodeSet.item(lin).getAttributes().getNamedItem(uniqueIdStrs[1]).getNodeValue()));
                            String stopResultNodeUniqueId = NodeInfo2.uniqueIdFor((short) 7, Integer.parseInt(targetNodeSet.item(lin).getAttributes().getNamedItem(uniqueIdStrs[2]).getNodeValue()));

                            rows[lin][col] = new LinkLabel(anchorName, startResultNodeUniqueId, stopResultNodeUniqueId);
                        }
                        catch (Exception e)
                        {
                            // Any failure in this cell shows "-" instead of a link: fewer than
                            // three names, a missing attribute, or a non-integer number.
                            rows[lin][col] = new String("-");
                        }
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("subanchor"))
                    {
                        try
                        {
                            // If the id attribute is missing, the sub-id read is skipped as well.
                            // The link is built from the sub-id only, so the id read here serves
                            // only as carry-over state.
                            uniqueIdStr = targetNodeSet.item(lin).getAttributes().getNamedItem(targetUniqueIdAttribute).getNodeValue();
                            uniqueSubIdStr = targetNodeSet.item(lin).getAttributes().getNamedItem(targetUniqueSubIdAttribute).getNodeValue();
                        }
                        catch (Exception e) {}
                        rows[lin][col] = new LinkHolder(targetValue, NodeInfo2.idFromUniqueId(uniqueSubIdStr));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("boolean"))
                    {
                        // True for "true" or "1" in any letter case. Everything else, including
                        // "attr_not_found", is false.
                        rows[lin][col] = new Boolean(targetValue.equalsIgnoreCase("true") || targetValue.equalsIgnoreCase("1"));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("integer"))
                    {
                        // Unlike the branches above, integer, color and the numeric icon kinds
                        // parse without a guard. A non-number such as "attr_not_found" throws out
                        // of the constructor.
                        rows[lin][col] = new Integer(Integer.parseInt(targetValue));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("color"))
                    {
                        // Codes 0 to 4 and 8 map to the style colors. Code 5, 6 or 7, or any other
                        // number, gives white.
                        switch(Short.parseShort(targetValue))
                        {
                            case 0: rows[lin][col] = IConstantsStyle.COLOR_RESULT_NOT_EXECUTED; break;
                            case 1: rows[lin][col] = IConstantsStyle.COLOR_RESULT_SUCCESS; break;
                            case 2: rows[lin][col] = IConstantsStyle.COLOR_RESULT_FAILURE; break;
                            case 3: rows[lin][col] = IConstantsStyle.COLOR_RESULT_INDEFINITE; break;
                            case 4: rows[lin][col] = IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE; break;
                            case 8: rows[lin][col] = IConstantsStyle.COLOR_RESULT_INFO; break;
                            default: rows[lin][col] = Color.white;
                        }
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon"))
                    {
                        JLabel label = new JLabel();
                        // The source value is used directly as the key of a preloaded icon.
                        label.setIcon(IconRepository.getPreloadedIcon(targetValue));
                        rows[lin][col] = label;
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon_result"))
                    {
                        rows[lin][col] = new ResultIconLabel(Short.parseShort(targetValue));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon_developed"))
                    {
                        rows[lin][col] = new AutomatedRunLabel(Short.parseShort(targetValue));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon_authored"))
                    {
                        rows[lin][col] = new ReadyStatusLabel(Short.parseShort(targetValue));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon_dynamic"))
                    {
                        // Uses the same "true"/"1" rule as boolean columns.
                        rows[lin][col] = new GridIconLabel(targetValue.equalsIgnoreCase("true") || targetValue.equalsIgnoreCase("1"));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon_node_type"))
                    {
                        rows[lin][col] = new GridTypeLabel(Short.parseShort(targetValue));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon_locked"))
                    {
                        // `Boolean.parseBoolean` accepts only "true" in any letter case, so "1"
                        // gives false here, unlike the dynamic icon column.
                        rows[lin][col] = new LockedGridLabel(Boolean.parseBoolean(targetValue));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon_freeze_status"))
                    {
                        rows[lin][col] = new FreezeStatusLabel(Short.parseShort(targetValue));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("icon_signature_status"))
                    {
                        rows[lin][col] = new SignatureStatusLabel(Short.parseShort(targetValue));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("percentage"))
                    {
                        rows[lin][col] = new CPercentageNumber(targetValue);
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("results_stats"))
                    {
                        // Expects at least seven integers separated by semicolons, for example
                        // "10;6;2;1;0;1;0". Any extra fields are ignored. Fewer fields throw
                        // `ArrayIndexOutOfBoundsException`, and a non-number throws
                        // `NumberFormatException`; both propagate.
                        String[] resultsStatsStr = targetValue.split(";");
                        rows[lin][col] = new CResultsStats(Integer.parseInt(resultsStatsStr[0]), Integer.parseInt(resultsStatsStr[1]), Integer.parseInt(resultsStatsStr[2]), Integer.parseInt(resultsStatsStr[3]), Integer.parseInt(resultsStatsStr[4]), Integer.parseInt(resultsStatsStr[5]), Integer.parseInt(resultsStatsStr[6]));
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("attribute_type"))
                    {
                        // Maps "integer" to code 2, "boolean" to 3 and "string" to 1. Any other
                        // text uses the no-argument constructor.
                        if (targetValue.equalsIgnoreCase("integer")) rows[lin][col] = new AttributeType((short) 2);
                        else if (targetValue.equalsIgnoreCase("boolean")) rows[lin][col] = new AttributeType((short) 3);
                        else if (targetValue.equalsIgnoreCase("string")) rows[lin][col] = new AttributeType((short) 1);
                        else rows[lin][col] = new AttributeType();
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("attribute_typed_value"))
                    {
                        // Only `DOMException` is caught. A node reaching this branch must
                        // therefore carry `normalValues`, because an absent attribute leads to a
                        // `NullPointerException` from `getNodeValue` on null.
                        try { normalValuesStr = targetNodeSet.item(lin).getAttributes().getNamedItem("normalValues").getNodeValue(); } catch (DOMException e) {}
                        rows[lin][col] = new AttributeTypedValue(normalValuesStr, targetValue);
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("custom_field_type"))
                    {
                        // Uses the same codes as attribute types, plus "html" mapped to 4 and
                        // "string_choice" to 5.
                        if (targetValue.equalsIgnoreCase("integer")) rows[lin][col] = new CustomFieldType((short) 2);
                        else if (targetValue.equalsIgnoreCase("boolean")) rows[lin][col] = new CustomFieldType((short) 3);
                        else if (targetValue.equalsIgnoreCase("string")) rows[lin][col] = new CustomFieldType((short) 1);
                        else if (targetValue.equalsIgnoreCase("html")) rows[lin][col] = new CustomFieldType((short) 4);
                        else if (targetValue.equalsIgnoreCase("string_choice")) rows[lin][col] = new CustomFieldType((short) 5);
                        else rows[lin][col] = new CustomFieldType();
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("custom_field_typed_value"))
                    {
                        rows[lin][col] = new AttributeValue(targetValue);
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("param_type"))
                    {
                        if (targetValue.equalsIgnoreCase("integer")) rows[lin][col] = new ParamType((short) 2);
                        else if (targetValue.equalsIgnoreCase("boolean")) rows[lin][col] = new ParamType((short) 3);
                        else if (targetValue.equalsIgnoreCase("string")) rows[lin][col] = new ParamType((short) 1);
                        else rows[lin][col] = new ParamType();
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("param_typed_value"))
                    {
                        try { normalValuesStr = targetNodeSet.item(lin).getAttributes().getNamedItem("normalValues").getNodeValue(); } catch (DOMException e) {}
                        // The parameter and combination value columns differ only in the final
                        // boolean passed to `ParamTypedValue`.
                        rows[lin][col] = new ParamTypedValue(normalValuesStr, targetValue, true);
                    }
                    else if (targetTypeAttribute.equalsIgnoreCase("param_combination_typed_value"))
                    {
                        try { normalValuesStr = targetNodeSet.item(lin).getAttributes().getNamedItem("normalValues").getNodeValue(); } catch (DOMException e) {}
                        rows[lin][col] = new ParamTypedValue(normalValuesStr, targetValue, false);
                    }

                    // An unknown column type ends here, so the table receives an empty string
                    // rather than a null cell.
                    if (rows[lin][col] == null) rows[lin][col] = "";
                }
            }
        }
        else
        {
            // Without a data document the table still gets all its columns, but no rows.
            rows = new Object[][]{};
        }

        // Row height is 18 scaled by `AppSettings.scaleX` and truncated, so 1.25 gives 22.5, which
        // becomes 22.
        table = new DataTablePanel(resultsTabsPanel, presetColumns, rows, (int) (AppSettings.scaleX * 18.0F), subKind, subSubKind, subSubAttr, subSubValue, subSubSubKind, subSubSubAttr, subSubSubValue, showGridLines);

        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        // The strings "North" and "Center" are the values of `BorderLayout.NORTH` and
        // `BorderLayout.CENTER`.
        panel.add(filterBar.getPanel(), "North");
        panel.add(table.getPanel(), "Center");
    }

    /**
     * Despite the name, passes the given ids to the table's `selectRowsByIds` and changes no
     * column width.
     */
    public void applyColumnWidths(Vector projectColumnIds)
    {
        table.selectRowsByIds(projectColumnIds);
    }

    /**
     * The five column vectors are parallel lists indexed by view position and are used for input
     * and output. When `columnNames` is empty, they are filled from the live table; otherwise the
     * table is set from them. A length mismatch is only traced at level 2 and processing
     * continues.
     */
    public void applyColumnPreferences(Vector<Integer> columnMinimumSizes, Vector<Integer> columnPreferredSizes, Vector<Integer> columnMaximumSizes, Vector<Integer> columnModelIndexes, Vector<String> columnNames, Vector visibleRowsNum, Vector totalRowsNum)
    {
        if (columnMinimumSizes.size() != columnPreferredSizes.size()
        || columnPreferredSizes.size() != columnMaximumSizes.size()
        || columnMaximumSizes.size() != columnModelIndexes.size()
        || columnModelIndexes.size() != columnNames.size())
        {
        	CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp list     ]  ", "INCONSISTENT COLUMNS SIZING/POSITION PREFERENCES: " + columnMinimumSizes.size() + ":" + columnPreferredSizes.size() + ":" + columnMaximumSizes.size() + ":" + columnModelIndexes.size() + ":" + columnNames.size());
        }

        if (columnNames.size() == 0)
        {
        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp list     ]  ", "initializing columns sizing/position preferences...");

        	// Seeding appends one entry per view column to each vector. If `columnNames` is empty
        	// but another vector already holds entries, the new entries follow the old ones.
        	for (int col = 0; col < table.getTable().getColumnModel().getColumnCount(); col++)
        	{
        		TableColumn tc = table.getTable().getColumnModel().getColumn(col);

        		columnModelIndexes.add(tc.getModelIndex());
        		columnNames.add((String) tc.getHeaderValue());
        		columnMinimumSizes.add(tc.getMinWidth());
                columnPreferredSizes.add(tc.getPreferredWidth());
        		columnMaximumSizes.add(tc.getMaxWidth());
        	}
        }
        else
        {
        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp list     ]  ", "restoring columns preferences...");

        	for (int col = 0; col < table.getTable().getColumnModel().getColumnCount(); col++)
        	{
        		// Each property is set in its own try block, so a short vector skips only the
        		// missing entries. For example, with three saved names and five columns, columns 3
        		// and 4 keep their current settings. Min and max come before preferred because
        		// `TableColumn.setPreferredWidth` clamps to the current limits.
        		try { table.getTable().getColumnModel().getColumn(col).setMinWidth(columnMinimumSizes.get(col)); } catch (Exception e) {}
        		try { table.getTable().getColumnModel().getColumn(col).setMaxWidth(columnMaximumSizes.get(col)); } catch (Exception e) {}
        		try { table.getTable().getColumnModel().getColumn(col).setPreferredWidth(columnPreferredSizes.get(col)); } catch (Exception e) {}
        		// Setting the model index changes which data column this view position shows,
        		// which restores a saved column order.
        		try { table.getTable().getColumnModel().getColumn(col).setModelIndex(columnModelIndexes.get(col)); } catch (Exception e) {}
        		try { table.getTable().getColumnModel().getColumn(col).setHeaderValue(columnNames.get(col)); } catch (Exception e) {}
        	}
        }

		// Passes the same vector objects, now seeded or restored, to the table, together with both
		// row-count vectors.
		table.setDataLists(columnMinimumSizes, columnPreferredSizes, columnMaximumSizes, columnModelIndexes, columnNames, visibleRowsNum, totalRowsNum);
    }

    /**
     * The filter vectors are parallel by column index: one holds the editor class and the other
     * its value. When they are empty, they are seeded with one null pair per column and the sorter
     * is left unchanged; otherwise a combined row filter is built from them and installed.
     */
    public void applyFilterPreferences(Vector columnFilterClasses, Vector columnFilterValues, FilterPanel filterPanel)
    {
        if (columnFilterClasses.size() != columnFilterValues.size())
        {
        	CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp list     ]  ", "INCONSISTENT COLUMNS FILTER PERFERENCES: " + columnFilterClasses.size() + ":" + columnFilterValues.size());
        }

        if (columnFilterClasses.size() == 0)
        {
        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp list     ]  ", "initializing columns filter preferences...");

    		for (int col = 0; col < table.getTable().getColumnModel().getColumnCount(); col++)
            {
    			columnFilterClasses.add(null);
                columnFilterValues.add(null);
            }
        }
        else
        {
        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp list     ]  ", "restoring columns filter preferences...");

        	int filteredVisibleColumns = 0;
        	// Counts the columns that have a filter class, for example 1 for [null,
        	// RegularExpressionEditor.class, null]. This count drives the button state and is the
        	// initial capacity of the filter list.
        	for (int col=0; col<columnFilterClasses.size(); col++) if (columnFilterClasses.get(col)!=null) filteredVisibleColumns++;

        	if (filterPanel != null)
        	{
        		if (filteredVisibleColumns>0)
        		{
        			// With at least one filtered column, the reset button is enabled and the
        			// columns button shows the "on" icon. Each call also adds another
        			// icon-switching mouse listener built from the button and its two icons.
        			filterPanel.getFilterResetButton().setEnabled(true);

        			filterPanel.getFilterColumnsButton().setIcon(IconRepository.getPreloadedIcon("FILTERCOLUMNSON_NOFOCUS"));
        			filterPanel.getFilterColumnsButton().addMouseListener(new ToolbarButtonIconSwitcher(filterPanel.getFilterColumnsButton(), IconRepository.getPreloadedIcon("FILTERCOLUMNSON_NOFOCUS"), IconRepository.getPreloadedIcon("FILTERCOLUMNSON_FOCUS")));
        		}
        		else
        		{
        			filterPanel.getFilterResetButton().setEnabled(false);

        			filterPanel.getFilterColumnsButton().setIcon(IconRepository.getPreloadedIcon("FILTERCOLUMNSOFF_NOFOCUS"));
        			filterPanel.getFilterColumnsButton().addMouseListener(new ToolbarButtonIconSwitcher(filterPanel.getFilterColumnsButton(), IconRepository.getPreloadedIcon("FILTERCOLUMNSOFF_NOFOCUS"), IconRepository.getPreloadedIcon("FILTERCOLUMNSOFF_FOCUS")));
        		}
        	}

        	List rowFilters = new ArrayList<>(filteredVisibleColumns);

        	RowFilter rowFilter;
        	for (int colIdx = 0; colIdx < columnFilterClasses.size(); colIdx++)
        	{
    			// Classes are compared by identity, so entries of any other class add no filter
    			// for that column.
    			if (columnFilterClasses.get(colIdx) == RegularExpressionEditor.class)
    			{
    				String regex = (String) columnFilterValues.get(colIdx);
    				// A malformed regular expression makes `regexFilter` throw. The exception is
    				// swallowed, so that column is left unfiltered while the others still apply.
    				try { rowFilters.add(RowFilter.regexFilter(regex, colIdx)); } catch (Exception ppse) {}
    			}
    			else if (columnFilterClasses.get(colIdx) == DateFilter.class)
    			{
    				DatePatternRange range = (DatePatternRange) columnFilterValues.get(colIdx);
    				try { rowFilters.add(new DateRangeRowFilter(range, colIdx)); } catch (Exception ppse) {}
    			}
    			else if (columnFilterClasses.get(colIdx) == RangeParameterEditor.class)
    			{
    				IntegerPattern pattern = ((IntegerPattern) columnFilterValues.get(colIdx));
    				try { rowFilters.add(new IntegerRangeRowFilter(pattern, colIdx)); } catch (Exception ppse) {}
    			}
    			else if (columnFilterClasses.get(colIdx) == CheckboxGroup.class)
    			{
    				FlagMap flagMap = ((FlagMap) columnFilterValues.get(colIdx));
    				try { rowFilters.add(new ColumnValueFilter(flagMap, colIdx)); } catch (Exception ppse) {}
    			}
            }

        	// Joins the column filters with AND, so a row must pass every one. With an empty list,
        	// `andFilter` includes every row. The table's row sorter must be a `TableRowSorter`,
        	// or the cast fails.
        	rowFilter = RowFilter.andFilter(rowFilters);
        	((TableRowSorter) table.getTable().getRowSorter()).setRowFilter(rowFilter);

        	// The total comes from the built rows and the visible count from the view after
        	// filtering. With 40 rows of which 12 pass, the label reads "12 / 40" followed by the
        	// localized "items" term. When the counts are equal or there are no rows, the label is
        	// left as it is.
        	int numberOfTotalCustomFields = rows.length;
        	int numberOfVisibleCustomFields = table.getTable().getRowCount();
        	if (numberOfTotalCustomFields > 0 && numberOfVisibleCustomFields != numberOfTotalCustomFields)
        	{
        		table.getItemCountLabel().setText(
        				numberOfVisibleCustomFields + " / " +
        				numberOfTotalCustomFields + " " +
            			AppSettings.localization.getTerm("label.items"));
        	}
        }
    }

	/**
	 * The checked-value and column map getters pass straight through to the table, using the same column
	 * choices.
	 */
	public Hashtable getCheckedValuesByType(short userChoiceColumnOneId, short userChoiceColumnTwoId, short userChoiceColumnThreeId)
	{
		return table.getCheckedValuesByType(userChoiceColumnOneId, userChoiceColumnTwoId, userChoiceColumnThreeId);
	}

	public Hashtable getCheckedValues(short userChoiceColumnOneId, short userChoiceColumnTwoId)
	{
		return table.getCheckedValues(userChoiceColumnOneId, userChoiceColumnTwoId);
	}

	public Hashtable getCheckedStringValues(short userChoiceColumnOneId, short userChoiceColumnTwoId)
	{
		return table.getCheckedStringValues(userChoiceColumnOneId, userChoiceColumnTwoId);
	}

	public Hashtable getNestedValuesByType(short userChoiceColumnOneId, short userChoiceColumnTwoId, short userChoiceColumnThreeId, short userChoiceColumnFourId)
	{
		return table.getNestedValuesByType(userChoiceColumnOneId, userChoiceColumnTwoId, userChoiceColumnThreeId, userChoiceColumnFourId);
	}

	public Hashtable getColumnMap(short userChoiceColumnOneId, short userChoiceColumnTwoId)
	{
		return table.getColumnMap(userChoiceColumnOneId, userChoiceColumnTwoId);
	}

	public Hashtable getCompositeKeyMap(short userChoiceColumnOneId, short userChoiceColumnTwoId, short userChoiceColumnThreeId)
	{
		return table.getCompositeKeyMap(userChoiceColumnOneId, userChoiceColumnTwoId, userChoiceColumnThreeId);
	}

	/** the table panel of the list (the same as getTable). */
	public DataTablePanel getTablePanel()
	{
		return table;
	}

	/** the panel to put on screen (the same as getPanel). */
	public JPanel getViewPanel()
	{
		return getPanel();
	}

	public JPanel getListPanel()
	{
		// Returns the same inherited panel as `getViewPanel`.
		return getPanel();
	}

	public DataTablePanel getTable()
	{
        // Returns the same table object as `getTablePanel`.
        return table;
    }

}
