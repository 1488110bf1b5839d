/*
 * Constructors chain to the full one with defaults of active, not read-only, 0 users, availability
 * 100 and an empty label. copy, clone and duplicate all build a new instance through the copy
 * constructor, which reads each field through its getter.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

// node data of the user tree: a user group or a user, with an active flag, a read-only flag,
// a label, a number of users and an availability.

public class UserNodeData extends NodeInfo2 implements ImportTask
{
    private boolean active;
    private final boolean readOnly;
    private final String label;
    public int nbUsers;
    /**
     * The initializer of 100 is overwritten by every constructor, since each of them reaches the
     * full one, which assigns availability.
     */
    public short availability = 100;
    
    public UserNodeData (UserNodeData copy)
    {
        this (copy.getType(), copy.getId(), copy.getName(), copy.isActive(), 
            copy.isReadOnly(), copy.getNbUsers(), copy.getAvailability(), copy.getLabel());
    }
    
    public UserNodeData (short type, int id, String name)
    {
        this (type, id, name, true, false, 0, (short) 100, "");
    }
    
    public UserNodeData (short type, int id, String name, boolean active, boolean readOnly, String label)
    {
        this (type, id, name, active, readOnly, 0, (short) 100, label);
    }
    
    public UserNodeData (short type, int id, String name, boolean active, boolean readOnly,
        int nbUsers, short availability, String label)
    {
        super (type, id, name);
        this.active = active;
        this.readOnly = readOnly;
        this.nbUsers = nbUsers;
        this.availability = availability;
                
        this.label = label;
    }
     
    @Override
    public String getUniqueId()
    {
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel,  true, "[user node data]  ", "getting unique Id...");
        // The unique id is typeName of the type followed directly by the id, with no separator;
        // getTypedLabel puts a space between typeName and the name.
        return typeName (type) + id;
    }
    
    public boolean isActive() {return active;}
    public boolean isReadOnly() {return readOnly;}
    
    public String getLabel() {return label;}
    
    public int getNbUsers()
    {
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel,  true, "[user node data]  ", "getting nbUsers...");
        return nbUsers;
    }
    
    public short getAvailability()
    {
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel,  true, "[user node data]  ", "getting availability...");
        return availability;
    }

    public void setActive (boolean b) {active = b;}
    
    public void setNbUsers (int n)
    {
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel,  true, "[user node data]  ", "setting nbUsers...");
        nbUsers = n;
    }
    
    public void setAvailability (short n)
    {
        CTraceUtils.trace ((short) 4, AppSettings.traceLevel,  true, "[user node data]  ", "setting availability...");
        availability = n;
    }
    
    @Override
    public String getTypedLabel()
    {
        return typeName (type) + " " + name;
    }
    
    public UserNodeData duplicate() {return new UserNodeData (this);}
    @Override
    public NodeInfo2 copy() {return duplicate();}
    /**
     * clone returns duplicate() instead of calling Object.clone, so no CloneNotSupportedException
     * can arise, and the result is a new instance built from the getters.
     */
    @Override
    public Object clone() {return duplicate();}
}
