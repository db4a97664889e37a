package com.lorbelia.api.groups.model;

import java.util.Date;

/**
 * One entry of an alarm feed. data holds the JSON of an AlarmFeedEntryData.
 */
public class AlarmFeedEntry {
    public String data;
    public Date timestamp;
    public AlarmFeedEntryType type;
}
