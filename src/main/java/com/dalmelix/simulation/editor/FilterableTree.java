/*
 * Shows a JTree that can be narrowed to nodes whose names match a case-insensitive regular
 * expression. setNodeFilter walks every node and fills filteredNodes with matches, their ancestors
 * and the leaves under matching inner nodes, expanding the paths that lead to them. While the tree
 * reports an active filter, the nested Node answers child counts, indices and child lookups over
 * its visible children only. Expansions made during filtering are recorded through the tree's own
 * expansion listener and collapsed before the next filter is applied.
 */
package com.dalmelix.simulation.editor;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FilterableTree extends JTree implements TreeExpansionListener
  {
  private static final long serialVersionUID = 1L;

	/**
	 * Nodes that stay visible under the current filter; null means no filter, so isFiltered
	 * accepts every node.
	 */
	protected Set<TreeNode>					filteredNodes;
  
  protected String								nodeFilter;
  
  protected boolean								filterSuspended;
  
  /**
   * Paths expanded while a filter was being applied, newest first, so they can be collapsed before
   * the next filter runs.
   */
  protected final LinkedList<TreePath>	autoExpanded=new LinkedList<TreePath>();
  
  protected boolean								applyingFilter;
  
  public FilterableTree(Node root)
  	{
    // false makes the tree decide leaves by isLeaf rather than getAllowsChildren, so Node's own
    // leaf flag decides which nodes show as leaves.
    super(root,false);
    addTreeExpansionListener(this);
    }
  
  public void setNodeFilter(String p_filter)
    { 
  	nodeFilter=p_filter;
  	// These collapses run while applyingFilter is still false, so they are not recorded again.
  	autoExpanded.forEach(path->collapsePath(path));
  	autoExpanded.clear();
  	applyingFilter=true;
  	try
  		{
	    if(nodeFilter==null || nodeFilter.trim().length()==0)
	    	filteredNodes=null;
	    else
		    {
		    try
			    {
			    filteredNodes=new HashSet<TreeNode>();
			    // The prefix makes the match case-insensitive and find accepts a match anywhere in
			    // the name, so the filter "con" keeps "Conveyor".
			    Pattern pattern=Pattern.compile("(?i)"+nodeFilter);
			    Set<TreeNode> categoriesOfNodes=new HashSet<TreeNode>();
			    Set<String> categoriesMatching=new HashSet<String>();
			    DefaultMutableTreeNode root=(DefaultMutableTreeNode)getModel().getRoot();
			    Enumeration<TreeNode> e=root.preorderEnumeration();
			    while(e.hasMoreElements())
				    {
				    DefaultMutableTreeNode node=(DefaultMutableTreeNode)e.nextElement();
				    // Linking each Node to this tree lets its overridden child methods consult
				    // hasFilter; nodes gain the link only once a non-blank filter is applied.
				    if(node instanceof Node)
				    	 ((Node)node).setTree(this);
				    if(node.isRoot())
				    	continue;
				    DefaultMutableTreeNode parent=(DefaultMutableTreeNode)node.getParent();
				    String name=node.getUserObject().toString();
				    boolean matches=pattern.matcher(name).find();
				    if(matches)
					    {
					    filteredNodes.add(node);
					    // A matching leaf adds only itself, while a matching inner node also
					    // records its name so that leaves directly below it are kept even when
					    // they do not match.
					    if(node.isLeaf())
					    	categoriesOfNodes.add(parent);
					    else
					    	categoriesMatching.add(name);
					    expand(parent);
					    }
				    else if(node.isLeaf())
				    	{
				    	// Preorder visits a parent before its children, so the parent's name is
				    	// already recorded; with filter "belt" the category "Belts" matches and
				    	// its leaf "Motor" is kept.
				    	String category=parent.getUserObject().toString();
				    	if(categoriesMatching.contains(category))
				    		{
								filteredNodes.add(node);
								expand(parent);
				    		}
				    	}
				    }
			    }
		    catch(PatternSyntaxException pse)
			    {
			    // An invalid expression removes the filter, so every node stays visible.
			    filteredNodes=null;
			    }
		    }
  		}
  	finally 
	  	{
	  	// Reset even when compiling or walking fails, so later expansions are not taken for filter
	  	// ones; updateUI then rebuilds the UI delegate so it re-reads the filtered child counts.
	  	applyingFilter=false;
	  	updateUI();
	  	}
    }
  
	@Override
	public void treeCollapsed(TreeExpansionEvent event)
		{}

	@Override
	public void treeExpanded(TreeExpansionEvent event)
		{
		// Only expansions triggered inside setNodeFilter are remembered, so nodes the user expands
		// stay open on the next filter change.
		if(applyingFilter)
			autoExpanded.addFirst(event.getPath());
		}
	
  private void expand(DefaultMutableTreeNode node)
  	{
  	// Adds the node and every ancestor below the root to the visible set; the recursion reaches
  	// the parent before expandPath runs, so expansion proceeds from the top down.
  	if(!node.isRoot())
	    {
	    filteredNodes.add(node);
	    TreePath path=new TreePath(node.getPath());
	    expand((DefaultMutableTreeNode)node.getParent());
	    expandPath(path);
	    }
  	}

  @Override
  public DefaultTreeModel getModel()
  	{
  	return (DefaultTreeModel)super.getModel();
  	}
	
	public void suspendFilter(boolean p_suspend)
		{
		filterSuspended=p_suspend;
		// Lifting the suspension reapplies the stored filter, so nodes added in the meantime are
		// matched too; while suspended, hasFilter is false and nodes list all their children.
		if(!filterSuspended)
			setNodeFilter(nodeFilter);
		}
		
  public boolean hasFilter()
  	{
		return !filterSuspended && filteredNodes!=null;
  	}

	public boolean isFiltered(TreeNode p_node)
		{
		return filteredNodes==null || filteredNodes.contains(p_node);
		}

	/**
   * Innerklasse zur Darstellung der Knotenobjekte im Baum
   */
  public static class Node extends DefaultMutableTreeNode
    {
    private static final long serialVersionUID = 1L;

    private FilterableTree		tree;

    private boolean						leaf;
    
    public Node(String p_name,boolean p_leaf)
      {
      super(p_name,true);
      leaf=p_leaf;
      }
    
    private boolean hasFilter()
    	{
	    return tree!=null && tree.hasFilter();
    	}
    
    private boolean isVisible(Object p_object)
    	{
    	if(p_object instanceof Node)
    		return ((Node)p_object).isVisible();
    	else
    		return true;
    	}
    
    /*
     * (non-Javadoc)
     * @see javax.swing.tree.DefaultMutableTreeNode#getIndex(javax.swing.tree.TreeNode)
     */
    @Override
    public int getIndex(TreeNode aChild) 
    	{
      // Counts only visible children, so with children A (hidden), B and C, C gets index 1; a
      // hidden or foreign child gives -1.
      if(!hasFilter()) 
      	return super.getIndex(aChild);
      else
      	{
	      if(aChild==null)
					throw(new IllegalArgumentException("argument is null"));
	    	if(!isNodeChild(aChild))
	    		return -1;
	    	int visibleIndex=-1;
	      Enumeration<?> e=children.elements();
	      while(e.hasMoreElements())
	        {
	        Object child=e.nextElement();
	        if(isVisible(child))
		        {
		        visibleIndex++;
		        if(aChild.equals(child))
		          return visibleIndex;
		        }
	        }
	      return -1;
      	}
    	}
    
    /*
     * (non-Javadoc)
     * @see javax.swing.tree.DefaultMutableTreeNode#getChildAt(int)
     */
    @Override
    public TreeNode getChildAt(int index)
    	{
    	// Maps a visible index to a real position: with A hidden and B and C visible, index 1
    	// walks past A and B and returns C at real position 2.
    	if(!hasFilter())
    		return super.getChildAt(index);
    	else
	    	{
	      if(children==null)
	    		throw(new ArrayIndexOutOfBoundsException("node has no children"));
	    	int realIndex=-1;
	    	int visibleIndex=-1; 
	    	Enumeration<?> e=children.elements();
	      while(e.hasMoreElements()) 
			    {
			    if(isVisible(e.nextElement()))
			       visibleIndex++;
	      	realIndex++;
	        if(visibleIndex==index) 
	          return children.elementAt(realIndex);
			    }
	      throw new ArrayIndexOutOfBoundsException("index unmatched");
	    	}
    	}
    
    /*
     * (non-Javadoc)
     * @see javax.swing.tree.DefaultMutableTreeNode#getChildCount()
     */
    @Override
    public int getChildCount()
    	{
    	if(!hasFilter())
    		return super.getChildCount();
    	else
	    	{
	      if(children==null) 
          return 0;
      int count=0;
      Enumeration<?> e=children.elements();
      while(e.hasMoreElements())
        if(isVisible(e.nextElement()))
          count++;
      return count;
	    	}
  		}
    
    /**
     * @return visible
     */
    public boolean isVisible()
    	{
    	// A node not yet linked to a tree is always visible.
    	return tree==null || tree.isFiltered(this);
    	}
    
    /*
     * (non-Javadoc)
     * @see javax.swing.tree.DefaultMutableTreeNode#isLeaf()
     */
    @Override
    public boolean isLeaf()
      { return leaf; }
    
    /**
     * @param p_leaf leaf
     */
    public void setLeaf(boolean p_leaf)
      { leaf=p_leaf; }
    
    /**
     * @param p_tree the tree to set
     */
    public void setTree(FilterableTree p_tree)
    	{
      tree=p_tree;
    	}
    
    /**
     * @return tree
     */
    public FilterableTree getTree()
    	{ return tree; }
    
    public String getName()
      { return (String)getUserObject(); }

    }
  
  }
