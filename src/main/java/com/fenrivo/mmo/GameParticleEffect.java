/*
 * Loads a particle effect definition from the assets path effects/<name>.txt and replaces each
 * emitter's image files with sprites taken from a texture atlas. Each image path becomes a region
 * name by dropping everything from its last dot, so "spark.png" becomes "spark". Regions that are
 * not found are skipped, and lookup exceptions are logged per image. Emitters with no image paths
 * keep their existing sprites.
 */
package com.fenrivo.mmo;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.screens.FastTextureAtlas;

import java.io.InputStream;

public class GameParticleEffect extends ParticleEffect {
	public void load (final FilesManager filesManager, String name, FastTextureAtlas atlas) {	
		InputStream is = filesManager.openAssetsInputStream("effects/"+name+".txt");		
		loadEmitters(new GdxFileHandle(is));
		IOUtil.closeQuietly(is);
		for (ParticleEmitter emitter : getEmitters()) {
			if (emitter.getImagePaths().size == 0) continue;
			Array<Sprite> sprites = new Array<>();
			for (String imagePath : emitter.getImagePaths()) {
				String imageName = imagePath;
				int lastDot = imageName.lastIndexOf('.');
				if (lastDot != -1){
					imageName = imageName.substring(0, lastDot);
				}
				try{
				FastTextureAtlas.FastAtlasRegion region = atlas.findRegion(imageName);
				if (region != null) {
					Sprite sprite = new Sprite(region);
					sprites.add(sprite);
				}
				}catch(Exception e){
					L.error("effect loading failed",e);
				}
			}
			// An emitter whose images all failed to resolve receives an empty sprite array.
			emitter.setSprites(sprites);
		}
	}
	
}
