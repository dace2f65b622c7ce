/*
 * Builds a modal building popup on the popup layer from a server building-info packet: an overlay,
 * a frame, a health bar, the name, damage, price, upgrade resource costs and a close button. All
 * positions and sizes derive from the icon width, so the layout scales with it. Both close and the
 * action button clear the whole popup layer. When life is 0 or the upgrade flag is set, an extra
 * button either lets the player choose a position for the building or sends an upgrade packet.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.GoldCounter;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.ProgressBar;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.pelnonor.logic.SpecialItems;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.Number;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class BuildingInfoWindow {

	public BuildingInfoWindow(final GameContext ctx, ItemManager itemManager, final MMONetwork.PacketBuildingInfoV3 buildingInfo, final EntityViewListener entityViewListener) {
		V2d screen = ctx.getLayerManager().getScreenSize();
		// auto, the icon width, is the layout unit. The resource icon is one unit by half a unit,
		// and the centre is shifted half a unit from screen centre on the y axis.
		int auto = UIHelper.getIconSize().getX();
		V2d resourceIconSize = new V2d(UIHelper.getIconSize().getX(), (int) (UIHelper.getIconSize().getX() * 0.5));
		V2d center = new V2d(screen.getX() / 2, screen.getY() / 2 + UIHelper.getIconSize().getX() / 2);

		Icon overlay = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), V2d.div(screen, 2), V2d.add(screen, 4), false);
		Icon frame = new Icon(ctx, new TextureInfo(LogicGS.isAlphaOrOmega() ? OmegaPack.FRAME : RpgPack.FRAME, 0), center, false);

		// The frame is six units by four and a half; with a 100-pixel icon it is 600 by 450.
		V2d frameSize = new V2d(auto * 6, (int) (auto * 4.5));
		frame.getSpriteModel().setRequestedSize(frameSize);

		ProgressBar hp = new ProgressBar(ctx, (int) (auto * 0.6), new V2d(center.getX(), (int) (center.getY() + auto * 1.7)), "bar");
		// Life 0 shows a full bar with only the maximum, so no ratio is taken. Otherwise the
		// percentage is life*100/maxLife, truncated: 30 of 120 gives 25.
		if (buildingInfo.life == 0) {
			hp.setProgress(100, "hp " + LogicHelper.roundValue(buildingInfo.maxLife));
		} else {
			hp.setProgress((int) (buildingInfo.life * 100.0 / buildingInfo.maxLife), "hp " + LogicHelper.roundValue(buildingInfo.life) + "/" + LogicHelper.roundValue(buildingInfo.maxLife));
		}

		Icon damage = new Icon(ctx, new TextureInfo(RpgPack.FACTORS, 1), V2d.V0, false);
		final TextLabel name = new TextLabel(ctx, new TextInfo(buildingInfo.description, (int) (auto / 2.8), -1, null, TextAlign.CENTER), V2d.V0);
		Number damageNumber = new Number(ctx, new V2d((int) (auto / 1.5), 0), buildingInfo.damage, FontType.BLACK, auto / 2, TextAlign.LEFT);
		Number armorNumber = new Number(ctx, new V2d((int) (auto / 1.5), 0), buildingInfo.armor, FontType.BLACK, auto / 2, TextAlign.LEFT);
		Number planksNumber = new Number(ctx, new V2d((int) (auto / 1.5), 0), buildingInfo.upgradePlanks, FontType.BLACK, auto / 2, TextAlign.LEFT);
		Number stonesNumber = new Number(ctx, new V2d((int) (auto / 1.5), 0), buildingInfo.upgradeStones, FontType.BLACK, auto / 2, TextAlign.LEFT);

		damage.add(damageNumber);

		GoldCounter goldNumber = new GoldCounter(ctx, buildingInfo.price, auto, false, FontType.BLACK);

		// The close button sits 2.4 units right of centre, on the same y as the health bar.
		V2d closeButtonPosition = new V2d((int) (center.getX() + auto * 2.4), (int) (center.getY() + auto * 1.7));
		Button close = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 11), closeButtonPosition);
		close.setSize(new V2d((int) (auto * 0.7)));

		close.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});

		// Plank and stone items are created to show their icons, and each gets its required
		// upgrade count attached as a child number.
		Item i1 = itemManager.createItemById(SpecialItems.PLANK.id);
		final ItemView plankItemView = new ItemView(ctx, i1, false);
		plankItemView.getSpriteModel().setRequestedSize(UIHelper.getIconSize());

		Item i2 = itemManager.createItemById(SpecialItems.STONE.id);
		final ItemView stoneItemView = new ItemView(ctx, i2, false);
		stoneItemView.getSpriteModel().setRequestedSize(UIHelper.getIconSize());

		plankItemView.getContainedPlayables().add(planksNumber);
		stoneItemView.getContainedPlayables().add(stonesNumber);

		damage.getSpriteModel().setRequestedSize(resourceIconSize);

		goldNumber.setPosition(new V2d(center.getX() - auto * 2, center.getY() + auto / 3));
		plankItemView.setPosition(new V2d(center.getX() + auto, center.getY() + auto));
		stoneItemView.setPosition(new V2d(center.getX() + auto, center.getY() + auto / 3));
		damage.setPosition(new V2d(center.getX() - auto * 2, center.getY() + auto));
		name.getSpriteModel().setPosition(new V2d(center.getX(), (int) (center.getY() - auto * 0.1)));

		ctx.getLayerManager().getPopupLayer().addPlayable(overlay);
		ctx.getLayerManager().getPopupLayer().addPlayable(frame);
		ctx.getLayerManager().getPopupLayer().addPlayable(hp);

		ctx.getLayerManager().getPopupLayer().addPlayable(goldNumber);
		ctx.getLayerManager().getPopupLayer().addPlayable(damage);
		ctx.getLayerManager().getPopupLayer().addPlayable(close);
		ctx.getLayerManager().getPopupLayer().addPlayable(name);

		// Resource costs are shown only when at least one upgrade amount is positive.
		if (buildingInfo.upgradePlanks > 0 || buildingInfo.upgradeStones > 0) {
			ctx.getLayerManager().getPopupLayer().addPlayable(plankItemView);
			ctx.getLayerManager().getPopupLayer().addPlayable(stoneItemView);
		}

		if (buildingInfo.life == 0 || buildingInfo.upgrade) {
			V2d okButtonPosition = new V2d(center.getX(), (int) (center.getY() - auto * 2.7));
			Button ok = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, 2), okButtonPosition);
			ok.setSize(UIHelper.getIconSize());
			ctx.getLayerManager().getPopupLayer().addPlayable(ok);

			ok.setOnClickListener(new OnClickListener() {

				@Override
				public boolean onClick() {
					ctx.getLayerManager().getPopupLayer().clear();

					// The life test is repeated here. An unbuilt building asks the listener to
					// pick a position for its type id. An existing one is upgraded by its
					// uniqueId, not its id.
					if (buildingInfo.life == 0) {
						entityViewListener.onChooseBuildingPosition(buildingInfo.id);
					} else {
						entityViewListener.getClient().sendTCP(new MMONetwork.PacketClanBuildingUpgradeV2(buildingInfo.uniqueId));
					}

					return true;
				}
			});
		}
	}
}
