package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ConnectorSQLRuntimeDialog;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.SQLExecutedEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.JdbcDriverUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

/**
 * Runs SQL queries on one daemon worker thread. Callers enqueue with addQuery and get results as
 * SQLExecutedEvents addressed to the query's handler.
 */
public class ConnectorSQL extends Entity implements Serializable, Runnable {

	private static final long serialVersionUID = 1L;


	// ##############################################################################
	// persistent fields
	// ##############################################################################

	/**
	 * fully qualified driver class name, e.g. oracle.jdbc.driver.OracleDriver
	 */
	protected String jdbcDriver = JdbcDriverUtils.ORACLE_DRIVER;

	/**
	 * connection string according to the jdbcDriver in use, something like
	 * "jdbc:oracle:thin:@localhost:1521:xe" for an Oracle SQL database with the 
	 * name xe listening on localhost at port 1521 (the default)
	 */
	@AntSimSocConfig protected String connectionString = "jdbc:oracle:thin:@localhost:1521:xe";

	/**
	 * name the SQL user should connect with
	 */
	@AntSimSocConfig protected String user = "dbuser";

	/**
	 * password of the SQL user
	 */
	@AntSimSocConfig protected String password = "<password>";

	/**
	 * when true, connection will be established on demand if there are 
	 * queries in the working queue to be processed. The connection is left 
	 * open and its validity is checked before each query, reconnecting if needed.<br>
	 * When false, the connection will already be established as soon
	 * as the worker thread starts, even if there are no queries.
	 */
	protected boolean lazyConnect;

	// ##############################################################################
	// transient fields
	// ##############################################################################

	/**
	 * SQL connection instance 
	 */
	protected transient Connection connection;

	/**
	 * internal thread dealing with all query handling
	 */
	protected transient Thread workerThread;

	/**
	 * inbound SQL queries
	 */
	@RuntimeState protected transient LinkedBlockingQueue<ConnectorSQLQuery> queries;
	
	// ##############################################################################
	// constructor
	// ##############################################################################

	public ConnectorSQL() {
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		description = "select * from dual";
		lazyConnect = true;
	}

	// ##############################################################################
	// properties methods
	// ##############################################################################

	@Override
	public String getCategory() {
		return "Connector";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("jdbcDriver", jdbcDriver, JdbcDriverUtils::allowedValues, false, false, "SQL");
		setStringProperty("connectionString", connectionString, "SQL");
		setStringProperty("user", user, "SQL");
		setStringProperty("password", password, "SQL");
		setBooleanProperty("lazyConnect", lazyConnect, "SQL");
	}


	@Override
	public void onPropertiesChanged() {
		jdbcDriver = getStringProperty("jdbcDriver");
		connectionString = getStringProperty("connectionString");
		user = getStringProperty("user");
		password = getStringProperty("password");
		lazyConnect = getBooleanProperty("lazyConnect");
		super.onPropertiesChanged();
	}



	// ##############################################################################
	// runtime methods
	// ##############################################################################

