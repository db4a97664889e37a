/*
 * Empty abstract base type that declares no members.
 */
package com.lorbelia.core.model;

abstract public class ModelBase {
}
