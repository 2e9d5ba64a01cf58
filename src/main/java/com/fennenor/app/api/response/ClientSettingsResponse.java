/*
 * Binds BaseObjectWrapper to ClientSettings, giving ClientService a concrete response type.
 */
package com.fennenor.app.api.response;

import com.fennenor.app.api.model.ClientSettings;
import com.fennenor.app.rest.dto.BaseObjectWrapper;

public class ClientSettingsResponse extends BaseObjectWrapper<ClientSettings> {
}
