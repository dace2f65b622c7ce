/*
 * Builds and lays out the in-game HUD: a top strip with a chat area, a life bar, four survival
 * bars, settings and expand buttons, plus a minimap, a slot strip, a fire button, zoom buttons and
 * joystick geometry. init creates every widget, adds it to the user layer and wires its clicks to
 * the scenario. It must run before resize or updateTop, because both read ctx and the widgets.
 * updateTop recomputes the top strip from the screen size, topExpanded, expandedBars and
 * windowOpened, and is rerun whenever any of these or the bar values change. Backpack, gravepack,
 * chat and toolbox work is handed to the Omega objects created in init.
 */
package com.solsadex.game.alpha;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.Gravepack;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.SimpleProgressBar;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.ChatManager;
import com.solsadex.game.CountButton;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GUI;
import com.solsadex.game.GameContext;
import com.solsadex.game.OmegaBackGUI;
import com.solsadex.game.OmegaBuildingInfoWindow;
import com.solsadex.game.OmegaChatManager;
import com.solsadex.game.Scenario;
import com.solsadex.game.Toolbox;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.CharacterContent;
import com.solsadex.game.model.ui.impl.MiniMap;
import com.solsadex.game.omega.OmegaCategory;
import com.solsadex.game.omega.OmegaGravepack;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.omega.OmegaToolbox;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class AlphaGUI implements GUI{
	private OmegaBackGUI backGUI;
	private OmegaChatManager chatManager;

	private ItemManager itemManager;
	private Icon shadow;
	private Icon top;
	private GameContext ctx;
	private LayerManager layerManager;
	private UIWindowListener windowListener;
	private EntityViewListener entityViewListener;

	/**
	 * Weapon view and ammo label are children of fireButton and are replaced on each
	 * onChangeWeapon; ammoCount is cached so a new label shows the latest count.
	 */
	private ItemView currentWeapon;
	private TextLabel ammoCountLabel;
	private int ammoCount;

	private OmegaGravepack gravepack;
	/**
	 * Rebuilt on every resize: the first entry is a square size and the next eight are positions.
	 */
	private ArrayList<V2d> joystickParameters = new ArrayList<V2d>();

	private Icon slots;
	private MiniMap miniMap;
	private Button fireButton;
	private CountButton settingsButton;
	private Button expandButton;
	/**
	 * Toggled by expandButton; selects a top strip height of 1.8 icons instead of one icon.
	 */
	private boolean topExpanded = false;
    private Button chat;
    private SimpleProgressBar lifeBar;
	private Button zoomIn;
	private Button zoomOut;
	/**
	 * Last height computed by updateTop, which getMargin returns.
	 */
	private int topHeight;
	private Icon topMenu;
	/**
	 * Four bars, in the order thirst, hunger, sick, rad that updateTop uses for names and colours.
	 */
	private ArrayList<SimpleProgressBar> lifeParamBars = new ArrayList<SimpleProgressBar>();
	private Button barsBack;
	/**
	 * Persisted under the "bars_expanded" setting and restored in init.
	 */
	private boolean expandedBars = false;
	private Icon separator;
	/**
	 * Set by onWindowOpened and onWindowClosed; in portrait it forces the bars into a compact
	 * single row.
	 */
	private boolean windowOpened;
	private OmegaToolbox toolbox;

	@Override
	public void init(GameContext ctx, LayerManager layerManager, final Scenario scenario) {
		this.ctx = ctx;
		this.layerManager = layerManager;
		this.itemManager = scenario.getItemManager();
		this.windowListener = scenario;
		this.entityViewListener = scenario;
		
		slots = new Icon(ctx, new TextureInfo(AlphaPack.SLOTS), V2d.V0, false);
		miniMap = new MiniMap(ctx, new TextureInfo(AlphaPack.MAP_BORDER));
		fireButton = new Button(ctx, new TextureInfo(RpgPack.NULL));
		settingsButton = new CountButton(ctx, new TextureInfo(OmegaPack.BUTTONS, 6), V2d.V0);

		expandButton = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 2));
		topMenu = new Icon(ctx, new TextureInfo(OmegaPack.TOP), V2d.V0, false);
		top = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.V0, false);
		chat = new Button(ctx, new TextureInfo(RpgPack.NULL));
		barsBack = new Button(ctx, new TextureInfo(OmegaPack.BLACK));
		barsBack.getSpriteModel().setContainsRelativePositioning(true);
		lifeBar = new SimpleProgressBar(ctx);
		separator = new Icon(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.SEPARATOR), V2d.V0, false);
				
		zoomIn = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 8));
		zoomOut = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 9));
		
		layerManager.getUserLayer().addPlayable(slots);
		layerManager.getUserLayer().addPlayable(miniMap);
		layerManager.getUserLayer().addPlayable(top);
		layerManager.getUserLayer().addPlayable(topMenu);
		layerManager.getUserLayer().addPlayable(lifeBar);
		layerManager.getUserLayer().addPlayable(chat);
		layerManager.getUserLayer().addPlayable(settingsButton);
		layerManager.getUserLayer().addPlayable(expandButton);
		layerManager.getUserLayer().addPlayable(separator);
		layerManager.getUserLayer().addPlayable(barsBack);
		layerManager.getUserLayer().addPlayable(zoomIn);
		layerManager.getUserLayer().addPlayable(zoomOut);
		
		// The percentage shown in updateTop is progress/10, so bar values are read on a 0 to 1000
		// scale.
		for (int i = 0; i < 4; i++) {
			SimpleProgressBar lifeParamBar = new SimpleProgressBar(ctx, 1000, i+1);
			lifeParamBars.add(lifeParamBar);
			layerManager.getUserLayer().addPlayable(lifeParamBar);
		}
		
		// The default "true" gives expanded bars on first run; parseBoolean turns any other stored
		// text into false.
		this.expandedBars = Boolean.parseBoolean(ctx.getFilesManager().readSetting("bars_expanded", "true"));
		

		// Order matters: gravepack takes backGUI, and chatManager takes gravepack, so each must
		// exist before the next is built.
		this.backGUI = new OmegaBackGUI(ctx, scenario.getItemManager(), scenario, top, scenario);
		this.gravepack = new OmegaGravepack(ctx, scenario.getItemManager(), backGUI, scenario);

		
		this.chatManager = new OmegaChatManager(ctx, gravepack, top);

		this.toolbox = new OmegaToolbox(ctx, scenario.getItemManager(), scenario, slots);
		// Starting at zero makes the first click toggle the backpack instead of opening
		// notifications.
		settingsButton.setCount(0);
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// With unread messages, a click closes any open backpack, clears the count and
				// icon, and opens notifications; otherwise it toggles the backpack.
				if (settingsButton.getCount() > 0) {
					if (backGUI.isVisible()) {
						backGUI.close();
					}
					settingsButton.setCount(0);
					updateMessagesCount(0, false);
					scenario.openMessageNotification();
				} else {
					if (backGUI.isVisible()) {
						backGUI.close();
					} else {
						scenario.openBackpack();
					}
				}
				return true;
			}
		});
		// Toggles the top height, lays the strip out again and passes the screen size to the chat
		// manager; if the backpack is showing, openBackpack is called again.
		expandButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				V2d screenSize = ctx.getLayerManager().getScreenSize();
				topExpanded = !topExpanded;
				updateTop();
				chatManager.setScreenSize(screenSize);
				if (backGUI.isVisible()) {
					scenario.openBackpack();
				}
				return true;
			}
		});

		chat.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				scenario.openMessageInput();
				return true;
			}
		});
		// Only a long press is handled here; it asks the server over TCP to swap weapons.
		fireButton.setOnLongClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				scenario.getClient().sendTCP(new MMONetwork.PacketSwapWeapon());
				return true;
			}
		});
		barsBack.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				V2d screenSize = ctx.getLayerManager().getScreenSize();
				// in portrait an opened window keeps the bars collapsed
				if (windowOpened && screenSize.getX() <= screenSize.getY()) {
					return false;
				}
				expandedBars = !expandedBars;
				// Persisting the new state lets init restore it next time.
				ctx.getFilesManager().saveSetting("bars_expanded", new Boolean(expandedBars).toString());
				updateTop();
				return true;
			}
		});
	}
	
	/**
	 * Lays out the top strip and the survival bars box (barsBack) and rebuilds the bar labels; it
	 * is called from resize, the click handlers, bar updates and window open and close.
	 */
	protected void updateTop() {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		// Before the first layout there is no screen size, so nothing is changed.
		if (screenSize == null) {
			return;
		}
		int iconSize = UIHelper.getIconSize().getX();
		// Example with iconSize 64: expanded gives topHeight 115 (64*1.8 = 115.2, truncated) and
		// topMenuHeight 115 - 12 = 103; collapsed gives 64 and 52.
		topHeight = (int) (topExpanded ? iconSize * 1.8 : iconSize);
		int topMenuHeight = topHeight - iconSize/5;
		
		boolean horizontal = screenSize.getX() > screenSize.getY();
		
		top.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), topHeight));
		top.setPosition(new V2d(screenSize.getX()/2, screenSize.getY() - topHeight/2));
		
		expandButton.getSpriteModel().setTextureNumber(topExpanded ? 2 : 4);
		
		// In portrait the bars box is three icons wide, placed at the left edge under the top
		// menu; it is 1.4 icons tall when the bars are shown expanded and 0.7 otherwise (89.6 or
		// 44.8 at iconSize 64).
		V2d size, pos = null;
		size = new V2d(iconSize *3, (expandedBars && (!windowOpened || horizontal) ? 1.4 : 0.7) * iconSize);
		pos = new V2d(size.getX()/2, screenSize.getY() - topMenuHeight - (expandedBars && (!windowOpened || horizontal) ? 0.84 : 0.5)*  iconSize);
		int marginRight = 0;
		// In landscape the box moves to the top-right corner, and the top menu, life bar and chat
		// shrink by three icons to leave room for it.
		if (horizontal) {
			pos = new V2d(screenSize.getX() - size.getX()/2, screenSize.getY() - (expandedBars ? 0.74 : 0.4) * iconSize);
			marginRight = iconSize* 3;
		}
		topMenu.getSpriteModel().setRequestedSize(new V2d(screenSize.getX() - marginRight, topMenuHeight));
		topMenu.setPosition(new V2d(screenSize.getX()/2 - marginRight/2, screenSize.getY() - topMenuHeight/2));
		lifeBar.resize(new V2d(screenSize.getX() - marginRight, iconSize/10), new V2d(screenSize.getX()/2 - marginRight/2, screenSize.getY() - topMenuHeight - iconSize/10));

		// Chat leaves 1.6 icons free at the right end of the strip, where resize places the
		// settings and expand buttons.
		chat.getSpriteModel().setRequestedSize(new V2d(screenSize.getX() - 1.6 *iconSize - marginRight, topHeight));
		chat.setPosition(new V2d(screenSize.getX()/2 - 0.8 * iconSize - marginRight/2, screenSize.getY() - topHeight/2));

		barsBack.getSpriteModel().setRequestedSize(size);
		barsBack.setPosition(pos);
		// Labels are rebuilt on every call; clearing first stops them piling up.
		barsBack.getContainedPlayables().clear();
		// When collapsed, landscape adds a small arrow and grows the box by half an icon, while
		// portrait with an open window stretches the box across the full width.
		if (!expandedBars) {
			if (horizontal) {
				barsBack.add(new Icon(ctx, new TextureInfo(RpgPack.ARROWS, 2), 
					new V2d(0, -iconSize*0.45),
					new V2d(iconSize/3), false));
				barsBack.getSpriteModel().getRequestedSize().setY((int)(size.getY() + iconSize* 0.5));
			} else if (windowOpened) {
				barsBack.getSpriteModel().getPosition().setX(screenSize.getX()/2);
				barsBack.getSpriteModel().getRequestedSize().setXY(screenSize.getX(), (int)(size.getY() + iconSize*0.06));
			}
		}
		
		String[] paramName = new String[]{"thirst","hunger", "sick", "rad"};
		int[] paramColor = new int[] {-10775123, -5546752, -12541639, -4339406};// thirst, hunger, sick, radiation
		// In portrait with a window open, the black top grows by an eighth of an icon to sit
		// behind the row of bars.
		if (windowOpened && !horizontal) {
			top.getSpriteModel().getRequestedSize().setY(top.getSpriteModel().getRequestedSize().getY() + iconSize/8);
		}
		for (int i = 0; i < lifeParamBars.size(); i++) {
			SimpleProgressBar bar = lifeParamBars.get(i);
			// Bars sit side by side in four equal columns; on a 720-wide screen barWidth is 180,
			// bar i is centred at 90 + 180*i and is 171 wide.
			if (windowOpened && !horizontal) {
				int barWidth = screenSize.getX()/4;
				int y = (int) (pos.getY() + iconSize *0.26);
				bar.resize(new V2d(barWidth * 0.95, iconSize/12), new V2d(barWidth/2 + i*barWidth, y));
				
			} else {
			
				// Bars are stacked downward from pos: the first sits 0.6 icon above it when
				// expanded, 0.26 when not, with 0.33 or 0.16 icon between bars.
				int y = (int) (pos.getY()+ iconSize *(expandedBars ? 0.6 : 0.26) - (expandedBars ? 0.33 : 0.16) * iconSize * i);
				bar.resize(new V2d(size.getX() * 0.95, iconSize/12), 
						new V2d(pos.getX(), y));
			}
			// Name and percentage labels are added only while the bars are shown expanded; they
			// are positioned relative to barsBack.
			if (expandedBars && (!windowOpened || horizontal)) {
				TextLabel label = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString(paramName[i]), 
						(int)(iconSize * 0.26), paramColor[i], LogicGS.getDefaultFont()), new V2d(-iconSize*1.42, iconSize *0.6 - i * iconSize*0.32));
				label.getSpriteModel().setContainsRelativePositioning(true);
				barsBack.add(label);
				// Integer division drops the fraction, so 755 becomes "75%"; a two-character
				// result such as "7%" gets a leading space so the columns line up.
				String per = bar.getProgress()/10 + "%";
				if (per.length() == 2) {
					per = " " + per;
				}
				TextInfo ti = new TextInfo(per, (int)(iconSize * 0.26), paramColor[i], LogicGS.getDefaultFont());
				TextLabel percentage = new TextLabel(ctx, ti, 
						new V2d(iconSize*0.85, iconSize *0.6 - i * iconSize*0.32));
				percentage.getSpriteModel().setContainsRelativePositioning(true);
				barsBack.add(percentage);
			} 
		}
		// Gravepack starts below the black top, with an extra 0.45 icon in landscape when expanded
		// to clear the taller bars box.
		if (expandedBars && horizontal) {
			gravepack.setPosition(new V2d(0, top.getSpriteModel().getRequestedSize().getY() + iconSize* 0.45));
		} else {
			gravepack.setPosition(new V2d(0, top.getSpriteModel().getRequestedSize().getY()));
		}
		// Zoom buttons sit near the left edge below the top strip; in portrait both drop one icon
		// lower than in landscape.
		zoomIn.setPosition(new V2d(((int)(iconSize*0.45)), screenSize.getY() - topHeight - (horizontal ? 0.8 : 1.8)* iconSize));
		zoomOut.setPosition(new V2d(((int)(iconSize*0.45)), screenSize.getY() - topHeight - (horizontal ? 1.8 : 2.8)* iconSize));
	
	}

	@Override
	public void resize(V2d screenSize) {
		int iconSize = UIHelper.getIconSize().getX();
		// Scale is relative to a 64-pixel icon: iconSize 96 gives 1.5, so the slots are scaled by
		// 2.1.
		double scale = iconSize / 64.0;
		int iconMargin = (int)(iconSize * 0.4);
		boolean vertical = screenSize.getX() < screenSize.getY();
	
		updateTop();
		
		ctx.getGameListener().setTextInputParameters((int)(vertical ? iconSize*1.1 : iconSize * 0.9), "default");
		
		zoomIn.getSpriteModel().setRequestedSize(new V2d(iconSize));
		zoomOut.getSpriteModel().setRequestedSize(new V2d(iconSize));
		
		miniMap.setSize(new V2d((int)(UIHelper.getIconSize().getX() * 2.4)));
		// Minimap is 2.4 icons square and centred at half its size, which puts it in the
		// bottom-left corner.
		miniMap.setPosition(new V2d(miniMap.getSize().getX() / 2, miniMap.getSize().getX() / 2));
		slots.setTexture(new TextureInfo(AlphaPack.SLOTS));
		slots.getSpriteModel().scale(1.4 * scale);
		// The slots texture is reset before scaling, then anchored to the bottom-right corner.
		slots.setPosition(new V2d(screenSize.getX() - slots.getSpriteModel().getRequestedSize().getX()/2, slots.getSpriteModel().getRequestedSize().getY()/2));
		
		// In landscape the top-right buttons move left by three icons, matching the marginRight
		// used in updateTop.
		int marginRight = 0;
		if (!vertical) {
			marginRight = iconSize * 3;
		}
		separator.setPosition(new V2d((int)(screenSize.getX() - iconMargin - iconSize*0.45) - marginRight, screenSize.getY() - iconMargin));
		separator.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
		
		settingsButton.setPosition(new V2d(screenSize.getX() - iconMargin - marginRight, screenSize.getY() - iconMargin));
		settingsButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));

		expandButton.setPosition(new V2d((int)(screenSize.getX() - iconMargin -iconSize*0.8) - marginRight, screenSize.getY() - iconMargin));
		expandButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
		
		if (backGUI != null && backGUI.isVisible()) {
			backGUI.refresh();
		}
		
		// Joystick points form a 3 x 3 grid without its centre: columns at 0.5, 1.2 and 1.9 icons,
		// rows at 0.48, 1.2 and 1.85 icons; joyUp, zero here, shifts every row.
		joystickParameters.clear();
		int joyUp = 0;

		int iconX = iconSize;
		joystickParameters.add(new V2d((int)(iconSize*0.9)));
		joystickParameters.add(new V2d((int)(iconX * 1.2),  iconX * 1.85 + joyUp));

		joystickParameters.add(new V2d((int)(iconX * 1.2),  iconX * 0.48 + joyUp));

		joystickParameters.add(new V2d((int)(iconX * 1.9),  (int)(1.2 * iconX + joyUp)));
		joystickParameters.add(new V2d(iconX/2,  (int)(1.2 * iconX + joyUp)));
		
		joystickParameters.add(new V2d(iconX/2,  iconX * 1.85 + joyUp));
		joystickParameters.add(new V2d((int)(iconX * 1.9),  iconX * 1.85 + joyUp));

		joystickParameters.add(new V2d((int)(iconX * 1.9),  iconX * 0.48 + joyUp));
		joystickParameters.add(new V2d(iconX/2,  iconX * 0.48 + joyUp));
		
		toolbox.resize(screenSize, 0);
	}

	@Override
	public MiniMap getMiniMap() {
		return miniMap;
	}

	@Override
	public Button getFireButton() {
		return fireButton;
	}

	@Override
	public void updateQuestLog(boolean show) {
	}

	@Override
	public void updateMessagesCount(int count, boolean windowOpened) {
		if (count == 0) {
			settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 6));
		} else {
			settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 10));
		}
		settingsButton.setCount(count);
	}

	@Override
	public int getMiniMapBorder() {
		// A quarter icon, for example 16 at iconSize 64.
		return UIHelper.getIconSize().getX()/4;
	}

	@Override
	public boolean close() {
		if (backGUI != null && backGUI.isVisible()){
			backGUI.close();
			return true;
		} else if (shadow != null) {
			// Removing the shadow also removes the slots, items and name label added to it, and
			// the listener is told the window closed.
			ctx.getLayerManager().getUserLayer().remove(shadow);
			shadow = null;
			windowListener.onWindowClosed();
			return true;
		}
		return false;
	}

	@Override
	public Backpack getBackpack() {
		return backGUI;
	}

	@Override
	public Gravepack getGravepack() {
		return gravepack;
	}

	@Override
	public ChatManager getChatManager() {
		return chatManager;
	}

	@Override
	public Toolbox getToolbox() {
		return toolbox;
	}

	@Override
	public ArrayList<V2d> getJoystickParameters() {
		return joystickParameters;
	}

	@Override
	public void onChangeWeapon(Item item) {
		fireButton.remove(currentWeapon);
		fireButton.remove(ammoCountLabel);
		L.d(this, "onChangeWeapon");
		if (item != null) {
			currentWeapon = new ItemView(ctx, item, false);
			currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
			int iconSize = UIHelper.getIconSize().getX();
			// The weapon icon is shifted 0.15 icon left and 0.15 icon up within the button.
			currentWeapon.getSpriteModel().setPosition(V2d.add(currentWeapon.getSpriteModel().getPosition(), (int)(-iconSize*0.15), (int)(iconSize*0.15)));
			fireButton.add(currentWeapon);
			
			ammoCountLabel = new TextLabel(ctx, new TextInfo(ammoCount >= 0 ? String.valueOf(ammoCount) :"", (int)(iconSize /2.7), LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont()), 
					new V2d((int)(iconSize*-0.8), (int)(iconSize*0.0)));
			ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);
			fireButton.add(ammoCountLabel);
		}
	}


	@Override
	public void setAmmoCount(int count) {
		this.ammoCount = count;
		if (ammoCountLabel != null) {
			if (count >= 0) {
				ammoCountLabel.setText(String.valueOf(count));
			} else {
				ammoCountLabel.setText(""); // empty
			}
		}
	}

	@Override
	public void openPlayerView(EntityView entityView, ArrayList<Integer> items) {
		windowListener.onWindowOpened();
		V2d screenSize = layerManager.getScreenSize();
		V2d center = V2d.div(screenSize, 2);
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), center, V2d.add(screenSize, 4), false);
		ctx.getLayerManager().getUserLayer().addPlayable(shadow);
		
		int slotSize;
		// Slots scale with width: a 1280-wide landscape screen gives 128, and a 720-wide portrait
		// screen gives 120.
		if (screenSize.getX() > screenSize.getY()) {
			slotSize = screenSize.getX()/10;
		} else {
			slotSize = screenSize.getX()/6;
		}
		int x = -1, y = 0;
		V2d firstPos = new V2d((int)(-slotSize/1.55), slotSize /2);
		ArrayList<Icon> itemSlots = new ArrayList<Icon>();
		// x runs -1, 0, 1, 2 on the first row, then wraps to -1 with y = 1, giving two rows of
		// four; columns are 1.2 slots apart and the second row is 1.1 slots lower.
		for (int i = 0; i < 8; i++) {
			Icon itemSlot = new Icon(ctx, new TextureInfo(RpgPack.FRAMES, 0), V2d.V0, false);
			itemSlot.getSpriteModel().setRequestedSize(new V2d(slotSize));
			itemSlot.getSpriteModel().setPosition(V2d.add(firstPos, new V2d((int)(x*slotSize*1.2), (int)(-slotSize*y*1.1))));
			shadow.add(itemSlot);
			itemSlots.add(itemSlot);
			x++;
			if (x == 3) {
				x = -1;
				y = 1;
			}
		}
		for (int i = 0; i < items.size(); i++) {
			Item item = itemManager.createItemById(items.get(i));
			ItemView itemView = new ItemView(ctx, item, false);
			itemView.resize(new V2d(slotSize));
			// The returned position must be an index from 0 to 7, or itemSlots.get throws.
			int pos = CharacterContent.getUnitItemPosition(itemView);  
			itemView.setPosition(itemSlots.get(pos).getSpriteModel().getPosition());
			shadow.add(itemView);
		}
		TextLabel nameLabel = new TextLabel(ctx, new TextInfo(entityView.getLabel(), slotSize/4, LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.CENTER), new V2d(0, (int)(slotSize*1.5)));
		nameLabel.getSpriteModel().setContainsRelativePositioning(true);
		shadow.add(nameLabel);
	}

	@Override
	public int getMargin() {
		return topHeight;
	}

	@Override
	public void openCraftingWindow(ArrayList<CraftedItem> craftedItems, ArrayList<Integer> backpackItems) {
		// The tab is selected before the backpack opens, and the backpack is opened only if
		// hidden.
		backGUI.setCurrentTab(4);
		if (!backGUI.isVisible()) {
			entityViewListener.openBackpack();
		}
	}

	@Override
	public void hideTextInput() {
	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV3 buildingInfo) {
	}

	@Override
	public void release() {
	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV4 buildingInfo) {
		// The window is constructed and not kept here.
		new OmegaBuildingInfoWindow(ctx, itemManager, buildingInfo, entityViewListener);
	}

	@Override
	public void updatePlayerLife(int life) {
		lifeBar.setProgress(life);
	}

	@Override
	public void updateLifeParameters(ArrayList<Integer> values) {
		for (int i = 0; i < lifeParamBars.size(); i++) {
			lifeParamBars.get(i).setProgress(values.get(i));
		}
		updateTop();
	}

	@Override
	public void onWindowOpened() {
		// Both window callbacks lay out the top strip again, because windowOpened changes the bar
		// layout in portrait.
		windowOpened = true;
		updateTop();
	}

	@Override
	public void onWindowClosed() {
		windowOpened = false;
		updateTop();
	}

	@Override
	public Button getZoomIn() {
		return zoomIn;
	}

	@Override
	public Button getZoomOut() {
		return zoomOut;
	}
	
}
