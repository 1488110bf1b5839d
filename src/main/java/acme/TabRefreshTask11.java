/*
 * Runnable that puts the discussion panel into its tab of a test details form and revalidates the
 * tabs.
 */
package acme;

class TabRefreshTask11 implements Runnable {
	final TestDetailsPanel form;

	TabRefreshTask11(TestDetailsPanel form) {
		this.form = form;
	}

	@Override
	public void run() {
        // Index 13 assumes all eight optional tabs are present, and each disabled one shifts the
        // discussion tab down by one. For example, with changes and defects disabled the panel
        // goes to index 11.
        int index = 13;

    	if (!form.changesEnabled) {
    		index--;
    	}

    	if (!form.attachmentsEnabled) {
    		index--;
    	}

    	if (!form.attributesEnabled) {
    		index--;
    	}

    	if (!form.dependenciesEnabled) {
    		index--;
    	}

    	if (!form.defectsEnabled) {
    		index--;
    	}

    	if (!form.campaignsEnabled) {
    		index--;
    	}

    	if (!form.assignedToEnabled) {
    		index--;
    	}

    	if (!form.scopeEnabled) {
    		index--;
    	}

        form.tabs.setComponentAt(index, form.discussionPanel.getPanel());
        form.tabs.revalidate();
	}
}
