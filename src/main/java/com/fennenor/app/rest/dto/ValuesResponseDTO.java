/*
 * Reads a theming response: colours for the header, menu, buttons, text and spinner, a list of
 * further colours, an assets version, and four image entries. Result exposes the colours as public
 * fields and gathers the image entries into a list of their values.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.AppColor;
import com.fennenor.app.model.Milestone;

import java.util.ArrayList;

public class ValuesResponseDTO implements DTO {

    private Response response;

    @Override
    public HeaderDTO getHeader() {
        return response.header;
    }

    @Override
    public boolean isSuccessful() {
        // Null-safe on the header, and it accepts either status "ok" or code 0.
        return response.header != null && response.header.isSuccessful();
    }

    public boolean isOldApi() {
        // Any non-null see_more_color marks the response as the old format; a null value makes
        // this return false.
        return response.results.see_more_color != null;
    }

    public int getErrorCode() {
        return response.header.code;
    }

    public Result getResult() {
        return response.results;
    }

    @Override
    public ArrayList<Milestone> getMilestones() {
        return response.milestones;
    }

    private class Response {
        public HeaderDTO header;
        public ArrayList<Milestone> milestones;
        public Result results;
    }

    public class Result {

        private Value app_background;
        private Value app_header_logo;
        private Value app_launch_background;
        private Value app_launch_logo;

        public String assets_version;
        public AppColor header_color;
        public AppColor header_text_color;
        public AppColor menu_color;
        public AppColor menu_text_color;
        public AppColor button_color;
        public AppColor button_text_color;
        public AppColor app_text_color;
        public AppColor spinner_color;

        public AppColor see_more_color;

        public ArrayList<AppColor> list_colors;

        /**
         * Builds a new list on each call in a fixed order: background, header logo, launch
         * background, launch logo. Missing entries are skipped, but a present entry with a null
         * value still adds null. For example, with only the header logo and launch logo set, the
         * list holds two items, header logo first.
         */
        public ArrayList<String> getImageUrls() {
            ArrayList<String> imageUrls = new ArrayList<>();
            if (app_background != null) imageUrls.add(app_background.value);
            if (app_header_logo != null) imageUrls.add(app_header_logo.value);
            if (app_launch_background != null) imageUrls.add(app_launch_background.value);
            if (app_launch_logo != null) imageUrls.add(app_launch_logo.value);
            return imageUrls;
        }

    }

    /**
     * Each image entry arrives in the JSON as an object with a single value key.
     */
    public static class Value {
        public String value;
    }

}
