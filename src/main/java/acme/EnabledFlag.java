package acme;

/**
 * Holds a single flag telling whether something is enabled.
 */
public class EnabledFlag implements ImportTask {
	
	private final boolean enabled;
	
	
	/**
	 * Stores the flag; it cannot change afterwards.
	 */
	public EnabledFlag(boolean sel) {
		enabled = sel;
	}

	
	/**
	 * @return the flag given at construction.
	 */
	public boolean isEnabled() {
		return enabled;
	}

}
