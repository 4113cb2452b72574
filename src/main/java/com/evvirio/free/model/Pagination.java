/*
 * Page size, page number, max page number and total record count, all strings, so arithmetic needs
 * parsing first.
 */
package com.evvirio.free.model;

public class Pagination {
	public String pageSize;
	public String pageNumber;
	public String maxPageNumber;
	public String totalRecordCount;
}
