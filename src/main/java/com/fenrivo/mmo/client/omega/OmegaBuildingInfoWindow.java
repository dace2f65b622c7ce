/*
 * Builds a building-info popup on the popup layer from a fixed-order integer list. The popup shows
 * a health bar and health text, the price, the name with its level, a wrapped description, a grid
 * of item slots with their prices, a close button and, when applicable, a build or upgrade button.
 * All work happens in the constructor, and the instance keeps no state. Every element is placed
 * relative to the screen centre in multiples of the icon size. Both buttons clear the whole popup
 * layer, which dismisses every element added here.
 */
package com.fenrivo.mmo.client.omega;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.client.ui.SimpleProgressBar;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

public class OmegaBuildingInfoWindow {

	public OmegaBuildingInfoWindow(final GameContext ctx, final EntityViewListener entityViewListener, String name, String description, final ArrayList<Integer> data, HashMap<Integer, Integer> items, ClientItemManager im) {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		int cellSize = UIHelper.getIconSize().getX();
		int centerX = screenSize.getX() / 2;
		int centerY = screenSize.getY() / 2;
		V2d centerV2d = new V2d(centerX, centerY);

		TextureInfo transparentRectangleInfo = new TextureInfo(CommonPack.UI_CONTROLLS, 7);
		V2d backgroundStart = V2d.div(screenSize, 2);
		V2d backgroundSize = V2d.add(screenSize, 4);
		Icon backgroundIcon = new Icon(ctx, transparentRectangleInfo, backgroundStart, backgroundSize, false);

		TextureInfo unitNotifierInfo = new TextureInfo(CommonPack.UNIT_FRAME);
		Icon unitIcon = new Icon(ctx, unitNotifierInfo, centerV2d, false);
		// The frame is 6.5 by 7 cells, and the other elements sit within about 3.3 cells of the
		// centre, so they fall inside it.
		V2d unitIconSize = new V2d(cellSize * 6.5, cellSize * 7);
		unitIcon.getSpriteModel().setRequestedSize(unitIconSize);

		final SimpleProgressBar healthBar = new SimpleProgressBar(ctx);
		V2d healthBarSize = new V2d(cellSize * 4, cellSize * 0.4);
		healthBar.resize(healthBarSize, new V2d(centerV2d.getX(), (int) (centerV2d.getY() + cellSize * 2.4)));

		// The data list is read by position: 0 is the building id, 1 the unique key, 2 the health,
		// 3 the max health, 4 the level, 5 the price and 6 the upgrade flag. A list with fewer
		// than seven entries throws IndexOutOfBoundsException here.
		final int buildingUId = data.get(0);
		final int uniqueKey = data.get(1);
		final int health = data.get(2);
		final int maxHealth = data.get(3);
		int level = data.get(4);
		int price = data.get(5);
		int upgrade = data.get(6);
		String hpRes = "";
		// a health of 0 means the building is not built yet
		if (health == 0) {
			// An unbuilt building shows a full bar and only its max health, with no "current/max"
			// pair.
			healthBar.setProgress(100);
			hpRes = ctx.getNotificationsManager().getString("hp") + ": " + ClientHelper.roundValue(maxHealth);
		} else {
			// Multiplying by 100.0 first keeps the division in double. For example, health 30 and
			// maxHealth 120 give 25, where integer division would give 0.
			healthBar.setProgress((int) (100.0 * health / maxHealth));
			hpRes = ctx.getNotificationsManager().getString("hp") + ": " + ClientHelper.roundValue(health) + "/" + ClientHelper.roundValue(maxHealth);
		}
		TextInfo healthTextInfo = new TextInfo(hpRes, cellSize / 3, 0xffe1232d, ClientGS.settings.DEFAULT_FONT, TextAlign.LEFT);
		TextLabel healthTextLabel = new TextLabel(ctx, healthTextInfo, new V2d(centerV2d.getX() - cellSize * 2, centerV2d.getY() + cellSize * 2.1));

		TextInfo goldTextInfo = new TextInfo(price + " \u00a9", cellSize / 3, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT, TextAlign.RIGHT);
		TextLabel goldTextLabel = new TextLabel(ctx, goldTextInfo, new V2d(centerV2d.getX() + cellSize * 2, centerV2d.getY() + cellSize * 2.1));

		// The level is appended only above 1, giving for example "name(3)", while level 1 or lower
		// shows the bare name.
		TextInfo unitNameTextInfo = new TextInfo(level > 1 ? name + "(" + level + ")" : name, cellSize / 2, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER);
		TextLabel unitNameTextLabel = new TextLabel(ctx, unitNameTextInfo, ConstantV2d.V0);

		description = ClientHelper.wrapText(34, description);

		TextInfo unitDescriptionInfo = new TextInfo(description, cellSize / 3, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
		unitDescriptionInfo.setSpaceBetweenLines(-0.2f);
		TextLabel descriptionLabel = new TextLabel(ctx, unitDescriptionInfo, ConstantV2d.V0);

		new ArrayList<>();
		int rowI = 0;
		int arrowButtonX = (int) (centerV2d.getX() + cellSize * 2.8);
		int arrowButtonY = (int) (centerV2d.getY() + cellSize * 3.0);
		V2d arrowButtonPosition = new V2d(arrowButtonX, arrowButtonY);
		TextureInfo closeWindow = new TextureInfo(CommonPack.ARROWS, 12);
		final Button closeButton = new Button(ctx, closeWindow, arrowButtonPosition);
		closeButton.setSize(new V2d((int) (cellSize * 0.6)));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// Clearing the layer removes every playable added by this constructor, including
				// the background and item slots.
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});

