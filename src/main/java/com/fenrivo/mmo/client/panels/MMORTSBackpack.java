/*
 * Runs a tab that shows the player's backpack pages, worn-equipment slots, perk category values
 * and attribute labels, and keeps them in step with server packets. The constructor asks for
 * backpack and character data. show registers packet handlers, lays out slot icons and labels, and
 * places item views. onReceivePacket stores each packet's lists and redraws through refresh while
 * the tab is visible. Clicking an item either opens an ItemDescription at once or first sends
 * PacketCheckItem and waits for PacketItemValid; its use and drop buttons then send
 * PacketItemAction requests, and page changes from the page button or a fling reload items through
 * refreshItems.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.FactorIcon;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.ItemsContainer;
import com.fenrivo.mmo.client.LevelPoints;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.mmorts.MMORTSPack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.client.windows.LevelPointsPopup;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ItemViews get this object through setItemContainer and report clicks back through itemClicked;
 * LevelPoints exposes the point count and spending to other code.
 */
public class MMORTSBackpack extends TabContent implements ItemsContainer, LevelPoints, PacketListener {

	private final ArrayList<FactorIcon> factorIcons = new ArrayList<>();
	private final GameContext ctx;
	/**
	 * Holds views for the current page only, indexed by position within the page from 0 to
	 * BACKPACK_CAPACITY-1; isUnitItem, getItemIdx and removeFromBackpack all find a view here by
	 * reference.
	 */
	private final ItemView[] items = new ItemView[ClientGS.settings.BACKPACK_CAPACITY];
	/**
	 * Frame icons whose positions item views copy; show fills one entry per grid cell, five rows
	 * of six.
	 */
	private final Playable[] slots = new Playable[ClientGS.settings.BACKPACK_CAPACITY];
	private final ClientItemManager clientItemManager;
	private final UIWindowListener uiWindowListener;
	private final EntityViewListener entityViewListener;
	private final Gravepack gravepack;
	/**
	 * Item ids for every page of the backpack, indexed by absolute slot; each
	 * PacketRefreshBackpackItemsV2 replaces the whole list.
	 */
	private ArrayList<Integer> backpackItems = new ArrayList<>();
	/**
	 * Ids of worn items in character-slot order; -1 marks an empty slot, which show skips.
	 */
	private ArrayList<Integer> unitItems = new ArrayList<>();
	private ArrayList<Integer> attributes = new ArrayList<>();
	private ArrayList<Integer> parameters = new ArrayList<>();
	private final ArrayList<TextLabel> values = new ArrayList<>();
	private final ArrayList<TextLabel> labels = new ArrayList<>();
	private final ArrayList<Icon> characterSlots = new ArrayList<>();
	private long gold;
	/**
	 * Static, so every instance shares it and the last viewed page survives a new backpack object.
	 */
	private static int page;
	private final String login;
	/**
	 * Total slots over all pages, read once at construction; the page count everywhere is
	 * ceil(capacity / BACKPACK_CAPACITY).
	 */
	private final int capacity;
	private TextButton pageButton;
	private ItemView currentItemView;
	/**
	 * Set when PacketCheckItem goes out and cleared when PacketItemValid arrives; while set,
	 * itemClicked ignores clicks so currentItemView stays the view that the reply belongs to.
	 */
	private boolean waitingForItemPacket;
	private LevelPointsPopup levelPointsPopup;
	/**
	 * Read from stats index 5 and lowered locally by spendLevelPoint before the server answers.
	 */
	private int levelPoints;
	private int maxLife;

