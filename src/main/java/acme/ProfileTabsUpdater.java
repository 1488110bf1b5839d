/*
 * Puts the changes tab's panel into the sprint tabs at an index that depends on three permissions.
 */
package acme;

class ProfileTabsUpdater implements Runnable {
        final SprintTabs owner;

        ProfileTabsUpdater(SprintTabs pl) {
            this.owner = pl;
        }

        @Override
        public void run() {
            // The base index 6 loses one per missing permission, so lacking 1156 and 1160 gives
            // index 4.
            int nt = 6;
            if(!AppSettings.hasPermission(1156))
                --nt;
            if(!AppSettings.hasPermission(1158))
                --nt;
            if(!AppSettings.hasPermission(1160))
                --nt;
            owner.tabs.setComponentAt(nt, owner.changesTab.getPanel());
            owner.tabs.revalidate();
        }
}
