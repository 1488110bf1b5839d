package acme;

public interface LevelIndices
{
    
    /**
     * Public static array: any caller can change its entries for everyone.
     */
    public static final short[]          defaultLevels = {1, 2, 3};



} // class

// end of file
