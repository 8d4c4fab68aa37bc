/*
 * Writes a projected coordinate system as its EPSG code when that code is positive, and as its XML
 * otherwise, then reads either form back. For example, a system with code 4326 becomes "4326".
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.PrjCoordSys;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

/**
 * PrjCoordSys 转换器
 *
 */
public class PrjConvertor extends TargetStringConvertor<PrjCoordSys> {
	@Override
	public Class<PrjCoordSys> getSourceType() {
		return PrjCoordSys.class;
	}

	@Override
	protected String internalValueTo(PrjCoordSys prjCoordSys) {
        if (prjCoordSys == null) {
			return "";
		}

        int epsgCode = prjCoordSys.getEPSGCode();
		if (epsgCode > 0) {
			return String.valueOf(epsgCode);
		} else {
			return prjCoordSys.toXML();
		}
	}

	@Override
	protected PrjCoordSys internalValueOf(String text) {
		// Text that StringUtils.isNumeric accepts is taken as an EPSG code, and zero gives a
		// default PrjCoordSys. Any other text is passed to fromXML.
		if (StringUtils.isNumeric(text)) {
			// parseInt throws NumberFormatException when the digits exceed the int range.
			int epsgCode = Integer.parseInt(text);
			if (epsgCode > 0) {
				return PrjCoordSys.fromEPSG(epsgCode);
			} else {
				return new PrjCoordSys();
			}
		} else {
			PrjCoordSys prjCoordSys =new PrjCoordSys();
			prjCoordSys.fromXML(text);
			return prjCoordSys;
		}
	}
}
