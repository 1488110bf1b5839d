package acme;

import org.w3c.dom.Node;

/**
 * The custom fields tab of the root views: the custom field list panel (ParentConfigPanel, whose
 * toolbar follows the custom field permissions of each item type) under the name its create and
 * delete dialogs use.
 */
public class CustomFieldsPanel extends ParentConfigPanel
{
    /**
     * Passes pCustomFieldType to the superclass unchanged; this class adds only the getter below.
     */
    public CustomFieldsPanel(ResultsTabsPanel aParent, Node aPresentationNode, Node aDataNode, short pCustomFieldType)
    {
        super(aParent, aPresentationNode, aDataNode, pCustomFieldType);
    }

    /** the view the list is shown in (the root view that reloads the custom fields). */
    public ResultsTabsPanel getModel()
    {
        // Returns the inherited parent view as stored by the superclass.
        return parent;
    }
}
