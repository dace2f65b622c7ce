/*
 * Provides an in-game map editor overlay for the game screen. openEditMode replaces the stage with
 * a menu and a panel area; the panels build scene2d widgets and turn the user's choices into slash
 * commands sent to the server as chat message packets. click stores the tapped position, snapped
 * to the tile grid, in editPosition, and later placement, erase, fill and clear commands use that
 * position in tile units. Tile erases and non-ground tile placements push their inverse command
 * onto editCommandsHistory so the undo button can replay it. The colour sliders share the hue,
 * scale, contrast, brightness and saturation fields and rebuild matrix through updatePreview, and
 * item, NPC and tile commands append that matrix. setTiledBackground must be called before
 * openEditMode, and disableEditMode or a new background returns to normal play.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.fenrivo.mmo.GdxWindow;
import com.fenrivo.mmo.ItemDrawable;
import com.fenrivo.mmo.NpcDrawable;
import com.fenrivo.mmo.UnitDrawable;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.EditMode;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.view.texture.Pack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.tiles.BigTile;
import com.fenrivo.mmo.common.tiles.Tile;
import com.fenrivo.mmo.common.tiles.TiledBackground;
import com.fenrivo.mmo.common.util.Calculator;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class BuiltInMapEditor implements GdxWindow {
    /**
     * World position of the last click in Units or Tiles mode, snapped down to a multiple of
     * TILE_SIZE by click(). Commands that target a cell divide it by TILE_SIZE again, so the
     * division is exact. It stays at the origin until the first click.
     */
    private final V2d editPosition = new V2d();
    /**
     * Stack of inverse commands for undo: erasing a tile pushes the matching /addt, and placing a
     * non-ground tile pushes the matching /delt. The undo button pops and sends only the newest
     * entry, and nothing pushes a redo, so each entry is replayed at most once.
     */
    private final ArrayList<String> editCommandsHistory = new ArrayList<>();
    private final GameScreen gameScreen;
    private final MMOGame game;
    private final Scenario scenario;
    private final ArrayList<FastTextureAtlas> tilesBackAtlases;
    /**
     * Zoom setting in abstract units, divided by the icon width in updateViewPort to get the stage
     * width. It is persisted under editor_viewport_size with a default of 160000. Smaller values
     * show fewer stage units, so widgets appear larger.
     */
    private int viewPortSize;
    private EditMode editMode = EditMode.None;
    /**
     * Ground regions found under grounds/ in the tile atlases, keyed by full region name. Every
     * editTiles call rebuilds it, and addTilesTable reads it back as grounds/0, grounds/1 and so
     * on.
     */
    private final HashMap<String, FastTextureAtlas.FastAtlasRegion> grounds = new HashMap<>();
    private Table subTable;
    private TiledBackground tiledBackground;
    private Label positionLabel;
    private boolean gridMode;
    /**
     * Index into ClientGS.settings.EDITOR_FILL chosen in the fill dialog, or -1 when no fill is
     * pending. click() sends one /fill with it and resets it to -1, so each confirmation of the
     * dialog fills once.
     */
    private int currentFill = -1;
    /**
     * Count and range sent with /fill; they keep their last successfully parsed values and prefill
     * the next fill dialog.
     */
    private int fillCount = 10;
    private int fillRange = 10;
    /**
     * Per-channel scale factors from the three scale sliders, placed on the diagonal of the matrix
     * that updatePreview builds; a value of 1 leaves that channel unchanged.
     */
    private float scaleRed = 1f;
    private float scaleGreen = 1f;
    private float scaleBlue = 1f;
    private int viewportWidth;
    private int viewportHeight;
    private final V2d textureSize = new V2d();
    /**
     * Neutral colour matrix: 25 values in a 5x5 layout with ones at indices 0, 6, 12 and 18, so
     * red, green, blue and alpha pass through unchanged. It resets a preview drawable before an
     * item's own matrix is applied, and the reset button assigns it to matrix.
     */
    float[] matrixInitial = new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0};
    /**
     * Last colour matrix computed by updatePreview, or null until a slider moves while a preview
     * drawable is selected. Whenever it is non-null it is appended to /addnpc and /newitem
     * commands. Nothing in this class sets it back to null, so a later entity reuses it unless the
     * sliders are reset.
     */
    private float[] matrix;
    private float hueRed;
    private float hueGreen;
    private float hueBlue;
    private float saturation;
    private float brightness;
    private int contrast;
    /**
     * Drawable that previews the selected texture or item icon; updatePreview recolours only this
     * one. It is replaced whenever an icon, animation frame or tile frame is picked.
     */
    private NpcDrawable npcDrawable;
    private TextField entityName;
    private TextField entitySize;
    private TextField entityParam;
    /**
     * Texture reference chosen in the NPC or tile dialogs, written as region name, a colon and the
     * frame index. The add buttons require it to be non-null and set it back to null after
     * sending.
     */
    private String currentTexture;
    /**
     * Unit reference sent instead of a texture for unit-like NPC types; the FT branch sets it
     * together with currentTexture.
     */
    private String currentUnit;
    /**
     * Icon key of the item group being edited: either the frame index, as text, within the shared
     * items region, or a region name without the items/ prefix. loadItems filters on it and
     * /newitem sends it.
     */
    private String currentItemIcon;
    private int currentItemId;
    /**
     * Region to leave out of tile lists; it is compared with equals against atlas regions, so a
     * terrain whose first frame equals it gets no button.
     */
    private final TextureRegion markup;
    private final FastTextureAtlas objectsAtlas;
    private final BitmapFont labelFont;

    BuiltInMapEditor(GameScreen gameScreen, MMOGame game, ArrayList<FastTextureAtlas> tilesBackAtlases, Scenario scenario, TextureRegion markup, FastTextureAtlas objectsAtlas, BitmapFont labelFont) {
        this.gameScreen = gameScreen;
        this.game = game;
        this.tilesBackAtlases = tilesBackAtlases;
        this.scenario = scenario;
        this.markup = markup;
        this.objectsAtlas = objectsAtlas;
        this.labelFont = labelFont;
        // Integer.parseInt throws NumberFormatException if the stored setting is not an integer,
        // so construction fails in that case.
        viewPortSize = Integer.parseInt(gameScreen.getFilesManager().readSetting("editor_viewport_size", "160000"));
    }

    /**
     * Landscape check used to pick the wider viewport width, shorter scroll panes and row layouts.
     */
    private boolean isHorizontal() {
        return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }

    /**
     * Item editor panel currently shown under subTable, or null before the items button is first
     * used. Each units-panel button clears it and removes it from subTable before building its own
     * content, so only one item panel is shown at a time.
     */
    private Table itemsTable;

    /**
     * Builds the editor UI on a cleared stage: a top row of menu buttons and a subTable below it
     * that each button refills. units maps a unit type name to the ids listed for it, and the
     * units button is only added when the map is non-empty. tiledBackground must already be set,
     * since the last step asks it to redraw.
     */
    void openEditMode(HashMap<String, ArrayList<Integer>> units) {
        game.getStage().clear();
        updateViewPort();
        Table leftmenu = new Table(game.getSkin());
        leftmenu.setFillParent(true);
        game.getStage().addActor(leftmenu);
        leftmenu.top();
        ImageButton run = new ImageButton(game.getSkin());
        ImageButton tilesButton = new ImageButton(game.getSkin());
        ImageButton unitsButton = new ImageButton(game.getSkin());
        ImageButton walkButton = new ImageButton(game.getSkin());
        ImageButton moveButton = new ImageButton(game.getSkin());
        ImageButton plusViewPortButton = new ImageButton(game.getSkin());
        ImageButton minusViewPortButton = new ImageButton(game.getSkin());
        positionLabel = new Label("", game.getSkin());
        Drawable walkDrawable = game.getSkin().getDrawable("walk_button");
        // Passing one drawable for all six style slots makes the button look the same whether up,
        // down or checked; every icon button below is styled the same way.
        walkButton.setStyle(new ImageButton.ImageButtonStyle(walkDrawable, walkDrawable, walkDrawable, walkDrawable, walkDrawable, walkDrawable));
        Drawable tilesDrawable = game.getSkin().getDrawable("tiles_button");
        tilesButton.setStyle(new ImageButton.ImageButtonStyle(tilesDrawable, tilesDrawable, tilesDrawable, tilesDrawable, tilesDrawable, tilesDrawable));
        Drawable unitsDrawable = game.getSkin().getDrawable("units_button");
        unitsButton.setStyle(new ImageButton.ImageButtonStyle(unitsDrawable, unitsDrawable, unitsDrawable, unitsDrawable, unitsDrawable, unitsDrawable));
        Drawable moveDrawable = game.getSkin().getDrawable("move_button");
        moveButton.setStyle(new ImageButton.ImageButtonStyle(moveDrawable, moveDrawable, moveDrawable, moveDrawable, moveDrawable, moveDrawable));
        Drawable minusDrawable = game.getSkin().getDrawable("minus_button");
        minusViewPortButton.setStyle(new ImageButton.ImageButtonStyle(minusDrawable, minusDrawable, minusDrawable, minusDrawable, minusDrawable, minusDrawable));
        Drawable plusDrawable = game.getSkin().getDrawable("plus_button");
        plusViewPortButton.setStyle(new ImageButton.ImageButtonStyle(plusDrawable, plusDrawable, plusDrawable, plusDrawable, plusDrawable, plusDrawable));
        Table menuTable = new Table();
        subTable = new Table();
        menuTable.add(run);
        menuTable.add(tilesButton);
        if (units.size() > 0) {
            menuTable.add(unitsButton);
        }
        menuTable.add(walkButton);
        menuTable.add(moveButton);
        menuTable.add(plusViewPortButton);
        menuTable.add(minusViewPortButton);
        menuTable.add(positionLabel);
        leftmenu.add(menuTable);
        leftmenu.row();
        leftmenu.add(subTable);

        // run leaves edit mode; the other buttons clear subTable first so that only one panel is
        // visible at a time.
        run.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                disableEditMode();
            }
        });

        tilesButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                subTable.clearChildren();
                editTiles(subTable);
            }
        });
        // Walk mode gets no panel, and click() ignores it because it only reacts in Units or Tiles
        // mode.
        walkButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                subTable.clearChildren();
                editMode = EditMode.Walk;
            }
        });
        unitsButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                subTable.clearChildren();
                editMode = EditMode.Units;
                editUnits(subTable, units);
            }
        });

        // moves the menu between the top and the bottom of the screen
        moveButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Tests the bottom bit of the current alignment: if it is not set the menu moves
                // to the bottom, otherwise back to the top, and layout() applies the change at
                // once.
                if ((leftmenu.getAlign() & Align.bottom) == 0) leftmenu.bottom();
                else leftmenu.top();
                leftmenu.layout();
            }
        });
        // Zooms in by shrinking viewPortSize in steps of 10000. The guard stops at 10000 when the
        // size starts as a multiple of 10000: 20000 becomes 10000 and the next press does nothing,
        // so the size stays above zero.
        plusViewPortButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if (viewPortSize > 10000) {
                    viewPortSize -= 10000;
                    updateViewPort();
                }
            }
        });
        // Zooms out with no upper limit; each press adds 10000 and updateViewPort saves the new
        // size.
        minusViewPortButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                viewPortSize += 10000;
                updateViewPort();
            }
        });
        // The tiles panel is the starting panel, which also puts the scenario into Tiles mode.
        editTiles(subTable);
        tiledBackground.setRefresh(true);
    }

    /**
     * Recomputes the stage viewport from viewPortSize and the window shape, then saves the size.
     * Portrait windows use half the width units. With an icon width of 100 on a 1920x1080 window
     * the width is 160000 / 100 = 1600 and the height 1600 * 1080 / 1920 = 900; on a 1080x1920
     * window the width is 80000 / 100 = 800 and the height 800 * 1920 / 1080 = 1422 after integer
     * division.
     */
    private void updateViewPort() {
        viewportWidth = (isHorizontal() ? viewPortSize : viewPortSize / 2) / UIHelper.getIconSize().getX();
        viewportHeight = viewportWidth * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        game.getStage().setViewport(new FitViewport(viewportWidth, viewportHeight));
        // The true argument centres the camera on the new world size, so UI built afterwards is
        // laid out in these units.
        game.getStage().getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        gameScreen.getFilesManager().saveSetting("editor_viewport_size", String.valueOf(viewPortSize));
    }

    /**
     * Scroll pane for horizontal icon strips: knobs of fixed size that are always visible, no
     * flick scrolling, and vertical scrolling turned off.
     */
    private ScrollPane createScroll(Table table) {
        ScrollPane pane = new ScrollPane(table, game.getSkin(), GS.isOmega() ? "scroll_with_background" : "big_knob");
        pane.setVariableSizeKnobs(false);
        pane.setScrollbarsVisible(true);
        pane.setFadeScrollBars(false);
        pane.setFlickScroll(false);
        pane.setScrollingDisabled(false, true);
        return pane;
    }

    /**
     * Fills subTable with the units panel: a strip of unit type buttons plus clear NPC, items, new
     * NPC and new Tile, and below it a strip that the chosen button fills. Unit type buttons list
     * units through addUnitsTable. The other buttons open the item editor or dialogs that build
     * /addnpc commands.
     */
    private void editUnits(Table subTable, HashMap<String, ArrayList<Integer>> units) {
        scenario.setEditMode(EditMode.Units);
        Table unitsTypesTable = new Table();
        ScrollPane unitsTypesScroll = new ScrollPane(unitsTypesTable, game.getSkin(), GS.isOmega() ? "scroll_with_background" : "default");
        unitsTypesScroll.setVariableSizeKnobs(false);
        unitsTypesScroll.setScrollbarsVisible(true);
        unitsTypesScroll.setFadeScrollBars(false);
        Table unitsTable = new Table();
        ScrollPane unitsScroll = new ScrollPane(unitsTable, game.getSkin(), !GS.isOmega() ? "big_knob" : "scroll_with_background");
        unitsScroll.setVariableSizeKnobs(false);
        unitsScroll.setScrollbarsVisible(true);
        unitsScroll.setFadeScrollBars(false);
        unitsScroll.setFlickScroll(false);
        unitsScroll.setScrollingDisabled(false, true);
        subTable.add(unitsTypesScroll);
        subTable.row();
        subTable.add(unitsScroll).maxHeight(isHorizontal() ? 200 : 400);
        // One button per unit type name; pressing it drops any item panel and lists the ids stored
        // for that name.
        for (final String unitName : units.keySet()) {
            final TextButton button = new TextButton(unitName, game.getSkin());
            unitsTypesTable.add(button);
            button.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    if (itemsTable != null) {
                        itemsTable.clear();
                        subTable.removeActor(itemsTable);
                    }
                    addUnitsTable(unitsTable, units.get(unitName));
                    unitsScroll.layout();
                }
            });
        }
        final TextButton clearNpc = new TextButton("clear NPC", game.getSkin());
        unitsTypesTable.add(clearNpc);
        clearNpc.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Clears NPCs at the selected cell; editPosition is grid aligned, so dividing by
                // TILE_SIZE gives whole tile coordinates joined by a dot.
                String cmd = "/clearnpc " + editPosition.getX() / ClientGS.settings.TILE_SIZE + "." + editPosition.getY() / ClientGS.settings.TILE_SIZE;
                scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
            }
        });
        // Builds the item editor. Icon thumbnails fill unitsTable, and the panel below holds the
        // preview, name, type, description, options, colour sliders and a list of items that share
        // the chosen icon. Choosing an icon asks the server for that group's items with /getitems,
        // and item definitions that arrive refill the list.
        final TextButton itemsButton = new TextButton("items", game.getSkin());
        unitsTypesTable.add(itemsButton);
        itemsButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if (itemsTable != null) {
                    itemsTable.clear();
                    subTable.removeActor(itemsTable);
                }
                itemsTable = new Table(game.getSkin());
                subTable.row();
                subTable.add(itemsTable);
                unitsTable.clear();
                ImageButton iconButton = new ImageButton(game.getSkin());
                SelectBox<String> itemsList = new SelectBox<>(game.getSkin());
                // Registered on every press of this button. When an item definition packet arrives
                // it reloads the list from the item manager, but only while the editor is in Units
                // mode.
                scenario.registerPacketListener(MMONetwork.PacketItemDefinition.class, (o) -> {
                    if (editMode == EditMode.Units) {
                        loadItems(itemsList);
                    }
                });
                TextField itemName = new TextField("", game.getSkin());
                TextField itemType = new TextField("", game.getSkin());
                TextField itemDescription = new TextField("", game.getSkin());
                TextArea itemOptions = new TextArea("", game.getSkin());
                itemOptions.setFocusTraversal(false);
                itemOptions.setPrefRows(3);
                // Frames of the shared items region. The icon key is the frame's position in this
                // array, found by identity with indexOf.
                Array<FastTextureAtlas.FastAtlasRegion> atlasRegionIcons = game.getHudAtlas().findRegions("items");
                for (final FastTextureAtlas.FastAtlasRegion region : atlasRegionIcons) {
                    NpcDrawable drawable = new NpcDrawable(region);
                    drawable.setMinWidth(region.packedWidth);
                    drawable.setMinHeight(region.packedHeight);
                    ImageButton regionButton = new ImageButton(drawable);
                    unitsTable.add(regionButton);
                    regionButton.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {
                            // Picking an icon makes a doubled-size copy of it the preview target
                            // for the colour sliders, empties the form and the list, shows the
                            // items already known locally and asks the server for the rest.
                            currentItemIcon = String.valueOf(atlasRegionIcons.indexOf(region, true));
                            NpcDrawable drawable = new NpcDrawable(region);
                            drawable.setMinWidth(region.packedWidth * 2);
                            drawable.setMinHeight(region.packedHeight * 2);
                            npcDrawable = drawable;
                            iconButton.setStyle(new ImageButton.ImageButtonStyle(null, null, null, drawable, null, null));
                            itemsList.clearItems();
                            itemType.setText("");
                            itemName.setText("");
                            itemDescription.setText("");
                            itemOptions.setText("");
                            loadItems(itemsList);
                            scenario.sendPacket(new MMONetwork.PacketChatMsg("/getitems " + currentItemIcon));
                        }
                    });

                }

                // Named icons are separate regions under items/; their key is the region name
                // after that prefix, so items/sword gives sword.
                for (final String regName : game.getHudAtlas().getRegions()) {
                    if (!regName.startsWith("items/")) {
                        continue;
                    }
                    final FastTextureAtlas.FastAtlasRegion region = game.getHudAtlas().findRegion(regName);
                    NpcDrawable drawable = new NpcDrawable(region);
                    drawable.setMinWidth(region.packedWidth);
                    drawable.setMinHeight(region.packedHeight);
                    ImageButton regionButton = new ImageButton(drawable);
                    unitsTable.add(regionButton);
                    regionButton.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {
                            currentItemIcon = regName.replace("items/", "");
                            NpcDrawable drawable = new NpcDrawable(region);
                            drawable.setMinWidth(region.packedWidth * 2);
                            drawable.setMinHeight(region.packedHeight * 2);
                            npcDrawable = drawable;
                            iconButton.setStyle(new ImageButton.ImageButtonStyle(null, null, null, drawable, null, null));
                            itemsList.clearItems();
                            itemType.setText("");
                            itemName.setText("");
                            itemDescription.setText("");
                            itemOptions.setText("");
                            loadItems(itemsList);
                            scenario.sendPacket(new MMONetwork.PacketChatMsg("/getitems " + currentItemIcon));
                        }
                    });

                }

                // List entries have the form id:name, as built by loadItems, so the part before
                // the first colon is the item id.
                itemsList.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        final String selected = itemsList.getSelected();
                        if (selected != null) {
                            final String[] selectedParts = selected.split(":");
                            int itemId = Integer.parseInt(selectedParts[0]);
                            currentItemId = itemId;
                            // The stored definition is tab separated: fields 2 and 3 fill type and
                            // name, field 4 holds the options and an optional field 5 the
                            // description.
                            String[] itemInfo = scenario.getItemManager().getItemDefinition(itemId).split("\t");
                            itemOptions.setText("");
                            itemType.setText(itemInfo[2]);
                            itemName.setText(itemInfo[3]);
                            itemDescription.setText("");
                            // The preview is first reset to the neutral matrix. If the options
                            // carry a MATRIX: entry, the preview is then recoloured with its
                            // parsed values; only the first such entry is used.
                            npcDrawable.setColorMatrix(matrixInitial);
                            if (itemInfo.length > 4) {
                                itemOptions.setText(itemInfo[4]);
                                for (String opt : itemInfo[4].split(" ")) {
                                    if (opt.startsWith("MATRIX:")) {
                                        npcDrawable.setColorMatrix(TextUtil.parseMatrix(opt.replaceFirst("MATRIX:", "")));
                                        break;
                                    }
                                }
                                if (itemInfo.length > 5) {
                                    itemDescription.setText(itemInfo[5]);
                                } else if (!itemInfo[4].contains(":") || itemInfo[4].contains(": ") || itemInfo[4].contains(" :")) {
                                    itemDescription.setText(itemInfo[4]);
                                }
                            }


                        }
                    }
                });

                Table nameTable = new Table();
                nameTable.add(itemName).minWidth(250);
                nameTable.row();
                nameTable.add(itemType).fillX();
                itemOptions.addListener(new FocusListener() {
                    public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                        Gdx.input.setOnscreenKeyboardVisible(focused);
                    }
                });
                itemsTable.setBackground("frame");
                Table wearTable = new Table();
                wearTable.add(iconButton).size(256, 256);
                wearTable.add(nameTable);
                itemsTable.add(wearTable);
                itemsTable.row();
                itemsTable.add(itemDescription).fillX().pad(5);
                itemsTable.row();
                itemsTable.add(itemOptions).fillX().pad(5);
                itemsTable.row();
                Table itemButtonsTable = new Table();
                // addColorMatrixSlider puts its reset button into itemButtonsTable, so reset sits
                // before new, save and delete; the returned slider table fills this row.
                itemsTable.add(addColorMatrixSlider(itemButtonsTable));
                TextButton newItem = new TextButton("new", game.getSkin());
                TextButton saveItem = new TextButton("save", game.getSkin());
                TextButton deleteItem = new TextButton("delete", game.getSkin());
                itemButtonsTable.add(newItem);
                itemButtonsTable.add(saveItem);
                itemButtonsTable.add(deleteItem);
                itemButtonsTable.add(itemsList);
                itemsTable.row();
                itemsTable.add(itemButtonsTable);

                // Save overwrites the selected item id; new passes -1 instead, and /newitem
                // receives that as the id.
                saveItem.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        makeNewItem(currentItemId, itemName, itemOptions, itemDescription, itemType);
                    }
                });
                newItem.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        makeNewItem(-1, itemName, itemOptions, itemDescription, itemType);
                    }
                });
                // Deletes the item on the server and in the local item manager. toggle() then
                // flips the items button's checked state, which fires its change listener and
                // rebuilds the item panel from scratch.
                deleteItem.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        String cmd = "/delitem " + currentItemId;
                        scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                        scenario.getItemManager().removeItem(currentItemId);
                        itemsButton.toggle();
                    }
                });

            }

            // Sends /newitem with the tab-separated id, icon key, type, name and options, plus the
            // description when it is not empty. It shows an 'invalid' notification and sends
            // nothing if the name has two characters or fewer, or if there is neither a slider
            // matrix nor a MATRIX: entry in the options. Because && binds before ||, a name of
            // 'ab' fails even with a matrix.
            void makeNewItem(int itemId, TextField itemName, TextArea itemOptions, TextField itemDescription, TextField itemType) {
                String options = itemOptions.getText();
                if (matrix == null && !options.contains("MATRIX:") || itemName.getText().length() <= 2) {
                    game.getNotificationManager().showNotification(game.getStage(), "invalid");
                    return;
                }
                if (matrix != null) {
                    if (options.contains("MATRIX:")) {
                        // A slider matrix replaces any MATRIX: entry already in the options. The
                        // first pattern removes the entry together with its trailing space, and
                        // the second catches an entry at the very end. 'rare MATRIX:abc heavy'
                        // becomes 'rare heavy', then gains a space and the new MATRIX: entry.
                        options = options.replaceFirst("MATRIX:\\S* ", "").replaceFirst("MATRIX:\\S*", "");
                    }
                    // Keeps exactly one space between the existing options and the appended entry;
                    // empty options get no leading space.
                    if (!options.isEmpty() && options.charAt(options.length() - 1) != ' ') {
                        options += " ";
                    }
                    options += "MATRIX:" + TextUtil.joinFloat(matrix);
                }
                String cmd = "/newitem " + itemId +
                        '\t' + currentItemIcon + '\t' + itemType.getText() + '\t' + itemName.getText() + '\t' + options;
                if (!itemDescription.getText().isEmpty()) {
                    cmd += '\t' + itemDescription.getText();
                }
                scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
            }
        });
        // Opens a dialog for placing an NPC-like entity at the selected cell. The FT branch offers
        // atlas frames to pick a texture and size, and the Omega branch builds a character from
        // clothing layers and a weapon. Both use entityName and the entities type list.
        TextButton addNpcButton = new TextButton("new NPC", game.getSkin());
        unitsTypesTable.add(addNpcButton);
        addNpcButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if (itemsTable != null) {
                    itemsTable.clear();
                    subTable.removeActor(itemsTable);
                }
                unitsTable.clear();
                final Dialog dialog = new Dialog("", game.getSkin());
                SelectBox<String> entities = new SelectBox<>(game.getSkin());
                entities.setItems("Npc", "EnemyUnit", "WalkingUnit", "GuardUnit", "OutlawGuardUnit", "QuestEntity", "Shop", "SmartNPC");
                // Scroll strips in the dialog are capped at 90% of the stage width, which is 1440
                // units on a 1600-unit stage.
                int maxWidth = (int) (viewportWidth * 0.9);
                final Table entityParamsTable = new Table();
                entityName = new TextField("", game.getSkin());
                entityParamsTable.add(new Label("name:", game.getSkin()));
                entityParamsTable.add(entityName);
                entityName.addListener(new FocusListener() {
                    public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                        Gdx.input.setOnscreenKeyboardVisible(focused);
                    }
                });

                // Groups regions of the objects atlas named common/<unit>/<animation> by unit. The
                // first region seen for a unit supplies its icon button, and every region, that
                // first one included, adds its animation name to the unit's list.
                if (GS.isFT()) {
                    final HashMap<String, ArrayList<String>> unitsTypesMap = new HashMap<>();

                    final ImageButton npcIconButton = new ImageButton(game.getSkin());
                    Table unitsTypesTable = new Table();
                    ScrollPane unitsTypesScroll = createScroll(unitsTypesTable);

                    Table unitsAnimationsTable = new Table();
                    final ScrollPane unitsAnimationsScroll = createScroll(unitsAnimationsTable);
                    for (String atlasRegionName : objectsAtlas.getRegions()) {
                        if (!atlasRegionName.startsWith("common/")) continue;
                        String[] pathAnimation = atlasRegionName.split("/");
                        final String unitIcon = pathAnimation[1];
                        if (!unitsTypesMap.containsKey(unitIcon)) {
                            unitsTypesMap.put(unitIcon, new ArrayList<String>());
                            FastTextureAtlas.FastAtlasRegion unitIconRegion = objectsAtlas.findRegion(atlasRegionName);
                            TextureRegionDrawable unitDrawable = new TextureRegionDrawable(unitIconRegion);
                            ImageButton unitButton = new ImageButton(unitDrawable);
                            unitsTypesTable.add(unitButton).size(128, 128);
                            final Table unitAnimationsTable = unitsAnimationsTable;
                            unitButton.addListener(new ChangeListener() {
                                public void changed(ChangeEvent event, Actor actor) {
                                    // Rebuilds the frame strip for this unit, with one button per
                                    // frame of each of its animations.
                                    unitAnimationsTable.clear();
                                    ArrayList<String> unitAnimations = unitsTypesMap.get(unitIcon);
                                    for (final String unitAnimation : unitAnimations) {
                                        String unitAnimationRegion = "common/" + unitIcon + "/" + unitAnimation;
                                        Array<FastTextureAtlas.FastAtlasRegion> unitAnimationRegions = objectsAtlas.findRegions(unitAnimationRegion);
                                        for (int i = 0; i < unitAnimationRegions.size; i++) {
                                            final NpcDrawable drawable = new NpcDrawable(unitAnimationRegions.get(i));
                                            ImageButton animationButton = new ImageButton(drawable);
                                            unitAnimationsTable.add(animationButton).size(128, 128);
                                            final int k = i;
                                            animationButton.addListener(new ChangeListener() {
                                                public void changed(ChangeEvent event, Actor actor) {
                                                    L.d(unitAnimationRegion + "_" + k);
                                                    // Selecting a frame records the unit as '<unit>
                                                    // atlas:objects' and the texture as
                                                    // 'common/<unit>/<animation>:<frame>'. Spaces become
                                                    // '+' because the command is split on spaces. The
                                                    // frame's original size prefills the size field.
                                                    currentUnit = unitIcon.replaceAll(" ", "+") + " atlas:objects";
                                                    currentTexture = unitAnimationRegion.replaceAll(" ", "+") + ":" + k;
                                                    npcDrawable = drawable;
                                                    textureSize.setXY(unitAnimationRegions.get(k).originalWidth, unitAnimationRegions.get(k).originalHeight);
                                                    entitySize.setText(textureSize.toString());
                                                    npcIconButton.setStyle(new ImageButton.ImageButtonStyle(null, null, null, drawable, null, null));


                                                }
                                            });

                                        }

                                    }
                                    unitAnimationsTable.invalidate();
                                    unitsAnimationsScroll.layout();
                                }
                            });
                        }
                        unitsTypesMap.get(unitIcon).add(pathAnimation[2]);
                    }


                    // Each separately loaded unit atlas also gets a type button, whose icon is the
                    // region named first by its region iterator; pressing it lists the frames of
                    // all its regions.
                    final HashMap<String, FastTextureAtlas> unitsAtlases = gameScreen.loadAllUnitsAtlases();
                    for (final String atlasName : unitsAtlases.keySet()) {
                        final FastTextureAtlas atlas = unitsAtlases.get(atlasName);
                        FastTextureAtlas.FastAtlasRegion unitIconRegion = unitsAtlases.get(atlasName).findRegion(atlas.getRegions().iterator().next());
                        TextureRegionDrawable unitDrawable = new TextureRegionDrawable(unitIconRegion);
                        ImageButton unitButton = new ImageButton(unitDrawable);
                        unitsTypesTable.add(unitButton).size(128, 128);
                        final Table unitAnimationsTable = unitsAnimationsTable;
                        unitButton.addListener(new ChangeListener() {
                            public void changed(ChangeEvent event, Actor actor) {
                                unitAnimationsTable.clear();
                                for (final String anim : atlas.getRegions()) {
                                    Array<FastTextureAtlas.FastAtlasRegion> unitAnimationRegions = atlas.findRegions(anim);
                                    for (int i = 0; i < unitAnimationRegions.size; i++) {
                                        final NpcDrawable drawable = new NpcDrawable(unitAnimationRegions.get(i));
                                        ImageButton animationButton = new ImageButton(drawable);
                                        unitAnimationsTable.add(animationButton).size(128, 128);
                                        final int k = i;
                                        animationButton.addListener(new ChangeListener() {
                                            public void changed(ChangeEvent event, Actor actor) {
                                                L.d(anim + "_" + k);
                                                currentUnit = atlasName.replaceAll(" ", "+");
                                                // Here the atlas name travels inside the texture
                                                // reference as ' atlas:<name>', while currentUnit
                                                // holds the bare atlas name.
                                                currentTexture = anim.replaceAll(" ", "+") + ":" + k + " atlas:" + atlasName.replaceAll(" ", "+");
                                                npcDrawable = drawable;
                                                textureSize.setXY(unitAnimationRegions.get(k).originalWidth, unitAnimationRegions.get(k).originalHeight);
                                                entitySize.setText(textureSize.toString());
                                                npcIconButton.setStyle(new ImageButton.ImageButtonStyle(null, null, null, drawable, null, null));
                                            }
                                        });
                                    }
                                }
                                unitAnimationsTable.invalidate();
                                unitsAnimationsScroll.layout();
                            }
                        });
                    }


                    unitsTypesTable.invalidate();
                    ImageButton cancel = new ImageButton(game.getSkin());
                    cancel.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {
                            dialog.hide();
                        }
                    });
                    TextButton addTextureButton = new TextButton("add", game.getSkin());
                    addTextureButton.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {
                            // Needs both a chosen frame and a name. Unit-like types (EnemyUnit,
                            // WalkingUnit, GuardUnit, OutlawGuardUnit, SmartNPC) send the unit
                            // reference, while Npc, QuestEntity and Shop send texture:<reference>.
                            if (currentTexture != null && entityName.getText().length() > 0) {
                                final String title = entities.getSelected();
                                String cmd = "/addnpc " + title + " " + entityName.getText().replaceAll(" ", "+");
                                if (title.equals("EnemyUnit") || title.equals("WalkingUnit") || title.equals("GuardUnit") || title.equals("OutlawGuardUnit") || title.equals("SmartNPC")) {
                                    cmd += " " + currentUnit;
                                } else {
                                    cmd += " texture:" + currentTexture;
                                }
                                double scale;
                                try {
                                    // Scale is the typed width over the frame's original width, so
                                    // a 256-wide frame sized to 128 gives 0.5. If parsing throws
                                    // NumberFormatException, it is caught before anything is sent,
                                    // so the dialog stays open and currentTexture is kept.
                                    scale = (double) V2d.fromString(entitySize.getText()).getX() / (double) textureSize.getX();
                                    cmd += " size:" + entitySize.getText();
                                    cmd += " scale:" + scale;
                                    if (matrix != null) cmd += " matrix:" + TextUtil.joinFloat(matrix);
                                    L.d("cmd=" + cmd);
                                    scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                                    dialog.hide();
                                    currentTexture = null;
                                } catch (NumberFormatException e) {

                                }
                            }
                        }
                    });
                    Table iconTable = new Table();
                    iconTable.add(entities);
                    // The slider table goes near the bottom of the dialog, while its reset button
                    // joins iconTable before add and cancel.
                    Table colorsEditorTable = addColorMatrixSlider(iconTable);
                    iconTable.add(addTextureButton);
                    iconTable.add(cancel);

                    // entitySize is a field, and it is created here, before any frame can be
                    // picked, because the frame buttons write into it.
                    entitySize = new TextField("", game.getSkin());
                    entityParamsTable.add(new Label("size:", game.getSkin()));
                    entityParamsTable.add(entitySize);
                    entitySize.addListener(new FocusListener() {
                        public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                            Gdx.input.setOnscreenKeyboardVisible(focused);
                        }
                    });

                    dialog.getContentTable().pad(6);
                    dialog.getContentTable().add(iconTable);
                    dialog.getContentTable().row();
                    dialog.getContentTable().add(entityParamsTable);
                    dialog.getContentTable().row();
                    dialog.getContentTable().add(unitsTypesScroll).maxWidth(maxWidth).minHeight(160);
                    dialog.getContentTable().row();
                    dialog.getContentTable().add(unitsAnimationsScroll).maxWidth(maxWidth).minHeight(160);
                    dialog.getContentTable().row();
                    dialog.getContentTable().add(npcIconButton);
                    dialog.getContentTable().row();
                    dialog.getContentTable().add(colorsEditorTable);
                    dialog.show(game.getStage());


                } else if (GS.isOmega()) {
                    // The Omega branch builds a layered character: one scroll strip per clothing
                    // slot, in this fixed order, and textureInfo receives one addTexture(null)
                    // call per slot. The slot index is the position in clothes, and insertTexture
                    // uses the same index, so reordering the list changes which layer each strip
                    // writes.
                    final List<String> clothes = Arrays.asList("nude", "bot", "top", "chest", "left", "right", "helm");
                    final HashMap<String, Table> clothesTables = new HashMap<String, Table>();
                    HashMap<String, ScrollPane> scrollsPanes = new HashMap<String, ScrollPane>();
                    final TextureInfo textureInfo = new TextureInfo();
                    textureInfo.initTexture(0);

                    for (final String cloth : clothes) {
                        Table table = new Table();
                        ScrollPane boxScroll = createScroll(table);
                        clothesTables.put(cloth, table);
                        scrollsPanes.put(cloth, boxScroll);
                        textureInfo.addTexture(null);
                        ImageButton clr = new ImageButton(game.getSkin());
                        Drawable clrDrawable = game.getSkin().getDrawable("clear_button");
                        clr.setStyle(new ImageButton.ImageButtonStyle(clrDrawable, clrDrawable, clrDrawable, clrDrawable, clrDrawable, clrDrawable));

                        table.add(clr);

                        clr.addListener(new ChangeListener() {
                            public void changed(ChangeEvent event, Actor actor) {
                                // The clear button empties this slot's layer by inserting null at
                                // the slot's index.
                                textureInfo.insertTexture(clothes.indexOf(cloth), null);
                            }
                        });

                    }
                    Array<String> weaponsList = new Array<String>();
                    weaponsList.add("none");
                    weaponsList.add("gun");

                    ArrayList<String> womenTextures = new ArrayList<String>();
                    // Regions whose name contains stop become clothing thumbnails in the slot that
                    // getCloth names, unless they contain robot. Regions containing /_punch_e
                    // under units/attack/ become weapon names.
                    for (String atlasRegionName : objectsAtlas.getRegions()) {
                        if (atlasRegionName.contains("stop")) {
                            if (atlasRegionName.contains("robot")) continue;
                            String cloth = getCloth(atlasRegionName);
                            if (cloth == null) continue;
                            if (!clothesTables.containsKey(cloth)) continue;
                            // Frame 3 of the region's animation is the thumbnail, so such a region
                            // needs at least four frames.
                            final FastTextureAtlas.FastAtlasRegion textureCloth = objectsAtlas.findRegions(atlasRegionName).get(3);
                            Drawable drawableCloth = new TextureRegionDrawable(textureCloth);
                            // Thumbnails are 64 units high with the width kept in proportion, so a
                            // 96x128 frame shows as 48x64.
                            float clothWidth = (float) textureCloth.getRegionWidth() / textureCloth.getRegionHeight() * 64;
                            float clothHeight = 64;
                            drawableCloth.setMinWidth(clothWidth);
                            drawableCloth.setMinHeight(clothHeight);
                            ImageButton boxButton = new ImageButton(drawableCloth);
                            // Region names containing _f are remembered as female variants; the
                            // add button switches to them when the character is female.
                            if (atlasRegionName.contains("_f")) womenTextures.add(atlasRegionName);
                            boxButton.addListener(new ChangeListener() {
                                public void changed(ChangeEvent event, Actor actor) {
                                    TexturePack texture = TexturePack.getTexture(atlasRegionName);
                                    texture.setPrivateData(objectsAtlas.findRegions(atlasRegionName));
                                    String cloth = getCloth(atlasRegionName);
                                    textureInfo.insertTexture(clothes.indexOf(cloth), texture);
                                }
                            });
                            clothesTables.get(cloth).add(boxButton).minWidth(clothWidth).minHeight(clothHeight);
                        } else if (atlasRegionName.contains("/_punch_e")) {
                            if (!atlasRegionName.contains("units/attack/")) continue;
                            // units/attack/punch/axe/_punch_e becomes axe. Names under
                            // units/attack/ but not under punch/ keep the rest of their path.
                            weaponsList.add(atlasRegionName.replace("units/attack/punch/", "").replace("/_punch_e", ""));
                        }
                    }

                    final Array<String> weaponsNames = weaponsList;

                    // Live preview of all layers, shown at 320x320 beside the name field; the
                    // rotate button cycles its facing.
                    final UnitDrawable imageWithKnight = new UnitDrawable(textureInfo);
                    imageWithKnight.setMinWidth(160 * 2);
                    imageWithKnight.setMinHeight(160 * 2);
                    ImageButton drawableCloth = new ImageButton(imageWithKnight);
                    for (final String cloth : clothes) {
                        ScrollPane scroll = scrollsPanes.get(cloth);
                        dialog.getContentTable().add(scroll).maxWidth(maxWidth);
                        dialog.getContentTable().row();
                    }

                    ImageButton rotate = new ImageButton(game.getSkin());
                    Drawable rotateDrawable = game.getSkin().getDrawable("rotate_button");
                    rotate.setStyle(new ImageButton.ImageButtonStyle(rotateDrawable, rotateDrawable, rotateDrawable, rotateDrawable, rotateDrawable, rotateDrawable));
                    rotate.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {

                            // Facing steps from 0 to 7 and wraps from 7 back to 0; the dialog
                            // starts at 3.
                            textureInfo.setPosition(textureInfo.getPosition() == 7 ? 0 : textureInfo.getPosition() + 1);

                        }
                    });

                    SelectBox<String> swordsList = new SelectBox<String>(game.getSkin());
                    TextButton addTextureButton = new TextButton("add", game.getSkin());
                    addTextureButton.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {
                            StringBuilder textures = new StringBuilder();
                            String title = entityName.getText().replaceAll(" ", "+");
                            final String type = entities.getSelected();
                            boolean simpleNpc = type.equals("EnemyUnit") || type.equals("WalkingUnit") || type.equals("GuardUnit");
                            // Nothing is sent until a pack is set. If the name of the pack
                            // returned by getPack contains _f, each non-nude layer is switched to
                            // its female variant where one was seen; otherwise _f is stripped from
                            // female layers.
                            if (textureInfo.getPack() != null) {
                                boolean womenUnit = textureInfo.getPack().getName().contains("_f");
                                for (Pack pack : textureInfo.getPacks()) {
                                    if (pack == null) continue;
                                    L.d(pack.getName());
                                    String atlas = pack.getName();
                                    if (!atlas.contains("nude")) {
                                        if (atlas.contains("_f")) {
                                            if (!womenUnit) {
                                                L.d("not women! " + atlas);
                                                atlas = atlas.replace("_f", "");
                                                L.d("fixed " + atlas);
                                            }
                                        } else if (womenUnit) {
                                            // Builds the female name by appending _f to the second
                                            // path segment, so units/top/coat_stop becomes
                                            // units/top_f/coat_stop. That name is used only if the
                                            // region was seen, and the split needs at least three
                                            // segments.
                                            String[] atlasSplit = atlas.split("/");
                                            String womenAtlas = atlasSplit[0] + "/" + atlasSplit[1] + "_f/" + atlasSplit[2];
                                            if (womenTextures.contains(womenAtlas)) {
                                                atlas = womenAtlas;
                                            }
                                        }
                                    }
                                    // Unit-like NPCs take short names with units/, /stop and _stop
                                    // removed, so units/top/coat_stop becomes top/coat. Layers are
                                    // joined with &.
                                    if (simpleNpc) atlas = atlas.replace("units/", "").replace("/stop", "").replace("_stop", "");
                                    if (textures.length() == 0) textures.append(atlas);
                                    else {
                                        textures.append("&").append(atlas);
                                    }
                                }
                                // Unit-like NPCs may add a weapon layer, either attack/gun/colt/
                                // or attack/punch/<name>/. Other types instead end with :<facing>
                                // so the chosen direction is kept.
                                if (simpleNpc) {
                                    String weapon = swordsList.getSelected();
                                    if (!weapon.equals("none")) {
                                        if (weapon.equals("gun")) textures.append("&attack/gun/colt/");
                                        else textures.append("&attack/punch/").append(weapon).append("/");
                                    }
                                } else {

                                    textures.append(":").append(textureInfo.getPosition());
                                }


                                // Unit-like types send the layer list as it is; other types prefix
                                // it with texture:.
                                String cmd = "/addnpc " + type + " " + title;
                                if (simpleNpc) cmd += " " + textures;
                                else cmd += " texture:" + textures;
                                L.d("cmd=" + cmd);
                                scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                                dialog.hide();
                            }

                        }
                    });
                    ImageButton cancel = new ImageButton(game.getSkin());
                    cancel.addListener(new ChangeListener() {
                        public void changed(ChangeEvent event, Actor actor) {
                            dialog.hide();
                        }
                    });

                    swordsList.setItems(weaponsNames);


                    Table buttonsTable = new Table();
                    dialog.getButtonTable().add(entityParamsTable);
                    dialog.getButtonTable().add(drawableCloth).pad(0);
                    dialog.getButtonTable().add(rotate);
                    if (!isHorizontal()) dialog.getButtonTable().row();
                    dialog.getButtonTable().add(swordsList);
                    dialog.getButtonTable().add(entities);
                    dialog.getButtonTable().add(addTextureButton);
                    buttonsTable.add(cancel);
                    dialog.getButtonTable().add(cancel);
                    // The default facing of 3 is set just before the dialog appears.
                    textureInfo.setPosition(3);
                    dialog.show(game.getStage());
                }
            }
        });
        unitsTypesScroll.layout();
        // Opens a dialog for placing tile-based entities (QuestEntity, ResourcePile, ColoredTile)
        // with a frame from the tile atlases, plus a free-text param field.
        final TextButton addTileButton = new TextButton("new Tile", game.getSkin());
        unitsTypesTable.add(addTileButton);
        addTileButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if (itemsTable != null) {
                    itemsTable.clear();
                    subTable.removeActor(itemsTable);
                }
                unitsTable.clear();
                final Dialog dialog = new Dialog("", game.getSkin());
                SelectBox<String> entities = new SelectBox<>(game.getSkin());
                entities.setItems("QuestEntity", "ResourcePile", "ColoredTile");
                int maxWidth = (int) (viewportWidth * 0.9);
                final Table entityParamsTable = new Table();
                entityName = new TextField("", game.getSkin());
                entityParamsTable.add(new Label("name:", game.getSkin()));
                entityParamsTable.add(entityName);
                entityParam = new TextField("", game.getSkin());
                entityParamsTable.add(new Label("param:", game.getSkin()));
                entityParamsTable.add(entityParam);
                entityName.addListener(new FocusListener() {
                    public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                        Gdx.input.setOnscreenKeyboardVisible(focused);
                    }
                });

                final ImageButton tileIcon = new ImageButton(game.getSkin());
                Table tilesAtlasTable = new Table();
                ScrollPane atlasScroll = createScroll(tilesAtlasTable);
                Table tilesTable = new Table();
                ScrollPane tilesScroll = createScroll(tilesTable);

                // Each non-ground terrain gets a button showing its first frame; pressing it lists
                // that terrain's frames, leaving out the markup region.
                for (FastTextureAtlas atlas : tilesBackAtlases) {
                    for (final String terrainName : atlas.getRegions()) {
                        if (terrainName.startsWith("grounds/")) continue;
                        final Array<FastTextureAtlas.FastAtlasRegion> tiles = atlas.findRegions(terrainName);
                        TextureRegionDrawable unitDrawable = new TextureRegionDrawable(tiles.get(0));
                        ImageButton atlasButton = new ImageButton(unitDrawable);
                        tilesAtlasTable.add(atlasButton).size(128, 128);
                        final Table animationsTable = tilesTable;
                        atlasButton.addListener(new ChangeListener() {
                            public void changed(ChangeEvent event, Actor actor) {
                                animationsTable.clear();
                                Array<FastTextureAtlas.FastAtlasRegion> tiles = atlas.findRegions(terrainName);
                                for (int i = 0; i < tiles.size; i++) {
                                    final FastTextureAtlas.FastAtlasRegion region = tiles.get(i);
                                    if (region.equals(markup)) continue;
                                    final NpcDrawable drawable = new NpcDrawable(region);
                                    ImageButton tileButton = new ImageButton(new TextureRegionDrawable(region));
                                    animationsTable.add(tileButton).size(128, 128);
                                    final int tileId = i;
                                    tileButton.addListener(new ChangeListener() {
                                        public void changed(ChangeEvent event, Actor actor) {
                                            // The texture reference is '<terrain>:<frame index>'.
                                            // The index also counts skipped markup frames, so it
                                            // matches the order in the atlas.
                                            currentTexture = terrainName + ":" + tileId;
                                            npcDrawable = drawable;
                                            textureSize.setXY(tiles.get(tileId).originalWidth, tiles.get(tileId).originalHeight);
                                            entitySize.setText(textureSize.toString());
                                            tileIcon.setStyle(new ImageButton.ImageButtonStyle(null, null, null, npcDrawable, null, null));


                                        }
                                    });

                                }


                            }
                        });


                    }


                }
                tilesAtlasTable.invalidate();
                ImageButton cancel = new ImageButton(game.getSkin());
                cancel.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });
                TextButton addTextureButton = new TextButton("add", game.getSkin());
                addTextureButton.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        // Sends /addnpc with the texture, the tiles_back atlas, the size,
                        // entity_param and, once a slider has produced one, the colour matrix.
                        // Unlike the NPC dialog, no scale is computed and the size text is sent as
                        // typed.
                        if (currentTexture != null && entityName.getText().length() > 0) {
                            final String title = entities.getSelected();
                            String cmd = "/addnpc " + title + " " + entityName.getText().replaceAll(" ", "+");
                            cmd += " texture:" + currentTexture + " atlas:../tiles_back";
                            cmd += " size:" + entitySize.getText();
                            if (entityParam != null) cmd += " entity_param:" + entityParam.getText();
                            if (matrix != null) cmd += " matrix:" + TextUtil.joinFloat(matrix);
                            L.d("cmd=" + cmd);
                            scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                            dialog.hide();
                            currentTexture = null;
                        }
                    }
                });
                Table iconTable = new Table();
                iconTable.add(entities);
                Table colorsEditorTable = addColorMatrixSlider(iconTable);
                iconTable.add(addTextureButton);
                iconTable.add(cancel);

                entitySize = new TextField("", game.getSkin());
                entityParamsTable.add(new Label("size:", game.getSkin()));
                entityParamsTable.add(entitySize);
                entitySize.addListener(new FocusListener() {
                    public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                        Gdx.input.setOnscreenKeyboardVisible(focused);
                    }
                });

                dialog.getContentTable().pad(6);
                dialog.getContentTable().add(iconTable);
                dialog.getContentTable().row();
                dialog.getContentTable().add(entityParamsTable);
                dialog.getContentTable().row();
                dialog.getContentTable().add(atlasScroll).maxWidth(maxWidth).minHeight(160);
                dialog.getContentTable().row();
                dialog.getContentTable().add(tilesScroll).maxWidth(maxWidth).minHeight(160);
                dialog.getContentTable().row();
                dialog.getContentTable().add(tileIcon).size(128, 128);
                dialog.getContentTable().row();
                dialog.getContentTable().add(colorsEditorTable);
                dialog.show(game.getStage());


            }
        });
        unitsTypesScroll.layout();


    }

    /**
     * Lists the items whose icon key equals currentItemIcon as id:name entries, the format the
     * selection listener parses; when none match, the list is emptied.
     */
    private void loadItems(SelectBox<String> itemsList) {
        ArrayList<String> items = new ArrayList<String>();
        for (Item item : scenario.getItemManager().getItems()) {
            if (item.getIcon().equals(currentItemIcon)) {
                items.add(item.getId() + ":" + item.getName());
            }
        }
        L.d("loadItems!!!");
        itemsList.setItems(items.toArray(new String[]{}));
    }

    /**
     * Builds the colour sliders, adds a reset button to iconTable and returns the slider table.
     * Every slider change recomputes matrix through updatePreview.
     */
    private Table addColorMatrixSlider(Table iconTable) {
        // Landscape stages put three sliders in a row at 1/3.5 of the width each, which is 457
        // units on a 1600-unit stage; portrait stages give each slider its own row at 95% width.
        boolean horizontal = viewportWidth > viewportHeight;
        int sliderWidth = (int) (horizontal ? viewportWidth / 3.5 : viewportWidth * 0.95);
        final Table colorsEditorTable = new Table();
        // Slider ranges: brightness 0 to 1 in steps of 0.1, saturation 0 to 100, contrast 0 to 5
        // in whole steps, each hue 0 to 360 degrees, and each channel scale -1 to 2 in steps of
        // 0.1.
        final Slider brightness = new Slider(0, 1, 0.1f, false, game.getSkin());
        final Slider saturation = new Slider(0, 100, 1, false, game.getSkin());
        final Slider contrast = new Slider(0, 5, 1, false, game.getSkin());
        // With GS.isFT() the sliders use coloured styles to tell the channels apart.
        final Slider hueR = new Slider(0f, 360f, 1, false, game.getSkin(), GS.isFT() ? "red" : "default-horizontal");
        final Slider hueG = new Slider(0f, 360f, 1, false, game.getSkin(), GS.isFT() ? "green" : "default-horizontal");
        final Slider hueB = new Slider(0f, 360f, 1, false, game.getSkin(), GS.isFT() ? "blue" : "default-horizontal");
        final Slider sR = new Slider(-1f, 2f, 0.1f, false, game.getSkin(), GS.isFT() ? "red" : "default-horizontal");
        final Slider sG = new Slider(-1f, 2f, 0.1f, false, game.getSkin(), GS.isFT() ? "green" : "default-horizontal");
        final Slider sB = new Slider(-1f, 2f, 0.1f, false, game.getSkin(), GS.isFT() ? "blue" : "default-horizontal");
        TextButton resetShader = new TextButton("reset", game.getSkin());
        resetShader.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Each setValue below fires its listener and so updatePreview, which replaces
                // matrix whenever a drawable is selected. Matrix therefore ends up recomputed from
                // neutral slider values, not left as the template.
                matrix = matrixInitial;
                brightness.setValue(0);
                saturation.setValue(0);
                contrast.setValue(0);
                hueR.setValue(0);
                hueG.setValue(0);
                hueB.setValue(0);
                sR.setValue(1);
                sG.setValue(1);
                sB.setValue(1);
                // Also covers the case where every slider already held its neutral value: setValue
                // then fires nothing, and this call alone recomputes matrix when a drawable is
                // selected.
                updatePreview();
            }
        });
        // Set before the listeners are attached, so the default value of 1 does not trigger
        // updatePreview.
        sR.setValue(1);
        sG.setValue(1);
        sB.setValue(1);
        // Each listener copies its slider into the field with the same role and rebuilds the
        // preview, so the fields keep their last values after the dialog closes.
        brightness.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                BuiltInMapEditor.this.brightness = brightness.getValue();
                updatePreview();
            }
        });
        saturation.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                BuiltInMapEditor.this.saturation = saturation.getValue();
                updatePreview();
            }
        });
        contrast.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                BuiltInMapEditor.this.contrast = (int) contrast.getValue();
                updatePreview();
            }
        });
        hueR.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                hueRed = hueR.getValue();
                updatePreview();
            }
        });
        hueG.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                hueGreen = hueG.getValue();
                updatePreview();
            }
        });
        hueB.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                hueBlue = hueB.getValue();
                updatePreview();
            }
        });
        sR.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                scaleRed = sR.getValue();
                updatePreview();
            }
        });
        sG.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                scaleGreen = sG.getValue();
                updatePreview();
            }
        });
        sB.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                scaleBlue = sB.getValue();
                updatePreview();
            }
        });
        colorsEditorTable.pad(10);
        colorsEditorTable.add(brightness).minWidth(sliderWidth).padTop(20);
        if (!horizontal) {
            colorsEditorTable.row();
        }
        colorsEditorTable.add(saturation).minWidth(sliderWidth).padTop(20);
        if (!horizontal) {
            colorsEditorTable.row();
        }
        colorsEditorTable.add(contrast).minWidth(sliderWidth).padTop(20);
        // Rows hold brightness, saturation and contrast, then the three hues, then the three
        // channel scales; in portrait each slider takes its own row.
        colorsEditorTable.row();
        colorsEditorTable.add(hueR).minWidth(sliderWidth).padTop(20);
        if (!horizontal) {
            colorsEditorTable.row();
        }
        colorsEditorTable.add(hueG).minWidth(sliderWidth).padTop(20);
        if (!horizontal) {
            colorsEditorTable.row();
        }
        colorsEditorTable.add(hueB).minWidth(sliderWidth).padTop(20);
        colorsEditorTable.row();
        colorsEditorTable.add(sR).minWidth(sliderWidth).padTop(20);
        if (!horizontal) {
            colorsEditorTable.row();
        }
        colorsEditorTable.add(sG).minWidth(sliderWidth).padTop(20);
        if (!horizontal) {
            colorsEditorTable.row();
        }
        colorsEditorTable.add(sB).minWidth(sliderWidth).padTop(20);
        iconTable.add(resetShader);
        return colorsEditorTable;
    }

    /**
     * Maps a region name to its clothing slot. Any name containing nude is the nude slot.
     * Otherwise the slot is the last path segment with _clr_stop or _stop removed, so
     * units/top/top_clr_stop gives top, and the result is null when that segment has no _stop.
     * _clr_stop is removed first because removing _stop first would leave top_clr.
     */
    private String getCloth(String atlasRegionName) {
        if (atlasRegionName.contains("nude")) return "nude";
        String[] path = atlasRegionName.split("/");
        String lastPart = path[path.length - 1];
        if (lastPart.contains("_stop")) {
            return lastPart.replace("_clr_stop", "").replace("_stop", "");
        }
        return null;
    }


    /**
     * Fills subTable with the tiles panel: a vertically scrolling grid of terrain buttons, a strip
     * for the chosen terrain's frames, and tool buttons for erase, grid, clear, rotate, undo and
     * fill. It also rebuilds grounds from every tile atlas.
     */
    private void editTiles(Table subTable) {
        scenario.setEditMode(EditMode.Tiles);
        editMode = EditMode.Tiles;

        Table atlasTable = new Table();
        ScrollPane atlasScroll = new ScrollPane(atlasTable, game.getSkin(), GS.isOmega() ? "scroll_with_background" : "default");
        atlasScroll.setVariableSizeKnobs(false);
        atlasScroll.setScrollbarsVisible(true);
        atlasScroll.setFadeScrollBars(false);
        // The arguments are x then y, so only vertical scrolling is allowed here.
        atlasScroll.setScrollingDisabled(true, false);

        final Table tilesTable = new Table();
        ScrollPane grassScroll = new ScrollPane(tilesTable, game.getSkin(), GS.isOmega() ? "scroll_with_background" : "big_knob");
        grassScroll.setVariableSizeKnobs(false);
        grassScroll.setScrollbarsVisible(true);
        grassScroll.setFadeScrollBars(false);
        grassScroll.setFlickScroll(false);
        grassScroll.setScrollingDisabled(true, false);

        ImageButton eraseButton = new ImageButton(game.getSkin());
        ImageButton showGridButton = new ImageButton(game.getSkin());
        ImageButton clearChunkButton = new ImageButton(game.getSkin());
        ImageButton undoButton = new ImageButton(game.getSkin());
        ImageButton rotateTileButton = new ImageButton(game.getSkin());
        ImageButton fillButton = new ImageButton(game.getSkin());
        Drawable eraseDrawable = game.getSkin().getDrawable("erase_button");
        eraseButton.setStyle(new ImageButton.ImageButtonStyle(eraseDrawable, eraseDrawable, eraseDrawable, eraseDrawable, eraseDrawable, eraseDrawable));
        Drawable gridDrawable = game.getSkin().getDrawable("grid_button");
        showGridButton.setStyle(new ImageButton.ImageButtonStyle(gridDrawable, gridDrawable, gridDrawable, gridDrawable, gridDrawable, gridDrawable));
        Drawable clearChunkDrawable = game.getSkin().getDrawable("clear_button");
        clearChunkButton.setStyle(new ImageButton.ImageButtonStyle(clearChunkDrawable, clearChunkDrawable, clearChunkDrawable, clearChunkDrawable, clearChunkDrawable, clearChunkDrawable));
        Drawable undoDrawable = game.getSkin().getDrawable("undo_button");
        undoButton.setStyle(new ImageButton.ImageButtonStyle(undoDrawable, undoDrawable, undoDrawable, undoDrawable, undoDrawable, undoDrawable));
        Drawable rotateTileDrawable = game.getSkin().getDrawable("rotate_button");
        rotateTileButton.setStyle(new ImageButton.ImageButtonStyle(rotateTileDrawable, rotateTileDrawable, rotateTileDrawable, rotateTileDrawable, rotateTileDrawable, rotateTileDrawable));
        Drawable fillDrawable = game.getSkin().getDrawable("fill_button");
        fillButton.setStyle(new ImageButton.ImageButtonStyle(fillDrawable, fillDrawable, fillDrawable, fillDrawable, fillDrawable, fillDrawable));

        eraseButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                eraseTile();
            }
        });
        clearChunkButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Clears at the selected cell, given in tile units.
                String cmd = "/cleart " + V2d.div(editPosition, ClientGS.settings.TILE_SIZE);
                L.d("cmd=" + cmd);
                scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
            }
        });
        showGridButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                gridMode = !gridMode;
                tiledBackground.setRefresh(true);
            }
        });
        // Replays the newest inverse command; after terrain 5 subtype 2 is placed at 10.4, it
        // sends '/delt 5 2 10.4'.
        undoButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if (editCommandsHistory.size() > 0) {
                    String lastCommand = editCommandsHistory.remove(editCommandsHistory.size() - 1);
                    L.d("lastCommand=" + lastCommand);
                    scenario.sendPacket(new MMONetwork.PacketChatMsg(lastCommand));
                }
            }
        });
        rotateTileButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                String cmd = "/rotatet " + V2d.div(editPosition, ClientGS.settings.TILE_SIZE);
                L.d("cmd=" + cmd);
                scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
            }
        });
        // Fill dialog: picking a pattern from EDITOR_FILL and pressing add only arms the fill, and
        // the next click on the map sends it.
        fillButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                final Dialog dialog = new Dialog("", game.getSkin());
                SelectBox<String> fill = new SelectBox<>(game.getSkin());
                final String[] fills = ClientGS.settings.EDITOR_FILL.toArray(new String[]{});
                fill.setItems(fills);
                ImageButton cancel = new ImageButton(game.getSkin());
                cancel.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        dialog.hide();
                    }
                });
                final TextField count = new TextField(String.valueOf(fillCount), game.getSkin());
                final TextField range = new TextField(String.valueOf(fillRange), game.getSkin());
                final TextButton addTextureButton = new TextButton("add", game.getSkin());
                final SelectBox<String> fillSelectBox = fill;
                addTextureButton.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        // An empty or non-numeric count or range leaves the previous values in
                        // place, but the fill is still armed with the new pattern.
                        currentFill = fillSelectBox.getSelectedIndex();
                        try {
                            fillCount = Integer.parseInt(count.getText());
                            fillRange = Integer.parseInt(range.getText());
                        } catch (NumberFormatException ignored) {
                        }
                        dialog.hide();
                    }
                });
                Label countLabel = new Label(game.getString("count"), game.getSkin());
                Label rangeLabel = new Label(game.getString("range"), game.getSkin());
                count.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
                range.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
                dialog.getContentTable().pad(6);
                dialog.getContentTable().row();
                dialog.getContentTable().add(fill);
                dialog.getContentTable().add(addTextureButton);
                dialog.getContentTable().add(cancel);
                dialog.getContentTable().row();
                dialog.getContentTable().add(countLabel);
                dialog.getContentTable().add(count);
                dialog.getContentTable().row();
                dialog.getContentTable().add(rangeLabel);
                dialog.getContentTable().add(range);
                dialog.show(game.getStage());
            }
        });
        Table menuTable = new Table();
        menuTable.add(eraseButton);
        menuTable.add(showGridButton);
        menuTable.add(clearChunkButton);
        menuTable.add(rotateTileButton);
        menuTable.add(undoButton);
        menuTable.add(fillButton);
        subTable.add(atlasScroll);
        subTable.row();
        subTable.add(grassScroll).maxHeight(isHorizontal() ? 200 : 400);
        subTable.row();
        subTable.add(menuTable);
        // grounds is rebuilt here. Only the first ground region found gets a button in the terrain
        // grid; later ones are just stored, and addTilesTable lists them all.
        grounds.clear();

        int currentWidth = 0;
        for (FastTextureAtlas atlas : tilesBackAtlases) {
            for (final String terrainName : atlas.getRegions()) {
                if (terrainName.startsWith("grounds/")) {
                    grounds.put(terrainName, atlas.findRegion(terrainName));
                    if (grounds.size() > 1) continue;
                }
                Array<FastTextureAtlas.FastAtlasRegion> tiles = atlas.findRegions(terrainName);
                // Terrains whose first frame is the markup region get no button.
                if (tiles.get(0).equals(markup)) continue;
                // Buttons are 128 units wide, and a new row starts before the running width would
                // pass the stage width, which gives 12 buttons per row on a 1600-unit stage.
                if (currentWidth + 128 > viewportWidth) {
                    atlasTable.row();
                    currentWidth = 0;
                }
                TextureRegionDrawable unitDrawable = new TextureRegionDrawable(tiles.get(0));
                ImageButton unitButton = new ImageButton(unitDrawable);
                atlasTable.add(unitButton).size(128, 128);
                atlasTable.invalidate();
                unitButton.addListener(new ChangeListener() {
                    public void changed(ChangeEvent event, Actor actor) {
                        // Choosing a terrain removes the terrain grid from subTable and shows its
                        // frames in the strip below.
                        subTable.removeActor(atlasScroll);
                        addTilesTable(tilesTable, terrainName);
                        grassScroll.layout();
                    }
                });

                currentWidth += 128;
            }
        }

        atlasTable.layout();
        atlasScroll.layout();
    }


    /**
     * Deletes one tile covering the selected cell. The cell in tile units is mapped to its big
     * tile, whose tiles are checked from last to first. The first tile whose footprint contains
     * the cell is removed with /delt, and the matching /addt is pushed for undo. The footprint
     * comes from the original size of the tile's frame in the first atlas that has that frame.
     */
    public void eraseTile() {
        final V2d position = editPosition;
        final V2d pos = new V2d(position.getX() / ClientGS.settings.TILE_SIZE, position.getY() / ClientGS.settings.TILE_SIZE);
        try {
            V2d tilesPosition = new V2d(pos);
            // Side of a big tile in tiles and its grid position: with TILE_SIZE 32 and big tiles
            // of 512 pixels the side is 16, and cell 25.3 lies in big tile 1.0.
            int size = tiledBackground.getBigTilePixelsSize() / ClientGS.settings.TILE_SIZE;
            int posX = tilesPosition.getX() / size;
            int posY = tilesPosition.getY() / size;
            BigTile bigTile = tiledBackground.getBigTile(posX, posY);
            for (int i = bigTile.getTiles().size() - 1; i >= 0; i--) {
                Tile tile = bigTile.getTiles().get(i);
                // Tile positions are local to their big tile, so adding the big tile's origin
                // gives map tile coordinates: local 9.3 in big tile 1.0 with side 16 is 25.3.
                V2d tilePos = new V2d(posX * size + tile.getPosition().getX(), posY * size + tile.getPosition().getY());
                V2d tileSize = new V2d();
                // Atlases that lack the terrain, or have too few frames for the subtype, are
                // skipped. The first match sets the size in whole tiles, so a 64x96 frame with
                // TILE_SIZE 32 covers 2x3 tiles.
                for (FastTextureAtlas atlas : tilesBackAtlases) {
                    Array<FastTextureAtlas.FastAtlasRegion> tiles = atlas.findRegions(String.valueOf(tile.getTerrain()));
                    if (tiles == null) continue;
                    if (tile.getSubtype() >= tiles.size) {
                        continue;
                    }
                    FastTextureAtlas.FastAtlasRegion region = tiles.get(tile.getSubtype());
                    if (region != null) {
                        tileSize.setXY(region.originalWidth / ClientGS.settings.TILE_SIZE, region.originalHeight / ClientGS.settings.TILE_SIZE);
                    }
                    break;
                }
                if (Calculator.contains2(tilePos, tileSize, pos)) {
                    String cmd = "/delt " + tile.getTerrain() + " " + tile.getSubtype() + " " + tilePos.getX() + "." + tilePos.getY();
                    L.d("cmd=" + cmd);
                    // The undo entry is the same command with /delt replaced by /addt, so undo
                    // restores this exact terrain, subtype and position. Each call removes at most
                    // one tile.
                    editCommandsHistory.add(cmd.replaceFirst("/delt", "/addt"));
                    scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                    return;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
    }


    /**
     * Acts only when an edit mode is active. It turns off the grid, clears the editor UI, tells
     * the scenario, redraws the background and hands control back to the game screen; a second
     * call does nothing.
     */
    void disableEditMode() {
        if (!editMode.equals(EditMode.None)) {
            gridMode = false;
            editMode = EditMode.None;
            game.getStage().clear();
            scenario.setEditMode(editMode);
            tiledBackground.setRefresh(true);
            gameScreen.disableEditMode();
        }
    }


    /**
     * Lists the frames of one terrain, or every ground region when name starts with grounds/, as
     * buttons that can be dragged; dropping one sends /addt at editPosition. Any other name is
     * parsed as the terrain id, so it must be numeric.
     */
    private void addTilesTable(Table tilesTable, final String name) {
        tilesTable.clear();
        // Sets the scenario's edit selection size to the V32 constant.
        scenario.setEditModeSize(new V2d(ConstantV2d.V32));
        int count = 0;
        Array<FastTextureAtlas.FastAtlasRegion> tiles = null;
        boolean ground = name.startsWith("grounds/");
        if (!ground) {
            for (FastTextureAtlas atlas : tilesBackAtlases) {
                tiles = atlas.findRegions(name);
                if (tiles != null) {
                    break;
                }
            }
            // If no atlas has the terrain, the strip stays empty.
            if (tiles == null) {
                return;
            }
            count = tiles.size;
        } else {
            // For grounds the loop looks up grounds/0 to grounds/(n-1), so ground regions must be
            // numbered consecutively from 0.
            count = grounds.size();
        }
        int currentWidth = 0;
        for (int i = 0; i < count; i++) {
            final FastTextureAtlas.FastAtlasRegion region = ground ? grounds.get("grounds/" + i) : tiles.get(i);
            if (region.equals(markup)) continue;
            final TextureRegionDrawable unitDrawable = new TextureRegionDrawable(region);
            if (currentWidth + 128 > viewportWidth) {
                tilesTable.row();
                currentWidth = 0;
            }
            ImageButton tileButton = new ImageButton(unitDrawable);
            // Frames up to 128 high keep their natural size, capped at 128, and advance the row by
            // their width; taller frames are forced into a 128x128 cell.
            if (region.originalHeight <= 128) {
                tilesTable.add(tileButton).maxSize(128, 128).expand().fill();
                currentWidth += region.originalWidth;
            } else {
                tilesTable.add(tileButton).size(128, 128).expand().fill();
                currentWidth += 128;
            }
            // Ground buttons use terrain -1; any other name must parse as an integer.
            final int terrain = name.startsWith("ground") ? -1 : Integer.parseInt(name);
            final int subtype = i;
            tileButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    // A tap only shows the name and subtype; placing a tile needs a drag.
                    game.getNotificationManager().showNotification("ID: " + name + ":" + subtype, ClientGS.NOTIFICATION_SHORT_TIME);
                }
            });

            tileButton.addListener(new DragListener() {
                public void drag(InputEvent event, float x, float y, int pointer) {
                    // Drags of 100 units or less count as taps. Beyond that, the game screen
                    // previews the tile at the stage touch-down point moved by the drag offset.
                    if (getDragDistance() > 100) {
                        gameScreen.dragTile(terrain, subtype, (int) (getStageTouchDownX() + getDragX() - getDragStartX()), (int) (getStageTouchDownY() + getDragY() - getDragStartY()), ClientGS.settings.TILE_SIZE);
                    }
                }

                // On drop the preview is cleared with -1 values and /addt is sent for the selected
                // cell. Ground tiles send their region name and index. Numeric terrains also push
                // a /delt for undo; grounds do not.
                public void dragStop(InputEvent event, float x, float y, int pointer) {
                    if (getDragDistance() > 100) {
                        gameScreen.dragTile(-1, -1, -1, -1, -1);
                        String cmd;
                        if (terrain == -1) {
                            cmd = "/addt grounds/" + subtype + " " + subtype + " " + editPosition.getX() / ClientGS.settings.TILE_SIZE + "." + editPosition.getY() / ClientGS.settings.TILE_SIZE;

                        } else {
                            cmd = "/addt " + terrain + " " + subtype + " " + editPosition.getX() / ClientGS.settings.TILE_SIZE + "." + editPosition.getY() / ClientGS.settings.TILE_SIZE;
                            editCommandsHistory.add(cmd.replaceFirst("/addt", "/delt"));
                        }
                        L.d("cmd=" + cmd);
                        scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                    }
                }
            });
        }
    }

    /**
     * Lists the given unit ids as animated buttons. Ids without a texture are skipped, and packs
     * without frame data are loaded through the game screen. The button size comes from the first
     * frame of the first pack, or is 192x192 with GS.isOmega(). Tapping requests entity info, and
     * dragging more than 100 units and dropping sends /create at editPosition.
     */
    private void addUnitsTable(Table unitsTable, ArrayList<Integer> units) {
        unitsTable.clear();
        for (final Integer unitId : units) {
            final TextureInfo texture = scenario.getTexture(unitId);
            if (texture == null) {
                L.d("no texture = " + unitId);
                continue;
            }
            final EntityView entity = scenario.getEntity(unitId);
            entity.init(scenario.getEffectsManager());
            float textureWidth = -1;
            float textureHeight = -1;
            for (Pack pack : texture.getPacks()) {
                if (pack.getPrivateData() == null) gameScreen.loadEntityPack(entity, pack);
                Array<FastTextureAtlas.FastAtlasRegion> atlasRegions = getPackAtlasRegion(pack);
                // Only the first pack's first frame sets the size; later packs are loaded but do
                // not change it.
                if (textureWidth == -1) {
                    textureWidth = atlasRegions.get(0).packedWidth;
                    textureHeight = atlasRegions.get(0).packedHeight;
                }

            }
            if (GS.isOmega()) {
                textureWidth = 192;
                textureHeight = 192;
            }
            final UnitDrawable unitDrawable = new UnitDrawable(texture);
            if (entity.getName() != null && entity.getName().length() > 0) {
                unitDrawable.setLabel(labelFont, entity.getName());
            }
            unitDrawable.setMinWidth(textureWidth);
            unitDrawable.setMinHeight(textureHeight);
            ImageButton unitButton = new ImageButton(unitDrawable);
            unitsTable.add(unitButton);
            unitButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    // The info request carries the unit id negated.
                    scenario.sendPacket(new MMONetwork.PacketGetInfoV2(-unitId));
                }
            });

            unitButton.addListener(new DragListener() {
                public void drag(InputEvent event, float x, float y, int pointer) {
                    if (getDragDistance() > 100) {
                        gameScreen.dragEntity(entity, (int) (getStageTouchDownX() + getDragX() - getDragStartX()), (int) (getStageTouchDownY() + getDragY() - getDragStartY()), ClientGS.settings.TILE_SIZE);
                    }
                }

                public void dragStop(InputEvent event, float x, float y, int pointer) {
                    if (getDragDistance() > 100) {
                        gameScreen.dragEntity(null, -1, -1, -1);
                        // Placement uses editPosition in tile units, and only click() updates it
                        // in this class.
                        String cmd = "/create " + unitId + " " + editPosition.getX() / ClientGS.settings.TILE_SIZE + "." + editPosition.getY() / ClientGS.settings.TILE_SIZE;
                        scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                    }
                }
            });


        }
    }

    /**
     * Handles a map click in Units or Tiles mode: it snaps the position down to the tile grid,
     * shows the position in tile units, erases a tile when key is 1 and sends any armed fill at
     * this cell. Other modes ignore clicks.
     */
    void click(V2d pos, int key) {
        if (editMode.equals(EditMode.Units) || editMode.equals(EditMode.Tiles)) {
            // Integer division followed by multiplication snaps down, so with TILE_SIZE 32 the
            // point 70.100 becomes 64.96, which is tile 2.3.
            editPosition.setXY(pos);
            editPosition.div(ClientGS.settings.TILE_SIZE);
            editPosition.mul(ClientGS.settings.TILE_SIZE);
            String posString = V2d.div(editPosition, ClientGS.settings.TILE_SIZE).toString();
            positionLabel.setText(posString);
            if (key == 1) {
                eraseTile();
            }
            // The armed fill is used up here, so a second click does not fill again.
            if (currentFill != -1) {
                String cmd = "/fill " + ClientGS.settings.EDITOR_FILL.get(currentFill) + " " + posString + " " + fillCount + " " + fillRange;
                scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                currentFill = -1;
            }
        }
    }

    /**
     * Setting a background while an edit mode is active leaves edit mode.
     */
    void setTiledBackground(TiledBackground tiledBackground) {
        this.tiledBackground = tiledBackground;
        if (!editMode.equals(EditMode.None)) {
            disableEditMode();
        }
    }

    EditMode getEditMode() {
        return editMode;
    }

    boolean isShowGrid() {
        return gridMode;
    }

    /**
     * Shows an editable text view of an entity and returns true, but only in Units mode; otherwise
     * it shows nothing and returns false. Save sends /editnpc only when the text differs from
     * body, delete sends /delnpc, and copy and paste use the system clipboard.
     */
    public boolean showEntity(final int id, String title, String body) {
        if (getEditMode() == EditMode.Units) {
            final Dialog dialog = new Dialog("", game.getSkin());
            final TextArea editor = new TextArea(body, game.getSkin());
            Table task = new Table();
            ScrollPane scrollPane = new ScrollPane(task, game.getSkin());
            scrollPane.setFadeScrollBars(false);
            scrollPane.setFlickScroll(false);
            scrollPane.setVariableSizeKnobs(false);
            scrollPane.setScrollbarsVisible(true);
            // The very large preferred size makes the text area fill the scroll pane, which is
            // itself limited to 80% of the stage width and 70% of its height.
            task.add(editor).prefWidth(3000).prefHeight(3000);
            editor.addListener(new FocusListener() {
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    Gdx.input.setOnscreenKeyboardVisible(focused);
                }
            });
            ImageButton exit = new ImageButton(game.getSkin());
            exit.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    dialog.hide();
                }
            });
            TextButton save = new TextButton("save", game.getSkin());
            save.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    if (!editor.getText().equals(body)) {
                        String cmd = "/editnpc " + id + " " + editor.getText();
                        scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                    }
                    dialog.hide();
                }
            });
            TextButton delete = new TextButton("delete", game.getSkin());
            delete.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    String cmd = "/delnpc " + id;
                    scenario.sendPacket(new MMONetwork.PacketChatMsg(cmd));
                    dialog.hide();
                }
            });
            Table header = new Table();
            header.add(new Label(title + " (ID: " + id + ")", game.getSkin())).expandX();
            header.add(exit).align(Align.right);
            TextButton copy = new TextButton("copy", game.getSkin());
            TextButton paste = new TextButton("paste", game.getSkin());
            copy.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    Gdx.app.getClipboard().setContents(editor.getText());
                }
            });
            paste.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    String text = Gdx.app.getClipboard().getContents();
                    if (text != null) editor.setText(text);
                }
            });
            dialog.getContentTable().pad(6);
            dialog.getContentTable().add(header).fillX();
            dialog.getContentTable().row();
            dialog.getContentTable().add(scrollPane).prefHeight((float) (viewportHeight * 0.7)).prefWidth((float) (viewportWidth * 0.8));
            dialog.getContentTable().row();
            Table buttons = new Table();
            buttons.add(save);
            buttons.add(delete);
            buttons.add(copy);
            buttons.add(paste);
            dialog.getContentTable().add(buttons);
            dialog.show(game.getStage());
            return true;
        } else return false;
    }

    /**
     * Rebuilds matrix from the slider fields and applies it to the preview drawable; when no
     * drawable is selected nothing changes. The base is a diagonal scale matrix in the same
     * 25-value layout as matrixInitial. Hue blue, green and red, contrast, brightness and
     * saturation are then applied in that order, each step taking the previous result.
     */
    private void updatePreview() {
        if (npcDrawable != null) {
            matrix = ColorMatrixEditor.adjustHueB(new float[]{scaleRed, 0, 0, 0, 0, 0, scaleGreen, 0, 0, 0, 0, 0, scaleBlue, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, hueBlue);
            matrix = ColorMatrixEditor.adjustHueG(matrix, hueGreen);
            matrix = ColorMatrixEditor.adjustHueR(matrix, hueRed);
            matrix = ColorMatrixEditor.adjustContrast(matrix, contrast);
            matrix = ColorMatrixEditor.adjustBrightness(matrix, brightness);
            matrix = ColorMatrixEditor.adjustSaturation(matrix, saturation);
            npcDrawable.setColorMatrix(matrix);
        }
    }

    /**
     * Edits an entity's text and size. On Android the platform dialog is used and its result is
     * sent on a new thread; elsewhere a scene2d dialog sends PacketEditEntity when save is
     * pressed. An id of -1 rebuilds the viewport first, and the width and height fields appear
     * unless textureSize equals V2d(-1).
     */
    public void editParameter(final int id, V2d textureSize, String text) {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            game.getSystemFunctions().showEditEntityDialog((s, v2d) -> new Thread(() -> scenario.sendPacket(new MMONetwork.PacketEditEntity(id, v2d, s))).start(), textureSize, text);
        } else {
            if (id == -1) updateViewPort();
            final TextArea editor = new TextArea(text, game.getSkin());
            editor.setFocusTraversal(false);
            final TextField editWidth = new TextField(String.valueOf(textureSize.getX()), game.getSkin());
            final TextField editHeight = new TextField(String.valueOf(textureSize.getY()), game.getSkin());
            // At most two characters each, so sizes run up to 99.
            editWidth.setMaxLength(2);
            editHeight.setMaxLength(2);
            Table task = new Table();
            ScrollPane scrollPane = new ScrollPane(task, game.getSkin());
            scrollPane.setFadeScrollBars(false);
            scrollPane.setFlickScroll(false);
            scrollPane.setVariableSizeKnobs(false);
            scrollPane.setScrollbarsVisible(true);
            task.add(editor).prefWidth(3000).prefHeight(6000);
            Dialog dialog = new Dialog("", game.getSkin()) {
                public void result(Object object) {
                    try {
                        scenario.sendPacket(new MMONetwork.PacketEditEntity(id, new V2d(Integer.parseInt(editWidth.getText()), Integer.parseInt(editHeight.getText())), editor.getText()));
                    } catch (NumberFormatException ignored) {
                        // If width or height does not parse, cancel() keeps the dialog from
                        // closing so the values can be corrected.
                        cancel();
                    }
                }
            };
            ImageButton exit = new ImageButton(game.getSkin());
            TextButton copy = new TextButton("copy", game.getSkin());
            TextButton paste = new TextButton("paste", game.getSkin());
            copy.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    Gdx.app.getClipboard().setContents(editor.getText());
                }
            });
            paste.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    String text = Gdx.app.getClipboard().getContents();
                    if (text != null) editor.setText(text);
                }
            });
            dialog.getContentTable().pad(6);
            dialog.getContentTable().add(exit).align(Align.right);
            dialog.getContentTable().row();
            dialog.getContentTable().add(scrollPane).prefHeight((float) (viewportHeight * 0.7)).prefWidth((float) (viewportWidth * 0.8));
            dialog.getContentTable().row();
            Table buttons = new Table();
            if (!textureSize.equals(new V2d(-1))) {
                buttons.add(new Label("width: ", game.getSkin()));
                buttons.add(editWidth).width(50);
                buttons.add(new Label("height: ", game.getSkin()));
                buttons.add(editHeight).width(50);
            }
            buttons.add(copy);
            buttons.add(paste);
            dialog.getContentTable().add(buttons);
            dialog.getContentTable().row();
            dialog.button("save");
            dialog.show(game.getStage());
            exit.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    dialog.hide();
                }
            });
        }
    }

    /**
     * A pack's private data holds the frame array set by loadEntityPack or setPrivateData; the
     * cast is unchecked.
     */
    private Array<FastTextureAtlas.FastAtlasRegion> getPackAtlasRegion(Pack pack) {
        return (Array<FastTextureAtlas.FastAtlasRegion>) pack.getPrivateData();
    }

    /**
     * Shows name and description fields for translation together with a preview. Type 0 treats id
     * as an item, and any other type treats it as an entity. Saving sends PacketTranslate with the
     * edited text. If the entity has no texture, no preview is built and the dialog is never
     * shown.
     */
    public void translateItem(final int type, final int id, String name, String description) {
        final TextField nameTextField = new TextField(name, game.getSkin());
        final TextField descriptionTextField = new TextField(description, game.getSkin());
        Dialog dialog = new Dialog("", game.getSkin()) {
            public void result(Object object) {
                scenario.sendPacket(new MMONetwork.PacketTranslate(type, id, nameTextField.getText(), descriptionTextField.getText()));
            }
        };
        Drawable drawable = null;
        if (type == 0) {
            Item item = scenario.getItemManager().createItemById(id);
            TextureInfo textureInfo;
            // An icon key that starts with a digit is a frame index in the shared items region;
            // any other key names the region items/<key>, matching the two kinds of icon in the
            // item editor.
            if (Character.isDigit(item.getIcon().charAt(0))) {
                int itemIcon = Integer.parseInt(item.getIcon());
                textureInfo = new TextureInfo(TexturePack.getTexture("items"), itemIcon);
                Array<FastTextureAtlas.FastAtlasRegion> regions = game.getHudAtlas().findRegions("items");
                textureInfo.getPack().setPrivateData(regions);
            } else {
                textureInfo = new TextureInfo(TexturePack.getTexture("items/" + item.getIcon()));
                Array<FastTextureAtlas.FastAtlasRegion> regions = game.getHudAtlas().findRegions("items/" + item.getIcon());
                textureInfo.getPack().setPrivateData(regions);
            }
            drawable = new ItemDrawable(textureInfo);
            drawable.setMinWidth(100);
            drawable.setMinHeight(100);
        } else {
            int texW = 0;
            int texH = 0;
            TextureInfo textureInfo = scenario.getTexture(id);
            if (textureInfo != null) {
                EntityView entity = scenario.getEntity(id);
                entity.init(scenario.getEffectsManager());
                // Each pack overwrites the size, so the first frame of the last pack decides it.
                for (Pack pack : textureInfo.getPacks()) {
                    if (pack.getPrivateData() == null) gameScreen.loadEntityPack(entity, pack);
                    Array<FastTextureAtlas.FastAtlasRegion> atlasRegions = getPackAtlasRegion(pack);
                    texW = atlasRegions.get(0).packedWidth;
                    texH = atlasRegions.get(0).packedHeight;
                }
                UnitDrawable animationDrawable = new UnitDrawable(textureInfo);
                animationDrawable.setMinWidth(texW);
                animationDrawable.setMinHeight(texH);
                drawable = animationDrawable;
            }
        }
        if (drawable != null) {
            final ImageButton newItemButton = new ImageButton(drawable);
            final ImageButton exit = new ImageButton(game.getSkin());
            dialog.getContentTable().pad(6);
            dialog.getContentTable().add(exit).align(Align.right);
            dialog.getContentTable().row();
            dialog.getContentTable().add(nameTextField).minWidth(450);
            dialog.getContentTable().row();
            dialog.getContentTable().add(descriptionTextField).minWidth(450);
            dialog.getContentTable().row();
            dialog.getContentTable().add(newItemButton);
            dialog.getContentTable().row();
            dialog.button("save");
            dialog.show(game.getStage());
            exit.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    dialog.hide();
                }
            });
        }
    }

}
