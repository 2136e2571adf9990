/*
 * Turns raw key presses and releases into game and menu actions for whichever screen the shared
 * canvas is showing. Key callbacks push (key code, action) pairs onto a small stack, and
 * handleKeys pops one pair per call and dispatches it by canvas.screenId to a per-screen key
 * handler. Those handlers either change canvas fields directly or call handleSelect and
 * handleBack, which branch on the screen again and, for menus, on canvas.subState and
 * canvas.subIndex. On the name-entry screen, number keys build a name in GameCanvas.menuText by
 * multi-tap. The instance is a lazily created singleton, and release detaches the canvas and the
 * event stack.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameKeyHandler extends BaseScreen {
    /**
     * Holds pending key events as pairs of key code and action, where action 1 is a press and 2 a
     * release. It is emptied by setState and disposed by release.
     */
    private IntPairStack keyRepeat = new IntPairStack((short)5);
    private static GameKeyHandler instance;
    
    /**
     * Creates the handler on the first call and returns that same object afterwards. release does
     * not clear this field, so a later call returns the released handler, whose key callbacks then
     * drop events.
     */
    public static GameKeyHandler getInstance() {
        if (instance == null) instance = new GameKeyHandler();
        return instance;
    }
    
    private GameKeyHandler() {}
    
    /**
     * After this runs, handleKeys returns at once because canvas is null, and the key callbacks
     * skip pushing because keyRepeat is null.
     */
    public final void release() {
        canvas = null;
        if (keyRepeat != null) {
            keyRepeat.dispose();
            keyRepeat = null;
        }
    }
    
    /**
     * Handles at most one queued event per call, so the caller must keep calling it for queued
     * keys to drain. Screen ids with no case here discard the popped event.
     */
    public final void handleKeys() {
        if (canvas == null) return;
        
        int[] pair = keyRepeat.pop();
        if (pair == null) return;
        
        int code = pair[0];
        int action = pair[1];
        // Maps the raw code to a standard game action so that each handler can accept either a
        // digit key or its game action, for example KEY_NUM2 or UP.
        int gameAction = canvas.getGameAction(code);
        
        switch (canvas.screenId) {
            case 2:
                handleMenuKey(code, action, gameAction);
                break;
            case 3:
                handleGameKey(code, action, gameAction);
                break;
            case 4:
                handleBackKey(code, action, gameAction);
                break;
            case 5:
                handleToggleKey(code, action, gameAction);
                break;
            case 6:
            case 8:
            case 10:
                handleConfirmKey(code, action, gameAction);
                break;
            case 7:
                handleInGameKey(code, action, gameAction);
                break;
            case 9:
                // Screen 9 reacts only to a press of key 5 or fire, which reaches handleSelect and
                // closes the dialog there.
                if (code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (action == 1) {
                        handleSelect();
                    }
                }
                break;
            case 12:
                handlePromptKey(code, action, gameAction);
                break;
        }
    }
    
    /**
     * Only a cancel press does anything here, and the result depends on canvas.focusIndex. 195 and
     * 197 leave through stages 1 and 5. 196 returns to screen 2 with sub-state 7 and subIndex 2.
     * Other focus values ignore the key.
     */
    private void handlePromptKey(int code, int action, int gameAction) {
        if (action == 1 && isCancelAction(code, gameAction)) {
            switch (canvas.focusIndex) {
                case 195:
                    canvas.setPendingState((short)0, true);
                    canvas.enterStage((short)1, false);
                    canvas.flushActions();
                    break;
                case 196:
                    canvas.flushActions();
                    canvas.enqueueState((short)2);
                    canvas.changeScreen((short)2);
                    canvas.setSubState((byte)7);
                    canvas.subIndex = 2;
                    break;
                case 197:
                    canvas.setPendingState((short)0, true);
                    canvas.enterStage((short)5, false);
                    canvas.flushActions();
                    break;
            }
        }
    }
    
    /**
     * A press that isConfirmAction accepts flushes the pending actions. Every other key that is
     * not a separate fire key goes to multi-tap text entry with held set to false.
     */
    private void handleInGameKey(int code, int action, int gameAction) {
        if (action == 1) {
            if (isConfirmAction(code, gameAction)) {
                canvas.flushActions();
            } else if (code != Canvas.KEY_NUM5 && gameAction == Canvas.FIRE) {
                // key 5 types text; only a separate fire key confirms
                handleSelect();
            } else {
                handleNumberKey(code, gameAction, false);
            }
        }
    }
    
    /**
     * The two layout flags follow the key. A press of up or 2 sets layoutWrapped, and releasing
     * the same key clears it. Down or 8 does the same for layoutDirty, so each flag stays true
     * only while its key is held.
     */
    private void handleToggleKey(int code, int action, int gameAction) {
        if (action == 1) {
            if (code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE
                    || isConfirmAction(code, gameAction)) {
                handleSelect();
            } else if (code == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                canvas.layoutWrapped = true;
            } else if (code == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                canvas.layoutDirty = true;
            }
        } else {
            if (code == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                canvas.layoutWrapped = false;
            } else if (code == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                canvas.layoutDirty = false;
            }
        }
    }
    
    /**
     * Used by screens 6, 8 and 10. Any press of 5, fire or confirm reaches handleSelect, which
     * flushes pending actions for these screens.
     */
    private void handleConfirmKey(int code, int action, int gameAction) {
        if (action == 1) {
            if (code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE
                    || isConfirmAction(code, gameAction)) {
                handleSelect();
            }
        }
    }
    
    /**
     * On screen 4 the cancel key works like select, and handleSelect ends the sub-screen.
     */
    private void handleBackKey(int code, int action, int gameAction) {
        if (action == 1) {
            if (code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE
                    || isCancelAction(code, gameAction)) {
                handleSelect();
            }
        }
    }
    
    /**
     * The order of the else-if tests matters. A key that matches a direction or 5/fire never
     * reaches the confirm or cancel tests below. Confirm resets to sub-state 0 only while the menu
     * is visible.
     */
    private void handleMenuKey(int code, int action, int gameAction) {
        if (action == 1) {
            if (code == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                canvas.prevSubIndex();
            } else if (code == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                canvas.nextSubIndex();
            } else if (code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                handleSelect();
            } else if (isConfirmAction(code, gameAction) && canvas.menuVisible) {
                canvas.setSubState((byte)0);
            } else if (isCancelAction(code, gameAction)) {
                if (canvas.subState == 6) {
                    canvas.setPendingState((short)0, true);
                    canvas.enterStage((short)5, false);
                    canvas.flushActions();
                } else if (canvas.subState == 7) {
                    canvas.setPendingState((short)0, true);
                    canvas.enterStage((short)4, false);
                    canvas.flushActions();
                }
            }
        }
    }
    
    /**
     * Only presses count. The unpaused branch depends on whether the stage has an active item,
     * which is -1 when none is active. The paused branch moves between items and backs out with
     * cancel.
     */
    private void handleGameKey(int code, int action, int gameAction) {
        if (action == 1) {
            if (!canvas.paused) {
                short activeItem = canvas.stage.activeItem;
                short id = canvas.stage.type;
                
                if (activeItem == -1) {
                    // Reads the focused slot's data row. Index 4 holds its kind, and kind 2 locks
                    // left/right focus movement below.
                    short[] entry = canvas.stage.getSlot(canvas.stage.focusIndex);
                    
                    // Key 0 opens sub-screen 4 only when the menu is visible and the stage type is
                    // not 12. Otherwise the key falls through to the later tests.
                    if (code == Canvas.KEY_NUM0 && canvas.menuVisible && id != 12) {
                        canvas.beginSub((short)4);
                    } else if (isConfirmAction(code, gameAction) && canvas.menuVisible) {
                        canvas.beginSub((short)2);
                    } else if (code == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        if (entry[4] != 2) {
                            canvas.stage.focusNext();
                        }
                    } else if (code == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        if (entry[4] != 2) {
                            canvas.stage.focusPrevious();
                        }
                    } else if (code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        handleSelect();
                    } else if (isCancelAction(code, gameAction)) {
                        handleBack();
                    }
                } else {
                    // While an item is active, directional keys are not handled. The long
                    // condition below makes sure no key whose code or game action is one of the
                    // four directions can trigger back, even when isCancelAction would accept it.
                    if (canvas.menuVisible && isConfirmAction(code, gameAction)) {
                        canvas.beginSub((short)2);
                    } else if (code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        handleSelect();
                    } else if (code != Canvas.KEY_NUM2 && gameAction != Canvas.UP
                            && code != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN
                            && code != Canvas.KEY_NUM4 && gameAction != Canvas.LEFT
                            && code != Canvas.KEY_NUM6 && gameAction != Canvas.RIGHT
                            && isCancelAction(code, gameAction)) {
                        handleBack();
                    }
                }
            } else {
                // When paused, handleSelect reaches handlePlayState, which does nothing while
                // paused, so fire or 5 has no effect in this branch.
                if (code == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    canvas.prevItem();
                } else if (code == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    canvas.nextItem();
                } else if (code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    handleSelect();
                } else if (isCancelAction(code, gameAction)) {
                    handleBack();
                }
            }
        }
    }
    
    /**
     * Acts only on screen 3. Back first unpauses. Then it either finishes the active item's stage
     * or leaves the stage and clears messages.
     */
    private void handleBack() {
        switch (canvas.screenId) {
            case 3:
                if (canvas.paused) {
                    canvas.unpause();
                    return;
                }
                
                short id = canvas.stage.type;
                // Stage types 10, 9, 2 and 4 never finish on back, even with an active item. They
                // take the exit path below like a stage with no active item.
                if (canvas.stage.activeItem != -1 && id != 10 && id != 9 && id != 2 && id != 4) {
                    canvas.finishStage();
                } else {
                    short exitState;
                    // Looks for a slot holding value 2 and uses the result as the target state.
                    // When the lookup returns -1 no state change is queued, but messages are still
                    // cleared.
                    if ((exitState = canvas.stage.findSlotValue((short)2)) != -1) {
                        canvas.setPendingState(exitState, true);
                    }
                    canvas.clearMessages();
                }
                break;
        }
    }
    
    /**
     * The second dispatch on screenId. It is reached from fire/5 and from some confirm or cancel
     * keys, and it performs the screen's main action.
     */
    private void handleSelect() {
        switch (canvas.screenId) {
            case 2:
                handleStateChange();
                break;
            case 3:
                handlePlayState();
                break;
            case 4:
                canvas.endSub();
                break;
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
                canvas.flushActions();
                break;
            case 7:
                // Name entry on screen 7. The typed text is accepted only when it is not empty and
                // does not equal column 0 of any score row. With no score table, any non-empty
                // name is accepted.
                String name = GameCanvas.menuText.toString();
                Object[][] items = MenuData.getScores();
                boolean exists = false;
                
                if (name.length() == 0) {
                    exists = true;
                } else if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        if (items[i][0].equals(name)) {
                            exists = true;
                            break;
                        }
                    }
                }
                
                // An accepted name becomes canvas.playerName and queues state 9. A rejected or
                // empty name clears the entered text and starts transition 70/73 instead.
                if (!exists) {
                    canvas.playerName = name;
                    canvas.enqueueState((short)9);
                } else {
                    canvas.resetMenuText();
                    canvas.startTransition((short)70, (short)73, false);
                }
                break;
            case 9:
                canvas.closeDialog();
                break;
        }
    }
    
    /**
     * Carries out the chosen entry in a menu tree. subState selects the menu and subIndex the
     * highlighted row. A subIndex that no case lists returns without effect.
     */
    private void handleStateChange() {
        switch (canvas.subState) {
            case 0:
                switch (canvas.subIndex) {
                    case 0:
                        // The first entry goes to sub-state 2 when the canvas is busy or a save
                        // exists, and otherwise goes straight to state 7.
                        if (canvas.busy || MenuData.hasSave()) {
                            canvas.setSubState((byte)2);
                        } else {
                            canvas.enqueueState((short)7);
                        }
                        return;
                    case 1:
                        canvas.setSubState((byte)1);
                        return;
                    case 2:
                        canvas.requestQuit();
                        return;
                }
                return;
            case 1:
                switch (canvas.subIndex) {
                    case 0:
                        // Entry 0 queues state 8 only when a score table exists, so with no scores
                        // the selection does nothing.
                        if (MenuData.getScores() != null) {
                            canvas.enqueueState((short)8);
                        }
                        return;
                    case 1:
                        canvas.enqueueState((short)5);
                        return;
                    case 2:
                        canvas.enqueueState((short)6);
                        return;
                    case 3:
                        canvas.enqueueState((short)10);
                        return;
                }
                return;
            case 2:
                switch (canvas.subIndex) {
                    case 0:
                        // Entry 0 of sub-state 2 ends the sub-screen when busy and otherwise
                        // resumes. Entry 1 leads to sub-state 3, whose entry 1 deletes the save
                        // before queuing state 7.
                        if (canvas.busy) {
                            canvas.endSub();
                        } else {
                            canvas.resume();
                        }
                        return;
                    case 1:
                        canvas.setSubState((byte)3);
                        return;
                }
                return;
            case 3:
                switch (canvas.subIndex) {
                    case 0:
                        canvas.setSubState((byte)0);
                        return;
                    case 1:
                        MenuData.deleteSave();
                        canvas.enqueueState((short)7);
                        return;
                }
                return;
            case 4:
                switch (canvas.subIndex) {
                    case 0:
                        canvas.enqueueState((short)7);
                        return;
                    case 1:
                        canvas.setSubState((byte)0);
                        return;
                }
                return;
            // Each entry stores its own subIndex (0 to 4) as canvas.dish and then sets pending
            // state 4, enters stage -1 and flushes actions. The same three-call order is used by
            // the other stage changes in this class.
            case 6:
                switch (canvas.subIndex) {
                    case 0:
                        canvas.dish = 0;
                        canvas.setPendingState((short)4, false);
                        canvas.enterStage((short)-1, false);
                        canvas.flushActions();
                        return;
                    case 1:
                        canvas.dish = 1;
                        canvas.setPendingState((short)4, false);
                        canvas.enterStage((short)-1, false);
                        canvas.flushActions();
                        return;
                    case 2:
                        canvas.dish = 2;
                        canvas.setPendingState((short)4, false);
                        canvas.enterStage((short)-1, false);
                        canvas.flushActions();
                        return;
                    case 3:
                        canvas.dish = 3;
                        canvas.setPendingState((short)4, false);
                        canvas.enterStage((short)-1, false);
                        canvas.flushActions();
                        return;
                    case 4:
                        canvas.dish = 4;
                        canvas.setPendingState((short)4, false);
                        canvas.enterStage((short)-1, false);
                        canvas.flushActions();
                        return;
                }
                return;
            case 7:
                switch (canvas.subIndex) {
                    case 0:
                        // Entries 0, 1 and 2 target states 12, 11 and 10. Each change is skipped
                        // when wasPressed already reports that state with slot -1.
                        if (!canvas.wasPressed((short)12, (short)-1)) {
                            canvas.setPendingState((short)12, false);
                            canvas.enterStage((short)-1, false);
                            canvas.flushActions();
                        }
                        return;
                    case 1:
                        if (!canvas.wasPressed((short)11, (short)-1)) {
                            canvas.setPendingState((short)11, false);
                            canvas.enterStage((short)-1, false);
                            canvas.flushActions();
                        }
                        return;
                    case 2:
                        if (!canvas.wasPressed((short)10, (short)-1)) {
                            canvas.setPendingState((short)10, false);
                            canvas.enterStage((short)-1, false);
                            canvas.flushActions();
                        }
                        return;
                }
                return;
        }
    }
    
    /**
     * Acts only when not paused. With an active item, select just removes a message. Otherwise the
     * focused slot's row decides the action: entry[0] is the target state, entry[4] the kind, and
     * entries 6 to 9 are passed to adjustStats.
     */
    private void handlePlayState() {
        if (!canvas.paused) {
            short activeItem = canvas.stage.activeItem;
            if (activeItem == -1) {
                short id = canvas.stage.type;
                short slot = canvas.stage.focusIndex;
                short[] entry = canvas.stage.getSlot(slot);
                short state = entry[0];
                short flags = entry[4];
                switch (flags) {
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                        // Kinds 0, 3, 4 and 5 switch to the slot's state unless that state is
                        // already recorded as pressed. On stage type 0 the menu is hidden first.
                        // For state 5, when allRecent holds, text 61 is shown instead and no state
                        // change is queued.
                        if (!canvas.wasPressed(state, (short)-1)) {
                            if (id == 0) {
                                canvas.menuVisible = false;
                            }
                            if (state == 5 && canvas.allRecent()) {
                                canvas.clearMessages();
                                canvas.addMessage(canvas.texts.getString(61), 0, 0, (short)0);
                                canvas.markMessagesDirty();
                            } else {
                                canvas.setPendingState(state, false);
                            }
                        }
                        break;
                    case 1:
                        // The guard uses the stage type and slot captured before enterStageById.
                        // The recordPress call below stores that same pair, so the guard and the
                        // record refer to the slot on the stage that was left.
                        if (!canvas.wasPressed(id, slot)) {
                            canvas.enterStageById(state);
                            // stage.type is read again after enterStageById, so this tests the
                            // stage just entered. A new type-0 stage plays one of three transition
                            // pairs for states 1 and 0. Any randomInt result other than 0 or 1
                            // selects the last pair.
                            if (canvas.stage.type == 0) {
                                if (state == 1) {
                                    int rand = GraphicsUtil.randomInt(0, 2);
                                    int anim = 0;
                                    int sprite = 0;
                                    if (rand == 0) {
                                        anim = 83;
                                        sprite = 85;
                                    } else if (rand == 1) {
                                        anim = 86;
                                        sprite = 90;
                                    } else {
                                        anim = 90;
                                        sprite = 93;
                                    }
                                    canvas.startTransition((short)anim, (short)sprite, true);
                                } else if (state == 0) {
                                    int rand = GraphicsUtil.randomInt(0, 2);
                                    int anim = 0;
                                    int sprite = 0;
                                    if (rand == 0) {
                                        anim = 116;
                                        sprite = 117;
                                    } else if (rand == 1) {
                                        anim = 118;
                                        sprite = 121;
                                    } else {
                                        anim = 122;
                                        sprite = 126;
                                    }
                                    canvas.startTransition((short)anim, (short)sprite, true);
                                }
                            }
                            canvas.adjustStats(entry[6], entry[7], entry[8], entry[9], true);
                            canvas.recordPress(id, slot);
                        }
                        break;
                    case 6:
                        switch(state) {
                            case 0:
                                // Kind 6 with state 0 claims the focused slot once. The claim
                                // succeeds when stat 3 plus entry[9] is not negative. For example,
                                // stat 5 with entry[9] = -3 gives 2 and succeeds, while entry[9] =
                                // -7 gives -2 and shows text 62 at the stage's message position.
                                short idx = canvas.stage.focusIndex;
                                if (!canvas.isHeld(idx)) {
                                    canvas.clearMessages();
                                    int cost = canvas.getStat((byte)3);
                                    short required = entry[9];
                                    if (cost + required >= 0) {
                                        // A successful claim disables the slot and its hotspot,
                                        // moves focus to the first selectable slot, applies the
                                        // stats with entry[9], and marks the slot held. Marking it
                                        // held stops a second claim and allows kind 7 slots with
                                        // the same index to act.
                                        canvas.stage.setHotspotEnabled(idx, false);
                                        canvas.stage.setSlotEnabled(idx, false);
                                        canvas.stage.setFocus(canvas.stage.firstSelectable());
                                        canvas.adjustStats(entry[6], entry[7], entry[8], required, true);
                                        canvas.markHeld(idx);
                                    } else {
                                        canvas.clearMessages();
                                        canvas.addMessage(canvas.texts.getString(62), canvas.stage.messageX,
                                                canvas.stage.messageY, canvas.stage.messageStyle);
                                        canvas.markMessagesDirty();
                                    }
                                }
                                break;
                            case 1:
                                // Kind 6 with state 1 enters stage 0, adds 1 to the first two
                                // stats, and plays one random animation id from randomInt(146,
                                // 150) as both transition arguments. It then records the press as
                                // (6, 0).
                                canvas.enterStageById((short)0);
                                canvas.adjustStats((short)1, (short)1, (short)0, (short)0, true);
                                short anim = (short)GraphicsUtil.randomInt(146, 150);
                                canvas.startTransition(anim, anim, true);
                                canvas.recordPress((short)6, (short)0);
                                break;
                        }
                        break;
                    case 7:
                        // Kind 7 does something only for a slot index already marked held by a
                        // kind 6 claim. It then disables the hotspot and enters the slot's stage.
                        if (canvas.isHeld(slot)) {
                            canvas.stage.setHotspotEnabled(canvas.stage.focusIndex, false);
                            canvas.enterStageById(state);
                        }
                        break;
                    case 8:
                        // Kind 8 stores the state as dish. A non-zero state stamps lastActive at
                        // index state - 1, so state 1 uses index 0, and then moves to state 4.
                        // State 0 moves to state 4 unless (3, 2) is recorded as pressed, in which
                        // case text 61 is shown.
                        canvas.dish = state;
                        if (state != 0) {
                            canvas.lastActive[state - 1] = System.currentTimeMillis();
                            canvas.setPendingState((short)4, false);
                        } else if (canvas.wasPressed((short)3, (short)2)) {
                            canvas.clearMessages();
                            canvas.addMessage(canvas.texts.getString(61), 0, 0, (short)0);
                            canvas.markMessagesDirty();
                        } else {
                            canvas.setPendingState((short)4, false);
                        }
                        break;
                }
            } else {
                canvas.removeMessage();
            }
        }
    }
    
    /**
     * Drops every queued key event on a state change, so keys pressed before the change are not
     * applied to the new state. The target state itself is not used here.
     */
    public final void setState(short to) {
        keyRepeat.clear();
    }
    
    public final void onItemChanged(short from, short to) {}
    
    // multi-tap text entry: repeated presses of the same key within 800 ms cycle its characters
    private void handleNumberKey(int code, int gameAction, boolean held) {
        // In canvas, menuState is the index of the last typed character and -1 means empty.
        // menuAux is the last key's label row, menuSelect the position within that row, and
        // lastPlay the time of the last keystroke.
        int index = -1;
        
        switch (code) {
            case Canvas.KEY_NUM0:
                // Not held, key 0 erases the last character by stepping menuState back and cutting
                // menuText to menuState + 1. It also resets the tap state, so the next key starts
                // a new character.
                if (held) {
                    index = 0;
                } else if (canvas.menuState != -1) {
                    canvas.menuState--;
                    GameCanvas.menuText.setLength(canvas.menuState + 1);
                    canvas.menuSelect = 0;
                    canvas.menuAux = 0;
                }
                break;
            case Canvas.KEY_NUM2:
                index = 2;
                break;
            case Canvas.KEY_NUM3:
                index = 3;
                break;
            case Canvas.KEY_NUM4:
                index = 4;
                break;
            case Canvas.KEY_NUM5:
                index = 5;
                break;
            case Canvas.KEY_NUM6:
                index = 6;
                break;
            case Canvas.KEY_NUM7:
                index = 7;
                break;
            case Canvas.KEY_NUM8:
                index = 8;
                break;
            case Canvas.KEY_NUM9:
                index = 9;
                break;
            case Canvas.KEY_NUM1:
                if (held) {
                    index = 1;
                }
                break;
            // Keys with no digit mapping return early. Only LEFT acts, erasing one character just
            // like key 0, and no character is written afterwards.
            default:
                switch (gameAction) {
                    case Canvas.LEFT:
                        if (canvas.menuState != -1) {
                            canvas.menuState--;
                            GameCanvas.menuText.setLength(canvas.menuState + 1);
                            canvas.menuSelect = 0;
                            canvas.menuAux = 0;
                        }
                        break;
                }
                return;
        }
        
        if (index != -1) {
            // Same key within 800 ms advances menuSelect through Assets.labels[menuAux] and wraps
            // to 0. When not held, the last label is left out of the cycle. For example, a row of
            // 4 labels cycles 0, 1, 2, 0.
            if (index == canvas.menuAux && System.currentTimeMillis() - canvas.lastPlay <= 800L) {
                canvas.menuSelect++;
                int len = Assets.labels[canvas.menuAux].length;
                if (!held) {
                    len--;
                }
                if (canvas.menuSelect == len) {
                    canvas.menuSelect = 0;
                }
            } else {
                // A different key, or a pause longer than 800 ms, moves to the next character
                // position. When the position would reach 10 it stays at 9, so the text holds at
                // most 10 characters and further keys overwrite the last one.
                canvas.menuState++;
                if (canvas.menuState == 10) {
                    canvas.menuState--;
                } else if (GameCanvas.menuText.length() < canvas.menuState + 1) {
                    GameCanvas.menuText.setLength(canvas.menuState + 1);
                }
                canvas.menuAux = (byte)index;
                canvas.menuSelect = 0;
            }
            
            // Writes the chosen label into the current position. It then refreshes lastPlay, which
            // starts the 800 ms repeat window for the next press.
            GameCanvas.menuText.setCharAt(canvas.menuState, Assets.labels[canvas.menuAux][canvas.menuSelect]);
            canvas.lastPlay = System.currentTimeMillis();
        }
    }
    
    /**
     * Only queues the event; it is handled when handleKeys next runs. After release the event is
     * dropped.
     */
    public final void onKeyPressed(int code) {
        if (keyRepeat != null) {
            keyRepeat.push(code, 1);
        }
    }
    
    /**
     * Queued with action 2. handleToggleKey is the only handler here that reacts to releases, and
     * every other handler ignores action 2.
     */
    public final void onKeyReleased(int code) {
        if (keyRepeat != null) {
            keyRepeat.push(code, 2);
        }
    }
    
    /**
     * Confirm and cancel detection is left to GraphicsUtil, which receives both the raw code and
     * the game action.
     */
    private static boolean isConfirmAction(int code, int gameAction) {
        return GraphicsUtil.isConfirm(code, gameAction);
    }
    
    private static boolean isCancelAction(int code, int gameAction) {
        return GraphicsUtil.isCancel(code, gameAction);
    }
}
