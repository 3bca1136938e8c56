/*
 * Turns org.json values into beans by writing them back to text and handing that text to one
 * shared Gson, so the beans' field names must match the JSON keys.
 */
package com.pelrorex.club.ui.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.ui.bean.CommentPostBean;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the comment endpoints' JSON: a comment ("comment_likes" is its likers as a JSON string)
 * and the replies under it (created_at in milliseconds).
 */
public final class CommentParser {

    private static final Gson GSON = new Gson();

    private CommentParser() {
    }

    public static CommentPostBean parseComment(JSONObject json) {
        return GSON.fromJson(json.toString(), CommentPostBean.class);
    }

    /** The replies in the order given; an empty list for none. */
    public static List<PostCommentItem> parseSubComments(JSONArray array) {
        // The TypeToken keeps the element type that erasure would drop, so Gson builds
        // PostCommentItem objects rather than maps. The array must not be null, because toString
        // is called on it.
        List<PostCommentItem> items = GSON.fromJson(array.toString(), new TypeToken<ArrayList<PostCommentItem>>() {
        }.getType());
        return items == null ? new ArrayList<PostCommentItem>() : items;
    }
}
