package acme;

/**
 * A panel holding a saved search (or filter) configuration: the six actions of its toolbar
 * (FilterPanel slot 3) and the callbacks of its dialogs. The open-search chooser reports the
 * chosen search (id, name, content, and whether one was chosen); the name choosers report the name
 * typed and whether it was confirmed. The panel reads these after the dialog.
 */
public interface SearchActions
{
    /** starts a new, unsaved search. */
    void resetSearch();

    /** lets the user choose a saved search and loads it. */
    void openSearch();

    /** saves the current search under its name. */
    void saveSearch();

    /** saves the current search under a new name. */
    void saveSearchAs();

    /**
     * Renames the current search; the new name comes through setCustomName.
     */
    void renameSearch();

    void deleteSearch();

    /** XML content of the chosen search. */
    void setSearchContent(String pContent);

    /**
     * Id of the search chosen in the open-search chooser.
     */
    void setSearchId(String pId);

    /**
     * Name of the chosen saved search, unlike setCustomName, which carries a typed name.
     */
    void setSearchName(String pName);

    /** name typed in a name chooser (save as, rename). */
    void setCustomName(String pName);

    /** true when the dialog ended with a search chosen / a name confirmed. */
    void setSearchExists(boolean pExists);
}
