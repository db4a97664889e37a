package com.lorbelia.api.fleet.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The whole sharing of one fleet item: the permission for each account id.
 */
public class FleetItemSharingData {
    public String fleetItemId;
    public Map<String, FleetItemPermissions> permissionsByAccountId = new HashMap<>();
}
