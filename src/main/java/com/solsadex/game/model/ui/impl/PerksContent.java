/*
 * Draws the perk tree tab. The constructor registers for PacketPerks and sends a request over TCP.
 * Until the reply arrives, show draws only the frame. onReceivePacket stores the available perks,
 * enabled perks and perk points, clears the widgets and draws again. show lays out six category
 * buttons. For a category index below five it also draws that category's tree image, a title with
 * the attribute value, the point count and one button per perk. Clicking a perk opens a
 * PerkInfoWindow that is given this tab. hide stops listening, while refresh only clears and
 * redraws.
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Backpack;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.Perk;
import com.pelnonor.logic.PerkCategory;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.PacketListener;
import com.solsadex.game.PerkInfoWindow;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PerksContent extends TabContent implements PacketListener {

	private ArrayList<Integer> availablePerks = new ArrayList<Integer>();
	private ArrayList<Integer> enabledPerks = new ArrayList<Integer>();
	private int perkPoints;
	/**
	 * Stays true until the first PacketPerks arrives, and show returns right after the frame while
	 * it is true.
	 */
	private boolean waitingForPacket = true;
	private EntityViewListener entityViewListener;
	/**
	 * Static, so the selected category is shared by all instances and survives closing and
	 * reopening the tab. The buttons can set 0 to 5, but only 0 to 4 have a tree.
	 */
	private static int category = 0;
	/**
	 * Attribute values indexed by category, shown in the title and passed on to PerkInfoWindow.
	 */
	private ArrayList<Integer> attributes;

	public PerksContent(GameContext ctx, EntityViewListener entityViewListener, Backpack backpack) {
		super(ctx);
		this.entityViewListener = entityViewListener;
		attributes = backpack.getAtributes();
		// The listener is registered before the request is sent, so the reply can be routed to
		// this tab.
		entityViewListener.registerPacketListener(MMONetwork.PacketPerks.class, this);
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketPerks());
	}
	
	@Override
	public void hide() {
		super.hide();
		entityViewListener.unregisterPacketListener(MMONetwork.PacketPerks.class);
	}

	/** Rebuilds as onReceivePacket does, so the server's answer to Learn still reaches the tab. */
	@Override
	public void refresh() {
		super.hide();
		show(slotSize, margin);
	}

	@Override
	public boolean onReceivePacket(Object object) {
		// Any object is acknowledged with true, but only PerksPackets change state.
		if (object instanceof MMONetwork.PacketPerks) {
			MMONetwork.PacketPerks packet = (MMONetwork.PacketPerks) object;
			availablePerks = packet.perks;
			enabledPerks = packet.enabledPerks;
			perkPoints = packet.perkPoints;
			waitingForPacket = false;
			// super.hide clears the widgets without unregistering the listener, and show then
			// rebuilds from the stored slotSize and margin.
			super.hide();
			show(slotSize, margin);
		}

		return true;
	}

	@Override
	public void show(int slotSize, int margin) {

		this.slotSize = slotSize;
		this.margin = margin;

		addFrame();
		super.show(slotSize, margin);

		if (waitingForPacket)
			return;

		// Column offsets (xx, xxx) and row offsets (yy, yyy), in units of pp, for the perk slot
		// grid below.
		double xx = 0.52;
		double xxx = 1.58;
		double yy = 1.03;
		double yyy = 2.10;

		final int hh = 1;
		// Vertical screens place the buttons in a row 2.9 slots up, spaced 0.8 slots apart.
		// Horizontal screens stack them at x = -3.5 slots, 0.4 slots apart. For example, with
		// slotSize 64 and c = 2 in vertical mode the button sits at (-25.6, 185.6).
		for (int i = 0; i < 6; i++) {

			final int c = i;

			final Button categoryButton = new Button(ctx, new TextureInfo(
					OmegaPack.PERK_CATEGORIES, category == c ? c + 8 : c), true);
			categoryButton.setSize(new V2d((int) (slotSize * 0.6),
					(int) (slotSize * 0.3)));

			if (isVertical()) {
				categoryButton.setPosition(new V2d(-slotSize * 2.0 + c * slotSize
						* 0.8, slotSize * 2.9));
			} else {
				categoryButton.setPosition(new V2d(-slotSize * 3.5, slotSize
						* (1.0 * hh) - slotSize * hh * c * 0.4));
			}

			frame.add(categoryButton);

			categoryButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// This c shadows the loop's c and is read back from the texture, so clicking
					// the already selected button does nothing.
					int c = categoryButton.getSpriteModel().getTextureInfo()
							.getPosition();
					// selected category buttons use texture positions offset by 8
					if (c < 8) {
						category = c;
						refresh();
					}
					return true;
				}

			});
		}

		// Grid unit: the full slot size on vertical screens and 83% of it on horizontal ones, so
		// 64 becomes 53.
		int pp = slotSize;

		if (isVertical() == false)
			pp = (int) (pp * 0.83);

		Pack treePack;
		Pack[] perksPacks;

		if (isVertical()) {
			perksPacks = new Pack[] { OmegaPack.SKILLS_STRENGTH,
					OmegaPack.SKILLS_AGILITY, OmegaPack.SKILLS_ENDURANCE,
					OmegaPack.SKILLS_PERCEPTION,
					OmegaPack.SKILLS_INTELLIGENCE, };
		} else {
			perksPacks = new Pack[] { OmegaPack.SKILLS_STRENGTH_H,
					OmegaPack.SKILLS_AGILITY_H, OmegaPack.SKILLS_ENDURANCE_H,
					OmegaPack.SKILLS_PERCEPTION_H,
					OmegaPack.SKILLS_INTELLIGENCE_H, };
		}

		// Fourteen slots indexed by a perk's viewId, in vertical layout. One slot at the top,
		// three rows of four, then one at the bottom. viewId must therefore be 0 to 13.
		List<V2d> positions = Arrays.asList(new V2d[] {
				new V2d(0, pp * yyy),
				new V2d(-pp * xxx, pp * yy),
				new V2d(-pp * xx, pp * yy),
				new V2d(pp * xx, pp * yy),
				new V2d(pp * xxx, pp * yy),

				new V2d(-pp * xxx, -pp * 0.05),
				new V2d(-pp * xx, -pp * 0.05),
				new V2d(pp * xx, -pp * 0.05),
				new V2d(pp * xxx, -pp * 0.05),

				new V2d(-pp * xxx, -pp * 1.11),
				new V2d(-pp * xx, -pp * 1.11),
				new V2d(pp * xx, -pp * 1.11),
				new V2d(pp * xxx, -pp * 1.11),

				new V2d(0, -pp * 2.17),

		});

		// Category 5 has no tree pack, so for it only the frame and the category buttons are
		// drawn.
		if(category < perksPacks.length){
			treePack = perksPacks[category];
			
			Icon perksTree = new Icon(ctx, new TextureInfo(treePack), new V2d(0, 0), false);
			V2d orgSize = perksTree.getSpriteModel().getSize();
			// On vertical screens the tree is 4.5 pp wide and its height follows the aspect ratio.
			// On horizontal screens the tree is 4.5 pp high and its width is scaled instead.
			float ratio = (float) orgSize.getY() / orgSize.getX();
	
			if(isVertical() == false){
				ratio = (float)orgSize.getX() / orgSize.getY();
				perksTree.getSpriteModel().setRequestedSize(new V2d(pp * 4.5 * ratio, pp * 4.5));
			} else {
				perksTree.getSpriteModel().setRequestedSize(new V2d(pp * 4.5,  pp * 4.5 * ratio));
			}
			
			frame.add(perksTree);
	
			// The category index is used as a PerkCategory ordinal, and the localized name is
			// capitalized. substring(0, 1) requires that name to be non-empty.
			String categoryName = PerkCategory.values()[category].name().toLowerCase();
			String categoryTitle = ctx.getNotificationsManager().getString(categoryName).toLowerCase();
			categoryTitle = categoryTitle.substring(0, 1).toUpperCase() + categoryTitle.substring(1);
			 
			// attributes must hold one entry per category index.
			TextLabel perkLevel = new TextLabel(ctx, new TextInfo(categoryTitle + ": " + attributes.get(category) , pp / (isVertical() ? 4 : 3) , LogicGS.getDefaultFontColor() , LogicGS.getDefaultFont(), TextAlign.LEFT), isVertical() ?  new V2d(-2.3 * pp , -pp * 2.6) : new  V2d(-4.6 * pp , -pp * 1.8));
			perkLevel.getSpriteModel().setContainsRelativePositioning(true);
			frame.add(perkLevel);
			TextLabel  perkPointsLabel = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString("points") + ": " + perkPoints , pp / (isVertical() ? 4 : 3) , LogicGS.getDefaultFontColor() , LogicGS.getDefaultFont(), TextAlign.LEFT), isVertical() ? new V2d(1.1 * pp ,  -pp * 2.6 ) : new  V2d(3.0 * pp , -pp * 1.8));
			perkPointsLabel.getSpriteModel().setContainsRelativePositioning(true);
			frame.add(perkPointsLabel);
			
			
	
			// Every known perk is visited and filtered by the selected category.
			for (int i : entityViewListener.getPerks().keySet()) {
				
				final Perk perk = entityViewListener.getPerks().get(i);
	
				if (perk.getCategory() == category) {
					
					int viewId = perk.getViewId();
					// Each block of 16 perk ids takes 32 texture slots: the first 16 for perks
					// that are not available and the next 16 for available ones. Id 21 gives 1*32
					// + 5 = 37, or 53 if available.
					int tt = (perk.getId() / 16) * 16 * 2 + perk.getId() % 16;
					
					if(availablePerks.contains(perk.getId())){
						tt += 16;
					}
					
					Button skillButton = new Button(ctx, new TextureInfo(
							SpecificPack.SKILLS, tt), true);
					V2d pos = positions.get(viewId);
					
					if(!isVertical()){
						// Horizontal layout turns the vertical grid by 90 degrees, mapping (x, y)
						// to (-y, x).
						pos = new V2d(-pos.getY(), pos.getX());
					}
					
					skillButton.setPosition(pos);
					skillButton.setSize(new V2d(pp));
					// Added to the tree icon, not the frame, so the positions are relative to the
					// tree.
					perksTree.add(skillButton);
					
					skillButton.setOnClickListener(new OnClickListener() {
						@Override
						public boolean onClick() {
							// Passes the current lists and points, plus this tab so the window can
							// trigger refresh.
							new PerkInfoWindow(ctx, perk, availablePerks, enabledPerks, attributes, entityViewListener, perkPoints , PerksContent.this);
							return true;
						}
					});
				}
			}
		}
	}
}
