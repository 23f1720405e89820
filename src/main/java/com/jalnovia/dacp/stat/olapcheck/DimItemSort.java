/*
 * Orders DimItemData members by the numeric field named in sortfield, largest first, for the
 * ranking passes in DimInfo.
 */
package com.jalnovia.dacp.stat.olapcheck;

import java.util.Comparator;

public class DimItemSort implements Comparator {
    public String sortfield;

    public DimItemSort(String sortfield) {
        this.sortfield = sortfield;
    }

    // 按字段值降序排列
    public int compare(Object o1, Object o2) {
        DimItemData item1 = (DimItemData) o1;
        DimItemData item2 = (DimItemData) o2;
        // Values 7, 3, 5 sort to 7, 5, 3; equal values return 0.
        if (item1.getFieldVal(sortfield) < item2.getFieldVal(sortfield)) {
            return 1;
        } else if (item1.getFieldVal(sortfield) > item2.getFieldVal(sortfield)) {
            return -1;
        } else {
            return 0;
        }
    }
}
