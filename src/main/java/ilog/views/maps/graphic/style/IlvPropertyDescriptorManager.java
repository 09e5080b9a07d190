package ilog.views.maps.graphic.style;

import ilog.views.util.psheet.IlvPropertySheet;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The IlvPropertyDescriptorManager allows registration of some custom property
 * descriptors.
 */
public class IlvPropertyDescriptorManager {

	/**
	 * This shared static state has no synchronization. The maps are created on first registration.
	 */
	static IlvPropertySheet      propertySheet;
	static HashMap               descriptorMap;
	static HashMap               dependencyMap;
	private static boolean notifying;
	private IlvPropertyDescriptorManager() {
		throw new IllegalArgumentException("How did you do that ?");
	}

	/**
	 * Registers a property descriptor for a given class of object.
	 * @param targetClass The class for which we register the property.
	 * @param propertyDescriptor The property descriptor we want to register
	 * @param expert Use <code>true</code> if the property should be
	 * considered to be an expert one.
	 */
	public static void registerPropertyDescriptor(Class targetClass,
									    PropertyDescriptor propertyDescriptor,
									    boolean expert) {
		// Entries are keyed by the exact Class. Registering the same descriptor twice adds it
		// twice.
		if (descriptorMap == null)
			descriptorMap = new HashMap();
		ArrayList arrayList = (ArrayList) descriptorMap.get(targetClass);
		if (arrayList == null) {
			arrayList = new ArrayList();
			descriptorMap.put(targetClass, arrayList);
		}
		arrayList.add(propertyDescriptor);
		// This changes the caller's descriptor, so its expert flag is shared with every class it
		// is registered for.
		propertyDescriptor.setExpert(expert);
	}

	/**
	 * Get the list of properties for the given object
	 * @param targetClass The class to get the properties of
	 * @param expert If true the method returns all the properties, even the
	 * expert ones. If false, only the non-expert properties are returned
	 * @return The array of property descriptors
	 */
	public static PropertyDescriptor[] getPropertyDescriptors(Class targetClass, boolean expert) {
		// This returns an empty array, never null, when nothing is registered.
		if (descriptorMap == null)
			return new PropertyDescriptor[0];
		ArrayList arrayList = (ArrayList) descriptorMap.get(targetClass);
		if (arrayList == null)
			return new PropertyDescriptor[0];
		ArrayList newList  =new ArrayList();
		Iterator iterator = arrayList.iterator();
		while (iterator.hasNext()) {
			PropertyDescriptor desc = (PropertyDescriptor) iterator.next();
			if (expert)
				newList.add(desc);
			else {
				// This reads the current expert flag, which ShowHideDependency may have toggled
				// since registration.
				if (!desc.isExpert())
					newList.add(desc);
			}
		}
		return (PropertyDescriptor[]) newList.toArray(new PropertyDescriptor[newList.size()]);
	}

	

	/**
	 * This method is a callback for a <code>Dependency</code>
	 * Given a set of parameters, it may updates the properties of the target
	 * object.
	 */
	public static void notify(IlvPropertySheet propertySheet, String propertyName, Object propertyValue) {
		if (dependencyMap == null) return;

		// Calls made while a notification is already running return at once and do nothing.
		if (notifying) return;

		notifying = true;

		Object target = (propertySheet == null) ? null : propertySheet.getTarget();

		boolean changed = false;
		// Dependencies are looked up by the target's exact runtime class, so those registered for
		// a superclass are not used.
		ArrayList dependencies = (target == null) ? null : (ArrayList) dependencyMap.get(target.getClass());
		if (dependencies != null) {
			for (Iterator it = dependencies.iterator(); it.hasNext();) {
				Dependency dep = (Dependency) it.next();
				if (dep.getSource().getName().equals(propertyName)) {
					// The dependency value must not be null. A null propertyValue gives a false
					// condition.
					boolean condition = dep.getValue().equals(propertyValue);
					if (dep.apply(new Boolean(condition)))
						changed = true;
				}
			}
		}
		if (changed && propertySheet != null) {
			// The target is cleared and then set again only when some descriptor changed, so the
			// sheet picks up the new expert flags.
			propertySheet.setTarget(null);
			propertySheet.setTarget(target);
		}

		notifying = false;
	}

	/**
	 * Callback for the dependency list
	 */
	public static void notify(IlvPropertySheet propertySheet, String propertyName) {
		// Every dependency on this property is applied with false. For ShowHideDependency this
		// hides the destination.
		if (dependencyMap == null) return;

		if (notifying)
			return;

		notifying = true;

		Object target = (propertySheet == null) ? null : propertySheet.getTarget();

		boolean changed = false;
		ArrayList dependencies = (target == null) ? null : (ArrayList) dependencyMap.get(target.getClass());
		if (dependencies != null) {
			for (Iterator it = dependencies.iterator(); it.hasNext();) {
				Dependency dep = (Dependency) it.next();
				if (dep.getSource().getName().equals(propertyName)) {
					if (dep.apply(Boolean.FALSE))
						changed = true;
				}
			}
		}
		if (changed && propertySheet != null) {
			propertySheet.setTarget(null);
			propertySheet.setTarget(target);
		}

		notifying = false;
	}

	/**
	 * Adds a dependency
	 */
	public static void addDependency(Class c, Dependency d) {
		if (dependencyMap == null)
			dependencyMap = new HashMap();

		// Several dependencies may share one class and one source property, and all of them are
		// applied.
		ArrayList arrayList = (ArrayList) dependencyMap.get(c);
		if (arrayList == null) {
			arrayList = new ArrayList();
			dependencyMap.put(c, arrayList);
		}
		arrayList.add(d);
	}

	/**
	 * Abstract class for the dependency list.
	 * For example, a dependency may show/hide a property depending on the
	 * value of a boolean property. The <code>ShowHideDependency</code> of this
	 * class can be used for this purpose
	 */
	public static abstract class Dependency {
		PropertyDescriptor source;
		PropertyDescriptor destination;
		private Object value;

		public Dependency() {
		}

		public Dependency(PropertyDescriptor source,
					   PropertyDescriptor destination,
					   Object value) {
			this.source = source;
			this.destination = destination;
			this.value      = value;
		}

		public PropertyDescriptor getSource() {
			return source;
		}

		public PropertyDescriptor getDestination() {
			return destination;
		}

		public Object getValue() {
			return value;
		}

		/**
		 * Return true if the property has changed
		 */
		abstract boolean apply(Object propertyValue);
	}

	/**
	 * This class defines a "show/hide" dependency. We can show/hide a set of
	 * properties in the property sheet depending on the value of a boolean
	 * property
	 */
	public static class ShowHideDependency extends Dependency {

		public ShowHideDependency(PropertyDescriptor source,
						   PropertyDescriptor destination,
						   String positiveName) {
			// positiveName is the value that notify compares against with equals. A match shows
			// the destination.
			super(source, destination, positiveName);
		}


		/**
		 * True clears the destination's expert flag, and false sets it. When the flag already
		 * matches, this returns false and the sheet is left alone.
		 */
		boolean apply(Object propertyValue) {
			boolean set = !((Boolean) propertyValue).booleanValue();

			if (getDestination().isExpert() == set)
				return false;

			getDestination().setExpert(set);
			// This drops cached BeanInfo so that later introspection sees the changed flag.
			Introspector.flushCaches();
			return true;
		}
	}
}
