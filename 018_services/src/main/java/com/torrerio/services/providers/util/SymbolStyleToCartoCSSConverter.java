/*
 * Turns a symbol-based Style for markers, lines and fills into CartoCSS properties, and works out
 * how many pixels a symbol needs. The public entry points `handleSymbolStyle` and
 * `getSymbolPixelSize` go from the map's workspace to its resources, then to the matching library
 * and the symbol found by ID, and pass that symbol to the marker, line or fill logic. Preset line
 * IDs below 5 use the static DASH_PATTERNS table, which is in 0.1 mm units. ID 5 means no visible
 * line. Higher IDs walk the bases of a SymbolLine, and each base goes to the handler registered
 * for its SymbolLineBaseType. That handler writes into its own inner CartoCSSLayer. The handler
 * map is filled once in the constructor and only read afterwards.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Maps;
import com.torrerio.data.LineCapType;
import com.torrerio.data.LineDashType;
import com.torrerio.data.LineJoinType;
import com.torrerio.data.Resources;
import com.torrerio.data.Symbol;
import com.torrerio.data.SymbolLine;
import com.torrerio.data.SymbolLineBase;
import com.torrerio.data.SymbolLineBaseType;
import com.torrerio.data.SymbolLineLibrary;
import com.torrerio.data.SymbolMarker;
import com.torrerio.data.SymbolMarkerLibrary;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.CartoCSS;
import com.torrerio.services.components.commontypes.CartoCSSLayer;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.VectorTileUtil;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 将SuperMap的符号样式转换成CartoCSS. <br/>
 */
public class SymbolStyleToCartoCSSConverter {

  /**
   * `handleLine` appends the base's position within the symbol to this prefix to name each inner
   * layer, for example "subLine_0" or "subLine_3".
   */
  private static final String SUB_LINE_PREFIX = "subLine_";

  private static final String SUB_FILL_PREFIX = "subFill_";

  private static final String SUB_MARKER_PREFIX = "subMarker_";

  // 0的透明色
  private static final String TRANSPARENT_COLOR = "rgba(0,0,0,0)";

  // 屏幕默认分辨率。
  private static final double DEFAULT_DPI = 96;

  // 预定义dash线类型对应的线型。
  private static final Map<LineDashType, int[]> DASH_PATTERNS = Maps.newHashMap();

  /**
   * Keyed by each handler's own `getType()`. `handleLine` looks a base's type up here, and a type
   * with no entry makes the whole line conversion return false.
   */
  private final Map<SymbolLineBaseType, SymbolLineBaseHandler> handlersByType = Maps.newHashMap();

  static {
    // 简单的dash线型到dasharray的映射：实线长度和空白长度交替、周期性重复，单位为0.1mm。
    DASH_PATTERNS.put(LineDashType.DASH, new int[] { 5, 2 });
    DASH_PATTERNS.put(LineDashType.DOT, new int[] { 2, 2 });
    DASH_PATTERNS.put(LineDashType.DASHDOT, new int[] { 5, 2, 2, 2 });
    // The sum of each entry is one full period of the pattern. DASH gives 5+2=7, or 0.7 mm, and
    // DASHDOTDOT gives 5+2+2+2+2+2=15, or 1.5 mm. `getLinePixelSize` reports that period as the
    // symbol's horizontal size.
    DASH_PATTERNS.put(LineDashType.DASHDOTDOT, new int[] { 5, 2, 2, 2, 2, 2 });
  }

  /**
   * Registers one handler per base type. The up and down handlers extend the center handler and
   * reuse its line-width and dash-array logic. If two handlers reported the same type, the later
   * `put` would replace the earlier one.
   */
  public SymbolStyleToCartoCSSConverter() {
    DefaultSymbolLineBaseHandler defaultHandler = new DefaultSymbolLineBaseHandler();
    AlignmentCenterSymbolLineBaseHandler alignmentCenterHandler = new AlignmentCenterSymbolLineBaseHandler();
    AlignmentDownSymbolLineBaseHandler alignmentDownHandler = new AlignmentDownSymbolLineBaseHandler();
    AlignmentUpSymbolLineBaseHandler alignmentUpHandler = new AlignmentUpSymbolLineBaseHandler();
    handlersByType.put(defaultHandler.getType(), defaultHandler);
    handlersByType.put(alignmentCenterHandler.getType(), alignmentCenterHandler);
    handlersByType.put(alignmentDownHandler.getType(), alignmentDownHandler);
    handlersByType.put(alignmentUpHandler.getType(), alignmentUpHandler);
  }

