/*
 * Reads the "entities.list" asset line by line and applies each line's view settings to the
 * EntityView stored under that line's numeric id. A line is space-separated: the id, a second
 * field not read here, a spec field, then any number of name:value parameters that loadLine
 * dispatches on by name. One AnimationsManager is created per loader and shared by every view it
 * configures. Any exception stops loading at that line and is logged, and the reader is closed in
 * every case.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.ShowLifeBar;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Entity;
import com.solsadex.game.model.entities.Unit;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class UnitsViewLoader {


	
	/**
	 * Lines with fewer than three fields change nothing.
	 */
	public static void loadLine(EntityView entity, String[] line) {
		if(line.length>=3){
			String spec = line[2];
			
			// Plus signs stand for spaces, because the line itself is split on spaces. For
			// example, "Big+Wolf" becomes "Big Wolf".
			spec = spec.replace("+", " ");
			
			// "a&b&c" sets spec "a" and composition [b, c]. The entity must then be a Unit, or the
			// cast fails.
			if(spec.contains("&")){
				String[] specs = spec.split("&");
				entity.setSpec(specs[0]);
				
				Unit unit = (Unit)entity;
				
				ArrayList<String> composition = new ArrayList<String>();
				
				for(int i=1; i<specs.length; i++){
					composition.add(specs[i]);
				}
				
				unit.setComposition(composition);
			}else{
				entity.setSpec(spec);
			}
			
			if(line.length>=4){
				// Parameters start at index 3. Fields without a colon are skipped, and unknown
				// names are ignored.
				for(int i=0; i<line.length-3; i++){
					String param = line[i+3];
					
					String[] parts = param.split(":");
					if(parts.length>1){
						String name = parts[0];
						String val = parts[1];
			
						// For example, "matrix:1,0,0" gives float[]{1,0,0}. The entity must be a
						// Unit.
						if("matrix".equals(name)){
							String[] values = val.split(",");
							float[] matrix = new float[values.length];
							for(int j=0; j<values.length; j++){
								matrix[j] = Float.parseFloat(values[j]);
							}
							Unit unit = (Unit)entity;
							unit.setColorMatrix(matrix);
						}else 
						if("size".equals(name)){
							V2d size = V2d.fromString(val);
				
							entity.setViewSize(size);
						}else
						if("texture".equals(name)){
							// Form is texture:name[:number[:size]]. The number defaults to 0 and
							// the size to the current view size, so an earlier size: parameter on
							// the same line affects it.
							int textureNumber = 0;
							if(parts.length>2){
								textureNumber = Integer.valueOf(parts[2]);
							}
							
							V2d size = entity.getViewSize();
							if(parts.length>3){
								size = V2d.fromString(parts[3]);
							}
				
							entity.setTexture(val, textureNumber, size);
						}else
						if("animation".equals(name)){
							entity.setAnimation(val);
				        }else
						if("center".equals(name)){
				        	entity.setCenter(V2d.fromString(val));
				        }else
				        if("texture_position".equals(name)){
				        	entity.setTexturePosition(V2d.fromString(val));
				        }else
						if("click_size".equals(name)){
							entity.setClickSize(V2d.fromString(val));
						}else
						if("icon".equals(name)){
							// Requires four fields after the name, texture:number:size:position;
							// fewer throws and stops loading.
							String textureName = parts[1];
							int textureNumber = Integer.valueOf(parts[2]);
							
							V2d textureSize = V2d.fromString(parts[3]);
							V2d texturePosition = V2d.fromString(parts[4]);
							
							entity.setIcon(textureName, textureNumber, textureSize, texturePosition);
				        
						}else
						if("param".equals(name)){
							// Lists any number of flags, such as "param:nolife:hide_on_minimap".
							// Unknown flags are ignored, and a later life-bar flag overrides an
							// earlier one.
							for(int j=1; j<parts.length; j++){
								if(parts[j].equals("center_texture")){
									entity.setTextureCentered(true);
								}else if(parts[j].equals("nolife")){
									entity.setShowLifeBar(ShowLifeBar.HIDE);
								}else if(parts[j].equals("life_after_clik")){
									entity.setShowLifeBar(ShowLifeBar.SHOW_AFTER_CLICK);
								}else if(parts[j].equals("hide_on_minimap")){
									entity.setShowOnMiniMap(false);
								}else if(parts[j].equals("walk_with_weapon")){
									entity.setWalkWithWeapon(true);
								}
							}
				        }else
				        if("attack_sound".equals(name)){
				        	entity.setAttackSound(val);
				        }
					}
				}
			}
			
			
		}
	}
	
	public UnitsViewLoader(GameContext ctx, HashMap<Integer, Entity> idMap){
		AnimationsManager animationsManager = new AnimationsManager(ctx);
		
		BufferedReader entity = null;
		try{
			entity = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("entities.list")));
			String strLine;
			String[] line;
			while ((strLine = entity.readLine()) != null)   {
				L.d(this, strLine);
				line = strLine.split(" ");
				
				// A non-numeric id throws and ends loading for the rest of the file.
				int id = Integer.valueOf(line[0]);
				EntityView entityView = (EntityView) idMap.get(id);
				// Ids with no entity in the map are skipped.
				if(entityView==null){
					L.d(this, "skipping view "+id);
					continue;
				}
				entityView.setAnimationManager(animationsManager);
				
				loadLine(entityView, line);
			}
		}catch(Exception ex){
			L.error(this, "Error loading entities", ex);
			ex.printStackTrace();
		}finally{
			IOUtil.closeQuietly(entity);
		}
	}
}
