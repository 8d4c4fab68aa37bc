package com.torrerio.iportal.preparatorydata.commontypes;

import java.util.List;

/**
 * One kind of problem found by a data check: the line numbers that have it, and how many there are in all.
 */
public class CheckDetails {
    private List<Integer> lines;
    private int total;

    public CheckDetails() {
    }

    public CheckDetails(List<Integer> lines, int total) {
        this.lines = lines;
        this.total = total;
    }

    public List<Integer> getLines() {
        return lines;
    }

    public void setLines(List<Integer> lines) {
        this.lines = lines;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
