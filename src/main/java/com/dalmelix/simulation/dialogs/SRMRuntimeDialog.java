/*
 * Builds the Swing runtime dialog for an AbstractSRM2 entity, with tabs to send transport orders,
 * queue forced errors, change machine state, view current orders and analyse rack coordinates.
 * onCreate builds every widget, onPrepare fills the combo boxes and the error table from the
 * entity, and onUpdate redraws the order text areas, so the fields stay null until onCreate has
 * run. Button handlers read their text fields on the Swing thread and hand the entity changes to
 * the core as Runnables through addExternalEvent. Reads and edits of the entity's order and
 * forced-error lists happen inside synchronized blocks on the core mutex. A transport order flows
 * from a button through createSRMOrder and createSRMOrderWithItem to fillSRMOrder, and then to a
 * queued srm.onTelegram call.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.AbstractSRMError;
import com.dalmelix.simulation.entities.BinFlexiShuttle;
import com.dalmelix.simulation.entities.IRackLocation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1411TOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;
import com.dalmelix.simulation.utils.RegexUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog whose entity is always cast to AbstractSRM2, so it only works for entities of that type.
 */
public class SRMRuntimeDialog extends EntityRuntimeDialog {
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The item input. */
	protected JTextField itemInput;
	
	/** The placex input. */
	protected JTextField placexInput;
	
	/** The placey input. */
	protected JTextField placeyInput;
	
	/** The placez input. */
	protected JTextField placezInput;
	
	/** The location box. */
	protected List<JComboBox<String>> locationBox;
	
	/** The amount box. */
	protected List<JComboBox<String>> amountBox;
	
	/** The soc type. */
	protected JTextField socTypeId;

	// state inputs
	/** The soc type id 2. */
	protected JTextField socTypeId2;
	
	/** The errors. */
	protected BasicTable errors;
	
	/** The error item. */
	protected JTextField errorItem;
	
	/** The error rack. */
	protected JCheckBox errorRack;
	
	/** The error code. */
	protected JTextField errorCode;
	
	/** The error order. */
	protected JComboBox<String> errorOrder;
	
	/** The error execute. */
	protected JCheckBox errorExecute;
	
	/** The error reset. */
	protected JCheckBox errorReset;
	
	/** The error destroy item. */
	protected JCheckBox errorDestroyItem;
	
	/** The error tu type. */
	protected JTextField errorTuType;
	
	/** The error tu lentgh. */
	protected JTextField errorTuLentgh;
	
	/** The error tu width. */
	protected JTextField errorTuWidth;
	
	/** The error tu height. */
	protected JTextField errorTuHeight;
	
	/** The error tu weight. */
	protected JTextField errorTuWeight;
	
	/** The analyze table. */
	protected BasicTable analyzeTable;
	
	/** The analyze coordinate box. */
	protected JComboBox<String> analyzeCoordinateBox;
	
	/** The analyze amount box. */
	protected JComboBox<String> analyzeAmountBox;
	
	/** The active order. */
	protected JTextArea activeOrder;
	
	/** The buffer order. */
	protected JTextArea bufferOrder;

	/**
	 * Instantiates a new SRM runtime dialog.
	 *
	 * @param parent the parent
	 */
	public SRMRuntimeDialog(JFrame parent) {
		super(parent);
		// Sets a fixed 500 by 800 size once, at construction.
		this.setSize(500, 800);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmelix.simulation.editor.EntityRuntimeDialog#onCreate()
	 */
	@Override
	public void onCreate() {
		// Base setup runs first. The six tabs below are then appended to the inherited tabbedPane
		// in this order.
		super.onCreate();
		JPanel toTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);
		toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		// createTOPanel creates locationBox, amountBox and socTypeId, which fillSRMOrder and
		// prepareLocations later read.
		toTab.add(this.createTOPanel());

		JPanel errorTab = DialogUtils.createTabPanel("Force Error", tabbedPane);
		errorTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		errorTab.add(this.createErrorPanel());

		JPanel errorsTab = DialogUtils.createTabPanel("Errors", tabbedPane);
		errorsTab.setLayout(new BorderLayout());
		errorsTab.add(this.createErrorsPanel(), BorderLayout.CENTER);

		JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(this.createStatePanel());

		JPanel ordersTab = DialogUtils.createTabPanel("Current Orders", tabbedPane);
		ordersTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		ordersTab.add(this.createOrdersPanel());

		JPanel analyseTab = DialogUtils.createTabPanel("Analyse", tabbedPane);
		analyseTab.setLayout(new BorderLayout(5, 5));
		// createAnalyzePanel creates analyzeCoordinateBox and analyzeAmountBox, which
		// prepareAmountBox fills. Both must exist before onPrepare runs.
		analyseTab.add(this.createAnalyzePanel());
	}
	
