package acme;

/**
 * This class places the impact panel content into its tab
 */
class DocumentTabSwitcher
implements
	Runnable
{
	/*
	 * Attributes
	 */

	/** the owner */
	private final DefectDetailPanel owner;

	/*
	 * Constructors
	 */

	/**
	 * Constructor
	 * @param _owner owner object
	 */
	DocumentTabSwitcher ( DefectDetailPanel _owner )
	{
		// Meant to be queued to the event thread so the tab change happens after the owner's state
		// is set.
		super();

		owner = _owner;
	}

	/*
	 * Redefines
	 */

	/**
	 * Place the impact panel content into the right tab index
	 */
	@Override
	public void run()
	{
		// if the found through is enabled, the index is 2
		int index = 2;

		// if the found through isn't enabled, we shift 1 position
		if ( !owner.foundThroughEnabled )
		{
			index--;
		}

		// Replacing the component needs a revalidate so the tab lays out its new content.
		owner.tabbedPane.setComponentAt ( index, owner.impactPanel.getContentPanel() );
		owner.tabbedPane.revalidate();
	}
}
