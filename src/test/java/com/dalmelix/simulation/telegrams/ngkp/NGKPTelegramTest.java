/*
 * Checks the hex helpers directly, then round-trips several telegram classes. Each test sets
 * fields, encodes with toHex, decodes into a fresh object with fromHex, and compares fields, in
 * some cases also the whole hex string. The last test decodes a TT10 through SCSTT10Adapter.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.telegrams.adapter.SCSTT10Adapter;

/**
 * Wire contract of the NGKP telegrams: fromHex(toHex()) gives the same fields back.
 */
class NGKPTelegramTest {

	@Test
	void hexHelpersAreBigEndianBytes() {
		// Each byte is two hex digits with the high byte first: 817 is 0x0331, so in two bytes it
		// reads "0331", and bytes 2 to 3 of "00000331" give 817 back.
		assertEquals("0331", NGKPTelegram.insertIntIntoHex("", 817, 2));
		assertEquals(817, NGKPTelegram.extractIntFromHex("00000331", 2, 2));
		// -2 in four bytes comes back as -2, so extraction keeps the sign.
		assertEquals(-2, NGKPTelegram.extractIntFromHex(NGKPTelegram.insertIntIntoHex("", -2, 4), 0, 4));
		boolean[] bits = new boolean[8];
		bits[0] = true;
		bits[7] = true;
		// Setting the first and last of eight bits gives one byte, "81"; bitsToString writes the
		// same bits as "10000001".
		assertEquals("81", NGKPTelegram.insertBitsIntoHex("", bits, 1));
		assertArrayEquals(bits, NGKPTelegram.extractBitsFromHex("81", new boolean[8], 0, 1));
		// A string shorter than its field is padded with spaces to the field width: "AB" in four
		// bytes reads back as "AB  ".
		assertEquals("AB  ", NGKPTelegram.extractStringFromHex(NGKPTelegram.insertStringIntoHex("", "AB", 4), 0, 4));
		assertEquals("10000001", NGKPTelegram.bitsToString(bits));
		assertArrayEquals(bits, NGKPTelegram.stringToBits("10000001", 8));
	}

	@Test
	void srmGetOrderRoundTrip() {
		TT1411 order = new TT1411Subtype2020();
		order.setSenderID(201);
		order.setReceiverID(7);
		order.setRequestID(4711);
		order.setMovementOptions(2);
		// Only the second TO block is filled; the first one stays empty, which is checked with
		// isEmptyOrder.
		TT141xTOBlock block = order.getToBlocks()[1];
		block.setOrder(14011);
		block.setTuAmount(2);
		block.setAisle(1);
		block.setX(12);
		block.setY(3);
		block.setSide(2);
		block.setDepth(1);
		block.setSrm(7);
		block.setLsd(2);
		block.setOrderExtensionBit(1, 3, true);
		block.getTuBlocks()[1].setTuId("TU2");
		block.getTuBlocks()[1].setLength(600);

		TT1411 copy = new TT1411Subtype2020();
		copy.fromHex(order.toHex());
		// Comparing the full hex strings catches any field that does not survive the round trip,
		// not only the fields asserted below.
		assertEquals(order.toHex(), copy.toHex());
		assertEquals(4711, copy.getRequestID());
		assertEquals(1411, copy.getTelegramType());
		assertEquals(2020, copy.getSubType());
		assertEquals(2, copy.getMovementOptions());
		TT141xTOBlock b = copy.getToBlocks()[1];
		assertTrue(b.isGetOrder() && b.isTransportOrder() && !b.isFollowUpOrder());
		assertTrue(copy.getToBlocks()[0].isEmptyOrder());
		assertTrue(b.getOrderExtensionBit(1, 3));
		assertEquals(12, b.getX());
		assertEquals("TU2", b.getTuBlocks()[1].getTuId());
		assertEquals(600, b.getTuBlocks()[1].getLength());
	}

	@Test
	void statusRequestAndReplyContent() {
		TT1430 request = new TT1430Version1();
		request.setTopic(1);
		request.setStatusRequestID(99);
		request.setInt2Byte(1234, 16);
		TT1430 decoded = new TT1430Version1();
		decoded.fromHex(request.toHex());
		assertEquals(1, decoded.getTopic());
		assertEquals(99, decoded.getStatusRequestID());
		assertEquals(1234, decoded.getInt2Byte(16));
		// 200 hex characters are 100 bytes; a default TT1030 status request has the same length.
		assertEquals(200, request.toHex().length());
		assertEquals(200, new TT1030Version0StatusRequest().toHex().length());

		TT1434 reply = new TT1434Version1();
		reply.setTopic(1);
		reply.setStatusRequestID(decoded.getStatusRequestID());
		reply.setBit(true, 16, 0);
		// 70000 is more than two bytes hold (at most 65535), so it is written with the four-byte
		// setter and read with getInt(20, 4).
		reply.setInt4Byte(70000, 20);
		TT1434 back = new TT1434Version1();
		back.fromHex(reply.toHex());
		assertTrue(back.getBit(16, 0));
		// The neighbouring bit stays false, so setBit changed only bit 0 at position 16.
		assertFalse(back.getBit(16, 1));
		assertEquals(70000, back.getInt(20, 4));
		assertEquals(99, back.getStatusRequestID());
	}

	@Test
	void placeStatusRoundTrip() {
		TT1911 status = new TT1911();
		status.setStorageReady();
		status.setPlace12Type(3);
		status.setPlaceBarcode12("BIN12");
		TT1911 copy = new TT1911();
		copy.fromHex(status.toHex());
		assertEquals(status.toHex(), copy.toHex());
		assertEquals(3, copy.getPlace12Type());
		// trim removes the padding that fills the barcode field to its width.
		assertEquals("BIN12", copy.getPlaceBarcode12().trim());
	}

	@Test
	void oldStyleScsOrderRoundTrip() {
		TT10 tt10 = new TT10();
		tt10.setOrderStatus1(2);
		tt10.setTuBarcode("BIN1");
		tt10.setSourceSystem(1);
		tt10.setSourceUnit(20);
		tt10.setSourcePlace(3);
		tt10.getTypeInfo()[7] = true;
		SCSTT10Adapter adapter = new SCSTT10Adapter();
		adapter.fromHex(tt10.toHex());
		// One byte at offset 2 of the TT10 hex holds its type, 10.
		assertEquals(10, NGKPTelegram.extractIntFromHex(tt10.toHex(), 2, 1));
		assertTrue(adapter.isTransportOrder());
		assertEquals("BIN1", adapter.getTuBarcode());
		// The source conveyor id joins system, unit and place with slashes: 1, 20 and 3 give
		// "1/20/3".
		assertEquals("1/20/3", adapter.getSourceConveyerID());
		assertTrue(adapter.getTypeInfo()[7]);
	}
}
