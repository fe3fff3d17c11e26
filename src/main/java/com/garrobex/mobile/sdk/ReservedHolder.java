/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.garrobex.mobile.sdk;

public final class ReservedHolder {
}
