/*
 * Adds a menu action that exports the SDXP parameters of the selected bin conveyors to an Oracle
 * database. action asks for hostname, user and password in a dialog, and createSDXP keeps only the
 * selected SdxpBinConveyor entities. executeStatements then connects, takes the MERGE script from
 * ExportObtedorCSdxpHelper and runs it statement by statement. The outcome is reported through
 * message dialogs, not through the return value of action.
 */
package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class ExportObtedorCSdxpToServer extends AbstractExportUserFunction {

	@Override
	public String getTitle() {
		return "Export SDXP Param Config to Server";
	}
	
	@Override
	public String getSubMenuName() {
		return "OBTEDOR-C";
	}

	@Override
	public boolean action(final Core _core, final List<Entity> selectedEntities, final List<Item> selectedItems) {
		super.action(_core, selectedEntities, selectedItems);
		{
			ArrayList<SdxpBinConveyor> sdxpConveyors = new ArrayList<SdxpBinConveyor>();
			for (Entity en : selectedEntities)
				if (en instanceof SdxpBinConveyor) {
					SdxpBinConveyor sdxpBinConveyor = (SdxpBinConveyor) en;
					sdxpConveyors.add(sdxpBinConveyor);
				}
			ArrayList<SdxpBinController> sdxpControllers = new ArrayList<SdxpBinController>();
			for (Entity en : selectedEntities)
				if (en instanceof SdxpBinController) {
					SdxpBinController sdxpBinController = (SdxpBinController) en;
					sdxpControllers.add(sdxpBinController);
				}

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());

			final JTextField hostnameField = new JTextField();
			final JTextField dbuserField = new JTextField("pwx_app");
			final JTextField dbpwdField = new JTextField();

			panel.add(DialogUtils.createLabelledComponent("Hostname:", hostnameField), BorderLayout.NORTH);
			panel.add(DialogUtils.createLabelledComponent("DB User:", dbuserField), BorderLayout.CENTER);
			panel.add(DialogUtils.createLabelledComponent("DB Password:", dbpwdField), BorderLayout.SOUTH);

			// Display the fields
			int result = JOptionPane.showConfirmDialog(null, panel, getTitle(), JOptionPane.OK_CANCEL_OPTION);
			
			// Every path returns true: cancel, an empty hostname, and both results of the export.
			// The else belongs to the inner if.
			if (result == JOptionPane.OK_OPTION) {
				String hostname = hostnameField.getText();
				String dbuser = dbuserField.getText();
				String dbpwd = dbpwdField.getText();
				if (!StringUtils.isEmpty(hostname))
					if (createSDXP(selectedEntities, hostname, dbuser, dbpwd) == true)
						return true;
		        else
		    		return true;

			}
			return true;
		}
	}
	
	private boolean createSDXP( final List<Entity> selectedEntites, String hostname, String dbuser, String pwd) {
		
		ArrayList<SdxpBinConveyor> sdxpConveyors = new ArrayList<SdxpBinConveyor>();
		for (Entity en : selectedEntites)
			if (en instanceof SdxpBinConveyor) {
				SdxpBinConveyor sdxpBinConveyor = (SdxpBinConveyor) en;
				sdxpConveyors.add(sdxpBinConveyor);
			}
		
		return executeStatements(sdxpConveyors, hostname, dbuser, pwd);
	}

	
	private boolean executeStatements( final ArrayList<SdxpBinConveyor> binScanners, String hostname, String dbuser, String pwd ) {
		try {
			
			int feedbackcount = 0;
			
		
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// The port is fixed at 1521 and the SID at peem, so hostname dbhost gives
			// jdbc:oracle:thin:@dbhost:1521:peem.
			final String url = "jdbc:oracle:thin:@" + hostname + ":1521:peem";
			core.logInfo(this, "try to export to " + url + " user: " + dbuser);
			try (Connection connection = DriverManager.getConnection(url, dbuser, pwd)) {
				// Each MERGE commits on its own. If one fails, the earlier ones stay committed and
				// the catch below reports the error.
				connection.setAutoCommit(true);
				
				final ExportObtedorCSdxpHelper helper = new ExportObtedorCSdxpHelper();
				String fileoutput = helper.createSDXPSqlStrings(binScanners);

				int statementbegin = 0;
				
				// Splits the script at each semicolon and leaves the semicolon out. For A;\nB;\n
				// the statements are A and \nB, and the newline after the last semicolon is
				// dropped.
				for (int i = 0; i< fileoutput.length(); i++)
				{
					if (fileoutput.charAt(i) == ';')
					{
						// Counts every executed statement, so area rows are included in the number
						// shown afterwards.
						feedbackcount = feedbackcount + 1;
						String statement = fileoutput.substring(statementbegin, i);
						
						try (Statement stmt = connection.createStatement()) {
							stmt.executeUpdate(statement);
						}

						statementbegin = i+1;
					}
				}
			}
			
			JOptionPane.showMessageDialog(null, feedbackcount + " Entitys exported");
			
			return true;
			
		} catch (Exception e) {
			core.logError(this, e.toString(), e);
			JOptionPane.showMessageDialog(null, "Database Error: " + e);
		}
		return false;
	}

}
