package com.lorbelia.api.groups.model;

import java.util.List;

/**
 * The history of an alarm.
 */
public class AlarmFeed {
    public List<AlarmFeedEntry> entries;
}
