/*
 * Runs one client game session, from login to game end. The constructor schedules a start event.
 * That event logs in to an initial server, which answers with a game server address and queues a
 * connect event. The connect event opens the game connection and sends the login. The network
 * thread only appends received objects to the shared packets queue. A recurring packet event
 * drains that queue through processPacket, which updates the GUI, windows, map, lights and
 * toolbox, then hands the packet to any listener registered for its exact class. onEvent routes
 * input, resize, tick and connection events, using the shared logged, openedWindow and
 * conversation state to decide what a tap or key does.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.entities.Unit;
import com.fenrivo.mmo.client.event.GameEndEvent;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.event.JoystickEvent;
import com.fenrivo.mmo.client.event.ScreenResizeEvent;
import com.fenrivo.mmo.client.event.TextInputEvent;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.ft.FTGUI;
import com.fenrivo.mmo.client.mmorts.MMORTSGUI;
import com.fenrivo.mmo.client.omega.OmegaGUI;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FPS;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.BuildingStorage;
import com.fenrivo.mmo.client.windows.ManageShopWindow;
import com.fenrivo.mmo.client.windows.MonsterDescription;
import com.fenrivo.mmo.client.windows.MultiTradeWindow;
import com.fenrivo.mmo.client.windows.PetSkinChooseWindow;
import com.fenrivo.mmo.client.windows.ShopView;
import com.fenrivo.mmo.client.windows.Window;
import com.fenrivo.mmo.client.windows.WorldMap;
import com.fenrivo.mmo.common.Direction;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.Sentence;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.InitialNetwork;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.ServerAddress;
import com.fenrivo.mmo.common.task.TaskExecutor;
import com.fenrivo.mmo.common.tiles.BigTile;
import com.fenrivo.mmo.common.tiles.TiledBackground;
import com.fenrivo.mmo.common.util.Calculator;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Passed to the GUI, windows, conversations and the entity packet listener as their callback
 * target, and registered in the context as the maker of entity textures.
 */
public class Scenario extends Playable implements ConversationListener, UIWindowListener, EntityViewListener, ContextMenuListener, EntityViewMaker {
    /**
     * Filled from a PacketContexPoint. onEvent offers each tap to these buttons first, and the
     * list is emptied once any of them consumes it.
     */
    private final ArrayList<Button> contextButtons = new ArrayList<>();
    /**
     * Keyed by the unscaled tile position from PacketPointLight, so a later packet for the same
     * position can replace or remove the light it added.
     */
    private final HashMap<V2d, GameLight> lights = new HashMap<>();
    /**
     * Written on the network thread by the game client's listener and emptied on the task thread
     * by the packet event. Vector synchronizes each single call.
     */
    private final Vector<Object> packets = new Vector<>();
    /**
     * Holds one listener per exact packet class. A second registration for a class replaces the
     * first, and subclasses of a registered class do not match.
     */
    private final HashMap<Class, PacketListener> packetListeners = new HashMap<>();
    private final String userLogin;
    private final String userPass;
    private final ServerAddress serverInitialAddress;
    /**
     * Read once at construction. The low-FPS warning in preUpdate depends on it equalling 1, while
     * updateSettings reloads the effects manager without changing this value.
     */
    private final float effectsLevel;
    private final EffectsManager effectsManager;
    private final ClientItemManager itemManager;
    private final GUI gui;
    private final WorldMap worldMap;
    private final MiniMap miniMap;
    private final Toolbox toolbox;
    private final Gravepack gravepack;
    private final ChatManager chatManager;
    private final Icon rightButton;
    private final Icon leftButton;
    private final Icon downButton;
    private final Icon upButton;
    private final Button fireButton;
    private final ArrayList<Icon> grids = new ArrayList<>();
    private final HashMap<V2d, Icon> questPoints = new HashMap<>();
    /**
     * Set to null whenever a new game connection starts and filled again through setHero.
     * setClientSettings and onChooseBuildingPosition use it without a null check.
     */
    private EntityView hero;
    private Client client;
    /**
     * The accessibility-program string sent at login. Every tick compares the current value with
     * it and drops the connection when they differ.
     */
    private String accessibility;
    private Client clientInitial;
    private Icon buildField;
    private Icon tileField;
    private Button okButton;
    private Button cancelButton;
    private EntitiesPacketsListener entitiesPacketsListener;
    private LayerManager layerManager;
    private EntityView currentEntity;
    private TiledBackground tiledBackground;
    /**
     * Held in tile coordinates, not pixels. It is sent with both the validity check and the final
     * build packet.
     */
    private V2d buildPos;
    private int buildEntityId;
    /**
     * Stays V0 until the first resize event. Code that sizes UI checks against V0 so it can defer
     * refreshing until a real size is known.
     */
    private V2d screenSize = ConstantV2d.V0;
    /**
     * Defaults to 1920 and is replaced by the first value of the server client settings.
     */
    private int maxZoomOut = 1920;
    /**
     * Counts preUpdate calls made while FPS is below 25. It is never reset, so slow frames spread
     * over time add up toward the warning threshold.
     */
    private int lowFPSCounter;
    private boolean showFps;
    private FPS fps;
    private Icon shadow;
    private Button endGameButton;
    /**
     * Set once the defeat screen is shown. A later disconnect then adds no second overlay.
     */
    private boolean finished;
    /**
     * Set by zoomTip. The next pinch zoom stores zoom_buttons as false and hides the zoom buttons.
     */
    private boolean firstTimeZoom;
    /**
     * Pixel size of the edit-mode cursor drawn under a tapped tile. setEditMode with Units sets it
     * to V32.
     */
    private V2d editModeSize = ConstantV2d.V64;
    private boolean lowFPSWarningDisplayed;
    private boolean zoomTipDisplayed;
    private ServerAddress serverAddress;
    private boolean moderator;
    private boolean tapToMove;
    private boolean autoTranslations;
    private int capacity;
    /**
     * False until PacketClientSettings arrives, and reset on every map change. Joystick moves,
     * attacks and the disconnected overlay all depend on it.
     */
    private boolean logged;
    /**
     * The single window this class tracks. Opening another window through a packet replaces it,
     * usually after closeForeground.
     */
    private Window openedWindow;
    /**
     * The conversation built most recently. It blocks a new one until it reports itself closed,
     * and closeForeground clears it when it empties the popup layer.
     */
    private Conversation conversation;

    /**
     * Builds the whole session UI from stored settings and queues the start, packet-polling and
     * tick events that drive the rest of the session.
     */
    public Scenario(GameContext ctx, String userLogin, String userPass, ServerAddress serverInitialAddress) {
        super(ctx);
        // Makes getTexture in this class the entity texture source that other parts reach through
        // the context, such as spawn markers in processPacket.
        ctx.setEntityViewMaker(this);
        System.gc();
        // Clears a static flag shared by all entity views, so a context menu left open by an
        // earlier session does not carry over.
        EntityView.contextMenuShown = false;
        this.userLogin = userLogin;
        this.userPass = userPass;
        this.serverInitialAddress = serverInitialAddress;
        layerManager = new LayerManager(ctx);
        String language = ctx.getFilesManager().readSetting("language", "");
        lowFPSWarningDisplayed = Boolean.parseBoolean(ctx.getFilesManager().readSetting("low_fps_warning_displayed", "false"));
        boolean zoomButtons = Boolean.parseBoolean(ctx.getFilesManager().readSetting("zoom_buttons", "true"));
        zoomTipDisplayed = Boolean.parseBoolean(ctx.getFilesManager().readSetting("ZOOM_TIP_DISPLAYED", "false"));
        // The layer manager becomes a child playable of this scenario and is updated along with
        // it.
        playables.add(layerManager);

        // A stored effects value that is not a number makes Float.parseFloat throw, and
        // construction fails.
        effectsLevel = Float.parseFloat(ctx.getFilesManager().readSetting("effects", "1.0"));
        effectsManager = new EffectsManager(ctx, effectsLevel);
        itemManager = new ClientItemManager();
        // Conversation reads items through this static field, so every conversation uses the item
        // manager of the newest Scenario.
        Conversation.itemManager = itemManager;

        // The GUI variant comes from the global game flags, and Omega is checked before FT. Only
        // the Omega GUI receives the language setting.
        if (GS.isOmega()) {
            gui = new OmegaGUI(ctx, layerManager, this, userLogin, language);
        } else if (GS.isFT()) {
            gui = new FTGUI(ctx, layerManager, this, userLogin);
        }else {
            gui = new MMORTSGUI(ctx, layerManager, this, userLogin);
        }

        worldMap = new WorldMap(ctx, this, this);
        miniMap = gui.getMiniMap();
        toolbox = gui.getToolbox();
        gravepack = gui.getGravepack();
        chatManager = gui.getChatManager();

        // The four joystick icons use frames 0 to 3 of the joystick pack. They start at position
        // zero, and onScreenResize places them from the GUI joystick parameters.
        rightButton = new Icon(ctx, new TextureInfo(CommonPack.JOYSTICK, 0), ConstantV2d.V0, false);
        leftButton = new Icon(ctx, new TextureInfo(CommonPack.JOYSTICK, 1), ConstantV2d.V0, false);
        downButton = new Icon(ctx, new TextureInfo(CommonPack.JOYSTICK, 2), ConstantV2d.V0, false);
        upButton = new Icon(ctx, new TextureInfo(CommonPack.JOYSTICK, 3), ConstantV2d.V0, false);

        fireButton = gui.getFireButton();
        fireButton.setClickSound(null);
        // The joystick icons are added here only when the platform reports a joystick.
        // updateSettings adds or removes them later as that report changes.
        if (ctx.getGameListener().isJoystickEnabled()) {
            layerManager.getHudLayer().addPlayable(upButton);
            layerManager.getHudLayer().addPlayable(downButton);
            layerManager.getHudLayer().addPlayable(rightButton);
            layerManager.getHudLayer().addPlayable(leftButton);
        }
        // client is still null at this point, so the settings packet that updateSettings sends is
        // dropped by sendPacket. Settings reach the server after login through setClientSettings.
        updateSettings();
        // Zoom in passes -50. Zoom out passes +50 and does nothing until a map is loaded. Both
        // show the one-time zoom tip.
        gui.getZoomIn().setOnClickListener(() -> {
            ctx.getGameListener().zoom(-50);
            zoomTip();
            return true;
        });
        gui.getZoomOut().setOnClickListener(() -> {
            if (tiledBackground != null) {
                zoomTip();
                ctx.getGameListener().zoom(50);
            }
            return true;
        });
        fireButton.setOnClickListener(() -> {
            attack();
            return true;
        });
        entitiesPacketsListener = new EntitiesPacketsListener(ctx, this, gui, effectsManager, this);
        // The start event runs at once and begins the login. Packet polling first fires after 80,
        // and onEvent then reschedules it at 60. The tick reschedules itself at 60000.
        ctx.getTaskExecutor().addTask(this, GameEvent.startEvent, 0);
        ctx.getTaskExecutor().addTask(this, GameEvent.packetEvent, 80);
        ctx.getTaskExecutor().addTask(this, GameEvent.TickEvent, 60000);
        // Zoom buttons are hidden at startup only when the user turned them off and the zoom tip
        // has already been shown.
        if (!zoomButtons && zoomTipDisplayed)  gui.showZoomButtons(false);
    }



