package com.raltalin.lamusica.models;

/**
 * Eagerly created singleton holding the user id: the advertising id, or ANDROID_ID when that can't
 * be read. It stays null until MainActivity has set it.
 */
public class User {
    private static final User ourInstance = new User();
    private String userId;

    public static User getInstance() {
        return ourInstance;
    }

    private User() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
