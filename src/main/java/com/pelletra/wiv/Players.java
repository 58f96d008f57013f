/*
 * Plain holder for one player's text fields, filled one setter at a time after the object is
 * created; id can be set but has no getter.
 */
package com.pelletra.wiv;

/**
 * A video player as read from the players JSON; image holds the drawable's name as text.
 */
public class Players {
    private String id;
    private String name;
    private String description;
    /**
     * Text, not a resource id: PlayersTest stores the text "R.drawable.vimeo" here and expects
     * DetailScreen to show the drawable R.drawable.vimeo.
     */
    private String image;
    private String link;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
