/*
 * Text helpers for display: compact number labels, and wrapping that follows the stored language
 * setting.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.solsadex.game.util.TextUtil;

import java.util.Locale;

public class LogicHelper {

	/**
	 * Only values over 10000 are shortened, truncating to whole thousands: 15999 gives "15k",
	 * while 10000 stays "10000".
	 */
	public static String roundValue(long value) {
		return value > 10000 ? String.valueOf(value / 1000) + "k" : String.valueOf(value);
	}

	/**
	 * Literal backslash-n sequences become line breaks, and each line is wrapped on its own. For
	 * ja, zh and ko the width is halved, so 40 becomes 20.
	 */
	public static String wrapText(GameContext ctx, int length, String text) {
		if (text.contains("\\n")) {
			String lines[] = text.replace("\\n", "\n").split("\n");
			String s = "";
			for (int i = 0; i < lines.length; i++) {
				String line = wrapText(ctx, length, lines[i]);
				s += line;
				if (i != lines.length - 1) s += "\n";
			}
			return s;
		} else {
			final String lang = ctx.getFilesManager().readSetting("language", "");
			final Locale locale = LogicGS.getLocale(lang);
			final boolean wideChar = LogicGS.wideCharacters(lang);
			return TextUtil.wrapText(text, wideChar ? (int)(length * 1.0 / 2) : length, locale);
		}
	}
}
