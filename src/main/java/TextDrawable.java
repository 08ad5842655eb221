/**
 * Text box that pages with keys up and down.
 *
 */
final class TextDrawable extends GameBase {

	/**
	 * Constructor.
	 * 
	 * @param game			Main controller.
	 */
	TextDrawable(Main game) {
		// Paging, drawing and the keys all come from GameBase.
		super(game);
	}
}
