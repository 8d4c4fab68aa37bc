/*
 * Wraps a native text geometry that is reached through a long handle and mirrors its parts in a
 * Java list of TextPart views, where the view at position i is built from this object and index i.
 * Nearly every public method first checks that the handle is nonzero, calls GeoTextNative or
 * GeometryNative, and then brings the list back in step with the native part count. It does this
 * by appending one view, replacing one slot, or rebuilding the list in reloadParts. The cached
 * textStyle and the parts list are released together in clearHandle, which dispose calls after
 * deleting the native object. Each argument whose handle was passed to native code is then handed
 * to makeSureNativeObjectLive after that call, so the argument stays referenced until the native
 * call has returned.
 */
package com.torrerio.data;

import java.util.ArrayList;

public class GeoText extends Geometry {

    /**
     * One view per native part, in native index order; addPart appends, setPart replaces one slot,
     * insertPart, removePart, fromXML and the along-line factories rebuild it, setEmpty empties it
     * and clearHandle sets it to null.
     */
    private ArrayList parts = null;
    /**
     * Null until getTextStyle finds a nonzero native style handle; after that the same wrapper is
     * returned each time until clearHandle drops it.
     */
    private TextStyle textStyle = null;

    /**
     * Creates an empty native text object, initialises its style through getTextStyle, and starts
     * with no part views.
     */
    public GeoText() {
        // The flag is true where this class creates the native object itself and false in the
        // constructor that wraps a handle it is given.
        setHandle(GeoTextNative.jni_New(), true);
        initTextStyle();
        parts = new ArrayList();
    }

