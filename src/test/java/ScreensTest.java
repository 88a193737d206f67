/*
 * Runs each test from the main menu, state 4, on the shared game, through key presses. The states
 * checked are 41 and 42 for the mode and character screens, 6 help, 16 about, 7 the menu's sound
 * screen and 5 the pause menu's one. State 14 is the pause menu and 10 the running training. The
 * tests follow the cursors, scroll offsets, flags and sound players that those keys change.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The menus, text screens, pause menu and interruption, on the shared started game. */
public class ScreensTest extends GameDriver {

    @Before
    public void toMenu() {
        menu();
    }

    @Test
    public void menuCursorWrapsAndEachEntryOpensItsScreen() {
        assertEquals(0, num("menuIndex"));
        // UP from the first entry wraps to index 4, whose action is 5.
        press(UP);
        assertEquals(4, num("menuIndex"));
        assertEquals(5, num("menuAction"));
        press(DOWN);
        assertEquals(0, num("menuIndex"));
        // Actions 0 new game, 2 help, 3 about, 4 the sound screen
        int[] screens = new int[]{41, 0, 6, 16, 7};
        for (int action = 0; action < screens.length; action++) {
            // Action 1 is not opened; menu is called before each entry because each one leaves the
            // menu screen.
            if (action != 1) {
                menu();
                openEntry(action);
                assertEquals(screens[action], num("gameState"));
            }
        }
    }

    @Test
    public void helpScrollsClampsAndGoesBack() {
        openEntry(2);
        assertEquals(6, num("gameState"));
        assertScrolls("helpScroll", 12);
    }

    @Test
    public void aboutScrollsClampsAndGoesBack() {
        openEntry(3);
        assertEquals(16, num("gameState"));
        assertScrolls("aboutScroll", 9);
    }

    /** Up at the top stays, down steps 20 until the last line is in view, right soft to the menu. */
    private void assertScrolls(String scroll, int lines) {
        set(scroll, new Integer(30));
        press(UP);
        assertEquals(30, num(scroll));
        press(DOWN);
        assertEquals(10, num(scroll));
        for (int i = 0; i < lines; i++) {
            press(DOWN);
        }
        int bottom = num(scroll);
        assertTrue(bottom + 20 * lines <= num("listBottom"));
        assertTrue(bottom + 20 * lines > num("listBottom") - 20);
        for (int i = 0; i < lines; i++) {
            press(UP);
        }
        assertEquals(30, num(scroll));
        press(RIGHT_SOFT);
        assertEquals(4, num("gameState"));
    }

    @Test
    public void soundScreenSetsTheFlagAndTheMenuTuneFollowsIt() throws Exception {
        openEntry(4);
        assertEquals(7, num("gameState"));
        // DOWN selects the off line and FIRE confirms it and returns to the menu.
        press(DOWN);
        press(FIRE);
        assertEquals(4, num("gameState"));
        assertFalse(flag("soundEnabled"));
        // The tune's player is stopped, not closed, so it stays PREFETCHED and can be started
        // again.
        assertEquals(Player.PREFETCHED, playerState("startSound"));
        // Three ticks of the menu: the tune stays off
        Thread.sleep(300);
        assertFalse(flag("musicStarted"));
        assertEquals(Player.PREFETCHED, playerState("startSound"));

        openEntry(4);
        // Reopening the screen puts the cursor on the off line chosen before.
        assertEquals(1, num("soundIndex"));
        press(UP);
        press(FIRE);
        assertTrue(flag("soundEnabled"));
        long end = deadline(5);
        // The tune restarts on its own within 5 seconds once sound is back on.
        while (playerState("startSound") != Player.STARTED) {
            tick(end, "the menu tune to restart");
        }
    }

