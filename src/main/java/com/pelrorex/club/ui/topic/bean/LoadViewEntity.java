/*
 * Empty bean with no fields or methods; it carries no data.
 */
package com.pelrorex.club.ui.topic.bean;

public class LoadViewEntity {
}
