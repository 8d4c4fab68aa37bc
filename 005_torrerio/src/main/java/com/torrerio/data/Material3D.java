/*
 * Wraps a native 3D material, reached through a long handle, and keeps a Java list of TextureData
 * wrappers beside the native list of texture names. Entry i of the Java list matches GroupIndex i
 * on the native side. Methods that add, remove, replace or reset textures change both sides
 * together: setTextures, removeTexture and updateTexture change the Java list first and then call
 * Material3DNative. Native material type codes pick between this class and Material3DPBR in
 * fromJSON and createInstance. After dispose() the handle is 0, and most accessors then throw
 * IllegalStateException.
 */
package com.torrerio.data;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * @brief 材质类。
 *
 *        通过材质类的对象可以获取材质的名称以及所包含的纹理。
 */
public class Material3D extends InternalHandleDisposable {

	/**
	 * Java-side texture wrappers, kept in the same order as the native texture names. Several
	 * methods replace this list with a new ArrayList instead of clearing it, so callers holding
	 * the old list from getTextureDatas can see stale contents.
	 */
	ArrayList<TextureData> textures = new ArrayList<TextureData>();

	/**
	 * @brief 使用已有的材质指针初始化 Material3D 对象的新实例。
	 * @param handle 材质对象的进程指针。
	 */
	protected Material3D(long handle) {
		// Wraps an existing native pointer as it is, without calling jni_New2. The texture list
		// stays empty until a caller such as fromJSON or createInstance fills it.
		setHandle(handle, true);
	}

	/**
	 * @brief 使用几何实体对象初始化 Material3D 对象的新实例。
	 * @param handle 材质对象的进程指针。
	 */
	protected Material3D(long handle, long modelhandle) {
		// The wrapped object is the copy made by jni_New2, but the texture handles are read from
		// the source handle together with the model handle.
		setHandle(Material3DNative.jni_New2(handle), true);
		long[] handleTextures = Material3DNative.jni_GetTextureData(handle, modelhandle);

		if (null != handleTextures && handleTextures.length > 0) {
			for (int i = 0; i < handleTextures.length; i++) {
				// Zero handles are skipped, so the list can be shorter than the returned array.
				if (handleTextures[i] != 0) {
					textures.add(new TextureData(handleTextures[i]));
				}
			}
		}
	}

	/**
	 * @brief 使用几何实体对象初始化 Material3D 对象的新实例。(内部提供资源列表，获取独立纹理)
	 * @param pMaterial 材质对象的进程指针。
	 * @param pEM 模型实体管理器。
	 */
	protected Material3D(long pMaterial, ModelEntityManager pEM) {
		setHandle(Material3DNative.jni_New2(pMaterial), true);
		// Reads texture handles through the entity manager and installs them with resetTexureData,
		// which drops any earlier wrappers.
		long[] pTextures = Material3DNative.jni_GetTextureData2(pMaterial, pEM.getHandle());
		resetTexureData(pTextures);
		// This runs after the native read, so pEM is still referenced while its handle is in use.
		makeSureNativeObjectLive(pEM);
	}

	/**
	 * @brief reset 材质的纹理资源
	 * @param handleTextures 纹理资源指针数组。
	 */
	protected void resetTexureData(long[] handleTextures) {
		// Releases the current wrappers first. If the new array is null or empty, the list is left
		// cleared instead of being replaced.
		disposeTextures();

		if (null != handleTextures && handleTextures.length > 0) {
			textures = new ArrayList<TextureData>();
			for (int i = 0; i < handleTextures.length; i++) {
				if (handleTextures[i] != 0) {
					textures.add(new TextureData(handleTextures[i]));
				}
			}
		}
	}

	/**
	 * @brief 回收材质的纹理。
	 */
	void disposeTextures() {
		if (null == textures) {
			return;
		}

		// Each wrapper is disposed and then the list is emptied. The list object itself is kept,
		// and a null list makes this a no-op.
		for (int i = 0; i < textures.size(); i++) {
			textures.get(i).dispose();
		}

		textures.clear();

		return;
	}

	/**
	 * @brief 初始化 Material3D 对象的新实例。
	 */
	public Material3D() {
		long pMaterial3D = Material3DNative.jni_New();
		setHandle(pMaterial3D, true);
	}

