package unnamed;

/**
 * Moves what changes with time: the splash, the play clock, the captions, the room view,
 * the help text and the floating messages.
 */
public final class Animator extends BaseScreen {
    private static Animator instance;

    // When the current screen was shown
    private long screenStart;
    // When the last step was taken: one step per frame
    private long lastStep;

    public static Animator getInstance() {
        if (instance == null) {
            instance = new Animator();
        }
        return instance;
    }

    private Animator() {
    }

    public final void release() {
        canvas = null;
    }

    public final void onItemChanged(short from, short to) {
    }

    public final void setState(short to) {
        // The screen clock restarts on every state change, so the splash's 2 s count from when it
        // was shown.
        screenStart = System.currentTimeMillis();
    }

    public final void update() {
        long now = System.currentTimeMillis();
        // At most one step per 66 ms, about 15 a second; calls that come sooner return without
        // doing anything, so every per-step amount below is per 66 ms.
        if (now - lastStep < 66L) {
            return;
        }
        lastStep = now;

        switch (canvas.screenId) {
            case 1:
                // The splash gives way to the main menu
                if (now - screenStart > 2000L) {
                    canvas.flushActions();
                    canvas.enqueueState((short) 2);
                }
                break;
            case 3:
                canvas.tick();
                canvas.expirePress();
                followFocus();
                updateMessages(now);
                break;
            case 5:
                scrollHelp();
                break;
            default:
                break;
        }

        // With more than one focus, focus moves on and the next move is set 1.5 s later; with one
        // or none, transitionEnd stays put and this is checked again each step.
        if (now > canvas.transitionEnd) {
            if (!canvas.animated) {
                // A one-line caption wider than its box scrolls sideways; drawing turns it round
                canvas.scrollX += canvas.wasAnimated ? -2 : 2;
            } else if (canvas.focusCount() > 1) {
                canvas.cycleFocus();
                canvas.transitionEnd = now + 1500L;
            }
        }
    }

    // The view over a wide room moves until the focused slot is on screen
    private void followFocus() {
        short[] slot = canvas.stage.getSlot(canvas.stage.focusIndex);
        // Centres the focused slot and then clamps. The lower bound is applied last, so a room
        // narrower than the screen gives 0. Example: slot at 300, screen 240, room 480: 300 - 120
        // = 180, within 0..240.
        int target = slot[1] - canvas.screenWidth / 2;
        if (target > canvas.backgroundWidth - canvas.screenWidth) {
            target = canvas.backgroundWidth - canvas.screenWidth;
        }
        if (target < 0) {
            target = 0;
        }

        // 8 px a step, never past the target, about 120 px a second.
        if (canvas.viewX < target) {
            canvas.viewX = (short) Math.min(canvas.viewX + 8, target);
        } else {
            canvas.viewX = (short) Math.max(canvas.viewX - 8, target);
        }
    }

    // Up (layoutWrapped) or down (layoutDirty) held scrolls the help text within its box
    private void scrollHelp() {
        int end = canvas.screenHeight - 40 - canvas.lineOffsets[canvas.lineOffsets.length - 1];
        if (canvas.layoutWrapped && canvas.layoutY < 0) {
            canvas.layoutY += 2;
        } else if (canvas.layoutDirty && canvas.layoutY > end) {
            canvas.layoutY -= 2;
        }
    }

    // A queued message shows when its time comes, and goes 1.5 s later for the next one
    private void updateMessages(long now) {
        // Only the head message is timed: messageTimes[0] holds when it shows and when it goes.
        if (canvas.messages[0] != null) {
            if (!canvas.messageDirty) {
                if (now > canvas.messageTimes[0][0]) {
                    canvas.markMessagesDirty();
                }
            } else if (now > canvas.messageTimes[0][1]) {
                canvas.removeMessage();
            }
        }
    }
}
