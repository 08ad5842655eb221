/*
 * Runs a table-driven stage machine for a game. Each stage is a row in table 0 of Main, and the
 * stage's transitions, branches and key bindings decide which stage comes next. init stores the
 * Main instance, fills the per-stage transition bit masks and enters stage 44. After that, keys
 * arrive through handleKey, time moves through stepFrame and updateStage, and render paints the
 * screen. applyTransition and dispatch send guards, actions and targets through table 3
 * (transition rows) and table 2 (branches). All state is static and shared, so there is only ever
 * one stage machine, and changeState keeps a fixed order: exit the old row, swap state, enter the
 * new row, then onShow and a redraw mark.
 */
import javax.microedition.lcdui.Graphics;

final class StageController
{
	/**
	 * Value in table 1 column 0 that puts a transition into the list queue. Any other placement
	 * value is used directly as an index into slots.
	 */
	public static final int LIST_PLACEMENT = 2;

	/**
	 * Special dispatch targets. The value one below TARGET_SELECTED_ENTRY, which is -3, is a
	 * target that dispatch ignores.
	 */
	final static int TARGET_SELECTED_ENTRY = -2;
	final static int TARGET_QUIT = -1;

	// Columns of the stage table (table 0)
	final static int STAGE_COL_SHOWN_ACTION = 0;

	/**
	 * Track command handed to playStageTrack once per visit, only after the stage has been painted
	 * once.
	 */
	final static int STAGE_COL_TRACK = 1;

	/**
	 * Stage timeout in ticker units. computeDeadline adds it to stateStart, and a value of 0 or
	 * below means the stage never times out.
	 */
	final static int STAGE_COL_TIMEOUT = 2;

	/**
	 * Any nonzero value here makes needsRedraw return true on every frame while this stage is
	 * active.
	 */
	final static int STAGE_COL_ALWAYS_REDRAW = 3;

	/**
	 * Transition index that key 8 fires through tryFireTransition, or -1 when the stage has none.
	 */
	final static int STAGE_COL_FIRE_TRANSITION = 4;

	/**
	 * 1 makes enterState take a drawable text box from Main. 2 makes it set up a scroll range. Any
	 * other value does neither.
	 */
	private static final int STAGE_COL_TYPE = 5;

	/**
	 * Action run in enterState before the transition list is built, so guards checked during that
	 * build see its effects.
	 */
	private static final int STAGE_COL_ENTER_ACTION = 6;

	/**
	 * Action run at the start of each updateStage call for this stage, unless the timeout fires on
	 * that call.
	 */
	private static final int STAGE_COL_UPDATE_ACTION = 7;

	/**
	 * Action run in exitState after any shown action still pending, while state still holds the
	 * stage being left.
	 */
	private static final int STAGE_COL_EXIT_ACTION = 8;

	/**
	 * Zero stands for "no action", "no guard" and "no target" in every table, so dispatch can
	 * never select stage 0 as a target.
	 */
	public static final int NONE = 0;

	/**
	 * Set only by init. Every method that reaches gamePtr depends on init having run first.
	 */
	private static Main gamePtr;

	/**
	 * Shared clock. getTime, stateStart and deadline are all measured on it.
	 */
	private static final Stopwatch ticker = new Stopwatch(null);

	/**
	 * Current row of table 0. It starts at 0, and only quitApp sets it back to 0 directly.
	 */
	private static int state = 0;

	public static final int SLOT_COUNT = 4;

	/**
	 * Each slot holds a transition index, or -1 when empty. getLabel and activateSlot treat -1 as
	 * nothing to show or run.
	 */
	private static int[] slots = new int[4];

	/**
	 * List transitions in the bit order of the stage mask. With a capacity of 16, a stage must not
	 * offer more than 16 list entries at once, or enqueue throws.
	 */
	private static int[] queue = new int[16];

	/**
	 * Number of valid queue entries. Entries at or beyond this count are left over from earlier
	 * builds.
	 */
	private static int queueSize;

	/**
	 * Time at which the current stage was entered, set by computeDeadline.
	 */
	private static int stateStart;

	/**
	 * updateStage fires transition 38 once getTime passes this value. Integer.MAX_VALUE means no
	 * timeout is armed.
	 */
	private static int deadline = Integer.MAX_VALUE;

	/**
	 * Set by markDirty and cleared at the start of render.
	 */
	private static boolean dirty;

	/**
	 * Stays set until the next render. markDirty ORs into it, so a later partial mark cannot
	 * cancel a pending full redraw.
	 */
	private static boolean fullRedrawRequested;

	private static boolean fullRedrawActive;

	/**
	 * Only stages of type 1 set this. updateStage updates it each frame, and exitState drops it.
	 */
	private static GameBase textBox;

	/**
	 * Scroll range of a type 2 stage. While it is 0, applyTransition skips the scroll step.
	 */
	private static int scrollRange;

	/**
	 * Scroll position inside scrollRange. It is mirrored to Main through setNumberForType whenever
	 * it changes.
	 */
	private static int scrollPos;

	/**
	 * Cleared on entry and set once the stage's shown action has run, either in updateStage or in
	 * exitState.
	 */
	private static boolean shownActionDone;

	/**
	 * Cleared on entry and set once the stage's track command has been played.
	 */
	private static boolean trackStarted;

	/**
	 * Cleared on entry and set by render, so shown actions and tracks wait for the first paint of
	 * each visit.
	 */
	private static boolean paintedOnce;

	/**
	 * True only inside changeState, from exitState through enterState. reset checks it to avoid
	 * rebuilding the list in the middle of a change.
	 */
	private static boolean transitioning = false;

	/**
	 * Action ids for invokeAction. They are read from table 0 columns 0, 6, 7 and 8, table 2
	 * columns 3 and 4, and table 3 column 3. Id 0 and any id without a case do nothing.
	 */
	private static final int ACTION_START_LOADER = 1;

	private static final int ACTION_REFRESH_TRANSITIONS = 2;

	private static final int ACTION_TOGGLE_SOUND = 3;

	/**
	 * Equals the number of stages, so dispatch treats values 1 to 124 as stages and values from
	 * 125 as table 2 rows counted from 0.
	 */
	private static final int FIRST_BRANCH = 125;

	private static final int ACTION_ON_TICK_4 = 4;

	private static final int ACTION_ON_TICK_5 = 5;

	private static final int ACTION_SAVE_GAME = 6;

	private static final int ACTION_LOAD_GAME = 7;

	private static final int ACTION_NEW_GAME = 8;

	private static final int ACTION_RESET_EVENTS = 9;

	private static final int ACTION_CLEAR_NEW_MONTH_RESET_EVENTS = 10;

	private static final int ACTION_PASS_WEEK = 11;

	private static final int ACTION_MAYBE_UNLOCK_TREND_5 = 12;

	private static final int ACTION_SET_DEFAULT_INPUT = 13;

	private static final int ACTION_UPDATE_ALL = 14;

