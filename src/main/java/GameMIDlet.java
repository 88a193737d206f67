/*
 * Starts the game: startApp builds the canvas only on its first call and shows it on every start
 * or resume, and exitApp ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It creates the one SoccerCanvas and shows it.
 */
public class GameMIDlet extends MIDlet {

    private SoccerCanvas canvas = null;

    protected void startApp() {
        if (canvas == null) {
            canvas = new SoccerCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
