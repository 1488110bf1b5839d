package acme;

class TabSwitchTask5 implements Runnable {

	final TabbedDetailsPanel owner;

	TabSwitchTask5(TabbedDetailsPanel owner){
		this.owner = owner;
	}

	@Override
	public void run() {

		// Put the attachments panel in the second tab:
		owner.tabs.setComponentAt(1, owner.attachmentsPanel.getPanel());

		// "Validate" container about the addition of a new object:
		owner.tabs.revalidate();

	}

} // class TabSwitchTask5
