/*
 * Builds OpenGL ES 1.x textures for the game's drawable items and keeps them in two LRU caches.
 * getId is the entry point: it dispatches on the item's type to loaders for mixed sprite packs,
 * image packs (optionally layered with "&" and tinted by colour matrices), text, and big terrain
 * tiles. Each loader draws into an Android Bitmap, uploads it with GLUtils, stores the GL texture
 * name in the item's private data and marks it LOADED. Decoded sheets and cropped sub-tiles live
 * in a kilobyte-sized bitmap cache, while loaded textures live in a pixel-area cache whose
 * removals delete the GL texture through the gl last passed to getId. setBigTileSize must run
 * before any big tile is loaded, because the shared bitmap, canvas and paint are created there.
 */
package com.solsadex.android.engine.view;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextPaint;

import com.solsadex.android.engine.EngineStatics;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.MixedPack;
import com.solsadex.game.TerrainDefinitions;
import com.solsadex.game.map2d.impl.Terrain;
import com.solsadex.game.model.BigTile;
import com.fenrivo.mmo.common.tiles.Tile;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.TextureState;
import com.solsadex.game.view.texture.Pack;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.Texture;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * This class manages textures.<br>
 * It means it loads and unload them when needed.
 *
 */
public class TextureManager{

	/*
	 * every sub-tile bitmap is stored in the bitmap memory cache
	 * under identifier = terrain type * 128 + subtype
	 */
	private static final boolean LOADING_TEXTURE_IN_THREAD = false;
	
	/**
	 * Ground bitmaps are cached under GROUND_ID plus the ground type, which keeps them apart from
	 * terrain sheets keyed by the bare terrain id and from sub-tiles keyed by terrain * 128 +
	 * subtype; ground type 3 is stored under 100003.
	 */
	private static final int GROUND_ID = 100000;
	
	/**
	 * The ARGB_8888 config set here is also the config of every bitmap this class creates, not
	 * only of decoded ones.
	 */
	private static BitmapFactory.Options BITMAP_OPTIONS = new BitmapFactory.Options();
	
	/**
	 * Used for tile and pack textures; in loadTileTexture, MIN_FILTER also decides whether masked
	 * sub-tiles are first drawn whole onto the background.
	 */
	public static int MIN_FILTER = GL10.GL_LINEAR;
	public static int MAG_FILTER = GL10.GL_LINEAR;
	/**
	 * Selects LINEAR or NEAREST filtering for mixed-pack and text textures, and turns text
	 * anti-aliasing on or off.
	 */
	public static boolean antiAlias = true;
	
	static {
		BITMAP_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}
	
	/**
	 * Set to null by release; loadTileTexture, preloadTexturePack and loadTexturePack check it and
	 * then produce 0 or null instead of loading.
	 */
	private FilesManagerImpl fileManager;
    private AssetManager assetManager;
    
    /**
     * Captured on every getId call, so texture-cache removals delete GL names through the context
     * of the most recent caller.
     */
    private GL10 gl;
    
    /*
     * bitmap of big tile size on which the tiles of a big tile are drawn
     */
    private Bitmap bitmap;
    /**
     * canvas draws into the shared big-tile bitmap; paint is passed to every drawBitmap call in
     * this class.
     */
    private Canvas canvas;
    private Paint paint;    
    
    /**
     * One-slot scratch buffer for glGenTextures and glDeleteTextures, shared by every loader and
     * by unloadTexture, so its value is only meaningful right after the call that filled it.
     */
    private final int[] textureIds = new int[1];
    /**
     * Crop rectangle handed to GL_TEXTURE_CROP_RECT_OES as u, v, width, height.
     */
    private final int[] cropWorkspace = new int[4];
    
    /**
     * Side length in pixels of the big-tile bitmap; it stays 0 until setBigTileSize is called.
     */
    private int bigTileSize;
    
    private long counter = 0;
    
    private Thread loadingThread;
    private ArrayList<Texture> loadingTextures = new ArrayList();
    private Object lock = new Object();
    
