/*
 * Enables and disables the step tree toolbar buttons to match the node the user selects. On each
 * selection change it records the activity time, then, only when permission 633 is held, reads the
 * selected node's StepTreeNodeData type and pushes a fixed set of on/off values through
 * StepTreePanel's setters onto the FilterPanel returned by getTreeLayout. A cleared selection
 * turns every button off, and a type outside the listed cases leaves the buttons as they were.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class StepTreeListener implements ImportTask, TreeSelectionListener {
    private final JTree tree;
    private final StepTreePanel stepController;

    public StepTreeListener(JTree tree, StepTreePanel stepController) {
        this.tree = tree;
        this.stepController = stepController;
    }


    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Recorded before the permission check, so every selection change counts as activity, even
        // without permission 633.
        AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();


        // Without permission 633 nothing on the toolbar changes, so it keeps whatever state it
        // had.
        if (AppContext.hasPermission(633)) {
            // The last selected path component is null when the selection is cleared, which leads
            // to the deselection branch below.
            FilterableTreeNode node = (FilterableTreeNode) tree.getLastSelectedPathComponent();
            FilterPanel toolbar = stepController.getTreeLayout();

            if (node != null) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[step tree     ]  ", "valueChanged(): selection " + node);

                // Both casts require every node to carry a StepTreeNodeData and every parent to be
                // a FilterableTreeNode; otherwise a ClassCastException is thrown.
                StepTreeNodeData record = (StepTreeNodeData) node.getUserObject();

                FilterableTreeNode parent = (FilterableTreeNode) node.getParent();


                // enable the toolbar buttons according to the selected node's type
                switch (record.getType()) {
                    // Type 1 disables all editing buttons and leaves only export and import on.
                    case 1:
                        stepController.setAddButtonsEnabled(toolbar, false);
                        stepController.setMoveUpEnabled(toolbar, false);
                        stepController.setMoveDownEnabled(toolbar, false);
                        stepController.setAddParameterEnabled(toolbar, false);
                        stepController.setAddCheckEnabled(toolbar, false);
                        stepController.setEditEnabled(toolbar, false);
                        stepController.setDeleteEnabled(toolbar, false);

                        stepController.setExportEnabled(toolbar, true);
                        stepController.setImportEnabled(toolbar, true);
                        break;

                    case 14:
                        // The parent's user object is cast to NodeInfo2 before the operator is
                        // checked, so a type-14 node needs a parent.
                        Operator operator = record.getModel();
                        NodeInfo2 operatorUserObject = (NodeInfo2) parent.getUserObject();

                        // Operators 0 and 1 enable add, check, edit and delete; operator 2 depends
                        // on its children; any other operator leaves those four unchanged. Move,
                        // parameter, export and import are turned off afterwards for every
                        // operator.
                        switch (operator.getOperator()) {
                            case 0:
                            case 1:
                                stepController.setAddButtonsEnabled(toolbar, true);
                                stepController.setAddCheckEnabled(toolbar, true);
                                stepController.setEditEnabled(toolbar, true);
                                stepController.setDeleteEnabled(toolbar, true);
                                break;

                            case 2:
                                // With children, adding is off and delete is off only when the
                                // parent is type 19; without children, adding is on and delete is
                                // off only for the tree root.
                                if (node.getChildCount() > 0) {
                                    stepController.setAddButtonsEnabled(toolbar, false);
                                    stepController.setAddCheckEnabled(toolbar, false);
                                    stepController.setEditEnabled(toolbar, true);
                                    if (operatorUserObject.getType() == 19) {
                                        stepController.setDeleteEnabled(toolbar, false);
                                    } else {
                                        stepController.setDeleteEnabled(toolbar, true);
                                    }
                                } else {
                                    stepController.setAddButtonsEnabled(toolbar, true);
                                    stepController.setAddCheckEnabled(toolbar, true);
                                    stepController.setEditEnabled(toolbar, true);
                                    if (node.isRoot()) {
                                        stepController.setDeleteEnabled(toolbar, false);
                                    } else {
                                        stepController.setDeleteEnabled(toolbar, true);
                                    }
                                }
                                break;
                        }

                        stepController.setMoveUpEnabled(toolbar, false);
                        stepController.setMoveDownEnabled(toolbar, false);
                        stepController.setAddParameterEnabled(toolbar, false);
                        stepController.setExportEnabled(toolbar, false);
                        stepController.setImportEnabled(toolbar, false);
                        break;

                    case 16:
                        stepController.setAddButtonsEnabled(toolbar, false);
                        // Move up needs a sibling and a node that is not first, move down one that
                        // is not last: with three siblings the middle one can move both ways, the
                        // first only down, the last only up, and an only child neither way.
                        if ((parent.getChildCount() > 1) && (parent.getFirstChild().equals(node) == false)) {
                            stepController.setMoveUpEnabled(toolbar, true);
                        } else {
                            stepController.setMoveUpEnabled(toolbar, false);
                        }
                        if ((parent.getChildCount() > 1) && (parent.getLastChild().equals(node) == false)) {
                            stepController.setMoveDownEnabled(toolbar, true);
                        } else {
                            stepController.setMoveDownEnabled(toolbar, false);
                        }
                        stepController.setAddParameterEnabled(toolbar, false);
                        stepController.setAddCheckEnabled(toolbar, false);
                        stepController.setEditEnabled(toolbar, true);
                        stepController.setDeleteEnabled(toolbar, true);

                        stepController.setExportEnabled(toolbar, false);
                        stepController.setImportEnabled(toolbar, false);
                        break;

                    case 17:
                        stepController.setAddButtonsEnabled(toolbar, false);
                        stepController.setMoveUpEnabled(toolbar, false);
                        stepController.setMoveDownEnabled(toolbar, false);
                        // Type 17 enables only the add-parameter button.
                        stepController.setAddParameterEnabled(toolbar, true);
                        stepController.setAddCheckEnabled(toolbar, false);
                        stepController.setEditEnabled(toolbar, false);
                        stepController.setDeleteEnabled(toolbar, false);

                        stepController.setExportEnabled(toolbar, false);
                        stepController.setImportEnabled(toolbar, false);
                        break;

                    // Type 18, like type 20 below, enables only edit and delete.
                    case 18:
                        stepController.setAddButtonsEnabled(toolbar, false);
                        stepController.setMoveUpEnabled(toolbar, false);
                        stepController.setMoveDownEnabled(toolbar, false);
                        stepController.setAddParameterEnabled(toolbar, false);
                        stepController.setAddCheckEnabled(toolbar, false);
                        stepController.setEditEnabled(toolbar, true);
                        stepController.setDeleteEnabled(toolbar, true);

                        stepController.setExportEnabled(toolbar, false);
                        stepController.setImportEnabled(toolbar, false);
                        break;

                    case 19:
                        // Adding is off only when the node has exactly one child: with 0 or 2
                        // children it is on, with 1 it is off.
                        if (node.getChildCount() == 1) {
                            stepController.setAddButtonsEnabled(toolbar, false);
                        } else {
                            stepController.setAddButtonsEnabled(toolbar, true);
                        }
                        stepController.setMoveUpEnabled(toolbar, false);
                        stepController.setMoveDownEnabled(toolbar, false);
                        stepController.setAddParameterEnabled(toolbar, false);
                        stepController.setAddCheckEnabled(toolbar, false);
                        stepController.setEditEnabled(toolbar, false);
                        stepController.setDeleteEnabled(toolbar, false);

                        stepController.setExportEnabled(toolbar, false);
                        stepController.setImportEnabled(toolbar, false);
                        break;

                    case 20:
                        stepController.setAddButtonsEnabled(toolbar, false);
                        stepController.setMoveUpEnabled(toolbar, false);
                        stepController.setMoveDownEnabled(toolbar, false);
                        stepController.setAddParameterEnabled(toolbar, false);
                        stepController.setAddCheckEnabled(toolbar, false);
                        stepController.setEditEnabled(toolbar, true);
                        stepController.setDeleteEnabled(toolbar, true);

                        stepController.setExportEnabled(toolbar, false);
                        stepController.setImportEnabled(toolbar, false);
                        break;
                }
            } else {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[step tree     ]  ", "valueChanged(): deselection...");
                // Same all-off state as the type-19 and type-17 cases minus their single enabled
                // button.
                stepController.setAddButtonsEnabled(toolbar, false);
                stepController.setMoveUpEnabled(toolbar, false);
                stepController.setMoveDownEnabled(toolbar, false);
                stepController.setAddParameterEnabled(toolbar, false);
                stepController.setAddCheckEnabled(toolbar, false);
                stepController.setEditEnabled(toolbar, false);
                stepController.setDeleteEnabled(toolbar, false);

                stepController.setExportEnabled(toolbar, false);
                stepController.setImportEnabled(toolbar, false);
            }
        }
    }
}
