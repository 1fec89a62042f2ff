// Stand-in for the game's net.minecraft.commands.CommandSourceStack: who runs a command (a player or the console) and what it was sent back.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public class CommandSourceStack {
	private final @Nullable ServerPlayer player;
	// Everything sent back, in order, so a run (console or test) can read it.
	public final List<Feedback> feedback = new ArrayList<>();

	// A null player is the server console.
	public CommandSourceStack(@Nullable ServerPlayer player) {
		this.player = player;
	}

	public @Nullable ServerPlayer getPlayer() {
		return player;
	}

	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		// broadcastToOps is ignored here; the game also tells other operators when it is true.
		feedback.add(new Feedback(false, message.get().getString()));
	}

	public void sendFailure(Component message) {
		feedback.add(new Feedback(true, message.getString()));
	}

	public record Feedback(boolean failure, String text) {
	}
}
