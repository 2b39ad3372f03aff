/*
 * Carries an EventBusEnum message, plus an optional house type, estate id and list position, from
 * sender to receiver. The constructor sets only the message, so the other values must be filled
 * through setters before the event is posted.
 */
package com.brarato.service.entity;

import com.brarato.enumpackage.EventBusEnum;
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum;

public class FragmentHouseEvent {

    private EventBusEnum message;
    private HouseBizTypeEnum type;
    private int estateId;
    private int position;

    /**
     * Until they are set, type stays null and estateId and position stay 0, so a receiver cannot
     * tell a real 0 from an unset value.
     */
    public FragmentHouseEvent(EventBusEnum message) {
        this.message = message;
    }

    public EventBusEnum getMessage() {
        return message;
    }

    public void setMessage(EventBusEnum message) {
        this.message = message;
    }

    public HouseBizTypeEnum getType() {
        return type;
    }

    public void setType(HouseBizTypeEnum type) {
        this.type = type;
    }

    public int getEstateId() {
        return estateId;
    }

    public void setEstateId(int estateId) {
        this.estateId = estateId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
