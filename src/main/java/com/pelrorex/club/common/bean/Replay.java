package com.pelrorex.club.common.bean;

import java.io.Serializable;

/**
 * The replay object of a stream (MatchMoreStream.replay); nothing in the app reads a member of it.
 */
public class Replay implements Serializable {
}
