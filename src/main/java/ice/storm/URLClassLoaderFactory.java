package ice.storm;

import java.net.URL;

/**
 * Makes the class loaders that load code, such as applets, from a list of locations.
 */
public interface URLClassLoaderFactory {

    /**
     * The new loader finds its code at the given urls.
     */
    ClassLoader createURLClassLoader(URL[] urls);
}
