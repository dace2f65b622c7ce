/*
 * Rebuilds the whole toolbar on each show. Close removes the slot backgrounds and the base
 * buttons, then six positions are worked out and a background is laid in each. Skills take the
 * first positions and addItemButtons gets the rest. setUseSkill toggles membership in
 * activeSkills. Cooldowns count down through a TICK task that reschedules itself every 1000 ms
 * while the map is not empty. Every change ends in show, so button textures and cooldown numbers
 * always come from these two collections.
 */
package com.fenrivo.mmo.client.omega;

import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.Toolbox;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.ui.CountButton;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.Number;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Omega toolbar: six slots, in two rows of three at the right edge in portrait and in a row
 * along the HUD's slots in landscape; skills first, then items. A skill in use shows active until
 * used again or put on cooldown, and a cooldown counts its seconds down on the skill.
 */
public class OmegaToolbox extends Toolbox {
    /**
     * There are six positions, so skills past the sixth are not shown.
     */
    private static final int TOOLBOX_SIZE = 6;
    /**
     * Slot backgrounds on the HUD layer, kept here so close can take them off again.
     */
    private final ArrayList<Icon> icons = new ArrayList<>();
    private final ArrayList<Integer> activeSkills = new ArrayList<>();
    /**
     * Skill id mapped to the seconds left.
     */
    private final HashMap<Integer, Integer> cooldowns = new HashMap<>();
    private final Scenario scenario;
    private final Icon slots;
    private ArrayList<Integer> skills = new ArrayList<>();

    public OmegaToolbox(GameContext ctx, ClientItemManager itemManager, Scenario scenario, Icon slots) {
        super(ctx, itemManager, scenario);
        this.scenario = scenario;
        this.slots = slots;
    }

    /**
     * The places depend only on the screen size that show reads.
     */
    public void resize(V2d screenSize) {
        // The argument is not used.
        show();
    }

    @Override
    public void updateSkills(ArrayList<Integer> skills) {
        // activeSkills and cooldowns are left alone, so entries for ids that are gone from the new
        // list remain.
        this.skills = skills;
        show();
    }

    /**
     * Toggles the skill between active and not.
     */
    @Override
    public void setUseSkill(int skillId) {
        // The Integer cast selects remove(Object); without it the id would be read as a list
        // position. remove returns false when the id is absent, and then the id is added.
        if (!activeSkills.remove((Integer) skillId)) {
            activeSkills.add(skillId);
        }
        show();
    }

    /**
     * seconds counts down by one a second, shown on the skill, until it is 0.
     */
    @Override
    public void setCooldownSkill(int skillId, int seconds) {
        activeSkills.remove((Integer) skillId);
        // A task is started only when no countdown is running, so there is only ever one tick
        // chain; a repeat cooldown for the same skill just resets its seconds.
        if (cooldowns.isEmpty()) {
            ctx.getTaskExecutor().addTask(this, GameEvent.TickEvent, 1000L);
        }
        cooldowns.put(skillId, seconds);
        show();
    }

    @Override
    public boolean onEvent(Event event) {
        if (event.getEventType() != GameEvent.TICK) {
            return false;
        }
        // Example: {7: 2} becomes {7: 1} on the first tick; on the next it reaches 0 and is
        // removed, the map is empty and no task is scheduled. A starting value of 0 or less is
        // dropped on the first tick.
        cooldowns.replaceAll((skillId, seconds) -> seconds - 1);
        cooldowns.values().removeIf(seconds -> seconds <= 0);
        if (!cooldowns.isEmpty()) {
            ctx.getTaskExecutor().addTask(this, GameEvent.TickEvent, 1000L);
        }
        show();
        return true;
    }

    @Override
    public void close() {
        // The slot icons are removed before the base class runs its own close.
        for (Icon icon : icons) {
            ctx.getLayerManager().getHudLayer().remove(icon);
        }
        icons.clear();
        super.close();
    }

    @Override
    public void show() {
        if (!visible) {
            return;
        }
        // Closing first keeps repeated shows from stacking icons.
        close();
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        // A square screen counts as landscape.
        boolean vertical = screenSize.getX() < screenSize.getY();
        int slotSize = UIHelper.getIconSize().getX();
        ArrayList<V2d> positions = new ArrayList<>(TOOLBOX_SIZE);
        for (int i = 0; i < TOOLBOX_SIZE; i++) {
            V2d p;
            if (vertical) {
                // With slotSize 64 and a width of 720, the first slot is at (576, 98).
                p = new V2d((int) (screenSize.getX() - slotSize * 2.24 - (i % 3) * slotSize * 0.865), (int) (slotSize * (i < 3 ? 1.54 : 0.65)));
            } else {
                // Example, landscape with slotSize 64: slot 0 sits at offset (136, 1) from the
                // slots icon, slot 1 at (81, 1) and slot 5 at (-135, 1), so the slots run from
                // right to left.
                p = V2d.add(slots.getSpriteModel().getPosition(), (int) (slotSize * 2.13 - i * slotSize * 0.85), (int) (slotSize * 0.02));
            }
            positions.add(p);
            // The background is 1.1 icon sizes, the same as the skill buttons placed on it.
            Icon slot = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 4), p, UIHelper.getScaledIconSize(1.1), false);
            ctx.getLayerManager().getHudLayer().addPlayable(slot);
            icons.add(slot);
        }
        int slotPos = 0;
        for (int i = 0; i < skills.size() && slotPos < positions.size(); i++) {
            final int skillId = skills.get(i);
            CountButton button = new CountButton(ctx, new TextureInfo(activeSkills.contains(skillId) ? CommonPack.SKILLS_ACTIVE : CommonPack.SKILLS, skillId),
                    positions.get(slotPos++));
            button.setSize(UIHelper.getScaledIconSize(1.1));
            // A skill on cooldown gets the frame 5 overlay and its remaining seconds, drawn at
            // size slotSize / 2 in the OMEGA_BOLD font at the button's origin.
            if (cooldowns.containsKey(skillId)) {
                button.add(new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 5), ConstantV2d.V0, UIHelper.getScaledIconSize(1.1), false));
                button.add(new Number(ctx, ConstantV2d.V0, cooldowns.get(skillId), FontType.OMEGA_BOLD, slotSize / 2, TextAlign.CENTER));
            }
            button.setOnClickListener(() -> {
                // The click is not checked here; the button's look changes only when setUseSkill
                // or setCooldownSkill is called.
                scenario.sendPacket(new MMONetwork.PacketUseSkill(skillId));
                return true;
            });
            // Skill buttons are keyed at 100000 + id, the same keys FTToolbox uses.
            addButton(100000 + skillId, button);
        }
        // slotPos counts the positions the skills have taken; items get the positions from there
        // on.
        addItemButtons(positions, slotPos);
    }
}
