package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.effects.EffectsManager;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

/**
 * An icon that runs its listener on a tap (UIEvent 0) inside it, and its long-click listener on a
 * long press (UIEvent 2), with a click sound and a short vibration. Without a listener for the
 * touch, the touch goes on to what lies below.
 */
public class Button extends Icon {
    public static final String CLICK_SOUND = "click";

    private OnClickListener onClickListener;
    private OnClickListener onLongClickListener;
    private String clickSound = CLICK_SOUND;

    public Button(GameContext ctx, TextureInfo textureInfo) {
        super(ctx, textureInfo);
    }

    public Button(GameContext ctx, TextureInfo textureInfo, boolean shiftable) {
        super(ctx, textureInfo, ConstantV2d.V0, shiftable);
    }

    public Button(GameContext ctx, TextureInfo textureInfo, V2d position) {
        super(ctx, textureInfo, position);
    }

    public Button(GameContext ctx, TextureInfo textureInfo, V2d position, boolean shiftable) {
        super(ctx, textureInfo, position, shiftable);
    }

    public Button(GameContext ctx, TextureInfo textureInfo, V2d position, V2d size) {
        super(ctx, textureInfo, position, size);
    }

    protected Button(GameContext ctx, SpriteModel spriteModel) {
        super(ctx, spriteModel, false);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnLongClickListener(OnClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * null makes the button silent.
     */
    public void setClickSound(String clickSound) {
        this.clickSound = clickSound;
    }

    /**
     * Clicks the button as a tap would; false when it has no listener or the listener declined.
     */
    public boolean click() {
        return run(onClickListener);
    }

    public void setSize(V2d size) {
        spriteModel.setRequestedSize(size);
    }

    public void setTextureInfo(TextureInfo textureInfo) {
        setTexture(textureInfo);
    }

    @Override
    protected boolean onTouched(UIEvent event, V2f position) {
        OnClickListener listener = event.getEventType() == 0 ? onClickListener
                : event.getEventType() == 2 ? onLongClickListener : null;
        return listener != null && contains(event, position) && run(listener);
    }

    private boolean run(OnClickListener listener) {
        if (listener == null) {
            return false;
        }
        EffectsManager effectsManager = ctx.getEffectsManager();
        if (effectsManager != null) {
            if (clickSound != null) {
                effectsManager.playSound(clickSound);
            }
            effectsManager.vibrate(ClientGS.settings.CLICK_VIBRATE_TIME);
        }
        return listener.onClick();
    }
}
