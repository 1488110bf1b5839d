/*
 * A modal panel that stacks the panels of the given filter editors and lets the user confirm or
 * cancel. On submit it closes and writes each editor's setting into componentTypes and
 * componentValues at the editor's index. It then calls owner.clear(). The three vectors are shared
 * with the caller and are changed in place, so they must be at least as long as components or
 * Vector.set throws. Cancel closes the panel and changes nothing.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal panel used to combine multiple Filter controllers in a single modal view.
 */
public class DisplayColumnPicker extends BasePanel {

    private final TreeSource owner;

    /**
     * Parallel vectors: an entry at index i in the types and values vectors belongs to the editor
     * at index i in components.
     */
    private final Vector components;
    private final Vector componentTypes;
    private final Vector componentValues;

    private final ControlBar buttonPanel ;

    public DisplayColumnPicker(TreeSource owner, Vector components, Vector componentTypes,
                               Vector componentValues) {
        super( owner.getRootNode() );
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[disp col pick ]  ", "disp panel list constructed" );
        this.owner = owner;
        this.components = components;
        this.componentTypes = componentTypes;
        this.componentValues = componentValues;

        JPanel panelList = new JPanel();
        panelList.setLayout(new BoxLayout(panelList, BoxLayout.PAGE_AXIS));

        // searching for components to display
        for (int i = 0; i < components.size(); i++) {
            // Null entries are skipped but keep their index. Non-null entries must implement
            // PanelSource.
            if(components.get(i)!=null) panelList.add(((PanelSource)components.get(i)).getPanel());
        }
        JPanel wrapPanel = new JPanel(new BorderLayout());
        wrapPanel.setBorder(AppSettings.cellBorder);
        wrapPanel.add(panelList, BorderLayout.NORTH);

        // Placing the list at NORTH and then at WEST keeps it at its natural size in the top-left
        // corner instead of stretching it.
        JPanel stloutPanel = new JPanel(new BorderLayout());
        stloutPanel.add(wrapPanel, BorderLayout.WEST);

        buttonPanel = new ControlBar(0L + 1L + 2L, this);

        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppContext.cellBorder);

        // The list is wrapped in a scroll pane
        panel.add(new JScrollPane(stloutPanel), BorderLayout.CENTER);
        panel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);

    }

    @Override
    public ControlBar getActionPanel() {
        return buttonPanel;
    }

    @Override
    public void cancel() {
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[disp col pick ]  ", "cancel pressed");
        PanelNavigator.disposeColumnsFilter();

    }

    @Override
    public void submit() {
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[disp col pick ]  ", "submit pressed");

        // The panel is closed before the selections are written and before the owner is cleared.
        PanelNavigator.disposeColumnsFilter();

        applySelections();
        owner.clear();
    }

    private void applySelections() {
        // An editor with no setting stores null in both vectors, which clears that filter. For
        // example, an expression of "  " trims to empty and is stored as null.
        for (int i = 0; i < components.size(); i++) {
            if(components.get(i) instanceof RegularExpressionEditor) {
                String re = ((RegularExpressionEditor) components.get(i)).getExpression();
                if (re.trim().length() > 0) {
                    componentTypes.set(i,RegularExpressionEditor.class);
                    componentValues.set(i, re);
                }else {
                    componentTypes.set(i,null);
                    componentValues.set(i, null);
                }
            }else if(components.get(i) instanceof DateFilter) {
                DatePatternRange range = ((DateFilter) components.get(i)).getRange();
                if(range.hasBound()) {
                    componentTypes.set(i,DateFilter.class);
                    componentValues.set(i,range);
                }else {
                    componentTypes.set(i,null);
                    componentValues.set(i,null);
                }
            }else if(components.get(i) instanceof RangeParameterEditor) {
                IntegerPattern pattern = ((RangeParameterEditor) components.get(i)).getRange();
                if(pattern.hasPattern()) {
                    componentTypes.set(i,RangeParameterEditor.class);
                    componentValues.set(i,pattern);
                }else {
                    componentTypes.set(i,null);
                    componentValues.set(i,null);
                }
            }else if(components.get(i) instanceof CheckboxGroup) {
                FlagMap flagList = ((CheckboxGroup) components.get(i)).getFlagMap();
                if(flagList.hasTrueValue()) {
                    componentTypes.set(i,CheckboxGroup.class);
                    componentValues.set(i,flagList);
                }else {
                    componentTypes.set(i,null);
                    componentValues.set(i,null);
                }
            }else {
                // An unrecognized entry, including null, is only traced, and its type and value
                // entries stay unchanged.
                CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[disp col pick ]  ", "not recognized component: "+components.get(i));
            }

        }
    }


}
