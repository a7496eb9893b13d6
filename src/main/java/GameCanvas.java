import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends the MIDP GameCanvas so it can use getGraphics() and flushGraphics(), and implements
 * Runnable so the canvas itself is the body of the game loop thread; the suppressKeys flag given
 * to the constructor goes straight to the superclass.
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
        implements Runnable {
    /**
     * Owning MIDlet, used only to hand a request to the platform and to exit the application from
     * the exit and notice screens.
     */
    private CamisetasMojadas midlet;
    /**
     * Current screen code, read by both updateStateMachine() and paintScreen(). A new screen needs
     * matching cases in both switches; a state with no paint case, such as 0, 40 or 91, only
     * flushes whatever the display already holds for that frame.
     */
    private int state;
    /**
     * Written by start() and stop(), which may be called from other threads, and read by the loop
     * on each pass, hence volatile. Clearing it ends run() after the frame in progress.
     */
    private volatile boolean running;
    /**
     * Set whenever screenBuffer gets new content. The non-play cases of paintScreen() copy the
     * buffer once and clear the flag, so drawing into the buffer without setting it leaves the old
     * picture on the display.
     */
    private boolean redraw;
    /**
     * Last key as an action code: 1 select soft key, 2 back soft key, 3 fire, 4 up, 5 down, 6
     * left, 7 right, and during name entry and play 10 to 19 for number keys 0 to 9 and 20 for the
     * pound key. Handlers set it back to 0 once they have acted on it.
     */
    private int keyAction;
    /**
     * Set by keyReleased() so that run() clears keyAction only after the next update has seen it;
     * a press followed by a quick release inside one frame is therefore never lost.
     */
    private boolean releasePending;
    /**
     * True for the single frame after a catch attempt raised the pointer by 9 pixels; the next
     * handleCollisions() call lowers the pointer again and clears the flag.
     */
    private boolean jumping;
    /**
     * True while the visible sumo sprite sits on frame index 0 or 31. Together with jumping it
     * moves the whole play scene 3 pixels down in paintScreen().
     */
    private boolean atEdge;
    /**
     * Limits the extra life from a special item to one per round; resetRound() clears it.
     */
    private boolean lifeGiven;
    private int score;
    private int lives;
    /**
     * Costume number 1 to 6. It picks the head image, the girl picture shown after a third stage
     * and, together with stage, the difficulty level; state 91 wraps it from 6 back to 1.
     */
    private int costume;
    /**
     * Stage number 1 to 3; it chooses which drawStage method paints the background and is advanced
     * in state 91.
     */
    private int stage;
    /**
     * Meter progress raised by caught items while the girl is shown. updateMeter() turns it into
     * meterLevel, and reaching 100 clears the stage.
     */
    private int progress;
    /**
     * Points caught while the sumo is shown; reaching 100 starts the smoke sequence that swaps the
     * sumo back to the girl.
     */
    private int combo;
    /**
     * 1 when music is enabled, 0 when not; every start() of a music player is guarded by this
     * flag.
     */
    private int soundOn;
    /**
     * Time of the last number key in name entry, compared against a 1200 ms window to decide
     * whether a repeated key cycles the same letter or starts a new one.
     */
    private long lastKeyTime;
    /**
     * Shared value: during name entry the last key action code, 0 meaning no key yet, and in
     * countdown and play states the last clock or countdown value shown, used so a label is
     * redrawn only when the value changes.
     */
    private int lastKey;
    /**
     * Number of water steps in the meter, 0 to 15 from progress; paintScreen() draws meterLevel +
     * 1 water blocks, so even an empty meter shows one.
     */
    private byte meterLevel;
    /**
     * Menu and game-over music, created by loadMusic() and closed and nulled by stopGameMusic() or
     * by switching sound off in a menu.
     */
    public Player gameMusic;
    /**
     * Music played during play, created by loadAltMusic() and released by stopAltMusic().
     */
    public Player altMusic;
    /**
     * Strings of the selected language, rebuilt by loadTexts() whenever language changes and read
     * through getText().
     */
    private TextLoader texts;
    public InputStream textStream;
    /**
     * Eight player name characters, with a space (char 32) marking an empty slot. saveScore()
     * copies all eight, blanks included, into the ranking name and then blanks them again.
     */
    private char[] nameChars;
    /**
     * Off-screen 128x160 image most screens draw into. clearScreen() and the other background
     * helpers replace it with a new image instead of erasing it, so a Graphics object taken from
     * an earlier buffer no longer draws into what paintScreen() copies.
     */
    public Image screenBuffer;
    private Image waterImage;
    /**
     * General image slot whose content depends on state: intro and stage-clear frames, the HUD
     * panel used to erase labels, the main menu girl, one of the help arrows and the life-lost
     * background.
     */
    private Image splashImage;
    /**
     * Second general image slot: the other help arrow, the logo shown in state 95, the countdown
     * strip of state 92 and the images that blink after a life is lost.
     */
    private Image effectImage;
    /**
     * Medium bold renderer for menu text. releaseMenuData() sets it to null for play, and
     * initTextRenderer() must recreate it before any menu text is drawn again.
     */
    private TextLabel textRenderer;
    /**
     * Large bold renderer for numbers such as score, lives, clock and countdowns; unlike
     * textRenderer it stays alive during play.
     */
    private TextLabel scoreRenderer;
    /**
     * Open only between openRanking() and the closeRecordStore() call of the method that opened
     * it.
     */
    private RecordStore rankingStore;
    /**
     * Five ranking slots kept by saveScore() in rising order, the highest score at index 4.
     */
    public String[] rankNames;
    public int[] rankScores;
    /**
     * Pointer the player steers and catches with; configureLevel() sets its hit box for each
     * level.
     */
    private ScopePointer playerSprite;
    /**
     * The girl; each frame updateGirl() moves the head sprite to the slot this sprite reports for
     * the costume.
     */
    private GirlSprite partnerSprite;
    /**
     * Opponent that replaces the girl during the smoke swap and is hidden at every round start.
     */
    private Sprite sumoSprite;
    /**
     * Costume-specific head drawn over the girl and hidden together with her during a swap.
     */
    private Sprite headSprite;
    /**
     * Seven falling items, respawned when caught and at each round start.
     */
    private FallingItem[] flowers;
    /**
     * Two splash animations shown where items are caught; the first hidden one is reused, so a
     * catch made while both are playing shows no splash.
     */
    private Sprite[] splashSprites;
    /**
     * Four smoke puffs, used both to mark a missed catch at the pointer and for the swap sequence
     * around the girl.
     */
    private Sprite[] smokeSprites;
    private IconSprite[] lifeIcons;
    private IconSprite[] clockIcons;
    /**
     * Three floating score effects stored as parallel arrays of position, vertical speed, current
     * frame and remaining frames; a zero timer marks a slot as free.
     */
    private int[] effectX;
    private int[] effectY;
    private int[] effectVy;
    private byte[] effectFrame;
    private byte[] effectTimer;
    /**
     * Score effect frames: indexes 0 to 2 animate the 25-point effect and 3 to 5 the 50-point one.
     */
    private Image[] effectImages;
    /**
     * Graphics of screenBuffer used by the title and intro; after the buffer is replaced it must
     * be taken again from the new image.
     */
    private Graphics offscreen;
    /**
     * Countdown for the smoke swap sequence; updateSmokeEffects() decrements it and acts at fixed
     * values, and play calls it only while it is above 0.
     */
    private int timer;
    /**
     * Clock shared by play and every timed screen; each timed state restarts it with start() and
     * compares its remaining value with a threshold.
     */
    private ClockTimer clockTimer;
    private Sprite waterSprite;
    /**
     * Shared value whose meaning depends on state: menu selection, frame counter of the splash
     * sequences, countdown digit or strip cell, help scroll line, language index or current name
     * slot.
     */
    private int cursor;
    /**
     * Entry count for the current screen: menu items, wrapped text lines, ranking rows or name
     * slots, used as the bound for cursor and for drawing loops.
     */
    private int itemCount;
    /**
     * Menu state to return to from the exit question or from help: 3 main menu, 6 settings or 8
     * pause menu.
     */
    private int returnState;
    /**
     * Menu texts, but also the ranking display lines built by countRankingEntries() and
     * saveScore() and, between a stage clear and state 95, the girl picture resource path in slot
     * 0.
     */
    private String[] menuItems;
    private String leftLabel;
    private String rightLabel;
    /**
     * Largest help scroll line, so that the last visible page ends on the final wrapped line.
     */
    private int maxPage;
    /**
     * Up to six visible text lines, filled by wrapText() or set directly by the credits and round
     * screens.
     */
    private String[] lines;
    /**
     * Selected language index 0 to 5; 100 means none chosen yet and is also the value written into
     * a newly created ranking store.
     */
    private byte language;

    /**
     * Sizes every fixed array, loads the startup images and the first objects through initGame(),
     * then switches to full screen. menuItems uses Limits.menuSize, which must be at least 6
     * because showMainMenu() writes slot 5.
     */
    public GameCanvas(boolean suppressKeys, CamisetasMojadas midlet)
            throws IOException {
        super(suppressKeys);
        this.redraw = true;
        this.meterLevel = 1;
        this.gameMusic = null;
        this.altMusic = null;
        this.nameChars = new char[8];
        this.screenBuffer = null;
        this.waterImage = null;
        this.splashImage = null;
        this.rankNames = new String[5];
        this.rankScores = new int[5];
        this.flowers = new FallingItem[7];
        this.splashSprites = new Sprite[2];
        this.smokeSprites = new Sprite[4];
        this.lifeIcons = new IconSprite[1];
        this.clockIcons = new IconSprite[2];
        this.effectX = new int[3];
        this.effectY = new int[3];
        this.effectVy = new int[3];
        this.effectFrame = new byte[3];
        this.effectTimer = new byte[3];
        this.effectImages = new Image[6];
        this.offscreen = null;
        this.menuItems = new String[Limits.menuSize];
        this.leftLabel = null;
        this.rightLabel = null;
        this.lines = new String[6];
        // 100 is the no-language-chosen marker that state 1 tests after reading the store.
        this.language = 100;
        this.midlet = midlet;
        // Must follow the array allocations above, since initGame() fills nameChars and both rank
        // arrays.
        initGame();
        setFullScreenMode(true);
    }

    /**
     * Creates a fresh thread on each call, so it should be paired with stop() to keep exactly one
     * loop working on this canvas.
     */
    public final void start() {
        this.running = true;
        new Thread(this).start();
    }

    /**
     * Only clears the flag; the loop thread finishes its current frame and then returns from
     * run().
     */
    public final void stop() {
        this.running = false;
    }

    /**
     * Game loop: one update, then the deferred key clear, then one paint, padded to at least 67 ms
     * per frame, about 15 frames a second. Example: a frame that took 20 ms sleeps 47 ms, while
     * one that took 80 ms goes straight on with no sleep.
     */
    public final void run() {
        Graphics graphics = getGraphics();
        while (this.running) {
            long frameStart = System.currentTimeMillis();
            updateStateMachine();
            // Synchronised with the key handlers so a release clear can never wipe out a press
            // that arrived after it; keyPressed() resets releasePending for the same reason.
            synchronized (this) {
                if (this.releasePending) {
                    this.releasePending = false;
                    this.keyAction = 0;
                }
            }
            paintScreen(graphics);
            int frameDuration = (int) (System.currentTimeMillis() - frameStart);
            if (frameDuration < 67) {
                try {
                    // An interrupt during the sleep prints the trace and stops the loop.
                    Thread.sleep(67 - frameDuration);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    stop();
                }
            }
        }
    }

    /**
     * Returns the game to the power-on screen, state 0, with 3 lives, costume 1, stage 1, sound
     * off and a blank name, then builds what the first screens need. All image loads share one try
     * block, so a failing load leaves the fields assigned after it in that block unset.
     */
    private void initGame() {
        this.state = 0;
        this.returnState = 3;
        this.lives = 3;
        this.costume = 1;
        this.stage = 1;
        this.score = 0;
        this.combo = 0;
        this.progress = 0;
        this.keyAction = 0;
        this.soundOn = 0;
        // 32 is a space, marking every name slot as empty.
        for (int i = 0; i < 8; i++) {
            this.nameChars[i] = 32;
        }
        try {
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            // The score renderer is created first, since updateLivesLabel() and the stage
            // backgrounds measure its character width.
            scoreRenderer = new TextLabel(0, 0, 255, font);
            waterImage = Image.createImage("/aguas.png");
            // The startup picture drawn centred in state 1; showTitle() later replaces
            // screenBuffer with a fresh image.
            screenBuffer = Image.createImage("/kitmaker.png");
            // Placeholder entries with score 0; these are what openRanking() writes into a new
            // store, and zero scores are never listed.
            for (int j = 0; j < 5; j++) {
                this.rankNames[j] = "A";
                this.rankScores[j] = 0;
            }
        } catch (Exception ex) {
        }
        // These builders run outside the try, so they still run when an image above failed to
        // load.
        initClockTimer();
        initPartner();
        initHead();
        initTextRenderer();
        loadMusic();
    }

    /**
     * Recreates the medium menu font renderer; it is called again after each stretch of play
     * because releaseMenuData() drops it.
     */
    private void initTextRenderer() {
        try {
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            textRenderer = new TextLabel(255, 43, 0, font);
        } catch (Exception ex) {
        }
    }

    /**
     * Creates a fresh pointer sprite; resetRound() places it and configureLevel() sets its hit
     * box.
     */
    private void initPlayer() {
        playerSprite = new ScopePointer();
    }

    /**
     * The sumo takes 60x50 cells from one image, is placed at (64,122) with anchor mode 8 and
     * starts hidden; its 39-step frame order shows cell 0 and 1 alternately in runs of five before
     * cells 2 and 3.
     */
    private void initSumo() {
        sumoSprite = new Sprite("/sumo.png", 60, 50);
        sumoSprite.anchor = 8;
        sumoSprite.setAnchoredPosition(64, 122);
        int[] sumoFrames = {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2,
                0, 0, 0, 0, 3, 3, 3, 3, 3};
        sumoSprite.frameOrder = sumoFrames;
        sumoSprite.visible = false;
    }

    /**
     * Prepares the stage-clear sequence: cursor 0 is where state 90 starts counting, the first
     * frame is loaded, and menuItems[0] receives the resource path of the girl picture for the
     * current costume, which state 95 loads when the third stage is cleared.
     */
    private void loadSplashImage() {
        this.cursor = 0;
        try {
            splashImage = Image.createImage("/minisplash1.png");
        } catch (Exception ex) {
        }
        // the girl picture shown after the stage is cleared
        switch (costume) {
            case 1:
                this.menuItems[0] = "/chica4.png";
                break;
            case 2:
                this.menuItems[0] = "/chica3.png";
                break;
            case 3:
                this.menuItems[0] = "/chica6.png";
                break;
            case 4:
                this.menuItems[0] = "/chica2.png";
                break;
            case 5:
                this.menuItems[0] = "/chica5.png";
                break;
            case 6:
                this.menuItems[0] = "/chica1.png";
                break;
        }
        redraw = true;
    }

    private void initPartner() {
        partnerSprite = new GirlSprite();
    }

    /**
     * Picks the head image for the costume and builds a one-frame sprite from it. resetRound()
     * repeats the same costume-to-image table, so both must change together.
     */
    private void initHead() {
        String headRes = null;
        switch (costume) {
            case 1:
                headRes = "/cabeza1P.png";
                break;
            case 2:
                headRes = "/cabeza2M.png";
                break;
            case 3:
                headRes = "/cabeza3K.png";
                break;
            case 4:
                headRes = "/cabeza4E.png";
                break;
            case 5:
                headRes = "/cabeza5A.png";
                break;
            case 6:
                headRes = "/cabeza6S.png";
                break;
        }
        headSprite = new Sprite(1);
        headSprite.loadFrame(0, headRes);
        headSprite.anchor = 1;
    }

    /**
     * Loads the shared FallingItem images into its static table of 6 slots, three of which are
     * filled here, and creates the seven items; every item draws from that same table.
     */
    private void initFlowers() {
        FallingItem.initImages(6);
        FallingItem.loadImage(0, "/rosas.png");
        FallingItem.loadImage(1, "/azules.png");
        FallingItem.loadImage(2, "/rojos.png");
        for (int i = 0; i < 7; i++) {
            flowers[i] = new FallingItem();
            flowers[i].visible = true;
        }
    }

    /**
     * Each splash sprite loads its own copy of the three frames and plays frame order 0, 1, 2, 2;
     * updateSprites() hides it when it reaches its last step.
     */
    private void initSplashSprites() {
        int[] splashFrames = {0, 1, 2, 2};
        for (int i = 0; i < 2; i++) {
            splashSprites[i] = new Sprite(3);
            splashSprites[i].anchor = 5;
            splashSprites[i].visible = false;
            splashSprites[i].loadFrame(0, "/minisplash1.png");
            splashSprites[i].loadFrame(1, "/minisplash2.png");
            splashSprites[i].loadFrame(2, "/minisplash3.png");
            splashSprites[i].frameOrder = splashFrames;
        }
    }

    /**
     * lifeIcons has a single entry, so the loop runs once and fills slot 0.
     */
    private void initLifeIcons() {
        for (int i = 0; i < 1; i++) {
            lifeIcons[0] = new IconSprite("/+life.png");
        }
    }

    private void initClockIcons() {
        for (int i = 0; i < 2; i++) {
            clockIcons[i] = new IconSprite("/clock.png");
        }
    }

    /**
     * Smoke puffs use 29x29 cells with frame order 0, 1, 2, 3, 3 and start hidden; each gets its
     * own order array.
     */
    private void initSmoke() {
        for (int i = 0; i < 4; i++) {
            smokeSprites[i] = new Sprite("/humo_fallo.png", 29, 29);
            smokeSprites[i].anchor = 5;
            smokeSprites[i].visible = false;
            int[] smokeFrames = {0, 1, 2, 3, 3};
            smokeSprites[i].frameOrder = smokeFrames;
        }
    }

    private void initClockTimer() {
        clockTimer = new ClockTimer();
    }

    /**
     * Prepares a round on the current stage and costume: clears round flags and effects, reloads
     * the head image, returns the pointer to (64,40) without shake or zoom, shows the girl, paints
     * the stage background and HUD into screenBuffer, respawns the items and hides every transient
     * sprite. It needs the play objects from initGameObjects() and a live textRenderer, so callers
     * run it before releaseMenuData().
     */
    private void resetRound() {
        this.jumping = false;
        this.atEdge = false;
        this.lifeGiven = false;
        for (int i = 0; i < 3; i++) {
            this.effectTimer[i] = 0;
        }
        String headRes = null;
        switch (costume) {
            case 1:
                headRes = "/cabeza1P.png";
                break;
            case 2:
                headRes = "/cabeza2M.png";
                break;
            case 3:
                headRes = "/cabeza3K.png";
                break;
            case 4:
                headRes = "/cabeza4E.png";
                break;
            case 5:
                headRes = "/cabeza5A.png";
                break;
            case 6:
                headRes = "/cabeza6S.png";
                break;
        }
        // headSprite must already exist; only its frame image is swapped here.
        headSprite.loadFrame(0, headRes);
        playerSprite.setAnchoredPosition(64, 40);
        playerSprite.stopShaking();
        playerSprite.exitZoom();
        partnerSprite.visible = true;
        sumoSprite.visible = false;
        // Paints the stage background over whatever screenBuffer currently holds; no fresh buffer
        // is created.
        switch (stage) {
            case 1:
                drawStageFloor();
                break;
            case 2:
                drawStageBeach();
                break;
            case 3:
                drawStageDisco();
                break;
        }
        for (int idx = 0; idx < 7; idx++) {
            flowers[idx].respawn();
        }
        for (int idx = 0; idx < 2; idx++) {
            splashSprites[idx].visible = false;
        }
        for (int idx = 0; idx < 4; idx++) {
            smokeSprites[idx].visible = false;
        }
        for (int idx = 0; idx < 2; idx++) {
            clockIcons[idx].visible = false;
        }
        for (int idx = 0; idx < 1; idx++) {
            lifeIcons[0].visible = false;
        }
        // Maps stage 1 to 3 and costume 1 to 6 onto level 1 to 18; for example costume 2 on stage
        // 3 gives 3 + 1 * 3 = 6.
        configureLevel(stage + (costume - 1) * 3);
        // The HUD captions are drawn once into the background; during play only the numeric labels
        // are refreshed by the update*Label methods.
        this.menuItems[0] = getText(1);
        this.menuItems[1] = getText(44);
        this.menuItems[2] = getText(45);
        this.menuItems[3] = getText(20);
        this.textRenderer.draw(this, 0, 160 - 3 * this.textRenderer.getTextHeight() / 2, this.menuItems[0]);
        this.textRenderer.draw(this, 128 - this.textRenderer.measureWidth(this.menuItems[1]) - 3, 117, this.menuItems[1]);
        this.textRenderer.draw(this, 128 - this.textRenderer.measureWidth(this.menuItems[2]) - 3, 57 - this.textRenderer.getTextHeight(), this.menuItems[2]);
        this.textRenderer.draw(this, 13, 4, this.menuItems[3]);
        try {
            // panel.png stays in splashImage so updateClockLabel(), updateLivesLabel() and
            // updateScoreLabel() can repaint it under a number to erase the previous value.
            splashImage = Image.createImage("/panel.png");
        } catch (Exception ex) {
        }
        // Draws the multiplication sign beside the lives count, positioned from the score font's
        // character width so it lines up with updateLivesLabel().
        this.textRenderer.draw(this, 97 - this.scoreRenderer.getSampleCharWidth() + 2, 4, "X");
        updateScoreLabel();
        updateLivesLabel();
    }

    /**
     * Repaints the stage background and HUD after a menu replaced screenBuffer, without touching
     * sprites, items, the meter or the level settings, so play can continue the interrupted round.
     */
    private void redrawStage() {
        switch (stage) {
            case 1:
                drawStageFloor();
                break;
            case 2:
                drawStageBeach();
                break;
            case 3:
                drawStageDisco();
                break;
        }
        this.menuItems[0] = getText(1);
        this.menuItems[1] = getText(44);
        this.menuItems[2] = getText(45);
        this.menuItems[3] = getText(20);
        this.textRenderer.draw(this, 0, 160 - 3 * this.textRenderer.getTextHeight() / 2, this.menuItems[0]);
        this.textRenderer.draw(this, 128 - this.textRenderer.measureWidth(this.menuItems[1]) - 3, 117, this.menuItems[1]);
        this.textRenderer.draw(this, 128 - this.textRenderer.measureWidth(this.menuItems[2]) - 3, 57 - this.textRenderer.getTextHeight(), this.menuItems[2]);
        this.textRenderer.draw(this, 13, 4, this.menuItems[3]);
        try {
            splashImage = Image.createImage("/panel.png");
        } catch (Exception ex) {
        }
        this.textRenderer.draw(this, 97 - this.scoreRenderer.getSampleCharWidth() + 2, 4, "X");
        updateScoreLabel();
        updateLivesLabel();
    }

    /**
     * Copies the current screen to the display. In play it composes background, meter, sprites and
     * effects every frame in back-to-front order; elsewhere it copies screenBuffer, sometimes with
     * splashImage or effectImage on top, only while redraw is set. flushGraphics() runs every
     * frame either way.
     */
    private void paintScreen(Graphics gfx) {
        switch (state) {
            case 1:
                if (redraw) {
                    // Centred on the screen midpoint (64,80), so an image of any size sits in the
                    // middle.
                    gfx.drawImage(screenBuffer, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    redraw = false;
                }
                break;
            case 2:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 3:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 4:
                // the whole scene shakes down while jumping or while the sumo hits the edge
                int drawOffsetY = 0;
                // The scene drops 3 px while a catch attempt is raised or while the sumo is on its
                // edge frames.
                if (atEdge || jumping) {
                    drawOffsetY = 3;
                }
                // The same offset is published in Sprite.screenOffsetY so sprites drawn below can
                // follow the background.
                Sprite.screenOffsetY = drawOffsetY;
                gfx.drawImage(screenBuffer, 0, drawOffsetY, Graphics.TOP | Graphics.LEFT);
                // Stacks meterLevel + 1 copies of the water image 3 px apart upward from y 105;
                // for example meterLevel 6 draws seven copies from y 105 up to y 87.
                for (int level = 0; level <= meterLevel; level++) {
                    gfx.drawImage(waterImage, 102, 105 - level * 3 + drawOffsetY, Graphics.TOP | Graphics.LEFT);
                }
                // Draw order sets overlap: water, girl, head, sumo and smoke lie behind the
                // falling items, splashes, icons and pointer, and the floating score effects are
                // drawn last, on top of everything.
                waterSprite.drawCell(gfx);
                partnerSprite.drawCell(gfx);
                headSprite.draw(gfx);
                sumoSprite.drawCell(gfx);
                for (int idx = 0; idx < 4; idx++) {
                    smokeSprites[idx].drawCell(gfx);
                }
                for (int idx = 0; idx < 7; idx++) {
                    flowers[idx].draw(gfx);
                }
                for (int idx = 0; idx < 2; idx++) {
                    splashSprites[idx].draw(gfx);
                }
                for (int idx = 0; idx < 2; idx++) {
                    clockIcons[idx].draw(gfx);
                }
                for (int idx = 0; idx < 1; idx++) {
                    lifeIcons[0].draw(gfx);
                }
                playerSprite.draw(gfx);
                for (int effIdx = 0; effIdx < 3; effIdx++) {
                    // Only slots with a running timer are drawn; effectFrame selects one of the
                    // six effect images.
                    if (effectTimer[effIdx] != 0) {
                        gfx.drawImage(effectImages[effectFrame[effIdx]],
                                effectX[effIdx], effectY[effIdx],
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case 6:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 8:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 25:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 33:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 36:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    redraw = false;
                }
                break;
            case 41:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 43:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 45:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 47:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 61:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 62:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 63:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 64:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 65:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 66:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 67:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 71:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 90:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // Stage-clear and game-over frames: the background with splashImage centred on
                    // top.
                    gfx.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    redraw = false;
                }
                break;
            case 92:
                if (redraw) {
                    gfx.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    // Shows one 50-pixel-wide cell of effectImage through a 50x50 window at
                    // (39,55); drawing it 50 * (cursor - 1) px further left selects the cell, so
                    // cursor 2 draws from x -11 and its second cell falls in the window. The clip
                    // is then reset to the full 128x160 screen.
                    gfx.setClip(39, 55, 50, 50);
                    gfx.drawImage(effectImage, 39 - 50 * (cursor - 1), 55, Graphics.TOP | Graphics.LEFT);
                    gfx.setClip(0, 0, 128, 160);
                    redraw = false;
                }
                break;
            case 93:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 94:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    gfx.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    redraw = false;
                }
                break;
            case 95:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // The logo loaded at step 9 of state 90 is drawn at the top centre over the
                    // background.
                    gfx.drawImage(effectImage, 64, 0, Graphics.TOP | Graphics.HCENTER);
                    redraw = false;
                }
                break;
            case 96:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 97:
                if (redraw) {
                    gfx.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    redraw = false;
                }
                break;
            case 98:
                if (redraw) {
                    gfx.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    // The blinking image of state 98 is drawn centred over splashImage.
                    gfx.drawImage(effectImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    redraw = false;
                }
                break;
            case 99:
                if (redraw) {
                    // Copies only the 29x29 square at (49,65) of the centred buffer to the
                    // display, then restores the full-screen clip.
                    gfx.setClip(49, 65, 29, 29);
                    gfx.drawImage(screenBuffer, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    gfx.setClip(0, 0, 128, 160);
                    redraw = false;
                }
                break;
            case 100:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    redraw = false;
                }
                break;
            case 362:
                if (redraw) {
                    gfx.drawImage(screenBuffer, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                    redraw = false;
                }
                break;
        }
        flushGraphics();
    }

    /**
     * Erases and redraws the clock: clips a brush to a three-character area at (25,15), repaints
     * the panel image there and draws clockTimer.remaining with the large font. It needs
     * splashImage to still hold panel.png from resetRound() or redrawStage().
     */
    private void updateClockLabel() {
        Graphics brush = screenBuffer.getGraphics();
        brush.setClip(25, 15, 3 * this.scoreRenderer.getSampleCharWidth(), this.scoreRenderer.getTextHeight());
        brush.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.scoreRenderer.draw(this, 25, 15, String.valueOf(clockTimer.remaining));
    }

    /**
     * Same erase-and-redraw scheme for the lives count, placed from the score font's character
     * width so it sits beside the sign drawn by resetRound().
     */
    private void updateLivesLabel() {
        Graphics brush = screenBuffer.getGraphics();
        brush.setClip(109 - this.scoreRenderer.getSampleCharWidth() + 2, 4, 3 * this.scoreRenderer.getSampleCharWidth(), this.scoreRenderer.getTextHeight());
        brush.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.scoreRenderer.draw(this, 109 - this.scoreRenderer.getSampleCharWidth() + 2, 1, String.valueOf(lives));
    }

    /**
     * Centres the score on x 85, so a value 20 px wide starts at 85 - 10 = 75; the erase area
     * spans the right half of the screen at y 15.
     */
    private void updateScoreLabel() {
        Graphics brush = screenBuffer.getGraphics();
        brush.setClip(64, 15, 64, this.scoreRenderer.getTextHeight());
        brush.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.scoreRenderer.draw(this, 85 - this.scoreRenderer.measureWidth(String.valueOf(score)) / 2, 15, String.valueOf(score));
    }

    /**
     * Advances the current screen by one frame: reads keyAction, the clock and the per-state
     * counters, may draw the next screen into screenBuffer and sets state for the next frame. Many
     * cases return right after changing state, so the new state first runs on the following frame.
     */
    private void updateStateMachine() {
        switch (this.state) {
            case 0:
                // State 0 only starts the clock that times the startup picture.
                this.state = 1;
                this.clockTimer.start();
                return;
            case 1:
                this.clockTimer.tick();
                // Leaves the startup picture once the clock value drops below 28.
                if (this.clockTimer.remaining < 28) {
                    // Also loads the stored language, because countRankingEntries() parses the
                    // first record it enumerates as the language; on a newly created store
                    // openRanking() has just written 100 there.
                    countRankingEntries();
                    // Still 100 means no language was ever confirmed, so the language picker comes
                    // before the title.
                    if (this.language == 100) {
                        this.cursor = 0;
                        this.language = 0;
                        loadTexts();
                        showLanguageChoice();
                        this.state = 36;
                        return;
                    }
                    loadTexts();
                    showTitle();
                    this.state = 2;
                    return;
                }
                break;
            case 2:
                // A confirm key turns sound on and starts the menu music; cursor -1 makes the
                // first increment of the intro land on step 0, so its first splash is shown.
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    this.soundOn = 1;
                    try {
                        this.gameMusic.start();
                    } catch (Exception ex) {
                    }
                    this.cursor = -1;
                    this.state = 25;
                }
                // Back turns sound off; cursor 0 makes the intro start at step 1, skipping the
                // first splash.
                if (this.keyAction == 2) {
                    this.keyAction = 0;
                    this.soundOn = 0;
                    this.cursor = 0;
                    this.state = 25;
                    return;
                }
                break;
            case 3:
                // Recorded so the exit question knows to return to this menu.
                returnState = 3;
                // Up and down move the cursor and set redraw, which makes the next check repaint
                // the menu in the same frame.
                handleMenuNavigation();
                if (redraw) {
                    drawMainMenu();
                }
                // Item 0 starts a game through name entry.
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 0) {
                    startNameEntry();
                    this.keyAction = 0;
                    this.state = 33;
                }
                // Item 1 toggles music: turning it on builds a fresh player and starts it, turning
                // it off closes and drops the player; the item label switches between texts 3 and
                // 4.
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 1) {
                    this.keyAction = 0;
                    try {
                        switch (soundOn) {
                            case 0:
                                loadMusic();
                                gameMusic.start();
                                menuItems[1] = getText(3);
                                soundOn = 1;
                                break;
                            case 1:
                                gameMusic.stop();
                                gameMusic.close();
                                gameMusic = null;
                                menuItems[1] = getText(4);
                                soundOn = 0;
                                break;
                        }
                    } catch (Exception ex) {
                    }
                    drawMainMenu();
                }
                // Back, or item 5, opens the exit question.
                if (this.keyAction == 2 || ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 5)) {
                    this.keyAction = 0;
                    showExitQuestion();
                    this.state = 71;
                }
                // Item 3 opens settings and item 2 the ranking.
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 3) {
                    this.keyAction = 0;
                    showSettingsMenu();
                    this.state = 6;
                }
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 2) {
                    this.keyAction = 0;
                    showRanking();
                    this.state = 61;
                }
                // Item 4 shows a notice and starts the clock that later moves on to the question
                // of state 66.
                if ((this.keyAction != 1 && this.keyAction != 3) || this.cursor != 4) {
                    break;
                }
                this.keyAction = 0;
                showMoreGamesNotice();
                this.state = 67;
                this.clockTimer.start();
                return;
            case 4:
                // A combo of 100 or more starts the sumo and girl swap; this call and the one
                // below both step the 12-frame countdown, so it advances twice on its first frame.
                if (this.combo >= 100) {
                    this.combo = 0;
                    this.timer = 12;
                    updateSmokeEffects();
                }
                // Per-frame play order: move and animate, time out the pointer's special mode,
                // test catches, step the swap sequence, then check for pause, stage clear and time
                // up.
                updateSprites();
                this.playerSprite.checkTimeout();
                handleCollisions();
                if (this.timer > 0) {
                    updateSmokeEffects();
                }
                // Only the select soft key (action 1) pauses, since fire is the catch key in play.
                // Pausing pauses the clock, frees the play images and play music, and restores the
                // menu font and music before drawing the pause menu.
                if (this.keyAction == 1) {
                    this.keyAction = 0;
                    this.clockTimer.pause();
                    releaseImages();
                    stopAltMusic();
                    System.gc();
                    initTextRenderer();
                    loadMusic();
                    showPlayMenu();
                    if (this.soundOn == 1) {
                        try {
                            gameMusic.start();
                        } catch (Exception ex) {
                        }
                    }
                    this.state = 8;
                }
                // Full meter: the stage is cleared and the stage-clear animation of state 90
                // starts from the cursor 0 that loadSplashImage() sets.
                if (this.progress >= 100) {
                    releaseGameObjects();
                    System.gc();
                    loadSplashImage();
                    this.clockTimer.start();
                    if (this.soundOn == 1) {
                        try {
                            altMusic.stop();
                        } catch (Exception ex) {
                        }
                    }
                    this.state = 90;
                }
                // Time up costs a life. With none left the game-over sequence of state 94 runs,
                // otherwise the life-lost sequence of state 97; both start from cursor -1 with
                // minisplash1 loaded into splashImage.
                if (this.clockTimer.remaining <= 0) {
                    this.lives--;
                    if (this.lives == 0) {
                        releaseGameObjects();
                        stopAltMusic();
                        System.gc();
                        this.cursor = -1;
                        this.state = 94;
                    } else {
                        System.gc();
                        this.cursor = -1;
                        this.state = 97;
                    }
                    try {
                        splashImage = Image.createImage("/minisplash1.png");
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
                break;
            case 6:
                handleMenuNavigation();
                if (redraw) {
                    drawSettingsMenu();
                }
                // Back returns to the main menu.
                if (this.keyAction == 2) {
                    this.keyAction = 0;
                    showMainMenu();
                    this.state = 3;
                }
                // Help opened from settings records state 6, so closing help comes back here.
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 0) {
                    this.keyAction = 0;
                    returnState = this.state;
                    showHelp();
                    this.state = 62;
                }
                // Item 1 shows the credits.
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 1) {
                    this.keyAction = 0;
                    showCredits();
                    this.state = 63;
                }
                // Item 2 opens the language picker positioned on the current language.
                if ((this.keyAction != 1 && this.keyAction != 3) || this.cursor != 2) {
                    break;
                }
                this.keyAction = 0;
                this.cursor = this.language;
                drawLanguageChoice();
                this.state = 362;
                return;
            case 8:
                // Pause menu; the recorded state lets the exit question return here.
                returnState = 8;
                handleMenuNavigation();
                if (redraw) {
                    drawPlayMenu();
                }
                if (this.keyAction == 2) {
                    this.keyAction = 0;
                    showExitQuestion();
                    this.state = 71;
                }
                // Item 3 saves the score, frees the play objects and resets costume, stage and
                // name before returning to the main menu.
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 3) {
                    this.keyAction = 0;
                    saveScore();
                    releaseGameObjects();
                    System.gc();
                    this.costume = 1;
                    this.stage = 1;
                    for (int i = 0; i < 8; i++) {
                        this.nameChars[i] = 32;
                    }
                    showMainMenu();
                    this.state = 3;
                }
                // Help opened from the pause menu records state 8.
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 2) {
                    this.keyAction = 0;
                    returnState = this.state;
                    showHelp();
                    System.gc();
                    this.state = 62;
                }
                // Item 1 toggles music as in the main menu and repaints this menu with the new
                // label.
                if ((this.keyAction == 1 || this.keyAction == 3) && this.cursor == 1) {
                    this.keyAction = 0;
                    try {
                        switch (soundOn) {
                            case 0:
                                loadMusic();
                                gameMusic.start();
                                this.menuItems[1] = getText(3);
                                this.soundOn = 1;
                                drawPlayMenu();
                                break;
                            case 1:
                                gameMusic.stop();
                                gameMusic.close();
                                gameMusic = null;
                                this.menuItems[1] = getText(4);
                                this.soundOn = 0;
                                drawPlayMenu();
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
                // Item 0 resumes play: menu music is swapped for play music, the stage is
                // repainted over the menu buffer, the menu font and texts are dropped and the
                // objects freed at pause are rebuilt. redrawStage() must run before
                // releaseMenuData(), because it draws captions with textRenderer.
                if ((this.keyAction != 1 && this.keyAction != 3) || this.cursor != 0) {
                    break;
                }
                stopGameMusic();
                loadAltMusic();
                this.keyAction = 0;
                redrawStage();
                releaseMenuData();
                resetLevelObjects();
                if (this.soundOn == 1) {
                    try {
                        altMusic.start();
                    } catch (Exception ex) {
                    }
                }
                updateMeter();
                // Resuming continues the paused clock rather than restarting it, so the round
                // keeps its remaining time.
                this.clockTimer.resume();
                this.state = 4;
                return;
            case 25:
                // intro splash sequence
                this.cursor++;
                try {
                    switch (this.cursor) {
                        case 0:
                            splashImage = Image.createImage("/minisplash1.png");
                            // offscreen still points at the buffer showTitle() created, so the
                            // splash lands on top of the title picture.
                            offscreen.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            redraw = true;
                            return;
                        case 2:
                            splashImage = Image.createImage("/minisplash2.png");
                            offscreen.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            redraw = true;
                            return;
                        case 4:
                            splashImage = Image.createImage("/splash1.png");
                            offscreen.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            redraw = true;
                            return;
                        case 6:
                            splashImage = Image.createImage("/splash2.png");
                            offscreen.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            redraw = true;
                            return;
                        case 8:
                            splashImage = Image.createImage("/splash.png");
                            offscreen.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            redraw = true;
                            return;
                        case 10:
                            // From step 10 each picture starts on a fresh background;
                            // clearScreen() replaces screenBuffer, which is why offscreen is taken
                            // again before the later steps draw on it.
                            clearScreen();
                            redraw = true;
                            return;
                        case 12:
                            clearScreen();
                            splashImage = Image.createImage("/girlA.png");
                            offscreen = screenBuffer.getGraphics();
                            offscreen.drawImage(splashImage, 64, 160, Graphics.BOTTOM | Graphics.HCENTER);
                            redraw = true;
                            return;
                        case 14:
                            clearScreen();
                            offscreen = screenBuffer.getGraphics();
                            splashImage = Image.createImage("/girlA.png");
                            offscreen.drawImage(splashImage, 64, 160, Graphics.BOTTOM | Graphics.HCENTER);
                            redraw = true;
                            return;
                        case 16:
                            clearScreen();
                            offscreen = screenBuffer.getGraphics();
                            splashImage = Image.createImage("/girlA.png");
                            // The last step draws the girl anchored at the bottom right, where the
                            // main menu places the same picture.
                            offscreen.drawImage(splashImage, 128, 160, Graphics.BOTTOM | Graphics.RIGHT);
                            redraw = true;
                            return;
                        case 18:
                            showMainMenu();
                            this.state = 3;
                            break;
                    }
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 33:
                // Confirm starts the round only once the first letter is set; play objects and
                // menu music are released first to free memory for the countdown and the round.
                if (this.keyAction == 1 || this.keyAction == 3) {
                    if (this.nameChars[0] != 32) {
                        this.keyAction = 0;
                        releaseGameObjects();
                        stopGameMusic();
                        System.gc();
                        showRoundStart();
                        this.state = 41;
                    }
                }
                // Number keys 2 to 9 enter letters by repeated presses, each cycling through its
                // own group: 2 A-C, 3 D-F, 4 G-I, 5 J-L, 6 M-O, 7 P-S, 8 T-V and 9 W-Z; key 0
                // erases.
                switch (this.keyAction) {
                    case 2:
                        this.keyAction = 0;
                        showMainMenu();
                        this.state = 3;
                        return;
                    case 10:
                        // Key 0 blanks the current letter, or, when it is already blank, moves one
                        // slot to the left.
                        this.keyAction = 0;
                        if (this.nameChars[this.cursor] != 32) {
                            this.nameChars[this.cursor] = 32;
                        } else if (this.cursor > 0) {
                            this.cursor--;
                        }
                        drawNameEntry();
                        break;
                    case 12:
                        // The cursor moves right before typing when the key differs from the last
                        // one or the same key comes after more than 1200 ms, provided the slot
                        // already holds a letter and is not the last; lastKey 0 after
                        // startNameEntry() keeps the very first press in place.
                        if (this.keyAction != this.lastKey || System.currentTimeMillis() - this.lastKeyTime > 1200L) {
                            if (this.lastKey != 0 && this.nameChars[this.cursor] != 32 && this.cursor < this.itemCount - 1) {
                                this.cursor++;
                            }
                        }
                        this.lastKey = this.keyAction;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.keyAction = 0;
                        // A blank (32) becomes 33, which is outside the group, so it resets to the
                        // group's first letter. Example: pressing 2 three times quickly gives A, B
                        // and C, and a fourth press reaches 68 and wraps back to 65, A.
                        this.nameChars[this.cursor]++;
                        if (this.nameChars[this.cursor] < 65 || this.nameChars[this.cursor] > 67) {
                            this.nameChars[this.cursor] = 65;
                        }
                        drawNameEntry();
                        return;
                    case 13:
                        if (this.keyAction != this.lastKey || System.currentTimeMillis() - this.lastKeyTime > 1200L) {
                            if (this.lastKey != 0 && this.nameChars[this.cursor] != 32 && this.cursor < this.itemCount - 1) {
                                this.cursor++;
                            }
                        }
                        this.lastKey = this.keyAction;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.keyAction = 0;
                        this.nameChars[this.cursor]++;
                        if (this.nameChars[this.cursor] < 68 || this.nameChars[this.cursor] > 70) {
                            this.nameChars[this.cursor] = 68;
                        }
                        drawNameEntry();
                        return;
                    case 14:
                        if (this.keyAction != this.lastKey || System.currentTimeMillis() - this.lastKeyTime > 1200L) {
                            if (this.lastKey != 0 && this.nameChars[this.cursor] != 32 && this.cursor < this.itemCount - 1) {
                                this.cursor++;
                            }
                        }
                        this.lastKey = this.keyAction;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.keyAction = 0;
                        this.nameChars[this.cursor]++;
                        if (this.nameChars[this.cursor] < 71 || this.nameChars[this.cursor] > 73) {
                            this.nameChars[this.cursor] = 71;
                        }
                        drawNameEntry();
                        return;
                    case 15:
                        if (this.keyAction != this.lastKey || System.currentTimeMillis() - this.lastKeyTime > 1200L) {
                            if (this.lastKey != 0 && this.nameChars[this.cursor] != 32 && this.cursor < this.itemCount - 1) {
                                this.cursor++;
                            }
                        }
                        this.lastKey = this.keyAction;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.keyAction = 0;
                        this.nameChars[this.cursor]++;
                        if (this.nameChars[this.cursor] < 74 || this.nameChars[this.cursor] > 76) {
                            this.nameChars[this.cursor] = 74;
                        }
                        drawNameEntry();
                        return;
                    case 16:
                        if (this.keyAction != this.lastKey || System.currentTimeMillis() - this.lastKeyTime > 1200L) {
                            if (this.lastKey != 0 && this.nameChars[this.cursor] != 32 && this.cursor < this.itemCount - 1) {
                                this.cursor++;
                            }
                        }
                        this.lastKey = this.keyAction;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.keyAction = 0;
                        this.nameChars[this.cursor]++;
                        if (this.nameChars[this.cursor] < 77 || this.nameChars[this.cursor] > 79) {
                            this.nameChars[this.cursor] = 77;
                        }
                        drawNameEntry();
                        return;
                    case 17:
                        if (this.keyAction != this.lastKey || System.currentTimeMillis() - this.lastKeyTime > 1200L) {
                            if (this.lastKey != 0 && this.nameChars[this.cursor] != 32 && this.cursor < this.itemCount - 1) {
                                this.cursor++;
                            }
                        }
                        this.lastKey = this.keyAction;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.keyAction = 0;
                        this.nameChars[this.cursor]++;
                        // Key 7 covers four letters, P to S (80 to 83).
                        if (this.nameChars[this.cursor] < 80 || this.nameChars[this.cursor] > 83) {
                            this.nameChars[this.cursor] = 80;
                        }
                        drawNameEntry();
                        return;
                    case 18:
                        if (this.keyAction != this.lastKey || System.currentTimeMillis() - this.lastKeyTime > 1200L) {
                            if (this.lastKey != 0 && this.nameChars[this.cursor] != 32 && this.cursor < this.itemCount - 1) {
                                this.cursor++;
                            }
                        }
                        this.lastKey = this.keyAction;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.keyAction = 0;
                        this.nameChars[this.cursor]++;
                        if (this.nameChars[this.cursor] < 84 || this.nameChars[this.cursor] > 86) {
                            this.nameChars[this.cursor] = 84;
                        }
                        drawNameEntry();
                        return;
                    case 19:
                        if (this.keyAction != this.lastKey || System.currentTimeMillis() - this.lastKeyTime > 1200L) {
                            if (this.lastKey != 0 && this.nameChars[this.cursor] != 32 && this.cursor < this.itemCount - 1) {
                                this.cursor++;
                            }
                        }
                        this.lastKey = this.keyAction;
                        this.lastKeyTime = System.currentTimeMillis();
                        this.keyAction = 0;
                        this.nameChars[this.cursor]++;
                        // Key 9 also covers four letters, W to Z (87 to 90).
                        if (this.nameChars[this.cursor] < 87 || this.nameChars[this.cursor] > 90) {
                            this.nameChars[this.cursor] = 87;
                        }
                        drawNameEntry();
                        return;
                    default:
                        break;
                }
                return;
            case 36:
                // Confirming the first-run language saves a score of 0, which makes saveScore()
                // rewrite the store with the chosen language; a zero score is never listed.
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    this.score = 0;
                    saveScore();
                    showTitle();
                    this.state = 2;
                }
                // Right and left step through languages 0 to 5, reloading the texts each time so
                // the picker immediately shows the strings of the new language.
                if (this.keyAction == 7 && this.cursor < 5) {
                    this.keyAction = 0;
                    this.cursor++;
                    this.language = (byte) this.cursor;
                    loadTexts();
                    showLanguageChoice();
                }
                if (this.keyAction == 6 && this.cursor > 0) {
                    this.keyAction = 0;
                    this.cursor--;
                    this.language = (byte) this.cursor;
                    loadTexts();
                    showLanguageChoice();
                    return;
                }
                break;
            case 40:
                // Fresh game: resets lives, score, progress and stage, prepares the round, drops
                // the menu font and texts, then starts play music and a new clock.
                this.lives = 3;
                this.score = 0;
                this.progress = 0;
                this.stage = 1;
                resetRound();
                releaseMenuData();
                loadAltMusic();
                updateMeter();
                if (this.soundOn == 1) {
                    try {
                        altMusic.start();
                    } catch (Exception ex) {
                    }
                }
                this.timer = 0;
                this.clockTimer.start();
                this.state = 4;
                return;
            case 41:
                this.clockTimer.tick();
                // Redraws only when the clock value changes. The digit shown is remaining - 27, so
                // the countdown ends on 1 and play is set up as soon as remaining reaches 27.
                if (this.lastKey != this.clockTimer.remaining) {
                    this.lastKey = this.clockTimer.remaining;
                    this.cursor = -27 + this.lastKey;
                    drawCountdown();
                }
                if (this.clockTimer.remaining < 28) {
                    // Builds the play objects here so resetRound() in state 40 can use them on the
                    // next frame.
                    initGameObjects();
                    this.state = 40;
                    return;
                }
                break;
            case 43:
                // Waits with the round question on screen, then restarts the clock and switches to
                // the numeric countdown of state 45, drawn at once.
                this.clockTimer.tick();
                if (this.clockTimer.remaining < 28) {
                    this.state = 45;
                    this.clockTimer.start();
                    this.clockTimer.tick();
                    this.cursor = this.clockTimer.remaining - 27;
                    this.lastKey = this.cursor;
                    drawStageCountdown();
                    return;
                }
                break;
            case 45:
                this.clockTimer.tick();
                // Same digit rule as state 41: remaining - 27, redrawn only when it changes.
                this.cursor = this.clockTimer.remaining - 27;
                if (this.lastKey != this.cursor) {
                    this.lastKey = this.cursor;
                    drawStageCountdown();
                }
                // After the countdown the next-round texts are shown on a fresh clock in state 47.
                if (this.clockTimer.remaining < 28) {
                    this.state = 47;
                    showNextRound();
                    this.clockTimer.start();
                    return;
                }
                break;
            case 47:
                this.clockTimer.tick();
                if (this.clockTimer.remaining < 28) {
                    // Starts the next round on the new stage or costume: rebuild the play objects,
                    // prepare the round, drop menu data, empty the meter, show the girl and
                    // restart the clock. lastKey takes the current clock value and the label is
                    // drawn explicitly, so updateSprites() does not redraw it again until the
                    // value changes.
                    initGameObjects();
                    resetRound();
                    releaseMenuData();
                    System.gc();
                    this.progress = 0;
                    updateMeter();
                    partnerSprite.visible = true;
                    sumoSprite.visible = false;
                    headSprite.visible = true;
                    this.timer = 0;
                    this.state = 4;
                    if (soundOn == 1) {
                        try {
                            altMusic.start();
                        } catch (Exception ex) {
                        }
                    }
                    this.clockTimer.start();
                    this.lastKey = this.clockTimer.remaining;
                    updateClockLabel();
                    return;
                }
                break;
            case 61:
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    showMainMenu();
                    this.state = 3;
                    System.gc();
                }
                // Deleting is offered only when there are entries: showRanking() sets itemCount to
                // 5 then, and to 1 for the no-entries notice.
                if (this.keyAction == 2 && this.itemCount > 1) {
                    this.keyAction = 0;
                    showDeleteRankingQuestion();
                    this.state = 65;
                    return;
                }
                break;
            case 62:
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    System.gc();
                    // Help returns to the menu it was opened from; returnState 6 or 8 is set
                    // before entering help.
                    switch (returnState) {
                        case 6:
                            showSettingsMenu();
                            this.state = returnState;
                            break;
                        case 8:
                            showPlayMenu();
                            this.state = returnState;
                            break;
                    }
                }
                switch (this.keyAction) {
                    case 4:
                        this.keyAction = 0;
                        if (this.cursor > 0) {
                            this.cursor--;
                            drawHelp();
                        }
                        break;
                    case 5:
                        this.keyAction = 0;
                        if (this.cursor < this.maxPage) {
                            this.cursor++;
                            drawHelp();
                            return;
                        }
                        break;
                }
                return;
            case 63:
                if (this.keyAction != 1 && this.keyAction != 3) {
                    break;
                }
                this.keyAction = 0;
                showSettingsMenu();
                this.state = 6;
                System.gc();
                return;
            case 64:
                if (this.keyAction != 1 && this.keyAction != 3) {
                    break;
                }
                this.keyAction = 0;
                showMainMenu();
                this.state = 3;
                return;
            case 65:
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    // Blanks the in-memory table and deletes the store; showRanking() then
                    // recreates it through openRanking() with blank entries and the current
                    // language.
                    for (int i = 0; i < 5; i++) {
                        this.rankNames[i] = " ";
                        this.rankScores[i] = 0;
                    }
                    this.costume = 1;
                    this.score = 0;
                    this.stage = 1;
                    try {
                        RecordStore.deleteRecordStore("ranking");
                    } catch (Exception ex) {
                    }
                    showRanking();
                    System.gc();
                    this.state = 61;
                }
                if (this.keyAction == 2) {
                    this.keyAction = 0;
                    showRanking();
                    System.gc();
                    this.state = 61;
                    return;
                }
                break;
            case 66:
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    // Hands a request to the platform and exits the application; if either step
                    // throws, the notice is shown again in state 64 instead.
                    try {
                        this.midlet.platformRequest("http://games.example/dn.php?");
                        stopMusic();
                        this.midlet.exitMIDlet();
                    } catch (Exception ex) {
                        showMoreGamesNotice();
                        this.state = 64;
                    }
                }
                if (this.keyAction == 2) {
                    this.keyAction = 0;
                    showMainMenu();
                    this.state = 3;
                }
                break;
            case 67:
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    showMainMenu();
                    this.state = 3;
                    System.gc();
                }
                // Without a key press the notice gives way to the question of state 66 once the
                // clock drops below 29.
                this.clockTimer.tick();
                if (this.clockTimer.remaining < 29) {
                    showExitQuestion();
                    this.state = 66;
                    return;
                }
                break;
            case 71:
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    // Leaving from the pause menu saves the current score before exiting.
                    if (returnState == 8) {
                        saveScore();
                    }
                    stopMusic();
                    this.midlet.exitMIDlet();
                }
                // Back returns to whichever menu opened the question.
                if (this.keyAction == 2) {
                    this.keyAction = 0;
                    switch (returnState) {
                        case 3:
                            showMainMenu();
                            this.state = 3;
                            return;
                        case 8:
                            showPlayMenu();
                            this.state = 8;
                            break;
                    }
                    return;
                }
                break;
            case 90:
                // Stage-clear animation, one step per frame from cursor 0: splash images at steps
                // 2, 5 and 8, a fresh background with the logo at step 6, a background plus the
                // logo into effectImage at step 9, and at step 10 cursor -1 so state 95 starts at
                // 0 after the increment below.
                try {
                    switch (this.cursor) {
                        case 2:
                            splashImage = Image.createImage("/minisplash1.png");
                            redraw = true;
                            break;
                        case 5:
                            splashImage = Image.createImage("/minisplash2.png");
                            redraw = true;
                            break;
                        case 6:
                            drawLogoWithBackground();
                            redraw = true;
                            break;
                        case 8:
                            splashImage = Image.createImage("/splash.png");
                            redraw = true;
                            break;
                        case 9:
                            drawLogoBackground();
                            effectImage = Image.createImage("/logo1.png");
                            break;
                        case 10:
                            System.gc();
                            this.cursor = -1;
                            this.state = 95;
                            break;
                    }
                } catch (Exception ex) {
                }
                this.cursor++;
                return;
            case 91:
                // advance to the next stage, and after the third stage to the next costume
                switch (this.stage) {
                    case 1:
                        this.stage = 2;
                        break;
                    case 2:
                        this.stage = 3;
                        break;
                    case 3:
                        this.stage = 1;
                        break;
                }
                // Stage wrapped to 1, so all three stages of this costume are done: menuItems[0]
                // takes the costume's name text before costume advances, and drawGirlWon() shows
                // it on the next screen.
                if (this.stage == 1) {
                    this.menuItems[0] = getText(29 + this.costume - 1);
                    switch (this.costume) {
                        case 1:
                            this.costume = 2;
                            break;
                        case 2:
                            this.costume = 3;
                            break;
                        case 3:
                            this.costume = 4;
                            break;
                        case 4:
                            this.costume = 5;
                            break;
                        case 5:
                            this.costume = 6;
                            break;
                        case 6:
                            this.costume = 1;
                            break;
                    }
                    drawGirlWon();
                    this.clockTimer.start();
                    this.state = 96;
                    return;
                }
                // Otherwise the next stage is offered straight away with the round question.
                drawRoundQuestion();
                this.clockTimer.start();
                this.state = 43;
                return;
            case 92:
                this.clockTimer.tick();
                // cursor is the strip cell that paintScreen() shows (remaining - 27); redraw is
                // requested only when it changes.
                this.cursor = this.clockTimer.remaining - 27;
                if (this.lastKey != this.cursor) {
                    this.lastKey = this.cursor;
                    redraw = true;
                }
                // When the countdown ends play resumes on the same stage with an empty meter; the
                // text renderer is recreated only so redrawStage() can paint the captions, then
                // dropped again.
                if (this.clockTimer.remaining < 28) {
                    this.keyAction = 0;
                    this.progress = 0;
                    updateMeter();
                    initTextRenderer();
                    redrawStage();
                    releaseMenuData();
                    if (this.soundOn == 1) {
                        try {
                            altMusic.start();
                        } catch (Exception ex) {
                        }
                    }
                    this.clockTimer.start();
                    this.clockTimer.tick();
                    this.state = 4;
                }
                // Select here opens the pause menu; the clock is restarted, ticked once and
                // paused, so resuming continues from that fresh start.
                if (this.keyAction == 1) {
                    this.keyAction = 0;
                    this.cursor = 0;
                    this.clockTimer.start();
                    this.clockTimer.tick();
                    this.clockTimer.pause();
                    this.progress = 0;
                    releaseImages();
                    stopAltMusic();
                    System.gc();
                    initTextRenderer();
                    loadMusic();
                    showPlayMenu();
                    if (this.soundOn == 1) {
                        try {
                            gameMusic.start();
                        } catch (Exception ex) {
                        }
                    }
                    this.state = 8;
                    return;
                }
                break;
            case 93:
                // Game-over score screen: confirm goes to the main menu, otherwise the ranking
                // appears once the clock drops below 28.
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    showMainMenu();
                    this.costume = 1;
                    this.stage = 1;
                    for (int i = 0; i < 8; i++) {
                        this.nameChars[i] = 32;
                    }
                    this.state = 3;
                }
                this.clockTimer.tick();
                if (this.clockTimer.remaining < 28) {
                    showRanking();
                    this.costume = 1;
                    this.stage = 1;
                    this.state = 61;
                    return;
                }
                break;
            case 94:
                // Game-over animation from cursor 0: splash images at steps 2, 5 and 8; at step 12
                // the menu music and font are restored, the score is drawn and saved, and state 93
                // waits on a fresh clock.
                try {
                    switch (this.cursor) {
                        case 2:
                            splashImage = Image.createImage("/minisplash1.png");
                            redraw = true;
                            break;
                        case 5:
                            splashImage = Image.createImage("/minisplash2.png");
                            redraw = true;
                            break;
                        case 8:
                            splashImage = Image.createImage("/splash.png");
                            redraw = true;
                            break;
                        case 12:
                            loadMusic();
                            initTextRenderer();
                            drawScoreLine();
                            // saveScore() clears score and the name, so drawScoreLine() has to run
                            // before it.
                            saveScore();
                            this.state = 93;
                            if (this.soundOn == 1) {
                                try {
                                    gameMusic.start();
                                } catch (Exception ex) {
                                }
                            }
                            this.clockTimer.start();
                            break;
                    }
                } catch (Exception ex) {
                }
                this.cursor++;
                return;
            case 95:
                try {
                    // Stages 1 and 2 jump cursor to 40 so the increment below reaches 41 and
                    // leaves in the same frame; stage 3 shows the costume's girl picture at step 0
                    // and holds it until step 41.
                    switch (this.stage) {
                        case 1:
                            this.cursor = 40;
                            break;
                        case 2:
                            this.cursor = 40;
                            break;
                        case 3:
                            switch (this.cursor) {
                                case 0:
                                    Graphics g = screenBuffer.getGraphics();
                                    splashImage = Image.createImage("/splash.png");
                                    g.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                                    // menuItems[0] holds the resource path that loadSplashImage()
                                    // stored for the current costume.
                                    splashImage = Image.createImage(menuItems[0]);
                                    g.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                                    redraw = true;
                                    break;
                            }
                            break;
                    }
                } catch (Exception ex) {
                }
                this.cursor++;
                // Leaving frees the play objects and restores the menu font for the screens of
                // state 91.
                if (this.cursor > 40) {
                    releaseGameObjects();
                    System.gc();
                    initTextRenderer();
                    this.state = 91;
                    return;
                }
                break;
            case 96:
                this.clockTimer.tick();
                // If advancing wrapped both costume and stage back to 1, every costume has been
                // completed and the finishing screen follows; otherwise the next stage is offered.
                if (this.clockTimer.remaining < 25) {
                    if (this.costume == 1 && this.stage == 1) {
                        stopAltMusic();
                        loadMusic();
                        System.gc();
                        drawGameFinished();
                        if (this.soundOn == 1) {
                            try {
                                gameMusic.start();
                            } catch (Exception ex) {
                            }
                        }
                        this.clockTimer.start();
                        this.state = 100;
                        return;
                    }
                    drawRoundQuestion();
                    this.clockTimer.start();
                    this.state = 43;
                    return;
                }
                break;
            case 97:
                // Life-lost animation from cursor -1: minisplash1 at step 0, minisplash2 at step 2
                // and splash at step 6; step 8 stops the play music and hands over to the blinking
                // of state 98.
                this.cursor++;
                try {
                    switch (this.cursor) {
                        case 0:
                            splashImage = Image.createImage("/minisplash1.png");
                            redraw = true;
                            return;
                        case 2:
                            splashImage = Image.createImage("/minisplash2.png");
                            redraw = true;
                            return;
                        case 6:
                            splashImage = Image.createImage("/splash.png");
                            redraw = true;
                            return;
                        case 8:
                            if (this.soundOn == 1) {
                                try {
                                    altMusic.stop();
                                } catch (Exception ex) {
                                }
                            }
                            this.cursor = -1;
                            this.state = 98;
                            break;
                    }
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 98:
                // blink the lost life
                this.cursor++;
                try {
                    // Swaps effectImage between two images at steps 0, 8, 12, 20, 24, 32 and 36;
                    // paintScreen() draws it over splashImage, and step 37 moves on to state 99
                    // starting at cursor 0.
                    switch (this.cursor) {
                        case 0:
                            effectImage = Image.createImage("/life.png");
                            redraw = true;
                            break;
                        case 8:
                            effectImage = Image.createImage("/splash.png");
                            redraw = true;
                            break;
                        case 12:
                            effectImage = Image.createImage("/life.png");
                            redraw = true;
                            break;
                        case 20:
                            effectImage = Image.createImage("/splash.png");
                            redraw = true;
                            break;
                        case 24:
                            effectImage = Image.createImage("/life.png");
                            redraw = true;
                            break;
                        case 32:
                            effectImage = Image.createImage("/splash.png");
                            redraw = true;
                            break;
                        case 36:
                            effectImage = Image.createImage("/life.png");
                            redraw = true;
                            break;
                        case 37:
                            this.cursor = -1;
                            this.state = 99;
                            break;
                    }
                } catch (Exception ex) {
                }
                // Select during the animation opens the pause menu with a fresh paused clock and
                // an empty meter.
                if (this.keyAction == 1) {
                    this.keyAction = 0;
                    this.cursor = 0;
                    this.clockTimer.start();
                    this.clockTimer.tick();
                    this.clockTimer.pause();
                    this.progress = 0;
                    releaseImages();
                    stopAltMusic();
                    System.gc();
                    initTextRenderer();
                    loadMusic();
                    showPlayMenu();
                    if (this.soundOn == 1) {
                        try {
                            gameMusic.start();
                        } catch (Exception ex) {
                        }
                    }
                    this.state = 8;
                    return;
                }
                break;
            case 99:
                // smoke puffs over the lost life
                this.cursor++;
                try {
                    // Each step redraws the picture and moves the smoke strip 29 px left behind a
                    // 29x29 clip at (50,66): x 50, 21, -8 and -37 show cells 0 to 3, since 50 - 29
                    // = 21 and so on. From step 9 the life image is no longer drawn, and step 12
                    // leaves only the background.
                    switch (this.cursor) {
                        case 0:
                            Graphics g = screenBuffer.getGraphics();
                            splashImage = Image.createImage("/splash.png");
                            g.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            effectImage = Image.createImage("/life.png");
                            g.drawImage(effectImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            effectImage = Image.createImage("/humo_fallo.png");
                            g.setClip(50, 66, 29, 29);
                            g.drawImage(effectImage, 50, 66, Graphics.TOP | Graphics.LEFT);
                            redraw = true;
                            break;
                        case 3:
                            Graphics g2 = screenBuffer.getGraphics();
                            splashImage = Image.createImage("/splash.png");
                            g2.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            effectImage = Image.createImage("/life.png");
                            g2.drawImage(effectImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            effectImage = Image.createImage("/humo_fallo.png");
                            g2.setClip(50, 66, 29, 29);
                            g2.drawImage(effectImage, 21, 66, Graphics.TOP | Graphics.LEFT);
                            redraw = true;
                            break;
                        case 6:
                            Graphics g3 = screenBuffer.getGraphics();
                            splashImage = Image.createImage("/splash.png");
                            g3.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            effectImage = Image.createImage("/life.png");
                            g3.drawImage(effectImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            effectImage = Image.createImage("/humo_fallo.png");
                            g3.setClip(50, 66, 29, 29);
                            g3.drawImage(effectImage, -8, 66, Graphics.TOP | Graphics.LEFT);
                            redraw = true;
                            break;
                        case 9:
                            Graphics g4 = screenBuffer.getGraphics();
                            splashImage = Image.createImage("/splash.png");
                            g4.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            effectImage = Image.createImage("/humo_fallo.png");
                            g4.setClip(50, 66, 29, 29);
                            g4.drawImage(effectImage, -37, 66, Graphics.TOP | Graphics.LEFT);
                            redraw = true;
                            break;
                        case 12:
                            Graphics g5 = screenBuffer.getGraphics();
                            splashImage = Image.createImage("/splash.png");
                            g5.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                            System.gc();
                            redraw = true;
                            break;
                        // Step 25 loads the countdown strip into effectImage and starts the clock
                        // for state 92, with cursor = remaining - 27 as the first cell and lastKey
                        // matching it.
                        case 25:
                            splashImage = Image.createImage("/splash.png");
                            try {
                                effectImage = Image.createImage("/go.png");
                            } catch (Exception ex) {
                            }
                            this.clockTimer.start();
                            this.clockTimer.tick();
                            this.cursor = this.clockTimer.remaining - 27;
                            this.lastKey = this.cursor;
                            redraw = true;
                            this.state = 92;
                            break;
                    }
                } catch (Exception ex) {
                }
                if (this.keyAction == 1) {
                    this.keyAction = 0;
                    this.cursor = 0;
                    this.clockTimer.start();
                    this.clockTimer.tick();
                    this.clockTimer.pause();
                    this.progress = 0;
                    releaseImages();
                    stopAltMusic();
                    System.gc();
                    initTextRenderer();
                    loadMusic();
                    showPlayMenu();
                    if (this.soundOn == 1) {
                        try {
                            gameMusic.start();
                        } catch (Exception ex) {
                        }
                    }
                    this.state = 8;
                    return;
                }
                break;
            case 100:
                this.clockTimer.tick();
                // Game finished: once the clock drops below 24 the score is saved and the ranking
                // shown, with costume, stage and name reset for a new game.
                if (this.clockTimer.remaining < 24) {
                    this.keyAction = 0;
                    saveScore();
                    showRanking();
                    this.state = 61;
                    this.costume = 1;
                    this.stage = 1;
                    for (int i = 0; i < 8; i++) {
                        this.nameChars[i] = 32;
                    }
                    return;
                }
                break;
            case 362:
                // Same as state 36 but reached from settings, so confirming returns to settings.
                if (this.keyAction == 1 || this.keyAction == 3) {
                    this.keyAction = 0;
                    this.score = 0;
                    saveScore();
                    showSettingsMenu();
                    this.state = 6;
                }
                if (this.keyAction == 7 && this.cursor < 5) {
                    this.keyAction = 0;
                    this.cursor++;
                    this.language = (byte) this.cursor;
                    loadTexts();
                    drawLanguageChoice();
                }
                if (this.keyAction == 6 && this.cursor > 0) {
                    this.keyAction = 0;
                    this.cursor--;
                    this.language = (byte) this.cursor;
                    loadTexts();
                    drawLanguageChoice();
                    return;
                }
                break;
        }
    }

    /**
     * Per-frame play movement and animation: tracks the sumo edge shake, moves the pointer from
     * the held key, advances items and transient sprites, moves the head with the girl, ticks the
     * clock and floats the score effects.
     */
    private void updateSprites() {
        // atEdge follows the sumo's frameIndex: it becomes true on index 0 or 31 and false on any
        // other index.
        if (this.sumoSprite.visible && (this.sumoSprite.frameIndex == 0 || this.sumoSprite.frameIndex == 31)) {
            this.atEdge = true;
        }
        if (this.atEdge && this.sumoSprite.frameIndex != 0 && this.sumoSprite.frameIndex != 31) {
            this.atEdge = false;
        }
        if (this.playerSprite.scopeActive) {
            this.playerSprite.shake();
        }
        // keyAction stays set while a key is held, because it is cleared only after a release, so
        // the pointer keeps moving every frame; number keys 1, 3, 7 and 9 move diagonally and 5 is
        // left for catching.
        switch (this.keyAction) {
            case 4:
                this.playerSprite.moveUp();
                break;
            case 5:
                this.playerSprite.moveDown();
                break;
            case 6:
                this.playerSprite.moveLeft();
                break;
            case 7:
                this.playerSprite.moveRight();
                break;
            case 11:
                this.playerSprite.moveLeft();
                this.playerSprite.moveUp();
                break;
            case 12:
                this.playerSprite.moveUp();
                break;
            case 13:
                this.playerSprite.moveUp();
                this.playerSprite.moveRight();
                break;
            case 14:
                this.playerSprite.moveLeft();
                break;
            case 16:
                this.playerSprite.moveRight();
                break;
            case 17:
                this.playerSprite.moveLeft();
                this.playerSprite.moveDown();
                break;
            case 18:
                this.playerSprite.moveDown();
                break;
            case 19:
                this.playerSprite.moveRight();
                this.playerSprite.moveDown();
                break;
        }
        for (int i = 0; i < 7; i++) {
            this.flowers[i].nextFrame();
            this.flowers[i].fall();
        }
        for (int i = 0; i < 2; i++) {
            if (this.splashSprites[i].visible) {
                this.splashSprites[i].nextFrame();
                // A finished splash hides itself and rewinds to frame 0, which is what marks it
                // free for handleCollisions().
                if (this.splashSprites[i].frameIndex == this.splashSprites[i].getFrameCount() - 1) {
                    this.splashSprites[i].visible = false;
                    this.splashSprites[i].setFrameIndex(0);
                }
            }
        }
        for (int i = 0; i < 1; i++) {
            if (this.lifeIcons[0].visible) {
                this.lifeIcons[0].animate();
            }
        }
        for (int i = 0; i < 2; i++) {
            if (this.clockIcons[i].visible) {
                this.clockIcons[i].animate();
            }
        }
        for (int i = 0; i < 4; i++) {
            if (this.smokeSprites[i].visible) {
                this.smokeSprites[i].nextFrame();
                if (this.smokeSprites[i].frameIndex == this.smokeSprites[i].getFrameCount() - 1) {
                    this.smokeSprites[i].visible = false;
                    this.smokeSprites[i].setFrameIndex(0);
                }
            }
        }
        updateGirl();
        this.sumoSprite.nextFrame();
        this.waterSprite.nextFrame();
        this.clockTimer.tick();
        // The clock label is redrawn only when the value changes; lastKey holds the last value
        // drawn.
        if (this.lastKey != this.clockTimer.remaining) {
            this.lastKey = this.clockTimer.remaining;
            updateClockLabel();
        }
        // Score effects cycle their three frames (0 to 2 for 25 points, 3 to 5 for 50) and move by
        // a falling speed: starting at 9 they rise 45 px over 10 frames, then fall, ending 75 px
        // below the start when the 25 frames of effectTimer run out.
        for (int i = 0; i < 3; i++) {
            if (this.effectTimer[i] > 0) {
                this.effectFrame[i]++;
                switch (this.effectFrame[i]) {
                    case 3:
                        this.effectFrame[i] = 0;
                        break;
                    case 6:
                        this.effectFrame[i] = 3;
                        break;
                }
                this.effectY[i] -= this.effectVy[i];
                this.effectVy[i]--;
                this.effectTimer[i]--;
            }
        }
    }

    /**
     * Fire (3) or number key 5 (15) starts one catch attempt: the pointer rises 9 px, every item
     * is tested once, and on the next call it drops back and jumping is cleared. Holding the key
     * therefore retries every second frame.
     */
    private void handleCollisions() {
        if ((this.keyAction != 3 && this.keyAction != 15) || jumping) {
            if (this.jumping) {
                this.playerSprite.setAnchoredPosition(this.playerSprite.getAnchorX(), this.playerSprite.getAnchorY() + 9);
                this.jumping = false;
            }
            return;
        }
        this.playerSprite.setAnchoredPosition(this.playerSprite.getAnchorX(), this.playerSprite.getAnchorY() - 9);
        this.jumping = true;
        boolean caught = false;
        for (int i = 0; i < 7; i++) {
            // While zoomed, items of category 3 cannot be caught.
            if (this.playerSprite.collidesWith(this.flowers[i])
                    && (!this.playerSprite.zoomed || this.flowers[i].category != 3)) {
                caught = true;
                this.score += this.flowers[i].points;
                updateScoreLabel();
                // Uses the first free effect slot and ends the search by pushing j past the end;
                // only 25 and 50 point items get a floating effect.
                for (int j = 0; j < 3; j++) {
                    if (this.effectTimer[j] == 0) {
                        switch (this.flowers[i].points) {
                            case 25:
                                effectX[j] = this.flowers[i].left;
                                effectY[j] = this.flowers[i].top;
                                effectFrame[j] = 0;
                                effectVy[j] = 9;
                                effectTimer[j] = 25;
                                break;
                            case 50:
                                effectX[j] = this.flowers[i].left;
                                effectY[j] = this.flowers[i].top;
                                effectFrame[j] = 3;
                                effectVy[j] = 9;
                                effectTimer[j] = 25;
                                break;
                        }
                        j = 3;
                    }
                }
                // Catches fill the meter while the girl is shown; while the sumo is shown they add
                // to the combo that swaps her back.
                if (!this.sumoSprite.visible) {
                    this.progress += this.flowers[i].bonus;
                    updateMeter();
                } else {
                    this.combo += this.flowers[i].points;
                }
                // The splash is centred on the caught item in the first hidden splash sprite.
                for (int j = 0; j < 2; j++) {
                    if (!this.splashSprites[j].visible) {
                        this.splashSprites[j].setAnchoredPosition(this.flowers[i].getCenterX(), this.flowers[i].getCenterY());
                        this.splashSprites[j].visible = true;
                        j = 2;
                    }
                }
                // Special variants: 1 gives one extra life per round except on stage 1, 2 adds 10
                // to the clock, 3 zooms the pointer, 4 activates its scope, and 5 starts the swap
                // to the sumo when the girl is showing, resetting the combo.
                if (this.flowers[i].special) {
                    switch (this.flowers[i].variant) {
                        case 1:
                            if (!this.lifeGiven && this.stage != 1) {
                                this.lifeGiven = true;
                                this.lives++;
                                updateLivesLabel();
                                for (int j = 0; j < 1; j++) {
                                    if (!this.lifeIcons[0].visible) {
                                        this.lifeIcons[0].setAnchoredPosition(this.flowers[i].getCenterX(), this.flowers[i].getCenterY());
                                        this.lifeIcons[0].visible = true;
                                        this.lifeIcons[0].timeLeft = 60;
                                        j = 1;
                                    }
                                }
                            }
                            break;
                        case 2:
                            this.clockTimer.addTime(10);
                            for (int j = 0; j < 2; j++) {
                                if (!this.clockIcons[j].visible) {
                                    this.clockIcons[j].setAnchoredPosition(this.flowers[i].getCenterX(), this.flowers[i].getCenterY());
                                    this.clockIcons[j].visible = true;
                                    this.clockIcons[j].timeLeft = 24;
                                    j = 2;
                                }
                            }
                            break;
                        case 3:
                            this.playerSprite.enterZoom();
                            break;
                        case 4:
                            this.playerSprite.activateScope();
                            break;
                        case 5:
                            if (this.partnerSprite.visible) {
                                this.timer = 12;
                                updateSmokeEffects();
                            }
                            this.combo = 0;
                            break;
                    }
                }
                this.flowers[i].respawn();
            } else if (i == 6 && !caught) {
                for (int j = 0; j < 4; j++) {
                    if (!this.smokeSprites[j].visible) {
                        this.smokeSprites[j].setAnchoredPosition(this.playerSprite.getAnchorX(), this.playerSprite.getAnchorY());
                        this.smokeSprites[j].visible = true;
                        j = 4;
                    }
                }
            }
        }
    }

    /**
     * Drops the old texts, lets the collector reclaim them and loads the file for language index 0
     * to 5 into a new TextLoader; any other index leaves textStream null when load() is called.
     */
    private void loadTexts() {
        this.textStream = null;
        this.texts = null;
        System.gc();
        switch (this.language) {
            case 0:
                this.textStream = this.getClass().getResourceAsStream("/texts-ru.txt");
                break;
            case 1:
                this.textStream = this.getClass().getResourceAsStream("/texts-it.txt");
                break;
            case 2:
                this.textStream = this.getClass().getResourceAsStream("/texts-es.txt");
                break;
            case 3:
                this.textStream = this.getClass().getResourceAsStream("/texts-pt.txt");
                break;
            case 4:
                this.textStream = this.getClass().getResourceAsStream("/texts-fr.txt");
                break;
            case 5:
                this.textStream = this.getClass().getResourceAsStream("/texts-al.txt");
                break;
        }
        this.texts = new TextLoader();
        this.texts.load(
                this.textStream,
                568,
                58
        );
    }

    /**
     * Builds a looping MIDI player for play, loop count -1 repeating without end; on failure
     * altMusic keeps its previous value.
     */
    private void loadAltMusic() {
        try {
            InputStream stream = this.getClass().getResourceAsStream("/INGAME.MID");
            this.altMusic = Manager.createPlayer(stream, "audio/midi");
            this.altMusic.setLoopCount(-1);
        } catch (Exception ex) {
        }
    }

    /**
     * Closes any current menu player first, then builds a new looping one; on failure gameMusic
     * stays null.
     */
    private void loadMusic() {
        stopGameMusic();
        try {
            InputStream stream = this.getClass().getResourceAsStream("/INGAME.MID");
            this.gameMusic = Manager.createPlayer(stream, "audio/midi");
            this.gameMusic.setLoopCount(-1);
        } catch (Exception ex) {
        }
    }

    /**
     * Releases the menu player only when soundOn is 1; an exception is printed and otherwise
     * ignored.
     */
    private void stopMusic() {
        try {
            if (this.soundOn == 1) {
                this.gameMusic.stop();
                this.gameMusic.close();
                this.gameMusic = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. Soft keys are checked first and game actions second, so a key that is
     * both ends up with the game action. During name entry and play the number keys override with
     * actions 10 to 19, while elsewhere keys 1 to 6 and 8 act as select, up, back, left, fire,
     * right and down.
     */
    public final synchronized void keyPressed(int keyCode) {
        // A new press cancels a release that the loop has not processed yet.
        this.releasePending = false;
        int action = getGameAction(keyCode);
        if (isSelectKey(keyCode)) {
            this.keyAction = 1;
        }
        if (isBackKey(keyCode)) {
            this.keyAction = 2;
        }
        switch (action) {
            case UP:
                this.keyAction = 4;
                break;
            case LEFT:
                this.keyAction = 6;
                break;
            case RIGHT:
                this.keyAction = 7;
                break;
            case DOWN:
                this.keyAction = 5;
                break;
            case FIRE:
                this.keyAction = 3;
                break;
        }
        // name entry and gameplay read the number keys directly
        if (this.state == 33 || this.state == 4) {
            switch (keyCode) {
                case KEY_POUND:
                    this.keyAction = 20;
                    break;
                case KEY_NUM0:
                    this.keyAction = 10;
                    return;
                case KEY_NUM1:
                    this.keyAction = 11;
                    return;
                case KEY_NUM2:
                    this.keyAction = 12;
                    return;
                case KEY_NUM3:
                    this.keyAction = 13;
                    return;
                case KEY_NUM4:
                    this.keyAction = 14;
                    return;
                case KEY_NUM5:
                    this.keyAction = 15;
                    return;
                case KEY_NUM6:
                    this.keyAction = 16;
                    return;
                case KEY_NUM7:
                    this.keyAction = 17;
                    return;
                case KEY_NUM8:
                    this.keyAction = 18;
                    return;
                case KEY_NUM9:
                    this.keyAction = 19;
                    return;
            }
            return;
        }

        switch (keyCode) {
            case KEY_NUM1:
                this.keyAction = 1;
                return;
            case KEY_NUM2:
                this.keyAction = 4;
                return;
            case KEY_NUM3:
                this.keyAction = 2;
                return;
            case KEY_NUM4:
                this.keyAction = 6;
                break;
            case KEY_NUM5:
                this.keyAction = 3;
                return;
            case KEY_NUM6:
                this.keyAction = 7;
                return;
            case KEY_NUM8:
                this.keyAction = 5;
                return;
        }
    }

    /**
     * Only flags the release; run() clears keyAction after the next update, so every press is seen
     * at least once.
     */
    public final synchronized void keyReleased(int keyCode) {
        this.releasePending = true;
    }

    /**
     * Maps progress 0 to 100 onto levels 0 to 15 and raises the water sprite 3 px per level from y
     * 100. Example: progress 40 gives 600 / 100 = 6 and a sprite at y 82; progress above 100 gives
     * levels above 15.
     */
    private void updateMeter() {
        this.meterLevel = (byte) ((this.progress * 15) / 100);
        this.waterSprite.setAnchoredPosition(this.waterSprite.getAnchorX(), 100 - meterLevel * 3);
    }

    private String getText(int slot) {
        return this.texts.get(slot);
    }

    /**
     * Title screen: builds a new 128x160 buffer, tiles the menu background across it every 5 px,
     * then draws the title text centred and the two soft key labels; offscreen is kept for the
     * intro that follows.
     */
    private void showTitle() {
        this.keyAction = 0;
        this.menuItems[0] = getText(8);
        this.leftLabel = getText(35);
        this.rightLabel = getText(36);
        this.screenBuffer = null;
        this.screenBuffer = Image.createImage(
                128,
                160);
        this.offscreen = this.screenBuffer.getGraphics();
        try {
            Image bg = Image.createImage("/fondo_menu.png");
            for (int tile = 0; tile < 128; tile += 5) {
                this.offscreen.drawImage(bg, tile, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception ex) {
        }
        this.textRenderer.draw(
                this,
                64 - this.textRenderer.measureWidth(this.menuItems[0]) / 2,
                80,
                this.menuItems[0]);
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        this.textRenderer.draw(
                this,
                128 - this.textRenderer.measureWidth(this.rightLabel) - 3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.rightLabel);
        redraw = true;
    }

    /**
     * Pause menu with four items; when sound is on it also starts the menu music.
     */
    private void showPlayMenu() {
        this.cursor = 0;
        this.itemCount = 4;
        this.keyAction = 0;
        this.menuItems[0] = getText(2);
        this.menuItems[2] = getText(5);
        this.menuItems[3] = getText(6);
        switch (soundOn) {
            case 0:
                this.menuItems[1] = getText(4);
                break;
            case 1:
                this.menuItems[1] = getText(3);
                try {
                    this.gameMusic.start();
                } catch (Exception ex) {
                }
                break;
        }
        this.leftLabel = getText(9);
        this.rightLabel = getText(7);
        drawPlayMenu();
    }

    /**
     * Centres each item, prefixing the selected one with "-) "; rows sit at (item + 4) * 160 / 12,
     * which gives y 53, 66, 80 and 93.
     */
    private void drawPlayMenu() {
        clearScreen();
        for (int item = 0; item < this.itemCount; item++) {
            if (item == this.cursor) {
                this.textRenderer.draw(this,
                        64 - this.textRenderer.measureWidth("-) " + this.menuItems[item]) / 2,
                        (item + 4) * 160 / 12,
                        "-) " + this.menuItems[item]);
            } else {
                this.textRenderer.draw(
                        this,
                        64 - this.textRenderer.measureWidth(this.menuItems[item]) / 2,
                        (item + 4) * 160 / 12,
                        this.menuItems[item]);
            }
        }
        // Soft key labels sit 1.5 text lines above the bottom edge, the left one at x 3 and the
        // right one ending 3 px from the right edge.
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        this.textRenderer.draw(
                this,
                128 - this.textRenderer.measureWidth(this.rightLabel) - 3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.rightLabel);
        redraw = true;
    }

    /**
     * Settings menu with three items and two soft key labels.
     */
    private void showSettingsMenu() {
        this.cursor = 0;
        this.itemCount = 3;
        this.keyAction = 0;
        this.menuItems[0] = getText(5);
        this.menuItems[1] = getText(14);
        this.menuItems[2] = getText(55);
        this.leftLabel = getText(9);
        this.rightLabel = getText(16);
        drawSettingsMenu();
    }

    /**
     * Rows at (item + 3) * 160 / 8, which gives y 60, 80 and 100.
     */
    private void drawSettingsMenu() {
        clearScreen();
        for (int item = 0; item < this.itemCount; item++) {
            if (item == this.cursor) {
                this.textRenderer.draw(
                        this,
                        64 - this.textRenderer.measureWidth(this.menuItems[item]) / 2,
                        (item + 3) * 160 / 8,
                        "-) " + this.menuItems[item]);
            } else {
                this.textRenderer.draw(
                        this,
                        64 - this.textRenderer.measureWidth(this.menuItems[item]) / 2,
                        (item + 3) * 160 / 8,
                        this.menuItems[item]);
            }
        }
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        this.textRenderer.draw(
                this,
                128 - this.textRenderer.measureWidth(this.rightLabel) - 3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.rightLabel);
        redraw = true;
    }

    /**
     * Loads the two arrow images into splashImage and effectImage and shows the first page; cursor
     * is the first visible wrapped line.
     */
    private void showHelp() {
        clearScreen();
        this.cursor = 0;
        try {
            splashImage = Image.createImage("/b3.png");
            effectImage = Image.createImage("/b4.png");
        } catch (Exception ex) {
        }
        this.leftLabel = getText(9);
        drawHelp();
    }

    private void drawHelp() {
        drawHelpBackground();
        int numLines = wrapText(getText(21), this.cursor);
        this.maxPage = numLines - 6;
        Graphics g = this.screenBuffer.getGraphics();
        for (int line = 0; line < 6; line++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[line])) / 2,
                    80 + (line - 3) * this.textRenderer.getTextHeight(),
                    this.lines[line]);
        }
        if (this.cursor < this.maxPage) {
            g.drawImage(
                    this.effectImage,
                    64,
                    80 + 4 * this.textRenderer.getTextHeight(),
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.cursor > 0) {
            g.drawImage(
                    this.splashImage,
                    64,
                    80 - 4 * this.textRenderer.getTextHeight(),
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        redraw = true;
    }

    /**
     * Language picker: a caption above the centre, the current language name below it, and the "("
     * and ")" arrows only on a side where another language exists, for cursor 0 to 5.
     */
    private void showLanguageChoice() {
        clearScreen();
        this.leftLabel = getText(9);
        this.menuItems[0] = getText(56);
        this.menuItems[1] = getText(57);
        this.offscreen = this.screenBuffer.getGraphics();
        if (this.cursor > 0) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.menuItems[1])) / 2 - 2 * this.textRenderer.getSampleCharWidth(),
                    80 + this.textRenderer.getTextHeight(),
                    "(");
        }
        if (this.cursor < 5) {
            this.textRenderer.draw(
                    this,
                    (128 + this.textRenderer.measureWidth(this.menuItems[1])) / 2 + 2 * this.textRenderer.getSampleCharWidth(),
                    80 + this.textRenderer.getTextHeight(),
                    ")");
        }
        this.textRenderer.draw(
                this,
                (128 - this.textRenderer.measureWidth(this.menuItems[0])) / 2,
                80 - this.textRenderer.getTextHeight(),
                this.menuItems[0]);
        this.textRenderer.draw(
                this,
                (128 - this.textRenderer.measureWidth(this.menuItems[1])) / 2,
                80 + this.textRenderer.getTextHeight(),
                this.menuItems[1]);
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        redraw = true;
    }

    /**
     * Same drawing as showLanguageChoice(); this one is used when the picker is opened from
     * settings.
     */
    private void drawLanguageChoice() {
        clearScreen();
        this.leftLabel = getText(9);
        this.menuItems[0] = getText(56);
        this.menuItems[1] = getText(57);
        this.offscreen = this.screenBuffer.getGraphics();
        if (this.cursor > 0) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.menuItems[1])) / 2 - 2 * this.textRenderer.getSampleCharWidth(),
                    80 + this.textRenderer.getTextHeight(),
                    "(");
        }
        if (this.cursor < 5) {
            this.textRenderer.draw(
                    this,
                    (128 + this.textRenderer.measureWidth(this.menuItems[1])) / 2 + 2 * this.textRenderer.getSampleCharWidth(),
                    80 + this.textRenderer.getTextHeight(),
                    ")");
        }
        this.textRenderer.draw(
                this,
                (128 - this.textRenderer.measureWidth(this.menuItems[0])) / 2,
                80 - this.textRenderer.getTextHeight(),
                this.menuItems[0]);
        this.textRenderer.draw(
                this,
                (128 - this.textRenderer.measureWidth(this.menuItems[1])) / 2,
                80 + this.textRenderer.getTextHeight(),
                this.menuItems[1]);
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        redraw = true;
    }

    private void showCredits() {
        clearScreen();
        for (int line = 0; line < this.lines.length; line++) {
            this.lines[line] = "";
        }
        this.lines[0] = getText(22);
        this.lines[1] = getText(23);
        this.lines[2] = getText(24);
        this.lines[3] = getText(25);
        this.lines[4] = getText(26);
        this.lines[5] = getText(27);
        this.leftLabel = getText(9);
        int badgeOffset = 0;
        for (int lineIdx = 0; lineIdx < 6; lineIdx++) {
            if (lineIdx == 2 || lineIdx == 3) {
                badgeOffset = 3;
            }
            if (lineIdx == 4 || lineIdx == 5) {
                badgeOffset = 6;
            }
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[lineIdx])) / 2,
                    80 + (lineIdx - 3) * this.textRenderer.getTextHeight() + badgeOffset,
                    this.lines[lineIdx]);
        }
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        redraw = true;
    }

    /**
     * Draws the final score caption and number over the current buffer; it reads score, so it must
     * run before saveScore() clears it.
     */
    private void drawScoreLine() {
        Graphics g = this.screenBuffer.getGraphics();
        g.drawImage(splashImage, 64, 80,
                Graphics.HCENTER | Graphics.VCENTER);
        this.textRenderer.draw(this, (128
                - this.textRenderer.measureWidth(getText(17))) / 2, 80,
                getText(17));
        this.scoreRenderer.draw(this, (128
                - this.scoreRenderer.measureWidth(String.valueOf(score))) / 2,
                80 + this.textRenderer.getTextHeight(),
                String.valueOf(score));
        redraw = true;
    }

    /**
     * Reloads the table from the store. With no positive score it shows a single notice line and a
     * blank right label; otherwise it shows five rows and the right label of text 37.
     */
    private void showRanking() {
        clearScreen();
        this.keyAction = 0;
        if (countRankingEntries() == 0) {
            this.menuItems[0] = getText(47);
            this.rightLabel = " ";
            this.itemCount = 1;
        } else {
            this.rightLabel = getText(37);
            this.itemCount = 5;
        }
        this.leftLabel = getText(9);
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        this.textRenderer.draw(
                this,
                128 - this.textRenderer.measureWidth(this.rightLabel) - 3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.rightLabel);
        for (int item = 0; item < this.itemCount; item++) {
            this.textRenderer.draw(
                    this,
                    64 - this.textRenderer.measureWidth(this.menuItems[item]) / 2,
                    (item + 4) * 160 / 12,
                    this.menuItems[item]);
        }
        redraw = true;
    }

    /**
     * Opens the store, creating it if needed, reads the first enumerated record as the language
     * and the rest as score and name pairs into the rank arrays, and closes the store. It then
     * fills menuItems with display lines for positive scores and returns how many there were.
     */
    private int countRankingEntries() {
        int count = 0;
        openRanking();
        try {
            RecordEnumeration records = this.rankingStore.enumerateRecords(null, null, false);
            int i = 0;
            records.hasNextElement();
            int recId = records.nextRecordId();
            String langData = readRecord(this.rankingStore, recId);
            // Byte.parseByte() throws on text that is not a number, which ends the reading and
            // keeps the arrays as they were.
            this.language = Byte.parseByte(langData);
            while (records.hasNextElement()) {
                recId = records.nextRecordId();
                String scoreData = readRecord(this.rankingStore, recId);
                this.rankScores[i] = Integer.parseInt(scoreData);
                recId = records.nextRecordId();
                String nameData = readRecord(this.rankingStore, recId);
                this.rankNames[i] = nameData;
                i++;
            }
        } catch (Exception ex) {
        } finally {
            try {
                this.rankingStore.closeRecordStore();
            } catch (Exception closeEx) {
            }
        }
        // Display lines fill menuItems from slot 0 for each positive score; zero scores, such as
        // the placeholders, are not counted.
        for (int i = 0; i < 5; i++) {
            if (this.rankScores[i] > 0) {
                this.menuItems[count] = this.rankNames[i] + " " + String.valueOf(this.rankScores[i]);
                count++;
            } else {
                this.menuItems[i] = " ";
            }
        }
        return count;
    }

    /**
     * Puts the cursor on the last non-blank name slot, or slot 0 when all are blank, clears
     * lastKey so the first press types in place, and sets the prompt, the underline marks and the
     * score line.
     */
    private void startNameEntry() {
        this.cursor = 7;
        while (this.cursor > 0 && this.nameChars[this.cursor] == 32) {
            this.cursor--;
        }
        for (int clearIdx = 7; clearIdx >= 0; clearIdx--) {
            this.lastKey = 0;
        }
        this.itemCount = 8;
        this.menuItems[0] = getText(18);
        this.menuItems[1] = "-";
        this.menuItems[2] = "--";
        this.menuItems[3] = getText(37) + ": 0";
        this.keyAction = 0;
        this.leftLabel = getText(9);
        this.rightLabel = getText(16);
        this.lastKeyTime = System.currentTimeMillis();
        drawNameEntry();
    }

    /**
     * The eight slots are spaced by the width of "--" around x 64, slot 0 at 64 - 4w and slot 7 at
     * 64 + 3w, and the current slot gets a "-" underneath. The left label appears only once slot 0
     * holds a letter, the same condition under which confirm is accepted.
     */
    private void drawNameEntry() {
        clearScreen();
        this.textRenderer.draw(
                this,
                64 - this.textRenderer.measureWidth(this.menuItems[0]) / 2,
                53,
                this.menuItems[0]);
        this.textRenderer.draw(
                this,
                (128 - this.textRenderer.measureWidth(this.menuItems[3])) / 2,
                80 + 3 * this.textRenderer.getTextHeight(),
                this.menuItems[3]);
        if (this.nameChars[0] != 32) {
            this.textRenderer.draw(
                    this,
                    3,
                    160 - 3 * this.textRenderer.getTextHeight() / 2,
                    this.leftLabel);
        }
        this.textRenderer.draw(
                this,
                128 - this.textRenderer.measureWidth(this.rightLabel) - 3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.rightLabel);
        for (int charIdx = 0; charIdx < this.itemCount; charIdx++) {
            int charX = 64 - (4 - charIdx) * this.textRenderer.measureWidth(this.menuItems[2]);
            if (charIdx == this.cursor) {
                this.textRenderer.draw(this, charX, 80, String.valueOf(this.nameChars[charIdx]));
                this.textRenderer.draw(this, charX, 80 + this.textRenderer.getTextHeight(), String.valueOf(this.menuItems[1]));
            } else {
                this.textRenderer.draw(
                        this,
                        charX,
                        80,
                        String.valueOf(this.nameChars[charIdx]));
            }
        }
        redraw = true;
    }

    /**
     * Starts the round clock and draws the first countdown digit, then blanks the top half white
     * and writes the round question with the costume and stage names there from y 50.
     */
    private void showRoundStart() {
        this.clockTimer.start();
        this.clockTimer.tick();
        this.lastKey = this.clockTimer.remaining;
        this.cursor = this.lastKey - 27;
        drawCountdown();
        Graphics bg = this.screenBuffer.getGraphics();
        bg.setColor(255, 255, 255);
        bg.fillRect(0, 0, 128, 80);
        this.itemCount = wrapText(
                getText(38)
                        + " " + getText(29 + costume - 1)
                        + " " + getText(41 + stage - 1) + "?",
                0);
        for (int line = 0; line < this.itemCount && line < this.lines.length; line++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[line])) / 2,
                    50 + line * this.textRenderer.getTextHeight(),
                    this.lines[line]);
        }
    }

    /**
     * Same question text centred vertically on a fresh screen; the clock it starts times states 43
     * and 45.
     */
    private void drawRoundQuestion() {
        this.clockTimer.start();
        this.clockTimer.tick();
        this.lastKey = this.clockTimer.remaining;
        this.cursor = this.lastKey - 27;
        clearScreen();
        this.itemCount = wrapText(
                getText(38)
                        + " " + getText(29 + costume - 1)
                        + " " + getText(41 + stage - 1) + "?",
                0);
        for (int line = 0; line < this.itemCount && line < this.lines.length; line++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[line])) / 2,
                    80 - (this.itemCount / 2 - line) * this.textRenderer.getTextHeight(),
                    this.lines[line]);
        }
        redraw = true;
    }

    /**
     * Draws cursor, the current countdown digit, at the screen centre with the large font on a
     * fresh background.
     */
    private void drawStageCountdown() {
        clearScreen();
        this.scoreRenderer.draw(
                this,
                64,
                80,
                String.valueOf(this.cursor));
        redraw = true;
    }

    private void drawCountdown() {
        clearScreen();
        this.scoreRenderer.draw(
                this,
                64,
                80,
                String.valueOf(this.cursor));
        redraw = true;
    }

    /**
     * Three text lines centred around y 80.
     */
    private void showNextRound() {
        clearScreen();
        this.itemCount = 3;
        this.lines[0] = getText(52);
        this.lines[1] = getText(53);
        this.lines[2] = getText(54);
        for (int choiceIdx = 0; choiceIdx < this.itemCount; choiceIdx++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[choiceIdx])) / 2,
                    80 + (choiceIdx - 1) * this.textRenderer.getTextHeight(),
                    this.lines[choiceIdx]);
        }
        redraw = true;
    }

    /**
     * Main menu: cursor back to item 0, all Limits.menuSize items shown, slot 1 filled later by
     * drawMainMenu() from the sound setting, and the girl picture loaded for the background.
     */
    private void showMainMenu() {
        this.cursor = 0;
        this.itemCount = Limits.menuSize;
        this.keyAction = 0;
        this.menuItems[0] = getText(10);
        this.menuItems[2] = getText(13);
        this.menuItems[3] = getText(11);
        this.menuItems[4] = getText(15);
        this.menuItems[5] = getText(7);
        this.leftLabel = getText(9);
        this.rightLabel = getText(7);
        try {
            splashImage = Image.createImage("/girlA.png");
        } catch (Exception ex) {
        }
        drawMainMenu();
    }

    /**
     * Rows at (item + 5) * 160 / 13, so item 0 is at y 61 and item 5 at y 123; the sound label is
     * refreshed on every redraw.
     */
    private void drawMainMenu() {
        clearScreen();
        this.offscreen = this.screenBuffer.getGraphics();
        this.offscreen.drawImage(splashImage, 128, 160,
                Graphics.BOTTOM | Graphics.RIGHT);
        switch (soundOn) {
            case 0:
                menuItems[1] = getText(4);
                break;
            case 1:
                menuItems[1] = getText(3);
                break;
        }
        for (int item = 0; item < this.itemCount; item++) {
            if (item == this.cursor) {
                this.textRenderer.draw(
                        this,
                        this.textRenderer.getSampleCharWidth() / 2,
                        (item + 5) * 160 / 13,
                        "-) " + this.menuItems[item]);
            } else {
                this.textRenderer.draw(
                        this,
                        this.textRenderer.getSampleCharWidth() / 2,
                        (item + 5) * 160 / 13,
                        this.menuItems[item]);
            }
        }
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        this.textRenderer.draw(
                this,
                128 - this.textRenderer.measureWidth(this.rightLabel) - 3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.rightLabel);
        redraw = true;
    }

    /**
     * Wraps the exit question to 112 px and draws it from y 80 with the two soft key labels of
     * texts 35 and 36.
     */
    private void showExitQuestion() {
        this.keyAction = 0;
        this.itemCount = wrapText(getText(12), 0);
        clearScreen();
        this.leftLabel = getText(35);
        this.rightLabel = getText(36);
        for (int line = 0; line < this.itemCount && line < this.lines.length; line++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[line])) / 2,
                    80 + line * this.textRenderer.getTextHeight(),
                    this.lines[line]);
        }
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        this.textRenderer.draw(
                this,
                128 - this.textRenderer.measureWidth(this.rightLabel) - 3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.rightLabel);
        redraw = true;
    }

    /**
     * Same layout as the exit question, starting higher at y 55.
     */
    private void showDeleteRankingQuestion() {
        this.keyAction = 0;
        this.itemCount = wrapText(getText(40), 0);
        clearScreen();
        this.leftLabel = getText(35);
        this.rightLabel = getText(36);
        for (int line = 0; line < this.itemCount && line < this.lines.length; line++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[line])) / 2,
                    55 + line * this.textRenderer.getTextHeight(),
                    this.lines[line]);
        }
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        this.textRenderer.draw(
                this,
                128 - this.textRenderer.measureWidth(this.rightLabel) - 3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.rightLabel);
        redraw = true;
    }

    /**
     * Three lines centred on y 80; the third appends menuItems[0], which state 91 set to the
     * completed costume's name.
     */
    private void drawGirlWon() {
        this.keyAction = 0;
        clearScreen();
        this.itemCount = 3;
        this.lines[0] = getText(49);
        this.lines[1] = getText(50);
        this.lines[2] = getText(51) + " " + this.menuItems[0];
        for (int choiceIdx = 0; choiceIdx < this.itemCount; choiceIdx++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[choiceIdx])) / 2,
                    80 + (choiceIdx - this.itemCount / 2) * this.textRenderer.getTextHeight(),
                    this.lines[choiceIdx]);
        }
        redraw = true;
    }

    /**
     * Wraps the finishing text and centres it vertically on a fresh screen.
     */
    private void drawGameFinished() {
        clearScreen();
        this.itemCount = wrapText(getText(48), 0);
        for (int line = 0; line < this.itemCount && line < this.lines.length; line++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[line])) / 2,
                    80 + (line - this.itemCount / 2) * this.textRenderer.getTextHeight(),
                    this.lines[line]);
        }
        redraw = true;
    }

    /**
     * Wraps text 0 and draws it from y 60 with a single left label.
     */
    private void showMoreGamesNotice() {
        this.keyAction = 0;
        this.itemCount = wrapText(getText(0), 0);
        clearScreen();
        this.leftLabel = getText(16);
        for (int line = 0; line < this.itemCount && line < this.lines.length; line++) {
            this.textRenderer.draw(
                    this,
                    (128 - this.textRenderer.measureWidth(this.lines[line])) / 2,
                    60 + line * this.textRenderer.getTextHeight(),
                    this.lines[line]);
        }
        this.textRenderer.draw(
                this,
                3,
                160 - 3 * this.textRenderer.getTextHeight() / 2,
                this.leftLabel);
        redraw = true;
    }

    /**
     * Replaces screenBuffer with a new image holding the menu background: the tiled pattern, the
     * centred splash panel and the logo at the top centre.
     */
    private void clearScreen() {
        this.screenBuffer = null;
        this.screenBuffer = Image.createImage(128, 160);
        Graphics g = this.screenBuffer.getGraphics();
        Image tile = null;
        try {
            tile = Image.createImage("/fondo_menu.png");
            for (int tx = 0; tx < 128; tx += 5) {
                g.drawImage(tile, tx, 0, Graphics.TOP | Graphics.LEFT);
            }
            tile = Image.createImage("/splash.png");
            g.drawImage(tile, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
            tile = Image.createImage("/logo1.png");
        } catch (Exception ex) {
        }
        g.drawImage(tile, 64, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Fresh buffer with the tiled pattern and the centred splash panel but no logo, for the help
     * pages.
     */
    private void drawHelpBackground() {
        this.screenBuffer = null;
        this.screenBuffer = Image.createImage(128, 160);
        Graphics g = this.screenBuffer.getGraphics();
        try {
            Image tile = Image.createImage("/fondo_menu.png");
            for (int x = 0; x < 128; x += 5) {
                g.drawImage(tile, x, 0, Graphics.TOP | Graphics.LEFT);
            }
            g.drawImage(Image.createImage("/splash.png"), 64, 80,
                    Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception ex) {
        }
    }

    /**
     * Same picture as drawHelpBackground(); step 9 of state 90 uses it before loading the logo
     * into effectImage for state 95.
     */
    private void drawLogoBackground() {
        this.screenBuffer = null;
        this.screenBuffer = Image.createImage(128, 160);
        Graphics g = this.screenBuffer.getGraphics();
        try {
            Image tile = Image.createImage("/fondo_menu.png");
            for (int x = 0; x < 128; x += 5) {
                g.drawImage(tile, x, 0, Graphics.TOP | Graphics.LEFT);
            }
            g.drawImage(Image.createImage("/splash.png"), 64, 80,
                    Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception ex) {
        }
    }

    /**
     * Fresh buffer with the tiled pattern and the logo but no splash panel, used at step 6 of the
     * stage-clear animation.
     */
    private void drawLogoWithBackground() {
        this.screenBuffer = null;
        this.screenBuffer = Image.createImage(128, 160);
        Graphics g = this.screenBuffer.getGraphics();
        Image tile = null;
        try {
            tile = Image.createImage("/fondo_menu.png");
            for (int x = 0; x < 128; x += 5) {
                g.drawImage(tile, x, 0, Graphics.TOP | Graphics.LEFT);
            }
            tile = Image.createImage("/logo1.png");
        } catch (Exception ex) {
        }
        g.drawImage(tile, 64, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Up and down move the cursor with wrap-around over itemCount entries and request a repaint;
     * with four items, down from 3 gives 0 and up from 0 gives 3.
     */
    private void handleMenuNavigation() {
        switch (keyAction) {
            case 4:
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = this.itemCount - 1;
                }
                this.keyAction = 0;
                redraw = true;
                break;
            case 5:
                this.cursor++;
                if (this.cursor >= this.itemCount) {
                    this.cursor = 0;
                }
                this.keyAction = 0;
                redraw = true;
                break;
        }
    }

    /**
     * Checks if the pressed key is one of the "select" soft key codes.
     */
    private static boolean isSelectKey(int keyCode) {
        // Compares the raw key code against a fixed set of values; a match sets keyAction 1 before
        // the game action check in keyPressed().
        return (keyCode == -21) || (keyCode == -6) || (keyCode == -1) ||
                (keyCode == 57345) || (keyCode == -6) || (keyCode == 21) ||
                (keyCode == 21);
    }

    /**
     * Checks if the pressed key is one of the "back" soft key codes.
     */
    private static boolean isBackKey(int keyCode) {
        // Same scheme for the back soft key, giving keyAction 2.
        return (keyCode == -22) || (keyCode == -7) || (keyCode == -4) ||
                (keyCode == 57346) || (keyCode == -7) || (keyCode == 22) ||
                (keyCode == 22);
    }

    /**
     * Opens or creates the store; any record count other than 11 appends the five name and score
     * pairs plus the language. Failures are ignored, and closing the store is left to the caller.
     */
    private void openRanking() {
        try {
            this.rankingStore = RecordStore.openRecordStore("ranking", true);
        } catch (Exception ex) {
        }
        try {
            int recordCount = this.rankingStore.getNumRecords();
            if (recordCount != 11) {
                for (int slot = 0; slot < 5; slot++) {
                    writeRecord(this.rankingStore, this.rankNames[slot]);
                    writeRecord(this.rankingStore, String.valueOf(this.rankScores[slot]));
                }
                writeRecord(this.rankingStore, String.valueOf(language));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores one string per record as a writeUTF payload; write errors are ignored.
     */
    private static void writeRecord(RecordStore store, String text) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeUTF(text);
        } catch (IOException ex) {
        }
        byte[] data = bos.toByteArray();
        try {
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Reads a writeUTF payload back, returning null if the record cannot be read or decoded.
     */
    private static String readRecord(RecordStore store, int recId) {
        String text = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(recId));
            DataInputStream dis = new DataInputStream(bis);
            try {
                text = dis.readUTF();
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
        return text;
    }

    /**
     * Merges the current score and name into the five-place table with the highest at index 4,
     * rewrites the whole store, then clears score and name.
     */
    private void saveScore() {
        try {
            int[] sortedScores = new int[5];
            for (int slot = 0; slot < 5; slot++) {
                sortedScores[slot] = 0;
            }
            int newScore = this.score;
            int bestAboveNew;
            int winnerIdx;

            // fill the table from the lowest place up, inserting the new score where it fits
            for (int pos = 4; pos > -1; pos--) {
                bestAboveNew = newScore;
                winnerIdx = -1;
                for (int slot = 0; slot < 5; slot++) {
                    // The comparison is strict, so a stored score equal to the new one ranks below
                    // it.
                    if (rankScores[slot] > bestAboveNew) {
                        bestAboveNew = rankScores[slot];
                        winnerIdx = slot;
                    }
                }
                if (winnerIdx != -1) {
                    this.menuItems[pos] = this.rankNames[winnerIdx];
                    sortedScores[pos] = this.rankScores[winnerIdx];
                    // -1 removes an entry that has been placed from later passes.
                    this.rankScores[winnerIdx] = -1;
                } else {
                    this.menuItems[pos] = "";
                    // The name is built from all eight slots, blanks included.
                    for (int charIdx = 0; charIdx < 8; charIdx++) {
                        this.menuItems[pos] += String.valueOf(this.nameChars[charIdx]);
                    }
                    sortedScores[pos] = newScore;
                    newScore = -1;
                }
            }
            // The store is deleted and openRanking() writes the sorted table back as 11 new
            // records, including the current language.
            RecordStore.deleteRecordStore("ranking");
            for (int i = 0; i < 5; i++) {
                this.rankNames[i] = this.menuItems[i];
                this.rankScores[i] = sortedScores[i];
            }
            openRanking();
            rankingStore.closeRecordStore();
            this.score = 0;
            for (int i = 0; i < 8; i++) {
                this.nameChars[i] = 32;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Advances the girl's animation, then places the head at the slot the girl sprite reports for
     * the current costume.
     */
    private void updateGirl() {
        this.partnerSprite.nextFrame();
        this.headSprite.setPosition(
                this.partnerSprite.getSlotX(this.costume),
                this.partnerSprite.getSlotY(this.costume));
    }

    /**
     * Floor stage background: tiled pattern, HUD panel, black lower band, stage, crowd, meter
     * frame and lives icon, painted over the existing buffer.
     */
    private void drawStageFloor() {
        Graphics g = this.screenBuffer.getGraphics();
        try {
            Image floorImg = Image.createImage("/fondo_menu.png");
            for (int x = 0; x < 128; x += 5) {
                g.drawImage(floorImg, x, 0, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, 140, 128, 20);
            g.drawImage(Image.createImage("/panel.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 122, 128, 38);
            g.drawImage(Image.createImage("/tarima.png"), 0, 77, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Image.createImage("/people.png"), 0, 160, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(Image.createImage("/medidor.png"), 95, 117, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(Image.createImage("/life.png"), 85 - this.scoreRenderer.getSampleCharWidth(),
                    4, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
    }

    /**
     * Beach stage background: tiled pattern, HUD panel, a sand-coloured lower half, the beach
     * picture, meter frame and lives icon.
     */
    private void drawStageBeach() {
        Graphics g = this.screenBuffer.getGraphics();
        try {
            Image beachImg = Image.createImage("/fondo_menu.png");
            for (int x = 0; x < 128; x += 5) {
                g.drawImage(beachImg, x, 0, Graphics.TOP | Graphics.LEFT);
            }
            g.drawImage(Image.createImage("/panel.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(245, 197, 149);
            g.fillRect(0, 80, 128, 80);
            g.drawImage(Image.createImage("/playa.png"), 0, 77, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Image.createImage("/medidor.png"), 95, 117, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(Image.createImage("/life.png"), 85 - this.scoreRenderer.getSampleCharWidth(),
                    4, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
    }

    /**
     * Disco stage background: a black lower band first, then the disco picture at x 0 and x 64,
     * HUD panel, meter frame, crowd and lives icon.
     */
    private void drawStageDisco() {
        Graphics g = this.screenBuffer.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 100, 128, 60);
        try {
            Image discoImg = Image.createImage("/bg_disco2.png");
            g.drawImage(discoImg, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(discoImg, 64, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Image.createImage("/panel.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Image.createImage("/medidor.png"), 95, 117, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(Image.createImage("/people.png"), 0, 160, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(Image.createImage("/life.png"), 85 - this.scoreRenderer.getSampleCharWidth(),
                    4, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
    }

    /**
     * Water sprite of 11x10 cells with a single frame; updateMeter() moves it up from y 100 as the
     * meter fills.
     */
    private void createWater() {
        this.waterSprite = new Sprite("/aguasB.png", 11, 10);
        int[] waterFrames = {0};
        this.waterSprite.frameOrder = waterFrames;
        this.waterSprite.anchor = 1;
        this.waterSprite.setAnchoredPosition(102, 100);
    }

    /**
     * Greedy word wrap: a word joins the current line while the measured line plus the space and
     * word stays within 112 px, and a word on an empty line is always taken. It then copies up to
     * six lines from startLine into lines[] and returns the total line count.
     */
    private int wrapText(String text, int startLine) {
        int wordIdx = 0;
        int lineIdx = 0;
        StringBuffer[] lineBlock = new StringBuffer[48];
        String[] words = splitWords(text.trim());
        for (int i = 0; i < 48; i++) {
            lineBlock[i] = new StringBuffer();
        }
        int wordCount = words.length;
        while (wordIdx < wordCount && lineIdx < 48) {
            String testLine = lineBlock[lineIdx].toString();
            String testWord = " " + words[wordIdx];
            if (lineBlock[lineIdx].length() == 0 || textRenderer.measureWidth(testLine)
                    + textRenderer.measureWidth(testWord) <= 112) {
                lineBlock[lineIdx].append(words[wordIdx]);
                lineBlock[lineIdx].append(' ');
                wordIdx++;
                continue;
            }
            // Drops the trailing space before moving on to the next line.
            lineBlock[lineIdx].deleteCharAt(lineBlock[lineIdx].length() - 1);
            lineIdx++;
        }
        int source = startLine;
        int dest = 0;
        // lineIdx indexed the last, still open line; adding 1 turns it into a count.
        lineIdx++;
        for (; source < lineIdx && dest < 6; dest++, source++) {
            lines[dest] = lineBlock[source].toString();
        }
        return lineIdx;
    }

    /**
     * Splits on runs of spaces into an array sized by countWords(); an exception ends the scan and
     * leaves any unfilled slots null.
     */
    private String[] splitWords(String text) {
        int count = countWords(text);
        String[] words = new String[count];
        int wordIdx = -1;
        int charIdx = 0;
        try {
            int startPos = 0;
            int textLen = text.length();
            while (true) {
                wordIdx++;
                while (text.charAt(charIdx) == ' ' && charIdx < textLen) {
                    charIdx++;
                }
                startPos = charIdx;
                do {
                    charIdx++;
                } while (charIdx < textLen - 1 && text.charAt(charIdx) != ' ');
                if (charIdx == textLen - 1) {
                    charIdx = textLen;
                }
                words[wordIdx] = text.substring(startPos, charIdx);
                if (charIdx >= textLen) {
                    break;
                }
            }
        } catch (Exception ex) {
        }

        return words;
    }

    /**
     * Counts words with the same scan as splitWords(), so both agree on the array size.
     */
    private static int countWords(String src) {
        int count = -1;
        int charIdx = 0;
        int len = src.length();
        while (true) {
            count++;
            while (src.charAt(charIdx) == ' ' && charIdx < len) {
                charIdx++;
            }
            do {
                charIdx++;
            } while (charIdx < len - 1 && src.charAt(charIdx) != ' ');
            if (charIdx == len - 1) {
                charIdx = len;
            }
            if (charIdx >= len) {
                break;
            }
        }
        return count + 1;
    }

    /**
     * Loads the six score effect frames and frees all three effect slots.
     */
    private void loadEffectImages() {
        try {
            this.effectImages[0] = Image.createImage("/+25.png");
            this.effectImages[1] = Image.createImage("/+25a.png");
            this.effectImages[2] = Image.createImage("/+25b.png");
            this.effectImages[3] = Image.createImage("/+50.png");
            this.effectImages[4] = Image.createImage("/+50a.png");
            this.effectImages[5] = Image.createImage("/+50b.png");
            for (int idx = 0; idx < 3; idx++) {
                this.effectTimer[idx] = 0;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Difficulty for levels 1 to 18: fall speed grows from 18 to 35, the falling items' hit box
     * shrinks from 34x38 to 4x8, the pointer's hit box shrinks from 10x10 to 6x6, and lifeRange is
     * 10 only on levels 8, 11 and 17. A level outside 1 to 18 keeps the defaults declared above.
     */
    private void configureLevel(int level) {
        int pointerHitX = 9;
        int pointerHitWidth = 6;
        int pointerHitY = 9;
        int pointerHitHeight = 6;
        int hbX = 7;
        int hbW = 14;
        int hbY = 9;
        int hbH = 18;
        int fallSpeed = 6;
        int redRange = 50;
        int clockRange = 40;
        int lifeRange = 0;

        switch (level) {
            case 1:
                fallSpeed = 18;
                redRange = 43;
                clockRange = 15;
                pointerHitX = 7;
                pointerHitWidth = 10;
                pointerHitY = 7;
                pointerHitHeight = 10;
                hbX = -3;
                hbW = 34;
                hbY = -1;
                hbH = 38;
                break;
            case 2:
                fallSpeed = 19;
                redRange = 44;
                clockRange = 15;
                pointerHitX = 7;
                pointerHitWidth = 10;
                pointerHitY = 7;
                pointerHitHeight = 10;
                hbX = -2;
                hbW = 32;
                hbY = 0;
                hbH = 36;
                break;
            case 3:
                fallSpeed = 20;
                redRange = 45;
                clockRange = 15;
                pointerHitX = 8;
                pointerHitWidth = 8;
                pointerHitY = 8;
                pointerHitHeight = 8;
                hbX = -2;
                hbW = 32;
                hbY = 0;
                hbH = 36;
                break;
            case 4:
                fallSpeed = 21;
                redRange = 46;
                clockRange = 14;
                pointerHitX = 8;
                pointerHitWidth = 8;
                pointerHitY = 8;
                pointerHitHeight = 8;
                hbX = -1;
                hbW = 30;
                hbY = 1;
                hbH = 34;
                break;
            case 5:
                fallSpeed = 22;
                redRange = 47;
                clockRange = 14;
                pointerHitX = 8;
                pointerHitWidth = 8;
                pointerHitY = 8;
                pointerHitHeight = 8;
                hbX = 0;
                hbW = 28;
                hbY = 2;
                hbH = 32;
                break;
            case 6:
                fallSpeed = 23;
                redRange = 48;
                clockRange = 14;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 0;
                hbW = 28;
                hbY = 2;
                hbH = 32;
                break;
            case 7:
                fallSpeed = 24;
                redRange = 49;
                clockRange = 13;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 1;
                hbW = 26;
                hbY = 3;
                hbH = 30;
                break;
            case 8:
                fallSpeed = 25;
                redRange = 50;
                clockRange = 13;
                lifeRange = 10;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 2;
                hbW = 24;
                hbY = 4;
                hbH = 28;
                break;
            case 9:
                fallSpeed = 26;
                redRange = 51;
                clockRange = 13;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 3;
                hbW = 22;
                hbY = 5;
                hbH = 26;
                break;
            case 10:
                fallSpeed = 27;
                redRange = 52;
                clockRange = 12;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 4;
                hbW = 20;
                hbY = 6;
                hbH = 24;
                break;
            case 11:
                fallSpeed = 28;
                redRange = 53;
                clockRange = 12;
                lifeRange = 10;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 5;
                hbW = 18;
                hbY = 7;
                hbH = 22;
                break;
            case 12:
                fallSpeed = 29;
                redRange = 54;
                clockRange = 12;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 6;
                hbW = 16;
                hbY = 8;
                hbH = 20;
                break;
            case 13:
                fallSpeed = 30;
                redRange = 55;
                clockRange = 11;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 7;
                hbW = 14;
                hbY = 9;
                hbH = 18;
                break;
            case 14:
                fallSpeed = 31;
                redRange = 56;
                clockRange = 11;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 8;
                hbW = 12;
                hbY = 10;
                hbH = 16;
                break;
            case 15:
                fallSpeed = 32;
                redRange = 57;
                clockRange = 11;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 9;
                hbW = 10;
                hbY = 11;
                hbH = 14;
                break;
            case 16:
                fallSpeed = 33;
                redRange = 58;
                clockRange = 10;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 10;
                hbW = 8;
                hbY = 12;
                hbH = 12;
                break;
            case 17:
                fallSpeed = 34;
                redRange = 59;
                clockRange = 10;
                lifeRange = 10;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 11;
                hbW = 6;
                hbY = 13;
                hbH = 10;
                break;
            case 18:
                fallSpeed = 35;
                redRange = 60;
                clockRange = 10;
                pointerHitX = 9;
                pointerHitWidth = 6;
                pointerHitY = 9;
                pointerHitHeight = 6;
                hbX = 12;
                hbW = 4;
                hbY = 14;
                hbH = 8;
                break;
        }

        // The item settings are static on FallingItem, so they apply to all seven items at once.
        FallingItem.setLimits(fallSpeed, redRange, clockRange, lifeRange);
        playerSprite.setHitBox(pointerHitX, pointerHitY, pointerHitWidth, pointerHitHeight);
        FallingItem.offsetX = hbX;
        FallingItem.offsetY = hbY;
        FallingItem.hitWidth = hbW;
        FallingItem.hitHeight = hbH;
    }

    /**
     * Builds every play object; it must run before resetRound(), which positions and configures
     * them.
     */
    private void initGameObjects() {
        initPlayer();
        initPartner();
        initSumo();
        initHead();
        initFlowers();
        initSplashSprites();
        initSmoke();
        initLifeIcons();
        initClockIcons();
        createWater();
        loadEffectImages();
    }

    /**
     * Drops the references to every play sprite and image so a following System.gc() can reclaim
     * them; initGameObjects() must run before play starts again.
     */
    private void releaseGameObjects() {
        playerSprite = null;
        partnerSprite = null;
        sumoSprite = null;
        headSprite = null;
        for (int idx = 0; idx < 7; idx++) {
            this.flowers[idx] = null;
        }
        for (int idx = 0; idx < 2; idx++) {
            this.splashSprites[idx] = null;
        }
        for (int idx = 0; idx < 4; idx++) {
            this.smokeSprites[idx] = null;
        }
        for (int idx = 0; idx < 1; idx++) {
            this.lifeIcons[0] = null;
        }
        for (int idx = 0; idx < 2; idx++) {
            this.clockIcons[idx] = null;
        }
        this.waterSprite = null;
        this.splashImage = null;
        this.effectImage = null;
        this.offscreen = null;
    }

    /**
     * When no player exists it only nulls the field.
     */
    private void stopGameMusic() {
        if (gameMusic != null) {
            try {
                gameMusic.stop();
                gameMusic.close();
            } catch (Exception ex) {
            }
        }
        gameMusic = null;
    }

    private void stopAltMusic() {
        if (this.altMusic != null) {
            try {
                this.altMusic.stop();
                this.altMusic.close();
            } catch (Exception ex) {
            }
        }
        this.altMusic = null;
    }

    /**
     * Pause-time release: drops the buffer, girl, water, transient sprites and images but keeps
     * the pointer, sumo, head and items, so resetLevelObjects() can resume the same round.
     */
    private void releaseImages() {
        partnerSprite = null;
        screenBuffer = null;
        waterSprite = null;
        for (int idx = 0; idx < 2; idx++) {
            this.splashSprites[idx] = null;
        }
        for (int idx = 0; idx < 4; idx++) {
            this.smokeSprites[idx] = null;
        }
        for (int idx = 0; idx < 1; idx++) {
            this.lifeIcons[0] = null;
        }
        for (int idx = 0; idx < 2; idx++) {
            this.clockIcons[idx] = null;
        }
        this.splashImage = null;
        this.effectImage = null;
        for (int idx = 0; idx < 6; idx++) {
            this.effectImages[idx] = null;
        }
    }

    /**
     * Drops the menu font, text lines and menu texts before play to free memory; no menu text can
     * be drawn until initTextRenderer() runs again.
     */
    private void releaseMenuData() {
        this.textRenderer = null;

        for (int idx = 0; idx < 6; idx++) {
            this.lines[idx] = null;
        }

        for (int idx = 0; idx < Limits.menuSize; idx++) {
            this.menuItems[idx] = null;
        }

        this.offscreen = null;
        System.gc();
    }

    /**
     * Rebuilds what releaseImages() dropped and makes the girl visible exactly when the sumo is
     * hidden, so a paused swap state is kept.
     */
    private void resetLevelObjects() {
        System.gc();
        createWater();
        initPartner();
        partnerSprite.visible = !sumoSprite.visible;
        initSplashSprites();
        initSmoke();
        initLifeIcons();
        initClockIcons();
        loadEffectImages();
    }

    /**
     * Steps the smoke animation that swaps the girl and the sumo.
     */
    private void updateSmokeEffects() {
        // Called once per frame while timer is above 0, twice on the first frame. Counting down
        // from 12: at 11 the four puffs are placed around the girl, at 7 and 3 they are shown on
        // frame 2, at 5 and 1 set to frame 2, and at 4 the sumo and the girl with her head swap
        // visibility.
        this.timer--;
        switch (this.timer) {
            case 1:
                this.smokeSprites[0].setFrameIndex(2);
                this.smokeSprites[1].setFrameIndex(2);
                this.smokeSprites[2].setFrameIndex(2);
                this.smokeSprites[3].setFrameIndex(2);
                return;
            case 3:
                this.smokeSprites[0].visible = true;
                this.smokeSprites[0].setFrameIndex(2);
                this.smokeSprites[1].visible = true;
                this.smokeSprites[1].setFrameIndex(2);
                this.smokeSprites[2].visible = true;
                this.smokeSprites[2].setFrameIndex(2);
                this.smokeSprites[3].visible = true;
                this.smokeSprites[3].setFrameIndex(2);
                return;
            case 4:
                if (!this.sumoSprite.visible) {
                    this.sumoSprite.visible = true;
                    this.partnerSprite.visible = false;
                    this.headSprite.visible = false;
                } else {
                    this.sumoSprite.visible = false;
                    this.partnerSprite.visible = true;
                    this.headSprite.visible = true;
                }
                return;
            case 5:
                this.smokeSprites[0].setFrameIndex(2);
                this.smokeSprites[1].setFrameIndex(2);
                this.smokeSprites[2].setFrameIndex(2);
                this.smokeSprites[3].setFrameIndex(2);
                return;
            case 7:
                this.smokeSprites[0].visible = true;
                this.smokeSprites[0].setFrameIndex(2);
                this.smokeSprites[1].visible = true;
                this.smokeSprites[1].setFrameIndex(2);
                this.smokeSprites[2].visible = true;
                this.smokeSprites[2].setFrameIndex(2);
                this.smokeSprites[3].visible = true;
                this.smokeSprites[3].setFrameIndex(2);
                return;
            case 11:
                this.smokeSprites[0].visible = true;
                // The puffs stack above the girl's anchor at 9, 38 and 67 px up, the middle pair 7
                // px to either side.
                this.smokeSprites[0].setAnchoredPosition(
                        this.partnerSprite.getAnchorX(),
                        this.partnerSprite.getAnchorY() - 29 + 20);
                this.smokeSprites[0].setFrameIndex(0);
                this.smokeSprites[1].visible = true;
                this.smokeSprites[1].setAnchoredPosition(
                        this.partnerSprite.getAnchorX() + 7,
                        this.partnerSprite.getAnchorY() - 58 + 20);
                this.smokeSprites[1].setFrameIndex(0);
                this.smokeSprites[2].visible = true;
                this.smokeSprites[2].setAnchoredPosition(
                        this.partnerSprite.getAnchorX() - 7,
                        this.partnerSprite.getAnchorY() - 58 + 20);
                this.smokeSprites[2].setFrameIndex(0);
                this.smokeSprites[3].visible = true;
                this.smokeSprites[3].setAnchoredPosition(
                        this.partnerSprite.getAnchorX(),
                        this.partnerSprite.getAnchorY() - 87 + 20);
                this.smokeSprites[3].setFrameIndex(0);
                return;
            default:
                return;
        }
    }
}
