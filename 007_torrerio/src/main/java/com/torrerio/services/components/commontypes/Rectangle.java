/*
 * Models an integer rectangle by its left-top and right-bottom corner points, held in public
 * mutable fields that callers may read, replace or null out. Every constructor stores new Point
 * objects built from its arguments instead of the argument objects themselves. Width and height
 * are absolute coordinate differences, so corner order affects neither them nor isValid. The width
 * and height setters move the left-top corner to the origin, which is why zoom reads the height
 * before it calls setWidth.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Rectangle implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public Point leftTop;
    public Point rightBottom;

    public Rectangle() {
        this.leftTop = new Point();
        this.rightBottom = new Point();
    }

    /**
     * Rejects a null source and a source with a null corner before copying, so the new rectangle
     * always starts with two non-null corners.
     */
    public Rectangle(Rectangle rect) {
        if (rect == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    Rectangle.class.getName()));
        }
        if (rect.leftTop == null || rect.rightBottom == null) {
            throw new IllegalArgumentException(resource.getMessage("Rectangle.constructor.rect.illegal"));
        }
        this.leftTop = new Point(rect.leftTop);
        this.rightBottom = new Point(rect.rightBottom);
    }

    public Rectangle(Point leftTop, Point rightBottom) {
        if (leftTop == null || rightBottom == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    Rectangle.class.getName()));
        }
        this.leftTop = new Point(leftTop);
        this.rightBottom = new Point(rightBottom);
    }

    public Rectangle(int left, int top, int right, int bottom) {
        this.leftTop = new Point(left, top);
        this.rightBottom = new Point(right, bottom);
    }

    /**
     * A null corner yields 0; otherwise the sign is dropped, so (4,0)-(1,0) and (1,0)-(4,0) both
     * give 3.
     */
    public int getWidth() {
        int w = 0;
        if (this.rightBottom != null && this.leftTop != null) {
            w = this.rightBottom.x - this.leftTop.x;
        }
        return w >= 0 ? w : -w;
    }

    /**
     * Resets left-top to (0,0) and sets only the right x, keeping the bottom y; e.g. (2,3)-(6,8)
     * with setWidth(10) becomes (0,0)-(10,8).
     */
    public Rectangle setWidth(int w) {
        if (this.leftTop == null) {
            this.leftTop = new Point(0, 0);
        } else {
            this.leftTop.x = 0;
            this.leftTop.y = 0;
        }
        if (this.rightBottom == null) {
            this.rightBottom = new Point(0, 0);
        }
        this.rightBottom.x = w;
        return this;
    }

    public int getHeight() {
        int h = 0;
        if (this.rightBottom != null && this.leftTop != null) {
            h = this.rightBottom.y - this.leftTop.y;
        }
        return h >= 0 ? h : -h;
    }

    /**
     * Unlike setWidth, this replaces left-top with a new origin point instead of editing it, then
     * sets the bottom y; e.g. (2,3)-(6,8) with setHeight(4) becomes (0,0)-(6,4).
     */
    public Rectangle setHeight(int h) {
        this.leftTop = new Point(0, 0);
        if (this.rightBottom == null) {
            this.rightBottom = new Point(0, 0);
        }
        this.rightBottom.y = h;

        return this;
    }

    /**
     * Integer division truncates toward zero, so (1,1)-(4,6) has center (2,3), not (2.5,3.5).
     */
    public Point getCenter() {
        int cx = (this.leftTop.x + this.rightBottom.x) / 2;
        int cy = (this.leftTop.y + this.rightBottom.y) / 2;
        return new Point(cx, cy);
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both constants to be odd; the hash uses the same two corners as
        // equals.
        return new HashCodeBuilder(95, 97)
                .append(this.leftTop)
                .append(this.rightBottom).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Rectangle)) {
            return false;
        } else {
            Rectangle tmpObj = (Rectangle) obj;
            return new EqualsBuilder()
                    .append(this.leftTop, tmpObj.leftTop)
                    .append(this.rightBottom, tmpObj.rightBottom).isEquals();
        }
    }

    @Override
    public String toString() {
        return "[" + this.leftTop + ", " + this.rightBottom + "]";
    }

    /**
     * Width and height are never negative, so this is false only for a zero width or height, which
     * includes the case of a null corner.
     */
    public boolean isValid() {
        boolean isValid = true;
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Throws instead of returning a default; the constructors never leave a null corner, so only
     * direct assignment of the public field leads here.
     */
    public int getLeft() {
        if (this.leftTop != null) {
            return this.leftTop.x;
        }
        throw new IllegalStateException(resource.getMessage("Rectangle.getLeft.lefttop.noinitialized"));
    }

    /**
     * Creates a default corner on demand, so when left-top was null its y keeps Point's default.
     */
    public void setLeft(int left) {
        if (this.leftTop == null) {
            this.leftTop = new Point();
        }
        this.leftTop.x = left;
    }

    public int getRight() {
        if (this.rightBottom != null) {
            return this.rightBottom.x;
        }
        throw new IllegalStateException(resource.getMessage("Rectangle.getRight.rightBottom.noinitialized"));
    }

    public void setRight(int right) {
        if (this.rightBottom == null) {
            this.rightBottom = new Point();
        }
        this.rightBottom.x = right;
    }

    public int getTop() {
        if (this.leftTop != null) {
            return this.leftTop.y;
        }
        throw new IllegalStateException(resource.getMessage("Rectangle.getLeft.lefttop.noinitialized"));
    }

    public void setTop(int top) {
        if (this.leftTop == null) {
            this.leftTop = new Point();
        }

        this.leftTop.y = top;
    }

    public int getBottom() {
        if (this.rightBottom != null) {
            return this.rightBottom.y;
        }
        throw new IllegalStateException(resource.getMessage("Rectangle.getRight.rightBottom.noinitialized"));
    }

    public void setBottom(int bottom) {
        if (this.rightBottom == null) {
            this.rightBottom = new Point();
        }

        this.rightBottom.y = bottom;
    }

    /**
     * Rejects zero and negative factors; e.g. (2,3)-(6,8) with factor 2 becomes (0,0)-(8,10),
     * anchored at the origin instead of the old corner.
     */
    public void zoom(int zoom) {
        Validate.isTrue(zoom > 0);
        int h = this.getHeight();
        this.setWidth(this.getWidth() * zoom);
        // The height is read before setWidth moves leftTop to the origin, so the original
        // height is scaled.
        this.setHeight(h * zoom);
    }

    /**
     * The int casts truncate the scaled sizes, so a width of 5 at factor 1.5 becomes 7.
     */
    public void zoom(double zoom) {
        Validate.isTrue(zoom > 0);
        int h = this.getHeight();
        this.setWidth((int) (this.getWidth() * zoom));
        this.setHeight((int) (h * zoom));
    }
}
