/*
 * Window that shows a clan building's stored item ids next to the player's backpack and moves
 * items between the two. Contents come from the constructor and are refreshed each time a
 * PacketClanBuildingItems arrives while the window is registered; close unregisters it. Clicking
 * an item sends an INSPECT action and opens an ItemDescription with a take or store button. That
 * button moves one item directly or asks for a quantity, and storeItem then updates both local id
 * lists and the free-space counter, redraws both storages and sends one STORE action carrying the
 * net count moved.
 */
package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.TextInputListener;
import com.fenrivo.mmo.client.TextInputType;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.L;

import java.util.ArrayList;
import java.util.Collections;

public class BuildingStorage extends GameWindow implements PacketListener {
    private final EntityViewListener entityViewListener;
    private ArrayList<Integer> buildingItemsIds, backpackItemsIds;
    /**
     * Storage id 0 is the building; backpackStorageId is whatever addSpace returned for the
     * backpack section; backpackFreeSpace counts only non-entity items.
     */
    private int buildingMaxStorage, backpackFreeSpace, backpackStorageId;

    public BuildingStorage(GameContext ctx, ClientItemManager itemManager, EntityViewListener entityViewListener,
                           UIWindowListener uiWindowListener, ArrayList<Integer> buildingItems, ArrayList<Integer> backpackItems,
                           int buildingMaxStorage, int backpackFreeSpace) {
        super(ctx, uiWindowListener, itemManager);
        this.entityViewListener = entityViewListener;
        // Must be set before updateContent, which uses it to draw the backpack's free slots.
        this.backpackFreeSpace=backpackFreeSpace;
        addBackground();
        updateContent(buildingItems, backpackItems, buildingMaxStorage);
        entityViewListener.registerPacketListener(MMONetwork.PacketClanBuildingItems.class, this);
    }

    @Override
    public void close() {
        // Unregistered before the parent closes, so no packet refreshes a closed window.
        entityViewListener.unregisterPacketListener(this);
        super.close();
    }

    @Override
    public void onReceivePacket(Object p) {
        if(p instanceof MMONetwork.PacketClanBuildingItems){
            final MMONetwork.PacketClanBuildingItems packet= (MMONetwork.PacketClanBuildingItems) p;
            updateContent(packet.items, packet.backpackItems, packet.buildingMaxStorage);
        }
    }
    /**
     * Keeps the given lists by reference, so storeItem later edits the same lists that came with
     * the constructor or the packet.
     */
    private void updateContent(ArrayList<Integer> buildingItems, ArrayList<Integer> backpackItems, int buildingMaxStorage) {
        this.buildingItemsIds=buildingItems;
        this.backpackItemsIds=backpackItems;
        this.buildingMaxStorage=buildingMaxStorage;

        // Building free slots are its capacity minus the stored count, e.g. capacity 20 with 15
        // ids shows 5 free.
        setStorageItems(buildingItems, null, 0, buildingMaxStorage-buildingItems.size());
        // Packets carry no backpack free count, so the locally tracked backpackFreeSpace is
        // reused; backpackStorageId is reassigned from addSpace on every update.
        setStorageItems(backpackItems, null, backpackStorageId=addSpace(null, 0), backpackFreeSpace);
    }

