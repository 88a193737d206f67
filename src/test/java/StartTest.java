/*
 * Checks that a fresh start shows state 3 and that FIRE leads to the menu, state 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashGivesWayToTheMenuOnAKey() {
        GameDriver.start(false);
        assertEquals(3, GameDriver.num("gameState"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("gameState", 4);
    }
}
