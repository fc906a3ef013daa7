/*
 * Network helpers that check whether a local port can be bound, look up the local host address
 * lazily, and build a cached list of this machine's IPv4 interface addresses. Both cached values
 * are static and are filled on first use under a class-level lock.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Entity;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Static methods for connection handling.
 *
 */
public class ConnectorUtils {
	
	/** the local host address */
	public static InetAddress localhost;
	/**
	 * Volatile so that a list published by the locked initializer is seen in full by readers that
	 * check it without the lock.
	 */
	private static volatile List<InetAddress> availableIp4Addresses;

	/**
	 * is port free
	 * 
	 * @param port
	 * @param entity
	 * @return boolean
	 */
    public static boolean isPortFree(int port, Entity entity) {
        // Binding on the wildcard address and closing at once tests availability. Port 0 binds any
        // free port, so it returns true.
        try (ServerSocket ss = new ServerSocket()) {
        	ss.setReuseAddress(true);
        	ss.bind(new InetSocketAddress(port));
            return true;
        } catch (IOException e) {
            
        } catch (IllegalArgumentException e) {
        	// An out-of-range port lands here, so entity must not be null in that case; a busy
        	// port is an IOException and just yields false.
        	entity.logError("invalid port number", e);
        }
        return false;
    }
    
    private static synchronized void initLocalHost() throws UnknownHostException {
		localhost = InetAddress.getLocalHost();
	}
    
    /**
     * get local host address
     * 
     * @param entity
     * @return {@link InetAddress}
     */
    public static InetAddress getLocalhost(Entity entity) {
    	// The check runs without the lock, so concurrent first calls may each repeat the lookup
    	// and overwrite the field. On failure, null is returned.
    	if(localhost == null) {
			try {
				initLocalHost();
			} catch (UnknownHostException e) {
				entity.logError("getLocalhost: unexpected Exception: " + e, e);  //$NON-NLS-1$
			}
		}
    	return localhost;
    }

    private synchronized static void initAllowedNetworkInterfaces() throws Exception {
    	// Rechecked under the lock so that only the first caller enumerates.
    	if (availableIp4Addresses == null) {
        	// The list is filled locally and assigned once enumerating ends. A failure therefore
        	// leaves an empty or partial list that is kept and never rebuilt.
        	List<InetAddress> addresses = new ArrayList<>();
        	try {
        	Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
        	ArrayList<NetworkInterface> netList = Collections.list(nets);
        	for (NetworkInterface netint : netList) {
        		for (InetAddress inetAdress : Collections.list(netint.getInetAddresses())) {
        			if (inetAdress instanceof Inet4Address) {
        				addresses.add(inetAdress);
        			}
        		}
    		}
        	} finally {
        		availableIp4Addresses = addresses;
        	}
    	}
	}

    public static List<InetAddress> getAvailableIp4InetAddresses() {
    	if (availableIp4Addresses == null) {
    		try {
				initAllowedNetworkInterfaces();
			} catch (Exception e) {
				System.out.println("Failed to initialize allowed networks: " + e);
			}
    	}
    	return availableIp4Addresses;
    }

    public static String[] getAvailableIp4Addresses() {
    	// Each address becomes its textual form; an empty list gives an empty array.
    	List<String> availableIp4 = getAvailableIp4InetAddresses().stream().map(ip4 -> ip4.getHostAddress()).collect(Collectors.toList());
    	return availableIp4.toArray(new String[0]);
	}

}
