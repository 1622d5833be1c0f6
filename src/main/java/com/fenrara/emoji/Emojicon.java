package com.fenrara.emoji;

import java.io.Serializable;

/**
 * One key of the emoji picker: a text emoji, or a drawable (icon, e.g. the delete key).
 */
public class Emojicon implements Serializable {

	private static final long serialVersionUID = 1L;

	private int icon;
	private String emoji;

	public static Emojicon fromResource(int icon, int value) {
		Emojicon e = new Emojicon();
		e.icon = icon;
		return e;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		Emojicon e = new Emojicon();
		e.emoji = new String(Character.toChars(codePoint));
		return e;
	}

	public static Emojicon fromChar(char ch) {
		Emojicon e = new Emojicon();
		e.emoji = Character.toString(ch);
		return e;
	}

	/**
	 * 0 for a text emoji.
	 */
	public int getIcon() {
		return icon;
	}

	public String getEmoji() {
		return emoji;
	}
}
