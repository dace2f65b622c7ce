/*
 * Builds and lays out the in-game HUD (heads-up display): a top strip with chat area, life bar and
 * four parameter bars, the settings and expand buttons, minimap, slot and fill icons, zoom
 * buttons, and the fire button showing the current weapon and ammo. init creates every widget,
 * adds it to the user layer and wires the click listeners to the scenario, so it must run before
 * resize or updateTop touch those fields. resize places the bottom and side widgets from the
 * screen and icon size and first calls updateTop. updateTop rebuilds the top area from three
 * flags: topExpanded, expandedBars and windowOpened. It runs again whenever one of those flags
 * changes or new life parameters arrive, and the topHeight it leaves behind is what getMargin
 * reports.
 */
package com.solsadex.game.omega;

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
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class OmegaGUI implements GUI {

	private LayerManager layerManager;
	private Icon fill;
	private Icon fill2;
	private Icon slots;
	private Icon slots2;
	private MiniMap miniMap;
	private Button fireButton;

	private OmegaBackGUI backGUI;
	/**
	 * Non-null only while the player view from openPlayerView is shown; close removes it and
	 * clears it.
	 */
	private Icon shadow;
	private SimpleProgressBar lifeBar;
	private GameContext ctx;
	private CountButton settingsButton;
	private EntityViewListener entityViewListener;
	/**
	 * Index 0 holds the joystick size and the next eight hold button positions; resize refills
	 * this same list, so holders of the getter's result see the new values.
	 */
	private ArrayList<V2d> joystickParameters = new ArrayList<V2d>();
	private Button expandButton;
	/**
	 * Toggled by expandButton; updateTop uses it to choose a top strip 1.8 icons tall instead of 1
	 * icon.
	 */
	private boolean topExpanded = false;
	private Icon topMenu;
	private Icon top;
	private OmegaGravepack gravepack;
	private ItemManager itemManager;
	private OmegaChatManager chatManager;
	private UIWindowListener windowListener;
	private Button chat;
	private ArrayList<SimpleProgressBar> lifeParamBars = new ArrayList<SimpleProgressBar>();
	private Button barsBack;

	/**
	 * Persisted under the setting "bars_expanded" and read back in init, so the choice survives
	 * restarts.
	 */
	private boolean expandedBars = false;
	private OmegaToolbox toolbox;
	private Icon separator;
	private ItemView currentWeapon;
	private TextLabel ammoCountLabel;
	private Button zoomIn;
	private Button zoomOut;
	/**
	 * Set by onWindowOpened and onWindowClosed; in portrait it turns the stacked bars into one row
	 * and disables the bars toggle.
	 */
	private boolean windowOpened;
	/**
	 * Kept even when no label exists, so the label built in onChangeWeapon starts with the latest
	 * count; a negative value shows empty text.
	 */
	private int ammoCount;
	/**
	 * Zero until updateTop first runs with a known screen size.
	 */
	private int topHeight;

	@Override
	public void init(GameContext ctx, LayerManager layerManager, Scenario scenario) {
		this.ctx = ctx;
		this.layerManager = layerManager;
		// The scenario serves as item source, window listener and entity view listener all at
		// once.
		itemManager = scenario.getItemManager();
		windowListener = scenario;
		entityViewListener = scenario;
		slots = new Icon(ctx, new TextureInfo(OmegaPack.SLOTS_V), V2d.V0, false);
		miniMap = new MiniMap(ctx, new TextureInfo(OmegaPack.MAP_BORDER));
		fill = new Icon(ctx, new TextureInfo(OmegaPack.FILL), V2d.V0, false);
		fill2 = new Icon(ctx, new TextureInfo(OmegaPack.FILL), V2d.V0, false);
		fireButton = new Button(ctx, new TextureInfo(RpgPack.NULL));
		settingsButton = new CountButton(ctx, new TextureInfo(OmegaPack.BUTTONS, 6), V2d.V0);
		expandButton = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 2));
		topMenu = new Icon(ctx, new TextureInfo(OmegaPack.TOP), V2d.V0, false);
		top = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.V0, false);
		chat = new Button(ctx, new TextureInfo(RpgPack.NULL));
		barsBack = new Button(ctx, new TextureInfo(OmegaPack.BLACK));
		// Lets the labels and arrow that updateTop adds be placed relative to this panel.
		barsBack.getSpriteModel().setContainsRelativePositioning(true);
		lifeBar = new SimpleProgressBar(ctx);
		separator = new Icon(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.SEPARATOR), V2d.V0, false);
		zoomIn = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 8));
		zoomOut = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 9));
		// resize later inserts fill, fill2 and slots2 at the front of this layer's list, ahead of
		// everything added here.
		layerManager.getUserLayer().addPlayable(fill);
		layerManager.getUserLayer().addPlayable(fill2);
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

		// Bars are built with 1000 as the first numeric argument; updateTop divides progress by 10
		// for its percent text, so 1000 reads as 100%.
		for (int i = 0; i < 4; i++) {
			SimpleProgressBar lifeParamBar = new SimpleProgressBar(ctx, 1000, i + 1);
			lifeParamBars.add(lifeParamBar);
			layerManager.getUserLayer().addPlayable(lifeParamBar);
		}

		// The default "true" expands the bars when nothing is saved; parseBoolean turns any other
		// text into false.
		expandedBars = Boolean.parseBoolean(ctx.getFilesManager().readSetting("bars_expanded", "true"));
		// Construction order matters: gravepack takes backGUI, chatManager takes gravepack, and
		// backGUI and chatManager both receive the top icon.
		backGUI = new OmegaBackGUI(ctx, scenario.getItemManager(), scenario, top, scenario);
		gravepack = new OmegaGravepack(ctx, scenario.getItemManager(), backGUI, scenario);
		chatManager = new OmegaChatManager(ctx, gravepack, top);
		toolbox = new OmegaToolbox(ctx, scenario.getItemManager(), scenario, slots);
		settingsButton.setCount(0);
		// With pending messages, a click closes the backpack if it is open, zeroes the counter and
		// opens the message notification; with none, it toggles the backpack.
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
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

		// After flipping the top height, this calls openBackpack again while the backpack is
		// visible.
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

		// Only a long click is wired here; it asks the server over TCP to swap weapons.
		fireButton.setOnLongClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {

				scenario.getClient().sendTCP(new MMONetwork.PacketSwapWeapon());

				return true;
			}
		});

		// The toggle is allowed only with no window open or in landscape; otherwise it returns
		// false so the click counts as unhandled.
		barsBack.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				boolean handled = false;
				V2d screenSize = ctx.getLayerManager().getScreenSize();
				if (!windowOpened || screenSize.getX() > screenSize.getY()) {
					expandedBars = !expandedBars;
					ctx.getFilesManager().saveSetting("bars_expanded", new Boolean(expandedBars).toString());
					updateTop();
					handled = true;
				}
				return handled;
			}
		});
	}

	protected void updateTop() {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		// Without a known screen size nothing is laid out and topHeight keeps its old value.
		if (screenSize != null) {
			int iconSize = UIHelper.getIconSize().getX();
			// Example with iconSize 64: topHeight is 115 when expanded (64 × 1.8 = 115.2,
			// truncated) or 64, and topMenuHeight subtracts 64 / 5 = 12, giving 103 or 52.
			topHeight = (int) (topExpanded ? iconSize * 1.8 : iconSize);
			int topMenuHeight = topHeight - iconSize / 5;
			// A square screen counts as portrait here.
			boolean horizontal = screenSize.getX() > screenSize.getY() ? true : false;
			top.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), topHeight));
			top.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() - topHeight / 2));
			expandButton.getSpriteModel().setTextureNumber(topExpanded ? 2 : 4);

			// The panel is three icons wide; it is 1.4 icons tall only when the bars show in full
			// (expanded, and no window or landscape), otherwise 0.7. With iconSize 64 that is 192
			// × 89.6 or 192 × 44.8.
			V2d size = new V2d(iconSize * 3,
					(expandedBars && (!windowOpened || horizontal) ? 1.4 : 0.7) * iconSize);
			V2d pos = new V2d(size.getX() / 2, screenSize.getY() - topMenuHeight
					- ((expandedBars && (!windowOpened || horizontal) ? 0.84 : 0.5) * iconSize));
			int marginRight = 0;
			// In landscape the panel moves to the top right, and marginRight narrows the top menu,
			// life bar and chat by three icons so they end where the panel starts.
			if (horizontal) {
				pos = new V2d(screenSize.getX() - size.getX() / 2,
						screenSize.getY() - ((expandedBars ? 0.74 : 0.4) * iconSize));
				marginRight = iconSize * 3;
			}
			topMenu.getSpriteModel()
					.setRequestedSize(new V2d(screenSize.getX() - marginRight, topMenuHeight));
			topMenu.setPosition(new V2d(screenSize.getX() / 2 - marginRight / 2, screenSize.getY() - topMenuHeight / 2));
			lifeBar.resize(new V2d(screenSize.getX() - marginRight, iconSize / 10),
					new V2d(screenSize.getX() / 2 - marginRight / 2, screenSize.getY() - topMenuHeight - iconSize / 10));
			// The chat strip leaves 1.6 icons free at the right, where resize places the separator
			// and the settings and expand buttons.
			chat.getSpriteModel()
					.setRequestedSize(new V2d(screenSize.getX() - 1.6 * iconSize - marginRight, topHeight));
			chat.setPosition(new V2d(screenSize.getX() / 2 - 0.8 * iconSize - marginRight / 2,
					screenSize.getY() - topHeight / 2));
			barsBack.getSpriteModel().setRequestedSize(size);
			barsBack.setPosition(pos);
			// The panel's children are rebuilt on every call; clearing first keeps labels from
			// piling up.
			barsBack.getContainedPlayables().clear();
			// When collapsed, landscape hangs a small arrow below the panel and grows it by half
			// an icon. Portrait with a window stretches the panel across the full width to back
			// the single row of bars.
			if (!expandedBars) {
				if (horizontal) {
					barsBack.add(new Icon(ctx, new TextureInfo(RpgPack.ARROWS, 2), new V2d(0, -iconSize * 0.45),
							new V2d(iconSize / 3), false));

					barsBack.getSpriteModel().getRequestedSize().setY((int) (size.getY() + iconSize * 0.5));
				} else if (windowOpened) {
					barsBack.getSpriteModel().getPosition().setX(screenSize.getX() / 2);
					barsBack.getSpriteModel().getRequestedSize().setXY(screenSize.getX(), (int) (size.getY() + iconSize * 0.06));
				}

			}

			String[] paramName = { "thirst", "hunger", "sick", "rad" };
			int[] paramColor = { 0xFF5B95AD, 0xFFAB5D00, 0xFF40A139, 0xFFBDC932 };

			// This changes the requested size in place, so it must come after the setRequestedSize
			// on top above.
			if (windowOpened && !horizontal) {
				top.getSpriteModel().getRequestedSize().setY(top.getSpriteModel().getRequestedSize().getY() + iconSize / 8);
			}

			// Portrait with a window puts the four bars side by side. For a 1080-wide screen,
			// barWidth is 270, the bar centres are 135, 405, 675 and 945, and each bar is 256.5
			// wide. Otherwise the bars stack downward inside the panel, 0.33 icons apart when
			// expanded and 0.16 when collapsed.
			for (int i = 0; i < lifeParamBars.size(); i++) {
				SimpleProgressBar bar = lifeParamBars.get(i);
				if (windowOpened && !horizontal) {
					int barWidth = screenSize.getX() / 4;
					int y = (int) (pos.getY() + iconSize * 0.26);
					bar.resize(new V2d(barWidth * 0.95, iconSize / 12),
							new V2d(barWidth / 2 + i * barWidth, y));

				} else {
					int y = (int) (pos.getY() + ((expandedBars ? 0.6 : 0.26) * iconSize)
							- ((expandedBars ? 0.33 : 0.16) * iconSize * i));
					bar.resize(new V2d(size.getX() * 0.95, iconSize / 12), new V2d(pos.getX(), y));
				}

				// Names and colours are matched to the bars by index, so both arrays must keep the
				// same order and length as lifeParamBars.
				if (expandedBars && (!windowOpened || horizontal)) {
					TextLabel label = new TextLabel(ctx,
							new TextInfo(ctx.getNotificationsManager().getString(paramName[i]), (int) (iconSize * 0.26), paramColor[i],
									LogicGS.getDefaultFont()),
							new V2d(-iconSize * 1.42, iconSize * 0.6 - i * iconSize * 0.32));
					label.getSpriteModel().setContainsRelativePositioning(true);
					barsBack.add(label);

					// Integer division turns 735 into "73%". Two-character results such as "5%"
					// get a leading space so the digits line up.
					String per = bar.getProgress() / 10 + "%";
					if (per.length() == 2) {
						per = " " + per;
					}
					TextInfo ti = new TextInfo(per, (int) (iconSize * 0.26), paramColor[i], LogicGS.getDefaultFont());
					TextLabel percentage = new TextLabel(ctx, ti, new V2d(iconSize * 0.85, iconSize * 0.6 - i * iconSize * 0.32));
					percentage.getSpriteModel().setContainsRelativePositioning(true);
					barsBack.add(percentage);
				}
			}

			// The gravepack sits just below the top strip; in landscape with expanded bars it
			// drops a further 0.45 icons.
			if (expandedBars && horizontal) {
				gravepack.setPosition(new V2d(0, top.getSpriteModel().getRequestedSize().getY() + iconSize * 0.45));
			} else {
				gravepack.setPosition(new V2d(0, top.getSpriteModel().getRequestedSize().getY()));
			}

			// Both zoom buttons sit at the left under the top strip, one icon apart, and one icon
			// lower in portrait.
			zoomIn.setPosition(new V2d((int) (iconSize * 0.45), screenSize.getY() - topHeight - ((horizontal ? 0.8 : 1.8) * iconSize)));
			zoomOut.setPosition(new V2d((int) (iconSize * 0.45), screenSize.getY() - topHeight - ((horizontal ? 1.8 : 2.8) * iconSize)));

		}
	}

	@Override
	public void resize(V2d screenSize) {
		int iconSize = UIHelper.getIconSize().getX();
		// Scale is relative to a 64-pixel icon; for example, iconSize 96 gives 1.5.
		double scale = iconSize / 64.0;
		int iconMargin = (int) (iconSize * 0.4);
		boolean vertical = screenSize.getX() < screenSize.getY() ? true : false;

		// The top area is laid out before the bottom widgets.
		updateTop();

		ctx.getGameListener()
				.setTextInputParameters((int) (vertical ? iconSize * 1.1 : iconSize * 0.9), "default");

		zoomIn.getSpriteModel().setRequestedSize(new V2d(iconSize));
		zoomOut.getSpriteModel().setRequestedSize(new V2d(iconSize));
		miniMap.setSize(new V2d((int) (UIHelper.getIconSize().getX() * 2.4)));
		miniMap.setPosition(new V2d(miniMap.getSize().getX() / 2, miniMap.getSize().getX() / 2));

		slots.setTexture(new TextureInfo(vertical ? OmegaPack.SLOTS_V : OmegaPack.SLOTS_H, 0));
		// fill2 is always removed first and re-inserted only in landscape, so repeated resizes
		// never add it twice.
		layerManager.getUserLayer().remove(fill2);

		// Portrait drops slots2, pins slots to the bottom-right corner and restores fill if an
		// earlier wide landscape layout had removed it.
		if (vertical) {
			layerManager.getUserLayer().remove(slots2);
			slots.getSpriteModel().scale(1.4 * scale);
			slots.setPosition(
					new V2d(screenSize.getX() - slots.getSpriteModel().getRequestedSize().getX() / 2,
							slots.getSpriteModel().getRequestedSize().getY() / 2));

			fill.getSpriteModel().scale(1.8 * scale);
			fill.setPosition(new V2d((int) (UIHelper.getIconSize().getX() * 3.5),
					fill.getSpriteModel().getRequestedSize().getY() / 2));

			if (!layerManager.getUserLayer().getContainedPlayables().contains(fill)) {
				layerManager.getUserLayer().getContainedPlayables().add(0, fill);
			}

		} else {
			// In landscape, slots2 is rebuilt at list index 1 at the bottom right, and slots moves
			// 2.5 icons to its left.
			layerManager.getUserLayer().getContainedPlayables().add(0, fill2);

			layerManager.getUserLayer().remove(slots2);
			slots2 = new Icon(ctx, new TextureInfo(OmegaPack.SLOTS_H2, 0), V2d.V0, false);
			slots2.getSpriteModel().scale(1.4 * scale);
			slots2.setPosition(
					new V2d(screenSize.getX() - slots2.getSpriteModel().getRequestedSize().getX() / 2,
							slots2.getSpriteModel().getRequestedSize().getY() / 2));

			layerManager.getUserLayer().getContainedPlayables().add(1, slots2);

			slots.getSpriteModel().scale(1.4 * scale);
			slots.setPosition(new V2d(
					(int) (screenSize.getX() - slots.getSpriteModel().getRequestedSize().getX() / 2
							- UIHelper.getIconSize().getX() * 2.5),
					slots.getSpriteModel().getRequestedSize().getY() / 2));

			// On narrow landscape screens, less than 10.5 icons wide, slots shifts half an icon
			// right.
			if (screenSize.getX() < iconSize * 10.5) {
				slots.getSpriteModel().getPosition().setX(slots.getSpriteModel().getPosition().getX() + iconSize / 2);
			}

			fill.getSpriteModel().scale(1.2 * scale);
			fill.setPosition(new V2d((int) (UIHelper.getIconSize().getX() * 3.5),
					fill.getSpriteModel().getRequestedSize().getY() / 2));

			// On screens wider than 12.5 icons, fill is taken off the layer; otherwise it is put
			// back at the front.
			if (screenSize.getX() > iconSize * 12.5) {
				layerManager.getUserLayer().remove(fill);
			} else {
				if (!layerManager.getUserLayer().getContainedPlayables().contains(fill)) {
					layerManager.getUserLayer().getContainedPlayables().add(0, fill);
				}
			}

			fill2.getSpriteModel().scale(1.2 * scale);
			fill2.setPosition(new V2d(screenSize.getX() - UIHelper.getIconSize().getX() * 3,
					fill.getSpriteModel().getRequestedSize().getY() / 2));
		}

		// The same three-icon margin as in updateTop keeps these buttons left of the landscape
		// bars panel.
		int marginRight = 0;
		if (!vertical) {
			marginRight = iconSize * 3;
		}

		// Example, landscape 1920 wide with iconSize 64: iconMargin is 25 and marginRight is 192,
		// so settings sits at x 1703, the separator at 1674 and expand at 1651.
		separator.setPosition(new V2d((int) ((screenSize.getX() - iconMargin) - (iconSize * 0.45)) - (marginRight),
				screenSize.getY() - iconMargin));
		separator.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
		settingsButton.setPosition(new V2d(screenSize.getX() - iconMargin - marginRight, screenSize.getY() - iconMargin));
		settingsButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));

		expandButton
				.setPosition(new V2d((int) ((screenSize.getX() - iconMargin) - (iconSize * 0.8)) - marginRight, screenSize.getY() - iconMargin));
		expandButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));

		// backGUI may still be null if resize comes before init finishes; it is refreshed only
		// when visible.
		if (backGUI != null && backGUI.isVisible()) {
			backGUI.refresh();
		}

		// joystick size followed by the positions of its surrounding buttons
		joystickParameters.clear();
		// The eight button positions form a 3 × 3 grid, with x at 0.5, 1.2 or 1.9 icons and y at
		// 0.48, 1.2 or 1.85 icons, minus the centre cell; joyUp shifts every y and is 0 here.
		int joyUp = 0;
		int iconX = iconSize;
		joystickParameters.add(new V2d((int) (iconSize * 0.9)));
		joystickParameters.add(new V2d((int) (iconX * 1.2), iconX * 1.85 + joyUp));
		joystickParameters.add(new V2d((int) (iconX * 1.2), iconX * 0.48 + joyUp));
		joystickParameters.add(new V2d((int) (iconX * 1.9), (int) (1.2 * iconX + joyUp)));
		joystickParameters.add(new V2d(iconX / 2, (int) (1.2 * iconX + joyUp)));
		joystickParameters.add(new V2d(iconX / 2, iconX * 1.85 + joyUp));
		joystickParameters.add(new V2d((int) (iconX * 1.9), iconX * 1.85 + joyUp));
		joystickParameters.add(new V2d((int) (iconX * 1.9), iconX * 0.48 + joyUp));
		joystickParameters.add(new V2d(iconX / 2, iconX * 0.48 + joyUp));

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
		// The button texture switches by whether the count is zero; the count itself is shown
		// through setCount.
		if (count == 0) {
			settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 6));
		} else {
			settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 10));
		}
		settingsButton.setCount(count);
	}

	@Override
	public int getMiniMapBorder() {
		// The minimap border is a quarter of an icon.
		return UIHelper.getIconSize().getX() / 4;
	}

	@Override
	public boolean close() {
		// Back handling closes the backpack first, then the player view; it returns false when
		// neither is open.
		boolean handled = true;
		if (backGUI != null && backGUI.isVisible()) {
			backGUI.close();

		} else if (shadow != null) {
			// Removing shadow also removes the slots, items and name label that openPlayerView
			// attached to it.
			ctx.getLayerManager().getUserLayer().remove(shadow);
			shadow = null;
			windowListener.onWindowClosed();
		} else {
			handled = false;
		}
		return handled;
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
	public void hideTextInput() {

	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV3 buildingInfo) {

	}

	@Override
	public void release() {

	}

	@Override
	public void onChangeWeapon(Item item) {
		// The previous weapon view and ammo label are removed first; a null item leaves the fire
		// button empty.
		fireButton.remove(currentWeapon);
		fireButton.remove(ammoCountLabel);
		L.d(this, "onChangeWeapon");
		if (item != null) {
			currentWeapon = new ItemView(ctx, item, false);
			currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
			int iconSize = UIHelper.getIconSize().getX();
			// The weapon icon is 1.3 icons in size and nudged 0.15 icons left and up from its own
			// position.
			currentWeapon.getSpriteModel().setPosition(V2d.add(currentWeapon.getSpriteModel().getPosition(), (int) (-iconSize * 0.15), (int) (iconSize * 0.15)));
			fireButton.add(currentWeapon);

			ammoCountLabel = new TextLabel(ctx, new TextInfo(ammoCount >= 0 ? String.valueOf(ammoCount) : "", (int) (iconSize / 2.7),
					LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont()), new V2d((int) (iconSize * -0.8), (int) (iconSize * 0.0)));
			ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);

			fireButton.add(ammoCountLabel);
		}
	}

	@Override
	public void updatePlayerLife(int life) {
		lifeBar.setProgress(life);
	}

	@Override
	public void showBuildingInfo(MMONetwork.PacketBuildingInfoV4 buildingInfo) {
		new OmegaBuildingInfoWindow(ctx, itemManager, buildingInfo, entityViewListener);
	}

	@Override
	public void updateLifeParameters(ArrayList<Integer> values) {
		// values must hold at least as many entries as there are bars; the top is rebuilt so the
		// percent labels follow.
		for (int i = 0; i < lifeParamBars.size(); i++) {
			lifeParamBars.get(i).setProgress(values.get(i));
		}
		updateTop();
	}

	@Override
	public void setAmmoCount(int count) {
		this.ammoCount = count;
		if (ammoCountLabel != null) {
			if (count >= 0) {
				ammoCountLabel.setText(String.valueOf(count));
			} else {
				ammoCountLabel.setText("");
			}
		}
	}

	@Override
	public void openCraftingWindow(ArrayList<CraftedItem> craftedItems, ArrayList<Integer> backpackItems) {
		// Selects backpack tab 4 and opens the backpack if it is hidden.
		backGUI.setCurrentTab(4);
		if (!backGUI.isVisible()) {
			entityViewListener.openBackpack();
		}
	}

	@Override
	public void openPlayerView(EntityView entity, ArrayList<Integer> items) {
		// The listener is told first, then a dimming icon slightly larger than the screen is added
		// as the container for the view.
		windowListener.onWindowOpened();
		V2d screenSize = layerManager.getScreenSize();
		V2d center = V2d.div(screenSize, 2);
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), center, V2d.add(screenSize, 4), false);
		ctx.getLayerManager().getUserLayer().addPlayable(shadow);
		int slotSize = 0;
		// Slots are a tenth of the width in landscape and a sixth in portrait.
		if (screenSize.getX() > screenSize.getY()) {
			slotSize = screenSize.getX() / 10;
		} else {
			slotSize = screenSize.getX() / 6;
		}
		// x runs from -1 to 2 across one row; reaching 3 resets it and moves to the second row,
		// giving two rows of four. Example, slotSize 180: firstPos is (-116, 90), the row x values
		// are -332, -116, 100 and 316, and the second row sits at y -108.
		int x = -1;
		int y = 0;
		V2d firstPos = new V2d((int) (-slotSize / 1.55), slotSize / 2);
		ArrayList<Icon> itemSlots = new ArrayList<Icon>();
		for (int i = 0; i < 8; i++) {

			Icon itemSlot = new Icon(ctx, new TextureInfo(RpgPack.FRAMES, 0), V2d.V0, false);
			itemSlot.getSpriteModel().setRequestedSize(new V2d(slotSize));
			itemSlot.getSpriteModel()
					.setPosition(V2d.add(firstPos, new V2d((int) (x * slotSize * 1.2), (int) (-slotSize * y * 1.1))));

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
			// Each item goes into the slot chosen by its kind rather than by list order, so two
			// items of the same kind overlap.
			int pos = CharacterContent.getUnitItemPosition(itemView);
			itemView.setPosition(itemSlots.get(pos).getSpriteModel().getPosition());
			shadow.add(itemView);
		}

		// The entity's name is centred 1.5 slots above the middle.
		TextLabel nameLabel = new TextLabel(ctx, new TextInfo(entity.getLabel(),
				slotSize / 4, LogicGS.getDefaultFontColor(),
				LogicGS.getDefaultBoldFont(), TextAlign.CENTER), new V2d(0, (int) (slotSize * 1.5)));
		nameLabel.getSpriteModel().setContainsRelativePositioning(true);
		shadow.add(nameLabel);
	}

	@Override
	public int getMargin() {
		// This is the top strip height from the last updateTop, used by callers as the top margin.
		return topHeight;
	}

	@Override
	public void onWindowOpened() {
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
