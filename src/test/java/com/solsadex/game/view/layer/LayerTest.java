/*
 * Sends taps through LayerManager to buttons in the popup, user and units layers. The sound names
 * from the effects manager and the listeners' names all go into one list, so the test checks the
 * click sound and the handler that got the tap in the order they happened. Each tap carries a
 * screen point and a map point 1000 px to the right, so units-layer controls are hit through the
 * map point.
 */
package com.solsadex.game.view.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.GameContext;
import com.solsadex.game.GameListenerStub;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.view.texture.TextureInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LayerTest {

	private final ArrayList<String> told = new ArrayList<String>();

	/**
	 * The only effects hook used by the tests records each sound played by name; the "click"
	 * entries come from here.
	 */
	private final GameContext ctx = new GameContext(null, new GameListenerStub() {
		@Override
		public EffectsManager getEffectsManager() {
			return new EffectsManager() {
				public void playSound(Sound sound) {
					told.add(sound.getName());
				}

				public void playSound(String name) {
				}

				public void playMusic(List<String> soundtracks) {
				}

				public void vibrate(int millis) {
				}

				public void pause(boolean pause) {
				}
			};
		}
	});

	/**
	 * Both listeners return told.add's result, which is always true, so each handled click reports
	 * that it was taken.
	 */
	private Button button(V2d position, boolean shiftable, final String name) {
		Button button = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS), position, shiftable);
		button.setOnClickListener(new OnClickListener() {
			public boolean onClick() {
				return told.add(name);
			}
		});
		button.setOnLongClickListener(new OnClickListener() {
			public boolean onClick() {
				return told.add("long " + name);
			}
		});
		return button;
	}

	/** A tap at a screen point; the map is scrolled by (1000, 0). */
	private boolean tap(LayerManager layers, int type, int x, int y) {
		return layers.onEvent(new UIEvent(type, new V2d(x, y), new V2d(x + 1000, y)));
	}

	@Test
	public void buttonsTakeClicksAndLongClicksTopmostFirst() {
		LayerManager layers = new LayerManager(ctx);
		Button hud = button(new V2d(100, 100), false, "hud");
		Button above = button(new V2d(130, 100), false, "above");
		// Without a click sound, no "click" comes before "above" in the list.
		above.setClickSound(null);
		Icon frame = new Icon(ctx, null, new V2d(300, 300), false);
		// The nested button is placed relative to its frame, at 300 − 50 = 250; the tap at (255,
		// 310) reaches it through the frame.
		frame.add(button(new V2d(-50, 0), false, "nested"));
		layers.getUserLayer().addPlayable(hud);
		layers.getPopupLayer().addPlayable(above);
		layers.getUserLayer().addPlayable(frame);
		layers.getUnitsLayer().addPlayable(button(new V2d(1100, 400), true, "map"));

		// Type 0 is a plain click and type 2 a long click; the same point gives "hud" and then
		// "long hud".
		assertTrue(tap(layers, 0, 80, 90));
		assertTrue(tap(layers, 2, 80, 90));
		// (120, 100) is near both buttons, and the popup layer's button takes the tap first.
		assertTrue(tap(layers, 0, 120, 100));
		assertTrue(tap(layers, 0, 255, 310));
		// The screen point misses every control, but the map point (1100, 400) hits the
		// units-layer button.
		assertTrue(tap(layers, 0, 100, 400));
		// Here the map point is (2100, 400), so nothing is hit and the tap is not taken.
		assertFalse(tap(layers, 0, 1100, 400));
		assertFalse(tap(layers, 0, 20, 20));
		assertEquals(Arrays.asList("click", "hud", "click", "long hud", "above", "click", "nested", "click", "map"), told);
	}

	@Test
	public void isometricLayerPutsNearerUnitsOnTop() {
		LayerManager layers = new LayerManager(ctx);
		IsometricLayer units = (IsometricLayer) layers.getUnitsLayer();
		Button back = button(new V2d(100, 120), true, "back");
		Button front = button(new V2d(100, 100), true, "front");
		Button middle = button(new V2d(100, 110), true, "middle");
		units.addPlayable(front);
		units.addPlayable(back);
		units.addPlayable(middle);
		units.setNeedSorting();

		// After sorting, the order is by descending y: 120, 110, 100.
		assertEquals(Arrays.<Playable>asList(back, middle, front), units.getContainedPlayables());
		// The map point is (−900 + 1000, 110) = (100, 110). Among the overlapping units, the last
		// in the list takes the tap.
		tap(layers, 0, -900, 110);
		assertEquals(Arrays.asList("click", "front"), told);
	}
}
