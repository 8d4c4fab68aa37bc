/*
 * One sub-path of a multiple traveling salesman result: the nodes it visits, and the center it
 * starts from and returns to, each of generic type T, added to what TSPPath holds. The copy
 * constructor shares node and center values of any type other than Point2D or Integer with the
 * source. Equality consults TSPPath's equals and then compares the node arrays element by element
 * and the centers. The hash mixes TSPPath's hash with the same two values.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 多 TSP 算法的一条子路径。
 */
public class MTSPPath<T> extends TSPPath {

    private static final long serialVersionUID = 3290437127590751510L;

    /**
     * 路径要访问的多个不重复点的数组。
     */
    public T[] nodesVisited;

    /**
     * 此条路径的中心起始点，每条子路径都是从中心点出发，回到中心点。该坐标或者关键字与 {@link com.torrerio.services.components.commontypes.MTSPParameters#center} 中的某个点或者关键字对应。
     */
    public T center;

    /**
     * 构造器
     */
    public MTSPPath() {
        super();
    }

    /**
     * 复制构造器，Point2D 与 Integer 类型的节点和中心点会被逐个复制
     * @param path 要复制的对象实例
     */
    @SuppressWarnings(value = {"unchecked", "rawtypes"})
    public MTSPPath(MTSPPath<T> path) {
        super(path);

        if (path.nodesVisited != null) {
            // The test is on the runtime array type, so an Object[] that happens to hold Point2D
            // values falls to the last branch and is shared, not copied.
            if (path.nodesVisited instanceof Point2D[]) {
                this.nodesVisited = (T[]) new Point2D[path.nodesVisited.length];
                for (int i = 0; i < this.nodesVisited.length; i++) {
                    // A null element fails this test and stays null in the new array.
                    if (path.nodesVisited[i] instanceof Point2D) {
                        this.nodesVisited[i] = (T) new Point2D((Point2D) path.nodesVisited[i]);
                    }
                }
            } else if (path.nodesVisited instanceof Integer[]) {
                this.nodesVisited = (T[]) new Integer[path.nodesVisited.length];
                for (int i = 0; i < this.nodesVisited.length; i++) {
                    if (path.nodesVisited[i] instanceof Integer) {
                        this.nodesVisited[i] = (T) Integer.valueOf(((Integer) path.nodesVisited[i]).intValue());
                    }
                }
            } else {
                this.nodesVisited = path.nodesVisited;
            }
        }

        if (path.center instanceof Point2D) {
            this.center = (T) new Point2D((Point2D) path.center);
        } else if (path.center instanceof Integer) {
            this.center = (T) Integer.valueOf(((Integer) path.center).intValue());
        } else {
            this.center = path.center;
        }
    }

    /**
     * 生成hash码
     * <br>在hashCode()方法中，使用不为0的魔数1161,1163，能够有效减少计算结果为重复数值的数量
     *
     * @return 哈希码
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(1161, 1163)
                .append(super.hashCode())
                .append(nodesVisited)
                .append(center);

        return hcb.toHashCode();
    }

    /**
     * 对象相等的判断方法
     *
     * @param obj 比较的对象
     * @return 比较的结果，true表示相等，false表示不等
     */
    @Override
    public boolean equals(Object obj) {
        // The superclass is TSPPath, not Object, so the middle test always defers to TSPPath's
        // equals rather than just checking obj for null.
        return (obj == this) || (((MTSPPath.class.getSuperclass().equals(Object.class)) ? (obj != null) : (super.equals(obj))) && (obj instanceof MTSPPath) && (equalTo((MTSPPath) obj)));
    }

    @SuppressWarnings("rawtypes")
    private boolean equalTo(MTSPPath obj) {
        EqualsBuilder eb = new EqualsBuilder();
        // EqualsBuilder compares arrays element by element, so two separately built node arrays
        // with matching contents count as equal.
        eb.append(this.nodesVisited, obj.nodesVisited);
        eb.append(this.center, obj.center);
        return eb.isEquals();
    }
}
