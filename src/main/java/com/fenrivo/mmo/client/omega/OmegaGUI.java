/*
 * Builds and lays out an in-game HUD: a top strip with chat area, life bar and four status bars, a
 * bottom-left mini-map, a bottom-right fire button and slot strip, plus zoom, menu, settings and
 * close buttons, all placed on the HUD, always and popup layers. The constructor creates every
 * widget once, wires its click handlers to the Scenario and registers for life-parameter and
 * player-life packets. resize places the bottom widgets from the screen and icon size and calls
 * updateTop. updateTop rebuilds the top strip whenever the window-open, expanded-bars or
 * expanded-chat state changes, and also after each life-parameter packet. close dismisses the
 * player popup before the back GUI.
 */
package com.fenrivo.mmo.client.omega;

import com.fenrivo.mmo.client.ChatManager;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GUI;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.MiniMap;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.Toolbox;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.CountButton;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.SimpleProgressBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts both as the GUI the Scenario drives and as a PacketListener; the Scenario passed to the
 * constructor also supplies the item manager, the window and entity listeners, and packet sending.
 */
public class OmegaGUI implements GUI, PacketListener {
    private final LayerManager layerManager;
    private final ClientItemManager itemManager;
    private final Button fireButton;
    private final SimpleProgressBar lifeBar;
    private final CountButton settingsButton;
    private final Button zoomIn;
    private final Button zoomOut;
    private final OmegaBackGUI backGUI;
    private final OmegaChatManager chatManager;
    private final OmegaToolbox toolbox;
    private final MiniMap miniMap;
    private final Icon blackNotchCover;
    private final Button showMenu;
    private final GameContext ctx;
    /**
     * Rebuilt on every resize as nine entries. The first is a square of half the icon size. The
     * other eight are points spaced 0.7 button widths around (1.2, 1.2) button widths from the
     * bottom-left corner, shifted right by the left inset.
     */
    private final ArrayList<V2d> joystickParameters = new ArrayList<>();
    /**
     * Four bars whose index matches the txtList labels in updateTop and the value order of
     * PacketLifeParameters; each holds a progress out of 1000, printed as a percentage.
     */
    private final ArrayList<SimpleProgressBar> lifeParamBars = new ArrayList<>();
    private final Button miniMapCenter;
    private final Button changeWeapon;
    private final OmegaGravepack gravepack;
    private final UIWindowListener windowListener;
    private final EntityViewListener entityViewListener;
    private final Icon topMenu;
    private final Button chat;
    private final Button barsBack;
    private final Icon separator;
    private final Button closeButton;
    private final Icon slots;
    private final Icon fill;
    private final Icon fill2;
    private final Icon top;
    /**
     * Non-null only while the openPlayerView popup is shown; close uses it as the flag that the
     * popup is open.
     */
    private Icon shadow;
    /**
     * Recreated on each landscape resize and removed from the HUD on every resize, so at most one
     * copy is in the layer.
     */
    private Icon slots2;
    private ItemView currentWeapon;
    /**
     * Kept so a label created later in onChangeWeapon starts with the last count; a negative value
     * is shown as empty text.
     */
    private int ammoCount;
    private TextLabel ammoCountLabel;
    /**
     * Set by updateTop: one button height, or 1.8 when the chat is expanded; getMargin adds the
     * top inset to it.
     */
    private int topHeight;
    /**
     * Persisted as "bars_expanded" and read back in the constructor; toggled by tapping the bars
     * panel.
     */
    private boolean expandedBars;
    private boolean windowOpened;
    private boolean topExpanded = false;