	private static final int ACTION_END_GAME = 15;

	private static final int ACTION_END_GAME_2 = 16;

	private static final int ACTION_SKIP_EVENT = 17;

	private static final int ACTION_UPDATE_EVENTS = 18;

	private static final int ACTION_ON_TICK_19 = 19;

	private static final int ACTION_ON_TICK_20 = 20;

	private static final int ACTION_ON_TICK_21 = 21;

	private static final int ACTION_ON_TICK_22 = 22;

	private static final int ACTION_ON_TICK_23 = 23;

	private static final int ACTION_HANDLE_MAP_INPUT = 24;

	private static final int ACTION_ON_TICK_25 = 25;

	private static final int ACTION_BUY_EQUIPMENT = 26;

	private static final int ACTION_ON_TICK_27 = 27;

	private static final int ACTION_CLEAR_NEW_MONTH = 28;

	private static final int ACTION_ON_TICK_29 = 29;

	private static final int ACTION_ON_TICK_30 = 30;

	private static final int ACTION_ON_TICK_31 = 31;

	private static final int ACTION_PAY_CLUB_ENTRY = 32;

	private static final int ACTION_PERFORM_AT_CLUB = 33;

	private static final int ACTION_CLEAR_PERFORMED = 34;

	private static final int ACTION_FAIL_PERFORMANCE = 35;

	private static final int ACTION_ON_TICK_36 = 36;

	private static final int ACTION_SELECT_CONTACT = 37;

	private static final int ACTION_SELECT_TREND = 38;

	private static final int ACTION_SELECT_STAGE = 39;

	private static final int ACTION_SELECT_DEFAULT = 40;

	private static final int ACTION_SIGN_RECORD_DEAL = 41;

	private static final int ACTION_RESET_STAKE = 42;

	private static final int ACTION_PREPARE_SONG_TITLE = 43;

	private static final int ACTION_CONTINUE_TEXT_5 = 44;

	private static final int ACTION_CONTINUE_TEXT_8 = 45;

	private static final int ACTION_CONTINUE_TEXT_6 = 46;

	private static final int ACTION_RECORD_SONG = 47;

	private static final int ACTION_ADJUST_STAKE = 48;

	private static final int ACTION_DEAL_CHOICES = 49;

	private static final int ACTION_REDEAL_CHOICES = 50;

	private static final int ACTION_SELECT_CHOICE = 51;

	private static final int ACTION_INIT_OPTIONS = 52;

	private static final int ACTION_RESET_BATTLE = 53;

	private static final int ACTION_APPLY_WIN = 54;

	private static final int ACTION_APPLY_LOSS = 55;

	private static final int ACTION_PAUSE_ROUND = 56;

	private static final int ACTION_RESUME_ROUND = 57;

	private static final int ACTION_TICK_SHOOTING = 58;

	private static final int ACTION_AWARD_SMALL = 59;

	private static final int ACTION_AWARD_LARGE = 60;

	private static final int ACTION_MOVE_SELECTION = 61;

	private static final int ACTION_MAYBE_UNLOCK_TREND_2 = 62;

	private static final int ACTION_CLEAR_BACKGROUND_IMAGE = 63;

	private static final int ACTION_LOAD_STAGE_IMAGES = 64;

	private static final int ACTION_AWARD_BASE = 65;

	private static final int ACTION_AWARD_RESET = 66;

	private static final int ACTION_CLEAR_BATTLE = 67;

	private static final int ACTION_START_HERO_ROUND = 68;

	private static final int ACTION_START_HUNTER_ROUND = 69;

	private static final int ACTION_CONTINUE_TEXT_4 = 70;

	private static final int ACTION_CONTINUE_TEXT_12 = 71;

	private static final int ACTION_TEXT_FIRST_PAGE = 72;

	private static final int ACTION_UNLOCK_TREND_5_PASS_WEEKS = 73;

	private static final int ACTION_PAUSE_ROUND_2 = 74;

	private static final int ACTION_TICK_BATTLE = 75;

	private static final int ACTION_ON_TICK_76 = 76;


	/**
	 * One mask per stage: bit i set means transition i is offered. Entries not assigned in init,
	 * including stage 0, stay 0 and offer nothing.
	 */
	static private long[] transitionMasks = new long[125];

	/**
	 * Selected list index per stage. Stage changes never clear it, so a stage keeps its selection
	 * across visits, and refreshQueue only clamps it.
	 */
	private static int[] listSelections = new int[125];

	/**
	 * Total time reported by the shared ticker.
	 */
	static final int getTime()
	{
		return ticker.getElapsed();
	}

	/**
	 * Time since the current stage was entered, measured from the stateStart that computeDeadline
	 * recorded.
	 */
	static final int getElapsed()
	{
		return getTime() - stateStart;
	}

	static final int getState()
	{
		return state;
	}

	static final Stopwatch getTicker()
	{
		return ticker;
	}

	/**
	 * The slot's transition index doubles as the id of a named string in Main. Returns null for an
	 * empty slot. slotNumber must be 0 to 3.
	 */
	static final String getLabel(int slotNumber)
	{
		int heldTransition = slots[slotNumber];
		if (heldTransition != -1)
		{
			return gamePtr.getNamedString(heldTransition);
		}
		return null;
	}

	/**
	 * Runs the held transition through applyTransition, so its guard, action and target apply
	 * exactly as they do for a list entry. An empty slot is ignored.
	 */
	static final void activateSlot(int slotNumber)
	{
		int heldTransition = slots[slotNumber];
		if (heldTransition == -1)
			return;

		applyTransition(heldTransition);
	}

	static final int getQueueSize()
	{
		return queueSize;
	}

	/**
	 * Reads the selection of the current stage only. Each stage has its own entry.
	 */
	static final int getListSelection()
	{
		return listSelections[state];
	}

	/**
	 * Stores the value without clamping, so the caller must keep it below getQueueSize, because
	 * runSelectedEntry indexes the queue with it. Asks only for a partial redraw.
	 */
	static final void setListSelection(int arg)
	{
		listSelections[state] = arg;
		markDirty(false);
	}

	/**
	 * index should be below getQueueSize. Higher indexes return text for leftover queue contents.
	 */
	static final String getQueuedText(int index)
	{
		return gamePtr.getNamedString(queue[index]);
	}

	/**
	 * Full redraw requests accumulate until render takes them. Partial marks only set dirty.
	 */
	static final void markDirty(boolean fullRedraw)
	{
		dirty = true;
		fullRedrawRequested = fullRedrawRequested || fullRedraw;
	}

	/**
	 * True when something was marked, when the stage's always-redraw column is nonzero, or when
	 * Main's redrawNeeded flag is set.
	 */
	static final boolean needsRedraw()
	{
		int redrawColumn = Main.getTableValue(0, state, STAGE_COL_ALWAYS_REDRAW);

		return (dirty || redrawColumn != 0 || gamePtr.redrawNeeded);
	}

