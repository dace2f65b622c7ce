/*
 * Builds a popup on the popup layer describing one building from a building-info packet: its name
 * and level, a health bar, the price, a description with stat placeholders filled in, and any
 * material costs. Numbers are read by position from response.params (life, max life, level, price,
 * damage, armor, frequency, aiming, penetration) and from response.materials (wood, stone, metal).
 * Name and description come from the buildings description looked up by response.id. A life of 0
 * is treated as unbuilt, which changes the health display and offers a build button. Otherwise an
 * action button appears only when response.upgrade is set. Both the close and action buttons
 * dismiss the popup by clearing the whole layer.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.SimpleProgressBar;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

/**
 * All the work happens in the constructor. The instance keeps no state once its playables are on
 * the popup layer.
 */
public class OmegaBuildingInfoWindow {
    public OmegaBuildingInfoWindow(final GameContext ctx, final ItemManager itemManager, MMONetwork.PacketBuildingInfoV4 response, final EntityViewListener entityViewListener){

        final V2d screenSize = ctx.getLayerManager().getScreenSize();
        // Looked up by the packet's id. Its name and description are read below without a null
        // check.
        BuildingInfo buildingInfo = entityViewListener.getBuildingsDescription().getInfo(response.id);

        // Every size and offset below is a multiple of this icon size, measured from the screen
        // centre.
        final int iconSize = UIHelper.getIconSize().getX();
        V2d position = new V2d(screenSize.getX()/2, screenSize.getY()/2);

        Icon shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);
        Icon itemFrame = new Icon(ctx, new TextureInfo(RpgPack.UNIT_FRAME), position, false);
        // For example, an icon size of 64 gives a 416 by 448 frame.
        V2d frameSize = new V2d(iconSize*6.5,
                iconSize*7);
        itemFrame.getSpriteModel().setRequestedSize(frameSize);
        SimpleProgressBar hpBar = new SimpleProgressBar(ctx);
        hpBar.resize(new V2d(iconSize*4, iconSize*0.4),new V2d(position.getX(), (int) ((position.getY()) + iconSize*2.3)));


        // Declared final so the action button's click handler can read it. params must hold at
        // least nine entries, or get throws.
        final int life = response.params.get(0);
        int maxLife = response.params.get(1);
        int level = response.params.get(2);
        int price = response.params.get(3);
        int damage = response.params.get(4);
        int armor = response.params.get(5);
        int frequency = response.params.get(6);
        int aiming = response.params.get(7);
        int armorPenetration = response.params.get(8);
        String hpString = "";
        // Zero life marks an unbuilt building: the bar shows full and the label gives only the
        // rounded maximum.
        if(life==0) {
            hpBar.setProgress(100);
            hpString = ctx.getNotificationsManager().getString("hp") +": "+LogicHelper.roundValue(maxLife);
        }
        else {
            // The percentage is truncated, so life 450 of 600 gives 75. A maxLife of 0 here yields
            // infinity, which the int cast turns into Integer.MAX_VALUE.
            hpBar.setProgress((int)(life*100.0/maxLife));
            hpString = ctx.getNotificationsManager().getString("hp")+": "+LogicHelper.roundValue(life)+"/"+LogicHelper.roundValue(maxLife);
        }

        TextLabel hpLabel = new TextLabel(ctx, new TextInfo(hpString, iconSize/3, 0xFFE1232D, LogicGS.getDefaultFont(), TextAlign.LEFT),
                new V2d((position.getX())-iconSize*2, (int) ((position.getY())+iconSize*2.1)));

        TextLabel priceLabel = new TextLabel(ctx, new TextInfo(price+" ©", iconSize/3, LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont(),TextAlign.RIGHT),
                new V2d((position.getX())+iconSize*0.7, (int) ((position.getY())+iconSize*2.1)));

        String label = buildingInfo.name;
        // Levels above 1 are appended in brackets, so name at level 3 becomes name(3). Level 1 or
        // lower shows the bare name.
        if(level>1) label+="("+level+")";
        TextLabel nameLabel = new TextLabel(ctx, new TextInfo(label, iconSize/2, LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.CENTER), V2d.V0);

        String description = buildingInfo.description;
            // String.replace substitutes every literal occurrence of each placeholder.
            // Placeholders absent from the text change nothing.
            description=description.replace("%ARMOR", String.valueOf(armor));
            description=description.replace("%DAMAGE", String.valueOf(damage));
            description=description.replace("%PENETRATION", String.valueOf(armorPenetration));
            description=description.replace("%FREQUENCY", String.valueOf(frequency));
            description=description.replace("%AIMING", String.valueOf(aiming));

        String labelText = LogicHelper.wrapText(ctx, 34, description);
        TextLabel descriptionLabel = new TextLabel(ctx, new TextInfo(labelText, iconSize/3, LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont()),
                V2d.V0);