  /**
   * 获取符号对应的像素大小，填充符号固定为64X64
   * 
   * @param resourceType
   * @param style
   * @param map
   * @return
   */
  public Point2D getSymbolPixelSize(ResourceType resourceType, Style style, com.torrerio.mapping.Map map,
      double pixelPerMillimeter) {
    // Returns null when the workspace, its resources or the needed library is absent, but throws
    // for an unknown resource type, whereas `handleSymbolStyle` returns false in that case. Fill
    // symbols always report 64x64 whatever the style holds, and `pixelPerMillimeter` is only used
    // in the marker case.
    Workspace workspace = map.getWorkspace();
    if (workspace == null) {
      return null;
    }
    Resources resources = workspace.getResources();
    if (resources == null) {
      return null;
    }
    switch (resourceType) {
      case SYMBOLMARKER:
        SymbolMarkerLibrary symbolMarkerLibrary = resources.getMarkerLibrary();
        if (symbolMarkerLibrary == null) {
          return null;
        }
        // The symbol found here may not be a SymbolMarker. `getMarkerPixelSize` gives null only
        // when the ID is positive and the symbol has the wrong type.
        Symbol markerSymbol = symbolMarkerLibrary.findSymbol(style.markerSymbolID);
        return this.getMarkerPixelSize(markerSymbol, style, pixelPerMillimeter);
      case SYMBOLLINE:
        SymbolLineLibrary symbolLineLibrary = resources.getLineLibrary();
        if (symbolLineLibrary == null) {
          return null;
        }
        Symbol lineSymbol = symbolLineLibrary.findSymbol(style.lineSymbolID);
        // Line sizes are computed with DEFAULT_DPI passed as the conversion factor, so the
        // caller's `pixelPerMillimeter` has no effect on this result.
        return this.getLinePixelSize(lineSymbol, style);
      case SYMBOLFILL:
        return new Point2D(64.0, 64.0);
      default:
        throw new IllegalArgumentException("ResourceType error!");

    }
  }

  /**
   * 把原来映射不好的marker改成映射比较好的姑且目前使用了椭圆来代替
   * 
   * @param cartoCSS
   * @param markerSymbol
   * @param style
   * @return
   */
  public boolean handleMarker(CartoCSS cartoCSS, Symbol markerSymbol, Style style, double pixelPerMillimeter) {
    // Only marker IDs 0 and -1 are converted. Any other ID returns false with nothing written,
    // leaving the caller to handle that marker some other way. Both accepted IDs get a size and
    // the fixed fill colour, but only ID 0 also gets an ellipse marker type; -1 leaves marker-type
    // unset.
    if (style.markerSymbolID != 0 && style.markerSymbolID != -1) {
      return false;
    } else {
      String markerWidth = String.valueOf(getMarkerWidthPixels(style, pixelPerMillimeter));
      cartoCSS.addStyle("marker-width", markerWidth);

      String markerHeight = String.valueOf(getMarkerHeightPixels(style, pixelPerMillimeter));
      cartoCSS.addStyle("marker-height", markerHeight);

      // 颜色使用固定值
      cartoCSS.addStyle("marker-fill", "rgba(13,80,143,1)");

      if (style.markerSymbolID == 0) {
        cartoCSS.addStyle("marker-type", "ellipse");
      } else if (style.markerSymbolID == -1) {
      }
      return true;
    }
  }

  /**
   * IDs of 0 or below skip the type check, so the built-in markers are sized purely from the
   * style's width, height and size fields.
   */
  private Point2D getMarkerPixelSize(Symbol markerSymbol, Style style, double pixelPerMillimeter) {
    if (style.markerSymbolID > 0 && !(markerSymbol instanceof SymbolMarker)) {
      return null;
    }
    return new Point2D(getMarkerWidthPixels(style, pixelPerMillimeter),
        getMarkerHeightPixels(style, pixelPerMillimeter));
  }

  private double getMarkerWidthPixels(Style style, double pixelPerMillimeter) {
    // The explicit width is used only when it is positive and `Tool.equal` does not report it
    // equal to the height; otherwise markerSize is used. For example, width 4, height 2 and size 3
    // give 4 mm, while width 3, height 3 and size 5 give 5 mm.
    boolean widthOrHeightZero = Tool.equal(style.markerHeight, style.markerWidth);
    double widthInMillimeter =
        (style.markerWidth > 0 && widthOrHeightZero == false) ? style.markerWidth : style.markerSize;
    return VectorTileUtil.convertMillMeterToPixel(pixelPerMillimeter, widthInMillimeter);
  }

  private double getMarkerHeightPixels(Style style, double pixelPerMillimeter) {
    // Mirrors the width rule. With width 4, height 2 and size 3 the height is 2 mm, and when width
    // equals height the height falls back to markerSize.
    boolean widthOrHeightZero = Tool.equal(style.markerHeight, style.markerWidth);
    double heightInMillimeter =
        (style.markerHeight > 0 && widthOrHeightZero == false) ? style.markerHeight : style.markerSize;
    return VectorTileUtil.convertMillMeterToPixel(pixelPerMillimeter, heightInMillimeter);
  }

