/*
 * Displays a paged list of crafting recipes on the user layer and leaves the craft itself to
 * subclasses through craftItem. The public show stores the recipe list and page and notifies the
 * window listener. The private show then builds the backdrop, the paging buttons and one row per
 * recipe: the result icon with an arrow and a chance number, followed by its ingredient icons with
 * counts. Paging goes through refresh, which removes everything with hide and builds it again.
 * Clicking a result opens a description with a craft button that passes the item id to craftItem.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Map;

public abstract class CraftWindow implements ItemsContainer {
	
	private boolean visible;
	
	private GameContext ctx;
	
	/**
	 * Every ItemView placed by addItem, so hide can remove them all.
	 */
	private ArrayList<ItemView> items = new ArrayList<ItemView>();
	private int page = 0;
	private Button prevButton;
	private Button nextButton;
	private Button craftButton;

	private Icon shadow;
	private V2d screenSize;
	private UIWindowListener uiWindowListener;
	private WeaponType weaponType;
	protected int level;
	
	protected ArrayList<CraftedItem> craftedItems;
	
	protected ItemManager itemManager;
	
	/**
	 * Set again on each build: 5 rows in landscape, 8 in portrait.
	 */
	private int ITEMS_PER_PAGE = 8;

	public CraftWindow(GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener, WeaponType weaponType, int level) {
		this.ctx = ctx;
		this.itemManager = itemManager;
		this.uiWindowListener = uiWindowListener;
		this.weaponType = weaponType;
		this.level = level;
	}
	
	/**
	 * The page is zero-based; the listener hears of the opening before anything is built.
	 */
	public void show(ArrayList<CraftedItem> craftedItems, ArrayList<Integer> backpackItems, int page) {
		uiWindowListener.onWindowOpened();
		visible = true;
		this.craftedItems = craftedItems;
		this.page = page;
		screenSize = ctx.getLayerManager().getScreenSize();
		show();
	}

	private void show() {
		if (screenSize.getX() > screenSize.getY()) {
			ITEMS_PER_PAGE = 5;
		} else {
			ITEMS_PER_PAGE = 8;
		}
		// The page rows plus one fill the screen height: a landscape screen 720 high gives 720/6 =
		// 120.
		int iconSize = screenSize.getY()/(ITEMS_PER_PAGE+1);
		V2d pos = V2d.div(screenSize, 2);
		shadow = new Icon(ctx, new TextureInfo(RpgPack.BACKPACK, 0), pos, V2d.add(screenSize, 4), false);
		shadow.getSpriteModel().setRequestedSize(V2d.add(screenSize, 4));
		ctx.getLayerManager().getUserLayer().addPlayable(shadow);
		
		
		nextButton = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.NEXT_PAGE));
		prevButton = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.PREVIOUS_PAGE));
		nextButton.setPosition(new V2d(iconSize*2, iconSize/2));
		prevButton.setPosition(new V2d(iconSize, iconSize/2));
		nextButton.setSize(new V2d(iconSize));
		prevButton.setSize(new V2d(iconSize));
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				nextPage();
				return true;
			}
		});
		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				prevPage();
				return true;
			}
		});
		if (page > 0) {
			ctx.getLayerManager().getUserLayer().addPlayable(prevButton);
		}
		// Zero-based index of the last page. For example, 11 recipes at 5 per page give ceil(2.2)
		// - 1 = 2, and an empty list gives -1, so no next button appears.
		int lastPage = (int)Math.ceil((float)craftedItems.size()/ITEMS_PER_PAGE)-1;
		if (page < lastPage) {
			ctx.getLayerManager().getUserLayer().addPlayable(nextButton);
		}
		
		int row = 0;
		int col = 0;
		// Covers indices from page*ITEMS_PER_PAGE up to just before the next page's start or the
		// end of the list; page 1 at 5 per page shows indices 5 to 9.
		for (int i=ITEMS_PER_PAGE*page; i<craftedItems.size() && i!=ITEMS_PER_PAGE*(page+1); i++) {
			CraftedItem craftedItem = craftedItems.get(i);
			ItemView craftedItemView = addItem(craftedItem.id, 0, screenSize, col, row, iconSize);
			Icon arrowIcon = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 3), new V2d(iconSize, 0), false);
			arrowIcon.getSpriteModel().setRequestedSize(new V2d(iconSize));
			// Chances above 9 are shown divided by 10 (integer division) with a percent sign in
			// black, and lower ones as they are with a per-mille sign in red; 255 shows 25%, 7
			// shows 7‰.
			boolean percentage = craftedItem.chance > 9; 
			com.solsadex.game.model.ui.Number chanceNumber = new com.solsadex.game.model.ui.Number(ctx, new V2d(iconSize, 0), percentage?craftedItem.chance/10:craftedItem.chance, percentage?FontType.BLACK:FontType.RED, iconSize/3, TextAlign.CENTER, percentage?'%':'\u2030');
			craftedItemView.getContainedPlayables().add(arrowIcon);
			craftedItemView.getContainedPlayables().add(chanceNumber);
			// Ingredients start at column 2, leaving column 1 free next to the result, and each
			// recipe takes a new row.
			col ++;
			for (Map.Entry<Integer, Integer> e : craftedItem.elements.entrySet()) {
				int itemId = e.getKey();
				int count = e.getValue();
				col ++;
				addItem(itemId, count, screenSize, col, row, iconSize);
			}
			col = 0;
			row ++;
		}
	}
	
	

	/**
	 * Relies on the previous button being added only when page is above 0.
	 */
	protected void prevPage() {
		page --;
		refresh();
	}

	/**
	 * Builds the whole window again for the current page, using the screenSize captured by the
	 * public show.
	 */
	private void refresh() {
		hide();
		show();
	}

	private void hide() {
		ctx.getLayerManager().getUserLayer().remove(shadow);
		// craftButton comes from the most recent item click and is still null until one happens.
		ctx.getLayerManager().getUserLayer().remove(craftButton);
		ctx.getLayerManager().getUserLayer().remove(nextButton);
		ctx.getLayerManager().getUserLayer().remove(prevButton);
		for (int i=0; i<items.size(); i++) {
			ctx.getLayerManager().getUserLayer().remove(items.get(i));
		}
		items.clear();
	}
	
	protected void nextPage() {
		page ++;
		refresh();
	}

	private ItemView addItem(int itemId, int count, V2d screenSize, int col, int row, int iconSize) {
		// Column 0 starts half an icon in from x 0; row 0 sits half an icon below the screen
		// height in y, and each further row is one icon lower.
		V2d itemPos = new V2d(col*iconSize + iconSize/2, screenSize.getY() - row*iconSize - iconSize/2);
		Item item = itemManager.createItemById(itemId);
		final ItemView itemView = new ItemView(ctx, item);
		items.add(itemView);
		itemView.resize(new V2d(iconSize));
		itemView.setPosition(itemPos);
		// Ingredients (count above 0) show their count and open a plain description when clicked,
		// while the crafted result (count 0) sends clicks to this window's itemClicked.
		if (count > 0) {
			itemView.setPrice(count);
			itemView.setItemContainer(new ItemsContainer() {
				@Override
				public void itemClicked(ItemView item) {
					new ItemDescription(ctx, itemManager, itemView, true, true, true);
				}
			});
		}  else {
			itemView.setItemContainer(this);
		}
		ctx.getLayerManager().getUserLayer().addPlayable(itemView);
		return itemView;
	}
	
	public void close() {
		visible = false;
		hide();
		uiWindowListener.onWindowClosed();
	}
	
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Each click creates a new craftButton in slot 1 of the description; pressing it crafts by the
	 * clicked item's id and then closes the description.
	 */
	@Override
	public void itemClicked(final ItemView itemView) {
		final Item item = itemView.getItem();
		final ItemDescription itemDescription = new ItemDescription(ctx, itemManager, itemView, ItemHelper.isForCharacterClass(weaponType, item), true, true);
		craftButton = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, 2));
		craftButton.setSize(UIHelper.getIconSize());
		craftButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				int craftItemId = itemView.getItem().getId();
				craftItem(craftItemId);
				itemDescription.close();
				return true;
			}
		});
		itemDescription.addButton(craftButton, 1);
	}

	protected abstract void craftItem(int craftItemId);

	
}
