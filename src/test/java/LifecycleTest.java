/*
 * Checks the GameRecord store. Record 1 holds the sound flag, and it is written only when the
 * player quits. Record 2 holds five ranking entries, each an int and a UTF name. Record 3 holds an
 * int that starts at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;

import org.junit.Test;

/** Quitting, and the records kept between starts. */
public class LifecycleTest extends GameDriver {

    @Test
    public void quitWritesTheSoundSettingAndDestroysTheMIDlet() throws Exception {
        start(false);
        menu();
        turnSoundOffAndQuit();
        assertFalse(record(1).readBoolean());
    }

    /** The sound screen changes only the flag; quit writes it to record 1. */
    private static void turnSoundOffAndQuit() throws Exception {
        // Entry 4 opens the sound screen, DOWN selects the off line, and entry 5 quits.
        openEntry(4);
        press(DOWN);
        press(FIRE);
        assertFalse(flag("soundEnabled"));
        assertTrue(record(1).readBoolean());
        openEntry(5);
        waitUntilDestroyed();
    }

    @Test
    public void recordsAreCreatedOnTheFirstStartAndReadBackLater() throws Exception {
        // Deleting the emulator's home folder empties the file store, so the start that follows
        // finds no records.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        start(true);
        assertFalse(flag("hasRecords"));
        assertTrue(record(1).readBoolean());
        DataInputStream ranking = record(2);
        for (int i = 0; i < 5; i++) {
            assertEquals(0, ranking.readInt());
            assertEquals("N/A", ranking.readUTF());
        }
        assertEquals(0, record(3).readInt());

        menu();
        turnSoundOffAndQuit();
        start(true);
        assertTrue(flag("hasRecords"));
        assertFalse(flag("soundEnabled"));
        // soundIndex 1 puts the sound screen's cursor on the off line read back from record 1.
        assertEquals(1, num("soundIndex"));
    }
}
