/*
 * Lets the player tune a 5x5 color matrix for their hero with nine sliders, then send it or close
 * the window. Each slider listener stores its value in a field and calls updateHero. updateHero
 * rebuilds the whole matrix from the fields, starting from the per-channel scale diagonal and
 * multiplying in the three hue rotations, contrast, brightness and saturation, and applies the
 * result to the hero at once. OK sends the last built matrix as a /colormatrix chat packet. Both
 * buttons clear the shared stage and ask the game screen to close the window.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.fenrivo.mmo.GdxWindow;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.TextUtil;

//      [R]   [ R,   0,   0,   0,  R_ofs]   [R]
//      [G] = [ 0,   G,   0,   0,  G_ofs] * [G]
//      [B]   [ 0,   0,   B,   0,  B_ofs]   [B]
//      [1]   [ 0,   0,   0,   1 ,    0 ]   [1]

public class ColorMatrixEditor implements GdxWindow {

    /**
     * Rotation angles in degrees, 0 to 360 from the hue sliders; 0 gives an identity rotation.
     */
    private float hueRed;
    private float hueGreen;
    private float hueBlue;

    /**
     * Per-channel multipliers from -1 to 2, starting at 1 so that a channel whose slider is
     * untouched is left unscaled.
     */
    private float scaleRed = 1;
    private float scaleGreen = 1;
    private float scaleBlue = 1;

    /**
     * Brightness runs 0 to 1 in steps of 0.1 and saturation 0 to 100; contrast runs 0 to 5 and is
     * kept as an int because adjustContrast takes an int.
     */
    private float brightness;
    private int contrast;
    private float saturation;

    /**
     * Last matrix built by updateHero; it stays null until a slider first changes, and in that
     * case OK closes without sending anything.
     */
    private float[] matrix;

    private final Scenario scenario;

    public ColorMatrixEditor(final GameScreen gameScreen, final MMOGame game, final Scenario scenario) {
        this.scenario = scenario;

        // Landscape gets a viewport 1200 units wide and portrait one 500 wide; the height keeps
        // the screen's aspect ratio in integer math, e.g. 1920x1080 gives 1200x675.
        int w = isHorizontal() ? 1200 : 500;
        int h = Gdx.graphics.getHeight() * w / Gdx.graphics.getWidth();
        game.getStage().setViewport(new FitViewport(w, h));
        game.getStage().getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        final Table stageTable = new Table(game.getSkin());
        stageTable.setFillParent(true);
        game.getStage().addActor(stageTable);
        stageTable.top();

        final Slider brightnessSlider = new Slider(0, 1, 0.1f, false, game.getSkin());
        final Slider saturationSlider = new Slider(0, 100, 1, false, game.getSkin());
        final Slider contrastSlider = new Slider(0, 5, 1, false, game.getSkin());

        final Slider hueRedSlider = new Slider(0, 360, 1, false, game.getSkin(), "red");
        final Slider hueGreenSlider = new Slider(0, 360, 1, false, game.getSkin(), "green");
        final Slider hueBlueSlider = new Slider(0, 360, 1, false, game.getSkin(), "blue");

        final Slider scaleRedSlider = new Slider(-1, 2, 0.1f, false, game.getSkin(), "red");
        final Slider scaleGreenSlider = new Slider(-1, 2, 0.1f, false, game.getSkin(), "green");
        final Slider scaleBlueSlider = new Slider(-1, 2, 0.1f, false, game.getSkin(), "blue");

        final ImageButton okBtn = new ImageButton(game.getSkin());
        Drawable ok = game.getSkin().getDrawable("tiles_button");
        okBtn.setStyle(new ImageButton.ImageButtonStyle(ok, ok, ok, ok, ok, ok));

        final ImageButton cancelBtn = new ImageButton(game.getSkin());

        // These values are set before any listener is added, so they do not call updateHero or
        // build a matrix.
        scaleRedSlider.setValue(1);
        scaleGreenSlider.setValue(1);
        scaleBlueSlider.setValue(1);

        brightnessSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                brightness = brightnessSlider.getValue();
                updateHero();
            }
        });

        saturationSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                saturation = saturationSlider.getValue();
                updateHero();
            }
        });

        contrastSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                contrast = (int) contrastSlider.getValue();
                updateHero();
            }
        });

        hueRedSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                hueRed = hueRedSlider.getValue();
                updateHero();
            }
        });

        hueGreenSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                hueGreen = hueGreenSlider.getValue();
                updateHero();
            }
        });

        hueBlueSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                hueBlue = hueBlueSlider.getValue();
                updateHero();
            }
        });

        scaleRedSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                scaleRed = scaleRedSlider.getValue();
                updateHero();
            }
        });

        scaleGreenSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                scaleGreen = scaleGreenSlider.getValue();
                updateHero();
            }
        });

        scaleBlueSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                scaleBlue = scaleBlueSlider.getValue();
                updateHero();
            }
        });

        // Cancel sends nothing, and this handler leaves in place whatever matrix updateHero has
        // already set on the hero.
        cancelBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.getStage().clear();
                gameScreen.closeWindow();
            }
        });

        okBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (matrix != null) {
                    String line = "/colormatrix " + TextUtil.joinFloat(matrix);
                    scenario.sendPacket(new MMONetwork.PacketChatMsg(line));
                }
                game.getStage().clear();
                gameScreen.closeWindow();
            }
        });

        // In landscape the three sliders of each group share one row and the unconditional row()
        // calls separate the groups; in portrait every slider gets its own row. Cancel and OK each
        // sit on their own row below, left aligned.
        stageTable.add(brightnessSlider).minWidth(300);
        if (!isHorizontal()) stageTable.row();
        stageTable.add(saturationSlider).minWidth(300);
        if (!isHorizontal()) stageTable.row();
        stageTable.add(contrastSlider).minWidth(300);
        stageTable.row();
        stageTable.add(hueRedSlider).minWidth(300);
        if (!isHorizontal()) stageTable.row();
        stageTable.add(hueGreenSlider).minWidth(300);
        if (!isHorizontal()) stageTable.row();
        stageTable.add(hueBlueSlider).minWidth(300);
        stageTable.row();
        stageTable.add(scaleRedSlider).minWidth(300);
        if (!isHorizontal()) stageTable.row();
        stageTable.add(scaleGreenSlider).minWidth(300);
        if (!isHorizontal()) stageTable.row();
        stageTable.add(scaleBlueSlider).minWidth(300);

        stageTable.row();
        stageTable.add(cancelBtn).left();
        stageTable.row();
        stageTable.add(okBtn).left();
    }

    /**
     * The matrix is rebuilt from the fields on every change, so moving a slider back gives the
     * earlier result again. Each step multiplies on the right, so in the column-vector form shown
     * above the class, saturation acts on the color first and the scale diagonal acts last.
     */
    private void updateHero() {
        matrix = new float[]{
                scaleRed, 0, 0, 0, 0,
                0, scaleGreen, 0, 0, 0,
                0, 0, scaleBlue, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        matrix = adjustHueB(matrix, hueBlue);
        matrix = adjustHueG(matrix, hueGreen);
        matrix = adjustHueR(matrix, hueRed);
        matrix = adjustContrast(matrix, contrast);
        matrix = adjustBrightness(matrix, brightness);
        matrix = adjustSaturation(matrix, saturation);
        scenario.getHero().setColorMatrix(matrix);
    }

    private boolean isHorizontal() {
        return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }

    /**
     * Row-major product matrix1 times matrix2 of two dim by dim arrays; each cell starts at zero
     * and sums dim products. Neither input is changed, and both need at least dim*dim entries.
     */
    public static float[] multiplyMatrices(float[] matrix1, float[] matrix2, int dim) {
        float[] result = new float[dim * dim];

        for (int row = 0; row < dim; row++) {
            for (int col = 0; col < dim; col++) {
                for (int i = 0; i < dim; i++) {
                    result[row * dim + col] += matrix1[row * dim + i] * matrix2[i * dim + col];
                }
            }
        }
        return result;
    }

    /**
     * Puts the same offset for red, green and blue in the fifth column after clamping to -1..1, so
     * 0.3 adds 0.3 to each channel. A value of 0 returns the input array itself rather than a
     * copy.
     */
    public static float[] adjustBrightness(float[] matrix, float brightness) {
        brightness = cleanValue(brightness, 1);
        if (brightness == 0) return matrix;
        float[] finalMatrix = new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        return multiplyMatrices(matrix, finalMatrix, 5);
    }

    /**
     * Rotates within the green and blue plane and leaves red alone. At 90 degrees cos is 0 and sin
     * is 1, so the new green is the old blue and the new blue is minus the old green.
     */
    public static float[] adjustHueR(float[] matrix, float angle) {
        double radians = Math.toRadians(angle);
        float[] finalMatrix = new float[]{
                1, 0, 0, 0, 0,
                0, (float) Math.cos(radians), (float) Math.sin(radians), 0, 0,
                0, -(float) Math.sin(radians), (float) Math.cos(radians), 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        return multiplyMatrices(matrix, finalMatrix, 5);
    }

    /**
     * Rotates within the red and blue plane and keeps green. At 90 degrees the new red is minus
     * the old blue and the new blue is the old red.
     */
    public static float[] adjustHueG(float[] matrix, float angle) {
        double radians = Math.toRadians(angle);
        float[] finalMatrix = new float[]{
                (float) Math.cos(radians), 0, -(float) Math.sin(radians), 0, 0,
                0, 1, 0, 0, 0,
                (float) Math.sin(radians), 0, (float) Math.cos(radians), 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        return multiplyMatrices(matrix, finalMatrix, 5);
    }

    /**
     * Rotates within the red and green plane and keeps blue. At 90 degrees the new red is the old
     * green and the new green is minus the old red.
     */
    public static float[] adjustHueB(float[] matrix, float angle) {
        double radians = Math.toRadians(angle);
        float[] finalMatrix = new float[]{
                (float) Math.cos(radians), (float) Math.sin(radians), 0, 0, 0,
                -(float) Math.sin(radians), (float) Math.cos(radians), 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        return multiplyMatrices(matrix, finalMatrix, 5);
    }

    /*
     * Adjust saturation
     * Set param to -100 for min saturation and 100 for max saturation.
     */
    public static float[] adjustSaturation(float[] matrix, float newSaturation) {
        // Clamps to -100..100, and at 0 returns the input array unchanged.
        newSaturation = cleanValue(newSaturation, 100);
        if (newSaturation == 0) return matrix;
        // Positive values are tripled after clamping, so the slider's 0..100 gives x from 1 to 4,
        // while negative values give x from 1 down to 0; e.g. 50 becomes 150 and x is 2.5.
        newSaturation = (newSaturation > 0) ? (newSaturation * 3) : newSaturation;
        float x = 1 + ((newSaturation > 0) ? (newSaturation / 100) : (newSaturation / 100));
        // Luminance weights for red, green and blue that sum to 1, so each of the first three rows
        // sums to (1 - x) + x = 1 and a gray pixel stays gray for any x.
        float lsr = 0.3086f;
        float lsg = 0.6094f;
        float lsb = 0.0820f;

        float[] mRes = new float[25];
        // Each diagonal entry adds x to its weighted share. With x = 2.5, entry 0 is -1.5 * 0.3086
        // + 2.5, about 2.037, and the off-diagonal entries of that row are negative, which pushes
        // colors away from gray. With x = 0 all three rows equal the weights, giving full
        // grayscale.
        mRes[0] = (1 - x) * lsr + x;
        mRes[1] = (1 - x) * lsg;
        mRes[2] = (1 - x) * lsb;
        mRes[3] = 0;
        mRes[4] = 0;

        mRes[5] = (1 - x) * lsr;
        mRes[6] = (1 - x) * lsg + x;
        mRes[7] = (1 - x) * lsb;
        mRes[8] = 0;
        mRes[9] = 0;

        mRes[10] = (1 - x) * lsr;
        mRes[11] = (1 - x) * lsg;
        mRes[12] = (1 - x) * lsb + x;
        mRes[13] = 0;
        mRes[14] = 0;

        mRes[15] = 0;
        mRes[16] = 0;
        mRes[17] = 0;
        mRes[18] = 1;
        mRes[19] = 0;

        mRes[20] = 0;
        mRes[21] = 0;
        mRes[22] = 0;
        mRes[23] = 0;
        mRes[24] = 1;

        return multiplyMatrices(matrix, mRes, 5);
    }

    /*
     * Adjust contrast
     */
    public static float[] adjustContrast(float[] matrix, int newContrast) {
        // The 0..5 slider maps to a factor of 1.0 up to about 1.028. The offset keeps 0.5 fixed,
        // assuming 0..1 channels: for 5, c = 1.0278 and the offset is about -0.0139. Unlike the
        // other adjustments, 0 still multiplies by the identity and returns a new array.
        float contrast = newContrast / 180f + 1;
        float o = 0.5f * -contrast + 0.5f;
        float[] lcMatrix = {
                contrast, 0, 0, 0, o,
                0, contrast, 0, 0, o,
                0, 0, contrast, 0, o,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        return multiplyMatrices(matrix, lcMatrix, 5);
    }

    /**
     * Clamps value into -limit..limit, e.g. 1.7 with limit 1 becomes 1 and -250 with limit 100
     * becomes -100.
     */
    private static float cleanValue(float value, float limit) {
        return Math.min(limit, Math.max(-limit, value));
    }

}
