/*
 * Turns Gherkin feature text into a JSON tree of features, scenarios, example tables and steps,
 * and records which statement ids a test uses. parseFeatures first has loadStatementTables rebuild
 * the three static id-to-text tables for Given, When and Then from the reader's statement XML.
 * findOrCreateStatement resolves each step line against the table of its type: it either matches
 * an existing template and captures its parameter value, or it inserts a new statement and caches
 * it. The tree is then written out by hand, using tagsToJson and valuesToJson, and the distinct
 * ids go to assignStatementsToTest. The tables are static, so every caller shares them until the
 * next parse reloads them.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeatureParser implements ImportTask, IConstants {
	
	/**
	 * Maps an Integer statement id to its template text for type 1 (Given). loadStatementTables
	 * replaces it on each parse, and findOrCreateStatement adds newly inserted statements to it.
	 * whenStatements and thenStatements play the same role for types 2 and 3.
	 */
	private static Hashtable givenStatements = new Hashtable();
	private static Hashtable whenStatements = new Hashtable();
	private static Hashtable thenStatements = new Hashtable();
	
    /**
     * Parses the feature content and returns the JSON built from it.
     * 
     * @param features the Gherkin feature text
     * @param testId the test the found statements are assigned to
     */
    public static String parseFeatures(String features, int testId) {
    	
    	// This call runs before the try block below, so an exception while reading the statement
    	// XML leaves this method instead of being caught there.
    	loadStatementTables();

    	  Vector fVector = new Vector();
       
        features= features.trim();
    	String matchText = null;
    	boolean parseFailed = false;
    	  // A blank input builds nothing, so the output is just {"Features": []} and the test is
    	  // still assigned an empty id list.
    	  if ( features!=null && features.length()>0) {
    	  
    		  try {
    			  // Lines are split on "\n" only. A trailing "\r" from Windows line ends is
    			  // removed by the trim of each line.
    			  String[] featArray = features.split("\n");
    			  System.out.println("There are "+featArray.length+" lines to read");
    			  
    			  // Tags gathered from tag lines wait here until the next Feature, Scenario or
    			  // Examples header takes them. A new Vector is then started rather than clearing
    			  // this one, because the header object keeps the old one as its tag list.
    			  Vector tempTags = new Vector();
    			  // These hold the index of the current feature in fVector, of the current
    			  // scenario in that feature, and of the current example table in that scenario;
    			  // -1 means none yet. Steps, rows and description lines are attached through
    			  // these indexes, so a step that appears before any Feature or Scenario line
    			  // makes get(-1) throw and ends the parse.
    			  int featureCount = -1;
    			  int scenarioCount = -1;
    			  int exampleCount = -1;
    			  Pattern p;
    			  Matcher m;
    			  
    			  Object temp1 = null;
    			  Object temp2 = null;
    			  Object temp3 = null;    			  
    			  
    		      for (int z=0; z<featArray.length; z++) {
    		    	  
    		    	  String line = featArray[z].trim();
    		    	  
    		    	  System.out.println("NEW LINE:  "+line);
      		    	
      		    	  // Matches "@" plus word characters with optional hyphenated parts, so
      		    	  // "@smoke @slow-run" yields "@smoke" and "@slow-run". A line with any match
      		    	  // anywhere is taken wholly as a tag line, so a step containing "@word" is
      		    	  // not read as a step.
      		    	  p = Pattern.compile("(@\\w+((-\\w*)?)*)");  		    	
      		    	  m = p.matcher(line);        
    		    	  
    		    	  	if (m.find()) {
    		    	  		tempTags.add(m.group(1));
    		    	  		while (m.find()) {
    		    	  			tempTags.add(m.group(1));
    		    	  		}
    		    	  	} else {
    			    	  	
    			    	  // At least one character must follow "Feature:", so a bare "Feature:"
    			    	  // line is not a header and falls through to description text.
    			    	  p = Pattern.compile("^(Feature:[\\s\\S].*)");      		    	
    		    	  	  
    		    	  	  m = p.matcher(line);     
    		    	  	  
    		    	  	  if (m.matches()) {
    		    	  		  matchText = m.group(1);
    		    	  		  
    		    	    	  // Only "Feature: " with its space is stripped: "Feature: Login"
    		    	    	  // gives "Login", while "Feature:Login" keeps the whole text as its
    		    	    	  // name.
    		    	    	  ScannedTestGroup fObj = new ScannedTestGroup(matchText.replace("Feature: ", ""), "", tempTags);
    		    	    	  fVector.add(fObj);
    		    	    	  tempTags = new Vector();
    		    	    		  
    		    	    	  featureCount++;         		    	  		    	    
    		    	    	  
    		    	    	  continue;
    		    	      }   
    		    	  	  
    		    	  	  Pattern bPattern, sPattern, osPattern;
    		    	  	  Matcher bMatcher, sMatcher, osMatcher;
    		    	      
		    		      // "Scenario Outline:" cannot match the Scenario pattern, which needs the
		    		      // colon right after "Scenario", so at most one of those two patterns
		    		      // applies. The colon after Background and Examples is optional.
		    		      bPattern = Pattern.compile("^(Background:?[\\s\\S].*)");
		    		      osPattern = Pattern.compile("^(Scenario Outline:[\\s\\S].*)");
		    	  	  	  sPattern = Pattern.compile("^(Scenario:[\\s\\S].*)");

		    		      bMatcher = bPattern.matcher(line);
		    		      sMatcher = sPattern.matcher(line);
		    		      osMatcher = osPattern.matcher(line);
    		    	      
    		    	      if (bMatcher.matches() || sMatcher.matches() || osMatcher.matches()) {     		    	        	    		    	    		    		  
    		    	    	  
    		    	    	  matchText = "";
    		    	    	  
	    		    	      if (bMatcher.matches()) {
	    		    	        	  matchText = bMatcher.group(1);    		    	        	  
	    		    	      } else if (osMatcher.matches()) {
			    		    	  matchText = osMatcher.group(1);  
		    		    	  } else if (sMatcher.matches()) {
	    		    	    		  matchText = sMatcher.group(1);
	    		    	      }
	    		    	      
	    		    	      String desc = "";
	    		    	      
	    		    	      boolean isBackground = bMatcher.matches();
    		    	    	  boolean isOutline = osMatcher.matches();
    		    	    	  
    		    	    	  // The prefix is removed together with its space, e.g. "Scenario
    		    	    	  // Outline: Login as <user>" becomes "Login as <user>". A header
    		    	    	  // without the space keeps its prefix.
    		    	    	  matchText = (isBackground) ? matchText.replace("Background: ", "") : (isOutline) ? matchText.replace("Scenario Outline: ", "") : matchText.replace("Scenario: ", "");
    		    	    	  
    		    	    	  // Backgrounds and outlines are stored as scenarios too, told apart
    		    	    	  // only by the two flags. The description starts empty and is filled
    		    	    	  // by later free-text lines.
    		    	    	  EntryRecord sObj = new EntryRecord(matchText, desc, tempTags, isOutline, isBackground);
    		    	    	  	
		    	    	      ScannedTestGroup fObj = (ScannedTestGroup)fVector.get(featureCount);
		    	    	      fObj.scenarios.add(sObj);    	      	    	    	  
		    		    	  tempTags = new Vector();
		    		    		  
		    		    	  // Later steps and Examples attach to this new scenario. Resetting
		    		    	  // exampleCount means table rows are dropped until this scenario gets
		    		    	  // its own Examples header.
		    		    	  scenarioCount = fObj.scenarios.size()-1;
		    		    	  exampleCount = -1;
		    		    	  
		    		    	  continue;
		    		    	     
    		    	      }
    		    	      
    		    	    	  String s = "";
    		    	    	  
    		    	    	  p = Pattern.compile("^(Examples:?[\\s\\S].*)");		    		      
			    		      
			    		      m = p.matcher(line);
			    		      
			    		      if (m.matches()) {
			    		        	  
			    		        	  s = m.group(1);
			    		    		  
			    		    		  s = s.replace("Examples: ", "");
			    		    		  
			    		    	      NamedItems eObj = new NamedItems(s, "", tempTags);
			    		    		  
			    		    	      ScannedTestGroup fObj = (ScannedTestGroup)fVector.get(featureCount);

			    		    	      // Examples attach to the current scenario, so an Examples
			    		    	      // line before any scenario makes get(-1) throw and ends the
			    		    	      // parse.
			    		    	      EntryRecord sObj = (EntryRecord) fObj.scenarios.get(scenarioCount);
			    		    	      sObj.examples.add(eObj);

			    		    		  tempTags = new Vector();
			    		    		  
			    		    		  exampleCount++;
			    		    		  
			    		    	      continue;
			    		      }     
			    		    
			    	    	  // A row is kept as one trimmed string with its pipes, e.g. "| user |
			    	    	  // pass |". The header row of a table is stored the same way as the
			    	    	  // data rows.
			    	    	  p = Pattern.compile("^(\\|[\\s\\S].*)");	
			    	    	  
			    	    	  m = p.matcher(line);
			    	          
			    	    	  if (m.matches()) {
			    	        	  
			    	        	  s = m.group(1);
			    		    	  
			    		    	  // Rows outside an Examples block, such as a data table under a
			    		    	  // step, are skipped here.
			    		    	  if (exampleCount<0) {
			    		    		  continue;
			    		    	  }
			    		    	  NamedItems eObj = (NamedItems) ((EntryRecord) ((ScannedTestGroup)fVector.get(featureCount)).scenarios.get(scenarioCount)).examples.get(exampleCount);
			    		    	  eObj.rows.add(s);	    		    		  
			    		    	  
			    		    	  continue;	    		    	  	
			    		      }  
			    	    	  
			    	    	  String msg = "";  		    	        	    		    	    		    		  
	  		    	    	  
	  		    	    	  p = Pattern.compile("^(Given[\\s\\S].*)");	
	  		    	    		      
	  		    	    	  m = p.matcher(line);
	  		    	    	  
		  		    	      if (m.matches()) {	  		    	    
		  		    	    	  
		  		    		        matchText = m.group(1);
		  		    		        
		  		    		        // The keyword and its following space are stripped, so "Given
		  		    		        // a user" is looked up as "a user".
		  		    		        msg = matchText.replace("Given ", "");	
		  		    		        
		  		    		        Vector values = new Vector();
		  		    		        
		  		    				// Type codes 1, 2 and 3 mean Given, When and Then here, in
		  		    				// loadStatementTables and in typeToString. values is filled
		  		    				// with any parameter value the match captures.
		  		    				int id = findOrCreateStatement(1, msg, values);
		  		    		        
		  		    		        GherkinStatement sObj = new GherkinStatement(id, 1, "Given", values);
		  		    		        
		  		    		        ScannedTestGroup fObj = (ScannedTestGroup)fVector.get(featureCount);
		  		    		        
		  		    		        EntryRecord sObj2 = (EntryRecord) fObj.scenarios.get(scenarioCount);
		  		    		        
		  		    		        sObj2.statements.add(sObj);
		  		    		        
		  		    		    	continue;  		    		    	 
	  		    	      }
		  		    	  
		  		    	p = Pattern.compile("^(When[\\s\\S].*)");		  		    	    	  
			    	    		      
		  		    	m = p.matcher(line);
		  		    	    	  
			  		    if (m.matches()) {	  		    	    
			  		    	    	  
			  		    	matchText = m.group(1);
			  		    		        
			  		    	msg= matchText.replace("When ", "");		    			  		    	
			  		    	
			  		    	Vector values = new Vector();
	  		    		        
		  		    		int id = findOrCreateStatement(2, msg, values);
		  		    		
		  		    		GherkinStatement sObj = new GherkinStatement(id, 2, "When", values);
		  		    		      
		  		    	    ScannedTestGroup fObj = (ScannedTestGroup) fVector.get(featureCount);
		  		    		        
		  		    		EntryRecord sObj2 = (EntryRecord) fObj.scenarios.get(scenarioCount);
		  		    		        
		  		    		sObj2.statements.add(sObj);     		    	 
		  		    		
		  		    		continue;
		  		    	}
		  		    	
			  		    p = Pattern.compile("^(Then[\\s\\S].*)");		  		    	    	  
		    	    		      
			  		    m = p.matcher(line);
			  		    	    	  
				  		if (m.matches()) {	  		    	    
				  		    	    	  
				  		    matchText = m.group(1);
				  		    		        
				  		    msg= matchText.replace("Then ", "");		    			  		    	
	  		    		    	
		  		    		Vector values = new Vector();
			  		    	        
			  		    	int id = findOrCreateStatement(3, msg, values);
			  		    	
			  		    	GherkinStatement sObj = new GherkinStatement(id, 3, "Then", values);
			  		    	      
			  		    	ScannedTestGroup fObj = (ScannedTestGroup) fVector.get(featureCount);
			  		    		        
			  		    	EntryRecord sObj2 = (EntryRecord) fObj.scenarios.get(scenarioCount);
			  		    		        
			  		    	sObj2.statements.add(sObj);    		    	 
			  		    	
			  		    	continue;
			  		    }
			  		    
				  		  p = Pattern.compile("^(And[\\s\\S].*)");		  		    	    	  
			    	    		      
					  		    m = p.matcher(line);
					  		    	    	  
						  		if (m.matches()) {	  		    	    
						  		    	    	  
						  		    matchText = m.group(1);
						  		    		        
						  		    msg= matchText.replace("And ", "");		    			  		    	
						  		    
						  		    // And takes the type of the step before it in the current
						  		    // scenario. After "Given a user", the line "And a cart" is
						  		    // looked up among Given statements and stored with type 1 and
						  		    // typeName "And". When And is the first step of a scenario,
						  		    // get(-1) throws and ends the parse.
						  		    int lastIndex = ((EntryRecord) ((ScannedTestGroup)fVector.get(featureCount)).scenarios.get(scenarioCount)).statements.size();
						  		    
						  		    GherkinStatement prev = (GherkinStatement) ((EntryRecord) ((ScannedTestGroup)fVector.get(featureCount)).scenarios.get(scenarioCount)).statements.get(lastIndex-1);

						  		    Vector values = new Vector();
							  		    		        
							  		int id = findOrCreateStatement(prev.type, msg, values);
					  		    	
							  		GherkinStatement sObj = new GherkinStatement(id, prev.type, "And", values);
							  		
							  		((EntryRecord) ((ScannedTestGroup)fVector.get(featureCount)).scenarios.get(scenarioCount)).statements.add(sObj);
							  		
							  		continue;
						  		}
						  		
							  	p = Pattern.compile("^(But[\\s\\S].*)");		  		    	    	  
				    	    		      
								m = p.matcher(line);
								    	    	  
								if (m.matches()) {	  		    	    
								  		    	    	  
								  		matchText = m.group(1);
								  		    		        
								  		msg= matchText.replace("But ", "");		    			  		    	
								  		
								  		// But follows the same rule as And and inherits the type
								  		// of the preceding step.
								  		int lastIndex = ((EntryRecord) ((ScannedTestGroup)fVector.get(featureCount)).scenarios.get(scenarioCount)).statements.size();
										    		    
								  		GherkinStatement prev = (GherkinStatement) ((EntryRecord) ((ScannedTestGroup)fVector.get(featureCount)).scenarios.get(scenarioCount)).statements.get(lastIndex-1);

								  		Vector values = new Vector();
								  		    		        
								  		int id = findOrCreateStatement(prev.type, msg, values);
								  		
								  		GherkinStatement sObj = new GherkinStatement(id, prev.type, "But", values);

								  		((EntryRecord) ((ScannedTestGroup)fVector.get(featureCount)).scenarios.get(scenarioCount)).statements.add(sObj);
			
					  		   }
							  	
    						  	else {
    						  	  								
			    					  // Any other non-blank line, including a "#" comment line, is
			    					  // treated as description text. Text before the first Feature
			    					  // line is dropped.
			    					  if (featureCount>=0 && fVector.get(featureCount)!=null) {
			
				    					  if (((ScannedTestGroup)fVector.get(featureCount)).scenarios.size()==0) {  		    			    	  
				    						  String ss = ((ScannedTestGroup) fVector.get(featureCount)).description;
				    						  
				    						  if (line.trim().length()>0) {
					    						  if (ss.trim().length()>0) {
					    							  ((ScannedTestGroup) fVector.get(featureCount)).description= ss + "\\n"+ line.trim();
					    						  } else {			    							  
					    							  ((ScannedTestGroup) fVector.get(featureCount)).description=line.trim();
					    						  }
				    						  } 
				    					  } else {  				    						 
				    						  String s1 = ((EntryRecord) ((ScannedTestGroup) fVector.get(featureCount)).scenarios.get(scenarioCount)).description;
				    						  
				    						  if (line.trim().length()>0) {	    					 
					    						  if (s1.trim().length()>0) {
					    							  ((EntryRecord) ((ScannedTestGroup) fVector.get(featureCount)).scenarios.get(scenarioCount)).description= s1 + "\\n" + line.trim();
					    						  } else {
					    							  ((EntryRecord) ((ScannedTestGroup) fVector.get(featureCount)).scenarios.get(scenarioCount)).description= line.trim();
					    						  }
				    						  }
				    			    		  
				    					  }
			    			    	 }
						    	}
		    	    	  }		    		    	
    		      }
			  } catch (Exception ex) {
    			  // Any error stops the parse but keeps everything built so far, so the JSON below
    			  // can cover only part of the input; the test's statements are then left as they are.
    			  ex.printStackTrace();
    			  parseFailed = true;
    		  }
    	  	}
    	  
    	  // The JSON is built by hand, with commas written only between elements. Each feature
    	  // holds name, tags, description and Scenarios; each scenario holds name, tags,
    	  // description, outline, background, statements and examples.
    	  StringBuffer jsonBuffer = new StringBuffer();
    	  Vector ids = new Vector();
    	  jsonBuffer.append("{");
    	  jsonBuffer.append("\"Features\": [");
    	  
    	  for (int i=0; i<fVector.size(); i++) {
          
	    	  ScannedTestGroup key = (ScannedTestGroup) fVector.get(i);
	    	  
	    	  jsonBuffer.append("{");
	    	  
    		    	  // Names and descriptions are HTML-escaped and then JSON-escaped. Example
    		    	  // rows are only JSON-escaped, and tags are not escaped at all.
    		    	  jsonBuffer.append("\"name\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(key.name))+"\",");
    		    	  
    		    	  jsonBuffer.append(tagsToJson(key.tags)+",");
    		    	  
		    			  jsonBuffer.append("\"description\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(key.description))+"\",");
		    		    
		    			  jsonBuffer.append("\"Scenarios\": [");
		    			  
		    			  for (int j=0; j<key.scenarios.size(); j++) {
		    			  
		    				  EntryRecord scenario = (EntryRecord) key.scenarios.get(j);
		    				  
		    				  jsonBuffer.append("{");
		    		    	  
		    		        		  jsonBuffer.append("\"name\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(scenario.name))+"\",");
		    		        		  
		    		        		  jsonBuffer.append(tagsToJson(scenario.tags)+",");
		    			    		    	  
		    				      			  jsonBuffer.append("\"description\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(scenario.description))+"\",");
		    				      			  
		    				      			  jsonBuffer.append("\"outline\": "+((scenario.outline)?"true":"false")+",");
		    				      			  jsonBuffer.append("\"background\": "+((scenario.background)?"true":"false")+",");
		    				      			  
		    				      			  // An empty list is written as null rather than [],
		    				      			  // both for statements here and for examples below.
		    				      			  if (scenario.statements.size()==0) {
		    		        		    				  jsonBuffer.append("\"statements\": null,");
		    		        		    			  } else {	    		        		    	  
		    				      			  	  
			    				      			  	  jsonBuffer.append("\"statements\": [");
					    				      			  	  for (int k=0; k<scenario.statements.size(); k++) {

					    		    		    			  	  	  GherkinStatement statement = (GherkinStatement) scenario.statements.get(k);
					    		    		    			  	  	  
					    		    		    			  	  	  // ids keeps each statement id once, in order of
					    		    		    			  	  	  // first appearance across all features. A -1 from a
					    		    		    			  	  	  // failed insert is collected like any other id.
					    		    		    			  	  	  if (!ids.contains(statement.id)) {
							    		        		    	  						ids.add(statement.id);
							    		    		    			  	  		}
					    		    		                        		
					    		    		                        		  jsonBuffer.append("{");
								    		        		    		      // The id is written as a JSON string, while type is
								    		        		    		      // written as a bare number.
								    		        		    		      jsonBuffer.append("\"id\": \""+statement.id+"\",");
								    		        		    		      jsonBuffer.append("\"type\": "+statement.type+",");
								    		        		    		      jsonBuffer.append("\"typeStr\": \""+statement.typeName+"\",");
								    		        		    		      
								    		        		    		      jsonBuffer.append(valuesToJson(statement.values));
								    		        		    		      
								    		        		    		      jsonBuffer.append("}");
								    		        		    		      
								    		        		    		      if (k<(scenario.statements.size()-1)) {
								    		        		    		    	  jsonBuffer.append(",");
								    		        		    		      }    		        		    		     
								    		        		    	  }
					    				      			  	  
					    				      			  	  // The trailing comma is needed because the examples
					    				      			  	  // entry always follows.
					    				      			  	  jsonBuffer.append("],");
		    		        		    			  }
		    				      			  
		    				      			  if (scenario.examples.size()==0) {
		    				      				  jsonBuffer.append("\"examples\": null");
		    				      			  } else {
		    				      			  
						    				      			  jsonBuffer.append("\"examples\": [");
							    					      			  
						    				    		    	  for (int e=0; e<scenario.examples.size(); e++) {
						    				    		    		  
						    				    		    		  NamedItems example = (NamedItems) scenario.examples.get(e);
						    				    		    	           
						    				    		    	      jsonBuffer.append("{");
						    				    		    	      
						    				    		    	      		jsonBuffer.append("\"name\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(example.name))+"\",");
						    				    		    	      
						    				    		    	      		jsonBuffer.append(tagsToJson(example.tags)+",");
						    				    		    	      
								    		    		    			  jsonBuffer.append("\"rows\": [");
								    		    		    			  
								    		    		    			  // Rows are written as JSON strings in the order they
								    		    		    			  // were read, header row first.
								    		    		    			  for (int r=0; r<example.rows.size(); r++) {	    		    		    				  
								    		                        		  jsonBuffer.append("\""+CTextUtils.escapeJsonValue((String)example.rows.get(r))+"\"");
								    		                        		  
								    		                        		  if (r<(example.rows.size()-1)) {
								    		                        			  jsonBuffer.append(",");
								    		                        		  }
								    		                        	  }
								    		    		    			  
								    		    		    			  jsonBuffer.append("]");
							    		                        		  jsonBuffer.append("}");
						    		                        			  
						    		                        			  if (e<(scenario.examples.size()-1)) {
						    		                        				  jsonBuffer.append(",");
						    		                        			  }
																	}
						    				    		    		  	  
					    		    		    			  jsonBuffer.append("]");
		    				      			  }
		    				      			  
		    				      			  jsonBuffer.append("}");
		    				      			  
		    				      			  if (j<(key.scenarios.size()-1)) {
		    				      				  jsonBuffer.append(",");
		    				      			  }
		    			    			  }
		    			    			  
		    			    			  jsonBuffer.append("]");
		    			    			  
		        		    			  jsonBuffer.append("}");
		        		    			  
		        		    			  if (i<(fVector.size()-1)) {
		        		    				  jsonBuffer.append(",");
		        		    			  }
	    				     }
    				   
    	    				   jsonBuffer.append("]");
    	    		    	  
    	    		    	  jsonBuffer.append("}");
    				   
    				   // Runs even when nothing was parsed, passing an empty id list, but not after a
    				   // failed parse.
    				   if (!parseFailed) {
    					   // The int test id is passed on as text.
    					   assignStatementsToTest(""+testId, ids);
    				   }
    	  
    	return jsonBuffer.toString();
      
    }
    
    
    /**
     * Writes the tags array without escaping. Tags from the tag pattern contain only "@", word
     * characters and hyphens, so none of them need escaping. An empty list gives "tags": [].
     */
    private static String tagsToJson(Vector list) {
    StringBuffer buffer = new StringBuffer();
    	
    	buffer.append("\"tags\": [");
    	for (int i=0; i<list.size(); i++) {
    		buffer.append("\""+(String)list.get(i)+"\"");
    		if (i<list.size()-1) {
    			buffer.append(",");
    		}
    	}
    	buffer.append("]");
    	
    	return buffer.toString();
    }
    
    
    /**
     * Has the same shape as tagsToJson, but each value is JSON-escaped, because a value can hold
     * quotes, such as the quoted text a {string} placeholder captures.
     */
    private static String valuesToJson(Vector list) {
        StringBuffer buffer = new StringBuffer();
        	
        	buffer.append("\"values\": [");
        	for (int i=0; i<list.size(); i++) {
        		buffer.append("\""+CTextUtils.escapeJsonValue((String)list.get(i))+"\"");
        		if (i<list.size()-1) {
        			buffer.append(",");
        		}
        	}
        	buffer.append("]");
        	
        	return buffer.toString();
        }

    
    /**
     * This is called at the start of each parse, so findOrCreateStatement compares against what
     * getStatementsXml returns at that time. Each "object" element at any depth is read through
     * its id, typeAttr and description attributes; a missing attribute or a non-numeric id throws.
     * Types other than 1, 2 and 3 are ignored, and when an id repeats within a type, the first
     * description is kept.
     */
    private static void loadStatementTables() {
    	
            	   //recover statements to check identical ones
          	       givenStatements = new Hashtable();
          	       whenStatements = new Hashtable();
          	       thenStatements = new Hashtable();
            
            Node root = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getStatementsXml());
            
            String xPath = "//object";
          	NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(root, xPath);

          	for (int i = 0; i < nodeList.getLength(); ++i) {
    		    Node node = nodeList.item(i);    		  
    		    // Ids become Integer keys by autoboxing, which findOrCreateStatement relies on
    		    // when it casts each key back to Integer.
    		    int id = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
    		    
    		    int type = Integer.parseInt(node.getAttributes().getNamedItem("typeAttr").getNodeValue());
    		    
    		    String msg = node.getAttributes().getNamedItem("description").getNodeValue();
    		    
    		    switch (type) {
    		    	case 1:
    			    	        if (givenStatements.get(id)==null) {
    		    		            //add records to the Hash table 
    			    	        	givenStatements.put(id, msg);		    	        	
    			    	        }
    		    		break;
    		    		
    		    	case 2:
    		    		        	if (whenStatements.get(id)==null) {
    		    		            //add records to the Hash table 
    		    		        		whenStatements.put(id, msg);		    	        	
    		    		        	}
    		    		break;
    		    		
    		    	case 3:
    		    		        	if (thenStatements.get(id)==null) {
    		    		            //add records to the Hash table 
    		    		        		thenStatements.put(id, msg);		    	        	
    		    		        	}
    		    		break;
    		    	
    		    }
          } //end for
    	
    }
    
    
    /**
     * Returns the id of the first template in the table for this type that msg fits, adding any
     * captured parameter value to values; failing that, it inserts msg as a new statement. type
     * must be 1, 2 or 3: any other value leaves list null and the call throws. Hashtable
     * enumeration order is not insertion order, so when several templates fit msg, the one
     * returned depends on that order.
     */
    public static int findOrCreateStatement(int type, String msg, Vector values) {
    	
    	Hashtable list = null;
    	
    	switch (type) {
    		case 1:
    			list = givenStatements;
    			break;
    		case 2:
    			list = whenStatements;
    			break;
    		case 3:
    			list = thenStatements;
    			break;
    	}
    	
    	Pattern p = null;
    	Matcher m = null;
    	Object obj = null;
    	
    	boolean identified = false;
    	
	   	Enumeration keys = list.keys();
	   	
	    while (keys.hasMoreElements()) {
		       
	    	   if (!identified) {
	    	   
	    				Integer key = (Integer) keys.nextElement();
		    			
		    			String value = (String) list.get(key);
		    			
		    			// Each template is tried in turn: first by exact text, then by slash
		    			// alternatives, then by {string}, {int} and {float} placeholders. The
		    			// first test that fits returns at once.
		    			if (msg.equals(value)) {
		    				
		    				System.out.println("  -------------------------------------------------------");
		    				System.out.println("  found existing statement "+key+" with values "+values+" exactly identical");
		    				System.out.println("  ------------------------------------------------------");
		    				
		    				return key;
		    			} else {
		    			
		    			/*
		    			 * Looking for pattern with forward slash
		    			 */
			    		obj = null;
			    		
			    		// Takes the first whitespace-free token of the template that contains "/".
			    		// For example, template "the user logs in/out" gives the token "in/out",
			    		// which splits into "in" and "out". The template with that token replaced
			    		// by "in" is "the user logs in", so msg "the user logs in" returns this
			    		// key with "in" added to values.
			    		p = Pattern.compile("\\S*\\/\\S*");
			    		m = p.matcher(value);
						
						if (m.find()) {
						  			
							try {
						  			   obj = m.group(0);
						  		} catch (Exception ee) {
						  			   ee.printStackTrace();
						  		}
						}
					
						if (obj!=null) {
							
							String tmp = (String) obj;
							String[] values2 = tmp.split("/");
							String temp = null;
							
							for (int i=0; i<values2.length; i++) {
								temp = values2[i];				
									
									// replace swaps every occurrence of the token, not only the
									// first.
									identified = msg.equals(value.replace(tmp, temp));
									
									if (identified) {
										
										values.add(temp);
										
										System.out.println("  -------------------------------------------------------");
										System.out.println("  found existing statement "+key+" with values "+values+" A/B/C");
										System.out.println("  ------------------------------------------------------");
										
										return key;
									}
							}				
						}
			    		
			    		/*
			    		 * Looking for pattern with string
			    		 */
			    			p = Pattern.compile("\\{string\\}");
			    			m = p.matcher(value);
							
							obj = null;
			    			
			    			if (m.find()) {
						  		// The template is regex-escaped, and its escaped form \{string\}
						  		// is swapped for a group that matches one double- or single-quoted
						  		// string with backslash escapes. group(1) keeps the quotes:
						  		// template "the user types {string}" with msg the user types "abc"
						  		// adds "abc" including its quotes. When there are several
						  		// placeholders, only the first one's text is captured.
						  		String qp = CTextUtils.escapeStringforRegex(value);
						  		
								String tempC = qp.replace("\\{string\\}", "(\"([^\"\\\\]*(\\\\.[^\"\\\\]*)*)\"|'([^'\\\\]*(\\\\.[^'\\\\]*)*)')");
						  		
						  		p = Pattern.compile(tempC);
						  		m = p.matcher(msg);
								  			   
								// matches() needs the whole msg to fit, so extra text before or
								// after the template makes this attempt fail.
								identified = m.matches();
								
								if (identified) {
									
									values.add(m.group(1));
									
									System.out.println("  -------------------------------------------------------");
									System.out.println("  found existing statement "+key+" with values "+values+" {string}");
									System.out.println("  ------------------------------------------------------");
									
									return key;									
								}
			    			}
			    		
			    		/*
			    		 * Looking for pattern with int
			    		 */
			    		p = Pattern.compile("\\{int\\}");
		    			m = p.matcher(value);
						
		    			obj = null;
						
		    			if (m.find()) {
							  		   String qp = CTextUtils.escapeStringforRegex(value);

						  			   // Matches an integer with an optional minus sign and no
						  			   // plus sign: template "wait {int} seconds" with msg "wait 5
						  			   // seconds" adds "5".
						  			   String tempC = qp.replace("\\{int\\}", "(-?\\d+)");
							  		   
							  		p = Pattern.compile(tempC);
							  		m = p.matcher(msg);
									  			   
									identified = m.matches();
									
									if (identified) {
										values.add(m.group(1));
										System.out.println("  -------------------------------------------------------");
										System.out.println("  found existing statement "+key+" with values "+values+" {int}");
										System.out.println("  ------------------------------------------------------");
										
										return key;
									}
		    			}
						
		    			/*
			    		 * Looking for pattern with float
			    		 */
			    			p = Pattern.compile("\\{float\\}");
			    			m = p.matcher(value);
							
							obj = null;
			    			
			    			if (m.find()) {
							  		   String qp = CTextUtils.escapeStringforRegex(value);

							  		   // Accepts an optional sign, then digits with an optional
							  		   // point that must be followed by a digit, then an optional
							  		   // exponent written with an uppercase E after digits. The
							  		   // lookahead only asks that a digit occur somewhere ahead.
							  		   // Template "the price is {float}" with msg "the price is
							  		   // -2.75" adds "-2.75".
							  		   String tempC = qp.replace("\\{float\\}", "((?=.*\\d.*)[-+]?\\d*(?:\\.(?=\\d.*))?\\d*(?:\\d+[E][+-]?\\d+)?)");
							  		   
							  		p = Pattern.compile(tempC);
							  		m = p.matcher(msg);
									  			   
									identified = m.matches();
									
									if (identified) {
										values.add(m.group(1));
										
										System.out.println("  -------------------------------------------------------");
										System.out.println("  found existing statement "+key+" with values "+values+" {float}");
										System.out.println("  ------------------------------------------------------");
										
										return key;
									}
				    		}

					}
				}
	    	}
	    
    	System.out.println("  -------------------------------------------------------");
    	System.out.println("  creating new statement...");
    	System.out.println("  ------------------------------------------------------");
    	
    	// Reached only when no template matched. A created statement is added to its table, so
    	// the same text is found again later in this parse.
    	int id = ServiceLocator.getInserter().insertStatement(type+"", msg, "");
    	
    	System.out.println("statement created="+id);
    	
    	// A non-positive id from the inserter is not cached and comes back as -1, so the same text
    	// is inserted again if it appears later. values stays empty for a newly created statement.
    	if (id>0) {
    		list.put(id, msg);
    		return id;
    	} else {

			return -1;
    	}
    	
    }
    
    
    /**
     * Hands the collected ids and the test id to the inserter. Only the returned number is
     * checked: zero or less is reported on standard error without throwing, so parseFeatures
     * returns its JSON either way.
     */
    public static void assignStatementsToTest(String testId, Vector ids) {
    	
	 int d = ServiceLocator.getInserter().removeAndInsertTestStatements(ids, testId);
	 
	 if (d<=0) {
		 System.err.println("Couldn't assign statements to the test");
	 } 
    
    }

    
    //It will return the type and its representation in string
    public static String typeToString(short type, CLocalization eh) {
    	
    	  CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node data]  ", "converting type "+type+" to string...");
    	
    	String str = "";
    	
    	// Maps the type codes 1, 2 and 3 to their localized Given, When and Then terms through eh.
    	// Any other code is traced at level 3 and yields "Unknown".
    	switch (type) {
    	
			case 1:
				str = eh.getTerm("type.gherkin.statement.Given");
				break;
				
			case 2:
				str = eh.getTerm("type.gherkin.statement.When");
				break;
    	
			case 3:
				str = eh.getTerm("type.gherkin.statement.Then");
				break;
			
		  default:
			  
			  CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[node data     ]  ", "type not identified: "+type);
			  
			  str = "Unknown";
			  
			  break;
			
    	}
    	
    	return str;
    }
    
}
