/*
 * Loads every shared image once, in a static block that runs when the class is first used, and
 * keeps them in public static fields for the screens. Sheets are cut by frame count: /c.png gives
 * 40 small frames, /b.png gives 9 and /j6.png gives 4.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The program's shared images, loaded once from the image sheets in the jar and cut into frames
 * with ImageTools.splitImage (which takes columns first, then rows).
 */
public final class Icons {
    /** Bouncing icon of the splash progress bar (/a5.png). */
    public static Image a5Image;
    /** Spinner: 4 frames side by side (/r.png); frameIndexes is its running sequence. */
    public static Image rImage;
    public static int[] frameIndexes = {0, 1, 2, 3};
    /** First spinner frame, the icon of a screen's title bar. */
    public static Image rFrame;
    /** Avatar animation: 2 frames side by side (/r1.png). */
    public static Image r1Image;
    /** Popup buttons (/j6.png, 4 in a row): OK/cancel selected, then yes/no selected. */
    public static Image[] j6Frames;
    /** Large file-type icons (/b.png, 3 x 3): [5] photo, [6] music, [7] video, [8] other. */
    public static Image[] bFrames;
    /**
     * Small icons (/c.png, 4 rows of 10): status, unread badge, content types, inbox states,
     * page arrows, file and folder.
     */
    public static Image[] contactFrames;

    static {
        try {
            // The loads run in order, and the first IOException jumps to the catch, so every field
            // after the failing sheet stays null as well.
            a5Image = Image.createImage("/a5.png");
            rImage = Image.createImage("/r.png");
            // Takes the left quarter of the sheet, which matches four equal frames side by side.
            rFrame = Image.createImage(rImage, 0, 0, rImage.getWidth() / 4, rImage.getHeight(),
                Sprite.TRANS_NONE);
            r1Image = Image.createImage("/r1.png");
            j6Frames = ImageTools.splitImage(Image.createImage("/j6.png"), 4, 1);
            bFrames = ImageTools.splitImage(Image.createImage("/b.png"), 3, 3);
            contactFrames = ImageTools.splitImage(Image.createImage("/c.png"), 10, 4);
        } catch (IOException e) {
            // A missing sheet leaves its fields null.
        }
    }
}
