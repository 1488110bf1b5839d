/*
 * Captures screen images to a PNG file in one of four modes chosen by the mode field. Mode 1 hands
 * the work to a RegionSelectorDialog, 2 grabs the rectangle in captureX, captureY, captureWidth
 * and captureHeight, 3 grabs the screen at screenIndex, and 4 grabs the union of all screens.
 * Callers set the fields or setters, call capture, then read the written file from getOutputFile.
 * The screen device list is read once when the class loads and is shared by all instances.
 */
package acme;

import com.zenrano.xcommon.image.CImageUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

public class ScreenshotCapture {
    private static final GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    private static final GraphicsDevice[] screenDevices = graphicsEnvironment.getScreenDevices();
    /**
     * Every constructor overwrites this, so scaling starts at the value passed in, or at 0.75 for
     * the one-argument constructor.
     */
    private float scaleFactor = 0.8f;
    /**
     * Used only by mode 1, where it is passed to RegionSelectorDialog.
     */
    private float quality = 0.75f;
    public short mode;
    public boolean useTimestamp;
    /**
     * When null, capture fills in a default under the user's home directory. Once set it is kept,
     * so later captures overwrite the same file.
     */
    public File outputFile;
    RegionSelectorDialog fileWriter = null;
    FileHandler callback = null;
    /**
     * The mode 2 region in screen coordinates. Width and height must both be above zero, or mode 2
     * only prints a message.
     */
    int captureX;
    int captureY;
    int captureWidth;
    int captureHeight;
    short screenIndex;

    public ScreenshotCapture(short mode) {
        this(mode, 0.75f);
    }

    public ScreenshotCapture(short mode, float scaleFactor) {
        this.mode = mode;
        this.scaleFactor = scaleFactor;
    }

    public ScreenshotCapture(short mode, float scaleFactor, float quality) {
        this.mode = mode;
        this.scaleFactor = scaleFactor;
        this.quality = quality;
    }

    public void setUseTimestamp(boolean useTimestamp) {
        this.useTimestamp = useTimestamp;
    }

    public void setScreenIndex(short screenIndex) {
        this.screenIndex = screenIndex;
    }

    public void setCallback(FileHandler callback) {
        this.callback = callback;
    }

    /**
     * Any mode other than 1 to 4 sets the default file but captures nothing. Failures in modes 2
     * to 4 are printed to standard error, not thrown.
     */
    public void capture() {
        if (this.outputFile == null) {
            if (this.useTimestamp) {
                // The timestamp is taken only on the first call, because the chosen file is kept
                // afterwards.
                this.outputFile = new File(System.getProperty("user.home") + "/screen_" + CCalendarUtils.calendarToStringForFileName(CCalendarUtils.getTimezonedInstance()) + ".png");
            } else {
                this.outputFile = new File(System.getProperty("user.home") + "/screen.png");
            }
        }
        if (this.mode == 1) {
            this.fileWriter = new RegionSelectorDialog(this.outputFile, this.scaleFactor, this.quality, this.callback);
        } else if (this.mode == 2) {
            if (this.captureWidth > 0 && this.captureHeight > 0) {
                try {
                    BufferedImage screen = ScreenImageUtils.captureScreen(new Rectangle(this.captureX, this.captureY, this.captureWidth, this.captureHeight));
                    // Images are only shrunk. A factor of 1 or more saves the capture at its
                    // captured size.
                    if (this.scaleFactor < 1.0f) {
                        BufferedImage b = CImageUtils.rescale(screen, this.scaleFactor);
                        screen = b;
                    }
                    ScreenImageUtils.saveImage(screen, this.outputFile.getAbsolutePath());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.err.println("CScreenshotFactory: missing x, y, w and h arguments!");
            }
        } else if (this.mode == 3) {
            // The device bounds are used as they are. screenIndex must be
            // below getScreenCount(), because the array access sits outside the try.
            Rectangle singleScreenBounds = new Rectangle(screenDevices[this.screenIndex].getDefaultConfiguration().getBounds());
            try {
                BufferedImage screen = ScreenImageUtils.captureScreen(singleScreenBounds);
                if (this.scaleFactor < 1.0f) {
                    BufferedImage b = CImageUtils.rescale(screen, this.scaleFactor);
                    screen = b;
                }
                ScreenImageUtils.saveImage(screen, this.outputFile.getAbsolutePath());
            }
            catch (Exception e) {
                System.err.println("CScreenshotFactory: couldn't generate screen capture!");
            }
        } else if (this.mode == 4) {
            // Starts from an empty rectangle at the origin and grows by each screen's bounds.
            // Screens at 0,0 1920x1080 and 1920,0 1280x1024 give 0,0 3200x1080.
            Rectangle allScreenBounds = new Rectangle(0, 0, 0, 0);
            GraphicsDevice[] graphicsDeviceArray = screenDevices;
            int n = screenDevices.length;
            int n2 = 0;
            while (n2 < n) {
                GraphicsDevice gd = graphicsDeviceArray[n2];
                allScreenBounds = allScreenBounds.union(gd.getDefaultConfiguration().getBounds());
                ++n2;
            }
            try {
                BufferedImage screen = ScreenImageUtils.captureScreen(allScreenBounds);
                if (this.scaleFactor < 1.0f) {
                    BufferedImage b = CImageUtils.rescale(screen, this.scaleFactor);
                    screen = b;
                }
                ScreenImageUtils.saveImage(screen, this.outputFile.getAbsolutePath());
            }
            catch (Exception e) {
                System.err.println("CScreenshotFactory: couldn't generate screen capture!");
            }
        }
    }

    public File getOutputFile() {
        return this.outputFile;
    }

    public static int getScreenCount() {
        return screenDevices.length;
    }

    public static boolean isTranslucencySupported() {
        // Only the default screen device is asked, not each device in screenDevices.
        if (!graphicsEnvironment.getDefaultScreenDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            System.err.println("CScreenshotFactory: Translucency is not supported");
            return false;
        }
        return true;
    }

    static {
        // Static initializers run in textual order, so screenDevices is already set here. Each
        // device's display mode is queried once, and the result is discarded.
        GraphicsDevice[] graphicsDeviceArray = screenDevices;
        int n = screenDevices.length;
        int n2 = 0;
        while (n2 < n) {
            GraphicsDevice gd = graphicsDeviceArray[n2];
            gd.getDisplayMode();
            ++n2;
        }
    }
}
