/*
 * Runs the in-game screen of a libGDX client. In show it loads the tile, object and HUD atlases
 * and the fonts, then routes keyboard, touch and gesture input into Scenario tasks on a
 * TaskExecutor. Each frame it draws the world from prebuilt tile caches, entity layers, particle
 * effects and box2dLight lights, and draws a HUD that is cached in a framebuffer. Scenario and
 * GameContext call back through the GameListener methods to register the map, add lights and
 * effects, open editors, text input and dialogs. Render depends on show and resize having run,
 * because it uses the cameras, batches and framebuffer they create, and it draws nothing until a
 * hero and a TiledBackground exist. Store purchases are queued in the saved "orders" setting and
 * resent to a purchase server over short-lived kryonet connections until the server acknowledges
 * them.
 */
package com.fenrivo.mmo.screens;

import box2dLight.Light;
import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.fenrivo.mmo.Base64;
import com.fenrivo.mmo.GameEffect;
import com.fenrivo.mmo.GameParticleEffect;
import com.fenrivo.mmo.GdxEffectsManager;
import com.fenrivo.mmo.GdxTextsManager;
import com.fenrivo.mmo.GdxWindow;
import com.fenrivo.mmo.MyGestureDetector;
import com.fenrivo.mmo.client.Analytics;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.ConversationListener;
import com.fenrivo.mmo.client.EditMode;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GameLight;
import com.fenrivo.mmo.client.GameListener;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.TextInputListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.effects.EffectsManager;
import com.fenrivo.mmo.client.effects.NotificationsManager;
import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.event.JoystickEvent;
import com.fenrivo.mmo.client.event.ScreenResizeEvent;
import com.fenrivo.mmo.client.event.TextInputEvent;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.GameColor;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.network.PurchaseNetwork;
import com.fenrivo.mmo.common.network.ServerAddress;
import com.fenrivo.mmo.common.task.TaskExecutor;
import com.fenrivo.mmo.common.tiles.BigTile;
import com.fenrivo.mmo.common.tiles.Tile;
import com.fenrivo.mmo.common.tiles.TiledBackground;
import com.fenrivo.mmo.common.util.Calculator;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;
import com.fenrivo.mmo.rtl.RtlController;
import com.fenrivo.mmo.rtl.RtlFreeTypeFontGenerator;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import de.golfgl.gdxgameanalytics.GameAnalytics;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the Screen, as an input processor in the multiplexer built by show, as the
 * GameListener that the client logic calls into, and as its own Analytics sink, since getAnalytics
 * returns this.
 */
class GameScreen extends CustomSizeScreen implements GameListener, InputProcessor, Analytics {

    /**
     * Created in show with this screen as its listener; it carries the task executor to the
     * Scenario and is released in hide.
     */
    private GameContext ctx;
    /**
     * Scratch buffer that applyShader fills in the column-major order Matrix4.set expects; it is
     * reused on every call so recoloring allocates nothing per sprite.
     */
    private final float[] mm = new float[16];
    /**
     * Receives mm and is uploaded as the colorMatrix uniform of gameShader.
     */
    private final Matrix4 matrix = new Matrix4();

    private MMOGame game;
    private Scenario scenario;

    private SpriteBatch batch;
    /**
     * World camera, measured in world pixels derived from visibleWorldWidth. hudCam matches the
     * screen in pixels, so HUD and touch coordinates equal screen coordinates.
     */
    private OrthographicCamera cam;
    private OrthographicCamera hudCam;

    private SpriteBatch hudBatch;
    /**
     * Both vectors are refreshed at the start of each render. The size is the viewport times zoom
     * times 1.1, so culling tests against an area ten percent larger than the view and objects
     * straddling the edge still draw.
     */
    private final V2f cameraPosition = new V2f();
    private final V2d cameraSize = new V2d();

    private FastTextureAtlas hudAtlas;
    private FastTextureAtlas objectsAtlas;

    /**
     * Entity atlases loaded on demand, keyed by atlas name or unit spec. loadEntityPack and
     * loadAllUnitsAtlases fill it, and hide disposes and clears it.
     */
    private final HashMap<String, FastTextureAtlas> atlases = new HashMap<String, FastTextureAtlas>();

    /**
     * Region named "0" taken from a back-tile atlas; createGroundCache draws it over each plain
     * tile as a grid when the map editor shows the grid.
     */
    private TextureRegion markup;
    private FastTextureAtlas.FastAtlasRegion inputTexture;
    private FastTextureAtlas.FastAtlasRegion inputClose;

    /**
     * Slot for terrain t and subtype s is (128 + t) * 200 + s, so terrains -128..127 each get 200
     * subtype slots in 256 * 200 entries. For example terrain 3 subtype 5 lands at 131 * 200 + 5 =
     * 26205. Null slots are skipped when caches are built.
     */
    private final FastTextureAtlas.FastAtlasRegion[] tilesForeTable = new FastTextureAtlas.FastAtlasRegion[128 * 2 * 200];
    private final FastTextureAtlas.FastAtlasRegion[] tilesBackTable = new FastTextureAtlas.FastAtlasRegion[128 * 2 * 200];
    /**
     * Indexed by the number in region names of the form "grounds/N", and looked up by a BigTile's
     * ground type; a type of 100 or more throws, and the cache builder swallows that exception.
     */
    private final FastTextureAtlas.FastAtlasRegion[] tilesGroundsTable = new FastTextureAtlas.FastAtlasRegion[100];

    private FastTextureAtlas tilesForeAtlas;
    private ArrayList<FastTextureAtlas> tilesBackAtlases;

    /**
     * Prebuilt tile geometry for the visible big-tile range. They are rebuilt only when that range
     * changes, so render draws each layer with one call using the ids further down.
     */
    private SpriteCache backgroundCache;
    private SpriteCache foregroundCache;

    /**
     * World-pixel length the camera covers along the longer screen side: resize sets it as
     * viewportWidth in landscape and as viewportHeight in portrait. It is persisted as the
     * "screen_size" setting.
     */
    private int visibleWorldWidth;
    private TiledBackground tiledBackground;

    /**
     * Generated fonts keyed by the string getFont builds from name, size, colors, spacing and
     * shadow or RTL flag; exotic fonts are never stored here.
     */
    private final HashMap<String, BitmapFont> fonts = new HashMap<>();
    private final Color color = new Color();

    /**
     * Camera center at the last map-refresh check. Starting at -1, and reset there by
     * registerTiledBackground, makes the first frame on a map always run mapRefresh.
     */
    private final V2f centralBigTilePos = new V2f(-1);

    /**
     * Start of the big-tile range baked into the caches (inclusive); mapRefresh writes it and the
     * cache builders iterate from it.
     */
    private int prevStartX;
    private int prevStartY;

    /**
     * End of the same range (exclusive), clamped to the map size in tiles.
     */
    private int prevEndX;
    private int prevEndY;

    /**
     * Fonts generated for text with characters outside ALL_CHARACTERS. They hold only that text's
     * glyphs, so getFont keeps the newest ones in this list and disposes the oldest beyond 25.
     */
    private final ArrayList<BitmapFont> exoticFonts = new ArrayList<>();
    /**
     * One FreeType generator per font name, reused for every size and color; hide disposes them.
     */
    private final HashMap<String, FreeTypeFontGenerator> fontGenerators = new HashMap<>();
    private ShaderProgram gameShader;

    private final V2f pos = new V2f();
    /**
     * Queue that render drains at the start of each frame. Input callbacks add events here instead
     * of calling Scenario directly, so the events are handled on the render thread in order. hide
     * nulls it, and most callbacks check for null.
     */
    private TaskExecutor taskExecutor;

    /**
     * Point lights waiting for or holding a box2dLight PointLight. rayHandler exists only after
     * addLight receives an ambient light, and render draws these only while it exists.
     */
    private final ArrayList<GameLight> lights = new ArrayList<>();
    private RayHandler rayHandler;

    private final String login;
    private final String password;
    /**
     * Last direction sent by sendJoyEvent; starts at O, the same value that key release and
     * joystick release send.
     */
    private Direction lastJoyDirection = Direction.O;
    /**
     * Scratch position overwritten by the draw helpers for each sprite.
     */
    private V2f position = new V2f();
    /**
     * Returned by getFont when FreeType generation throws, so text still draws.
     */
    private BitmapFont fallbackFont;
    /**
     * Screen-sized framebuffer holding the rendered HUD between redraws; resize recreates it.
     */
    private FrameBuffer fb;

    /**
     * Id of the built background cache; -1 until the first build.
     */
    private int backgroundCacheId = -1;
    private int foregroundCacheId = -1;

    /**
     * Time in ms of the last HUD render into fb. Setting it to 0 or -1 makes the next frame exceed
     * the 300 ms threshold and redraw, which is how input and text changes refresh the HUD at
     * once.
     */
    private long lastHudDraw = -1L;

    private final FilesManager fileManager;

    private final Color borderColor = new Color();

    /**
     * Screen size in pixels from the last resize.
     */
    private int width;
    private int height;

    /**
     * Pixel height of the desktop text input bar, set by setTextInputParameters; the close button
     * is a square of this size at the bar's right edge.
     */
    private int textInputHeight;
    private String textInputFont;
    private int textInputFontColor;
    /**
     * While true, drawTextInput draws the bar and key handlers edit inputText instead of moving
     * the hero.
     */
    private boolean textInputVisible = false;

    private String textInputLabel;

    private TextInputListener textInputListener;
    /**
     * Text typed so far; hideTextInput and Enter reset it to "".
     */
    private String inputText = "";
    private NotificationsManager notificationsManager;
    /**
     * Recent error messages, used by trackError to send each distinct message once; it holds at
     * most 100 and drops the oldest.
     */
    private final ArrayList<String> lastErrors = new ArrayList<>();
    /**
     * Set by setScreenName and put at the start of every tracked error.
     */
    private String mapName = "";

    /**
     * One particle pool per effect id, created the first time the id is used.
     */
    private final HashMap<String, ParticleEffectPool> effectsPool = new HashMap<>();
    /**
     * Effects drawn under the units; render frees and removes each one when it completes.
     */
    private final Array<GameEffect> backgroundEffects = new Array<>();
    /**
     * Effects drawn above the units in the same way.
     */
    private final Array<GameEffect> foregroundEffects = new Array<>();
    /**
     * Pointer index currently steering the joystick, or -1 when none; fling and pinch zoom are
     * ignored while it is set.
     */
    private int joystickPointer = -1;
    /**
     * Last press position for pointers 0 and 1, saved by the gesture touchDown and read by
     * touchUp; input handling ignores higher pointer indices.
     */
    private final V2d[] pointers = new V2d[]{new V2d(), new V2d()};
    /**
     * When false, tiles with transformation -1 are left out of the caches.
     */
    private boolean showShadows = true;
    /**
     * Font for entity name labels, generated in show from the bold font's generator.
     */
    private BitmapFont labelFont;

    private boolean joystickEnabled;
    /**
     * Element 0 is the base position and elements 1-4, plus 5-8 when present, are the areas tested
     * against it by notInJoystick and joy.
     */
    private List<V2d> joystickParameters;
    private BuiltInMapEditor mapEditor;
    /**
     * Makes render reapply glViewport once after a resize.
     */
    private boolean resized = true;

    /**
     * Frames left to capture. A key press sets it to 2, and render decrements it after each
     * capture.
     */
    private int screenshot;
    /**
     * Set once the screen size has been sent, so registerTiledBackground sends it only the first
     * time.
     */
    private boolean sentInitialScreenSize;
    private TextInputType textInputType;
    /**
     * Entity being dragged in the map editor, drawn as a preview at its snapped position.
     */
    private EntityView currentEntity;
    /**
     * Tile being dragged in the map editor, drawn at currentTileX and currentTileY.
     */
    private FastTextureAtlas.FastAtlasRegion currentTile;
    int currentTileX, currentTileY;
    /**
     * Editor window opened through this screen. editColorMatrix, editItemColors and editNameColors
     * open a new one only while this is null, and resize clears the stage and drops it.
     */
    private GdxWindow window;
    private ChatWindow chatWindow;
    /**
     * Store orders not yet acknowledged by the purchase server, persisted as JSON under "orders".
     */
    private ArrayList<GameScreen.PurchaseData> purchases;
    /**
     * Guards pause so its disconnect runs once. The purchase flow sets it before opening the store
     * so that leaving the app to pay does not end the session.
     */
    private boolean alreadyPaused;

    /**
     * Stores credentials for Scenario and reloads pending purchases. Every order left from an
     * earlier run is resent at once, so an order survives restarts until the server acknowledges
     * it.
     */
    GameScreen(MMOGame game, String login, String password) {
        this.game = game;
        this.login = login;
        this.password = password;

        L.d("NEW GAME SCREEN");
        // The platform hooks can be null, so this call and most later uses check them first.
        if (game.getSystemFunctions() != null) {
            game.getSystemFunctions().setCrashData("user", login);
        }
        fileManager = game.getFileManager();
        Json json = new Json();
        // Reads the list savePurchases wrote; a null result is replaced with an empty list below.
        ArrayList<PurchaseData> datas = json.fromJson(ArrayList.class, fileManager.readSetting("orders", ""));

        this.purchases = datas;
        if (purchases == null) {
            purchases = new ArrayList<>();
        } else {
            // Fields are passed in the same order handlePurchase stored them, so the pair matches
            // the one the acknowledgement listener searches for.
            for (PurchaseData data : purchases) {
                sendPurchaseToServer(data.signedData, data.signature);
            }
        }
    }

