package ilog.views.maps.datasource;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class represents a node of
 * {@link ilog.views.maps.datasource.IlvMapDataSourceModel}. It carries an instance of
 * {@link ilog.views.maps.datasource.IlvMapDataSource} as its user object, and it
 * extends <code>javax.swing.tree.DefaultMutableTreeNode</code>.
 * <p>
 * Two differences between an <code>IlvMapDataSourceNode</code> and a
 * <code>DefaultMutableTreeNode</code> are:
 * <ul>
 * <li>The parent node needs to be kept before it is set as parent (refer to
 * {@link #IlvMapDataSourceNode(IlvInputStream)} for more information).
 * Therefore, a specific method is provided for it:
 * {@link #setParentNode(IlvMapDataSourceNode)} and
 * {@link #getParentNode()}.</li>
 * <li>A utility method is provided to retrieve the user object directly as an
 * {@link ilog.views.maps.datasource.IlvMapDataSource}:
 * {@link #getDataSource()}.</li>
 * </ul>
 */
public class IlvMapDataSourceNode extends DefaultMutableTreeNode
		implements IlvPersistentObject {
	private static final String SOURCE_KEY = "source";
	private static final String PARENT_KEY = "parent";
	private IlvMapDataSourceNode parentNode;
	/**
	 * Constructor for use with the persistency mechanism.
	 */
	public IlvMapDataSourceNode(IlvInputStream stream) throws IlvReadFileException {
		// A node without a source field, such as the root, keeps a null user object. The back link
		// lets the model find this node from its source.
		try {
			IlvMapDataSource source = (IlvMapDataSource) stream.readPersistentObject(SOURCE_KEY);
			setUserObject(source);
			source.setNode(this);
		} catch (IlvFieldNotFoundException e) {
			//null can be a userObject
		}
		// The parent is kept in parentNode rather than set as the real parent.
		// DefaultMutableTreeNode.insert first removes the child from its current parent, which
		// throws if that parent does not list it as a child.
		try {
			setParentNode((IlvMapDataSourceNode) stream.readPersistentObject(PARENT_KEY));
		} catch (IlvFieldNotFoundException e) {
			// the root node has no parent
		}
	}	
	/**
	 * Creates a node of {@link IlvMapDataSourceModel}.
	 * <p>
	 * If the argument is an {@link IlvMapDataSource}, this node is registered
	 * as its node.
	 * 
	 * @see DefaultMutableTreeNode#DefaultMutableTreeNode(Object)
	 */
	public IlvMapDataSourceNode(Object userObject) {
		// Links the source back to this node; IlvMapDataSourceModel.remove relies on that link.
		super(userObject);
		if(userObject instanceof IlvMapDataSource)
			((IlvMapDataSource)userObject).setNode(this);
	}
	/**
	 * Returns the user object of this node.
	 * <P> If this node carries a user object that is not an
	 * {@link IlvMapDataSource}, this method returns null.
	 * 
	 * @see #getUserObject()
	 */
	public IlvMapDataSource getDataSource() {
		Object result = getUserObject();
		if(result instanceof IlvMapDataSource)
			return ((IlvMapDataSource)result);
		return null;
	}

	void setParentNode(IlvMapDataSourceNode value) {
		this.parentNode = value;
	}
	/**
	 * Returns the parent node read from the stream.
	 * <P> Intended to be used in the method {@link
	 * IlvMapDataSourceModel#IlvMapDataSourceModel(IlvInputStream)}.
	 */
	IlvMapDataSourceNode getParentNode() {
		return parentNode;
	}
	public void write(IlvOutputStream stream) throws IOException {
		// Only nodes carrying a data source write fields, so the root reads back with neither
		// source nor parent. The parent must be an IlvPersistentObject.
		Object o = getUserObject();
		if(o instanceof IlvMapDataSource) {
			stream.write(SOURCE_KEY, (IlvMapDataSource) o);
			stream.write(PARENT_KEY, (IlvPersistentObject) getParent());
		}
	}
}
