/*
 * Draws and runs an inventory screen: a 20-slot grid for one page of carried items, a character
 * figure with worn items placed around it, four factor icons, hp and xp bars, a name label, a gold
 * counter and a page button when capacity exceeds 20. show() stores the character state and calls
 * display(), which lays everything out from the screen size and fills the current page through
 * refreshItems(). Clicking an item opens an ItemDescription whose buttons call use() or drop().
 * These keep itemIds, freeSpace, unitItems, the slot views and the factor numbers in step, then
 * call the abstract hooks a subclass implements. Playables are tracked in icons and unitItems so
 * hide() can take them off the user layer.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicHelper;
import com.pelnonor.logic.RpgFactors;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.FactorType;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class FTBackpack extends Backpack implements ItemsContainer,
		LevelPoints {

	private Button useItem;
	private Button dropItem;

	protected ProgressBar xpBar;

	/**
	 * Views for the current page only; index is the position within the page (0 to 19), not the
	 * index in itemIds.
	 */
	private ItemView items[] = new ItemView[20];
	
	/**
	 * Slot frames in build order: index (3 - y) * 5 + x, so slots[0] is x=0, y=3 and slots[19] is
	 * x=4, y=0; addItem copies their positions.
	 */
	private Playable slots[] = new Playable[20];

	private ProgressBar hpBar;

	/**
	 * Set by show() and cleared by close(); soldItem() redraws only while it is true.
	 */
	private boolean shown = false;

	protected ArrayList<Playable> icons = new ArrayList<Playable>();
	
	/**
	 * Order matters: it matches atributes indexes 0 to 3 in show() and the order of
	 * factorPositions in display().
	 */
	private static final List<FactorType> FACTORS = Arrays.asList(FactorType.DAMAGE,
			RpgFactors.ARMOR,
			RpgFactors.DEXTERITY,
			RpgFactors.MAX_MANA);
	
	/**
	 * Worn items, at most one per type after use() swaps; they go to the layer directly, not
	 * through add(), so hide() removes them separately.
	 */
	private ArrayList<ItemView> unitItems = new ArrayList<ItemView>();

	private GoldCounter goldCounter;

	private HashMap<FactorType, Integer> factorValues = new HashMap<FactorType, Integer>();

	protected HashMap<FactorType, FactorIcon> factorIcons = new HashMap<FactorType, FactorIcon>();

	protected TextLabel nameLabel;
	protected Icon nameShadow;

	private Gravepack gravepack;

	/**
	 * Centre of the character figure; worn items, the page button, bars, name and gold counter are
	 * all placed by offsets from it in slot units.
	 */
	protected V2d characterPos;

	/**
	 * Static, so every instance shares the size computed by the last display() call.
	 */
	protected static int slotSize;

	private WeaponType weaponType;

	private UIWindowListener uiWindowListener;

	protected GameContext ctx;
	protected ItemManager itemManager;

	/**
	 * Lets addItemStats and removeItemStats find the factor icon that an item parameter changes.
	 */
	private static HashMap<ItemParam, FactorType> itemParamToFactor = new HashMap<ItemParam, FactorType>();

	private TextButton pageButton;

	static{
		itemParamToFactor.put(ItemParam.DAMAGE, FactorType.DAMAGE);
		itemParamToFactor.put(ItemParam.ARMOR, RpgFactors.ARMOR);
		itemParamToFactor.put(ItemParam.DEXTERITY, RpgFactors.DEXTERITY);
		itemParamToFactor.put(ItemParam.MANA, RpgFactors.MAX_MANA);
	}

	/**
	 * Builds no UI; the screen exists only after show() calls display().
	 */
	public FTBackpack(GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener) {
		this.ctx = ctx;
		this.itemManager = itemManager;
		this.uiWindowListener = uiWindowListener;
	}
	
	/**
	 * show(), close() and refreshItems() use these references, so call this only once the backpack
	 * is no longer shown or reopened.
	 */
	public void release(){
		uiWindowListener = null;
		itemManager = null;
	}

	/**
	 * goldCounter and the slots exist only after display(), so the redraw is skipped while hidden.
	 */
	public void soldItem(int itemId, int itemPrice) {
		super.soldItem(itemId, itemPrice);
		if (shown) {
			goldCounter.setNumber(gold);
			refreshItems();
		}
	}

	/**
	 * Needs the bars and counter that display() builds. The double literal avoids integer
	 * truncation: life 45 of maxLife 60 gives 45 * 100. / 60 = 75 percent.
	 */
	@Override
	public void update(ArrayList<Integer> items, int life, int maxLife,
			long gold, int xp, int xpLevel, ArrayList<Integer> atributes, int levelPoints) {
		super.update(items, life, maxLife, gold, xp, xpLevel, atributes, levelPoints);
		hpBar.setProgress((int) (life * 100. / maxLife), "hp " + LogicHelper.roundValue(life) + "/"
				+ LogicHelper.roundValue(maxLife));
		xpBar.setProgress((int) (xp * 100. / xpLevel),
				"xp " + LogicHelper.roundValue(xp) + "/" + LogicHelper.roundValue(xpLevel));
		goldCounter.setNumber(gold);
	}

	/**
	 * The order matters: the base class records the data, then the factor values and freeSpace are
	 * set before display() reads them.
	 */
	public void show(final V2d screenSize, final Tutorial tutorial,
			Gravepack gravepack, final ArrayList<Integer> itemIds,
			final ArrayList<Integer> unitItemIds, long gold,
			WeaponType weaponType, final int level, int life, int maxLife,
			int xp, final int xpLevel, int levelPoints, boolean woman, String login,
			ArrayList<Integer> atributes) {

		super.show(screenSize, tutorial, gravepack, itemIds, unitItemIds, gold,
				weaponType, level, life, maxLife, xp, xpLevel, levelPoints, woman, login, atributes);

		uiWindowListener.onWindowOpened();

		this.weaponType = weaponType;
		this.gravepack = gravepack;

		// atributes needs at least four entries, in FACTORS order.
		factorValues.put(FactorType.DAMAGE, atributes.get(0));
		factorValues.put(RpgFactors.ARMOR, atributes.get(1));
		factorValues.put(RpgFactors.DEXTERITY, atributes.get(2));
		factorValues.put(RpgFactors.MAX_MANA, atributes.get(3));

		shown = true;
		// Example: capacity 30 with 12 carried ids leaves 18 free; worn items do not count.
		freeSpace = capacity - itemIds.size();

		display(screenSize);

		if (tutorial != null){
			// Tells the tutorial whether the max-mana attribute is above zero.
			tutorial.isBackpackFirstShown(atributes.get(3) > 0);
		}
	}

	/**
	 * Builds the whole screen. A screen narrower than it is tall gets the vertical layout (5 slots
	 * wide, about 8.1 slots tall); otherwise the landscape layout (8 wide, 5 tall) is used.
	 */
	public void display(V2d screenSize) {

		V2d center = V2d.div(screenSize, 2);
		Icon shadow = new Icon(ctx, new TextureInfo(RpgPack.BACKPACK, 0),
				center, screenSize, false);
		add(shadow);
		
		boolean vertical;
		if (screenSize.getX() < screenSize.getY()) {
			vertical = true;
		} else {
			vertical = false;
		}

		int marginX;
		int marginY;

		if (vertical) {
			// Example 480x800: 480 / 5 = 96, and 800 / 8.1 = 98.7 is not smaller, so slotSize
			// stays 96; marginX = 0, marginY = (800 - 777.6) / 2 = 11, and characterPos = (336,
			// 596).
			slotSize = screenSize.getX() / 5;
			
			if ((screenSize.getY()/ (8.1)) < slotSize){
				slotSize = (int) (screenSize.getY()/8.1);
			}
			
			marginX = (screenSize.getX() - slotSize * 5) / 2;
			marginY = (int) ((screenSize.getY() - slotSize * 8.1) / 2);

			characterPos = new V2d(
					slotSize / 2 + marginX + slotSize * 3,
					(int) (marginY + slotSize * 0.1 + slotSize * 6));
		} else {
			// Example 800x480: 480 / 5 = 96, and 800 / 8.2 = 97.5 is not smaller; marginX = (800 -
			// 768) / 2 = 16, marginY = 0, and characterPos = (160, 288).
			slotSize = screenSize.getY() / 5;
			
			if ((screenSize.getX()/(8.2)) < slotSize){
				slotSize = (int) (screenSize.getX()/8.2);
			}
			
			marginX = (screenSize.getX() - slotSize * 8) / 2;
			marginY = (screenSize.getY() - slotSize * 5) / 2;
			characterPos = new V2d(marginX
					+ (int) (slotSize * 1.5), slotSize * 3 + marginY
					);
		}

		V2d characterSize = new V2d(slotSize * 3, slotSize * 4);

		Icon characterItems;

		
		characterItems = new Icon(ctx, new TextureInfo((woman)?RpgPack.WOMAN_CHARACTER_ITEMS:RpgPack.MAN_CHARACTER_ITEMS, 0),
				characterPos, false);
		characterItems.getSpriteModel().setRequestedSize(characterSize);
		add(characterItems);

		V2d position;
		TextureInfo itemFrame;

		Icon slotIcon;
		int pos = 0;

		// Four rows of five frames; they go straight to the layer and into icons, so hide() clears
		// them with the rest.
		for (int y = 3; y >= 0; y--) {
			for (int x = 0; x < 5; x++) {

				

				if (vertical) {
					position = new V2d(slotSize / 2 + marginX + slotSize * x,
							slotSize / 2 + marginY + slotSize * y);
				} else {
					position = new V2d(slotSize * 3 + marginX + slotSize / 2
							+ slotSize * x, (int) (marginY + slotSize * 1.5 + slotSize
							* y));
				}

				itemFrame = new TextureInfo(RpgPack.ITEM_FRAME, 0);

				slotIcon = new Icon(ctx, itemFrame, position, false);
				slotIcon.getSpriteModel().setRequestedSize(new V2d(slotSize));
				ctx.getLayerManager().getUserLayer().addPlayable(slotIcon);
				icons.add(slotIcon);

				slots[pos++] = slotIcon;
			}
		}
		
		// One slot to the right of the character centre and 1.5 slots off vertically.
		V2d pagePos = V2d.add(characterPos, new V2d(slotSize, (int) (-1.5*slotSize)));
		
		pageButton = new TextButton(ctx, new TextureInfo(RpgPack.PAGE_BUTTONS, 0), new TextInfo("", slotSize/4, -1));
		pageButton.setPosition(pagePos);
		pageButton.setSize(new V2d((int)(slotSize*0.85)));
		
		// Must follow the slot and page-button creation, because it reads slot positions and
		// relabels pageButton.
		refreshItems();

		ArrayList<V2d> factorPositions = new ArrayList<V2d>();
		int paramX;
		int paramY;
		// Vertical puts the four factors in one column half a slot apart; landscape puts them in a
		// 2 by 2 block 1.9 slots wide.
		if (vertical) {
			paramX = characterPos.getX() - slotSize * 3;
			paramY = (int) (characterPos.getY() + slotSize * 1.15);

			factorPositions.add(new V2d(paramX, paramY));
			factorPositions.add(new V2d(paramX, paramY - slotSize / 2));
			factorPositions.add(new V2d(paramX, paramY - slotSize));
			factorPositions.add(new V2d(paramX, (int) (paramY - slotSize * 1.5)));
		} else {
			paramX = slotSize * 3 + marginX + slotSize / 2 - slotSize
					/ 7;
			paramY = (int) (marginY + slotSize * 0.7);

			factorPositions.add(new V2d(paramX, paramY));
			factorPositions.add(new V2d(paramX, paramY - slotSize / 2));
			factorPositions.add(new V2d((int) (paramX + slotSize * 1.9), paramY));
			factorPositions.add(new V2d((int) (paramX + slotSize * 1.9), paramY
					- slotSize / 2));
		}

		int factorIndex = 0;
		FactorIcon factorIcon;
		for (FactorType factorType : FACTORS) {
			position = factorPositions.get(factorIndex++);
			factorIcon = new FactorIcon(ctx, factorType,
					factorValues.get(factorType), slotSize, position, this);
			// A hidden mana icon is still stored, so addItemStats and removeItemStats can change
			// its number.
			factorIcons.put(factorType, factorIcon);
			// mana is only shown for wand users
			if (weaponType != WeaponType.WAND
					&& factorType == RpgFactors.MAX_MANA) {
				factorIcon.hide();
			} else {
				add(factorIcon);
			}
		}
		
		final GameContext context = ctx;
		
		V2d hpBarPos;
		V2d xpBarPos;
		if (vertical) {
			hpBarPos = new V2d((int) (characterPos.getX() - slotSize * 2.1),
					(int) (characterPos.getY() - slotSize*1.3));
			
			xpBarPos = new V2d((int) (characterPos.getX()-slotSize*2.1),(int)(characterPos.getY()-slotSize*1.8));
		} else {
			hpBarPos = new V2d(characterPos.getX(), (int) (characterPos.getY()-slotSize*2.5));
			xpBarPos = new V2d(characterPos.getX(),(int)(characterPos.getY()-slotSize*2.8) );
		}

		hpBar = new ProgressBar(ctx, (int) (slotSize / 2.3), hpBarPos, "bar");

		xpBar = new ProgressBar(ctx, (int) (slotSize / 2.3), xpBarPos, "bar2");

		add(hpBar);
		add(xpBar);
		
		V2d namePos;
		
		if (vertical){
			namePos = new V2d((int)(characterPos.getX()-slotSize*2.15), (int)(characterPos.getY()+slotSize*1.6));
		}else{
			namePos = new V2d(characterPos.getX(), (int)(characterPos.getY()-slotSize*2.17));
		}
		
		nameShadow = new Icon(context, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.LIGHT_SHADOW), namePos, new V2d(
				(int) (slotSize * 2.5), (int) (slotSize / 3.3)), false);
		
		// Shows the login and level as "login(level)", centred on the shadow strip.
		nameLabel = new TextLabel(context, new TextInfo(userLogin + "(" + level
				+ ")", slotSize/4, -1),
				nameShadow.getSpriteModel().getPosition());
		nameLabel.getSpriteModel().getTextInfo()
				.setAlign(TextAlign.CENTER);
		nameLabel.getSpriteModel().getTextInfo()
				.setVCentered(true);
		add(nameShadow);
		add(nameLabel);

		// The counter is 0.7 slot in the vertical layout and one slot otherwise.
		goldCounter = new GoldCounter(context, gold, (int) ((vertical )? slotSize*0.7: slotSize), !vertical,
				FontType.BLACK);

		if (vertical) {
			goldCounter
					.setPosition(new V2d((int) (characterPos.getX() - slotSize*3.1), (int) (characterPos.getY()-slotSize*0.8)));
		} else {
			// Landscape uses paramX and paramY from the factor block, so this must come after it.
			goldCounter.setPosition(new V2d((int) (paramX + slotSize * 3.9),
					paramY));
		}

		add(goldCounter);

		if (capacity > 20){
			add(pageButton);
		}
		
		pageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				// lastPage is zero-based here: capacity 45 gives ceil(2.25) - 1 = 2, so pages
				// cycle 0, 1, 2, then back to 0.
				int lastPage = (int) Math.ceil((float)capacity/20)-1;
				
				if (page >= lastPage){
					page = 0;
				}else{
					page++;
				}
				
				refreshItems();
				
				return true;
			}
		});
		
		// Called only once the bars and gold counter exist.
		update(itemIds, life, maxLife, gold, xp, xpLevel, atributes, levelPoints);

		// Worn views are rebuilt from unitItemIds on each display().
		this.unitItems.clear();

		for (int i = 0; i < unitItemIds.size(); i++) {
			Item item = itemManager.createItemById(unitItemIds.get(i));
			ItemView itemView = new ItemView(ctx, item, false);

			this.unitItems.add(itemView);
			setUnitItemPosition(itemView, characterPos, slotSize);
			itemView.setItemContainer(this);

			ctx.getLayerManager().getUserLayer()
			.addPlayable(itemView);
		}

	}
	
	/**
	 * Clears all 20 page views, then creates views for itemIds indexes page*20 up to the smaller
	 * of (page+1)*20 and the list size. Example: page 1 with 27 ids fills items[0..6] from ids
	 * 20..26.
	 */
	private void refreshItems(){
		
		for(int i = 0; i < 20; i++){
			remove(items[i]);
			items[i] = null;
		}
		
		for(int i = page*20; i < itemIds.size() && i < (page+1)*20; i++){
			addItem(itemManager.createItemById(itemIds.get(i)), i);
		}
		
		// Keeps the page button present only while capacity exceeds one page.
		if (capacity > 20){
			updatePageButton();
			add(pageButton);
		}else{
			remove(pageButton);
		}
	}
	
	protected void updatePageButton(){
		if (pageButton != null){
			// The label is one-based: page 1 with capacity 45 reads "2/3".
			int lastPage = (int) Math.ceil(capacity/20f);
			String label = "" + (page+1) + "/" + lastPage;
			pageButton.setText(label);
		}
	}

	/**
	 * Ignores a playable already tracked, so repeated calls do not add it to the layer twice;
	 * returns its argument.
	 */
	public Playable add(Playable playable) {
		if (!icons.contains(playable)) {
			this.icons.add(playable);
			ctx.getLayerManager().getUserLayer().addPlayable(playable);
		}
		return playable;
	}

	public void remove(Playable playable) {
		this.icons.remove(playable);
		ctx.getLayerManager().getUserLayer().remove(playable);
	}

	public boolean isVisible() {
		return shown;
	}

	/**
	 * Takes everything off the layer and empties the lists, but leaves shown set; close() clears
	 * it.
	 */
	public void hide() {
		for (int i = 0; i < unitItems.size(); i++) {
			ctx.getLayerManager().getUserLayer()
					.remove(unitItems.get(i));
		}

		for (int i = 0; i < icons.size(); i++) {
			ctx.getLayerManager().getUserLayer()
					.remove(icons.get(i));
		}
		icons.clear();

		this.unitItems.clear();
		
		for(int i = 0; i < items.length; i++){
			items[i] = null;
		}

	}

	public void close(Gravepack gravepack) {
		hide();
		shown = false;
		uiWindowListener.onWindowClosed();
	}

	/**
	 * Builds the description with the class, level and two-hand checks, then chooses buttons.
	 * Usable items get a use button whose texture index comes from their CAN_USE value. Items that
	 * pass isValidItem get texture 5 when worn and 4 otherwise. Any other item gets only the drop
	 * button, at position 1.
	 */
	public void itemClicked(final ItemView itemView) {
		Item item = itemView.getItem();

		final ItemDescription itemDescription = new ItemDescription(ctx,
				itemManager, itemView, ItemHelper.isForCharacterClass(weaponType, item),
				ItemHelper.checkLevelRequirement(item, level),
				checkTwoHandRequirement(item));

		useItem = new Button(ctx, new TextureInfo(
				RpgPack.ACTION_BUTTONS, 4));
		dropItem = new Button(ctx, new TextureInfo(
				RpgPack.ACTION_BUTTONS, 3));
		
		if (item.hasParam(ItemParam.CAN_USE)){
			useItem.setTextureInfo(new TextureInfo(
					RpgPack.ACTION_BUTTONS, item.getParam(ItemParam.CAN_USE)));
			itemDescription.addButton(dropItem, 0);
			itemDescription.addButton(useItem, 2);
		}else{
			if (isValidItem(item)){
				if (unitItems.contains(itemView)){
					useItem.setTextureInfo(new TextureInfo(RpgPack.ACTION_BUTTONS, 5));				
				}else{
					useItem.setTextureInfo(new TextureInfo(
							RpgPack.ACTION_BUTTONS, 4));
				}
				itemDescription.addButton(dropItem, 0);
				itemDescription.addButton(useItem, 2);
			}else{
				itemDescription.addButton(dropItem, 1);
			}
		}
		useItem.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// use() returns false when a worn item cannot be taken off for lack of space; the
				// description then stays open.
				if (use(itemView)) {
					itemDescription.close();
				}
				return true;
			}
		});
		dropItem.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				drop(itemView);
				itemDescription.close();
				return true;
			}
		});
	}

	/**
	 * pos is an index into itemIds; idx is its place on the current page, and indexes at or past
	 * the page end get no view.
	 */
	private void addItem(Item newItem, int pos) {
		
		int idx = pos-page*20;
		if (idx < 20){
			ItemView itemView = new ItemView(ctx, newItem,
					false);
			items[idx] = itemView;
			itemView.setItemContainer(this);
			itemView.resize(new V2d(slotSize));
			itemView.setPosition(slots[idx].getSpriteModel().getPosition());
			add(itemView);
		}
	}

	/**
	 * Fails only when a two-hand weapon meets a worn shield, or a shield meets a worn two-hand
	 * weapon; other item types always pass.
	 */
	private boolean checkTwoHandRequirement(Item item) {
		boolean ok = true;
		if (item.getType() == ItemType.WEAPON) {
			Item shield = getUnitItem(ItemType.SHIELD);
			if (shield != null) {
				ok = !item.hasParam(ItemParam.TWOHAND);
				return ok;
			} else {
				return ok;
			}

		}

		if (item.getType() == ItemType.SHIELD) {
			Item weapon = getUnitItem(ItemType.WEAPON);
			if (weapon != null) {
				ok = !weapon.hasParam(ItemParam.TWOHAND);
				return ok;
			} else {
				return ok;
			}
		}

		return ok;
	}

	/**
	 * Returns the first worn item of the type, or null.
	 */
	private Item getUnitItem(ItemType type) {
		for (int i = 0; i < unitItems.size(); i++) {
			if (unitItems.get(i).getItem().getType() == type) {
				return unitItems.get(i).getItem();
			}
		}
		return null;
	}

	/**
	 * Offsets are in slot units from characterPos: with slotSize 96 a weapon sits at (-96, +48)
	 * and boots at (0, -144). Types not listed keep their position but are still resized.
	 */
	public static void setUnitItemPosition(ItemView itemView,
			V2d characterPos, int slotSize) {

		if (itemView.getItem().getType() == ItemType.WEAPON) {
			itemView.setPosition(V2d.add(characterPos, new V2d(
					-slotSize, (int) (slotSize*0.5))));
		} else if (itemView.getItem().getType() == ItemType.SHIELD) {
			itemView.setPosition(V2d.add(characterPos, new V2d(
					slotSize, (int) (slotSize*0.5))));
		} else if (itemView.getItem().getType() == ItemType.HELMET) {
			itemView.setPosition(V2d.add(characterPos, new V2d(0,
					(int) (slotSize * 1.5))));
		} else if (itemView.getItem().getType() == ItemType.ARMOR) {
			itemView.setPosition(V2d.add(characterPos, new V2d(0,
					(int) (slotSize * 0.5))));
		} else if (itemView.getItem().getType() == ItemType.AMULET) {
			itemView.setPosition(V2d.add(characterPos, new V2d(slotSize,
					(int) (slotSize * 1.5))));
		} else if (itemView.getItem().getType() == ItemType.BOOTS) {
			itemView.setPosition(V2d.add(characterPos, new V2d(0,
					(int) (-slotSize * 1.5))));
		} else if (itemView.getItem().getType() == ItemType.GLOVES) {
			itemView.setPosition(V2d.add(characterPos, new V2d(slotSize,
					(int) (slotSize * -0.5))));
		} else if (itemView.getItem().getType() == ItemType.RING) {
			itemView.setPosition(V2d.add(characterPos, new V2d(
					-slotSize, (int) (slotSize * -0.5))));
		} else if (itemView.getItem().getType() == ItemType.PANTS) {
			itemView.setPosition(V2d.add(characterPos, new V2d(0,
					(int) (slotSize * -0.5))));
		}
		itemView.resize(new V2d(slotSize));
	}

	protected abstract void useItem(int itemId);

	/**
	 * Three cases: a usable item is consumed; a carried item is equipped, swapping out any worn
	 * item of the same type; a worn item is taken off if there is room.
	 */
	private boolean use(ItemView currentItem) {
		boolean used;

		if (currentItem.getItem().hasParam(ItemParam.CAN_USE)) {
			useItem(currentItem.getItem().getId());
			remove(currentItem);
			removeFromBackpack(currentItem);
			// The consumed item's slot becomes free.
			freeSpace++;
			// Boxing the id selects List.remove(Object), which removes the first equal id instead
			// of the element at that index.
			itemIds.remove(new Integer(currentItem.getItem().getId()));

			used = true;
		} else {
			if (!unitItems.contains(currentItem)) {

				ItemView previousItem = null;
				
				for (int i = 0; i < unitItems.size(); i++) {
					if (unitItems.get(i).getItem().getType() == currentItem
							.getItem().getType()) {
						previousItem = unitItems.get(i);
						break;
					}
				}

				// The carried item moves from its slot to its place on the figure.
				setUnitItemPosition(currentItem, characterPos, slotSize);

				unitItems.add(currentItem);

				removeFromBackpack(currentItem);
				
				// The swapped-out item goes back into itemIds and loses its stats; freeSpace--
				// here and freeSpace++ below leave the count unchanged after a swap.
				if (previousItem != null) {
					unitItems.remove(previousItem);
					removeItemStats(previousItem);
					remove(previousItem);
					freeSpace--;
										
					takeOffItem(previousItem.getItem().getId());
					itemIds.add(previousItem.getItem().getId());
					addItem(previousItem.getItem(), itemIds.size()-1);
				}

				addItemStats(currentItem);
				freeSpace++;

				putOnItem(currentItem.getItem().getId());
				itemIds.remove(new Integer(currentItem.getItem()
						.getId()));
				
				// Rebuilds the page, because itemIds lost one id and may have gained one.
				refreshItems();
				
				return true;
			} else {
				// Taking off needs a free slot; without one nothing changes and false is returned.
				if (hasFreeSpace()) {
					unitItems.remove(currentItem);
					remove(currentItem);

					
					removeItemStats(currentItem);

					itemIds.add(currentItem.getItem().getId());
					freeSpace--;

					takeOffItem(currentItem.getItem().getId());
					
					refreshItems();
					
					used = true;
				} else {
					used = false;
				}
			}
		}
		return used;
	}

	protected abstract void takeOffItem(int id);

	protected abstract void putOnItem(int id);

	@Override
	public void spendLevelPoint(int type, int count) {
		levelPoints -= count;
		for (FactorIcon factorIcon : factorIcons.values()) {
			factorIcon.updateLevelPoints();
		}
	}

	@Override
	public int getLevelPoints() {
		return levelPoints;
	}

	/**
	 * Adds each mapped parameter value to its factor icon; for example an ARMOR parameter of 5
	 * raises the ARMOR number by 5. removeItemStats subtracts the same amounts. Both need
	 * display() to have filled factorIcons.
	 */
	private void addItemStats(ItemView item) {
		for (ItemParam itemParam : itemParamToFactor.keySet()) {
			if (item.getItem().hasParam(itemParam)) {
				factorIcons.get(itemParamToFactor.get(itemParam))
						.changeNumber(item.getItem().getParam(itemParam));
			}
		}
	}

	private void removeItemStats(ItemView item) {
		for (ItemParam itemParam : itemParamToFactor.keySet()) {
			if (item.getItem().hasParam(itemParam)) {
				factorIcons.get(itemParamToFactor.get(itemParam)).changeNumber(
						-item.getItem().getParam(itemParam));
			}
		}
	}

	/**
	 * All four checks must pass: character class, a wearable type, two-hand compatibility and
	 * level.
	 */
	public boolean isValidItem(Item item) {
		return ItemHelper.isForCharacterClass(weaponType, item)
				&& item.getType().canWearIt()
				&& checkTwoHandRequirement(item)
				&& ItemHelper.checkLevelRequirement(item, level);
	}

	/**
	 * A worn item is first unequipped and its stats are removed. The item then goes to the
	 * gravepack; a backpack item also frees its slot and its id leaves itemIds.
	 */
	private void drop(ItemView currentItem) {
		boolean worn = unitItems.contains(currentItem);
		if (worn) {
			removeItemStats(currentItem);
			takeOffItem(currentItem.getItem().getId());
			unitItems.remove(currentItem);
		}
		
		remove(currentItem);
		removeFromBackpack(currentItem);
		
		// Needs the gravepack passed to show().
		gravepack.addItem(currentItem.getItem().getId());
		// Worn items were never counted in freeSpace, so only a carried item frees a slot.
		if (!worn) {
			freeSpace++;
		}
		
		if (!worn) {
			itemIds.remove(new Integer(currentItem.getItem().getId()));
		}
		// The subclass hook runs after the local state is already updated.
		dropItem(currentItem.getItem().getId());
	}

	/**
	 * Compares by reference and clears only the first match; the view stays on the layer unless
	 * remove() is also called.
	 */
	private void removeFromBackpack(ItemView item) {
		for(int i = 0; i < items.length; i++){
			if (items[i] == item){
				items[i] = null;
				break;
			}
		}
	}

	protected abstract void dropItem(int id);

}