  /**
   * Returns false whenever something needed is missing or the style cannot be expressed, so a
   * false result means nothing usable was produced. True means the properties for that resource
   * type were written to `cartoCSS`, apart from fill ID 1 described below.
   */
  public boolean handleSymbolStyle(CartoCSS cartoCSS, ResourceType resourceType, Style style,
      com.torrerio.mapping.Map map, double pixelPerMillimeter) {
    Workspace workspace = map.getWorkspace();
    if (workspace == null) {
      return false;
    }
    Resources resources = workspace.getResources();
    if (resources == null) {
      return false;
    }
    switch (resourceType) {
      case SYMBOLMARKER:
        SymbolMarkerLibrary symbolMarkerLibrary = resources.getMarkerLibrary();
        if (symbolMarkerLibrary == null) {
          return false;
        }
        Symbol markerSymbol = symbolMarkerLibrary.findSymbol(style.markerSymbolID);
        return this.handleMarker(cartoCSS, markerSymbol, style, pixelPerMillimeter);
      case SYMBOLLINE:
        SymbolLineLibrary symbolLineLibrary = resources.getLineLibrary();
        if (symbolLineLibrary == null) {
          return false;
        }
        Symbol lineSymbol = symbolLineLibrary.findSymbol(style.lineSymbolID);
        return this.handleLine(cartoCSS, lineSymbol, style, pixelPerMillimeter);
      case SYMBOLFILL:
        // Fill ID 1 returns true without writing any property. `handleFill` instead writes a
        // transparent polygon-fill for the same ID.
        if (style.fillSymbolID == 1) {
          return true;
        }
        if (style.fillSymbolID == 0) {
          cartoCSS.addStyle("polygon-fill", CartoCSSConverter.toRgbaString(style.fillForeColor));
          return true;
        } else {
          return false;
        }
      default:
        return false;

    }
  }

  /**
   * 返回线样式的组成大小，即线模式长度和线宽度组成的一个点（像素）。
   * 
   * @param lineSymbol
   * @param style
   * @return
   */
  private Point2D getLinePixelSize(Symbol lineSymbol, Style style) {
    // The result is (pattern period length, stroke thickness) in pixels. Anything other than a
    // SymbolLine, and line ID 5, gives null.
    if (!(lineSymbol instanceof SymbolLine)) {
      return null;
    }
    if (style.lineSymbolID == 5) {
      return null;
    }
    // Preset IDs below 5 take this branch, and negative IDs fall through `toLineDashType` to
    // SOLID. For DASH the pattern sums to 7, which gives 0.7 mm, and that length is converted to
    // pixels for x.
    if (style.lineSymbolID < 5) {
      // 实线的长度近似简化为1个像素。
      LineDashType lineDashType = toLineDashType(style.lineSymbolID);
      int width = (int) VectorTileUtil.convertMillMeterToPixel(DEFAULT_DPI, style.lineWidth);

      int widthSum = 0;
      if (LineDashType.SOLID != lineDashType) {
        int[] pattern = DASH_PATTERNS.get(lineDashType);
        for (int theWidth : pattern) {
          widthSum += theWidth;
        }
        // Dividing by 10 turns 0.1 mm units into millimetres, so a sum of 7 becomes 0.7 mm.
        double length = Double.valueOf(widthSum) / 10;
        return new Point2D(VectorTileUtil.convertMillMeterToPixel(DEFAULT_DPI, length), width);
      } else {
        return new Point2D(1, width);
      }
    } else if (style.lineSymbolID == 5) {
      return new Point2D(0, 0);
    } else {
      // 自定义线样式
      // 注意: 固定线宽、垂直长度和垂直偏移的单位均为0.1毫米。
      double theWidth = style.lineWidth;
      int startCommonMul = 0;
      int lastCommonMul = 0;
      SymbolLine symbol = (SymbolLine) lineSymbol;

      // 存储各线段模式的总长
      int[] solidPartLengthS = new int[symbol.getCount()];
      // Collects the period length of each base, packing the non-zero ones at the front of the
      // array. `startCommonMul` counts how many leading entries are valid.
      for (int index = 0; index < symbol.getCount(); index++) {
        SymbolLineBase lineBase = symbol.get(index);
        if (lineBase == null) {
          continue;
        }
        int[] pattern = null;
        // Bases with a preset dash type use the table pattern. Solid bases use their own
        // alternating pattern, which is also in 0.1 mm.
        if (lineBase.getDashType() != LineDashType.SOLID) {
          pattern = DASH_PATTERNS.get(lineBase.getDashType());
        } else {
          pattern = lineBase.getSolidPattern();
        }

        int widthSum = 0;
        for (int theWidth1 : pattern) {
          widthSum += theWidth1;
        }
        // 只记录大于0的长度
        if (widthSum > 0) {
          // Zero-length periods are skipped, so the indexes shift. Sums of [7, 0, 4] are stored as
          // [7, 4] with a count of 2.
          solidPartLengthS[startCommonMul] = widthSum;
          // 记录有效长度
          startCommonMul++;
        }
        // The extent is the base width plus twice the absolute vertical offset plus twice the
        // absolute vertical length, because the symbol is centred. A fixed width of 10, an offset
        // of 5 and a length of 3 give 1.0 + 1.0 + 0.6 = 2.6 mm.
        double tempwidth =
            lineBase.getIsWidthFixed() ? (Double.valueOf(lineBase.getFixedWidth()) / 10) : style.lineWidth;
        tempwidth =
            tempwidth + (Double.valueOf(Math.abs(lineBase.getVerticalOffset())) / 10) * 2
                + (Double.valueOf(Math.abs(lineBase.getVerticalLength())) / 10) * 2; // x2是因为居中
        if (tempwidth > theWidth) {
          theWidth = tempwidth;
        }

      }

      // The int cast truncates the pixel value toward zero.
      int height = (int) VectorTileUtil.convertMillMeterToPixel(DEFAULT_DPI, theWidth);
      int width = 1;
      // Several periods are combined by their least common multiple so that all base patterns
      // repeat together. Periods 7 and 4 give 28, which is 2.8 mm. A single period is used as is,
      // and with no periods the width stays 1 pixel.
      if (startCommonMul > 1) {
        lastCommonMul = getMinCommonMultiple(ArrayUtils.subarray(solidPartLengthS, 0, startCommonMul));
        width =
            (int) VectorTileUtil.convertMillMeterToPixel(DEFAULT_DPI, Double.valueOf(lastCommonMul) / 10);
      } else if (startCommonMul == 1) {
        width = (int) VectorTileUtil.convertMillMeterToPixel(DEFAULT_DPI, Double.valueOf(solidPartLengthS[0]) / 10);
      }
      return new Point2D(width, height);
    }
  }

