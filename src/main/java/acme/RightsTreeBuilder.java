/*
 * Builds a filterable tree table of rights from an XML document and keeps the tick states of its
 * nodes consistent. buildTree creates the model and fills it through populateTree from nested
 * "object" elements. It then configures the table, its renderers and editors, a scroll pane and a
 * filter panel. The select-state helpers, getTreeLayout and updateScrollbars read the fields it
 * sets, so it runs first. Two fixed maps built in the constructor link each right to the rights it
 * includes, and back. selectIncludedRights and selectIncludingRights use them with the node index
 * to push a state onto related nodes.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fields such as treeAccess, rootNode, nodeIndex, treeView, scrollPane and panelState are assigned
 * here but inherited from ObjectTreeManager.
 */
public class RightsTreeBuilder extends ObjectTreeManager
    implements RightsDefinitions, BugTrackerConnector
{
    // map rights --> included rights
    private final Hashtable includedRights;

    // map rights --> including rights
    private final Hashtable includingRights;

    public RightsTreeBuilder( TreeSpecHost context )
    {
        this.context = context;
        // includedRights must be set before buildIncludingRights runs, because that method reads
        // the field to derive the inverse map.
        this.includedRights = buildIncludedRights( );
        this.includingRights = buildIncludingRights( );
    }

    /*
     * Table model construction.
     */
    public void buildTree( short mode, Node doc )
    {
        // Passes an empty filter-state Vector, and the next overload adds a null initial
        // selection.
        buildTree( mode, new Vector( ), doc );
    }

    public void buildTree( short mode, Vector filterStates, Node doc )
    {
        this.buildTree( mode, filterStates, doc, null );
    }

    public void buildTree( short mode, Vector filterStates, Node doc, FilterableTreeNode initialSelectedNode )
    {
        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[rght tree fact]  ", "   > building tree..." );

        // loaded is true here only for mode 1. It is passed to the row painter and the renderers,
        // and when true no cell editor is installed below.
        this.loaded = ( mode == 1 );

        // build up tree model
        this.treeAccess = new RightsTreeTableModel( mode );
        this.treeAccess.setNodeHandler( new TreeNodeComparator7( ( RightsTreeTableModel ) this.treeAccess ) );

        this.rootNode = ( FilterableTreeNode ) this.treeAccess.getRoot( );
        // The root's ActionRule comes from the document node itself, while its children come from
        // the nested "object" elements that populateTree walks.
        this.rootNode.setUserObject( XmlNodeDecoder.parseActionRule( doc ) );
        // Fresh index tables replace any from an earlier build before populateTree registers the
        // new nodes, so a rebuild starts from empty tables.
        this.nodeIndex = new Hashtable( );
        searchIndex = new Hashtable( );

        populateTree( doc, this.rootNode );

        // build table
        this.treeView = new FactTable( this.treeAccess, this );
        this.treeView.getSelectionModel( ).setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        this.treeView.getTableHeader( ).setReorderingAllowed( false );
        this.treeView.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );

        // set column widths
        for( int i = 0; i < this.treeAccess.getColumnCount( ); i++ )
        {
            // The width arrays are indexed by column, so each must hold at least getColumnCount()
            // entries or this loop throws ArrayIndexOutOfBoundsException.
            this.treeView.getColumnModel( ).getColumn( i ).setPreferredWidth( ( ( RightsTreeTableModel ) this.treeAccess ).getPreferredWidths( )[ i ] );
            this.treeView.getColumnModel( ).getColumn( i ).setMinWidth( ( ( RightsTreeTableModel ) this.treeAccess ).getMinimumWidths( )[ i ] );
            this.treeView.getColumnModel( ).getColumn( i ).setMaxWidth( ( ( RightsTreeTableModel ) this.treeAccess ).getMaximumWidths( )[ i ] );
        }

        // set row renderer
        CTraceUtils.trace( ( short ) 4, AppContext.traceLevel, true, "[rght tree fact]  ", "setting renderer for the tree..." );

        this.treeView.getTree( ).setUI( new TreeRowPainter( ( short ) 15, this.loaded ) );
        this.treeView.getTree( ).setCellRenderer( new NodeTreeCellRenderer( this.loaded ) );

        // set cell renderers and editors for each column
        for( int i = 0; i < this.treeAccess.getColumnCount( ); i++ )
        {
            // check if the column requires a renderer
            Class rendererClass =
                ( ( RightsTreeTableModel ) this.treeAccess ).getRendererClasses( )[ i ];

            // A null entry keeps the table's default renderer. Only the two classes tested below
            // are recognised, and any other class also leaves the default.
            if( rendererClass != null )
            {
                CTraceUtils.trace( ( short ) 4, AppContext.traceLevel, true, "[rght tree fact]  ", "setting renderer for column " + i + "..." );

                if( rendererClass == CheckboxCellRenderer.class )
                {
                    this.treeView.getColumnModel( ).getColumn( i ).setCellRenderer(
                        new CheckboxCellRenderer( this.treeView, this.loaded ) );
                }
                else if( rendererClass == ActionCellRenderer.class )
                {
                    this.treeView.getColumnModel( ).getColumn( i ).setCellRenderer(
                        new ActionCellRenderer( this.treeView, this.treeAccess, this.loaded ) );
                }
            }

            // check if the column requires an editor
            if( !this.loaded )
            {
                Class editorClass =
                    ( ( RightsTreeTableModel ) this.treeAccess ).getEditorClasses( )[ i ];

                if( editorClass != null )
                {
                    CTraceUtils.trace( ( short ) 4, AppContext.traceLevel, true, "[rght tree fact]  ", "setting editor for column " + i + "..." );

                    if( editorClass == CheckBoxCellEditor.class )
                    {
                        this.treeView.getColumnModel( ).getColumn( i ).setCellEditor(
                            new CheckBoxCellEditor( this.treeView, this ) );
                    }
                }
            }
        }

        // add the tree view to a scroll pane
        this.scrollPane = new CScrollPane( AppContext.scaleX, this.treeView );
        // The viewport takes its background from TreeRowPainter for the same loaded flag that the
        // row painter was given.
        this.scrollPane.getViewport( ).setBackground( TreeRowPainter.backgroundColor( this.loaded ) );

        // embed the scroll pane inside a filter panel
        long[] canFilterAt = new long[ 25 ];
        canFilterAt[ 0 ] += 1L;
        canFilterAt[ 0 ] += 2L;
        canFilterAt[ 0 ] += 8L;
        canFilterAt[ 16 ] += 512L;

        // The filter panel receives the searchIndex created during this call, and getTreeLayout
        // returns it later.
        this.panelState =
            new FilterPanel( this.context, canFilterAt, ( short ) 15, searchIndex );
        this.panel = new JPanel( new BorderLayout( ) );
        this.panel.setBorder( AppContext.dialogBorder );
        this.panel.add( panelState.getFilterComponent( ), BorderLayout.NORTH );
        this.panel.add( this.scrollPane, BorderLayout.CENTER );
    }

    /*
     * Recursively populate all children.
     */
    public void populateTree( Node n, FilterableTreeNode fn )
    {
        CTraceUtils.trace( ( short ) 4, AppContext.traceLevel, true, "[rght tree fact]  ", "recursively populating right tree for node " + getNodePath( fn ) + "..." );

        // cache the node path
        this.registerNode( fn );

        // get the "object" sub-nodes, if any
        NodeList objList = CXmlDocumentFactory.getNodeObjListFromXPath( n, "object" );

        Node o;
        ActionRule ottn;
        FilterableTreeNode tn;

        // Children are added in document order. Each child is attached to fn before the recursive
        // call, so it already has its parent when that call traces its path and registers it.
        // Recursion depth equals the nesting depth of the "object" elements.
        for( int i = 0; i < objList.getLength( ); i++ )
        {
            o = objList.item( i );
            ottn = XmlNodeDecoder.parseActionRule( o );
            tn = new FilterableTreeNode( ottn );
            fn.add( tn );
            populateTree( o, tn );
        }
    }

    /*
     * Recursively set the select status.
     */
    @Override
    public void setSelectStateRecursive( FilterableTreeNode mtn, short state )
    {
        CTraceUtils.trace( ( short ) 4, AppContext.traceLevel, true, "[rght tree fact]  ", "recursively setting node select state all for \"" + mtn.getUserObject( ) + "\" with state " + ActionRule.stateToString( state ) + "..." );

        ( ( ActionRule ) mtn.getUserObject( ) ).setSelectState( state );

        FilterableTreeNode tn;
        Enumeration e = mtn.children( );

        // The state is set on this node first and then on every descendant in pre-order, so the
        // whole subtree ends with the same state.
        while( e.hasMoreElements( ) )
        {
            tn = ( FilterableTreeNode ) e.nextElement( );
            this.setSelectStateRecursive( tn, state );
        }
    }

    /*
     * Update the select status from the children. Assume that the children status is updated already.
     */
    @Override
    public void updateSelectState( FilterableTreeNode tn )
    {
        CTraceUtils.trace( ( short ) 4, AppContext.traceLevel, true, "[rght tree fact]  ", "checking node select state for " + tn.getUserObject( ) + "..." );

        ActionRule utn = ( ActionRule ) tn.getUserObject( );

        FilterableTreeNode tntc;
        Enumeration e = tn.children( );
        boolean fullCheckFound = false;
        boolean someCheckFound = false;

        // State 1 sets fullCheckFound, 2 sets someCheckFound and 3 sets both. Any other value is
        // traced and ignored.
        while( e.hasMoreElements( ) )
        {
            tntc = ( FilterableTreeNode ) e.nextElement( );

            switch( ( ( ( ActionRule ) tntc.getUserObject( ) ).getSelectState( ) ) )
            {
                case 1:
                    fullCheckFound = true;
                    break;
                case 2:
                    someCheckFound = true;
                    break;
                case 3:
                    someCheckFound = true;
                    fullCheckFound = true;
                    break;
                default:
                    CTraceUtils.trace( ( short ) 2, AppContext.traceLevel, true, "[rght tree fact]  ", "state not identified" );
            }

            // exit if you are sure about status
            if( someCheckFound && fullCheckFound )
            {
                // Once both flags are set the outcome is fixed at 3, so the remaining children
                // need not be read.
                break;
            }
        }

        // Worked cases: children [2, 2] give 2, [1, 1] give 1, and [1, 2] or any child in state 3
        // give 3. A node with no children, or whose children all hold unrecognised states, also
        // ends as 3 because neither flag is set.
        if( someCheckFound && !fullCheckFound )
        {
            utn.setSelectState( ( short ) 2 );
        }
        else if( !someCheckFound && fullCheckFound )
        {
            utn.setSelectState( ( short ) 1 );
        }
        else
        {
            utn.setSelectState( ( short ) 3 );
        }
    }

    private Hashtable buildIncludedRights( )
    {
        // Keys and list items are autoboxed Integers, matching the Integer lookups in the select
        // helpers; the lists from Arrays.asList are fixed-size.
        Hashtable includedRights = new Hashtable( );

        // rules for dependent rights
        includedRights.put( 206, Arrays.asList( new Integer[] { 205 } ) );
        includedRights.put( 411, Arrays.asList( new Integer[] { 407 } ) );
        includedRights.put( 413, Arrays.asList( new Integer[] { 412 } ) );
        includedRights.put( 513, Arrays.asList( new Integer[] { 512 } ) );
        includedRights.put( 606, Arrays.asList( new Integer[] { 605 } ) );
        includedRights.put( 608, Arrays.asList( new Integer[] { 607 } ) );
        includedRights.put( 620, Arrays.asList( new Integer[] { 619 } ) );
        includedRights.put( 621, Arrays.asList( new Integer[] { 616 } ) );
        includedRights.put( 633, Arrays.asList( new Integer[] { 632 } ) );
        includedRights.put( 804, Arrays.asList( new Integer[] { 808 } ) );
        includedRights.put( 806, Arrays.asList( new Integer[] { 805 } ) );
        includedRights.put( 733, Arrays.asList( new Integer[] { 728 } ) );
        includedRights.put( 821, Arrays.asList( new Integer[] { 820 } ) );
        includedRights.put( 753, Arrays.asList( new Integer[] { 752 } ) );
        includedRights.put( 755, Arrays.asList( new Integer[] { 754 } ) );
        includedRights.put( 765, Arrays.asList( new Integer[] { 764 } ) );
        includedRights.put( 767, Arrays.asList( new Integer[] { 766 } ) );
        includedRights.put( 757, Arrays.asList( new Integer[] { 756 } ) );
        includedRights.put( 759, Arrays.asList( new Integer[] { 758 } ) );
        includedRights.put( 763, Arrays.asList( new Integer[] { 762 } ) );
        includedRights.put( 810, Arrays.asList( new Integer[] { 809 } ) );
        includedRights.put( 1106, Arrays.asList( new Integer[] { 1105 } ) );
        includedRights.put( 1110, Arrays.asList( new Integer[] { 1109 } ) );
        includedRights.put( 1157, Arrays.asList( new Integer[] { 1156 } ) );
        includedRights.put( 1159, Arrays.asList( new Integer[] { 1158 } ) );
        includedRights.put( 742, Arrays.asList( new Integer[] { 726 } ) );
        includedRights.put( 743, Arrays.asList( new Integer[] { 737 } ) );
        includedRights.put( 735, Arrays.asList( new Integer[] { 727 } ) );
        includedRights.put( 706, Arrays.asList( new Integer[] { 705 } ) );
        includedRights.put( 789, Arrays.asList( new Integer[] { 788 } ) );
        includedRights.put( 791, Arrays.asList( new Integer[] { 790 } ) );
        includedRights.put( 624, Arrays.asList( new Integer[] { 623 } ) );
        includedRights.put( 747, Arrays.asList( new Integer[] { 746 } ) );
        // A right can sit in several lists or be both key and item: 205 is listed under 206 and
        // 202, and 633 is a key while also appearing in 630's list.
        includedRights.put( 630, Arrays.asList( new Integer[] { 631, 633, 632, 635 } ) );
        includedRights.put( 720, Arrays.asList( new Integer[] { 722, 726, 737, 740, 741, 727, 724, 725, 733, 728 } ) );
        includedRights.put( 750,
                            Arrays.asList( new Integer[]
                            {
                                751, 753, 752, 755, 754, 765, 764, 767, 766, 757, 756, 759, 758, 761, 763, 762
                            } ) );
        includedRights.put( 210, Arrays.asList( new Integer[] { 209, 208 } ) );
        includedRights.put( 112, Arrays.asList( new Integer[] { 111, 110 } ) );
        includedRights.put( 121, Arrays.asList( new Integer[] { 120 } ) );
        includedRights.put( 311, Arrays.asList( new Integer[] { 310 } ) );
        includedRights.put( 1116, Arrays.asList( new Integer[] { 1115 } ) );
        includedRights.put( 1136, Arrays.asList( new Integer[] { 1135 } ) );
        includedRights.put( 1166, Arrays.asList( new Integer[] { 1165 } ) );
        includedRights.put( 711, Arrays.asList( new Integer[] { 710 } ) );
        includedRights.put( 409, Arrays.asList( new Integer[] { 408 } ) );
        includedRights.put( 510, Arrays.asList( new Integer[] { 509 } ) );
        includedRights.put( 618, Arrays.asList( new Integer[] { 617 } ) );
        includedRights.put( 812, Arrays.asList( new Integer[] { 811 } ) );
        includedRights.put( 739, Arrays.asList( new Integer[] { 738 } ) );
        includedRights.put( 783, Arrays.asList( new Integer[] { 782 } ) );
        includedRights.put( 202, Arrays.asList( new Integer[] { 204, 206, 205 } ) );
        includedRights.put( 220, Arrays.asList( new Integer[] { 221, 222, 223 } ) );
        includedRights.put( 302, Arrays.asList( new Integer[] { 304 } ) );
        includedRights.put( 402, Arrays.asList( new Integer[] { 404, 406 } ) );
        includedRights.put( 502, Arrays.asList( new Integer[] { 504, 506, 508 } ) );
        includedRights.put( 602, Arrays.asList( new Integer[] { 604, 605, 606, 607, 608, 619, 620, 611, 613 } ) );
        includedRights.put( 702, Arrays.asList( new Integer[] { 704, 705, 706 } ) );
        includedRights.put( 785, Arrays.asList( new Integer[] { 780, 781, 788, 789, 790, 791 } ) );
        includedRights.put( 1102, Arrays.asList( new Integer[] { 1104, 1106, 1107, 1110 } ) );
        includedRights.put( 1129, Arrays.asList( new Integer[] { 1130 } ) );
        includedRights.put( 1149, Arrays.asList( new Integer[] { 1150 } ) );
        includedRights.put( 802, Arrays.asList( new Integer[] { 804, 820, 821, 809, 810 } ) );
        includedRights.put( 123, Arrays.asList( new Integer[] { 122 } ) );

        // Only direct inclusions are recorded and the select helpers do not follow chains, so
        // 602's list names 605 itself as well as 606, whose own entry is 605.
        return includedRights;
    }

    private Hashtable buildIncludingRights( )
    {
        Hashtable includingRights = new Hashtable( );

        // associate an empty list to each included right
        for( Enumeration e = includedRights.elements( ); e.hasMoreElements( ); )
        {
            for( ListIterator i =
                ( ( List ) e.nextElement( ) ).listIterator( ); i.hasNext( ); )
            {
                Integer itemRight = ( Integer ) i.next( );

                if( includingRights.get( itemRight ) == null )
                {
                    includingRights.put( itemRight, new ArrayList( ) );
                }
            }
        }

        // add a right to the lists related to each right that it includes
        for( Enumeration e = includedRights.keys( ); e.hasMoreElements( ); )
        {
            // Each key is appended to the list of every right it includes, giving for example 205
            // → {206, 202}. The order follows Hashtable key enumeration, which is not sorted.
            Integer tagRight = ( Integer ) e.nextElement( );

            for( ListIterator i =
                ( ( List ) includedRights.get( tagRight ) ).listIterator( ); i.hasNext( ); )
            {
                ( ( List ) includingRights.get( ( Integer ) i.next( ) ) ).add( tagRight );
            }
        }

        return includingRights;
    }

    /*
     * For automatic selection when checkbox is selected.
     */
    public void selectIncludedRights( int rightToCheck )
    {
        // The int argument is autoboxed to match the Integer keys. A right with no entry yields
        // null, and nothing is changed.
        Collection rightsToCheck = ( Collection ) includedRights.get( rightToCheck );
        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[checkbox edit ]  ", "automatically select included rights " + rightsToCheck );

        if( rightsToCheck != null )
        {
            Vector nodes = new Vector( );
            Iterator itor = rightsToCheck.iterator( );
            FilterableTreeNode tn;
            String nodeId;

            while( itor.hasNext( ) )
            {
                // Each included right id becomes a node key through NodeInfo2.uniqueIdFor and is
                // looked up in the node index. Rights with no node in the current tree are
                // skipped.
                nodeId = NodeInfo2.uniqueIdFor( ( short ) 21, ( ( Integer ) itor.next( ) ).intValue( ) );
                tn = ( FilterableTreeNode ) this.getNodeIndex( ).get( nodeId );

                if( tn != null ) { nodes.add( tn ); }
            }

            // All found nodes get state 2 in one setNodesSelectState call. Only the direct list is
            // used, so selecting 750 touches its 16 listed rights and nothing beyond them.
            this.setNodesSelectState( nodes, ( short ) 2 );
        }
    }

    /*
     * Applies a select state to the rights that include the given right.
     */
    public void selectIncludingRights( int rightToUncheck )
    {
        // Uses the inverse map: for 205 the candidates are 206 and 202. A right that no rule
        // includes yields null, and nothing changes.
        Collection rightsToUncheck = ( Collection ) includingRights.get( rightToUncheck );
        CTraceUtils.trace( ( short ) 3, AppContext.traceLevel, true, "[checkbox edit ]  ", "automatically select including rights " + rightsToUncheck );

        if( rightsToUncheck != null )
        {
            Vector nodes = new Vector( );
            Iterator itor = rightsToUncheck.iterator( );
            FilterableTreeNode tn;
            String nodeId;

            while( itor.hasNext( ) )
            {
                nodeId = NodeInfo2.uniqueIdFor( ( short ) 21, ( ( Integer ) itor.next( ) ).intValue( ) );
                tn = ( FilterableTreeNode ) this.getNodeIndex( ).get( nodeId );

                if( tn != null ) { nodes.add( tn ); }
            }

            // Found nodes get state 1 here, where selectIncludedRights uses 2.
            this.setNodesSelectState( nodes, ( short ) 1 );
        }
    }

    @Override
    public FilterPanel getTreeLayout( )
    {
        // Returns the filter panel created in buildTree, not the enclosing JPanel held in panel.
        return this.panelState;
    }

    /**
     * Ids of the ticked rights: those of rule type ruleType when inRuleType is set, the others
     * when not (the two halves of a user's access rights record).
     */
    public Vector getSelection( short ruleType, boolean inRuleType )
    {
        return this.getRightIds( ruleType, inRuleType );
    }

    /**
     * Lays the tree out again inside its scroll pane, so the scrollbars match the rows a
     * selection has expanded.
     */
    public void updateScrollbars( )
    {
        // While scrollPane is null the call does nothing. Otherwise the table is revalidated
        // before its scroll pane, and the scroll pane is then repainted.
        if( this.scrollPane != null )
        {
            this.treeView.revalidate( );
            this.scrollPane.revalidate( );
            this.scrollPane.repaint( );
        }
    }
}
