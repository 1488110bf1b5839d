package acme;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ScreenImageUtils {
	private static List writerSuffixes;

	static {
		// The supported suffixes are read once at class load; writer plugins registered later are
		// not seen.
		writerSuffixes = Arrays.asList(ImageIO.getWriterFileSuffixes());
	}

	/**
	 * Capture the given screen rectangle and return a BufferedImage object.
	 * 
	 * @param bounds
	 *            the portion of the screen to capture
	 * @return The screen capture of the specified rectangle.
	 * @throws AWTException
	 *             Thrown if unable to create Robot.
	 */
	public static BufferedImage captureScreen(Rectangle bounds)
			throws AWTException {
		Robot robot = new Robot();
		return robot.createScreenCapture(bounds);
	}

	/**
	 * Save the given BufferedImage to a file.
	 * 
	 * @param image
	 *            The BufferedImage to save.
	 * @param fileName
	 *            Location to save the image.
	 * @throws IOException
	 *             Thrown if the file is unsavable for whatever reason.
	 */
	public static void saveImage(BufferedImage image, String fileName)
			throws IOException {
		// A null file name silently saves nothing.
		if (fileName == null) {
			return;
		} else {
			int dotIndex = fileName.lastIndexOf('.');
			if (dotIndex == -1)
				throw new IOException("No file extension");
			String extension = fileName.substring(dotIndex + 1);
			// The check is case-sensitive, so "shot.PNG" fails when only "png" is in the list.
			if (writerSuffixes.contains(extension))
				ImageIO.write(image, extension, new File(fileName));
			else {
				String msg = "Invalid file extension: " + extension;
				throw new IOException(msg);
			}
		}
	}

}
