/*
 * Inherits all of FileProvider's behaviour unchanged and adds nothing.
 */
package com.lorbelia.core.utility.reporting;

import androidx.core.content.FileProvider;

public class ReportingFileProvider extends FileProvider {
}
