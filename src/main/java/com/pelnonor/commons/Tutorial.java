/*
 * Runs tutorial notifications as timed chains, each step scheduling event type 24 back to this
 * object through the task executor. currentAction holds the step: start or the first backpack
 * opening sets it, and onEvent shows that step's message. Chained steps then advance currentAction
 * and schedule the next event after LogicGS.TUTORIAL_DELAY. The forester and dropped-item hints
 * are shown at most once each, guarded by their own flags.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.GAME;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;

public class Tutorial extends Playable {

	private TutorialAction currentAction;
	private boolean backpackFirstShown = true;

	private boolean foresterShown = false;
	private boolean droppedItem = false;
	
	public Tutorial(GameContext gameContext) {
		super(gameContext);
	}
	
	public boolean isBackpackFirstShown(boolean hasMana){
		if(backpackFirstShown){
			ctx.getNotificationsManager().showNotification("TUTORIAL_FACTORS", 1);
			
			// With mana the chain runs MANA, DAMAGE, ARMOR, then DEXTERITY; without mana it starts
			// at DAMAGE.
			currentAction = hasMana?TutorialAction.MANA_FACTOR:TutorialAction.DAMAGE_FACTOR;
			
			ctx.getTaskExecutor().addTask(this, new Event(24), LogicGS.TUTORIAL_DELAY);
			
			backpackFirstShown = false;
			
			// Returns true only on the first call; later calls return false and show nothing.
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public boolean onEvent(Event e) {
		boolean processed = false;
		// 24 is the tutorial event type
		if(e.getEventType()==24){
			processed = true;
			
			switch(currentAction){
			case FIRST_TIP:
				ctx.getNotificationsManager().showNotification("TUTORIAL_TIP1", 1);
				
				// Only the MMO game type goes on to the second tip; other types stop after the
				// first.
				if(LogicGS.gameType==GAME.MMO){
					currentAction = TutorialAction.SECOND_TIP;
					
					ctx.getTaskExecutor().addTask(this, new Event(24), LogicGS.TUTORIAL_DELAY);
				}
				
				break;
			case SECOND_TIP:
				ctx.getNotificationsManager().showNotification("TUTORIAL_TIP2", 1);
				
				// SECOND_TIP and DEXTERITY_FACTOR schedule nothing, so they end their chains.
				break;
			case MANA_FACTOR:
				ctx.getNotificationsManager().showNotification("TUTORIAL_MANA", 1);
				
				currentAction = TutorialAction.DAMAGE_FACTOR;
				ctx.getTaskExecutor().addTask(this, new Event(24), LogicGS.TUTORIAL_DELAY);
			
				break;
			case DAMAGE_FACTOR:
				ctx.getNotificationsManager().showNotification("TUTORIAL_DAMAGE", 1);
				
				currentAction = TutorialAction.ARMOR_FACTOR;
				ctx.getTaskExecutor().addTask(this, new Event(24), LogicGS.TUTORIAL_DELAY);
			
				break;
			case ARMOR_FACTOR:
				ctx.getNotificationsManager().showNotification("TUTORIAL_ARMOR", 1);
				
				currentAction = TutorialAction.DEXTERITY_FACTOR;
				ctx.getTaskExecutor().addTask(this, new Event(24), LogicGS.TUTORIAL_DELAY);
			
				break;
			case DEXTERITY_FACTOR:
				ctx.getNotificationsManager().showNotification("TUTORIAL_DEXTERITY", 1);
				
				break;
			default:
				break;
			}
		}
		
		return processed;
	}
	
	public void npcShow(){
		if(!foresterShown){
			foresterShown = true;
			ctx.getNotificationsManager().showNotification("TUTORIAL_FORESTER_SHOW", 1);
		}
	}
	
	public void droppedItem(){
		if(!droppedItem){
			droppedItem = true;
			ctx.getNotificationsManager().showNotification("TUTORIAL_DROPPED_ITEM", 1);
		}
	}
	
	public void start(){
		currentAction = TutorialAction.FIRST_TIP;
		// The first tip waits a fixed 12000 ms rather than TUTORIAL_DELAY.
		ctx.getTaskExecutor().addTask(this, new Event(24), 12000L);
	}
	
	private enum TutorialAction{
		FIRST_TIP,
		SECOND_TIP,
		MANA_FACTOR, DAMAGE_FACTOR, ARMOR_FACTOR, DEXTERITY_FACTOR
	}

	
	
}
