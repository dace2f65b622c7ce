/*
 * Lets the user pick one item from a list, adjust color sliders while watching a recolored preview
 * of its icon, and send the result to the server as an upgrade chat command. The constructor
 * builds the stage layout: a horizontal strip of item buttons, a preview frame, the sliders, and
 * undo, cancel and accept buttons. Each slider listener copies its value into a field and calls
 * updatePreview. updatePreview rebuilds the whole matrix from those fields, applies it to the
 * selected item's drawable and stores it in matrix. Item buttons set the shared currentItemId and
 * currentNpcDrawable, and accept reads the stored matrix.
 */
package com.fenrivo.mmo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.fenrivo.mmo.GdxWindow;
import com.fenrivo.mmo.ItemDrawable;
import com.fenrivo.mmo.NpcDrawable;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.TextUtil;

import java.util.ArrayList;

public class ItemMatrixEditor implements GdxWindow {
	/**
	 * Item being edited. It starts as the first id in the list and changes when an item button is
	 * clicked; both the preview and upgrade commands send it.
	 */
	private int currentItemId;
	private float brightness;
	private float saturation;
	private int contrast;
	private float hueRed;
	private float hueGreen;
	private float hueBlue;
	/**
	 * The scale fields start at 1, matching the scale sliders' start value, so the base matrix
	 * leaves each channel unscaled until a scale slider moves.
	 */
	private float scaleRed = 1;
	private float scaleGreen = 1;
	private float scaleBlue = 1;
	/**
	 * Last matrix built by updatePreview. It is null until the first slider change and again after
	 * undo, and accept sends nothing while it is null.
	 */
	private float matrix[];
	private final Scenario scenario;
	private NpcDrawable currentNpcDrawable;
	/**
	 * Created only when GS.isFT(), and accept reads it only in that same branch.
	 */
	private TextField name;

