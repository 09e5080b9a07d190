/*
 * Builds the JavaBeans property list for the grid style, giving the grid, text and text outline
 * colors a paint editor and the text font a font editor. The superclass descriptors come first,
 * followed by the grid ones.
 */
package ilog.views.maps.grids;

import ilog.views.maps.graphic.style.IlvMapStyleBeanInfo;
import ilog.views.util.beans.editor.IlvFontPropertyEditor;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * A BeanInfo class for the {@link IlvGridStyle} class.
 */
public class IlvGridStyleBeanInfo
    extends IlvMapStyleBeanInfo
{
  private static final Class gridStyleClass = IlvGridStyle.class;

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The descriptor finds its accessors from the capitalized name, so "gridColor" maps to
      // getGridColor and setGridColor; a missing accessor throws IntrospectionException.
      PropertyDescriptor gridColorProperty = new PropertyDescriptor(IlvGridStyle.GRID_COLOR,
          gridStyleClass);
      gridColorProperty.setPropertyEditorClass(IlvPaintPropertyEditor.class);

      PropertyDescriptor textColorProperty = new PropertyDescriptor(IlvGridStyle.TEXT_COLOR,
          gridStyleClass);
      textColorProperty.setPropertyEditorClass(IlvPaintPropertyEditor.class);

      PropertyDescriptor textFontProperty = new PropertyDescriptor(IlvGridStyle.TEXT_FONT,
          gridStyleClass);
      textFontProperty.setPropertyEditorClass(IlvFontPropertyEditor.class);
      PropertyDescriptor textOutlineColorProperty = new PropertyDescriptor(IlvGridStyle.TEXT_OUTLINE_COLOR,
          gridStyleClass);
      textOutlineColorProperty.setPropertyEditorClass(IlvPaintPropertyEditor.class);

      PropertyDescriptor[] properties;
      // The text outline color is offered only in advanced mode; otherwise three grid properties
      // are listed.
      if (isAdvancedMode()){
        properties = new PropertyDescriptor[] {gridColorProperty,
        textColorProperty, textFontProperty, textOutlineColorProperty};
      } else {
        properties = new PropertyDescriptor[] {gridColorProperty,
        textColorProperty, textFontProperty};
      }
      
      //append superclass properties
      PropertyDescriptor[] superProperties = super.getPropertyDescriptors();
      // With 5 superclass descriptors in advanced mode, the merged array has 9 entries: slots 0 to
      // 4 from the superclass, then 5 to 8 for the grid.
      if (superProperties != null && superProperties.length > 0){
        PropertyDescriptor[] p = new PropertyDescriptor[properties.length + superProperties.length];
        System.arraycopy(superProperties, 0, p, 0, superProperties.length);
        System.arraycopy(properties, 0, p, superProperties.length, properties.length);
        properties = p;
      }

      return properties;
    }
    catch (IntrospectionException ex) {
      // Introspection failure is rethrown unchecked, keeping only the message text.
      throw new Error(ex.toString());
    }
  }

}
