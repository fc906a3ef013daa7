package com.dalmelix.simulation.start;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import com.dalmelix.simulation.builders.CubyAisleBuilder;
import com.dalmelix.simulation.builders.CubyAisleBuilder.CubyProperties;
import com.dalmelix.simulation.builders.PblStationBuilder;
import com.dalmelix.simulation.builders.VMaxBuilder;
import com.dalmelix.simulation.builders.PCXBinDiverteStationBuilder;
import com.dalmelix.simulation.entities.sdxp.*;
import com.dalmelix.simulation.builders.translog.OverheadDynamicBufferBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.*;
import com.dalmelix.simulation.entities.pickingsorter.*;
import com.dalmelix.simulation.entities.translog.*;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.dalmelix.simulation.utils.CoreUtils;

/** Throwaway generator of the demo layouts (not committed). */
class DemoLayoutsGen {

	static final String DIR = "src/main/resources/demo/";

	static Consumer<JDialog> ok(boolean check, String... texts) {
		return d -> {
			List<JTextComponent> fields = find(d, JTextComponent.class);
			for (int i = 0; i < texts.length && i < fields.size(); i++)
				if (texts[i] != null)
					fields.get(i).setText(texts[i]);
			if (check)
				find(d, JCheckBox.class).forEach(c -> c.setSelected(true));
			JOptionPane pane = find(d, JOptionPane.class).get(0);
			Object[] options = pane.getOptions();
			pane.setValue(options != null ? options[0] : JOptionPane.OK_OPTION);
		};
	}

