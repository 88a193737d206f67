/*
 * Runs the real MIDlet inside MicroEmulator's headless launcher and steers it from the test
 * thread. Key presses and canvas calls are queued on the display's serial queue while the test
 * thread polls for them to finish. The canvas's private fields and no-argument methods are reached
 * through reflection. The static midlet and canvas fields are set by start and read by every other
 * helper, so a test must call start or menu before the rest, and play builds on menu. Every wait
 * polls every 5 ms and fails the test with a message once its deadline passes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless phone, drives the SoccerCanvas it shows with the
 * game's key codes and reads its fields. One started game is shared between tests.
 */
public class GameDriver {

    /**
     * The negative numbers are the soft, arrow and fire key codes the canvas reacts to; 42 is the
     * character code of '*'.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int STAR = 42;

    static GameMIDlet midlet;
    static SoccerCanvas canvas;

    /** Starts the MIDlet as the phone does and waits until its canvas is the current screen. */
    static void start(boolean fileRms) {
        // With fileRms the launcher is given a file-backed record store, so records outlive a
        // restart; LifecycleTest clears the emulator's home folder to begin with none.
        String[] args = fileRms ? new String[]{"--appclassloader", "system", "--rms", "file", "GameMIDlet"}
                : new String[]{"--appclassloader", "system", "GameMIDlet"};
        // The old canvas is kept so that a restart waits for the new canvas and does not take the
        // previous one, which may still be reported as shown.
        SoccerCanvas old = canvas;
        Headless.main(args);
        long end = deadline(20);
        while (true) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current instanceof GameMIDlet) {
                Object shown = Display.getDisplay(current).getCurrent();
                if (shown instanceof SoccerCanvas && shown != old) {
                    midlet = (GameMIDlet) current;
                    canvas = (SoccerCanvas) shown;
                    return;
                }
            }
            tick(end, "the SoccerCanvas to be shown");
        }
    }

    /** The shared game, on the main menu with the game logic running. */
    static void menu() {
        // Restarts when nothing has been started yet, or when the shared MIDlet is no longer
        // current, as after a test that quits.
        if (canvas == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            start(false);
        }
        // State 3, the state right after start, leaves on any key; from any other state backToMenu
        // is called on the event thread.
        if (num("gameState") == 3) {
            press(FIRE);
        } else {
            onEventThread(new Runnable() {
                public void run() {
                    call("backToMenu");
                }
            });
        }
        // appState 0 is the paused state an interruption leaves, and only STAR ends it.
        if (num("appState") == 0) {
            press(STAR);
        }
        waitFor("gameState", 4);
    }

    /** The phone hides the canvas, as an incoming call does. */
    static void interrupt() {
        onEventThread(new Runnable() {
            public void run() {
                // Calls hideNotify inside an event-thread task, as the phone does when another
                // screen takes over.
                canvas.hideNotify();
            }
        });
    }

    static void waitUntilDestroyed() {
        long end = deadline(5);
        // Polls until the bridge reports another MIDlet, for at most 5 seconds.
        while (MIDletBridge.getCurrentMIDlet() == midlet) {
            tick(end, "the MIDlet to be destroyed");
        }
    }

    /** From the menu, moves the cursor down to the entry with this action and fires. */
    static void openEntry(int action) {
        // Compares menuAction and not menuIndex, because the last entry, at index 4, carries
        // action 5.
        while (num("menuAction") != action) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the menu: new game, the mode (0 to 2) and the character, then waits for state 10. */
    static void play(int modeIndex, boolean hobo) {
        menu();
        openEntry(0);
        waitFor("gameState", 41);
        for (int i = 0; i < modeIndex; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("gameState", 42);
        // LEFT picks the hobo and RIGHT the other character, which ScreensTest checks through
        // isHobo.
        press(hobo ? LEFT : RIGHT);
        press(FIRE);
        waitFor("gameState", 10);
    }

    /** A key press and release, delivered on the phone's event thread as the phone does. */
    static void press(final int keyCode) {
        onEventThread(new Runnable() {
            public void run() {
                // Both calls run in the same serial task, so no other task runs between them; a
                // held key needs them in separate tasks, as TrainingTest.hold does.
                canvas.keyPressed(keyCode);
                canvas.keyReleased(keyCode);
            }
        });
    }

    /** Runs the task on the event thread, between paints, and waits until it is done. */
    static void onEventThread(final Runnable task) {
        // The one-element arrays let the queued task hand its outcome back to the polling test
        // thread.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    // The error is caught here and rethrown in the test thread, because one thrown
                    // on the event thread would not fail the test.
                    failure[0] = e;
                }
                done[0] = true;
            }
        });
        long end = deadline(5);
        while (!done[0]) {
            tick(end, "the event thread");
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** A record of the game's record store, for reading. */
    static DataInputStream record(int id) throws Exception {
        // With false, the store is not created, so reading before the game has written its records
        // throws.
        RecordStore store = RecordStore.openRecordStore("GameRecord", false);
        byte[] data = store.getRecord(id);
        store.closeRecordStore();
        // The whole record is copied out and the store closed before the stream is returned.
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    static int playerState(String name) {
        // Gives a javax.microedition.media.Player state such as PREFETCHED or STARTED.
        return ((Player) get(name)).getState();
    }

    static Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int num(String name) {
        // Field.get boxes an int field to an Integer, so every numeric field reads back through
        // Number.
        return ((Number) get(name)).intValue();
    }

    static boolean flag(String name) {
        return ((Boolean) get(name)).booleanValue();
    }

    static Object call(String name) {
        try {
            // Without parameter types this finds only no-argument methods declared on SoccerCanvas
            // itself.
            Method method = SoccerCanvas.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String name, int value) {
        long end = deadline(15);
        while (num(name) != value) {
            // The message reads the field again, so it shows the value at the moment the wait
            // gives up.
            tick(end, name + " to be " + value + " (is " + num(name) + ")");
        }
    }

    static long deadline(int seconds) {
        return System.currentTimeMillis() + seconds * 1000L;
    }

    /** One poll step of a wait: fails past the deadline, else sleeps a few milliseconds. */
    static void tick(long deadline, String what) {
        // The check comes before the sleep, so a wait fails at most one 5 ms step past its
        // deadline.
        if (System.currentTimeMillis() > deadline) {
            Assert.fail("timed out waiting for " + what);
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void deleteTree(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there; a failed delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteTree(children[i]);
            }
        }
        file.delete();
    }

    private static Field field(String name) {
        try {
            // getDeclaredField finds only fields declared on SoccerCanvas, not inherited ones.
            Field field = SoccerCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
