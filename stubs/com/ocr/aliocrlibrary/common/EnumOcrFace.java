/* Stand-in for the OCR SDK's card side (com.ocr.aliocrlibrary.common.EnumOcrFace). */
package com.ocr.aliocrlibrary.common;

public enum EnumOcrFace {
    FACE, BACK
}
