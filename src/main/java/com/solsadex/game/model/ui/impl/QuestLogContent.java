/*
 * Shows the quest log one quest per page, using the arrow buttons of PageTabContent. show copies
 * the quest texts out of the quest log map and sets the page count. It then draws the frame and
 * caption and positions the arrows. The current page's text has its item references pulled out
 * into ItemViews. The rest of the text is wrapped for the language and orientation, and the items
 * are laid out in a row below it.
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Conversation;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.ItemViewsAndTxt;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Collection;

public class QuestLogContent extends PageTabContent {

	private EntityViewListener entityViewListener;

	public QuestLogContent(GameContext ctx, EntityViewListener entityViewListener) {
		super(ctx, new Button(ctx , new TextureInfo(RpgPack.ARROWS, 1)) , new Button(ctx , new TextureInfo(RpgPack.ARROWS , 3)));
		this.entityViewListener = entityViewListener;
	}
	
	@Override
	public void hide() {
		super.hide();
		entityViewListener.unregisterPacketListener(MMONetwork.PacketPlayerStats.class);
	}

	@Override
	public void show(int slotSize, int margin) {
		Collection<String> questLog = entityViewListener.getQuestLog().values();
		// Page order follows the iteration order of the map's values.
		ArrayList<String> questsList = new ArrayList<String>(questLog);
		
		// pagesCount is the last page index: 3 quests give 2, and no quests give -1.
		pagesCount = questsList.size() - 1;
		 
		
		this.slotSize = slotSize;
		this.margin = margin;
 
		addFrame();
		addCaption(ctx.getNotificationsManager().getString("quest_log"));

		super.show(slotSize, margin);
		
		V2d framePos = frame.getSpriteModel().getPosition();
		int buttonY = (int) (isVertical() ? (framePos.getY() + 2.9 * slotSize) : (framePos.getY() + 1.6 * slotSize));
		
		nextButton.setPosition(new V2d((int) (framePos.getX() + (isVertical() ? 2.2 : 3.6) * slotSize), buttonY));
		prevButton.setPosition(new V2d((int) (framePos.getX() - (isVertical() ? 2.2 : 3.6) * slotSize), buttonY));
		
		prevButton.setSize(new V2d(slotSize / 2));
		nextButton.setSize(new V2d(slotSize / 2));
 
        
		String txt = "";

		// With no quests the localized "no_quests" text is shown instead of a page.
		if(questsList.size() > 0)
			txt = questsList.get(page);
		else
			txt = ctx.getNotificationsManager().getString("no_quests");

		// The language setting defaults to an empty string when unset.
		String lang = ctx.getFilesManager().readSetting("language", "");

		ItemViewsAndTxt itemsAndTxt = Conversation.extractItemsFromText(
				ctx, txt);

		txt = itemsAndTxt.txt;

		// Characters per line: 19 or 38 for wide-character languages and 33 or 66 otherwise.
		// Horizontal screens get double.
		int nn = LogicGS.wideCharacters(lang) ? (isVertical() ? 19 : 38)
				: (isVertical() ? 33 : 66);
		txt = LogicHelper.wrapText(ctx, nn, txt);

		TextInfo ti = new TextInfo(txt, slotSize / 5,	LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont());
		
		V2d textPos;
		if (isVertical()) {
			textPos = new V2d(framePos.getX() - slotSize * 2, framePos.getY() + slotSize * 2.6);
		} else {
			textPos = new V2d((int) (framePos.getX() - slotSize * 3.5), (int) (framePos.getY() + slotSize * 1.4));
		}

		TextLabel text = new TextLabel(ctx, ti, textPos);
		add(text);

		for (int i = 0; i < itemsAndTxt.itemViews.size(); i++) {

			ItemView itemView = itemsAndTxt.itemViews.get(i);

			// Items sit in a row 1.8 slots below the text start, one slot apart. With slotSize 64
			// the second item lands at (textX + 83.2, textY - 115.2).
			double xx = textPos.getX() + slotSize * 0.3 + i * slotSize;
			double yy = textPos.getY() - 1.8 * slotSize;

			itemView.setPosition(new V2d(xx, yy));
			itemsAndTxt.itemViews.get(i).resize(new V2d(slotSize));
			add(itemsAndTxt.itemViews.get(i));
		}
	}
}
