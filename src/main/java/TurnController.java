/**
 * Text box that reveals its page a few chars per tick.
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
			// On the first ready cycle keys are cleared, so the key that sped up the reveal cannot
			// also turn the page.
			if (tickGap == 0) {
				game.clearKeys();
				tickGap = 1;
			} else if (game.isKeyHeld(8) && canAdvance()) {
				game.clearKeys();
				nextPage();
			}
		} else {
			advance();
		}
	}
	/**
	 * @return True if the page is fully shown.
	 */
	public final boolean isReady() {
		// Ready only once the final line of the page starting at firstLine with pageLines lines has
		// reached its limit.
		final boolean lastLine = currentLine == firstLine + pageLines - 1;
		final boolean ended = shownChars >= lineLengths[currentLine];
		return lastLine && ended;
	}
	
	/**
	 * Reveal more of the page.
	 */
	private void advance() {
		if (!game.isKeyHeld(8)) {
			tickGap = 1;
		} else  {
			tickGap = 0;
		}
		final long time = StageController.getTime();
		
		// tickGap is also the minimum tick gap in ms: 1 without key 8 held, 0 with it.
		if (time - lastTick > tickGap) {
			final boolean ended = shownChars >= lineLengths[currentLine];
			if (ended) {
				shownChars = 0;
				final int font = game.fontForLine(-1, content, lineStart, headingFont, bodyFont);
				// Advances lineY past the height of the picked font plus a 1 px line gap, before
				// currentLine moves on.
				lineY = lineY + game.fontHeight(font) + 1;
				lineStart += lineLengths[currentLine];
				++currentLine;
			} else {
				// Progress increment per tick
				int inc = 2;
				if (tickGap == 0) {
					// With key 8 held, shownChars climbs 10 per tick instead of 2, capped at
					// lineLengths[currentLine].
					inc = 10;
				}
				shownChars = Main.min(shownChars + inc, lineLengths[currentLine]);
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
