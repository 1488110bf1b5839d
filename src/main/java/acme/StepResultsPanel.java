package acme;

public class StepResultsPanel extends BasePanel {
}
