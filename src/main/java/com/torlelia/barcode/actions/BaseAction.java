/*
 * Empty abstract base extended by each action class, with no members.
 */
package com.torlelia.barcode.actions;

public abstract class BaseAction {
}