	public MMORTSBackpack(GameContext ctx, ClientItemManager clientItemManager, UIWindowListener uiWindowListener, EntityViewListener entityViewListener, Gravepack gravepack, String login) {
		super(ctx);
		this.ctx = ctx;
		this.clientItemManager = clientItemManager;
		this.uiWindowListener = uiWindowListener;
		this.entityViewListener = entityViewListener;
		this.gravepack = gravepack;
		this.login = login;
		capacity = entityViewListener.getCapacity();
		// Until the replies arrive, the lists read by show and updateParameters are empty, so show
		// draws no worn items and updateParameters returns early.
		entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_BACKPACK_AND_CHARACTER.ordinal()));
	}

	@Override
	public void onReceivePacket(Object object) {
		if( object instanceof MMONetwork.PacketItemValid ) {
			// Cleared before the null and size checks so that a short or unexpected reply still
			// unblocks item clicks.
			waitingForItemPacket = false;
			MMONetwork.PacketItemValid packetItemValid = (MMONetwork.PacketItemValid)object;
			if( currentItemView == null )
				return;
			// The first three flags are read as materials, energy and components; a shorter list
			// opens nothing.
			if( packetItemValid.valid.size() < 3 )
				return;
			boolean hasMaterials = packetItemValid.valid.get(0);
			boolean hasEnergy = packetItemValid.valid.get(1);
			boolean hasComponents = packetItemValid.valid.get(2);
			openItem(currentItemView, hasMaterials, hasEnergy, hasComponents);
		} else if( object instanceof MMONetwork.PacketRefreshBackpackItemsV2 ) {
			final MMONetwork.PacketRefreshBackpackItemsV2 packetRefreshBackpackItems = (MMONetwork.PacketRefreshBackpackItemsV2)object;
			backpackItems = packetRefreshBackpackItems.items;
			this.gold = packetRefreshBackpackItems.gold;
			if( isVisible() ) {
				refresh();
			}
		} else if( object instanceof MMONetwork.PacketPlayerAttributes ) {
			final MMONetwork.PacketPlayerAttributes packetPlayerAttributes = (MMONetwork.PacketPlayerAttributes)object;
			attributes = packetPlayerAttributes.attributes;
			L.d("attributes="+packetPlayerAttributes.attributes);
			if( isVisible() ) {
				refresh();
			}
		} else if( object instanceof MMONetwork.PacketPlayerItems ) {
			final MMONetwork.PacketPlayerItems packetPlayerItems = (MMONetwork.PacketPlayerItems)object;
			unitItems = packetPlayerItems.items;
			if( isVisible() ) {
				refresh();
			}
		} else if( object instanceof MMONetwork.PacketPlayerStats ) {
			final MMONetwork.PacketPlayerStats packetPlayerStats = (MMONetwork.PacketPlayerStats)object;
			// Index 2 is max life and index 5 is level points; a list shorter than six keeps the
			// old values but still refreshes.
			if( packetPlayerStats.stats.size() >= 6 ) {
				maxLife = packetPlayerStats.stats.get(2);
				levelPoints = packetPlayerStats.stats.get(5);
			}
			if( isVisible() ) {
				refresh();
			}
			// The open popup is updated even when the tab is hidden, so its point count follows
			// the server.
			if( levelPointsPopup != null ) {
				levelPointsPopup.updateParameters(attributes, maxLife, levelPoints);
			}
		} else if( object instanceof MMONetwork.PacketPlayerParameters ) {
			final MMONetwork.PacketPlayerParameters packetPlayerParameters = (MMONetwork.PacketPlayerParameters)object;
			parameters = packetPlayerParameters.parameters;
			L.d("parameters="+packetPlayerParameters.parameters);
			if( isVisible() ) {
				refresh();
			}
		}
	}

	@Override
	public void show(int menuButtonSize, int topPanelHeight) {
		super.show(menuButtonSize, topPanelHeight);

		// These registrations pair with unregisterPacketListener in hide, so each show must be
		// matched by a hide.
		entityViewListener.registerPacketListener(MMONetwork.PacketRefreshBackpackItemsV2.class, this);
		entityViewListener.registerPacketListener(MMONetwork.PacketPlayerAttributes.class, this);
		entityViewListener.registerPacketListener(MMONetwork.PacketPlayerItems.class, this);
		entityViewListener.registerPacketListener(MMONetwork.PacketPlayerStats.class, this);
		entityViewListener.registerPacketListener(MMONetwork.PacketItemValid.class, this);
		entityViewListener.registerPacketListener(MMONetwork.PacketPlayerParameters.class, this);

		// Rounded up, so a partly filled last page counts: capacity 50 with 24 per page gives 3,
		// and a remembered page 3 falls back to 0. The page field is static, so the last viewed
		// page carries over between instances and shows.
		int maxPages = (int) Math.ceil((float)capacity / ClientGS.settings.BACKPACK_CAPACITY);
		if( page >= maxPages ) {
			page = 0;
		}

		// lt is the screen size with the top panel height taken off Y.
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		V2d lt = new V2d(screenSize);
		lt.setY(lt.getY() - topPanelHeight);
		uiWindowListener.onWindowOpened();

		// show rebuilds every label and slot icon, so the old entries must go first or
		// updateParameters would write into labels from a previous layout.
		values.clear();
		labels.clear();
		characterSlots.clear();
		boolean portrait = ctx.getLayerManager().getScreenSize().getX() < ctx.getLayerManager().getScreenSize().getY();
		int columns = 2;
		int rows = 3;
		V2d position = new V2d();
		// The top panel height is taken off twice in total: with a screen height of 1000 and a
		// panel of 100, lt.y is 900 and characterY is 800.
		int characterY = lt.getY() - topPanelHeight;
		// character equipment slots
		for( int column = 0; column < rows; column++ ) {
			for( int row = 0; row < columns; row++ ) {
				TextureInfo slotBackground = new TextureInfo(MMORTSPack.SLOTS, column);
				V2d pos = new V2d(lt.getX() * 0.5 - menuButtonSize * 2.02 + column * menuButtonSize * 2.02,
						characterY + 3.5 * menuButtonSize - row * menuButtonSize * 2.02
				);
				Icon icon = new Icon(ctx, slotBackground, pos, false);
				icon.getSpriteModel().setRequestedSize(new V2d((int)(menuButtonSize*1.9)));
				characterSlots.add(icon);
				add(icon);
			}
		}
		TextureInfo characterPicInfo = new TextureInfo(MMORTSPack.PARAMETERS);
		Icon characterPic = new Icon(ctx, characterPicInfo, new V2d(lt.getX() / 2, 5.98 * menuButtonSize + characterY), false);
		characterPic.getSpriteModel().setRequestedSize(new V2d(5.95 * menuButtonSize, 2.6 * menuButtonSize));
		add(characterPic);

		// grid
		int count = 0;
		// The row index runs from 4 down to 0, so slots[0..5] take row 4's positions. In portrait
		// the six columns are one button apart, centred on lt.x/2 at offsets -2.5 to +2.5 buttons;
		// in landscape they are 0.626 buttons apart.
		for( int row = rows + 1; row >= 0; row-- ) {
			for( int column = 0; column < columns * 3; column++ ) {
				V2d frameSlotPosition;
				if( portrait ) {
					frameSlotPosition = new V2d(
						(int)(lt.getX() / 2 - 2.5 * menuButtonSize + menuButtonSize * column),
						characterY - 4.1 * menuButtonSize + row * menuButtonSize
					);
				} else {
					frameSlotPosition = new V2d(
						menuButtonSize*3 + menuButtonSize / 2.0 + column * menuButtonSize * 0.626,
						(int)(1.5 * menuButtonSize + characterY + row * menuButtonSize)
					);
				}
				Icon frameSlot = new Icon(ctx, new TextureInfo(CommonPack.ITEM_FRAME, 0), frameSlotPosition, false);
				frameSlot.getSpriteModel().setRequestedSize(new V2d((int) (0.95 * menuButtonSize)));
				add(frameSlot);
				this.slots[count] = frameSlot;
				count++;
			}
		}

		// position is never moved from the zero vector, so with menuButtonSize 100 the page button
		// sits at (100, -150).
		V2d pageButtonPos = V2d.add(position, new V2d(menuButtonSize, (int) (-1.5 * menuButtonSize)));
		TextureInfo buttonInfo = new TextureInfo(CommonPack.PAGE_BUTTONS, 0);
		TextInfo textInfo = new TextInfo("", menuButtonSize / 4, -1);
		pageButton = new TextButton(ctx, buttonInfo, textInfo);
		pageButton.setPosition(pageButtonPos);
		pageButton.setSize(new V2d((int) (0.85 * menuButtonSize)));
		add(pageButton);
		// pageButton must exist before this call, because refreshItems either sets its text or
		// removes it.
		refreshItems();
		// The centre of the character picture anchors both label columns below it.
		int rx = (int)characterPic.getSpriteModel().getPosition().getX();
		int ry = (int)characterPic.getSpriteModel().getPosition().getY();
		count = 0;
		int lineItems = 0;
		factorIcons.clear();
		// Perk entries go to the left of the picture, with the name at rx - 2.8 buttons and the
		// right-aligned value at rx - 0.4 buttons; each new line is 0.35 buttons lower. values
		// index i later shows attributes index i.
		for( String factor : ClientGS.settings.PERK_CATEGORIES ) {
			String categoryName = ctx.getNotificationsManager().getString(factor) + ": ";
			TextLabel textLabel = createLabel(categoryName);
			TextLabel value = createLabel("");
			values.add(value);
			value.getSpriteModel().getTextInfo().setAlign(TextAlign.RIGHT);
			textLabel.getSpriteModel().setPosition(new V2d(rx - 2.8 * menuButtonSize, ry + menuButtonSize * 1.0 - count * menuButtonSize * 0.35));
			value.getSpriteModel().setPosition(new V2d(rx - 0.4 * menuButtonSize, ry + menuButtonSize * 1.0 - count * menuButtonSize * 0.35));
			add(textLabel);
			add(value);
			// landscape puts two entries on one line
			if( portrait || ++lineItems == 2 ) {
				count++;
				lineItems = 0;
			}
		}
		int i = 0;
		count = 0;
		lineItems = 0;
		// Attribute entries go to the right of the picture; labels index i later shows parameters
		// index i through the localized name + "_value" template.
		for( ; i < ClientGS.settings.ATTRIBUTES_NAMES.size(); i++  ) {
			String categoryName = ctx.getNotificationsManager().getString(ClientGS.settings.ATTRIBUTES_NAMES.get(i)).toUpperCase()+": ";
			TextLabel textLabel = createLabel(categoryName);
			TextLabel value = createLabel("");
			value.getSpriteModel().getTextInfo().setAlign(TextAlign.RIGHT);
			textLabel.getSpriteModel().setPosition(new V2d(rx + menuButtonSize * 0.4, ry + menuButtonSize * 1.0 - count * menuButtonSize * 0.35));
			value.getSpriteModel().setPosition(new V2d(rx + menuButtonSize * 2.8, ry + menuButtonSize * 1.0 - count * menuButtonSize * 0.35));
			labels.add(value);
			add(textLabel);
			add(value);
			// landscape puts three entries on one line
			if( !portrait ) {
				lineItems++;
				if( lineItems != 3 ) {
					continue;
				}
			}
			count++;
			lineItems = 0;
		}

		V2d buttonPos;
		if( portrait ) {
			buttonPos = new V2d((int) (position.getX() - 2.7 * menuButtonSize), (int) (position.getY() + 1.85 * menuButtonSize));
		} else {
			buttonPos = new V2d(position.getX() - 1 * menuButtonSize, (int) (position.getY() - 1.85 * menuButtonSize));
		}

		Icon playerInfo = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 6), buttonPos, new V2d((int) (portrait ? 1.6 * menuButtonSize : menuButtonSize), (int) (menuButtonSize / 3.3)), false);

		TextLabel loginLabel = new TextLabel(ctx, new TextInfo(this.login, (int) (portrait ? menuButtonSize * 0.25 : menuButtonSize * 0.2), -1),
				V2d.add(characterPic.getSpriteModel().getPosition(), new V2d(-menuButtonSize * 2.8, -menuButtonSize * 1.0)));
		loginLabel.getSpriteModel().getTextInfo().setVCentered(true);
		add(loginLabel);

		// The last page index is ceil(capacity / BACKPACK_CAPACITY) - 1, and reaching it wraps to
		// 0: with capacity 50 and 24 per page, clicks go 0, 1, 2, 0.
		pageButton.setOnClickListener(() -> {
			int maxPages1 = (int) Math.ceil((float)capacity / ClientGS.settings.BACKPACK_CAPACITY);
			int maxPages2 = maxPages1 - 1;
			if( page >= maxPages2 ) {
				page = 0;
			} else {
				page++;
			}
			refreshItems();
			return true;
		});
		// Worn items are placed on the character slot with the same index and are not stored in
		// items, so isUnitItem reports them as worn.
		for( int i1 = 0; i1 < unitItems.size(); i1++ ) {
			int itemGroupId = unitItems.get(i1);
			if( itemGroupId == -1 ) {
				continue;
			}
			Item item = clientItemManager.createItemById(itemGroupId);
			ItemView itemView = new ItemView(ctx, item, false);
			itemView.resize(characterSlots.get(i1).getSpriteModel().getRequestedSize());
			itemView.setPosition(characterSlots.get(i1).getSpriteModel().getPosition());
			itemView.setItemContainer(this);
			add(itemView);
		}
		updateParameters();
		// The button is only built if points are known when show runs; points that arrive later
		// add no button until the next show.
		if( levelPoints > 0 ) {
			Button levelButton = new Button(ctx, new TextureInfo(CommonPack.UI_ICONS));
			levelButton.setSize(new V2d((int) (0.5 * menuButtonSize)));
			levelButton.setPosition(V2d.add(characterPic.getSpriteModel().getPosition(), new V2d(-0.4 * menuButtonSize, -1 * menuButtonSize)));
			add(levelButton);
			levelButton.setOnClickListener(() -> {
				openLevelPointsPopup();
				return true;
			});
		}
	}

	/**
	 * After the first popup this field is never reset, so every later opening clears the whole
	 * popup layer before building a new one.
	 */
	private void openLevelPointsPopup() {
		if( levelPointsPopup != null ) {
			ctx.getLayerManager().getPopupLayer().clear();
		}
		levelPointsPopup = new LevelPointsPopup(ctx, entityViewListener);
		levelPointsPopup.updateParameters(attributes, maxLife, levelPoints);
	}

	/**
	 * Removes the current page's views, then creates views for absolute indices from page*B up to
	 * the end of the list or the next page start. With B 24, page 1 and 30 ids, ids 24 to 29 fill
	 * slots 0 to 5. A backpack that fits on one page loses its page button.
	 */
	private void refreshItems() {
		for( int i = 0; i < ClientGS.settings.BACKPACK_CAPACITY; i++ ) {
			remove(items[i]);
			items[i] = null;
		}
		for( int i = page*ClientGS.settings.BACKPACK_CAPACITY; i < backpackItems.size(); i++ ) {
			if( i >= (page+1)*ClientGS.settings.BACKPACK_CAPACITY ) {
				break;
			}
			int itemId = backpackItems.get(i);
			Item item = clientItemManager.createItemById(itemId);
			addItem(item, i);
		}
		if( capacity > ClientGS.settings.BACKPACK_CAPACITY) {
			updatePageButton();
		} else {
			remove(pageButton);
		}
	}

	private void updatePageButton() {
		if( pageButton == null )
			return;
		int pages = (int)Math.ceil((float)capacity/ClientGS.settings.BACKPACK_CAPACITY);
		// Shown as one-based page over page count, e.g. "2/3".
		String text = ((page+1) + "/" + pages);
		pageButton.setText(text);
	}

	@Override
	public void remove(Playable playable) {
		ctx.getLayerManager().getWindowLayer().remove(playable);
	}

	@Override
	public void hide() {
		super.hide();
		entityViewListener.unregisterPacketListener(this);
		// After this, isUnitItem treats every view as worn and getItemIdx returns -1, until
		// refreshItems fills the array again.
		Arrays.fill(items, null);
	}

	@Override
	public void itemClicked(ItemView itemView) {
		// Items with PLAYER_SLOT need the server to confirm requirements first; the others open
		// with all three flags true.
		if( waitingForItemPacket == false ) {
			currentItemView = itemView;
			if( itemView.getItem().hasParam(CommonItemParam.PLAYER_SLOT) ) {
				waitingForItemPacket = true;
				entityViewListener.sendPacket(new MMONetwork.PacketCheckItem(itemView.getItem().getId()));
			} else {
				openItem(itemView, true, true, true);
			}
		}
	}

	/**
	 * Turns an absolute index into a page slot: index 30 on page 1 with B 24 gives slot 6. Indices
	 * past the page end are ignored. slotSize gives the size of the view.
	 */
	private void addItem(Item item, int index) {
		int idx = index - page * ClientGS.settings.BACKPACK_CAPACITY;
		if( idx >= ClientGS.settings.BACKPACK_CAPACITY )
			return;
		ItemView itemView = new ItemView(ctx, item, false);
		items[idx] = itemView;
		itemView.setItemContainer(this);
		itemView.resize(new V2d(slotSize));
		itemView.setPosition(slots[idx].getSpriteModel().getPosition());
		add(itemView);
	}

	/**
	 * Usable items send USE with their absolute backpack index and a count of 1; other items are
	 * worn from the backpack page or taken off when worn.
	 */
	private void use(ItemView itemView) {
		int itemGroupId = itemView.getItem().getId();
		if( itemView.getItem().hasParam(CommonItemParam.CAN_USE) ) {
			entityViewListener.sendPacket(new MMONetwork.PacketItemAction(
					ItemAction.USE.ordinal(), itemGroupId, getItemIdx(itemView), 1));
		} else {
			if( isUnitItem(itemView) == false ) {
				putOnItem(itemView);
			} else {
				takeOffItem(itemGroupId);
			}
		}
	}

	/**
	 * Sends WEAR with the item's backpack index; an item with SUBTYPE is also reported as the new
	 * weapon.
	 */
	private void putOnItem(ItemView itemView) {
		entityViewListener.sendPacket(new MMONetwork.PacketItemAction(
				ItemAction.WEAR.ordinal(), itemView.getItem().getId(), getItemIdx(itemView), 1));
		if( itemView.getItem().hasParam(CommonItemParam.SUBTYPE) ) {
			entityViewListener.onChangeWeapon(itemView.getItem().getId(), 0);
		}
	}

	/**
	 * Taking off reuses the WEAR action with index and count both -1, and a SUBTYPE item resets
	 * the weapon to -1.
	 */
	private void takeOffItem(int itemId) {
		Item item = clientItemManager.createItemById(itemId);
		entityViewListener.sendPacket(new MMONetwork.PacketItemAction(
				ItemAction.WEAR.ordinal(), itemId, -1, -1));
		if( item.hasParam(CommonItemParam.SUBTYPE) ) {
			entityViewListener.onChangeWeapon(-1, 0);
		}
	}

	@Override
	public void spendLevelPoint(int attrId, int value) {
		levelPoints -= value;
		for( FactorIcon factorIcon : factorIcons ) {
			factorIcon.updateLevelPoints();
		}
		entityViewListener.sendPacket(new MMONetwork.PacketAddLevelPoints(attrId, value));
	}

	@Override
	public int getLevelPoints() {
		return levelPoints;
	}

	/**
	 * The index must be read before removeFromBackpack nulls the entry, since getItemIdx finds the
	 * view by reference and would return -1 afterwards. Views not on the current page, such as
	 * worn items, are not removed and nothing is sent.
	 */
	private void drop(ItemView itemView) {
		int itemGroupId = itemView.getItem().getId();
		int index = getItemIdx(itemView);
		if( removeFromBackpack(itemView) ) {
			// The int index picks remove(int), which drops the entry at that position.
			backpackItems.remove(index);
			remove(itemView);
			gravepack.addItem(itemGroupId);
			entityViewListener.sendPacket(new MMONetwork.PacketItemAction(
					ItemAction.TAKE.ordinal(), itemGroupId, index, -1));
		}
	}

	/**
	 * Returns true for any view not in the current page array, worn items included.
	 */
	private boolean isUnitItem(ItemView itemView) {
		for( ItemView itemView1 : items ) {
			if( itemView1 == itemView ) {
				return false;
			}
		}
		return true;
	}

	private boolean removeFromBackpack(ItemView itemView) {
		for( int i = 0; i < items.length; i++ ) {
			if( items[i] == itemView ) {
				items[i] = null;
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the absolute index page*B + i, or -1 when the view is not on the current page.
	 */
	private int getItemIdx(ItemView itemView) {
		for( int i = 0; i < items.length; i++ ) {
			if( items[i] == itemView ) {
				return page*ClientGS.settings.BACKPACK_CAPACITY + i;
			}
		}
		return -1;
	}

	/**
	 * Button layout: a CAN_USE item gets drop at 0 and use at 1, with frame CAN_USE + 3 (value 2
	 * gives frame 5). Any missing requirement leaves only drop. A worn PLAYER_SLOT item gets only
	 * use with frame 5, while one in the backpack gets drop and use with frame 4. Any other item
	 * gets only drop. Both listeners are set even if a button was not added.
	 */
	private void openItem(ItemView itemView, boolean hasMaterials, boolean hasEnergy, boolean hasComponents) {
		Item item = itemView.getItem();
		ItemDescription itemDescription = new ItemDescription(ctx, clientItemManager, itemView,
				hasMaterials, hasEnergy, hasComponents);
		Button useButton = new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 4));
		Button dropButton = new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 3));
		if( item.hasParam(CommonItemParam.CAN_USE) ) {
			useButton.setTextureInfo(new TextureInfo(CommonPack.ACTION_BUTTONS, item.getParam(CommonItemParam.CAN_USE) + 4 - 1));
			itemDescription.addButton(dropButton, 0);
			itemDescription.addButton(useButton, 1);
		} else {
			if( !hasMaterials || !hasEnergy || !hasComponents ) {
				itemDescription.addButton(dropButton, 1);
			} else if( item.hasParam(CommonItemParam.PLAYER_SLOT) ) {
				if( isUnitItem(itemView) ) {
					useButton.setTextureInfo(new TextureInfo(CommonPack.ACTION_BUTTONS, 5));
					itemDescription.addButton(useButton, 1);
				} else {
					useButton.setTextureInfo(new TextureInfo(CommonPack.ACTION_BUTTONS, 4));
					itemDescription.addButton(dropButton, 0);
					itemDescription.addButton(useButton, 1);
				}
			} else {
				itemDescription.addButton(dropButton, 1);
			}
		}
		useButton.setOnClickListener(() -> {
			use(itemView);
			itemDescription.close();
			return true;
		});
		dropButton.setOnClickListener(() -> {
			drop(itemView);
			itemDescription.close();
			return true;
		});
	}

	@Override
	public void fling(V2d v2dDirection, V2d v2dVelocity) {
		L.d("direc="+v2dDirection);
		if( Math.abs(v2dDirection.getX()) > 80 ) {
			int maxPages1 = (int) Math.ceil((float)capacity / ClientGS.settings.BACKPACK_CAPACITY);
			int maxPages2 = maxPages1 - 1;
			if( maxPages2 <= 0 )
				return;
			if( v2dDirection.getX() > 0 ) {
				page--;
			} else {
				page++;
			}
			if( page > maxPages2 ) {
				page = 0;
			} else if( page < 0 ) {
				page = maxPages2;
			}
			refreshItems();
		}
	}

	/**
	 * Nothing is written until both attributes and parameters have arrived. Each attribute label
	 * gets its localized template in upper case, with %1 replaced by the value.
	 */
	private void updateParameters() {
		if( attributes.size() <= 0 || parameters.size() <= 0 )
			return;
		for( int i = 0; i < values.size(); i++ ) {
			values.get(i).setText(String.valueOf(attributes.get(i)));
		}
		for( int i = 0; i < parameters.size(); i++ ) {
			String valueString = ctx.getNotificationsManager().getString(ClientGS.settings.ATTRIBUTES_NAMES.get(i)+"_value").toUpperCase();
			labels.get(i).setText(valueString.replace("%1", String.valueOf(parameters.get(i))));
		}
	}

	/**
	 * Font size is a quarter of slotSize, and the label starts at the origin because callers
	 * position it afterwards.
	 */
	private TextLabel createLabel(String text) {
		TextInfo textInfo = new TextInfo(text, slotSize / 4, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
		return new TextLabel(ctx, textInfo, ConstantV2d.V0);
	}
}
