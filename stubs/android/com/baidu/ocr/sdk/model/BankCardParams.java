// Stand-in for the OCR SDK's bank-card recognition parameters.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class BankCardParams {
    public void setImageFile(File imageFile) {
    }
}
