/*
 * Parses WKT text into a tree of keyword elements and lets a caller take children out one at a
 * time. The parsing constructor reads a keyword. If a bracket follows, it reads quoted strings,
 * numbers and nested elements up to the closing bracket, moving the shared ParsePosition forward
 * as it goes. Each pull method removes what it returns, so repeated pulls step through duplicates,
 * and whatever is left afterwards is what no pull asked for.
 */
package com.torrerio.services.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.LinkedList;
import java.util.List;

/**
 * WKT 文本中的一个元素，如 {@code PARAMETER["false_easting", 500000.0]}：关键字及其按顺序排列的子项
 * （字符串、数字或子元素）。取出（pull）子项时从子项列表中移除。
 */
class Element {

    /** 关键字，如 PROJCS；根元素为 null。 */
    final String keyword;

    /**
     * Strings, Doubles and Elements kept in text order; the list shrinks as items are pulled.
     */
    private final List<Object> children = new LinkedList<Object>();

    /**
     * 以唯一的子元素构造根元素。
     */
    Element(Element singleton) {
        // Wrapping a parsed element in a root with no keyword lets the top element be pulled by
        // key, just like any child.
        this.keyword = null;
        children.add(singleton);
    }

    /**
     * 从 text 的 position 处解析一个元素，解析后 position 位于元素之后。
     */
    Element(String text, ParsePosition position) throws ParseException {
        skipSpaces(text, position);
        int start = position.getIndex();
        int index = start;
        // A keyword is made of letters, digits and underscores; for example, in PROJCS["x"] the
        // scan stops at the bracket.
        while (index < text.length() && (Character.isLetterOrDigit(text.charAt(index)) || text.charAt(index) == '_')) {
            index++;
        }
        if (index == start) {
            throw new ParseException("A keyword is expected in: " + text, start);
        }
        keyword = text.substring(start, index);
        position.setIndex(index);
        skipSpaces(text, position);
        // Both [ and ( open the child list, and both ] and ) end it below.
        if (position.getIndex() >= text.length() || "[(".indexOf(text.charAt(position.getIndex())) < 0) {
            // 没有括号的关键字（如 AXIS 的方向 EAST）
            return;
        }
        // Steps past the opening bracket.
        position.setIndex(position.getIndex() + 1);
        while (true) {
            skipSpaces(text, position);
            // Running out of text before a closing bracket fails the parse.
            if (position.getIndex() >= text.length()) {
                throw new ParseException("Missing closing bracket of " + keyword, position.getIndex());
            }
            char c = text.charAt(position.getIndex());
            if (c == ']' || c == ')') {
                position.setIndex(position.getIndex() + 1);
                return;
            }
            if (c == '"') {
                // Quoted text runs to the next quote; a quote inside the text cannot be escaped.
                int end = text.indexOf('"', position.getIndex() + 1);
                if (end < 0) {
                    throw new ParseException("Missing closing quote in " + keyword, position.getIndex());
                }
                children.add(text.substring(position.getIndex() + 1, end));
                position.setIndex(end + 1);
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int end = position.getIndex() + 1;
                // Number characters are taken greedily. For example, -1.5e+3 stops at the next
                // comma or bracket, while text like 1-2 passes this scan and then fails in
                // Double.valueOf.
                while (end < text.length() && "0123456789.eE+-".indexOf(text.charAt(end)) >= 0) {
                    end++;
                }
                try {
                    children.add(Double.valueOf(text.substring(position.getIndex(), end)));
                } catch (NumberFormatException e) {
                    throw new ParseException("Not a number in " + keyword + ": "
                            + text.substring(position.getIndex(), end), position.getIndex());
                }
                position.setIndex(end);
            } else {
                // Anything else must start a nested element, and the recursive call leaves
                // position just after it.
                children.add(new Element(text, position));
            }
            skipSpaces(text, position);
            // A comma after an item is optional, so items separated only by spaces are also
            // accepted.
            if (position.getIndex() < text.length() && text.charAt(position.getIndex()) == ',') {
                position.setIndex(position.getIndex() + 1);
            }
        }
    }

    private static void skipSpaces(String text, ParsePosition position) {
        int index = position.getIndex();
        while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
            index++;
        }
        position.setIndex(index);
    }

    /**
     * @return 下一个子项，没有时为 null。
     */
    Object peek() {
        // Looks at the first remaining item without removing it.
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * 取出第一个关键字为 key（不区分大小写）的子元素，没有时返回 null。
     */
    Element pullOptionalElement(String key) {
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            // Strings and numbers are skipped; only elements are compared with the key.
            if (child instanceof Element && key.equalsIgnoreCase(((Element) child).keyword)) {
                children.remove(i);
                return (Element) child;
            }
        }
        return null;
    }

    Element pullElement(String key) throws ParseException {
        Element element = pullOptionalElement(key);
        if (element == null) {
            // The offset is 0 because pulls work on the parsed tree, not on the text.
            throw new ParseException("Missing element " + key + " in " + keyword, 0);
        }
        return element;
    }

    /**
     * 取出第一个字符串子项。
     */
    String pullString(String name) throws ParseException {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof String) {
                // Takes the first string wherever it sits, so name only appears in the error
                // message.
                return (String) children.remove(i);
            }
        }
        throw new ParseException("Missing text \"" + name + "\" in " + keyword, 0);
    }

    /**
     * 取出第一个数字子项。
     */
    double pullDouble(String name) throws ParseException {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof Double) {
                // The stored Double is unboxed; as with strings, name only appears in the error.
                return (Double) children.remove(i);
            }
        }
        throw new ParseException("Missing number \"" + name + "\" in " + keyword, 0);
    }
}
