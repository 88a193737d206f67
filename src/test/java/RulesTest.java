/*
 * Each test sets the canvas's fields through reflection and then calls one of its rule methods
 * directly. The outcome is read back from fields and sprites. Tests that need a loaded training
 * pause it first, so the game loop cannot overwrite the values they set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** The rules the trainings rest on, through the canvas's own methods. */
public class RulesTest extends GameDriver {

    /** Loads the mode and pauses it, so that no tick changes what the test sets. */
    private static void loadPaused(int modeIndex) {
        play(modeIndex, true);
        // The free-kick training starts with a spot choice, and UP then FIRE takes spot 2, as
        // TrainingTest asserts.
        if (modeIndex == 1) {
            press(UP);
            press(FIRE);
        }
        // The interruption leaves appState 0, in which ticks no longer change the fields.
        interrupt();
    }

    @Test
    public void penaltyIsWonWithNoMoreMissesThanTheComputer() {
        menu();
        set("playerResults", new int[]{0, 1, 1, 0, 0});
        set("cpuResults", new int[]{1, 0, 1, 0, 0});
        // A result of 1 is a miss, so this checks 2 player misses against 2 computer misses; the
        // tie still counts as won.
        assertTrue(canvas.isPenaltyWon());
        set("cpuResults", new int[]{1, 0, 0, 0, 0});
        // With the computer down to 1 miss, the player's 2 misses lose.
        assertFalse(canvas.isPenaltyWon());
    }

    @Test
    public void talliesPassOnAPositiveSumAndFailOnANegativeOne() {
        menu();
        int[] freeKick = (int[]) get("freeKickResults");
        int[] corner = (int[]) get("cornerResults");
        // A result of 1 is a goal and -1 a miss, so passing sums to 1 - 1 + 1 - 1 + 1 = 1 and
        // failing to -1.
        int[] passing = new int[]{1, -1, 1, -1, 1};
        int[] failing = new int[]{-1, -1, 1, -1, 1};
        for (int i = 0; i < 5; i++) {
            freeKick[i] = passing[i];
            corner[i] = failing[i];
        }
        canvas.tallyFreeKick();
        canvas.tallyCorner();
        assertTrue(flag("trainingPassed"));
        assertFalse(flag("trainingFailed"));
        assertFalse(flag("cornerPassed"));
        assertTrue(flag("cornerFailed"));

        set("trainingPassed", Boolean.FALSE);
        set("cornerFailed", Boolean.FALSE);
        for (int i = 0; i < 5; i++) {
            freeKick[i] = failing[i];
            corner[i] = passing[i];
        }
        canvas.tallyFreeKick();
        canvas.tallyCorner();
        assertFalse(flag("trainingPassed"));
        assertTrue(flag("trainingFailed"));
        assertTrue(flag("cornerPassed"));
        assertFalse(flag("cornerFailed"));
    }

    @Test
    public void aMissOnTheSameTickOverridesAGoal() {
        loadPaused(2);
        set("scored", Boolean.TRUE);
        canvas.recordFreeKickResult();
        // Round 0 is the first slot of the result array.
        assertEquals(1, ((int[]) get("freeKickResults"))[0]);
        set("ballOut", Boolean.TRUE);
        canvas.recordFreeKickResult();
        assertEquals(-1, ((int[]) get("freeKickResults"))[0]);

        set("cornerGoal", Boolean.TRUE);
        canvas.recordCornerResult();
        assertEquals(1, ((int[]) get("cornerResults"))[0]);
        set("keeperCaught", Boolean.TRUE);
        canvas.recordCornerResult();
        assertEquals(-1, ((int[]) get("cornerResults"))[0]);
    }

