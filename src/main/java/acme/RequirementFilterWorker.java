/*
 * Filters a requirement tree against a boolean expression tree off the event thread.
 * doInBackground starts a recursive walk at the filter's source root. updateNodeState visits each
 * node depth-first, asks matchesNode to evaluate type-4 nodes against the expression under the
 * target root, and marks the outcome through the parent's tree factory. matchesNode gets node
 * properties from getOperandValue. The walk shares the filter's state object, progress counter,
 * message and running flag with other code, and it reads and sets the state only while holding
 * that object's monitor.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Walks the requirement tree on a background thread, marking each type-4 node by whether it
 * matches the filter expression tree under the target root. It reports completion through the
 * shared state object, and records in the filter whether anything matched.
 */
class RequirementFilterWorker extends SwingWorker
{
    /**
     * Shared run descriptor. It supplies both tree roots, the mode text and the parent, and it
     * receives progress, message, the running flag and the final state.
     */
    final FilterThread filter;
    
    RequirementFilterWorker(final FilterThread filter) {
        super();
        this.filter = filter;
    }
    
    /**
     * Runs the whole walk, then sets state 4 and notifies under the state object's monitor, so a
     * thread waiting on that object wakes only after the walk has returned. The message is written
     * before the state changes. If the walk throws, for example from parseInt in matchesNode,
     * neither the message nor the state is set.
     */
    @Override
    public Object doInBackground() {
        this.updateNodeState(this.filter.sourceRoot);
        this.filter.message = "terminating filtering...";
        synchronized (this.filter.state) {
            this.filter.state.setState((short)4);
            this.filter.state.notify();
        }
        return null;
    }
    
    /**
     * Runs after doInBackground has finished. In this class running becomes true only when some
     * type-4 node matched, so the no-requirement dialog appears when the walk selected nothing,
     * including a walk that stopped before any match.
     */
    @Override
    public void done() {
        if (!this.filter.running) {
            CUtils.showErrorMessage(AppContext.contentPanel.getContainer(), AppContext.localization.getTerm("info.title.Filter_status"), AppContext.localization.getTerm("info.content.Filter_returned_no_requirement"), 1);
        }
    }
    