        // materials must hold at least three entries, or get throws.
        int wood = response.materials.get(0);
        int stone = response.materials.get(1);
        int metal = response.materials.get(2);
        TextLabel woodLabel = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString("wood")+"\n"+wood, iconSize/3, LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont(),TextAlign.CENTER),
                V2d.V0);

        TextLabel stoneLabel = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString("concrete")+"\n"+stone, iconSize/3, 0xFF709A52, LogicGS.getDefaultFont(), TextAlign.CENTER),
                V2d.V0);

        TextLabel metalLabel = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString("steel")+"\n"+metal, iconSize/3, LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont(),TextAlign.CENTER),
                V2d.V0);


        // Close-button position, 2.8 icon sizes right of centre and 3 along y. An icon size of 64
        // puts it at offset (179, 192).
        V2d rightTop = new V2d((int) (((position.getX())+(2.8*iconSize))), (int) ((position.getY())+((double) 3*iconSize)));

        final Button closeButton = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 12), rightTop);
        closeButton.setSize(new V2d((int)(iconSize*0.6)));

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public boolean onClick() {
                // Clearing the whole popup layer dismisses every playable this constructor added,
                // without keeping references to them.
                ctx.getLayerManager().getPopupLayer().clear();
                return true;
            }
        });

        Icon line = new Icon(ctx, new TextureInfo(RpgPack.ARROWS, 13), V2d.V0, false);
        line.getSpriteModel().setRequestedSize(new V2d(iconSize*5, iconSize/8));

        // Labels are created at V2d.V0 and moved here through their sprite models.
        nameLabel.getSpriteModel().setPosition(new V2d(position.getX(), (int) (position.getY() + iconSize*3.4)));
        descriptionLabel.getSpriteModel().setPosition(new V2d(position.getX() - 2.8 * iconSize, (int) (position.getY() + iconSize*1.6)));

        woodLabel.getSpriteModel().setPosition(new V2d(position.getX() - iconSize*2, (int) (position.getY() + iconSize*(-1.75))));
        stoneLabel.getSpriteModel().setPosition(new V2d(position.getX(), (int) (position.getY() + iconSize*(-1.75))));
        metalLabel.getSpriteModel().setPosition(new V2d(position.getX()+ iconSize*2, (int) (position.getY() + iconSize*(-1.75))));
        // The divider shares the material row's y, 1.75 icon sizes from centre on the side
        // opposite the name.
        line.getSpriteModel().setPosition(new V2d(position.getX(), (int) (position.getY() + iconSize*(-1.75))));

        ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
        ctx.getLayerManager().getPopupLayer().addPlayable(itemFrame);

        ctx.getLayerManager().getPopupLayer().addPlayable(hpBar);
        ctx.getLayerManager().getPopupLayer().addPlayable(hpLabel);
        ctx.getLayerManager().getPopupLayer().addPlayable(priceLabel);
        ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);
        ctx.getLayerManager().getPopupLayer().addPlayable(nameLabel);
        ctx.getLayerManager().getPopupLayer().addPlayable(descriptionLabel);
        // The divider and all three material labels appear together when at least one cost is
        // positive, even if the other two are 0.
        if(wood>0||stone>0||metal>0) {
            ctx.getLayerManager().getPopupLayer().addPlayable(line);
            ctx.getLayerManager().getPopupLayer().addPlayable(woodLabel);
            ctx.getLayerManager().getPopupLayer().addPlayable(stoneLabel);
            ctx.getLayerManager().getPopupLayer().addPlayable(metalLabel);
        }

        // An action button appears for an unbuilt building, or for a built one whose packet allows
        // an upgrade.
        if(life==0||response.upgrade) {

            V2d bottomCenter = new V2d(position.getX(), (int) ((position.getY()) - ((double) 3 * iconSize)));
            // Key looked up through the notifications manager for the button caption.
            final String string = life==0?"build":"upgrade";
            Button buttonOk = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0),
                    new TextInfo(ctx.getNotificationsManager().getString(string), iconSize / 3, 0xFF000000, LogicGS.getDefaultBoldFont()));
            buttonOk.setPosition(bottomCenter);
            buttonOk.getSpriteModel().setRequestedSize(new V2d(iconSize * 2, iconSize * 0.7));
            ctx.getLayerManager().getPopupLayer().addPlayable(buttonOk);
            buttonOk.setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    ctx.getLayerManager().getPopupLayer().clear();
                    // Build passes the building id on to choose a placement. Upgrade sends the
                    // packet's uniqueId over TCP through the client.
                    if(life==0) entityViewListener.onChooseBuildingPosition(response.id);
                    else entityViewListener.getClient().sendTCP(new MMONetwork.PacketClanBuildingUpgradeV2(response.uniqueId));

                    return true;
                }
            });
        }
    }
}
