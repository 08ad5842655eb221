import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

final class MainCanvas extends FullCanvas {

	/**
	 * Main midlet.
	 */
	private final Main main;
	
	private long lastKeyTime = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param owner			Main midlet.
	 */
	MainCanvas(Main owner) {
		this.main = owner;
	}
	
	/**
	 * Paint canvas.
	 * 
	 * @param g				Graphics.
	 */
	protected final void paint(Graphics g) {
		// Runs before drawing, so each repaint can keep the backlight alive.
		updateBacklight();
		main.paint(g, getWidth(), getHeight());
	}
	/**
	 * Called when canvas is shown.
	 */
	protected final void showNotify() {
		main.onPause();
	}
	/**
	 * Called when canvas is hidden.
	 */
	protected final void hideNotify() {
		main.pauseGame();
	}
	/**
	 * Called when key is pressed.
	 * 
	 * @param key				Key code.
	 */
	protected final void keyPressed(int key) {
		// Any key press also postpones the backlight call in paint by 5000 ms.
		lastKeyTime = StageController.getTime();
		main.onKeyPressed(key);
	}
	/**
	 * Called when key is released.
	 * 
	 * @param key				Key code.
	 */
	protected final void keyReleased(int key) {
		main.onKeyReleased(key);
	}
	/**
	 * Force repaint.
	 */
	public final void refresh() {
		repaint();
	}
	
	/**
	 * Switches the backlight on at most every 5 seconds, unless the last
	 * press was 60 seconds or more ago.
	 */
	private final void updateBacklight() {
		long time = StageController.getTime();
		if (time - lastKeyTime < 5000) {
			return;
		}
		long lastPress = main.getLastPressTime();
		// A stored press time of zero is treated as no press yet, so the backlight stays on until
		// a first press is recorded.
		if ((lastPress > 0) && (time - lastPress >= 60000)) {
			return;
		}
		// Reached only when no key went down in the last 5000 ms and the stored press is either
		// zero or under 60000 ms old, so lights are not re-sent on every paint.
		DeviceControl.setLights(0, 100);
		lastKeyTime = time;
	}
}
