package com.pelrorex.club.common.bean;

/**
 * Base of ChatUser; nothing in the app reads a member of its own.
 */
public class User {
}
