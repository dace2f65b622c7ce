/*
 * Draws a layered sprite as a scene2d Drawable, one atlas region per non-null pack of the
 * TextureInfo. Every layer uses the same region index, and each is drawn over the one before. The
 * first layer actually drawn picks a scale factor that fits its original size within twice the
 * requested bounds. Later layers reuse that factor, so their offsets stay aligned with it. Before
 * each layer, applyShader installs the colour-matrix shader when the pack has a matrix, and draw
 * clears it again afterwards. Padding is always zero, and min width and height are only stored.
 */
package com.fenrivo.mmo;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.screens.FastTextureAtlas;

public class RegisterUnitDrawable implements Drawable{

    /**
     * Scratch buffers are reused by every applyShader call, so drawing allocates no arrays or
     * matrices.
     */
    private final float[] matrixValues = new float[16];
    private final Matrix4 matrix = new Matrix4();
    private final ShaderProgram gameShader;
    private final TextureInfo textureInfo;

    public RegisterUnitDrawable (TextureInfo textureInfo){
        this.textureInfo = textureInfo;
        // Uses the attribute and uniform names SpriteBatch feeds, and passes colour and texture
        // coordinates through unchanged.
        String vertexShader = "attribute vec4 a_position;\n"
                    + "attribute vec4 a_color;\n"
                    + "attribute vec2 a_texCoord0;\n"
                    + "\n"
                    + "uniform mat4 u_projTrans;\n"

                    + "\n"
                    + "varying vec4 v_color;\n"
                    + "varying vec2 v_texCoords;\n"
                    + "\n"
                    + "void main() {\n"
                    + "    v_color = a_color;\n"
                    + "    v_texCoords = a_texCoord0;\n"
                    + "    gl_Position = u_projTrans * a_position;\n"
                    + "}";
        // Tints the texel by the vertex colour, multiplies it by colorMatrix, then adds
        // colorOffset.
        String fragmentShader = "#ifdef GL_ES\n"
                + "    precision mediump float;\n"
                + "#endif\n"
                + "\n"
                + "varying vec4 v_color;\n"
                + "varying vec2 v_texCoords;\n"
                + "uniform sampler2D u_texture;\n"
                + "uniform mat4 colorMatrix;\n"
                + "uniform vec4 colorOffset;\n"

                + "\n"
                + "void main() {\n"
                + "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
                + "  gl_FragColor = (colorMatrix * c) + colorOffset;\n"
                + "}";

        // ShaderProgram compiles on construction, so this drawable must be created on the GL
        // thread.
        gameShader = new ShaderProgram(vertexShader, fragmentShader);

    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // c counts layers actually drawn, not packs visited, so a first pack without region data
        // leaves the scale to the next one.
        int c=0;
        float resize =1f;
        for(Pack pack : textureInfo.getPacks()) {
            if(pack==null) continue;

            applyShader(pack.getColorMatrix(), batch);

            Array<FastTextureAtlas.FastAtlasRegion> packArray = (Array<FastTextureAtlas.FastAtlasRegion>) pack.getPrivateData();
            if(packArray!=null){
                // The same position index selects the region in every pack's array.
                int id = textureInfo.getPosition();
                FastTextureAtlas.FastAtlasRegion texture = packArray.get(id);

                // scale the first layer to fit into twice the requested bounds
                if(c==0) {
                    float newOriginalWidth = texture.originalWidth, newOriginalHeight = texture.originalHeight;
                    // Grows until either dimension reaches twice the bounds, then shrinks until
                    // both fit. For a 40x40 original in 50x50 bounds, ten 1.1 steps give about
                    // 103.7, and one 0.9 step gives 93.4.
                    while (newOriginalHeight < height * 2 && newOriginalWidth < width * 2) {
                        newOriginalWidth *= 1.1f;
                        newOriginalHeight *= 1.1f;
                    }

                    while (newOriginalWidth > width * 2 || newOriginalHeight > height * 2) {
                        newOriginalWidth *= 0.9f;
                        newOriginalHeight *= 0.9f;
                    }
                    // Both dimensions were scaled together, so the width ratio alone gives the
                    // factor, 93.4/40 ≈ 2.33 in the example above.
                    resize = newOriginalWidth/texture.originalWidth;
                }


                // Region offsets are scaled by the same factor as the size. The origin is moved
                // left by a third of the width and down by half the height.
                float resultX = x-width/3 + (texture.offsetX*resize);
                float resultY = y-height / 2 + (texture.offsetY*resize);
                float resultWidth = texture.getRegionWidth()*resize;
                float resultHeight = texture.getRegionHeight()*resize;

                batch.draw(texture,
                        resultX, resultY,
                        resultWidth, resultHeight);
                c++;
            }
            // Runs after every pack, even one with no region data, so a shader set by applyShader
            // never carries over into the next layer or later batch draws.
            if (batch.getShader() != null) {
                batch.setShader(null);
            }
        }
    }

    /**
     * Padding getters return zero and their setters ignore the value.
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

    /**
     * Stored only for layout queries; draw does not read them.
     */
    private float minWidth, minHeight;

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

    // converts the 4x5 color matrix into a column-major 4x4 matrix plus an offset vector
    private void applyShader(float[] colorMatrix, Batch p) {
        // A null matrix leaves the batch's current shader in place. The input is read as 20
        // values, four rows of five, and column 4 of each row becomes the offset.
        if (colorMatrix != null) {

            // Row r, column k of the input goes to matrixValues[k*4 + r]; for example,
            // colorMatrix[5] (row 1, column 0) lands at index 1.
            matrixValues[ 0] = colorMatrix[ 0];
            matrixValues[ 1] = colorMatrix[ 5];
            matrixValues[ 2] = colorMatrix[10];
            matrixValues[ 3] = colorMatrix[15];

            matrixValues[ 4] = colorMatrix[ 1];
            matrixValues[ 5] = colorMatrix[ 6];
            matrixValues[ 6] = colorMatrix[11];
            matrixValues[ 7] = colorMatrix[16];

            matrixValues[ 8] = colorMatrix[ 2];
            matrixValues[ 9] = colorMatrix[ 7];
            matrixValues[10] = colorMatrix[12];
            matrixValues[11] = colorMatrix[17];

            matrixValues[12] = colorMatrix[ 3];
            matrixValues[13] = colorMatrix[ 8];
            matrixValues[14] = colorMatrix[13];
            matrixValues[15] = colorMatrix[18];


            matrix.set(matrixValues);

            // setShader comes first because it binds the program while the batch is drawing, so
            // the uniform calls that follow reach the active program.
            p.setShader(gameShader);
            gameShader.setUniformMatrix("colorMatrix", matrix);
            gameShader.setUniformf("colorOffset", colorMatrix[4], colorMatrix[9], colorMatrix[14], colorMatrix[19]);
        }
    }


}
