/*
 * Shows two models side by side as mirrored trees of their differences, built from the list that
 * CoreUtils.compare returns. The left tree holds each item's first label and the right tree its
 * second, with icons mirrored so that an addition on one side is a deletion on the other. Both
 * trees are filled in lockstep, so the same row index names the same item in each. Expansion,
 * collapse, selection and vertical scrolling are therefore mirrored by row number. Pressing Enter
 * on a row asks the editor to focus the entity named by that row or by its parent.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.CoreUtils.CompareItem;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ModelCompareDialog extends JDialog
{
   private static final long serialVersionUID = 1L;

   /**
    * Default text of the left file field; compare(Core) reads a field equal to this, or a blank
    * field, as the model already loaded in the editor rather than as a file to load.
    */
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
   protected FileTextField fileText1;
   protected FileTextField fileText2;
   protected JCheckBox propertiesCheck;
   protected JCheckBox tagsCheck;
   protected JButton compareButton;
   protected Editor editor;

   /**
    * Tree node that carries its own icon, so a row can show whether the entry was added, deleted
    * or modified.
    */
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
         
      public String toString()
      {
         return text;
      }
      
      public Icon getIcon()
      {
         return icon;
      }

      /**
       * Returns the text.
       * @return the text.
       */
      public String getText()
      {
         return text;
      }

      /**
       * Updates the text.
       * @param text the text to set.
       */
      public void setText(String text)
      {
         this.text = text;
      }

      /**
       * Updates the icon.
       * @param icon the icon to set.
       */
      public void setIcon(Icon icon)
      {
         this.icon = icon;
      }
   }
   
   public static class CompareCellRenderer extends DefaultTreeCellRenderer
   {
      private static final long serialVersionUID = 1L;

      /**
       * The value is cast straight to CompareTreeNode, so this renderer only works for trees whose
       * every node is of that type.
       */
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean exp, boolean leaf, int row, boolean hasFocus)
      {
         CompareTreeNode node = (CompareTreeNode)value;
         Icon icon = node.getIcon();
         
         // DefaultTreeCellRenderer picks among leaf, open and closed icons, so all three are set
         // to the node's icon before super runs; every row then shows its node's icon whatever its
         // leaf or expanded state.
         setLeafIcon(icon);
         setOpenIcon(icon);
         setClosedIcon(icon);
         
         super.getTreeCellRendererComponent(tree, value, sel, exp, leaf, row, hasFocus);
         return this;
      }
   }

   public ModelCompareDialog(final Editor editor)
   {
      // The dialog is not modal, so the editor stays usable while it is open.
      super(editor, false);
      CompareCellRenderer renderer = new CompareCellRenderer();
      
      this.editor = editor;
      
      // The roots show the renderer's default folder icon, since they stand for the whole model
      // rather than a difference.
      root1 = new CompareTreeNode("Model", renderer.getDefaultClosedIcon());
      root2 = new CompareTreeNode("Model", renderer.getDefaultClosedIcon());      
      
      tree1 = new JTree(root1);
      tree2 = new JTree(root2);
      tree1.setRootVisible(true);
      tree2.setRootVisible(true);
      
      tree1.setCellRenderer(renderer);
      tree2.setCellRenderer(renderer);

      tree1.addTreeExpansionListener(new TreeExpansionListener()
      {
         public void treeExpanded(TreeExpansionEvent e)
         {
            // Rows are used rather than paths because the two trees hold separate node objects,
            // and only the row index matches between them.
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
      tree1.addKeyListener(new KeyAdapter()
      {
         public void keyPressed(KeyEvent e)
         {
            // Level 1 nodes are top-level compare items, whose text is passed on as an entity id;
            // level 2 sub-items focus their parent's entity, and the root does nothing.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) 
            {
               CompareTreeNode node = (CompareTreeNode)tree1.getLastSelectedPathComponent();
               if (node==null) return;
               if (node.getLevel()==0) return;
               if (node.getLevel()==1) focus(node.getText());
               if (node.getLevel()==2) 
               {
                  node = (CompareTreeNode)node.getParent();
                  focus(node.getText());
               }
            }            
         }
      });   
      tree2.addKeyListener(new KeyAdapter()
      {
         public void keyPressed(KeyEvent e)
         {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) 
            {
               CompareTreeNode node = (CompareTreeNode)tree2.getLastSelectedPathComponent();
               if (node==null) return;
               if (node.getLevel()==0) return;
               if (node.getLevel()==1) focus(node.getText());
               if (node.getLevel()==2) 
               {
                  node = (CompareTreeNode)node.getParent();
                  focus(node.getText());
               }
            }            
         }
      });  
      scroll1 = new JScrollPane(tree1);
      scroll2 = new JScrollPane(tree2);
      
      // Both panes now share one scrollbar model, so scrolling either side scrolls the other,
      // which keeps matching rows level.
      scroll1.getVerticalScrollBar().setModel(scroll2.getVerticalScrollBar().getModel());
      
      // With no editor, both fields start empty and compare() reports that there is no current
      // model.
      if (editor!=null)
      {
         fileText1 = new FileTextField(CURRENT_MODEL, editor.getFileChooser());
         fileText2 = new FileTextField(editor.getFilename(), editor.getFileChooser());
      }
      else
      {
         fileText1 = new FileTextField("");
         fileText2 = new FileTextField("");
      }
      
      compareButton = DialogUtils.createButton("Compare", new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            compare();
         }         
      });
      
      propertiesCheck = new JCheckBox("Properties");
      propertiesCheck.setSelected(true);
      tagsCheck = new JCheckBox("Tags");
      tagsCheck.setSelected(true);
      
      JPanel panel1 = new JPanel();      
      panel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      
      panel1.setLayout(new BorderLayout(5, 5));
      panel1.add(fileText1, BorderLayout.NORTH);
      panel1.add(scroll1, BorderLayout.CENTER);
      
      JPanel panel2 = new JPanel();
      panel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      
      panel2.setLayout(new BorderLayout(5, 5));
      panel2.add(fileText2, BorderLayout.NORTH);
      panel2.add(scroll2, BorderLayout.CENTER);
      

      JSplitPane splitePane = new JSplitPane();        
      splitePane.setDividerSize(0);      
      splitePane.setResizeWeight(.5d);
      splitePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      splitePane.setLeftComponent(panel1);  
      splitePane.setRightComponent(panel2);  

      JTabbedPane tabbedPane = new JTabbedPane();  
      tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      tabbedPane.add("Compare", splitePane);
      
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      buttonPanel.add(propertiesCheck);
      buttonPanel.add(tagsCheck);
      buttonPanel.add(compareButton);
      

      setLayout(new BorderLayout());
      add(tabbedPane, BorderLayout.CENTER);
      add(buttonPanel, BorderLayout.SOUTH);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setTitle("Model Compare...");
      setSize(800, 600);
      setLocationRelativeTo(editor);
      // Building the dialog also shows it.
      setVisible(true);
   }
   
   public void synchExpand(int row)
   {
      // Expanding tree2 here fires tree2's own listener, which calls back into this method; the
      // isExpanded checks end that round trip once both rows are open.
      if (!tree1.isExpanded(row))
      {
         tree1.expandRow(row);
      }
      if (!tree2.isExpanded(row))
      {
         tree2.expandRow(row);
      }
   }

   /**
    * Same guard as synchExpand: the second tree's collapse calls back here and stops once both
    * rows are collapsed.
    */
   public void synchCollapse(int row)
   {
      if (!tree1.isCollapsed(row))
      {
         tree1.collapseRow(row);
      }
      if (!tree2.isCollapsed(row))
      {
         tree2.collapseRow(row);
      }
   }
   
   /**
    * Relies on both trees having the same row layout, which compare(Core) builds and synchExpand
    * and synchCollapse keep.
    */
   public void synchSelect(int row)
   {
      tree1.setSelectionRow(row);
      tree2.setSelectionRow(row);
   }
   
   public void focus(String entity)
   {
      if (editor!=null) editor.focusEntityById(entity);
   }
   
   public void compare()
   {
      if (editor==null)
      {
         DialogUtils.showError("Unable to compare models: no current model.", this);
         return;
      }
      compare(editor.getCore());
   }
   
   /**
    * Loads the models named in the two fields, runs the diff and rebuilds both trees, with a wait
    * cursor shown while it runs.
    */
   public void compare(Core core)
   {
      Cursor cursor = getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
         String file1 = fileText1.getText();
         String file2 = fileText2.getText();
         boolean properties = propertiesCheck.isSelected();
         boolean tags = tagsCheck.isSelected();
         
         Core core1 = null;
         Core core2 = null;
         
         core.logInfo(this, "model compare: load model: " + file1);
         // A field equal to CURRENT_MODEL or made only of blanks uses the given core, so leaving
         // both fields blank compares the current model with itself.
         if (file1.equals(CURRENT_MODEL) || file1.trim().isEmpty())
         {
            core1 = core;
         }
         else
         {
            core1 = Core.load(file1);            
         }
         
         core.logInfo(this, "model compare: load model: " + file2);
         if (file2.equals(CURRENT_MODEL) || file2.trim().isEmpty())
         {
            core2 = core;
         }
         else
         {
            core2 = Core.load(file2);            
         }
         
         core.logInfo(this, "model compare: compute diff... ");

         // The two check boxes decide whether the diff includes properties and tags.
         List<CompareItem> list = CoreUtils.compare(core1, core2, properties, tags);
         root1.removeAllChildren();
         root2.removeAllChildren();
         // Each item adds one node to each root and each of its sub-items adds one child to each
         // of those nodes, so the trees keep an identical shape; for example, two items with three
         // and zero sub-items give rows 1 to 5 on both sides.
         for (CompareItem item : list)
         {
            CompareTreeNode node1 = createNode1(item);
            CompareTreeNode node2 = createNode2(item);
            for (CompareItem subitem : item.subItems)
            {
               CompareTreeNode subnode1 = createNode1(subitem);
               CompareTreeNode subnode2 = createNode2(subitem);
               node1.add(subnode1);
               node2.add(subnode2);
            }
            root1.add(node1);
            root2.add(node2);            
         }
         // Row 0 is the root, so this opens the first level of items in each tree.
         tree1.expandRow(0);        
         tree2.expandRow(0);     
         // The nodes were changed directly without notifying the tree models, so updateUI is what
         // makes each tree show the new children.
         tree1.updateUI();
         tree2.updateUI();
         
         
      }
      catch (Exception e)
      {
         // Any failure while loading or comparing is logged and shown as one error message, and
         // the trees keep whatever they held when it failed.
         core.logError(this, "model compare: unable to compare models: " + e.toString(), e);
         DialogUtils.showError("Unable to compare models. See log file for details.", this);
      }
      // The earlier cursor is restored on both the normal and the error path, since the catch
      // handles the exception before this line.
      setCursor(cursor);
   }
      
   // ADD is shown as added on the left and deleted on the right, DEL the other way round.
   public CompareTreeNode createNode1(CompareItem item)
   {
      if (item.type==CompareItem.ADD) return new CompareTreeNode(item.label1, addIcon);
      if (item.type==CompareItem.DEL) return new CompareTreeNode(item.label1, delIcon);
      return new CompareTreeNode(item.label1, modIcon);
   }
   
   /**
    * Counterpart of createNode1 for the right tree, using the item's second label.
    */
   public CompareTreeNode createNode2(CompareItem item)
   {
      if (item.type==CompareItem.ADD) return new CompareTreeNode(item.label2, delIcon);
      if (item.type==CompareItem.DEL) return new CompareTreeNode(item.label2, addIcon);
      return new CompareTreeNode(item.label2, modIcon);
   }
}
