/*
 * Contract for objects that can supply the app's Upgrader.
 */
package com.privenex.datacleaner.logic;

import com.privenex.datacleaner.pro.Upgrader;

public interface IClientController {

    Upgrader upgrader();

}
