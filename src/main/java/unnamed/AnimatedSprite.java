/*
 * Wraps a MIDP Sprite as a widget sized to the sprite's own width and height that advances one
 * frame per tick once the frame delay has elapsed. activate resets the played count and, for a
 * non-looping sprite, sets the stop point at the sequence length minus one, while deactivate
 * rewinds to the start frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite extends Widget {

	private final Sprite sprite;
	private final long frameDelayMillis;
	private final int startFrame;
	private final boolean looping;
	private boolean active;
	private int framesPlayed;
	private int lastFrame;
	private long lastFrameTime;

	public AnimatedSprite(String label, Sprite sprite, long frameDelayMillis, int startFrame, boolean looping) {
		this(label, sprite, frameDelayMillis, startFrame, looping, null);
	}

	public AnimatedSprite(String label, Sprite sprite, long frameDelayMillis, int startFrame, boolean looping, AttributeMap style) {
		super(label, style);
		this.sprite = sprite;
		this.frameDelayMillis = frameDelayMillis;
		this.startFrame = startFrame;
		this.looping = looping;
		sprite.setFrame(startFrame);
	}

	protected int measureWidth(int availableWidth) {
		return sprite.getWidth();
	}

	protected int measureHeight(int availableHeight) {
		return sprite.getHeight();
	}

	public void paint(Graphics g, int width, int height) {
		sprite.paint(g);
	}

	/**
	 * Returns true only when a frame advanced. Because lastFrameTime starts at 0, the first tick
	 * always passes the delay. With four frames and no looping, lastFrame is 3, so only three
	 * advances happen; before activate lastFrame is 0, so a non-looping sprite stays still.
	 */
	public boolean tick() {
		long now = System.currentTimeMillis();
		if (now - lastFrameTime >= frameDelayMillis) {
			lastFrameTime = now;
			if (looping || framesPlayed < lastFrame) {
				sprite.nextFrame();
				++framesPlayed;
				return true;
			}
		}
		return false;
	}

	protected boolean activate(int x, int y, int maxWidth, int[] size) {
		if (active) {
			return false;
		}
		framesPlayed = 0;
		if (!looping) {
			lastFrame = sprite.getFrameSequenceLength() - 1;
		}
		active = true;
		return true;
	}

	protected void deactivate() {
		active = false;
		sprite.setFrame(startFrame);
	}
}
