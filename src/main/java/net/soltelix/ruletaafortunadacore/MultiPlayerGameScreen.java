/*
 * Runs a multiplayer word-panel game on a spinning wheel as one state machine: update reads
 * back-key and touch input and routes it to one handler for the current GameState, and present
 * draws the shared world with an overlay for that state on top. Players take turns launching the
 * wheel with a drag on the arrow and then pick letters on an on-screen keyboard. Rewards, jokers,
 * bankruptcies and lost turns move currentPlayer around the players array. Each solved panel moves
 * every player's money into accumulated, and after maxPanels panels Podium ranks the players for
 * the game-over screen. mainMenuScreen must be assigned before the first frame, because drawing
 * uses its fonts, background gradient and buttons.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Graphics.PixmapFormat;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import java.util.List;
import java.util.Random;

/**
 * The framework calls update and present each frame; pause, resume and dispose only control the
 * game theme music.
 */
public class MultiPlayerGameScreen extends Screen
{
    /**
     * These four sizes drive both panel layouts: each cell moves px right by 31 + 3 = 34 and each
     * row moves py down by 41 + 3 = 44. cellWidth is also used as the text size of panel letters.
     */
    public static final int cellWidth = 31;                             //Cell width in pixels
    public static final int cellHeight = 41;                            //Cell height in pixels
    public static final int cellSepWidth = 3;                           //Cell separators width in pixels
    public static final int cellSepHeight = 3;                          //Cell separators height in pixels
    public static final int panelLeft = 330;                            //Panel left position
    public static final int panelTop = 10;                              //Panel top position
    /**
     * Sets panelsLeft at construction and is the total shown in the panel counter of
     * drawNewPanelUI.
     */
    private static final int maxPanels = 5;                             //Maximun number of panels per match
    /**
     * Charged in updateEnterChar when a vowel is picked, and also the money a player needs for
     * vowels to be enabled after a money spin.
     */
    private static final int vowelPrice = 2000;                         //Price to buy a vowel
    /**
     * Added to the solver's int money by compound assignment, which narrows the long sum back to
     * int.
     */
    private static long panelSolvedReward = 10000L;                     //Reward when a panel is solved
    /**
     * Compared with strict greater-than both for the resolve key and for the green colour of the
     * progress bar, so a ratio of exactly 0.4 still shows yellow and leaves resolve disabled.
     */
    public static float minSolveRatio = 0.4F;                           //Minimun ratio of solved cells to enter resolve mode
    /**
     * One row per podium class, indexed [class][position within class]. With four players the row
     * lengths 4, 3 and 2 match the most players each class can hold, because every earlier class
     * holds at least one player.
     */
    protected static final Point[][] podiumIconPos = {
            {
                    new Point(368, 109), //Icon position 1st player on the podium
                    new Point(343, 106), //Icon position 2nd player on the podium
                    new Point(394, 106), //Icon position 3rd player on the podium
                    new Point(368, 91),  //Icon position 4th player on the podium
            },
            {
                    new Point(540, 165), //Icon position 1st player on the podium
                    new Point(515, 158), //Icon position 2nd player on the podium
                    new Point(565, 158), //Icon position 3rd player on the podium
            },
            {
                    new Point(200, 223), //Icon position 1st player on the podium
                    new Point(175, 214), //Icon position 2nd player on the podium
            }
    };
    /**
     * Indexed by class in drawGameOverUI; only one score is drawn per class, since all players in
     * a class share the same accumulated value.
     */
    protected static final Point[] podiumScorePos = {
            new Point(432, 410), //Score position for the 1st class podium
            new Point(595, 395), //Score position for the 2nd class podium
            new Point(245, 425), //Score position for the 3rd class podium
    };

    /**
     * Rebuilt by Podium.reset in the constructor and again just before GameOver; drawGameOverUI
     * only reads it.
     */
    protected Podium podium = new Podium();
    /**
     * Index into players, moved forward with wraparound to 0 whenever a turn is lost. Solving a
     * panel does not move it, so the solver opens the next panel.
     */
    protected int currentPlayer = 0;
    /**
     * Decremented once per solved panel; updatePanelSolved ends the game when it reaches 0.
     */
    protected int panelsLeft = maxPanels;
    /**
     * Holds the wheel, the panel and the finger animation that every handler and drawWorld share.
     */
    World world;

    /**
     * Assigned from outside this class; each exit path switches back to it and copies the wheel
     * angle into its rotation field.
     */
    public MainMenuScreen mainMenuScreen;
    /**
     * Start of the current drag, recorded on TOUCH_DOWN in updateWheelLaunch and paired with the
     * next TOUCH_UP.
     */
    Input.TouchEvent lastTouchDown;
    /**
     * Time of that TOUCH_DOWN in milliseconds, used to measure how long the drag took.
     */
    long lastTouchDownTime;
    /**
     * Fixed box around the launch arrow; a drag must overlap it to spin the wheel.
     */
    Rect arrowBounds;
    /**
     * Scratch rectangle shared by the drag test and by text measurement in the draw methods; its
     * contents only mean something right after they are set.
     */
    Rect boundTesting;
    Random random;
    /**
     * True at start and after each solved panel, cleared on the first frame the wheel turns; while
     * true, drawWheelLaunchUI draws no previous-reward icon.
     */
    public boolean firstLaunch;
    /**
     * Both start at NewPanel. storedState holds the state to return to when the quit prompt is
     * dismissed.
     */
    GameState state = GameState.NewPanel;
    GameState storedState = GameState.NewPanel;
    /**
     * Shared by all draw methods and reset at the start of most draw steps; strokePaint draws the
     * outline under filled text.
     */
    Paint paint = new Paint();
    Paint strokePaint = new Paint();
    /**
     * Multi-line hint drawn in solve mode and split on newline characters. It is rebuilt for each
     * new panel and when only vowels remain, with a joker or lost-turn suffix chosen by whether
     * the current player holds a joker at that moment.
     */
    private String solvePanelMsg = "";

    private Pixmap arrow;
    private Pixmap dataframes;
    private Pixmap wheel;
    private Pixmap wheelpin;
    private Pixmap finger;
    private Pixmap iconBankrupt;
    private Pixmap iconJoker;
    private Pixmap iconLostTurn;
    private Pixmap iconWinMoney;
    private Pixmap multiGameOverBkg;
    private Pixmap nextPlayer1;
    private Pixmap nextPlayer2;
    private Pixmap nextPlayer3;
    private Pixmap nextPlayer4;
    private Pixmap podiumPlayer1;
    private Pixmap podiumPlayer2;
    private Pixmap podiumPlayer3;
    private Pixmap podiumPlayer4;
    private Pixmap resolv;
    private Pixmap waterMark;
    private Pixmap buttonNext;
    private Pixmap keyboardImg;
    private Pixmap keyCover;
    private Pixmap peopleBkg;
    /**
     * Spanish or English layout, chosen in the constructor; its key states decide which letters
     * can be picked and which keys are drawn covered.
     */
    private Keyboard keyboard;
    /**
     * One entry per player, sized by the constructor argument.
     */
    protected Player[] players;