    /**
     * Pre-order walk: a node is handled before its children, and the children are visited in the
     * order children() yields them. The state is re-read at every node, so a change made by
     * another thread takes effect at the next node visited. Any state other than 2 makes that call
     * return without marking or descending, which ends the walk for that subtree.
     */
    public void updateNodeState(final FilterableTreeNode filterableTreeNode) {
        final RequirementNode reqNode = (RequirementNode)filterableTreeNode.getUserObject();
        boolean b = false;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread filter #  ", "recursively updating req tree filter state for node " + reqNode.getName() + "...");
        short getState;
        // Reading under the monitor pairs with the synchronized setState in doInBackground.
        synchronized (this.filter.state) {
            getState = this.filter.state.getState();
        }
        // b is still false here, so this test reduces to state != 4. A state other than 2 and 4
        // reaches the return below without doing anything.
        if (getState != 4 && (!b || getState != 1)) {
            if (getState == 2) {
                b = true;
                // Only requirement nodes (type 4) are evaluated and marked, and only they advance
                // the progress counter. Nodes of other types are just descended through.
                if (reqNode.getNodeType() == 4) {
                    // The expression's top node is the first child of the target root, so the
                    // target root itself carries no condition. Example: if that child is an AND
                    // node, each type-4 node must satisfy every condition under it.
                    if (this.matchesNode(reqNode, (FilterableTreeNode)this.filter.targetRoot.getFirstChild())) {
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread filter #  ", "-> selected");
                        // One match is enough to set running, and done reads that flag to decide
                        // whether to report an empty result.
                        this.filter.running = true;
                        // The mode is chosen by comparing filterText with the localized AND term,
                        // so the comparison uses the current language's wording. In this mode a
                        // matching node gets setFilterStateAll with state 2 whatever its flags
                        // are.
                        if (this.filter.filterText.equals(AppContext.localization.getTerm("combobox.AND"))) {
                            if (reqNode.getFlags() == 2) {
                                this.filter.parent.getTreeFactory().setFilterStateAll(filterableTreeNode, (short)2);
                            }
                            else {
                                this.filter.parent.getTreeFactory().setFilterStateAll(filterableTreeNode, (short)2);
                            }
                        }
                        else {
                            this.filter.parent.getTreeFactory().setSelectAndFilterStateRecursive(filterableTreeNode, (short)2);
                        }
                    }
                    else if (this.filter.filterText.equals(AppContext.localization.getTerm("combobox.AND"))) {
                        if (reqNode.getFlags() == 2) {
                            this.filter.parent.getTreeFactory().setSelectAndFilterStateRecursive(filterableTreeNode, (short)1);
                        }
                        else {
                            this.filter.parent.getTreeFactory().setFilterStateAll(filterableTreeNode, (short)1);
                        }
                    }
                    else {
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread filter #  ", "-> not selected");
                        this.filter.parent.getTreeFactory().setFilterStateAll(filterableTreeNode, (short)1);
                    }
                    // Runs once for each evaluated node, whether or not it matched. After a run
                    // that stayed in state 2 throughout, this counter equals the number of type-4
                    // nodes in the source tree.
                    ++this.filter.progressValue;
                    this.filter.message = "filtering " + reqNode.getName() + "...";
                    // After marking, the parent's filter state is recomputed from below and the
                    // parent is refreshed. A root node has a null parent, so a type-4 root skips
                    // this step.
                    final FilterableTreeNode filterableTreeNode2 = (FilterableTreeNode)filterableTreeNode.getParent();
                    if (filterableTreeNode2 != null) {
                        this.filter.parent.getTreeFactory().updateFilterStateUp(filterableTreeNode2);
                        this.filter.parent.getTreeFactory().refreshNode(filterableTreeNode2);
                    }
                }
                // Children are walked only after the node itself is marked, so their own
                // evaluation is applied after the parent's marking.
                final Enumeration children = filterableTreeNode.children();
                while (children.hasMoreElements()) {
                    this.updateNodeState((FilterableTreeNode)children.nextElement());
                }
            }
            return;
        }
    }
    
