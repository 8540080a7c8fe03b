package com.dalrinor.gapi.gamestore.models;

import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;

import org.w3c.dom.Element;

public class CurrenciesModel {

    private String currency;
    private long value;

    /**
     * A null element leaves currency null and value 0. A missing currency attribute gives an empty
     * string.
     */
    public CurrenciesModel(Element ele_currency) {
        if (ele_currency != null) {
            this.currency = ele_currency.getAttribute("currency");
            this.value = XMLParserUtil.getLongValue(ele_currency, "value");
        }
    }

    /**
     * @return the currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * @return the value
     */
    public long getvalue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setvalue(long value) {
        this.value = value;
    }
}
