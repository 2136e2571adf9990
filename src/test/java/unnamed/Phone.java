package unnamed;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's headless phone and presses its keys. */
final class Phone {
    /**
     * Soft keys and arrows arrive as these negative codes. Digits arrive as their characters, so
     * press('0') sends 48.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Set by every launch. All helpers act on the latest canvas.
     */
    static GameCanvas canvas;

    private Phone() {
    }

    /** Starts the MIDlet and waits for the main menu. */
    static GameCanvas start() throws Exception {
        return start("memory");
    }

    /** Starts the MIDlet with the record store kept in memory or in files, and waits for the main menu. */
    static GameCanvas start(String recordStore) throws Exception {
        launch(recordStore);
        waitFor("the main menu", () -> canvas.screenId == 2);
        return canvas;
    }

    /**
     * Does not wait, so a caller can still catch the splash.
     */
    static GameCanvas launch(String recordStore) throws Exception {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", recordStore, "--quiet",
                "com.kitmaker.games.lover.LoverMIDlet" });
        canvas = GameCanvas.getInstance();
        return canvas;
    }

    /** Presses and releases each key, as the phone does. */
    static void press(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
            canvas.keyReleased(code);
            // Gives the game time to handle each key before the next one.
            pause(60);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set, so callers still see it. The sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Polls every 20 ms and fails after 10 s, naming what never happened. A condition already true
     * returns at once.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    /** From the main menu: Play, a name typed by multi-tap, the intro, and into the living room. */
    static void newGame(int... nameKeys) {
        press(SELECT);
        waitFor("name entry", () -> canvas.screenId == 7);
        for (int key : nameKeys) {
            press(key);
            // The gap keeps the next key from counting as another tap on the same key.
            pause(900);
        }
        press(SELECT);
        waitFor("the intro", () -> canvas.screenId == 9);
        press(SELECT);
        waitFor("the living room", () -> canvas.screenId == 3 && canvas.stage != null && canvas.stage.type == 0);
    }

    /** From the living room's first slot: the way out, to the where-to-go menu. */
    static void toWhereToGo() {
        // Four RIGHTs move from slot 0 to slot 4, the way out.
        press(RIGHT, RIGHT, RIGHT, RIGHT, SELECT);
        waitFor("the where-to-go menu", () -> canvas.screenId == 2 && canvas.subState == 7);
    }
}
