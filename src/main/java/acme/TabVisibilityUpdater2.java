/*
 * Puts the owner's changes panel into the tab at index 9, minus one for each of five hidden tabs,
 * then revalidates the tabs. For example, with only the CC emails and attachments tabs hidden, the
 * panel goes to index 7.
 */
package acme;

class TabVisibilityUpdater2 implements Runnable{

    final DefectDetailsPanel owner;

    TabVisibilityUpdater2(DefectDetailsPanel defectDetailsPanel) {
        owner = defectDetailsPanel;
    }

    @Override
    public void run() {

        // each hidden tab before it shifts the changes tab one position left
        int index = 9;

        if (!owner.showCcEmailsTab) {
            index--;
        }

        if (!owner.showAttachmentsTab) {
            index--;
        }

        if (!owner.showFoundInTab) {
            index--;
        }

        if (!owner.showAssignedToTab) {
            index--;
        }

        if (!owner.showReporterTab) {
            index--;
        }


        owner.tabs.setComponentAt(index, owner.changesPanel.getPanel());

        owner.tabs.revalidate();

    }
}
