package com.bellatro.family;

/**
 * One row of friendrequest_table: a friend request received through the IM.
 */
public class FSFriendRequest {
    public String identifier = "";
    public String nickname = "";
    public String addWording = "";
}
