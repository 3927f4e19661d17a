package com.vallenor.meike_user.datepicker;

/**
 * Text-only counterpart of WheelViewAdapter: its items are strings, not views.
 */
public interface WheelAdapter {

    /**
     * @return Count of items
     */
    public int getItemsCount();
    
    /**
     * @return {String} Wheel item by index
     */
    public String getItem(int index);
    
    /**
     * @return Maximum length of text item.
     *         It used to measure width of wheel.
     */
    public int getMaximumLength();
}
