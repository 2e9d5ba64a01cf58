package com.fennenor.app.api.response;

import com.fennenor.app.api.model.Container;
import com.fennenor.app.rest.dto.BaseObjectWrapper;

import java.util.ArrayList;

/**
 * Encapsulates the data returned by the rest api 'getAvailableContainers()' method
 */

public class AvailableContainersResponse extends BaseObjectWrapper<ArrayList<Container>> {

    /**
     * Declared explicitly so a no-argument constructor remains if others are added.
     */
    public AvailableContainersResponse() {
    }


}
