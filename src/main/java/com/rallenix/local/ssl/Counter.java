/*
 * Holds one package-visible integer count that starts at zero.
 */
package com.rallenix.local.ssl;

class Counter {
    int count;
    Counter() {
        this.count = 0;
    }
}
