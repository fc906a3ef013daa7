/*
 * Times orders at selected entities and keeps per-entity statistics in long tags on those
 * entities. On start it observes every PalletConveyor that is a source point and every BinScanner
 * that is a scanner, zeroing their tags. Each trigger from an observed entity stamps a start time
 * when an item appears and a stop time once the entity reports an order. It then adds the elapsed
 * nanoseconds to the count, total, min, max and average. The start and stop stamps clear when the
 * entity empties. The inner runtime dialog reads the tags under the core mutex into a table in
 * milliseconds, and its Reset zeros the accumulated values.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VirtualOrderStatsCollector extends Entity {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Entities registered in onStarted. Transient, and null until the simulation starts.
	 */
	private transient Set<Entity> observed;
	

	public final static String ORDERCOUNT = "OrderCount";
	public final static String ORDERTOTALTIME = "OrderTotalTime";
	public final static String ORDERMINTIME = "OrderMinTime";
	public final static String ORDERMAXTIME = "OrderMaxTime";
	public final static String ORDERAVGTIME = "OrderAvgTime";
	public final static String ORDERSTARTIME = "OrderStartTime";
	public final static String ORDERSTOPTIME = "OrderStopTime";

	
	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onStarted() {
		super.onStarted();
		// Rebuilt on every start, and each observed entity's seven tags are set back to 0.
		observed = new TreeSet<Entity>();
		for (Entity entity : core.getEntities()) {
			if (observe(entity)) {
				observed.add(entity);
				entity.addObserver(this);
				entity.setLongTag(ORDERCOUNT, 0);
				entity.setLongTag(ORDERTOTALTIME, 0);
				entity.setLongTag(ORDERMINTIME, 0);
				entity.setLongTag(ORDERMAXTIME, 0);
				entity.setLongTag(ORDERAVGTIME, 0);
				entity.setLongTag(ORDERSTARTIME, 0);
				entity.setLongTag(ORDERSTOPTIME, 0);
			}
		}
	}

	

	/**
	 * Ignores triggers from entities that no longer list this collector as an observer.
	 */
	public void onTrigger(Entity entity) {
		super.onTrigger(entity);
		if (entity.getObservers().contains(this)) {
			// A start stamp of 0 means the current visit has not been timed yet, so the stamp is
			// taken only once per item visit.
			if (entity.hasItem() && entity.getLongTag(ORDERSTARTIME) == 0 && entity.getLongTag(ORDERSTOPTIME) == 0) {
				entity.setLongTag(ORDERSTARTIME, System.nanoTime());
			}
			boolean stopped = false;
			// The stop stamp is also taken once. If the order is already present when the item
			// arrives, start and stop are both stamped on the same trigger.
			if (entity.hasItem() && hasOrder(entity) && entity.getLongTag(ORDERSTARTIME) != 0 && entity.getLongTag(ORDERSTOPTIME) == 0) {
				entity.setLongTag(ORDERSTOPTIME, System.nanoTime());
				stopped = true;
			}
			// stopped limits the accumulation to the trigger that set the stop stamp, so later
			// triggers while the item stays do not count it again.
			if (stopped && entity.hasItem() && entity.getLongTag(ORDERSTARTIME) != 0 && entity.getLongTag(ORDERSTOPTIME) != 0) {
				long time = entity.getLongTag(ORDERSTOPTIME) - entity.getLongTag(ORDERSTARTIME);
				entity.setLongTag(ORDERCOUNT, entity.getLongTag(ORDERCOUNT) + 1);
				entity.setLongTag(ORDERTOTALTIME, entity.getLongTag(ORDERTOTALTIME) + time);
				// A min tag of 0 means no order has been timed yet, so the first time becomes the
				// min. Example: times of 4 ms and then 2 ms give a min of 4 ms, then 2 ms.
				entity.setLongTag(ORDERMINTIME, Math.min((entity.getLongTag(ORDERMINTIME) > 0 ? entity.getLongTag(ORDERMINTIME) : time), time));
				entity.setLongTag(ORDERMAXTIME, Math.max(entity.getLongTag(ORDERMAXTIME), time));
				// Integer division, so a total of 7,000,001 ns over 2 orders gives an average of
				// 3,500,000 ns.
				entity.setLongTag(ORDERAVGTIME, entity.getLongTag(ORDERTOTALTIME) / entity.getLongTag(ORDERCOUNT));
			}
			// Clears only the stamps, so the next item is timed fresh while the accumulated
			// statistics stay.
			if (!entity.hasItem()) {
				entity.setLongTag(ORDERSTARTIME, 0);
				entity.setLongTag(ORDERSTOPTIME, 0);
			}
		}
	}

	/**
	 * Only source-point PalletConveyors and scanner BinScanners are timed.
	 */
	public boolean observe(Entity entity) {
		if (entity instanceof PalletConveyor) {
			PalletConveyor conveyor = (PalletConveyor)entity;
			if (conveyor.isSourcePoint()) {
				return true;
			}
		} 
		if (entity instanceof BinScanner) {
			BinScanner conveyor = (BinScanner)entity;
			if (conveyor.isScanner()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Defers to the entity's own hasOrder, for the same two types that observe accepts.
	 */
	public boolean hasOrder(Entity entity) {
		if (entity instanceof PalletConveyor) {
			PalletConveyor conveyor = (PalletConveyor)entity;
			if (conveyor.hasOrder()) {
				return true;
			}
		} 
		if (entity instanceof BinScanner) {
			BinScanner conveyor = (BinScanner)entity;
			if (conveyor.hasOrder()) {
				return true;
			}
		}
		return false;
	}
	
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new VirtualOrderStatsCollectorRuntimeDialog(parent);
	}

	class VirtualOrderStatsCollectorRuntimeDialog extends EntityRuntimeDialog {
		private static final long serialVersionUID = 1L;
		
		private BasicTable table;
		
		public VirtualOrderStatsCollectorRuntimeDialog(JFrame parent) {
			super(parent);
			setSize(400, 600);
		}
		
		public void onCreate() {
			super.onCreate();
			
			JPanel stateTab = DialogUtils.createTabPanel("Stats", tabbedPane);
			stateTab.setLayout(new BorderLayout(5,5));
			
			// Total is shown in the same millisecond format as the other time columns.
			table = new BasicTable(new String[] {"Entity", "Count", "Total", "Min (ms)", "Max (ms)", "Avg (ms)"});
			table.setAutoCreateRowSorter(true);
			
			JButton resetButton = DialogUtils.createButton("Reset", new ActionListener() {
				public synchronized void actionPerformed(ActionEvent e) {
					onDialogReset();
				}
			});			
			JButton refreshButton = DialogUtils.createButton("Refresh", new ActionListener() {
				public synchronized void actionPerformed(ActionEvent e) {
					onDialogUpdate();
				}
			});
			JPanel buttons = new JPanel();
			buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(refreshButton);
			buttons.add(resetButton);
			
			stateTab.add(new JScrollPane(table), BorderLayout.CENTER);
			stateTab.add(buttons, BorderLayout.PAGE_END);
			
			// Sets auto-refresh to 1000, so the table is also rebuilt without pressing Refresh.
			setAutoRefresh(1000);
		}
		
		/**
		 * Zeros only the accumulated values, not the start and stop stamps, so a visit already in
		 * progress still completes and counts.
		 */
		public void onDialogReset() {
			VirtualOrderStatsCollector counter = (VirtualOrderStatsCollector)entity;
			table.clear();
			// Holds the core mutex so tag writes do not interleave with the simulation's updates,
			// the same lock onDialogUpdate uses.
			synchronized(VirtualOrderStatsCollector.this.core.getMutex()) {	
				for (Entity oe : counter.getObserved()) {
					oe.setLongTag(ORDERCOUNT, 0);
					oe.setLongTag(ORDERTOTALTIME, 0);
					oe.setLongTag(ORDERMINTIME, 0);
					oe.setLongTag(ORDERMAXTIME, 0);
					oe.setLongTag(ORDERAVGTIME, 0);
				}
			}
			onDialogUpdate();
		}
		
		public void onPrepare(Entity entity) {
			super.onPrepare(entity);
			onDialogUpdate();
		}
		
		public void onUpdate() {
			onDialogUpdate();
		}
		
		/**
		 * Rebuilds the table with one row per observed entity, converting nanosecond tags to
		 * millisecond strings.
		 */
		public void onDialogUpdate() {
			VirtualOrderStatsCollector counter = (VirtualOrderStatsCollector)entity;
			table.clear();
			synchronized(VirtualOrderStatsCollector.this.core.getMutex()) {	
				for (Entity o : counter.getObserved()) {
					long count = o.getLongTag(VirtualOrderStatsCollector.ORDERCOUNT);
					String total = millisStringForNanos(o.getLongTag(VirtualOrderStatsCollector.ORDERTOTALTIME));
					String min = millisStringForNanos(o.getLongTag(VirtualOrderStatsCollector.ORDERMINTIME));
					String max = millisStringForNanos(o.getLongTag(VirtualOrderStatsCollector.ORDERMAXTIME));
					String avg = millisStringForNanos(o.getLongTag(VirtualOrderStatsCollector.ORDERAVGTIME));
					table.addRow(o.getId(), count, total, min, max, avg);
				}
			}
		}
	}
	
	/**
	 * Example: 1,234,567 ns is 1.234567 ms. Java's English number format, with its default
	 * fraction digits, renders that as "1.235", and 1,234 ms as "1,234".
	 */
	public static String millisStringForNanos(long nanos) {
		return MILLIS_ONE_DECIMAL_FORMAT.format(nanos / 1000000.0);
	}

	public static final DecimalFormat MILLIS_ONE_DECIMAL_FORMAT = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
	
	public Set<Entity> getObserved() {
		return observed;
	}

	public void setObserved(Set<Entity> observed) {
		this.observed = observed;
	}
	
}
