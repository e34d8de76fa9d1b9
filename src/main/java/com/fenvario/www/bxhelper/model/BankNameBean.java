/*
 * Holds a bank's name and id for a picker list. getPickerViewText returns the name, so the picker
 * shows names while callers can still read the chosen entry's id.
 */
package com.fenvario.www.bxhelper.model;

import com.bigkoo.pickerview.model.IPickerViewData;

public class BankNameBean implements IPickerViewData {
    private String bankName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;

    public BankNameBean(String name, String id) {
        this.bankName = name;
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    @Override
    public String getPickerViewText() {
        return bankName;
    }
}
