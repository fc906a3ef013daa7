/*
 * Drives NGKP-speaking entities end to end over loopback sockets. Each test builds a small layout,
 * starts it together with a ConnectorNGKP through start, then opens host-side Links to the
 * device's ports and exchanges real frames. Telegrams go out through Link.send, which wraps the
 * telegram's hex in a data frame, and come back through Link.await, which decodes queued payloads
 * with the running connector until one matches. Simulation state is read or changed from the test
 * thread only while holding the core mutex, as input and waitFor do. start must run before any
 * Link is awaited, because the connector it creates does the decoding, and tearDown shuts the core
 * and every Link.
 */
package com.dalmelix.simulation.entities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import java.awt.GraphicsEnvironment;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.dalmelix.simulation.testutil.RunningCore;
import com.dalmelix.simulation.dialogs.LogimatTrayEditDialog;

import com.dalmelix.simulation.builders.BinSCSAreaBuilder;
import com.dalmelix.simulation.builders.PalletEMSAreaBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0817;
import com.dalmelix.simulation.telegrams.ngkp.TT0839;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;
import com.dalmelix.simulation.telegrams.ngkp.TT1510Subtype3;
import com.dalmelix.simulation.telegrams.ngkp.TT1611;
import com.dalmelix.simulation.telegrams.ngkp.TT1611Subtype1010Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1611TOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1911;
import com.dalmelix.simulation.telegrams.ngkp.TT2510;
import com.dalmelix.simulation.telegrams.ngkp.TT39;
import com.dalmelix.simulation.telegrams.ngkp.TT39Stripe;
import com.dalmelix.simulation.telegrams.ngkp.TT7010;
import com.dalmelix.simulation.telegrams.ngkp.TT7030;
import com.dalmelix.simulation.telegrams.ngkp.TT7031;
import com.dalmelix.simulation.telegrams.ngkp.TT7034;
import com.dalmelix.simulation.telegrams.ngkp.TT7033;
import com.dalmelix.simulation.telegrams.ngkp.TT7035;
import com.dalmelix.simulation.telegrams.ngkp.TT7036;

/**
 * The NGKP entities: a host on 127.0.0.1 talks through ConnectorNGKP (server mode,
 * auto configured from the controllers' ports) to small layouts. Frames are those of the WaSoc
 * stand-in's NgkpProtocolAdapter, as in ConnectorNGKPTest: LEN(2) PROTOCOL(1) KIND(1) SENDER(2)
 * RECEIVER(2) DIRECTION(1) SEQUENCE(2) ERROR(1) PAYLOAD.
 */
class NGKPEntitiesTest {

	/**
	 * Device number the host uses as SENDER in every frame Link builds and as sender ID of every
	 * telegram the tests send; the Logimat and SCS lift are configured to answer to it.
	 */
	private static final int HOST = 201;
	/**
	 * Milliseconds that waitFor and Link.await allow before failing the test with a timeout.
	 */
	private static final long WAIT = 10000;

	/**
	 * Core of the current test, set by start or built directly in the rotation test; it supplies
	 * the mutex and is used to create items.
	 */
	private Core core;
	private RunningCore runningCore;
	/**
	 * Connector created by start; Link.await uses it to decode payloads, so it must exist before
	 * any await.
	 */
	private ConnectorNGKP connector;
	/**
	 * Every Link opened through link, closed by tearDown even when the core shutdown throws.
	 */
	private final List<Link> links = new ArrayList<>();

	/** Pallet conveyor: the announced pallet gets a TT1510 order, moves and is acknowledged done. */
	@Test
	void palletConveyorOrderMovesPalletAndIsAcknowledged() throws Exception {
		// Controller on device 21 for conveyor system 1; the host sends orders to its receiver
		// port and reads reports from its sender port, so each port gets its own Link.
		PalletController controller = new PalletController();
		controller.setSenderId(21);
		controller.setConveyorSystem(1);
		controller.setSenderPort(RunningCore.freePort());
		controller.setReceiverPort(RunningCore.freePort());
		PalletConveyor source = palletConveyor(1);
		source.setSourcePoint(true);
		source.setAnnouncementPoint(true);
		source.setDefaultOutputPort(-1);
		PalletConveyor destination = palletConveyor(2);
		destination.setDestinationPointInput(true);
		source.addOutput(destination);
		// The Links are opened only after start, once the layout and its connector are running.
		start(controller, source, destination);
		Link toSoc = link(controller.getReceiverPort(), 21);
		Link fromSoc = link(controller.getSenderPort(), 21);

		Pallet pallet = new Pallet(core);
		pallet.setId("PAL0001");
		input(source, pallet);
		// The announcement from unit 1 is picked out by acknowledge 15011 and must report unit 1
		// as last unit.
		TT1510 announced = fromSoc.await(TT1510.class, t -> t.getAcknowledge() == 15011);
		assertEquals(1, announced.getLastUnit());

		// Order to move the announced pallet from system 1 unit 1 to unit 2, carrying request 4711
		// so the completion can be matched to it.
		TT1510 order = new TT1510Subtype3();
		order.setSenderID(HOST);
		order.setReceiverID(21);
		order.setRequestID(4711);
		order.setOrder(TT1510.ORDER_TRANSPORT);
		order.setSourceSystem(1);
		order.setSourceUnit(1);
		order.setDestinationSystem(1);
		order.setDestinationUnit(2);
		order.setTuID("PAL0001");
		toSoc.send(order);
		// The completion with acknowledge 15001 must echo request 4711, report unit 2 as last unit
		// and carry the TU ID, which comes back padded and so is trimmed.
		TT1510 done = fromSoc.await(TT1510.class, t -> t.getAcknowledge() == 15001);
		assertEquals(4711, done.getRequestID());
		assertEquals(2, done.getLastUnit());
		assertEquals("PAL0001", done.getTuID().trim());
		// The telegram can arrive before the pallet is on the destination, so the move is polled
		// under the mutex.
		waitFor(() -> destination.hasItem(pallet));
	}

