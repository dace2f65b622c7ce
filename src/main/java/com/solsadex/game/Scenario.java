/*
 * Runs the client side of an online game session: the constructor picks a GUI variant, loads
 * entity prototypes, skills, items and settings, wires the on-screen buttons and schedules the
 * first events on the task executor. After that, onEvent drives everything: one event type logs in
 * through an initial server, whose reply supplies the game server address and map name and
 * schedules the connection made by connectToServer. Packets from the game server are only appended
 * to the shared packets vector on the network thread; a recurring packet event drains that vector
 * on the executor and hands each packet to processPacket, which updates entities, the mini map,
 * windows and the world map. Open windows are tracked through the layer manager's
 * show-only-user-layer flag, which onWindowOpened and onWindowClosed toggle and which
 * closeForeground unwinds one window per call in a fixed priority order.
 */
package com.solsadex.game;

import com.belteza.mmo.network.InitialNetwork;
import com.belteza.mmo.network.MMONetwork;
import com.fenrivo.mmo.common.network.ServerAddress;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.pelnonor.commons.AnimationsManager;
import com.pelnonor.commons.ContextMenuListener;
import com.pelnonor.commons.Conversation;
import com.pelnonor.commons.ConversationListener;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.Gravepack;
import com.pelnonor.commons.MonsterDescription;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.ShopView;
import com.pelnonor.commons.Tutorial;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.commons.UnitsViewLoader;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MapType;
import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerksLoader;
import com.pelnonor.logic.RpgFactors;
import com.fenrivo.mmo.common.Sentence;
import com.pelnonor.logic.SoundDefinitions;
import com.pelnonor.logic.UnitStateDefinitions;
import com.pelnonor.logic.WorkType;
import com.solsadex.game.alpha.AlphaGUI;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.GameEvent;
import com.solsadex.game.event.JoystickEvent;
import com.solsadex.game.event.ScreenResizeEvent;
import com.solsadex.game.event.SpellEndEvent;
import com.solsadex.game.event.TextInputEvent;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.ft.FTGUI;
import com.solsadex.game.map2d.impl.GameMap;
import com.solsadex.game.model.EventReceiver;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.model.entities.Chest;
import com.solsadex.game.model.entities.NotImplementedEntityView;
import com.solsadex.game.model.entities.Unit;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FPS;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.MiniMap;
import com.solsadex.game.omega.OmegaGUI;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.RandomGenerator;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.layer.IsometricLayer;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.model.impl.PositionModifier;
import com.solsadex.game.view.texture.Direction;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Scenario extends Playable implements ConversationListener,
		UIWindowListener, EntityViewListener, ContextMenuListener,
		EntityViewMaker {

	/**
	 * Holds the layer manager's show-only-user-layer flag from preUpdate until postUpdate restores
	 * it, so the flag is cleared only for the span between those two calls.
	 */
	private boolean onlyUserLayer;

	/**
	 * Passed with LONG_CLICK_TIME to setUserInputParameters whenever the screen is resized or a
	 * window opens or closes.
	 */
	private static final int MOVING_MINIMUM_RANGE = 60;

	/**
	 * Static and not final: the constructor lowers it to 500 for every non-FT build, and that
	 * value then stays in place for any later Scenario in the same process.
	 */
	private static int LONG_CLICK_TIME = 2000;

	private TiledBackground tiledBackground;

	/**
	 * Stays V2d.V0 until the first full screen resize; the pet skin window compares against V0 to
	 * decide whether a layout refresh is possible yet.
	 */
	private V2d screenSize = V2d.V0;

	/**
	 * Set only by mini-map-only resize events; loadMap applies it to a newly loaded map, so a
	 * resize that arrives before the map is loaded is not lost.
	 */
	private V2d mapScreenSize;

	private String mapName;

	private Button endGameButton;

	private MapType mapType;

	/**
	 * Positions of map labels placed on the currently shown world map, used to push a second label
	 * at an equal position down; hideWorldMap empties it.
	 */
	private ArrayList<V2d> worldMapPoints = new ArrayList<V2d>();

	/**
	 * Side in pixels of the square world map, the smaller screen dimension, computed in
	 * showWorldMap; getMapPosition and the point-of-interest layout divide it into map cells, so
	 * it is 0 until the world map is first shown.
	 */
	private int mapSize;

	private Icon shadow;

	private Button worldMap;

	private PetSkinChooseWindow petSkinChooseWindow;

	/**
	 * Quest text by quest id; whether it is empty decides if the GUI's quest log indicator is on.
	 */
	private HashMap<Integer, String> questLog = new HashMap<Integer, String>();

	private BuildingStorage buildingStorage;

	private TileChooseWindow tileChooseWindow;

	private boolean questLogOpened;

	/**
	 * Live entities keyed by the server's unique id; loadMap empties it, and create packets for
	 * the new map fill it again.
	 */
	private HashMap<Integer, EntityView> entities = new HashMap<Integer, EntityView>();

	/**
	 * Written by the KryoNet listener thread and drained on the task executor; Vector synchronizes
	 * each add and remove call between the two.
	 */
	private Vector<Object> packets = new Vector<Object>();

	/**
	 * At most one extra handler per packet class, looked up by the packet's exact runtime class
	 * after the built-in handling in processPacket.
	 */
	private HashMap<Class, PacketListener> packetListeners = new HashMap<Class, PacketListener>();

	private Client client;

	private Conversation conversation;

	/**
	 * Zoom-out limit in pixels for the long side of the visible map; the first value of the
	 * server's client settings replaces the 1920 default.
	 */
	private int maxZoomOut = 1920;

	/**
	 * Set when the full-screen advert reports loaded; until then the defeat button shown by
	 * showEndGame ignores clicks.
	 */
	private boolean fullScreenAddLoaded;

	private ShopView openedShop;

	private ArrayList<Button> contextButtons = new ArrayList<Button>();

	private Icon mapGrid;

	private TradeWindow tradeWindow;

	private MultiTradeWindow multiTradeWindow;

	private ItemsForSold itemsForSold;

	private boolean tapToMove = true;

	private Playable waitIcon;

	/**
	 * Map names sent by the server; in FT-style builds each one gets a cloud icon on the world
	 * map.
	 */
	private ArrayList<String> cloudedMaps = new ArrayList<String>();

	/**
	 * Filled from clouds.list only in FT builds; a clouded map without an entry is drawn with
	 * cloud variant 0.
	 */
	private HashMap<String, Integer> cloudVariants = new HashMap<String, Integer>();

	/**
	 * 0 selects the textures "worldmap" and "worldmap_grid"; a positive id is appended to both
	 * names.
	 */
	private int worldmapId = 0;

	/**
	 * Map coordinates that getMapPosition subtracts before scaling, so this map sits at the world
	 * map's base offset.
	 */
	private V2d worldmapPos = new V2d();

	private Button fireButton;

	private Icon rightButton;

	private Icon leftButton;

	private Icon downButton;

	private Icon upButton;

	private ServerAddress serverAddress;

	/**
	 * Entity id of the building being placed; 4030 and 4031 snap to a coarser grid in
	 * adjustBuildPos.
	 */
	private int buildEntityId;

	/**
	 * Build position in tile units after adjustBuildPos; sent with every position check and with
	 * the final build request.
	 */
	private V2d buildPos;

	private Button okButton;

	private Button cancelButton;

	/**
	 * Non-null while a build preview is shown; while it is set, a tap on the map moves the preview
	 * instead of moving the hero.
	 */
	private Icon buildField;

	private GUI gui;

	/**
	 * The entity whose create packet carried minimap type -2; cleared by connectToServer so the
	 * next map's hero can take its place.
	 */
	private EntityView hero;

	/**
	 * Set once by showEndGame; stops a second defeat screen and suppresses the disconnected
	 * overlay after defeat.
	 */
	private boolean finished;

	private boolean showFps;

	private FPS fps;

	private ClanClientInfo clanInfo;

	private String userLogin;

	private String userPass;

	private Client clientInitial;

	private ServerAddress serverInitialAddress;

	private LayerManager layerManager;

	private int level;

	private HashMap<Integer, Perk> perks;

	private BuildingDescription buildingsDescription;

	/**
	 * Entity the player last acted on through execute or setCurrentEntity; the trade window takes
	 * its name, and a player-items packet opens a view of it and then clears it.
	 */
	private EntityView currentEntity;

	private AnimationsManager animationsManager;

	private int currentMana;

	private int maxMana;

	private ItemManager itemManager;

	private MiniMap miniMap;

	private Toolbox toolbox;

	private Gravepack gravepack;

	private ChatManager chatManager;

	/**
	 * Prototype views by entity id, loaded from entities.list; create packets clone these instead
	 * of building views from scratch.
	 */
	private HashMap<Integer, EntityView> entityById;

	private Tutorial tutorial;

	/**
	 * True from loadMap until a map change; attack, joystick movement and disconnect handling are
	 * ignored while it is false.
	 */
	private boolean logged;

	/**
	 * Everything that needs no network is set up here; the connection starts later from events
	 * queued at the end of this constructor, once the executor runs them.
	 */
	public Scenario(GameContext ctx, final String login, String password,
			ServerAddress serverInitialAddress) {
		super(ctx);
		// LogicGS has to be initialized first because every isFT, isAlpha and isAlphaOrOmega check
		// below reads it.
		LogicGS.init(this.ctx.getFilesManager());
		ctx.setEntityViewMaker(this);

		System.gc();

		// FT builds keep the default long-click time and death time; the other builds choose Alpha
		// or Omega GUI and shorten both.
		if (LogicGS.isFT()) {
			gui = new FTGUI();
		} else {
			if (LogicGS.isAlpha()) {
				gui = new AlphaGUI();
			} else {
				gui = new OmegaGUI();
			}

			LONG_CLICK_TIME = 500;

			GS.DEATH_TIME = 15000;

			// Writes a default screen_size of 200 only when the setting is empty, so a value
			// chosen earlier is kept.
			if (this.ctx.getFilesManager().readSetting(
					"screen_size", "").equals("")) {
				this.ctx.getFilesManager().saveSetting(
						"screen_size",
						String.valueOf(200));
			}
		}

		// The same reader variable serves clouds.list and entities.list; each block closes it in
		// its own finally.
		BufferedReader br = null;

		if (LogicGS.isFT()) {
			try {
				br = new BufferedReader(new InputStreamReader(ctx
						.getFilesManager().openAssetsInputStream("clouds.list")));
				while (true) {
					String strLine = br.readLine();
					if (strLine == null)
						break;

					// Each clouds.list line is a map name and an integer variant separated by one
					// space, e.g. "3.2 1" maps "3.2" to variant 1.
					String[] s = strLine.split(" ");

					cloudVariants.put(s[0], Integer.parseInt(s[1]));
				}
			} catch (IOException e) {
				e.printStackTrace();
				L.error(Object.class, "exception clouds ", e);
			} finally {
				IOUtil.closeQuietly(br);
			}
		}
		// Static flag shared by all entity views, reset so a context menu state from an earlier
		// session does not block menus now.
		EntityView.contextMenuShown = false;

		RpgFactors.init();

		clanInfo = new ClanClientInfo(login);

		userLogin = login;
		userPass = password;
		this.serverInitialAddress = serverInitialAddress;

		// Heap limit in whole megabytes for bug reports, e.g. 268435456 bytes divided by 1048576
		// gives 256.
		long maxHeapSizeInMB = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		ctx.getGameListener().putCustomDataForBugReport("login", login);
		ctx.getGameListener().putCustomDataForBugReport("heap_size",
				String.valueOf(maxHeapSizeInMB));

		layerManager = new LayerManager(this.ctx);
		String lang = this.ctx.getFilesManager().readSetting(
				"language", "");

		// Skills, buildings and items all load with the same language setting, which defaults to
		// an empty string.
		perks = PerksLoader.loadSkills(this.ctx.getFilesManager(), lang);

		tapToMove = Boolean.valueOf(this.ctx.getFilesManager().readSetting(
				"tap_to_move", "true"));
		buildingsDescription = new BuildingDescription(this.ctx, lang);

		// Adds the layer manager to this Playable's own list of playables.
		playables.add(layerManager);

		animationsManager = new AnimationsManager(this.ctx);

		itemManager = new ItemManager(this.ctx.getFilesManager(), lang);

		// Conversation reads the item manager through a static field, so every conversation shares
		// this one instance.
		Conversation.itemManager = itemManager;

		// gui.init must run before the getters below, which hand out the mini map, toolbox,
		// gravepack and chat manager it creates.
		gui.init(this.ctx, layerManager, this);

		miniMap = gui.getMiniMap();
		toolbox = gui.getToolbox();
		gravepack = gui.getGravepack();
		chatManager = gui.getChatManager();

		// Every id in entities.list ends up in entityById; a class that fails to load still gets a
		// NotImplementedEntityView under its id, while an exception outside the inner try, such as
		// a non-numeric id, stops reading the remaining lines.
		entityById = new HashMap<Integer, EntityView>();
		try {
			br = new BufferedReader(new InputStreamReader(this.ctx
					.getFilesManager().openAssetsInputStream("entities.list")));
			while (true) {
				String strLine = br.readLine();
				if (strLine == null)
					break;

				String[] line = strLine.split(" ");

				EntityView entity = null;

				try {
					// Each line of entities.list is "id className [fields...]". A class name
					// without a dot is taken from com.solsadex.game.model.entities, and the class needs
					// a constructor taking only a GameContext.
					String className = line[1];

					if (!line[1].contains(".")) {
						className = "com.solsadex.game.model.entities." + className;
					}

					// Reflection with the GameContext constructor; any failure is caught just
					// below and leaves entity null.
					entity = (EntityView) Class.forName(className)
							.getConstructor(GameContext.class)
							.newInstance(this.ctx);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The fallback view gets no context menu listener and no data from the line; only
				// a loaded class gets both.
				if (entity == null) {
					entity = new NotImplementedEntityView(this.ctx);
				} else {
					entity.setContextMenuListener(this);

					UnitsViewLoader.loadLine(entity, line);
				}

				// The id is parsed after the view is built, so a bad id throws to the outer catch
				// and the view is not stored.
				int id = Integer.parseInt(line[0]);
				entity.setId(id);
				entityById.put(id, entity);
			}
		} catch (Exception e) {
			L.error(this, "Error loading entities", e);
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(br);
		}

		// Texture indices 0 to 3 of the joystick pack give right, left, down and up; positions are
		// set later in onScreenResize from the GUI's joystick parameters.
		rightButton = new Icon(this.ctx, new TextureInfo(
				SpecificPack.JOYSTICK, 0), V2d.V0, false);
		leftButton = new Icon(this.ctx, new TextureInfo(
				SpecificPack.JOYSTICK, 1), V2d.V0, false);
		downButton = new Icon(this.ctx, new TextureInfo(
				SpecificPack.JOYSTICK, 2), V2d.V0, false);
		upButton = new Icon(this.ctx, new TextureInfo(SpecificPack.JOYSTICK,
				3), V2d.V0, false);
		// The fire button comes from the GUI and is always added, while the four arrows join the
		// user layer only when the platform reports a joystick.
		fireButton = gui.getFireButton();
		fireButton.setClickSound(null);

		if (this.ctx.getGameListener().isJoystickEnabled()) {
			layerManager.getUserLayer().addPlayable(upButton);
			layerManager.getUserLayer().addPlayable(downButton);
			layerManager.getUserLayer().addPlayable(rightButton);
			layerManager.getUserLayer().addPlayable(leftButton);
		}
		layerManager.getUserLayer().addPlayable(fireButton);

		// FPS counter only when the show_fps setting is exactly "true"; preUpdate counts frames
		// only while fps is non-null.
		showFps = this.ctx.getFilesManager().readSetting("show_fps", "false").equals("true");

		if (showFps) {
			fps = new FPS(this.ctx, new V2d());
			layerManager.getUserLayer().addPlayable(fps);
		}

		// Each button listener reports handled only when no window is open and no conversation is
		// running; the mini map also needs a known map name, because showWorldMap looks up its
		// position.
		miniMap.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				boolean handled = false;
				if (!layerManager.isShowOnlyUserLayer() && !isTalking()
						&& mapName != null) {
					showWorldMap();
					handled = true;
				}
				return handled;
			}
		});

		// zoom(-50) zooms in and zoom(50) out, in steps of 50.
		gui.getZoomIn().setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				boolean handled = false;
				if (!layerManager.isShowOnlyUserLayer() && !isTalking()) {
					Scenario.this.ctx.getGameListener().zoom(-50);
					handled = true;
				}
				return handled;
			}
		});
		// Zooming out stops once the long side of the visible map exceeds maxZoomOut: with a limit
		// of 1920, an 1800x1000 view still zooms, 2000x1100 does not, and a square view never does
		// since neither strict comparison holds.
		gui.getZoomOut().setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				boolean handled = false;
				if (!layerManager.isShowOnlyUserLayer() && !isTalking()) {
					if (tiledBackground != null) {
						V2d screenSize = tiledBackground.getScreenSize();

						if ((screenSize.getX() > screenSize.getY() && tiledBackground
								.getScreenSize().getX() <= maxZoomOut)
								|| (screenSize.getX() < screenSize.getY() && tiledBackground
										.getScreenSize().getY() <= maxZoomOut)) {
							Scenario.this.ctx.getGameListener().zoom(50);
						}
					}
					handled = true;
				}
				return handled;
			}
		});

		fireButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				boolean handled = false;
				if (!layerManager.isShowOnlyUserLayer() && !isTalking()) {
					attack();
					handled = true;
				}
				return handled;
			}
		});

		// Schedules the start event at once and the first packet drain after 80; each drain then
		// schedules the next one after 60 in onEvent.
		this.ctx.getTaskExecutor().addTask(this, Event.startEvent, 0);
		this.ctx.getTaskExecutor()
				.addTask(this, GameEvent.packetEvent, 80);

		// setAdvertVisible(true) does nothing while the hero is near the bottom or a window is
		// open.
		setAdvertVisible(true);
	}

	/**
	 * Builds the world map window on the user layer: a full-screen shadow, the square map texture,
	 * clouds, a border on the current map and a click toggle for a grid; PacketShowOnTheMap adds
	 * labels and icons only while this map is shown.
	 */
	protected void showWorldMap() {
		// Called first so the world map counts as an open window for isOpenedWindow,
		// closeForeground and the other UI guards.
		onWindowOpened();

		// Sends the chat command "/friends" only when a game connection exists.
		if (client != null) {
			client.sendTCP(new MMONetwork.PacketChatMsg("/friends"));
		}

		V2d center = V2d.div(screenSize, 2);

		int height = screenSize.getY();
		int width = screenSize.getX();

		// The map is square and fits the smaller screen side, e.g. a 1280x720 screen gives mapSize
		// 720.
		if (width < height) {
			mapSize = width;
		} else {
			mapSize = height;
		}

		// Alpha and Omega textures are 896 pixels square, the others 1024; the grid texture below
		// uses the same naming and sizes.
		TexturePack texture = TexturePack.getTexture("worldmap"
				+ (worldmapId > 0 ? worldmapId : ""),
				LogicGS.isAlphaOrOmega() ? new V2d(896, 896) : new V2d(1024,
						1024));

		worldMap = new Button(ctx, new TextureInfo(texture), center);
		worldMap.getSpriteModel().setShiftable(false);
		// Shadow index 7 covers the screen plus 4 pixels and is added before the map.
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7),
				center, V2d.add(screenSize, 4), false);
		layerManager.getUserLayer().addPlayable(shadow);

		layerManager.getUserLayer().addPlayable(worldMap);

		worldMap.getSpriteModel().setRequestedSize(new V2d(mapSize, mapSize));

		// Each cloud is a quarter of the map side and sits at its map's position, which
		// getMapPosition computes from mapSize set above.
		if (!LogicGS.isAlphaOrOmega()) {
			for (String cloudMap : cloudedMaps) {
				int cloudVariant = 0;

				if (cloudVariants.containsKey(cloudMap)) {
					cloudVariant = cloudVariants.get(cloudMap);
				}

				Icon cloud = new Icon(ctx, new TextureInfo(SpecificPack.CLOUD,
						cloudVariant), V2d.V0, false);
				cloud.getSpriteModel().setRequestedSize(new V2d(mapSize / 4));
				V2d pos = getMapPosition(cloudMap);
				cloud.setPosition(pos);
				worldMap.add(cloud);
			}
		}

		// getMapPosition returns null for x coordinates of 100 or more, so such maps get no
		// border.
		V2d pos = getMapPosition(mapName);
		if (pos != null) {
			Icon border = new Icon(ctx, new TextureInfo(LogicGS
					.isAlphaOrOmega() ? OmegaPack.MAP_BORDER
					: SpecificPack.MAP_BORDER, 1), V2d.V0, false);

			// The border matches one map cell: a seventh of mapSize for Alpha and Omega, an eighth
			// otherwise.
			if (LogicGS.isAlphaOrOmega()) {
				border.getSpriteModel().setRequestedSize(
						new V2d((int) (mapSize / 7.0)));
			} else {
				border.getSpriteModel().setRequestedSize(
						new V2d((int) (mapSize / 8.0)));
			}

			border.setPosition(pos);
			worldMap.add(border);
		}
		// Each click on the map adds or removes the grid; the grid is inserted at index 0 of the
		// map's contained playables and is sized to the map.
		worldMap.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				if (mapGrid == null) {
					TexturePack texture = TexturePack.getTexture("worldmap_grid"
							+ (worldmapId > 0 ? worldmapId : ""),
							LogicGS.isAlphaOrOmega() ? new V2d(896, 896)
									: new V2d(1024, 1024));

					mapGrid = new Icon(ctx, new TextureInfo(texture), V2d.V0);
					mapGrid.getSpriteModel().setRequestedSize(
							worldMap.getSpriteModel().getRequestedSize());
					mapGrid.getSpriteModel().setShiftable(false);
					worldMap.getContainedPlayables().add(0, mapGrid);
				} else {
					worldMap.getContainedPlayables().remove(mapGrid);
					mapGrid = null;
				}

				return true;
			}
		});
	}

	/**
	 * Turns a map name of the form "x.y" into a pixel offset on the world map, or null when x is
	 * 100 or more; mapSize must already be set. Non-Alpha example: mapSize 720 gives chunkSize 90
	 * and a base of (-135, 45); with worldmapPos (0, 0), "3.2" adds (270, 180) and yields (135,
	 * 225).
	 */
	private V2d getMapPosition(String mapName) {
		String[] coords = mapName.split("\\.");
		V2d pos = new V2d(Integer.valueOf(coords[0]),
				Integer.valueOf(coords[1]));

		V2d v2d = null;
		// Names need at least two dot-separated integers; x at or above 100 skips all placement
		// and returns null.
		if (pos.getX() < 100) {
			int chunkSize;

			// Alpha and Omega split the map into 7 cells per side and start at (-4, -2) cells; the
			// others use 8 cells and start at (-1.5, 0.5) cells.
			if (LogicGS.isAlphaOrOmega()) {
				chunkSize = mapSize / 7;
			} else {
				chunkSize = mapSize / 8;
			}

			if (LogicGS.isAlphaOrOmega()) {
				v2d = new V2d(-4 * chunkSize, -2 * chunkSize);
			} else {
				v2d = new V2d(-1.5 * chunkSize, 0.5 * chunkSize);
			}

			v2d.add((pos.getX() - worldmapPos.getX()) * chunkSize,
					(pos.getY() - worldmapPos.getY()) * chunkSize);
		}
		return v2d;
	}

	/**
	 * Logs in through the initial server, whose reply gives the game server address and map name;
	 * login errors and outdated clients save an error message and end the game.
	 */
	private void connectToInitialServer() {
		L.d(this, "connectToInitialServer");

		// KryoNet client with a 32 KB write buffer and an 8192-byte object buffer; classes must be
		// registered before connecting.
		clientInitial = new Client(32 * 1024, 8192);
		InitialNetwork.register(clientInitial);

		// These callbacks run on KryoNet's update thread and act directly rather than going
		// through the packets queue.
		clientInitial.addListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				if (object instanceof InitialNetwork.PacketInitialLogged) {
					L.d(this, "InitialNetwork.InitialPacketLogged");
					InitialNetwork.PacketInitialLogged packet = (InitialNetwork.PacketInitialLogged) object;

					// Address and map name are stored before the connect event is queued, because
					// connectToServer reads serverAddress.
					serverAddress = packet.serverAddress;
					mapName = packet.mapName;

					clientInitial.close();

					TaskExecutor taskExecutor = ctx.getTaskExecutor();
					if (taskExecutor != null) {
						taskExecutor.addTask(Scenario.this,
								GameEvent.connectEvent, 0);
					}

					// FB_SHARED and player_recommendation are cleared after a successful login, so
					// each is sent with only one login.
					FilesManager fm = ctx.getFilesManager();

					if (fm != null) {
						fm.saveSetting("FB_SHARED", "");
						fm.saveSetting("player_recommendation", "");
					}

				} else if (object instanceof InitialNetwork.PacketLoginError) {
					// Both failure packets store a localized error_message, close the connection
					// and end the game.
					L.d(this, "LOGIN ERROR!");
					ctx.getFilesManager().saveSetting(
							"error_message",
							ctx.getNotificationsManager().getString(
									"no_such_user"));

					clientInitial.close();

					ctx.getGameListener().onEndGame();

					return;
				} else if (object instanceof InitialNetwork.PacketClientTooOld) {
					ctx.getFilesManager().saveSetting(
							"error_message",
							ctx.getNotificationsManager().getString(
									"upgrade_game"));

					clientInitial.close();

					ctx.getGameListener().onEndGame();

					return;
				}
			}
		});
		// start() launches the update thread that delivers the listener callbacks; connect then
		// waits up to 10000 ms.
		clientInitial.start();

		try {
			clientInitial.connect(10000, serverInitialAddress.address,
					serverInitialAddress.port);

			// Protocol version 101 is sent before the login packet on both servers.
			clientInitial.sendTCP(new MMONetwork.PacketProtocolVersion(
					101));

			// Login options are space-separated tokens, e.g. language "en" with a shared flag
			// gives "lang_en fb_shared uid=<id> pass=<password>".
			String loginParam = "lang_"
					+ ctx.getFilesManager().readSetting(
							"language", "");

			if (ctx.getFilesManager().readSetting("FB_SHARED", "").equals("yes")) {
				loginParam += " fb_shared";
			}

			String playerRecommendation = ctx.getFilesManager().readSetting(
					"player_recommendation", "");

			if (!playerRecommendation.equals("")) {
				loginParam += " recommendation=" + playerRecommendation;
			}

			String uid = ctx.getGameListener().getUniqueId();

			loginParam += " uid=" + uid;
			loginParam += " pass=" + userPass;

			clientInitial.sendTCP(new InitialNetwork.PacketInitialLoginV2(
					userLogin, loginParam));
		} catch (IOException e) {
			// A failed connect or send stores the connection-problem message and ends the game.
			ctx.getFilesManager().saveSetting(
					"error_message",
					ctx.getNotificationsManager().getString(
							"server_connection_problem"));
			e.printStackTrace();
			ctx.getGameListener().onEndGame();
		}
	}

	/**
	 * Opens the game server connection; afterwards packets are only queued, and the PacketLogged
	 * reply is what loads the map.
	 */
	private void connectToServer() {
		L.d(this, "connectToServer");

		LayerManager layerManager = this.ctx.getLayerManager();
		TaskExecutor taskExecutor = this.ctx.getTaskExecutor();
		GameListener gameListener = this.ctx.getGameListener();

		// If any of these context parts is missing, nothing happens and no client is created.
		if ((layerManager == null) || (taskExecutor == null)
				|| (gameListener == null)) {
			return;
		}

		// Old units and foreground objects are dropped and hero is reset, so the next create
		// packet of type -2 becomes the hero.
		layerManager.getUnitsLayer().clear();
		layerManager.getForegroundLayer().clear();

		hero = null;

		// Game client with a 64 KB write buffer and a 32 KB object buffer.
		client = new Client(64 * 1024, 32 * 1024);
		MMONetwork.register(client);

		client.addListener(new Listener() {
			@Override
			public void received(Connection connection, final Object object) {
				// Only queued here; onEvent drains the queue on the task executor so packet
				// handling never runs on the network thread.
				packets.add(object);
			}

			@Override
			public void disconnected(Connection connection) {
				// A disconnect counts only while logged; a map change clears logged before
				// stopping the client, so switching servers does not show the disconnected
				// overlay.
				if (logged) {
					TaskExecutor taskExecutor = ctx.getTaskExecutor();
					if (taskExecutor != null) {
						taskExecutor.addTask(Scenario.this,
								GameEvent.disconnectedEvent, 0);
					} else {
						GameListener gameListener = ctx.getGameListener();
						if (gameListener != null) {
							gameListener.onEndGame();
						}
					}
				}
			}

			// Asks KryoNet to measure the return trip time as soon as the connection is up.
			public void connected(Connection connection) {
				client.updateReturnTripTime();
			}
		});
		client.start();

		try {
			L.d(this, "connecting to port:" + serverAddress.port);
			// On failure the connection-problem message is saved and the game ends before any
			// login packet is sent.
			client.connect(10000, serverAddress.address, serverAddress.port);
		} catch (IOException e) {
			ctx.getFilesManager().saveSetting(
					"error_message",
					ctx.getNotificationsManager().getString(
							"server_connection_problem"));
			e.printStackTrace();
			this.ctx.getGameListener().onEndGame();

			return;
		}

		L.d(this, "LOGIN!!!");
		client.sendTCP(new MMONetwork.PacketProtocolVersion(101));
		client.sendTCP(new MMONetwork.PacketLoginPacket(userLogin, userPass));
	}

	/**
	 * Registering a second listener for the same class replaces the first.
	 */
	@Override
	public void registerPacketListener(Class packetClass,
			PacketListener listener) {
		packetListeners.put(packetClass, listener);
	}

	@Override
	public void unregisterPacketListener(Class packetClass) {
		packetListeners.remove(packetClass);
	}

	/**
	 * Applies one queued packet, chosen by its type, to entities, windows, the mini map or the
	 * world map; unknown packets reach only the packetListeners check at the end.
	 */
	protected void processPacket(Object object) {
		EntityView entity;
		if (object instanceof MMONetwork.PacketCreateEntityV3) {
			MMONetwork.PacketCreateEntityV3 createEntity = (MMONetwork.PacketCreateEntityV3) object;

			// Views are clones of the entityById prototype, configured with this packet's unique
			// id, position and life.
			entity = entityById.get(createEntity.entityId)
					.clone();
			entity.setUniqueId(createEntity.uniqueId);
			entity.setAnimationManager(getAnimationsManager());
			entity.setContextMenuListener(this);
			entity.setId(createEntity.entityId);
			entity.setPosition(createEntity.position);
			entity.init();
			entity.changeLife(createEntity.life);

			int minimapColor = createEntity.type;

			// The speed field carries two meanings: 0 or more sets speed, a negative value sets
			// range to its absolute value, e.g. -5 gives range 5.
			int parameter = createEntity.speed;

			if (parameter >= 0) {
				entity.setSpeed(parameter);
			} else {
				entity.setRange(-parameter);
			}

			entities.put(createEntity.uniqueId, entity);
			// Entities without a texture go to the foreground layer, textured ones to the units
			// layer.
			if (entity.getSpriteModel().getTextureInfo() == null) {
				ctx.getLayerManager().getForegroundLayer().addPlayable(
						entity);
			} else {
				ctx.getLayerManager().getUnitsLayer().addPlayable(entity);
			}

			// Type -2 marks the hero; it is taken when no hero exists yet or when the packet
			// re-creates the current hero's unique id, and the background then follows it.
			if ((minimapColor == -2)
					&& ((hero == null) || (entity.getUniqueId() == hero
							.getUniqueId()))) {
				hero = entity;
				tiledBackground.setMovablePlayable(entity);

				L.d(this, "hide label!");
				hero.hideLabel();

				if (LogicGS.isAlphaOrOmega()) {
					hero.hideLifeBar();
				}

				if (isHeroOnBottom()) {
					setAdvertVisible(false);
				}
			}

			// After hero detection the hero is drawn on the mini map with color 0.
			if (minimapColor == -2) {
				minimapColor = 0;
			}

			if (createEntity.label != null) {
				entity.setUId(createEntity.label);
			}

			// Negative types stay off the mini map, as do entities whose showOnMiniMap is false.
			if (minimapColor >= 0 ? entity.showOnMiniMap() : false) {
				miniMap.onEntityCreated(entity, minimapColor);
			}

			// A create packet for entity id 200 advances the tutorial when one is running.
			if (createEntity.entityId == 200) {
				if (tutorial != null) {
					tutorial.npcShow();
				}
			}
			((IsometricLayer) ctx.getLayerManager().getUnitsLayer())
					.setNeedSorting();
		} else if (object instanceof MMONetwork.PacketMoveEntityV2) {
			MMONetwork.PacketMoveEntityV2 moveEntity = (MMONetwork.PacketMoveEntityV2) object;

			entity = entities.get(moveEntity.uniqueId);
			if (entity != null) {
				moveEntity(entity, moveEntity.position);
			}
		} else if (object instanceof MMONetwork.PacketStopEntityV2) {
			MMONetwork.PacketStopEntityV2 packet = (MMONetwork.PacketStopEntityV2) object;

			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.stop();
			}
		} else if (object instanceof MMONetwork.PacketAttackEntityV2) {
			MMONetwork.PacketAttackEntityV2 packet = (MMONetwork.PacketAttackEntityV2) object;

			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.attack(packet.direction);
			}
		} else if (object instanceof MMONetwork.PacketDeathEntityV2) {
			MMONetwork.PacketDeathEntityV2 packetActionEntity = (MMONetwork.PacketDeathEntityV2) object;

			entity = entities
					.get(packetActionEntity.uniqueId);
			// Death is shown only while a hero exists; the death sound plays only within distance
			// 20 of the hero, and the view stays in entities until a remove packet.
			if (entity != null && hero != null) {
				boolean deathSound = false;
				if (isNearHero(entity.getPosition())) {
					deathSound = true;
				}

				entity.death(deathSound);
				miniMap.onEntityRemoved(entity);

				// The hero's death stops the game client and opens the defeat screen.
				if (entity == hero) {
					L.d(this, "hero death, close");
					client.stop();
					showEndGame();
				}
			}
		} else if (object instanceof MMONetwork.PacketRemoveEntityV2) {
			MMONetwork.PacketRemoveEntityV2 packet = (MMONetwork.PacketRemoveEntityV2) object;

			// Removal drops the view from the layer, the mini map and the entities map.
			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.remove();
				miniMap.onEntityRemoved(entity);
				entities.remove(packet.uniqueId);
			}
		} else if (object instanceof MMONetwork.PacketChangeLifeV2) {
			MMONetwork.PacketChangeLifeV2 packetActionEntity = (MMONetwork.PacketChangeLifeV2) object;

			entity = entities
					.get(packetActionEntity.uniqueId);
			if (entity != null) {
				entity.changeLife(packetActionEntity.life);
			}
		} else if (object instanceof MMONetwork.PacketDropItems) {
			MMONetwork.PacketDropItems packet = (MMONetwork.PacketDropItems) object;

			for (int i = 0; i < packet.items.size(); i++) {
				gravepack.addItem(packet.items.get(i));
			}

			if (tutorial != null) {
				tutorial.droppedItem();
			}
		} else if (object instanceof MMONetwork.PacketOpenTrade) {
			MMONetwork.PacketOpenTrade packet = (MMONetwork.PacketOpenTrade) object;

			// The trade partner's name comes from currentEntity, set by execute before the server
			// opens the trade.
			tradeWindow = new TradeWindow(ctx, currentEntity.getUId(),
					client, itemManager, packet.gold, packet.items, this,
					gui.getBackpack());
		} else if (object instanceof MMONetwork.PacketBackpackItemsV3) {
			MMONetwork.PacketBackpackItemsV3 packet = (MMONetwork.PacketBackpackItemsV3) object;

			// A visible backpack is updated in place; a hidden one opens only when no other window
			// is up, and then the level is taken from the packet.
			if (gui.getBackpack().isVisible()) {
				gui.getBackpack().update(packet.items, packet.life,
						packet.maxLife, packet.gold, packet.xp,
						packet.xpLevel, packet.atributes, packet.levelPoints);
			} else {
				if (!isOpenedWindow()) {
					level = packet.level;
					gui.getBackpack().show(screenSize, tutorial, gravepack,
							packet.items, packet.unitItems, packet.gold,
							packet.weaponType, packet.level, packet.life,
							packet.maxLife, packet.xp, packet.xpLevel,
							packet.levelPoints, hero.isWoman(), userLogin, packet.atributes);
				}
			}

		} else if (object instanceof MMONetwork.PacketPlayerParameters) {
			MMONetwork.PacketPlayerParameters packet = (MMONetwork.PacketPlayerParameters) object;

			gui.getBackpack().updateParameters(packet.parameters);
		} else if (object instanceof MMONetwork.PacketEnterShopV3) {
			MMONetwork.PacketEnterShopV3 packet = (MMONetwork.PacketEnterShopV3) object;

			// Entering a shop closes any open window first, then tells the backpack its free space
			// before building the shop view.
			if (isOpenedWindow()) {
				closeForeground();
			}

			gui.getBackpack().setFreeSpace(packet.backpackSpace);
			openedShop = new ClientShop(ctx, hero.getWeaponType(), this,
					client, itemManager, packet.gold,
					packet.backpackItems, packet.shopItems,
					gui.getBackpack(), packet.backpackPrices,
					packet.shopPrices);
		} else if (object instanceof MMONetwork.PacketChestEnterV2) {
			MMONetwork.PacketChestEnterV2 packet = (MMONetwork.PacketChestEnterV2) object;

			// The unique id is expected to belong to a Chest; its items go to the gravepack like
			// dropped items.
			Chest chest = (Chest) entities.get(packet.uniqueId);
			chest.setOpened();
			for (int i = 0; i < packet.items.size(); i++) {
				gravepack.addItem(packet.items.get(i));
			}
		} else if (object instanceof MMONetwork.PacketQuestReadyV2) {
			MMONetwork.PacketQuestReadyV2 packet = (MMONetwork.PacketQuestReadyV2) object;

			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.setQuestReady(packet.ready);
			}
		} else if (object instanceof MMONetwork.PacketQuestLevelV2) {
			MMONetwork.PacketQuestLevelV2 packet = (MMONetwork.PacketQuestLevelV2) object;

			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.setQuestLevel();
			}
		} else if (object instanceof MMONetwork.PacketConversation) {
			// A server conversation closes the foreground first, but showConversation still
			// ignores it while another conversation is running.
			closeForeground();

			MMONetwork.PacketConversation packet = (MMONetwork.PacketConversation) object;

			showConversation(ctx, packet.sentences, this);
		} else if (object instanceof MMONetwork.PacketLogged) {
			L.d(this, "PacketLogged");
			MMONetwork.PacketLogged packet = (MMONetwork.PacketLogged) object;
			// Loading the map is what sets logged, so attacks and joystick moves are accepted only
			// from here on.
			loadMap(packet.mapName);
		} else if (object instanceof MMONetwork.PacketChangeMap) {
			// Map change: store the new address, clear logged before stopping the client so the
			// disconnect is ignored, reset toolbox, gravepack and windows, then reconnect.
			MMONetwork.PacketChangeMap packet = (MMONetwork.PacketChangeMap) object;
			serverAddress = packet.serverAddress;
			mapName = packet.mapName;
			logged = false;
			client.stop();

			toolbox.clear();
			gravepack.clear();

			closeForeground();

			connectToServer();
		} else if (object instanceof MMONetwork.PacketChatMsg) {
			MMONetwork.PacketChatMsg packet = (MMONetwork.PacketChatMsg) object;

			chatManager.addMessage(packet.id, packet.msg, -1);
		} else if (object instanceof MMONetwork.PacketChatMsgColored) {
			MMONetwork.PacketChatMsgColored packet = (MMONetwork.PacketChatMsgColored) object;

			chatManager.addMessage(packet.id, packet.msg, packet.color);
		} else if (object instanceof MMONetwork.PacketEntitySetTargetV3) {
			MMONetwork.PacketEntitySetTargetV3 packet = (MMONetwork.PacketEntitySetTargetV3) object;

			// A target id that is not known clears the entity's target.
			entity = entities.get(packet.uniqueId);
			EntityView target = entities
					.get(packet.targetUniqueId);
			if (entity != null) {
				if (target != null) {
					entity.setTarget(target,
							MissileType.getMissile(packet.missileType));
				} else {
					entity.clearTarget();
				}
			}
		} else if (object instanceof MMONetwork.PacketHeroNextLevel) {
			MMONetwork.PacketHeroNextLevel packet = (MMONetwork.PacketHeroNextLevel) object;

			// Calls changeLife(7) on the hero and shows the level-up notification.
			hero.changeLife(7);
			level = packet.level;
			ctx.getNotificationsManager().showNotification("LEVEL_UPGRADED",
					0);
		} else if (object instanceof MMONetwork.PacketPlayerSellItemV2) {
			MMONetwork.PacketPlayerSellItemV2 packet = (MMONetwork.PacketPlayerSellItemV2) object;

			// Items for sale open only with no window up and no visible sale view.
			if (!isOpenedWindow()
					&& ((itemsForSold == null) || (!itemsForSold.isVisible()))) {
				itemsForSold = new ItemsForSold(ctx, itemManager,
						this, gui.getBackpack(), packet, client,
						screenSize);
			}
		} else if (object instanceof MMONetwork.PacketPlayerSoldItem) {
			MMONetwork.PacketPlayerSoldItem packet = (MMONetwork.PacketPlayerSoldItem) object;

			gui.getBackpack().soldItem(packet.itemId, packet.itemPrice);
			// The backpack always records the sale; the trade window only when one exists.
			if (tradeWindow != null) {
				tradeWindow.soldItem(packet.itemId, packet.itemPrice);
			}
		} else if (object instanceof MMONetwork.PacketNotification) {
			MMONetwork.PacketNotification packet = (MMONetwork.PacketNotification) object;
			ctx.getNotificationsManager().showNotification(
					packet.notification, 1);
		} else if (object instanceof FrameworkMessage.Ping) {
			FrameworkMessage.Ping ping = (FrameworkMessage.Ping) object;

			boolean isReply = ping.isReply;
		} else if (object instanceof MMONetwork.PacketCastedSpellV2) {
			MMONetwork.PacketCastedSpellV2 packet = (MMONetwork.PacketCastedSpellV2) object;

			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.castSpell(packet.spellAnimationId,
						packet.spellTime);
			}
		} else if (object instanceof MMONetwork.PacketChangedMana) {

			MMONetwork.PacketChangedMana packet = (MMONetwork.PacketChangedMana) object;
			// Mana goes to the toolbox; the hero gets it paired with the last maxMana, which is 0
			// until a max-mana packet arrives.
			currentMana = packet.mana;
			toolbox.setMana(currentMana);

			if (hero != null) {
				hero.setMana(currentMana, maxMana);
			}
		} else if (object instanceof MMONetwork.PacketChangedMaxMana) {
			MMONetwork.PacketChangedMaxMana packet = (MMONetwork.PacketChangedMaxMana) object;

			maxMana = packet.maxMana;
			if (hero != null) {
				hero.setMana(currentMana, maxMana);
			}
		} else if (object instanceof MMONetwork.PacketAddQuestLog) {
			MMONetwork.PacketAddQuestLog packet = (MMONetwork.PacketAddQuestLog) object;
			addQuestLog(packet.id, packet.log);
		} else if (object instanceof MMONetwork.PacketRemoveQuestLog) {
			MMONetwork.PacketRemoveQuestLog packet = (MMONetwork.PacketRemoveQuestLog) object;
			removeQuestLog(packet.id);
		} else if (object instanceof MMONetwork.PacketAddToolboxItem) {
			MMONetwork.PacketAddToolboxItem packet = (MMONetwork.PacketAddToolboxItem) object;
			toolbox.addItem(packet.itemId);
		} else if (object instanceof MMONetwork.PacketRemoveToolboxItem) {
			MMONetwork.PacketRemoveToolboxItem packet = (MMONetwork.PacketRemoveToolboxItem) object;
			toolbox.removeItem(new Integer(packet.itemId));
			gui.getBackpack().increaseFreeSpace();
		} else if (object instanceof MMONetwork.PacketAuthorizationFailed) {
			L.d(this, "PacketAuthorizationFailed");
			ctx.getFilesManager().saveSetting("error_message",
					ctx.getNotificationsManager().getString("bad_password"));
			this.ctx.getGameListener().onEndGame();
		} else if (object instanceof MMONetwork.PacketBackpackSize) {
			MMONetwork.PacketBackpackSize packet = (MMONetwork.PacketBackpackSize) object;
			gui.getBackpack().setFreeSpace(packet.freeSpace);
		} else if (object instanceof MMONetwork.PacketLabelColorV2) {
			MMONetwork.PacketLabelColorV2 packet = (MMONetwork.PacketLabelColorV2) object;
			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.setLabelColor(packet.color);
			}
		} else if (object instanceof MMONetwork.PacketClanNameV2) {
			MMONetwork.PacketClanNameV2 packet = (MMONetwork.PacketClanNameV2) object;

			entity = entities.get(packet.uniqueId);

			if (entity != null) {
				entity.setClanName(packet.name);
			}
		} else if (object instanceof MMONetwork.PacketShowOnTheMap) {
			MMONetwork.PacketShowOnTheMap packet = (MMONetwork.PacketShowOnTheMap) object;
			// Points are placed only while the world map is shown; getMapPosition returns null for
			// x of 100 or more, and such points are dropped.
			if (layerManager.getUserLayer().getContainedPlayables()
					.contains(worldMap)) {
				V2d pos = getMapPosition(packet.mapName);
				if (pos != null) {
					// Types 0 and 1 add a text label; 2 and above add an icon from the UI_ICONS
					// pack with index type minus 2.
					if (packet.type < 2) {
						// A label at a position already in the list is pushed down by a quarter
						// icon width.
						if (worldMapPoints.contains(pos)) {
							pos.add(new V2d(0, UIHelper.getIconSize().getX() / 4));
						}

						worldMapPoints.add(pos);

						// Type 1 sets underground; in FT-style builds that gives white text on
						// black, type 0 black text on white, while Alpha and Omega draw black or
						// white text with no background.
						boolean underground = (packet.type == 0) ? false : true;

						// colors are ARGB: -1 is white, -16777216 is black
						TextInfo textInfo;
						if (!LogicGS.isAlphaOrOmega()) {
							textInfo = new TextInfo(packet.label,
									UIHelper.getIconSize().getX() / 4,
									underground ? -1 : -16777216);
							textInfo.setBackgroundColor(underground ? -16777216
									: -1);
						} else {
							textInfo = new TextInfo(packet.label, UIHelper
									.getIconSize().getX() / 4, underground ? -16777216
									: -1, LogicGS.getDefaultFont());
						}

						textInfo.setAlign(TextAlign.CENTER);
						TextLabel textLabel = new TextLabel(ctx, textInfo,
								pos);
						textLabel.getSpriteModel()
								.setContainsRelativePositioning(true);

						worldMap.add(textLabel);
					} else {
						// i is one map cell, the same size getMapPosition uses.
						int i;
						if (LogicGS.isAlphaOrOmega()) {
							i = mapSize / 7;
						} else {
							i = mapSize / 8;
						}
						// The icon is placed inside the cell, with packet.position running from 0
						// to 160 across it: for i of 90, position (80, 80) gives a shift of (45,
						// 45), which cancels the minus 45 and leaves the cell center.
						pos.sub(i / 2);

						V2d shift = V2d.mul(new V2d(i), packet.position);

						shift.div(160);
						pos.add(shift);

						Icon poiIcon = new Icon(
								ctx,
								new TextureInfo(RpgPack.UI_ICONS,
										packet.type - 2), pos,
								new V2d(UIHelper.getIconSize().getX() / 2),
								false);

						worldMap.add(poiIcon);
					}
				}
			}
		} else if (object instanceof MMONetwork.PacketPlayerItems) {
			// The player view opens for currentEntity only with no window up, and currentEntity is
			// cleared so a later packet does not reopen it.
			if ((!isOpenedWindow()) && (currentEntity != null)) {
				MMONetwork.PacketPlayerItems packet = (MMONetwork.PacketPlayerItems) object;

				gui.openPlayerView(currentEntity, packet.items);
				currentEntity = null;
			}
		} else if (object instanceof MMONetwork.PacketUnSelectPVPV2) {
			MMONetwork.PacketUnSelectPVPV2 packet = (MMONetwork.PacketUnSelectPVPV2) object;

			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.switchTargetIcon();
			}
		} else if (object instanceof MMONetwork.PacketChangeEntitySpeedV2) {
			MMONetwork.PacketChangeEntitySpeedV2 packet = (MMONetwork.PacketChangeEntitySpeedV2) object;

			entity = entities.get(packet.uniqueId);

			if (entity != null) {
				entity.setSpeed(packet.speed);
			}
		} else if (object instanceof MMONetwork.PacketCastingSpellV2) {
			MMONetwork.PacketCastingSpellV2 packet = (MMONetwork.PacketCastingSpellV2) object;

			entity = entities.get(packet.uniqueId);

			if (entity != null) {
				entity.castingSpell();
			}
		} else if (object instanceof MMONetwork.PacketLevelChangeV2) {
			MMONetwork.PacketLevelChangeV2 packet = (MMONetwork.PacketLevelChangeV2) object;

			entity = entities.get(packet.uniqueId);

			// The tutorial starts only for the hero at level 0 on map "0.0", within distance 10 of
			// (80, 80) and with life exactly 7.
			if ((entity == hero) && (packet.level == 0)
					&& (mapName.equals("0.0"))
					&& (Calculator.calcDistance(entity.getPosition(), new V2d(
							80, 80)) < 10) && (entity.getLife() == 7)) {
				tutorial = new Tutorial(ctx);
				tutorial.start();
			}

			if (entity != null) {
				entity.setLevel(packet.level);
			}

			// The stored level tracks only the hero's level changes.
			if (entity == hero) {
				level = packet.level;
			}
		} else if (object instanceof MMONetwork.PacketAvailableSkills) {
			MMONetwork.PacketAvailableSkills packet = (MMONetwork.PacketAvailableSkills) object;

			toolbox.updateSkills(packet.availableSkills);
		} else if (object instanceof MMONetwork.PacketSkillsReady) {
			toolbox.setSkillsReady();
		} else if (object instanceof MMONetwork.PacketUseSkill) {
			MMONetwork.PacketUseSkill packet = (MMONetwork.PacketUseSkill) object;

			toolbox.setUseSkill(packet.skillId);
		} else if (object instanceof MMONetwork.PacketPerkCooldown) {
			MMONetwork.PacketPerkCooldown packet = (MMONetwork.PacketPerkCooldown) object;

			toolbox.setCooldownSkill(packet.perkId, packet.time);
		} else if (object instanceof MMONetwork.PacketStartWorkingV2) {
			MMONetwork.PacketStartWorkingV2 packet = (MMONetwork.PacketStartWorkingV2) object;

			entity = entities.get(packet.uniqueId);

			if (entity != null) {
				entity.startWorking(WorkType.getWorkById(packet.workType),
						packet.direction);
			}
		} else if (object instanceof MMONetwork.PacketCraftList) {
			MMONetwork.PacketCraftList packet = (MMONetwork.PacketCraftList) object;

			if (!isOpenedWindow()) {
				gui.openCraftingWindow(packet.craftedItems,
						packet.backpackItems);
			}
		} else if (object instanceof MMONetwork.PacketClanBuildingItems) {
			MMONetwork.PacketClanBuildingItems packet = (MMONetwork.PacketClanBuildingItems) object;
			// With no window open a new storage window is built; if a window is open and a storage
			// window exists, its contents are updated instead.
			if (!isOpenedWindow()) {
				buildingStorage = new BuildingStorage(ctx, itemManager,
						this, gui.getBackpack(), hero.getWeaponType(),
						packet.items, packet.backpackItems, client,
						packet.buildingMaxStorage);
			} else if (buildingStorage != null) {
				buildingStorage.update(packet.items, packet.backpackItems,
						packet.buildingMaxStorage);
			}
		} else if (object instanceof MMONetwork.PacketValidBuildPosition) {
			// Only one build preview exists at a time; a new check first needs removeFieldUI,
			// which runs on the next tap or button.
			if (buildField == null) {
				MMONetwork.PacketValidBuildPosition packet = (MMONetwork.PacketValidBuildPosition) object;

				// The preview uses the building prototype's view size and falls back to 64x64 if
				// looking it up throws.
				V2d spriteSize = V2d.V64;
				try {
					spriteSize = entityById.get(buildEntityId).getViewSize();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Tile position times 32 plus half the sprite, e.g. tile (10, 5) with a 64x64
				// sprite gives (352, 192).
				V2d pos = V2d.mul(buildPos, 32);
				pos.add(V2d.div(spriteSize, 2));

				// Texture 0 marks a valid spot and 1 an invalid one.
				buildField = new Icon(ctx, new TextureInfo(
						SpecificPack.BUILD_FIELD, packet.valid ? 0 : 1), pos,
						spriteSize, true);

				// Only a valid spot gets the OK button, 32 pixels left; cancel then sits 32 pixels
				// right, otherwise on the preview itself.
				if (packet.valid) {
					okButton = new Button(ctx, new TextureInfo(
							RpgPack.UI_CONTROLLS, 0), V2d.add(pos, new V2d(
							-32, 0)), true);
					ctx.getLayerManager().getUserLayer()
							.addPlayable(okButton);
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public boolean onClick() {
							removeFieldUI();

							// The build request reuses buildEntityId and buildPos from the last
							// position check.
							client.sendTCP(new MMONetwork.PacketClanBuild(
									buildEntityId, buildPos));
							return true;
						}
					});
				}
				cancelButton = new Button(ctx, new TextureInfo(
						RpgPack.UI_CONTROLLS, 1), V2d.add(pos,
						packet.valid ? new V2d(32, 0) : V2d.V0),
						true);
				ctx.getLayerManager().getUserLayer()
						.addPlayable(cancelButton);
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public boolean onClick() {
						removeFieldUI();
						return true;
					}
				});
				ctx.getLayerManager().getUserLayer().addPlayable(buildField);
			}
		} else if (object instanceof MMONetwork.PacketRefreshBackpackItemsV3) {
			// Shop refreshes apply only while a window is open and a shop exists.
			if (isOpenedWindow() && (openedShop != null)) {
				MMONetwork.PacketRefreshBackpackItemsV3 packet = (MMONetwork.PacketRefreshBackpackItemsV3) object;

				L.d(this,
						"refresh backpack items=" + packet.items.size()
								+ " prices=" + packet.prices.size());

				openedShop.refreshBackpack(packet.items, packet.gold,
						packet.prices);
			}
		} else if (object instanceof MMONetwork.PacketRefreshShopItems) {
			if (isOpenedWindow() && (openedShop != null)) {
				MMONetwork.PacketRefreshShopItems packet = (MMONetwork.PacketRefreshShopItems) object;

				openedShop.refreshShop(packet.items);
			}
		} else if (object instanceof MMONetwork.PacketClanFullName) {
			MMONetwork.PacketClanFullName packet = (MMONetwork.PacketClanFullName) object;
			clanInfo.shortName = packet.clanName;
			clanInfo.fullName = packet.fullName;
		} else if (object instanceof MMONetwork.PacketClanGold) {
			MMONetwork.PacketClanGold packet = (MMONetwork.PacketClanGold) object;
			clanInfo.gold = packet.gold;
		} else if (object instanceof MMONetwork.PacketClanMembers) {
			MMONetwork.PacketClanMembers packet = (MMONetwork.PacketClanMembers) object;
			L.d(this, "get clan members");
			clanInfo.members = LogicGS
					.getPacketArray(packet.members);
			clanInfo.ranks = packet.ranks;
		} else if (object instanceof MMONetwork.PacketCurrentWeapon) {
			MMONetwork.PacketCurrentWeapon packet = (MMONetwork.PacketCurrentWeapon) object;
			onChangeWeapon(packet.weaponId);
		} else if (object instanceof MMONetwork.PacketSecondWeapon) {
			MMONetwork.PacketSecondWeapon packet = (MMONetwork.PacketSecondWeapon) object;
			gui.getBackpack().setSecondWeapon(packet.weaponId);
		} else if (object instanceof MMONetwork.PacketAvailableSkins) {
			MMONetwork.PacketAvailableSkins packet = (MMONetwork.PacketAvailableSkins) object;
			closeForeground();
			// The pet skin window is laid out now only if a screen size is known; otherwise
			// onScreenResize refreshes it.
			petSkinChooseWindow = new PetSkinChooseWindow(ctx, this, packet.skinIds, this);
			if (!screenSize.equals(V2d.V0)) {
				petSkinChooseWindow.refresh();
			}
		} else if (object instanceof MMONetwork.PacketBackpackCapacity) {
			MMONetwork.PacketBackpackCapacity packet = (MMONetwork.PacketBackpackCapacity) object;
			gui.getBackpack().setCapacity(packet.capacity);
			gui.getBackpack().setFreeSpace(packet.freeSpace);
		} else if (object instanceof MMONetwork.PacketBuildingInfoV3) {
			MMONetwork.PacketBuildingInfoV3 buildingInfo = (MMONetwork.PacketBuildingInfoV3) object;
			gui.showBuildingInfo(buildingInfo);
		} else if (object instanceof MMONetwork.PacketBuildingInfoV4) {
			MMONetwork.PacketBuildingInfoV4 buildingInfo = (MMONetwork.PacketBuildingInfoV4) object;
			gui.showBuildingInfo(buildingInfo);
		} else if (object instanceof MMONetwork.PacketChangeTextureV3) {
			MMONetwork.PacketChangeTextureV3 packet = (MMONetwork.PacketChangeTextureV3) object;
			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.changeTexture(packet.textureNumber);
			}
		} else if (object instanceof MMONetwork.PacketSpecialCharactersEntityV2) {
			MMONetwork.PacketSpecialCharactersEntityV2 packet = (MMONetwork.PacketSpecialCharactersEntityV2) object;
			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.setSpecialCharacters(packet.specialCharacters);
			}
		} else if (object instanceof MMONetwork.PacketMessageNotification) {
			MMONetwork.PacketMessageNotification packet = (MMONetwork.PacketMessageNotification) object;
			gui.updateMessagesCount(packet.count, isOpenedWindow());
		} else if (object instanceof MMONetwork.PacketUpdateTails) {
			MMONetwork.PacketUpdateTails packet = (MMONetwork.PacketUpdateTails) object;
			tiledBackground.updateBigTile(packet.bigTilePosition, packet.tiles);
		} else if (object instanceof MMONetwork.PacketOutfit) {
			MMONetwork.PacketOutfit packet = (MMONetwork.PacketOutfit) object;
			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				Unit unit = (Unit) entity;
				// The outfit is a "$"-separated list of composition names, and null clears it; the
				// entity must be a Unit.
				if (packet.outfit != null) {
					unit.setComposition(new ArrayList<String>(Arrays.asList(packet.outfit.split("\\$"))));
				} else {
					unit.setComposition(new ArrayList<String>());
				}
			}
		} else if (object instanceof MMONetwork.PacketCurrentAmmo) {
			MMONetwork.PacketCurrentAmmo packet = (MMONetwork.PacketCurrentAmmo) object;
			gui.setAmmoCount(packet.count);
		} else if (object instanceof MMONetwork.PacketPlaySound) {
			Sound sound = SoundDefinitions.getSoundById(((MMONetwork.PacketPlaySound) object).soundId);
			
			// Sound ids without a definition are ignored.
			if(sound != null) {
				ctx.getEffectsManager().playSound(sound);
			}
		} else if (object instanceof MMONetwork.PacketPlaySoundFile) {
			MMONetwork.PacketPlaySoundFile packet = (MMONetwork.PacketPlaySoundFile) object;

			ctx.getEffectsManager().playSound(packet.soundName);
		} else if (object instanceof MMONetwork.PacketContextMenu) {
			MMONetwork.PacketContextMenu packet = (MMONetwork.PacketContextMenu) object;

			entity = entities.get(packet.uniqueId);

			if (entity != null) {
				entity.displayContextMenu(packet.menu, getVisibleMapSize(), getMapPixelSize());
			}
		} else if (object instanceof MMONetwork.PacketContexPoint) {
			MMONetwork.PacketContexPoint packet = (MMONetwork.PacketContexPoint) object;

			// Builds follower action buttons around a map position and replaces any earlier ones.
			clearContextButtons();

			ArrayList<Integer> menu = packet.menu;
			V2d visibleMapSize = getVisibleMapSize();

			// Button spacing is the icon size divided by 1.0666666, e.g. 64 pixels gives 60; Alpha
			// and Omega shrink the icon to 80 percent first.
			V2d iconSize = new V2d(UIHelper.calculateIconSize(visibleMapSize));

			if (LogicGS.isAlphaOrOmega()) {
				iconSize.mul(0.8);
			}
			int spacing = (int) (iconSize.getX() / 1.0666666);

			int offsetY = 0;
			int row = 0;
			// One button sits at the point, two sit half a spacing left and right one row down,
			// and three or more fill rows of three at columns -1, 0 and 1, e.g. four give (-60,
			// 0), (0, 0), (60, 0), (-60, 60) with spacing 60.
			for (int i = 0, col = -1; i < menu.size(); ++i) {

				V2d pos = new V2d(0, spacing * row);
				if (menu.size() > 1) {
					if (menu.size() == 2) {
						pos = new V2d((i == 0 ? -spacing : spacing) / 2,
								spacing);
					} else {
						pos = new V2d(spacing * col, spacing * row);
						col++;

						if (col == 2) {
							col = -1;
							row++;
						}
					}
				}

				if(offsetY != 0) {
					pos.setY(pos.getY() + offsetY);
				}

				final int actionId = menu.get(i);

				// The packet position is converted to sprite-model coordinates before the layout
				// offset is added.
				V2d buttonPos = SpriteModel.toSpriteModelPosition(packet.position);

				buttonPos = V2d.add(buttonPos, pos);

				Button actionButton = new Button(ctx, new TextureInfo(
						SpecificPack.CONTEXT_BUTTONS, actionId), buttonPos,
						true);
				actionButton.setSize(iconSize);
				ctx.getLayerManager().getUserLayer().addPlayable(actionButton);
				contextButtons.add(actionButton);
				actionButton.setOnClickListener(new OnClickListener() {
					@Override
					public boolean onClick() {
						// Action 2 opens the tile chooser for the point; every other action goes
						// to the server with the point, and all buttons are removed afterwards.
						if (actionId == 2) {
							tileChooseWindow = new TileChooseWindow(ctx, Scenario.this, Scenario.this, packet.position);
							tileChooseWindow.show();
						} else {
							getClient().sendTCP(new MMONetwork.PacketFollowerCommand(
									packet.position, actionId));
						}
						clearContextButtons();
						return true;
					}
				});
			}
		} else if (object instanceof MMONetwork.PacketPurchaseItem) {
			MMONetwork.PacketPurchaseItem packet = (MMONetwork.PacketPurchaseItem) object;
			ctx.getGameListener().buyItem(packet.itemId);
		} else if (object instanceof MMONetwork.PacketEntityInfo) {
			MMONetwork.PacketEntityInfo packet = (MMONetwork.PacketEntityInfo) object;
			// Only Unit prototypes get a description, shown with their standing south-west
			// texture.
			EntityView entityView = entityById.get(packet.id);
			if ((entityView != null) && (entityView instanceof Unit)) {
				Unit unit = (Unit) entityView;
				Icon icon = new Icon(ctx, unit.getTextureInfo(UnitStateDefinitions.STOP, Direction.SW), V2d.V0, false);
				MonsterDescription monsterDescription = new MonsterDescription(ctx, icon, packet.name, packet.description);

				// The morph button exists only while the pet skin window is open; it sends "/morph
				// <id>" and closes both windows.
				if (petSkinChooseWindow != null) {
					Button morphButton = new Button(ctx,
							LogicGS.isAlphaOrOmega() ? new TextureInfo(
									RpgPack.UI_CONTROLLS, 0)
									: new TextureInfo(
											RpgPack.ACTION_BUTTONS, 4));
					monsterDescription.addButton(morphButton);
					morphButton.setOnClickListener(new OnClickListener() {
						@Override
						public boolean onClick() {
							client.sendTCP(new MMONetwork.PacketChatMsg(
									"/morph " + String.valueOf(packet.id)));
							monsterDescription.close();
							petSkinChooseWindow.close();
							return true;
						}
					});
				}
			}
		} else if (object instanceof MMONetwork.PacketUpdatePlayerLife) {
			MMONetwork.PacketUpdatePlayerLife packet = (MMONetwork.PacketUpdatePlayerLife) object;
			gui.updatePlayerLife(packet.life);
		} else if (object instanceof MMONetwork.PacketClientSettings) {
			MMONetwork.PacketClientSettings packet = (MMONetwork.PacketClientSettings) object;
			setClientSettings(packet.settings);
		} else if (object instanceof MMONetwork.PacketShowStateIcon) {
			MMONetwork.PacketShowStateIcon packet = (MMONetwork.PacketShowStateIcon) object;
			
			entity = entities.get(packet.uniqueId);
			if (entity != null) {
				entity.showStateIcon(packet.iconId, packet.showTime);
			}
		} else if (object instanceof MMONetwork.PacketLifeParameters) {
			MMONetwork.PacketLifeParameters packet = (MMONetwork.PacketLifeParameters) object;
			
			gui.updateLifeParameters(packet.values);
		} else if (object instanceof MMONetwork.PacketCloudedMaps) {
			MMONetwork.PacketCloudedMaps packet = (MMONetwork.PacketCloudedMaps) object;
			cloudedMaps = LogicGS.getPacketArray(packet.maps);
		} else if (object instanceof MMONetwork.PacketShowAnimation) {
			MMONetwork.PacketShowAnimation packet = (MMONetwork.PacketShowAnimation) object;
			
			// The animation is placed at the start position and removed from the foreground layer
			// in one of three ways.
			final Icon animation = animationsManager.createAnimation(packet.animationId);
			
			if(animation != null) {
				animation.setPosition(SpriteModel.toSpriteModelPosition(packet.startPosition));
				animation.getSpriteModel().setContainsRelativePositioning(false);
				animation.getSpriteModel().setShiftable(true);
				// With an end position it moves there over packet.time and is removed on arrival.
				if(packet.endPosition != null) {
					animation.getSpriteModel().setPositionModifier(new PositionModifier(ctx, SpriteModel.toSpriteModelPosition(packet.endPosition), packet.time, new EventReceiver() {
						@Override
						public boolean onEvent(Event event) {
							ctx.getLayerManager().getForegroundLayer().remove(animation);
							return true;
						}
					}));
				} else {
					// Without one, a positive time removes it after a delay of time times 1000
					// through a task.
					if(packet.time > 0) {
						ctx.getTaskExecutor().addTask(new EventReceiver() {
							@Override
							public boolean onEvent(Event event) {
								ctx.getLayerManager().getForegroundLayer().remove(animation);
								return true;
							}
						}, new SpellEndEvent(animation), packet.time * 1000);
					} else {
						// With a time of 0 or less it is removed when the frame action fires at
						// the texture length.
						AnimationModifier animationModifier = (AnimationModifier) animation.getSpriteModel().getAnimationModifier();
						animationModifier.setFrameAction(animation.getSpriteModel().getTextureInfo().getLength(), new Runnable() {
							@Override
							public void run() {
								ctx.getLayerManager().getForegroundLayer().remove(animation);
							}
						});
					}
				}
				ctx.getLayerManager().getForegroundLayer().addPlayable(animation);
			}
			
		} else if (object instanceof MMONetwork.PacketMultiTrade) {
			MMONetwork.PacketMultiTrade packet = (MMONetwork.PacketMultiTrade) object;
			
			// An open multi-trade window is closed first; for any other window,
			// closeForeground(false) also goes on past clearing popups.
			if(isOpenedWindow()) {
				if(multiTradeWindow != null) {
					multiTradeWindow.close();
				} else {
					closeForeground(false);
				}
			}
			multiTradeWindow = new MultiTradeWindow(ctx, packet.player, client, itemManager, packet.playerItems,
					packet.playerGold, packet.ourItems, packet.ourGold, packet.backpackItems,
					packet.backpackGold, this, gui.getBackpack());
		} else if (object instanceof MMONetwork.PacketMultiTradeAccept) {
			MMONetwork.PacketMultiTradeAccept packet = (MMONetwork.PacketMultiTradeAccept) object;
			
			if(multiTradeWindow != null) {
				// An acceptance closes the window only when both sides have accepted; a refusal
				// closes it at once.
				if(packet.accept) {
					multiTradeWindow.setAccept(packet.player, packet.accept);
					if(multiTradeWindow.isBothAccepted()) {
						multiTradeWindow.close();
					}
				} else {
					multiTradeWindow.close();
				}
			}
		} else if (object instanceof MMONetwork.PacketAFKCheck) {
			// AFK check: a one-sentence conversation whose acceptance returns the server's seed.
			final int afkChecking = ((MMONetwork.PacketAFKCheck) object).seed;

			ArrayList<Sentence> sentences = new ArrayList<Sentence>();

			sentences.add(new Sentence(false, ctx.getNotificationsManager().getString("afk_check")));

			showConversation(ctx, sentences, new ConversationListener() {
				@Override
				public void onConversationEnd(boolean accepted) {
					if(accepted) {
						sendPacket(new MMONetwork.PacketAFKAnswer(afkChecking));
					}
				}
			});

			// conversation is set only when showConversation created one above; the cancel button
			// is removed and OK moves sideways by nextInt(7) minus 4 icon widths, from -4 to +2
			// when nextInt(7) yields 0 to 6.
			if(conversation != null) {
				V2d buttonPos = conversation.getButtonOk().getSpriteModel().getPosition();
				conversation.getButtonOk().getSpriteModel().setPosition(new V2d(buttonPos.getX() + (RandomGenerator.nextInt(7) - 4) * UIHelper.getIconSize().getX(), buttonPos.getY()));
				ctx.getLayerManager().getPopupLayer().remove(conversation.getButtonCancel());
			}
		}

		// Extra listeners see each packet after the built-in handling and match only its exact
		// runtime class, not subclasses.
		if (packetListeners.containsKey(object.getClass())) {
			if (packetListeners.get(object.getClass()).onReceivePacket(object)) {
				return;
			}
		}
	}

	/**
	 * Reads positional server settings: 0 max zoom-out, 1 clan minimum level, 2 to 4 world map id
	 * and origin, 5 map type; the list needs at least one element. E.g. [1920, 15, 2, 3, 4, 1]
	 * sets zoom 1920, minimum level 15, world map 2 at (3, 4) and map type index 1.
	 */
	private void setClientSettings(ArrayList<Integer> settings) {
		maxZoomOut = settings.get(0);
		// Minimum level defaults to 10 when the list has only the zoom value.
		clanInfo.minimumLevel = 10;
		if (settings.size() > 1) {
			clanInfo.minimumLevel = settings.get(1);
		}

		// The world map id and origin are applied only together, when at least five values exist.
		if (settings.size() > 4) {
			worldmapId = settings.get(2);
			worldmapPos.setX(settings.get(3));
			worldmapPos.setY(settings.get(4));
		}

		if (settings.size() > 5) {
			MapType newMapType;
			int mapTypeIdx = settings.get(5);

			// Out-of-range indexes fall back to FOREST instead of failing.
			if (mapTypeIdx < MapType.values().length) {
				newMapType = MapType.values()[mapTypeIdx];
			} else {
				newMapType = MapType.FOREST;
			}

			// Music restarts only when the map type actually changes, so moving between maps of
			// the same type keeps the current track list.
			if ((mapType == null) || (newMapType != mapType)) {
				mapType = newMapType;

				List<String> soundtrack;

				// Alpha and Omega use one list for every map type; other builds choose by map
				// type.
				if (LogicGS.isAlphaOrOmega()) {
					soundtrack = Arrays.asList("soundtrack_echoes_of_time",
							"soundtrack_lost_time", "soundtrack_night_of_chaos");
				} else {
					switch (mapType) {
						case SNOWLAND:
							soundtrack = Arrays.asList("soundtrack_dreamweaver",
									"soundtrack_moth", "soundtrack_pandorum");
							break;
						case DUNGEON:
							soundtrack = Arrays.asList(
									"soundtrack_dark_corridors",
									"soundtrack_descent", "soundtrack_pandorum",
									"soundtrack_whispers");
							break;
						case TAVERN:
							soundtrack = Arrays.asList("soundtrack_tavern");
							break;
						default:
							soundtrack = Arrays.asList("soundtrack_noctilucent",
									"soundtrack_ume", "soundtrack_wave_function");
					}
				}
				// Arrays.asList gives a fixed-size list that still allows shuffling, so the play
				// order is random each time.
				Collections.shuffle(soundtrack);
				ctx.getEffectsManager().playMusic(soundtrack);
			}
		}
	}

	/**
	 * Walks the view, updates its mini map marker, hides the advert if the hero is near the
	 * bottom, and asks the units layer to re-sort.
	 */
	private void moveEntity(EntityView entity, V2d position) {
		entity.walk(position);
		miniMap.onEntityPositionChanged(entity);

		// Only the hero's moves affect the advert, and only to hide it.
		if ((entity == hero) && (isHeroOnBottom())) {
			setAdvertVisible(false);
		}
		((IsometricLayer) ctx.getLayerManager().getUnitsLayer())
				.setNeedSorting();
	}

	@Override
	public void onChangeWeapon(int weaponId) {
		// -1 clears the weapon in the GUI; any other id builds the item and, when it has an attack
		// sound, gives its name to the hero.
		if (weaponId != -1) {
			Item item = itemManager.createItemById(weaponId);
			gui.onChangeWeapon(item);

			if (item.hasParam(ItemParam.ATTACK_SOUND)) {
				int soundId = item.getParam(ItemParam.ATTACK_SOUND);

				hero.setAttackSound(SoundDefinitions.getSoundById(soundId).getName());
			}
		} else {
			gui.onChangeWeapon(null);
		}
	}

	/**
	 * Showing is skipped while the hero is near the bottom or a window is open; hiding is always
	 * passed on.
	 */
	private void setAdvertVisible(boolean visible) {
		if ((visible) && ((isHeroOnBottom()) || (isOpenedWindow()))) {
			return;
		}
		ctx.getGameListener().setAdvertVisible(visible);
	}

	/**
	 * Removes the preview and its buttons; only buildField is set to null, since a later preview
	 * reassigns the buttons.
	 */
	protected void removeFieldUI() {
		ctx.getLayerManager().getUserLayer().remove(buildField);
		ctx.getLayerManager().getUserLayer().remove(okButton);
		ctx.getLayerManager().getUserLayer().remove(cancelButton);
		buildField = null;
	}

	/**
	 * Near the bottom means the hero's sprite y is below 200.
	 */
	private boolean isHeroOnBottom() {
		return (hero != null)
				&& (hero.getSpriteModel().getPosition().getY() < 200);
	}

	/**
	 * Loads the tileset for mapName, sets up the mini map, applies any stored map screen size,
	 * empties entities and marks the session logged; a read failure ends the game.
	 */
	private void loadMap(String mapName) {
		System.gc();
		
		ctx.getAnalytics().setScreenName(mapName);
		
		try {
			tiledBackground = readTiledBackgroundLevel(mapName);
			tiledBackground.updateSurroundingTiles();
		} catch (IOException e1) {
			e1.printStackTrace();
			this.ctx.getGameListener().onEndGame();
			return;
		}

		this.ctx.getGameListener().registerTiledBackground(tiledBackground);

		// True when the map has a world map position, i.e. its x coordinate is below 100.
		boolean z = getMapPosition(mapName) != null;

		// Map size in units of 32 pixels, e.g. 10 big tiles of 256 pixels give 80.
		int mapWidth = (tiledBackground.getMapTilesSize().getX()
				* tiledBackground.getBigTileSize() / 32);
		int mapHeight = (tiledBackground.getMapTilesSize().getY()
				* tiledBackground.getBigTileSize() / 32);
		miniMap.init(new V2d(mapWidth, mapHeight), mapName, z, gui.getMiniMapBorder());
		
		if (mapScreenSize != null) {
			miniMap.setScreenSize(mapScreenSize);
			tiledBackground.setScreenSize(mapScreenSize);
		}

		// Entities are cleared here after the login reply; the server's create packets for the new
		// map follow in the queue.
		entities.clear();

		logged = true;

		this.ctx.getGameListener().putCustomDataForBugReport("map_name", mapName);
	}

	/**
	 * Removing the shadow, map and grid and then calling onWindowClosed undoes everything
	 * showWorldMap set up.
	 */
	private void hideWorldMap() {
		worldMapPoints.clear();
		layerManager.getUserLayer().remove(shadow);
		layerManager.getUserLayer().remove(worldMap);
		layerManager.getUserLayer().remove(mapGrid);
		mapGrid = null;
		onWindowClosed();
	}

	public Tutorial getTutorial() {
		return tutorial;
	}

	/**
	 * Dispatches by event type: the packet drain, screen resize, back key, advert loaded,
	 * joystick, fire, text input, the two connection steps, disconnection and screen taps;
	 * anything else goes to the layer manager.
	 */
	@Override
	public boolean onEvent(Event event) {
		boolean consumed = false;
		// queued network packets
		if (event.getEventType() == 117) {
			// Drains every queued packet in arrival order, then schedules the next drain after 60.
			while (!packets.isEmpty()) {
				processPacket(packets.remove(0));
			}
			this.ctx.getTaskExecutor().addTask(this, GameEvent.packetEvent,
					60);

			return true;
		}

		if (event.getEventType() == 7) {
			onScreenResize((ScreenResizeEvent) event);

			return true;
		} else if (event.getEventType() == 5) {
			// back key
			if (!closeForeground()) {
				// When closeForeground finds nothing to close, back closes the connection if there
				// is one and ends the game.
				if(client != null) {
					L.d(this, "key back, close");
					client.close();
				}
				this.ctx.getGameListener().onEndGame();
			}
			return true;
		} else if (event.getEventType() == 20) {
			// full screen advert loaded
			fullScreenAddLoaded = true;
			// The advert is hidden and the wait icon removed only if the defeat screen added one.
			if(waitIcon != null) {
				setAdvertVisible(false);
				layerManager.getUserLayer().remove(waitIcon);
			}
			return true;
		} else if (event.getEventType() == 17) {
			// Joystick directions go to the server only while logged; otherwise the event falls
			// through to the layer manager.
			if (logged) {
				Direction direction = ((JoystickEvent) event).getDirection();
				client.sendTCP(new MMONetwork.PacketMoveHero(direction));
				return true;
			}
		} else if (event.getEventType() == 18) {
			// This event type removes the four joystick icons when a joystick is enabled, then
			// attacks if logged.
			if (this.ctx.getGameListener().isJoystickEnabled()) {
				layerManager.getUserLayer().remove(upButton);
				layerManager.getUserLayer().remove(downButton);
				layerManager.getUserLayer().remove(rightButton);
				layerManager.getUserLayer().remove(leftButton);
			}
			if (logged) {
				attack();
			}
			return true;
		} else if (event.getEventType() == 23) {
			TextInputEvent textInputEvent = ((TextInputEvent) event);

			String input = textInputEvent.getText();

			// The text input is hidden first, and the listener runs only for non-empty text.
			this.ctx.getGameListener().hideTextInput();

			if (input.length() > 0) {
				((TextInputEvent) event).getListener().onTextEntered(input);
			}
			gui.hideTextInput();
			
			return true;
		} else if (event.getEventType() == 16) {
			// This event type starts the login through connectToInitialServer; the next event type
			// opens the game connection.
			connectToInitialServer();
			return true;
		} else if (event.getEventType() == 120) {
			connectToServer();
			return true;
		} else if (event.getEventType() == 121) {
			// disconnected from the game server
			if (!finished) {
				// The overlay reuses the shadow field; this branch does not return, so the event
				// also goes to layerManager.onEvent below.
				V2d center = V2d.div(screenSize, 2);
				shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), center, V2d.add(screenSize, 4), false);
				
				Icon disconnectedIcon = new Icon(ctx, new TextureInfo(SpecificPack.DISCONNECTED, 0), center, false);
				disconnectedIcon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(2.0));
				ctx.getLayerManager().getUserLayer().addPlayable(shadow);
				ctx.getLayerManager().getUserLayer().addPlayable(disconnectedIcon);
			}
		} else if (event.getEventType() == 0) {
			// tap on the screen
			if (layerManager.onEvent(event)) {
				return true;
			}

			// With a window open or a conversation running, a tap not taken by any layer is
			// dropped.
			if ((layerManager.isShowOnlyUserLayer()) || (isTalking())) {
				return consumed;
			}
			// Any tap on the map dismisses the follower action buttons.
			clearContextButtons();

			// In build mode a tap moves the preview: the old one is removed and the tapped point
			// is checked again.
			if (buildField != null) {
				removeFieldUI();

				buildPos = ((UIEvent) event).getShiftedPosition();
				adjustBuildPos();
				client.sendTCP(new MMONetwork.PacketCheckValidBuildPosition(
						buildEntityId, buildPos));

				return true;
			}

			if (tapToMove) {
				// FT-style builds with a joystick ignore taps in the rectangle bounded by joystick
				// parameter 3's x plus parameter 0's x and parameter 1's y plus parameter 0's y.
				if ((!LogicGS.isAlphaOrOmega())
						&& (this.ctx.getGameListener().isJoystickEnabled())) {
					V2d pos = ((UIEvent) event).getPosition();

					ArrayList<V2d> joyParam = gui.getJoystickParameters();

					if ((pos.getX() < joyParam.get(3).getX()
							+ joyParam.get(0).getX())
							&& (pos.getY() < joyParam.get(1).getY()
									+ joyParam.get(0).getY())) {
						return true;
					}
				}

				// The shifted tap position is sent in tile units of 32 pixels, e.g. (320, 160)
				// becomes (10, 5).
				V2d position = ((UIEvent) event).getShiftedPosition();
				position.div(32);
				if (client != null) {
					client.sendTCP(new MMONetwork.PacketClickedMapPoint(position));
				}
			}

			return true;
		}

		consumed = layerManager.onEvent(event);

		return consumed;
	}

	/**
	 * Turns a pixel position into tile units: entities 4030 and 4031 snap to multiples of 4 tiles,
	 * e.g. 300 gives 300/128 = 2, then 8; others divide by 32, so 300 gives 9, assuming integer
	 * division.
	 */
	private void adjustBuildPos() {
		if ((buildEntityId == 4030) || (buildEntityId == 4031)) {
			buildPos.div(128);
			buildPos = V2d.mul(buildPos, 4);
		} else {
			buildPos.div(32);
		}
	}

	/**
	 * A mini-map-only event resizes just the mini map and background; a full event relayouts the
	 * whole UI.
	 */
	private void onScreenResize(ScreenResizeEvent event) {
		L.d(this, "screen resize " + event.getSize() + " map "
				+ event.isMiniMapOnly());

		// The size is stored even when no map is loaded yet, so loadMap can apply it.
		if (event.isMiniMapOnly()) {
			if ((miniMap != null) && (tiledBackground != null)) {
				miniMap.setScreenSize(event.getSize());
				tiledBackground.setScreenSize(event.getSize());
			}
			mapScreenSize = event.getSize();
		} else {
			screenSize = event.getSize();

			UIHelper.init(this.ctx.getFilesManager(), screenSize);

			ctx.getLayerManager().setScreenSize(screenSize);
			// Popups are cleared and shops and multi-trade windows closed, since they are not
			// relaid out; a conversation only has its layout refreshed.
			ctx.getLayerManager().getPopupLayer().clear();

			if (openedShop != null) {
				openedShop.close();
				openedShop = null;
			}

			if (multiTradeWindow != null) {
				multiTradeWindow.close();
				multiTradeWindow = null;
			}

			if (conversation != null) {
				conversation.screenResized(screenSize);
			}

			if (showFps) {
				fps.getSpriteModel().setPosition(new V2d(0, UIHelper.getIconSize().getX() * 2));
			}

			// An open world map is rebuilt so mapSize and positions follow the new screen.
			if (layerManager.getUserLayer().getContainedPlayables()
					.contains(worldMap)) {
				hideWorldMap();
				showWorldMap();
			}

			V2d iconSize = UIHelper.getIconSize();
			// The fire button is 1.75 icons and sits in the corner at maximum x and minimum y,
			// e.g. a 1280-wide screen with 64-pixel icons gives 112 pixels at (1224, 56).
			fireButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.75));
			rightButton.getSpriteModel().setRequestedSize(iconSize);
			leftButton.getSpriteModel().setRequestedSize(iconSize);
			downButton.getSpriteModel().setRequestedSize(iconSize);
			upButton.getSpriteModel().setRequestedSize(iconSize);

			fireButton.setPosition(new V2d(screenSize.getX()
					- fireButton.getSpriteModel().getRequestedSize().getX() / 2,
					fireButton.getSpriteModel().getRequestedSize().getY() / 2));

			gui.resize(screenSize);
			chatManager.setScreenSize(screenSize);
			gravepack.setScreenSize(screenSize);

			// The defeat screen is recentered only when it exists.
			if ((shadow != null) && (endGameButton != null)) {
				V2d center = V2d.div(screenSize, 2);
				shadow.setPosition(center);
				endGameButton.setPosition(center);
				shadow.getSpriteModel().setRequestedSize(
						V2d.add(screenSize, 4));
			}

			// Joystick parameters 1 to 4 place up, down, right and left; the whole list also goes
			// to the input settings.
			ArrayList<V2d> joystickParameters = gui.getJoystickParameters();

			upButton.setPosition(joystickParameters.get(1));
			downButton.setPosition(joystickParameters.get(2));
			rightButton.setPosition(joystickParameters.get(3));
			leftButton.setPosition(joystickParameters.get(4));
			this.ctx.getGameListener().setUserInputParameters(LONG_CLICK_TIME,
					MOVING_MINIMUM_RANGE, joystickParameters);

			// Refreshed here because a skin window opened before the first resize skipped its
			// refresh.
			if(petSkinChooseWindow != null) {
				petSkinChooseWindow.refresh();
			}
			
			toolbox.show();
		}
	}

	/**
	 * Attacks are sent only while logged.
	 */
	private void attack() {
		if (logged) {
			client.sendTCP(new MMONetwork.PacketAttackHero());
		}
	}

	/**
	 * Stops both network clients on a new thread so this call does not wait for them, then frees
	 * the layers and empties the maps of views and listeners.
	 */
	public void release() {
		Thread th0 = new Thread() {
			@Override
			public void run() {
				if (client != null) {
					client.stop();
				}
				if (clientInitial != null) {
					clientInitial.stop();
				}
			}
		};
		th0.start();

		// layerManager is null afterwards, so methods that use it must not run after release.
		layerManager.release();
		layerManager = null;
		entities.clear();
		entityById.clear();
		packetListeners.clear();
	}

	/**
	 * Shows the defeat screen once: shadow, a 4-icon defeat button, a wait icon and a full-screen
	 * advert.
	 */
	private void showEndGame() {
		if (!finished) {
			toolbox.close();
			finished = true;
			V2d center = V2d.div(screenSize, 2);
			shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), center, V2d.add(screenSize, 4), false);

			endGameButton = new Button(ctx, new TextureInfo(SpecificPack.DEFEATED, 0), center);
			endGameButton.setSize(UIHelper.getScaledIconSize(4));

			// The button ends the game only after the advert event has set fullScreenAddLoaded.
			endGameButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					boolean handled = false;
					if (fullScreenAddLoaded) {
						ctx.getGameListener().onEndGame();
						handled = true;
					}
					return handled;
				}
			});

			layerManager.getUserLayer().addPlayable(shadow);
			layerManager.getUserLayer().addPlayable(endGameButton);
			
			// The wait icon stays until the advert-loaded event removes it.
			waitIcon = new WaitIcon(ctx, center);
			layerManager.getUserLayer().addPlayable(waitIcon);
			
			ctx.getAnalytics().trackGameEnd(false, ctx.getGameController().getCurrentLevelName());
			ctx.getGameListener().showFullScreenAdvert();
		}
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Always returns null.
	 */
	public GameMap getGameMap() {
		return null;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public V2d getScreenSize() {
		return screenSize;
	}

	public void addQuestLog(int id, String log) {
		// The first entry turns the GUI's quest indicator on; an existing id is overwritten.
		if (questLog.isEmpty()) {
			gui.updateQuestLog(true);
		}
		L.d(this, log);
		questLog.put(id, log);
	}

	/**
	 * Removing the last entry turns the indicator off; unknown ids change nothing.
	 */
	public void removeQuestLog(int id) {
		questLog.remove(id);

		if (questLog.isEmpty()) {
			gui.updateQuestLog(false);
		}
	}

	@Override
	public HashMap<Integer, String> getQuestLog() {
		return questLog;
	}

	/**
	 * Reads "maps/<levelName>.tileset" from the assets; a null stream becomes a
	 * FileNotFoundException, which loadMap treats as fatal.
	 */
	private TiledBackground readTiledBackgroundLevel(String levelName)
			throws IOException {
		InputStream is = this.ctx.getFilesManager().openAssetsInputStream(
				"maps/" + levelName + ".tileset");
		if (is == null) {
			throw new FileNotFoundException("maps/" + levelName + ".tileset");
		}

		TiledBackground tiledBackground = TiledBackground
				.readTiledBackground(is);

		IOUtil.closeQuietly(is);

		tiledBackground.setMapName(levelName);

		return tiledBackground;
	}

	/**
	 * The quest log conversation only clears its flag; any other conversation sent with this
	 * listener reports finished or cancelled to the server.
	 */
	@Override
	public void onConversationEnd(boolean accepted) {
		if (questLogOpened) {
			questLogOpened = false;
		} else {
			if (accepted) {
				client.sendTCP(new MMONetwork.PacketConversationFinished());
			} else {
				client.sendTCP(new MMONetwork.PacketConversationCancelled());
			}
		}
	}

	/**
	 * Clears the window flag until postUpdate restores it, so whatever runs between the two calls
	 * sees every layer enabled even with a window open.
	 */
	@Override
	public void preUpdate() {
		if (fps != null) {
			fps.countFPS();
		}
		onlyUserLayer = layerManager.isShowOnlyUserLayer();
		layerManager.setShowOnlyUserLayer(false);
	}

	@Override
	public void postUpdate() {
		layerManager.setShowOnlyUserLayer(onlyUserLayer);
	}

	/**
	 * Resets every window reference except the tile chooser, restores input with joystick
	 * parameters, and shows the gravepack, toolbox and advert again.
	 */
	@Override
	public void onWindowClosed() {
		ctx.getLayerManager().setShowOnlyUserLayer(false);
		ctx.getGameListener().setUserInputParameters(LONG_CLICK_TIME,
				MOVING_MINIMUM_RANGE, gui.getJoystickParameters());
		setAdvertVisible(true);
		multiTradeWindow = null;
		tradeWindow = null;
		openedShop = null;
		itemsForSold = null;
		buildingStorage = null;
		petSkinChooseWindow = null;
		gravepack.show();
		toolbox.show();
		gui.onWindowClosed();
	}

	/**
	 * Sets the window flag that isOpenedWindow reads and passes null joystick parameters to the
	 * input settings while the window is open.
	 */
	@Override
	public void onWindowOpened() {
		gravepack.close();
		ctx.getLayerManager().setShowOnlyUserLayer(true);
		ctx.getGameListener().setUserInputParameters(LONG_CLICK_TIME, MOVING_MINIMUM_RANGE, null);
		setAdvertVisible(false);
		toolbox.close();
		gui.onWindowOpened();
	}

	private boolean isOpenedWindow() {
		return ctx.getLayerManager().isShowOnlyUserLayer();
	}

	/**
	 * Closes one thing per call; with first set, clearing the popups counts as that one thing.
	 */
	@Override
	public boolean closeForeground() {
		return closeForeground(true);
	}
	
	public boolean closeForeground(boolean first) {
		boolean result = true;

		// Popups such as conversations and the quest log go first; clearing them also forgets the
		// conversation and the quest log flag.
		if (!this.ctx.getLayerManager().getPopupLayer()
				.getContainedPlayables().isEmpty()) {
			this.ctx.getLayerManager().getPopupLayer().clear();
			conversation = null;
			questLogOpened = false;
			if (first) {
				return result;
			}
		}

		// Then the sale view, then whatever the GUI can close, then the remaining windows in the
		// order below.
		if ((itemsForSold != null) && (itemsForSold.isVisible())) {
			itemsForSold.close();
			itemsForSold = null;
		} else {
			if (!gui.close()) {
				if (openedShop != null) {
					openedShop.close();
					openedShop = null;
				} else if (layerManager.getUserLayer().getContainedPlayables()
						.contains(worldMap)) {
					hideWorldMap();
				} else if (tradeWindow != null) {
					tradeWindow.close();
					tradeWindow = null;
				} else if (multiTradeWindow != null) {
					client.sendTCP(new MMONetwork.PacketMultiTradeAccept(multiTradeWindow.getPlayer(), false));
					multiTradeWindow.close();
					multiTradeWindow = null;
				} else if (buildingStorage != null) {
					buildingStorage.close();
					buildingStorage = null;
				} else if (petSkinChooseWindow != null) {
					petSkinChooseWindow.close();
					petSkinChooseWindow = null;
				} else if (tileChooseWindow != null) {
					tileChooseWindow.close();
					tileChooseWindow = null;
				} else {
					// false only when none of these steps closed anything, even if popups were
					// cleared with first set to false.
					result = false;
				}
			}
		}

		return result;
	}

	@Override
	public ClanClientInfo getClan() {
		return clanInfo;
	}

	@Override
	public int getLevel() {
		return level;
	}

	/**
	 * Starts building placement at the screen center: closes windows, converts the center plus the
	 * background offset into a position, and asks the server whether it is valid.
	 */
	@Override
	public void onChooseBuildingPosition(int entityId) {
		closeForeground();
		buildEntityId = entityId;

		V2d center = V2d.div(screenSize, 2);
		V2d mapCenter = V2d.add(
				tiledBackground.getOffset(), center);
		
		buildPos = SpriteModel.fromSpriteModelPosition(mapCenter);
		
		// Scaled by 32 into the pixel units adjustBuildPos expects.
		buildPos.mul(32);

		adjustBuildPos();

		client.sendTCP(new MMONetwork.PacketCheckValidBuildPosition(
				buildEntityId, buildPos));
	}

	@Override
	public AnimationsManager getAnimationsManager() {
		return animationsManager;
	}

	/**
	 * Near means closer than 20 to the hero; without a hero nothing is near.
	 */
	@Override
	public boolean isNearHero(V2d position) {
		return (hero != null)
				&& (Calculator.calcDistance(hero.getPosition(), position) < 20.0);
	}

	/**
	 * V2d.V0 until a map is loaded.
	 */
	@Override
	public V2d getVisibleMapSize() {
		return tiledBackground != null ? tiledBackground.getScreenSize() : V2d.V0;
	}

	@Override
	public Client getClient() {
		return client;
	}

	/**
	 * Talking means a conversation exists and is not closed yet.
	 */
	public boolean isTalking() {
		return conversation != null && !conversation.isClosed();
	}

	@Override
	public void showConversation(GameContext ctx, ArrayList<Sentence> sentences,
			ConversationListener conversationListener) {
		// A request that arrives while a conversation is running is ignored, and its listener is
		// never called.
		if (!isTalking()) {
			conversation = new Conversation(ctx, sentences, conversationListener);
		}
	}

	@Override
	public V2d getMapPixelSize() {
		return tiledBackground.getMapPixelSize();
	}

	/**
	 * Silently does nothing before the first game connection.
	 */
	public void sendPacket(Object packet) {
		if (client != null) {
			client.sendTCP(packet);
		}
	}

	/**
	 * Shows all quest texts as one conversation and returns false when a window, a conversation or
	 * the quest log is already open.
	 */
	public boolean openQuestLog() {
		boolean result = true;

		if (!layerManager.isShowOnlyUserLayer() && !isTalking()
				&& !questLogOpened) {
			ArrayList<Sentence> sentences = new ArrayList<Sentence>();

			for (String log : questLog.values()) {
				sentences.add(new Sentence(false, log));
			}
			questLogOpened = true;
			showConversation(ctx, sentences, this);
			if (conversation != null) {
				// A single entry loses its OK button and is relaid out; several entries give OK
				// texture index 2 instead.
				if (sentences.size() == 1) {
					ctx.getLayerManager().getPopupLayer()
							.remove(conversation.getButtonOk());
					conversation.screenResized(screenSize);
				} else {
					conversation.getButtonOk().setTextureInfo(
							new TextureInfo(RpgPack.UI_CONTROLLS, 2));
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	public void openMessageInput() {
		ctx.getGameListener().showTextInput(TextInputType.TEXT,
				new TextInputListener() {
					@Override
					public void onTextEntered(String text) {
						gui.hideTextInput();
						// Text is sent as chat only with a connection and non-empty input.
						if ((client != null) && (text.length() > 0)) {
							if(text.startsWith("/crash")) {
								// deliberately throws ArithmeticException
								int k = 4;
								int i = k / 0;
							}
							client.sendTCP(new MMONetwork.PacketChatMsg(text));
						}
					}
				}, "");
	}

	@Override
	public void openBackpack() {
		sendPacket(new MMONetwork.PacketOpenBackpack());
	}

	@Override
	public Unit getHero() {
		return (Unit) hero;
	}

	public void openMessageNotification() {
		sendPacket(new MMONetwork.PacketMessageNotification());
	}

	public ItemManager getItemManager() {
		return itemManager;
	}

	@Override
	public EntityView getEntity(int entityId) {
		return entityById.get(entityId);
	}

	@Override
	public int getMargin() {
		return gui.getMargin();
	}

	@Override
	public void setCurrentEntity(EntityView entityView) {
		currentEntity = entityView;
	}

	@Override
	public HashMap<Integer, Perk> getPerks() {
		return perks;
	}

	@Override
	public BuildingDescription getBuildingsDescription() {
		return buildingsDescription;
	}

	private void clearContextButtons() {
		for (int i = 0; i < contextButtons.size(); ++i) {
			ctx.getLayerManager().getUserLayer().remove(contextButtons.get(i));
		}
		contextButtons.clear();
	}

	@Override
	public void getContextMenu(final EntityView entityView) {
		getClient().sendTCP(new MMONetwork.PacketGetContextMenu(entityView.getUniqueId()));
	}

	/**
	 * Handles a context-menu action on an entity: 10 asks for whisper text, 8 and 3 need
	 * confirmation first, and any other action goes straight to the server.
	 */
	@Override
	public void execute(final EntityView entityView, final int actionId) {
		setCurrentEntity(entityView);
		if (actionId == 10) {
			ctx.getGameListener().showTextInput(TextInputType.TEXT,
					new TextInputListener() {
						@Override
						public void onTextEntered(String text) {
							// Spaces in the name become "+", e.g. "Dark Knight" and "hi" give "/w
							// Dark+Knight hi".
							String sendText = "/w " + entityView.getUId().replaceAll(" ", "+") + " " + text;
							getClient().sendTCP(new MMONetwork.PacketChatMsg(sendText));
						}
					}, "PM:");
		} else if ((actionId == 8) || (actionId == 3)) {
			// Action 8 asks the sell-building question, action 3 the remove-pet question; the
			// command is sent only on acceptance.
			ArrayList<Sentence> sentences = new ArrayList<Sentence>();

			sentences.add(new Sentence(false, ctx.getNotificationsManager().getString(actionId == 8 ? "sell_building_confirmation" : "remove_pet_confirmation")));

			showConversation(ctx, sentences, new ConversationListener() {
				@Override
				public void onConversationEnd(boolean accepted) {
					if(accepted) {
						getClient().sendTCP(new MMONetwork.PacketFollowerCommandV2(entityView.getUniqueId(), actionId));
					}
				}
			});
		} else {
			getClient().sendTCP(new MMONetwork.PacketFollowerCommandV2(entityView.getUniqueId(), actionId));
		}
	}

	/**
	 * Icon texture for an entity id, taken from a clone of its prototype standing still facing
	 * south-west; the prototype must be a Unit.
	 */
	@Override
	public TextureInfo getTexture(int entityId) {
		Unit entity = (Unit) getEntity(entityId).clone();
		return entity.getTextureInfo(UnitStateDefinitions.STOP, Direction.SW);
	}
}
