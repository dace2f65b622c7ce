/*
 * Chat overlay that keeps up to four recent lines, each prefixed by the sender id and shown in its
 * colour. The lines are text labels on the chat layer, drawn over a shadow icon on the context
 * layer. addMessage recursively splits a line that is too wide, appends each piece and schedules a
 * tick through the task executor; the tick handler drops the oldest line at most once every 20
 * seconds. Each change rewrites the labels, moves the shadow and offsets the Gravepack past the
 * visible lines. setScreenSize must run before addMessage, because it sets the size used for the
 * width check and creates the labels that updateChat writes to.
 */
package com.solsadex.game;

import com.pelnonor.commons.Gravepack;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class FTChatManager extends Playable implements ChatManager {

	private V2d screenSize;
	private ArrayList<TextLabel> labels = new ArrayList<TextLabel>(3);
	protected ArrayList<String> msgs = new ArrayList<String>(3);
	private ArrayList<Integer> colors = new ArrayList<Integer>(3);
	/**
	 * The maximum number of lines kept, and also the number of labels created. updateChat depends
	 * on this match, since it indexes labels by message position.
	 */
	private int linesCount = 4;
	/**
	 * Time of the last tick-driven removal, used to keep removals at least 20 seconds apart.
	 */
	private long lastRemovedChatTime = System.currentTimeMillis();
	private int margin;
	private Icon shadow;
	protected Gravepack gravepack;

	public FTChatManager(GameContext ctx, Gravepack gravepack) {
		super(ctx);
		this.shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 15), V2d.V0, V2d.V0, false);
		this.gravepack = gravepack;
	}

	@Override
	public void addMessage(String id, String msg, int color) {
		L.d(this, "rcv messagefrom " + id + " msg: " + msg);
		String line = id + ": " + msg;
		// The available width is the screen width less 3.7 icons in landscape, or less 2.7 icons
		// in portrait.
		int iconSize = UIHelper.getIconSize().getX();
		int width = (int) (screenSize.getX() > screenSize.getY() ? screenSize.getX() - iconSize * 3.7
				: screenSize.getX() - iconSize * 2.7);
		int i;
		// Cuts characters from the end until the text measures narrower than width, so i ends as
		// the number of characters cut. If nothing fits, i reaches line.length().
		for (i = 0; i < line.length(); i++) {
			String submsg = line.substring(0, line.length() - i);
			int textWidth = (int) ctx.getGameListener().measureText(submsg, LogicGS.getDefaultFont(), iconSize / 3);
			if (textWidth < width)
				break;
		}
		int chopIdx = line.length() - i;
		// Turns the fitting length of the whole line into a position in msg by subtracting the id
		// and the two-character ": " separator. It is at least 1, so each recursive call gets
		// shorter. Example: id "Bob" and a 30-character line of which 20 fit give 20-3-2 = 15, so
		// msg is split at 15.
		int splitIdx = Math.max(1, chopIdx - id.length() - 2);
		// If msg is not longer than splitIdx, the line is added whole even though it is too wide,
		// rather than split again.
		if (line.length() > chopIdx && msg.length() > splitIdx) {
			addMessage(id, msg.substring(0, splitIdx), color);
			addMessage(id, msg.substring(splitIdx), color);
		} else {
			// Dropping the oldest entry from both lists keeps msgs and colors aligned and at most
			// linesCount long.
			if (msgs.size() == linesCount) {
				msgs.remove(0);
				colors.remove(0);
			}
			msgs.add(line);
			colors.add(color);

			updateChat();
			updateBackground();

			// Every added line schedules its own tick with a delay of 30000.
			ctx.getTaskExecutor().addTask(this, com.solsadex.game.event.Event.TickEvent, 30000);
		}
	}

	private void updateBackground() {
		int iconSize = UIHelper.getIconSize().getX();
		if (msgs.size() > 0) {
			// The containment check keeps the shadow from being added to the layer twice.
			if (!ctx.getLayerManager().getContextLayer().getContainedPlayables().contains(shadow)) {
				ctx.getLayerManager().getContextLayer().addPlayable(shadow);
			}

			// The shadow's y changes by a third of an icon per line, matching the spacing of the
			// labels.
			shadow.setPosition(new V2d((int) (screenSize.getX() / 2 + iconSize * 1.5),
					(int) (screenSize.getY() + iconSize * 0.6 - (iconSize / 3) * (msgs.size()) - margin)));
		} else
			ctx.getLayerManager().getContextLayer().remove(shadow);
		updateGravepack();
	}

	protected void updateGravepack() {
		int iconSize = UIHelper.getIconSize().getX();
		int miniMapWidth = (int) (UIHelper.getIconSize().getX() * 1.5);
		if (msgs.size() > 0) {
			// x is 1.5 icons. y grows by a third of an icon per line, plus a sixth of an icon and
			// the margin. With no lines, y is just the margin.
			gravepack.setPosition(new V2d(miniMapWidth, msgs.size() * iconSize / 3 + iconSize / 6 + margin));
		} else
			gravepack.setPosition(new V2d(miniMapWidth, margin));
	}

	private void updateChat() {
		int i;
		// All labels are blanked first, so labels past the current message count show nothing
		// after a line is removed.
		for (i = 0; i < labels.size(); i++) {
			labels.get(i).setText("");
		}
		for (i = 0; i < msgs.size(); i++) {
			labels.get(i).setText(msgs.get(i), colors.get(i));
		}
	}

	@Override
	public void setScreenSize(V2d screenSize) {
		this.screenSize = screenSize;
		int iconSize = UIHelper.getIconSize().getX();
		int x = (int) (iconSize * 1.6);
		int y = screenSize.getY();
		int vspace = iconSize / 3;
		// The labels are created, and the shadow first added, only on the first call. Later calls
		// only resize and reposition.
		if (labels.size() == 0) {
			ctx.getLayerManager().getContextLayer().addPlayable(shadow);

			for (int i = 0; i < linesCount; i++) {
				TextInfo ti = new TextInfo("", iconSize / 3, -1);
				TextLabel textLabel = new TextLabel(ctx, ti, V2d.V0);
				ctx.getLayerManager().getChatLayer().addPlayable(textLabel);
				labels.add(textLabel);
			}
		}
		// The shadow is 4 pixels wider than the screen and 1.5 icons tall.
		shadow.getSpriteModel().setRequestedSize(new V2d(screenSize.getX() + 4, (int) (iconSize * 1.5)));
		updateBackground();

		for (int i = 0; i < linesCount; i++) {
			// Label i sits i thirds of an icon in from the screen height. Label 0 takes the edge
			// row, and msgs index 0, the oldest line, is drawn there.
			labels.get(i).getSpriteModel().setPosition(new V2d(x, y - i * vspace - margin));
		}

		updateGravepack();
	}

	@Override
	public boolean onEvent(Event event) {
		boolean handled = false;
		// 13: tick event type
		if (event.getEventType() == 13) {
			// Within 20 seconds of the last removal, the tick reschedules itself with a delay of
			// 15000 instead of removing a line. This way, ticks queued by several messages still
			// remove lines one at a time.
			if (System.currentTimeMillis() - lastRemovedChatTime < 20000)
				ctx.getTaskExecutor().addTask(this, com.solsadex.game.event.Event.TickEvent, 15000);
			else {
				if (!msgs.isEmpty()) {
					lastRemovedChatTime = System.currentTimeMillis();
					msgs.remove(0);
					colors.remove(0);
					updateChat();
					updateBackground();
				}
			}
			// The tick is reported as handled even when there was no line to remove.
			handled = true;
		}

		return handled;
	}

	public void setMargin(int margin) {
		this.margin = margin;
		// Re-runs the layout at the current screen size so the new margin takes effect at once.
		setScreenSize(ctx.getLayerManager().getScreenSize());
	}
}
