/*
 * Builds a centred popup where the player spends level points: it shows remaining points, max HP
 * and five attribute values from the backpack, with a plus button beside each attribute. The
 * constructor lays out labels and buttons inside a frame icon on the popup layer, then fills them
 * through updateParameters. A plus click sends an add-level-points packet and registers this
 * object for the next backpack items packet. When that packet arrives, the labels are re-read from
 * the backpack and the listener is unregistered. The close button clears the whole popup layer.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.model.FactorType;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaCategory;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LevelPointsPopup implements PacketListener {

    /**
     * The order here sets the top-to-bottom order of the rows, because addStatParam places each
     * factor one row below those already in valueLabels.
     */
    private static final List<FactorType> FACTORS = Arrays.asList(FactorType.STRENGTH, FactorType.AGILITY,
            FactorType.ENDURANCE, FactorType.PERCEPTION, FactorType.INTELLIGENCE);
    /**
     * Maps each factor to its value label; its size also serves as the row index while the rows
     * are being built.
     */
    private HashMap<FactorType, TextLabel> valueLabels = new HashMap<>();
    private ArrayList<Button> increaseButtons = new ArrayList<>();
    private GameContext ctx;
    private Backpack backpack;
    private EntityViewListener entityViewListener;
    private Icon frame;
    private TextLabel pointsValues;
    private TextLabel hpValue;


    public LevelPointsPopup(final GameContext ctx, final Backpack backpack, final EntityViewListener entityViewListener) {
        this.ctx = ctx;
        this.backpack = backpack;
        this.entityViewListener = entityViewListener;


        V2d screenSize = ctx.getLayerManager().getScreenSize();
        V2d position = V2d.div(screenSize, 2);
        int iconSize = UIHelper.getIconSize().getX();

        Icon shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), position, V2d.add(screenSize, 4), false);
        // The frame must exist before the addStatParam loop runs, since addStatParam attaches its
        // labels and buttons to it.
        frame = new Icon(ctx, new TextureInfo(RpgPack.UNIT_FRAME), position, false);
        frame.getSpriteModel().setRequestedSize(new V2d(iconSize * 6, iconSize * 6));
        Button closeButton = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 12), true);
        closeButton.setSize(new V2d((int) (iconSize * 0.6)));
        closeButton.setPosition(new V2d((int) (iconSize * 2.5), (int) (iconSize * 2.6)));

        TextLabel pointsLabel = createLabel(ctx.getNotificationsManager().getString("points") + ":");
        // Offsets are multiples of iconSize so the layout scales with the frame, which is 6 icons
        // square.
        pointsLabel.getSpriteModel().setPosition(new V2d(-2.5 * iconSize, iconSize * 2.6));
        pointsValues = createLabel(String.valueOf(backpack.getLevelPoints()));
        pointsValues.getSpriteModel().setPosition(new V2d(0.4 * iconSize, iconSize * 2.6));
        TextLabel hpLabel = createLabel(ctx.getNotificationsManager().getString("HP") + ":");
        hpLabel.getSpriteModel().setPosition(new V2d(-2.5 * iconSize, iconSize * 2.0));
        hpValue = createLabel(String.valueOf(backpack.getLevelPoints()));
        hpValue.getSpriteModel().setPosition(new V2d(0.4 * iconSize, iconSize * 2.0));
        // With iconSize 100 the five rows land at y = 130, 60, -10, -80 and -150.
        for (FactorType factorType : FACTORS) {
            addStatParam(factorType);
        }


        ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
        ctx.getLayerManager().getPopupLayer().addPlayable(frame);
        frame.add(pointsLabel);
        frame.add(hpLabel);
        frame.add(hpValue);
        frame.add(pointsValues);
        frame.add(closeButton);

        // This must run after the loop, because it looks up all five value labels and would fail
        // on a missing one.
        updateParameters();

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public boolean onClick() {
                // This removes every playable on the popup layer, including the shadow and frame,
                // not just the close button.
                ctx.getLayerManager().getPopupLayer().clear();
                return true;
            }
        });

    }

    private void addStatParam(final FactorType factorType) {
        int iconSize = UIHelper.getIconSize().getX();
        String damageStr = ctx.getNotificationsManager().getString(factorType.getName()) + ": ";
        TextLabel paramLabel = createLabel(damageStr);
        TextLabel paramValue = createLabel("");
        // Each row sits 0.7 icon below the previous one; for example, iconSize 100 and the third
        // factor (size 2) give 130 - 140 = -10.
        int yPos = (int) (iconSize * 1.3 - iconSize * 0.7 * valueLabels.size());
        paramLabel.getSpriteModel().setPosition(new V2d((int) (-2.5 * iconSize), yPos));
        paramValue.getSpriteModel().setPosition(new V2d((int) (0.4 * iconSize), yPos));

        // The put must happen before the next addStatParam call so the following row gets the next
        // index.
        valueLabels.put(factorType, paramValue);
        Button increaseParams = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.PLUS), true);
        increaseParams.setSize(new V2d((int) (iconSize * 0.7)));
        increaseButtons.add(increaseParams);
        // The button is shifted 0.3 icon below the row's text y to line up with the label.
        increaseParams.setPosition(new V2d((int) (iconSize * 2.2), yPos - iconSize * 0.3));

        frame.add(paramLabel);
        frame.add(paramValue);
        frame.add(increaseParams);

        increaseParams.setOnClickListener(new OnClickListener() {
            @Override
            public boolean onClick() {
                useLevelPoint(factorType, 1);
                return true;
            }
        });
    }

    // Waits for the updated backpack from the server before refreshing the values
    private void useLevelPoint(FactorType factorType, int count) {
        // Registering before sending means a reply that arrives right after the send is still
        // handled.
        entityViewListener.registerPacketListener(MMONetwork.PacketBackpackItemsV3.class, this);
        entityViewListener.getClient().sendTCP(new MMONetwork.PacketAddLevelPoints(factorType.getId(), count));
    }

    private TextLabel createLabel(String labelStr) {
        // The font size is iconSize / 2.6 truncated to an int; for example, 100 gives 38.
        TextLabel label = new TextLabel(ctx, new TextInfo(labelStr,
                (int) (UIHelper.getIconSize().getX() / 2.6), LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont()), V2d.V0);
        label.getSpriteModel().setContainsRelativePositioning(true);
        return label;
    }

    private void updateParameters() {
        // Attribute indexes 0 to 4 map in order to STRENGTH through INTELLIGENCE, so the list
        // needs at least five entries.
        valueLabels.get(FactorType.STRENGTH).setText(String.valueOf(backpack.getAtributes().get(0)));
        valueLabels.get(FactorType.AGILITY).setText(String.valueOf(backpack.getAtributes().get(1)));
        valueLabels.get(FactorType.ENDURANCE).setText(String.valueOf(backpack.getAtributes().get(2)));
        valueLabels.get(FactorType.PERCEPTION).setText(String.valueOf(backpack.getAtributes().get(3)));
        valueLabels.get(FactorType.INTELLIGENCE).setText(String.valueOf(backpack.getAtributes().get(4)));
        hpValue.setText(String.valueOf(backpack.getMaxLife()));
        pointsValues.setText(String.valueOf(backpack.getLevelPoints()));
    }

    @Override
    public boolean onReceivePacket(Object packet) {
        updateParameters();
        entityViewListener.unregisterPacketListener(MMONetwork.PacketBackpackItemsV3.class);
        return true;
    }
}
