/*
 * Describes one plotted symbol as a 3D geometry: its library and code, size, anchor, scaling,
 * rotation, sub-symbols, surrounding line, text annotation, inner cells and edit-point limits,
 * plus a default polygon style. The default constructor gives every own field a starting value.
 * The copy constructor duplicates the points, colors, text style, rectangle and arrays, so the
 * copy owns them. equals and hashCode first defer to Geometry3D and then use the same 29 own
 * fields in the same order.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Description：标号点对象对应结构模型，标号点信息
 */
public class GeoGraphicObject extends Geometry3D {

	private static final long serialVersionUID = -9063425041771807709L;
	
	/**
	 * Message source used only to build the text of the null-argument exception in the copy
	 * constructor.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource(); 
	/**
	 * Sets a starting value for every own field rather than relying on Java defaults: -1 for libID
	 * and code, empty strings for the text fields, zero points for anchor, scale and rotation, and
	 * null for the optional arrays and cells.
	 */
	public GeoGraphicObject() {
		type = GeometryType.GRAPHICOBJECT;
		libID = -1;
		code = -1;
		strCode = "";
		symbolType = 0;
		symbolName = "";
		negativeImage = false;
		symbolRank = 0;
		scaleByMap = false;
		limitWidthHeight = true;
		// A size of -1 by -1 marks the symbol as keeping its original size, per the meaning given
		// on symbolSize.
		symbolSize = new Point2D(-1, -1);
		anchorPoint = new Point2D(0, 0);
		scale2D = new Point3D(0,0,0);
		rotate2D = new Point3D(0, 0,0);
		subSymbols = null;
		scaleValues = null;
		scalePoints = null;
		surroundLineType = 0;
		surroundLineColor = new Color(255, 255, 0);
		surroundLineWidth2D = 1;
		textContent = "";
		annotationPosition = 4;
		// The text style is created and filled here, so textStyle2D is not null after this
		// constructor; its font height is 7 and its font name is set directly.
		textStyle2D = new TextStyle();
		textStyle2D.foreColor = new Color(0, 0, 0);
		textStyle2D.fontHeight = 7;
		textStyle2D.fontName = "Microsoft YaHei";
		innerCells = null;
		symbolRanks = null;
		middleMarkExist = false;
		algoMaxEditPts = 0;
		algoMinEditPts = 0;
		middleMarkBounds = new Rectangle2D(0, 0, 0, 0);
		symbolIsCanFill = false;
		//标号点对应的多边形的默认风格为红色
		if (style == null) {
			style = new Style();
		}
		style.lineColor = new Color(255, 0, 0);
		style.lineWidth = 0.5;
		style.fillSymbolID = 1;
		style.fillForeColor = new Color(255, 0, 0, 80);
		style.fillBackColor = new Color(255, 0, 0);
		
	}