    /**
     * @param fileManager the manager to file saving and loading capabilities
     * @param assetManager android.content.res.AssetManager
     */
    public TextureManager(FilesManagerImpl fileManager, AssetManager assetManager) {
        this.fileManager = fileManager;
        this.assetManager = assetManager;
        
    	Runtime.getRuntime().gc();
    	
        // Kept in kilobytes because the bitmap cache measures its entries in kilobytes.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);    	
        L.d(this, "maxMemory="+maxMemory+"KB");
        // Both settings are parsed as integers, so a non-numeric value throws
        // NumberFormatException. With a 65536 KB heap and the default ratio 2, the bitmap cache
        // gets 32768 KB.
        int cacheRatio = Integer.valueOf(this.fileManager.readSetting("max_loaded_bitmaps_ratio", "2"));
        int texturesArea = Integer.valueOf(this.fileManager.readSetting("max_loaded_textures_area", "100000000"));
        memoryCacheSize = maxMemory / cacheRatio;
        L.d(this, "memory cache size="+memoryCacheSize+" textures cache size="+texturesArea);        
        // Each bitmap is weighted by its size in whole kilobytes, so a bitmap smaller than 1 KB
        // counts as 0 against the limit.
        memoryCache = new LruCache<Integer, Bitmap>(memoryCacheSize) {
        	@Override
        	protected int sizeOf(Integer data, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
        		if(Integer.valueOf(Build.VERSION.SDK) >= 12){
        			return BitmapSizeWrapper.getByteCount(bitmap) / 1024;	
        		}else{
        			// This is the fallback for API levels below 12; a 256x256 ARGB_8888 bitmap has
        			// 1024 row bytes, giving 1024 * 256 / 1024 = 256 KB.
        			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        		}
            }
        };
        
        // Textures are weighted by pixel area, and the limit is a third of the setting; the
        // default gives 33333333 pixels, which holds about 127 textures of 512x512 (262144 each).
        textureCache = new LruCache<Integer, Texture>(texturesArea/3) {
            @Override
            protected int sizeOf(Integer key, Texture value) {
            	return value.getWidth()*value.getHeight();
            }

            // LruCache calls this on eviction, explicit remove and replacement, so every texture
            // leaving the cache loses its GL name and becomes UNLOADED, and its next getId call
            // loads it again.
            @Override
            protected void entryRemoved(boolean evicted, Integer key, Texture oldValue, Texture newValue) {            	
                unloadTexture(gl, oldValue);
            }
        };
    }
    
    public int memoryCacheSize;
    private LruCache<Integer, Bitmap> memoryCache;
    private LruCache<Integer, Texture> textureCache;
    
    /**
     * clearTextures runs while gl is still set, so the evicted textures are deleted through it; gl
     * is cleared only afterwards.
     */
    public void release(){
    	if(bitmap != null) bitmap.recycle();
    	bitmap = null;
    	fileManager = null;
    	clearTextures();
    	gl = null;
    }
    
	/*
	 * clears caches of loaded textures and bitmaps,
	 * so they will be loaded again
	 */
	public void clearTextures() {
		// Evicting textures deletes their GL names through entryRemoved; evicted bitmaps are only
		// dropped from the cache and are not recycled here.
		textureCache.evictAll();
		memoryCache.evictAll();
		L.d(this, "clear textures");
	}
    
    /**
     * Only the first bitmap stored under an identifier is kept and later puts are ignored; the
     * lookup also refreshes that entry's recency.
     */
    public void addBitmapToMemoryCache(int identifier, Bitmap bitmap) {
        if (getBitmapFromMemCache(identifier) == null) {
            memoryCache.put(identifier, bitmap);
        }
    }
    
    public Bitmap getBitmapFromMemCache(int identifier) {
    	return memoryCache.get(identifier);
    }
    
    /**
     * Because an existing entry is never replaced, getId removes a RELOAD item first so that its
     * new texture can be cached.
     */
    public void addTextureToMemoryCache(int identifier, Texture texture) {
        if (getTextureFromMemCache(identifier) == null) {
        	textureCache.put(identifier, texture);
        }
    }
    
    public Texture getTextureFromMemCache(int identifier) {
    	return textureCache.get(identifier); 
    }
    
    /**
     * sets the size of big tiles and creates the bitmap
     * on which big tiles are drawn before they become textures
     * @param bigTileSize
     */
    void setBigTileSize(int bigTileSize){
    	this.bigTileSize = bigTileSize;    	
    	recreateBitmap();
    }
    
    /**
     * The bitmap is created only on the first call; later calls update bigTileSize but keep the
     * existing bitmap and its size.
     */
    private void recreateBitmap(){
    	if(bitmap == null){
    		bitmap = Bitmap.createBitmap(bigTileSize, bigTileSize, BITMAP_OPTIONS.inPreferredConfig);
    		bitmap.eraseColor(0);
    		canvas = new Canvas(bitmap);
    		paint = new Paint();
    	}
    }
    
