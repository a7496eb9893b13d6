/*
 * A crosshair sprite moved in 4-pixel steps, with three frame images selected by 1-based frame
 * numbers. activateScope starts a shake phase of about five seconds in which shake jitters the
 * anchor, after which stopShaking returns to frame 1. enterZoom saves the current hit box and
 * swaps in a 13x13 one that exitZoom puts back, so the two are meant to be paired; checkTimeout
 * ends zoom after the time limit by resetting only the flag and frame.
 */
import java.util.Random;

public final class ScopePointer extends Sprite {
	private long stateStartMillis;
	public boolean scopeActive;
	public boolean zoomed;
	private int savedHitOffsetX;
	private int savedHitWidth;
	private int savedHitOffsetY;
	private int savedHitHeight;
	private Random random = new Random();

	public ScopePointer() {
		super(3);
		this.loadFrame(0, "/pointer.png");
		this.loadFrame(1, "/telescopica.png");
		this.loadFrame(2, "/pointer4.png");
		// Anchor 5 centres the image on the anchor point, so the pointer starts centred at (64,
		// 40).
		this.anchor = 5;
		this.setAnchoredPosition(64, 40);
		this.visible = true;
		scopeActive = false;
		zoomed = false;
	}

	public final void moveLeft() {
		// The bound is checked before the step, so the anchor can pass an edge by up to 3 pixels.
		if (this.getAnchorX() > 0) {
			this.setAnchoredPosition(this.getAnchorX() - 4, this.getAnchorY());
		}

	}

	public final void moveRight() {
		if (this.getAnchorX() < 128) {
			this.setAnchoredPosition(this.getAnchorX() + 4, this.getAnchorY());
		}

	}

	public final void moveUp() {
		if (this.getAnchorY() > 0) {
			this.setAnchoredPosition(this.getAnchorX(), this.getAnchorY() - 4);
		}

	}

	public final void moveDown() {
		if (this.getAnchorY() < 160) {
			this.setAnchoredPosition(this.getAnchorX(), this.getAnchorY() + 4);
		}

	}

	public final void checkTimeout() {
		// Whole seconds are compared, so this fires only once 6000 ms have passed.
		if ((System.currentTimeMillis() - stateStartMillis) / 1000L > 5L && zoomed) {
			zoomed = false;
			this.setFrameNumber(1);
		}

	}

	public final void activateScope() {
		zoomed = false;
		// Frame number 2 selects the image at index 1.
		this.setFrameNumber(2);
		scopeActive = true;
		stateStartMillis = System.currentTimeMillis();
	}

	public final void enterZoom() {
		scopeActive = false;
		this.setFrameNumber(3);
		savedHitOffsetX = hitOffsetX;
		savedHitWidth = hitWidth;
		savedHitOffsetY = hitOffsetY;
		savedHitHeight = hitHeight;
		hitOffsetX = 6;
		hitWidth = 13;
		hitOffsetY = 6;
		hitHeight = 13;
		zoomed = true;
		stateStartMillis = System.currentTimeMillis();
	}

	public final void shake() {
		// True while under 5000 ms have passed since activateScope or enterZoom.
		if ((System.currentTimeMillis() - stateStartMillis) / 1000L < 5L) {
			// Each offset is in -5..5.
			int dx = Math.abs(random.nextInt() % 11) - 5;
			int dy = Math.abs(random.nextInt() % 11) - 5;
			// Each axis moves only if the new anchor stays within 0..128 or 0..160.
			if (this.getAnchorX() + dx >= 0 && this.getAnchorX() + dx <= 128) {
				this.setAnchoredPosition(this.getAnchorX() + dx, this.getAnchorY());
			}

			if (this.getAnchorY() + dy >= 0 && this.getAnchorY() + dy <= 160) {
				this.setAnchoredPosition(this.getAnchorX(), this.getAnchorY() + dy);
			}
		} else {
			this.stopShaking();
		}

	}

	public final void stopShaking() {
		this.setFrameNumber(1);
		scopeActive = false;
	}

	public final void exitZoom() {
		this.setFrameNumber(1);
		zoomed = false;
		hitOffsetX = savedHitOffsetX;
		hitWidth = savedHitWidth;
		hitOffsetY = savedHitOffsetY;
		hitHeight = savedHitHeight;
	}
}
