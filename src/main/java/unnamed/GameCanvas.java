/*
 * Runs the game's full-screen canvas and main loop, and holds the state of one play session. The
 * constructor loads the text table. run() then wires up the screen, key and animation helpers and
 * loops. Each pass repaints at most every 66 ms, updates animation and keys, and either switches
 * to the screen on top of actionQueue or, on play screen 3, rebuilds the room when pendingState is
 * set. enterStage turns pendingState into a new Room or into a result caption with stat changes.
 * startTransition sets the caption range that cycleFocus steps through. Stats, a five-slot
 * floating message list, a press log and several timestamps make up the per-game state, which
 * initGame allocates and releaseGame drops.
 */
package unnamed;

import com.kitmaker.games.lover.LoverMIDlet;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Besides Runnable, it implements Listener, and onFocusChanged is the only Listener callback here
 * with a body.
 */
public final class GameCanvas extends FullCanvas implements Runnable, Listener {

    /**
     * Created on the first successful getInstance call. If construction throws, it stays null and
     * the next call tries again.
     */
    static private GameCanvas instance = null;
    /**
     * run() calls midlet.quit() after disposing, so this must be set before the loop ends.
     */
    public LoverMIDlet midlet;

    // Rendering configuration
    public short screenWidth = 128;
    /**
     * Together with screenWidth, sizes the text layout: screen 5 wraps text to screenWidth minus
     * 20, which is 108 pixels at the default 128.
     */
    public short screenHeight = 128;
    public byte bgStyle;

    // Scene and screen state
    public short pendingState;
    /**
     * The room being played. It is null between releasing one room and building the next, and
     * after the enterStage cases that only queue a result screen.
     */
    public Room stage;
    public DressingScreen mapView;
    private GameKeyHandler keys;
    private Animator animator;
    /**
     * Screen shown now. run() compares it with the top of actionQueue each pass.
     */
    public short screenId;
    /**
     * Stack of screen ids holding up to 15. Its top is the screen run() should be showing, so
     * pushing or popping is how screens are changed.
     */
    private ActionQueue actionQueue;
    private boolean quitRequested;
    private long lastRepaint;

    /**
     * Remembers the focused hotspot of each room that is left. enterStage pops it to restore focus
     * when fromInput is set.
     */
    public ActionQueue inputQueue;

    /**
     * Set through setPendingState. When true, updateStage does not push the old focus and
     * enterStage restores focus from inputQueue. enterStage clears it.
     */
    private boolean fromInput;

    public short backgroundWidth;
    public short viewX;
    public short arrowDirection;
    public short arrowFrame;
    public long elapsedTime;
    public short idleTicks;
    public long lastTouchTime;
    // Scroll state
    public short scrollX, scrollY;
    public long stageStartTime;
    public boolean scrollLocked;
    // Focus range [first, last]
    public short focusIndex = -1, pendingStage;
    private short firstFocus, lastFocus;
	public boolean hasFocusRange;
    public boolean animated, wasAnimated;
    public short transitionFrame;
    public long transitionEnd;
    public boolean transitionDone, transitionActive;
    public long transitionStart;

    public short lastAction;
    public short dish;

    // UI state
    public boolean showHud = false, menuVisible  = false;

    /**
     * Five floating-label slots filled from index 0. A null entry ends the list.
     */
    public String messages[];
    /**
     * Per slot: x, y, a flag set to 1 on add, a field reset to 0 when the head's timers restart,
     * and the style.
     */
    public short messageStyles[][];
    /**
     * Per slot: two timestamps, both set 1500 ms ahead when the slot is added or becomes the head.
     */
    public long messageTimes[][];
    public boolean messageDirty;

    // Numeric stats
    public short stats[];

    // Text table
    public StringTableLoader texts;

    // Sub-screen selection
    public byte subState, subIndex;
    public short subTarget;
    public byte listIndex;

    // Pause flag and animation lock
    public boolean paused, busy;
        private boolean savedHud, savedShow;

    // Text rendering cache
    public short layoutY;
    public short[] lineOffsets;
    public boolean layoutWrapped;
    public boolean layoutDirty;
    public long layoutTime;

    // Held choices and last activity times
    public boolean[] choices;
    /**
     * Four timestamps checked by allRecent against a three-minute window.
     */
    public long[] lastActive;

    // Game progression (time accumulators for hourly actions)
    public long startTime, lastHourlyTick, lastSaveTime;
    // Corridor time tracking
    public long restStart, dayStart, restAccum;
    public long lastBonusTick;
    /**
     * Grows by 2 every 5 seconds in the corridor and is added to stats[3] when the corridor is
     * left.
     */
    public short restBonus;

    public String playerName;

    // Menu text entry state
    public byte menuState;
    public byte menuSelect;
    public byte menuAux;
    /**
     * Static, so the text typed on screen 7 is shared by all instances. resetMenuText empties it.
     */
    public static StringBuffer menuText = new StringBuffer();
    public long lastPlay;

    // Game over flag
    private boolean gameOver;

    // Recent presses: state, variant, time
    public long[][] pressLog;
    public byte pressCount;

    public short lastCode;
    public boolean isRest;
    public boolean rewarded;
        public long timerA, timerB, timerC, timerD;

