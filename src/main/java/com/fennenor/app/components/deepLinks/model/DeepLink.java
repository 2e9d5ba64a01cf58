/*
 * Contract for a parsed deep link: check it with validate, then open it from an activity.
 */
package com.fennenor.app.components.deepLinks.model;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;

public interface DeepLink
{
	void openDeepLink(BaseActivity context);
	void validate() throws DeepLinkException;
}
