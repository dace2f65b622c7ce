/*
 * Shows a trade window for a trade with one other player: our offer (items and gold) on one side,
 * the other player's offer on the other, and our backpack as the item source. Every change to our
 * offer updates itemsOffer or goldOffer and then goes through updateOffer, which sends the whole
 * offer over TCP. Changes come from three places: choosing an item from storage via itemClicked,
 * clicking an offered item to remove it, or typing a gold amount. The accept button only sends a
 * request. Acceptance is recorded when setAccept is called from outside, and isBothAccepted
 * combines the two flags.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.GameWindow;
import com.pelnonor.commons.GoldCounter;
import com.pelnonor.commons.ItemDescription;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.ItemsContainer;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.GAME;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class MultiTradeWindow extends GameWindow {

	/**
	 * Becomes true when setAccept reports acceptance under the other player's name. It is never
	 * cleared in this class.
	 */
	private boolean playerAccepted;
	/**
	 * Becomes true when setAccept reports acceptance under any name other than the other player's.
	 * That is the only place it is set.
	 */
	private boolean weAccepted;
	private GameContext ctx;
	private String player;
	private Client client;
	/**
	 * Item ids we offer. It may hold the same id more than once, and it is sent in full on every
	 * offer update.
	 */
	private ArrayList<Integer> itemsOffer;
	private long goldOffer;
	private GoldCounter goldCounter;
	private Button acceptButton;
	private Icon acceptIcon;

	public MultiTradeWindow(GameContext gameContext, String player,
			Client client, ItemManager itemManager,
			ArrayList<Integer> playerItems, long playerGold,
			ArrayList<Integer> ourItems, long ourGold,
			ArrayList<Integer> backpackItems, long backpackGold,
			UIWindowListener uiWindowListener, Backpack backpack) {
		super(gameContext, uiWindowListener, itemManager, backpack);
		this.ctx = gameContext;
		this.player = player;
		this.client = client;
		// The list is copied, so adding or removing offered items never changes the caller's
		// ourItems list.
		this.itemsOffer = new ArrayList<Integer>(ourItems);
		this.goldOffer = ourGold;
		addBackground();

		setStorageItems(backpackItems, null, 0, -1, true);
		

		//Offer screen
		
		//Your offer label
		String yourOffer = ctx.getNotificationsManager().getString("your_offer");
		// The font is 40% of the icon width. For example, a 100-pixel icon gives size 40.
		int fontSizeLabel = (int)(UIHelper.getIconSize().getX()*0.4);
		int labelColor = LogicGS.getDefaultFontColor();
		String labelFont = LogicGS.getDefaultFont();
		TextInfo yourOfferTextInfo = new TextInfo(yourOffer, fontSizeLabel, labelColor, labelFont);
        final TextLabel yourOfferLabel = new TextLabel(ctx,yourOfferTextInfo);
        
		//PlayerLabel
		String playerOffer = player+":";
		int playerLabelfontSize = (int) (UIHelper.getIconSize().getX() * 0.4);
		int playerLabelColor = LogicGS.getDefaultFontColor();
		String playerLabelFont = LogicGS.getDefaultFont();
		TextInfo playerLabelTextInfo = new TextInfo(playerOffer, playerLabelfontSize,
				playerLabelColor, playerLabelFont);
		TextLabel playerOfferLabel = new TextLabel(ctx,playerLabelTextInfo);
		
        
        //Backpack gold
		
		int labelSize = (int) (LogicGS.isAlphaOrOmega()?(slotSize*0.4):(slotSize*0.85));
		FontType fontType = LogicGS.gameType == GAME.OMEGA?FontType.OMEGA_BOLD :FontType.BLACK;
		// This counter shows backpack gold. Its position, read after addSpace, is the anchor from
		// which the rest of the layout is derived.
		goldCounter = new GoldCounter(gameContext, backpackGold, labelSize, false, fontType);
		addSpace(goldCounter,0);
		V2d pos = goldCounter.getSpriteModel().getPosition();
		
		//Vertical screen
		boolean vertical;
		V2d our = new V2d();
		// The screen counts as vertical only when it is narrower than it is tall. A square screen
		// uses the horizontal layout.
		if(screenSize.getX() < screenSize.getY())
			vertical = true;
		else
			vertical = false;
		
		
		// Works out the anchor point `our`. In the vertical Alpha/Omega case it sits 1.5 slots
		// left of and half a slot below the backpack gold. For example, pos (300,500) with
		// slotSize 64 gives (204,532). In horizontal Alpha/Omega it sits near the screen centre
		// below the top margin. Otherwise it equals the backpack gold position.
		if(LogicGS.isAlphaOrOmega()){
			if(vertical){
				our = new V2d(pos.getX()-slotSize*1.5,pos.getY()+slotSize*0.5);
			} else {
				our = new V2d(screenSize.getX()/2 - slotSize*0.15 ,(int)(screenSize.getY()-uiWindowListener.getMargin()+slotSize*0.6));
			}
		} else {
			our = new V2d(pos.getX(),pos.getY());
		}
		
        TextureInfo textureInfo = new TextureInfo(RpgPack.SEPARATOR);
        V2d pos2 = new V2d(our.getX()+slotSize*2, our.getY()-slotSize*(LogicGS.isAlphaOrOmega()?0.85:0.6));
        Icon separator = new Icon(gameContext, textureInfo, pos2);
        // The separator is 5 slots wide when stacked or in Alpha/Omega, and 20 slots wide
        // otherwise, so it spans both side-by-side halves.
        separator.getSpriteModel().setRequestedSize(new V2d(slotSize*(vertical || LogicGS.isAlphaOrOmega()?5:20),slotSize*0.03));
        separator.getSpriteModel().setShiftable(false);
        add(separator);
		
		//Our offer
		int labelSize2 = (int) (LogicGS.isAlphaOrOmega()?(slotSize*0.4):(slotSize*0.85));
		FontType fontType2 = LogicGS.gameType == GAME.OMEGA?FontType.OMEGA_BOLD :FontType.BLACK;
		// Shows the gold we offer. It is final because the gold input listener updates it later.
		final GoldCounter goldCounter3 = new GoldCounter(gameContext, ourGold, labelSize2, false,fontType2);
		add(goldCounter3);
		if(LogicGS.isAlphaOrOmega()){
			goldCounter3.setPosition(new V2d(our.getX() + slotSize*1.5,our.getY() - slotSize*1.2));
		} else {
			goldCounter3.setPosition( new V2d(our.getX() + slotSize*1.5,our.getY() - slotSize));
		}
		// Places the label 1.9 slots left of and a quarter slot above the offered-gold counter.
		// The other player's label uses the same offsets.
		yourOfferLabel.getSpriteModel().setPosition(new V2d(goldCounter3.getSpriteModel().getPosition().getX() - slotSize*1.9, goldCounter3.getSpriteModel().getPosition().getY() + slotSize*0.25));
		add(yourOfferLabel);

		TextureInfo changeGoldTextureInfo;
		changeGoldTextureInfo = LogicGS.isAlphaOrOmega()?new TextureInfo(RpgPack.UI_CONTROLLS,3):new TextureInfo(RpgPack.ACTION_BUTTONS,1);
		Button changeGoldButton = new Button(gameContext, changeGoldTextureInfo);
		// The button sits 2.5 slots to the right of the backpack gold counter, not the
		// offered-gold counter.
		changeGoldButton.setPosition(new V2d(goldCounter.getSpriteModel()
				.getPosition().getX() + slotSize * 2.5, goldCounter.getSpriteModel().getPosition().getY()));
		changeGoldButton.setSize(new V2d((int)(slotSize*0.8)));
		add(changeGoldButton);
		changeGoldButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				String title = ctx.getNotificationsManager().getString("offer_gold")+" ";
				ctx.getGameListener().showTextInput(TextInputType.NUMBER,
						new TextInputListener() {

							@Override
							public void onTextEntered(String text) {
								try {
									// Text that is not a number, is empty, or is outside the long
									// range throws and leaves the offer unchanged. Any value that
									// parses, negative ones included, is shown and sent.
									long newGoldCount = Long.valueOf(text);
									goldOffer = newGoldCount;
									goldCounter3.setNumber(newGoldCount);
									updateOffer();
								} catch (NumberFormatException e) {
									// invalid input is ignored
								}

							}
						}, title);
				return true;
			}
		});

		TextureInfo acceptInfo = new TextureInfo(RpgPack.UI_CONTROLLS,LogicGS.isAlphaOrOmega()?2:18);
		acceptButton = new Button(gameContext, acceptInfo);
		acceptButton.setPosition(new V2d(goldCounter3.getSpriteModel()
				.getPosition().getX() + slotSize * 2.5, goldCounter3.getSpriteModel().getPosition().getY()));
		acceptButton.setSize(new V2d((int)(slotSize*0.8)));
		add(acceptButton);
		acceptButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// Only asks the server. weAccepted changes when setAccept is later called with our
				// acceptance.
				client.sendTCP(new MMONetwork.PacketMultiTradeAccept(player, true));
				return true;
			}
		});

		// Our items sit in one row, one slot apart, below the anchor. For example, item c=2 sits
		// at our.x + 2*slotSize.
		for (int c = 0; c < itemsOffer.size(); c++) {
			ItemView itemView = new ItemView(ctx,itemManager.createItemById(itemsOffer.get(c)),!LogicGS.isAlphaOrOmega());
			add(itemView);
			
			itemView.setPosition(new V2d(our.getX() + slotSize
					* c,our.getY() - slotSize*(LogicGS.isAlphaOrOmega()?1.8:2)));
			
			
			itemView.resize(new V2d(slotSize));
			itemView.setItemContainer(new ItemsContainer() {

				@Override
				public void itemClicked(ItemView item) {
					// Passing an Integer selects remove(Object), which removes the first matching
					// id rather than the element at an index.
					itemsOffer.remove(new Integer(item.getItem().getId()));
					updateOffer();
				}
			});

		}
		

		// When the two offers are stacked, a horizontal separator goes between them. Side by side,
		// a vertical divider goes 4.5 slots right of the anchor.
		if(vertical || LogicGS.isAlphaOrOmega()){
			textureInfo = new TextureInfo(RpgPack.SEPARATOR);
			pos2 = new V2d(our.getX()+slotSize*2, our.getY()-slotSize*2.6);
			separator = new Icon(gameContext, textureInfo, pos2);
			separator.getSpriteModel().setRequestedSize(new V2d(slotSize*5,slotSize*0.03));
			separator.getSpriteModel().setShiftable(false);
			add(separator);
		} else {
			textureInfo = new TextureInfo(RpgPack.VSEPARATOR);
			pos2 = new V2d(our.getX()+slotSize*4.5, our.getY()-slotSize*3.1);
			separator = new Icon(gameContext, textureInfo, pos2);
			separator.getSpriteModel().setRequestedSize(new V2d(slotSize*0.03,slotSize*5));
			separator.getSpriteModel().setShiftable(false);
			add(separator);
		}
		
		//Player screen
		
		int labelSize3 = (int) (LogicGS.isAlphaOrOmega()?(slotSize*0.4):(slotSize*0.85));
		FontType fontType3 = LogicGS.gameType == GAME.OMEGA?FontType.OMEGA_BOLD :FontType.BLACK;
		final GoldCounter goldCounter4 = new GoldCounter(gameContext, playerGold, labelSize3, false,fontType3);
		add(goldCounter4);
		if(vertical || LogicGS.isAlphaOrOmega()){
			// The other player's gold sits 3 slots below the anchor when stacked, or 5 slots right
			// of our offered gold when side by side.
			goldCounter4.setPosition(new V2d(our.getX() + slotSize*1.5,our.getY() - slotSize*3));
		} else {
			goldCounter4.setPosition( new V2d(our.getX() + slotSize*1.5 + slotSize*5,our.getY() - slotSize));
		}
		
		playerOfferLabel.getSpriteModel().setPosition(new V2d(goldCounter4.getSpriteModel().getPosition().getX() - slotSize*1.9, goldCounter4.getSpriteModel().getPosition().getY() + slotSize*0.25));
		add(playerOfferLabel);

		// Shows the other player's acceptance state only. It has no click listener, and setAccept
		// changes its texture.
		acceptIcon = new Icon(gameContext, new TextureInfo(RpgPack.UI_CONTROLLS,LogicGS.isAlphaOrOmega()?2:17));
		acceptIcon.getSpriteModel().setContainsRelativePositioning(true);
		acceptIcon.getSpriteModel().setShiftable(false);
		acceptIcon.setPosition(new V2d(goldCounter4.getSpriteModel()
				.getPosition().getX() + slotSize * 2.5, goldCounter4.getSpriteModel().getPosition().getY()));
		acceptIcon.getSpriteModel().setRequestedSize(new V2d((int)(slotSize*0.8)));
		add(acceptIcon);

		for (int c = 0; c < playerItems.size(); c++) {
			ItemView itemView = new ItemView(ctx,itemManager.createItemById(playerItems.get(c)),!LogicGS.isAlphaOrOmega());
			add(itemView);
			
			
			// The other player's items form a second row. Side by side, they start 5 slots right
			// of the anchor, so item c=0 sits at our.x + 5*slotSize.
			if(vertical || LogicGS.isAlphaOrOmega()){
				itemView.setPosition(new V2d(our.getX() + slotSize
						* c, our.getY() - slotSize*(LogicGS.isAlphaOrOmega()?3.6:4)));
			} else {
				itemView.setPosition(new V2d(our.getX() + slotSize
						* (c+5), our.getY() - slotSize*2));
			}

			
			itemView.resize(new V2d(slotSize));
		}

	}

	@Override
	public void itemClicked(final ItemView itemView, int storageId) {
		final ItemDescription itemDescription = new ItemDescription(ctx,itemManager, itemView,
				true,true,true);

		
		Button sellButton;
		if(LogicGS.isAlphaOrOmega()){
			// -16777216 is opaque black
			sellButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS,0), new TextInfo(ctx.getNotificationsManager().getString("sell"), UIHelper.getIconSize().getX()/3, -16777216, LogicGS.getDefaultBoldFont()));
		} else {
			sellButton = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS,1));
		}
		
		sellButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				addItemToOffer(itemView.getItem().getId());
				itemDescription.close();
				return true;
			}
		});
		itemDescription.addButton(sellButton,1);

	}

	private void updateOffer() {
		// Each update sends the complete current offer, with the item ids joined into one string
		// by TextUtil.joinString, rather than only the change.
		MMONetwork.PacketMultiTradeOffer offer = new MMONetwork.PacketMultiTradeOffer(player, TextUtil.joinString(itemsOffer),
				goldOffer);
		client.sendTCP(offer);
	}

	/**
	 * Adding an id already in the offer adds a second copy.
	 */
	private void addItemToOffer(int itemId) {
		itemsOffer.add(itemId);
		updateOffer();
	}



	public String getPlayer() {
		return player;
	}

	/**
	 * Only the other player's exact name sets playerAccepted. Every other name is taken as our own
	 * acceptance. Calls with accept false change nothing, so neither flag is reset here.
	 */
	public void setAccept(String acceptPlayer,boolean accept){
		if(accept){
			if(this.player.equals(acceptPlayer)){
				playerAccepted = true;
				acceptIcon.setTexture(new TextureInfo(RpgPack.UI_CONTROLLS, LogicGS.isAlphaOrOmega()?0:16));
			} else {
				//We have accepted trade
				weAccepted = true;
				acceptButton.setTextureInfo(new TextureInfo(RpgPack.UI_CONTROLLS, 0));
			}
		}
	}


	/**
	 * True only after setAccept has recorded acceptance for both sides.
	 */
	boolean isBothAccepted() {
		return playerAccepted && weAccepted;
	}
}
