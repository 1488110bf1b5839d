/*
 * Walks a test tree on a background thread and checks each test-case leaf against a boolean filter
 * expression tree, writing the outcome into each node's filter state. All coordination goes
 * through the shared FilterThread object. Its state field is read under its own lock before each
 * node, so a stop request ends the walk, while progressValue, message and running report progress
 * and whether anything matched. updateNode drives the walk, matchesFilter evaluates the expression
 * tree recursively from the first child of the target root, and getOperandValue supplies the
 * test-side value each leaf comparison uses. However the walk ends, the state is then set to 4 and
 * one waiter on it is woken, and done warns the user if no test matched.
 */
package acme;

import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Worker that filters the tests based on a filter expression.
 */
class FilterWorker extends SwingWorker {

    /**
     * Shared with whoever started the filter: the source and target trees, the AND/OR mode name,
     * the control state and the progress fields this worker writes all live here.
     */
    final FilterThread task;

    //***********************
    // constructor
    //***********************
    
    FilterWorker(FilterThread myFilterTask) {
        // Only the reference is stored, so every field this worker writes is seen through the same
        // FilterThread object the caller holds.
        task = myFilterTask;
    }
    
    //***********************
    // worker routines
    //***********************
    
    @Override
    public Object doInBackground() {
        try {
            // The whole source tree is walked once from its root. All results go into the tree
            // nodes and the task, which is why the method returns null.
            updateNode(task.sourceNode);
        }
        finally {
            // Being in a finally block, the stop state is published even when the walk throws, for
            // instance a NumberFormatException from a non-numeric integer literal in the filter.
            task.message = "terminating filtering...";
            // The same monitor guards the reads in updateNode, and notify may only be called while
            // holding it, which is why both calls sit inside this block; notify wakes a single
            // waiting thread.
            synchronized(task.state) {
                // 4: stopped
                task.state.setState((short) 4);
                task.state.notify();
            }
        }
        
        return null;
    }
    
    /**
     * Runs on the Swing event thread after doInBackground has returned or thrown.
     */
    @Override
    public void done() {
        // This class only ever sets running to true, on a match, so if it is still false here this
        // run recorded no matching leaf, either because none matched or because the walk stopped
        // first.
        if (task.running == false) {
            CUtils.showErrorMessage(
                AppSettings.contentPanel.getContainer(),
                AppSettings.localization.getTerm("info.title.Filter_status"),
                AppSettings.localization.getTerm("info.content.Filter_returned_no_test"),
                1);
        }
    }
    
    /**
     * Recursively updates all mf test tree node filter state
     * based on 
     *  > filtered node state
     *  > source expression tree content
     */
    public void updateNode(FilterableTreeNode myChild) {
        FilterableTreeNode subChild;
        short filterState;
        boolean restart= false;
        
        // Every tree node reached must carry a TestNode user object, otherwise this cast throws
        // ClassCastException and the walk ends through the finally block above.
        TestNode child = (TestNode) myChild.getUserObject();
    
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
    "#thread filter #  ",
    "recursively updating test tree filter state for node " + child.getName() + "...");

    
    
        // The state is read once per node under the lock of task.state, so a stop set by another
        // thread takes effect at the next node visited rather than partway through one. A state
        // other than 2 makes this call do nothing, so the node and its whole subtree are skipped.
        synchronized(task.state) {
            filterState = task.state.getState();
        }
        
        // *** 1. Termination process (after user cancels process)
        if (filterState == 4)
            return;
        
        // *** 2. Pause process (after user pauses the process)
        if (filterState == 1 && restart == true)
            return;