	/**
	 * Meant for drawing code during render. fullRedrawActive is true only between the start of a
	 * paint and clearGraphics.
	 */
	static final boolean isFullRedraw()
	{
		return fullRedrawActive || gamePtr.redrawNeeded;
	}

	/**
	 * Unlike pauseTicker and resetTicker, this call is not blocked before the game has started.
	 */
	public static final void startTicker()
	{
		ticker.start();
	}

	public static final void pauseTicker()
	{
		if (!gamePtr.isStarted())
		{
			return;
		}

		ticker.pause();
	}

	public static final void resetTicker()
	{
		if (!gamePtr.isStarted())
		{
			return;
		}

		ticker.reset();
	}

	/**
	 * Stage 44 is the stage init enters first. Its mask is 0, so it offers no transitions of its
	 * own.
	 */
	private static final void enterDefaultState()
	{
		changeState(44);
	}

	/**
	 * exitState runs while state still holds the old stage, so its exit actions use the old
	 * stage's table row. enterState then runs against the new stage. While transitioning is set,
	 * reset() ignores calls made from inside those actions.
	 */
	private static final void changeState(int newState)
	{
		// Saved so the final redraw mark can tell a real change from re-entering the same stage.
		int oldState = state;
		transitioning = true;
		exitState();
		state = newState;

		enterState();
		transitioning = false;

		// Runs after enterState, so Main sees the rebuilt slots and queue.
		gamePtr.onShow();

		// Re-entering the same stage marks only a partial redraw. Moving to a different stage
		// forces a full one.
		markDirty(oldState != newState);
	}

	/**
	 * Returns true whenever the stage has a fire transition, even if its guard stops it, so key 8
	 * counts as handled. onHide runs after the transition, whatever it did.
	 */
	private static final boolean tryFireTransition()
	{
		int branch = Main.getTableValue(0, state, STAGE_COL_FIRE_TRANSITION);
		if (branch != -1)
		{
			applyTransition(branch);
			gamePtr.onHide();
			return true;
		}
		return false;
	}

	/**
	 * Key 8 first tries the stage's fire transition. The per-stage bindings below run only when
	 * that column is -1. Returns false for any stage or key with no binding.
	 */
	static final boolean handleKey(int key)
	{
		if (key == 8 && tryFireTransition())
		{
			return true;
		}

		switch (state)
		{
			// Most stages bind key 8 to one of the continue-text actions. Which of 4, 5, 6, 8 or
			// 12 is used depends on the stage.
			case 3:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_12);
				return true;
			}
			break;

