package acme;

public class AttachmentsPanel extends BasePanel {
}
