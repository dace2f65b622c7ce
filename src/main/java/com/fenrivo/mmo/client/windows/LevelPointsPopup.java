/*
 * Shows a popup for spending level points: a fixed 6-by-6-icon frame holding the remaining points,
 * the HP value, one row per perk category with a value label and a plus button, and a close
 * button. Every label and button is a child of the frame with relative positioning, so their
 * positions are offsets from the frame. The constructor only builds empty value labels.
 * updateParameters fills them and sets levelPoints, which the plus buttons read when clicked. A
 * click sends PacketAddLevelPoints with the category's index in PERK_CATEGORIES and the amount.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.TextInputListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

public class LevelPointsPopup {

	private final GameContext ctx;

	private final Icon frame;

	private final TextLabel hpValue;

	private final TextLabel pointsValues;

	/**
	 * Value label for each perk category name, filled by updateParameters; its size also gives the
	 * next row index in addStatParam.
	 */
	private final HashMap<String, TextLabel> valueLabels = new HashMap<String, TextLabel>();

	private final EntityViewListener entityViewListener;

	/**
	 * Unspent points from the latest updateParameters call; 0 until then, so a click spends a
	 * single point.
	 */
	private int levelPoints;

	/**
	 * Popup for spending level points on perk categories.
	 */
	public LevelPointsPopup(final GameContext ctx, final EntityViewListener entityViewListener) {
		this.ctx = ctx;
		this.entityViewListener = entityViewListener;
		/* screen size */
		final V2d screenSize = ctx.getLayerManager().getScreenSize();
		final V2d centreScreen = V2d.div(screenSize, 2);

		final int iconSize = UIHelper.getIconSize().getX();

		// BACKGROUND
		final Icon background = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7),
				GS.isOmega() ? V2d.add(centreScreen, new V2d(0, -iconSize)) : centreScreen,
				V2d.add(screenSize, 4), false);
		// FRAME
		frame = new Icon(ctx, new TextureInfo(CommonPack.UNIT_FRAME), centreScreen, false);
		final SpriteModel spriteModel = frame.getSpriteModel();
		spriteModel.setRequestedSize(new V2d(iconSize * 6, iconSize * 6));

		final Button closeButton = new Button(ctx,
				GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 12) : new TextureInfo(
						CommonPack.UI_CONTROLLS, 11), true);
		closeButton.setSize(new V2d((int) (iconSize * .6)));
		closeButton.setPosition(new V2d((int) (iconSize * 2.5), (int) (iconSize * 2.6)));

		final TextLabel pointsText = createLabel(ctx.getNotificationsManager().getString("points") + ":");
		pointsText.getSpriteModel().setPosition(
				new V2d(-iconSize * 2.5, iconSize * 2.6)
		);
		pointsValues = createLabel("");
		pointsValues.getSpriteModel().setPosition(new V2d(iconSize * .4, iconSize * 2.6));
		
		final TextLabel hpText = createLabel(ctx.getNotificationsManager().getString("HP") + ":");
		hpText.getSpriteModel().setPosition(
				new V2d(-iconSize * 2.5, iconSize * 2.0)
		);
		hpValue = createLabel("");
		hpValue.getSpriteModel().setPosition(new V2d(iconSize * .4, iconSize * 2.0));
		
		// Rows are built in PERK_CATEGORIES order, which is also the order updateParameters
		// expects for stats.
		for (final String p : ClientGS.settings.PERK_CATEGORIES) {
			addStatParam(p);
		}

		ctx.getLayerManager().getPopupLayer().addPlayable(background);
		ctx.getLayerManager().getPopupLayer().addPlayable(frame);
		
		frame.add(pointsText);
		frame.add(hpText);
		frame.add(hpValue);
		frame.add(pointsValues);
		frame.add(closeButton);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				ctx.getLayerManager().getPopupLayer().clear();
				return true;
			}
		});
	}

	private void addStatParam(final String p) {
		final int iconSize = UIHelper.getIconSize().getX();
		final TextLabel text = createLabel(ctx.getNotificationsManager().getString(p) + ": ");

		final TextLabel value = createLabel("");

		// This is computed before the put, so the size is this row's index: with iconSize 100,
		// rows sit at 130, 60, -10 and so on, 0.7 icon apart and below the points row at 260 and
		// the HP row at 200.
		final int textPosition = (int) (iconSize * 1.3 - iconSize * 0.7 * valueLabels.size());
		text.getSpriteModel().setPosition(new V2d((int) (-iconSize * 2.5), textPosition));
		value.getSpriteModel().setPosition(new V2d((int) (iconSize * .4), textPosition));
		valueLabels.put(p, value);

		final Button addButton = new Button(ctx, GS.isOmega() ? new TextureInfo(OmegaPack.BUTTONS, 5)
				: new TextureInfo(CommonPack.UI_ICONS, 0), true);
		addButton.setSize(new V2d((int) (iconSize * .7)));
		addButton.setPosition(new V2d((int) (iconSize * 2.2), textPosition - iconSize * .15));

		frame.add(text);
		frame.add(value);
		frame.add(addButton);

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// With more than 20 points the player types an amount, capped at levelPoints; with
				// 20 or fewer, each click spends exactly one point.
				if (levelPoints > 20) {
					ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {

						@Override
						public void onTextEntered(String text) {
							try {
								// Text that is not an integer throws NumberFormatException, which
								// is caught so nothing is sent.
								int tmp = Integer.parseInt(text);
								int parsedVal = tmp > levelPoints ? levelPoints : tmp;
								useLevelPoint(p, parsedVal);
							} catch (Exception ex) {
							}
						}
					}, "", "");

				} else {
					useLevelPoint(p, 1);
				}
				return true;
			}
		});
	}

	private void useLevelPoint(final String p, final int c) {
		// The packet carries the category's position in PERK_CATEGORIES, not its name.
		final int indexOf = ClientGS.settings.PERK_CATEGORIES.indexOf(p);
		entityViewListener.sendPacket(new MMONetwork.PacketAddLevelPoints(indexOf, c));
	}

	private TextLabel createLabel(final String text) {
		final int iconSize = UIHelper.getIconSize().getX();
		final TextLabel value = new TextLabel(ctx, new TextInfo(text, (int) (iconSize / 2.6),
				ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT), ConstantV2d.V0);
		// Relative positioning makes later setPosition calls offsets from the frame the label is
		// added to; the label starts at the origin.
		value.getSpriteModel().setContainsRelativePositioning(true);
		return value;
	}

	/**
	 * stats must list values in PERK_CATEGORIES order, with at least as many entries, or get(i)
	 * throws; points is stored so later clicks see it.
	 */
	public void updateParameters(ArrayList<Integer> stats, int hp, final int points) {
		levelPoints = points;
		for(int i = 0; i < ClientGS.settings.PERK_CATEGORIES.size(); i++){
			valueLabels.get(ClientGS.settings.PERK_CATEGORIES.get(i)).setText(String.valueOf(stats.get(i)));
		}
		hpValue.setText(String.valueOf(hp));
		pointsValues.setText(String.valueOf(points));
	}

}
