/*
 * Writes the selected simulation entities into four files in a user-chosen directory: an XML
 * station configuration, a station import list, SQL insert statements and a hosts file. action
 * asks for the directory and hands the four file names to doExport. doExport fills a Root with
 * stations for BinController and ISteuerStation entities, and writes the SQL and hosts files from
 * BinScanner and PCXBinScanner entities along the way. Each steuer station's targets come from a
 * recursive walk over its outputs, and are then sorted by name and given priorities before
 * statistics strings are attached. Stations are renamed and sorted last, then written by JAXB and
 * listed in the import file in that same order.
 */
package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinController;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.obtedor.simulation.entities.steuerexport.jaxb.Announce;
import com.obtedor.simulation.entities.steuerexport.jaxb.Boxhash;
import com.obtedor.simulation.entities.steuerexport.jaxb.ISteuerStation;
import com.obtedor.simulation.entities.steuerexport.jaxb.IfCondition;
import com.obtedor.simulation.entities.steuerexport.jaxb.NoNodeHandler;
import com.obtedor.simulation.entities.steuerexport.jaxb.Parameter;
import com.obtedor.simulation.entities.steuerexport.jaxb.Plugin;
import com.obtedor.simulation.entities.steuerexport.jaxb.PluginRef;
import com.obtedor.simulation.entities.steuerexport.jaxb.RegHandler;
import com.obtedor.simulation.entities.steuerexport.jaxb.RespHandler;
import com.obtedor.simulation.entities.steuerexport.jaxb.Root;
import com.obtedor.simulation.entities.steuerexport.jaxb.Station;
import com.obtedor.simulation.entities.steuerexport.jaxb.Statistics;
import com.obtedor.simulation.entities.steuerexport.jaxb.Target;
import com.obtedor.simulation.entities.steuerexport.jaxb.TargetConf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang3.StringUtils;

public class ExportObtedorCSteuerConfig extends AbstractExportUserFunction
{
	@Override
	public String getTitle()
	{
		return "Export Steuer Config";
	}

	@Override
	public String getSubMenuName()
	{
		return "OBTEDOR-C";
	}

