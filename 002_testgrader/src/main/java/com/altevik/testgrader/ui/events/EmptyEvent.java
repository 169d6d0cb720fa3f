/*
 * A class with no members, so an instance carries no data beyond its type.
 */
package com.altevik.testgrader.ui.events;

public final class EmptyEvent {
}
