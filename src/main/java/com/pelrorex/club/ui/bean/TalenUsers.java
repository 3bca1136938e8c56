/*
 * Wraps a List of TalenItem entries held in users; it is null until setUsers assigns it.
 */
package com.pelrorex.club.ui.bean;

import java.util.List;

public class TalenUsers {

    private List<TalenItem> users;

    public List<TalenItem> getUsers() {
        return users;
    }

    public void setUsers(List<TalenItem> users) {
        this.users = users;
    }
}