  /**
   * 计算最小公倍数，大于10000的公倍数都当做10000处理
   * 
   * @param factors 保证该数组都大于0
   * @return 最小公倍数
   */
  public static int getMinCommonMultiple(int[] factors) {
    // Any multiple above 10000 is reported as 10000. An empty array returns 1. For [6, 4, 10], the
    // LCM of 6 and 4 is 12, and the LCM of 12 and 10 is 60.
    int maxValue = 10000;

    int factor = Integer.MAX_VALUE;
    for (int theFactor : factors) {
      factor = Math.min(factor, theFactor);
    }

    long commonMul = 1;
    if (factors.length > 1) {
      commonMul = factors[0];
      for (int i = 1; i < factors.length; i++) {
        commonMul = leastCommonMultiple(commonMul, factors[i]);
        // Stopping as soon as the running multiple passes the cap keeps the next product from
        // growing without bound.
        if (commonMul > maxValue) {
          return maxValue;
        }
      }
    } else if (factors.length == 1) {
      commonMul = factors[0];
    }
    if (commonMul > maxValue) {
      return maxValue;
    } else {
      return (int) commonMul;
    }

  }

  /**
   * Finds the greatest common divisor by counting down from the smaller operand to the first value
   * that divides both, which takes at most min(a, b) steps. For a=12 and b=10 the first common
   * divisor is 2, so the result is 120/2=60. If either operand is 0 the loop does not run and the
   * result is 0.
   */
  private static long leastCommonMultiple(long a, long b) {
    long gcd = 1;
    for (long order = a < b ? a : b; order > 0; order--) {
      if (a % order == 0 && b % order == 0) {
        gcd = order;
        break;
      }
    }
    return a * b / gcd;
  }

