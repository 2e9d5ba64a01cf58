/*
 * Thrown by the factory when a link string matches no known pattern.
 */
package com.fennenor.app.components.deepLinks.exceptions;

public class DeepLinkNotFoundException extends DeepLinkException
{
}