    /**
     * Builds everything render needs: shader, caches, atlases, lookup tables, fonts, cameras, the
     * Scenario and the input chain. It must run before resize and render, both of which use these
     * objects.
     */
    @Override
    public void show() {
        // Packs keep resolved atlas regions as private data. Clearing them first keeps regions of
        // atlases disposed by an earlier hide from being drawn.
        clearPacks();
        alreadyPaused = false;
        // The -1 ids mean no cache has been built; the -1 time forces the first HUD frame to
        // render into the framebuffer.
        backgroundCacheId = -1;
        foregroundCacheId = -1;
        lastHudDraw = -1;
        L.d(" state SHOW");
        // Pass-through vertex shader with the attribute and uniform names SpriteBatch supplies.
        final String vertexShader = "attribute vec4 a_position;\n" +
                "attribute vec4 a_color;\n" +
                "attribute vec2 a_texCoord0;\n" +
                "\n" +
                "uniform mat4 u_projTrans;\n" +
                "\n" +
                "varying vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "\n" +
                "void main() {\n" +
                "    v_color = a_color;\n" +
                "    v_texCoords = a_texCoord0;\n" +
                "    gl_Position = u_projTrans * a_position;\n" +
                "}";

        // Multiplies each tinted texel by a 4x4 colorMatrix and adds colorOffset, so applyShader
        // can recolor a sprite with a 4x5 color matrix.
        final String fragmentShader = "#ifdef GL_ES\n" +
                "    precision mediump float;\n" +
                "#endif\n" +
                "\n" +
                "varying vec4 v_color;\n" +
                "varying vec2 v_texCoords;\n" +
                "uniform sampler2D u_texture;\n" +
                "uniform mat4 colorMatrix;\n" +
                "uniform vec4 colorOffset;\n" +

                "\n" +
                "void main() {\n" +
                "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n" +
                "  gl_FragColor = (colorMatrix * c) + colorOffset;\n" +
                "}";

        gameShader = new ShaderProgram(vertexShader, fragmentShader);
        Gdx.input.setOnscreenKeyboardVisible(false);
        L.d("create");
        // Each cache is sized for 8191 sprites and uses indices; it is cleared and rebuilt, never
        // appended to, when the view moves.
        foregroundCache = new SpriteCache(8191, true);
        backgroundCache = new SpriteCache(8191, true);
        long time = Calendar.getInstance().getTimeInMillis();
        // In MMORTS mode there is no foreground tile atlas. tilesForeAtlas then stays null, and
        // render, registerTiledBackground and hide all check that before touching the foreground
        // cache.
        if (!GS.isMMORTS()) {
            tilesForeAtlas = new FastTextureAtlas("atlases/tiles_fore.atlas", ClientGS.settings.ANTIALIASING);
        }
        tilesBackAtlases = new ArrayList<>();
        tilesBackAtlases.add(new FastTextureAtlas("atlases/tiles_back.atlas", ClientGS.settings.ANTIALIASING));
        // Extra back-tile atlases numbered 1 to 4 are optional; each is loaded only when its
        // texture file exists.
        for (int i = 1; i < 5; i++) {
            if (Gdx.files.internal("atlases/tiles_back" + i + ".zktx").exists()) {
                tilesBackAtlases.add(new FastTextureAtlas("atlases/tiles_back" + i + ".atlas", ClientGS.settings.ANTIALIASING));
            }
        }

        hudAtlas = game.getHudAtlas();
        objectsAtlas = new FastTextureAtlas("atlases/objects.atlas", ClientGS.settings.ANTIALIASING);

        L.d("loading atlases time=" + (Calendar.getInstance().getTimeInMillis() - time));

        // inputTexture is the text input background, and inputClose is the close icon drawn at the
        // bar's right edge.
        inputTexture = hudAtlas.findRegion("textinput");
        Array<FastTextureAtlas.FastAtlasRegion> closeButtons = hudAtlas.findRegions("ui_controlls");
        inputClose = closeButtons.get(14);

        // When several back atlases contain a region "0", the last one in list order supplies
        // markup.
        for (FastTextureAtlas atlas : tilesBackAtlases) {
            Array<FastTextureAtlas.FastAtlasRegion> arr = atlas.findRegions("0");
            if (arr != null) {
                markup = arr.get(0);
            }
        }

        int blocksNum = 0;
        long time2 = Calendar.getInstance().getTimeInMillis();
        // Foreground region names are terrain numbers, and each frame of a name becomes one
        // subtype slot. For example name "7" with three frames fills slots (128 + 7) * 200 + 0, 1
        // and 2.
        if (tilesForeAtlas != null) {
            for (String name : tilesForeAtlas.getRegions()) {
                Array<FastTextureAtlas.FastAtlasRegion> arr = tilesForeAtlas.findRegions(name);
                int num = Integer.parseInt(name);
                for (int i = 0; i < arr.size; i++) {
                    tilesForeTable[(128 + num) * 200 + i] = arr.get(i);
                    if (i > blocksNum) {
                        blocksNum = i;
                    }
                }
            }
        }


        // Back atlases mix ground regions, named "grounds/N" and stored by N (only frame 0 is
        // used), with numbered terrains stored the same way as foreground tiles.
        for (FastTextureAtlas atlas : tilesBackAtlases) {
            for (String name : atlas.getRegions()) {
                Array<FastTextureAtlas.FastAtlasRegion> arr = atlas.findRegions(name);
                if (name.startsWith("grounds/")) {
                    int num = Integer.parseInt(name.replace("grounds/", ""));
                    tilesGroundsTable[num] = arr.get(0);
                } else {
                    int num = Integer.parseInt(name);
                    for (int i = 0; i < arr.size; i++) {
                        tilesBackTable[(128 + num) * 200 + i] = arr.get(i);
                        if (i > blocksNum) {
                            blocksNum = i;
                        }
                    }
                }
            }
        }


        L.d("loading tiles=" + (Calendar.getInstance().getTimeInMillis() - time2));
        // Joystick use and world width come from saved settings; the width falls back to
        // DEFAULT_VIEWPORT_SIZE.
        joystickEnabled = Boolean.parseBoolean(fileManager.readSetting("joystick", "false"));
        visibleWorldWidth = Integer.parseInt(fileManager.readSetting("screen_size", String.valueOf(ClientGS.settings.DEFAULT_VIEWPORT_SIZE)));
        final ServerAddress serverAddress = new ServerAddress(ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
        L.d("initial visibleWorldWidth=" + visibleWorldWidth);
        if (game.getSystemFunctions() != null) {
            game.getSystemFunctions().setCrashData("server",ClientGS.SERVER_ADDRESS + ":" + ClientGS.SERVER_PORT);
        }

        hudBatch = new SpriteBatch();
        batch = new SpriteBatch();

        notificationsManager = game.getNotificationManager();

        ctx = new GameContext(this);
        final float right = Gdx.graphics.getWidth();
        final float top = Gdx.graphics.getHeight();

        // Centering the HUD camera at half its size puts the origin at the bottom-left corner, so
        // HUD drawing uses raw screen pixels.
        hudCam = new OrthographicCamera(right, top);
        hudCam.position.set(hudCam.viewportWidth / 2f, hudCam.viewportHeight / 2f, 0);
        hudCam.update();

        // Provisional world camera with the screen's aspect ratio; resize sets the final
        // orientation-dependent size.
        cam = new OrthographicCamera(visibleWorldWidth, visibleWorldWidth * top / right);

        String fontName = ClientGS.settings.DEFAULT_BOLD_FONT;
        // As a side effect this stores a generator under the font name in fontGenerators, and the
        // labelFont code below reads that generator. This depends on LABEL_CHARACTERS not
        // switching getFont to the Arabic or fallback font.
        fallbackFont = getFont(fontName, GS.isMMORTS() ? 15 : 12, Color.WHITE, Color.CLEAR, 0, ClientGS.settings.LABEL_CHARACTERS, null);
        fallbackFont.getData().markupEnabled = true;
        // Allows glyph textures up to 4096 pixels so large character sets fit in fewer pages.
        FreeTypeFontGenerator.setMaxTextureSize(4096);
        FreeTypeFontGenerator generator = fontGenerators.get(ClientGS.settings.DEFAULT_BOLD_FONT);
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

        // Nearest filtering is used outside FT mode and linear inside it. MMORTS uses a small
        // monospaced font; other modes use a black border one tenth of the size, e.g. 1.5 px for
        // size 15.
        parameter.magFilter = GS.isFT() ? Texture.TextureFilter.Linear : Texture.TextureFilter.Nearest;
        parameter.minFilter = parameter.magFilter;
        parameter.characters = ClientGS.settings.ALL_CHARACTERS;
        parameter.color = Color.WHITE;
        if (GS.isMMORTS()) {
            parameter.size = 6;
            parameter.mono = true;
        } else {
            parameter.size = GS.isFT() ? 15 : 8;
            parameter.borderColor = Color.BLACK;
            parameter.borderWidth = parameter.size / 10f;
        }

        labelFont = generator.generateFont(parameter);
        labelFont.getData().markupEnabled = true;

        // The executor is placed on the context before Scenario is built, because Scenario
        // receives ctx.
        taskExecutor = new TaskExecutor();
        ctx.setTaskExecutor(taskExecutor);

        scenario = new Scenario(ctx, login, password, serverAddress);

        final InputMultiplexer multiplexer = new InputMultiplexer();
        // The gesture callbacks flip y as height minus y, so they send bottom-left-based screen
        // coordinates, matching hudCam.
        MyGestureDetector gestureDetector = new MyGestureDetector(new MyGestureDetector.GestureAdapter() {
            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                // Only pointers 0 and 1 are used. A press outside the joystick queues a UIEvent
                // with code 3, carrying the screen and world positions, and is remembered for
                // touchUp. A press inside the joystick steers only when the joystick is enabled.
                if (taskExecutor != null && pointer < 2) {
                    final V2d click = new V2d(x, Gdx.graphics.getHeight() - y);
                    if (notInJoystick(click)) {
                        V2d pos = clickToWorldPos(click);
                        taskExecutor.addTask(scenario, new UIEvent(3, click, pos), -1);
                        lastHudDraw = 0;
                        pointers[pointer] = click;
                        return true;
                    } else {
                        if (joystickEnabled) {
                            joy(click, pointer);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean fling(float x, float y, int pointer, float velocityX, float velocityY) {
                // Ignored while a finger steers the joystick. The y velocity is subtracted from
                // the screen height, the same transform the press positions receive.
                if (joystickPointer == -1 && taskExecutor != null) {
                    V2d pos = new V2d(x, y);
                    V2d velocity = new V2d(velocityX, Gdx.graphics.getHeight() - velocityY);
                    taskExecutor.addTask(scenario, new UIEvent(4, pos, velocity), -1);
                }
                return true;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                if (joystickPointer == -1) {
                    // Pinch distance is turned into a zoom step. For example, spreading fingers
                    // from 300 to 360 px gives (300 - 360) / 30 = -2.
                    float val = (initialDistance - distance) / 30f;
                    if (scenario != null) {
                        scenario.gestureZoom(val, 0, 0, 0);
                    }
                }
                return true;
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
                if (taskExecutor != null) {
                    final V2d event = new V2d(x, Gdx.graphics.getHeight() - y);
                    // A tap in the square of side textInputHeight at the top-right of the bar
                    // closes the input. It sends an empty TextInputEvent with priority 0, so the
                    // listener is told the input ended. For example, with width 1080 and height
                    // 100 it covers x above 980.
                    if (textInputVisible && event.getX() > width - textInputHeight &&
                            event.getY() > height - textInputHeight - UIHelper.getTopMargin()) {
                        hideTextInput();
                        lastHudDraw = 0;
                        taskExecutor.addTask(scenario, new TextInputEvent("", textInputListener), 0);
                        return true;
                    }
                    if (notInJoystick(event)) {
                        V2d pos = clickToWorldPos(event);
                        // The map editor sees every tap before the UIEvent with code 0 is queued;
                        // the tap reaches the editor even when no edit mode is active.
                        mapEditor.click(pos, button);
                        taskExecutor.addTask(scenario, new UIEvent(0, event, pos), -1);
                        lastHudDraw = 0;
                        return true;
                    }
                }
                return false;
            }


            @Override
            public boolean longPress(float x, float y) {
                // Outside edit mode, a long press outside the joystick queues code 2. In tile edit
                // mode it selects the tile under the finger and erases it, and the false return
                // lets other handlers see the press.
                if (mapEditor.getEditMode().equals(EditMode.None)) {
                    V2d pos = new V2d(x, Gdx.graphics.getHeight() - y);
                    if (notInJoystick(pos)) {
                        L.d("long press!" + pos + " " + clickToWorldPos(pos));
                        if (taskExecutor != null) {
                            taskExecutor.addTask(scenario, new UIEvent(2, pos, clickToWorldPos(pos)), -1);
                        }
                        lastHudDraw = 0;
                        return true;
                    }
                } else if (mapEditor.getEditMode().equals(EditMode.Tiles)) {
                    V2d pos = new V2d(x, Gdx.graphics.getHeight() - y);
                    V2d worldPos = clickToWorldPos(pos);
                    mapEditor.click(worldPos, 0);
                    mapEditor.eraseTile();
                }
                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                // Panning moves the camera only in edit mode. The first pan pins pan to the hero's
                // position and later ones shift it by the drag, with y inverted. getCameraCenter
                // then follows pan until disableEditMode clears it.
                if (!mapEditor.getEditMode().equals(EditMode.None)) {
                    if (pan == null) {
                        if (scenario == null || scenario.getHero() == null) {
                            return false;
                        }
                        pan = new V2f(scenario.getHero().getSpriteModel().getPosition());
                    } else {
                        pan.add(-deltaX, deltaY);
                    }
                    return true;
                }
                return false;
            }
        });
        // The stage comes first, so open dialogs consume touches. This screen comes next for keys.
        // The gesture detector is last and still sees touches because this class's touchDown and
        // touchUp return false.
        multiplexer.addProcessor(game.getStage());
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(gestureDetector);
        Gdx.input.setInputProcessor(multiplexer);
        // Catching the back key keeps the platform from closing the app; keyUp turns it into event
        // code 5.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // The editor is built last because it needs the back atlases, scenario, markup, objects
        // atlas and labelFont created above.
        mapEditor = new BuiltInMapEditor(this, game, tilesBackAtlases, scenario, markup, objectsAtlas, labelFont);
    }

    /**
     * Returns true as soon as one character is in the 0x0600-0x06FF block. drawTextInput uses it
     * to skip the ">" prompt and the blinking cursor for such text.
     */
    private boolean isRTL(String message) {
        boolean rtl = false;
        for (int i = 0; i < message.length(); i++) {

            char c = message.charAt(i);
            if (c >= 0x0600 && c <= 0x06ff) {
                rtl = true;
                break;
            }
        }
        return rtl;
    }

    /**
     * Picks the font for text and returns a cached BitmapFont, building it with FreeType the first
     * time a combination is needed. An empty or null name selects DEFAULT_FONT. Text with Arabic
     * characters switches to the "Arabic" font. Text with other characters missing from
     * ALL_CHARACTERS gets a one-off exotic font containing only its own glyphs.
     */
    public BitmapFont getFont(String fontName, int fontSize, Color color, Color borderColor,
                              float spaceBetweenLines, String text, V2f shadow) {
        String name = fontName;
        if (name == null || name.equals("")) {
            name = ClientGS.settings.DEFAULT_FONT;
        }
        boolean exotic = false;
        boolean rtl = false;
        // The scan stops at the first special character. A string with an unsupported character
        // before its first Arabic one is treated as exotic, not RTL.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 0x0600 && c <= 0x06ff) || (c >= 0xfe70 && c <= 0xfeff)) {
                rtl = true;
                name = "Arabic";
                break;
            } else if (!Character.isWhitespace(c) && !ClientGS.settings.ALL_CHARACTERS.contains(Character.toString(text.charAt(i)))) {
                name = ClientGS.settings.FALLBACK_FONT;
                exotic = true;
                break;
            }
        }
        if (rtl) {
            // RTL fonts always use a line spacing factor of -0.3, overriding the caller's value.
            spaceBetweenLines = -0.3f;
        }
        // Example: font "Bold", size 12, white, clear border, spacing 0, no shadow, not RTL gives
        // "Bold_12_ffffffff_00000000_0.0false". With a shadow, its text replaces the RTL flag.
        String key = name + "_" + fontSize + "_" + color.toString() + "_" + borderColor.toString() + "_" + spaceBetweenLines + (shadow != null ? "_" + shadow : "" + rtl);
        // Exotic fonts skip the cache check and are regenerated on every call, since their glyph
        // set depends on the exact text.
        if (exotic || fonts.get(key) == null) {
            FreeTypeFontGenerator.setMaxTextureSize(4096);
            FreeTypeFontGenerator generator = fontGenerators.get(name);
            if (generator == null) {
                // A font file in local storage takes precedence over the one bundled in internal
                // assets; RTL fonts use the RTL-aware generator.
                String ttf = "fonts/" + name + ".ttf";
                generator = rtl ? new RtlFreeTypeFontGenerator(Gdx.files.local(ttf).exists() ?
                        Gdx.files.local(ttf) : Gdx.files.internal(ttf)) : new FreeTypeFontGenerator(Gdx.files.local(ttf).exists() ?
                        Gdx.files.local(ttf) : Gdx.files.internal(ttf));
                fontGenerators.put(name, generator);
            }
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

            parameter.magFilter = Texture.TextureFilter.Linear;
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.mono = true;
            if (rtl) {
                // For RTL text, the RTL controller's characters are appended to the parameter's
                // default character set.
                parameter.characters += RtlController.getInstance().getAllRtlChars();
            } else {
                // Exotic fonts contain only the distinct characters of this text, which keeps
                // their textures small.
                parameter.characters = exotic ? TextUtil.uniqueString(text) : ClientGS.settings.ALL_CHARACTERS;
            }
            if (shadow != null) {
                parameter.shadowColor = Color.BLACK;
                if (shadow.getX() != 0) {
                    // Shadow offsets scale with the font size. For example, size 20 with shadow
                    // (0.1, -0.1) gives offsets 2 and -2.
                    parameter.shadowOffsetX = (int) (fontSize * shadow.getX());
                }
                if (shadow.getY() != 0) {
                    parameter.shadowOffsetY = (int) (fontSize * shadow.getY());
                }
            }

            parameter.color = color;
            // A transparent border color means no border; otherwise the border is one tenth of the
            // size, e.g. 2 px at size 20.
            if (!borderColor.equals(Color.CLEAR)) {
                parameter.borderColor = borderColor;
                parameter.borderWidth = fontSize / 10f;
            }
            if (spaceBetweenLines != 0) {
                // Spacing is a factor of the size. For example, -0.3 at size 20 gives spaceY -6.
                parameter.spaceY = (int) (fontSize * spaceBetweenLines);
            }

            // Sizes below 4 are raised to 4 before generation.
            parameter.size = Math.max(fontSize, 4);
            parameter.flip = false;
            BitmapFont font;
            try {
                if (rtl) {
                    font = ((RtlFreeTypeFontGenerator) generator).generateRtlFont(parameter);
                } else {
                    font = generator.generateFont(parameter);
                }
            } catch (GdxRuntimeException e) {
                // Generation failures, such as characters the font cannot provide, are reported as
                // warnings and the shared fallback font is returned.
                ctx.getAnalytics().trackError(GameAnalytics.ErrorType.warning.name(), "invalid characters=" + parameter.characters + "< text=" + text + "<");
                return fallbackFont;
            }
            font.getData().markupEnabled = true;

            if (exotic) {
                //free memory of not used exotic fonts
                while (exoticFonts.size() > 25) {
                    L.d("exotic font dispose");
                    BitmapFont removedFont = exoticFonts.remove(0);
                    removedFont.dispose();
                }
                exoticFonts.add(font);
                return font;
            } else {
                fonts.put(key, font);
            }
        }
        return fonts.get(key);
    }

    /**
     * When non-null, the camera follows this point instead of the hero; only the edit-mode pan
     * handler sets it.
     */
    private V2f pan;

    private V2f getCameraCenter() {
        // When pan is null this dereferences the hero, so callers must have checked that a hero
        // exists.
        return pan != null ? pan : scenario.getHero().getSpriteModel().getPosition();
    }

    /**
     * Runs queued tasks, then draws the world only while no window is open, then draws the HUD and
     * Stage. Any NullPointerException in drawing is caught and reported, and the batches are ended
     * so the next frame can begin them again.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glDisable(GL20.GL_DITHER);
        // Culling values are taken from the camera before the frame moves it, so they describe the
        // previous frame's view.
        cameraPosition.setXY((int) cam.position.x, (int) cam.position.y);
        cameraSize.setXY((int) (cam.viewportWidth * cam.zoom * 1.1), (int) (cam.viewportHeight * cam.zoom * 1.1));

        // Tasks run before the early return below, so queued network and input events are
        // processed even before a map and hero exist.
        if (taskExecutor != null) {
            taskExecutor.execute();
        }

        // clear the screen
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (scenario == null || scenario.getHero() == null || tiledBackground == null) {
            return;
        }
        try {
            // glViewport is reapplied once after each resize, using the size stored there.
            if (resized) {
                Gdx.gl20.glViewport(0, 0, width, height);
                resized = false;
            }
            LayerManager layerManager = scenario.getLayerManager();
            // Scenario updates come first, then every playable's sprite position is advanced
            // recursively, so the camera reads the hero's new position.
            scenario.preUpdate();
            update(scenario);

            cam.position.x = getCameraCenter().getX();
            cam.position.y = getCameraCenter().getY();

            // The camera is clamped so the view never passes the map edge. For example, a 400 px
            // wide view on a 2000 px map keeps x between 200 and 1800.
            int minx = (int) (cam.viewportWidth / 2f);
            int maxx = tiledBackground.getMapPixelSize().getX() - (int) (cam.viewportWidth / 2f);

            int miny = (int) (cam.viewportHeight / 2f);
            int maxy = tiledBackground.getMapPixelSize().getY() - (int) (cam.viewportHeight / 2f);

            if (cam.position.x < minx) {
                cam.position.x = minx;
            }
            if (cam.position.x > maxx) {
                cam.position.x = maxx;
            }
            if (cam.position.y < miny) {
                cam.position.y = miny;
            }
            if (cam.position.y > maxy) {
                cam.position.y = maxy;
            }
            cam.update();

            batch.setProjectionMatrix(cam.combined);
            hudBatch.setProjectionMatrix(hudCam.combined);

            // The world is drawn only while the window layer is empty; an open window replaces the
            // whole world view with the HUD window path below.
            if (layerManager.getWindowLayer().getContainedPlayables().size() == 0) {
                final V2f camCenter = getCameraCenter();
                final float x = camCenter.getX();
                final float y = camCenter.getY();
                // The big-tile range is rechecked only when the map asks for a refresh or the
                // camera center moved. The caches are rebuilt only when mapRefresh reports that
                // the range actually changed.
                if (tiledBackground.isRefresh() || centralBigTilePos.getX() != x || centralBigTilePos.getY() != y) {
                    centralBigTilePos.setXY(x, y);
                    boolean change = mapRefresh(tiledBackground.isRefresh());
                    if (change) {
                        createBackgroundCache();
                        if (tilesForeAtlas != null) {
                            createForegroundCache();
                        }
                    }
                    tiledBackground.setRefresh(false);
                }

                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                // Tile caches are drawn with standard alpha blending, so the transparent parts of
                // tiles show the ground beneath.
                backgroundCache.setProjectionMatrix(cam.combined);
                backgroundCache.begin();
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                backgroundCache.draw(backgroundCacheId);
                backgroundCache.end();

                batch.begin();
                if (!backgroundEffects.isEmpty() && !ClientGS.MAP_SCREENSHOT) {
                    // The loop runs backwards so removeIndex does not skip the next effect.
                    // Effects outside the view, with the V128 margin, store the frame time and
                    // replay it when they come back into view.
                    for (int i = backgroundEffects.size - 1; i >= 0; i--) {
                        GameEffect gameEffect = backgroundEffects.get(i);
                        gameEffect.update();
                        if (Calculator.contains(cameraPosition, cameraSize, gameEffect.getPosition(), ConstantV2d.V128)) {
                            gameEffect.getParticleEffect().draw(batch, gameEffect.getTimeDelta() + delta);
                            gameEffect.clearTimeDelta();
                        } else {
                            gameEffect.addTimeDelta(delta);
                        }

                        // A completed effect returns to its pool, runs its finish step and leaves
                        // the list.
                        if (gameEffect.getParticleEffect().isComplete()) {
                            gameEffect.getParticleEffect().free();
                            gameEffect.finish();
                            backgroundEffects.removeIndex(i);
                        }
                    }
                }

                // Graves are drawn before units, so units walk over them.
                for (int i = 0; i < ctx.getLayerManager().getGravesLayer().getContainedPlayables().size(); i++) {
                    EntityView entityView = (EntityView) ctx.getLayerManager().getGravesLayer().getContainedPlayables().get(i);
                    if (isEntityVisible(entityView)) {
                        drawEntity(entityView);
                    }
                }
                // This pass refreshes each unit's visible flag and draws each unit's contained
                // playables. The later passes rely on that flag and draw the bodies, then the
                // foreground parts, then the labels, so every unit's under-layer lies below all
                // bodies.
                for (int i = 0; i < ctx.getLayerManager().getUnitsLayer().getContainedPlayables().size(); i++) {
                    EntityView entityView = (EntityView) ctx.getLayerManager().getUnitsLayer().getContainedPlayables().get(i);
                    isEntityVisible(entityView);
                    if (entityView.isVisible()) {
                        V2f entityPos = entityView.getSpriteModel().getPosition();
                        for (int j = 0; j < entityView.getContainedPlayables().size(); j++) {
                            drawGamePlayable(entityView.getContainedPlayables().get(j), entityPos, objectsAtlas);
                        }
                    }
                }
                for (int i = 0; i < ctx.getLayerManager().getUnitsLayer().getContainedPlayables().size(); i++) {
                    EntityView entityView = (EntityView) ctx.getLayerManager().getUnitsLayer().getContainedPlayables().get(i);
                    if (entityView.isVisible()) {
                        drawEntity(entityView);
                    }
                }

                for (int i = 0; i < ctx.getLayerManager().getUnitsLayer().getContainedPlayables().size(); i++) {
                    EntityView entityView = (EntityView) ctx.getLayerManager().getUnitsLayer().getContainedPlayables().get(i);
                    if (entityView.isVisible()) {
                        V2f entityPos = entityView.getSpriteModel().getPosition();
                        for (int j = 0; j < entityView.getForeGroundPlayables().size(); j++) {
                            drawGamePlayable(entityView.getForeGroundPlayables().get(j), entityPos, objectsAtlas);
                        }
                    }
                }

                // Each label's font cache is built once with labelFont and stored on its TextInfo.
                // Each frame only moves it to the unit position plus the label offset.
                for (int i = 0; i < ctx.getLayerManager().getUnitsLayer().getContainedPlayables().size(); i++) {
                    EntityView entityView = (EntityView) ctx.getLayerManager().getUnitsLayer().getContainedPlayables().get(i);
                    if (entityView.isVisible()) {
                        if (entityView.isLabelVisible()) {
                            float x1 = entityView.getSpriteModel().getPosition().getX() + entityView.getNameLabel().getSpriteModel().getPosition().getX();
                            float y1 = entityView.getSpriteModel().getPosition().getY() + entityView.getNameLabel().getSpriteModel().getPosition().getY();
                            if (entityView.getNameLabel().getSpriteModel().getTextInfo().getPrivateData() == null) {

                                BitmapFontCache cache = new BitmapFontCache(labelFont, false);
                                cache.setText(entityView.getLabel(), entityView.getNameLabel().getSpriteModel().getPosition().getX(), entityView.getNameLabel().getSpriteModel().getPosition().getY(), 0, Align.center, false);
                                entityView.getNameLabel().getSpriteModel().getTextInfo().setPrivateData(cache);
                            }
                            BitmapFontCache font = (BitmapFontCache) entityView.getNameLabel().getSpriteModel().getTextInfo().getPrivateData();
                            font.setPosition(x1, y1);
                            font.draw(batch);
                        }
                    }
                }
                batch.end();

                // The foreground tile layer is drawn over units, so they can walk behind
                // foreground tiles.
                if (tilesForeAtlas != null) {
                    foregroundCache.setProjectionMatrix(cam.combined);
                    foregroundCache.begin();
                    Gdx.gl.glEnable(GL20.GL_BLEND);
                    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                    foregroundCache.draw(foregroundCacheId);
                    foregroundCache.end();
                }

                // In edit mode the foreground layer is drawn without effects, followed by the tile
                // or entity being dragged, so the editor can see the preview over the map.
                if (!mapEditor.getEditMode().equals(EditMode.None)) {
                    batch.begin();
                    for (int i = 0; i < ctx.getLayerManager().getForegroundLayer().getContainedPlayables().size(); i++) {
                        Playable playable = ctx.getLayerManager().getForegroundLayer().getContainedPlayables().get(i);
                        if (Calculator.contains(cameraPosition, cameraSize, playable.getSpriteModel().getPosition())) {
                            drawGamePlayable(playable, V2f.V0, objectsAtlas);
                        }
                    }
                    if (currentTile != null) {
                        batch.draw(currentTile, currentTileX + currentTile.offsetX, currentTileY + currentTile.offsetY,
                                currentTile.packedWidth, currentTile.packedHeight);
                    }
                    if (currentEntity != null) {
                        drawEntity(currentEntity);
                        final V2f entityPos = currentEntity.getSpriteModel().getPosition();
                        for (int j = 0; j < currentEntity.getForeGroundPlayables().size(); j++) {
                            drawGamePlayable(currentEntity.getForeGroundPlayables().get(j), entityPos, objectsAtlas);
                        }
                    }
                    batch.end();
                } else {
                    batch.begin();
                    // Outside edit mode, foreground playables and effects are left out only while
                    // the map screenshot flag is set.
                    if (mapEditor.getEditMode().equals(EditMode.None) && !ClientGS.MAP_SCREENSHOT) {
                        for (int i = 0; i < ctx.getLayerManager().getForegroundLayer().getContainedPlayables().size(); i++) {
                            Playable playable = ctx.getLayerManager().getForegroundLayer().getContainedPlayables().get(i);
                            if (Calculator.contains(cameraPosition, cameraSize, playable.getSpriteModel().getPosition())) {
                                drawGamePlayable(playable, V2f.V0, objectsAtlas);
                            }
                        }
                    }
                    if (!foregroundEffects.isEmpty() && !ClientGS.MAP_SCREENSHOT) {
                        for (int i = foregroundEffects.size - 1; i >= 0; i--) {
                            GameEffect gameEffect = foregroundEffects.get(i);
                            gameEffect.update();
                            if (Calculator.contains(cameraPosition, cameraSize, gameEffect.getPosition(), ConstantV2d.V128)) {
                                gameEffect.getParticleEffect().draw(batch, gameEffect.getTimeDelta() + delta);
                                gameEffect.clearTimeDelta();
                            } else {
                                gameEffect.addTimeDelta(delta);
                            }

                            if (gameEffect.getParticleEffect().isComplete()) {
                                gameEffect.getParticleEffect().free();
                                gameEffect.finish();
                                foregroundEffects.removeIndex(i);
                            }
                        }
                    }
                    batch.end();
                }

                // Lights are drawn only outside edit mode, after the world sprites. Each GameLight
                // gets its PointLight with 15 rays on first draw and is then moved to the light's
                // position every frame.
                if (mapEditor.getEditMode().equals(EditMode.None) && rayHandler != null && !ClientGS.MAP_SCREENSHOT) {
                    for (GameLight light : lights) {
                        PointLight pointLight = (PointLight) light.getLightObject();
                        if (pointLight == null) {
                            L.d("create light " + light.getDistance());
                            pointLight = new PointLight(rayHandler, 15);
                            final GameColor color = light.getColor();
                            pointLight.setColor(color.R, color.G, color.B, color.alpha);
                            pointLight.setDistance(light.getDistance());
                            light.setLightObject(pointLight);
                        }
                        pointLight.setPosition(light.getPosition().getX(), light.getPosition().getY());
                    }
                    rayHandler.setCombinedMatrix(cam);
                    rayHandler.updateAndRender();
                }

                // Scenario-level context buttons replace per-entity ones. Otherwise the batch is
                // begun only when the first visible entity with buttons or a target icon is found.
                if (scenario.getContextButtons().size() > 0) {
                    batch.begin();
                    for (int i = 0; i < scenario.getContextButtons().size(); i++) {
                        drawGamePlayable(scenario.getContextButtons().get(i), V2f.V0, hudAtlas);
                    }
                    batch.end();
                } else {
                    boolean isBatchStarted = false;
                    for (int i = 0; i < ctx.getLayerManager().getUnitsLayer().getContainedPlayables().size(); i++) {
                        EntityView entityView = (EntityView) ctx.getLayerManager().getUnitsLayer().getContainedPlayables().get(i);
                        if (entityView.isVisible()) {
                            if (entityView.getContextButtons().size() > 0 || entityView.getTargetIcon() != null) {
                                if (!isBatchStarted) {
                                    isBatchStarted = true;
                                    batch.begin();
                                }
                                final V2f entityPos = entityView.getSpriteModel().getPosition();
                                for (int j = 0; j < entityView.getContextButtons().size(); j++) {
                                    drawGamePlayable(entityView.getContextButtons().get(j), entityPos, hudAtlas);
                                }
                                if (entityView.getTargetIcon() != null) {
                                    drawGamePlayable(entityView.getTargetIcon(), entityPos, hudAtlas);
                                }
                            }
                        }
                    }
                    if (isBatchStarted) {
                        batch.end();
                    }
                }
            }
            // The HUD is skipped in edit mode and on the first of the two screenshot frames, so a
            // screenshot pair gives one capture without the HUD and one with it.
            if (mapEditor.getEditMode().equals(EditMode.None) && screenshot < 2) {
                // With a window open, the always layer (Omega only), window and popups are drawn
                // straight to the screen on every frame.
                if (layerManager.getWindowLayer().getContainedPlayables().size() > 0) {
                    Gdx.gl.glClearColor(0, 0, 0, 0);
                    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                    hudBatch.begin();

                    if (GS.isOmega()) {
                        for (Playable playable : layerManager.getAlwaysLayer().getContainedPlayables()) {
                            pos.setXY(0, 0);
                            draw(playable, pos, hudBatch);
                        }
                    }
                    for (Playable playable : layerManager.getWindowLayer().getContainedPlayables()) {
                        pos.setXY(0, 0);
                        draw(playable, pos, hudBatch);
                    }
                    if (layerManager.getPopupLayer().getContainedPlayables().size() > 0) {
                        for (Playable playable : layerManager.getPopupLayer().getContainedPlayables()) {
                            pos.setXY(0, 0);
                            draw(playable, pos, hudBatch);
                        }
                    }
                    drawTextInput();
                } else {
                    long millis = Calendar.getInstance().getTimeInMillis();
                    // Otherwise the HUD layer is rendered into fb at most every 300 ms. Handlers
                    // that change the HUD set lastHudDraw to 0 to force the next frame.
                    if (millis - lastHudDraw > 300) {
                        fb.begin();
                        Gdx.gl.glClearColor(0, 0, 0, 0);
                        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                        // The framebuffer needs its own projection matching its pixel size; the
                        // hudCam projection is left in place for direct drawing.
                        Matrix4 fbProjection = new Matrix4();

                        fbProjection.setToOrtho2D(0, 0, fb.getWidth(), fb.getHeight());
                        hudBatch.setProjectionMatrix(fbProjection);
                        hudBatch.begin();
                        if (GS.isOmega()) {
                            for (Playable playable : layerManager.getAlwaysLayer().getContainedPlayables()) {
                                pos.setXY(0, 0);
                                draw(playable, pos, hudBatch);
                            }
                        }
                        for (Playable playable : layerManager.getHudLayer().getContainedPlayables()) {
                            pos.setXY(0, 0);
                            draw(playable, pos, hudBatch);
                        }
                        drawTextInput();
                        hudBatch.end();
                        fb.end();
                        lastHudDraw = millis;
                    }
                    hudBatch.begin();

                    // The framebuffer texture is stored upside down, so it is drawn from the top
                    // with a negative height to appear upright.
                    hudBatch.draw(fb.getColorBufferTexture(), 0, fb.getHeight(),
                            fb.getWidth(), -fb.getHeight());
                }
                // Popups are drawn over the cached HUD every frame, not through the framebuffer.
                if (layerManager.getPopupLayer().getContainedPlayables().size() > 0) {
                    for (Playable playable : layerManager.getPopupLayer().getContainedPlayables()) {
                        pos.setXY(0, 0);
                        draw(playable, pos, hudBatch);
                    }
                }
                hudBatch.end();
            }
            // Captures after drawing, so the image contains this frame.
            if (screenshot > 0) {
                makeScreenshot();
                screenshot--;
            }
        } catch (NullPointerException e) {
            L.error("null pointer", e);
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            trackError(GameAnalytics.ErrorType.warning.name(), "null pointer during rendering\n" + sw.toString());
            // An exception inside begin and end would leave a batch drawing, and the next frame's
            // begin would fail.
            if (batch.isDrawing()) {
                batch.end();
            }
            if (hudBatch.isDrawing()) {
                hudBatch.end();
            }
        }
        // Stage actors act with the frame time capped at 1/30 s, so a long stall does not jump
        // animations.
        if (!game.getStage().getActors().isEmpty()) {
            game.getStage().act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
            game.getStage().draw();
        }
    }

    /**
     * Draws the desktop text input bar at the top of the screen, below the top margin. It shows
     * the label and the text with a ">" prompt and a cursor that blinks every other second.
     */
    private void drawTextInput() {
        if (textInputVisible) {
            hudBatch.draw(inputTexture, 0, height - textInputHeight - UIHelper.getTopMargin(),
                    width, textInputHeight + UIHelper.getTopMargin());

            // The close icon is 0.8 of the bar height, set inside the right square that the tap
            // handler tests.
            hudBatch.draw(inputClose, width - textInputHeight,
                    height - (int) (textInputHeight * 0.9) - UIHelper.getTopMargin(), (int) (textInputHeight * 0.8),
                    (int) (textInputHeight * 0.8));
            Color.argb8888ToColor(color, textInputFontColor);
            // The font is 0.4 of the bar height. ">|" is included in the text sample, so prompt
            // and cursor glyphs exist even in an exotic font built from that text.
            BitmapFont font = getFont(textInputFont, (int) (textInputHeight * 0.4), color, Color.CLEAR, -0.3f,
                    textInputLabel + ">|" + inputText, null);
            boolean rtl = isRTL(inputText);
            // Example: with an empty label and text "hi", even seconds show ">hi|" and odd seconds
            // ">hi". A non-empty label or RTL text drops the prompt, and RTL text has no cursor.
            String text = (textInputLabel.length() > 0 || rtl ? "" : ">") + inputText + (!rtl && Calendar.getInstance().get(Calendar.SECOND) % 2 == 0 ? "|" : "");
            // Text wraps within the width minus the close button area.
            font.draw(hudBatch, textInputLabel + text, 0, height - (int) (textInputHeight * 0.2) - UIHelper.getTopMargin(), width - textInputHeight,
                    Align.left, true);
        }
    }

    /**
     * Sets and returns the entity's visible flag from the culling rectangle. The map screenshot
     * flag hides every entity.
     */
    private boolean isEntityVisible(EntityView entityView) {
        if (!ClientGS.MAP_SCREENSHOT && Calculator.contains(cameraPosition, cameraSize, entityView.getSpriteModel().getPosition(), entityView.getSpriteModel().getSize())) {
            entityView.setVisible(true);
            return true;
        } else {
            entityView.setVisible(false);
            return false;
        }
    }

    /**
     * Draws each pack of a playable at parentPos plus its model position, using atlas. A pack's
     * regions are resolved from that atlas the first time it is drawn and kept on the pack.
     */
    private void drawGamePlayable(Playable playable, V2f parentPos, FastTextureAtlas atlas) {
        SpriteModel model = playable.getSpriteModel();

        if (model.getTextureInfo() == null) {
            return;
        }
        position = V2f.add(parentPos, model.getPosition());
        for (Pack pack : model.getTextureInfo().getPacks()) {
            if (pack.getPrivateData() == null) {
                Array<FastTextureAtlas.FastAtlasRegion> arr = atlas.findRegions(pack.getName());
                if (arr != null) {
                    pack.setPrivateData(arr);
                    if (!arr.isEmpty()) {
                        pack.setSize(
                                arr.get(0).originalWidth,
                                arr.get(0).originalHeight,
                                arr.size
                        );
                    }
                } else {
                    // A missing pack gets an empty array, so the warning is sent once and later
                    // frames skip the lookup.
                    pack.setPrivateData(new Array<FastTextureAtlas.FastAtlasRegion>());
                    L.d("wf=" + pack.getName());
                    trackError(GameAnalytics.ErrorType.warning.name(), "no game playable " + pack.getName() + " atlas=" + atlas.getFileName());
                }
            }
            Array<FastTextureAtlas.FastAtlasRegion> playablePack = getPackAtlasRegion(pack);
            // The frame index is the texture position plus the current animation frame number.
            final int index = model.getTextureInfo().getPosition() + model.getTextureNumber();
            if (index >= 0 && index < playablePack.size) {
                FastTextureAtlas.FastAtlasRegion reg = playablePack.get(index);
                if (reg != null) {
                    applyShader(pack.getColorMatrix(), batch);
                    // croppedW and croppedH are the pixels trimmed from the frame when it was
                    // packed; subtracting them keeps the drawn size matched to the visible pixels.
                    int croppedW = reg.originalWidth - reg.packedWidth;
                    int croppedH = reg.originalHeight - reg.packedHeight;
                    boolean flip = model.getTextureInfo().isFlip();
                    // A flipped sprite starts at the mirrored trim offset and draws with a
                    // negative width, mirroring around the same box.
                    batch.draw(reg, position.getX() - model.getRequestedSize().getX() / 2f + (flip ? (reg.originalWidth - reg.offsetX) : reg.offsetX), position.getY() - model.getRequestedSize().getY() / 2f + reg.offsetY,
                            flip ? -(model.getRequestedSize().getX() - croppedW) : model.getRequestedSize().getX() - croppedW, model.getRequestedSize().getY() - croppedH);
                    if (pack.getColorMatrix() != null) {
                        clearShader(batch);
                    }
                }
            } else {
                // Only non-empty packs are reported here, because missing packs were already
                // reported when their empty array was stored.
                if (playablePack.size > 0) {
                    trackError(GameAnalytics.ErrorType.warning.name(),"game playable too high " + pack.getName() + " num=" + index + " atlassize=" + playablePack.size);
                }
            }
        }
        model.updateAnimation();
    }

    /**
     * Draws a world entity's packs centered on its position. When the requested size differs from
     * the model size, every region is scaled by the width ratio; otherwise regions are drawn at
     * their own size, mirrored when flipped.
     */
    private void drawEntity(EntityView entityView) {
        final SpriteModel model = entityView.getSpriteModel();
        if (entityView.getSpriteModel().getTextureInfo() == null || ClientGS.MAP_SCREENSHOT) {
            return;
        }
        position = model.getPosition();
        final ArrayList<Pack> packs = entityView.getSpriteModel().getTextureInfo().getPacks();
        final int index = model.getTextureInfo().getPosition() + model.getTextureNumber();
        for (Pack pack : packs) {
            if (pack.getPrivateData() == null) {
                // loadEntityPack chooses the atlas by mode and entity and stores the regions on
                // the pack.
                loadEntityPack(entityView, pack);
            }
            Array<FastTextureAtlas.FastAtlasRegion> entityPack = getPackAtlasRegion(pack);
            if (entityPack == null) {
                trackError(GameAnalytics.ErrorType.warning.name(), "no texture for entity " + entityView.getId());
                continue;
            }
            if (entityPack.size > index) {
                FastTextureAtlas.FastAtlasRegion reg = entityPack.get(index);

                applyShader(pack.getColorMatrix(), batch);
                boolean flip = model.getTextureInfo().isFlip();
                // Stores 0.7 of the frame's vertical trim offset on the model, which it keeps for
                // its own use.
                model.setOffset(reg.offsetY * 0.7f);
                if (!model.getRequestedSize().equals(model.getSize())) {
                    // Example: a model 32 px wide requested at 64 px gives scale 2, doubling both
                    // the region size and its trim offsets.
                    float scale = (float) model.getRequestedSize().getX() / model.getSize().getX();
                    batch.draw(reg, position.getX() - model.getRequestedSize().getX() / 2f + reg.offsetX * scale, position.getY() - model.getRequestedSize().getY() / 2f + reg.offsetY * scale,
                            reg.getRegionWidth() * scale, reg.getRegionHeight() * scale);
                } else {
                    batch.draw(reg, position.getX() - model.getRequestedSize().getX() / 2f + (flip ? (reg.originalWidth - reg.offsetX) : reg.offsetX),
                            position.getY() - model.getRequestedSize().getY() / 2f + reg.offsetY,
                            flip ? -reg.getRegionWidth() : reg.getRegionWidth(), reg.getRegionHeight());
                }
                if (pack.getColorMatrix() != null) {
                    clearShader(batch);
                }
            } else {
                L.d(" shite= " + pack.getName() + " atlassize=" + entityPack.size + " num=" + index + " spec=" + entityView.getSpec() + " texturepos=" + model.getTextureInfo().getPosition() + " texturenum=" + model.getTextureNumber());
                trackError(GameAnalytics.ErrorType.warning.name(),"texture number higher than available " + pack.getName() + " atlassize=" + entityPack.size +
                        " num=" + index + " spec=" + entityView.getSpec() + " tn=" + model.getTextureNumber());
            }
        }
        model.updateAnimation();
    }

    @Override
    public void loadEntityPack(EntityView entityView, Pack pack) {
        FastTextureAtlas atlas = objectsAtlas;
        String dir = "";
        if (entityView != null) {
            if (GS.isOmega()) {
                if (entityView.getAtlasName() != null) {
                    atlas = atlases.get(entityView.getAtlasName());
                    if (atlas == null) {
                        L.d("load atlas=" + entityView.getAtlasName());
                        atlas = new FastTextureAtlas("atlases/" + entityView.getAtlasName() + ".atlas", ClientGS.settings.ANTIALIASING);
                        atlases.put(entityView.getAtlasName(), atlas);
                    }
                }
            } else if (GS.isFT()) {
                if (entityView instanceof Unit) {
                    boolean workPack = pack.getName().startsWith("work");
                    if (entityView.getAtlasName() == null && !workPack) {
                        atlas = atlases.get(entityView.getSpec());
                        if (atlas == null) {
                            L.d("load atlas=" + entityView.getSpec());
                            atlas = new FastTextureAtlas("atlases/units/" + entityView.getSpec() + ".atlas", ClientGS.settings.ANTIALIASING);
                            atlases.put(entityView.getSpec(), atlas);
                        }
                    } else {
                        if (!workPack) {
                            dir = "common/" + entityView.getSpec() + "/";
                        }
                    }
                } else {
                    if (entityView.getAtlasName() != null) {
                        atlas = atlases.get(entityView.getAtlasName());
                        if (atlas == null) {
                            L.d("load atlas=" + entityView.getAtlasName());
                            // The "../tiles_back" name is special-cased to reuse the back-tile
                            // atlas file instead of a units atlas.
                            if (entityView.getAtlasName().equals("../tiles_back")) {
                                atlas = new FastTextureAtlas("atlases/tiles_back.atlas", ClientGS.settings.ANTIALIASING);
                            } else {
                                atlas = new FastTextureAtlas("atlases/units/" + entityView.getAtlasName() + ".atlas", ClientGS.settings.ANTIALIASING);
                            }
                            atlases.put(entityView.getAtlasName(), atlas);
                        }
                    }
                }
            }
        }
        Array<FastTextureAtlas.FastAtlasRegion> arr = atlas.findRegions(dir + pack.getName());
        // A missing region set is replaced by an empty array and reported. The pack is never left
        // without data, so the lookup is not repeated every frame.
        if (arr == null) {
            arr = new Array<>();
            trackError(GameAnalytics.ErrorType.warning.name(), "no texture for pack " + dir + pack.getName() + " atlas=" + atlas.getFileName());
        }
        pack.setPrivateData(arr);
        if (!arr.isEmpty()) {
            pack.setSize(
                    arr.get(0).originalWidth,
                    arr.get(0).originalHeight,
                    arr.size
            );
        }
    }

    /**
     * Loads an atlas for every ".bin" file under atlases/units/ into the shared cache and returns
     * that cache. Loading replaces any atlas already stored under the same name without disposing
     * it.
     */
    public HashMap<String, FastTextureAtlas> loadAllUnitsAtlases() {
        for (String fileName : fileManager.dirList("atlases/units/")) {
            if (fileName.endsWith(".bin")) {
                String atlasName = fileName.replace(".bin", "");
                FastTextureAtlas fastTextureAtlas = new FastTextureAtlas("atlases/units/" + atlasName + ".atlas", ClientGS.settings.ANTIALIASING);
                atlases.put(atlasName, fastTextureAtlas);
            }
        }
        return atlases;
    }

    @Override
    public void showNavigationBar() {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            game.getSystemFunctions().toggleNavigationBar();
        } else {
            game.setScreen(new LoginScreen(game, null));
        }
    }

    @Override
    public void openEditMode(HashMap<String, ArrayList<Integer>> keys) {
        mapEditor.openEditMode(keys);
        window = mapEditor;
    }

    /**
     * Advances sprite positions depth-first through the playable tree, parent before children.
     */
    private void update(Playable playable) {
        if (playable != null) {
            if (playable.getSpriteModel() != null) {
                playable.getSpriteModel().updatePosition();
            }
            final ArrayList<Playable> playables = playable.getContainedPlayables();
            if (playables != null) {
                for (Playable child : playables) {
                    update(child);
                }
            }
        }
    }

    /**
     * Computes which big tiles cover the view enlarged by a fifth and stores the range in
     * prevStartX..prevEndY. It returns true only when the range changed or refresh is set. Example
     * with 512 px big tiles: a 500x300 view becomes 600x360, and center (1000,800) gives start
     * (700,620), big tile (1,1), shift (188,108), and a span of ceil(788/512) = 2 by ceil(468/512)
     * = 1.
     */
    private boolean mapRefresh(boolean refresh) {
        final V2f camCenter = getCameraCenter();

        float camSizeX = cam.viewportWidth + cam.viewportWidth / 5f;
        float camSizeY = cam.viewportHeight + cam.viewportHeight / 5f;
        final V2d mapPixels = tiledBackground.getMapPixelSize();

        int startX = (int) camCenter.getX() - (int) camSizeX / 2;
        int startY = (int) camCenter.getY() - (int) camSizeY / 2;
        V2d mapSize = tiledBackground.getMapTilesSize();
        int bigTileSize = tiledBackground.getBigTilePixelsSize();

        int maxX = mapPixels.getX() - (int) camSizeX;
        int maxY = mapPixels.getY() - (int) camSizeY;
        // Start positions are clamped into the map; a map smaller than the view clamps to 0.
        if (startX > maxX) {
            startX = Math.max(maxX, 0);
        } else if (startX < 0) {
            startX = 0;
        }
        if (startY > maxY) {
            startY = Math.max(maxY, 0);
        } else if (startY < 0) {
            startY = 0;
        }
        int xBigTilePosition = startX / bigTileSize;
        int yBigTilePosition = startY / bigTileSize;

        int shiftX = startX % bigTileSize;
        int shiftY = startY % bigTileSize;
        int bigTilesViewWidth = (int) Math.ceil((double) (camSizeX + shiftX) / bigTileSize);
        int bigTilesViewHeight = (int) Math.ceil((double) (camSizeY + shiftY) / bigTileSize);
        // Ends are capped at the map size in big tiles, so a view at the right or top edge does
        // not index past the map.
        int endX = Math.min(bigTilesViewWidth + xBigTilePosition, mapSize.getX());
        int endY = Math.min(bigTilesViewHeight + yBigTilePosition, mapSize.getY());

        if (refresh || prevStartX != xBigTilePosition || prevStartY != yBigTilePosition ||
                prevEndX != endX || prevEndY != endY) {
            prevStartX = xBigTilePosition;
            prevStartY = yBigTilePosition;
            prevEndX = endX;
            prevEndY = endY;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the background cache: ground fill for each big tile in range, then the back tile
     * layer on top, so tiles blend over ground.
     */
    private void createBackgroundCache() {
        if (scenario.getHero() == null) {
            L.d("hero null!");
            return;
        }
        L.d("createBackgroundCache");
        backgroundCache.clear();
        backgroundCache.beginCache();
        for (int i = prevStartX; i < prevEndX; i++) {
            for (int j = prevStartY; j < prevEndY; j++) {
                try {
                    final BigTile bigTile = tiledBackground.getBigTile(i, j);
                    FastTextureAtlas.FastAtlasRegion ground = tilesGroundsTable[bigTile.getGroundType()];
                    float xx = bigTile.getPosition().getX();
                    float yy = bigTile.getPosition().getY();

                    for (int k = 0; k < 2; k++) {
                        for (int l = 0; l < 2; l++) {
                            // Each big tile gets its ground region four times, in a 2x2 grid
                            // stepped by 256 px.
                            backgroundCache.add(ground, ground.offsetX + (xx + k * 256), ground.offsetY + (yy + l * 256), ground.packedWidth, ground.packedHeight);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {
                }
            }
        }
        createGroundCache(backgroundCache, tilesBackTable);
        backgroundCacheId = backgroundCache.endCache();
    }

    /**
     * Adds every tile of the big tiles in the stored range to cache, looking regions up in table
     * by terrain and subtype. Transformations 1-3 rotate the tile, 4 and 5 mirror it, and -1 marks
     * tiles left out when shadows are off.
     */
    private void createGroundCache(SpriteCache cache, FastTextureAtlas.FastAtlasRegion[] table) {
        for (int i = prevStartX; i < prevEndX; i++) {
            for (int j = prevStartY; j < prevEndY; j++) {
                try {
                    final BigTile bigTile = tiledBackground.getBigTile(i, j);
                    for (int k = 0; k < bigTile.getTiles().size(); k++) {
                        Tile tile = bigTile.getTiles().get(k);
                        float xx = bigTile.getPosition().getX() + tile.getPosition().getX() * ClientGS.settings.TILE_SIZE;
                        float yy = bigTile.getPosition().getY() + tile.getPosition().getY() * ClientGS.settings.TILE_SIZE;
                        // Same slot formula as the tables are filled with; tiles whose slot is
                        // empty are skipped.
                        FastTextureAtlas.FastAtlasRegion reg = table[(128 + tile.getTerrain()) * 200 + tile.getSubtype()];
                        if (reg != null) {
                            if (tile.getTransformation() > 0) {
                                if (tile.getTransformation() < 4) {
                                    float rotation;
                                    float offsetX;
                                    float offsetY;
                                    if (tile.getTransformation() == 1) {
                                        // Rotation by 270 degrees around the region center moves
                                        // the trimmed edges, so when the region was trimmed the
                                        // offsets swap axes with the trimmed amounts to keep the
                                        // visible pixels aligned. The 180 and 90 degree cases
                                        // apply the matching corrections.
                                        offsetX = reg.offsetY > 0 ? (reg.originalHeight - reg.packedHeight) : 0;
                                        offsetY = reg.offsetX > 0 ? -(reg.originalWidth - reg.packedWidth) : 0;
                                        rotation = 270;
                                    } else if (tile.getTransformation() == 2) {
                                        offsetX = -reg.offsetX;
                                        offsetY = -reg.offsetY;
                                        rotation = 180;
                                    } else if (tile.getTransformation() == 3) {
                                        offsetX = reg.offsetY > 0 ? -(reg.originalHeight - reg.packedHeight) : 0;
                                        offsetY = reg.offsetX > 0 ? (reg.originalWidth - reg.packedWidth) : 0;
                                        rotation = 90;
                                    } else {
                                        offsetX = 0;
                                        offsetY = 0;
                                        rotation = 0;
                                    }
                                    // The origin is half the original size, so rotation happens
                                    // around the tile center.
                                    cache.add(reg, offsetX + xx, offsetY + yy, reg.originalWidth / 2f, reg.originalHeight / 2f,
                                            reg.packedWidth, reg.packedHeight, 1f, 1f, rotation);
                                } else if (tile.getTransformation() == 4) {
                                    // A negative width mirrors horizontally; the start is moved to
                                    // the mirrored trim offset.
                                    cache.add(reg, xx + reg.originalWidth - reg.offsetX, yy + reg.offsetY, -reg.packedWidth, reg.packedHeight);
                                } else if (tile.getTransformation() == 5) {
                                    // A negative height mirrors vertically in the same way.
                                    cache.add(reg, xx + reg.offsetX, yy + (reg.originalHeight - reg.offsetY), reg.packedWidth, -reg.packedHeight);
                                }
                            } else if (tile.getTransformation() == -1 && !showShadows) {
                                continue;
                            } else {
                                cache.add(reg, xx + reg.offsetX, yy + reg.offsetY, reg.packedWidth, reg.packedHeight);
                                // The grid overlay is added only for untransformed tiles, at the
                                // tile's full original size.
                                if (mapEditor.isShowGrid()) {
                                    cache.add(markup, xx, yy, reg.originalWidth, reg.originalHeight);
                                }
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {
                }
            }
        }
    }

    /**
     * Rebuilds the foreground cache for the same range. render calls it only when a foreground
     * atlas exists.
     */
    private void createForegroundCache() {
        if (scenario.getHero() == null) {
            return;
        }
        foregroundCache.clear();
        foregroundCache.beginCache();
        createGroundCache(foregroundCache, tilesForeTable);
        foregroundCacheId = foregroundCache.endCache();
    }

    /**
     * Draws a HUD playable tree with parentPos as its offset. Parent-first nodes draw children
     * only when their own model drew. Other nodes are culled as a whole and draw their children
     * before themselves.
     */
    private void draw(Playable playable, V2f parentPos, SpriteBatch batch) {
        if (playable != null) {
            V2f pos;
            if (playable.getSpriteModel() != null) {
                pos = V2f.add(playable.getSpriteModel().getPosition(), parentPos);
            } else {
                pos = new V2f();
            }
            if (playable.drawParentFirst()) {
                if (drawModel(playable.getSpriteModel(), parentPos, true, batch)) {
                    final ArrayList<Playable> playables = playable.getContainedPlayables();
                    if (playables != null) {
                        for (Playable child : playables) {
                            draw(child, pos, batch);
                        }
                    }
                }
            } else {
                // HUD drawing skips culling; only other batches test the node's box against the
                // camera rectangle.
                if (batch != hudBatch && !Calculator.hasIntersection(pos, playable.getSpriteModel().getRequestedSize(), cameraPosition, cameraSize)) {
                    return;
                }
                final ArrayList<Playable> playables = playable.getContainedPlayables();
                if (playables != null) {
                    for (Playable child : playables) {
                        draw(child, pos, batch);
                    }

                }
                drawModel(playable.getSpriteModel(), parentPos, false, batch);
            }
        }
    }

    /**
     * Draws one model, either a texture or text, and returns false only when a texture model fails
     * the culling check. Drawing always goes through hudBatch, whatever batch is passed.
     */
    private boolean drawModel(SpriteModel model, V2f parentPos, boolean intersectionCheck, SpriteBatch batch) {
        if (model == null) {
            return true;
        }
        if (model.getTextureInfo() != null || model.getTextInfo() != null) {
            // Relative models are offset by the parent; absolute ones use their own position.
            position = model.isContainsRelativePositioning() ? V2f.add(parentPos, model.getPosition()) : model.getPosition();

            if (model.getTextureInfo() != null) {
                if (intersectionCheck && batch != hudBatch && !Calculator.hasIntersection(position, model.getRequestedSize(), cameraPosition, cameraSize)) {
                    return false;
                }
                for (Pack pack : model.getTextureInfo().getPacks()) {
                    // The NULL pack ends the pack loop and skips the animation update for this
                    // model.
                    if (pack.equals(CommonPack.NULL)) {
                        return true;
                    }
                    if (pack.getPrivateData() == null) {
                        L.d("pack " + pack.getName());
                        // HUD packs resolve against the HUD atlas; missing ones get an empty array
                        // and one warning.
                        Array<FastTextureAtlas.FastAtlasRegion> arr = hudAtlas.findRegions(pack.getName());
                        if (arr != null) {
                            L.d("load pack " + pack.getName() + ":" + model.getTextureInfo().getPosition());
                            pack.setPrivateData(arr);
                            if (!arr.isEmpty()) {
                                pack.setSize(
                                        arr.get(0).originalWidth,
                                        arr.get(0).originalHeight,
                                        arr.size
                                );
                            }
                        } else {
                            L.d("no pack " + pack.getName() + ":" + model.getTextureInfo().getPosition());
                            trackError(GameAnalytics.ErrorType.warning.name(), "no pack " + pack.getName() + ":" + model.getTextureInfo().getPosition());
                            pack.setPrivateData(new Array<FastTextureAtlas.FastAtlasRegion>());
                        }
                    }
                    final Array<FastTextureAtlas.FastAtlasRegion> hudPack = getPackAtlasRegion(pack);
                    if (hudPack.size > 0) {
                        // HUD sprites use only the texture position, without the animation frame
                        // number that world sprites add.
                        FastTextureAtlas.FastAtlasRegion reg = hudPack.get(model.getTextureInfo().getPosition());
                        if (reg != null) {
                            // Example: a 48 px region requested at 96 px gives a multiplier of 2,
                            // applied to offsets and packed size.
                            float widthMultiplier = (float) model.getRequestedSize().getX() / reg.originalWidth;
                            float heightMultiplier = (float) model.getRequestedSize().getY() / reg.originalHeight;
                            applyShader(pack.getColorMatrix(), hudBatch);
                            hudBatch.draw(reg, position.getX() - model.getRequestedSize().getX() / 2f + reg.offsetX * widthMultiplier, position.getY() - model.getRequestedSize().getY() / 2f + reg.offsetY * heightMultiplier,
                                    reg.packedWidth * widthMultiplier, reg.packedHeight * heightMultiplier);
                            if (pack.getColorMatrix() != null) {
                                clearShader(hudBatch);
                            }
                        }
                    }
                }
                model.updateAnimation();
            } else if (model.getTextInfo() != null && model.getTextInfo().getText() != null) {
                TextInfo textInfo = model.getTextInfo();
                if (textInfo.getPrivateData() != null) {
                    BitmapFontCache cache = (BitmapFontCache) textInfo.getPrivateData();
                    // A zero texture handle means the font behind the cache was disposed, e.g. an
                    // evicted exotic font; clearing the cache makes it rebuild below.
                    if (cache.getFont().getRegion().getTexture().getTextureObjectHandle() == 0) {
                        textInfo.setPrivateData(null);
                        L.d("disposed font!");
                    }
                }
                if (textInfo.getPrivateData() == null && textInfo.getText().length() > 0) {
                    int align = 0;
                    // Horizontal alignment maps directly; text that is not vertically centered is
                    // anchored at its top.
                    switch (textInfo.getAlign()) {
                        case LEFT:
                            align = Align.left;
                            break;
                        case RIGHT:
                            align = Align.right;
                            break;
                        case CENTER:
                            align = Align.center;
                            break;
                    }
                    if (!textInfo.isVCentered()) {
                        align = align | Align.top;
                    }
                    Color.argb8888ToColor(color, textInfo.getColor());
                    // A zero border color becomes fully transparent, which getFont treats as no
                    // border.
                    if (textInfo.getBorderColor() == 0) {
                        borderColor.set(0, 0, 0, 0);
                    } else {
                        Color.argb8888ToColor(borderColor, textInfo.getBorderColor());
                    }
                    BitmapFont font = getFont(textInfo.getFont(), textInfo.getFontSize(), color, borderColor, textInfo.getSpaceBetweenLines(), textInfo.getText(), textInfo.getShadow());
                    BitmapFontCache fontCache = font.newFontCache();
                    // With width 0 and no wrapping, alignment is applied around the x position.
                    GlyphLayout layout = fontCache.addText(textInfo.getText(), position.getX(), position.getY(), 0, align, false);
                    if (textInfo.isVCentered()) {
                        // Centered text is lifted by half its height.
                        fontCache.setPosition(0, layout.height / 2f);
                    }
                    textInfo.setPrivateData(fontCache);
                    // The requested size is set to the laid-out text size, so layout code can read
                    // how big the text really is.
                    model.setRequestedSize(new V2d(layout.width, layout.height));
                }
                if (textInfo.getPrivateData() != null) {
                    ((BitmapFontCache) textInfo.getPrivateData()).draw(hudBatch);
                }
            }
        }

        return true;
    }

    /**
     * Passing null restores SpriteBatch's default shader.
     */
    private void clearShader(SpriteBatch batch) {
        batch.setShader(null);
    }

    /**
     * Applies a 4x5 row-major color matrix, as 20 floats, through gameShader. The four multipliers
     * of each row go into mm as columns and the fifth values become colorOffset. Matrices shorter
     * than 20 values, or null, leave the batch shader unchanged.
     */
    private void applyShader(float[] colorMatrix, SpriteBatch batch) {
        if (colorMatrix != null && colorMatrix.length > 19) {
            mm[0] = colorMatrix[0];
            mm[1] = colorMatrix[5];
            mm[2] = colorMatrix[10];
            mm[3] = colorMatrix[15];
            mm[4] = colorMatrix[1];
            mm[5] = colorMatrix[6];
            mm[6] = colorMatrix[11];
            mm[7] = colorMatrix[16];
            mm[8] = colorMatrix[2];
            mm[9] = colorMatrix[7];
            mm[10] = colorMatrix[12];
            mm[11] = colorMatrix[17];
            mm[12] = colorMatrix[3];
            mm[13] = colorMatrix[8];
            mm[14] = colorMatrix[13];
            mm[15] = colorMatrix[18];
            matrix.set(mm);

            // setShader flushes sprites drawn with the previous shader and, while drawing, binds
            // gameShader, so the uniforms below are set on the bound program.
            batch.setShader(gameShader);
            gameShader.setUniformMatrix("colorMatrix", matrix);
            gameShader.setUniformf("colorOffset", colorMatrix[4], colorMatrix[9], colorMatrix[14], colorMatrix[19]);
        }
    }

    /**
     * Queues the current pixel size to the Scenario with priority 0. right is set only by resize,
     * so nothing is sent before the first resize.
     */
    private void sendInitialScreenSize() {
        if (taskExecutor != null && scenario != null && right > 0) {
            sentInitialScreenSize = true;
            L.d("ratio=" + (hudCam.viewportWidth / cam.viewportWidth));
            taskExecutor.addTask(scenario, new ScreenResizeEvent(new V2d(width, height)), 0);
        }
    }

    private float right;

    /**
     * Updates sizes and cameras for a new window size. It also rebuilds the HUD framebuffer,
     * forces map and HUD refresh, leaves edit mode, closes any editor window, and resends the
     * screen size.
     */
    @Override
    public void resize(int w, int h) {
        L.d("RESIZE");
        width = w;
        height = h;
        right = w;
        hudCam.viewportWidth = w;
        hudCam.viewportHeight = h;
        hudCam.position.set(hudCam.viewportWidth / 2f, hudCam.viewportHeight / 2f, 0);
        hudCam.zoom = 1;
        hudCam.update();
        // The longer side covers visibleWorldWidth world pixels. For example, 1600x900 with width
        // 480 gives a 480x270 view; 900x1600 gives 270x480.
        if (w > h) {
            cam.viewportWidth = visibleWorldWidth;
            cam.viewportHeight = visibleWorldWidth * h / right;
        } else {
            cam.viewportWidth = visibleWorldWidth * right / h;
            cam.viewportHeight = visibleWorldWidth;
        }
        cam.update();

        L.d("width=" + w + " height=" + h + " right=" + right + " top=" + (float) h);
        // The framebuffer must match the screen, so the old one is disposed and a new one made at
        // the new size.
        if (fb != null) {
            fb.dispose();
        }
        fb = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false);
        if (tiledBackground != null) {
            tiledBackground.setRefresh(true);
        }
        lastHudDraw = 0;
        if (mapEditor != null) {
            mapEditor.disableEditMode();
        }
        if (window != null) {
            game.getStage().clear();
            closeWindow();
        }
        sendInitialScreenSize();
        resized = true;
    }

    /**
     * Changes the world width by val, clamped between MIN_VIEWPORT_SIZE and the scenario's
     * maximum, and saves it. For example, at 480 with val 20 and maximum 490, it sets 490. A zero
     * val that fails the range test resets the default size.
     */
    @Override
    public void zoom(float val) {
        if (tiledBackground != null) {
            if (!(visibleWorldWidth + val < ClientGS.settings.MIN_VIEWPORT_SIZE) && !(visibleWorldWidth + val > scenario.getMaxZoomOut())) {
                visibleWorldWidth += val;
            } else if (val > 0) {
                visibleWorldWidth = scenario.getMaxZoomOut();
            } else if (val < 0) {
                visibleWorldWidth = ClientGS.settings.MIN_VIEWPORT_SIZE;
            } else {
                visibleWorldWidth = ClientGS.settings.DEFAULT_VIEWPORT_SIZE;
            }

            if (width > height) {
                cam.viewportWidth = visibleWorldWidth;
                // Height follows the aspect ratio reported by the graphics backend.
                cam.viewportHeight = (float) visibleWorldWidth * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
            } else {
                cam.viewportHeight = visibleWorldWidth;
                cam.viewportWidth = (float) visibleWorldWidth * Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
            }

            cam.update();
            fileManager.saveSetting("screen_size", String.valueOf(visibleWorldWidth));
            // Only zooming out forces a tile refresh, since a wider view can need big tiles
            // outside the cached range.
            if (val > 0) {
                tiledBackground.setRefresh(true);
            }
        }
    }

    @Override
    public V2d getVisibleGameWorld() {
        return new V2d((int) cam.viewportWidth, (int) cam.viewportHeight);
    }

    /**
     * Pack private data always holds a region array once resolved; this only casts it.
     */
    private Array<FastTextureAtlas.FastAtlasRegion> getPackAtlasRegion(Pack pack) {
        return (Array<FastTextureAtlas.FastAtlasRegion>) pack.getPrivateData();
    }

    /**
     * Tears down what show built. The task executor and scenario are released before the context
     * and GL resources, and taskExecutor is nulled last so input callbacks that check it stop
     * queuing.
     */
    @Override
    public void hide() {
        L.d("state HIDE");

        clearEffects();
        if (chatWindow != null) {
            chatWindow.close();
        }
        chatWindow = null;
        taskExecutor.release();
        scenario.release();
        scenario = null;
        ctx.release();
        hudBatch.dispose();
        batch.dispose();
        if (fb != null) {
            fb.dispose();
            fb = null;
        }
        backgroundCache.dispose();
        if (tilesForeAtlas != null) {
            foregroundCache.dispose();
            tilesForeAtlas.dispose();
        }
        for (FastTextureAtlas atlas : tilesBackAtlases) {
            atlas.dispose();
        }
        if (rayHandler != null) {
            rayHandler.dispose();
            rayHandler = null;
        }

        clearPacks();

        objectsAtlas.dispose();
        for (FastTextureAtlas atlas : atlases.values()) {
            atlas.dispose();
        }
        atlases.clear();
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        fonts.clear();

        for (BitmapFont font : exoticFonts) {
            font.dispose();
        }
        exoticFonts.clear();
        labelFont.dispose();
        for (FreeTypeFontGenerator generator : fontGenerators.values()) {
            generator.dispose();
        }
        fontGenerators.clear();
        gameShader.dispose();
        taskExecutor = null;
    }

    /**
     * Drops cached regions from both pack enums and the texture pack registry, so no pack points
     * into a disposed atlas.
     */
    private void clearPacks() {
        for (CommonPack pack : CommonPack.values()) {
            pack.setPrivateData(null);
        }
        for (OmegaPack pack : OmegaPack.values()) {
            pack.setPrivateData(null);
        }
        TexturePack.release();
    }

    /**
     * Frees every effect back to its pool without running its finish step, then empties both
     * lists.
     */
    private void clearEffects() {
        for (int i = backgroundEffects.size - 1; i >= 0; i--) {
            GameEffect gameEffect = backgroundEffects.get(i);
            gameEffect.getParticleEffect().free();
        }
        backgroundEffects.clear();
        for (int i = foregroundEffects.size - 1; i >= 0; i--) {
            GameEffect gameEffect = foregroundEffects.get(i);
            gameEffect.getParticleEffect().free();
        }
        foregroundEffects.clear();
    }

    /**
     * GL resources are released in hide; dispose only drops the game reference.
     */
    @Override
    public void dispose() {
        L.d("state DISPOSE");
        game = null;
    }

    /**
     * On mobile and other non-desktop platforms, losing focus disconnects and returns to the login
     * screen once. alreadyPaused blocks repeats, and the purchase flow sets it to keep a session
     * alive while the store is open.
     */
    @Override
    public void pause() {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop && !alreadyPaused) {
            alreadyPaused = true;
            L.d("state PAUSE");
            if (scenario != null) {
                scenario.disconnect();
            }
            onEndGame(null);
        }
    }

    @Override
    public void resume() {
        alreadyPaused = false;
        L.d("state RESUME");
    }

    /**
     * Installs the map and rebuilds the tile caches at once. The -1 values force the first frame's
     * mapRefresh to run and store the real range. Effects from the previous map are freed.
     */
    @Override
    public void registerTiledBackground(TiledBackground tiledBackground) {
        this.tiledBackground = tiledBackground;
        if (!sentInitialScreenSize) {
            sentInitialScreenSize = true;
            sendInitialScreenSize();
        }
        centralBigTilePos.setXY(-1, -1);

        prevStartX = -1;

        clearEffects();

        createBackgroundCache();
        if (tilesForeAtlas != null) {
            createForegroundCache();
        }
        mapEditor.setTiledBackground(tiledBackground);
    }

    @Override
    public EffectsManager getEffectsManager() {
        return game.getEffectsManager();
    }

    @Override
    public FilesManager getFilesManager() {
        return fileManager;
    }

    @Override
    public NotificationsManager getNotificationsManager() {
        return notificationsManager;
    }

    @Override
    public void onEndGame(String error) {
        // Replaces this screen with the login screen, passing the error text, which may be null.
        game.setScreen(new LoginScreen(game, error));
    }

    @Override
    public void setUserInputParameters(List<V2d> parameters) {
        this.joystickParameters = parameters;
    }

    /**
     * Stores the bar size and font for desktop drawing. On Android the native text input is
     * registered with the scenario and task executor instead.
     */
    @Override
    public void setTextInputParameters(int height, String font, int fontColor) {
        textInputHeight = height;
        textInputFont = font;
        textInputFontColor = fontColor;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            game.getSystemFunctions().registerTextInput(scenario, taskExecutor, font, height, fontColor);
        }
    }

    /**
     * A light with distance Float.MAX_VALUE sets the ambient color and creates the RayHandler and
     * its physics world on first use. Any other light joins the list that render turns into point
     * lights.
     */
    @Override
    public void addLight(GameLight light) {
        L.d("addLight distance=" + light.getDistance() + " pos=" + light.getPosition().toString());
        if (light.getDistance() == Float.MAX_VALUE) {
            final GameColor c = light.getColor();
            if (rayHandler == null) {
                final World world = new World(new Vector2(), true);
                RayHandler.setGammaCorrection(true);
                RayHandler.useDiffuseLight(true);

                rayHandler = new RayHandler(world);

                rayHandler.setAmbientLight(c.R, c.G, c.B, c.alpha);
                rayHandler.setBlurNum(1);
                rayHandler.setShadows(true);
                rayHandler.setCombinedMatrix(cam);
            } else {
                rayHandler.setAmbientLight(c.R, c.G, c.B, c.alpha);
            }
        } else {
            L.d("add light to list");
            lights.add(light);
        }
    }

    /**
     * A null light removes every light and disposes the RayHandler. A known light is removed from
     * the list and, if already created, from the RayHandler.
     */
    @Override
    public void removeLight(GameLight light) {
        if (light == null) {
            lights.clear();
            if (rayHandler != null) {
                L.d("dispose rayhandler");
                rayHandler.dispose();
                rayHandler = null;
            }
        } else if (lights.remove(light)) {
            if (light.getLightObject() != null) {
                ((Light) light.getLightObject()).remove();
            }
        }

    }

    @Override
    public EditMode getEditMode() {
        return mapEditor.getEditMode();
    }

    @Override
    public void editParameter(int id, V2d pos, String title) {
        // On platforms other than Android, id -1 also marks the editor as the open window.
        if (id == -1 && Gdx.app.getType() != Application.ApplicationType.Android) {
            window = mapEditor;
        }
        mapEditor.editParameter(id, pos, title);
    }

    @Override
    public void translateItem(int itemType, int itemId, String name, String description) {
        mapEditor.translateItem(itemType, itemId, name, description);
    }

    @Override
    public boolean showEntity(int instanceId, String entityName, String searchFor) {
        return mapEditor.showEntity(instanceId, entityName, searchFor);
    }

    @Override
    public void addChatMessage(String from, String text, int sentTime) {
        // Messages are dropped while no chat window is open.
        if (chatWindow != null) {
            chatWindow.addMessage(from + ": " + text);
        }
    }

    @Override
    public void openShopView(GameContext ctx, EntityViewListener listener, UIWindowListener uiWindowListener, ClientItemManager itemManager, long shopId, ArrayList<Integer> buyList, ArrayList<Integer> sellList, ArrayList<Integer> repairList, ArrayList<Integer> upgradeItemList, int currency) {
        new NewShopView(game, this, ctx, listener, uiWindowListener, itemManager, shopId, buyList, sellList, repairList, upgradeItemList, currency);
    }

    /**
     * Returns -1 when there are no platform hooks.
     */
    @Override
    public int getVPNStatus() {
        if (game.getSystemFunctions() != null) {
            return game.getSystemFunctions().getVPNStatus();
        }
        return -1;
    }

    @Override
    public String getAccessibilityPrograms() {
        if (game.getSystemFunctions() != null) {
            return game.getSystemFunctions().getAccessibilityPrograms();
        }
        return null;
    }

    @Override
    public boolean isEmulator() {
        if (game.getSystemFunctions() != null) {
            return game.getSystemFunctions().isEmulator();
        }
        return false;
    }

    /**
     * Each effect id loads once into a pool; the pool is created with an initial capacity of 1 and
     * keeps at most 10 free effects.
     */
    private ParticleEffectPool.PooledEffect getEffect(String id, FastTextureAtlas atlas) {
        ParticleEffectPool particleEffectPool = effectsPool.get(id);
        if (particleEffectPool == null) {
            GameParticleEffect effect = new GameParticleEffect();
            effect.load(fileManager, id, atlas);
            particleEffectPool = new ParticleEffectPool(effect, 1, 10);
            effectsPool.put(id, particleEffectPool);
        }
        return particleEffectPool.obtain();
    }

    /**
     * Attaches a pooled particle effect to a map position or an entity. An entity refuses a second
     * effect with the same effectId. isBottom selects the layer under the units. Load failures
     * surfacing as IllegalArgumentException are reported, not thrown.
     */
    @Override
    public void addParticleEffect(String id, int effectId, EntityView entityView, V2d mapPos, V2f entityOffset, int spriteHeight, boolean isBottom, Runnable onComplete) {
        L.d("addParticleEffect");
        try {
            GameEffect gameEffect = new GameEffect(getEffect(id, objectsAtlas), effectId, entityView, mapPos != null ? new V2f(mapPos) :
                    null, entityOffset, spriteHeight, onComplete);

            if (entityView != null) {
                if (entityView.hasEffect(effectId)) {
                    return;
                } else {
                    entityView.addEffect(effectId);
                }
            }
            if (isBottom) {
                backgroundEffects.add(gameEffect);
            } else {
                foregroundEffects.add(gameEffect);
            }
        } catch (IllegalArgumentException ignored) {
            ctx.getAnalytics().trackError(GameAnalytics.ErrorType.warning.name(), "error running effect " + id);
        }
    }

    /**
     * Matches effects by exact position and lets them finish; render removes them once complete.
     */
    @Override
    public void removeParticleEffect(V2d pos) {
        for (GameEffect be : backgroundEffects) {
            if (be.getPosition().getX() == pos.getX() && be.getPosition().getY() == pos.getY()) {
                be.getParticleEffect().allowCompletion();
            }
        }
        for (GameEffect fe : foregroundEffects) {
            if (fe.getPosition().getX() == pos.getX() && fe.getPosition().getY() == pos.getY()) {
                fe.getParticleEffect().allowCompletion();
            }
        }
    }

    @Override
    public void openLink(String url) {
        Gdx.net.openURI(url);
    }

    @Override
    public void toggleChatWindow() {
        L.d("open chat!");
    }

    @Override
    public void showTextInput(TextInputType type, TextInputListener listener, String label, String text) {
        // Android shows its native input. Elsewhere this enables the drawn bar and the on-screen
        // keyboard, and forces a HUD redraw with the initial text.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            game.getSystemFunctions().showTextInput(type, listener, label, text);
        }
        else {
            textInputLabel = label;
            textInputType = type;
            textInputVisible = true;
            Gdx.input.setOnscreenKeyboardVisible(true);
            textInputListener = listener;
            lastHudDraw = 0;
            inputText = text;
        }
    }

    @Override
    public V2d getTextInputSize() {
        // On Android the native input size is reduced by the top margin. A visible desktop bar
        // reports a square of its height, and no input reports zero.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            return new V2d(game.getSystemFunctions().getTextInputSize().getX(), game.getSystemFunctions().getTextInputSize().getY() - UIHelper.getTopMargin());
        } else if (textInputVisible) {
            return new V2d(textInputHeight);
        }
        return ConstantV2d.V0;
    }

    @Override
    public void hideTextInput() {
        lastHudDraw = 0;
        Gdx.input.setOnscreenKeyboardVisible(false);
        textInputVisible = false;
        inputText = "";
    }

    @Override
    public boolean isJoystickEnabled() {
        return joystickEnabled;
    }

    /**
     * Measures text with the same font choice getFont makes for it, in white with no border.
     */
    @Override
    public V2f measureText(String text, String font, int size) {
        GlyphLayout glyphLayout = new GlyphLayout();
        BitmapFont f = getFont(font, size, Color.WHITE, Color.CLEAR, 0, text, null);
        glyphLayout.setText(f, text);
        return new V2f(glyphLayout.width, glyphLayout.height);
    }

    @Override
    public String getUniqueId() {
        // Platform hooks supply the id when present. Otherwise a random UUID is created once and
        // kept in the "uid" setting.
        if (game.getSystemFunctions() != null) {
            return game.getSystemFunctions().getUniqueId();
        } else {
            String uid = fileManager.readSetting("uid", "");
            if (uid.length() == 0) {
                uid = UUID.randomUUID().toString();
                fileManager.saveSetting("uid", uid);
            }
            return uid;
        }
    }

    /**
     * Sends only direction changes. The pending joystick task is removed before the new one is
     * added, so the queue holds the latest direction. If the executor is gone, lastJoyDirection is
     * not updated.
     */
    private void sendJoyEvent(Direction direction) {
        if (!lastJoyDirection.equals(direction)) {
            if (taskExecutor != null) {
                lastJoyDirection = direction;
                taskExecutor.removeTask(scenario, GameEvent.JOYSTICK);
                taskExecutor.addTask(scenario, new JoystickEvent(direction), -1);
            }
        }
    }

    @Override
    public boolean keyTyped(char character) {
        if (textInputVisible) {
            // On iOS backspace arrives as character 8, so it is handled here instead of through
            // keyDown.
            if (Gdx.app.getType() == Application.ApplicationType.iOS && character == 8) {
                if (inputText.length() > 0) {
                    lastHudDraw = 0;
                    inputText = inputText.substring(0, inputText.length() - 1);
                }
                return true;
            }
            // Other control characters are ignored.
            if (character < 32) {
                return false;
            }
            // Digits are always accepted. Other characters are accepted only for text inputs. The
            // length cap TEXT_INPUT_MAX_LENGTH applies to all input types except unlimited text.
            if (Character.isDigit(character) || textInputType == TextInputType.TEXT || textInputType == TextInputType.UNLIMITED_TEXT) {
                lastHudDraw = 0;
                if (textInputType == TextInputType.UNLIMITED_TEXT || inputText.length() < ClientGS.settings.TEXT_INPUT_MAX_LENGTH) {
                    inputText = inputText + character;
                }
            }
        } else {
            // Without the bar, typed characters go to the scenario.
            scenario.keyTyped(character);
        }
        return false;
    }

    private void makeScreenshot() {
        L.d("making screenshot");
        // Reads the back buffer flipped, so the PNG rows run top-down.
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);

        // Walks the RGBA bytes four at a time and sets the alpha byte before each step to 255, so
        // the saved image is opaque.
        for (int i = 4; i < pixels.length; i += 4) {
            pixels[i - 1] = (byte) 255;
        }

        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();
        DateFormat date = DateFormat.getDateTimeInstance();
        // The title ends with the remaining counter, so the two captures of one key press differ.
        String title = date.format(currentTime) + "_" + screenshot;

        Pixmap image = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, image.getPixels(), pixels.length);
        PixmapIO.writePNG(Gdx.files.external("screenshots/" + title + ".png"), image);
        image.dispose();
    }


    /**
     * Alt-left starts a screenshot pair when screenshots are enabled. Arrow keys always steer,
     * while WASD and the diagonal keys Q, E, Z, X steer only while the text bar is hidden. With
     * the bar visible, Enter submits, Backspace deletes, and Ctrl with V, X or C uses the
     * clipboard. Without it, Enter opens message input.
     */
    @Override
    public boolean keyDown(int keycode) {

        if (ClientGS.SCREENSHOTS && keycode == Input.Keys.ALT_LEFT) {
            screenshot = 2;
        }
        if (keycode == Input.Keys.DOWN || (keycode == Input.Keys.S && !textInputVisible)) {
            sendJoyEvent(Direction.S);
            return true;
        } else if (keycode == Input.Keys.UP || (keycode == Input.Keys.W && !textInputVisible)) {
            sendJoyEvent(Direction.N);
            return true;
        } else if (keycode == Input.Keys.RIGHT || (keycode == Input.Keys.D && !textInputVisible)) {
            sendJoyEvent(Direction.E);
            return true;
        } else if (keycode == Input.Keys.LEFT || (keycode == Input.Keys.A && !textInputVisible)) {
            sendJoyEvent(Direction.W);
            return true;
        } else if (keycode == Input.Keys.Q && !textInputVisible) {
            sendJoyEvent(Direction.NW);
            return true;
        } else if (keycode == Input.Keys.E && !textInputVisible) {
            sendJoyEvent(Direction.NE);
            return true;
        } else if (keycode == Input.Keys.Z && !textInputVisible) {
            sendJoyEvent(Direction.SW);
            return true;
        } else if (keycode == Input.Keys.X && !textInputVisible) {
            sendJoyEvent(Direction.SE);
            return true;
        } else if (textInputVisible) {
            if (keycode == Input.Keys.ENTER) {
                Gdx.input.setOnscreenKeyboardVisible(false);
                textInputVisible = false;
                // Submission has priority 0 and hides the bar without clearing the listener, which
                // goes with the event.
                taskExecutor.addTask(scenario, new TextInputEvent(inputText, textInputListener), 0);
                inputText = "";
                return true;
            } else if (keycode == Input.Keys.BACKSPACE) {
                if (inputText.length() > 0) {
                    lastHudDraw = 0;
                    inputText = inputText.substring(0, inputText.length() - 1);
                }
                return true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
                if (keycode == Input.Keys.V) {
                    // Ctrl+V replaces the whole text with the clipboard contents instead of
                    // inserting.
                    inputText = Gdx.app.getClipboard().getContents();
                    lastHudDraw = 0;
                    return true;
                } else if (keycode == Input.Keys.X) {
                    Gdx.app.getClipboard().setContents(inputText);
                    inputText = "";
                    lastHudDraw = 0;
                    return true;
                } else if (keycode == Input.Keys.C) {
                    Gdx.app.getClipboard().setContents(inputText);
                    return true;
                }
            }
        } else {
            if (keycode == Input.Keys.ENTER) {
                scenario.openMessageInput("");
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Back and Escape queue event code 5. Releasing any movement key while the bar is hidden
        // sends O.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            taskExecutor.addTask(scenario, new Event(5), -1);
            return true;
        } else if ((keycode == Input.Keys.DOWN || keycode == Input.Keys.S || keycode == Input.Keys.UP
                || keycode == Input.Keys.W || keycode == Input.Keys.RIGHT || keycode == Input.Keys.D
                || keycode == Input.Keys.LEFT || keycode == Input.Keys.A || keycode == Input.Keys.Q
                || keycode == Input.Keys.E || keycode == Input.Keys.Z || keycode == Input.Keys.X) && !textInputVisible) {
            sendJoyEvent(Direction.O);
            return true;
        }
        return false;

    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Releasing the joystick finger sends O and clears joystickPointer. Other releases queue
        // code 1 with the press position saved by the gesture touchDown. A press that began inside
        // the joystick area left the previous position in pointers.
        if (pointer < 2) {
            if (joystickEnabled && joystickParameters != null && pointer == joystickPointer) {
                joystickPointer = -1;
                sendJoyEvent(Direction.O);
                return false;
            }
            V2d pos = pointers[pointer];
            V2d worldPos = clickToWorldPos(pos);
            if (taskExecutor != null) {
                taskExecutor.addTask(scenario, new UIEvent(1, pos, worldPos), -1);
            }
        }
        return false;
    }

    /**
     * Scales a screen position to world units and offsets it from the camera center. For example,
     * with a 1000 px wide screen and a 500 wide view, x 600 maps to 600 * 0.5 - 250 = 50, i.e.
     * camera x + 50.
     */
    private V2d clickToWorldPos(V2d pos) {
        int workX = (int) ((pos.getX() * (cam.viewportWidth / hudCam.viewportWidth)) - cam.viewportWidth / 2);
        int workY = (int) ((pos.getY() * (cam.viewportHeight / hudCam.viewportHeight)) - cam.viewportHeight / 2);
        V2d shift = new V2d(workX, workY);
        return V2d.add(new V2d(cam.position.x, cam.position.y), shift);
    }

    @Override
    public String getPlatform() {
        return Gdx.app.getType().name();
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Dragging a finger across the joystick changes direction live.
        if (joystickEnabled) {
            joy(new V2d(x, Gdx.graphics.getHeight() - y), pointer);
        }
        return false;
    }

    /**
     * Returns false when the position lies in any joystick area, tested against base element 0.
     * The check applies only when parameters exist, the joystick is enabled and no edit mode is
     * active.
     */
    private boolean notInJoystick(V2d pos) {
        if (joystickParameters != null && joystickEnabled && mapEditor.getEditMode().equals(EditMode.None)) {

            V2d basePos = joystickParameters.get(0);

            if (Calculator.contains(joystickParameters.get(1), basePos, pos)) {
                return false;
            }
            if (Calculator.contains(joystickParameters.get(2), basePos, pos)) {
                return false;
            }
            if (Calculator.contains(joystickParameters.get(3), basePos, pos)) {
                return false;
            }
            if (Calculator.contains(joystickParameters.get(4), basePos, pos)) {
                return false;
            }
            if (joystickParameters.size() > 5) {
                if (Calculator.contains(joystickParameters.get(5), basePos, pos)) {
                    return false;
                }
                if (Calculator.contains(joystickParameters.get(6), basePos, pos)) {
                    return false;
                }
                if (Calculator.contains(joystickParameters.get(7), basePos, pos)) {
                    return false;
                }
                if (Calculator.contains(joystickParameters.get(8), basePos, pos)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the direction area under the position. Diagonal areas 5-8 are tested after the
     * straight ones, so an overlap resolves to the diagonal. Only a match sends the direction and
     * claims the pointer.
     */
    private void joy(V2d pos, int pointer) {
        if (joystickParameters != null) {
            V2d basePos = joystickParameters.get(0);
            Direction joyDirection = null;
            if (Calculator.contains(joystickParameters.get(1), basePos, pos)) {
                joyDirection = Direction.N;
            } else if (Calculator.contains(joystickParameters.get(2), basePos, pos)) {
                joyDirection = Direction.S;
            } else if (Calculator.contains(joystickParameters.get(3), basePos, pos)) {
                joyDirection = Direction.E;
            } else if (Calculator.contains(joystickParameters.get(4), basePos, pos)) {
                joyDirection = Direction.W;
            }
            if (joystickParameters.size() > 5) {
                if (Calculator.contains(joystickParameters.get(5), basePos, pos)) {
                    joyDirection = Direction.NW;
                } else if (Calculator.contains(joystickParameters.get(6), basePos, pos)) {
                    joyDirection = Direction.NE;
                } else if (Calculator.contains(joystickParameters.get(7), basePos, pos)) {
                    joyDirection = Direction.SE;
                } else if (Calculator.contains(joystickParameters.get(8), basePos, pos)) {
                    joyDirection = Direction.SW;
                }
            }

            if (joyDirection != null) {
                sendJoyEvent(joyDirection);
                joystickPointer = pointer;
            }
        }
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (scenario != null) {
            // Each scroll step is scaled by 20 and sent together with the cursor position in
            // bottom-left coordinates.
            scenario.gestureZoom(20 * amountY, amountY, Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
        }
        return true;
    }

    /**
     * Sends each distinct message once while it stays among the last 100, prefixed with map name,
     * login and device name.
     */
    @Override
    public void trackError(String type, String error) {
        if (!lastErrors.contains(error)) {
            lastErrors.add(error);
            if (lastErrors.size() > 100) {
                lastErrors.remove(0);
            }
            L.d("track error " + error);
            String info = getTrackErrorInfo();
            String err = info + error;
            game.getAnalytics().submitErrorEvent(GameAnalytics.ErrorType.warning, err);
        }
    }

    private String getTrackErrorInfo() {
        return mapName + "\n" + login + "\n" + (game.getSystemFunctions() != null ? game.getSystemFunctions().getDeviceName() + "\n" : "");
    }

    @Override
    public void setScreenName(String desc) {
        // The name prefixes tracked errors and is passed to the crash data hooks.
        mapName = desc;
        if (game.getSystemFunctions() != null) {
            game.getSystemFunctions().setCrashData("map",desc);
        }
    }

    @Override
    public Analytics getAnalytics() {
        return this;
    }

    @Override
    public int getFPS() {
        return Gdx.graphics.getFramesPerSecond();
    }

    @Override
    public void editColorMatrix() {
        // Opens the editor only when no other window is open.
        if (window == null) {
            window = new ColorMatrixEditor(this, game, scenario);
        }
    }

    @Override
    public void editItemColors(ArrayList<Integer> data) {
        if (window == null) {
            window = new ItemMatrixEditor(this, game, scenario, data);
        }
    }

    @Override
    public void editNameColors(String playerName) {
        if (window == null) {
            window = new ColorNameEditor(this, game, scenario, playerName);
        }
    }

    @Override
    public void showShadows(boolean show) {
        // Forces a cache rebuild so shadow tiles appear or vanish; this requires a registered map.
        showShadows = show;
        tiledBackground.setRefresh(true);
        L.d("set shadows = " + show);
    }

    @Override
    public void askForReview() {
        if (game.getSystemFunctions() != null) {
            game.getSystemFunctions().askForReview();
        }
    }

    /**
     * Shows the tile being dragged from the editor palette. Coordinates -1,-1 end the drag. Layer
     * -1 picks a ground region, other layers a back-tile slot. The position is moved 128 px up on
     * touch devices so the tile shows above the finger, centered, and snapped to tileSize by
     * integer division; e.g. 1000 with 32 gives 992.
     */
    public void dragTile(int layer, int tileType, int x, int y, int tileSize) {
        if (x == -1 && y == -1) {
            currentTile = null;
        } else {
            int fingerDiff = 128;
            if (layer == -1) {
                currentTile = tilesGroundsTable[tileType];
            } else {
                currentTile = tilesBackTable[(128 + layer) * 200 + tileType];
            }

            // Projects the stage coordinate to screen pixels before the same screen-to-world
            // transform clickToWorldPos uses.
            Vector2 v = game.getStage().getViewport().project(new Vector2(x, y + (Gdx.app.getType() == Application.ApplicationType.Desktop ? 0 : fingerDiff)));

            int workX = (int) ((v.x * (cam.viewportWidth / hudCam.viewportWidth)) - cam.viewportWidth / 2);
            int workY = (int) ((v.y * (cam.viewportHeight / hudCam.viewportHeight)) - cam.viewportHeight / 2);
            V2d shift = new V2d(workX, workY);
            V2d worldPos = V2d.add(new V2d(cam.position.x, cam.position.y), shift);

            worldPos.sub(currentTile.getRegionWidth() / 2, currentTile.getRegionHeight() / 2);
            currentTileX = worldPos.getX() / tileSize * tileSize;
            currentTileY = worldPos.getY() / tileSize * tileSize;
            mapEditor.click(new V2d(currentTileX, currentTileY), 0);
        }
    }

    /**
     * Dropping pan returns the camera to the hero.
     */
    public void disableEditMode() {
        pan = null;
        window = null;
    }

    public void closeWindow() {
        window = null;
    }

    /**
     * Same as dragTile for an entity. It snaps the corner to the grid and centers the sprite by
     * half its view size from that corner.
     */
    public void dragEntity(EntityView entityView, int x, int y, int tileSize) {
        if (x == -1 && y == -1) {
            currentEntity = null;
        } else {
            int fingerDiff = 128;
            Vector2 v = game.getStage().getViewport().project(new Vector2(x, y + (Gdx.app.getType() == Application.ApplicationType.Desktop ? 0 : fingerDiff)));

            int workX = (int) ((v.x * (cam.viewportWidth / hudCam.viewportWidth)) - cam.viewportWidth / 2);
            int workY = (int) ((v.y * (cam.viewportHeight / hudCam.viewportHeight)) - cam.viewportHeight / 2);
            V2d shift = new V2d(workX, workY);
            V2d worldPos = V2d.add(new V2d(cam.position.x, cam.position.y), shift);

            currentTileX = worldPos.getX() / tileSize * tileSize;
            currentTileY = worldPos.getY() / tileSize * tileSize;

            currentEntity = entityView;
            mapEditor.click(new V2d(currentTileX, currentTileY), 0);
            currentEntity.getSpriteModel().setPosition(V2d.add(new V2d(currentTileX, currentTileY), V2d.div(currentEntity.getViewSize(), 2)));
        }
    }

    @Override
    public void confirmDialog(String text, ConversationListener listener) {
        // The buttons return true or false as results; the listener gets true only for Yes.
        Dialog dialog = new Dialog("", game.getSkin()) {
            @Override
            public void result(Object object) {
                listener.onConversationEnd(object.equals(true));
            }
        };

        dialog.text(text);
        dialog.button("Yes", true);
        dialog.button("No", false);
        dialog.show(game.getStage());
    }

    /**
     * Installs the purchase manager once with the offers built by getPurchasables. After
     * installation it restores owned purchases, which flow through handlePurchase like new ones.
     */
    private void installPurchaseManager(PurchaseManagerConfig sharedConfig) {
        if (!game.getPurchaseManager().installed()) {
            game.getPurchaseManager().install(new PurchaseObserver() {
                @Override
                public void handleInstall() {
                    L.d("purchase installed");
                    if (game.getPurchaseManager() != null) {
                        game.getPurchaseManager().purchaseRestore();
                    }
                }

                @Override
                public void handleInstallError(Throwable throwable) {
                    L.error("purchase install failed ", throwable);
                }

                @Override
                public void handleRestore(Transaction[] transactions) {
                    for (Transaction transaction : transactions) {
                        handlePurchase(transaction);
                        game.getAnalytics().submitErrorEvent(GameAnalytics.ErrorType.info, "restoring purchase " + transaction.getOrderId());
                    }
                }

                @Override
                public void handleRestoreError(Throwable throwable) {
                    game.getAnalytics().submitErrorEvent(GameAnalytics.ErrorType.warning, "handleRestoreError " + throwable.getMessage());
                }

                @Override
                public void handlePurchaseCanceled() {

                }

                @Override
                public void handlePurchase(Transaction transaction) {
                    // Each store branch decides what is sent as the two purchase strings; the
                    // default sends the data signature and the Base64 form of the transaction
                    // data. The order is saved before sending, so it survives a failed connection
                    // and is retried on the next launch.
                    alreadyPaused = false;
                    String signedData;
                    String signature;
                    switch (game.getPurchaseManager().storeName()) {
                        case "Huawei":
                            signedData = transaction.getTransactionData();
                            signature = "huawei";
                            break;
                        case "Amazon":
                            signedData = transaction.getOrderId();
                            signature = "amazon:" + transaction.getUserId();
                            break;
                        case "AppleiOS":
                            signedData = transaction.getTransactionDataSignature();
                            signature = "apple";
                            break;
                        default:
                            signedData = transaction.getTransactionDataSignature();
                            signature = Base64.encodeBytes(transaction.getTransactionData().getBytes());
                            break;
                    }
                    purchases.add(new PurchaseData(signature, signedData));
                    savePurchases();
                    sendPurchaseToServer(signature, signedData);
                }

                @Override
                public void handlePurchaseError(Throwable throwable) {
                    // An already-owned item triggers a restore, so the earlier purchase gets
                    // delivered through handleRestore; other errors are reported.
                    alreadyPaused = false;

                    if (throwable instanceof ItemAlreadyOwnedException) {
                        game.getPurchaseManager().purchaseRestore();
                        game.getAnalytics().submitErrorEvent(GameAnalytics.ErrorType.warning, "purchase restore - item already owned");

                    } else {
                        game.getAnalytics().submitErrorEvent(GameAnalytics.ErrorType.warning, "handlePurchaseError - " + throwable.getMessage());
                    }
                }
            }, sharedConfig, true);
        }
    }

    /**
     * Persists the whole pending list after every addition and acknowledgement.
     */
    private void savePurchases() {
        final Json json = new Json();
        fileManager.saveSetting("orders", json.toJson(purchases));
    }

    /**
     * Public fields and the no-argument constructor let libGDX Json write and rebuild entries by
     * reflection.
     */
    static class PurchaseData {
        public String signedData;
        public String signature;

        public PurchaseData() {

        }

        public PurchaseData(String signedData, String signature) {
            this.signedData = signedData;
            this.signature = signature;

        }
    }

    /**
     * Opens a short-lived kryonet client to the purchase port, sends the order with the login, and
     * removes the order from the saved list when the server answers accepted or duplicated.
     * Connecting blocks, so it runs on a new thread with a 4500 ms timeout, and failures post a
     * notification back to the render thread.
     */
    private void sendPurchaseToServer(final String signedData, final String signature) {

        final Client client = new Client(8192, 2048, ClientGS.getSerialization(PurchaseNetwork.packetTypes));
        client.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                if (object instanceof PurchaseNetwork.PacketPurchaseAccepted || object instanceof PurchaseNetwork.PacketPurchaseDuplicated) {
                    L.d("purchase accepted by server");
                    for (PurchaseData data : purchases) {
                        if (data.signature.equals(signature) && data.signedData.equals(signedData)) {
                            purchases.remove(data);
                            break;
                        }
                    }
                    savePurchases();
                    connection.close();
                }
            }

            @Override
            public void disconnected(Connection connection) {
            }
        });
        client.start();
        new Thread(() -> {
            try {
                L.d("connect to purchase server");
                client.connect(4500, ClientGS.SERVER_ADDRESS, ClientGS.PURCHASE_PORT);
                client.sendTCP(new PurchaseNetwork.PacketPurchaseV2(signedData, signature, login));
                L.d("packet sent to purchase server");
            } catch (Exception e) {
                L.d("exception", e);
                Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "server_connection_problem"));
            }
        }).start();
    }

    /**
     * Fills the purchase table with one row per item id and registers each id as a consumable
     * offer. Tapping an item buys it directly, or first shows its drop list when
     * PURCHASABLE_SUB_ITEMS lists it. Items without an icon get an offer but no row.
     */
    private void getPurchasables(Table table, Dialog purchaseDialog, ArrayList<Integer> itemIds) {
        final PurchaseManagerConfig sharedConfig = new PurchaseManagerConfig();
        final ClientItemManager itemManager = scenario.getItemManager();
        for (Integer itemId : itemIds) {
            // Example: item 42 becomes "item.42" on the market that uses dots and "item_42" on the
            // others.
            final String sku = "item" + (ClientGS.MARKET.equals(ClientGS.Market.HUAWEI) ? "." : "_") + itemId;
            sharedConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(sku));
            final Item item = itemManager.createItemById(itemId);
            final FastTextureAtlas.FastAtlasRegion reg = getItemIcon(item);
            if (reg != null) {
                final TextureRegionDrawable drawable = new TextureRegionDrawable(reg);
                final ImageButton imageButton = new ImageButton(drawable);
                final Label titleLabel = new Label(item.getName(), game.getSkin());
                titleLabel.setWrap(true);
                table.add(imageButton).padRight(10);
                Table descriptionTable = new Table();
                descriptionTable.add(titleLabel).width(260);
                if (item.hasParam(CommonItemParam.DESCRIPTION)) {
                    descriptionTable.row().pad(2, 0, 2, 0);
                    final Label description = new Label(item.getParamValue(CommonItemParam.DESCRIPTION).getText(), game.getSkin());
                    description.setColor(Color.LIGHT_GRAY);
                    description.setWrap(true);
                    descriptionTable.add(description).width(260);
                }
                table.add(descriptionTable);
                table.row().pad(4, 0, 4, 2);
                imageButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        if (ClientGS.settings.PURCHASABLE_SUB_ITEMS != null && ClientGS.settings.PURCHASABLE_SUB_ITEMS.containsKey(itemId)) {
                            final Dialog subItems = new Dialog("", game.getSkin());
                            final ImageButton close = new ImageButton(game.getSkin());
                            subItems.getContentTable().add(close).align(Align.right);
                            subItems.getContentTable().row();
                            final Table itemTable = new Table();
                            final ScrollPane scrollPane = new ScrollPane(itemTable, game.getSkin());
                            scrollPane.setVariableSizeKnobs(false);
                            scrollPane.setScrollbarsVisible(true);
                            scrollPane.setFadeScrollBars(false);
                            subItems.getContentTable().add(scrollPane).height(400).prefWidth(450);
                            for (Item subItem : itemManager.getItems(CommonItemParam.DROP)) {
                                // A DROP value has the parent item id followed by level and
                                // percent pairs. For example "42:10:5:20:15" lists this sub-item
                                // under 42 as "LVL: 10 / 5%" and "LVL: 20 / 15%".
                                final String[] vals = subItem.getParamValue(CommonItemParam.DROP).getText().split(":");
                                if (Integer.parseInt(vals[0]) == itemId) {
                                    final FastTextureAtlas.FastAtlasRegion region = getItemIcon(subItem);
                                    StringBuilder description = new StringBuilder();
                                    if (region != null) {
                                        final TextureRegionDrawable sub = new TextureRegionDrawable(region);
                                        final ImageButton btn = new ImageButton(sub);
                                        final StringBuilder drops = new StringBuilder();
                                        for (int i = 1; i + 1 < vals.length; i += 2) {
                                            drops.append("LVL: ");
                                            drops.append(vals[i]);
                                            drops.append("\n");
                                            drops.append(vals[i + 1]);
                                            drops.append("%");
                                            drops.append("\n");
                                        }
                                        itemTable.add(new Label(drops.toString(), game.getSkin())).align(Align.left).padRight(10);
                                        itemTable.add(btn).align(Align.left).padRight(10);
                                        for (String param : ItemDescription.printItemParameters(subItem, game.getNotificationManager())) {
                                            description.append(param).append("\n");
                                        }
                                        final Label titlelabel = new Label(TextUtil.wrapText(subItem.getName(), 15), game.getSkin());
                                        final Label descriptionLabel = new Label(description, game.getSkin());
                                        final Table labelsTable = new Table();
                                        labelsTable.add(titlelabel).align(Align.left);
                                        labelsTable.row().pad(2, 0, 2, 0);
                                        labelsTable.add(descriptionLabel).width(220).align(Align.left);
                                        itemTable.add(labelsTable);
                                        itemTable.row().pad(4, 0, 4, 2);
                                    }
                                }
                            }
                            final ImageButton buy = new ImageButton(game.getSkin(), "buy_button");
                            subItems.getContentTable().row();
                            subItems.getContentTable().add(buy);
                            buy.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    if (game.getPurchaseManager() != null && login.length()>0) {
                                        purchaseDialog.hide();
                                        // Set before the store opens, so the pause caused by
                                        // leaving the app does not disconnect; the purchase
                                        // callbacks reset it.
                                        alreadyPaused = true;
                                        game.getPurchaseManager().purchase(sku);
                                    }
                                }
                            });
                            subItems.show(game.getStage());
                            close.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    subItems.hide();
                                }
                            });
                        } else {
                            if (game.getPurchaseManager() != null && login.length() > 0) {
                                purchaseDialog.hide();
                                alreadyPaused = true;
                                game.getPurchaseManager().purchase(sku);
                            }
                        }
                    }
                });

            }
        }
        if (game.getPurchaseManager() != null) {
            Gdx.app.setLogLevel(Application.LOG_DEBUG);
            installPurchaseManager(sharedConfig);
        }
    }

    /**
     * Icons starting with a digit are indexes into the "items" region set; other icons name a
     * region under "items/".
     */
    private FastTextureAtlas.FastAtlasRegion getItemIcon(Item item) {
        if (Character.isDigit(item.getIcon().charAt(0))) {
            return game.getHudAtlas().findRegion("items", Integer.parseInt(item.getIcon()));
        }
        return game.getHudAtlas().findRegion("items/" + item.getIcon());
    }

    @Override
    public void openPurchaseWindow(final ArrayList<Integer> itemIds) {
        // The stage is fitted to a virtual width of 600 in portrait or 1200 in landscape, with
        // height following the aspect. For example, a 1920x1080 screen gives 1200x675.
        float width = Gdx.graphics.getWidth() < Gdx.graphics.getHeight() ? 600 : 1200;

        float height = Gdx.graphics.getHeight() * width / Gdx.graphics.getWidth();

        game.getStage().setViewport(new FitViewport(width, height));
        game.getStage().getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        final Dialog purchaseDialog = new Dialog("", game.getSkin());
        final ImageButton close = new ImageButton(game.getSkin());
        purchaseDialog.getContentTable().add(close).align(Align.right);
        purchaseDialog.getContentTable().row();
        final Table table = new Table();

        final ScrollPane scrollPane = new ScrollPane(table, game.getSkin());
        scrollPane.setVariableSizeKnobs(false);
        scrollPane.setScrollbarsVisible(true);
        scrollPane.setFadeScrollBars(false);
        purchaseDialog.getContentTable().add(scrollPane).height(400).prefWidth(450);
        getPurchasables(table, purchaseDialog, itemIds);
        purchaseDialog.show(game.getStage());
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                purchaseDialog.hide();
            }
        });
    }

    /**
     * Builds the settings dialog from saved settings. Each control writes its setting immediately
     * and notifies the scenario or effects manager where that applies, so there is no save step.
     */
    @Override
    public void openSettingsWindow() {
        float width = Gdx.graphics.getWidth() < Gdx.graphics.getHeight() ? 600 : 1200;

        float height = Gdx.graphics.getHeight() * width / Gdx.graphics.getWidth();

        game.getStage().setViewport(new FitViewport(width, height));
        game.getStage().getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        final Dialog settingsDialog = new Dialog("", game.getSkin());
        final ImageButton close = new ImageButton(game.getSkin());
        final GdxTextsManager texts = game.getNotificationManager();
        final Skin skin = game.getSkin();
        TextButton changePassword = new TextButton(texts.getString("change_password"), skin);
        Table closeTable = new Table();
        closeTable.add(changePassword).align(Align.left).expandX();
        closeTable.add(close).align(Align.right);
        settingsDialog.getContentTable().add(closeTable).fillX();
        settingsDialog.getContentTable().row();
        final Table table = new Table();
        settingsDialog.getContentTable().add(table);
        final Slider soundsSlider;
        final Slider musicSlider;
        final Slider effectsSlider;
        final Slider iconSlider;

        musicSlider = new Slider(0f, 1f, 0.01f, false, skin);
        soundsSlider = new Slider(0f, 1f, 0.01f, false, skin);
        // Icon size ranges from 32 to 300 in steps of 2; graphic effects step in quarters.
        iconSlider = new Slider(32f, 300f, 2f, false, skin);
        effectsSlider = new Slider(0f, 1f, 0.25f, false, skin);


        CheckBox vibrate = new CheckBox(TextUtil.wrapText(texts.getString("settings_vibrate"), 24), skin);
        CheckBox tapToMove = new CheckBox(TextUtil.wrapText(texts.getString("settings_tap_to_move"), 24), skin);
        CheckBox joystick = new CheckBox(TextUtil.wrapText(texts.getString("settings_joystick"), 24), skin);
        CheckBox fullscreen = new CheckBox(TextUtil.wrapText(texts.getString("fullscreen"), 24), skin);
        CheckBox showFps = new CheckBox(TextUtil.wrapText(texts.getString("show_fps"), 24), skin);
        CheckBox showZoomIcons = new CheckBox(TextUtil.wrapText(texts.getString("show_zoom_icons"), 24), skin);
        CheckBox useAutoTranslations = new CheckBox(TextUtil.wrapText(texts.getString("use_auto_translations"), 24), skin);

        final Label iconSizeLabel = new Label(texts.getString("icon_size"), skin);
        final Label musicLabel = new Label(texts.getString("settings_music"), skin);
        final Label soundLabel = new Label(texts.getString("settings_sounds"), skin);
        final Label effectsLabel = new Label(texts.getString("settings_gfx"), skin);

        soundsSlider.setValue(Float.parseFloat(fileManager.readSetting("sound_volume", "0.7")));
        musicSlider.setValue(Float.parseFloat(fileManager.readSetting("music_volume", "0.7")));
        effectsSlider.setValue(Float.parseFloat(fileManager.readSetting("effects", "1.0")));
        showFps.setChecked(Boolean.parseBoolean(fileManager.readSetting("show_fps", "false")));
        joystick.setChecked(Boolean.parseBoolean(fileManager.readSetting("joystick", "false")));
        vibrate.setChecked(Boolean.parseBoolean(fileManager.readSetting("vibrate", "true")));
        tapToMove.setChecked(Boolean.parseBoolean(fileManager.readSetting("tap_to_move", "true")));
        fullscreen.setChecked(Boolean.parseBoolean(fileManager.readSetting("fullscreen", "false")));
        String iconSizeText = fileManager.readSetting("icon_size", "");

        L.d("read icon size " + iconSizeText);
        V2d iconSize;
        // With no saved icon size, UIHelper is initialized for the screen to get its default.
        if (iconSizeText.equals("")) {
            UIHelper.init(fileManager, new V2d(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), null);
            iconSize = UIHelper.getIconSize();
        } else {
            iconSize = V2d.fromString(iconSizeText);
        }
        iconSlider.setValue(iconSize.getX());
        iconSizeLabel.setText(texts.getString("icon_size") + iconSize.getX());
        musicLabel.setText(texts.getString("settings_music") + ": " + (int) (musicSlider.getValue() * 100) + "%");
        soundLabel.setText(texts.getString("settings_sounds") + ": " + (int) (soundsSlider.getValue() * 100) + "%");
        effectsLabel.setText(texts.getString("settings_effects") + ": " + (int) (effectsSlider.getValue() * 100) + "%");


        Table soundVolumes = new Table();
        soundVolumes.add(soundLabel).align(Align.left).pad(10, 10, 10, 10).prefWidth(200);
        soundVolumes.add(soundsSlider).pad(10, 10, 10, 10);
        soundVolumes.row().pad(10, 10, 10, 10);
        soundVolumes.add(musicLabel).align(Align.left);
        soundVolumes.add(musicSlider);
        soundVolumes.row().pad(10, 10, 10, 10);
        soundVolumes.add(iconSizeLabel).align(Align.left);
        soundVolumes.add(iconSlider);
        soundVolumes.row().pad(10, 10, 10, 10);
        soundVolumes.add(effectsLabel).align(Align.left);
        soundVolumes.add(effectsSlider);

        table.add(soundVolumes).fillX();
        Table checkBoxesTable = new Table();
        table.row();
        table.add(checkBoxesTable).fillX().align(Align.left).expand();
        checkBoxesTable.add(vibrate).align(Align.left).expand();
        checkBoxesTable.row();
        checkBoxesTable.add(tapToMove).align(Align.left);
        checkBoxesTable.row();
        checkBoxesTable.add(joystick).align(Align.left);
        checkBoxesTable.row();
        checkBoxesTable.add(showFps).align(Align.left);
        checkBoxesTable.row();
        checkBoxesTable.add(showZoomIcons).align(Align.left);
        checkBoxesTable.row();
        checkBoxesTable.add(useAutoTranslations).align(Align.left);
        checkBoxesTable.row();

        showZoomIcons.setChecked(Boolean.parseBoolean(fileManager.readSetting("zoom_buttons", "true")));
        showZoomIcons.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("zoom_buttons", Boolean.toString(showZoomIcons.isChecked()));
                if (scenario != null) {
                    scenario.updateSettings();
                }
            }
        });
        useAutoTranslations.setChecked(Boolean.parseBoolean(fileManager.readSetting("auto_translations", "true")));
        useAutoTranslations.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("auto_translations", Boolean.toString(useAutoTranslations.isChecked()));
                if (scenario != null) {
                    scenario.updateSettings();
                }
            }
        });
        if (GS.isOmega()) {
            CheckBox smallChatFont = new CheckBox(TextUtil.wrapText(texts.getString("settings_small_chat_font"), 24), skin);
            smallChatFont.setChecked(Boolean.parseBoolean(fileManager.readSetting("small_chat_font", "false")));
            smallChatFont.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    fileManager.saveSetting("small_chat_font", Boolean.toString(smallChatFont.isChecked()));
                }
            });
            checkBoxesTable.add(smallChatFont).align(Align.left);
        } else {
            CheckBox showHP = new CheckBox(TextUtil.wrapText(texts.getString("settings_show_hp_over_hero"), 24), skin);
            showHP.setChecked(Boolean.parseBoolean(fileManager.readSetting("show_hp_over_hero", "false")));
            showHP.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    fileManager.saveSetting("show_hp_over_hero", Boolean.toString(showHP.isChecked()));
                    if (scenario != null) {
                        scenario.updateSettings();
                    }
                }
            });
            checkBoxesTable.add(showHP).align(Align.left);
        }

        if (Gdx.app.getType() == Application.ApplicationType.Android && !GS.isOmega()) {
            checkBoxesTable.row();
            checkBoxesTable.add(fullscreen).align(Align.left);
        }

        settingsDialog.show(game.getStage());
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                settingsDialog.hide();
            }
        });
        soundsSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("sound_volume", Float.toString(soundsSlider.getValue()));
                soundLabel.setText(texts.getString("settings_sounds") + ": " + (int) (soundsSlider.getValue() * 100) + "%");
                ((GdxEffectsManager) game.getEffectsManager()).setSounds(soundsSlider.getValue());
            }
        });
        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("music_volume", Float.toString(musicSlider.getValue()));
                musicLabel.setText(texts.getString("settings_music") + ": " + (int) (musicSlider.getValue() * 100) + "%");
                ((GdxEffectsManager) game.getEffectsManager()).setMusic(musicSlider.getValue());
            }
        });
        effectsSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("effects", Float.toString(effectsSlider.getValue()));
                effectsLabel.setText(texts.getString("settings_effects") + ": " + (int) (effectsSlider.getValue() * 100) + "%");
            }
        });

        showFps.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("show_fps", Boolean.toString(showFps.isChecked()));
                if (scenario != null) {
                    scenario.updateSettings();
                    sendInitialScreenSize();
                }
            }
        });

        joystick.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("joystick", Boolean.toString(joystick.isChecked()));
                joystickEnabled = joystick.isChecked();
                scenario.updateSettings();
                sendInitialScreenSize();
            }
        });
        vibrate.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("vibrate", Boolean.toString(vibrate.isChecked()));
                ((GdxEffectsManager) game.getEffectsManager()).setVibrate(vibrate.isChecked());
            }
        });

        tapToMove.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                fileManager.saveSetting("tap_to_move", Boolean.toString(tapToMove.isChecked()));
                scenario.updateSettings();
            }
        });
        fullscreen.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.getSystemFunctions().setCutOut(fullscreen.isChecked());
                fileManager.saveSetting("fullscreen", Boolean.toString(fullscreen.isChecked()));
                settingsDialog.hide();
            }
        });
        iconSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final V2d size = new V2d((int) iconSlider.getValue());
                // The size is saved as "x.y" text, the same format read back into a V2d when the
                // dialog opens.
                String iconSize = size.getX() + "." + size.getY();
                fileManager.saveSetting("icon_size", iconSize);
                String label = texts.getString("icon_size") + size.getX();
                iconSizeLabel.setText(label);
                UIHelper.updateIconSize(new V2d(iconSize));
                sendInitialScreenSize();
            }
        });
        changePassword.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                TextField newPassword = new TextField("", skin);
                TextField newPasswordReenter = new TextField("", skin);
                final String login = fileManager.readSetting("login","");
                Dialog changePasswordDialog = new Dialog("", skin) {
                    @Override
                    public void result(Object object) {
                        // Only matching entries are sent, trimmed; the current password and the
                        // saved login identify the account.
                        if (object.equals(true)) {
                            if (newPassword.getText().equals(newPasswordReenter.getText())) {
                                changePassword(login, password, newPassword.getText().trim());
                            } else {
                                game.getNotificationManager().showNotification(game.getStage(), "passwords_dont_match");
                            }
                        }
                    }
                };
                final ImageButton close = new ImageButton(skin);
                changePasswordDialog.getContentTable().pad(6);
                changePasswordDialog.getContentTable().add(close).align(Align.right);
                changePasswordDialog.getContentTable().row();
                changePasswordDialog.getContentTable().add(new Label(texts.getString("password"), skin));
                changePasswordDialog.getContentTable().row();
                changePasswordDialog.getContentTable().add(newPassword).fillX();
                changePasswordDialog.getContentTable().row();
                changePasswordDialog.getContentTable().add(new Label(texts.getString("password_confirm"), skin));
                changePasswordDialog.getContentTable().row();
                changePasswordDialog.getContentTable().add(newPasswordReenter).fillX();
                changePasswordDialog.button(texts.getString("change_password"), true);
                changePasswordDialog.show(game.getStage());
                close.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        changePasswordDialog.hide();
                    }
                });
            }
        });


    }

    /**
     * Sends a password change on a short-lived initial-protocol client from a new thread. On
     * success the new password replaces the saved setting. Results and connection failures post
     * notifications back to the render thread, and the client is stopped either way.
     */
    private void changePassword(final String login, final String password, final String newPassword) {
        final Client clientInitial = new Client(8192, 2048, ClientGS.getSerialization(InitialNetwork.packetTypes));
        clientInitial.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
                    L.d("on register response");
                    if (((InitialNetwork.PacketRegisterUserResponse) object).status == InitialNetwork.RegisterStatus.OK) {
                        L.d("password changed!");
                        game.getFileManager().saveSetting("password", newPassword);
                        Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "password_changed"));
                    } else {
                        Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "password_change_failed"));
                    }
                    clientInitial.stop();
                }
            }
        });
        clientInitial.start();
        new Thread(() -> {
            try {
                clientInitial.connect(4500, ClientGS.SERVER_ADDRESS, ClientGS.SERVER_PORT);
                L.d("send change password " + login);
                clientInitial.sendTCP(new InitialNetwork.PacketChangePassword(login, password, newPassword));
            } catch (IOException e) {
                clientInitial.stop();
                Gdx.app.postRunnable(() -> game.getNotificationManager().showNotification(game.getStage(), "server_connection_problem"));
                e.printStackTrace();
            }
        }).start();

    }
}
