/*
 * Puts the changes tab's panel into the main tabs at an index that depends on three enabled flags.
 */
package acme;

class ProfileTabsRefresher implements Runnable {
        final MainWindow owner;

        ProfileTabsRefresher(MainWindow mw) {
            this.owner = mw;
        }

        @Override
        public void run() {
            // Starts at 7 and drops one per disabled tab, so with attachments and defects disabled
            // the index is 5.
            int nt = 7;
            if(!this.owner.attachmentsEnabled)
                --nt;
            if(!this.owner.defectsEnabled)
                --nt;
            if(!this.owner.detailsEnabled)
                --nt;
            this.owner.mainTabs.setComponentAt(nt, this.owner.changesTab.getPanel());
            this.owner.mainTabs.revalidate();
        }
}
