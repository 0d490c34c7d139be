/*
 * Resizes an image by nearest-neighbour sampling and cuts an image into a grid of equal tiles,
 * both by drawing through clip rectangles or by copying regions into new images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageTools {
   public static final Image scaleImage(Image src, int size) {
      int srcWidth = src.getWidth();
      int srcHeight = src.getHeight();
      Image tmp = null;
      Graphics gc = null;
      System.gc();
      int dWidth = size;
      int dHeight = size;
      int xRatio = srcWidth / dWidth;
      int yRatio = srcHeight / dHeight;
      // Height keeps the aspect ratio only when width shrinks by the larger whole factor: a
      // 200x100 source at size 50 gives xRatio 4 over yRatio 2, so dHeight is 100/4 = 25.
      // Otherwise the result is size by size.
      if (xRatio > yRatio) {
         dHeight = srcHeight / (srcWidth / dWidth);
      }
      tmp = Image.createImage(dWidth, srcHeight);
      gc = tmp.getGraphics();
      // First pass scales columns: each one-pixel clip shows source column x*srcWidth/dWidth, so
      // for width 200 to 50, column 10 shows source column 40. The second pass does the same for
      // rows.
      for (int x = 0; x < dWidth; ++x) {
         gc.setClip(x, 0, 1, srcHeight);
         gc.drawImage(src, x - x * srcWidth / dWidth, 0, Graphics.TOP | Graphics.LEFT);
      }
      System.gc();
      Image scaled = Image.createImage(dWidth, dHeight);
      gc = scaled.getGraphics();
      for (int y = 0; y < dHeight; ++y) {
         gc.setClip(0, y, dWidth, 1);
         gc.drawImage(tmp, 0, y - y * srcHeight / dHeight, Graphics.TOP | Graphics.LEFT);
      }
      System.gc();
      return scaled;
   }

   public static Image[] splitImage(Image img, int columnsCount, int rowsCount) {
      if (img == null) {
         return null;
      }
      Image[] pieces = new Image[columnsCount * rowsCount];
      // Integer division drops leftover pixels: a width of 100 in 3 columns gives 33-pixel tiles,
      // and the last pixel column is never used. Tile i sits at column i % columnsCount and row i
      // / columnsCount.
      int xIncrement = img.getWidth() / columnsCount;
      int yIncrement = img.getHeight() / rowsCount;
      for (int i = 0; i < pieces.length; ++i) {
          int x = (i % columnsCount) * xIncrement;
          int y = (i / columnsCount) * yIncrement;
          pieces[i] = Image.createImage(img, x, y, xIncrement, yIncrement, Sprite.TRANS_NONE);
      }
      return pieces;
   }
}