	/** Refused pallet orders are sent back with their error acknowledge (one connector, two systems). */
	@Test
	void refusedPalletOrdersAreAcknowledgedWithErrorCodes() throws Exception {
		PalletController controller = new PalletController();
		controller.setSenderId(21);
		controller.setConveyorSystem(1);
		controller.setSenderPort(RunningCore.freePort());
		controller.setReceiverPort(RunningCore.freePort());
		PalletConveyor source = palletConveyor(1);
		source.setSourcePoint(true);
		PalletConveyor other = palletConveyor(2);
		// Second controller on device 31 for system 2 in the same layout, so one connector serves
		// both the TT1510 and the TT0810 channels.
		TT08xxPalletController controller08 = new TT08xxPalletController();
		controller08.setSenderId(31);
		controller08.setConveyorSystem(2);
		controller08.setSenderPortTT0810(RunningCore.freePort());
		controller08.setReceiverPortTT0810(RunningCore.freePort());
		controller08.setSenderPortTT0830(RunningCore.freePort());
		controller08.setReceiverPortTT0830(RunningCore.freePort());
		start(controller, source, other, controller08);
		Link toSoc = link(controller.getReceiverPort(), 21);
		Link fromSoc = link(controller.getSenderPort(), 21);
		Link to081x = link(controller08.getReceiverPortTT0810(), 31);
		Link from081x = link(controller08.getSenderPortTT0810(), 31);

		// Request ID equals the unit so each reply can be matched: unit 1 is a source point with
		// nothing on it, unit 2 is no source point.
		for (int unit = 1; unit <= 2; unit++) {
			TT1510 order = new TT1510Subtype3();
			order.setSenderID(HOST);
			order.setReceiverID(21);
			order.setRequestID(unit);
			order.setOrder(TT1510.ORDER_TRANSPORT);
			order.setSourceSystem(1);
			order.setSourceUnit(unit);
			toSoc.send(order);
		}
		// Each await drops the telegrams that do not match it, so the two replies are read in
		// request order.
		assertEquals(15271, fromSoc.await(TT1510.class, t -> t.getRequestID() == 1).getAcknowledge(), "source empty");
		assertEquals(15160, fromSoc.await(TT1510.class, t -> t.getRequestID() == 2).getAcknowledge(), "not a source point");

		// Transport request for number 99, which no order in this layout has created.
		TT0810 request = new TT0810();
		request.setSenderID(HOST);
		request.setReceiverID(31);
		request.setRequestID(5);
		request.setOrder(TT0810.ORDER_TRANSPORT_REQUEST);
		request.setTransportNumber(99);
		to081x.send(request);
		TT0810 unknown = from081x.await(TT0810.class, t -> t.getRequestID() == 5);
		assertEquals(8001, unknown.getAcknowledge(), "unknown transport number");
		assertEquals(99, unknown.getTransportNumber());
	}