        // *** 3. Update tree nodes (while running)...
        if (filterState == 2) {
            //
            // selects all the nodes of interest (6: test case leaf)
            //
            if (child.getNodeType() == 6) {
                // Only test-case leaves (node type 6) are evaluated and marked; other nodes are
                // just passed through to reach their children. The leaf is evaluated against the
                // expression root, which is the first child of the target tree's root.
                if (matchesFilter(child, (FilterableTreeNode) task.targetNode.getFirstChild())) {
CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
"#thread filter #  ", "-> selected");

                    // One match anywhere is enough for done to skip its no-result message. The
                    // mode check below compares against the localized AND label, so any other
                    // filter name takes the OR branch.
                    task.running = true;
                
                    // in the "and" mode, selects the node
                    if (task.filterName.equals(AppSettings.localization.getTerm("combobox.AND")))
                    {
                        // In AND mode a match keeps filter state 2 only when the node was already
                        // selected; otherwise it stays at state 1.
                        if (child.getFilterState() == 2) {
                            task.filter.getTreeFactory().setFilterStateAll(
                                myChild,
                                (short) 2);
                        }
                        else {
                            task.filter.getTreeFactory().setFilterStateAll(
                                myChild,
                                (short) 1);
                        }
                    }
                    // or in the "or" mode
                    else
                    {
                        // In OR mode a match always calls setSelectAndFilterStateRecursive with 2,
                        // whatever state the leaf had before, while AND mode only ever uses
                        // setFilterStateAll on a match.
                        task.filter.getTreeFactory().setSelectAndFilterStateRecursive(
                            myChild,
                            (short) 2);
                    }
                }
                else {
                    // unselects
                    if (task.filterName.equals(AppSettings.localization.getTerm("combobox.AND"))) {
                        // Example in AND mode: a leaf at state 2 that fails gets
                        // setSelectAndFilterStateRecursive with 1. A leaf already at 1 gets
                        // setFilterStateAll with 1 whether it matches or not. Only a leaf at 2
                        // that matches is given 2 again.
                        if (child.getFilterState() == 2) {
                            task.filter.getTreeFactory().setSelectAndFilterStateRecursive(
                                myChild,
                                (short) 1);
                        }
                        else {
                            task.filter.getTreeFactory().setFilterStateAll(
                                myChild,
                                (short) 1);
                        }
                    }
                    else {
CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
"#thread filter #  ", "-> not selected");
                    
                        // In OR mode a miss always leads to setFilterStateAll with 1, regardless
                        // of the leaf's previous state.
                        task.filter.getTreeFactory().setFilterStateAll(
                            myChild,
                            (short) 1);
                    }
                }
            
                // updates display
                task.progressValue++;
                // progressValue counts each evaluated test-case leaf, matched or not. message
                // names the leaf just handled.
                task.message = "filtering " + child.getName() + "...";
            
                // updates tree category status
                FilterableTreeNode mfCategoryNode = (FilterableTreeNode)
                    myChild.getParent();

