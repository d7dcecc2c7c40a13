/*
 * Declares an empty abstract class with no members.
 */
package com.draralio.app.ui.work;

public abstract class WorkUtil {
}
