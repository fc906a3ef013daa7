/*
 * Connects a simulation entity to a JMS message broker and lets it send and receive text and
 * object messages. The connection settings are fields that onAttributesChanged copies into the
 * "Connector" property sheet and onPropertiesChanged reads back. Entering runtime mode calls
 * connect, which opens a connection, a session and a queue or topic destination, and registers
 * this entity as listener when receiving is on. Leaving runtime mode calls diconnect. Each send
 * creates a short-lived producer on the shared session. Incoming messages are split by type into
 * two empty hooks that subclasses override.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ConnectorJMSRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.sun.messaging.ConnectionFactory;

import java.awt.Color;
import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.swing.JFrame;

public class ConnectorJMS extends Entity implements MessageListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Persisted settings. The defaults aim at port 7676 on localhost, and the empty user and
	 * password mean an anonymous connection.
	 */
	protected String host = "localhost";
	protected int port = 7676;
	protected String user = "";
	protected String password = "";
	protected boolean queue = false;
	protected boolean sending = true;
	protected boolean receiving = true;
	protected boolean persistent = false;
	protected String destination = "test";
	
	/**
	 * Transient runtime handles, so they are not serialized with the entity. connect fills them;
	 * diconnect clears session and connection but leaves dest as it was.
	 */
	protected transient Connection connection;
	protected transient Session session;
	protected transient Destination dest;
	/**
	 * getBackgroundColor reads this flag together with session to tell "not started" from "started
	 * but failed".
	 */
	protected transient boolean connectionsStarted = false;
	
	@Override
	public String getCategory() {
		return "Connector";
	}
	
	@Override
	public void onAttributesChanged() {
		// Property names written here must match those read in onPropertiesChanged, or edits made
		// in the sheet will not reach the fields.
		super.onAttributesChanged();
		setStringProperty("host", host, "Connector");
		setIntegerProperty("port", port, "Connector");
		setStringProperty("user", user, "Connector");
		setStringProperty("password", password, "Connector");
		setBooleanProperty("queue", queue, "Connector");
		setBooleanProperty("sending", sending, "Connector");
		setBooleanProperty("receiving", receiving, "Connector");
		setBooleanProperty("persistent", persistent, "Connector");
		setStringProperty("destination", destination, "Connector");
	}	
	
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		host = getStringProperty("host");
		port = getIntegerProperty("port");
		user = getStringProperty("user");
		password = getStringProperty("password");
		queue = getBooleanProperty("queue");
		sending = getBooleanProperty("sending");
		receiving = getBooleanProperty("receiving");
		persistent = getBooleanProperty("persistent");
		destination = getStringProperty("destination");
	}		
	
	@Override
	public void onEnterRuntimeMode() {
		connect();
	}
	
	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		diconnect();
	}
	
	public void connect() {
		try {
			// The flag is set before any step that can throw. After a failed connect it is
			// therefore true while session may still be null, and the entity is drawn in the error
			// color.
			connectionsStarted = true;
			
			ConnectionFactory factory = new ConnectionFactory();
			// The broker address is "host:port", for example "localhost:7676" with the defaults.
			factory.setProperty("imqAddressList", host + ":" + port);
			// Credentials are passed only when at least one of user or password is non-empty. A
			// null user throws here, and the catch below logs it.
			if (user.isEmpty() && password.isEmpty())
				connection = factory.createConnection();
			else
				connection = factory.createConnection(user, password);
			connection.start();
			
			// The session is non-transacted with auto-acknowledge, so each received message is
			// acknowledged when onMessage returns.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		
			dest = null;
			// The same destination name becomes a point-to-point queue or a publish/subscribe
			// topic, depending on the queue flag.
			if (queue)
				dest = session.createQueue(destination);
			else
				dest = session.createTopic(destination);
			
			// A consumer is created only when receiving is on. Its reference is not kept, so it
			// ends when the session is closed.
			if (receiving) {
				MessageConsumer comsumer = session.createConsumer(dest);
				comsumer.setMessageListener(this);
			}
		}
		catch (Exception e) {
			// Failures are logged, not rethrown. Whatever was assigned before the failing step
			// stays assigned.
			core.logError(this, "unable to connect: " + e.toString(), e);
		}
	}
	
	public void diconnect() {
		try {
			connectionsStarted = false;
			
			// The session is closed before its connection, and each reference is nulled, so a
			// second call does nothing.
			if (session != null) {
				session.close();
				session = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}
		}
		catch (Exception e) {
			core.logError(this, "unable to diconnect: " + e.toString(), e);
		}
	}
	
	public void sendTextMessage(String message) {
		// The persistent flag picks the delivery mode for both one-argument send methods.
		sendTextMessage(message, persistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
	}
	
	public void sendObjectMessage(Serializable obj) {
		sendObjectMessage(obj, persistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
	}
	
	public void sendTextMessage(String message, int mode) {
		// With sending off, the method logs and returns without touching the session.
		if (!sending) {
			core.logError(this, "unable to send text message: not a procuder");
			return;
		}
		
		try {
			// A new producer is made per message. If connect failed, session is null, and the
			// resulting exception is caught and logged below.
			MessageProducer producer = session.createProducer(dest);
			producer.setDeliveryMode(mode);
			
			TextMessage msg = session.createTextMessage();
			msg.setText(message);
			
			core.logInfo(this, "send text message: " + message);
			
			producer.send(msg);
			producer.close();
		}
		catch (Exception e) {
			core.logError(this, "unable to send text message: " + e.toString(), e);
		}
	}
	
	public void sendObjectMessage(Serializable obj, int mode) {
		if (!sending) {
			core.logError(this, "unable to send object message: not a procuder");
			return;
		}
		
		try {
			MessageProducer producer = session.createProducer(dest);
			producer.setDeliveryMode(mode);
			
			ObjectMessage msg = session.createObjectMessage();
			msg.setObject(obj);
			
			core.logInfo(this, "send object message: " + obj);
			
			producer.send(msg);
			producer.close();
		}
		catch (Exception e) {
			core.logError(this, "unable to send object message: " + e.toString(), e);
		}
	}
	
	@Override
	public void onMessage(Message message) {
		try {
			if (message instanceof TextMessage) {
				String text = ((TextMessage)message).getText();
				core.logInfo(this, "receive text message " + text);
				onMessage((TextMessage) message, text);
			}
			else if (message instanceof ObjectMessage) {
				Object obj = ((ObjectMessage) message).getObject();
				core.logInfo(this, "receive object message " + obj);
				onMessage((ObjectMessage) message, obj);
			}
		}
		catch (Exception e) {
			core.logError(this, "unable to receive message: " + e.toString(), e);
		}
	}
	
	/**
	 * Empty hook for text messages, for subclasses to override. It runs on the provider's delivery
	 * thread.
	 */
	public void onMessage(TextMessage message, String text) {
		
	}
		
	public void onMessage(ObjectMessage message, Object obj) {
		
	}

	@Override
	public Color getBackgroundColor() {
		// Colors are checked in order: the error flag, then started with a session (occupied),
		// started without a session (error), and otherwise idle.
		if (isError())
			return core.entityErrorColor;
		
		if (isConnectionsStarted()) {
			if (session != null)
				return core.entityOccupiedColor2;
			else
				return core.entityErrorColor;
		} else
			return core.entityIdleColor;
	}	
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ConnectorJMSRuntimeDialog(parent);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isQueue() {
		return queue;
	}

	public void setQueue(boolean queue) {
		this.queue = queue;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public boolean isReceiving() {
		return receiving;
	}

	public void setReceiving(boolean receiving) {
		this.receiving = receiving;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * Setters for the runtime handles replace what connect set. The send methods use whatever
	 * session and dest hold at that moment.
	 */
	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public Destination getDest() {
		return dest;
	}

	public void setDest(Destination dest) {
		this.dest = dest;
	}

	public boolean isConnectionsStarted() {
		return connectionsStarted;
	}

	public void setConnectionsStarted(boolean connectionsStarted) {
		this.connectionsStarted = connectionsStarted;
	}
	
}
