/*
 * Stores settings and puzzle progress as one 22-byte record in an RMS record store. load copies
 * record 1, or the built-in defaults when it can't be read, into static fields of AppCore,
 * PuzzleScreen and ReelScene. save gathers those fields back into the same array and writes it
 * out. Both methods share the store, which is opened on first use and kept in a static field.
 */
import javax.microedition.rms.RecordStore;

// Simple RecordStore wrapper to load/save settings and progress
public final class SaveStore {

    private static RecordStore store = null;
    /**
     * Defaults and layout, 22 bytes: 0 endingSeen, 1 hasProgress, 2 vibrate, 3-8 faceLevels, 9-14
     * faceProgress, 15 hardMode, 16-21 frameLimits.
     */
    private static byte[] saveData = new byte[] { 0, 1, 0, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3 };

    private static boolean openStore() {
        if (store == null) {
            try {
                store = RecordStore.openRecordStore("snowgirls", true);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static void load() {
        // If the store can't be opened, nothing is applied, and the fields keep their current
        // values rather than the defaults.
        if (!openStore()) return;
        // A record that loads replaces the defaults completely, so it must hold all 22 bytes in
        // the layout above.
        try { saveData = store.getRecord(1); } catch (Exception e) {
            // If getRecord fails, use current in-memory default
        }
        AppCore.endingSeen = saveData[0] != 0; // = false
        AppCore.hasProgress = saveData[1] != 0; // = true
        AppCore.vibrateEnabled = saveData[2] != 0; // = false
        for (int i = 0; i < 6; i++) {
            PuzzleScreen.faceLevels[i] = saveData[i + 3]; // = 2
            PuzzleScreen.faceProgress[i] = saveData[i + 9]; // = 0
            ReelScene.frameLimits[i] = saveData[i + 16]; // = 3
        }
        AppCore.hardMode = saveData[15] != 0; // = false
    }

    public static void save() {
        saveData[0] = (byte)(AppCore.endingSeen ? 1 : 0);
        saveData[1] = (byte)(AppCore.hasProgress ? 1 : 0);
        saveData[2] = (byte)(AppCore.vibrateEnabled ? 1 : 0);
        for (int i = 0; i < 6; i++) {
            // Values are cast to byte, so anything outside -128..127 wraps around: 200 is stored
            // as -56 and loads back as -56.
            saveData[i + 3] = (byte)PuzzleScreen.faceLevels[i];
            saveData[i + 9] = (byte)PuzzleScreen.faceProgress[i];
            saveData[i + 16] = (byte)ReelScene.frameLimits[i];
        }
        saveData[15] = (byte)(AppCore.hardMode ? 1 : 0);
        try {
            if (!openStore()) return;
            try {
                // getRecord throws when record 1 doesn't exist yet, so the first save falls
                // through to addRecord, which gives ID 1 in a new store.
                store.getRecord(1); // jelo je da vec postoji?
                store.setRecord(1, saveData, 0, saveData.length);
            } catch (Exception e) {
                store.addRecord(saveData, 0, saveData.length);
            }
        } catch (Exception e) {
        }
    }
}
