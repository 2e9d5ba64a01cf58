/*
 * Concrete response type for UsersService.getUserGroups, wrapping a list of strings.
 */
package com.fennenor.app.api.response;

import com.fennenor.app.rest.dto.BaseObjectWrapper;

import java.util.ArrayList;

public class GroupsResponse extends BaseObjectWrapper<ArrayList<String>> {
}
