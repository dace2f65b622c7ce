/*
 * Shows a long value as bordered text in a FontType's font and colours. setNumber stores the value
 * and rebuilds the text through the same format used by the constructor, and shorten and postfix
 * stay as first given.
 */
package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.common.util.V2d;

/**
 * A number placed relative to its parent, vertically centred on its position. A shortened number
 * is rounded as ClientHelper.roundValue does; the postfix follows.
 */
public class Number extends TextLabel {
    private final boolean shorten;
    private final String postfix;
    private long number;

    public Number(GameContext ctx, V2d position, long number, FontType fontType, int size, TextAlign align) {
        this(ctx, position, number, fontType, size, align, false, "");
    }

    public Number(GameContext ctx, V2d position, long number, FontType fontType, int size, TextAlign align,
                  boolean shorten, String postfix) {
        // format is static because the text must exist before super runs and the fields are set.
        // As TextLabel.replaceTextInfo's argument order shows, the 0 is the background colour and
        // true turns on vertical centring.
        super(ctx, new TextInfo(format(number, shorten, postfix), size, fontType.color, fontType.font, align, 0,
                true, fontType.borderColor), position);
        getSpriteModel().setContainsRelativePositioning(true);
        this.number = number;
        this.shorten = shorten;
        this.postfix = postfix;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
        setText(format(number, shorten, postfix));
    }

    private static String format(long number, boolean shorten, String postfix) {
        // The postfix is added in both cases: without shorten, 1500 with postfix "%" becomes
        // "1500%".
        return (shorten ? ClientHelper.roundValue(number) : String.valueOf(number)) + postfix;
    }
}