  /**
   * 返回false表示解析不了
   * 
   * @param cartoCSS
   * @param lineSymbol
   * @param style
   * @return
   */
  public boolean handleLine(CartoCSS cartoCSS, Symbol lineSymbol, Style style, double pixelPerMillimeter) {
    // Returns false only when the symbol cannot be converted. Bases are handled in order, and the
    // first failing base stops the loop. Inner layers already added for earlier bases remain on
    // `cartoCSS`.
    if (style.lineSymbolID == 5) {
      // 无线模式处理
      cartoCSS.addStyle("line-color", TRANSPARENT_COLOR);
      return true;
    }

    if (style.lineSymbolID < 5) {
      // For preset IDs, `lineSymbol` is not consulted at all.
      applyPresetLineStyle(cartoCSS, style.lineSymbolID, style, pixelPerMillimeter);
    } else if (lineSymbol instanceof SymbolLine) {
      SymbolLine symbol = (SymbolLine) lineSymbol;
      for (int index = 0; index < symbol.getCount(); index++) {
        SymbolLineBase lineBase = symbol.get(index);
        if (lineBase == null) {
          continue;
        }
        // A null base, or a base with a null type, is skipped without failing the whole line.
        SymbolLineBaseType lineBaseType = lineBase.getType();
        if (lineBaseType == null) {
          continue;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(SUB_LINE_PREFIX).append(index);
        // The name uses the base's index in the symbol, so skipped bases leave gaps such as
        // "subLine_0" followed by "subLine_2".
        CartoCSSLayer innerLayer = new CartoCSSLayer(null, builder.toString());
        boolean result = false;
        // A base type with no registered handler leaves `result` false, which aborts the
        // conversion.
        if (handlersByType.containsKey(lineBaseType)) {
          result = handlersByType.get(lineBaseType).handle(innerLayer, lineBase, style, pixelPerMillimeter);
        }
        if (result == false) {
          return false;
        } else {
          // The inner layer is attached only after its handler succeeds. Whatever a failing
          // handler wrote into it is discarded along with the layer.
          cartoCSS.addInnerStyle(innerLayer);
        }
      }

    } else {
      return false;
    }
    return true;
  }

  private static void applyPresetLineStyle(CartoCSS cartoCSS, int lineSymbolID, Style style, double pixelPerMillimeter) {
    LineDashType lineDashType = toLineDashType(lineSymbolID);

    applyLineDashStyle(cartoCSS, lineDashType, style, pixelPerMillimeter);
  }

  /**
   * 把预定义线型的ID转换成对应的LineDashType
   * 
   * @param lineSymbolID
   * @return
   */
  private static LineDashType toLineDashType(int lineSymbolID) {
    LineDashType lineDashType;
    // IDs 0 to 4 map to the presets. ID 5 and any other value fall through to SOLID.
    switch (lineSymbolID) {
      case 0:
        lineDashType = LineDashType.SOLID;
        break;
      case 1:
        lineDashType = LineDashType.DASH;
        break;
      case 2:
        lineDashType = LineDashType.DOT;
        break;
      case 3:
        lineDashType = LineDashType.DASHDOT;
        break;
      case 4:
        lineDashType = LineDashType.DASHDOTDOT;
        break;
      case 5:
        // 无线确保上面的代码没有调用此方法
      default:
        // 其他无效类型默认实线处理，线宽默认处理
        lineDashType = LineDashType.SOLID;
        break;

    }
    return lineDashType;
  }

  private static void applyLineDashStyle(CartoCSS cartoCSS, LineDashType lineDashType, Style style, double pixelPerMillimeter) {
    // Colour and width always come from the style, even when this is called for a base that has
    // its own fixed colour or width. With DASH, the entries 5 and 2 become 0.5 mm and 0.2 mm
    // before pixel conversion.
    double lineWidth = VectorTileUtil.convertMillMeterToPixel(pixelPerMillimeter, style.lineWidth);
    cartoCSS.addStyle("line-color", CartoCSSConverter.toRgbaString(style.lineColor));
    cartoCSS.addStyle("line-width", String.valueOf(lineWidth));

    // SOLID has no table entry, so no dasharray is written. Table values are converted from 0.1 mm
    // to pixels.
    int[] pattern = DASH_PATTERNS.get(lineDashType);
    if (pattern != null) {
      double[] pixelPattern = new double[pattern.length];
      for (int index = 0; index < pattern.length; index++) {
        pixelPattern[index] =
            VectorTileUtil.convertMillMeterToPixel(pixelPerMillimeter, Double.valueOf(pattern[index]) / 10);
      }
      cartoCSS.addStyle("line-dasharray", doubleArrayToString(pixelPattern));
    }
  }

  /**
   * ID 1 gives a transparent fill and ID 0 gives a solid fill in `fillForeColor`. Any other ID
   * returns false without writing anything.
   */
  public boolean handleFill(CartoCSS cartoCSS, Symbol fillSymbol, Style style) {
    if (style.fillSymbolID == 1) {
      cartoCSS.addStyle("polygon-fill", TRANSPARENT_COLOR);
      return true;
    }

    if (style.fillSymbolID == 0) {
      cartoCSS.addStyle("polygon-fill", CartoCSSConverter.toRgbaString(style.fillForeColor));
      return true;
    } else {
      return false;
    }
  }

  /**
   * Writes each int as a double, separated by commas, so {5, 2} becomes "5.0,2.0". A null or empty
   * array gives an empty string.
   */
  static String dashArrayToString(int[] array) {
    if (array == null || array.length < 1) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (int index = 0; index < array.length - 1; ++index) {
      builder.append((double) array[index]);
      builder.append(",");
    }
    builder.append((double) array[array.length - 1]);
    return builder.toString();
  }

  /**
   * Uses Java's default double text for each value, so a converted length may appear with many
   * digits. A null or empty array gives an empty string.
   */
  static String doubleArrayToString(double[] array) {
    if (array == null || array.length < 1) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (int index = 0; index < array.length - 1; ++index) {
      builder.append(array[index]);
      builder.append(",");
    }
    builder.append(array[array.length - 1]);
    return builder.toString();
  }

  /**
   * `getType` is the key under which the constructor registers a handler. `handle` writes into the
   * layer it is given and returns false when the base cannot be expressed.
   */
  private interface SymbolLineBaseHandler {
    SymbolLineBaseType getType();

    boolean handle(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter);
  }

  /**
   * `handle` applies the support check first and then delegates to the subclass's `doHandle`. The
   * protected helpers each write a single group of properties.
   */
  private abstract class AbstractSymbolLineBaseHandler implements SymbolLineBaseHandler {

    // 斜接:歪斜的自动斜接(斜接连接),在交叉点附近的线自动转变为使用平角的连接点。
    // 圆形:圆形的连接。
    // 斜面:使用有一定角度的连接点连接线。
    private static final String JOIN_MITER = "miter";
    private static final String JOIN_BEVEL = "bevel";
    private static final String JOIN_ROUND = "round";

    // 线端样式：butt（flat），round（round）和square。
    private static final String CAP_BUTT = "butt";
    private static final String CAP_ROUND = "round"; // 笔帽，圆形线端封闭线条
    private static final String CAP_SQUARE = "square"; // 超出终点，正方形线端封闭线条

    /**
     * A zero length short-circuits to exactly 0 instead of going through the converter.
     */
    protected double mmToPixel(double pixelPerMillimeter, double millimeter) {
      if (millimeter == 0) {
        return 0;
      } else {
        return VectorTileUtil.convertMillMeterToPixel(pixelPerMillimeter, millimeter);
      }
    }

    @Override
    public boolean handle(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter) {
      if (!this.isSupported(lineBase)) {
        return false;
      } else {
        return doHandle(cartoCSS, lineBase, style, pixelPerMillimeter);
      }
    }

    abstract boolean doHandle(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter);

    /**
     * A base with a preset dash type is rendered entirely from the table pattern together with
     * join, cap and vertical offset, and the method returns true. SOLID returns false so that the
     * caller goes on to its own solid-pattern handling. Every handler calls this first.
     */
    protected boolean handleUnSolidLine(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style,
        double pixelPerMillimeter) {
      if (lineBase.getDashType() == LineDashType.SOLID) {
        return false;
      } else {
        applyLineDashStyle(cartoCSS, lineBase.getDashType(), style, pixelPerMillimeter);
        handleCommonSetting(cartoCSS, lineBase);
        handleOffSetY(cartoCSS, lineBase, pixelPerMillimeter);
        return true;
      }
    }

    /**
     * @param cartoCSS
     * @param lineBase
     * @param pixelPerMillimeter
     */
    protected void handleOffSetY(CartoCSS cartoCSS, SymbolLineBase lineBase, double pixelPerMillimeter) {
      // The offset is stored in 0.1 mm, so 5 becomes 0.5 mm. A zero offset writes no line-offset
      // at all.
      int offsetY = lineBase.getVerticalOffset();
      if (offsetY != 0.0) {
        double doubleOffsetY = mmToPixel(pixelPerMillimeter, Double.valueOf(offsetY) / 10);
        cartoCSS.addStyle("line-offset", String.valueOf(doubleOffsetY));
      }
    }

    protected void handleLineColor(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style) {
      Color fillColor;
      // A fixed base colour takes precedence. Otherwise the style's line colour is used, and a new
      // default Color is used when that colour is null. In both cases a new Color is built from
      // the four channels before it is written.
      if (lineBase.getIsColorFixed()) {
        fillColor = ColorUtil.from(lineBase.getFixedColor());
      } else {
        fillColor = style.lineColor == null ? new Color() : style.lineColor;
        fillColor =
            new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), fillColor.getAlpha());
      }
      cartoCSS.addStyle("line-color", CartoCSSConverter.toRgbaString(fillColor));
    }

