/*
 * Shows two comparable entities side by side as mirrored trees whose differences are marked with
 * add, delete and modify icons. The constructor builds both trees under one shared renderer and
 * wires expansion and selection listeners that replay each change on the other tree by row index.
 * It then shares the vertical scroll model, shows the non-modal dialog and calls compare to fill
 * the trees. compare turns each compare item and its sub-items into one node per side through
 * createNode1 and createNode2, so both trees keep the same shape and row numbers line up.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.IPropertyComparable;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PropertyCompareDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	public static final String CURRENT_MODEL = "";
	public static final Icon addIcon = DialogUtils.createIcon("addTree.png");
	public static final Icon delIcon = DialogUtils.createIcon("delTree.png");
	public static final Icon modIcon = DialogUtils.createIcon("modTree.png");

	protected JTree tree1;
	protected JTree tree2;

	protected CompareTreeNode root1;
	protected CompareTreeNode root2;

	protected JScrollPane scroll1;
	protected JScrollPane scroll2;

	public PropertyCompareDialog(Frame owner, IPropertyComparable entity1, IPropertyComparable entity2)
	{
		super(owner, false);

		CompareCellRenderer renderer = new CompareCellRenderer();
		// Roots get the look-and-feel's default closed-folder icon, while every other node gets a
		// diff icon from createNode1 or createNode2.
		root1 = new CompareTreeNode(entity1.getId(), renderer.getDefaultClosedIcon());
		root2 = new CompareTreeNode(entity2.getId(), renderer.getDefaultClosedIcon());

		tree1 = new JTree(root1);
		tree2 = new JTree(root2);
		tree1.setRootVisible(true);
		tree2.setRootVisible(true);
		// One renderer instance serves both trees, which works because it reloads its icons from
		// the node on every call.
		tree1.setCellRenderer(renderer);
		tree2.setCellRenderer(renderer);

		// Expansion in either tree is turned into a row index and replayed on both, and the
		// isExpanded checks in synchExpand stop the echo event from the other tree from looping
		// back.
		tree1.addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent e)
			{
				synchExpand(tree1.getRowForPath(e.getPath()));
			}

			public void treeCollapsed(TreeExpansionEvent e)
			{
				synchCollapse(tree1.getRowForPath(e.getPath()));
			}
		});

		tree2.addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent e)
			{
				synchExpand(tree2.getRowForPath(e.getPath()));
			}

			public void treeCollapsed(TreeExpansionEvent e)
			{
				synchCollapse(tree2.getRowForPath(e.getPath()));
			}
		});

		// Selections are mirrored the same way, by row, so a selected difference is highlighted at
		// the same position on both sides.
		tree1.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				synchSelect(tree1.getRowForPath(e.getPath()));
			}
		});

		tree2.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				synchSelect(tree2.getRowForPath(e.getPath()));
			}
		});

		scroll1 = new JScrollPane(tree1);
		scroll2 = new JScrollPane(tree2);
		// Both scroll panes use one vertical scroll bar model, so scrolling either side scrolls
		// the other, while horizontal scrolling stays independent.
		scroll1.getVerticalScrollBar().setModel(scroll2.getVerticalScrollBar().getModel());

		JPanel panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel1.setLayout(new BorderLayout(5, 5));
		panel1.add(scroll1, BorderLayout.CENTER);

		JPanel panel2 = new JPanel();
		panel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel2.setLayout(new BorderLayout(5, 5));
		panel2.add(scroll2, BorderLayout.CENTER);

		JSplitPane splitePane = new JSplitPane();
		// A zero-width divider and a resize weight of 0.5 keep the two halves equal when the
		// dialog is resized.
		splitePane.setDividerSize(0);
		splitePane.setResizeWeight(0.5);
		splitePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		splitePane.setLeftComponent(panel1);
		splitePane.setRightComponent(panel2);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		tabbedPane.add("Property Compare", splitePane);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Compare...");
		setSize(800, 600);
		setLocationRelativeTo(owner);
		// The dialog is not modal, so setVisible returns at once and compare fills the trees while
		// the dialog is already on screen.
		setVisible(true);
		compare(entity1, entity2);
	}

	/**
	 * Row indexes match across trees only because compare builds them with identical shape, so
	 * expanding row 2 in one tree expands row 2 in the other.
	 */
	public void synchExpand(int row)
	{
		if (!tree1.isExpanded(row)) tree1.expandRow(row);
		if (!tree2.isExpanded(row)) tree2.expandRow(row);
	}

	public void synchCollapse(int row)
	{
		if (!tree1.isCollapsed(row)) tree1.collapseRow(row);
		if (!tree2.isCollapsed(row)) tree2.collapseRow(row);
	}

	public void synchSelect(int row)
	{
		tree1.setSelectionRow(row);
		tree2.setSelectionRow(row);
	}

	/**
	 * Rebuilds both trees from scratch, so calling it again replaces the previous result, and
	 * nodes are built for top-level items and their direct sub-items only.
	 */
	public void compare(IPropertyComparable entity1, IPropertyComparable entity2)
	{
		Cursor cursor = getCursor();
		// The previous cursor is saved so it can be restored after either the normal path or the
		// logged-error path.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			List<CoreUtils.CompareItem> list = CoreUtils.compare(entity1, entity2, true, true);
			root1.removeAllChildren();
			root2.removeAllChildren();

			for (CoreUtils.CompareItem item : list)
			{
				CompareTreeNode node1 = createNode1(item);
				CompareTreeNode node2 = createNode2(item);

				for (CoreUtils.CompareItem subitem : item.subItems)
				{
					CompareTreeNode subnode1 = createNode1(subitem);
					CompareTreeNode subnode2 = createNode2(subitem);
					node1.add(subnode1);
					node2.add(subnode2);
				}

				root1.add(node1);
				root2.add(node2);
			}

			// Row 0 is the visible root, so this opens the first level of differences in both
			// trees.
			tree1.expandRow(0);
			tree2.expandRow(0);

			// Children were added directly to the nodes, which notifies no tree model, so the
			// trees are refreshed here to pick up the new structure.
			tree1.updateUI();
			tree2.updateUI();
		}
		catch (Exception e)
		{
			// Any exception is logged with its stack trace through the editor core and reported to
			// the user, and the dialog stays open.
			Editor.getCurrentInstance().getCore().logError(this, "property compare: unable to compare models: " + e.toString(), e);
			DialogUtils.showError("Unable to compare models. See log file for details.", this);
		}

		setCursor(cursor);
	}

	// ADD: present only in the first entity, DEL: present only in the second entity
	public CompareTreeNode createNode1(CoreUtils.CompareItem item)
	{
		// This mirrors createNode2: an item present only in the first entity is shown as added
		// here and deleted on the other side. Any type other than ADD or DEL counts as modified.
		if (item.type == CoreUtils.CompareItem.ADD)
		{
			return new CompareTreeNode(item.label1, addIcon);
		}
		else if (item.type == CoreUtils.CompareItem.DEL)
		{
			return new CompareTreeNode(item.label1, delIcon);
		}
		else
		{
			return new CompareTreeNode(item.label1, modIcon);
		}
	}

	/**
	 * Mirror of createNode1 for the second tree with label2 and swapped icons: an ADD item shows
	 * the delete icon here, a DEL item the add icon, and any other type the modify icon.
	 */
	public CompareTreeNode createNode2(CoreUtils.CompareItem item)
	{
		if (item.type == CoreUtils.CompareItem.ADD)
		{
			return new CompareTreeNode(item.label2, delIcon);
		}
		else if (item.type == CoreUtils.CompareItem.DEL)
		{
			return new CompareTreeNode(item.label2, addIcon);
		}
		else
		{
			return new CompareTreeNode(item.label2, modIcon);
		}
	}

	/**
	 * Draws every node with its own icon whether it is a leaf, expanded or collapsed, by setting
	 * all three renderer icons before delegating to the default rendering.
	 */
	public static class CompareCellRenderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean exp, boolean leaf, int row, boolean hasFocus)
		{
			// Every node in these trees must be a CompareTreeNode, because any other node value
			// fails this cast.
			CompareTreeNode node = (CompareTreeNode) value;
			Icon icon = node.getIcon();
			setLeafIcon(icon);
			setOpenIcon(icon);
			setClosedIcon(icon);
			super.getTreeCellRendererComponent(tree, value, sel, exp, leaf, row, hasFocus);
			return this;
		}
	}

	public static class CompareTreeNode extends DefaultMutableTreeNode
	{
		private static final long serialVersionUID = 1L;

		private String text;
		private Icon icon;

		public CompareTreeNode(String text, Icon icon)
		{
			super(text);
			this.text = text;
			this.icon = icon;
		}

		/**
		 * The tree displays toString, so setText changes the shown label while the user object
		 * passed to the superclass keeps the original text.
		 */
		public String toString()
		{
			return text;
		}

		public Icon getIcon()
		{
			return icon;
		}

		public String getText()
		{
			return text;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public void setIcon(Icon icon)
		{
			this.icon = icon;
		}
	}
}
