/*
 * Models the innovation home screen as a list of ideas and a list of idea types. The nested
 * classes expose read-only accessors that turn raw fields into display values, such as null for
 * blank icon URLs, a DateTime from a seconds string, a fallback author name and a string resource
 * for a status code.
 */
package com.fennenor.app.modules.innovation.model;

import com.fennenor.app.R;
import com.fennenor.app.model.User;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class InnovationHome {

    private ArrayList<Idea> ideas;
    private ArrayList<Type> types;

    /**
     * Never returns null: a missing list gives a fresh empty list that is not stored, so adding to
     * it leaves this object unchanged.
     */
    public ArrayList<Idea> getIdeas() {
        return ideas == null ? new ArrayList<>() : ideas;
    }

    public ArrayList<Type> getTypes() {
        return types == null ? new ArrayList<>() : types;
    }

    public static class Idea {
        private String type_icon_url;
        private String description;
        private String token;
        private String created_at;
        private int status;
        private ArrayList<User> authors;

        /**
         * A blank or whitespace-only URL becomes null; any other value, including null, passes
         * through, so "  " gives null and "x" gives "x".
         */
        public String getIconUrl() {
            return type_icon_url == null || type_icon_url.trim().length() != 0 ? type_icon_url : null;
        }

        public String getTitle() {
            return description;
        }

        /**
         * created_at is read as a decimal count of seconds and scaled to milliseconds, so "1500"
         * becomes 1,500,000 ms.
         */
        public DateTime getCreatedAt() {
            return new DateTime(Long.valueOf(created_at) * 1000L);
        }

        /**
         * Only the first author counts; with no authors, or a null first name, the result is
         * "N/A".
         */
        public String getAuthorName() {
            String authorName = "N/A";
            if (authors != null && authors.size() != 0) {
                User author = authors.get(0);
                if (author.getName() != null)
                    authorName = authors.get(0).getName();
            }
            return authorName;
        }

        /**
         * Statuses 1, 2 and 3 map to created, approved and successful; every other value,
         * including 0 and negatives, maps to closed.
         */
        public int getStatusStringId() {
            return status == 1 ? R.string.innovation_status_created :
                    status == 2 ? R.string.innovation_status_approved :
                            status == 3 ? R.string.innovation_status_successful :
                                    R.string.innovation_status_closed;
        }

        public String getToken() {
            return token;
        }
    }

    public static class Type {
        private String icon_url;
        private String name;
        private String token;
        private String username;

        public String getToken() {
            return token;
        }

        public String getIconUrl() {
            return icon_url != null && icon_url.trim().length() == 0 ? null : icon_url;
        }

        public String getName() {
            return name;
        }

        public String getUserName() {
            return username;
        }

        public String getUserPhoto() {
            return "";
        }
    }
}
