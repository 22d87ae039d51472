/*
 * Holds a list of seen-guide items and sorts them by their getData value through a chained
 * comparator. A demo main shows the ordering before and after the sort.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.bean.item.GuideSeenItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GuideSeenInfo extends Entity {


    private ArrayList<GuideSeenItem> guideSeenItems;

    public ArrayList<GuideSeenItem> getGuideSeenItems() {
        return guideSeenItems;
    }

    public void setGuideSeenItems(ArrayList<GuideSeenItem> guideSeenItems) {
        this.guideSeenItems = guideSeenItems;
    }

    @Override
    public String toString() {
        return "GuideSeenInfo{" +
                "guideSeenItems=" + guideSeenItems +
                '}';
    }


    /**
     * Orders items by getData in ascending order. It returns the sign of the long difference
     * instead of casting it to int, so a difference of 99000000 gives 1.
     */
    private static Comparator<GuideSeenItem> sort = new Comparator<GuideSeenItem>() {
        @Override
        public int compare(GuideSeenItem pre, GuideSeenItem next) {
            long data = pre.getData() - next.getData();
            return data > 0 ? 1 : (data < 0 ? -1 : 0);
        }
    };

    /**
     * Demo: the items are added at offsets 1000, 100000000, 1000000, 10000000, 10000 and 100000,
     * printed, sorted, and printed again in ascending order.
     */
    public static void main(String[] arg) {
        ArrayList<GuideSeenItem> guideSeenItems = new ArrayList<GuideSeenItem>();

        long data = System.currentTimeMillis();

        GuideSeenItem item11=new GuideSeenItem();
        item11.setData(data + 1000);

        GuideSeenItem item12=new GuideSeenItem();
        item12.setData(data + 10000);

        GuideSeenItem item13=new GuideSeenItem();
        item13.setData(data + 100000);

        GuideSeenItem item14=new GuideSeenItem();
        item14.setData(data + 1000000);

        GuideSeenItem item15=new GuideSeenItem();
        item15.setData(data + 10000000);

        GuideSeenItem item16=new GuideSeenItem();
        item16.setData(data + 100000000);

        guideSeenItems.add(item11);
        guideSeenItems.add(item16);
        guideSeenItems.add(item14);
        guideSeenItems.add(item15);
        guideSeenItems.add(item12);
        guideSeenItems.add(item13);


        Iterator<GuideSeenItem> itemIterator = guideSeenItems.iterator();

        GuideSeenItem item2;
        while (itemIterator.hasNext()) {
            item2 = itemIterator.next();
            System.out.println("sampleapp-pre-data:" + item2.getData());
        }

        GroupComparator gc = new GroupComparator<GuideSeenItem>();
        gc.addComparator(sort);
        // Collections.sort is stable, so items with equal data keep their insertion order.
        Collections.sort(guideSeenItems, gc);
        Iterator<GuideSeenItem> itemIterator2 = guideSeenItems.iterator();

        GuideSeenItem item3;
        while (itemIterator2.hasNext()) {
            item3 = itemIterator2.next();
            System.out.println("sampleapp-next-data:" + item3.getData());
        }
    }


    /**
     * Applies the comparators in order; the first non-zero result decides.
     */
    private static class GroupComparator<T> implements Comparator<T> {
        /**
         * Comparators are consulted in the order they were added.
         */
        private List<Comparator<T>> comparators = new ArrayList<Comparator<T>>();

        public GroupComparator() {
        }

        public GroupComparator(Comparator<T> pre, Comparator<T> next) {
            comparators.add(pre);
            comparators.add(next);
        }

        public void addComparator(Comparator<T> next) {
            comparators.add(next);
        }

        @Override
        public int compare(T pre, T next) {
            // With no comparators added, every pair compares as 0 and a sort leaves the order
            // unchanged.
            int result = 0;
            for (Comparator<T> comparator : comparators) {
                result = comparator.compare(pre, next);
                if (result != 0) {
                    break;
                }
            }
            return result;
        }
    }

}