    /**
     * Copy constructor: the source must be non-null and not disposed before its native object is
     * cloned.
     */
    public GeoText(GeoText geoText) {
        if (geoText == null) {
            String message = InternalResource.loadString("geoText",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        if (geoText.getHandle() == 0) {
            String message = InternalResource.loadString("geoText", 
                    "Handle_ObjectHasBeenDisposed", 
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        setHandle(GeoTextNative.jni_Clone(geoText.getHandle()), true);
        parts = new ArrayList();
        // The count comes from the source's Java list rather than the clone's native count, so it
        // relies on that list matching the native parts; a source with 3 parts yields views for
        // indices 0, 1 and 2 on this object.
        int partCount = geoText.getParts().size();
        for (int i = 0; i < partCount; i++) {
            TextPart part = new TextPart(this, i);
            parts.add(part);
        }
        InternalHandleDisposable.makeSureNativeObjectLive(geoText);

    }

    /**
     * Both checks run before any native object is created, so a rejected part leaves nothing
     * allocated.
     */
    public GeoText(TextPart part) {
        if (part == null) {
            String message = InternalResource.loadString("part",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (part.getHandle() == 0) {
            String message = InternalResource.loadString("part",
                    "Handle_UndisposableObject",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        setHandle(GeoTextNative.jni_New(), true);
        initTextStyle();
        parts = new ArrayList();
        //设置文本内容
        addPart(part);
        InternalHandleDisposable.makeSureNativeObjectLive(part);

    }

    /**
     * Delegates to the default constructor, so a null part is caught by addPart's own check rather
     * than here.
     */
    public GeoText(TextPart part, boolean hasM) {
        this();
        // hasM is set before the part is added.
        setHasM(hasM);
        //设置文本内容
        addPart(part);
        InternalHandleDisposable.makeSureNativeObjectLive(part);
    }

    public GeoText(TextPart part, TextStyle textStyle, boolean hasM) {
        this();
        setHasM(hasM);
        //设置文本内容
        addPart(part);
        InternalHandleDisposable.makeSureNativeObjectLive(part);

        // The style is set after the part is added, and setTextStyle stores a clone of it rather
        // than the caller's handle.
        setTextStyle(textStyle);
        InternalHandleDisposable.makeSureNativeObjectLive(textStyle);

    }

    /**
     * All four argument checks run before jni_New, so a bad part or style never leaves a
     * half-built native object.
     */
    public GeoText(TextPart part, TextStyle textStyle) {
        if (part == null) {
            String message = InternalResource.loadString("part",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (textStyle == null) {
            String message = InternalResource.loadString("textStyle",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (part.getHandle() == 0) {
            String message = InternalResource.loadString("part",
                    "Handle_UndisposableObject",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (textStyle.getHandle() == 0) {
            String message = InternalResource.loadString("textStyle",
                    "Handle_UndisposableObject",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // initTextStyle is not called on this path; the style comes from setTextStyle below.
        setHandle(GeoTextNative.jni_New(), true);
        parts = new ArrayList();
        //设置文本内容
        addPart(part);

        setTextStyle(textStyle);
        InternalHandleDisposable.makeSureNativeObjectLive(textStyle);
        InternalHandleDisposable.makeSureNativeObjectLive(part);
    }

    /**
     * Wraps an existing native object without creating one, and builds the part views from its
     * current native part count.
     */
    GeoText(long handle) {
        setHandle(handle, false);
        parts = new ArrayList();
        //设置文本内容
        reloadParts();
    }
    
    /**
     * 创建文本对象
     */
    protected static GeoText creatInstance(long handle) {

        // A zero handle is rejected here, before the package-private constructor would wrap it.
        if (handle == 0) {
            String message = InternalResource.loadString(
                    "handle", "Global_InvalidConstructorArgument",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        return new GeoText(handle);
    }
    
    /**
     * 获取当前空间文本对象的文本内容
     * 
     */
    public String getText() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getText()",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // With zero parts the loop never runs and the empty string is returned; parts "ab" then
        // "c" give "abc".
        String str = "";
        // getPartCount is a native call made on every pass, and getPart range-checks each index
        // against it.
        for (int i = 0; i < getPartCount(); i++) {
            str = str + getPart(i).getText();
        }

        return str;
    }
    
    /**
     * 获取分段数
     */
    public int getPartCount() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getPartCount()",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // The count comes from the native object, not from the size of the Java list.
        return GeoTextNative.jni_GetPartCount(getHandle());
    }
    
    /**
     * 获取当前文本对象的文本显示样式
     */
    public TextStyle getTextStyle() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getTextStyle()",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // The native style is looked up only while nothing is cached; a zero style handle leaves
        // the field null, so the next call asks again.
        if (textStyle == null) {
            long styleHandle = GeoTextNative.jni_GetTextStyle(getHandle());
            if (styleHandle != 0) {
                textStyle = TextStyle.createInstance(styleHandle);
            }
        }
        return textStyle;
    }

    /**
     * 设置当前文本对象的文本显示样式
     */
    public void setTextStyle(TextStyle textStyle) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "setTextStyle(TextStyle textStyle)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // The disposed check reads textStyle's handle before anything is changed on the native
        // side.
        if (textStyle.getHandle() == 0) {
            String message = InternalResource.loadString("textStyle",
                    "Handle_UndisposableObject",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The native object receives the handle of a clone, not the caller's own style handle.
        TextStyle newTextStyle = textStyle.clone();
        GeoTextNative.jni_SetTextStyle(getHandle(), newTextStyle.getHandle());

        InternalHandleDisposable.makeSureNativeObjectLive(newTextStyle);
    }

    /**
     * 判断当前几何对象是否为空
     */
    @Override
    public boolean isEmpty() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getIsEmpty()",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // Empty means the native object reports zero parts, whatever the parts hold.
        return GeoTextNative.jni_GetPartCount(getHandle()) == 0;
    }
    
    /**
     * 添加文本段
     */
    public int addPart(TextPart part) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("addPart(TextPart part)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (part == null) {
            String message = InternalResource.loadString("part",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (part.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "part", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The native side returns the index of the new part; position and M are passed alongside
        // the part's handle.
        int newPartIndex = GeoTextNative.jni_AddPart(getHandle(), part.getHandle(), part.getX(), part.getY(), part.getM());
        // The list stores a new view bound to this object and the returned index, not the caller's
        // TextPart.
        TextPart newPart = new TextPart(this, newPartIndex);

        parts.add(newPart);
        InternalHandleDisposable.makeSureNativeObjectLive(part);

        return newPartIndex;

    }
    
    /**
     * 设置文本对象的可视范围
     */
    public void setViewBounds(Rectangle2D viewBounds) {
        // Checks run in order: handle, exactly one part in the Java list, non-null bounds,
        // positive size.
        this.checkHandle("setVisibleBounds(Rectangle2D viewBounds)");
        if (parts.size() != 1) {
            String message = InternalResource.loadString("m_textParts",
                    "TextPart_Count_ShouldBeOne",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (viewBounds == null) {
            String message = InternalResource.loadString("viewBounds",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Both sides must be strictly positive; width 10 with height 0 is rejected.
        if (viewBounds.getWidth() <= 0 || viewBounds.getHeight() <= 0) {
            String message = InternalResource.loadString("viewBounds",
                    "Rectangle2DWidthAndHeightShouldMoreThanZero",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The four edges are passed as left, top, right, bottom.
        GeoTextNative.jni_SetViewBounds(getHandle(), viewBounds.getLeft(),
                viewBounds.getTop(), viewBounds.getRight(), viewBounds.getBottom());
    }
    
    /**
     * 获取文本对象的可视范围
     * 
     */
    public Rectangle2D getViewBounds() {
        this.checkHandle("Rectangle2D getViewBounds()");
        // The native call fills the four slots, which go to the Rectangle2D constructor in the
        // order they were written.
        double[] bound = new double[4];
        GeoTextNative.jni_GetViewBounds(getHandle(), bound);

        return new Rectangle2D(bound[0], bound[1], bound[2], bound[3]);
    }

    /**
     * 已废弃，始终返回 null
     */
    @Deprecated
    public Rectangle2D getRealBounds() {
        // Always null, whatever the state of the handle.
        return null;
    }

    /**
     * 已废弃，不执行任何操作
     */
    @Deprecated
    public void setRealBounds(Rectangle2D bounds) {
    }
    
    /**
     * 设置当前文本对象是否为矩形文本标签，只有单段文本支持该方法
     */
    public void setRectangleTextEnabled(boolean enable) {
        // Only a single-part text is accepted; zero parts fail the same check as two.
        this.checkHandle("setRectangleTextEnabled(boolean)");
        if (parts.size() != 1) {
            String message = InternalResource.loadString("m_textParts",
                    "TextPart_Count_ShouldBeOne",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        GeoTextNative.jni_SetRectangleTextEnabled(getHandle(), enable);
    }
    
    /**
     * 判断当前二维空间文本对象是否是矩形文本标签，只有文本标签支持该方法
     */
    public boolean isRectangleTextEnabled() {
        // The same one-part rule as the setter, checked on the Java list size.
        this.checkHandle("isRectangleTextEnabled()");
        if (parts.size() != 1) {
            String message = InternalResource.loadString("m_textParts",
                    "TextPart_Count_ShouldBeOne",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoTextNative.jni_IsRectangleTextEnabled(getHandle());
    }

    /**
     * 设置矩形文本标签的轮廓边框样式
     */
    public void setBorderStyle(GeoStyle style) {
        // The border style goes into the geometry's general style slot through GeometryNative,
        // which getBorderStyle reads back through getStyle.
        this.checkHandle("setBoardStyle(GeoStyle style)");
        if (style == null) {
            // A null style clears the cached m_style wrapper and sets the native style handle to
            // 0.
            if (m_style != null) {
                m_style.clearHandle();
                m_style = null;
            }
            GeometryNative.jni_SetStyle(getHandle(), 0L);
        } else {
            if (style.getHandle() == 0) {
                String message = InternalResource.loadString("style", "GlobalArgument_ObjectHasBeenDisposed",
                        "data_resources");
                throw new IllegalArgumentException(message);
            }
            // The native side receives a clone's handle, and the clone is disposed right after the
            // call.
            GeoStyle newStyle = style.clone();
            GeometryNative.jni_SetStyle(getHandle(), newStyle.getHandle());
            newStyle.dispose();
        }
        // The flag is set on both the clearing path and the setting path.
        m_setStyle = true;
        // style may be null here when the border is being cleared.
        InternalHandleDisposable.makeSureNativeObjectLive(style);
    }

    /**
     * 获取矩形文本标签的轮廓边框样式
     */
    public GeoStyle getBorderStyle() {
        this.checkHandle("getBoardStyle()");
        // Returns whatever getStyle returns; there is no separate border-only storage here.
        return getStyle();
    }
    
    /**
     * 获取指定位置文本段
     */
    public TextPart getPart(int index) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getPart(int index)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // The bound comes from the native part count, while the lookup uses the Java list.
        if (index < 0 || index >= getPartCount()) {
            String message = InternalResource.loadString(
                    "index", "Global_IndexOutOfBounds",
                    "data_resources");
            throw new IndexOutOfBoundsException(message);
        }

        return (TextPart) parts.get(index);


    }
    
    /**
     * 将一文本段插入到指定的位置
     */
    public boolean insertPart(int index, TextPart part) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("insertPart(int index, TextPart part)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (part == null) {
            String message = InternalResource.loadString("part",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The upper bound is inclusive, so inserting at the end is allowed: with 2 parts, index 2
        // passes and index 3 is rejected.
        if (index < 0 || index > getPartCount()) {
            String message = InternalResource.loadString(
                    "index", "Global_IndexOutOfBounds",
                    "data_resources");
            throw new IndexOutOfBoundsException(message);
        }

        if (part.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "part", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        boolean success = false;

        success = GeoTextNative.jni_InsertPart(getHandle(), index, part.getHandle(),
                part.getX(), part.getY(), part.getM());
        if (success) {
            // Every view is tied to an index, and all indices after the insertion point shift, so
            // the whole list is rebuilt.
            reloadParts();
        }
        InternalHandleDisposable.makeSureNativeObjectLive(part);

        return success;
    }
    
    /**
     * 获取指定文本段在当前文本对象中的索引
     */
    public int indexOf(TextPart part) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("indexOf(TextPart part)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (part == null) {
            String message = InternalResource.loadString("part",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        if (part.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "part", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Searched only in the Java list with ArrayList.indexOf, giving -1 when no element
        // matches.
        return parts.indexOf(part);
        
    }
    
    /**
     * 删除特定位置的文本段
     */
    public boolean removePart(int index) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("removePart(int index)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (index < 0 || index >= getPartCount()) {
            String message = InternalResource.loadString(
                    "index", "Global_IndexOutOfBounds",
                    "data_resources");
            throw new IndexOutOfBoundsException(message);
        }
        // On failure the list is left as it was; on success the later parts shift down, so the
        // list is rebuilt.
        boolean success = GeoTextNative.jni_RemovePart(getHandle(), index);
        if (success) {
            reloadParts();
        }
        return success;
    }
    
    /**
     * 将指定索引位置的文本段替换成指定的新文本段
     */
    public boolean setPart(int index, TextPart part) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setPart(int index, TextPart part)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (part == null) {
            String message = InternalResource.loadString("part",
                    "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (index < 0 || index >= getPartCount()) {
            String message = InternalResource.loadString(
                    "index", "Global_IndexOutOfBounds",
                    "data_resources");
            throw new IndexOutOfBoundsException(message);
        }
        if (part.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "part", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        boolean success = false;
        success = GeoTextNative.jni_SetPart(getHandle(), index, part.getHandle(),
                part.getX(), part.getY(), part.getM());
        if (success) {
            // Only the replaced slot gets a new view, because no other index moves.
            TextPart newPart = new TextPart(this, index);
            parts.set(index, newPart);
        }
        InternalHandleDisposable.makeSureNativeObjectLive(part);

        return success;
    }
    
    /**
     * 将标签沿着线对象绘制
     */
    public static GeoText makeAlongLineText(String text, GeoLine line) {
        // The line's handle is checked before the text; text made only of spaces, such as "  ", is
        // rejected as empty.
        if (line.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "line", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (text == null || text.trim().length() == 0) {
            String message = InternalResource.loadString("text",
                    "Global_StringIsNullOrEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The result is built on a freshly created owned GeoText and returned only if the native
        // call succeeds, otherwise null.
        GeoText newText = new GeoText();
        // false with 0.0 leaves the fixed angle off; the three-argument overload passes true and
        // its angle.
        boolean success = GeoTextNative.jni_MakeAlongLineText(newText.getHandle(), text, line.getHandle(), false, 0.0);
        if (success) {
            // The native call has filled the parts, so the views are built from the new native
            // count.
            newText.reloadParts();
            InternalHandleDisposable.makeSureNativeObjectLive(line);
            return newText;
        }
        InternalHandleDisposable.makeSureNativeObjectLive(line);

        return null;
    }
    
    /**
     * 将标签沿着线对象绘制
     */
    public static GeoText makeAlongLineText(String text, GeoLine line, double fixedAngle) {
        if (line.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "line", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if (text == null || text.trim().length() == 0) {
            String message = InternalResource.loadString("text",
                    "Global_StringIsNullOrEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        GeoText newText = new GeoText();
        // Same as the two-argument form, but with the fixed angle turned on and the given angle
        // passed.
        boolean success = GeoTextNative.jni_MakeAlongLineText(newText.getHandle(), text, line.getHandle(), true, fixedAngle);
        if (success) {
            newText.reloadParts();
            InternalHandleDisposable.makeSureNativeObjectLive(line);
            return newText;
        }
        InternalHandleDisposable.makeSureNativeObjectLive(line);
        return null;
    }
    
    /**
     * 将文本对象转换为面对象
     */
    public GeoRegion convertToRegion(int segmentCount) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("convertToRegion(int segmentCount)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // segmentCount goes to the native call unchecked; a zero result handle makes this method
        // return null.
        long regionHandle = GeoTextNative.jni_ConvertToRegion(getHandle(), segmentCount);
        GeoRegion newRegion = null;
        if (regionHandle != 0) {
            newRegion = new GeoRegion(regionHandle);
            // The new region is marked disposable, so the caller can dispose it.
            newRegion.setIsDisposable(true);
        }
        return newRegion;
    }
    
    /**
     * 克隆当前几何对象
     */
    @Override
    public GeoText clone() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("clone()",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // Cloning goes through the copy constructor, which clones the native object and rebuilds
        // the part views.
        return new GeoText(this);
    }

    /**
     * 清空当前几何对象
     */
    @Override
    public void setEmpty(){
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setEmpty()",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // The native content is cleared first and the Java list second, so the list ends with zero
        // views matching zero native parts.
        GeoTextNative.jni_Clear(getHandle());
        parts.clear();
    }

    /**
     * 释放几何引擎对象
     */
    @Override
    public void dispose() {
        // Objects for which getIsDisposable is false cannot be disposed and throw instead.
        if (!getIsDisposable()) {
            String message = InternalResource.loadString("dispose()",
                    "Handle_UndisposableObject",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }

        // A second dispose finds a zero handle and does nothing.
        if (getHandle() != 0) {
            GeoTextNative.jni_Delete(getHandle());
            // With the handle at zero, later calls fail their disposed checks instead of reaching
            // native code.
            setHandle(0L);
            clearHandle();
        }

    }


    @Override
    public  boolean fromXML(String xml) {
        // A successful load replaces the native content, so the part views are rebuilt; on failure
        // they are left as they were.
        boolean success = super.fromXML(xml);
        if(success){
            reloadParts();
        }
        return success;
    }

    @Override
    protected void clearHandle() {

        // The parent's cleanup runs first, then this class drops its own list and cached style.
        super.clearHandle();

        // The null guard lets this run again after an earlier clear has set parts to null.
        if (parts != null) {
            parts.clear();
            parts = null;
        }
        if (textStyle != null) {
            // The cached style wrapper has its handle cleared as well.
            textStyle.clearHandle();
            textStyle = null;
        }

    }

    /**
     * 获取文本段列表
     */
    ArrayList getParts() {
        // Returns the live list, not a copy; the copy constructor reads its size.
        return parts;
    }

    // 初始化显示效果
    void initTextStyle() {
        //初始化文本风格，形成文本风格对象，保持对象存在
        getTextStyle().initialize();

    }

    //重新加载parts
    private void reloadParts() {
        // Throws away all existing views and creates one per native part, indices 0 to count minus
        // 1, so every view matches the current native order.
        parts.clear();
        int partCount = getPartCount();
        for (int i = 0; i < partCount; i++) {
            TextPart newPart = new TextPart(this, i);
            parts.add(newPart);
        }
    }


}
