package com.dalmelix.simulation.entities;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.testutil.RunningCore;

/**
 * ImportRobotReceiving polls a table in the local PostgreSQL database sim (as .ci/run sets it up) from the start of
 * the run and puts each transport unit it reads into the item buffer on its output.
 */
class ImportRobotReceivingTest {

	/** On the PostgreSQL driver that the program registers. */
	@Test
	void rowsBecomeBinsInTheBufferAtTheStart() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/sim", "sim", "sim"); Statement st = db.createStatement()) {
			st.execute("DROP TABLE IF EXISTS import_robot_receiving; CREATE TABLE import_robot_receiving (name VARCHAR(20), type INT, length INT, width INT,"
					+ " height INT, weight INT, empty BOOLEAN, emptystack BOOLEAN, cage BOOLEAN, material VARCHAR(20), info VARCHAR(20));"
					+ "INSERT INTO import_robot_receiving VALUES ('B1', 1001, 600, 400, 200, 10, false, false, false, 'M1', 'LOST_AND_FOUND'),"
					+ " ('B2', 1001, 600, 400, 250, 12, true, false, false, 'M2', 'LOST_AND_FOUND')");
		}
		RunningCore.registerJdbcDrivers();
		ImportRobotReceiving robot = new ImportRobotReceiving();
		robot.setDriver("org.postgresql.Driver");
		robot.setUrl("jdbc:postgresql://localhost:5432/sim");
		robot.setUsername("sim");
		robot.setPassword("sim");
		robot.setDescription("SELECT * FROM import_robot_receiving ORDER BY name");
		BinBuffer buffer = new BinBuffer();
		robot.addOutput(buffer);
		try (RunningCore rc = new RunningCore(robot, buffer).start()) {
			RunningCore.waitFor(() -> buffer.getItems().size() == 2, "two bins in the buffer");
			rc.run(() -> assertInstanceOf(Bin.class, buffer.getItemById("B2", true)));
		}
	}
}
