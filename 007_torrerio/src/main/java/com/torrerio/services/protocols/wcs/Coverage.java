/*
 * Gathers what is known about one coverage: identifying text, keywords, bounding boxes, allowed
 * values, a no-value marker, references, supported formats and reference systems, and the raw data
 * bytes. The copy constructor rebuilds the lists, copying each listed BoundingBox and Reference
 * and the PossibleValues through their own copy constructors, while equals and hashCode compare
 * all fourteen fields, including the byte content.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Coverage {

    public String identifier;
    public String name;
    public String title;
    public String description;
    public List<String> keywords;
    public String type;
    /**
     * Starts as an empty list while the other lists start null, so a Coverage from the default
     * constructor is unequal to one whose bounding box list is null.
     */
    public List<BoundingBox> boundingBoxList = new ArrayList<BoundingBox>();
    public BoundingBox wgs84BoundingBox;
    public PossibleValues values;
    public String noValue;
    public List<Reference> referenceList;
    public List<String> supportedFormatList;
    public List<String> supportedCRSList;

    public byte[] coverageData;

    public Coverage() {

    }

    public Coverage(Coverage coverage) {
        if(coverage == null)
            throw new IllegalArgumentException();
        identifier = coverage.identifier;
        name = coverage.name;
        title = coverage.title;
        description = coverage.description;
        type = coverage.type;

        // A null list in the source is set to null explicitly, overriding the empty list from the
        // field initializer so that the copy stays equal to the source.
        if (coverage.boundingBoxList != null) {
            boundingBoxList = new ArrayList<BoundingBox>();
            for (BoundingBox boundingBox : coverage.boundingBoxList) {
                // Each element goes through the BoundingBox copy constructor, so a null element in
                // the source list makes this constructor throw IllegalArgumentException; a null
                // entry in referenceList does the same through the Reference copy constructor
                // below.
                boundingBoxList.add(new BoundingBox(boundingBox));
            }
        } else {
            boundingBoxList = null;
        }

        if (coverage.values != null) {
            values = new PossibleValues(coverage.values);
        }

        noValue =  coverage.noValue;

        if (coverage.keywords != null) {
            keywords = new ArrayList<String>();
            for (String str : coverage.keywords) {
                keywords.add(str);
            }
        }

        if (coverage.referenceList != null) {
            referenceList = new ArrayList<Reference>();
            for (Reference reference : coverage.referenceList) {
                referenceList.add(new Reference(reference));
            }
        }

        if (coverage.supportedFormatList != null) {
            supportedFormatList = new ArrayList<String>();
            for (String str : coverage.supportedFormatList) {
                supportedFormatList.add(str);
            }
        }

        if (coverage.supportedCRSList != null) {
            supportedCRSList = new ArrayList<String>();
            for (String str : coverage.supportedCRSList) {
                supportedCRSList.add(str);
            }
        }

        // The byte array and the WGS84 box are assigned, not copied, so the copy and the source
        // refer to the same objects and a change to their contents shows in both.
        coverageData = coverage.coverageData;
        wgs84BoundingBox = coverage.wgs84BoundingBox;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return Coverage.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        Coverage obj = null;
        if (! (other instanceof Coverage)) {
            return false;
        }
        obj = (Coverage) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(identifier, obj.identifier);
        builder.append(name, obj.name);
        builder.append(title, obj.title);
        builder.append(description, obj.description);
        builder.append(type, obj.type);
        builder.append(boundingBoxList, obj.boundingBoxList);
        builder.append(wgs84BoundingBox, obj.wgs84BoundingBox);
        builder.append(referenceList, obj.referenceList);
        builder.append(supportedFormatList, obj.supportedFormatList);
        builder.append(supportedCRSList, obj.supportedCRSList);
        builder.append(values, obj.values);
        builder.append(noValue, obj.noValue);
        builder.append(keywords, obj.keywords);
        // EqualsBuilder compares arrays element by element, so two coverages holding distinct
        // arrays with the same bytes are equal; hashCode likewise hashes the array contents.
        builder.append(coverageData, obj.coverageData);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Fields are appended in the same order as in equalsFields; keeping the two lists in step
        // keeps equal objects hashing alike.
        HashCodeBuilder builder = new HashCodeBuilder(11127, 11129);
        builder.append(identifier);
        builder.append(name);
        builder.append(title);
        builder.append(description);
        builder.append(type);
        builder.append(boundingBoxList);
        builder.append(wgs84BoundingBox);
        builder.append(referenceList);
        builder.append(supportedFormatList);
        builder.append(supportedCRSList);
        builder.append(values);
        builder.append(noValue);
        builder.append(keywords);
        builder.append(coverageData);
        return builder.toHashCode();
    }
}