		TextureInfo itemSectorBackgroundTextureInfo = new TextureInfo(CommonPack.ARROWS, 13);
		Icon itemsBackground = new Icon(ctx, itemSectorBackgroundTextureInfo, ConstantV2d.V0, false);
		itemsBackground.getSpriteModel().setRequestedSize(new V2d(cellSize * 5, cellSize / 8));

		// The name, description and item background labels are created at V0 and moved here, once
		// the cell offsets are known.
		unitNameTextLabel.getSpriteModel().setPosition(new V2d(centerV2d.getX(), (int) (centerV2d.getY() + cellSize * 3.3)));

		descriptionLabel.getSpriteModel().setPosition(new V2d(centerV2d.getX() - cellSize * 2.8, (int) (centerV2d.getY() + cellSize * 1.6)));

		itemsBackground.getSpriteModel().setPosition(new V2d(centerV2d.getX(), (int) (centerV2d.getY() + cellSize * -1.75)));

		ctx.getLayerManager().getPopupLayer().addPlayable(backgroundIcon);
		ctx.getLayerManager().getPopupLayer().addPlayable(unitIcon);
		ctx.getLayerManager().getPopupLayer().addPlayable(healthBar);
		ctx.getLayerManager().getPopupLayer().addPlayable(healthTextLabel);
		ctx.getLayerManager().getPopupLayer().addPlayable(goldTextLabel);
		ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);
		ctx.getLayerManager().getPopupLayer().addPlayable(unitNameTextLabel);
		ctx.getLayerManager().getPopupLayer().addPlayable(descriptionLabel);
		int colI = 0;
		// HashMap iteration order is unspecified, so the order of the slots is not tied to the
		// item ids. There are six columns, at x from centre minus 2.5 cells to centre plus 2.5
		// cells, and each later row moves one cell toward smaller y.
		for (Integer key : items.keySet()) {
			int value = items.get(key);
			if (colI == 6) {
				rowI++;
				colI = 0;
			}
			// On the second row, columns 2 and 3 are skipped. The 9th item jumps from column 2 to
			// 4 and the 11th wraps to a third row, so the second row holds only four items.
			if (rowI == 1 && colI == 2) {
				colI += 2;
			}
			Item i = im.createItemById(key);
			ItemView slot = new ItemView(ctx, i, false);
			slot.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
			slot.setPosition(new V2d(centerV2d.getX() - cellSize * 2.5 + colI * cellSize, (int) (centerV2d.getY() - cellSize * 1.8 - cellSize * 1.0 * rowI)));
			// The map value is shown as the slot's price, while the key picks the item that is
			// created.
			slot.setPrice(value);
			ctx.getLayerManager().getPopupLayer().addPlayable(slot);
			colI++;
		}
		final Button upUnitButton;
		final int id = buildingUId;
		// The action button appears only for an unbuilt building (health 0) or when the upgrade
		// flag equals 1. Its label key is "build" when both hold, because health is checked first.
		if (health == 0 || upgrade == 1) {
			V2d upUnitButtonPosition = new V2d(centerV2d.getX(), (int) (centerV2d.getY() - cellSize * 3.0));
			String elementStringDescription = health == 0 ? "build" : "upgrade";
			TextureInfo textButtonBack = new TextureInfo(CommonPack.TEXT_BUTTONS, 0);
			TextInfo upUnitNameTextInfo = new TextInfo(ctx.getNotificationsManager().getString(elementStringDescription), cellSize / 3, 0xff000000, ClientGS.settings.DEFAULT_BOLD_FONT);
			upUnitButton = new TextButton(ctx, textButtonBack, upUnitNameTextInfo);
			upUnitButton.setPosition(upUnitButtonPosition);
			upUnitButton.getSpriteModel().setRequestedSize(new V2d(cellSize * 2, cellSize * 0.7));
			ctx.getLayerManager().getPopupLayer().addPlayable(upUnitButton);
			upUnitButton.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					// The popup is cleared before acting. Building passes the building id to
					// onChooseBuildingPosition, while upgrading sends the unique key in the
					// packet, so the two paths use different identifiers from data.
					ctx.getLayerManager().getPopupLayer().clear();
					if (health == 0) {
						entityViewListener.onChooseBuildingPosition(id);
					} else {
						entityViewListener.sendPacket(new MMONetwork.PacketClanBuildingUpgradeV2(uniqueKey));
					}
					return true;
				}
			});
		}
	}
}
