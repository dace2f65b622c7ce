/*
 * Full-screen tabbed panel with four tabs, drawn on the user layer over a black backdrop and a
 * backpack-textured background. show() sets the visible flag, notifies the UIWindowListener and
 * builds the layout; close() clears the flag, removes everything and notifies the listener.
 * display() sizes slots from the screen, creates the tab buttons and then clicks the remembered
 * tab, so that tab's TabContent is built and shown. Every playable it creates is tracked so hide()
 * can remove them all. refresh() rebuilds the layout without changing the visible flag.
 */
package com.solsadex.game;

import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.UIWindowListener;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.impl.ClanContent;
import com.solsadex.game.model.ui.impl.FriendsContent;
import com.solsadex.game.model.ui.impl.InfoContent;
import com.solsadex.game.model.ui.impl.SkillsContent;
import com.solsadex.game.model.ui.impl.TabContent;
import com.solsadex.game.model.ui.impl.ViewType;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FTBackGUI {

	/**
	 * Set by show() and cleared by close(). hide() and refresh() leave it alone, so isVisible()
	 * reports whether the window is open, not whether its playables are on screen.
	 */
	private boolean shown = false;
	private ArrayList<Playable> icons = new ArrayList<Playable>();
	private GameContext ctx;
	private UIWindowListener uiWindowListener;
	private ArrayList<Button> tabs = new ArrayList<Button>();
	/**
	 * Survives hide(), so refresh() and the next display() reopen the tab that was last selected.
	 */
	private int currentTab = 0;
	private int TABS_COUNT = 4;
	private int slotSize;
	private double scale;
	private TabContent tabContent;
	private V2d screenSize;
	private int margin;
	private boolean vertical;
	private EntityViewListener entityViewListener;

	public FTBackGUI(GameContext ctx, UIWindowListener uiWindowListener, EntityViewListener entityViewListener) {
		this.ctx = ctx;
		this.uiWindowListener = uiWindowListener;
		this.entityViewListener = entityViewListener;
	}

	public void display() {
		this.screenSize = ctx.getLayerManager().getScreenSize();
		vertical = screenSize.getX() < screenSize.getY();
		if (vertical) {
			// In portrait, the slot size is the smaller of height over 7.1 and width over 5.1. For
			// a 720x1280 screen with margin 0, 1280/7.1 gives 180 and 720/5.1 gives 141, so
			// slotSize is 141.
			slotSize = (int) ((screenSize.getY() - margin) / 7.1);
			if (screenSize.getX() / 5.1 < slotSize) {
				slotSize = (int) (screenSize.getX() / 5.1);
			}
		} else {
			// In landscape, the slot size is width over 8.1, capped by height over 4.7. For a
			// 1280x720 screen, 1280/8.1 gives 158 and 720/4.7 gives 153, so slotSize is 153.
			slotSize = (int) (screenSize.getX() / 8.1);
			if ((screenSize.getY() - margin) / 4.7 < slotSize) {
				slotSize = (int) ((screenSize.getY() - margin) / 4.7);
			}
		}

		// Centred and stretched to the full screen size, so it covers everything behind the panel.
		Icon black = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.div(screenSize, 2), false);
		black.getSpriteModel().setRequestedSize(screenSize);

		Icon background = new Icon(ctx, new TextureInfo(RpgPack.BACKPACK), V2d.V0, false);

		// The background spans y from 0 to backH, leaving a strip backMargin high for the tab row.
		// The same backMargin is passed to TabContent.show so the content can allow for that
		// strip.
		int backMargin = (int) (margin + slotSize * 0.56);
		int backH = screenSize.getY() - backMargin;
		background.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), backH));
		background.setPosition(new V2d(screenSize.getX() / 2, backH / 2));

		ctx.getLayerManager().getUserLayer().addPlayable(black);
		icons.add(black);
		add(background);

		// Tab art is scaled relative to a 96-pixel slot, so a slotSize of 141 gives a scale of
		// about 1.47.
		scale = slotSize / 96.0;
		for (int i = 0; i < TABS_COUNT; i++) {

			// Frame 2 is the unselected look. The click handler gives the selected tab frame 0 if
			// it is the first tab and frame 1 otherwise.
			final Button tab = new Button(ctx, new TextureInfo(SpecificPack.TAB_BUTTONS, i == 0 ? 0 : 2));

			Icon icon = new Icon(ctx, new TextureInfo(SpecificPack.TAB_ICONS, i), V2d.V0, false);
			tab.add(icon);
			
			tab.getSpriteModel().scale(scale);
			icon.getSpriteModel().scale(scale * 0.7);
			
			// Tabs start 0.4 slot in and step 0.88 slot apart, so with slotSize 141 they sit at x
			// 56, 180, 304 and 428. Each tab's y is inset from the screen height by the margin,
			// half the tab's height and 0.06 slot.
			tab.setPosition(new V2d((int) (slotSize * 0.4 + slotSize * i * 0.88),
					(int) (screenSize.getY() - margin - tab.getSpriteModel().getRequestedSize().getY() / 2
							- slotSize * 0.06)));

			add(tab);
			tabs.add(tab);

			tab.setOnClickListener(new OnClickListener() {

				@Override
				public boolean onClick() {
					for (int i = 0; i < TABS_COUNT; i++)
						tabs.get(i).setTextureInfo(new TextureInfo(SpecificPack.TAB_BUTTONS, 2));
					int idx = tabs.indexOf(tab);
					tab.setTextureInfo(new TextureInfo(SpecificPack.TAB_BUTTONS, idx == 0 ? 0 : 1));
					// The old content is hidden before it is replaced, so only one TabContent is
					// shown at a time.
					if (tabContent != null)
						tabContent.hide();
					// A new content object is built on every click, so switching back to a tab
					// rebuilds its view.
					switch (idx) {
					case 0:
						tabContent = new FriendsContent(ctx, entityViewListener, ViewType.FRIENDS);
						break;
					case 1:
						tabContent = new ClanContent(ctx, entityViewListener);
						break;
					case 2:
						tabContent = new SkillsContent(ctx, entityViewListener);
						break;
					case 3:
						tabContent = new InfoContent(ctx, entityViewListener);
						break;
					default:
						tabContent = null;
					}
					currentTab = idx;
					if (tabContent != null)
						tabContent.show(slotSize, backMargin);
					return true;
				}
			});

		}
		// Clicks the remembered tab programmatically so its content is built and shown. It relies
		// on the tabs list filled by the loop above.
		tabs.get(currentTab).click();
	}

	private void add(Playable icon) {
		ctx.getLayerManager().getUserLayer().addPlayable(icon);
		icons.add(icon);
	}

	public boolean isVisible() {
		return shown;
	}

	/**
	 * Only the on-screen parts are torn down. currentTab is kept, so the next display() restores
	 * the same tab.
	 */
	public void hide() {
		if (tabContent != null)
			tabContent.hide();
		for (int i = 0; i < icons.size(); i++) {
			ctx.getLayerManager().getUserLayer().remove(icons.get(i));
		}
		icons.clear();
		tabs.clear();
	}

	public void refresh() {
		hide();
		display();
	}

	public void close() {
		shown = false;
		hide();
		uiWindowListener.onWindowClosed();
	}

	public void show() {
		shown = true;
		uiWindowListener.onWindowOpened();
		display();
	}

}
