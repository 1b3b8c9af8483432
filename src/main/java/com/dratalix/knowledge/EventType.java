/*
 * Lists the kinds of knowledge item, each tagged with an integer code.
 */
package com.dratalix.knowledge;

enum EventType {
    EVENT(1),
    BIRTH(2),
    DEATH(3);

    private int code;

    EventType(int code) {

        this.code = code;
    }
}
