/*
 * Runs a football training game on a MIDP GameCanvas with three modes: penalties against the
 * computer, free kicks and corner kicks. Splash, menu, help, about, sound and pause screens
 * surround them. A thread started by the constructor loops without end, advancing the screen
 * chosen by appState and gameState about every 100 ms and requesting a repaint; paint draws that
 * screen and keyPressed, on the event thread, changes the same fields. The modes share fields,
 * sprites and a LayerManager, so each loader rebuilds them while the loading screen shows. A
 * record store keeps the sound flag, five score entries and training progress.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * One object is the drawing surface, the key handler and the body of the game thread, so the loop
 * in run, the paint methods and keyPressed all read and write the same fields without any locking.
 */
public class SoccerCanvas extends GameCanvas implements Runnable {

    // --- Sound ---
    private InputStream midiStream;
    /**
     * The MIDI players are created and prefetched in the constructor. If a resource or player
     * fails, the exception is printed and that player and any built after it stay null, which is
     * why every start call elsewhere first checks for null.
     */
    private Player goalSound;
    private Player failSound;
    /**
     * The menu tune loops until stopped. The menu state rewinds and starts it, and it is stopped
     * each time the loading screen is painted or a sound choice is confirmed.
     */
    private Player startSound;

    // --- Core state ---
    boolean musicStarted = false;
    /**
     * Counts loop ticks between power bar steps in free kicks and goes back to 0 on each step.
     */
    private int powerTick = 0;
    /**
     * Starts at 4 and loses one for every free-kick or corner round closed with fire, so after
     * five rounds it is -1; only resetGameData sets it back to 4. Once it is that low, both
     * comparisons that use it pass on every tick, so the speed-up stops at one step per tick.
     */
    private int timerDelay = 4;
    /**
     * Read once in the constructor after full-screen mode is on. Menus, dialogs and text screens
     * centre on these sizes, while the three match screens draw at fixed coordinates laid out for
     * a field 176 pixels wide.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * startThread creates this only while it is null, so the constructor's single call starts
     * exactly one loop thread.
     */
    private Thread gameThread = null;
    /**
     * In the code shown the owner is used only by quitGame, to leave the application.
     */
    private GameMIDlet midlet = null;
    private Font smallFont = null;
    private Font largeFont = null;
    private Font defaultFont = null;
    private Random random = null;

    // --- State machine ---
    private final byte spareByteA = 1;
    private final byte spareByteB = 0;
    /**
     * 1 means the loop advances and paint draws the current gameState; 0 is the paused state set
     * by hideNotify, in which the loop does no game logic and paint shows the paused panel until
     * the '*' key sets it back to 1.
     */
    private byte appState = 1;
    /**
     * Holds one of the screen ids below. It starts at 0, which no case in run or paint handles, so
     * the loop thread the constructor starts idles until the constructor's last statement selects
     * the splash screen.
     */
    private byte gameState = 0;
    /**
     * Screen that the right soft key returns to from help, about and the pause sound screen; -1
     * means none, and backToMenu sets it back to -1.
     */
    public byte returnState = -1;
    /**
     * Used when help is opened from the pause menu. It keeps the pause menu's own return target
     * (the game) while returnState points at the pause menu, and the help key handler copies it
     * back so the pause menu can still resume the game afterwards.
     */
    public byte pendingState = -1;

    // --- Key codes ---
    private final short keyLeftSoft = -6;
    /**
     * These negative values, like keyLeftSoft above, are raw handset key codes compared directly
     * with keyCode: -7 the right soft key, -1 to -4 the arrows, -5 the centre key and -10 an extra
     * select key used only on the main menu.
     */
    private final short keyRightSoft = -7;
    private final short keyUp = -1;
    private final short keyDown = -2;
    private final short keyLeft = -3;
    private final short keyRight = -4;
    private final short keyFire = -5;
    private final short keyMenu = -10;
    /**
     * Each numeric value equals the character code of its digit, as MIDP's own KEY_NUM constants
     * do, so keypad 2, 4, 6, 8 and 5 act as up, left, right, down and fire on every screen that
     * tests them.
     */
    private static final int KEY_NUM2 = 50;  // '2' key
    private static final int KEY_NUM4 = 52;  // '4' key
    private static final int KEY_NUM5 = 53;  // '5' key
    private static final int KEY_NUM6 = 54;  // '6' key
    private static final int KEY_NUM8 = 56;  // '8' key

    // --- App states ---
    private final byte stateLoading = 2;
    private final byte stateSplash = 3;
    private final byte stateMenu = 4;
    /**
     * Mode select and character choice use 41 and 42, outside the small ids of the other screens,
     * so every screen id stays distinct in the switch statements on gameState.
     */
    private final byte stateModeSelect = 41;
    private final byte stateChoice = 42;
    private final byte stateSoundMenu = 5;
    private final byte stateHelp = 6;
    private final byte stateSoundSelect = 7;
    private final byte stateUnused8 = 8;
    private final byte stateUnused9 = 9;
    private final byte stateGame = 10;
    private final byte stateUnused11 = 11;
    private final byte stateUnused12 = 12;
    private final byte stateUnused13 = 13;
    private final byte statePauseMenu = 14;
    private final byte stateNameEntry = 15;
    private final byte stateAbout = 16;

    // --- Sound ---
    private boolean soundEnabled = true;
    private final int minSound = 1;

    // --- Splash/welcome ---
    private int splashTick = 0;
    private Image logoImage = null;
    private Image welcomeImage = null;
    private Image menuBackground = null;
    private Image cursorImage = null;
    private Image itemOff = null;
    private Image itemOn = null;
    private Image menuFont = null;
    private Image menuFontSelected = null;
    private Image voiceOnImage = null;
    private Image voiceOffImage = null;
    private Image voiceBackground = null;
    private Image arrowImage = null;
    private Image okImage = null;

    // --- Menu ---
    private final int menuNewGame = 0;
    private final int menuContinue = 1;
    private final int menuHelp = 2;
    private final int menuAbout = 3;
    private final int menuSound = 4;
    private final int menuExit = 5;
    /**
     * Main menu rows in display order, each holding one of the action ids above. menuIndex points
     * into this array and menuAction is the id at that index, so the text image drawn by paintMenu
     * has to list its rows in the same order.
     */
    private int[] menuOrder = new int[]{menuNewGame, menuSound, menuHelp, menuAbout, menuExit};
    private String[] menuTexts = new String[]{"新  游  戏", "继续游戏", "游戏帮助", "游戏关于", "游戏排行", "退出游戏"};
    private String[] trainingNames = new String[]{"点球训练", "任意球训练", "角球训练"};
    private int spareIndex1 = 0;
    private int spareIndex2 = 102;
    private int spareIndex3 = 0;
    private int menuIndex = 0;
    private int menuAction = 0;
    /**
     * Row on the sound selection screen, 0 for on and 1 for off; loadMenuRes sets it from
     * soundEnabled each time the menu loads, and confirming a row writes it back to soundEnabled.
     */
    private int soundIndex = 0;
    /**
     * Row of the pause menu, 0 to 4, wrapping at both ends; resetGameData puts it back to 0.
     */
    private int pauseMenuIndex = 0;
    /**
     * Row of the mode select screen: 0 penalties, 1 free kicks, 2 corners, wrapping at both ends.
     */
    private int modeIndex = 0;
    static byte spareStaticByteA;
    static byte spareStaticByteB;
    static final byte SPARE_STATIC_CONST = 6;

    // --- Save/score system ---
    private String recordStoreName = "GameRecord";
    /**
     * Number of ranking entries in record 2. loadRecords reads and writes exactly this many
     * int-and-UTF pairs, so a store written with a different count would be read out of step.
     */
    private final int savedCount = 5;
    private String[] savedNames = new String[savedCount];
    private int[] savedScores = new int[savedCount];
    private int spareCount = 0;
    private final int unusedCount = 6;
    /**
     * Training progress kept in record 3: 0 at first, 1 after a won penalty session and 2 after a
     * passed free-kick session when it was already 1. Each step is written at once by
     * savePassedStage, and corners do not change it.
     */
    private int passedStage = 0;
    /**
     * True when the record store already held records at load time, and set again on every return
     * to the main menu through backToMenu.
     */
    private boolean hasRecords = false;

    // --- Scroll/layout ---
    private final int fieldUnit = 20;
    /**
     * Progress of the loading screen from 0 to 20, counted by the loop; paintLoading turns it into
     * the width of the progress bar.
     */
    private int loadStep = 0;
    private int gridOffset = 0;
    private int lineHeight = 20;
    /**
     * Upper limit for helpScroll and aboutScroll: the lists start here, and scrolling up is
     * clamped so the first line never sits lower than this.
     */
    private int scrollTop = 30;
    /**
     * Lowest y for list text, set to screenHeight - 20 in the constructor; for example 188 on a
     * 208-pixel-high screen. Lines starting below it are not drawn.
     */
    private int listBottom = 100;
    /**
     * y of the first help line; each down press lowers it by lineHeight. Nothing resets it when
     * help is closed, so reopening help shows the last scroll position; aboutScroll behaves the
     * same for the about screen.
     */
    private int helpScroll = 30;
    private int aboutScroll = 30;
    private String[] helpLines = new String[]{
        " -@=帮助=@-", " 应用简介:", " 足球游戏",
        " 三种模式，两个人物选择", " 战胜电脑，挑战自我",
        " 使用说明:", " 1.点球模式：战胜电脑！",
        " 2.任意球模式：进3个算赢", " 3.角球模式：进3个算赢",
        " 操作说明:", " 1.方向键控制方向，", " 2.中键为射门"
    };
    private String[] aboutLines = new String[]{
        " -@=关于=@-", " 示例公司中国地区",
        " 独家发行", " www.publisher.example",
        " 客服电话及邮箱：", " 000－0000000",
        " 00000000000", " support@publisher.example",
        " 内容提供：示例科技"
    };

    // --- Text input (name entry) ---
    private char nameFirst, nameSecond, nameThird;
    private final int sceneHeight = 80;
    private final int sceneWidth = 60;
    private int nameIndex;
    private int nameChar;
    private boolean spareFlagA = false;
    private boolean nameEditing = false;
    public String playerName = "";

    // --- Game modes ---
    private final byte modePenalty = 1;
    /**
     * These mode values go into gameMode; run, paint and keyPressed each test gameMode against
     * them to pick the mode's logic, drawing and keys.
     */
    private final byte modeFreeKick = 2;
    private final byte modeCorner = 3;
    /**
     * Set on the mode select screen and kept across sessions; resetGameData does not touch it.
     */
    private byte gameMode = modePenalty;
    private Image hohoImage;   // "ho ho" character
    private Image boboImage;   // "bo bo" character
    private Image choiceBackground;
    private Image choiceImage;
    private Image noChoiceImage;
    /**
     * Figure picked on the choice screen: true for the left one, false for the right. In penalties
     * it decides which sprite pair appears on each turn; in free kicks and corners it picks which
     * images the loader reads.
     */
    private boolean isHobo = true;

    // --- Penalty shot direction (fixed point) ---
    int shotAngle;
    /**
     * With shotAngle, fixed-point values from FixedMath for the penalty shot. The angles are
     * radians made from degrees as deg * PI / 180, and the four velocity terms are per-tick steps
     * that the loop turns into pixels with FixedMath.toInt.
     */
    int shadowAngle;
    int shotDx;
    int shotDy;
    int shadowDx;
    int shadowDy;
    /**
     * Horizontal pixels per tick of the diving penalty keeper: -8, 0 or 8 from setKeeperDive,
     * cleared to 0 by each round reset.
     */
    int keeperDx;
    int keeperDy;
    int spareInt1;
    int spareInt2;
    int spareInt3;

    // --- Free kick velocity ---
    int freeKickVx = 0;
    /**
     * With freeKickVx, launch terms chosen by setFreeKickVelocity. The loop multiplies them by
     * FixedMath.toFixed of the tick count and divides by 100000, so they only have meaning
     * relative to each other and to curve.
     */
    int freeKickVy = 0;
    int flightTicks = 0;
    /**
     * Repaint counters for the scene animations: the adverts step every sixth repaint and the
     * crowd every third, in all three modes.
     */
    int adTick = 0;
    int crowdTick = 0;
    /**
     * Speed fed into setShotDirection; together with the sine and cosine of the shot angle it sets
     * how many pixels the penalty ball travels per tick.
     */
    public int shotSpeed = 15;

    /**
     * Size of the penalty field image, used to put the ball and its shadow at the horizontal
     * centre when the scene is built and on each reset.
     */
    private int fieldWidth;
    private int fieldHeight;
    /**
     * Penalty outcome flags. ballSaved is set when the ball touches the keeper on screen and
     * goalScored when it overlaps the net high enough. goalSettled and saveSettled mean the ball
     * has come to rest and the result slot is written; fire closes the round only after one of
     * them is set.
     */
    private boolean ballSaved;
    private boolean goalScored;
    private boolean spareFlagB;
    private boolean goalSettled;
    private boolean saveSettled;
    private boolean spareFlagC;
    /**
     * Latched by the first setKeeperDive of a round. On the player's kicking turn it stops the
     * computer's dive being drawn again on later ticks; resetPenaltyRound clears it.
     */
    private boolean keeperMoveChosen;
    /**
     * Latched by the first setShotDirection of a round. On the computer's kicking turn it fixes
     * the random shot direction for the rest of the round.
     */
    private boolean shotChosen;
    /**
     * Slot index into playerResults and cpuResults; fire raises the index of the side that just
     * played when it closes a finished round. The session ends when cpuShotIndex reaches 5.
     */
    int playerShotIndex;
    int cpuShotIndex;
    int spareInt4;
    int spareInt5;
    // -1 not played, 0 goal, 1 missed
    int[] playerResults;
    int[] cpuResults;
    /**
     * Frame sequences for the 32x32 keeper sprites. Both dives end by holding their last frame for
     * three steps, and centerFrames settles back on frame 0 and stays there. In MIDP, setFrame and
     * nextFrame move through the current sequence, so later frame numbers are positions in
     * whichever sequence is set.
     */
    private final int[] rightDiveFrames = new int[]{0, 1, 4, 4, 4, 5, 5, 5};
    private final int[] leftDiveFrames = new int[]{0, 1, 7, 7, 7, 8, 8, 8};
    private final int[] centerFrames = new int[]{0, 1, 1, 1, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0};
    private final int[] idleFrames = new int[]{0, 1, 2, 2, 1, 1, 2, 2};
    /**
     * Player's penalty aim: 1 left, 2 centre, 3 right. The direction keys change it until fire
     * commits the kick, and each round reset puts it back to 2.
     */
    int shotDirection;
    int tickCount;
    int shotTicks;
    /**
     * True when the player kicks and the computer keeps goal, false for the reverse. It starts
     * true and resetPenaltyRound flips it, so the player shoots first and the two sides alternate
     * for ten kicks.
     */
    boolean playerSideFlag;
    /**
     * Makes the net show frame 0 for a single tick when a goal is first detected and frame 1 on
     * every later tick, in both penalties and free kicks.
     */
    boolean goalFlashed = false;
    int turnMarker;
    /**
     * Player's dive when keeping goal in penalties: 1 left, 2 stay, 3 right; reset to 2 each
     * round.
     */
    int arrowDirection;

    // --- Penalty images/sprites ---
    Image doorImage;
    /**
     * The penalty and free-kick loaders both fill these image fields with their own files, so
     * after a mode change each field holds the images of the mode loaded last.
     */
    Image netImage;
    Image audienceImage;
    Image adImage;
    Image upLightImage;
    Image upAdImage;
    Image spareImage1;
    Image directionImage;
    Image babbyImage;
    Image hoboGateImage;
    /**
     * Arrow for the side chosen in penalties. Besides showing the choice, its visibility is what
     * makes the loop apply the player's dive on the computer's kicking turn.
     */
    Sprite directionSprite;
    Sprite upAdSprite;
    Sprite upLightSprite;
    Sprite babbySprite;
    Sprite hoboGateSprite;
    Sprite spareSprite1;
    Sprite doorSprite;
    Sprite netSprite;
    Sprite audienceSprite;
    Sprite leftAdSprite;
    Sprite rightAdSprite;
    /**
     * Free-kick spot: 1 left, 2 centre, 3 right. keyPressed sets it from positionSprite's x when
     * the spot is confirmed, and it picks the velocity row, the kicker's start and its run-up
     * direction.
     */
    int kickSpot = 2;

    // --- Shared field images/sprites ---
    Image playerArrowImage;
    /**
     * Shared by penalties and free kicks; each loader reads its own field picture into it and
     * paintPenalty and paintFreeKick draw it first, under all sprites.
     */
    Image fieldImage;
    Image ballImage;
    Image ballShadowImage;
    Image kickerImage;
    Image keeperImage;
    Image wallImage;
    Image crosshairImage;
    Image positionImage;
    Image powerImage;
    Image spareImage2;
    Image spareImage3;
    Image spareImage4;
    /**
     * Sprites shared by penalties and free kicks. Each loader replaces them with new objects, so a
     * reference kept from an earlier mode no longer points at anything on screen.
     */
    Sprite ballSprite;
    Sprite shadowSprite;
    Sprite kickerSprite;
    Sprite keeperSprite;
    Sprite wallSprite;
    Sprite spareSprite2;
    Sprite spareSprite3;
    Sprite spareSprite4;
    Sprite crosshairSprite;
    Sprite positionSprite;

    // --- Free kick state ---
    int aimDirection;
    /**
     * Ticks since the ball bounced off the keeper or wall; the bounce drift lasts while it is
     * below 30.
     */
    int hitTicks;
    /**
     * Free-kick results: 1 is a goal, -1 a miss and 0 not yet played. This is the opposite sense
     * of playerResults and cpuResults, where 1 is a miss.
     */
    int[] freeKickResults = new int[]{0, 0, 0, 0, 0};
    /**
     * Current free-kick round, 0 to 4; it reaches 5 after the fifth round is closed, which
     * switches paintFreeKick to the results panel and stops the free-kick keys.
     */
    int freeKickRound = 0;
    boolean scored;
    boolean ballOut;
    /**
     * Direction of the power bar: set when power reaches 5 and cleared at 0, so power sweeps 0 to
     * 5 and back until the kick.
     */
    boolean powerFalling;
    boolean spareFlagD;
    /**
     * hitWall, hitKeeper and hitDoor are the miss causes set by checkFreeKickCollisions; ballOut
     * comes from checkFreeKickOutAndGoal. Any of them makes the round a miss and lets fire move
     * on.
     */
    boolean hitWall;
    boolean hitKeeper;
    boolean hitDoor;
    /**
     * Set when the ball reaches the net under the net rule; it is what shows the GOAL text and
     * plays the goal sound, and checkFreeKickOutAndGoal needs it before it can set scored.
     */
    boolean hitNet;
    boolean spareFlagE;
    boolean spareFlagF;
    /**
     * Makes the random sideways drift of a rebound be drawn only once per round.
     */
    boolean deflectSet;
    boolean trainingPassed;
    boolean trainingFailed;
    /**
     * Makes setFreeKeeperDive run only on the first tick of the ball's flight.
     */
    boolean keeperMoved;
    /**
     * Layer stack of the penalty or free-kick scene, rebuilt by each loader. In a MIDP
     * LayerManager the first layer appended is drawn on top, so the order of the append calls is
     * the drawing order from front to back.
     */
    LayerManager layers;
    int spareInt6;
    int spareInt7;
    int spareInt8;
    int spareInt9;
    int spareInt10;
    int spareInt11;
    /**
     * Free-kick ball position from the flight formula, computed each tick before it is applied to
     * ballSprite.
     */
    int ballX;
    int ballY;
    /**
     * Ticks of free-kick flight. The formula drives the ball while this stays below 20 + power;
     * after that the ball only drops.
     */
    int shotTick;
    int curveStart;
    int curveFactor;
    int selectStep;
    int spareInt12;
    int spareAngle;
    int spareInt13;
    int spareInt14;
    /**
     * Free-kick power level from 0 to 5, taken from the sweeping bar and frozen once fire sets
     * kickReady. It picks the launch terms and decides which collision rules can fire.
     */
    int power;
    /**
     * Sideways bend of a free kick: the loop subtracts curve times the squared tick count from x,
     * so a positive value pulls the ball left and a negative one right.
     */
    int curve;
    /**
     * Flight ticks used to drop the shadow further below a strong shot.
     */
    int shadowTick;
    /**
     * Random source for all three modes; resetGameData replaces it with a new instance each
     * session.
     */
    Random random2;
    int spareInt15;

