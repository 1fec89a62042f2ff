// Stand-in for Fabric Loader's Mixin service bootstrap: names the Knot service to Mixin (found through META-INF/services).
package net.fabricmc.loader.impl.launch.knot;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class MixinServiceKnotBootstrap implements IMixinServiceBootstrap {
	@Override
	public String getName() {
		return "Knot";
	}

	@Override
	public String getServiceClassName() {
		return MixinServiceKnot.class.getName();
	}

	@Override
	public void bootstrap() {
	}
}
