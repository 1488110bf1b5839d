/*
 * Converts step lists between two XML shapes and edits a Swing grid of step rows in place.
 * stepsToHtml splits each step's multi-line description into an action, parameters and
 * expected-result lines; stepsToText joins them back into single descriptions. The row editors
 * treat the view as groups of three components per row: a label at 3r, a step pane at 3r+1 and an
 * expected-result pane at 3r+2. Three caller-owned maps must stay in step with that order: pane to
 * row index, row index to step pane, and row index to expected pane. Every insert, remove or move
 * rewrites the affected entries and labels, then revalidates the view.
 */
package acme;

import com.inet.jortho.SpellChecker;
import com.zenrano.xcommon.CPseudoHtmlDocument;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.UndoRedoListener;

import java.awt.Component;
import java.awt.event.FocusListener;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.undo.UndoManager;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Only static helpers; it holds no state of its own, so all grid state lives in the view and maps
 * passed in.
 */
public class StepEditorUtils implements ImportTask, IConstants {
    /**
     * Takes XML whose first node holds child objects of type step, each carrying a description
     * attribute; a step or check without that attribute cannot be read.
     */
    public static String stepsToHtml(String newSteps) {
        Node rootSteps = CXmlDocumentFactory.createXMLDoc(newSteps).getFirstChild();
        StringBuffer newStepsHtml = new StringBuffer();
        newStepsHtml.append(XmlNodeDecoder.rootOpenTag());

        // Only direct children of the root are matched, so nested steps are not treated as
        // separate steps.
        NodeList stepsList = CXmlDocumentFactory.getNodeObjListFromXPath(rootSteps, "object[@type='step']");
        for (int i = 0; i < stepsList.getLength(); i++) {
            Node stepObject = stepsList.item(i);

            String stepDescription = CTextUtils.unescapeAttributeString(stepObject.getAttributes().getNamedItem("description").getNodeValue());
            // For example, "Open page\nuser\n\nadmin" yields the action "Open page" and the
            // parameters "user" and "admin". Because split drops trailing empty strings, "Open
            // page\n" yields one element and goes to the else branch with its newline intact.
            String parts[] = stepDescription.split("\n");
            // first open the action node
            if (parts.length > 1) {
                // the first line is the action, all remaining lines go into the input parameters
                newStepsHtml.append(XmlNodeDecoder.stepOpenTag(parts[0]));
                newStepsHtml.append(XmlNodeDecoder.parametersOpenTag());
                for (int j = 1; j < parts.length; j++) {
                    // Blank lines between parameters are skipped rather than turned into empty
                    // parameter tags.
                    if (parts[j].length() > 0) {
                        newStepsHtml.append(XmlNodeDecoder.parameterTag(CTextUtils.unescapeAttributeString(parts[j])));
                    }
                }
                newStepsHtml.append(XmlNodeDecoder.parametersCloseTag());
            } else {
                // A single-line description still gets an empty parameters element, so every step
                // has the same child layout.
                newStepsHtml.append(XmlNodeDecoder.stepOpenTag(stepDescription));
                newStepsHtml.append(XmlNodeDecoder.parametersOpenTag());
                newStepsHtml.append(XmlNodeDecoder.parametersCloseTag());
            }

            // now open the expected result node
            newStepsHtml.append(XmlNodeDecoder.checksOpenTag());

            // The ".//" path matches check objects at any depth under the step, not only direct
            // children.
            NodeList checksList = CXmlDocumentFactory.getNodeObjListFromXPath(stepObject, ".//object[@type='check']");
            if (checksList.getLength() > 0) {
                StringBuffer checkNodes = new StringBuffer();
                // Stays true until a non-empty expected-result line is found; while it is true, no
                // operator element is written.
                boolean xOrLogic = true;
                for (int j = 0; j < checksList.getLength(); j++) {
                    Node checkObject = checksList.item(j);
                    // Each check description is unescaped once and split into lines, and each
                    // non-empty line becomes its own check tag. Unlike parameter lines, the lines
                    // are not unescaped a second time.
                    parts = CTextUtils.unescapeAttributeString(checkObject.getAttributes().getNamedItem("description").getNodeValue()).split("\n");
                    for (int k = 0; k < parts.length; k++) {
                        if (parts[k].length() > 0) {
                            checkNodes.append(XmlNodeDecoder.checkTag(parts[k]));
                            xOrLogic = false;
                        }
                    }
                }
                // Steps whose checks are all empty get an empty checks element, with no operator
                // inside.
                if (!xOrLogic) {
                    // the non-empty expected results are wrapped in an operator node
                    newStepsHtml.append(XmlNodeDecoder.operatorOpenTag(new Operator((short) 0)));
                    newStepsHtml.append(checkNodes.toString());
                    newStepsHtml.append(XmlNodeDecoder.operatorCloseTag());
                }
            }

            newStepsHtml.append(XmlNodeDecoder.checksCloseTag());
            newStepsHtml.append(XmlNodeDecoder.stepCloseTag());
        }
        newStepsHtml.append(XmlNodeDecoder.rootCloseTag());
        return newStepsHtml.toString();
    }

