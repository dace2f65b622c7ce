/*
 * Draws a unit as a stack of atlas regions, one per non-null pack of its TextureInfo, all picked
 * at the same position index, as a scene2d Drawable. Packs with a color matrix are tinted through
 * one shared shader. applyShader loads the matrix into the shader's uniforms just before the pack
 * is drawn, and draw resets the batch shader right after, so each sprite is flushed before the
 * next pack changes the uniforms. Outside GS.isFT the layers share one fit-to-box scale; under it
 * each layer is stretched to the box.
 */
package com.fenrivo.mmo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.screens.FastTextureAtlas;

public class UnitDrawable implements Drawable {

    /**
     * The compiled program and the Gdx.app it belongs to; the constructor rebuilds the program
     * when the app instance differs.
     */
    private static ShaderProgram sharedShader;
    private static Application sharedShaderApp;
    private final ShaderProgram gameShader;
    /**
     * Scratch storage reused by every applyShader call instead of being allocated for each pack.
     */
    private final float[] matrixValues = new float[16];
    private final Matrix4 matrix = new Matrix4();

    private final TextureInfo textureInfo;

    //only FT
    private BitmapFont labelFont;
    private String label;

    public UnitDrawable(TextureInfo textureInfo) {
        this.textureInfo = textureInfo;
        // The fragment stage outputs colorMatrix * (vertex color * texel) + colorOffset. It is
        // built once per application (a new Android activity brings a new GL context), shared by
        // all instances and set on the batch only for packs that carry a color matrix.
        if (sharedShader == null || sharedShaderApp != Gdx.app) sharedShader = new ShaderProgram(
                "attribute vec4 a_position;\n" +
                        "attribute vec4 a_color;\n" +
                        "attribute vec2 a_texCoord0;\n" +
                        "\n" +
                        "uniform mat4 u_projTrans;\n" +
                        "\n" +
                        "varying vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    v_color = a_color;\n" +
                        "    v_texCoords = a_texCoord0;\n" +
                        "    gl_Position = u_projTrans * a_position;\n" +
                        "}",
                "#ifdef GL_ES\n" +
                        "    precision mediump float;\n" +
                        "#endif\n" +
                        "\n" +
                        "varying vec4 v_color;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "uniform mat4 colorMatrix;\n" +
                        "uniform vec4 colorOffset;\n" +
                        "\n" +
                        "void main() {\n" +
                        "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n" +
                        "  gl_FragColor = (colorMatrix * c) + colorOffset;\n" +
                        "}"
        );
        sharedShaderApp = Gdx.app;
        gameShader = sharedShader;
    }

    /**
     * only FT
     */
    public void setLabel(BitmapFont font, String label) {
        this.labelFont = font;
        this.label = label;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {

        // The scale is computed from the first non-null pack only (l counts drawn layers) and
        // reused for the rest, so all layers keep the same scale and stay aligned.
        float scale = 1;
        int l = 0;
        for (final Pack pack : textureInfo.getPacks()) {
            if (pack == null) {
                continue;
            }
            applyShader(pack.getColorMatrix(), batch);
            final FastTextureAtlas.FastAtlasRegion region = (FastTextureAtlas.FastAtlasRegion) ((Array) pack.getPrivateData())
                    .get(textureInfo.getPosition());

            if (!GS.isFT()) {
                if (l == 0) {
                    float iWidth = region.originalWidth;
                    float iHeight = region.originalHeight;
                    // The image grows by 10% while it is smaller than the box in both dimensions,
                    // then shrinks by 10% until it fits both. For example, a 32x32 region in a
                    // 100x80 box grows ten times to about 83x83, shrinks once to about 74.7, and
                    // gives a scale of about 2.33.
                    while (iHeight < height && iWidth < width) {
                        iWidth *= 1.1;
                        iHeight *= 1.1;
                    }
                    while (iWidth > width || iHeight > height) {
                        iWidth *= .9;
                        iHeight *= .9;
                    }
                    scale = iWidth / region.originalWidth;
                }

                // Offsets get the same scale as the size; the result is anchored at x,y, not
                // centered, and may be smaller than the box.
                batch.draw(region,
                        x + region.offsetX * scale,
                        y + region.offsetY * scale,
                        region.getRegionWidth() * scale,
                        region.getRegionHeight() * scale);
                l++;
            } else {
                batch.draw(region, x, y, width, height);
                if (labelFont != null) {
                    labelFont.draw(batch, label, x, y + height / 2);
                }
            }
            // With a SpriteBatch, setShader flushes the buffered sprite while this pack's uniforms
            // are still set. Without this step the next tinted pack would overwrite those uniforms
            // first, and an untinted pack would be drawn with the color shader.
            if (batch.getShader() != null) {
                batch.setShader(null);
            }
        }
    }

    /**
     * colorMatrix holds four rows of five values, one row per output channel with an additive
     * offset last, so red = m[0]*r + m[1]*g + m[2]*b + m[3]*a + m[4]. The 4x4 part is copied
     * column by column as Matrix4.set expects, and the fifth column becomes colorOffset. A null
     * matrix leaves the batch shader unchanged.
     */
    private void applyShader(final float[] colorMatrix, final Batch batch) {
        if (colorMatrix != null) {
            matrixValues[0] = colorMatrix[0];
            matrixValues[1] = colorMatrix[5];
            matrixValues[2] = colorMatrix[10];
            matrixValues[3] = colorMatrix[15];
            matrixValues[4] = colorMatrix[1];
            matrixValues[5] = colorMatrix[6];
            matrixValues[6] = colorMatrix[11];
            matrixValues[7] = colorMatrix[16];
            matrixValues[8] = colorMatrix[2];
            matrixValues[9] = colorMatrix[7];
            matrixValues[10] = colorMatrix[12];
            matrixValues[11] = colorMatrix[17];
            matrixValues[12] = colorMatrix[3];
            matrixValues[13] = colorMatrix[8];
            matrixValues[14] = colorMatrix[13];
            matrixValues[15] = colorMatrix[18];

            matrix.set(matrixValues);
            // Setting the shader first lets the batch flush earlier sprites and bind this program,
            // which the uniform calls then write to.
            batch.setShader(gameShader);
            gameShader.setUniformMatrix("colorMatrix", matrix);
            gameShader.setUniformf("colorOffset", colorMatrix[4], colorMatrix[9], colorMatrix[14], colorMatrix[19]);
        }
    }

    /**
     * These are only stored for layout code; draw does not read them.
     */
    private float minWidth;
    private float minHeight;

    /**
     * There is no padding on any side: these getters return 0 and the setters ignore their
     * argument.
     */
    @Override
    public float getLeftWidth() {
        return 0;
    }

    @Override
    public void setLeftWidth(float leftWidth) {

    }

    @Override
    public float getRightWidth() {
        return 0;
    }

    @Override
    public void setRightWidth(float rightWidth) {

    }

    @Override
    public float getTopHeight() {
        return 0;
    }

    @Override
    public void setTopHeight(float topHeight) {

    }

    @Override
    public float getBottomHeight() {
        return 0;
    }

    @Override
    public void setBottomHeight(float bottomHeight) {

    }

    @Override
    public float getMinWidth() {
        return minWidth;
    }

    @Override
    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    public float getMinHeight() {
        return minHeight;
    }

    @Override
    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }
}
