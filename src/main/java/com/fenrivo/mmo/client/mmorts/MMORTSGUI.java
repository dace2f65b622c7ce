/*
 * Builds and lays out the in-game heads-up display for this game mode: minimap, fire button with
 * the current weapon and an ammo label, life, hunger and follower bars, zoom, chat, backpack, edit
 * and notification buttons, plus a popup with another character's equipped items. The constructor
 * creates the widgets, adds some of them to the HUD layer and wires click listeners that send
 * packets or open windows through the Scenario passed in, which also serves as entity view
 * listener and item manager source. resize places every widget from the icon size and rebuilds the
 * joystick points, and several update methods add a widget and then call resize again so it gets a
 * position. The hud list is shared state: while it holds widgets the display is in a stripped mode
 * where they are detached from the layer and no joystick parameters are handed out, and
 * restoreNormalView ends that mode.
 */
package com.fenrivo.mmo.client.mmorts;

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
import com.fenrivo.mmo.client.ft.FTToolbox;
import com.fenrivo.mmo.client.panels.FTBackpack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.CountButton;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.SimplestProgressBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.FTBuildingInfoWindow;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

public class MMORTSGUI implements GUI, PacketListener {
    private final LayerManager layerManager;
    private final GameContext ctx;
    /**
     * Rebuilt from scratch on every resize and handed to the game listener through
     * getJoystickParameters, which withholds it while the stripped mode is active.
     */
    private final ArrayList<V2d> joystickParameters = new ArrayList<>();
    private final ClientItemManager itemManager;
    private final UIWindowListener windowListener;
    private final EntityViewListener entityViewListener;
    private final Button zoomIn;
    private final Button zoomOut;
    private final MMORTSChatManager chatManager;
    private final MiniMap miniMap;
    private final SimplestProgressBar lifeBar;
    private final SimplestProgressBar manaBar;
    private final SimplestProgressBar hungerBar;
    private final FTToolbox toolbox;
    private final Button backpackButton;
    private final Button editButton;
    private final Button closeButton;
    private final Button chatButton;
    private final CountButton notifyButton;
    private final Button fireButton;
    private final Gravepack gravepack;
    private final MMORTSBackGUI backGUI;
    private final Icon lifeBarsBack;
    /**
     * One bar per follower, indexed by the follower position passed to updateFollowerLife; the
     * list order is also the stacking order used by resize.
     */
    private final ArrayList<SimplestProgressBar> followersLifeBar = new ArrayList<>();
    private final Button changeWeapon;
    private boolean showHpOverHero;
    private ItemView currentWeapon;
    private TextLabel ammoCountLabel;
    /**
     * Last ammo count received; a negative value means no count is shown, so the label text stays
     * empty.
     */
    private int ammoCount = -1;
    /**
     * Widgets detached from the HUD layer by a long click on the close button; non-empty means the
     * stripped mode is active and is the test used by resize, getJoystickParameters and
     * updateHunger.
     */
    private final ArrayList<Playable> hud = new ArrayList<>();
    private Icon characterItems;
    /**
     * Remembered so updateNotifyAndEditButtonPos can shift the notify button away from the edit
     * button even when called from resize.
     */
    private boolean editButtonVisible;
    /**
     * Holds the most recent translation listener so the anonymous listener can unregister itself
     * through this field after its first packet.
     */
    private PacketListener translatePacketListener = null;

