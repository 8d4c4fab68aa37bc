/*
 * Declares a full-list update and a full-list read of MyContentTab entries.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.MyContentTab;

import java.util.List;

public interface MyContentTabComponent {

    boolean updateMyContentTabs(List<MyContentTab> tabs);

    List<MyContentTab> getMyContentTabs();
}
