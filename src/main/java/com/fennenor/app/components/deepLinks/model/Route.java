/*
 * Serializable value holding a module name, its parameter map and an optional anchor, which deep
 * links pass to navigation.
 */
package com.fennenor.app.components.deepLinks.model;

import com.fennenor.app.util.Optional;

import java.io.Serializable;
import java.util.Map;

public class Route implements Serializable
{

    private String module;

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    private String anchor;

    private Map<String, String> parameters;

    public Route(String module, Map<String, String> parameters)
    {
        this.module = module;
        this.parameters = parameters;
    }

    /**
     * Passing true overwrites any anchor set before with "#externalRouting", and passing false
     * clears it to null. Returns this for chaining.
     */
    public Route setExternalLink(boolean isExternalLink){
        anchor = isExternalLink ? "#externalRouting" : null;
        return this;
    }

    public String getModule()
    {
        return module;
    }

    public Map<String, String> getParameters()
    {
        return parameters;
    }

    public Optional<String> getAnchor(){
        return new Optional<String>(anchor);
    }

}
