package com.torrerio.data;

import java.util.EnumSet;
import java.util.Set;

/**
 * 数据集的具体的权限列表。数据集的权限可以分为：
 * SELECT: 数据集查询权限。只有拥有查询权限的用户才能够打开数据集。
 * INSERT: 数据集添加权限。拥有该权限的用户可以使用 Recordset 对象或者 Editor 对象对数据进行添加操作。
 * UPDATE: 数据集修改权限。拥有该权限的用户可以使用 Recordset 对象或者 Editor 对象对数据进行修改操作。
 * DELETE: 数据集删除权限。拥有该权限的用户可以使用 Recordset 对象或者 Editor 对象对数据进行删除操作。
 *
 */
public class DatasetPrivilegeTypes {

    /**
     * 数据集权限枚举
     */
    public enum PrivilegeType {

        /**
         * 数据集查询权限。只有拥有查询权限的用户才能够打开数据集。
         * 对应的整数值为 1
         */
        SELECT,

        /**
         * 数据集添加权限。拥有该权限的用户可以使用 Recordset 对象或者 Editor 对象对数据进行添加操作。
         * 对应的整数值为 2
         */
        INSERT,

        /**
         * 数据集修改权限。拥有该权限的用户可以使用 Recordset 对象或者 Editor 对象对数据进行修改操作。
         * 对应的整数值为 4
         */
        UPDATE,

        /**
         * 数据集删除权限。拥有该权限的用户可以使用 Recordset 对象或者 Editor 对象对数据进行删除操作。
         * 对应的整数值为 8
         */
        DELETE
    }

    /**
     * Holds only PrivilegeType values. Adding any other type through the raw Set overloads makes
     * EnumSet throw ClassCastException.
     */
    private EnumSet privilegeTypes = EnumSet.noneOf(PrivilegeType.class);
    /**
     * Bit values. getInitNum adds the same numbers back, so both must change together.
     */
    private final int selectFlag = 1;
    private final int insertFlag = 2;
    private final int updateFlag = 4;
    private final int deleteFlag = 8;


    /**
     * 给定默认的权限类型
     */
    public DatasetPrivilegeTypes() {
        applyInitNum(0);
    }

    /**
     * 给定 number 初始化权限类型，PrivilegeType.SELECT 对应整数值 1，PrivilegeType.INSERT 对应整数值 2
     * PrivilegeType.UPDATE 对应整数值 4，PrivilegeType.DELETE 对应整数值 8。
     * 构造时可以依据以上原则累加需要设定的值得到含有一定数据集权限的privileges。
     * 示例：如果希望初始化的数据集对象具有1(查询权限)和4(更新权限)，构造时设置构造参数为5即可；
     * number 为1和3的区别是前者不具备写入权限，而后者具备（从二进制的角度分析，就是number化为二进制后，无非就是1和0的取值，
     * 第一位对应查询权限，第二位对应插入权限，第3位对应修改权限……，当你想要开启哪个权限就把相应位置设置为1）。
     * 负数不设置任何权限。
     *
     * @param number 新建数据集权限整数值。
     */
    public DatasetPrivilegeTypes(int number) {
        applyInitNum(number);
    }

    private void applyInitNum(int number) {
        // Negative numbers grant nothing. Only the four low bits count, so 21 (16+4+1) yields
        // SELECT and UPDATE. Unlike add, a number such as 2 gives INSERT without SELECT.
        if (number < 0) {
            return;
        }
        if ((number & selectFlag) != 0) {
            privilegeTypes.add(PrivilegeType.SELECT);
        }
        if ((number & insertFlag) != 0) {
            privilegeTypes.add(PrivilegeType.INSERT);
        }
        if ((number & updateFlag) != 0) {
            privilegeTypes.add(PrivilegeType.UPDATE);
        }
        if ((number & deleteFlag) != 0) {
            privilegeTypes.add(PrivilegeType.DELETE);
        }
    }


    /**
     * 获取当前权限的整数值
     *
     * @return 返回当前权限信息的整数表示
     */
    protected int getInitNum() {
        // Inverse of applyInitNum over the four bits: 5 gives back 5, while 21 comes back as 5.
        int result = 0;
        if (has(PrivilegeType.SELECT)) {
            result += 1;
        }
        if (has(PrivilegeType.INSERT)) {
            result += 2;
        }
        if (has(PrivilegeType.UPDATE)) {
            result += 4;
        }
        if (has(PrivilegeType.DELETE)) {
            result += 8;
        }
        return result;
    }

    /**
     * 增加新的数据集权限，参见 PrivilegeType 。
     * 注意：新增除查询之外的权限会自动新增查询权限。
     *
     * @param privilegeType 数据集权限
     */
    public void add(PrivilegeType privilegeType) {
        if (privilegeType != PrivilegeType.SELECT) {
            privilegeTypes.add(PrivilegeType.SELECT);
        }
        privilegeTypes.add(privilegeType);
    }

    /**
     * 增加一组新的数据集权限，见 {@link PrivilegeType}。
     * 注意：新增除查询之外的权限会自动新增查询权限。
     *
     * @param privilegeTypes 数据集权限
     */
    public void add(Set privilegeTypes) {
        // SELECT is added when the merged set holds any write privilege, including one that was
        // there before this call.
        this.privilegeTypes.addAll(privilegeTypes);
        if (has(PrivilegeType.INSERT) || has(PrivilegeType.UPDATE) || has(PrivilegeType.DELETE)) {
            this.privilegeTypes.add(PrivilegeType.SELECT);
        }
    }

    /**
     * 从数据集权限移除一个指定的权限，见 {@link PrivilegeType}。
     * 注意：移除查询权限会移除所有的权限。
     *
     * @param privilegeType 数据集权限
     */
    public void remove(PrivilegeType privilegeType) {
        // Removing SELECT clears everything. Removing any other privilege keeps SELECT.
        privilegeTypes.remove(privilegeType);
        if (privilegeType == PrivilegeType.SELECT) {
            privilegeTypes.clear();
        }
    }

    /**
     * 从数据集权限移除一组指定的权限，见 {@link PrivilegeType}。
     * 注意：有一个移除权限为查询权限，移除该权限会移除所有的权限。
     *
     * @param privilegeTypes 数据集权限
     */
    public void remove(Set privilegeTypes) {
        for (PrivilegeType privilegeType : (Set<PrivilegeType>) privilegeTypes) {
            remove(privilegeType);
        }
    }

    /**
     * 判断数据集权限是否包含指定的权限，见 {@link PrivilegeType}。
     *
     * @param privilegeType 数据集权限
     * @return 判断结果，true 或false 。
     */
    public boolean has(PrivilegeType privilegeType) {
        return privilegeTypes.contains(privilegeType);
    }

    /**
     * 判断数据集权限是否包含指定的一组权限，见 {@link PrivilegeType}。
     *
     * @param privilegeTypes 数据集权限
     * @return 判断结果，true 或false 。
     */
    public boolean has(Set privilegeTypes) {
        // An empty set always gives true.
        return (this.privilegeTypes.containsAll(privilegeTypes));
    }

    /**
     * 返回该数据集所有权限。
     *
     * @return 返回该数据集所有权限的字符串。
     */
    @Override
    public String toString() {
        // EnumSet lists values in declaration order, for example [SELECT, UPDATE].
        return privilegeTypes.toString();
    }
}
