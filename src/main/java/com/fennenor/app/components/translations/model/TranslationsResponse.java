/*
 * Response wrapper whose payload is a map from string keys to maps of string keys and string
 * values.
 */
package com.fennenor.app.components.translations.model;

import com.fennenor.app.rest.dto.BaseObjectWrapper;

import java.util.Map;

public class TranslationsResponse extends BaseObjectWrapper<Map<String, Map<String, String>>> {
}
