/*
 * Single-object response naming an inviter and an invited user, with a check of which of them a
 * given public token belongs to.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.User;

public class BattleStatusResponse extends BaseObjectWrapper<BattleStatusResponse.Results> {

    public boolean isInviter(String publicToken) {
        // Calls equals on the argument, so publicToken must be non-null; the result is true only
        // when it matches the inviter's token.
        return publicToken.equals(getResults().inviter.getPublicToken());
    }

    public static class Results {

        public User inviter;
        public User invited;

    }

}
