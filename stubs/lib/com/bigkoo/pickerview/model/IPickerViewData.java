// Stand-in for Android-PickerView's com.bigkoo.pickerview.model.IPickerViewData (library not served by any registry).
package com.bigkoo.pickerview.model;

/** An option that shows its own text in the picker. */
public interface IPickerViewData {
    String getPickerViewText();
}
