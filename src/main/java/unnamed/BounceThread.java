package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Moves posY by 3 every 100 ms and reverses between about 1/8 and 7/8 of baseY, minus offset at
 * the far end.
 */
public final class BounceThread extends Thread {
    public BounceThread(int maxBase, int maxOffset, int startPos, Canvas canvas) {
        this.rising = true;
        this.lock = new Object();
        this.stopped = false;
        this.baseY = maxBase;
        this.offset = maxOffset;
        this.canvas = canvas;
        posY = startPos;
    }

    public final void run() {
        while (!this.stopped) {
            synchronized (this.lock) {
                if (this.rising) {
                    posY = posY + 3;
                    // Example: with baseY 320 and offset 20, it turns back once posY goes past
                    // 256. On the way back it turns again below 40.
                    if (posY + 2 > this.baseY * 7 / 8 - 2 - this.offset) {
                        this.rising = false;
                    }
                } else {
                    posY = posY - 3;
                    if (posY + 2 < this.baseY / 8 + 2) {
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

    private int baseY;
    private int offset;
    private boolean rising;
    public boolean stopped;
    private Object lock;
    private Canvas canvas;
    /**
     * Static, so all instances move and read the same position.
     */
    public static int posY;
}
