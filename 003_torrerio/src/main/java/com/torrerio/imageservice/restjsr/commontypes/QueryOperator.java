/*
 * Collects comparison conditions on one field, each kept in its own nullable field, and turns them
 * into a text filter expression. toString(key) checks the field name, then writes one clause per
 * non-null condition in a fixed order: equal, not equal, greater, less, greater-or-equal,
 * less-or-equal, prefix, suffix, substring, in-list. It quotes each value after doubling its
 * single quotes and joins the clauses with AND. Equality and hash cover every condition, with the
 * in-list compared by content.
 */
package com.torrerio.imageservice.restjsr.commontypes;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询操作，比较运算符
 */
public class QueryOperator {

    private Object eq;
    private Object neq;
    private Object gt;
    private Object lt;
    private Object gte;
    private Object lte;
    private String startsWith;
    private String endsWith;
    private String contains;
    /**
     * Copied on set and on get, so callers never share the stored array.
     */
    private Object[] inValues;

    public Object getEq() {
        return eq;
    }

    public void setEq(Object eq) {
        this.eq = eq;
    }

    public Object getNeq() {
        return neq;
    }

    public void setNeq(Object neq) {
        this.neq = neq;
    }

    public Object getGt() {
        return gt;
    }

    public void setGt(Object gt) {
        this.gt = gt;
    }

    public Object getLt() {
        return lt;
    }

    public void setLt(Object lt) {
        this.lt = lt;
    }

    public Object getGte() {
        return gte;
    }

    public void setGte(Object gte) {
        this.gte = gte;
    }

    public Object getLte() {
        return lte;
    }

    public void setLte(Object lte) {
        this.lte = lte;
    }

    public String getStartsWith() {
        return startsWith;
    }

    public void setStartsWith(String startsWith) {
        this.startsWith = startsWith;
    }

    public String getEndsWith() {
        return endsWith;
    }

    public void setEndsWith(String endsWith) {
        this.endsWith = endsWith;
    }

    public String getContains() {
        return contains;
    }

    public void setContains(String contains) {
        this.contains = contains;
    }

    public Object[] getIn() {
        return (inValues != null) ? inValues.clone() : null;
    }

    public void setIn(Object[] in) {
        // A null argument keeps any list set before.
        if (in != null) {
            this.inValues = in.clone();
        }
    }

    @Override
    public String toString() {
        // With no field name, each clause starts straight with its operator; for example eq 5
        // gives " = '5'".
        return toString(null);
    }

    /**
     * Builds a filter expression for the given field name, joining all set conditions with AND.
     *
     * @param key field name made of letters, digits and underscores; null is treated as empty
     * @return the filter expression
     * @throws IllegalArgumentException if the field name contains any other character
     */
    public String toString(String key) {
        final String AND = " AND ";
        final String LIKE = " like ";
        if (null == key) {
            key = StringUtils.EMPTY;
        }
        // Runs before any text is built, so a bad name throws IllegalArgumentException and no
        // expression is returned; the empty name passes since the loop has nothing to check.
        checkFieldName(key);
        StringBuilder sb = new StringBuilder();
        if (eq != null) {
            // Every value is quoted as text whatever its type; with key cloud, eq 5 becomes cloud
            // = '5' AND.
            sb.append(key).append(" = ").append('\'').append(escape(eq)).append('\'').append(AND);
        }
        if (neq != null) {
            sb.append(key).append(" <> ").append('\'').append(escape(neq)).append('\'').append(AND);
        }
        if (gt != null) {
            sb.append(key).append(" > ").append('\'').append(escape(gt)).append('\'').append(AND);
        }
        if (lt != null) {
            sb.append(key).append(" < ").append('\'').append(escape(lt)).append('\'').append(AND);
        }
        if (gte != null) {
            sb.append(key).append(" >= ").append('\'').append(escape(gte)).append('\'').append(AND);
        }
        if (lte != null) {
            sb.append(key).append(" <= ").append('\'').append(escape(lte)).append('\'').append(AND);
        }
        if (startsWith != null) {
            // startsWith "ab" gives key like 'ab%', endsWith gives '%ab' and contains gives
            // '%ab%'.
            sb.append(key).append(LIKE).append('\'').append(escape(startsWith)).append("%'").append(AND);
        }
        if (endsWith != null) {
            sb.append(key).append(LIKE).append("'%").append(escape(endsWith)).append('\'').append(AND);
        }
        if (contains != null) {
            sb.append(key).append(LIKE).append("'%").append(escape(contains)).append("%'").append(AND);
        }
        if (inValues != null) {
            // The in-list comes last and adds no trailing AND; each item is quoted and escaped, so
            // {1, 2} gives key in ('1','2').
            sb.append(key).append(" in (")
              .append(StringUtils.join(Arrays.stream(inValues).map(o -> "'" + escape(o) + "'").collect(Collectors.toList()), ",")).append(")");
        }
        // Drops the AND left after the last clause. With gt 10 and lt 50 on key cloud, the builder
        // holds "cloud > '10' AND cloud < '50' AND " and this returns "cloud > '10' AND cloud <
        // '50'". With no condition set, the result is the empty string.
        if (sb.toString().endsWith(AND)) {
            return sb.toString().substring(0, sb.length() - AND.length());
        }
        return sb.toString();
    }

    // A field name is written into the expression as is, so it may only hold identifier characters.
    private static void checkFieldName(String key) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            // Character.isLetterOrDigit also accepts Unicode letters and digits, so non-Latin
            // names pass.
            if (!Character.isLetterOrDigit(c) && c != '_') {
                throw new IllegalArgumentException("Invalid field name in query");
            }
        }
    }

    // Doubles single quotes so a value cannot end its quoted literal early.
    private static String escape(Object value) {
        // String.valueOf turns each value into text through its toString; O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QueryOperator that = (QueryOperator) o;
        return Objects.equals(eq, that.eq)
               && Objects.equals(neq, that.neq)
               && Objects.equals(gt, that.gt)
               && Objects.equals(lt, that.lt)
               && Objects.equals(gte, that.gte)
               && Objects.equals(lte, that.lte)
               && Objects.equals(startsWith, that.startsWith)
               && Objects.equals(endsWith, that.endsWith)
               && Objects.equals(contains, that.contains)
               && Arrays.equals(inValues, that.inValues);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(eq, neq, gt, lt, gte, lte, startsWith, endsWith, contains);
        // The array is hashed by content to match Arrays.equals in equals; Objects.hash alone
        // would hash it by identity.
        result = 31 * result + Arrays.hashCode(inValues);
        return result;
    }
}
