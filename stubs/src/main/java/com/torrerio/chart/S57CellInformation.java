/*
 * Read-only cell metadata: nothing shown assigns any field, so every getter returns its default, 0
 * for the numbers and null for the strings and objects.
 */
package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): s57 cell information.
 */
public class S57CellInformation {
    private int agencyCode;

    public int getAgencyCode() {
        return agencyCode;
    }
    private com.torrerio.chart.ATTFLexicalLevel aTTFLexicalLevel;

    public com.torrerio.chart.ATTFLexicalLevel getATTFLexicalLevel() {
        return aTTFLexicalLevel;
    }
    private String cellName;

    public String getCellName() {
        return cellName;
    }
    private long compilationScale;

    public long getCompilationScale() {
        return compilationScale;
    }
    private long coordinateFactor;

    public long getCoordinateFactor() {
        return coordinateFactor;
    }
    private String dataSetIdentificationComment;

    public String getDataSetIdentificationComment() {
        return dataSetIdentificationComment;
    }
    private String dataSetParameterComment;

    public String getDataSetParameterComment() {
        return dataSetParameterComment;
    }
    private String editionVersion;

    public String getEditionVersion() {
        return editionVersion;
    }
    private com.torrerio.chart.IntendedUsage intendedUsage;

    public com.torrerio.chart.IntendedUsage getIntendedUsage() {
        return intendedUsage;
    }
    private Object issueDate;

    public Object getIssueDate() {
        return issueDate;
    }
    private Object updateDate;

    public Object getUpdateDate() {
        return updateDate;
    }
    private com.torrerio.chart.NATFLexicalLevel nATFLexicalLevel;

    public com.torrerio.chart.NATFLexicalLevel getNATFLexicalLevel() {
        return nATFLexicalLevel;
    }
    private int soundingDatum;

    public int getSoundingDatum() {
        return soundingDatum;
    }
    private String updateVersion;

    public String getUpdateVersion() {
        return updateVersion;
    }
    private int verticalDatum;

    public int getVerticalDatum() {
        return verticalDatum;
    }
}
