package com.dalmelix.simulation.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Static methods for files.
 *
 */
public class FileUtils {
	
	/**
	 * Simple CSV file reader
	 */
	static class CSVReader {

		/**
		 * reload appends to this list, so rows from earlier loads remain.
		 */
		private final List<String[]> result = new ArrayList<String[]>();
		
		/**
		 * Constructor for empty reader.
		 */
		public CSVReader()
		{
		}
		
		/**
		 * Constructor that reads a file using the ';' separator.
		 * 
		 * @param filename of CSV file
		 * 
		 * @throws Exception thrown on error
		 */
		public CSVReader(String filename) throws Exception
		{
			// use default separator
			this();
			reload(filename);
		}
		
		/**
		 * Constructor that reads a file using an explicitly set separator.
		 * 
		 * @param filename of CSV file
		 * @param separator separator string
		 * 
		 * @throws Exception thrown on error
		 */
		public CSVReader(String filename, String separator) throws Exception
		{
			this();
			reload(filename, separator);
		}
		
		/**
		 * Get the number of lines in the CSV file.
		 * 
		 * @return the number of lines in the result array
		 */
		public int count()
		{
			return result.size();
		}

		/**
		 * Reload a CSV file using the ';' separator.
		 * 
		 * @param filename of CSV file
		 * 
		 * @throws Exception thrown on error
		 */
		public void reload(String filename) throws Exception
		{
			reload(filename, ";"); //$NON-NLS-1$
		}
		
		/**
		 * Reload a CSV file using an explicitly set separator.
		 * 
		 * @param filename of CSV file
		 * @param separator separator string
		 * 
		 * @throws Exception thrown on error
		 */
		public void reload(String filename, String separator) throws Exception
		{
			try (BufferedReader in = 
					new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"))) { //$NON-NLS-1$
				String line = null;
				while ((line = in.readLine()) != null) {
					String _line = line.trim();
					// Blank lines and lines starting with "//" are skipped, so row indexes count
					// data lines only.
					if (!_line.isEmpty() && !_line.startsWith("//")) { //$NON-NLS-1$
						// The separator is a regular expression, so characters like "|" or "."
						// need escaping. Trailing empty fields are dropped, and rows can differ in
						// length.
						String[] splitted = _line.split(separator);
						result.add(splitted);
					}
				}
			}
		}
		
		/**
		 * Get value from result array as boolean.
		 * 
		 * @param row index
		 * @param col index
		 * @return boolean value
		 */
		public boolean getBoolean(int row, int col)
		{
			// Anything other than "true", ignoring case, gives false. Out-of-range row or col
			// throws IndexOutOfBoundsException.
			return Boolean.parseBoolean(result.get(row)[col]);
		}
		
		/**
		 * Get value from result array as byte.
		 * 
		 * @param row index
		 * @param col index
		 * @return byte value
		 */
		public byte getByte(int row, int col)
		{
			// Fields are not trimmed, so " 5" throws NumberFormatException here and in the other
			// numeric getters.
			return Byte.parseByte(result.get(row)[col]);
		}
		
		/**
		 * Get value from result array as short.
		 * 
		 * @param row index
		 * @param col index
		 * @return short value
		 */
		public short getShort(int row, int col)
		{
			return Short.parseShort(result.get(row)[col]);
		}
		
		/**
		 * Get value from result array as int.
		 * 
		 * @param row index
		 * @param col index
		 * @return int value
		 */
		public int getInt(int row, int col)
		{
			return Integer.parseInt(result.get(row)[col]);
		}
		
		/**
		 * Get value from result array as long.
		 * 
		 * @param row index
		 * @param col index
		 * @return long value
		 */
		public long getLong(int row, int col)
		{
			return Long.parseLong(result.get(row)[col]);
		}
		
		/**
		 * Get value from result array as float.
		 * 
		 * @param row index
		 * @param col index
		 * @return float value
		 */
		public float getFloat(int row, int col)
		{
			return Float.parseFloat(result.get(row)[col]);
		}
		
		/**
		 * Get value from result array as double.
		 * 
		 * @param row index
		 * @param col index
		 * @return double value
		 */
		public double getDouble(int row, int col)
		{
			return Double.parseDouble(result.get(row)[col]);
		}
		
		/**
		 * Get value from result array as String.
		 * 
		 * @param row index
		 * @param col index
		 * @return String value
		 */
		public String getString(int row, int col)
		{
			return result.get(row)[col];
		}
		
	}

	/**
	 * Read file from back with a limit for number of lines.
	 * 
	 * @param file
	 * @param lines limit
	 * @return {@link List} of lines in the file
	 * @throws Exception
	 */
	public static List<String> reverseReadFile(String file, int lines) throws Exception {
		
		List<String> result = new LinkedList<>();

		// Each window starts at 100 bytes and grows until a line separator is found.
		ReverseFileReader reader = new ReverseFileReader(file, 100);

		for (int i = 0; i < lines; i++) {
			String line = reader.readPreviousLine();
			if (line == null) {
				break;
			}
			// Inserting at the head restores file order, and a LinkedList makes that cheap.
			result.add(0, line);
		}
		reader.close();

		return result;
	}

	static class ReverseFileReader {
		private RandomAccessFile realReader = null;
		private int aproxBytesPerLine = 0;
		/**
		 * End of the not yet returned part of the file. It starts at the file length.
		 */
		private long lastPosition = -1;
		private boolean fileStartReached = false;

		public ReverseFileReader(String file, int aproxBytesPerLine) throws Exception {
			realReader = new RandomAccessFile(file, "r"); //$NON-NLS-1$
			this.aproxBytesPerLine = aproxBytesPerLine;
			lastPosition = realReader.length();
		}

