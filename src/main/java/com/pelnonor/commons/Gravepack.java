/*
 * Holds dropped items as ItemViews laid out in a grid on the user layer. Each added item schedules
 * a timed clear task, and onEvent removes the oldest item for each clear event unless
 * manualRemoved absorbs that event. Clicking an item hands its id to the subclass through
 * addItemToBackpack. A clear button is shown only while items exist. The col and row fields act as
 * a layout cursor shared by getItemPosition and its callers, and they are reset before each layout
 * pass.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.RpgEvent;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public abstract class Gravepack extends Playable implements ItemsContainer {
	/**
	 * Kept in insertion order, so index 0 is always the oldest item and the first one timed
	 * removal takes.
	 */
	protected ArrayList<ItemView> items = new ArrayList<ItemView>();
	/**
	 * Only this many layout slots are searched or re-laid.
	 */
	private int gravepackCapacity = 30;
	private boolean visible = true;
	/**
	 * Counts items removed by a click or by clear; each one absorbs one later clear event so that
	 * the timer does not remove some other item in its place.
	 */
	private int manualRemoved = 0;
	private V2d screenSize = V2d.V0;
	private V2d position = V2d.V0;
	private int col = 0;
	private int row = 0;
	protected GameContext ctx;
	protected ItemManager itemManager;
	protected Backpack backpack;
	private Button clearButton;

	public Gravepack(GameContext ctx, ItemManager itemManager, Backpack backpack) {
		super(ctx);
		this.ctx = ctx;
		this.itemManager = itemManager;
		this.backpack = backpack;
		clearButton  = new Button(ctx,LogicGS.isAlphaOrOmega()?new TextureInfo(RpgPack.FRAMES, 8):new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.CLEAR));
		// Order matters here: clear empties the list, removeAll is the subclass hook, and the
		// final position update then sees the list empty and removes the button.
		clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public boolean onClick() {
               Gravepack.this.clear();
               Gravepack.this.removeAll();
               Gravepack.this.updateClearButtonPos();
               return true;
            }
        });
	}
	
	protected void removeAll() {
		
	}
	
	/**
	 * Resetting the cursor and re-laying items in list order closes any gaps left by removed
	 * items.
	 */
	public void setScreenSize(V2d screenSize) {
		this.screenSize = screenSize;
		col = 0;
		row = 0;
		clearButton.setSize(LogicGS.isAlphaOrOmega()?getIconSize():UIHelper.getScaledIconSize(0.7));
		for (int i = 0; i < items.size() && i < gravepackCapacity; i++) {
			ItemView item = items.get(i);
			item.resize(getIconSize());
			item.setPosition(getItemPosition());
		}
		updateClearButtonPos();
	}

	private void updateClearButtonPos() {
		if (visible) {
			// The layout is treated as portrait when the width is less than the height.
			boolean vertical = screenSize.getX() < screenSize.getY() ? true : false;
			if (items.size() > 0) {
				int iconSize = getIconSize().getX();
				if(LogicGS.isAlphaOrOmega()) {
				clearButton.setPosition(new V2d(screenSize.getX() - (vertical ? 2.5 : 3.5) * iconSize, screenSize.getY() - iconSize * 0.5 - position.getY()));
				} else {
					clearButton.setPosition(new V2d((int) (iconSize*1.16), screenSize.getY() - iconSize*2));
				}
				// This guard keeps the button from being added to the layer twice.
				if (!ctx.getLayerManager().getUserLayer().getContainedPlayables().contains(clearButton)) {
					ctx.getLayerManager().getUserLayer().addPlayable(clearButton);
				}
			} else {
				ctx.getLayerManager().getUserLayer().remove(clearButton);
			} 
		}
	}
		

	public void addItem(int id) {
		addItem(new ItemView(ctx, itemManager.createItemById(id)));
	}

	
	public V2d getIconSize() {
		return UIHelper.getIconSize();
	}

	/**
	 * A hidden pack still tracks the item but does not add it to the layer; show adds it later.
	 * The slot search walks the cursor from the start and takes the first position that no
	 * existing item occupies. If every slot is taken, the item keeps its prior position.
	 */
	protected void addItem(ItemView item) {
		if (visible) {
			ctx.getLayerManager().getUserLayer().addPlayable(item);
		}
		item.resize(getIconSize());
		col = 0;
		row = 0;
		for (int i = 0; i < gravepackCapacity; i++) {
			V2d pos = getItemPosition();
			boolean empty = true;
			for (int j = 0; j < items.size(); j++) {
				if (items.get(j).getSpriteModel().getPosition().equals(pos)) {
					empty = false;
					break;
				}
			}
			if (empty) {
				item.setPosition(pos);
				break;
			}
		}
		item.setItemContainer(this);
		items.add(item);
		ctx.getTaskExecutor().addTask(this, RpgEvent.gravePackClearEvent, LogicGS.DROP_ITEM_TIME);
		updateClearButtonPos();
	}

	/**
	 * Returns the position for the current cursor and then advances it. Rows grow away from the
	 * bottom edge: y = height - icon/2 - row*icon - position.y.
	 */
	private V2d getItemPosition() {
		int iconSize = getIconSize().getX();
		boolean vertical = screenSize.getX() < screenSize.getY() ? true : false;
		V2d pos;
		if (LogicGS.isAlphaOrOmega()) {
			pos = new V2d((int) (screenSize.getX() - (vertical ? 1.5 : 2.5) * iconSize) + col * iconSize,
					screenSize.getY() - iconSize / 2 - row * iconSize - position.getY());
		} else {
			pos = new V2d(position.getX() + iconSize / 2 + col * iconSize, screenSize.getY() - iconSize / 2 - row * iconSize - position.getY());

		}

		col++;
		// In alpha-or-omega mode a row holds 2 columns in portrait and 3 in landscape; for
		// example, a landscape width of 800 with icon 40 gives x values of 700, 740 and 780 before
		// wrapping. In other modes the row wraps once x passes width - 3*icon - icon/2.25, which
		// is about 662 for those numbers.
		if (LogicGS.isAlphaOrOmega()) {
			if (col == (vertical ? 2 : 3)) {
				col = 0;
				row++;
			}

		} else {
			if (pos.getX() > screenSize.getX() - iconSize * 3 - iconSize / 2.25) {
				col = 0;
				row++;
			}
		}

		return pos;

	}

	@Override
	public boolean onEvent(Event event) {
		boolean handled = false;
		if (event.getEventType() == RpgEvent.GRAVEPACK_CLEAR) {
			// each manually removed item consumes one pending clear event
			if (manualRemoved > 0) {
				manualRemoved--;
				handled = true;
			} else {
				if (!items.isEmpty()) {
					// Removes the oldest item from both the list and the layer.
					ctx.getLayerManager().getUserLayer().remove(items.remove(0));
					refresh();
					updateClearButtonPos();
				}
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void itemClicked(ItemView item) {
		// Gold items never need backpack space.
		if (!backpack.hasFreeSpace() && item.getItem().getType() != ItemType.GOLD) {

			ctx.getNotificationsManager().showNotification("BACKPACK_IS_FULL", 0);

		} else {
			if (item.getItem().getType() != ItemType.GOLD) {
				backpack.decreaseFreeSpace();
			}
			items.remove(item);
			ctx.getLayerManager().getUserLayer().remove(item);
			addItemToBackpack(item.getItem().getId());
			manualRemoved++;
			refresh();
			updateClearButtonPos();
		}

	}

	protected abstract void addItemToBackpack(int itemId);

	public void show() {
		for (int i = 0; i < items.size(); i++) {
			ctx.getLayerManager().getUserLayer().addPlayable(items.get(i));
		}
		visible = true;
		updateClearButtonPos();
	}

	public void close() {
		for (int i = 0; i < items.size(); i++) {
			ctx.getLayerManager().getUserLayer().remove(items.get(i));
		}
		ctx.getLayerManager().getUserLayer().remove(clearButton);
		visible = false;
	}

	/**
	 * Each item counted here absorbs its own pending clear event. The button is not updated here;
	 * the caller does that.
	 */
	public void clear() {
		for (int i = 0; i < items.size(); i++) {
			ctx.getLayerManager().getUserLayer().remove(items.get(i));
			manualRemoved++;
		}

		items.clear();

	}

	public ArrayList<Integer> getAllItems() {
		ArrayList<Integer> allItems = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			allItems.add(items.get(i).getItem().getId());
		}
		return allItems;
	}

	/**
	 * Moves the grid's offset and re-lays the items at once using the layer's screen size.
	 */
	public void setPosition(V2d pos) {
		position = pos;
		setScreenSize(ctx.getLayerManager().getScreenSize());
	}

	public void refresh() {
		// The layout is redone only when the newest item sits at y 0; otherwise removals leave
		// gaps until the next setScreenSize call.
		if (items.size() > 0 && items.get(items.size() - 1).getSpriteModel().getPosition().getY() == 0) {
			setScreenSize(ctx.getLayerManager().getScreenSize());
		}
	}

}
