/*
 * Builds a thumbnail image for a WMTS layer. It fetches and parses the service's capabilities XML,
 * resolves the layer name, the tile matrix set and the tile matrix for the map level, then works
 * out which tile rows and columns cover the layer extent. Each row of tiles is fetched and joined
 * into a row image, the rows are stacked into one image, and that image is cropped to the extent,
 * all through IM4JavaUtil with the configured ImageMagick path. Temporary files go in the map's
 * temp directory.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.im4java.core.IM4JavaException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class WMTSThumbnail{
	
	 //imageMagickPath
    private String magickPath = null;

    /**
     * File-name prefix for the row, joined and cropped images. The one-argument constructor leaves
     * it null, and string concatenation then writes "null" as the prefix.
     */
    private String tmpImgPrefix = null;
    
    private static final String identifierTag = "ows:Identifier";
    
	WMTSThumbnail(String magickPath){
		this.magickPath = magickPath;
	}
	
	WMTSThumbnail(String magickPath,String tmpImgPrefix){
		this.magickPath = magickPath;
		this.tmpImgPrefix = tmpImgPrefix;
	}
	
	/**
	 * 获取WMTS服务的瓦片，并拼接成一张图片
	 * @param layerInfo
	 * @param mapInfo
	 * @return 生成“xx_wmts_aftercut.png”图片的地址，如“/usr/local/.../map-204efdfd-ebaf-40a5-89d6-0dad4ce1e266/temp_c8d9d621-a7e1-4896-97ca-2645d6ed9c41_wmts_aftercut.png”
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public String createSubImage(Layer layerInfo,ViewerMap mapInfo) throws ClientProtocolException, IOException, InterruptedException, IM4JavaException{

		// Non-WMTS layers yield null before any directory is created or request is made.
		if(!layerInfo.type.equals(SourceType.WMTS)){
			return null;
		}
		
		// 创建地图缩略图目录
		String tempDir = MapThumbnailUtil.createTempDirForMap(mapInfo.id);
		
		String resultImgAdd = null;//生成“xx_wmts_aftercut.png”图片的地址（返回值）
				
		//解析xml获取WMTS信息
		String layerName =null;
		//加载并解析xml
		String wmtsCapabilitiesResult = UrlTool.getResourceByUrl(layerInfo.url,null);
		Document wmtsCapabilitiesDocument = XMLTool.parse(wmtsCapabilitiesResult,false);
		Node wmtsCapabilitiesNode = wmtsCapabilitiesDocument.getDocumentElement();
		
		//解析WMTS服务能力信息
		Node contentNode = XMLTool.getChildNode(wmtsCapabilitiesNode, "Contents");
		//取得Layer节点下的图层名称name，图层的wmts描述信息identifier，o/p：用于拼接http请求URL字符串
		if(layerInfo.name==null){
			//从子节点layer中获取
			Node[] layerNodes = XMLTool.getChildNodes(contentNode, "Layer");
			for(Node childLayerNode :layerNodes){
				//若子图层（结尾）包含一个TileMatrixSetLink，且其TileMatrixSet的值与对应图层的identifier值相同，则该子图层为对应图层的 子图层
				Node[] TileMatrixSetLinks = XMLTool.getChildNodes(childLayerNode, "TileMatrixSetLink");
				for(Node tileMatrixSetLinkNode : TileMatrixSetLinks){
					Node tileMatrixSetNode = XMLTool.getNode(tileMatrixSetLinkNode, new String[]{"TileMatrixSet"});
					String tileMatrixSetName = tileMatrixSetNode.getTextContent();
					if(layerInfo.identifier.equals(tileMatrixSetName)){
						Node identifierNode = XMLTool.getChildNode(childLayerNode, identifierTag);
						layerName = identifierNode.getTextContent();
						break;
					}
				}
				// The inner break only leaves the link loop; this check stops the outer Layer loop
				// once a name has been found.
				if(StringUtils.isNotBlank(layerName)){
					break;
				}
			}
		}
		else{
			layerName = layerInfo.name;
		}
		//取得对应TileMatrixSet节点的TileMatrix节点
		Node[] tileMatrixSets = XMLTool.getChildNodes(contentNode, "TileMatrixSet");
		Node tileMatrixSetNode =null;
		// layerInfo.identifier names the tile matrix set; the first TileMatrixSet whose
		// ows:Identifier matches is used.
		for(Node curNode:tileMatrixSets){
			Node identifierNode = XMLTool.getChildNode(curNode, identifierTag);
			String tileMatrixSetIdentifier = identifierNode.getTextContent();
			if(layerInfo.identifier.equals(tileMatrixSetIdentifier)){
				tileMatrixSetNode = curNode;
				break;
			}
		}			
		//根据地图级别找到对应的TileMatrix
		Node[] tileMatrixNodes = XMLTool.getChildNodes(tileMatrixSetNode, "TileMatrix");
		Node tileMatrixNode =null;
		for(Node matrixNodeContainer:tileMatrixNodes){
			Node identifierNodeY = XMLTool.getNode(matrixNodeContainer, new String[]{identifierTag});
			String tileMatrixIdentifierStringY = identifierNodeY.getTextContent();
			// Each TileMatrix identifier must parse as an integer, or a NumberFormatException
			// aborts the whole method.
			int tileMatrixIdentifierIntegerY = Integer.parseInt(tileMatrixIdentifierStringY);
			if(tileMatrixIdentifierIntegerY==mapInfo.level){
				tileMatrixNode=matrixNodeContainer;
				break;
			}
		}
		// No TileMatrix for the map level: no image, as for non-WMTS layers.
		if(tileMatrixNode == null){
			return null;
		}
		//如果是地理坐标，origin点纵横坐标倒置
		boolean isGeographic = isGeographicEpsg(mapInfo.epsgCode);	
		
		double resolution = mapInfo.resolution;	
		String cornerTags = "TopLeftCorner";
		Node topLeftCornerNode = XMLTool.getNode(tileMatrixNode, new String[]{cornerTags});
		String cornerString = topLeftCornerNode.getTextContent();
		String[] corners = StringUtils.split(cornerString, " ");	
		double originX, originY;
		// For EPSG 4326 or 4490 the corner is read as latitude then longitude, so "90 -180" gives
		// originX -180 and originY 90.
		if(isGeographic){
			originX = Double.parseDouble(StringUtils.trim(corners[1]));
			originY = Double.parseDouble(StringUtils.trim(corners[0]));
		}else{
			originX = Double.parseDouble(StringUtils.trim(corners[0]));
			originY = Double.parseDouble(StringUtils.trim(corners[1]));
		}
		
		boolean isMapServerWmtsUrl = isMapServerWmtsUrl(layerInfo.url);
		
		//取得切图行列分割数目
		String tileWidthTags = "TileWidth";
		Node tileWidthNode = XMLTool.getNode(tileMatrixNode, new String[]{tileWidthTags});
		String tileSingleWidthString = tileWidthNode.getTextContent();
		int tileSingleWidth = Integer.parseInt(tileSingleWidthString);
		String tileHeightTags = "TileHeight";
		Node tileHeightNode = XMLTool.getNode(tileMatrixNode, new String[]{tileHeightTags});
		String tileSingleHeightString = tileHeightNode.getTextContent();
		int tileSingleHeight = Integer.parseInt(tileSingleHeightString);
		String widthTags = "MatrixWidth";
		Node matrixWidthNode = XMLTool.getNode(tileMatrixNode, new String[]{widthTags});
		String matrixWidthString = matrixWidthNode.getTextContent();
		int matrixWidth = Integer.parseInt(matrixWidthString);
		String heightTags = "MatrixHeight";
		Node matrixHeightNode = XMLTool.getNode(tileMatrixNode, new String[]{heightTags});
		String matrixHeightString = matrixHeightNode.getTextContent();
		int matrixHeight = Integer.parseInt(matrixHeightString);
		
		//根据图层范围取得切图行列下标（针对传入的延伸信息中的图层范围与根据其mapBounds和图层可视范围取得的相交区域图层范围不同）
		Rectangle2D layerBounds = MapThumbnailUtil.getLayerExtent(layerInfo.bounds,mapInfo.extent);			
		// Indices are distances from the origin divided by the tile span in map units. Example:
		// originX 0, resolution 10, tile width 256, left 5000 and right 12000 give colMin
		// floor(5000/2560)=1 and colMax ceil(12000/2560)=5.
		int colMin = (int)Math.floor(Math.abs((layerBounds.getLeft()-originX)/(resolution*tileSingleWidth)));
		int rowMin = (int)Math.floor(Math.abs((originY-layerBounds.getTop())/(resolution*tileSingleHeight)));
		int colMax = (int)Math.ceil(Math.abs((layerBounds.getRight()-originX)/(resolution*tileSingleWidth)));
		// With matrixWidth 4, the example's colMax 5 becomes colMin+4-1=4 for MapServer URLs and
		// 4-1=3 otherwise. Rows are capped the same way with matrixHeight.
		if(isMapServerWmtsUrl){
			colMax = colMax >= colMin + matrixWidth ? colMin+matrixWidth-1 : colMax;
		}else{
			colMax = colMax >= matrixWidth ? matrixWidth-1 : colMax;
		}		
		int rowMax =(int)Math.ceil(Math.abs((originY-layerBounds.getBottom())/(resolution*tileSingleHeight)));
		if(isMapServerWmtsUrl){
			rowMax = rowMax >= rowMin + matrixHeight ? rowMin+matrixHeight-1 : rowMax;
		}else{
			rowMax = rowMax >= matrixHeight ? matrixHeight-1 : rowMax;
		}		
		//拼接出rest服务地址
		//图层名称和图层identifier是否统一使用UTF8编码
		if(!LayerAnalyzerUtils.isEncodedByUTF8(layerName)){
			layerName = LayerAnalyzerUtils.encodeName(layerName);
		}
		String tileMatrixIdentifier = layerInfo.identifier;
		if(!LayerAnalyzerUtils.isEncodedByUTF8(layerInfo.identifier)){	
			tileMatrixIdentifier = LayerAnalyzerUtils.encodeName(layerInfo.identifier);
		}
		String urlPrefix = layerInfo.url;	
		//若为mapserver WMTS服务
		if(isMapServerWmtsUrl){
			urlPrefix += "/tile/1.0.0";
		}	
		// REST-style tile prefix made of the service URL, layer name, default style, matrix set
		// and level, e.g. ".../roads/default/set1/5/".
		String urlBase = urlPrefix+"/"+layerName+"/default/"+tileMatrixIdentifier+"/"+mapInfo.level+"/";
		// Row images share one path template. {fileIndex} is replaced by the row index here, and
		// joinRowPictures receives the same template with rowMin and rowMax.
		String tileImageAddBase= tempDir + "/" + tmpImgPrefix +"_row{fileIndex}.png";//生成行图片路径（模板）
		for(int rowIndex =rowMin;rowIndex<=rowMax;rowIndex++){			
			String resultTileImgAdd = StringUtils.replace(tileImageAddBase, "{fileIndex}", Integer.toString(rowIndex));//此行图片生成地址
			IM4JavaUtil.joinRowTiles(urlBase, rowIndex, colMin, colMax, resultTileImgAdd, magickPath);//获取xx行的各列WMTS瓦片并拼接成一张
		}
		String imageAddAfterAppend = tempDir + "/" + tmpImgPrefix +"_wmts_afterAppend.png";
		IM4JavaUtil.joinRowPictures(rowMin, rowMax, tileImageAddBase, imageAddAfterAppend, magickPath);//获取到多行图后拼接成一张
		//wmts服务首先拼成一张图，再对拼成的图进行切图
		int cutExtentLeft = (int)Math.floor(Math.abs((layerBounds.getLeft()-originX)/resolution))-(colMin)*tileSingleWidth;
		int cutExtentTop = (int)Math.floor(Math.abs((originY-layerBounds.getTop())/resolution))-(rowMin)*tileSingleHeight;
		int cutExtentRight = (int)Math.floor(Math.abs((layerBounds.getRight()-originX)/resolution))-(colMin)*tileSingleWidth;
		int cutExtentBottom = (int)Math.floor(Math.abs((originY-layerBounds.getBottom())/resolution))-(rowMin)*tileSingleHeight;			
		resultImgAdd = tempDir + "/" + tmpImgPrefix+"_wmts_aftercut.png";//最后生成图片路径
		IM4JavaUtil.cutImage(cutExtentLeft, cutExtentTop, cutExtentRight, cutExtentBottom, imageAddAfterAppend, resultImgAdd, magickPath);
		return resultImgAdd;
	}
	/**
	 * Recognised by URL text alone, ignoring case: both "/rest/services/" and "/MapServer/WMTS"
	 * must appear.
	 */
	private boolean isMapServerWmtsUrl(String wmtsUrl){
		return StringUtils.containsIgnoreCase(wmtsUrl, "/rest/services/") && StringUtils.containsIgnoreCase(wmtsUrl, "/MapServer/WMTS");
	}
	/**
	 * Only EPSG 4326 and 4490 count as geographic; a null code counts as projected.
	 */
	private boolean isGeographicEpsg(Integer epsgCode){
		if(epsgCode == null){
			return false;
		}
		return epsgCode.equals(4326) || epsgCode.equals(4490);
	}
}
