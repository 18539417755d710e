// Stand-in for Android-Image-Cropper's crop view (the library is not served by any registry): holds the guideline setting.
package com.theartofdev.edmodo.cropper;

/**
 * Settings of the crop view.
 */
public class CropImageView {

    private CropImageView() {
    }

    /** Whether the crop area shows rule-of-thirds guidelines. */
    public enum Guidelines {
        OFF,
        ON
    }
}
