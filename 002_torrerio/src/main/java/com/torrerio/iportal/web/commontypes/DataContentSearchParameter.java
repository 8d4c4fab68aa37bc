/*
 * Paging input that defaults to page 1 with a page size of 10000.
 */
package com.torrerio.iportal.web.commontypes;

public class DataContentSearchParameter {
    public int currentPage = 1;
    public int pageSize = 10000;
}
