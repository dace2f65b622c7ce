/*
 * Shows the player's perks as a paged tab. The constructor asks the server for perk state and
 * skill levels and loads perk definitions from the given file plus the skills list config. show
 * registers this as a packet listener and builds one tab per category. It then draws either a grid
 * of perk buttons for the selected category or, for the extra "other" tab, a paged list of skill
 * progress bars. onReceivePacket stores the incoming data and calls refresh while visible, and
 * hide unregisters the listener.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.client.ui.SimpleProgressBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.PerkInfoWindow;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.SkillLevel;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.MMONetwork.PacketPerks;
import com.fenrivo.mmo.common.network.MMONetwork.PacketPlayerAttributes;
import com.fenrivo.mmo.common.network.MMONetwork.PacketSkillsLevels;
import com.fenrivo.mmo.common.perks.Perk;
import com.fenrivo.mmo.common.perks.PerksLoader;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PerksContent extends PageTabContent implements PacketListener {

	private HashMap<Integer, Perk> perks;
	private ArrayList<Integer> availablePerks, enabledPerks, attributes;
	private final EntityViewListener entityViewListener;
	private int perkPoints;

	/**
	 * Static, so the selected category is shared by every instance and kept when the tab is
	 * reopened; the first show with data sets it to the first configured category.
	 */
	private static String category = null;
	private HashMap<Integer, SkillLevel> skills;
	private HashMap<Integer, Integer> nextLevelXp;

	public PerksContent(GameContext ctx, EntityViewListener entityViewListener, String file) {
		// The first button becomes the next-page control and the second the previous one;
		// GS.isOmega picks the sprite sheet and frame.
		super(ctx, new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 1)
				: new TextureInfo(CommonPack.UI_CONTROLLS, 4)),
				new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 3)
						: new TextureInfo(CommonPack.UI_CONTROLLS, 5)));

		this.entityViewListener = entityViewListener;

		entityViewListener.sendPacket(new PacketPerks());
		entityViewListener.sendPacket(new MMONetwork.PacketGetSkills());

		String skills = ClientHelper.getConfigFile(ctx.getFilesManager(), "skills.list");

		perks = PerksLoader.loadSkills(ctx.getFilesManager(), file, skills);
	}

	@Override
	public void hide() {
		super.hide();
		// Pairs with the registrations in show, so packets stop reaching this tab while it is
		// hidden.
		entityViewListener.unregisterPacketListener(this);
	}

	@Override
	public void onReceivePacket(Object packet) {
		if (packet instanceof PacketPerks) {
			PacketPerks perks = ((PacketPerks) packet);
			availablePerks = perks.perks;
			enabledPerks = perks.enabledPerks;
			perkPoints = perks.perkPoints;
			if (isVisible())
				refresh();
		} else if (packet instanceof PacketPlayerAttributes) {
			attributes = ((PacketPlayerAttributes) packet).attributes;
			if (isVisible())
				refresh();
		} else if (packet instanceof PacketSkillsLevels) {
			PacketSkillsLevels p = (PacketSkillsLevels) packet;
			skills = p.skills;
			nextLevelXp = p.nextLevelXp;

			// Skill data only changes the "other" tab, so other categories are not redrawn;
			// updatePageButtons then matches the buttons to the current page and pagesCount.
			if (isVisible() && "other".equals(category)) {
				refresh();
				updatePageButtons();
			}
		}
	}

	@Override
	public void show(int slotSize, int margin) {
		entityViewListener.registerPacketListener(PacketPlayerAttributes.class, this);
		entityViewListener.registerPacketListener(PacketPerks.class, this);

		entityViewListener.registerPacketListener(PacketSkillsLevels.class, this);

		this.slotSize = slotSize;
		this.margin = margin;
		addFrame();
		super.show(slotSize, margin);

		// Until both the perk packet and the attributes packet have arrived, only the frame and
		// paging buttons exist; onReceivePacket calls refresh when they come in.
		if (availablePerks == null || attributes == null)
			return;

		if (category == null)
			category = ClientGS.settings.PERK_CATEGORIES.get(0);

		// one extra tab after the configured categories for the "other" (skills) page
		for (int i = 0; i <= ClientGS.settings.PERK_CATEGORIES.size(); i++) {
			// The loop runs once more than there are categories; the last index names the "other"
			// tab and also picks its frame, and the selected tab uses the highlighted sheet.
			final String perkCategory = (i == ClientGS.settings.PERK_CATEGORIES.size()) ? "other"
					: ClientGS.settings.PERK_CATEGORIES.get(i);
			Button cat = new Button(ctx,
					new TextureInfo(category.equals(perkCategory)
							? OmegaPack.PERK_CATEGORIES_SEL : OmegaPack.PERK_CATEGORIES,
							i),
					true);

			cat.setSize(new V2d((int) (slotSize * 0.6), (int) (slotSize * 0.3)));

			// With slotSize 100, tab 2 lands at (-40, 290) in vertical mode and at (-350, 20) in
			// horizontal mode.
			if (isVertical())
				cat.setPosition(new V2d(-slotSize * 2 + ((slotSize * i) * 0.8), slotSize * 2.9));
			else
				cat.setPosition(new V2d(-slotSize * 3.5, slotSize * 1 - ((slotSize * i) * 0.4)));

			frame.add(cat);

			cat.setOnClickListener(new OnClickListener() {

				@Override
				public boolean onClick() {
					category = perkCategory;
					refresh();
					return true;
				}
			});
		}
		// Only the parameter is scaled, after the tabs are placed, so the content uses the smaller
		// size while the field keeps the full one; 100 becomes 83.
		if (!isVertical())
			slotSize *= 0.83;

		if (category.equals("other")) {
			if (skills != null)
				showSkills();
		} else {
			// Fourteen slots in slot units, indexed by a perk's view id: one on top, three rows of
			// four, one at the bottom.
			List<V2d> positions = Arrays.asList(new V2d(0, slotSize * 2.1),
					new V2d(-slotSize * 1.63, slotSize * 1.03), new V2d(-slotSize * 0.55, slotSize * 1.03),
					new V2d(slotSize * 0.52, slotSize * 1.03), new V2d(slotSize * 1.58, slotSize * 1.03),
					new V2d(-slotSize * 1.63, -slotSize * 0.05), new V2d(-slotSize * 0.55, -slotSize * 0.05),
					new V2d(slotSize * 0.52, -slotSize * 0.05), new V2d(slotSize * 1.58, -slotSize * 0.05),
					new V2d(-slotSize * 1.63, -slotSize * 1.11), new V2d(-slotSize * 0.55, -slotSize * 1.11),
					new V2d(slotSize * 0.52, -slotSize * 1.11), new V2d(slotSize * 1.58, -slotSize * 1.11),
					new V2d(0, -slotSize * 2.17));

			Icon icon = new Icon(ctx, new TextureInfo(
					TexturePack.getTexture("skills_" + category + (isVertical() ? "" : "_h"))), new V2d(0, 0), false);

			// The background's 4.5-slot side is its width in vertical mode and its height in
			// horizontal mode, and the other side follows the 292:340 ratio; with slotSize 83 the
			// horizontal image is about 435 by 373.
			V2d default_size = isVertical() ? new V2d(292, 340) : new V2d(340, 292);
			float icon_aspect = (float) default_size.getY() / (float) default_size.getX();

			if (!isVertical()) {
				float icon_aspect_h = (float) default_size.getX() / (float) default_size.getY();
				icon.getSpriteModel().setRequestedSize(new V2d(icon_aspect_h * (slotSize * 4.5), slotSize * 4.5));
			} else
				icon.getSpriteModel().setRequestedSize(new V2d(slotSize * 4.5, icon_aspect * (slotSize * 4.5)));

			frame.add(icon);

			String perk_category = ctx.getNotificationsManager().getString(category).toLowerCase();
			// The localized name is lowercased and then its first letter is uppercased, so ABC
			// becomes Abc.
			perk_category = perk_category.substring(0, 1).toUpperCase() + perk_category.substring(1);

			// attributes is read at the category's index in PERK_CATEGORIES, so both lists must
			// use the same order.
			TextLabel labelPoints = new TextLabel(ctx,
					new TextInfo(
							perk_category + ": " + attributes.get(ClientGS.settings.PERK_CATEGORIES.indexOf(category)),
							slotSize / (isVertical() ? 4 : 3), ClientGS.settings.DEFAULT_FONT_COLOR,
							ClientGS.settings.DEFAULT_FONT, TextAlign.LEFT),
					isVertical() ? new V2d(-slotSize * 2.3, -slotSize * 2.6) : new V2d(-slotSize * 4.6, -slotSize * 1.8));
			labelPoints.getSpriteModel().setContainsRelativePositioning(true);
			frame.add(labelPoints);
			TextLabel labelPerk = new TextLabel(ctx, new TextInfo(
					ctx.getNotificationsManager().getString("points") + ": " + perkPoints, slotSize / (isVertical() ? 4 : 3),
					ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT, TextAlign.LEFT),
					isVertical() ? new V2d(slotSize * 1.1, -slotSize * 2.6) : new V2d(slotSize * 3, -slotSize * 1.8));
			labelPerk.getSpriteModel().setContainsRelativePositioning(true);
			frame.add(labelPerk);

			// Only perks of the current category are drawn. The view id picks a slot from
			// positions and must lie in 0 to 13, and the perk id picks the sprite frame from the
			// active sheet when the perk is available.
			for (int i : perks.keySet()) {
				final Perk perk = perks.get(i);
				if (perk.getCategory().equals(category)) {
					int position = perk.getViewId();
					int skin = perk.getId();
					Button button = new Button(ctx, new TextureInfo(availablePerks.contains(perk.getId())
							? CommonPack.SKILLS_ACTIVE : CommonPack.SKILLS, skin), true);

					// In horizontal mode a vertical slot (x, y) becomes (-y, x).
					V2d actPosition = positions.get(position);

					// horizontal layout is the vertical one rotated by 90 degrees
					if (!isVertical())
						actPosition = new V2d(-actPosition.getY(), actPosition.getX());
					button.setPosition(actPosition);

					button.setSize(new V2d(slotSize));
					icon.add(button);

					button.setOnClickListener(new OnClickListener() {
						@Override
						public boolean onClick() {
							// The window gets the current lists, the point count and this tab.
							new PerkInfoWindow(ctx, perk, availablePerks, enabledPerks, attributes, entityViewListener,
									perkPoints, PerksContent.this);
							return true;
						}
					});
				}
			}
		}
	}

	private void showSkills() {
		// Skills are listed from index page * skillsPerPage onward, at most skillsPerPage per
		// page: one column in vertical mode, and two columns filled left then right in horizontal
		// mode.
		int skillsPerPage = isVertical() ? 7 : 8;

		// 15 skills at 7 per page give ceil(2.14) - 1 = 2, so pages 0 to 2; with no skills the
		// result is -1, which fling treats as a single page.
		pagesCount = (int) Math.ceil(skills.size() / (float) skillsPerPage) - 1;

		V2d origin = frame.getSpriteModel().getPosition().toV2d();

		Set<Integer> ids = skills.keySet();
		// Page slicing uses the map's key iteration order, so each page shows a consecutive run of
		// that order.
		ArrayList<Integer> keys = new ArrayList<Integer>(ids);
		int xx = 0, x = 0, y = 0;
		for (int j = page * skillsPerPage; j < keys.size(); j++) {
			int i = keys.get(j);
			SkillLevel l = skills.get(i);
			// Vertical rows step 0.8 slot down from origin.y + 2.4 slots. In horizontal mode the
			// left column sits at origin.x - 1.8 slots and the right one at + 1.4 slots.
			V2d position = isVertical()
					? new V2d(origin.getX() - slotSize * 0.4,
							(int) (origin.getY() + slotSize * 2.4 - (slotSize * xx) * 0.8))
					: new V2d(origin.getX() - (slotSize * 0.2) + (slotSize * 1.6) * (x == 0 ? -1 : 1),
							origin.getY() + slotSize * 1.4 - (slotSize * y) * 0.8);
			SimpleProgressBar pb = new SimpleProgressBar(ctx, 100, 3);
			pb.resize(new V2d(slotSize * 1.55,slotSize/10), position);
			// Truncated percentage of the next-level xp: 30 of 120 gives 25; nextLevelXp needs an
			// entry for every skill id.
			pb.setProgress((int) ((l.getXp() / (float) nextLevelXp.get(i)) * 100));
			StringBuilder sb = new StringBuilder();
			sb.append(ctx.getNotificationsManager().getString("skill_" + i) + "\n")
					.append(ctx.getNotificationsManager().getString("level") + ": " + l.getLevel() + " ")
					.append(ctx.getNotificationsManager().getString("xp") + ": " + l.getXp());
			TextInfo info = new TextInfo(sb.toString(), slotSize / 5, 0xff709a52,
					ClientGS.settings.DEFAULT_FONT);

			// The label sits 0.8 slot left of and 0.2 slot from its bar.
			TextLabel label = new TextLabel(ctx, info, V2d.add(position, new V2d(-slotSize * 0.8, - slotSize / 5)));
			add(label);
			add(pb);
			x++;
			xx++;
			// x alternates columns and y moves to the next row after two items, while xx counts
			// every item placed and ends the page at skillsPerPage.
			if (x == 2) {
				y++;
				x = 0;
			}
			if (xx == skillsPerPage)
				break;
		}
	}
}