    /**
     * Loads every pixmap the screen draws; recycleAllBitmaps releases them all when the screen is
     * left, so the screen cannot be drawn again after that.
     */
    public MultiPlayerGameScreen(Game game, int players)
    {
        super(game);
        Graphics g = game.getGraphics();
        arrow = g.newPixmap(R.drawable.launch_arrow, PixmapFormat.ARGB8888);
        dataframes = g.newPixmap(R.drawable.data_frames_multiplayer, PixmapFormat.ARGB8888);
        wheel = g.newPixmap(R.drawable.ruleta_multiplayer, PixmapFormat.ARGB8888);
        wheelpin = g.newPixmap(R.drawable.wheel_pin, PixmapFormat.ARGB8888);
        finger = g.newPixmap(R.drawable.finger, PixmapFormat.ARGB8888);
        iconBankrupt = g.newPixmap(R.drawable.bancarrota, PixmapFormat.ARGB8888);
        iconJoker = g.newPixmap(R.drawable.joker, PixmapFormat.ARGB8888);
        iconLostTurn = g.newPixmap(R.drawable.turn_lost, PixmapFormat.ARGB8888);
        iconWinMoney = g.newPixmap(R.drawable.bolsa_dinero, PixmapFormat.ARGB8888);
        multiGameOverBkg = g.newPixmap(R.drawable.gameover_multiplayer, PixmapFormat.ARGB8888);
        nextPlayer1 = g.newPixmap(R.drawable.icon_player_1_big, PixmapFormat.ARGB8888);
        nextPlayer2 = g.newPixmap(R.drawable.icon_player_2_big, PixmapFormat.ARGB8888);
        nextPlayer3 = g.newPixmap(R.drawable.icon_player_3_big, PixmapFormat.ARGB8888);
        nextPlayer4 = g.newPixmap(R.drawable.icon_player_4_big, PixmapFormat.ARGB8888);
        podiumPlayer1 = g.newPixmap(R.drawable.podium_player_1, PixmapFormat.ARGB8888);
        podiumPlayer2 = g.newPixmap(R.drawable.podium_player_2, PixmapFormat.ARGB8888);
        podiumPlayer3 = g.newPixmap(R.drawable.podium_player_3, PixmapFormat.ARGB8888);
        podiumPlayer4 = g.newPixmap(R.drawable.podium_player_4, PixmapFormat.ARGB8888);
        resolv = g.newPixmap(R.drawable.resolv, PixmapFormat.ARGB8888);
        waterMark = g.newPixmap(R.drawable.soltelix_wmark, PixmapFormat.ARGB8888);
        buttonNext = g.newPixmap(R.drawable.button_next, PixmapFormat.ARGB8888);
        keyCover = g.newPixmap(R.drawable.key_cover, PixmapFormat.ARGB8888);
        peopleBkg = g.newPixmap(R.drawable.people_background, PixmapFormat.ARGB8888);

        // Any language setting other than es uses the English keyboard and its image.
        if (Settings.lang.equals("es"))
        {
            keyboard = new KeyboardSpanish();
            keyboardImg = g.newPixmap(R.drawable.keyboard_es, PixmapFormat.ARGB8888);
        }
        else
        {
            keyboard = new KeyboardEnglish();
            keyboardImg = g.newPixmap(R.drawable.keyboard_en, PixmapFormat.ARGB8888);
        }

        // Player numbers start at 1, which drawGameOverUI uses to pick podium icons 1 to 4.
        this.players = new Player[players];
        for (int i = 0; i < this.players.length; i++)
            this.players[i] = new Player(i + 1);
        // All scores are still zero here, so this first reset puts every player in the first
        // class.
        podium.reset(this.players);

        world = new World(game);
        // Starts at (0, 0) so a TOUCH_UP that arrives without an earlier down still has a start
        // point to compare with.
        lastTouchDown = new Input.TouchEvent();
        lastTouchDown.x = 0;
        lastTouchDown.y = 0;
        lastTouchDownTime = 0;

        // Covers x 307 to 437 and y 237 to 397, around the arrow drawn at (338, 237).
        arrowBounds = new Rect();
        arrowBounds.left = 307;
        arrowBounds.top = 237;
        arrowBounds.right = 437;
        arrowBounds.bottom = 397;
        boundTesting = new Rect();
        random = new Random();

        // All keys start enabled; the resolve key state is set again after each money spin and
        // each new panel.
        keyboard.EnableAll();
        firstLaunch = true;
        world.finger.rotation = 0;

        // Initial hint; updateNewPanel replaces it before solve mode can be reached.
        solvePanelMsg = context.getString(R.string.game_mp_solving_lost_turn);

        // The theme loops at 30 percent volume and is stopped on every exit to the menu.
        if (Settings.musicEnabled)
        {
            Assets.gameTheme.setLooping(true);
            Assets.gameTheme.setVolume(0.30F);
            Assets.gameTheme.play();
        }

    }


    /**
     * Handles back-key events first, then ad visibility, then the handler for the current state.
     * The handlers are chained with separate if statements, not else-if, so a handler that changes
     * state is followed in the same frame by the handler of the new state if it comes later in the
     * chain. For example updateWheelLaunch sets WheelRotating and updateWheelRotating runs right
     * after it; this is why several handlers clear the touch list before switching, so one tap is
     * not handled twice.
     */
    @Override
    public void update(float deltaTime)
    {
        List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        List<Input.KeyEvent> keyEvents = game.getInput().getKeyEvents();
        int len = keyEvents.size();
        Input.KeyEvent event;

        for (int i = 0; i < len; i++)
        {
            event = keyEvents.get(i);
            // Back toggles the quit prompt: from BackToMenu it restores storedState, from GameOver
            // it leaves for the menu at once, and from any other state it saves the state and
            // shows the prompt.
            if ((event.type == Input.KeyEvent.KEY_UP) && (event.keyCode == android.view.KeyEvent.KEYCODE_BACK))
            {
                if (state == GameState.BackToMenu)
                {
                    state = storedState;
                }
                else
                if (state == GameState.GameOver)
                {
                    // Every exit to the menu runs this same sequence: copy the wheel angle, send
                    // the top-left ad message, stop the music, show an interstitial, switch
                    // screens, and only after that recycle this screen's pixmaps.
                    mainMenuScreen.rotation = world.wheel.rotation;
                    if (AndroidGame.AdsEnabled)
                        AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);
                    if (Settings.musicEnabled)
                        Assets.gameTheme.stop();
                    showChartBoost();
                    game.setScreen(mainMenuScreen);
                    recycleAllBitmaps();
                    // Returning here stops the frame, so no state handler runs after the pixmaps
                    // are recycled.
                    return;
                }
                else
                {
                    storedState = state;
                    state = GameState.BackToMenu;
                }
            }
        }

        //Manage admob visibility
        if (AndroidGame.AdsEnabled)
        {
            // Ads are hidden while the keyboard or the new-panel and solved-panel overlays are up
            // and shown in every other state; a message is sent on every frame, not only when the
            // state changes.
            if (state == GameState.EnterChar || state == GameState.SolvePanel || state == GameState.NewPanel || state == GameState.PanelSolvedShowPanel || state == GameState.PanelSolvedShowScore)
                HideAdmob();
            else
                ShowAdmob();
        }