    protected void handleLineWidth(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter) {
      double fillWidth;
      // A fixed width is stored in 0.1 mm, so 8 becomes 0.8 mm. The style width is already in mm.
      if (lineBase.getIsWidthFixed()) {
        fillWidth = Double.valueOf(lineBase.getFixedWidth()) / 10;
      } else {
        fillWidth = style.lineWidth;
      }
      cartoCSS.addStyle("line-width",
          String.valueOf(VectorTileUtil.convertMillMeterToPixel(pixelPerMillimeter, fillWidth)));
    }

    protected void handleCommonSetting(CartoCSS cartoCSS, SymbolLineBase lineBase) {
      // A join or cap type that is null or not matched writes no property.
      LineJoinType joinType = lineBase.getJoinType();
      if (LineJoinType.BEVEL == joinType) {
        // 角连接线
        cartoCSS.addStyle("line-join", JOIN_BEVEL);
      } else if (LineJoinType.MITER == joinType) {
        // 尖锐的角或点
        cartoCSS.addStyle("line-join", JOIN_MITER);
      } else if (LineJoinType.ROUND == joinType) {
        // 圆角点
        cartoCSS.addStyle("line-join", JOIN_ROUND);
      }

      // 线的末端的类型
      LineCapType lineCapType = lineBase.getCapType();
      if (LineCapType.FLAT == lineCapType) {
        cartoCSS.addStyle("line-cap", CAP_BUTT);
      } else if (LineCapType.ROUND == lineCapType) {
        cartoCSS.addStyle("line-cap", CAP_ROUND);
      } else if (LineCapType.SQUARE == lineCapType) {
        cartoCSS.addStyle("line-cap", CAP_SQUARE);
      }
    }