    /**
     * The constructor throws when the text table fails to load, so callers must handle the
     * exception.
     */
    public static GameCanvas getInstance()  throws Exception {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    private GameCanvas() throws Exception  {
        super();

        fromInput = false;
        busy = false;

        texts = new StringTableLoader();
        // Both resources are read from the root of the application's resources.
        InputStream textStream = getClass().getResourceAsStream("/textos.txt");
        InputStream unicodeStream  = getClass().getResourceAsStream("/unicode.txt");

        // A false result aborts construction with a plain Exception, so no canvas exists without
        // its text table.
        boolean isOK = texts.load(textStream, unicodeStream, 3000, 168 + 34);
        if (!isOK) {
            throw new Exception();
        }

        // A failure to close either stream is ignored once the table has been read.
        try {
            textStream.close();
            unicodeStream.close();
        } catch (Exception e) {
            // Stream closing failure is non-critical; resources are already loaded
        }
    }

    /**
     * Runs on the game thread at the start of run(). Each helper gets its back reference before
     * changeScreen, because changeScreen calls their onScreenChanged. Pushing 1 first makes the
     * queue top equal screenId afterwards, so run() does not switch again.
     */
    private void initCanvas() throws Exception {
        actionQueue = new ActionQueue((short) 15);

        mapView = DressingScreen.getInstance();
        mapView.canvas = this;

        keys = GameKeyHandler.getInstance();
        keys.canvas = this;

        animator = Animator.getInstance();
        animator.canvas = this;

        quitRequested = false;

        actionQueue.push((short) 1);
        changeScreen((short) 1);
    }

    /**
     * Releases the helpers, then calls releaseGame. The loop ends only with quitRequested set, so
     * an active room is saved here unless the game is over.
     */
    private void disposeCanvas() {
        if (mapView != null) {
            mapView.release();
            mapView = null;
        }
        if (keys != null) {
            keys.release();
            keys = null;
        }
        if (animator != null) {
            animator.release();
            animator = null;
        }
        if (actionQueue != null) {
            actionQueue.release();
            actionQueue = null;
        }
        if (texts != null) {
            texts = null;
        }

        releaseGame();
    }

    public void requestQuit() {
        quitRequested = true;
    }

    /**
     * Draws nothing before initCanvas sets mapView or after disposeCanvas clears it.
     */
    public void paint(Graphics g) {
        if (mapView == null) return;
        mapView.paint(g);
    }

    /**
     * run() notices the new top on its next pass and calls changeScreen.
     */
    public void enqueueState(short state) {
        actionQueue.push(state);
    }

    /**
     * Sets the menu and HUD flags and the caption range for the new screen, then notifies the
     * three helpers with both ids. screenId is updated last so the helpers still see the previous
     * screen.
     */
    public void changeScreen(short newScreen) {
        switch (newScreen) {
            // setSubState resets subIndex to 0, so the menu entry is set after it. For example,
            // coming back from screen 6 selects sub-state 1 with subIndex 2. After game over,
            // sub-state 4 shows text 77.
            case 2:
                if (!gameOver) {
                    switch (screenId) {
                        case 5:
                            setSubState((byte) 1);
                            subIndex = 1;
                            break;
                        case 6:
                            setSubState((byte) 1);
                            subIndex = 2;
                            break;
                        case 8:
                            setSubState((byte) 1);
                            subIndex = 0;
                            break;
                        case 10:
                            setSubState((byte) 1);
                            subIndex = 3;
                            break;
                        default:
                            setSubState((byte) 0);
                            break;
                    }
                } else {
                    setSubState((byte) 4);
                }

                break;
            case 4:
                menuVisible = false;
                showHud = true;
                startTransition((short) 46, (short) 46, false);
                break;
            case 5:
                // Lays out texts 49 to 57 from y = 5 into lineOffsets for the scrolling text on
                // this screen.
                layoutText(49, 57, DressingScreen.fontDetail, 5
                        , screenWidth - 10 - 10);
                menuVisible = true;
                showHud = false;
                startTransition((short) 0, (short) 0, false);

                break;
            case 6:
                menuVisible = true;
                showHud = false;
                startTransition((short) 0, (short) 0, false);

                break;
            case 7: {
                menuVisible = true;
                showHud = false;
                resetMenuText();
                short saveFirst = 71;
                short saveLast = 73;
                startTransition(saveFirst, saveLast, true);

                break;
            }
            case 8: {
                menuVisible = true;
                showHud = false;
                short helpFirst = 80;
                startTransition(helpFirst, helpFirst, false);

                break;
            }
            case 9: {
                menuVisible = false;
                showHud = false;
                // The random step picks a pair of captions two ids apart. For example, a step of 1
                // gives firstStage 178 and lastStage 179.
                short firstStage = (short) (176 + GraphicsUtil.randomInt(0, 3) * 2);
                short lastStage = (short) (firstStage + 2 - 1);
                startTransition(firstStage, lastStage, true);

                break;
            }

            case 10:
                menuVisible = true;
                showHud = false;
                startTransition((short) 194, (short) 194, false);

                break;

            case 12:
                menuVisible = false;
                showHud = true;
                break;

            default:
                break;
        }

        // The helpers are told about the change before screenId moves to the new value.
        mapView.onScreenChanged(screenId, newScreen);
        animator.onScreenChanged(screenId, newScreen);
        keys.onScreenChanged(screenId, newScreen);

        screenId = newScreen;
    }

    /**
     * releaseGame runs first so any old room is saved and released. pendingState 0 makes
     * enterStage build the phone room, and pushing 3 then has run() switch to the play screen.
     */
    public void startGame() {
        releaseGame();

        pendingState = 0;
        initGame();

        enterStage((short) -1, false);
        enqueueState((short) 3);

        startTime = System.currentTimeMillis();

        lastHourlyTick = System.currentTimeMillis();
        showHud = false;

        dayStart = 0;
        restAccum = 0;
    }

    // Leaves name entry and the intro for the menu below them and starts playing
    public void closeDialog() {
        actionQueue.remove((short) 2);
        busy = false;
        startGame();
    }

    /**
     * initGame runs first, so the stats and other arrays exist with their defaults when the saved
     * game is loaded. Screen 3 is then pushed.
     */
    public void resume() {
        initGame();
        MenuData.loadGame(this);

        enqueueState((short) 3);
    }

    /**
     * Allocates fresh per-game arrays. pressCount -1 marks an empty log, and gameOver is cleared
     * so changeScreen(2) shows the normal menu again.
     */
    private void initGame() {

        initStats();
        initMessages();

        choices = new boolean[2];
        inputQueue = new ActionQueue((short) 10);
        pressLog = new long[20][3];
        lastActive = new long[4];

        pressCount = -1;
        gameOver = false;
    }

    /**
     * Saves only when a room exists, a quit was requested and the game is not over. Screen 2 is
     * removed from actionQueue only when an inputQueue existed, that is, while a game was set up.
     */
    private void releaseGame() {
        // Save the game if quitting
        if (stage != null) {
            if (quitRequested && !gameOver) {
                MenuData.saveGame(this);
            }

            stage.release();
            stage = null;
        }

        if (inputQueue != null) {
            inputQueue.release();
            inputQueue = null;

            if (actionQueue != null) {
                actionQueue.remove((short) 2);
            }
        }

        messages = null;
        messageStyles = null;
        messageTimes = null;
        stats = null;

        choices = null;
        pressLog = null;
        lastActive = null;
    }

    /**
     * Appends at index pressCount + 1, and the log has 20 rows. expirePress is what frees rows.
     */
    public void recordPress(short state, short variant) {
        pressCount++;
        pressLog[pressCount][0] = state;
        pressLog[pressCount][1] = variant;
        pressLog[pressCount][2] = System.currentTimeMillis();
    }

    /**
     * Linear search of the logged presses for the exact {state, variant} pair. For state 12 it
     * also counts as pressed when more than one hour of corridor time has built up within the
     * current 24-hour window. For example, dayStart 2 h ago and restAccum 70 min gives true.
     * dayStart 25 h ago resets restAccum and gives false. A hit shows text 61 as a floating label.
     */
    public boolean wasPressed(short focusX, short focusY) {
        int max = pressCount + 1;

        int i = 0;
        boolean found = false;
        while (!found && i < max) {
            if (pressLog[i][0] == focusX && pressLog[i][1] == focusY) {
                found = true;
            } else {
                i++;
            }
        }

        if (!found && focusX == 12) {
            long now = System.currentTimeMillis();
            long inShift = now - dayStart;
            if (inShift > 86400000L) {
                // More than a day since the day started: reset the accumulated time.
                restAccum = 0;
            } else if (restAccum > 3600000L) {
                // More than an hour accumulated today.
                if (inShift < 86400000L) {
                    found = true;
                } else {
                    restAccum = 0;
                }
            }
        }

        if (found) {
            addMessage(texts.getString(61), 0, 0, (short) 0);
            markMessagesDirty();
        }

        return found;
    }

    /**
     * Checks only row 0, the oldest, and drops at most one row per call once it is older than
     * three minutes. The row array is moved to the end rather than freed. For example, with
     * pressCount 2, rows 1 and 2 shift to 0 and 1, the old row 0 lands at index 2, and pressCount
     * becomes 1.
     */
    public void expirePress() {

        if (pressCount > -1 && System.currentTimeMillis() - pressLog[0][2]
                > 180000L) {
            // The oldest press has expired: the later ones move down a place
            long[] oldest = pressLog[0];
            System.arraycopy(pressLog, 1, pressLog, 0, pressCount);
            pressLog[pressCount] = oldest;
            pressCount--;
        }

    }

    /**
     * Called by run() on screen 3 when pendingState is set. The old room's focus is read before
     * release, because release drops the room. The corridor adds its visit time and pays out
     * restBonus on leaving. After enterStage, the helpers are notified with an unchanged screen id
     * only if a new room was built.
     */
    private void updateStage() {
        if (stage != null) {

            if (stage.type == 12) {
                restAccum += System.currentTimeMillis() - restStart;
            }

            if (!fromInput && stage.type != 5) {
                // Remember last hotspot used in this stage
                inputQueue.push(stage.focusIndex);
            }

            if (stage.type == 12) {
                stats[3] += restBonus;
            }

            stage.release();
            stage = null;

            GraphicsUtil.collectGarbage();
        }

        enterStage((short) -1, false);

        if (stage != null)

        {
            mapView.onScreenChanged(screenId, screenId);
            animator.onScreenChanged(screenId, screenId);
            keys.onScreenChanged(screenId, screenId);
        }

    }

    /**
     * Cases 0, 6, 7, 9, 11 and 12 build a Room and continue to the shared setup below. Cases 1, 3,
     * 4, 8 and 10 instead change screens or the queue and return early, leaving stage as it was,
     * which is null when called from updateStage.
     */
    public void enterStage(short startFocus, boolean isReturnToStage) {
        switch (pendingState) {
            case 0:
                stage = Room.createPhoneRoom(this);
                break;
            case 1: {
                changeScreen((short) 12);
                enqueueState((short) 12);
                pendingState = 0;
                // Bath result: a text id from 106 to 109 goes to pendingStage, with affection +2
                // and energy -1. pendingState is left at 0, so once play screen 3 is back on top,
                // run() rebuilds the phone room.
                short bathIdxMin = (short) GraphicsUtil.randomInt(106, 109);
                short bathIdxMax = (short) GraphicsUtil.randomInt(106, 109);
                short bathText;
                if (GraphicsUtil.randomInt(0, 99) < 50) {
                    bathText = bathIdxMin;
                    adjustStats((short) 2, (short) 0, (short) -1, (short) 0, false);
                } else {
                    bathText = bathIdxMax;
                    adjustStats((short) 2, (short) 0, (short) -1, (short) 0, false);
                }
                pendingStage = bathText;
                startTransition((short) 195, (short) 195, false);

                return;
            }
            // Shows screen 2 in sub-state 6 (text 191). pendingState 0 again brings back the phone
            // room afterwards.
            case 3:
                changeScreen((short) 2);
                setSubState((byte) 6);
                enqueueState((short) 2);

                pendingState = 0;
                return;
            // Replaces the top of the queue with 12 and puts 2 above it. The dish picks the result
            // text and stat change. For example, dish 2 gives text 98 or 99 with affection +1, and
            // any dish above 3 gives 103 to 105 with health +1.
            case 4:
                {
                    actionQueue.pop();
                    actionQueue.push((short) 12);
                    actionQueue.push((short) 2);
                    pendingState = -1;
                    short dinnerText;
                    switch (dish) {
                        case 0:
                            dinnerText = (short) GraphicsUtil.randomInt(94, 95);
                            adjustStats((short) -1, (short) 3, (short) 1, (short) 0, false);
                            break;
                        case 1:
                            dinnerText = (short) GraphicsUtil.randomInt(96, 97);
                            adjustStats((short) 2, (short) 0, (short) -1, (short) 0, false);
                            break;
                        case 2:
                            dinnerText = (short) GraphicsUtil.randomInt(98, 99);
                            adjustStats((short) 1, (short) 0, (short) 0, (short) 0, false);
                            break;
                        case 3:
                            dinnerText = (short) GraphicsUtil.randomInt(100, 102);
                            adjustStats((short) 0, (short) 2, (short) -1, (short) 0, false);
                            break;
                        default:
                            dinnerText = (short) GraphicsUtil.randomInt(103, 105);
                            adjustStats((short) 0, (short) 1, (short) 0, (short) 0, false);
                            break;
                    }

                    pendingStage = dinnerText;
                    startTransition((short) 197, (short) 197, false);

                    return;
                }
            case 6:
                stage = Room.createBedroom(this);
                break;
            case 7:
                stage = Room.createWardrobe(this, choices[0], choices[1]);
                break;
            // Shows screen 2 in sub-state 7 (text 190) without building a room.
            case 8: {
                changeScreen((short) 2);
                enqueueState((short) 2);
                setSubState((byte) 7);
                pendingState = -1;
                return;
            }
            case 9:
                stage = Room.createBathroom(this);
                break;
            // Same queue change as dinner, with a text from 172 to 174, caption 196, affection +2,
            // health -2 and energy +1.
            case 10: {
                actionQueue.pop();
                actionQueue.push((short) 12);
                actionQueue.push((short) 2);

                pendingState = -1;
                pendingStage = (short) GraphicsUtil.randomInt(172, 174);
                startTransition((short) 196, (short) 196, false);

                adjustStats((short) 2, (short) -2, (short) 1, (short) 0, false);
                return;
            }
            case 11:
                stage = Room.createCloset(this, !choices[0], !choices[1]);
                break;
            // A new 24-hour window starts only if the previous one is over. Each visit restarts
            // restStart and restBonus.
            case 12:
                stage = Room.createCorridor(this);
                if (System.currentTimeMillis() - dayStart > 86400000L) {
                    dayStart = System.currentTimeMillis();
                }
                restStart = System.currentTimeMillis();
                restBonus = 0;
                break;
            default:
                break;
        }

        // The HUD is hidden only in the phone room, pendingState 0. pendingState is read here
        // before being cleared.
        showHud = pendingState != 0;
        menuVisible = stage.hasSelectableSlot() || pendingState == 12 || pendingState == 10;
        pendingState = -1;

        startTransition(stage.firstCaption, stage.lastCaption, true);

        // Without remembered focus, or when not returning from input, focus goes to startFocus, or
        // to the first selectable slot when that is -1. Otherwise the focus saved by updateStage
        // is popped.
        if (inputQueue.peek() == -1 || !fromInput) {
            short focus = startFocus;
            if (focus == -1) {
                startFocus = stage.firstSelectable();
                focus = startFocus;
            }

            stage.setFocus(focus);

        } else if (fromInput) {
            stage.setFocus(inputQueue.pop());
        }

        if (!isReturnToStage) {
            // Apply stage entry stat modifiers
            if (stage.type != 12 || restAccum == 0)
                adjustStats(stage.modAffection, stage.modHealth, stage.modEnergy, (short) 0, true);
        }

        fromInput = false;

        // mapView receives the new room's events.
        stage.addListener(mapView);
    }

    /**
     * Only on play screen 3. When health, energy or money reaches 0, the save is deleted, a record
     * of name and play time is stored, the top screen is popped, and gameOver is set so
     * releaseGame skips saving and screen 2 shows sub-state 4.
     */
    private void checkLimits() {

        if (screenId == 3 && (stats[1] <= 0
                || stats[3] <= 0
                || stats[2] <= 0)) {
            MenuData.deleteSave();
            MenuData.saveRecord(playerName, System.currentTimeMillis() - startTime);

            flushActions();
            gameOver = true;
        }

    }

    /**
     * Outside the corridor, money drops by 50 per hour of play. In the corridor, restBonus grows
     * by 2 every 5 s, and once past plus current corridor time exceeds an hour, state 8 is
     * requested. For example, restAccum 50 min and 11 min in this visit gives 61 min, so state 8
     * is set. It is set again on each call until the room changes.
     */
    public void tick() {
        if (stage == null || stage.type != 12) {
            if (System.currentTimeMillis() - lastHourlyTick > 3600000L) {
                adjustStats((short) 0, (short) 0, (short) 0, (short) -50, false);
                lastHourlyTick = System.currentTimeMillis();
            }
        } else {
            if (System.currentTimeMillis() - lastBonusTick > 5000L) {
                restBonus += 2;
                lastBonusTick = System.currentTimeMillis();
            }

            if (restAccum + (System.currentTimeMillis() - restStart) > 3600000L) {
                // Accumulated time passed one hour
                setPendingState((short) 8, true);
            }
        }

        // lastSaveTime is also refreshed by adjustStats, so any stat change, including the hourly
        // money loss, delays this check by another five minutes.
        if (System.currentTimeMillis() - lastSaveTime > 300000L) {
            checkLimits();
            lastSaveTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds each modifier and clamps. For example, health 9 with +3 gives 12, stored as 10. When
     * showFloats is set, each nonzero modifier gets its own floating label.
     */
    public void adjustStats(final short modAffection, final short modHealth, final short modEnergy
            , final short modMoney, final boolean showFloats) {
        stats[0] += modAffection;
        if (stats[0] < 0) {
            stats[0] = 0;
        } else if (stats[0] > 10) {
            stats[0] = 10;
        }

        stats[1] += modHealth;
        if (stats[1] < 0) {
            stats[1] = 0;
        } else if (stats[1] > 10) {
            stats[1] = 10;
        }

        stats[2] += modEnergy;
        if (stats[2] < 0) {
            stats[2] = 0;
        } else if (stats[2] > 10) {
            stats[2] = 10;
        }

        stats[3] += modMoney;
        if (stats[3] < 0) {
            stats[3] = 0;
        }

        if (showFloats) {
            int changes = 0;

            if (modAffection != 0) changes++;
            if (modHealth != 0) changes++;
            if (modEnergy != 0) changes++;
            if (modMoney != 0) changes++;

            if (changes > 0) {

                if (modAffection != 0) showStatChange((short) 29, modAffection);
                if (modHealth != 0) showStatChange((short) 30, modHealth);
                if (modEnergy != 0) showStatChange((short) 31, modEnergy);
                if (modMoney != 0) showStatChange((short) 32, modMoney);

            }
        }

        lastSaveTime = System.currentTimeMillis();
    }

    /**
     * Uses the focused hotspot's slot: entry 3 is its caption, and type 7 in entry 4 re-enables
     * the hotspot. The active item is cleared first, so later stat labels sit at the room's
     * message position. wasAnimated was saved by enterStageById.
     */
    public void finishStage() {
        short[] hotspot = stage.getSlot(stage.focusIndex);
        stage.setActiveItem((short) -1);

		if (hotspot[4] == 7) {
			stage.setHotspotEnabled(stage.focusIndex, true);
		}
		
        startTransition(hotspot[3], hotspot[3], wasAnimated);

        menuVisible = true;
        showHud = stage.type != 0;

        clearMessages();
    }

    /**
     * Under an hour, gives minutes only. Otherwise gives hours, plus minutes when nonzero, joined
     * by text 67. Texts 68 and 65 are the singular and plural hour words, and 69 and 66 the minute
     * words. For example, 3,720,000 ms gives 1 hour with word 68, then 67, then 2 with word 66.
     */
    public String formatDuration(final long duration) {
        long hours = 0;
        long minutes = 0;

        timeSB.setLength(0);

        if (duration < 3600000L) {
            minutes = duration / 60000L;
            timeSB.append(minutes).append(' ');
            if (minutes != 1) {
                timeSB.append(texts.getString(66));
            } else {
                timeSB.append(texts.getString(69));
            }

        } else {
            hours = duration / 3600000L;
            minutes = (duration % 3600000L) / 60000L;

            timeSB.append(hours).append(' ');
            if (hours != 1) {
                timeSB.append(texts.getString(65));
            } else {
                timeSB.append(texts.getString(68));
            }

            if (minutes > 0) {
                timeSB.append(' ').append(texts.getString(67)).append(' ');
                timeSB.append(minutes).append(' ');
                if (minutes != 1) {
                    timeSB.append(texts.getString(66));
                } else {
                    timeSB.append(texts.getString(69));
                }
            }
        }

        // toString returns a new String, so later reuse of timeSB does not change the returned
        // value.
        return timeSB.toString();

    }

    public String elapsedText() {
        return formatDuration(System.currentTimeMillis() - startTime);
    }

    /**
     * Scratch buffer shared by formatDuration and showStatChange.
     */
    private static final StringBuffer timeSB = new StringBuffer();

    // Shows a floating label with a stat's change (e.g. "+10")
    private void showStatChange(final short labelId, final short value) {
        short activeItem = stage.activeItem;
        short baseX;
        short baseY;
        short baseOffs;

        if (activeItem != -1) {
            short[] animation = stage.getAnimation(activeItem);
            baseX = animation[6];
            baseY = animation[7];
            baseOffs = animation[8];
        } else {
            baseX = stage.messageX;
            baseY = stage.messageY;
            baseOffs = stage.messageStyle;
        }

        // Format: "STATNAME ±N"
        timeSB.setLength(0);
        timeSB.append(texts.getString(labelId));
        timeSB.append(' ');
        if (value > 0) timeSB.append('+');
        timeSB.append(value);

        addMessage(timeSB.toString(), baseX, baseY, baseOffs);
    }

    private void initStats() {
        stats = new short[4];

        stats[0] = 5;
        stats[1] = 5;
        stats[2] = 5;
        stats[3] = 100;
    }

    /**
     * Indices outside 0..3 return -1.
     */
    public short getStat(final byte stat) {
        short res = -1;

        if (stat > -1 && stat < 4) {
            res = stats[stat];
        }

        return res;
    }

    /**
     * Indices outside 0..3 are ignored. No clamping is done here.
     */
    public void setStat(final byte stat, final short value) {

        if (stat > -1 && stat < 4) {
            stats[stat] = value;
        }
    }

    /**
     * Five slots, matching the fixed bound used by the message methods.
     */
    private void initMessages() {
        messages = new String[5];
        messageStyles = new short[5][5];
        messageTimes = new long[5][2];

    }

    // ===== Animation messages =====
    public void addMessage(final String message, final int offsX, final int offsY, final short style) {
        for (int i = 0; i < 5; i++) {
            if (messages[i] == null) {
                messages[i] = message;
                messageStyles[i][0] = (short) offsX;
                messageStyles[i][1] = (short) offsY;
                messageStyles[i][2] = 1;
                messageStyles[i][4] = style;
                messageTimes[i][0] = System.currentTimeMillis() + 1500L;
                messageTimes[i][1] = System.currentTimeMillis() + 1500L;
                messageDirty = false;
                break;
            }
        }
    }

    /**
     * Shifts every slot down one place and stops right after copying the first empty one. For
     * example, with three messages it copies 1 to 0, 2 to 1 and the empty 3 to 2. When all five
     * were full, slot 4 is cleared explicitly. The new head then gets fresh timers.
     */
    public void removeMessage() {

        int i = 1;
        while (i < 5) {
            messages[i - 1] = messages[i];
            System.arraycopy(messageStyles[i], 0, messageStyles[i - 1], 0, 5);
            System.arraycopy(messageTimes[i], 0, messageTimes[i - 1], 0, 2);
            if (messages[i] == null) break;
            i++;
        }
        if (i == 5) {
            messages[4] = null;
        }

        touchMessageTimes();
    }

    /**
     * Clears only the texts. The styles and times stay until addMessage overwrites them.
     */
    public void clearMessages() {
        int i = 0;
        while (i < 5) {
            messages[i] = null;
            i++;
        }

    }

    /**
     * Restarts the head message's 1.5-second timers and resets its style field 3.
     */
    private void touchMessageTimes() {
        if (messages[0] != null) {
            messageTimes[0][0] = System.currentTimeMillis() + 1500L;
            messageTimes[0][1] = System.currentTimeMillis() + 1500L;
            messageStyles[0][3] = 0;
        }
    }

    /**
     * Entering states 1, 2, 3, 5, 9 and 10 is logged for wasPressed, and state 4 with dish 0 is
     * logged as {3, 2}.
     */
    public void setPendingState(final short state, final boolean _fromInput) {
        pendingState = state;
        fromInput = _fromInput;

        if (state == 2 || state == 10 || state == 9
                || state == 1 || state == 3 || state == 5) {
            recordPress(state, (short) -1);
        }

        if (state == 4 && dish == 0) {
            recordPress((short) 3, (short) 2);
        }
    }

    // ===== Focus =====
    public void cycleFocus() {
        focusIndex++;

        if (focusIndex > lastFocus) {
            focusIndex = firstFocus;
        }
    }

    /**
     * Restarts the caption range with frame 0 and an end time 1.5 s from now, and marks the
     * transition as not yet active or done.
     */
    public void startTransition(final short focusFirst, final short focusLast, final boolean _animated) {
        transitionActive = false;
        hasFocusRange = true;
        this.focusIndex = focusFirst;
        firstFocus = focusFirst;
        lastFocus = focusLast;
        transitionStart = System.currentTimeMillis();
        this.animated = _animated;
        transitionFrame = 0;
        transitionDone = false;
        transitionEnd = System.currentTimeMillis() + 1500L;
    }

    // ===== Sub-sequences =====
    public void beginSub(final short subState) {
        busy = true;
        enqueueState(subState);

        // save current state
        savedHud = menuVisible;
        savedShow = showHud;

        if (subState == 2) {
            setSubState((byte) 0);
        }
    }

    /**
     * Pops one screen off actionQueue.
     */
    public void flushActions() {
        actionQueue.pop();
    }

    /**
     * Needs a current room. A hotspot of type 2 brings back the room's own caption range, and any
     * other type shows the hotspot's caption.
     */
    public void endSub() {
        busy = false;
        actionQueue.pop();

        // Restore cursor focus range to last selected hotspot
        short[] slot = stage.getSlot(stage.focusIndex);
        if (slot[4] != 2) {
            startTransition(slot[3]
                    , slot[3], false);
        } else {
            startTransition(stage.firstCaption, stage.lastCaption, false);
        }

        menuVisible = savedHud;
        showHud = savedShow;
    }

    /**
     * If setup throws, the quit flag skips the loop and cleanup still runs. serviceRepaints makes
     * each paint finish before the state is updated. A screen switch and a room update never
     * happen in the same pass.
     */
    public void run() {
        try {
            initCanvas();
        } catch (Exception e) {
            quitRequested = true;
        }

        while (!quitRequested) {
            long diff = System.currentTimeMillis() - lastRepaint;

            if (diff > 66L) {
                lastRepaint = System.currentTimeMillis();
                repaint();
                serviceRepaints();
            }

            animator.update();
            keys.handleKeys();

            if (actionQueue.peek() != screenId) {
                changeScreen(actionQueue.peek());
            } else {
                if (screenId == 3 && pendingState != -1) {
                    updateStage();
                }
            }

        }

        disposeCanvas();
        midlet.quit();
    }

    /**
     * Sets the dirty flag and restarts the head message's timers.
     */
    public void markMessagesDirty() {
        messageDirty = true;
        touchMessageTimes();
    }

    public void unpause() {
        paused = false;

        menuVisible = true;
    }

    /**
     * Returns 0 while firstFocus is -1. For example, the range 71..73 counts 3.
     */
    public int focusCount() {
        int count = 0;
        if (firstFocus != -1) {
            count = (lastFocus - firstFocus) + 1;
        }

        return count;
    }

    /**
     * Every call resets subIndex to 0, subTarget to -1 and showHud to false. Each case then sets
     * menu visibility and the text in subTarget. Sub-state 0 reached from 1 keeps entry 1
     * selected. Sub-states 2 and 5 keep the defaults apart from the menu flag.
     */
    public void setSubState(final byte newSubState) {
        animated = true;
        byte prevSub = subState;
        subState = newSubState;
        subIndex = 0;
        subTarget = -1;
        showHud = false;

        switch (subState) {
            case 0:
                if (prevSub == 1) {
                    subIndex = 1;
                }
                subTarget = 0;
                menuVisible = false;
                break;

            case 1:

                menuVisible = true;
                break;

            case 2: {
                menuVisible = true;
                break;
            }
            case 3:
                subTarget = 74;
                menuVisible = false;

                break;

            case 4:

                subTarget = 77;
                menuVisible = false;
                break;

            case 6:
                subTarget = 191;
                menuVisible = false;
                showHud = true;
                break;
            case 7:
                subTarget = 190;
                menuVisible = false;
                showHud = true;
                break;
        }
    }

    /**
     * True only when each of the four timestamps is within three minutes. The search stops at the
     * first stale one, so zeros just after initGame give false.
     */
    public boolean allRecent() {
        boolean done = true;

        int i = 0;
        while (i < lastActive.length && done) {
            if (System.currentTimeMillis() - lastActive[i] > 180000L) {
                done = false;
            } else {
                i++;
            }
        }

        return done;
	}
	
	// Selection steps wrap around at both ends
    public void nextSubIndex() {
        subIndex++;

        int max = Assets.optionIds[subState].length;
        if (subIndex > max - 1) {
            subIndex = 0;
        }
    }

    public void prevSubIndex() {
        subIndex--;
        int max = Assets.optionIds[subState].length;
        if (subIndex < 0) {
            subIndex = (byte) (max - 1);
        }
    }

    public void nextItem() {
        listIndex++;
        int max = Assets.labelIds.length;
        if (listIndex > max - 1) {
            listIndex = 0;
        }
    }

    public void prevItem() {
        listIndex--;
        int max = Assets.labelIds.length;
        if (listIndex < 0) {
            listIndex = (byte) (max - 1);
        }
    }

    /**
     * The item's animation gives the caption range in entries 4 and 5, timerB in entry 9 and the
     * rest flag in entry 11. animated is saved in wasAnimated so finishStage can reuse it. Only
     * rooms of type 10 keep the menu visible.
     */
    public void enterStageById(final short itemIdx) {
        // Set active item and reset scroll
        stage.setActiveItem(itemIdx);
        scrollX = 0;
        scrollY = 0;
        scrollLocked = false;

        stageStartTime = System.currentTimeMillis();
        short[] animation = stage.getAnimation(itemIdx);
        wasAnimated = animated;
        startTransition(animation[4], animation[5], true);
        isRest = animation[11] == 1;

        timerB = animation[9];
        rewarded = false;

        showHud = true;

        if (stage.type != 10) {
            menuVisible = false;
        }
    }

    // Forward key events to the key handler.
    public void keyPressed(final int keyCode) {
        // Keys are ignored before initCanvas and after disposeCanvas.
        if (keys != null) {
            keys.onKeyPressed(keyCode);
        }
    }

    public void keyReleased(final int keyCode) {
        if (keys != null) {
            keys.onKeyReleased(keyCode);
        }
    }

    // The phone hides the game: pause the play
    protected void hideNotify() {
        // Only play screen 3 is paused. unpause clears the flag and shows the menu again.
        if (screenId == 3) {
            paused = true;
        }
    }

    // ===== Object holding =====
    public void markHeld(final short slot) {
        // Slots outside 0..1 are ignored.
        if (slot > -1 && slot < 2) {
            choices[slot] = true;
        }
    }

    // Is held.
    public boolean isHeld(final short slot) {
        boolean res = false;

        if (slot > -1 && slot < 2) {
            res = choices[slot];
        }
        return res;
    }

    // Translate a physical key code into a game action (UP/DOWN/LEFT/RIGHT/FIRE)
    public int getGameAction(final int keyCode) {
        int action = Integer.MIN_VALUE;

        try {
            action = super.getGameAction(keyCode);
        } catch (Exception e) {}

        // Treat the select key as FIRE while showHud is off
        if (GraphicsUtil.isSelectKey(keyCode, action) && !showHud) {
            action = FIRE;
        }

        return action;
    }

    // ===== Listener for hotspot state changes =====
    public void onFocusChanged(short oldIndex, final short newIndex) {
        short[] slot = stage.getSlot(newIndex);
        boolean enabled = true;

        switch (slot[4]) {
            case 2:
                enabled = false;
                arrowDirection = -1;

                if (oldIndex != -1) {
                    stage.setFocus(oldIndex);
                }

                break;

            case 3:
                arrowDirection = 2;
                break;
            case 4:
                arrowDirection = 3;
                break;
            case 5:
                arrowDirection = 0;
                break;
            default:
                arrowDirection = 1;
                break;
        }

        if (enabled) {
            int caption = slot[3];

            // Animated transitions for these slot ids
            boolean animatedCaption = caption >= 142 && caption <= 143 || caption >= 144 && caption <= 145
                    || caption == 17 || caption == 18 || caption == 20
                    || caption == 19 || caption == 21 || caption == 22;

            int captionId = (slot[5] != 1) ? (stage.firstCaption == -1 ? -1 : caption) : caption;

            startTransition((short) captionId, (short) captionId
                    , animatedCaption);

        }

        clearMessages();
        idleTicks = 0;
        lastTouchTime = System.currentTimeMillis();

    }

    public void onActiveItemChanged(short itemId) {}

    @Override
    public void onHotspotEnabled(short idx, boolean val) {
    }

    /**
     * menuState -1 puts the name entry back at its start.
     */
    public void resetMenuText() {
        menuText.setLength(0);
        menuSelect = 0;
        menuState = -1;
        menuAux = 0;
    }

    /**
     * For each text from first to last, stores its start y and continues from the y that drawText
     * returns, called with null graphics and the wrap width. A missing text advances one line. The
     * array has one extra entry, the end plus one line height. For example, texts 49 to 57 give 9
     * starts and 10 entries.
     */
    private void layoutText(final int first, final int last, final Font font, final int initPosY
            , final int textWidth) {
        layoutWrapped = false;
        layoutDirty = false;
        layoutY = 0;

        int lineHeight = font.getHeight();

        int currPosY = layoutY + initPosY;
        lineOffsets = new short[last - first + 2];

        for (int idx = 0; idx < last - first + 1; idx++) {
            lineOffsets[idx] = (short) currPosY;
            String text = texts.getString(idx + first);

            if (text != null) {
                currPosY = GraphicsUtil.drawText(null, null, text, 0, currPosY, textWidth
                        , null, font, false, true, 0);
            } else {
                currPosY += lineHeight;
            }
        }

        lineOffsets[lineOffsets.length - 1] = (short) (currPosY + lineHeight);


        layoutTime = System.currentTimeMillis();
    }

}
