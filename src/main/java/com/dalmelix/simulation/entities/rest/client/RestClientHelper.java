/*
 * Builds RESTEasy JAX-RS clients backed by an Apache HttpClient engine, and supplies the Jackson
 * ObjectMapper used for their JSON. getRestClient asks createEngineWithAuth for an engine, which
 * combines timeouts from system properties, a credentials provider, the static cookie store and a
 * pooled connection manager from getHttpClientConnectionManager. isSecureHttp decides whether TLS
 * setup and the basic-auth header filter are added; it rereads a boolean system property on each
 * call. When TLS is on, getSslContext supplies the TLS context. The ObjectMapper is created lazily
 * once and shared through a volatile static field.
 */
package com.dalmelix.simulation.entities.rest.client;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.DatatypeConverter;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.jboss.resteasy.client.jaxrs.ClientHttpEngine;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClientHelper {
	public static final ThreadLocal<String> activeRestCallDescription = new ThreadLocal<>();
	/**
	 * One cookie store is shared by every HTTP client built in createEngineWithAuth, so cookies
	 * set on a response to one client are sent by all of them.
	 */
	public static final BasicCookieStore cookieStore = new BasicCookieStore();
	private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	// rest client timeouts and security config
	public static final String PROP_REST_READ_TIMEOUT		  	= "com.obtedor.wms.rest.read.timeout";
	public static final String PROP_REST_CONNECT_TIMEOUT	  	= "com.obtedor.wms.rest.connect.timeout";
	/**
	 * Defaults to 600000 ms when unset, and it is added to the read timeout rather than replacing
	 * it.
	 */
	public static final String PROP_REST_REVERSE_PROXY_TIMEOUT = "com.obtedor.rest.proxy.gateway.timeout";
	
	/**
	 * Read with Boolean.getBoolean, so only the value "true" (case ignored) turns on TLS setup and
	 * basic auth.
	 */
	private static final String SECURITY_ENABLED_HTTP  = "com.obtedor.security.enabled.http";
	
	/**
	 * getRestObjectMapper and getRestClient both set these to "*".
	 */
	private static final String BASE_TYPE_PROP = "resteasy.jackson.deserialization.whitelist.allowIfBaseType.prefix";
	private static final String SUB_TYPE_PROP  = "resteasy.jackson.deserialization.whitelist.allowIfSubType.prefix";
    
	
	/**
	 * Assigned only inside the synchronized block of getRestObjectMapper; volatile, so another
	 * thread that sees a non-null reference also sees the fully configured mapper.
	 */
	static volatile ObjectMapper restObjectMapper = null;
	
	/*
	 * adds a basic authentication header to each client request
	 */
	public static class BasicAuthenticator implements ClientRequestFilter {
		
		private static final String HTTP_HEADER_AUTHORIZATION = "Authorization";
		
		private final String user;
		private final String password;
		
	    /**
	     * Colons in the user name become '|', so the first colon of the token is the only
	     * separator: user "a:b" with password "p" gives the token "a|b:p". The password is kept
	     * unchanged.
	     */
	    public BasicAuthenticator(String user, String password) {
	    	// ':' separates user and password in the token
	       this.user     = !user.contains(":") ? user : user.replaceAll(":", "|");
	       this.password = password;
	    }
	    
	    @Override
	    public void filter(ClientRequestContext requestContext) {
	       // MultivaluedMap.add appends, so an Authorization value already on the request is kept
	       // and this one is added after it.
	       MultivaluedMap<String, Object> headers = requestContext.getHeaders();
	       String basicAuthentication = getBasicAuthentication();
	       headers.add(HTTP_HEADER_AUTHORIZATION, basicAuthentication);
	       // does - for security reasons - not show password in the log.
	       log.debug("Processing Client Request - adding header: " + HTTP_HEADER_AUTHORIZATION);
	    }

	    private String getBasicAuthentication() {
	        // The token is encoded as UTF-8 bytes and then Base64; for example, user "u" and
	        // password "p" give "Basic dTpw".
	        String token = this.user + ":" + this.password;
	        try {
	            return "Basic " + DatatypeConverter.printBase64Binary(token.getBytes("UTF-8"));
	        } catch (UnsupportedEncodingException ex) {
	            // Every Java platform must support UTF-8, so this branch only wraps the checked
	            // exception.
	            throw new IllegalStateException("Cannot encode with UTF-8", ex);
	        }
	    }
	}

	/**
	 * Thread-safe singleton
	 */
	public static ObjectMapper getRestObjectMapper(){
		// allow JAX-RS to process jackson mapped types for any class..
		System.setProperty(BASE_TYPE_PROP, "*");
		System.setProperty(SUB_TYPE_PROP,  "*");
				
		// Double-checked locking: the outer check skips the lock once the mapper exists, and the
		// inner check stops two threads that both saw null from building two mappers.
		if ( restObjectMapper == null ) {
			// initiate
			synchronized ( RestClientHelper.class ) {
				if ( restObjectMapper == null ) {
					restObjectMapper = configureRestJsonObjectMapper(new ObjectMapper());
					log.info("*** Configure ACX Jackson configuration for RESTEASY Client...");
				}
			}
		}
		return restObjectMapper;
	}


	/**
	 * Changes the given mapper in place and returns the same instance. Only fields of any
	 * visibility are serialized and read; getters, setters and creators are ignored.
	 */
	public static ObjectMapper configureRestJsonObjectMapper( ObjectMapper mapper ) {
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		
		// Type ids are accepted only when the base type or the subtype matches a fixed
		// package-name prefix; other polymorphic types are rejected on reading.
		PolymorphicTypeValidator obtedorTypeValidator = BasicPolymorphicTypeValidator.builder()
      	      .allowIfBaseType(Pattern.compile("com\\.wamas\\..*"))
      	      .allowIfSubType(Pattern.compile("com\\.wamas\\..*"))
      	      .build();
		
		mapper.activateDefaultTyping(obtedorTypeValidator, ObjectMapper.DefaultTyping.NON_FINAL);
		// Values declared as Object carry their concrete class in an "@class" property, which the
		// same validator checks.
		mapper.activateDefaultTypingAsProperty(obtedorTypeValidator, ObjectMapper.DefaultTyping.JAVA_LANG_OBJECT, "@class");	
		// Objects with no serializable fields are written as {} instead of raising an error, and
		// unknown JSON properties are skipped on reading.
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		// Dates are formatted in the JVM's default time zone as of this call; JavaTimeModule adds
		// support for java.time types.
		mapper.setTimeZone(Calendar.getInstance().getTimeZone());
		mapper.registerModule(new JavaTimeModule());
		return mapper;
	}

	
	/**
	 * This method defines the mandatory rest client parameters such as the http engine and basic authentication
	 */
	public static ResteasyClient getRestClient() {
		// allow JAX-RS to process jackson mapped types for any class..
		System.setProperty(BASE_TYPE_PROP, "*");
		System.setProperty(SUB_TYPE_PROP,  "*");
		// These credentials go into the engine's credentials provider, which HttpClient uses when
		// a server asks for authentication. The filter registered below sends its header on every
		// request, but only in secure mode.
		Credentials credentials = new UsernamePasswordCredentials("<user>", "<password>");
		try {
			// The cast requires the JAX-RS implementation on the classpath to be RESTEasy;
			// otherwise it throws ClassCastException.
			ResteasyClientBuilder clientBuilder = (ResteasyClientBuilder)ClientBuilder.newBuilder();
			clientBuilder.httpEngine(createEngineWithAuth(credentials));
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			if ( isSecureHttp() ) {
				log.debug("Register Basic Authentication Filter.");
				clientBuilder.register(new BasicAuthenticator("<user>", "<password>"));
			}
			return clientBuilder.build();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			// If the TLS algorithm is missing or initialization fails, the method logs the error
			// and returns null instead of throwing, so callers must check the result.
			log.error("Exception occured during setting up client", e);
			return null;
		}
	}
	
	/**
	 * A null credentials argument leaves the credentials provider empty. Redirects are enabled and
	 * go through RedirectStrategy.
	 */
	public static ClientHttpEngine createEngineWithAuth(final Credentials credentials) {

	        RequestConfig.Builder requestBuilder = RequestConfig.custom();
	        requestBuilder.setRedirectsEnabled(true);
	        Integer readTimeout = Integer.getInteger( PROP_REST_READ_TIMEOUT );
	        Integer connectTimeout = Integer.getInteger( PROP_REST_CONNECT_TIMEOUT );
	        // Without the property, the connect timeout keeps RequestConfig's default.
	        if ( connectTimeout != null ) {
	           requestBuilder.setConnectTimeout( connectTimeout );
	        }
	        // The socket timeout is the gateway timeout plus the read timeout when one is set. A
	        // read timeout of 30000 with no gateway property gives 630000 ms; with no read timeout
	        // it stays 600000 ms.
	        Integer gatewayTimeout = Integer.getInteger( PROP_REST_REVERSE_PROXY_TIMEOUT, 600000 );

	        // set a safety limit of 10 min anyway, if the reverse proxy does not time out...
	        requestBuilder.setSocketTimeout( gatewayTimeout);

	        if ( readTimeout != null ) {
	           requestBuilder.setSocketTimeout( readTimeout + gatewayTimeout );
	        }

	        BasicCredentialsProvider credProvider = new BasicCredentialsProvider();
	        if (credentials != null) {
	            credProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), credentials);
	        }


	        // When TLS is off, sslContext stays null, so the connection manager receives an empty
	        // Optional and builds a plain pool.
	        SSLContext sslContext = null;
	        if ( isSecureHttp() ) {
	           sslContext = getSslContext();
	        }
	        
	        // Because the connection manager is not shared, closing this client also shuts down
	        // its pool. Each engine gets its own pool, but all engines use the static cookie
	        // store.
	        HttpClientBuilder closeableHttpClientBuilder = HttpClients.custom()
	           .setConnectionManager(getHttpClientConnectionManager(Optional.ofNullable(sslContext)))
	           .setConnectionManagerShared(false)
	           .setDefaultCookieStore(cookieStore)
	           .setDefaultCredentialsProvider(credProvider)
	           .setDefaultRequestConfig(requestBuilder.build())
	           .setRedirectStrategy(new RedirectStrategy());

	        if (isSecureHttp()) {
	        	closeableHttpClientBuilder = closeableHttpClientBuilder
	                .setSSLContext(sslContext)
	                .setSSLHostnameVerifier(buildHostnameVerifier());
	        }
	        
	        CloseableHttpClient httpClient = closeableHttpClientBuilder
	           .build();
	        // RESTEasy executes the client's requests through this engine wrapper.
	        return new HttpClientEngineWithRedirect(httpClient);
	     }

	  /**
	   * In secure mode, https uses the given context, or a new one from getSslContext when the
	   * Optional is empty, together with the default hostname verifier; http stays plain.
	   * Otherwise the pool uses HttpClient's default scheme registry.
	   */
	  public static HttpClientConnectionManager getHttpClientConnectionManager(Optional<SSLContext> sslCtx) {
	        PoolingHttpClientConnectionManager cm = null;

	        if (isSecureHttp()) {
	            SSLContext ctx;
	            if (sslCtx.isPresent()) {
	                ctx = sslCtx.get();
	            } else {
	                ctx = getSslContext();
	            }
	            Registry<ConnectionSocketFactory> registry = RegistryBuilder
	                .<ConnectionSocketFactory>create()
	                .register("http", PlainConnectionSocketFactory.getSocketFactory())
	                .register("https", new SSLConnectionSocketFactory(ctx, buildHostnameVerifier()))
	                .build();
	            cm = new PoolingHttpClientConnectionManager(registry);
	        } else {
	            cm = new PoolingHttpClientConnectionManager();
	        }
	        // The pool allows up to 1000 connections in total and 300 per route, so one target
	        // host and port can hold at most 300 at once.
	        int maxTotal = 1000;
	        int maxPerRoute = 300;
	        cm.setMaxTotal(maxTotal);
	        cm.setDefaultMaxPerRoute(maxPerRoute);
	        return cm;
	    }

	  /**
	   * HttpClient's default verifier checks the names in the server certificate against the
	   * requested host.
	   */
	  public static HostnameVerifier buildHostnameVerifier() {
	        return SSLConnectionSocketFactory.getDefaultHostnameVerifier();
	    }

	  public static boolean isSecureHttp() {
	        return Boolean.getBoolean(SECURITY_ENABLED_HTTP);
	    }

	  public static SSLContext getSslContext() {
	        SSLContext ctx = null;
	        // avoid dependency on core-ca!
	        try {
	            // The class is loaded by reflection and initSslContext is invoked as a static
	            // method (null target). Any failure, including the class being absent, falls
	            // through to the plain TLS context below.
	            Class c = Class.forName("com.obtedor.core.ca.core.ObtedorSecurityContext");
	            Method m = c.getDeclaredMethod("initSslContext");
	            ctx = (SSLContext)m.invoke(null);
	        } catch (Exception e) {
	            log.warn("could not execute ObtedorSecurityContext.initSslContext(): " + e, e);
	            try {
	                // This fallback context uses the JVM's default key and trust managers; if it
	                // fails too, the method returns null.
	                ctx = SSLContext.getInstance("TLS");
	                ctx.init(null, null, new SecureRandom());
	            } catch (Exception e1) {
	                log.error("could not instanciate a TLS SSLContext: " + e1, e1);
	            }
	        }
	        return ctx;
	    }
}