	/**
	 * Fill SRM order.
	 *
	 * @param tt141x the TT 141x
	 * @param srm the SRM
	 * @param order the order
	 * @param tuId the tu id
	 */
	public void fillSRMOrder(TT141x tt141x, AbstractSRM2 srm, int order, String tuId){
				// An empty or non-numeric SOC field gives socId 0. That value also decides
				// extension bit (1,3) further down.
				int socId;
				try {
					socId = Integer.parseInt(socTypeId.getText());
				} catch (Exception e) {
					socId = 0;
				}
			
				// Each telegram carries the entity's own sender and receiver IDs.
				tt141x.setSenderID(srm.getSenderId());
				tt141x.setReceiverID(srm.getReceiverId());
			
				// TO block i is filled from fork row i, that is from locationBox.get(i) and
				// amountBox.get(i). LSD numbers are 1-based, so block 0 gets LSD 1.
				for (int i = 0; i < tt141x.getNumberOfTOBlocks(); i++) {
					TT141xTOBlock lsd = tt141x.getToBlocks()[i];
			
					// Value sent by the deletion button. Blocks get amount 0, place 1 and no
					// coordinates, and the fork boxes are not read at all.
					if (order == 14103) {
						// order to stop orders in srm -> just use something dummy
						lsd.setOrder(order);
						lsd.setTuAmount(0);
						lsd.setSrm(srm.getNumber());
						lsd.setLsd(i + 1);
						lsd.setPlace(1);
					} else {
						// If a combo box is empty, location or amount parsing throws.
						// createSRMOrderWithItem catches that and logs "input data invalid", and
						// no telegram is sent.
						String location = (String) locationBox.get(i).getSelectedItem();
						int amount = Integer.parseInt((String) amountBox.get(i).getSelectedItem());
			
						// A "none" row leaves its block exactly as the telegram created it.
						if (!location.equals("none")) {
							// Locations have the form aisle/x/y/side/depth. For example
							// "3/12/4/1/2" gives aisle 3, x 12, y 4, side 1, depth 2. When the
							// fifth part is "R", the block is skipped like "none". Fewer than five
							// parts throws and is caught upstream.
							String[] splitted = location.split("/");
							if (!splitted[4].equals("R")) {
								int aisle = Integer.parseInt(splitted[0]);
								int x = Integer.parseInt(splitted[1]);
								int y = Integer.parseInt(splitted[2]);
								int side = Integer.parseInt(splitted[3]);
								int depth = Integer.parseInt(splitted[4]);
			
								lsd.setOrder(order);
								// Clearance and positioning orders always get amount 0, whatever
								// the Amount box shows.
								if (order == TT141xTOBlock.FORK_CLEARANCE || order == TT141xTOBlock.RACK_CLEARANCE || order == TT141xTOBlock.POSITIONING || order == TT141xTOBlock.FOLLOW_UP_POSITIONING) {
									lsd.setTuAmount(0); // forcing it
								} else {
									lsd.setTuAmount(amount);
								}
								lsd.setSrm(srm.getNumber());
								lsd.setLsd(i + 1);
								lsd.setPlace(1);
			
								lsd.setAisle(aisle);
								lsd.setX(x);
								lsd.setY(y);
								lsd.setSide(side);
			
								// Positioning orders always get depth 0, even when the location
								// names a deeper slot.
								if (order == TT141xTOBlock.POSITIONING || order == TT141xTOBlock.FOLLOW_UP_POSITIONING) {
									lsd.setDepth(0); // forced
								} else {
									lsd.setDepth(depth);
								}
								// Bit (1,1) is set on every filled block. Bit (1,3) is set true
								// only when socId is 0, and a BinFlexiShuttle never has it
								// touched.
								lsd.setOrderExtensionBit(1,1,true);
								if(!(srm instanceof BinFlexiShuttle)) {
									lsd.setOrderExtensionBit(1,3,socId==0);
								}
			
								// j numbers TU blocks from 1. Without tuId, every TU gets "Tu1",
								// "Tu2", ... padded with spaces to 20 characters. With tuId, only
								// the TU whose index equals the block's place (1, set above) gets
								// it, so for "ABC" TU 1 becomes "ABC" padded to 20 and the others
								// keep their ids.
								int j = 1;
								for (TT141xTUBlock tu : lsd.getTuBlocks()) {
									if (StringUtils.isEmpty(tuId)) {
										tu.setTuId(NGKPTelegram.rightPad("Tu" + Integer.toString(j), ' ', 20));
									} else {
										if (lsd.getPlace() == j) {
											tu.setTuId(NGKPTelegram.rightPad(tuId, ' ', 20));
										}
									}
									// Every TU block gets the SOC type, including 0 when the field
									// was blank.
									tu.setTuType(socId);
									j++;
								}
			
							
							}
					
						}
					}
				}
	}
	
	/**
	 * Creates the SRM order.
	 *
	 * @param order the order
	 */
	public void createSRMOrder(int order) {
		// A null tuId makes fillSRMOrder generate "TuN" ids for all TU blocks.
		this.createSRMOrderWithItem(order, null);
	}
	
