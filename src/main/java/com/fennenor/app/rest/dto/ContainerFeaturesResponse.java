/*
 * Describes which modules a container has switched on and how it is configured, bound by Gson as
 * the results payload of a BaseObjectWrapper. FeaturesResults holds one boolean per feature flag,
 * mapping hyphenated JSON keys to field names through SerializedName, plus a nested Configs
 * object. Configs gathers titles, domain, legal links, locales, SSO endpoints and tracking
 * settings. Values that may be absent are handed out wrapped in Optional, or replaced by an empty
 * list, so callers can tell a missing setting apart.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.FormField;
import com.fennenor.app.model.Locale;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.util.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContainerFeaturesResponse extends BaseObjectWrapper<ContainerFeaturesResponse.FeaturesResults> {

    /**
     * Any flag whose key is missing from the JSON keeps the default false, which leaves that
     * feature off.
     */
    public static class FeaturesResults {

        public boolean badges;
        public boolean news;
        public boolean courses;
        public boolean comments;
        public boolean feedback;
        public boolean learn;
        public boolean missions;
        public boolean vouchers;
        public boolean coins;

        public boolean lean;
        public boolean goals;
        public boolean evaluation;
        public boolean teams;
        public boolean innovation;

        public boolean hotornot;
        public boolean recognition;
        public boolean contribute;
        public boolean whitelist;
        public boolean competitions;

        public boolean tribes;

        public boolean thermometer;

        public boolean exchange;

        public boolean battles;

        @SerializedName("quiz-pdf")
        public boolean quizPdf;

        @SerializedName("public-html")
        public boolean publicHtml;

        @SerializedName("push-notifications")
        public boolean pushNotifications;

        @SerializedName("board-games")
        public boolean boardGames;

        @SerializedName("task-list")
        public boolean taskList;

        @SerializedName("my-career")
        public boolean myCareer;

        @SerializedName("rankings-disabled")
        public boolean rankingsDisabled;

        /**
         * This field is bound from the key company-ids, but it holds a single boolean flag rather
         * than a list.
         */
        @SerializedName("company-ids")
        public boolean companyId;

        @SerializedName("sso-saml2")
        public boolean ssoSaml;

        @SerializedName("sso-oauth2")
        public boolean ssoOauth2;

        @SerializedName("email-confirmation-signup")
        public boolean emailConfirmationSignup;

        @SerializedName("user-groups-extra-register-required")
        public boolean userGroupsExtraRegisterRequired;

        @SerializedName("user-team-extra-register-required")
        public boolean userTeamExtraRegisterRequired;

        @SerializedName("email-templates")
        public boolean emailTemplates;

        /**
         * The initialiser keeps configs non-null when the JSON omits that key, so callers can
         * reach its getters without a null check in that case.
         */
        public Configs configs = new Configs();

    }

    public static class Configs {

        @SerializedName("container_title")
        private String mContainerTitle;

        @SerializedName("container_description")
        private String mContainerDescription;

        @SerializedName("container_domain")
        private String mContainerDomain;

        @SerializedName("company_id_name")
        private String mCompanyIdName;

        /**
         * Both this flag and mInnovationsCyclesEnabled stay false when their keys are missing.
         */
        @SerializedName("is_single_module_app")
        private boolean mSingleAppModule = false;

        @SerializedName("terms_and_conditions")
        private FormField mTermsAndConditionsField;

        @SerializedName("privacy_policy_urls")
        private ArrayList<PrivacyPolicyLink> mPrivacyPolicyLinks;

        @SerializedName("locales")
        private ArrayList<Locale> mLocales;

        @SerializedName("sso_start_url")
        public String mSsoStartUrl;

        @SerializedName("sso_end_url")
        public String mSsoEndUrl;

        /**
         * This field has no SerializedName, so the JSON key must be exactly backoffice_url.
         */
        private String backoffice_url;

        @SerializedName("ga_tracking_id")
        public String gaTrackingId;

        @SerializedName("innovation_cycles_enabled")
        private boolean mInnovationsCyclesEnabled = false;

        public String getCompanyIdName() {
            return mCompanyIdName;
        }

        public boolean isSingleModuleApp()  {
            return mSingleAppModule;
        }

        public Optional<FormField> getTermsAndConditionsField() {
            // Wraps the field, which is null when the key is missing, in a new Optional on each
            // call.
            return new Optional<>(mTermsAndConditionsField);
        }

        public ArrayList<PrivacyPolicyLink> getPrivacyPolicyLinks() {
            // Substitutes a new empty list when the key is missing, so callers can iterate without
            // a null check; that list is not stored, so anything added to it is lost.
            return mPrivacyPolicyLinks == null ? new ArrayList<>() : mPrivacyPolicyLinks;
        }

        public ArrayList<Locale> getLocales() {
            // Unlike getPrivacyPolicyLinks, this returns null when locales is absent.
            return mLocales;
        }

        public Optional<String> getSsoStartUrl() {
            // The two SSO URL fields are also public, so code can read them directly and skip the
            // Optional.
            return new Optional<>(mSsoStartUrl);
        }

        public Optional<String> getSsoEndUrl() {
            return new Optional<>(mSsoEndUrl);
        }

        public Optional<String> getBackofficeUrl() {
            return new Optional<>(backoffice_url);
        }

        public boolean hasInnovationCyclesEnabled() {
            return mInnovationsCyclesEnabled;
        }

        public String getContainerDomain() {
            return mContainerDomain;
        }

        public String getContainerTitle() {
            return mContainerTitle;
        }

        public String getContainerDescription() {
            return mContainerDescription;
        }

    }

}
