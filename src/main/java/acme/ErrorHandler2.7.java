package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CReqDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.awt.Font;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import javax.servlet.http.HttpSession;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorHandler2 implements Named,BugTrackerConnector,IConstants {
	/* -----------------------------------------------------------------------------------------------------------------------------
		  MAIN
  -----------------------------------------------------------------------------------------------------------------------------*/
  //--------------------------------------------------------------------------------------------------------------------
  public static void applyFontScale(float fontScale,int fontOffset) {
		// Floor applied after scaling, so a large negative fontOffset or a small fontScale never
		// yields an unreadable size. For example, a base of 9 with offset -2 and scale 0.6 gives
		// (int)(0.6*7)=4, which is raised to 5.
		int minFontSize=5;
		// Each font is size (int)(fontScale*(baseSize+fontOffset)), truncated, and never below
		// minFontSize. A base of 12 with offset 1 and scale 1.5 gives 19.
		AppContext.chartLabelsFont      =new Font(IConstantsStyle.FONT_CHART_LABELS.getFontName(),     IConstantsStyle.FONT_CHART_LABELS.getStyle(),     Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_CHART_LABELS.getSize()+fontOffset))));
		AppContext.verySmallPlainFont   =new Font(IConstantsStyle.FONT_VERY_SMALL_PLAIN.getFontName(),IConstantsStyle.FONT_VERY_SMALL_PLAIN.getStyle(),Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_VERY_SMALL_PLAIN.getSize()+fontOffset))));
		AppContext.verySmallBoldFont    =new Font(IConstantsStyle.FONT_VERY_SMALL_BOLD.getFontName(), IConstantsStyle.FONT_VERY_SMALL_BOLD.getStyle(),Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_VERY_SMALL_BOLD.getSize()+fontOffset))));
		AppContext.smallPlainFont       =new Font(IConstantsStyle.FONT_SMALL_PLAIN.getFontName(),      IConstantsStyle.FONT_SMALL_PLAIN.getStyle(),      Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_SMALL_PLAIN.getSize()+fontOffset))));
		AppContext.smallItalicFont      =new Font(IConstantsStyle.FONT_SMALL_ITALIC.getFontName(),     IConstantsStyle.FONT_SMALL_ITALIC.getStyle(),     Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_SMALL_ITALIC.getSize()+fontOffset))));
		AppContext.smallBoldFont        =new Font(IConstantsStyle.FONT_SMALL_BOLD.getFontName(),       IConstantsStyle.FONT_SMALL_BOLD.getStyle(),       Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_SMALL_BOLD.getSize()+fontOffset))));
		AppContext.normalPlainFont      =new Font(IConstantsStyle.FONT_NORMAL_PLAIN.getFontName(),     IConstantsStyle.FONT_NORMAL_PLAIN.getStyle(),     Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_PLAIN.getSize()+fontOffset))));
		AppContext.normalItalicFont     =new Font(IConstantsStyle.FONT_NORMAL_ITALIC.getFontName(),    IConstantsStyle.FONT_NORMAL_ITALIC.getStyle(),    Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_ITALIC.getSize()+fontOffset))));
		AppContext.normalBoldFont       =new Font(IConstantsStyle.FONT_NORMAL_BOLD.getFontName(),      IConstantsStyle.FONT_NORMAL_BOLD.getStyle(),      Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_BOLD.getSize()+fontOffset))));
		AppContext.normalBoldItalicFont =new Font(IConstantsStyle.FONT_NORMAL_BOLDITALIC.getFontName(),IConstantsStyle.FONT_NORMAL_BOLDITALIC.getStyle(),Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_BOLDITALIC.getSize()+fontOffset))));
		AppContext.biggerPlainFont      =new Font(IConstantsStyle.FONT_BIG_PLAIN.getFontName(),        IConstantsStyle.FONT_BIG_PLAIN.getStyle(),        Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_BIG_PLAIN.getSize()+fontOffset))));
		AppContext.bigBoldFont          =new Font(IConstantsStyle.FONT_BIG_BOLD.getFontName(),         IConstantsStyle.FONT_BIG_BOLD.getStyle(),         Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_BIG_BOLD.getSize()+fontOffset))));
		AppContext.veryBigPlainFont     =new Font(IConstantsStyle.FONT_VERY_BIG_PLAIN.getFontName(),   IConstantsStyle.FONT_VERY_BIG_PLAIN.getStyle(),   Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_VERY_BIG_PLAIN.getSize()+fontOffset))));
		AppContext.veryBigBoldFont      =new Font(IConstantsStyle.FONT_VERY_BIG_BOLD.getFontName(),    IConstantsStyle.FONT_VERY_BIG_BOLD.getStyle(),    Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_VERY_BIG_BOLD.getSize()+fontOffset))));
		AppContext.hugePlainFont        =new Font(IConstantsStyle.FONT_HUGE_PLAIN.getFontName(),       IConstantsStyle.FONT_HUGE_PLAIN.getStyle(),       Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_HUGE_PLAIN.getSize()+fontOffset))));
		AppContext.hugeBoldFont         =new Font(IConstantsStyle.FONT_HUGE_BOLD.getFontName(),        IConstantsStyle.FONT_HUGE_BOLD.getStyle(),        Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_HUGE_BOLD.getSize()+fontOffset))));
		AppContext.adsFont              =new Font(IConstantsStyle.FONT_ADS.getFontName(),              IConstantsStyle.FONT_ADS.getStyle(),              Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_ADS.getSize()+fontOffset))));
		AppContext.descFont             =new Font(IConstantsStyle.FONT_DESC.getFontName(),             IConstantsStyle.FONT_DESC.getStyle(),             Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_DESC.getSize()+fontOffset))));
		AppContext.normalCodeFont       =new Font(IConstantsStyle.FONT_NORMAL_CODE.getFontName(),      IConstantsStyle.FONT_NORMAL_CODE.getStyle(),      Math.max(minFontSize,(int)(fontScale*(IConstantsStyle.FONT_NORMAL_CODE.getSize()+fontOffset))));
		
		// This must be set before the loop below. The tooltip font then becomes a FontUIResource,
		// and if optionsMap holds a size for "ToolTip.font", the loop rescales it again from that
		// stored size.
		UIManager.put("ToolTip.font",new FontUIResource(AppContext.normalPlainFont));
		/* rescale every UI default font whose original size is known */
		for (Map.Entry<Object,Object> entry : UIManager.getDefaults().entrySet()) {
			Object key =entry.getKey();
			Object value=UIManager.get(key);
			if (value!=null && value instanceof FontUIResource) {
				// Only keys with a stored original size are rescaled; any other FontUIResource
				// default keeps its current size.
				if (AppContext.optionsMap.get(key)!=null) {
					int    originalFontSize=(Integer)AppContext.optionsMap.get(key);
					Font   font            =(FontUIResource)value;
					// Unlike the AppContext fonts above, UI defaults are scaled by
					// AppContext.scaleX, not by the fontScale argument. The base size is the one
					// stored in optionsMap, not the current font size, so calling this method
					// twice does not compound the scaling.
					int    newFontSize     =Math.max(minFontSize,(int)(AppContext.scaleX*(originalFontSize+fontOffset)));
					UIManager.put(key,new FontUIResource(font.getFamily(),font.getStyle(),newFontSize));
				}
			}
		}
		
		// Logs the final normal plain size, which is handy for checking the effect of scale and
		// offset.
		CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[main          ]  ","ajusted normal plain font: "+AppContext.normalPlainFont.getSize());
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	/** check if edited items are all committed
	 *  @return true if it's safe to close session (not pending edit), false if it's still edited somewhere */
	public static boolean confirmPendingEdits() {
		if (AppContext.currentSession!=null) {
			// Components registered as being edited in the current session; a non-empty set means
			// there may be unsaved input.
			HashSet componentsSet=AppContext.currentSession.getComponentsBeingEdited();
			if (componentsSet.size()>0) {
				CTraceUtils.trace((short)2,AppContext.traceLevel,true,"[thread utils  ]  ",componentsSet.size()+" component(s) look being edited in \""+AppContext.currentSession+"\":");
				for (Object object:componentsSet) {
					try {						
						// Only FormItem entries can be described and relaxed; other component
						// types are counted but otherwise skipped.
						if (FormItem.class.isAssignableFrom(object.getClass())) {
							CTraceUtils.trace((short)2,AppContext.traceLevel,true,"[thread utils  ]  ","- "+((FormItem)object).getStringValue());
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				int result=CUtils.showQuestionNoYesMessage(AppContext.toolbarPanel.getParentFrame(),AppContext.localization.getTerm("warning.title.All_changes_submitted"),AppContext.localization.getTerm("warning.content.Sure_everything_was_commited"),null,3,new Object[]{AppContext.localization.getTerm("button.yes_continue"),AppContext.localization.getTerm("button.no_let_me_check_first")});
				// Any answer other than 1, including a closed dialog, counts as "continue".
				if (result!=1) {
					CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","continuing...");
					for (Object object:componentsSet) {
						try {						
							// Clearing the required flag lets closing go ahead without those
							// fields raising validation on the way out.
							if (FormItem.class.isAssignableFrom(object.getClass())) {
								((FormItem)object).setRequired(false);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}
				else {
					CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","cancelling...");
					// The user chose to check first, so closing is refused and the edits stay as
					// they are.
					return false;
				}
			}
		}
		// Also returned when there is no current session or nothing is being edited.
		return true;
	}
  /* -----------------------------------------------------------------------------------------------------------------------------
     XML
  ----------------------------------------------------------------------------------------------------------------------------- */
  /** parse the XML hashtable string and convert the issues of each key to defect descriptors
   * @param xml 'hashtable' XML document */
  public static Hashtable parseHashtable(final int index,final String xml) {
  	// No session is given, so the engine always comes from the registry.
  	return parseHashtableWithSession(index,xml,null);
  }
  /** parse the XML hashtable string and convert the issues of each key to defect descriptors
   * @param index current bugtracker selection, as seen by user
   * @param xml 'hashtable' XML document */
  public static Hashtable parseHashtableWithSession(final int index,final String xml,HttpSession session) {
    Hashtable  hashtable   =new Hashtable();
    // The root must contain a "hashtable" node; an empty node returns an empty table without
    // looking up any engine.
    NodeList keyNodeList   =CXmlDocumentFactory.getNode(CXmlDocumentFactory.createXMLDoc(xml),"hashtable").getChildNodes();
    if (keyNodeList==null || keyNodeList.getLength()==0) {
      return hashtable;
    }
    AbstractEngine bugtrackerEngine=null;
    // Only values 3 to 16 use an external engine. A session-scoped engine is preferred, and the
    // registry's engine is used when there is no session or none is stored under this index.
    switch (AppContext.selectedColumns[index]) {
    	case  3:
    	case  4:
    	case  5:
    	case  6:
    	case  7:
    	case  8:
    	case  9:
    	case 10:
    	case 11:
    	case 12:
    	case 13:
    	case 14:
    	case 15:
    	case 16:
      	if (session!=null) {
					bugtrackerEngine=(AbstractEngine)session.getAttribute("thirdparty.bugtracking.engine."+index);
      	}
      	if (bugtrackerEngine==null) {
      		bugtrackerEngine=ServiceRegistry.getExtra(index);
      	}
    		break;
    }
    for (int k=0;k<keyNodeList.getLength();k++) {
      Node key        =keyNodeList.item(k);
      // Every key element must carry a numeric "id" attribute, or parseInt throws and the whole
      // parse fails. The same id appearing twice overwrites the earlier issue list.
      int  testId     =Integer.parseInt(key.getAttributes().getNamedItem("id").getNodeValue());
      Vector    issueList=new Vector();
      NodeList valueNodeList=key.getChildNodes();
      // A key with no children is still recorded, with an empty list, so callers can tell "known
      // test, no issues" from "unknown test".
      if (valueNodeList==null) {
        hashtable.put(testId,issueList);
        continue;
      }
      for (int s=0;s<valueNodeList.getLength();s++) {
        NamedNodeMap  at     =valueNodeList.item(s).getAttributes();
        CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","- issue #"+(s+1)+"/"+valueNodeList.getLength()+"\n");
        // Values 1 and 2 build the descriptor straight from the XML attributes. Values 3 to 16 use
        // only the id and ask the engine for the rest. Any other value adds nothing, so every test
        // maps to an empty list.
        switch (AppContext.selectedColumns[index]) {
          case  1:
          case  2:
          	// All five attributes must be present and numeric where parsed; a missing one gives a
          	// NullPointerException that is not caught here.
          	int      externalDefectId  =Integer.parseInt(at.getNamedItem("id").getNodeValue());
            String   issueDesc         =at.getNamedItem("name").getNodeValue();
            short    statusId          =Short.parseShort(at.getNamedItem("status").getNodeValue());
            short    severityId        =Short.parseShort(at.getNamedItem("severity").getNodeValue());
            short    priorityId        =Short.parseShort(at.getNamedItem("priority").getNodeValue());
            issueList.add(new CDefectDescriptor(externalDefectId,issueDesc,statusId,severityId,priorityId,-1,""));
            break;
          case  3:
          case  4:
          case  5:
          case  6:
          case  7:
          case  8:
          case  9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          	// Reuses the variable declared in the case 1/2 branch; Java switch scope allows this
          	// even though that branch did not run.
          	externalDefectId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
            /* get issue descriptor from the bugtracker engine */
            CDefectDescriptor bugtrackerIssueDescriptor=bugtrackerEngine.createDefectDescriptor(session,index,externalDefectId);
            // A null descriptor means the engine could not return the issue, so it is left out of
            // the list rather than added as a placeholder.
            if (bugtrackerIssueDescriptor!=null) {
              CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","issue "+externalDefectId+" found :)");
              issueList.add(bugtrackerIssueDescriptor);
            }
            else {
              CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","issue "+externalDefectId+" NOT found ! maybe this issue is not visible but the current user...");
            }
            break;
        }
      }
      hashtable.put(testId,issueList);
    }
    return hashtable;
  }
  // ------------------------------------------------------------------------------------------------------------------------------
  /** parse the XML flat list string and convert its issues to defect descriptors
   * @param xml 'list' XML document */
  public static Vector parseIssueList(final int index,final String xml,HttpSession session,boolean checkForRefresh) {
    Vector  v=new Vector();
    // The flat-list form expects a "list" root; each child is one issue with no test grouping.
    NodeList issueNodeList=CXmlDocumentFactory.getNode(CXmlDocumentFactory.createXMLDoc(xml),"list").getChildNodes();
    if (issueNodeList==null || issueNodeList.getLength()==0) {
      return v;
    }
    AbstractEngine bugtrackerEngine=null;
    switch (AppContext.selectedColumns[index]) {
    	case  3:
    	case  4:
    	case  5:
    	case  6:
    	case  7:
    	case  8:
    	case  9:
    	case 10:
    	case 11:
    	case 12:
    	case 13:
    	case 14:
    	case 15:
    	case 16:
      	if (session!=null) {
      		bugtrackerEngine=(AbstractEngine)session.getAttribute("thirdparty.bugtracking.engine."+index);
      	}
      	if (bugtrackerEngine==null) {
      		bugtrackerEngine=ServiceRegistry.getExtra(index);
      	}
      	// When asked to refresh, the engine's session state is cleared once, before any lookups,
      	// so every issue below is fetched again rather than taken from what was held before.
      	if (checkForRefresh &&  bugtrackerEngine!=null) {
	        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","refreshing all issues...");
	        bugtrackerEngine.clearSession(session);
      	}
    		break;
    }
    // Unlike the hashtable parser, no placeholder is added for a missing issue; the list holds
    // only issues that resolved.
    for (int k=0;k<issueNodeList.getLength();k++) {
      NamedNodeMap  at     =issueNodeList.item(k).getAttributes();
      switch (AppContext.selectedColumns[index]) {
        case  1:
        case  2:
          int     externalDefectId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
          String  jsonName        =at.getNamedItem("name").getNodeValue();
          short   status          =Short.parseShort(at.getNamedItem("status").getNodeValue());
          short   severity        =Short.parseShort(at.getNamedItem("severity").getNodeValue());
          short   priority        =Short.parseShort(at.getNamedItem("priority").getNodeValue());
          v.add(new CDefectDescriptor(externalDefectId,jsonName,status,severity,priority,-1,""));
          break;
        case  3:
        case  4:
        case  5:
        case  6:
        case  7:
        case  8:
        case  9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        	externalDefectId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
            /* get issue descriptor from the bugtracker engine */
            CDefectDescriptor bugtrackerIssueDescriptor=bugtrackerEngine.createDefectDescriptor(session,index,externalDefectId);
            if (bugtrackerIssueDescriptor!=null) {
              CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","issue "+externalDefectId+" found :)");
              v.add(bugtrackerIssueDescriptor);
            }
            else {
              CTraceUtils.trace((short)4,AppContext.traceLevel,true,"[thread utils  ]  ","issue "+externalDefectId+" NOT found ! maybe this issue is not visible but the current user...");
            }
          break;
      }
    }
    return v;
  }
  // ------------------------------------------------------------------------------------------------------------------------------
  /** parse the XML flat list string and convert its entries to requirement descriptors
   * @param xml 'list' XML document */
  public static Vector parseRequirementList(final int index,final String xml,HttpSession session,boolean checkForRefresh) {
    Vector  v=new Vector();
    // Same "list" layout as parseIssueList, with requirement attributes instead of defect ones.
    NodeList reqNodeList=CXmlDocumentFactory.getNode(CXmlDocumentFactory.createXMLDoc(xml),"list").getChildNodes();
    if (reqNodeList==null || reqNodeList.getLength()==0) {
      return v;
    }
    RequirementEngine requirementEngine=null;
    // Unlike the defect parsers, this one switches on visibleColumns, and only values 6, 8, 10, 13
    // and 16 use an external engine.
    switch (AppContext.visibleColumns[index]) {
    case 6:
    case 8:
    case 10:
    case 13:
    case 16:
    	if (session!=null) {
    		requirementEngine=(RequirementEngine)session.getAttribute("thirdparty.requirement.engine."+index);
    	}
    	if (requirementEngine==null) {
    		requirementEngine=ServiceRegistry.getEntry(index);
    	}
    	if (checkForRefresh &&  requirementEngine!=null) {
    		CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","refreshing all issues...");
    		// The refresh reconnects without a session, even when a session was given.
    		requirementEngine.connect((HttpSession)null);
    	}
    	break;
    }
    for (int k=0;k<reqNodeList.getLength();k++) {
      NamedNodeMap  at     =reqNodeList.item(k).getAttributes();
      switch (AppContext.visibleColumns[index]) {
        case 1:
        case 2:
          int     externalRequirementId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
          String  jsonName        =at.getNamedItem("name").getNodeValue();
          short   status          =Short.parseShort(at.getNamedItem("status").getNodeValue());
          short   priority        =Short.parseShort(at.getNamedItem("priority").getNodeValue());
          // The XML holds a numeric risk score; it is converted to a risk level before the
          // descriptor is built.
          int     risk            =Integer.parseInt(at.getNamedItem("risk").getNodeValue());
          v.add(new CReqDescriptor(externalRequirementId,jsonName,status,priority,RiskUtils.getRiskLevelForScore(risk),-1,""));
          break;

    // These labels belong to the inner switch; they are placed outside the indentation of the case
    // 1/2 block.
    case 6:
    case 8:
    case 10:
    case 13:
    case 16:
        	externalRequirementId=Integer.parseInt(at.getNamedItem("id").getNodeValue());
            /* get requirement descriptor from the requirement engine */
        	System.out.println("- - - - externalDefectId="+externalRequirementId+"     index="+index);
            // The lookup passes no session, whatever session this method was given.
            CReqDescriptor requirementDescriptor=requirementEngine.getRequirement(null,index,externalRequirementId);
            System.out.println("- - - - requirementDescriptor="+requirementDescriptor);
            if (requirementDescriptor!=null) {
            	v.add(requirementDescriptor);
            }
          break;
      }
    }
    return v;
  }
  /* -----------------------------------------------------------------------------------------------------------------------------
     JSON
  ----------------------------------------------------------------------------------------------------------------------------- */
  /** parse the JSON hashtable string and convert the issues of each key to defect descriptors
   * @param index current bugtracker selection, as seen by user
   * @param json 'hashtable' JSON document */
  public static Hashtable parseJsonHashtable(final int index,final String json) {
    JSONObject jsonObject =null;
    JSONArray  keysArray  =null;
    Object     keyObject  =null;
    Hashtable  hashtable  =new Hashtable();
    try {
      /* prepare JSON object */
      jsonObject=new JSONObject(json);
      // "hashtable" must be an object holding "key"; anything else returns an empty table. A
      // missing "hashtable" throws and is caught below, which also gives an empty table.
      keyObject =jsonObject.get("hashtable");
      if (keyObject instanceof JSONObject) {
        keyObject=((JSONObject)keyObject).get("key");
        // A single key object and an array of keys are both accepted; the conversion wraps the
        // lone object so the loop treats both alike.
        keysArray=CConversionUtils.jsonConvertToArrayIfNeeded(keyObject);
      }
      else {
        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[thread utils  ]  ","'hashtable' does not exist");
        return hashtable;
      }
      if (keysArray==null) {
        System.out.println("Unexpected keys!");
        return hashtable;
      }
      AbstractEngine bugtrackerEngine=null;
      switch (AppContext.selectedColumns[index]) {
      	case  3:
      	case  4:
      	case  5:
      	case  6:
      	case  7:
      	case  8:
      	case  9:
      	case 10:
      	case 11:
      	case 12:
      	case 13:
      	case 14:
      	case 15:
      	case 16:
      		// bugtrackerEngine is always null here, so this always reads from the registry; this
      		// parser has no session.
      		if (bugtrackerEngine==null) {
      			bugtrackerEngine=ServiceRegistry.getExtra(index);
      		}
      		break;
      }
      /* iterate over all keys */
      for (int k=0;k<keysArray.length();k++) {
        JSONObject listJO  =((JSONObject)keysArray.getJSONObject(k));
        int        testId  =listJO.getInt("id");
        Vector     issueList=new Vector();
        keyObject=listJO.get("value");
        // "value" may likewise be a single issue object or an array. A null result records the
        // test with an empty list.
        JSONArray valuesArray=CConversionUtils.jsonConvertToArrayIfNeeded(keyObject);
        if (valuesArray==null) {
          hashtable.put(testId,issueList);
          continue;
        }
        /* process list of test issues */
        for (int i=0;i<valuesArray.length();i++) {
          JSONObject issueJO         =valuesArray.getJSONObject(i);
          int        externalDefectId;
          switch (AppContext.selectedColumns[index]) {
            case  1:
            case  2:
              externalDefectId=issueJO.getInt("id");
              String   issueDesc =issueJO.getString("name");
              // Out-of-range ints are truncated by the cast to short rather than rejected.
              short    statusId  =(short)issueJO.getInt("status");
              short    severityId=(short)issueJO.getInt("severity");
              short    priorityId=(short)issueJO.getInt("priority");
              issueList.add(new CDefectDescriptor(externalDefectId,issueDesc,statusId,severityId,priorityId,-1,""));
              break;
            case  3:
            case  4:
            case  5:
            case  6:
            case  7:
            case  8:
            case  9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
              CDefectDescriptor bugtrackerIssueDescriptor=bugtrackerEngine.createDefectDescriptor(null,index,issueJO.getInt("id"));
              if (bugtrackerIssueDescriptor!=null) {
                issueList.add(bugtrackerIssueDescriptor);
              }
              break;
          }
        }
        hashtable.put(testId,issueList);
      }
    }
    catch (JSONException e) {
      // Any error stops parsing, but entries already added are kept, so the caller can receive a
      // partial table.
      System.out.println("JSONException occured!");
    }
    catch (Exception e) {
      System.out.println("Exception occured!");
    }
    return hashtable;
  }
}
