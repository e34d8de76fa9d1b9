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

    public String getVisit_classification() {
        return bankName;
    }

    public void setVisit_classification(String visit_classification) {
        this.bankName = visit_classification;
    }

    @Override
    public String getPickerViewText() {
        return bankName;
    }
}
