/*
 * Keeps one process-wide set of properties loaded from a file and writes the whole set back on
 * every change. getInstance(path) creates the singleton only once, and later calls ignore their
 * path. initialize must run before getProperty or setProperty, because the shared properties stay
 * null until a file is loaded. The static initialize replaces that shared set on each call and
 * returns the singleton, which is still null if getInstance(path) never ran.
 */
package com.dalmelix.simulation.start;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class GlobalPropertiesManager {
    private final String propertiesFilePath;

    private static GlobalPropertiesManager singleton;

    private static Properties properties;

    private GlobalPropertiesManager(String propertiesFilePath) {
        this.propertiesFilePath = propertiesFilePath;
    }

    public static GlobalPropertiesManager getInstance(String propertiesFilePath) {
        if (singleton == null) {
            singleton = new GlobalPropertiesManager(propertiesFilePath);
        }
        return singleton;
    }

    public static GlobalPropertiesManager getInstance() {
        return singleton;
    }

    /**
     * Reloads from the path given when the singleton was created.
     */
    public GlobalPropertiesManager initialize() throws IOException {
        return initialize(propertiesFilePath);
    }

    public static synchronized GlobalPropertiesManager initialize(String propertiesFilePath) throws IOException {
        properties = new Properties();
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(propertiesFilePath))) {
            properties.load(bis);
        }
        System.out.println("reading property file " + propertiesFilePath + ": " + properties);
        return singleton;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Failures while saving are only printed, and the new value stays set in memory even when the
     * file write fails.
     */
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(propertiesFilePath))) {
            properties.store(bos, "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