    /**
     * Does the reverse of stepsToHtml: parameter and check objects are folded back into
     * newline-joined descriptions. Attribute values are copied as they are read, with no
     * unescaping.
     */
    public static String stepsToText(String newSteps) {
        Node rootSteps = CXmlDocumentFactory.createXMLDoc(newSteps).getFirstChild();
        StringBuffer newStepsHtml = new StringBuffer();
        newStepsHtml.append(XmlNodeDecoder.rootOpenTag());

        NodeList stepsList = CXmlDocumentFactory.getNodeObjListFromXPath(rootSteps, "object[@type='step']");
        for (int i = 0; i < stepsList.getLength(); i++) {
            Node stepObject = stepsList.item(i);

            StringBuffer stepDescriptionBuffer = new StringBuffer(); // it has the action plus the parameters
            // For example, action "Login" with parameters "user" and "pw" becomes
            // "Login\nuser\npw"; with no parameters, only the action is kept, with no trailing
            // newline.
            stepDescriptionBuffer.append(stepObject.getAttributes().getNamedItem("description").getNodeValue());

            NodeList parameterList = CXmlDocumentFactory.getNodeObjListFromXPath(stepObject, ".//object[@type='parameter']");
            if (parameterList.getLength() > 0) {
                stepDescriptionBuffer.append("\n");
            }
            for (int j = 0; j < parameterList.getLength(); j++) {
                Node parameterObject = parameterList.item(j);
                stepDescriptionBuffer.append(parameterObject.getAttributes().getNamedItem("description").getNodeValue());
                // The separator goes only between items, so the text never ends in a newline.
                if (j < (parameterList.getLength() - 1)) {
                    stepDescriptionBuffer.append("\n");
                }
            }

            newStepsHtml.append(XmlNodeDecoder.stepOpenTag(stepDescriptionBuffer.toString()));

            NodeList checksList = CXmlDocumentFactory.getNodeObjListFromXPath(stepObject, ".//object[@type='check']");

            newStepsHtml.append(XmlNodeDecoder.checksOpenTag());
            // Unlike stepsToHtml, the operator element and one check tag are always written, so a
            // step without checks gets an empty check tag.
            newStepsHtml.append(XmlNodeDecoder.operatorOpenTag(new Operator((short) 0)));

            StringBuffer checkDescriptionBuffer = new StringBuffer(); // it can have a list of expected results
            for (int j = 0; j < checksList.getLength(); j++) {
                Node checkObject = checksList.item(j);
                checkDescriptionBuffer.append(checkObject.getAttributes().getNamedItem("description").getNodeValue());
                if (j < (checksList.getLength() - 1)) {
                    checkDescriptionBuffer.append("\n");
                }
            }
            // All expected results of the step go into one check tag, joined by newlines.
            newStepsHtml.append(XmlNodeDecoder.checkTag(checkDescriptionBuffer.toString()));
            newStepsHtml.append(XmlNodeDecoder.operatorCloseTag());
            newStepsHtml.append(XmlNodeDecoder.checksCloseTag());
            newStepsHtml.append(XmlNodeDecoder.stepCloseTag());
        }
        newStepsHtml.append(XmlNodeDecoder.rootCloseTag());
        return newStepsHtml.toString();
    }