	/**
	 * @brief 使用已有的 Material3D 对象初始化 Material3D 对象的新实例。
	 * @param materialSrc 已有的 Material3D 对象。
	 */
	public Material3D(Material3D materialSrc) {
		if (null == materialSrc) {
			String message = InternalResource.loadString("materialSrc", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// A source that has already been disposed has handle 0 and is rejected here, before any
		// native copy is made.
		long handle = materialSrc.getHandle();
		if (0 == handle) {
			String message = InternalResource.loadString("materialSrc", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		setHandle(Material3DNative.jni_New2(handle), true);
		
		disposeTextures();

		if (null != materialSrc.textures) {
			ArrayList<TextureData> texturesSrc = materialSrc.textures;

			if (texturesSrc.size() > 0) {
				textures = new ArrayList<TextureData>();
				for (int i = 0; i < texturesSrc.size(); i++) {
					// Each new wrapper is built from the source texture's handle and takes its
					// external flag. Names are not copied in this step.
					TextureData texture = new TextureData(texturesSrc.get(i).getHandle());
					texture.setExternal(texturesSrc.get(i).isExternal());
					textures.add(texture);
				}
			}
		}
	}

	/**
	 * @brief 初始化 Material3D 对象的新实例。
	 * @param name 材质名称。
	 */
	public Material3D(String name) {
		long handle = Material3DNative.jni_New();
		// The name is set on the raw native object before it is wrapped, so no disposed-handle
		// check is needed.
		Material3DNative.jni_setName(handle, name);
		setHandle(handle, true);
	}

	/**
	 * @brief 回收材料的资源。
	 */
	@Override
	public void dispose() {
		// Because clearHandle() sets the handle to 0, a second dispose() call lands here and
		// throws.
		if (0 == getHandle()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		// Order: delete the native material, then release the texture wrappers, then zero the
		// handle.
		Material3DNative.jni_Delete(getHandle());
		disposeTextures();
		clearHandle();
	}

	/**
	 * @brief 设置材质的名称。
	 * @param value 材质的名称。
	 */
	public void setName(String value) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		Material3DNative.jni_setName(getHandle(), value);
	}

	/**
	 * @brief 返回材质的名称。
	 * @return 材质的名称。
	 */
	public String getName() {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return Material3DNative.jni_GetName(getHandle());
	}

	/**
	 * @brief 返回材质中所包含的纹理列表。
	 * @return 当前对象载入的纹理列表.
	 */
	public ArrayList<TextureData> getTextures() {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Returns a new list of new wrappers; the internal list itself is never handed out here.
		// An entry with a handle is rebuilt from that handle, an entry with handle 0 that is
		// external becomes an external placeholder, and any other handle-0 entry is dropped.
		// Example: [handle 5, (0, external), (0, not external)] gives two entries, and each keeps
		// its name.
		ArrayList<TextureData> texturesSrc = new ArrayList<TextureData>();

		if (null != textures) {
			for (int i = 0; i < textures.size(); i++) {
				TextureData texture = null;
				if (textures.get(i).getHandle() != 0) {
					texture = new TextureData(textures.get(i).getHandle());
				} else if(textures.get(i).isExternal()){
					texture = new TextureData(true);
				}
					if (null != texture) {
					texture.setName(textures.get(i).getName());
					texturesSrc.add(texture);
				}
			}

		}

		return texturesSrc;
	}
	
	/**
	 * @brief 返回材质中所包含的纹理列表。
	 * @return 当前对象载入的纹理列表.
	 */
	protected ArrayList<TextureData> getTextureDatas() {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		

		// Unlike getTextures, this returns the live internal list, so changes the caller makes to
		// it change this material.
		return textures;
	}

	/**
	 * @brief 载入纹理列表到当前材质。
	 * @param value 要设置的纹理列表。
	 */
	public void setTextures(ArrayList<TextureData> value) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (null == value) {
			String message = InternalResource.loadString("value", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		disposeTextures();

		String[] textureNames = null;
		// An empty value leaves textureNames null and the list cleared, so the native side gets
		// null, as in removeTextures.
		if (value.size() > 0) {
			textureNames = new String[value.size()];
			textures = new ArrayList<TextureData>();

			for (int i = 0; i < value.size(); i++) {
				TextureData texture = null;
				// External textures become handle-less placeholders. All others are wrapped around
				// the source's handle.
				if(value.get(i).isExternal()){
					texture = new TextureData(true);
				}else{
					texture = new TextureData(value.get(i).getHandle());
				}
				texture.setName(value.get(i).getName());
				textures.add(i, texture);

				// Names go to the native side in list order, which keeps Java index i and native
				// GroupIndex i aligned.
				textureNames[i] = value.get(i).getName();
			}
		}

		Material3DNative.jni_SetTextureName(getHandle(), textureNames);
		// Keeps value referenced until the native call has finished.
		makeSureNativeObjectLive(value);
	}

	/**
	 * @brief 在当前材质下添加一张纹理，返回纹理在当前材质下相应的索引（GroupIndex）。
	 * @return 纹理在当前材质下相应的索引（GroupIndex）。
	 */
	public int addTexture(TextureData textureData) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (null == textureData) {
			String message = InternalResource.loadString("TextureData", "Global_ArgumentNull",
					"data_resources");
			// A null argument returns -1 instead of throwing.
			return -1;
		}

		TextureData texture = null;
		if(textureData.isExternal()){
			texture = new TextureData(true);
		}else{
			texture = new TextureData(textureData.getHandle());
		}
		
		texture.setName(textureData.getName());
		// The wrapper is appended to the Java list before the native add. The native result is the
		// new GroupIndex.
		textures.add(texture);

		makeSureNativeObjectLive(textureData);

		return Material3DNative.jni_AddTexture(getHandle(), texture.getName());
	}

	/**
	 * @brief 删除当前材质下指定索引的纹理。
	 * @param textureIndex  要删除的纹理的索引。纹理的索引从 0 开始编号。
	 * @return 删除成功返回 true,删除失败返回 false。当删除的纹理的索引 textureIndex 小于 0 或者大于当前材质下的纹理数目时，返回 false。
	 */
	public boolean removeTexture(int textureIndex) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The bound comes from the Java list size, not from the native count.
		if (textureIndex < 0 || textureIndex >= textures.size()) {
			String message = InternalResource.loadString("index", "Global_ArgumentNull",
					"data_resources");
			return false;
		}
		
		// The Java entry is removed and disposed, then the native entry at the same index. Later
		// entries shift down by one on both sides.
		TextureData texturedata = textures.get(textureIndex);
		textures.remove(textureIndex);
		texturedata.dispose();
		
		return Material3DNative.jni_RemoveTexture(getHandle(), textureIndex);
	}

	/**
	 * @brief 修改当前材质下指定子项（textureIndex）的纹理数据（纹理名称，纹理路径）。
	 * @param textureIndex
	 *            要修改的纹理的索引。纹理的索引从 0 开始编号。
	 * @param textureData
	 *            新的纹理数据对象。
	 * 
	 * @return 修改成功返回 true，修改失败返回 false。
	 */
	public boolean updateTexture(int textureIndex, TextureData textureData) {

		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (textureIndex < 0 || textureIndex >= textures.size()) {
			String message = InternalResource.loadString("index", "Global_ArgumentNull",
					"data_resources");
			return false;
		}
		
		TextureData texture = null;
		if(textureData.isExternal()){
			texture = new TextureData(true);
		}else{
			texture = new TextureData(textureData.getHandle());
		}
		texture.setName(textureData.getName());
		// The new wrapper replaces the old one at the same index, and only then is the old wrapper
		// disposed.
		TextureData texturedata = textures.get(textureIndex);
		textures.set(textureIndex, texture);
		texturedata.dispose();
		
		boolean bUpdate = Material3DNative.jni_UpdateTexture(getHandle(), textureIndex, texture.getName());
		makeSureNativeObjectLive(textureData);
		
		return bUpdate;
	}

	/**
	 * @brief 返回材质对象的纹理数据（已经过时请使用List版本的 getTextures）
	 * @return 当前对象载入的纹理数据，默认返回第一个纹理数据（datas为空将返回null）.
	 */
	@Deprecated
	public TextureData getTexture() {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		TextureData data = null;
		// Only entry 0 is used, rebuilt by the same rules as getTextures. Returns null when the
		// list is empty, or when entry 0 has no handle and is not external.
		if (null != textures && textures.size() > 0) {
			if (textures.get(0).getHandle() != 0) {
				data = new TextureData(textures.get(0).getHandle());
			} else if(textures.get(0).isExternal()){
				data = new TextureData(true);
			}
			
			if (null != data) {
				data.setName(textures.get(0).getName());
			}
		}

		return data;
	}

	/**
	 * @brief 返回材质对象的纹理数据 内含格式（BufferImage）。
	 * @return 当前对象载入的纹理数据.
	 */
	public TextureData getTexture(int index) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// An index outside the list returns null instead of throwing.
		if (index < 0 || index >= textures.size()) {
			return null;
		}

		TextureData data = null;
		if (textures.get(index).getHandle() != 0) {
			data = new TextureData(textures.get(index).getHandle());
		}else if(textures.get(index).isExternal()){
			data = new TextureData(true);
		}
		
		if (null != data) {
			data.setName(textures.get(index).getName());
		}

		return data;
	}

	/**
	 * @brief 设置材质纹理数据 （已经过时请使用List版本的 setTextures）
	 * @param value
	 *            要设置的纹理数据。
	 * @exception IOException
	 *                写入失败时抛出异常。
	 */
	@Deprecated
	public void setTexture(TextureData value) throws IOException {
		// Requires a handle-backed texture that has image data. An image with zero width or height
		// is rejected below.
		if (null == value || value.getHandle() == 0 || value.getData() == null) {
			String message = InternalResource.loadString("value", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		BufferedImage image = value.getData();
		if (image.getWidth() == 0 || image.getHeight() == 0) {
			String message = InternalResource.loadString("value", "Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		disposeTextures();

		String[] textureNames = new String[1];
		textures = new ArrayList<TextureData>();
		// The native name comes from the new wrapper's getName(), not from value's.
		TextureData texture = new TextureData(value.getHandle());
		textures.add(texture);
		textureNames[0] = texture.getName();

		makeSureNativeObjectLive(value);
		Material3DNative.jni_SetTextureName(getHandle(), textureNames);
	}

	/**
	 * @brief 设置材质颜色。
	 * @param value 相关的颜色值。
	 */
	public void setMaterialColor(Color value) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Arguments go to the native side in the order alpha, red, green, blue.
		Material3DNative.jni_SetMaterialColor(getHandle(), value.getAlpha(), value.getRed(), value.getGreen(),
				value.getBlue());
	}

	/**
	 * @brief 返回材质颜色。
	 * @return value 材质颜色值。
	 */
	public Color getMaterialColor() {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		int[] color = Material3DNative.jni_GetMaterialColor(getHandle());
		// The native array is read as [alpha, red, green, blue]. Example: {255, 10, 20, 30}
		// becomes Color(10, 20, 30, 255), meaning r=10, g=20, b=30, a=255.
		Color value = new Color(color[1], color[2], color[3], color[0]);

		color = null;

		return value;
	}

	/**
	 * @brief 检查材质是否有效。
	 * @return 如果材质有效，返回 true,否则返回 false。
	 */
	public boolean check() {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		long[] pUnreadTextures = null;

		if (null != textures) {
			// One slot per list entry, holding that entry's handle. External placeholders give 0,
			// and a null list sends null.
			pUnreadTextures = new long[textures.size()];
			for (int i = 0; i < textures.size(); i++) {
				pUnreadTextures[i] = textures.get(i).getHandle();
			}
		}
		boolean bSuccess = Material3DNative.jni_Check(getHandle(), pUnreadTextures);
		pUnreadTextures = null;

		return bSuccess;
	}

	/**
	 * @brief 设置位置信息。
	 * @param pnt 位置信息。
	 */
	public void setPosition(int iTexture, Point3D pnt) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// iTexture is passed to the native side unchanged, as the texture's GroupIndex. The same
		// holds for setRotate, setScale, getMatrix and the wrap-mode methods.
		Material3DNative.jni_SetPosition(getHandle(), iTexture, pnt.getX(), pnt.getY(), pnt.getZ());
	}

	/**
	 * @brief 设置分别绕X,Y,Z轴旋转的角度值。
	 */
	public void setRotate(int iTexture, double dbX, double dbY, double dbZ) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		Material3DNative.jni_SetRotate(getHandle(), iTexture, dbX, dbY, dbZ);
	}

	/**
	 * @brief 设置分别作用在X，Y，Z轴的缩放值。
	 */
	public void setScale(int iTexture, double dbX, double dbY, double dbZ) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		Material3DNative.jni_SetScale(getHandle(), iTexture, dbX, dbY, dbZ);
	}

	/**
	 * @brief 获取位置信息矩阵。
	 * @return 位置信息矩阵。
	 */
	public Matrix getMatrix(int iTexture) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		double[] pMatrix = Material3DNative.jni_GetMaterialMatrix(getHandle(), iTexture);
		// Any result that is not exactly 16 values, as a 4x4 matrix would have, gives null.
		if (null != pMatrix && pMatrix.length == 16) {
			return new Matrix(pMatrix);
		}

		return null;
	}

	/**
	 * @brief 设置纹理的环绕模式。
	 * @param mode
	 *            环绕模式。
	 */
	public void setTextureWrapMode(int iTexture, TextureWrapMode mode) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The enum is passed as its integer value. getTextureWrapMode maps it back with
		// Enum.parseUGCValue.
		Material3DNative.jni_SetTextureWrapMode(getHandle(), iTexture, mode.value());
		makeSureNativeObjectLive(mode);

	}

