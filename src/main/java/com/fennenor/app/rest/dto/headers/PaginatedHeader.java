/*
 * Pagination header data: total pages and items, page size, current page and a category.
 */
package com.fennenor.app.rest.dto.headers;

import com.fennenor.app.rest.dto.HeaderDTO;

public class PaginatedHeader extends HeaderDTO  {
    public int pages;
    public int total;
    public int per_page;
    public int page;
    public String category;

}