    /**
     * 不支持水平偏移和旋转
     */
    protected boolean isSupported(SymbolLineBase lineBase) {
      // Any horizontal offset or rotation other than zero makes `handle` return false, which in
      // turn fails the whole line in `handleLine`.
      if (lineBase.getHorizonOffset() != 0) {
        return false;
      }

      if (lineBase.getRotation() != 0) {
        return false;
      }
      return true;
    }

  }

  private class DefaultSymbolLineBaseHandler extends AbstractSymbolLineBaseHandler {

    @Override
    public boolean doHandle(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter) {
      // The solid pattern alternates dash and gap lengths in 0.1 mm. `getIsStartWithSolid` says
      // whether the first entry is a dash or a gap.
      if (handleUnSolidLine(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return true;
      }

      // 实线和空白交替的长度，单位0.1毫米。
      int[] solidParts = lineBase.getSolidPattern();

      if (solidParts == null) {
        solidParts = new int[0];
      }
      boolean startWithSolid = lineBase.getIsStartWithSolid();
      // A single entry that starts with a gap makes the whole period empty. The method returns
      // true having written nothing, so `handleLine` still attaches an empty inner layer.
      if (!startWithSolid && solidParts.length == 1) {
        // 整段都是透明的，直接忽略此段
        return true;
      }

      // The shared properties are written before the pattern check, so a continuous line also gets
      // join, cap, offset, colour and width.
      this.handleCommonSetting(cartoCSS, lineBase);
      handleOffSetY(cartoCSS, lineBase, pixelPerMillimeter);
      handleLineColor(cartoCSS, lineBase, style);
      handleLineWidth(cartoCSS, lineBase, style, pixelPerMillimeter);

      // 没有模式或只有一段实线时是实线，单位0.1毫米
      if (solidParts.length == 0 || (startWithSolid && solidParts.length == 1)) {
        return true;
      }
      if (startWithSolid) {
      } else {
        // CartoCSS dash arrays start with a dash, so a leading gap is moved. With an odd count the
        // pattern also ends with a gap, and the two gaps are merged: [3,5,2,4,1] becomes
        // [5,2,4,4].
        if (solidParts.length % 2 != 0) {
          // 奇数个：去掉开头的空白，并把它合并到末尾的空白上
          int[] startWithSpaceSolidParts = ArrayUtils.subarray(solidParts, 1, solidParts.length);
          startWithSpaceSolidParts[startWithSpaceSolidParts.length - 1] += solidParts[0];
          solidParts = startWithSpaceSolidParts;
        } else {
          // 透明开头的，变成透明结尾的：remove第一个元素后添加到末尾。
          int[] startWithSpaceSolidParts = ArrayUtils.remove(solidParts, 0);
          // With an even count the leading gap is rotated to the end: [3,5,2,4] becomes [5,2,4,3].
          startWithSpaceSolidParts = ArrayUtils.add(startWithSpaceSolidParts, solidParts[0]);
          solidParts = startWithSpaceSolidParts;
        }
      }
      double[] mmPixelParts = new double[solidParts.length];
      for (int index = 0; index < solidParts.length; index++) {
        // Each 0.1 mm entry is divided by 10 and converted to pixels, and zero entries stay
        // exactly 0.
        mmPixelParts[index] = mmToPixel(pixelPerMillimeter, Double.valueOf(solidParts[index]) / 10);
      }
      cartoCSS.addStyle("line-dasharray", doubleArrayToString(mmPixelParts));

      return true;
    }

    @Override
    public SymbolLineBaseType getType() {
      return SymbolLineBaseType.DEFAULT;
    }
  }

  private class AlignmentCenterSymbolLineBaseHandler extends AbstractSymbolLineBaseHandler {

    @Override
    public boolean doHandle(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter) {
      // This handler draws each pattern entry as a short stroke across the line. The stroke
      // thickness comes from the vertical length on both sides of the centre, and the dash array
      // places the strokes along the line.
      if (handleUnSolidLine(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return true;
      }
      if (!handleCommon(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return false;
      }

      // 居中和默认有区别，需要转换成dash类型
      handleOffSetY(cartoCSS, lineBase, pixelPerMillimeter);

      if (!handleDashArray(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return false;
      }
      return true;
    }

    /**
     * 单位是0.1mm的除上10得到毫米，再进行转化成像素
     * 
     * @param pixelPerMillimeter
     * @param verticalLength
     * @return
     */
    protected double getVerticalPixelLength(double pixelPerMillimeter, double verticalLength) {
      // A vertical length of 6 (0.1 mm) becomes 0.6 mm before conversion to pixels.
      return mmToPixel(pixelPerMillimeter, verticalLength / 10);
    }

    protected boolean handleCommon(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter) {
      this.handleCommonSetting(cartoCSS, lineBase);
      handleLineColor(cartoCSS, lineBase, style);
      // Doubling makes the stroke reach `verticalLength` on each side of the centre. A length of 3
      // gives 6, which is 0.6 mm of line-width.
      double lineSize = lineBase.getVerticalLength() * 2;
      cartoCSS.addStyle("line-width", String.valueOf(getVerticalPixelLength(pixelPerMillimeter, lineSize)));
      return true;
    }

    /**
     * 构造并添加dasharray
     * 
     * @param cartoCSS
     * @param lineBase
     * @param pixelPerMillimeter
     * @return
     */
    protected boolean handleDashArray(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style,
        double pixelPerMillimeter) {
      int[] solidParts = lineBase.getSolidPattern();
      // A fixed width is stored in 0.1 mm and divided by 10; the style width is already in mm.
      // This value decides how long each dash is.
      double lineWidth = lineBase.getIsWidthFixed() ? Double.valueOf(lineBase.getFixedWidth()) / 10 : style.lineWidth;

      double[] mmPixelParts = null;
      // In this branch every pattern entry becomes the pair 1,1, whatever its length. Three
      // entries give "1.0,1.0,1.0,1.0,1.0,1.0", and these values are not passed through any
      // conversion.
      if (mmToPixel(lineWidth, pixelPerMillimeter) <= 1) {
        // 如果是1个像素了那么不能优化，需要空开的距离为2
        mmPixelParts = new double[solidParts.length * 2];
        for (int index = 0; index < solidParts.length; index++) {
          if (solidParts[index] < 5) {
            // 最小为5（0.1毫米）
          }
          // 需要空开的距离为2
          mmPixelParts[index * 2] = 1;
          mmPixelParts[index * 2 + 1] = 1;
        }
      } else {
        // Each entry produces three values, and its third value shares a slot with the next
        // entry's first, which is why `+=` is used. For a width of 0.3 mm and entries [10,10], the
        // mm values are [0.15,0.7,0.3,0.7,0.15,0]. The last slot is never written and stays 0.
        // Entries below 5 are raised to 5, which is 0.5 mm.
        mmPixelParts = new double[solidParts.length * 2 + 2];
        for (int index = 0; index < solidParts.length; index++) {
          int dash = solidParts[index];
          if (dash < 5) {
            // 最小为5（0.1毫米）
            dash = 5;
          }

          double[] dashArray = computeDashSegments(lineWidth, Double.valueOf(dash) / 10);
          // 相邻的段首尾相接，首尾元素累加
          mmPixelParts[index * 2] += mmToPixel(pixelPerMillimeter, dashArray[0]);
          mmPixelParts[index * 2 + 1] = mmToPixel(pixelPerMillimeter, dashArray[1]);
          mmPixelParts[index * 2 + 2] += mmToPixel(pixelPerMillimeter, dashArray[2]);
        }
      }

      if (mmPixelParts != null && mmPixelParts.length > 0) {
        cartoCSS.addStyle("line-dasharray", doubleArrayToString(mmPixelParts));
      }
      return true;
    }

    /**
     * 计算长度时使用的单位相同即可，最后返回相同的单位。
     * 
     * @param dashLength 线宽
     * @param defalutWidth 线段长度
     * @return double[3]，其中double[0]和double[2]是两端的长度，double[1]是中间的长度。
     */
    private double[] computeDashSegments(double dashLength, double defalutWidth) {
      // The first argument acts as the width w and the second as the segment length d. If d < w
      // the result is [d/2, 0, d/2]; otherwise it is [w/2, d−w, w/2]. For example, w=0.3 and d=1.0
      // give [0.15, 0.7, 0.15], while w=1.0 and d=0.5 give [0.25, 0, 0.25].
      double[] patterns = new double[3];
      if (defalutWidth < dashLength) {
        double borderWidth = (defalutWidth / 2);
        patterns[0] = borderWidth;
        patterns[1] = 0;
        patterns[2] = borderWidth;
      } else {
        patterns[0] = (dashLength / 2);
        patterns[1] = (defalutWidth - dashLength);
        patterns[2] = (dashLength / 2);
      }

      return patterns;
    }

    @Override
    public SymbolLineBaseType getType() {
      return SymbolLineBaseType.ALIGNMENTCENTER;
    }
  }

  // 向上
  private class AlignmentUpSymbolLineBaseHandler extends AlignmentCenterSymbolLineBaseHandler {
    @Override
    public boolean doHandle(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter) {
      if (handleUnSolidLine(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return true;
      }
      if (!handleCommon(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return false;
      }

      // The signed length and offset are added, both in 0.1 mm, so a length of 10 and an offset of
      // 5 give 15, which is 1.5 mm. This replaces `handleOffSetY`, so line-offset is never written
      // twice.
      double offsetDistance = lineBase.getVerticalLength() + lineBase.getVerticalOffset();
      double offset = mmToPixel(pixelPerMillimeter, Double.valueOf(offsetDistance) / 10);
      if (offset != 0) {
        cartoCSS.addStyle("line-offset", String.valueOf(offset));
      }

      if (!handleDashArray(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return false;
      }
      return true;
    }

    @Override
    public SymbolLineBaseType getType() {
      return SymbolLineBaseType.ALIGNMENTUP;
    }
  }

  // 向下
  private class AlignmentDownSymbolLineBaseHandler extends AlignmentCenterSymbolLineBaseHandler {

    @Override
    public boolean doHandle(CartoCSS cartoCSS, SymbolLineBase lineBase, Style style, double pixelPerMillimeter) {
      if (handleUnSolidLine(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return true;
      }
      if (!handleCommon(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return false;
      }

      // This is the mirror of the upward case: the vertical length is subtracted. Example: length
      // 10 and offset 5 give -5, i.e. -0.5 mm.
      double offsetDistance = lineBase.getVerticalOffset() - lineBase.getVerticalLength();
      double offset = mmToPixel(pixelPerMillimeter, Double.valueOf(offsetDistance) / 10);
      // When the offset equals the vertical length the result is 0 and no line-offset is written.
      if (offset != 0) {
        cartoCSS.addStyle("line-offset", String.valueOf(offset));
      }

      if (!handleDashArray(cartoCSS, lineBase, style, pixelPerMillimeter)) {
        return false;
      }
      return true;
    }

    @Override
    public SymbolLineBaseType getType() {
      return SymbolLineBaseType.ALIGNMENTDOWN;
    }
  }

}
