// Stand-in for Fabric Loader's server launcher: boots Mixin, then runs the game side's main inside the Knot class loader.
package net.fabricmc.loader.impl.launch.knot;

import java.lang.reflect.InvocationTargetException;

public final class KnotServer {
	public static void main(String[] args) throws Throwable {
		KnotClassLoader knot = KnotClassLoader.get();
		MixinServiceKnot.boot();
		Thread.currentThread().setContextClassLoader(knot);
		Class<?> game = Class.forName("net.fabricmc.loader.impl.game.VillageServer", true, knot);
		try {
			game.getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
