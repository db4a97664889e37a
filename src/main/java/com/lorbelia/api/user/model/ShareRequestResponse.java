package com.lorbelia.api.user.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to incoming friend requests: the user ids accepted and declined.
 */
public class ShareRequestResponse {
    public List<String> acceptedUserIds = new ArrayList<>();
    public List<String> declinedUserIds = new ArrayList<>();
}