	@Override
	public void onEnterRuntimeMode() {
		super.onEnterRuntimeMode();
		startThread();
	}


	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		logInfo("exiting runtime mode...");
		// stopThread disconnects again and the worker's finally does too; disconnect does nothing
		// when the connection is already null.
		disconnect();
		stopThread();
	}

	@Override
	public void onReset() {
		super.onReset();
		// A new queue discards pending queries. The worker reads the field on each poll, so it
		// switches to the new queue.
		queries = new LinkedBlockingQueue<>();
		// Restarts only while the simulation runs and not while leaving runtime mode, where
		// onExitRuntimeMode already stops the thread.
		if (!Animation.isExitingRuntimeMode() && core.isRunning()) {
			logInfo("onReset()...");
			resetThread();
		}
	}
	
	/**
	 * stops and restarts background thread
	 */
	public void resetThread() {
		logInfo("resetting thread...");
		disconnect();
		stopThread();
		startThread();
	}
	
	/**
	 * return true, if the worker thread is running, false otherwise
	 */
	public boolean isThreadRunning() {
		// This is the worker loop condition and reads the current field. After stopThread nulls
		// it, the old worker ends at its next check; after a restart, the interrupt ends it,
		// because its next poll or sleep throws InterruptedException.
		return workerThread != null && workerThread.isAlive() 
				&& !workerThread.isInterrupted();
	}

	/**
	 * start the worker thread if it is not already present
	 */
	private void startThread() {
		// No-op while a worker is recorded; stopThread must clear the field before a new one can
		// start.
		if (workerThread == null) {
			workerThread = new Thread(this);
			workerThread.setName(toString() + " workerThread"
					+ workerThread.getId());
			// A daemon thread does not keep the JVM alive on exit.
			workerThread.setDaemon(true);
			workerThread.start();
			core.logInfo(this, "started worker thread " + workerThread.getId());
		}
	}

	/**
	 * stop the worker thread if it is running
	 */
	private void stopThread() {
		disconnect();
		if (workerThread != null) {
			core.logInfo(this, "interrupting worker thread "
					+ workerThread.getId());
			workerThread.interrupt();
			workerThread = null;
		}
	}

	/**
	 * add a query string to the queue of queries to be executed
	 */
	public void addQuery(String query, ISQLHandler handler) {
		queries.add(new ConnectorSQLQuery(query, handler));
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		g.setColor(getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		xpointsi[0] += 2; ypointsi[0] += 2;
		xpointsi[1] -= 2; ypointsi[1] += 2;
		xpointsi[2] -= 2; ypointsi[2] -= 2;
		xpointsi[3] += 2; ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);
		if (viewport.showDetails(core)) {
			g.drawString("SQL", xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		for (Entity entity : core.getEntities()) {
			if (entity != this) {
				if (entity instanceof ConnectorSQL) {
					results.add(new ValidationMessage(this, "connector", "more than one SQL connector found", 
							ValidationMessage.Severity.HIGH));
				}
			}
		}
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() +
				"<br>isConnected=" + isConnected();
	}

	// ##############################################################################
	// connection handling
	// ##############################################################################

	/**
	 * establish the connection to the SQL database server
	 */
	public synchronized void connect() {
		try {		
			Driver driver = JdbcDriverUtils.getNewDriverInstance(jdbcDriver);
			if (driver != null) {
				DriverManager.registerDriver(driver);
				try {
					// Written under this monitor; disconnect, which nulls it, is synchronized as well.
					connection = DriverManager.getConnection(connectionString, user, password);
				} finally {
					DriverManager.deregisterDriver(driver);
				}
				core.logInfo(this, "connected to database: " + connectionString);
			} else {
				core.logError(this, "unable to connect to database: " + 
						connectionString  + ": no such database driver class registered: " + jdbcDriver);
			}
		} catch (Exception e) {
			core.logError(this, "unable to connect to database: " + 
					connectionString  + ": " + e.toString(), e);
		}
	}

	/**
	 * disconnect from the database and close all connections
	 */
	public synchronized void disconnect() {
		if (connection != null) {
			try {
				core.logInfo(this, "disconnecting from database...");
				connection.close();
			} catch (Exception e) {
				core.logError(this, "unable to disconnect from database: " + e.toString(), e);
			}
			connection = null;
		}
	}

	/**
	 * return true, if there is an active connection to a database, 
	 * false otherwise
	 */
	public boolean isConnected() {
		// The validity probe may block up to 5 seconds, and getToolTip calls this.
		return connection != null && isConnectionValid();
	}

	/**
	 * return true, if the connection answers a validity probe within 5 seconds
	 */
	private boolean isConnectionValid() {
		Connection conn = connection;
		try {
			return conn != null && conn.isValid(5);
        } catch (SQLException ex) {
        	// connection is not valid
        	core.logError(ex, "Connection " + conn.toString() + " is invalid", ex);
        	return false;
        }
	}

	// ##############################################################################
	// thread handling
	// ##############################################################################

	@Override
	public void run() {
		try {
			if (!isLazyConnect()) {
				// if not option is given to connect on demand, connect immediately
				connect();				
			}
			while (isThreadRunning()) {
				ConnectorSQLQuery query = null;
				try {
					// The 100 ms timeout lets the loop recheck isThreadRunning when no query
					// arrives.
					query = queries.poll(100, TimeUnit.MILLISECONDS);
					if (query != null) {
						// Covers lazy connect and a lost connection alike: reconnect before
						// running the query.
						if (!isConnected()) {
							disconnect();
							connect();
							// if connection can not be established, re-queue message
							// and wait briefly
							if (!isConnected()) {
								// Re-queued at the tail, so later queries may run first. Retried
								// about every 100 ms without limit until a connection succeeds.
								queries.add(query);
								TimeUnit.MILLISECONDS.sleep(100);
								continue;
							}
						}
						List<Object[]> result = executeQuery(query.getQuery());
						core.addPendingEvent(new SQLExecutedEvent(0, result, null, query.getHandler()));
					} else {
						continue;
					}
				} catch (SQLException e) {
					// The failure event carries a null result and the error text; the worker goes
					// on with the next query.
					core.addPendingEvent(new SQLExecutedEvent(0, null, e.toString(), query.getHandler()));
					core.logError(this, "unable to execute query " + query + ": " + e.toString(), e);
				}
			}
		} catch (InterruptedException e) { 
			core.logDebug(this, "worker thread " + getId() + 
					" has been interrupted");
		} finally {
			logInfo("stopping thread and disconnecting...");
			disconnect();
		}
	}

	/**
	 * execute SQL query, returns list of record, each record being an array of 
	 * objects (one field per cell)
	 */
	public List<Object[]> executeQuery(String query) throws SQLException {
		core.logInfo(this, "execute sql query...");
		Connection conn = connection;
		if (conn == null) {
			throw new SQLException("not connected");
		}
		// execute query
		try (Statement statement = conn.createStatement();
				ResultSet resultset = statement.executeQuery(query)) { 
			List<Object[]> records = new ArrayList<>();
			// add record to internal list of records
			int cols = resultset.getMetaData().getColumnCount();
			while (resultset.next()) {
				Object[] arr = new Object[cols];
				for (int i = 0; i < cols; i++) {
					// JDBC columns are 1-based: column 1 lands in arr[0]. An empty result gives an
					// empty list.
					arr[i] = resultset.getObject(i+1);
				}
				records.add(arr);
			}
			return records;
		}
	}
	
	// ##############################################################################
	// styling
	// ##############################################################################
	
	@Override
	public Color getBackgroundColor() {
		// Checks only for a non-null connection, without the validity probe that isConnected runs.
		if (isThreadRunning() && connection != null) {
			return core.entityOccupiedColor2;
		} else if (isThreadRunning()) {
			return core.entityOccupiedColor1;
		} else {
			return super.getBackgroundColor();
		}
	}

	// ##############################################################################
	// dialogs
	// ##############################################################################

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ConnectorSQLRuntimeDialog(parent);
	}

	// ##############################################################################
	// getter + setter
	// ##############################################################################

	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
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

	public LinkedBlockingQueue<ConnectorSQLQuery> getQueries() {
		return queries;
	}

	public void setQueries(LinkedBlockingQueue<ConnectorSQLQuery> queries) {
		this.queries = queries;
	}
	
	public boolean isLazyConnect() {
		return lazyConnect;
	}

	public void setLazyConnect(boolean lazyConnect) {
		this.lazyConnect = lazyConnect;
	}

}