        if (state == GameState.NewPanel)
            updateNewPanel(touchEvents);
        if (state == GameState.WheelLaunch)
            updateWheelLaunch(touchEvents, deltaTime);
        if (state == GameState.WheelRotating)
            updateWheelRotating(deltaTime);
        if (state == GameState.EnterChar)
            updateEnterChar(touchEvents);
        if (state == GameState.SolvePanel)
            updateSolvePanel(touchEvents);
        if (state == GameState.PanelSolvedShowPanel || state == GameState.PanelSolvedShowScore)
            updatePanelSolved(touchEvents);
        if (state == GameState.Paused)
            updatePaused(touchEvents);
        if (state == GameState.BackToMenu)
            updateBackToMenu(touchEvents);
        if (state == GameState.NextPlayer)
            updateNextPlayer(touchEvents);
        if (state == GameState.GameOver)
            updateGameOver(touchEvents);
    }

    /**
     * Turns a drag on the launch arrow into a wheel launch. Only a drag that ends left of and
     * below its start and overlaps arrowBounds counts; the diagonal of that overlap divided by the
     * drag time gives the speed. On frames with no touch events the finger animation advances
     * instead.
     */
    private void updateWheelLaunch(List<Input.TouchEvent> touchEvents, float deltaTime)
    {
        int len = touchEvents.size();
        Input.TouchEvent event;
        int spmodif;

        if (len > 0)
        {
            for (int i = 0; i < len; i++)
            {
                event = touchEvents.get(i);
                if (event.type == Input.TouchEvent.TOUCH_DOWN)
                {
                    lastTouchDown.x = event.x;
                    lastTouchDown.y = event.y;
                    lastTouchDownTime = System.currentTimeMillis();
                }
                if (event.type == Input.TouchEvent.TOUCH_UP)
                {
                    boundTesting.set(arrowBounds);
                    // A drag with no horizontal or no vertical movement is ignored.
                    if (event.x == lastTouchDown.x || event.y == lastTouchDown.y)
                        continue;

                    //Test if the arrow has been dragged down-left
                    if (boundTesting.intersects(event.x, lastTouchDown.y, lastTouchDown.x, event.y))
                    {
                        //Update bounds
                        boundTesting.left = (boundTesting.left > event.x ? boundTesting.left : event.x);
                        boundTesting.top = (boundTesting.top > lastTouchDown.y ? boundTesting.top : lastTouchDown.y);
                        boundTesting.right = (boundTesting.right < lastTouchDown.x ? boundTesting.right : lastTouchDown.x);
                        boundTesting.bottom = (boundTesting.bottom < event.y ? boundTesting.bottom : event.y);
                        // boundTesting is now the overlap of arrowBounds with the drag box.
                        // Example: a drag from (420, 250) to (330, 380) gives left 330, top 250,
                        // right 420 and bottom 380, so width 90 and height 130. A drag that goes
                        // right or up gives a negative size here and is skipped.
                        int width = boundTesting.right - boundTesting.left;
                        int height = boundTesting.bottom - boundTesting.top;
                        if (width < 0 || height < 0)
                            continue;

                        //Launch the wheel
                        float launchLen = (float)Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
                        //Drag time in tens of milliseconds
                        float launchTime = (System.currentTimeMillis() - lastTouchDownTime) / 10L;
                        // Example: the diagonal sqrt(90² + 130²) ≈ 158 over a 300 ms drag, counted
                        // as 30 tens, gives about 5.3. launchTime comes from long division, so a
                        // 309 ms drag also counts as 30.
                        float speed = launchLen / launchTime;      //Speed between 5 and 9
                        if (speed < 5)
                            speed = 5;
                        if (speed > 9)
                            speed = 9;
                        // The modifier is applied after the clamp, so in normal mode the final
                        // speed lies between 4 and 9.
                        spmodif = random.nextInt(2) - 1;            //Speed modificator: -1 or 0
                        speed += spmodif;
                        float decel = 0.03F;
                        // In gameMode 2 a speed of 5.3 becomes about 21, and the deceleration
                        // passed to the wheel rises from 0.03 to 0.8.
                        if (Settings.gameMode == 2)
                        {
                            //Super mode : always 4 times faster
                            speed *= 4F;
                            decel = 0.8F;
                        }
                        world.wheel.Launch(speed, decel);

                        // updateWheelRotating runs later in this same update call, so the wheel
                        // starts moving on this frame.
                        state = GameState.WheelRotating;
                    }
                }
            }
        }
        else
        {
            world.updateFinger(deltaTime);
        }
    }


    /**
     * Moves the wheel while it has speed, and once it stops applies the reward under the pointer
     * to the current player and picks the next state. Money opens letter entry; a joker is stored
     * and the same player spins again; bankrupt and lost turn either use up a held joker or pass
     * the turn.
     */
    private void updateWheelRotating(float deltaTime)
    {
        Panel panel = world.panel;

        // Cleared on the first turning frame, so from now on drawWheelLaunchUI shows the last
        // reward.
        firstLaunch = false;
        if (world.wheel.speed > 0F)
        {
            // Click is called on every frame the wheel moves, before its position is updated.
            world.wheel.Click();
            world.updateWheel(deltaTime);
        }
        else
        {
            Wheel.Reward reward = world.wheel.reward;
            switch (reward.type)
            {
                case Money:
                    //Money reward
                    if (Settings.soundEnabled)
                        Assets.reward.play(1.0F);
                    //Enable vocals only if the player has money or if only vocals are left
                    if (players[currentPlayer].money >= vowelPrice || panel.OnlyVocals())
                        keyboard.EnableVocals();
                    else
                        keyboard.DisableVocals();

                    // Resolve is offered only above minSolveRatio: a ratio of 0.5 enables it,
                    // while exactly 0.4 does not.
                    if (panel.GetSolvedRatio() > minSolveRatio)
                        keyboard.SetResolvState(Keyboard.KeyState.Enabled);
                    else
                        keyboard.SetResolvState(Keyboard.KeyState.Disabled);
                    state = GameState.EnterChar;
                    break;
                case Bankrupt:
                    //Bankrupt
                    if (Settings.soundEnabled)
                        Assets.bankrupt.play(1.0F);
                    // A held joker cancels the bankrupt: money is kept and the same player spins
                    // again.
                    if (players[currentPlayer].joker)
                    {
                        players[currentPlayer].joker = false;
                        state = GameState.WheelLaunch;
                    }
                    else
                    {
                        // Only money from the current panel is lost; accumulated totals from
                        // earlier panels remain.
                        players[currentPlayer].money = 0;

                        //Next player
                        currentPlayer++;
                        // Wraps the turn, e.g. with 3 players index 2 goes back to 0.
                        if (currentPlayer >= players.length)
                            currentPlayer = 0;
                        state = GameState.NextPlayer;
                    }
                    world.finger.rotation = 0;
                    break;
                case TimeMul:
                    // TimeMul with amount 2 grants a joker, and any other TimeMul amount is a lost
                    // turn. The joker is a boolean, so landing on it while already holding one
                    // still leaves one joker.
                    if (reward.amount == 2)
                    {
                        //Joker
                        players[currentPlayer].joker = true;
                        if (Settings.soundEnabled)
                            Assets.moreTime.play(1.0F);
                        state = GameState.WheelLaunch;
                    }
                    else
                    {
                        // Lost turn: a held joker is spent instead of the turn and the player
                        // spins again.
                        if (players[currentPlayer].joker)
                        {
                            //Ignore next threat
                            players[currentPlayer].joker = false;
                            state = GameState.WheelLaunch;
                        }
                        else
                        {
                            currentPlayer++;
                            if (currentPlayer >= players.length)
                                currentPlayer = 0;
                            state = GameState.NextPlayer;
                        }
                        if (Settings.soundEnabled)
                            Assets.lessTime.play(1.0F);
                    }
                    break;
                default:
                    break;
            }
            // Reset after every settled reward so the launch hint starts again at rotation 0.
            world.finger.rotation = 0;
        }
    }


    /**
     * Handles one key pick after a money spin. resolve switches to SolvePanel, a vowel costs
     * vowelPrice up front, a hit pays the number of revealed cells times the spin amount and may
     * solve the panel, and a miss passes the turn unless a joker absorbs it. Every picked key
     * except resolve is marked used at the end.
     */
    private void updateEnterChar(List<Input.TouchEvent> touchEvents)
    {
        Wheel wheel = world.wheel;

        int len = touchEvents.size();
        int x = 0;
        int y = 0;
        Input.TouchEvent event;

        // The last TOUCH_UP in the batch chooses the key. With no TOUCH_UP, x and y stay 0 and the
        // lookup runs at (0, 0); the list is cleared either way, which also keeps
        // updateSolvePanel, later in this same frame, from seeing the tap.
        if (len > 0)
        {
            //Only process the leave finger action
            for (int i = 0; i < len; i++)
            {
                event = touchEvents.get(i);
                if (event.type == Input.TouchEvent.TOUCH_UP)
                {
                    x = event.x;
                    y = event.y;
                }
            }

            //Reset touch events list
            touchEvents.clear();

            //Get touched key
            char letter = keyboard.GetTouchedKey(x, y);
            // '\0' means no key was hit; then nothing changes and the state stays EnterChar.
            if (letter != '\0')
            {
                //Resolve key pressed?
                if (letter == Keyboard.resolv)
                {
                    // Vowels become pickable in solve mode, where updateSolvePanel charges nothing
                    // per letter. This branch returns before SetKeyUsed, so resolve itself is
                    // never marked used.
                    keyboard.SetResolvState(Keyboard.KeyState.Disabled);
                    keyboard.EnableVocals();
                    state = GameState.SolvePanel;
                    return;
                }

                //Pay for the vowel
                if ("AEIOU".contains(Character.toString(letter)))
                {
                    // The charge comes before the letter is checked, so a missed vowel still costs
                    // 2000.
                    players[currentPlayer].money -= vowelPrice;
                }

                //Check if the letter is correct
                Panel panel = world.panel;
                // Returns how many cells the letter revealed; 0 means a miss.
                int letters = panel.EnableLetter(letter);
                if (letters > 0)
                {
                    //Right letter. Increment the players cash and continue spinning the wheel
                    if (Settings.soundEnabled)
                        Assets.reward.play(1.0F);
                    // Example: 3 matching cells after a spin worth 200 add 600.
                    players[currentPlayer].money += letters * wheel.reward.amount;

                    //Check if the panel is solved
                    if (panel.IsSolved())
                    {
                        //Panel solved, increase the reward, play appause sound and finish the turn.
                        players[currentPlayer].money += panelSolvedReward;
                        if (Settings.soundEnabled)
                            Assets.applause.play(1.0F);
                        // Set back to true so the first launch of the next panel shows no
                        // previous-reward icon.
                        firstLaunch = true;
                        panelsLeft--;

                        //Accumulate points
                        for (int i = 0; i < players.length; i++)
                        {
                            // Every player's panel money moves into accumulated, not only the
                            // solver's, and money restarts at 0. Example: a solver holding 3000
                            // banks 13000 with the reward, while another player holding 1500 banks
                            // 1500.
                            players[i].accumulated += players[i].money;
                            players[i].money = 0;
                        }

                        state = GameState.PanelSolvedShowPanel;
                    }
                    else
                    {
                        //Check if the only vocals left and force the player to guess those vocals or left the turn
                        if (panel.OnlyVocals())
                        {
                            // Only vowels remain: consonants are marked used and the player goes
                            // to solve mode, where the hint says a wrong letter costs the joker or
                            // the turn, chosen by whether a joker is held now.
                            keyboard.SetConsonantsUsed();
                            keyboard.EnableVocals();
                            solvePanelMsg = context.getString(R.string.game_mp_solve_panel_only_vowels);
                            if (players[currentPlayer].joker)
                            {
                                solvePanelMsg += context.getString(R.string.game_mp_wrong_loose_joker);
                            }
                            else
                            {
                                solvePanelMsg += context.getString(R.string.game_mp_wrong_loose_turn);
                            }
                            state = GameState.SolvePanel;
                        }
                        else
                        {
                            //Keep on guessing
                            state = GameState.WheelLaunch;
                            // The player keeps the turn and spins again; the finger hint restarts
                            // at rotation 0.
                            world.finger.rotation = 0;
                        }
                    }
                }
                else
                {
                    //Wrong letter, the turn pass to the next player
                    if (Settings.soundEnabled)
                        Assets.lessTime.play(1.0F);

                    // The joker absorbs a wrong letter, in solve mode too.
                    if (players[currentPlayer].joker)
                    {
                        //Ignore next threat
                        players[currentPlayer].joker = false;
                        state = GameState.WheelLaunch;
                    }
                    else
                    {
                        currentPlayer++;
                        if (currentPlayer >= players.length)
                            currentPlayer = 0;
                        state = GameState.NextPlayer;
                    }
                    world.finger.rotation = 0;
                }
                // Marked after the state change, even when the panel was just solved or the turn
                // passed; updateNewPanel enables all keys again for the next panel.
                keyboard.SetKeyUsed(letter);
            }
        }
    }

    /**
     * Solve mode: the player taps letters one at a time, paying nothing and earning no money per
     * letter. A hit matters only when it completes the panel, which pays panelSolvedReward and
     * banks all money; a miss spends the joker or passes the turn. A hit that leaves the panel
     * unsolved keeps the state at SolvePanel.
     */
    private void updateSolvePanel(List<Input.TouchEvent> touchEvents)
    {
        int len = touchEvents.size();
        int x = 0;
        int y = 0;
        Input.TouchEvent event;

        if (len > 0)
        {
            //Only process the leave finger action
            for (int i = 0; i < len; i++)
            {
                event = touchEvents.get(i);
                if (event.type == Input.TouchEvent.TOUCH_UP)
                {
                    x = event.x;
                    y = event.y;
                }
            }

            //Reset touch events list
            touchEvents.clear();

            //Get touched key
            char letter = keyboard.GetTouchedKey(x, y);
            if (letter != '\0')
            {
                //Check if the letter is correct
                Panel panel = world.panel;
                int letters = panel.EnableLetter(letter);
                if (letters > 0)
                {
                    //Check if the panel is solved
                    if (panel.IsSolved())
                    {
                        //Panel solved, increase the reward, play appause sound and finish the turn.
                        players[currentPlayer].money += panelSolvedReward;
                        if (Settings.soundEnabled)
                            Assets.applause.play(1.0F);
                        firstLaunch = true;
                        panelsLeft--;

                        //Accumulate points
                        for (int i = 0; i < players.length; i++)
                        {
                            players[i].accumulated += players[i].money;
                            players[i].money = 0;
                        }

                        state = GameState.PanelSolvedShowPanel;
                    }
                    else
                    {
                        //Check if the only vocals left and force the player to guess those vocals or left the turn
                        if (panel.OnlyVocals())
                        {
                            // Vowels are already enabled from entering solve mode, so only
                            // consonants are marked used and the hint is rewritten; unlike
                            // updateEnterChar the state does not change.
                            keyboard.SetConsonantsUsed();
                            solvePanelMsg = context.getString(R.string.game_mp_solve_panel_only_vowels);
                            if (players[currentPlayer].joker)
                            {
                                solvePanelMsg += context.getString(R.string.game_mp_wrong_loose_joker);
                            }
                            else
                            {
                                solvePanelMsg += context.getString(R.string.game_mp_wrong_loose_turn);
                            }
                        }
                    }
                }
                else
                {
                    //Wrong letter, the turn pass to the next player
                    if (Settings.soundEnabled)
                        Assets.boo.play(1.0F);

                    // As the solve message says, a joker is spent instead of the turn.
                    if (players[currentPlayer].joker)
                    {
                        players[currentPlayer].joker = false;
                        state = GameState.WheelLaunch;
                    }
                    else
                    {
                        currentPlayer++;
                        if (currentPlayer >= players.length)
                            currentPlayer = 0;
                        state = GameState.NextPlayer;
                    }
                    world.finger.rotation = 0;
                }
                keyboard.SetKeyUsed(letter);
            }
        }
    }

    private void updatePaused(List<Input.TouchEvent> touchEvents)
    {
    }

    /**
     * Two-step result screen driven by the next button, tested as a 120 by 120 box at (667, 343).
     * The first tap switches from the solved panel to the score list; the second calls panel.Next
     * and Settings.save, then starts a new panel or, when none are left, ranks the players and
     * ends the game.
     */
    private void updatePanelSolved(List<Input.TouchEvent> touchEvents)
    {
        Panel panel = world.panel;

        int len = touchEvents.size();
        Input.TouchEvent event;
        for (int i = 0; i < len; i++)
        {
            event = touchEvents.get(i);
            if (event.type == Input.TouchEvent.TOUCH_UP)
            {
                if (inBounds(event, 667, 343, 120, 120))
                {
                    if (state != GameState.PanelSolvedShowPanel)
                    {
                        // panel.Next is called before NewPanel, so the new-panel overlay draws
                        // whatever the panel holds after this call.
                        panel.Next();
                        Settings.save(context);
                        if (panelsLeft > 0)
                        {
                            state = GameState.NewPanel;
                            // Clearing keeps updateNewPanel, which runs next in this frame, from
                            // taking the same tap as a press of its own button.
                            touchEvents.clear();
                            return;
                        }
                        else
                        {
                            // The podium is rebuilt from the final accumulated totals before
                            // drawGameOverUI reads it.
                            podium.reset(players);
                            state = GameState.GameOver;
                            touchEvents.clear();
                            return;
                        }
                    }
                    else
                    {
                        state = GameState.PanelSolvedShowScore;
                    }
                }
            }
        }
    }

    /**
     * Waits for the next button on the new-panel overlay, then prepares the turn: it builds the
     * solve hint with the current player's joker or lost-turn suffix, enables every key and the
     * resolve key, and shows the next-player overlay for currentPlayer.
     */
    private void updateNewPanel(List<Input.TouchEvent> touchEvents)
    {
        int len = touchEvents.size();
        Input.TouchEvent event;
        for (int i = 0; i < len; i++)
        {
            event = touchEvents.get(i);
            if (event.type == Input.TouchEvent.TOUCH_UP)
            {
                if (inBounds(event, 667, 343, 120, 120))
                {
                    solvePanelMsg = context.getString(R.string.game_mp_type_in_right_keys);
                    if (players[currentPlayer].joker)
                    {
                        solvePanelMsg += context.getString(R.string.game_mp_wrong_loose_joker);
                    }
                    else
                    {
                        solvePanelMsg += context.getString(R.string.game_mp_wrong_loose_turn);
                    }

                    keyboard.EnableAll();
                    keyboard.SetResolvState(Keyboard.KeyState.Enabled);
                    state = GameState.NextPlayer;
                    world.finger.rotation = 0;
                    // The next-player button is tested at (660, 337), 133 square, which covers
                    // this tap's spot, so without clearing updateNextPlayer would start the launch
                    // in this same frame.
                    touchEvents.clear();
                    return;
                }
            }
        }
    }

    /**
     * Quit prompt: the yes box at (250, 220) leaves for the menu with the same sequence as the
     * back key on GameOver, and the no box at (450, 220) restores storedState. Both boxes are 100
     * by 100 and sit where drawBackToMenuUI draws the buttons.
     */
    private void updateBackToMenu(List<Input.TouchEvent> touchEvents)
    {
        Wheel wheel = world.wheel;

        int len = touchEvents.size();
        Input.TouchEvent event;
        for (int i = 0; i < len; i++)
        {
            event = touchEvents.get(i);
            if (event.type == Input.TouchEvent.TOUCH_UP)
            {
                if (inBounds(event, 250, 220, 100, 100))
                {
                    mainMenuScreen.rotation = wheel.rotation;
                    if (AndroidGame.AdsEnabled)
                        AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);
                    if (Settings.musicEnabled)
                        Assets.gameTheme.stop();
                    showChartBoost();
                    game.setScreen(mainMenuScreen);
                    recycleAllBitmaps();
                    return;
                }
                if (inBounds(event, 450, 220, 100, 100))
                {
                    //Continue playing
                    state = storedState;
                }
            }
        }
    }

    /**
     * The next button, tested as a 133 square at (660, 337), starts the current player's launch.
     */
    private void updateNextPlayer(List<Input.TouchEvent> touchEvents)
    {
        int len = touchEvents.size();
        Input.TouchEvent event;
        for (int i = 0; i < len; i++)
        {
            event = touchEvents.get(i);
            if (event.type == Input.TouchEvent.TOUCH_UP)
            {
                if (inBounds(event, 660, 337, 133, 133))
                {
                    state = GameState.WheelLaunch;
                }
            }
        }
    }

    /**
     * The same button box as the next-player screen leaves the game; the back key in update does
     * the same.
     */
    private void updateGameOver(List<Input.TouchEvent> touchEvents)
    {
        int len = touchEvents.size();
        Input.TouchEvent event;
        for (int i = 0; i < len; i++)
        {
            event = touchEvents.get(i);
            if (event.type == Input.TouchEvent.TOUCH_UP)
            {
                if (inBounds(event, 660, 337, 133, 133))
                {
                    mainMenuScreen.rotation = world.wheel.rotation;
                    if (AndroidGame.AdsEnabled)
                        AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);
                    if (Settings.musicEnabled)
                        Assets.gameTheme.stop();
                    showChartBoost();
                    game.setScreen(mainMenuScreen);
                    recycleAllBitmaps();
                    return;
                }
            }
        }
    }

    /**
     * The world is drawn first on every frame so the overlay for the current state lands on top of
     * it; only one overlay matches at a time.
     */
    @Override
    public void present(float deltaTime)
    {
        drawWorld(world);

        if (state == GameState.WheelLaunch)
            drawWheelLaunchUI();

        if (state == GameState.WheelRotating)
            drawWheelRotatingUI();

        if (state == GameState.EnterChar)
            drawEnterCharUI();

        if (state == GameState.SolvePanel)
            drawSolvePanelUI();

        if (state == GameState.PanelSolvedShowPanel || state == GameState.PanelSolvedShowScore)
            drawPanelSolvedUI();

        if (state == GameState.Paused)
            drawPausedUI();

        if (state == GameState.NewPanel)
            drawNewPanelUI();

        if (state == GameState.BackToMenu)
            drawBackToMenuUI();
        if (state == GameState.NextPlayer)
            drawNextPlayerUI();
        if (state == GameState.GameOver)
            drawGameOverUI();

    }

    /**
     * Draws the shared scene: the gray menu background gradient, the wheel at its current
     * rotation, the panel grid, the current player's money and number, the solved-ratio bar and
     * the subject. Each panel row is centred on x 565, and rows stack down from panelTop.
     */
    private void drawWorld(World world)
    {
        Graphics g = game.getGraphics();
        Wheel wheel = world.wheel;
        String text;

        paint.reset();

        // paint was just reset, so this is the default shader, used after the background fill to
        // drop the gradient again.
        Shader defShader = paint.getShader();
        Paint cellPaint = new Paint();
        LinearGradient cellGradient = null;

        Panel panel = world.panel;
        paint.setShader(mainMenuScreen.genericBkgGray);
        g.drawPaint(paint);

        //Draw middle people background
        g.drawPixmap(peopleBkg, 389, 274);
        paint.setShader(defShader);

        g.drawPixmap(dataframes, 5, 5);
        g.drawPixmap(this.wheel, 5, 80, wheel.rotation);
        g.drawPixmap(wheelpin, 175, 52);
        g.drawPixmap(arrow, 338, 237);

        paint.reset();
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        paint.setTextSize(cellWidth);
        paint.setColor(Color.DKGRAY);
        paint.setAntiAlias(true);
        cellPaint.reset();
        cellPaint.setAntiAlias(true);
        cellPaint.setStyle(Paint.Style.FILL);
        int panelCenter = 565;
        int px, py;     //Panel cell position
        //Draw panel
        for (int row = 0; row < panel.rows.length; row++)
        {
            Panel.PanelRow panelRow = panel.rows[row];
            //Calc start row pos
            int rowSize = panelRow.cells.length * (cellWidth + cellSepWidth);
            py = panelTop + row * (cellHeight + cellSepHeight);
            px = panelCenter - rowSize / 2;
            for (int col = 0; col < panelRow.cells.length; col++)
            {
                //Cell rect
                Panel.PanelCell panelCell = panelRow.cells[col];
                // The cell state picks a diagonal gradient: disabled is green, enabled light gray
                // and active near white. Only active cells show their letter.
                switch (panelCell.state)
                {
                    case disabled:
                        cellGradient = new LinearGradient(px, py, px + cellWidth - 1, py + cellHeight - 1, Color.rgb(46, 139, 87), Color.rgb(0, 100, 0), Shader.TileMode.CLAMP);
                        break;
                    case enabled:
                        cellGradient = new LinearGradient(px, py, px + cellWidth - 1, py + cellHeight - 1, Color.rgb(211, 211, 211), Color.rgb(190, 190, 190), Shader.TileMode.CLAMP);
                        break;
                    case active:
                        cellGradient = new LinearGradient(px, py, px + cellWidth - 1, py + cellHeight - 1, Color.rgb(255, 250, 250), Color.rgb(238, 233, 233), Shader.TileMode.CLAMP);
                        break;
                }

                cellPaint.setShader(cellGradient);
                g.drawRect(px, py, cellWidth, cellHeight, cellPaint);
                if (panelCell.state == Panel.PanelCell.CellState.active)
                {
                    //Push letter
                    paint.getTextBounds(Character.toString(panelCell.letter), 0, 1, boundTesting);
                    // Integer arithmetic centres the glyph: a letter 21 pixels wide starts at px +
                    // 5, and its baseline sits half the glyph height above the cell bottom.
                    float tx = px + (cellWidth - boundTesting.width()) / 2;
                    float ty = py + cellHeight - boundTesting.height() / 2;
                    //Fix Ñ
                    if (panelCell.letter == '\u00D1')
                        ty += 4;
                    g.drawText(Character.toString(panelCell.letter), tx, ty, paint);
                }
                px += (cellWidth + cellSepWidth);
            }
        }

        //Player's money & turn
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        // Money and player number share a vertical orange-to-brown gradient over y 20 to 35 and
        // are right-aligned, money to x 190 and the number to x 340.
        paint.setColor(Color.rgb(236, 220, 92));
        paint.setTextSize(28F);
        LinearGradient gradient = new LinearGradient(0, 20, 0, 35, Color.rgb(255, 165, 0), Color.rgb(102, 51, 0), Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        text = Integer.toString(players[currentPlayer].money);
        paint.getTextBounds(text, 0, text.length(), boundTesting);
        float tx = 190 - boundTesting.width();
        float ty = 35F;
        g.drawText(text, tx, ty, paint);

        //Players number
        String pnum = Integer.toString((currentPlayer + 1));
        // A held joker shows as a trailing asterisk, e.g. player 2 with a joker shows 2*.
        if (players[currentPlayer].joker)
            pnum += '*';
        paint.getTextBounds(pnum, 0, pnum.length(), boundTesting);
        float tx2 = 340 - boundTesting.width();
        float ty2 = 35F;
        g.drawText(pnum, tx2, ty2, paint);

        //Draw solved ratio percent
        paint.reset();
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.FILL);
        // The track is 403 by 4 at (361, 190). The fill is the ratio times 403, e.g. 0.5 gives
        // Math.round(201.5) = 202 pixels, and turns green only above minSolveRatio.
        g.drawRect(361, 190, 403, 4, paint);

        float solvedRatio = panel.GetSolvedRatio();
        if (solvedRatio > minSolveRatio)
            paint.setColor(Color.GREEN);
        else
            paint.setColor(Color.YELLOW);
        int solvedWidth = Math.round(solvedRatio * 403);
        if (solvedWidth > 0)
            g.drawRect(361, 190, solvedWidth, 4, paint);

        //Draw the subject
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);
        paint.setTextScaleX(0.70F);
        paint.setAntiAlias(true);

        strokePaint.reset();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6F);
        strokePaint.setTypeface(mainMenuScreen.fntTitlingBold);
        strokePaint.setTextSize(50);
        strokePaint.setTextScaleX(0.70F);
        strokePaint.setAntiAlias(true);

        // The subject is measured with the fill paint, drawn first with the black stroke and then
        // filled white on top, giving outlined text centred on x 570.
        text = panel.GetSubject();
        paint.getTextBounds(text, 0, text.length(), boundTesting);
        tx = 570 - (boundTesting.width() / 2);
        ty = 250;
        g.drawText(text, tx, ty, strokePaint);
        g.drawText(text, tx, ty, paint);
    }

    /**
     * Draws the finger hint and, from the second launch on, the icon of the last non-money reward
     * at (210, 60): bankrupt, joker for TimeMul amount 2, or lost turn for any other TimeMul
     * amount.
     */
    private void drawWheelLaunchUI()
    {
        Graphics g = game.getGraphics();

        //Draw finger
        g.drawPixmap(finger, 380, 222, world.finger.rotation, -230, 0F);

        //Draw next waiting reward if this not the 1st launch
        if (!firstLaunch)
        {
            Pixmap rewardIcon = null;
            Wheel.Reward reward = world.wheel.reward;
            // A money reward has no icon, so the method returns without drawing one.
            if (reward.type == Wheel.Reward.RewardType.Money)
                return;
            switch (reward.type)
            {
                case Bankrupt:
                    rewardIcon = iconBankrupt;
                    break;
                case TimeMul:
                    if (reward.amount == 2)
                    {
                        rewardIcon = iconJoker;
                    }
                    else
                    {
                        rewardIcon = iconLostTurn;
                    }
                    break;
                default:
                    break;
            }
            g.drawPixmap(rewardIcon, 210, 60);
        }
    }

    /**
     * Draws the spin text centred on x 570 at y 360 over a white outline.
     */
    private void drawWheelRotatingUI()
    {
        Graphics g = game.getGraphics();
        Wheel wheel = world.wheel;

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        paint.setTextScaleX(0.5F);
        paint.setAntiAlias(true);

        strokePaint.reset();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6F);
        strokePaint.setTypeface(mainMenuScreen.fntTitlingBold);
        strokePaint.setTextSize(80);
        strokePaint.setTextScaleX(0.5F);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);

        Rect textBounds = new Rect();
        String text = "";

        // Below speed 6 the reward under the pointer is shown as coloured text; faster than that a
        // row of dots grows with rotation. Example: rotation 150 gives dots for i = 0, 1 and 2,
        // because 2 < 2.5.
        if (wheel.speed < 6F)
        {
            switch (wheel.reward.type)
            {
                case Money:
                    // The money amount is cast to int before it is formatted.
                    text = String.format(context.getString(R.string.game_money_format), (int) (wheel.reward.amount));
                    paint.setColor(Color.rgb(228, 200, 68));
                    break;
                case Bankrupt:
                    text = context.getString(R.string.game_bankrupt);
                    paint.setColor(Color.BLACK);
                    break;
                case TimeMul:
                    if (wheel.reward.amount == 2)
                    {
                        paint.setColor(Color.rgb(0, 128, 0));
                        text = context.getString(R.string.game_mp_joker);
                    }
                    else
                    {
                        paint.setColor(Color.BLACK);
                        text = context.getString(R.string.game_mp_loose_turn);
                    }
                    break;
                default:
                    break;
            }
        }
        else
        {
            //Show wheel rotations
            paint.setColor(Color.BLACK);
            for (int i = 0; i < wheel.rotation / 60F; i++)
                text += ". ";
        }
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float tx = 570 - (textBounds.width() / 2);
        float ty = 360;
        g.drawText(text, tx, ty, strokePaint);
        g.drawText(text, tx, ty, paint);
    }

    /**
     * Shows the money icon and the keyboard image, then covers each key that is not Enabled; each
     * cover is drawn 6 pixels up and left of its key rectangle.
     */
    private void drawEnterCharUI()
    {
        Graphics g = game.getGraphics();
        g.drawPixmap(iconWinMoney, 210, 60);

        //Draw keyboard
        g.drawPixmap(keyboardImg, 0, 0);
        for (int i = 0; i < keyboard.GetKeyCount(); i++)
        {
            if (keyboard.GetKeyState(i) != Keyboard.KeyState.Enabled)
            {
                Rect keyRect = keyboard.GetKeyRect(i);
                g.drawPixmap(keyCover, keyRect.left - 6, keyRect.top - 6);
            }
        }
    }

    /**
     * Draws the same keyboard with covers, then the resolve banner at (8, 67) and solvePanelMsg
     * split on newlines. Lines start at baseline 132 and step 28 pixels, so a two-line hint uses
     * baselines 132 and 160.
     */
    private void drawSolvePanelUI()
    {
        Graphics g = game.getGraphics();

        paint.reset();

        //Draw keyboard
        g.drawPixmap(keyboardImg, 0, 0);
        for (int i = 0; i < keyboard.GetKeyCount(); i++)
        {
            if (keyboard.GetKeyState(i) != Keyboard.KeyState.Enabled)
            {
                Rect keyRect = keyboard.GetKeyRect(i);
                g.drawPixmap(keyCover, keyRect.left - 6, keyRect.top - 6);
            }
        }
        g.drawPixmap(resolv, 8, 67);

        //Draw resolve message
        paint.setAntiAlias(true);
        paint.setTypeface(mainMenuScreen.fntExoBold);
        paint.setColor(Color.rgb(51,51,51));
        paint.setTextSize(24);
        paint.setTextScaleX(0.75F);

        //Split resolve message in newline chars
        int nextLinePos = 132;
        int nextLineX = 18;
        String[] lines = solvePanelMsg.split("\n");
        for (String line : lines)
        {
            g.drawText(line, nextLineX, nextLinePos, paint);
            nextLinePos += 28;
        }
    }

    private void drawPausedUI()
    {
    }

    /**
     * Darkens the screen with alpha 208 and draws the next button and an outlined gradient title.
     * In PanelSolvedShowPanel it then draws the panel centred on x 400 from y 195 with subject and
     * author; otherwise it draws the score list.
     */
    private void drawPanelSolvedUI()
    {
        Graphics g = game.getGraphics();

        int px = 0, py;     //Panel cell position
        g.drawRect(0, 0, 801, 481, Color.argb(208, 0, 0, 0));
        g.drawPixmap(buttonNext, 660, 336);

        LinearGradient cellGradient = null;
        Paint cellPaint = new Paint();
        Panel panel = world.panel;

        paint.reset();
        paint.setTypeface(mainMenuScreen.fntExoBold);
        paint.setTextSize(100);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10F);
        paint.setTextAlign(Paint.Align.CENTER);
        g.drawText(context.getString(R.string.game_panel_solved), 400, 100, paint);
        LinearGradient gradient = new LinearGradient(0, 0, 0, 100, Color.rgb(0, 51, 0), Color.rgb(34, 139, 34), Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        g.drawText(context.getString(R.string.game_panel_solved), 400, 100, paint);

        if (state == GameState.PanelSolvedShowPanel)
        {
            paint.reset();

            paint.setTypeface(mainMenuScreen.fntTitlingBold);
            paint.setTextSize(cellWidth);
            paint.setColor(Color.DKGRAY);
            paint.setAntiAlias(true);

            cellPaint.reset();
            cellPaint.setAntiAlias(true);
            cellPaint.setStyle(Paint.Style.FILL);
            int panelCenter = 400;
            int solvedPanelTop = 195;

            //Draw panel
            for (int row = 0; row < panel.rows.length; row++)
            {
                Panel.PanelRow panelRow = panel.rows[row];
                //Calc start row pos
                int rowSize = panelRow.cells.length * (cellWidth + cellSepWidth);
                py = solvedPanelTop + row * (cellHeight + cellSepHeight);
                px = panelCenter - rowSize / 2;
                for (int col = 0; col < panelRow.cells.length; col++)
                {
                    //Cell rect
                    Panel.PanelCell panelCell = panelRow.cells[col];
                    switch (panelCell.state)
                    {
                        case disabled:
                            cellGradient = new LinearGradient(px, py, px + cellWidth - 1, py + cellHeight - 1, Color.rgb(46, 139, 87), Color.rgb(0, 100, 0), Shader.TileMode.CLAMP);
                            break;
                        case enabled:
                            cellGradient = new LinearGradient(px, py, px + cellWidth - 1, py + cellHeight - 1, Color.rgb(211, 211, 211), Color.rgb(190, 190, 190), Shader.TileMode.CLAMP);
                            break;
                        case active:
                            cellGradient = new LinearGradient(px, py, px + cellWidth - 1, py + cellHeight - 1, Color.rgb(255, 250, 250), Color.rgb(238, 233, 233), Shader.TileMode.CLAMP);
                            break;
                    }

                    cellPaint.setShader(cellGradient);
                    g.drawRect(px, py, cellWidth, cellHeight, cellPaint);
                    if (panelCell.state == Panel.PanelCell.CellState.active)
                    {
                        //Push letter
                        paint.getTextBounds(Character.toString(panelCell.letter), 0, 1, boundTesting);
                        float tx = px + ((cellWidth - boundTesting.width()) / 2);
                        float ty = py + cellHeight - boundTesting.height() / 2;
                        //Fix Ñ
                        if (panelCell.letter == '\u00D1')
                            ty += 4F;
                        g.drawText(Character.toString(panelCell.letter), tx, ty, paint);
                    }
                    px += (cellWidth + cellSepWidth);
                }
            }

            //Draw the subject
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(mainMenuScreen.fntTitlingBold);
            paint.setColor(Color.WHITE);
            paint.setTextSize(50);
            paint.setTextScaleX(0.70F);
            paint.setAntiAlias(true);

            strokePaint.reset();
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(6F);
            strokePaint.setTypeface(mainMenuScreen.fntTitlingBold);
            strokePaint.setTextSize(50);
            strokePaint.setTextScaleX(0.70F);
            strokePaint.setAntiAlias(true);

            String text = panel.GetSubject();
            paint.getTextBounds(text, 0, text.length(), boundTesting);
            float tx = 400 - (boundTesting.width() / 2);
            float ty = 180;
            g.drawText(text, tx, ty, strokePaint);
            g.drawText(text, tx, ty, paint);

            paint.setTextSize(24);
            paint.setTextScaleX(1F);
            paint.setTextAlign(Paint.Align.CENTER);
            // The panel id is zero-padded to five digits, e.g. 42 becomes 00042.
            text = world.panel.GetAuthor() + " (" + String.format("%05d", world.panel.GetId()) + ")";
            g.drawText(text, 400, 400, paint);
        }
        else
        {
            //Draw scores
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(mainMenuScreen.fntTitlingBold);
            paint.setStrokeWidth(2F);
            paint.setColor(Color.WHITE);
            paint.setTextSize(52F);
            Rect textBounds = new Rect();
            int textY = 0;
            String moneystr;

            for (int i = 0; i < players.length; i++)
            {
                moneystr = Integer.toString(players[i].accumulated);
                // Rows follow the order of players, not rank: player icons sit at y 98, 192, 286
                // and 380, 94 pixels apart, each total 60 pixels lower and right-aligned to x 550.
                switch (i)
                {
                    case 0:
                        //+ 60
                        g.drawPixmap(podiumPlayer1, 260, 98);
                        textY = 98 + 60;
                        break;
                    case 1:
                        //+ 60
                        g.drawPixmap( podiumPlayer2, 260, 192);
                        textY = 192 + 60;
                        break;
                    case 2:
                        //+ 60
                        g.drawPixmap(podiumPlayer3, 260, 286);
                        textY = 286 + 60;
                        break;
                    case 3:
                        //+ 60
                        g.drawPixmap(podiumPlayer4, 260, 380);
                        textY = 380 + 60;
                        break;
                    default:
                        break;
                }
                paint.getTextBounds(moneystr, 0, moneystr.length(), textBounds);
                // The white fill is drawn first, then a black outline of width 2 over it.
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                g.drawText(moneystr, 550 - textBounds.width(), textY, paint);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                g.drawText(moneystr, 550 - textBounds.width(), textY, paint);
            }
        }
    }

    /**
     * Overlay announcing the next panel: a title, the subject in a gold gradient, the author with
     * the padded id, and the panel counter right-aligned to x 630.
     */
    private void drawNewPanelUI()
    {
        Graphics g = game.getGraphics();

        g.drawRect(0, 0, 801, 481, Color.argb(208, 0, 0, 0));
        g.drawPixmap(buttonNext, 660, 336);

        paint.reset();
        paint.setTypeface(mainMenuScreen.fntExoBold);
        paint.setTextSize(100);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10F);
        paint.setTextAlign(Paint.Align.CENTER);
        g.drawText(context.getString(R.string.game_new_panel), 400, 250, paint);
        LinearGradient gradient = new LinearGradient(0, 130, 0, 250, Color.rgb(0, 51, 0), Color.rgb(34, 139, 34), Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        g.drawText(context.getString(R.string.game_new_panel), 400, 250, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        paint.setTextSize(80);
        paint.setTextScaleX(0.6F);
        paint.setTextAlign(Paint.Align.CENTER);
        gradient = new LinearGradient(0, 250, 0, 330, Color.rgb(218, 165, 32), Color.rgb(255, 255, 0), Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        String subject = world.panel.GetSubject();
        g.drawText(subject, 400, 330, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        paint.setTextScaleX(1F);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = world.panel.GetAuthor() + " (" + String.format("%05d", world.panel.GetId()) + ")";
        g.drawText(text, 400, 370, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        paint.setTextScaleX(0.6F);
        String panelNumber;
        // Example: with 5 of 5 left it shows panel (5 − 5) + 1 = 1 of 5, with 2 left it shows 4 of
        // 5, and with 1 left the last-panel string is used instead.
        if (panelsLeft > 1)
        {
            panelNumber = String.format(context.getString(R.string.game_mp_panel_count), (maxPanels - panelsLeft) + 1, maxPanels);
        }
        else
        {
            panelNumber = context.getString(R.string.game_mp_last_panel);
        }
        paint.getTextBounds(panelNumber, 0, panelNumber.length(), boundTesting);
        g.drawText(panelNumber, 630 - boundTesting.width(), 460, paint);
    }


    /**
     * A darker overlay (alpha 221) with the quit question and the menu screen's yes and no buttons
     * at the spots updateBackToMenu tests.
     */
    private void drawBackToMenuUI()
    {
        Graphics g = game.getGraphics();

        g.drawRect(0, 0, 801, 481, Color.argb(221, 0, 0, 0));

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        paint.setTextScaleX(0.7F);
        paint.setTextAlign(Paint.Align.CENTER);
        LinearGradient gradient = new LinearGradient(0, 90, 0, 160, Color.rgb(255, 165, 0), Color.rgb(255, 69, 0), Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        String question = context.getString(R.string.game_quit_question);
        g.drawText(question, 400, 160, paint);

        //Yes and no buttons
        g.drawPixmap(mainMenuScreen.buttonYes, 250, 220);
        g.drawPixmap(mainMenuScreen.buttonNo, 450, 220);
    }

    /**
     * Shows the big icon for currentPlayer 0 to 3, the next button whose box updateNextPlayer
     * tests, and an outlined title.
     */
    private void drawNextPlayerUI()
    {
        Graphics g = game.getGraphics();

        g.drawRect(0, 0, 801, 481, Color.argb(208, 0, 0, 0));
        switch (currentPlayer)
        {
            case 0:
                g.drawPixmap(nextPlayer1, 273, 93);
                break;
            case 1:
                g.drawPixmap(nextPlayer2, 273, 93);
                break;
            case 2:
                g.drawPixmap(nextPlayer3, 273, 93);
                break;
            case 3:
                g.drawPixmap(nextPlayer4, 273, 93);
                break;
            default:
                break;
        }
        g.drawPixmap(buttonNext, 660, 337);

        paint.reset();
        paint.setTypeface(mainMenuScreen.fntExoBold);
        paint.setTextSize(100);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10F);
        paint.setTextAlign(Paint.Align.CENTER);
        g.drawText(context.getString(R.string.game_next_player), 400, 100, paint);
        LinearGradient gradient = new LinearGradient(0, 0, 0, 100, Color.rgb(0, 51, 0), Color.rgb(34, 139, 34), Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        g.drawText(context.getString(R.string.game_next_player), 400, 100, paint);

    }

    /**
     * Draws the menu background and the ranking image, then every podium class that has players:
     * one shared score at podiumScorePos and one icon per player at podiumIconPos.
     */
    private void drawGameOverUI()
    {
        Graphics g = game.getGraphics();

        //Draw background
        g.drawPixmap(mainMenuScreen.menuBkg, 0, 0);

        //Draw ranking info
        g.drawPixmap(multiGameOverBkg, 0, 0);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(mainMenuScreen.fntTitlingBold);
        paint.setColor(Color.rgb(236, 220, 92));
        paint.setTextSize(36F);
        paint.setTextScaleX(0.9F);
        paint.setTextAlign(Paint.Align.CENTER);

        Player [] classPlayers;
        for (int i=0; i < 3; i++)
        {
            switch (i)
            {
                case 0:
                    classPlayers = podium.firstClassPlayers;
                    break;
                case 1:
                    classPlayers = podium.secondClassPlayers;
                    break;
                default:
                       classPlayers = podium.thirdClassPlayers;
                    break;
            }
            // Empty classes are skipped, e.g. second and third when all scores tie.
            if (classPlayers.length > 0)
            {
                //Print class players score
                Player player = classPlayers[0];
                Point textPoint = podiumScorePos[i];
                String moneystr = Integer.toString(player.accumulated);
                g.drawText(moneystr, textPoint.x, textPoint.y, paint);

                //Print class players icons reversed, so the first class player appears front
                for (int p = (classPlayers.length-1); p >= 0; p--)
                {
                    Point iconPoint = podiumIconPos[i][p];
                    // The icon is picked by player number, not by position in the class.
                    switch (classPlayers[p].number)
                    {
                        case 1:
                            g.drawPixmap(podiumPlayer1, iconPoint.x, iconPoint.y);
                            break;
                        case 2:
                            g.drawPixmap(podiumPlayer2, iconPoint.x, iconPoint.y);
                            break;
                        case 3:
                            g.drawPixmap(podiumPlayer3, iconPoint.x, iconPoint.y);
                            break;
                        case 4:
                            g.drawPixmap(podiumPlayer4, iconPoint.x, iconPoint.y);
                            break;
                    }
                }
            }
        }
    }

    /**
     * The lifecycle hooks only pause, resume or stop the theme when music is enabled; game state
     * is left as it is.
     */
    @Override
    public void pause()
    {
        if (Settings.musicEnabled)
            Assets.gameTheme.pause();
    }

    @Override
    public void resume()
    {
        if (Settings.musicEnabled)
            Assets.gameTheme.play();
    }

    @Override
    public void dispose()
    {
        if (Settings.musicEnabled)
            Assets.gameTheme.stop();
    }

    /**
     * Messages reach the ad handler only when ads are enabled; update already checks the same flag
     * before calling these.
     */
    private void ShowAdmob()
    {
        if (AndroidGame.AdsEnabled)
            AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_SHOW);
    }

    private void HideAdmob()
    {
        if (AndroidGame.AdsEnabled)
            AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_HIDE);
    }

    /**
     * Releases every pixmap loaded in the constructor. Each exit path calls it right after
     * setScreen, so this screen must not be drawn afterwards.
     */
    @Override
    public void recycleAllBitmaps()
    {
        arrow.recycle();
        dataframes.recycle();
        wheel.recycle();
        wheelpin.recycle();
        finger.recycle();
        iconBankrupt.recycle();
        iconJoker.recycle();
        iconLostTurn.recycle();
        keyboardImg.recycle();
        iconWinMoney.recycle();
        multiGameOverBkg.recycle();
        nextPlayer1.recycle();
        nextPlayer2.recycle();
        nextPlayer3.recycle();
        nextPlayer4.recycle();
        podiumPlayer1.recycle();
        podiumPlayer2.recycle();
        podiumPlayer3.recycle();
        podiumPlayer4.recycle();
        resolv.recycle();
        waterMark.recycle();
        buttonNext.recycle();
        keyCover.recycle();
        peopleBkg.recycle();
    }

    /**
     * The cast requires game to be an AndroidGame whenever ads are enabled.
     */
    private void showChartBoost()
    {
        if (AndroidGame.AdsEnabled)
        {
            AndroidGame g = (AndroidGame) game;
            g.chartBoost.showInterstitial();
        }
    }

    /**
     * Turn cycle: NewPanel to NextPlayer to WheelLaunch to WheelRotating, then EnterChar,
     * SolvePanel, NextPlayer or WheelLaunch again; a solve leads to PanelSolvedShowPanel,
     * PanelSolvedShowScore, then NewPanel or GameOver. BackToMenu can cover any of them and
     * returns through storedState.
     */
    enum GameState
    {
        NewPanel,
        WheelLaunch,
        WheelRotating,
        EnterChar,
        SolvePanel,
        Paused,
        PanelSolvedShowPanel,
        PanelSolvedShowScore,
        BackToMenu,
        NextPlayer,
        GameOver
    }

    /**
     * money holds the current panel's winnings and accumulated the total from solved panels. A
     * joker absorbs one bankrupt, one lost turn or one wrong letter.
     */
    public class Player
    {
        /**
         * 1-based, set once in the constructor and used to pick icons.
         */
        public int number = 0;
        public int money = 0;
        public int accumulated = 0;
        public boolean joker = false;

        public Player(int number)
        {
            this.number = number;
        }
    }

    /**
     * Groups players into up to three ranks of equal accumulated score; all players in a rank
     * share that score.
     */
    public class Podium
    {
        /**
         * Each array holds the players tied at that rank, highest rank first.
         */
        public Player[] firstClassPlayers;
        public Player[] secondClassPlayers;
        public Player[] thirdClassPlayers;

        /**
         * Sorts a copy of players by accumulated score, highest first, then walks the sorted copy
         * and opens a new class at each score change; players after the third distinct score are
         * left out. Example: scores 30000, 12000, 12000, 0 give first [30000], second [12000,
         * 12000] and third [0], with counts {1, 2, 1}.
         */
        public void reset(Player [] players)
        {
            //Perform a simple bubble sort to sort players by accumulated score
            Player[] plays = new Player[players.length];
            for (int i=0; i< plays.length; i++)
                plays[i] = players[i];

            boolean sortFlag;
            do
            {
                sortFlag = false;
                // Swapping only on a strictly lower score keeps tied players in their original
                // order.
                for (int i=0; i < plays.length-1; i++)
                    if (plays[i].accumulated < plays[i + 1].accumulated)
                    {
                        //Swap elements
                        Player tmp = plays[i];
                        plays[i] = plays[i+1];
                        plays[i+1] = tmp;
                        sortFlag = true;
                    }

            } while (sortFlag);

            //Indexes into the sorted players array, -1 value means unused
            int [][] classes = {
                    {0,-1,-1,-1},      //1st class
                    {-1,-1,-1,-1},     //2nd class
                    {-1,-1,-1,-1}     //3rd class
            };
            //Iterate struct storing players in classes
            int [] classesCount = {1,0,0}; //1st class alwas has at least 1 player
            // Class 0 starts with the top score, so players must hold at least one entry.
            long lastClassPayerScore = plays[0].accumulated;
            int cl=0;
            int cp=1;
            for (int i=1; i < plays.length; i++)
            {
                if (plays[i].accumulated == lastClassPayerScore)
                {
                    // cp is the next free slot in the current class; each row has room for four
                    // indices.
                    classes[cl][cp++] = i;
                    classesCount[cl]++;
                }
                else
                {
                    lastClassPayerScore = plays[i].accumulated;
                    cl++;
                    // A fourth distinct score ends the walk, so lower players get no class.
                    if (cl > 2)
                        break;
                    cp=0;
                    classes[cl][cp++] = i;
                    classesCount[cl]++;
                }
            }

            //Pass players to the class structs
            cl = 0;
            // Each class array is sized by its count and filled through the stored indices into
            // the sorted copy.
            firstClassPlayers = new Player[classesCount[cl]];
            for (int i=0; i < classesCount[cl]; i++)
                firstClassPlayers[i] = plays[classes[cl][i]];
            cl = 1;
            secondClassPlayers = new Player[classesCount[cl]];
            for (int i=0; i < classesCount[cl]; i++)
                secondClassPlayers[i] = plays[classes[cl][i]];
            cl = 2;
            thirdClassPlayers = new Player[classesCount[cl]];
            for (int i=0; i < classesCount[cl]; i++)
                thirdClassPlayers[i] = plays[classes[cl][i]];
        }
    }
}
