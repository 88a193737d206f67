/*
 * Plays the three trainings through key presses and waits on canvas fields for each step to
 * happen. In the penalty, a result of 0 is a goal and 1 a miss, each side takes five shots, and
 * the player's turns are won by aiming away from the keeper's dive. A free kick or corner round
 * records 1 for a goal and -1 for a miss. A passed training raises passedStage, which is saved to
 * record 3. Other tests cover the replay of a finished training and whether the goal and fail
 * players start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Test;

/** The three trainings played through the keys, with the replay and the sound effects. */
public class TrainingTest extends GameDriver {

    @Test
    public void penaltyShotsFlyLeftCentreOrRightAsAimed() {
        play(0, true);
        // Per-tick shot speeds, as fixed-point pixels, are (-8, 12) to the left, (0, 15) straight
        // and (8, 12) to the right; toInt drops the fraction.
        assertShot(LEFT, -8, 12);
        assertShot(UP, 0, 15);
        assertShot(RIGHT, 8, 12);
    }

    private void assertShot(int key, int dx, int dy) {
        press(key);
        long end = deadline(2);
        // Polls for up to 2 seconds, because the aimed shot takes effect on a later tick.
        while (FixedMath.toInt(num("shotDx")) != dx || FixedMath.toInt(num("shotDy")) != dy) {
            tick(end, "a shot of " + dx + ", " + dy + " px a tick (is " + FixedMath.toInt(num("shotDx")) + ", "
                    + FixedMath.toInt(num("shotDy")) + ")");
        }
    }

    @Test
    public void penaltyTrainingPassedSavesStageOne() throws Exception {
        // A fresh start gives a canvas untouched by earlier tests.
        start(false);
        play(0, true);
        // Ten turns alternate between the player and the computer, five each, and FIRE after each
        // turn moves on.
        for (int shot = 0; shot < 10; shot++) {
            penaltyTurn();
            press(FIRE);
        }
        assertEquals(5, num("playerShotIndex"));
        assertEquals(5, num("cpuShotIndex"));
        assertArrayEquals(new int[]{0, 0, 0, 0, 0}, (int[]) get("playerResults"));
        // The strategy scores every player shot and saves every computer shot, so the player wins.
        assertArrayEquals(new int[]{1, 1, 1, 1, 1}, (int[]) get("cpuResults"));
        assertTrue(canvas.isPenaltyWon());
        waitFor("passedStage", 1);
        assertEquals(1, record(3).readInt());
    }

    /**
     * One turn, until its result settles. The player shoots away from the computer keeper's dive;
     * on the computer's turn the player's keeper dives to the side the computer shoots.
     */
    private static boolean penaltyTurn() {
        long end = deadline(10);
        // playerSideFlag tells whose turn it is, which decides the key that is pressed.
        boolean playerTurn = flag("playerSideFlag");
        if (playerTurn) {
            while (!flag("keeperMoveChosen")) {
                tick(end, "the keeper's dive");
            }
            int dive = num("keeperDx");
            int keeperX = ((Sprite) get("keeperSprite")).getX();
            // The player shoots right when the keeper dives left, or when it stays put left of x
            // 72; otherwise left. For example, keeperDx -8 gives RIGHT.
            press(dive < 0 || dive == 0 && keeperX < 72 ? RIGHT : LEFT);
        } else {
            while (!flag("shotChosen")) {
                tick(end, "the computer's shot");
            }
            int shot = num("shotDx");
            press(shot < 0 ? LEFT : shot > 0 ? RIGHT : UP);
            // The dive follows the aim: -8 to the left, 8 to the right, 0 in the middle.
            while (num("keeperDx") != (shot < 0 ? -8 : shot > 0 ? 8 : 0)) {
                tick(end, "the dive");
            }
        }
        press(FIRE);
        while (!flag("goalSettled") && !flag("saveSettled")) {
            tick(end, "the shot to settle");
        }
        int[] row = (int[]) get(playerTurn ? "playerResults" : "cpuResults");
        // Read before the FIRE that ends the turn, the index still points at this shot, so true
        // means the shooter scored.
        return row[num(playerTurn ? "playerShotIndex" : "cpuShotIndex")] == 0;
    }

