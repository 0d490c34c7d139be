package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Moves posX by 3 every 100 ms and reverses between about 1/8 and 7/8 of trackWidth, minus
 * imageWidth at the far end.
 */
public final class BounceThread extends Thread {
    public BounceThread(int trackWidth, int imageWidth, int startPos, Canvas canvas) {
        this.rising = true;
        this.lock = new Object();
        this.stopped = false;
        this.trackWidth = trackWidth;
        this.imageWidth = imageWidth;
        this.canvas = canvas;
        posX = startPos;
    }

    public final void run() {
        while (!this.stopped) {
            synchronized (this.lock) {
                if (this.rising) {
                    posX = posX + 3;
                    // E.g. with trackWidth 320 and imageWidth 20, it turns back once posX passes
                    // 256. On the way back it turns again below 40.
                    if (posX + 2 > this.trackWidth * 7 / 8 - 2 - this.imageWidth) {
                        this.rising = false;
                    }
                } else {
                    posX = posX - 3;
                    if (posX + 2 < this.trackWidth / 8 + 2) {
                        this.rising = true;
                    }
                }

                try {
                    // The timed wait sets the tick rate. Setting stopped ends the loop within
                    // about one tick.
                    this.lock.wait(100L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                this.canvas.repaint();
            }
        }

    }

    private int trackWidth;
    private int imageWidth;
    private boolean rising;
    public boolean stopped;
    private Object lock;
    private Canvas canvas;
    /**
     * Static, so all instances move and read the same position.
     */
    public static int posX;
}
