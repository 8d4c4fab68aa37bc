/*
 * Builds a Transformation from an XML file of control point pairs. getTransformation loads the
 * document, has parseControlPoint turn each sml:ContrlPoint element into a private ControlPoint
 * holder, keeps the enabled ones and splits them into parallel original and target Point2Ds. It
 * then reads sml:TransformationMode and chooses the mode from the number of enabled points,
 * returning null for counts or modes it does not map.
 */
package com.torrerio.iobjects.processes.data.utils;

import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Transformation;
import com.torrerio.data.TransformationMode;
import com.torrerio.sps.core.utils.XmlUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 几何纠正时用到的工具类.
 * 
 */
public class TransformationUtils {
    
    /**
     * 根据几何纠正参数文件创建几何纠正对象 <br>
     * XML文件的格式为:
     * 
     * <pre>
     * {@code
     * <sml:ContrlPoint isEnable="true">
     *     <sml:OriginalPointX>559595.444</sml:OriginalPointX>
     *     <sml:OriginalPointY>2633765.171</sml:OriginalPointY>
     *     <sml:TargetPointX>416138.347</sml:TargetPointX>
     *     <sml:TargetPointY>3269122.447</sml:TargetPointY>
     * </sml:ContrlPoint>
     * }
     * </pre>
     * @param transformationFilePath 几何纠正参数文件路径
     * @return 几何纠正对象
     * @throws ParseException 解析参数文件出现错误
     */
    public static Transformation getTransformation(String transformationFilePath) throws ParseException {
        // When XmlUtils returns no document, the method returns null.
        Document document = XmlUtils.getDocument(transformationFilePath);
        if (document == null) {
            return null;
        }
        Element rootElement = document.getDocumentElement();

        Element[] controlPointElements = XmlUtils.getChildElementNodesByName(rootElement, "sml:ContrlPoint");
        List<ControlPoint> controlPoints = new ArrayList<>();
        for (Element controlPointElement : controlPointElements) {
            ControlPoint controlPoint = parseControlPoint(controlPointElement);
            // Disabled points are dropped here, so they count toward neither the point lists nor
            // the mode choice below.
            if (controlPoint.isEnabled()) {
                controlPoints.add(controlPoint);
            }
        }

        Point2Ds originalControlPoints = new Point2Ds();
        Point2Ds targetControlPoints = new Point2Ds();
        // Both lists are filled from the same ordered list, so index i of the originals pairs with
        // index i of the targets.
        controlPoints.stream().map(ControlPoint::getOriginalPoint).forEach(originalControlPoints::add);
        controlPoints.stream().map(ControlPoint::getTargetPoint).forEach(targetControlPoints::add);

        Element transformModeElement = XmlUtils.getChildElementNodeByName(rootElement, "sml:TransformationMode");
        // The mode is read before the count is checked, so this element's text must parse as an
        // int even for 1 or 2 points; Integer.parseInt throws NumberFormatException otherwise.
        int transformModeValue = Integer.parseInt(transformModeElement.getTextContent());
        TransformationMode currentMode = (TransformationMode) TransformationMode.parse(TransformationMode.class, transformModeValue);
        // The enabled point count selects the mode: 0 or 3 points return null, 1 uses OFFSET and 2
        // uses RECT, whatever mode the file names.
        int length = targetControlPoints.getCount();
        // 控制点个数为0或3
        if (length == 0 || length == 3) {
            return null;
        } else if (length == 1) {
            return new Transformation(originalControlPoints, targetControlPoints, TransformationMode.OFFSET);
        } else if (length == 2) {
            return new Transformation(originalControlPoints, targetControlPoints, TransformationMode.RECT);
        } 
        
        // 7 or more points give SQUARE or LINEAR when the file asks for that mode; any other mode
        // returns null.
        if (length < 7 || currentMode == TransformationMode.LINEAR) {
            // From 4 to 6 points the result is always LINEAR, so a file asking for SQUARE with 5
            // points still gets LINEAR, while 8 points with SQUARE get SQUARE.
            return new Transformation(originalControlPoints, targetControlPoints, TransformationMode.LINEAR);
        } else if (currentMode == TransformationMode.SQUARE) {
            return new Transformation(originalControlPoints, targetControlPoints, TransformationMode.SQUARE);
        } else if (currentMode == TransformationMode.OFFSET || currentMode == TransformationMode.RECT) {
            return null;
        }

        return null;
    }

    private static ControlPoint parseControlPoint(Element controlPointElement) throws ParseException {
        // A missing isEnable attribute leaves the point enabled; when it is present,
        // Boolean.parseBoolean enables the point only for a case-insensitive "true", so "yes"
        // disables it.
        boolean isEnabled = true;
        if (controlPointElement.hasAttribute("isEnable")) {
            String enableString = XmlUtils.getAttribute(controlPointElement, "isEnable");
            isEnabled = Boolean.parseBoolean(enableString);
        }
        // DecimalFormat uses root locale symbols, so the decimal separator is a dot and the
        // grouping separator is a comma. Parsing stops at the first character it cannot use.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
        Element originalPointXElement = XmlUtils.getChildElementNodeByName(controlPointElement, "sml:OriginalPointX");
        // DecimalFormat.parse throws ParseException when the text does not begin with a number,
        // and getTransformation passes it on to its caller; "1,234.5" reads as 1234.5.
        double originalPointX = decimalFormat.parse(originalPointXElement.getTextContent()).doubleValue();
        Element originalPointYElement = XmlUtils.getChildElementNodeByName(controlPointElement, "sml:OriginalPointY");
        double originalPointY = decimalFormat.parse(originalPointYElement.getTextContent()).doubleValue();
        Element targetPointXElement = XmlUtils.getChildElementNodeByName(controlPointElement, "sml:TargetPointX");
        double targetPointX = decimalFormat.parse(targetPointXElement.getTextContent()).doubleValue();
        Element targetPointYElement = XmlUtils.getChildElementNodeByName(controlPointElement, "sml:TargetPointY");
        double targetPointY = decimalFormat.parse(targetPointYElement.getTextContent()).doubleValue();

        ControlPoint controlPoint = new ControlPoint();
        controlPoint.setEnabled(isEnabled);
        controlPoint.setOriginalPoint(new Point2D(originalPointX, originalPointY));
        controlPoint.setTargetPoint(new Point2D(targetPointX, targetPointY));
        return controlPoint;
    }

    /**
     * Mutable holder pairing an enabled flag with an original point and a target point; enabled
     * stays false until setEnabled is called, which parseControlPoint always does.
     */
    private static class ControlPoint {
        boolean enabled;
        Point2D originalPoint;
        Point2D targetPoint;

        boolean isEnabled() {
            return this.enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        Point2D getOriginalPoint() {
            return this.originalPoint;
        }

        void setOriginalPoint(Point2D originalPoint) {
            this.originalPoint = originalPoint;
        }

        Point2D getTargetPoint() {
            return this.targetPoint;
        }

        void setTargetPoint(Point2D targetPoint) {
            this.targetPoint = targetPoint;
        }

    }
}