    /**
     * Re-reads the user settings and brings the FPS counter, joystick icons, zoom buttons,
     * effects, tap-to-move and translation flags in line with them. Each toggle checks the current
     * state first, so calling it again adds nothing twice. It finishes by sending the updated
     * flags to the server.
     */
    public void updateSettings() {
        showFps = ctx.getFilesManager().readSetting("show_fps", "false").equals("true");
        if (fps == null && showFps) {
            fps = new FPS(ctx, new V2d());
            layerManager.getHudLayer().addPlayable(fps);
        } else if (fps != null && !showFps) {
            layerManager.getHudLayer().remove(fps);
            fps = null;
        }
        // Presence of upButton in the HUD stands for all four joystick icons, since they are
        // always added and removed together.
        if (ctx.getGameListener().isJoystickEnabled() && !layerManager.getHudLayer().getContainedPlayables().contains(upButton)) {
            layerManager.getHudLayer().addPlayable(upButton);
            layerManager.getHudLayer().addPlayable(downButton);
            layerManager.getHudLayer().addPlayable(rightButton);
            layerManager.getHudLayer().addPlayable(leftButton);
        } else if (!ctx.getGameListener().isJoystickEnabled() && layerManager.getHudLayer().getContainedPlayables().contains(upButton)) {
            layerManager.getHudLayer().remove(upButton);
            layerManager.getHudLayer().remove(downButton);
            layerManager.getHudLayer().remove(rightButton);
            layerManager.getHudLayer().remove(leftButton);
        }
        boolean zoomButtons = Boolean.parseBoolean(ctx.getFilesManager().readSetting("zoom_buttons", "true"));
        // When zoom buttons are off but the zoom tip has not been shown yet, neither branch runs
        // and the buttons keep their current visibility.
        if (!zoomButtons && zoomTipDisplayed) gui.showZoomButtons(false);
        else if (zoomButtons) gui.showZoomButtons(true);
        float effectsVolume = Float.parseFloat(ctx.getFilesManager().readSetting("effects", "1.0"));
        effectsManager.load(effectsVolume);
        tapToMove = Boolean.parseBoolean(ctx.getFilesManager().readSetting("tap_to_move", "true"));
        autoTranslations = Boolean.parseBoolean(ctx.getFilesManager().readSetting("auto_translations", "true"));
        gui.updateSettings(hero);
        // Runs after tapToMove and autoTranslations are re-read, so the server receives the new
        // values.
        sendClientSettings();
    }

    /**
     * On the first zoom through the buttons, persists that the tip was shown, shows the tip once
     * and arms firstTimeZoom. Later calls do nothing.
     */
    public void zoomTip() {
        FilesManager filesManager = ctx.getFilesManager();
        if (filesManager != null && !zoomTipDisplayed) {
            zoomTipDisplayed = true;
            firstTimeZoom = true;
            filesManager.saveSetting("ZOOM_TIP_DISPLAYED", "true");
            ctx.getNotificationsManager().showNotification("ZOOM_TIP_TEXT", ClientGS.NOTIFICATION_LONG_TIME);
        }

    }

    public int getMaxZoomOut() {
        return maxZoomOut;
    }

    /**
     * Opens a short-lived connection to the initial server and sends the protocol version and then
     * the login data. The listener runs on the network thread. On success it stores the game
     * server address, saves the credentials and queues a connect event. On each known error it
     * queues a GameEndEvent with a message key instead.
     */
    private void connectToInitialServer() {
        L.d("connectToInitialServer");
        clientInitial = new Client(32768, 8192, ClientGS.getSerialization(InitialNetwork.packetTypes));
        clientInitial.addListener(new Listener() {
            public void received(Connection connection, Object object) {
                if (object instanceof InitialNetwork.PacketInitialLogged) {
                    L.d("InitialNetwork.InitialPacketLogged");
                    InitialNetwork.PacketInitialLogged packet = (InitialNetwork.PacketInitialLogged) object;
                    serverAddress = packet.serverAddress;
                    worldMap.setMapName(packet.mapName);
                    // The initial connection is closed as soon as the address is known. The game
                    // connection is then opened from the connect event on the task thread, not on
                    // this listener thread.
                    clientInitial.close();
                    TaskExecutor taskExecutor = ctx.getTaskExecutor();
                    if (taskExecutor != null) taskExecutor.addTask(Scenario.this, GameEvent.connectEvent, 0);

                    FilesManager filesManager = ctx.getFilesManager();
                    if (filesManager != null) {
                        filesManager.saveSetting("login", userLogin);
                        filesManager.saveSetting("password", userPass);
                    }
                } else if (object instanceof InitialNetwork.PacketLoginError) {
                    L.d("LOGIN ERROR!");
                    clientInitial.close();
                    ctx.getTaskExecutor().addTask(Scenario.this, new GameEndEvent("no_such_user"), 0);
                } else if(object instanceof InitialNetwork.PacketClientTooOld){
                    clientInitial.close();
                    ctx.getTaskExecutor().addTask(Scenario.this, new GameEndEvent("upgrade_game"), 0);
                } else if (object instanceof InitialNetwork.PacketLoginErrorV2) {
                    InitialNetwork.PacketLoginErrorV2 packet = (InitialNetwork.PacketLoginErrorV2) object;
                    clientInitial.close();
                    ctx.getTaskExecutor().addTask(Scenario.this, new GameEndEvent(packet.message), 0);
                }
            }

            public void disconnected(Connection connection) {
                L.d("initial disconnected");
            }

            @Override
            public void connected(Connection connection) {
                L.d("initial connected");
            }
        });
        // start runs the client's update thread, which must exist before connect can finish the
        // handshake. 4500 is the connect timeout that kryonet reads as milliseconds.
        clientInitial.start();
        try {
            // Stored in a field so the tick handler can later detect a change from the value sent
            // at login.
            accessibility = String.valueOf(ctx.getGameListener().getAccessibilityPrograms());
            clientInitial.connect(4500, serverInitialAddress.address, serverInitialAddress.port);
            clientInitial.sendTCP(new MMONetwork.PacketProtocolVersion(148));

            // Login data goes as a string map. recommendation is added only when non-empty and
            // token only when a messaging token was stored, so the server sees the key only when a
            // value exists.
            HashMap<String, String> data = new HashMap<>();
            data.put("user", userLogin);
            data.put("lang", ctx.getFilesManager().readSetting("language", ""));
            data.put("uid", ctx.getGameListener().getUniqueId());
            data.put("platform", ctx.getGameListener().getPlatform());
            data.put("pass", userPass);
            data.put("vpn", String.valueOf(ctx.getGameListener().getVPNStatus()));
            data.put("accessibility", accessibility);
            data.put("emulator", Boolean.toString(ctx.getGameListener().isEmulator()));
            data.put("version", ClientGS.VERSION);

            String recommendation = ctx.getFilesManager().readSetting("player_recommendation", "");

            if (!recommendation.equals("")) {
                data.put("recommendation", recommendation);
            }

            String messagingToken = ctx.getFilesManager().readSetting("messaging_token", null);
            if (messagingToken != null) data.put("token", messagingToken);

            clientInitial.sendTCP(new InitialNetwork.PacketInitialLoginV4(data));
        } catch (IOException e) {
            e.printStackTrace();
            ctx.getTaskExecutor().addTask(this, new GameEndEvent("server_connection_problem"), 0);
        }
    }

    /**
     * Opens the game-server connection at serverAddress and sends the protocol version and login.
     * It is reached from the connect event, both after the initial login and after every map
     * change. It returns without doing anything if the layer manager, task executor or game
     * listener is gone.
     */
    private void connectToServer() {
        L.d("connectToServer");
        LayerManager layerManager = ctx.getLayerManager();
        TaskExecutor taskExecutor = ctx.getTaskExecutor();
        GameListener gameListener = ctx.getGameListener();
        if (layerManager != null && taskExecutor != null && gameListener != null) {
            // Units and foreground marks from the previous map are dropped, and hero is cleared
            // until the server sends the new one.
            layerManager.getUnitsLayer().clear();
            layerManager.getForegroundLayer().clear();
            hero = null;
            client = new Client(65536, 65536, ClientGS.getSerialization(MMONetwork.packetTypes));
            client.addListener(new Listener() {
                public void received(Connection connection, Object object) {
                    // Only queued here. Processing waits for the next packet event on the task
                    // thread, so packet handlers never touch the UI from the network thread.
                    packets.add(object);
                }

                public void disconnected(Connection connection) {
                    // Disconnects are reported only after login. The map-change path sets logged
                    // to false before stopping the old client, so that planned disconnect shows no
                    // overlay.
                    if (logged) {
                        TaskExecutor taskExecutor = ctx.getTaskExecutor();
                        if (taskExecutor != null) {
                            taskExecutor.addTask(Scenario.this, GameEvent.disconnectedEvent, 0);
                        }
                    }
                }

                @Override
                public void connected(Connection connection) {
                    client.updateReturnTripTime();
                }
            });
            client.start();
            // Errors thrown on the network update thread are sent to analytics as a warning with
            // the full stack trace and are not rethrown.
            client.getUpdateThread().setUncaughtExceptionHandler((thread, throwable) -> {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                String sStackTrace = sw.toString();
                gameListener.getAnalytics().trackError("warning", sStackTrace);
            });

            try {
                L.d("connecting to port:" + serverAddress.port);
                // With USE_UDP the UDP port equals the TCP port. Otherwise -1 tells kryonet to
                // open no UDP channel.
                client.connect(4500, serverAddress.address, serverAddress.port, ClientGS.settings.USE_UDP ? serverAddress.port : -1);
            } catch (IOException e) {
                e.printStackTrace();
                // Unlike the initial login, a failed game connection ends the game directly rather
                // than through a queued event.
                ctx.getGameListener().onEndGame("server_connection_problem");
                return;
            }
            sendPacket(new MMONetwork.PacketProtocolVersion(148));
            sendPacket(new MMONetwork.PacketLoginPacket(userLogin, userPass));
            L.d("LOGIN!!!");
        }
    }

