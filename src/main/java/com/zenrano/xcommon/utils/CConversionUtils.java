/*
 * Static conversion helpers used across the program. They cover hex and delimited-string encodings
 * of byte arrays and Vectors, and readers that turn XML or JSON "hashtable"/"list" payloads into
 * Hashtables, HashMaps and Vectors of descriptor objects, paired with hand-built JSON writers that
 * emit the shapes those readers accept. They also render a bracketed pseudo-html markup ([b],
 * [table], [img], ...) to HTML and to several wiki syntaxes and parse it back, and build SQL IN
 * conditions that split long id lists. Most JSON readers pass nested values through
 * jsonConvertToArrayIfNeeded, so a lone object and an array of objects are read alike, and on a
 * parse error they print a message and return what they had collected. The markup converters are
 * ordered chains of regex replacements in which later steps rely on earlier ones, while the [a]
 * and [img] rewriters handle one tag pair per call and recurse until none remains.
 */
package com.zenrano.xcommon.utils;

import com.zenrano.xcommon.CSnmpResultBinding;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CIndexAndIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndValueDescriptor;
import com.zenrano.xcommon.utils.json_ext.CXmlToJson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static helpers and two constants, with no mutable state; IMAGE_MAX_WIDTH caps the
 * width that buildImageTag writes into generated <img> tags.
 */
public class CConversionUtils implements IConstantsResults {
	/**
	 *  This file contain some utility functions
	 */
	// max width of the images embedded in html
 	public static final int IMAGE_MAX_WIDTH = 600;
	public static final boolean PRINT_TRACE = true;


	/**
	 * Converts a byte array into a string representation.
	 * Each byte is converted into 2 characters corresponding to its hex representation
	 */
	public static String byteArrayToByteArrayString(byte[] bArray) {
		// A null array yields an empty string rather than null, so callers can append the result
		// directly.
		String str = new String("");
		if (bArray == null) 
			return str;
		StringBuffer strBuff = new StringBuffer();
		for (int i=0; i<bArray.length; i++) {
			// Shifting a negative byte sign-extends, so masking with 0xF is what keeps only the
			// high nibble; byte -1 (0xFF) gives 'F','F' and 0x3A gives '3','A', always two
			// uppercase characters per byte.
			strBuff.append(toHexDigit((char)((bArray[i]>>4)&0xF)));
			strBuff.append(toHexDigit((char)(bArray[i]&0xF)));
		}
		return strBuff.toString();
	}

	/**
	 * Maps 0..9 to '0'..'9' and 10..15 to 'A'..'F'; its only caller passes masked nibbles, so no
	 * other range reaches it.
	 */
	private static char toHexDigit(char nibble) {
		if (nibble < 0x0a)
			return (char)(nibble + '0');
		else
			return (char)(nibble - 0x0a + 'A');
	}

	/**
	 * No charset is applied: each byte becomes one char through a sign-extending cast, so 0x41
	 * gives 'A' while -1 gives U+FFFF rather than a Latin-1 character. Null gives an empty string.
	 */
	public static String byteArrayToString(byte[] bArray) {
		String str = new String("");
		if (bArray == null) 
			return str;
		StringBuffer strBuff = new StringBuffer();
		for (byte b : bArray) {
			strBuff.append((char)(b));
		}
		return strBuff.toString();
	}

	/**
	 * Copies the first length bytes with the same cast as the one-argument overload; length must
	 * not exceed bArray.length or the loop throws ArrayIndexOutOfBoundsException, while a null
	 * array returns before length is used.
	 */
	public static String byteArrayToString(byte[] bArray, int length) {
		String str = new String("");
		if (bArray == null) 
			return str;
		StringBuffer strBuff = new StringBuffer();
		for (int i=0; i<length; i++) {
			strBuff.append((char)(bArray[i]));
		}
		return strBuff.toString();
	}
	
	
	/**
	 * Checks the validity of a Byte Array String representation
	 */
	public static int checkByteArrayString(String bArrayStr) {
		// Returns 0 when the text has an even length and holds only hex digits of either case, -1
		// otherwise: "0aFF" gives 0, "ABC" gives -1 for its odd length and "0G" gives -1. A null
		// argument throws NullPointerException here.
		if (bArrayStr.length()%2 != 0)
			return -1;
		for (int i=0; i<bArrayStr.length(); i++) {
			if ((!(bArrayStr.charAt(i)>='a' && bArrayStr.charAt(i)<='f')) && 
			    (!(bArrayStr.charAt(i)>='A' && bArrayStr.charAt(i)<='F')) && 
				(!(bArrayStr.charAt(i)>='0' && bArrayStr.charAt(i)<='9'))) {
				return -1;
			}
		}
		return 0;
	}
	
	
	/**
	 * Converts a Byte Array String into a byte array
	 */
	public static byte[] stringToByteArrayString(String bArrayStr) {
		// Validation runs first so the loop below only sees complete pairs of hex digits; invalid
		// input returns null instead of a partial array.
		if (checkByteArrayString(bArrayStr)!=0)
			return null;
		byte[] bArray = new byte[bArrayStr.length()/2];
		for (int i=0; i<bArrayStr.length(); i+=2) {
			try {
				// Each pair is parsed as an unsigned value held in a short and then narrowed, so
				// "7f" gives 127 and "FF" gives 255, stored as byte -1; this reverses
				// byteArrayToByteArrayString.
				bArray[i/2] = ((byte)(Short.parseShort(bArrayStr.substring(i, i+2).toString(), 16)));
			}
			catch (NumberFormatException e) { }
		}
		return bArray;
	}
	
	
	public static Vector jsonArrayStringToIntegerVector(String delimitedString) {
		// Drops the first and last character, expected to be the brackets of a JSON array such as
		// "[1, 2, 3]", and passes the inside through CTextUtils.removeSpace before the comma
		// split. Input shorter than two characters throws StringIndexOutOfBoundsException.
		delimitedString = CTextUtils.removeSpace(delimitedString.substring(1, delimitedString.length()-1));
		return delimitedStringToIntegerVector(delimitedString, ",");
	}	
	
	
	/**
	 * Converts a delimited string representation to an object vector.
	 * The default separator is a coma. 
	 */
	public static Vector delimitedStringToIntegerVector(String delimitedString) {
		return delimitedStringToIntegerVector(delimitedString, ",");
	}

	public static Vector delimitedStringToIntegerVector(String delimitedString, String delimiter) {
		// The delimiter is a regular expression, so characters such as "|" or "." must be escaped
		// by the caller; String.split also drops trailing empty items.
		String[] items = delimitedString.split(delimiter);
		Vector vector = new Vector();
		for (String item : items)
		{
			try {
				// Items that do not parse are skipped silently, including ones with surrounding
				// spaces: "1, 2,x" gives [1] because " 2" keeps its leading space, which new
				// Integer does not trim.
				vector.add(new Integer((item)));
			}
			catch (NumberFormatException e) { }
		}

		return vector;
	}

	
	public static Vector jsonArrayStringToShortVector(String delimitedString) {
		// Same bracket stripping as jsonArrayStringToIntegerVector, but the items become Short
		// objects.
		delimitedString = CTextUtils.removeSpace(delimitedString.substring(1, delimitedString.length()-1));
		return delimitedStringToShortVector(delimitedString, ",");
	}	
	
	
	/**
	 * Converts a delimited string representation to an object vector.
	 * The default separator is a coma. 
	 */
	public static Vector delimitedStringToShortVector(String delimitedString) {
		return delimitedStringToShortVector(delimitedString, ",");
	}
	public static Vector delimitedStringToShortVector(String delimitedString, String delimiter) {
		String[] items = delimitedString.split(delimiter);
		Vector vector = new Vector();
		for (String item : items)
		{
			try {
				// Values outside the short range -32768..32767 throw NumberFormatException and are
				// dropped like non-numeric items, so "5,40000" gives [5].
				vector.add(new Short((item)));
			}
			catch (NumberFormatException e) { }
		}

		return vector;
	}

	
	/**
	 * Converts a delimited string representation to a string vector.
	 * The default separator is a coma. 
	 */
	public static Vector delimitedStringToStringVector(String delimitedString) {
		return delimitedStringToStringVector(delimitedString, ",");
	}
	public static Vector delimitedStringToStringVector(String delimitedString, String delimiter) {
		return delimitedStringToStringVector(delimitedString, delimiter, false);
	}
	public static Vector delimitedStringToStringVector(String delimitedString, String delimiter, boolean unescapeComma) {
		// Null or empty input yields a new empty Vector rather than a one-item Vector holding an
		// empty string.
		if (delimitedString != null && delimitedString.length() != 0) 
		{
			String[] items = delimitedString.split(delimiter);
			Vector vector = new Vector();
			for (String item : items)
			{
				// "#comma#" is the escaped form of a comma inside an item: with unescapeComma,
				// "a#comma#b,c" gives ["a,b", "c"]; without it the marker stays in the item.
				if (unescapeComma)
					vector.add(item.replaceAll("#comma#", ","));
				else
					vector.add(item);
			}
			
			return vector;
		} 
		else 
			return new Vector ();
	}
	
	
	/**
	 * Converts a vector of objects into a delimited string representation.
	 * The default separator is a coma
	 */
	public static String vectorToDelimitedString(Vector vector) {
		return vectorToDelimitedString(vector, ",");
	}
	public static String vectorToDelimitedString(Vector vector, String delimiter) {
		StringBuffer buf = new StringBuffer();
		if (vector == null)
			return "";

		// Elements are appended through their toString, so a null element prints as "null", and
		// the delimiter goes only between elements: [1, 2, 3] gives "1,2,3". A null Vector returns
		// an empty string.
		for (Enumeration e = vector.elements() ; e.hasMoreElements() ; ) {
			buf.append(e.nextElement());
			if (e.hasMoreElements()) {
				buf.append(delimiter);
			}
		}
		return buf.toString();
	}


	public static String arrayListToDelimitedString(ArrayList list) {
		return arrayListToDelimitedString(list, ",");
	}

