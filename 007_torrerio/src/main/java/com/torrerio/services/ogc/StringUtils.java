/*
 * Provides two string helpers: one replaces a substring while honouring an escape prefix, and the
 * other removes the characters * ( ) + | ^.
 */
package com.torrerio.services.ogc;

public class StringUtils {


    /**
     * 替换字符（串）,并处理转义字符。
     * 若oldValule字符（串）被escapeChar转义修饰了，则去除这个escapeChar字符（串），不替换oldValue。
     *
     * @param str         被处理的目标字符串。
     * @param oldValue    被替换的旧字符（串）。
     * @param newValue    被替代为的新字符（串）。
     * @param escapeChar  oldValue字符可能被使用的转义字符
     */
    public static void replace(StringBuffer str, String oldValue, String newValue, String escapeChar) {
        // With escapeChar "\", oldValue "," and newValue ";", the text a\,b,c becomes a,b;c: the
        // escaped comma loses its backslash and is skipped, and the next comma is replaced.
        // Searching resumes after inserted text, so a newValue containing oldValue is not replaced
        // again; an empty escapeChar turns escaping off.
        int index = str.indexOf(oldValue);
        while (index != -1) {
            // 判断escapeChar是否正在转义oldValue字符。
            String direct;
            int escapeCharIndex = index - escapeChar.length();
            if (escapeCharIndex >= 0 && escapeCharIndex != index) {// 大于等于表示至少包含一个可能的转义字符。
                direct = str.substring(escapeCharIndex, index);//从处，到oldValue开始处，可能包含escapeChar，视为该escapeChar正在转义oldValue。
            } else {
                direct = null;
            }

            if (escapeChar.equals(direct)) {
                str.delete(escapeCharIndex, index);// 转义了，要移去这个转义字符。
                index = escapeCharIndex + oldValue.length();
            } else {
                str.replace(index, index + oldValue.length(), newValue);
                index += newValue.length();
            }
            index = str.indexOf(oldValue, index);
        }
    }

    /**正则检查传入的字符串
     * 去掉字符串中的 * ( ) + | ^ 这些字符
     */
    public static String regParaValidate(String oldString){
       String newString = "";
        // For example "a(b)*c" yields "abc"; every other character, including ".", is kept.
        for(int i=0;i<oldString.length();i++){
            String ch = String.valueOf(oldString.charAt(i));
            if((ch.equals("*")||ch.equals("(")||ch.equals(")")||ch.equals("+")||ch.equals("|")||ch.equals("^")) && !ch.equals(".")){
                continue;
            }else{
                newString += ch;
            }
        }
        return newString;
    }
}
