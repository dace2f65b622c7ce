/*
 * Shows skill levels as paged progress bars. The constructor registers for PacketSkillsLevels and
 * requests them with PacketGetSkills. Each packet goes through showSkills, which caches the two
 * maps, recomputes the page count and draws the current page. Then updatePageButtons runs. show
 * redraws the frame, caption and arrows, and redraws the skills from the cache once the first
 * packet has arrived. hide unregisters the listener.
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.ProgressBar;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.pelnonor.logic.SkillLevel;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.PacketListener;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SkillsContent extends PageTabContent implements PacketListener {

	private EntityViewListener entityViewListener;
	private HashMap<Integer, SkillLevel> skills;
	private HashMap<Integer, Integer> nextLevelXp;

	public SkillsContent(GameContext ctx, EntityViewListener entityViewListener) {
		// The arrow textures come from RpgPack.ARROWS when isAlphaOrOmega holds, otherwise from
		// UI_CONTROLLS.
		super(ctx, new Button(ctx , LogicGS.isAlphaOrOmega() ? (new TextureInfo(RpgPack.ARROWS, 1)) : (new TextureInfo(RpgPack.UI_CONTROLLS, 4))) , new Button(ctx , LogicGS.isAlphaOrOmega() ? (new TextureInfo(RpgPack.ARROWS , 3)) : (new TextureInfo(RpgPack.UI_CONTROLLS , 5))));
		this.entityViewListener = entityViewListener;
		entityViewListener.registerPacketListener(MMONetwork.PacketSkillsLevels.class, this);
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketGetSkills());
	}

	@Override
	public void hide() {
		super.hide();
		entityViewListener.unregisterPacketListener(MMONetwork.PacketSkillsLevels.class);
	}

	@Override
	public void show(int slotSize, int margin) {

		this.slotSize = slotSize;
		this.margin = margin;

		addFrame();

		addCaption(ctx.getNotificationsManager().getString("skills"));
		super.show(slotSize, margin);

		V2d framePos = frame.getSpriteModel().getPosition();
		nextButton.setPosition(new V2d((int) (framePos.getX() + (isVertical() ? 2.2 :  3.6) * slotSize), framePos.getY() + (isVertical() ? 2.9 : 1.6) * slotSize));
		prevButton.setPosition(new V2d((int) (framePos.getX() - (isVertical() ? 2.2 :  3.6) * slotSize), framePos.getY() + (isVertical() ? 2.9 : 1.6) * slotSize));
		prevButton.setSize(new V2d(slotSize / 2));
		nextButton.setSize(new V2d(slotSize / 2));
		
		// skills stays null until the first packet, so before it only the frame and arrows are
		// shown.
		if (skills != null)
			showSkills(skills, nextLevelXp);
	}

	private void showSkills(HashMap<Integer, SkillLevel> skills, HashMap<Integer, Integer> nextLevelXp) {
		
		this.skills = skills;
		this.nextLevelXp = nextLevelXp;
		
		int maxSkillsPerPage = isVertical() ? 7 : 8;
		// Last page index, for example 15 skills at 8 per page give ceil(1.875) - 1 = 1. Zero
		// skills give -1.
		pagesCount = (int) (Math.ceil((float)skills.size() /  maxSkillsPerPage) - 1);
		
		V2d framePos = frame.getSpriteModel().getPosition();

		int cnt = 0;
		int x = 0;
		int y = 0;

		Set<Integer> set = skills.keySet();
		// Skills are ordered by the HashMap's key iteration.
		ArrayList<Integer> skillsIds = new ArrayList<Integer>(set);

		// Starts at the first skill of the current page and stops after maxSkillsPerPage entries.
		for (int i = page * maxSkillsPerPage; i < skillsIds.size(); i++) {
			int skillId = skillsIds.get(i);
			SkillLevel skillLevel = skills.get(skillId);
			V2d pos;
			if (isVertical()) {
				// Vertical screens use one column, with rows 0.8 slots apart. Horizontal screens
				// alternate between a left and a right column, moving down a row after each pair.
				pos = new V2d(framePos.getX() + slotSize * 0.4, (int)(framePos	.getY() + slotSize * 2.4 - slotSize * cnt * 0.8));
			} else {
				pos = new V2d(framePos.getX() + slotSize / 2 + (x == 0 ? -1 : 1)	* (1.8 * slotSize), framePos.getY()	+ slotSize * 0.9 - slotSize * y * 0.8);
			}

			ProgressBar skillBar = new ProgressBar(ctx, (int)(slotSize / 2.3), pos, "bar");
			// Integer percent of the next level's xp, for example 150 * 100 / 400 = 37.
			// nextLevelXp needs a nonzero entry for every skill id.
			int progress = skillLevel.getXp() * 100 / nextLevelXp.get(skillId);
			String s = String.valueOf(LogicHelper.roundValue(skillLevel.getXp()));
			String label =  s + "/" + LogicHelper.roundValue(nextLevelXp.get(skillId));
			skillBar.setProgress(progress, label);
			
			// The icon is placed left of the bar, 1.84 slots from its origin, and the level number
			// sits slotSize / 4 below the icon's centre.
			Icon skillIcon = new Icon(ctx, new TextureInfo(SpecificPack.SKILLS_ICONS, skillId), new V2d(-2.3 * slotSize * 0.8, 0), false);
			skillIcon.getSpriteModel().setRequestedSize(new V2d((int)(slotSize * 0.8)));
			skillBar.add(skillIcon);

			com.solsadex.game.model.ui.Number skillNumber = new com.solsadex.game.model.ui.Number(ctx, new V2d(0, -slotSize / 4) ,skillLevel.getLevel(), FontType.BLACK, UIHelper.getIconSize()	.getX() / 2, TextAlign.CENTER);
			skillIcon.add(skillNumber);
			
			add(skillBar);

			
			// x toggles between 0 and 1, and y advances after every second skill.
			x++;
			cnt++;
			if (x == 2) {
				x = 0;
				y++;
			}

			if (cnt == maxSkillsPerPage)
				break;
		}
	}

	@Override
	public boolean onReceivePacket(Object object) {
		// The cast is unchecked, so it relies on this listener being registered only for
		// PacketSkillsLevels.
		MMONetwork.PacketSkillsLevels packet = (MMONetwork.PacketSkillsLevels) object;

		showSkills(packet.skills, packet.nextLevelXp);
		updatePageButtons();
		
		return true;
	}

}