	/** TT08xx: a new TT0810 order is answered with TT0811 (8004 arrived), a bad TT0839 with TT0817. */
	@Test
	void tt0810OrderIsAnsweredWithTT0811AndBadParameterWithTT0817() throws Exception {
		// TT08xx controller with separate port pairs for the TT081x and TT083x channels; each pair
		// gets its own two Links.
		TT08xxPalletController controller = new TT08xxPalletController();
		controller.setSenderId(31);
		controller.setConveyorSystem(1);
		controller.setSenderPortTT0810(RunningCore.freePort());
		controller.setReceiverPortTT0810(RunningCore.freePort());
		controller.setSenderPortTT0830(RunningCore.freePort());
		controller.setReceiverPortTT0830(RunningCore.freePort());
		TT08xxPalletConveyor conveyor = new TT08xxPalletConveyor();
		conveyor.setConveyorSystem(1);
		conveyor.setConveyorUnit(1);
		conveyor.setConveyorPosition(1);
		start(controller, conveyor);
		Link to081x = link(controller.getReceiverPortTT0810(), 31);
		Link from081x = link(controller.getSenderPortTT0810(), 31);
		Link to083x = link(controller.getReceiverPortTT0830(), 31);
		Link from083x = link(controller.getSenderPortTT0830(), 31);

		Pallet pallet = new Pallet(core);
		pallet.setId("PAL0810");
		// The pallet is placed first so the TT0810 can name it by TU ID at unit 1, position 1.
		input(conveyor, pallet);
		TT0810 order = new TT0810();
		order.setSenderID(HOST);
		order.setReceiverID(31);
		order.setRequestID(810);
		order.setOrder(TT0810.ORDER_TRANSPORT_NEW);
		order.setCurrentUnit(1);
		order.setCurrentPosition(1);
		order.setDestination(0, 1, 1, 1);
		order.setTuID("PAL0810");
		to081x.send(order);
		// The first part of the TT0811 must report acknowledge 8004, unit 1 and a transport number
		// other than 0, which the order itself never set.
		TT0811 arrived = from081x.await(TT0811.class, t -> t.getParts()[0].getAcknowledge() == 8004);
		assertEquals(1, arrived.getParts()[0].getCurrentUnit());
		assertNotEquals(0, arrived.getParts()[0].getTransportNumber());

		// Parameter telegram with version 1 and topic 1; the controller must reject it with a
		// TT0817 on the TT083x channel naming type 839 and version 1.
		TT0839 parameters = new TT0839();
		parameters.setSenderID(HOST);
		parameters.setReceiverID(31);
		parameters.setVersion(1);
		parameters.setTopic(1);
		to083x.send(parameters);
		TT0817 rejection = from083x.await(TT0817.class, t -> t.getAcknowledge() == 8106);
		assertEquals(839, rejection.getWrongType());
		assertEquals(1, rejection.getWrongVersion());
	}

	/** Bin scanner: scan report TT13, TT13 order routes the waiting bin, TT39 reads the limits. */
	@Test
	void binScannerReportsRoutesByTT13AndAnswersTT39Read() throws Exception {
		// Bin controller on device 51 with port pairs for the TT13 and TT30 channels.
		BinController controller = new BinController();
		controller.setSenderId(51);
		controller.setBinSystem(1);
		controller.setSenderPortTT13(RunningCore.freePort());
		controller.setReceiverPortTT13(RunningCore.freePort());
		controller.setSenderPortTT30(RunningCore.freePort());
		controller.setReceiverPortTT30(RunningCore.freePort());
		BinScanner scanner = new BinScanner();
		scanner.setBinSystem(1);
		scanner.setFunctionPointNumber(1);
		scanner.setScannerNumber(1);
		scanner.setDirectionNumber(1);
		scanner.setScanner(true);
		scanner.setStopMovement(true);
		// The TT39 read at the end must return this maximum length of 900.
		scanner.setMaximumLength(900);
		// Strategy "2" is paired with 1 and "*" with 0; the TT13 below with order 2 is expected to
		// send the bin to next, the second output added, not to straight.
		scanner.setRoutingStrategies(new ArrayList<>(List.of(new BinRoutingStrategy("2", 1), new BinRoutingStrategy("*", 0))));
		BinConveyor straight = binConveyor(3);
		BinConveyor next = binConveyor(2);
		scanner.addOutput(straight);
		scanner.addOutput(next);
		start(controller, scanner, straight, next);
		Link to13 = link(controller.getReceiverPortTT13(), 51);
		Link from13 = link(controller.getSenderPortTT13(), 51);
		Link to3x = link(controller.getReceiverPortTT30(), 51);
		Link from3x = link(controller.getSenderPortTT30(), 51);

		Bin bin = new Bin(core);
		bin.setId("BIN0001");
		input(scanner, bin);
		// The scan report is the TT13 whose first stripe names function point "0011"; the padded
		// barcode is trimmed, and acknowledge 1 with extension flag 4 set mark the bin as waiting
		// with no data.
		TT13Stripe report = from13.await(TT13.class, t -> "0011".equals(t.getStripes()[0].getFunctionPoint())).getStripes()[0];
		assertEquals("BIN0001", report.getBarcode().trim());
		assertEquals(1, report.getAcknowledge(), "waits on the scanner");
		assertTrue(report.getAcknowledgeExtensions()[4], "no data");

		// Routing order for the waiting bin, addressed by the same function point and barcode.
		TT13 order = new TT13();
		order.setSenderID(HOST);
		order.setReceiverID(51);
		TT13Stripe stripe = order.getStripes()[0];
		stripe.setFunctionPoint("0011");
		stripe.setOrder(2);
		stripe.setBarcode("BIN0001");
		stripe.setDataFieldIdentifier('B');
		stripe.setTelegramDetail('-');
		to13.send(order);
		waitFor(() -> next.hasItem(bin));

		// Read request with order 151 for function point "0011"; its answer is matched by
		// acknowledge 151 on the TT30 channel.
		TT39 read = new TT39();
		read.setSenderID(HOST);
		read.setReceiverID(51);
		TT39Stripe request = read.getStripes()[0];
		request.setFunctionPoint("0011");
		request.setOrder(151);
		request.setDataFieldIdentifier('0');
		request.setTelegramDetail('-');
		to3x.send(read);
		TT39Stripe parameter = from3x.await(TT39.class, t -> t.getStripes()[0].getAcknowledge() == 151).getStripes()[0];
		assertEquals("0011", parameter.getFunctionPoint());
		assertEquals(900, parameter.getMaximumLength());
	}

