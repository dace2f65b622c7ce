/*
 * A clickable coin icon with the gold amount drawn beside or over it; clicking shows the full
 * amount in a short notification with digit grouping. The coin texture is chosen per game variant.
 * setNumber keeps the stored total and the drawn number in step, so the notification always shows
 * the latest value.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Number;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.text.DecimalFormat;

public class GoldCounter extends Button {
    private final Number goldNumber;
    private long gold;

    public GoldCounter(final GameContext ctx, long gold, final int size, boolean center, FontType fontType) {
        super(ctx, createInfo(), ConstantV2d.V0, false);
        this.gold = gold;

        V2d position;
        if (center) {
            position = new V2d(0, -size / 2);
        } else {
            position = new V2d(size * (GS.isOmega() ? 0.6 : 0.5), 0);
        }
        TextAlign align = center ? TextAlign.CENTER : TextAlign.LEFT;
        // For size 60 the font is 60 in Omega, otherwise 20 when centred or 30 beside the icon;
        // non-centred text starts at x 30, or at x 36 in Omega.
        int fontSize = (int) (GS.isOmega() ? size * 1D : center ? size / 3 : size / 2);
        goldNumber = new Number(ctx, position, gold, fontType, fontSize, align, true, "");
        getSpriteModel().setRequestedSize(new V2d(size));
        add(goldNumber);

        setOnClickListener(() -> {
            // The pattern "#,###" groups thousands with the default locale's separator, so 1234567
            // shows as 1,234,567.
            DecimalFormat formatter = new DecimalFormat("#,###");
            ctx.getNotificationsManager().showNotification(formatter.format(this.gold), ClientGS.NOTIFICATION_SHORT_TIME);
            return true;
        });
    }

    /**
     * Static because it runs as an argument to super, before the instance exists.
     */
    private static TextureInfo createInfo() {
        TextureInfo textureInfo;
        if (GS.isMMORTS()) {
            TexturePack goldPack = TexturePack.getTexture("items/goldcoin");
            textureInfo = new TextureInfo(goldPack);
        } else if (GS.isOmega()) {
            textureInfo = new TextureInfo(CommonPack.UI_ICONS, 7);
        } else {
            textureInfo = new TextureInfo(CommonPack.ITEMS1, 2);
        }
        return textureInfo;
    }

    public void setNumber(long amountToDeposit) {
        this.gold = amountToDeposit;
        goldNumber.setNumber(amountToDeposit);
    }
}
