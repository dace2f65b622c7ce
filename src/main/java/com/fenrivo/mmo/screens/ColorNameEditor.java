/*
 * Lets the player colour each character of a name and sends the result to the server. The
 * constructor fits the stage viewport to the screen's orientation and builds the table of buttons,
 * a position slider and three RGB sliders. All handlers share currentCharPos and the colors array:
 * moving an RGB slider writes a colour tag for the selected character, and updateNameColors joins
 * the tags and characters into one markup string that the hero previews. Confirm sends that string
 * as a "/colorname" chat command; confirm and close both clear the stage, close the window and
 * call hideLabel(true), reversing the constructor's hideLabel(false).
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.fenrivo.mmo.GdxWindow;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.L;

/**
 * Character name editor (changing color of each character).
 */
public class ColorNameEditor implements GdxWindow {

    /**
     * Index of the character being edited; it starts at 0 and is set only by the position slider,
     * so it stays within 0..name.length()-1.
     */
    int currentCharPos = 0;

    private final Scenario scenario;

    /**
     * Colour tag held by copy for a later paste; until copy runs it is null, so pasting then
     * clears the tag.
     */
    String clipboard;

    String name;

    /**
     * One colour tag per character of name, in the "[#RRGGBB]" form built by setSlidersColor; null
     * means no tag is written before that character.
     */
    String[] colors;

    Slider redSlider, greenSlider, blueSlider;

    public ColorNameEditor(final GameScreen gameScreen, final MMOGame game, final Scenario scenario, final String name) {

        this.scenario = scenario;
        this.name = name;
        scenario.getHero().hideLabel(false);

        // setup proper resolution mode
        int width = isHorizontal() ? 1000 : 500;
        // Keeps the screen's aspect ratio at the fixed logical width, e.g. a 1920x1080 screen
        // gives width 1000 and height 1080*1000/1920 = 562 after integer division.
        int height = Gdx.graphics.getHeight() * width / Gdx.graphics.getWidth();
        game.getStage().setViewport(new FitViewport(width, height));
        game.getStage().getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        // UI
        Table vTable = new Table(game.getSkin());
        vTable.setFillParent(true);
        game.getStage().addActor(vTable);
        vTable.top();

        TextButton copyBtn = new TextButton(game.getString("copy"), game.getSkin());
        TextButton pasteBtn = new TextButton(game.getString("paste"), game.getSkin());
        TextButton deleteBtn = new TextButton(game.getString("delete"), game.getSkin());
        ImageButton closeBtn = new ImageButton(game.getSkin());
        ImageButton confirmBtn = new ImageButton(game.getSkin());

        Drawable btnDrawable = game.getSkin().getDrawable("tiles_button");
        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle(btnDrawable,
                btnDrawable, btnDrawable,
                btnDrawable, btnDrawable, btnDrawable);
        confirmBtn.setStyle(btnStyle);

        Table hTable = new Table();
        hTable.add(confirmBtn);
        hTable.add(closeBtn);
        vTable.add(hTable);
        vTable.row();

        hTable = new Table();
        hTable.add(new Label(game.getString("color") + ": ", game.getSkin()));
        hTable.add(copyBtn);
        hTable.add(pasteBtn);
        hTable.add(deleteBtn);
        vTable.row();
        vTable.add(hTable);
        vTable.row();

        // Sized once from the name, so every index reached by the position slider has a slot.
        colors = new String[name.length()];
        // Whole-number steps from 0 to the last index, one stop per character.
        final Slider charPositionSlider = new Slider(0, name.length() - 1, 1, false, game.getSkin());
        final Label nameLabel = new Label(name, game.getSkin());
        vTable.add(nameLabel);
        vTable.row();
        vTable.add(charPositionSlider);
        charPositionSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The float value is truncated, which is exact here because the step size is 1.
                currentCharPos = (int) charPositionSlider.getValue();

                StringBuilder s = new StringBuilder();
                for (int i = 0; i < name.length(); ++i) {
                    // Marks the selected character with a leading underscore, e.g. "Bob" at
                    // position 1 shows as "B_ob"; the label text is only a marker and is not sent.
                    if (i == currentCharPos) s.append("_");
                    s.append(name.charAt(i));
                }
                nameLabel.setText(s.toString());
            }
        });

        redSlider = new Slider(0, 255, 1, false, game.getSkin(), "red_slider");
        greenSlider = new Slider(0, 255, 1, false, game.getSkin(), "green_slider");
        blueSlider = new Slider(0, 255, 1, false, game.getSkin(), "blue_slider");

        vTable.row();
        hTable = new Table();
        vTable.add(hTable);
        // Landscape puts the three sliders in one row at 250 wide; portrait stacks them at 400
        // wide, one per row.
        int sliderWidth = isHorizontal() ? 250 : 400;
        hTable.add(redSlider).minWidth(sliderWidth);
        if (!isHorizontal()) hTable.row();
        hTable.add(greenSlider).minWidth(sliderWidth);
        if (!isHorizontal()) hTable.row();
        hTable.add(blueSlider).minWidth(sliderWidth);

        copyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clipboard = colors[currentCharPos];
            }
        });

        pasteBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Copies only the reference; pasting a null clipboard has the same effect as
                // delete.
                colors[currentCharPos] = clipboard;
                updateNameColors();
            }
        });

        deleteBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                colors[currentCharPos] = null;
                updateNameColors();
            }
        });

        closeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.getStage().clear();
                gameScreen.closeWindow();
                scenario.getHero().hideLabel(true);
            }
        });

        confirmBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Rebuilds the full markup string from colors so that the message matches the
                // preview.
                String color = updateNameColors();
                String chatMsg = "/colorname " + color;
                scenario.sendPacket(new MMONetwork.PacketChatMsg(chatMsg));

                // Clears the stage only after the packet is queued; the order matches the close
                // button.
                game.getStage().clear();
                gameScreen.closeWindow();
                scenario.getHero().hideLabel(true);
            }
        });

        redSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Recolours the current character from all three sliders, then refreshes the
                // preview; each slider's handler does the same.
                setSlidersColor();
                updateNameColors();
            }
        });
        greenSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                setSlidersColor();
                updateNameColors();
            }
        });
        blueSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                setSlidersColor();
                updateNameColors();
            }
        });
    }

    /**
     * Builds a tag from the three slider values as two-digit uppercase hex, e.g. 255, 128, 0 gives
     * "[#FF8000]", and stores it for the selected character.
     */
    void setSlidersColor() {
        colors[currentCharPos] = "[#" +
                String.format("%02X", (int) redSlider.getValue()) +
                String.format("%02X", (int) greenSlider.getValue()) +
                String.format("%02X", (int) blueSlider.getValue()) + "]";
    }

    /**
     * Prefixes each character with its tag, or nothing when the slot is null, e.g. "Bob" with only
     * the first slot "[#FF8000]" gives "[#FF8000]Bob". It pushes the string to the hero and also
     * returns it for the confirm handler.
     */
    String updateNameColors() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < name.length(); ++i) {
            String color = colors[i];
            if (color == null) color = "";
            s.append(color).append(name.charAt(i));
        }
        L.d("color=" + s);
        scenario.getHero().setSpecialCharacters(s.toString());
        return s.toString();
    }

    private boolean isHorizontal() {
        // A square screen counts as portrait.
        return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }
}
