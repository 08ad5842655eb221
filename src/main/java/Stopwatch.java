import java.util.Random;

/**
 * Custom stopwatch.
 *
 */
final class Stopwatch {

	/**
	 * Elapsed time, in millis.
	 */
	private int elapsed;
	/**
	 * Accumulated pause time.
	 */
	
	private long accumulated;
	/**
	 * Paused time.
	 */
	private long lastMark;
	/**
	 * Recorded time.
	 */
	private long firstStart;
	/**
	 * Clock state.
	 */
	private int state = 0;
	/**
	 * Parent clock.	
	 */
	private Stopwatch parent;
	
	/**
	 * Random generator.
	 */
	private static Random random = new Random();
	
	/**
	 * Constructor. 
	 * 
	 * @param timer			Parent clock.
	 */
	Stopwatch(Stopwatch timer) {
		parent = timer;
	}
	/**
	 * @return		Time elapsed in millis.
	 */
	final int getElapsed() {
		return elapsed;
	}
	/**
	 * @return A random number.
	 */
	static final int nextRandom() {
		return random.nextInt();
	}
	/**
	 * Start timer.
	 */
	final void start() {
		long m = now();
		switch (state) {

		case 0:
			firstStart = m;
			break;
		case 2:
			// Resuming from pause adds the paused span, e.g. paused at 1000 and resumed at 1500
			// adds 500.
			accumulated = accumulated + m - lastMark;
			break;
		}
		state = 1;
		update();
	}

	/**
	 * Pause timer.
	 */
	final void pause() {
		// Only a running clock pauses, so a second pause keeps the first mark.
		if (state != 1) {
			return;
		}
		// Elapsed is frozen at the pause moment before state changes.
		update();
		lastMark = now();
		state = 2;
	}

	/**
	 * Reset timer.
	 */
	final void reset() {
		elapsed = 0;
		lastMark = 0;
		firstStart = 0;
		accumulated = 0;
		state = 0;
	}
	/**
	 * Update tick.
	 */
	final void update() {
		if (state == 1) {
			// Elapsed is now minus first start minus all paused spans; the cast to int wraps after
			// about 24.8 days of millis.
			elapsed = (int)(now() - firstStart - accumulated);
		}
	}
	/**
	 * @return		Current time in millis.
	 */
	private final long now() {
		if (parent == null) {
			return System.currentTimeMillis();
		} else {
			// With a parent, time follows the parent's elapsed value, so this clock only advances
			// while the parent is updated.
			return parent.getElapsed();
		}
	}
}
