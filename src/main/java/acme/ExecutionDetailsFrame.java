/*
 * Shows the recorded messages and attachments of one execution in a resizable window with two
 * tabs. buildContentPanel fetches the messages XML through ServiceLocator.getReader() when
 * executionId is above zero and lays out each step element as a grid row colored by its status. It
 * then adds an attachments tab built from a second XML fetch. The selected tab index lives in
 * AppContext.executionDetailsTabIndex: stateChanged writes it on every tab switch and each build
 * restores it. updateExecution and rebuildContent replace the whole content pane with a fresh
 * buildContentPanel result, so every display reads from the reader again.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xstudio.gui.CStudioMain;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExecutionDetailsFrame extends JFrame implements ChangeListener {

    private ProgressRenderer executionModel;
    /**
     * executionId decides where both tabs get their data: above zero it is sent to the reader as a
     * string, while zero or below uses empty built-in XML.
     */
    private int executionId, unitId;
    private String unitName;
    
    JPanel stepsPanel;
    
    private JTabbedPane detailTabs;

    public ExecutionDetailsFrame(ProgressRenderer executionModel, int executionId, int unitId, String unitName) {
    	
        super();
    	
        this.executionModel = executionModel;
        this.executionId = executionId;
        this.unitId = unitId;
        this.unitName = unitName;

		// This node, with type code 7, is created only to format the title as its bracketed unique
		// id followed by its name; updateExecution repeats the same steps.
		NodeInfo2 treeNode = new NodeInfo2((short) 7, unitId, unitName);
        String key = treeNode.bracketedUniqueId() + " " + treeNode.getName();
		this.setTitle(AppContext.localization.getTerm("window_title._Execution_details", key)); 
		this.setPreferredSize(new CDimension(AppContext.scaleX, 1000, 800));
        getContentPane().add(buildContentPanel());
        // pack() runs after the content is added so the window takes its preferred size;
        // setLocationRelativeTo comes after it so that size is known when positioning over the
        // root frame.
        pack();

		setIconImages(CStudioMain.getCompanyIcons(true));
		setLocationRelativeTo(AppContext.rootFrame);
		setAlwaysOnTop(false);
		setResizable(true);
	}
    

    public JPanel buildContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        panel.setOpaque(false);

        String params;
        if (executionId > 0) {
			params = ServiceLocator.getReader().getExecutionMessages("" + executionId);
        } else {
            params = "<message></message>";
        } 
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(params);
		// If the messages text cannot be parsed, an empty message element replaces it so
		// getFirstChild and the XPath query below still have a node.
		if (xmlDoc == null) {
			xmlDoc = CXmlDocumentFactory.createXMLDoc("<message></message>");
		}
		Node enclosingNode = xmlDoc.getFirstChild();
        Node occurrenceNode =null;
		boolean flagMetadata = true; 
		// The flag starts true, so the test always runs: step and check columns appear only when
		// the raw text contains both step= and check= past its first character, decided once for
		// the whole document rather than per step.
		if (flagMetadata) {
			flagMetadata =  params.indexOf("step=") > 0 && params.indexOf("check=") > 0;
		}

		MigLayout migLayout = null;
		// wrap 4 starts a new row after every fourth component, so cells must be added in the
		// order timestamp, step, check, message; without metadata, wrap 2 pairs timestamp with
		// message. Only the first column keeps its natural width.
		if (flagMetadata) {
			migLayout = new MigLayout(
					"wrap 4, insets 0, gapx 0, gapy 0",
					"[fill][fill, grow][fill, grow][fill, grow]",
					"[]"
					);
		} else {
			migLayout = new MigLayout(
					"wrap 2, insets 0, gapx 0, gapy 0",
					"[fill][fill, grow]",
					"[]"
					);			
		}
        stepsPanel = new JPanel(migLayout);
		stepsPanel.setBorder(BorderFactory.createEmptyBorder(10,12,4,4));
        
        Color statusColor;
        JEditorPane jep;
        JLabel jla;
        String text;
        
		// MatteBorder takes top, left, bottom, right: cellBorder1 boxes the first header cell,
		// cellBorderR drops the left edge, cellBorder2 drops the top for each row's first data
		// cell and cellBorder3 drops top and left, so shared edges are drawn once.
		CompoundBorder cellBorder1 = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, IConstantsStyle.COLOR_BORDER_TABLE_CELL), BorderFactory.createEmptyBorder(2, 2, 2, 2));
		CompoundBorder cellBorderR = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, IConstantsStyle.COLOR_BORDER_TABLE_CELL), BorderFactory.createEmptyBorder(2, 2, 2, 2));
		CompoundBorder cellBorder2 = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, IConstantsStyle.COLOR_BORDER_TABLE_CELL), BorderFactory.createEmptyBorder(2, 2, 2, 2));
		CompoundBorder cellBorder3 = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, IConstantsStyle.COLOR_BORDER_TABLE_CELL), BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // The header adds as many labels as the layout wraps at, four with metadata and two
        // without, so it fills exactly one row.
        jla = new JLabel(" " + AppContext.localization.getTerm("label.Timestamp") + " ");
        jla.setOpaque(true);
        jla.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        jla.setFont(AppContext.smallPlainFont);
        jla.setBorder(cellBorder1);
        jla.setHorizontalTextPosition(SwingConstants.LEFT);
        jla.setHorizontalAlignment(SwingConstants.LEFT);
        stepsPanel.add(jla, "growy");
		if (flagMetadata) {
	        jla = new JLabel(" " + AppContext.localization.getTerm("label.Step") + " ");
	        jla.setOpaque(true);
	        jla.setForeground(IConstantsStyle.COLOR_HEADER_FG);
	        jla.setFont(AppContext.smallPlainFont);
	        jla.setBorder(cellBorderR);
	        jla.setHorizontalTextPosition(SwingConstants.LEFT);
	        jla.setHorizontalAlignment(SwingConstants.LEFT);
	        stepsPanel.add(jla, "growy");
	        jla = new JLabel(" " + AppContext.localization.getTerm("label.Check") + " ");
	        jla.setOpaque(true);
	        jla.setForeground(IConstantsStyle.COLOR_HEADER_FG);
	        jla.setFont(AppContext.smallPlainFont);
	        jla.setBorder(cellBorderR);
	        jla.setHorizontalTextPosition(SwingConstants.LEFT);
	        jla.setHorizontalAlignment(SwingConstants.LEFT);
	        stepsPanel.add(jla, "growy");
		}
        jla = new JLabel(" " + AppContext.localization.getTerm("label.Message") + " ");
        jla.setOpaque(true);
        jla.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        jla.setFont(AppContext.smallPlainFont);
        jla.setBorder(cellBorderR);
        jla.setHorizontalTextPosition(SwingConstants.LEFT);
        jla.setHorizontalAlignment(SwingConstants.LEFT);
        stepsPanel.add(jla, "growy");

        // The leading // finds step elements anywhere in the document, not only direct children of
        // the root.
        NodeList occurrences = CXmlDocumentFactory.getNodeObjListFromXPath(enclosingNode, "//step");
        
        for (int j = 0, max = occurrences.getLength(); j < max; j++) {
        	occurrenceNode = occurrences.item(j);
            // Each step needs a status attribute that parses as a short and a timeStamp attribute;
            // resultColor turns the status into the background shared by every cell of this row.
            statusColor = ManualLauncherUtils.resultColor(Short.parseShort(occurrenceNode.getAttributes().getNamedItem("status").getNodeValue()));
            text = CTextUtils.unescapeAttributeString(occurrenceNode.getAttributes().getNamedItem("timeStamp").getNodeValue());

            jla = new JLabel(text);
            jla.setOpaque(true);
            jla.setBackground(statusColor);
            jla.setFont(AppContext.smallPlainFont);
            jla.setBorder(cellBorder2);
            jla.setHorizontalTextPosition(SwingConstants.LEFT);
            jla.setHorizontalAlignment(SwingConstants.CENTER);
            jla.setVerticalAlignment(SwingConstants.TOP);

    		// Step and check stay null without metadata; they are added to the panel only under
    		// the same flag.
    		JEditorPane step = null;
    		JEditorPane check = null;
    		if (flagMetadata) {
        		String parameter = CTextUtils.unescapeAttributeString(occurrenceNode.getAttributes().getNamedItem("step").getNodeValue());
        		ErrorHandler2.downloadPseudoHtmlImages(parameter);

    			// Each cell is an HTML pane whose head holds the style sheet scaled by
    			// AppContext.scaleX and the configured font size, and whose body holds the
    			// converted pseudo-HTML.
    			step = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>" + CConversionUtils.pseudoHtmlToHtml(parameter, true, false, true) + "</body></html>");
    			step.setOpaque(true);
    			step.setBackground(statusColor);
    	    	step.setFont(AppContext.smallPlainFont);
    	    	step.setCaretPosition(0);  // to make sure first visible lines are really the first ones
    			// JEditorPane fires hyperlink events only when not editable, which the listener
    			// added below needs.
    			step.setEditable(false);
    			step.setEnabled(true);
    			step.setBorder(cellBorder3);
    			step.setTransferHandler(new DisabledTransferHandler());
    			step.addHyperlinkListener(new HyperlinkOpener(this));

        		String parameter2 = CTextUtils.unescapeAttributeString(occurrenceNode.getAttributes().getNamedItem("check").getNodeValue());
        		ErrorHandler2.downloadPseudoHtmlImages(parameter2);

    			check = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>" + CConversionUtils.pseudoHtmlToHtml(parameter2, true, false, true) + "</body></html>");
    			check.setOpaque(true);
    			check.setBackground(statusColor);
    			check.setFont(AppContext.smallPlainFont);
    			check.setCaretPosition(0);  // to make sure first visible lines are really the first ones
    			check.setEditable(false);
    			check.setEnabled(true);
    			check.setBorder(cellBorder3);
    			check.setTransferHandler(new DisabledTransferHandler());
    			check.addHyperlinkListener(new HyperlinkOpener2(this));
    		}  // if flag metadata

    		text = CTextUtils.unescapeAttributeString(occurrenceNode.getAttributes().getNamedItem("message").getNodeValue());
    		ErrorHandler2.downloadPseudoHtmlImages(text);
            // Only the message text also goes through downloadOnTheFlyImages, which gets the
            // execution id as a string.
            ErrorHandler2.downloadOnTheFlyImages(text, ("" + executionId));

            jep = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>" + CConversionUtils.pseudoHtmlToHtml(text, true, false, true) + "</body></html>");
            jep.setOpaque(true);
            jep.setBackground(statusColor);
            jep.setFont(AppContext.smallPlainFont);
            jep.setCaretPosition(0);  // to make sure first visible lines are really the first ones
			jep.setEditable(false);
			jep.setEnabled(true);
			jep.setBorder(cellBorder3);
			jep.setTransferHandler(new DisabledTransferHandler());
			jep.addHyperlinkListener(new HyperlinkOpener3(this));

			// All cells of a row are built before any is added, then added in column order so the
			// wrap count closes the row; three steps with metadata give 4 header plus 12 data
			// components, laid out as four rows.
			stepsPanel.add(jla, "growy");
			if (flagMetadata) {
				stepsPanel.add(step, "width min(50, 100%), growy");
				stepsPanel.add(check, "width min(50, 100%), growy");
			}
			stepsPanel.add(jep, "width min(80, 100%), growy");

        }
        

        // Attachments follow the same executionId rule: above zero they come from
        // getAttachmentsXml, otherwise an empty objects document is used.
        if (executionId > 0) { // case execution
        	params = ServiceLocator.getReader().getAttachmentsXml("table_exec", "testcase_exec", "" + executionId);
        } else {
        	params = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><objects></objects>";
        }
        xmlDoc = CXmlDocumentFactory.createXMLDoc(params);
		enclosingNode = xmlDoc.getFirstChild();

		detailTabs = new JTabbedPane();
		detailTabs.setFont(AppContext.normalPlainFont);
		detailTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		detailTabs.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
		
		detailTabs.addTab(AppContext.localization.getTerm("label.Message"), null, new CScrollPane(AppContext.scaleX, stepsPanel));
		detailTabs.addTab(AppContext.localization.getTerm("label.Attachments"), null, new AttachmentsPanel(this, enclosingNode, executionId).buildPanel());
		
		detailTabs.revalidate();
		// invokeLater queues the task on the event thread, so it runs only after the current build
		// has returned.
		SwingUtilities.invokeLater(new ScrollToTopTask(this));

		panel.add(detailTabs, BorderLayout.CENTER);
		
    	// The listener is attached before the stored index is restored, so a restore that changes
    	// the tab also passes through stateChanged, which stores the same value back.
    	detailTabs.addChangeListener(this);
    	// setSelectedIndex throws for an index below -1 or not less than the tab count; the empty
    	// catch then leaves the first tab selected, for example with a stored index of 2 and only
    	// two tabs.
    	try {
            detailTabs.setSelectedIndex(AppContext.executionDetailsTabIndex);
    	} catch (Exception e) {
    	}

		return panel;
    }
    
    
    /**
     * Fields are replaced before buildContentPanel runs because it reads executionId for both
     * fetches; pack is not called again, so the window keeps its current size.
     */
    public void updateExecution(ProgressRenderer executionModel, int executionId, int unitId, String unitName) {

    	this.executionModel = executionModel;
        this.executionId = executionId;
        this.unitId = unitId;
        this.unitName = unitName;
        
		NodeInfo2 treeNode = new NodeInfo2((short) 7, unitId, unitName);
        String key = treeNode.bracketedUniqueId() + " " + treeNode.getName();
		this.setTitle(AppContext.localization.getTerm("window_title._Execution_details", key)); 
        this.getContentPane().removeAll();
        this.getContentPane().add(buildContentPanel());
        this.setVisible(true);
        
    	try {
            detailTabs.setSelectedIndex(AppContext.executionDetailsTabIndex);
    	} catch (Exception e) {
    	}
    }    


    /**
     * Rebuilds for the execution already held, reading messages and attachments again without
     * changing the title.
     */
    public void rebuildContent() {
        this.getContentPane().removeAll();
        this.getContentPane().add(buildContentPanel());
        this.setVisible(true);
        
    	try {
            detailTabs.setSelectedIndex(AppContext.executionDetailsTabIndex);
    	} catch (Exception e) {
    	}
    }

 	
	public int getExecutionId() {
	    return executionId;
	}


	/**
	 * Stores the chosen tab globally, so the next build, even for another execution, opens on the
	 * same tab.
	 */
	@Override
	public void stateChanged(ChangeEvent ev) {
		JTabbedPane jtp = (JTabbedPane) ev.getSource();
		AppContext.executionDetailsTabIndex = jtp.getSelectedIndex();
	}
	
}  // ExecutionDetailsFrame
