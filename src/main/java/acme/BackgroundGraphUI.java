package acme;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * Graph UI of the exploration graph view: paints the view's background image
 * (ObjectGraphView.setBackgroundImage) tiled under the cells, then the grid as JGraph does.
 */
class BackgroundGraphUI extends BasicGraphUI {

   @Override
   protected void paintBackgroundImage(Graphics g, Rectangle clip) {
      Image lImage = (graph instanceof ObjectGraphView) ? ((ObjectGraphView) graph).getBackgroundPicture() : null;
      if (lImage != null) {
         int lWidth = lImage.getWidth(graph);
         int lHeight = lImage.getHeight(graph);
         // Size is -1 until the image has loaded, and graph as observer repaints then; the check
         // also keeps the divisions below off zero.
         if (lWidth > 0 && lHeight > 0) {
            Rectangle lArea = (clip != null) ? clip : new Rectangle(0, 0, graph.getWidth(), graph.getHeight());
            // tiles start on multiples of the image size so that repaints of parts line up
            int lStartX = (lArea.x / lWidth) * lWidth;
            // For example, a 64-pixel-wide image and a clip at x 150 start tiling at 128, the tile
            // that covers 150.
            int lStartY = (lArea.y / lHeight) * lHeight;
            for (int x = lStartX; x < lArea.x + lArea.width; x += lWidth) {
               for (int y = lStartY; y < lArea.y + lArea.height; y += lHeight) {
                  g.drawImage(lImage, x, y, graph);
               }
            }
         }
      }
      // an image or component set through JGraph's own setters is still painted on top
      super.paintBackgroundImage(g, clip);
   }
}
