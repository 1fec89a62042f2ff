// Stand-in for Fabric Loader's Mixin global property service: Mixin's shared settings kept in a map.
package net.fabricmc.loader.impl.launch.knot;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public final class KnotGlobalPropertyService implements IGlobalPropertyService {
	private final Map<String, Object> values = new HashMap<>();

	private record Key(String name) implements IPropertyKey {
	}

	@Override
	public IPropertyKey resolveKey(String name) {
		return new Key(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> T getProperty(IPropertyKey key) {
		return (T) values.get(((Key) key).name());
	}

	@Override
	public synchronized void setProperty(IPropertyKey key, Object value) {
		values.put(((Key) key).name(), value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
		Object value = values.get(((Key) key).name());
		return value == null ? defaultValue : (T) value;
	}

	@Override
	public synchronized String getPropertyString(IPropertyKey key, String defaultValue) {
		Object value = values.get(((Key) key).name());
		return value == null ? defaultValue : value.toString();
	}
}
