/*
 * Checked base type for deep link failures; each subclass marks one failure kind.
 */
package com.fennenor.app.components.deepLinks.exceptions;

public abstract class DeepLinkException extends Exception
{
}