	public ItemMatrixEditor(final GameScreen gameScreen, final MMOGame game, final Scenario scenario, ArrayList<Integer> items) {
		this.scenario = scenario;
		// Virtual height keeps the screen's aspect ratio; for a 1920x1080 screen the width is 1200
		// and the height is 1080*1200/1920 = 675.
		final int screenWidth = (isHorizontal() ? 1200 : 500);
		final int screenHeight = Gdx.graphics.getHeight() * screenWidth / Gdx.graphics.getWidth();
		game.getStage().setViewport(new FitViewport(screenWidth, screenHeight));
		game.getStage().getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		Table mainTable = new Table(game.getSkin());
		mainTable.setFillParent(true);
		game.getStage().addActor(mainTable);
		mainTable.top();
		final Table itemsTable = new Table();
		final ScrollPane scrollPane = new ScrollPane(itemsTable, game.getSkin(), GS.isOmega() ? "scroll_with_background" : "default");
		scrollPane.setVariableSizeKnobs(false);
		scrollPane.setScrollbarsVisible(true);
		scrollPane.setFadeScrollBars(false);
		// Vertical scrolling is disabled, so the item strip scrolls only sideways.
		scrollPane.setScrollingDisabled(false, true);
		int counter = 0;
		// A single preview button is reused for every item; selecting an item swaps its style
		// instead of adding a new actor.
		final ImageButton currentItemButton = new ImageButton(game.getSkin());
		for (final Integer itemId : items) {
			final TextureInfo texture;
			final Item item = scenario.getItemManager().createItemById(itemId);
			final FastTextureAtlas.FastAtlasRegion currentItemDrawable;
			// An icon that starts with a digit is an index into the shared "items" region list, so
			// icon "12" uses regions.get(12); any other icon names its own atlas entry, and that
			// entry's first region is used. charAt(0) needs a non-empty icon string.
			if (Character.isDigit(item.getIcon().charAt(0))) {
				int itemIcon = Integer.parseInt(item.getIcon());
				texture = new TextureInfo(TexturePack.getTexture("items"), itemIcon);
				final Array<FastTextureAtlas.FastAtlasRegion> regions = game.getHudAtlas().findRegions("items");
				texture.getPack().setPrivateData(regions);
				currentItemDrawable = regions.get(itemIcon);
			} else {
				texture = new TextureInfo(TexturePack.getTexture("items/" + item.getIcon()));
				final Array<FastTextureAtlas.FastAtlasRegion> regions = game.getHudAtlas().findRegions("items/" + item.getIcon());
				texture.getPack().setPrivateData(regions);
				currentItemDrawable = regions.get(0);
			}
			final ItemDrawable d = new ItemDrawable(texture);
			d.setMinWidth(100);
			d.setMinHeight(100);
			final ImageButton itemButton = new ImageButton(d);
			itemsTable.add(itemButton);
			final NpcDrawable currentNpcDrawable = new NpcDrawable(currentItemDrawable);
			// The preview is drawn at twice the packed region size, so a 32x32 region shows as
			// 64x64, while the list button uses a fixed 100x100 minimum.
			currentNpcDrawable.setMinWidth(currentItemDrawable.packedWidth * 2);
			currentNpcDrawable.setMinHeight(currentItemDrawable.packedHeight * 2);
			itemButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					currentItemId = itemId;
					ItemMatrixEditor.this.currentNpcDrawable = currentNpcDrawable;
					currentItemButton.setStyle(new ImageButton.ImageButtonStyle(null, null, null, currentNpcDrawable, null, null));
					// Once a matrix exists, the newly selected item is recolored right away with
					// the current slider settings.
					if (matrix != null) {
						updatePreview();
					}
				}
			});
			// The first item is preselected so the preview and currentItemId are valid before any
			// click; an empty list leaves currentNpcDrawable null, and updatePreview then does
			// nothing.
			if (counter == 0) {
				currentItemId = itemId;
				ItemMatrixEditor.this.currentNpcDrawable = currentNpcDrawable;
				currentItemButton.setStyle(new ImageButton.ImageButtonStyle(null, null, null, currentNpcDrawable, null, null));
			}
			++counter;
		}
		mainTable.add(scrollPane);
		mainTable.row();
		Table previewTable = new Table(game.getSkin());
		previewTable.setBackground("frame");
		final Table previewTable2 = new Table();
		previewTable2.add(currentItemButton).size(GS.isFT() ? 256 : 128, !GS.isFT() ? 128 : 256);
		previewTable.add(previewTable2);
		previewTable.row();
		if (GS.isFT()) {
			Table nameTable = new Table();
			Label nameLabel = new Label(game.getString("name"), game.getSkin());
			name = new TextField("", game.getSkin());
			nameTable.add(nameLabel);
			nameTable.add(name).minWidth(screenWidth * 0.6f);
			previewTable.add(nameTable);
		}
		mainTable.add(previewTable);
		mainTable.row();
		final Table t = new Table();
		mainTable.add(t);
		// Ranges: brightness 0 to 1 in steps of 0.1, saturation 0 to 100, contrast 0 to 5 in whole
		// steps, each hue 0 to 360, and each channel scale -1 to 2 in steps of 0.1.
		final Slider brightness = new Slider(0, 1, 0.1f, false, game.getSkin());
		final Slider saturation = new Slider(0, 100, 1, false, game.getSkin());
		final Slider contrast = new Slider(0, 5, 1, false, game.getSkin());
		final Slider hueR = new Slider(0, 360, 1, false, game.getSkin(), GS.isFT() ? "red" : "default-horizontal");
		final Slider hueG = new Slider(0, 360, 1, false, game.getSkin(), GS.isFT() ? "green" : "default-horizontal");
		final Slider hueB = new Slider(0, 360, 1, false, game.getSkin(), GS.isFT() ? "blue" : "default-horizontal");
		final Slider sR = new Slider(-1, 2, 0.1f, false, game.getSkin(), GS.isFT() ? "red" : "default-horizontal");
		final Slider sG = new Slider(-1, 2, 0.1f, false, game.getSkin(), GS.isFT() ? "green" : "default-horizontal");
		final Slider sB = new Slider(-1, 2, 0.1f, false, game.getSkin(), GS.isFT() ? "blue" : "default-horizontal");
		final ImageButton acceptBtn = new ImageButton(game.getSkin());
		Drawable img = game.getSkin().getDrawable(GS.isFT() ? "accept_button" : "fill_button");
		acceptBtn.setStyle(new ImageButton.ImageButtonStyle(img, img, img, img, img, img));
		final ImageButton undoBtn = new ImageButton(game.getSkin());
		img = (game.getSkin().getDrawable("undo_button"));
		undoBtn.setStyle(new ImageButton.ImageButtonStyle(img, img, img, img, img, img));
		final ImageButton cancelBtn = new ImageButton(game.getSkin());
		img = game.getSkin().getDrawable(GS.isFT() ? "close" : "close_button");
		cancelBtn.setStyle(new ImageButton.ImageButtonStyle(img, img, img, img, img, img));
		// These values are set before any listener is attached, so building the window triggers no
		// updatePreview.
		sR.setValue(1);
		sG.setValue(1);
		sB.setValue(1);
		// Every listener rebuilds the full matrix from all fields, so the order in which sliders
		// are moved does not affect the result.
		brightness.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ItemMatrixEditor.this.brightness = brightness.getValue();
				updatePreview();
			}
		});
		saturation.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ItemMatrixEditor.this.saturation = saturation.getValue();
				updatePreview();
			}
		});
		contrast.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The contrast slider moves in steps of 1, so the int cast loses nothing.
				ItemMatrixEditor.this.contrast = (int) contrast.getValue();
				updatePreview();
			}
		});
		hueR.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ItemMatrixEditor.this.hueRed = hueR.getValue();
				updatePreview();
			}
		});
		hueG.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ItemMatrixEditor.this.hueGreen = hueG.getValue();
				updatePreview();
			}
		});
		hueB.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ItemMatrixEditor.this.hueBlue = hueB.getValue();
				updatePreview();
			}
		});
		sR.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ItemMatrixEditor.this.scaleRed = sR.getValue();
				updatePreview();
			}
		});
		sG.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ItemMatrixEditor.this.scaleGreen = sG.getValue();
				updatePreview();
			}
		});
		sB.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ItemMatrixEditor.this.scaleBlue = sB.getValue();
				updatePreview();
			}
		});
		cancelBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Clearing the stage removes this window's tables before the game screen is told
				// to close it.
				game.getStage().clear();
				gameScreen.closeWindow();
			}
		});
		undoBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Resetting the sliders fires their listeners. The final updatePreview call rebuilds
				// the matrix from the reset values, so the preview returns to plain colors.
				matrix = null;
				brightness.setValue(0);
				saturation.setValue(0);
				contrast.setValue(0);
				hueR.setValue(0);
				hueG.setValue(0);
				hueB.setValue(0);
				sR.setValue(1);
				sG.setValue(1);
				sB.setValue(1);
				// libGDX sliders fire no change event when set to the value they already hold, so
				// this call still runs when every slider was already at its reset value.
				updatePreview();
			}
		});
		acceptBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The matrix is only built by updatePreview, so accepting before any slider change
				// sends nothing and keeps the window open.
				if (matrix != null) {
					final String command;
					if (GS.isFT()) {
						// With GS.isFT() a name of at least three characters is required; a
						// shorter name leaves command null, so nothing is sent and the window
						// stays open.
						if (name.getText().length() > 2) {
							command = "/upgradeitem " + currentItemId + " " + TextUtil.joinFloat(matrix) + " " + name.getText();
						} else {
							command = null;
						}
					} else {
						command = "/upgradeitem " + currentItemId + " " + TextUtil.joinFloat(matrix);
					}
					if (command != null) {
						scenario.sendPacket(new MMONetwork.PacketChatMsg(command));
						game.getStage().clear();
						gameScreen.closeWindow();
					}
				}
			}
		});
		// Brightness, saturation and contrast are placed only with GS.isFT(). In landscape the
		// sliders of a group share one row; in portrait each slider gets its own row.
		if (GS.isFT()) {
			t.add(brightness).minWidth(300);
			if (!isHorizontal()) {
				t.row();
			}
			t.add(saturation).minWidth(300);
			if (!isHorizontal()) {
				t.row();
			}
			t.add(contrast).minWidth(300);
			t.row();
		}
		t.add(hueR).minWidth(300);
		if (!isHorizontal()) {
			t.row();
		}
		t.add(hueG).minWidth(300);
		if (!isHorizontal()) {
			t.row();
		}
		t.add(hueB).minWidth(300);
		t.row();
		t.add(sR).minWidth(300);
		if (!isHorizontal()) {
			t.row();
		}
		t.add(sG).minWidth(300);
		if (!isHorizontal()) {
			t.row();
		}
		t.add(sB).minWidth(300);
		t.row();
		final Table t2 = new Table();
		t2.add(undoBtn);
		t2.add(cancelBtn);
		t2.add(acceptBtn);
		// The undo, cancel and accept buttons sit beside the preview icon inside the inner preview
		// table.
		previewTable2.add(t2);
	}

	/**
	 * Called by every slider listener, by item selection once a matrix exists, and by undo. It
	 * does nothing until an item drawable has been selected.
	 */
	private void updatePreview() {
		if (currentNpcDrawable != null) {
			// 5x5 color matrix scaling the red, green and blue channels
			float[] m = new float[]{scaleRed, 0, 0, 0, 0,
					0, scaleGreen, 0, 0, 0,
					0, 0, scaleBlue, 0, 0,
					0, 0, 0, 1, 0,
					0, 0, 0, 0, 0};
			// Each adjust call receives the matrix returned by the previous one, so this sequence
			// fixes the order in which hue, contrast, brightness and saturation are applied.
			m = ColorMatrixEditor.adjustHueB(m, hueBlue);
			m = ColorMatrixEditor.adjustHueG(m, hueGreen);
			m = ColorMatrixEditor.adjustHueR(m, hueRed);
			m = ColorMatrixEditor.adjustContrast(m, contrast);
			m = ColorMatrixEditor.adjustBrightness(m, brightness);
			m = ColorMatrixEditor.adjustSaturation(m, saturation);
			// The matrix is stored so that accept sends exactly what the preview shows.
			matrix = m;
			currentNpcDrawable.setColorMatrix(m);
			L.d("matrix=" + TextUtil.joinFloat(m));
			// With GS.isOmega() every slider change also sends a preview packet to the server, one
			// per change event.
			if (GS.isOmega()) {
				final String command = "/previewitem " + currentItemId + " " + TextUtil.joinFloat(m);
				scenario.sendPacket(new MMONetwork.PacketChatMsg(command));
			}
		}
	}

	/**
	 * A square screen counts as portrait. The result sets the virtual width and where the slider
	 * rows break.
	 */
	private boolean isHorizontal() {
		return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
	}
}
