/*
 * Callback contract that is handed a File together with a RegionSelectorDialog.
 */
package acme;

import java.io.File;

public interface FileHandler {
	public void handleFile(File file, RegionSelectorDialog dialog);
}
