package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.IType;
import com.zenrano.xstudio.gui.ElementIconLoader;

import javax.swing.ImageIcon;

/**
 * ParamType
 *      represents a parameter type and its icon
 *
 */
public class ParamType implements IConstants, IType {

    // ================================================================================
    // Attributes
    // ================================================================================
    private final short type;
    private ImageIcon icon;


    // ================================================================================
    // Constructors
    // ================================================================================

    /**
     * Constructor
     *
     */
    public ParamType()  {

        // -1 matches no known type, giving the unknown icon and text.
        this((short)-1);
    }


    /**
     * Constructor
     * @param paramType  the parameter type
     */
    public ParamType(short paramType)  {

        type = paramType;

        // the icon
        switch (type)  {

            case 1:
                icon = ElementIconLoader.getPreloadedIcon("PARAM_TYPE_STRING_GRID");
                break;

            case 2:
                icon = ElementIconLoader.getPreloadedIcon("PARAM_TYPE_INTEGER_GRID");
                break;

            case 3:
                icon = ElementIconLoader.getPreloadedIcon("PARAM_TYPE_BOOLEAN_GRID");
                break;

            default:
                icon = ElementIconLoader.getPreloadedIcon("UNKNOWN_GRID");
                break;
    	}
    }


    // ================================================================================
    // Accessors
    // ================================================================================

    /**
     * toString
     * @return String    the string representation of this parameter type
     */
	public String toString() {

        switch (type)  {

            case 1:
                return "param type string";

            case 2:
                 return "param type integer";

            case 3:
                return "param type boolean";

            default:
                return "param type unknown";
    	}
	}


    /**
     * getType - returns the parameter type
     */
	public short getType() {return type;}


    /**
     * getTypeIcon
     *      returns the parameter type icon
     *
     * @return the type icon
     */
    public ImageIcon getTypeIcon()  {return icon;}

}
