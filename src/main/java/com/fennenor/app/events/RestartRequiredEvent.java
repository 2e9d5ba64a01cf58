/*
 * Marker event with no fields; its type alone is the signal.
 */
package com.fennenor.app.events;

public class RestartRequiredEvent {}
