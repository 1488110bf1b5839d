/*
 * Builds a read-only table of change events. A fixed column layout, scaled by the horizontal scale
 * setting and titled with localized terms, is parsed to DOM. That layout and the caller's change
 * data go to a ColumnListPanel, whose panel fills the center of a bordered core panel.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/*
 * This class is used to display the changes - events of an artifact
 */
public class ChangesPanel extends BasePanel {
	/**
	 * Built once when the class loads, so the localized column titles are fixed from then on. Four
	 * columns map the date, user, action and information attributes, and the user column is an
	 * anchor linked through userUniqueId.
	 */
	static final String changesTableXml = CStyleUtils
			.scaleFormSizes(AppSettings.scaleX,
					"<Presentation>"
							+ "<Type name=\"changes\" nodeName=\"object\" detailsEnabled=\"false\">"
							+ "<Column name=\""
							+ AppSettings.localization.getTerm("label.Date")
							+ "\" preferedSize=\"130\"  minimumSize=\"10\" maximumSize=\"150\"   readOnly=\"true\" sourceAttribute=\"date\"         type=\"string\"></Column>"
							+ "<Column name=\""
							+ AppSettings.localization.getTerm("element.User")
							+ "\" preferedSize=\"50\"   minimumSize=\"10\" maximumSize=\"1000\"  readOnly=\"true\" sourceAttribute=\"user\"         type=\"anchor\"          uniqueIdAttribute=\"userUniqueId\"  treeType= \""
							+ 1 + "\"></Column>" + "<Column name=\""
							+ AppSettings.localization.getTerm("label.Action")
							+ "\" preferedSize=\"180\"  minimumSize=\"10\" maximumSize=\"2000\"  readOnly=\"true\" sourceAttribute=\"action\"       type=\"string\"></Column>"
							+ "<Column name=\""
							+ AppSettings.localization.getTerm("label.Additional_information")
							+ "\" preferedSize=\"80\"   minimumSize=\"10\" maximumSize=\"1000\"  readOnly=\"true\" sourceAttribute=\"information\"  type=\"string\"></Column>"
							+ "</Type>" + "</Presentation>");

	private final NodeInfo2 nodeInfo;

	ColumnListPanel xmlPanel;

	/* the kind of requested changes */
	short kind;

	/* List constructor */
	public ChangesPanel(ResultsTabsPanel ee, Node xmlChangesStruct, short aKind) {
		super(ee);

		kind = aKind;

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp attach   ]  ",
				"disp panel list constructed");

		// The tree node of the given panel must hold a NodeInfo2 user object, or this cast fails.
		nodeInfo = (NodeInfo2) ee.getTreeTableNode().getUserObject();

		// The parsed document's first child is the Presentation element that defines the columns.
		Node firstChild = CXmlDocumentFactory.createXMLDoc(changesTableXml).getFirstChild();

		// The layout decides the columns and xmlChangesStruct supplies the rows; no tree panel is
		// passed here.
		xmlPanel = new ColumnListPanel(ee, null, firstChild, xmlChangesStruct);

		core = new JPanel(new BorderLayout());
		core.setBorder(AppSettings.cellBorder);
		core.add(xmlPanel.getPanel(), BorderLayout.CENTER);
	}
}
