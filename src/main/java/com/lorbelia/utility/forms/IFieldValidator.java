/*
 * Contract for a form field check that Forms.validate polls before accepting input.
 */
package com.lorbelia.utility.forms;

public interface IFieldValidator {

    boolean isValid();

}