		public String readPreviousLine() throws IOException {
			if (fileStartReached) {
				return null;
			}
			String ret = null;
			boolean abort = false;

			int count = 0; // count loops

			while (!abort) {
				count++;

				// The window grows by aproxBytesPerLine each round (100, 200, ...) and is clamped
				// to the file start.
				int byteReads = aproxBytesPerLine * count;
				// search for line separator between last_position and last_position - byteReads
				while ((lastPosition - byteReads) < 0) {
					// out of file bounds.
					byteReads--;
				}
				realReader.seek(lastPosition - byteReads);
				byte[] buf = new byte[byteReads];
				int read = realReader.read(buf, 0, buf.length);

				// Decoded with the platform default charset. A multi-byte character cut at the
				// window start may be garbled.
				String window = new String(buf, 0, read);

				int position = -1;
				int separatorLength = 1;
				// CRLF is checked first, so a CRLF line does not keep a stray '\r' at its start.
				// The last separator in the window marks where the line begins.
				if (window.indexOf("\r\n") != -1) { //$NON-NLS-1$
					position = window.lastIndexOf("\r\n") + 2; //$NON-NLS-1$
					separatorLength = 2;
					abort = true;
				} else if (window.indexOf("\n") != -1) { //$NON-NLS-1$
					position = window.lastIndexOf("\n") + 1; //$NON-NLS-1$
					abort = true;
				} else if (lastPosition - read <= 0) {
					// out of file and no new line
					ret = window;
					abort = true;
					fileStartReached = true;
				}

				if (abort && position != -1) {
					// lastPosition moves onto the separator, so the next read excludes it. For
					// example, window start 150 and '\n' at index 59 give position 60 and
					// lastPosition 250 - 41 = 209.
					lastPosition -= (byteReads - position + separatorLength);
					// A file ending in a line separator yields an empty string on the first call.
					ret = window.substring(position);
				}
			}

			return ret;
		}

		public void close() throws IOException {
			realReader.close();
		}

	}

	public static final void clearFile(String file) throws Exception {
		try (FileOutputStream writer = new FileOutputStream(file)) {
			// Truncates the file to zero length.
			writer.write(new String().getBytes());
		}
	}

	/**
	 * Searches a directory hierarchy for all files with having a given postfix
	 * 
	 * @param start   the start directory
	 * @param postfix the file name(s) to match
	 * @return a list of found files
	 */
	public static final List<File> searchForFiles(File start, String postfix) {
		List<File> result = new ArrayList<>();
		List<File> toVisit = new ArrayList<>();
		toVisit.add(start);
		while (!toVisit.isEmpty()) {
			// Taking from the front makes the walk breadth-first. Directories are never returned,
			// even if their name matches.
			File next = toVisit.remove(0);
			// The match is against the end of the absolute path, so a postfix such as ".java"
			// works and may include directory parts.
			if (!next.isDirectory() && next.getAbsolutePath().endsWith(postfix)) {
				result.add(next);
			}
			if (next.isDirectory()) {
				File[] listFiles = next.listFiles();
				// listFiles gives null for unreadable directories, which are then skipped.
				if (listFiles != null) {
					for (File other : listFiles) {
						toVisit.add(other);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Counts the number of lines in a file
	 * 
	 * @param file the file to check
	 * @return the number of lines (&gt;=0)
	 */
	public static final int countLines(File file) throws Exception {
		int counter = 0;
		// Read with the default charset. A last line without a trailing newline still counts, and
		// an empty file gives 0.
		try (FileReader reader = new FileReader(file); BufferedReader data = new BufferedReader(reader)) {
			while (data.readLine() != null) {
				counter++;
			}
		}
		return counter;
	}
	
	/**
	 * 
	 * Counts the lines in all files of a directory hierarchy having the given
	 * postfix
	 * 
	 * @param start the start directory
	 * @param ext   the file name(s) to match
	 * @throws Exception
	 * @see #countLines(File)
	 */
	public static final int countAllLines(File start, String ext) throws Exception {
		List<File> all = searchForFiles(start, ext);
		int total = 0;
		for (File file : all) {
			int lines = countLines(file);
			total += lines;
		}
		return total;
	}
	
	/**
	 * 
	 * Counts the lines in all files of a directory hierarchy having the given
	 * postfix
	 * 
	 * @param start the start directory
	 * @param ext   the file name(s) to match
	 * @throws Exception
	 * @see #countLines(File)
	 * @see #countAllLines(File, String)
	 */
	public static final int countAllLines(String start, String ext) throws Exception {
		return countAllLines(new File(start), ext);
	}
	
	/**
	 * Adds a domain string to a config file name.
	 * 
	 * @param filename original file name
	 * @param domain domain name
	 * @return filename with domain postfix
	 */
	public static final String domainFilename(String filename, String domain) {
		// Every ".json" is replaced, not only the ending: "cfg.json" with domain "test" gives
		// "cfg.test.json". A name without ".json" is returned unchanged.
		return filename.replace(".json", "." + domain + ".json"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Generate the name of the history file.
	 * 
	 * @param filename of file that shall be used as source
	 * @param domain domain that was added
	 * @return history file name
	 */
	public static final String historyFilename(String filename, String domain) {
		// "cfg.json" with domain "test" gives "cfg.test.txt".
		return filename.replace(".json", "." + domain + ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Generate the name of the temporary file.
	 * 
	 * @param filename of file that shall be used as source
	 * @return temporary file name
	 */
	public static final String tmpFilename(String filename) {
		return filename + ".tmp"; //$NON-NLS-1$
	}

}
