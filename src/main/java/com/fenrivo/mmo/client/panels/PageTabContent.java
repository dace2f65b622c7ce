/*
 * Adds previous/next paging to a tab. show adds both buttons, wires their clicks to change page
 * and call refresh, then updatePageButtons removes whichever button has no page in its direction.
 * page is a zero-based index and pagesCount is the index of the last page, not the number of
 * pages. A fast horizontal fling also turns the page, wrapping around at either end.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.OnClickListener;
import com.fenrivo.mmo.common.util.V2d;

public class PageTabContent extends TabContent {

	/**
	 * With the defaults there is a single page 0, so updatePageButtons removes both buttons.
	 */
	protected int page = 0, pagesCount = 0;
	protected final Button nextButton, prevButton;

	protected PageTabContent(GameContext ctx, Button right, Button left) {
		super(ctx);
		this.nextButton = right;
		this.prevButton = left;

	}

	@Override
	public void show(int slotSize, int margin) {
		super.show(slotSize, margin);
		add(prevButton);
		add(nextButton);

		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				if (page > 0) {
					page--;
					refresh();
				}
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

	/**
	 * Each button is removed from both the icon list and the window layer when no page lies in its
	 * direction, and added again once one does; the contains check keeps a button from being added
	 * twice.
	 */
	protected void updatePageButtons() {
		if (page < pagesCount) {
			if (!icons.contains(nextButton))
				add(nextButton);
		} else {
			icons.remove(nextButton);
			ctx.getLayerManager().getWindowLayer().remove(nextButton);
		}
		if (page > 0) {
			if (!icons.contains(prevButton))
				add(prevButton);
		} else {
			icons.remove(prevButton);
			ctx.getLayerManager().getWindowLayer().remove(prevButton);

		}
	}
	
	@Override
	public void fling(V2d speed, V2d absoluteMove) {
		// A pagesCount of 0 or less means at most one page, so flings are ignored.
		if (pagesCount <= 0) return;
		// Only flings faster than 80 along x count; a positive x speed goes back a page.
		if(Math.abs(speed.getX()) > 80) {
			if(speed.getX() > 0) {
				page--;
			}else {
				page++;
			}
			// With pagesCount 2, a fling forward on page 2 gives page 3, which wraps to 0; a fling
			// back on page 0 gives page 2.
			if(page > pagesCount) {
				page = 0;
			}else if(page < 0){
				page = pagesCount;
			}
			refresh();
		}	
	}
}
