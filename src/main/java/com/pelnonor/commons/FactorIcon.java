/*
 * Shows one character factor as a sprite with its current value beside it. While unspent level
 * points remain, it also shows an upgrade button that spends points on that factor. A click spends
 * one point and bumps the shown value; with more than 20 points left, it instead opens a numeric
 * input and spends the entered amount, capped at what remains. The button lives in the LevelPoints
 * container, and updateLevelPoints refreshes its remaining-points label or takes the button away
 * once nothing is left.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.RpgFactors;
import com.solsadex.game.GameContext;
import com.solsadex.game.TextInputListener;
import com.solsadex.game.TextInputType;
import com.solsadex.game.model.FactorType;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.Number;
import com.solsadex.game.model.ui.OnClickListener;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.HashMap;

public class FactorIcon extends Icon
{
	/**
	 * Frame index in the RpgPack.FACTORS texture for each of the four factor types listed below.
	 */
	private static HashMap<FactorType,Integer>	factorToIcon = new HashMap<FactorType,Integer>();
	
	static
	{
		factorToIcon.put(FactorType.DAMAGE	, 1);
		factorToIcon.put(RpgFactors.ARMOR		, 0);
		factorToIcon.put(RpgFactors.DEXTERITY	, 2);
		factorToIcon.put(RpgFactors.MAX_MANA	, 3);
	}
	
	private int 			slotSize;
	private LevelPoints 	levelPoints;
	private Button 			upgradeButton;
	private Number 			number;
	
	public FactorIcon(GameContext ctx,final FactorType factorType,int value,int slotSize,V2d position, final LevelPoints levelPoints) 
	{
		super(ctx,new TextureInfo(RpgPack.FACTORS,factorToIcon.get(factorType)), position, false);
		
		this.slotSize = slotSize;
		this.levelPoints = levelPoints;
		
		// The sprite is wide and flat: with slotSize 100 it is 80 by 40, and the value label
		// starts at x 40 with font size 33.
		V2d iconSize = new V2d((int)(slotSize*0.8), (int)(slotSize*0.4));
		
		number = new Number(ctx,new V2d((int)(slotSize*1.2/3),0), value, FontType.BLACK, slotSize/3, TextAlign.LEFT);
		
		add(number);
		
		getSpriteModel().setRequestedSize(iconSize);

		// The button sits 1.2 slots right of the sprite, so 120 pixels at slotSize 100, and is a
		// 40-pixel square.
		upgradeButton = new Button(ctx, new TextureInfo(RpgPack.UI_ICONS,0), V2d.add(getSpriteModel().getPosition(), new V2d((int)(slotSize*1.2),0)));
		V2d upgradeSize = new V2d((int)(slotSize*0.4));
		
		upgradeButton.getSpriteModel().setRequestedSize(upgradeSize);
		upgradeButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public boolean onClick() 
			{
				// with many points available, ask for the amount instead of spending one at a time
				if(levelPoints.getLevelPoints()>20)
				{
					// The shown value changes only once a number is entered in the dialog, not at
					// the click itself.
					addManyLevelPoints(factorType.getId());
				}
				else
				{
					number.setNumber(number.getNumber()+1);
					levelPoints.spendLevelPoint(factorType.getId(),1);
				}
				return true;
			}
		});
		
		// The button is added only when there are points to spend; updateLevelPoints then draws
		// the remaining count on it.
		if(levelPoints.getLevelPoints()>0)
		{
			levelPoints.add(upgradeButton);
			updateLevelPoints();
		}
	}
	
	private void addManyLevelPoints(final int type)
	{
		FactorType factor = FactorType.getFactor(type);
		String title = ctx.getNotificationsManager().getString(factor.getName())+" +";
		
		ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() 
		{
			@Override
			public void onTextEntered(String text) 
			{
				try
				{
					int count = Integer.valueOf(text);
					// Asking for more than remains spends just the remainder, e.g. 50 typed with
					// 30 left spends 30.
					if(count > levelPoints.getLevelPoints())
					{
						count = levelPoints.getLevelPoints();
					}
					levelPoints.spendLevelPoint(type, count);
					number.setNumber(number.getNumber()+count);
				}
				catch(NumberFormatException e)
				{
					// Text that is not a number spends nothing and leaves the shown value as it
					// was.
					e.printStackTrace();
				}
			}
		}, title);
	}
	
	public void updateLevelPoints()
	{
		int points = levelPoints.getLevelPoints();
		// The old count label is dropped first, so the button carries at most one label.
		upgradeButton.removeAllPlayables();
		
		if(points>0)
		{
			upgradeButton.add(new Number(ctx, new V2d(), points, FontType.BLACK, slotSize/3,TextAlign.CENTER));
		}
		else
		{
			levelPoints.remove(upgradeButton);
		}
	}
	
	/**
	 * Adds a delta to the shown value without touching the level points.
	 */
	public void changeNumber(int value)
	{
		number.setNumber(number.getNumber()+value);
	}
	
	/**
	 * Takes only the upgrade button out of the container; the icon and its value stay.
	 */
	public void hide() 
	{
		levelPoints.remove(upgradeButton);
	}
	
	public Button getUpgradeButton() 
	{
		return upgradeButton;
	}
}