                // Only the tree root has no parent. For every other leaf the parent is passed to
                // updateFilterStateUp and then refreshed, so the display follows the walk leaf by
                // leaf.
                if (mfCategoryNode != null)
                {
                    task.filter.getTreeFactory().updateFilterStateUp(mfCategoryNode);
                    task.filter.getTreeFactory().refreshNode(mfCategoryNode);
                }
            }

            //
            // recursive call
            //
            Enumeration childNodes = myChild.children();
            // The walk is depth-first and sits inside the state-2 branch, so children are only
            // visited while the state is 2, and each child re-reads the state on entry. Each tree
            // level uses one stack frame.
            while (childNodes.hasMoreElements())
            {
                subChild = (FilterableTreeNode) childNodes.nextElement();
                updateNode(subChild);
            }
        }
    }
    //***********************
    // filter compare routines
    //***********************

    /**
     * Given a test element tree node, determine whether
     * it matches a given test case filter definition.
     *
     * @param  myMFNode         object that will be compared to filter definition
     * @param  myFilterNode     filter definition node
     * @return                  true, <br>if test is matching
     *                          the filter definition
     */
    public boolean matchesFilter(TestNode myMFNode, FilterableTreeNode myFilterNode) {
        Triple myExpression = null;
        Object leftValue= null;

CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
"#thread filter #  ",
"recursively checking node " + myMFNode +
" with filter node " + myFilterNode + "...");
        
        // Each filter node's user object is an ExpressionNodeData. Its node type selects an
        // operator node (14) or a leaf comparison (15); any other node type matches everything by
        // falling through to the final return true.
        ExpressionNodeData myNodeData = (ExpressionNodeData) myFilterNode.getUserObject();

        switch (myNodeData.getNodeType()) {
        // and, or, not, parenthesis case...
        case 14:
            // Per the case comments, operator 0 is AND, 1 is OR and 2 is NOT. Any other operator
            // code breaks out, and the node counts as matched.
            switch (myNodeData.getModel().getOperator()) {

            // basic "and" op?
            case 0:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "- AND");
            
                // AND short-circuits: children are evaluated in order and the first false returns
                // false at once. If every child is true, or there are no children, the break leads
                // to the final return true. Example: children true, false, true return false at
                // index 1, and index 2 is never evaluated.
                int nbOfChild = myFilterNode.getChildCount();
                for(int i = 0; i < nbOfChild; i++)
                    if (matchesFilter(myMFNode, (FilterableTreeNode)
                        myFilterNode.getChildAt(i)) == false)
                    {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "* returning false (at least one of the subChild condition is false)");
                        return false;
                    }
                break;
            
            // basic "or" op?
            case 1:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "- OR operator");
            
                // OR short-circuits the other way and returns true on the first true child. Unlike
                // AND, an OR node with no children yields false, because the loop body never runs
                // and the false after it is returned directly.
                nbOfChild = myFilterNode.getChildCount();
                for(int i = 0; i < nbOfChild; i++)
                    if (matchesFilter(myMFNode, (FilterableTreeNode)
                        myFilterNode.getChildAt(i)) == true)
                    { 
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "* returning true (at least one of the subChild condition is true)");
                        return true;
                    }
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "* returning false (all subChild conditions are false)");
                return false;

            // not operator?
            case 2:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "- NOT operator");
            
                // NOT looks only at the first child and ignores any others. A true child returns
                // false, and a false child breaks to the final return true.
                if (matchesFilter(myMFNode, (FilterableTreeNode)
                    myFilterNode.getChildAt(0)) == true)
                { 
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "* returning false (child of the NOT node is true)");
                    return false;
                }
                break;
            }
            break;
        
        
        // leaf filter expression case
        case 15:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "- Expression");

            // A leaf compares a test-side value, taken from the left operand, with the literal
            // input value of the right operand, using the comparator code.
            myExpression = myNodeData.getExpression();
            Operand leftOperand = myExpression.getLeftOperand();
            Operand rightOperand = myExpression.getRightOperand();
            short operatorValue = myExpression.getComparator().getType();
                
            // The declared type of the left operand, not the runtime class of leftValue, chooses
            // the branch below, and each branch casts leftValue to Vector or Boolean on that
            // basis.
            short typeValue = leftOperand.getType();
            
            // attributes operands
            leftValue = getOperandValue(myMFNode, leftOperand);
            
            // Every typed branch fails the leaf when leftValue is null, which is how a missing
            // attribute or unknown property shows up. A comparator code not listed under a type,
            // or a left type with no case, reaches the closing break and the final return true, so
            // it passes.
            switch (typeValue)
            {
            // case: left operand is string type
            case 0:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", " > string expression node...");
                // String codes 6 to 10 each hand the whole Vector of test values and the single
                // right-hand string to a CUtils helper. A branch fails the leaf only when its
                // helper returns false.
                if (leftValue != null) {
                    String eltLeftOperand = null;
                    // The right-hand literal is used exactly as typed; no trimming or case folding
                    // happens here.
                    String eltRightOperand = rightOperand.getInputValue();

                    switch (operatorValue) {
                    // = operator
                    case 6:
                        if (CUtils.stringVectorEqualsString((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not equals " +
"to " + eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // <> operator
                    case 7:
                        if (CUtils.stringVectorDiffersString((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " equals to " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // starts with operator
                    case 8:
                        if (CUtils.stringVectorStartsWithString((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not " +
"starting with " + eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // ends with operator
                    case 9:
                        if (CUtils.stringVectorEndsWithString((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not " +
"ending with " + eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // contains operator
                    case 10:
                        if (CUtils.stringVectorContainsString((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not " +
"containing " + eltRightOperand + ")");
                            return false;
                        }
                        break;
                    }
                }
                
                else {
CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
"#thread filter #  ", "* returning false (filter is missing left " +
"operand)");
                    return false;
                }
                break;
                
            // integer type
            case 1:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", " > integer expression node...");
                if (leftValue != null) {
                    int eltLeftOperand = 0;
                    // Integer.parseInt throws NumberFormatException for a non-numeric literal and
                    // nothing here catches it. For example "12" gives 12, while "12a" aborts the
                    // whole walk through updateNode and doInBackground.
                    int eltRightOperand = Integer.parseInt(rightOperand.getInputValue());
                    
                    switch (operatorValue) {
                    // < operator
                    case 0:
                        // Integer codes 0 to 3 are <, > , = and <>, and each compares the Vector
                        // of test values with the parsed literal through a CUtils helper.
                        if (CUtils.integerVectorLessThanInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not < " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // > operator
                    case 1:
                        if (CUtils.integerVectorMoreThanInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not > " +
eltRightOperand + ")");
                            return false;
                        }
                        break;

                    // = operator
                    case 2:
                        if (CUtils.integerVectorEqualsInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not = " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // <> operator
                    case 3:
                        if (CUtils.integerVectorDiffersInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " = " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                    }
                }
                
                else {
CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
"#thread filter #  ", "* returning false (filter is missing left " +
"operand)");
                    return false;
                }
                break;
                
            // priority type
            case 3:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", " > prio10 expression node...");
                if (leftValue != null) {
                    int eltLeftOperand = 0;
                    // Priority (type 3) uses the same parsing and the same four comparators as the
                    // integer branch.
                    int eltRightOperand = Integer.parseInt(rightOperand.getInputValue());
                    
                    switch (operatorValue) {
                    // < operator
                    case 0:
                        if (CUtils.integerVectorLessThanInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not < " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // > operator
                    case 1:
                        if (CUtils.integerVectorMoreThanInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not > " +
eltRightOperand + ")");
                            return false;
                        }
                        break;

                    // = operator
                    case 2:
                        if (CUtils.integerVectorEqualsInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not = " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // <> operator
                    case 3:
                        if (CUtils.integerVectorDiffersInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " = " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                    }
                }
                
                else {
CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
"#thread filter #  ", "* returning false (filter is missing left " +
"operand)");
                    return false;
                }
                break;
                
            // status type
            case 6:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", " > status expression node...");
            
                if (leftValue != null) {
                    int eltLeftOperand = 0;
                    // Status (type 6) also repeats the integer comparisons, so the right-hand
                    // literal must be a numeric status code. A status name would be rejected by
                    // parseInt.
                    int eltRightOperand = Integer.parseInt(rightOperand.getInputValue());
                    
                    switch (operatorValue) {
                    // < operator
                    case 0:
                        if (CUtils.integerVectorLessThanInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not < " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // > operator
                    case 1:
                        if (CUtils.integerVectorMoreThanInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not > " +
eltRightOperand + ")");
                            return false;
                        }
                        break;

                    // = operator
                    case 2:
                        if (CUtils.integerVectorEqualsInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not = " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // <> operator
                    case 3:
                        if (CUtils.integerVectorDiffersInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " = " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                    }
                }
                
                else {
CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
"#thread filter #  ", "* returning false (filter is missing left " +
"operand)");
                    return false;
                }
                break;
                
            // type type
            case 7:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", " > type expression node...");
                if (leftValue != null) {
                    int eltLeftOperand = 0;
                    // Type (7) accepts only = and <>. A < or > comparator, codes 0 and 1, has no
                    // case here and so passes.
                    int eltRightOperand = Integer.parseInt(rightOperand.getInputValue());
                    
                    switch (operatorValue) {
                    // = operator
                    case 2:
                        if (CUtils.integerVectorEqualsInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " not = " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                        
                    // <> operator
                    case 3:
                        if (CUtils.integerVectorDiffersInteger((Vector) leftValue,
                            eltRightOperand) == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[mainframe     ]  ", "* returning false (" + leftValue + " = " +
eltRightOperand + ")");
                            return false;
                        }
                        break;
                    }
                }
            
                else {
CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
"#thread filter #  ", "* returning false (filter is missing left " +
"operand)");
                    return false;
                }
                break;
                
            // boolean type
            case 2:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", " > boolean expression node...");
                if (leftValue != null) {
                    boolean eltLeftOperand = false;
                    
                    // Codes 4 and 5 mean "is true" and "is false". leftValue is cast to Boolean,
                    // so this branch needs getOperandValue to have returned a Boolean, as it does
                    // for a boolean input literal.
                    switch (operatorValue) {
                    // is true
                    case 4:
                        if ((Boolean) leftValue == false)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "* returning false (boolean value is not equals to TRUE)");
                            return false;
                        }
                        break;
                        
                    // is false
                    case 5:
                        if ((Boolean) leftValue == true)
                        {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "* returning false (boolean value is not equals to FALSE)");
                            return false;
                        }
                        break;
                    }
                }
                
                else {
CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
"#thread filter #  ", "* returning false (filter is missing left " +
"operand)");
                    return false;
                }
                break;
            }
            break;
        }
// Every path that did not return early ends here: a passing leaf, an AND whose children all
// passed, a NOT over a false child, and any unrecognised node, operator, type or comparator code.
CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
"#thread filter #  ", "* returning true (all filter rules passed)");
        return true;
    }
    

    /**
     * Returns the value of a filter operand, based on the type flag
     *
     * @param  testObject       test case object to compare
     * @param  operand          filter term to retrieve
     * @return                  vector, string, integer or boolean typed object
     *                          representing the filter term value
     */
    private Object getOperandValue(TestNode testObject, Operand operand) {
        // The operand's node type chooses where the value comes from: 2 is a literal typed by the
        // user, 0 a named attribute of the test, and 1 a built-in property. Any other node type
        // skips the switch and returns null at the end.
        short typeNode = operand.getNodeType();
        String attrName = operand.getName();
        short auxVar = operand.getType();
        String attrValue = operand.getInputValue();
        CTestAttribute tmpMFAttr;
        
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "  >> getting operand" +
                    " (" + attrName + ") value of the node under checking ");

        switch (typeNode) {
        // case: user input attribute
        case 2:
            switch (auxVar) {
            // input string
            case 0:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "     > returning " + attrValue);

                // This literal branch returns a scalar String, Integer or Boolean, while the
                // attribute and property branches return Vectors or the attribute's own value.
                return new String(attrValue);

            // input integer type
            case 1:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "     > returning " + attrValue);

                // new Integer parses the text the way Integer.parseInt does and throws
                // NumberFormatException on non-numeric input.
                return new Integer(attrValue);
            
            // input boolean type
            case 2:
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "     > returning " + attrValue);

                // A Boolean built from text is true only for "true" in any letter case; any other
                // text, a typo included, gives false.
                return new Boolean(attrValue);
            
            default:
// An input type other than 0, 1 or 2 yields null, which fails the leaf in matchesFilter.
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "     > returning null (type input not identified)");
                return null;
            }
        
        // case: mf test object attribute
        case 0:
            // get attribute value for a given mf test OBJECT
            HashMap attributes = testObject.getAttributes();
            
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "  >> attribute hashtable = " + attributes.values());
            
            // Attributes are found by HashMap lookup on the exact operand name, so unlike the
            // properties below the match is case-sensitive. A missing attribute gives null, which
            // fails the leaf.
            tmpMFAttr = (CTestAttribute) attributes.get(attrName);
            
            if (tmpMFAttr != null)
            {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ",
"     > returning " + tmpMFAttr.getValue());

                // Attribute type 1 yields its string values and type 2 its integer values,
                // matching the Vector casts in matchesFilter. Any other type returns getValue
                // unchanged.
                switch (tmpMFAttr.getType()) {
                // string attribute
                case 1:
                    return tmpMFAttr.getStringValues();
                    
                // integer attribute
                case 2:
                    return tmpMFAttr.getIntegerValues();
                    
                // any other attribute
                default:
                    return tmpMFAttr.getValue();
                }
            }
            else
            {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "     > returning null (attribute not found)");
                return null;
            }
            
        // case: property of any test object
        // e.g., name, status, priority, number of test cases...
        case 1:
            // Property names are matched ignoring case, so "Status" and "STATUS" both work. Each
            // numeric property is wrapped in a one-element Vector so matchesFilter can apply the
            // same Vector comparators it uses for attributes; a priority of 3, for example,
            // becomes [3].
            if (attrName.equalsIgnoreCase("number of test cases")) {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ",
                "     > returning number of test case " + testObject.getNbTestcases());
                Vector integerVect = new Vector();
                integerVect.add(Integer.valueOf(testObject.getNbTestcases()));
                return integerVect;
            }
            
            else if (attrName.equalsIgnoreCase("status")) {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ",
                    "     > returning status " +
                    TestStatusUtils.getStatusName(
                        testObject.getStatus()));
                Vector integerVect = new Vector();
                integerVect.add(Integer.valueOf(testObject.getStatus()));
                return integerVect;
            }
            
            else if (attrName.equalsIgnoreCase("type")) {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ",
                    "     > returning type " + 
                    TestStatusUtils.getTestTypeName(
                        testObject.getType()));
                Vector integerVect = new Vector();
                integerVect.add(Integer.valueOf(testObject.getType()));
                return integerVect;
            }
            
            else if (attrName.equalsIgnoreCase("priority")) {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ",
                    "     > returning priority " + testObject.getPriority());
                Vector integerVect = new Vector();
                integerVect.add(Integer.valueOf(testObject.getPriority()));
                return integerVect;
            }
            
            else if (attrName.equalsIgnoreCase("name")) {
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "     > returning name " + testObject.getName());
                // The name is wrapped the same way, as a one-element Vector, so the string
                // comparators can take it.
                Vector stringVect = new Vector();
                stringVect.add(testObject.getName());
                return stringVect;
            }
            
            else {
// An unknown property name yields null, so any leaf built on it fails.
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ",
                    "     > returning null (property not identified)");
                return null;
            }
        }
// Reached only for operand node types other than 0, 1 and 2, because each of those cases returns
// from within its own branch.
CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread filter #  ", "     > returning null");

        return null;
    }
}