	/**
	 * 标号点对应的拷贝构造函数。
	 * @param geographicObject 被拷贝的标号点对象
	 */
	public GeoGraphicObject(GeoGraphicObject geographicObject) {
		// Java requires the super call first, so Geometry3D is handed the argument before the null
		// check below runs.
		super(geographicObject);
		
		// A null source raises IllegalArgumentException with a message looked up under
		// constructor.argument.null, filled with the class name.
		if (geographicObject == null) {
        	throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", GeoGraphicObject.class.getName()));
        } 
		
		// Primitives and Strings are assigned directly; sharing Strings leaves the two objects
		// independent because Strings are immutable.
		this.libID = geographicObject.libID;
		this.code = geographicObject.code;
		this.strCode = geographicObject.strCode;
		this.symbolType = geographicObject.symbolType;
		this.symbolName = geographicObject.symbolName;
		this.negativeImage = geographicObject.negativeImage;
		this.symbolRank = geographicObject.symbolRank;
		this.scaleByMap = geographicObject.scaleByMap;
		this.limitWidthHeight = geographicObject.limitWidthHeight;
		// symbolSize, anchorPoint, scale2D and rotate2D are copied, so the copy owns its own points.
		// A null point stays null.
		this.symbolSize = geographicObject.symbolSize == null ? null : new Point2D(geographicObject.symbolSize);
		this.anchorPoint = geographicObject.anchorPoint == null ? null : new Point2D(geographicObject.anchorPoint);
		this.scale2D = geographicObject.scale2D == null ? null : new Point3D(geographicObject.scale2D);
		this.rotate2D = geographicObject.rotate2D == null ? null : new Point3D(geographicObject.rotate2D);
		// The int and double arrays are copied slot by slot into new arrays of the same length, so
		// editing one object's arrays leaves the other unchanged.
		if (geographicObject.subSymbols != null) {
			this.subSymbols = new int[geographicObject.subSymbols.length];
			for (int i=0; i<geographicObject.subSymbols.length; i++) {
				this.subSymbols[i] = geographicObject.subSymbols[i];
			}
		}
		if (geographicObject.scaleValues != null) {
			this.scaleValues = new double[geographicObject.scaleValues.length];
			for (int i=0; i<geographicObject.scaleValues.length; i++) {
				this.scaleValues[i] = geographicObject.scaleValues[i];
			}
		}
		// Each scale point is passed to the Point2D copy constructor, so the copy has its own
		// point objects.
		if (geographicObject.scalePoints != null) {
			this.scalePoints = new Point2D[geographicObject.scalePoints.length];
			for (int i=0; i<geographicObject.scalePoints.length; i++) {
				this.scalePoints[i] = new Point2D(geographicObject.scalePoints[i]);
			}
		}
		this.surroundLineType = geographicObject.surroundLineType;
		// This constructor does not run the default one, so a null source color leaves
		// surroundLineColor null rather than taking the default-constructor color; textStyle2D and
		// middleMarkBounds behave the same way.
		if (geographicObject.surroundLineColor != null) {
			this.surroundLineColor = new Color(geographicObject.surroundLineColor);
		}
		this.surroundLineWidth2D = geographicObject.surroundLineWidth2D;
		this.textContent = geographicObject.textContent;
		this.annotationPosition = geographicObject.annotationPosition;
		if (geographicObject.textStyle2D != null) {
			this.textStyle2D = new TextStyle(geographicObject.textStyle2D);
		}
		if (geographicObject.innerCells != null) {
			this.innerCells = new GraphicObjectCell[geographicObject.innerCells.length];
			for (int i=0; i<geographicObject.innerCells.length; i++) {
				// Each cell goes through the GraphicObjectCell copy constructor, so cells are not
				// shared between the two objects.
				this.innerCells[i] = new GraphicObjectCell(geographicObject.innerCells[i]);
			}
		}
		if (geographicObject.symbolRanks != null) {
			this.symbolRanks = new int[geographicObject.symbolRanks.length];
			for (int i=0; i<geographicObject.symbolRanks.length; i++) {
				this.symbolRanks[i] = geographicObject.symbolRanks[i];
			}
		}
		this.middleMarkExist = geographicObject.middleMarkExist;
		this.algoMaxEditPts = geographicObject.algoMaxEditPts;
		this.algoMinEditPts = geographicObject.algoMinEditPts;
		if (geographicObject.middleMarkBounds != null) {
			this.middleMarkBounds = new Rectangle2D(geographicObject.middleMarkBounds);
		}
		this.symbolIsCanFill = geographicObject.symbolIsCanFill;
	}
	
	/**
	 * 符号库id	
	 */
	public int libID;
	
	/**
	 * 分类码，对应标绘符号的唯一标识。	
	 */
	public int code;
	
	/**
	 * 分类码字符串名称，GeographicObjectRequestEdit中该值可以为空，但在geographicObjectResultSetAddGeographicObjectsFromGeoCollection方法中必须设置对应的分类码（strCode设置的值需要存在）
	 */
	public String strCode;
	
	/**
	 * 标绘符号类型，类型以SymbolManager中ToolSymbol的refId对应
	 */
	public int symbolType;	
	
	/**
	 * 符号名称
	 */
	public String symbolName;
	
	/**
	 * 标绘符号是否为反向图像
	 */
	public boolean negativeImage;
	
	/**
	 * 符号层次, 按标签库中的Level
	 */
	public int symbolRank;
	
