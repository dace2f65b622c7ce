/*
 * Draws the game with OpenGL ES 1.0 fixed-function calls. Each frame runs the tasks queued on the
 * registered Executable, then updates positions down the Playable tree. It then draws, in order:
 * the tiled background, the first layer, the background's foreground tiles and the second layer.
 * Two orthographic projections are kept: a zoomable world view (left..right, bottom..top) for
 * shiftable sprites and tiles, and a pixel-sized one for everything else. zoom writes pending
 * newRight/newTop under the object lock, and onDrawFrame applies them and queues a
 * ScreenResizeEvent. stop and onDrawFrame hand off through the same lock.
 */
package com.solsadex.android.engine.view;

import android.content.res.AssetManager;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.event.ScreenResizeEvent;
import com.solsadex.game.model.BigTile;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.TextureState;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.Texture;
import com.solsadex.game.view.texture.TextureInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView2.Renderer {

	final int []cropWorkspace = new int[4];	
	/**
	 * Screen-space centre of the model being drawn. drawModel sets it and renderImage and
	 * renderText read it, so those two only make sense right after drawModel has computed it.
	 */
	private V2d position = new V2d();
	private boolean forceStop =  false;

	/**
	 * Per-sprite texture coordinates, four (u, v) pairs in the same corner order as vertices,
	 * refilled by renderImage.
	 */
	float[] textures = new float[8];
	/**
	 * Zoomable world projection for shiftable sprites and background tiles. Only right and top
	 * change with zoom; left, bottom, near and far stay 0, 0, 0 and 10.
	 */
	float left, right, bottom, top, near, far;
	/**
	 * Projection matching the surface in pixels, used for sprites that are not shiftable so they
	 * ignore zoom and scrolling.
	 */
	private float staticLeft, staticRight, staticBottom, staticTop, staticNear,
			staticFar;
	float ratio;
	private int width;
	private int height;

	private FloatBuffer vertexBuffer;
	/**
	 * Quad corners as (x, y) pairs: low-x low-y, high-x low-y, low-x high-y, high-x high-y. The
	 * array is reused for every quad drawn.
	 */
	float[] vertices = new float[8];
	private ByteBuffer indexBuffer;
	/**
	 * Two triangles, 0-3-1 and 0-2-3, that together cover the four corners of the quad.
	 */
	private byte[] indices = new byte[] { 0, 3, 1, 0, 2, 3 };
	/**
	 * Whole-texture coordinates, used for background tiles and text; textureBuffer carries the
	 * per-sprite sub-rectangle instead.
	 */
	private FloatBuffer fullTextureBuffer;

	private Playable playable;
	private TiledBackground tiledBackground;
	private Executable executable;

	private TextureManager textureManager;
	private FloatBuffer textureBuffer;
	/**
	 * Whether the initial ScreenResizeEvents have been queued; registerTiledBackground clears it
	 * when an existing background is replaced.
	 */
	private boolean sentInitialScreenSize;

	private FilesManagerImpl fileManager;

	public GameRenderer(FilesManagerImpl fileManager, AssetManager assetManager) {
		textureManager = new TextureManager(fileManager, assetManager);
		this.fileManager = fileManager;
	}

	/**
	 * Sets up state for 2D alpha-blended textured quads with no depth test or lighting; GL_REPLACE
	 * makes texels ignore the vertex colour. The client arrays are direct, native-order buffers,
	 * as GL client arrays require.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_REPLACE);

		// Create the vertices buffer.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();

		ByteBuffer tbb = ByteBuffer.allocateDirect(textures.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		fullTextureBuffer = tbb.asFloatBuffer();
		fullTextureBuffer.put(fullTextureCoords);
		fullTextureBuffer.position(0);
		
		ByteBuffer tbbb = ByteBuffer.allocateDirect(textures.length * 4);
		tbbb.order(ByteOrder.nativeOrder());
		textureBuffer = tbbb.asFloatBuffer();
		textureBuffer.put(fullTextureCoords);
		textureBuffer.position(0);

		// Create the indices buffer.
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.order(ByteOrder.nativeOrder());
		indexBuffer.put(indices);
		indexBuffer.position(0);

		gl.glFrontFace(GL10.GL_CW);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Derives the world view size. A saved screen_size fixes the shorter side (width in portrait,
	 * height in landscape), and the other side follows the aspect ratio. With no saved value,
	 * large screens are zoomed in. Example: 1920x1080 exceeds 1700, so right = 960 and top = 960 /
	 * 1.777 = 540. A 1280x720 screen takes the 1.5 branch, giving about 853 by 480.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		right = width;
		top = height;
		ratio = (float) width / height;

		String defWidth = fileManager.readSetting("screen_size", "");
		if (!defWidth.equals("")) {
			L.d(this, "read width" + defWidth);
			if (width < height) {
				right = Integer.parseInt(defWidth);
				top = right / ratio;
			} else {
				top = Integer.parseInt(defWidth);
				right = top * ratio;
			}
		} else {
			L.d(this, "calculate zoom");
			if (width > 1700 || height > 1700) {
				right = right / 2;
				top = right / ratio;
			} else if (width > 1000 && height > 700 || height > 1000
					&& width > 700) {
				right = (float) (right / 1.5);
				top = right / ratio;
			}
		}
		// The pending size is set equal to the applied one, so the next frame does not mistake
		// this for a zoom change.
		newRight = right;
		newTop = top;
		gl.glViewport(0, 0, width, height);
		// prepare projection
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		left = 0;
		staticLeft = 0;
		staticRight = width;
		staticTop = height;
		bottom = 0;
		staticBottom = 0;
		near = 0;
		staticNear = 0;
		far = 10;
		staticFar = 10;
		// The pixel projection is loaded here, but each quad drawn later reloads the projection it
		// needs.
		gl.glOrthof(staticLeft, staticRight, staticBottom, staticTop, staticNear,
				staticFar);

		// Queues the size events only if the playable and executable are already registered;
		// otherwise registerTiledBackground queues them later.
		sendInitialScreenSize();
	}

	/**
	 * Drops the textures held by the texture manager when the surface goes away; this is skipped
	 * once release has nulled the manager.
	 */
	public void onSurfaceLost() {
		if (textureManager != null) {
			textureManager.clearTextures();
		}
	}

	/**
	 * Once stop has set forceStop, every frame only wakes the waiting caller and draws nothing. A
	 * pending zoom is detected when newRight differs from right; it is then applied and announced
	 * by a ScreenResizeEvent sized in world units.
	 */
	public void onDrawFrame(GL10 gl) {
		synchronized(this) {
			if (forceStop) {
				this.notify();
				return;
			}
		}
		boolean resized;
		synchronized (this) {
			resized = newRight != right;
			if (resized) {
				right = newRight;
				top = newTop;
			}
		}
		if (resized) {

			if (playable != null && executable != null) {
				int width = (int) (Math.abs(left - right));
				int height = (int) Math.abs(top - bottom);
				executable.addTask(playable, new ScreenResizeEvent(new V2d(width, height), true), -1);
			}
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (executable != null) {
			// Queued tasks run before the tree is updated, so their changes show in this same
			// frame.
			executable.execute();
		}

		if (textureManager != null) {
			try {
				// The root's first child must be the LayerManager. A playable that is still null
				// throws here and is caught below, which skips drawing for this frame.
				LayerManager layerManager = (LayerManager) playable
						.getContainedPlayables().get(0);
				playable.preUpdate();
				update(gl, playable);
				playable.postUpdate();

				// The background is drawn twice: base tiles go under the first layer, and
				// foreground tiles go between the two layers, so second-layer playables appear
				// over the foreground.
				if (tiledBackground != null) {
					tiledBackground.update();
					tiledBackground.setDrawForeground(false);
					draw(gl, tiledBackground);
				}
				for (Playable p : layerManager.getFirstLayer()) {
					draw(gl, p, new V2d());
				}
				if (tiledBackground != null) {
					tiledBackground.setDrawForeground(true);
					draw(gl, tiledBackground);
				}
				for (Playable p : layerManager.getSecondLayer()) {
					draw(gl, p, new V2d());
				}
			} catch (NullPointerException e) {
				L.error(this, "null pointer", e);
			}
		}
	}
	
	/**
	 * Pending world-view size, written by zoom and onSurfaceChanged and applied by onDrawFrame
	 * under the same lock.
	 */
	private float newRight;
	private float newTop;

	/**
	 * Draws each visible, loaded big tile as a square quad of getBigTileSize, starting at the
	 * tile's position, in the world projection. In the foreground pass, tiles without a foreground
	 * are skipped and the foreground texture replaces the base one.
	 */
	private void draw(GL10 gl, TiledBackground tiledBackground) {
		if (tiledBackground != null) {
			ArrayList<BigTile> bigTiles = tiledBackground.getVisibleBigTiles();
			for (int i=0; i<bigTiles.size(); i++) {
				BigTile bigTile = bigTiles.get(i);
				// The id is requested for every tile, loaded or not; the load state is checked
				// only afterwards.
				int textureId = textureManager.getId(gl, bigTile);
				if (bigTile.isLoaded() == TextureState.LOADED) {
					if (tiledBackground.isDrawForeground()) {
						if (!bigTile.hasForeground()) { 
							continue;
						}
						textureId = bigTile.getForegroundTextureId();
					}
					gl.glMatrixMode(GL10.GL_PROJECTION);
					
					gl.glLoadIdentity();
					gl.glOrthof(left, right, bottom, top, near,
							far);
					
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glLoadIdentity();
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
					vertices[0] = bigTile.getPosition().getX();
					vertices[1] = bigTile.getPosition().getY();
					vertices[2] = bigTile.getPosition().getX()
							+ tiledBackground.getBigTileSize();
					vertices[3] = bigTile.getPosition().getY();
					vertices[4] = bigTile.getPosition().getX();
					vertices[5] = bigTile.getPosition().getY()
							+ tiledBackground.getBigTileSize();
					vertices[6] = bigTile.getPosition().getX()
							+ tiledBackground.getBigTileSize();
					vertices[7] = bigTile.getPosition().getY()
							+ tiledBackground.getBigTileSize();
					
					vertexBuffer.put(vertices);
					vertexBuffer.position(0);
					
					
					gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTextureBuffer);
					
					gl.glDrawElements(GL10.GL_TRIANGLES, 6,
							GL10.GL_UNSIGNED_BYTE, indexBuffer);
				}
			}
		}
	}

	/**
	 * Draws a playable and its children, passing down the accumulated position; a playable without
	 * a sprite model gives its children the origin. With drawParentFirst, the parent is drawn
	 * first under a visibility check, and its children are skipped if it is culled. Otherwise an
	 * off-screen shiftable parent is culled together with its subtree, and the children are drawn
	 * first so the parent lands on top.
	 */
	private void draw(GL10 gl, Playable playable, final V2d parentPosition) {
		if (playable != null) {
			V2d ppos;
			if (playable.getSpriteModel() != null) {
				ppos = V2d.add(playable.getSpriteModel().getPosition(),
						parentPosition);
			} else {
				ppos = new V2d();
			}
			if (playable.drawParentFirst()) {
				if (drawModel(gl, playable.getSpriteModel(), parentPosition,
						true)) {
					ArrayList<Playable> playables = playable
							.getContainedPlayables();
					if (playables != null) {
						for (int i = 0; i < playables.size(); i++) {
							draw(gl, playables.get(i), ppos);
						}
					}
				}
			} else {
				// This test uses the sprite's own position minus the scroll offset, without adding
				// the parent offset.
				if (tiledBackground == null
						|| playable.getSpriteModel() == null
						|| !playable.getSpriteModel().isShiftable()
						|| tiledBackground.isVisible(V2d.sub(playable
								.getSpriteModel().getPosition(),
								getScreenShiftOffset()), playable
								.getSpriteModel().getRequestedSize())) {
					ArrayList<Playable> playables = playable
							.getContainedPlayables();
					if (playables != null) {
						for (int i = 0; i < playables.size(); i++) {
							draw(gl, playables.get(i), ppos);
						}
					}
					drawModel(gl, playable.getSpriteModel(), parentPosition,
							false);
				}
			}
		}
	}

	/**
	 * Depth-first: a node's sprite position is updated before those of its children.
	 */
	private void update(GL10 gl, Playable playable) {
		if (playable != null) {
			if (playable.getSpriteModel() != null) {
				playable.getSpriteModel().updatePosition();
			}
			ArrayList<Playable> playables = playable.getContainedPlayables();
			if (playables != null) {
				for (int i = 0; i < playables.size(); i++) {
					update(gl, playables.get(i));
				}
			}
		}
	}

	/**
	 * Draws one sprite image or text. It returns false only when the model is culled or its text
	 * is empty. Every other path returns true, including models with nothing to draw and textures
	 * still loading, so drawParentFirst callers go on to draw the children.
	 */
	private boolean drawModel(GL10 gl, SpriteModel spriteModel,
			V2d parentPosition, boolean checkVisibility) {
		if (spriteModel != null
				&& (spriteModel.getTextureInfo() != null || spriteModel
						.getTextInfo() != null)) {
			// Relative models add the parent's position; shiftable ones then subtract the scroll
			// offset so they move with the map.
			position = spriteModel.isContainsRelativePositioning() ? V2d.add(
					parentPosition, spriteModel.getPosition()) : spriteModel
					.getPosition();
			if (spriteModel.isShiftable()) {
				position = V2d.sub(position, getScreenShiftOffset());
			}
			TextureInfo textureInfo = spriteModel.getTextureInfo();
			Texture texture;
			boolean displayImage = true;
			if (spriteModel.getTextureInfo() != null) {
				if (checkVisibility && tiledBackground != null
						&& spriteModel.isShiftable()) {
					if (!tiledBackground.isVisible(position,
							spriteModel.getRequestedSize())) {
						return false;
					}
				}
				spriteModel.updateAnimation();
				texture = spriteModel.getTextureInfo().getPack();				
			} else if (spriteModel.getTextInfo() != null) {
				if (spriteModel.getTextInfo().getText().length() == 0) {
					return false;
				}
				if (checkVisibility && tiledBackground != null
						&& spriteModel.isShiftable()) {
					// Text is tested with the constant V2d.V64 as its size rather than a measured
					// size.
					if (!tiledBackground.isVisible(position, V2d.V64)) {
						return false;
					}
				}
				displayImage = false;
				texture = spriteModel.getTextInfo();
			} else {
				return true;
			}
			if (texture == null) {
				return true;
			}
			// The id is requested on every draw, but only a texture in state LOADED is drawn, so
			// the sprite stays invisible until its texture is ready.
			int textureId = textureManager.getId(gl, texture);
			if (texture.isLoaded() == TextureState.LOADED) {
				// Non-shiftable sprites use the pixel projection and keep their screen size and
				// place under zoom; shiftable ones use the world projection.
				if (!spriteModel.isShiftable()) {
					gl.glMatrixMode(GL10.GL_PROJECTION);
					gl.glLoadIdentity();
					gl.glOrthof(staticLeft, staticRight, staticBottom, staticTop, staticNear,
							staticFar);
				} else {
					gl.glMatrixMode(GL10.GL_PROJECTION);
					gl.glLoadIdentity();
					gl.glOrthof(left, right, bottom, top, near,
							far);
					
				}
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				// bind the texture, set parameters, specify texture here
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				
				if (displayImage) {
					renderImage(gl, spriteModel, textureInfo);
				} else {
					renderText(gl, spriteModel);
				}
			}
		}
		return true;
	}

	/**
	 * Picks the frame's cell in the texture pack and draws it as a quad centred on position with
	 * the requested size. Cells are numbered row by row, starting at textureInfo's position plus
	 * the texture number. Example: 32x32 frames, a pack 256 wide and 128 high, correctPackWidth
	 * 256, cell 10. Then 320 % 256 / 32 gives column 2 and 320 / 256 gives row 1, so u spans 0.25
	 * to 0.375 and v spans 0.25 to 0.5.
	 */
	private void renderImage(GL10 gl, SpriteModel spriteModel,
			TextureInfo textureInfo) {
		V2d sizeNew = spriteModel.getSize();
		// A zero frame width would cause an integer division by zero below, so such sprites are
		// skipped.
		if (sizeNew.getX() != 0) {
			int categoryPosition = textureInfo.getPosition();
			categoryPosition += spriteModel.getTextureNumber();
			
			V2d packSize = textureInfo.getPack().getSize();
			int packWidth = textureInfo.getPack().getWidth();
			int packHeight = textureInfo.getPack().getHeight();
			// Pack width is rounded down to a multiple of packSize's x, so a leftover strip at the
			// right edge does not count as a column.
			int correctPackWidth = packSize.getX() * (packWidth / packSize.getX());
			
			int textureX = sizeNew.getX() * categoryPosition
					% correctPackWidth / sizeNew.getX();
			int textureY = sizeNew.getX() * categoryPosition
					/ correctPackWidth;

			float columns = (float) packWidth / sizeNew.getX();
			float widthRatio = 1f / columns;
			float realTextureXLeft = textureX * widthRatio;
			float realTextureXRight = (textureX + 1) * widthRatio;
			float rows = (float) packHeight
					/ sizeNew.getY();
			float heightRatio = 1f / rows;
			float realTextureYTop = (textureY + 1) * heightRatio;
			float realTextureYBottom = textureY * heightRatio;
			
			// Low-y corners get the larger v, the same vertical flip as fullTextureCoords.
			textures[0] = realTextureXLeft;
			textures[1] = realTextureYTop;

			textures[2] = realTextureXRight;
			textures[3] = realTextureYTop;

			textures[4] = realTextureXLeft;
			textures[5] = realTextureYBottom;

			textures[6] = realTextureXRight;
			textures[7] = realTextureYBottom;

			V2d requestedSize = spriteModel.getRequestedSize();

			// The quad is centred on position; a requestedSize different from the frame size
			// scales the cell.
			vertices[0] = (position.getX()) - (requestedSize.getX()) / 2; 
			vertices[1] = (position.getY()) - (requestedSize.getY()) / 2;
			vertices[2] = (position.getX()) + (requestedSize.getX()) / 2;
			vertices[3] = (position.getY()) - (requestedSize.getY()) / 2;
			vertices[4] = (position.getX()) - (requestedSize.getX()) / 2;
			vertices[5] = (position.getY()) + (requestedSize.getY()) / 2;
			vertices[6] = (position.getX()) + (requestedSize.getX()) / 2; 
			vertices[7] = (position.getY()) + (requestedSize.getY()) / 2;

			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
			textureBuffer.put(textures);
			textureBuffer.position(0);

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			
			gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,
					indexBuffer);
			gl.glFrontFace(GL10.GL_CCW);
		}
	}

	/**
	 * Draws the text texture over its full coordinates. CENTER alignment shifts the quad left by
	 * half its width, and vertical centring moves y up by half its height. The quad spans from y
	 * minus the height up to y, so without centring, position marks its upper edge.
	 */
	private void renderText(GL10 gl, SpriteModel spriteModel) {
		V2d sizeNew = spriteModel.getTextInfo().getSize();
		int x = position.getX();
		if (spriteModel.getTextInfo().getAlign() == TextAlign.CENTER) {
			x -= sizeNew.getX() / 2;
		}
		int y = position.getY();
		if (spriteModel.getTextInfo().isVCentered()) {
			y += sizeNew.getY() / 2;
		}
		vertices[0] = (x);
		vertices[1] = (y) - (sizeNew.getY());
		vertices[2] = (sizeNew.getX() + x);
		vertices[3] = (y) - (sizeNew.getY());
		vertices[4] = (x);
		vertices[5] = (y);
		vertices[6] = (sizeNew.getX() + x);
		vertices[7] = (y);

		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTextureBuffer);

		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,
				indexBuffer);
	}

	/**
	 * Scroll offset of the map, or zero while no background is registered.
	 */
	public V2d getScreenShiftOffset() {
		return tiledBackground == null ? V2d.V0 : tiledBackground.getOffset();
	}

	public void registerPlayable(Playable playable) {
		this.playable = playable;
	}

	/**
	 * Replacing an existing background clears sentInitialScreenSize, so both initial size events
	 * are queued again. Otherwise, once they have been sent, only a single world-size event is
	 * queued. The big tile size goes to the texture manager on every non-null registration.
	 */
	public void registerTiledBackground(TiledBackground tiledBackground) {
		if (tiledBackground != null) {
			if (this.tiledBackground == null) {
				this.tiledBackground = tiledBackground;
			} else {
				sentInitialScreenSize = false;
			}
			this.tiledBackground = tiledBackground;
			textureManager.setBigTileSize(tiledBackground.getBigTileSize());
		}

		if (!sentInitialScreenSize) {
			sentInitialScreenSize = true;
			sendInitialScreenSize();
		} else {
			int width = (int) (Math.abs(left - right));
			int height = (int) Math.abs(top - bottom);
			executable.addTask(playable, new ScreenResizeEvent(new V2d(width, height), true), 0);
		}
	}

	/**
	 * Whole-texture coordinates in the corner order used by vertices.
	 */
	private static final float[] fullTextureCoords = new float[] { 
		0f, 1f, 
		1f, 1f,
		0f, 0f, 
		1f, 0f 
	};
	/**
	 * Queues the surface size in pixels with flag false, then the world-view size with flag true.
	 * Nothing is queued until executable, playable and a positive right are all present.
	 */
	private void sendInitialScreenSize() {
		if (executable != null && playable != null && right > 0) {
			sentInitialScreenSize = true;
			int width = (int) (Math.abs(left - right));
			int height = (int) Math.abs(top - bottom);
			executable.addTask(playable, new ScreenResizeEvent(new V2d(
					this.width, this.height), false), 0);
			executable.addTask(playable, new ScreenResizeEvent(new V2d(width,
					height), true), 0);
		}
	}

	public void registerExecutable(Executable executable) {
		this.executable = executable;
	}

	/**
	 * After release, onDrawFrame skips tasks and drawing, because executable and textureManager
	 * are null.
	 */
	public void release() {
		fileManager = null;
		textureManager.release();
		textureManager = null;
		playable = null;
		tiledBackground = null;
		executable = null;
	}

	/**
	 * Blocks the caller for up to five seconds, until the next onDrawFrame sees forceStop and
	 * calls notify. forceStop is never cleared, so nothing is drawn after this.
	 */
	public void stop() {
		synchronized(this) {
			forceStop = true;
			try {
				wait(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				L.error(this, "Game rednerer stop error", e);
			}
		}
	}
	
	/**
	 * Lower zoom bound: both view sides must stay above MAX_ZOOM * 32, which is 320 with the
	 * initial value.
	 */
	public static int MAX_ZOOM = 10;
	
	/**
	 * Positive values widen the view up to the map's pixel size, and negative ones narrow it down
	 * to the MAX_ZOOM floor; a step that would cross a limit is dropped. A zero parameter just
	 * re-saves the current size. The shorter side is saved as screen_size, matching how
	 * onSurfaceChanged reads it. Example: right 960, top 540, ratio 16/9 and parameter 40 give
	 * 1000 by 562.5, so 562 is saved.
	 */
	public synchronized void zoom(float parameter) {
		if (tiledBackground != null) {
			this.newRight = right;
			this.newTop = top;
			if (parameter > 0) {
				if ((newRight+parameter < tiledBackground.getMapPixelSize().getX())
						&& (newTop+(parameter/ratio) < tiledBackground.getMapPixelSize().getY())) {
					newRight += parameter;
					newTop += parameter / ratio;
				} else {
					return;
				}
			} else if (parameter < 0) {
				if (newRight + parameter > MAX_ZOOM * 32
						&& newTop + (parameter / ratio) > MAX_ZOOM * 32) {
					newRight += parameter;
					newTop += parameter / ratio;
				} else {
					return;
				}
			}
			String screenSize = String.valueOf(newRight < newTop ? (int) newRight : (int) newTop);
			L.d(this, "setting new screen size="+screenSize);
			fileManager.saveSetting("screen_size", screenSize);
		}
	}

	/**
	 * Scales a touch from surface pixels to world units; y is scaled but not flipped. Example: a
	 * world 960 wide on a 1920-pixel surface maps x 100 to 50.
	 */
	public V2d convertToModelCoords(float eventX, float eventY) {
		return new V2d(
				(int)(Math.abs(left - right) / (float)width * eventX),
				(int)(Math.abs(top - bottom) / (float)height * eventY)
				);
	}
}
