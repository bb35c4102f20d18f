/*
 * Something identified by a string id, such as a plug-in category.
 */
package com.talnolio.jrebel.conf.bus;

public interface Item {

  String getId();

}