    // --- Shot control ---
    private final byte spareByteD = 0;
    private final byte spareByteC = 1;
    /**
     * Set by fire when the player commits to a kick. From then the kicker runs up to the ball, and
     * the aim, direction keys and power bar stop changing.
     */
    boolean kickReady;
    /**
     * Set when the kicker's foot box touches the ball; from then the ball follows its flight and
     * the keeper starts its dive.
     */
    boolean ballInPlay;
    /**
     * Horizontal pixels per tick of the free-kick keeper's dive: -8, 0 or 8.
     */
    int freeKeeperDx = 0;

    // --- Corner kick images/sprites ---
    Image cornerFieldImage;
    Image cornerBallImage;
    Image attackerImage;
    Image spareImage5;
    Image cornerKeeperImage;
    Image aimImage;
    Image spareImage6;
    Image cornerArrowImage;
    Image cornerDoorImage;
    Image headingImage;
    /**
     * The three headers in the box, at y 120, 100 and 80, with x offsets of 0 to 19 drawn at
     * random from 70, 100 and 130. aimSprite's frame plus one selects which one is the target.
     */
    Sprite attacker1;
    Sprite attacker2;
    Sprite attacker3;
    Sprite cornerBallSprite;
    Sprite cornerKeeperSprite;
    Sprite aimSprite;
    Sprite cornerDoorSprite;
    Sprite headingSprite;
    Sprite spareSprite5;
    /**
     * Layer stack of the corner scene; the aim marker is appended first and so drawn in front, the
     * adverts last and so behind.
     */
    LayerManager cornerLayers;
    Thread spareThread;

    // --- Corner kick state ---
    boolean spareFlagG;
    /**
     * Set by the first fire press of a corner round. From then the ball follows the cross path,
     * the aim marker stops, and further fire presses make the target jump.
     */
    boolean crossStarted;
    /**
     * True while fire is held after the cross began; keyReleased clears it. paintCorner shows the
     * target's jump frame while it is set, and a header counts only on that frame.
     */
    boolean headerHeld;
    boolean headerHit;
    boolean cornerGoal;
    boolean spareFlagH;
    boolean keeperCaught;
    /**
     * Makes cornerKeeperReact act at most once per round; cleared by resetCornerRound and
     * resetGameData.
     */
    boolean keeperReacted = false;
    boolean spareFlagI;
    boolean spareFlagJ;
    boolean cornerPassed;
    boolean cornerFailed;
    /**
     * Direction of the aim marker's swing: frames go 0, 1, 2, 1, 0 and so on until the cross
     * starts.
     */
    boolean aimForward = true;
    int crossCurve;
    int spareInt16;
    int spareInt17;
    /**
     * With crossVx and crossCurve, the cross terms from setCrossVelocity, used relative to each
     * other in the loop's path formula.
     */
    int crossVx = 0;
    int crossVy = 0;
    int crossX = 0;
    int crossY = 0;
    /**
     * Ticks since the cross started; the path formula uses it and its square.
     */
    int crossTick = 0;
    /**
     * Corner results use the same encoding as freeKickResults: 1 goal, -1 miss, 0 not yet played.
     */
    int[] cornerResults = new int[]{0, 0, 0, 0, 0};
    /**
     * Current corner round, 0 to 4; at 5 paintCorner shows the results and the corner keys stop.
     */
    int cornerRound = 0;

