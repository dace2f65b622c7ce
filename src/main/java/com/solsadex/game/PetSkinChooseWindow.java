/*
 * Shows the available pet skins as a paged grid of buttons inside a tab content. show builds the
 * background frame, places the page buttons and creates one framed skin button per skin on the
 * current page. Clicking a skin sends an info request carrying the negated skin id. The visible
 * flag makes onWindowOpened fire only on the first show call, and close hides the content and
 * reports the closing.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.UnitStateDefinitions;
import com.solsadex.game.model.entities.Unit;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.impl.PageTabContent;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class PetSkinChooseWindow extends PageTabContent {
	private boolean visible = false;
	private GameContext ctx;
	private UIWindowListener uiWindowListener;
	private ArrayList<Integer> availableSkinIds;
	private EntityViewListener entityViewListener;

	public PetSkinChooseWindow(final GameContext ctx, UIWindowListener uiWindowListener,
							   final ArrayList<Integer> availableSkinIds, final EntityViewListener entityViewListener) {
		// The prev and next page buttons use arrow textures when LogicGS.isAlphaOrOmega() is true
		// and control textures otherwise.
		super(ctx, new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 1) :
						new TextureInfo(RpgPack.UI_CONTROLLS, 4)),
				new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 3) :
						new TextureInfo(RpgPack.UI_CONTROLLS, 5)));
		this.ctx = ctx;
		this.uiWindowListener = uiWindowListener;
		this.availableSkinIds = availableSkinIds;
		this.entityViewListener = entityViewListener;
	}

	public void close() {
		hide();
		uiWindowListener.onWindowClosed();
	}

	@Override
	public void show(int slotSize, int margin) {
		if (!visible) {
			visible = true;
			uiWindowListener.onWindowOpened();
		}

		// The passed slotSize and margin are replaced by the icon size and 0 before super.show
		// runs.
		this.slotSize = UIHelper.getIconSize().getX();
		this.margin = 0;
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		V2d center = V2d.div(screenSize, 2);

		boolean vertical = false;
		if (screenSize.getX() < screenSize.getY()) {
			vertical = true;
		}


		// A new frame is created and added on every show call, centred and sized from the screen
		// size.
		frame = new Icon(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.UI_CONTROLLS, 11) :
				new TextureInfo(RpgPack.BACKPACK),
				center, V2d.add(screenSize, 4), false);
		add(frame);
		int iconSize = UIHelper.getIconSize().getX();
		// In the alpha/omega layout the doubled iconSize drives grid spacing and button placement,
		// while slotSize stays at one icon.
		if (LogicGS.isAlphaOrOmega()) {
			iconSize *= 2;
		}
		super.show(this.slotSize, this.margin);

		int visibleCount;
		if (vertical) {
			visibleCount = 42;
		} else {
			visibleCount = 32;
		}

		// pagesCount is the last page index: 70 skins in landscape give ceil(70/32) - 1 = 2, so
		// pages 0 to 2; an empty list gives -1.
		pagesCount = (int) (Math.ceil(availableSkinIds.size() / (float) visibleCount) - 1f);
		updatePageButtons();
		// The page buttons sit 2.5 icons in from each side in landscape and one icon in portrait,
		// half an icon below the screen height.
		if (screenSize.getX() > screenSize.getY()) {
			nextButton.setPosition(new V2d(screenSize.getX() - 2.5 * iconSize, screenSize.getY() - iconSize / 2));
			prevButton.setPosition(new V2d(2.5 * iconSize, screenSize.getY() - iconSize / 2));
		} else {
			nextButton.setPosition(new V2d(screenSize.getX() - iconSize, screenSize.getY() - iconSize / 2));
			prevButton.setPosition(new V2d(iconSize, screenSize.getY() - iconSize / 2));
		}
		prevButton.setSize(new V2d(iconSize / 2));
		nextButton.setSize(new V2d(iconSize / 2));

		int row = 0;
		int col = 0;
		int j = 0;
		// Starts at the first skin of the current page; j caps the loop at one page of entries.
		for (int i = page * visibleCount; i < availableSkinIds.size(); i++) {
			final int skinId = availableSkinIds.get(i);
			j++;
			if (j > (vertical ? 42 : 32)) {
				break;
			}
			// A clone of the entity returned for skinId, cast to Unit; it supplies the stopped,
			// south-west facing texture for the icon.
			final Unit entity = ((Unit) (entityViewListener.getEntity(skinId)).clone());
			final Button skinButton;
			final Icon skin;
			V2d pos;
			if (LogicGS.isAlphaOrOmega()) {
				// The alpha/omega grid has 3 columns in portrait and 5 in landscape at 1.04 icon
				// spacing; in landscape, column 2 lands at centre - 2.07 + 2.08 icons, which is
				// almost exactly the centre.
				if (col == (vertical ? 3 : 5)) {
					row++;
					col = 0;
				}
				pos = new V2d(center.getX() - (vertical ? 1.04 : 2.07) * iconSize +
						1.04d * iconSize * col,
						(int) (screenSize.getY() -
								iconSize * 0.8 - 1.04d * iconSize * row));
				skinButton = new Button(ctx, new TextureInfo(RpgPack.FRAMES),
						pos);
				skin = new Icon(ctx, entity.getTextureInfo(UnitStateDefinitions.STOP, Direction.SW),
						V2d.V0, false);
				skinButton.setSize(UIHelper.getScaledIconSize(2d));
				skin.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(3d));
			} else {
				// The other layout has 6 or 8 columns at one icon spacing; in landscape column 0
				// starts 3.5 icons left of centre, so the 8 columns span -3.5 to +3.5.
				if (col == (vertical ? 6 : 8)) {
					row++;
					col = 0;
				}
				pos = new V2d(center.getX() - (vertical ? 2.5 : 3.5) * iconSize +
						iconSize * col,
						(int) (screenSize.getY() - iconSize * 1.5 - iconSize * row));
				skinButton = new Button(ctx, new TextureInfo(RpgPack.ITEM_FRAME),
						pos);
				skin = new Icon(ctx, entity.getTextureInfo(UnitStateDefinitions.STOP, Direction.SW), V2d.V0, false);
				skinButton.setSize(UIHelper.getScaledIconSize(1d));
				skin.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1d));
			}

			// The skin icon was created at V2d.V0 and is placed relative to the button it is added
			// to.
			skinButton.add(skin);

			add(skinButton);
			skinButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketGetInfoV2(-skinId));
					return true;
				}
			});
			// The row wrap is checked at the start of the next iteration, so a row only advances
			// when another skin actually follows.
			col++;
		}
	}
}
