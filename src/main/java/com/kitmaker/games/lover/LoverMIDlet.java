/*
 * Gets the GameCanvas instance on the first startApp, links it back to this MIDlet, shows it and
 * runs it on its own thread; later calls only show it again, and quit ends the MIDlet.
 */
package com.kitmaker.games.lover;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * Lover's MIDlet: shows the game canvas and starts its thread.
 */
public class LoverMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again when the MIDlet resumes from pause, so the null check keeps a second
        // canvas thread from starting.
        if (canvas == null) {
            try {
                canvas = GameCanvas.getInstance();
            } catch (Exception e) {
                // No text table: the game cannot start
                notifyDestroyed();
                return;
            }
            canvas.midlet = this;
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        notifyDestroyed();
    }
}
