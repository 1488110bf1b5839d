/*
 * Two shared constant arrays of Short priority levels, both holding 10, 20 and 30.
 */
package acme;

public interface PriorityLevels {
    public final static Short[] defaultLevels = {Short.valueOf( "10"), Short.valueOf( "20"), Short.valueOf( "30")};

    public final static Short[] fallbackLevels = {Short.valueOf( "10"), Short.valueOf( "20"), Short.valueOf( "30")};
}
