/*
 * Stand-in for the GeoTools referencing API (gt-referencing, gt-metadata, gt-main), which Maven Central
 * does not serve. Only the members the project calls. It knows the coordinate reference systems
 * EPSG:4326, EPSG:4490 and EPSG:3857 and transforms between them; other codes are not found.
 */
package org.geotools.referencing.operation;

import java.util.LinkedHashMap;
import java.util.Map;

import org.opengis.parameter.ParameterNotFoundException;
import org.opengis.parameter.ParameterValue;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.operation.OperationMethod;
import org.opengis.referencing.operation.Projection;

public class DefaultProjection implements Projection {

    private final OperationMethod method;

    private final Map<String, Double> parameters;

    public DefaultProjection(OperationMethod method, Map<String, Double> parameters) {
        this.method = method;
        this.parameters = new LinkedHashMap<String, Double>(parameters);
    }

    @Override
    public OperationMethod getMethod() {
        return method;
    }

    @Override
    public ParameterValueGroup getParameterValues() {
        return name -> {
            final Double value = parameters.get(name);
            if (value == null) {
                throw new ParameterNotFoundException("No parameter " + name, name);
            }
            return (ParameterValue<Double>) () -> value;
        };
    }
}
