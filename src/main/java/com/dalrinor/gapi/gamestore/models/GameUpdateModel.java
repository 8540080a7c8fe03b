/*
 * Holds four update settings: a force flag, a message, min_version and a url. Each has a getter
 * and a setter, and no value is checked.
 */
package com.dalrinor.gapi.gamestore.models;

public class GameUpdateModel {

    private boolean force = false;
    private String message = "";
    /**
     * Starts at -1 and the strings start empty until a setter runs.
     */
    private float min_version = -1;
    private String url = "";

    public String getMessage() {

        return message;

    }

    public float getMin_version() {

        return min_version;

    }

    public String getUrl() {

        return url;

    }

    public boolean isForce() {

        return force;

    }

    public void setForce(boolean force) {

        this.force = force;

    }

    public void setMessage(String message) {

        this.message = message;

    }

    public void setMin_version(float min_version) {

        this.min_version = min_version;

    }

    public void setUrl(String url) {

        this.url = url;

    }

}
