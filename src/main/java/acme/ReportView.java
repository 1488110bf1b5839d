package acme;

import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Common access to a report view: its panels, title, filter model, status, count and detail
 * labels, and selected nodes.
 */
public interface ReportView {
    
    /**
     * Outer component used to place the view; getMainPanel returns the panel that holds its
     * content.
     */
    public JPanel getPanel();

    /** the panel holding the view's content (for the views built on BasePanel, its main panel). */
    public JPanel getMainPanel();
    
    /**
     * @return the view's title
     */
    public String getTitle();
    
    /**
     * Returns the model for that report/view.
     * @return the FilterPanel for that report/view.
     */
    public FilterPanel getModel();
    
    /**
     * @return the status indicator of the report.
     */
    public JLabel getStatusLabel();
    
    /**
     * @return the indicator for the number of items.
     */
    public JLabel getCountLabel();
    
    public JLabel getDetailLabel();
    
    /**
     * @return the selected nodes as an HashSet.
     */
    public HashSet getSelectedNodes();
        
    public void refresh();
    
    /**
     * Returns the type of view for the current view.
     * @return the type of view.
     */
    public short getViewType();
    
    /** buttons bar of the view (e.g. the edit/toggle controls of a procedure editor), or null. */
    public ControlBar getControlBar();
}
