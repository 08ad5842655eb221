/**
 * Game controller.
 *
 */
final class TurnController extends GameBase {

	/**
	 * Constructor.
	 * 
	 * @param game			Main controller.
	 */
	TurnController(Main game) {
		super(game);
		finished = false;
		running = true;
	}
	/**
	 * Handle single loop cycle.
	 */
	public final void step() {
		if (isReady()) {
			// On the first ready cycle keys are cleared, so the key that sped up the turns cannot
			// also end the turn.
			if (fast == 0) {
				game.clearKeys();
				fast = 1;
			} else if (game.isKeyHeld(8) && canAdvance()) {
				game.clearKeys();
				endTurn();
			}
		} else {
			advance();
		}
	}
	/**
	 * @return True if turn is in ready state.
	 */
	public final boolean isReady() {
		// Ready only once the final turn of the range starting at first with size entries has
		// reached its limit.
		final boolean lastTurn = turn == first + size - 1;
		final boolean ended = progress >= limits[turn];
		return lastTurn && ended;
	}
	
	/**
	 * Advance turn.
	 */
	private void advance() {
		if (!game.isKeyHeld(8)) {
			fast = 1;
		} else  {
			fast = 0;
		}
		final long time = StageController.getTime();
		
		// fast is also the minimum tick gap in ms: 1 without key 8 held, 0 with it.
		if (time - lastTick > fast) {
			final boolean ended = progress >= limits[turn];
			if (ended) {
				progress = 0;
				final int length = game.charWidthAt(-1, seed, cumulative, lowBound, highBound);
				// Advances position past the height of the picked font plus a 1 px line gap, before
				// turn moves on.
				position = position + game.fontHeight(length) + 1;
				cumulative += limits[turn];
				++turn;
			} else {
				// Progress increment per tick
				int inc = 2;
				if (fast == 0) {
					// With key 8 held, progress climbs 10 per tick instead of 2, capped at
					// limits[turn].
					inc = 10;
				}
				progress = Main.min(progress + inc, limits[turn]);
			}
			lastTick = time;
		}
		if (isReady()) {
			StageController.reset();
		} else {
			StageController.markDirty(false);
		}
	}
}
