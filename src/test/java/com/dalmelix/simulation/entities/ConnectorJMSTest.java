package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.testutil.RunningCore.WAIT;
import static com.dalmelix.simulation.testutil.RunningCore.freePort;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmelix.simulation.testutil.RunningCore;
import com.sun.messaging.ConnectionFactory;

/**
 * An OpenMQ broker (target/openmq/openmq-broker.jar, copied there by the pom) runs in a process of its own on a free
 * port. The test publishes an order on topic "orders"; a ConnectorJMS whose extension hook answers orders receives it
 * and publishes its reply on the same topic, where the test's consumer reads it.
 */
class ConnectorJMSTest {

	/** A connector that answers "order N" with "done N". */
	static class Responder extends ConnectorJMS {
		private static final long serialVersionUID = 1L;

		@Override
		public void onMessage(TextMessage message, String text) {
			if (text.startsWith("order ")) {
				sendTextMessage("done " + text.substring(6));
			}
		}
	}

	/** A message on the configured destination reaches the entity, its reply the test's consumer. */
	@Test
	void entityAnswersAMessage(@TempDir Path dir) throws Exception {
		int port = freePort();
		Files.createDirectories(dir.resolve("home/lib/props/broker"));
		Files.createFile(dir.resolve("home/lib/props/broker/default.properties"));
		Process broker = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.base/sun.security.action=ALL-UNNAMED", "-Dimq.home=" + dir.resolve("home"),
				"-Dimq.varhome=" + dir.resolve("var"), "-cp", "target/openmq/openmq-broker.jar",
				"com.sun.messaging.jmq.jmsserver.Broker", "-port", Integer.toString(port)).redirectErrorStream(true).start();
		try {
			CountDownLatch ready = new CountDownLatch(1);
			Thread output = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(broker.getInputStream()))) {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						if (line.contains("[B1039]")) {
							ready.countDown();
						}
					}
				} catch (Exception e) {
					// broker gone
				}
			}, "openmq-output");
			output.setDaemon(true);
			output.start();
			assertTrue(ready.await(60, TimeUnit.SECONDS), "broker not ready");

			Responder jms = new Responder();
			jms.setHost("localhost");
			jms.setPort(port);
			jms.setDestination("orders");
			ConnectionFactory factory = new ConnectionFactory();
			factory.setProperty("imqAddressList", "localhost:" + port);
			try (RunningCore sim = new RunningCore(jms).start(); Connection connection = factory.createConnection()) {
				assertNotNull(jms.getSession(), "connector not connected");
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				Topic topic = session.createTopic("orders");
				MessageConsumer consumer = session.createConsumer(topic, null, true);
				connection.start();
				session.createProducer(topic).send(session.createTextMessage("order 7"));
				TextMessage reply = (TextMessage) consumer.receive(WAIT);
				assertNotNull(reply, "no reply");
				assertEquals("done 7", reply.getText());
			}
		} finally {
			broker.destroy();
			if (!broker.waitFor(10, TimeUnit.SECONDS)) {
				broker.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			}
		}
	}
}
