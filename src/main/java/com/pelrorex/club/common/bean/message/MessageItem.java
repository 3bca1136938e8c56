package com.pelrorex.club.common.bean.message;

/**
 * The pushed message carried by OnEventBusInterface.MatchScoreEvent; nothing reads a member of it.
 */
public class MessageItem {
}
