package acme;

/**
 * Base of the multi-line text form items (the SQL query field): besides the form field it keeps
 * the text the item started with and whether the user changed it since; DirtyTextCaretListener
 * updates the flag on each caret move and highlights the item's label while it is set.
 */
public abstract class TextEditorPanel extends FormField
{
    /** the text the item was built with. */
    public String originalText = "";
    /** whether the current text differs from originalText. */
    public boolean dirty = false;
}
