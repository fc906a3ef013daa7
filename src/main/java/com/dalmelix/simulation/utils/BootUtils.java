package com.dalmelix.simulation.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up helpers.
 */
public class BootUtils {

	private BootUtils() {
	}

	/**
	 * @return the entries of the java.class.path system property as URLs
	 */
	public static URL[] getClasspathUrls() {
		List<URL> urls = new ArrayList<>();
		String classpath = System.getProperty("java.class.path", "");
		for (String entry : classpath.split(File.pathSeparator)) {
			if (entry.isEmpty())
				continue;
			try {
				urls.add(new File(entry).toURI().toURL());
			} catch (MalformedURLException e) {
				// skip entries that cannot be expressed as URL
			}
		}
		return urls.toArray(new URL[0]);
	}
}
