/*
 * A 3D analysis result that adds an array of distances. The copy constructor copies the inherited
 * result fields through the parent and duplicates the array. equals and hashCode look only at
 * succeed, message and distances.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 点到选择体距离计算结果类
 * 主要指点对象与三维体表面间的距离。
 * <br/>
 */
public class GeometryDistanceResult extends GeometrySpatialAnalyst3DResult
{

    private static final long serialVersionUID = 1L;

    /**
     * 距离计算结果
     */
    public double[] distances;
    /**
     * 构造函数
     */
    public GeometryDistanceResult() {
        super();
    }

    /**
     * 拷贝构造
     * @param result GeometryDistanceResult对象
     */
    public GeometryDistanceResult (GeometryDistanceResult result) {
        // The inherited result fields are copied by the parent copy constructor, and distances element by
        // element. A null argument throws NullPointerException at the first field access.
        super(result);

        // A null distances array stays null. Otherwise the loop fills a new array of the same
        // length, so later edits to either array are not shared.
        if(result.distances !=null){
            this.distances =new double[result.distances.length];
            for (int i=0;i< result.distances.length;i++ )
            {
                this.distances[i] = result.distances[i];
            }
        }
    }


    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        // instanceof accepts subclasses, so a subclass instance with matching values compares
        // equal.
        if (!(obj instanceof GeometryDistanceResult)) {
            return false;
        }
        GeometryDistanceResult rhs = (GeometryDistanceResult) obj;

        // The inherited geometry, infos and geometries are not compared, so results that differ
        // only in those fields are equal.
        return new EqualsBuilder().append(this.succeed, rhs.succeed)
                .append(this.message, rhs.message)
                .append(this.distances, rhs.distances)
                .isEquals();
    }

    @Override
    public int hashCode()
    {
        // The three fields hashed here are the ones equals compares, so equal results get equal
        // hash codes.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1409, 1411);
        hashCodeBuilder.append(this.succeed);
        hashCodeBuilder.append(this.message);
        hashCodeBuilder.append(this.distances);
        return hashCodeBuilder.toHashCode();
    }
   
    
}
