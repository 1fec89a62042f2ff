// Stand-in for the game's net.minecraft.network.chat.Component: only what villagerbrain calls.
package net.minecraft.network.chat;

/** A plain text message. */
public final class Component {
	private static final Component EMPTY = new Component("");

	private final String text;

	private Component(String text) {
		this.text = text;
	}

	public static Component literal(String text) {
		return new Component(text);
	}

	public static Component empty() {
		return EMPTY;
	}

	public String getString() {
		return text;
	}

	/**
	 * Gives the bare text; the game's Component prints its structure instead.
	 */
	@Override
	public String toString() {
		return text;
	}
}
