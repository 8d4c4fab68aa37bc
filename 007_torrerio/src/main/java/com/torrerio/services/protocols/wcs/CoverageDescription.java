/*
 * Describes one coverage for a client: its title, description, keywords and identifier, a domain,
 * a range type, and the reference systems and formats it supports. The copy constructor copies the
 * domain and range through their own copy constructors and gives the copy fresh string lists, and
 * equals and hashCode compare all eight fields.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CoverageDescription {
    public String title;
    public String description;
    public List<String> keywords;
    public String identifier;
    public CoverageDomain domain;
    public RangeType range;
    public List<String> supportedCRSList;
    public List<String> supportedFormatList;

    public CoverageDescription() {

    }

    public CoverageDescription(CoverageDescription coverageDescription) {
        // Only the source itself is checked here; each nested part is checked for null separately
        // below.
        if (coverageDescription == null)
            throw new IllegalArgumentException();
        title = coverageDescription.title;
        description = coverageDescription.description;
        identifier = coverageDescription.identifier;

        // The domain and range are copied only when present; a null stays null, which equality
        // treats as unequal to any non-null object.
        if (coverageDescription.domain != null) {
            domain = new CoverageDomain(coverageDescription.domain);
        }

        if (coverageDescription.range != null) {
            range = new RangeType(coverageDescription.range);
        }

        // The three string lists are rebuilt element by element; the strings themselves are
        // shared, which cannot cause trouble because a String cannot change, and null entries are
        // copied as null.
        if (coverageDescription.keywords != null) {
            keywords = new ArrayList<String>();
            for (String str : coverageDescription.keywords) {
                keywords.add(str);
            }
        }

        if (coverageDescription.supportedFormatList != null) {
            supportedFormatList = new ArrayList<String>();
            for (String str : coverageDescription.supportedFormatList) {
                supportedFormatList.add(str);
            }
        }

        if (coverageDescription.supportedCRSList != null) {
            supportedCRSList = new ArrayList<String>();
            for (String str : coverageDescription.supportedCRSList) {
                supportedCRSList.add(str);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return CoverageDescription.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        CoverageDescription obj = null;
        if (! (other instanceof CoverageDescription)) {
            return false;
        }
        obj = (CoverageDescription) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(title, obj.title);
        builder.append(description, obj.description);
        builder.append(identifier, obj.identifier);
        // The domain and range compare through CoverageDomain.equals and RangeType.equals, so
        // equality here depends on those methods.
        builder.append(domain, obj.domain);
        builder.append(range, obj.range);
        builder.append(keywords, obj.keywords);
        builder.append(supportedCRSList, obj.supportedCRSList);
        builder.append(supportedFormatList, obj.supportedFormatList);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // A field appended here but not compared in equalsFields would let equal objects hash
        // differently, so the two methods must change together.
        HashCodeBuilder builder = new HashCodeBuilder(11131, 11133);
        builder.append(title);
        builder.append(description);
        builder.append(identifier);
        builder.append(domain);
        builder.append(range);
        builder.append(keywords);
        builder.append(supportedCRSList);
        builder.append(supportedFormatList);
        return builder.toHashCode();
    }
}