	/** SRM transfer points (TT19): a bin resting at x 2 is reported on place 13 with its place type. */
	@Test
	void transferPointsReportPlaceTypesOfTheirBins() throws Exception {
		List<TT1911> sent = new ArrayList<>();
		// Subclass records every TT1911 before passing it on, so the telegrams are read from the
		// list instead of from a Link.
		BinController controller = new BinController() {
			@Override
			public void sendTelegram(NGKPTelegram telegram, Entity sender) {
				if (telegram instanceof TT1911)
					sent.add((TT1911) telegram);
				super.sendTelegram(telegram, sender);
			}
		};
		// No ports are set, since no Link is opened in this test.
		controller.setBinSystem(1);
		List<Entity> layout = new ArrayList<>(List.of(controller));
		// Two transfer points of function point 5 at x 1 and x 2, at layout indexes 1 and 2 after
		// the controller at 0.
		for (int x = 1; x <= 2; x++) {
			BinSRMTransferPointTT19 point = new BinSRMTransferPointTT19();
			point.setBinSystem(1);
			point.setFunctionPointNumber(5);
			point.setX(x);
			point.setDepth(1);
			layout.add(point);
		}
		start(layout.toArray(new Entity[0]));
		List<Bin> bins = new ArrayList<>();
		// Bin x goes onto the point at layout index x, so BIN0002 rests on the x 2 point.
		for (int x = 1; x <= 2; x++) {
			Bin bin = new Bin(core);
			bin.setId("BIN000" + x);
			bins.add(bin);
			input(layout.get(x), bin);
		}
		// The notification is given only once both bins have come to rest.
		waitFor(() -> bins.stream().noneMatch(Bin::isMoving));
		// Called directly under the mutex; the first recorded TT1911 must show BIN0002 on place 13
		// with type 1 and type 0 for place 12.
		synchronized (core.getMutex()) {
			((BinSRMTransferPointTT19) layout.get(2)).onOccupancyNotification(bins.get(1), 1);
		}
		assertEquals("BIN0002", sent.get(0).getPlaceBarcode13());
		assertEquals(1, sent.get(0).getPlace13Type());
		assertEquals(0, sent.get(0).getPlace12Type());
	}

	/** Logimat: a TT7030 status request is answered with TT7034, a rack request with TT7036s. */
	@Test
	void logimatAnswersTT7030WithStatusTelegrams() throws Exception {
		Logimat logimat = logimat();
		Link toLogimat = link(logimat.getReceiverPort(), 61);
		Link fromLogimat = link(logimat.getSenderPort(), 61);

		// Request type 1 is answered with TT7034 and type 3 with TT7036, matched by request IDs 70
		// and 71.
		toLogimat.send(statusRequest(61, 70, 1));
		TT7034 status = fromLogimat.await(TT7034.class, t -> t.getRequestID() == 70);
		assertEquals(61, status.getSenderID());
		assertEquals(HOST, status.getReceiverID());

		toLogimat.send(statusRequest(61, 71, 3));
		TT7036 rack = fromLogimat.await(TT7036.class, t -> t.getRequestID() == 71);
		assertTrue(rack.getTotalSupports() > 0);
		assertEquals(1, rack.getCurrentSupport());
	}