    @Override
    public void registerPacketListener(Class packetClass, PacketListener packetListener) {
        packetListeners.put(packetClass, packetListener);
    }

    @Override
    public void unregisterPacketListener(PacketListener packetListener) {
        while (packetListeners.values().remove(packetListener)) ;
    }

    /**
     * Handles one received packet on the task thread. The first matching type branch runs.
     * Afterwards any listener registered for the packet's exact class also receives it, except
     * when the entity-info branch returns early.
     */
    private void processPacket(Object packet) {
        if (packet instanceof MMONetwork.PacketDropItems) {
            MMONetwork.PacketDropItems packetDropItems = (MMONetwork.PacketDropItems) packet;
            for (int i = 0; i < packetDropItems.items.size(); i++) {
                gravepack.addItem(packetDropItems.items.get(i));
            }
        } else if (packet instanceof MMONetwork.PacketEnterShopV3) {
            MMONetwork.PacketEnterShopV3 packetEnterShopV3 = (MMONetwork.PacketEnterShopV3) packet;

            // A shop opened while another window or popup is showing replaces it rather than
            // stacking on top of it.
            if (isOpenedWindow()) closeForeground();
            openedWindow = new ShopView(ctx, this, this, itemManager, packetEnterShopV3.gold, packetEnterShopV3.backpackItems, packetEnterShopV3.shopItems, packetEnterShopV3.backpackPrices, packetEnterShopV3.shopPrices, packetEnterShopV3.backpackSpace);
        } else if (packet instanceof MMONetwork.PacketConversation) {
            closeForeground();
            MMONetwork.PacketConversation packetConversation = (MMONetwork.PacketConversation) packet;
            // closeForeground clears the conversation reference only when it empties the popup
            // layer. Otherwise showConversation still refuses while the old conversation is open.
            showConversation(ctx, packetConversation.sentences, this);
        } else if (packet instanceof MMONetwork.PacketLogged) {
            L.d("PacketLogged");
            MMONetwork.PacketLogged packetLogged = (MMONetwork.PacketLogged) packet;
            loadMap(packetLogged.mapName);
        } else if (packet instanceof MMONetwork.PacketChangeMap) {
            EntityView.contextMenuShown = false;
            MMONetwork.PacketChangeMap packetChangeMap = (MMONetwork.PacketChangeMap) packet;
            serverAddress = packetChangeMap.serverAddress;
            worldMap.setMapName(packetChangeMap.mapName);
            L.d("PacketChangeMap " + packetChangeMap.mapName);
            logged = false;
            toolbox.clear();
            gravepack.clear();
            closeForeground();
            for (Icon icon : questPoints.values()) {
                ctx.getLayerManager().getForegroundLayer().remove(icon);
            }
            questPoints.clear();
            new Thread(() -> {
                if (client != null) client.stop();
                ctx.getTaskExecutor().addTask(Scenario.this, GameEvent.connectEvent, 0);
            }).start();
        } else if (packet instanceof MMONetwork.PacketChatMsg) {
            MMONetwork.PacketChatMsg packetChatMsg = (MMONetwork.PacketChatMsg) packet;
            chatManager.addMessage(packetChatMsg.id, packetChatMsg.msg, -1);
        } else if (packet instanceof MMONetwork.PacketChatMsgColored) {
            MMONetwork.PacketChatMsgColored packetChatColoredMsg = (MMONetwork.PacketChatMsgColored) packet;
            chatManager.addMessage(packetChatColoredMsg.id, packetChatColoredMsg.msg, packetChatColoredMsg.color);
        } else if (packet instanceof MMONetwork.PacketNotification) {
            MMONetwork.PacketNotification packetNotification = (MMONetwork.PacketNotification) packet;
            String msg = packetNotification.notification;
            // Each space-separated token of the form %ITEM_<id> becomes that item's name. For
            // example, "got %ITEM_12" becomes "got " followed by the name of item 12. The text
            // after the prefix must parse as an integer, or parseInt throws.
            if (packetNotification.notification.contains("%ITEM_")) {
                String tokens[] = packetNotification.notification.split(" ");
                for (int i = 0; i < tokens.length; i++) {
                    if (tokens[i].startsWith("%ITEM_")) {
                        int itemId = Integer.parseInt(tokens[i].replaceFirst("%ITEM_", ""));
                        tokens[i] = itemManager.createItemById(itemId).getName();
                    }
                }
                msg = TextUtil.joinString(tokens);
            }
            ctx.getNotificationsManager().showNotification(msg, ClientGS.NOTIFICATION_LONG_TIME);
        } else if (packet instanceof MMONetwork.PacketAddToolboxItem) {
            MMONetwork.PacketAddToolboxItem packetAddToolboxItem = (MMONetwork.PacketAddToolboxItem) packet;
            toolbox.addItem(packetAddToolboxItem.itemId);
        } else if (packet instanceof MMONetwork.PacketRemoveToolboxItem) {
            MMONetwork.PacketRemoveToolboxItem packetRemoveToolboxItem = (MMONetwork.PacketRemoveToolboxItem) packet;
            toolbox.removeItem(packetRemoveToolboxItem.itemId);
        } else if (packet instanceof MMONetwork.PacketAuthorizationFailed) {
            L.d("PacketAuthorizationFailed");
            ctx.getGameListener().onEndGame("bad_password");
        } else if (packet instanceof MMONetwork.PacketPlayerItemsAndInfo) {
            // The player view opens only when no window is showing and a context-menu command
            // earlier stored a Unit as currentEntity. That entity is then cleared, so one request
            // opens at most one view.
            if (!isOpenedWindow()) {
                if (currentEntity != null && currentEntity instanceof Unit) {
                    MMONetwork.PacketPlayerItemsAndInfo playerItemsAndInfo = (MMONetwork.PacketPlayerItemsAndInfo) packet;
                    gui.openPlayerView(currentEntity, playerItemsAndInfo.items, playerItemsAndInfo.info);
                    currentEntity = null;
                }
            }
        } else if (packet instanceof MMONetwork.PacketAvailableSkills) {
            MMONetwork.PacketAvailableSkills packetAvailableSkills = (MMONetwork.PacketAvailableSkills) packet;
            toolbox.updateSkills(packetAvailableSkills.availableSkills);
        } else if (packet instanceof MMONetwork.PacketSkillsReady) {
            toolbox.setSkillsReady();
        } else if (packet instanceof MMONetwork.PacketUseSkill) {
            MMONetwork.PacketUseSkill packetUseSkill = (MMONetwork.PacketUseSkill) packet;
            toolbox.setUseSkill(packetUseSkill.skillId);
        } else if (packet instanceof MMONetwork.PacketPerkCooldown) {
            MMONetwork.PacketPerkCooldown packetPerkCoolDown = (MMONetwork.PacketPerkCooldown) packet;
            toolbox.setCooldownSkill(packetPerkCoolDown.perkId, packetPerkCoolDown.time);
        } else if (packet instanceof MMONetwork.PacketClanBuildingItems) {
            MMONetwork.PacketClanBuildingItems packetClanBuildingItems = (MMONetwork.PacketClanBuildingItems) packet;
            if (!isOpenedWindow()) {
                // Free backpack space is the capacity minus backpack items that are not entities.
                // For example, capacity 20 with 5 items, 2 of them entities, gives 20 - 3 = 17.
                int currentStorage = getCapacity();
                for (int item : packetClanBuildingItems.backpackItems) {
                    if (!itemManager.createItemById(item).isEntity()) currentStorage--;
                }
                openedWindow = new BuildingStorage(ctx, itemManager, this, this, packetClanBuildingItems.items, packetClanBuildingItems.backpackItems, packetClanBuildingItems.buildingMaxStorage, currentStorage);
            }
        } else if (packet instanceof MMONetwork.PacketValidBuildPositionV2) {
            // A validity answer is ignored while a build field is on screen, so only one placement
            // preview exists at a time.
            if (buildField == null) {
                MMONetwork.PacketValidBuildPositionV2 valid = (MMONetwork.PacketValidBuildPositionV2) packet;
                // Valid placement uses field frame 0 and shows OK 32 pixels left of centre with
                // Cancel 32 pixels right. Invalid placement uses frame 1 and shows only Cancel at
                // the centre.
                int v = valid.valid ? 1 : 0;
                buildPos = valid.adjustedPos;
                // The tile position and size are turned into a pixel centre. With TILE_SIZE 32,
                // position (3,4) and size (2,2), the size is 64x64 and the centre is
                // (96,128)+(32,32)=(128,160).
                V2d size = V2d.mul(valid.size, ClientGS.settings.TILE_SIZE);
                V2d pos = V2d.mul(buildPos, ClientGS.settings.TILE_SIZE);
                pos.add(V2d.div(size, 2));
                buildField = new Icon(ctx, new TextureInfo(CommonPack.BUILD_FIELD, v ^ 1), pos, size, true);
                if (v != 0) {
                    okButton = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 0), V2d.add(pos, new V2d(-32, 0)), true);
                    ctx.getLayerManager().getForegroundLayer().addPlayable(okButton);
                    okButton.setOnClickListener(() -> {
                        removeFieldUI();
                        // The build packet uses buildPos as it stands when OK is pressed, which is
                        // the adjusted position from this same answer.
                        sendPacket(new MMONetwork.PacketClanBuild(buildEntityId, buildPos));
                        return true;
                    });
                }
                cancelButton = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 1), V2d.add(pos, v != 0 ? new V2d(32, 0) : ConstantV2d.V0), true);
                ctx.getLayerManager().getForegroundLayer().addPlayable(cancelButton);
                cancelButton.setOnClickListener(() -> {
                    removeFieldUI();
                    return true;
                });
                ctx.getLayerManager().getForegroundLayer().addPlayable(buildField);
            }
        } else if (packet instanceof MMONetwork.PacketCurrentWeapon) {
            MMONetwork.PacketCurrentWeapon currentWeapon = (MMONetwork.PacketCurrentWeapon) packet;
            // Slot 0 is the main weapon, whose item can set the hero attack sound. Slot 1 only
            // updates the GUI.
            onChangeWeapon(currentWeapon.weaponId, 0);

        } else if (packet instanceof MMONetwork.PacketSecondWeapon) {
            MMONetwork.PacketSecondWeapon secondWeapon = (MMONetwork.PacketSecondWeapon) packet;
            onChangeWeapon(secondWeapon.weaponId, 1);
        } else if (packet instanceof MMONetwork.PacketAvailableSkins) {
            MMONetwork.PacketAvailableSkins availableSkins = (MMONetwork.PacketAvailableSkins) packet;
            closeForeground();
            openedWindow = new PetSkinChooseWindow(ctx, this, availableSkins.skinIds, this);
            // Without a known screen size the refresh is skipped, and the first resize event
            // refreshes the window instead.
            if (!screenSize.equals(ConstantV2d.V0)) openedWindow.refresh();

        } else if (packet instanceof MMONetwork.PacketBackpackCapacity) {
            MMONetwork.PacketBackpackCapacity packetBackpackCapacity = (MMONetwork.PacketBackpackCapacity) packet;
            setCapacity(packetBackpackCapacity.capacity);
            L.d("capacity=" + packetBackpackCapacity.capacity);
        } else if (packet instanceof MMONetwork.PacketMessageNotification) {
            MMONetwork.PacketMessageNotification packetMessageNotification = (MMONetwork.PacketMessageNotification) packet;
            gui.updateMessagesCount(packetMessageNotification.count, isOpenedWindow());
        } else if (packet instanceof MMONetwork.PacketUpdateGround) {
            MMONetwork.PacketUpdateGround packetUpdateGround = (MMONetwork.PacketUpdateGround) packet;
            // Ground and tile updates need a loaded map, since tiledBackground is set only by
            // loadMap.
            tiledBackground.updateBigTile(packetUpdateGround.bigTilePosition, packetUpdateGround.ground);
        } else if (packet instanceof MMONetwork.PacketUpdateTails) {
            MMONetwork.PacketUpdateTails packetUpdateTails = (MMONetwork.PacketUpdateTails) packet;
            tiledBackground.updateBigTile(packetUpdateTails.bigTilePosition, packetUpdateTails.tiles);
        } else if (packet instanceof MMONetwork.PacketUpdateBigTiles) {
            L.d("PacketUpdateBigTails");
            MMONetwork.PacketUpdateBigTiles packetUpdateBigTails = (MMONetwork.PacketUpdateBigTiles) packet;
            for (BigTile bigTile : packetUpdateBigTails.bigTiles) {
                // Each big tile in the batch applies both its tile layer and its ground type.
                tiledBackground.updateBigTile(bigTile.getPosition(), bigTile.getTiles());
                tiledBackground.updateBigTile(bigTile.getPosition(), bigTile.getGroundType());
            }
        } else if (packet instanceof MMONetwork.PacketCurrentAmmo) {
            MMONetwork.PacketCurrentAmmo packetCurrentAmmo = (MMONetwork.PacketCurrentAmmo) packet;
            gui.setAmmoCount(packetCurrentAmmo.count);
        } else if (packet instanceof MMONetwork.PacketPlaySoundFile) {
            MMONetwork.PacketPlaySoundFile playSoundFile = (MMONetwork.PacketPlaySoundFile) packet;
            ctx.getEffectsManager().playSound(playSoundFile.soundName);
        } else if (packet instanceof MMONetwork.PacketContexPoint) {
            MMONetwork.PacketContexPoint contexPoint = (MMONetwork.PacketContexPoint) packet;
            clearContextButtons();
            ArrayList<Integer> buttons = contexPoint.menu;
            V2d screenSize = ctx.getGameListener().getVisibleGameWorld();
            V2d size = new V2d(UIHelper.calculateIconSize(screenSize));
            // Lays the buttons out around the point at a spacing of the icon width divided by
            // 1.0666666. One button sits at the point. Two sit half a spacing left and right, one
            // row down. Three or more fill rows of three at columns -1, 0 and 1. For four buttons
            // and spacing s that gives (-s,0), (0,0), (s,0) and (-s,s).
            int contextIconSize = (int) (size.getX() / 1.0666666);
            int i = 0, j = -1;
            for (int m = 0; m < buttons.size(); m++) {
                V2d pos = new V2d(0, contextIconSize * i);
                if (buttons.size() > 1) {
                    if (buttons.size() == 2) {
                        pos = new V2d(((m == 0) ? -contextIconSize : contextIconSize) / 2, contextIconSize);
                    } else {
                        pos = new V2d(contextIconSize * j, contextIconSize * i);
                        j++;
                        if (j == 2) {
                            i++;
                            j = -1;
                        }
                    }
                }
                final int buttonType = buttons.get(m);
                V2d buttonPos = V2d.add(SpriteModel.toSpriteModelPosition(contexPoint.position), pos);
                Button button = new Button(ctx, new TextureInfo(CommonPack.CONTEXT_BUTTONS, buttonType), buttonPos, true);
                button.setSize(size);
                contextButtons.add(button);
                button.setOnClickListener(() -> {
                    // The command has no entity here, so executeContextMenuCommand sends the map
                    // position from the packet instead of an entity id.
                    executeContextMenuCommand(null, buttonType, contexPoint.position);
                    clearContextButtons();
                    return true;
                });
            }

        } else if (packet instanceof MMONetwork.PacketEditEntity) {
            MMONetwork.PacketEditEntity packetRemoveEntity = (MMONetwork.PacketEditEntity) packet;
            ctx.getGameListener().editParameter(packetRemoveEntity.uniqueId, packetRemoveEntity.size, packetRemoveEntity.param);
        } else if (packet instanceof MMONetwork.PacketEntityInfoV2) {
            MMONetwork.PacketEntityInfoV2 packetEntityInfo = (MMONetwork.PacketEntityInfoV2) packet;
            // When the platform shows the entity itself, the method returns at once, and the
            // packet listener for this class is not called.
            if (ctx.getGameListener().showEntity(packetEntityInfo.id, packetEntityInfo.name, packetEntityInfo.description)) return;
            EntityView entityView = getEntity(packetEntityInfo.id);
            if (entityView instanceof Unit) {
                // A fresh copy of the entity is built and its STOP texture packs are loaded only
                // to draw the icon in the description. Entities that are not Units get no
                // description here.
                Unit unit = (Unit) entityView.create();
                unit.init(effectsManager);
                TextureInfo textureInfo = unit.getTextureInfo(UnitStateDefinitions.STOP);
                for (Pack pack : textureInfo.getPacks()) {
                    ctx.getGameListener().loadEntityPack(unit, pack);
                }
                Icon icon = new Icon(ctx, textureInfo, ConstantV2d.V0, false);
                MonsterDescription monsterDescription = new MonsterDescription(ctx, icon, packetEntityInfo.name, packetEntityInfo.description, packetEntityInfo.category);
                // While the pet skin chooser is open, the description gets a confirm button. It
                // sends a /morph chat command for this entity and closes both windows.
                if (openedWindow instanceof PetSkinChooseWindow) {
                    Button button = new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.UI_CONTROLLS, 0) : new TextureInfo(CommonPack.ACTION_BUTTONS, 4));
                    monsterDescription.addButton(button);
                    button.setOnClickListener(() -> {
                        sendPacket(new MMONetwork.PacketChatMsg("/morph " + packetEntityInfo.id));
                        monsterDescription.close();
                        openedWindow.close();
                        return true;
                    });
                }

            }
        } else if (packet instanceof MMONetwork.PacketClientSettings) {
            MMONetwork.PacketClientSettings packetClientSettings = (MMONetwork.PacketClientSettings) packet;
            setClientSettings(packetClientSettings.settings);
            // logged becomes true only here, after setClientSettings has used the hero, so every
            // logged-gated input waits for these settings.
            logged = true;
        } else if (packet instanceof MMONetwork.PacketMultiTrade) {
            MMONetwork.PacketMultiTrade packetMultiTrade = (MMONetwork.PacketMultiTrade) packet;
            // A window of another kind is closed without treating popups as the end of the close.
            // An open MultiTradeWindow is left in place and not rebuilt.
            if (isOpenedWindow() && !(openedWindow instanceof MultiTradeWindow)) closeForeground(false);
            if (openedWindow == null) {
                openedWindow = new MultiTradeWindow(ctx, packetMultiTrade.player, client, itemManager, packetMultiTrade.playerItems, packetMultiTrade.playerGold, packetMultiTrade.ourItems, packetMultiTrade.ourGold, packetMultiTrade.backpackItems, packetMultiTrade.backpackGold, this, this);
            }

        } else if (packet instanceof MMONetwork.PacketAFKCheck) {
            MMONetwork.PacketAFKCheck packetAFKCheck = (MMONetwork.PacketAFKCheck) packet;
            int seed = packetAFKCheck.seed;
            ArrayList<Sentence> sentences = new ArrayList<>();
            sentences.add(new Sentence(false, ctx.getNotificationsManager().getString("afk_check")));
            // The AFK prompt appears only when nothing else is open and no conversation is
            // running. Its button is moved to a random place, the seed is echoed back, and
            // PacketAFKAnswer with the seed is sent only when the user confirms.
            if (!isOpenedWindow() && showConversation(ctx, sentences, ok -> {
                if (ok) sendPacket(new MMONetwork.PacketAFKAnswer(seed));
            })) {
                conversation.setRandomButtonPosition();
                sendPacket(new MMONetwork.PacketAFKCheck(seed));
            }

        } else if (packet instanceof MMONetwork.PacketOpenTextInput) {
            MMONetwork.PacketOpenTextInput packetOpenTextInput = (MMONetwork.PacketOpenTextInput) packet;
            openMessageInput(packetOpenTextInput.initialText);

        } else if (packet instanceof MMONetwork.PacketPointLight) {
            MMONetwork.PacketPointLight packetPointLight = (MMONetwork.PacketPointLight) packet;
            L.d("PacketPointLight");
            // A colour replaces any light at that tile with one at the pixel position tile times
            // TILE_SIZE. No colour with distance Float.MAX_VALUE removes every light. Any other
            // colourless packet removes the one light at that position.
            if (packetPointLight.color != null) {
                GameLight oldLight = lights.get(packetPointLight.position);
                if (oldLight != null) ctx.getGameListener().removeLight(oldLight);
                V2d p = V2d.mul(packetPointLight.position, ClientGS.settings.TILE_SIZE);
                GameLight newLight = new GameLight(new V2f(p.getX(), p.getY()), packetPointLight.distance, packetPointLight.color);
                lights.put(packetPointLight.position, newLight);
                ctx.getGameListener().addLight(newLight);
            } else if (packetPointLight.distance == Float.MAX_VALUE) {
                ctx.getGameListener().removeLight(null);
                lights.clear();
            } else {
                GameLight oldLight = lights.remove(packetPointLight.position);
                if (oldLight != null) ctx.getGameListener().removeLight(oldLight);
            }
        } else if (packet instanceof MMONetwork.PacketEditMode) {
            MMONetwork.PacketEditMode packetEditMode = (MMONetwork.PacketEditMode) packet;
            ctx.getGameListener().openEditMode(packetEditMode.unitTypes);
        } else if (packet instanceof MMONetwork.PacketActiveElements) {
            // Clearing the foreground also removes quest icons and any build field. The grid is
            // rebuilt at once, and quest icons return through setEditMode with None.
            ctx.getLayerManager().getForegroundLayer().clear();
            grids.clear();
            showGrid();
            MMONetwork.PacketActiveElements packetActiveElements = (MMONetwork.PacketActiveElements) packet;
            ArrayList<String> elements = packetActiveElements.activeElements;
            ArrayList<String> spawns = packetActiveElements.spawns;

            for (String element : elements) {
                // Each element string is split on '/' into a name, a position and a size in tiles.
                // The mark is drawn centred over that area from the texture named mark_ plus the
                // lower-case name.
                String splitedArr[] = element.split("/");
                if (splitedArr.length >= 2) {
                    String name = splitedArr[0];
                    V2d position = V2d.fromString(splitedArr[1]);
                    V2d size = V2d.fromString(splitedArr[2]);
                    position.mul(ClientGS.settings.TILE_SIZE);
                    size.mul(ClientGS.settings.TILE_SIZE);
                    position.add(V2d.div(size, 2));
                    Icon icon = new Icon(ctx, new TextureInfo(TexturePack.getTexture("mark_" + name.toLowerCase(Locale.ENGLISH))), position, size, true);
                    ctx.getLayerManager().getForegroundLayer().addPlayable(icon);
                }
            }
            for (String spawn : spawns) {
                String splitedArr[] = spawn.split("/");
                if (splitedArr.length >= 2) {
                    int unitId = Integer.parseInt(splitedArr[0]);
                    V2d position = V2d.fromString(splitedArr[1]);
                    position.mul(ClientGS.settings.TILE_SIZE);
                    // Spawn marks are shifted by half a big tile in pixels. Each draws a
                    // build-field frame 4 under the unit texture, and units without a texture are
                    // skipped.
                    position.add(ClientGS.settings.BIG_TILE_SIZE / 2 * ClientGS.settings.TILE_SIZE);
                    TextureInfo textureInfo = ctx.getEntityViewMaker().getTexture(unitId);

                    if (textureInfo != null) {
                        Icon icon = new Icon(ctx, textureInfo, position, true);
                        ctx.getLayerManager().getForegroundLayer().addPlayable(new Icon(ctx, new TextureInfo(CommonPack.BUILD_FIELD, 4), position, true));
                        ctx.getLayerManager().getForegroundLayer().addPlayable(icon);
                    }
                }
            }
        } else if (packet instanceof MMONetwork.PacketCommand) {
            MMONetwork.PacketCommand packetCommand = (MMONetwork.PacketCommand) packet;
            // Commands are space-separated words. open opens purchases, colour editors, the review
            // prompt or a named GUI window. translate hands an entity's or item's texts to the
            // platform. link opens tokens[1].
            String tokens[] = packetCommand.cmd.split(" ");
            if (tokens.length > 0) {
                switch (tokens[0]) {
                    case "open":
                        switch (tokens[1]) {
                            case "purchases":
                                ArrayList<Integer> arrayList = new ArrayList<>();
                                for (int i = 2; i < tokens.length; i++) {
                                    arrayList.add(Integer.parseInt(tokens[i]));
                                }
                                ctx.getGameListener().openPurchaseWindow(arrayList);
                                break;
                            case "colors":
                                closeForeground();
                                ctx.getGameListener().editColorMatrix();
                                break;
                            case "rate":
                                ctx.getGameListener().askForReview();
                                break;
                            case "recolor_item":
                                ArrayList<Integer> itemsIds = new ArrayList<>();
                                for (int i = 2; i < tokens.length; i++) {
                                    itemsIds.add(Integer.parseInt(tokens[i]));
                                }
                                closeForeground();
                                ctx.getGameListener().editItemColors(itemsIds);
                                break;
                            case "recolor_name":
                                closeForeground();
                                // The name is taken from the full command text, not from a single
                                // token, so it may contain spaces.
                                String name = packetCommand.cmd.replace("open recolor_name ", "");
                                ctx.getGameListener().editNameColors(name);
                                break;
                            default:
                                if (!isOpenedWindow()) {
                                    closeForeground();
                                    gui.openWindow(tokens[1]);
                                }
                                break;

                        }
                        break;
                    case "translate":
                        switch (tokens[1]) {
                            case "entity":
                                int unitId = Integer.parseInt(tokens[2]);
                                // '+' stands for a space in the entity title and optional
                                // description, since the command itself is split on spaces.
                                String title = tokens[3].replaceAll("\\+", " ");
                                String description = tokens.length > 4 ? tokens[4].replaceAll("\\+", " ") : null;
                                ctx.getGameListener().translateItem(1, unitId, title, description);
                                break;
                            case "item":
                                int itemID = Integer.parseInt(tokens[2]);
                                Item item = itemManager.createItemById(itemID);
                                description = item.hasParam(CommonItemParam.DESCRIPTION) ? item.getParamValue(CommonItemParam.DESCRIPTION).getText() : "";
                                ctx.getGameListener().translateItem(0, itemID, item.getName(), description);
                                break;

                        }

                        break;
                    case "link":
                        ctx.getGameListener().openLink(tokens[1]);
                        break;
                }
            }
        } else if (packet instanceof MMONetwork.PacketQuestPoint) {
            MMONetwork.PacketQuestPoint packetQuestPoint = (MMONetwork.PacketQuestPoint) packet;
            // A negative icon removes the mark at that position. Otherwise any mark already at the
            // position is replaced, so each position holds at most one quest icon.
            if (packetQuestPoint.icon < 0) {
                Icon icon = questPoints.remove(packetQuestPoint.position);
                ctx.getLayerManager().getForegroundLayer().remove(icon);
            } else {
                if (questPoints.containsKey(packetQuestPoint.position)) {
                    Icon icon = questPoints.remove(packetQuestPoint.position);
                    ctx.getLayerManager().getForegroundLayer().remove(icon);
                }
                Icon icon = new Icon(ctx, new TextureInfo(CommonPack.QUEST_ICONS, packetQuestPoint.icon), packetQuestPoint.position);
                questPoints.put(packetQuestPoint.position, icon);
                ctx.getLayerManager().getForegroundLayer().addPlayable(icon);
            }
        } else if (packet instanceof MMONetwork.PacketBuildingInfoV5) {
            MMONetwork.PacketBuildingInfoV5 packetBuildingInfo = (MMONetwork.PacketBuildingInfoV5) packet;

            // A building with a single parameter goes straight to placement. Otherwise the
            // building view opens so the user can choose.
            if (packetBuildingInfo.params.size() == 1) {
                onChooseBuildingPosition(packetBuildingInfo.params.get(0));
            } else {
                gui.openBuildingView(packetBuildingInfo.name, packetBuildingInfo.description, packetBuildingInfo.params, packetBuildingInfo.materials);
            }
        } else if (packet instanceof MMONetwork.PacketManageShop) {
            MMONetwork.PacketManageShop packetManageShop = (MMONetwork.PacketManageShop) packet;
            if (isOpenedWindow()) closeForeground(false);
            openedWindow = new ManageShopWindow(ctx, this, this, itemManager, packetManageShop.availableItems, packetManageShop.storageItems, packetManageShop.freeSpace, packetManageShop.gold, packetManageShop.sellItems, packetManageShop.buyItems);
        } else if (packet instanceof MMONetwork.PacketItemDefinition) {
            MMONetwork.PacketItemDefinition packetItemDefinition = (MMONetwork.PacketItemDefinition) packet;
            itemManager.addItem(packetItemDefinition.definition);
            L.d("item def=" + packetItemDefinition.definition);
        } else if (packet instanceof MMONetwork.PacketShadows) {
            MMONetwork.PacketShadows packetShadows = (MMONetwork.PacketShadows) packet;
            ctx.getGameListener().showShadows(packetShadows.enable);
        }
        // Runs after the built-in handling, so a registered listener sees state this method has
        // already updated.
        if (packetListeners.containsKey(packet.getClass())) {
            packetListeners.get(packet.getClass()).onReceivePacket(packet);
        }
    }

    private void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Reads the server's integer list by index: 0 is the zoom-out limit, 1 the moderator flag (1
     * means true), 2 the hero level, 5 an optional soundtrack index and 6 an optional edit-button
     * flag. The hero must already exist when this arrives.
     */
    private void setClientSettings(ArrayList<Integer> settings) {
        maxZoomOut = settings.get(0);
        moderator = settings.get(1) == 1;
        ctx.getGameListener().zoom(0);
        hero.setLevel(settings.get(2));
        if (settings.size() > 5) {
            int idx = settings.get(5);
            ArrayList<String> tracks = ClientGS.settings.SOUNDTRACKS.get(idx);
            if (tracks != null) {
                L.d("player soundtrack idx " + idx + " tracks=" + tracks);
                // The soundtrack list from the shared settings is shuffled in place before it
                // plays.
                Collections.shuffle(tracks);
                ctx.getEffectsManager().playMusic(tracks);
            }
        }
        gui.showEditButton(settings.size() > 6 && settings.get(6) == 1);
        sendClientSettings();
    }

    /**
     * Builds the server settings string, for example "effects:0.5;tap_to_move;auto_translations",
     * with each flag appended only when it is on.
     */
    private void sendClientSettings() {
        String clientSettings = "effects:" + Float.parseFloat(ctx.getFilesManager().readSetting("effects", "1.0"));
        if (tapToMove) clientSettings += ";tap_to_move";
        if (autoTranslations) clientSettings += ";auto_translations";
        sendPacket(new MMONetwork.PacketServerSettings(clientSettings));
    }

    /**
     * Shows the weapon in slot number, where -1 means the slot is empty. Only slot 0 changes the
     * hero's attack sound, which comes from the item's SOUND parameter or is cleared. The hero
     * state is refreshed so the change shows.
     */
    public void onChangeWeapon(int itemId, int number) {
        if (itemId != -1) {
            Item item = itemManager.createItemById(itemId);

            gui.onChangeWeapon(item, number);
            if (number == 0 && hero != null) {
                if (item.hasParam(CommonItemParam.SOUND)) hero.setCurrentAttackSound(item.getParamValue(CommonItemParam.SOUND).getText());
                else hero.setCurrentAttackSound(null);
            }
        } else {
            gui.onChangeWeapon(null, number);
            if (number == 0 && hero != null) hero.setCurrentAttackSound(null);
        }
        if (hero != null) hero.refreshUnitState();

    }

    private void removeFieldUI() {
        ctx.getLayerManager().getForegroundLayer().remove(buildField);
        ctx.getLayerManager().getForegroundLayer().remove(okButton);
        ctx.getLayerManager().getForegroundLayer().remove(cancelButton);
        // Clearing buildField lets the next validity answer create a fresh preview.
        buildField = null;
    }

    /**
     * Reads a dot-separated map id. The first two parts are the map coordinates and become the id
     * kept afterwards. With five or more parts, parts 3 and 4 give the width and height of a new
     * empty map, and an optional part 5 of no_mini_map hides the minimap. With fewer parts, the
     * tileset asset named by the id is loaded. An x coordinate of 100 or more also hides the
     * minimap.
     */
    private void loadMap(String mapId) {
        System.gc();
        toolbox.close();
        String arr[] = mapId.split("\\.");
        boolean showMiniMap = true;
        mapId = arr[0] + "." + arr[1];
        ctx.getAnalytics().setScreenName(mapId);
        String mapIdParts[] = mapId.split("\\.");
        V2d mapPos = new V2d(Integer.parseInt(mapIdParts[0]), Integer.parseInt(mapIdParts[1]));
        if (mapPos.getX() >= 100) showMiniMap = false;
        // For "3.7.a.40.30" an empty 40x30 map is created and the id becomes "3.7". For "3.7" the
        // file maps/3.7.tileset is read instead.
        if (arr.length >= 5) {
            int width = Integer.parseInt(arr[3]);
            int height = Integer.parseInt(arr[4]);
            tiledBackground = new TiledBackground(new V2d(width, height), ClientGS.settings.TILE_SIZE, ClientGS.settings.BIG_TILE_SIZE);
            if (arr.length >= 6 && arr[5].equals("no_mini_map")) showMiniMap = false;
            L.d("create map=" + mapId + " size=" + width + "." + height);
        } else {
            try {
                tiledBackground = readTiledBackgroundLevel(mapId);
                L.d("load map=" + mapId);
            } catch (IOException e) {
                e.printStackTrace();
                ctx.getGameListener().onEndGame(null);
                return;
            }
        }
        ctx.getGameListener().registerTiledBackground(tiledBackground);
        // The minimap size is the map's tile size multiplied by big-tile pixels and divided by
        // TILE_SIZE, on each axis.
        int mapX=tiledBackground.getMapTilesSize().getX()*tiledBackground.getBigTilePixelsSize()/ClientGS.settings.TILE_SIZE;
        int mapY=tiledBackground.getMapTilesSize().getY()*tiledBackground.getBigTilePixelsSize()/ClientGS.settings.TILE_SIZE;
        miniMap.init(new V2d(mapX, mapY), mapId, showMiniMap, gui.getMiniMapBorder());
        if (!screenSize.equals(ConstantV2d.V0)) miniMap.update();
        // Entities and lights belong to the map that was just replaced, so both are cleared after
        // the new background is registered.
        entitiesPacketsListener.clearEntities();
        ctx.getGameListener().removeLight(null);
        lights.clear();
    }

    /**
     * Handles queued game events and input on the task thread. After release the layer manager is
     * null, so every event is swallowed. Events with no branch of their own, and joystick events
     * before login, fall through to the layer manager.
     */
    public boolean onEvent(Event event) {
        if (layerManager == null) return true;
        if (event.getEventType() == GameEvent.PACKET_RECEIVED) {
            // Drains the whole queue in arrival order. The packet event then reschedules itself at
            // 60, which keeps polling for as long as the session runs.
            while (!packets.isEmpty()) {
                processPacket(packets.remove(0));
            }
            ctx.getTaskExecutor().addTask(this, GameEvent.packetEvent, 60);
            return true;
        } else if (event.getEventType() == GameEvent.SCREEN_RESIZE) {
            onScreenResize((ScreenResizeEvent) event);
            return true;
        } else if (event.getEventType() == 5) {
            // Event 5 closes the top window or popup first. Only when nothing was open does it
            // close the connection and end the game.
            if (!closeForeground()) {
                if (client != null) {
                    L.d("key back, close");
                    client.close();
                }
                ctx.getGameListener().onEndGame(null);
            }
            return true;
        } else if (event.getEventType() == GameEvent.JOYSTICK) {
            if (logged) {
                Direction direction = ((JoystickEvent) event).getDirection();
                sendPacket(new MMONetwork.PacketMoveHero(direction));
                return true;
            }
        } else if (event.getEventType() == 18) {
            // Event 18 removes the on-screen joystick icons when a joystick is enabled, and
            // attacks once logged in.
            if (ctx.getGameListener().isJoystickEnabled()) {
                layerManager.getHudLayer().remove(upButton);
                layerManager.getHudLayer().remove(downButton);
                layerManager.getHudLayer().remove(rightButton);
                layerManager.getHudLayer().remove(leftButton);
            }
            if (logged) attack();
            return true;
        } else if (event.getEventType() == GameEvent.TEXT_INPUT) {
            TextInputEvent inputEvent = (TextInputEvent) event;
            String message = inputEvent.getText();
            ctx.getGameListener().hideTextInput();
            if (layerManager != null) {
                // Empty text is dropped, but the text input is still hidden.
                if (message.length() > 0) inputEvent.getListener().onTextEntered(message);
                gui.hideTextInput();
            }
            return true;
        } else if (event.getEventType() == GameEvent.GAME_END) {
            GameEndEvent endGameEvent = (GameEndEvent) event;
            ctx.getGameListener().onEndGame(endGameEvent.getMessage());
        } else if (event.getEventType() == GameEvent.START) {
            connectToInitialServer();
            return true;
        } else if (event.getEventType() == GameEvent.CONNECT_EVENT) {
            connectToServer();
            return true;
        } else if (event.getEventType() == GameEvent.DISCONNECTED_EVENT) {
            // The disconnected overlay is a full-screen shadow plus a tappable message that ends
            // the game. It is skipped once the defeat screen has been shown.
            if (!finished) {
                V2d middle = V2d.div(screenSize, 2);
                shadow = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), middle, V2d.add(screenSize, 4), false);
                Button textTexture = new Button(ctx, new TextureInfo(CommonPack.DISCONNECTED, 0), middle, false);
                textTexture.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(2.0));
                ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
                ctx.getLayerManager().getPopupLayer().addPlayable(textTexture);
                textTexture.setOnClickListener(() -> {
                    ctx.getGameListener().onEndGame(null);
                    return true;
                });
            }

        } else if (event.getEventType() == 4) {
            UIEvent uiEvent = (UIEvent) event;
            if (openedWindow != null) openedWindow.fling(uiEvent.getPosition(), uiEvent.getScreenShiftOffset());
            else gui.fling(uiEvent.getPosition(), uiEvent.getScreenShiftOffset());

        } else if (event.getEventType() == 0) {
            // Tap handling goes in this order: context buttons, edit-mode cursor, layers and open
            // windows or popups, build placement, then tap-to-move. The first step that handles
            // the tap ends the event.
            for (int i = 0; i < getContextButtons().size(); i++) {
                if (getContextButtons().get(i).onEvent(event)) {
                    clearContextButtons();
                    return true;
                }
            }
            if (ctx.getGameListener().getEditMode().equals(EditMode.Tiles) || ctx.getGameListener().getEditMode().equals(EditMode.Units)) {
                clearContextButtons();
                // The tap becomes a tile position, is copied for the inspect command, and is
                // turned back into pixels offset by half the cursor size. With integer V2d values,
                // TILE_SIZE 32 and a 64x64 cursor, a tap at (100,70) gives tile (3,2) and a cursor
                // centre at (128,96).
                V2d v = ((UIEvent) event).getShiftedPosition();
                v.div(ClientGS.settings.TILE_SIZE);
                V2d v1 = new V2d(v);
                v.mul(ClientGS.settings.TILE_SIZE);
                v.add(V2d.div(editModeSize, 2));

                if (tileField != null) {
                    ctx.getLayerManager().getForegroundLayer().remove(tileField);
                }
                tileField = new Icon(ctx, new TextureInfo(CommonPack.BUILD_FIELD, 0), v, editModeSize, true);

                ctx.getLayerManager().getForegroundLayer().addPlayable(tileField);
                if (ctx.getGameListener().getEditMode().equals(EditMode.Units)) {
                    sendPacket(new MMONetwork.PacketChatMsg("/inspect " + v1));
                }
                return true;
            }
            if (layerManager.onEvent(event) || layerManager.getPopupLayer().isVisible() || layerManager.getWindowLayer().isVisible()) {
                return true;
            }

            clearContextButtons();

            // While a build preview is shown, a tap on the map picks a new build tile and asks the
            // server to check it, instead of moving the hero.
            if (buildField != null) {
                removeFieldUI();
                buildPos = ((UIEvent) event).getShiftedPosition();
                buildPos.div(ClientGS.settings.TILE_SIZE);
                sendPacket(new MMONetwork.PacketCheckValidBuildPosition(buildEntityId, buildPos));
                return true;
            } else if (tapToMove) {
                UIEvent uiEvent = (UIEvent) event;
                V2d clicked = uiEvent.getPosition();
                // Taps in the bottom margin reserved by the GUI never move the hero.
                if (clicked.getY() < screenSize.getY() - gui.getMargin()) {
                    if (!GS.isOmega() && ctx.getGameListener().isJoystickEnabled()) {
                        ArrayList<V2d> joystickSizes = gui.getJoystickParameters();
                        // Joystick parameter 0 is a size, 1 is the up-button position and 3 is the
                        // right-button position. A tap left of right.x plus size.x and above up.y
                        // plus size.y counts as a joystick tap and is swallowed.
                        if (joystickSizes != null &&
                                clicked.getX() < joystickSizes.get(3).getX() + joystickSizes.get(0).getX() &&
                                clicked.getY() < joystickSizes.get(1).getY() + joystickSizes.get(0).getY())
                            return true;
                    }
                    V2d position = uiEvent.getShiftedPosition();
                    position.div(ClientGS.settings.TILE_SIZE);
                    if (client != null) sendPacket(new MMONetwork.PacketClickedMapPoint(position));
                }
            }
            return true;
        } else if (event.getEventType() == GameEvent.TICK) {
            // A change in running accessibility programs since login drops the connection, and the
            // disconnect then shows the overlay. The check repeats every 60000.
            String currentAccessibility = String.valueOf(ctx.getGameListener().getAccessibilityPrograms());
            if (!TextUtil.equals(accessibility, currentAccessibility)) {
                disconnect();
            }
            ctx.getTaskExecutor().addTask(this, GameEvent.TickEvent, 60000);
        }
        return layerManager.onEvent(event);
    }

    public void setEditModeSize(V2d editModeSize) {
        this.editModeSize = editModeSize;
        L.d("set edit mode size=" + editModeSize.toString());
    }

    /**
     * Switches map editing mode and removes the old grid first in every mode. None restores normal
     * play: foreground cleared, fire button and toolbox back, server told, quest icons re-added.
     * Tiles hides fire and toolbox and shows the grid. Units sets a 32 by 32 cursor and shows the
     * grid.
     */
    public void setEditMode(EditMode editMode) {
        for (Icon icon : grids) {
            ctx.getLayerManager().getForegroundLayer().remove(icon);
        }
        grids.clear();
        L.d("set edit mode=" + editMode.toString());
        if (editMode.equals(EditMode.None)) {
            if (tileField != null) ctx.getLayerManager().getForegroundLayer().remove(tileField);
            ctx.getLayerManager().getForegroundLayer().clear();
            layerManager.getHudLayer().addPlayable(fireButton);
            toolbox.setVisible(true);
            sendPacket(new MMONetwork.PacketEditMode());
            for (Icon icon : questPoints.values()) {
                ctx.getLayerManager().getForegroundLayer().addPlayable(icon);
            }
        } else if (editMode.equals(EditMode.Tiles)) {
            layerManager.getHudLayer().remove(fireButton);
            toolbox.close();
            showGrid();
            toolbox.setVisible(false);
        } else if (editMode.equals(EditMode.Units)) {
            setEditModeSize(ConstantV2d.V32);
            showGrid();
            toolbox.setVisible(false);
        }
    }

    /**
     * Draws one grid icon per big tile, sized to one big tile and centred on it. It needs a loaded
     * map. For a map two big tiles wide and one high, two icons are drawn.
     */
    private void showGrid() {
        V2d middle = new V2d(tiledBackground.getBigTilePixelsSize());
        for (int i = 0; i < tiledBackground.getMapPixelSize().getX(); i += tiledBackground.getBigTilePixelsSize()) {
            for (int j = 0; j < tiledBackground.getMapPixelSize().getY(); j += tiledBackground.getBigTilePixelsSize()) {
                Icon icon = new Icon(ctx, new TextureInfo(CommonPack.BUILD_FIELD, 2), new V2d(ClientGS.settings.BIG_TILE_SIZE / 2 * ClientGS.settings.TILE_SIZE + i, ClientGS.settings.BIG_TILE_SIZE / 2 * ClientGS.settings.TILE_SIZE + j), true);
                icon.getSpriteModel().setRequestedSize(middle);
                grids.add(icon);
                ctx.getLayerManager().getForegroundLayer().addPlayable(icon);
            }
        }
    }

    /**
     * Re-lays out the whole UI for a new size. Popups are cleared every time. The open window,
     * conversation, GUI, chat and gravepack are resized. The FPS counter is rebuilt, and the
     * joystick icons move to the GUI's joystick parameters 1 to 4 (up, down, right, left).
     */
    private void onScreenResize(ScreenResizeEvent event) {
        L.d("screen resize " + event.getSize());
        screenSize = event.getSize();
        ctx.getLayerManager().setScreenSize(event.getSize());
        ctx.getLayerManager().getPopupLayer().clear();
        if (openedWindow != null) {
            openedWindow.refresh();
        }
        if (conversation != null) {
            conversation.screenResized(screenSize);
        }
        if (showFps) {
            if (fps != null) {
                layerManager.getHudLayer().remove(fps);
            }
            fps = new FPS(ctx, new V2d());
            layerManager.getHudLayer().addPlayable(fps);
            fps.getSpriteModel().setPosition(new V2d(UIHelper.getIconSize().getX() * 0.1, UIHelper.getIconSize().getX() * 0.4));
        }
        V2d size = UIHelper.getIconSize();
        rightButton.getSpriteModel().setRequestedSize(size);
        leftButton.getSpriteModel().setRequestedSize(size);
        downButton.getSpriteModel().setRequestedSize(size);
        upButton.getSpriteModel().setRequestedSize(size);
        gui.resize(screenSize);
        chatManager.setScreenSize(event.getSize());
        gravepack.setScreenSize(screenSize);
        // Only the defeat overlay is re-centred here. The popup clear above has already removed
        // whatever popups were on screen.
        if (shadow != null && endGameButton != null) {
            V2d middle = V2d.div(screenSize, 2);
            shadow.setPosition(middle);
            endGameButton.setPosition(middle);
            shadow.getSpriteModel().setRequestedSize(V2d.add(screenSize, 4));
        }
        ArrayList<V2d> joystickParams = gui.getJoystickParameters();
        upButton.setPosition(joystickParams.get(1));
        downButton.setPosition(joystickParams.get(2));
        rightButton.setPosition(joystickParams.get(3));
        leftButton.setPosition(joystickParams.get(4));
        // The platform receives the same joystick parameters for its own input handling.
        // onWindowOpened sets them to null while a window is open.
        ctx.getGameListener().setUserInputParameters(joystickParams);
        toolbox.show();
        if (miniMap != null && tiledBackground != null) {
            miniMap.update();
        }
    }

    private void attack() {
        if (logged) {
            sendPacket(new MMONetwork.PacketAttackHero());
        }
    }


    /**
     * Ends the session. Both clients are stopped on a background thread, and local state is
     * released at once. The null layer manager makes onEvent ignore all later events.
     */
    public void release() {
        L.d("scenario release");
        new Thread(() -> {
            if (client != null) client.stop();
            if (clientInitial != null) clientInitial.stop();
        }).start();
        layerManager.release();
        layerManager = null;
        entitiesPacketsListener.release();
        entitiesPacketsListener = null;
        packetListeners.clear();
    }

    /**
     * Shows the defeat screen once. finished also suppresses the later disconnected overlay, and
     * tapping the button ends the game.
     */
    private void showEndGame() {
        if (!finished) {
            toolbox.close();
            finished = true;
            V2d middle = V2d.div(screenSize, 2);
            shadow = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), middle, V2d.add(screenSize, 4), false);
            endGameButton = new Button(ctx, new TextureInfo(CommonPack.DEFEATED, 0), middle);
            endGameButton.setSize(UIHelper.getScaledIconSize(4.0));
            endGameButton.setOnClickListener(() -> {
                ctx.getGameListener().onEndGame(null);
                return true;
            });
            layerManager.getPopupLayer().addPlayable(shadow);
            layerManager.getPopupLayer().addPlayable(endGameButton);
        }
    }


    public LayerManager getLayerManager() {
        return layerManager;
    }

    private TiledBackground readTiledBackgroundLevel(String hash) throws IOException {

        // Reads the map from the asset maps/<id>.tileset.
        InputStream inputStream = ctx.getFilesManager().openAssetsInputStream("maps/" + hash + ".tileset");
        TiledBackground tiledBackground = TiledBackground.readTiledBackground(inputStream, ClientGS.settings.TILE_SIZE, ClientGS.settings.BIG_TILE_SIZE);
        IOUtil.closeQuietly(inputStream);
        return tiledBackground;
    }

    /**
     * Default listener for server-started conversations. It reports a confirmed or cancelled end
     * back to the server.
     */
    public void onConversationEnd(boolean ok) {
        if (ok) {
            sendPacket(new MMONetwork.PacketConversationFinished());
        } else {
            sendPacket(new MMONetwork.PacketConversationCancelled());
        }
    }

    /**
     * Shows the low-FPS tip once ever, and only at full effects, after 120 calls that found FPS
     * below 25. The flag is saved, so later sessions skip the check.
     */
    public void preUpdate() {
        if (!lowFPSWarningDisplayed && effectsLevel == 1) {
            if (ctx.getGameListener().getFPS() < 25) {
                if (++lowFPSCounter == 120) {
                    ctx.getNotificationsManager().showNotification("low_fps", ClientGS.NOTIFICATION_LONG_TIME);
                    ctx.getFilesManager().saveSetting("low_fps_warning_displayed", "true");
                    lowFPSWarningDisplayed = true;
                }
            }
        }
        if (fps != null) {
            fps.countFPS();
        }
    }

    public void onWindowClosed() {
        L.d("onWindowClosed");
        // Input parameters are restored from the GUI after onWindowOpened cleared them, and the
        // hero state is refreshed.
        ctx.getGameListener().setUserInputParameters(gui.getJoystickParameters());
        openedWindow = null;
        gui.onWindowClosed();
        if (hero != null) hero.refreshUnitState();
    }

    public void onWindowOpened() {
        ctx.getGameListener().setUserInputParameters(null);
        gui.onWindowOpened();
    }

    /**
     * Counts any playable in the window or popup layer as an open window, including conversations
     * and overlays.
     */
    private boolean isOpenedWindow() {
        return ctx.getLayerManager().getWindowLayer().getContainedPlayables().size() > 0 || ctx.getLayerManager().getPopupLayer().getContainedPlayables().size() > 0;
    }

    public boolean closeForeground() {
        return closeForeground(true);
    }

    /**
     * Closes one level of foreground UI and reports whether anything was closed. Popups come
     * first. With popups true, clearing them ends the call. With false, it goes on to the GUI and
     * then openedWindow, and it returns false if only popups were cleared.
     */
    private boolean closeForeground(boolean popups) {
        if (!ctx.getLayerManager().getPopupLayer().getContainedPlayables().isEmpty()) {
            ctx.getLayerManager().getPopupLayer().clear();
            onWindowClosed();
            conversation = null;
            if (popups) return true;
        }
        if (gui.close()) return true;
        if (openedWindow != null) {
            openedWindow.close();
            openedWindow = null;
            return true;
        }
        return false;
    }

    /**
     * Starts placing a building near the hero and asks the server whether that tile is valid. The
     * answer creates the preview.
     */
    public void onChooseBuildingPosition(int entityId) {
        closeForeground();
        buildEntityId = entityId;
        V2d middle = V2d.div(screenSize, 2);
        // x and y are the hero position minus half the screen, and adding middle gives the hero
        // position back. For a hero at (400,300) on an 800x600 screen this gives (0,0) + (400,300)
        // = (400,300), which is then converted to model coordinates.
        float x = hero.getSpriteModel().getPosition().getX() - screenSize.getX() / 2.0F;
        float y = hero.getSpriteModel().getPosition().getY() - screenSize.getY() / 2.0F;
        buildPos = SpriteModel.fromSpriteModelPosition(V2d.add(new V2d(x, y), middle));
        sendPacket(new MMONetwork.PacketCheckValidBuildPosition(buildEntityId, buildPos));
    }

    /**
     * Near means a straight-line distance below 20 in the units of the hero position.
     */
    public boolean isNearHero(V2d buildPos) {
        if (hero != null) {
            double distance = Calculator.calcDistance(hero.getPosition(), buildPos);
            if (distance < 20) return true;
        }

        return false;
    }

    private boolean isTalking() {
        return conversation != null && !conversation.isClosed();
    }

    /**
     * Returns false without building anything while the current conversation is open. A refused
     * AFK check therefore sends no reply.
     */
    public boolean showConversation(GameContext ctx, ArrayList<Sentence> sentences, ConversationListener conversationListener) {
        if (!isTalking()) {
            conversation = new Conversation(ctx, sentences, conversationListener);
            return true;
        }
        return false;
    }

    public V2d getMapPixelSize() {
        return tiledBackground.getMapPixelSize();
    }

    /**
     * Packets are sent over TCP. Before the game connection exists they are dropped.
     */
    public void sendPacket(Object packet) {
        if (client != null) client.sendTCP(packet);
    }

    /**
     * Opens chat input, unlimited for moderators. A few slash commands are handled locally:
     * /disconnect closes the connection, /gc runs garbage collection, /ss toggles screenshot mode,
     * and /ms does the same for one login only and also raises the zoom limit. Any other non-empty
     * text is sent as chat.
     */
    public void openMessageInput(String initialText) {
        ctx.getGameListener().showTextInput(moderator ? TextInputType.UNLIMITED_TEXT : TextInputType.TEXT, text -> {
            gui.hideTextInput();
            if (client != null && text.length() > 0) {
                if (text.startsWith("/disconnect")) {
                    client.close();
                } else if (text.startsWith("/gc")) {
                    System.gc();
                } else if (text.startsWith("/ss")) {
                    // showEditButton receives the screenshot flag before it is toggled, so the
                    // edit button is shown when screenshot mode turns off.
                    gui.showEditButton(ClientGS.SCREENSHOTS);
                    ClientGS.SCREENSHOTS = !ClientGS.SCREENSHOTS;
                    gui.getChatManager().clear();
                } else if (text.startsWith("/ms") && userLogin.equals("sampleuser")) {
                    gui.showEditButton(ClientGS.SCREENSHOTS);
                    ClientGS.SCREENSHOTS = !ClientGS.SCREENSHOTS;
                    ClientGS.MAP_SCREENSHOT = !ClientGS.MAP_SCREENSHOT;
                    gui.getChatManager().clear();
                    maxZoomOut = 20000;
                } else {
                    sendPacket(new MMONetwork.PacketChatMsg(text));
                }
            }
        }, "", initialText == null ? "" : initialText);
    }

    /**
     * The cast assumes the hero was set through setHero, which accepts only Units.
     */
    public Unit getHero() {
        return (Unit) hero;
    }

    /**
     * A null hero means the player's unit is gone. The connection is stopped on a background
     * thread, and the defeat screen is shown.
     */
    public void setHero(Unit hero) {
        if (hero != null) {
            this.hero = hero;
            hero.hideLabel(true);
            gui.setHero(this.hero);
        } else {
            new Thread(() -> {
                if (client != null) client.stop();
            }).start();
            showEndGame();
        }

    }

    public void openMessageNotification() {
        sendPacket(new MMONetwork.PacketMessageNotification());
    }


    public ClientItemManager getItemManager() {
        return itemManager;
    }

    public EntityView getEntity(int id) {
        return entitiesPacketsListener.getEntityById(id);
    }

    public int getMargin() {
        return gui.getMargin();
    }

    public void setCurrentEntity(EntityView entityView) {
        this.currentEntity = entityView;
    }

    private void clearContextButtons() {
        contextButtons.clear();
    }


    public ArrayList<Button> getContextButtons() {
        return contextButtons;
    }

    public void getContextMenu(EntityView entityView) {
        sendPacket(new MMONetwork.PacketGetContextMenu(entityView.getUniqueId()));
    }

    /**
     * Entry point for context-menu picks on an entity. It stores the entity so a later
     * PacketPlayerItemsAndInfo can open its player view.
     */
    @Override
    public void execute(EntityView entityView, int command) {
        setCurrentEntity(entityView);
        executeContextMenuCommand(entityView, command, null);


    }

    /**
     * Looks the command up in the context-menu table. No entry sends it straight away, by entity
     * id when there is an entity and by map position otherwise. ask first shows a confirmation, as
     * a conversation in normal play or a platform dialog in edit mode. chat opens text input with
     * %PLAYER replaced by the entity's id with spaces as '+'. Other entry kinds do nothing.
     */
    private void executeContextMenuCommand(EntityView entityView, int command, V2d position) {
        ArrayList<String> contextParams = ClientGS.settings.CONTEXT_MENU_COMMANDS.get(command);
        if (contextParams != null) {
            switch (contextParams.get(0)) {
                case "ask":
                    ArrayList<Sentence> sentences = new ArrayList<>();
                    String question = ctx.getNotificationsManager().getString(contextParams.get(1));
                    sentences.add(new Sentence(false, question));
                    ConversationListener listener = ok -> {
                        if (ok) {
                            if (entityView != null)
                                sendPacket(new MMONetwork.PacketFollowerCommandV2(entityView.getUniqueId(), command));
                            else sendPacket(new MMONetwork.PacketFollowerCommand(position, command));
                        }
                    };
                    if (ctx.getGameListener().getEditMode() == EditMode.None) showConversation(ctx, sentences, listener);
                    else ctx.getGameListener().confirmDialog( question, listener);
                    break;
                case "chat":
                    String label = contextParams.size() > 1 ? ctx.getNotificationsManager().getString(contextParams.get(1)) : "";
                    String title = contextParams.size() > 2 ? ctx.getNotificationsManager().getString(contextParams.get(2)) : "";
                    if (entityView != null) label = label.replace("%PLAYER", entityView.getUId().replaceAll(" ", "+"));
                    ctx.getGameListener().showTextInput(moderator ? TextInputType.UNLIMITED_TEXT : TextInputType.TEXT, text -> sendPacket(new MMONetwork.PacketChatMsg(text)), title, label);
                    break;
            }
        } else {
            if (entityView != null)
                sendPacket(new MMONetwork.PacketFollowerCommandV2(entityView.getUniqueId(), command));
            else sendPacket(new MMONetwork.PacketFollowerCommand(position, command));
        }
    }

    /**
     * Builds a throwaway copy of the entity and returns its STOP texture with all packs loaded.
     * When the entity has an animation, the first '&'-separated part adds its pack, or supplies
     * the whole texture if there is none. An unknown id returns null and reports the current stack
     * to analytics.
     */
    public TextureInfo getTexture(int unitId) {

        EntityView entityView = getEntity(unitId);
        if (entityView != null) {
            EntityView entity = entityView.create();
            entity.init(effectsManager);
            TextureInfo textureInfo = entity.getTextureInfo(UnitStateDefinitions.STOP);
            if (textureInfo != null) {
                for (Pack pack : textureInfo.getPacks()) {
                    ctx.getGameListener().loadEntityPack(entity, pack);
                }
                String animation = entity.getAnimation();
                if (animation != null) {
                    String arr[] = animation.split("&");
                    if (arr.length > 0) {
                        Icon icon = effectsManager.createAnimation(arr[0], null);
                        if (icon != null) {
                            textureInfo.getPacks().add(icon.getSpriteModel().getTextureInfo().getPack());
                            ctx.getGameListener().loadEntityPack(null, icon.getSpriteModel().getTextureInfo().getPack());
                        }
                    }

                }
            } else {
                String animation = entity.getAnimation();
                if (animation != null) {
                    String arr[] = animation.split("&");
                    if (arr.length > 0) {
                        Icon icon = effectsManager.createAnimation(arr[0], null);
                        if (icon != null) {
                            textureInfo = icon.getSpriteModel().getTextureInfo();
                            ctx.getGameListener().loadEntityPack(null, textureInfo.getPack());
                        }
                    }

                }
            }
            return textureInfo;
        }
        L.d("no texture for " + unitId);

        StringBuilder builder = new StringBuilder();
        builder.append("no texture for " + unitId + "\n");
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            builder.append(e.toString());
            builder.append("\n");
        }
        ctx.getGameListener().getAnalytics().trackError("warning", builder.toString());
        return null;
    }

    /**
     * Closing fires the client's disconnected callback, which shows the overlay when logged in.
     */
    public void disconnect() {
        L.d("force disconnect");
        if (client != null) client.close();
    }

    public void showWorldMap() {
        // The world map becomes openedWindow, so closeForeground and flings reach it.
        openedWindow = worldMap;
        worldMap.showWorldMap();
    }

    /**
     * With nothing open, a pinch zooms the view. The first pinch after the zoom tip saves
     * zoom_buttons as false and hides the buttons. With a window or popup open, the pinch becomes
     * a horizontal fling of zoom times 100, so 0.2 flings by (20,0).
     */
    public void gestureZoom(float zoom, float y, int x1, int y1) {
        if (!isOpenedWindow()) {
            ctx.getGameListener().zoom(zoom);
            if (firstTimeZoom) {
                firstTimeZoom = false;
                FilesManager filesManager = ctx.getFilesManager();
                if (filesManager != null) {
                    filesManager.saveSetting("zoom_buttons", "false");
                    gui.showZoomButtons(false);
                }
            }
        } else {
            if (openedWindow != null) openedWindow.fling(new V2d(zoom * 100, 0), new V2d(x1, y1));
            else gui.fling(new V2d(zoom * 100, 0), new V2d(x1, y1));
        }

    }

    public EffectsManager getEffectsManager() {
        return effectsManager;
    }

    /**
     * Keyboard shortcuts. '-' or '_' zoom out and '=' or '+' zoom in through the buttons. 'm' and
     * 'i' open the map and inventory or close what is open. 'f' and space fire. '1' to '6'
     * activate toolbox slots 0 to 5.
     */
    public void keyTyped(char character) {
        switch (character) {
            case '-':
            case '_':
                gui.getZoomOut().click();
                break;
            case '=':
            case '+':
                gui.getZoomIn().click();
                break;
            case 'm':
                if (!isOpenedWindow()) {
                    showWorldMap();
                } else {
                    closeForeground();
                }
                break;
            case 'i':
                if (!isOpenedWindow()) {
                    gui.openWindow("inventory");
                } else {
                    closeForeground();
                }
                break;
            case 'f':
            case ' ':
                fireButton.click();
                break;
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
                gui.getToolbox().activate(character - '1');
                break;

        }
    }
}
