package acme;

/**
 * The specification tree factory under the name most of its hosts use: CopyTreeFactory builds the
 * specification tree ("[spec tree fact]", SpecificationTreeModel, type 5); this name only hands on
 * to it, as AppContext does for AppSettings.
 */
public class ColumnTreeFactory extends CopyTreeFactory {

    /**
     * The host is passed on unchanged, and all tree building is CopyTreeFactory's.
     */
    public ColumnTreeFactory(TreeSpecHost host) {
        super(host);
    }
}
