package com.fenrivo.mmo.client.ft;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.Toolbox;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.event.SpellEndEvent;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.CountButton;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.view.model.modifiers.AnimationModifier;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.items.ItemParam;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.util.ArrayList;

/**
 * The FT and MMORTS toolbar: skills, then items, in six places around the fire button. A skill
 * is used once the server says skills are ready, and stays marked active until the server
 * reports its use or the next ready;
 * an item that costs mana gets a ready mark while the hero has enough. A use plays a short
 * animation on the popup layer, which stop takes away (on its own once it has played).
 */
public class FTToolbox extends Toolbox {
    private final Scenario scenario;
    private final Button fireButton;
    private ArrayList<Integer> skills = new ArrayList<>();
    private boolean skillsReady = false;
    private int activeSkill = -1;
    private int currentMana;
    private Icon animation;

    public FTToolbox(GameContext ctx, ClientItemManager itemManager, Scenario scenario, Button fireButton) {
        super(ctx, itemManager, scenario);
        this.scenario = scenario;
        this.fireButton = fireButton;
    }

    public void setMana(int mana) {
        currentMana = mana;
        show();
    }

    public void resize(V2d screenSize) {
        show();
    }

    @Override
    public void updateSkills(ArrayList<Integer> skills) {
        this.skills = skills;
        skillsReady = false;
        activeSkill = -1;
        show();
    }

    @Override
    public void setSkillsReady() {
        activeSkill = -1;
        skillsReady = true;
        show();
    }

    @Override
    public void setUseSkill(int skillId) {
        activeSkill = -1;
        show();
    }

    /**
     * Takes the running use animation away.
     */
    public void stop() {
        if (animation != null) {
            ctx.getLayerManager().getPopupLayer().remove(animation);
            animation = null;
        }
    }

    @Override
    public void show() {
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        if (!visible) {
            return;
        }
        close();
        ArrayList<V2d> positions = new ArrayList<>();
        V2f p = fireButton.getSpriteModel().getPosition();
        int s = fireButton.getSpriteModel().getRequestedSize().getX();
        int iconSize = UIHelper.getIconSize().getX();
        int iconMargin = (int) (iconSize * 0.6);
        // Offsets from the fire button use its width: a 128 wide button and 64 px icons put the
        // first place at (-96, -32).
        positions.add(V2d.add(p, -s / 2 - iconSize / 2, -s / 2 + iconSize / 2));
        positions.add(V2d.add(p, -s / 2 - iconSize / 2, iconSize / 2));
        positions.add(V2d.add(p, -s / 2, s / 2 + iconSize / 3));
        positions.add(V2d.add(p, 0, s / 2 + iconSize / 2));
        // The last two sit against the right edge of the screen.
        positions.add(new V2d(screenSize.getX() - iconMargin, p.getY() + s / 2 + iconSize / 2 + iconSize));
        positions.add(new V2d(screenSize.getX() - iconMargin - s / 2, p.getY() + s / 2 + iconSize / 3 + iconSize));

        int slotPos = 0;
        for (int i = 0; i < skills.size() && slotPos < positions.size(); i++) {
            final int skillId = skills.get(i);
            final CountButton button = new CountButton(ctx, new TextureInfo(skillId == activeSkill ? CommonPack.SKILLS_ACTIVE : CommonPack.SKILLS, skillId),
                    positions.get(slotPos++));
            button.setSize(UIHelper.getIconSize());
            button.setOnClickListener(() -> {
                // Further uses are refused until the server says skills are ready again.
                if (skillsReady) {
                    scenario.sendPacket(new MMONetwork.PacketUseSkill(skillId));
                    skillsReady = false;
                    activeSkill = skillId;
                    show();
                    createAnimation(button);
                } else {
                    ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString(activeSkill != -1 ? "skill_active" : "wait"), ClientGS.NOTIFICATION_LONG_TIME);
                }
                return true;
            });
            addButton(100000 + skillId, button);
        }
        addItemButtons(positions, slotPos);
        for (int itemId : toolboxItems) {
            Integer mana = getManaCost(itemManager.createItemById(itemId));
            CountButton button = toolboxButtons.get(itemId);
            if (mana != null && mana <= currentMana && button != null) {
                button.add(new Icon(ctx, new TextureInfo(CommonPack.UI_ICONS, 2), UIHelper.getScaledIconSize(0.2), UIHelper.getScaledIconSize(0.3), false));
            }
        }
    }

    /**
     * The item's "mana" parameter, or null for an item without one.
     */
    private static Integer getManaCost(Item item) {
        for (ItemParam param : item.getParams().keySet()) {
            if ("mana".equals(param.getName())) {
                return item.getParam(param);
            }
        }
        return null;
    }

    @Override
    protected void useItem(Item item, CountButton button) {
        super.useItem(item, button);
        createAnimation(button);
    }

    /**
     * The use animation is taken away once it has played, outside the drawing of the popup layer.
     */
    @Override
    public boolean onEvent(Event event) {
        if (event.getEventType() == GameEvent.SPELL_END && ((SpellEndEvent) event).getAnimation() == animation) {
            stop();
            return true;
        }
        return false;
    }

    /**
     * Plays "magic_animation25" once over the button.
     */
    private void createAnimation(CountButton button) {
        stop();
        final Icon magicAnimation = scenario.getEffectsManager().createAnimation("magic_animation25", null);
        if (magicAnimation == null) {
            return;
        }
        animation = magicAnimation;
        magicAnimation.setPosition(button.getSpriteModel().getPosition().toV2d());
        ctx.getLayerManager().getPopupLayer().addPlayable(magicAnimation);
        ((AnimationModifier) magicAnimation.getSpriteModel().getAnimationModifier()).setEndAction(
                () -> ctx.getTaskExecutor().addTask(this, new SpellEndEvent(magicAnimation), 0));
    }
}
