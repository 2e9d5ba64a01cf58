/*
 * Response wrapper whose payload is a Tutorial that holds one integer status field.
 */
package com.fennenor.app.components.tutorials.model;

import com.fennenor.app.rest.dto.BaseObjectWrapper;

public class TutorialsResponse extends BaseObjectWrapper<TutorialsResponse.Tutorial> {
    public static final class Tutorial {
        public int status;
    }
}