    /**
     * Storage 0 means taking from the building into the backpack; any other id means storing from
     * the backpack into the building. getItemIdx returning -1 aborts before anything changes. The
     * first unit is removed by its index and every further unit by its first matching id. delta
     * counts units moved, negative when taking, e.g. taking 3 gives -3.
     */
    private void storeItem(ItemView itemView, int quantity, int storageId){
        final Item item=itemView.getItem();
        final int idx=getItemIdx(itemView, storageId);
        if(idx==-1){
            return;
        }
        int delta=0;
        for(int i=0;i<quantity;i++){
            if(storageId==0){
                // Checked on every unit, so a large request stops part way: with 2 free slots and
                // a quantity of 5, two units move, the notification shows and delta ends at -2.
                // Entity items skip the check and are not added to the backpack list.
                if(backpackFreeSpace<=0 && !item.isEntity()){
                    ctx.getNotificationsManager().showNotification("BACKPACK_IS_FULL", ClientGS.NOTIFICATION_SHORT_TIME);
                    break;
                }
                L.d("store item="+item.getId());
                if(!item.isEntity()){
                    backpackFreeSpace--;
                    backpackItemsIds.add(item.getId());
                }
                if(i==0){
                    if(idx<buildingItemsIds.size()){
                        buildingItemsIds.remove(idx);
                    } else {
                        ctx.getAnalytics().trackError("warning", "invalid storage1 idx "+idx+" "+buildingItemsIds.size());
                    }
                } else {
                    // The cast selects remove(Object), removing one occurrence of the id rather
                    // than the element at that index.
                    buildingItemsIds.remove((Integer) item.getId());
                }
                delta--;
            } else {
                // Storing stops once the building list reaches buildingMaxStorage.
                if(buildingItemsIds.size()>=buildingMaxStorage){
                    ctx.getNotificationsManager().showNotification("STORAGE_IS_FULL", ClientGS.NOTIFICATION_SHORT_TIME);
                    break;
                }
                if(!item.isEntity()){
                    backpackFreeSpace++;
                }
                if(i==0){
                    if(idx<backpackItemsIds.size()){
                        backpackItemsIds.remove(idx);
                    } else {
                        ctx.getAnalytics().trackError("warning", "invalid storage2 idx "+idx+" "+backpackItemsIds.size());
                    }
                } else {
                    backpackItemsIds.remove((Integer) item.getId());
                }
                buildingItemsIds.add(item.getId());
                delta++;
            }
        }
        // Nothing is redrawn or sent when no unit moved, including for a zero or negative
        // quantity, because the loop never runs. The packet carries the item id, the index of the
        // first unit and the signed count.
        if(delta!=0){
            setStorageItems(buildingItemsIds, null, 0, buildingMaxStorage-buildingItemsIds.size());
            setStorageItems(backpackItemsIds, null, backpackStorageId, backpackFreeSpace);
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.STORE.ordinal(), item.getId(), idx, delta));
        }
    }

    @Override
    public void itemClicked(final ItemView itemView, final int storageId){
        // An INSPECT action is sent to the server on every click, before the button is built.
        final ItemDescription itemDescription =new ItemDescription(ctx, itemManager, itemView, true, true, true);
        final boolean showTakeOption;

        if(storageId==0){
            showTakeOption=true;
        } else {
            showTakeOption=false;
        }
        entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.INSPECT.ordinal(), itemView.getItem().getId(), 0, 1));
        // Counts copies of this id in the source list (building for storage 0, backpack
        // otherwise); this count decides between a direct move and a quantity prompt.
        final int count=Collections.frequency(showTakeOption ? buildingItemsIds: backpackItemsIds, itemView.getItem().getId());
        final Button button;
        // In omega mode a text button labelled take or store is used, in black at a third of the
        // icon width; otherwise ACTION_BUTTONS image 7 means take and 6 means store.
        if(GS.isOmega()){
            button=new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString(storageId==0 ? "take": "store"),
                    UIHelper.getIconSize().getX()/3, 0xFF000000, ClientGS.settings.DEFAULT_BOLD_FONT));
        } else {
            button=new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, showTakeOption? 7 : 6));
        }
        itemDescription.addButton(button, 1);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public boolean onClick() {
                // A single copy moves at once. Otherwise a number prompt opens with the count as
                // its default, entries above the count are clamped to it, and non-numeric text
                // only prints a stack trace.
                if(count==1){
                    storeItem(itemView, 1, storageId);
                    itemDescription.close();
                } else {
                    ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {
                        @Override
                        public void onTextEntered(String text) {
                            try {
                                int quantity=Integer.parseInt(text);
                                if(quantity> count){
                                    quantity= count;
                                }
                                storeItem(itemView, quantity, storageId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }, ctx.getNotificationsManager().getString("quantity")+": ", count>0? String.valueOf(count) : "");
                    // The description closes as soon as the prompt is shown, before any text is
                    // entered; the listener still holds itemView and storageId.
                    itemDescription.close();
                }
                return true;
            }
        });
    }

}
