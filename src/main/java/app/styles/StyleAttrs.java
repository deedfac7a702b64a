/*
 * Holds five constant integer arrays of attribute identifiers grouped by kind; the abstract class
 * has no other members, so code reads the arrays statically.
 */
package app.styles;

/** Stil öznitelik dizileri (ham kaynak kimlikleri). */
public abstract class StyleAttrs {
  /**
   * The first value here also opens sizeAttrs, so one identifier can belong to several groups.
   */
  public static final int[] textAttrs = {
    16843173,
    16843551,
    16844359,
    2130903081,
    2130903193
  };

  public static final int[] layoutAttrs = {
    2130903167,
    2130903168,
    2130903169,
    2130903170,
    2130903171,
    2130903172,
    2130903173,
    2130903174
  };

  /**
   * Each array lists its values in ascending order.
   */
  public static final int[] styleAttrs = {
    16844082,
    16844083,
    16844095,
    16844143,
    16844144,
    2130903165,
    2130903175,
    2130903176,
    2130903177,
    2130903313
  };

  public static final int[] colorAttrs = {
    16843165,
    16843166,
    16843169,
    16843170,
    16843171,
    16843172,
    16843265,
    16843275,
    16844048,
    16844049,
    16844050,
    16844051
  };

  public static final int[] sizeAttrs = {
    16843173,
    16844052
  };
}