    @Test
    public void freeKickTrainingPassedAfterThePenaltySavesStageTwo() throws Exception {
        start(false);
        play(1, true);
        // As after a passed penalty
        set("passedStage", new Integer(1));
        for (int round = 0; round < 5; round++) {
            press(UP);
            press(FIRE);
            assertEquals(2, num("kickSpot"));
            // LEFT aims to the side, which at power 3 finds the net beside the keeper, per
            // RulesTest.
            press(LEFT);
            long end = deadline(10);
            int last = num("power");
            // Exits only when power moves onto 3 from another value, so FIRE lands early in its
            // stay at 3.
            while (last == 3 || num("power") != 3) {
                last = num("power");
                tick(end, "power 3");
            }
            press(FIRE);
            assertEquals(3, num("power"));
            // The kick has frozen the aim
            press(RIGHT);
            assertEquals(-1, num("aimDirection"));
            // The slot stays 0 until the round is decided.
            while (((int[]) get("freeKickResults"))[round] == 0) {
                tick(end, "the free kick to end");
            }
            assertEquals(1, ((int[]) get("freeKickResults"))[round]);
            press(FIRE);
            assertEquals(round + 1, num("freeKickRound"));
        }
        long end = deadline(5);
        while (!flag("trainingPassed")) {
            tick(end, "the pass panel");
        }
        waitFor("passedStage", 2);
        // Record 3 follows passedStage up to 2.
        assertEquals(2, record(3).readInt());
    }

    @Test
    public void cornerCrossesReachTheAttackerTheMarkerPicks() {
        play(2, true);
        for (int round = 0; round < 5; round++) {
            // The marker cycles through attackers 0, 1 and 2, so the rounds wait for 0, 1, 2, 0
            // and 1 in turn.
            int target = round % 3;
            long end = deadline(10);
            while (((Sprite) get("aimSprite")).getFrame() != target) {
                tick(end, "the marker on attacker " + target);
            }
            press(FIRE);
            press(LEFT);
            // FIRE stays held from the header until the round is decided and is released before
            // the next round.
            hold(true);
            while (!flag("headerHit")) {
                tick(end, "the header of attacker " + target);
            }
            while (((int[]) get("cornerResults"))[round] == 0) {
                tick(end, "the corner round to end");
            }
            hold(false);
            press(FIRE);
        }
        assertEquals(5, num("cornerRound"));
        long end = deadline(5);
        while (!flag("cornerPassed") && !flag("cornerFailed")) {
            tick(end, "the result panel");
        }
    }

    /**
     * The press and the release go in separate tasks, so ticks in between see FIRE held down.
     */
    private static void hold(final boolean down) {
        onEventThread(new Runnable() {
            public void run() {
                if (down) {
                    canvas.keyPressed(FIRE);
                } else {
                    canvas.keyReleased(FIRE);
                }
            }
        });
    }

    @Test
    public void rightSoftReplaysAFinishedTraining() {
        play(2, true);
        for (int round = 0; round < 5; round++) {
            // Only FIRE is pressed, with no aim or hold, and all five crosses end as misses.
            press(FIRE);
            long end = deadline(10);
            while (((int[]) get("cornerResults"))[round] == 0) {
                tick(end, "the cross to end");
            }
            press(FIRE);
        }
        assertEquals(5, num("cornerRound"));
        assertArrayEquals(new int[]{-1, -1, -1, -1, -1}, (int[]) get("cornerResults"));
        // RIGHT_SOFT after round 5 restarts the same training: round and results back to 0,
        // gameMode 3, state 10.
        press(RIGHT_SOFT);
        assertEquals(0, num("cornerRound"));
        assertArrayEquals(new int[]{0, 0, 0, 0, 0}, (int[]) get("cornerResults"));
        assertEquals(3, num("gameMode"));
        assertEquals(10, num("gameState"));
        press(FIRE);
        long end = deadline(10);
        while (((int[]) get("cornerResults"))[0] == 0) {
            tick(end, "a cross of the new training");
        }
    }

    @Test
    public void goalAndMissSoundsPlayOnlyWithSoundOn() {
        start(false);
        menu();
        long end = deadline(5);
        // Sound is on here, and the tune plays once the menu is reached.
        while (playerState("startSound") != Player.STARTED) {
            tick(end, "the menu tune");
        }
        // The first shot after the menu tune plays its effect
        play(0, true);
        // The first turn is the player's and scores, so the goal player starts.
        assertTrue(penaltyTurn());
        assertEquals(Player.STARTED, playerState("goalSound"));

        start(false);
        menu();
        openEntry(4);
        // Sound is turned off on the menu's sound screen before a new penalty game, and the goal
        // player stays PREFETCHED.
        press(DOWN);
        press(FIRE);
        play(0, true);
        assertTrue(penaltyTurn());
        assertEquals(Player.PREFETCHED, playerState("goalSound"));
        press(FIRE);

        // Sound back on through the pause menu
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(10, num("gameState"));
        // This is the computer's turn; the player's keeper dives the right way, so the save starts
        // the fail player.
        assertTrue(!penaltyTurn());
        assertEquals(Player.STARTED, playerState("failSound"));
        press(FIRE);
        // The next player turn scores and starts the goal player again.
        assertTrue(penaltyTurn());
        assertEquals(Player.STARTED, playerState("goalSound"));
    }
}
