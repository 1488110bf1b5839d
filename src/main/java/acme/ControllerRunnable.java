/*
 * Runnable whose run() calls load() on its owner's loader field.
 */
package acme;

class ControllerRunnable implements Runnable {

	final IconLoader owner;

	ControllerRunnable(IconLoader panel) {
		this.owner = panel;
	}

	@Override
	public void run() {
		this.owner.loader.load();
	}

}