	/**
	 * An empty path from getPathFromUser ends the action with false, and no file is written.
	 */
	@Override
	public boolean action(Core _core, List<Entity> selectedEntites, List<Item> selectedItems)
	{
		core = _core;

		String path = getPathFromUser();

		if (path.isEmpty())
		{
			return false;
		}
		else
		{
			try
			{
				// All four files go into the chosen directory with fixed names, and FileWriter and
				// JAXB overwrite any existing file of the same name.
				String filenameSteuerXml = path + System.getProperty("file.separator") + "steuer.xml";
				String filenameStationImp = path + System.getProperty("file.separator") + "station.imp";
				String filenameStationSql = path + System.getProperty("file.separator") + "S7_STATION_CONFIG_INSERTS.sql";
				String filenameHostFile = path + System.getProperty("file.separator") + "hosts";
				doExport(filenameSteuerXml, filenameStationImp, filenameStationSql, filenameHostFile, selectedEntites);
				JOptionPane
						.showMessageDialog(null, "Configuration was saved to: " + filenameSteuerXml + ", " + filenameStationImp + ", "
								+ filenameHostFile + " and " + filenameStationSql, getTitle(), JOptionPane.INFORMATION_MESSAGE);

				return true;
			}
			catch (Exception e)
			{
				// This wraps write errors in all four files, JAXB errors and runtime failures
				// such as an unparsable PCX id.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Order matters here: createSteuerStations writes the SQL and hosts files before the XML, so a
	 * later JAXB or import-file failure leaves those two files already written.
	 */
	private void doExport(final String filenameSteuerXml, final String filenameStationImp, final String filenameStationSql, final String filenameHostFile, final List<Entity> selectedEntites)
	{
		Root root = new Root();
		createSteuerStations(selectedEntites, filenameStationSql, filenameHostFile, root);

		// The list is the root's own list, so the renaming and sorting below change what is
		// marshalled and listed. Example: with stations "S1" and "S1.2", only "S1" matches and
		// becomes "S1.1". Statistics strings built earlier keep the name without the suffix.
		List<Station> stations = root.getStations();
		stations.stream()
				.filter(hasStationMultipleScanner(stations))
				.forEach(station -> station.setName(station.getName() + ".1"));
		// Names are compared as plain strings, so "S1.1" and "S1.2" come before "S10", and "S10"
		// comes before "S2".
		Collections.sort(stations, Comparator.comparing(Station::getName));

		// The XML is written before station.imp, so a JAXB failure stops the export before the
		// import file is created.
		marshall(root, filenameSteuerXml);
		createStationImp(root, filenameStationImp);
	}

	/* ------------------------------------------------------------------------------------------------
	 * !!PRIVATE METHODS
	 * ------------------------------------------------------------------------------------------------- */
	private void createSteuerStations(final List<Entity> selectedEntites, final String filenameStationSql,
			final String filenameHostFile, final Root root)
	{
		// BinController stations are added first but get no targets or per-target statistics;
		// their final position depends only on the sort in doExport.
		for (Entity en : selectedEntites)
		{
			if (en instanceof BinController)
			{
				BinController bincontroller = (BinController) en;
				root.getStations().add(createBinControllerStation(bincontroller.getId()));
			}
		}
		// Plain and PCX scanners are collected separately, because the SQL file uses only plain
		// scanners while the hosts file lists both kinds in separate blocks.
		List<BinScanner> binScanners = selectedEntites.stream()
													  .filter(e -> e instanceof BinScanner)
													  .map(e -> (BinScanner) e)
													  .collect(Collectors.toList());
		List<PCXBinScanner> pcxbinScanners = selectedEntites.stream()
													  .filter(e -> e instanceof PCXBinScanner)
													  .map(e -> (PCXBinScanner) e)
													  .collect(Collectors.toList());
		createS7StationConfigInsertSQLFile(binScanners, filenameStationSql);
		createHostsFile(binScanners, pcxbinScanners, filenameHostFile);

		List<ISteuerStation> steuerStations = selectedEntites.stream()
				.filter(e -> e instanceof ISteuerStation)
				.map(e -> (ISteuerStation) e)
				.collect(Collectors.toList());

		// configureTargets must run before configureStatistics, because the statistics step
		// iterates over the targets that the first step creates.
		for (ISteuerStation steuerStation : steuerStations)
		{
			Station station = createDefaultStation(steuerStation.getStationName(), steuerStation.isPcxStation());
			configureTargets(station, steuerStation);
			configureStatistics(station, steuerStation.isPcxStation());
			root.getStations().add(station);
		}
	}

	// Matches an undotted station whose name is the part before the dot of another station name.
	private Predicate<Station> hasStationMultipleScanner(final List<Station> stations)
	{
		// The match is a prefix test up to the dot, so "S1" does not match "S10.2".
		return station -> stations.stream().map(Station::getName).anyMatch(nextStation -> nextStation.startsWith(station.getName() + "."))
						  && !station.getName().contains(".");
	}

	/**
	 * Writes one line per station in the root's current (sorted and renamed) order, e.g.
	 * "Aktiv;Statdef;S1.1;Typ;StationWrapper;". println ends each line with the platform line
	 * separator.
	 */
	private void createStationImp(final Root root, final String filenameStationImp)
	{
		try
		{
			try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(filenameStationImp))))
			{
				for (Station station : root.getStations())
				{
					writer.write("Aktiv;Statdef;" + station.getName() + ";Typ;StationWrapper;");
					writer.println();
				}
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills the station's own target list in place. Non-PCX stations also get an extra target
	 * named "211", whose priority of size + 1 is replaced during the renumbering below.
	 */
	private void configureTargets(final Station station, final ISteuerStation steuerStation)
	{
		final List<Target> targets = station.getTargetConf().getTargets();
		if (steuerStation.isPcxStation())
		{
			setTargetsPCX(targets, (Entity) steuerStation, steuerStation.getStationName());
		}
		else
		{
			setTargets(targets, (Entity) steuerStation, steuerStation.getFunctionPointNumber());
			targets.add(createDefaultTarget("211", false, targets.size() + 1, false));
		}

		// Priorities follow string order of the target names, starting at 1. Example: targets "5",
		// "12" and "211" sort as "12", "211", "5" and get priorities 1, 2 and 3.
		targets.sort(Comparator.comparing(Target::getName));
		for (int i = 1; i <= targets.size(); i++)
		{
			final Target target = targets.get(i - 1);
			target.setPrio(i);
		}
	}

	/**
	 * Walks downstream from parent. Outputs with the station's function point are followed
	 * recursively, and every other output adds a target named after the current entity's direction
	 * number. Entities other than BinConveyor count as function point 0 and direction 0.
	 */
	private void setTargets(final List<Target> targets, final Entity parent, final int stationFP)
	{
		// The entity connected as input 0 is excluded, so an output that is also that input is not
		// walked back into.
		List<Entity> outputs = parent.getOutputs().stream().filter(output -> !output.equals(parent.getInputEntity(0))).collect(Collectors.toList());

		if (outputs.isEmpty())
		{
			// A dead end becomes a target itself. With no outputs the loop below does nothing, so
			// no early return is needed.
			targets.add(createDefaultTarget(String.valueOf(getDirectionNumberFromEntity(parent)), false, 0, false));
		}

		for (Entity output : outputs)
		{
			// Each leaving output adds its own target, so a parent with two outputs that leave the
			// function point adds two targets with the same name.
			if (stationFP == getFunctionPointFromEntity(output))
			{
				setTargets(targets, output, stationFP);
			}
			else
			{
				targets.add(createDefaultTarget(String.valueOf(getDirectionNumberFromEntity(parent)), false, 0, false));
			}
		}
	}

	/**
	 * Same walk as setTargets, but an output is followed only while it is a PCXBinConveyor with
	 * the same station name. Targets are named by the current entity's node name, which is empty
	 * for other entity types.
	 */
	private void setTargetsPCX(final List<Target> targets, final Entity parent, final String pcxStationName)
	{
		List<Entity> outputs = parent.getOutputs().stream().filter(output -> !output.equals(parent.getInputEntity(0))).collect(Collectors.toList());

		if (outputs.isEmpty())
		{
			targets.add(createDefaultTarget(String.valueOf(getPCXTargetFromEntity(parent)), false, 0, true));
			return;
		}

		for (Entity output : outputs)
		{
			if (output instanceof PCXBinConveyor && pcxStationName.equals(((PCXBinConveyor) output).getStationName()))
			{
				setTargetsPCX(targets, output, pcxStationName);
			}
			else
			{
				targets.add(createDefaultTarget(String.valueOf(getPCXTargetFromEntity(parent)), false, 0, true));
			}
		}
	}

	/**
	 * Adds the station-level counters, then gives ordinary targets exit and read-error counters
	 * and gives the targets matched by isSpecialTarget only a lost counter.
	 */
	private void configureStatistics(final Station station, final boolean isPcx)
	{
		station.getStatistics().getParameter().add(new Parameter("NodeName", station.getName()));
		station.getStatistics().getParameter().add(new Parameter("StatsLesefehler", "{lesefehler," + station.getName() + ",1}"));
		station.getStatistics().getParameter().add(new Parameter("StatsUnknown", "{unknown," + station.getName() + ",1}"));
		station.getStatistics().getParameter().add(new Parameter("StatsLost", "{lost," + station.getName() + ",1}"));
		station.getStatistics().getParameter().add(new Parameter("StatsGhost", "{ghost," + station.getName() + ",1}"));

		station.getTargetConf()
				.getTargets()
				.stream()
				.filter(isSpecialTarget().negate())
				.forEach(target -> {
					target.getStatistics().getParameter().add(new Parameter("NodeName", station.getName()));
					// Example for station "S1", target "5": a PCX station gets
					// "{ausstgerade,S1:5,1}{ausstgerade,S1,1}{ausstgerade,S1:5,1}", and a non-PCX
					// station gets the same string without the first block.
					target.getStatistics()
							.getParameter()
							.add(new Parameter("StatsAusst", (isPcx
																	? "{ausstgerade,"
																			+ station
																					.getName()
																			+ ":"
																			+ target
																					.getName()
																			+ ",1}"
																	: "")
														 +
														 "{ausstgerade," + station.getName() + ",1}{ausstgerade,"
														 +
														 station.getName()
														 + ":"
														 + target.getName()
														 + ",1}"));
					target.getStatistics().getParameter().add(new Parameter("StatsLesefehler", "{lesefehler," + station.getName() + ",1}"));
				});

		station.getTargetConf()
				.getTargets()
				.stream()
				.filter(isSpecialTarget())
				.forEach(target -> {
					target.getStatistics().getParameter().add(new Parameter("NodeName", station.getName()));
					target.getStatistics().getParameter().add(new Parameter("StatsLost", "{lost," + station.getName() + ",1}"));
				});
	}

	/**
	 * The match is on exact target names, so differently written names such as "Def" are treated
	 * as ordinary targets.
	 */
	private Predicate<Target> isSpecialTarget()
	{
		return t -> t.getName().equals("211") || t.getName().equals("def");
	}

	/**
	 * Returning 0 for other entity types means an output that is not a BinConveyor matches a
	 * station whose function point number is 0.
	 */
	private int getFunctionPointFromEntity(final Entity entity)
	{
		return entity instanceof BinConveyor ? ((BinConveyor) entity).getFunctionPointNumber() : 0;
	}

	private int getDirectionNumberFromEntity(final Entity entity)
	{
		return entity instanceof BinConveyor ? ((BinConveyor) entity).getDirectionNumber() : 0;
	}

	private String getPCXTargetFromEntity(final Entity entity)
	{
		return entity instanceof PCXBinConveyor ? ((PCXBinConveyor) entity).getNodeName() : "";
	}

	/**
	 * Every station gets empty handlers, a default statistics tracker and a box-hash plugin with
	 * UseBoxHash 0. Only non-PCX stations get the announcement and response plugins, with the
	 * announcement plugin referenced from the registration handler.
	 */
	private Station createDefaultStation(final String stationName, final boolean isPcx)
	{
		Station station = new Station(stationName);
		RegHandler regHandler = new RegHandler();
		station.setRegHandler(regHandler);

		station.setRespHandler(new RespHandler());

		station.setStatistics(new Statistics("DefaultStatisticsTracker"));

		Boxhash boxhash = new Boxhash("PluginDefaultBoxHash");
		boxhash.getParameter().add(new Parameter("UseBoxHash", "0"));
		station.setBoxhash(boxhash);

		station.setTargetConf(new TargetConf());

		station.setNoNodeHandler(new NoNodeHandler());

		List<Plugin> plugins = new LinkedList<>();
		station.setPlugins(plugins);
		if (!isPcx)
		{
			plugins.add(new Plugin("PluginStationAnn"));
			plugins.add(new Plugin("PluginStationResp"));
			regHandler.getPluginOrPluginRef().add(new PluginRef("PluginStationAnn"));
		}

		return station;
	}

	/**
	 * Unlike createDefaultStation, this sets a fixed node type and a NodeName statistics
	 * parameter, and sets no response or no-node handler. Its target configuration stays empty.
	 */
	private Station createBinControllerStation(final String stationName)
	{
		Station station = new Station(stationName);

		String type = "peem.steuer.v2.node.imp.NGKPVisiNode";
		station.setType(type);

		RegHandler regHandler = new RegHandler();
		station.setRegHandler(regHandler);

		Statistics stat = new Statistics("DefaultStatisticsTracker");
		station.setStatistics(stat);

		Parameter p = new Parameter("NodeName", stationName);
		List<Parameter> listparam = new LinkedList<>();
		listparam.add(p);
		stat.setParameter(listparam);

		Boxhash boxhash = new Boxhash("PluginDefaultBoxHash");
		boxhash.getParameter().add(new Parameter("UseBoxHash", "0"));
		station.setBoxhash(boxhash);

		station.setTargetConf(new TargetConf());

		List<Plugin> plugins = new LinkedList<>();
		station.setPlugins(plugins);

		return station;
	}

	/**
	 * The boolean default flag is written as "y" or "n". Non-PCX targets reference the station's
	 * announcement and response plugins.
	 */
	private Target createDefaultTarget(final String targetName, final boolean _default, final int prio, final boolean isPcx)
	{
		Target target = new Target();
		target.setName(targetName);
		target.setDefault(_default ? "y" : "n");
		target.setPrio(prio);

		RegHandler regHandler = new RegHandler();
		target.setRegHandler(regHandler);

		RespHandler respHandler = new RespHandler();
		target.setRespHandler(respHandler);

		target.setStatistics(new Statistics("DefaultStatisticsTracker"));

		target.setAnnounce(new Announce());

		target.setIfCondition(new IfCondition());
		if (!isPcx)
		{
			regHandler.getPluginOrPluginRef().add(new PluginRef("PluginStationAnn"));
			respHandler.getPluginOrPluginRef().add(new PluginRef("PluginStationResp"));
		}

		return target;
	}

	/**
	 * Builds one INSERT per plain scanner. CONFIG is a hex string of fixed-order fields: bytes are
	 * padded to two digits and transfer delays to four. Example: a noread direction of 10 gives
	 * "0a", and a delay of 500 gives "01f4". leftPad only pads and never shortens, so a larger
	 * value takes more digits.
	 */
	private void createS7StationConfigInsertSQLFile(final List<BinScanner> binScanners, final String filename)
	{
		String fileoutput = "";
		for (BinScanner binscanner : binScanners)
		{
			String name = binscanner.getId();
			String techName = name;
			int cpu = binscanner.getBinSystem();
			int fp = binscanner.getFunctionPointNumber();
			int scanner = binscanner.getScannerNumber();

			binscanner.getDirectionNumber();

			String noreadhex = Integer.toHexString(binscanner.getNoreadDirection());
			noreadhex = StringUtils.leftPad(noreadhex, 2, "0");
			String noscanhex = Integer.toHexString(binscanner.getNoscanDirection());
			noscanhex = StringUtils.leftPad(noscanhex, 2, "0");
			String nodatahex = Integer.toHexString(binscanner.getNodataDirection());
			nodatahex = StringUtils.leftPad(nodatahex, 2, "0");
			String conturehex = Integer.toHexString(binscanner.getCerrorDirection());
			conturehex = StringUtils.leftPad(conturehex, 2, "0");
			String weighthex = Integer.toHexString(binscanner.getBinWeight());
			weighthex = StringUtils.leftPad(weighthex, 2, "0");
			String dirErrhex = Integer.toHexString(binscanner.getDerrorDirection());
			dirErrhex = StringUtils.leftPad(dirErrhex, 2, "0");
			String occupiedhex = Integer.toHexString(binscanner.getOverflowDirection());
			occupiedhex = StringUtils.leftPad(occupiedhex, 2, "0");
			String prio1hex = Integer.toHexString(binscanner.getPriority1());
			prio1hex = StringUtils.leftPad(prio1hex, 2, "0");
			String prio2hex = Integer.toHexString(binscanner.getPriority2());
			prio2hex = StringUtils.leftPad(prio2hex, 2, "0");
			String prio3hex = Integer.toHexString(binscanner.getPriority3());
			prio3hex = StringUtils.leftPad(prio3hex, 2, "0");
			String overdirhex = Integer.toHexString(binscanner.getOverflowDirection());
			overdirhex = StringUtils.leftPad(overdirhex, 2, "0");
			String bit0hex = Integer.toHexString(0);
			bit0hex = StringUtils.leftPad(bit0hex, 2, "0");
			String time3hex = Integer.toHexString(binscanner.getTransferDelay0());
			time3hex = StringUtils.leftPad(time3hex, 4, "0");
			String time2hex = Integer.toHexString(binscanner.getTransferDelay1());
			time2hex = StringUtils.leftPad(time2hex, 4, "0");
			String time1hex = Integer.toHexString(binscanner.getTransferDelay2());
			time1hex = StringUtils.leftPad(time1hex, 4, "0");
			String res14hex = Integer.toHexString(0);
			res14hex = StringUtils.leftPad(res14hex, 2, "0");

			String noreadmodehex;
			// The noread mode byte is "00" when noread overflow is set and "01" otherwise.
			if (binscanner.isNoreadOverflow())
			{
				noreadmodehex = Integer.toHexString(0);
			}
			else
			{
				noreadmodehex = Integer.toHexString(1);
			}
			noreadmodehex = StringUtils.leftPad(noreadmodehex, 2, "0");

			// Field order: zero byte, noread mode, six direction and weight bytes, three
			// priorities, overflow direction, zero byte, then the three transfer delays from delay
			// 0 to delay 2.
			String finalhex =
					bit0hex
					+ noreadmodehex + noreadhex + noscanhex + nodatahex + conturehex + weighthex + dirErrhex
					+ occupiedhex
					+ prio1hex + prio2hex + prio3hex + overdirhex + res14hex + time3hex + time2hex + time1hex;

			// Single quotes in the id are doubled to keep the SQL literal intact, e.g. O'B becomes
			// 'O''B'. The id is used for both name columns.
			fileoutput +=
					"INSERT INTO S7_STATION_CONFIG (STATION_NAME, TECH_STATION_NAME, CPU, FP, SCANNER, TYPICAL, ESTATION, BROKER_QUEUE, CONFIG) VALUES ('"
							+ StringUtils.replace(name, "'", "''") + "', " + "'" + StringUtils.replace(techName, "'", "''") +
							"', " + cpu + ", " + fp + ", " + scanner + ", null, 0, null, '" + finalhex + "');\n";
		}

		// With no scanners, an empty file is written.
		try (FileWriter fw = new FileWriter(filename); BufferedWriter bw = new BufferedWriter(fw))
		{
			bw.write(fileoutput);
			bw.flush();
			bw.close();
		}
		catch (IOException e)
		{
			// write errors end the export
			throw new RuntimeException(e);
		}
	}

	/**
	 * The file starts with a fixed header. It then has one line per used CPU number and, after a
	 * blank line, one line per used PCX number. Each line uses a placeholder address, a host name
	 * and the space-separated scanner ids.
	 */
	private void createHostsFile(final List<BinScanner> binScanners, final List<PCXBinScanner> pcxbinScanners,
			final String filename)
	{

		String fileoutput =
				"127.0.0.1   localhost localhost.localdomain localhost4 localhost4.localdomain4\n::1         localhost localhost.localdomain localhost6 localhost6.localdomain6\n";
		fileoutput += "\n";
		fileoutput += "172.28.37.123   repo01.internal.example  deploy01.internal.example deploy01-docker.internal.example  deploy01-proxy.internal.example\n";
		fileoutput += "\n";
		fileoutput += "10.110.20.8 cvs\n";
		fileoutput += "\n";

		// CPU numbers are tried from 1 to 99, and numbers without a scanner are skipped. Host
		// names are zero-padded below 10, as in C01.
		for (int i = 1; i < 100; i++)
		{
			String data = "";

			// Scanners are grouped by bin system number, so a scanner whose number is outside 1 to
			// 99 appears in no line. Example: two scanners on system 5 give "x.x.x.x C05 id1 id2
			// ".
			for (BinScanner binscanner : binScanners)
			{
				if (binscanner.getBinSystem() == i)
				{
					data = data + binscanner.getId() + " ";
				}
			}

			if (data.isEmpty())
			{
				continue;
			}

			if (i < 10)
			{
				fileoutput = fileoutput + "x.x.x.x C0" + i + " ";
			}
			else
			{
				fileoutput = fileoutput + "x.x.x.x C" + i + " ";
			}
			fileoutput = fileoutput + data;
			fileoutput = fileoutput + "\n";
		}

		fileoutput = fileoutput + "\n";

		// PCX numbers follow the same skip rule, with host names px01 to px99.
		for (int i = 1; i < 100; i++)
		{
			String data = "";

			for (PCXBinScanner pcxbinscanner : pcxbinScanners)
			{
				// The number comes from the PCX id after its first three characters. Example: a
				// five-character id ending in "07" gives 7 and host px07. If those characters are
				// not a number, parseInt throws.
				if (Integer.parseInt(pcxbinscanner.getPcxId().substring(3)) == i)
				{
					data = data + pcxbinscanner.getId() + " ";
				}
			}

			if (data.isEmpty())
			{
				continue;
			}

			if (i < 10)
			{
				fileoutput = fileoutput + "x.x.x.x px0" + i + " ";
			}
			else
			{
				fileoutput = fileoutput + "x.x.x.x px" + i + " ";
			}
			fileoutput = fileoutput + data;
			fileoutput = fileoutput + "\n";
		}

		try (FileWriter fw = new FileWriter(filename); BufferedWriter bw = new BufferedWriter(fw))
		{
			bw.write(fileoutput);
			bw.flush();
			bw.close();
		}
		catch (IOException e)
		{
			// write errors end the export
			throw new RuntimeException(e);
		}
	}

	private void marshall(final Root root, final String filename)
	{
		try
		{
			// The context is built from the root's runtime class, and formatted output puts the
			// XML on indented lines.
			JAXBContext context = JAXBContext.newInstance(root.getClass());
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(root, new File(filename));
		}
		catch (JAXBException jaxbException)
		{
			// JAXB errors are shown and then end the export.
			JOptionPane.showMessageDialog(null, jaxbException);
			throw new RuntimeException(jaxbException);
		}
	}
}
