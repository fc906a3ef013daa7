/*
 * Starts a VMax and a ConnectorVmax2 in a running core, opens a plain socket to the connector's
 * port and exchanges marshalled WWKS telegrams over it. Each test builds WWKS objects and writes
 * them with send. Replies come back through a queue that a daemon reader thread fills by cutting
 * the byte stream after each closing WWKS tag. next takes one reply at a time, so requests and
 * answers are matched by their order. The second test stocks the VMax through the simulation
 * thread before it sends any request.
 */
package com.dalmelix.simulation.entities;

import static com.dalmelix.simulation.testutil.RunningCore.WAIT;
import static com.dalmelix.simulation.testutil.RunningCore.freePort;
import static com.dalmelix.simulation.testutil.RunningCore.connect;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.telegrams.vmax.VMaxTelegram;
import com.dalmelix.simulation.telegrams.vmax.VMaxTelegramBinder2;
import com.dalmelix.simulation.telegrams.vmax.content.HelloType;
import com.dalmelix.simulation.telegrams.vmax.content.KeepAliveType;
import com.dalmelix.simulation.telegrams.vmax.content.SenderTypeEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoRequestCriteriaType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoRequestType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoResponseArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.SubscriberType;
import com.dalmelix.simulation.telegrams.vmax.content.WWKS;
import com.dalmelix.simulation.testutil.RunningCore;

/**
 * A host on 127.0.0.1 talks WWKS XML to a VMax through ConnectorVmax2 over the WaSoc connection that
 * WwksConnectionCfg configures (each telegram ends with its closing WWKS tag).
 */
class ConnectorVmax2Test {

	/** Hello, keep-alive (answered by the connector) and a stock request (answered by the VMax). */
	@Test
	void hostSendsHelloKeepAliveAndStockRequest() throws Exception {
		// The VMax starts with no articles, which is why the stock answer at the end reports
		// quantity 0.
		VMax vmax = new VMax();
		ConnectorVmax2 connector = connector(vmax);

		// connect targets the port that connector() stored in the first connection;
		// try-with-resources closes the socket before the core.
		try (RunningCore sim = new RunningCore(vmax, connector).start();
				Socket socket = connect(connector.getConnections().get(0).getPort())) {
			// Replies arrive only through this queue, and each next call takes the oldest one, so
			// the order of the sends decides which reply each assertion sees.
			BlockingQueue<WWKS> replies = replies(socket);
			OutputStream out = socket.getOutputStream();

			WWKS hello = new WWKS();
			hello.setHelloRequest(new HelloType());
			hello.getHelloRequest().setId("H1");
			SubscriberType subscriber = new SubscriberType();
			subscriber.setId(100);
			subscriber.setType(SenderTypeEnumeration.IMS);
			hello.getHelloRequest().setSubscriber(subscriber);
			send(out, hello);
			// The connector answers the hello itself, echoing the request id H1 and the subscriber
			// id 100; after that the VMax reports itself connected.
			HelloType helloResponse = next(replies).getHelloResponse();
			assertEquals("H1", helloResponse.getId());
			assertEquals(100, helloResponse.getSubscriber().getId());
			assertTrue(vmax.isConnected());

			WWKS keepAlive = new WWKS();
			keepAlive.setKeepAliveRequest(new KeepAliveType());
			keepAlive.getKeepAliveRequest().setId("K1");
			keepAlive.getKeepAliveRequest().setSource(100);
			keepAlive.getKeepAliveRequest().setDestination(999);
			send(out, keepAlive);
			KeepAliveType keepAliveResponse = next(replies).getKeepAliveResponse();
			assertEquals("K1", keepAliveResponse.getId());
			// Source and destination are swapped in the answer: the request went from 100 to 999,
			// the reply comes from 999 to 100.
			assertEquals(999, keepAliveResponse.getSource());
			assertEquals(100, keepAliveResponse.getDestination());

			WWKS stock = new WWKS();
			stock.setStockInfoRequest(new StockInfoRequestType());
			stock.getStockInfoRequest().setId("S1");
			StockInfoRequestCriteriaType criteria = new StockInfoRequestCriteriaType();
			criteria.setArticleId("A1");
			stock.getStockInfoRequest().getCriterias().add(criteria);
			send(out, stock);
			WWKS stockResponse = next(replies);
			assertEquals("S1", stockResponse.getStockInfoResponse().getId());
			// The stock request sets no destination, so the 100 here can only come from the
			// subscriber given in the hello.
			assertEquals(100, stockResponse.getStockInfoResponse().getDestination(), "destination learned from the hello");
			assertEquals("A1", stockResponse.getStockInfoResponse().getArticles().get(0).getId());
			assertEquals(0L, stockResponse.getStockInfoResponse().getArticles().get(0).getQuantity(), "empty vmax");
		}
	}

