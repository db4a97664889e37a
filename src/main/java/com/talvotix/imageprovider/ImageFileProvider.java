/*
 * Subclasses FileProvider without changes, so it behaves exactly like FileProvider.
 */
package com.talvotix.imageprovider;

import androidx.core.content.FileProvider;

public final class ImageFileProvider extends FileProvider {
}
