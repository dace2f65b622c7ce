/*
 * Base for windows that lay out item slots in a grid on the user layer, split into sections keyed
 * by a starting row, each paged on its own. The constructor picks grid size, slot size and margins
 * from screen orientation and from LogicGS.isAlphaOrOmega(), which switches between two layouts
 * throughout. setStorageItems fills a section through getNextItemPos, a row and column cursor
 * shared by all sections, and keeps the full item and price lists so page buttons can redraw it
 * later. It also fixes spaceRow on first use, which addSpace and the page buttons read. Everything
 * drawn goes through add, so clear and close can remove it.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.TextWidget;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GameWindow 
{
	private Icon								itemsGrid1;
	private Icon								itemsGrid2;
	/**
	 * Page size; stays 20 unless the alpha/omega layout sets 15 (vertical) or 12 (horizontal).
	 */
	protected int								ITEMS_PER_PAGE = 20;
	private ArrayList<Playable>				icons 		= new ArrayList<Playable>();
	/**
	 * The views currently drawn for each section, removed and rebuilt on every setStorageItems
	 * call for that section.
	 */
	private HashMap<Integer,ArrayList<ItemView>>storageItems = new HashMap<Integer,ArrayList<ItemView>>();
	protected int								row	=	0;
	protected int								col	=	0;
	private int									margin	=	0;
	private int									marginX	=	0;
	private int									marginY	=	0;
	/**
	 * Current zero-based page per section; its size also tells setStorageItems whether this is the
	 * first or second section, for choosing the grid overlay.
	 */
	private HashMap<Integer,Integer>			page 	= new HashMap<Integer,Integer>();
	private HashMap<Integer,TextWidget>		pageButtons = new HashMap<Integer,TextWidget>();
	private HashMap<Integer,Integer>			allEmptySlots	=	new HashMap<Integer,Integer>();
	/**
	 * Full, unpaged item ids per section, so page clicks can slice a new page without the caller.
	 */
	protected HashMap<Integer,ArrayList<Integer>>itemIds 	= new HashMap<Integer,ArrayList<Integer>>();
	protected HashMap<Integer,ArrayList<Integer>>pricesByRow = new HashMap<Integer,ArrayList<Integer>>();
	/**
	 * Row for the separator and page buttons; -1 until the first setStorageItems call fixes it.
	 */
	private int									spaceRow	= -1;
	
	protected GameContext 						ctx;
	protected UIWindowListener 					uiWindowListener;
	protected ItemManager						itemManager;
	protected Backpack 							backpack;
	protected V2d								screenSize;
	private boolean 							vertical;
	private int									xNumIcons;
	private int									yNumIcons;
	protected int 								slotSize;
	
	protected GameWindow(GameContext ctx,UIWindowListener uiWindowListener,ItemManager itemManager,Backpack backpack)
	{
		this.ctx 				= ctx;
		this.uiWindowListener 	= uiWindowListener;
		this.itemManager		= itemManager;
		this.backpack			= backpack;
		
		this.screenSize		= ctx.getLayerManager().getScreenSize();

		uiWindowListener.onWindowOpened();

		// Portrait when width is less than height; this picks both grid shape and slot math below.
		vertical = screenSize.getX()<screenSize.getY();
		
		margin = uiWindowListener.getMargin();
		
		if(LogicGS.isAlphaOrOmega())
		{
			xNumIcons		= vertical?5:3;
			yNumIcons		= vertical?7:4;
			
			if(vertical)
			{
				ITEMS_PER_PAGE	= 15;
				
				// Slot size fits 7.3 slots in the height below the margin, capped by 5.1 slots
				// across the width.
				slotSize = (int) ((screenSize.getY()-margin)/7.3);
				if(screenSize.getX()/5.1<slotSize)
				{
					slotSize = (int) (screenSize.getX()/5.1);
				}
			}
			else
			{
				ITEMS_PER_PAGE	= 12;
				
				slotSize = (int) (screenSize.getX()/8.1);
				if((screenSize.getY()-margin)/4.7<slotSize)
				{
					slotSize = (int) ((screenSize.getY()-margin)/4.7);
				}
			}
		}
		else
		{
			xNumIcons		= vertical?5:10;
			yNumIcons		= vertical?9:5;
			
			// The smaller of the two cell sizes keeps the grid square-celled and on screen, e.g.
			// 1080x1920 portrait gives min(216, 213) = 213.
			int slotX = screenSize.getX() / xNumIcons;
			int slotY = screenSize.getY() / yNumIcons;
			
			if(slotX<slotY)
			{
				slotSize = slotX;
			}
			else
			{
				slotSize = slotY;
			}
		}
		
		// Margins centre the grid; in the 1080x1920 example marginX = (1080-1065)/2 = 7 and
		// marginY = (1920-1917)/2 = 1.
		marginX = (screenSize.getX()-xNumIcons*slotSize)/2;
		marginY = (screenSize.getY()-yNumIcons*slotSize)/2;
		
		if(LogicGS.isAlphaOrOmega())
		{
			marginY+=margin;
		}
	}

	protected void add(Playable icon)
	{
		ctx.getLayerManager().getUserLayer().addPlayable(icon);
		icons.add(icon);
	}
	
	public void close()
	{
		clear();
		uiWindowListener.onWindowClosed();
	}
	
	/**
	 * Removes every playable passed to add, including items, grids and page buttons, but leaves
	 * the section maps filled.
	 */
	public void clear()
	{
		for(int i=0;i<icons.size();i++)
		{
			ctx.getLayerManager().getUserLayer().remove(icons.get(i));
		}
		icons.clear();
	}
	
	protected void addBackground()
	{
		if(LogicGS.isAlphaOrOmega())
		{
			Icon background = new Icon(ctx,new TextureInfo(RpgPack.BACKGROUND), V2d.V0, false);
			background.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(),screenSize.getY()-margin));
			background.setPosition(new V2d(screenSize.getX()/2,screenSize.getY()/2-margin/2));
			add(background);
			
			// Grid textures are drawn for 64-pixel slots, so they are scaled to the computed slot
			// size.
			double scale = slotSize/64.0;
			
			itemsGrid1 = new Icon(ctx,new TextureInfo(vertical?RpgPack.ITEMS_GRID_H:RpgPack.ITEMS_GRID_V), V2d.V0, false);
			itemsGrid1.getSpriteModel().scale(scale);

			itemsGrid2 = new Icon(ctx,new TextureInfo(vertical?RpgPack.ITEMS_GRID_H:RpgPack.ITEMS_GRID_V), V2d.V0, false);
			itemsGrid2.getSpriteModel().scale(scale);
			
			if(vertical)
			{
				itemsGrid1.setPosition(new V2d(screenSize.getX()/2, (int)(screenSize.getY()-margin-slotSize*1.7)));
				itemsGrid2.setPosition(new V2d(screenSize.getX()/2, (int)(screenSize.getY()-margin-slotSize*1.7 - slotSize*4)));
			}
			else
			{
				itemsGrid1.setPosition(new V2d((int)(screenSize.getX()/2-slotSize*2.2), (int)(screenSize.getY()-margin-slotSize*2.1)));
				itemsGrid2.setPosition(new V2d((int)(screenSize.getX()/2+slotSize*2.2), (int)(screenSize.getY()-margin-slotSize*2.1)));
			}
		}
		else
		{
			V2d center = V2d.div(screenSize, 2);
			
			Icon shadow = new Icon(ctx,new TextureInfo(RpgPack.BACKPACK), center, V2d.add(screenSize, 4), false);
			shadow.getSpriteModel().setRequestedSize(V2d.add(screenSize, 4));
			add(shadow);
		}
	}

	protected V2d getNextItemPos(int startRow)
	{
		V2d pos;
		// Wraps to the next row once a row holds xNumIcons slots; the column is advanced after the
		// position is taken.
		if(col==xNumIcons)
		{
			col = 0;
			this.row++;
		}
		
		if(LogicGS.isAlphaOrOmega())
		{
			if(vertical)
			{
				pos = new V2d(col*slotSize+slotSize/2+marginX,(int)(screenSize.getY()-margin-slotSize*0.7-slotSize*row));
			}
			else
			{
				// In landscape alpha/omega, the two sections sit side by side and share rows, so
				// the row wraps after yNumIcons.
				if(row == yNumIcons)
				{
					row = 0;
				}
				// Section 0 starts 3.25 slots left of centre; any other section starts 1.18 slots
				// right of centre.
				pos = new V2d((int)(screenSize.getX()/2-(startRow!=0?-1.18:3.25)*slotSize+col*slotSize),(int)(screenSize.getY()-margin-slotSize*0.6-slotSize*row));
			}
		}
		else
		{
			pos = new V2d(col*slotSize+slotSize/2+marginX,screenSize.getY()-slotSize*row-slotSize/2-marginY);
		}
		col++;
		
		return pos;
	}

	protected void setStorageItems(ArrayList<Integer> allItems,ArrayList<Integer> prices,int startRow,int emptySlots,boolean backpack)
	{
		setStorageItems(allItems, prices, startRow, emptySlots, new TextureInfo(RpgPack.UI_CONTROLLS, backpack?RpgCategory.BACKPACK:RpgCategory.STORAGE));
	}
	
	/**
	 * Draws the current page of one section, replacing what that section showed before. An
	 * emptySlots of -1 means: fill the rest of the page in alpha/omega mode, or show none
	 * otherwise.
	 */
	protected void setStorageItems(ArrayList<Integer> allItems,ArrayList<Integer> prices,final int startRow,int emptySlots,TextureInfo pageIcon)
	{
		if(!page.containsKey(startRow))
		{
			page.put(startRow,0);
		}

		// The first section gets the first grid overlay and the second section the second; each is
		// added only once.
		if(page.size()==1)
		{
			if(itemsGrid1!= null && !icons.contains(itemsGrid1))
			{
				add(itemsGrid1);
			}
		}
		else if(page.size()==2)
		{
			if(itemsGrid2!= null && !icons.contains(itemsGrid2))
			{
				add(itemsGrid2);
			}
		}

		allEmptySlots.put(startRow, emptySlots);

		ArrayList<Integer> items;
		ArrayList<Integer> currentPrices = null;
		if(allItems.size()>ITEMS_PER_PAGE)
		{
			items = new ArrayList<Integer>();
			if(prices!=null)
			{
				currentPrices = new ArrayList<Integer>();
			}

			// Slices page p as indices p*N up to (p+1)*N-1, so 33 items with N 15 on page 2 give
			// indices 30 to 32. Prices are sliced in step when present.
			for(int i=page.get(startRow)*ITEMS_PER_PAGE ; i<allItems.size() && i<(page.get(startRow)+1)*ITEMS_PER_PAGE ; i++)
			{
				items.add(allItems.get(i));
				if(prices!=null)
				{
					currentPrices.add(prices.get(i));
				}
			}
		}
		else
		{
			items = allItems;
			currentPrices = prices;
		}

		if(storageItems.containsKey(startRow))
		{
			for(int i=0;i<storageItems.get(startRow).size();i++)
			{
				ctx.getLayerManager().getUserLayer().remove(storageItems.get(startRow).get(i));
				icons.remove(storageItems.get(startRow).get(i));
			}
			storageItems.get(startRow).clear();
		}
		else
		{
			storageItems.put(startRow, new ArrayList<ItemView>());
		}

		itemIds.put(startRow, allItems);
		pricesByRow.put(startRow, prices);
		// Landscape alpha/omega restarts at row 0 because sections sit side by side; other layouts
		// stack sections from their start row.
		row = LogicGS.isAlphaOrOmega() && !vertical?0:startRow;
		col = 0;

		if(emptySlots==-1)
		{
			if(LogicGS.isAlphaOrOmega())
			{
				emptySlots = ITEMS_PER_PAGE - items.size();
			}
			else
			{
				emptySlots=0;
			}
		}

		// Alpha/omega draws only items here, and the other layout also draws emptySlots blank
		// slots; both stop at one page.
		for(int i=0;i<items.size()+(LogicGS.isAlphaOrOmega()?0:emptySlots) && i<ITEMS_PER_PAGE;i++)
		{
			V2d pos = getNextItemPos(startRow);
			ItemView itemView;
			if(i < items.size())
			{
				itemView = new ItemView(ctx, itemManager.createItemById(items.get(i)),!LogicGS.isAlphaOrOmega());
			}
			else
			{
				itemView = new EmptyItem(ctx);
			}

			itemView.setPosition(pos);
			itemView.resize(new V2d(slotSize));
			
			// Only real items get a price and a click handler; the handler passes this section's
			// start row to itemClicked.
			if(itemView.getItem().getType() != ItemType.EMPTY)
			{
				if(currentPrices!=null)
				{
					itemView.setPrice(currentPrices.get(i));
				}
				final ItemView clickedView = itemView;
				itemView.setItemContainer(new ItemsContainer() 
				{
					@Override
					public void itemClicked(ItemView item) 
					{
						GameWindow.this.itemClicked(clickedView,startRow);
					}
				});
			}

			add(itemView);
			storageItems.get(startRow).add(itemView);
		}

		if(LogicGS.isAlphaOrOmega())
		{
			L.d(this,"items = "+items.size()+" empty = "+emptySlots+" items_per_page = "+ITEMS_PER_PAGE);
			// With 12 per page, 5 items and 4 free slots, the cursor skips 4 positions and then
			// places 3 EmptyItem views in the last slots.
			if(items.size()+emptySlots < ITEMS_PER_PAGE )
			{
				int spaceUnavailable = ITEMS_PER_PAGE - (items.size()+emptySlots);

				// skip the free slots, then fill the rest of the page with locked ones
				for(int i=0;i<emptySlots;i++)
				{
					getNextItemPos(startRow);
				}

				for(int i=0;i<spaceUnavailable;i++)
				{
					V2d pos = getNextItemPos(startRow);

					ItemView itemView = new EmptyItem(ctx);
					itemView.setPosition(pos);
					itemView.resize(new V2d(slotSize));
					add(itemView);

					storageItems.get(startRow).add(itemView);
				}
			}
		}

		col = 0;

		// In the non-alpha layout, spaceRow is the row just after the first section drawn, because
		// it is set only once.
		if(spaceRow==-1)
		{
			if(LogicGS.isAlphaOrOmega())
			{
				spaceRow = vertical?3:0;
			}
			else
			{
				spaceRow = row+1;
			}
		}

		// A page control is made only when the list needs more than one page; otherwise the
		// section is pinned to page 0.
		if(allItems.size()>ITEMS_PER_PAGE)
		{
			addPageButton(startRow, pageIcon);
		}
		else
		{
			page.put(startRow, 0);
			updatePageButton(startRow);
		}
		
	}

	/**
	 * Hook for subclasses; receives the clicked view and the start row of its section.
	 */
	public void itemClicked(ItemView item,int storageId){}
	
	/**
	 * Places an optional separator icon at spaceRow and returns the row where the next section
	 * should start.
	 */
	protected int addSpace(Icon icon,int startRow)
	{
		row = spaceRow;
		if(icon!=null)
		{
			V2d pos = getNextItemPos(startRow);
			if(LogicGS.isAlphaOrOmega())
			{
				pos.setX((int)(screenSize.getX()/2-slotSize*0.5));
				if(!vertical)
				{
					pos.setY((int)(screenSize.getY()-margin-slotSize*4.3));
				}
			}
			icon.setPosition(pos);
			add(icon);
		}
		// Landscape alpha/omega sections share rows, so the next section is given start row 1 to
		// mark it as the right-hand one.
		return LogicGS.isAlphaOrOmega() && !vertical?1:++row;
	}
	
	private void addPageButton(final int startRow,TextureInfo pageIcon) 
	{
		if(LogicGS.isAlphaOrOmega())
		{
			if(!pageButtons.containsKey(startRow))
			{
				Button prevPage = new Button(ctx,new TextureInfo(RpgPack.ARROWS,11));

				Button nextPage = new Button(ctx,new TextureInfo(RpgPack.ARROWS,9));
				// Last zero-based page is ceil(count / N) - 1, so 33 items at 15 per page give 2
				// and the label "1/3".
				final int lastPage = (int) Math.ceil((float)itemIds.get(startRow).size()/ITEMS_PER_PAGE)-1;
				String pageStr = String.valueOf(page.get(startRow)+1) + "/" + (lastPage+1);
				TextLabel pageLabel = new TextLabel(ctx,new TextInfo(pageStr, (int)(slotSize*0.3), LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.CENTER,0, true), V2d.V0);

				nextPage.getSpriteModel().setRequestedSize(new V2d((int)(slotSize*0.4)));
				prevPage.getSpriteModel().setRequestedSize(new V2d((int)(slotSize*0.4)));

				pageButtons.put(startRow, pageLabel);

				int yPos;
				int xPos;
				
				// In portrait, the controls of section 0 sit just above the space row at the left,
				// and those of other sections sit just below it at the right.
				if(vertical)
				{
					if(startRow ==0)
					{
						yPos = (int) (screenSize.getY()-margin-slotSize*0.7-slotSize*spaceRow + slotSize*0.3);
						xPos = (int) (screenSize.getX()/2  -slotSize*1.2);
					}
					else
					{
						yPos = (int)(screenSize.getY()-margin-slotSize*0.7-slotSize*spaceRow - slotSize*0.3);
						xPos = (int) (screenSize.getX()/2  + slotSize*2.2);
					}
				}
				else
				{
					yPos = (int)(screenSize.getY()-margin-slotSize*4.3);
					if(startRow == 0)
					{
						xPos = (int)(screenSize.getX()/2  - slotSize*1.7);
					}
					else
					{
						xPos = (int)(screenSize.getX()/2  + slotSize*2.7);
					}
				}
				nextPage.setPosition(new V2d(xPos, yPos));
				// The label sits 0.45 slot left of the next arrow and the previous arrow one full
				// slot left of it.
				pageLabel.getSpriteModel().setPosition(V2d.add(nextPage.getSpriteModel().getPosition(), (int)(-slotSize*0.45), 0));
				prevPage.setPosition(V2d.add(nextPage.getSpriteModel().getPosition(), -slotSize, 0));

				add(prevPage);
				add(pageLabel);
				add(nextPage);
				add(prevPage);
				prevPage.setOnClickListener(new OnClickListener() 
				{
					@Override
					public boolean onClick() 
					{
						// Stops at the first page; the section is redrawn even when the page did
						// not change.
						if(page.get(startRow)>0)
						{
							page.put(startRow, page.get(startRow)-1);
						}

						setStorageItems(itemIds.get(startRow),pricesByRow.get(startRow), startRow, allEmptySlots.get(startRow), null);
						updatePageButton(startRow);

						return true;
					}
				});
				
				nextPage.setOnClickListener(new OnClickListener() 
				{
					@Override
					public boolean onClick() 
					{
						// Recomputed on each click because the item list may have changed since
						// the button was made.
						int currentLastPage = (int) Math.ceil((float)itemIds.get(startRow).size()/ITEMS_PER_PAGE)-1;
						if(page.get(startRow)+1<=currentLastPage)
						{
							page.put(startRow, page.get(startRow)+1);
						}
						
						setStorageItems(itemIds.get(startRow),pricesByRow.get(startRow), startRow, allEmptySlots.get(startRow), null);
						updatePageButton(startRow);
						
						return true;
					}
				});
			}
		}
		else
		{
			if(!pageButtons.containsKey(startRow))
			{
				TextButton nextButton = new TextButton(ctx,pageIcon, new TextInfo("",slotSize/3,-1));
				pageButtons.put(startRow, nextButton);
				nextButton.setSize(new V2d((int)(slotSize*0.8)));

				int yPos = screenSize.getY()-slotSize*spaceRow-slotSize/2-marginY;
				// Each section's button sits 0.8 slot further left than the one before, since
				// pageButtons.size() grows by one per section.
				nextButton.setPosition(new V2d((int)(screenSize.getX()-marginX+slotSize*0.4-slotSize*0.8*pageButtons.size()),yPos));

				add(nextButton);

				nextButton.setOnClickListener(new OnClickListener() 
				{
					@Override
					public boolean onClick() 
					{
						// The local page value shadows the map field, so the map is reached
						// through GameWindow.this.
						int page 		= GameWindow.this.page.get(startRow);
						int lastPage 	= (int) Math.ceil((float)itemIds.get(startRow).size()/ITEMS_PER_PAGE)-1;

						// cycles back to the first page after the last one
						if(page>=lastPage)
						{
							GameWindow.this.page.put(startRow, 0);
						}
						else
						{
							GameWindow.this.page.put(startRow, page+1);
						}

						updatePageButton(startRow);

						setStorageItems(itemIds.get(startRow),pricesByRow.get(startRow), startRow, allEmptySlots.get(startRow), null);

						return true;
					}
				});
			}
			updatePageButton(startRow);
		}
	}
	
	/**
	 * Shows the one-based page and total, e.g. "2/3"; it does nothing for a section without a page
	 * control.
	 */
	private void updatePageButton(final int startRow) 
	{
		if(pageButtons.containsKey(startRow))
		{
			final int lastPage 	= (int) Math.ceil((float)itemIds.get(startRow).size()/ITEMS_PER_PAGE)-1;
			String lab = String.valueOf(page.get(startRow)+1) + "/" + (lastPage+1);
			pageButtons.get(startRow).setText(lab);
		}
	}
}
