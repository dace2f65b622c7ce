/*
 * Builds a paged picker of terrain tiles, with one page per defined terrain and each page a grid
 * of buttons cut from that terrain's tile sheet. The constructor collects the ids of defined
 * terrains. show() opens the window once and tells the window listener, then show(int, int) lays
 * out the current page. Clicking a tile sends a chat command carrying the terrain id, tile index
 * and the window's stored position, then closes the window. The last laid-out page is kept in a
 * static field, so a new window opens on it.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.map2d.impl.Terrain;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.impl.PageTabContent;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class TileChooseWindow extends PageTabContent {

	private boolean visible = false;
	private V2d position;
	private UIWindowListener uiWindowListener;
	private EntityViewListener entityViewListener;
	private ArrayList<Byte> availableTerrains = new ArrayList<Byte>();
	/**
	 * Shared by all instances: written on every page layout and read by the constructor as the
	 * starting page.
	 */
	private static int lastPage = 0;

	public TileChooseWindow(GameContext ctx, UIWindowListener uiWindowListener, EntityViewListener entityViewListener,  V2d position) {
		super(ctx, new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 1) : new TextureInfo(RpgPack.UI_CONTROLLS, 4)), new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 3): new TextureInfo(RpgPack.UI_CONTROLLS, 5)));
		this.position = position;
		this.uiWindowListener = uiWindowListener;
		this.entityViewListener = entityViewListener;
		
		// The counter is an int because a byte counter can never pass Byte.MAX_VALUE, so the loop
		// would not end; all 256 ids from -128 to 127 are tried in ascending order.
		for (int i = Byte.MIN_VALUE; i <= Byte.MAX_VALUE; i++) {
			Terrain terrain = TerrainDefinitions.getTerrainById((byte)i);
			if (terrain != null){
				availableTerrains.add(terrain.getId());
			}
		}
		
		// The restored page must still be a valid index into availableTerrains, because show(int,
		// int) looks it up directly.
		page = lastPage;
	}

	public void close() {
		hide();
		uiWindowListener.onWindowClosed();
	}

	public void show() {
		// The visible flag makes repeated calls open and notify only once.
		if (!visible) {
			visible = true;
			uiWindowListener.onWindowOpened();
			// Set to one less than the terrain count, so three terrains give 2.
			pagesCount = availableTerrains.size() - 1;
			// Slots are 1.5 icon widths; the margin is one icon width on alpha/omega games and 0
			// otherwise.
			show((int)(UIHelper.getIconSize().getX()*1.5), LogicGS.isAlphaOrOmega() ? UIHelper.getIconSize().getX() : 0);
		}
	}
	
	@Override
	public void show(int slotSize, int margin) {
		Terrain terrain = TerrainDefinitions.getTerrainById(availableTerrains.get(page));;
		
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		lastPage = page;
		
		this.slotSize = slotSize;
		this.margin = margin;

		// The frame must exist before super.show and before its position is read to place the
		// arrows and tiles.
		addFrame();

		super.show(slotSize, margin);
		V2d fPos = frame.getSpriteModel().getPosition();
		nextButton.setPosition(new V2d((int) (fPos.getX() + (isVertical() ? 2.2 : 3.6) * this.slotSize), fPos.getY() + (isVertical() ? 2.9 : 1.6) * this.slotSize));
		prevButton.setPosition(new V2d((int) (fPos.getX() - (isVertical() ? 2.2 : 3.6) * this.slotSize), fPos.getY() + (isVertical() ? 2.9 : 1.6) * this.slotSize));
		
		prevButton.setSize(new V2d(this.slotSize / 2));
		nextButton.setSize(new V2d(this.slotSize / 2));

		boolean vertical = false;

		// Portrait means width smaller than height; this local flag only picks the column count,
		// while isVertical() drives the offsets.
		if (screenSize.getX() < screenSize.getY()) {
			vertical = true;
		}

		V2d textureDimensions = ctx.getGameListener().getTextureDimensions(String.valueOf(terrain.getId()));

		// terrain sizes are given in 32-pixel tiles
		int tileSizeX = terrain.getSize().getX() * 32;
		int tileSizeY = terrain.getSize().getY() * 32;

		// Integer division drops partial tiles: a 2x1 terrain gives 64x32 tiles, so a 256x128
		// sheet yields 4 columns, 4 rows and 16 slots.
		int columnsNumber = textureDimensions.getX() / tileSizeX;
		int rowsNumber = textureDimensions.getY() / tileSizeY;
		int slotsNumber = columnsNumber * rowsNumber;

		int c = 0;
		int r = 0;

		for (int i = 0; i < slotsNumber; i++) {
			// Wraps to a new row after 5 or 7 columns on FT games and 9 or 14 otherwise, the
			// smaller count in portrait.
			if (c == (LogicGS.isFT() ? (vertical ? 5 : 7) : (vertical ? 9 : 14))) {
				r++;
				c = 0;
			}
			
			// A final copy of the loop index, captured by the click listener as the tile's index
			// in the sheet.
			final int subType = i;
			
			V2d pos;
			
			if (LogicGS.isFT()){
				pos = new V2d(fPos.getX() + (c * this.slotSize) + ((isVertical() ? -2.0 : -3.3) * this.slotSize), (int) (fPos.getY() - (r * this.slotSize) + (isVertical() ? 2.0 : 0.8)* this.slotSize));
			}else{
				// Non-FT tiles use half-slot spacing, and rows move down because r is subtracted
				// from y.
				pos = new V2d(fPos.getX() + (c * this.slotSize * 0.5) + ((isVertical() ? -2.0 : -3.3) * this.slotSize), (int) (fPos.getY() - (r * this.slotSize * 0.5) + (isVertical() ? 2.5 : 1.5)* this.slotSize));
			}
			
			// The sheet is split into cells of terrain size times 32 pixels, and subType picks one
			// cell.
			TextureInfo textureInfo = new TextureInfo(TexturePack.getTexture("tiles/" + String.valueOf(terrain.getId()), V2d.mul(terrain.getSize(), 32)), subType);

			Button skinButton;

			skinButton = new Button(ctx, textureInfo, pos);

			int size = LogicGS.isFT() ? this.slotSize : this.slotSize / 2;

			skinButton.setSize(new V2d(size));
			
			this.add(skinButton);

			skinButton.setOnClickListener(new OnClickListener() {

				public boolean onClick() {
					// Builds "/addt <terrainId> <subType> <x>.<y>" using the position given to the
					// constructor.
					String msg = "/addt " + terrain.getId() + " " +subType + " " + position.getX() + "." + position.getY() ;
					L.d(this, "cmd="+msg);
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketChatMsg(msg));
					
					// Closing after sending hides the picker and reports the close to the window
					// listener.
					close();
					return true;
				}
			});
			c++;
		}
	}
}
