/*
 * Defines one parameterless, void scan operation that implementations provide.
 */
package com.melvavio.scube.server;

public interface ScubeServiceScan {
    void doScan();
}