    /**
     * Returns the GL texture name for an item. An item already LOADED returns its private data
     * directly without touching the caches, so its LRU recency is not refreshed here.
     */
    public int getId(GL10 gl, Texture item){
		this.gl = gl;
			int identifier = item.getPrivateData();
			if(item.isLoaded() != TextureState.LOADED){
				// Removing the cached entry fires entryRemoved, which deletes the old GL texture
				// and sets the item UNLOADED before it is rebuilt.
				if (item.isLoaded() == TextureState.RELOAD) {
					// loading new
					textureCache.remove(identifier);
				}
				// MixedPack is tested before Pack so that it takes the mixed path even if it is
				// also a Pack.
				if (item instanceof MixedPack) {
					identifier = loadMixedPack(gl, (MixedPack) item);
				} else if (item instanceof Pack) {
					Bitmap bitmap = preloadTexturePack((Pack) item);
					identifier = loadTexturePack(gl, (Pack) item, bitmap);
				} else if (item instanceof TextInfo) {
					identifier = loadText(gl, (TextInfo) item);
				} else {
					// Any other item type is cast to BigTile and would throw ClassCastException if
					// it is not one.
					identifier = loadTileTexture(gl, (BigTile)item);
				}
				// Only successful loads are cached; a loader that fails returns 0 and leaves the
				// item not LOADED, so the next call tries again.
				if(item.isLoaded() == TextureState.LOADED){
					addTextureToMemoryCache(identifier, item);
				}
			}
        return identifier;
    }