    /**
     * Sets up sounds, fonts and the starting penalty state, then starts the loop thread and reads
     * the splash images, the record store and the menu images. The loop thread runs during that
     * loading but does nothing until gameState is set last.
     */
    public SoccerCanvas(GameMIDlet midlet) {
        // false keeps key events flowing to keyPressed and keyReleased instead of suppressing
        // them, since all input is read there.
        super(false);
        this.midlet = midlet;
        // Full-screen mode is set before getWidth and getHeight are read below, so the stored
        // sizes are those of the full-screen canvas.
        this.setFullScreenMode(true);

        try {
            // One stream field is reused for all three players, each created from its own MIDI
            // resource.
            midiStream = this.getClass().getResourceAsStream("goal.mid");
            goalSound = Manager.createPlayer(midiStream, "audio/midi");
            goalSound.realize();
            goalSound.prefetch();

            midiStream = this.getClass().getResourceAsStream("false.mid");
            failSound = Manager.createPlayer(midiStream, "audio/midi");
            failSound.realize();
            failSound.prefetch();

            midiStream = this.getClass().getResourceAsStream("start.mid");
            startSound = Manager.createPlayer(midiStream, "audio/midi");
            // startSound is not realized by an explicit call; prefetch realizes an unrealized
            // player first under MMAPI. A loop count of -1 makes it repeat until stop is called.
            startSound.prefetch();
            startSound.setLoopCount(-1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }

        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // Leaves 20 pixels at the bottom for the soft key markers drawn by the text screens.
        listBottom = screenHeight - 20;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        defaultFont = Font.getDefaultFont();
        random = new Random();

        // The player shoots first, all ten penalty slots start as not played (-1), and no shot,
        // dive or result is chosen yet.
        playerSideFlag = true;
        turnMarker = 1;
        keeperDx = 0;
        keeperDy = 0;
        keeperMoveChosen = false;
        shotChosen = false;
        playerResults = new int[]{-1, -1, -1, -1, -1};
        cpuResults = new int[]{-1, -1, -1, -1, -1};
        spareInt12 = 0;
        shotTicks = 0;
        random2 = new Random();
        tickCount = 0;
        shotDirection = 2;
        ballInPlay = false;
        ballSaved = false;
        kickReady = false;
        spareFlagB = false;
        goalSettled = false;
        saveSettled = false;
        playerShotIndex = 0;
        cpuShotIndex = 0;
        arrowDirection = 2;
        random2 = new Random();
        power = 0;
        powerFalling = false;
        spareFlagD = false;
        spareFlagE = false;
        spareFlagF = false;
        hitWall = false;
        hitKeeper = false;
        hitDoor = false;
        hitNet = false;
        deflectSet = false;
        trainingPassed = false;
        trainingFailed = false;
        ballOut = false;
        keeperMoved = false;
        selectStep = 0;
        aimDirection = 0;
        hitTicks = 0;
        spareInt12 = 0;
        spareAngle = 90;
        spareInt13 = 0;
        scored = false;
        spareInt9 = 200;
        spareInt10 = 0;
        spareInt11 = 0;
        shotTick = 0;
        shadowTick = 0;
        spareFlagG = false;
        crossStarted = false;
        headerHeld = false;
        headerHit = false;
        spareFlagH = false;
        cornerGoal = false;
        keeperCaught = false;
        spareFlagI = false;
        spareFlagJ = false;
        cornerPassed = false;
        cornerFailed = false;

        // The thread is started before the images load; it finds gameState at 0 and only starts
        // drawing the splash once the next two calls have finished and the state is set.
        this.startThread();
        this.loadLogoRes();
        gameState = stateSplash;
    }

    // ===================== Penalty training =====================

    private void loadPenaltyRes() {
        // Runs on every loading tick. The images are read only when loadStep is 0, but all sprites
        // and the layer stack are rebuilt on each of the 21 calls, so the objects made by the last
        // call are the ones played with.
        try {
            switch (loadStep) {
                case 0:
                    fieldImage = Image.createImage("/DQ/footground.png");
                    ballImage = Image.createImage("/ball.png");
                    kickerImage = Image.createImage("/hobo.png");
                    keeperImage = Image.createImage("/xphgate.png");
                    ballShadowImage = Image.createImage("/ballshow.png");
                    directionImage = Image.createImage("/DQ/direction.png");
                    adImage = Image.createImage("/ad.png");
                    audienceImage = Image.createImage("/audience.png");
                    doorImage = Image.createImage("/DQ/door.png");
                    netImage = Image.createImage("/DQ/net.png");
                    playerArrowImage = Image.createImage("/arrow.png");
                    babbyImage = Image.createImage("/babby.png");
                    hoboGateImage = Image.createImage("/hobogate.png");
                    upLightImage = Image.createImage("/DQ/uplight2.png");
                    upAdImage = Image.createImage("/DQ/upad.png");
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            System.out.println("NO image.FUCK!");
        }
        // The field size places the ball at the horizontal centre, 75 pixels below the vertical
        // centre, and the shadow 2 pixels right of centre and 5 pixels lower than the ball.
        fieldWidth = fieldImage.getWidth();
        fieldHeight = fieldImage.getHeight();
        shadowSprite = new Sprite(ballShadowImage);
        shadowSprite.setPosition((fieldWidth - ballShadowImage.getWidth()) / 2 + 2, fieldHeight / 2 + 80);
        // The ball strip is cut into 10x10 frames; paintPenalty steps it while the ball flies.
        ballSprite = new Sprite(ballImage, 10, 10);
        ballSprite.setFrame(0);
        ballSprite.setPosition((fieldWidth - ballImage.getWidth()) / 2, fieldHeight / 2 + 75);
        // Both kickers use 16x35 frames with an 8x8 collision box at (8, 25) near the feet, so the
        // kick starts when the feet reach the ball rather than the body.
        kickerSprite = new Sprite(kickerImage, 16, 35);
        kickerSprite.setPosition(55, fieldHeight / 2 + 70);
        kickerSprite.setFrame(0);
        kickerSprite.defineCollisionRectangle(8, 25, 8, 8);
        babbySprite = new Sprite(babbyImage, 16, 35);
        babbySprite.setPosition(55, 180);
        babbySprite.setFrame(0);
        babbySprite.defineCollisionRectangle(8, 25, 8, 8);
        // The two keepers start 5 pixels apart, at x 75 and 70; only the one shown this turn can
        // collide or is moved by the loop.
        keeperSprite = new Sprite(keeperImage, 32, 32);
        keeperSprite.setFrame(0);
        keeperSprite.setPosition(75, 115);
        hoboGateSprite = new Sprite(hoboGateImage, 32, 32);
        hoboGateSprite.setFrame(0);
        hoboGateSprite.setPosition(70, 115);
        // Hidden until a direction key picks a side; keyPressed moves it next to the kicker or in
        // front of the goal depending on which role the player has.
        directionSprite = new Sprite(directionImage, 11, 11);
        directionSprite.setPosition(68, 120);
        directionSprite.setFrame(0);
        directionSprite.setVisible(false);
        // Each 176x41 frame spans the whole screen width; paintPenalty steps it every third
        // repaint.
        audienceSprite = new Sprite(audienceImage, 176, 41);
        audienceSprite.setFrame(0);
        audienceSprite.setPosition(0, 32);
        // Both boards read the same strip, the right one starting on frame 2, so they show
        // different frames while animating.
        leftAdSprite = new Sprite(adImage, 80, 15);
        leftAdSprite.setFrame(0);
        leftAdSprite.setPosition(0, 123);
        rightAdSprite = new Sprite(adImage, 80, 15);
        rightAdSprite.setFrame(2);
        rightAdSprite.setPosition(100, 123);
        // Frame 1 is the normal net; checkPenaltyGoal shows frame 0 for a single tick on a goal.
        netSprite = new Sprite(netImage, 130, 60);
        netSprite.setFrame(1);
        netSprite.setPosition(23, 86);
        // The goal picture and the net share the top-left corner (23, 86), so the net lines up
        // with the goal; the net covers y 86 to 146.
        doorSprite = new Sprite(doorImage);
        doorSprite.setPosition(23, 86);
        upAdSprite = new Sprite(upAdImage, 120, 30);
        upAdSprite.setFrame(0);
        upAdSprite.setPosition(28, 52);
        upLightSprite = new Sprite(upLightImage);
        upLightSprite.setPosition(28, 52);
        // The kickers go in first and the audience last, so players, ball and keepers are drawn in
        // front of the goal, net, adverts and crowd.
        layers = new LayerManager();
        layers.append(kickerSprite);
        layers.append(babbySprite);
        layers.append(ballSprite);
        layers.append(shadowSprite);
        layers.append(keeperSprite);
        layers.append(hoboGateSprite);
        layers.append(directionSprite);
        layers.append(doorSprite);
        layers.append(netSprite);
        layers.append(upAdSprite);
        layers.append(upLightSprite);
        layers.append(leftAdSprite);
        layers.append(rightAdSprite);
        layers.append(audienceSprite);
    }

    // Swaps kicker and keeper sides and puts everything back for the next penalty
    public void resetPenaltyRound() {
        // Clearing musicStarted lets the goal or fail sound play once again in the next round.
        musicStarted = false;
        // The side flips first; paintPenalty and the loop read playerSideFlag to choose which
        // sprite pair is shown and who the player controls.
        playerSideFlag = !playerSideFlag;
        keeperDx = 0;
        keeperDy = 0;
        keeperMoveChosen = false;
        shotChosen = false;
        goalFlashed = false;
        spareInt12 = 0;
        shotTicks = 0;
        tickCount = 0;
        adTick = 0;
        crowdTick = 0;
        shotDirection = 2;
        ballInPlay = false;
        ballSaved = false;
        goalScored = false;
        kickReady = false;
        spareFlagB = false;
        goalSettled = false;
        saveSettled = false;
        // These start positions repeat those in loadPenaltyRes, so the two have to be changed
        // together.
        shadowSprite.setPosition((fieldWidth - ballShadowImage.getWidth()) / 2 + 2, fieldHeight / 2 + 80);
        ballSprite.setPosition((fieldWidth - ballImage.getWidth()) / 2, fieldHeight / 2 + 75);
        kickerSprite.setPosition(55, fieldHeight / 2 + 70);
        kickerSprite.setFrame(0);
        babbySprite.setPosition(55, 180);
        babbySprite.setFrame(0);
        keeperSprite.setFrame(0);
        keeperSprite.setPosition(75, 115);
        hoboGateSprite.setFrame(0);
        hoboGateSprite.setPosition(70, 115);
        arrowDirection = 2;
        // The dive sequences from the last round are replaced with idleFrames, so both keepers
        // start the next turn from the same sequence.
        keeperSprite.setFrameSequence(idleFrames);
        hoboGateSprite.setFrameSequence(idleFrames);
        netSprite.setFrame(1);
    }

    /**
     * Marks a goal once the ball's opaque pixels overlap the net's and the ball's top edge is
     * above y 120, which limits goals to the upper part of the net area. Like every MIDP sprite
     * collision, the test reports nothing if either sprite is hidden.
     */
    public void checkPenaltyGoal() {
        if (ballSprite.collidesWith(netSprite, true) && ballSprite.getY() < 120) {
            goalScored = true;
            // The first goal tick switches the net to frame 0; every later tick sets frame 1
            // again, so the net flashes once.
            if (!goalFlashed) {
                netSprite.setFrame(0);
                goalFlashed = true;
            } else {
                netSprite.setFrame(1);
            }
        }
    }

    // 1 = dive left, 2 = stay, 3 = dive right
    public void setKeeperDive(int direction) {
        // The sequence goes to keeperSprite when isHobo equals playerSideFlag and to
        // hoboGateSprite otherwise, which matches the keeper paintPenalty shows. Example: isHobo
        // true on the computer's kick gives hoboGateSprite, the player's keeper. A value outside 1
        // to 3 changes nothing but still latches keeperMoveChosen.
        switch (direction) {
            case 1:
                keeperDx = -8;
                if (isHobo) {
                    if (playerSideFlag) {
                        keeperSprite.setFrameSequence(leftDiveFrames);
                        break;
                    }
                    hoboGateSprite.setFrameSequence(leftDiveFrames);
                    break;
                }
                if (!playerSideFlag) {
                    keeperSprite.setFrameSequence(leftDiveFrames);
                    break;
                }
                hoboGateSprite.setFrameSequence(leftDiveFrames);
                break;
            case 2:
                keeperDx = 0;
                if (isHobo) {
                    if (playerSideFlag) {
                        keeperSprite.setFrameSequence(centerFrames);
                        break;
                    }
                    hoboGateSprite.setFrameSequence(centerFrames);
                    break;
                }
                if (!playerSideFlag) {
                    keeperSprite.setFrameSequence(centerFrames);
                    break;
                }
                hoboGateSprite.setFrameSequence(centerFrames);
                break;
            case 3:
                keeperDx = 8;
                if (isHobo) {
                    if (playerSideFlag) {
                        keeperSprite.setFrameSequence(rightDiveFrames);
                        break;
                    }
                    hoboGateSprite.setFrameSequence(rightDiveFrames);
                    break;
                }
                if (!playerSideFlag) {
                    keeperSprite.setFrameSequence(rightDiveFrames);
                    break;
                }
                hoboGateSprite.setFrameSequence(rightDiveFrames);
                break;
            default:
                break;
        }
        if (!keeperMoveChosen) {
            keeperMoveChosen = true;
        }
    }

    // Computes the fixed-point ball and shadow velocities for the chosen direction
    public void setShotDirection(int direction) {
        // Angles are 60 degrees for left, 90 for centre and 55 for right. The shadow uses the same
        // sideways step but a smaller angle (50, 55, 35) for its vertical step, so it climbs more
        // slowly and trails below the ball as if the ball were rising. In the centre case the
        // sideways term is scaled by 1 instead of shotSpeed.
        switch (direction) {
            case 1:
                shotAngle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(60), FixedMath.PI), FixedMath.toFixed(180));
                shadowAngle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(50), FixedMath.PI), FixedMath.toFixed(180));
                // Negated so a left shot moves toward smaller x; the right-hand case keeps the
                // positive cosine term.
                shotDx = -FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.cos(shotAngle));
                shadowDx = -FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.cos(shotAngle));
                shotDy = FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.sin(shotAngle));
                shadowDy = FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.sin(shadowAngle));
                break;
            case 2:
                shotAngle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(90), FixedMath.PI), FixedMath.toFixed(180));
                shadowAngle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(55), FixedMath.PI), FixedMath.toFixed(180));
                shotDx = FixedMath.mul(FixedMath.toFixed(1), FixedMath.cos(shotAngle));
                shadowDx = FixedMath.mul(FixedMath.toFixed(1), FixedMath.cos(shotAngle));
                shotDy = FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.sin(shotAngle));
                shadowDy = FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.sin(shadowAngle));
                break;
            case 3:
                shotAngle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(55), FixedMath.PI), FixedMath.toFixed(180));
                shadowAngle = FixedMath.div(FixedMath.mul(FixedMath.toFixed(35), FixedMath.PI), FixedMath.toFixed(180));
                shotDx = FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.cos(shotAngle));
                shadowDx = FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.cos(shotAngle));
                shotDy = FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.sin(shotAngle));
                shadowDy = FixedMath.mul(FixedMath.toFixed(shotSpeed), FixedMath.sin(shadowAngle));
                break;
            default:
                break;
        }
        if (!shotChosen) {
            shotChosen = true;
        }
    }

    /**
     * Draws one penalty frame: field, animated adverts and crowd, the sprite pair for this turn,
     * the marker over the player's figure, the goal text, both result rows and, after the last
     * kick, the end panel. Drawing coordinates are fixed for a 176-pixel-wide screen, and anchor
     * 20 is TOP|LEFT.
     */
    public void paintPenalty(Graphics graphics) {
        graphics.drawImage(fieldImage, 0, 0, 20);
        graphics.setColor(0, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (++adTick > 5) {
            leftAdSprite.nextFrame();
            rightAdSprite.nextFrame();
            upAdSprite.nextFrame();
            adTick = 0;
        }
        if (++crowdTick > 2) {
            audienceSprite.nextFrame();
            crowdTick = 0;
        }
        // Only one pair is on screen: kickerSprite with keeperSprite when isHobo equals
        // playerSideFlag, babbySprite with hoboGateSprite otherwise. Because hidden sprites never
        // collide in MIDP, the loop can test both kickers and both keepers without knowing which
        // pair is live.
        if (isHobo) {
            if (playerSideFlag) {
                hoboGateSprite.setVisible(false);
                babbySprite.setVisible(false);
                keeperSprite.setVisible(true);
                kickerSprite.setVisible(true);
            } else {
                hoboGateSprite.setVisible(true);
                babbySprite.setVisible(true);
                keeperSprite.setVisible(false);
                kickerSprite.setVisible(false);
            }
        } else if (!playerSideFlag) {
            hoboGateSprite.setVisible(false);
            babbySprite.setVisible(false);
            keeperSprite.setVisible(true);
            kickerSprite.setVisible(true);
        } else {
            hoboGateSprite.setVisible(true);
            babbySprite.setVisible(true);
            keeperSprite.setVisible(false);
            kickerSprite.setVisible(false);
        }
        // The ball spins only while it flies and stops once a goal is scored.
        if (ballInPlay && !goalScored) {
            ballSprite.nextFrame();
        }
        layers.paint(graphics, 0, 0);
        // The marker sits over the figure the player controls this turn: the kicker when
        // playerSideFlag is true, the keeper otherwise, taken from whichever pair isHobo selects.
        if (isHobo) {
            if (playerSideFlag) {
                graphics.drawImage(playerArrowImage, kickerSprite.getX() + 4, kickerSprite.getY() - 10, 20);
            } else {
                graphics.drawImage(playerArrowImage, hoboGateSprite.getX() + 12, hoboGateSprite.getY() - 10, 20);
            }
        } else if (playerSideFlag) {
            graphics.drawImage(playerArrowImage, babbySprite.getX() + 5, babbySprite.getY() - 10, 20);
        } else {
            graphics.drawImage(playerArrowImage, keeperSprite.getX() + 12, keeperSprite.getY() - 10, 20);
        }
        if (goalScored) {
            graphics.setColor(255, 0, 0);
            graphics.drawString("GOAL!!!", 70, 145, 20);
        }
        graphics.setColor(0, 0, 255);
        graphics.drawString("p  1", 95, 2, 20);
        graphics.drawString("cpu", 95, 11, 20);
        // Result dots are 8-pixel circles 9 pixels apart from x 120, the player's row at y 5 and
        // the computer's at y 15: red for a miss (1), green for a goal (0), nothing for an
        // unplayed slot (-1).
        for (int i = 0; i <= 4; i++) {
            if (playerResults[i] == 1) {
                graphics.setColor(255, 0, 0);
                graphics.fillArc(120 + i * 9, 5, 8, 8, 0, 360);
            } else if (playerResults[i] == 0) {
                graphics.setColor(0, 255, 0);
                graphics.fillArc(120 + i * 9, 5, 8, 8, 0, 360);
            }
        }
        for (int i = 0; i <= 4; i++) {
            if (cpuResults[i] == 1) {
                graphics.setColor(255, 0, 0);
                graphics.fillArc(120 + i * 9, 15, 8, 8, 0, 360);
            } else if (cpuResults[i] == 0) {
                graphics.setColor(0, 255, 0);
                graphics.fillArc(120 + i * 9, 15, 8, 8, 0, 360);
            }
        }
        // cpuShotIndex reaches 5 only when fire closes the computer's fifth kick, the last of the
        // ten alternating kicks, so every slot in both arrays is filled before the win test runs.
        // The labels in the bottom corners sit over the soft keys: right restarts the session,
        // left opens the pause menu.
        if (cpuShotIndex == 5) {
            graphics.setColor(255, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString("重玩", 130, 200, 20);
            graphics.drawString("返回", 5, 200, 20);
            drawPanel(graphics, 50, 130, 80, 30);
            graphics.setColor(0, 255, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if (isPenaltyWon()) {
                graphics.drawString("训练通过", 55, 135, 20);
                // The stage only moves from 0 to 1, so redrawing the won end screen does not write
                // the store again.
                if (passedStage == 0) {
                    passedStage = 1;
                    savePassedStage(recordStoreName);
                }
            } else {
                graphics.drawString("重新来过", 55, 135, 20);
            }
        }
        tickCount++;
    }

    // The player wins when they missed no more shots than the computer
    public boolean isPenaltyWon() {
        // With every slot played, a goal adds 0 and a miss adds 1, so the two sums are the miss
        // counts. Example: 2 misses each gives 2 <= 2, a win; 3 against 2 is a loss. A tie
        // therefore counts as a win.
        int playerMisses = 0;
        int cpuMisses = 0;
        for (int i = 0; i < 5; i++) {
            playerMisses += playerResults[i];
        }
        for (int i = 0; i < 5; i++) {
            cpuMisses += cpuResults[i];
        }
        if (playerMisses <= cpuMisses) {
            return true;
        }
        return false;
    }

    // ===================== Free kick training =====================

    private void loadFreeKickRes() {
        // Same pattern as the penalty loader: images are read on the first loading tick and the
        // sprites and layers are rebuilt on every tick. isHobo picks the kicker and the opposing
        // keeper as one fixed pair for all five rounds.
        try {
            switch (loadStep) {
                case 0:
                    fieldImage = Image.createImage("/RY/footground.png");
                    ballImage = Image.createImage("/ball.png");
                    ballShadowImage = Image.createImage("/ballshow.png");
                    if (isHobo) {
                        kickerImage = Image.createImage("/hobo.png");
                        keeperImage = Image.createImage("/xphgate.png");
                    } else {
                        kickerImage = Image.createImage("/babby.png");
                        keeperImage = Image.createImage("/hobogate.png");
                    }
                    wallImage = Image.createImage("/nomowall.png");
                    crosshairImage = Image.createImage("/RY/zhunxing.png");
                    positionImage = Image.createImage("/RY/position.png");
                    powerImage = Image.createImage("/RY/power.png");
                    adImage = Image.createImage("/ad.png");
                    audienceImage = Image.createImage("/RY/audience.png");
                    doorImage = Image.createImage("/RY/doordoor.png");
                    netImage = Image.createImage("/RY/netnet.png");
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("No image!FUCK!");
        }
        // The spot marker starts on the centre spot, matching kickSpot's default of 2.
        positionSprite = new Sprite(positionImage);
        positionSprite.setPosition(80, 190);
        ballSprite = new Sprite(ballImage, 10, 10);
        ballSprite.setFrame(0);
        shadowSprite = new Sprite(ballShadowImage);
        kickerSprite = new Sprite(kickerImage, 16, 35);
        // Four-frame run-up; the loop steps it while the kicker approaches and sets frame 3 when
        // the kick connects.
        kickerSprite.setFrameSequence(new int[]{0, 1, 2, 3});
        kickerSprite.setFrame(0);
        kickerSprite.defineCollisionRectangle(8, 25, 8, 8);
        keeperSprite = new Sprite(keeperImage, 32, 32);
        keeperSprite.setFrame(0);
        keeperSprite.setPosition(75, 55);
        // The keeper starts on centerFrames; setFreeKeeperDive swaps in a dive sequence when the
        // ball is struck.
        keeperSprite.setFrameSequence(centerFrames);
        wallSprite = new Sprite(wallImage, 38, 21);
        wallSprite.setFrame(0);
        // Hidden until aiming begins; paintFreeKick places it at the aimed x and hides it again
        // once the kick is committed.
        crosshairSprite = new Sprite(crosshairImage, 20, 20);
        crosshairSprite.setVisible(false);
        audienceSprite = new Sprite(audienceImage, 176, 15);
        audienceSprite.setFrame(0);
        audienceSprite.setPosition(0, 16);
        leftAdSprite = new Sprite(adImage, 80, 15);
        leftAdSprite.setFrame(0);
        leftAdSprite.setPosition(0, 40);
        rightAdSprite = new Sprite(adImage, 80, 15);
        rightAdSprite.setFrame(2);
        rightAdSprite.setPosition(100, 40);
        netSprite = new Sprite(netImage, 130, 60);
        netSprite.setFrame(1);
        netSprite.setPosition(25, 28);
        doorSprite = new Sprite(doorImage);
        doorSprite.setPosition(25, 28);
        // The spot marker and kicker are appended first and the adverts last, so players, ball,
        // wall and keeper are drawn in front of the goal, net and stands.
        layers = new LayerManager();
        layers.append(positionSprite);
        layers.append(kickerSprite);
        layers.append(ballSprite);
        layers.append(shadowSprite);
        layers.append(wallSprite);
        layers.append(crosshairSprite);
        layers.append(keeperSprite);
        layers.append(doorSprite);
        layers.append(netSprite);
        layers.append(audienceSprite);
        layers.append(leftAdSprite);
        layers.append(rightAdSprite);
    }

    /**
     * Clears one round's flags, counters and frames so the next round starts from spot selection.
     * Ball, kicker and wall positions are left alone because confirming the next spot places them;
     * freeKickRound, the results and timerDelay are advanced by the caller.
     */
    public void resetFreeKickRound() {
        musicStarted = false;
        ballInPlay = false;
        ballSaved = false;
        kickReady = false;
        keeperSprite.setPosition(75, 55);
        keeperSprite.setFrameSequence(centerFrames);
        keeperSprite.setFrame(0);
        wallSprite.setFrame(0);
        kickerSprite.setFrame(0);
        netSprite.setFrame(1);
        power = 0;
        adTick = 0;
        crowdTick = 0;
        powerFalling = false;
        spareFlagD = false;
        spareFlagE = false;
        spareFlagF = false;
        hitWall = false;
        hitKeeper = false;
        hitDoor = false;
        hitNet = false;
        deflectSet = false;
        trainingPassed = false;
        trainingFailed = false;
        scored = false;
        ballOut = false;
        goalFlashed = false;
        keeperMoved = false;
        selectStep = 0;
        aimDirection = 0;
        hitTicks = 0;
        spareInt12 = 0;
        spareAngle = 90;
        spareInt13 = 0;
        spareInt10 = 0;
        spareInt11 = 0;
        shotTick = 0;
        shadowTick = 0;
        flightTicks = 0;
        freeKeeperDx = 0;
    }

    /**
     * Adds the five entries (+1 goal, -1 miss, 0 unplayed) and sets trainingPassed on a positive
     * total or trainingFailed on a negative one; a zero total sets neither, so no panel is drawn.
     * Example: three goals and two misses give +1, a pass. The flags are only ever set here, never
     * cleared.
     */
    public void tallyFreeKick() {
        int total = 0;
        for (int i = 0; i < 5; i++) {
            total += freeKickResults[i];
        }
        if (total > 0) {
            trainingPassed = true;
        } else if (total < 0) {
            trainingFailed = true;
        }
    }

    /**
     * Runs on every tick and rewrites the current round's slot while an outcome holds;
     * musicStarted keeps the fail sound to one start per round. When a goal and a miss cause are
     * both set, the miss is written second and wins.
     */
    public void recordFreeKickResult() {
        if (scored) {
            freeKickResults[freeKickRound] = 1;
        }
        if (ballOut || hitWall || hitKeeper || hitDoor) {
            if (soundEnabled) {
                try {
                    if (!musicStarted && failSound != null) {
                        failSound.start();
                        musicStarted = true;
                    }
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            freeKickResults[freeKickRound] = -1;
        }
    }

    // Sets the initial ball velocities and curve from the aim direction and power level
    public void setFreeKickVelocity(int direction, int level) {
        // powerOffset moves the forward speed by 100 per level around level 3: level 2 gives -100,
        // level 4 +100 and level 5 +200. Levels 0 and 1 ignore aim and spot and send a slow
        // straight ball with no curve, the only range where the wall rule in
        // checkFreeKickCollisions can fire.
        int powerOffset = (level - 3) * 100;
        if (level <= 1) {
            freeKickVx = 0;
            freeKickVy = 100;
            curve = 0;
        } else {
            // direction is aimDirection (-1 left, 0 straight, 1 right) and kickSpot is the
            // kick spot (1 left, 2 centre, 3 right). A positive curve bends the ball left over the
            // flight, a negative one bends it right.
            switch (direction) {
                case -1:
                    switch (kickSpot) {
                        case 1:
                            // From the left spot even a left aim starts with a positive sideways
                            // speed and relies on curve 30 to pull it back left. Example: level 4
                            // gives vy 400 + 100 = 500.
                            freeKickVx = 300;
                            freeKickVy = 400 + powerOffset;
                            curve = 30;
                            break;
                        case 2:
                            // From the centre spot the sideways speed changes only for levels 2
                            // and 4 and the forward speed only for level 5, instead of adding
                            // powerOffset. Example: left aim at level 5 gives vx -400 and vy 450.
                            if (level == 4) {
                                freeKickVx = -420;
                            } else if (level == 2) {
                                freeKickVx = -350;
                            } else {
                                freeKickVx = -400;
                            }
                            if (level == 5) {
                                freeKickVy = 450;
                            } else {
                                freeKickVy = 300;
                            }
                            curve = -25;
                            break;
                        case 3:
                            freeKickVx = -450;
                            freeKickVy = 400 + powerOffset;
                            curve = -18;
                            break;
                        default:
                            break;
                    }
                    break;
                case 0:
                    switch (kickSpot) {
                        case 1:
                            freeKickVx = 450;
                            freeKickVy = 400;
                            curve = 30;
                            break;
                        case 2:
                            freeKickVx = 0;
                            // The centre spot aimed straight is the one case with no sideways
                            // speed and no curve; only powerOffset changes it, for example vy 500
                            // at level 5.
                            freeKickVy = 300 + powerOffset;
                            curve = 0;
                            break;
                        case 3:
                            freeKickVx = -350;
                            freeKickVy = 400;
                            curve = -20;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (kickSpot) {
                        case 1:
                            freeKickVx = 600;
                            freeKickVy = 300 + powerOffset;
                            curve = 30;
                            break;
                        case 2:
                            if (level == 4) {
                                freeKickVx = 450;
                            } else {
                                freeKickVx = 400;
                            }
                            if (level == 5) {
                                freeKickVy = 400;
                            } else {
                                freeKickVy = 300;
                            }
                            curve = 25;
                            break;
                        case 3:
                            freeKickVx = -180;
                            freeKickVy = 400 + powerOffset;
                            curve = -20;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called once, on the first tick of flight. With power above 1 the keeper dives toward the
     * side the player aimed at, 8 pixels per tick, with the matching sequence; with a weak shot it
     * stays and shows position 8 of its current sequence.
     */
    public void setFreeKeeperDive(int direction) {
        if (power > 1) {
            switch (direction) {
                case -1:
                    freeKeeperDx = -8;
                    keeperSprite.setFrameSequence(leftDiveFrames);
                    break;
                case 0:
                    freeKeeperDx = 0;
                    keeperSprite.setFrameSequence(centerFrames);
                    break;
                case 1:
                    freeKeeperDx = 8;
                    keeperSprite.setFrameSequence(rightDiveFrames);
                    break;
                default:
                    break;
            }
        } else {
            keeperSprite.move(0, 0);
            keeperSprite.setFrame(8);
        }
    }

    /**
     * Switches between the spot view, where only the spot marker shows, and the aiming view, where
     * the scene shows and the marker hides. paintFreeKick calls it on each repaint during those
     * two steps.
     */
    public void setFreeKickSpritesVisible(boolean visible) {
        ballSprite.setVisible(visible);
        shadowSprite.setVisible(visible);
        kickerSprite.setVisible(visible);
        wallSprite.setVisible(visible);
        keeperSprite.setVisible(visible);
        positionSprite.setVisible(!visible);
        crosshairSprite.setVisible(visible);
    }

    /**
     * Each rule ties a pixel collision to a power range: the wall only counts at power 0 or 1
     * after fire, the keeper below power 3 before a goal or below 4 on a straight shot, the net
     * below 4 on an angled shot, and the post only at exactly 4 near the goal edges. Example:
     * power 3 aimed left can set hitNet while neither keeper rule applies.
     */
    public void checkFreeKickCollisions() {
        if (ballSprite.collidesWith(wallSprite, true) && power <= 1 && kickReady) {
            hitWall = true;
        }
        if (ballSprite.collidesWith(keeperSprite, true) && !scored && power < 3) {
            hitKeeper = true;
        }
        if (ballSprite.collidesWith(keeperSprite, true) && aimDirection == 0 && power < 4) {
            hitKeeper = true;
        }
        if (ballSprite.collidesWith(netSprite, true) && !ballOut && power < 4 && aimDirection != 0) {
            hitNet = true;
        }
        if (ballSprite.collidesWith(doorSprite, true) && !ballOut && power == 4
                && (ballSprite.getY() < 30 || ballSprite.getX() < 30 || ballSprite.getX() > 130)) {
            hitDoor = true;
        }
    }

    /**
     * The ball is out when it leaves the 176-pixel width or the top of the screen, or passes above
     * y 28 outside the posts at x 25 and 130. A goal needs hitNet, a net overlap above y 50 and no
     * out.
     */
    public void checkFreeKickOutAndGoal() {
        if (ballInPlay && (ballSprite.getX() < 0 || ballSprite.getX() > 176 || ballSprite.getY() < 0)) {
            ballOut = true;
        }
        if (ballInPlay && (ballSprite.getX() > 130 && ballSprite.getY() < 28
                || ballSprite.getX() < 25 && ballSprite.getY() < 28)) {
            ballOut = true;
        }
        if (ballSprite.collidesWith(netSprite, true) && ballSprite.getY() < 50 && !ballOut && hitNet) {
            scored = true;
        }
    }

    /**
     * Draws one free-kick frame: field, animations, the results row, the power bar and spot guide
     * for the current step, the layer stack and, after five rounds, the results panel. It also
     * sets sprite visibility, the crosshair position and the end flags, so these follow the
     * repaint.
     */
    public void paintFreeKick(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(fieldImage, 0, 0, 20);
        if (++adTick > 5) {
            leftAdSprite.nextFrame();
            rightAdSprite.nextFrame();
            adTick = 0;
        }
        if (++crowdTick > 2) {
            audienceSprite.nextFrame();
            crowdTick = 0;
        }
        if (hitNet) {
            graphics.setColor(255, 0, 0);
            graphics.drawString("GOAL!!!", 80, 100, 20);
        }
        graphics.setColor(0, 0, 255);
        if (isHobo) {
            graphics.drawString(" hobo", 85, 1, 20);
        } else {
            graphics.drawString("babby", 85, 1, 20);
        }
        for (int i = 0; i < 5; i++) {
            if (freeKickResults[i] == -1) {
                graphics.setColor(255, 0, 0);
                graphics.fillArc(120 + i * 9, 5, 8, 8, 0, 360);
            } else if (freeKickResults[i] == 1) {
                graphics.setColor(0, 255, 0);
                graphics.fillArc(120 + i * 9, 5, 8, 8, 0, 360);
            }
        }
        graphics.drawImage(powerImage, 1, 70, 20);
        if (selectStep == 0) {
            graphics.setColor(9140574);
            // During spot selection a guide line runs from the chosen spot toward the goal with
            // its distance label; only the three spot x values 20, 80 and 140 have a guide.
            switch (positionSprite.getX()) {
                case 20:
                    graphics.drawLine(30, 180, 85, 85);
                    graphics.drawString("30M", 15, 160, 20);
                    break;
                case 80:
                    graphics.drawLine(85, 190, 85, 85);
                    graphics.drawString("25M", 90, 160, 20);
                    break;
                case 140:
                    graphics.drawLine(140, 180, 85, 85);
                    graphics.drawString("30M", 130, 160, 20);
                    break;
                default:
                    break;
            }
        }
        if (selectStep == 1) {
            // The bar fills upward from y 130 in 10-pixel steps, redder-to-yellower as power
            // grows. Example: power 2 fills y 110 to 130. At power 3 the top 10-pixel step turns
            // green.
            graphics.setColor(245, 255, 7);
            graphics.fillRect(3, 81, 5, 50);
            graphics.setColor(255, 15 * power, 10 * power);
            graphics.fillRect(3, 80 + (50 - 10 * power), 5, 10 * power);
            if (power == 3) {
                graphics.setColor(0, 255, 0);
                graphics.fillRect(3, 100, 5, 10);
            }
        }
        switch (selectStep) {
            case 0:
                setFreeKickSpritesVisible(false);
                break;
            case 1:
                setFreeKickSpritesVisible(true);
                break;
            default:
                break;
        }
        // aimDirection -1, 0 and 1 put the crosshair at x 30, 80 and 130, across the goal mouth.
        crosshairSprite.setPosition(80 + 50 * aimDirection, 50);
        if (kickReady) {
            crosshairSprite.setVisible(false);
        }
        layers.paint(graphics, 0, 0);
        // The labels in the bottom corners sit over the soft keys: right restarts the session,
        // left opens the pause menu. passedStage only advances here from 1 to 2, so passing free
        // kicks before winning penalties does not count.
        if (freeKickRound == 5) {
            tallyFreeKick();
            graphics.setColor(255, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString("重玩", 130, 200, 20);
            graphics.drawString("返回", 5, 200, 20);
            if (trainingPassed) {
                if (passedStage == 1) {
                    passedStage = 2;
                    savePassedStage(recordStoreName);
                }
                drawPanel(graphics, 50, 130, 80, 30);
                graphics.setColor(0, 255, 0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                graphics.drawString("训练通过", 55, 135, 20);
            } else if (trainingFailed) {
                drawPanel(graphics, 50, 130, 80, 30);
                graphics.setColor(0, 255, 0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                graphics.drawString("重新来过", 55, 135, 20);
            }
        }
    }

    // ===================== Corner kick training =====================

    public void loadCornerRes() {
        // Same pattern as the other loaders: images on the first loading tick, sprites and layers
        // on every tick. Because the keeper row and attacker offsets are drawn inside this method,
        // each of the 21 calls draws them again and the last call decides the first round.
        try {
            switch (loadStep) {
                case 0:
                    cornerFieldImage = Image.createImage("/JQ/ballground.png");
                    cornerBallImage = Image.createImage("/JQ/ball.png");
                    if (isHobo) {
                        attackerImage = Image.createImage("/JQ/hoboattack.png");
                        cornerKeeperImage = Image.createImage("/JQ/xphgate.png");
                        kickerImage = Image.createImage("/hobo.png");
                    } else {
                        attackerImage = Image.createImage("/JQ/xphattack.png");
                        cornerKeeperImage = Image.createImage("/JQ/hobogate.png");
                        kickerImage = Image.createImage("/babby.png");
                    }
                    aimImage = Image.createImage("/JQ/direction.png");
                    cornerArrowImage = Image.createImage("/JQ/arrow.png");
                    cornerDoorImage = Image.createImage("/JQ/door.png");
                    adImage = Image.createImage("/ad.png");
                    audienceImage = Image.createImage("/audience.png");
                    headingImage = Image.createImage("/JQ/updown.png");
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("No image!FUCK!");
        }
        // abs(r % 3) + 1 gives 1 to 3 for any int, including negative draws; abs(r % 20) gives 0
        // to 19.
        int keeperSpot = Math.abs(random2.nextInt() % 3) + 1;
        int offset1 = Math.abs(random2.nextInt() % 20);
        int offset2 = Math.abs(random2.nextInt() % 20);
        int offset3 = Math.abs(random2.nextInt() % 20);
        cornerBallSprite = new Sprite(cornerBallImage, 9, 9);
        cornerBallSprite.setFrame(0);
        cornerBallSprite.setPosition(22, 197);
        aimSprite = new Sprite(aimImage, 30, 27);
        aimSprite.setPosition(24, 181);
        attacker1 = new Sprite(attackerImage, 32, 32);
        attacker1.setFrame(0);
        attacker1.setPosition(70 + offset1, 120);
        // Headers test this 10x10 box at (0, 5), not the whole 32x32 frame, against the ball's
        // pixels.
        attacker1.defineCollisionRectangle(0, 5, 10, 10);
        attacker2 = new Sprite(attackerImage, 32, 32);
        attacker2.setFrame(0);
        attacker2.setPosition(100 + offset2, 100);
        attacker2.defineCollisionRectangle(0, 5, 10, 10);
        attacker3 = new Sprite(attackerImage, 32, 32);
        attacker3.setFrame(0);
        attacker3.setPosition(130 + offset3, 80);
        attacker3.defineCollisionRectangle(0, 5, 10, 10);
        cornerDoorSprite = new Sprite(cornerDoorImage);
        cornerDoorSprite.setPosition(0, 60);
        // The keeper's 15x15 box at (10, 10) decides a catch on its own, because
        // checkCornerCollisions tests the keeper with pixel-level checks off.
        cornerKeeperSprite = new Sprite(cornerKeeperImage, 30, 30);
        cornerKeeperSprite.defineCollisionRectangle(10, 10, 15, 15);
        headingSprite = new Sprite(headingImage, 11, 11);
        headingSprite.setFrame(1);
        headingSprite.setVisible(false);
        audienceSprite = new Sprite(audienceImage, 176, 41);
        audienceSprite.setFrame(0);
        audienceSprite.setPosition(0, 0);
        leftAdSprite = new Sprite(adImage, 80, 15);
        leftAdSprite.setFrame(0);
        leftAdSprite.setPosition(15, 52);
        rightAdSprite = new Sprite(adImage, 80, 15);
        rightAdSprite.setFrame(2);
        rightAdSprite.setPosition(100, 52);
        kickerSprite = new Sprite(kickerImage, 16, 35);
        kickerSprite.setFrame(0);
        kickerSprite.defineCollisionRectangle(8, 25, 8, 8);
        kickerSprite.setPosition(8, 180);
        // Keeper rows: spot 1 at (60, 70), spot 2 at (48, 90), spot 3 at (41, 110).
        // cornerKeeperReact recognises the keeper by these three y values, so they must stay in
        // step with it.
        switch (keeperSpot) {
            case 1:
                cornerKeeperSprite.setPosition(60, 70);
                break;
            case 2:
                cornerKeeperSprite.setPosition(48, 90);
                break;
            case 3:
                cornerKeeperSprite.setPosition(41, 110);
                break;
            default:
                break;
        }
        cornerLayers = new LayerManager();
        cornerLayers.append(aimSprite);
        cornerLayers.append(headingSprite);
        cornerLayers.append(attacker1);
        cornerLayers.append(attacker2);
        cornerLayers.append(attacker3);
        cornerLayers.append(cornerKeeperSprite);
        cornerLayers.append(cornerDoorSprite);
        cornerLayers.append(kickerSprite);
        cornerLayers.append(cornerBallSprite);
        cornerLayers.append(audienceSprite);
        cornerLayers.append(leftAdSprite);
        cornerLayers.append(rightAdSprite);
    }

    /**
     * Clears one round's flags and cross state, draws a new keeper row and new attacker offsets
     * the same way loadCornerRes does, and puts the ball and kicker back at the corner. The aim
     * marker keeps swinging from where it was; cornerRound, the results and timerDelay are
     * advanced by the caller.
     */
    public void resetCornerRound() {
        musicStarted = false;
        spareFlagG = false;
        crossStarted = false;
        headerHeld = false;
        headerHit = false;
        spareFlagH = false;
        cornerGoal = false;
        keeperCaught = false;
        spareFlagI = false;
        spareFlagJ = false;
        keeperReacted = false;
        crossVx = 0;
        crossVy = 0;
        crossX = 0;
        crossY = 0;
        crossTick = 0;
        cornerKeeperSprite.setFrame(0);
        headingSprite.setFrame(1);
        switch (Math.abs(random2.nextInt() % 3) + 1) {
            case 1:
                cornerKeeperSprite.setPosition(60, 70);
                break;
            case 2:
                cornerKeeperSprite.setPosition(48, 90);
                break;
            case 3:
                cornerKeeperSprite.setPosition(41, 110);
                break;
            default:
                break;
        }
        int offset1 = Math.abs(random2.nextInt() % 20);
        int offset2 = Math.abs(random2.nextInt() % 20);
        int offset3 = Math.abs(random2.nextInt() % 20);
        attacker1.setPosition(70 + offset1, 120);
        attacker2.setPosition(100 + offset2, 100);
        attacker3.setPosition(130 + offset3, 80);
        cornerBallSprite.setFrame(0);
        cornerBallSprite.setPosition(22, 197);
        kickerSprite.setFrame(0);
        kickerSprite.setPosition(8, 180);
    }

    /**
     * A header counts only when the ball touches the targeted attacker while it shows its jump
     * frame 1, which needs fire held. A catch uses the keeper's box; a goal needs a pixel overlap
     * with the goal below y 40 and no catch.
     */
    public void checkCornerCollisions() {
        switch (aimSprite.getFrame() + 1) {
            case 1:
                if (cornerBallSprite.collidesWith(attacker1, true) && attacker1.getFrame() == 1) {
                    headerHit = true;
                }
                break;
            case 2:
                if (cornerBallSprite.collidesWith(attacker2, true) && attacker2.getFrame() == 1) {
                    headerHit = true;
                }
                break;
            case 3:
                if (cornerBallSprite.collidesWith(attacker3, true) && attacker3.getFrame() == 1) {
                    headerHit = true;
                }
                break;
            default:
                break;
        }
        if (cornerBallSprite.collidesWith(cornerKeeperSprite, false)) {
            keeperCaught = true;
        }
        if (cornerBallSprite.collidesWith(cornerDoorSprite, true) && !keeperCaught && cornerBallSprite.getY() > 40) {
            cornerGoal = true;
        }
    }

    /**
     * Same tally as tallyFreeKick over cornerResults: a positive total passes, a negative one
     * fails and zero sets neither. Example: two goals and three misses give -1, a fail.
     */
    public void tallyCorner() {
        int total = 0;
        for (int i = 0; i < 5; i++) {
            total += cornerResults[i];
        }
        if (total > 0) {
            cornerPassed = true;
        } else if (total < 0) {
            cornerFailed = true;
        }
    }

    /**
     * Runs on every tick and rewrites the current slot while an outcome holds. A miss is a catch,
     * a ball above y 60, or a headed ball below y 150; a cross nobody heads keeps rising until it
     * passes y 60. A miss is written second, so it wins over a goal.
     */
    public void recordCornerResult() {
        if (cornerGoal) {
            if (soundEnabled) {
                try {
                    if (!musicStarted && goalSound != null) {
                        goalSound.start();
                        musicStarted = true;
                    }
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            cornerResults[cornerRound] = 1;
        }
        if (keeperCaught || cornerBallSprite.getY() < 60 || headerHit && cornerBallSprite.getY() > 150) {
            if (soundEnabled) {
                try {
                    if (!musicStarted && failSound != null) {
                        failSound.start();
                        musicStarted = true;
                    }
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            cornerResults[cornerRound] = -1;
        }
    }

    // Moves the attacker horizontally towards the ball
    public void followBall(Sprite sprite, int step) {
        // Example: step 5 with the attacker at x 100 and the ball at 80 moves the attacker to 95;
        // equal x values leave it in place.
        if (crossStarted) {
            if (sprite.getX() > cornerBallSprite.getX()) {
                sprite.move(-step, 0);
            } else if (sprite.getX() < cornerBallSprite.getX()) {
                sprite.move(step, 0);
            }
        }
    }

    /**
     * Target 0 is the lowest attacker at y 120, 1 the middle at 100 and 2 the highest at 80. The
     * terms are relative: the loop multiplies them by FixedMath.toFixed of the tick count and
     * divides by 100000. Any other target leaves the previous terms.
     */
    public void setCrossVelocity(int target) {
        switch (target) {
            case 0:
                crossCurve = 35;
                crossVx = 500;
                crossVy = 300;
                break;
            case 1:
                crossCurve = 20;
                crossVx = 450;
                crossVy = 200;
                break;
            case 2:
                crossCurve = 30;
                crossVx = 600;
                crossVy = 250;
                break;
            default:
                break;
        }
    }

    // Lets the keeper react to the header depending on his spot, the target and the header direction
    public void cornerKeeperReact() {
        // chance is 0 to 3, so each case guarded by chance < 3 happens 3 times in 4.
        int chance = Math.abs(random2.nextInt() % 4);
        Math.abs(random2.nextInt() % 2);
        // The keeper reacts at most once per round, only after a header and only while it is on
        // one of its start rows at y 70, 90 or 110.
        if (cornerKeeperSprite.getY() <= 110 && cornerKeeperSprite.getY() >= 70 && headerHit && !keeperReacted) {
            switch (cornerKeeperSprite.getY()) {
                // Top row: the keeper drops 20 pixels with frame 5 when target and heading pair as
                // 0 with 2, 1 with 1, or 2 with 0; otherwise it shows frame 3 and stays.
                case 70:
                    if (aimSprite.getFrame() == 0) {
                        if (headingSprite.getFrame() == 2 && chance < 3) {
                            cornerKeeperSprite.setFrame(5);
                            cornerKeeperSprite.move(-5, 20);
                        } else {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        }
                    } else if (aimSprite.getFrame() == 1) {
                        if (headingSprite.getFrame() == 1 && chance < 3) {
                            cornerKeeperSprite.setFrame(5);
                            cornerKeeperSprite.move(-5, 20);
                        } else {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        }
                    } else if (aimSprite.getFrame() == 2) {
                        if (headingSprite.getFrame() == 0 && chance < 3) {
                            cornerKeeperSprite.setFrame(5);
                            cornerKeeperSprite.move(-5, 20);
                        } else {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        }
                    }
                    keeperReacted = true;
                    break;
                // Middle row: target 0 with heading 1 drops 30 pixels with frame 5; target 1 drops
                // 30 on heading 0, stays with frame 3 on heading 1 and jumps up-right with frame 1
                // on heading 2; target 2 with heading 1 jumps up-right with frame 5. When no case
                // matches, it still counts as reacted.
                case 90:
                    if (aimSprite.getFrame() == 0) {
                        if (headingSprite.getFrame() == 1 && chance < 3) {
                            cornerKeeperSprite.setFrame(5);
                            cornerKeeperSprite.move(-5, 30);
                        } else {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        }
                    } else if (aimSprite.getFrame() == 1) {
                        if (headingSprite.getFrame() == 0 && chance < 3) {
                            cornerKeeperSprite.setFrame(5);
                            cornerKeeperSprite.move(-5, 30);
                        } else if (headingSprite.getFrame() == 1 && chance < 3) {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        } else if (headingSprite.getFrame() == 2 && chance < 3) {
                            cornerKeeperSprite.setFrame(1);
                            cornerKeeperSprite.move(10, -18);
                        }
                    } else if (aimSprite.getFrame() == 2) {
                        if (headingSprite.getFrame() == 1 && chance < 3) {
                            cornerKeeperSprite.setFrame(5);
                            cornerKeeperSprite.move(10, -18);
                        } else {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        }
                    }
                    keeperReacted = true;
                    break;
                // Bottom row: the keeper jumps 5 right and 15 up with frame 1 when target and
                // heading pair as 0 with 2, 1 with 1, or 2 with 0; otherwise it shows frame 3 and
                // stays.
                case 110:
                    if (aimSprite.getFrame() == 0) {
                        if (headingSprite.getFrame() == 2 && chance < 3) {
                            cornerKeeperSprite.setFrame(1);
                            cornerKeeperSprite.move(5, -15);
                        } else {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        }
                    } else if (aimSprite.getFrame() == 1) {
                        if (headingSprite.getFrame() == 1 && chance < 3) {
                            cornerKeeperSprite.setFrame(1);
                            cornerKeeperSprite.move(5, -15);
                        } else {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        }
                    } else if (aimSprite.getFrame() == 2) {
                        if (headingSprite.getFrame() == 0 && chance < 3) {
                            cornerKeeperSprite.setFrame(1);
                            cornerKeeperSprite.move(5, -15);
                        } else {
                            cornerKeeperSprite.setFrame(3);
                            cornerKeeperSprite.move(0, 0);
                        }
                    }
                    keeperReacted = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws one corner frame: field, animations, attacker jump frames, the layer stack, the
     * heading marker and arrow at the target, goal text, the results row and, after five rounds,
     * the results panel.
     */
    public void paintCorner(Graphics graphics) {
        graphics.drawImage(cornerFieldImage, 0, 0, 20);
        if (++adTick > 5) {
            leftAdSprite.nextFrame();
            rightAdSprite.nextFrame();
            adTick = 0;
        }
        if (++crowdTick > 2) {
            audienceSprite.nextFrame();
            crowdTick = 0;
        }
        // Only the targeted attacker jumps while fire is held; releasing it puts all three back on
        // frame 0.
        if (headerHeld) {
            switch (aimSprite.getFrame() + 1) {
                case 1:
                    attacker1.setFrame(1);
                    break;
                case 2:
                    attacker2.setFrame(1);
                    break;
                case 3:
                    attacker3.setFrame(1);
                    break;
                default:
                    break;
            }
        } else {
            attacker1.setFrame(0);
            attacker2.setFrame(0);
            attacker3.setFrame(0);
        }
        cornerLayers.paint(graphics, 0, 0);
        // Once the cross starts, the heading marker sits 11 pixels left of the target and the
        // arrow above it, following the target as it moves.
        if (crossStarted) {
            switch (aimSprite.getFrame() + 1) {
                case 1:
                    headingSprite.setPosition(attacker1.getX() - 11, attacker1.getY() + 2);
                    graphics.drawImage(cornerArrowImage, attacker1.getX() + 12, attacker1.getY() - 10, 20);
                    break;
                case 2:
                    headingSprite.setPosition(attacker2.getX() - 11, attacker2.getY() + 2);
                    graphics.drawImage(cornerArrowImage, attacker2.getX() + 12, attacker2.getY() - 10, 20);
                    break;
                case 3:
                    headingSprite.setPosition(attacker3.getX() - 11, attacker3.getY() + 2);
                    graphics.drawImage(cornerArrowImage, attacker3.getX() + 12, attacker3.getY() - 10, 20);
                    break;
                default:
                    break;
            }
        }
        if (cornerGoal) {
            graphics.setColor(255, 0, 0);
            graphics.drawString("GOAL!!!", 80, 100, 20);
        }
        for (int i = 0; i < 5; i++) {
            if (cornerResults[i] == -1) {
                graphics.setColor(255, 0, 0);
                graphics.fillArc(120 + i * 9, 5, 8, 8, 0, 360);
            } else if (cornerResults[i] == 1) {
                graphics.setColor(0, 255, 0);
                graphics.fillArc(120 + i * 9, 5, 8, 8, 0, 360);
            }
        }
        // The labels in the bottom corners sit over the soft keys: right restarts the session,
        // left opens the pause menu. Corner results do not change passedStage.
        if (cornerRound == 5) {
            graphics.setColor(255, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString("重玩", 130, 200, 20);
            graphics.drawString("返回", 5, 200, 20);
            tallyCorner();
            if (cornerPassed) {
                drawPanel(graphics, 50, 130, 80, 30);
                graphics.setColor(0, 255, 0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                graphics.drawString("训练通过", 55, 135, 20);
            } else if (cornerFailed) {
                drawPanel(graphics, 50, 130, 80, 30);
                graphics.setColor(0, 255, 0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                graphics.drawString("重新来过", 55, 135, 20);
            }
        }
    }

    // ===================== Flow and resources =====================

    private void startThread() {
        // The null check makes a second call do nothing, so only one loop thread runs.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Frees the menu background and clears all session data before the mode and character screens,
     * so a new session starts with empty results and timerDelay at 4.
     */
    private void enterModeSelect() {
        freeMenuRes();
        resetGameData();
        gameState = stateModeSelect;
    }

    /**
     * Resets every mode's scores, round counters, flags and cursors at once. It touches no sprite,
     * image or record, and keeps gameMode and isHobo, so a restart from an end screen stays in the
     * same mode with the same figure. The name letters go back to 'A', character 65.
     */
    private void resetGameData() {
        timerDelay = 4;
        playerSideFlag = true;
        turnMarker = 1;
        keeperDx = 0;
        keeperDy = 0;
        keeperMoveChosen = false;
        shotChosen = false;
        playerResults = new int[]{-1, -1, -1, -1, -1};
        cpuResults = new int[]{-1, -1, -1, -1, -1};
        spareInt12 = 0;
        shotTicks = 0;
        random2 = new Random();
        tickCount = 0;
        shotDirection = 2;
        ballInPlay = false;
        ballSaved = false;
        goalScored = false;
        kickReady = false;
        spareFlagB = false;
        goalSettled = false;
        saveSettled = false;
        playerShotIndex = 0;
        cpuShotIndex = 0;
        power = 0;
        for (int i = 0; i < 5; i++) {
            freeKickResults[i] = 0;
        }
        freeKickRound = 0;
        powerFalling = false;
        spareFlagD = false;
        spareFlagE = false;
        spareFlagF = false;
        hitWall = false;
        hitKeeper = false;
        hitDoor = false;
        hitNet = false;
        deflectSet = false;
        trainingPassed = false;
        trainingFailed = false;
        scored = false;
        ballOut = false;
        selectStep = 0;
        aimDirection = 0;
        hitTicks = 0;
        spareInt12 = 0;
        spareAngle = 90;
        spareInt13 = 0;
        spareInt10 = 0;
        spareInt11 = 0;
        shotTick = 0;
        shadowTick = 0;
        flightTicks = 0;
        keeperReacted = false;
        spareFlagG = false;
        crossStarted = false;
        headerHeld = false;
        headerHit = false;
        spareFlagH = false;
        cornerGoal = false;
        keeperCaught = false;
        spareFlagI = false;
        spareFlagJ = false;
        cornerPassed = false;
        cornerFailed = false;
        crossVx = 0;
        crossVy = 0;
        crossX = 0;
        crossY = 0;
        crossTick = 0;
        for (int i = 0; i < 5; i++) {
            cornerResults[i] = 0;
        }
        cornerRound = 0;
        soundIndex = 0;
        pauseMenuIndex = 0;
        modeIndex = 0;
        nameThird = 'A';
        nameSecond = 'A';
        nameFirst = 'A';
        nameChar = 65;
        nameIndex = 0;
    }

    /**
     * Reloads the stored settings and progress, then goes straight to loading with the current
     * gameMode and isHobo.
     */
    private void continueGame() {
        freeMenuRes();
        resetGameData();
        loadRecords();
        gameState = stateLoading;
    }

    /**
     * Reads the splash images when absent, then the records and the menu images; a failure is
     * printed and skips the rest of the try block. loadRecords runs first so that hasRecords and
     * soundEnabled are known when loadMenuRes sets the cursors.
     */
    private void loadLogoRes() {
        try {
            if (logoImage == null) {
                logoImage = Image.createImage("/xtlogo.png");
            }
            if (welcomeImage == null) {
                welcomeImage = Image.createImage("/wel.png");
            }
            loadRecords();
            loadMenuRes();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ERROR at loadLogoRes():").append(e).toString());
        }
    }

    // Record 1: sound flag, record 2: ranking, record 3: passed stage
    private void loadRecords() {
        // Record 1 holds the sound flag, record 2 the five score-and-name pairs and record 3 the
        // passed stage. On an empty store the three are added in that order, and since a new store
        // numbers records from 1, they get ids 1, 2 and 3, which the save methods later overwrite
        // by id.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() > 0) {
                hasRecords = true;
                // Each record is read in the same field order it was written; ids other than 1, 2
                // and 3 are opened but not read.
                for (int id = 1; id < store.getNextRecordID(); id++) {
                    byte[] record = store.getRecord(id);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record, 0, record.length);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    if (id == 1) {
                        soundEnabled = dataStream.readBoolean();
                    }
                    if (id == 2) {
                        for (int i = 0; i < savedCount; i++) {
                            savedScores[i] = dataStream.readInt();
                            savedNames[i] = dataStream.readUTF();
                        }
                    }
                    if (id == 3) {
                        passedStage = dataStream.readInt();
                    }
                }
            } else {
                for (int id = 1; id <= 3; id++) {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                    if (id == 1) {
                        dataStream.writeBoolean(soundEnabled);
                    }
                    if (id == 2) {
                        for (int i = 0; i < savedCount; i++) {
                            savedScores[i] = 0;
                            savedNames[i] = "N/A";
                            dataStream.writeInt(savedScores[i]);
                            dataStream.writeUTF(savedNames[i]);
                        }
                    }
                    if (id == 3) {
                        dataStream.writeInt(passedStage);
                    }
                    dataStream.flush();
                    dataStream.close();
                    byte[] data = byteStream.toByteArray();
                    store.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e1) {
                }
            }
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes soundEnabled as one boolean into record 1, or adds it as the first record on an empty
     * store. It is called only from quitGame, so sound choices made in the menus are kept only
     * when the game is left through quit.
     */
    private void saveSoundSetting(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeBoolean(soundEnabled);
            dataStream.flush();
            dataStream.close();
            byte[] data = byteStream.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e1) {
                    System.out.println(new StringBuffer().append("closeRecordStroe fail!").append(e1).toString());
                }
            }
            System.out.println(new StringBuffer().append("Error:").append(e.getMessage()).toString());
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Error:").append(e.getMessage()).toString());
                }
            }
        }
    }

    /**
     * Called once the splash ends; the splash images are not needed again.
     */
    private void freeLogoRes() {
        logoImage = null;
        welcomeImage = null;
    }

    /**
     * Each image is read only while its field is null, so repeated returns to the menu reload only
     * what freeMenuRes or freeGameRes dropped.
     */
    private void loadMenuRes() {
        try {
            if (menuBackground == null) {
                menuBackground = Image.createImage("/menu.png");
            }
            if (arrowImage == null) {
                arrowImage = Image.createImage("/prenext.png");
            }
            if (okImage == null) {
                okImage = Image.createImage("/ok.png");
            }
            if (cursorImage == null) {
                cursorImage = Image.createImage("/guangbiao.png");
            }
            if (itemOff == null) {
                itemOff = Image.createImage("/weijihuo.png");
            }
            if (itemOn == null) {
                itemOn = Image.createImage("/jihuo.png");
            }
            if (menuFont == null) {
                menuFont = Image.createImage("/ziti5.png");
            }
            if (menuFontSelected == null) {
                menuFontSelected = Image.createImage("/ziti6.png");
            }
            if (voiceOnImage == null) {
                voiceOnImage = Image.createImage("/voice.png");
            }
            if (voiceOffImage == null) {
                voiceOffImage = Image.createImage("/novoice.png");
            }
            if (voiceBackground == null) {
                voiceBackground = Image.createImage("/voiceBG.png");
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        // Moves the cursor to the continue row when menuOrder contains it and records exist;
        // otherwise menuIndex keeps its last value.
        int index = 0;
        while (index < menuOrder.length) {
            if (menuOrder[index] != menuContinue) {
                index++;
                continue;
            }
            if (hasRecords) {
                menuIndex = index;
            }
            break;
        }
        menuAction = menuOrder[menuIndex];
        // Keeps the sound selection cursor on the row that matches the current setting.
        if (soundEnabled) {
            soundIndex = 0;
        } else {
            soundIndex = 1;
        }
    }

    /**
     * Drops only the menu background and asks for garbage collection; arrowImage and okImage stay
     * loaded because the mode select, pause and text screens still draw them.
     */
    private void freeMenuRes() {
        menuBackground = null;
        System.gc();
    }

    private void loadGameRes() {
        try {
            switch (loadStep) {
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Drops the image fields of all three modes and of the choice screen, so the next loader and
     * loadChoiceRes read their files again.
     */
    private void freeGameRes() {
        doorImage = null;
        netImage = null;
        adImage = null;
        audienceImage = null;
        upAdImage = null;
        upLightImage = null;
        directionImage = null;
        fieldImage = null;
        ballImage = null;
        ballShadowImage = null;
        kickerImage = null;
        keeperImage = null;
        babbyImage = null;
        hoboGateImage = null;
        wallImage = null;
        crosshairImage = null;
        positionImage = null;
        powerImage = null;
        spareImage3 = null;
        spareImage4 = null;
        spareImage1 = null;
        hohoImage = null;
        boboImage = null;
        choiceBackground = null;
        choiceImage = null;
        noChoiceImage = null;
        playerArrowImage = null;
        cornerFieldImage = null;
        cornerBallImage = null;
        attackerImage = null;
        spareImage5 = null;
        cornerKeeperImage = null;
        aimImage = null;
        cornerArrowImage = null;
        cornerDoorImage = null;
        headingImage = null;
    }

    /**
     * Saves the sound setting before releasing images and asking the MIDlet to exit.
     */
    private void quitGame() {
        saveSoundSetting(recordStoreName);
        freeGameRes();
        freeMenuRes();
        midlet.exitApp();
    }

    /**
     * Marks records as present, releases mode images, reloads the menu and clears both return
     * targets before showing the menu. Callers that stop the tune clear musicStarted first so the
     * menu state starts it again.
     */
    private void backToMenu() {
        hasRecords = true;
        try {
            freeGameRes();
            System.gc();
            Thread.sleep(0L);
        } catch (InterruptedException e) {
            System.out.println("freeGameRes() fail!");
        }
        loadMenuRes();
        returnState = -1;
        pendingState = -1;
        gameState = stateMenu;
    }

    /**
     * Nothing happens on return to the screen, so after hideNotify the paused panel stays until
     * '*' is pressed.
     */
    protected void showNotify() {
    }

    /**
     * Called when the canvas leaves the screen; with appState 0 the loop skips all game logic and
     * paint shows the paused panel.
     */
    protected void hideNotify() {
        appState = 0;
    }

    // ===================== Game loop =====================

    public void run() {
        // aimTick counts ticks between aim marker steps in corners. randomValue is shared by all
        // three modes: penalties and free kicks overwrite it with new draws, and the corner catch
        // rebound reads whatever value it last held.
        int aimTick = 0;
        int randomValue = Math.abs(random2.nextInt() % 20);
        while (true) {
            switch (appState) {
                case 1:
                    switch (gameState) {
                        case stateLoading:
                            if (gameMode == modePenalty) {
                                loadPenaltyRes();
                            } else if (gameMode == modeFreeKick) {
                                loadFreeKickRes();
                            } else if (gameMode == modeCorner) {
                                loadCornerRes();
                            }
                            // The loader runs once for each loadStep from 0 to 20, 21 calls in
                            // all, about two seconds; the switch to play follows the call made
                            // with 20. Clearing musicStarted, which the menu tune had set, lets
                            // the first round's goal or fail sound play.
                            if (loadStep++ == 20) {
                                gameState = stateGame;
                                loadStep = 0;
                                musicStarted = false;
                            }
                            break;
                        case stateSplash:
                            // The tick after splashTick reaches 50 moves to the menu, about five
                            // seconds at 100 ms per tick; any key jumps straight to that point.
                            if (splashTick++ >= 50) {
                                gameState = stateMenu;
                                freeLogoRes();
                                System.gc();
                                splashTick = 0;
                            }
                            break;
                        case stateMenu:
                            // musicStarted is shared by the menu tune and the goal and fail
                            // sounds. The end of loading and each round reset clear it so one
                            // effect plays per round, and the paths back to the menu clear it so
                            // the tune restarts from the beginning.
                            if (soundEnabled && !musicStarted && startSound != null) {
                                try {
                                    startSound.setMediaTime(0L);
                                    startSound.start();
                                } catch (MediaException e) {
                                    e.printStackTrace();
                                }
                                musicStarted = true;
                            }
                            break;
                        case stateGame:
                            if (gameMode == modeCorner) {
                                checkCornerCollisions();
                                if (crossStarted) {
                                    if (!headerHit && !cornerGoal && !keeperCaught) {
                                        setCrossVelocity(aimSprite.getFrame());
                                        // The cross leaves the corner spot at (22, 197): x grows
                                        // with crossVx and is pulled back by crossCurve times the
                                        // squared tick count, while y rises steadily with crossVy.
                                        // All three are scaled by FixedMath.toFixed and divided by
                                        // 100000, so only their ratios shape the arc.
                                        crossX = 22 + crossVx * FixedMath.toFixed(crossTick) / 100000
                                                - crossCurve * FixedMath.toFixed(crossTick * crossTick) / 100000;
                                        crossY = 197 - crossVy * FixedMath.toFixed(crossTick) / 100000;
                                        // The ball frame follows height on screen: frame 0 below y
                                        // 150, 1 down to 111, 2 down to 61 and 3 above. Example:
                                        // crossY 120 gives frame 1.
                                        if (crossY > 150) {
                                            cornerBallSprite.setFrame(0);
                                        } else if (crossY > 110) {
                                            cornerBallSprite.setFrame(1);
                                        } else if (crossY > 60) {
                                            cornerBallSprite.setFrame(2);
                                        } else {
                                            cornerBallSprite.setFrame(3);
                                        }
                                        cornerBallSprite.setPosition(crossX, crossY);
                                        crossTick++;
                                        crossCurve--;
                                    } else if (headerHit) {
                                        // After a header the ball flies 15 pixels left per tick;
                                        // heading frame 1 goes straight, frame 0 drifts down 3 to
                                        // 10 pixels and frame 2 up 3 to 5 pixels, depending on the
                                        // target.
                                        if (!cornerGoal) {
                                            switch (headingSprite.getFrame()) {
                                                case 0:
                                                    if (aimSprite.getFrame() == 1) {
                                                        cornerBallSprite.move(-15, 4);
                                                        break;
                                                    }
                                                    if (aimSprite.getFrame() == 0) {
                                                        cornerBallSprite.move(-15, 10);
                                                        break;
                                                    }
                                                    cornerBallSprite.move(-15, 3);
                                                    break;
                                                case 1:
                                                    cornerBallSprite.move(-15, 0);
                                                    break;
                                                case 2:
                                                    if (aimSprite.getFrame() == 0) {
                                                        cornerBallSprite.move(-15, -5);
                                                        break;
                                                    }
                                                    if (aimSprite.getFrame() == 1) {
                                                        cornerBallSprite.move(-15, -5);
                                                        break;
                                                    }
                                                    cornerBallSprite.move(-15, -3);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            cornerBallSprite.move(0, 0);
                                        }
                                    }
                                    // After a catch the ball is pushed 25 pixels right per tick
                                    // with a vertical step of 10 - randomValue; with the loop's
                                    // starting value of 0 to 19 that lies between 10 down and 9
                                    // up.
                                    if (keeperCaught && !cornerGoal) {
                                        cornerBallSprite.move(25, 10 - randomValue);
                                    }
                                }
                                aimTick++;
                                // The aim marker steps once every timerDelay + 1 ticks. In the
                                // first corner round that is every 5 ticks, half a second. It gets
                                // one tick faster per finished round and steps on every tick once
                                // timerDelay reaches 0. timerDelay is shared with the free-kick
                                // power bar and goes back to 4 only in resetGameData.
                                if (aimTick > timerDelay) {
                                    // Swing the aim marker back and forth until the cross is taken
                                    if (!crossStarted) {
                                        // The marker turns at frames 0 and 2, so it swings 0, 1,
                                        // 2, 1, 0 and stops on the target frame when the cross
                                        // starts.
                                        if (aimSprite.getFrame() == 0) {
                                            aimForward = true;
                                        } else if (aimSprite.getFrame() == 2) {
                                            aimForward = false;
                                        }
                                        if (aimForward) {
                                            aimSprite.nextFrame();
                                        } else {
                                            aimSprite.prevFrame();
                                        }
                                    }
                                    aimTick = 0;
                                }
                                // The target runs toward the ball only while it is between y 100
                                // and 160 and before any header or goal, 5 pixels per tick.
                                if (!headerHit && cornerBallSprite.getY() < 160 && !cornerGoal
                                        && cornerBallSprite.getY() > 100) {
                                    switch (aimSprite.getFrame() + 1) {
                                        case 1:
                                            followBall(attacker1, 5);
                                            break;
                                        case 2:
                                            followBall(attacker2, 5);
                                            break;
                                        case 3:
                                            followBall(attacker3, 5);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // cornerKeeperReact acts once after a header; recordCornerResult
                                // rewrites the current slot on every tick while an outcome holds.
                                cornerKeeperReact();
                                recordCornerResult();
                                break;
                            }
                            if (gameMode == modeFreeKick) {
                                // Before the kick the keeper shuffles 1 pixel at random while its
                                // x is 61 to 99 and toggles frames 0 and 1, using a fresh 1 to 3
                                // draw each tick.
                                if (selectStep == 1 && !kickReady) {
                                    randomValue = Math.abs(random2.nextInt() % 3) + 1;
                                    if (keeperSprite.getX() > 60 && keeperSprite.getX() < 100) {
                                        switch (randomValue) {
                                            case 1:
                                                keeperSprite.move(-1, 0);
                                                break;
                                            case 2:
                                                keeperSprite.move(0, 0);
                                                break;
                                            case 3:
                                                keeperSprite.move(1, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    if (keeperSprite.getFrame() == 0) {
                                        keeperSprite.setFrame(1);
                                    } else if (keeperSprite.getFrame() == 1) {
                                        keeperSprite.setFrame(0);
                                    }
                                }
                                // After fire and until contact the wall animates and the kicker
                                // runs up one pixel per tick: diagonally right from the left spot,
                                // straight from the centre and diagonally left from the right
                                // spot.
                                if (kickReady && !ballInPlay) {
                                    wallSprite.nextFrame();
                                    switch (kickSpot) {
                                        case 1:
                                            kickerSprite.move(1, -1);
                                            kickerSprite.nextFrame();
                                            break;
                                        case 2:
                                            kickerSprite.move(0, -1);
                                            kickerSprite.nextFrame();
                                            break;
                                        case 3:
                                            kickerSprite.move(-1, -1);
                                            kickerSprite.nextFrame();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The velocity is recomputed every tick from the current power and
                                // aim. It therefore tracks the power bar and the aim keys until
                                // the kick freezes both.
                                setFreeKickVelocity(aimDirection, power);
                                // Contact between the kicker's foot box and the ball starts the
                                // flight and sets the kick frame 3.
                                if (kickerSprite.collidesWith(ballSprite, true)) {
                                    ballInPlay = true;
                                    kickerSprite.setFrame(3);
                                }
                                if (ballInPlay) {
                                    if (!keeperMoved) {
                                        setFreeKeeperDive(aimDirection);
                                        keeperMoved = true;
                                    }
                                    // The keeper keeps diving only while its x stays 31 to 119 and
                                    // no outcome is known; once the ball is out, scored or saved
                                    // it shows frame 0.
                                    if (keeperSprite.getX() > 30 && keeperSprite.getX() < 120 && !hitNet && !hitKeeper
                                            && !ballOut && !hitWall) {
                                        keeperSprite.nextFrame();
                                        keeperSprite.move(freeKeeperDx, 0);
                                    }
                                    if (ballOut || scored || hitKeeper) {
                                        keeperSprite.setFrame(0);
                                    }
                                }
                                // hitNet is set by the collision rules first, so
                                // checkFreeKickOutAndGoal can turn it into scored on the same
                                // tick.
                                checkFreeKickCollisions();
                                checkFreeKickOutAndGoal();
                                // Goal sound once per round and a single-tick net flash, as in
                                // penalties.
                                if (hitNet) {
                                    if (soundEnabled) {
                                        try {
                                            if (!musicStarted && goalSound != null) {
                                                goalSound.start();
                                                musicStarted = true;
                                            }
                                        } catch (MediaException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (!goalFlashed) {
                                        netSprite.setFrame(0);
                                        goalFlashed = true;
                                    } else {
                                        netSprite.setFrame(1);
                                    }
                                }
                                if (ballInPlay && !hitKeeper && !hitWall && !hitDoor) {
                                    // Curved flight path in fixed point
                                    ballX = positionSprite.getX() + freeKickVx * FixedMath.toFixed(shotTick) / 100000
                                            - curve * FixedMath.toFixed(shotTick * shotTick) / 100000;
                                    // The ball starts from the spot marker's x and y 190 and rises
                                    // by freeKickVy per scaled tick; the extra term uses
                                    // curveFactor and curveStart.
                                    ballY = 190 - freeKickVy * FixedMath.toFixed(shotTick) / 100000
                                            + curveFactor * FixedMath.toFixed((shotTick - curveStart) * (shotTick - curveStart)) / 100000;
                                    flightTicks += 10;
                                    if (!scored) {
                                        // The formula drives the ball for 20 + power ticks, for
                                        // example 24 at power 4; afterwards the ball drops 3
                                        // pixels per tick until y 130 and then rests with the
                                        // shadow just below it.
                                        if (shotTick < 20 + power) {
                                            ballSprite.setPosition(ballX, ballY);
                                            // At power 0 or 1 the shadow stays just below the
                                            // ball; stronger shots let it fall 2 more pixels per
                                            // tick, for example 25 pixels below at shadowTick 10,
                                            // which shows the ball rising.
                                            if (power < 2) {
                                                shadowSprite.setPosition(ballX + 2, ballY + 5);
                                            } else {
                                                shadowSprite.setPosition(ballX + 2, ballY + 5 + shadowTick * 2);
                                            }
                                        } else if (ballSprite.getY() < 130) {
                                            ballSprite.move(0, 3);
                                            shadowSprite.move(0, 2);
                                        } else {
                                            ballSprite.move(0, 0);
                                            shadowSprite.setPosition(ballSprite.getX() + 2, ballSprite.getY() + 5);
                                        }
                                        shotTick++;
                                        shadowTick++;
                                    } else if (ballSprite.getY() < 60) {
                                        // After a goal the ball drops 3 pixels per tick inside the
                                        // net until y 60, then rests.
                                        ballSprite.move(0, 3);
                                        shadowSprite.move(0, 2);
                                    } else {
                                        ballSprite.move(0, 0);
                                        shadowSprite.setPosition(ballSprite.getX() + 2, ballSprite.getY() + 5);
                                    }
                                } else if (hitKeeper) {
                                    if (!deflectSet) {
                                        // The rebound's sideways step is drawn once as 5 - abs(r %
                                        // 10), between -4 and 5 pixels per tick; a straight shot
                                        // ignores it and drops straight down.
                                        randomValue = 5 - Math.abs(random2.nextInt() % 10);
                                        deflectSet = true;
                                    }
                                    // The rebound moves 1 pixel down per tick while hitTicks runs
                                    // 1 to 29, then the ball stops.
                                    if (++hitTicks < 30) {
                                        if (aimDirection == 0) {
                                            ballSprite.move(0, 1);
                                            shadowSprite.setPosition(ballSprite.getX() + 3, ballSprite.getY() + 5);
                                        } else {
                                            ballSprite.move(randomValue, 1);
                                            shadowSprite.setPosition(ballSprite.getX() + 3, ballSprite.getY() + 5);
                                        }
                                    }
                                } else if (hitDoor) {
                                    // A post hit pushes the ball 10 pixels per tick away from the
                                    // goal: outward past a post at x 30 or 130, or upward above y
                                    // 30.
                                    if (ballSprite.getX() < 30) {
                                        ballSprite.move(-10, 0);
                                    } else if (ballSprite.getX() > 130) {
                                        ballSprite.move(10, 0);
                                    } else if (ballSprite.getY() < 30) {
                                        ballSprite.move(0, -10);
                                    }
                                    shadowSprite.setPosition(ballSprite.getX(), ballSprite.getY() + 50);
                                } else if (hitWall) {
                                    // A wall hit rebounds the same way as a keeper hit, with its
                                    // own drift draw.
                                    if (!deflectSet) {
                                        randomValue = 5 - Math.abs(random2.nextInt() % 10);
                                        deflectSet = true;
                                    }
                                    if (++hitTicks < 30) {
                                        if (aimDirection == 0) {
                                            ballSprite.move(0, 1);
                                            shadowSprite.setPosition(ballSprite.getX() + 3, ballSprite.getY() + 5);
                                        } else {
                                            ballSprite.move(randomValue, 1);
                                            shadowSprite.setPosition(ballSprite.getX() + 3, ballSprite.getY() + 5);
                                        }
                                    }
                                }
                                // Power bar goes up to 5 and back down until the kick
                                if (power == 0) {
                                    // The two checks reverse the sweep at 0 and 5.
                                    powerFalling = false;
                                }
                                if (power == 5) {
                                    powerFalling = true;
                                }
                                // The power bar steps once every timerDelay - 1 ticks. timerDelay
                                // starts at 4 and each finished free-kick or corner round takes
                                // one off. So the bar moves every 3 ticks in the first round,
                                // every 2 ticks in the second, and on every tick from the third.
                                // At the start a full sweep from 0 up to 5 and back down takes 30
                                // ticks, about three seconds.
                                if (++powerTick > timerDelay - 2) {
                                    // Power only changes before fire and before contact, so the
                                    // level at the moment fire was pressed is the one the kick
                                    // uses.
                                    if (!kickReady && !ballInPlay) {
                                        if (powerFalling) {
                                            power--;
                                        } else {
                                            power++;
                                        }
                                    }
                                    powerTick = 0;
                                }
                                // Runs every tick, after all outcome flags for this tick are set.
                                recordFreeKickResult();
                                break;
                            }
                            if (gameMode == modePenalty) {
                                // A fresh 1 to 3 draw each tick drives the keeper's pre-kick
                                // shuffle and, on the first tick of a round, the computer's dive
                                // or shot.
                                randomValue = Math.abs(random2.nextInt() % 3) + 1;
                                // Until fire, the keeper shown this turn shuffles 1 pixel at
                                // random and toggles frames 0 and 1; keeperSprite moves only while
                                // its x is 61 to 99 and hoboGateSprite only while it is 61 to 79.
                                if (!kickReady && !ballInPlay && !ballSaved) {
                                    if (isHobo) {
                                        if (playerSideFlag) {
                                            if (keeperSprite.getX() > 60 && keeperSprite.getX() < 100) {
                                                switch (randomValue) {
                                                    case 1:
                                                        keeperSprite.move(-1, 0);
                                                        break;
                                                    case 2:
                                                        keeperSprite.move(0, 0);
                                                        break;
                                                    case 3:
                                                        keeperSprite.move(1, 0);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            if (keeperSprite.getFrame() == 0) {
                                                keeperSprite.setFrame(1);
                                            } else if (keeperSprite.getFrame() == 1) {
                                                keeperSprite.setFrame(0);
                                            }
                                        } else {
                                            if (hoboGateSprite.getX() > 60 && hoboGateSprite.getX() < 80) {
                                                switch (randomValue) {
                                                    case 1:
                                                        hoboGateSprite.move(-1, 0);
                                                        break;
                                                    case 2:
                                                        hoboGateSprite.move(0, 0);
                                                        break;
                                                    case 3:
                                                        hoboGateSprite.move(1, 0);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            if (hoboGateSprite.getFrame() == 0) {
                                                hoboGateSprite.setFrame(1);
                                            } else if (hoboGateSprite.getFrame() == 1) {
                                                hoboGateSprite.setFrame(0);
                                            }
                                        }
                                    } else if (!playerSideFlag) {
                                        if (keeperSprite.getX() > 60 && keeperSprite.getX() < 100) {
                                            switch (randomValue) {
                                                case 1:
                                                    keeperSprite.move(-1, 0);
                                                    break;
                                                case 2:
                                                    keeperSprite.move(0, 0);
                                                    break;
                                                case 3:
                                                    keeperSprite.move(1, 0);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        if (keeperSprite.getFrame() == 0) {
                                            keeperSprite.setFrame(1);
                                        } else if (keeperSprite.getFrame() == 1) {
                                            keeperSprite.setFrame(0);
                                        }
                                    } else {
                                        if (hoboGateSprite.getX() > 60 && hoboGateSprite.getX() < 80) {
                                            switch (randomValue) {
                                                case 1:
                                                    hoboGateSprite.move(-1, 0);
                                                    break;
                                                case 2:
                                                    hoboGateSprite.move(0, 0);
                                                    break;
                                                case 3:
                                                    hoboGateSprite.move(1, 0);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        if (hoboGateSprite.getFrame() == 0) {
                                            hoboGateSprite.setFrame(1);
                                        } else if (hoboGateSprite.getFrame() == 1) {
                                            hoboGateSprite.setFrame(0);
                                        }
                                    }
                                }
                                // After fire the kicker shown this turn walks up and right one
                                // pixel per tick, animating, until its feet touch the ball. Fire
                                // starts the run-up on the computer's kicking turn too.
                                if (kickReady && !ballInPlay) {
                                    if (isHobo) {
                                        if (playerSideFlag) {
                                            kickerSprite.move(1, -1);
                                            kickerSprite.nextFrame();
                                        } else {
                                            babbySprite.move(1, -1);
                                            babbySprite.nextFrame();
                                        }
                                    } else if (!playerSideFlag) {
                                        kickerSprite.move(1, -1);
                                        kickerSprite.nextFrame();
                                    } else {
                                        babbySprite.move(1, -1);
                                        babbySprite.nextFrame();
                                    }
                                }
                                // Both kickers and both keepers are tested; only the pair on
                                // screen can collide. Contact sets kick frame 3 on both kicker
                                // sprites.
                                if (kickerSprite.collidesWith(ballSprite, true) || babbySprite.collidesWith(ballSprite, true)) {
                                    ballInPlay = true;
                                    kickerSprite.setFrame(3);
                                    babbySprite.setFrame(3);
                                }
                                // Touching either keeper counts as a save; from then the ball
                                // rebounds instead of flying on.
                                if (keeperSprite.collidesWith(ballSprite, true) || hoboGateSprite.collidesWith(ballSprite, true)) {
                                    ballSaved = true;
                                }
                                // The player kicks on their turn and the keeper dives at random; otherwise the reverse
                                if (playerSideFlag) {
                                    // This runs on every tick of the player's turn, so the shot
                                    // follows the last direction key until the kick. The keys stop
                                    // changing shotDirection once kickReady is set.
                                    setShotDirection(shotDirection);
                                    // The computer's dive is drawn once per round on the first
                                    // tick, before the kick, and only played out once the ball is
                                    // in flight.
                                    if (!keeperMoveChosen) {
                                        setKeeperDive(randomValue);
                                    }
                                } else {
                                    // On the computer's kick its direction is drawn once per
                                    // round; the player's dive is applied on each tick while the
                                    // arrow is shown.
                                    if (!shotChosen) {
                                        setShotDirection(randomValue);
                                    }
                                    if (directionSprite.isVisible()) {
                                        setKeeperDive(arrowDirection);
                                    }
                                }
                                checkPenaltyGoal();
                                // During flight the keeper glides keeperDx per tick while its x is
                                // 26 to 124; goalSettled shows position 1 and saveSettled position
                                // 0 of its current sequence.
                                if (ballInPlay) {
                                    if (isHobo) {
                                        if (playerSideFlag) {
                                            if (keeperSprite.getX() < 125 && keeperSprite.getX() > 25) {
                                                keeperSprite.move(keeperDx, 0);
                                                keeperSprite.nextFrame();
                                            } else {
                                                keeperSprite.move(0, 0);
                                            }
                                            if (goalSettled) {
                                                keeperSprite.setFrame(1);
                                            }
                                            if (saveSettled) {
                                                keeperSprite.setFrame(0);
                                            }
                                        } else {
                                            if (hoboGateSprite.getX() < 125 && hoboGateSprite.getX() > 25) {
                                                hoboGateSprite.move(keeperDx, 0);
                                                hoboGateSprite.nextFrame();
                                            } else {
                                                hoboGateSprite.move(0, 0);
                                            }
                                            if (goalSettled) {
                                                hoboGateSprite.setFrame(1);
                                            }
                                            if (saveSettled) {
                                                hoboGateSprite.setFrame(0);
                                            }
                                        }
                                    } else if (!playerSideFlag) {
                                        if (keeperSprite.getX() < 125 && keeperSprite.getX() > 25) {
                                            keeperSprite.move(keeperDx, 0);
                                            keeperSprite.nextFrame();
                                        } else {
                                            keeperSprite.move(0, 0);
                                        }
                                        if (goalSettled) {
                                            keeperSprite.setFrame(1);
                                        }
                                        if (saveSettled) {
                                            keeperSprite.setFrame(0);
                                        }
                                    } else {
                                        if (hoboGateSprite.getX() < 125 && hoboGateSprite.getX() > 25) {
                                            hoboGateSprite.move(keeperDx, 0);
                                            hoboGateSprite.nextFrame();
                                        } else {
                                            hoboGateSprite.move(0, 0);
                                        }
                                        if (goalSettled) {
                                            hoboGateSprite.setFrame(1);
                                        }
                                        if (saveSettled) {
                                            hoboGateSprite.setFrame(0);
                                        }
                                    }
                                    if (goalScored) {
                                        if (soundEnabled) {
                                            try {
                                                if (!musicStarted && goalSound != null) {
                                                    goalSound.start();
                                                    musicStarted = true;
                                                }
                                            } catch (MediaException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // After a goal the ball sinks inside the net to y 130, 4
                                        // pixels per tick for a centre shot and 2 for a side shot,
                                        // then 0 is written to the shooting side's slot and fire
                                        // can close the round.
                                        if (ballSprite.getY() < 130) {
                                            if (shotDirection == 2) {
                                                ballSprite.move(0, 4);
                                                shadowSprite.move(0, 3);
                                            } else {
                                                ballSprite.move(0, 2);
                                                shadowSprite.move(0, 1);
                                            }
                                        } else {
                                            goalSettled = true;
                                            if (playerSideFlag) {
                                                playerResults[playerShotIndex] = 0;
                                            } else {
                                                cpuResults[cpuShotIndex] = 0;
                                            }
                                            ballSprite.move(0, 0);
                                            shadowSprite.setPosition(ballSprite.getX() + 1, ballSprite.getY() + 1);
                                        }
                                    } else if (!ballSaved) {
                                        // Screen y grows downwards, so dy is negated to move the
                                        // ball up the screen towards the goal. The shadow uses the
                                        // slower shadowDy.
                                        ballSprite.move(FixedMath.toInt(shotDx), -FixedMath.toInt(shotDy));
                                        shadowSprite.move(FixedMath.toInt(shotDx), -FixedMath.toInt(shadowDy));
                                    } else {
                                        // The fail sound plays once per round, guarded by
                                        // musicStarted.
                                        if (soundEnabled) {
                                            try {
                                                if (!musicStarted && failSound != null) {
                                                    failSound.start();
                                                    musicStarted = true;
                                                }
                                            } catch (MediaException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The rebound runs while shotTicks counts 0 to 8; on the
                                        // next tick the speeds are zeroed, the miss (1) is written
                                        // and saveSettled is set, so later moves keep the ball in
                                        // place. Its vertical step is -toInt(-shotDy), the
                                        // opposite sign of the flight step.
                                        if (shotTicks > 8) {
                                            shotDx = 0;
                                            shotDy = 0;
                                            kickReady = false;
                                            saveSettled = true;
                                            if (playerSideFlag) {
                                                playerResults[playerShotIndex] = 1;
                                            } else {
                                                cpuResults[cpuShotIndex] = 1;
                                            }
                                        }
                                        ballSprite.move(FixedMath.toInt(shotDx), -FixedMath.toInt(-shotDy));
                                        shadowSprite.setPosition(ballSprite.getX() + 1, ballSprite.getY() + 1);
                                        shotTicks++;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Each pass repaints and sleeps 100 ms, giving roughly the ten ticks per second the
            // timing in this loop assumes; yield then lets other threads run.
            this.repaint();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                System.out.println(new StringBuffer().append("run gameState").append(e).toString());
            }
            Thread.yield();
        }
    }

    /**
     * Picks the drawing routine from appState and gameState. Several routines also advance
     * animation counters, sprite frames or the checkerboard offset, so those animations move with
     * each repaint.
     */
    public void paint(Graphics graphics) {
        switch (appState) {
            case 0:
                paintPaused(graphics);
                break;
            case 1:
                switch (gameState) {
                    case stateLoading:
                        try {
                            // The menu tune is stopped on every repaint of the loading screen, so
                            // it is silent during loading and play.
                            if (startSound != null) {
                                startSound.stop();
                            }
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        paintLoading(graphics);
                        break;
                    case stateSplash:
                        paintSplash(graphics);
                        break;
                    case stateMenu:
                        paintMenu(graphics);
                        break;
                    case stateSoundMenu:
                        paintSoundMenu(graphics);
                        break;
                    case stateHelp:
                        paintHelp(graphics);
                        break;
                    case stateSoundSelect:
                        paintSoundSelect(graphics);
                        break;
                    case stateGame:
                        if (gameMode == modePenalty) {
                            paintPenalty(graphics);
                        } else if (gameMode == modeFreeKick) {
                            paintFreeKick(graphics);
                        } else if (gameMode == modeCorner) {
                            paintCorner(graphics);
                        }
                        drawExtras(0, 1);
                        break;
                    case statePauseMenu:
                        paintPauseMenu(graphics);
                        break;
                    case stateAbout:
                        paintAbout(graphics);
                        break;
                    case stateModeSelect:
                        paintModeSelect(graphics);
                        break;
                    case stateChoice:
                        // Called on every repaint of the choice screen, but it reads each image
                        // only while its field is null, so only the first frame after a
                        // freeGameRes loads anything.
                        loadChoiceRes();
                        paintChoice(graphics);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a key press for the current screen on the event thread, alongside the loop thread.
     * Most handlers set flags, indexes or gameState that the loop and paint pick up on their next
     * pass.
     */
    protected void keyPressed(int keyCode) {
        switch (appState) {
            case 0:
                // 42 is the '*' key code, the only way off the paused screen.
                if (keyCode == 42) {
                    appState = 1;
                }
                break;
            case 1:
                switch (gameState) {
                    case stateSplash:
                        if (splashTick < 50) {
                            splashTick = 50;
                        }
                        break;
                    case stateMenu:
                        handleMenuKey(keyCode);
                        break;
                    case stateSoundMenu:
                        // Left soft, fire or 5 flip the sound flag; the change is saved only if
                        // the game is left through quit.
                        if (keyCode == keyLeftSoft || keyCode == keyFire || keyCode == KEY_NUM5) {
                            soundEnabled = !soundEnabled;
                        }
                        if (keyCode == keyRightSoft) {
                            gameState = returnState;
                        }
                        break;
                    case stateHelp:
                        // Down scrolls while the list, counted at lineHeight per line, would still
                        // reach below listBottom. Example on a 208-pixel screen: twelve lines give
                        // 240, so from 30 down works five times, stopping at -70.
                        if ((keyCode == keyDown || keyCode == KEY_NUM8) && helpScroll + lineHeight * helpLines.length > listBottom) {
                            helpScroll -= lineHeight;
                        }
                        if ((keyCode == keyUp || keyCode == KEY_NUM2) && helpScroll < scrollTop) {
                            helpScroll += lineHeight;
                            if (helpScroll > scrollTop) {
                                helpScroll = scrollTop;
                            }
                        }
                        if (keyCode == keyRightSoft) {
                            gameState = returnState;
                        }
                        // Runs on every key here: if help was opened from the pause menu, the
                        // pause menu's return target is restored; from the main menu pendingState
                        // is -1 and nothing changes.
                        if (pendingState != -1) {
                            returnState = pendingState;
                        }
                        break;
                    case stateSoundSelect:
                        // Up and down wrap between the two rows.
                        if ((keyCode == keyUp || keyCode == KEY_NUM2) && --soundIndex < 0) {
                            soundIndex = 1;
                        }
                        if ((keyCode == keyDown || keyCode == KEY_NUM8) && ++soundIndex > 1) {
                            soundIndex = 0;
                        }
                        // Only left soft, fire and 5 confirm; other keys stop after moving the
                        // cursor.
                        if (keyCode != keyLeftSoft && keyCode != keyFire && keyCode != KEY_NUM5) {
                            break;
                        }
                        if (soundIndex == 0) {
                            soundEnabled = true;
                        } else {
                            soundEnabled = false;
                        }
                        try {
                            if (startSound != null) {
                                startSound.stop();
                            }
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        // With musicStarted cleared after the stop, the menu state restarts the
                        // tune from the beginning when sound is on.
                        musicStarted = false;
                        backToMenu();
                        break;
                    case stateGame:
                        // Left soft opens the pause menu in any mode, even mid-shot; the game does
                        // not advance while it is open.
                        if (keyCode == keyLeftSoft) {
                            gameState = statePauseMenu;
                            returnState = stateGame;
                        }
                        // Right soft on a finished session in any mode clears all scores and
                        // rounds for a new five-round session.
                        if (keyCode == keyRightSoft && (cpuShotIndex == 5 || freeKickRound == 5 || cornerRound == 5)) {
                            resetGameData();
                        }
                        if (gameMode == modePenalty) {
                            // Fire has two roles. Before a result it commits the kick, on both
                            // sides' turns, as long as the ball has not been struck; after a
                            // result it closes the round for the side that played and
                            // resetPenaltyRound flips sides. At cpuShotIndex 5 it does nothing.
                            if ((keyCode == keyFire || keyCode == KEY_NUM5) && cpuShotIndex <= 4) {
                                if (!goalSettled && !saveSettled) {
                                    if (!ballInPlay) {
                                        kickReady = true;
                                        directionSprite.setVisible(false);
                                    }
                                } else {
                                    if (playerSideFlag) {
                                        playerShotIndex++;
                                    } else if (!playerSideFlag) {
                                        cpuShotIndex++;
                                    }
                                    resetPenaltyRound();
                                }
                            }
                            if (playerSideFlag) {
                                // Left and right aim the shot and show the arrow beside the kicker
                                // at y 185; they do nothing once the kick is committed or the ball
                                // was saved.
                                if ((keyCode == keyLeft || keyCode == KEY_NUM4) && !kickReady && !ballSaved) {
                                    shotDirection = 1;
                                    directionSprite.setVisible(true);
                                    directionSprite.setPosition(44, 185);
                                    directionSprite.setFrame(0);
                                }
                                if ((keyCode == keyRight || keyCode == KEY_NUM6) && !kickReady && !ballSaved) {
                                    shotDirection = 3;
                                    directionSprite.setVisible(true);
                                    directionSprite.setPosition(72, 185);
                                    directionSprite.setFrame(1);
                                }
                                // Continues only for up or down while the kick is open; these
                                // return the shot to the centre and hide the arrow.
                                if (keyCode != keyUp && keyCode != keyDown && keyCode != KEY_NUM2 && keyCode != KEY_NUM8 || kickReady || ballSaved) {
                                    break;
                                }
                                shotDirection = 2;
                                directionSprite.setVisible(false);
                                break;
                            }
                            // On the computer's kick the same keys choose the player's dive and
                            // show the arrow in front of the goal at y 120; up or down chooses to
                            // stay and hides it, so setKeeperDive is not called and the keeper
                            // keeps its reset speed of 0.
                            if ((keyCode == keyLeft || keyCode == KEY_NUM4) && !kickReady) {
                                arrowDirection = 1;
                                directionSprite.setVisible(true);
                                directionSprite.setPosition(68, 120);
                                directionSprite.setFrame(0);
                            }
                            if ((keyCode == keyRight || keyCode == KEY_NUM6) && !kickReady) {
                                arrowDirection = 3;
                                directionSprite.setVisible(true);
                                directionSprite.setPosition(100, 120);
                                directionSprite.setFrame(1);
                            }
                            if (keyCode != keyUp && keyCode != keyDown && keyCode != KEY_NUM2 && keyCode != KEY_NUM8 || kickReady) {
                                break;
                            }
                            arrowDirection = 2;
                            directionSprite.setVisible(false);
                            break;
                        }
                        if (gameMode == modeFreeKick) {
                            if (freeKickRound < 5) {
                                // While aiming, the direction keys set aimDirection and fire
                                // commits the kick; none of them work once kickReady is set.
                                if (selectStep == 1 && !kickReady) {
                                    if (keyCode == keyLeft || keyCode == KEY_NUM4) {
                                        aimDirection = -1;
                                    }
                                    if (keyCode == keyRight || keyCode == KEY_NUM6) {
                                        aimDirection = 1;
                                    }
                                    if (keyCode == keyUp || keyCode == keyDown || keyCode == KEY_NUM2 || keyCode == KEY_NUM8) {
                                        aimDirection = 0;
                                    }
                                    if (keyCode == keyFire || keyCode == KEY_NUM5) {
                                        kickReady = true;
                                    }
                                } else if (selectStep == 0) {
                                    // Spot selection: left picks x 20, right x 140, up or down the
                                    // centre x 80; the nested tests only choose which of the three
                                    // to set.
                                    if (keyCode != keyLeft && keyCode != KEY_NUM4) {
                                        if (keyCode != keyRight && keyCode != KEY_NUM6) {
                                            if (keyCode == keyUp || keyCode == keyDown || keyCode == KEY_NUM2 || keyCode == KEY_NUM8) {
                                                positionSprite.setPosition(80, 190);
                                            }
                                        } else {
                                            positionSprite.setPosition(140, 180);
                                        }
                                    } else {
                                        positionSprite.setPosition(20, 180);
                                    }
                                    // Fire confirms the spot and moves to aiming with the kick
                                    // still open.
                                    if (keyCode == keyFire || keyCode == KEY_NUM5) {
                                        selectStep = 1;
                                        kickReady = false;
                                        // The spot index must match the three x values set above
                                        // and tested in paintFreeKick: 20 is spot 1, 80 is spot 2
                                        // and 140 is spot 3. Any other x keeps the previous
                                        // kickSpot.
                                        switch (positionSprite.getX()) {
                                            case 20:
                                                kickSpot = 1;
                                                break;
                                            case 80:
                                                kickSpot = 2;
                                                break;
                                            case 140:
                                                kickSpot = 3;
                                                break;
                                            default:
                                                break;
                                        }
                                        // The ball and shadow start on the spot at y 190 and the
                                        // wall 20 pixels left of it at y 150; the kicker stands 15
                                        // pixels outside a side spot, or on the centre spot.
                                        ballSprite.setPosition(positionSprite.getX(), 190);
                                        shadowSprite.setPosition(positionSprite.getX(), 190);
                                        switch (kickSpot) {
                                            case 1:
                                                wallSprite.setPosition(positionSprite.getX() - 20, 150);
                                                kickerSprite.setPosition(positionSprite.getX() - 15, 180);
                                                break;
                                            case 2:
                                                wallSprite.setPosition(positionSprite.getX() - 20, 150);
                                                kickerSprite.setPosition(positionSprite.getX(), 180);
                                                break;
                                            case 3:
                                                wallSprite.setPosition(positionSprite.getX() - 20, 150);
                                                kickerSprite.setPosition(positionSprite.getX() + 15, 180);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // Fire after a result moves on to the next of the five rounds.
                                // Lowering timerDelay makes the power bar and aim marker faster.
                                if (scored && (keyCode == keyFire || keyCode == KEY_NUM5) && freeKickRound <= 4) {
                                    freeKickRound++;
                                    timerDelay--;
                                    selectStep = 0;
                                    resetFreeKickRound();
                                }
                                // A miss of any cause advances the round the same way as a goal.
                                if ((ballOut || hitWall || hitKeeper || hitDoor) && (keyCode == keyFire || keyCode == KEY_NUM5) && freeKickRound <= 4) {
                                    freeKickRound++;
                                    timerDelay--;
                                    selectStep = 0;
                                    resetFreeKickRound();
                                }
                            }
                            break;
                        }
                        if (gameMode == modeCorner && cornerRound < 5) {
                            // The first fire press starts the cross; the kicker steps up with its
                            // kick frame only while still at y 180, so that happens once per
                            // round. Later presses make the target jump and hide the heading
                            // marker.
                            if (keyCode == keyFire || keyCode == KEY_NUM5) {
                                if (crossStarted) {
                                    headerHeld = true;
                                    headingSprite.setVisible(false);
                                }
                                crossStarted = true;
                                if (kickerSprite.getY() == 180) {
                                    kickerSprite.move(0, -2);
                                    kickerSprite.setFrame(3);
                                }
                            }
                            // After the cross starts, up, left and down show the heading marker
                            // with frames 2, 1 and 0; the frame shown when the header lands sets
                            // the ball's direction and the keeper's reaction.
                            if (crossStarted) {
                                if (keyCode == keyUp || keyCode == KEY_NUM2) {
                                    headingSprite.setVisible(true);
                                    headingSprite.setFrame(2);
                                }
                                if (keyCode == keyLeft || keyCode == KEY_NUM4) {
                                    headingSprite.setVisible(true);
                                    headingSprite.setFrame(1);
                                }
                                if (keyCode == keyDown || keyCode == KEY_NUM8) {
                                    headingSprite.setVisible(true);
                                    headingSprite.setFrame(0);
                                }
                            }
                            // Fire after a goal closes the round, speeds up the aim marker by
                            // lowering timerDelay and resets the scene.
                            if (cornerGoal && (keyCode == keyFire || keyCode == KEY_NUM5) && cornerRound <= 4) {
                                cornerRound++;
                                timerDelay--;
                                resetCornerRound();
                            }
                            // These are the same miss conditions as recordCornerResult, so fire
                            // can close exactly the rounds it has scored as misses.
                            if ((keeperCaught || cornerBallSprite.getY() < 60 || headerHit && cornerBallSprite.getY() > 150)
                                    && (keyCode == keyFire || keyCode == KEY_NUM5) && cornerRound <= 4) {
                                cornerRound++;
                                timerDelay--;
                                resetCornerRound();
                            }
                        }
                        break;
                    case statePauseMenu:
                        // Up and down wrap through the five rows.
                        if ((keyCode == keyUp || keyCode == KEY_NUM2) && --pauseMenuIndex < 0) {
                            pauseMenuIndex = 4;
                        }
                        if ((keyCode == keyDown || keyCode == KEY_NUM8) && ++pauseMenuIndex > 4) {
                            pauseMenuIndex = 0;
                        }
                        if (keyCode == keyLeftSoft || keyCode == keyFire || keyCode == KEY_NUM5) {
                            switch (pauseMenuIndex) {
                                case 0:
                                    gameState = stateGame;
                                    break;
                                case 1:
                                    // Remembers the game as the pause menu's return target before
                                    // help takes over returnState.
                                    pendingState = returnState;
                                    returnState = gameState;
                                    gameState = stateHelp;
                                    break;
                                case 2:
                                    // The pause sound screen returns here with the right soft key.
                                    returnState = gameState;
                                    gameState = stateSoundMenu;
                                    break;
                                case 3:
                                    // Clearing musicStarted lets the menu tune start again from
                                    // the beginning.
                                    musicStarted = false;
                                    backToMenu();
                                    break;
                                case 4:
                                    quitGame();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Right soft resumes play from any row.
                        if (keyCode == keyRightSoft) {
                            gameState = stateGame;
                        }
                        break;
                    case stateNameEntry:
                        if ((keyCode != keyLeft && keyCode != KEY_NUM4) || !nameEditing) {
                            if ((keyCode != keyRight && keyCode != KEY_NUM6) || !nameEditing) {
                                if ((keyCode != keyFire && keyCode != keyLeftSoft && keyCode != KEY_NUM5) || !nameEditing) {
                                    break;
                                }
                                if (nameIndex < 2) {
                                    nameIndex++;
                                } else {
                                    nameIndex++;
                                    playerName = new StringBuffer().append(nameFirst).append(nameSecond).append(nameThird).toString();
                                }
                                nameChar = 65;
                                break;
                            }
                            if (nameChar < 90) {
                                nameChar++;
                            } else {
                                nameChar = 65;
                            }
                            return;
                        }
                        if (nameChar <= 90 && nameChar > 65) {
                            nameChar--;
                        } else {
                            nameChar = 90;
                        }
                        return;
                    case stateAbout:
                        if ((keyCode == keyDown || keyCode == KEY_NUM8) && aboutScroll + lineHeight * aboutLines.length > listBottom) {
                            aboutScroll -= lineHeight;
                        }
                        if ((keyCode == keyUp || keyCode == KEY_NUM2) && aboutScroll < scrollTop) {
                            aboutScroll += lineHeight;
                            if (aboutScroll > scrollTop) {
                                aboutScroll = scrollTop;
                            }
                        }
                        if (keyCode == keyRightSoft) {
                            gameState = returnState;
                        }
                        if (pendingState != -1) {
                            returnState = pendingState;
                        }
                        break;
                    case stateModeSelect:
                        // Up and down wrap through the three modes; confirming stores the mode and
                        // opens the character choice.
                        if ((keyCode == keyUp || keyCode == KEY_NUM2) && --modeIndex < 0) {
                            modeIndex = 2;
                        }
                        if ((keyCode == keyDown || keyCode == KEY_NUM8) && ++modeIndex > 2) {
                            modeIndex = 0;
                        }
                        if (keyCode == keyLeftSoft || keyCode == keyFire || keyCode == KEY_NUM5) {
                            switch (modeIndex) {
                                case 0:
                                    gameMode = modePenalty;
                                    gameState = stateChoice;
                                    break;
                                case 1:
                                    gameMode = modeFreeKick;
                                    gameState = stateChoice;
                                    break;
                                case 2:
                                    gameMode = modeCorner;
                                    gameState = stateChoice;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Right soft returns to the main menu without starting a session.
                        if (keyCode == keyRightSoft) {
                            backToMenu();
                        }
                        break;
                    case stateChoice:
                        // Left and right pick the figure; confirm starts loading the chosen mode,
                        // and right soft goes back to mode selection.
                        if (keyCode == keyLeft || keyCode == KEY_NUM4) {
                            isHobo = true;
                        }
                        if (keyCode == keyRight || keyCode == KEY_NUM6) {
                            isHobo = false;
                        }
                        if (keyCode == keyLeftSoft || keyCode == keyFire || keyCode == KEY_NUM5) {
                            gameState = stateLoading;
                        }
                        if (keyCode == keyRightSoft) {
                            gameState = stateModeSelect;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releasing fire in corner mode ends the jump, so headerHeld is true only while fire stays
     * down after the cross began.
     */
    protected void keyReleased(int keyCode) {
        if (gameMode == modeCorner && (keyCode == keyFire || keyCode == KEY_NUM5)) {
            headerHeld = false;
        }
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    /**
     * Moves the main menu cursor and runs the highlighted action. Keys other than those listed,
     * including the digit keys, do nothing here.
     */
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case keyMenu:
            case keyLeftSoft:
            case keyFire:
                switch (menuAction) {
                    case menuNewGame:
                        enterModeSelect();
                        break;
                    case menuContinue:
                        continueGame();
                        break;
                    case menuHelp:
                        returnState = stateMenu;
                        gameState = stateHelp;
                        break;
                    case menuAbout:
                        returnState = stateMenu;
                        gameState = stateAbout;
                        break;
                    case menuSound:
                        returnState = stateMenu;
                        gameState = stateSoundSelect;
                        break;
                    case menuExit:
                        quitGame();
                        break;
                    default:
                        break;
                }
                break;
            case keyRight:
            case keyDown:
                // Down and right move to the next row and wrap from the last to the first; the
                // action id is then read from menuOrder. Example: from index 4, down gives index 0
                // and menuNewGame.
                menuIndex++;
                if (menuIndex >= menuOrder.length) {
                    menuIndex = 0;
                }
                if (!hasRecords && menuOrder[menuIndex] == menuContinue) {
                    menuAction++;
                }
                menuAction = menuOrder[menuIndex];
                break;
            case keyLeft:
            case keyUp:
                // Up and left move back and wrap from the first row to the last.
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = menuOrder.length - 1;
                }
                if (!hasRecords && menuOrder[menuIndex] == menuContinue) {
                    menuIndex--;
                }
                menuAction = menuOrder[menuIndex];
                break;
            default:
                break;
        }
    }

    // ===================== Drawing =====================

    private void paintPaused(Graphics graphics) {
        // Draws a black panel with a double white border 10 pixels in from each edge and two
        // centred lines of text; the game stays frozen behind it until '*' is pressed.
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(10, 10, screenWidth - 20, screenHeight - 20);
        graphics.setColor(16777215);
        graphics.drawRect(10, 10, screenWidth - 20, screenHeight - 20);
        graphics.drawRect(12, 12, screenWidth - 24, screenHeight - 24);
        graphics.setFont(smallFont);
        graphics.drawString("中断状态", screenWidth / 2, 30, 0x10 | 1);
        graphics.drawString("按'*'键返回", screenWidth / 2, 60, 0x10 | 1);
    }

    /**
     * Below 25 ticks it shows the logo, 22 pixels below the vertical centre, and until 50 the
     * welcome image, both centred horizontally with TOP|HCENTER.
     */
    private void paintSplash(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (splashTick < 25) {
            graphics.drawImage(logoImage, screenWidth / 2, (screenHeight - logoImage.getHeight()) / 2 + 22, 1 | 0x10);
        } else if (splashTick < 50) {
            graphics.drawImage(welcomeImage, screenWidth / 2, (screenHeight - welcomeImage.getHeight()) / 2, 1 | 0x10);
        }
    }

    /**
     * Draws the text four times in the outline colour shifted one pixel left, right, up and down,
     * then once in the main colour on top, giving a one-pixel outline.
     */
    public void drawOutlinedString(Graphics graphics, String text, int outlineColor, int color, int x, int y, int anchor) {
        graphics.setFont(smallFont);
        graphics.setColor(outlineColor);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws the idle row backgrounds and the plain label image, then for the selected row the
     * cursor, the active background and, clipped to that row's 49x22 strip, the highlighted label
     * image, so only one row's text appears highlighted.
     */
    private void paintMenu(Graphics graphics) {
        graphics.drawImage(menuBackground, 0, 0, 20);
        for (int i = 0; i < 5; i++) {
            graphics.drawImage(itemOff, 45, 60 + 23 * i, 20);
        }
        graphics.drawImage(menuFont, 56, 62, 0x10 | 4);
        for (int i = 0; i < 6; i++) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (i == menuIndex) {
                graphics.drawImage(cursorImage, 125, 64 + 23 * i, 20);
                graphics.drawImage(itemOn, 45, 60 + 23 * i, 20);
                graphics.clipRect(56, 62 + 23 * i, 49, 22);
                graphics.drawImage(menuFontSelected, 56, 62, 0x10 | 4);
            }
        }
    }

    /**
     * The arrow image is clipped to a 6x11 window and drawn 6 pixels left of it, so only its
     * columns 6 to 11 appear, moving 20 pixels per row. okImage is clipped the same way: its left
     * 15 pixels in the bottom-left corner, its right 15 pixels in the bottom-right.
     */
    private void paintModeSelect(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawCheckerBackground(graphics);
        int panelWidth = 100;
        int panelHeight = 120;
        int panelY = (screenHeight - panelHeight) / 2;
        int panelX = (screenWidth - panelWidth) / 2;
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        int textX = panelX + 30;
        int textY = panelY + 15;
        int lineStep = 20;
        int cursorX = textX - 15;
        int cursorY = textY;
        graphics.setColor(16777215);
        graphics.setFont(smallFont);
        graphics.drawString("点球训练", screenWidth / 2, textY, 0x10 | 1);
        graphics.drawString("任意球训练", screenWidth / 2, textY + lineStep, 0x10 | 1);
        graphics.drawString("角球训练", screenWidth / 2, textY + 2 * lineStep, 0x10 | 1);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(cursorX, cursorY + modeIndex * lineStep, 6, 11);
        graphics.drawImage(arrowImage, cursorX - 6, cursorY + (smallFont.getHeight() - 11) / 2 + modeIndex * lineStep, 0x10 | 4);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, 0, screenHeight - 15, 0x10 | 4);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, screenWidth - 30, screenHeight - 15, 0x10 | 4);
    }

    /**
     * The selection frame sits behind the chosen figure at x 30 or 100 and the unselected frame
     * behind the other, with both figures drawn on top; isHobo true selects the left one.
     */
    private void paintChoice(Graphics graphics) {
        graphics.drawImage(choiceBackground, 0, 0, 20);
        graphics.setColor(255, 0, 0);
        if (isHobo) {
            graphics.drawImage(choiceImage, 30, 95, 20);
            graphics.drawImage(noChoiceImage, 100, 95, 20);
        } else {
            graphics.drawImage(choiceImage, 100, 95, 20);
            graphics.drawImage(noChoiceImage, 30, 95, 20);
        }
        graphics.drawImage(hohoImage, 32, 97, 20);
        graphics.drawImage(boboImage, 102, 95, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, 0, screenHeight - 15, 0x10 | 4);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, screenWidth - 30, screenHeight - 15, 0x10 | 4);
    }

    /**
     * Each choice image is read only while its field is null; freeGameRes clears them, so they are
     * read again on the next visit.
     */
    private void loadChoiceRes() {
        try {
            if (hohoImage == null) {
                hohoImage = Image.createImage("/hoho.png");
            }
            if (boboImage == null) {
                boboImage = Image.createImage("/bobo.png");
            }
            if (choiceBackground == null) {
                choiceBackground = Image.createImage("/choiceBG.png");
            }
            if (choiceImage == null) {
                choiceImage = Image.createImage("/choice.png");
            }
            if (noChoiceImage == null) {
                noChoiceImage = Image.createImage("/nochoice.png");
            }
            if (okImage == null) {
                okImage = Image.createImage("/ok.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar is 60 pixels wide and fills loadStep * 60 / 20 pixels; for example loadStep 10 fills
     * 30.
     */
    private void paintLoading(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.setFont(smallFont);
        graphics.drawString("请稍候...", (screenWidth - 60) / 2, screenHeight - 75, 0x10 | 4);
        graphics.setClip((screenWidth - 60) / 2, screenHeight - 60, 61, 16);
        graphics.drawRect((screenWidth - 60) / 2, screenHeight - 60, 60, 15);
        graphics.fillRect((screenWidth - 60) / 2, screenHeight - 60, loadStep * 60 / 20, 15);
    }

    /**
     * Lines are drawn 15 pixels apart from helpScroll; lines ending above scrollTop - 5 are
     * skipped and drawing stops at the first line below listBottom. The up marker appears after
     * scrolling and the down marker while keyPressed would still allow a down step.
     */
    private void paintHelp(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (helpScroll < scrollTop) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // The up marker shows the top 6 rows of arrowImage; the down marker, drawn 5 pixels
            // higher inside its window, shows rows 5 to 10.
            graphics.clipRect(screenWidth / 2 - 5, 4, 11, 6);
            graphics.drawImage(arrowImage, screenWidth / 2 - 5, 4, 0x10 | 4);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(smallFont);
        graphics.setColor(16777215);
        for (int i = 0; i < helpLines.length; i++) {
            int lineY = helpScroll + i * 15;
            if (lineY + smallFont.getHeight() >= scrollTop - 5) {
                if (lineY > listBottom) {
                    break;
                }
                graphics.drawString(helpLines[i], 6, lineY, 0x10 | 4);
            }
        }
        if (helpScroll + helpLines.length * lineHeight > listBottom) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.clipRect(screenWidth / 2 - 5, screenHeight - 8, 11, 6);
            graphics.drawImage(arrowImage, screenWidth / 2 - 5, screenHeight - 8 - 5, 0x10 | 4);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, screenWidth - 30, screenHeight - 15, 0x10 | 4);
    }

    /**
     * Same layout and scroll rules as paintHelp, applied to aboutLines and aboutScroll; with nine
     * lines on a 208-pixel screen the list scrolls down twice.
     */
    private void paintAbout(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (aboutScroll < scrollTop) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.clipRect(screenWidth / 2 - 5, 4, 11, 6);
            graphics.drawImage(arrowImage, screenWidth / 2 - 5, 4, 0x10 | 4);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(smallFont);
        graphics.setColor(16777215);
        for (int i = 0; i < aboutLines.length; i++) {
            int lineY = aboutScroll + i * 15;
            if (lineY + smallFont.getHeight() >= scrollTop - 5) {
                if (lineY > listBottom) {
                    break;
                }
                graphics.drawString(aboutLines[i], 6, lineY, 0x10 | 4);
            }
        }
        if (aboutScroll + aboutLines.length * lineHeight > listBottom) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.clipRect(screenWidth / 2 - 5, screenHeight - 8, 11, 6);
            graphics.drawImage(arrowImage, screenWidth / 2 - 5, screenHeight - 8 - 5, 0x10 | 4);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, screenWidth - 30, screenHeight - 15, 0x10 | 4);
    }

    /**
     * Shows the current sound state as one centred line on the checkerboard and panel background;
     * left soft, fire or 5 flip it in keyPressed.
     */
    private void paintSoundMenu(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawCheckerBackground(graphics);
        int panelWidth = 118;
        int panelHeight = 50;
        int panelY = (screenHeight - panelHeight) / 2;
        int panelX = (screenWidth - panelWidth) / 2;
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        int textX = panelX + 35;
        int textY = panelY + 18;
        int lineStep = 20;
        int cursorX = textX - 15;
        int cursorY = textY;
        graphics.setColor(16777215);
        graphics.setFont(smallFont);
        if (soundEnabled) {
            graphics.drawString("声音 ～ 开", screenWidth / 2, textY, 17);
        } else {
            graphics.drawString("声音 ～ 关", screenWidth / 2, textY, 17);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(cursorX, cursorY + soundIndex * lineStep, 6, 11);
        graphics.drawImage(arrowImage, cursorX - 6, cursorY + (smallFont.getHeight() - 11) / 2 + soundIndex * lineStep, 0x10 | 4);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, 0, screenHeight - 15, 0x10 | 4);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, screenWidth - 30, screenHeight - 15, 0x10 | 4);
    }

    // Framed dialog box
    private void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        // Draws a black outer frame, an orange-red inner border with corner pixels, a filled
        // interior inset 4 pixels and one grey pixel at the bottom left.
        graphics.setColor(0);
        graphics.fillRect(x, y, width - 3, 4);
        graphics.fillRect(x + width - 4, y + 1, 4, height - 3);
        graphics.fillRect(x, y, 4, height - 3);
        graphics.fillRect(x + 3, y + height - 5, width - 5, 5);
        graphics.fillRect(x + 2, y + height - 2, 1, 1);
        graphics.setColor(16728832);
        graphics.fillRect(x + 1, y + 1, width - 4, 1);
        graphics.fillRect(x + width - 3, y + 2, 1, height - 4);
        graphics.fillRect(x + 2, y + height - 4, width - 4, 2);
        graphics.fillRect(x + 1, y + 1, 1, height - 4);
        graphics.fillRect(x + 2, y + 2, 1, 1);
        graphics.fillRect(x + width - 4, y + 2, 1, 1);
        graphics.fillRect(x + 2, y + height - 5, 1, 1);
        graphics.setColor(14297);
        graphics.fillRect(x + 4, y + 4, width - 8, height - 9);
        graphics.setColor(136, 136, 136);
        graphics.fillRect(x + 1, y + height - 3, 1, 1);
    }

    // Scrolling checkerboard behind the dialogs
    private void drawCheckerBackground(Graphics graphics) {
        // Each 32x32 cell gets two 16x16 squares on its diagonal, shifted up and left by one pixel
        // per call. The offset wraps from -16 to 0, which leaves the diagonal pattern unchanged,
        // so the scroll looks continuous; two extra rows and columns cover the uncovered right and
        // bottom edges.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(136, 136, 136);
        for (int row = 0; row < this.getHeight() / 32 + 2; row++) {
            for (int col = 0; col < this.getWidth() / 32 + 2; col++) {
                graphics.fillRect(col * 32 + gridOffset, row * 32 + gridOffset, 16, 16);
                graphics.fillRect(16 + col * 32 + gridOffset, 16 + row * 32 + gridOffset, 16, 16);
            }
        }
        gridOffset--;
        if (gridOffset == -16) {
            gridOffset = 0;
        }
    }

    /**
     * Two row backgrounds 28 pixels apart and the plain label image, then for the chosen row the
     * cursor and a clipped strip of the highlighted label image, the technique paintMenu uses.
     */
    private void paintSoundSelect(Graphics graphics) {
        graphics.drawImage(menuBackground, 0, 0, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 2; i++) {
            graphics.drawImage(voiceBackground, 35, 61 + 28 * i, 20);
        }
        graphics.drawImage(voiceOffImage, 46, 62, 0x10 | 4);
        for (int i = 0; i < 2; i++) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (i == soundIndex) {
                graphics.drawImage(cursorImage, 135, 64 + 28 * soundIndex, 20);
                graphics.clipRect(46, 62 + 24 * i, 67, 24);
                graphics.drawImage(voiceOnImage, 46, 62, 0x10 | 4);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, 0, screenHeight - 15, 0x10 | 4);
    }

    /**
     * Row order must match keyPressed's pause handler: resume, help, sound, main menu, quit. The
     * sound row shows the current setting.
     */
    private void paintPauseMenu(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawCheckerBackground(graphics);
        int panelWidth = 100;
        int panelHeight = 120;
        int panelY = (screenHeight - panelHeight) / 2;
        int panelX = (screenWidth - panelWidth) / 2;
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        int textX = panelX + 30;
        int textY = panelY + 15;
        int lineStep = 20;
        int cursorX = textX - 15;
        int cursorY = textY;
        graphics.setColor(16777215);
        graphics.setFont(smallFont);
        graphics.drawString("返回游戏", screenWidth / 2, textY, 0x10 | 1);
        graphics.drawString("游戏帮助", screenWidth / 2, textY + 1 * lineStep, 0x10 | 1);
        if (soundEnabled) {
            graphics.drawString("声音～开", screenWidth / 2, textY + 2 * lineStep, 0x10 | 1);
        } else {
            graphics.drawString("声音～关", screenWidth / 2, textY + 2 * lineStep, 0x10 | 1);
        }
        graphics.drawString("回主菜单", screenWidth / 2, textY + 3 * lineStep, 0x10 | 1);
        graphics.drawString("退出游戏", screenWidth / 2, textY + 4 * lineStep, 0x10 | 1);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(cursorX, cursorY + pauseMenuIndex * lineStep, 6, 11);
        graphics.drawImage(arrowImage, cursorX - 6, cursorY + (smallFont.getHeight() - 11) / 2 + pauseMenuIndex * lineStep, 0x10 | 4);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(0, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, 0, screenHeight - 15, 0x10 | 4);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        graphics.drawImage(okImage, screenWidth - 30, screenHeight - 15, 0x10 | 4);
    }

    // Left-pads with zeros; fills with nines when the number does not fit
    private String padNumber(int value, int width) {
        String result = "";
        int padding = width - String.valueOf(value).length();
        if (padding < 0) {
            for (int i = 0; i < width; i++) {
                result = new StringBuffer().append(result).append("9").toString();
            }
            return result;
        }
        for (int i = 0; i < padding; i++) {
            result = new StringBuffer().append(result).append("0").toString();
        }
        return new StringBuffer().append(result).append(value).toString();
    }

    /**
     * Overwrites record 3 with passedStage. It depends on loadRecords having created records 1 to
     * 3 on the first run; if setRecord fails, the exception is caught and the store closed.
     */
    private void savePassedStage(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(passedStage);
            dataStream.flush();
            dataStream.close();
            byte[] data = byteStream.toByteArray();
            store.setRecord(3, data, 0, data.length);
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e1) {
                }
            }
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    private void drawExtras(int x, int y) {
    }

    private void reservedHook() {
    }

    /**
     * Reads one block of at most 1024 bytes from a resource found through the GameMIDlet class and
     * returns an array sized to the count that this read returned.
     */
    public byte[] readResource(String path) throws Exception {
        DataInputStream stream = new DataInputStream(Class.forName("GameMIDlet").getResourceAsStream(path));
        byte[] buffer = new byte[1024];
        byte[] data = new byte[stream.read(buffer)];
        System.arraycopy(buffer, 0, data, 0, data.length);
        stream.close();
        return data;
    }
}
