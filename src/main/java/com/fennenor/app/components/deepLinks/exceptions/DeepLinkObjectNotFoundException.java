/*
 * Passed to onError when a link's path segments are missing or malformed.
 */
package com.fennenor.app.components.deepLinks.exceptions;

public class DeepLinkObjectNotFoundException extends DeepLinkException
{
}
