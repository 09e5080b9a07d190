/*
 * Stand-in for the framework interface ilog.views.util.psheet.IlvPropertyDescriptor, which can't
 * be had here. Written from its callers in this project: describes one row of a property sheet
 * and reads or writes that property on a bean.
 */
package ilog.views.util.psheet;

public interface IlvPropertyDescriptor {

    /** Whether the property is shown to every user (not hidden). */
    boolean isPublic();

    /** The programmatic name of the property. */
    String getName();

    /** The name shown in the sheet. */
    String getDisplayName();

    /** A one-line description, shown as a tool tip. */
    String getShortDescription();

    /** The type of the property value. */
    Class getPropertyType();

    /** The editor class given for the property, or null. */
    Class getPropertyEditorClass();

    /** Sets the editor class of the property. */
    void setPropertyEditorClass(Class c);

    /** A text describing how the value is read, or null. */
    String getGetDocumentation();

    /** A text describing how the value is written, or null. */
    String getSetDocumentation();

    /** Reads the property of <code>bean</code>. */
    Object get(Object bean) throws Exception;

    /** Writes the property of <code>bean</code>. */
    void set(Object bean, Object value) throws Exception;
}
