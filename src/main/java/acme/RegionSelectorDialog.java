/*
 * Opens from the constructor as an undecorated, always-on-top window that covers the bounding box
 * of every screen and is painted with a translucent dark wash. Mouse press, drag and release
 * update the selection rectangle in window coordinates. On release the rectangle is converted to
 * screen coordinates, captured through ScreenImageUtils, downscaled if asked, saved, and passed to
 * the FileHandler. Failures during capture or saving are traced, and the callback is then skipped.
 */
package acme;

import com.zenrano.xcommon.image.CImageUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Interactive screenshot of a region: a translucent window over all screens on which the user
 * drags a rectangle. On release the region is captured, shrunk when the scale factor is below
 * 1.0, written to the output file (JPEG files with the given quality) and handed to the callback.
 * Escape closes the window without capturing.
 */
public class RegionSelectorDialog extends JDialog {

    private final File outputFile;
    /**
     * Applied only when below 1.0, so the captured image is never enlarged.
     */
    private final float scaleFactor;
    /**
     * JPEG compression quality, used only when the output name ends in .jpg or .jpeg;
     * ImageWriteParam accepts values from 0.0 to 1.0.
     */
    private final float quality;
    /**
     * May be null, in which case the image is still saved but nothing is notified.
     */
    private final FileHandler callback;

    /**
     * Top-left of this window in screen coordinates; it shifts the selection, which is in window
     * coordinates, onto the screen.
     */
    private final Rectangle screenBounds;
    private int startX;
    private int startY;
    /**
     * Null until the first press, and kept normalised to a non-negative width and height.
     */
    private Rectangle selection;

    public RegionSelectorDialog(File outputFile, float scaleFactor, float quality, FileHandler callback) {
        super();
        this.outputFile = outputFile;
        this.scaleFactor = scaleFactor;
        this.quality = quality;
        this.callback = callback;

        // the window covers the union of all screens
        Rectangle bounds = new Rectangle(0, 0, 0, 0);
        // Starting from an empty rectangle at the origin, the union also spans (0,0). A left
        // screen at x -1920 next to a 1920-wide main screen at 0 gives a window from -1920 with
        // width 3840.
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < devices.length; i++) {
            bounds = bounds.union(devices[i].getDefaultConfiguration().getBounds());
        }
        screenBounds = bounds;

        setUndecorated(true);
        setModal(false);
        setAlwaysOnTop(true);
        setBounds(screenBounds);
        // A fully transparent background plus the non-opaque panel lets the desktop show through
        // the 60-alpha black fill.
        setBackground(new Color(0, 0, 0, 0));

        JPanel selectionPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // Each repaint redraws the whole wash, then the red frame of the current selection
                // if there is one.
                g.setColor(new Color(0, 0, 0, 60));
                g.fillRect(0, 0, getWidth(), getHeight());
                if (selection != null) {
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setColor(Color.RED);
                    g2.setStroke(new BasicStroke(2f));
                    g2.drawRect(selection.x, selection.y, selection.width, selection.height);
                }
            }
        };
        selectionPanel.setOpaque(false);
        selectionPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        MouseAdapter mouseHandler = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                startX = e.getX();
                startY = e.getY();
                // A press starts a zero-size selection at the press point.
                selection = new Rectangle(startX, startY, 0, 0);
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // min and abs normalise dragging in any direction. Dragging from (300,200) up-left
                // to (100,50) gives x 100, y 50, width 200 and height 150.
                selection = new Rectangle(Math.min(startX, e.getX()), Math.min(startY, e.getY()),
                        Math.abs(e.getX() - startX), Math.abs(e.getY() - startY));
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Running the drag update first makes the release point the final corner, even if
                // no drag event arrived at that position.
                mouseDragged(e);
                captureSelection();
            }
        };
        selectionPanel.addMouseListener(mouseHandler);
        selectionPanel.addMouseMotionListener(mouseHandler);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Escape only disposes the window: nothing is captured and the callback isn't
                    // called.
                    dispose();
                }
            }
        });

        setContentPane(selectionPanel);
        // The dialog is non-modal, so the constructor returns once the window is shown; the
        // capture happens later, on mouse release.
        setVisible(true);
    }

    /** Captures the selected region (in screen coordinates), saves it and notifies the callback. */
    private void captureSelection() {
        Rectangle region = selection;
        // The window is disposed before the screen is read, so the overlay and red frame are taken
        // down first. Every release ends the dialog, even one with an empty selection.
        dispose();
        // A click without a drag leaves a width or height of 0, and then nothing is captured or
        // saved.
        if (region == null || region.width <= 0 || region.height <= 0) {
            return;
        }
        // With the window at x -1920, a selection at x 100 becomes screen x -1820.
        region = new Rectangle(region.x + screenBounds.x, region.y + screenBounds.y, region.width, region.height);
        try {
            BufferedImage screen = ScreenImageUtils.captureScreen(region);
            if (scaleFactor < 1.0f) {
                screen = CImageUtils.rescale(screen, scaleFactor);
            }
            saveImage(screen);
            if (callback != null) {
                // The callback gets the saved file and this dialog, and it runs only after the
                // save has completed.
                callback.handleFile(outputFile, this);
            }
        } catch (Exception e) {
            // Any failure in capturing, rescaling or saving ends here, and the callback isn't run.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[screenshot    ]  ", "couldn't generate screen capture: " + e);
        }
    }

    private void saveImage(BufferedImage image) throws Exception {
        String lStrPath = outputFile.getAbsolutePath();
        // Takes the text after the last '.' in lower case, so "shot.JPG" gives "jpg". A path
        // without a dot yields the whole path, which falls through to the generic save.
        String lStrExtension = lStrPath.substring(lStrPath.lastIndexOf('.') + 1).toLowerCase();
        if (!lStrExtension.equals("jpg") && !lStrExtension.equals("jpeg")) {
            ScreenImageUtils.saveImage(image, lStrPath);
            return;
        }
        // The first JPEG writer found is used. If none is registered, next() throws, and
        // captureSelection traces the failure.
        Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
        ImageWriter writer = (ImageWriter) writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // setCompressionQuality requires MODE_EXPLICIT to be set first.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        ImageOutputStream out = ImageIO.createImageOutputStream(outputFile);
        try {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            out.close();
            writer.dispose();
        }
    }
}