	/**
	 * Composes the item's sprites into one transparent bitmap of the item's size and uploads it as
	 * a single texture.
	 */
	private int loadMixedPack(GL10 gl, MixedPack item) {
		Bitmap bitmap = Bitmap.createBitmap(item.getSize().getX(), item.getSize().getY(), BITMAP_OPTIONS.inPreferredConfig);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(0, 0, 0, 0);
		for(SpriteModel sp : item.getSprites()){
			String name = sp.getTextureInfo().getPack().getName();
			V2d pos = sp.getPosition();
			// The whole pack sheet is cached under its name's hash code.
			Integer id = name.hashCode();
			Bitmap tempBitmap = getBitmapFromMemCache(id);
			if (tempBitmap == null) {
				final String texturePath = "textures/" + name + ".png";
				InputStream is = fileManager.openAssetsInputStream(texturePath);
				tempBitmap = BitmapFactory.decodeStream(is, null, BITMAP_OPTIONS);
				IOUtil.closeQuietly(is);
				addBitmapToMemoryCache(id, tempBitmap);
			}
			// Each cropped sprite is keyed as the sheet hash plus position plus 1, so position 0
			// does not share the sheet's key; a hash of 5000 with position 0 gives 5001.
			final int subId = id + sp.getTextureInfo().getPosition() + 1;
			Bitmap subBitmap = getBitmapFromMemCache(subId);
			if (subBitmap == null) {
				int spriteSizeX = sp.getTextureInfo().getPack().getSize().getX();
				int spriteSizeY = sp.getTextureInfo().getPack().getSize().getY();
				// The sprite's linear pixel offset wraps at the sheet width. On a 256-wide sheet
				// with 64-wide sprites, position 5 gives 320, so x = 64 and row = 1.
				int posX = (sp.getTextureInfo().getPosition()*spriteSizeX) % tempBitmap.getWidth();
				int posY = (sp.getTextureInfo().getPosition()*spriteSizeX) / tempBitmap.getWidth();
				subBitmap = Bitmap.createBitmap(tempBitmap, posX, posY * spriteSizeY, spriteSizeX, spriteSizeY);
				addBitmapToMemoryCache(subId, subBitmap);
			}
			// Sprite positions are centres measured upward from the bottom, while the canvas
			// measures downward from the top. With item height 128, position (32, 40) and a 16x16
			// sprite, the left edge is 24 and the top is 128 - 40 - 8 = 80.
			canvas.drawBitmap(subBitmap, pos.getX() - subBitmap.getWidth() / 2,
					item.getSize().getY() - pos.getY() - subBitmap.getHeight() / 2, paint);
		}

		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, antiAlias ? GL10.GL_LINEAR : GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, antiAlias ? GL10.GL_LINEAR : GL10.GL_NEAREST);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,	GL10.GL_CLAMP_TO_EDGE);
		// S is clamped at the edges while T repeats, as set on these two lines.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,	GL10.GL_REPEAT);

		// Uploads the bitmap to the texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		item.setPrivateData(textureIds[0]);
		item.setLoaded(TextureState.LOADED);
		// glTexImage2D copies the pixels into GL, so the local bitmap can be recycled after the
		// upload.
		bitmap.recycle();
		
		return textureIds[0];
	}
	
	private int loadText(GL10 gl, TextInfo info) {	
		int fontSize = info.getFontSize();
		TextPaint textPaint = new TextPaint();
		Typeface font = null;
		// A font of "bold" uses the default bold typeface, any other non-empty name loads
		// fonts/<name>.ttf from the assets, and a null or empty font keeps the default typeface.
		if(info.getFont()!=null && !info.getFont().equals("")){
			if(info.getFont().equals("bold")){
				font = Typeface.defaultFromStyle(Typeface.BOLD);
			}else{
				font = Typeface.createFromAsset(assetManager, "fonts/"+info.getFont()+".ttf");
			}
			textPaint.setTypeface(font);
		}
		textPaint.setTextSize(fontSize);
		textPaint.setAntiAlias(antiAlias);
		textPaint.setColor(info.getColor());
		textPaint.setTextScaleX(info.getTextScaleX());
		switch(info.getAlign()){
		case LEFT:
			textPaint.setTextAlign(Align.LEFT);
			break;
		case CENTER:
			textPaint.setTextAlign(Align.CENTER);
			break;
		case RIGHT:
			textPaint.setTextAlign(Align.RIGHT);
			break;
		}
		// ascent is negative, so with ascent -18 and descent 5 each line is 23 pixels tall.
		float lineHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;		
		String[] lines = info.getText().split("\n");
		int maxLineLength = 0;
		float height = 0;
		for(int i=0;i<lines.length;++i){
			int x = (int)textPaint.measureText(lines[i]);
			if(x > maxLineLength){
				maxLineLength = x;
			}
			height += lineHeight;
		}
		// texture sizes are powers of two
		int bw=32;
		while(bw < maxLineLength){ 
			bw *= 2;
		};		
		int bh=32;
		while(bh < height){ 
			bh *= 2;
		};
		Bitmap tempBitmap = Bitmap.createBitmap(bw, bh, BITMAP_OPTIONS.inPreferredConfig);
		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawARGB(0, 0, 0, 0);
		// lineHeight - descent equals -ascent, which places the first baseline so that the tallest
		// glyphs start at the top edge.
		float startingPointY = lineHeight - textPaint.getFontMetrics().descent;
		int x;
		float y = startingPointY;
		for(String line : lines){
			x = 0;
			switch(info.getAlign()){
			case LEFT:
				x = 0;
				break;
			case CENTER:
				// The x anchor matches the chosen alignment: left edge, bitmap centre, or right
				// edge of the power-of-two bitmap.
				x = bw/2;
				break;
			case RIGHT:
				x = bw;
				break;
			}
			if(info.isVCentered()){
				// The centred baseline is recomputed for every line and replaces the stepped y, so
				// every line of vertically centred text is drawn at the same y.
				y = (int)((bh/2)-((textPaint.descent()+textPaint.ascent())/2));
			}
			if(info.getBackgroundColor() != 0){
				Paint paint = new Paint();
				paint.setColor(info.getBackgroundColor());
				paint.setStyle(Style.FILL);
				float lineWidth = textPaint.measureText(line);
				// The box extends from the alignment anchor across the measured line width, and
				// from one text size above the baseline down to the baseline, so descenders fall
				// below it.
				float left = textPaint.getTextAlign() == Align.LEFT ? x : (textPaint.getTextAlign() == Align.RIGHT ? x - lineWidth : x - lineWidth / 2);
				canvas.drawRect(left, y-textPaint.getTextSize(), left + lineWidth, y , paint);
			}
			canvas.drawText(line, x, y, textPaint);
			// The outline is drawn as a stroke after the fill so it sits on top. Its width uses
			// integer division, so size 24 gives 2 and sizes below 10 give 0, which Android draws
			// as a hairline.
			if(info.getBorderColor() != 0){
				Paint paint = new Paint();
				if(font != null) paint.setTypeface(font);
				paint.setStyle(Style.STROKE);
				paint.setStrokeJoin(Join.ROUND);
				paint.setStrokeWidth(fontSize / 10);
				paint.setStrokeCap(Cap.ROUND);
				paint.setTextSize(fontSize);
				paint.setAntiAlias(true);
				paint.setColor(info.getBorderColor());
				switch(info.getAlign()){
				case LEFT:
					paint.setTextAlign(Align.LEFT);
					break;
				case CENTER:
					paint.setTextAlign(Align.CENTER);
					break;
				case RIGHT:
					paint.setTextAlign(Align.RIGHT);
					break;
				}
				canvas.drawText(line, x, y, paint);
			}
			// Lines advance by lineHeight scaled by the spacing factor; 23 with a factor of 1.5
			// gives 34.5.
			y += lineHeight*info.getSpaceBetweenLines();
		}		
		// The reported size is the padded power-of-two bitmap, not the measured text extent.
		info.setSize(bw, bh);
		gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, antiAlias ? GL10.GL_LINEAR : GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, antiAlias ? GL10.GL_LINEAR : GL10.GL_NEAREST);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_REPEAT);            
            
        // Uploads the bitmap to the texture
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tempBitmap, 0);

		info.setPrivateData(textureIds[0]);
		info.setLoaded(TextureState.LOADED);
		tempBitmap.recycle();
		return textureIds[0];
	}

	/**
	 * unloads texture removed from the texture cache
	 * @param gl
	 * @param resource
	 */
	private void unloadTexture(GL10 gl, Texture resource) {
		// The GL name is read back from the item's private data. For big tiles that have a
		// foreground, the foreground texture is deleted too and then detached from the tile.
		textureIds[0] = resource.getPrivateData();
		resource.setLoaded(TextureState.UNLOADED);
		gl.glDeleteTextures(1, textureIds, 0);
		if (resource instanceof BigTile && ((BigTile) resource).hasForeground()) {
			textureIds[0] = ((BigTile) resource).getForegroundTextureId();
			gl.glDeleteTextures(1, textureIds, 0);
			((BigTile) resource).removeForeground();
		}
	}
	
	/**
	 * Renders a big tile into the shared bitmap. It tiles the ground image, draws every terrain
	 * sub-tile, and splits masked cells into a separate foreground bitmap; then it uploads both
	 * textures, attaching the foreground only when its upload succeeds.
	 */
	private int loadTileTexture(GL10 gl, BigTile item) {
		if(fileManager != null){
			// This may shrink the bitmap cache before more sheets are decoded.
			updateCacheSize();
			byte groundType = item.getGroundType();
			Bitmap tempBitmap = getBitmapFromMemCache(GROUND_ID + groundType);
			if (tempBitmap == null) {
				final String groundPath = "textures/grounds/" + String.valueOf(groundType) + ".jpg";
				InputStream is = fileManager.openAssetsInputStream(groundPath);
				tempBitmap = BitmapFactory.decodeStream(is, null, BITMAP_OPTIONS);
				IOUtil.closeQuietly(is);
				addBitmapToMemoryCache(GROUND_ID + groundType, tempBitmap);
			}
			Canvas foregroundCanvas = null;
			Bitmap foregroundTexture = null;
			// The ground image repeats across the whole big tile, and the last row and column are
			// clipped by the bitmap bounds; a 256-pixel tile with a 64x64 ground image takes 4x4
			// draws.
			for (int i = 0; i < bigTileSize; i += tempBitmap.getWidth()) {
				for (int j = 0; j < bigTileSize; j += tempBitmap.getHeight()) {
					canvas.drawBitmap(tempBitmap, i, j, paint);
				}
			}

			final ArrayList<Tile> tiles = item.getTiles();

			for (int i = 0; i < tiles.size(); ++i) {
				final Tile tile = tiles.get(i);
				// The key is unique per terrain as long as the subtype is below 128; terrain 3
				// with subtype 5 gives 389.
				final int identifier = tile.getTerrain() * 128 + tile.getSubtype();
				final Terrain terrain = TerrainDefinitions.getTerrainById(tile.getTerrain());
				
				Bitmap subBitmap = getBitmapFromMemCache(identifier);

				if (subBitmap == null) {
					Bitmap bitmap = getBitmapFromMemCache(tile.getTerrain());
					if (bitmap == null) {
						final String tilesPath = "textures/tiles/" + String.valueOf(tile.getTerrain())	+ ".png";
						InputStream is = fileManager.openAssetsInputStream(tilesPath);
						bitmap = BitmapFactory.decodeStream(is, null, BITMAP_OPTIONS);
						IOUtil.closeQuietly(is);
						addBitmapToMemoryCache(tile.getTerrain(), bitmap);
					}
					// The sprite size in pixels is the terrain size in tiles times TILE_SIZE, and
					// the crop follows the same wrap-by-width scheme as in loadMixedPack.
					int spriteSizeX = terrain.getSize().getX() * EngineStatics.TILE_SIZE;
					int spriteSizeY = terrain.getSize().getY() * EngineStatics.TILE_SIZE;
					int posX = (tile.getSubtype()*spriteSizeX) % bitmap.getWidth();
					int posY = (tile.getSubtype()*spriteSizeX) / bitmap.getWidth();
					subBitmap = Bitmap.createBitmap(bitmap, posX, posY * spriteSizeY, spriteSizeX, spriteSizeY);
					addBitmapToMemoryCache(identifier, subBitmap);
				}
				
				float posX = tile.getPosition().getX()*EngineStatics.TILE_SIZE;
				// Tile rows count upward from the bottom, so y is flipped. With bigTileSize 256,
				// TILE_SIZE 32, row 2 and a one-tile-high terrain, the top is 256 - 64 - 32 = 160.
				float posY = bigTileSize - tile.getPosition().getY()*EngineStatics.TILE_SIZE - terrain.getSize().getY()*EngineStatics.TILE_SIZE;
				
				if (terrain.hasObstacleMask()) {
					//<!-- DRAW OBSTACLE MASK
					if (foregroundCanvas == null) {
						foregroundTexture = Bitmap.createBitmap(bigTileSize, bigTileSize, BITMAP_OPTIONS.inPreferredConfig);
						foregroundTexture.eraseColor(0);
						foregroundCanvas = new Canvas(foregroundTexture);
					}
					// The mask has one byte per tile cell and is read from the bottom sprite row
					// upward, left to right. The value 4 skips a cell, 0 or 3 sends it to the
					// foreground, and any other value sends it to the background.
					byte[] terrainMask = terrain.getObstacleMask(tile.getSubtype());

					int tileSize = EngineStatics.TILE_SIZE;
					int MASK_FOREGROUND = 0;
					int MASK_TRANSPARENT = 4;
					int maskByte = 0;
					/*
					 * with linear min filter the whole sub-tile is drawn
					 * on the background first
					 */
					if (MIN_FILTER == GL10.GL_LINEAR) {
						int sWidth = subBitmap.getWidth();
						int sHeight = subBitmap.getHeight();
						final RectF rectDst = new RectF(posX, posY, sWidth + posX, sHeight + posY);
						final Rect rectSrc = new Rect(0, 0, sWidth, sHeight);
						canvas.drawBitmap(subBitmap, rectSrc, rectDst, paint);
					}
					for (int y = terrain.getSize().getY() - 1; y >= 0; --y) {
						for (int x = 0; x < terrain.getSize().getX(); ++x) {
							if (terrainMask[maskByte] == MASK_TRANSPARENT) {
								++maskByte;
								continue;
							}
							
							final Rect rectSrcTemp = new Rect(x * tileSize, y * tileSize,
									(x + 1) * tileSize, (y + 1) * tileSize);
							final RectF rectDstTmp = new RectF(x * tileSize + posX, y	* tileSize + posY,
									(x + 1) * tileSize + posX, (y + 1) * tileSize + posY);
							if (terrainMask[maskByte] == MASK_FOREGROUND || terrainMask[maskByte] == 3) {
								// foreground
								foregroundCanvas.drawBitmap(subBitmap, rectSrcTemp, rectDstTmp, paint);
							} else {
								if (MIN_FILTER != GL10.GL_LINEAR) {
									canvas.drawBitmap(subBitmap, rectSrcTemp, rectDstTmp, paint);
								}
							}
							++maskByte;
						}
					}
					//END DRAW OBSTACLE MASK -->
				} else {				
					//<!-- PAINT TILE SEGMENT TO MAIN TILE (2D case)
					if (tile.getTransformation() > 0) {
						canvas.save();
						int sizeX = terrain.getSize().getX() * EngineStatics.TILE_SIZE / 2;
						int sizeY = terrain.getSize().getY() * EngineStatics.TILE_SIZE / 2;
						
						if (tile.getTransformation() == 4) {
							// mirror horizontally around the tile centre
							canvas.scale(-1, 1, sizeX + posX, sizeY + posY);
						} else if (tile.getTransformation() == 5) {
							// mirror vertically around the tile centre
							canvas.scale(1, -1, sizeX + posX, sizeY + posY);
						} else {
							canvas.rotate(tile.getTransformation() * 90, sizeX + posX, sizeY + posY);
						}
					}
					canvas.drawBitmap(subBitmap, posX, posY, paint);
	
					if (tile.getTransformation() > 0) {
						canvas.restore();
					}
					//END PAINT TILE SEGMENT -->
				}
			}
			gl.glGenTextures(1, textureIds, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

			// Main big-tile texture settings: both filters come from the static settings and both
			// axes are clamped.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, MIN_FILTER);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, MAG_FILTER);

			/*
			 * The texture is set up as a clamped texture because it's a single
			 * tile of a 2D rectangular display. For a spherical world the textures
			 * would need to wrap.
			 */
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			// Uploads the bitmap to the texture
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			
			// The crop starts at v = bigTileSize with a negative height, so the draw-texture
			// extension samples the texture flipped vertically, matching the bitmap's top-down
			// rows to GL's bottom-up origin.
			cropWorkspace[0] = 0; // u
			cropWorkspace[1] = bigTileSize; // v
			cropWorkspace[2] = bigTileSize;
			cropWorkspace[3] = -bigTileSize;

			((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropWorkspace, 0);
			
			// The check covers the upload and the crop. On error, the texture is deleted and the
			// foreground bitmap is recycled, and the method falls through to return 0 with the
			// tile not LOADED.
			int error = gl.glGetError();
			if (error != GL10.GL_NO_ERROR) {
				gl.glDeleteTextures(1, textureIds, 0);
				if (foregroundTexture != null) foregroundTexture.recycle();
				showGlError(error, true);
			} else {
				// The main name is saved before textureIds is reused to generate the foreground
				// texture.
				int textureId = textureIds[0];
				if (foregroundTexture != null) {
					gl.glGenTextures(1, textureIds, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);				    
			        
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, MIN_FILTER);
					// The foreground is always magnified with NEAREST, whatever MAG_FILTER is.
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
					
					// Uploads the bitmap to the texture
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, foregroundTexture, 0);
					
					cropWorkspace[0] = 0; // u
					cropWorkspace[1] = bigTileSize; // v
					cropWorkspace[2] = bigTileSize;
					cropWorkspace[3] = -bigTileSize;

					((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropWorkspace, 0);
					
					error = gl.glGetError();
					// The foreground name is attached only when its upload succeeded; the
					// foreground bitmap is recycled either way.
					if (error == GL10.GL_NO_ERROR) {							
						item.setForegroundTextureId(textureIds[0]);
					}
					foregroundTexture.recycle();
				}
				// The main texture is marked LOADED even when the foreground upload failed.
				item.setPrivateData(textureId);
				item.setLoaded(TextureState.LOADED);
				return textureId;
			}
		}
        // This is reached when fileManager is null or the main upload reported a GL error.
        return 0;
    }
	
	/**
	 * detects when memory is more than 80% occupied
	 * and if so shrinks the bitmap cache by 20%
	 */
	private void updateCacheSize() {
		// Memory is compared in whole megabytes. With 52 MB used out of 64, 52 * 100 / 64 = 81
		// exceeds 80, so a 32768 KB cache shrinks to 26214 KB. Each later call over the threshold
		// shrinks it again.
		Runtime info = Runtime.getRuntime();

		final long usedBytes = info.totalMemory() - info.freeMemory();
		final long maxBytes = info.maxMemory();
		
		final long memUsed = usedBytes / 1024 / 1024;
		final long memMax = maxBytes / 1024 / 1024;
		// 80% occupied -> new resize
		if (memUsed * 100 / memMax > 80) {
			memoryCacheSize = (memoryCacheSize * 8) / 10;
			memoryCache.resize(memoryCacheSize);
			System.gc();
		}
	}
	
	/**
	 * Draws source through the colour filter into a new ARGB bitmap and recycles source, so
	 * callers must use only the returned bitmap.
	 */
	private Bitmap applyColorMatrix(Bitmap source, float[] matrix) {
		Bitmap bmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmp);        
        Paint controlPaint = new Paint();
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
        controlPaint.setColorFilter(f);
        bmpCanvas.drawBitmap(source, 0, 0, controlPaint);
        source.recycle();
        return bmp;
	}

	/**
	 * @param info
	 * @return null if there is no file manager
	 */
	private Bitmap preloadTexturePack(Pack info) {
		// Pack names have the form base&part&part:m0,m1,..., where base is the first part. Only
		// base may end in .jpg; every other part is loaded as .png. A part may carry a
		// comma-separated colour matrix after ':', which ColorMatrixColorFilter expects to hold 20
		// values.
		Bitmap bitmap = null;
		if (fileManager != null) {
			//<!-- LOAD BITMAP FROM FILE
			// Loads the bitmap from a file
			String[] names = null;
			
			if (info.getName().contains("&")) {
				names = info.getName().split("&");
			}
			
			String name;
			if (names == null) {
				name = info.getName();
			} else {
				name = names[0];
			}
			
			String texturePath = "textures/" + name;
			
			if (!name.endsWith(".jpg")) {
				texturePath += ".png";
			}

			InputStream is = fileManager.openAssetsInputStream(texturePath);
			// Pack images are decoded with default options rather than BITMAP_OPTIONS.
			bitmap = BitmapFactory.decodeStream(is);
			IOUtil.closeQuietly(is);
			
			if (info.getColorMatrix() != null) {
				bitmap = applyColorMatrix(bitmap, info.getColorMatrix());
			}
			
			//<!-- BITMAP MIXING
			if(names != null){		
				// mutable copy to draw the other parts on
				bitmap = bitmap.copy(BITMAP_OPTIONS.inPreferredConfig, true);
				
				// The copy is mutable, so the extra parts can be drawn onto it.
				Canvas canvas = new Canvas(bitmap);
	        	
	        	//prepare bitmaps
	        	for(int i=1;i<names.length;++i){
	        		// load texture
	        		String singlePartName = names[i];
	        		float[] colorMatrix = null; 
	        		if (names[i].contains(":")) {
	        			String[] fields = names[i].split(":");
	        			singlePartName = fields[0];
	        			
	        			String[] cmMatrix = fields[1].split(",");
	        			colorMatrix = new float[cmMatrix.length];

	        			for (int field=0; field<cmMatrix.length; field++) {
	        				colorMatrix[field] = Float.parseFloat(cmMatrix[field]);
	        			}
	        		}
	        		final String texturePath2 = "textures/" + singlePartName + ".png";
	        		InputStream is2 = fileManager.openAssetsInputStream(texturePath2);
	        		Bitmap bmp =  BitmapFactory.decodeStream(is2);
	        		IOUtil.closeQuietly(is2);
	        		
	        		if (colorMatrix != null) {
	        			bmp = applyColorMatrix(bmp, colorMatrix);
	        		}
	        		// Parts are layered at the top-left corner in name order, and anything beyond
	        		// the base bitmap's size is clipped.
	        		canvas.drawBitmap(bmp, 0, 0, paint);
	        		bmp.recycle();        		
	        	}
	        	//END BITMAP MIXING -->
	        	
			}
			// The pack reports the size of the final composed bitmap.
			info.setWidth(bitmap.getWidth());
			info.setHeight(bitmap.getHeight());
			//END LOAD BITMAP FROM FILE-->
		}
		return bitmap;
	}
	
	/**
	 * @param gl
	 * @param info
	 * @return texture id or 0 if not loaded
	 */
	private int loadTexturePack(GL10 gl, Pack info, Bitmap bitmap) {
		// The bitmap is recycled right after the upload whether or not GL reported an error. On
		// error the method returns 0 and the pack stays not LOADED, so getId will retry it.
		int identifier = 0;
		if (fileManager != null) {
            gl.glGenTextures(1, textureIds, 0);
            
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
            
            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER,MIN_FILTER);
            // A pack that asks for nearest rendering overrides MAG_FILTER with NEAREST;
            // minification always uses MIN_FILTER.
            if(info.isNearestRendering()){
            	gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_NEAREST);
            }else{
            	gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,MAG_FILTER);
            }
            /*
             * The texture is set up as a clamped texture because it's a single
             * tile of a 2D rectangular display. For a spherical world the textures
             * would need to wrap.
             */
            gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);            
            
            // Uploads the bitmap to the texture
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            
			int error = gl.glGetError();
			if (error != GL10.GL_NO_ERROR) {
				showGlError(error, true);
			} else {
				identifier = textureIds[0];
				info.setPrivateData(identifier);
				info.setLoaded(TextureState.LOADED);
			}
		}
		return identifier;
	}
	
	/**
	 * Logs the GL error by name. On GL_OUT_OF_MEMORY it also shrinks the texture cache to 75% of
	 * its limit, for example from 33333333 to 24999999 pixels, and the least recently used
	 * textures evicted by that resize have their GL names deleted through entryRemoved.
	 */
	private void showGlError(int error, boolean fatalError){
		String errorName = "unknown";
        switch(error){
			case GL10.GL_INVALID_ENUM:
				errorName = "GL_INVALID_ENUM";
				break;
			case GL10.GL_INVALID_VALUE:
				errorName = "GL_INVALID_VALUE";
				break;
			case GL10.GL_INVALID_OPERATION:
				errorName = "GL_INVALID_OPERATION";
				break;
			case GL10.GL_STACK_OVERFLOW:
				errorName = "GL_STACK_OVERFLOW";
				break;
			case GL10.GL_STACK_UNDERFLOW:
				errorName = "GL_STACK_UNDERFLOW";
				break;
			case GL10.GL_OUT_OF_MEMORY:
				errorName = "GL_OUT_OF_MEMORY";
				textureCache.resize((int)(textureCache.maxSize()*0.75));
				break;
		}
        L.error(this, "OpenGL errorName = "+errorName);
	}

}