	/** Logimat: a tilt chosen in the tray dialog reaches the host in the TT7035 tray update. */
	@Test
	void logimatTrayEditSendsChosenTilt() throws Exception {
		// Opening the real Swing dialog needs a display, so the test is skipped when headless.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Logimat logimat = logimat();
		Link fromLogimat = link(logimat.getSenderPort(), 61);
		// generateObjects changes simulation state, so it runs under the mutex before the first
		// tray is read.
		synchronized (core.getMutex()) {
			logimat.generateObjects();
		}
		LogimatTray tray = logimat.getTrays()[0];
		// Local subclass reaches the dialog's tilt combo and onAccept, so the answerer can choose
		// tilt "1", accept and hide the dialog.
		class Edit extends LogimatTrayEditDialog {
			Edit() { super(null); }
			void okWithTilt(String tilt) { comboTilt.setSelectedItem(tilt); onAccept(); setVisible(false); }
		}
		try (DialogAnswerer answerer = new DialogAnswerer(d -> ((Edit) d).okWithTilt("1"))) {
			// The dialog is shown on the Swing event thread; the answerer is closed once show has
			// returned.
			SwingUtilities.invokeAndWait(() -> new Edit().show(logimat, tray));
		}
		// The TT7035 for the edited tray number must carry tilt 1.
		assertEquals(1, fromLogimat.await(TT7035.class, t -> t.getTrayNo() == tray.getTrayNo()).getTilt());
	}

	/** Logimat: a cancel (TT7010 order 0x65) for a tray without orders is answered by one TT7034. */
	@Test
	void logimatAnswersCancelWithoutOrderOnce() throws Exception {
		Logimat logimat = logimat();
		Link toLogimat = link(logimat.getReceiverPort(), 61);
		Link fromLogimat = link(logimat.getSenderPort(), 61);
		// Order code 101 (0x65) is the cancel, aimed at tray 5, which has no orders.
		TT7010 cancel = new TT7010();
		cancel.setSenderID(HOST);
		cancel.setReceiverID(61);
		cancel.setRequestID(80);
		cancel.setOrderCode(101);
		cancel.setTrayNo(5);
		toLogimat.send(cancel);
		// Any TT7034 is taken: the first must answer the cancel with request 80 and the next must
		// already belong to status request 81, so a second reply to the cancel fails the test.
		assertEquals(80, fromLogimat.await(TT7034.class, t -> true).getRequestID());
		toLogimat.send(statusRequest(61, 81, 1));
		assertEquals(81, fromLogimat.await(TT7034.class, t -> true).getRequestID());
	}

	/** Logimat: a tray inserted (TT7031) into an opening that already holds its one tray is refused as full. */
	@Test
	void logimatRefusesTrayForFullOpening() throws Exception {
		Logimat logimat = logimat();
		Link toLogimat = link(logimat.getReceiverPort(), 61);
		Link fromLogimat = link(logimat.getSenderPort(), 61);
		// Both trays target opening 1, with their tray number as request ID; the second, 902, must
		// be refused with acknowledge 5.
		for (int trayNo : new int[] { 901, 902 }) {
			TT7031 insert = new TT7031();
			insert.setSenderID(HOST);
			insert.setReceiverID(61);
			insert.setRequestID(trayNo);
			insert.setTrayNo(trayNo);
			insert.setTrayBarcode("10005000000000000051T" + trayNo);
			insert.setOpeningNo((byte) 1);
			toLogimat.send(insert);
		}
		assertEquals(5, fromLogimat.await(TT7031.class, t -> t.getRequestID() == 902).getAcknowledge());
	}

	/** Logimat: a delete stock command (TT7033) for an unknown tray leaves the Logimat answering. */
	@Test
	void logimatDeleteStockOfUnknownTrayIsIgnored() throws Exception {
		Logimat logimat = logimat();
		Link toLogimat = link(logimat.getReceiverPort(), 61);
		Link fromLogimat = link(logimat.getSenderPort(), 61);
		// Command 16 with value 999 for a tray this Logimat does not hold; no reply is awaited for
		// it.
		TT7033 delete = new TT7033();
		delete.setSenderID(HOST);
		delete.setReceiverID(61);
		delete.setCommand(16);
		delete.setValue(999);
		toLogimat.send(delete);
		// The following status request must still be answered with request 82.
		toLogimat.send(statusRequest(61, 82, 1));
		assertEquals(82, fromLogimat.await(TT7034.class, t -> true).getRequestID());
	}

	/** EMS: a TT1611 transport order is carried out by the vehicle and acknowledged (16001). */
	@Test
	void emsTransportOrderIsAcknowledged() throws Exception {
		List<Entity> layout = new ArrayList<>();
		// The builder appends the circle to layout; the last three entries are taken as source
		// transfer point, destination transfer point and vehicle before startEms appends the
		// controller.
		new PalletEMSAreaBuilder().buildCircle(0, 0, 0, 1, 1, 1, layout);
		PalletEMSTransferpoint source = (PalletEMSTransferpoint) layout.get(layout.size() - 3);
		PalletEMSTransferpoint destination = (PalletEMSTransferpoint) layout.get(layout.size() - 2);
		PalletEMSController controller = startEms(layout);
		Link toEms = link(controller.getReceiverPort(), 41);
		Link fromEms = link(controller.getSenderPort(), 41);

		Pallet pallet = new Pallet(core);
		pallet.setId("PAL1611");
		input(source, pallet);
		// Transport order from location 1001 to 1002 for the one pallet placed at the source.
		TT1611 order = transportOrder(1611);
		TT1611TOBlock block = order.getFirstBlock();
		block.setTuAmount(1);
		block.getFirstBlock().setTuId("PAL1611");
		toEms.send(order);
		// Completion acknowledge 16001 must echo request 1611 and report location 1002 as last
		// location.
		TT1611 done = fromEms.await(TT1611.class, t -> t.getFirstBlock().getAcknowledge() == 16001);
		assertEquals(1611, done.getRequestID());
		assertEquals(1002, done.getFirstBlock().getLastLocation());
		waitFor(() -> destination.hasItem(pallet));
	}

