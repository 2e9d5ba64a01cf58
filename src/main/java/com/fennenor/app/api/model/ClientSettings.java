/*
 * Holds the holder_* settings carried by ClientSettingsResponse; fields have no setters and keep
 * snake_case names, and each getter wraps its field in a new Optional so callers test for a value
 * instead of checking null.
 */
package com.fennenor.app.api.model;

import com.fennenor.app.util.Optional;

public class ClientSettings {


    private String holder_background_color;
    private String holder_image_url;
    private String holder_loading_color;
    private String holder_text_color;
    private String holder_welcome_message;


    public Optional<String> getHolderWelcomeMessage() {
        return new Optional<>(holder_welcome_message);
    }

    public Optional<String> getHolderBackgroundColor() {
        return new Optional<>(holder_background_color);
    }

    public Optional<String> getHolderImageUrl() {
        return new Optional<>(holder_image_url);
    }

    public Optional<String> getHolderLoadingColor() {
        return new Optional<>(holder_loading_color);
    }

    public Optional<String> getHolderTextColor() {
        return new Optional<>(holder_text_color);
    }
}
