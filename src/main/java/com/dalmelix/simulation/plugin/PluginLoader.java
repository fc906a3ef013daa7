/*
 * Finds jars in one directory, adds them to the calling thread's context class loader, then
 * collects Plugin providers through ServiceLoader. The order matters: ServiceLoader.load(Class)
 * searches the context class loader, so the jars must be added before it runs. The first addJar on
 * a thread without a PluginClassLoader installs one, built from BootUtils.getClasspathUrls with
 * the old loader as parent. Later jars are appended to that same loader, and other threads keep
 * their own loaders.
 */
package com.dalmelix.simulation.plugin;

import com.dalmelix.simulation.utils.BootUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * This loads all entity extensions. Uses the java service loader to find all service plugins.
 */
public class PluginLoader {

    /**
     * Loads plugins from a path. Note: This dynamically loads the jars to the classpath if not already there.
     *
     * @param path - plugin path
     * @return - list of plugins
     */
    public static List<Plugin> loadPlugins(String path) {

        List<File> jars = getJars(path);

        for (File jar : jars) {
            System.out.println("found plugin " + jar.getAbsolutePath());
            addJar(jar);
        }

        return loadPlugins();
    }

    public static List<Plugin> loadPlugins() {

        List<Plugin> plugins = new ArrayList<>();

        ServiceLoader<Plugin> loader = ServiceLoader.load(Plugin.class);

        // Iterating instantiates each provider; a provider that fails to load throws
        // ServiceConfigurationError, and no list is returned.
        loader.forEach(plugin -> {
            plugins.add(plugin);
        });

        return plugins;
    }

    public static List<File> getJars(String path) {

        File dir = new File(path);
        // This is null when the path is not a directory or cannot be listed, and the result is
        // then an empty list; the file order is not guaranteed.
        File[] files = dir.listFiles();
        List<File> jars = new ArrayList<>();

        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so "p.JAR" is skipped.
                if (file.exists() && file.canRead() && file.getAbsolutePath().endsWith(".jar")) {
                    jars.add(file);
                }
            }
        }

        return jars;
    }

    public static boolean addJar(File dir) {

        try {

            URL[] urls = BootUtils.getClasspathUrls();

            URL udir = dir.toURI().toURL();

            String udirs = udir.toString();

            for (int i = 0; i < urls.length; i++) {
                if (urls[i].toString().equalsIgnoreCase(udirs)) {
                    return false;
                }
            }

            ClassLoader loader = Thread.currentThread().getContextClassLoader();

            if (!(loader instanceof PluginClassLoader)) {
                loader = newPluginClassLoaderInstance(urls, loader);
                Thread.currentThread().setContextClassLoader(loader);
            }

            ((PluginClassLoader) loader).addURL(udir);

            return true;

        } catch (Exception e) {
            System.err.println("addJar: ignore exception: " + e);
            e.printStackTrace();
            return false;
        }
    }

    public static URLClassLoader newPluginClassLoaderInstance(final URL[] urls, final ClassLoader parent) {

        URLClassLoader ucl = AccessController.doPrivileged(new PrivilegedAction<PluginClassLoader>() {

            @Override
            public PluginClassLoader run() {
                return new PluginClassLoader(urls, parent);
            }
        });
        return ucl;
    }

    public static class PluginClassLoader extends URLClassLoader {

        PluginClassLoader(URL[] urls, ClassLoader parent) {
            super(urls, parent);
        }

        /**
         * Overriding keeps addURL protected but declares it in this package, which is what lets
         * addJar call it.
         */
        @Override
        protected void addURL(URL url) {
            super.addURL(url);
        }
    }
}
