package com.dalmelix.simulation.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.testutil.RunningCore;

/**
 * ImportRobotRack reads the storage units of a table in the local PostgreSQL database sim (as .ci/run sets it up)
 * when the run starts, and puts each one into the rack its RACK column names.
 */
class ImportRobotRackTest {

	/** On the PostgreSQL driver that the program registers. */
	@Test
	void rowsBecomeBinsAndPalletsInTheirRacksAtTheStart() throws Exception {
		ImportRobotRack robot = robotReading("('B1', 600, 400, 200, 10, 1001, false, false, false, 'M1', 'BR', 1, 2, 3, 'LEFT', 1),"
				+ " ('P1', 1200, 800, 1300, 500, 101, false, false, true, 'M2', 'PR', 1, 1, 1, 'RIGHT', 1)");
		BinRack2 bins = new BinRack2();
		bins.setId("BR");
		PalletRack2 pallets = new PalletRack2();
		pallets.setId("PR");
		try (RunningCore rc = new RunningCore(robot, bins, pallets).start()) {
			RunningCore.waitFor(() -> bins.getItems().size() + pallets.getItems().size() == 2, "two items in the racks");
			rc.run(() -> {
				assertInstanceOf(Bin.class, bins.getFirstItem());
				assertInstanceOf(Pallet.class, pallets.getFirstItem());
				assertEquals("B1 P1", bins.getFirstItem().getId() + " " + pallets.getFirstItem().getId());
			});
		}
	}

	/** A row without SIDE is imported with side 0 and the rows after it are imported too. */
	@Test
	void rowWithoutSideDoesNotEndTheImport() throws Exception {
		ImportRobotRack robot = robotReading("('B1', 600, 400, 200, 10, 1001, false, false, false, 'M1', 'BR', 1, 2, 3, NULL, 1),"
				+ " ('B2', 600, 400, 200, 10, 1001, false, false, false, 'M1', 'BR', 1, 2, 4, 'LEFT', 1)");
		BinRack2 bins = new BinRack2();
		bins.setId("BR");
		try (RunningCore rc = new RunningCore(robot, bins).start()) {
			RunningCore.waitFor(() -> bins.getItems().size() == 2, "both bins in the rack");
		}
	}

	/** A robot on the PostgreSQL driver that the program registers, reading a rack table that holds the given rows in name order. */
	private static ImportRobotRack robotReading(String rows) throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/sim", "sim", "sim"); Statement st = db.createStatement()) {
			st.execute("DROP TABLE IF EXISTS import_robot_rack; CREATE TABLE import_robot_rack (name VARCHAR(20), length INT, width INT, height INT, weight INT,"
					+ " type INT, empty BOOLEAN, emptystack BOOLEAN, cage BOOLEAN, material VARCHAR(20), rack VARCHAR(20), aisle INT, x INT, y INT, side VARCHAR(5), depth INT);"
					+ "INSERT INTO import_robot_rack VALUES " + rows);
		}
		RunningCore.registerJdbcDrivers();
		ImportRobotRack robot = new ImportRobotRack();
		robot.driver = "org.postgresql.Driver";
		robot.url = "jdbc:postgresql://localhost:5432/sim";
		robot.username = "sim";
		robot.password = "sim";
		robot.setDescription("SELECT * FROM import_robot_rack ORDER BY name");
		return robot;
	}
}
