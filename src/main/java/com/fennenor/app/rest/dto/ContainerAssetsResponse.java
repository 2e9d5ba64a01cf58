package com.fennenor.app.rest.dto;

/**
 * Results carry an asset path and version as raw strings.
 */
public class ContainerAssetsResponse extends BaseObjectWrapper<ContainerAssetsResponse.Results> {

    public static class Results {

        public String path; // Attribute "path" is never used locally.
        public String version; // Attribute "version" is never used locally.

    }

}
