/*
 * Maps nine orientation names to Integer values 0 through 8 by array position. Display tags are
 * localized strings looked up under "IlvOrientationPropertyEditor." plus each name. Tags and
 * values are built on first use and cached in static fields that all editor instances share.
 */
package ilog.views.maps.raster;

import ilog.views.maps.IlvMapUtil;
import ilog.views.util.beans.editor.IlvCompatTaggedValueEditor;

/**
 * Property editor for orientation values.
 */
public class IlvOrientationPropertyEditor extends IlvCompatTaggedValueEditor {

  static final String[]
    STRING_VALUES = {
    "NONE",
    "SOUTH_EAST",
    "SOUTH",
    "SOUTH_WEST",
    "EAST",
    "WEST",
    "NORTH_EAST",
    "NORTH",
    "NORTH_WEST"
  };

  private static String[] tags;
  private static Object[] values;

  @Override
  protected String[] createTags() {
    if (tags == null) {
      tags = new String[STRING_VALUES.length];
      for (int i = 0; i < tags.length; i++) {
        tags[i] =
          IlvMapUtil.getString(IlvOrientationPropertyEditor.class,
                       "IlvOrientationPropertyEditor." + STRING_VALUES[i]);
      }
    }
    return tags;
  }

  @Override
  protected String[] createStringValues() {
    return STRING_VALUES;
  }

  @Override
  protected Object[] createValues() {
    if (values == null) {
      values = new Object[STRING_VALUES.length];
      for (int i = 0; i < values.length; i++) {
        // Each value is its index in STRING_VALUES, so SOUTH maps to 2 and NORTH_WEST to 8.
        values[i] = new Integer(i);
      }
    }
    return values;
  }
  
  @Override
  public String getAsText() {
    // Any RuntimeException from the superclass conversion yields "???" instead of propagating.
    try {
      return super.getAsText();
    } catch (RuntimeException e) {
      return "???";
    }
  }

}
