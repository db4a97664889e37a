// Stand-in for ImageSource of imablanco's ImageProvider (io.github.imablanco:imageprovider), which
// cannot be had here; its ImageFileProvider is in the app's tree under this package.
package com.talvotix.imageprovider;

public enum ImageSource {
    CAMERA,
    GALLERY
}
