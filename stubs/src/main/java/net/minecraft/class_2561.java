/* Stand-in (not the real game) for Minecraft's Component: a translatable text, put into words through the lang files
 * (assets/<mod id>/lang/en_us.json) of the mods on the class path. See README. */
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class class_2561 {
	private static Map<String, String> language;

	private final String key;

	private class_2561(String key) {
		this.key = key;
	}

	public static class_2561 method_43471(String key) {
		return new class_2561(key);
	}

	public String getKey() {
		return key;
	}

	/** The text in English, or the key where no lang file has it. */
	public String getString() {
		return language().getOrDefault(key, key);
	}

	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			try {
				for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
					String modId = read(modJson).getAsJsonObject().get("id").getAsString();
					for (URL lang : Collections.list(loader.getResources("assets/" + modId + "/lang/en_us.json"))) {
						read(lang).getAsJsonObject().entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return language;
	}

	private static com.google.gson.JsonElement read(URL url) throws IOException {
		try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader);
		}
	}
}
