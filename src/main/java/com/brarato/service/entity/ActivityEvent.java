package com.brarato.service.entity;

import com.brarato.enumpackage.EventBusEnum;

/**
 * EventBus event between screens: what happened (message) and its payload (a Map, Bundle or
 * bean, as the message implies).
 */
public class ActivityEvent {

    private EventBusEnum message;
    private Object object;

    public ActivityEvent(EventBusEnum message, Object object) {
        this.message = message;
        this.object = object;
    }

    public EventBusEnum getMessage() {
        return message;
    }

    public Object getObject() {
        return object;
    }
}