    /**
     * Recursively evaluates one requirement node against an expression subtree. Type 14 nodes are
     * operators over their children and type 15 nodes are leaf comparisons. A node type, operator,
     * operand type or code that is not handled falls through to the final true, so it accepts.
     */
    public boolean matchesNode(final RequirementNode reqNode, final FilterableTreeNode filterableTreeNode) {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread filter #  ", "recursively checking node " + reqNode + " with filter node " + filterableTreeNode + "...");
        final ExpressionNodeData expressionNodeData = (ExpressionNodeData)filterableTreeNode.getUserObject();
        switch (expressionNodeData.getNodeType()) {
            case 14: {
                switch (expressionNodeData.getModel().getOperator()) {
                    // AND tests the children in order, and the first false child returns false
                    // without testing the rest. A node with no children accepts. Example: children
                    // that evaluate true, false, true return false after the second one.
                    case 0: {
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "- AND");
                        for (int childCount = filterableTreeNode.getChildCount(), i = 0; i < childCount; ++i) {
                            if (!this.matchesNode(reqNode, (FilterableTreeNode)filterableTreeNode.getChildAt(i))) {
                                CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning false (at least one of the subChild condition is false)");
                                return false;
                            }
                        }
                        break;
                    }
                    // OR returns true at the first true child. If no child is true, including when
                    // there are no children, it returns false.
                    case 1: {
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "- OR operator");
                        for (int childCount = filterableTreeNode.getChildCount(), j = 0; j < childCount; ++j) {
                            if (this.matchesNode(reqNode, (FilterableTreeNode)filterableTreeNode.getChildAt(j))) {
                                CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning true (at least one of the subChild condition is true)");
                                return true;
                            }
                        }
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning false (all subChild conditions are false)");
                        return false;
                    }
                    // NOT evaluates only child 0 and inverts its result; any further children are
                    // ignored.
                    case 2: {
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "- NOT operator");
                        if (this.matchesNode(reqNode, (FilterableTreeNode)filterableTreeNode.getChildAt(0))) {
                            CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning false (child of the NOT node is true)");
                            return false;
                        }
                        break;
                    }
                }
                break;
            }
            case 15: {
                CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "- Expression");
                // A leaf holds the left operand, operator and right operand as the triple's first,
                // second and third. The left value comes from the requirement node, the operator
                // code from the second's type, and the right value is the third's literal input
                // text.
                final Triple expression = expressionNodeData.getExpression();
                final Operand first = expression.getFirst();
                final Operand third = expression.getThird();
                final short code = expression.getSecond().getType();
                final short type = first.getType();
                final Object operandValue = this.getOperandValue(reqNode, first);
                // The branch is chosen by the left operand's declared type, not by the property
                // that getOperandValue resolved. Type 0 compares strings, while types 4, 5 and 8
                // compare integers.
                switch (type) {
                    case 0: {
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", " > string expression node...");
                        Vector<String> vector = null;
                        // A null left value rejects the node. getOperandValue returns null for an
                        // unknown property name or a category other than 1.
                        if (operandValue != null) {
                            vector = (Vector<String>)operandValue;
                            final String s = third.getInputValue();
                            // Each of codes 6 to 10 rejects when its helper returns false. Any
                            // other code passes the string comparison.
                            switch (code) {
                                case 6: {
                                    if (!CUtils.stringVectorEqualsString(vector, s)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector + " not equals to " + s + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 7: {
                                    if (!CUtils.stringVectorDiffersString(vector, s)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector + " equals to " + s + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 8: {
                                    if (!CUtils.stringVectorStartsWithString(vector, s)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector + " not starting with " + s + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 9: {
                                    if (!CUtils.stringVectorEndsWithString(vector, s)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector + " not ending with " + s + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 10: {
                                    if (!CUtils.stringVectorContainsString(vector, s)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector + " not containing " + s + ")");
                                        return false;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning false (filter is missing left operand)");
                        return false;
                    }
                    case 4: {
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", " > prio3 expression node...");
                        Vector<Integer> vector2 = null;
                        if (operandValue != null) {
                            vector2 = (Vector<Integer>)operandValue;
                            // The right operand must parse as an int. Otherwise parseInt throws
                            // NumberFormatException, which is not caught here and propagates out
                            // of updateNodeState and doInBackground.
                            final int int1 = Integer.parseInt(third.getInputValue());
                            // Each of codes 0 to 3 rejects when its helper returns false, and any
                            // other code passes. Types 5 and 8 below repeat these four cases
                            // unchanged.
                            switch (code) {
                                case 0: {
                                    // For types 4, 5 and 8, codes 0 and 1 reject when the helper
                                    // returns false. The same operator code therefore has the
                                    // same sense across these operand types.
                                    if (!CUtils.integerVectorLessThanInteger(vector2, int1)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector2 + " not < " + int1 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (!CUtils.integerVectorMoreThanInteger(vector2, int1)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector2 + " not > " + int1 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (!CUtils.integerVectorEqualsInteger(vector2, int1)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector2 + " not = " + int1 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (!CUtils.integerVectorDiffersInteger(vector2, int1)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector2 + " = " + int1 + ")");
                                        return false;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning false (filter is missing left operand)");
                        return false;
                    }
                    // The rules are the same as for type 4: the right value must parse as an int,
                    // and codes 0 to 3 select the helper.
                    case 5: {
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", " > risk expression node...");
                        Vector<Integer> vector3 = null;
                        if (operandValue != null) {
                            vector3 = (Vector<Integer>)operandValue;
                            final int int2 = Integer.parseInt(third.getInputValue());
                            switch (code) {
                                case 0: {
                                    if (!CUtils.integerVectorLessThanInteger(vector3, int2)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector3 + " not < " + int2 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (!CUtils.integerVectorMoreThanInteger(vector3, int2)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector3 + " not > " + int2 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (!CUtils.integerVectorEqualsInteger(vector3, int2)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector3 + " not = " + int2 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (!CUtils.integerVectorDiffersInteger(vector3, int2)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector3 + " = " + int2 + ")");
                                        return false;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning false (filter is missing left operand)");
                        return false;
                    }
                    // The rules are the same as for types 4 and 5. The property placed in the
                    // vector is chosen by the operand's name in getOperandValue, not by this type
                    // code.
                    case 8: {
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", " > status expression node...");
                        Vector<Integer> vector4 = null;
                        if (operandValue != null) {
                            vector4 = (Vector<Integer>)operandValue;
                            final int int3 = Integer.parseInt(third.getInputValue());
                            switch (code) {
                                case 0: {
                                    if (!CUtils.integerVectorLessThanInteger(vector4, int3)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector4 + " not < " + int3 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (!CUtils.integerVectorMoreThanInteger(vector4, int3)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector4 + " not > " + int3 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (!CUtils.integerVectorEqualsInteger(vector4, int3)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector4 + " not = " + int3 + ")");
                                        return false;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (!CUtils.integerVectorDiffersInteger(vector4, int3)) {
                                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[mainframe     ]  ", "* returning false (" + vector4 + " = " + int3 + ")");
                                        return false;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning false (filter is missing left operand)");
                        return false;
                    }
                }
                break;
            }
        }
        // Reached when no rule rejected: an AND whose children all passed, a NOT whose child
        // failed, a leaf that passed its comparison, or an unhandled case.
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "* returning true (all filter rules passed)");
        return true;
    }
    
    /**
     * Maps an operand to a one-element Vector that holds the named property of the requirement
     * node. The name is matched against risk, priority, status and name without regard to case.
     * Every non-null result is a vector because matchesNode passes it to the CUtils vector
     * helpers.
     */
    private Object getOperandValue(final RequirementNode reqNode, final Operand operand) {
        final short category = operand.getNodeType();
        final String name = operand.getName();
        final short type = operand.getType();
        final String inputValue = operand.getInputValue();
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "  >> getting operand (" + name + ") value of the node under checking ");
        // only category 1 operands are resolved against the node's properties
        switch (category) {
            case 1: {
                if (name.equalsIgnoreCase("risk")) {
                    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "     > returning risk " + RequirementUtils.getRiskLevelForScore((int)reqNode.getParentId()));
                    Vector<Object> vector = new Vector<Object>();
                    // The node's parent id field holds its risk (the tree loader and the details
                    // view's save put it there); the level is derived from it.
                    vector.add(RequirementUtils.getRiskLevelForScore((int)reqNode.getParentId()));
                    return vector;
                }
                if (name.equalsIgnoreCase("priority")) {
                    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "     > returning priority " + reqNode.getPriority());
                    Vector<Object> vector = new Vector<Object>();
                    vector.add(reqNode.getPriority());
                    return vector;
                }
                // Status is returned as the raw value, and getStatusName is used only for the
                // trace text.
                if (name.equalsIgnoreCase("status")) {
                    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "     > returning status " + RequirementUtils.getStatusName(reqNode.getStatus()));
                    Vector<Object> vector = new Vector<Object>();
                    vector.add(reqNode.getStatus());
                    return vector;
                }
                if (name.equalsIgnoreCase("name")) {
                    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "     > returning name " + reqNode.getName());
                    Vector<Object> vector = new Vector<Object>();
                    vector.add(reqNode.getName());
                    return vector;
                }
                CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "     > returning null (property not identified)");
                return null;
            }
            default: {
                CTraceUtils.trace((short)4, AppContext.traceLevel, true, "#thread filter #  ", "     > returning null");
                return null;
            }
        }
    }
}
