package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenuItem;

/**
 * <p>
 * A table widget to display string values that can be manipulated through the
 * context menu.
 * </p>
 * 
 * <p>
 * The fixed used case for this widget is to edit and display lists of group
 * labels.
 * </p>
 */
public class GroupsTable extends BasicTable
{

  private static final long serialVersionUID = 1L;

  /**
   * The menu item object for removing groups
   */
  private JMenuItem removeGroupAction;

  /**
   * The groups that are available for selection in the groups combo box
   */
  private Collection<String> comboGroups;

  /**
   * The group to which this grid belongs.
   */
  private EntityGroup parentGroup;

  /**
   * Default constructor.
   * 
   * @param parent
   *          The parent window.
   * @param columnHeader
   *          header caption of the column
   */
  public GroupsTable(final Window parent, final String columnHeader)
  {
    super(new String[] { columnHeader });

    setToolTipText("Use the context menu functions to edit the list of groups");

    // The Add dialog only offers groups from comboGroups that are not already in the table.
    // setComboGroups must be called before this item is used, or building the TreeSet fails. The
    // TreeSet also sorts the choices and drops duplicates.
    addPopupMenuItem("Add Group...", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        if (isEnabled())
        {
          // find unused groups in total set
          Set<String> groupNames = new TreeSet<String>(comboGroups);
          // rows is taken before any row is added, so it is also the index of the new row.
          int rows = getRowCount();
          for (int row = 0; row < rows; row++)
          {
            // Removes names already listed, so the same group cannot be added twice.
            groupNames.remove(getValueAt(row, 0));
          }

          String groupToAdd = DialogUtils.confirmGroup(parent, "Add Group", groupNames);
          // A null result means the dialog was cancelled; the table is left unchanged.
          if (groupToAdd != null)
          {
            // check for a circular group relation
            if (parentGroup != null
                && parentGroup.checkRecursiveChildGroupRelation(groupToAdd))
            {
              // The circular check only runs when a parent group was set in onPrepare; without
              // one, any chosen group is added.
              DialogUtils.showExtendedErrorMessage(
                parent,
                "Circular Relationship Detected",
                "You are not allowed to add child group "
                    + groupToAdd
                    + ".\n"
                    + "This would result in a circular relationship.\n"
                    + "I.e. the group is not allowed to contain itself.");
            }
            else
            {
              // ok, add new entry
              setRowCount(rows + 1);
              setValueAt(groupToAdd, rows, 0);
              setRowSelectionInterval(rows, rows);
            }
          }
          // Runs even after a cancel or a rejected group, so the Remove item always matches the
          // current selection.
          refreshGroupsPopup();
        }
      }
    });

    removeGroupAction = addPopupMenuItem("Remove Group", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        if (isEnabled())
        {
          removeSelectedRows(true);
          refreshGroupsPopup();
        }
      }
    });
  }

  /**
   * Set the combo groups that can be added.
   * 
   * @param comboGroups
   *          The groups to be available for the combo.
   */
  public void setComboGroups(Collection<String> comboGroups)
  {
    this.comboGroups = comboGroups;
  }

  /**
   * Prepare when displaying the table.
   * 
   * @param enabled
   *          true, if display for edit
   * @param groups
   *          name of the child groups
   * @param group
   *          the group from which it is being edited
   */
  public void onPrepare(boolean enabled, Collection<String> groups, EntityGroup group)
  {
    setEnabled(enabled);
    parentGroup = group;
    int row = 0;
    // The table is emptied first so no rows from an earlier preparation remain.
    clear();
    setRowCount(groups.size());
    for (String child : groups)
    {
      setValueAt(child, row++, 0);
    }
    if (getRowCount() > 0)
    {
      // The first row is preselected so Remove Group is available right away.
      setRowSelectionInterval(0, 0);
    }
    refreshGroupsPopup();
  }

  @Override
  public void onShowPopupMenu(MouseEvent e)
  {
    // Refreshed just before showing, because the selection may have changed since the last
    // refresh.
    refreshGroupsPopup();
    super.onShowPopupMenu(e);
  }

  /**
   * Set enabled state for popup items.
   */
  protected void refreshGroupsPopup()
  {
    // Remove is only enabled while the table is editable and a row is selected.
    removeGroupAction.setEnabled(isEnabled() && getSelectedRow() >= 0
        && getRowCount() > 0);
  }

  /**
   * Accept the selected values.
   * 
   * @return a list of group names from the table
   */
  protected List<String> onAccept()
  {
    List<String> groups = new ArrayList<String>();
    for (int row = 0; row < getRowCount(); row++)
    {
      // Assumes column 0 holds only Strings, as written by the add action and onPrepare.
      groups.add((String) getValueAt(row, 0));
    }
    return groups;
  }

}
