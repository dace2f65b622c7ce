/*
 * Lays out skill and item buttons around a fire button. Each state change (mana, resize, new skill
 * list, readiness, skill use) stores its value and calls show. show computes up to six slot
 * positions from the fire button and the right screen edge, then display rebuilds the buttons,
 * skills first and then items, until the slots run out. skillsReady and activeSkill are shared
 * between the rebuild and the click listeners. Clicking a ready skill sends a use packet and marks
 * that skill active, which blocks further sends until setSkillsReady or updateSkills.
 */
package com.solsadex.game.ft;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.solsadex.game.CountButton;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.Toolbox;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FTToolbox extends Toolbox
{
    protected ArrayList<Integer> skills = new ArrayList<Integer>();
    protected boolean  skillsReady = false; 
    /**
     * -1 means no active skill; display compares it with each skill id to pick the button texture.
     */
    protected int activeSkill = -1;
    protected int bottomMargin;
    protected int currentMana;
    
    private Button fireButton;
    
    public FTToolbox(GameContext ctx, ItemManager itemManager, EntityViewListener entityViewListener, Button fireButton)
    {
        super(ctx, itemManager, entityViewListener);
        this.fireButton = fireButton;
    }
    
    @Override
    public void setMana(int mana)
    {
        // The stored mana decides, on the next rebuild, which spell buttons get the ready marker.
        currentMana = mana;
        show();
    }
    
    @Override
    public void resize(V2d screenSize, int bottomMargin)
    {
        // screenSize is not stored, because show reads the current size from the layer manager.
        this.bottomMargin = bottomMargin;
        show();
    }

    @Override
    public void updateSkills(ArrayList<Integer> skills)
    {
        this.skills = skills;
        skillsReady = false;
        activeSkill = -1;
        show();
    }

    @Override
    public void setSkillsReady()
    {
        activeSkill = -1;
        skillsReady = true;
        show();
    }

    @Override
    public void setUseSkill(int skillId)
    {
        // skillId is ignored and skillsReady is left as is, so until setSkillsReady the skill
        // buttons show the waiting texture.
        activeSkill = -1;
        show();
    }

    protected void display(ArrayList<V2d> positions)
    {
        close();
        
        // Shared by both loops, so skills take the first slots and items get whatever remains.
        int slotPos = 0;
        
        for(int i = 0; i < skills.size() && slotPos < positions.size(); i++)
        {
            final int skillId = skills.get(i);
            // Active skill gets SKILLS frame 0; other skills get CONTEXT_BUTTONS frame 0 when
            // ready and SKILLS frame 1 otherwise.
            final CountButton button = new CountButton(ctx, skillId == activeSkill ? new TextureInfo(SpecificPack.SKILLS, 0) : (skillsReady ? new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 0) : new TextureInfo(SpecificPack.SKILLS, 1)), V2d.V0);
            
            // Ids 0 to 13 map to SKILLS frames 2 to 15, and higher ids start over in SKILLS2:
            // skill 13 gives SKILLS frame 15, skill 14 gives SKILLS2 frame 0.
            final TextureInfo info = skillId > 13 ? new TextureInfo(SpecificPack.SKILLS2, skillId - 14) : new TextureInfo(SpecificPack.SKILLS, skillId + 2);
            final Icon icon = new Icon(ctx, info, V2d.V0, false);
            button.add(icon);
            
            button.setPosition(positions.get(slotPos++));
            button.getSpriteModel().setRequestedSize(UIHelper.getIconSize()); 
            icon.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
            
            button.setOnClickListener(new OnClickListener()
            {
                @Override
                public boolean onClick()
                {
                    if(skillsReady)
                    {
                        // skillsReady is cleared before show, so the rebuilt buttons carry the
                        // active texture and a second click cannot send another packet.
                        entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseSkill(skillId));
                        skillsReady = false;
                        activeSkill = skillId;
                        show();
                        
                        createAnimation(25, button.getSpriteModel().getPosition());
                    }
                    else
                    {
                        // A skill still marked active gets its own message; otherwise the player
                        // is told to wait.
                        if(activeSkill != -1)
                            ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("skill_active"), 1);
                        else
                            ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("wait"), 1);
                    }
                    
                    return true;
                }
            });
            
            // Skill keys are offset by 100000 to keep them apart from item ids in the same map,
            // e.g. skill 3 becomes 100003.
            toolboxButtons.put(100000 + skillId, button);
            ctx.getLayerManager().getUserLayer().addPlayable(button);
        }
        
        for(int i = 0; i < toolboxItems.size(); i++)
        {
            final Item item = itemManager.createItemById(toolboxItems.get(i));
            
            // A repeated item id raises the count on its existing button instead of taking another
            // slot.
            if(toolboxButtons.containsKey(item.getId()))
            {
                toolboxButtons.get(item.getId()).incCount();
            }
            else
            {
                // Items that find no free slot get no button.
                if(slotPos < positions.size())
                {
                    final CountButton button = new CountButton(ctx, new TextureInfo(SpecificPack.CONTEXT_BUTTONS, 0), V2d.V0);
                    button.setPosition(positions.get(slotPos++));
                    
                    final ItemView itemView = new ItemView(ctx, item, false);
                    final Icon icon = new Icon(ctx, itemView.getSpriteModel().getTextureInfo(), V2d.V0, false);
                    
                    button.add(icon);
                    
                    button.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
                    // Item icons are drawn at 0.8 of the button size, while skill icons fill it.
                    icon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
                    
                    toolboxButtons.put(item.getId(), button);
                    
                    //Zauber
                    if(item.getType() == ItemType.SPELL)
                    {
                        // The marker appears only when the spell's MANA cost is at most
                        // currentMana, and it is refreshed only by a rebuild.
                        if(item.getParam(ItemParam.MANA) <= currentMana)
                        {
                            final Icon spellReadyIcon = new Icon(ctx, new TextureInfo(RpgPack.UI_ICONS, 2), UIHelper.getScaledIconSize(0.2), false);
                            spellReadyIcon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.3));
                            button.add(spellReadyIcon);
                        }
                        
                        button.setOnClickListener(new OnClickListener()
                        {                    
                            @Override
                            public boolean onClick()
                            {
                                // No mana check is made here, so the marker is only visual.
                                entityViewListener.getClient().sendTCP(new MMONetwork.PacketCastSpell(item.getId()));
                                createAnimation(25, button.getSpriteModel().getPosition());
                                return true;
                            }
                        });
                    }
                    else
                    {
                        button.setOnClickListener(new OnClickListener()
                        {                    
                            @Override
                            public boolean onClick()
                            {
                                entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseItem(item.getId()));
                                createAnimation(25, button.getSpriteModel().getPosition());
                                return true;
                            }
                        });
                    }
                    
                    ctx.getLayerManager().getUserLayer().addPlayable(button);
                }
            }
        }
    }
    
    @Override
    public void show()
    {
        final V2d screenSize = ctx.getLayerManager().getScreenSize();
        
        // No buttons are laid out while only the user layer is shown.
        if(!ctx.getLayerManager().isShowOnlyUserLayer())
        {
            final ArrayList<V2d> positions = new ArrayList<V2d>();
            
            final V2d p = fireButton.getSpriteModel().getPosition();
            final V2d s = fireButton.getSpriteModel().getRequestedSize();
            int iconSize = UIHelper.getIconSize().getX();
            
            // Inset from the right screen edge; an iconSize of 64 gives 38.
            int iconMargin = (int)(iconSize * 0.6);
            
            // The fire button's width is used as its diameter for both axes. With p=(1000,600),
            // width 128 and iconSize 64, slots 0 to 3 are (904,568), (904,632), (936,685) and
            // (1000,696); iconSize/3 is integer division, giving 21.
            positions.add(V2d.add(p, new V2d(-s.getX() / 2 - iconSize / 2, -s.getX() / 2 + iconSize / 2)));
            positions.add(V2d.add(p, new V2d(-s.getX() / 2 - iconSize / 2, iconSize / 2)));
            positions.add(V2d.add(p, new V2d(-s.getX() / 2, s.getX() / 2 + iconSize / 3)));
            positions.add(V2d.add(p, new V2d(0, s.getX() / 2 + iconSize / 2)));
            // Slots 4 and 5 hang off the right screen edge one icon lower. With the numbers above
            // they are at y=760 and y=749.
            positions.add(new V2d(screenSize.getX() - iconMargin, p.getY() + s.getX() / 2 + iconSize / 2 + iconSize));
            positions.add(new V2d(screenSize.getX() - iconMargin - s.getX() / 2, p.getY() + s.getX() / 2 + iconSize / 3 + iconSize));
            
            int advertWidth = ctx.getGameListener().getAdvertSize().getX();
            boolean showAds = ctx.getGameListener().isShowingAds();
            
            // Applies only when ads are shown with a bottom margin, the screen is landscape and
            // the width left beside the advert exceeds three icons.
            if(showAds && bottomMargin > 0 && screenSize.getX() - advertWidth > iconSize * 3 && screenSize.getX() > screenSize.getY())
            {
                // Moves slot 4 above the fire button, e.g. 600-64-32=504. That V2d was created
                // just above, so the in-place change affects only this layout.
                positions.get(4).setY(p.getY() - s.getY() / 2 - iconSize / 2);
            }
            
            display(positions);
        }
    }
}
