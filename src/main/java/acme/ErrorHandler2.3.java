package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.CMutableBoolean;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorHandler2 implements Named, ImportTask, IConstants {

	public static void initTempFolder() {
		//empty or create the temporary folder
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "initializing temp folder "+tempFolder+"...");
		// The temp folder is emptied if it already exists and created otherwise. Either failure is
		// only traced, so the method always goes on to the cleanup below.
		File fldr = new File (tempFolder);
		if (fldr.exists()) {
			if (!CFileUtils.emptyFolder(fldr)) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Couldn't empty temporary folder "+fldr);
		} else {
			if (!fldr.mkdirs()) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Couldn't create temporary folder "+fldr);
		}

		//delete remaining folders left by other instances
		File parent = fldr.getParentFile();
		String [] folders = parent.list();
		File currentFolder;
		for (int i = 0; i < folders.length; i++) {
			currentFolder = new File(parent, folders[i]);
			if (currentFolder.isDirectory() && !currentFolder.getName().equals("_xstudio_tmp") && !CFileUtils.deleteFile(currentFolder)) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Couldn't delete folder "+currentFolder.getAbsolutePath());
			}
		}
	}

	public static Vector downloadPseudoHtmlImages(String source) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "downloading images from pseudo html source in "+tempFolder+"...");
		Vector imagePaths=new Vector();
		downloadTableImages (source, imagePaths, 0, new Vector());
		return imagePaths;
	}

	//walks the [img]...[/img] tags recursively, downloading each referenced attachment once
	public static void downloadTableImages(String source, Vector imagePaths, int startIndex, Vector attachIDs) {
		if (source == null || source.length() == 0) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[utilities     ]  ", "No standard image can be found in a null html input!");
			return;
		}
		int firstIndex  = source.indexOf ("[img]", startIndex);
		int secondIndex = source.indexOf ("[/img]", startIndex);
		if (firstIndex < 0 || secondIndex < 0) return;
		// The opening tag is 5 characters long, so this holds when the closing tag starts at or
		// after the end of the opening tag. A closing tag found before the opening one ends the
		// walk with no recursion.
		if (firstIndex < (secondIndex-4)) {
			// Example: "[img]12_a.png[/img]" gives firstIndex 0, secondIndex 13, remotePath
			// "12_a.png", and attachId "12" below.
			String remotePath = source.substring (firstIndex  + ("[img]").length(), secondIndex);
			String localPath  = "";
			// Only references with a numeric prefix before the first "_" are downloaded.
			// References with no "_" are skipped quietly. A non-numeric prefix is reported on
			// stderr and skipped.
			int separator = remotePath.indexOf("_");
			if (separator >= 0) {
				String attachId = remotePath.substring (0, separator);
				try {
					int realId = Integer.parseInt(attachId);
					// Deduplication uses the parsed integer, so "012_x" and "12_y" count as the
					// same attachment and only the first is downloaded.
					if (!attachIDs.contains(realId)) {
						imagePaths.add(ServiceRegistry.getConfigService().downloadAttachment("table_folder", attachId, false, tempFolder, attachId+"_", new CMutableBoolean(true)));
						attachIDs.add(realId);
					} else CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "downloading of attachment "+attachId+" skipped (already downloaded)");
				} catch (NumberFormatException nfe) {
					System.err.println("invalid or on-the-fly image reference: "+remotePath);
				}
			}
			// The next search starts at secondIndex + 4. That is inside the current "[/img]",
			// which is 6 characters, but past its start, so both indexOf calls find the next pair.
			// The walk stops when fewer than about 6 characters follow the closing tag.
			if ((secondIndex + 5) < (source.length()-1)) downloadTableImages (source, imagePaths, secondIndex + 4, attachIDs);
		}
	}
		
	public static void downloadOnTheFlyImages(String source, String serverPath) {
		downloadOnTheFlyImagesFrom(source, serverPath, 0, new Vector());
	}

	//walks the [img]OTF_...[/img] tags recursively, downloading each on-the-fly image once
	public static void downloadOnTheFlyImagesFrom(String source, String serverPath, int startIndex, Vector fileNames) {
		if (source == null || source.length() == 0) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[utilities     ]  ", "No on-the-fly image can be found in a null html input!");
			return;
		}
		int firstIndex  = source.indexOf ("[img]", startIndex);
		int secondIndex = source.indexOf ("[/img]", startIndex);
		if (firstIndex < 0 || secondIndex < 0) return;
		if (firstIndex < (secondIndex-4)) {
			String remotePath = source.substring (firstIndex  + ("[img]").length(), secondIndex);
			// The first four characters are always dropped, whatever they are. Content shorter
			// than four characters makes substring throw StringIndexOutOfBoundsException.
			String fileName     = remotePath.substring(("OTF_").length());
			if (!fileNames.contains(fileName)) {
				ServiceRegistry.getConfigService().downloadOnTheFlyImage(fileName, serverPath, tempFolder, "OTF_", new CMutableBoolean(true));
				fileNames.add(fileName);
			} else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "downloading of attachment "+fileName+" skipped (already downloaded)");
			}
			// The walk resumes inside the current closing tag, the same way as in
			// downloadTableImages.
			if ((secondIndex + 5) < (source.length()-1)) downloadOnTheFlyImagesFrom (source, serverPath, secondIndex + 4, fileNames);
		}
	}

	/**
	 * Only form items with id >= 1000 are sent. Values are keyed by sourceId, so when two items
	 * share a sourceId the later one wins. Returns 1 when every write succeeds. Otherwise returns
	 * the first negative result, and writes already made are kept.
	 */
	public static int sendXmlFormValues(Node xmlFormNodes, String objectID, boolean newValue) {
		Hashtable integerValues = new Hashtable();
		Hashtable stringValues  = new Hashtable();
		Hashtable booleanValues = new Hashtable();
		Hashtable htmlValues    = new Hashtable();
		Hashtable choiceValues  = new Hashtable();

		NodeList xmlNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlFormNodes, "formItem");
		if (xmlNodes != null) for (int i=0; i < xmlNodes.getLength(); i++) {
			Node itemNode = xmlNodes.item(i);
			if (itemNode != null) {
				// Missing id, sourceId, type or value attributes, or non-numeric numbers, throw
				// out of this method. Nothing is caught here.
				int itemID = Integer.parseInt(itemNode.getAttributes().getNamedItem("id").getNodeValue());
				if (itemID >= 1000) {
					int itemLevel = Integer.parseInt(itemNode.getAttributes().getNamedItem("sourceId").getNodeValue());
					String fieldType = itemNode.getAttributes().getNamedItem("type").getNodeValue();
					if (fieldType.equalsIgnoreCase("integer")) {
						String value = itemNode.getAttributes().getNamedItem("value").getNodeValue();
						integerValues.put(itemLevel, Integer.parseInt(value));
					} else if (fieldType.equalsIgnoreCase("string")) {
						String value = itemNode.getAttributes().getNamedItem("value").getNodeValue();
						stringValues.put(itemLevel, value);
					} else if (fieldType.equalsIgnoreCase("boolean")) {
						String value = itemNode.getAttributes().getNamedItem("value").getNodeValue();
						booleanValues.put(itemLevel, value);
					} else if (fieldType.equalsIgnoreCase("html")) {
						String htmlValue = CXmlDocumentFactory.getNodeTextOrCDataContent(itemNode);
						htmlValues.put(itemLevel, htmlValue);
					} else if (fieldType.equalsIgnoreCase("string_choice")) {
						String value = itemNode.getAttributes().getNamedItem("value").getNodeValue();
						choiceValues.put(itemLevel, value);
					} else CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Unknown type");
				}
			}
		}

		Object fields[] = null;
		int newID = -1;
		int currentResult = -1;
		Enumeration enumerator;

		// Writes go out grouped by type in a fixed order: integer, string, boolean, html, choice.
		// Within one type the order follows Hashtable enumeration, which is unspecified.
		enumerator = integerValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			int value = ((Integer)integerValues.get(itemLevel)).intValue();
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("integer", itemLevel, objectID, ""+value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = stringValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)stringValues.get(itemLevel);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("string", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = booleanValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)booleanValues.get(itemLevel);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("boolean", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = htmlValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)htmlValues.get(itemLevel);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("html", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = choiceValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)choiceValues.get(itemLevel);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("choice", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}
		return 1;
	}

	/**
	 * Same contract as sendXmlFormValues, except that values come from the panel's current state
	 * rather than from XML.
	 */
	public static int sendFormValues(XmlFormPanel xfpForm, String objectID, boolean newValue) {
		Hashtable integerValues = new Hashtable();
		Hashtable stringValues  = new Hashtable();
		Hashtable booleanValues = new Hashtable();
		Hashtable htmlValues    = new Hashtable();
		Hashtable choiceValues  = new Hashtable();

		FormItem  items[] = xfpForm.getItems();
		if (items != null) for (int i=0; i < items.length; i++) {
			if (items[i]!=null) {
				int itemID    = items[i].getId();
				if (itemID >= 1000) {
					int itemLevel = items[i].getLevel();
					String fieldType = items[i].getType();
					String value = xfpForm.getItemValue(itemID);
					// A non-numeric integer value throws NumberFormatException, and nothing has
					// been sent at that point.
					if      (fieldType.equalsIgnoreCase (    "integer"     )) integerValues.put (itemLevel, Integer.parseInt (value));
					else if (fieldType.equalsIgnoreCase (    "string"      )) stringValues. put (itemLevel, value);
					else if (fieldType.equalsIgnoreCase (    "boolean"     )) booleanValues.put (itemLevel, value);
					else if (fieldType.equalsIgnoreCase (    "html"        )) htmlValues.   put (itemLevel, value);
					else if (fieldType.equalsIgnoreCase (    "string_choice")) choiceValues.  put (itemLevel, value);
					else CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Unknown type");
				}
			}
		}
		
		Object fields[] = null;
		int newID = -1;
		int currentResult = -1;
		Enumeration enumerator;

		enumerator = integerValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			int value = ((Integer)integerValues.get(itemLevel)).intValue();
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("integer", itemLevel, objectID, ""+value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = stringValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)stringValues.get(itemLevel);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("string", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = booleanValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)booleanValues.get(itemLevel);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("boolean", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = htmlValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)htmlValues.get(itemLevel);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("html", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = choiceValues.keys();
		while (enumerator.hasMoreElements()) {
			int itemLevel = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)choiceValues.get(itemLevel);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("choice", itemLevel, objectID, value, newValue);
			if (currentResult < 0) return currentResult;
		}
		return 1;
	}

	/**
	 * Unlike the form variants, a failed write here is traced and the loop continues, so this
	 * method always returns 1. Nodes without a name, and names unknown to customFieldNames, are
	 * skipped.
	 */
	public static int sendCustomFieldValues(NodeList cfNodes, Hashtable customFieldNames, Hashtable customFieldTypes, String newID, boolean newValue) {
		Hashtable integerValues = new Hashtable();
		Hashtable stringValues  = new Hashtable();
		Hashtable booleanValues = new Hashtable();
		Hashtable htmlValues    = new Hashtable();
		Hashtable choiceValues  = new Hashtable();

		for (int i=0; i < cfNodes.getLength(); i++) {
			Node xmlfNode = cfNodes.item(i);
			String name  = null;
			String value = null;
			try {
				name  = CTextUtils.replaceForbiddenCharacters (xmlfNode.getAttributes().getNamedItem ("name").getNodeValue());
				// The value attribute is used when present. Otherwise the node's text or CDATA
				// content is used.
				if (xmlfNode.getAttributes().getNamedItem ("value")!=null) value = CTextUtils.replaceForbiddenCharacters (xmlfNode.getAttributes().getNamedItem ("value").getNodeValue());
				else value = CTextUtils.replaceForbiddenCharacters (CXmlDocumentFactory.getNodeTextOrCDataContent (xmlfNode));
			} catch (Exception e) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't find type, name and value attributes in the custom field node!");
				continue;
			}
			int customFieldID = Integer.MIN_VALUE;
			String customFieldType = null;
			try {
				// An unknown name yields null, and parseInt(null) throws NumberFormatException,
				// which lands in the skip branch.
				customFieldID = Integer.parseInt ((String)customFieldNames.get (name));
				customFieldType = (String)customFieldTypes.get(name);
			} catch (NumberFormatException nfe) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't find custom field "+name+" in the database!");
				continue;
			}
			String fieldType = customFieldType;
			// Types are matched against localized terms, so customFieldTypes must hold the strings
			// of the current localization.
			if (fieldType.equalsIgnoreCase (AppSettings.localization.getTerm("type.integer"))) {
				int intValue = 0;
				try {
					// An unparsable integer is traced and stored as 0 rather than skipped.
					intValue = Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Invalid integer type");
				}
				integerValues.put(customFieldID, intValue);
			} else if (fieldType.equalsIgnoreCase (AppSettings.localization.getTerm("type.string"))) stringValues. put (customFieldID, value);
			else if (fieldType.equalsIgnoreCase   (AppSettings.localization.getTerm("type.boolean"))) booleanValues.put (customFieldID, value);
			else if (fieldType.equalsIgnoreCase   (AppSettings.localization.getTerm("type.formatted_string"))) htmlValues.   put (customFieldID, value);
			else if (fieldType.equalsIgnoreCase   (AppSettings.localization.getTerm("type.dropdown_menu"))) choiceValues.  put (customFieldID, value);
			else CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "Unknown type");
		}

		Object fields[] = null;
		int currentResult = -1;
		Enumeration enumerator;

		enumerator = integerValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			int value = ((Integer)integerValues.get(customFieldID)).intValue();
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("integer", customFieldID, newID, ""+value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}

		enumerator = stringValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)stringValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("string", customFieldID, newID, value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}

		enumerator = booleanValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)booleanValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("boolean", customFieldID, newID, value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}

		enumerator = htmlValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)htmlValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("html", customFieldID, newID, value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}

		enumerator = choiceValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)choiceValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("choice", customFieldID, newID, value, newValue);
			if (currentResult < 0) CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "custom field skipped: "+customFieldID);
		}
		return 1;
	}

	/**
	 * All five tables must map Integer field ids to String values. That includes integerValues,
	 * whose values are cast to String. Stops at the first negative result and returns it;
	 * otherwise returns 1.
	 */
	public static int sendTypedValues(Hashtable integerValues, Hashtable stringValues, Hashtable booleanValues, Hashtable htmlValues, Hashtable choiceValues, String newID, boolean newValue) {
		Object fields[] = null;
		int newAuditID = -1;
		int currentResult = -1;
		Enumeration enumerator;

		enumerator = integerValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)integerValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("integer", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = stringValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)stringValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("string", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = booleanValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)booleanValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("boolean", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = htmlValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)htmlValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("html", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}

		enumerator = choiceValues.keys();
		while (enumerator.hasMoreElements()) {
			int customFieldID = ((Integer)enumerator.nextElement()).intValue();
			String value = (String)choiceValues.get(customFieldID);
			currentResult = ServiceRegistry.getAuditService().setCustomFieldValue("choice", customFieldID, newID, value, newValue);
			if (currentResult < 0) return currentResult;
		}
		return 1;
	}

	/**
	 * Reorders the formItem children in place. Items with a position attribute are moved into the
	 * sequence of unpositioned items, and they are kept out of the last tab section.
	 */
	public static void sortFormItemsByPosition(Node itemsNode) {
		NodeList items       = CXmlDocumentFactory.getNodeObjListFromXPath(itemsNode, "formItem");
		Vector   elements    = new Vector();
		Hashtable positions  = new Hashtable();
		int lastIndexWithinTab = Integer.MAX_VALUE;
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);
			// Each tab item found after the first item overwrites the boundary, so only the last
			// tab counts. Example: a tab at index 5 sets the boundary to 3.
			if (i > 0 && item.getAttributes().getNamedItem ("type").getNodeValue().equalsIgnoreCase("tab")) lastIndexWithinTab = i-1 - 1; //last index before the tab item
			Node posAtt = item.getAttributes().getNamedItem ("position");
			// The key is position + 1. If two items share a position, only the later one is in the
			// map, and the earlier one stays where it is in the document.
			if (posAtt!=null) positions.put(Integer.parseInt(posAtt.getNodeValue())+1, item);
			else              elements.add(item);
		}
		// Ascending order matters: each insertion grows elements, which shifts the indexes that
		// later positions refer to.
		Map sortedPositions = CUtils.sortMapByKey (positions);
		Iterator iter = sortedPositions.keySet().iterator();
		while      (iter.hasNext()) {
			int key = ((Integer)iter.next()).intValue();
			int position = key;
			if (position > lastIndexWithinTab) position = lastIndexWithinTab; //clamp so that positioned items don't end up inside a tab
			Node item = (Node)itemsNode.removeChild ((Node)sortedPositions.get(key));
			try {
				// When position is at or beyond elements.size(), Vector.get throws, and the item
				// is appended at the end instead.
				itemsNode.insertBefore (item, (Node)elements.get(position));
				elements.add(position, item); //re-add the item into the elements vector so that later positions take it into account
				if (lastIndexWithinTab < Integer.MAX_VALUE) lastIndexWithinTab++;  //each insertion shifts the tab boundary by one
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				itemsNode.appendChild (item);
			}
		}
	}

	/**
	 * Writes one history entry per index whose old and new strings differ. oldValues and labels
	 * must be at least as long as newValues. The message is cut to 255 characters.
	 */
	public static void logChangedValues(Vector oldValues, Vector newValues, Vector labels, Calendar atIndexTimestamp, short objectType, String objectID) {
		if (!oldValues.equals(newValues)) {
			for (int i=0; i < newValues.size(); i++) {
				if (!((String)oldValues.get(i)).equals((String)newValues.get(i))) {
					ServiceRegistry.getAuditService().addHistoryEntry( objectType+"", objectID+"", CCalendarUtils.calendarToString(atIndexTimestamp), AppSettings.currentVersionNumber+"", "11", CTextUtils.left((String)labels.get(i)+": "+(String)oldValues.get(i)+" --> "+(String)newValues.get(i),255));
				}
			}
		}
	}

}
