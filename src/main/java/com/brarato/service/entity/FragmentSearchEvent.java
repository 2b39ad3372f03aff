package com.brarato.service.entity;

import com.brarato.enumpackage.EventBusEnum;

/**
 * Event of the search type popup: the message and the picked position (0 until set).
 */
public class FragmentSearchEvent {

    private EventBusEnum message;
    private int position;

    public FragmentSearchEvent(EventBusEnum message) {
        this.message = message;
    }

    public EventBusEnum getMessage() {
        return message;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
