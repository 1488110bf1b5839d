package acme;

/**
 * Places the attachments panel into its tab slot, given which optional tabs are shown.
 */
class LoadAttachmentsTask implements Runnable{

    final DefectDetailsPanel owner;

    LoadAttachmentsTask(DefectDetailsPanel defectDetailsPanel) {
        owner = defectDetailsPanel;
    }

    @Override
    public void run() {

        // each hidden tab before it shifts the attachments tab one position left
        int index = 6;

        if (!owner.showFoundInTab) {
            index--;
        }

        if (!owner.showAssignedToTab) {
            index--;
        }

        if (!owner.showReporterTab) {
            index--;
        }


        owner.tabs.setComponentAt(index, owner.attachmentsPanel.getPanel());

        owner.tabs.revalidate();

    }
}
