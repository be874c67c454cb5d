package com.dalrelin.paxapp.view;

import java.io.Serializable;

/**
 * A rating tag: its title, its type ("better" or "normal", which picks its colours) and whether
 * the passenger has checked it.
 */
public class Tag implements Serializable {
    private int id;
    public String title;
    private String type;
    public boolean isChecked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
