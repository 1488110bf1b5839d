package acme;

/**
 * Marker type for step editor views; it adds nothing to TreeHost.
 */
public interface StepEditorView extends TreeHost {
}
