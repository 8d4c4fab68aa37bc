package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * 对应wfs规范中定义的featureCollection,该类中的要素强调的是Feature的成员元素（gml 标签featureMember）。
 * 
 */
public class FeatureCollection implements Serializable {
    private static final long serialVersionUID = -6081935062641555252L;
    /**
     * 要素4参
     */
    public Rectangle2D bounds = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
    /**
     * 成员列表
     */
    public List<FeatureMember> memberList = new ArrayList<FeatureMember>();

    /**
     * 获取指定位置要素的拷贝,索引从0开始
     * @param index
     * @return FeatureMember
     */
    public FeatureMember get(int index) {
        // Returns a new FeatureMember, so replacing fields on it leaves the stored member as it
        // was. The propertyList is still shared with the stored member.
        return new FeatureMember(memberList.get(index));
    }

    /**
     * featureCollection 要素集合的大小
     * @return  集合大小
     */
    public int size() {
        return memberList.size();
    }

    /**
     * 向要素集合中添加一个要素
     * @param member 要素
     */
    public void add(FeatureMember member) {
        // Stores a copy rather than the caller's object. A null member throws NullPointerException
        // inside the copy constructor.
        memberList.add(new FeatureMember(member));
    }

    /**
     * 修改索引index处的元素
     * @param index 要修改元素的索引，从0 开始
     * @param member 要修改的
     */
    public void setMember(int index, FeatureMember member) {
        // Replaces the slot with a copy. An index outside 0 to size()-1 throws
        // IndexOutOfBoundsException.
        memberList.set(index, new FeatureMember(member));
    }

    /**
     * 移除指定位置的要素
     * @param index 要移除要素的位置
     */
    public void remove(int index) {
        // Later members shift down one place, so any index held across this call may point at a
        // different member.
        memberList.remove(index);
    }
}
