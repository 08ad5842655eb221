import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	
	/**
	 * Main controller.
	 */
	private final Main main;
	
	/**
	 * Constructor.
	 * 
	 * @param owner		Main controller.
	 */
	RefreshTask(Main owner) {
		this.main = owner;
	}
	public final void run() {
		try {
			// Any exception is swallowed so the timer thread keeps running.
			main.restartCurrentTrack();
		} catch (Exception e) {}
	}
}
