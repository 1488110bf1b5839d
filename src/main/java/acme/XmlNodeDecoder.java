/*
 * Converts between XML DOM nodes and the program's model objects: it reads element attributes into
 * test nodes, executables, descriptions, links, form items, procedure steps, campaign nodes,
 * action rules and filter expressions, and writes forms, filter expressions, steps, parameters and
 * checks back as XML text. The class has no fields, and every method is static, so calls share no
 * state and can come in any order. The filter path nests: parseFilterData dispatches to
 * parseOperator or parseExpression, which in turn uses parseOperand and parseComparator, while
 * expressionToXml writes the same elements back through operandAttributesToXml. The writers return
 * fragments that callers concatenate, so open and close tags must be paired in the right order by
 * the caller.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementing the constant interfaces lets their constants be used unqualified; the class holds
 * no fields, so an instance made by the empty constructor carries no state of its own.
 */
public class XmlNodeDecoder implements ImportTask, IConstants, IConstantsResults, IConstantsThread {

  public XmlNodeDecoder () {
  }

  /**
   * Reads typeAttr, name and value, all three required, since getNamedItem returns null for an
   * absent attribute and getNodeValue on it throws. Type codes 1 and 2 keep the raw string. Code 3
   * accepts only "true" or "false" in any letter case, so value "yes" leaves the value null and
   * the method returns null. Any other code also returns null, which parseTestNode skips.
   */
  public static CTestAttribute parseTestAttribute(Node node)
  {
    Object value = null;

    short type = CTestAttribute.typeStringToShort(node.getAttributes().getNamedItem("typeAttr").getNodeValue());
    String name = node.getAttributes().getNamedItem("name").getNodeValue();
    String valueStr = node.getAttributes().getNamedItem("value").getNodeValue();
    switch (type) {
      case 1: value = valueStr; break;
      case 2: value = valueStr; break;
      case 3:
        // boolean attribute
        if (valueStr.equalsIgnoreCase("true")) value = new Boolean(true);
        else if (valueStr.equalsIgnoreCase("false")) value = new Boolean(false);
        break;
    }
    if (value != null) {
      return new CTestAttribute(type, name, value);
    }
    return null;
  }

  /**
   * Needs type, id and name attributes; id must be a decimal integer, so "12a" throws
   * NumberFormatException.
   */
  public static NodeInfo2 parseTypedReference(Node xmlNode)
  {
		short type = TestNode.parseType(xmlNode.getAttributes().getNamedItem("type").getNodeValue());
    int id = Integer.parseInt(xmlNode.getAttributes().getNamedItem("id").getNodeValue());
    String name = xmlNode.getAttributes().getNamedItem("name").getNodeValue();
    return new NodeInfo2(type,id,name);
  }

  public static TestNode parseTestNodeFromString(String xmlText)
  {
    // Expects the first top-level node of the parsed text to be the element to decode, since only
    // getFirstChild is passed on.
    return parseTestNode(CXmlDocumentFactory.createXMLDoc(xmlText).getFirstChild());
  }

