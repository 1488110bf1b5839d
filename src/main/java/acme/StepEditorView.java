package acme;

/**
 * Marker type for step editor views; it adds nothing to TreeSpecHost.
 */
public interface StepEditorView extends TreeSpecHost {
}
