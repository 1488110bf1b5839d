/*
 * Builds a panel with a filter toolbar above a column list of the given detail and spec nodes. The
 * toolbar's parameter array gets extra bits only when the current user holds permission 210, 232
 * or 209.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ParentView extends BasePanel {

    private final FilterPanel toolbar;
    ColumnListPanel content;

    public ParentView(ResultsTabsPanel parent, Node nDetail, Node nSpec) {
        
        super(parent);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp test det ]  ", "disp panel list constructed");
        // Twenty-five slots that start at zero; each permission adds one fixed value to its own
        // slot, so with none of the three permissions every slot stays zero.
        long[] debugParams = new long[25];
        if (AppContext.hasPermission(210)) {
            debugParams[6] += 524288L;
        }
        if (AppContext.hasPermission(232)) {
            debugParams[9] += 1048576L;
        }
        if (AppContext.hasPermission(209)) {
            debugParams[15] += 2L;
        }
        this.toolbar = new FilterPanel(this, debugParams);

        // ColumnListPanel receives nDetail before nSpec, in the same order as this constructor's
        // parameters.
        this.content = new ColumnListPanel(parent, null, nDetail, nSpec);
        
        this.mainPanel = new JPanel(new BorderLayout());
        this.mainPanel.setBorder(AppSettings.cellBorder);
        this.mainPanel.add(toolbar.getPanel(), BorderLayout.NORTH);
        this.mainPanel.add(content.getPanel(), BorderLayout.CENTER);
    }

    public ColumnListPanel getContent() {
        return content;
    }
}
