// Stand-in for Fabric API's ServerTickEvents: only END_LEVEL_TICK, fired by the server after each level's tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
	public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(listeners -> level -> {
		for (EndLevelTick listener : listeners) {
			listener.onEndTick(level);
		}
	});

	@FunctionalInterface
	public interface EndLevelTick {
		void onEndTick(ServerLevel level);
	}
}
