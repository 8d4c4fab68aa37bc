/*
 * Describes a map view image by map name, image name, displayed bounds, refresh time and viewer
 * rectangle, with value equality and a field-by-field copy. The default constructor starts both
 * rectangles as empty objects. The copy constructor instead rebuilds each non-null rectangle from
 * the source, so the two instances never share a rectangle object.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 
 * 
 * 
 * <dl>
 * <dt><b>Note:</b></dt>
 * <dd>以下是显示类的属性说明</dd>
 * </dl>
 * 属性名：mapName</br>
 * </br>
 * 属性说明：地图名</br>
 * </br>
 * </br>
 * </br>
 * 属性名：imageUrl</br>
 * </br>
 * 属性说明：地图图片名</br>
 * </br>
 * </br>
 * </br>
 * 属性名：viewBounds</br>
 * </br>
 * 属性说明：地图显示范围</br>
 * </br>
 * </br>
 * </br>
 * 属性名：lastModified</br>
 * </br>
 * 属性说明：刷新时间</br>
 * </br>
 * </br>
 * </br>
 * 属性名：viewer</br>
 * </br>
 * 属性说明：地图显示矩形大小</br>
 * </br>
 * </br>
 * </br>
 */
public class Overview implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    
    public String               mapName;
    
    public String               imageUrl;
    
    public Rectangle2D          viewBounds;
    
    public long                 lastModified;
    
    public Rectangle            viewer;
    
    public Overview() {
        // Both rectangles start as empty objects rather than null, so a fresh instance can be read
        // or compared without null checks on them.
        this.viewBounds = new Rectangle2D();
        this.viewer = new Rectangle();
    }
    
    public Overview(Overview overview) {
        if (overview == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", Overview.class.getName()));
        }
        this.mapName = overview.mapName;
        this.imageUrl = overview.imageUrl;
        // The copy constructor does not call the default constructor, so a null rectangle in the
        // source stays null in the copy instead of becoming an empty one.
        if (overview.viewBounds != null) {
            this.viewBounds = new Rectangle2D(overview.viewBounds);
        }
        this.lastModified = overview.lastModified;
        if (overview.viewer != null) {
            this.viewer = new Rectangle(overview.viewer);
        }
    }
    
    @Override
    public int hashCode() {
        // All five fields that equals compares are appended here, so equal instances get equal
        // codes. HashCodeBuilder requires the seeds 71 and 73 to be odd.
        return new HashCodeBuilder(71, 73).append(mapName).append(lastModified).append(imageUrl)
                .append(viewer).append(viewBounds).toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Overview)) {
            return false;
        }
        Overview oth = (Overview) obj;
        // lastModified is compared as a plain long, so two otherwise identical views with
        // different refresh times are unequal.
        return new EqualsBuilder().append(mapName, oth.mapName).append(imageUrl, oth.imageUrl)
                .append(viewer, oth.viewer).append(lastModified, oth.lastModified)
                .append(viewBounds, oth.viewBounds).isEquals();
    }
    
}