	/**
	 * 标绘符号是否随着图层缩放，暂未配置
	 */
	public boolean scaleByMap;		

	/**
	 * 符号是否限定了长宽比（所有类型都有宽高属性的符号在此属性为true时都限定了宽高比例不会根据symbolSize变化而变化，暂时保持
	 */
	public boolean limitWidthHeight;	
	
	/**
	 * 标绘符号大小，单位：像素，-1:保持原有大小;非-1:用指定值，algoMaxEditPts:如果后续做调整会更改
	 */
	public Point2D symbolSize;
	
	/**
	 * 锚点，标绘符号的显示锚点位置
	 */
	public Point2D anchorPoint;

	/**
	 * 标绘符号缩放，后续选择使用
	 **/
	public Point3D scale2D;
	
	/**
	 * 标绘符号旋转的角度，按屏幕坐标系，待尝试使用
	 */
	public Point3D rotate2D;
	
	/**
	 * 随机子符号列表，后续使用是如果存在多个子符号时使用，此处为子符号的id列表
	 */
	public int[] subSymbols;
	
	/**
	 * 标绘符号缩放参考，暂未配置
	 */
	public double[] scaleValues;
	
	/**
	 * 标绘符号缩放参考，暂未配置
	 */
	public Point2D[] scalePoints;

	/**
	 * 标绘符号的外围边界线线型，参考光线样式
	 */
	public int surroundLineType;
	
	/**
	 * 标绘符号的外围边界线颜色
	 */
	public Color surroundLineColor;
	
	/**
	 * 标绘符号的外围边界线宽度
	 */
	public double surroundLineWidth2D;

	/**
	 * 如果符号类型为AnnotationSymbol或SingleVarText，则该字段为符号的文本标注内容
	 */
	public String textContent;
	
	/**
	 * 标绘符号文本标注的显示位置，取值参见:com.torrerio.mapping.AnnotationPosition，待完善。
	 */
	public int annotationPosition;
	
	/**
	 * 标绘符号文本标注的显示风格
	 */
	public TextStyle textStyle2D;

	/**
	 * 注记的具体数值，待作为普通风格的一部分
	 */
	public GraphicObjectCell[] innerCells;
	
	/**
	 * 标绘符号的ω值数组，待作为普通风格的一部分
	 */
	public int[] symbolRanks;

	/**
	 * 是否有中间控制点
	 */
	public boolean middleMarkExist ;

	/**
	 * 标绘符号的最大编辑点个数，用于算法使用，修改此属性无效
	 */
	public int algoMaxEditPts;
	
	/**
	 * 标绘符号的最小编辑点个数，用于算法使用，修改此属性无效
	 */
	public int algoMinEditPts;
	
	/**
	 * 标绘符号中间控制点的位置，参考点
	 */
	public Rectangle2D middleMarkBounds;

	/**
	 * 标绘符号的图像产生切割，获取到的符号决定是否能填充，能填充的时候必须要用填充风格，待修改
	 */
	public boolean symbolIsCanFill;

