/*
 * Lists the groups, team departments and teams offered for extra registration, each mapped from
 * its JSON key into a private list.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Team;
import com.fennenor.app.model.TeamDepartment;
import com.fennenor.app.model.UserGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtraRegisterInfoResponse extends BaseObjectWrapper<ExtraRegisterInfoResponse.Results> {

    public static class Results {

        @SerializedName("groups")
        private ArrayList<UserGroup> mGroups;

        /**
         * The hyphenated key team-departments maps onto this camel-case field.
         */
        @SerializedName("team-departments")
        private ArrayList<TeamDepartment> mTeamDepartments;

        @SerializedName("teams")
        private ArrayList<Team> mTeams;

        public ArrayList<TeamDepartment> getTeamDepartments() {
            return mTeamDepartments;
        }

        public ArrayList<UserGroup> getGroups() {
            return mGroups;
        }

        public ArrayList<Team> getTeams() {
            return mTeams;
        }

        /**
         * The has methods test only for presence. A key sent as an empty array yields true with
         * zero elements. A missing key yields false, and the matching getter then returns null.
         */
        public boolean hasTeamDepartments() {
            return mTeamDepartments != null;
        }

        public boolean hasTeams() {
            return mTeams != null;
        }

        public boolean hasGroups() {
            return mGroups != null;
        }

    }

}
