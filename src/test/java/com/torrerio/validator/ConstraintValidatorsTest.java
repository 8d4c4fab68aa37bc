/*
 * Validates a bean whose fields carry the project's constraint annotations through the default
 * Bean Validation factory, then compares the set of failing property names. It also checks the
 * file path validator while a static flag disables parent segments, and restores that flag
 * afterwards.
 */
package com.torrerio.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.util.Tool;
import com.torrerio.validation.constraints.IsIPv4;
import com.torrerio.validation.constraints.NumberInRange;
import com.torrerio.validation.constraints.PortInRange;
import com.torrerio.validation.constraints.TextLengthInRange;
import com.torrerio.validation.constraints.TextNoCRLF;
import com.torrerio.validation.constraints.UserName;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

public class ConstraintValidatorsTest {

    /**
     * Each field carries one or more constraints with their default attributes, and the field
     * names are the property paths reported below.
     */
    static class Settings {
        @TextNoCRLF
        @TextLengthInRange
        String alias;

        @TextNoCRLF
        List<String> tags;

        @IsIPv4
        String host;

        @PortInRange
        String port;

        @UserName
        String user;

        @NumberInRange
        Double distance;
    }

    /**
     * A new validator is built on each call, and failing properties go into a TreeSet, so order
     * and duplicates do not matter: alias fails two constraints but is listed once.
     */
    private static Set<String> violatedProperties(Settings settings) {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        Set<String> properties = new TreeSet<>();
        for (ConstraintViolation<Settings> violation : validator.validate(settings)) {
            properties.add(violation.getPropertyPath().toString());
            // A message still starting with "{" is an unresolved template key, so each violation
            // must bring resolved text.
            assertTrue(violation.getMessage(), !violation.getMessage().startsWith("{"));
        }
        return properties;
    }

    @Test
    public void validValuesPassAndInvalidOnesAreReportedByProperty() {
        Settings valid = new Settings();
        valid.alias = "world map";
        valid.tags = Arrays.asList("a", "b");
        valid.host = "127.0.0.20";
        valid.port = "8090";
        valid.user = "admin_1";
        valid.distance = 12.5;
        assertEquals(new TreeSet<String>(), violatedProperties(valid));

        Settings invalid = new Settings();
        // The CR LF inside the text breaks TextNoCRLF.
        invalid.alias = "world\r\nmap";
        // The list is checked element by element, and one newline in the second tag fails the
        // whole tags property.
        invalid.tags = Arrays.asList("a", "b\nc");
        // 300 is above 255, the largest value of an IPv4 octet.
        invalid.host = "127.0.0.300";
        // 70000 is above 65535, the highest port number.
        invalid.port = "70000";
        invalid.user = "1admin";
        // 1.0e21 lies outside NumberInRange's default range, while the 12.5 above lies inside it.
        invalid.distance = 1.0e21;
        assertEquals(new TreeSet<>(Arrays.asList("alias", "distance", "host", "port", "tags", "user")),
                violatedProperties(invalid));
    }

    @Test
    public void filePathWithServerMarkerStillRejectsParentSegmentsWhenDisabled() {
        FilePathValidatorForCharSequence validator = new FilePathValidatorForCharSequence();
        // The flag is static and shared, so its old value is saved and put back in finally for
        // other tests.
        boolean old = Tool.isPathDisabled2Point;
        Tool.isPathDisabled2Point = true;
        try {
            // With the server= prefix, a plain absolute path is accepted.
            assertTrue(validator.isValid("server=/data/city.smwu", null));
            // The ".." segment is still refused behind the prefix while the flag is on.
            assertFalse(validator.isValid("server=/data/../city.smwu", null));
        } finally {
            Tool.isPathDisabled2Point = old;
        }
    }
}
