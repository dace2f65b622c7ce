/*
 * Draws a six-slot toolbar that shows skill buttons first and then item buttons, and sends a use
 * packet over TCP when a button is clicked. show() works out the slot positions from the screen
 * orientation and passes them to display(). display() calls close() first, then rebuilds every
 * slot background and button. State changes (new skill list, active toggle, cooldown start) all
 * end in show(), so the whole bar is redrawn each time. A cooldown runs as a chain of
 * CooldownPerkEvents, one per second, each counting the time down by one until it reaches zero.
 */
package com.solsadex.game.omega;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.CountButton;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.Toolbox;
import com.solsadex.game.UIHelper;
import com.solsadex.game.event.CooldownPerkEvent;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class OmegaToolbox extends Toolbox {

	/**
	 * This is how many positions show() builds. Skills and items that find no free position get no
	 * button.
	 */
	private final static int TOOLBOX_SIZE = 6;
	private ArrayList<Icon> icons = new ArrayList<>();
	/**
	 * The list is kept by reference and its order sets the slot order.
	 */
	protected ArrayList<Integer> skills = new ArrayList<>();
	private ArrayList<Integer> activeSkills = new ArrayList<>();
	private ArrayList<Integer> cooldownSkills = new ArrayList<>();
	private Icon slots;

	public OmegaToolbox(GameContext ctx, ItemManager itemManager, EntityViewListener entityViewListener, Icon slots) {
		super(ctx, itemManager, entityViewListener);
		this.slots = slots;
	}

	@Override
	public void resize(V2d screenSize, int bottomMargin) {
		// The arguments are ignored, because show() reads the screen size from the layer manager
		// itself.
		show();
	}

	@Override
	public void updateSkills(ArrayList<Integer> skills){
		this.skills = skills;
		show();
	}

	@Override
	public void setUseSkill(int skillId){
		// Acts as a toggle: the first call marks the skill active, the next call clears it. Active
		// skills are drawn 16 frames further on.
		if (!this.activeSkills.contains(skillId)){
			this.activeSkills.add(skillId);
		} else {
			// Boxing the value makes this remove(Object). A plain int would call remove(int) and
			// delete by index.
			this.activeSkills.remove(new Integer(skillId));
		}
		show();
	}

	@Override
	public void setCooldownSkill(int skillId, int time){
		this.activeSkills.remove(new Integer(skillId));
		cooldownSkills.add(skillId);
		show();
		// A delay of 0 makes the first countdown tick run at once. onEvent then keeps the chain
		// going.
		ctx.getTaskExecutor().addTask(this, new CooldownPerkEvent(skillId, time), 0);
	}

	@Override
	public boolean onEvent(Event event) {
		boolean handled = false;
		// cooldown perk event
		if (event.getEventType() == 122){
			CooldownPerkEvent ev = (CooldownPerkEvent) event;
			// At zero the skill leaves cooldownSkills and show() rebuilds the buttons, which drops
			// the overlay. No further event is scheduled.
			if (ev.getTime() == 0){
				cooldownSkills.remove(new Integer(ev.getPerkId()));
				show();
			} else {
				// The lookup uses the same 100000 offset that display() puts on skill keys.
				Button button = toolboxButtons.get(ev.getPerkId() + 100000);
				if (button != null){
					// Clearing first leaves only the current countdown frame on the button.
					button.getContainedPlayables().clear();
					Icon iconShadow = new Icon(ctx, new TextureInfo( RpgPack.UI_CONTROLLS, 5 ), V2d.V0, false);
					iconShadow.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.1));
					button.add(iconShadow);
					// The frame is time minus one: time 3 shows COOLDOWN frame 2, then 1, then 0,
					// and the next event, at time 0, ends the countdown.
					Icon cooldownIcon =  new Icon(ctx, new TextureInfo( OmegaPack.COOLDOWN, ev.getTime() - 1 ), V2d.V0, false);
					cooldownIcon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
					button.add(cooldownIcon);
				}
				ctx.getTaskExecutor().addTask(this, new CooldownPerkEvent(ev.getPerkId(), ev.getTime() - 1), 1000L);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void close() {
		for (int i = 0; i < icons.size(); i++){
			ctx.getLayerManager().getUserLayer().remove(icons.get(i));
		}
		icons.clear();
		super.close();
	}

	protected void display(ArrayList<V2d> positions){
		// Closing first keeps repeated show() calls from stacking icons on the layer.
		close();
		int slotPos = 0;
		for (int i = 0; i < positions.size(); i++){
			Icon iconSlot =  new Icon( ctx, new TextureInfo( RpgPack.UI_CONTROLLS, 4 ), V2d.V0, false);
			iconSlot.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.1));
			iconSlot.getSpriteModel().setPosition(positions.get(i));
			// Slot backgrounds are put on the layer only in Omega mode, but they always go into
			// icons so close() can remove them.
			if (LogicGS.isOmega()) ctx.getLayerManager().getUserLayer().addPlayable(iconSlot);
			icons.add(iconSlot);
		}
		for ( int i = 0; i < skills.size() && slotPos < positions.size(); i++ ) {
			final int skillId = skills.get(i);
			// Example: skillId 20 gives 20/16*32 + 20%16 = 32 + 4 = 36, or 52 when active. Ids 0
			// to 15 map to frames 0 to 15 (active 16 to 31), and ids 16 to 31 map to frames 32 to
			// 47.
			int indexShift = skillId / 16 * 16 * 2 + skillId % 16;
			CountButton button = new CountButton(ctx, new TextureInfo( SpecificPack.SKILLS, (activeSkills.contains(skillId) ? (indexShift + 16) : indexShift) ), V2d.V0);
			button.setPosition(positions.get(slotPos++));
			button.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.1));
			button.setOnClickListener(new OnClickListener() {

				@Override
				public boolean onClick() {
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseSkill(skillId));
					return true;
				}
			});
			// skill buttons are keyed with an offset to keep them apart from item ids
			toolboxButtons.put(100000 + skillId, button);
			ctx.getLayerManager().getUserLayer().addPlayable(button);
		}
		// A repeated item id raises the count on its existing button and takes no new slot.
		for ( int i = 0; i < toolboxItems.size(); i++ ) {
			final Item item = itemManager.createItemById(toolboxItems.get(i));
			if (toolboxButtons.containsKey(item.getId())) {
				toolboxButtons.get(item.getId()).incCount();
			} else if (slotPos < positions.size()){
				CountButton button = new CountButton(ctx, new TextureInfo( SpecificPack.CONTEXT_BUTTONS, 0 ), V2d.V0);
				button.setPosition(positions.get(slotPos++));

				ItemView itemView = new ItemView(ctx, item, false);
				Icon icon =  new Icon(ctx, itemView.getSpriteModel().getTextureInfo(), V2d.V0, false);
				button.add(icon);
				button.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
				icon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.8));
				toolboxButtons.put(item.getId(), button);
				button.setOnClickListener(new OnClickListener() {
		
					@Override
					public boolean onClick() {
						entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseItem(item.getId()));
						return true;
					}
				});
				ctx.getLayerManager().getUserLayer().addPlayable(button);
			}
		}
	}

	@Override
	protected void createAnimation(int id, V2d position) {
		final Icon magicAnimation = entityViewListener.getAnimationsManager().createAnimation("magic_animation" + String.valueOf(id));
		magicAnimation.getSpriteModel().setShiftable(false);
		magicAnimation.getSpriteModel().setPosition(position);
		ctx.getLayerManager().getPopupLayer().addPlayable(magicAnimation);
		AnimationModifier animationModifier = (AnimationModifier) magicAnimation.getSpriteModel().getAnimationModifier();
		// The removal runs at the frame index equal to the texture's length, so the animation
		// takes itself off the popup layer after it plays.
		animationModifier.setFrameAction(magicAnimation.getSpriteModel().getTextureInfo().getLength(), new Runnable() {
			
			@Override
			public void run() {
				ctx.getLayerManager().getPopupLayer().remove(magicAnimation);
			}
		});
	}

	@Override
	public void show() {
		if (!ctx.getLayerManager().isShowOnlyUserLayer()){
			V2d screenSize = ctx.getLayerManager().getScreenSize();
			// A square screen counts as landscape.
			boolean vertical = (screenSize.getX() < screenSize.getY());
			int slotSize = UIHelper.getIconSize().getX();
			ArrayList<V2d> positions = new ArrayList<>(TOOLBOX_SIZE);
			V2d p;
			for (int i = 0; i < TOOLBOX_SIZE; i++) {
				if (vertical) {
					// Portrait uses two right-aligned rows of three, stepping left by 0.865 slot.
					// With slotSize 64 and a width of 720, slot 0 is at (576, 98) and slot 1 at
					// (521, 98).
					if (i < 3) p = new V2d((int)(screenSize.getX() - slotSize * 2.24 - i * slotSize * 0.865), (int)(slotSize * 1.54));
					else p = new V2d((int)(screenSize.getX() - slotSize * 2.24 - (i - 3) * slotSize * 0.865), (int)(slotSize * 0.65));
				} else {
					// Landscape uses one row anchored to the slots icon. With slotSize 64 the x
					// offsets are 136, 81, 27 and then -26, because the cast truncates toward
					// zero, and the y offset is 1.
					p = V2d.add(slots.getSpriteModel().getPosition(), (int)(slotSize * 2.13 - i * slotSize * 0.85), (int)(slotSize * 0.02));
				}
				positions.add(p);
			}
			display(positions);
		}
	}
}
