package acme;

class ReloadAttachmentsTask implements Runnable
{
	final CategoryPanel owner;
	
	ReloadAttachmentsTask(CategoryPanel categoryPanel)
	{
		owner = categoryPanel;
	}

	@Override
	public void run()
	{
		
			// every disabled tab before the attachments tab lowers its index by one
			int index = 5;
			if (!owner.statisticsEnabled) index--;
			if (!owner.designEnabled) index--;
			if (!owner.coverageEnabled) index--;
			
			owner.tabs.setComponentAt(index, owner.attachmentsPanel);
			owner.tabs.revalidate();			
		}
}
