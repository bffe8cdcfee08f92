package com.veldetro.myq.features.iv_cameras.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded events of one camera loaded so far, in list order.
 */
public class EventHistory {

    private final List<CameraEvent> events = new ArrayList<>();

    public List<CameraEvent> getEvents() {
        return events;
    }
}