	/** EMS: deleting the order of an idle, empty vehicle is confirmed with the delete telegram (16091). */
	@Test
	void emsDeleteOfIdleVehicleOrderIsConfirmed() throws Exception {
		List<Entity> layout = new ArrayList<>();
		new PalletEMSAreaBuilder().buildCircle(0, 0, 0, 1, 1, 1, layout);
		PalletEMSVehicle vehicle = (PalletEMSVehicle) layout.get(layout.size() - 1);
		PalletEMSController controller = startEms(layout);
		Link toEms = link(controller.getReceiverPort(), 41);
		Link fromEms = link(controller.getSenderPort(), 41);

		// Order without a TU; once the vehicle holds it, a delete with the same request ID 1612
		// follows.
		toEms.send(transportOrder(1612));
		waitFor(() -> vehicle.getOrder() != null);
		TT1611 delete = new TT1611Subtype1010Version1();
		delete.setSenderID(HOST);
		delete.setReceiverID(41);
		delete.setRequestID(1612);
		delete.getFirstBlock().setOrder(TT1611TOBlock.DELETE);
		toEms.send(delete);
		// Confirmation acknowledge 16091 must echo DELETE as its order.
		TT1611 confirmed = fromEms.await(TT1611.class, t -> t.getFirstBlock().getAcknowledge() == 16091);
		assertEquals(TT1611TOBlock.DELETE, confirmed.getFirstBlock().getOrder());
	}

	/** Mobile racks: a TT2510 picking order naming no aisle completes (25001), the racks keep their place. */
	@Test
	void mrsPickingOrderWithoutAislesKeepsRackPositions() throws Exception {
		// MRS controller on device 51 for MRS 1, with one rack at its default position.
		BinMRSController controller = new BinMRSController();
		controller.setSenderId(51);
		controller.setMrsId(1);
		controller.setAisleWidth(1.0);
		controller.setMovingTime(100);
		controller.setSenderPort(RunningCore.freePort());
		controller.setReceiverPort(RunningCore.freePort());
		BinMRSRack rack = new BinMRSRack();
		start(controller, rack);
		Link toMrs = link(controller.getReceiverPort(), 51);
		Link fromMrs = link(controller.getSenderPort(), 51);

		TT2510 order = new TT2510();
		order.setSenderID(HOST);
		order.setReceiverID(51);
		order.setMrsId(1);
		order.setOrder(TT2510.PICKING_MODE_ORDER);
		toMrs.send(order);
		// The first TT2510 with a non-zero acknowledge must carry 25001.
		assertEquals(25001, fromMrs.await(TT2510.class, t -> t.getAcknowledge() != 0).getAcknowledge());
		waitFor(() -> !rack.isMoving());
		// After the rack stops, its position is read under the mutex and must still be 0, 0.
		synchronized (core.getMutex()) {
			assertEquals(0.0, rack.getPosx());
			assertEquals(0.0, rack.getPosy());
		}
	}

	/** SCS lift: a storage order while the storage point holds no bin is answered with 118, not as done. */
	@Test
	void scsStorageOrderWithEmptyStoragePointIsAnsweredTpsEmpty() throws Exception {
		List<Entity> layout = new ArrayList<>();
		// The SCS is taken from index 0 and its lift from index 1; the lift itself is the NGKP
		// device here.
		new BinSCSAreaBuilder().buildCarousel(0, 0, 0, 1, 1, layout);
		BinSCS2Lift lift = (BinSCS2Lift) layout.get(1);
		lift.setSenderId(51);
		lift.setReceiverId(HOST);
		lift.setSenderPort(RunningCore.freePort());
		lift.setReceiverPort(RunningCore.freePort());
		start(layout.toArray(new Entity[0]));
		Link toLift = link(lift.getReceiverPort(), 51);
		Link fromLift = link(lift.getSenderPort(), 51);

		// Storage order for BIN1 while the storage point holds no bin; the reply for request 10
		// must carry 118 as order status 2.
		TT10 order = new TT10();
		order.setSenderID(HOST);
		order.setReceiverID(51);
		order.setRequestId(10);
		order.setOrderStatus1(2);
		order.setTuBarcode("BIN1");
		order.setSourceDevice(1);
		order.setSourceAisle(1);
		order.setSourceX(1);
		order.setSourceY(2);
		order.setSourceZ(21);
		order.setDestinationDevice(1);
		order.setDestinationAisle(1);
		toLift.send(order);
		assertEquals(118, fromLift.await(TT10.class, t -> t.getRequestId() == 10).getOrderStatus2());
	}