    /**
     * Each of these five setters only traces the new state and sets one toolbar button; they are
     * called again by removeStepRow below.
     */
    public static void setMoveUpEnabled(FilterPanel toolBar, boolean enabled) {
        if (enabled) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling move step up button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling move step up button...");
        }
        toolBar.getMoveUpButton().setEnabled(enabled);
    }

    public static void setMoveDownEnabled(FilterPanel toolBar, boolean enabled) {
        if (enabled) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling move step down button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling move step down button...");
        }
        toolBar.getMoveDownButton().setEnabled(enabled);
    }

    public static void setDeleteEnabled(FilterPanel toolBar, boolean enabled) {
        if (enabled) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling delete step button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling delete step button...");
        }
        toolBar.getDeleteButton().setEnabled(enabled);
    }

    public static void setInsertBeforeEnabled(FilterPanel toolBar, boolean enabled) {
        if (enabled) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling insert step before button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling insert step before button...");
        }
        toolBar.getInsertBeforeButton().setEnabled(enabled);
    }

    public static void setInsertAfterEnabled(FilterPanel toolBar, boolean enabled) {
        if (enabled) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling insert step after button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling insert step after button...");
        }
        toolBar.getInsertAfterButton().setEnabled(enabled);
    }

    /**
     * Removes row selectedRow, renumbers every later row one lower, and moves focus. A negative
     * row does nothing. The row must exist in the view and its panes must be present in
     * indexByPane.
     */
    public static void removeStepRow(JPanel view, int selectedRow, FilterPanel toolBar, HashMap indexByPane, HashMap descriptionPanesByIndex, HashMap checkPanesByIndex) {
        if (selectedRow >= 0) {
            // The three components of a row are fetched before any removal, because each remove
            // shifts the later indices down.
            Component labelComp = view.getComponent((3 * selectedRow) + 0);
            Component stepComp = view.getComponent((3 * selectedRow) + 1);
            Component expectedComp = view.getComponent((3 * selectedRow) + 2);

            // The removed row's map entries keyed by index are not deleted here; the renumbering
            // loop overwrites them, and the last, now stale, index is removed after the loop.
            indexByPane.remove(stepComp);
            indexByPane.remove(expectedComp);
            view.remove(labelComp);
            view.remove(stepComp);
            view.remove(expectedComp);
            // since labels must be updated to be continuous, then synchronize all affected alternate data structures
            for (int i = (3 * selectedRow); i <= (view.getComponentCount() - 3); i += 3) {
                // After the removal, the row now at position i was one index higher. For example,
                // with 4 rows (12 components), removing row 1 leaves 9 components: i=3 moves old
                // row 2 to index 1, and i=6 moves old row 3 to index 2.
                JTextPane nextStepComp = (JTextPane) view.getComponent(i + 1);
                int index = ((Integer) indexByPane.get(nextStepComp)).intValue();
                indexByPane.put(nextStepComp, index - 1);
                descriptionPanesByIndex.put(index - 1, nextStepComp);

                JTextPane nextExpectedComp = (JTextPane) view.getComponent(i + 2);
                indexByPane.put(nextExpectedComp, index - 1);
                checkPanesByIndex.put(index - 1, nextExpectedComp);

                JLabel nextLabelComp = (JLabel) view.getComponent(i + 0);
                // Labels are rewritten from the position, so row r always shows r.
                nextLabelComp.setText("" + (i / 3));
            }
            // The row count after removal is exactly the highest old index. In the example, 9/3 =
            // 3 removes the entry left over for old row 3.
            descriptionPanesByIndex.remove(view.getComponentCount() / 3);
            checkPanesByIndex.remove(view.getComponentCount() / 3);

            // All three buttons are re-enabled first; the branch below disables delete again only
            // when a single row of components remains.
            setDeleteEnabled(toolBar, true);
            setInsertBeforeEnabled(toolBar, true);
            setInsertAfterEnabled(toolBar, true);
            // Three components means only row 0 is left, so nothing more can be deleted.
            if (view.getComponentCount() == 3) {
                setDeleteEnabled(toolBar, false);
            } else if ((selectedRow > 2) || (selectedRow >= (view.getComponentCount() / 3))) {
                // first go one step back, if possible, and go up to the current step
                ((JTextPane) checkPanesByIndex.get(selectedRow - 1)).requestFocus();
            } else if ((selectedRow <= 2) && (selectedRow < (view.getComponentCount() / 3))) {
                // since first step has been deleted then move focus onto the next one
                ((JTextPane) checkPanesByIndex.get(1)).requestFocus();
            } else if ((selectedRow <= 2) && (selectedRow >= (view.getComponentCount() / 3))) { // last row deleted
                // go one step back, if possible, and go up to the current step
                ((JTextPane) checkPanesByIndex.get(selectedRow - 1)).requestFocus();
            } else {
                ((JTextPane) checkPanesByIndex.get(selectedRow - 1)).requestFocus();
            }
            // The component tree changed, so the layout must be recomputed and the view redrawn.
            view.revalidate();
            view.repaint();
        }
    }

    /**
     * Inserts a new empty row at selectedRow, pushing that row and every later row one index
     * higher. The layout constraint string is passed to every add. A negative row means the grid
     * is empty of steps, and the new row goes at index 1.
     */
    public static void insertStepBefore(JPanel view, int selectedRow, FilterPanel toolBar, HashMap indexByPane, HashMap descriptionPanesByIndex, HashMap checkPanesByIndex,
                                        FocusListener focusListener, Border stepLabelBorder, Border stepTextBorder, Border expectedTextBorder,
                                        FilterPanel treeEditorPanel, String scrollHorizontalPolicy) {
        if (selectedRow >= 0) {
            // synchronize all alternate data structures
            for (int i = view.getComponentCount() - 3; i > (3 * (selectedRow - 1)); i -= 3) {
                // The loop walks from the last row down to selectedRow inclusive. For example,
                // with 3 rows and selectedRow 1: i=6 moves row 2 to 3 with label "3", and i=3
                // moves row 1 to 2 with label "2"; i=0 stops the loop.
                JTextPane nextStepComp = (JTextPane) view.getComponent(i + 1);
                int index = ((Integer) indexByPane.get(nextStepComp)).intValue();
                indexByPane.put(nextStepComp, index + 1);
                descriptionPanesByIndex.put(index + 1, nextStepComp);

                JTextPane nextExpectedComp = (JTextPane) view.getComponent(i + 2);
                indexByPane.put(nextExpectedComp, index + 1);
                checkPanesByIndex.put(index + 1, nextExpectedComp);

                JLabel nextLabelComp = (JLabel) view.getComponent(i + 0);
                nextLabelComp.setText("" + ((i / 3) + 1));
            }
        } else {
            // Index 1 is used as the first step row, which matches moveStepUp never moving
            // anything above row 1.
            selectedRow = 1;
        }

        // The new row takes selectedRow's old number, and the adds below place its three
        // components at 3r, 3r+1 and 3r+2, in that order.
        JLabel labelComp = new JLabel("" + selectedRow);
        labelComp.setOpaque(true);
        labelComp.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        labelComp.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        labelComp.setVerticalAlignment(SwingConstants.TOP);
        labelComp.setBorder(stepLabelBorder);
        view.add(labelComp, scrollHorizontalPolicy, 3 * selectedRow + 0);

        JTextPane stepComp = new JTextPane();
        stepComp.setDocument(new CPseudoHtmlDocument(stepComp));
        stepComp.addFocusListener(focusListener);
        stepComp.setFont(AppContext.normalCodeFont);
        stepComp.setInputVerifier(new PseudoHtmlInputVerifier(stepComp));
        stepComp.setBorder(stepTextBorder);
        // Entries for selectedRow in both index maps are overwritten with the new panes; the old
        // panes now sit one key higher after the loop.
        indexByPane.put(stepComp, selectedRow);
        descriptionPanesByIndex.put(selectedRow, stepComp);
        view.add(stepComp, scrollHorizontalPolicy, 3 * selectedRow + 1);
        // Spell checking is attached only when readOnlyMode is set.
        if (AppContext.readOnlyMode) {
            SpellChecker.register(stepComp);
        }
        // Undo support is attached only with a tree editor panel and the ZENRANO_ALM key, and each
        // pane gets its own UndoManager.
        if (treeEditorPanel != null && AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            // Each pane gets its own UndoManager, so undo history is kept per pane rather than
            // shared across the grid.
            UndoRedoListener undoRedoListener = new UndoRedoListener(new UndoManager(), treeEditorPanel);
            stepComp.getDocument().addUndoableEditListener(undoRedoListener);
        }

        JTextPane expectedComp = new JTextPane();
        expectedComp.setDocument(new CPseudoHtmlDocument(expectedComp));
        expectedComp.addFocusListener(focusListener);
        expectedComp.setFont(AppContext.normalCodeFont);
        expectedComp.setInputVerifier(new PseudoHtmlInputVerifier(expectedComp));
        expectedComp.setBorder(expectedTextBorder);
        indexByPane.put(expectedComp, selectedRow);
        checkPanesByIndex.put(selectedRow, expectedComp);
        view.add(expectedComp, scrollHorizontalPolicy, 3 * selectedRow + 2);
        if (AppContext.readOnlyMode) {
            SpellChecker.register(expectedComp);
        }
        if (treeEditorPanel != null && AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            UndoRedoListener undoRedoListener = new UndoRedoListener(new UndoManager(), treeEditorPanel);
            expectedComp.getDocument().addUndoableEditListener(undoRedoListener);
        }

        // Focus goes to the new step pane, so typing starts in the inserted row.
        stepComp.requestFocus();
        view.revalidate();
        view.repaint();
    }

    /**
     * Same as insertStepBefore, but the new row goes at selectedRow + 1, so selectedRow itself
     * keeps its index. A negative row becomes 0, so the new row lands at index 1.
     */
    public static void insertStepAfter(JPanel view, int selectedRow, FilterPanel toolBar, HashMap indexByPane, HashMap descriptionPanesByIndex, HashMap checkPanesByIndex,
                                       FocusListener focusListener, Border stepLabelBorder, Border stepTextBorder, Border expectedTextBorder,
                                       FilterPanel treeEditorPanel, String scrollHorizontalPolicy) {
        if (selectedRow >= 0) {
            // synchronize all alternate data structures
            for (int i = view.getComponentCount() - 3; i > (3 * selectedRow); i -= 3) {
                // Only rows after selectedRow are shifted. For example, with 3 rows and
                // selectedRow 1, only i=6 runs, moving row 2 to 3.
                JTextPane nextStepComp = (JTextPane) view.getComponent(i + 1);
                int index = ((Integer) indexByPane.get(nextStepComp)).intValue();
                indexByPane.put(nextStepComp, index + 1);
                descriptionPanesByIndex.put(index + 1, nextStepComp);

                JTextPane nextExpectedComp = (JTextPane) view.getComponent(i + 2);
                indexByPane.put(nextExpectedComp, index + 1);
                checkPanesByIndex.put(index + 1, nextExpectedComp);

                JLabel nextLabelComp = (JLabel) view.getComponent(i + 0);
                nextLabelComp.setText("" + ((i / 3) + 1));
            }
        } else {
            selectedRow = 0;
        }

        JLabel labelComp = new JLabel("" + (selectedRow + 1));
        labelComp.setOpaque(true);
        labelComp.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        labelComp.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        labelComp.setVerticalAlignment(SwingConstants.TOP);
        labelComp.setBorder(stepLabelBorder);
        // The label and panes go at 3(r+1), 3(r+1)+1 and 3(r+1)+2, directly after the selected
        // row's expected pane.
        view.add(labelComp, scrollHorizontalPolicy, 3 * (selectedRow + 1) + 0);
        JTextPane stepComp = new JTextPane();
        stepComp.setDocument(new CPseudoHtmlDocument(stepComp));
        stepComp.addFocusListener(focusListener);
        stepComp.setFont(AppContext.normalCodeFont);
        stepComp.setInputVerifier(new PseudoHtmlInputVerifier(stepComp));
        stepComp.setBorder(stepTextBorder);
        indexByPane.put(stepComp, selectedRow + 1);
        descriptionPanesByIndex.put(selectedRow + 1, stepComp);
        view.add(stepComp, scrollHorizontalPolicy, 3 * (selectedRow + 1) + 1);
        if (AppContext.readOnlyMode) {
            SpellChecker.register(stepComp);
        }
        if (treeEditorPanel != null && AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            UndoRedoListener undoRedoListener = new UndoRedoListener(new UndoManager(), treeEditorPanel);
            stepComp.getDocument().addUndoableEditListener(undoRedoListener);
        }
        JTextPane expectedComp = new JTextPane();
        expectedComp.setDocument(new CPseudoHtmlDocument(expectedComp));
        expectedComp.addFocusListener(focusListener);
        expectedComp.setFont(AppContext.normalCodeFont);
        expectedComp.setInputVerifier(new PseudoHtmlInputVerifier(expectedComp));
        expectedComp.setBorder(expectedTextBorder);
        indexByPane.put(expectedComp, selectedRow + 1);
        checkPanesByIndex.put(selectedRow + 1, expectedComp);
        view.add(expectedComp, scrollHorizontalPolicy, 3 * (selectedRow + 1) + 2);
        if (AppContext.readOnlyMode) {
            SpellChecker.register(expectedComp);
        }
        if (treeEditorPanel != null && AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            UndoRedoListener undoRedoListener = new UndoRedoListener(new UndoManager(), treeEditorPanel);
            expectedComp.getDocument().addUndoableEditListener(undoRedoListener);
        }
        stepComp.requestFocus();
        view.revalidate();
        view.repaint();
    }

    /**
     * Swaps the two text panes of row selectedRow with those of the row above. The labels stay in
     * place, so the row numbers shown do not change. Rows 0 and 1 are never moved up.
     */
    public static void moveStepUp(JPanel view, int selectedRow, FilterPanel toolBar, HashMap indexByPane, HashMap descriptionPanesByIndex, HashMap checkPanesByIndex,
                                  String scrollHorizontalPolicy) {
        if (selectedRow > 1) {
            // The outer subtraction cancels, so each position is simply 3(r-1)+1, 3(r-1)+2, 3r+1
            // or 3r+2.
            final int positionOfPrecedingStepComp = view.getComponentCount() - (view.getComponentCount() - (3 * (selectedRow - 1) + 1));
            final int positionOfPrecedingExpectedComp = view.getComponentCount() - (view.getComponentCount() - (3 * (selectedRow - 1) + 2));
            final int positionOfCurrentStepComp = view.getComponentCount() - (view.getComponentCount() - (3 * selectedRow + 1));
            final int positionOfCurrentExpectedComp = view.getComponentCount() - (view.getComponentCount() - (3 * selectedRow + 2));
            Component precedingStepComp = view.getComponent(positionOfPrecedingStepComp);
            Component precedingExpectedComp = view.getComponent(positionOfPrecedingExpectedComp);
            Component stepComp = view.getComponent(positionOfCurrentStepComp);
            Component expectedComp = view.getComponent(positionOfCurrentExpectedComp);
            // All four panes are removed before any add. That leaves label r-1 at 3r-3 and label r
            // at 3r-2, which the adds below rely on.
            view.remove(precedingStepComp);
            view.remove(precedingExpectedComp);
            view.remove(stepComp);
            view.remove(expectedComp);
            // The adds must run in ascending index order, since each index assumes the earlier
            // inserts are already in place. The result is label r-1, the moved panes, label r,
            // then the displaced panes.
            view.add(stepComp, scrollHorizontalPolicy, 3 * (selectedRow - 1) + 1);
            view.add(expectedComp, scrollHorizontalPolicy, 3 * (selectedRow - 1) + 2);
            view.add(precedingStepComp, scrollHorizontalPolicy, 3 * selectedRow + 1);
            view.add(precedingExpectedComp, scrollHorizontalPolicy, 3 * selectedRow + 2);
            // synchronize all alternate data structures
            indexByPane.put((JTextPane) stepComp, (selectedRow - 1));
            // Both index directions are rewritten for all four panes, so key lookups and pane
            // lookups stay consistent with the new order.
            descriptionPanesByIndex.put((selectedRow - 1), (JTextPane) stepComp);
            indexByPane.put((JTextPane) expectedComp, (selectedRow - 1));
            checkPanesByIndex.put((selectedRow - 1), (JTextPane) expectedComp);
            indexByPane.put((JTextPane) precedingStepComp, (selectedRow));
            descriptionPanesByIndex.put((selectedRow), (JTextPane) precedingStepComp);
            indexByPane.put((JTextPane) precedingExpectedComp, (selectedRow));
            checkPanesByIndex.put((selectedRow), (JTextPane) precedingExpectedComp);
            stepComp.requestFocus();
            view.revalidate();
            view.repaint();
        }
    }

    /**
     * Swaps the panes of row selectedRow with those of the row below. The labels stay fixed, the
     * last row cannot move down, and the focused pane follows the moved step.
     */
    public static void moveStepDown(JPanel view, int selectedRow, FilterPanel toolBar, HashMap indexByPane, HashMap descriptionPanesByIndex, HashMap checkPanesByIndex,
                                    String scrollHorizontalPolicy) {
        // For example, with 4 rows, only rows 0 to 2 pass this test.
        if (selectedRow < (view.getComponentCount() / 3) - 1) {
            final int positionOfCurrentStepComp = view.getComponentCount() - (view.getComponentCount() - (3 * selectedRow + 1));
            final int positionOfCurrentExpectedComp = view.getComponentCount() - (view.getComponentCount() - (3 * selectedRow + 2));
            final int positionOfSucceedingStepComp = view.getComponentCount() - (view.getComponentCount() - (3 * (selectedRow + 1) + 1));
            final int positionOfSucceedingExpectedComp = view.getComponentCount() - (view.getComponentCount() - (3 * (selectedRow + 1) + 2));
            Component stepComp = view.getComponent(positionOfCurrentStepComp);
            Component expectedComp = view.getComponent(positionOfCurrentExpectedComp);
            Component succeedingStepComp = view.getComponent(positionOfSucceedingStepComp);
            Component succeedingExpectedComp = view.getComponent(positionOfSucceedingExpectedComp);
            view.remove(stepComp);
            view.remove(expectedComp);
            view.remove(succeedingStepComp);
            view.remove(succeedingExpectedComp);
            // As in moveStepUp, the adds run in ascending index order around the two labels that
            // remain after the four removals.
            view.add(succeedingStepComp, scrollHorizontalPolicy, 3 * selectedRow + 1);
            view.add(succeedingExpectedComp, scrollHorizontalPolicy, 3 * selectedRow + 2);
            view.add(stepComp, scrollHorizontalPolicy, 3 * (selectedRow + 1) + 1);
            view.add(expectedComp, scrollHorizontalPolicy, 3 * (selectedRow + 1) + 2);
            // synchronize all alternate data structures
            indexByPane.put((JTextPane) stepComp, (selectedRow + 1));
            // The moved step now answers to selectedRow + 1, and the step from below answers to
            // selectedRow.
            descriptionPanesByIndex.put((selectedRow + 1), (JTextPane) stepComp);
            indexByPane.put((JTextPane) expectedComp, (selectedRow + 1));
            checkPanesByIndex.put((selectedRow + 1), (JTextPane) expectedComp);
            indexByPane.put((JTextPane) succeedingStepComp, (selectedRow));
            descriptionPanesByIndex.put((selectedRow), (JTextPane) succeedingStepComp);
            indexByPane.put((JTextPane) succeedingExpectedComp, (selectedRow));
            checkPanesByIndex.put((selectedRow), (JTextPane) succeedingExpectedComp);
            stepComp.requestFocus();
            view.revalidate();
            view.repaint();
        }
    }
}
