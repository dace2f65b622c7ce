/*
 * Builds a building info popup straight onto the popup layer, entirely inside the constructor; no
 * widget is kept in a field. The building's title, hit-point bar, price, description and a grid of
 * required items are all sized from one unit derived from the screen. buildingStats is read by
 * fixed index for ids, health, count, price and action. An exit button clears the popup layer. An
 * optional action button clears it too, then either asks the listener to place the building or
 * sends an upgrade packet.
 */
package com.fenrivo.mmo.client.ft;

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
import com.fenrivo.mmo.client.ui.ProgressBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

public class FTBuildingInfoWindow {

    /**
     * buildingStats must hold at least seven entries in this order: building id, upgrade id,
     * health, max health, count, price, action.
     */
    public FTBuildingInfoWindow(GameContext context, EntityViewListener listener, String buildingName, String description, ArrayList<Integer> buildingStats, HashMap<Integer, Integer> required, ClientItemManager itemManager) {

        V2d screen = context.getLayerManager().getScreenSize();
        // The unit is a seventh of the shorter screen side, so 1280x720 gives 720/7 = 102 by
        // integer division.
        int unitSize = screen.getX() > screen.getY() ? screen.getY()/7: screen.getX()/7;

        V2d windowPosition = new V2d(screen.getX()/2,screen.getY()/2+ UIHelper.getIconSize().getX()/2);

        Icon blackBack = new Icon(context, new TextureInfo(CommonPack.UI_CONTROLLS, 7), V2d.div(screen, 2), V2d.add(screen, 4));
        Icon spriteModel = new Icon(context, new TextureInfo(CommonPack.FRAME_B), windowPosition);
        spriteModel.getSpriteModel().setRequestedSize(new V2d(unitSize * 6, (int)(unitSize * 5.5)));
        ProgressBar progressBar = new ProgressBar(context, (int)(unitSize * 0.6), new V2d(windowPosition.getX(), (int)(windowPosition.getY()+unitSize*1.7)), "bar");

        int buildingId = buildingStats.get(0);
        int upgradeId = buildingStats.get(1);
        int health = buildingStats.get(2);
        int maxHealth = buildingStats.get(3);
        int count = buildingStats.get(4);
        int price = buildingStats.get(5);
        int action = buildingStats.get(6);

        // The count appears only above one, e.g. "Farm(3)".
        TextLabel title = new TextLabel(context, new TextInfo((count>1?buildingName+"("+count+")":buildingName), unitSize / 2, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER));

        // Zero health shows a full bar labelled with max hp only. Otherwise the bar shows a
        // percentage, e.g. 50 of 200 gives 25.
        if(health==0){
            progressBar.setProgress( 100, "hp "+ ClientHelper.roundValue(maxHealth));
        }
        else {
            progressBar.setProgress( (int) (((double) health * 100) / ((double) maxHealth)), "hp " + ClientHelper.roundValue(health) + "/" + ClientHelper.roundValue(maxHealth));
        }

        String items = ClientHelper.wrapText(34, description);
        TextLabel itemsLabel = new TextLabel(context, new TextInfo(items, unitSize / 3, -1, null, TextAlign.CENTER));

        GoldCounter goldCounter = new GoldCounter(context, price,  (int)( unitSize*0.8), false, FontType.BLACK);


        V2d layerPosition = new V2d( (int)(windowPosition.getX() + unitSize*2.4), (int)(windowPosition.getY() + unitSize*2.22));
        Button exit = new Button(context, new TextureInfo(CommonPack.UI_CONTROLLS, 11),layerPosition);
        exit.setSize(new V2d((int) ((double) unitSize * 0.7)));
        // Clearing the popup layer removes every widget this constructor added.
        exit.setOnClickListener(()->{
                context.getLayerManager().getPopupLayer().clear();
                return true;
        });

        context.getLayerManager().getPopupLayer().addPlayable(blackBack);
        context.getLayerManager().getPopupLayer().addPlayable(spriteModel);
        // The bar is shown only if either health value is positive, and the gold counter only for
        // a positive price.
        if(health>0 || maxHealth>0)
            context.getLayerManager().getPopupLayer().addPlayable(progressBar);
        if(price>0)
            context.getLayerManager().getPopupLayer().addPlayable(goldCounter);
        context.getLayerManager().getPopupLayer().addPlayable(exit);
        context.getLayerManager().getPopupLayer().addPlayable(title);
        context.getLayerManager().getPopupLayer().addPlayable(itemsLabel);

        // i is the row and j the column of the required-items grid.
        int i = 0, j=0;

        // required items are laid out two per row
        for(Integer key : required.keySet()){
            // Wraps only when a third item arrives, so i ends at the last used row. Three items
            // land at (row 0, col 0), (0, 1) and (1, 0), and i ends at 1.
            if(j==2){
                i++;
                j=0;
            }

            // The required amount is drawn as a Number child, offset right by unitSize/1.5 inside
            // the item view.
            int count2 =  required.get(key);
            com.fenrivo.mmo.client.ui.Number number = new com.fenrivo.mmo.client.ui.Number(context, new V2d( (int) ((double) unitSize /1.5),0), count2, FontType.BLACK, unitSize / 2, TextAlign.LEFT);

            Item item = itemManager.createItemById(key);
            ItemView assetView = new ItemView(context, item, false);
            assetView.getSpriteModel().setRequestedSize(new V2d(unitSize));
            assetView.add(number);
            // The left column sits 2 units left of centre and the right column 0.7 units right.
            // Rows step down 0.7 units, and HashMap order decides which item goes where.
            assetView.setPosition(new V2d( windowPosition.getX()-unitSize*2+  (2.7*unitSize*j),  windowPosition.getY() + 0.5*unitSize-i*(unitSize*0.7)));
            context.getLayerManager().getPopupLayer().addPlayable(assetView);
            j++;
        }

        goldCounter.setPosition(new V2d( windowPosition.getX()-unitSize, windowPosition.getY() + unitSize*1.2));
        title.getSpriteModel().setPosition(new V2d(windowPosition.getX(), (int) (windowPosition.getY() + unitSize * 2.4)));
        // The description moves down one 0.7-unit step per extra item row; with three items it
        // sits 0.7 units below centre.
        itemsLabel.getSpriteModel().setPosition(new V2d(windowPosition.getX(), (int) (windowPosition.getY() - i*(unitSize*0.7))));


        // Action values 0 and 1 behave the same here; any other value shows no action button.
        if(action==0 || action==1) {
            // action
            V2d actionPos = new V2d((int) (windowPosition.getX()), (int) (windowPosition.getY() - 3.25 * unitSize));
            Button actionButton = new Button(context, new TextureInfo(CommonPack.ACTION_BUTTONS, 2), actionPos);
            actionButton.setSize(new V2d(unitSize));
            context.getLayerManager().getPopupLayer().addPlayable(actionButton);

            // The popup is cleared before dispatch. Zero health means not yet placed, so it asks
            // for a position by building id; otherwise it requests an upgrade by upgrade id.
            actionButton.setOnClickListener(()->{
                context.getLayerManager().getPopupLayer().clear();
                if(health==0){
                    listener.onChooseBuildingPosition(buildingId);
                }
                else {
                    listener.sendPacket(new MMONetwork.PacketClanBuildingUpgradeV2(upgradeId));
                }

                return true;
            });
        }


    }
}
