/*
 * Predicate over one object-list item; it returns true when the item is kept.
 */
package com.qcloud.cos.base.coslib.db.filter;

import com.qcloud.cos.base.coslib.db.objectlist.ObjectListItem;

public interface Filter {
  boolean accept(ObjectListItem item);
}
