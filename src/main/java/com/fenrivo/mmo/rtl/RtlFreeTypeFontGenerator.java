/*
 * Builds FreeType fonts whose text caches turn each laid-out string into visual order with
 * RtlController before the stock layout sees it. generateFont reaches the newBitmapFont override,
 * which returns a font whose newFontCache makes a cache with its own addText. With wrapping and no
 * truncation, lines are chosen in logical word order by measuring the visual form of each growing
 * line, and each line is converted on its own; otherwise the whole range is converted at once.
 */
package com.fenrivo.mmo.rtl;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Array;

/**
 * Makes fonts for right-to-left text: the texts laid out through their caches are turned into the
 * order and letter forms they are seen in (RtlController) before they are drawn. Ask for the
 * presentation forms in the parameter's characters.
 */
public class RtlFreeTypeFontGenerator extends FreeTypeFontGenerator {

    public RtlFreeTypeFontGenerator(FileHandle fontFile) {
        super(fontFile);
    }

    /**
     * Adds nothing to generateFont; the right-to-left handling comes from the newBitmapFont
     * override it reaches.
     */
    public BitmapFont generateRtlFont(FreeTypeFontParameter parameter) {
        return generateFont(parameter);
    }

    @Override
    protected BitmapFont newBitmapFont(BitmapFont.BitmapFontData data, Array<TextureRegion> pageRegions, boolean integer) {
        return new BitmapFont(data, pageRegions, integer) {
            @Override
            public BitmapFontCache newFontCache() {
                return new BitmapFontCache(this, usesIntegerPositions()) {
                    @Override
                    public GlyphLayout addText(CharSequence str, float x, float y, int start, int end, float targetWidth,
                                               int halign, boolean wrap, String truncate) {
                        // Only the start..end range is converted, and super gets the converted
                        // string with range 0..length, since conversion can change length and
                        // order.
                        String logical = str.subSequence(start, end).toString();
                        String visual = wrap && truncate == null ? toVisualLines(logical, targetWidth)
                                : RtlController.getInstance().toVisual(logical);
                        return super.addText(visual, x, y, 0, visual.length(), targetWidth, halign, wrap, truncate);
                    }

                    private String toVisualLines(String logical, float targetWidth) {
                        GlyphLayout measure = new GlyphLayout();
                        StringBuilder out = new StringBuilder();
                        // The -1 limit keeps trailing empty pieces, so blank lines survive and the
                        // newlines come back one for one.
                        String[] paragraphs = logical.split("\n", -1);
                        for (int i = 0; i < paragraphs.length; i++) {
                            if (i > 0) out.append('\n');
                            String line = "";
                            boolean started = false;
                            for (String word : paragraphs[i].split(" ", -1)) {
                                String candidate = started ? line + " " + word : word;
                                measure.setText(getFont(), RtlController.getInstance().toVisual(candidate));
                                // Example: width 100 and words measuring 40, then 85 with the
                                // space, then 130: the third word starts a new line. A line never
                                // breaks before its first word or while still empty, so one word
                                // wider than targetWidth stays whole on its own line.
                                if (started && !line.isEmpty() && measure.width > targetWidth) {
                                    out.append(RtlController.getInstance().toVisual(line)).append('\n');
                                    line = word;
                                } else {
                                    line = candidate;
                                }
                                started = true;
                            }
                            out.append(RtlController.getInstance().toVisual(line));
                        }
                        return out.toString();
                    }
                };
            }
        };
    }
}
