/*
 * Shows a modal dialog that lets a user answer an order-verifier announcement for a
 * HalfOrderVerifier by hand. The constructor builds the UI through onComponent, which enables only
 * the button that matches the entity's announce type. For a verifier announcement it also expands
 * each announced line into one table row per piece. Each send handler checks the station and box,
 * then queues a Runnable on the entity's core. That Runnable fills the shared Verifier, sends a
 * PCX command telegram through the bin controller (skip and verifier only) and calls onMove, and
 * the dialog then disposes itself.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.HalfOrderVerifier;
import com.dalmelix.simulation.entities.PCXBinController;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifierLinesLine;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierCounts;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierLines;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierLinesLine;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierProducts;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierProductsProduct;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class HalfOrderVerifierRuntimeDialog extends EntityRuntimeDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Filled by the queued Runnables; the skip and verifier handlers attach verfier to response
	 * before sending it.
	 */
	private Response response = new Response();
	private Response.Verifier verfier = new Response.Verifier();
	private ResponseOrderverifierLines rovl = new ResponseOrderverifierLines();
	private ResponseOrderverifierLinesLine rovll;
	private final ResponseOrderverifierProducts rovp = new ResponseOrderverifierProducts();
	private ResponseOrderverifierProductsProduct rovpp;
	/**
	 * One response line per announced line, built in onComponent; the verifier handler later
	 * rewrites each line's pieces and error before sending.
	 */
	private ArrayList<ResponseOrderverifierLinesLine> lines = new ArrayList<ResponseOrderverifierLinesLine>();
	/**
	 * Rebuilt from the table on each verifier-send click; products are matched to lines by key.
	 */
	private ArrayList<ResponseOrderverifierProductsProduct> products;
	private final ResponseOrderverifierCounts rovc = new ResponseOrderverifierCounts();
	private PCXBinController controller;
	/**
	 * Total of good pieces over all lines, recomputed on each verifier-send click and read later
	 * by the queued Runnable.
	 */
	private int counter = 0;
	private HalfOrderVerifier ov;
	
	public HalfOrderVerifierRuntimeDialog(final JFrame parent, final HalfOrderVerifier ovparam){
		super(parent);
		setModal(true);
		setResizable(true);
		setLayout(new BorderLayout());
		// onComponent reads the controller and announce data from ov, so ov must be set before it
		// runs.
		ov = ovparam;
		onComponent();
	}
	
	public void onComponent() {
		
		// All three buttons start disabled; the announce-type branch below enables at most one of
		// them.
		final Button btSendScanResponse = new Button("Send scan response");
		btSendScanResponse.setEnabled(false);
		final Button btSendSkipResponse = new Button("Send skip response");
		btSendSkipResponse.setEnabled(false);
		final Button btSendVerifierResponse = new Button("Send verifier response");
		btSendVerifierResponse.setEnabled(false);
		
		controller = ov.getController();
		
		final JTable table = new JTable(){

			private static final long serialVersionUID = 1L;
		
	            // Indexed by column and sized to the seven headers; only Error (3) and code2 (6)
	            // can be edited.
	            boolean[] canEdit = new boolean [] {
	            		false, false, false, true, false, false, true
	            };
	            
	            @Override
				public boolean isCellEditable(int rowIndex, int columnIndex) {
	                return canEdit [columnIndex];
	            }
		};
		// Choices for the Error column; a cell left empty is sent as ok.
		final String[] errorOptions = {"ok","readerr", "readerrjack"};

		final DefaultTableModel model = new DefaultTableModel(new String[][] {},new String[] {
				"Line key", "Pieces", "Product key", "Error", "Product id", "code:","code2"});
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		final JScrollPane scrollPanel = new JScrollPane(table);
		final JPanel paneldown = new JPanel();
		add(paneldown, BorderLayout.SOUTH);
		paneldown.setBorder(new EmptyBorder(5, 5, 5, 5));
		paneldown.setLayout(new GridLayout(0, 3));
		paneldown.add(btSendScanResponse);
		paneldown.add(btSendSkipResponse);
		paneldown.add(btSendVerifierResponse);
		final JPanel panelabove = new JPanel();
		add(panelabove, BorderLayout.CENTER);
		panelabove.setLayout(new GridLayout());
		panelabove.add(scrollPanel);
		
		// When the type is notAnnounced the inner condition is true, because the type cannot also
		// equal skip, so the scan button is enabled.
		if(ov.getAnnouncetype().equals("notAnnounced")){
			if(ov.getAnnouncetype().equals("scan") || !ov.getAnnouncetype().equals("skip")
					|| !ov.getAnnouncetype().equals("verifier")){
				btSendScanResponse.setEnabled(true);
			}
		}else if(ov.getAnnouncetype().equals("verifier")){
			btSendVerifierResponse.setEnabled(true);
			// Rows are built only when the station, box and box id are present; otherwise the
			// table stays empty.
			if(ov.getStationName() != null && ov.getFirstItem() != null && ov.getFirstItem().getId() != null){
				Iterator<AnnounceOrderverifierLinesLine> iter = ov.getOrderVerifierLines().iterator();
				while (iter.hasNext()) {
					final AnnounceOrderverifierLinesLine line = iter.next();
					rovll = new ResponseOrderverifierLinesLine();
					rovll.setKey(line.getKey());
					rovll.setPieces(line.getPieces());
					lines.add(rovll);
			
					// pieces must be a decimal integer string or parseInt throws; each piece
					// becomes its own row, so a line with pieces 3 yields three rows that share
					// one key, each with its own Error cell.
					final int responsePieces = Integer.parseInt(line.getPieces());
					String code2 = "";
					for(int i = 0; i < responsePieces;i++){
						// At least one barcode is required because get(0) is read; a second
						// barcode fills code2, otherwise code2 is left empty for the user to type.
						if(line.getBarcodes().getBarcodes().size() > 1 ){
							model.addRow(new Object[]{line.getKey(), line.getPieces(), line.getKey(), "",line.getBarcodes().getType(),line.getBarcodes().getBarcodes().get(0).getCode(),line.getBarcodes().getBarcodes().get(1).getCode()});
						} else {
							model.addRow(new Object[]{line.getKey(), line.getPieces(), line.getKey(), "",line.getBarcodes().getType(),line.getBarcodes().getBarcodes().get(0).getCode(),""});
						}
					}
				}

			}
			// The combo box editor limits Error cells to the three options, but the cells
			// themselves start empty.
			final JComboBox combobox = new JComboBox(errorOptions);
			combobox.setSelectedIndex(0);

			final TableColumn errorColumn = table.getColumnModel().getColumn(3);
			errorColumn.setCellEditor(new DefaultCellEditor(combobox));

			table.updateUI();
			this.repaint();
			this.pack();
		}else if(ov.getAnnouncetype().equals("skip")){
			btSendSkipResponse.setEnabled(true);
		}
		
		btSendScanResponse.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Scan only records box, station and order on verfier and moves the item; it
					// builds and sends no telegram.
					if(ov.getStationName() != null){
						if(ov.getFirstItem() != null && ov.getFirstItem().getId() != null){
							ov.getCore().addExternalEvent(new Runnable() {
								@Override
								public void run() {
									//verfier
									verfier.setBox(ov.getFirstItem().getId());
									verfier.setFrom(ov.getStationName());
									verfier.setOrder(ov.getOrder());
									ov.onMove();
								}
							});
							
							// Reached only after queueing; with a null station the click does
							// nothing and shows no message.
							dispose();
						} else {
							JOptionPane.showMessageDialog(null, "Box is not existing!");
						}
					}
				}
			});
		
		btSendSkipResponse.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(ov.getStationName() != null){
					if(ov.getFirstItem() != null && ov.getFirstItem().getId() != null){
						ov.getCore().addExternalEvent(new Runnable() {
							@Override
							public void run() {
								//verfier
								verfier.setBox(ov.getFirstItem().getId());
								verfier.setFrom(ov.getStationName());
								verfier.setOrder(ov.getOrder());
								
								response.setVerifier(verfier);
								
								// The skip response carries the verifier with box, station and
								// order set.
								PCXTelegram pcxTelegramResponseSkip = new PCXTelegram(
										controller.getPcxId(),
										PCXConnectionType.COMMAND, response);
								
								controller.sendTelegram(ov, pcxTelegramResponseSkip);
								ov.onMove();
							}
						});
						dispose();
					} else {
						JOptionPane.showMessageDialog(null, "Box is not existing!");
					}
				}
			}
		});
		
		
		btSendVerifierResponse.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(ov.getStationName() != null){
					if(ov.getFirstItem() != null && ov.getFirstItem().getId() != null){
						if(model.getRowCount() < 1){
							JOptionPane.showMessageDialog(null, "No product to announce!");
						} else {
							// First pass copies every row into a product; an empty Error becomes
							// ok and column 2, the line key, is kept as the product key.
							products = new ArrayList<ResponseOrderverifierProductsProduct>();
							String errorType = "";
							for(int i = 0; i < model.getRowCount();i++){
								rovpp = new ResponseOrderverifierProductsProduct();
								rovpp.setERROR(model.getValueAt(i, 3).toString());
								if(model.getValueAt(i, 3).toString().equals("")){
									rovpp.setERROR("ok");
								}
								rovpp.setCode(model.getValueAt(i, 5).toString());
								// A non-empty code2 must parse as an int; on failure the click
								// returns before anything is queued, so the user can correct the
								// cell and send again.
								if(!model.getValueAt(i, 6).toString().equals("")){
									try {
									    Integer.parseInt(model.getValueAt(i, 6).toString());
									} catch (NumberFormatException exception) {
										JOptionPane.showMessageDialog(null, "Barcode should be an integer!");
										return;
									}
								}
								rovpp.setCode2(model.getValueAt(i, 6).toString());
								rovpp.setKey(model.getValueAt(i, 2).toString());
								products.add(rovpp);
							}

							// Second pass groups products by line key and counts read errors per
							// line.
							counter = 0;
							for (Iterator<ResponseOrderverifierLinesLine> it = lines.iterator(); it.hasNext();) {
								int errors = 0;
								final ResponseOrderverifierLinesLine line = it.next();
								ArrayList<ResponseOrderverifierProductsProduct> productsProLine = new ArrayList<ResponseOrderverifierProductsProduct>();
								for (Iterator<ResponseOrderverifierProductsProduct> it2 = products.iterator(); it2.hasNext();) {
									ResponseOrderverifierProductsProduct product = it2.next();
									if(product.getKey().equals(line.getKey())){
										productsProLine.add(product);
										// A readerr or readerrjack row counts as an error and its
										// key is blanked, so it is sent without a line key;
										// errorType is declared outside the loop and keeps the
										// latest such error from any line.
										if(product.getERROR().equals("readerr") || product.getERROR().equals("readerrjack")){
											errorType = product.getERROR();
											errors++;
											product.setKey("");
											errorType = product.getERROR();
										}
									}
								}
								// Read before setPieces overwrites it. Example: announced 3 with
								// one readerr gives pieces 2, error missing and counter plus 2;
								// all three in error gives pieces 0 and the last read error; none
								// gives ok.
								final int announcedPieces = Integer.parseInt(line.getPieces());
								line.setPieces(Integer.toString(productsProLine.size() - errors));
								if(errors == 0){
									line.setERROR("ok");
								}

								if(errors > 0 && errors < announcedPieces){
									line.setERROR("missing");
								}
								if(errors == announcedPieces){
									line.setERROR(errorType);
								}
								// This is summed over all lines, so counts carries the total
								// of good pieces.
								counter += announcedPieces - errors;
							}

							// The fields are read when the Runnable runs, not at click time; it
							// packs lines, products and the count into the verifier and sends one
							// COMMAND telegram.
							ov.getCore().addExternalEvent(new Runnable() {
								@Override
								public void run() {
									//verfier
									rovl.setLines(lines);
									rovc.setValue(Integer.toString(counter));
									rovp.setProducts(products);
									verfier.setLines(rovl);
									verfier.setProducts(rovp);
									verfier.setCounts(rovc);
									verfier.setBox(ov.getFirstItem().getId());
									verfier.setFrom(ov.getStationName());
									verfier.setOrder(ov.getOrder());
									
									response.setVerifier(verfier);

									PCXTelegram pcxTelegramResponseScan = new PCXTelegram(
											controller.getPcxId(),
											PCXConnectionType.COMMAND, response);
									
									controller.sendTelegram(ov, pcxTelegramResponseScan);
									ov.onMove();
								}
							});
							
							dispose();
						}
					} else {	JOptionPane.showMessageDialog(null, "Box is not existing!");
					}
				}
			}
		});
		// Sizes the dialog once the buttons and, for a verifier announcement, the table rows are
		// in place.
		pack();
	}

}
