/*
 * Wraps a short attribute-type code and picks a preloaded grid icon for it once, at construction.
 * toString gives a fixed label for the same code. Codes 1, 2 and 3 map to string, integer and
 * boolean. Any other code falls to the unknown icon and label.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.IType;

import javax.swing.ImageIcon;

public class AttributeType implements IConstants, IType
{
	private final  short type;
	private        ImageIcon typeIcon;

	public AttributeType()
	{
		// -1 matches no case, so an instance made this way gets the unknown icon and the "unknown"
		// label.
		this((short) -1);
	}

	public AttributeType(short type)
	{
		// The code is final and the icon is set only here, so the icon and toString always agree
		// for an instance.
		this.type = type;

		switch (type)
		{
			case 1:
				this.typeIcon = com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("ATTRIBUTE_TYPE_STRING_GRID");
				break;
			case 2:
				this.typeIcon = com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("ATTRIBUTE_TYPE_INTEGER_GRID");
				break;
			case 3:
				this.typeIcon = com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("ATTRIBUTE_TYPE_BOOLEAN_GRID");
				break;
			default:
				this.typeIcon = com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("UNKNOWN_GRID");
		}
	}

	public String toString()
	{
		String typeString = null;

		switch (this.type)
		{
			case 1:
				typeString = "attribute type string";
				break;
			case 2:
				typeString = "attribute type integer";
				break;
			case 3:
				typeString = "attribute type boolean";
				break;
			default:
				typeString = "attribute type unknown";
				break;
		}

		return typeString;
	}

	public short getType()
	{
		return this.type;
	}

	public ImageIcon getTypeIcon()
	{
		return this.typeIcon;
	}
}
