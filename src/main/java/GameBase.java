import javax.microedition.lcdui.Graphics;

/**
 * Paged text box. The text is wrapped into lines that fit the box width, and the lines are shown
 * one page (as many lines as fit the box height) at a time.
 *
 */
abstract class GameBase {

	/** Main controller. */
	final Main game;
	/** Shown text. */
	String content = "";
	/** Font of paragraphs starting with '§'. */
	int headingFont;
	/** Font of the other paragraphs. */
	int bodyFont;
	/** Length in chars of each wrapped line. */
	short[] lineLengths = new short[16];
	/** Number of wrapped lines. Empty text has one line of length 0. */
	int lineCount = 1;
	/** First line of the page. */
	int firstLine;
	/** Number of lines on the page. */
	int pageLines = 1;
	/** Char offset of the first line of the page. */
	int pageStart;
	/** Current line, from firstLine to firstLine + pageLines - 1. */
	int currentLine;
	/** Chars shown of the current line. */
	int shownChars;
	/** Char offset of the current line. */
	int lineStart;
	/** Y offset of the current line in the box. */
	int lineY;
	/** Minimum tick gap in millis; 0 while the reveal is sped up. */
	int tickGap;
	/** Time of the last reveal tick. */
	long lastTick;
	/** State flags, set by subclasses. */
	boolean finished, running;
	/** Box rect, packed as x<<48|y<<32|w<<16|h. */
	private long rect;
	/** True to center the lines. */
	private boolean centered;
	/** Length of the partly shown line. */
	private final short[] partial = new short[1];