	/** SCS carousel: a rotation over 15 trays ends within the time startRotation estimates. */
	@Test
	void scsRotationEndsWithinItsEstimate() {
		List<Entity> layout = new ArrayList<>();
		new BinSCSAreaBuilder().buildCarousel(0, 0, 0, 1, 1, layout);
		// No RunningCore or connector: the core is built and advanced by hand on the test thread,
		// and tearDown disposes it.
		core = new Core();
		for (Entity entity : layout) {
			// ID is the class name plus the number of entities added so far, so the third entity
			// gets suffix 2 and IDs stay unique.
			entity.setId(entity.getClass().getSimpleName() + core.getEntities().size());
			core.addEntity(entity);
		}
		core.onAttributesChanged();
		core.reset();
		core.enterRuntimeMode();
		core.schedule();
		BinSCS2 scs = (BinSCS2) layout.get(0);
		long start = core.now();
		// startRotation returns its time estimate; the loop ends when rotation stops or after
		// twice the estimate, so a rotation that never ends cannot hang the test.
		long estimate = scs.startRotation(16);
		while (scs.isRotating() && core.now() < start + 2 * estimate) {
			core.schedule();
		}
		// Allowed overshoot is one twentieth: an estimate of 2000 allows at most 2100 elapsed.
		assertTrue(core.now() - start <= estimate + estimate / 20, "took " + (core.now() - start) + " for " + estimate);
	}

	/**
	 * Conveyor of system 1 at the given unit and place 0, the address the TT1510 orders use.
	 */
	private static PalletConveyor palletConveyor(int unit) {
		PalletConveyor conveyor = new PalletConveyor();
		conveyor.setConveyorSystem(1);
		conveyor.setConveyorUnit(unit);
		conveyor.setConveyorPlace(0);
		return conveyor;
	}

	/** a direction branch of the scanner's function point 1 */
	private static BinConveyor binConveyor(int direction) {
		BinConveyor conveyor = new BinConveyor();
		conveyor.setBinSystem(1);
		conveyor.setFunctionPointNumber(1);
		conveyor.setDirectionNumber(direction);
		return conveyor;
	}

	/**
	 * Waypoints and transfer points are put on EMS 1 to match the controller, which is appended
	 * last so the indexes the tests took stay valid.
	 */
	private PalletEMSController startEms(List<Entity> layout) throws Exception {
		for (Entity entity : layout) {
			if (entity instanceof PalletEMSWaypoint) {
				((PalletEMSWaypoint) entity).setEmsNumber(1);
			} else if (entity instanceof PalletEMSTransferpoint) {
				((PalletEMSTransferpoint) entity).setEmsNumber(1);
			}
		}
		PalletEMSController controller = new PalletEMSController();
		controller.setSenderId(41);
		controller.setEmsNumber(1);
		controller.setSenderPort(RunningCore.freePort());
		controller.setReceiverPort(RunningCore.freePort());
		layout.add(controller);
		start(layout.toArray(new Entity[0]));
		return controller;
	}

	/**
	 * Transport order on EMS 1, area 1, from location 1001 place 1 to location 1002 place 1;
	 * callers add TUs themselves.
	 */
	private static TT1611 transportOrder(int requestId) {
		TT1611 order = new TT1611Subtype1010Version1();
		order.setSenderID(HOST);
		order.setReceiverID(41);
		order.setRequestID(requestId);
		TT1611TOBlock block = order.getFirstBlock();
		block.setOrder(TT1611TOBlock.TRANSPORT_ORDER);
		block.setSourceEMS(1);
		block.setSourceArea(1);
		block.setSourceLocation(1001);
		block.setSourcePlace(1);
		block.setDestinationEMS(1);
		block.setDestinationArea(1);
		block.setDestinationLocation(1002);
		block.setDestinationPlace(1);
		return order;
	}

	/**
	 * Starts the Logimat with only the connector beside it, as device 61 answering HOST.
	 */
	private Logimat logimat() throws IOException {
		Logimat logimat = new Logimat();
		logimat.setSenderId(61);
		logimat.setReceiverId(HOST);
		logimat.setSenderPort(RunningCore.freePort());
		logimat.setReceiverPort(RunningCore.freePort());
		start(logimat);
		return logimat;
	}

	private static TT7030 statusRequest(int receiver, int requestId, int type) {
		TT7030 request = new TT7030();
		request.setSenderID(HOST);
		request.setReceiverID(receiver);
		request.setRequestID(requestId);
		request.setRequestType(type);
		return request;
	}

