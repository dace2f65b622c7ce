/*
 * Builds a perk detail popup on the popup layer entirely within the constructor. The popup holds a
 * full-screen shadow, a frame with the perk's name, required category level, description and skill
 * icon, and a close button that clears the layer. Learned non-passive perks also get a toolbox
 * toggle that flips its icon, sends an enable-perk packet and edits the caller's enabledPerks
 * list. A learn button appears when prerequisites, attribute level, perk points and implementation
 * all allow. It adds the perk to availablePerks, refreshes the parent tab, sends a learn packet
 * and closes the popup.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerkCategory;
import com.pelnonor.logic.PerkType;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.TabContent;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

/**
 * Holds no fields; the click listeners capture the constructor arguments, so the caller's lists
 * are mutated directly.
 */
public class PerkInfoWindow {
	
	public PerkInfoWindow(final GameContext ctx, final Perk perk, final ArrayList<Integer> availablePerks, 
			final ArrayList<Integer> enabledPerks, final ArrayList<Integer> atributes, 
			final EntityViewListener entityViewListener, final int perkPoints, 
			final TabContent parent) {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		final int iconSize = UIHelper.getIconSize().getX();
		// Window centre is the screen centre shifted by half an icon in y; the learn and close
		// buttons are placed in absolute coordinates from it.
		final V2d position = new V2d(
				screenSize.getX() / 2,
				screenSize.getY() / 2 + UIHelper.getIconSize().getX() / 2);
		
		Icon shadow = new Icon(ctx, 
				new TextureInfo(RpgPack.UI_CONTROLLS, 11), 
				V2d.div(screenSize, 2), V2d.add(screenSize,  4), false);
		Icon itemFrame = new Icon(ctx, 
				new TextureInfo(RpgPack.UNIT_FRAME), 
				position, false);
		final V2d frameSize = new V2d(iconSize * 6, iconSize * 6);
		itemFrame.getSpriteModel().setRequestedSize(frameSize);

		// Names longer than 16 characters use 0.4 of an icon as font size instead of 0.5.
		TextLabel label = new TextLabel(ctx, 
				new TextInfo(perk.getName(), (int) (iconSize * (perk.getName().length() > 16 ? 0.4 : 0.5)), 
						LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.CENTER),
				new V2d(0, iconSize * 3));
		label.getSpriteModel().setContainsRelativePositioning(true);
		itemFrame.add(label);
		// The category number indexes PerkCategory.values(), so a value outside the enum range
		// throws ArrayIndexOutOfBoundsException; the lower-cased constant name is used as a string
		// key.
		String categoryName = PerkCategory.values()[perk.getCategory()].name().toLowerCase();
		TextInfo ti = new TextInfo(ctx.getNotificationsManager().getString("needed") + "\n" + 
				ctx.getNotificationsManager().getString(categoryName).toLowerCase() +
				": " + perk.getLevel(), iconSize / 3, 
				LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont(), TextAlign.CENTER);
		ti.setSpaceBetweenLines(0.8f);
		TextLabel perkLevel = new TextLabel(ctx, ti, new V2d(iconSize, iconSize * 2.2));
		perkLevel.getSpriteModel().setContainsRelativePositioning(true);
		itemFrame.add(perkLevel);
		boolean implemented = perk.isImplemented();
		String descTxt = perk.getDescription();
		// Unimplemented perks show the "not_implemented" text in place of their description, and
		// the implemented check below also hides their learn button.
		if (!implemented) {
			descTxt = ctx.getNotificationsManager().getString("not_implemented");
		}
		
		String desc = LogicHelper.wrapText(ctx, 32, descTxt);
		TextLabel description = new TextLabel(ctx, 
				new TextInfo(desc, iconSize / 3, 
						LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont(), TextAlign.CENTER),
						new V2d(0, iconSize * 0.4));
		description.getSpriteModel().setContainsRelativePositioning(true);
		itemFrame.add(description);
		
		// skill textures come in rows of 16, each row followed by its learned variant
		int textureNumber = ((perk.getId() / 16) * 16 * 2) + perk.getId() % 16;
		if (availablePerks.contains(perk.getId())) {
			textureNumber += 16;
		}
		Icon perkIcon = new Icon(ctx, 
				new TextureInfo(SpecificPack.SKILLS, textureNumber),
				new V2d(-iconSize * 1.6, iconSize * 1.4), false);
		perkIcon.getSpriteModel().setRequestedSize(new V2d(iconSize * 2));
		itemFrame.add(perkIcon);
		
		// Absolute position for the learn button, one icon right of and above the window centre.
		final V2d buttonPos = new V2d(position.getX() + iconSize, 
				(int) (position.getY() + iconSize * 1.0));
		if (availablePerks.contains(perk.getId()) && perk.getType() != PerkType.PASSIVE) {
			String t = ctx.getNotificationsManager().getString("show_in_toolbox");
			t = LogicHelper.wrapText(ctx, 18, t);
			TextInfo ti1 = new TextInfo(t, iconSize / 3, 
					LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont(), TextAlign.LEFT);
			ti1.setSpaceBetweenLines(0.8f);
			TextLabel enableLabel = new TextLabel(ctx, ti1, 
					new V2d(0, iconSize * 1.4));
			enableLabel.getSpriteModel().setContainsRelativePositioning(true);
			itemFrame.add(enableLabel);
			// Used only for the initial icon, texture 0 for enabled and 2 for disabled; the
			// listener re-reads the list because each click changes it.
			final boolean enabledPerk = enabledPerks.contains(perk.getId());
			final Button enableButton = new Button(ctx, new TextureInfo(RpgPack.UI_ICONS, 
					enabledPerk ? 0 : 2), 
					new V2d(iconSize * -0.4, iconSize * 0.9), false);
			enableButton.getSpriteModel().setContainsRelativePositioning(true);
			enableButton.getSpriteModel().setRequestedSize(new V2d(iconSize));
			itemFrame.add(enableButton);
			enableButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// Flips the icon to the opposite state, sends the packet, then updates the
					// local list to match.
					boolean enabledPerk = enabledPerks.contains(perk.getId());
					enableButton.getSpriteModel().setTextureInfo(new TextureInfo(RpgPack.UI_ICONS,
							enabledPerk ? 2 : 0));
					entityViewListener.getClient().sendTCP(new MMONetwork
							.PacketEnablePerk(perk.getId()));
					if (enabledPerk) {
						// Boxing makes this call remove(Object), which removes the perk id by
						// value; an int argument would remove by position.
						enabledPerks.remove(new Integer(perk.getId()));
					} else {
						enabledPerks.add(perk.getId());
					}
					return true;
				}
			});
		}

		final V2d rightTop = new V2d((int) (position.getX() + 2.6 * iconSize), 
				(int) (position.getY() + 2.6 * iconSize));
		Button closeButton = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 12), rightTop);
		closeButton.setSize(new V2d((int) (iconSize * 0.6)));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// Clearing the layer removes everything on it, including the shadow, frame and any
				// learn button.
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});

		ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemFrame);
		ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);

		// A first parent id of -1 means no prerequisites; otherwise every listed parent must
		// already be learned. An empty parent list would make get(0) throw.
		if (perk.getParentId().get(0) == -1 || availablePerks.containsAll(perk.getParentId())) {
			
			// The attribute list is indexed by the perk's category, like the category name above.
			final int lvl = atributes.get(perk.getCategory());
			L.d(this, "perk lvl = " + perk.getLevel() + " attribute lvl = " + lvl + 
					" perk points=" + perkPoints);
			for (int i = 0; i < availablePerks.size(); i++) {
				L.d(this, "avail perk=" + availablePerks.get(i));
			}
			for (int i = 0; i < enabledPerks.size(); i++) {
				L.d(this, "enabl perk=" + enabledPerks.get(i));
			}
			// Example: a perk needing level 3 with attribute level 4, 1 perk point, implemented
			// and not yet learned shows the learn button; any single failing condition hides it.
			if (perk.getLevel() <= lvl && perkPoints > 0 && implemented
					&& !availablePerks.contains(perk.getId())) {
				String buttonText = "learn";
				Button buttonOk = new TextButton(ctx, 
						new TextureInfo(RpgPack.TEXT_BUTTONS, 0), 
						new TextInfo(ctx.getNotificationsManager().getString(buttonText), 
								iconSize / 3, 0xff000000, LogicGS.getDefaultBoldFont()));
				buttonOk.setPosition(buttonPos);
				buttonOk.getSpriteModel().setRequestedSize(new V2d(iconSize * 2, iconSize * 0.7));
				ctx.getLayerManager().getPopupLayer().addPlayable(buttonOk);
				buttonOk.setOnClickListener(new OnClickListener() {
					@Override
					public boolean onClick() {
						// The perk is added locally before parent.refresh() so the tab redraws it
						// as learned without waiting for a server reply.
						availablePerks.add(perk.getId());
						parent.refresh();
						entityViewListener.getClient().sendTCP(new MMONetwork
								.PacketLearnPerk(perk.getId()));
						ctx.getLayerManager().getPopupLayer().clear();
						return true;
					}
				});
			}
		}
	}
}