    /**
     * Widgets are only created and added to layers here; their sizes and positions stay at zero
     * until resize runs, because every layout value depends on the screen size.
     */
    public OmegaGUI(GameContext ctx, LayerManager layerManager, Scenario scenario, String backTitle, String backMessage) {
        this.ctx = ctx;
        this.layerManager = layerManager;
        this.itemManager = scenario.getItemManager();
        this.windowListener = scenario;
        this.entityViewListener = scenario;

        slots = new Icon(ctx, new TextureInfo(OmegaPack.SLOTS_V), ConstantV2d.V0, false);
        miniMap = new MiniMap(ctx, new TextureInfo(OmegaPack.MAP_BORDER));
        miniMapCenter = new Button(ctx, new TextureInfo(CommonPack.NULL));
        fill = new Icon(ctx, new TextureInfo(OmegaPack.FILL), ConstantV2d.V0, false);
        fill2 = new Icon(ctx, new TextureInfo(OmegaPack.FILL), ConstantV2d.V0, false);

        fireButton = new Button(ctx, new TextureInfo(CommonPack.NULL));

        settingsButton = new CountButton(ctx, new TextureInfo(OmegaPack.BUTTONS, 6), ConstantV2d.V0);
        topMenu = new Icon(ctx, new TextureInfo(OmegaPack.TOP), ConstantV2d.V0, false);
        top = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), ConstantV2d.V0, false);
        blackNotchCover = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), ConstantV2d.V0, false);
        chat = new Button(ctx, new TextureInfo(CommonPack.NULL));
        barsBack = new Button(ctx, new TextureInfo(OmegaPack.BLACK));
        closeButton = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 7));
        // Lets the labels and arrow that updateTop adds to barsBack be placed relative to its
        // center rather than in screen coordinates.
        barsBack.getSpriteModel().setContainsRelativePositioning(true);
        lifeBar = new SimpleProgressBar(ctx);
        separator = new Icon(ctx, new TextureInfo(OmegaPack.BUTTONS, 12), ConstantV2d.V0, false);

        zoomIn = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 8));
        zoomOut = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 9));
        showMenu = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 12));
        changeWeapon = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, 15));
        // The order of these lists matters later: resize inserts fill at index 0 and slots2 at
        // index 1, and onChangeWeapon inserts changeWeapon just before fireButton.
        layerManager.getHudLayer().addPlayable(fill);
        layerManager.getHudLayer().addPlayable(fill2);
        layerManager.getHudLayer().addPlayable(slots);
        layerManager.getHudLayer().addPlayable(miniMapCenter);
        layerManager.getHudLayer().addPlayable(miniMap);
        layerManager.getAlwaysLayer().addPlayable(top);
        layerManager.getAlwaysLayer().addPlayable(topMenu);
        layerManager.getAlwaysLayer().addPlayable(lifeBar);
        layerManager.getAlwaysLayer().addPlayable(chat);
        layerManager.getAlwaysLayer().addPlayable(barsBack);


        layerManager.getHudLayer().addPlayable(zoomIn);
        layerManager.getHudLayer().addPlayable(zoomOut);
        layerManager.getHudLayer().addPlayable(fireButton);
        layerManager.getAlwaysLayer().addPlayable(blackNotchCover);
        // Each status bar is created with 1000 as its first argument; updateTop divides the
        // progress by 10 to print a percentage, so 1000 reads as 100%.
        for (int i = 0; i < 4; i++) {
            SimpleProgressBar progressBar = new SimpleProgressBar(ctx, 1000, i + 1);
            lifeParamBars.add(progressBar);
            layerManager.getAlwaysLayer().addPlayable(progressBar);
        }
        layerManager.getAlwaysLayer().addPlayable(closeButton);
        layerManager.getAlwaysLayer().addPlayable(settingsButton);
        layerManager.getAlwaysLayer().addPlayable(separator);
        // Passed to the chat manager together with top, so it receives these top-right buttons as
        // well.
        ArrayList<Playable> additionalNotificationPlayables = new ArrayList<>();
        additionalNotificationPlayables.add(closeButton);
        additionalNotificationPlayables.add(settingsButton);
        additionalNotificationPlayables.add(separator);
        additionalNotificationPlayables.add(separator);
        // parseBoolean yields false for any text other than "true" (case ignored), so a missing
        // setting falls back to expanded bars.
        expandedBars = Boolean.parseBoolean(ctx.getFilesManager().readSetting("bars_expanded", "true"));
        gravepack = new OmegaGravepack(ctx, scenario.getItemManager(), scenario);
        backGUI = new OmegaBackGUI(ctx, scenario.getItemManager(), scenario, top, scenario, gravepack, backTitle, backMessage);
        chatManager = new OmegaChatManager(ctx, top, additionalNotificationPlayables, scenario, this);
        toolbox = new OmegaToolbox(ctx, scenario.getItemManager(), scenario, slots);
        showMenu.setOnClickListener(() -> {
            ctx.getGameListener().showNavigationBar();
            return true;
        });
        settingsButton.setCount(0);
        // With unread messages, the badge closes the back GUI if open, clears the counter and
        // opens the message notification. Otherwise it first asks the scenario to close whatever
        // is in the foreground, and opens the back GUI only when nothing was closed. So a second
        // tap while the back GUI is open closes it, provided closeForeground reaches it.
        settingsButton.setOnClickListener(() -> {
            if (settingsButton.getCount() > 0) {
                if (backGUI.isVisible()) {
                    backGUI.close();
                }
                settingsButton.setCount(0);
                updateMessagesCount(0, false);
                scenario.openMessageNotification();
                return true;
            } else if (!scenario.closeForeground()) {
                backGUI.show();
            }
            return true;
        });
        chat.setOnClickListener(() -> {
            scenario.openMessageInput(null);
            return true;
        });
        // The change-weapon button and a long press on the fire button send the same
        // PacketSwapWeapon.
        changeWeapon.setOnClickListener(() -> {
            scenario.sendPacket(new MMONetwork.PacketSwapWeapon());
            return true;
        });
        fireButton.setOnLongClickListener(() -> {
            scenario.sendPacket(new MMONetwork.PacketSwapWeapon());
            return true;
        });
        // Tapping the bars panel toggles and saves the expanded state only when no window is open
        // or in landscape. In portrait with a window open the bars are drawn as a fixed strip, so
        // the tap returns false without changing anything.
        barsBack.setOnClickListener(() -> {
            V2d size = ctx.getLayerManager().getScreenSize();
            if ((!windowOpened) || (size.getX() > size.getY())) {
                expandedBars = !expandedBars;
                ctx.getFilesManager().saveSetting("bars_expanded", Boolean.valueOf(expandedBars).toString());
                updateTop();
                return true;
            }
            return false;
        });
        closeButton.setOnClickListener(() -> {
            ctx.getGameListener().showNavigationBar();
            return true;
        });
        miniMapCenter.setOnClickListener(() -> {
            scenario.showWorldMap();
            return true;
        });
        miniMap.setOnClickListener(() -> {
            return true;
        });
        // Both packet types are delivered to onReceivePacket below.
        scenario.registerPacketListener(MMONetwork.PacketLifeParameters.class, this);
        scenario.registerPacketListener(MMONetwork.PacketUpdatePlayerLife.class, this);
    }

    /**
     * Lays out the top strip and rebuilds the status-bar labels. It does nothing until the layer
     * manager reports a screen size, so resize must run before any of the other callers have an
     * effect.
     */
    private void updateTop() {
        V2d size = ctx.getLayerManager().getScreenSize();
        if (size == null) {
            return;
        }
        int buttonSize = UIHelper.getIconSize().getX();
        // Example with a 64 px icon: topHeight is 64, or 115 when expanded (115.2 truncated);
        // topMenuHeight is 64 - 12 = 52, because integer division gives 64 / 5 = 12.
        topHeight = (int) (buttonSize * (topExpanded ? 1.8 : 1));
        int topMenuHeight = topHeight - buttonSize / 5;
        boolean isLandscape = size.getX() > size.getY();

        top.getSpriteModel().setRequestedSize(new V2d(size.getX(), topHeight));
        top.setPosition(new V2d(size.getX() / 2, size.getY() - topHeight / 2 - UIHelper.getTopMargin()));
        // The black cover fills the display-cutout inset: the left inset if there is one,
        // otherwise the right inset, full screen height.
        if (UIHelper.getLeftMargin() > 0) {
            blackNotchCover.getSpriteModel().setRequestedSize(new V2d(UIHelper.getLeftMargin(), size.getY()));
            blackNotchCover.setPosition(new V2d(UIHelper.getLeftMargin() / 2, size.getY() / 2 - topHeight));
        } else {
            blackNotchCover.getSpriteModel().setRequestedSize(new V2d(UIHelper.getRightMargin(), size.getY()));
            blackNotchCover.setPosition(new V2d(size.getX() - UIHelper.getRightMargin() / 2, size.getY() / 2 - topHeight));
        }
        // In landscape the bars panel takes a column three buttons wide at the right edge, so
        // topMenu, lifeBar and chat are narrowed by that amount and shifted left by half of it.
        int superRightMargin = buttonSize * 3;
        int sideButtonSpace = isLandscape ? superRightMargin : 0;
        int expandedBarHeight = buttonSize;
        // The panel is three buttons wide. It is 1.4 buttons tall only when expanded and either no
        // window is open or the screen is landscape, otherwise 0.7; with a 64 px icon that is 192
        // by 89.6 or 44.8. The same condition picks the vertical offset below.
        V2d barsSize = new V2d(buttonSize * 3, expandedBarHeight * ((expandedBars && (!windowOpened || isLandscape)) ? 1.4 : 0.7));
        V2d barsPos = new V2d(barsSize.getX() / 2, size.getY() - topMenuHeight - buttonSize * ((expandedBars && (!windowOpened || isLandscape)) ? 0.84 : 0.5) - UIHelper.getTopMargin());
        // In landscape the panel sits in the reserved right column near the very top, ignoring
        // topMenuHeight.
        if (isLandscape) {
            barsPos = new V2d(size.getX() - barsSize.getX() / 2, size.getY() - buttonSize * (expandedBars ? 0.74 : 0.4) - UIHelper.getTopMargin());
        }

        topMenu.getSpriteModel().setRequestedSize(new V2d(size.getX() - sideButtonSpace, topMenuHeight));
        topMenu.setPosition(new V2d(size.getX() / 2 - sideButtonSpace / 2, size.getY() - topMenuHeight / 2 - UIHelper.getTopMargin()));

        lifeBar.resize(new V2d(size.getX() - sideButtonSpace, buttonSize / 10), new V2d(size.getX() / 2 - sideButtonSpace / 2, size.getY() - topMenuHeight - buttonSize / 10 - UIHelper.getTopMargin()));

        chat.getSpriteModel().setRequestedSize(new V2d(size.getX() - barsSize.getX() - sideButtonSpace, topHeight));
        chat.setPosition(new V2d(size.getX() / 2f - buttonSize * 0.8 - sideButtonSpace / 2f, size.getY() - topHeight / 2 - UIHelper.getTopMargin()));

        barsBack.getSpriteModel().setRequestedSize(barsSize);
        barsBack.setPosition(barsPos);
        // Labels are rebuilt from scratch on every call, so they are cleared first; without this
        // each packet or resize would stack another set.
        barsBack.getContainedPlayables().clear();
        // A collapsed panel gets a down arrow and an extra half button of height in landscape. In
        // portrait with a window open it is stretched to full screen width and centered.
        if (!expandedBars) {
            if (isLandscape) {
                barsBack.add(new Icon(ctx, new TextureInfo(CommonPack.ARROWS, 2), new V2d(0, -buttonSize * 0.45), new V2d(buttonSize / 3), false));
                barsBack.getSpriteModel().getRequestedSize().setY((int) (barsSize.getY() + buttonSize * 0.5));
            } else if (windowOpened) {
                barsBack.getSpriteModel().getPosition().setX(size.getX() / 2f);
                barsBack.getSpriteModel().getRequestedSize().setXY(size.getX(), (int) (barsSize.getY() + buttonSize * 0.06));
            }
        }

        // Each key is resolved through the notifications manager and drawn in the color at the
        // same index; both arrays are indexed by the bar index.
        String[] txtList = {"thirst", "hunger", "sick", "rad"};
        int[] levelColors = {-10775123, -5546752, -12541639, -4339406};
        // With a window open in portrait, the top grows by an eighth of a button and the four bars
        // are laid side by side instead of stacked.
        if (windowOpened && !isLandscape) {
            top.getSpriteModel().getRequestedSize().setY(top.getSpriteModel().getRequestedSize().getY() + buttonSize / 8);
        }
        for (int i = 0; i < lifeParamBars.size(); i++) {
            SimpleProgressBar progressBar = lifeParamBars.get(i);
            if (windowOpened && !isLandscape) {
                // Example for a 1080 px wide screen: px = 270, so bar i is 256.5 wide and centered
                // at 135 + 270·i.
                int px = size.getX() / 4;
                progressBar.resize(new V2d(px * 0.95, buttonSize / 12), new V2d(px / 2 + px * i, (int) (barsPos.getY() + buttonSize * 0.26)));
            } else {
                // Stacked layout: the first bar is 0.6 buttons above the panel center and each
                // next one 0.33 lower when expanded; collapsed, 0.26 and 0.16.
                progressBar.resize(new V2d(barsSize.getX() * 0.95, buttonSize / 12), new V2d(barsPos.getX(), (int) (barsPos.getY() + (expandedBars ? 0.6 : 0.26) * buttonSize - (expandedBars ? 0.33 : 0.16) * buttonSize * i)));
            }
            // Text labels are added only in the tall panel layout; collapsed bars have no names or
            // percentages.
            if (expandedBars && (!windowOpened || isLandscape)) {
                TextLabel label = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString(txtList[i]), (int) (buttonSize * 0.26), levelColors[i], ClientGS.settings.DEFAULT_FONT), new V2d(-buttonSize * 1.42, 0.52 * buttonSize - 0.32 * buttonSize * i));
                label.getSpriteModel().setContainsRelativePositioning(true);
                barsBack.add(label);
                // Integer division turns progress into whole percent, and a two-character result
                // is padded to align with wider values. Example: progress 57 gives "5%", padded to
                // " 5%"; 1000 gives "100%", left unchanged.
                String txt = progressBar.getProgress() / 10 + "%";
                if (txt.length() == 2) {
                    txt = " " + txt;
                }
                TextLabel label2 = new TextLabel(ctx, new TextInfo(txt, (int) (buttonSize * 0.26), levelColors[i], ClientGS.settings.DEFAULT_FONT), new V2d(0.85 * buttonSize, 0.52 * buttonSize - 0.32 * buttonSize * i));
                label2.getSpriteModel().setContainsRelativePositioning(true);
                barsBack.add(label2);
            }
        }
        // In landscape the expanded panel reaches below the top strip, so the gravepack is pushed
        // down by an extra 0.45 buttons.
        if (expandedBars && isLandscape) {
            gravepack.setPosition(new V2d(0, top.getSpriteModel().getRequestedSize().getY() + buttonSize * 0.45 + UIHelper.getTopMargin()));
        } else {
            gravepack.setPosition(new V2d(0, top.getSpriteModel().getRequestedSize().getY() + UIHelper.getTopMargin()));
        }

        // Menu and zoom buttons form a column at the left edge, one button apart, starting just
        // below the top strip (0.65 buttons down in landscape, 1.8 in portrait).
        showMenu.setPosition(new V2d((int) (buttonSize * 0.45) + UIHelper.getLeftMargin(), size.getY() - topHeight - buttonSize * (isLandscape ? 0.65 : 1.8)));

        zoomIn.setPosition(new V2d((int) (buttonSize * 0.45) + UIHelper.getLeftMargin(), size.getY() - topHeight - buttonSize * (isLandscape ? 1.65 : 2.8)));
        zoomOut.setPosition(new V2d((int) (buttonSize * 0.45) + UIHelper.getLeftMargin(), size.getY() - topHeight - buttonSize * (isLandscape ? 2.65 : 3.8)));
    }

    /**
     * Called with the new screen size. It runs updateTop first, so the top strip uses the same
     * size, then places the bottom widgets and rebuilds the joystick points.
     */
    @Override
    public void resize(V2d size) {
        int buttonSize = UIHelper.getIconSize().getX();
        // Texture sizes below are written for a 64 px icon and scaled by this factor; a 96 px icon
        // gives 1.5.
        double defScale = buttonSize / 64.0;
        int margin = (int) (buttonSize * 0.4);
        boolean isPortrait = size.getX() < size.getY();
        updateTop();

        ctx.getGameListener().setTextInputParameters((int) (buttonSize * (isPortrait ? 1.1 : 1)), ClientGS.settings.DEFAULT_FONT, ClientGS.settings.DEFAULT_FONT_COLOR);
        zoomIn.getSpriteModel().setRequestedSize(new V2d(buttonSize));
        zoomOut.getSpriteModel().setRequestedSize(new V2d(buttonSize));
        showMenu.getSpriteModel().setRequestedSize(new V2d(buttonSize));

        fireButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.75));
        // The fire button is 1.75 icons, placed in the bottom-right corner inside the right inset.
        fireButton.setPosition(new V2d(size.getX() - fireButton.getSpriteModel().getRequestedSize().getX() / 2 - UIHelper.getRightMargin(), fireButton.getSpriteModel().getRequestedSize().getY() / 2f));

        // The mini-map is 2.4 icons in the bottom-left corner. miniMapCenter is half that size and
        // is centered on it, and a tap on it opens the world map.
        miniMap.setSize(new V2d((int) (UIHelper.getIconSize().getX() * 2.4)));
        miniMapCenter.setSize(new V2d((int) (UIHelper.getIconSize().getX() * 1.2)));

        miniMap.setPosition(new V2d(miniMap.getSize().getX() / 2 + UIHelper.getLeftMargin(), miniMap.getSize().getX() / 2));
        miniMapCenter.setPosition(miniMap.getSpriteModel().getPosition());

        slots.setTexture(new TextureInfo(isPortrait ? OmegaPack.SLOTS_V : OmegaPack.SLOTS_H, 0));
        // fill2 and slots2 are removed first and re-added only in the landscape branch, so
        // repeated resizes never leave duplicates in the layer.
        layerManager.getHudLayer().remove(fill2);
        if (isPortrait) {
            layerManager.getHudLayer().remove(slots2);
            // Example with a 64 px icon: the vertical slot strip is 296.8 by 140, placed in the
            // bottom-right corner inside the right inset.
            slots.getSpriteModel().setRequestedSize(new V2d(212 * defScale * 1.4, 100 * defScale * 1.4));
            slots.setPosition(new V2d(size.getX() - slots.getSpriteModel().getRequestedSize().getX() / 2 - UIHelper.getRightMargin(), slots.getSpriteModel().getRequestedSize().getY() / 2));

            fill.getSpriteModel().setRequestedSize(new V2d(128 * defScale * 1.8, 64 * defScale * 1.8));
            fill.setPosition(new V2d((int) (UIHelper.getIconSize().getX() * 3.5) - UIHelper.getRightMargin(), fill.getSpriteModel().getRequestedSize().getY() / 2));
            // fill may have been removed by a wide landscape layout, so it is put back at the
            // front only when missing.
            if (!layerManager.getHudLayer().getContainedPlayables().contains(fill)) {
                layerManager.getHudLayer().getContainedPlayables().add(0, fill);
            }
        } else {
            layerManager.getHudLayer().getContainedPlayables().add(0, fill2);
            layerManager.getHudLayer().remove(slots2);
            slots2 = new Icon(ctx, new TextureInfo(OmegaPack.SLOTS_H2, 0), ConstantV2d.V0, false);
            slots2.getSpriteModel().setRequestedSize(new V2d(92 * defScale * 1.4, 100 * defScale * 1.4));
            slots2.setPosition(new V2d(size.getX() - slots2.getSpriteModel().getRequestedSize().getX() / 2 - UIHelper.getRightMargin(), slots2.getSpriteModel().getRequestedSize().getY() / 2));
            // Index 1 places slots2 right after fill2, which was inserted at index 0 above.
            layerManager.getHudLayer().getContainedPlayables().add(1, slots2);

            slots.getSpriteModel().setRequestedSize(new V2d(256 * defScale * 1.4, 60 * defScale * 1.4));
            slots.setPosition(new V2d((int) (size.getX() - slots.getSpriteModel().getRequestedSize().getX() / 2 - (UIHelper.getIconSize().getX() * 2.5)) - UIHelper.getRightMargin(), slots.getSpriteModel().getRequestedSize().getY() / 2));
            // On narrow landscape screens (under 672 px with a 64 px icon) the slot strip moves
            // half a button right.
            if (size.getX() < buttonSize * 10.5) {
                slots.getSpriteModel().getPosition().setX(slots.getSpriteModel().getPosition().getX() + buttonSize / 2f);
            }

            fill.getSpriteModel().setRequestedSize(new V2d(128 * defScale * 1.2, 64 * defScale * 1.2));
            fill.setPosition(new V2d((int) (UIHelper.getIconSize().getX() * 3.5) - UIHelper.getRightMargin(), fill.getSpriteModel().getRequestedSize().getY() / 2));
            // Landscape screens wider than 12.5 buttons (800 px with a 64 px icon) drop fill
            // entirely; narrower ones keep it at the front.
            if (size.getX() > buttonSize * 12.5) {
                layerManager.getHudLayer().remove(fill);
            } else if (!layerManager.getHudLayer().getContainedPlayables().contains(fill)) {
                layerManager.getHudLayer().getContainedPlayables().add(0, fill);
            }
            fill2.getSpriteModel().setRequestedSize(new V2d(128 * defScale * 1.2, 64 * defScale * 1.2));

            fill2.setPosition(new V2d(size.getX() - UIHelper.getIconSize().getX() * 3, fill.getSpriteModel().getRequestedSize().getY() / 2));
        }
        // With a top inset taller than half a button, the settings badge and separator go to the
        // top-right corner and close to the top-left, above the inset. Otherwise all three sit
        // inside the top strip, moved three buttons left in landscape to clear the bars panel,
        // with close just left of the separator.
        if (UIHelper.getTopMargin() > buttonSize * 0.5) {
            separator.setPosition(new V2d((int) ((size.getX() - margin) - buttonSize * 0.45), size.getY() - margin));
            settingsButton.setPosition(new V2d(size.getX() - margin, size.getY() - margin));
            closeButton.setPosition(new V2d(margin, size.getY() - margin));
        } else {
            int rightMargin = isPortrait ? 0 : buttonSize * 3;
            separator.setPosition(new V2d((int) ((size.getX() - margin) - buttonSize * 0.45) - rightMargin, size.getY() - margin - UIHelper.getTopMargin()));
            settingsButton.setPosition(new V2d(size.getX() - margin - rightMargin, size.getY() - margin - UIHelper.getTopMargin()));
            closeButton.setPosition(new V2d((int) ((size.getX() - margin) - buttonSize * 0.82) - rightMargin, size.getY() - margin - UIHelper.getTopMargin()));
        }
        separator.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
        settingsButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
        closeButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
        changeWeapon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.6));
        // Only positioned here, 0.35 buttons right and 0.8 buttons above the fire button's center;
        // onChangeWeapon decides whether it is in the layer.
        changeWeapon.setPosition(V2d.add(fireButton.getSpriteModel().getPosition(), new V2d(0.35 * buttonSize, 0.8 * buttonSize)));
        if (backGUI != null && backGUI.isVisible()) {
            backGUI.refresh();
        }
        joystickParameters.clear();
        joystickParameters.add(new V2d((int) (0.5 * buttonSize)));
        joystickParameters.add(new V2d((int) (1.2 * buttonSize) + UIHelper.getLeftMargin(), 0 + 1.85 * buttonSize));
        // The points are listed as below, above, right, left, then the four diagonal corners of
        // that same square.
        joystickParameters.add(new V2d((int) (1.2 * buttonSize) + UIHelper.getLeftMargin(), 0 + 0.48 * buttonSize));

        joystickParameters.add(new V2d((int) (1.9 * buttonSize) + UIHelper.getLeftMargin(), (int) (1.2 * buttonSize)));
        joystickParameters.add(new V2d(buttonSize / 2 + UIHelper.getLeftMargin(), (int) (1.2 * buttonSize)));

        joystickParameters.add(new V2d(buttonSize / 2 + UIHelper.getLeftMargin(), 0 + 1.85 * buttonSize));
        joystickParameters.add(new V2d((int) (1.9 * buttonSize) + UIHelper.getLeftMargin(), 0 + 1.85 * buttonSize));

        joystickParameters.add(new V2d((int) (1.9 * buttonSize) + UIHelper.getLeftMargin(), 0 + 0.48 * buttonSize));
        joystickParameters.add(new V2d(buttonSize / 2 + UIHelper.getLeftMargin(), 0 + 0.48 * buttonSize));

        toolbox.resize(size);
        if (ammoCountLabel != null) {
            ammoCountLabel.getSpriteModel().getTextInfo().setPrivateData(null);
        }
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
    public void updateMessagesCount(int messagesCount, boolean requestBlink) {
        if (messagesCount == 0) {
            settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 6));
        } else {
            settingsButton.setTextureInfo(new TextureInfo(OmegaPack.BUTTONS, 10));
        }
        settingsButton.setCount(messagesCount);
    }

    @Override
    public int getMiniMapBorder() {
        // A quarter of the icon width, so 16 px for a 64 px icon.
        return UIHelper.getIconSize().getX() / 4;
    }

    @Override
    public boolean close() {
        if (shadow != null) {
            ctx.getLayerManager().getPopupLayer().clear();
            shadow = null;
            windowListener.onWindowClosed();
            return true;
        }
        if (backGUI.isVisible()) {
            backGUI.close();
            return true;
        }
        return false;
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
    public void onChangeWeapon(Item item, int type) {
        L.d("onChangeWeapon pos=" + type + " item=" + item);
        if (type == 0) {
            // The old children are removed before new ones are built, so a null item leaves the
            // fire button empty.
            fireButton.remove(currentWeapon);
            fireButton.remove(ammoCountLabel);
            if (item != null) {
                currentWeapon = new ItemView(ctx, item, false);
                currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
                int buttonSize = UIHelper.getIconSize().getX();
                // Nudges the weapon picture 0.15 buttons left and up from where resize put it.
                currentWeapon.getSpriteModel().setPosition(V2d.add(currentWeapon.getSpriteModel().getPosition(), (int) (-buttonSize * 0.15), (int) (buttonSize * 0.15)));
                fireButton.add(currentWeapon);

                ammoCountLabel = new TextLabel(ctx, new TextInfo((ammoCount >= 0) ? String.valueOf(ammoCount) : "", (int) (buttonSize / 2.7), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT), new V2d((int) (-buttonSize * 0.8), buttonSize * 0));
                ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);
                fireButton.add(ammoCountLabel);
            } else {
                currentWeapon = null;
            }
        } else if (item != null) {
            if (currentWeapon != null) {
                if (!layerManager.getHudLayer().getContainedPlayables().contains(changeWeapon)) {
                    int index = layerManager.getHudLayer().getContainedPlayables().lastIndexOf(fireButton);
                    // Inserting at fireButton's index places changeWeapon just before fireButton
                    // in the HUD list; the contains check keeps it from being added twice.
                    layerManager.getHudLayer().getContainedPlayables().add(index, changeWeapon);
                }
            }
        } else {
            layerManager.getHudLayer().getContainedPlayables().remove(changeWeapon);
        }
    }

    @Override
    public void setAmmoCount(int value) {
        // The count is stored even when no label exists yet, so the next label built in
        // onChangeWeapon uses it.
        ammoCount = value;
        if (ammoCountLabel != null) {
            if (value >= 0) {
                ammoCountLabel.setText(String.valueOf(value));
            } else {
                ammoCountLabel.setText("");
            }
        }
    }

    @Override
    public void openPlayerView(EntityView view, ArrayList<Integer> items, String labelHeader) {
        windowListener.onWindowOpened();
        V2d size = layerManager.getScreenSize();
        V2d position = V2d.div(size, 2);
        shadow = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), position, V2d.add(size, 4), false);

        ctx.getLayerManager().getPopupLayer().addPlayable(shadow);

        ArrayList<Icon> slots = new ArrayList<>();
        // Slots are a tenth of the screen width in landscape and a sixth in portrait, for example
        // 180 px on a 1080 px wide portrait screen.
        int slotSize = size.getX();
        if (size.getX() > size.getY()) {
            slotSize /= 10;
        } else {
            slotSize /= 6;
        }
        int slotSize2 = slotSize / 2;
        V2d slotPos = new V2d((int) (-slotSize / 1.55), slotSize2);
        int row = 0;
        int column = -1;
        // Builds two rows of four: column runs -1, 0, 1, 2 in row 0, then wraps to -1 for row 1.
        // Each column step is 1.2 slots and the rows are 1.1 slots apart.
        for (int i = 0; i < 8; i++) {
            Icon icon = new Icon(ctx, new TextureInfo(CommonPack.FRAMES, 0), ConstantV2d.V0, false);
            icon.getSpriteModel().setRequestedSize(new V2d(slotSize));
            icon.getSpriteModel().setPosition(V2d.add(slotPos, new V2d((int) (column * slotSize * 1.2), (int) (row * -slotSize * 1.1))));
            shadow.add(icon);
            slots.add(icon);
            column++;
            if (column == 3) {
                column = -1;
                row = 1;
            }
        }

        // Item i is drawn in frame i; an id of -1 leaves that frame empty.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != -1) {
                Item item = itemManager.createItemById(items.get(i));
                ItemView itemView = new ItemView(ctx, item, false);
                itemView.resize(new V2d(slotSize));
                itemView.setPosition(slots.get(i).getSpriteModel().getPosition());
                shadow.add(itemView);
            }
        }
        TextLabel labelView = new TextLabel(ctx, new TextInfo(view.getLabel(), slotSize / 4, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER), new V2d(0, (int) (slotSize * 1.5)));
        labelView.getSpriteModel().setContainsRelativePositioning(true);
        shadow.add(labelView);

        V2d pos = new V2d(slotSize * 2, slotSize * 1.4);
        // The close button sits at (2, 1.4) slot sizes from the popup center; its texture depends
        // on the game type.
        Button button = new Button(ctx, GS.gameType == GAME.OMEGA ? new TextureInfo(CommonPack.ARROWS, 12) : new TextureInfo(CommonPack.UI_CONTROLLS, 11), pos);
        button.setSize(new V2d(slotSize2));
        button.getSpriteModel().setContainsRelativePositioning(true);
        button.setOnClickListener(() -> {
            L.d("click close");
            close();
            return true;
        });
        shadow.add(button);
    }

    @Override
    public void openWindow(String window) {
        // Only "craft" is handled: it selects back-GUI tab 4 and opens the back GUI if it is
        // hidden; any other name does nothing.
        if (window.equals("craft")) {
            backGUI.setCurrentTab(4);
            if (!backGUI.isVisible()) {
                backGUI.show();
            }
        }
    }

    @Override
    public void updateSettings(EntityView entityView) {

    }

    @Override
    public void openBuildingView(String name, String label, ArrayList<Integer> slots, HashMap<Integer, Integer> prices) {
        // The window is created here and not stored in this class.
        new OmegaBuildingInfoWindow(ctx, entityViewListener, name, label, slots, prices, itemManager);
    }

    @Override
    public int getMargin() {
        // Zero until updateTop has run with a known screen size.
        return topHeight + UIHelper.getTopMargin();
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

    @Override
    public void showZoomButtons(boolean show) {
        // Checking only zoomIn is enough because both buttons are always added and removed
        // together.
        if (show) {
            if (!layerManager.getHudLayer().getContainedPlayables().contains(zoomIn)) {
                layerManager.getHudLayer().addPlayable(zoomIn);
                layerManager.getHudLayer().addPlayable(zoomOut);
            }
        } else {
            layerManager.getHudLayer().remove(zoomIn);
            layerManager.getHudLayer().remove(zoomOut);
        }
    }

    @Override
    public void setHero(EntityView heroView) {
        // The hero's own bar is hidden; player life is shown instead by lifeBar at the top, which
        // onReceivePacket updates.
        heroView.hideLifeBar();
    }

    @Override
    public void updatePlayerLife(int life) {

    }

    @Override
    public void updateFollowerLife(int followerId, int life) {

    }

    @Override
    public void fling(V2d position, V2d direction) {
        // Fling gestures are forwarded only while the back GUI is showing.
        if (backGUI.isVisible()) {
            backGUI.fling(position, direction);
        }
    }

    @Override
    public void showEditButton(boolean show) {
    }

    @Override
    public void hideTextInput() {
    }

    @Override
    public void onReceivePacket(Object packet) {
        if (packet instanceof MMONetwork.PacketLifeParameters) {
            MMONetwork.PacketLifeParameters params = (MMONetwork.PacketLifeParameters) packet;
            for (int i = 0; i < params.values.size(); i++) {
                lifeParamBars.get(i).setProgress(params.values.get(i));
            }
            updateTop();
        } else if (packet instanceof MMONetwork.PacketUpdatePlayerLife) {
            MMONetwork.PacketUpdatePlayerLife update = (MMONetwork.PacketUpdatePlayerLife) packet;
            lifeBar.setProgress(update.life);
        }
    }

    public boolean isTopExpanded() {
        return topExpanded;
    }

    /**
     * Toggles the taller top strip and re-lays it out, then passes the screen size to the chat
     * manager and refreshes the back GUI if it is visible. Both were built with the shared top
     * icon, whose height has just changed.
     */
    public void expandChat() {
        V2d size = ctx.getLayerManager().getScreenSize();
        topExpanded = !topExpanded;
        updateTop();
        chatManager.setScreenSize(size);
        if (backGUI.isVisible()) {
            backGUI.refresh();
        }
    }
}