			case 13:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			case 14:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			case 91:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 5:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			case 123:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_8);
				return true;
			}
			break;

			case 6:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 50:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 21:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 16:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 33:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 59:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 28:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 23:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 60:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 52:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 57:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			case 42:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 81:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 73:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 77:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 25:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			case 106:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 108:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 112:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 54:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 10:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			case 101:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 98:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 104:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 71:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			case 29:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 53:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 69:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_12);
				return true;
			}
			break;

			case 94:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 78:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 58:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 65:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_4);
				return true;
			}
			break;

			case 74:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 8:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_12);
				return true;
			}
			break;

			case 48:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

			case 113:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			// Stage 122 binds keys 1 and 6 to the same selection move and has no key 8 binding
			// here.
			case 122:
			switch (key)
			{
				case 1:
				invokeAction(ACTION_MOVE_SELECTION);
				return true;

				case 6:
				invokeAction(ACTION_MOVE_SELECTION);
				return true;
			}
			break;

			case 38:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_6);
				return true;
			}
			break;

			case 46:
			switch (key)
			{
				case 8:
				invokeAction(ACTION_CONTINUE_TEXT_5);
				return true;
			}
			break;

		}
		return false;
	}

	/**
	 * Runs transition index for the current stage using its table 3 row. Example: a row (stage 12,
	 * transition 7, target 20, action 0, guard -6) in stage 12 continues only when hasEnergy is
	 * false, then changes to stage 20. Ignored before the game has started.
	 */
	static final void applyTransition(int index)
	{
		if (!gamePtr.isStarted())
		{
			return;
		}

		// The scroll step comes before the guard check, so in a type 2 stage every transition
		// attempt moves the position through wrapIndex, even one its guard then blocks.
		if (scrollRange > 0)
		{
			int oldScroll = scrollPos;
			scrollPos = gamePtr.wrapIndex(scrollPos, scrollRange, true);

			if (scrollPos != oldScroll)
			{
				markDirty(false);
				gamePtr.setNumberForType(scrollPos);
			}
		}

		int oldState = state;
		int guard = getEntryGuard(index);
		// A transition with no row for this stage also yields NONE here, so it passes with no
		// action and no target.
		if (guard != NONE && !checkCondition(guard))
		{
			return;
		}

		int next = getEntryNext(index);
		if (next != NONE)
		{
			invokeAction(next);
		}

		// If the action already moved to another stage, the target is skipped. getEntryTarget
		// searches rows of the current state, so it would find the new stage's row.
		if (oldState == state)
		{
			dispatch(getEntryTarget(index));
		}
	}

	/**
	 * Maps one action id to one Main call. Several ids lead to the same onTick call. Actions can
	 * call back into this class, for example through reset.
	 */
	private static final void invokeAction(int command)
	{
		switch (command)
		{
			case ACTION_START_LOADER:
			gamePtr.startLoader();
			break;

			case ACTION_REFRESH_TRANSITIONS:
			gamePtr.refreshTransitions();
			break;

			case ACTION_TOGGLE_SOUND:
			gamePtr.toggleSound();
			break;

			case ACTION_ON_TICK_4:
			gamePtr.onTick();
			break;

			case ACTION_ON_TICK_5:
			gamePtr.onTick();
			break;

			case ACTION_SAVE_GAME:
			gamePtr.startSaveWorker();
			break;

			case ACTION_LOAD_GAME:
			gamePtr.startLoadWorker();
			break;

			case ACTION_NEW_GAME:
			gamePtr.newGame();
			break;

			case ACTION_RESET_EVENTS:
			gamePtr.resetEventsNow();
			break;

			case ACTION_CLEAR_NEW_MONTH_RESET_EVENTS:
			gamePtr.clearAndReset();
			break;

			case ACTION_PASS_WEEK:
			gamePtr.passWeek();
			break;

			case ACTION_MAYBE_UNLOCK_TREND_5:
			gamePtr.maybeUnlock();
			break;

			case ACTION_SET_DEFAULT_INPUT:
			gamePtr.loadInput();
			break;

			case ACTION_UPDATE_ALL:
			gamePtr.updateAll();
			break;

			case ACTION_END_GAME:
			gamePtr.endGame();
			break;

			case ACTION_END_GAME_2:
			gamePtr.endGame2();
			break;

			case ACTION_SKIP_EVENT:
			gamePtr.requestSkip();
			break;

			case ACTION_UPDATE_EVENTS:
			gamePtr.updateEvents();
			break;

			case ACTION_ON_TICK_19:
			gamePtr.onTick();
			break;

			case ACTION_ON_TICK_20:
			gamePtr.onTick();
			break;

			case ACTION_ON_TICK_21:
			gamePtr.onTick();
			break;

			case ACTION_ON_TICK_22:
			gamePtr.onTick();
			break;

			case ACTION_ON_TICK_23:
			gamePtr.onTick();
			break;

			case ACTION_HANDLE_MAP_INPUT:
			gamePtr.handleMapInput();
			break;

			case ACTION_ON_TICK_25:
			gamePtr.onTick();
			break;

			case ACTION_BUY_EQUIPMENT:
			gamePtr.buyEquipment();
			break;

			case ACTION_ON_TICK_27:
			gamePtr.onTick();
			break;

			case ACTION_CLEAR_NEW_MONTH:
			gamePtr.clearNewMonth();
			break;

			case ACTION_ON_TICK_29:
			gamePtr.onTick();
			break;

			case ACTION_ON_TICK_30:
			gamePtr.onTick();
			break;

			case ACTION_ON_TICK_31:
			gamePtr.onTick();
			break;

			case ACTION_PAY_CLUB_ENTRY:
			gamePtr.payEntry();
			break;

			case ACTION_PERFORM_AT_CLUB:
			gamePtr.perform();
			break;

			case ACTION_CLEAR_PERFORMED:
			gamePtr.clearPerformed();
			break;

			case ACTION_FAIL_PERFORMANCE:
			gamePtr.failPerformance();
			break;

			case ACTION_ON_TICK_36:
			gamePtr.onTick();
			break;

			case ACTION_SELECT_CONTACT:
			gamePtr.selectContact();
			break;

			case ACTION_SELECT_TREND:
			gamePtr.selectTrend();
			break;

			case ACTION_SELECT_STAGE:
			gamePtr.selectStage();
			break;

			case ACTION_SELECT_DEFAULT:
			gamePtr.selectDefault();
			break;

			case ACTION_SIGN_RECORD_DEAL:
			gamePtr.signRecordDeal();
			break;

			case ACTION_RESET_STAKE:
			gamePtr.resetStake();
			break;

			case ACTION_PREPARE_SONG_TITLE:
			gamePtr.prepareSongTitle();
			break;

			case ACTION_CONTINUE_TEXT_5:
			gamePtr.continueText5();
			break;

			case ACTION_CONTINUE_TEXT_8:
			gamePtr.continueText8();
			break;

			case ACTION_CONTINUE_TEXT_6:
			gamePtr.continueText6();
			break;

			case ACTION_RECORD_SONG:
			gamePtr.recordSong();
			break;

			case ACTION_ADJUST_STAKE:
			gamePtr.adjustStake();
			break;

			case ACTION_DEAL_CHOICES:
			gamePtr.dealChoices();
			break;

			case ACTION_REDEAL_CHOICES:
			gamePtr.redealChoices();
			break;

			case ACTION_SELECT_CHOICE:
			gamePtr.selectChoice();
			break;

			case ACTION_INIT_OPTIONS:
			gamePtr.initOptions();
			break;

			case ACTION_RESET_BATTLE:
			gamePtr.resetBattle();
			break;

			case ACTION_APPLY_WIN:
			gamePtr.applyWin();
			break;

			case ACTION_APPLY_LOSS:
			gamePtr.applyLoss();
			break;

			case ACTION_PAUSE_ROUND:
			gamePtr.suspendPlayback();
			break;

			case ACTION_RESUME_ROUND:
			gamePtr.resumePlayback();
			break;

			case ACTION_TICK_SHOOTING:
			gamePtr.tickShooting();
			break;

			case ACTION_AWARD_SMALL:
			gamePtr.awardSmall();
			break;

			case ACTION_AWARD_LARGE:
			gamePtr.awardLarge();
			break;

			case ACTION_MOVE_SELECTION:
			gamePtr.moveSelection();
			break;

			case ACTION_MAYBE_UNLOCK_TREND_2:
			gamePtr.maybeUnlockTwo();
			break;

			case ACTION_CLEAR_BACKGROUND_IMAGE:
			gamePtr.clearBackgroundImage();
			break;

			case ACTION_LOAD_STAGE_IMAGES:
			gamePtr.onStateChange();
			break;

			case ACTION_AWARD_BASE:
			gamePtr.awardBase();
			break;

			case ACTION_AWARD_RESET:
			gamePtr.awardReset();
			break;

			case ACTION_CLEAR_BATTLE:
			gamePtr.clearBattle();
			break;

			case ACTION_START_HERO_ROUND:
			gamePtr.startNewRound();
			break;

			case ACTION_START_HUNTER_ROUND:
			gamePtr.restartRound();
			break;

			case ACTION_CONTINUE_TEXT_4:
			gamePtr.continueText4();
			break;

			case ACTION_CONTINUE_TEXT_12:
			gamePtr.continueText12();
			break;

			case ACTION_TEXT_FIRST_PAGE:
			gamePtr.resetPanel();
			break;

			case ACTION_UNLOCK_TREND_5_PASS_WEEKS:
			gamePtr.playBonus();
			break;

			case ACTION_PAUSE_ROUND_2:
			gamePtr.suspendPlayback2();
			break;

			case ACTION_TICK_BATTLE:
			gamePtr.tickBattle();
			break;

			case ACTION_ON_TICK_76:
			gamePtr.onTick();
			break;

		}
	}

	/**
	 * Track commands 1 to 6 play tracks 7, 6, 5, 0, 3 and 1.
	 * 0 and unknown values do nothing.
	 */
	private static final void playStageTrack(int command)
	{
		switch (command)
		{
			case 1:
			gamePtr.playTrack7();
			break;

			case 2:
			gamePtr.playTrack6();
			break;

			case 3:
			gamePtr.playTrack5();
			break;

			case 4:
			gamePtr.playTrack0();
			break;

			case 5:
			gamePtr.playTrack3();
			break;

			case 6:
			gamePtr.playTrack1();
			break;

		}
	}

	/**
	 * Applies the queued transition at the current stage's selection. That selection is clamped
	 * only by refreshQueue, so setListSelection callers must keep it in range.
	 */
	static final void runSelectedEntry()
	{
		if (!gamePtr.isStarted())
		{
			return;
		}

		applyTransition(queue[listSelections[state]]);
	}

	// -1 quits, -2 activates the selected queue entry, -3 does nothing,
	// 125 and above are branches, anything else is a target stage
	private static final void dispatch(int command)
	{
		if (command == NONE)
		{
			return;
		}

		if (command == TARGET_SELECTED_ENTRY - 1)
			return;

		// runSelectedEntry goes back through applyTransition, so the selected entry's guard,
		// action and target are resolved in turn.
		if (command == TARGET_SELECTED_ENTRY)
		{
			runSelectedEntry();
		}
		else if (command == TARGET_QUIT)
		{
			quitApp();
		}
		else if (command >= FIRST_BRANCH)
		{
			// A branch row can name another branch as its target, so conditions can chain through
			// dispatch.
			processBranch(command);
		}
		else
		{
			changeState(command);
		}
	}

	/**
	 * Sets state to 0 directly, so no shown, exit or enter actions run for the stage being left.
	 * exitApp is called last, after the slots are emptied.
	 */
	private static final void quitApp()
	{
		state = 0;
		clearSlots();
		gamePtr.exitApp();
	}

	/**
	 * Branch 130 uses row 5 of table 2. If its column 0 condition holds, the row runs column 3's
	 * action and then dispatches column 1. Otherwise it runs column 4's action and dispatches
	 * column 2. A condition of 0 always takes the false side.
	 */
	private static final void processBranch(int branch)
	{
		int i = branch - FIRST_BRANCH;
		boolean cond = checkCondition(Main.getTableValue(2, i, 0));
		invokeAction(Main.getTableValue(2, i, cond ? 3 : 4));
		dispatch(Main.getTableValue(2, i, cond ? 1 : 2));
	}

	// Negative conditions are the negation of the positive ones
	private static final boolean checkCondition(int condition)
	{
		// Condition 0 and any value outside -28..28 return false. A negative value is the negation
		// of the matching positive condition, so -5 is !rollRivalEncounter().
		switch (condition)
		{
			case 1:
			return gamePtr.isSoundOff();

			case 2:
			return gamePtr.canContinue();

			case 3:
			return gamePtr.isGameInProgress();

			case 4:
			return gamePtr.hasSave();

			case 5:
			return gamePtr.rollRivalEncounter();

			case 6:
			return gamePtr.hasEnergy();

			case 7:
			return gamePtr.hasFlagType();

			case 8:
			return gamePtr.isTextDone();

			case 9:
			return gamePtr.hasEvents();

			case 10:
			return gamePtr.isCurrentLocationOpen();

			case 11:
			return gamePtr.isAtHome();

			case 12:
			return gamePtr.canBuyEquipment();

			case 13:
			return gamePtr.hasMissingEquipment();

			case 14:
			return gamePtr.hasAnyEquipment();

			case 15:
			return gamePtr.hasUpgrade();

			case 16:
			return gamePtr.isBroke();

			case 17:
			return gamePtr.isNewMonth();

			case 18:
			return gamePtr.isTimeUp();

			case 19:
			return gamePtr.isPopularEnough();

			case 20:
			return gamePtr.canPerform();

			case 21:
			return gamePtr.hasRecordDeal();

			case 22:
			return gamePtr.isEnergyHigh();

			case 23:
			return gamePtr.hasPlayerSongInChart();

			case 24:
			return gamePtr.isLastSongCharted();

			case 25:
			return gamePtr.hasOptionList();

			case 26:
			return gamePtr.tryRandomEvent();

			case 27:
			return gamePtr.isFirstFlagSet();

			case 28:
			return gamePtr.isFlagRepeated();

			case -1:
			return !gamePtr.isSoundOff();

			case -2:
			return !gamePtr.canContinue();

			case -3:
			return !gamePtr.isGameInProgress();

			case -4:
			return !gamePtr.hasSave();

			case -5:
			return !gamePtr.rollRivalEncounter();

			case -6:
			return !gamePtr.hasEnergy();

			case -7:
			return !gamePtr.hasFlagType();

			case -8:
			return !gamePtr.isTextDone();

			case -9:
			return !gamePtr.hasEvents();

			case -10:
			return !gamePtr.isCurrentLocationOpen();

			case -11:
			return !gamePtr.isAtHome();

			case -12:
			return !gamePtr.canBuyEquipment();

			case -13:
			return !gamePtr.hasMissingEquipment();

			case -14:
			return !gamePtr.hasAnyEquipment();

			case -15:
			return !gamePtr.hasUpgrade();

			case -16:
			return !gamePtr.isBroke();

			case -17:
			return !gamePtr.isNewMonth();

			case -18:
			return !gamePtr.isTimeUp();

			case -19:
			return !gamePtr.isPopularEnough();

			case -20:
			return !gamePtr.canPerform();

			case -21:
			return !gamePtr.hasRecordDeal();

			case -22:
			return !gamePtr.isEnergyHigh();

			case -23:
			return !gamePtr.hasPlayerSongInChart();

			case -24:
			return !gamePtr.isLastSongCharted();

			case -25:
			return !gamePtr.hasOptionList();

			case -26:
			return !gamePtr.tryRandomEvent();

			case -27:
			return !gamePtr.isFirstFlagSet();

			case -28:
			return !gamePtr.isFlagRepeated();

		}

		return false;
	}

	/**
	 * Paints only when needsRedraw reports a change. dirty and fullRedrawRequested are cleared before
	 * painting, so a markDirty call made during the paint survives until the next frame.
	 */
	static final void render(Graphics g)
	{
		// Nothing is painted and no flag is cleared until the game has started.
		if (!gamePtr.isStarted())
		{
			return;
		}

		if (!needsRedraw())
		{
			return;
		}

		dirty = false;
		// fullRedrawActive holds the forced-redraw request only while the paint is in progress. isFullRedraw
		// reports it to drawing code, and it is cleared after clearGraphics.
		fullRedrawActive = fullRedrawRequested;
		fullRedrawRequested = false;

		// Hands the graphics to Main for the stage drawing call. clearGraphics releases it
		// afterwards.
		gamePtr.setGraphics(g);

		// State 0 and any state without a case draw nothing, yet the flags are still cleared and
		// paintedOnce is still set.
		switch (state)
		{
			case 1:
			gamePtr.showShootingScene();
			break;

			case 2:
			gamePtr.showTitle();
			break;

			case 3:
			gamePtr.showTitleScene();
			break;

			case 4:
			gamePtr.drawPanelScene();
			break;

			case 5:
			gamePtr.drawOverlayOnly();
			break;

			case 6:
			gamePtr.showWarning();
			break;

			case 7:
			gamePtr.showIntro2();
			break;

			case 8:
			gamePtr.showTitleScene2();
			break;

			case 9:
			gamePtr.drawPanelScene2();
			break;

			case 10:
			gamePtr.drawOverlayOnly3();
			break;

			case 11:
			gamePtr.showIntro();
			break;

			case 12:
			gamePtr.drawStartScreen();
			break;

			case 13:
			gamePtr.drawFrameAllNow();
			break;

			case 14:
			gamePtr.drawFrameAllNow2();
			break;

			case 15:
			gamePtr.drawHudScene();
			break;

			case 16:
			gamePtr.drawFrameAllNow3();
			break;

			case 17:
			gamePtr.showIntroAgain2();
			break;

			case 18:
			gamePtr.showIntroRepeat();
			break;

			case 19:
			gamePtr.showEmptyPrompt();
			break;

			case 20:
			gamePtr.showIntroAgain3();
			break;

			case 21:
			gamePtr.drawMapScene2();
			break;

			case 22:
			gamePtr.showIntroAgain4();
			break;

			case 23:
			gamePtr.drawMapScene3();
			break;

			case 24:
			gamePtr.refreshView();
			break;

			case 25:
			gamePtr.drawStatusScene();
			break;

			case 26:
			gamePtr.showNoticeDefault();
			break;

			case 27:
			gamePtr.redrawIntro();
			break;

			case 28:
			gamePtr.showPopup();
			break;

			case 29:
			gamePtr.showPromptDefault();
			break;

			case 30:
			gamePtr.drawItemSceneOnly();
			break;

			case 31:
			gamePtr.showInfoDefault2();
			break;

			case 32:
			gamePtr.showInfoDefault3();
			break;

			case 33:
			gamePtr.showPopup2();
			break;

			case 34:
			gamePtr.showInfoDefault4();
			break;

			case 35:
			gamePtr.showNoticeDefault3();
			break;

			case 36:
			gamePtr.redrawNotice();
			break;

			case 37:
			gamePtr.showInfoDefault5();
			break;

			case 38:
			gamePtr.drawTitleScene();
			break;

			case 39:
			gamePtr.refreshScene();
			break;

			case 40:
			gamePtr.redrawResults();
			break;

			case 41:
			gamePtr.redrawStatus();
			break;

			case 42:
			gamePtr.showPromptDefault2();
			break;

			case 43:
			gamePtr.showTutorial();
			break;

			case 44:
			gamePtr.paintSplash();
			break;

			case 45:
			gamePtr.showNoticeDefault6();
			break;

			case 46:
			gamePtr.showPrompt();
			break;

			case 47:
			gamePtr.showContactChoice();
			break;

			case 48:
			gamePtr.showContactPrompt();
			break;

			case 49:
			gamePtr.showTrendChoice();
			break;

			case 50:
			gamePtr.showTrendPrompt();
			break;

			case 51:
			gamePtr.showStageChoice();
			break;

			case 52:
			gamePtr.showStagePrompt();
			break;

			case 53:
			gamePtr.showStakeChoice();
			break;

			case 54:
			gamePtr.showStakeChoice2();
			break;

			case 55:
			gamePtr.showSetupScene();
			break;

			case 56:
			gamePtr.drawSummaryPanel();
			break;

			case 57:
			gamePtr.showQuitPrompt();
			break;

			case 58:
			gamePtr.showAbout();
			break;

			case 59:
			gamePtr.showError();
			break;

			case 60:
			gamePtr.showConfirm();
			break;

			case 61:
			gamePtr.showMenuNotice();
			break;

			case 62:
			gamePtr.redrawMenu();
			break;

			case 63:
			gamePtr.drawMapScene();
			break;

			case 64:
			gamePtr.showInfoNotice();
			break;

			case 65:
			gamePtr.showInfo();
			break;

			case 66:
			gamePtr.redrawPanel();
			break;

			case 67:
			gamePtr.redrawScores();
			break;

			case 68:
			gamePtr.drawBattleScene();
			break;

			case 69:
			gamePtr.showResultScene();
			break;

			case 70:
			gamePtr.drawHudScene2();
			break;

			case 71:
			gamePtr.drawOverlayOnly2();
			break;

			case 72:
			gamePtr.redrawBoard();
			break;

			case 73:
			gamePtr.showHelpText();
			break;

			case 74:
			gamePtr.showRecords();
			break;

			case 75:
			gamePtr.showWarningNotice();
			break;

			case 76:
			gamePtr.redrawView();
			break;

			case 77:
			gamePtr.drawFrameWithStatus();
			break;

			case 78:
			gamePtr.drawPopupView();
			break;

			case 79:
			gamePtr.showFinal();
			break;

			case 80:
			gamePtr.redrawTitle();
			break;

			case 81:
			gamePtr.drawStatusFrame();
			break;

			case 82:
			gamePtr.showSplash();
			break;

			case 83:
			gamePtr.showLevelNotice();
			break;

			case 84:
			gamePtr.redrawTitleBar();
			break;

			case 85:
			gamePtr.redrawOverlay();
			break;

			case 86:
			gamePtr.onIdle();
			break;

			case 87:
			gamePtr.showMapNotice();
			break;

			case 88:
			gamePtr.onEmpty();
			break;

			case 89:
			gamePtr.showHintNotice();
			break;

			case 90:
			gamePtr.resetOverlay();
			break;

			case 91:
			gamePtr.drawPopupShort();
			break;

			case 92:
			gamePtr.drawHud();
			break;

			case 93:
			gamePtr.drawBlinkScene();
			break;

			case 94:
			gamePtr.drawPanel2();
			break;

			case 95:
			gamePtr.drawHudFull();
			break;

			case 96:
			gamePtr.drawTextScene();
			break;

			case 97:
			gamePtr.drawTextScene2();
			break;

			case 98:
			gamePtr.drawStatusPanel();
			break;

			case 99:
			gamePtr.updateCursor();
			break;

			case 100:
			gamePtr.drawSummaryPanelFull();
			break;

			case 101:
			gamePtr.showHelpPrompt();
			break;

			case 102:
			gamePtr.showInfoDefault();
			break;

			case 103:
			gamePtr.showIntroAgain();
			break;

			case 104:
			gamePtr.showMapView();
			break;

			case 105:
			gamePtr.showIntroAgain();
			break;

			case 106:
			gamePtr.showHelpLine();
			break;

			case 107:
			gamePtr.showIntroAgain();
			break;

			case 108:
			gamePtr.drawStatusBar();
			break;

			case 109:
			gamePtr.drawItemScene();
			break;

			case 110:
			gamePtr.showInfoDefault();
			break;

			case 111:
			gamePtr.showNoticeDefault7();
			break;

			case 112:
			gamePtr.updateSelection();
			break;

			case 113:
			gamePtr.updateFocus();
			break;

			case 114:
			gamePtr.showInfoDefault();
			break;

			case 115:
			gamePtr.showIntroAgain();
			break;

			case 116:
			gamePtr.drawCaptionScene();
			break;

			case 117:
			gamePtr.showNotice();
			break;

			case 118:
			gamePtr.showArtistList();
			break;

			case 119:
			gamePtr.drawListScene();
			break;

			case 120:
			gamePtr.showSongList();
			break;

			case 121:
			gamePtr.drawDetailScene();
			break;

			case 122:
			gamePtr.showNoticeDefault2();
			break;

			case 123:
			gamePtr.showPromptDefault3();
			break;

			case 124:
			gamePtr.showInfoDefault6();
			break;

		}

		gamePtr.clearGraphics();
		fullRedrawActive = false;
		// Marks that the stage has been shown once. This unlocks its shown action and track in
		// updateStage.
		paintedOnce = true;
	}

	/**
	 * Rebuilds the offered transitions after outside state has changed, then forces a redraw.
	 * Ignored while a stage change is in progress, because enterState rebuilds the list itself.
	 */
	static final void reset()
	{
		if (transitioning)
		{
			return;
		}

		// clearSlots also sets queueSize to 0, which refreshQueue needs because it only appends.
		clearSlots();
		refreshQueue();

		// Tells Main about the rebuilt transitions, as changeState does after a stage change.
		gamePtr.onShow();

		markDirty(true);
	}

	/**
	 * Advances the shared ticker used by getTime and the stage timeout.
	 */
	static final void stepFrame()
	{
		ticker.update();
	}

	static final void updateStage()
	{
		// The timeout is checked before anything else. Once the time passes the deadline,
		// transition 38 runs in place of this frame's update, shown action and track steps. For example,
		// with stateStart 1000 and a timeout of 3000, the deadline is 4000, and it fires on the
		// first frame where getTime() returns 4001 or more. It fires once: if transition 38 leaves
		// the stage where it is, the stage has no deadline after that.
		if (getTime() > deadline)
		{
			deadline = Integer.MAX_VALUE;
			applyTransition(38);
			return;
		}

		// Runs before the shown action and track, so on the first frame after painting, the update
		// action comes first.
		invokeAction(Main.getTableValue(0, state, STAGE_COL_UPDATE_ACTION));

		int shownAction = Main.getTableValue(0, state, STAGE_COL_SHOWN_ACTION);

		// The shown action waits for paintedOnce, and only render sets paintedOnce. So it never runs before
		// the stage has been painted once, and shownActionDone limits it to one run per visit.
		if (paintedOnce && !shownActionDone && shownAction != NONE)
		{
			shownActionDone = true;
			invokeAction(shownAction);
		}

		int trackCommand = Main.getTableValue(0, state, STAGE_COL_TRACK);
		// The track in column 1 follows the same once-per-visit rule, using trackStarted.
		if (paintedOnce && !trackStarted && trackCommand != NONE)
		{
			trackStarted = true;
			playStageTrack(trackCommand);
		}

		// Only type 1 stages have a text box. It is updated last in the frame.
		if (textBox != null)
		{
			textBox.update();
		}
	}

	/**
	 * Runs with state already holding the new stage. The per-visit flags are cleared first so the
	 * new stage gets its own shown action and track.
	 */
	private static final void enterState()
	{
		shownActionDone = false;
		trackStarted = false;
		paintedOnce = false;

		invokeAction(Main.getTableValue(0, state, STAGE_COL_ENTER_ACTION));

		int stageType = Main.getTableValue(0, state, STAGE_COL_TYPE);
		// Type 1 takes ownership of a drawable from Main until exitState drops it.
		if (stageType == 1)
		{
			textBox = gamePtr.takeDrawable();
		}
		else if (stageType == 2)
		{
			// Type 2 clamps the stored position into the range. Example: range 3 with stored
			// position 5 becomes 2, and 2 is written back to Main.
			scrollRange = gamePtr.getValueForType();
			scrollPos = gamePtr.getNumberForType();

			if (scrollPos >= scrollRange)
			{
				scrollPos = scrollRange - 1;
				gamePtr.setNumberForType(scrollPos);
			}
		}

		// The slots and queue were already emptied by exitState, so this fills them only from the
		// new stage's mask.
		refreshQueue();
		// Runs last, so stateStart is taken after the enter action and the list rebuild.
		computeDeadline();
	}

	/**
	 * If the shown action has not run yet, it runs here. That way it has run exactly once for
	 * every stage that is left, even one left before its first paint. After that come the column 8
	 * exit action and the clearing of the trigger, scroll and slots.
	 */
	private static final void exitState()
	{
		int shownAction = Main.getTableValue(0, state, STAGE_COL_SHOWN_ACTION);
		if (!shownActionDone && shownAction != NONE)
		{
			// Runs before the exit action, so the shown action always comes before cleanup for the
			// stage being left.
			invokeAction(shownAction);
			shownActionDone = true;
		}

		invokeAction(Main.getTableValue(0, state, STAGE_COL_EXIT_ACTION));

		// Drops the type-specific state so the next stage starts with no text box and no scroll
		// range.
		textBox = null;
		scrollRange = 0;
		scrollPos = 0;

		clearSlots();
	}

	/**
	 * Linear scan of table 3 for the first row whose column 0 is the current state and column 1 is
	 * transitionIndex. If rows repeat, the first one wins. Returns -1 when no row matches.
	 */
	private static final int findEntry(int transitionIndex)
	{
		int count = Main.getRowCount(3);
		for (int i = 0; i < count; i++)
		{
			if (Main.getTableValue(3, i, 0) == state &&
				Main.getTableValue(3, i, 1) == transitionIndex)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Column 2 is the dispatch target. Returns NONE when the stage has no row for this transition.
	 */
	private static final int getEntryTarget(int transitionIndex)
	{
		int entry = findEntry(transitionIndex);
		return entry == -1 ? NONE : Main.getTableValue(3, entry, 2);
	}

	/**
	 * Column 3 is the action run before the target. Returns NONE when there is no row.
	 */
	private static final int getEntryNext(int transitionIndex)
	{
		int entry = findEntry(transitionIndex);
		return entry == -1 ? NONE : Main.getTableValue(3, entry, 3);
	}

	/**
	 * Column 4 is the guard condition for checkCondition. Returns NONE when there is no row, which
	 * counts as unconditional.
	 */
	private static final int getEntryGuard(int transitionIndex)
	{
		int entry = findEntry(transitionIndex);
		return entry == -1 ? NONE : Main.getTableValue(3, entry, 4);
	}

	/**
	 * Must run before any other method in this class, since every path goes through gamePtr.
	 */
	static void init(Main game, MainCanvas canvas)
	{
		gamePtr = game;

		// Marks every slot empty before any stage is entered.
		clearSlots();

		// Per-stage masks. Stages 44, 86 and 88 get 0 and offer no transitions, and stage 0 keeps
		// the default 0.
		transitionMasks[1] = 131072L;
		transitionMasks[2] = 395264L;
		transitionMasks[3] = 151552L;
		transitionMasks[4] = 200704L;
		transitionMasks[5] = 147648L;
		transitionMasks[6] = 147488L;
		transitionMasks[7] = 395264L;
		transitionMasks[8] = 151552L;
		transitionMasks[9] = 200704L;
		transitionMasks[10] = 147648L;
		transitionMasks[11] = 131072L;
		transitionMasks[12] = 137972285441L;
		transitionMasks[13] = 147648L;
		transitionMasks[14] = 147648L;
		transitionMasks[15] = 139298L;
		transitionMasks[16] = 147488L;
		transitionMasks[17] = 131072L;
		transitionMasks[18] = 131072L;
		transitionMasks[19] = 131104L;
		transitionMasks[20] = 131072L;
		transitionMasks[21] = 147490L;
		transitionMasks[22] = 131072L;
		transitionMasks[23] = 147490L;
		transitionMasks[24] = 131072L;
		transitionMasks[25] = 147648L;
		transitionMasks[26] = 131081L;
		transitionMasks[27] = 131072L;
		transitionMasks[28] = 147488L;
		transitionMasks[29] = 147488L;
		transitionMasks[30] = 131073L;
		transitionMasks[31] = 131104L;
		transitionMasks[32] = 131104L;
		transitionMasks[33] = 147488L;
		transitionMasks[34] = 131104L;
		transitionMasks[35] = 103079346185L;
		transitionMasks[36] = 131072L;
		transitionMasks[37] = 131104L;
		transitionMasks[38] = 147648L;
		transitionMasks[39] = 131104L;
		transitionMasks[40] = 131072L;
		transitionMasks[41] = 131072L;
		transitionMasks[42] = 147488L;
		transitionMasks[43] = 131104L;
		transitionMasks[44] = 0L;
		transitionMasks[45] = 17180000265L;
		transitionMasks[46] = 147488L;
		transitionMasks[47] = 131075L;
		transitionMasks[48] = 147488L;
		transitionMasks[49] = 131075L;
		transitionMasks[50] = 147488L;
		transitionMasks[51] = 131075L;
		transitionMasks[52] = 147488L;
		transitionMasks[53] = 147490L;
		transitionMasks[54] = 147488L;
		transitionMasks[55] = 132098L;
		transitionMasks[56] = 140290L;
		transitionMasks[57] = 147648L;
		transitionMasks[58] = 147488L;
		transitionMasks[59] = 147488L;
		transitionMasks[60] = 147488L;
		transitionMasks[61] = 131104L;
		transitionMasks[62] = 131072L;
		transitionMasks[63] = 131077L;
		transitionMasks[64] = 131104L;
		transitionMasks[65] = 147474L;
		transitionMasks[66] = 131072L;
		transitionMasks[67] = 131072L;
		transitionMasks[68] = 395264L;
		transitionMasks[69] = 151552L;
		transitionMasks[70] = 200704L;
		transitionMasks[71] = 147648L;
		transitionMasks[72] = 131072L;
		transitionMasks[73] = 147488L;
		transitionMasks[74] = 147488L;
		transitionMasks[75] = 131104L;
		transitionMasks[76] = 131072L;
		transitionMasks[77] = 147488L;
		transitionMasks[78] = 147488L;
		transitionMasks[79] = 131104L;
		transitionMasks[80] = 131072L;
		transitionMasks[81] = 147488L;
		transitionMasks[82] = 131104L;
		transitionMasks[83] = 131104L;
		transitionMasks[84] = 131072L;
		transitionMasks[85] = 131072L;
		transitionMasks[86] = 0L;
		transitionMasks[87] = 131104L;
		transitionMasks[88] = 0L;
		transitionMasks[89] = 131104L;
		transitionMasks[90] = 131072L;
		transitionMasks[91] = 147488L;
		transitionMasks[92] = 131104L;
		transitionMasks[93] = 131072L;
		transitionMasks[94] = 147488L;
		transitionMasks[95] = 131104L;
		transitionMasks[96] = 131072L;
		transitionMasks[97] = 131072L;
		transitionMasks[98] = 147488L;
		transitionMasks[99] = 131104L;
		transitionMasks[100] = 131072L;
		transitionMasks[101] = 147488L;
		transitionMasks[102] = 131104L;
		transitionMasks[103] = 131072L;
		transitionMasks[104] = 147488L;
		transitionMasks[105] = 131072L;
		transitionMasks[106] = 147488L;
		transitionMasks[107] = 131072L;
		transitionMasks[108] = 147488L;
		transitionMasks[109] = 131072L;
		transitionMasks[110] = 131104L;
		transitionMasks[111] = 3758227465L;
		transitionMasks[112] = 147488L;
		transitionMasks[113] = 147648L;
		transitionMasks[114] = 131104L;
		transitionMasks[115] = 131072L;
		transitionMasks[116] = 131074L;
		transitionMasks[117] = 3276803L;
		transitionMasks[118] = 163842L;
		transitionMasks[119] = 131074L;
		transitionMasks[120] = 163842L;
		transitionMasks[121] = 131074L;
		transitionMasks[122] = 131336L;
		transitionMasks[123] = 147714L;
		transitionMasks[124] = 131104L;

		// Runs last, so the default stage's refreshQueue reads masks that are already filled.
		enterDefaultState();
	}

	// Each set bit of the stage's flags offers the transition with that index
	private static final void refreshQueue()
	{
		// Walks the mask from bit 0 up, so the queue follows transition index order. Example: a
		// mask of 9 tests transitions 0 and 3 and enqueues each whose guard passes. It does not
		// empty the queue itself, so callers call clearSlots first.
		int i = 0;
		long bits = transitionMasks[state];
		while (bits != 0L)
		{
			// Tests the lowest bit before shifting it out.
			if (bits % 2L != 0L)
			{
				int entryGuard = getEntryGuard(i);
				if (entryGuard == NONE || checkCondition(entryGuard))
				{
					enqueue(i);
				}
			}
			i++;
			bits >>= 1;
		}

		// Keeps the stage's selected index inside the rebuilt list. For example, if the arg is 5
		// and the queue holds 3 entries, the arg becomes 2; with an empty queue it becomes 0. An arg
		// of 0 is never changed.
		int arg = listSelections[state];
		if (arg > 0 && arg > queueSize - 1)
		{
			listSelections[state] = queueSize > 0 ? queueSize - 1 : 0;
		}
	}

	/**
	 * Placement 2 appends to the queue. Any other placement overwrites that slot, so a later
	 * transition with the same placement replaces an earlier one. A placement outside 0 to 3
	 * throws.
	 */
	static final void enqueue(int transitionIndex)
	{
		int placement = Main.getTableValue(1, transitionIndex, 0);
		if (placement == LIST_PLACEMENT)
		{
			queue[queueSize++] = transitionIndex;
		}
		else
		{
			slots[placement] = transitionIndex;
		}
	}

	/**
	 * The ticker is updated before reading the time so that stateStart is current. If the guard of
	 * transition 38 fails, the stage never times out.
	 */
	private static final void computeDeadline()
	{
		ticker.update();
		stateStart = getTime();
		deadline = Integer.MAX_VALUE;

		// Looks up transition 38's row for the new stage, because state has already been switched.
		int guard = getEntryGuard(38);
		if (guard == NONE || checkCondition(guard))
		{
			int timeout = Main.getTableValue(0, state, STAGE_COL_TIMEOUT);
			if (timeout > 0)
			{
				deadline = stateStart + timeout;
			}
			else
			{
				deadline = Integer.MAX_VALUE;
			}
		}
	}

	/**
	 * Sets queueSize to 0 without touching queue contents, which is why entries at or beyond
	 * queueSize are leftovers.
	 */
	private static final void clearSlots()
	{
		queueSize = 0;
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			slots[i] = -1;
		}
	}
}