	/** A stock request without includePacks finds each stored article, not only the one the map returns first. */
	@Test
	void stockRequestFindsEveryStoredArticle() throws Exception {
		VMax vmax = new VMax();
		ConnectorVmax2 connector = connector(vmax);

		try (RunningCore sim = new RunningCore(vmax, connector).start();
				Socket socket = connect(connector.getConnections().get(0).getPort())) {
			// The article map is filled inside sim.run, so it is changed on the simulation thread
			// rather than on the test thread.
			sim.run(() -> {
				for (String id : new String[] { "A1", "A2" }) {
					VMaxArticleData article = new VMaxArticleData();
					article.setArticleId(id);
					article.setStockLocationId("L1");
					article.setQuantity(id.equals("A1") ? 3 : 4);
					// Map.of returns an immutable map, so the location map is copied into a
					// HashMap before it is stored per article id.
					vmax.getVmaxArticleData().put(id, new HashMap<>(Map.of("L1", article)));
				}
			});
			BlockingQueue<WWKS> replies = replies(socket);

			String quantities = "";
			for (String id : new String[] { "A1", "A2" }) {
				WWKS stock = new WWKS();
				stock.setStockInfoRequest(new StockInfoRequestType());
				stock.getStockInfoRequest().setId("S" + id);
				StockInfoRequestCriteriaType article = new StockInfoRequestCriteriaType();
				article.setArticleId(id);
				StockInfoRequestCriteriaType location = new StockInfoRequestCriteriaType();
				location.setStockLocationId("L1");
				// Article and location travel as two separate criteria, one holding only the
				// article id and one holding only the location id.
				stock.getStockInfoRequest().getCriterias().addAll(List.of(article, location));
				send(socket.getOutputStream(), stock);
				StockInfoResponseArticleType answer = next(replies).getStockInfoResponse().getArticles().get(0);
				// Builds "A1=3 " and then "A2=4 ", so the assertion fails if either request is
				// answered with the wrong article or quantity.
				quantities += answer.getId() + "=" + answer.getQuantity() + " ";
			}
			assertEquals("A1=3 A2=4 ", quantities);
		}
	}

	private static void send(OutputStream out, WWKS wwks) throws Exception {
		// The WWKS content is wrapped in a VMaxTelegram labelled "host", marshalled to XML and
		// written as UTF-8; flush pushes it out at once.
		out.write(VMaxTelegramBinder2.getInstance().marshal(new VMaxTelegram("host", wwks)).getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** The VMax gets the id VMAX1; the connector listens for it on a free port from the start. */
	private static ConnectorVmax2 connector(VMax vmax) throws IOException {
		vmax.setId("VMAX1");
		ConnectorVMaxConnection connection = new ConnectorVMaxConnection();
		connection.setName("VMAX1");
		// Each run takes a free port, so parallel or repeated runs do not clash on a fixed one.
		connection.setPort(freePort());
		ConnectorVmax2 connector = new ConnectorVmax2();
		connector.getConnections().add(connection);
		connector.autoConnect = true;
		return connector;
	}

	/** The host's replies, read by a daemon thread. */
	private static BlockingQueue<WWKS> replies(Socket socket) {
		BlockingQueue<WWKS> replies = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> read(socket, replies), "wwks-host");
		// A daemon thread does not keep the JVM alive if the socket is never closed.
		reader.setDaemon(true);
		reader.start();
		return replies;
	}

	/** Splits the stream after each closing WWKS tag and unmarshals the telegram. */
	private static void read(Socket socket, BlockingQueue<WWKS> replies) {
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream telegram = new ByteArrayOutputStream();
			// Reads byte by byte until read returns -1 at the end of the stream; the loop is left
			// by an exception when the socket closes.
			for (int b = in.read(); b >= 0; b = in.read()) {
				telegram.write(b);
				// The whole buffer is decoded again after every byte, so a telegram is cut as soon
				// as its text ends with the closing tag; a partial multi-byte character cannot end
				// with that tag.
				String text = telegram.toString(StandardCharsets.UTF_8);
				if (text.endsWith("</WWKS>")) {
					// trim drops whitespace left between telegrams before unmarshalling; reset
					// starts the next telegram with an empty buffer.
					replies.add((WWKS) VMaxTelegramBinder2.getInstance().unmarshal(text.trim()).getPayload());
					telegram.reset();
				}
			}
		} catch (Exception e) {
			// link closed
		}
	}

	private static WWKS next(BlockingQueue<WWKS> replies) throws InterruptedException {
		// poll waits at most WAIT milliseconds and returns null on timeout, which the assertion
		// turns into a failure.
		WWKS reply = replies.poll(WAIT, TimeUnit.MILLISECONDS);
		assertNotNull(reply, "no WWKS reply received");
		return reply;
	}
}