	/**
	 * @brief 返回纹理材质环绕模式。
	 * @return 一个 TextureWrapMode 类型的值，表示环绕的模式。
	 */
	public TextureWrapMode getTextureWrapMode(int iTexture) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("Material3D", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		int nTex = Material3DNative.jni_GetTextureWrapMode(getHandle(), iTexture);

		return (TextureWrapMode) Enum.parseUGCValue(TextureWrapMode.class, nTex);
	}

	/**
	 * @brief 删除当前材质下所有纹理。
	 */
	public void removeTextures() {
		disposeTextures();
		long pMaterial3D = getHandle();
		// Null names clear the native texture list, matching the Java list that disposeTextures
		// just emptied.
		Material3DNative.jni_SetTextureName(pMaterial3D, null);
	}

	/**
	 * @brief 返回材质类型
	 * @return 材质类型。
	 */
	public MaterialType getMaterialType() {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("getMaterialType",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Native code 3 maps to COMMON, and every other code maps to PBR.
		switch (Material3DNative.jni_GetMaterialType(getHandle())) {
		case 3:
			return MaterialType.COMMON;
		default:
			return MaterialType.PBR;
		}
	}

	/**
	 * @brief 添加纹理，返回纹理索引。
	 * @return 纹理在当前材质下相应的索引（GroupIndex）。
	 */
	public int addTexture(String imagePath) {
		// An empty path returns -1 before the disposed-handle check.
		if (imagePath.isEmpty()) {
			return -1;
		}

		if (0 == getHandle()) {
			String message = InternalResource.loadString("addTexture",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		TextureData tex = new TextureData(imagePath);
		// contains relies on TextureData.equals. The native add runs whether or not the wrapper
		// was appended.
		if(!textures.contains(tex)) {
			textures.add(tex);

		}
		return Material3DNative.jni_AddTexture(getHandle(), imagePath);
	}

	/**
	 * @brief 获取纹理数量
	 * @return 纹理数量
	 */
	public int getTextureCount() {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("getTextureCount",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// This is the native count, which can differ from textures.size() when entries were
		// skipped on the Java side.
		return Material3DNative.jni_GetTextureCount(getHandle());
	}

	/**
	 * @brief 从材质文件中获取材质对象
	 * @param jsonFile json 文件的完整路径。
	 */
	@Deprecated
	public static Material3D fromJSON(String jsonFile) {
		// Defaults to treating every texture as external, so no image files are loaded.
		return fromJSON(jsonFile, true);
	}

	/**
	 * @brief 从材质文件中获取材质对象
	 * @param jsonFile json 文件的完整路径。
	 * @param isExternalTextures
	 * 是否为外部纹理。
	 */
	public static Material3D fromJSON(String jsonFile, boolean isExternalTextures) {
		if (Objects.isNull(jsonFile) || jsonFile.isEmpty())
			return null;
		
		long MaterialPtr = Material3DNative.jni_FromJSON(jsonFile);
		if (MaterialPtr == 0)
			return null;
		
		Material3D material = null;
		// Code 3 gives Material3D. Any other code gives Material3DPBR, unlike createInstance,
		// which returns null for unknown codes.
		switch (Material3DNative.jni_GetMaterialType(MaterialPtr)) {
		case 3:
			material = new Material3D(MaterialPtr);
			break;
		default:
			material = new Material3DPBR(MaterialPtr);
			break;
		}
		
		int textureCount = material.getTextureCount();
		material.textures = new ArrayList<TextureData>();
		for (int i = 0; i < textureCount; i++) {
			// The state array is read as [external flag, path]; only the path is used here.
			// Entries that are null or not of length 2 are skipped, so the list can hold fewer
			// entries than textureCount.
			String[] textureState = Material3DNative.jni_GetTextureState(MaterialPtr, i);
			if (Objects.isNull(textureState) || textureState.length != 2) 
				continue;
			
			String path = textureState[1];
			TextureData texData = null;
			// External mode stores a placeholder named by the path. Otherwise the image is loaded
			// from the path, and the wrapper is disposed if loading fails.
			if(isExternalTextures){
				texData = new TextureData(true);
				texData.setName(path);
				material.textures.add(texData);
			}
			else{
				// 从文件加载纹理，失败时释放
				texData = new TextureData();
				if (texData.fromFile(path)) {
					texData.setName(path);
					material.textures.add(texData);
				} else {
					texData.dispose();
				}
			}
			
		}
		
		return material;
	}

	/**
	 * @brief 将当前材质存储到材质文件中.
	 * @param jsonFile json 文件的完整路径。
	 */
	public boolean toJSON(String jsonFile) {
		if (0 == getHandle()) {
			String message = InternalResource.loadString("toJSON", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if(Objects.isNull(jsonFile) || jsonFile.isEmpty())
			return false;
		
		// One slot per list entry. External textures are sent as 0, and all others as their
		// handle.
		long[] ptexData = new long[textures.size()];
		for (int i = 0; i < textures.size(); i++)
			if(textures.get(i).isExternal())
				ptexData[i] = 0L;
			else
				ptexData[i] = textures.get(i).getHandle();

		return Material3DNative.jni_ToJSON(getHandle(), jsonFile, ptexData);
	}
	
	/**
	 * Codes 1 and 2 give Material3DPBR and code 3 gives Material3D. Any other code leaves material
	 * null, so null is returned and no textures are attached.
	 */
	static protected Material3D createInstance(long native_material, long []native_texdataPtrs) {
		if (native_material == 0)
			return null;
		
		Material3D material = null;
		switch (Material3DNative.jni_GetMaterialType(native_material)) {
		case 1:
		case 2:
			material = new Material3DPBR(native_material);
			break;
		case 3: 
			material = new Material3D(native_material);
			break;
		}
	
		if (material != null && native_texdataPtrs != null && native_texdataPtrs.length > 0) {
			for (int i = 0; i < native_texdataPtrs.length; i++) {
				if (native_texdataPtrs[i] != 0) {
					material.textures.add(new TextureData(native_texdataPtrs[i]));
				}
			}
		}
		
		return material;
	}
	
	static protected Material3D createInstance(long native_material) {
		if (native_material == 0)
			return null;
		
		Material3D material = null;
		switch (Material3DNative.jni_GetMaterialType(native_material)) {
		case 1:
		case 2:
			material = new Material3DPBR(native_material);
			break;
		case 3: 
			material = new Material3D(native_material);
			break;
		}
		
		// Textures are rebuilt from native state, not from handles. Boolean.parseBoolean makes any
		// flag other than a case-insensitive "true" count as non-external.
		int textureCount = Material3DNative.jni_GetTextureCount(native_material);
				
		ArrayList<TextureData> textures = new ArrayList<TextureData>();
		for (int i = 0; i < textureCount; i++) {
			String[] textureState = Material3DNative.jni_GetTextureState(native_material, i);
			if (Objects.isNull(textureState) || textureState.length != 2) 
				continue;
			
			boolean isExternal = Boolean.parseBoolean(textureState[0]);
			String path = textureState[1];
			TextureData texData = null;
			if(isExternal){
				texData = new TextureData(isExternal);
				texData.setName(path);
				textures.add(texData);
			}else{
				// 从文件加载纹理，失败时释放
				texData = new TextureData(path);
				if (texData.fromFile(path)) {
					textures.add(texData);
				} else {
					texData.dispose();
				}
			}
		}
		
		// The rebuilt list is attached only when the type code matched a class.
		if(material != null) {
			material.textures = textures;
		}
		return material;
	}
	
}