	/**
	 * Constructor.
	 * 
	 * @param game			Main controller.
	 */
	GameBase(Main game) {
		this.game = game;
	}
	/**
	 * Set the box.
	 * 
	 * @param rect			Box rect, packed as x<<48|y<<32|w<<16|h.
	 * @param font			Font of the text.
	 * @param headFont		Font of paragraphs starting with '§'.
	 */
	final void setBox(long rect, int font, int headFont) {
		this.rect = rect;
		bodyFont = font;
		headingFont = headFont;
	}
	/**
	 * @param centered		True to center the lines.
	 */
	final void setCentered(boolean centered) {
		this.centered = centered;
	}
	/**
	 * Set the text, wrap it into lines and go to the first page.
	 * 
	 * @param text			Text, null for none.
	 */
	final void setText(String text) {
		content = text == null ? "" : text;
		// Lines are measured against the box width only; the height is applied later, page by
		// page, in fitting.
		final int width = Main.unpackWidth(rect);
		int pos = 0;
		int n = 0;
		int font = -1;
		while (pos < content.length()) {
			font = game.fontForLine(font, content, pos, headingFont, bodyFont);
			// At least one char per line, so a char wider than the box cannot stall the wrap.
			final int length = Main.max(game.countFittingChars(font, width, content, pos), 1);
			// The array starts at 16 entries and doubles when full, so the 17th line grows it from
			// 16 to 32.
			if (n == lineLengths.length) {
				final short[] grown = new short[n * 2];
				System.arraycopy(lineLengths, 0, grown, 0, n);
				lineLengths = grown;
			}
			lineLengths[n++] = (short) length;
			pos += length;
		}
		// Empty text still gets one line of length 0, so lineCount is never 0 and the page code
		// always has a line to index.
		if (n == 0) {
			lineLengths[n++] = 0;
		}
		lineCount = n;
		reset();
	}
	/**
	 * Go to the first page.
	 */
	final void reset() {
		showPage(0);
	}
	/**
	 * Update once per frame.
	 */
	final void update() {
		step();
	}
	/**
	 * Handle single loop cycle: key 6 (down) shows the next page, key 1 (up) the previous one.
	 */
	public void step() {
		if (game.isKeyHeld(6) && canAdvance()) {
			game.clearKeys();
			nextPage();
		} else if (game.isKeyHeld(1) && hasPrevious()) {
			game.clearKeys();
			// Pages depend on the line fonts, so they are counted again from the first one.
			int line = 0;
			// This stops at the last page start before firstLine. With 3-line pages and firstLine
			// 6, it steps 0 to 3, then stops because 3 + 3 is not below 6, and shows the page at
			// 3.
			while (line + fitting(line) < firstLine) {
				line += fitting(line);
			}
			showPage(line);
			StageController.reset();
		}
	}
	/**
	 * @return True if the page is fully shown.
	 */
	public boolean isReady() {
		return true;
	}
	/**
	 * @return True if a page follows.
	 */
	final boolean hasNext() {
		return firstLine + pageLines < lineCount;
	}
	/**
	 * @return True if a page precedes.
	 */
	final boolean hasPrevious() {
		return firstLine > 0;
	}
	/**
	 * @return True if the next page can be shown.
	 */
	final boolean canAdvance() {
		return hasNext();
	}
	/**
	 * @return True if the last page is fully shown.
	 */
	final boolean isDone() {
		return isReady() && !hasNext();
	}
	/**
	 * Show the next page.
	 */
	final void nextPage() {
		showPage(firstLine + pageLines);
		StageController.reset();
	}
	/**
	 * Draw the page in the box.
	 * 
	 * @param g				Graphics.
	 */
	final void draw(Graphics g) {
		if (content.length() == 0) {
			return;
		}
		// The viewport is absolute, so setting it again inside the same box moves nothing.
		game.setViewport(rect);
		final int align = Graphics.TOP | (centered ? Graphics.HCENTER : Graphics.LEFT);
		final boolean ready = isReady();
		// While the page is still revealing, only the fully shown lines before currentLine are
		// drawn here. The current line is drawn below.
		game.drawLines(g, content, pageStart, 0, lineLengths, firstLine, ready ? pageLines : currentLine - firstLine,
				headingFont, bodyFont, align);
		if (!ready) {
			// The min keeps the partial line within its own length, even if shownChars has counted
			// past it.
			partial[0] = (short) Main.min(shownChars, lineLengths[currentLine]);
			if (partial[0] > 0) {
				game.drawLines(g, content, lineStart, lineY, partial, 0, 1, headingFont, bodyFont,
						align);
			}
		}
		game.popViewport();
	}
	/**
	 * Draw the page in the box.
	 * 
	 * @param g				Graphics.
	 */
	final void paint(Graphics g) {
		draw(g);
	}
	/**
	 * Start showing the page at a line.
	 * 
	 * @param line			First line of the page.
	 */
	private void showPage(int line) {
		firstLine = line;
		currentLine = line;
		pageStart = 0;
		for (int i = 0; i < line; ++i) {
			pageStart += lineLengths[i];
		}
		lineStart = pageStart;
		shownChars = 0;
		lineY = 0;
		pageLines = fitting(line);
	}
	/**
	 * @param line			First line of a page.
	 * @return				Number of lines from line that fit the box height, at least 1.
	 */
	private int fitting(int line) {
		// This matches the single empty line that setText makes for empty text.
		if (content.length() == 0) {
			return 1;
		}
		final int height = Main.unpackHeight(rect);
		int pos = 0;
		for (int i = 0; i < line; ++i) {
			pos += lineLengths[i];
		}
		int y = 0;
		int n = 0;
		int font = -1;
		while (line + n < lineCount) {
			font = game.fontForLine(font, content, pos, headingFont, bodyFont);
			// Lines are 1 px apart, as drawLines draws them.
			y += game.fontHeight(font);
			// The first line always counts, even if it is taller than the box. So a page has at
			// least one line, and nextPage always moves forward.
			if (n > 0 && y > height) {
				break;
			}
			// The gap is added after the height check, so the last line's gap does not count. With
			// font height 10 and a box 32 high, y reaches 10, 21 and 32, and the fourth line (43)
			// breaks, giving 3 lines.
			y += 1;
			pos += lineLengths[line + n];
			++n;
		}
		return n;
	}
}
