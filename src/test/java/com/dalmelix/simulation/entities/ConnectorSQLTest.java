package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.testutil.RunningCore.WAIT;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.testutil.RunningCore;

/**
 * ConnectorSQL runs statements on the local PostgreSQL database sim (user sim, as .ci/run sets it up) in its worker
 * thread and hands each result back as an SQLExecutedEvent, which the simulation thread delivers to the ISQLHandler.
 */
class ConnectorSQLTest {

	/** The rows of a query, then the error of a bad statement, reach the handler as events. */
	@Test
	void queryResultAndErrorComeBackAsEvents() throws Exception {
		RunningCore.registerJdbcDrivers();
		ConnectorSQL sql = new ConnectorSQL();
		sql.setJdbcDriver("org.postgresql.Driver");
		sql.setConnectionString("jdbc:postgresql://localhost:5432/sim");
		sql.setUser("sim");
		sql.setPassword("sim");
		BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
		ISQLHandler handler = (result, error) -> answers.add(new Object[] { result, error, Thread.currentThread().getName() });

		try (RunningCore sim = new RunningCore(sql).start()) {
			sim.run(() -> sql.addQuery("SELECT 'TU1', 600 UNION ALL SELECT 'TU2', 400", handler));
			Object[] answer = answers.poll(WAIT, TimeUnit.MILLISECONDS);
			assertNotNull(answer, "no answer to the query");
			@SuppressWarnings("unchecked")
			List<Object[]> rows = (List<Object[]>) answer[0];
			assertEquals("[TU1, 600] [TU2, 400] null simulation", List.of(rows.get(0)) + " " + List.of(rows.get(1))
					+ " " + answer[1] + " " + answer[2]);

			sim.run(() -> sql.addQuery("SELECT * FROM no_such_table", handler));
			answer = answers.poll(WAIT, TimeUnit.MILLISECONDS);
			assertNotNull(answer, "no answer to the bad statement");
			assertNull(answer[0]);
			assertTrue(((String) answer[1]).contains("no_such_table"), (String) answer[1]);
		}
	}
}
