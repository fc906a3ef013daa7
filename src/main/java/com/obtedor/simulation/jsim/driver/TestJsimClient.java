/*
 * Manual check that starts one JSim client against localhost port 5000 and queues a single framed
 * Box telegram on it. The client gets no handler, so only the outgoing direction is exercised.
 */
package com.obtedor.simulation.jsim.driver;

import com.obtedor.simulation.telegrams.jsim.content.Box;
import com.obtedor.simulation.telegrams.jsim.content.Color;
import com.obtedor.simulation.telegrams.jsim.content.Size;

import java.io.IOException;
import java.net.InetSocketAddress;

public class TestJsimClient 
{
	public static void main(String[] args) 
	{
		// The third argument is the TelegramHandler; null means nothing is registered to receive
		// replies.
		JSimClient clientConnection = new JSimClient(new InetSocketAddress("localhost", 5000), new JsimProtocolDecoder(), null);
				
		try {
			clientConnection.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// Runs even when start threw, because that exception is only printed.
			clientConnection.queueMessageToSoc(getBox());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a Box with fixed string values, including nested Color and Size objects, and wraps it
	 * as a telegram payload.
	 */
	public static JSimTelegram createBox()
	{
		Box box = new Box();
		box.setVersion("1.0");
		box.setElement("J01");
		box.setBarcode("12345");
		box.setHashcode("99999999");
		box.setWeight("500");	

		
		Color color = new Color();
		color.setR("255");
		color.setB("255");
		color.setG("0");
		
		Size size = new Size();
		size.setHeight("500");
		size.setWidth("400");
		size.setLength("600");
		
		box.setColor(color);
		box.setSize(size);
		
		JSimTelegram telegram = new com.obtedor.simulation.jsim.driver.JSimTelegram();
		telegram.setPayLoad(box);
		
		return telegram;
	}
	
	public static byte[] getBox()
	{
		// Uses the framed form from marshal(JSimTelegram); getBytes uses the platform default
		// charset.
		return (JsimTelegramBinder.getInstance().marshal(createBox())).getBytes();
	}

}