	static <T> List<T> find(Container c, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				result.add(type.cast(child));
			if (child instanceof Container)
				result.addAll(find((Container) child, type));
		}
		return result;
	}

	static <E extends Entity> E put(Core core, E e, double x, double y) {
		e.setLayer(0);
		e.setPosx(x);
		e.setPosy(y);
		if (e.getId() == null || e.getId().isEmpty())
			e.setId(CoreUtils.createUniqueId(core, 0, CoreUtils.idSet(core), e.getClass()));
		core.addEntity(e);
		e.onAttributesChanged();
		return e;
	}

	static void addAll(Core core, List<Entity> entities) {
		for (Entity e : entities) {
			if (e.getId() == null || e.getId().isEmpty())
				e.setId(CoreUtils.createUniqueId(core, e.getLayer(), CoreUtils.idSet(core), e.getClass()));
			core.addEntity(e);
			e.onAttributesChanged();
		}
	}

	static void chain(Entity... es) {
		for (int i = 1; i < es.length; i++)
			es[i].addInput(es[i - 1]);
	}

	static void save(Core core, String name) throws Exception {
		new File(DIR).mkdirs();
		core.onAttributesChanged();
		Core.save(core, DIR + name);
		System.out.println("saved " + name + ": " + core.getEntities().size() + " entities, " + new File(DIR + name).length() + " bytes");
	}

	@Test
	void demo() throws Exception {
		Core core = new Core();
		put(core, new BinController(), 0, 2);
		BinCreator creator = put(core, new BinCreator(), 0, 0);
		BinConveyor c1 = put(core, new BinConveyor(), 1, 0);
		BinConveyor c2 = put(core, new BinConveyor(), 2, 0);
		BinScanner scanner = put(core, new BinScanner(), 3, 0);
		BinConveyor c3 = put(core, new BinConveyor(), 4, 0);
		BinConveyor c4 = put(core, new BinConveyor(), 5, 0);
		BinDestroyer destroyer = put(core, new BinDestroyer(), 6, 0);
		chain(creator, c1, c2, scanner, c3, c4, destroyer);
		save(core, "demo.json");
	}

	@Test
	void pbl() throws Exception {
		Core core = new Core();
		try (DialogAnswerer a = new DialogAnswerer(ok(true, "1", "6", "2", "1", "1", "PBL01", "151"))) {
			addAll(core, new PblStationBuilder().build(core, 0, 0, 0));
		}
		save(core, "pbl.json");
	}

	@Test
	void logimat() throws Exception {
		Core core = new Core();
		put(core, new Logimat(), 0, 0);
		try (DialogAnswerer a = new DialogAnswerer(ok(true, "1", "4", "1", "1", "1", "PBL01", "151"))) {
			addAll(core, new PblStationBuilder().build(core, 0, 4, 0));
		}
		save(core, "logimat_pbl.json");
	}

	@Test
	void vmax() throws Exception {
		Core core = new Core();
		try (DialogAnswerer a = new DialogAnswerer(ok(false))) {
			addAll(core, new VMaxBuilder().build(core, 0, 0, 0));
		}
		save(core, "vmaxdemo.bin");
	}

	@Test
	void cuby() throws Exception {
		Core core = new Core();
		CubyProperties p = new CubyProperties();
		p.setYOrientation(true);
		p.setAisle(1);
		p.setMinLevel(1);
		p.setMaxLevel(2);
		p.setLifter1(true);
		p.setRack1(true);
		p.setRack2(true);
		p.setRackXMin(5);
		p.setRackXMax(8);
		p.setXTP(2);
		p.setConvIn(2);
		p.setConvOut(1);
		p.setTpPlaces(2);
		p.setFieldSize(5);
		p.setAisleSenderId(101);
		p.setAisleSenderPort(2311);
		p.setAisleReceiverPort(2312);
		addAll(core, CubyAisleBuilder.build(p, false, 0, 0, 1));
		save(core, "cubydemo.bin");
	}

	@Test
	void overhead() throws Exception {
		Core core = new Core();
		List<Entity> loop;
		try (DialogAnswerer a = new DialogAnswerer(ok(false, "y"))) {
			loop = new OverheadDynamicBufferBuilder().build(core, 0, 4, 0);
		}
		addAll(core, loop);
		OverheadPassiveDynamicBufferSwitch cdi = (OverheadPassiveDynamicBufferSwitch) loop.get(0);
		OverheadActiveDynamicBufferSwitch cdo = (OverheadActiveDynamicBufferSwitch) loop.get(loop.size() - 1);
		OverheadCreator creator = put(core, new OverheadCreator(), 2, 0);
		creator.setCarrierId("1000");
		creator.setCreationInterval(5000);
		creator.addOutput(cdi);
		OverheadDestroyer destroyer = put(core, new OverheadDestroyer(), 6, -2);
		cdo.addOutput(destroyer);
		save(core, "ocs-test.json");
	}

	@Test
	void pickingSorter() throws Exception {
		Core core = new Core();
		PickingSorter sorter = new PickingSorter();
		sorter.setId("PS1");
		sorter.setNumberOfCarrier(24);
		put(core, sorter, 0, 0);
		PickingSorterItemInduct induct = new PickingSorterItemInduct();
		induct.setSorterName("PS1");
		put(core, induct, 0, -2);
		PickingSorterScanner scanner = new PickingSorterScanner();
		scanner.setSorterName("PS1");
		put(core, scanner, 2, -2);
		for (int i = 0; i < 3; i++) {
			PickingSorterChute chute = new PickingSorterChute();
			chute.setSorterName("PS1");
			put(core, chute, 4 + 2 * i, -2);
		}
		save(core, "sortertestbench.bin");
	}

	@Test
	void pcs() throws Exception {
		Core core = new Core();
		PCXBinController controller = new PCXBinController();
		controller.setPcxId("PCX0");
		put(core, controller, 0, 2);
		List<Entity> station;
		try (DialogAnswerer a = new DialogAnswerer(ok(false, "PCX0", "STATION"))) {
			station = new PCXBinDiverteStationBuilder().build(core, 0, 1, 0);
		}
		addAll(core, station);
		BinCreator creator = put(core, new BinCreator(), 0, 0);
		creator.addOutput(station.get(0));
		station.get(2).addOutput(put(core, new BinDestroyer(), 4, 0));
		station.get(3).addOutput(put(core, new BinDestroyer(), 3, 1));
		save(core, "pcs.json");
	}

	SdxpBinConveyor sdxp(Core core, String fp, double x) {
		SdxpBinConveyor conveyor = new SdxpBinConveyor();
		conveyor.setConveyorSystem("F01");
		conveyor.setFunctionPoint(fp);
		conveyor.setFunctionPointPos("1");
		conveyor.setId(conveyor.getAliasId());
		return put(core, conveyor, x, 0);
	}

	@Test
	void sdxp() throws Exception {
		Core core = new Core();
		SdxpBinController controller = new SdxpBinController();
		controller.setId("F01");
		controller.setConveyorSystem("F01");
		put(core, controller, 0, 2);
		SdxpItemCreator creator = put(core, new SdxpItemCreator(), 0, 0);
		SdxpBinConveyor c1 = sdxp(core, "1", 1), rp = sdxp(core, "2", 2), c3 = sdxp(core, "3", 3), c4 = sdxp(core, "4", 4);
		rp.setReportingPoint(true);
		c3.setDirectionMark(true);
		chain(creator, c1, rp, c3, c4, put(core, new BinDestroyer(), 5, 0));
		save(core, "sdxp.json");
	}
}
