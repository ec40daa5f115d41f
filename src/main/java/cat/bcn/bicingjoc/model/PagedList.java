/*
 * Accumulates pages of items loaded one after another, tracking the last page index, the page
 * count and a total; reset returns it to an empty list with index -1.
 */
package cat.bcn.bicingjoc.model;

import java.util.ArrayList;
import java.util.List;

public class PagedList<T> {
    private List<T> items = new ArrayList<>();
    private int pageIndex = -1;
    private int pageCount = 0;
    private int total;

    /**
     * Only the page directly after the current one is accepted. From a fresh list (index -1), page
     * 0 is appended; a page 2 arriving at index 0 is ignored.
     */
    public void appendPage(PagedList<T> page) {
        if (page.pageIndex == this.pageIndex + 1) {
            this.items.addAll(page.items);
            this.pageIndex = page.pageIndex;
            this.pageCount = page.pageCount;
            this.total = page.total;
        }
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public List<T> getItems() {
        return this.items;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * A fresh or reset list, with index -1 and count 0, gives -1 >= -1 and so reports itself as
     * the last page.
     */
    public boolean isLastPage() {
        return this.pageIndex >= this.pageCount - 1;
    }

    public void reset() {
        this.items.clear();
        this.pageIndex = -1;
        this.pageCount = 0;
        this.total = 0;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
