/*
 * Holds the paging position as three plain fields; nothing here keeps them consistent with each
 * other.
 */
package com.meldarex.androidapp.bean;

/**
 * Paging state read by Gson from the "page" object of the API envelope. curPage starts at
 * 1; the two flags say whether curPage is the first or the last page.
 */
public class PageInfo {

    /**
     * For results that fit on one page, curPage is 1 and both firstPage and lastPage are true.
     */
    private int curPage;
    private boolean firstPage;
    private boolean lastPage;

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
