package ilog.views.maps.datasource;

import ilog.views.IlvManager;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree model to manage the tree of {@link IlvMapDataSource} objects
 * attached to a manager.
 * <P>
 * This class extends <code>javax.swing.tree.DefaultTreeModel</code>. Each node
 * of the tree is an {@link IlvMapDataSourceNode}; the root node carries the
 * manager as its user object, the other nodes carry {@link IlvMapDataSource}
 * instances. Data sources inserted in the tree receive the manager of the model.
 */
public class IlvMapDataSourceModel extends DefaultTreeModel
        implements IlvPersistentObject {
    private IlvManager manager;
    private TreeModelListener treeListener;
    private static final String NODE_KEY = "node";


	/**
	 * Constructor for use with the persistency mechanism.
     * @param stream the stream to read the nodes from
     * @throws IlvReadFileException if a node cannot be read
     */
    public IlvMapDataSourceModel(IlvInputStream stream) throws IlvReadFileException {
    	super(null);
    	// Set the manager before the listener is registered and before any node is inserted, so
    	// each data source read below gets this manager.
    	setManager((IlvManager) stream.getGraphicBag());
    	registerListener();
    	IlvMapDataSourceNode node;
    	try {
    		// Reads node fields until none is left, and the missing field ends the loop. Nodes
    		// were written in preorder, so a parent is already in the tree when its children
    		// arrive. A node without a parent replaces the root that setManager made.
    		while (true) {
    			node = (IlvMapDataSourceNode) stream.readPersistentObject(NODE_KEY);
    			IlvMapDataSourceNode parent = node.getParentNode();
    			if (parent == null)
    				setRoot(node);
    			else
    				insertNodeInto(node, parent, parent.getChildCount());
    		}
    	} catch (IlvFieldNotFoundException e) {
    		// no more object
    	}
    }
    /**
     * Creates an empty model. The tree root is null.
     */
    public IlvMapDataSourceModel () {
    	super(null);
    	registerListener();
    }
    
    /**
     * Writes every node in preorder, root first, which the reading constructor depends on. Writes
     * nothing when the root is null.
     */
    public void write(IlvOutputStream stream) throws IOException {
    	Enumeration enumeration = getEnumeration();
    	while(enumeration.hasMoreElements()) {
    		stream.write(NODE_KEY, (IlvMapDataSourceNode) enumeration.nextElement());
    	}
	}
	/**
	 * The manager stays null until setManager is called, so data sources inserted before that get
	 * a null manager.
	 */
	public IlvMapDataSourceModel (TreeNode root) {
    	super(root);
    	registerListener();
    }
    private void registerListener() {
    	addTreeModelListener(getTreeListener());
    }
    TreeModelListener getTreeListener() {
		if(treeListener == null) {
			// gives the manager of this model to every inserted data source
			treeListener = new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {}
				// Only the directly inserted nodes are visited; data sources deeper in an inserted
				// subtree keep their manager. Every inserted node must be a
				// DefaultMutableTreeNode.
				public void treeNodesInserted(TreeModelEvent e) {
					Object[] objects = e.getChildren();
					for(int i = 0; i < objects.length; i++) {
						 DefaultMutableTreeNode node = (DefaultMutableTreeNode)objects[i];
						 Object o = node.getUserObject();
						 if(o instanceof IlvMapDataSource)
							 ((IlvMapDataSource)o).setManager(getManager());
					}
				}
				public void treeNodesRemoved(TreeModelEvent e) {}
				public void treeStructureChanged(TreeModelEvent e) {}
			};
		}
		return treeListener;
	}
    /**
     * Defines the manager of the graphical objects.
     * <P> The manager is stored as the user object of the root node; the root
     * node is created if the tree is empty.
     */
    public void setManager(IlvManager manager) {
		// Changing the manager does not reach data sources already in the tree; only later
		// insertions get the new one.
		IlvMapDataSourceNode root;
		root = (IlvMapDataSourceNode) getRoot();
		if(root == null)
			setRoot(new IlvMapDataSourceNode(manager));
		else
			root.setUserObject(manager);
		this.manager = manager;
	}
    /**
     * Returns the manager of the graphical objects.
     */
    public IlvManager getManager() {
    	return manager;
    }
    
    /**
     * Returns an enumeration that iterates over all nodes in the tree in
     * preorder. Each element of the enumeration is an
     * {@link IlvMapDataSourceNode}.
     */
    public Enumeration getEnumeration() {
    	IlvMapDataSourceNode root = (IlvMapDataSourceNode) getRoot();
    	if (root == null)
    		return DefaultMutableTreeNode.EMPTY_ENUMERATION;
    	return root.preorderEnumeration();
    }
	/**
	 * Removes children from the last index to the first so the remaining indices stay valid, with
	 * one removal event per node. A node without a parent, such as the root, is kept.
	 */
	void removeNodeRecursively(DefaultMutableTreeNode root) {
    	int childCount = root.getChildCount();
    	for(int i = childCount - 1; i >= 0 ; i--)
    		removeNodeRecursively((DefaultMutableTreeNode)root.getChildAt(i));
   		if(root.getParent() != null)
   			removeNodeFromParent(root);
   	}
	/**
	 * Removes all child {@link IlvMapDataSource}.
	 */
	public void clear() {
    	// The root and its manager stay; only its descendants are removed.
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
    	if (root != null)
    		removeNodeRecursively(root);
    }
    /**
     * Calls {@link IlvMapDataSource#start()} for all data sources in tree.
     */
    public void start() {
    	// Starts sources in preorder. A failing source is reported and the rest still start.
    	Enumeration enumeration = getEnumeration();
    	while(enumeration.hasMoreElements()) {
    		Object o = ((IlvMapDataSourceNode) enumeration.nextElement()).getUserObject();
    		if(o instanceof IlvMapDataSource) {
				IlvMapDataSource mapDataSource = (IlvMapDataSource)o;
				try {
					mapDataSource.start();
				}
				catch(Exception e) {
					e.printStackTrace();
				}		
    		}
    	}
    }
	/**
	 * Adds an {@link IlvMapDataSource} as a child of the root node.
	 */
	public void insert(IlvMapDataSource e) {
    	IlvMapDataSourceNode root;
    	root = (IlvMapDataSourceNode) getRoot();
    	// An empty tree first gets a root carrying the current manager. The new node registers
    	// itself with the source, and the insertion event then gives the source the manager.
    	if(root == null) {
    		root = new IlvMapDataSourceNode(manager);
    		setRoot(root);
    	}
    	
    	insertNodeInto(new IlvMapDataSourceNode(e), root, root.getChildCount());
    }
    /**
     * Removes the node of an {@link IlvMapDataSource} from its parent node.
     */
    public void remove(IlvMapDataSource e) {
    	if(e == null) return;
    	// The node's descendants are detached with it. Nothing happens for a source that has no
    	// node or no parent.
    	DefaultMutableTreeNode node = e.getNode();
    	if(node != null && node.getParent() != null)
    		removeNodeFromParent(node);
    	
    }
    /**
     * Gets the {@link IlvMapDataSource} with <code>name</code> in the tree.
     * @return null if no such {@link IlvMapDataSource}.
     */
    public IlvMapDataSource getDataSource(String name) {
    	// Returns the first match in preorder; the comparison is case-sensitive.
    	Enumeration enumeration = getEnumeration();
    	while(enumeration.hasMoreElements()) {
    		Object o = ((IlvMapDataSourceNode) enumeration.nextElement()).getUserObject();
    		if(o instanceof IlvMapDataSource) {
				IlvMapDataSource mapDataSource = (IlvMapDataSource)o;
				if(mapDataSource.getName().equals(name)) 
					return mapDataSource;
			}
    	}
    	return null;
	}
    /**
     * Returns a list of all the {@link IlvMapDataSource} objects in the tree.
     */
    public IlvMapDataSource[] getDataSources() {
    	// Keeps preorder order and skips nodes, such as the root, whose user object is not a data
    	// source. Returns an empty array when there is none.
    	ArrayList<IlvMapDataSource> result = new ArrayList<IlvMapDataSource>();
    	Enumeration enumeration = getEnumeration();
    	while(enumeration.hasMoreElements()) {
    		Object o = ((IlvMapDataSourceNode) enumeration.nextElement()).getUserObject();
    		if(o instanceof IlvMapDataSource)
    			result.add((IlvMapDataSource)o);
    	}
    		
    	return result.toArray(new IlvMapDataSource[0]);
    }
}
