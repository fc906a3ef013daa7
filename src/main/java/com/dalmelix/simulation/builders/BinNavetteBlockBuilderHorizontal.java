/*
 * Builds a horizontal navette storage block for the simulation editor. build asks in a Swing
 * dialog for a lift aisle, four left/right pairs of navette aisles, a bin system and four function
 * points, stores the eight navette aisles in aisleList, then calls buildNavette. buildNavette
 * creates two lifts, each with a receiving chain of transfer points and a conveyor and a sending
 * chain of a scanner and transfer points one layer up. It then adds four stacked tiers of two
 * navettes and four racks, wiring all of them with addInput/addOutput. Every entity goes into the
 * list passed in, which build returns, and a cancelled dialog returns it empty.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinNavette2;
import com.dalmelix.simulation.entities.BinNavetteLift2;
import com.dalmelix.simulation.entities.BinNavetteRack2;
import com.dalmelix.simulation.entities.BinNavetteTransferpoint;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.mfs.MfsRackField;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinNavetteBlockBuilderHorizontal implements EntityBuilder {

	@Override
	public String getName() {
		return "BinNavetteBlockHorizontal";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	/**
	 * Navette aisle numbers in dialog order, left then right for each of the four pairs. build
	 * clears and refills it on OK, and buildNavette reads indexes 0..7, two per tier. It keeps its
	 * values after a build, so a direct call to buildNavette reuses the last ones, and on a fresh
	 * instance the first get(0) throws IndexOutOfBoundsException.
	 */
	ArrayList<Integer> aisleList = new ArrayList<>();

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {

		List<Entity> entities = new LinkedList<>();

		// With these defaults the lifts become 1001 and 1002 and the navettes 2001/3001 up to
		// 2004/3004. Each field is read only when the dialog ends with OK.
		JTextField liftAisleInput = new JTextField("1000");
		JTextField navetteAisle3_6LeftInput = new JTextField("2001");
		JTextField navetteAisle3_6RightInput = new JTextField("3001");
		JTextField navetteAisle7_10LeftInput = new JTextField("2002");
		JTextField navetteAisle7_10RightInput = new JTextField("3002");
		JTextField navetteAisle11_14LeftInput = new JTextField("2003");
		JTextField navetteAisle11_14RightInput = new JTextField("3003");
		JTextField navetteAisle15_18LeftInput = new JTextField("2004");
		JTextField navetteAisle15_18RightInput = new JTextField("3004");
		JTextField binSystemInput = new JTextField("1");
		JTextField functionPointTPR1Input = new JTextField("1");
		JTextField functionPointTPR2Input = new JTextField("2");
		JTextField functionPointTPS1Input = new JTextField("3");
		JTextField functionPointTPS2Input = new JTextField("4");

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(11, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("liftAisle:", liftAisleInput, 150, 125));
		// Each navette row shows the left and right aisle side by side. The two 60-wide fields
		// plus the 5 gap span 125, the width given to the single-field rows.
		panel.add(createLabelledComponent("navetteAisle (1):", navetteAisle3_6LeftInput,navetteAisle3_6RightInput,150,60));
		panel.add(createLabelledComponent("navetteAisle (2):", navetteAisle7_10LeftInput,navetteAisle7_10RightInput,150,60));
		panel.add(createLabelledComponent("navetteAisle (3):", navetteAisle11_14LeftInput,navetteAisle11_14RightInput,150,60));
		panel.add(createLabelledComponent("navetteAisle (4):", navetteAisle15_18LeftInput,navetteAisle15_18RightInput,150,60));
		panel.add(DialogUtils.createLabelledComponent("binSystem:", binSystemInput, 150, 125));
		panel.add(DialogUtils.createLabelledComponent("functionPoint (TPR1):", functionPointTPR1Input, 150, 125));
		panel.add(DialogUtils.createLabelledComponent("functionPoint (TPR2:", functionPointTPR2Input, 150, 125));
		panel.add(DialogUtils.createLabelledComponent("functionPoint (TPS1):", functionPointTPS1Input, 150, 125));
		panel.add(DialogUtils.createLabelledComponent("functionPoint (TPS2):", functionPointTPS2Input, 150, 125));

		// Modal dialog with no parent frame. Any result other than OK, including Cancel or closing
		// the window, skips building and returns the empty list.
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			// Every field goes through IntegerProperty.parseInteger with 0 passed as the fallback
			// argument.
			int liftAisle = IntegerProperty.parseInteger(liftAisleInput.getText(), 0);
			int navetteAisle3_6Left = IntegerProperty.parseInteger(navetteAisle3_6LeftInput.getText(), 0);
			int navetteAisle3_6Right = IntegerProperty.parseInteger(navetteAisle3_6RightInput.getText(), 0);
			int navetteAisle7_10Left = IntegerProperty.parseInteger(navetteAisle7_10LeftInput.getText(), 0);
			int navetteAisle7_10Right = IntegerProperty.parseInteger(navetteAisle7_10RightInput.getText(), 0);
			int navetteAisle11_14Left = IntegerProperty.parseInteger(navetteAisle11_14LeftInput.getText(), 0);
			int navetteAisle11_14Right = IntegerProperty.parseInteger(navetteAisle11_14RightInput.getText(), 0);
			int navetteAisle15_18Left = IntegerProperty.parseInteger(navetteAisle15_18LeftInput.getText(), 0);
			int navetteAisle15_18Right = IntegerProperty.parseInteger(navetteAisle15_18RightInput.getText(), 0);

			// Cleared first so that repeated builds don't append to old values. The order matters
			// because buildNavette takes entries two at a time, tier by tier: the first of each
			// pair for the navette at y - 2*sizey and the second for the one at y + 2*sizey.
			aisleList.clear();
			aisleList.add(navetteAisle3_6Left);
			aisleList.add(navetteAisle3_6Right);
			aisleList.add(navetteAisle7_10Left);
			aisleList.add(navetteAisle7_10Right);
			aisleList.add(navetteAisle11_14Left);
			aisleList.add(navetteAisle11_14Right);
			aisleList.add(navetteAisle15_18Left);
			aisleList.add(navetteAisle15_18Right);

			int binSystem = IntegerProperty.parseInteger(binSystemInput.getText(), 0);
			int functionPointTPR1 = IntegerProperty.parseInteger(functionPointTPR1Input.getText(), 0);
			int functionPointTPR2 = IntegerProperty.parseInteger(functionPointTPR2Input.getText(), 0);
			int functionPointTPS1 = IntegerProperty.parseInteger(functionPointTPS1Input.getText(), 0);
			int functionPointTPS2 = IntegerProperty.parseInteger(functionPointTPS2Input.getText(), 0);

			buildNavette(x, y, layer, liftAisle, binSystem,
					functionPointTPR1, functionPointTPR2, functionPointTPS1, functionPointTPS2,
					entities);
		}
		return entities;
	}

	public void buildNavette(double x, double y, int layer, int liftAisle, int binSystem,
							 int functionPointTPR1, int functionPointTPR2,
							 int functionPointTPS1, int functionPointTPS2,
							 List<Entity> entities) {
		// Rack dimensions are 51.84 long, 0.96 deep and 2.4 high. The integer coordinates below
		// use the same lengths times 1000, so 51840 matches the rack length and 960 its depth. The
		// lifts sit at x ∓ sizex/6 = x ∓ 8.64, one third and two thirds along a rack centred on x,
		// which is 17280 and 34560 in those units.
		double sizex = 51.84;
		double sizey = 0.96;
		double sizez = 2.4;


		// Lift at the one-third point. With liftAisle 1000 its senderId is 1001, its id NL1001 and
		// its ports 10011 and 10012. Every lift and navette in this method uses receiver id 201.
		BinNavetteLift2 lift1 = new BinNavetteLift2();
		lift1.setLayer(layer);
		lift1.setSizex(0.8);
		lift1.setSizey(sizey);
		lift1.setSizez(1.2);
		lift1.setPosx(x - sizex/6);
		lift1.setPosy(y);
		lift1.setPosz(0.0);
		lift1.setSenderId(liftAisle+1);
		lift1.setId("NL" + lift1.getSenderId());
		lift1.setReceiverId(201);
		lift1.setSenderPort(lift1.getSenderId()*10+1);
		lift1.setReceiverPort(lift1.getSenderId()*10+2);
		lift1.setNumber(lift1.getSenderId());
		lift1.setSpace("lift");
		// 17280 = 51840 / 3, the same one-third point as posx x - 8.64.
		lift1.setConstantx(17280);
		entities.add(lift1);

		BinNavetteLift2 lift2 = new BinNavetteLift2();
		lift2.setLayer(layer);
		lift2.setSizex(0.8);
		lift2.setSizey(sizey);
		lift2.setSizez(1.2);
		lift2.setPosx(x + sizex/6);
		lift2.setPosy(y);
		lift2.setPosz(0.0);
		lift2.setSenderId(liftAisle+2);
		lift2.setId("NL" + lift2.getSenderId());
		lift2.setReceiverId(201);
		lift2.setSenderPort(lift2.getSenderId()*10+1);
		lift2.setReceiverPort(lift2.getSenderId()*10+2);
		lift2.setNumber(lift2.getSenderId());
		lift2.setSpace("lift");
		// 34560 = 2 * 17280, the two-thirds point matching posx x + 8.64.
		lift2.setConstantx(34560);
		entities.add(lift2);

		// The receiving chain under lift1 steps away from the lift in y. tpr1 is at y - 0.78 (half
		// the lift depth, 0.48, plus 0.3), tpr2 at y - 1.38 and conv1 at y - 1.98, each 0.6 apart
		// like their 0.6 size. Direction numbers 11, 12 and 13 run along the chain, and all three
		// share functionPointTPR1.
		BinNavetteTransferpoint tpr1 = new BinNavetteTransferpoint();
		tpr1.setLayer(layer);
		tpr1.setSizex(0.8);
		tpr1.setSizey(0.6);
		tpr1.setSizez(1.0);
		tpr1.setPosx(x - sizex/6);
		tpr1.setPosy(y-(sizey/2+0.3));
		tpr1.setPosz(0.0);
		tpr1.setBinSystem(binSystem);
		tpr1.setFunctionPointNumber(functionPointTPR1);
		tpr1.setDirectionNumber(11);
		tpr1.setAisle(liftAisle);
		// Fixed to the lift's x, level 1 and side 1. tpr1 covers depth 0..480 and tpr2 covers
		// 481..960, which splits the 960 rack depth in two.
		tpr1.setFirstx(17280);
		tpr1.setLastx(17280);
		tpr1.setFirsty(1);
		tpr1.setLasty(1);
		tpr1.setSide(1);
		tpr1.setFirstDepth(0);
		tpr1.setLastDepth(480);
		entities.add(tpr1);

		BinNavetteTransferpoint tpr2 = new BinNavetteTransferpoint();
		tpr2.setLayer(layer);
		tpr2.setSizex(0.8);
		tpr2.setSizey(0.6);
		tpr2.setSizez(1.0);
		tpr2.setPosy(y-(sizey/2+0.9));
		tpr2.setPosx(x - sizex/6);
		tpr2.setPosz(0.0);
		tpr2.setBinSystem(binSystem);
		tpr2.setFunctionPointNumber(functionPointTPR1);
		tpr2.setDirectionNumber(12);
		tpr2.setAisle(liftAisle);
		tpr2.setFirstx(17280);
		tpr2.setLastx(17280);
		tpr2.setFirsty(1);
		tpr2.setLasty(1);
		tpr2.setSide(1);
		tpr2.setFirstDepth(481);
		tpr2.setLastDepth(960);
		entities.add(tpr2);

		BinConveyor conv1 = new BinConveyor();
		conv1.setLayer(layer);
		conv1.setSizex(0.8);
		conv1.setSizey(0.6);
		conv1.setSizez(1.0);
		conv1.setPosy(y-(sizey/2+1.5));
		conv1.setPosx(x - sizex/6);
		conv1.setPosz(0.0);
		conv1.setBinSystem(binSystem);
		conv1.setFunctionPointNumber(functionPointTPR1);
		conv1.setDirectionNumber(13);
		entities.add(conv1);

		// Same chain for lift2 at x + 8.64, using x 34560 and functionPointTPR2.
		BinNavetteTransferpoint tpr3 = new BinNavetteTransferpoint();
		tpr3.setLayer(layer);
		tpr3.setSizex(0.8);
		tpr3.setSizey(0.6);
		tpr3.setSizez(1.0);
		tpr3.setPosx(x + sizex/6);
		tpr3.setPosy(y-(sizey/2+0.3));
		tpr3.setPosz(0.0);
		tpr3.setBinSystem(binSystem);
		tpr3.setFunctionPointNumber(functionPointTPR2);
		tpr3.setDirectionNumber(11);
		tpr3.setAisle(liftAisle);
		tpr3.setFirstx(34560);
		tpr3.setLastx(34560);
		tpr3.setFirsty(1);
		tpr3.setLasty(1);
		tpr3.setSide(1);
		tpr3.setFirstDepth(0);
		tpr3.setLastDepth(480);
		entities.add(tpr3);

		BinNavetteTransferpoint tpr4 = new BinNavetteTransferpoint();
		tpr4.setLayer(layer);
		tpr4.setSizex(0.8);
		tpr4.setSizey(0.6);
		tpr4.setSizez(1.0);
		tpr4.setPosx(x + sizex/6);
		tpr4.setPosy(y-(sizey/2+0.9));
		tpr4.setPosz(0.0);
		tpr4.setBinSystem(binSystem);
		tpr4.setFunctionPointNumber(functionPointTPR2);
		tpr4.setDirectionNumber(12);
		tpr4.setAisle(liftAisle);
		tpr4.setFirstx(34560);
		tpr4.setLastx(34560);
		tpr4.setFirsty(1);
		tpr4.setLasty(1);
		tpr4.setSide(1);
		tpr4.setFirstDepth(481);
		tpr4.setLastDepth(960);
		entities.add(tpr4);

		BinConveyor conv2 = new BinConveyor();
		conv2.setLayer(layer);
		conv2.setSizex(0.8);
		conv2.setSizey(0.6);
		conv2.setSizez(1.0);
		conv2.setPosx(x + sizex/6);
		conv2.setPosy(y-(sizey/2+1.5));
		conv2.setPosz(0.0);
		conv2.setBinSystem(binSystem);
		conv2.setFunctionPointNumber(functionPointTPR2);
		conv2.setDirectionNumber(13);
		entities.add(conv2);



		// Links run from each lift to both of its transfer points, from the first transfer point
		// into the second, and from the second into the conveyor. They are set as inputs on the
		// receiving entity, whereas the sending chain below is set as outputs on the sender.
		tpr3.addInput(lift2);
		tpr4.addInput(lift2);
		tpr4.addInput(tpr3);
		conv2.addInput(tpr4);
		tpr1.addInput(lift1);
		tpr2.addInput(lift1);
		tpr2.addInput(tpr1);
		conv1.addInput(tpr2);

		//"layer +1" sorgen dafür dass die nachfolgenden Elemente oben hinzugefügt werden und nicht unten

		BinScanner scan1 = new BinScanner();
		// The scanner takes the conveyor's spot (y - 1.98) one layer up, and the sending chain
		// reverses the receiving one. scan1 has direction 11, tps1 at y - 1.38 has direction 12
		// and tps2 at y - 0.78 has direction 13, all under functionPointTPS1 with scanner numbers
		// 1, 2 and 3.
		scan1.setLayer(layer + 1);
		scan1.setSizex(0.8);
		scan1.setSizey(0.6);
		scan1.setSizez(1.0);
		scan1.setPosx(x - sizex/6);
		scan1.setPosy(y-(sizey/2+1.5));
		scan1.setPosz(0.0);
		scan1.setBinSystem(binSystem);
		scan1.setFunctionPointNumber(functionPointTPS1);
		scan1.setDirectionNumber(11);
		scan1.setScannerNumber(1);
		entities.add(scan1);

		BinNavetteTransferpoint tps1 = new BinNavetteTransferpoint();
		tps1.setLayer(layer + 1);
		tps1.setSizex(0.8);
		tps1.setSizey(0.6);
		tps1.setSizez(1.0);
		tps1.setPosx(x - sizex/6);
		tps1.setPosy(y-(sizey/2+0.9));
		tps1.setPosz(0.0);
		tps1.setBinSystem(binSystem);
		tps1.setFunctionPointNumber(functionPointTPS1);
		tps1.setDirectionNumber(12);
		tps1.setScannerNumber(2);
		tps1.setAisle(liftAisle);
		tps1.setFirstx(17280);
		tps1.setLastx(17280);
		// tps1 gets level 2 and depth 481..960, while tps2 takes 0..480. Level 1 belongs to the
		// receiving points and rack lift levels start at 3, so none of these ranges overlap.
		tps1.setFirsty(2);
		tps1.setLasty(2);
		tps1.setSide(1);
		tps1.setFirstDepth(481);
		tps1.setLastDepth(960);
		entities.add(tps1);

		BinNavetteTransferpoint tps2 = new BinNavetteTransferpoint();
		tps2.setLayer(layer + 1);
		tps2.setSizex(0.8);
		tps2.setSizey(0.6);
		tps2.setSizez(1.0);
		tps2.setPosx(x - sizex/6);
		tps2.setPosy(y-(sizey/2+0.3));
		tps2.setPosz(0.0);
		tps2.setBinSystem(binSystem);
		tps2.setFunctionPointNumber(functionPointTPS1);
		tps2.setDirectionNumber(13);
		tps2.setScannerNumber(3);
		tps2.setAisle(liftAisle);
		tps2.setFirstx(17280);
		tps2.setLastx(17280);
		tps2.setFirsty(2);
		tps2.setLasty(2);
		tps2.setSide(1);
		tps2.setFirstDepth(0);
		tps2.setLastDepth(480);
		entities.add(tps2);

		// Mirror of the lift1 sending chain for lift2, using x 34560 and functionPointTPS2.
		BinScanner scan2 = new BinScanner();
		scan2.setLayer(layer + 1);
		scan2.setSizex(0.8);
		scan2.setSizey(0.6);
		scan2.setSizez(1.0);
		scan2.setPosx(x + sizex/6);
		scan2.setPosy(y-(sizey/2+1.5));
		scan2.setPosz(0.0);
		scan2.setBinSystem(binSystem);
		scan2.setFunctionPointNumber(functionPointTPS2);
		scan2.setDirectionNumber(11);
		scan2.setScannerNumber(1);
		entities.add(scan2);

		BinNavetteTransferpoint tps3 = new BinNavetteTransferpoint();
		tps3.setLayer(layer + 1);
		tps3.setSizex(0.8);
		tps3.setSizey(0.6);
		tps3.setSizez(1.0);
		tps3.setPosx(x + sizex/6);
		tps3.setPosy(y-(sizey/2+0.9));
		tps3.setPosz(0.0);
		tps3.setBinSystem(binSystem);
		tps3.setFunctionPointNumber(functionPointTPS2);
		tps3.setDirectionNumber(12);
		tps3.setScannerNumber(2);
		tps3.setAisle(liftAisle);
		tps3.setFirstx(34560);
		tps3.setLastx(34560);
		tps3.setFirsty(2);
		tps3.setLasty(2);
		tps3.setSide(1);
		tps3.setFirstDepth(481);
		tps3.setLastDepth(960);
		entities.add(tps3);

		BinNavetteTransferpoint tps4 = new BinNavetteTransferpoint();
		tps4.setLayer(layer + 1);
		tps4.setSizex(0.8);
		tps4.setSizey(0.6);
		tps4.setSizez(1.0);
		tps4.setPosx(x + sizex/6);
		tps4.setPosy(y-(sizey/2+0.3));
		tps4.setPosz(0.0);
		tps4.setBinSystem(binSystem);
		tps4.setFunctionPointNumber(functionPointTPS2);
		tps4.setDirectionNumber(13);
		tps4.setScannerNumber(3);
		tps4.setAisle(liftAisle);
		tps4.setFirstx(34560);
		tps4.setLastx(34560);
		tps4.setFirsty(2);
		tps4.setLasty(2);
		tps4.setSide(1);
		tps4.setFirstDepth(0);
		tps4.setLastDepth(480);
		entities.add(tps4);

		// A bin moves from the scanner to the outer transfer point, which passes it either to the
		// inner one or straight to the lift, and the inner one also feeds the lift.
		scan2.addOutput(tps3);
		tps3.addOutput(tps4);
		tps3.addOutput(lift2);
		tps4.addOutput(lift2);
		scan1.addOutput(tps1);
		tps1.addOutput(tps2);
		tps1.addOutput(lift1);
		tps2.addOutput(lift1);

		// First lift level of the current tier's racks. Each tier takes four levels, so the four
		// tiers get 3..6, 7..10, 11..14 and 15..18, the ranges named in the dialog's field
		// variables.
		int rackfirstY = 3;

		int j = 0;
		// Tiers start two layers above the given one, past the receiving and sending layers. Each
		// loop pass adds one more layer, giving layer+2 through layer+5.
		layer = layer + 2;


		// Four tiers, each taking two aisle numbers from aisleList through j, so j ends at 8.
		for (int i = 0; i < 4; i++) {
			int navette1aisle = aisleList.get(j++);

			// navette1 runs at y - 1.92, between rack1 (y - 2.88) and rack2 (y - 0.96). navette2
			// runs at y + 1.92, between rack3 (y + 0.96) and rack4 (y + 2.88). The lifts at y sit
			// between rack2 and rack3.
			BinNavette2 navette1 = new BinNavette2();
			navette1.setLayer(layer);
			navette1.setSizex(0.8);
			navette1.setSizey(sizey);
			navette1.setSizez(1.2);
			navette1.setPosx(x);
			navette1.setPosy(y - sizey * 2);
			navette1.setPosz(0.0);
			navette1.setId("N" + navette1aisle);
			navette1.setNumber(navette1aisle);
			// Ports follow the lift pattern, so aisle 2001 gives sender port 20011 and receiver
			// port 20012.
			navette1.setSenderPort(navette1aisle * 10 + 1);
			navette1.setReceiverPort(navette1aisle * 10 + 2);
			navette1.setSenderId(navette1aisle);
			navette1.setReceiverId(201);
			navette1.setSpace("navette");
			navette1.setPlacesx(1);
			navette1.setPlacesy(1);
			navette1.setPlacesz(2);
			navette1.setInvertx(false);
			navette1.setInverty(false);
			entities.add(navette1);

			navette1aisle = aisleList.get(j++);
			BinNavette2 navette2 = new BinNavette2();
			navette2.setLayer(layer);
			navette2.setSizex(0.8);
			navette2.setSizey(sizey);
			navette2.setSizez(1.2);
			navette2.setPosx(x);
			navette2.setPosy(y + sizey * 2);
			navette2.setPosz(0.0);
			navette2.setId("N" + navette1aisle);
			navette2.setNumber(navette1aisle);
			navette2.setSenderPort(navette1aisle * 10 + 1);
			navette2.setReceiverPort(navette1aisle * 10 + 2);
			navette2.setSenderId(navette1aisle++);
			navette2.setReceiverId(201);
			navette2.setSpace("navette");
			navette2.setPlacesx(1);
			navette2.setPlacesy(1);
			navette2.setPlacesz(2);
			navette2.setInvertx(false);
			navette2.setInverty(false);
			entities.add(navette2);

			BinNavetteRack2 rack1 = new BinNavetteRack2();
			rack1.setLayer(layer);
			rack1.setSizex(sizex);
			rack1.setSizey(sizey);
			rack1.setSizez(sizez);
			rack1.setPosx(x);
			rack1.setPosy(y - sizey * 3);
			rack1.setPosz(0.0);
			// Ids join the navette's senderId with a Z suffix for its side. For aisle 2001 this
			// rack is NRA2001X000Y000Z1 and rack2 is NRA2001X000Y000Z2.
			rack1.setId("NRA" + navette1.getSenderId() + "X000Y000Z1");
			rack1.setShowSpace("navette");
			rack1.getCoordinates().clear();
			// Each rack gets one navette coordinate set, side 1 for rack1 and side 2 for rack2,
			// built from 0..51840, 1..4 and 0..960 in the order passed. rack1 gets no lift entry
			// because it connects only to its navette.
			rack1.getCoordinates().add(new AbstractRack2Coordinates("navette", navette1.getSenderId(), 1, 0, 51840, 1, 4, 0, 960, false, false, true));
			rack1.getRackFields().clear();
			entities.add(rack1);

			BinNavetteRack2 rack2 = new BinNavetteRack2();
			rack2.setLayer(layer);
			rack2.setSizex(sizex);
			rack2.setSizey(sizey);
			rack2.setSizez(sizez);
			rack2.setPosx(x);
			rack2.setPosy(y - sizey);
			rack2.setPosz(0.0);
			rack2.setId("NRA" + navette1.getSenderId() + "X000Y000Z2");
			rack2.setShowSpace("navette");
			rack2.getCoordinates().clear();
			rack2.getCoordinates().add(new AbstractRack2Coordinates("navette", navette1.getSenderId(), 2, 0, 51840, 1, 4, 0, 960, false, false, false));
			// rack2 and rack3 are linked to the lifts, so each also gets a lift coordinate set on
			// liftAisle with this tier's levels, on side 1 for rack2 and side 2 for rack3.
			rack2.getCoordinates().add(new AbstractRack2Coordinates("lift", liftAisle, 1, 0, 51840, rackfirstY, rackfirstY + 3, 0, 960, false, false, true));
			entities.add(rack2);

			BinNavetteRack2 rack3 = new BinNavetteRack2();
			rack3.setLayer(layer);
			rack3.setSizex(sizex);
			rack3.setSizey(sizey);
			rack3.setSizez(sizez);
			rack3.setPosx(x);
			rack3.setPosy(y + sizey);
			rack3.setPosz(0.0);
			rack3.setId("NRA" + navette2.getSenderId() + "X000Y000Z1");
			rack3.setShowSpace("navette");
			rack3.getCoordinates().clear();
			rack3.getCoordinates().add(new AbstractRack2Coordinates("navette", navette2.getSenderId(), 1, 0, 51840, 1, 4, 0, 960, false, false, true));
			rack3.getCoordinates().add(new AbstractRack2Coordinates("lift", liftAisle, 2, 0, 51840, rackfirstY, rackfirstY + 3, 0, 960, false, false, false));
			entities.add(rack3);

			BinNavetteRack2 rack4 = new BinNavetteRack2();
			rack4.setLayer(layer);
			rack4.setSizex(sizex);
			rack4.setSizey(sizey);
			rack4.setSizez(sizez);
			rack4.setPosx(x);
			rack4.setPosy(y + sizey * 3);
			rack4.setId("NRA" + navette2.getSenderId() + "X000Y000Z2");
			rack4.setPosz(0.0);
			rack4.setShowSpace("navette");
			rack4.getCoordinates().clear();
			rack4.getCoordinates().add(new AbstractRack2Coordinates("navette", navette2.getSenderId(), 2, 0, 51840, 1, 4, 0, 960, false, false, false));
			entities.add(rack4);

			// Advances by four levels for the next tier.
			rackfirstY = rackfirstY + 4;

			// Walks every entity in the list, not just this tier's racks, and clears and rebuilds
			// the fields on each pass. Earlier racks therefore end with the same 18 fields, and
			// any BinNavetteRack2 the caller already put in the list is overwritten too. Fields
			// are 2880 wide: 0-2880, 2880-5760 and so on up to 48960-51840, after which stopx
			// 54720 ends the loop.
			for (Entity e : entities) {
				if (e instanceof BinNavetteRack2) {
					int startx = 0;
					int stopx = 2880;
					((AbstractRack2) e).getRackFields().clear();
					while (stopx <= 51840) {
						((AbstractRack2) e).getRackFields().add(new MfsRackField(String.valueOf(startx), String.valueOf(stopx)));
						startx = stopx;
						stopx = stopx + 2880;
					}
				}
			}
			// Outputs and inputs

			navette1.addOutput(rack1);
			// Each navette and its two racks are linked in both directions. rack2 and rack3
			// exchange bins with both lifts either way, while the outer racks, rack1 and rack4,
			// connect only to their navette.
			navette1.addOutput(rack2);
			navette2.addOutput(rack3);
			navette2.addOutput(rack4);
			rack1.addOutput(navette1);
			rack2.addOutput(navette1);
			rack2.addOutput(lift2);
			rack2.addOutput(lift1);
			rack2.addInput(lift2);
			rack2.addInput(lift1);
			rack3.addOutput(navette2);
			rack3.addOutput(lift2);
			rack3.addOutput(lift1);
			rack3.addInput(lift2);
			rack3.addInput(lift1);
			rack4.addOutput(navette2);

			layer++;
		}
	}

	/**
	 * Builds one dialog row with a caption and two components side by side. Every preferred height
	 * is 20; the label gets labelWidth and each component gets textWidth. The two components share
	 * a 1x2 grid with a 5 gap, and a BorderLayout puts the label west and the grid east, so any
	 * extra width opens up between them.
	 */
	public static JPanel createLabelledComponent(String caption, JComponent component1, JComponent component2, int labelWidth, int textWidth) {
		JLabel label = new JLabel(caption);
		label.setPreferredSize(new Dimension(labelWidth, 20));
		component1.setPreferredSize(new Dimension(textWidth, 20));
		component2.setPreferredSize(new Dimension(textWidth, 20));

		// Panel für die beiden Textfelder mit GridLayout
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2, 5, 5)); // Verwende ein GridLayout mit 1 Zeile und 2 Spalten
		panel.add(component1);
		panel.add(component2);

		// Äußeres Panel, das Label und das innere Panel enthält
		JPanel panelContainer = new JPanel();
		panelContainer.setLayout(new BorderLayout());
		panelContainer.add(label, BorderLayout.WEST);
		panelContainer.add(panel, BorderLayout.EAST);

		return panelContainer;
	}

}
