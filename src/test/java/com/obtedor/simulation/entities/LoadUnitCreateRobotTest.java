/*
 * Runs LoadUnitCreateRobot against a local PostgreSQL with database, user and password "sim". The
 * two success cases share a helper that rebuilds schema lucr with the given advised rows. That
 * helper starts a RunningCore with connector SQL, conveyor B1 and robot R1, and waits until LU1 is
 * on B1 and LU2 is in the robot's queue. The third test gives the robot a query on a missing table
 * and expects it to be in error with B1 empty.
 */
package com.obtedor.simulation.entities;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.ConnectorSQL;
import com.dalmelix.simulation.entities.RobotTimerRule;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.testutil.RunningCore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * LoadUnitCreateRobot reads advised load units through a ConnectorSQL from the local PostgreSQL
 * (database/user/password "sim", as .ci/run creates it) and puts them on its conveyor.
 */
class LoadUnitCreateRobotTest {

	/**
	 * currentSchema=lucr makes every connection from this URL, the connector's included, find the
	 * unqualified table names in lucr.
	 */
	private static final String URL = "jdbc:postgresql://localhost:5432/sim?currentSchema=lucr";

	@Test
	void newAdvisedLoadUnitsBecomeItemsOnTheConveyorOneAtATime() throws Exception {
		// Rows 1 and 2 are NEW and row 3 is DONE; the exact-list wait shows LU3 neither on the
		// conveyor nor queued.
		firstBecomesABinAndSecondIsQueued("INSERT INTO ADVISEDLU VALUES (1, 'LU1', 'KLT'), (2, 'LU2', 'KLT'), (3, 'LU3', 'KLT');"
				+ "INSERT INTO ADVISEDLULINE VALUES (1, 'NEW'), (2, 'NEW'), (3, 'DONE');");
	}

	/** A load unit whose load aid has no cubature still becomes a bin, and the rows after it are read. */
	@Test
	void aLoadUnitWithoutCubatureDoesNotStopTheRowsAfterIt() throws Exception {
		// UNKNOWN has no row in LOADAID2CUBATURE, so LU1 has no cubature yet must still become a
		// bin with LU2 read after it.
		firstBecomesABinAndSecondIsQueued("INSERT INTO ADVISEDLU VALUES (1, 'LU1', 'UNKNOWN'), (2, 'LU2', 'KLT');"
				+ "INSERT INTO ADVISEDLULINE VALUES (1, 'NEW'), (2, 'NEW');");
	}

	/** Runs the robot on the advised load units that the given inserts add: LU1 ends on the conveyor as a bin and LU2 waits in its queue. */
	private static void firstBecomesABinAndSecondIsQueued(String advisedInserts) throws Exception {
		try (Connection db = DriverManager.getConnection(URL, "sim", "sim"); Statement st = db.createStatement()) {
			// The schema is dropped and recreated so rows left over from an earlier run cannot
			// change the result; the only cubature is KLT → 7, sized 0.4 × 0.6 × 0.3.
			st.execute("DROP SCHEMA IF EXISTS lucr CASCADE; CREATE SCHEMA lucr; SET search_path TO lucr;"
					+ "CREATE TABLE ADVISEDLU (ADVISEDLUID INT, LUID VARCHAR(20), LOADAIDID VARCHAR(20));"
					+ "CREATE TABLE ADVISEDLULINE (ADVISEDLUID INT, STATE_MAINSTATE VARCHAR(10));"
					+ "CREATE TABLE LOADAID2CUBATURE (LOADAIDID VARCHAR(20), CUBATUREID INT);"
					+ "CREATE TABLE LOADUNITCUBATURE (CUBATUREID INT, GROSSDIMENSION_X_NORMVALUE NUMERIC, GROSSDIMENSION_Y_NORMVALUE NUMERIC, GROSSDIMENSION_Z_NORMVALUE NUMERIC);"
					+ advisedInserts
					+ "INSERT INTO LOADAID2CUBATURE VALUES ('KLT', 7);"
					+ "INSERT INTO LOADUNITCUBATURE VALUES (7, 0.4, 0.6, 0.3)");
			try {
				BinConveyor conveyor = new BinConveyor();
				conveyor.setId("B1");
				LoadUnitCreateRobot robot = new LoadUnitCreateRobot();
				try (RunningCore rc = new RunningCore(connector(), conveyor, robot(robot)).start()) {
					// Both lists are read under the core mutex through ids; waitFor polls every 20
					// ms for up to 10 seconds.
					RunningCore.waitFor(() -> ids(rc, conveyor.getItems()).equals(List.of("LU1")) && ids(rc, robot.queuedItems).equals(List.of("LU2")), "LU1 on B1, LU2 queued");
					rc.run(() -> {
						assertInstanceOf(Bin.class, conveyor.getFirstItem());
						assertFalse(robot.isError());
					});
				}
			} finally {
				// Runs after the RunningCore has closed, and also when an assertion failed.
				st.execute("DROP SCHEMA lucr CASCADE");
			}
		}
	}

	@Test
	void aFailingQueryPutsTheRobotIntoError() throws Exception {
		BinConveyor conveyor = new BinConveyor();
		conveyor.setId("B1");
		LoadUnitCreateRobot robot = new LoadUnitCreateRobot();
		// The robot's description is set to a query on a table that does not exist, and no lucr
		// schema is created here; the test expects this to put the robot into error.
		robot.setDescription("SELECT * FROM NO_SUCH_TABLE");
		try (RunningCore rc = new RunningCore(connector(), conveyor, robot(robot)).start()) {
			RunningCore.waitFor(robot::isError, "robot in error");
			assertTrue(ids(rc, conveyor.getItems()).isEmpty());
		}
	}

	private static ConnectorSQL connector() throws Exception {
		// Registering the drivers needs a display, so these tests are skipped when headless.
		RunningCore.registerJdbcDrivers();
		ConnectorSQL sql = new ConnectorSQL();
		sql.setId("SQL");
		sql.setJdbcDriver("org.postgresql.Driver");
		sql.setConnectionString(URL);
		sql.setUser("sim");
		sql.setPassword("sim");
		return sql;
	}

	/** Feeds conveyor B1 from connector SQL, polling every second of simulation time. */
	private static LoadUnitCreateRobot robot(LoadUnitCreateRobot robot) {
		robot.setId("R1");
		// These ids must match the connector's id "SQL" and the conveyor's id "B1" set above.
		robot.connectorId = "SQL";
		robot.conveyorId = "B1";
		robot.setAutoStart(true);
		robot.getTimers().add(new RobotTimerRule("CREATE_LU", true, 1000));
		return robot;
	}

	private static List<String> ids(RunningCore rc, java.util.Collection<Item> items) {
		Object[] result = new Object[1];
		// A one-element array carries the result out of the lambda. The list is built under the
		// core mutex so it does not race the simulation thread, and a null collection gives an
		// empty list.
		rc.run(() -> result[0] = items == null ? List.of() : items.stream().map(Item::getId).collect(Collectors.toList()));
		@SuppressWarnings("unchecked")
		List<String> ids = (List<String>) result[0];
		return ids;
	}
}
