package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.filter.CJarFilter;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.encoders.EncoderUtil;
import org.jgraph.JGraph;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorHandler2 implements LevelIndices, ImportTask, IConstants {

	// ////////////////
	// READ MAPPINGS FROM XML / JSON
	// ////////////////

	/**
	 * Function to read and elaborate the mapping (id -> name) from xml doc.
	 * 
	 * @param xml
	 *            String containing the source xml document
	 * @return TreeMap containing for each id its corresponding name
	 */
	public static TreeMap readIdToNameFromXml(String xml) {
		TreeMap toReturn = new TreeMap();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(xml);
		// //object matches object elements at any depth in the document. Each must carry name and
		// id attributes, or getNamedItem returns null and the read throws NullPointerException.
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			// The id must parse as an int, else NumberFormatException. Integer keys make the
			// TreeMap order entries numerically, and a repeated id keeps the last name.
			int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
			toReturn.put(id, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (name -> id) from xml doc.
	 * 
	 * @param xml
	 *            String containing the source xml document
	 * @return TreeMap containing for each name its corresponding id
	 */
	public static TreeMap readNameToIdFromXml(String xml) {
		TreeMap toReturn = new TreeMap();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(xml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
			// Keys are names, so the map is ordered alphabetically and a repeated name keeps the
			// last id.
			toReturn.put(nameValue, id);
		}
		return toReturn;
	}

    /**
     * Function to read and elaborate the mapping (id -> name) from json
     * 
     * @param json
     *            String containing the json document
     * @return TreeMap containing for each id its corresponding name
     */
    public static TreeMap readIdToNameFromJson(String json) {
        TreeMap toReturn = new TreeMap();

        JSONObject jsonObject = new JSONObject(json);
        // A lone object may not be wrapped in an array. getJSONArray then throws, and the catch
        // re-reads "object" as a single JSONObject. A missing "objects" key or missing fields
        // throw again from the catch, out to the caller.
        try {
            JSONArray objects = jsonObject.getJSONObject("objects").getJSONArray("object");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                String name = object.getString("name");
                int id = object.getInt("id");
                toReturn.put(id, name);
            }
        } catch (JSONException je)
        {
            // a single object is not wrapped in an array
            JSONObject object = jsonObject.getJSONObject("objects").getJSONObject("object");            
            String name = object.getString("name");
            int id = object.getInt("id");
            toReturn.put(id, name);
        }
        return toReturn;
    }

    /**
     * Function to read and elaborate the mapping (name -> id) from json
     * 
     * @param json
     *            String containing the json document
     * @return TreeMap containing for each name its corresponding id
     */
    public static TreeMap readNameToIdFromJson(String json) {
        TreeMap toReturn = new TreeMap();

        JSONObject jsonObject = new JSONObject(json);
        // Same fallback as readIdToNameFromJson: if "object" is not an array, it is read as one
        // JSONObject. Duplicate names keep the last id.
        try {
            JSONArray objects = jsonObject.getJSONObject("objects").getJSONArray("object");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                String name = object.getString("name");
                int id = object.getInt("id");
                toReturn.put(name, id);
            }
        } catch (JSONException je)
        {
            // a single object is not wrapped in an array
            JSONObject object = jsonObject.getJSONObject("objects").getJSONObject("object");            
            String name = object.getString("name");
            int id = object.getInt("id");
            toReturn.put(name, id);
        }
        return toReturn;
    }

    /**
     * Function to read the objects styles (name, alias, color per id) from json
     * and store them in the application context.
     * 
     * @param json
     *            String containing the json document
     */
    public static void loadObjectStylesFromJson(String json) {        
        // All four context collections are replaced before parsing. A JSON or number error
        // part-way leaves them holding only the entries read so far, and that error is only
        // printed. Malformed JSON thrown by the constructor below is not caught here.
        AppContext.recentProjects = new Vector<Integer>();
        AppContext.versionNotes = new Hashtable();
        AppContext.campaignNotes = new Hashtable();
        AppContext.runNotes = new Hashtable();

        JSONObject jsonObject = new JSONObject(json);
        try {

            Iterator<?> objects = jsonObject.keys();
            while (objects.hasNext()) {

                // Every top-level key must be a decimal id. It is stored as an Integer in all four
                // collections, so lookups must use Integer keys.
                String strId = (String) objects.next() ;

                AppContext.recentProjects.add(Integer.parseInt(strId));

                JSONObject object = jsonObject.getJSONObject(strId);
                String name  = object.getString("name");
                String alias = object.getString("alias");
                // Colours are stored as bare hex digits, and the prefix lets Color.decode parse
                // them, e.g. "FF0000" becomes red.
                Color color = Color.decode("0x" + object.getString("color"));

                AppContext.versionNotes.put(Integer.parseInt(strId), name);
                AppContext.campaignNotes.put(Integer.parseInt(strId), alias);
                AppContext.runNotes.put(Integer.parseInt(strId), color);
            }

        } catch (JSONException je)
        {
            System.err.println("===> exception1 " + je);
        } catch (NumberFormatException nfe) {
            System.err.println("===> exception2 " + nfe);
        }
    }


    
	/**
	 * Function to read and elaborate the mapping (id -> name) from xml doc.
	 * 
	 * @param pXml
	 *            xml.
	 * @return LinkedHashMap containing for each id its corresponding name
	 */
	public static LinkedHashMap readIdToNameLinkedFromXml(String pXml) {
		return (readXmlToLinkedMap(pXml, "id", "name"));
	}

	/**
	 * Function to read and elaborate the mapping (xmlcolKey -> xmlcolValue)
	 * from xml doc (e.g. id -> name).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @param pXMLColKey
	 *            Attribute to be taken as key value.
	 * @param pXMLColValue
	 *            Attribute to be taken as value.
	 * @return LinkedHasMap containing for each id its corresponding name
	 */
	public static LinkedHashMap readXmlToLinkedMap(String pXml, String pXMLColKey, String pXMLColValue) {
		LinkedHashMap toReturn = new LinkedHashMap();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		// The LinkedHashMap keeps document order of the object elements. A repeated key keeps its
		// first position but takes the last value.
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem(pXMLColValue).getNodeValue();
			// The key attribute is parsed as int, so only numeric key columns work here.
			int id = Integer.parseInt(attributes.getNamedItem(pXMLColKey).getNodeValue());
			toReturn.put(id, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (id -> name) from xml doc.
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readIdToNameTableFromXml(String pXml) {
		return (readXmlToHashtable(pXml, "id", "name"));
	}

	/**
	 * Function to read and elaborate the mapping (xmlcolKey -> xmlcolValue)
	 * from xml doc (e.g. id -> name).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @param pXMLColKey
	 *            Attribute to be taken as key value.
	 * @param pXMLColValue
	 *            Attribute to be taken as value.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readXmlToHashtable(String pXml, String pXMLColKey, String pXMLColValue) {
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem(pXMLColValue).getNodeValue();
			int id = Integer.parseInt(attributes.getNamedItem(pXMLColKey).getNodeValue());
			// Hashtable rejects null keys and values, but both come from present attributes here.
			// A missing attribute fails earlier with NullPointerException.
			toReturn.put(id, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (name -> id) from xml doc.
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readNameToIdTableFromXml(String pXml) {
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
			toReturn.put(nameValue, id);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (prefix id -> name) from xml
	 * doc.
	 * 
	 * @param pXml
	 *            Source xml.
	 * @param pPrefix
	 *            Prefix to be added to the xml id to build the lookup key.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readXmlNameByPrefixedId(String pXml, String pPrefix) {
		return (readXmlToPrefixedTable(pXml, "id", "name", pPrefix));
	}

	/**
	 * Function to read and elaborate the mapping (prefix xmlcolKey ->
	 * xmlcolValue) from xml doc (e.g. id -> name).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @param pXMLColKey
	 *            Attribute to be taken as key value.
	 * @param pXMLColValue
	 *            Attribute to be taken as value.
	 * @param pPrefix
	 *            Prefix to be added to the xml id to build the lookup key.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readXmlToPrefixedTable(String pXml, String pXMLColKey, String pXMLColValue, String pPrefix) {
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem(pXMLColValue).getNodeValue();
			// The key is not parsed, so prefix "t" and id "12" give the key "t12". Lookups must
			// use the same prefix and exact id text.
			String id = attributes.getNamedItem(pXMLColKey).getNodeValue();
			toReturn.put(pPrefix + id, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (id -> name).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readIdStringToNameTableFromXml(String pXml) {
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			String idValue = attributes.getNamedItem("id").getNodeValue();
			// Ids stay strings, so "7" and "007" are different keys.
			toReturn.put(idValue, nameValue);
		}
		return toReturn;
	}

	/**
	 * Function to read and elaborate the mapping (name -> id).
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readNameToIdStringTableFromXml(String pXml) {
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();
			String id = attributes.getNamedItem("id").getNodeValue();
			// Names map to the raw id text. A repeated name keeps the last id.
			toReturn.put(nameValue, id);
		}
		return toReturn;
	}

	/**
	 * Function to read the mapping (id -> vector of integers), where each
	 * name attribute is a delimited string of identifiers.
	 * 
	 * @param pXml
	 *            Source xml.
	 * @return a Lookup hashtable.
	 */
	public static Hashtable readIdToIntVectorFromXml(String pXml) {
		Hashtable toReturn = new Hashtable();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(pXml);
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(), "//object");

		// go through the nodes list and get the attributes for each node
		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = null;
			NamedNodeMap attributes = null;

			// obtain the particular node fron the list
			aNode = list.item(i);
			attributes = aNode.getAttributes();

			// to read attribute name
			String nameValue = attributes.getNamedItem("name").getNodeValue();

			// The name attribute holds a delimited list of integers, converted into a Vector
			// stored per numeric id.
			Vector ids = CConversionUtils.delimitedStringToIntegerVector(nameValue);
			int id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
			toReturn.put(id, ids);
		}
		return toReturn;
	}

	// ////////////////
	// JAR/IMAGE LIST
	// ////////////////

	/**
	 * Scan the "launchers" folder with all the currently available launchers.
	 * 
	 * @return a sorted Vector with the names of all the launchers found.
	 */
	public static Vector listLauncherJars() {
		Vector toReturn = new Vector();

		// In trial mode the list comes from the server's launchers.xml. Each registered name is
		// kept only if its jar is reachable on the server.
		if (AppContext.isTrialMode) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
					"looking remotely (JNLP) for launchers list (in xstudio/launchers/launchers.xml)...");

			try {
				URL url = new URL(AppContext.serverUrl, "xstudio/launchers/launchers.xml");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "reading "
						+ url + "...");
				String lList = CFileUtils.remoteFileToString(url, 5000);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
						"launcher list:\n" + lList);

				Node dataDoc = CXmlDocumentFactory.createXMLDoc(lList);
				NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(dataDoc.getFirstChild(),
						"//launcher/@name");

				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", ""
						+ nodeList.getLength() + " launchers registered");
				for (int i = 0; i < nodeList.getLength(); i++) {
					// The registry lists bare names, and the jar file name is that name plus
					// ".jar".
					String dName = nodeList.item(i).getNodeValue() + ".jar";

					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
							"-> checking if " + dName + " exists...");
					if (CFileUtils.doesExist(new URL(AppContext.serverUrl, "xstudio/launchers/" + dName)))
						toReturn.add(dName);
					else
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
								"the launcher " + dName + " does not physically exist on the server ("
										+ AppContext.serverUrl + "xstudio/launchers/" + dName + ")");
				}

			} catch (MalformedURLException mue) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
						"malformed URL");
			} catch (Exception e) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
						"generic exception");
			}
		}

		else // non-JNLP
		{
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
					"looking locally for launchers....");

			// look per Java standalone
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
					"current path: " + new File(".").getAbsolutePath());
			File folder = new File("launchers");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
					"looking for directory " + folder.getAbsolutePath() + " (suitable for JNLP)");
			// Locations are tried in turn: the working directory's launchers folder, then the
			// servlet container path, then the developer build folder. Each is tried only when the
			// previous ones gave no jars.
			if (folder.exists()) {
				File[] listOfFiles = folder.listFiles(new CJarFilter());
				for (int i = 0; i < listOfFiles.length; i++) {
					if (listOfFiles[i].getName().equals("tabular_step_manual.jar")
							|| listOfFiles[i].getName().equals("tabular_manual.jar"))
						toReturn.add(0, listOfFiles[i].getName());
					else
						toReturn.add(listOfFiles[i].getName());
				}
			}

			// look per REST API deployment
			if (toReturn.size() == 0) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
						"servlet container path: " + AppContext.lastSearchText);

				// lastSearchText is used here as the servlet container base path.
				folder = new File(AppContext.lastSearchText + "/xstudio/launchers");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
						"looking for directory " + folder.getAbsolutePath() + " (suitable for REST API server)");
				if (folder.exists()) {
					File[] listOfFiles = folder.listFiles(new CJarFilter());
					for (int i = 0; i < listOfFiles.length; i++) {
						if (listOfFiles[i].getName().equals("tabular_step_manual.jar")
								|| listOfFiles[i].getName().equals("tabular_manual.jar"))
							toReturn.add(0, listOfFiles[i].getName());
						else
							toReturn.add(listOfFiles[i].getName());
					}
				}
			}

			// look per developer deployment
			if (toReturn.size() == 0) {
				folder = new File("dist/tmp/xstudio/launchers");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
						"looking for directory " + folder.getAbsolutePath() + " (suitable for developers)");
				if (folder.exists()) {
					File[] listOfFiles = folder.listFiles(new CJarFilter());
					for (int i = 0; i < listOfFiles.length; i++) {
						if (listOfFiles[i].getName().equals("tabular_step_manual.jar")
								|| listOfFiles[i].getName().equals("tabular_manual.jar"))
							toReturn.add(0, listOfFiles[i].getName());
						else
							toReturn.add(listOfFiles[i].getName());
					}
				}
			}
		}

		// The returned vector is sorted by file name.
		Collections.sort(toReturn);
		return toReturn;
	}

	// ///////////////
	// JFREE CHART UTILITIES
	// ///////////////

	/**
	 * Function to obtain a JPEG file copy of the chart and save it on a given path
	 * 
	 * @param pChart
	 *            JFreeChart source of the graph
	 * @return the saved image file, or null if it couldn't be written
	 */
	public static File saveChartAsJpeg(JFreeChart pChart, String pPath, int pW, int pH) {
		if (pChart == null)
			return null;

		// An existing file is deleted first, so an image from an earlier run is not returned as
		// this call's result.
		File f = new File(pPath);
		if (f.exists())
			f.delete();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pPath);
			// JFreeChart throws IllegalArgumentException for a chart it cannot render, which is
			// traced below as an empty graph.
			ChartUtilities.writeChartAsJPEG(out, pChart, pW, pH);
		} catch (FileNotFoundException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't find file " + pPath);
			e.printStackTrace();
		} catch (IOException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't generate file content " + pPath);
			e.printStackTrace();
		} catch (IllegalArgumentException iae) {
			// the graph is empty
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ", "no data in graph " + pPath);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Success is judged only by the file existing at pPath afterwards. Null means nothing was
		// written there.
		f = new File(pPath);
		if (f.exists())
			// everything was fine
			return (f);
		else
			return (null);
	}

	// ///////////////
	// JGRAPH UTILITIES
	// ///////////////

	/**
	 * Function to obtain a JPEG file copy of the net JGraph and save it on a given path
	 * 
	 * @param graph
	 *            JGraph source of the graph
	 * @return the saved image file, or null if it couldn't be written
	 */
	public static File saveGraphAsJpeg(JGraph graph, String pPath) {
		if (graph == null)
			return null;

		File f = new File(pPath);
		if (f.exists())
			f.delete();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pPath);

			// The graph is drawn onto a white background with an inset of 10 before JPEG encoding.
			EncoderUtil.writeBufferedImage(graph.getImage(Color.white, 10), "jpeg", out);
		} catch (FileNotFoundException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't find file " + pPath);
			e.printStackTrace();
		} catch (IOException e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't generate file content " + pPath);
			e.printStackTrace();
		} catch (IllegalArgumentException iae) {
			// the graph is empty
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ", "no data in graph " + pPath);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// As for charts, the result is the file at pPath if it exists, otherwise null.
		f = new File(pPath);
		if (f.exists())
			// everything was fine
			return (f);
		else
			return (null);
	}

	//////////////////
	// UTILITIES
	//////////////////

	/**
	 * Function to number the step nodes (index attribute, starting at 1)
	 */
	public static void indexStepNodes(Node pStepsNode) {
		if (pStepsNode == null) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "NULL STEPS NODE!");
			return;
		}

		// An XPath starting with // searches the whole document that owns pStepsNode, so every
		// step object there is numbered in document order, not only those under pStepsNode.
		NodeList stepList = CXmlDocumentFactory.getNodeObjListFromXPath(pStepsNode, "//object[@type='step']");
		for (int i = 0; i < stepList.getLength(); i++) {
			Node aNode = stepList.item(i);
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[utilities     ]  ", "STEP NODE INDEX: "
					+ i + ": " + CXmlDocumentFactory.nodeToString(aNode));

			((Element) aNode).setAttribute("index", "" + (i + 1));
		}
	}

	/**
	 * Function to replace the param names enclosed in % by their values
	 * 
	 * @param pText
	 *            String
	 * @param pParams
	 *            Vector list of test case parameters
	 */
	public static String replaceTestcaseParams(String pText, Vector pParams) {
		// With a null or empty parameter list the text is returned unchanged, even when it is
		// null.
		if ((pParams != null) && (pParams.size() > 0)) {
			for (Iterator iter = pParams.iterator(); iter.hasNext();) {
				CTestcaseParam tmp = (CTestcaseParam) iter.next();
				// Each parameter is replaced in two forms: the plain %name% marker and the marker
				// wrapped in the parameter colour font tag. The value is attribute-escaped and
				// then regex-escaped, because replaceAll reads $ and \ in the replacement
				// specially. For example, param x with value 5 turns "%x%" into "5".
				pText = pText.replaceAll(CTextUtils.escapeStringforRegex("%" + tmp.getName() + "%"), CTextUtils
				        .escapeStringforRegex(CTextUtils.escapeAttributeString(tmp.getStringValue())));

				pText = pText
				        .replaceAll(CTextUtils.escapeStringforRegex("%<font color=\"#"
				                + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PARAM) + "\">"
				                + tmp.getName() + "</font>%"), CTextUtils.escapeStringforRegex("<font color=\"#"
				                + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PARAM)
				                + "\">"
				                + CTextUtils.escapeAttributeString(tmp.getStringValue())
				                + "</font>"));
			}
		}

		return (pText);
	}

	/**
	 * Function to clone a chart object and give the copy a white background
	 */
	public static JFreeChart cloneChart(JFreeChart pChart) {
		// A null chart is only logged here; the clone below then fails and is caught.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "cloning chart "
				+ pChart + "...");
		JFreeChart toReturn = null;
		try {
			// The clone gets the white background, so the caller's chart keeps its own paint. Any
			// failure, including a null pChart, is traced and yields null rather than an
			// exception.
			toReturn = (JFreeChart) pChart.clone();

			toReturn.setBackgroundPaint(Color.white);
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[utilities     ]  ",
					"couldn't clone the chart");
		}

		return (toReturn);
	}
}
