// Stand-in for Fabric Loader's mod metadata: what the launcher reads from each fabric.mod.json on the class path.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record ModJson(String id, Map<String, List<String>> entrypoints, List<String> mixins) {
	public static List<ModJson> findAll(ClassLoader loader) {
		List<ModJson> mods = new ArrayList<>();
		try {
			for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					mods.add(parse(JsonParser.parseReader(reader).getAsJsonObject()));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return mods;
	}

	private static ModJson parse(JsonObject json) {
		Map<String, List<String>> entrypoints = new LinkedHashMap<>();
		if (json.has("entrypoints")) {
			for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
				entrypoints.put(e.getKey(), strings(e.getValue().getAsJsonArray()));
			}
		}
		List<String> mixins = json.has("mixins") ? strings(json.getAsJsonArray("mixins")) : List.of();
		return new ModJson(json.get("id").getAsString(), entrypoints, mixins);
	}

	private static List<String> strings(JsonArray array) {
		List<String> out = new ArrayList<>();
		for (JsonElement e : array) {
			// Each element must be a JSON string here; Fabric Loader also reads object entries,
			// such as an entrypoint given by adapter and value, which this stub cannot.
			out.add(e.getAsString());
		}
		return out;
	}
}
