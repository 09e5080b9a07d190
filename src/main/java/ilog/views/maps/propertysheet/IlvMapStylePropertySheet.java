package ilog.views.maps.propertysheet;

import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.graphic.IlvInheritable;
import ilog.views.maps.graphic.style.IlvMapCompositeStyle;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.IlvPropertyDescriptorManager;
import ilog.views.maps.label.IlvMapLabelStyle;
import ilog.views.util.IlvImageUtil;
import ilog.views.util.beans.editor.IlvInternationalizedPropertyEditor;
import ilog.views.util.psheet.BeanPropertyDescriptor;
import ilog.views.util.psheet.CustomPropertyEditor;
import ilog.views.util.psheet.IlvPropertyChangeEvent;
import ilog.views.util.psheet.IlvPropertyDescriptor;
import ilog.views.util.psheet.IlvPropertySheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Property sheet for map styles. It includes additional features such as ignored
 * properties and inheritance.
 * 
 * <p>
 * You can use method {@link #setPropertyDescriptorProvider(ilog.views.maps.propertysheet.IlvMapStylePropertySheet.PropertyProvider)}
 * to display additional properties in this property sheet.
 * </p>
 * <p>
 * The method {@link #setTargetPropertyChangeListener(PropertyChangeListener)} allows to set the
 * listener that is called when the properties displayed in this property sheet are changed. The
 * listener is called with a <code>PropertyChangeEvent</code> object. To know which property has
 * changed, invoke method <code>getPropertyName</code> of this property sheet, rather than the
 * one of the event.
 * </p>
 */
public class IlvMapStylePropertySheet extends IlvCompactPropertySheet {
	
	private static final long serialVersionUID = -2309168970709949378L;
	private PropertyProvider propertyDescriptorProvider;
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	private Color highlightColor = new Color(139, 231, 234);

	private boolean sort = true;

	private static HashMap ignoredProperties = new HashMap();
	private static final String STATUS_ICON_COLUMN = "StatusIconColumn";

	private static final int TRIANGLE_UP_TRACKER_ID = 0;
	private static final int TRIANGLE_RIGHT_TRACKER_ID = 1;  

	private boolean inheritEnabled;
	ArrayList inheritedListeners;

	private EditingFocusListener editingFocusListener = new EditingFocusListener();

	private ArrayList filteredOutNames;
	
	/**
	 * Constructor.
	 * @param bean The bean to display
	 */ 
	public IlvMapStylePropertySheet(Object bean) {
		super(bean);
		// Custom renderer and editor for the value column
		JTable table = getTable();

		table.getColumn(getResourceBundle().getString("value")).setCellRenderer(new PropertyCellRenderer(this));

		table.getColumn(getResourceBundle().getString("value")).setCellEditor(
				new StylePropertyCellEditor(this, table.getColumn(getResourceBundle()
						.getString("value")).getCellEditor()));

		setAutoSort(false);
		
		TableColumnModel tcm = getTable().getColumnModel();
		// Model index 1, preferred width 15. getIdentifier is overridden so that
		// getColumn(STATUS_ICON_COLUMN) can find this column, since no header value is given.
		TableColumn statusColumn = new TableColumn(1, 15, new StatusCellRenderer(), new StatusButtonCellEditor())
		{

			/**
			 * @see javax.swing.table.TableColumn#getIdentifier()
			 */
			public Object getIdentifier() {
				return IlvMapStylePropertySheet.STATUS_ICON_COLUMN;
			}

		};
		tcm.addColumn(statusColumn);
		// The new column is appended last, then moved to view position 0. From here on the status
		// button sits in view column 0, and getEditorColumn and the repaint in InheritanceButton
		// address view column 2.
		tcm.moveColumn(tcm.getColumnCount() -1, 0);

		getTable().getColumnModel().getColumn(0).setMaxWidth(15);
		// Looks the column up by the identifier returned by the overridden getIdentifier.
		getTable().getColumn(STATUS_ICON_COLUMN).setCellEditor(statusColumn.getCellEditor());

		addTargetPropertyChangeListener(new PropertyChangeListener () {			

			public void propertyChange(PropertyChangeEvent event) {				
				JTable table = getTable();

				// Changes made while the table is hidden are neither repainted nor passed to
				// IlvPropertyDescriptorManager.
				if(table.isShowing() == false){
					return;
				}

				// Uses the sheet's own name lookup, so an IlvPropertyChangeEvent is matched by its
				// property key, not its event name.
				String propertyName = getPropertyName(event);
				IlvPropertyDescriptor[] propertyDescriptors = getPropertyDescriptors();
				if (propertyDescriptors != null) {
					// Table rows follow the order of getPropertyDescriptors(), so index i is also
					// the row index.
					for (int i = 0; i < propertyDescriptors.length; i++) {
						IlvPropertyDescriptor p = propertyDescriptors[i];
						if ((p != null) && (propertyName.equals(p.getName()))) {
							// Repaint only the cell where the change happened
							Rectangle r = table.getCellRect(i, 0, true);
							table.repaint(r);
							break;
						}
					}
				}
				// The manager is told after the repaint, with the same name resolution and the
				// value read back from the editor.
				IlvPropertyDescriptorManager.notify(IlvMapStylePropertySheet.this, getPropertyName(event), getNewPropertyValue(event));
			}
		});
	}

	/**
	 * Returns the property descriptors provider.
	 * @return The property descriptors provider.
	 */
	public PropertyProvider getPropertyDescriptorProvider() {
		return this.propertyDescriptorProvider;
	}

	private boolean hasEditingFocusListener(Component component) {
		FocusListener[] focusListeners = component.getFocusListeners();
		for (int i = 0; i < focusListeners.length; i++) {
			if (focusListeners[i] == editingFocusListener) return true;
		}
		return false;
	}

	private void removeEditingFocusListener(Component component) {
		component.removeFocusListener(editingFocusListener);
	}

	/*
	 * @see ilog.views.util.psheet.IlvPropertySheet#createTable(javax.swing.table.TableModel)
	 */
	protected JTable createTable(TableModel model) {
		return new JTable(model) {
			// Editor components can be handed out again for later edits, so the listener is added
			// only if not already there. Only text fields get it.
			public Component prepareEditor(TableCellEditor editor, int row, int column) {
				Component component = super.prepareEditor(editor, row, column);
				if (component instanceof JTextField) {
					if (!hasEditingFocusListener(component))
						component.addFocusListener(editingFocusListener);
				}
				return component;
			}

			// The listener is detached before super.removeEditor, so focus lost while the
			// component is being taken out does not reach it.
			public void removeEditor() {
				Component comp = getEditorComponent();
				if (comp instanceof JTextField) {
					removeEditingFocusListener(comp);
				}
				super.removeEditor();
			}
		};
	}

	private ArrayList getFilteredOutNames() {
		if (filteredOutNames == null) filteredOutNames = new ArrayList();
		return filteredOutNames;
	}

	protected boolean isFilteredOut(String propertyName) {
		return getFilteredOutNames().contains(propertyName);
	}

	/**
	 * The three names are filtered only for a composite style with at least one child in which
	 * every child is a label style. For [label, label] they are hidden. For [label, other], an
	 * empty composite, or any non-composite target, nothing is hidden.
	 */
	private void updateFilteredOutNames(Object style) {
		boolean filterLabelStyles = true;
		if (style instanceof IlvMapCompositeStyle) {
			IlvMapStyle[] childs = ((IlvMapCompositeStyle) style).getChildren();
			if (childs != null && childs.length > 0) {
				for (int i = 0; i < childs.length; i++)
					if (!(IlvMapLabelStyle.class.isAssignableFrom(childs[i]
							.getClass()))) {
						filterLabelStyles = false;
						break;
					}
			} else
				filterLabelStyles = false;
		} else
			filterLabelStyles = false;
		// Cleared on every call, so a filter set up for the previous target never carries over.
		getFilteredOutNames().clear();
		if (filterLabelStyles) {
			getFilteredOutNames().add(
					"visibleInOverview");
			getFilteredOutNames().add(
					"visibleIn3DView");
			getFilteredOutNames().add(
					"labelAttribute");
		}
	}

	/*
	 * @see ilog.views.util.psheet.IlvPropertySheet#setTarget(java.lang.Object)
	 */
	public void setTarget(Object newOb) {
		JTable table = getTable();
		// Any edit in progress is committed to the old target before the target changes.
		if (table != null) {
			TableCellEditor editor = table.getCellEditor();
			if (editor != null) {
				editor.stopCellEditing();
			}
		}
		// A target that is not a provider resets the provider to null, so extra rows from an
		// earlier target's provider disappear.
		if (newOb instanceof PropertyProvider) {
			setPropertyDescriptorProvider((PropertyProvider)newOb);
		}
		else
			setPropertyDescriptorProvider(null);
		// Provider and filter list are updated before super.setTarget, so the descriptors built
		// for the new target already see them.
		updateFilteredOutNames(newOb);
		super.setTarget(newOb);
		if (newOb != null) {
			try {
				// Every introspected property name is passed to the manager. If introspection
				// throws, the trace is printed and the remaining names are not notified.
				BeanInfo beanInfo = Introspector.getBeanInfo(newOb.getClass());
				PropertyDescriptor[] propertyDescriptors = beanInfo
						.getPropertyDescriptors();
				for (int i = 0; i < propertyDescriptors.length; i++) {
					IlvPropertyDescriptorManager.notify(this, propertyDescriptors[i].getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the property descriptors provider for the property sheet.
	 * @param p The descriptor provider
	 */
	public void setPropertyDescriptorProvider(PropertyProvider p) {
		propertyDescriptorProvider = p;
	}

	/**
	 * Returns the preview component for the style edited in this property sheet.
	 * @return The preview component.
	 */
	public Component getPreviewComponent(){
		return null;
	}

	/**
	 * Adds a property change listener to this property sheet.
	 * @param l The listener to be added.
	 */
	public void addLitteralPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	/**
	 * Removes a property change listener.
	 * @param l The listener to be removed.
	 */
	public void removeLitteralPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	/*
	 * @see ilog.views.util.psheet.IlvPropertySheet#getPropertyDescriptors(java.lang.Object)
	 */
	protected IlvPropertyDescriptor[] getPropertyDescriptors(Object bean) {
		IlvPropertyDescriptor[] propertyDescriptors = mergePropertyDescriptors(bean);
		setPropertyDescriptorDisplayNameFromResources(bean, propertyDescriptors);
		return propertyDescriptors;		
	}

	/**
	 * Specifies whether the properties listed in this property sheet should be alphabetically sorted or not.
	 * @param b Boolean value.
	 */
	public void setSort(boolean b) {
		sort = b;
	}

	/**
	 * Returns if the properties are sorted by name or not.
	 * @return If the properties are sorted by name or not.
	 */
	public boolean isSort() {
		return sort;
	}

	/**
	 * Returns the original list of property descriptors from the class of the target.
	 * @param target The edited object.
	 * @return An array of property descriptors.
	 */
	public IlvPropertyDescriptor[] getOriginalPropertyDescriptors(Object target) {
		return super.getPropertyDescriptors(target);
	}

	/**
	 * Rows are deduplicated by name, and the first descriptor with a name wins. Original
	 * descriptors come before provider extras. For example, originals [a, b, a] and extras [b, c]
	 * give [a, b, c]. The provider receives the raw original array, duplicates included. A null
	 * result from it adds nothing.
	 */
	private IlvPropertyDescriptor[] mergePropertyDescriptors(Object target) {
		ArrayList finalDescriptors = new ArrayList();

		IlvPropertyDescriptor[] descriptors = getOriginalPropertyDescriptors(target);
		for (int i = 0; i < descriptors.length; i++) {
			IlvPropertyDescriptor p = descriptors[i];

			boolean found = false;
			for (int j = 0; j < finalDescriptors.size(); j++) {
				if (((IlvPropertyDescriptor) finalDescriptors.get(j)).getName()
						.equals(p.getName())) {
					found = true;
					break;
				}
			}

			if (!found) {
				finalDescriptors.add(p);
			}
		}
		if (propertyDescriptorProvider != null) {
			descriptors = propertyDescriptorProvider.getAdditionalDescriptors(target, descriptors);
			if (descriptors != null) {
				for (int i = 0; i < descriptors.length; i++) {
					IlvPropertyDescriptor p = descriptors[i];

					boolean found = false;
					for (int j = 0; j < finalDescriptors.size(); j++) {
						if (((IlvPropertyDescriptor) finalDescriptors.get(j))
								.getName().equals(p.getName())) {
							found = true;
							break;
						}
					}

					if (!found) {
						finalDescriptors.add(p);
					}
				}
			}
		}

		return (IlvPropertyDescriptor[]) finalDescriptors
				.toArray(new IlvPropertyDescriptor[0]);
	}

	/**
	 * Adds a property to the list of properties that will be excluded from display.
	 * @param class_ The class for which the property is not displayed.
	 * @param propertyId The name of the property
	 */
	public static void setIgnoredProperty(Class class_, String propertyId) {
		// The map is static, so an ignored property applies to every sheet instance. Adding the
		// same name twice for a class has no further effect.
		ArrayList list = (ArrayList) ignoredProperties.get(class_);
		if (list == null) {
			list = new ArrayList();
			list.add(propertyId);
			ignoredProperties.put(class_, list);
		} else if (!list.contains(propertyId)) {
			list.add(propertyId);
		}

	}

	/**
	 * Queries if a property is excluded from display in the property sheet.
	 * @param clazz The class for which the property is not displayed.
	 * @param propertyId The name of the property
	 * @return <code>true</code> if the property is excluded from display,
	 * <code>false</code> otherwise.
	 */
	protected boolean isIgnoredProperty(Class clazz, String propertyId) {
		// Walks up the superclass chain, stopping before Object. A property ignored for a class is
		// therefore also ignored for all its subclasses.
		while (clazz != Object.class) {
			ArrayList list = (ArrayList) ignoredProperties.get(clazz);
			if (list != null && list.contains(propertyId)) {
				return true;
			}
			clazz = clazz.getSuperclass();
		}

		return false;
	}

	/**
	 * Adds a listener for changes of the target's properties.
	 * @param l The listener.
	 */
	public final void setTargetPropertyChangeListener(
			PropertyChangeListener l) {
		addTargetPropertyChangeListener(l);
	}

	/**
	 * Return the name of the property which  has changed.
	 * @param event The property change event.
	 * @return The name of the property.
	 */
	public String getPropertyName(PropertyChangeEvent event) {
		if (event instanceof IlvPropertyChangeEvent) {
			return ((IlvPropertyChangeEvent) event).getPropertyKey();							
		} else {
			return event.getPropertyName();
		}
	}	

	/**
	 * Returns the value of the property which has changed.
	 * @param event The property change event.
	 * @return The new property value.
	 */
	public Object getNewPropertyValue(PropertyChangeEvent event) {
		// For an IlvPropertyChangeEvent the source is expected to be one of this sheet's editors.
		// The editor's text is returned (localized when the editor supports it), falling back to
		// getValue when the text is null. If no editor of this sheet is the source, a
		// RuntimeException is thrown.
		if (event instanceof IlvPropertyChangeEvent) {
			PropertyEditor[] editors = getEditors();
			for (int i = 0; i < editors.length; i++) {
				PropertyEditor editor = editors[i];
				if (editor == event.getSource()) {
					String text = null;
					try {
						text = getEditorText(editor);
					} catch(IllegalArgumentException e) {}
					return text != null ? text : editor.getValue();
				}
			}
			String prop = event.getPropertyName(); 
			throw new RuntimeException("property " + prop + " not found in property sheet");      
		} else {
			return event.getNewValue();
		}
	}

	void fireInheritEvent(InheritEvent evt) {
		for (int i = 0; i < inheritedListeners.size(); i++) {
			((InheritListener) inheritedListeners.get(i)).inherit(evt);
		}
	}

	/**
	 * Adds an inheritance listener.
	 * @param l The listener.
	 */
	public void addInheritedListener(InheritListener l) {
		if (inheritedListeners == null) inheritedListeners = new ArrayList();
		inheritedListeners.add(l);
	}

	/**
	 * Removes an inheritance listener.
	 * @param l The listener.
	 */
	public void removeInheritedListener(InheritListener l) {
		if (inheritedListeners == null) return;
		inheritedListeners.remove(l);
	}

	InheritanceButton createInheritanceButton(String propertyName) {
		return new InheritanceButton();
	}

	/**
	 * A single button is shared by all rows, as is usual for renderers. Each call renames it, so
	 * propertyName always refers to the row rendered or edited last.
	 */
	InheritanceButton getInheritanceButton(String propertyName) {
		if (inheritanceButton == null) {
			inheritanceButton = createInheritanceButton(propertyName);		  
		}
		inheritanceButton.setPropertyName(propertyName);
		return inheritanceButton;		
	}

	private boolean isHighlighted(AbstractButton abstractButton) {
		return false;
	}

	boolean isInherited(String propertyName) {
		IlvInheritable style = (IlvInheritable)getTarget();
		if (style == null) return false;
		return style.isInherited(propertyName);
	}

	void setInherited(String propertyName, boolean b) {
		IlvInheritable style = (IlvInheritable)getTarget();
		if (style == null) return;
		style.setInherited(propertyName, b);
	}

	/**
	 * When inheritance is disabled, colors and selection are left unchanged. The button is only
	 * disabled, which switches it to the empty icons.
	 */
	InheritanceButton prepareInheritanceButton(JTable table, String propertyName, boolean selected) {
		InheritanceButton button = getInheritanceButton(propertyName);
		if (button == null) {
			button = createInheritanceButton(propertyName);
		}		  
		if (button == null) throw new RuntimeException("null declaration status button");			
		if (isInheritEnabled()) {
			if (selected) {
				button.setForeground(table.getSelectionForeground());
				button.setBackground(isHighlighted(button) ? highlightColor : table.getSelectionBackground());
			} 
			else {
				button.setForeground(table.getForeground());
				button.setBackground(isHighlighted(button) ? highlightColor : table.getBackground());
			}
			button.setSelected(isInherited(propertyName));			
		} 
		button.setEnabled(isInheritEnabled());
		return button;
	}

	/**
	 * Enables/disables the inheritance feature.
	 * @param b The inheritance feature status: <code>true / false</code>.
	 */
	public void setInheritEnabled(boolean b) {
		inheritEnabled = b;     
	}

	/**
	 * Queries the status of the inheritance feature (on/off).
	 * @return The inheritance feature status: <code>true / false</code>.
	 */
	public boolean isInheritEnabled() {
		return inheritEnabled;
	}

	/**
	 * Sets the display name of the properties.
	 * @param bean The edited object.
	 * @param descriptors The IlvPropertyDescriptor table.
	 */
	protected void setPropertyDescriptorDisplayNameFromResources(Object bean, IlvPropertyDescriptor[] descriptors) {
		if (bean == null) return;
		for (int i = 0; i < descriptors.length; i++) {
			IlvPropertyDescriptor pd = descriptors[i];
			Object beanObject = bean;
			if (pd instanceof IlvRetargetedPropertyDescriptor) {
				IlvRetargetedPropertyDescriptor propertyDescriptor = (IlvRetargetedPropertyDescriptor) pd;
				pd = propertyDescriptor.getOriginalDescriptor();
				beanObject = propertyDescriptor.getRealTarget(bean);  
			}
			if (pd instanceof BeanPropertyDescriptor) {
				BeanPropertyDescriptor beanProperty = (BeanPropertyDescriptor) pd;
				String displayName = getLocalizedDisplayName(beanObject, beanProperty);   
				beanProperty.getPropertyDescriptor().setDisplayName(displayName);
			}			
		}
	}

	/**
	 * Retrieves the localized name of a property.
	 * @param bean The edited object.
	 * @param beanDescriptor The property descriptor.
	 * @return The localized name.
	 */
	static String getLocalizedDisplayName(Object bean, BeanPropertyDescriptor beanDescriptor) {
		String key = null;
		// The key is the simple class name, a dot, and the property name, tried from the bean's
		// class up through every superclass. For a bean of class x.FooStyle and property "color",
		// "FooStyle.color" is tried first. If no class yields a translation, the last key tried,
		// "Object.color", is returned.
		for (Class c = bean.getClass(); c != null; c = c.getSuperclass()) {
			String className = c.getName();
			int lastDot = className.lastIndexOf('.');
			if (lastDot != -1) className = className.substring(lastDot +1);
			key = className + '.' + beanDescriptor.getName();
			String localizedMsg = IlvMapUtil.getString(c, key);
			// A result equal to the key means no translation was found for that class.
			if (!key.equals(localizedMsg)) return localizedMsg;
		}
		return key;
	}

	/*
	 * @see ilog.views.util.psheet.IlvPropertySheet#getPropertyEditor(java.lang.Object, ilog.views.util.psheet.IlvPropertyDescriptor, java.lang.Object)
	 */
	protected PropertyEditor getPropertyEditor(Object bean, IlvPropertyDescriptor descriptor, Object propertyValue) {
		PropertyEditor editor = super.getPropertyEditor(bean, descriptor, propertyValue);

		if (editor != null) {
			Class editorClass = editor.getClass();
			try {
				// Editors that declare a public setTarget(Object) receive the bean. Editors
				// without one, and any reflection failure, are silently ignored.
				editorClass.getMethod("setTarget", Object.class).invoke(editor, bean);
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {	
			} catch (IllegalAccessException e) {				
			} catch (InvocationTargetException e) {				
			}
		}

		return editor;
	}

	/*
	 * @see ilog.views.util.psheet.IlvPropertySheet#getEditorColumn()
	 */
	protected int getEditorColumn() {
		// The value column is view index 2 once the status column has been inserted at position 0.
		return 2;
	}

	static String getEditorText(PropertyEditor editor) {
		try {
			// Returns null whenever the editor throws while producing its text.
			return editor instanceof IlvInternationalizedPropertyEditor ? 
					((IlvInternationalizedPropertyEditor)editor).getAsLocalizedText():
						editor.getAsText();        
		} catch (Exception e) {        
		}
		return null;
	}

	static {
		// Blocks class initialization until both images are loaded, so the icons can report real
		// sizes. On an I/O error or interrupt the trace is printed and loading goes on.
		MediaTracker tracker = new MediaTracker(new Component() {});
		try {
			triangleUpImage = IlvImageUtil.getImageFromFile(IlvMapStylePropertySheet.class, "/images/triangleup.png");
			triangleRightImage= IlvImageUtil.getImageFromFile(IlvMapStylePropertySheet.class, "/images/triangleright.png");
			tracker.addImage(IlvMapStylePropertySheet.triangleUpImage, TRIANGLE_UP_TRACKER_ID);
			tracker.addImage(IlvMapStylePropertySheet.triangleRightImage, TRIANGLE_RIGHT_TRACKER_ID);
			tracker.waitForID(TRIANGLE_UP_TRACKER_ID);
			tracker.waitForID(TRIANGLE_RIGHT_TRACKER_ID);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		triangleUpIcon = new Icon()
		{
			Component observer = new Component() {};
			public int getIconHeight()
			{
				return triangleUpImage.getHeight(observer);
			}

			public int getIconWidth()
			{
				return triangleUpImage.getWidth(observer);
			}

			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				g.drawImage(triangleUpImage, x, y, c);
			}

		};

		triangleRightIcon = new Icon()
		{

			Component observer = new Component() {};
			public int getIconHeight()
			{
				return triangleRightImage.getHeight(observer);
			}

			public int getIconWidth()
			{
				return triangleRightImage.getWidth(observer);
			}

			public void paintIcon(Component c, Graphics g, int x, int y)
			{

				g.drawImage(triangleRightImage, x, y, c);
			}

		};
		// The empty icon takes its size from the right triangle image, so a disabled button keeps
		// the same footprint as an enabled one.
		emptyIcon= new Icon()
		{

			Component observer = new Component() {};
			public int getIconHeight()
			{
				return triangleRightImage.getHeight(observer);
			}

			public int getIconWidth()
			{
				return triangleRightImage.getWidth(observer);
			}

			public void paintIcon(Component c, Graphics g, int x, int y)
			{
			}

		};
	}

	static Icon emptyIcon;
	static Icon triangleUpIcon;
	static Icon triangleRightIcon;
	static Image triangleUpImage;
	static Image triangleRightImage;
	InheritanceButton inheritanceButton;

	/**
	 * Commits the current edit when a text field editor loses focus, rather than discarding it.
	 */
	class EditingFocusListener implements FocusListener {
		/*
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
		}

		/*
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			if (getTable() != null) {
				if (getTable().getCellEditor() != null) {
					getTable().getCellEditor().stopCellEditing();					
				}
			}
		}

	}  

	/**
	 * Wraps a descriptor so that every metadata call is delegated unchanged, while get and set act
	 * on getRealTarget(bean) instead of the bean that was shown.
	 */
	public abstract static class IlvRetargetedPropertyDescriptor implements
	IlvPropertyDescriptor {
		private IlvPropertyDescriptor descriptor;

		public IlvRetargetedPropertyDescriptor(IlvPropertyDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#isPublic()
		 */
		public boolean isPublic() {
			return descriptor.isPublic();
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#getName()
		 */
		public String getName() {
			return descriptor.getName();
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#getDisplayName()
		 */
		public String getDisplayName() {
			return descriptor.getDisplayName();
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#getShortDescription()
		 */
		public String getShortDescription() {
			return descriptor.getShortDescription();
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#getPropertyType()
		 */
		public Class getPropertyType() {
			return descriptor.getPropertyType();
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#getPropertyEditorClass()
		 */
		public Class getPropertyEditorClass() {
			return descriptor.getPropertyEditorClass();
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#setPropertyEditorClass(java.lang.Class)
		 */
		public void setPropertyEditorClass(Class c) {
			descriptor.setPropertyEditorClass(c);
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#getGetDocumentation()
		 */
		public String getGetDocumentation() {
			return descriptor.getGetDocumentation();
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#getSetDocumentation()
		 */
		public String getSetDocumentation() {
			return descriptor.getSetDocumentation();
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#get(java.lang.Object)
		 */
		public Object get(Object bean) throws Exception {
			return descriptor.get(getRealTarget(bean));
		}

		/*
		 * @see ilog.views.util.psheet.IlvPropertyDescriptor#set(java.lang.Object, java.lang.Object)
		 */
		public void set(Object bean, Object newValue) throws Exception {
			descriptor.set(getRealTarget(bean), newValue);
		}

		public IlvPropertyDescriptor getOriginalDescriptor() {
			return descriptor;
		}

		/**
		 * Returns the real target to work on.
		 */ 
		public abstract Object getRealTarget(Object bean);
	}

	/**
	 * Interface to be implemented for adding new properties in the style property sheet.
	 */
	public interface PropertyProvider {
		/**
		 * Returns an array of additional property descriptors.
		 * @param bean The edited object.
		 * @param descriptors  The IlvPropertyDescriptor table.
		 * @return The property descriptors.
		 */
		IlvPropertyDescriptor[] getAdditionalDescriptors(Object bean, IlvPropertyDescriptor[] descriptors);
	}

	private static class StatusButtonCellEditor extends AbstractCellEditor
	implements TableCellEditor {

		public StatusButtonCellEditor() {  		
		}

		/*
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue() {
			return null;
		}

		/*
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The editor never shows a component of its own. It clicks the renderer's shared
			// button, which toggles inheritance, and ends editing at once. The cast relies on
			// StatusCellRenderer returning an InheritanceButton.
			InheritanceButton button = (InheritanceButton) table.getColumn(STATUS_ICON_COLUMN).getCellRenderer()
			.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			button.doClick();
			fireEditingStopped();
			// force cell repaint
			table.repaint(table.getCellRect(row, column, true));
			// Returning null leaves no editor component in the cell, because editing was already
			// stopped above.
			return null;
		}
	}

	private class StatusCellRenderer implements TableCellRenderer {

		/*
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			// The row indexes getPropertyDescriptors() directly, the same order the table rows
			// use.
			String propertyName = getPropertyDescriptors()[row].getName();
			return prepareInheritanceButton(table, propertyName, isSelected);
		}
	}

	class InheritanceButton extends JCheckBox {
		String propertyName;

		/*
		 * @see java.awt.Component#setEnabled(boolean)
		 */
		public void setEnabled(boolean b) {
			// Enabled buttons show the triangles (right when not inherited, up when inherited).
			// Disabled ones show blank icons of the same size.
			super.setEnabled(b);
			if (b) {
				setIcon(triangleRightIcon);
				setSelectedIcon(triangleUpIcon);
			}
			else
			{
				setIcon(emptyIcon);
				setSelectedIcon(emptyIcon);
			}
		}

		InheritanceButton() {
			super(triangleRightIcon);
			setSelectedIcon(triangleUpIcon);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Order on click: listeners are notified first, then the style's inherited
					// flag is set, then the value cell is refreshed and repainted.
					InheritanceButton b = (InheritanceButton) e.getSource();
					boolean isSelected = b.isSelected();

					if (inheritedListeners != null) {
						fireInheritEvent(new InheritEvent(propertyName, isSelected));
					}

					setInherited(propertyName, isSelected);
					refreshCell(propertyName);

					IlvPropertyDescriptor[] propertyDescriptors = getPropertyDescriptors();
					for (int i = 0; i < propertyDescriptors.length; i++) {
						IlvPropertyDescriptor p = propertyDescriptors[i];
						if ((p != null)
								&& (propertyName.equals(p.getName()))) {
							// Repaint only the cell where the change happened
							JTable table = getTable();
							Rectangle r = table.getCellRect(i, 2, true);
							table.repaint(r);
							break;
						}
					}
				}
			});
		}

		void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}
	}

	/**
	 * Wraps the table's original value editor and forwards every call to it. The only change is
	 * the layout of custom editor components and the font.
	 */
	static class StylePropertyCellEditor extends ComponentAdapter implements TableCellEditor, ActionListener {

		private IlvMapStylePropertySheet sheet;
		private TableCellEditor delegate;

		StylePropertyCellEditor(IlvMapStylePropertySheet sheet, TableCellEditor delegate) {
			this.sheet = sheet;
			this.delegate = delegate;
		}

		/*
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {

			JComponent component = (JComponent)delegate.getTableCellEditorComponent(table, value, isSelected, row, column);

			if (component instanceof CustomPropertyEditor) {

				CustomPropertyEditor psheetComponent = (CustomPropertyEditor)component;

				if (component.getComponentCount() >= 1) {

					Component cbutton = component.getComponent(0);
					if (cbutton instanceof JButton && psheetComponent.getLayout() instanceof BorderLayout) {
						// Adding the existing first-child button again moves it to the leading
						// edge of the BorderLayout.
						psheetComponent.add((JButton) cbutton, BorderLayout.BEFORE_LINE_BEGINS);
					}
				}

			}

			// Makes the editor use the table's font, so editing does not change the text
			// appearance.
			component.setFont(sheet.getTable().getFont());

			return component;
		}

		/*
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue() {
			return delegate.getCellEditorValue();
		}

		/*
		 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
		 */
		public boolean isCellEditable(EventObject anEvent) {
			return delegate.isCellEditable(anEvent);
		}

		/*
		 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			return delegate.shouldSelectCell(anEvent);
		}

		/*
		 * @see javax.swing.CellEditor#stopCellEditing()
		 */
		public boolean stopCellEditing() {
			return delegate.stopCellEditing();
		}

		/*
		 * @see javax.swing.CellEditor#cancelCellEditing()
		 */
		public void cancelCellEditing() {
			delegate.cancelCellEditing();
		}

		/*
		 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
		 */
		public void addCellEditorListener(CellEditorListener l) {
			delegate.addCellEditorListener(l);
		}

		/*
		 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
		 */
		public void removeCellEditorListener(CellEditorListener l) {
			delegate.removeCellEditorListener(l);
		}

		/*
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
		}

	}
	
	public static class PropertyCellRenderer extends PropertyCellRendererComponent implements TableCellRenderer {
		IlvPropertySheet propertySheet;
		public PropertyCellRenderer(IlvPropertySheet propertySheet) {
			this.propertySheet = propertySheet;
		}

		/*
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			setOpaque(true);
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			setFont(table.getFont());
			// Rows index the parallel arrays getEditors() and getPropertyDescriptors().
			setEditor(propertySheet.getEditors()[row]);
			setToolTipText(propertySheet.getPropertyDescriptors()[row].getShortDescription());
			return this;
		}
	}

	static class PropertyCellRendererComponent extends JLabel {
		private PropertyEditor editor;

		public PropertyCellRendererComponent() {
			super();
		}
		public void setEditor(PropertyEditor editor) {
			this.editor = editor;      
		}

		/*
		 * @see javax.swing.JComponent#paint(java.awt.Graphics)
		 */
		public void paint(Graphics g) {
			// Without an editor nothing at all is painted, not even the background.
			if (editor == null) return;
			// Editors that are paintable and support a custom editor draw the value themselves
			// across the whole cell. All other editors are shown as their text.
			if (editor.isPaintable() && editor.supportsCustomEditor()) {
				// This renderer is reused for every row, so text left from another row is cleared.
				setText(null); 
				Dimension d = getSize();

				g.setFont(getFont());
				g.setColor(getForeground());

				Rectangle rect = new Rectangle(0, 0, d.width, d.height);
				editor.paintValue(g, rect);
			} else {       
				String text = null; 
				try {
					text = getEditorText(editor);
				}
				catch (Exception e) {
				}
				// A null text, including one caused by an editor that throws, leaves the label
				// empty.
				this.setText(text);
				super.paint(g);
			}
		}

	}

}
