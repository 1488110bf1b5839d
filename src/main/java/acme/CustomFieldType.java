/*
 * Wraps a custom field type code and pairs it with a preloaded grid icon and a readable label.
 * Codes 1 to 5 each get their own icon and text. Any other code, including the -1 set by the
 * no-argument constructor, gets the unknown icon and the text "attribute type unknown".
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.IType;
import com.zenrano.xstudio.gui.ElementIconLoader;

import javax.swing.ImageIcon;

//--------------------------------------------------------------------------
//
// Class:      CustomFieldType
//
//--------------------------------------------------------------------------

public class CustomFieldType implements IConstants, IType {

	private final short type;
	/**
	 * Chosen once by the constructor from the type code and returned as is by getTypeIcon.
	 */
	private ImageIcon icon;

	//--------------------------------------------------------------------------
	//                             Constructors
	//--------------------------------------------------------------------------

	public CustomFieldType() {
		// -1 matches no case, so this instance reports type -1 with the unknown icon.
		this((short) -1);
	}
	
	public CustomFieldType(short type) {
		this.type = type;
        // The icon is looked up here once rather than on every getTypeIcon call. For example, type
        // 4 keeps the HTML grid icon for the instance's whole life.
        switch (type) {
        case 1:
            icon = ElementIconLoader.getPreloadedIcon("CUSTOM_FIELD_TYPE_STRING_GRID");
            break;
        case 2:
            icon = ElementIconLoader.getPreloadedIcon("CUSTOM_FIELD_TYPE_INTEGER_GRID");
            break;
        case 3:
            icon = ElementIconLoader.getPreloadedIcon("CUSTOM_FIELD_TYPE_BOOLEAN_GRID");
            break;
        case 4:
            icon = ElementIconLoader.getPreloadedIcon("CUSTOM_FIELD_TYPE_HTML_GRID");
            break;
        case 5:
            icon = ElementIconLoader.getPreloadedIcon("CUSTOM_FIELD_TYPE_STRING_CHOICE_GRID");
            break;
        default:
            icon = ElementIconLoader.getPreloadedIcon("UNKNOWN_GRID");
            break;
        }
    }

	@Override
	public String toString() {
		// Uses the same code-to-case mapping as the constructor, so the label and the icon agree
		// for any given code.
		switch (type) {
		case 1:
			return "custom field type string";
		case 2:
			return "custom field type integer";
		case 3:
			return "custom field type boolean";
		case 4:
			return "custom field type html";
		case 5:
			return "custom field type string choice";
        default:
            return "attribute type unknown";
		}
	}

	//-------------------------------------------------------------------------------------------------------------// 
	//	IType Interface methods                                                                                      // 
	//-------------------------------------------------------------------------------------------------------------// 

    @Override
    public short getType() {
        return type;
    }

    @Override
    public ImageIcon getTypeIcon() {
        return icon;
    }

}