    @Test
    public void weakFreeKicksAreSlowAndStraight() {
        menu();
        set("kickSpot", new Integer(2));
        for (int direction = -1; direction <= 1; direction++) {
            for (int level = 0; level <= 1; level++) {
                // At levels 0 and 1 every direction gives the same straight, slow (0, 100, 0).
                canvas.setFreeKickVelocity(direction, level);
                assertArrayEquals(new int[]{0, 100, 0}, velocity());
            }
        }
        // Aiming left at level 3 gives vx -400, vy 300 and a curve of -25; level 5 aimed straight
        // gives vy 500 with no sideways speed or curve.
        canvas.setFreeKickVelocity(-1, 3);
        assertArrayEquals(new int[]{-400, 300, -25}, velocity());
        canvas.setFreeKickVelocity(0, 5);
        assertArrayEquals(new int[]{0, 500, 0}, velocity());
    }

    private static int[] velocity() {
        return new int[]{num("freeKickVx"), num("freeKickVy"), num("curve")};
    }

    @Test
    public void powerGatesWhatAFreeKickCanHit() {
        loadPaused(1);
        // The check looks at the visible sprites with a ready kick, so the keeper is placed in
        // front of the net and kickReady is set.
        canvas.setFreeKickSpritesVisible(true);
        ((Sprite) get("keeperSprite")).setPosition(75, 55);
        set("kickReady", Boolean.TRUE);
        // The wall (60-97, 150-170) stops only power 0 or 1
        assertEquals("wall ", hits(65, 155, 1, 0));
        // Power 2 already passes the wall.
        assertEquals("", hits(65, 155, 2, 0));
        // The keeper (75-106, 55-86), in front of the net: under 3, or under 4 aiming straight
        assertEquals("keeper net ", hits(80, 60, 2, 1));
        assertEquals("net ", hits(80, 60, 3, 1));
        assertEquals("keeper ", hits(80, 60, 3, 0));
        assertEquals("", hits(80, 60, 4, 1));
        // The net beside the keeper: under 4 with a side aim
        assertEquals("net ", hits(40, 60, 3, -1));
        assertEquals("", hits(40, 60, 3, 0));
        assertEquals("", hits(40, 60, 4, -1));
    }

    /**
     * Clears the four hit flags, places the ball, runs one collision check and names the flags it
     * set, in the order of the flags array; an empty string means the ball hit nothing.
     */
    private static String hits(int x, int y, int power, int aim) {
        String[] flags = new String[]{"hitWall", "hitKeeper", "hitNet", "hitDoor"};
        for (int i = 0; i < flags.length; i++) {
            set(flags[i], Boolean.FALSE);
        }
        set("power", new Integer(power));
        set("aimDirection", new Integer(aim));
        ((Sprite) get("ballSprite")).setPosition(x, y);
        canvas.checkFreeKickCollisions();
        String[] names = new String[]{"wall ", "keeper ", "net ", "door "};
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < flags.length; i++) {
            if (flag(flags[i])) {
                result.append(names[i]);
            }
        }
        return result.toString();
    }

    @Test
    public void cornerKeeperReactsOncePerRoundFromItsRowsOnly() {
        loadPaused(2);
        // headerHit is set first, as the keeper reacts to a header.
        Sprite keeper = (Sprite) get("cornerKeeperSprite");
        set("headerHit", Boolean.TRUE);
        // The keeper reacts from rows 70, 90 and 110, each tried with the reaction flag cleared.
        int[] rows = new int[]{70, 90, 110};
        for (int i = 0; i < rows.length; i++) {
            keeper.setPosition(50, rows[i]);
            set("keeperReacted", Boolean.FALSE);
            canvas.cornerKeeperReact();
            assertTrue(flag("keeperReacted"));
        }
        // A second call with keeperReacted still true must leave the frame and the position as
        // they are, so a round gets one reaction.
        int x = keeper.getX();
        int y = keeper.getY();
        keeper.setFrame(0);
        canvas.cornerKeeperReact();
        assertEquals(0, keeper.getFrame());
        assertEquals(x, keeper.getX());
        assertEquals(y, keeper.getY());

        // Row 80 lies between the reacting rows, so nothing happens and the frame stays 0.
        keeper.setPosition(50, 80);
        set("keeperReacted", Boolean.FALSE);
        canvas.cornerKeeperReact();
        assertFalse(flag("keeperReacted"));
        assertEquals(0, keeper.getFrame());
    }
}