    public MMORTSGUI(GameContext ctx, LayerManager layerManager, final Scenario windowListener, String title) {
        this.layerManager = layerManager;
        this.ctx = ctx;
        itemManager = windowListener.getItemManager();
        this.windowListener =  windowListener;
        this.entityViewListener = windowListener;

        // The setting is stored as a string, so only the exact value "true" turns the hero's own
        // life bar on; any other value, including the default, hides it in setHero.
        showHpOverHero = ctx.getFilesManager().readSetting("show_hp_over_hero", "false").equals("true");
        lifeBar = new SimplestProgressBar(ctx, 7, 0);
        manaBar = new SimplestProgressBar(ctx, 7, 1);
        hungerBar = new SimplestProgressBar(ctx, 1000, 1);

        miniMap = new MiniMap(ctx, new TextureInfo(CommonPack.MAP_BORDER, 0));
        fireButton = new Button(ctx, new TextureInfo(CommonPack.JOYSTICK_FIRE, 0));

        backpackButton = new Button(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 0));
        editButton = new Button(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 6));
        closeButton = new Button(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 5));
        chatButton = new Button(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 1));

        // The notify button starts at count 0 and is not added to the HUD here;
        // updateMessagesCount and onWindowClosed add it once there are unread messages.
        notifyButton = new CountButton(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 4), ConstantV2d.V0);
        this.notifyButton.setCount(0);

        this.toolbox = new FTToolbox(ctx, windowListener.getItemManager(), windowListener, fireButton);
        zoomIn = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 8));
        zoomOut = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS,9));
        lifeBarsBack = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7));
        this.changeWeapon = new Button(ctx, new TextureInfo(MMORTSPack.WEAPON_CHANGE));
        layerManager.getHudLayer().addPlayable(this.backpackButton);
        layerManager.getHudLayer().addPlayable(chatButton);
        layerManager.getHudLayer().addPlayable(zoomIn);
        layerManager.getHudLayer().addPlayable(zoomOut);
        layerManager.getHudLayer().addPlayable(lifeBar);

        layerManager.getHudLayer().addPlayable(fireButton);

        gravepack = new Gravepack(ctx, windowListener, windowListener.getItemManager());
        chatManager = new MMORTSChatManager(ctx, this.gravepack, windowListener);
        this.backGUI = new MMORTSBackGUI(ctx, windowListener, windowListener, itemManager, gravepack, title);
        // Toggles the back GUI; when it opens, the toolbox is stopped so an active tool does not
        // keep acting behind the panel.
        backpackButton.setOnClickListener(() -> {
            if (backGUI.isVisible()) {
                backGUI.close();
            } else {
                backGUI.show();
                toolbox.stop();
            }
            return true;
        });


        layerManager.getHudLayer().addPlayable(changeWeapon);
        changeWeapon.setOnClickListener(() -> {
            L.d("change weapon");
            windowListener.sendPacket(new MMONetwork.PacketSwapWeapon());
            return true;
        });

        editButton.setOnClickListener(() -> {
            windowListener.sendPacket(new MMONetwork.PacketChatMsg("/e"));
            return true;
        });

        closeButton.setOnClickListener(() -> {
            ctx.getGameListener().showNavigationBar();
            return true;
        });

        // First long click detaches every HUD widget into hud, then re-adds only the close button
        // so it can end the mode, and clears the input parameters; a second long click restores
        // everything through restoreNormalView.
        closeButton.setOnLongClickListener(() -> {
            if (hud.isEmpty()) {
                hud.addAll(layerManager.getHudLayer().getContainedPlayables());
                layerManager.getHudLayer().getContainedPlayables().clear();
                layerManager.getHudLayer().addPlayable(this.closeButton);
                ctx.getGameListener().setUserInputParameters(null);
            } else {
                restoreNormalView();
            }
            return true;
        });

        // Opens the text input and pushes the chat up by the input's height so messages are not
        // hidden behind it; hideTextInput sets the margin back to 0.
        chatButton.setOnClickListener(() -> {
            windowListener.openMessageInput(null);
            chatManager.setMargin(ctx.getGameListener().getTextInputSize().getY());
            toolbox.stop();
            return true;
        });

        chatButton.setOnLongClickListener(() -> {
            chatManager.expand();
            return true;
        });

        // Each click consumes one notification; when the count drops below 1 the button is taken
        // off the HUD before the notification window opens.
        notifyButton.setOnClickListener(() -> {
            notifyButton.setCount(notifyButton.getCount()-1);
            if(notifyButton.getCount() < 1)
                ctx.getLayerManager().getHudLayer().remove(notifyButton);
            windowListener.openMessageNotification();
            return true;
        });

        miniMap.setOnClickListener(() -> {
            windowListener.showWorldMap();
            toolbox.stop();
            return true;
        });

        // Four packet types are registered, but onReceivePacket only acts on PacketLifeParameters.
        windowListener.registerPacketListener(MMONetwork.PacketLifeParameters.class, this);
        windowListener.registerPacketListener(MMONetwork.PacketChangedMana.class, this);
        windowListener.registerPacketListener(MMONetwork.PacketChangedMaxMana.class, this);
        windowListener.registerPacketListener(MMONetwork.PacketAvailableBuildings.class, this);
    }
    /**
     * Re-adds the detached widgets in their saved order, then clears hud so getJoystickParameters
     * returns the rebuilt list again instead of null.
     */
    private void restoreNormalView() {
        for (Playable playable : hud) {
            layerManager.getHudLayer().addPlayable(playable);
        }
        hud.clear();
        ctx.getGameListener().setUserInputParameters(getJoystickParameters());
    }

    @Override
    public void resize(V2d screenSize) {
        // Any resize leaves the stripped mode first, so the detached widgets are back on the layer
        // before positions are recalculated.
        if (!hud.isEmpty()) {
            restoreNormalView();
        }
        V2d iconSize = UIHelper.getIconSize();

        ctx.getGameListener().setTextInputParameters(iconSize.getX(), ClientGS.settings.DEFAULT_FONT, ClientGS.settings.DEFAULT_FONT_COLOR);
        // All spacing derives from the icon width; with a width of 100, buttonSize is 70, yStep is
        // 120 and the minimap is 220 wide.
        int buttonSize = (int) (iconSize.getX() * 0.7);
        int yStep = (int)(iconSize.getX() + iconSize.getX() * 0.2);
        int miniMapMargin = (int)(UIHelper.getTopMargin() + buttonSize * 0.3);
        miniMap.setSize(new V2d((int)(UIHelper.getIconSize().getX() * 2.2)));
        this.miniMap.setSize(new V2d((int)(UIHelper.getIconSize().getX() * 2.2)), getMiniMapBorder());
        miniMap.setPosition(new V2d(miniMap.getSize().getX() * 0.5 + buttonSize * 0.3, screenSize.getY() - miniMap.getSize().getX()/2 - miniMapMargin));

        //SIZING
        fireButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(2.0));

        fireButton.setPosition(new V2d(screenSize.getX() - fireButton.getSpriteModel().getRequestedSize().getX() * 0.5 - UIHelper.getRightMargin() - buttonSize * 0.18,
                UIHelper.getBottomMargin() + fireButton.getSpriteModel().getRequestedSize().getY() / 2f + buttonSize * 0.18));
        // The life bar sits 1.3 icon widths above the fire button's centre, and the later bars
        // stack downward from it.
        int lifeBarY = (int)(fireButton.getSpriteModel().getPosition().getY() + iconSize.getX() * 1.3);
        lifeBar.resize(new V2d(iconSize.getX()*2, iconSize.getX()/8), new V2d(screenSize.getX() - iconSize.getX() * 1.1, lifeBarY));
        // The hunger bar only takes a slot once updateHunger has added it to the HUD; until then
        // the follower bars start directly below the life bar.
        if(ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(hungerBar)) {
            lifeBarY -= iconSize.getX() / 30 + iconSize.getX() / 8;
            hungerBar.resize(new V2d(iconSize.getX() * 2, iconSize.getX() / 8), new V2d(screenSize.getX() - iconSize.getX() * 1.1, lifeBarY));
        }
        for (SimplestProgressBar followerLifeBar : followersLifeBar) {
            // Each extra bar moves down by iconX/30 + iconX/8 using integer division; with an icon
            // width of 100 that is 3 + 12 = 15 pixels per bar.
            lifeBarY -= iconSize.getX() / 30 + iconSize.getX() / 8;
            followerLifeBar.resize(new V2d(iconSize.getX() * 1.5, iconSize.getX() / 8), new V2d(iconSize.getX(), lifeBarY));
        }
        // The backing icon is as wide as the minimap and one step tall per bar, counting the
        // player's own bar; with two followers and width 100 that is 3 × 15 = 45.
        lifeBarsBack.getSpriteModel().setRequestedSize(new V2d(miniMap.getSize().getX(), (followersLifeBar.size() + 1) * (iconSize.getX() / 30 + iconSize.getX() / 8)));
        lifeBarsBack.setPosition(new V2d(miniMap.getSize().getX()/2, screenSize.getY() - miniMap.getSize().getY() - lifeBarsBack.getSpriteModel().getRequestedSize().getY() / 2 - UIHelper.getTopMargin()));
        zoomIn.getSpriteModel().setRequestedSize(new V2d(iconSize));
        zoomOut.getSpriteModel().setRequestedSize(new V2d(iconSize));

        int yStepZoom = (int)(UIHelper.getTopMargin() - buttonSize * 1.4);
        // Zoom out is placed 0.9 icon widths below zoom in, both stacked under the minimap on the
        // left edge.
        zoomIn.setPosition(new V2d((int)(buttonSize * 0.75) + UIHelper.getLeftMargin(), screenSize.getY()-miniMap.getSize().getY() - 1.7 * iconSize.getX() - yStepZoom));
        zoomOut.setPosition(new V2d((int)(buttonSize * 0.75) + UIHelper.getLeftMargin(), screenSize.getY()-miniMap.getSize().getY() - 2.6 * iconSize.getX() - yStepZoom));
        // Close and backpack buttons share the same position, so they overlap in the top-right
        // corner; chat sits one yStep lower.
        closeButton.setPosition(new V2d(screenSize.getX() - buttonSize - UIHelper.getRightMargin(), screenSize.getY() - buttonSize * 0.73 - miniMapMargin));
        backpackButton.setPosition(new V2d(screenSize.getX() - buttonSize - UIHelper.getRightMargin(), screenSize.getY() - buttonSize * 0.73 - miniMapMargin));
        chatButton.setPosition(new V2d(screenSize.getX() - buttonSize - UIHelper.getRightMargin(), screenSize.getY() - buttonSize * 0.73 - yStep - miniMapMargin));
        // Notify and edit positions depend on orientation and on editButtonVisible, so they are
        // computed in a separate method that showEditButton can also call.
        updateNotifyAndEditButtonPos();

        backpackButton.getSpriteModel().setRequestedSize(iconSize);
        chatButton.getSpriteModel().setRequestedSize(iconSize);
        closeButton.getSpriteModel().setRequestedSize(iconSize);
        notifyButton.getSpriteModel().setRequestedSize(iconSize);
        editButton.getSpriteModel().setRequestedSize(iconSize);

        if(changeWeapon != null) {
            changeWeapon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.6));
            // Offset from the fire button's centre, so the swap button follows the fire button
            // whenever it moves.
            changeWeapon.setPosition(V2d.add(fireButton.getSpriteModel().getPosition(), new V2d(iconSize.getX() * 0.65, iconSize.getY() - iconSize.getX() * 0.35)));
        }

        // An open back GUI is refreshed so its content matches the new screen size.
        if(backGUI != null && backGUI.isVisible())
            backGUI.refresh();

        // Joystick layout points
        joystickParameters.clear();
        // Nine points built from the left and bottom margins; the first uses the single-value V2d
        // constructor, the rest give explicit x and y.
        int xOffset = UIHelper.getLeftMargin();
        int yOffset = (int)(UIHelper.getBottomMargin() * 0.4);
        joystickParameters.add(new V2d((int)(iconSize.getX() * 0.9) + xOffset));
        joystickParameters.add(new V2d((int)(iconSize.getX() * 1.3) + xOffset, iconSize.getX() * 2 + yOffset));
        joystickParameters.add(new V2d((int)(iconSize.getX() * 1.3) + xOffset, iconSize.getX() / 2 + yOffset));
        joystickParameters.add(new V2d((int)(iconSize.getX() * 2.1) + xOffset, (int)(iconSize.getX() * 1.25) + yOffset));
        joystickParameters.add(new V2d(iconSize.getX() / 2 + xOffset, (int)(iconSize.getX() * 1.25) + yOffset));
        joystickParameters.add(new V2d(iconSize.getX() / 2 + xOffset, iconSize.getX() * 2 + yOffset));
        joystickParameters.add(new V2d((int)(iconSize.getX() * 2.1) + xOffset, iconSize.getX() * 2 + yOffset));
        joystickParameters.add(new V2d((int)(iconSize.getX() * 2.1) + xOffset, iconSize.getX() / 2 + yOffset));
        joystickParameters.add(new V2d(iconSize.getX() / 2 + xOffset, iconSize.getX() / 2 + yOffset));

        toolbox.resize(screenSize);


        // The ammo label's cached private data is cleared after a resize.
        if(ammoCountLabel != null) {
            ammoCountLabel.getSpriteModel().getTextInfo().setPrivateData(null);
        }
    }

    /**
     * Recomputes buttonSize, yStep and miniMapMargin the same way resize does, because it can also
     * run on its own from showEditButton.
     */
    private void updateNotifyAndEditButtonPos() {
        V2d iconSize = UIHelper.getIconSize();

        int buttonSize = (int) (iconSize.getX() * 0.7);
        int yStep = (int)(iconSize.getX() + iconSize.getX() * 0.2);
        int miniMapMargin = (int)(UIHelper.getTopMargin() + buttonSize * 0.3);

        V2d screenSize = ctx.getLayerManager().getScreenSize();
        // In landscape the notify button moves one column left of the main column and drops one
        // yStep when the edit button is shown; in portrait both stay in the right column below
        // chat.
        if (screenSize.getX() > screenSize.getY()) {
            notifyButton.setPosition(new V2d(screenSize.getX() - buttonSize - yStep - UIHelper.getRightMargin(),
                    screenSize.getY() - buttonSize - UIHelper.getTopMargin() - (editButtonVisible ? yStep : 0)));
            editButton.setPosition(new V2d(screenSize.getX() - buttonSize - yStep - UIHelper.getRightMargin(), screenSize.getY() - buttonSize - miniMapMargin));
        }else{
            // In portrait the notify button goes three yStep below the top, or four when the edit
            // button is shown, which keeps it clear of the edit button at three yStep.
            notifyButton.setPosition(new V2d(screenSize.getX() - buttonSize - UIHelper.getRightMargin(), screenSize.getY() - buttonSize * 0.7 - (editButtonVisible ? yStep * 4 : yStep * 3) - UIHelper.getTopMargin()));
            editButton.setPosition(new V2d(screenSize.getX() - buttonSize - UIHelper.getRightMargin(), screenSize.getY() - buttonSize * 0.7 - yStep * 3 - miniMapMargin));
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
    public void onWindowOpened() {

    }

    @Override
    public void updateMessagesCount(int unread, boolean silent) {
        notifyButton.setCount(unread);
        if(unread == 0)
            layerManager.getHudLayer().remove(notifyButton);
        else
        if(!silent && !layerManager.getHudLayer().getContainedPlayables().contains(notifyButton))
            layerManager.getHudLayer().addPlayable(notifyButton);
    }

    /**
     * Brings the notify button back after a window closes if unread messages remain, without
     * adding it twice.
     */
    @Override
    public void onWindowClosed() {
        if (notifyButton.getCount() > 0) {
            if (!layerManager.getHudLayer().getContainedPlayables().contains(notifyButton))
                layerManager.getHudLayer().addPlayable(notifyButton);
        }
    }

    @Override
    public boolean close() {
        if (characterItems != null) {
            // Clearing the popup layer removes the dim backdrop and backpack icon added in
            // openPlayerView together with the item panel.
            ctx.getLayerManager().getPopupLayer().clear();
            characterItems = null;
            windowListener.onWindowClosed();
            return true;
        } else if (backGUI.isVisible()) {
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
        // Null while the stripped mode is active, so input parameters handed to the game listener
        // then are empty.
        return hud.isEmpty() ? joystickParameters : null;
    }

    @Override
    public void onChangeWeapon(final Item item, int pos) {
        if (pos == 0) {
            // Old weapon view and ammo label are removed first so repeated swaps don't stack views
            // on the fire button.
            fireButton.removeAllPlayables();
            if(item != null) {
                currentWeapon = new ItemView(ctx, item, false);
                currentWeapon.resize(UIHelper.getScaledIconSize(1.6));
                fireButton.add(currentWeapon);

                int buttonSize = UIHelper.getIconSize().getX();
                // The label starts with the cached ammoCount, so a count received before the
                // weapon appears still shows; a negative cache gives empty text.
                ammoCountLabel = new TextLabel(ctx, new TextInfo((ammoCount >= 0) ? String.valueOf(ammoCount) : "", (int) (buttonSize/2.7), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT), new V2d((int)(-buttonSize * 0.4), (int)(-buttonSize * 0.3)));
                ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);
                fireButton.add(ammoCountLabel);

            } else
                currentWeapon = null;
        } else if(item != null && currentWeapon != null && !layerManager.getHudLayer().getContainedPlayables().contains(changeWeapon)) {
            layerManager.getHudLayer().getContainedPlayables().add(changeWeapon);
        }
        L.d("onChangeWeapon pos=" + pos + " item=" + item);
    }

    /**
     * Caches the count even with no label, so the next onChangeWeapon picks it up; a negative
     * count blanks the label.
     */
    @Override
    public void setAmmoCount(int count) {
        ammoCount = count;
        if(ammoCountLabel != null) {
            if(count >= 0)
                ammoCountLabel.setText(String.valueOf(count));
            else
                ammoCountLabel.setText("");
        }
    }

    /**
     * Opens a popup showing another character's equipped items over a full-screen backdrop;
     * characterItems becoming non-null is what makes close() dismiss this popup first.
     */
    @Override
    public void openPlayerView(EntityView view, ArrayList<Integer> items, String language) {
        windowListener.onWindowOpened();
        V2d screenSize = layerManager.getScreenSize();
        V2d center = V2d.div(screenSize, 2);
        Icon back = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), center, V2d.add(screenSize, 4), false);
        ctx.getLayerManager().getPopupLayer().addPlayable(back);

        // Unit item resize and add to the back
        final int ITEM_SIZE = screenSize.getX() > screenSize.getY() ? screenSize.getY() / 6 : screenSize.getY() / 7;
        V2d size = new V2d(ITEM_SIZE*3, ITEM_SIZE*4);
        Icon backpack = new Icon(ctx, new TextureInfo(CommonPack.BACKPACK, 0), center, V2d.add(size, new V2d(ITEM_SIZE/4, ITEM_SIZE * 2)), false);
        backpack.getSpriteModel().setContainsRelativePositioning(false);
        back.add(backpack);

        CommonPack type = view.isWoman() ? CommonPack.WOMAN_CHARACTER_ITEMS : CommonPack.MAN_CHARACTER_ITEMS;
        characterItems = new Icon(ctx, new TextureInfo(type, 0), new V2d(center.getX(), (double)center.getY() + ITEM_SIZE * 0.5), false);
        characterItems.getSpriteModel().setRequestedSize(size);
        ctx.getLayerManager().getPopupLayer().addPlayable(characterItems);
        for (int i = 0; i < items.size(); i++) {
            // An id of -1 marks an empty slot, and slots for which FTBackpack returns no position
            // are skipped too.
            if(items.get(i) != -1) {
                V2d pos = FTBackpack.setUnitItemPosition(i, ITEM_SIZE);
                if(pos != null) {
                    // Resizing the items into smaller size
                    Item item = itemManager.createItemById(items.get(i));
                    final ItemView itemView = new ItemView(ctx, item, false);
                    itemView.setPosition(pos);
                    itemView.resize(new V2d(ITEM_SIZE));
                    characterItems.add(itemView);

                    // Clicking an item closes this popup, opens its description and sends an
                    // inspect action; closing the description reopens this view with the same
                    // arguments, so the popup appears to return.
                    itemView.setItemContainer((v) -> {
                        close();
                        new ItemDescription(ctx, itemManager, itemView, true, true, true).setOnClose(() -> {
                            openPlayerView(view, items, language);
                            return true;
                        });
                        entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.INSPECT.ordinal(), v.getItem().getId(), 0, 1));
                    });
                }
            }
        }

        TextLabel title = new TextLabel(ctx, new TextInfo(view.getLabel(), (int)(ITEM_SIZE * 0.22), -1, TextAlign.CENTER), new V2d(0, ITEM_SIZE * 2.34));
        title.getSpriteModel().setContainsRelativePositioning(true);
        characterItems.add(title);
        TextLabel languageLabel = new TextLabel(ctx, new TextInfo(language, (int)(ITEM_SIZE * 0.2), -1, TextAlign.CENTER), new V2d(0, (int)(-ITEM_SIZE * 2.2)));
        languageLabel.getSpriteModel().setContainsRelativePositioning(true);
        characterItems.add(languageLabel);
        // Long click asks for a translation through a chat command, with spaces in the user id
        // replaced by '+' so the id stays one argument.
        languageLabel.setOnLongClickListener(() -> {
            entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/translate " + view.getUId().replaceAll(" ", "+") + " " + language));
            PacketListener translateListener = new PacketListener() {
                @Override
                public void onReceivePacket(Object packet) {
                    if(packet instanceof MMONetwork.PacketChatMsgColored) {
                        MMONetwork.PacketChatMsgColored packetChatMsgColored = (MMONetwork.PacketChatMsgColored) packet;
                        languageLabel.setText(packetChatMsgColored.msg, packetChatMsgColored.color);
                    }
                    entityViewListener.unregisterPacketListener(translatePacketListener);
                }
            };
            translatePacketListener = translateListener;
            entityViewListener.registerPacketListener(MMONetwork.PacketChatMsgColored.class, translateListener);
            return true;
        });
        V2d p2 = new V2d(ITEM_SIZE * 1.3, ITEM_SIZE * 2.24);
        // The close icon depends on the game type; both variants close the popup through close().
        Button close = new Button(ctx, GS.gameType == GAME.OMEGA ? new TextureInfo(CommonPack.ARROWS, 12) : new TextureInfo(CommonPack.UI_CONTROLLS, 11), p2);
        close.setSize(new V2d(ITEM_SIZE / 3));
        close.getSpriteModel().setContainsRelativePositioning(true);

        close.setOnClickListener(() -> {close(); return true;});
        characterItems.add(close);
    }

    @Override
    public int getMiniMapBorder() {
        return 0;
    }

    @Override
    public int getMargin() {
        return UIHelper.getTopMargin();
    }

    @Override
    public void openWindow(String windowName) {
        // "craft" switches the back GUI to tab 3 and shows it if hidden; "inventory" simulates a
        // backpack click, which toggles the back GUI and so closes it if it is already open. Other
        // names do nothing.
        if(windowName.equals("craft")) {
            backGUI.setCurrentTabNum(3);
            if(!backGUI.isVisible())
                backGUI.show();
        }
        else if(windowName.equals("inventory")) {
            backpackButton.click();
        }
    }

    @Override
    public void hideTextInput() {
        chatManager.setMargin(0);
    }

    @Override
    public void updatePlayerLife(int life) {
        lifeBar.setProgress(life);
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
        if(show) {
            if(!layerManager.getHudLayer().getContainedPlayables().contains(zoomIn)) {
                layerManager.getHudLayer().addPlayable(zoomIn);
                layerManager.getHudLayer().addPlayable(zoomOut);
            }
        }else{
            layerManager.getHudLayer().remove(zoomIn);
            layerManager.getHudLayer().remove(zoomOut);
        }
    }

    @Override
    public void setHero(EntityView heroView) {
        // The HUD life bar is set from the hero's current life regardless of the setting.
        if(!showHpOverHero)
            heroView.hideLifeBar();
        lifeBar.setProgress(heroView.getLife());
    }

    @Override
    public void fling(V2d start, V2d end) {
        if(backGUI.isVisible())
            backGUI.fling(start, end);
    }

    @Override
    public void updateFollowerLife(int pos, int life) {
        L.d("updateFollowerLife");
        if(life < 0) {
            SimplestProgressBar bar = followersLifeBar.remove(pos);
            if(bar != null) {
                layerManager.getHudLayer().remove(bar);
            }
        }else{
            if(pos >= followersLifeBar.size()) {
                SimplestProgressBar bar = new SimplestProgressBar(ctx, 7, 0);
                layerManager.getHudLayer().addPlayable(bar);
                followersLifeBar.add(bar);
                // A full resize places the new bar and grows the backing icon by one step.
                resize(ctx.getLayerManager().getScreenSize());
            }
            followersLifeBar.get(pos).setProgress(life);
        }
    }

    @Override
    public void openBuildingView(String title, String buildingDescription, ArrayList<Integer> itemIds, HashMap<Integer, Integer> items) {
        new FTBuildingInfoWindow(ctx, entityViewListener, title, buildingDescription, itemIds, items, itemManager);
    }

    @Override
    public void showEditButton(boolean show) {
        // Stored before the button is added or removed so the position update that follows sees
        // the new state.
        editButtonVisible = show;
        if(show) {
            if(!layerManager.getHudLayer().getContainedPlayables().contains(editButton))
                layerManager.getHudLayer().addPlayable(editButton);
        }else
            layerManager.getHudLayer().remove(editButton);
        updateNotifyAndEditButtonPos();
    }

    @Override
    public void onReceivePacket(Object result) {
        if (result instanceof MMONetwork.PacketLifeParameters) {
            // The first value of the life parameters is taken as the hunger level.
            int hungerLife = ((MMONetwork.PacketLifeParameters) result).values.get(0);
            updateHunger(hungerLife);
        }
    }

    private void updateHunger(int hungerLife) {
        // The bar is not added during the stripped mode, so hunger updates don't bring a HUD
        // widget back while it is hidden; the progress is still updated.
        if(hud.isEmpty()) {
            if(!ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(hungerBar)) {
                ctx.getLayerManager().getHudLayer().addPlayable(hungerBar);
                resize(ctx.getLayerManager().getScreenSize());
            }
        }
        // The bar shows the remainder from 1000: a hunger value of 250 shows progress 750.
        hungerBar.setProgress(1000 - hungerLife);
    }

    @Override
    public void updateSettings(EntityView hero) {
        showHpOverHero = ctx.getFilesManager().readSetting("show_hp_over_hero", "false").equals("true");
        if(hero != null)
            if(!showHpOverHero)
                hero.hideLifeBar();
            else
                hero.showLifeBar();

    }
}
