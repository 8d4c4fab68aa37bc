/*
 * Defines one callback per Filter node type, each an empty method, so a subclass overrides only
 * the node types it handles and silently skips the rest. A node's accept method calls the matching
 * callback with itself, as Add.accept calls visitAdd and And.accept calls visitAnd. A callback
 * receives only the node. Nothing here walks sub-expressions, so a visitor that needs the whole
 * tree must call accept on each child itself, for example through getSubExpression.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

/**
 * Filter 树的访问器基类（Visitor 模式）。<br>
 * 每个 Filter 结点在 accept 方法中把自身传给访问器对应的 visit 方法,
 * 因此要对 Filter 增加新的处理逻辑时, 只需编写一个新的 AbstractFilterVisitor 子类,
 * 去访问 Filter 的各个结点, 而不需要修改 Filter 类本身。<br>
 * 默认的 visit 方法均为空实现, 子类按需覆盖。
 */
public abstract class AbstractFilterVisitor {
    /**
     * The operands of the And are not visited by default; reach them through getOperands or
     * getSubExpression.
     */
    public void visitAnd(And and) throws OGCException {
    }

    public void visitBBOX(BBOX bbox) throws OGCException {
    }

    public void visitBeyond(Beyond beyond) throws OGCException {
    }

    public void visitContains(Contains contains) throws OGCException {
    }

    public void visitCrosses(Crosses crosses) throws OGCException {
    }

    public void visitDisjoint(Disjoint disjoint) throws OGCException {
    }

    /**
     * Reached for the Distance held in slot 2 of Beyond and DWithin, but only when a visitor
     * passes that child to accept.
     */
    public void visitDistance(Distance distance) throws OGCException {
    }

    public void visitDWithin(DWithin dWithin) throws OGCException {
    }

    public void visitEquals(Equals equals) throws OGCException {
    }

    /**
     * Called by FeatureID.accept; the identifier is in the node's public featureID field.
     */
    public void visitFeatureID(FeatureID featureID) throws OGCException {
    }

    public void visitGeometryExpression(GeometryExpression geometryExpression) throws OGCException {
    }

    public void visitIntersects(Intersects intersects) throws OGCException {
    }

    public void visitLiteral(Literal literal) throws OGCException {
    }

    public void visitNot(Not not) throws OGCException {
    }

    public void visitOr(Or or) throws OGCException {
    }

    public void visitOverlaps(Overlaps overlaps) throws OGCException {
    }

    public void visitPropertyIsBetween(PropertyIsBetween propertyIsBetween) throws OGCException {
    }

    public void visitPropertyIsLike(PropertyIsLike propertyIsLike) throws OGCException {
    }

    public void visitPropertyIsNull(PropertyIsNull propertyIsNull) throws OGCException {
    }

    public void visitPropertyName(PropertyName propertyName) throws OGCException {
    }

    public void visitTouches(Touches touches) throws OGCException {
    }

    public void visitWithin(Within within) throws OGCException {
    }
    
    // 比较过滤条件
    public void visitPropertyIsGreaterThanOrEqualTo (PropertyIsGreaterThanOrEqualTo propertyIsGreaterThanOrEqualTo ) throws OGCException {
    }
    
    public void visitPropertyIsGreaterThan (PropertyIsGreaterThan propertyIsGreaterThan ) throws OGCException {
    }
    
    public void visitPropertyIsEqualTo (PropertyIsEqualTo propertyIsEqualTo ) throws OGCException {
    }
    
    public void visitPropertyIsLessThan (PropertyIsLessThan propertyIsLessThan ) throws OGCException {
    }
    
    public void visitPropertyIsLessThanOrEqualTo (PropertyIsLessThanOrEqualTo propertyIsLessThanOrEqualTo ) throws OGCException {
    }
    
    public void visitPropertyIsNotEqualTo (PropertyIsNotEqualTo propertyIsNotEqualTo ) throws OGCException {
    }
    
    // 算术过滤条件
    public void visitAdd(Add add)throws OGCException{
    }
    
    /**
     * Called by Div.accept. As with visitAdd, the two operands are reachable through
     * getExpression1 and getExpression2.
     */
    public void visitDiv(Div div)throws OGCException{
    }
    
    public void visitMul(Mul mul)throws OGCException{
    }
    
    public void visitSub(Sub sub)throws OGCException{
    }

}