	public static String arrayListToDelimitedString(ArrayList list, String delimiter) {
		StringBuffer buf = new StringBuffer();
		if (list == null)
			return "";

		// Same joining rule as vectorToDelimitedString, in the list's iterator order.
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			buf.append(iter.next());
			if (iter.hasNext())
				buf.append(delimiter);
		}
		return buf.toString();
	}
	
	
	/**
	 * Converts a vector of objects into a hashtable: index -> object
	 */
	public static Hashtable vectorToIndexedHashtable(Vector vector) {
		Hashtable h = new Hashtable();
		int i = 0;
		for (Enumeration e = vector.elements() ; e.hasMoreElements() ; ) {
			// Keys are autoboxed Integer positions 0..size-1, so element k is found with h.get(k).
			h.put(i, e.nextElement());
			i++;
		}
		return h;
	}


	/* Given a vector, creates a new vector with only distinct elements */
	public static Vector vectorToDistinctElementsVector(Vector vector) {

		// We use a LinkedHashSet instead of a HashSet to keep the order of the vector
		LinkedHashSet set = new LinkedHashSet(vector);
		// First occurrences win and keep their place: [b, a, b, c] gives [b, a, c].
		Vector vector2 = new Vector();
		vector2.addAll(set);
		return vector2;
	}

	
	public static Object[] vectorToArray(Vector vector) {
		if (vector != null) {
			// A null Vector yields an empty array so callers can loop without a null check.
			Object[] objects = new Object[vector.size()];
			for (int i=0; i<vector.size(); i++) {
				objects[i] = vector.get(i);
			}
			return objects;
		}
		else {
			return new Object[0];
		}
	}	

	
	public static int[] listIntegerToNativeArray(java.util.List list) {
		int i;
		// Every element must be a non-null Integer; anything else throws ClassCastException or
		// NullPointerException while unboxing. The array is sized from list.size() and filled in
		// iterator order.
		int[] integers = new int[list.size()];
		Iterator it = list.iterator();
		for (i=0; i<integers.length; i++) {
			integers[i] = ((Integer)it.next()).intValue();
		}
		return integers;
	}
	
	
	/* Given a Java HashSet, creates a Vector */
	public static Vector hashSetToVectorString(HashSet set) {
		if (set != null) {
			// Order follows the set's iterator, which for a HashSet is unspecified; a null set
			// yields an empty Vector.
			Vector vector = new Vector();
			for (Iterator i = set.iterator(); i.hasNext() ; )
				vector.add(i.next());
			return vector;
		}
		return new Vector();
	}


	public static Vector setToVectorInteger(Set set) {
		if (set != null) {
			// Elements are copied as they are, in the set's iteration order; a null set yields an
			// empty Vector.
			Vector vector = new Vector();
			for (Iterator i = set.iterator(); i.hasNext() ; )
				vector.add(i.next());
			return vector;
		}
		return new Vector();
	}
	
		
	// Converts a vector of strings into a vector of integers, removing non-integer strings
	public static Vector vectorStringToVectorInt(Vector v) {
		Vector vector = new Vector();
		if (v != null) {
			for (int i=0; i<v.size(); i++) {
				try {
					// Each element must be a String, since a ClassCastException is not caught;
					// strings that are not integers are skipped, so ["12", "x", "3"] gives [12,
					// 3].
					vector.add(new Integer(Integer.parseInt(((String)v.get(i)))));
				}
				catch (NumberFormatException e) { }
			}
			return vector;
		}
		return vector;
	}
	
	
	// Converts a vector of integers into a vector of strings
	public static Vector vectorIntToVectorString(Vector v) {
		Vector vector = new Vector();
		if (v != null) {
			for (int i=0; i<v.size(); i++) {
				// String concatenation converts each element with String.valueOf, so a null
				// element becomes the text "null".
				vector.add(""+v.get(i));
			}
			return vector;
		}
		return vector;
	}
	
	
	public static Hashtable nameAndValueDescriptorVectorToNameAndValueHashtable(Vector vector) {
		Hashtable hashtable = new Hashtable();
		for (
			Enumeration e = vector.elements();
			e.hasMoreElements();
		) {
			// Each element must be a CNameAndValueDescriptor; a later descriptor with the same
			// name overwrites the earlier one, and a null name or value makes Hashtable.put throw
			// NullPointerException.
			CNameAndValueDescriptor ext = (CNameAndValueDescriptor)e.nextElement();
			hashtable.put(ext.name, ext.value);
		}
		
		return hashtable;
	}
	
	
	public static byte[] encodeNumber(int number) {
		byte[] b = new byte[1];
		// Keeps only the low eight bits and narrows them to a signed byte: 65 gives 65, 200 gives
		// -56 and 300 (0x12C) gives 44.
		b[0] = (byte)Short.parseShort(""+(number & 0x000000FF));
		return b;
	}


	public static double roundDoubleToDouble(double dbl, int nbDecimalPlaces) {
		// Scales by 10^nbDecimalPlaces, rounds half up with Math.round and scales back: 3.14159
		// with 2 places gives round(314.159) = 314, then 3.14. The scaled value is a binary
		// double, so a value that looks like an exact half may round down.
		return ((double)(java.lang.Math.round(dbl*java.lang.Math.pow(10.0, nbDecimalPlaces))) / java.lang.Math.pow(10.0, nbDecimalPlaces));
	}

	
	public static String roundDoubleToString(double dbl, int nbDecimalPlaces) {
		double rounded_dbl = roundDoubleToDouble(dbl, nbDecimalPlaces); 
		// The text comes from Double's own toString, so trailing zeros vanish (3.10 prints as
		// "3.1") and very small or large values use exponent notation.
		return ""+rounded_dbl;
	}	
	
	
	public static double roundPercentageToDouble(double dbl, int nbDecimalPlaces) {
		// Treats dbl as a fraction and returns a percentage: 0.12345 with 1 place gives round(10 ×
		// 100 × 0.12345) = round(123.45) = 123, divided by 10 is 12.3.
		return ((double)(java.lang.Math.round(java.lang.Math.pow(10.0, nbDecimalPlaces)*(double)100*dbl)) / java.lang.Math.pow(10.0, nbDecimalPlaces));
	}
	
	
	public static String roundPercentageToString(double dbl, int nbDecimalPlaces) {
		// Appends a space and a percent sign to the rounded value, so 0.12345 with 1 place gives
		// "12.3 %".
		return ""+(roundPercentageToDouble(dbl, nbDecimalPlaces))+" %";
	}
	
	
	public static Vector enumerationToVector(Enumeration enumeration) {
		// Drains the enumeration, which cannot be reused afterwards.
		Vector v = new Vector();
		while (enumeration.hasMoreElements())
			v.add(enumeration.nextElement());
		return v;
	}


	/*
	 * Return the vector of keys of a hashtable
	 */
	public static Vector hashtableKeysToVector(Hashtable hashtable) {
		// Hashtable key enumeration order is unspecified, so callers must not rely on the order of
		// the result.
		return enumerationToVector(hashtable.keys());
	}


	/*
	 * Return the vector of keys of a treemap
	 */
	public static Vector treeMapKeysToVector(TreeMap treemap) {
		// TreeMap iterates keys in ascending order, so the Vector comes out sorted by the map's
		// comparator.
		Vector myVector = new Vector();
		Set mySet = treemap.keySet();
		Iterator i = mySet.iterator();
		while (i.hasNext()) { 
			myVector.add(i.next());
		}
		return myVector;
	}



	/*
	 * Return the vector of values of a hashtable
	 */
	public static Vector hashtableValuesToVector(Hashtable hashtable) {
		return enumerationToVector(hashtable.elements());
	}

	
	/*
	 * Return first key for a given value
	 */
	public static Object hashtableKeyFromValue(Hashtable hashtable, Object value) {
		Object key = null;
		Enumeration e;

		// Hashtable rejects a null value here with NullPointerException. The early exit skips the
		// key scan when the value is absent; otherwise the key returned is the first met in the
		// Hashtable's unspecified enumeration order.
		if (hashtable.values().contains(value) == false)
			return null;
			
		for(e = hashtable.keys(); e.hasMoreElements(); ) {
			key = e.nextElement();
			if (value.equals(hashtable.get(key)))
				return key;
		}
		return null;
	}


	/*
	 * Return first key for a given value in a TreeMap
	 */
	public static Object treeMapKeyFromValue(TreeMap treeMap, Object value) {
		Object key;

		// Unlike the Hashtable variant, null is an accepted value here, matched by the null-aware
		// comparison below. Keys are scanned in ascending order, so {1: a, 2: b, 3: a} with value
		// a returns 1.
		if (treeMap.values().contains(value) == false)
			return null;
			
		for(Iterator i = treeMap.keySet().iterator(); i.hasNext(); ) {
			key = i.next();
			if (value == null ? treeMap.get(key) == null : value.equals(treeMap.get(key)))
				return key;
		}
		return null;
	}


	/*
	 * Return hashtable from XML file
	 * The returned structure is: hashtable[id the node: int] -> Vector(CIdDescriptor(id))
	 */
	public static Hashtable xmlHashtableToIntegerCIdHashtable(String xmlHashtable) {
		NodeList nlist1, nlist2;
		int i, j, id1, id2;

		Hashtable hashtable = new Hashtable();
		// Expected shape: a hashtable element whose children carry an id and hold children that
		// carry an id; <hashtable><k id="7"><v id="3"/><v id="4"/></k></hashtable> gives {7:
		// [CIdDescriptor(3), CIdDescriptor(4)]}. Child element names are not checked.
		Document root = CXmlDocumentFactory.createXMLDoc(xmlHashtable);
		Node node = CXmlDocumentFactory.getNode(root, "hashtable");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return hashtable;
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			// Every child must be an element with an id attribute: a text node between elements
			// returns null from getAttributes() and a missing id makes getNamedItem return null,
			// both ending in NullPointerException, and a non-numeric id throws
			// NumberFormatException. None of these are caught here.
			id1 = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
			Vector vector = new Vector();
			nlist2 = node.getChildNodes(); 
			if (nlist2 == null) {
				// A key without a child list still gets an empty Vector, so every key id appears
				// in the result.
				hashtable.put(id1, vector);
				continue;
			}
				
			for (j=0; j<nlist2.getLength(); j++) {
				node = nlist2.item(j);
				id2 = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
				vector.add(new CIdDescriptor(id2));
			}
			// A duplicate key id replaces the Vector stored under the earlier one.
			hashtable.put(id1, vector);
		}
		return hashtable;
	}
	
	
	/*
	 * Return hashtable from XML file
	 * The returned structure is: hashtable[id the node: int] -> Vector(CIdAndNameDescriptor(id, name))
	 */
	public static Hashtable xmlHashtableToIntegerCIdAndNameHashtable(String xmlHashtable) {
			NodeList nlist1, nlist2;
		int i, j, id1, id2;

		Hashtable hashtable = new Hashtable();
		// Same traversal as xmlHashtableToIntegerCIdHashtable; each inner child must carry both id
		// and name attributes, so <v id="3" name="x"/> becomes CIdAndNameDescriptor(3, "x").
		Document root = CXmlDocumentFactory.createXMLDoc(xmlHashtable);
		Node node = CXmlDocumentFactory.getNode(root, "hashtable");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return hashtable;
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			id1 = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());

			Vector vector = new Vector();
			nlist2 = node.getChildNodes(); 
			if (nlist2 == null) {
				hashtable.put(id1, vector);
				continue;
			}
				
			for (j=0; j<nlist2.getLength(); j++) {
				node = nlist2.item(j);
				NamedNodeMap nnm = node.getAttributes();
				id2 = Integer.parseInt(nnm.getNamedItem("id").getNodeValue());
				String name = nnm.getNamedItem("name").getNodeValue();
				vector.add(new CIdAndNameDescriptor(id2, name));
			}
			hashtable.put(id1, vector);
		}
		return hashtable;
	}


	/*
	 * Return hashtable from XML file
	 * The returned structure is: hashtable[id the node: int] -> Vector(CIndexAndIdDescriptor(index, id))
	 */
	public static Hashtable xmlHashtableToIntegerCIndexAndIdHashtable(String xmlHashtable) {
		NodeList nlist1, nlist2;
		int i, j, id1;

		Hashtable hashtable = new Hashtable();
		// Same traversal again; inner children carry cIndex and id, so <v cIndex="0" id="3"/>
		// becomes CIndexAndIdDescriptor(0, 3).
		Document root = CXmlDocumentFactory.createXMLDoc(xmlHashtable);
		Node node = CXmlDocumentFactory.getNode(root, "hashtable");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return hashtable;
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			id1 = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());

			Vector vector = new Vector();
			nlist2 = node.getChildNodes(); 
			if (nlist2 == null) {
				hashtable.put(id1, vector);
				continue;
			}
				
			for (j=0; j<nlist2.getLength(); j++) {
				node = nlist2.item(j);
				NamedNodeMap nnm = node.getAttributes();
				int cIndex = Integer.parseInt(nnm.getNamedItem("cIndex").getNodeValue());
				int id2 = Integer.parseInt(nnm.getNamedItem("id").getNodeValue());
				vector.add(new CIndexAndIdDescriptor(cIndex, id2));
			}
			hashtable.put(id1, vector);
		}
		return hashtable;
	}


	/*
	 * Return hashtable from JSON file
	 * The returned structure is: hashtable[id the node: int] -> Vector(CIdAndNameDescriptor(id, name))
	 */
	public static Hashtable jsonHashtableToIntegerCIdAndNameHashtable(String jsonHashtable) {
		int i, j, id1, id2;
		JSONArray jsonArray1 = null;
		JSONArray jsonArray2 = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		JSONObject jsonObject2 = null;
		
		Hashtable hashtable = new Hashtable();
		try 
		{
			// JSONObject.get throws JSONException when the key is missing, so the instanceof check
			// only catches a "hashtable" value of another type, such as a string or an array.
			// Expected input: {"hashtable":{"key":[{"id":1,"value":[{"id":2,"name":"x"}]}]}}.
			jsonObject = new JSONObject(jsonHashtable).get("hashtable");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'hashtable' does not exist");
				return hashtable;
			}
			
			// A single key may arrive as one object rather than an array; the helper wraps it so
			// the loop below handles both, and null means the value was neither.
			jsonArray1 = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("key"));
			
			if (jsonArray1 == null) {
				System.out.println("Unexpected keys!");
				return hashtable;
			}
			
			for (i=0; i<jsonArray1.length(); i++) {
				jsonObject1 = jsonArray1.getJSONObject(i);
				id1 = jsonObject1.getInt("id");
				Vector vector = new Vector();
				// A missing "value" throws and ends the whole parse, while a value that is neither
				// array nor object leaves this key with an empty Vector.
				jsonArray2 = jsonConvertToArrayIfNeeded(jsonObject1.get("value"));
				
				if (jsonArray2 == null) {
					hashtable.put(id1, vector);
					continue;
				}
					
				for (j=0; j<jsonArray2.length(); j++) {
					jsonObject2 = jsonArray2.getJSONObject(j);
					id2 = jsonObject2.getInt("id");
					String name = jsonObject2.getString("name");
					vector.add(new CIdAndNameDescriptor(id2, name));
				}
				hashtable.put(id1, vector);
			}
		} 
		catch(org.json.JSONException e) {
			// Errors are only printed: the returned table keeps the keys added before the failure,
			// and no exception reaches the caller.
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
			
		return hashtable;
	}


	/*
	 * Return hashtable from XML file
	 * The returned structure is: hashtable[id the node: int] -> Vector(CNameAndValueDescriptor(name, value))
	 */
	public static Hashtable xmlHashtableToIntegerCNameAndValueHashtable(String xmlHashtable) {
			NodeList nlist1, nlist2;
		int i, j, id1;

		Hashtable hashtable = new Hashtable();
		// Same traversal as the other XML readers; inner children carry name and value attributes,
		// and both stay strings in the CNameAndValueDescriptor.
		Document root = CXmlDocumentFactory.createXMLDoc(xmlHashtable);
		Node node = CXmlDocumentFactory.getNode(root, "hashtable");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return hashtable;
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			id1 = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());

			Vector vector = new Vector();
			nlist2 = node.getChildNodes(); 
			if (nlist2 == null) {
				hashtable.put(id1, vector);
				continue;
			}
				
			for (j=0; j<nlist2.getLength(); j++) {
				node = nlist2.item(j);
				NamedNodeMap nnm = node.getAttributes();
				String name = nnm.getNamedItem("name").getNodeValue();
				String value = nnm.getNamedItem("value").getNodeValue();
				vector.add(new CNameAndValueDescriptor(name, value));
			}
			hashtable.put(id1, vector);
		}
		return hashtable;
	}


	public static String getJsonformItemValue(String jsonFormItem, int wantedFormItemId) {
		JSONArray jsonArray = null;
		Object jsonObject = null;
		JSONObject jsonObject2 = null;
		String formItemValue = null;
		
		try 
		{
			// Expected input: {"form":{"formItem":[{"id":"5","value":"..."}, ...]}}, where
			// formItem may also be a single object.
			jsonObject = new JSONObject(jsonFormItem).get("form");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'form' does not exist");
				return null;
			}
			
			jsonArray = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("formItem"));
			
			if (jsonArray == null) {
				System.out.println("Unexpected formItem!");
				return null;
			}
			
			for (int i=0; i<jsonArray.length(); i++) {
				jsonObject2 = jsonArray.getJSONObject(i);
				// Ids are compared as text against the decimal form of wantedFormItemId, and the
				// first match wins.
				if (jsonObject2.getString("id").equals(""+wantedFormItemId)) {
					// An item without a "value" key falls back to "content", the key under which
					// org.json's XML conversion places an element's text when the element also has
					// attributes; if neither exists getString throws and the method ends with
					// null.
					formItemValue = jsonObject2.optString("value", null);
					if (formItemValue == null)
						formItemValue = jsonObject2.getString("content");
					return formItemValue;
				}
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
			
		return null;
	}


	public static Hashtable jsonObjectsToIdNameHashtable(String jsonObjects) {
		int id;
		String name;
		JSONArray jsonArray1 = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		
		Hashtable hashtable = new Hashtable();
		try 
		{
			// Builds id -> name from {"objects":{"object":[{"id":1,"name":"a"}, ...]}}; a repeated
			// id keeps the last name read.
			jsonObject = new JSONObject(jsonObjects).get("objects");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'objects' does not exist");
				return hashtable;
			}
			
			jsonArray1 = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("object"));
			
			if (jsonArray1 == null) {
				System.out.println("Unexpected object!");
				return hashtable;
			}
			
			for (int i=0; i<jsonArray1.length(); i++) {
				jsonObject1 = jsonArray1.getJSONObject(i);
				id = jsonObject1.getInt("id");
				name = jsonObject1.getString("name");
				hashtable.put(id, name);
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
			
		return hashtable;
	}


	/*
	 * Return hashtable from JSON file
	 * The returned structure is: hashtable[id the node: int] -> Vector(CNameAndValueDescriptor(name, value))
	 */
	public static Hashtable jsonHashtableToIntegerCNameAndValueHashtable(String jsonHashtable) {
		int i, j, id1;
		JSONArray jsonArray1 = null;
		JSONArray jsonArray2 = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		JSONObject jsonObject2 = null;
		
		Hashtable hashtable = new Hashtable();
		try 
		{
			// Same layout as jsonHashtableToIntegerCIdAndNameHashtable, except each inner object
			// supplies name and value strings for a CNameAndValueDescriptor.
			jsonObject = new JSONObject(jsonHashtable).get("hashtable");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'hashtable' does not exist");
				return hashtable;
			}
			
			jsonArray1 = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("key"));
			
			if (jsonArray1 == null) {
				System.out.println("Unexpected keys!");
				return hashtable;
			}
			
			for (i=0; i<jsonArray1.length(); i++) {
				jsonObject1 = jsonArray1.getJSONObject(i);
				id1 = jsonObject1.getInt("id");
				Vector vector = new Vector();
				jsonArray2 = jsonConvertToArrayIfNeeded(jsonObject1.get("value"));
				
				if (jsonArray2 == null) {
					hashtable.put(id1, vector);
					continue;
				}
					
				for (j=0; j<jsonArray2.length(); j++) {
					jsonObject2 = jsonArray2.getJSONObject(j);
					String name = jsonObject2.getString("name");
					String value = jsonObject2.getString("value");
					vector.add(new CNameAndValueDescriptor(name, value));
				}
				hashtable.put(id1, vector);
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
			
		return hashtable;
	}


	/*
	 * Return vector of ids from JSON file
	 * The returned structure is: Vector(id)
	 */
	public static Vector jsonIdListToIntegerVector(String jsonIdList) {
		// Defaults the array key inside "list" to "object".
		return jsonIdListToIntegerVector(jsonIdList, "object");
	}
	public static Vector jsonIdListToIntegerVector(String jsonIdList, String jsonIdName) {
		JSONArray jsonArray = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		
		Vector vector = new Vector();
		try {
			// Expected input: {"list":{"<jsonIdName>":[{"id":"12"}, ...]}}.
			jsonObject = new JSONObject(jsonIdList).get("list");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'list' does not exist");
				return vector;
			}
			
			jsonArray = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get(jsonIdName));
			
			if (jsonArray == null) {
				System.out.println("Unexpected " + jsonIdName + "!");
				return vector;
			}
			
			for (int i=0; i<jsonArray.length(); i++) {
				jsonObject1 = jsonArray.getJSONObject(i);
				// The id is read as text and then parsed, so a non-numeric id raises
				// NumberFormatException, which the generic handler catches; the ids read before it
				// stay in the Vector.
				vector.add(Integer.parseInt(jsonObject1.getString("id")));
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured! " + e);
			return vector;
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
		return vector;
	}


	/*
	 * Return vector of strings from JSON file
	 * The returned structure is: Vector(string)
	 */
	public static Vector jsonListToStringVector(String jsonIdList, String jsonIdName, String jsonStringName) {
		JSONArray jsonArray = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		
		Vector vector = new Vector();
		try {
			// Same "list" layout as jsonIdListToIntegerVector, but jsonIdName names the array and
			// jsonStringName the string field collected from each item.
			jsonObject = new JSONObject(jsonIdList).get("list");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'list' does not exist");
				return vector;
			}
			
			jsonArray = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get(jsonIdName));
			
			if (jsonArray == null) {
				System.out.println("Unexpected " + jsonIdName + "!");
				return vector;
			}
			
			for (int i=0; i<jsonArray.length(); i++) {
				jsonObject1 = jsonArray.getJSONObject(i);
				vector.add(jsonObject1.getString(jsonStringName));
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
		
		return vector;
	}


	/*
	 * Return HashMap as a JSON string 
	 * hashtable[id: int] -> vector(CTestAttribute)
	 */
	public static String hashmapTestAttributesToJson(HashMap hashmap) 
	{
		Map.Entry entry;
		StringBuffer jsonString;
		Iterator it;
		
		jsonString = new StringBuffer();
		// The JSON text is built by hand in exactly the layout jsonToHashmapTestAttributes reads:
		// {"hashtable": {"key": [{"testId": "5","attribute": [{"type": 1,"name": "...","value":
		// "...","dynamic": true}]}]}}. An empty map gives {"hashtable": {"key": []}}.
		jsonString.append("{");
		jsonString.append("\"hashtable\": {");
		jsonString.append("\"key\": [");
		for (it=hashmap.entrySet().iterator(); it.hasNext(); ) { 
			entry = (Map.Entry)it.next();
			// Prints every entry to standard output while serializing.
			System.out.println(entry.getKey() + " = " + entry.getValue());
			jsonString.append("{");
			// Keys must be Integer and values Vectors of CTestAttribute, or the casts throw
			// ClassCastException. The id is written quoted, as a string, while type and dynamic
			// are written as unquoted literals.
			jsonString.append("\"testId\": \"" + ((Integer)entry.getKey()).intValue() + "\",");
			jsonString.append("\"attribute\": [");
			Vector vector = (Vector)entry.getValue();
			for (int i=0; i<vector.size(); i++) {
				CTestAttribute ta = (CTestAttribute)vector.get(i);
				jsonString.append("{");
				jsonString.append("\"type\": " + ta.getType() + ",");
				// Name and value pass through CTextUtils.escapeJsonValue because they are free
				// text placed inside quotes.
				jsonString.append("\"name\": \"" + CTextUtils.escapeJsonValue(ta.getName()) + "\",");
				jsonString.append("\"value\": \"" + CTextUtils.escapeJsonValue(ta.getStringValue()) + "\",");
				jsonString.append("\"dynamic\": " + ta.isDynamic());
				jsonString.append("}");
				// Commas go only between items, by index check here and by hasNext for keys, so
				// the output never has a trailing comma.
				if (i < vector.size()-1)
					jsonString.append(",");
			}
			jsonString.append("]");
			jsonString.append("}");
			if (it.hasNext())
				jsonString.append(",");
		}
		jsonString.append("]");
		jsonString.append("}");
		jsonString.append("}");

		return jsonString.toString();
	}


	/*
	 * Return HashMap from JSON representation
	 * hashtable[id: int] -> vector(CTestAttribute)
	 */
	public static HashMap jsonToHashmapTestAttributes(String jsonHashmap) 
	{
		int i, j, id1;
		JSONArray jsonArray1 = null;
		JSONArray jsonArray2 = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		JSONObject jsonObject2 = null;
		
		HashMap hashmap = new HashMap();
		try 
		{
			jsonObject = new JSONObject(jsonHashmap).get("hashtable");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'hashtable' does not exist");
				return hashmap;
			}
			
			jsonArray1 = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("key"));
			
			if (jsonArray1 == null) {
				System.out.println("Unexpected keys!");
				return hashmap;
			}
			
			for (i=0; i<jsonArray1.length(); i++) {
				jsonObject1 = jsonArray1.getJSONObject(i);
				// getInt is used on the id that hashmapTestAttributesToJson writes as a quoted
				// string.
				id1 = jsonObject1.getInt("testId");
				Vector vector = new Vector();
				jsonArray2 = jsonConvertToArrayIfNeeded(jsonObject1.get("attribute"));
				
				if (jsonArray2 == null) {
					hashmap.put(id1, vector);
					continue;
				}
					
				for (j=0; j<jsonArray2.length(); j++) {
					jsonObject2 = jsonArray2.getJSONObject(j);
					short type = (short)jsonObject2.getInt("type");
					String name = jsonObject2.getString("name");
					// The value travels as text; CTestAttribute.stringValueToObjectValue turns it
					// back into an object according to type before the attribute is rebuilt.
					Object value = CTestAttribute.stringValueToObjectValue(type, jsonObject2.getString("value"));
					boolean dynamic = jsonObject2.getBoolean("dynamic");
					vector.add(new CTestAttribute(type, name, value, dynamic));
				}
				// Keys are Integer, autoboxed from the int id, matching the casts in
				// hashmapTestAttributesToJson.
				hashmap.put(id1, vector);
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
			
		return hashmap;
	}


	/*
	 * Return HashMap as a JSON string 
	 * hashtable[id: int] -> vector(CTestcaseParam)
	 */
	public static String hashmapTestcaseParamsToJson(HashMap hashmap) 
	{
		Map.Entry entry;
		StringBuffer jsonString;
		Iterator it;
		
		jsonString = new StringBuffer();
		jsonString.append("{");
		jsonString.append("\"hashtable\": {");
		jsonString.append("\"key\": [");
		for (it=hashmap.entrySet().iterator(); it.hasNext(); ) { 
			entry = (Map.Entry)it.next();
			System.out.println(entry.getKey() + " = " + entry.getValue());
			jsonString.append("{");
			// Same hand-built layout as hashmapTestAttributesToJson, with "testcaseId" and "param"
			// keys and no dynamic flag; it is the format jsonToHashmapTestcaseParams reads.
			jsonString.append("\"testcaseId\": \"" + ((Integer)entry.getKey()).intValue() + "\",");
			jsonString.append("\"param\": [");
			Vector vector = (Vector)entry.getValue();
			for (int i=0; i<vector.size(); i++) {
				CTestcaseParam tp = (CTestcaseParam)vector.get(i);
				jsonString.append("{");
				jsonString.append("\"type\": " + tp.getType() + ",");
				jsonString.append("\"name\": \"" + CTextUtils.escapeJsonValue(tp.getName()) + "\",");
				jsonString.append("\"value\": \"" + CTextUtils.escapeJsonValue(tp.getStringValue()) + "\"");
				jsonString.append("}");
				if (i < vector.size()-1)
					jsonString.append(",");
			}
			jsonString.append("]");
			jsonString.append("}");
			if (it.hasNext())
				jsonString.append(",");
		}
		jsonString.append("]");
		jsonString.append("}");
		jsonString.append("}");

		return jsonString.toString();
	}


	/*
	 * Return HashMap from JSON representation
	 * hashtable[id: int] -> vector(CTestcaseParam)
	 */
	public static HashMap jsonToHashmapTestcaseParams(String jsonHashmap) 
	{
		int i, j, id1;
		JSONArray jsonArray1 = null;
		JSONArray jsonArray2 = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		JSONObject jsonObject2 = null;
		
		HashMap hashmap = new HashMap();
		try 
		{
			jsonObject = new JSONObject(jsonHashmap).get("hashtable");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'hashtable' does not exist");
				return hashmap;
			}
			
			jsonArray1 = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("key"));
			
			if (jsonArray1 == null) {
				System.out.println("Unexpected keys!");
				return hashmap;
			}
			
			for (i=0; i<jsonArray1.length(); i++) {
				jsonObject1 = jsonArray1.getJSONObject(i);
				id1 = jsonObject1.getInt("testcaseId");
				Vector vector = new Vector();
				jsonArray2 = jsonConvertToArrayIfNeeded(jsonObject1.get("param"));
				
				if (jsonArray2 == null) {
					hashmap.put(id1, vector);
					continue;
				}
					
				for (j=0; j<jsonArray2.length(); j++) {
					jsonObject2 = jsonArray2.getJSONObject(j);
					short type = (short)jsonObject2.getInt("type");
					String name = jsonObject2.getString("name");
					// As for test attributes, the value is converted from text according to type,
					// here through CTestcaseParam.stringValueToObjectValue.
					Object value = CTestcaseParam.stringValueToObjectValue(type, jsonObject2.getString("value"));
					vector.add(new CTestcaseParam(type, name, value));
				}
				hashmap.put(id1, vector);
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
			
		return hashmap;
	}


	public static void jsonToSessionAttributes(
		String jsonAttributeList, 
		Hashtable attributesBooleanHashtable, 
		Hashtable attributesIntegerHashtable, 
		Hashtable attributesStringHashtable
	) {
		JSONArray jsonArray = null;
		Object jsonObject = null;
		
		try 
		{
			// The three Hashtables are supplied by the caller, must be non-null, and receive
			// entries on top of whatever they already hold. Expected input:
			// {"list":{"object":[{"typeAttr":"boolean","testId":4,"id":1,"value":"true"}, ...]}}.
			jsonObject = new JSONObject(jsonAttributeList).get("list");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'list' does not exist");
			}
			
			jsonArray = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("object"));
			
			if (jsonArray == null) {
				System.out.println("Unexpected object!");
			}
			else {
				// The same array is scanned three times, once per type, so each object lands only
				// in the table whose type matches its typeAttr; objects with any other typeAttr
				// are ignored.
				collectAttributesByType(attributesBooleanHashtable, jsonArray, "boolean");
				collectAttributesByType(attributesIntegerHashtable, jsonArray, "integer");
				collectAttributesByType(attributesStringHashtable, jsonArray, "string");
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
		
		System.out.println("- - - attributesBooleanHashtable = " + attributesBooleanHashtable);
		System.out.println("- - - attributesIntegerHashtable = " + attributesIntegerHashtable);
		System.out.println("- - - attributesStringHashtable = " + attributesStringHashtable);
	}

	// Collects the attributes of the given type: testId -> (id -> value)
	private static void collectAttributesByType(Hashtable hashtable, JSONArray jsonArray, String type) {
		// Two boolean objects for testId 4 with ids 1 and 2 give {4: {1: "true", 2: "false"}}; a
		// later object with the same testId and id overwrites the value. Types match ignoring
		// case, so "Boolean" counts as "boolean". A JSONException from a malformed object
		// propagates to the caller's catch, keeping what was added before it.
		int i, id, testId;
		Hashtable hashtable2 = null;
		String value;
		JSONObject jsonObject1 = null;

		for (i=0; i<jsonArray.length(); i++) {
			jsonObject1 = jsonArray.getJSONObject(i);
			if (jsonObject1.getString("typeAttr").equalsIgnoreCase(type)) {
				id = jsonObject1.getInt("id");
				value = jsonObject1.getString("value");
				testId = jsonObject1.getInt("testId");
				// The inner table for a testId is created the first time that testId is seen and
				// reused afterwards, so all ids of one test share one inner table.
				if (hashtable.get(testId) != null) {
					hashtable2 = (Hashtable)hashtable.get(testId);
					hashtable2.put(id, value);
				}
				else {
					hashtable2 = new Hashtable();
					hashtable2.put(id, value);
					hashtable.put(testId, hashtable2);
				}
			}
		}
	}
	

	public static void jsonToSessionParams(
		String jsonParamList, 
		Hashtable paramsBooleanHashtable, 
		Hashtable paramsIntegerHashtable, 
		Hashtable paramsStringHashtable
	) {
		JSONArray jsonArray = null;
		Object jsonObject = null;
		
		try 
		{
			// Same input shape and three-pass split as jsonToSessionAttributes, but each table is
			// flat.
			jsonObject = new JSONObject(jsonParamList).get("list");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'list' does not exist");
			}
			
			jsonArray = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("object"));
			
			if (jsonArray == null) {
				System.out.println("Unexpected object!");
			}
			else {
				collectParamsByType(paramsBooleanHashtable, jsonArray, "boolean");
				collectParamsByType(paramsIntegerHashtable, jsonArray, "integer");
				collectParamsByType(paramsStringHashtable, jsonArray, "string");
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
		
		System.out.println("- - - paramsBooleanHashtable = " + paramsBooleanHashtable);
		System.out.println("- - - paramsIntegerHashtable = " + paramsIntegerHashtable);
		System.out.println("- - - paramsStringHashtable = " + paramsStringHashtable);
	}

	// Collects the params of the given type: id -> value
	private static void collectParamsByType(Hashtable hashtable, JSONArray jsonArray, String type) {
		// testId is not read here, so objects of different tests that share an id collide and the
		// last one scanned wins.
		int i, id;
		String value;
		JSONObject jsonObject1 = null;

		for (i=0; i<jsonArray.length(); i++) {
			jsonObject1 = jsonArray.getJSONObject(i);
			if (jsonObject1.getString("typeAttr").equalsIgnoreCase(type)) {
				id = jsonObject1.getInt("id");
				value = jsonObject1.getString("value");
				hashtable.put(id, value);
			}
		}
	}
	

	/*
	 * Return a List of CSnmpResultBinding from JSON string 
	 */
	public static List jsonToSnmpResultBinding(String jsonSnmpResultBindingList) 
	{
		int value;
		String className, subClassName;
		JSONArray jsonArray = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		
		List list = new ArrayList();
		try 
		{
			// Expected input:
			// {"list":{"snmpResult":[{"className":"...","subClassName":"...","value":3}, ...]}};
			// bindings are added in array order.
			jsonObject = new JSONObject(jsonSnmpResultBindingList).get("list");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'list' does not exist");
			}
			
			jsonArray = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("snmpResult"));
			
			if (jsonArray == null) {
				System.out.println("Unexpected snmpResult!");
			}
			else {
				for (int i=0; i<jsonArray.length(); i++) {
					jsonObject1 = jsonArray.getJSONObject(i);
					className = jsonObject1.getString("className");
					subClassName = jsonObject1.getString("subClassName");
					value = jsonObject1.getInt("value");
					list.add(new CSnmpResultBinding(className, subClassName, value));
				}
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
			
		return list;
	}


	/*
	 * Return a JSON string made from a List of CSnmpResultBinding 
	 */
	public static String jsonToSnmpResultBinding(List list) 
	{
		// This overload writes a List of CSnmpResultBinding in the exact layout the String
		// overload parses, with getSubclassName written under the key "subClassName" to match that
		// parser. Every element must be a CSnmpResultBinding.
		StringBuffer jsonString = new StringBuffer();
		jsonString.append("{");
		jsonString.append("\"list\": {");
		jsonString.append("\"snmpResult\": [");
		for (int i=0; i<list.size(); i++) {
			CSnmpResultBinding binding = (CSnmpResultBinding)list.get(i);
			String className = binding.getClassName();
			String subclassName = binding.getSubclassName();
			int value = binding.getValue();
			jsonString.append("{");
			jsonString.append("\"className\": \"" + CTextUtils.escapeJsonValue(className) + "\",");
			jsonString.append("\"subClassName\": \"" + CTextUtils.escapeJsonValue(subclassName) + "\",");
			jsonString.append("\"value\": " + value + "");
			jsonString.append("}");
			if (i < list.size()-1)
				jsonString.append(",");
		}
		jsonString.append("]");
		jsonString.append("}");
		jsonString.append("}");
		
		return jsonString.toString();
	}


	/*
	 * Return a JSON string made from a CResultStats
	 */
	public static String resultsStatsToJson(CResultsStats resultsStats) 
	{
		StringBuffer jsonString = new StringBuffer();
		// The seven counters are written as unquoted integers under the same keys
		// jsonToResultsStats reads.
		jsonString.append("{");
		jsonString.append("\"nbSuccess\": "		+ resultsStats.getNbSuccess()			+ ",");
		jsonString.append("\"nbFailure\": " 	+ resultsStats.getNbFailure()			+ ",");
		jsonString.append("\"nbIndefinite\": "	+ resultsStats.getNbIndefinite()		+ ",");
		jsonString.append("\"nbNotExecuted\": " 	+ resultsStats.getNbNotExecuted()	+ ",");
		jsonString.append("\"nbNotExecutable\": " + resultsStats.getNbNotExecutable()	+ ",");
		jsonString.append("\"nbInfo\": " 		+ resultsStats.getNbInfo()				+ ",");
		jsonString.append("\"nbMax\": " 		+ resultsStats.getNbMax()				+ "");
		jsonString.append("}");
		
		return jsonString.toString();
	}


	/*
	 * Return CResultStats from JSON representation
	 */
	public static CResultsStats jsonToResultsStats(String jsonCResultsStats) 
	{
		try 
		{
			// All seven keys are required: any missing or non-numeric one ends in the catch below,
			// so the method returns null and never a partly filled CResultsStats.
			JSONObject jsonObject = new JSONObject(jsonCResultsStats);
			int nbSuccess =			jsonObject.getInt("nbSuccess");
			int nbFailure =			jsonObject.getInt("nbFailure");
			int nbIndefinite =		jsonObject.getInt("nbIndefinite");
			int nbNotExecuted =		jsonObject.getInt("nbNotExecuted");
			int nbNotExecutable =	jsonObject.getInt("nbNotExecutable");
			int nbInfo =			jsonObject.getInt("nbInfo");
			int nbMax =				jsonObject.getInt("nbMax");
			return new CResultsStats(nbSuccess, nbFailure, nbIndefinite, nbNotExecuted, nbNotExecutable, nbInfo, nbMax);
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}

		return null;
	}



	/*
	 * Return HashMap as a JSON string 
	 * hashtable[id1: int] -> vector(id2: int)
	 */
	public static String hashmapIdIdArrayToJson(HashMap hashmap) 
	{
		Map.Entry entry;
		StringBuffer jsonString;
		Iterator it;
		
		jsonString = new StringBuffer();
		// Writes {"hashtable": {"key": [{"id": "3","idArray": [5,6]}]}} for {3:
		// CIdArrayDescriptor([5, 6])}. Values must be CIdArrayDescriptor, and the list items are
		// appended through toString without quotes, so they should be numbers.
		jsonString.append("{");
		jsonString.append("\"hashtable\": {");
		jsonString.append("\"key\": [");
		for (it=hashmap.entrySet().iterator(); it.hasNext(); ) { 
			entry = (Map.Entry)it.next();
			System.out.println(entry.getKey() + " = " + entry.getValue());
			jsonString.append("{");
			jsonString.append("\"id\": \"" + ((Integer)entry.getKey()).intValue() + "\",");
			jsonString.append("\"idArray\": [");
			CIdArrayDescriptor ia = (CIdArrayDescriptor)entry.getValue();
			for (int i=0; i<ia.idArray.size(); i++) {
				jsonString.append("" + ia.idArray.get(i));
				if (i < ia.idArray.size()-1)
					jsonString.append(",");
			}
			jsonString.append("]");
			jsonString.append("}");
			if (it.hasNext())
				jsonString.append(",");
		}
		jsonString.append("]");
		jsonString.append("}");
		jsonString.append("}");

		return jsonString.toString();
	}

	/*
	 * Return HashMap from JSON representation
	 * hashtable[id1: int] -> vector(id2: int)
	 */
	public static HashMap jsonToHashmapIdIdArray(String jsonHashmap) 
	{
		int i, j, id;
		JSONArray jsonArray = null;
		JSONArray jsonIdArray = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		
		HashMap hashmap = new HashMap();
		try 
		{
			jsonObject = new JSONObject(jsonHashmap).get("hashtable");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'hashtable' does not exist");
				return hashmap;
			}
			
			jsonArray = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("key"));
			
			if (jsonArray == null) {
				System.out.println("Unexpected keys!");
				return hashmap;
			}
			
			for (i=0; i<jsonArray.length(); i++) {
				jsonObject1 = jsonArray.getJSONObject(i);
				id = jsonObject1.getInt("id");
				ArrayList idArray = new ArrayList();
				// A missing "idArray" throws and ends the parse, while a value that is neither
				// array nor object, such as a bare number, leaves the key with an empty list.
				jsonIdArray = jsonConvertToArrayIfNeeded(jsonObject1.get("idArray"));
				if (jsonIdArray != null) {
					for (j=0; j<jsonIdArray.length(); j++) {
						// Each item is read with getInt and boxed into the ArrayList that the
						// CIdArrayDescriptor wraps.
						idArray.add(new Integer(jsonIdArray.getInt(j)));
					}
				}
				hashmap.put(id, new CIdArrayDescriptor(idArray));

			}
		}
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!" + e);
		}
		catch (Exception e) {
			System.out.println("Exception occured!");
		}
		return hashmap;
	}

	/*
	 * Return HashMap as a JSON string 
	 * hashtable[id1: int] -> id2: int
	 */
	public static String hashmapIdIdToJson(HashMap hashmap) 
	{
		Map.Entry entry;
		StringBuffer jsonString;
		Iterator it;
		
		jsonString = new StringBuffer();
		// Writes {"hashtable": {"key": [{"id": "3","value": {"id": 8}}]}} for {3:
		// CIdDescriptor(8)}; values must be CIdDescriptor.
		jsonString.append("{");
		jsonString.append("\"hashtable\": {");
		jsonString.append("\"key\": [");
		for (it=hashmap.entrySet().iterator(); it.hasNext(); ) { 
			entry = (Map.Entry)it.next();
			System.out.println(entry.getKey() + " = " + entry.getValue());
			jsonString.append("{");
			jsonString.append("\"id\": \"" + ((Integer)entry.getKey()).intValue() + "\",");
			jsonString.append("\"value\": {");
			CIdDescriptor ia = (CIdDescriptor)entry.getValue();
				jsonString.append("\"id\": " + ia.id);
			jsonString.append("}");
			jsonString.append("}");
			if (it.hasNext())
				jsonString.append(",");
		}
		jsonString.append("]");
		jsonString.append("}");
		jsonString.append("}");

		return jsonString.toString();
	}

	/*
	 * Return HashMap from JSON representation
	 * hashtable[id1: int] -> id2: int
	 */
	public static HashMap jsonToHashmapIdId(String jsonHashmap) 
	{
		int i;
		int key, value;
		JSONArray jsonArray1 = null;
		Object jsonObject = null;
		JSONObject jsonObject1 = null;
		JSONObject jsonObject2 = null;
		
		HashMap hashmap = new HashMap();
		try 
		{
			jsonObject = new JSONObject(jsonHashmap).get("hashtable");
			
			if (!(jsonObject instanceof JSONObject)) {
				System.out.println("'hashtable' does not exist");
				return hashmap;
			}
			
			jsonArray1 = jsonConvertToArrayIfNeeded(((JSONObject)jsonObject).get("key"));
			
			if (jsonArray1 == null) {
				System.out.println("Unexpected keys!");
				return hashmap;
			}
			
			for (i=0; i<jsonArray1.length(); i++) {
				jsonObject1 = jsonArray1.getJSONObject(i);
				key = jsonObject1.getInt("id");
				// The nested "value" must be an object carrying an id; no array wrapping is
				// applied here.
				jsonObject2 = jsonObject1.getJSONObject("value");
				value = jsonObject2.getInt("id");
				hashmap.put(key, new CIdDescriptor(value));
			}
		} 
		catch(org.json.JSONException e) {
			System.out.println("JSONException occured!");
		}
		catch (Exception e) {
			System.out.println("JSONException occured!");
		}
		return hashmap;
	}

	/*
	 * Return a JSON array as a string from a nodelist of integers 
	 */
	public static String integerNodeListToJsonArray(String arrayLabel, NodeList nodeList) 
	{
		// Produces a bare "label": [..] member, not a full JSON object, for the caller to place
		// inside one. Node values are inserted unquoted and unchecked, so the nodes should be text
		// or attribute nodes holding numbers; an element node has a null value and prints as null.
		StringBuffer jsonString = new StringBuffer();
		jsonString.append("\"" + arrayLabel + "\": [");
		for (int i=0; i<nodeList.getLength(); i++) {
			jsonString.append(nodeList.item(i).getNodeValue());
			if (i<nodeList.getLength()-1)
				jsonString.append(",");
		}
		jsonString.append("]");
		
		return jsonString.toString();
	}

	/*
	 * Return a JSON array as a string from a nodelist of strings 
	 */
	public static String stringNodeListToJsonArray(String arrayLabel, NodeList nodeList) 
	{
		StringBuffer jsonString = new StringBuffer();
		// Same fragment as integerNodeListToJsonArray with each value quoted; values are not
		// escaped, so a quote or backslash inside one would appear raw in the JSON.
		jsonString.append("\"" + arrayLabel + "\": [");
		for (int i=0; i<nodeList.getLength(); i++) {
			jsonString.append("\"" + nodeList.item(i).getNodeValue() + "\"");
			if (i<nodeList.getLength()-1)
				jsonString.append(",");
		}
		jsonString.append("]");
		
		return jsonString.toString();
	}


	/*
	 * Return vector of integers from a nodelist
	 * The returned structure is: Vector(int)
	 */
	public static Vector integerNodeListToVector(String xmlNodeList, NodeList nodeList) {
		int i;
		
		Vector vector = new Vector();
		for (i=0; i<nodeList.getLength(); i++) {
			// Each node value must parse as an int; a NumberFormatException reaches the caller.
			vector.add(Integer.parseInt(nodeList.item(i).getNodeValue()));
		}
		return vector;
	}


	/*
	 * Return Hashtables from a <list> XML file 
	 * Return: hashtable(String) -> String
	 */
	public static Hashtable xmlListToStringStringHashtable(String xmlList, String keyTag, String valueTag) {
			NodeList nlist1;
		int i;

		Hashtable hashtable = new Hashtable();
		// keyTag and valueTag name attributes of each child of the list element, so <list><e k="a"
		// v="1"/></list> with k and v gives {"a": "1"}. Every child must be an element holding
		// both attributes, and a repeated key keeps the last value.
		Document root = CXmlDocumentFactory.createXMLDoc(xmlList);
		Node node = CXmlDocumentFactory.getNode(root, "list");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return hashtable;
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			hashtable.put(node.getAttributes().getNamedItem(keyTag).getNodeValue(), node.getAttributes().getNamedItem(valueTag).getNodeValue());
		}
		return hashtable;
	}

	/*
	 * Return Vector from a <list> XML file 
	 * Return: vector(String)
	 */
	public static Vector xmlListToStringVector(String xmlList, String valueTag) {
			NodeList nlist1;
		int i;

		Vector vector = new Vector();
		// Collects the valueTag attribute of each child of the list element, in document order.
		Document root = CXmlDocumentFactory.createXMLDoc(xmlList);
		Node node = CXmlDocumentFactory.getNode(root, "list");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return vector;
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			vector.add(node.getAttributes().getNamedItem(valueTag).getNodeValue());
		}
		return vector;
	}

	/*
	 * Return String from a <list> XML file 
	 * Return: delimited(String)
	 */
	public static String xmlListToDelimitedString(String xmlList, String valueTag, String delimiter) {
			NodeList nlist1;
		int i;
		StringBuffer buff = new StringBuffer();

		// Joins the valueTag attributes with the delimiter only between them: values a, b, c with
		// ";" give "a;b;c". A list without children gives an empty string.
		Document root = CXmlDocumentFactory.createXMLDoc(xmlList);
		Node node = CXmlDocumentFactory.getNode(root, "list");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return buff.toString();
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			buff.append(node.getAttributes().getNamedItem(valueTag).getNodeValue());
			if (i != nlist1.getLength()-1)
				buff.append(delimiter);
		}
		return buff.toString();
	}

	
	/*
	 * Return Vector from a <list> XML file 
	 * Return: vector(int) in the form  <node attribute="98"/>
	 */
	public static Vector xmlListToIntegerVector(String xmlList, String idTag) {
		// A lower bound of 0 drops negative ids.
		return xmlListToIntegerVector(xmlList, idTag, 0);
	}
	public static Vector xmlListToIntegerVector(String xmlList, String idTag, int from) {
		int i, value;
		NodeList nlist1;

		Vector vector = new Vector();
		Document root = CXmlDocumentFactory.createXMLDoc(xmlList);
		Node node = CXmlDocumentFactory.getNode(root, "list");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return vector;
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			// Values below from are skipped: ids 5, -1 and 0 with from = 0 give [5, 0].
			value = Integer.parseInt(node.getAttributes().getNamedItem(idTag).getNodeValue());
			if (value >= from)
				vector.add(value);
		}
		return vector;
	}

	/*
	 * Return Vector from a <object> XML file 
	 * Return: vector(int) in the form  <node attribute="98"/>
	 */
	public static Vector xmlObjectsToIntegerVector(String xmlList, String idTag) {
		return xmlObjectsToIntegerVector(xmlList, idTag, 0);
	}
	public static Vector xmlObjectsToIntegerVector(String xmlList, String idTag, int from) {
		int i, value;
		NodeList nlist1;

		Vector vector = new Vector();
		Document root = CXmlDocumentFactory.createXMLDoc(xmlList);
		// Same as xmlListToIntegerVector, but the children are read from an objects element
		// instead of a list element.
		Node node = CXmlDocumentFactory.getNode(root, "objects");
		
		nlist1 = node.getChildNodes(); 
		if (nlist1 == null)
			return vector;
			
		for (i=0; i<nlist1.getLength(); i++) {
			node = nlist1.item(i);
			value = Integer.parseInt(node.getAttributes().getNamedItem(idTag).getNodeValue());
			if (value >= from)
				vector.add(value);
		}
		return vector;
	}

	
	/*
	 * Converts a XML string into a JSON string
	 */
	public static String xmlToJson(String xml) {
		// Defaults: not read-only, and converted with CXmlToJson.
		return xmlToJson(xml, false);
	}

	public static String xmlToJson(String xml, boolean readonlequestionnaire) {
		return xmlToJson(xml, readonlequestionnaire, true);
	}

	public static String xmlToJson(String xml, boolean readonlequestionnaire, boolean useXmlToJson)
	{
		// A null input returns null, not an error payload as the Node overload does.
		if (xml == null) {
			System.err.println("xmlToJson: couldn't convert Node to String");
			return null;
		}

		try {
			// useXmlToJson chooses between CXmlToJson and org.json's XML.toJSONObject; any
			// JSONException yields null.
			String json = ((useXmlToJson==true)?(CXmlToJson.toJSONObject(xml)):(XML.toJSONObject(xml))).toString();

			// The read-only rewrite runs on the JSON text here, after conversion, whereas the Node
			// overload applies it to the XML text before conversion.
			if (readonlequestionnaire)
				json = formToReadOnlyForm(json);
			
			return json;
		} 
		catch (org.json.JSONException e) {
			System.err.println("xmlToJson: invalid XML content: " + "Exception: " + e);
			return null;
		}
	}

	/*
	 * Helper: build a JSON result payload for error/success cases.
	 */
	private static String buildResultJson(int errorCode, String message) {
		// A negative errorCode produces a failure payload with an error field, anything else a
		// success payload without one: (-1, "x") gives
		// {"result":"failure","message":"x","error":-1}. The message is escaped because it sits
		// inside quotes.
		if (errorCode < 0) {
			return "{" +
				"\"result\":\"failure\"," +
				"\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\"," +
				"\"error\":" + errorCode +
				"}";
		} else {
			return "{" +
				"\"result\":\"success\"," +
				"\"message\":\"" + CTextUtils.escapeJsonValue(message) + "\""
				+
				"}";
		}
	}

	/*
	 * Converts a XML node into a JSON string
	 */
	public static String xmlToJson(Node node) {
		return xmlToJson(node, false);
	}

	public static String xmlToJson(Node node, boolean readonlequestionnaire) {
		return xmlToJson(node, readonlequestionnaire, true);
	}
	 
	public static String xmlToJson(Node node, boolean readonlequestionnaire, boolean useXmlToJson)
	{
		// This overload never returns null: a null node or any exception is reported as a failure
		// payload built by buildResultJson.
		if (node == null) {
			System.err.println("xmlToJson: couldn't convert Null XML to JSon");
			return buildResultJson(-1, "Server Error: couldn't convert Null XML to JSon");
		}

		try {
			// The node is serialized first, so formToReadOnlyForm can act on the literal
			// readOnly="false" attribute text before conversion.
			String xml = CXmlDocumentFactory.nodeToString(node, true);
			if (readonlequestionnaire)
				xml = formToReadOnlyForm(xml);

			String json = ((useXmlToJson==true)?(CXmlToJson.toJSONObject(xml)):(XML.toJSONObject(xml))).toString();
			
			return json;
		} 
		catch (Exception e) {
			System.err.println("xmlToJson: invalid XML content: " + "Exception: " + e);
			return buildResultJson(-1,  "xmlToJson: couldn't convert Node to JSon");
		}
	}

	/*
	 * Converts a JSON string into an XML string
	 */
	public static String jsonToXml(String json) {
		try {
			// Renders the parsed JSON back to XML through CXmlToJson; JSON that cannot be parsed
			// yields null.
			String xml = CXmlToJson.toString(new JSONObject(json));
			return xml;
		} 
		catch (org.json.JSONException e) {
			System.err.println("xmlToJson: invalid XML content: " + e);
			return null;
		}		
	}


	/*
	 * Moves the description attributes of the steps, parameters and checks into html <description> elements
	 * and removes the parameters and checks without description
	 */
	public static void testplanToReportNode(Node node) {		
		// Works on the DOM in place. A node whose type attribute is step, parameter or check must
		// carry a description attribute; its text is moved into a new <description> child holding
		// the HTML rendering as CDATA, so the markup is not parsed as XML.
		NamedNodeMap nnm = node.getAttributes();
		if (nnm != null) {
			Node n = nnm.getNamedItem("type");
			if (n != null) {
				if (n !=null && (n.getNodeValue().equals("step") || n.getNodeValue().equals("parameter") || n.getNodeValue().equals("check"))) {
					String s = node.getAttributes().getNamedItem("description").getNodeValue();
					// a <parameter> or <check> without description must be removed
					if (s.trim().length() == 0 && (n.getNodeValue().equals("parameter") || n.getNodeValue().equals("check"))) {
						// A parameter or check with a blank description is removed, and an
						// operator parent left without children is removed from its own parent
						// too; returning at once skips the now-detached subtree.
						Node parent = node.getParentNode();
						parent.removeChild(node);
						if (parent.getAttributes().getNamedItem("type").getNodeValue().equals("operator") && parent.getChildNodes().getLength()==0) {
							parent.getParentNode().removeChild(parent);
						}
						return;
					}						
					if ((((Element)node).hasAttribute("description")))
						((Element)node).removeAttribute("description");
						
					// conversion to html + clean image tagging
					CDATASection cdataNode = (node.getOwnerDocument()).createCDATASection(CConversionUtils.pseudoHtmlToHtml(s, false));
					Element descrNode = (node.getOwnerDocument()).createElement("description");
					descrNode.appendChild(cdataNode);
					node.appendChild(descrNode);
				}
			}
		}

		// Preorder traversal.
		NodeList children = node.getChildNodes();
		// Children are visited from last to first because the recursion may remove the current
		// child from the live NodeList, and a removal only shifts later indices, which this order
		// has already visited. The appended <description> child is visited too but has no type
		// attribute, so it is left unchanged.
		for (int i=children.getLength()-1; i>=0; i--)
			testplanToReportNode(children.item(i));
	}
	

	/*
	 * Converts a pseudo-html string into a html string
	 * A pseudo-html string contains bracketed tags such as [b]...[/b]
	 */
	public static String pseudoHtmlToHtml(String s, boolean bRemoveImages) {
		// Defaults: no keyword coloring, [img] tags converted (bResizeImage true), and not for
		// e-mail.
		return pseudoHtmlToHtml(s, bRemoveImages, false, true, false, null);
	}

	public static String pseudoHtmlToHtml(String s, boolean bRemoveImages, boolean bColorPdnl, boolean bResizeImage) {
		// Same defaults except that keyword coloring and image conversion are chosen by the
		// caller.
		return pseudoHtmlToHtml(s, bRemoveImages, bColorPdnl, bResizeImage, false, null);
	}

	public static String pseudoHtmlToHtml(String s, boolean bRemoveImages, boolean bColorPdnl, boolean bResizeImage, boolean bForEmails, String contentId) {
		// A null input yields an empty string. The order of steps matters: escaping, then
		// %parameter% coloring on the escaped text, bracket tags, keyword coloring, line-break
		// entities to <br/>, and finally [a] and [img] tags.
		if (s == null)
			return "";
			
		boolean bParam = false;
		// Escaping happens before any HTML is generated, so every later pattern works on the
		// escaped text; this is why line breaks are matched below as entities, in both the plain
		// and the &amp; forms.
		s = CTextUtils.escapeAttributeString(s);
		StringBuffer sBuf = new StringBuffer(s);
		// start and end are indexes into s, the unchanged escaped text, while insertions go into
		// sBuf; correction counts the characters already inserted, so an index in s maps to index
		// + correction in sBuf.
		int start = 0;
		int end = 0;
		int correction = 0;
		// colors the %parameters%
		for (int i=0; i<s.length(); i++) {
			// A '%' either opens a parameter, recording start, or closes the one already open.
			if (s.charAt(i) == '%') {
				if (bParam == false) {
					start = i;
					bParam = true;
				}
				else if (bParam == true) {
					// end is one past the closing '%'.
					end = 1+i;
					// "%20", "%2F" and "%2f" are not parameters
					if (!((s.charAt(start)=='%') && (s.charAt(start+1)=='2') && (s.charAt(start+2)=='0')) && 
						!((s.charAt(start)=='%') && (s.charAt(start+1)=='2') && (s.charAt(start+2)=='F')) && 
						!((s.charAt(start)=='%') && (s.charAt(start+1)=='2') && (s.charAt(start+2)=='f')))
						{
						// the inserted font tag is 22 characters long, the closing tag 7
						sBuf.insert(start + correction + 1, "<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PARAM)+"\">");
						// correction must equal the length of the opening tag just inserted, which
						// holds when the color is six hex digits. Trace for "a %p% b": start = 2,
						// end = 5; the opening tag goes in at 3, just after the first '%',
						// shifting 'p' to 25, and the closing tag goes in at 5 + 22 - 1 = 26, just
						// before the second '%'. The percent signs stay in the output.
						correction += 22;
						sBuf.insert(end + correction - 1, "</font>");
						correction += 7;
					}
					bParam = false;
				}
			}
			else if (bParam == true)
				try {
					// While a parameter is open, a space or an escaped line feed, carriage return
					// or tab cancels it. So "50% of 60%" colors nothing: the space after the first
					// '%' resets the state, and the second '%' opens a parameter that never
					// closes. Within five characters of the end the substring throws and the
					// exception is ignored, so only the space test applies there.
					if (s.charAt(i)==' ' ||
						s.substring(i, i+6).equals("&#010;") || s.substring(i, i+6).equals("&#013;") || s.substring(i, i+6).equals("&#009;"))
							bParam = false;
				}
				catch (java.lang.IndexOutOfBoundsException e) { }
		}
		s = sBuf.toString();
		
		// Inline tags map one to one; [pre] and [/pre] also swallow the whitespace after them.
		s = s.replaceAll("\\[b\\]", "<b>");
		s = s.replaceAll("\\[/b\\]", "</b>");
		s = s.replaceAll("\\[u\\]", "<u>");
		s = s.replaceAll("\\[/u\\]", "</u>");
		s = s.replaceAll("\\[i\\]", "<i>");
		s = s.replaceAll("\\[/i\\]", "</i>");
		s = s.replaceAll("\\[pre\\][\\s]*", "<pre>");
		s = s.replaceAll("\\[/pre\\][\\s]*", "</pre>");

		// line feeds and tabs following the tags are removed
		String crStr = "(\\x26\\x23013\\x3b|\\x26amp\\x3b\\x23013\\x3b)";
		String lfStr = "(\\x26\\x23010\\x3b|\\x26amp\\x3b\\x23010\\x3b)";
		String tabStr = "(\\x26\\x23009\\x3b|\\x26amp\\x3b\\x23009\\x3b)";
		// Whitespace and line-break entities after table and list tags are consumed here because
		// those entities become <br/> further down, which would otherwise put <br/> elements
		// between rows and cells.
		s = s.replaceAll("\\[table\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",	"<table>");
		// A closing table is always followed by a <br/>.
		s = s.replaceAll("\\[/table\\][\\s]*",			"</table><br/>");
		s = s.replaceAll("\\[th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"<th class=\"table_th\">");
		s = s.replaceAll("\\[/th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"</th>");
		s = s.replaceAll("\\[tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"<tr>");
		s = s.replaceAll("\\[/tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"</tr>");
		s = s.replaceAll("\\[td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"<td class=\"table_td\">");
		s = s.replaceAll("\\[/td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"</td>");
		
		s = s.replaceAll("\\[ul\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"<ul>");
		s = s.replaceAll("\\[/ul\\][\\s]*", 			"</ul>");
		s = s.replaceAll("\\[ol\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"<ol>");
		s = s.replaceAll("\\[/ol\\][\\s]*", 			"</ol>");
		s = s.replaceAll("\\[li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"<li>");
		s = s.replaceAll("\\[/li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"</li>");

		// Each color tag becomes a font tag whose hex color comes from CUtils; every closing color
		// tag maps to the same </font>.
		s = s.replaceAll("\\[firebrick\\]",		"<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_FIREBRICK)+"\">");
		s = s.replaceAll("\\[/firebrick\\]",	"</font>");
		s = s.replaceAll("\\[steelblue\\]",		"<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_STEELBLUE)+"\">");
		s = s.replaceAll("\\[/steelblue\\]",	"</font>");
		s = s.replaceAll("\\[chocolate\\]",		"<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_CHOCOLATE)+"\">");
		s = s.replaceAll("\\[/chocolate\\]",	"</font>");
		s = s.replaceAll("\\[darkseagreen\\]",	"<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_DARKSEAGREEN)+"\">");
		s = s.replaceAll("\\[/darkseagreen\\]", "</font>");
		s = s.replaceAll("\\[dimgray\\]",		"<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_DIMGRAY)+"\">");
		s = s.replaceAll("\\[/dimgray\\]",		"</font>");
		s = s.replaceAll("\\[goldenrod\\]",		"<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_GOLDENROD)+"\">");
		s = s.replaceAll("\\[/goldenrod\\]",	"</font>");
		s = s.replaceAll("\\[sienna\\]",		"<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_SIENNA)+"\">");
		s = s.replaceAll("\\[/sienna\\]",		"</font>");
		
		// header
		s = s.replaceAll("\\[h1\\]",			"<h1>");
		s = s.replaceAll("\\[/h1\\]",			"</h1>");
		s = s.replaceAll("\\[h2\\]",			"<h2>");
		s = s.replaceAll("\\[/h2\\]",			"</h2>");
		s = s.replaceAll("\\[h3\\]",			"<h3>");
		s = s.replaceAll("\\[/h3\\]",			"</h3>");
		s = s.replaceAll("\\[h4\\]",			"<h4>");
		s = s.replaceAll("\\[/h4\\]",			"</h4>");
		
		if (bColorPdnl) {
			String regexend = "( |&#010;|&amp;#010;|&#013;|&amp;#013;|&#009;|&amp;#009;)";
			String regexstrt = regexend;
			// The keywords testcase, do, check and and are colored only as whole words bounded by
			// a space or a line-break entity, or by the start or end of the text. This happens in
			// three passes: at the start, at the end, then in the middle. "check the value"
			// becomes a PDNL-colored "check" followed by " the value".
			s = s.replaceAll("^(testcase|do|check|and){1,1}" + regexend,							"<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">$1</font>$2");
			s = s.replaceAll(regexstrt + "(testcase|do|check|and){1,1}$",							"$1<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">$2</font>");
			s = s.replaceAll(regexstrt + "(testcase|do|check|and){1,1}" + regexend,					"$1<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">$2</font>$3");
		}
		
		// Two-entity pairs are replaced before single entities so that a CR LF or LF CR sequence
		// becomes one <br/>, not two; the &amp; forms cover line breaks that were escaped twice.
		s = s.replaceAll("&#013;&#010;",		"<br/>");
		s = s.replaceAll("&amp;#013;&amp;#010;","<br/>");
		s = s.replaceAll("&#010;&#013;",		"<br/>");
		s = s.replaceAll("&amp;#010;&amp;#013;","<br/>");
		s = s.replaceAll("&#013;",				"<br/>");
		s = s.replaceAll("&amp;#013;",			"<br/>");
		s = s.replaceAll("&#010;",				"<br/>");
		s = s.replaceAll("&amp;#010;",			"<br/>");
		
		// Anchors are handled before images; with bResizeImage false, [img] tags stay in the text.
		s = replacePseudoAnchors(s);
		if (bResizeImage) {
			// For e-mail output each image is referenced by a cid: name built from contentId;
			// otherwise replacePseudoImages writes file or resources URLs.
			if (!bForEmails)
				s = replacePseudoImages(s, bRemoveImages);
			else
				s = replacePseudoImagesInEmailContent(s, contentId);
		}

		return s;
	}


	/*
	 * Converts a html string into a pseudo-html string
	 */
	public static String htmlToPseudoHtml(String html) {
		// Reverses pseudoHtmlToHtml only for the forms it generates: th and td must carry exactly
		// the table_th and table_td classes, and <br/> becomes the &#010; entity. Font tags other
		// than the keyword coloring, such as %parameter% and color tags, are left in place.
		if (html == null)
			return "";
		html = html.replaceAll("<b>", "\\[b\\]");
		html = html.replaceAll("</b>", "\\[/b\\]");
		html = html.replaceAll("<u>", "\\[u\\]");
		html = html.replaceAll("</u>", "\\[/u\\]");
		html = html.replaceAll("<i>", "\\[i\\]");
		html = html.replaceAll("</i>", "\\[/i\\]");
		html = html.replaceAll("<pre>", "\\[pre\\]");
		html = html.replaceAll("</pre>", "\\[/pre\\]");
		html = html.replaceAll("<table>", "\\[table\\]");
		html = html.replaceAll("</table>", "\\[/table\\]");
		html = html.replaceAll("<tr>", "\\[tr\\]");
		html = html.replaceAll("</tr>", "\\[/tr\\]");
		html = html.replaceAll("<th class=\"table_th\">", "\\[th\\]");
		html = html.replaceAll("</th>", "\\[/th\\]");
		html = html.replaceAll("<td class=\"table_td\">", "\\[td\\]");
		html = html.replaceAll("</td>", "\\[/td\\]");
		
		html = html.replaceAll("<ul>", "\\[ul\\]");
		html = html.replaceAll("</ul>", "\\[/ul\\]");
		html = html.replaceAll("<ol>", "\\[ol\\]");
		html = html.replaceAll("</ol>", "\\[/ol\\]");
		html = html.replaceAll("<li>", "\\[li\\]");
		html = html.replaceAll("</li>", "\\[/li\\]");
		
		html = html.replaceAll("<br/>", "&#010;");
		html = html.replaceAll("<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">testcase</font>", "testcase");
		html = html.replaceAll("<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">do</font>", "do");
		html = html.replaceAll("<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">check</font>", "check");
		html = html.replaceAll("<font color=\"#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_PDNL)+"\">and</font>", "and");
		// Unescaping comes last, after the generated tags have been turned back into brackets, so
		// text that was escaped on the way in is restored.
		html = CTextUtils.unescapeAttributeString(html);
		return html;
	}





	// converts the html coming from third party tools into a pseudo-html string
	public static String thirdPartyHtmlToPseudoHtml(String html) {
		if (html == null)
			return "";
			
		// Drops everything up to and including the first <html> tag, across line breaks because of
		// (?s); the reluctant .*? stops at the first occurrence. Without an <html> tag nothing is
		// removed.
		html = html.replaceAll("(?s)^.*?<html>", "");
		html = html.replaceAll("</html>", "");
		html = html.replaceAll("<body>", "");
		html = html.replaceAll("</body>", "");

		html = html.replaceAll("<header>.*</header", "");
		
		// All font tags are dropped, whatever their attributes.
		html = html.replaceAll("<font [^>]*>", "");
		html = html.replaceAll("</font>", "");
		
		html = html.replaceAll("<b>", "\\[b\\]");
		html = html.replaceAll("</b>", "\\[/b\\]");
		html = html.replaceAll("<u>", "\\[u\\]");
		html = html.replaceAll("</u>", "\\[/u\\]");
		html = html.replaceAll("<i>", "\\[i\\]");
		html = html.replaceAll("</i>", "\\[/i\\]");
		html = html.replaceAll("<pre>", "\\[pre\\]");
		html = html.replaceAll("</pre>", "\\[/pre\\]");
		
		// For table, tr, th, td, ul, ol and li, only opening tags with attributes (a space after
		// the name) are matched; bare forms such as <td> are left as they are.
		html = html.replaceAll("<table [^>]*>", "\\[table\\]");
		html = html.replaceAll("</table>", "\\[/table\\]");
		
		html = html.replaceAll("<tr [^>]*>", "\\[tr\\]");
		html = html.replaceAll("</tr>", "\\[/tr\\]");

		html = html.replaceAll("<th [^>]*>", "\\[th\\]");
		html = html.replaceAll("</th>", "\\[/th\\]");
		html = html.replaceAll("<td [^>]*>", "\\[td\\]");
		html = html.replaceAll("</td>", "\\[/td\\]");
		
		html = html.replaceAll("<ul [^>]*>", "\\[ul\\]");
		html = html.replaceAll("</ul>", "\\[/ul\\]");
		html = html.replaceAll("<ol [^>]*>", "\\[ol\\]");
		html = html.replaceAll("</ol>", "\\[/ol\\]");
		html = html.replaceAll("<li [^>]*>", "\\[li\\]");
		html = html.replaceAll("</li>", "\\[/li\\]");
		
		html = html.replaceAll("<br/>", "&#010;");
		
		// The unescape runs last, as in htmlToPseudoHtml.
		return CTextUtils.unescapeAttributeString(html);
	}

	

	public static String pseudoHtmlToPlainTextFormatting(String field) {
		// Produces plain text: inline and color tags vanish, table cells are set off by dashed
		// rules, and list items start with "- ", so "[ul][li]a[/li][li]b[/li][/ul]" gives "- a\n-
		// b\n\n". Unlike pseudoHtmlToHtml, only one entity form per line break is matched here.
		field = field.replaceAll("\\[b\\]", "");
		field = field.replaceAll("\\[/b\\]", "");
		field = field.replaceAll("\\[u\\]", "");
		field = field.replaceAll("\\[/u\\]", "");
		field = field.replaceAll("\\[i\\]", "");
		field = field.replaceAll("\\[/i\\]", "");
		field = field.replaceAll("\\[pre\\][\\s]*", "");
		field = field.replaceAll("\\[/pre\\][\\s]*", "");
		
		// line feeds and tabs following the tags are removed
		String crStr = "(\\x26\\x23013\\x3b)";
		String lfStr = "(\\x26\\x23010\\x3b)";
		String tabStr = "(\\x26\\x23009\\x3b)";
		field = field.replaceAll("\\[table\\]",			"\n");
		field = field.replaceAll("\\[/table\\]",			"\n\n");
		field = field.replaceAll("\\[tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"----------------------------\n");
		field = field.replaceAll("\\[/th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"\n");
		field = field.replaceAll("\\[td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"----------------------------\n");
		field = field.replaceAll("\\[/td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"\n");
		field = field.replaceAll("\\[ul\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ul\\][\\s]*", 			"\n");
		field = field.replaceAll("\\[ol\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ol\\][\\s]*", 			"\n");
		field = field.replaceAll("\\[li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"- ");
		field = field.replaceAll("\\[/li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"\n");

		field = field.replaceAll("\\[firebrick\\]",		"");
		field = field.replaceAll("\\[/firebrick\\]",	"");
		field = field.replaceAll("\\[steelblue\\]",		"");
		field = field.replaceAll("\\[/steelblue\\]",	"");
		field = field.replaceAll("\\[chocolate\\]",		"");
		field = field.replaceAll("\\[/chocolate\\]",	"");
		field = field.replaceAll("\\[darkseagreen\\]",		"");
		field = field.replaceAll("\\[/darkseagreen\\]", 	"");
		field = field.replaceAll("\\[dimgray\\]",			"");
		field = field.replaceAll("\\[/dimgray\\]",		"");
		field = field.replaceAll("\\[goldenrod\\]",		"");
		field = field.replaceAll("\\[/goldenrod\\]",		"");
		field = field.replaceAll("\\[sienna\\]",			"");
		field = field.replaceAll("\\[/sienna\\]",		"");
		// Removes font tags left by an earlier HTML rendering, as long as the color is written in
		// hex.
		field = field.replaceAll("<font color=\"#[0123456789abcdefABCDEF]*\">", "");
		field = field.replaceAll("</font>", "");
		return field;
	}

	public static String pseudoHtmlToJiraFormatting(String field) {
		// Maps to Jira wiki markup: *bold*, +underline+, _italic_, {noformat} blocks and
		// {color:...} spans.
		field = field.replaceAll("\\[b\\]", "*");
		field = field.replaceAll("\\[/b\\]", "*");
		field = field.replaceAll("\\[u\\]", "+");
		field = field.replaceAll("\\[/u\\]", "+");
		field = field.replaceAll("\\[i\\]", "_");
		field = field.replaceAll("\\[/i\\]", "_");
		field = field.replaceAll("\\[pre\\][\\s]*", "{noformat}");
		field = field.replaceAll("\\[/pre\\][\\s]*", "{noformat}");
		
		// line feeds and tabs following the tags are removed
		String crStr = "(\\x26\\x23013\\x3b)";
		String lfStr = "(\\x26\\x23010\\x3b)";
		String tabStr = "(\\x26\\x23009\\x3b)";
		// Header and data cells both end in "|" and each row starts with one, so
		// "[table][tr][th]A[/th][th]B[/th][/tr][tr][td]1[/td][td][/td][/tr][/table]" becomes
		// "\n|A|B|\n|1||\n\n\n". The empty-cell fill at the end then turns "||" into "|-|".
		field = field.replaceAll("\\[table\\]",			"\n");
		field = field.replaceAll("\\[/table\\]",			"\n\n");
		field = field.replaceAll("\\[th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"");
		field = field.replaceAll("\\[/th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"|");
		field = field.replaceAll("\\[td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"");
		field = field.replaceAll("\\[/td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"|");
		field = field.replaceAll("\\[tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"|");
		field = field.replaceAll("\\[/tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"\n");
		field = field.replaceAll("\\[ul\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ul\\][\\s]*", 			"");
		field = field.replaceAll("\\[ol\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ol\\][\\s]*", 			"");
		field = field.replaceAll("\\[li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"# ");
		field = field.replaceAll("\\[/li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"\n");

		field = field.replaceAll("\\[firebrick\\]",		"{color:red}");
		field = field.replaceAll("\\[/firebrick\\]",	"{color}");
		field = field.replaceAll("\\[steelblue\\]",		"{color:blue}");
		field = field.replaceAll("\\[/steelblue\\]",	"{color}");
		field = field.replaceAll("\\[chocolate\\]",		"{color:orange}");
		field = field.replaceAll("\\[/chocolate\\]",	"{color}");
		field = field.replaceAll("\\[darkseagreen\\]",		"{color:green}");
		field = field.replaceAll("\\[/darkseagreen\\]", 	"{color}");
		field = field.replaceAll("\\[dimgray\\]",			"{color:gray}");
		field = field.replaceAll("\\[/dimgray\\]",		"{color}");
		field = field.replaceAll("\\[goldenrod\\]",		"{color:orange}");
		field = field.replaceAll("\\[/goldenrod\\]",		"{color}");
		field = field.replaceAll("\\[sienna\\]",			"{color:orange}");
		field = field.replaceAll("\\[/sienna\\]",		"{color}");
		field = field.replaceAll("<font color=\"#[0123456789abcdefABCDEF]*\">", "");
		field = field.replaceAll("</font>", "");
		// fills the empty cells
		field = field.replaceAll("\\|\\|", "|-|");
		return field;
	}

	public static String jiraToPseudoHtmlFormating(String field, boolean removeImages) {
		// Jira text is returned as given; removeImages is not read.
		return field;
	}	
	
	/**
	 * Converts a pseudo-html string into Redmine formatting
	 */
	public static String pseudoHtmlToRedmineFormatting(String field) {
		// Only inline, pre and list tags are converted; table and color bracket tags stay in the
		// text, and list items are numbered with "# ".
		field = field.replaceAll("\\[b\\]", "*");
		field = field.replaceAll("\\[/b\\]", "*");
		field = field.replaceAll("\\[u\\]", "+");
		field = field.replaceAll("\\[/u\\]", "+");
		field = field.replaceAll("\\[i\\]", "_");
		field = field.replaceAll("\\[/i\\]", "_");
		field = field.replaceAll("\\[pre\\][\\s]*", "<pre>");
		field = field.replaceAll("\\[/pre\\][\\s]*", "</pre>");

		// line feeds and tabs following the tags are removed
		String crStr = "(\\x26\\x23013\\x3b)";
		String lfStr = "(\\x26\\x23010\\x3b)";
		String tabStr = "(\\x26\\x23009\\x3b)";
		field = field.replaceAll("\\[ul\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ul\\][\\s]*", 			"");
		field = field.replaceAll("\\[ol\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ol\\][\\s]*", 			"");
		field = field.replaceAll("\\[li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"# ");
		field = field.replaceAll("\\[/li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"\n");

		field = field.replaceAll("<font color=\"#[0123456789abcdefABCDEF]*\">", "");
		field = field.replaceAll("</font>", "");
		return field;
	}

	/**
	 * Converts Redmine formatting into a pseudo-html string
	 */
	public static String redmineToPseudoHtmlFormating(String field, boolean removeImages) {
		// Each marker pair becomes a bracket pair through replaceDelimitedPairs: "*a* and *b*"
		// gives "[b]a[/b] and [b]b[/b]", and an unpaired marker wraps everything up to the end of
		// the text. removeImages is not read.
		field = replaceDelimitedPairs(field, "*", "*", "[b]", "[/b]");
		field = replaceDelimitedPairs(field, "+", "+", "[u]", "[/u]");
		field = replaceDelimitedPairs(field, "_", "_", "[i]", "[/i]");
		field = replaceDelimitedPairs(field, "<pre>", "</pre>", "[pre]", "[/pre]");
		return field;
	}


	/**
	 * Converts a pseudo-html string into Trac formatting
	 */
	public static String pseudoHtmlToTracFormatting(String field) {
		// Trac wiki markup uses ''' for bold, '' for italic and backticks for monospace; underline
		// has no counterpart and is dropped. Color tags become span macros whose closing " )]]"
		// ends the macro call.
		field = field.replaceAll("\\[b\\]", "'''");
		field = field.replaceAll("\\[/b\\]", "'''");
		field = field.replaceAll("\\[u\\]", "");
		field = field.replaceAll("\\[/u\\]", "");
		field = field.replaceAll("\\[i\\]", "''");
		field = field.replaceAll("\\[/i\\]", "''");
		field = field.replaceAll("\\[pre\\][\\s]*", "`");
		field = field.replaceAll("\\[/pre\\][\\s]*", "`");

		// line feeds and tabs following the tags are removed
		String crStr = "(\\x26\\x23013\\x3b)";
		String lfStr = "(\\x26\\x23010\\x3b)";
		String tabStr = "(\\x26\\x23009\\x3b)";
		field = field.replaceAll("\\[table\\]",			"\n");
		field = field.replaceAll("\\[/table\\]",			"\n\n");
		// Every row and cell edge becomes "|", so a cell opening right after a row opening yields
		// "||", the Trac cell separator.
		field = field.replaceAll("\\[tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"|");
		field = field.replaceAll("\\[/tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"|\n");
		field = field.replaceAll("\\[th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"|");
		field = field.replaceAll("\\[/th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"|");
		field = field.replaceAll("\\[td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"|");
		field = field.replaceAll("\\[/td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"|");

		field = field.replaceAll("\\[ul\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ul\\][\\s]*", 			"");
		field = field.replaceAll("\\[ol\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ol\\][\\s]*", 			"");
		field = field.replaceAll("\\[li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"* ");
		field = field.replaceAll("\\[/li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"\n");

		field = field.replaceAll("\\[firebrick\\]",		"[[span(style=color: #"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_FIREBRICK)+", ");
		field = field.replaceAll("\\[/firebrick\\]",	" )]]");
		field = field.replaceAll("\\[steelblue\\]",		"[[span(style=color: #"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_STEELBLUE)+", ");
		field = field.replaceAll("\\[/steelblue\\]",	" )]]");
		field = field.replaceAll("\\[chocolate\\]",		"[[span(style=color: #"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_CHOCOLATE)+", ");
		field = field.replaceAll("\\[/chocolate\\]",	" )]]");
		field = field.replaceAll("\\[darkseagreen\\]",		"[[span(style=color: #"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_DARKSEAGREEN)+", ");
		field = field.replaceAll("\\[/darkseagreen\\]", 	" )]]");
		field = field.replaceAll("\\[dimgray\\]",			"[[span(style=color: #"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_DIMGRAY)+", ");
		field = field.replaceAll("\\[/dimgray\\]",		" )]]");
		field = field.replaceAll("\\[goldenrod\\]",		"[[span(style=color: #"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_GOLDENROD)+", ");
		field = field.replaceAll("\\[/goldenrod\\]",		" )]]");
		field = field.replaceAll("\\[sienna\\]",			"[[span(style=color: #"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_SIENNA)+", ");
		field = field.replaceAll("\\[/sienna\\]",		" )]]");

		field = field.replaceAll("<font color=\"#[0123456789abcdefABCDEF]*\">", "");
		field = field.replaceAll("</font>", "");
		return field;
	}


	/**
	 * Converts Trac formatting into a pseudo-html string
	 */
	public static String tracToPseudoHtmlFormating(String field, boolean removeImages) {
		// ''' is converted before '' because '' would also match inside each ''' and leave a stray
		// quote: run first on "'''x'''" it would give "[i]'x[/i]'", whereas this order gives
		// "[b]x[/b]".
		field = replaceDelimitedPairs(field, "'''", "'''", "[b]", "[/b]");
		field = replaceDelimitedPairs(field, "''", "''", "[i]", "[/i]");
		field = replaceDelimitedPairs(field, "`", "`", "[pre]", "[/pre]");
		return field;
	}


	/**
	 * Converts a pseudo-html string into Gitlab markdown
	 */
	public static String pseudoHtmlToGitlabFormatting(String field) {

		// escape "<" and ">"
		field = field.replaceAll("\\<", "&lt;");
		// Escaping < and > comes before any span or <br> is generated, so only markup typed by the
		// user is escaped.
		field = field.replaceAll("\\>", "&gt;");
		
		// Spaces just inside the markers are moved outside because markdown does not treat "**
		// x**" as emphasis: "[b] x [/b]" gives "**x** ".
		field = field.replaceAll("\\[b\\][\\x20]*", "**");
		field = field.replaceAll("[\\x20]*\\[/b\\]", "** ");
		field = field.replaceAll("\\[u\\]", "");
		field = field.replaceAll("\\[/u\\]", "");
		field = field.replaceAll("\\[i\\][\\x20]*", "*");
		field = field.replaceAll("[\\x20]*\\[/i\\]", "* ");
		// #not_replacable_lf# stands for a line feed that replaceLineFeed must not touch; the
		// markers become real line feeds only after it has run.
		field = field.replaceAll("\\[pre\\][\\s]*", "#not_replacable_lf#```#not_replacable_lf#");
		field = field.replaceAll("\\[/pre\\][\\s]*", "#not_replacable_lf#```#not_replacable_lf##not_replacable_lf#" + "\n");

		// converts each [table]...[/table]
		int pos = 0;
		while (true)
		{
			// Each [table]...[/table] block is rendered by pseudoHtmlTableToGitlabTable. p2 is
			// searched from p1 + 8 so the closing tag must follow the opening one. String.replace
			// swaps every identical copy of the block at once, and restarting at p1 + 1 moves past
			// it because the rendered text holds no [table] tag.
			int p1 = field.indexOf("[table]", pos);
			int p2 = field.indexOf("[/table]", p1+8);	// 8 because "[/table]"
			if (p1 < 0 || p2 < 0)
				break;
			String table = field.substring(p1, p2+8);
			field = field.replace(table, pseudoHtmlTableToGitlabTable(table));
			pos = p1+1;
		}

		// line feeds and tabs following the tags are removed
		String crStr = "(\\r)";
		String lfStr = "(\\n)";
		String tabStr = "(\\t)";
		// Row and cell tags outside a [table] block are turned into pipe rows ending in <br>.
		field = field.replaceAll("\\[th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"");
		field = field.replaceAll("\\[/th\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"|");
		field = field.replaceAll("\\[td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"");
		field = field.replaceAll("\\[/td\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*",		"|");
		field = field.replaceAll("\\[tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", "|");
		field = field.replaceAll("\\[/tr\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", "<br>");
		field = field.replaceAll("\\[ul\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ul\\][\\s]*", 			"#not_replacable_lf#");
		field = field.replaceAll("\\[ol\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"");
		field = field.replaceAll("\\[/ol\\][\\s]*", 			"#not_replacable_lf#");
		field = field.replaceAll("\\[li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"* ");
		field = field.replaceAll("\\[/li\\](\\s|" + crStr + "|" + lfStr + "|" + tabStr + ")*", 		"#not_replacable_lf#");

		field = field.replaceAll("\\[firebrick\\]",		"<span style='color:#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_FIREBRICK)+"'>");
		field = field.replaceAll("\\[/firebrick\\]",	"</span>");
		field = field.replaceAll("\\[steelblue\\]",		"<span style='color:#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_STEELBLUE)+"'>");
		field = field.replaceAll("\\[/steelblue\\]",	"</span>");
		field = field.replaceAll("\\[chocolate\\]",		"<span style='color:#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_CHOCOLATE)+"'>");
		field = field.replaceAll("\\[/chocolate\\]",	"</span>");
		field = field.replaceAll("\\[darkseagreen\\]",		"<span style='color:#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_DARKSEAGREEN)+"'>");
		field = field.replaceAll("\\[/darkseagreen\\]", 	"</span>");
		field = field.replaceAll("\\[dimgray\\]",			"<span style='color:#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_DIMGRAY)+"'>");
		field = field.replaceAll("\\[/dimgray\\]",		"</span>");
		field = field.replaceAll("\\[goldenrod\\]",		"<span style='color:#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_GOLDENROD)+"'>");
		field = field.replaceAll("\\[/goldenrod\\]",		"</span>");
		field = field.replaceAll("\\[sienna\\]",			"<span style='color:#"+CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_SIENNA)+"'>");
		field = field.replaceAll("\\[/sienna\\]",		"</span>");
		
		
		// Font tags from an earlier HTML rendering are removed, as in the other formatters.
		field = field.replaceAll("<font color=\"#[0123456789abcdefABCDEF]*\">", "");
		field = field.replaceAll("</font>", "");

		// insert "<br>" and an empty line before each line feed not preceded by "|"
		field = replaceLineFeed(field, "<br>\n\n");
		
		// restore the protected line feeds
		field = field.replaceAll("#not_replacable_lf#", "\n");
		// fills the empty cells
		field = field.replaceAll("\\|[\\x20]*\\|", "|-|");
		
		return field;
	}

	// inserts the substitute string before each line feed not preceded by "|"
	public static String replaceLineFeed(String genuineString, String substituteString)
	{
		// (?<!\|) spares line feeds that end a table row, and \r?\n treats CR LF as one break. The
		// break is kept after the substitute, so with "<br>\n\n" the text "a\nb" becomes
		// "a<br>\n\n\nb", while "|\nx" is unchanged.
		return genuineString.replaceAll("(?<!\\|)(\\r?\\n)", substituteString + "$1");
	}
	
	public static String pseudoHtmlTableToGitlabTable(String pseudoHtmlTable)
	{
		// Splitting on [tr] puts the text before the first row into the first item; it is usually
		// blank and is then skipped below.
		String[] trs = pseudoHtmlTable.replaceAll("\\[table\\]", "").replaceAll("\\[/table\\]", "").split("\\Q[tr]\\E");
		StringBuilder tableContent = new StringBuilder();
		
		final String lfControl = "#not_replacable_lf#";
		
		// Three protected line feeds before and after the table separate it from the surrounding
		// text once the markers are restored.
		tableContent.append(lfControl).append(lfControl).append(lfControl);
		boolean firstRow = true;
		boolean validTable = false;
		String[] tds;
		String newTrRow;
		for (String trRow : trs)
		{
			if (trRow.trim().length() > 0)
			{
				if (trRow.contains("[th]"))
					validTable = true;
				// Cells are split on both [th] and [td]; the first piece is whatever precedes the
				// first cell and is skipped through firstTd, so pos = tds.length - 1 is the cell
				// count.
				tds = trRow.split("\\Q[th]\\E|\\Q[td]\\E");
				newTrRow = "";
				int pos = tds.length - 1;	// number of cells
				boolean firstTd = true;
				for (String td : tds)
				{
					// Only the first closing tag of each cell is removed; a row's trailing [/tr]
					// stays in its last cell until the replaceFirst after the loop.
					td = td.replaceFirst("\\Q[/th]\\E", "").replaceFirst("\\Q[/td]\\E", "").trim();
					if (firstTd == false)
						newTrRow = newTrRow + "| " + td + " ";
					firstTd = false;
				}
				if (newTrRow.length()>0)
				{
					newTrRow = newTrRow + "|";
					// Trace for
					// "[table][tr][th]A[/th][th]B[/th][/tr][tr][td]1[/td][td]2[/td][/tr][/table]":
					// the first row builds "| A | B[/tr] |" and becomes "| A | B |", the separator
					// "| --- | --- |" follows, and the second row gives "| 1 | 2 |". Each line
					// ends in a protected line feed.
					tableContent.append(newTrRow.replaceFirst("\\Q[/tr]\\E", "")).append(lfControl);
				}
				// header separator after the first row
				if ((firstRow == true) && (validTable == true))
				{
					// The header separator is written only after the first non-blank row, and only
					// if that row has a [th] cell, since validTable can only have become true
					// there; a table whose first row uses [td] gets none.
					for(int i=0; i<pos; i++)
						tableContent.append("| --- ");
					if (tds.length > 0)
						tableContent.append("|" + lfControl);
				}
				firstRow = false;
			}
		}
		tableContent.append(lfControl).append(lfControl).append(lfControl);
		
		return tableContent.toString();
		
	}
	
	
	/**
	 * Converts Gitlab markdown into a pseudo-html string
	 */
	public static String gitlabToPseudoHtmlFormating(String field, boolean removeImages) {

		// Emoji shortcodes become bracket tokens, and <br> becomes a real line feed, before the
		// marker pairs are converted.
		field = field.replaceAll(":white_check_mark:", "[CHECK]");
		field = field.replaceAll(":clapper:", "[CLAP]");
		field = field.replaceAll(":bulb:", "[BULB]");
		field = field.replaceAll(":tada:", "[TADA]");
		field = field.replaceAll(":book:", "[BOOK]");
		field = field.replaceAll("<br>", "\n");

		// Heading markers run until the next line feed. Longer markers go first because "##" would
		// also match inside "###" and "####", and likewise "***" before "**": "## T\nx" gives
		// "[b][u] T[/u][/b]\nx", with the line feed kept.
		field = replaceDelimitedPairs(field, "####", "\n", "[i]", "[/i]");	// accentué
		field = replaceDelimitedPairs(field, "###", "\n", "[u]", "[/u]");	// souligné
		field = replaceDelimitedPairs(field, "##", "\n", "[b][u]", "[/u][/b]");	// souligné gras
		field = replaceDelimitedPairs(field, "***", "***", "[b][i]", "[/i][/b]");	// gras italique
		field = replaceDelimitedPairs(field, "**", "**", "[b]", "[/b]");	// gras	
		field = replaceDelimitedPairs(field, "_", "_", "[i]", "[/i]");	// accentué
		return field;
	}


	// replaces each startBrace...endBrace pair by startTag...endTag
	private static String replaceDelimitedPairs(String field, String startBrace, String endBrace, String startTag, String endTag) {
		String s1, s2, s4;

		// After each replacement the search restarts from index 0, so the loop only ends because
		// the tags contain no copy of startBrace. Trace for "a *b* c" with "*": startPos 2 and
		// endPos 4 give "a " + "[b]" + "b" + "[/b]" + " c". Without a closing brace, the pair
		// extends to the end of the text.
		int startPos = field.indexOf(startBrace);
		int endPos = 0;
		while (startPos >= 0) {
			endPos = field.indexOf(endBrace, startPos+startBrace.length());
			if (endPos < 0)
				endPos = field.length();
			s2 = field.substring(startPos+startBrace.length(), endPos);
			s1 = field.substring(0, startPos);
			// A "\n" end brace is not consumed, so the line feed after a heading survives;
			// Math.min keeps the start index inside the text when the pair ran to the end.
			s4 = field.substring(Math.min(endPos+(endBrace.equals("\n")?0:endBrace.length()), field.length()), field.length());
			field = s1+startTag+s2+endTag+s4;
			startPos = field.indexOf(startBrace, 0);
		}
		return field;
	}

	/**
	 * Converts the line feeds of a third party rich text into <br/> tags
	 */
	public static String thirdPartyRichTextToMultilineHtml(String field) {
		if (field == null)
			return "";
		// Two-character pairs go first so that CR LF or LF CR produces one <br/>, not two.
		field = field.replaceAll("\r\n", "<br/>");
		field = field.replaceAll("\n\r", "<br/>");
		field = field.replaceAll("\r", "<br/>");
		field = field.replaceAll("\n", "<br/>");
		return field;
	}


	/*
	 * Converts a pseudo-html string into a html string, handling pseudo-html tags such as [a]...[/a]
	 */
	public static String replacePseudoAnchors(String s)
	{
		// Only the first [a] and the first [/a] are considered, so if the first [/a] comes before
		// the first [a], nothing in the text is converted. start < end - 4 needs at least two
		// characters between the tags, so "[a]x[/a]" is left as it is.
		int start = s.indexOf("[a]");
		int end = s.indexOf("[/a]");
		if ((start >= 0) && (end >= 0) && (start < end-4)) {
			String link = s.substring(start+"[a]".length(), end);
			boolean validLink = true;
			if (CTextUtils.indexOfRegex(link, "^(http://|https://|ftp://|file://///|file:///|slack://)[A-Za-z0-9][A-Za-z0-9\\-\\.\\x2f\\x3f\\x3d\\x26\\x3a\\x5f]*[A-Za-z0-9\\x2f]{1,}(\\x3a[0-9]{1,5}){0,1}$") < 0) {
				System.err.println("invalid url: " + link);
				validLink = false;
				if (!link.startsWith("http://") && !link.startsWith("https://") && !link.startsWith("ftp://") && !link.startsWith("file://///") && !link.startsWith("file:///") && !link.startsWith("slack://")) {
					String link2 = "http://"+link;
					if (CTextUtils.indexOfRegex(link2, "^(http://|https://|ftp://|file://///|file:///|slack://)[A-Za-z0-9][A-Za-z0-9\\-\\.\\x2f\\x3f\\x3d\\x26\\x3a\\x5f]*[A-Za-z0-9\\x2f]{1,}(\\x3a[0-9]{1,5}){0,1}$") < 0)
						System.err.println("invalid url: " + link2);
					else {
						link = link2;
						validLink = true;
					}
				}
			}
			String s1 = s.substring(0, start);
			String s2 = s.substring(end+"[/a]".length(), s.length());
			// A valid link becomes an anchor showing the link as its text, and an invalid one
			// keeps its text without the tags; either way the recursion then converts the next [a]
			// pair.
			if (validLink)
				s = replacePseudoAnchors(s1+"<a href=\""+link+"\">"+link+"</a>"+s2);
			else
				s = replacePseudoAnchors(s1+link+s2);
		}
		return s;
	}

	/*
	 * helper function for replacePseudoImages
	 * Builds the <img> tag, limiting the displayed width to IMAGE_MAX_WIDTH
	*/
	private static String buildImageTag(File image) {
		// Images wider than IMAGE_MAX_WIDTH get explicit width and height that keep the aspect
		// ratio: 1200 x 800 gives a ratio of 0.5, so width=600 height=400. Narrower images,
		// unreadable files and formats ImageIO cannot decode get no size attributes, but the tag
		// still points at the file.
		String htmlAttr = "";
		try {
			final BufferedImage bufImg = ImageIO.read(image);
			if (bufImg == null)
				throw new IOException("unsupported image format");
			int width = bufImg.getWidth();
			int height = bufImg.getHeight();
			int newWidth = width;
			int newHeight = height;
			double ratio = 1.0;
			if (width > CConversionUtils.IMAGE_MAX_WIDTH) {
				ratio = CConversionUtils.IMAGE_MAX_WIDTH / (double)width;
				newWidth = CConversionUtils.IMAGE_MAX_WIDTH;
				newHeight = (int)Math.round(height * ratio);
				htmlAttr = "width=" + newWidth + " height=" + newHeight + " ";
			}
		}
		catch (IOException io) {
			System.err.println("Error: unable to resize image!");
		}

		try {
			// The src is the file URL of the image; the unknown-image icon replaces it only when
			// that URL cannot be formed.
			final URL imgURL = image.toURI().toURL();
			return "<img "+htmlAttr+"src=\""+imgURL+"\"/>";
		}
		catch (MalformedURLException mue) {
			return "<img src=\"resources/IconUnknown.gif\"/>";			
		}
	}


	/*
	 * Converts the pseudo-html tags [img]...[/img] into html <img> tags
	 */
	public static String replacePseudoImages(String s, boolean bRemoveImages)
	{
		// One [img] pair is handled per call, then the method recurses on the rewritten text; the
		// generated <img> holds no [img] tag, so each call consumes one pair. The start < end - 4
		// test rejects a closing tag that precedes the opening one.
		int start = s.indexOf("[img]");
		int end = s.indexOf("[/img]");
		if ((start >= 0) && (end >= 0) && (start < end-4)) {
			String img = s.substring(start+"[img]".length(), end);
			String s1 = s.substring(0, start);
			String s2 = s.substring(end+"[/img]".length(), s.length());
			// With bRemoveImages, the name is resolved as a file in a fixed sub-folder of
			// java.io.tmpdir and embedded by file URL. Otherwise a relative resources/ URL with
			// the name URL-escaped is written without opening any file.
			if (bRemoveImages) {
				File image = new File(System.getProperty("java.io.tmpdir") + "/xstudio/_xstudio_tmp/" + img);
				if (image.exists()) {
					s = s1 + buildImageTag(image) + s2;

				} else {
					System.out.println("-----------------------------------------------------------------------------");
					System.out.println("Embedded image not found: \"" + image.getAbsolutePath() + "\"");
					System.out.println("This can happens if the user manually modified YYY in the tag [img]XXX_YYY[/img] in a rich-text field");
					System.out.println("-----------------------------------------------------------------------------");

					boolean imageFound = false;

					// Names are expected as <id>_<rest>. When the exact file is missing, any file
					// in the same folder whose name starts with the same numeric id and an
					// underscore is used; if several match, the last one listed wins, since each
					// match rewrites s from the same s1 and s2. A non-numeric prefix, a missing
					// folder or any other error falls back to the unknown-image icon.
					String linkedElementId = image.getName().split("_")[0];
					System.out.println("In this case, we can try to find the image relying only on its id: " + linkedElementId);

					try {
						// the prefix must be a numeric id
						Integer.parseInt(linkedElementId);
						File imageFolder = image.getParentFile();
						System.out.println("Parent folder: " + imageFolder.getAbsolutePath());

						for (File file : imageFolder.listFiles()) {
							if (file.isFile() && file.getName().startsWith(linkedElementId + "_")) {
								System.out.println("Alternative image found: " + file.getName());
								imageFound = true;
								s = s1 + buildImageTag(file) + s2;
							}
						}
						if (!imageFound)
							s = s1 + "<img src=\"resources/IconUnknown.gif\"/>" + s2;
					}
					catch (NumberFormatException nfe) {
						System.out.println("NFE");
						s = s1 + "<img src=\"resources/IconUnknown.gif\"/>" + s2;
					}
					catch (java.lang.NullPointerException npe) {
						System.out.println("NPE");
						s = s1 + "<img src=\"resources/IconUnknown.gif\"/>" + s2;
					}
					catch (Exception e) {
						System.out.println("E");
						s = s1 + "<img src=\"resources/IconUnknown.gif\"/>" + s2;
					}
				}
			} else {
				String htmlAttr = "";
				s = s1+"<img "+htmlAttr+"src=\"resources/"+CTextUtils.escapeURLString(img)+"\"/>"+s2;
				
			}
			s = replacePseudoImages(s, bRemoveImages);
		}
		return s;
	}


	public static String replacePseudoImagesInEmailContent(String s, String contentId)
	{
		// Same one-pair-per-call recursion as replacePseudoImages, but a found image is referenced
		// as cid: followed by contentId and the numeric prefix of its file name: file 42_shot.png
		// with contentId "img" gives src="cid:img42". A missing file gets the unknown-image icon.
		int start = s.indexOf("[img]");
		int end = s.indexOf("[/img]");
		if ((start >= 0) && (end >= 0) && (start < end-4)) {
			String img = s.substring(start+"[img]".length(), end);
			String s1 = s.substring(0, start);
			String s2 = s.substring(end+"[/img]".length(), s.length());
			
			File image = new File(System.getProperty("java.io.tmpdir") + "/xstudio/_xstudio_tmp/" + img);
			if (image.exists()) {
				
				String imgFile = image.getName();
				String[] split = imgFile.split("_");
				String realId = split[0];
				
				s = s1+"<img src=\"cid:"+contentId+realId+"\"/>"+s2;
				
			} else {
				s = s1+"<img src=\"resources/IconUnknown.gif\"/>"+s2;
			}
			
			s = replacePseudoImagesInEmailContent(s, contentId);
		}
		return s;
	}	
	
	/*
	 * Converts a html string into a pseudo-html string
	 * replaceBack.. means Html tag to Pseudo-Html tag
	 */
	public static String replaceBackPseudoImages(String str)
	{
		String img;
		int start = -1;
		int startToFind = -1;
		// The pattern finds the first "<img " (its greedy .* does not cross line ends), and the
		// src value starts after the first " src=\"" that follows it. The value ends at the first
		// "\"/>" in the text, and only its last path segment is kept, so <img width=600 height=400
		// src="file:/dir/42_a.png"/> becomes [img]42_a.png[/img].
		Matcher mtch = Pattern.compile("\\<img (.)*src=\"").matcher(str);
		if (mtch.find()) {
			start = mtch.start();
			startToFind = str.indexOf(" src=\"", start+1);
		}
		int end = str.indexOf("\"/>");
		// The recursion converts the next <img> tag; when none remains, or the first "\"/>" lies
		// before or too close to the tag, the text is returned unchanged.
		if ((start >= 0) && (end >= 0) && (start < end-7)) {
			img = str.substring(startToFind+" src=\"".length(), end);
			String s1 = str.substring(0, start);
			String s2 = str.substring(end+"\"/>".length(), str.length());
			String[] ss = img.split("/");
			String s = replaceBackPseudoImages(s1+"[img]"+ss[ss.length-1]+"[/img]"+s2);
			return s;
		}
		return str;
	}


	public static String removeFontAndImages(String text) {
		// Images go back to [img] tags before the hex-colored font tags are stripped; other markup
		// is left intact.
		text = CConversionUtils.replaceBackPseudoImages(text);
		text = text.replaceAll("<font color=\"#[0123456789abcdefABCDEF]*\">", "");
		text = text.replaceAll("</font>", "");
		return text;
	}


	/*
	 * Splits a Vector<String> into a Vector of smaller Vector<String>
	 * 
	 * maxSize : max size for each vector in < >
	 */
	public static Vector splitVectorString(Vector vector, int maxSize) {
		// Chunks keep the original order: 7 items with maxSize 3 give [[1,2,3],[4,5,6],[7]]. When
		// the whole Vector fits, the Vector itself, not a copy, is returned as the only chunk. For
		// a larger Vector maxSize must be at least 1, since at 0 the loop never takes an element.
		Vector vector2 = new Vector();
		
		if (vector == null || vector.size() == 0)
			return vector2;
			
		if (vector.size() <= maxSize) {
			vector2.add(vector);

			return vector2;
		}

		Iterator i = vector.iterator();
		Vector smallVector = new Vector();

		while (i.hasNext()) {
			// A full chunk is stored without consuming an element; that element is taken on the
			// next pass into the fresh chunk, so none is lost.
			if (smallVector.size() < maxSize) {
				smallVector.add(i.next());
			}
			else {
				vector2.add(smallVector);
				smallVector = new Vector();
			}
		}

		if (smallVector.size() > 0) {
			vector2.add(smallVector);
		}

		return vector2;
	}
	
	
	
	/*
	 * Splits a Vector<Integer> into a Vector of smaller Vector<Integer>
	 * 
	 * maxSize : max size for each vector in < >
	 */
	public static Vector splitVectorInteger(Vector vector, int maxSize) {
		// Same chunking as splitVectorString; the element type is not checked.
		Vector vector2 = new Vector();

		if (vector == null || vector.size() == 0)
			return vector2;
			
		if (vector.size() <= maxSize) {
			vector2.add(vector);

			return vector2;
		}

		Iterator i = vector.iterator();
		Vector smallVector = new Vector();

		while (i.hasNext()) {
			if (smallVector.size() < maxSize) {
				smallVector.add(i.next());
			}
			else {
				vector2.add(smallVector);
				smallVector = new Vector();
			}
		}

		if (smallVector.size() > 0) {
			vector2.add(smallVector);
		}

		return vector2;
	}
	
	/*
	 * Splits a ArrayList<Integer> into an ArrayList of smaller ArrayList<Integer>
	 * 
	 * maxSize : max size for each vector in < >
	 */
	public static ArrayList splitArrayListInteger(ArrayList vector, int maxSize) {
		// Same chunking as splitVectorString, with ArrayList on both levels.
		ArrayList vector2 = new ArrayList();

		if (vector == null || vector.size() == 0)
			return vector2;
			
		if (vector.size() <= maxSize) {
			vector2.add(vector);

			return vector2;
		}

		Iterator i = vector.iterator();
		ArrayList smallVector = new ArrayList();

		while (i.hasNext()) {
			if (smallVector.size() < maxSize) {
				smallVector.add(i.next());
			}
			else {
				vector2.add(smallVector);
				smallVector = new ArrayList();
			}
		}

		if (smallVector.size() > 0) {
			vector2.add(smallVector);
		}

		return vector2;
	}

	/*
	 * Splits a Vector<String> into multiple 'IN' clauses
	 * 
	 * for the database types 2 and 3, each IN clause holds at most 300 items
	 */
	public static String splitVectorStringToMultipleInClause(short dbType, Vector vectorString, String affectedTable) {
		// Defaults checkMaxSize to true, so more than 3000 values collapse to the affectedTable=0
		// condition.
		return splitVectorStringToMultipleInClause(dbType, vectorString, affectedTable, true);
	}
	public static String splitVectorStringToMultipleInClause(short dbType, Vector vectorString, String affectedTable, boolean checkMaxSize) {
		// More than 3000 values with checkMaxSize, or an empty or null Vector, yield
		// affectedTable=0, and one value yields an equality instead of an IN list. Values are
		// joined verbatim with commas, so string elements must already be valid SQL literals.
		if (checkMaxSize && vectorString != null && (vectorString.size() > 3000)) {
			return affectedTable+"=0";
		}

		if (vectorString == null || vectorString.size() == 0) 
			return affectedTable+"=0";

		if (vectorString.size() == 1) 
			return affectedTable+"="+(String)vectorString.elementAt(0);

		// For database types 2 and 3, lists over 300 are split into OR-joined IN lists of at most
		// 300 items, wrapped in parentheses so the ORs stay grouped inside a larger WHERE clause:
		// 650 ids give (col IN (first 300) OR col IN (next 300) OR col IN (last 50)).
		if (dbType == 2 || dbType == 3) {
			if (vectorString.size() <= 300) {
				String inClause = vectorToDelimitedString(vectorString);
				return affectedTable+" IN ("+inClause+")";
			}
			java.util.Vector smallVectors = splitVectorString(vectorString, 300);
			String inClause = "";

			StringBuffer oneBlock = new StringBuffer();
			Iterator it = smallVectors.iterator();
			while (it.hasNext()) {
				inClause = vectorToDelimitedString((Vector)it.next());
				oneBlock.append(affectedTable+" IN ("+inClause+") OR ");
			}
			inClause = oneBlock.toString();
			// The substring drops the trailing " OR " (four characters) left by the last block.
			return "(" + inClause.substring(0, inClause.length()-4) + ")";
		}
		else {		
			String inClause = vectorToDelimitedString(vectorString);
			return affectedTable+" IN ("+inClause+")";
		}
	}
	
	public static String splitVectorIntegerToMultipleInClause(short dbType, Vector vectorInteger, String affectedTable) {
		return splitVectorIntegerToMultipleInClause(dbType, vectorInteger, affectedTable, true);
	}
	public static String splitVectorIntegerToMultipleInClause(short dbType, Vector vectorInteger, String affectedTable, boolean checkMaxSize) {
		// Same rules as splitVectorStringToMultipleInClause, except that a single element is
		// concatenated through its toString rather than cast to String.
		if (checkMaxSize && vectorInteger != null && (vectorInteger.size() > 3000)) {
			return affectedTable+"=0";
		}

		if (vectorInteger == null || vectorInteger.size() == 0) 
			return affectedTable+"=0";

		if (vectorInteger.size() == 1) 
			return affectedTable+"="+vectorInteger.elementAt(0);

		if (dbType == 2 || dbType == 3) {
			if (vectorInteger.size() <= 300) {
				String inClause = vectorToDelimitedString(vectorInteger);
				return affectedTable+" IN ("+inClause+")";
			}
			java.util.Vector smallVectors = splitVectorInteger(vectorInteger, 300);
			String inClause = "";

			StringBuffer oneBlock = new StringBuffer();
			Iterator it = smallVectors.iterator();
			while (it.hasNext()) {
				inClause = vectorToDelimitedString((Vector)it.next());
				oneBlock.append(affectedTable+" IN ("+inClause+") OR ");
			}
			inClause = oneBlock.toString();
			return "(" + inClause.substring(0, inClause.length()-4) + ")";
		}
		else {
			String inClause = vectorToDelimitedString(vectorInteger);
			return affectedTable+" IN ("+inClause+")";
		}
	}
	
	public static String splitArrayListIntegerToMultipleInClause(short dbType, ArrayList arrayListInteger, String affectedTable) {
		return splitArrayListIntegerToMultipleInClause(dbType, arrayListInteger, affectedTable, true);
	}
	public static String splitArrayListIntegerToMultipleInClause(short dbType, ArrayList arrayListInteger, String affectedTable, boolean checkMaxSize) {
		// Same rules for an ArrayList, joined with arrayListToDelimitedString and chunked with
		// splitArrayListInteger.
		if (checkMaxSize && arrayListInteger != null && arrayListInteger.size() > 3000) {
			return affectedTable+"=0";
		}

		if (arrayListInteger == null || arrayListInteger.size() == 0) 
			return affectedTable+"=0";

		if (arrayListInteger.size() == 1) 
			return affectedTable+"="+arrayListInteger.get(0);

		if (dbType == 2 || dbType == 3) {
			if (arrayListInteger.size() <= 300) {
				String inClause = arrayListToDelimitedString(arrayListInteger);
				return affectedTable+" IN ("+inClause+")";
			}
			java.util.ArrayList smallArrayListInteger = splitArrayListInteger(arrayListInteger, 300);
			String inClause = "";

			StringBuffer oneBlock = new StringBuffer();
			Iterator it = smallArrayListInteger.iterator();
			while (it.hasNext()) {
				inClause = arrayListToDelimitedString((ArrayList)it.next());
				oneBlock.append(affectedTable+" IN ("+inClause+") OR ");
			}
			inClause = oneBlock.toString();
			return "(" + inClause.substring(0, inClause.length()-4) + ")";
		}
		else {
			String inClause = arrayListToDelimitedString(arrayListInteger);
			return affectedTable+" IN ("+inClause+")";
		}
	}
	
	public static String formToReadOnlyForm(String jsonQuestionnaire) {
		// A plain regex replacement of the literal attribute text readOnly="false"; nothing is
		// parsed, so any other spacing or quoting is not matched.
		return jsonQuestionnaire.replaceAll("readOnly=\"false\"", "readOnly=\"true"+"\"");
	}

	
	public static String formToReadWriteForm(String jsonQuestionnaire) {
		// The inverse of formToReadOnlyForm, on the same literal attribute text.
		return jsonQuestionnaire.replaceAll("readOnly=\"true\"", "readOnly=\"false" + "\"");
	}

	
	public static JSONArray jsonConvertToArrayIfNeeded(Object jsonObject) {
		JSONArray jsonArray = null;
		
		// Callers pass values that may be a lone object or an array of objects, as in JSON
		// converted from XML, where one child element gives an object and several give an array.
		// An array is returned as it is, a single object is wrapped in a new one-element array,
		// and anything else prints a message and yields null, which callers treat as no items.
		if (jsonObject instanceof JSONArray) {
			jsonArray = (JSONArray)jsonObject;
		}
		else if (jsonObject instanceof JSONObject) {
			jsonArray = new JSONArray();
			jsonArray.put(jsonObject);
		}
		else {
			System.out.println("neither a JSONArray or JSONObject!");
		}
		
		return jsonArray;
	}
}
