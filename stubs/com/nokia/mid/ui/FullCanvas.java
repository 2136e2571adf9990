// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas
// in full-screen mode with the soft-key codes that the game reads.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    /** Left soft key. */
    public static final int KEY_SOFTKEY1 = -6;
    /** Right soft key. */
    public static final int KEY_SOFTKEY2 = -7;
    /** Centre select key. */
    public static final int KEY_SOFTKEY3 = -5;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
