/*
 * Building that shows a flames animation 50 px above itself while its life is below 2, and removes
 * it once life recovers.
 */
package com.solsadex.game.model.entities;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.ui.Icon;

public class ClanBuilding extends Building {

	private Icon flames;
	private Icon underConstructionIcon;

    public ClanBuilding(GameContext gameContext){
		super(gameContext);
	}

	@Override
	public void changeLife(int life) {
		// Without a life bar, nothing changes: no life update and no flames.
		if (lifeBar != null) {
			lifeBar.setLife(life);
			if (life < 2) {
				// The null check stops repeated low-life calls from adding a second flames
				// animation.
				if (flames == null) {
					flames = animationsManager.createAnimation("flames");
					flames.getSpriteModel().getPosition().add(0, -50);
					playables.add(flames);
				}
			} else if (flames != null) {
				playables.remove(flames);
                flames = null;
			}
		}
	}
}
