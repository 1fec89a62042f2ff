// Stand-in for Fabric Loader's Knot class loader: defines the game's, the mods' and the other class-path classes itself
// (child-first), handing game and mod classes to the real Mixin transformer. Usable as -Djava.system.class.loader.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KnotClassLoader extends ClassLoader {
	static {
		registerAsParallelCapable();
	}

	// The JDK, Mixin with its ASM and shaded Guava, Gson, and this launcher stay with the parent, shared by both sides.
	private static final String[] PARENT_FIRST = {
			"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.",
			"net.fabricmc.loader.impl.launch."
	};
	// Only these go through Mixin: the game (its targets) and the mods (so a mixin class loaded directly is refused).
	private static final String[] WOVEN = {"net.minecraft.", "de.eltaza."};
	private static KnotClassLoader instance;

	private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();

	public KnotClassLoader(ClassLoader parent) {
		super("knot", parent);
		synchronized (KnotClassLoader.class) {
			if (instance == null) {
				instance = this;
			}
		}
	}

	// The system class loader when the JVM was started with it, else one made over the loader of this launcher.
	public static KnotClassLoader get() {
		synchronized (KnotClassLoader.class) {
			if (instance == null && !(ClassLoader.getSystemClassLoader() instanceof KnotClassLoader)) {
				new KnotClassLoader(KnotClassLoader.class.getClassLoader());
			}
			return instance;
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (startsWithAny(name, PARENT_FIRST)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				String path = name.replace('.', '/') + ".class";
				URL url = getParent().getResource(path);
				// Classes of the JDK's modules (jrt:) and anything the class path lacks go to the parent.
				if (url == null || url.getProtocol().equals("jrt")) {
					return super.loadClass(name, resolve);
				}
				byte[] bytes = read(url);
				if (startsWithAny(name, WOVEN)) {
					byte[] woven = MixinServiceKnot.transform(name, bytes);
					if (!Arrays.equals(woven, bytes)) {
						System.out.println("[Knot] Mixin wove " + name);
					}
					bytes = woven;
				}
				c = defineClass(name, bytes, 0, bytes.length, domain(url, path));
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	// Raw class bytes as they are on the class path, for Mixin's class-node reader.
	public byte[] readClassBytes(String name) throws IOException {
		URL url = getParent().getResource(name.replace('.', '/') + ".class");
		return url == null ? null : read(url);
	}

	private static byte[] read(URL url) {
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + url, e);
		}
	}

	private ProtectionDomain domain(URL url, String path) {
		String s = url.toString();
		String base = s.startsWith("jar:") ? s.substring(4, s.indexOf("!/")) : s.substring(0, s.length() - path.length());
		return domains.computeIfAbsent(base, b -> {
			try {
				return new ProtectionDomain(new CodeSource(URI.create(b).toURL(), (Certificate[]) null), null, this, null);
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static boolean startsWithAny(String name, String[] prefixes) {
		for (String prefix : prefixes) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