	/**
	 * Creates the SRM order with item.
	 *
	 * @param order the order
	 * @param tuId the tu id
	 */
	public void createSRMOrderWithItem(int order, String tuId) {
		final AbstractSRM2 srm = (AbstractSRM2) this.entity;
		try {
			// The entity picks the telegram variant. A null result is only logged, and nothing is
			// queued.
			final TT141x tt141x = srm.createAppropriateTT141x();
			if (tt141x == null) {
				this.entity.getCore().logError(
								this.entity,
								"unable to create srm transport order: no appropriate telegram for requested type, version and subtype found");
			}
			else {
				// Filling reads the widgets, so it runs here on the calling thread. Only delivery
				// to the entity is deferred into the core's event queue, where onTelegram runs.
				this.fillSRMOrder(tt141x, srm, order, tuId);
				this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						srm.onTelegram(tt141x);
					}
				});
			}
		} catch (Exception e) {
			// Any failure in creating or filling lands here before addExternalEvent is reached, so
			// a bad input never sends a partial telegram.
			this.entity.getCore().logError(this.entity,
							"unable to create srm transport order: input data invalid");
		}
	}

	/**
	 * Creates the to panel.
	 *
	 * @return the j panel
	 */
	public JPanel createTOPanel() {
		// Four fork rows. Index i of each list maps to TO block i in fillSRMOrder. The boxes stay
		// empty until prepareLocations fills them.
		locationBox = new ArrayList<JComboBox<String>>();
		locationBox.add(new JComboBox<String>());
		locationBox.add(new JComboBox<String>());
		locationBox.add(new JComboBox<String>());
		locationBox.add(new JComboBox<String>());
		
		DialogUtils.enableAutoCompletion(locationBox.get(0));
		DialogUtils.enableAutoCompletion(locationBox.get(1));
		DialogUtils.enableAutoCompletion(locationBox.get(2));
		DialogUtils.enableAutoCompletion(locationBox.get(3));
		
		amountBox = new ArrayList<JComboBox<String>>();
		amountBox.add(new JComboBox<String>());
		amountBox.add(new JComboBox<String>());
		amountBox.add(new JComboBox<String>());
		amountBox.add(new JComboBox<String>());

		socTypeId = new JTextField();
		
		// Each order button sends one order code through createSRMOrder. The synchronized handler
		// locks only its own listener instance, so it serializes repeated clicks on that button
		// alone.
		JButton getButton = DialogUtils.createButton("Create GET order",
						new ActionListener() {
							public synchronized void actionPerformed(ActionEvent e) {
								createSRMOrder(TT141xTOBlock.GET);
							}
						});

		JButton putButton = DialogUtils.createButton("Create PUT order",
						new ActionListener() {
							public synchronized void actionPerformed(ActionEvent e) {
								createSRMOrder(TT141xTOBlock.PUT);
							}
						});

		JButton followUpGetButton = DialogUtils.createButton("Create follow-up GET order",
						new ActionListener() {
							public synchronized void actionPerformed(ActionEvent e) {
								createSRMOrder(TT141xTOBlock.FOLLOW_UP_GET);
							}
						});

		JButton followUpPutButton = DialogUtils.createButton("Create follow-up PUT order",
						new ActionListener() {
							public synchronized void actionPerformed(ActionEvent e) {
								createSRMOrder(TT141xTOBlock.FOLLOW_UP_PUT);
							}
						});
		
		JButton positioningPutButton = DialogUtils.createButton("Create positioning order",
						new ActionListener() {
							public synchronized void actionPerformed(ActionEvent e) {
								createSRMOrder(TT141xTOBlock.POSITIONING);
							}
						});

		JButton forkclearanceButton = DialogUtils.createButton("Create fork clearance order",
						new ActionListener() {
							public synchronized void actionPerformed(ActionEvent e) {
								createSRMOrder(TT141xTOBlock.FORK_CLEARANCE);
							}
						});

		JButton rackclearanceButton = DialogUtils.createButton("Create rack clearance order",
						new ActionListener() {
							public synchronized void actionPerformed(ActionEvent e) {
								createSRMOrder(TT141xTOBlock.RACK_CLEARANCE);
							}
						});

		// Passes the literal 14103, which fillSRMOrder treats as the deletion order that ignores
		// the fork rows.
		JButton deleteAllButton = DialogUtils.createButton("Send order deletion: all orders",
						new ActionListener() {
							public synchronized void actionPerformed(ActionEvent e) {
								createSRMOrder(14103);
							}
						});


		JPanel panel = new JPanel();
		// 17 rows: nine labelled inputs (four locations, four amounts, SOC type) plus eight
		// buttons.
		panel.setLayout(new GridLayout(17, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("1st Fork:", locationBox.get(0), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Amount:", amountBox.get(0), 100, 200));

		panel.add(DialogUtils.createLabelledComponent("2nd Fork:", locationBox.get(1), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Amount:", amountBox.get(1), 100, 200));

		panel.add(DialogUtils.createLabelledComponent("3rd Fork:", locationBox.get(2), 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Amount:", amountBox.get(2), 100, 200));

		
		panel.add(DialogUtils.createLabelledComponent("4th Fork::", locationBox.get(3), 100, 200));		
		panel.add(DialogUtils.createLabelledComponent("Amount:", amountBox.get(3), 100, 200));	
		
		panel.add(DialogUtils.createLabelledComponent("SOC TU type:", socTypeId, 100, 200));

		panel.add(getButton);
		panel.add(putButton);
		panel.add(followUpGetButton);
		panel.add(followUpPutButton);
		panel.add(positioningPutButton);
		panel.add(forkclearanceButton);
		panel.add(rackclearanceButton);
		panel.add(deleteAllButton);

		return panel;
	}

	/**
	 * Creates the errors panel.
	 *
	 * @return the j panel
	 */
	public JPanel createErrorsPanel() {
		// Columns follow the argument order of errors.addRow in prepareErrors. Columns 0 to 8 are
		// made read-only here, and width, height and weight keep BasicTable's default.
		errors = new BasicTable(new String[] { "item", "order", "rack", "error", "execute", "reset", "destroy",
						"type", "length", "width", "height", "weight" });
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
			public void actionPerformed(ActionEvent e) {
				final AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
				// Rebuilds the table from the entity's current forced-error list.
				prepareErrors(srm);
			}
		});

		errors.addPopupMenuSeparator();

		errors.addPopupMenuItem("Remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no row selected, getSelectedRow gives -1. remove(-1) then throws, the catch
				// just rebuilds the table, and the list is unchanged.
				final int row = errors.getSelectedRow();
				final AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
				// Edits the list under the core mutex, the same lock prepareErrors takes. The lock
				// is reentrant, so calling prepareErrors inside is allowed.
				synchronized (srm.getCore().getMutex()) {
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
			public void actionPerformed(ActionEvent e) {
				final int row = errors.getSelectedRow();
				final int col = errors.getSelectedColumn();
				final AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
				synchronized (srm.getCore().getMutex()) {
					try {
						// Moves the selected entry one place earlier. For row 2 it swaps list
						// positions 2 and 1, and the selection follows to row 1. On row 0 the swap
						// index -1 throws, and the catch only redraws the table.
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
			public void actionPerformed(ActionEvent e) {
				final int row = errors.getSelectedRow();
				final int col = errors.getSelectedColumn();
				final AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
				synchronized (srm.getCore().getMutex()) {
					try {
						// Moves the entry one place later. On the last row, row + 1 is out of
						// range, the swap throws and the list stays as it was.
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
			public void actionPerformed(ActionEvent e) {
				final AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
				synchronized (srm.getCore().getMutex()) {
					// Drops every queued forced error at once.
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
	 * Creates the error panel.
	 *
	 * @return the j panel
	 */
	public JPanel createErrorPanel() {
		// Defaults: item pattern ".*", rack error, reset and destroy checked, execute unchecked,
		// code 14000, and -1 for all five TU overrides.
		errorItem = new JTextField(".*");
		errorOrder = new JComboBox<String>(new String[] { "GET", "PUT" });
		errorRack = new JCheckBox("");
		errorRack.setBorder(BorderFactory.createEmptyBorder());
		errorRack.setSelected(true);
		errorCode = new JTextField("14000");
		errorExecute = new JCheckBox("");
		errorExecute.setBorder(BorderFactory.createEmptyBorder());
		errorReset = new JCheckBox("");
		errorReset.setSelected(true);
		errorReset.setBorder(BorderFactory.createEmptyBorder());
		errorDestroyItem = new JCheckBox("");
		errorDestroyItem.setSelected(true);
		errorDestroyItem.setBorder(BorderFactory.createEmptyBorder());
		errorTuType = new JTextField("-1");
		errorTuLentgh = new JTextField("-1");
		errorTuWidth = new JTextField("-1");
		errorTuHeight = new JTextField("-1");
		errorTuWeight = new JTextField("-1");

		JButton applyButton = DialogUtils.createButton("Add", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
				final AbstractSRMError error = new AbstractSRMError();
				error.setItem(errorItem.getText());
				error.setOrder((String) errorOrder.getSelectedItem());
				error.setRack(errorRack.isSelected());
				// Unparsable text falls back to 0 for the code and to -1 for each TU override.
				error.setCode(IntegerProperty.parseInteger(errorCode.getText(), 0));
				error.setExecute(errorExecute.isSelected());
				error.setReset(errorReset.isSelected());
				error.setDestroyItem(errorDestroyItem.isSelected());
				error.setTuType(IntegerProperty.parseInteger(errorTuType.getText(), -1));
				error.setTuLength(IntegerProperty.parseInteger(errorTuLentgh.getText(), -1));
				error.setTuWidth(IntegerProperty.parseInteger(errorTuWidth.getText(), -1));
				error.setTuHeight(IntegerProperty.parseInteger(errorTuHeight.getText(), -1));
				error.setTuWeight(IntegerProperty.parseInteger(errorTuWeight.getText(), -1));

				// Only codes above 0 are queued. For example, "abc" parses to 0 and is rejected
				// with a log message. The add itself runs as a core event, and then the table is
				// rebuilt.
				if (error.getCode() > 0) {
					srm.getCore().addExternalEvent(new Runnable() {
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
		// 13 rows: twelve labelled inputs plus the Add button.
		errorPanel.setLayout(new GridLayout(13, 1, 5, 5));
		errorPanel.add(DialogUtils.createLabelledComponent("Item Id:", errorItem));
		errorPanel.add(DialogUtils.createLabelledComponent("Order Type:", errorOrder));
		errorPanel.add(DialogUtils.createLabelledComponent("Rack Error:", errorRack));
		errorPanel.add(DialogUtils.createLabelledComponent("Error Code:", errorCode));
		errorPanel.add(DialogUtils.createLabelledComponent("Execute Order:", errorExecute));
		errorPanel.add(DialogUtils.createLabelledComponent("Reset Error:", errorReset));
		errorPanel.add(DialogUtils.createLabelledComponent("Destroy Item:", errorDestroyItem));
		errorPanel.add(DialogUtils.createLabelledComponent("Override Type:", errorTuType));
		errorPanel.add(DialogUtils.createLabelledComponent("Override Length:", errorTuLentgh));
		errorPanel.add(DialogUtils.createLabelledComponent("Override Width:", errorTuWidth));
		errorPanel.add(DialogUtils.createLabelledComponent("Override Height:", errorTuHeight));
		errorPanel.add(DialogUtils.createLabelledComponent("Override Weight:", errorTuWeight));
		errorPanel.add(applyButton, BorderLayout.SOUTH);

		return errorPanel;
	}

	/**
	 * Creates the orders panel.
	 *
	 * @return the j panel
	 */
	public JPanel createOrdersPanel() {
		// Two read-only, line-wrapping areas, one for the active order and one for the buffered
		// orders. prepareOrders rewrites them.
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 5, 5));

		JPanel activePanel = new JPanel();
		activePanel.setLayout(new BorderLayout());
		activePanel.add(new JLabel("Active:"), BorderLayout.NORTH);
		activeOrder = new JTextArea();
		activeOrder.setLineWrap(true);
		activeOrder.setEditable(false);
		activeOrder.setText("");
		JScrollPane scroll = new JScrollPane(activeOrder);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setPreferredSize(new Dimension(360, 200));
		activePanel.add(scroll, BorderLayout.CENTER);

		JPanel bufferPanel = new JPanel();
		bufferPanel.setLayout(new BorderLayout());
		bufferPanel.add(new JLabel("Buffer:"), BorderLayout.NORTH);
		bufferOrder = new JTextArea();
		bufferOrder.setLineWrap(true);
		bufferOrder.setEditable(false);
		bufferOrder.setText("");
		scroll = new JScrollPane(bufferOrder);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setPreferredSize(new Dimension(360, 200));
		bufferPanel.add(scroll, BorderLayout.CENTER);

		panel.add(activePanel);
		panel.add(bufferPanel);

		return panel;
	}

	/**
	 * Creates the state panel.
	 *
	 * @return the j panel
	 */
	public JPanel createStatePanel() {
		JButton createButton = DialogUtils.createButton("Create Item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// All inputs are read on the Swing thread when the button is pressed. Positions
				// that fail to parse become 0.
				final String id = itemInput.getText();
				final String tuTypeText = socTypeId2.getText();
				final int placex = IntegerProperty.parseInteger(placexInput.getText(), 0);
				final int placey = IntegerProperty.parseInteger(placeyInput.getText(), 0);
				final int placez = IntegerProperty.parseInteger(placezInput.getText(), 0);

				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						int tuType = 0;
						try {
							// This field is read when the button is pressed and parsed inside
							// the core event. An empty or non-numeric value gives TU type 0.
							tuType = Integer.parseInt(tuTypeText);
						} catch (Exception e) {
							// nothing to be done
						}
						// The item is created with the parsed TU type and two all-false eight-flag
						// arrays. Its size and rotation are set from the same type before it is
						// placed at fork x/y/z.
						Item item = srm.createItem(id, tuType, new boolean[8], new boolean[8], 0, 0, 0, 0);
						srm.setItemSizeAndRotation(item, tuType, new boolean[8], new boolean[8]);
						srm.createItemAt(item, placex, placey, placez);
						// After placing, the new state is reported through both the status request
						// and the OPC UA status update, and then the entity is triggered.
						srm.handleStatusRequest(0);
						srm.handleOpcuaStatusUpdate();
						srm.triggerEntity();
					}
				});
			}
		});

		JButton destroyButton = DialogUtils.createButton("Destroy Item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final int placex = IntegerProperty.parseInteger(placexInput.getText(), 0);
				final int placey = IntegerProperty.parseInteger(placeyInput.getText(), 0);
				final int placez = IntegerProperty.parseInteger(placezInput.getText(), 0);

				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						// Removes whatever item sits at fork x/y/z. Unlike Create, this triggers
						// the entity before reporting status.
						srm.destroyItemAt(placex, placey, placez);
						srm.triggerEntity();
						srm.handleStatusRequest(0);
						srm.handleOpcuaStatusUpdate();
					}
				});
			}
		});

		JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.handleStatusRequest(0);
						srm.handleOpcuaStatusUpdate();
					}
				});

				// Runs on the Swing thread right away, so the animation may redraw before the
				// queued status event has run.
				SRMRuntimeDialog.this.getAnimation().refresh();
			}
		});

		JButton restartButton = DialogUtils.createButton("Restart SRM", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						// The remaining state buttons each queue one AbstractSRM2 call, with no
						// input read from the dialog.
						srm.onRestart();
					}
				});
			}
		});

		JButton automaticOnButton = DialogUtils.createButton("Automatic on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.onAutomaticOn();
					}
				});
			}
		});

		JButton automaticOffButton = DialogUtils.createButton("Automatic off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.onAutomaticOff();
					}
				});
			}
		});

		JButton maintenanceOnButton = DialogUtils.createButton("Maintenance on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.onMaintenenceOn();
					}
				});
			}
		});

		JButton maintenanceOffButton = DialogUtils.createButton("Maintenance off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.onMaintenenceOff();
					}
				});
			}
		});

		JButton maintenanceStationOnButton = DialogUtils.createButton("Maintenance station on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.onMaintenanceStationOn();
					}
				});
			}
		});

		JButton maintenanceStationOffButton = DialogUtils.createButton("Maintenance station off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.onMaintenanceStationOff();
					}
				});
			}
		});

		JButton deviceErrorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
				// Alerts are loaded and passed to OpcuaUtils.confirmOpcuaAlerts on the Swing
				// thread. The same list then goes to handleOpcuaAlertUpdate inside the core event,
				// after onDeviceErrorOn.
				final List<OpcuaUtils.OpcuaAlert> alerts = srm.loadOpcuaAlerts(); 
				OpcuaUtils.confirmOpcuaAlerts(null, srm.getMechanicalName(), alerts); 
				srm.getCore().addExternalEvent(new Runnable() {
					public void run() {
						srm.onDeviceErrorOn();
						srm.handleOpcuaAlertUpdate(alerts);
					}
				});
			}
		});
		
		JButton deviceErrorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
				final List<OpcuaUtils.OpcuaAlert> alerts = srm.loadOpcuaAlerts();
				// Mirrors Error on: the loaded alerts are reset first, then the same list is
				// reported after onDeviceErrorOff.
				OpcuaUtils.resetOpcuaAlerts(alerts);
				srm.getCore().addExternalEvent(new Runnable() {
					public void run() {
						srm.onDeviceErrorOff();
						srm.handleOpcuaAlertUpdate(alerts);
					}
				});
			}
		});

		itemInput = new JTextField("");

		JButton aisleAccessButton = DialogUtils.createButton("Aisle access", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.onAisleAccess();
					}
				});
			}
		});

		JButton enableDisableStatusMessage = DialogUtils.createButton("Disable/Enable Status Message", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.toggleStatusMessage();
					}
				});
			}
		});
		
		JButton ignoreNextCompletion = DialogUtils.createButton("Ignore Next Completion", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						srm.toggleIgnoreCompletion();
					}
				});
			}
		});
		
		// The LHD button is built before placexInput exists. Its handler reads that field only
		// when clicked, after this method has created it.
		JButton lhdEnable = createLhdEnableDisableButton();

		placexInput = new JTextField("1");
		placeyInput = new JTextField("1");
		placezInput = new JTextField("1");
		socTypeId2 = new JTextField();

		JPanel panel = new JPanel();
		// 21 rows: five labelled inputs plus sixteen buttons.
		panel.setLayout(new GridLayout(21, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Item Id:", itemInput));
		panel.add(DialogUtils.createLabelledComponent("SOC TU type:", socTypeId2));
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
		panel.add(maintenanceStationOnButton);
		panel.add(maintenanceStationOffButton);
		panel.add(deviceErrorOnButton);
		panel.add(deviceErrorOffButton);
		panel.add(aisleAccessButton);
		panel.add(lhdEnable);
		panel.add(ignoreNextCompletion);
		panel.add(enableDisableStatusMessage);
		return panel;
	}

	public JButton createLhdEnableDisableButton() {
		JButton lhdEnable = DialogUtils.createButton("Disable/Enable LHD", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// The Fork x field doubles as the LHD number. Its text is read now and parsed
				// later in the core event.
				final String lhdText = placexInput.getText();
				SRMRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
						try {
							// Text that is not a number throws NumberFormatException, which is
							// swallowed, so nothing changes and no status is sent. For "2" with
							// LHD 2 enabled, it becomes disabled, and the next click enables it
							// again.
							Integer lhdNumber = Integer.valueOf(lhdText);
							srm.setLhdDisabled(lhdNumber, !srm.isLhdDisabled(lhdNumber));
							srm.handleStatusRequest(0);
							srm.handleOpcuaStatusUpdate();
						} catch (NumberFormatException exc) {}
					}
				});
			}
		});
		return lhdEnable;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmelix.simulation.editor.EntityRuntimeDialog#onPrepare(com.dalmelix.simulation.core .Entity)
	 */
	@Override
	public void onPrepare(Entity pEntity) {
		// Called with the entity to show. Combo boxes and the error table are refilled for it, and
		// the base gets an auto-refresh value of 1000.
		super.onPrepare(pEntity);
		final AbstractSRM2 srm = (AbstractSRM2) pEntity;
		this.prepareLocations(srm);
		this.prepareErrors(srm);
		this.setAutoRefresh(1000);
	}

	/**
	 * Creates the analyze panel.
	 *
	 * @return the j panel
	 */
	public JPanel createAnalyzePanel() {
		// Coordinate and amount choices are filled by prepareAmountBox. The table shows one row
		// per computed fork depth.
		analyzeCoordinateBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(analyzeCoordinateBox);
		analyzeAmountBox = new JComboBox<String>();

		analyzeTable = new BasicTable(new String[] { "Coordinate", "Entity", "X", "Y", "Z", "Item", "Between" });
		analyzeTable.setEditable(0, true);
		analyzeTable.setEditable(1, true);
		analyzeTable.setEditable(2, true);
		analyzeTable.setEditable(3, true);
		analyzeTable.setEditable(4, true);
		analyzeTable.setEditable(5, true);
		analyzeTable.setEditable(6, true);

		JButton analyze = DialogUtils.createButton("Analyze", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				try {
					analyzeTable.clear();
					AbstractSRM2 srm = (AbstractSRM2) SRMRuntimeDialog.this.entity;
					// Uses the same aisle/x/y/side/depth format as the order tab. Choosing "none"
					// fails in parseInt, and an empty box fails in toString. Both are logged as
					// invalid input, and the table stays cleared.
					String[] splitted = analyzeCoordinateBox.getSelectedItem().toString().split("/");
					int aisle = Integer.parseInt(splitted[0]);
					int x = Integer.parseInt(splitted[1]);
					int y = Integer.parseInt(splitted[2]);
					int side = Integer.parseInt(splitted[3]);
					int depth = Integer.parseInt(splitted[4]);
					int amount = Integer.parseInt(analyzeAmountBox.getSelectedItem().toString());
					// analyze runs here on the Swing thread with the values already parsed.
					List<Object[]> result = analyze(srm, aisle, x, y, side, depth, amount);
					for (Object[] row : result) {
						analyzeTable.addRow(row);
					}
				}
				catch (Exception x) {
					SRMRuntimeDialog.this.entity.getCore().logError(
									SRMRuntimeDialog.this.entity,
									"unable to analyse coordinate: input data invalid");
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(3, 1, 5, 5));
		buttonPanel.add(DialogUtils.createLabelledComponent("Coordinate:", analyzeCoordinateBox, 100, 200));
		buttonPanel.add(DialogUtils.createLabelledComponent("Amount:", analyzeAmountBox, 100, 200));
		buttonPanel.add(analyze);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(new JScrollPane(analyzeTable), BorderLayout.CENTER);
		panel.add(DialogUtils.wrap(buttonPanel, new FlowLayout(FlowLayout.LEFT), -1), BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Analyze.
	 *
	 * @param srm the SRM
	 * @param aisle the aisle
	 * @param x the x
	 * @param y the y
	 * @param side the side
	 * @param depth the depth
	 * @param amount the amount
	 * @return the list
	 */
	public final static List<Object[]> analyze(AbstractSRM2 srm, int aisle, int x, int y, int side, int depth, int amount) {
		// Builds one row per fork. Each row holds the coordinate, owning entity, rounded position,
		// item and ids of items in the way, or a blank row when no rack location exists.
		List<Object[]> result = new ArrayList<Object[]>();

		// A GET block with only the coordinate set is built so srm.computeDepth can work out each
		// fork's depth as it would for a real order.
		TT141xTOBlock block = new TT1411TOBlock(null);
		block.setAisle(aisle);
		block.setX(x);
		block.setY(y);
		block.setSide(side);
		block.setDepth(depth);
		block.setOrder(TT141xTOBlock.GET);

		// Rows are capped by both amount and depth. For example, depth 2 and amount 4 give two
		// rows, for fork indices 0 and 1.
		for (int i = 0; i < amount && i < depth; i++) {

			int currentDepth = srm.computeDepth(block, depth, i, amount);
			String coordinate = aisle + "/" + x + "/" + y + "/" + side + "/" + currentDepth;
			IRackLocation location = srm.getRackLocation(aisle, x, y, side, currentDepth);

			if (location != null) {
				Entity entity = (Entity) location;
				double posx = location.getRackLocationPosx(srm.getSpace(), aisle, x, y, side, currentDepth);
				double posy = location.getRackLocationPosy(srm.getSpace(), aisle, x, y, side, currentDepth);
				double posz = location.getRackLocationPosz(srm.getSpace(), aisle, x, y, side, currentDepth);
				// The transfer start uses the target position on each axis the SRM moves along,
				// and its current interpolated position on any other axis.
				double transferx = srm.moveAlongX() ? posx : srm.getInterpolatedPosx();
				double transfery = srm.moveAlongY() ? posy : srm.getInterpolatedPosy();

				Item item = location.getItemAtRackLocation(srm.getSpace(), aisle, x, y, side, currentDepth);
				// With no item registered at the location, the closest item to the computed
				// position within the SRM's item tolerance is used instead.
				if (item == null) {
					item = CoreUtils.getClostestItem(entity, posx, posy, posz, srm.getItemTolerance(),
									srm.getItemTolerance(), 0.01);
				}

				String itemId = item == null ? "-" : item.getId().trim();

				// Collects items between the transfer point and the location at the location's
				// height. The target item itself is removed from that set.
				Set<Item> between = CoreUtils.getAllItemsBetween(entity, transferx, transfery, posz, posx, posy, posz,
								srm.getItemTolerance());

				if (item != null) {
					between.remove(item);
				}

				// TreeSet sorts and de-duplicates the trimmed ids, so the column reads like "[A,
				// B]".
				Set<String> betweenIds = new TreeSet<String>();
				for (Item _item : between) {
					betweenIds.add(_item.getId().trim());
				}

				result.add(new Object[] { coordinate, entity.getId(), MathUtils.round(posx,4), MathUtils.round(posy,4), MathUtils.round(posz,4), itemId,
								betweenIds.toString() });
			}
			else {
				result.add(new Object[] { coordinate, "", "", "", "", "", "" });
			}
		}

		return result;
	}

	/**
	 * Prepare locations.
	 *
	 * @param srm the SRM
	 */
	public void prepareLocations(AbstractSRM2 srm) {
		// Union of the default rack locations of every linked entity that implements
		// IRackLocation. The TreeSet drops duplicates and sorts as strings, so "1/10/..." comes
		// before "1/2/...".
		Set<String> locs = new TreeSet<String>();
		Set<Entity> linked = srm.getLinked();
		for (Entity _entity : linked) {
			if (_entity instanceof IRackLocation) {
				IRackLocation location = (IRackLocation) _entity;
				locs.addAll(location.getDefaultRackLocations(srm.getSpace()));
			}
		}

		for (JComboBox<String> _locationBox : locationBox) {
			_locationBox.removeAllItems();
			// "none" is added first, so a freshly filled box selects it and that fork row is
			// skipped until a location is chosen.
			_locationBox.addItem("none");
			for (String location : locs) {
				_locationBox.addItem(location);
			
			}
		}

		// The analysis coordinate box is filled from the same location set.
		prepareAmountBox(locs);
	}

	/**
	 * Prepare amount box.
	 *
	 * @param locs the locs
	 */
	protected void prepareAmountBox(Set<String> locs) {
		// The analysis box also starts with "none", which the Analyze button rejects as invalid
		// input.
		analyzeCoordinateBox.removeAllItems();
		analyzeCoordinateBox.addItem("none");
		for (String location : locs) {
			analyzeCoordinateBox.addItem(location);
	}

		// Every fork amount box and the analysis amount box offer 1 to 4, with "1" selected after
		// refilling.
		for (JComboBox<String> _amountBox : amountBox) {
			_amountBox.removeAllItems();
			_amountBox.addItem("1");
			_amountBox.addItem("2");
			_amountBox.addItem("3");
			_amountBox.addItem("4");
		}

		analyzeAmountBox.removeAllItems();
		analyzeAmountBox.addItem("1");
		analyzeAmountBox.addItem("2");
		analyzeAmountBox.addItem("3");
		analyzeAmountBox.addItem("4");
	}

	/**
	 * Smart bounded string.
	 *
	 * @param text the text
	 * @param bound the bound
	 * @return the string
	 */
	public final static String smartBoundedString(String text, int bound) {
		// Splits text on RegexUtil.commaSpace and packs fields, rejoined with ", ", into lines. A
		// line is flushed once adding the next field would pass bound. Each flushed line is cut by
		// CoreUtils.boundedString to bound + 5 with a " [...]" marker, and later lines are
		// indented by two spaces.
		StringBuilder result = new StringBuilder();
		String[] fields = RegexUtil.commaSpace.split(text);
		String entry = "";
		for (int j = 0; j < fields.length; j++) {
			// Example with bound 10 and fields abcd, efgh, ij: after "abcd, " (6), adding efgh
			// gives 10, which is not over, so the entry becomes "abcd, efgh, " (12). Then 12 + 2 >
			// 10 flushes that entry, and "ij" starts the next line. A first field longer than
			// bound flushes an empty entry, which gives an empty first line.
			if (entry.length() + fields[j].length() > bound) {
				result.append(CoreUtils.boundedString(entry, bound + 5, " [...]"));
				result.append("\n  ");
				entry = "";
			}
			entry += fields[j];
			if (j < fields.length - 1) {
				entry += ", ";
			}
		}

		// Empty input ends here with an empty result, because its only field is the empty string.
		if (!entry.isEmpty()) {
			result.append(CoreUtils.boundedString(entry, bound + 5, " [...]"));
		}

		return result.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmelix.simulation.editor.EntityRuntimeDialog#onUpdate()
	 */
	@Override
	public void onUpdate() {
		// Only the order areas are redrawn on update. Locations and errors are refreshed only in
		// onPrepare or from the table menu.
		this.prepareOrders((AbstractSRM2) this.entity);
	}

	/**
	 * Prepare orders.
	 *
	 * @param srm the SRM
	 */
	public void prepareOrders(AbstractSRM2 srm) {
		StringBuilder active = new StringBuilder("");
		StringBuilder buffer = new StringBuilder("");

		// Order text is captured under the core mutex. Formatting and widget updates happen
		// afterwards, outside the lock.
		synchronized (srm.getCore().getMutex()) {
			// active order
			if (srm.getActiveOrder() != null) {
				active.append(srm.getActiveOrder().toString());
			}

			// Buffered orders are joined with newlines, one per order, in the order getOrders
			// returns them.
			for (TT141x order : srm.getOrders()) {
				if (buffer.length() > 0) {
					buffer.append("\n");
				}
				buffer.append(order.toString());
			}
		}

		// Lines are packed to 52 characters. The area is only rewritten when the text changed, so
		// an unchanged order keeps its scroll position, and a change scrolls back to the top.
		String text = smartBoundedString(active.toString(), 52);
		if (!text.equals(activeOrder.getText())) {
			activeOrder.setText(text);
			activeOrder.setCaretPosition(0);
		}

		text = smartBoundedString(buffer.toString(), 52);
		if (!text.equals(bufferOrder.getText())) {
			bufferOrder.setText(text);
			bufferOrder.setCaretPosition(0);
		}
	}

	/**
	 * Prepare errors.
	 *
	 * @param srm the SRM
	 */
	public void prepareErrors(AbstractSRM2 srm) {
		synchronized (srm.getCore().getMutex()) {
			// Rebuilds the table from scratch in list order, so row i always matches forced error
			// i. The Remove, Up and Down actions rely on that.
			errors.setRowCount(0);
			for (AbstractSRMError error : srm.getForcedErrors()) {
				errors.addRow(error.getItem(), error.getOrder(), error.isRack(), error.getCode(), error.isExecute(),
								error.isReset(), error.isDestroyItem(), error.getTuType(), error.getTuLength(),
								error.getTuWidth(), error.getTuHeight(), error.getTuWeight());
			}
		}
	}
}
