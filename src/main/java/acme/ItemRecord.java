/*
 * Holds one imported item as a set of public fields plus a free-form attribute map. Every
 * constructor funnels into the seventeen-argument one, which only assigns. Shorter forms fill the
 * missing note and tag with empty strings and give the record its own new map. The no-argument
 * form uses empty strings and -1 for every number.
 */
package acme;

import java.util.HashMap;

public class ItemRecord implements ImportTask {

	// attributes
	public String recordKey;
	public int recordNumber;
	public String recordName;
	public String recordDescription;
	public String recordOwner;
	public String recordType;
	public short recordSeverity;
	public String recordStatus;
	public short recordPriority;
	public String recordCategory;
	public short recordLevel;
	public String recordDate;
	public String recordCode;
	public String recordComment;
	public String recordNote;
	public String recordTag;
	/**
	 * Untyped map kept by reference; the constructor that takes a map stores the caller's object,
	 * so later changes on either side are shared.
	 */
	public HashMap attributes;

	/**
	 * Default constructor
	 */
	public ItemRecord() {
		// Calls the sixteen-argument form, so the map is still created there; a record built this
		// way prints as "[-1] " from toString.
		this("", -1, "", "", "", "", (short) -1, "", (short) -1, "", (short) -1, "", "", "", "", "");
	}

	/**
	 * Overloaded constructor
	 */
	public ItemRecord(String p_key, int p_itemNumber, String p_itemName, String p_itemDescription, String p_itemOwner, String p_itemType, short p_itemSeverity, String p_itemStatus, short p_itemPriority, String p_itemCategory, short p_rank, String p_itemDate, String p_itemCode, String p_itemComment) {
		// Note and tag both default to empty strings here.
		this(p_key, p_itemNumber, p_itemName, p_itemDescription, p_itemOwner, p_itemType, p_itemSeverity, p_itemStatus, p_itemPriority, p_itemCategory, p_rank, p_itemDate, p_itemCode, p_itemComment, "", "", new HashMap());
	}

	/**
	 * Overloaded constructor
	 */
	public ItemRecord(String p_key, int p_itemNumber, String p_itemName, String p_itemDescription, String p_itemOwner, String p_itemType, short p_itemSeverity, String p_itemStatus, short p_itemPriority, String p_itemCategory, short p_rank, String p_itemDate, String p_itemCode, String p_itemComment, String p_itemNote, String p_itemTag) {
		this(p_key, p_itemNumber, p_itemName, p_itemDescription, p_itemOwner, p_itemType, p_itemSeverity, p_itemStatus, p_itemPriority, p_itemCategory, p_rank, p_itemDate, p_itemCode, p_itemComment, p_itemNote, p_itemTag, new HashMap());
	}

	/**
	 * Overloaded constructor
	 */
	public ItemRecord(String p_key, int p_itemNumber, String p_itemName, String p_itemDescription, String p_itemOwner, String p_itemType, short p_itemSeverity, String p_itemStatus, short p_itemPriority, String p_itemCategory, short p_rank, String p_itemDate, String p_itemCode, String p_itemComment, String p_itemNote, String p_itemTag, HashMap p_attributes) {
		this.recordKey = p_key;
		this.recordNumber = p_itemNumber;
		this.recordName = p_itemName;
		this.recordDescription = p_itemDescription;
		this.recordOwner = p_itemOwner;
		this.recordType = p_itemType;
		this.recordSeverity = p_itemSeverity;
		this.recordStatus = p_itemStatus;
		this.recordPriority = p_itemPriority;
		this.recordCategory = p_itemCategory;
		// The rank argument lands in recordLevel.
		this.recordLevel = p_rank;
		this.recordDate = p_itemDate;
		this.recordCode = p_itemCode;
		this.recordComment = p_itemComment;
		this.recordNote = p_itemNote;
		this.recordTag = p_itemTag;
		this.attributes = p_attributes;
	}

	@Override
	public String toString() {
		// Keyed on the number, while getDisplayName uses the code: number 42, code "RQ-7" and name
		// "Login" give "[42] Login" and "[RQ-7] Login".
		return "[" + this.recordNumber + "] " + this.recordName;
	}

	public String getDisplayName() {
		return "[" + this.recordCode + "] " + this.recordName;
	}
}
