/* Part of the stand-in host (not the real Fabric Loader): the game's class loader. What its roots (the stand-in game
 * and the mods) hold it defines itself, child-first, after the Mixin transformer has seen the bytes; the JDK, Mixin,
 * ASM and the launcher come from the parent, and so do the libraries. See README. */
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends URLClassLoader {
	private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.", "standin.launch."};

	static {
		registerAsParallelCapable();
	}

	IMixinTransformer transformer;

	GameClassLoader(URL[] roots, ClassLoader parent) {
		super(roots, parent);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (String prefix : PARENT_FIRST) {
			if (name.startsWith(prefix)) {
				return super.loadClass(name, resolve);
			}
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				URL own = findResource(name.replace('.', '/') + ".class");
				if (own == null) {
					try {
						return getParent().loadClass(name);
					} catch (ClassNotFoundException notInParent) {
						// perhaps a class that Mixin generates
					}
				}
				byte[] bytes = transformer.transformClassBytes(name, name, own == null ? null : read(own));
				if (bytes == null) {
					throw new ClassNotFoundException(name);
				}
				loaded = defineClass(name, bytes, 0, bytes.length);
			}
			if (resolve) {
				resolveClass(loaded);
			}
			return loaded;
		}
	}

	@Override
	public URL getResource(String name) {
		URL own = findResource(name);
		return own != null ? own : super.getResource(name);
	}

	private static byte[] read(URL url) {
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
