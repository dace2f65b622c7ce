/*
 * Keeps a rolling chat panel of at most linesCount lines. It also takes over as the context's
 * notifications manager: notifications become chat lines, and dialog and string lookups go to the
 * manager it replaced. setScreenSize must run first, because it creates and places the text
 * labels, and addMessage drops every message while no screen size is set. addMessage splits
 * overlong text by recursion and appends each piece to the parallel msgs and colors lists.
 * updateChat then copies the newest entries onto the labels.
 */
package com.solsadex.game;

import com.pelnonor.commons.Gravepack;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.L;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;

import java.util.ArrayList;

/**
 * Acts as both the chat sink and the notifications manager, so the same message list receives
 * player chat and system notifications.
 */
public class OmegaChatManager extends Playable implements ChatManager, NotificationsManager {
	private V2d screenSize;
	private ArrayList<TextLabel> labels = new ArrayList<TextLabel>(2);

	/**
	 * msgs and colors are parallel lists: index k of each describes the same line, and both are
	 * trimmed together so they never exceed linesCount entries.
	 */
	protected ArrayList<String> msgs = new ArrayList<String>(30);
	private ArrayList<Integer> colors = new ArrayList<>(30);

	/**
	 * Also fixes how many labels setScreenSize creates, so it must not change after the
	 * constructor.
	 */
	private int linesCount = 4;
	private boolean smallFont = false;
	private Icon top;
	protected Gravepack gravepack;
	private NotificationsManager parentNotificationsManager;

	public OmegaChatManager(GameContext ctx, Gravepack gravepack, Icon top) {
		super(ctx);
		this.top = top;
		this.gravepack = gravepack;
		// Boolean.valueOf yields true only for the text "true" in any letter case; any other
		// stored value means the normal font.
		this.smallFont = Boolean.valueOf(ctx.getFilesManager().readSetting("small_chat_font", "false"));
		if (smallFont) {
			this.linesCount = 6;
		}
		// The current manager must be read before replacing it. Swapping these two lines would
		// make the parent this object, and the delegating methods below would recurse forever.
		this.parentNotificationsManager = ctx.getNotificationsManager();
		ctx.setNotificationsManager(this);
	}

	@Override
	public void addMessage(String id, String msg, int color) {
		// Messages arriving before setScreenSize are discarded, not queued.
		if (screenSize == null) {
			return;
		}

		// -1 acts as the "use default colour" marker.
		if (color == -1) {
			color = LogicGS.getDefaultFontColor();
		}
		
		L.d(this, "rcv messagefrom " + id + " msg: " + msg);
		String line = msg;
		if (id.length() > 0) {
			line = id + ": " + msg;
		}
		int iconSize = UIHelper.getIconSize().getX();
		int width;
		// Landscape reserves five icon widths and portrait two; e.g. 1280x720 with a 64 px icon
		// gives 1280 - 320 = 960 px of text width.
		if (screenSize.getX() > screenSize.getY()) {
			width = screenSize.getX() - iconSize * 5;
		} else {
			width = screenSize.getX() - iconSize * 2;
		}
		// find the longest prefix of the line that fits into the available width
		int i;
		// Uses the same font size as the labels (iconSize/4 or /2.6) and the same "> " prefix as
		// the stored line. If nothing fits, i ends at line.length() and chopIdx becomes 0.
		for (i = 0; i < line.length(); i++) {
			String submsg = "> " + line.substring(0, line.length() -  i);
			int textWidth = (int) ctx.getGameListener().measureText(submsg, LogicGS.getDefaultFont(), (int)(iconSize / (smallFont ? 4d : 2.6)));
			if (textWidth < width) {
				break;
			}
		}
		int chopIdx = line.length() - i;
		// Too long: split msg in two and recurse, so each half is measured again. The offset
		// subtracts the id and the ": " separator, when present, to map the index in line back
		// into msg; the first half keeps at least one character, and a msg too short to split is
		// added whole.
		int offset = id.length() > 0 ? id.length() + 2 : 0;
		// Example: id "Bob" with a 20-character msg gives a 25-character line; if only 15
		// characters fit, offset is 5 and split is 10, so msg is re-added as two 10-character
		// halves.
		int split = Math.max(1, chopIdx - offset);
		if (line.length() > chopIdx && split < msg.length()) {
			addMessage(id, msg.substring(0, split), color);
			addMessage(id, msg.substring(split), color);
		} else {
			// When full, the oldest line is dropped first, keeping the list size at linesCount.
			if (msgs.size() >= linesCount) {
				msgs.remove(0);
				colors.remove(0); 
			}
			msgs.add("> " + line);
			colors.add(color);			
			updateChat();
		}
	}

	private void updateChat() {
		// The newest message (i = 0) goes to the last label and older ones to lower indices; with
		// fewer messages than lines, the remaining labels keep their old text.
		for (int i = 0; i < linesCount; i++) {
			if (i < msgs.size()) {
				int pos = msgs.size() - i - 1;
				labels.get(linesCount - i - 1).setText(msgs.get(pos), colors.get(pos));
			}
		}
	}

	@Override
	public void setScreenSize(V2d screenSize) {
		this.screenSize = screenSize;
		int iconSize = UIHelper.getIconSize().getX();
		int x = iconSize / 8;
		// Base y is near the screen height. The top icon's requested height then decides whether a
		// full icon or 0.2 of an icon is added; the compound += narrows the double back to int.
		int y = (int) (screenSize.getY() - iconSize * (smallFont ? 0.1 : 0.14));
		if (top.getSpriteModel().getRequestedSize().getY() < iconSize * 1.5) {
			y += iconSize;
		} else {
			y += iconSize * 0.2;
		}
		int vspace = (int) (iconSize / (smallFont ? 3.4 : 2.5));

		// Labels are created only on the first call; later calls, e.g. after a rotation, only
		// reposition the existing labels.
		if (labels.size() == 0) {
			for (int i = 0; i < linesCount; i++) {
				TextInfo ti = new TextInfo("", (int)(iconSize / (smallFont ? 4d : 2.6)), 
						LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont());
				TextLabel textLabel = new TextLabel(ctx, ti, V2d.V0);
				ctx.getLayerManager().getUserLayer().addPlayable(textLabel);
				labels.add(textLabel);
			}
		}
		for (int i = 0; i < linesCount; i++) {
			// Each further label sits vspace lower in y than the one before, so label 0 has the
			// largest y.
			labels.get(i).getSpriteModel().setPosition(new V2d(x, y - i * vspace));
		}
	}

	@Override
	public void showNotification(String message, int duration) {
		// The message is treated as a key and resolved through the parent manager's getString;
		// duration does not affect how long the line stays.
		addMessage("", getString(message), LogicGS.getDefaultFontColor());
	}

	@Override
	public boolean showDialog(String text) {
		return parentNotificationsManager.showDialog(text);
	}

	@Override
	public String getDialogText() {
		return parentNotificationsManager.getDialogText();
	}

	@Override
	public String getString(String text) {
		return parentNotificationsManager.getString(text);
	}
}
