// Stand-in for LwkCoder ImagePicker's ImagePickType: album pick or camera only.
package com.lwkandroid.imagepicker.data;

public enum ImagePickType {
    SINGLE, ONLY_CAMERA
}
