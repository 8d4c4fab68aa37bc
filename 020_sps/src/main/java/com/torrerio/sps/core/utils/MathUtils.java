package com.torrerio.sps.core.utils;

public class MathUtils {

    private MathUtils() {

    }

    /**
     * 对一个数取对数
     *
     * @param n    对数
     * @param base 底数
     * @return 结果
     */
    public static double log(double n, double base) {
        // Change of base, for example log(8, 2) = 3.
        return Math.log(n) / Math.log(base);
    }

    /**
     * 判断数组是否连续
     *
     * @param array 输入数组
     * @return boolean  判断结果
     */
    public static boolean isContinuouslyArray(int[] array) {
        int num = 0;
        for (int i = 0; i < array.length; i++) {
            if (i + 1 == array.length) {
                continue;
            }
            int number = array[i + 1] - array[i];
            if (number == 1) {
                //后一个数-前一个数=1为连续
                num++;
            }
        }
        // Every step must be +1. For example, {3,4,5} is true and {3,5} is false. Arrays with
        // fewer than two elements are always false.
        if ((num == array.length - 1) && (array.length > 1)) {
            //连续个数为数组长度-1
            return true;
        } else {
            return false;
        }
    }
}
