/*
 * Extends NodeInfo2 with a second name and a short kind, both fixed at construction; getName3
 * returns the second name and getKind returns the kind.
 */
package acme;

public class ExecutableNode extends NodeInfo2
{
    private final String name2;
    private final short  kind;

    public ExecutableNode
    (
        final short  type
      , final int    id
      , final String name_
      , final String name2_
      , final short  kind_
    )
    {
        super   (type, id, name_);
        name2 = name2_;
        kind  = kind_;
    }

    // Getters

    public String getName3      ()
    {
        return name2;
    }

    public short  getKind       ()
    {
        return kind;
    }
}
