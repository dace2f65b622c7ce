/*
 * Base for tabs that split their content into pages with previous and next buttons. Subclasses set
 * pagesCount, the index of the last page, and redraw in refresh. The buttons change page by one
 * and refresh. updatePageButtons keeps each button on the user layer only while a move in its
 * direction stays within 0..pagesCount.
 */
package com.solsadex.game.model.ui.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;

public class PageTabContent extends TabContent {
	
	protected Button nextButton;
	protected Button prevButton;
	protected int page = 0;
	protected int pagesCount = 0;
	
	public PageTabContent(GameContext ctx, Button nextButton, Button prevButton) {
		super(ctx);
		this.nextButton = nextButton;
		this.prevButton = prevButton;
	}

	@Override
	public void show(final int slotSize, final int margin) {
		super.show(slotSize, margin);
		add(prevButton);
		add(nextButton);
		
		prevButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				// No bound check here, because the button is shown only when page is above 0.
				page--;
				refresh();
				return true;
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				page++;
				refresh();
				return true;
			}
		});
		
		updatePageButtons();
	}
	
	protected void updatePageButtons() {
		// The contains check keeps the button from being added to the layer twice on repeated
		// calls.
		if (page < pagesCount) {
			if (!ctx.getLayerManager().getUserLayer()
					.getContainedPlayables()
					.contains(nextButton)) {
				add(nextButton);
			}
		} else {
			ctx.getLayerManager().getUserLayer()
					.remove(nextButton);
		}

		if (page > 0) {
			if (!ctx.getLayerManager().getUserLayer()
					.getContainedPlayables()
					.contains(prevButton)) {
				add(prevButton);
			}
		} else {
			ctx.getLayerManager().getUserLayer()
					.remove(prevButton);
		}
	}

}
