/*
 * Iterates over viewer maps in id batches of 100, starting after a configurable id. Each batch of
 * ids comes from a MyBatis mapper. Each map is loaded one by one through the map component as the
 * caller advances. The last id of each batch becomes the cursor for the next query, and the first
 * empty batch ends iteration for good.
 */
package com.torrerio.iportal.web.database;

import com.google.common.collect.Iterables;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("viewerMapIterator")
public class ViewerMapIterator {
    /**
     * Starting cursor copied into each new iterator; ids after this value are returned.
     */
    private int last = 0;

    @Autowired
    private ViewerMapComponent viewerMapComponent;

    @Autowired
    private SqlSession session;

    /**
     * Affects only iterators created afterwards; a running iterator keeps its own copy.
     */
    public void setLast(int last) {
        this.last = last;
    }

    /**
     * The mapper is obtained from the injected session each time an iterator is created.
     */
    Iterator<ViewerMap> iterator() {
        return new ViewerMapBatchIterator(viewerMapComponent,
                session.getMapper(ViewerMapIdIterator.class),
                last);
    }

    /**
     * Raw Iterator, so next returns Object, and callers cast to ViewerMap or use nextViewerMap.
     */
    private static class ViewerMapBatchIterator implements Iterator {
        ViewerMapComponent viewerMapComponent;
        Iterator<Integer> ids;
        boolean exhausted = false;
        private ViewerMapIdIterator idIterator;
        private int lastId = 0;
        private int batchSize = 100;

        public ViewerMapBatchIterator(ViewerMapComponent viewerMapComponent, ViewerMapIdIterator idIterator, int last) {
            this.viewerMapComponent = viewerMapComponent;
            this.idIterator = idIterator;
            this.lastId = last;
        }

        @Override
        public boolean hasNext() {
            // Fetches a new batch only when the current one is used up, so each query happens
            // inside hasNext.
            return (ids != null && ids.hasNext()) || fetchNextBatch();
        }

        private boolean fetchNextBatch() {
            // Once a query came back empty, no further queries are made even if new ids appear
            // later.
            if (exhausted) {
                return false;
            }

            List<Integer> items = idIterator.nextIds(lastId, batchSize);
            if (CollectionUtils.isEmpty(items)) {
                ids = null;
                exhausted = true;
                return false;
            }

            this.ids = items.iterator();
            // The cursor is the batch's final element, so paging continues correctly only when the
            // mapper returns ids in ascending order.
            this.lastId = Iterables.getLast(items);
            return true;
        }

        /**
         * Must follow a hasNext that returned true; ids is null before the first fetch and after
         * exhaustion.
         */
        public ViewerMap nextViewerMap() {
            return viewerMapComponent.getViewerMapById(ids.next());
        }

        @Override
        public Object next() {
            return nextViewerMap();
        }
    }

    /**
     * MyBatis mapper; its query receives the cursor as "last" and the batch size as "count".
     */
    public interface ViewerMapIdIterator {
        @ResultType(Integer.class)
        List<Integer> nextIds(@Param("last") int last, @Param("count") int batchSize);
    }
}
