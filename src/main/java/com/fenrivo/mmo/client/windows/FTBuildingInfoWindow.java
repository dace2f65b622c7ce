/*
 * Builds a popup describing one building. It shows a backdrop, a frame, a title with the level, an
 * HP bar, a gold amount, a wrapped description, a grid of item icons with counts and a close
 * button. All of it goes onto the popup layer inside the constructor and no fields are kept, so
 * closing or pressing the action button clears the whole popup layer. Layout uses a unit of one
 * seventh of the shorter screen side around a point at screen center, offset on y by half an icon
 * width. For build type 0 or 1 an extra button either starts placement or requests an upgrade.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GoldCounter;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.client.ui.ProgressBar;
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

public class FTBuildingInfoWindow {

    public FTBuildingInfoWindow(GameContext ctx, EntityViewListener entityViewListener, String name, String description,
                                ArrayList<Integer> stats, final HashMap<Integer, Integer> items, final ClientItemManager itemManager) {
        final V2d screenSize = ctx.getLayerManager().getScreenSize();
        // One seventh of the shorter screen side, e.g. 1920x1080 gives 1080/7 = 154.
        final int size = (screenSize.getX() > screenSize.getY() ? screenSize.getY(): screenSize.getX())/7;
        final V2d pos = new V2d(screenSize.getX()/2, screenSize.getY()/2+UIHelper.getIconSize().getX()/2);

        Icon background = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);
        // Expects at least seven stats in this order: class id, entity id, hp, build hp, level,
        // gold, build type.
        final int classId=stats.get(0), entityId=stats.get(1), hp=stats.get(2), buildHp=stats.get(3), level=stats.get(4), gold = stats.get(5), buildType=stats.get(6);

        Icon frame = new Icon(ctx, new TextureInfo(CommonPack.FRAME_B, 0), pos, false);
        // The frame spans 6 by 5.5 units, e.g. 924x847 when size is 154.
        frame.getSpriteModel().setRequestedSize(new V2d(size * 6, (int) (size * 5.5)));
        final V2d progressPos = new V2d(pos.getX(), (int) (pos.getY()+size*1.7));
        final ProgressBar progress=new ProgressBar(ctx, (int) (size*0.6), progressPos, "bar");

        // The level is appended in parentheses only when above 1.
        final String title = level > 1 ? name +"(" + level + ")": name;

        TextLabel caption = new TextLabel(ctx, new TextInfo(title, size/2, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER), ConstantV2d.V0);

        // An hp of 0 shows a full bar labelled with the build hp alone. Otherwise the bar shows hp
        // as a percentage of build hp, e.g. 250 of 1000 gives 25 with the label "hp 250/1000"
        // after rounding.
        if(hp == 0){
            progress.setProgress(100, "hp "+ ClientHelper.roundValue(buildHp));
        } else {
            progress.setProgress((int) (hp * 100d / buildHp), "hp "+ ClientHelper.roundValue(hp)+"/"+ClientHelper.roundValue(buildHp));
        }
        description = ClientHelper.wrapText(34, description);
        TextLabel textLabel = new TextLabel(ctx, new TextInfo(description, size/3, -1, null, TextAlign.CENTER), ConstantV2d.V0);

        final GoldCounter goldCounter = new GoldCounter(ctx, gold, (int) (size*0.8), false, FontType.BLACK);

        V2d closeButtonPos =new V2d((int) (pos.getX()+size*2.4), (int) (pos.getY()+size*2.22));
        Button closeButton =new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 11), closeButtonPos);
        closeButton.setSize(new V2d((int) (size*0.7)));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public boolean onClick() {
                ctx.getLayerManager().getPopupLayer().clear();
                return true;
            }
        });

        ctx.getLayerManager().getPopupLayer().addPlayable(background);
        ctx.getLayerManager().getPopupLayer().addPlayable(frame);

        // The bar is added only if either hp value is positive, and the gold counter only if gold
        // is positive; both are still created either way.
        if(hp > 0 || buildHp > 0){
            ctx.getLayerManager().getPopupLayer().addPlayable(progress);
        }
        if(gold > 0){
            ctx.getLayerManager().getPopupLayer().addPlayable(goldCounter);
        }
        ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);
        ctx.getLayerManager().getPopupLayer().addPlayable(caption);
        ctx.getLayerManager().getPopupLayer().addPlayable(textLabel);

        // l is the column (two per row), k the row
        int k=0, l=0;
        // HashMap key order is unspecified, so icon placement order can change between runs. With
        // size 100, column 0 sits 200 left of center and column 1 70 right of it, and each row
        // moves 70 down the y axis from 50 above center.
        for(Integer itemId: items.keySet()){
            if(l==2){
                k++;
                l=0;
            }
            int count= items.get(itemId);

            // The count is drawn inside the item view, offset by two thirds of a unit on x.
            V2d numberPos = new V2d((int) (size / 1.5), 0);
            com.fenrivo.mmo.client.ui.Number itemCount=new com.fenrivo.mmo.client.ui.Number(ctx, numberPos, count, FontType.BLACK, size/2, TextAlign.LEFT);
            Item item = itemManager.createItemById(itemId);
            final ItemView itemView=new ItemView(ctx, item, false);
            itemView.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
            itemView.getContainedPlayables().add(itemCount);
            itemView.setPosition(new V2d(pos.getX()-size*2+size*2.7*l, pos.getY()+size*0.5-size*0.7*k));
            ctx.getLayerManager().getPopupLayer().addPlayable(itemView);
            l++;
        }

        goldCounter.setPosition(new V2d(pos.getX()-size, pos.getY()+size*1.2));
        caption.getSpriteModel().setPosition(new V2d(pos.getX(), (int) (pos.getY()+size*2.4)));
        // After the loop k is the last row index (0 for up to two items or none), so the
        // description shifts down one row step per extra row to stay clear of the grid.
        textLabel.getSpriteModel().setPosition(new V2d(pos.getX(), (int) (pos.getY()-size*0.7*k)));

        // Only build types 0 and 1 get the action button, placed 3.25 units below center. It
        // clears the popup and then starts position choice with the class id when hp is 0, or
        // otherwise sends an upgrade request for the entity id.
        if(buildType == 0 ||
                buildType == 1){
            final V2d buttonPos =new V2d(pos.getX(), (int) (pos.getY()-size*3.25));
            Button button=new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 2), buttonPos);
            button.setSize(new V2d(size));
            ctx.getLayerManager().getPopupLayer().addPlayable(button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {
                    ctx.getLayerManager().getPopupLayer().clear();
                    if(hp == 0){
                        entityViewListener.onChooseBuildingPosition(classId);
                    } else {
                        entityViewListener.sendPacket(new MMONetwork.PacketClanBuildingUpgradeV2(entityId));
                    }

                    return true;
                }
            });
        }
    }
}
