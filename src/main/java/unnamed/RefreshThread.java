/*
 * Repaints a canvas every 400 ms while MessengerCanvas.animating is true, so the avatar sprite
 * moves one frame per repaint; the loop ends once the flag is cleared.
 */
package unnamed;

public final class RefreshThread extends Thread
{
	/*
	 * Canvas that is repainted while the animation runs.
	 */
	public MessengerCanvas canvas;
	/*
	 * Canvas whose lock paces the repaints.
	 */
	private MessengerCanvas owner;

	public RefreshThread(MessengerCanvas owner)
	{
		this.owner = owner;
		this.canvas = owner;
	}

	public final void run()
	{
		while (MessengerCanvas.animating)
		{
			synchronized (this.owner.lock)
			{
				try
				{
					this.owner.lock.wait(400L);
					this.canvas.repaint();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
