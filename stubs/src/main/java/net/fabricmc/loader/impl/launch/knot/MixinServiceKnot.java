// Stand-in for Fabric Loader's Mixin service: gives the real Mixin library the class bytes and resources of the
// Knot class path, keeps the transformer Mixin offers, and boots Mixin into its DEFAULT phase.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinServiceKnot extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
	private static IMixinTransformerFactory transformerFactory;
	private static IMixinTransformer transformer;
	private static boolean starting;

	// Boots Mixin once: the service, every mod's mixin configs, then the INIT and DEFAULT phases, then the transformer.
	public static synchronized void boot() {
		if (transformer != null) {
			return;
		}
		if (starting) {
			throw new IllegalStateException("a woven class was asked for while Mixin was starting");
		}
		starting = true;
		MixinBootstrap.init();
		// The stand-in runs a dedicated server (the client entry point only registers client-side pieces).
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
		for (ModJson mod : ModJson.findAll(KnotClassLoader.get())) {
			for (String config : mod.mixins()) {
				Mixins.addConfiguration(config);
			}
		}
		try {
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
		}
		if (transformerFactory == null) {
			throw new IllegalStateException("Mixin offered no transformer factory");
		}
		transformer = transformerFactory.createTransformer();
		starting = false;
	}

	static byte[] transform(String name, byte[] bytes) {
		boot();
		return transformer.transformClassBytes(name, name, bytes);
	}

	@Override
	public void offer(IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory factory) {
			transformerFactory = factory;
		}
		super.offer(internal);
	}

	@Override
	public String getName() {
		return "Knot (villagerbrain stand-in)";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public IClassProvider getClassProvider() {
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	@Override
	public IClassTracker getClassTracker() {
		return null;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents() {
		// No platform agents here, whereas Fabric's service names Mixin's default platform agent.
		return List.of();
	}

	@Override
	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return KnotClassLoader.get().getResourceAsStream(name);
	}

	@Override
	protected ILogger createLogger(String name) {
		return new LoggerAdapterConsole(name);
	}

	@Override
	@Deprecated
	public URL[] getClassPath() {
		return new URL[0];
	}

	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, KnotClassLoader.get());
	}

	@Override
	public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, KnotClassLoader.get());
	}

	@Override
	public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, MixinServiceKnot.class.getClassLoader());
	}

	@Override
	public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, 0);
	}

	// The bytes as they are on the class path; no other transformers run here.
	@Override
	public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
		byte[] bytes = KnotClassLoader.get().readClassBytes(name.replace('/', '.'));
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, readerFlags);
		return node;
	}
}