	@Override
	public boolean equals(Object obj) {
		// Identity short-circuits; otherwise both the Geometry3D comparison and the own-field
		// comparison must hold.
		return obj == this || preEqual(obj) && equalTo(obj);
	}
	private boolean preEqual(Object obj) {
		// The superclass here is Geometry3D, not Object, so the first operand is always false and
		// the result is always super.equals(obj).
		return GeoGraphicObject.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}
	private boolean equalTo(Object objToEqual){
		// instanceof also rejects null and accepts subclass instances.
		if (!(objToEqual instanceof GeoGraphicObject)) {
			return false;
		}
			GeoGraphicObject graphicObject = (GeoGraphicObject) objToEqual;
			EqualsBuilder equalsBuilder = new EqualsBuilder();
			// Arrays such as subSymbols, scalePoints and innerCells are compared element by
			// element, and nested objects by their own equals; any single mismatch makes the
			// result false.
			equalsBuilder.append(this.libID, graphicObject.libID);
			equalsBuilder.append(this.code, graphicObject.code);
			equalsBuilder.append(this.strCode, graphicObject.strCode);
			equalsBuilder.append(this.symbolType, graphicObject.symbolType);
			equalsBuilder.append(this.symbolName, graphicObject.symbolName);
			equalsBuilder.append(this.negativeImage, graphicObject.negativeImage);
			equalsBuilder.append(this.symbolRank, graphicObject.symbolRank);
			equalsBuilder.append(this.scaleByMap, graphicObject.scaleByMap);
			equalsBuilder.append(this.limitWidthHeight, graphicObject.limitWidthHeight);
			equalsBuilder.append(this.symbolSize, graphicObject.symbolSize);
			equalsBuilder.append(this.anchorPoint, graphicObject.anchorPoint);
			equalsBuilder.append(this.scale2D, graphicObject.scale2D);
			equalsBuilder.append(this.rotate2D, graphicObject.rotate2D);
			equalsBuilder.append(this.subSymbols, graphicObject.subSymbols);
			equalsBuilder.append(this.scaleValues, graphicObject.scaleValues);
			equalsBuilder.append(this.scalePoints, graphicObject.scalePoints);
			equalsBuilder.append(this.surroundLineType, graphicObject.surroundLineType);
			equalsBuilder.append(this.surroundLineColor, graphicObject.surroundLineColor);
			equalsBuilder.append(this.surroundLineWidth2D, graphicObject.surroundLineWidth2D);
			equalsBuilder.append(this.textContent, graphicObject.textContent);
			equalsBuilder.append(this.annotationPosition, graphicObject.annotationPosition);
			equalsBuilder.append(this.textStyle2D, graphicObject.textStyle2D);
			equalsBuilder.append(this.innerCells, graphicObject.innerCells);
			equalsBuilder.append(this.symbolRanks, graphicObject.symbolRanks);
			equalsBuilder.append(this.middleMarkExist, graphicObject.middleMarkExist);
			equalsBuilder.append(this.algoMaxEditPts, graphicObject.algoMaxEditPts);
			equalsBuilder.append(this.algoMinEditPts, graphicObject.algoMinEditPts);
			equalsBuilder.append(this.middleMarkBounds, graphicObject.middleMarkBounds);
			equalsBuilder.append(this.symbolIsCanFill, graphicObject.symbolIsCanFill);
			return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		 // Seeds 9101 and 9103 start the builder. The Geometry3D hash goes in first, then the same
		 // 29 fields that equalTo compares, in the same order, so equal objects hash alike.
		 HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(9101, 9103);
		 	int baseValue = super.hashCode();
		 	hashCodeBuilder.append(baseValue);
			hashCodeBuilder.append(this.libID);
			hashCodeBuilder.append(this.code);
			hashCodeBuilder.append(this.strCode);
			hashCodeBuilder.append(this.symbolType);
			hashCodeBuilder.append(this.symbolName);
			hashCodeBuilder.append(this.negativeImage);
			hashCodeBuilder.append(this.symbolRank);
			hashCodeBuilder.append(this.scaleByMap);
			hashCodeBuilder.append(this.limitWidthHeight);
			hashCodeBuilder.append(this.symbolSize);
			hashCodeBuilder.append(this.anchorPoint);
			hashCodeBuilder.append(this.scale2D);
			hashCodeBuilder.append(this.rotate2D);
			hashCodeBuilder.append(this.subSymbols);
			hashCodeBuilder.append(this.scaleValues);
			hashCodeBuilder.append(this.scalePoints);
			hashCodeBuilder.append(this.surroundLineType);
			hashCodeBuilder.append(this.surroundLineColor);
			hashCodeBuilder.append(this.surroundLineWidth2D);
			hashCodeBuilder.append(this.textContent);
			hashCodeBuilder.append(this.annotationPosition);
			hashCodeBuilder.append(this.textStyle2D);
			hashCodeBuilder.append(this.innerCells);
			hashCodeBuilder.append(this.symbolRanks);
			hashCodeBuilder.append(this.middleMarkExist);
			hashCodeBuilder.append(this.algoMaxEditPts);
			hashCodeBuilder.append(this.algoMinEditPts);
			hashCodeBuilder.append(this.middleMarkBounds);
			hashCodeBuilder.append(this.symbolIsCanFill);
	    return hashCodeBuilder.toHashCode();
	}
}
