/*
 * Names the camera parameters that can be varied: field of view, principal point, yaw, pitch and
 * roll angles, and x, y and z position. Each constant carries a short camelCase name string that
 * getName returns.
 */
package com.torrerio.services.components.commontypes;

public enum CameraParameterType {
    /**
     * 水平方向视角
     */
    FOV_X("fovX"),
    /**
     * 垂直方向视角
     */
    FOV_Y("fovY"),
    /**
     * 水平方向主点
     */
    CENTER_X("centerX"),
    /**
     * 垂直方向主点
     */
    CENTER_Y("centerY"),
    /**
     * 偏航角
     */
    YAW("yaw"),
    /**
     * 俯仰角
     */
    PITCH("pitch"),
    /**
     * 翻滚角
     */
    ROLL("roll"),
    /**
     * 相机X坐标
     */
    X("x"),
    /**
     * 相机Y坐标
     */
    Y("y"),
    /**
     * 相机Z坐标
     */
    Z("z");
    private String name;

    CameraParameterType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
