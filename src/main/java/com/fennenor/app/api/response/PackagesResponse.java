/*
 * Concrete response type for ContainerService.getPackages, wrapping one Packages object.
 */
package com.fennenor.app.api.response;

import com.fennenor.app.api.model.Packages;
import com.fennenor.app.rest.dto.BaseObjectWrapper;

public class PackagesResponse extends BaseObjectWrapper<Packages>{
}