	/**
	 * Each call replaces core, runningCore and connector, so a test calls it once; the connector
	 * auto-connects, waits 300 for acknowledges and sends alive telegrams at a rate of 1000.
	 */
	private void start(Entity... layout) {
		connector = new ConnectorNGKP();
		connector.setAutoConnect(true);
		connector.setAcknowledgeTimeout(300);
		connector.setAliveTelegramRate(1000);
		List<Entity> entities = new ArrayList<>(Arrays.asList(layout));
		entities.add(connector);
		runningCore = new RunningCore(entities.toArray(new Entity[0])).start();
		core = runningCore.core;
	}

	@AfterEach
	void tearDown() throws Exception {
		// Without a RunningCore, a core the test built itself is taken out of runtime mode and
		// disposed.
		try {
			if (runningCore != null) {
				runningCore.close();
			} else if (core != null) {
				core.exitRuntimeMode();
				core.dispose();
			}
		} finally {
			// Closing a Link's socket makes its reader thread end through an IOException.
			for (Link link : links) {
				link.close();
			}
		}
	}

	/** Puts the item on the entity as if it was generated there. */
	private void input(Entity entity, Item item) {
		// onInput gets a null source and runs under the mutex like every other simulation access
		// from the test thread.
		synchronized (core.getMutex()) {
			entity.onInput(null, item);
		}
	}

	private Link link(int port, int device) throws Exception {
		Link link = new Link(port, device);
		links.add(link);
		return link;
	}

	/**
	 * Checks the condition under the mutex every 20 ms and fails once WAIT has passed.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (true) {
			synchronized (core.getMutex()) {
				if (condition.getAsBoolean()) {
					return;
				}
			}
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}

	/** The host's end of one channel to a device; a reader thread acks and queues data frames. */
	private class Link {
		final Socket socket;
		/**
		 * Payloads of data frames, header stripped, in arrival order.
		 */
		final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
		/**
		 * RECEIVER field of every frame this Link sends.
		 */
		final int device;
		/**
		 * Last sequence number used by send; it starts at 0, so the first data frame carries 1.
		 */
		int sequence;

		Link(int port, int device) throws Exception {
			this.device = device;
			// The reader starts at once so every data frame is acked; as a daemon thread it never
			// keeps the JVM running.
			socket = RunningCore.connect(port);
			Thread reader = new Thread(this::read, "host-" + port);
			reader.setDaemon(true);
			reader.start();
		}

		/**
		 * LEN counts the 10 header bytes after itself plus the payload, so a 20 byte payload gives
		 * LEN 30 in a 32 byte frame; protocol 2, direction 1 and error 0 are fixed.
		 */
		private byte[] frame(char kind, int seq, byte[] payload) {
			return ByteBuffer.allocate(12 + payload.length).putShort((short) (10 + payload.length)).put((byte) 2).put((byte) kind)
					.putShort((short) HOST).putShort((short) device).put((byte) 1).putShort((short) seq).put((byte) 0).put(payload).array();
		}

		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					// LEN excludes itself, so the buffer is two bytes longer and filled from index
					// 2, keeping the offsets of frame: kind at 3, sequence at 9 and 10, payload
					// from 12.
					int length = in.readUnsignedShort();
					byte[] f = new byte[length + 2];
					in.readFully(f, 2, length);
					// Only data frames are acked and queued; the ack reuses their sequence with no
					// payload, and other kinds are dropped.
					if (f[3] == 'D') {
						write(frame('A', ((f[9] & 0xFF) << 8) | (f[10] & 0xFF), new byte[0]));
						frames.add(Arrays.copyOfRange(f, 12, f.length));
					}
				}
			} catch (IOException e) {
				// link closed
			}
		}

		/**
		 * Synchronized so an ack from the reader thread and a send from the test thread do not
		 * interleave their bytes.
		 */
		synchronized void write(byte[] f) throws IOException {
			socket.getOutputStream().write(f);
			socket.getOutputStream().flush();
		}

		void send(NGKPTelegram telegram) throws IOException {
			// The payload is the telegram's hex turned into bytes.
			write(frame('D', ++sequence, HexFormat.of().parseHex(telegram.toHex())));
		}

		<T extends NGKPTelegram> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
			long end = System.currentTimeMillis() + WAIT;
			while (true) {
				// Polls for the remaining time, at least 1 ms; frames of another type or failing
				// the match are consumed and lost to later awaits, and an empty poll fails the
				// test.
				byte[] payload = frames.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				assertNotNull(payload, "no matching " + type.getSimpleName() + " received");
				// The payload goes back to upper-case hex for the connector's decoder.
				NGKPTelegram telegram = connector.decodeTelegram(HexFormat.of().withUpperCase().formatHex(payload));
				if (type.isInstance(telegram) && match.test(type.cast(telegram))) {
					return type.cast(telegram);
				}
			}
		}

		void close() throws IOException {
			socket.close();
		}
	}
}
