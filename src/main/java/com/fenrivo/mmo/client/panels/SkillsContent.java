/*
 * Displays the player's skill levels as paged progress bars, asking the server for them on
 * construction. show registers for skills packets and draws the frame, caption and paging buttons,
 * but draws bars only once a packet has filled the skills and next-level XP maps. A packet that
 * arrives while the tab is visible draws the bars and updates the page buttons. Each bar shows XP
 * toward the next level and pops up a notification with the exact figures when clicked. FT builds
 * show a skill icon with the level number, and other builds show a localized title with the level.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.ProgressBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.SkillLevel;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SkillsContent extends PageTabContent implements PacketListener {

    /**
     * Both maps are keyed by skill id and stay null until the first skills packet; showSkills
     * reads a nextLevelXp entry for every skill id it draws and divides by it.
     */
    private HashMap<Integer, SkillLevel> skills;
    private HashMap<Integer, Integer> nextLevelXp;
    private final EntityViewListener entityViewListener;

    public SkillsContent(GameContext ctx, EntityViewListener entityViewListener) {
        super(ctx, new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 1) : new TextureInfo(CommonPack.UI_CONTROLLS, 4)),
                new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 3) : new TextureInfo(CommonPack.UI_CONTROLLS, 5)));
        this.entityViewListener = entityViewListener;
        entityViewListener.sendPacket(new MMONetwork.PacketGetSkills());
    }

    @Override
    public void hide() {
        super.hide();
        entityViewListener.unregisterPacketListener(this);
    }

    @Override
    public void show(int slotSize, int padding) {
        entityViewListener.registerPacketListener(MMONetwork.PacketSkillsLevels.class, this);

        this.slotSize = slotSize;
        this.margin = padding;

        addFrame();
        addCaption(ctx.getNotificationsManager().getString("skills"));
        super.show(slotSize, padding);
        V2d framePos = this.frame.getSpriteModel().getPosition().toV2d();
//buttons-----------------------------------------------------
        nextButton.setPosition(new V2d((int) (framePos.getX() + slotSize * (isVertical() ? 2.2 : 3.6)), framePos.getY() + slotSize * (isVertical() ? 2.9 : 1.6)));
        prevButton.setPosition(new V2d((int) (framePos.getX() - slotSize * (isVertical() ? 2.2 : 3.6)), framePos.getY() + slotSize * (isVertical() ? 2.9 : 1.6)));
        prevButton.setSize(new V2d(slotSize / 2));
        nextButton.setSize(new V2d(slotSize / 2));
//skills progressbars----------------------------------------------
        if (skills != null) {
            showSkills();
        }
    }

    private void showSkills() {
        // Portrait stacks one column of 7 bars; landscape uses two columns of 4 rows, 8 per page.
        final int perPage = isVertical() ? 7 : 8;
        // Last page index: 15 skills in portrait give ceil(15/7) - 1 = 2, so pages 0 to 2.
        pagesCount = (int) (Math.ceil(skills.size() / (float) perPage) - 1);

        V2d framePos = this.frame.getSpriteModel().getPosition().toV2d();
        Set<Integer> keys = skills.keySet();
        int k = 0, row = 0, col = 0;
        // Copies the keys into a list so this page's slice can be reached by index, starting at
        // page * perPage.
        ArrayList<Integer> k2 = new ArrayList<Integer>(keys);
        for (int i = page * perPage; i < k2.size(); i++) {
            final int skillId = k2.get(i);
            // In portrait, the k-th bar on the page sits 1.1 slot sizes below the previous one
            // (0.8 on FT), starting from frame y + 4 slot sizes (2.4 on FT); for example, non-FT
            // k=2 gives frame y + 1.8 slot sizes. In landscape, column 0 is 1.8 slot sizes left of
            // the frame centre and column 1 the same distance right, with each row 0.8 slot sizes
            // lower.
            V2d barPos = isVertical()
                    ? new V2d(framePos.getX() + (GS.isFT() ? slotSize * 0.4 : 0), (int) (framePos.getY() + slotSize * (GS.isFT() ? 2.4 : 4) - slotSize * k * (GS.isFT() ? 0.8 : 1.1)))
                    : new V2d(framePos.getX() + (GS.isFT() ? slotSize / 2.f : 0) + slotSize * 1.8 * (col == 0 ? -1 : 1), framePos.getY() + slotSize * 0.9 - slotSize * row * 0.8);
            ProgressBar progressBar = new ProgressBar(ctx, (int) (slotSize / 2.3), barPos, "bar");
            final SkillLevel	level	= skills.get(skillId);
            // The fill is XP times 100 over the XP needed, a percentage; the caption shows both
            // values through roundValue.
            progressBar.setProgress(
                    level.getXp() * 100
                            / (nextLevelXp.get(skillId)),
                    ClientHelper
                            .roundValue(level.getXp()) + "/"
                            + ClientHelper.roundValue(nextLevelXp.get(skillId)));
            // The click notification shows the exact values with thousands grouping, unlike the
            // rounded bar caption.
            final DecimalFormat format = new DecimalFormat("#,###");
            progressBar.setOnClickListener(() ->
            {
                ctx.getNotificationsManager().showNotification(
                        format.format(level.getXp())
                                + " / "
                                + format.format(nextLevelXp
                                .get(skillId)),
                        ClientGS.NOTIFICATION_SHORT_TIME);
                return true;
            });
            if (GS.isFT()) {
                // The icon frame is chosen by skill id and placed to the left of the bar; the
                // level number is drawn on the icon.
                Icon skillIcon = new Icon(ctx, new TextureInfo(CommonPack.SKILLS_ICONS, skillId),
                        new V2d((-2.3 * slotSize) * 0.8, 0), false);
                skillIcon.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * .8)));
                progressBar.add(skillIcon);
                skillIcon.add(new com.fenrivo.mmo.client.ui.Number(ctx, new V2d(0, -slotSize / 4), level.getLevel(), FontType.BLACK,
                        UIHelper.getIconSize().getX() / 2, TextAlign.CENTER));
            } else {
                // The title is the localized skill_<id> string followed by the level in
                // parentheses, centred above the bar.
                TextInfo title = new TextInfo(ctx.getNotificationsManager().getString("skill_" + skillId) + " (" + level.getLevel() + ")", slotSize / 4, -1);
                title.setAlign(TextAlign.CENTER);
                TextLabel titleLabel = new TextLabel(ctx, title, new V2d(0, slotSize * 0.6));
                titleLabel.getSpriteModel().setContainsRelativePositioning(true);
                progressBar.add(titleLabel);
            }
            add(progressBar);

            col++;
            k++;

            // Landscape puts two bars per row; portrait ignores row and col and positions bars by
            // k.
            if (col == 2) {
                row++;
                col = 0;
            }

            // Stops once the page holds perPage bars.
            if (k == perPage) {
                return;
            }
        }
    }

    @Override
    public void onReceivePacket(Object p) {
        if (p instanceof MMONetwork.PacketSkillsLevels) {
            MMONetwork.PacketSkillsLevels packetSkillsLevels = (MMONetwork.PacketSkillsLevels) p;
            // Replaces both maps together, so XP and next-level lookups come from the same packet.
            this.skills = packetSkillsLevels.skills;
            this.nextLevelXp = packetSkillsLevels.nextLevelXp;
            if (isVisible()) {
                // updatePageButtons runs after showSkills, which is where pagesCount is recomputed
                // from the new skill count.
                showSkills();
                updatePageButtons();
            }
        }
    }
}