    @Test
    public void modeAndCharacterChoiceLoadTheChosenTraining() {
        openEntry(0);
        assertEquals(41, num("gameState"));
        // UP from mode 0 wraps to 2, and two DOWN presses from 2 wrap through 0 to 1.
        press(UP);
        assertEquals(2, num("modeIndex"));
        press(DOWN);
        press(DOWN);
        assertEquals(1, num("modeIndex"));
        press(FIRE);
        assertEquals(42, num("gameState"));
        // gameMode here is modeIndex plus one: 1 gives 2, and the corner's 2 gives 3 in
        // TrainingTest.
        assertEquals(2, num("gameMode"));
        // RIGHT_SOFT goes back from the character screen to the mode screen.
        press(RIGHT_SOFT);
        assertEquals(41, num("gameState"));
        press(FIRE);
        press(RIGHT);
        assertFalse(flag("isHobo"));
        press(FIRE);
        // State 2 comes between the choice and the training; at state 10, loadStep is back at 0
        // and the wall sprite has the 38-pixel width of the free-kick wall.
        assertEquals(2, num("gameState"));
        waitFor("gameState", 10);
        assertEquals(2, num("gameMode"));
        assertEquals(0, num("loadStep"));
        assertEquals(38, ((Sprite) get("wallSprite")).getWidth());

        menu();
        openEntry(0);
        // RIGHT_SOFT on the mode screen returns to the menu.
        press(RIGHT_SOFT);
        assertEquals(4, num("gameState"));
    }

    @Test
    public void pauseMenuLinesDoWhatTheySay() {
        play(2, true);
        // LEFT_SOFT opens the pause menu, and FIRE on its first line resumes.
        press(LEFT_SOFT);
        assertEquals(14, num("gameState"));
        press(FIRE);
        assertEquals(10, num("gameState"));

        // Help returns to the pause menu, which still resumes the game
        press(LEFT_SOFT);
        // One DOWN reaches help, which returns to the pause menu on RIGHT_SOFT.
        press(DOWN);
        press(FIRE);
        assertEquals(6, num("gameState"));
        press(RIGHT_SOFT);
        assertEquals(14, num("gameState"));
        press(RIGHT_SOFT);
        assertEquals(10, num("gameState"));

        // The sound line opens the sound screen, whose back key returns to the pause menu
        press(LEFT_SOFT);
        press(DOWN);
        assertEquals(2, num("pauseMenuIndex"));
        boolean sound = flag("soundEnabled");
        press(FIRE);
        assertEquals(5, num("gameState"));
        press(FIRE);
        // On this sound screen FIRE flips the flag, whatever it was.
        assertEquals(!sound, flag("soundEnabled"));
        press(RIGHT_SOFT);
        assertEquals(14, num("gameState"));
        press(RIGHT_SOFT);
        assertEquals(10, num("gameState"));

        // One DOWN from the sound line reaches the line that ends the game and returns to the
        // menu.
        press(LEFT_SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals(4, num("gameState"));

        play(2, true);
        // In the new game, UP then FIRE on the pause menu quits and destroys the MIDlet.
        press(LEFT_SOFT);
        press(UP);
        press(FIRE);
        waitUntilDestroyed();
    }

    @Test
    public void interruptionPausesTheGameUntilStar() {
        play(1, true);
        // In the free kick, FIRE moves selectStep to 1, after which the power bar moves by itself.
        press(FIRE);
        assertEquals(1, num("selectStep"));
        interrupt();
        assertEquals(0, num("appState"));
        int power = num("power");
        // LEFT_SOFT would open the pause menu, so an unchanged gameState shows keys are ignored
        // while paused.
        press(LEFT_SOFT);
        // Half a second of ticks: the power bar does not move and keys do nothing
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(power, num("power"));
        assertEquals(10, num("gameState"));
        press(STAR);
        assertEquals(1, num("appState"));
        long end = deadline(5);
        // After STAR the power bar must change again within 5 seconds.
        while (num("power") == power) {
            tick(end, "the power bar to move again");
        }
    }

    @Test
    public void readResourceReturnsTheFirstBytesOfAJarResource() throws Exception {
        InputStream in = getClass().getResourceAsStream("/ok.png");
        // One read of available() bytes is taken as the whole resource, which readResource must
        // return exactly.
        byte[] expected = new byte[in.available()];
        assertEquals(expected.length, in.read(expected));
        in.close();
        assertArrayEquals(expected, canvas.readResource("/ok.png"));
    }
}
