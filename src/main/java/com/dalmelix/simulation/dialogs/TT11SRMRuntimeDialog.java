/*
 * Provides the runtime dialog for a TT11 SRM entity: five tabs that send transport orders, queue
 * forced errors, show and edit the forced-error list, change the machine state and analyse one
 * rack coordinate. onCreate builds every component, and onPrepare then fills the location boxes
 * from the SRM's linked rack locations and copies its forced errors into a table, so onCreate must
 * run first. Button handlers read the Swing inputs at once, then wrap the SRM work in a Runnable
 * passed to the core's addExternalEvent rather than calling the entity from the listener. Popup
 * actions on the error table instead edit the forced-error list directly while holding the core
 * mutex, which prepareErrors also takes. The static analyze method locates a rack coordinate in
 * space and lists the item there and any items lying between the transfer point and that
 * coordinate.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractSRMError;
import com.dalmelix.simulation.entities.AbstractTT11SRM;
import com.dalmelix.simulation.entities.IRackLocation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT11;
import com.dalmelix.simulation.telegrams.ngkp.TT11Block;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TT11SRMRuntimeDialog extends EntityRuntimeDialog {

	/**
	 * Runtime dialog of a TT11 srm. It allows to trigger transport orders, forced errors
	 * and state changes through the gui.
	 */
	
	private static final long serialVersionUID = 1L;
	
	protected JTextField itemInput;
	protected JTextField placexInput;
	protected JTextField placeyInput;
	protected JTextField placezInput;
	
	/**
	 * Four boxes per list; box i is paired with the i-th block of a new TT11 telegram, and each
	 * entry is either "none" or "aisle/x/y/side/depth".
	 */
	protected List<JComboBox<String>> sourceLocationBox;
	protected List<JComboBox<String>> destinationLocationBox;
	/**
	 * Filled with "0" to "4" by prepareLocations.
	 */
	protected JComboBox<String> forkBox;
	
	/**
	 * Rows mirror srm.getForcedErrors() one-to-one and in the same order, so the popup actions use
	 * a table row index directly as a list index.
	 */
	protected BasicTable errors;
	protected JTextField errorItem;
	protected JCheckBox errorRack;
	protected JTextField errorCode;
	protected JComboBox<String> errorOrder;
	protected JCheckBox errorReset;
	
	/**
	 * Receives the rows returned by analyze; cleared before each run.
	 */
	protected BasicTable analyzeTable;
	protected JComboBox<String> analyzeCoordinateBox;

	public TT11SRMRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(420, 560);
	}
	
	/**
	 * Each create*Panel call assigns the fields its tab uses, and prepareLocations later relies on
	 * the boxes made in createTOPanel and createAnalyzePanel existing.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		JPanel toTab = DialogUtils.createTabPanel("Transport order", tabbedPane);
		toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		toTab.add(createTOPanel());
		
		JPanel errorTab = DialogUtils.createTabPanel("Force Error", tabbedPane);
		errorTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		errorTab.add(createErrorPanel());
		
		JPanel errorsTab = DialogUtils.createTabPanel("Errors", tabbedPane);
		errorsTab.setLayout(new BorderLayout());
		errorsTab.add(createErrorsPanel(), BorderLayout.CENTER);
		
		JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createStatePanel());
		
		JPanel analyseTab = DialogUtils.createTabPanel("Analyse", tabbedPane);
		analyseTab.setLayout(new BorderLayout(5, 5));
		// No constraint is given, so BorderLayout places the panel in CENTER.
		analyseTab.add(createAnalyzePanel());

	}
	
	/**
	 * Builds one TT11 telegram from the source/destination box pairs and queues it for the SRM,
	 * with orderCode written as order status 1 of each filled block. A location such as
	 * "3/12/5/1/2" gives aisle 3, x 12, y 5, side 1, depth 2. Blocks past the fourth, and pairs
	 * where both boxes say "none", are left as the TT11 constructor made them.
	 */
	public void createSRMOrder(int orderCode) {
		final AbstractTT11SRM srm = (AbstractTT11SRM)entity;
		try {
			final TT11 tt11 = new TT11();
			// i is both the block index and the box index; it advances for every block, including
			// skipped ones.
			int i = 0;
			for (TT11Block block : tt11.getToBlocks()) {
				if (i < sourceLocationBox.size()) {
					final String source = (String) sourceLocationBox.get(i).getSelectedItem();
					final String destination = (String) destinationLocationBox.get(i).getSelectedItem();
					// Request ids are 1-based, so the first pair gets 1 and the fourth gets 4.
					final int requestId = i + 1;
					// A block is filled when at least one side is set; the side left at "none"
					// keeps all five fields at 0.
					if (!source.equals("none") || !destination.equals("none")) {
						int sourceAisle = 0;
						int sourceX = 0;
						int sourceY = 0;
						int sourceSide = 0;
						int sourceDepth = 0;
						int destinationAisle = 0;
						int destinationX = 0;
						int destinationY = 0;
						int destinationSide = 0;
						int destinationDepth = 0;
						if (!source.equals("none")) {
							String[] splittedSource = source.split("/");
							sourceAisle = Integer.parseInt(splittedSource[0]);
							sourceX = Integer.parseInt(splittedSource[1]);
							sourceY = Integer.parseInt(splittedSource[2]);
							sourceSide = Integer.parseInt(splittedSource[3]);
							sourceDepth = Integer.parseInt(splittedSource[4]);
						}
						if (!destination.equals("none")) {
							String[] splittedDestination = destination.split("/");
							destinationAisle = Integer.parseInt(splittedDestination[0]);
							destinationX = Integer.parseInt(splittedDestination[1]);
							destinationY = Integer.parseInt(splittedDestination[2]);
							destinationSide = Integer.parseInt(splittedDestination[3]);
							destinationDepth = Integer.parseInt(splittedDestination[4]);
						}
						block.setSourceAisle(sourceAisle);
						block.setSourceX(sourceX);
						block.setSourceY(sourceY);
						block.setSourceSide(sourceSide);
						block.setSourceDepth(sourceDepth);
						block.setDestinationAisle(destinationAisle);
						block.setDestinationX(destinationX);
						block.setDestinationY(destinationY);
						block.setDestinationSide(destinationSide);
						block.setDestinationDepth(destinationDepth);
						block.setOrderStatus1(orderCode);
						block.setRequestId(requestId);
						// Follow-up orders take the barcode of the SRM's i-th carried item, and
						// the barcode stays unset if the SRM holds fewer than i+1 items. Other
						// order types get a "0" padded to width 10.
						if (orderCode == TT11Block.ORDER_FOLLOW_UP) {
							if (srm.getItems().size() > i) {
								Item item = srm.getItems().get(i);
								block.setTuBarcode(item.getId());
							}
						} else {
							block.setTuBarcode((NGKPTelegram.rightPad("0", ' ', 10)));
						}
					}
				}
				i++;
			}
			
			// The telegram is complete before it is queued, and onTelegram runs when the core
			// processes the external event, not in this listener.
			entity.getCore().addExternalEvent(new Runnable() {
				@Override
				public void run() {
					srm.onTelegram(tt11);
				}
			});
			
		} catch (Exception e) {
			entity.getCore().logError(entity, "unable to create srm transport order: input data invalid", e);
		}
	}	
	
	/**
	 * The boxes stay empty until prepareLocations fills them.
	 */
	public JPanel createTOPanel() {
		
		sourceLocationBox = new ArrayList<JComboBox<String>>();
		sourceLocationBox.add(new JComboBox<String>());
		sourceLocationBox.add(new JComboBox<String>());
		sourceLocationBox.add(new JComboBox<String>());
		sourceLocationBox.add(new JComboBox<String>());
		
		destinationLocationBox = new ArrayList<JComboBox<String>>();
		destinationLocationBox.add(new JComboBox<String>());
		destinationLocationBox.add(new JComboBox<String>());
		destinationLocationBox.add(new JComboBox<String>());
		destinationLocationBox.add(new JComboBox<String>());
		
		forkBox = new JComboBox<String>();
		
		DialogUtils.enableAutoCompletion(sourceLocationBox.get(0));
		DialogUtils.enableAutoCompletion(sourceLocationBox.get(1));
		DialogUtils.enableAutoCompletion(sourceLocationBox.get(2));
		DialogUtils.enableAutoCompletion(sourceLocationBox.get(3));
		DialogUtils.enableAutoCompletion(destinationLocationBox.get(0));
		DialogUtils.enableAutoCompletion(destinationLocationBox.get(1));
		DialogUtils.enableAutoCompletion(destinationLocationBox.get(2));
		DialogUtils.enableAutoCompletion(destinationLocationBox.get(3));
		DialogUtils.enableAutoCompletion(forkBox);
		
		JButton transportButton = DialogUtils.createButton("Create transport order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrder(TT11Block.ORDER_TRANSPORT);
			}
		});
		
		JButton followUpButton = DialogUtils.createButton("Create follow-up order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrder(TT11Block.ORDER_FOLLOW_UP);
			}
		});
		
		JButton positioningButton = DialogUtils.createButton("Create positioning order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrder(TT11Block.ORDER_POSITIONING);
			}
		});
				
		JPanel panel = new JPanel();
		// Eleven rows: eight labelled boxes and three buttons.
		panel.setLayout(new GridLayout(11, 1, 5, 5)); 
		panel.add(DialogUtils.createLabelledComponent("1st Source:", sourceLocationBox.get(0), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("1st Destination:", destinationLocationBox.get(0), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("2nd Source:", sourceLocationBox.get(1), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("2nd Destination:", destinationLocationBox.get(1), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("3rd Source:", sourceLocationBox.get(2), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("3rd Destination:", destinationLocationBox.get(2), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("4th Source:", sourceLocationBox.get(3), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("4th Destination:", destinationLocationBox.get(3), 100, 200));
		panel.add(transportButton);
		panel.add(followUpButton);
		panel.add(positioningButton);
		
		return panel;
	}

	/**
	 * Builds the forced-error table and its popup actions, each of which rebuilds the table from
	 * the SRM's list afterwards.
	 */
	public JPanel createErrorsPanel() {

		// Columns 0 to 8 are made read-only below; height and weight keep the table's default
		// editability.
		errors = new BasicTable(new String[] {"item", "order", "rack", "error", "execute", "reset", "type", "length", "width", "height", "weight"});
		errors.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);		
		errors.setEditable(0, false);
		errors.setEditable(1, false);
		errors.setEditable(2, false);
		errors.setEditable(3, false);
		errors.setEditable(4, false);
		errors.setEditable(5, false);
		errors.setEditable(6, false);
		errors.setEditable(7, false);
		errors.setEditable(8, false);
		
		errors.addPopupMenuItem("Refresh", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractTT11SRM srm = (AbstractTT11SRM)entity;
				prepareErrors(srm);
			}
		});
		
		errors.addPopupMenuSeparator();
		
		errors.addPopupMenuItem("Remove", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With no selection the row is -1, so remove throws. The exception is caught and
				// the table is simply rebuilt.
				int row = errors.getSelectedRow();
				AbstractTT11SRM srm = (AbstractTT11SRM)entity;
				// The list is changed and the table rebuilt under the core mutex; prepareErrors
				// takes the same monitor again, which Java's reentrant locks allow.
				synchronized(srm.getCore().getMutex()) {
					try {
						srm.getForcedErrors().remove(row);
						prepareErrors(srm);
					} catch (Exception x) {
						prepareErrors(srm);
					}
				}
			}
		});
		
		errors.addPopupMenuSeparator();
		
		errors.addPopupMenuItem("Up", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = errors.getSelectedRow();
				int col = errors.getSelectedColumn();
				AbstractTT11SRM srm = (AbstractTT11SRM)entity;
				synchronized(srm.getCore().getMutex()) {
					try {
						// Swaps the selected error with the one above it; on row 0 the index -1
						// throws and only a refresh happens. Otherwise the selection moves with
						// the row.
						Collections.swap(srm.getForcedErrors(), row, row - 1);
						prepareErrors(srm);
						errors.changeSelection(row - 1, col, false, false);
					} catch (Exception x) {
						prepareErrors(srm);
					}
				}
			}
		});
		
		errors.addPopupMenuItem("Down", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = errors.getSelectedRow();
				int col = errors.getSelectedColumn();
				AbstractTT11SRM srm = (AbstractTT11SRM)entity;
				synchronized(srm.getCore().getMutex()) {
					try {
						// Swaps with the next error; on the last row the index past the end throws
						// and only a refresh happens.
						Collections.swap(srm.getForcedErrors(), row, row + 1);
						prepareErrors(srm);
						errors.changeSelection(row + 1, col, false, false);
					} catch (Exception x) {
						prepareErrors(srm);
					}
				}
			}
		});

		errors.addPopupMenuSeparator();
		
		errors.addPopupMenuItem("Clear", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractTT11SRM srm = (AbstractTT11SRM)entity;
				synchronized(srm.getCore().getMutex()) {
					srm.getForcedErrors().clear();
					prepareErrors(srm);
				}
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(errors), BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * Defaults: item ".*", order GET, rack error and reset checked, code 999. A new error always
	 * starts with execute set to false.
	 */
	public JPanel createErrorPanel() {

		errorItem = new JTextField(".*");
		errorOrder = new JComboBox<String>(new String[] {"GET", "PUT"});
		errorRack = new JCheckBox("");
		errorRack.setBorder(BorderFactory.createEmptyBorder());
		errorRack.setSelected(true);
		errorCode = new JTextField("999");
		errorReset = new JCheckBox("");
		errorReset.setSelected(true);
		errorReset.setBorder(BorderFactory.createEmptyBorder());
		
		JButton applyButton = DialogUtils.createButton("Add", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				AbstractTT11SRM srm = (AbstractTT11SRM)entity;
				final AbstractSRMError error = new AbstractSRMError();
				error.setItem(errorItem.getText());
				error.setOrder((String)errorOrder.getSelectedItem());
				error.setRack(errorRack.isSelected());
				// The second argument is the fallback value. Any code of 0 or below is rejected by
				// the check that follows and logged instead of added.
				error.setCode(IntegerProperty.parseInteger(errorCode.getText(), 0));
				error.setExecute(false);
				error.setReset(errorReset.isSelected());
				if (error.getCode() > 0) {
					// The new error is appended to the end of the forced-error list inside the
					// queued event, and the table is rebuilt from there.
					srm.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							srm.getForcedErrors().add(error);
							prepareErrors(srm);
						}
					});
				} else {
					srm.getCore().logError(srm, "unable to create forced error, invalid error code");
				}
			}
		});
				
		JPanel errorPanel = new JPanel();
		errorPanel.setLayout(new GridLayout(7, 1, 5, 5)); 
		errorPanel.add(DialogUtils.createLabelledComponent("Item Id:", errorItem));
		errorPanel.add(DialogUtils.createLabelledComponent("Order Type:", errorOrder));
		errorPanel.add(DialogUtils.createLabelledComponent("Rack Error:", errorRack));
		errorPanel.add(DialogUtils.createLabelledComponent("Error Code:", errorCode));
		errorPanel.add(DialogUtils.createLabelledComponent("Reset Error:", errorReset));
		errorPanel.add(applyButton, BorderLayout.SOUTH);
		
		return errorPanel;
	}
	
	/**
	 * Builds the state tab: create or destroy an item at the fork position, request a status
	 * report, restart, and toggle automatic, maintenance and aisle access. Each action is queued
	 * as an external event.
	 */
	public JPanel createStatePanel() {
		
		JButton createButton = DialogUtils.createButton("Create Item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The inputs are read and parsed here, on the listener side; the queued event only
				// sees the captured final values.
				final String id = itemInput.getText();
				final int placex = IntegerProperty.parseInteger(placexInput.getText(), 0);
				final int placey = IntegerProperty.parseInteger(placeyInput.getText(), 0);
				final int placez = IntegerProperty.parseInteger(placezInput.getText(), 0);
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						// A bare TT11Block only carries the typed id into createItem, which
						// expects a block.
						final TT11Block dummy = new TT11Block();
						dummy.setTuBarcode(id);
						Item item = srm.createItem(dummy);
						// The item gets the SRM's configured rotation and is placed at the fork
						// coordinates. Then a status request 0 is handled and the entity is
						// triggered.
						item.setRotation(srm.getItemRotation());
						srm.createItemAt(item, placex, placey, placez);
						srm.handleStatusRequest(0);
						srm.triggerEntity();
					}
				});
			}
		});

		JButton destroyButton = DialogUtils.createButton("Destroy Item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				final int placex = IntegerProperty.parseInteger(placexInput.getText(), 0);
				final int placey = IntegerProperty.parseInteger(placeyInput.getText(), 0);
				final int placez = IntegerProperty.parseInteger(placezInput.getText(), 0);
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						// Removes the item at the fork coordinates, then triggers the entity and
						// handles status request 0, the reverse order of the create action.
						srm.destroyItemAt(placex, placey, placez);
						srm.triggerEntity();
						srm.handleStatusRequest(0);
					}
				});
			}
		});
		
		JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						srm.handleStatusRequest(0);
					}
				});
				// The animation refresh is called right after queuing, from the listener rather
				// than from inside the event.
				getAnimation().refresh();
			}
		});

		JButton restartButton = DialogUtils.createButton("Restart SRM", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						srm.onRestart();
					}
				});
			}
		});	
		
		JButton automaticOnButton = DialogUtils.createButton("Automatic on", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						srm.onAutomaticOn();
					}
				});
			}
		});

		JButton automaticOffButton = DialogUtils.createButton("Automatic off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						srm.onAutomaticOff();
					}
				});
			}
		});

		JButton maintenanceOnButton = DialogUtils.createButton("Maintenance on", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						srm.onMaintenenceOn();
					}
				});
			}
		});
		
		JButton maintenanceOffButton = DialogUtils.createButton("Maintenance off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						srm.onMaintenenceOff();
					}
				});
			}
		});
		
		// The text fields are created after the listeners that read them; this works because
		// listeners only dereference the fields when clicked.
		itemInput = new JTextField("");
		
		JButton aisleAccessButton = DialogUtils.createButton("Aisle access", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractTT11SRM srm = (AbstractTT11SRM)entity;
						srm.onAisleAccess();
					}
				});
			}
		});

		placexInput = new JTextField("1");
		placeyInput = new JTextField("1");
		placezInput = new JTextField("1");
		
		JPanel panel = new JPanel();
		// Thirteen rows: four labelled inputs and nine buttons.
		panel.setLayout(new GridLayout(13, 1, 5, 5)); 
		panel.add(DialogUtils.createLabelledComponent("Item Id:", itemInput));
		panel.add(DialogUtils.createLabelledComponent("Fork x:", placexInput));
		panel.add(DialogUtils.createLabelledComponent("Fork y:", placeyInput));
		panel.add(DialogUtils.createLabelledComponent("Fork z:", placezInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(stateButton);
		panel.add(restartButton);
		panel.add(automaticOnButton);
		panel.add(automaticOffButton);
		panel.add(maintenanceOnButton);
		panel.add(maintenanceOffButton);
		panel.add(aisleAccessButton);
		
		return panel;
	}
	
	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		final AbstractTT11SRM srm = (AbstractTT11SRM) pEntity;
		prepareLocations(srm);
		prepareErrors(srm);
	}
	
	public JPanel createAnalyzePanel() {
		
		analyzeCoordinateBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(analyzeCoordinateBox);		
		
		analyzeTable = new BasicTable(new String[] {"Coordinate", "Entity", "X", "Y", "Z", "Item", "Between"});

		analyzeTable.setEditable(0, true);
		analyzeTable.setEditable(1, true);
		analyzeTable.setEditable(2, true);
		analyzeTable.setEditable(3, true);
		analyzeTable.setEditable(4, true);
		analyzeTable.setEditable(5, true);
		analyzeTable.setEditable(6, true);
		
		JButton analyze = DialogUtils.createButton("Analyze", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				try {
					analyzeTable.clear();
					AbstractTT11SRM srm = (AbstractTT11SRM)entity;
					// Selecting "none" makes parseInt throw, and an empty box gives a null
					// selection that throws on toString. Both end in the logged message and leave
					// the table empty.
					final String[] splitted = analyzeCoordinateBox.getSelectedItem().toString().split("/");
					final int aisle = Integer.parseInt(splitted[0]);
					final int x = Integer.parseInt(splitted[1]);
					final int y = Integer.parseInt(splitted[2]);
					final int side = Integer.parseInt(splitted[3]);
					final int depth = Integer.parseInt(splitted[4]);
					final List<Object[]> result = analyze(srm, aisle, x, y, side, depth);
					for (Object[] row : result) analyzeTable.addRow(row);
				} catch (Exception x) {
					entity.getCore().logError(entity, "unable to analyse coordinate: input data invalid");
				}
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 1, 5, 5));
		buttonPanel.add(DialogUtils.createLabelledComponent("Coordinate:", analyzeCoordinateBox, 100, 200));
		buttonPanel.add(analyze);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(new JScrollPane(analyzeTable), BorderLayout.CENTER);
		panel.add(DialogUtils.wrap(buttonPanel, new FlowLayout(FlowLayout.LEFT), -1), BorderLayout.NORTH);
		
		return panel;
	}
	
	/**
	 * Always returns exactly one row: coordinate, entity id, rounded x/y/z, item id and the ids of
	 * items in between. When the SRM has no rack location for the coordinate, only the coordinate
	 * column is filled.
	 */
	public static final List<Object[]> analyze(AbstractTT11SRM srm, int aisle, int x, int y, int side, int depth) {
		final List<Object[]> result = new ArrayList<Object[]>();
		final String coordinate = aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
		final IRackLocation location = srm.getRackLocation(aisle, x, y, side, depth);
		if (location != null) {
			// The rack location is cast to Entity so its id can be shown and its items searched.
			final Entity entity = (Entity)location;
			final double posx = location.getRackLocationPosx(srm.getSpace(), aisle, x, y, side, depth);
			final double posy = location.getRackLocationPosy(srm.getSpace(), aisle, x, y, side, depth);
			final double posz = location.getRackLocationPosz(srm.getSpace(), aisle, x, y, side, depth);

			// On an axis the SRM moves along, the transfer point uses the rack coordinate. On the
			// other axis it uses the SRM's current interpolated position. Both ends of the search
			// segment share height posz.
			final double transferx = srm.moveAlongX() ? posx : srm.getInterpolatedPosx();
			final double transfery = srm.moveAlongY() ? posy : srm.getInterpolatedPosy();
			
			Item item = location.getItemAtRackLocation(srm.getSpace(), aisle, x, y, side, depth);
			if (item == null) {
				// If the location reports no item, the closest item within the SRM's item
				// tolerance in x and y, and 0.01 in the third argument, is used instead.
				item = CoreUtils.getClostestItem(entity, posx, posy, posz, srm.getItemTolerance(), srm.getItemTolerance(), 0.01);
			}
			final String itemId = item == null ? "-" : item.getId().trim();
			
			final Set<Item> between = CoreUtils.getAllItemsBetween(entity, transferx, transfery, posz, posx, posy, posz, srm.getItemTolerance());
			// The target item itself is not counted as lying in between.
			if (item != null) between.remove(item);
			// A TreeSet sorts and de-duplicates the trimmed ids, and its toString yields the form
			// "[a, b]".
			final Set<String> betweenIds = new TreeSet<String>();
			for (Item _item : between) betweenIds.add(_item.getId().trim());
			
			// Positions are rounded to 4 decimal places.
			result.add(new Object[] {coordinate, entity.getId(), MathUtils.round(posx, 4), MathUtils.round(posy, 4), MathUtils.round(posz, 4), itemId, betweenIds.toString()});
		} else {
			result.add(new Object[] {coordinate, "", "", "", "", "", ""});
		}
		return result;
	}
	
	/**
	 * Collects the default rack locations of every linked entity that implements IRackLocation.
	 * The TreeSet drops duplicates and sorts them as strings, so "10/..." comes before "2/...".
	 * Every source, destination and analyse box is rebuilt with "none" as its first entry.
	 */
	public void prepareLocations(AbstractTT11SRM srm) {
		final Set<String> locs = new TreeSet<String>();
		final Set<Entity> linked = srm.getLinked();
		for (Entity _entity : linked) {
			if (_entity instanceof IRackLocation) {
				final IRackLocation location = (IRackLocation) _entity;
				locs.addAll(location.getDefaultRackLocations(srm.getSpace()));
			}
		}
		for (JComboBox<String> _locationBox : sourceLocationBox) {
			// Clearing first lets onPrepare run repeatedly without piling up entries.
			_locationBox.removeAllItems();
			_locationBox.addItem("none");
			for (String location : locs) {
				_locationBox.addItem(location);
			}
		}
		for (JComboBox<String> _locationBox : destinationLocationBox) {
			_locationBox.removeAllItems();
			_locationBox.addItem("none");
			for (String location : locs) {
				_locationBox.addItem(location);
			}
		}
		analyzeCoordinateBox.removeAllItems();
		analyzeCoordinateBox.addItem("none");
		for (String location : locs) {
			analyzeCoordinateBox.addItem(location);
		}
		forkBox.removeAllItems();
		forkBox.addItem("0");
		forkBox.addItem("1");
		forkBox.addItem("2");
		forkBox.addItem("3");
		forkBox.addItem("4");		
	}

	public void prepareErrors(AbstractTT11SRM srm) {
		// The forced-error list is read under the core mutex so queued events cannot change it
		// mid-copy. setRowCount(0) empties the table before the rows are re-added in list order.
		synchronized(srm.getCore().getMutex()) {
			errors.setRowCount(0);
			for (AbstractSRMError error : srm.getForcedErrors()) errors.addRow(error.getItem(), 
					  error.getOrder(), 
					  error.isRack(),
					  error.getCode(),
					  error.isExecute(),
					  error.isReset(),
					  error.getTuType(),
					  error.getTuLength(),
					  error.getTuWidth(),
					  error.getTuHeight(),
					  error.getTuWeight());
		}
	}
}
