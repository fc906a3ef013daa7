/*
 * Computes uppercase hex MD5 digests of strings or byte arrays, and builds and checks salted
 * password hashes of the form digest$salt. Every digest is taken with MessageDigest while holding
 * one shared static lock, so hashing calls run one at a time across threads. A salted hash digests
 * password$pepper$salt. The pepper is a fixed value hashed twice when the class loads, and the
 * salt is either random or, during validation, read back from the stored string. Validation splits
 * the stored value, recomputes the hash with the same salt and compares the two full strings.
 */
package com.dalmelix.simulation.core.etc.crypt;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AcxMD5Utilities {

	private static final String HASH_ALGO = "MD5";
	private static final Logger log = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());
	
	/**
	 * All three hashing methods take this lock before any work and release it in an outer finally,
	 * so it is freed even on an early null return or an exception.
	 */
	private static final ReentrantLock lock = new ReentrantLock();

	private static final SecureRandom SALT_RANDOM = new SecureRandom();

	/**
	 * For ASCII text this gives the same bytes as UTF-8, but changing it alters the digests of any
	 * non-ASCII input and breaks validation of hashes stored earlier.
	 */
	private static final String CHARSET_NAME = "ISO-8859-1";
	/**
	 * This must stay declared after lock, log and CHARSET_NAME, because its initializer calls
	 * getMD5DigestAsHex during class loading and that method uses those fields. Because the class
	 * name feeds the pepper, renaming or moving the class changes it and invalidates existing
	 * salted hashes.
	 */
	private static final String PEPPERED_SECRET_KEY = getMD5DigestAsHex(getMD5DigestAsHex("miep$" + AcxMD5Utilities.class.getName()));

	/**
	 * Returns null for null input; otherwise returns two uppercase hex characters per byte.
	 */
	static String toHex(final byte[] b) {
		String res = null;
		if (b != null) {
			final StringBuilder sb = new StringBuilder(b.length * 2);
			for (final byte element : b) {
				// Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
				// zero, e.g. byte 0x0A gives 266, "10a", then "0a".
				sb.append(Integer.toString((element & 0xff) + 0x100, 16)
						.substring(1));
			}
			res = sb.toString().toUpperCase();
		}
		return res;
	}

	static byte[] toByteArray(final String s) {
		// Reads each pair of hex digits as one byte, e.g. "0AFF" gives {0x0A, (byte)0xFF}; an odd
		// trailing character is ignored and non-hex text throws NumberFormatException.
		final byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Integer.parseInt(s.substring(2 * i, 2 * i + 2),
					16) & 0xff);
		}
		return bytes;
	}

	public static String getMD5DigestAsHex(final String aString) {	
		long t0 = System.nanoTime();
		
		lock.lock();
		try {		
			String ret = "";
			// Null or empty input yields null instead of the digest of zero bytes, so callers must
			// handle a null result.
			if (aString == null || aString.length() == 0) {
				return null;
			}
			final byte[] b;
			byte[] md5DigestByteArray = null;
			try {
				b = aString.getBytes(CHARSET_NAME);
			} catch (final UnsupportedEncodingException e) {
				throw new IllegalArgumentException(
						"MD5 enconding failed! Problem: " + e, e);
			}
			try {
				final MessageDigest md5Digest = MessageDigest.getInstance(HASH_ALGO);
				md5Digest.update(b);
				md5DigestByteArray = md5Digest.digest();
				ret = toHex(md5DigestByteArray);
			} catch (final NoSuchAlgorithmException e) {
				throw new RuntimeException("Could not calculate MD5! Problem: {}"
						+ e, e);
			} finally {
				// Runs on both success and failure; on failure ret is still empty in the log.
				log.trace("MD5 of >{}< is >{}< (took {}us)", aString, ret,
						(System.nanoTime() - t0) / 1000L);
			}
			return ret;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Works like the String overload but digests the bytes directly, with no charset step.
	 */
	public static String getMD5DigestAsHex(final byte[] content) {
		long t0 = System.nanoTime();
		
		lock.lock();
		try {
			String ret = "";
			if (content == null || content.length == 0) {
				return null;
			}
			byte[] md5DigestByteArray = null;
			try {
				final MessageDigest md5Digest = MessageDigest.getInstance(HASH_ALGO);
				md5Digest.update(content);
				md5DigestByteArray = md5Digest.digest();
				ret = toHex(md5DigestByteArray);
			} catch (final NoSuchAlgorithmException e) {
				throw new RuntimeException("Could not calculate MD5! Problem: "
						+ e, e);
			} finally {
				log.trace("MD5 is >{}< (took {}us)", ret, (System.nanoTime() - t0) / 1000L);
			}
			return ret;
		} finally {
			lock.unlock();
		}
	}

	public static String getSaltedPasswordHash(final String password) {
		return getSaltedPasswordHash(password, null);
	}
	
	/**
	 * A given salt string is used verbatim, and null draws a fresh one: Long.toHexString gives 1
	 * to 16 hex digits with no leading zeros. The result is digest$salt, e.g. salt "1F" gives 32
	 * hex digits followed by "$1F".
	 */
	private static String getSaltedPasswordHash(final String password, String unHexedSaltHex) {
		
		long t0 = System.nanoTime();
		
		lock.lock();
		try {		
			String ret = "";
	
			if (password == null || password.length() == 0) {
				return null;
			}
			//-- without a given salt, a random one is created
			final String saltHex = unHexedSaltHex == null ? Long.toHexString(SALT_RANDOM.nextLong()).toUpperCase() : unHexedSaltHex;
						
			// -- we have:  	password$pepper$salt
			final String pepperedAndSaltedPassword = password + "$" + PEPPERED_SECRET_KEY + "$" + saltHex;
	
			final byte[] b;
			byte[] md5DigestByteArray = null;
			String md5Hex = "";
			try {
				b = pepperedAndSaltedPassword.getBytes(CHARSET_NAME);
			} catch (final UnsupportedEncodingException e) {
				throw new IllegalArgumentException(
						"MD5 enconding failed! Problem: " + e, e);
			}
			try {
				final MessageDigest md5Digest = MessageDigest.getInstance(HASH_ALGO);
				md5Digest.update(b);
				md5DigestByteArray = md5Digest.digest();
				md5Hex = toHex(md5DigestByteArray);
				// The salt is appended in plain form so that validation can recover it from the
				// second $-separated field.
				ret = md5Hex + "$" + saltHex;
			} catch (final NoSuchAlgorithmException e) {
				throw new RuntimeException("Could not calculate MD5! Problem: {}"
						+ e, e);
			} finally {
				log.trace(
						"Salted Hash is >{}< (took {}us). MD5 is >{}<, Salt is >{}<",
						ret, (System.nanoTime() - t0) / 1000, md5Hex, saltHex);
			}
	
			return ret;
		} finally {
			lock.unlock();
		}		
	}

	public static boolean validateSaltedPasswordHash(final String password,
			final String saltedPasswordHash) {
		
		long t0 = System.nanoTime();
		
		// Any null or empty argument returns false without hashing.
		if (password != null && password.length() != 0 && saltedPasswordHash != null && saltedPasswordHash.length() != 0) {
			final String[] parts = saltedPasswordHash.split("\\$");
			// A value without $ carries no salt and cannot match.
			if (parts.length < 2) {
				return false;
			}
			final String unHexedSalt = parts[1]; //-- second entry by design
			// Only the second field is reused as the salt, so a stored value with extra
			// $-separated fields never equals the recomputed string.
			final String saltedPasswordHashToCompare = getSaltedPasswordHash(password, unHexedSalt); 
			final boolean ret = saltedPasswordHashToCompare != null
					&& MessageDigest.isEqual(saltedPasswordHash.getBytes(StandardCharsets.UTF_8),
							saltedPasswordHashToCompare.getBytes(StandardCharsets.UTF_8));
			log.trace(
					"The saltedPasswordHash for salt >{}< is >{}<. The hash to compare is >{}<. Validation will return: {}. Duration: {}us",
					unHexedSalt, saltedPasswordHashToCompare, saltedPasswordHash, ret, (System.nanoTime() - t0) / 1000);
			return ret;
		}
		return false;
	}

	/**
	 * With an argument it prints that argument's plain MD5; otherwise it prints a salted hash of a
	 * fixed word, which differs on each run because the salt is random.
	 */
	public static void main(final String[] args) {
		if (args.length > 0) {
			System.out.println("MD5 hash of >" + args[0] + "< is >"
					+ getMD5DigestAsHex(args[0]) + "<");
		} else {
			System.out.println("Salted Hash: " + getSaltedPasswordHash("ssi"));
		}
	}
}