  /**
   * Every type needs the type, id and name attributes. The result then takes one of three shapes:
   * one with an index, one with attributes, a test case count and a priority, and one with fixed
   * defaults.
   */
  public static TestNode parseTestNode(Node xmlNode)
  {
		short type = TestNode.parseType(xmlNode.getAttributes().getNamedItem("type").getNodeValue());
		int id = Integer.parseInt(xmlNode.getAttributes().getNamedItem("id").getNodeValue());
		String name = xmlNode.getAttributes().getNamedItem("name").getNodeValue();
    // Type 7 also requires an integer index attribute; a missing or non-numeric index throws
    // instead of defaulting.
    if (type == 7) {
      String idxStr = xmlNode.getAttributes().getNamedItem("index").getNodeValue();
      int idx = Integer.parseInt(idxStr);
      return new TestNode(type, id, name, (short) -1, idx);
    } else if (type == 6) {
      // nbtestcases, priority
		  int nbTestcases = 0;
      // The catch covers both an absent attribute (NullPointerException) and a non-numeric one
      // (NumberFormatException), so either case falls back to 0, and the priority below falls back
      // to -1 the same way.
      try {
        nbTestcases = Integer.parseInt(xmlNode.getAttributes().getNamedItem("nbtestcases").getNodeValue());
      } catch (Exception e) {nbTestcases = 0;}
      short priority = -1;
      try {
        priority = Short.parseShort(xmlNode.getAttributes().getNamedItem("priority").getNodeValue());
      } catch (Exception e) {priority = -1;}
      HashMap hmData = new HashMap();
      if (type == 6) {
        // The XPath is evaluated relative to this node, so only its child object elements whose
        // type attribute is "attribute" are read.
        NodeList nList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlNode, "object[@type='attribute']");
        if (nList.getLength() > 0) {
          for (int n=0; n<nList.getLength(); n++) {
            CTestAttribute eAttribute = parseTestAttribute(nList.item(n));
            // Entries are keyed by attribute name, so when two children share a name the later one
            // replaces the earlier one in the map; children parseTestAttribute rejects are left
            // out.
            if (eAttribute != null) hmData.put(eAttribute.getName(), eAttribute);
          }
        }
      }
      return new TestNode(type, id, name, (short) -1, hmData, nbTestcases, priority);
    } else {
      // All remaining types get fixed defaults and fresh empty collections, so nested content of
      // the element is not read here.
      return new TestNode(type, id, name, (short) -1, (short) 1, new HashMap(), -1, 0, (short) -1, 0, 0, 0, new ArrayList());
    }
  }

  public static ExecutableNode parseExecutableNode(Node xmlNode)
  {
		short type = TestNode.parseType(xmlNode.getAttributes().getNamedItem("type").getNodeValue());
		int id = Integer.parseInt(xmlNode.getAttributes().getNamedItem("id").getNodeValue());
		String name = xmlNode.getAttributes().getNamedItem("name").getNodeValue();
		// Path and priority are optional: an absent or unreadable path becomes "???" and an absent
		// or non-numeric priority becomes -1, while type, id and name stay required.
		String path = "???";
    try {
      path = xmlNode.getAttributes().getNamedItem("path").getNodeValue();
    } catch (Exception e) {path = "???";}
    short priority = -1;
    try {
      priority = Short.parseShort(xmlNode.getAttributes().getNamedItem("priority").getNodeValue());
    } catch (Exception e) {priority = -1;}
    return new ExecutableNode(type, id, name, path, priority);
  }

  public static DescriptionNode parseDescriptionNode(Node xmlNode)
  {
		int id = Integer.parseInt(xmlNode.getAttributes().getNamedItem("id").getNodeValue());
		String description = xmlNode.getAttributes().getNamedItem("description").getNodeValue();
		// The text comes only from the element's first child node; an element with no children
		// throws NullPointerException here.
		String plainText = xmlNode.getFirstChild().getNodeValue();

    return new DescriptionNode(id,description,plainText);
  }

  public static TestLinkData parseNodeLink(Node xmlNode)
  {
		// All four attributes are required. The type names are parsed with NodeInfo2.parseType,
		// not TestNode.parseType.
		short parentType = NodeInfo2.parseType(xmlNode.getAttributes().getNamedItem("typeFrom").getNodeValue());
		// The ids must be decimal integers, so a non-numeric idFrom or idTo throws
		// NumberFormatException.
		int parentId = Integer.parseInt(xmlNode.getAttributes().getNamedItem("idFrom").getNodeValue());
		short childType = NodeInfo2.parseType(xmlNode.getAttributes().getNamedItem("typeTo").getNodeValue());
    int childId = Integer.parseInt(xmlNode.getAttributes().getNamedItem("idTo").getNodeValue());
    
    return new TestLinkData(parentType,parentId,childType,childId);
  }

  /**
   * Writes an open form tag with the escaped name and iterative="true" only for iterative forms,
   * then each item's fragment in array order, then the close tag.
   */
  public static String formToXml(FormPanel form) {
    StringBuffer buf = new StringBuffer();
    if (form.isIterative()) {
      buf.append("<form name=\"" + CTextUtils.escapeAttributeString(form.getName2()) + "\" iterative=\"true\">");
    } else {
      buf.append("<form name=\"" + CTextUtils.escapeAttributeString(form.getName2()) + "\">");
    }
    FormItem[] items = form.getItems();
    for (int i=0; i<items.length; i++) {
      buf.append(formItemToXml(items[i]));
    }
    buf.append("</form>");
    return buf.toString();
  }

  /**
   * Writes type, id, name, value, readOnly and mandatory for every item, plus min and max for
   * sliders, update for launchers and one choice child per entry for string_choice. Attributes not
   * written here, such as visible, sourceId, helpString or icon, come back from parseFormItem as
   * its defaults (true, -1, null, empty).
   */
  public static String formItemToXml(FormItem item) {
    StringBuffer buf = new StringBuffer();

    String xtraAttr = "";
    // An item has one type, so at most one of these two checks sets xtraAttr; its trailing space
    // keeps it apart from the closing bracket.
    if (item.getType().equalsIgnoreCase("slider")) {
      xtraAttr = "min=\"" + item.getMinValue() + "\" max=\"" + item.getMaxValue() + "\" ";
    }
    if (item.getType().equalsIgnoreCase("launcher")) {
      xtraAttr = "update=\"" + item.getLauncherName() + "\" ";
    }
    String strReadOnly = "false";
    if (item.isReadOnly()) {
      strReadOnly = "true";
    }
    String strMandatory = "false";
    if (item.isMandatory()) {
      strMandatory = "true";
    }
    // Example: a slider with id 3, name "Level", value "5", min 0 and max 10 gives <formItem
    // type="slider" id="3" name="Level" value="5" readOnly="false" mandatory="false" min="0"
    // max="10" >.
    buf.append("<formItem type=\"" + item.getType() + "\" id=\"" + item.getId() + "\" name=\"" + CTextUtils.escapeAttributeString(item.getName()) + "\" value=\"" 
      + CTextUtils.escapeAttributeString(item.getValue()) + "\" readOnly=\"" + strReadOnly + "\" mandatory=\"" + strMandatory + "\" " + xtraAttr + ">");
    if (item.getType().equalsIgnoreCase("string_choice")) {
      String[] choices = item.getChoices();
      for (int i=0; i<choices.length; i++) {
        buf.append("<choice value=\"" + CTextUtils.escapeAttributeString(choices[i]) + "\"/>");
      }
    }
    buf.append("</formItem>");

    return buf.toString();
  
  }

  /**
   * Reads the attributes shared by all item types first, then picks a FormItem constructor by type
   * name (case-insensitive) and reads that type's extra attributes. Type, id, name and readOnly
   * are required; value, mandatory, visible, sourceId, helpString and icon are optional,
   * defaulting to "", false, true, -1, null and "".
   */
  public static FormItem parseFormItem(Node xmlNode, FormPanel h_xmlFormPanel) {
    FormItem item = null;

    String type = xmlNode.getAttributes().getNamedItem("type").getNodeValue();
		int id = Integer.parseInt(xmlNode.getAttributes().getNamedItem("id").getNodeValue());
		String name = xmlNode.getAttributes().getNamedItem("name").getNodeValue();
		String value = "";
		Node valueNode = xmlNode.getAttributes().getNamedItem("value");
		if (valueNode != null) {
		  value = valueNode.getNodeValue();
	  }
    Node madatoryNode = xmlNode.getAttributes().getNamedItem("mandatory");
	  boolean mandatory = false;
	  if (madatoryNode != null) {
	    // Only "true" in any letter case makes the item mandatory; any other value keeps it
	    // optional.
	    if (madatoryNode.getNodeValue().equalsIgnoreCase("true")) {
	      mandatory = true;
      }
	  }
    boolean readOnly = false;
    if (xmlNode.getAttributes().getNamedItem("readOnly").getNodeValue().equalsIgnoreCase("true")) {
      readOnly = true;
    }
    boolean visible = true;
    // An absent visible attribute throws inside the try and keeps the item visible; a present
    // value other than "true", such as "yes", hides it.
    try {
      if (xmlNode.getAttributes().getNamedItem("visible").getNodeValue().equalsIgnoreCase("true")) {
        visible = true;
      } else {
        visible = false;
      }
    } catch (Exception e) {
      visible = true;
    }
    int sourceId = -1;
    Node sourceIdNode = xmlNode.getAttributes().getNamedItem("sourceId");
    if (sourceIdNode != null) {
      // A sourceId that is present but not numeric is not caught, so NumberFormatException reaches
      // the caller.
      sourceId = Integer.parseInt(sourceIdNode.getNodeValue());
    }
    String helpString = null;
    Node helpStringNode = xmlNode.getAttributes().getNamedItem("helpString");
    if (helpStringNode != null) {
      helpString = helpStringNode.getNodeValue();
    }
    String itemIcon = "";
    Node itemIconNode = xmlNode.getAttributes().getNamedItem("icon");
    if (itemIconNode != null) {
      itemIcon = itemIconNode.getNodeValue();
    }

    if (type.equalsIgnoreCase("string") || type.equalsIgnoreCase("alpha_string") || type.equalsIgnoreCase("unrestricted_string")) {
      // maxLength is optional; without it the constructor without a length limit is used.
      Node maxLengthNode = xmlNode.getAttributes().getNamedItem("maxLength");
      if (maxLengthNode == null) {
        item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId);
      } else {
        int maxLength = Integer.parseInt(maxLengthNode.getNodeValue());
        item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,maxLength);
      }
    } else if (type.equalsIgnoreCase("certificate")) {
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId);
    } else if (type.equalsIgnoreCase("slider")) {
      // Both min and max are required for a slider and must be integers.
      int nMin = Integer.parseInt(xmlNode.getAttributes().getNamedItem("min").getNodeValue());
      int nMax = Integer.parseInt(xmlNode.getAttributes().getNamedItem("max").getNodeValue());
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,nMin,nMax);
    } else if (type.equalsIgnoreCase("percentage_multiple")) {
      int nMin = Integer.parseInt(xmlNode.getAttributes().getNamedItem("min").getNodeValue());
      int nMax = Integer.parseInt(xmlNode.getAttributes().getNamedItem("max").getNodeValue());
      // The four titles are required, while each matching value1 to value4 is optional and
      // defaults to "".
      String lb1 = xmlNode.getAttributes().getNamedItem("title1").getNodeValue();
      Node valueNode1 = xmlNode.getAttributes().getNamedItem("value1");
      String value1 = "";
      if (valueNode1 != null) {
        value1 = (valueNode1==null?"":valueNode1.getNodeValue());
      }
      String lb2 = xmlNode.getAttributes().getNamedItem("title2").getNodeValue();
      Node valueNode2 = xmlNode.getAttributes().getNamedItem("value2");
      String value2 = "";
      if (valueNode2 != null) {
        value2 = (valueNode2==null?"":valueNode2.getNodeValue());
      }
      String lb3 = xmlNode.getAttributes().getNamedItem("title3").getNodeValue();
      Node valueNode3 = xmlNode.getAttributes().getNamedItem("value3");
      String value3 = "";
      if (valueNode3 != null) {
        value3 = (valueNode3==null?"":valueNode3.getNodeValue());
      }
      String lb4 = xmlNode.getAttributes().getNamedItem("title4").getNodeValue();
      Node valueNode4 = xmlNode.getAttributes().getNamedItem("value4");
      String value4 = "";
      if (valueNode4 != null) {
        value4 = (valueNode4==null?"":valueNode4.getNodeValue());
      }
      item = new FormItem(type,id,name,lb1,value1,lb2,value2,lb3,value3,lb4,value4,helpString,readOnly,visible,mandatory,sourceId,nMin,nMax);
    } else if (type.equalsIgnoreCase("slider_string") 
               || type.equalsIgnoreCase("slider_priority_generic") 
               || type.equalsIgnoreCase("slider_severity")) {
      // The parameters attribute holds ";"-separated entries of the form label:color:value.
      // Example "Low:#00FF00:1;High:#FF0000:3" gives labels " Low" in green and " High" in red,
      // with values {"1","3"}. An entry with fewer than three parts throws
      // ArrayIndexOutOfBoundsException.
      int direction = Integer.parseInt(xmlNode.getAttributes().getNamedItem("direction").getNodeValue());
      String labelsStr = xmlNode.getAttributes().getNamedItem("parameters").getNodeValue();
      String[] labelsTab = labelsStr.split(";");
      JLabel[] lblTab = new JLabel[labelsTab.length];
      String[] valuesTab = new String[labelsTab.length];
      for (int i=0; i<labelsTab.length; i++) {
        String[] tmp = labelsTab[i].split(":");
        lblTab[i] = new JLabel(" " + tmp[0]);
        lblTab[i].setForeground(Color.decode(tmp[1]));
        lblTab[i].setFont(AppSettings.smallPlainFont);
        valuesTab[i] = tmp[2];
      }
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,direction,lblTab,valuesTab);
    } else if (type.equalsIgnoreCase("slider_status_defect")) {
      // Entries carry a fourth part: "1" gives a coloured plain label and adds the value to the
      // recommended list, anything else gives a grey italic label in parentheses and ignores the
      // colour. Example "Open:#FF0000:1:1;Closed:#808080:2:0" yields " Open" and " (Closed)",
      // values {"1","2"} and recommended ["1"].
      String labelsStr = xmlNode.getAttributes().getNamedItem("parameters").getNodeValue();
      String[] labelsTab = labelsStr.split(";");
      JLabel[] lblTab = new JLabel[labelsTab.length];
      String[] valuesTab = new String[labelsTab.length];
      Vector vRecommendedValues = new Vector();
      for (int i=0; i<labelsTab.length; i++) {
        String[] tmp = labelsTab[i].split(":");
        valuesTab[i] = tmp[2];
        if (tmp[3].equals("1")) {
          lblTab[i] = new JLabel(" " + tmp[0]);
          lblTab[i].setForeground(Color.decode(tmp[1]));
          lblTab[i].setFont(AppSettings.smallPlainFont);
          vRecommendedValues.add(tmp[2]);
        } else {
          lblTab[i] = new JLabel(" (" + tmp[0] + ")");
          lblTab[i].setForeground(IConstantsStyle.COLOR_EXTREMELY_LIGHT_GREY);
          lblTab[i].setFont(AppSettings.smallItalicFont);
        }
      }
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,lblTab,valuesTab,vRecommendedValues,h_xmlFormPanel);
    } else if (type.equalsIgnoreCase("slider_status_generic")) {
      // Parsed exactly like slider_status_defect; only the type name passed on differs.
      String labelsStr = xmlNode.getAttributes().getNamedItem("parameters").getNodeValue();
      String[] labelsTab = labelsStr.split(";");
      JLabel[] lblTab = new JLabel[labelsTab.length];
      String[] valuesTab = new String[labelsTab.length];
      Vector vRecommendedValues = new Vector();
      for (int i=0; i<labelsTab.length; i++) {
        String[] tmp = labelsTab[i].split(":");
        valuesTab[i] = tmp[2];
        if (tmp[3].equals("1")) {
          lblTab[i] = new JLabel(" " + tmp[0]);
          lblTab[i].setForeground(Color.decode(tmp[1]));
          lblTab[i].setFont(AppSettings.smallPlainFont);
          vRecommendedValues.add(tmp[2]);
        } else {
          lblTab[i] = new JLabel(" (" + tmp[0] + ")");
          lblTab[i].setForeground(IConstantsStyle.COLOR_EXTREMELY_LIGHT_GREY);
          lblTab[i].setFont(AppSettings.smallItalicFont);
        }
      }
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,lblTab,valuesTab,vRecommendedValues,h_xmlFormPanel);
    } else if (type.equalsIgnoreCase("risk")) {
      String labelsStr = xmlNode.getAttributes().getNamedItem("parameters").getNodeValue();
      String[] labelsTab = labelsStr.split(";");
      // Here the parameters become plain strings; no labels or recommended values are built, so
      // nulls are passed for them.
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,null,labelsTab,null,h_xmlFormPanel);
    } else if (type.equalsIgnoreCase("string_choice")) {
      // Without any choice children, all three arrays stay empty rather than null.
      String[] choices = new String[0];
      String[][] xtraEnable = new String[0][];
      String[][] xtraDisable = new String[0][];
      NodeList choicesList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlNode,"choice");
			if (choicesList != null) {
				int len = choicesList.getLength();
				if (len > 0) {
				  choices = new String[len];
          xtraEnable = new String[len][];
          xtraDisable = new String[len][];
				  for (int i=0; i<len; i++) {
				  	Node choiceNode = choicesList.item(i);
            String value2 = choiceNode.getAttributes().getNamedItem("value").getNodeValue();
				  	choices[i] = value2;

            // Enable and disable lists are kept only when both attributes are present; otherwise
            // that index stays null. Example enable="3;4" disable="5" gives {"3","4"} and {"5"}.
            if (choicesList.item(i).getAttributes().getNamedItem("enable") != null 
                && choicesList.item(i).getAttributes().getNamedItem("disable") != null) {
              xtraEnable[i] = choicesList.item(i).getAttributes().getNamedItem("enable").getNodeValue().split(";");
              xtraDisable[i] = choicesList.item(i).getAttributes().getNamedItem("disable").getNodeValue().split(";");
            }
				  }
				}
      }
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,choices,xtraEnable,xtraDisable,h_xmlFormPanel);
    } else if (type.equalsIgnoreCase("launcher")) {
      // The update attribute is optional and defaults to "".
      String updateValue = "";
      Node launcherUpdaterNode = xmlNode.getAttributes().getNamedItem("update");
      if (launcherUpdaterNode != null) {
        updateValue = launcherUpdaterNode.getNodeValue();
      }
			item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,updateValue,h_xmlFormPanel);
    } else if (type.equalsIgnoreCase("launcher_configuration")) {
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId);
    } else if (type.equalsIgnoreCase("category_launcher")) {
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId);
    } else if (type.equalsIgnoreCase("html")) {
      // 2 = view mode, 1 = edit mode
      int mode = 2;
      Node modeNode = xmlNode.getAttributes().getNamedItem("mode");
      if (modeNode != null) {
        // Only the exact, case-sensitive value "edit" selects mode 1, and pdnl and condensed below
        // likewise need the exact string "true", unlike mandatory and readOnly, which ignore case.
        if (modeNode.getNodeValue().equals("edit")) mode = 1;
      }
      boolean pdnl = false;
      Node pdnlNode = xmlNode.getAttributes().getNamedItem("pdnl");
      if (pdnlNode != null) {
        if (pdnlNode.getNodeValue().equals("true")) pdnl = true;
      }
      boolean condensed = false;
      Node condensedNode = xmlNode.getAttributes().getNamedItem("condensed");
      if (condensedNode != null) {
        if (condensedNode.getNodeValue().equals("true")) {
          condensed = true;
        }
      }
      // Starts from the configured default height; a minHeight that is not numeric is ignored and
      // the default is kept.
      int minHeight = AppSettings.applicationConfigBackup.defaultRichTextHeight;
      Node minHeightNode = xmlNode.getAttributes().getNamedItem("minHeight");
      if (minHeightNode != null) {
        try {
          minHeight = Integer.parseInt(minHeightNode.getNodeValue());
        } catch (Exception e) {}
      }
      // For html items the content comes from the element's text or CDATA, not from the value
      // attribute.
      String text = CXmlDocumentFactory.getNodeTextOrCDataContent(xmlNode);
      item = new FormItem(type,id,name,text,helpString,readOnly,visible,mandatory,sourceId,(short)mode,pdnl,condensed,minHeight,h_xmlFormPanel);
    } else if (type.equalsIgnoreCase("sql_query")) {
      // The value comes from the first child node, or "" when there is none, and these items get
      // source id 0 whatever the sourceId attribute says.
      Node textNode = xmlNode.getFirstChild();
      if (textNode != null) {
        item = new FormItem(type,id,name,textNode.getNodeValue(),helpString,readOnly,visible,mandatory,0);
      } else {
        item = new FormItem(type,id,name,"",helpString,readOnly,visible,mandatory,0);
      }
    } else if (type.equalsIgnoreCase("web")) {
      Node textNode = xmlNode.getFirstChild();
      if (textNode != null) {
        item = new FormItem(type,id,name,textNode.getNodeValue(),helpString,readOnly,visible,mandatory,0);
      } else {
        item = new FormItem(type,id,name,"",helpString,readOnly,visible,mandatory,0);
      }
    } else if (type.equalsIgnoreCase("url_link")) {
      // If either buttonLabel or buttonIcon is absent, the exception is caught and the item falls
      // back to the localized "label.Edit" text with the "EDIT" icon.
      try {
        String linkText = xmlNode.getAttributes().getNamedItem("buttonLabel").getNodeValue();
        String stringIcon = xmlNode.getAttributes().getNamedItem("buttonIcon").getNodeValue();
        item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,linkText,ElementIconLoader.getPreloadedIcon(stringIcon));
      } catch (Exception e) {
        item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId,AppSettings.localization.getTerm("label.Edit"),ElementIconLoader.getPreloadedIcon("EDIT"));
      }
    } else if (type.equalsIgnoreCase("separator")) {
      try {
        // Separators ignore the parsed flags: empty help text, read-only, visible, not mandatory,
        // source id 0.
        item = new FormItem(type,id,name,value,"",true,true,false,0);
      } catch (Exception e) {}
    } else {
      // Covers any type not named above with the basic constructor.
      item = new FormItem(type,id,name,value,helpString,readOnly,visible,mandatory,sourceId);
    }
    
    // The icon is applied after construction, for any type, whenever the icon attribute was
    // non-empty.
    if (itemIcon.length() > 0) {
      item.setIcon(ElementIconLoader.getPreloadedIcon(itemIcon));
    }                                             

    return item;
  }

  /**
   * A missing type attribute defaults to code 1, which returns a node holding only its type. Codes
   * 16, 18 and 20 take the description attribute (unescaped) first, then the text or CDATA of a
   * child description element, else "". Codes 17 and 19 use fixed localized labels, and any other
   * code gets "???".
   */
  public static StepTreeNodeData parseProcedureNode(Node xmlNode)
  {
    short nodeType = 1;
    if (xmlNode.getAttributes().getNamedItem("type") != null) nodeType = StepTreeNodeData.parseType(xmlNode.getAttributes().getNamedItem("type").getNodeValue());
    Operator op = null;
    String description = "";
    Node descNode = null;

    switch (nodeType) {
      case 1: 
        return new StepTreeNodeData(nodeType);

      case 14:
        op = parseOperator(xmlNode);
        return new StepTreeNodeData(nodeType, op);

      case 16:
        if (xmlNode.getAttributes().getNamedItem("description") != null) {
          description = CTextUtils.unescapeAttributeString(xmlNode.getAttributes().getNamedItem("description").getNodeValue());
        } else {
          descNode = CXmlDocumentFactory.getNodeFromXPath(xmlNode, "description");
          if (descNode != null) description = CXmlDocumentFactory.getNodeTextOrCDataContent(descNode);
        }
        return new StepTreeNodeData(nodeType, description);

      case 17:
        return new StepTreeNodeData(nodeType, AppSettings.localization.getTerm("element.parameters"));

      case 18:
        if (xmlNode.getAttributes().getNamedItem("description") != null) {
          description = CTextUtils.unescapeAttributeString(xmlNode.getAttributes().getNamedItem("description").getNodeValue());
        } else {
          descNode = CXmlDocumentFactory.getNodeFromXPath(xmlNode, "description");
          if (descNode != null) description = CXmlDocumentFactory.getNodeTextOrCDataContent(descNode);
        }
        return new StepTreeNodeData(nodeType, description);

      case 19:
        return new StepTreeNodeData(nodeType, AppSettings.localization.getTerm("element.checks"));

      case 20:
        if (xmlNode.getAttributes().getNamedItem("description") != null) {
          description = CTextUtils.unescapeAttributeString(xmlNode.getAttributes().getNamedItem("description").getNodeValue());
        } else {
          descNode = CXmlDocumentFactory.getNodeFromXPath(xmlNode, "description");
          if (descNode != null) description = CXmlDocumentFactory.getNodeTextOrCDataContent(descNode);
        }
        return new StepTreeNodeData(nodeType, description);

      default: return new StepTreeNodeData(nodeType, "???");
    }


  }

  public static CampaignNode parsePeriodNodeFromString(String xmlText)
  {
    return parsePeriodNode(CXmlDocumentFactory.createXMLDoc(xmlText).getFirstChild());
  }

  /**
   * Status defaults to 4 and the dates to "" for non-period types; for periods, startDate,
   * stopDate and a numeric status are required. The dates are passed on as raw strings without
   * being parsed.
   */
  public static CampaignNode parsePeriodNode(Node xmlNode)
  {
		String stopDateStr = "";
    String startDateStr = "";
    short status = 4;
		short type = CampaignNode.parseType(xmlNode.getAttributes().getNamedItem("type").getNodeValue());
		int id = Integer.parseInt(xmlNode.getAttributes().getNamedItem("id").getNodeValue());
		String name = xmlNode.getAttributes().getNamedItem("name").getNodeValue();
    // only periods carry dates and a status
    if (type == 9) {
      startDateStr = xmlNode.getAttributes().getNamedItem("startDate").getNodeValue();
      stopDateStr = xmlNode.getAttributes().getNamedItem("stopDate").getNodeValue();
      status = Short.parseShort(xmlNode.getAttributes().getNamedItem("status").getNodeValue());
    }
    return new CampaignNode(type, id, name, startDateStr, stopDateStr, status, (short) -1);
  }

  /**
   * The name is unescaped before use. For type 21 the action attribute is searched for the keyword
   * of each code from 1 to 6 in turn, so the list is in ascending code order whatever the
   * attribute's order, and each code appears at most once. Example: an action text containing the
   * keywords for codes 5 and 2 gives [2, 5]. The target attribute is then required.
   */
  public static ActionRule parseActionRule(Node xmlNode)
  {
		short type = ActionRule.parseType(xmlNode.getAttributes().getNamedItem("type").getNodeValue());
		int id = Integer.parseInt(xmlNode.getAttributes().getNamedItem("id").getNodeValue());
		String name = CTextUtils.unescapeAttributeString(xmlNode.getAttributes().getNamedItem("name").getNodeValue());
    ActionRule actionRule = new ActionRule(type, id, name);
    if (type == 21) {
      String action = xmlNode.getAttributes().getNamedItem("action").getNodeValue();
      Vector vActions = new Vector();
      if (action.indexOf(ActionRule.keywordFor((short) 1))>= 0) vActions.add(Short.valueOf((short) 1));
      if (action.indexOf(ActionRule.keywordFor((short) 2))>= 0) vActions.add(Short.valueOf((short) 2));
      if (action.indexOf(ActionRule.keywordFor((short) 3))>= 0) vActions.add(Short.valueOf((short) 3));
      if (action.indexOf(ActionRule.keywordFor((short) 4))>= 0) vActions.add(Short.valueOf((short) 4));
      if (action.indexOf(ActionRule.keywordFor((short) 5))>= 0) vActions.add(Short.valueOf((short) 5));
      if (action.indexOf(ActionRule.keywordFor((short) 6))>= 0) vActions.add(Short.valueOf((short) 6));
      actionRule.setActions(vActions);
      actionRule.setTarget(NodeInfo2.parseTargetType(xmlNode.getAttributes().getNamedItem("target").getNodeValue()));
    }
    return actionRule;
  }

	/**
	 * Returns null both when the type attribute is absent and when its code is not 1, 14 or 15, so
	 * callers must handle null; only the unknown-code case is traced.
	 */
	public static ExpressionNodeData parseFilterData(Node xmlNode)
	{
	  short nodeType = 0;
	  Node typeNode = null;

	  // if no attr, we voluntarily do not decode this type of childs
	  typeNode = xmlNode.getAttributes().getNamedItem("type");
	  if (typeNode != null) {
	    nodeType = ExpressionNodeData.parseType(typeNode.getNodeValue());
	  } else {
	    System.out.println(" we voluntarily do not decode this type of childs");
	    return null;
	  }

		Operator op = null;
	  Triple expr = null;

		switch (nodeType) {
			case 1: 
			  return new ExpressionNodeData(nodeType);

			case 14:
        op = parseOperator(xmlNode);
				return new ExpressionNodeData(nodeType, op);

			case 15:
        expr = parseExpression(xmlNode);
				return new ExpressionNodeData(nodeType, expr);

			default:
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[filt node data]  ",
							"node not identified");
				return null;
		}


	}


	/**
	 * Gives an empty root element with no children.
	 */
	public static String rootTag() {
	  return rootOpenTag() + rootCloseTag();
	}

	public static String rootOpenTag() {
		return "<object type=\"root\">";
	}

	public static String rootCloseTag() {
		return "</object>";
	}


	/**
	 * Returns "" for a null operator. Otherwise it writes the operator's name, which parseOperator
	 * turns back into a code with Operator.parseOperator.
	 */
	public static String operatorOpenTag(Operator o) {
		String res = "";
		if (o != null) {
      res = "<object type=\"operator\" operator=\"" + Operator.toName(o.getOperator()) + "\">";
		}
		return res;
	}

	/**
	 * Every close tag in this class is the same "</object>", so nesting depends only on the order
	 * in which callers append them.
	 */
	public static String operatorCloseTag() {
	  return "</object>";
	}

	public static Operator parseOperator(Node n)
	{
	  short operatorType = Operator.parseOperator(n.getAttributes().getNamedItem("operator").getNodeValue());
	  return new Operator(operatorType);
	}

	/**
	 * A null operand yields "", so the expression is written without that operand element.
	 */
	public static String leftOperandToXml(Operand o) {
		String res = "";
		if (o != null) {
			res = "<leftOperand " + operandAttributesToXml(o) + "/>";
		}
		return res;
	}

	public static String rightOperandToXml(Operand o) {
		String res = "";
		if (o != null) {
			res = "<rightOperand " + operandAttributesToXml(o) + "/>";
		}
		return res;
	}

	private static String operandAttributesToXml(Operand o) {
		String res = "";
		// node type 2 = external operand carrying an input value
		if (o.getNodeType() == 2) {
  		String dataType = Operand.operandTypeToString(o.getType());
			// Node type 2 writes inputValue and no name, while other node types write a name and
			// no inputValue; parseOperand reads back the same split.
			res = "type=\"" + Operand.nodeTypeToString(o.getNodeType()) + "\"" +
			      " typeAttr=\"" + dataType + "\"" +
			      " inputValue=\"" + CTextUtils.escapeAttributeString(o.getInputValue()) + "\"";
		} else {
      res = "type=\"" + Operand.nodeTypeToString(o.getNodeType()) + "\"" +
			      " typeAttr=\"" + Operand.operandTypeToString(o.getType()) + "\"" +
			      " name=\"" + CTextUtils.escapeAttributeString(o.getName()) + "\"";
		}
		return res; 
	}

	/**
	 * For node type 2 the display name is derived from inputValue by operand type: codes 0 or 1
	 * give "[User Input]", 3 uses the input itself, 4 to 8 look up a name after Short.parseShort,
	 * which throws on non-numeric input, and any other code gives "???". Example: type 4 with
	 * inputValue "2" uses RequirementUtils.getPriorityName(2).
	 */
	public static Operand parseOperand(Node n) {
		Operand result = null;
		short nodeType = Operand.typeFromString(n.getAttributes().getNamedItem("type").getNodeValue());

		if (nodeType == 2) {
			short operandType = Operand.operandTypeFromString(n.getAttributes().getNamedItem("typeAttr").getNodeValue());
	    String inputValue = n.getAttributes().getNamedItem("inputValue").getNodeValue();
			if (operandType == 0 || operandType == 1) {
				result = new Operand((short) 2,operandType,"[User Input]",inputValue);
			} else if (operandType == 3) {
				result = new Operand((short) 2,operandType,"" + inputValue,inputValue);
			} else if (operandType == 4) {
        result = new Operand((short) 2,operandType,RequirementUtils.getPriorityName(Short.parseShort(inputValue)),inputValue);
      } else if (operandType == 5) {
        result = new Operand((short) 2,operandType,RequirementUtils.getRiskName(Short.parseShort(inputValue)),inputValue);
      } else if (operandType == 6) {
        result = new Operand((short) 2,operandType,TestStatusUtils.getStatusName(Short.parseShort(inputValue)),inputValue);
      } else if (operandType == 7) {
        result = new Operand((short) 2,operandType,TestStatusUtils.getTestTypeName((int) Short.parseShort(inputValue)),inputValue);
      } else if (operandType == 8) {
        result = new Operand((short) 2,operandType,RequirementUtils.getStatusName(Short.parseShort(inputValue)),inputValue);
      } else {
				result = new Operand((short) 2,operandType,"???",inputValue);
			}
		} else {
			// Non-input operands require both typeAttr and name.
			short operandType = Operand.operandTypeFromString(n.getAttributes().getNamedItem("typeAttr").getNodeValue());
      String operandName = n.getAttributes().getNamedItem("name").getNodeValue();
			result = new Operand(nodeType,operandType,operandName);
		} 
	
		return result;
	}

	public static String comparatorToXml(FilterComparator fc) {
		String res = "";
		if (fc != null) {
			// The comparator is written as a label that parseComparator turns back into a code
			// with FilterComparator.fromLabel.
			res = "<comparator value=\"" + FilterComparator.toLabel(fc.getType()) + "\"/>";
		}
		return res;
	}

	public static FilterComparator parseComparator(Node n)
	{
	  short comparatorType = FilterComparator.fromLabel(n.getAttributes().getNamedItem("value").getNodeValue());
	  return new FilterComparator(comparatorType);
	}

	/**
	 * A null triple gives "". Otherwise the left operand must not be null, since its type is read;
	 * when that type is 2 the right operand is not written, and parseExpression then returns null
	 * as the third element.
	 */
	public static String expressionToXml(Triple t) {
		String res = "";
		if (t != null) {
			Operand left = t.getFirst();
			FilterComparator fc = t.getSecond();
			Operand right = t.getThird();
			// if (operand.isOnList) => no right
			if (left.getType() == 2) {
        res = "<object type=\"expression\">" + leftOperandToXml(left) + comparatorToXml(fc) + "</object>";
      } else {
        res = "<object type=\"expression\">" + leftOperandToXml(left) + comparatorToXml(fc) + rightOperandToXml(right) + "</object>";
			}
		}
		return res;
	}

  /**
   * Each of the left operand, comparator and right operand child elements is optional; an absent
   * one is stored as null in the returned Triple.
   */
  public static Triple parseExpression(Node n)
  {
    Node opN = null;
    Operand left = null;
    FilterComparator comp = null;
    Operand right = null;

    opN = CXmlDocumentFactory.getNodeFromXPath(n, "leftOperand");
    if (opN != null) left = parseOperand(opN);

    opN = CXmlDocumentFactory.getNodeFromXPath(n, "comparator");
    if (opN != null) comp = parseComparator(opN);

    opN = CXmlDocumentFactory.getNodeFromXPath(n, "rightOperand");
    if (opN != null) right = parseOperand(opN);
  
    return new Triple(left,comp,right);
  }



	// steps

	public static String stepOpenTag(String description) {
	  // Each description is escaped here, and the description attribute written by these tags is
	  // what parseProcedureNode reads first and unescapes.
	  description = CTextUtils.escapeAttributeString(description);
		return "<object type=\"step\" description=\"" + description + "\">";
	}

	public static String stepCloseTag() {
		return "</object>";
	}


	public static String parameterTag(String description) {
	  description = CTextUtils.escapeAttributeString(description);
	  return "<object type=\"parameter\" description=\"" + description + "\"/>";
	}

	/**
	 * The parameters and checks containers are written as open and close pairs, and single
	 * parameter or check tags are self-closed, so callers append the single tags between a
	 * matching pair.
	 */
	public static String parametersOpenTag() {
		return "<object type=\"parameters\">";
	}

	public static String parametersCloseTag() {
		return "</object>";
	}


  public static String checkTag(String description) {
    description = CTextUtils.escapeAttributeString(description);
    return "<object type=\"check\" description=\"" + description + "\"/>";
  }


	public static String checksOpenTag() {
		return "<object type=\"checks\">";
	}

	public static String checksCloseTag() {
		return "</object>";
	}
}
