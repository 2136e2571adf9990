package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The saved game and the records, each kept as one record in the phone's record store.
 */
public final class MenuData {
    /**
     * Each store holds a single record, read and written as record 1.
     */
    private static final String SAVE = "lover_save";
    private static final String RECORDS = "lover_records";
    // Two records of up to three lines each are what the records screen's box holds
    private static final int MAX_RECORDS = 2;

    private MenuData() {
    }

    // Stores what a resumed game needs
    public static void saveGame(GameCanvas canvas) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The field order is the save format; loadGame reads the same order, so a change to
            // one needs the other and makes older saves unreadable.
            out.writeUTF(canvas.playerName);
            for (int i = 0; i < 4; i++) {
                out.writeShort(canvas.stats[i]);
            }
            out.writeBoolean(canvas.choices[0]);
            out.writeBoolean(canvas.choices[1]);
            // The time already played is stored rather than the start time, because the clock will
            // differ when the game is resumed.
            out.writeLong(System.currentTimeMillis() - canvas.startTime);
            out.writeLong(canvas.restAccum);
            out.writeLong(canvas.dayStart);
            out.writeShort(canvas.stage.type);
            write(SAVE, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    // Puts the saved game back and enters the room it was saved in
    public static void loadGame(GameCanvas canvas) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(read(SAVE)));
            canvas.playerName = in.readUTF();
            for (int i = 0; i < 4; i++) {
                canvas.stats[i] = in.readShort();
            }
            canvas.choices[0] = in.readBoolean();
            canvas.choices[1] = in.readBoolean();
            long now = System.currentTimeMillis();
            // The time played goes on from where it stopped
            canvas.startTime = now - in.readLong();
            // The hourly cost counts from the resume, not across the time the game was closed.
            canvas.lastHourlyTick = now;
            canvas.restAccum = in.readLong();
            canvas.dayStart = in.readLong();
            // Each room's type is the pendingState that builds it
            canvas.pendingState = in.readShort();
        } catch (IOException e) {
        }
        // Runs even when reading failed; fields read before the failure keep their new values.
        canvas.enterStage((short) -1, true);
    }

    public static boolean hasSave() {
        return read(SAVE) != null;
    }

    public static void deleteSave() {
        delete(SAVE);
    }

    // Adds a record, longest time first, keeping the best two
    public static void saveRecord(String name, long time) {
        Object[][] old = getScores();
        int count = old == null ? 0 : old.length;
        Object[][] rows = new Object[count + 1][];
        int i = count;
        // Older records shorter than the new one move down a place; on a tie the older stays
        // ahead. Example: {b 50, a 5} plus e 30 gives {b, e, a}.
        while (i > 0 && ((Long) old[i - 1][1]).longValue() < time) {
            rows[i] = old[i - 1];
            i--;
        }
        rows[i] = new Object[] { name, new Long(time) };
        if (i > 0) {
            System.arraycopy(old, 0, rows, 0, i);
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The list is cut to two only here, when written.
            int kept = Math.min(rows.length, MAX_RECORDS);
            out.writeInt(kept);
            for (int j = 0; j < kept; j++) {
                out.writeUTF((String) rows[j][0]);
                out.writeLong(((Long) rows[j][1]).longValue());
            }
            write(RECORDS, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    // The records as rows {name, time}, longest first; null when there are none
    public static Object[][] getScores() {
        Object[][] robject = null;
        byte[] data = read(RECORDS);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // The count comes first, then that many {name, time} pairs.
                robject = new Object[in.readInt()][];
                for (int i = 0; i < robject.length; i++) {
                    robject[i] = new Object[] { in.readUTF(), new Long(in.readLong()) };
                }
            } catch (IOException e) {
                robject = null;
            }
        }
        return robject;
    }

    private static byte[] read(String name) {
        byte[] robject = null;
        RecordStore store = null;
        try {
            // With false a missing store throws instead of being made, so read gives null and
            // hasSave is false.
            store = RecordStore.openRecordStore(name, false);
            // The first record added to a record store gets id 1, and write only ever adds that
            // one.
            robject = store.getRecord(1);
        } catch (Exception e) {
            // No such store: nothing saved
        } finally {
            close(store);
        }
        return robject;
    }

    private static void delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // No such store: nothing to delete
        }
    }

    // Replaces the store's record with the data; if writing fails, the old record stays
    private static void write(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // The first write adds record 1; later ones overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    /**
     * Called from finally, where store is still null if opening failed.
     */
    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                // Already closed
            }
        }
    }
}
