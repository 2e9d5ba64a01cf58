/*
 * Marker subclass of DeepLinkException, with no message or extra state.
 */
package com.fennenor.app.components.deepLinks.exceptions;

public class DeepLinkActionNotSupportedException extends DeepLinkException
{
}
